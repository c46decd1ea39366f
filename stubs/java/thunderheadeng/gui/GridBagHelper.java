package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * Replacement of the maker's form layout helper, written from its callers: lays out a container as
 * rows of label and field, or of one component across both columns, under optional titles, and
 * indented by steps.
 */
public class GridBagHelper {
	private static final int INDENT = 16;
	private static final int GAP = 4;

	private final Container d_container;
	private int d_row;
	private int d_indent;

	/** Gives the container a grid bag layout that the rows are added to. */
	public GridBagHelper(Container container) {
		d_container = container;
		d_container.setLayout(new GridBagLayout());
	}

	/** Adds a row of a label and the field it names; the field takes the extra width. */
	public void addRow(Component label, Component field) {
		d_container.add(label, constraints(0, 1, GridBagConstraints.NONE, 0));
		d_container.add(field, constraints(1, 1, GridBagConstraints.HORIZONTAL, 1));
		d_row++;
	}

	/**
	 * Adds a row of one component across both columns.
	 *
	 * @param fill how it fills the row's width, as {@link GridBagConstraints#fill} (0: not at all)
	 */
	public void addRow(Component comp, int fill) {
		d_container.add(comp, constraints(0, 2, fill, 1));
		d_row++;
	}

	/** Adds a bold title row. */
	public void addTitle(String title) {
		JLabel label = new JLabel(title);
		label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
		GridBagConstraints c = constraints(0, 2, GridBagConstraints.NONE, 1);
		c.insets.top += GAP;
		d_container.add(label, c);
		d_row++;
	}

	/** Indents the rows added from now on by one more step. */
	public void indent() {
		d_indent++;
	}

	/** Takes back one step of {@link #indent()}. */
	public void unindent() {
		d_indent--;
	}

	/** Ends the rows: the space left over goes below them. */
	public void finalizeRows() {
		GridBagConstraints c = constraints(0, 2, GridBagConstraints.BOTH, 1);
		c.weighty = 1;
		d_container.add(Box.createGlue(), c);
	}

	private GridBagConstraints constraints(int col, int width, int fill, double weightx) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = col;
		c.gridy = d_row;
		c.gridwidth = width;
		c.fill = fill;
		c.weightx = weightx;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(GAP / 2, col == 0 ? d_indent * INDENT : GAP, GAP / 2, 0);
		return c;
	}
}
