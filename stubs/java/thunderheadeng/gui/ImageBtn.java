package thunderheadeng.gui;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import thunderheadeng.image.IImage;

/**
 * Replacement of the maker's image button, written from its callers: a button that shows a
 * thumbnail of an image (the owner picks a new one when it is pressed) and remembers whether the
 * image was changed.
 */
public class ImageBtn extends JButton {
	private static final long serialVersionUID = 1L;

	private static final int THUMB_SIZE = 64;

	private final String d_noImageText;
	private IImage d_image;
	private boolean d_modified;

	/** @param noImageText the text shown while there is no image */
	public ImageBtn(String noImageText) {
		super(noImageText);
		d_noImageText = noImageText;
	}

	/** @return the image shown, null if none */
	public IImage getImage() {
		return d_image;
	}

	/** Shows the image (null: none, the text instead). */
	public void setImage(IImage image) {
		d_image = image;
		setIcon(image == null ? null : new ImageIcon(new ImageIcon(image.getFilename()).getImage()
			.getScaledInstance(THUMB_SIZE, THUMB_SIZE, Image.SCALE_SMOOTH)));
		setText(image == null ? d_noImageText : null);
	}

	public void setModified(boolean modified) {
		d_modified = modified;
	}

	/** @return whether the image was changed since the flag was last cleared */
	public boolean isModified() {
		return d_modified;
	}
}
