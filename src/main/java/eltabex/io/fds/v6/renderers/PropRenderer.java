package eltabex.io.fds.v6.renderers;

import java.util.Set;
import java.util.function.Consumer;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.devices.IDeviceModel;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.sprayers.SprayModel;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.quantity.Quantity;
import eltabex.io.fds.EnabledFilter;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;

/**
 * Writes the device models that written devices refer to as PROP records: a heat or smoke detector's
 * link, a sprinkler's link, a spray (its particles and flow rate, in L/min). FDS gives a sprinkler
 * one PROP of both its spray and its link: a spray also writes one for each link the model's
 * sprinklers pair it with. PROP records are not read back: they are kept as they stand.
 */
public class PropRenderer extends AFDS6Renderer {
	/** The unit FDS reads a spray's flow rate in. */
	private static final Unit LITRES_PER_MINUTE = SIUS.unit(UnitSystem.VOLUME_FLOW).times(0.001 / 60).label("L/min");

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(IDeviceModel.class);
	}

	@Override
	public boolean isReferencedOnly() {
		// A device model is written only when a written device refers to it.
		return true;
	}

	@Override
	public void getReferences(IPyroObject o, Consumer<IPyroObject> refs) {
		// The spray's particle is handed over so that its PART is written.
		if (o instanceof SprayModel spray && spray.getParticle() != null)
			refs.accept(spray.getParticle());
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		IDeviceModel model = (IDeviceModel) o;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("PROP");
		rec.setValue("ID", id(props, model));
		renderModel(props, rec, model);
		props.render(rec, o);
		if (model instanceof SprayModel spray) {
			PyroMod mod = props.getProps().getModel();
			// Combined records are written only for enabled sprinklers that use this spray and
			// have a link; distinct() gives one record per link, even where several sprinklers
			// share it.
			Hierarchy.flatten(mod.getDevices().getMembers(), Sprinkler.class).stream()
				.filter(s -> s.getSprayModel() == spray && s.getLinkModel() != null && new EnabledFilter<>().test(s))
				.map(Sprinkler::getLinkModel).distinct().forEach(link -> {
					FDSRenderRecord both = FDS6Const.newRenderRecord("PROP");
					// The ID joins the two IDs, e.g. "S1" and "L1" give "S1_L1"; sprinkler records
					// must refer to that same ID.
					both.setValue("ID", sprinklerPropId(props, spray, link));
					renderModel(props, both, link);
					// The link's keys and the spray's keys do not overlap, so writing both into
					// one record loses neither.
					renderModel(props, both, spray);
					// The combined record carries the link's custom properties, not the spray's.
					both.setCustomProps(link.getCustomFDSProps());
					// The record is written as the spray's, not the link's.
					props.render(both, spray);
				});
		}
		return true;
	}

	/** @return the ID of the PROP of a sprinkler with the spray and the link */
	static String sprinklerPropId(IFDSRecordRenderer props, SprayModel spray, SprinklerLinkModel link) {
		return id(props, spray) + "_" + id(props, link);
	}

	private static void renderModel(IFDSRecordRenderer props, FDSRenderRecord rec, IDeviceModel model) {
		if (model instanceof HeatLinkModel heat) {
			rec.setValue("QUANTITY", Quantity.LINK_TEMPERATURE.id);
			rec.setValue("RTI", heat.getRti());
			rec.setValue("ACTIVATION_TEMPERATURE", heat.getActivationTemp());
		} else if (model instanceof SmokeLinkModel smoke) {
			rec.setValue("QUANTITY", Quantity.CHAMBER_OBSCURATION.id);
			rec.setValue("LENGTH", smoke.getLength());
		} else if (model instanceof SprinklerLinkModel link) {
			rec.setValue("QUANTITY", Quantity.SPRINKLER_LINK_TEMPERATURE.id);
			rec.setValue("RTI", link.getRti());
			rec.setValue("ACTIVATION_TEMPERATURE", link.getActivationTemp());
			rec.setValue("C_FACTOR", link.getCFactor());
			rec.setValue("INITIAL_TEMPERATURE", link.getInitialTemp());
		} else if (model instanceof SprayModel spray) {
			rec.setValue("PART_ID", spray.getParticle() == null ? null : id(props, spray.getParticle()));
			UnitDouble flow = spray.getFlowRate();
			rec.setValue("FLOW_RATE", flow == null ? null : flow.getValue(LITRES_PER_MINUTE));
		}
	}
}
