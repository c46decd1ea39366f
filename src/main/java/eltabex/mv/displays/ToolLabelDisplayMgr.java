/*
 * Manages text displays for ListTextSrc objects, each created without a parent object and drawn
 * with the draw properties given here. A label is visible exactly when the filter does not hide
 * it. addAll adds nothing, so a full rebuild creates no labels in this manager.
 */
package eltabex.mv.displays;

import java.util.function.Predicate;

import eltabex.PyroMod;
import eltabex.mv.ModelView;
import eltabex.mv.PyroDrawProps;

import thunderheadeng.scene3d.text.ListTextSrc;

public class ToolLabelDisplayMgr extends APyroDisplayMgr<ListTextSrc, TextDisplay> {
	
	private final PyroDrawProps d_drawProps;
	
	public ToolLabelDisplayMgr(PyroMod mod, ModelView mv, final TargetSceneMap scenes, PyroDrawProps drawProps,
			final DisplayFilter dispFilter, final Predicate<ListTextSrc> filter) {
		// The predicate is combined with the ListTextSrc type into the manager's object filter.
		super(mod, mv, scenes, dispFilter, new IPyroDisplayMgr.ObjFilter<>(ListTextSrc.class, filter));
		d_drawProps = drawProps;
	}

	@Override
	protected TextDisplay createDisplay(final ListTextSrc obj, final boolean visible, final boolean selected) {
		final TextDisplay display = new TextDisplay(obj, d_drawProps, null);
		display.setVisible(visible);
		display.setSelected(selected);
		return display;
	}

	@Override
	protected boolean isVisible(ListTextSrc obj) {
		return !isFiltered(obj);
	}

	@Override
	public void addAll() {
	}

}
