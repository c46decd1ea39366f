/*
 * Creates text labels for geometry objects and attaches each label to the 3D object of that
 * object's existing geometry display. It searches the given geometry managers in order. Visibility
 * combines the object's enabled and visible state with a manager-wide label filter and a filter on
 * the object's concrete class. Color and filter changes rebuild every label.
 */
package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import eltabex.PyroMod;
import eltabex.EltaBexColors;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroGeomSrc;
import eltabex.mv.ModelView;

import thunderheadeng.scene3d.nativebuffered.IDisplayable;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.scene3d.nativebuffered.Object3D;
import thunderheadeng.scene3d.text.IDisplayableTextSrc;

public class LabelMgr extends APyroDisplayMgr<IDisplayableTextSrc,TextDisplay> {
	
	private final GeomDisplayMgr[] d_baseMgrs;
	
	/**
	 * Marker type used only as a filter key: when it is fully filtered, every label is hidden.
	 */
	public static class Filter{}

	public LabelMgr(
			PyroMod mod, ModelView mv, ModelScene scene, DisplayFilter df,
			IPyroDisplayMgr.ObjFilter<IDisplayableTextSrc> objFilter, GeomDisplayMgr... baseMgrs) {
		super(mod, mv, newSceneMap(scene), df, objFilter);
		d_baseMgrs = baseMgrs;
	}
	
	/**
	 * The colors argument is unused; the labels are rebuilt so they pick up the current draw
	 * properties.
	 */
	public void updateColors(final EltaBexColors colors) {
		updateAll();
	}

	/**
	 * Filter comes first, followed by the inherited filter types.
	 */
	@Override
	protected Collection<? extends Class<?>> getFilterTypes() {
		final List<Class<?>> l = new ArrayList<>();
		l.add(Filter.class);
		l.addAll(super.getFilterTypes());
		return l;
	}

	@Override
	protected void filterChanged(final DisplayFilter filter, final Class type) {
		updateAll();
	}

	@Override
	public void addAll() {
		// The object filter becomes an untyped predicate so it can be passed to the generic
		// hierarchy flatten.
		final Predicate filter = this.getObjFilter().toArbitraryPredicate();
		this.addDisplays(Hierarchy.flatten(this.getMediator().getMembers(), IDisplayableTextSrc.class, filter));
	}
	
	@Override
	protected TextDisplay createDisplay(final IDisplayableTextSrc obj, final boolean visible, final boolean selected) {
		GeomDisplayMgr.CapDisplay baseDisp = null;
		assert obj instanceof IPyroGeomSrc;
		if(obj instanceof IPyroGeomSrc gsrc) {
			for(final GeomDisplayMgr mgr : d_baseMgrs) {
				baseDisp = mgr.getDisplay(gsrc);
				if(baseDisp != null)
					break;
			}
		}
		if(baseDisp == null)
			return null;
		final List<IDisplayable> baseDisplays = new ArrayList<>(1);
		baseDisp.getDisplayObjs(RenderTarget.NORMAL, baseDisplays);
		// The first Object3D among the base display's NORMAL objects becomes the label's parent.
		// If none exists, the label gets a null parent.
		final Optional<Object3D> display = baseDisplays.stream()
				.filter(o -> o instanceof Object3D)
				.map(o -> (Object3D)o)
				.findFirst();
		final TextDisplay rend = new TextDisplay(obj, this.getMV().getDrawProps(), display.orElse(null));
		rend.setVisible(visible);
		rend.setSelected(selected);
		return rend;
	}

	@Override
	protected boolean isFiltered(final Object obj) {
		return this.getFilter().isFilteringAllOf(Filter.class) || this.getFilter().isFilteringAllOf(obj.getClass());
	}
	
	private boolean isVisible(final IPyroGeomSrc obj) {
		return obj.isEnabled() && obj.isVisible();
	}
	
	@Override
	protected boolean isVisible(IDisplayableTextSrc obj) {
		// A source that is not a geometry source is visible unless filtered.
		return (!(obj instanceof IPyroGeomSrc gsrc) || isVisible(gsrc)) && !isFiltered(obj);
	}
	
}
