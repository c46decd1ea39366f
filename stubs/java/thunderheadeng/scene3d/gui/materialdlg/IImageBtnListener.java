package thunderheadeng.scene3d.gui.materialdlg;

import thunderheadeng.gui.ImageBtn;

/**
 * Replacement of the maker's image button callback, written from its callers: picks a new image for
 * an image button of the material dialog when it is pressed.
 */
public interface IImageBtnListener {
	/**
	 * Lets the user choose an image and shows it on the button, marking the button modified if the
	 * image changed.
	 *
	 * @param name what the image is for, as shown to the user
	 * @return true if an image was chosen and loaded
	 */
	boolean chooseNewImage(ImageBtn btn, String name);
}
