package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.geom.GenericGeomSrc;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiAction;
import thunderheadeng.util.Events;

/**
 * Base of the actions on imported geometry: the selected geometry (context menu), or all of the
 * model's, that the action can work on. The action is enabled when there is any.
 */
public abstract class AGenericGeomAction extends guiAction {
	private static final long serialVersionUID = 1L;

	private final boolean d_context;

	protected AGenericGeomAction(String name, String desc, boolean context) {
		super(name);
		putValue(SHORT_DESCRIPTION, desc);
		d_context = context;
	}

	/** @return whether the action works on the geometry */
	protected abstract boolean accepts(GenericGeomSrc obj);

	/** Works on the geometry, undoably. */
	protected abstract void taskRun(UndoSession undo, PyroMod mod, List<GenericGeomSrc> objs);

	private List<GenericGeomSrc> getObjs(PyroMod mod) {
		// From the context menu, the selection is flattened, so geometry inside selected groups
		// counts. Otherwise all of the model's geometry is taken.
		Collection<GenericGeomSrc> objs = d_context ? mod.getSelectionModel().flattenSel(GenericGeomSrc.class)
			: Hierarchy.flatten(mod.getMembers(), GenericGeomSrc.class);
		// Only geometry the subclass accepts is kept, so the action is enabled only when it has
		// something to work on.
		return objs.stream().filter(this::accepts).toList();
	}

	public void updateEnabled(PyroMod mod, Events events, boolean force) {
		setEnabled(!getObjs(mod).isEmpty());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PyroMod mod = EltaBex.getApp().getMediator();
		// The geometry is gathered once, before the task, so the task works on what was eligible
		// when the action was invoked.
		List<GenericGeomSrc> objs = getObjs(mod);
		// The whole run is one undo step, named after the action.
		ComponentSensitiveAction.exec(mod, getName(), undo -> taskRun(undo, mod, objs));
	}
}
