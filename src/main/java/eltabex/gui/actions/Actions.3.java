package eltabex.gui.actions;
import java.awt.event.ActionEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Composite;
import eltabex.domain.Hierarchy;
import eltabex.domain.IImplicitGeomSrc;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.ExplodeTask;
import eltabex.domain.tasks.GroupGeomTask;
import eltabex.domain.tasks.ReorderObjectsTask;
import eltabex.domain.tasks.SelectTask;
import eltabex.gui.NewGroupDialog;
import eltabex.gui.geom.GroupChooserDlg;
import eltabex.gui.geom.TransformDialog;
import eltabex.util.Util;
import thunderheadeng.gui.Application;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.util.Events;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Pair;
import thunderheadeng.util.TypeFilter;
import thunderheadeng.util.theUtil;

@SuppressWarnings({"unchecked","rawtypes"})
public class Actions {
  public static final AddGroupAction CONTEXT_ADD_GROUP_ACTION = new AddGroupAction(true);
  public static final ChangeGroupAction CHANGE_GROUP = new ChangeGroupAction();
  public static final ExplodeAction EXPLODE_ACTION = new ExplodeAction();
  public static final GroupGeomAction GROUP_GEOM_ACTION = new GroupGeomAction();

  public static final AddHvacVentNode ADD_HVAC_VENT_NODES = new AddHvacVentNode();
  public static final ConnectWithHvac CONNECT_WITH_HVAC = new ConnectWithHvac();
  public static final ExtrudeLinesAction EXTRUDE_LINES = new ExtrudeLinesAction();

  public static final ViewActions.AddViewAction CONTEXT_ADD_VIEW = new ViewActions.AddViewAction(true);
  public static final ViewActions.AddViewAction GLOBAL_ADD_VIEW = new ViewActions.AddViewAction(false);
  public static final ViewActions.SetActiveViewAction SET_ACTIVE_VIEW_ACTION = new ViewActions.SetActiveViewAction();
  public static final ViewActions.AddSectionBox CONTEXT_ADD_SECTION_BOX = new ViewActions.AddSectionBox(true);
  public static final ViewActions.AddSectionBox GLOBAL_ADD_SECTION_BOX = new ViewActions.AddSectionBox(false);
  public static final ViewActions.ResetSectionBox CONTEXT_RESET_SECTION_BOX = new ViewActions.ResetSectionBox(true);
  public static final ViewActions.ResetSectionBox GLOBAL_RESET_SECTION_BOX = new ViewActions.ResetSectionBox(false);
  public static final ViewActions.SaveViewpoint CONTEXT_SAVE_VIEW_CAMERA = new ViewActions.SaveViewpoint(true);
  public static final ViewActions.SaveViewpoint GLOBAL_SAVE_VIEW_CAMERA = new ViewActions.SaveViewpoint(false);
  public static final ViewActions.ShowViewpoint CONTEXT_SHOW_VIEW_CAMERA = new ViewActions.ShowViewpoint(true);
  public static final ViewActions.ShowViewpoint GLOBAL_SHOW_VIEW_CAMERA = new ViewActions.ShowViewpoint(false);
  public static final ViewActions.CreationSection CREATE_SECTION = new ViewActions.CreationSection();
  public static final ViewActions.DuplicateView DUPLICATE_VIEW = new ViewActions.DuplicateView();

  public static final SetObstOptionAction WRITE_AS_GEOM = new SetObstOptionAction(Intl.intl("Write as GEOM..."), 128, true);
  public static final SetObstOptionAction WRITE_AS_OBST = new SetObstOptionAction(Intl.intl("Write as OBST"), 128, false);
  public static final SelectRefObjectsAction SELECT_REFERENCING_OBJECTS_ACTION = new SelectRefObjectsAction();
  public static final ShowTaggedObjectsAction SHOW_TAGGED_OBJECTS_ACTION = new ShowTaggedObjectsAction();
  public static final ShowReferencingObjectsAction SHOW_REFERENCING_OBJECTS_ACTION = new ShowReferencingObjectsAction();
  public static final EditTagsAction EDIT_TAGS_ACTION = new EditTagsAction();
  public static final AddTagsAction ADD_TAGS_ACTION = new AddTagsAction();
  public static final RemoveTagsAction REMOVE_TAGS_ACTION = new RemoveTagsAction();
  public static final SetReactionAction SET_REACTION_ACTION = new SetReactionAction();
  public static final SetBackgroundSpecAction SET_BACKGROUND_ACTION = new SetBackgroundSpecAction();
  public static final ClearBackgroundSpecAction CLEAR_BACKGROUND_ACTION = new ClearBackgroundSpecAction();
  public static final SetAsDefaultSurfAction SET_DEFAULT_SURFACE_ACTION = new SetAsDefaultSurfAction();
  public static final EnableForceToWriteAction ENABLE_FORCE_TO_WRITE_ACTION = new EnableForceToWriteAction();
  public static final DisableForceToWriteAction DISABLE_FORCE_TO_WRITE_ACTION = new DisableForceToWriteAction();
  public static final SelectHvacNetwork SELECT_HVAC_NETWORK = new SelectHvacNetwork();

  public static final GenerateModelFromBIMAction MODEL_FROM_BIM_ACTION_CONTEXT = new GenerateModelFromBIMAction(true);
  public static final SimplifyGeometryAction SIMPLIFY_GEOM_ACTION_CONTEXT = new SimplifyGeometryAction(true);

  public static JPopupMenu getContextMenu(Collection<?> selStuff) {
    ActionListBuilder actions = new ActionListBuilder();
    actions.add(CONTEXT_ADD_GROUP_ACTION);
    actions.add(getAddFloorFromGeomAction());
    actions.add(CREATE_SECTION);
    actions.add(getSortAction());
    actions.addSeparator();
    actions.add(CHANGE_GROUP);
    actions.add(EXPLODE_ACTION);
    actions.add(GROUP_GEOM_ACTION);
    actions.add(getRasterizeAction());

    // GEOM/OBST write options appear only when FDS GEOM support is enabled.
    if (EltaBex.isFDSGeomEnabled()) {
      actions.add(WRITE_AS_GEOM);
      actions.add(WRITE_AS_OBST);
    }
    actions.add(ConvertToDisplayOnlyAction.s_uiHook);
    actions.add(ConvertDisplayOnlyToObst.s_uiHook);

    
    actions.add(SELECT_REFERENCING_OBJECTS_ACTION);
    actions.add(SHOW_REFERENCING_OBJECTS_ACTION);
    actions.add(SHOW_TAGGED_OBJECTS_ACTION);
    actions.add(getSelectByColorAction());
    actions.add(getSelectByBimAction());
    actions.add(SelectNonGroupChildren.s_uiHook);
    actions.addSeparator();
    actions.add(SIMPLIFY_GEOM_ACTION_CONTEXT);
    actions.add(MODEL_FROM_BIM_ACTION_CONTEXT);
    actions.addSeparator();
    actions.add(ENABLE_FORCE_TO_WRITE_ACTION);
    actions.add(DISABLE_FORCE_TO_WRITE_ACTION);

    actions.add(SELECT_HVAC_NETWORK);
    actions.add(ADD_HVAC_VENT_NODES);
    actions.add(CONNECT_WITH_HVAC);
    actions.add(EXTRUDE_LINES);
    
    actions.add(SET_DEFAULT_SURFACE_ACTION);
    actions.add(SET_REACTION_ACTION);
    actions.add(CLEAR_BACKGROUND_ACTION);
    actions.add(SET_BACKGROUND_ACTION);
    actions.addSeparator();
    actions.add(CONTEXT_ADD_VIEW);
    actions.add(SET_ACTIVE_VIEW_ACTION);
    actions.add(CONTEXT_ADD_SECTION_BOX);
    actions.add(CONTEXT_RESET_SECTION_BOX);
    actions.add(CONTEXT_SAVE_VIEW_CAMERA);
    actions.add(CONTEXT_SHOW_VIEW_CAMERA);
    actions.add(DUPLICATE_VIEW);
    // Global view actions are offered only when the right-click hits empty space, so they cannot
    // be confused with the context versions that act on the selection.
    if (selStuff.isEmpty()) {
      actions.add(GLOBAL_ADD_VIEW);
      actions.add(GLOBAL_ADD_SECTION_BOX);
      actions.add(GLOBAL_RESET_SECTION_BOX);
      actions.add(GLOBAL_SAVE_VIEW_CAMERA);
      actions.add(GLOBAL_SHOW_VIEW_CAMERA);
    }
    actions.add(getOpenGridsAction());
    actions.add(getSubdivideMeshAction());
    actions.add(getPartitionMeshAction());
    actions.add(getRefineMeshAction());
    actions.add(getMergeMeshAction());
    actions.add(getApplyMeshRefinementsAction());
    actions.addSeparator();
    actions.add(getTranslateAction());
    actions.add(getMirrorAction());
    actions.add(getScaleAction());
    actions.add(getRotateAction());
    actions.addSeparator();
    actions.add(getCutAction());
    actions.add(getCopyAction());
    actions.add(getCopyFDSAction());
    actions.add(getPasteAction());
    actions.add(getDeleteAction());
    actions.addSeparator();
    actions.add(getEnableNodeAction());
    actions.add(getDisableNodeAction());
    actions.add(getToggleNodePerScenarioAction());
    actions.addSeparator();
    actions.add(getHideNodeAction());
    actions.add(getShowNodeAction());
    actions.add(getHideUnselectedNodeAction());
    actions.add(getShowAllNodesAction());
    actions.addSeparator();
    actions.add(ContextRenameAction.s_uiHook);
    actions.add(getEditNodeAction());
    actions.add(EDIT_TAGS_ACTION);
    actions.add(ADD_TAGS_ACTION);
    actions.add(REMOVE_TAGS_ACTION);
    return generateContextMenu(actions.finalizeList(), Actions.getDefaultAction(EltaBex.getApp().getMediator()));
  }
  
  private static class AddGroupAction extends ComponentSensitiveAction {
    private static final long serialVersionUID = -5753214153164506236L;
    private final static ImageIcon ICON = createIcon("eltabex/icons/newcomposite16_2.gif");
    private final boolean d_context;

    public AddGroupAction(boolean context) {
      super(Intl.intl("New Group") + "...", ICON);
      d_context = context;
      String tt = Intl.intl("Adds a new group to the model.");
      putValue(SHORT_DESCRIPTION, tt);
    }

    
    public void updateEnabled(PyroMod mediator, Events events, boolean selChanged) {
      // Only the context-menu instance depends on the selection; the global one stays enabled
      // whatever is selected.
      if (d_context && selChanged) {
        setEnabled(!mediator.getSelectionModel().getSelected(IPyroObject.class).isEmpty());
      }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      PyroMod mediator = EltaBex.getApp().getMediator();
      Collection<IPyroObject> sel = mediator.getSelectionModel().getSelected(IPyroObject.class);
      Composite root = mediator.getObstructions();
      Composite parent = mediator.getObstructions();
      if (!sel.isEmpty()) {
        // A single selected group is itself the parent for the new group. Otherwise the common
        // parent of the selection is used, which falls back to the top obstruction group when it
        // is not a group under a category root that is also a group.
        IPyroObject commonParent = (sel.size() == 1 && (sel.iterator().next() instanceof Composite))
                ?
                (IPyroObject) sel.iterator().next()
                :
                Hierarchy.getCommonParent(sel);
        if (commonParent instanceof Composite) {
          IPyroObject croot = Hierarchy.getCategoryRoot(commonParent);
          if (croot instanceof Composite) {
            root = (Composite) croot;
            parent = (Composite) commonParent;
          }
        }
      }
      NewGroupDialog dlg = new NewGroupDialog(Application.getApp().getMainFrame(), root, parent);
      if (dlg.doModal() == 1) {
        final Composite finalParent = dlg.getParentComposite();
        final String desc = dlg.getCompositeDescription();
        // The group object is created when the dialog closes, outside the task; the task only adds
        // it to the tree and selects it, inside one undo step.
        Composite<? extends IPyroObject> newGroup = finalParent.newGroup(desc);
        Task task = () -> {
          try (final UndoFramework.UndoSession undo = mediator.undoStack().begin(Intl.intl("New Group"))) {
            AddTask.add(undo, finalParent, newGroup);
            SelectTask.select(undo, mediator, newGroup);
          }
        };
        mediator.getTaskManager().exec(task);
      }
    }
  }

  private static class ChangeGroupAction extends ComponentSensitiveAction {
    private static final long serialVersionUID = -8844052856105830129L;
    private final static ImageIcon ICON = createIcon("eltabex/icons/composite16_2.gif");

    public ChangeGroupAction() {
      super(Intl.intl("Change Group") + "...", ICON);
      putValue(SHORT_DESCRIPTION, Intl.intl("Change Group"));
    }

    
    public void updateEnabled(PyroMod mediator, Events events, boolean selChanged) {
      if (selChanged) {
        setEnabled(getEnabled(mediator));
      }
    }

    private boolean getEnabled(PyroMod mediator) {
      Collection<IPyroObject> objs = mediator.getSelectionModel().getSelected(IPyroObject.class);
      return getMoveInfo(objs) != null;
    }

    /**
     * Returns the category root and the common parent of the objects, both of which must be
     * groups, or null when either is not. A null result disables the action, so actionPerformed
     * can assume a value.
     */
    private Pair<Composite, Composite> getMoveInfo(Collection<IPyroObject> objs) {
      IPyroObject commonParent = Hierarchy.getCommonParent(objs);
      if (!(commonParent instanceof Composite)) {
        return null;
      }
      IPyroObject categoryRoot = Hierarchy.getCategoryRoot(commonParent);
      if (!(categoryRoot instanceof Composite)) {
        return null;
      }
      return new Pair<>((Composite) categoryRoot, (Composite) commonParent);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      EltaBex app = (EltaBex) Application.getApp();
      final PyroMod mediator = app.getMediator();

      Collection<IPyroObject> objs = mediator.getSelectionModel().getSelected(IPyroObject.class);
      Pair<Composite, Composite> moveInfo = getMoveInfo(objs);
      assert moveInfo != null;

      JFrame mf = Application.getApp().getMainFrame();
      GroupChooserDlg dlg = new GroupChooserDlg(mf, moveInfo.v1, moveInfo.v2, objs);
      if (dlg.doModal() == 1) {
        final Composite target = dlg.getGroup();
        final boolean isNew = dlg.isCreateNew();
        final String newCompositeName = dlg.getNewText();
        Task task = () -> {
          try (final UndoFramework.UndoSession undo = mediator.undoStack().begin(Intl.intl("Change Group"))) {
            // When a new group is requested it is created inside the chosen target, and the
            // objects are moved to the end of its members. Otherwise they are appended after the
            // target's existing members. Both steps share one undo session.
            if (isNew) {
              Composite child = target.newGroup(newCompositeName);
              AddTask.add(undo, target, child);
              ReorderObjectsTask.reorderObjects(undo, child, child.getMembers().size(), objs);
            } else {
              ReorderObjectsTask.reorderObjects(undo, target, target.getMembers().size(), objs);
            }
          }
        };
        mediator.getTaskManager().exec(task);
      }
    }
  }
  
  private abstract static class AModelObjAction extends ComponentSensitiveAction {
    private static final long serialVersionUID = 4665029373358628882L;
    private TypeFilter<IModelObj> d_filter;
    
    public AModelObjAction(String name, String shortDesc, Class<? extends IModelObj>... types) {
      super(name);
      putValue(SHORT_DESCRIPTION, shortDesc);
      d_filter = new TypeFilter(types);
    }
    
    protected Collection<IModelObj> getSelObjs() {
      return EltaBex.getApp().getMediator().getSelectionModel().flattenSel(IModelObj.class, d_filter);
    }
  }
  
  public static class ExplodeAction extends AModelObjAction {
    private static final long serialVersionUID = 530618320977170151L;
    
    public ExplodeAction() {
      super(Intl.intl("Explode Composites"), 
          Intl.intl("Explode composite objects into multiple sub-objects"), 
          IObstruction.class, 
          IHole.class,
          GenericGeomSrc.class);
    }
    /**
     * Narrows the type-filtered selection to objects whose geometry can actually be split, so an
     * all-simple selection leaves the action disabled.
     */
    @Override
    protected Collection<IModelObj> getSelObjs() {
      return  theUtil.filter(super.getSelObjs(), new Predicate<IModelObj>() {
        
        @Override
        public boolean test(IModelObj o) {
          return isExplodable(o.getGeom());
        }
      });
    }
    
    @Override
    public void updateEnabled() {
      setEnabled(!getSelObjs().isEmpty());
    }
      
    @Override
    public void actionPerformed(ActionEvent e) {
      Collection<IModelObj> coll = getSelObjs();
      if (coll.isEmpty()) {
        return;
      }
      ExplodeTask t = new ExplodeTask(EltaBex.getApp().getMediator(), coll);
      EltaBex.getApp().getMediator().getTaskManager().exec(t);
    }
  
  }

  public static class GroupGeomAction extends AModelObjAction {
    private static final long serialVersionUID = -2865070841485475727L;

    public GroupGeomAction() {
      super(Intl.intl("Merge into Composite..."),
        Intl.intl("Merge multiple objects into one composite object"), 
        IObstruction.class,
        IHole.class,
        GenericGeomSrc.class);
    }
    
    @Override
    public void updateEnabled() {
      Collection<IModelObj> coll = getSelObjs();
      // Merging needs at least two objects, all of one family: either all FDS objects
      // (obstructions and holes may mix) or all generic geometry. A mix of generic and FDS objects
      // leaves the action disabled.
      boolean enabled = coll.size() >= 2 &&
          (Util.isExclusive(coll, FDSObject.class)
             || 
           Util.isExclusive(coll, GenericGeomSrc.class));
      setEnabled(enabled);
    }
      
    
    @Override
    public void actionPerformed(ActionEvent e) {
      Collection<IModelObj> coll = getSelObjs();
      if (coll.isEmpty()) {
        return;
      }

      // Chosen from the selection: all one kind converts without asking; a mix of obstructions and
      // holes asks the user which type the merged object becomes.
      GroupGeomTask.ConvertType type;
  
      if (Util.isExclusive(coll, IObstruction.class)) {
        type = GroupGeomTask.ConvertType.OBSTRUCTION;
      } else if (Util.isExclusive(coll, IHole.class)) {
        type = GroupGeomTask.ConvertType.HOLE;
      } else if (Util.isExclusive(coll, GenericGeomSrc.class)) {
        type = GroupGeomTask.ConvertType.GENERIC;
      } else {
        // Reaching here means the enabled rule admitted a mixed FDS selection, so no generic
        // geometry can be present.
        assert (theUtil.filter(coll, GenericGeomSrc.class)).isEmpty();
        String obstStr = Intl.intl("Obstruction");
        String holeStr = Intl.intl("Hole");
        int sel = JOptionPane.showOptionDialog(
                                EltaBex.getApp().getMainFrame(),
                                Intl.intl("The selection has mixed object types. What type of object\nwould you like to turn the selection into?"),
                                Intl.intl("Object Type"),
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.INFORMATION_MESSAGE,
                                null,
                                new Object[] {
                                  obstStr,
                                  holeStr,
                                  Intl.intl("Cancel")
                                },
                                obstStr);
        // Any choice other than the first two buttons, including Cancel and closing the dialog
        // (which returns CLOSED_OPTION), aborts without running a task.
        if (sel != 0 && sel != 1) {
          return;
        }
        type = sel == 0 ? GroupGeomTask.ConvertType.OBSTRUCTION : GroupGeomTask.ConvertType.HOLE;
      }
      
      GroupGeomTask task = new GroupGeomTask(EltaBex.getApp().getMediator(),
          coll, type);
      EltaBex.getApp().getMediator().getTaskManager().exec(task);
    }
  
  }

  // Selects objects that are geometry sources themselves, or groups with at least one geometry
  // source somewhere below them; groups without geometry are left out.
  private static Collection<IPyroObject> getSelectedGeom(PyroMod pyMod) {
    Predicate<IPyroObject> filter = new Predicate<IPyroObject>() {
      @Override
      public boolean test(IPyroObject o) {
        if (o instanceof IPyroGeomSrc) {
          return true;
        } else {
          return !Hierarchy.flatten(o.getMembers(), IPyroGeomSrc.class).isEmpty();
        }
      }
    };
    return pyMod.getSelectionModel().getSelected(IPyroObject.class, filter);
  }
  
  // Returns the objects a transform should act on: the selection plus any geometry sources that
  // implicit objects in it are built from but that are not already selected. If nothing implicit
  // is selected, or every defining source is already present, the same baseObjs collection is
  // returned unchanged rather than a copy.
  public static Collection<IPyroObject> getTransformObjs(EltaBex app, PyroMod domain, Collection<IPyroObject> baseObjs) throws CancellationException {
    Collection<IImplicitGeomSrc> iobjs = Hierarchy.flatten(baseObjs, IImplicitGeomSrc.class);
    if (iobjs.isEmpty()) {
      return baseObjs;
    }
    // Insertion-ordered identity set, so appended sources keep the order they were found in and
    // each appears once.
    Set<IPyroGeomSrc> definingObjs = new LinkedIdentityHashSet<>();
    // Breadth-first walk over implicit sources. An implicit source may be defined by other
    // implicit sources, so those are queued in turn until only explicit sources remain.
    Deque<IImplicitGeomSrc> open = new ArrayDeque<>(iobjs);
    // Seeded with the starting implicit objects so a source is queued at most once; this also ends
    // the walk when implicit sources refer to each other in a cycle. Identity, not equals, decides
    // membership.
    Set<IPyroGeomSrc> closed = new IdentityHashSet<>(iobjs);
    List<IPyroGeomSrc> tempList = new ArrayList<>();
    while (!open.isEmpty()) {
      IImplicitGeomSrc isrc = open.removeFirst();
      isrc.getDefiningObjs(tempList);
      // An implicit source that reports no defining objects stands for itself and is kept as a
      // defining object.
      if (tempList.isEmpty()) {
        definingObjs.add(isrc);
      } else {
        for (IPyroGeomSrc src : tempList) {
          if (src instanceof IImplicitGeomSrc) {
            // Only the first visit queues the source; a duplicate reference to an already queued
            // implicit source adds nothing.
            if (closed.add(src)) {
              open.addLast((IImplicitGeomSrc) src);
            }
          } else {
            definingObjs.add(src);
          }
        }
        // The buffer is reused for every getDefiningObjs call, so it must be emptied before the
        // next source fills it, or earlier results would be read again.
        tempList.clear();
      }
    }
    if (definingObjs.isEmpty()) {
      return baseObjs;
    }
    // Compared by identity against every geometry source nested anywhere in the selection, not
    // just the top-level objects, so a source inside a selected group counts as present.
    Set<IPyroGeomSrc> allSrcs = new IdentityHashSet<>(Hierarchy.flatten(baseObjs, IPyroGeomSrc.class));
    Collection<IPyroGeomSrc> missing = theUtil.filter(definingObjs, src -> !allSrcs.contains(src));
    if (missing.isEmpty()) {
      return baseObjs;
    }

    // A new list is built so the caller's collection is never modified; the selection comes first
    // and missing sources follow.
    List<IPyroObject> tobjs = new ArrayList<>(baseObjs);
    tobjs.addAll(missing);
    return tobjs;
  }

  private static class TransformAction extends ComponentSensitiveAction {
    private static final long serialVersionUID = 5352086256413199064L;
    private final BiFunction<PyroMod,Collection<IPyroObject>,TransformDialog> d_dlgProducer;

    public TransformAction(String title, String desc, BiFunction<PyroMod,Collection<IPyroObject>,TransformDialog> dlgProducer) {
      super(title);
      putValue(SHORT_DESCRIPTION, desc);
      d_dlgProducer = dlgProducer;
    }

    public TransformAction(String title, String desc, Icon icon, BiFunction<PyroMod,Collection<IPyroObject>,TransformDialog> dlgProducer) {
      super(title, icon);
      putValue(SHORT_DESCRIPTION, desc);
      d_dlgProducer = dlgProducer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      EltaBex pySim = (EltaBex) Application.getApp();
      final PyroMod pyMod = pySim.getMediator();
      Collection<IPyroObject> sel = getSelectedGeom(pyMod);
      // Adds the defining sources of implicit objects so they move together with the objects built
      // from them.
      Collection<IPyroObject> objs = getTransformObjs(pySim, pyMod, sel);
      final TransformDialog dlg = d_dlgProducer.apply(pyMod, objs);
      dlg.doModal();
    }
  }

}
