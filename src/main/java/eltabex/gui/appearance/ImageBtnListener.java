/*
 * Shared image-picking handler for material image buttons. It keeps the last chosen file so the
 * next file dialog opens there, and it replaces the button's image only when loading succeeds.
 */
package eltabex.gui.appearance;

import static eltabex.Intl.intl;

import java.io.File;

import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.domain.appearance.MaterialDB;

import thunderheadeng.gui.ImageBtn;
import thunderheadeng.gui.guiJFXFileChooser;
import thunderheadeng.image.IImage;
import thunderheadeng.scene3d.gui.materialdlg.IImageBtnListener;

public class ImageBtnListener implements IImageBtnListener {
	public static final ImageBtnListener INSTANCE = new ImageBtnListener();

	private File d_defaultFile;

	public void setDefaultFile(File file) {
		d_defaultFile = file;
	}

	/**
	 * Starts the dialog at the current image's file if that file exists, otherwise at the last
	 * chosen file, otherwise in OPEN_DIR_PREF. Returns false on cancel or a failed load; the
	 * default file is updated even when the load fails.
	 */
	public boolean chooseNewImage(ImageBtn btn, String name) {
		IImage currImg = btn.getImage();
		File defFile = currImg != null && new File(currImg.getFilename()).exists()
				? new File(currImg.getFilename())
				: d_defaultFile;

		guiJFXFileChooser chooser = new guiJFXFileChooser(
				defFile != null ? defFile.getName(): null,
				defFile != null ? defFile.getAbsolutePath() : (String) PyroPrefs.get(PyroPrefs.OPEN_DIR_PREF),
				String.format(intl("Choose %s Image"), name),
				true, true, false,
				EltaBex.getApp().getMediator().getAppearances().getFileFilters());

		File f = chooser.showOpenDialog();
		if (f == null) return false;
		PyroPrefs.set(PyroPrefs.OPEN_DIR_PREF, f.getParent());
		d_defaultFile = f;

		IImage img = MaterialDB.loadImage(f.getAbsolutePath());
		if (img == null) return false;
		if (img != btn.getImage()) {
			btn.setImage(img);
			btn.setModified(true);
		}

		return true;
	}
}
