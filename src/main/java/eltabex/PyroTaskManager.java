package eltabex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import eltabex.domain.view.View;
import eltabex.gui.actions.Undo;

import thunderheadeng.gui.CrashCatcher;
import thunderheadeng.gui.IDomainObject;
import thunderheadeng.gui.framework.task.Task;

/**
 * PyroTaskManager handles executing tasks which perform operations on a 
 * domain object like adding an object, deleting an object, modifying property
 * values, etc. This is used to ensure that the operation will be properly managed
 * when executed by EltaBex
 */
public class PyroTaskManager {
	/**
	 * Each flag is one bit and flags are combined with OR; 0x0010 is not used.
	 */
	private final PyroMod d_pyMod;
	
	/*
	 *when running a task retain the currently active tool if Modeless addition
	 *Ops were in progress, they will continue
	 */
	public static final int OPT_RETAIN_CURR_TOOL =    	  0x0001;
	/*
	 * reset the current view's camera (goto default position to view entire model)
	 */
	public static final int OPT_RESET_CAMERA     =		  0x0002;
	
	/*
	 * if this operation would normally be aborted because the model is in "read
	 * only" mode then allow it
	 */
	public static final int OPT_IGNORE_WRITE_PROTECT =    0x0004;
	
	/* revert to the previous camera position rather than using the default */
	public static final int OPT_RETAIN_VIEW_CAMERA   = 	  0x0008;
	
	/* after running the operation select the "selection tool" */
	public static final int OPT_SELECT_SELECTION_TOOL =   0x0020;

	
	/* Actions that must be completed before any task is run */
	private static final Set<Runnable> s_preOps = Collections.synchronizedSet(
		new LinkedHashSet<Runnable>());
	
	/** Request that the given operation be run before the currently active task */
	public static void addPreOp(Runnable op) { s_preOps.add(op); }
	/**
	 * Returns true only when the op was still waiting, meaning it was queued and not yet run.
	 */
	public static boolean removePreOp(Runnable op) { return s_preOps.remove(op); }

	private final Undo d_undo;
	
	/**
	 * new TaskManager for the given pymod
	 */
	public PyroTaskManager(PyroMod pyMod) {
		d_pyMod = pyMod;
		d_undo = new Undo(pyMod);
	}
	
	/**
	 * return the Undo manager asociated with the current pymod  
	 */
	public Undo getUndoManager() { return d_undo; }
	
	/**
	 * run the given task doing the work merely by calling the task's run method
	 * this method generally should not be used to ensure that the operation is
	 * capable of being run
	 */
	private void run(int options,Runnable runner) {
		// Queued ops are run once, before the write lock, and removed; while they run, addPreOp
		// calls block on this lock.
		synchronized (s_preOps) {
			// Copied before clearing so that each op runs exactly once.
			List<Runnable> ops = new ArrayList(s_preOps);
			s_preOps.clear();
			for (Runnable op : ops) { op.run(); }
		}
			
		try (PyroMod.Lock lock = d_pyMod.beginWrite()) {
			// Write-protected models run nothing unless OPT_IGNORE_WRITE_PROTECT is set; only a
			// dialog is shown.
			if (d_pyMod.isWriteProtected() && !test(options,OPT_IGNORE_WRITE_PROTECT))	{
			showPreventModsError();
		}
		else {
			
			// By default a modeless tool in progress is canceled so it can't act on the changed
			// model.
			if (!test(options,OPT_RETAIN_CURR_TOOL)) {
				cancelModelessOps();
			}
			//run the operation
			try (IDomainObject.EventPause paused = d_pyMod.openPause()) {
				// Model events are held until the runner finishes, so listeners see the finished
				// change.
				runner.run();
			}	
			if (test(options,OPT_RESET_CAMERA))
				resetCurrentCamera(test(options,OPT_RETAIN_VIEW_CAMERA));
			
			if (test(options,OPT_SELECT_SELECTION_TOOL)) { //after add select object tool
				selectTool(View.NavTool.SELECT);
			}
		}
		} //end of block to obtain write lock for modifying the pymod
	}
	
	private static boolean test(int options,int option) {
		// True only when all bits of option are set.
		return (options & option) == option;
	}
	
	private static String getCallSourceName(int offset) {
		// Add one frame to skip this method itself.
		List<StackTraceElement> st = getCallSources(
			offset+1,3);
		if (st.isEmpty()) 
			return "";
		else {
			StringBuilder sb = new StringBuilder();
			for (StackTraceElement el : st) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(el.toString());
			}
			return sb.toString();
		}
	}
	
 	private static List<StackTraceElement> getCallSources(int offset,int maxCount) {
		// The extra two frames skip getCallSources and its caller, so offset 0 from exec reaches
		// exec's caller.
		offset += 2;
		//locate this method in the current thread's stack and return up to maxCount
		//frames starting offset frames above it
		try {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			for (int m=0;m<stackTrace.length;m++) {
				StackTraceElement el = stackTrace[m];
				if (el.getClassName().equals(PyroTaskManager.class.getName()) && 
					el.getMethodName().equals("getCallSources")) {
					List<StackTraceElement> elements = new ArrayList<>();
					// Never returns more than maxCount frames and stops at the bottom of the
					// stack.
					for (int n=m+offset;n<m+offset+maxCount &&
									    n<stackTrace.length;n++) {
						elements.add(stackTrace[n]);
					}
					return elements;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} 
		// If this method's frame isn't found, the result is an empty list.
		return Collections.EMPTY_LIST;
	}
	 
	//source is used to associate the exception to a particular ui operation
	public void exec(Task tsk) {
		// With no name given, up to three frames of exec's caller are logged as the action.
		String logName = getCallSourceName(0);
		exec(tsk,logName,0);
	}
	
	public void exec(Task tsk,String logName) {
		exec(tsk,logName,0);
	}
	
	public void exec(Task tsk,int options) {
		String logName = getCallSourceName(0);
		exec(tsk,logName,options);
	}
	
	 //source is used to associate the exception to a particular ui operation
	public void exec(Task tsk,String source,int options) {
		// Logged before any pre-op, lock or write-protect check.
		CrashCatcher.logAction(source);
		Runnable finalTask = () -> runWithWaitCursor(tsk);
		run(options,finalTask);
	}
	
	
	
	private static void runWithWaitCursor(Runnable task) {
		EltaBex.getAppOpt().ifPresent(app -> app.beginWaitCursor());
		try {
			task.run();
		} finally {
			// Ends the wait cursor even if the task throws.
			EltaBex.getAppOpt().ifPresent(app -> app.endWaitCursor());
		}
	}
	
	//kill the current task if in progress
 	private void cancelModelessOps() {
		//notify the View that the current operation should be canceled (if any)
		EltaBex.getAppOpt().map(app -> app.get3DView()).ifPresent(
			view -> view.cancelCurrentTool());
	}
	
	//camera location probably needs reset
	private void resetCurrentCamera(boolean retainViewCamera) {
		if (EltaBex.getApp().get3DView() != null) { //is application running
			//only reset the camera if we don't want to retain the view camera
			//or if there is already no view camera defined for the active view
			if (!retainViewCamera ||
			    d_pyMod.getViews().getActiveView().get(View.PROP_CAMERA) == null) {
				EltaBex.getApp().get3DView().resetCurrentCamera();
			}
		}
	}
	
	private void selectTool(View.NavTool tool) {
		if (EltaBex.getApp().get3DView() != null) {
			EltaBex.getApp().get3DView().setNavTool(tool);
		}
	}
	
	private void showPreventModsError() {
		EltaBex app = EltaBex.getApp();
		JFrame mainFrame = app.getMainFrame();
		JOptionPane.showMessageDialog(mainFrame,Intl.intl(
			"This model is write-protected. Operation aborted."));
	}
}
