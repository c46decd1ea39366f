package thunderheadeng.scene3d.gui.materialdlg;

import static eltabex.Intl.intl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import eltabex.DomainEvents;
import eltabex.domain.appearance.Material;
import eltabex.domain.appearance.MaterialDB;
import eltabex.gui.PyroGuiUtil;

import thunderheadeng.gui.ColorIcon;
import thunderheadeng.gui.ImageBtn;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.MatAttrs;
import thunderheadeng.scene3d.geom.Texture;
import thunderheadeng.units.IUnitSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;

/**
 * Replacement of the maker's appearance dialog, written from its caller: a list of the
 * appearances of a library, with buttons to add, import and remove them, beside an editor of the
 * chosen one (colour, opacity, texture image, and the size over which the texture repeats). The
 * edits are saved through {@link #commitMaterial} when another appearance is chosen, before one is
 * added ({@link #preSave()}) and on OK; each save is one undo step. The list follows the model's
 * events.
 *
 * @param <M> the appearances
 * @param <DB> the library
 */
public abstract class AMaterialDialog<M extends Material, DB extends MaterialDB> extends guiDialog {
	private static final long serialVersionUID = 1L;

	/** The UV set textures are laid on geometry with. */
	private static final String UV_SET = "uvset";

	/** The library edited. */
	protected final DB d_texDB;
	/** The appearance being edited, null if none. */
	protected M d_choice;

	private final DomainEvents d_events;
	private final Class<M> d_type;
	private final boolean d_includeNull;
	private final IEventObserver d_observer = this::update;
	private final DefaultListModel<M> d_listModel = new DefaultListModel<>();
	private final JList<M> d_list = new JList<>(d_listModel);
	private final guiAction d_removeAction = action(intl("Remove"), this::actionRemove);
	private final guiPanel d_editor = new guiPanel();
	private final JButton d_colorBtn = new JButton();
	private final JSpinner d_opacity = new JSpinner();
	private final ImageBtn d_imageBtn = new ImageBtn(intl("None"));
	private final JSpinner d_width = new JSpinner();
	private final JSpinner d_height = new JSpinner();
	/** The attributes shown: those of the choice with the editor's changes. */
	private MatAttrs d_preview;
	/** Set while the dialog fills its fields, so that their listeners do not take it for an edit. */
	private boolean d_loading;

	/**
	 * @param events the events of the model the library belongs to
	 * @param type the class of the appearances listed
	 * @param init the appearance chosen first, null for none
	 * @param includeNull whether "None" is listed as a choice
	 */
	protected AMaterialDialog(JFrame parent, String title, DomainEvents events, Class<M> type, DB texDB, M init,
		boolean includeNull) {
		super(parent, title, OK | CANCEL);
		d_texDB = texDB;
		d_events = events;
		d_type = type;
		d_includeNull = includeNull;
		setResizable(true);

		d_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		d_list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				Material appearance = (Material) value;
				setText(appearance == null ? intl("None") : appearance.getName());
				setIcon(appearance == null ? null : colorIcon((MatAttrs) appearance.getAttributes()));
				return this;
			}
		});
		d_list.addListSelectionListener(e -> {
			if (!d_loading && !e.getValueIsAdjusting())
				choose(d_list.getSelectedValue());
		});
		JScrollPane listScroll = new JScrollPane(d_list);
		listScroll.setPreferredSize(new Dimension(220, 300));
		JPanel listButtons = new JPanel(new GridLayout(0, 2, 4, 4));
		listButtons.add(new JButton(action(intl("New..."), this::actionNew)));
		listButtons.add(new JButton(action(intl("Import..."), this::actionImport)));
		listButtons.add(new JButton(d_removeAction));
		listButtons.add(new JButton(action(intl("Remove Unused"), this::actionRemoveUnused)));
		JPanel listPanel = new JPanel(new BorderLayout(0, 4));
		listPanel.add(listScroll, BorderLayout.CENTER);
		listPanel.add(listButtons, BorderLayout.SOUTH);

		d_opacity.setModel(new SpinnerNumberModel(0.0, 0.0, toPercentage(1), 1.0));
		d_width.setModel(new SpinnerNumberModel(1.0, Double.MIN_VALUE, null, 0.1));
		d_height.setModel(new SpinnerNumberModel(1.0, Double.MIN_VALUE, null, 0.1));
		d_colorBtn.addActionListener(e -> {
			Color color = JColorChooser.showDialog(this, intl("Choose Color"), d_preview.getDiffuseColorWithOpacity(),
				true);
			if (color != null)
				setColor(color);
		});
		d_opacity.addChangeListener(e -> {
			if (!d_loading) {
				Color color = d_preview.getDiffuseColorWithOpacity();
				int alpha = (int) Math.round(fromPercentage((Double) d_opacity.getValue()) * 255);
				edit(d_preview.applyColorToDiffuseAndOpacity(
					new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha)));
			}
		});
		d_imageBtn.addActionListener(e -> {
			if (getImageBtnListener().chooseNewImage(d_imageBtn, intl("Texture")) && d_imageBtn.isModified()) {
				d_imageBtn.setModified(false);
				edit(d_preview.mergeWith(newAttrs(Texture.repeated(d_imageBtn.getImage(), UV_SET)),
					EnumSet.of(MatAttrs.Prop.DIFFUSE_TEXTURE)));
			}
		});
		d_width.addChangeListener(e -> sizeEdited());
		d_height.addChangeListener(e -> sizeEdited());
		String length = getLengthUnit().getUnit().toString();
		d_editor.setLayout(new MigLayout("", "[][grow][]"));
		d_editor.add(new guiLabel(intl("Color:")));
		d_editor.add(d_colorBtn, "wrap");
		d_editor.add(new guiLabel(intl("Opacity:")));
		d_editor.add(d_opacity, "growx");
		d_editor.add(new guiLabel(getPercentageUnit().getUnit().toString()), "wrap");
		d_editor.add(new guiLabel(intl("Texture:")));
		d_editor.add(d_imageBtn, "wrap");
		d_editor.add(new guiLabel(intl("Texture Width:")));
		d_editor.add(d_width, "growx");
		d_editor.add(new guiLabel(length), "wrap");
		d_editor.add(new guiLabel(intl("Texture Height:")));
		d_editor.add(d_height, "growx");
		d_editor.add(new guiLabel(length), "wrap");

		getDialogPane().setLayout(new BorderLayout(8, 0));
		getDialogPane().add(listPanel, BorderLayout.WEST);
		getDialogPane().add(d_editor, BorderLayout.CENTER);
		setChoice(init);
		d_events.addObserver(d_observer);
	}

	private static guiAction action(String name, ActionListener listener) {
		return new guiAction(name, listener) {
			private static final long serialVersionUID = 1L;
		};
	}

	private static ColorIcon colorIcon(MatAttrs attrs) {
		return new ColorIcon(attrs.getDiffuseColorWithOpacity(), 24, 16, ColorIcon.BORDER | ColorIcon.CHECKERBOARD);
	}

	/** Adds a new appearance to the library. */
	protected abstract void actionNew(ActionEvent e);

	/** Adds appearances made from image files to the library. */
	protected abstract void actionImport(ActionEvent e);

	/** Removes the appearances that nothing uses. */
	protected abstract void actionRemoveUnused(ActionEvent e);

	/** Removes the chosen appearance. */
	protected abstract void actionRemove(ActionEvent e);

	/** @return the callback that picks the texture image */
	protected abstract IImageBtnListener getImageBtnListener();

	/**
	 * Saves the editor's values into the appearance.
	 *
	 * @param previewAttrs the attributes edited; the ones an editor may set are taken over
	 * @param source the component to show errors over
	 */
	protected abstract void commitMaterial(M entry, UnitDouble width, UnitDouble height, IMatAttrs previewAttrs,
		Component source);

	/** @return the unit the texture's size is shown in */
	protected abstract IUnitSrc getLengthUnit();

	/** @return the unit the opacity is shown in */
	protected abstract IUnitSrc getPercentageUnit();

	/** @return the unit of the opacity as kept, a fraction from 0 (clear) to 1 (opaque) */
	protected abstract IUnitSrc getUnitlessUnit();

	/** @return the attributes of a new appearance: white and opaque, showing the texture (null: none) */
	protected IMatAttrs newAttrs(Texture texture) {
		return new MatAttrs(texture);
	}

	/** Chooses the appearance (null: none), in the list and in the editor, dropping unsaved edits. */
	protected void setChoice(M choice) {
		d_choice = choice;
		showList();
		load();
	}

	/** Sets the colour of the appearance edited, with its alpha as the opacity, as the colour button does. */
	protected void setColor(Color color) {
		edit(d_preview.applyColorToDiffuseAndOpacity(color));
	}

	/**
	 * Saves the edits of the chosen appearance, if any, in one undo step.
	 *
	 * @return false if a value typed in cannot be read, so nothing was saved
	 */
	protected boolean preSave() {
		// with no choice the editor shows nothing of one, and its spinners' edits go nowhere
		if (d_choice == null)
			return true;
		try {
			d_opacity.commitEdit();
			d_width.commitEdit();
			d_height.commitEdit();
		} catch (ParseException e) {
			showException(e, intl("Invalid value."));
			return false;
		}
		if (!d_editor.isModified())
			return true;
		d_editor.setModified(false);
		commitMaterial(d_choice, length(d_width), length(d_height), d_preview, this);
		return true;
	}

	/** Shows an error over the dialog, with the exception's own message under it. */
	protected void showException(Exception e, String msg) {
		PyroGuiUtil.showError(this, intl("Error"), msg, e);
	}

	/** OK saves the edits first, and stays open if they cannot be saved. */
	@Override
	protected boolean buttonPressed(int id) {
		return id != OK || preSave();
	}

	@Override
	public void dispose() {
		d_events.removeObserver(d_observer);
		super.dispose();
	}

	/** The user chose another appearance in the list: the edits of the one before are saved first. */
	private void choose(M choice) {
		if (choice == d_choice)
			return;
		if (preSave())
			setChoice(choice);
		else
			showList();
	}

	/** Follows the library: a removed choice gives way to the first appearance listed. */
	private void update(Events events) {
		if (!events.isAffected(d_type) && !events.isAffected(d_texDB.getClass()))
			return;
		List<M> entries = entries();
		if (d_choice != null && entries.stream().noneMatch(m -> m == d_choice))
			setChoice(entries.isEmpty() ? null : entries.get(0));
		else if (d_editor.isModified())
			showList();
		else
			setChoice(d_choice);
	}

	private List<M> entries() {
		List<M> entries = new ArrayList<>();
		if (d_includeNull)
			entries.add(null);
		entries.addAll(d_texDB.flatten(d_type, m -> true));
		return entries;
	}

	/** Lists the library's appearances, the choice selected. */
	private void showList() {
		d_loading = true;
		try {
			List<M> entries = entries();
			d_listModel.clear();
			d_listModel.addAll(entries);
			int ix = -1;
			for (int m = 0; m < entries.size() && ix < 0; m++)
				if (entries.get(m) == d_choice)
					ix = m;
			d_list.setSelectedIndex(ix);
			d_removeAction.setEnabled(d_choice != null);
		} finally {
			d_loading = false;
		}
	}

	/** Fills the editor with the choice's values. */
	private void load() {
		d_loading = true;
		try {
			d_preview = d_choice == null ? null : (MatAttrs) d_choice.getAttributes();
			// The attributes do not hand out their texture, so the button starts without an image;
			// the texture is kept unless another image is chosen.
			d_imageBtn.setImage(null);
			d_imageBtn.setModified(false);
			if (d_choice != null) {
				showPreview();
				d_width.setValue(d_choice.getWidth().getValue(getLengthUnit().getUnit()));
				d_height.setValue(d_choice.getHeight().getValue(getLengthUnit().getUnit()));
			}
			for (Component c : d_editor.getComponents())
				c.setEnabled(d_choice != null);
			d_editor.setModified(false);
		} finally {
			d_loading = false;
		}
	}

	private void sizeEdited() {
		if (!d_loading)
			d_editor.setModified(true);
	}

	private void edit(MatAttrs attrs) {
		d_preview = attrs;
		d_editor.setModified(true);
		d_loading = true;
		try {
			showPreview();
		} finally {
			d_loading = false;
		}
	}

	private void showPreview() {
		d_colorBtn.setIcon(colorIcon(d_preview));
		d_opacity.setValue(toPercentage(d_preview.getDiffuseColorWithOpacity().getAlpha() / 255.0));
	}

	private double toPercentage(double fraction) {
		return new UnitDouble(fraction, getUnitlessUnit().getUnit()).getValue(getPercentageUnit().getUnit());
	}

	private double fromPercentage(double percentage) {
		return new UnitDouble(percentage, getPercentageUnit().getUnit()).getValue(getUnitlessUnit().getUnit());
	}

	private UnitDouble length(JSpinner spinner) {
		return new UnitDouble((Double) spinner.getValue(), getLengthUnit().getUnit());
	}
}
