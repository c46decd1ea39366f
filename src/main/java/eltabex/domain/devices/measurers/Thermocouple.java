/*
 * Extends a gas point measurer with the properties of the thermocouple bead: diameter, emissivity,
 * density and specific heat. Each setter stores its value and fires a change event. The short
 * constructor supplies 1 mm, 0.85, 8908 density and 0.44 specific heat, using the SI unit system's
 * density and specific heat units. readObject restores those same density and specific heat values
 * when the stream's version is below 38. imprint copies the superclass state and then all four
 * bead properties between pauseUpdates and resumeUpdates.
 */
package eltabex.domain.devices.measurers;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.jscience.physics.units.SI;

import eltabex.domain.IImprintable;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.Quantity;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;

public class Thermocouple extends GasPointMeasurer {
    
    /** Serial number for serialization. */
    static final long serialVersionUID = 1;
    
    //MEMBERS////////////////////////////////////////////////////////////////////////////
    private UnitDouble d_beadDiameter;
    private double d_emissivity;
    private UnitDouble d_beadDensity;
    private UnitDouble d_beadSpecHeat;
    //CONSTRUCTORS///////////////////////////////////////////////////////////////////////////
    public Thermocouple (String name, FreePointLoc loc) {
        // Gives default bead values; the two-argument form always starts from exactly these four.
        this(name, new UnitDouble(0.001, SI.METER), 0.85, SIUS.newud(8908.0, UnitSystem.DENSITY), SIUS.newud(0.44, UnitSystem.SPECIFIC_HEAT), loc);
    }
    public Thermocouple (String name, UnitDouble beadDiameter, double emissivity, UnitDouble beadDensity, UnitDouble beadSpecHeat, FreePointLoc loc) {
        // The measured quantity is always a new THERMOCOUPLE quantity and cannot be passed in,
        // unlike the bead properties.
        super(name, Quantity.THERMOCOUPLE.create(), loc);
        d_beadDiameter = beadDiameter;
        d_emissivity = emissivity;
        d_beadDensity = beadDensity;
        d_beadSpecHeat = beadSpecHeat;
    }
    // EQUALITY AND HASHCODE OVERRIDES///////////////////////////////////////////////////////////////////////
    @Override
    public boolean equals (Object obj) {
        // The emissivity is an exact double comparison. The three UnitDouble fields are compared
        // with equals on this object's values, so they must be non-null here.
        if (!(obj instanceof Thermocouple)) return false;
        Thermocouple thcp = (Thermocouple)obj;
        return 
            super.equals(obj) &&
            d_emissivity == thcp.d_emissivity &&
            d_beadDiameter.equals(thcp.d_beadDiameter) &&
            d_beadDensity.equals(thcp.d_beadDensity) &&
            d_beadSpecHeat.equals(thcp.d_beadSpecHeat);
    }
    //SERIALIZATION/////////////////////////////////////////////////////////////////////////////////
    private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Set the density and specific heat if we don't get them from the stream (we are reading an old version):
        if (EltaBexObjectInputStream.getVersion(in) < 38) {
            // These match the constructor defaults, so an old file loads with the same bead
            // density and specific heat that a newly created thermocouple has.
            d_beadDensity = SIUS.newud(8908.0, UnitSystem.DENSITY);
            d_beadSpecHeat = SIUS.newud(0.44, UnitSystem.SPECIFIC_HEAT);
        }
    }
    //PORPERTIES//////////////////////////////////////////////////////////////////////////
    public void setBeadDiameter (UnitDouble diameter) {
        // None of the setters validate their argument; the value is stored as given and then the
        // change event fires.
        d_beadDiameter = diameter;
        changedEvt();
    }
    public UnitDouble getBeadDiameter () {
        return d_beadDiameter;
    }
    public void setEmissivity (double emiss) {
        d_emissivity = emiss;
        changedEvt();
    }
    public double getEmissivity () {
        return d_emissivity;
    }
    public void setBeadDensity (UnitDouble density) {
        d_beadDensity = density;
        changedEvt();
    }
    public UnitDouble getBeadDensity () {
        return d_beadDensity;
    }
    public void setBeadSpecHeat (UnitDouble specHeat) {
        d_beadSpecHeat = specHeat;
        changedEvt();
    }
    public UnitDouble getBeadSpecHeat () {
        return d_beadSpecHeat;
    }
    //IMPRINTABLE//////////////////////////////////////////////////////////////////////////
    @Override
    public IDevice getRestoreObject () {
        // Builds the new thermocouple with a null location and default bead values, and imprintOn
        // applies this device's state to it.
        return IImprintable.imprintOn(new Thermocouple(getName(), null), this);
    }
    @Override
    public void imprint (IDevice refObject) {
        // The cast below throws ClassCastException for any other device type. Each of the four
        // setters fires its own changedEvt, and one more fires at the end, all before
        // resumeUpdates.
        pauseUpdates();
        super.imprint(refObject);
        Thermocouple therm = (Thermocouple)refObject;
        setBeadDiameter(therm.getBeadDiameter());
        setEmissivity(therm.getEmissivity());
        setBeadDensity(therm.getBeadDensity());
        setBeadSpecHeat(therm.getBeadSpecHeat());
        changedEvt();
        resumeUpdates();
    }
}
