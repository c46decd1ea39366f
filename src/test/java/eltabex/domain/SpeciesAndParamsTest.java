/*
 * Tests model settings and their undo: the active reaction, the single background species, the
 * default surface and the surfaces that may replace it when it is deleted, per-scenario enabled
 * states, and the archiving and restoring of a results directory. Edits run through
 * ModelTestBase.run, one undo session each, so each undo reverses only the last session. Observers
 * added to the model's events collect batches to show which objects a change reports.
 */
package eltabex.domain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eltabex.ModelTestBase;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.scenario.Scenario;
import eltabex.domain.scenario.ScenarioList;
import eltabex.domain.tasks.AddTask;

import thunderheadeng.util.Events;

class SpeciesAndParamsTest extends ModelTestBase {
	@Test
	void activeReactionAndSingleBackgroundSpeciesAreUndone() {
		Reaction r1 = new Reaction("r1", Reaction.ReacType.SIMPLE), r2 = new Reaction("r2", Reaction.ReacType.SIMPLE);
		ExSpecList specs = d_mod.getExSpecList();
		ExSpec a = new ExSpec("a", ExSpec.TYPE_FORMULA), b = new ExSpec("b", ExSpec.TYPE_FORMULA);
		run("Add", undo -> {
			AddTask.add(undo, d_mod.getReactions(), r1, r2);
			AddTask.add(undo, specs, a, b);
		});
		// Once species are added, the species list is one of the model's members.
		assertTrue(d_mod.getMembers().contains(specs));
		run("Set Active Reaction", undo -> d_mod.getReactions().taskSetActiveReaction(undo, r1));
		run("Set Active Reaction", undo -> d_mod.getReactions().taskSetActiveReaction(undo, r2));
		// Undoing the second set makes r1 the only active reaction again.
		d_mod.undoStack().undo();
		assertEquals(List.of(r1), d_mod.getReactions().getActiveReactions());

		run("Set Background Species", undo -> specs.taskSetBackgroundSpecies(undo, a));
		// The observer is added after a is set, so batches holds only the events from setting b.
		List<Events> batches = new ArrayList<>();
		d_mod.getEvents().addObserver(batches::add);
		run("Set Background Species", undo -> specs.taskSetBackgroundSpecies(undo, b));
		assertTrue(b.isBackgroundSpec());
		assertFalse(a.isBackgroundSpec(), "one background species only");
		// the actions' states follow the species' own change events
		assertTrue(batches.stream().anyMatch(e -> e.getEvents(ExSpec.class).getChangedObjs().containsAll(List.of(a, b))));
		// The clone holds its own species objects and keeps which one is the background, found
		// here by name.
		ExSpecList copy = specs.clone();
		assertEquals("b", copy.getBackgroundSpecies().getName());
		assertNotSame(b, copy.getBackgroundSpecies());
		d_mod.undoStack().undo();
		assertSame(a, specs.getBackgroundSpecies());
		// Passing null clears the background species; the undo after it sets a again.
		run("Clear", undo -> specs.taskSetBackgroundSpecies(undo, null));
		assertFalse(a.isBackgroundSpec());
		d_mod.undoStack().undo();
		assertTrue(a.isBackgroundSpec());
		// A predefined species is known by name, while get on the list returns null for it here.
		assertTrue(ExSpecList.isPredefinedSpecies("CARBON DIOXIDE"));
		assertNull(specs.get("CARBON DIOXIDE"));
	}

	@Test
	void defaultSurfaceIsSetUndoneAndKeptValid() {
		Surface inert = d_mod.getSurfaceMgr().get(PredefSurf.INERT);
		Surface mine = new Surface("mine");
		run("Add", undo -> AddTask.add(undo, d_mod.getSurfaceMgr(), mine));
		// A surface added by the user does not become the default; the predefined INERT surface
		// stays.
		assertSame(inert, d_mod.getDefaultSurface());
		List<Events> batches = new ArrayList<>();
		d_mod.getEvents().addObserver(batches::add);
		SimParams.Misc misc = d_mod.getSimParams().getMisc();
		run("Set Default Surface", undo -> misc.taskSetSurfDefault(undo, mine));
		assertSame(mine, d_mod.getDefaultSurface());
		// The change is reported as an event on SimParams.Misc, the object whose task set it.
		assertTrue(batches.stream().anyMatch(e -> e.isAffected(SimParams.Misc.class)));
		d_mod.undoStack().undo();
		assertSame(inert, d_mod.getDefaultSurface());

		// a deleted default surface can only be replaced by a surface that may be a default
		Set<IPyroObject> options = new HashSet<>(d_mod.getSurfaceMgr().getMembers());
		// null, the choice of no replacement, is added so the filter can be seen to remove it.
		options.add(null);
		// Filters the options in place for the deleted mine: INERT and mine remain, while null and
		// the OPEN surface are removed.
		misc.removeInvalidReplacements(mine, options);
		assertTrue(options.contains(inert) && options.contains(mine));
		assertFalse(options.contains(null) || options.contains(d_mod.getSurfaceMgr().get(PredefSurf.OPEN)));
	}

	@Test
	void scenariosKeepTheirOwnEnabledStates() {
		NamedPyroObject obj = new NamedPyroObject("obj");
		run("Add", undo -> AddTask.add(undo, d_mod.getObstructions(), obj));
		ScenarioList scenarios = d_mod.getScenarios();
		// The list starts with an active scenario, first; second is added without an undo session.
		Scenario first = scenarios.getActive(), second = new Scenario("second");
		scenarios.add(second);
		List<IPyroObject> objs = List.of(obj);

		// While second is active the object is disabled, and that state is recorded into second.
		scenarios.setActive(second);
		obj.setEnabled(false);
		second.recordStatus(objs);
		// Switching back to first shows its own state, enabled; switching to second again applies
		// its recorded disabled state.
		scenarios.setActive(first);
		assertTrue(obj.isEnabled());
		assertTrue(first.objsAreEnabled(objs));
		assertTrue(second.objsAreDisabled(objs));
		scenarios.setActive(second);
		assertFalse(obj.isEnabled());
	}

	@Test
	void archivedResultsAreRestored(@TempDir Path dir) throws IOException {
		File results = dir.resolve("case").toFile();
		// The results directory holds one file at the top and one in a subdirectory, so archiving
		// has to keep the tree.
		Files.createDirectories(results.toPath().resolve("sub"));
		Files.writeString(results.toPath().resolve("case.out"), "out");
		Files.writeString(results.toPath().resolve("sub/case_hrr.csv"), "hrr");
		ResultsArchive archive = new ResultsArchive();
		// Each method in turn archives the same results: the archive must exist, a second archive
		// of the same name must fail with IOException, and restoring into a new directory must
		// bring back the nested file and remove the archive.
		for (ResultsArchive.IMethod method : ResultsArchive.ALL_METHODS) {
			String name = "run_" + method;
			// With true the results stay in place for the next method; with false, below, they are
			// moved out and the directory is left empty.
			method.archive(results, dir.toFile(), name, true, null);
			assertTrue(method.exists(dir.toFile(), name));
			assertThrows(IOException.class, () -> method.archive(results, dir.toFile(), name, true, null));
			archive.addArchive(new ResultsArchive.Record(name, method, 0));

			// Restored into ~name, beside the archives.
			File out = dir.resolve("~" + name).toFile();
			method.restore(dir.toFile(), name, out, false);
			assertEquals("hrr", Files.readString(out.toPath().resolve("sub/case_hrr.csv")));
			assertFalse(method.exists(dir.toFile(), name));
		}
		// Each recorded archive has been restored away, so none is active.
		assertTrue(archive.getActiveArchives(dir.toFile()).isEmpty());
		ResultsArchive.IMethod method = ResultsArchive.ALL_METHODS.iterator().next();
		method.archive(results, dir.toFile(), "moved", false, null);
		assertEquals(0, results.list().length);
		// Archiving a directory into a directory inside it throws.
		assertThrows(IOException.class, () -> method.archive(dir.toFile(), results, "inside", true, null));
	}
}
