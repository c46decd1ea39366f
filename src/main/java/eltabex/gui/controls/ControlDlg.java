/*
 * Edits controls through PropsEditor fields that share the function combo box. The function field
 * refills its choices for the current control, and the values text and a hint describe its
 * parameters. The Inputs field lists the outputs the chosen function can take. Two lists choose
 * the controllable objects the control creates or opens and those it removes or closes. The
 * function and values fields have no setter: they are written together with the inputs by the
 * Inputs field's task through setNetwork. The object lists write connections in their own undo
 * tasks.
 */
package eltabex.gui.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.controls.AControl;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.controls.ControlFunction;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.controls.LogicOps.AIntCompareOp;
import eltabex.domain.controls.MathOps.CountOp;
import eltabex.domain.geom.AFDSObject;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.domain.signals.SignalsUtil;
import eltabex.domain.signals.SignalsUtil.Output;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;

import thunderheadeng.gui.guiComboBox;
import thunderheadeng.util.IdentityHashSet;

/**
 * The manager of the controls (FDS CTRL) of the three kinds: those that activate objects, the
 * detectors, which put out on/off too, and the math controls, which put out a value. Each does a
 * {@link ControlFunction} of its inputs (the devices and other controls it is connected to) with
 * its values; a control that puts out on/off creates or removes the obstructions and holes, and
 * opens or closes the vents, chosen for it.
 */
public class ControlDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	/** What the network of a control is made of: its function, the values of that, its inputs. */
	private record Network(ControlFunction fn, String values, Set<IOutPin> inputs) {
	}

	private final PyroMod d_mod;
	/**
	 * Starts empty and is refilled in show with the functions that ControlFunction.of offers for
	 * the current control.
	 */
	private final guiComboBox<ControlFunction> d_function = new guiComboBox<>(new ControlFunction[0]);
	/**
	 * Its text is set only when a function is chosen; the field around it neither shows nor writes
	 * anything.
	 */
	private final JLabel d_hint = new JLabel();
	private final JList<Output> d_inputs = new JList<>();
	/**
	 * Kept so that listInputs, called from listeners, can read the control being edited.
	 */
	private PropsEditor<ControlBridge> d_editor;

	public ControlDlg(JFrame owner, PyroMod mod) {
		super(owner, Intl.intl("Edit Controls"), true);
		d_mod = mod;
	}

	public void init(ControlMgr controls, ControlBridge init) {
		PropsEditor<ControlBridge> editor = d_editor = new PropsEditor<>();
		editor.new Field<ControlFunction>(Intl.intl("Function"), d_function,
			ctrl -> ControlFunction.find(ControlFunction.of(ctrl), ctrl.getFunction()), null) {
			@Override
			protected void show(ControlFunction fn) {
				d_function.removeAllItems();
				ControlFunction.of(editor.getCurrent()).forEach(d_function::addItem);
				d_function.setSelectedItem(fn);
			}

			@Override
			public ControlFunction value() {
				return (ControlFunction) d_function.getSelectedItem();
			}
		};
		PropsEditor<ControlBridge>.Field<String> values = editor.text(Intl.intl("Values"),
			ctrl -> ControlFunction.valuesOf(ctrl.getFunction()), null);
		// A field only to place the hint label in the editor's layout; it holds no value of the
		// control.
		editor.new Field<String>("", d_hint, ctrl -> "", null) {
			@Override
			protected void show(String value) {
			}

			@Override
			public String value() {
				return "";
			}
		};
		d_inputs.setVisibleRowCount(5);
		d_inputs.addListSelectionListener(e -> editor.setModified(true));
		// Bundling function, values and inputs into one value lets the single task below write all
		// three together.
		editor.new Field<Network>(Intl.intl("Inputs"), scroll(d_inputs), ctrl -> new Network(
			ControlFunction.find(ControlFunction.of(ctrl), ctrl.getFunction()), ControlFunction.valuesOf(ctrl.getFunction()),
			new IdentityHashSet<>(ctrl.getInputs())), null) {
			@Override
			protected void show(Network network) {
				listInputs(network.inputs());
			}

			@Override
			public Network value() {
				ControlFunction fn = (ControlFunction) d_function.getSelectedItem();
				// Called only for its check of the values entered: the control made is thrown
				// away, and if make throws, value() fails before any task runs.
				fn.make(values.value(), editor.getCurrent().getName());
				Set<IOutPin> pins = new IdentityHashSet<>();
				for (Output out : d_inputs.getSelectedValuesList())
					pins.add(out.pin());
				return new Network(fn, values.value(), pins);
			}
		}.setInTask((undo, ctrl, network) -> {
			// The restore entry is taken before setNetwork, so undo brings back the old function
			// and inputs together.
			undo.insertUndoEntry_restore(ctrl);
			ctrl.setNetwork(network.fn().make(network.values(), ctrl.getName()), network.inputs());
		});
		activated(editor, Intl.intl("Creates / opens"), false);
		activated(editor, Intl.intl("Removes / closes"), true);
		// A new function can take other kinds of inputs, so the list is rebuilt, keeping the
		// selection of any selected pins it still offers. The null check skips changes made while
		// no control is shown.
		d_function.addActionListener(e -> {
			if (d_function.getSelectedItem() instanceof ControlFunction fn && editor.getCurrent() != null) {
				d_hint.setText(fn.values());
				Set<IOutPin> pins = new IdentityHashSet<>();
				d_inputs.getSelectedValuesList().forEach(out -> pins.add(out.pin()));
				listInputs(pins);
				editor.setModified(true);
			}
		});
		// The first standard action is relabelled as making activation controls, and the detector
		// and math actions are inserted right after it at positions 1 and 2.
		List<Action> actions = new ArrayList<>(List.of(standardActions(ControlBridge.class,
			name -> new ControlBridge(name, ControlBridge.Kind.ACTIVATION))));
		actions.get(0).putValue(Action.NAME, Intl.intl("New Activation..."));
		actions.add(1, newAction(ControlBridge.Kind.DETECTOR, Intl.intl("New Detector...")));
		actions.add(2, newAction(ControlBridge.Kind.MATH, Intl.intl("New Math...")));
		init(controls, editor.done(), actions.toArray(new Action[0]), init);
	}

	private Action newAction(ControlBridge.Kind kind, String label) {
		Action action = new NewAction<>(ControlBridge.class, name -> new ControlBridge(name, kind));
		action.putValue(Action.NAME, label);
		return action;
	}

	/** Lists the outputs the function chosen takes, the given ones chosen. */
	private void listInputs(Set<IOutPin> chosen) {
		ControlBridge ctrl = d_editor.getCurrent();
		ControlFunction fn = (ControlFunction) d_function.getSelectedItem();
		List<Output> outputs = new ArrayList<>();
		// A negative count means the function takes no inputs, so the list stays empty.
		if (fn != null && fn.count() >= 0) {
			// A throwaway control is made from four zero values only to learn which input pin to
			// match outputs against. When it is null, the control's own pin is used; integer
			// comparisons are matched against a CountOp's input.
			AControl made = fn.make().apply(new double[4]);
			IInPin in = made == null ? ctrl.getInputPin()
				: made instanceof AIntCompareOp ? new CountOp().getInputPin() : made.getInputPin();
			outputs.addAll(SignalsUtil.getOutputsFor(d_mod, ctrl, in));
		}
		d_inputs.setListData(outputs.toArray(new Output[0]));
		// Chosen pins are matched by identity, as the sets are IdentityHashSets, and reselected
		// after the list data is replaced.
		for (int m = 0; m < outputs.size(); m++)
			if (chosen.contains(outputs.get(m).pin()))
				d_inputs.addSelectionInterval(m, m);
	}

	/**
	 * Adds the list of the objects the control chosen activates: creates (opens) them, or removes
	 * (closes) them.
	 */
	private void activated(PropsEditor<ControlBridge> editor, String label, boolean removes) {
		JList<AFDSObject> list = new JList<>();
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setVisibleRowCount(3);
		list.addListSelectionListener(e -> editor.setModified(true));
		// An object belongs in this list when its input is connected to the control's first output
		// and its removed-when-active flag equals removes.
		editor.new Field<Set<AFDSObject>>(label, scroll(list), ctrl -> {
			Set<AFDSObject> objs = new IdentityHashSet<>();
			for (AFDSObject obj : controllable(ctrl))
				if (obj.getInputPin().isConnected(ctrl.getOutputPins().get(0)) && obj.isRemovedWhenActive() == removes)
					objs.add(obj);
			return objs;
		}, null) {
			@Override
			protected void show(Set<AFDSObject> objs) {
				List<AFDSObject> all = controllable(editor.getCurrent());
				list.setListData(all.toArray(new AFDSObject[0]));
				for (int m = 0; m < all.size(); m++)
					if (objs.contains(all.get(m)))
						list.addSelectionInterval(m, m);
			}

			@Override
			public Set<AFDSObject> value() {
				return new IdentityHashSet<>(list.getSelectedValuesList());
			}
		}.setInTask((undo, ctrl, objs) -> {
			IOutPin out = ctrl.getOutputPins().get(0);
			for (AFDSObject obj : controllable(ctrl)) {
				boolean chosen = objs.contains(obj);
				// Objects whose state already matches their selection are skipped, so they get no
				// undo entry. An unchosen object reaching the next step is connected with this
				// list's flag; a chosen one is either unconnected or has the other flag.
				if (chosen == (obj.getInputPin().isConnected(out) && obj.isRemovedWhenActive() == removes))
					continue;
				undo.insertUndoEntry_restore(obj);
				// Chosen objects are connected to the output; unchosen ones that are connected to
				// it are disconnected by an empty Output.
				if (chosen || obj.getInputPin().isConnected(out))
					SignalsUtil.connectOnly(obj, new Output(chosen ? out : null));
				// Unchosen objects keep their flag, so removing an object from this list only
				// disconnects it.
				obj.setRemovedWhenActive(chosen ? removes : obj.isRemovedWhenActive());
			}
		});
	}

	/** @return the list, scrolled, kept as high as its rows when the dialog is small */
	private static JScrollPane scroll(JList<?> list) {
		JScrollPane pane = new JScrollPane(list);
		// The minimum equals the preferred size, so the list keeps its visible rows when the
		// dialog is made small.
		pane.setMinimumSize(pane.getPreferredSize());
		return pane;
	}

	/** @return the model's objects a control can create or remove that take the control's output */
	private List<AFDSObject> controllable(ControlBridge ctrl) {
		// Matches against the control's first output pin only, the same pin the object lists
		// connect to.
		return Hierarchy.flatten(d_mod.getMembers(), AFDSObject.class).stream()
			.filter(obj -> obj.isControllable() && obj.getInputPin().isCompatible(ctrl.getOutputPins().get(0))).toList();
	}
}
