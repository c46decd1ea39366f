package eltabex.gui.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.signals.AInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.ISignalSource;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;
import eltabex.util.Util;

import thunderheadeng.util.IdentityHashSet;

/**
 * The manager of the activation controls (FDS CTRL): the devices and controls whose signals
 * switch each on, any one of them sufficing.
 */
public class ControlDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	/** An output that a control can be connected to, named by its source. */
	private record Output(IOutPin pin) {
		@Override
		public String toString() {
			ISignalSource src = pin.getAttachedSource();
			return Util.getName(src) + (src.getOutputPins().size() > 1 ? " " + pin.getName() : "");
		}
	}

	private final PyroMod d_mod;

	public ControlDlg(JFrame owner, PyroMod mod) {
		super(owner, Intl.intl("Edit Controls"), true);
		d_mod = mod;
	}

	public void init(ControlMgr controls, ControlBridge init) {
		PropsEditor<ControlBridge> editor = new PropsEditor<>();
		JList<Output> inputs = new JList<>();
		inputs.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		inputs.setVisibleRowCount(8);
		inputs.addListSelectionListener(e -> editor.setModified(true));
		editor.new Field<Set<IOutPin>>(Intl.intl("Inputs"), new JScrollPane(inputs),
			ctrl -> new IdentityHashSet<>(ctrl.getInputPin().getConnections()), null) {
			@Override
			protected void show(Set<IOutPin> connected) {
				AInPin in = editor.getCurrent().getInputPin();
				List<Output> outputs = new ArrayList<>();
				for (ISignalSource src : Hierarchy.flatten(d_mod.getMembers(), ISignalSource.class))
					if (src != editor.getCurrent())
						for (IOutPin pin : src.getOutputPins())
							if (in.isCompatible(pin) || connected.contains(pin))
								outputs.add(new Output(pin));
				inputs.setListData(outputs.toArray(new Output[0]));
				for (int m = 0; m < outputs.size(); m++)
					if (connected.contains(outputs.get(m).pin()))
						inputs.addSelectionInterval(m, m);
			}

			@Override
			public Set<IOutPin> value() {
				Set<IOutPin> pins = new IdentityHashSet<>();
				for (Output out : inputs.getSelectedValuesList())
					pins.add(out.pin());
				return pins;
			}
		}.setInTask((undo, ctrl, pins) -> {
			undo.insertUndoEntry_restore(ctrl);
			ctrl.getInputPin().disconnectAll();
			for (IOutPin pin : pins)
				ctrl.getInputPin().connect(pin);
			ctrl.changedEvt();
		});
		init(controls, editor.done(), standardActions(ControlBridge.class,
			name -> new ControlBridge(name, ControlBridge.Kind.ACTIVATION)), init);
	}
}
