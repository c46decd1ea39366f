package eltabex.domain.boundcond.surf;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.Icon;

import eltabex.PyroMod;
import eltabex.domain.CustomFDSProps;
import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.IImprintable;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.appearance.Material;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.dependencies.SkipDep;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;
import eltabex.domain.tasks.Tasks;
import eltabex.gui.PyroGuiUtil;
import eltabex.util.Util;

import thunderheadeng.gui.ColorIcon;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.guiUtil;
import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.scene3d.geom.MatAttrs;
import thunderheadeng.scene3d.geom.MatUtil;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Events;
import thunderheadeng.util.Filters;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.theUtil;

/**
 * FDS Surface condition
 *
 */
public class Surface extends NamedPyroObject 
	implements IMaterial, IDirectDependent, ICustomFDSPropsContainer, 
						ITaggable, IImprintable<Surface>, IEventObserver {

	static final long serialVersionUID = 1L;
	
	/** Evt: surface appearance changed */
	public static final Object EVT_APPEARANCE = new Object();
	/** Evt: surface color changed */
	public static final Object EVT_COLOR = new Object();
	/** Evt: surface FYI changed */
	public static final Object EVT_FYI = new Object();
	
	/** Default material attributes, holding the surface color */
	private MatAttrs d_defAttrs;
	/** The surface appearance */
	private Material d_appearance;
	/** Cached normal/disabled icons for this surface */
	@SkipDep
	private transient Icon[] d_icons = null;
	/** Describes how the surface works -- heater, burner, etc */
	private ISurfDesc d_surfDesc = null;
	/** Reminder note */
	private String d_fyi;
	/** Custom FDS code for the surface */
	private CustomFDSProps d_customFDSProps;
	/** Tags */ 
	private Set<Tag> d_tags;
    
    
    /** 
	 * @return new ISurfDesc describing a basic (inert) surface 
	 */
	public static ISurfDesc newBasicDesc( ) {
		return new SurfDescStatic.Inert();
	}
	/** 
	 * @return true if the given ISurfDesc describes a basic (inert) surface 
	 */
	public static boolean isBasicDesc(ISurfDesc desc) {
		return desc instanceof SurfDescStatic.Inert;
	}
	/**
	 * A surface can serve as default only when enabled, and if predefined only when it is the
	 * manager's INERT or ADIABATIC entry; any other predefined surface is rejected.
	 */
	public boolean isValidDefault( ) {
		return  (!isPredefined() || 
					equals(((PyroMod)getDomain()).getSurfaceMgr().get(PredefSurf.INERT.name())) ||
					equals(((PyroMod)getDomain()).getSurfaceMgr().get(PredefSurf.ADIABATIC.name())) )
				&& isEnabled();
	}

	/**
	 * @see #Surface(String, Color, Material)
	 */
	public Surface(String name) { this(name, new Color(0xff, 0xcc, 0x66), null); }
	/**
	 * @see #Surface(String, Color, Material, ISurfDesc)
	 */
	public Surface(String name, Color color, Material texInfo) {
		this(name, color, texInfo, newBasicDesc());
	}
	/**
	 * @param name Name for the surface
	 * @param color Surface color
	 * @param texInfo  Surface appearance info
	 * @param desc Describes how the surface works
	 */
	public Surface(String name, Color color, Material texInfo, ISurfDesc desc) {
		// Every field is set before setColor, because setColor reads d_defAttrs and then fires a
		// change event that clears the icon cache.
		super(name);
		d_defAttrs = new MatAttrs();
		d_appearance = texInfo;
		d_surfDesc = desc;
		d_fyi = "";
		d_customFDSProps = CustomFDSProps.EMPTY;
		d_tags = Collections.emptySet();
		setColor(color);
	}
	
	// fill in defaults for variables that didn't exist in old versions
	private void readObject(ObjectInputStream in) 
			throws IOException, ClassNotFoundException {
		// Streams written before custom props or tags existed leave those fields null; filling in
		// the empty defaults lets equals and getters skip null checks.
		in.defaultReadObject();
		if (d_customFDSProps==null)
			d_customFDSProps = CustomFDSProps.EMPTY;
		if (d_tags==null)
			d_tags = Collections.emptySet();
	}
	
	public Surface clone() {
		// The shallow copy shares the appearance, description, tags and custom props with the
		// source, so changing a shared object changes both surfaces.
		return (Surface) super.clone();
	}
	// IImprintable
	public void imprint(Surface surf) { restoreFrom(surf); }
	public Surface getRestoreObject( ) {
		// The snapshot starts from a fresh surface with the same name, then takes every other
		// restorable field from this one.
		return IImprintable.imprintOn( new Surface(getName()), this);
	}
	public void restoreFrom(Surface surf) {
		// Updates stay paused while the fields are replaced, so observers see one change event for
		// the whole restore rather than one per setter.
		pauseUpdates();

		// The attributes are rebuilt from new, and the color is then copied through setColor, so
		// only the color moves across from the source attributes.
		d_defAttrs = new MatAttrs();
		d_appearance = surf.getAppearance();
		d_surfDesc = surf.getSurfDesc();
		d_fyi = surf.getFYI();
		// Surfaces hold one custom props set for every record type, so the argument here is
		// ignored.
		d_customFDSProps = surf.getCustomFDSProps("");
		d_tags = surf.getTags();
		setColor(surf.getColor());
		setForceWrite(surf.isForceWrite());
		
		changedEvt();
		
		resumeUpdates();
	}
	
	// IMaterial
	/** Returns appearance's attributes, or default attributes if 
	 * no appearance is available */
	public IMatAttrs getAttributes() { 
		if (d_appearance!=null) return d_appearance.getAttributes();
		else return d_defAttrs;
	}
	
	// Overrides Object
	public boolean equals(Object obj) {
		if (obj==this)
			return true;
		if (!(obj instanceof Surface)) return false;

		Surface s = (Surface) obj;
		return super.equals(obj)
			&& d_defAttrs    !=null && s.d_defAttrs    !=null && MatUtil.makeImagesHashable(d_defAttrs).equals(s.d_defAttrs)
			&& equal(d_appearance, s.d_appearance)
			&& d_surfDesc.equals(s.d_surfDesc)
			&& d_customFDSProps.equals(s.d_customFDSProps)
			&& Util.identitySetsEqual(d_tags, s.d_tags);
	}
	private static boolean equal(Material app1, Material app2) { 
		// Two null appearances match; one null and one non-null do not.
		return app1==null ? app2==null : app1.pseudoEquals(app2);
	}
	
	// ICustomFDSPropsContainer
	public void getCustomFDSTypes(Collection<String> recTypes) {
		recTypes.add("SURF");
	}
	public CustomFDSProps getCustomFDSProps(String recType) {
		return d_customFDSProps;
	}
	public void setCustomFDSProps(String recType, CustomFDSProps props) {
		d_customFDSProps = props;
		changedEvt();
	}
	
	// set how the surface works (burner, heater, etc.)
	public void setSurfDesc(ISurfDesc desc) { 
		d_surfDesc = desc;
		changedEvt();
	}
	/** @return A ISurfDesc describing what this surface does (e.g. heats or burns) */
	public ISurfDesc getSurfDesc() { return d_surfDesc; }
	
	/** @return Surface color */
	public Color getColor() { return d_defAttrs.getDiffuseColorWithOpacity(); }
	/** Set surface color
	 * @param col new color
	 */
	public void setColor( Color col ) {
		d_defAttrs = d_defAttrs.applyColorToDiffuseAndOpacity(col);
		changedEvt(EVT_COLOR);
	}
	
	/** @return appearance info for this surface */
	public Material getAppearance() { return d_appearance; }
	/** Set a new appearance for this surface */
	public void setAppearance( Material mat ) {
		// Setting the same instance again returns early, so no change event fires and the icons
		// stay cached.
		if (d_appearance==mat) return;
		d_appearance = mat;
		changedEvt(EVT_APPEARANCE);
	}

	/** @return FYI note */
	public String getFYI() { return d_fyi; }
	/** Sets the reminder note for this surface */
	public void setFYI( String fyi ) {
		d_fyi = fyi;
		changedEvt(EVT_FYI);
	}

	/** Invalidates the cached icons if either the color or the appearance mat
	 * is changed. */
	public boolean changedEvt( Object... changes ) {
		// A bare change event counts as possibly touching the color or appearance, so it also
		// drops the cached icons.
		if (changes.length==0 || theUtil.contains(EVT_COLOR, changes) || theUtil.contains(EVT_APPEARANCE, changes)) {
			invalidateIcon();
		}
		return super.changedEvt( changes );
	}
	private synchronized void invalidateIcon() { d_icons = null; }
	/** @return small normal/disabled Icons used to draw the surfaces in the GUI */
	public synchronized Icon[] getIcons( int width, int height, Consumer<Icon[]> whenDone ) {
		// The cache is filled on first call and reused until a color, appearance or bare change
		// event clears it.
		if (d_icons==null) {
			Material ti = getAppearance();
			int colorOptions = 3;
			if (ti!=null) {
				// when done loading images, clear cached icons again & then pass them to callback
				d_icons = PyroGuiUtil.getIconsAsync( (finishedIcons)->{
					invalidateIcon();
					whenDone.accept(finishedIcons);
					}, 
					ti, width, height, colorOptions,
					new guiUtil.ImageFilter[]{guiUtil.ImageFilter.NORMAL, guiUtil.ImageFilter.DISABLED} );
			} else {
				Icon icon = new ColorIcon( getColor(), width, height, colorOptions );
				// With no appearance, the normal and disabled slots hold the same color icon.
				d_icons = new Icon[] {icon, icon}; 
			}
		}
		return d_icons;
	}
	
	/** @return true if this surface is one of the predefined types */
	public boolean isPredefined( ) {
		for (PredefSurf psurf : PredefSurf.values()) {
			if ( isPredefined(psurf) ) return true;
		}
		return false;
	}
	public boolean isPredefined( PredefSurf psurf ) { 
		// A surface counts as predefined purely by name, so a user surface given a predefined name
		// is treated as predefined.
		return theUtil.equal(getName(), psurf.name);
	}
	/** @return description of this surface using its name and FYI note */
	@Override
	public String toString() { return toString(getName()); }
	/** @return description of this surface using the given name and its FYI note */
	public String toString(String name) { return "Surface: " + name + " (" + d_fyi + ")"; }

	// IDirectDependent
	public void takeDepSnapshot(DepList deps) {
		// A weak link lets the appearance be replaced or deleted without deleting this surface.
		deps.add(DLink.WEAK, d_appearance);
		// A material of a layer must be replaced before it can go.
		if (d_surfDesc instanceof LayeredSurfDesc layered)
			deps.add(DLink.REQUIRED, layered.d_composition.getMaterials());
		ITaggable.addTagsToDepSnapshot(this, deps);
	}
	public <T extends IPyroObject> 
	void removeInvalidReplacements(T old, Set<T> objs) {
		if (old instanceof Material) Util.keepIfNullOrMatchesType(objs,Material.class);
		ITaggable.removeInvalidTagReplacements(old, objs);
	}
	public void taskReplaceDep( UndoFramework.UndoSession undo, IPyroObject old, IPyroObject replacement ) {
		ITaggable.taskReplaceTagDep(undo, old, replacement, this);
		// Only a replacement of the current appearance is applied here; tag replacements are
		// handled separately above.
		if (old==d_appearance) Tasks.taskReplaceRef(
						undo, Material.class, old, replacement, this::setAppearance );
		if (old instanceof eltabex.domain.boundcond.mat.Material matl && d_surfDesc instanceof LayeredSurfDesc layered)
			Tasks.taskReplaceRef(undo, d_surfDesc, layered.with(layered.d_composition.replace(matl,
				(eltabex.domain.boundcond.mat.Material) replacement)), this::setSurfDesc);
	}
	protected void addToDomain( PyroMod domain, IPyroObject parent ) {
		super.addToDomain(domain,parent);
		// The surface listens to Material events in the domain so that edits to its appearance
		// come back as surface changes.
		domain.getEvents().addObserverInDomain(this, Material.class, false, false, new Object[] { EventChannel.EVT_GENERAL });
	}
	protected void removeFromDomain( PyroMod domain ) {
		// The observer is removed before the superclass removes the object, so no events reach a
		// surface that is leaving the domain.
		domain.getEvents().removeObserverInDomain(this);
		super.removeFromDomain(domain);
	}
	// IEventObserver
	private static final Predicate<Object> s_rejectSel = Filters.reject(PyroMod.EVT_SEL);
	public void update( Events events ) {
		// Selection-only events on the appearance are filtered out, so selecting a material does
		// not mark the surface changed.
		if (events.isChanged( d_appearance, s_rejectSel ))
			changedEvt();
	}

	// ITaggable
	public Set<Tag> getTags() { return d_tags; }
	public void setTags( Set<Tag> tags ) { d_tags = tags; changedEvt(); }
	

}
