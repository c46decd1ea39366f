package thunderheadeng.gui.framework.task;

/** Replacement of the maker's task type, written from its callers: one unit of work on a model. */
@FunctionalInterface
public interface Task extends Runnable {
}
