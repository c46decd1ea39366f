package eltabex.domain.devices.detectors;

import org.jscience.physics.units.SI;

import eltabex.domain.devices.ADeviceModel;

import thunderheadeng.units.UnitDouble;

/**
 * How smoke enters a smoke detector's chamber (FDS PROP LENGTH, the characteristic length of the
 * Heskestad model; 1.8 m by default).
 */
public class SmokeLinkModel extends ADeviceModel {
	private static final long serialVersionUID = 1L;

	private UnitDouble d_length;

	public SmokeLinkModel(String name) {
		// The 1.8 default is given in metres.
		this(name, new UnitDouble(1.8, SI.METER));
	}

	public SmokeLinkModel(String name, UnitDouble length) {
		super(name);
		d_length = length;
	}

	public UnitDouble getLength() {
		return d_length;
	}

	public void setLength(UnitDouble length) {
		d_length = length;
		changedEvt();
	}

	@Override
	public boolean equals(Object obj) {
		// The length must be non-null, since its equals is called.
		return super.equals(obj) && d_length.equals(((SmokeLinkModel) obj).d_length);
	}
}
