package eltabex.domain.view;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Composite;

/** The model's saved views, one of them active. */
public class ViewList extends Composite<View> {
	private static final long serialVersionUID = 1L;

	/**
	 * Created here; the constructor does not add it to the members.
	 */
	private View d_activeView = new View(Intl.intl("Default"));

	public ViewList() {
		super(Intl.intl("Views"));
	}

	/** The view the 3D view shows; the default view when no saved view is active. */
	public View getActiveView() {
		return d_activeView;
	}

	public void setActiveView(View view) {
		d_activeView = view;
		changedEvt(PyroMod.EVT_CHANGED);
	}
}
