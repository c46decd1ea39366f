/*
 * A simulation-control device with no fields of its own; all its state, the name and the input
 * pin, lives in ASimCtrlDevice.
 */
package eltabex.domain.devices.simctrl;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;

public class KillDevice extends ASimCtrlDevice {
    
    /** Serial number for serialization. */
    static final long serialVersionUID = 1;

    //CONSTRUCTOR//////////////////////////////////////////////////////////////////////////////
    public KillDevice (String name) {
        super(name);
    }
    //EQUALITY OVERRIDES///////////////////////////////////////////////////////////////////////
    @Override
    public boolean equals (Object obj) {
        // Requires KillDevice, so a different control device with the same name and an equal pin
        // is never equal to this one.
        return obj instanceof KillDevice && super.equals(obj);
    }
    //IMPRINTABLE ///////////////////////////////////////////////////////////////////////
    @Override
    public eltabex.domain.devices.IDevice getRestoreObject () {
        // The fresh KillDevice gets only this name; imprintOn then supplies the rest of the state,
        // including the input pin.
        return IImprintable.imprintOn(new KillDevice(getName()), this);
    }
}
