/*
 * Material dialog that creates, imports, removes and saves appearances in a MaterialDB. Each
 * change runs as a Task through the mediator's task manager with OPT_RETAIN_CURR_TOOL, so it is
 * applied by the task manager and not directly by the button handler. Handlers that collect
 * exceptions inside the task check the list after exec returns, and they report only errors
 * already recorded by then. Deletions are prepared by Actions.prepareDeleteTask and run inside an
 * undo session.
 */
package eltabex.gui.appearance;

import static eltabex.Intl.intl;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.PyroTaskManager;
import eltabex.EltaBex;
import eltabex.domain.appearance.Material;
import eltabex.domain.appearance.MaterialDB;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.actions.Actions;
import eltabex.gui.actions.IActionOp;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.framework.UndoFramework;
import thunderheadeng.gui.framework.task.Task;
import thunderheadeng.gui.guiJFXFileChooser;
import thunderheadeng.image.IImage;
import thunderheadeng.image.ImageManager;
import thunderheadeng.io.FilenameManager;
import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.MatAttrs;
import thunderheadeng.scene3d.geom.Texture;
import thunderheadeng.scene3d.gui.materialdlg.AMaterialDialog;
import thunderheadeng.units.IUnitSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Filters;

public class MaterialDlg extends AMaterialDialog<Material, MaterialDB> {
	private static final long serialVersionUID = 1L;

	public MaterialDlg(JFrame parent, String title, MaterialDB texDB, Material init,
			boolean includeNull) {
		super(parent, title, EltaBex.getApp().getMediator().getEvents(), Material.class, texDB, init, includeNull);
	}

	/**
	 * The name prompt runs inside the task; cancelling returns without changing the database, and
	 * an empty name becomes the localized "untitled". Only the first collected exception is shown.
	 */
	protected void actionNew(ActionEvent e) {
		if (!preSave()) return;
		List<Exception> exceptions = new ArrayList<Exception>();
		PyroMod mod = EltaBex.getApp().getMediator();
		Task op = () -> {
			String name = JOptionPane.showInputDialog(this, intl("Enter material name:"));
			if (name == null)
				return;

			try {
				mod.undoStack().insertEntry_breakChain();
				if (name.equals("")) name = intl("untitled");
				IMatAttrs matAttrs = newAttrs(null);
				Material newMat = new Material(name, matAttrs);

				d_texDB.add(newMat);
				d_texDB.importToDB(newMat);
				setChoice(newMat);
			} catch (Exception exp) {
				exceptions.add(exp);
			}
		};

		mod.getTaskManager().exec(op, PyroTaskManager.OPT_RETAIN_CURR_TOOL);
		if (!exceptions.isEmpty())
			showException(exceptions.get(0), intl("Error creating material."));
	}

	/**
	 * Creates one material per chosen file, each given a repeated diffuse texture of that image on
	 * "uvset".
	 */
	protected void actionImport(ActionEvent e) {
		if (!preSave()) return;
		guiJFXFileChooser chooser = new guiJFXFileChooser(null,
				(String) PyroPrefs.get(PyroPrefs.OPEN_DIR_PREF),
				null, true, true, false, d_texDB.getFileFilters());

		List<File> texfiles = chooser.showOpenMultipleDialog();
		if (texfiles == null || texfiles.isEmpty()) return;
		// The open-directory preference is saved from the first file before the task runs, so it
		// is kept even if the import then fails.
		PyroPrefs.set(PyroPrefs.OPEN_DIR_PREF, texfiles.get(0).getParent());

		List<Material> newMaterials = new ArrayList<>(texfiles.size());
		List<Exception> exceptions = new ArrayList<>();

		PyroMod mod = EltaBex.getApp().getMediator();
		Task op = () -> {
			try {
				boolean selected = false;
				for (File texFile : texfiles) {
					IImage img = ImageManager.getImage(texFile.getAbsolutePath(), 3, 0);
					String name = FilenameManager.splitFilename(texFile.getName())[0];
					Texture diffTex = Texture.repeated(img, "uvset");
					IMatAttrs matAttrs = newAttrs(diffTex);
					Material newMat = new Material(name, matAttrs);
					mod.undoStack().insertEntry_breakChain();
					d_texDB.add(newMat);
					d_texDB.importToDB(newMat);
					newMaterials.add(newMat);
					// Only the first imported material becomes the dialog's choice. Its file
					// becomes the image chooser's default through invokeLater, which runs that
					// setter on the Swing event thread.
					if (!selected) {
						setChoice(newMat);
						selected = true;
						SwingUtilities.invokeLater(() -> MaterialDlg.this.getImageBtnListener().setDefaultFile(texFile));
					}
				}
			} catch (Exception exp) {
				// An exception ends the loop: materials added before it stay in the database, and
				// only this first error is shown.
				exceptions.add(exp);
			}
		};

		mod.getTaskManager().exec(op, PyroTaskManager.OPT_RETAIN_CURR_TOOL);
		if (!exceptions.isEmpty())
			showException(exceptions.get(0), intl("Error importing material."));
	}

	protected void actionRemoveUnused(ActionEvent e) {
		PyroMod mod = EltaBex.getApp().getMediator();

		List<Material> unused;
		Set<Material> inuse = mod.getInUseAppearances();
		// Combines Filters.reject over the in-use set with a test that the material is local to
		// the appearances. Global-database entries never pass the filter, which is why the warning
		// appears when nothing is left.
		Predicate<Material> filter = Filters.reject(inuse).and(mat -> mod.getAppearances().isLocal(mat));
		unused = new ArrayList<>(mod.getAppearances().flatten(Material.class, filter));
		if (unused.isEmpty()) {
			JOptionPane.showMessageDialog(this,
					intl("All unused appearances are stored in the global database and " +
							"will not be deleted."),
					intl("Delete Warning"),
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		// A null delete op removes nothing. Otherwise every deletion runs in one undo session, and
		// try-with-resources closes that session even if accept throws.
		IActionOp delOp = Actions.prepareDeleteTask((PyroMod)d_texDB.getDomain(), unused);
		if (delOp == null) return;

		Task delTask = () -> {
			try (UndoFramework.UndoSession undo = mod.undoStack().begin(
					intl("Remove Unused Appearances"))) {
				delOp.accept(undo);
			}
		};

		mod.getTaskManager().exec(delTask, PyroTaskManager.OPT_RETAIN_CURR_TOOL);
	}

	protected void actionRemove(ActionEvent e) {
		if (d_choice == null)
			return;
		String id = d_choice.getName();

		// Permanent database entries need a Yes in the confirmation dialog; any other answer
		// cancels.
		if (d_texDB.isPermanent(d_choice)) {
			String msg = String.format(
					intl("Permanently remove database appearance: %s?<br>" +
							"<b>NOTE:</b> This operation cannot be undone."), id);
			msg = "<html>" + msg + "</html>";
			String title = intl("Remove Appearance?");

			int choice = JOptionPane.showConfirmDialog(this, msg, title,
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (choice != JOptionPane.YES_OPTION)
				return;
		}

		IActionOp delRunner = Actions.prepareDeleteTask((PyroMod)d_texDB.getDomain(),
				Arrays.asList(d_choice));
		if (delRunner == null)
			return;

		PyroMod mod = EltaBex.getApp().getMediator();

		// Permanent entries are deleted in an unnamed session that calls insertEntry_breakChain
		// first. Other entries get a session named "Remove Appearance".
		if (d_texDB.isPermanent(d_choice)) {
			Task oneTimeTask = () -> {
				try (UndoFramework.UndoSession undo = mod.undoStack().begin("")) {
					undo.insertEntry_breakChain();
					delRunner.accept(undo);
				}
			};

			mod.getTaskManager().exec(oneTimeTask, PyroTaskManager.OPT_RETAIN_CURR_TOOL);
		} else {
			Task task = () -> {
				try (UndoFramework.UndoSession undo = mod.undoStack().begin(
						intl("Remove Appearance"))) {
					delRunner.accept(undo);
				}
			};
			mod.getTaskManager().exec(task, PyroTaskManager.OPT_RETAIN_CURR_TOOL);
		}
	}

	@Override
	protected ImageBtnListener getImageBtnListener() {
		return ImageBtnListener.INSTANCE;
	}

	/**
	 * Applies the size first. Next it merges previewAttrs into the current attributes, limited to
	 * MatAttrs.getSettableProps(), and then writes the entry back through updateFile. Only
	 * IOException is caught, and its error dialog is posted to the Swing event thread. The cast
	 * expects the entry's attributes to be a MatAttrs.
	 */
	@Override
	protected void commitMaterial(Material entry, UnitDouble width, UnitDouble height,
			IMatAttrs previewAttrs, Component source) {
		PyroMod mod = EltaBex.getApp().getMediator();
		Task op = () -> {
				mod.undoStack().insertEntry_breakChain();

				try {
					entry.setSize(width, height);

					MatAttrs attrs = (MatAttrs)entry.getAttributes();
					attrs = attrs.mergeWith(previewAttrs, MatAttrs.getSettableProps());
					entry.setAttributes(attrs);
					mod.getAppearances().updateFile(entry);
				} catch (IOException exp) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							PyroGuiUtil.showError(source, intl("Error"),
									intl("Error saving appearance to file."), exp);
						}
					});
				}
		};

		mod.getTaskManager().exec(op, PyroTaskManager.OPT_RETAIN_CURR_TOOL);
	}

	/**
	 * The length, percentage and unitless fields take their unit sources from the shared
	 * UnitSystem.
	 */
	protected IUnitSrc getLengthUnit() {
		return UnitSystem.getSource(UnitSystem.LENGTH);
	}

	protected IUnitSrc getPercentageUnit() {
		return UnitSystem.getSource(UnitSystem.PERCENT);
	}

	protected IUnitSrc getUnitlessUnit() {
		return UnitSystem.getSource(UnitSystem.UNITLESS);
	}
}
