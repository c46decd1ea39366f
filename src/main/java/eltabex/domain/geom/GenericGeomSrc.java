/*
 * Wraps a geometry node with per-primitive display properties, tags, a description and a fixed BIM
 * type, and serves them to the display and picking layers. getFinalDispProps and getUsedMaterials
 * each compute a soft-cached value from the geometry and props; setGeom, setDisplayProps,
 * restoreFrom and the domain event callback update clear those caches so the next read rebuilds
 * them. readObject converts older serialized data to the current node form. Material replacement
 * runs as an undoable task that swaps the props and node together.
 */
package eltabex.domain.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.vecmath.Point2d;

import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.appearance.Material;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.dependencies.SkipDep;
import eltabex.domain.tags.ITaggable;
import eltabex.domain.tags.Tag;
import eltabex.domain.tasks.Tasks;
import eltabex.geom.TexCoordGenerator;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.util.Util;

import thunderheadeng.cad.bim.BIMType;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.elem.Elements;
import thunderheadeng.geometry.objs.elem.IElemSource;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.scene3d.geom.PropsBuilder;
import thunderheadeng.scene3d.picking.IPickable;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Events;
import thunderheadeng.util.Filters;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.SoftCachedValue;
import thunderheadeng.util.theUtil;

public class GenericGeomSrc extends NamedPyroObject implements 
		IModelObj, IDirectDependent, ITaggable, IEventObserver
{
	static final long serialVersionUID = 1L;
	private Object d_geom;
	@Deprecated private Object d_texMapper;//Custom tex coord info removed in favor of arbitrary UV sets (prior v87)
	@SkipDep private IPropsSrc d_props;
	private boolean d_visible;
	private String d_description;
	private Set<Tag> d_tags;
	private final BIMType d_bimType;
	
	/**
	 * Soft caches derived from d_geom and d_props; they are transient, so serialization never
	 * writes them.
	 */
	private transient SoftCachedValue<Set<IMaterial>> d_usedAppearances = new SoftCachedValue<>();
	private transient SoftCachedValue<IPropsSrc> d_finalDispProps = new SoftCachedValue<>();
	
	public GenericGeomSrc(String name, IGeomNode geom, IPropsSrc props) {
		this(name, geom, props, BIMType.UNKNOWN);
	}
	
	public GenericGeomSrc(String name, IGeomNode geom, IPropsSrc props, BIMType bimType) {
		super(name);
		d_geom = geom;
		d_props = props;
		d_bimType = bimType;
		d_visible = true;
		d_description = "";
		d_tags = Collections.emptySet();
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {		
		// Field initializers do not run during deserialization, so the transient caches must be
		// recreated here or they would be null.
		d_usedAppearances = new SoftCachedValue<>();
		d_finalDispProps = new SoftCachedValue<>();
		in.defaultReadObject();
		
		final int version = EltaBexObjectInputStream.getVersion(in);
		// For streams below version 87, a bare IGeom is wrapped as a node, any old per-primitive
		// UV source is moved into a UV set named "uvset" unless it is NO_UV, and the node is
		// pruned.
		if (version < 87) {
			final IElemSource<Point2d> uvSrc = (IElemSource<Point2d>)d_texMapper;
			d_texMapper = null;
			if (d_geom instanceof IGeom) {
				d_geom = GeomNodeUtil.newNode((IGeom) d_geom, Elements.NONE);
			} else assert d_geom instanceof IGeomNode;
			
			if (uvSrc != Elements.NO_UV) {
				d_geom = ((IGeomNode) d_geom).applyUVElements("uvset", 
						(pix, oldUV) -> uvSrc.getPrimSource(pix));
			}
			
			d_geom = ((IGeomNode) d_geom).prune();
		}
		// d_bimType is final and absent from streams below version 130, so it is set to UNKNOWN
		// reflectively; any reflection failure is rethrown as an IOException.
		if (version < 130) {
			try {
				theUtil.assignFinalField(this, GenericGeomSrc.class, "d_bimType", BIMType.UNKNOWN);
			}
			catch (Exception e) {
				throw new IOException(e);
			}
		}
		
		// Older streams may hold null here; the defaults match those set by the constructor.
		if (d_description == null) d_description = "";
		if (d_tags == null) d_tags = Collections.emptySet();
	}
	
	@Override
	public DisplayGeom getPickGeom(IDisplayProps dprops, Runnable validateProgress) {
		// Picking uses pickable geometry derived from the node for the current wireframe mode,
		// drawn with the default pick props instead of this object's colors.
		final IGeomNode pickable = getGeom().getPickable(validateProgress, dprops.isWireframe(this));
		return new DisplayGeom(pickable, IPickable.DEF_PROPS);
	}
	
	@Override
	public IGeomNode getGeom() {
		return (IGeomNode) d_geom;
	}

	@Override
	public void setGeom(IGeomNode geom) {
		// The identity check skips clearing the caches and firing a change event when the same
		// node is set again.
		if (d_geom == geom) return;
		d_geom = geom;
		d_usedAppearances.clear();
		d_finalDispProps.clear();
		
		changedEvt();
	}

	@Override
	public String getDesc() {
		return d_description;
	}
	
	@Override
	public void setDesc(String desc) {
		d_description = desc;
		changedEvt();
	}

	/**@see IPropsSrc*/
	public IPropsSrc getDisplayProps() {
		return d_props;
	}

	public void setDisplayProps(IPropsSrc src) {
		d_props = src;
		d_usedAppearances.clear();
		d_finalDispProps.clear();
		
		changedEvt();
	}
	
	/**@return the building information modeling (BIM) type given at construction*/
	@Override
	public BIMType getBIMType() {
		return d_bimType;
	}
	
	@Override
	public GenericGeomSrc clone() {
		final GenericGeomSrc result = (GenericGeomSrc) super.clone();
		// Gives the copy its own cache holders, so a later clear on one object does not empty the
		// other's cache.
		result.d_usedAppearances = d_usedAppearances.clone();
		result.d_finalDispProps = d_finalDispProps.clone();
		return result;
	}
	
	@Override
	public IModelObj getRestoreObject() {
		return clone();
	}

	@Override
	public void imprint(IModelObj obj) {
		restoreFrom(obj);
	}
	
	public void restoreFrom(IModelObj obj) {
		if (!(obj instanceof GenericGeomSrc)) {
			assert false;
			return;
		}
		final GenericGeomSrc ref = (GenericGeomSrc) obj;
		// d_props is assigned directly rather than through setDisplayProps, so the caches are
		// cleared by hand here; the following setters each fire their own change events, all
		// issued between pauseUpdates and resumeUpdates.
		pauseUpdates();
		d_props = ref.d_props;
		d_usedAppearances.clear();
		d_finalDispProps.clear();
		setName(ref.getName());
		setDesc(ref.getDesc());
		setTags(ref.getTags());
		setGeom(ref.getGeom());
		setEnabled(ref.isEnabled());
		setVisible(ref.isVisible());
		setForceWrite(ref.isForceWrite());
		
		d_texMapper = ref.d_texMapper;
		
		changedEvt();
		resumeUpdates();
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		return new DisplayGeom(getGeom(), getFinalDispProps());
	}

	private IPropsSrc getFinalDispProps() {
		// Walks the props one uniform run at a time: with 10 primitives whose props are uniform
		// over 4 and then 6, offset goes 0, 4, then 10 and the loop ends, adding two runs to the
		// builder.
		return d_finalDispProps.get(() -> {
			final int nprims = getGeom().getNumPrims(7);
			
			final PropsBuilder finalProps = new PropsBuilder();
			for (int nuniform, offset=0; offset < nprims; offset += nuniform) {
				final IPrimProps prop = d_props.get(offset);
				nuniform = d_props.getUniformCount(offset, nprims-offset);
				
				//use surface face properties where the material is a surface
				IMaterial mat = prop.getMaterial();
				// A Surface material is replaced by face props built from that surface plus the
				// run's color and options; other materials pass through unchanged.
				final IPrimProps newProp = mat instanceof Surface surf ? 
							FDSUtil.newObstFaceProps(prop.getColor(), surf, prop.getOptions()) : prop;
				finalProps.add(newProp, nuniform);
			}
			return finalProps.finalizeProps();
		});
	}
	
	@Override
	public boolean isVisible() {
		return d_visible;
	}
	
	@Override
	public void setVisible(boolean visible) {
		if (d_visible == visible) return;
		d_visible = visible;
		// Visibility uses its own event type, not the general change event.
		changedEvt(PyroMod.EVT_VISIBILITY_CHANGED);
	}

	/**@return the ordered materials used by the primitive groups of {@link #getGeom() the geometry},
	 * without duplicates. If no materials are found, this method returns an empty set*/
	public Set<IMaterial> getUsedMaterials() {
		// Collects materials in first-use order with identity comparison. Set.of rejects null, so
		// a lone null material falls through and is returned inside the mutable set.
		return d_usedAppearances.get(() -> {
			final Set<IMaterial> apps = new LinkedIdentityHashSet<>();
			GeomUtil.getUsedAppearances(getGeom(), d_props, apps::add);
			if (apps.isEmpty()) return Collections.emptySet();
			if (apps.size() == 1 && apps.iterator().next() != null) return Set.of(apps.iterator().next());
			return apps;
		});
	}
	
	@Override
	public void takeDepSnapshot(DepList deps) {
		ITaggable.addTagsToDepSnapshot(this, deps);
		
		final Set<IMaterial> refedMats = getUsedMaterials();
		// Only materials that are domain objects can be recorded as dependencies; they are added
		// as weak links.
		final LinkedIdentityHashSet<IPyroObject> referredPyros = refedMats.stream()
				.filter(mat -> mat instanceof IPyroObject)
				.map(mat -> (IPyroObject) mat)
				.collect(Collectors.toCollection(LinkedIdentityHashSet::new));
		assert refedMats.size() == referredPyros.size() : "Materials should by IPyroObjects";
		
		deps.add(DLink.WEAK, referredPyros);
	}
	
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		ITaggable.removeInvalidTagReplacements(old, objs);
		if (old instanceof IMaterial) {
			//Filter out objects replacing non-null materials that are not materials
			Util.keepIfNullOrMatchesType(objs, IMaterial.class);
		}
	}
	
	@Override
	public void taskReplaceDep(UndoFramework.UndoSession undo, IPyroObject old, IPyroObject replacement) {
		ITaggable.taskReplaceTagDep(undo, old, replacement, this);
		if (old instanceof IMaterial) {
			//A removed surface without replacement falls back to the default surface
			final IPyroObject finalRepl = replacement == null && old instanceof Surface && getDomain() != null
					? ((PyroMod) getDomain()).getSurfaceMgr().getDefaultSurfaceObj() : replacement;
			
			// Local object holding the old props and node so undo can restore exactly the state
			// that run replaced. Declared with var so that its run and undo stay visible to the
			// method references below.
			var repl = new Object() {
				private IPropsSrc d_props;
				private IGeomNode d_node;
				
				// Saves the current props and node, then rebuilds the props run by run, swapping
				// in the replacement wherever the material is identical to old and marking those
				// primitives in replacedMats. With 6 primitives whose first run of 2 uses old,
				// bits 0 and 1 are set.
				public void run() {
					final IGeomNode geom = getGeom();
					d_props = getDisplayProps();
					d_node = geom;
					
					final int numPrims = geom.getNumPrims(7);
					BitSet replacedMats = new BitSet(numPrims);
					PropsBuilder props = new PropsBuilder();
					for (int m=0, ucount; m < numPrims; m += ucount) {
						ucount = d_props.getUniformCount(m, numPrims-m);
						IPrimProps pprops = d_props.get(m);
						if (pprops.getMaterial() == old) {
							pprops = pprops.setMaterial((IMaterial) finalRepl);
							
							//When the material is removed and no color is set, fall back to white
							if (finalRepl == null && pprops.getColor() == null) pprops = pprops.setColor(Color.WHITE);
							
							replacedMats.set(m, m+ucount);
						}
						props.add(pprops, ucount);
					}
					final IMaterial newMat = (IMaterial) finalRepl;
					final IPropsSrc newProps = props.finalizeProps();
					
					IGeomNode newNode = d_node;
					if (newMat != null) {
						// For each UV set the new material uses, replaced primitives get the
						// default object texture coordinates while all others keep their existing
						// UV elements.
						for (String uvSet : newMat.getAttributes().getUVSets()) {
							newNode = newNode.applyUVElements(uvSet, (m, oldEl) -> {
								return replacedMats.get(m) ? TexCoordGenerator.DEFAULT_OBJ : oldEl;
							});
						}
					}
					
					setData(newProps, newNode);
				}
				
				public void undo() {
					setData(d_props, d_node);
				}
				
				private void setData(IPropsSrc props, IGeomNode node) {
					// Props and node are set together inside one pause so that both caches are
					// rebuilt against a consistent pair.
					pauseUpdates();
					setDisplayProps(props);
					setGeom(node);
					resumeUpdates();
				}
			};
			
			// Registers run and undo as one undo operation and performs it immediately.
			Tasks.taskConvertToUndoOpAndPerform(undo, repl::run, repl::undo);
		}
	}
	
	@Override //Observes material and surface changes that affect the display properties
	protected void addToDomain(PyroMod domain, IPyroObject parent) {
		super.addToDomain(domain, parent);
		domain.getEvents().addObserverInDomain(
				this, Material.class, false, false, EventChannel.EVT_GENERAL);
		domain.getEvents().addObserverInDomain(
				this, Surface.class, false, false, Surface.EVT_APPEARANCE, Surface.EVT_COLOR);
	}

	@Override
	protected void removeFromDomain(PyroMod domain) {
		// Observers are removed before the superclass leaves the domain.
		domain.getEvents().removeObserverInDomain(this);
		super.removeFromDomain(domain);
	}
	
	/**
	 * Material changes count unless they are selection events; surface changes count only for
	 * appearance or color events.
	 */
	private static final Predicate<Object> s_rejectMatSel = Filters.reject(PyroMod.EVT_SEL);
	private static final Predicate<Object> s_surfChangeFilter = Filters.accept(
			Surface.EVT_APPEARANCE, Surface.EVT_COLOR);
	
	@Override
	public void update(Events events) {
		//Check to see if any of the used materials changed, if so clear the final props
		//Filter out selection events from processing
		final Predicate<IMaterial> test = imat -> switch (imat) {
			case Material mat -> events.isChanged(mat, s_rejectMatSel);
			case Surface surf -> events.isChanged(surf, s_surfChangeFilter);
			default -> { assert false; yield false; }
		};
		final Set<IMaterial> usedMats = getUsedMaterials();
		if (usedMats.stream().anyMatch(test)) {
			// Only the final props are cleared, because a change inside a material does not change
			// which materials are used.
			d_finalDispProps.clear();
			changedEvt();
		}
	}
	
	public static final Composite.IObjectProp colorProp = new Composite.AObjectProp<GenericGeomSrc, Color[]>(GenericGeomSrc.class)
	{
		@Override
		public void set(GenericGeomSrc obj, Color[] colors) {
			final PropsBuilder props = new PropsBuilder();
			
			final int count = obj.getGeom().getNumPrims(7);
			// A single color is applied to every primitive; otherwise each primitive takes its own
			// entry, and a null entry keeps that primitive's existing color.
			assert colors.length == 1 || colors.length == count;
			for (int m=0; m < count; m++) {
				IPrimProps primProp = obj.getDisplayProps().get(m);
				Color newColor = colors.length == 1 ? colors[0] : colors[m];
				if (newColor != null) primProp = primProp.setColor(newColor);
				props.add(primProp);
			}
			
			// setDisplayProps clears both caches and fires a change event.
			obj.setDisplayProps(props.finalizeProps());
		}

		@Override
		public Object get(GenericGeomSrc obj) {
			// Returns one color per primitive, read from the current props, so a uniform color
			// still yields a full-length array.
			final int count = obj.getGeom().getNumPrims(7);
			Color[] colors = new Color[count];
			for (int m=0; m < count; m++) {
				colors[m] = obj.getDisplayProps().get(m).getColor();
			}
			return colors;
		}
		
		@Override
		public boolean equal(Color[] a, Color[] b) {
			return Arrays.equals(a, b);
		}
	};

	@Override
	public Set<Tag> getTags() {
		return d_tags;
	}

	@Override
	public void setTags(Set<Tag> tags) {
		// Fires a change event even when the same set is passed again.
		d_tags = tags;
		changedEvt();
	}
}
