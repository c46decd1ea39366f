package eltabex.domain.devices;

import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.IImprintable;
import eltabex.domain.INamed;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.tags.ITaggable;

import thunderheadeng.scene3d.text.IDisplayableTextSrc;

/**
 * A device of the model (an FDS DEVC, or a CTRL acting on the simulation): it measures, detects or
 * acts where it stands, is shown in the 3D view, carries tags and the user's own FDS parameters,
 * and restores its state for undo by imprinting.
 */
public interface IDevice
	extends IPyroGeomSrc, IDisplayableTextSrc, INamed, IImprintable<IDevice>, ICustomFDSPropsContainer, ITaggable {
}
