package eltabex.mv;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import eltabex.domain.view.View;

/** The 3D view of the model, with its navigation tool. */
public class ModelView extends JPanel {
	private static final long serialVersionUID = 1L;

	private View.NavTool d_navTool = View.NavTool.SELECT;

	public ModelView() {
		super(new BorderLayout());
	}

	public void setNavTool(View.NavTool tool) {
		d_navTool = tool;
	}

	/** Stops a tool that is halfway through its work, going back to selecting. */
	public void cancelCurrentTool() {
		d_navTool = View.NavTool.SELECT;
	}

	/** Points the camera at the whole model (the scene is drawn by the renderer stand-in: nothing to move yet). */
	public void resetCurrentCamera() {
	}
}
