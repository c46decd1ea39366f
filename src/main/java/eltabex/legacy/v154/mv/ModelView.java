/*
 * Converts a serialized set of thirteen view-visibility flags into the current
 * eltabex.mv.ModelView filter props. readResolve turns each true flag into one Filter value, so
 * the stored object is never used directly after it is read. The outer class only serves as a
 * container for the nested one.
 */
package eltabex.legacy.v154.mv;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import eltabex.mv.ModelView.Filter;
import thunderheadeng.util.theUtil;

public class ModelView {

	public static class ModelViewFilterProps implements Serializable {
		static final long serialVersionUID = 1L;

		public final boolean showFdsPreview;
		public final boolean showObstructions;
		public final boolean showHoles;
		public final boolean showVents;
		public final boolean showInit;

		public final boolean showClouds;
		public final boolean showDevices;
		public final boolean showHvac;
		public final boolean showZones;
		public final boolean showSlices;
		public final boolean showLabels;

		public final boolean showCad;
		public final boolean showCameras;

		public ModelViewFilterProps() {
			// In parameter order, the default shows everything except FDS preview, HVAC, zones,
			// CAD and cameras.
			this(false, true, true, true, true, true, true, false, false, true, true, false, false);
		}

		/**
		 * The parameters follow the field order; the last one, showCam, sets showCameras.
		 */
		public ModelViewFilterProps(
				final boolean showFdsPreview, final boolean showObstructions, final boolean showHoles, final boolean showVents,
				final boolean showInit, final boolean showClouds, final boolean showDevices, final boolean showHvac, final boolean showZones,
				final boolean showSlices, final boolean showLabels, final boolean showCad, final boolean showCam) {
			this.showFdsPreview = showFdsPreview;
			this.showObstructions = showObstructions;
			this.showHoles = showHoles;
			this.showVents = showVents;
			this.showInit = showInit;

			this.showClouds = showClouds;
			this.showDevices = showDevices;
			this.showHvac = showHvac;
			this.showZones = showZones;
			this.showSlices = showSlices;
			this.showLabels = showLabels;

			this.showCad = showCad;
			this.showCameras = showCam;
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			} else if (!(obj instanceof ModelViewFilterProps)) {
				return false;
			}

			final ModelViewFilterProps mvfObj = (ModelViewFilterProps) obj;
			// Two instances are equal only when all thirteen flags match.
			return showFdsPreview == mvfObj.showFdsPreview

					&& showObstructions == mvfObj.showObstructions && showHoles == mvfObj.showHoles && showVents == mvfObj.showVents && showInit == mvfObj.showInit

					&& showClouds == mvfObj.showClouds && showDevices == mvfObj.showDevices && showHvac == mvfObj.showHvac && showZones == mvfObj.showZones
					&& showSlices == mvfObj.showSlices && showLabels == mvfObj.showLabels

					&& showCad == mvfObj.showCad && showCameras == mvfObj.showCameras;

		}

		private Object readResolve() throws ObjectStreamException {
			// Converts the legacy flags into the current filter set.
			final List<Filter> filters = new ArrayList<>();

			// Each true flag adds exactly one Filter, and clouds map to PARTCLOUDS. For example,
			// the default constructor yields OBSTRUCTIONS, HOLES, VENTS, INIT, PARTCLOUDS,
			// DEVICES, SLICES and LABELS.
			if (showFdsPreview) {
				filters.add(Filter.FDSPREVIEW);
			}
			if (showObstructions) {
				filters.add(Filter.OBSTRUCTIONS);
			}
			if (showHoles) {
				filters.add(Filter.HOLES);
			}
			if (showVents) {
				filters.add(Filter.VENTS);
			}
			if (showInit) {
				filters.add(Filter.INIT);
			}

			if (showClouds) {
				filters.add(Filter.PARTCLOUDS);
			}
			if (showDevices) {
				filters.add(Filter.DEVICES);
			}
			if (showHvac) {
				filters.add(Filter.HVAC);
			}
			if (showZones) {
				filters.add(Filter.ZONES);
			}
			if (showSlices) {
				filters.add(Filter.SLICES);
			}
			if (showLabels) {
				filters.add(Filter.LABELS);
			}

			if (showCad) {
				filters.add(Filter.CAD);
			}
			if (showCameras) {
				filters.add(Filter.CAMERAS);
			}

			// If every flag is false, an empty array is passed to theUtil.toEnumSet.
			return new eltabex.mv.ModelView.ModelViewFilterProps(theUtil.toEnumSet(Filter.class, filters.toArray(new Filter[0])));
		}
	}
}
