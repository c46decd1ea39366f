package eltabex;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import thunderheadeng.gui.colorscheme.ColorChangedEvent;
import thunderheadeng.gui.colorscheme.ColorChangedListener;

/** The colours the 3D view draws with, by name; the listeners are told when one changes. */
public class EltaBexColors {
	private final Map<String, Color> d_colors = new HashMap<>();
	/**
	 * Copy-on-write lets a listener add listeners while being told; those hear only later changes.
	 */
	private final List<ColorChangedListener> d_listeners = new CopyOnWriteArrayList<>();

	public void addColorChangedListener(ColorChangedListener listener) {
		d_listeners.add(listener);
	}

	/** @return the colour of the name, null when it has none */
	public Color getColor(String name) {
		return d_colors.get(name);
	}

	/** Sets the colour of the name; the listeners are told when it differs from the one it had. */
	public void setColor(String name, Color color) {
		// put returns the old colour, so setting the same colour again, or null on a name without
		// one, tells nobody.
		if (Objects.equals(d_colors.put(name, color), color))
			return;
		// The event does not name the colour, so listeners read what they need again.
		final ColorChangedEvent e = new ColorChangedEvent(this);
		for (ColorChangedListener listener : d_listeners)
			listener.colorChanged(e);
	}
}
