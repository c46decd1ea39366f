package eltabex.mv.displays;

/** The render passes a display can take part in: the normal pass. */
public enum RenderTarget {
	/** The view of the model as the user sees it */
	NORMAL
}
