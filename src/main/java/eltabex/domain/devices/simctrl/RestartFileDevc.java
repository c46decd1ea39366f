/*
 * A simulation-control device with no fields of its own; it relies wholly on ASimCtrlDevice for
 * its name, input pin, empty geometry and "CTRL" record type.
 */
package eltabex.domain.devices.simctrl;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;

public class RestartFileDevc extends ASimCtrlDevice {
    
    /** Serial number for serialization. */
    static final long serialVersionUID = 1;

    //CONSTRUCTOR//////////////////////////////////////////////////////////////////////////////
    public RestartFileDevc (String name) {
        super(name);
    }
    //EQUALITY OVERRIDES///////////////////////////////////////////////////////////////////////
    @Override
    public boolean equals (Object obj) {
        // The class test keeps this device distinct from a KillDevice with the same name and pin,
        // since the superclass check alone would accept both.
        return obj instanceof RestartFileDevc && super.equals(obj);
    }
    //IMPRINTABLE/////////////////////////////////////////////////////////////////////////
    @Override
    public IDevice getRestoreObject () {
        // Only the name is passed in; imprintOn copies the remaining inherited state, including
        // the input pin.
        return IImprintable.imprintOn(new RestartFileDevc(getName()), this);
    }
}
