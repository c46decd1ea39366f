/*
 * Shows the model as a Swing tree whose nodes are the model's own objects, with the model as the
 * hidden root. The inner Model works out a node's children on each call from its members and their
 * entry points, so no copy of the structure is kept. update rebuilds the tree from the root when
 * objects are added or removed or their children, names or model change, reopening the paths that
 * were open. Selection flows both ways, tree to model in the listener and model to tree in
 * showSelection, with d_syncing stopping each from echoing the other.
 */
package eltabex.treeview;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.util.Util;

import thunderheadeng.util.Events;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.IEventObserver;

/**
 * The model tree: the model's categories and the objects in them, as their entry points show
 * them. It follows the model's events, and its selection is the model's selection.
 */
public class ModelTree extends JTree implements IEventObserver {
	private static final long serialVersionUID = 1L;

	private final PyroMod d_mod;
	private final List<TreeModelListener> d_listeners = new ArrayList<>();
	/**
	 * Set while one side of the selection, or a rebuild, is being written, so the listener and
	 * showSelection ignore the changes this causes.
	 */
	private boolean d_syncing;

	public ModelTree(PyroMod mod) {
		d_mod = mod;
		setModel(new Model());
		setRootVisible(false);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
				return super.getTreeCellRendererComponent(tree, Util.getName(value), sel, expanded,
					leaf, row, hasFocus);
			}
		});
		addTreeSelectionListener(e -> {
			if (!d_syncing) {
				List<Object> objs = new ArrayList<>();
				TreePath[] paths = getSelectionPaths();
				// getSelectionPaths gives null rather than an empty array when nothing is
				// selected; the model's selection is then set to empty.
				if (paths != null)
					for (TreePath path : paths)
						objs.add(path.getLastPathComponent());
				d_syncing = true;
				d_mod.getSelectionModel().setSelection(objs);
				d_syncing = false;
			}
		});
		mod.getEvents().addObserver(this);
	}

	private List<IPyroObject> children(Object parent) {
		List<IPyroObject> children = new ArrayList<>();
		for (IPyroObject member : ((IPyroObject) parent).getMembers()) {
			TVEntryPoint<?> ep = TVEntryPoints.ep(member);
			// Objects with no entry point, or whose entry point hides them, are left out; the list
			// is built again on each call, so indices and counts follow the members as they are at
			// that call.
			if (ep != null && ep.showInTree(d_mod, member))
				children.add(member);
		}
		return children;
	}

	@Override
	public void update(Events events) {
		IEventRecord<IPyroObject> objEvents = events.getEvents(IPyroObject.class);
		boolean structure = objEvents.hasAddedObjs() || objEvents.hasRemovedObjs()
			|| objEvents.hasChangedObjs(PyroMod.EVT_CHILDREN_CHANGED, PyroMod.EVT_NAME_CHANGED,
				PyroMod.EVT_MODEL_CHANGED);
		if (structure) {
			// Rebuilding from the root collapses every node, so the open paths are taken first and
			// reopened after; expanded is null when none are open, and d_syncing stays set so
			// selection changes made by the rebuild are not pushed to the model.
			Enumeration<TreePath> expanded = getExpandedDescendants(new TreePath(d_mod));
			List<TreePath> open = expanded == null ? List.of() : Collections.list(expanded);
			d_syncing = true;
			TreeModelEvent evt = new TreeModelEvent(this, new TreePath(d_mod));
			for (TreeModelListener l : d_listeners)
				l.treeStructureChanged(evt);
			open.forEach(this::expandPath);
			d_syncing = false;
		}
		// After a rebuild the tree's selection is drawn again from the model even when the
		// selection itself did not change.
		if (structure || events.getEvents(Object.class).hasChangedObjs(PyroMod.EVT_SEL))
			showSelection();
	}

	/** Selects in the tree what the model's selection holds. */
	private void showSelection() {
		// Returns while a sync is under way, so a selection the tree itself is writing to the
		// model is not written back to it.
		if (d_syncing)
			return;
		List<TreePath> paths = new ArrayList<>();
		// Only objects of this model have a path in this tree; others in the selection are
		// skipped.
		for (Object obj : d_mod.getSelectionModel().getSelection())
			if (obj instanceof IPyroObject o && o.getDomain() == d_mod)
				paths.add(new TreePath(Hierarchy.getPath(o)));
		d_syncing = true;
		setSelectionPaths(paths.toArray(new TreePath[0]));
		d_syncing = false;
	}

	private class Model implements TreeModel {
		@Override
		public Object getRoot() {
			return d_mod;
		}

		@Override
		public Object getChild(Object parent, int index) {
			return children(parent).get(index);
		}

		@Override
		public int getChildCount(Object parent) {
			return children(parent).size();
		}

		@Override
		public boolean isLeaf(Object node) {
			// Direct children of the model, its categories, never count as leaves, so they keep an
			// expander even when empty.
			return node != d_mod && ((IPyroObject) node).getMembers().isEmpty()
				&& !(((IPyroObject) node).getParent() instanceof PyroMod);
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			return children(parent).indexOf(child);
		}

		@Override
		public void addTreeModelListener(TreeModelListener l) {
			d_listeners.add(l);
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {
			d_listeners.remove(l);
		}
	}
}
