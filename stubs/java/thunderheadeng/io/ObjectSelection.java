package thunderheadeng.io;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import thunderheadeng.util.theUtil;

/**
 * Replacement of the maker's clipboard content, written from its callers: objects under their own
 * data flavor and their text under the plain-text flavor; each is offered only when it is there.
 * Each transfer hands out its own copy of the objects, so what is pasted twice is two objects.
 */
public class ObjectSelection implements Transferable, ClipboardOwner {
	private final Object d_objData;
	private final String d_text;
	private final DataFlavor d_objFlavor;

	/** @param objData the objects (null: none), offered as objFlavor; @param text their text (null: none) */
	public ObjectSelection(Object objData, String text, DataFlavor objFlavor) {
		d_objData = objData;
		d_text = text;
		d_objFlavor = objFlavor;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		List<DataFlavor> flavors = new ArrayList<>();
		if (d_objData != null)
			flavors.add(d_objFlavor);
		if (d_text != null)
			flavors.add(DataFlavor.stringFlavor);
		return flavors.toArray(new DataFlavor[0]);
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(d_objFlavor) ? d_objData != null
			: flavor.equals(DataFlavor.stringFlavor) && d_text != null;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return flavor.equals(d_objFlavor) ? theUtil.serialCopy(d_objData) : d_text;
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}
}
