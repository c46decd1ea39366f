package eltabex.gui.boundcond;

import java.awt.FlowLayout;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.JFrame;
import javax.swing.JPanel;

import eltabex.Intl;
import eltabex.domain.boundcond.surf.AirFlow;
import eltabex.domain.boundcond.surf.BlowerSurfDesc;
import eltabex.domain.boundcond.surf.BurnerSurfDesc;
import eltabex.domain.boundcond.surf.ConstantTempSurfDesc;
import eltabex.domain.boundcond.surf.HeatRelease;
import eltabex.domain.boundcond.surf.ISurfDesc;
import eltabex.domain.boundcond.surf.InFlowSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.units.UnitDouble;

/**
 * The manager of the surfaces (FDS SURF): the note written with each and its description, how it
 * works: inert, a burner, held at a temperature, a supply or an exhaust. A description of another
 * kind (layers of materials, ...) is kept as it is.
 */
public class SurfaceManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	/** A kind of description with one value: how it is made from the value, and the value read from one. */
	private record Kind(String label, int unitType, Function<UnitDouble, ISurfDesc> make,
		Function<ISurfDesc, UnitDouble> value) {
		@Override
		public String toString() {
			return label + (unitType < 0 ? "" : " (" + SIUS.unit(unitType) + ")");
		}
	}

	private static final Kind OTHER = new Kind(Intl.intl("Other (kept)"), -1, null, desc -> null);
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
		OTHER);

	public SurfaceManagerDlg(JFrame owner) {
		super(owner, Intl.intl("Edit Surfaces"), false);
	}

	public void init(SurfaceManager surfaces, Surface init) {
		PropsEditor<Surface> editor = new PropsEditor<>();
		editor.text(Intl.intl("Description (FYI)"), surf -> Objects.toString(surf.getFYI(), ""), Surface::setFYI);
		guiComboBox<Kind> kind = new guiComboBox<>(KINDS.toArray(new Kind[0]));
		guiTextField value = editor.textField();
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		row.add(kind);
		row.add(value);
		editor.new Field<ISurfDesc>(Intl.intl("Type"), row, Surface::getSurfDesc, Surface::setSurfDesc) {
			private ISurfDesc d_shown;

			@Override
			protected void show(ISurfDesc desc) {
				d_shown = desc;
				Kind shown = KINDS.stream().filter(k -> k.value.apply(desc) != null).findFirst().orElse(OTHER);
				kind.setSelectedItem(shown);
				UnitDouble v = shown.value.apply(desc);
				value.setText(shown.unitType < 0 ? "" : Double.toString(v.getValue(SIUS.unit(shown.unitType))));
			}

			@Override
			public ISurfDesc value() {
				Kind chosen = (Kind) kind.getSelectedItem();
				if (chosen == OTHER)
					return d_shown;
				if (chosen.unitType < 0)
					return chosen.value.apply(d_shown) != null ? d_shown : chosen.make.apply(null);
				double v;
				try {
					v = Double.parseDouble(value.getText().trim());
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(Intl.intl("The surface's value must be a number"));
				}
				UnitDouble entered = SIUS.newud(v, chosen.unitType), old = chosen.value.apply(d_shown);
				// an unchanged value keeps the description, with what else it holds (particles, ...)
				return old != null && old.getValue(SIUS.unit(chosen.unitType)) == v ? d_shown : chosen.make.apply(entered);
			}
		};
		kind.addActionListener(e -> editor.setModified(true));
		init(surfaces, editor.done(), standardActions(Surface.class, Surface::new), init);
	}
}
