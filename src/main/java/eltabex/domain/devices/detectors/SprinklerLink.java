/*
 * A point detector that reports sprinkler link temperature and points to a shared
 * SprinklerLinkModel holding the link's thermal parameters. The model is entered as a strong
 * dependency, and it can be swapped through the undo framework when a dependency is replaced.
 * getRestoreObject and imprint copy a link's base state and model onto another instance.
 */
package eltabex.domain.devices.detectors;

import java.awt.Color;
import java.io.Serializable;
import java.util.Set;

import eltabex.domain.IImprintable;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.tasks.Tasks;
import eltabex.util.Util;

import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.scene3d.geom.IPrimProps;

public class SprinklerLink extends APointDetector
    implements IDirectDependent, Serializable{

    static final long serialVersionUID = 1L;

    /**
     * The model is held by reference, not copied. equals compares it by value, and takeDepSnapshot
     * records it as a strong link.
     */
    private SprinklerLinkModel d_linkDesc;

    public SprinklerLink(String name, SprinklerLinkModel desc, FreePointLoc loc){
        super(name, loc);
        d_linkDesc = desc;
    }

    @Override
    public boolean equals(Object obj){
        // Both objects must be SprinklerLinks, pass the base-class comparison and have models that
        // are equal by SprinklerLinkModel.equals.
        return obj instanceof SprinklerLink && super.equals(obj)
        && d_linkDesc.equals(((SprinklerLink) obj).d_linkDesc);
    }

    @Override
    protected IQuantity getQuantity(){
        return Quantity.SPRINKLER_LINK_TEMPERATURE.create();
    }

    public SprinklerLinkModel getModel(){
        return d_linkDesc;
    }

    /**
     * changedEvt fires after the reference is swapped, so listeners see the new model.
     */
    public void setModel(SprinklerLinkModel link){
        d_linkDesc = link;
        changedEvt();
    }

    /**
     * Dependency updating method.
     */
    @Override
    public void takeDepSnapshot(DepList deps){
        // Base-class dependencies come first, then the strong link to the model.
        super.takeDepSnapshot(deps);
        deps.add(DLink.STRONG, d_linkDesc);
    }

    @Override
    public <T extends IPyroObject> void removeInvalidReplacements(
            final T old, final Set<T> objs){
        super.removeInvalidReplacements(old, objs);
        // When the model is what is being replaced, candidates are narrowed by SprinklerLinkModel
        // type, so a link is not re-pointed at another kind of object.
        if (old instanceof SprinklerLinkModel){
            Util.keepIfNullOrMatchesType(objs, SprinklerLinkModel.class);
        }
    }

    @Override
    public void taskReplaceDep(final UndoFramework.UndoSession undo,
                               final IPyroObject old,
                               final IPyroObject replacement){
        // Identity comparison against the current model. Other dependencies go to the superclass.
        // The replacement goes through Tasks.taskReplaceRef with setModel as the setter, so the
        // change is recorded in the undo session.
        if (old == getModel()){
            assert replacement != null;
            Tasks.taskReplaceRef(undo, SprinklerLinkModel.class, old, replacement,
                    this::setModel);
        } else{
            super.taskReplaceDep(undo, old, replacement);
        }
    }

    /**
     * One vertex style shared by every link: green, size 10.
     */
    private static final IPrimProps s_primProps = new IPrimProps.Vertex(Color.GREEN, 10.);

    @Override
    protected IPrimProps getPrimProps(){
        return s_primProps;
    }

    @Override
    public IDevice getRestoreObject(){
        // A fresh link with null model and location is handed with this to IImprintable.imprintOn.
        return IImprintable.imprintOn(new SprinklerLink(getName(), null, null), this);
    }

    @Override
    public void imprint(IDevice refObject){
        // refObject must be a SprinklerLink, or the cast throws ClassCastException.
        pauseUpdates();
        super.imprint(refObject);
        SprinklerLink slDev = (SprinklerLink) refObject;
        setModel(slDev.getModel());
        changedEvt();
        resumeUpdates();
    }

}
