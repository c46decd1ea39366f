/*
 * Writes each referenced, non-predefined surface as one SURF record, choosing a branch by the
 * class of its description, and reads SURF records back into new surfaces. The materials of a
 * layered description are handed over as references, so their records are written too. On reading,
 * readDesc picks the description from the keys the record holds, in a fixed order: material layers
 * first, then heat release, then front temperature, then a flow, then particles alone, else the
 * basic description.
 */
package eltabex.io.fds.v6.renderers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.AOutFlowSurfDesc;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.Fuel;
import eltabex.domain.boundcond.surf.GeneralSurfDesc;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.HeatTransfer3D;
import eltabex.domain.boundcond.surf.IGeometry;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.ParticleInjection;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;

/**
 * Writes a surface (SURF) that a written record refers to; FDS's own surfaces (INERT, OPEN, ...)
 * are never written. The record holds the ID, the colour, the note, and what the description
 * makes of the surface: a burner's heat release (HRRPUA or MLRPUA), a vent's flow (VEL or
 * VOLUME_FLOW, negative where it blows into the domain), a fixed temperature (TMP_FRONT), the
 * layers of a solid (MATL_ID, MATL_MASS_FRACTION, THICKNESS, BACKING, ...) and the particles it
 * gives off. Read back, a SURF is a new surface whose description is the one these parameters
 * tell; the parameters left are kept as its own.
 */
public class SurfaceRenderer extends AFDS6Renderer implements IFDS6Reader {
	/**
	 * The zero flow given to a surface read with particles but with neither VEL nor VOLUME_FLOW.
	 */
	private static final UnitDouble NO_FLOW = SIUS.newud(0, UnitSystem.VELOCITY);

	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Surface.class);
	}

	@Override
	public boolean isReferencedOnly() {
		return true;
	}

	@Override
	public void getReferences(IPyroObject o, Consumer<IPyroObject> refs) {
		if (((Surface) o).getSurfDesc() instanceof LayeredSurfDesc layered)
			layered.d_composition.getMaterials().forEach(refs);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		Surface surf = (Surface) o;
		if (surf.isPredefined())
			return false;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("SURF");
		rec.setValue("ID", id(props, surf));
		renderColor(rec, surf.getColor());
		rec.setValue("FYI", surf.getFYI(), false);
		ISurfDesc desc = surf.getSurfDesc();
		if (desc instanceof BurnerSurfDesc burner) {
			renderHeatRelease(rec, burner.d_heatRelease);
		} else if (desc instanceof BlowerSurfDesc blower) {
			// A blower passes -1 and an exhaust passes +1, so a blower at 2 m/s writes VEL=-2 and
			// an exhaust at 2 m/s writes VEL=2.
			renderFlow(rec, blower.d_airFlow, -1);
		} else if (desc instanceof InFlowSurfDesc exhaust) {
			renderFlow(rec, exhaust.d_airFlow, 1);
		} else if (desc instanceof ConstantTempSurfDesc heater) {
			rec.setValue("TMP_FRONT", heater.d_temp);
		} else if (desc instanceof GeneralSurfDesc general) {
			// A general description may hold a flow, a heat release, both or neither; each is
			// written only when present.
			if (general.d_airflow != null)
				renderFlow(rec, general.d_airflow, -1);
			if (general.d_heatRelease != null)
				renderHeatRelease(rec, general.d_heatRelease);
		} else if (desc instanceof LayeredSurfDesc layered) {
			renderLayers(props, rec, layered);
		}
		// Particle flux is added after the branch for any outflow description that injects
		// particles, whatever its kind.
		if (desc instanceof AOutFlowSurfDesc outFlow && outFlow.d_partInj != null)
			rec.setValue("PARTICLE_MASS_FLUX", outFlow.d_partInj.getMassFlux().val);
		props.render(rec, o);
		return true;
	}

	private static void renderHeatRelease(FDSRenderRecord rec, HeatRelease heatRelease) {
		// Exactly one key is written, MLRPUA or HRRPUA, chosen by the class of the heat release's
		// type.
		rec.setValue(heatRelease.d_type instanceof HeatRelease.MLRPUA ? "MLRPUA" : "HRRPUA", heatRelease.d_type.val);
	}

	/** Writes a flow given by its value; its sign tells the way: -1 into the domain. */
	private static void renderFlow(FDSRenderRecord rec, AirFlow airFlow, int sign) {
		// Only a value rate is written, and other rate kinds leave no flow key. The key is VEL
		// when the value converts to a velocity, else VOLUME_FLOW. The stored sign is dropped and
		// the given one applied, so a blower holding either 0.5 or -0.5 m³/s writes
		// VOLUME_FLOW=-0.5.
		if (airFlow.d_rate instanceof AirFlow.ValRate valRate) {
			boolean velocity = FDSRenderRecord.converts(valRate.val, SIUS.unit(UnitSystem.VELOCITY));
			double value = sign * Math.abs(FDSRenderRecord.toFDSValue(valRate.val));
			rec.setValue(velocity ? "VEL" : "VOLUME_FLOW", value);
		}
	}

	private static void renderLayers(IFDSRecordRenderer props, FDSRenderRecord rec, LayeredSurfDesc layered) {
		SurfComposition comp = layered.d_composition;
		List<UnitDouble> thicknesses = new ArrayList<>();
		// Keys count layers and components from 1: the second component of the first layer goes to
		// MATL_ID(1,2) and MATL_MASS_FRACTION(1,2).
		for (int l = 0; l < comp.d_layers.size(); l++) {
			SurfComposition.SurfLayer layer = comp.d_layers.get(l);
			int c = 0;
			for (SurfComposition.SurfLayer.SurfComponent component : layer.d_components) {
				c++;
				rec.setValue("MATL_ID(" + (l + 1) + "," + c + ")", id(props, component.d_material));
				rec.setValue("MATL_MASS_FRACTION(" + (l + 1) + "," + c + ")", component.d_fraction);
			}
			// THICKNESS lists only the layers that have a thickness, in layer order; when no layer
			// has one the key is left out.
			if (layer.d_thickness != null)
				thicknesses.add(layer.d_thickness);
		}
		if (!thicknesses.isEmpty())
			rec.setValue("THICKNESS", thicknesses);
		// A void backing is not written; read back, a missing BACKING is taken as VOID.
		if (!(comp.d_backing instanceof Backing.Void))
			rec.setValue("BACKING", comp.d_backing.toString());
		rec.setValue("TMP_GAS_BACK", comp.d_gasBackTemp);
		rec.setValue("TMP_FRONT", layered.d_temperature.d_frontTemp);
		rec.setValue("HEAT_TRANSFER_COEFFICIENT", layered.d_heatTransferCoef);
		rec.setValue("BURN_AWAY", layered.d_burnAway, false);
		if (layered.d_iReac instanceof Fuel.ManualReac manual)
			renderHeatRelease(rec, manual.d_heatRelease);
		if (layered.d_ht3d != null) {
			rec.setValue("HT3D", true);
			rec.setValue("CELL_SIZE", layered.d_ht3d.d_cellSize);
		}
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("SURF");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		// A SURF without an ID makes no surface and is not read.
		String name = rec.getString("ID");
		if (name == null)
			return false;
		Surface surf = new Surface(name);
		Color color = readColor(rec);
		if (color != null)
			surf.setColor(color);
		String fyi = rec.getString("FYI");
		if (fyi != null)
			surf.setFYI(fyi);
		surf.setSurfDesc(readDesc(ctx, rec));
		readCustomProps(rec, surf);
		ctx.add(ctx.getModel().getSurfaceMgr(), surf);
		return true;
	}

	/** @return the description the record's parameters tell */
	private static ISurfDesc readDesc(FDSParser.Context ctx, FDSRenderRecord rec) {
		Double partFlux = rec.getDouble("PARTICLE_MASS_FLUX");
		ParticleInjection partInj = partFlux == null ? null
			: new ParticleInjection(SIUS.newud(partFlux, UnitSystem.MASS_FLUX));
		HeatRelease heatRelease = readHeatRelease(rec);
		Double tmpFront = rec.getDouble("TMP_FRONT");
		// Any MATL_ID key, plain or indexed, makes a layered surface, which then also takes the
		// heat release, TMP_FRONT and particles. Otherwise HRRPUA or MLRPUA wins over TMP_FRONT,
		// which wins over a flow.
		if (rec.getKeys().stream().anyMatch(key -> key.startsWith("MATL_ID")))
			return readLayers(ctx, rec, heatRelease, tmpFront, partInj);
		if (heatRelease != null)
			return new BurnerSurfDesc(heatRelease, partInj);
		if (tmpFront != null)
			return new ConstantTempSurfDesc(SIUS.newud(tmpFront, UnitSystem.TEMPERATURE), partInj);
		Double vel = rec.getDouble("VEL"), flow = rec.getDouble("VOLUME_FLOW");
		if (vel != null || flow != null) {
			// VEL is taken over VOLUME_FLOW when both are given. A negative value becomes a blower
			// of its magnitude (VEL=-1.5 gives 1.5 m/s blowing in, with any particles); zero or
			// positive becomes an inflow description, which takes no particles.
			double value = vel != null ? vel : flow;
			AirFlow airFlow = new AirFlow(new AirFlow.ValRate(
				SIUS.newud(Math.abs(value), vel != null ? UnitSystem.VELOCITY : UnitSystem.VOLUME_FLOW), null));
			return value < 0 ? new BlowerSurfDesc(airFlow, partInj) : new InFlowSurfDesc(airFlow);
		}
		// Particles without any flow still make a blower, running at zero velocity.
		return partInj != null ? new BlowerSurfDesc(new AirFlow(new AirFlow.ValRate(NO_FLOW, null)), partInj)
			: Surface.newBasicDesc();
	}

	private static HeatRelease readHeatRelease(FDSRenderRecord rec) {
		Double hrrpua = rec.getDouble("HRRPUA"), mlrpua = rec.getDouble("MLRPUA");
		// When both keys are present, HRRPUA wins and MLRPUA is ignored.
		if (hrrpua != null)
			return new HeatRelease(new HeatRelease.HRRPUA(SIUS.newud(hrrpua, UnitSystem.HEAT_FLUX)));
		return mlrpua == null ? null
			: new HeatRelease(new HeatRelease.MLRPUA(SIUS.newud(mlrpua, UnitSystem.MASS_FLUX)));
	}

	private static ISurfDesc readLayers(FDSParser.Context ctx, FDSRenderRecord rec, HeatRelease heatRelease,
		Double tmpFront, ParticleInjection partInj) {
		double[] thickness = rec.getDoubles("THICKNESS");
		List<SurfComposition.SurfLayer> layers = new ArrayList<>();
		// MATL_ID='A','B' gives layers of one material each, as MATL_ID(1,1), MATL_ID(2,1)
		List<Object> plain = rec.getList("MATL_ID");
		// Layers run from 1 while either the plain MATL_ID list covers l or MATL_ID(l,1) exists.
		// With MATL_ID='A','B' and MATL_ID(3,1) there are three layers; a missing MATL_ID(2,1)
		// with no plain list stops at one.
		for (int l = 1; l <= plain.size() || rec.has("MATL_ID(" + l + ",1)"); l++) {
			Set<SurfComposition.SurfLayer.SurfComponent> comps = new LinkedHashSet<>();
			// Component 1 comes from the plain list when it covers the layer, so a MATL_ID(l,1)
			// key is then not used; further components come from MATL_ID(l,2), MATL_ID(l,3) and so
			// on until one is missing.
			for (int c = 1; rec.has("MATL_ID(" + l + "," + c + ")") || c == 1 && l <= plain.size(); c++) {
				String id = c == 1 && l <= plain.size() ? plain.get(l - 1).toString() : rec.getString("MATL_ID(" + l + "," + c + ")");
				Material matl = ctx.findRef(Material.class, id, rec);
				Double fraction = rec.getDouble("MATL_MASS_FRACTION(" + l + "," + c + ")");
				// An unknown material drops only its component, so the layer is kept even if it
				// ends up empty. A missing mass fraction is taken as 1.0.
				if (matl != null)
					comps.add(new SurfComposition.SurfLayer.SurfComponent(fraction != null ? fraction : 1.0, matl));
			}
			// Thicknesses match layers by position, and layers past the end of THICKNESS get none.
			UnitDouble layerThickness = thickness != null && l <= thickness.length
				? SIUS.newud(thickness[l - 1], UnitSystem.LENGTH) : null;
			layers.add(new SurfComposition.SurfLayer(layerThickness, comps));
		}
		Double gasBack = rec.getDouble("TMP_GAS_BACK");
		String backingName = rec.has("BACKING") ? rec.getString("BACKING") : "VOID";
		// The backing name is matched to a Backing value ignoring case; an unknown name becomes
		// VOID with a warning.
		Backing backing = Arrays.stream(Backing.values()).filter(b -> b.toString().equalsIgnoreCase(backingName))
			.findFirst().orElse(null);
		if (backing == null) {
			backing = new Backing.Void();
			ctx.warn(String.format(Intl.intl("%s taken as %s"), "BACKING", backing), rec);
		}
		SurfComposition comp = new SurfComposition(SurfComposition.TEMP_RAMP_INTERNAL.getDefault(),
			backing, gasBack == null ? null : SIUS.newud(gasBack, UnitSystem.TEMPERATURE), layers);
		Double htc = rec.getDouble("HEAT_TRANSFER_COEFFICIENT");
		Double cellSize = rec.getDouble("CELL_SIZE");
		// HT3D without a CELL_SIZE gets a cell size of 0.
		HeatTransfer3D ht3d = rec.getBoolean("HT3D", false)
			? new HeatTransfer3D(SIUS.newud(cellSize != null ? cellSize : 0, UnitSystem.LENGTH)) : null;
		// HEAT_TRANSFER_COEFFICIENT is read in a thousandth of the unit system's heat-flux unit
		// per kelvin. TMP_FRONT becomes the temperature regulation, and BURN_AWAY defaults to
		// false.
		return new LayeredSurfDesc(IGeometry.DEFAULT,
			htc == null ? null : new UnitDouble(htc, SIUS.unit(UnitSystem.HEAT_FLUX).times(0.001).divide(SI.KELVIN)),
			heatRelease == null ? null : new Fuel.ManualReac(heatRelease), comp, null, partInj,
			rec.getBoolean("BURN_AWAY", false),
			null, new TempRegulation(tmpFront == null ? null : SIUS.newud(tmpFront, UnitSystem.TEMPERATURE)), ht3d);
	}
}
