/*
 * Edits each surface's description through a Type field made of three parts: a kind combo box, a
 * value text field and a layers panel. Each Kind maps a description to the one value it shows,
 * where non-null means the description is of that kind, and maps a value back to a new
 * description. Showing a surface picks the first matching kind. Reading the field builds a new
 * description only when the kind or the value changed; otherwise it returns the shown description
 * itself. LayersPanel does the same for the layers, comparing a text snapshot. Bad input throws
 * IllegalArgumentException with a translated message.
 */
package eltabex.gui.boundcond;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import eltabex.Intl;
import eltabex.domain.Hierarchy;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.Backing;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.IGeometry;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.SurfComposition;
import eltabex.domain.boundcond.surf.SurfComposition.SurfLayer;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.boundcond.surf.TempRegulation;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.units.UnitDouble;

/**
 * The manager of the surfaces (FDS SURF): the note written with each and its description, how it
 * works: inert, a burner, held at a temperature, a supply, an exhaust, or layers of materials with a
 * thickness each and a backing. A description of another kind is kept as it is.
 */
public class SurfaceManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	/** A kind of description with one value: how it is made from the value, and the value read from one. */
	private record Kind(String label, int unitType, Function<UnitDouble, ISurfDesc> make,
		Function<ISurfDesc, UnitDouble> value) {
		@Override
		public String toString() {
			// A kind with a unit type shows as its label followed by the SI unit of that type in
			// parentheses; -1 marks a kind with no number to enter.
			return label + (unitType < 0 ? "" : " (" + SIUS.unit(unitType) + ")");
		}
	}

	/**
	 * Its value function returns null for every description, so OTHER never matches in show and is
	 * only reached as the fallback; it needs no maker because value() returns the shown
	 * description for it.
	 */
	private static final Kind OTHER = new Kind(Intl.intl("Other (kept)"), -1, null, desc -> null);
	/**
	 * The unitless zero only marks a match. The description is built from the layers panel, not
	 * from a number, hence no maker.
	 */
	private static final Kind LAYERED = new Kind(Intl.intl("Layered"), -1, null,
		desc -> desc instanceof LayeredSurfDesc ? SIUS.newud(0, UnitSystem.UNITLESS) : null);
	/**
	 * Order matters: show takes the first kind whose value is non-null. Inert's zero is also only
	 * a match marker. A burner whose heat release is not HRRPUA, or a supply or exhaust whose rate
	 * is not a ValRate, matches no kind here and shows as OTHER.
	 */
	private static final List<Kind> KINDS = List.of(
		new Kind(Intl.intl("Inert"), -1, v -> Surface.newBasicDesc(), desc -> Surface.isBasicDesc(desc) ? SIUS.newud(0, UnitSystem.UNITLESS) : null),
		new Kind(Intl.intl("Burner, HRRPUA"), UnitSystem.HEAT_FLUX,
			v -> new BurnerSurfDesc(new HeatRelease(new HeatRelease.HRRPUA(v)), null),
			desc -> desc instanceof BurnerSurfDesc b && b.d_heatRelease.d_type instanceof HeatRelease.HRRPUA h ? h.val : null),
		new Kind(Intl.intl("Fixed temperature"), UnitSystem.TEMPERATURE, v -> new ConstantTempSurfDesc(v, null),
			desc -> desc instanceof ConstantTempSurfDesc c ? c.d_temp : null),
		new Kind(Intl.intl("Supply, velocity"), UnitSystem.VELOCITY,
			v -> new BlowerSurfDesc(new AirFlow(new AirFlow.ValRate(v, null)), null),
			desc -> desc instanceof BlowerSurfDesc b && b.d_airFlow.d_rate instanceof AirFlow.ValRate r ? r.val : null),
		new Kind(Intl.intl("Exhaust, velocity"), UnitSystem.VELOCITY,
			v -> new InFlowSurfDesc(new AirFlow(new AirFlow.ValRate(v, null))),
			desc -> desc instanceof InFlowSurfDesc i && i.d_airFlow.d_rate instanceof AirFlow.ValRate r ? r.val : null),
		LAYERED, OTHER);

	public SurfaceManagerDlg(JFrame owner) {
		super(owner, Intl.intl("Edit Surfaces"), false);
	}

	public void init(SurfaceManager surfaces, Surface init) {
		PropsEditor<Surface> editor = new PropsEditor<>();
		editor.text(Intl.intl("Description (FYI)"), surf -> Objects.toString(surf.getFYI(), ""), Surface::setFYI);
		guiComboBox<Kind> kind = new guiComboBox<>(KINDS.toArray(new Kind[0]));
		// The value field comes from the editor, presumably so that typing in it marks the editor
		// modified like its other fields.
		guiTextField value = editor.textField();
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		row.add(kind);
		row.add(value);
		LayersPanel layers = new LayersPanel(() -> editor.setModified(true));
		JPanel rows = new JPanel(new BorderLayout(0, 4));
		rows.add(row, BorderLayout.NORTH);
		rows.add(layers, BorderLayout.CENTER);
		editor.new Field<ISurfDesc>(Intl.intl("Type"), rows, Surface::getSurfDesc, Surface::setSurfDesc) {
			// The description last shown. value() returns it untouched for OTHER and for unedited
			// values, and it decides whether Layered is new or an edit.
			private ISurfDesc d_shown;

			@Override
			protected void show(ISurfDesc desc) {
				d_shown = desc;
				Kind shown = KINDS.stream().filter(k -> k.value.apply(desc) != null).findFirst().orElse(OTHER);
				kind.setSelectedItem(shown);
				UnitDouble v = shown.value.apply(desc);
				// Only kinds with a unit read v, and for them v is non-null because the kind
				// matched. Example: Fixed temperature shows the stored temperature converted to
				// the SI temperature unit, written by Double.toString.
				value.setText(shown.unitType < 0 ? "" : Double.toString(v.getValue(SIUS.unit(shown.unitType))));
				// The layers are loaded for every kind, with null clearing the table, so that
				// switching to Layered later offers the model's current materials.
				// LayersPanel.show hides the panel unless there is a composition.
				layers.show(desc instanceof LayeredSurfDesc l ? l.d_composition : null,
					List.copyOf(Hierarchy.flatten(getDomain().getMaterialMgr().getMembers(), Material.class)));
			}

			@Override
			public ISurfDesc value() {
				Kind chosen = (Kind) kind.getSelectedItem();
				if (chosen == OTHER)
					return d_shown;
				if (chosen == LAYERED) {
					// Switching to Layered from another kind has no old description, so a new one
					// is made with default geometry and a default temperature regulation.
					LayeredSurfDesc old = d_shown instanceof LayeredSurfDesc l ? l : null;
					SurfComposition comp = layers.value(old == null ? null : old.d_composition);
					// This is an identity test: LayersPanel.value returns the old composition
					// itself when nothing was edited, and the old description is then kept as it
					// is.
					return old != null ? (comp == old.d_composition ? old : old.with(comp))
						: new LayeredSurfDesc(IGeometry.DEFAULT, null, null, comp, null, null, false, null,
							new TempRegulation(null), null);
				}
				// This case is Inert, the only remaining kind without a unit. A description that
				// is already basic is kept. Otherwise the maker, which ignores its argument, gets
				// null.
				if (chosen.unitType < 0)
					return chosen.value.apply(d_shown) != null ? d_shown : chosen.make.apply(null);
				double v;
				try {
					v = Double.parseDouble(value.getText().trim());
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(Intl.intl("The surface's value must be a number"));
				}
				// The shown text came from Double.toString of this same conversion, so retyping
				// the displayed number parses to an exactly equal double. Example: 300.0 shown,
				// 300 entered, old description kept; 310 entered, a new description made.
				UnitDouble entered = SIUS.newud(v, chosen.unitType), old = chosen.value.apply(d_shown);
				// an unchanged value keeps the description, with what else it holds (particles, ...)
				return old != null && old.getValue(SIUS.unit(chosen.unitType)) == v ? d_shown : chosen.make.apply(entered);
			}
		};
		// Changing the kind always marks the surface modified and shows the layers only for
		// Layered. The value text is left as typed and is read only for kinds with a unit.
		kind.addActionListener(e -> {
			editor.setModified(true);
			layers.setShown(kind.getSelectedItem() == LAYERED);
		});
		init(surfaces, editor.done(), standardActions(Surface.class, Surface::new), init);
	}

	/** The layers of a layered surface, front first, with a material and thickness each, and its backing. */
	private static class LayersPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		/**
		 * Thickness is entered and shown in metres, the SI length unit used in show and value.
		 */
		private final DefaultTableModel d_rows = new DefaultTableModel(
			new Object[] { Intl.intl("Material"), Intl.intl("Thickness") + " (m)" }, 0);
		private final JTable d_table = new JTable(d_rows);
		/**
		 * The cell editor of the material column. Its names are refilled on each show from the
		 * model's materials.
		 */
		private final JComboBox<String> d_names = new JComboBox<>();
		private final guiComboBox<Backing> d_backing = new guiComboBox<>(Backing.values());
		/**
		 * The materials offered, against which value() looks up each row's name.
		 */
		private List<Material> d_materials = List.of();
		/** The rows and backing shown, to tell whether they were edited. */
		private String d_shown;

		LayersPanel(Runnable modified) {
			super(new BorderLayout(0, 4));
			d_table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(d_names));
			d_table.setPreferredScrollableViewportSize(new Dimension(300, 80));
			d_rows.addTableModelListener(e -> modified.run());
			d_backing.addActionListener(e -> modified.run());
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
			JButton add = new JButton(Intl.intl("Add Layer")), remove = new JButton(Intl.intl("Remove Layer"));
			// A new layer takes the first material name (null when there are none) and a thickness
			// of 0.01 m.
			add.addActionListener(e -> d_rows.addRow(new Object[] { d_names.getItemAt(0), "0.01" }));
			remove.addActionListener(e -> {
				// Only the lead selected row is removed, even when several rows are selected.
				if (d_table.getSelectedRow() >= 0)
					d_rows.removeRow(d_table.getSelectedRow());
			});
			buttons.add(add);
			buttons.add(remove);
			buttons.add(new guiLabel(Intl.intl("Backing")));
			buttons.add(d_backing);
			add(new JScrollPane(d_table), BorderLayout.CENTER);
			add(buttons, BorderLayout.SOUTH);
		}

		void show(SurfComposition comp, List<Material> materials) {
			d_materials = materials;
			d_names.removeAllItems();
			materials.forEach(m -> d_names.addItem(m.getName()));
			d_rows.setRowCount(0);
			// A layer with several components shows their names joined by " + ", but value() looks
			// up each row's text as a single material name.
			for (SurfLayer layer : comp == null ? List.<SurfLayer>of() : comp.d_layers)
				d_rows.addRow(new Object[] {
					layer.d_components.stream().map(c -> c.d_material.getName()).collect(Collectors.joining(" + ")),
					layer.d_thickness == null ? "" : Double.toString(layer.d_thickness.getValue(SIUS.unit(UnitSystem.LENGTH))) });
			// With no composition the backing shows the enum's first value.
			d_backing.setSelectedItem(comp == null ? Backing.values()[0] : comp.d_backing);
			// The snapshot is taken after all rows and the backing are filled, so loading itself
			// never counts as an edit.
			d_shown = shown();
			setShown(comp != null);
		}

		/** Shows or hides the layers, the window grown to hold them. */
		void setShown(boolean on) {
			setVisible(on);
			Window window = SwingUtilities.getWindowAncestor(this);
			if (window != null) {
				Dimension pref = window.getPreferredSize(), size = window.getSize();
				// The window only grows to its preferred size and never shrinks, so hiding the
				// layers leaves it as large as it was.
				window.setSize(Math.max(pref.width, size.width), Math.max(pref.height, size.height));
				window.validate();
			}
		}

		private String shown() {
			// The snapshot is the rows' data vector as text plus the backing; equal text is taken
			// to mean unedited.
			return d_rows.getDataVector() + " " + d_backing.getSelectedItem();
		}

		/** @return the layers entered; the old ones where they were not edited */
		SurfComposition value(SurfComposition old) {
			// A cell still being edited is committed first, or its typed text would be missed both
			// by the snapshot and by the loop.
			if (d_table.isEditing())
				d_table.getCellEditor().stopCellEditing();
			// Returning the same instance lets the Type field keep the old description by its
			// identity test.
			if (old != null && shown().equals(d_shown))
				return old;
			List<SurfLayer> layers = new ArrayList<>();
			for (int r = 0; r < d_rows.getRowCount(); r++) {
				String name = String.valueOf(d_rows.getValueAt(r, 0)).trim();
				Material matl = d_materials.stream().filter(m -> m.getName().equals(name)).findFirst().orElseThrow(
					() -> new IllegalArgumentException(String.format(Intl.intl("No material is named %s"), name)));
				String text = String.valueOf(d_rows.getValueAt(r, 1)).trim();
				double thickness;
				try {
					// An empty cell gives NaN, which passes the check below and stores no
					// thickness. Unparsable text gives 0 and is rejected. Examples: "" gives null,
					// "abc" gives an error, "-1" gives an error.
					thickness = text.isEmpty() ? Double.NaN : Double.parseDouble(text);
				} catch (NumberFormatException e) {
					thickness = 0;
				}
				if (thickness <= 0)
					throw new IllegalArgumentException(Intl.intl("A layer's thickness must be a positive number"));
				// Each row becomes a layer of one component: the material with fraction 1.0.
				layers.add(new SurfLayer(Double.isNaN(thickness) ? null : SIUS.newud(thickness, UnitSystem.LENGTH),
					Set.of(new SurfLayer.SurfComponent(1.0, matl))));
			}
			if (layers.isEmpty())
				throw new IllegalArgumentException(Intl.intl("A layered surface needs a layer"));
			// Changed layers keep the old composition's internal temperature and gas back
			// temperature; a new composition takes the default internal ramp and no gas back
			// temperature.
			return new SurfComposition(old != null ? old.d_tempInternal : SurfComposition.TEMP_RAMP_INTERNAL.getDefault(),
				(Backing) d_backing.getSelectedItem(), old != null ? old.d_gasBackTemp : null, layers);
		}
	}
}
