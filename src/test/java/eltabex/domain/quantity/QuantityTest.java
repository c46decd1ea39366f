/*
 * Checks model quantities, ramps, SI units and preferences. A quantity measured for a model object
 * reports a strong dependency on that object, can be replaced only by an object of the same class
 * through an undoable task, and is compared by the identity of its object. The catalogue checks
 * the objects it is given and is filtered by output place and type. A ramp interpolates its points
 * and drops a source input back to its default. Unit conversions and preference defaults are
 * checked against worked numbers.
 */
package eltabex.domain.quantity;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.jupiter.api.Test;

import eltabex.ModelTestBase;
import eltabex.PyroPrefs;
import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.ramp.Ramp;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.LinkedIdentityHashSet;

class QuantityTest extends ModelTestBase {
	/** A device-like holder of a quantity that is measured for a material. */
	private static class Holder extends APyroObject implements IDirectDependent {
		/**
		 * Not final because the replacer writes the new quantity here through the setter it is
		 * given, and undo writes the old one back the same way.
		 */
		IQuantity d_quant;
		final QuantityReplacer d_replacer = new QuantityReplacer() {
			@Override
			protected void taskReplaceQuant(UndoSession undo, IQuantity oldQuant, IQuantity newQuant) {
				// The setter lambda is the only path by which a replacement, its undo or its redo
				// reaches the holder.
				eltabex.domain.tasks.Tasks.taskReplaceRef(undo, oldQuant, newQuant, q -> d_quant = q);
			}
		};

		Holder(IQuantity quant) {
			d_quant = quant;
		}

		@Override
		public void takeDepSnapshot(DepList deps) {
			// The STRONG link is what the first test reads back from the snapshot for the
			// material.
			QuantityUtil.takeDepSnapshot(deps, DLink.STRONG, d_quant);
		}

		@Override
		public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
			// Passes the held quantity so the replacer can tell whether old is the object it is
			// measured for.
			d_replacer.removeInvalidReplacements(old, objs, d_quant);
		}

		@Override
		public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
			d_replacer.taskReplaceDep(undo, old, replacement, d_quant);
		}
	}

	@Test
	void objectQuantityIsReplacedOnlyByObjectOfItsClassAndUndone() {
		Material concrete = new Material("CONCRETE"), steel = new Material("STEEL");
		// MATL_SOLID_DENSITY needs exactly one material, and create() with none throws
		// IllegalStateException, as the second test asserts.
		Holder holder = new Holder(Quantity.MATL_SOLID_DENSITY.create(concrete));

		DepSnapshot deps = new DepSnapshot();
		deps.takeSnapshot(holder);
		Set<Dependency> onConcrete = deps.getDependents(concrete);
		assertEquals(1, onConcrete.size());
		assertSame(DLink.STRONG, onConcrete.iterator().next().link);

		Set<IPyroObject> options = new LinkedIdentityHashSet<>();
		options.add(null);
		options.add(steel);
		options.add(new Ramp("RAMP", List.of()));
		// Steel is not the quantity's object, so nothing is removed and null, steel and the ramp
		// all remain.
		holder.removeInvalidReplacements(steel, options);
		assertEquals(3, options.size(), "the quantity is not measured for steel");
		// For concrete, only an object of the same class may replace it, so null and the ramp are
		// dropped and steel is left.
		holder.removeInvalidReplacements(concrete, options);
		assertEquals(Set.of(steel), Set.copyOf(options));

		run("Edit", undo -> holder.taskReplaceDep(undo, concrete, steel));
		assertEquals(Quantity.MATL_SOLID_DENSITY.create(steel), holder.d_quant);
		// A fresh Material with the same name gives an unequal quantity, so equality follows the
		// very object and not its name.
		assertNotEquals(Quantity.MATL_SOLID_DENSITY.create(new Material("STEEL")), holder.d_quant,
			"tied to the very object, not an equal copy");
		d_mod.undoStack().undo();
		assertEquals(Quantity.MATL_SOLID_DENSITY.create(concrete), holder.d_quant);

		// Replacing with an object of another class throws IllegalArgumentException, even with a
		// null undo session.
		assertThrows(IllegalArgumentException.class,
			() -> holder.d_replacer.taskReplaceDep(null, concrete, new Ramp("RAMP", List.of()), holder.d_quant));
	}

	@Test
	void catalogueChecksObjectsAndFiltersByPlaceAndOutput() {
		assertThrows(IllegalStateException.class, () -> Quantity.MATL_SOLID_DENSITY.create());
		assertThrows(IllegalArgumentException.class,
			() -> Quantity.HVAC_NODE_PRESSURE_DIFFERENCE.create(new Material("A")));
		// A quantity measured for no object creates itself.
		assertSame(Quantity.TIME, Quantity.TIME.create().get());

		// The filter is built from an output place and a quantity type, and a quantity passes only
		// if it fits both.
		QuantityUtil.TypeFilter solidDevc = new QuantityUtil.TypeFilter(Quantity.DEVC, QuantityType.SOLID);
		assertTrue(solidDevc.test(Quantity.WALL_TEMPERATURE));
		assertTrue(solidDevc.test(Quantity.MATL_SOLID_DENSITY));
		assertFalse(solidDevc.test(Quantity.TEMPERATURE));
		QuantityUtil.TypeFilter boundary = new QuantityUtil.TypeFilter(Quantity.BNDF, QuantityType.SOLID);
		assertTrue(boundary.test(Quantity.GAUGE_HEAT_FLUX));
		assertFalse(boundary.test(Quantity.INSIDE_WALL_TEMPERATURE));
		assertTrue(Quantity.HVAC_DUCT_VELOCITY.quantityType.hvac);
		assertFalse(Quantity.LAYER_HEIGHT.quantityType.hvac);
	}

	/** A ramp input read from some object's output. */
	private record FromObject(Object source) implements Ramp.Input {
		@Override
		public Object getSource() {
			return source;
		}
	}

	@Test
	void rampInterpolatesAndFallsBackToTimeWhenItsSignalGoes() {
		// Points are given out of order and are read sorted by x as (0,0), (10,1), (20,0.5). So -5
		// clamps to 0, 2.5 gives 0.25 between the first two points, 15 gives 0.75 between 1 and
		// 0.5, and 100 clamps to 0.5.
		Ramp ramp = new Ramp("RAMP", List.of(new Ramp.Point(10, 1), new Ramp.Point(0, 0), new Ramp.Point(20, 0.5)));
		assertEquals(0.0, ramp.getValue(-5));
		assertEquals(0.25, ramp.getValue(2.5), 1e-12);
		assertEquals(0.75, ramp.getValue(15), 1e-12);
		assertEquals(0.5, ramp.getValue(100));

		Material source = new Material("DEVC");
		Ramp.Input signal = new FromObject(source);
		// Once the source is set as its input, the ramp is a dependent of the source.
		run("Edit", undo -> ramp.taskSetInput(undo, signal, List.of()));
		DepSnapshot deps = new DepSnapshot();
		deps.takeSnapshot(ramp);
		assertSame(ramp, deps.getDependents(source).iterator().next().source);

		Set<IPyroObject> options = new LinkedIdentityHashSet<>();
		options.add(null);
		options.add(new Material("OTHER"));
		// A source input cannot be replaced by another material, so only null is left.
		ramp.removeInvalidReplacements(source, options);
		assertEquals(1, options.size());
		assertTrue(options.contains(null));

		// Replacing the source with null puts the default input back, and undo restores the same
		// signal object.
		run("Edit", undo -> ramp.taskReplaceDep(undo, source, null));
		assertSame(ramp.getDefaultInput(), ramp.getInput());
		d_mod.undoStack().undo();
		assertSame(signal, ramp.getInput());
	}

	@Test
	void siUnitsConvert() {
		// 74 reads as 347.15 K, which is 74 + 273.15, so SIUS temperature is in degrees Celsius.
		UnitDouble activation = new UnitDouble(74, SIUS.unit(UnitSystem.TEMPERATURE));
		assertEquals(347.15, activation.getValue(SI.KELVIN), 1e-9);
		Unit perKelvin = SI.METER.pow(2).divide(SI.SECOND.pow(2)).divide(SI.KELVIN);
		// 0.44 becomes 440 m²/(s²·K), which is J/(kg·K), so the SIUS specific-heat unit is a
		// thousand times larger.
		assertEquals(440, SIUS.newud(0.44, UnitSystem.SPECIFIC_HEAT).getValue(perKelvin), 1e-9);
		Unit rtiFeet = SI.METER.times(0.3048).times(SI.SECOND).root(2);
		// 100 in the RTI unit √(m·s) reads as 100/√0.3048 in √(ft·s).
		assertEquals(100 / Math.sqrt(0.3048), new UnitDouble(100, SIUS.getInstance().getRtiUnit()).getValue(rtiFeet),
			1e-9);
		assertFalse(SIUS.getInstance().getRtiUnit().isCompatible(SIUS.unit(UnitSystem.C_FACTOR)));
		assertEquals(0.5, SIUS.newud(50, UnitSystem.PERCENT).getValue(Unit.ONE), 1e-12);
		// 101325 in SIUS pressure reads as 101.325 against kg/(m·s²) × 1000, so the SIUS pressure
		// unit is the pascal.
		assertEquals(101325 / 1000.0, SIUS.newud(101325, UnitSystem.PRESSURE)
			.getValue(SI.KILOGRAM.divide(SI.METER.times(SI.SECOND.pow(2))).times(1000)), 1e-9);
		assertEquals(SI.METER, UnitSystem.getSource(UnitSystem.LENGTH).getUnit());
		assertThrows(IllegalArgumentException.class, () -> SIUS.unit(-1));
	}

	@Test
	void preferencesReadBackAsTheTypeOfTheirDefault() {
		// The current value is kept so the finally block can put it back.
		Object kept = PyroPrefs.get(PyroPrefs.LastPl3dDlgSizeX);
		try {
			PyroPrefs.set(PyroPrefs.LastPl3dDlgSizeX, 640);
			assertEquals(640, PyroPrefs.get(PyroPrefs.LastPl3dDlgSizeX));
			PyroPrefs.set(PyroPrefs.LastPl3dDlgSizeX, null);
			// After it is cleared, the preference reads as its default 0, still an Integer.
			assertEquals(0, PyroPrefs.get(PyroPrefs.LastPl3dDlgSizeX));
		} finally {
			// A kept value equal to the default 0 is restored by clearing the preference, not by
			// storing 0.
			PyroPrefs.set(PyroPrefs.LastPl3dDlgSizeX, kept.equals(0) ? null : kept);
		}
	}
}
