package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.treeview.TVEntryPoint;
import eltabex.treeview.TVEntryPoints;
import eltabex.util.Util;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.util.LinkedIdentityHashSet;

/** Lists, in a window, the objects of the model that refer to the selected ones (or to a selected tag). */
public class ShowReferencingObjectsAction extends ComponentSensitiveAction {
	private static final long serialVersionUID = 1L;

	public ShowReferencingObjectsAction() {
		super(Intl.intl("Show Referencing Objects..."));
		putValue(SHORT_DESCRIPTION, Intl.intl("List the objects that refer to the selected objects"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		showReferencingObjectsImpl(EltaBex.getApp());
	}

	/** Shows the window listing the objects that refer to the selected ones. */
	public static void showReferencingObjectsImpl(EltaBex app) {
		PyroMod mod = app.getMediator();
		// Any kind of selected object is looked up, tags included.
		Set<IPyroObject> refs = getReferencingObjects(mod, mod.getSelectionModel().getSelected(IPyroObject.class));
		guiDialog dlg = new guiDialog(app.getActiveFrame(), Intl.intl("Referencing Objects"), guiDialog.OK);
		dlg.getDialogPane().setLayout(new MigLayout("fill", "[grow]", "[][grow]"));
		dlg.getDialogPane().add(new guiLabel(String.format(Intl.intl("%d objects refer to the selection:"), refs.size())),
			"wrap");
		dlg.getDialogPane().add(new JScrollPane(new JList<>(refs.stream().map(Util::getName).toArray(String[]::new))),
			"grow, width 300, height 200");
		dlg.setResizable(true);
		// Modeless, so the user can keep working. The list is not updated as the model changes.
		dlg.doModeless();
	}

	/** @return the objects shown in the model tree that refer to any of the objects, directly or not */
	static Set<IPyroObject> getReferencingObjects(PyroMod mod, Collection<IPyroObject> objs) {
		DepSnapshot deps = mod.getDependencies();
		// Keeps insertion order and compares by identity, so an object reached from several
		// selected ones is listed once, where first found.
		Set<IPyroObject> refs = new LinkedIdentityHashSet<>();
		for (IPyroObject obj : objs)
			deps.findAllDependents(o -> {
				TVEntryPoint<Object> ep = TVEntryPoints.ep(o);
				return ep != null && ep.showInTree(mod, o);
			}, obj, refs);
		return refs;
	}
}
