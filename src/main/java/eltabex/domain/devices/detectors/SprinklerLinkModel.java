/*
 * Holds a sprinkler link's thermal parameters: RTI, activation temperature, an optional initial
 * temperature and a C-factor. It also keeps a free-text note and custom FDS properties, and every
 * setter raises changedEvt. Constructors chain down to the five-argument one. Name-only uses RTI
 * 100 in the SIUS RTI unit and 74 °C activation, and the three-argument form leaves the initial
 * temperature null with a C-factor of 0. equals joins the name-level superclass check with
 * propEquals, which compares only the parameters. getRestoreObject and imprint copy every property
 * from one instance to another.
 */
package eltabex.domain.devices.detectors;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.jscience.physics.units.SI;

import eltabex.domain.CustomFDSProps;
import eltabex.domain.IImprintable;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.devices.IDeviceModel;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.theUtil;

public class SprinklerLinkModel extends NamedPyroObject
    implements IDeviceModel, IImprintable<SprinklerLinkModel>{

    static final long serialVersionUID = 1L;

    /**
     * May be null, since no constructor sets it; getFYI returns an empty string in that case.
     */
    private String d_fyi;

    /**
     * d_initTemp can be null because the three-argument constructor passes null, so it is compared
     * and hashed through theUtil rather than its own methods. The other three fields are
     * dereferenced directly in propEquals and propHash.
     */
    private UnitDouble
            d_rti,
            d_activationTemp,
            d_initTemp,
            d_cFactor;

    /**
     * Set to CustomFDSProps.EMPTY at construction. readObject also replaces a null left by
     * defaultReadObject, because Java serialization leaves fields missing from the stream null.
     */
    private CustomFDSProps d_customProps;

    public SprinklerLinkModel(final String name){
        this(name,
             new UnitDouble(100., SIUS.getInstance().getRtiUnit()),
             new UnitDouble(74., SI.CELSIUS));
    }

    public SprinklerLinkModel(final String name,
                              final UnitDouble rti,
                              final UnitDouble activationTemp){
        this(name,
             rti,
             null,
             activationTemp,
             SIUS.newud(0., UnitSystem.C_FACTOR));
    }

    public SprinklerLinkModel(final String name,
                              final UnitDouble rti,
                              final UnitDouble initTemp,
                              final UnitDouble activationTemp,
                              final UnitDouble cFactor){
        super(name);
        d_rti = rti;
        d_activationTemp = activationTemp;
        d_initTemp = initTemp;
        d_cFactor = cFactor;
        d_customProps = CustomFDSProps.EMPTY;
    }

    private void readObject(final ObjectInputStream in)
        throws IOException, ClassNotFoundException{
        in.defaultReadObject();
        if (d_customProps == null)
            d_customProps = CustomFDSProps.EMPTY;
    }

    /**
     * recType is ignored: one property set serves every record type.
     */
    @Override
    public CustomFDSProps getCustomFDSProps(final String recType){
        return d_customProps;
    }

    @Override
    public void setCustomFDSProps(final String recType, final CustomFDSProps props){
        d_customProps = props;
        changedEvt();
    }

    public String getFYI(){
        return d_fyi == null ? "" : d_fyi;
    }

    public void setFYI(String fyi){
        d_fyi = fyi;
        changedEvt();
    }

    @Override
    public boolean equals(final Object obj){
        if (obj == this){
            return true;
        }
        return super.equals(obj) && propEquals(obj);
    }

    /**
     * Ignores name and FYI, so two differently named models with the same parameters and custom
     * props match. Pass equals, which also needs super.equals, to include the name-level check.
     */
    public boolean propEquals(final Object obj){
        if (obj == this){
            return true;
        }
        if (! (obj instanceof SprinklerLinkModel)){
            return false;
        }
        SprinklerLinkModel desc = (SprinklerLinkModel) obj;
        return
            d_cFactor.equals(desc.d_cFactor)
            && d_rti.equals(desc.d_rti)
            && d_activationTemp.equals(desc.d_activationTemp)
            && theUtil.equal(d_initTemp, desc.d_initTemp)
            && d_customProps.equals(desc.d_customProps);
    }

    /**
     * A plain sum over the fields propEquals compares, so models equal under propEquals get the
     * same value, given consistent component hashes.
     */
    public int propHash(){
        return
            d_cFactor.hashCode()
            + d_rti.hashCode()
            + d_activationTemp.hashCode()
            + theUtil.hashCode(d_initTemp)
            + d_customProps.hashCode();
    }

    public UnitDouble getRti(){
        return d_rti;
    }

    public void setRti(UnitDouble rti){
        d_rti = rti;
        changedEvt();
    }

    public UnitDouble getInitialTemp(){
        return d_initTemp;
    }

    public void setInitialTemp(UnitDouble initTemp){
        d_initTemp = initTemp;
        changedEvt();
    }

    public UnitDouble getActivationTemp(){
        return d_activationTemp;
    }

    public void setActivationTemp(UnitDouble actTemp){
        d_activationTemp = actTemp;
        changedEvt();
    }

    public UnitDouble getCFactor(){
        return d_cFactor;
    }

    public void setCFactor(UnitDouble cFactor){
        d_cFactor = cFactor;
        changedEvt();
    }

    @Override
    public SprinklerLinkModel getRestoreObject(){
        // Built from the name alone, so it starts with the default RTI and activation temperature
        // until imprint overwrites every property.
        return IImprintable.imprintOn(new SprinklerLinkModel(getName()), this);
    }

    @Override
    public void imprint(SprinklerLinkModel refObject){
        // Each setter below fires its own changedEvt. Keep them between pauseUpdates and
        // resumeUpdates, with one final changedEvt, so the sequence is bracketed as a single
        // update.
        pauseUpdates();
        setName(refObject.getName());
        setFYI(refObject.getFYI());
        setRti(refObject.getRti());
        setActivationTemp(refObject.getActivationTemp());
        setInitialTemp(refObject.getInitialTemp());
        setCFactor(refObject.getCFactor());
        setCustomFDSProps(refObject.getCustomFDSProps());
        changedEvt();
        resumeUpdates();
    }

}
