/*
 * Keeps four Composite lists, one for each kind of device model, made with the object and never
 * replaced because the fields are final. getMembers hands all four on as this object's members, so
 * code that walks members reaches every model through them. The getters return those same lists,
 * so edits made through them change the model's own lists.
 */
package eltabex.domain.devices;

import java.util.Collection;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.APyroObject;
import eltabex.domain.Composite;
import eltabex.domain.IPyroObject;
import eltabex.domain.devices.detectors.HeatLinkModel;
import eltabex.domain.devices.detectors.SmokeLinkModel;
import eltabex.domain.devices.detectors.SprinklerLinkModel;
import eltabex.domain.devices.sprayers.SprayModel;

/**
 * The model's device models (FDS PROP), in a list for each kind, which their manager dialogs
 * edit. A part of the model the tree does not show.
 */
public class DeviceModels extends APyroObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Each list gets a translated title, and its class argument sets the type of member it holds.
	 */
	private final Composite<SprayModel> d_sprayModels = new Composite<>(Intl.intl("Spray Models"), SprayModel.class);
	private final Composite<SprinklerLinkModel> d_sprinklerLinkModels =
		new Composite<>(Intl.intl("Sprinkler Link Models"), SprinklerLinkModel.class);
	private final Composite<HeatLinkModel> d_heatLinkModels =
		new Composite<>(Intl.intl("Heat Detector Models"), HeatLinkModel.class);
	private final Composite<SmokeLinkModel> d_smokeLinkModels =
		new Composite<>(Intl.intl("Smoke Detector Models"), SmokeLinkModel.class);

	@Override
	public Collection<? extends IPyroObject> getMembers() {
		// List.of gives an unmodifiable list in the order spray, sprinkler link, heat, smoke.
		return List.of(d_sprayModels, d_sprinklerLinkModels, d_heatLinkModels, d_smokeLinkModels);
	}

	public Composite<SprayModel> getSprayModels() {
		return d_sprayModels;
	}

	public Composite<SprinklerLinkModel> getSprinklerLinkModels() {
		return d_sprinklerLinkModels;
	}

	public Composite<HeatLinkModel> getHeatLinkModels() {
		return d_heatLinkModels;
	}

	public Composite<SmokeLinkModel> getSmokeLinkModels() {
		return d_smokeLinkModels;
	}
}
