package eltabex.domain.output;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.units.UnitPoint3D;

/** The model's solid profiles (FDS PROF): where FDS records a quantity through the depth of a solid. */
public class ProfList extends APyroObject {
	private static final long serialVersionUID = 1L;

	/**
	 * One profile: its ID, the point on the solid's surface, the direction the surface faces
	 * (FDS IOR: ±1 x, ±2 y, ±3 z) and the quantity recorded.
	 */
	public record Prof(String id, UnitPoint3D location, int orientation, IQuantity quantity) implements Serializable {
		public Prof {
			Objects.requireNonNull(id);
			Objects.requireNonNull(location);
			Objects.requireNonNull(quantity);
			// IOR must name an axis with a sign. 0 and values beyond ±3 are refused; the sign
			// gives which way along the axis the surface faces.
			if (orientation == 0 || Math.abs(orientation) > 3)
				throw new IllegalArgumentException("No orientation " + orientation);
		}
	}

	/**
	 * Starts empty and is always an unmodifiable list.
	 */
	private List<Prof> d_profiles = List.of();

	/** @return the profiles, in order; unmodifiable */
	public List<Prof> getProfiles() {
		return d_profiles;
	}

	/** Makes the profiles those given, undoably. */
	public void taskSetProfiles(UndoSession undo, List<Prof> profiles) {
		// List.copyOf snapshots the caller's list, so later changes to it never reach the model,
		// and it rejects null entries. The setter given both stores the list and announces the
		// change.
		Tasks.taskReplaceRef(undo, d_profiles, List.copyOf(profiles), profs -> {
			d_profiles = profs;
			changedEvt(PyroMod.EVT_CHANGED);
		});
	}
}
