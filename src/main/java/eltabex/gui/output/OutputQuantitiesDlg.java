package eltabex.gui.output;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import eltabex.Intl;
import eltabex.PyroPrefs;
import eltabex.domain.output.OutputQuantities;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiUtil;

/**
 * Base of the dialogs that choose the quantities of the whole model's output: a list of check
 * boxes for each kind of output, saved as one undoable step.
 */
public class OutputQuantitiesDlg extends guiDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Both maps keep insertion order. Outputs are checked in the order added, and checked
	 * quantities follow the order of the choices.
	 */
	private final Map<OutputQuantities, Map<Quantity, guiCheckBox>> d_boxes = new LinkedHashMap<>();
	private final JPanel d_content = new JPanel();
	private String d_prefX, d_prefY;

	public OutputQuantitiesDlg(Window owner, String title) {
		super(owner, title, OK | CANCEL);
		d_content.setLayout(new javax.swing.BoxLayout(d_content, javax.swing.BoxLayout.Y_AXIS));
		getDialogPane().add(d_content);
	}

	/** Adds the check boxes of the output's quantities, the rows shown at once (more scroll). */
	protected void addQuantities(String title, OutputQuantities output, int rows) {
		JPanel boxes = new JPanel(new GridLayout(0, 1));
		Map<Quantity, guiCheckBox> byQuantity = new LinkedHashMap<>();
		for (Quantity q : output.getChoices()) {
			guiCheckBox box = new guiCheckBox(q.toString());
			box.setSelected(output.getQuantities().contains(q));
			byQuantity.put(q, box);
			boxes.add(box);
		}
		d_boxes.put(output, byQuantity);
		JScrollPane scroll = new JScrollPane(boxes, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setBorder(BorderFactory.createTitledBorder(title));
		// The row height is taken from the first box, or 20 when the output has no choices.
		int rowHeight = boxes.getComponentCount() == 0 ? 20 : boxes.getComponent(0).getPreferredSize().height;
		// For example, 12 rows of 23 pixels cap the list at 276 plus 30 for the border. A shorter
		// list keeps its own height.
		scroll.setPreferredSize(new Dimension(boxes.getPreferredSize().width + 30,
			Math.min(boxes.getPreferredSize().height, rows * rowHeight) + 30));
		d_content.add(scroll);
	}

	/** Adds a component below the lists. */
	protected void addRow(java.awt.Component comp) {
		d_content.add(comp);
	}

	/** Keeps the dialog's size in the preferences from one opening to the next. */
	protected void rememberSize(String prefX, String prefY) {
		d_prefX = prefX;
		d_prefY = prefY;
	}

	/** @return the quantities checked for the output */
	private List<Quantity> getChecked(OutputQuantities output) {
		List<Quantity> checked = new ArrayList<>();
		d_boxes.get(output).forEach((q, box) -> {
			if (box.isSelected())
				checked.add(q);
		});
		return checked;
	}

	@Override
	public int doModal() {
		// The size is restored only once a positive width has been stored. pack comes first so the
		// layout is done before resizing.
		if (d_prefX != null && ((Number) PyroPrefs.get(d_prefX)).intValue() > 0) {
			pack();
			setSize(((Number) PyroPrefs.get(d_prefX)).intValue(), ((Number) PyroPrefs.get(d_prefY)).intValue());
		}
		return super.doModal();
	}

	/** OK only with no more quantities checked than an output takes. */
	@Override
	protected boolean buttonPressed(int id) {
		// The size is stored on any button, Cancel included, and before validation.
		if (d_prefX != null) {
			PyroPrefs.set(d_prefX, getWidth());
			PyroPrefs.set(d_prefY, getHeight());
		}
		if (id != OK)
			return true;
		String error = validateValues();
		if (error != null)
			guiUtil.showError(this, getTitle(), error, null);
		return error == null;
	}

	/** @return what is wrong with the values entered, null when nothing is */
	public String validateValues() {
		// Only the first output with too many checked is reported.
		for (OutputQuantities output : d_boxes.keySet())
			if (getChecked(output).size() > output.getMax())
				return String.format(Intl.intl("At most %d quantities can be chosen."), output.getMax());
		return null;
	}

	/** Saves the quantities checked, in the session. */
	public void taskSaveValues(UndoSession undo) {
		for (OutputQuantities output : d_boxes.keySet()) {
			List<Quantity> checked = getChecked(output);
			// List.equals is order-sensitive, so the same quantities stored in another order count
			// as a change. Unchanged outputs add no undo entry.
			if (!checked.equals(output.getQuantities())) {
				// The undo entry is recorded before the change, so a restore gets the old
				// quantities.
				undo.insertUndoEntry_restore(output);
				output.setQuantities(checked);
			}
		}
	}
}
