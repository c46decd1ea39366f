package eltabex.gui.view;

import java.util.Collection;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.domain.view.SectionBox;
import eltabex.gui.PropsEditor;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiDialog;

/** The box of section boxes: its corners, shown for the first box and saved to each. */
public class SectionBoxDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	private final PropsEditor<SectionBox> d_editor = new PropsEditor<>();

	public SectionBoxDlg(JFrame owner, Collection<? extends SectionBox> boxes) {
		super(owner, Intl.intl("Section Box"), OK | CANCEL);
		d_editor.point(Intl.intl("Min"), box -> box.get().min,
			(box, p) -> box.setGeom(GeomNodeUtil.newNode(new AABoxGeom(p, box.get().max))));
		d_editor.point(Intl.intl("Max"), box -> box.get().max,
			(box, p) -> box.setGeom(GeomNodeUtil.newNode(new AABoxGeom(box.get().min, p))));
		getDialogPane().add(d_editor.done());
		// The editor shows the first box, or holds null when there are none.
		d_editor.init(boxes.isEmpty() ? null : boxes.iterator().next());
	}

	@Override
	protected boolean buttonPressed(int id) {
		// OK is refused until the editor's values are valid. Errors are shown and the field is
		// focused.
		return id != OK || d_editor.validateData(true, true);
	}

	/** Saves the corners entered to each of the boxes, in the session. */
	public void taskSave(UndoSession undo, Collection<? extends SectionBox> boxes) {
		for (SectionBox box : boxes)
			d_editor.taskSave(undo, box);
	}
}
