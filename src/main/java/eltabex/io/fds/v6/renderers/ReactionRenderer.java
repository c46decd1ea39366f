package eltabex.io.fds.v6.renderers;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import eltabex.PyroMod;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.IPyroObject;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.ReactionList;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

/**
 * Writes an active reaction, or any into a library (REAC): its ID and the species it burns as its
 * fuel. Read back, a REAC is a new reaction of the model read into, made active; a
 * simple-chemistry one (with a FUEL) makes its fuel species, where it is not read, of FDS's own of
 * that name.
 */
public class ReactionRenderer extends AFDS6Renderer implements IFDS6Reader {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Reaction.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		Reaction reac = (Reaction) o;
		PyroMod mod = props.getProps().getModel();
		// Outside a library export, only reactions in the active list are written; membership is
		// tested by identity.
		if (props.getProps().getOrigin() != FDSRenderer.RENDER_ORIGIN.LIBRARY
			&& mod.getReactions().getActiveReactions().stream().noneMatch(active -> active == reac))
			return false;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("REAC");
		rec.setValue("ID", id(props, reac));
		// The fuel comes from the species that point at this reaction, not from the reaction
		// itself.
		getReferences(reac, spec -> rec.setValue("FUEL", id(props, (ExSpec) spec)));
		props.render(rec, o);
		return true;
	}

	/** Hands over the reaction's fuel, which refers to the reaction yet is named in its record. */
	@Override
	public void getReferences(IPyroObject o, Consumer<IPyroObject> refs) {
		// A reaction outside a PyroMod domain hands over nothing.
		if (o.getDomain() instanceof PyroMod mod)
			for (ExSpec spec : mod.getExSpecList().getMembers())
				if (spec.getReactionForFuel() == o)
					refs.accept(spec);
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("REAC");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		String fuel = rec.getString("FUEL");
		String name = rec.getString("ID");
		Reaction reac = new Reaction(name != null ? name : ctx.getModel().getNames(Reaction.class).generateName(),
			fuel != null || !rec.has("SPEC_ID_NU") ? Reaction.ReacType.SIMPLE : Reaction.ReacType.COMPLEX);
		ReactionList reactions = ctx.getModel().getReactions();
		ctx.add(reactions, reac);
		List<Reaction> active = reactions.getActiveReactions();
		// A read reaction is always made active; setting the list through a task keeps this
		// undoable.
		active.add(reac);
		reactions.taskSetActiveReactions(ctx.getUndo(), active);
		if (fuel != null) {
			ExSpec spec = ctx.findRead(ExSpec.class, fuel);
			// A fuel not yet read is made here: with the type, formula and weight of FDS's species
			// of that name where there is one, otherwise as a formula species with none.
			if (spec == null) {
				ExSpec predef = ExSpecList.PREDEFINED.get(fuel);
				spec = new ExSpec(fuel, predef != null ? predef.getType() : ExSpec.TYPE_FORMULA);
				if (predef != null) {
					spec.setChemFormula(predef.getChemFormula());
					spec.setMolecularWeight(predef.getMolecularWeight());
				}
				ctx.add(ctx.getModel().getExSpecList(), spec);
			}
			spec.setReactionForFuel(reac);
		}
		return true;
	}
}
