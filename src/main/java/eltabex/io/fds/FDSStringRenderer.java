package eltabex.io.fds;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.domain.ICustomFDSPropsContainer;
import eltabex.domain.IPyroObject;

/**
 * Collects the records written as FDS text, one record a line (or more where it is long), each
 * with the parameters the user added to its object for its record type (for any record of an
 * object of one record type).
 */
public class FDSStringRenderer implements IFDSRecordRenderer {
	private final FDSRenderProps d_props;
	private final StringBuilder d_text = new StringBuilder();

	public FDSStringRenderer(FDSRenderProps props) {
		d_props = props;
	}

	@Override
	public void render(FDSRenderRecord rec, IPyroObject o) {
		if (o instanceof ICustomFDSPropsContainer container) {
			Collection<String> recTypes = new ArrayList<>();
			container.getCustomFDSTypes(recTypes);
			// With one record type the user's parameters go to every record of the object,
			// whatever its name; a null object gets none.
			if (recTypes.contains(rec.getName()) || recTypes.size() == 1)
				rec.setCustomProps(container.getCustomFDSProps(rec.getName()));
		}
		d_text.append(rec).append('\n');
	}

	/** Adds the text, ending its line. */
	@Override
	public void appendText(String text) {
		d_text.append(text);
		// Empty text adds no line end, and text ending in one gets no second.
		if (!text.isEmpty() && !text.endsWith("\n"))
			d_text.append('\n');
	}

	@Override
	public FDSRenderProps getProps() {
		return d_props;
	}

	/** @return the FDS text written so far */
	@Override
	public String toString() {
		return d_text.toString();
	}
}
