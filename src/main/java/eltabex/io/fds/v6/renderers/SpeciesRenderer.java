/*
 * Writes each species as one SPEC record and reads SPEC records back as new species of the model's
 * ExSpecList. On reading, a name found in ExSpecList.PREDEFINED supplies the type, formula and
 * molecular weight that the record leaves out. A BACKGROUND flag makes the new species the list's
 * background species through the undo task.
 */
package eltabex.io.fds.v6.renderers;

import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.IPyroObject;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

import thunderheadeng.units.UnitDouble;

/**
 * Writes a species (SPEC): its ID, and for one FDS does not know by name its formula and molecular
 * weight; the background species says so. Read back, a SPEC is a new species of the model read into.
 */
public class SpeciesRenderer extends AFDS6Renderer implements IFDS6Reader {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(ExSpec.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		ExSpec spec = (ExSpec) o;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("SPEC");
		rec.setValue("ID", id(props, spec));
		if (!ExSpecList.isPredefinedSpecies(spec.getName())) {
			rec.setValue("FORMULA", spec.getChemFormula(), false);
			rec.setValue("MW", spec.getMolecularWeight());
		}
		rec.setValue("BACKGROUND", spec.isBackgroundSpec(), false);
		props.render(rec, o);
		return true;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("SPEC");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		String name = rec.getString("ID");
		if (name == null)
			return false;
		ExSpec predef = ExSpecList.PREDEFINED.get(name);
		// The type is the predefined one for a known name; otherwise a SPEC_ID key marks a lumped
		// species, and anything else is a formula species.
		ExSpec spec = new ExSpec(name, predef != null ? predef.getType()
			: rec.has("SPEC_ID") ? ExSpec.TYPE_LUMPED : ExSpec.TYPE_FORMULA);
		String formula = rec.getString("FORMULA");
		Double mw = rec.getDouble("MW");
		// Values in the record win over predefined ones: a predefined name given MW=30 keeps its
		// predefined formula but gets 30 g/mol, and an unknown name without FORMULA or MW gets
		// null for each.
		spec.setChemFormula(formula != null ? formula : predef != null ? predef.getChemFormula() : null);
		spec.setMolecularWeight(mw != null ? new UnitDouble(mw, SI.GRAM.divide(SI.MOLE))
			: predef != null ? predef.getMolecularWeight() : null);
		ExSpecList list = ctx.getModel().getExSpecList();
		ctx.add(list, spec);
		// This runs after ctx.add, so the background species is already a member of the list.
		if (rec.getBoolean("BACKGROUND", false))
			list.taskSetBackgroundSpecies(ctx.getUndo(), spec);
		return true;
	}
}
