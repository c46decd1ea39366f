package eltabex.gui;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.domain.scenario.Scenario;
import eltabex.domain.scenario.ScenarioList;
import eltabex.domain.tasks.AddTask;
import eltabex.domain.tasks.Tasks;

import thunderheadeng.gui.guiAction;
import thunderheadeng.util.NameGenerator;

/**
 * The manager of the scenarios, the variants of the model that FDS runs each as its own case:
 * new, rename, delete, and which one is active (the one written, its name in the CHID).
 */
public class ScenarioManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	/** Opens the manager on the model's scenarios. */
	public static final guiAction ACTION = new guiAction(Intl.intl("Scenarios") + "...",
		e -> new ScenarioManagerDlg(EltaBex.getApp().getMainFrame(), EltaBex.getApp().getMediator().getScenarios())
			.doModal()) {
		private static final long serialVersionUID = 1L;
	};

	private final ScenarioList d_scenarios;

	public ScenarioManagerDlg(JFrame owner, ScenarioList scenarios) {
		super(owner, Intl.intl("Scenarios"), false);
		d_scenarios = scenarios;
		getList().setFixedCellWidth(160);
		PropsEditor<Scenario> editor = new PropsEditor<>();
		// Active has no plain setter, so preview never changes it and only saving does. Unchecking
		// does nothing: a scenario stops being active only when another one is made active.
		editor.check(Intl.intl("Active"), s -> d_scenarios.getActive() == s, null).setInTask((undo, s, active) -> {
			if (active)
				Tasks.taskReplaceRef(undo, d_scenarios.getActive(), s, d_scenarios::setActive);
		});
		init(scenarios, editor.done(), new guiAction[] { new guiAction(Intl.intl("New"), evt -> newScenario()) {
			private static final long serialVersionUID = 1L;
		}, new RenameAction<Scenario>(this), new DeleteScenarioAction() }, scenarios.getActive());
	}

	/** Adds a scenario with a name no other has. */
	private void newScenario() {
		if (!preSave())
			return;
		Scenario scenario = new Scenario(new NameGenerator(Intl.intl("Scenario"),
			d_scenarios.getMembers().stream().map(Scenario::getName).collect(Collectors.toSet())).generateName());
		runTask(Intl.intl("New Scenario"), undo -> AddTask.add(undo, d_scenarios, scenario), scenario);
	}

	/** Deletes the scenario chosen, but not the last one; another one becomes active in place of it. */
	private class DeleteScenarioAction extends guiAction {
		private static final long serialVersionUID = 1L;

		DeleteScenarioAction() {
			super(Intl.intl("Delete"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			Scenario scenario = (Scenario) getCurrent();
			// The warning is shown here, and the next check then returns without deleting.
			if (scenario != null && d_scenarios.getMembers().size() < 2)
				JOptionPane.showMessageDialog(ScenarioManagerDlg.this, Intl.intl("A model has at least one scenario."),
					Intl.intl("Delete"), JOptionPane.WARNING_MESSAGE);
			if (scenario == null || d_scenarios.getMembers().size() < 2 || !preSave())
				return;
			// There are at least two scenarios here, so another one always exists. The first one
			// in list order is taken.
			Scenario other = d_scenarios.getMembers().stream().filter(s -> s != scenario).findFirst().orElseThrow();
			runTask(Intl.intl("Delete Scenario"), undo -> {
				// The active scenario is moved before the delete, in the same undo step, so the
				// active one is never a deleted scenario.
				if (d_scenarios.getActive() == scenario)
					Tasks.taskReplaceRef(undo, scenario, other, d_scenarios::setActive);
				Tasks.taskDelete(undo, List.of(scenario));
			}, other);
		}
	}
}
