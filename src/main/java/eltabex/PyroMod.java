package eltabex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import eltabex.domain.APyroObject;
import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.tags.TagRoot;
import eltabex.domain.view.ViewList;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.util.NameGenerator;

/**
 * The model: the root of every object the user builds, with its categories as members. It owns
 * the write lock, the events, the undo stack, and the task manager.
 */
public class PyroMod extends APyroObject implements IDomainObject {
	private static final long serialVersionUID = 1L;

	public static final Object EVT_SEL = "EVT_SEL";
	public static final Object EVT_VISIBILITY_CHANGED = "EVT_VISIBILITY_CHANGED";
	public static final Object EVT_NAME_CHANGED = "EVT_NAME_CHANGED";
	public static final Object EVT_CHILDREN_CHANGED = "EVT_CHILDREN_CHANGED";
	public static final Object EVT_PARENT_CHANGED = "EVT_PARENT_CHANGED";
	public static final Object EVT_MODEL_CHANGED = "EVT_MODEL_CHANGED";
	public static final Object EVT_CHANGED = "EVT_CHANGED";
	public static final Object EVT_ENABLED_CHANGED = "EVT_ENABLED_CHANGED";
	public static final Object EVT_FDS_EVAC_CHANGED = "EVT_FDS_EVAC_CHANGED";
	public static final Object EVT_FILENAME_CHANGED = "EVT_FILENAME_CHANGED";
	public static final Object EVT_FORCEWRITE_CHANGED = "EVT_FORCEWRITE_CHANGED";

	/** The model's write lock, held until closed. */
	public class Lock implements AutoCloseable {
		@Override
		public void close() {
			d_writeLock.unlock();
		}
	}

	private final transient ReentrantLock d_writeLock = new ReentrantLock();
	private final transient DomainEvents d_events = new DomainEvents();
	private final transient UndoFramework d_undo = new UndoFramework(this);
	private final transient PyroTaskManager d_taskManager = new PyroTaskManager(this);
	private final List<APyroObject> d_categories = new ArrayList<>();
	private TagRoot d_tags;
	private ViewList d_views;
	private WriteProtect d_writeProtect;

	public PyroMod() {
		createCategories();
	}

	private void createCategories() {
		d_tags = new TagRoot();
		d_views = new ViewList();
		d_categories.addAll(List.of(d_views, d_tags));
		for (APyroObject category : d_categories)
			attach(this, this, category);
	}

	/** Empties the model; with fireEvent, tells the observers that the whole model changed. */
	public void resetModel(boolean fireEvent) {
		try (EventPause pause = openPause()) {
			for (APyroObject category : d_categories)
				detach(this, category);
			d_categories.clear();
			d_writeProtect = null;
			createCategories();
			if (fireEvent)
				changedEvt(EVT_MODEL_CHANGED);
		}
	}

	@Override
	public IDomainObject getDomain() {
		return this;
	}

	@Override
	public Collection<? extends IPyroObject> getMembers() {
		return d_categories;
	}

	@Override
	public boolean changedEvt(Object... evts) {
		d_events.changed(this, evts);
		return true;
	}

	@Override
	public boolean isEquiv(Object obj) {
		return obj == this;
	}

	public Lock beginWrite() {
		d_writeLock.lock();
		return new Lock();
	}

	public DomainEvents getEvents() {
		return d_events;
	}

	@Override
	public EventPause openPause() {
		pauseUpdates();
		return this::resumeUpdates;
	}

	@Override
	public void pauseUpdates() {
		d_events.pause(true);
	}

	/** Holds events back; with record false, the events of the pause are dropped. */
	public void pauseUpdates(boolean record) {
		d_events.pause(record);
	}

	@Override
	public void resumeUpdates() {
		d_events.resume();
	}

	public UndoFramework undoStack() {
		return d_undo;
	}

	public PyroTaskManager getTaskManager() {
		return d_taskManager;
	}

	public TagRoot getTags() {
		return d_tags;
	}

	public ViewList getViews() {
		return d_views;
	}

	public boolean isWriteProtected() {
		return d_writeProtect != null;
	}

	WriteProtect getWriteProtect() {
		return d_writeProtect;
	}

	void setWriteProtect(WriteProtect writeProtect) {
		d_writeProtect = writeProtect;
	}

	/** Makes names valid in the model, that no other object has. */
	public NameGenerator getNames() {
		return new NameGenerator("", getUsedNames());
	}

	/** Makes new names for objects of the type, that no other object has. */
	public NameGenerator getNames(Class<?> type) {
		return new NameGenerator(type.getSimpleName(), getUsedNames());
	}

	private Set<String> getUsedNames() {
		return Hierarchy.flatten(d_categories, INamed.class).stream().map(INamed::getName)
			.collect(Collectors.toSet());
	}

	/** The references between the model's objects. */
	public DepSnapshot getDependencies() {
		DepSnapshot ds = new DepSnapshot();
		ds.takeSnapshot(this);
		return ds;
	}

	/** The references to the given object, among all of the model's. */
	public DepSnapshot getDependencies(IPyroObject obj) {
		return getDependencies();
	}

	public DepSnapshot getDependencies(Collection<? extends IPyroObject> objs) {
		return getDependencies();
	}
}
