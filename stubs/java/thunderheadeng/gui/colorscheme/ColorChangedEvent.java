package thunderheadeng.gui.colorscheme;

import java.util.EventObject;

/** Replacement of the maker's colour event, written from its callers: a colour of a scheme (the source) changed. */
public class ColorChangedEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public ColorChangedEvent(Object scheme) {
		super(scheme);
	}
}
