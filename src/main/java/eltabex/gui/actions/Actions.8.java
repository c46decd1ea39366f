package eltabex.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.jscience.physics.units.SI;

import eltabex.Accelerators;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Floor;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.dependencies.DependencyTasks;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.ShowAllGeomTask;
import eltabex.domain.tasks.ShowSomeGeomTask;
import eltabex.domain.tasks.Tasks;
import eltabex.geom.Geometry;
import eltabex.gui.ReplaceDlg;
import eltabex.gui.reaction.SetNewActiveSimpleReacDlg;
import eltabex.treeview.TVEntryPoints;
import eltabex.util.Util;

import thunderheadeng.geometry.AABox;
import thunderheadeng.gui.Application;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiAction;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Nullable;
import thunderheadeng.util.theUtil;

public class Actions {
	
	public static class PasteReactionCommand {
		public final List<Reaction> prevActives;
		public final List<Reaction> newActives;
		
		public PasteReactionCommand(final List<Reaction> prevActives, final List<Reaction> newActives) {
			this.prevActives = prevActives;
			this.newActives = newActives;
		}
	}
	
	public static class PasteCommand {
		public static final int OVERWRITE = 0;
		public static final int SUBSTITUTE = 1;
		public static final int RENAME = 2;
		
		public final int command;
		public final Object pasteLoc;
		public final Object param;
		
		public PasteCommand(final int command, final Object pasteLoc, final Object param) {
			this.command = command;
			this.pasteLoc = pasteLoc;
			this.param = param;
		}
	}
	
	/**
	 * Only reactions that are pasted as new objects (overwrite or rename) count toward the active
	 * set. Substituted ones reuse existing reactions.
	 */
	private static PasteReactionCommand queueSetReactionTask(final PyroMod mod, final Map<IPyroObject,PasteCommand> pasteCommands, final IPasteCallback callback) {
		
		final Map<Reaction,PasteCommand> filteredCommandList = pasteCommands.entrySet().stream()
				.filter(kvPair -> kvPair.getKey() instanceof Reaction)
				.filter(kvPair -> kvPair.getValue().command != PasteCommand.SUBSTITUTE)
				.collect(Collectors.toMap(kvPair -> (Reaction)kvPair.getKey(), Map.Entry::getValue));
		
		final List<Reaction> oldActives = mod.getReactions().getActiveReactions();
		final List<Reaction> newActives = callback.getActiveReactions(mod.getReactions().flatten(), filteredCommandList, oldActives);
		
		return new PasteReactionCommand(oldActives, newActives);
    }
	
	public enum PasteOverwrite {
		REPLACE_EXISTING, KEEP_EXISTING
	}
	
	public static interface IPasteCallback
	{
	    PasteOverwrite getReplaceModelObject(final IPyroObject existObj, final IPyroObject pasteObj) throws CancellationException;
	    Object getPasteLocation(final PyroMod pasteDomain, final Object pasteObj);
	    public List<Reaction> getActiveReactions(Collection<Reaction> oldReactions, Map<Reaction,PasteCommand> newReactions, List<Reaction> oldActives) throws CancellationException;
	}
	
	public static abstract class APasteCallback implements IPasteCallback
	{
		private final Object[] d_preferredPasteLocs;
		
		public APasteCallback(final Object... preferredPasteLocs)
		{
			d_preferredPasteLocs = preferredPasteLocs;
		}
		
		@Override
		public Object getPasteLocation(final PyroMod pasteDomain, final Object pasteObj)
		{
			// Preferred locations are tried in order. If none accepts the object, the object's own
			// default location is used.
			for (final Object preferredLoc : d_preferredPasteLocs)
				if (TVEntryPoints.ep(preferredLoc).canPaste(pasteDomain, preferredLoc, pasteObj))
					return preferredLoc;
			
			return TVEntryPoints.ep(pasteObj).getPasteLocation(pasteDomain, pasteObj);
		}
	}
	
	public static class UIPasteCallback extends APasteCallback
	{
	    private PasteOverwrite           d_replace         = null;
	    
	    public UIPasteCallback(final PyroMod domain)
	    {
	        super(getDefaultPasteLocs(domain));
	    }
	    
	    private static Object[] getDefaultPasteLocs(final PyroMod domain)
	    {
	        final List<Object> pasteLocs = new ArrayList<>();
	        final Set<?> sel = domain.getSelectionModel().getSelection();
	        
	        // With exactly one selected item, the paste goes to that item. Otherwise it goes to
	        // the common parent of the selected model objects, if they have one.
	        if (sel.size() == 1) {
	            pasteLocs.add(sel.iterator().next());
	        }
	        else {
	            final IPyroObject commonParent = Hierarchy.getCommonParent(theUtil.filter(sel, IPyroObject.class));
	            if (commonParent != null)
	                pasteLocs.add(commonParent);
	        }
	        
	        return theUtil.toArray(pasteLocs, Object.class);
	    }
	    
	    @Override
	    public PasteOverwrite getReplaceModelObject(final IPyroObject modelObj, final IPyroObject pasteObj) throws CancellationException
	    {
	        final String description = Util.getName(pasteObj);
	        final String msg = String.format(Intl.intl("%s already exists in the model.\nWould you like to replace it?"), description);
	        return getReplaceModelObject(modelObj, pasteObj, msg);
	    }
	    
	    /**
	     * After a "to All" answer, the stored choice is returned without asking again for the rest
	     * of this callback's life. Closing the dialog or choosing Cancel throws
	     * CancellationException, which stops the whole paste.
	     */
	    public PasteOverwrite getReplaceModelObject(final IPyroObject modelObj, final IPyroObject pasteObj, final String msg) throws CancellationException
	    {
	        if (d_replace != null)
	            return d_replace;
	        
	        final String YES = Intl.intl("Yes");
	        final String YES_TO_ALL = Intl.intl("Yes to All");
	        final String NO = Intl.intl("No");
	        final String NO_TO_ALL = Intl.intl("No to All");
	        final String CANCEL = Intl.intl("Cancel");
	        final Object[] INSERT_OVERWRITE_OPTIONS = { YES, YES_TO_ALL, NO, NO_TO_ALL, CANCEL };
	        
	        final JOptionPane optionPane = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, INSERT_OVERWRITE_OPTIONS, YES);
	        final JDialog optionDlg = optionPane.createDialog(Application.getApp().getActiveFrame(), Intl.intl("Object Exists"));
	        optionDlg.setVisible(true);
	        
	        final Object response = optionPane.getValue();
	        final PasteOverwrite overwrite;
	        
	        if (YES.equals(response)) {
	            overwrite = PasteOverwrite.REPLACE_EXISTING;
	        } else if (YES_TO_ALL.equals(response)) {
	            overwrite = PasteOverwrite.REPLACE_EXISTING;
	            d_replace = overwrite;
	        } else if (NO.equals(response)) {
	            overwrite = PasteOverwrite.KEEP_EXISTING;
	        } else if (NO_TO_ALL.equals(response)) {
	            overwrite = PasteOverwrite.KEEP_EXISTING;
	            d_replace = overwrite;
	        } else {
	            throw new CancellationException();
	        }

	        
	        return overwrite;
	    }

		@Override
		public List<Reaction> getActiveReactions(final Collection<Reaction> oldReactions, final Map<Reaction,PasteCommand> newReactions, final List<Reaction> oldActives) throws CancellationException {
			
			// The active set is left unchanged when nothing is pasted, or when the pasted
			// reactions mix simple and complex types.
			if (newReactions.size() == 0)
				return new ArrayList<>(oldActives);
			
			final Set<Reaction.ReacType> types = newReactions.keySet().stream()
					.map(r -> r.getReacType())
					.collect(Collectors.toSet());
			
			if (types.size() != 1)
				return new ArrayList<>(oldActives);
			else if (oldReactions.size() == 0) {
				if (newReactions.size() == 1)
					return new ArrayList<>(newReactions.keySet());
				else if (types.size() == 1 && types.contains(Reaction.ReacType.COMPLEX))
					return new ArrayList<>(newReactions.keySet());
			}
			
			if (types.contains(Reaction.ReacType.SIMPLE)) {
				final Function<Reaction, String> nameMapper = reac -> {
					if (newReactions.containsKey(reac))
						return String.format(Intl.intl("%s (Pasted Object)"), reac.getName());
					else
						return reac.getName();
				};
				
				final SetNewActiveSimpleReacDlg dlg = new SetNewActiveSimpleReacDlg(new ArrayList<>(newReactions.keySet()), nameMapper, oldActives);
				
				if (dlg.doModal() == 1)
					return dlg.getSelectedReacs();
				else
					throw new CancellationException();
			}
			else if (types.contains(Reaction.ReacType.COMPLEX)) {
				final int sel = JOptionPane.showConfirmDialog(EltaBex.getApp().getActiveFrame(),
						Intl.intl("Would you like to set pasted complex reactions as 'Active'?"),
						Intl.intl("Set Reactions Active"),
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				
				if (sel == JOptionPane.YES_OPTION)
					return new ArrayList<>(newReactions.keySet());
				else if (sel == JOptionPane.NO_OPTION)
					return new ArrayList<>(oldActives);
				else if (sel == JOptionPane.CANCEL_OPTION)
					throw new CancellationException();
			}
			
			// This is reached when the complex-reaction dialog returns something other than yes,
			// no or cancel, for example when it is closed. Unlike the other paths, it returns the
			// caller's list itself rather than a copy.
			return oldActives;
		}
	}
	
    public static class RemoveSelectedNodeAction extends guiAction
    {
        private static final long      serialVersionUID   = -5504045286867996285L;
        private static final ImageIcon ICON    = createIcon("thunderheadeng/gui/graphics/Delete16.gif");

        
        public RemoveSelectedNodeAction()
        {
            super(Intl.intl("Delete"), ICON);
            addAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            addAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
            putValue(SHORT_DESCRIPTION, Intl.intl("Delete"));
        }
        
        @Override
        public void actionPerformed(final ActionEvent e)
        {
        	final PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
            doDelete(mediator);
        }
    }
    
    public static void doDelete(final PyroMod srcContainer)
    {
        System.out.println("Deleting...");
        
        final Set<IPyroObject> objs = srcContainer.getSelectionModel().getSelected(IPyroObject.class);
        final IActionOp deleter = prepareDeleteTask(srcContainer, objs);
        if (deleter == null)
            return;

        // The deletion runs later in the task manager, inside one undo session, so a single undo
        // reverses every replacement and delete together.
        final Task t = () ->
        {
            try (final UndoFramework.UndoSession undo = srcContainer.undoStack().begin(Intl.intl("Delete"))) {
                deleter.accept(undo);
            }
        };
        
        srcContainer.getTaskManager().exec(t);
    }
    
    /**
     * Any object that cannot be deleted keeps all of its ancestors too. Without this, deleting a
     * group would also remove an undeletable member inside it.
     */
    private static void markNonDeletes(final PyroMod domain, final Collection<? extends IPyroObject> delObjs, final Set<IPyroObject> nonDelObjs)
    {
        for (IPyroObject obj : Hierarchy.flatten(delObjs, IPyroObject.class))
            if (!Util.canDelete(domain, obj))
                for (; obj != null; obj = obj.getParent())
                    nonDelObjs.add(obj);
    }
    
    /**
     * A kept node is not deleted itself, but its deletable descendants still are. Deletion
     * descends through it and collects the highest deletable subtrees.
     */
    private static void collectDeletes(final IPyroObject delObj, final Set<IPyroObject> nonDelObjs, final Set<IPyroObject> deletes)
    {
        if (nonDelObjs.contains(delObj)) {
            for (final IPyroObject child : delObj.getMembers())
                collectDeletes(child, nonDelObjs, deletes);
        }
        else {
            deletes.add(delObj);
        }
    }
    
    /**
     * Builds the delete operation up front, so that every dialog finishes before anything changes.
     * Returns null for an empty selection, when nothing can be deleted, or when the user cancels a
     * replacement.
     */
    public static IActionOp prepareDeleteTask(final PyroMod srcContainer, final Collection<? extends IPyroObject> objs)
    {
        if (objs.isEmpty())
            return null;

        Application.getApp().beginWaitCursor();
        try
        {
            final Set<IPyroObject> nonDeletes = new IdentityHashSet();
            // Top-level members of the model are never deleted directly. Starting them as
            // non-deletes makes a selected root delete only its children.
            nonDeletes.addAll(srcContainer.getMembers());
            markNonDeletes(srcContainer, objs, nonDeletes);
            
            final Set<IPyroObject> toDelete = new LinkedIdentityHashSet();
            for (final IPyroObject obj : objs) {
                collectDeletes(obj, nonDeletes, toDelete);
            }
            
            assert(!toDelete.contains(null)) : "Attempting to delete null object. See case 28897.";
            if (toDelete.isEmpty()) {
                JOptionPane.showMessageDialog(EltaBex.getApp().getActiveFrame(), Intl.intl("Cannot delete selected objects."),
                        Intl.intl("Cannot Delete"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            
            final Set<IPyroObject> toFindDeps = new LinkedIdentityHashSet(Hierarchy.flatten(toDelete, IPyroObject.class));
            // Building the dependency snapshot is only worth it if some object being deleted can
            // be referenced at all. Otherwise deps stays null and no replacements are asked for.
            final DepSnapshot deps = toFindDeps.stream()
                    .filter(obj -> TVEntryPoints.ep(obj).mayBeReferenced(srcContainer, obj))
                    .findFirst()
                    .map(obj -> srcContainer.getDependencies())
                    .orElse(null);
            
            final Set<IPyroObject> incidentalDeletes = new IdentityHashSet();
            final Map<IPyroObject, IPyroObject> replacements = 
                    getReplacementsFor(srcContainer, deps, toFindDeps, incidentalDeletes);
            if (replacements == null)
                return null;
            
            final Set<IPyroObject> finalDeleteSet = new LinkedIdentityHashSet();
            finalDeleteSet.addAll(toDelete);
            finalDeleteSet.addAll(incidentalDeletes);
            
            return undo -> {
                for (final Map.Entry<IPyroObject, IPyroObject> repl : replacements.entrySet())
                {
                    assert (deps != null);
                    final Set<Dependency> dependents = deps.getDependents(repl.getKey());
                    for (final Dependency dep : dependents)
                    {
                    	// replaceRef from a deletee would be invalid.
                        if (dep.source instanceof IPyroObject && toFindDeps.contains((IPyroObject)dep.source))
                            continue;
                        
                        DependencyTasks.replaceRef(undo, deps, dep.source, repl.getKey(), repl.getValue());
                    }
                }
                
                // References are repointed before the delete so that no surviving object is left
                // pointing at a removed one.
                Tasks.taskDelete(undo, finalDeleteSet);
            };
        }
        finally
        {
            EltaBex.getApp().endWaitCursor();
        }
    }
    
    /**
     * Chooses, for each object being deleted, what its references elsewhere should point to
     * afterwards. Returns an empty map when there is nothing to delete or no dependency snapshot,
     * and null when the user cancels or an object cannot be released. Objects that must also go
     * because they are only held up by a removed reference are added to collectedIncidental. The
     * caller's set is grown in place with those incidental deletes.
     */
    public static Map<IPyroObject, IPyroObject> getReplacementsFor(final PyroMod srcContainer, DepSnapshot deps, Set<IPyroObject> objects, Collection<IPyroObject> collectedIncidental)
    {
        if (objects.isEmpty() || deps == null)
            return Collections.emptyMap();
        
        // This is the same set as the caller's, not a copy, so later rounds treat earlier
        // incidental deletes as deleted too.
        final Set<IPyroObject> allDelObjs = objects;
        final Set<IPyroObject> replacementMemory = new LinkedIdentityHashSet();
        final Map<IPyroObject, IPyroObject> replacements = new LinkedIdentityHashMap();
        
        // Repeats in rounds. Clearing a strong reference can force its owner to be deleted, and
        // that owner's own references then need replacing in the next round. Stops once a round
        // adds no new incidental deletes.
        while (!objects.isEmpty())
        {
            final Set<IPyroObject> incidentalDeletes = new LinkedIdentityHashSet();
            
            for (final IPyroObject objToReplace : objects)
            {
                final Set<Dependency> dependents = deps.getDependents(objToReplace);
                if (dependents.isEmpty())
                    continue;
                
                final Collection<IDirectDependent> depObjs = dependents.stream().map(dep -> dep.source).collect(Collectors.toSet());
                // If everything that references this object is being deleted anyway, there is
                // nothing to repoint.
                if (allDelObjs.containsAll(depObjs))
                    continue;
                
                final IPyroObject root = Hierarchy.getCategoryRoot(objToReplace);
                assert (root != null);
                
                Set<IPyroObject> availableReplacements = new LinkedIdentityHashSet(Hierarchy.flattenComposites(Arrays.asList(root)));
                // This cast assumes that every object under a SurfaceManager root is a Surface.
                if (root instanceof SurfaceManager && ((Surface)objToReplace).isValidDefault()) {
                    availableReplacements = ((SurfaceManager)root).getDefaultSurfaceOptions(availableReplacements);
                }
                
                // A null entry stands for "remove the reference". It is offered by default and
                // taken away below if any dependency requires a target.
                availableReplacements.add(null);
                // An object that is itself being deleted this round cannot stand in for another.
                availableReplacements.removeAll(objects);
                
                for (Dependency dep : dependents)
                {
                    if (dep.link == DLink.REQUIRED)
                        availableReplacements.remove(null);

                    // Each referencing object narrows the choices. If it rejects every candidate,
                    // the delete is refused below.
                    dep.source.removeInvalidReplacements(objToReplace, availableReplacements);
                }
                
                if (availableReplacements.isEmpty())
                {
                    JOptionPane.showMessageDialog(EltaBex.getApp().getMainFrame(),
                            String.format(Intl.intl("Cannot delete %s.  It is currently in use."), Util.getName(objToReplace)),
                            Intl.intl("Delete Error"),
                            JOptionPane.WARNING_MESSAGE);
                    return null;
                }
                
                final String typeDesc = TVEntryPoints.ep(objToReplace).getCategoryName(objToReplace);
                
                
                IPyroObject replacement = null;
                
                // A replacement the user asked to remember is reused for later objects, but only
                // when it is still valid here. Wrapping in Nullable lets a remembered null (remove
                // the reference) count as present in the Optional.
                final Optional<Nullable<IPyroObject>> remembered = replacementMemory.stream()
                        .filter(availableReplacements::contains)
                        .map(Nullable::of).findFirst();
                
                if (remembered.isPresent())
                {
                    replacement = remembered.get().val;
                }
                else if (availableReplacements.size() == 1)
                {
                    // If this is the only replacement, don't even give
                    // a choice.  Just replace by it but with a
                    // confirmation message.
                    replacement = availableReplacements.iterator().next();
                    
                    final String message = (replacement == null) ? 
                            String.format(Intl.intl("%s references will be removed.  Would you like to continue?"), Util.getName(objToReplace)) :
                            String.format(Intl.intl("References to %s will be replaced with %s.  Would you like to continue?"), Util.getName(objToReplace), Util.getName(replacement));
                                
                    final int choice = JOptionPane.showConfirmDialog(EltaBex.getApp().getMainFrame(),
                            message,
                            String.format(Intl.intl("%s Replacement"), typeDesc),
                            JOptionPane.YES_NO_OPTION);
                        
                    if (choice != JOptionPane.YES_OPTION)
                        return null;
                }
                else
                {
                    final ReplaceDlg<IPyroObject> dlg = new ReplaceDlg<>(typeDesc, objToReplace, availableReplacements);
                    
                    if (dlg.doModal() != 1)
                        return null;
                    
                    replacement = dlg.getReplacer();
                    
                    if (dlg.getRemember()) {
                        replacementMemory.add(replacement);
                    }
                }
                    
                replacements.put(objToReplace, replacement);
                // Clearing a STRONG reference leaves its owner invalid, so the owner is scheduled
                // for deletion as well. This happens only when the owner is deletable and not
                // already in this round.
                if (replacement == null)
                {
                    for (final Dependency dep : dependents)
                        if (dep.link == DLink.STRONG)
                            if (dep.source instanceof IPyroObject && !objects.contains((IPyroObject)dep.source))
                                if (Util.canDelete(srcContainer, dep.source))
                                    incidentalDeletes.add((IPyroObject)dep.source);
                }
            }
            
            allDelObjs.addAll(incidentalDeletes);
            objects = incidentalDeletes;
            
            collectedIncidental.addAll(incidentalDeletes);
        }
        
        return replacements;
    }
	
	private static class ShowAllNodesAction extends guiAction {

		private static final long serialVersionUID = 7710554227825807626L;

		public ShowAllNodesAction() {
			super(Intl.intl("Show All"));
			putValue(ACCELERATOR_KEY, Accelerators.SHOW_ALL);
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
            final Task task = ()->{
                try (final UndoFramework.UndoSession undo = mediator.undoStack().begin(getName())) {
                    ShowAllGeomTask.showAllGeom(undo, mediator);
                }
            };
            mediator.getTaskManager().exec(task);
		}
	}
	
	private static class ShowNodeAction extends guiAction {

		private static final long serialVersionUID = -5077749889862006752L;

		public ShowNodeAction() {
			super(Intl.intl("Show"));
			putValue(ACCELERATOR_KEY, Accelerators.SHOW);
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();
		      final Task task = ()->{
		            try (final UndoFramework.UndoSession undo = mediator.undoStack().begin(getName())) {
		                ShowSomeGeomTask.taskSetVisibility(undo, mediator, mediator.getSelectionModel().flattenSel(IPyroGeomSrc.class), true);
		            }
		      };
		      mediator.getTaskManager().exec(task);
		}
	}
	
	private static class AddFloorFromGeomAction extends ComponentSensitiveAction {

		private static final long serialVersionUID = 7757685971048096646L;
		private static final ImageIcon ICON    = createIcon("eltabex/icons/managefloors16_2.gif");
		
		public AddFloorFromGeomAction() {
			super(Intl.intl("Add Floor to Fit Objects"), ICON);
			putValue(SHORT_DESCRIPTION, Intl.intl("Add Floor to Fit Objects"));
		}
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			final PyroMod mediator = ((EltaBex)Application.getApp()).getMediator();

			final Collection<IPyroGeomSrc> obsts = mediator.getSelectionModel().flattenSel(IPyroGeomSrc.class);
			if (obsts.isEmpty())
				return;
			
			final AABox bounds = eltabex.util.GeomUtil.getBounds(obsts);
			// An empty or unbounded box cannot define a floor height, so nothing is added.
			if (!bounds.isValid() || bounds.isInfinite())
				return;
			
			final Floor newFloor = new Floor(
					mediator.getNames(Floor.class).generateName(),
					new UnitDouble(bounds.getMinZ(), Geometry.LU),
					new UnitDouble(0.0, SI.METER),
					new UnitDouble(bounds.getHeight(), Geometry.LU),
					null,
					Floor.DEFAULT_COLOR);
			
			final Task task = ()->{
	            try (final UndoFramework.UndoSession undo = mediator.undoStack().begin(Intl.intl("New Floor"))) {
	                AddTask.add(undo, mediator.getFloorManager(), newFloor);
	            }
			};
			mediator.getTaskManager().exec(task);
		}
	}
}
