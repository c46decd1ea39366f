/*
 * Lets a script start the shared test application instance and open a model file by path, with
 * callbacks that ignore errors and view settings and answer yes to the backup and
 * unsupported-version prompts.
 */
package eltabex;

import java.io.File;

import eltabex.mv.ModelView;

public class ScriptApi {
	
	public EltaBex create(String[] args) {
		EltaBex.initSharedTestInstance();
		return EltaBex.getApp();
	}


	
	public void open(PyroMod pyMod,String fn) {
		OpenModel.Callbacks stub = new OpenModel.Callbacks() {
			@Override public void setError(Throwable t) {}

			@Override public boolean doBackup() { return true; }

			@Override public void setSnapToSpacing(double meters) {}
		
			@Override public void setActiveSnapper(int snapper) {}
		
			@Override public void setModelViewFilters(ModelView.ModelViewFilterProps mvProps) {}

			// Returning true accepts every version passed in, so the open goes ahead without
			// asking.
			@Override public boolean confirmOpenUnsupported(int version) {return true;}
		};
		OpenModel.openModel(pyMod, new File(fn), false, stub);
	}
}
