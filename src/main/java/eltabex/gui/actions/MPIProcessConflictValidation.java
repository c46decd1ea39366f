/*
 * Flags enabled meshes that carry a custom MPI_PROCESS property when an MPI run would assign
 * processes automatically. The constructor decides once whether to test. The response supplier
 * either turns the automatic setting off or selects the flagged meshes.
 */
package eltabex.gui.actions;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Supplier;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.GridProcessUtil;
import eltabex.domain.IGridObj;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.SelectTask;
import eltabex.io.fds.FDSRenderer;

import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiDialog;

public class MPIProcessConflictValidation extends ARunFDSValidation{

	private boolean d_shouldTest;
	public MPIProcessConflictValidation(EltaBex app, PyroMod mod, FDSRenderer.RENDER_ORIGIN callRoot) {
		super(app, mod);
		// Testing applies only to an MPI run with the per-core process rule and the BASIC grid
		// setting; any other combination reports no issues.
		if(callRoot.equals(FDSRenderer.RENDER_ORIGIN.RUN_FDS_MPI)
				&& app.getFDSRenderProps().getMPIProcessRule().equals(GridProcessUtil.PROC_COUNT.PER_CORE)
				&& app.getFDSRenderProps().getGridProcessSetting().equals(GridProcessUtil.PREF.BASIC)) {
			d_shouldTest = true;
		}else {
			d_shouldTest = false;
		}
	}

	@Override
	public Collection<IPyroObject> validateModel() {
		if(!d_shouldTest) {
				return Collections.emptyList();
		}
		
		Collection<IPyroObject> naughtyGrids = new HashSet<>();
		for(IGridObj g : d_pyroMod.getGridManager().flatten(IGridObj.class)) {
			// Disabled meshes are skipped even if they set MPI_PROCESS.
			if(!g.isEnabled()) {
				continue;
			}
			Map<String, String> customs = g.getCustomFDSProps().getProps();
			if(customs.containsKey("MPI_PROCESS")) {
				naughtyGrids.add(g);
			}
		}
		return naughtyGrids;	
	}

	@Override
	public Prompt getPrompt(Window owner, int issueSize) {
		String instructions = String.format(Intl.intl("Unable to optimize processor utilization.\n\n" + 
				"EltaBex is unable to automatically optimze processor\n" + 
				"utilization for models containing %S records with\n" + 
				"%s records defined.\n\n" + 
				"Press OK to continue without optimized processor utilization."),"MESH","MPI_PROCESS");
		return new Prompt(owner, instructions);
	}
	
	@Override
	public Supplier<Boolean> getResponse(int button, Collection<IPyroObject> conflicts) {
		if(button == guiDialog.OK) {
			// OK switches the grid process setting to NONE and lets the run continue.
			return ( ()-> {
				d_app.getFDSRenderProps().setGridProcessSetting(GridProcessUtil.PREF.NONE);
				return true;
			});
		}
		if(button == guiDialog.CANCEL) {
			return ( ()-> {
				// Cancel stops the run and queues a task that selects the conflicting meshes in
				// one undo step; invokeLater defers it until the current event has been handled.
				Task tsk = ()-> {
					try(UndoFramework.UndoSession undo =  d_pyroMod.undoStack().begin(getValidationDescription())){
						SelectTask.select(undo, d_pyroMod, conflicts);
					}
				};
				EventQueue.invokeLater(() ->  d_pyroMod.getTaskManager().exec(tsk));
				return false;
			});
		}
		// Any other button lets the run continue unchanged.
		return ( ()-> true);
	}
	
	@Override
	public String getValidationDescription() {
		return Intl.intl("MPI Process Conflict Validation");
	}

}
