package eltabex.mv.displays;

/** What the display managers' handling of a batch of model events asks of the view. */
public class EventResult {
	/**
	 * Only ever set, so one manager's request holds for the whole batch.
	 */
	private boolean d_repaint;

	/** The scene changed, so the view must be drawn again. */
	public void requestRepaint() {
		d_repaint = true;
	}

	public boolean isRepaintRequested() {
		return d_repaint;
	}
}
