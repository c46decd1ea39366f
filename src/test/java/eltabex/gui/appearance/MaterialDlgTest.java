package eltabex.gui.appearance;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.appearance.Material;
import eltabex.domain.tasks.AddTask;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.scene3d.geom.MatAttrs;

/** The job "edit an appearance through MaterialDlg". */
class MaterialDlgTest {
	@Test
	void okSavesTheNewColorAndEndsTheUndoHistory() throws Exception {
		// The application and its dialogs are built and clicked on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			EltaBex.initSharedTestInstance();
			PyroMod mod = EltaBex.getApp().getMediator();
			Material brick = new Material("Brick", new MatAttrs());
			mod.getTaskManager().exec(() -> {
				try (var undo = mod.undoStack().begin("Add")) {
					AddTask.add(undo, mod.getAppearances(), brick);
				}
			});
			// The history is not empty before the edit, so the final assertion shows that OK
			// cleared it.
			assertTrue(mod.undoStack().canUndo());

			// Opened on the appearance but not shown; the colour is set as the colour button does,
			// and OK saves it as the program does.
			new MaterialDlg(EltaBex.getApp().getMainFrame(), "Appearances", mod.getAppearances(), brick, false) {
				private static final long serialVersionUID = 1L;
				{
					setColor(Color.RED);
					getButton(guiDialog.OK).doClick();
				}
			};

			assertEquals(Color.RED, ((MatAttrs) brick.getAttributes()).getDiffuseColorWithOpacity());
			assertFalse(mod.undoStack().canUndo(), "an appearance edit cannot be undone, nor what came before");
		});
	}
}
