package eltabex;

import thunderheadeng.gui.framework.task.Task;

public class ResetModelTask implements Task {
	private final PyroMod d_pyMod;
	
	public ResetModelTask(PyroMod pyMod) {
		d_pyMod = pyMod;
	}
	
	@Override
	public void run() {
		//break the undo chain before resetting the model
		d_pyMod.undoStack().insertEntry_breakChain();
		d_pyMod.resetModel(true);
	}
}
