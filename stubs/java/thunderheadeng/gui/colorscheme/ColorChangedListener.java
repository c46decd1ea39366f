package thunderheadeng.gui.colorscheme;

/** Replacement of the maker's colour listener, written from its callers: told when a colour of a scheme changes. */
public interface ColorChangedListener {
	void colorChanged(ColorChangedEvent e);
}
