package eltabex.io.fds;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;

import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.scenario.ScenarioList;
import eltabex.io.fds.v6.renderers.AFDS6Renderer;

import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * Writes a model, or some of its objects, as FDS input: each object by the record writers of its
 * type, the writers in the order of the records in the file. Objects FDS is not given are left out:
 * those disabled (themselves or a group they are in) unless they are forced to be written, and,
 * when the whole model is written, surfaces, materials and the like that no written record refers
 * to (nor one the model keeps as text) unless forced. The CHID of a model's results is made here from its file name and scenario.
 */
public class FDSRenderer {
	/** Why FDS input is written. */
	public enum RENDER_ORIGIN {
		/** To be saved or copied. */
		DEFAULT,
		/** For a run of FDS as one process. */
		RUN_FDS,
		/** For a run of FDS with MPI, whose processes are given the meshes (MPI_PROCESS). */
		RUN_FDS_MPI,
		/** To be kept in a library: reactions too that are not active in the model. */
		LIBRARY
	}

	/** The file name of a model not saved yet. */
	private static final String UNTITLED = "untitled";

	private final PyroMod d_mod;
	private final FDSRenderProps d_props;
	/** The writers, in the order of their records, with the types each writes. */
	private final Map<AFDS6Renderer, Set<Class<? extends IPyroObject>>> d_renderers = new LinkedHashMap<>();

	FDSRenderer(PyroMod mod, FDSRenderProps props, RENDER_ORIGIN origin, List<AFDS6Renderer> renderers) {
		d_mod = mod;
		// A copy, so the model, origin, IDs and meshes of this writer's writes do not reach the
		// application's settings.
		d_props = props.copyFor(mod, origin);
		for (AFDS6Renderer renderer : renderers) {
			Set<Class<? extends IPyroObject>> types = new HashSet<>();
			renderer.getPyroTypes(types);
			d_renderers.put(renderer, types);
		}
	}

	/** @return the settings of this writer's writes */
	public FDSRenderProps getProps() {
		return d_props;
	}

	/**
	 * Writes the records of the objects and of the objects inside them, each once, leaving out
	 * those FDS is not given.
	 *
	 * @param out made with this writer's settings ({@link #getProps()})
	 * @param ids the IDs objects are written under, and referred to by, where it is not their name
	 */
	public void renderObjects(IFDSRecordRenderer out, Collection<? extends IPyroObject> objs,
		Map<? extends IPyroObject, String> ids) {
		// Objects inside the given ones are written too; an object reached twice is kept once, at
		// its first place.
		Collection<IPyroObject> all = new LinkedIdentityHashSet<>(Hierarchy.flatten(objs, IPyroObject.class));
		// Unlike a write of the whole model, objects are not dropped for not being referred to.
		List<IPyroObject> written = all.stream().filter(FDSRenderer::isGivenToFDS).toList();
		render(out, written, ids);
	}

	/** @return the objects and those their records refer to, directly or through others */
	public Set<IPyroObject> withReferences(Collection<? extends IPyroObject> objs) {
		Set<IPyroObject> all = new LinkedIdentityHashSet<>(objs);
		Deque<IPyroObject> todo = new ArrayDeque<>(objs);
		// Depth first; add is false for an object already found, so references that go round end.
		while (!todo.isEmpty()) {
			IPyroObject obj = todo.pop();
			d_renderers.forEach((renderer, types) -> {
				if (isOfTypes(obj, types))
					renderer.getReferences(obj, ref -> {
						// An object of several writers' types gets the references of each.
						if (all.add(ref))
							todo.push(ref);
					});
			});
		}
		return all;
	}

	/**
	 * Writes the whole model as an FDS input file's text: HEAD first, TAIL last, the records the
	 * model keeps from FDS text it could not place before TAIL.
	 *
	 * @param out made with this writer's settings ({@link #getProps()})
	 */
	public void renderModel(IFDSRecordRenderer out) {
		List<IPyroObject> all = new ArrayList<>();
		// The model is an object itself, written by the writers of its type.
		all.add(d_mod);
		all.addAll(new LinkedIdentityHashSet<>(Hierarchy.flatten(d_mod.getMembers(), IPyroObject.class)));
		all.addAll(new LinkedIdentityHashSet<>(Hierarchy.flatten(d_mod.getHiddenParts(), IPyroObject.class)));
		render(out, selectModelObjects(all), Map.of());
	}

	/** Writes the whole model to the file. */
	public void renderFile(File file) throws IOException {
		FDSStringRenderer out = new FDSStringRenderer(d_props);
		renderModel(out);
		Files.writeString(file.toPath(), out.toString(), StandardCharsets.UTF_8);
	}

	/** Writes the records of the objects to the file (a library of them). */
	public void renderFile(File file, Collection<? extends IPyroObject> objs) throws IOException {
		FDSStringRenderer out = new FDSStringRenderer(d_props);
		renderObjects(out, objs, Map.of());
		Files.writeString(file.toPath(), out.toString(), StandardCharsets.UTF_8);
	}

	private void render(IFDSRecordRenderer out, List<IPyroObject> objs, Map<? extends IPyroObject, String> ids) {
		// The IDs and meshes are set on the settings the writers read through out, which is why
		// out must be made with getProps().
		out.getProps().beginWrite(objs, ids);
		// Writers outside, objects inside: the records are grouped in the writers' order, and
		// within a writer follow the objects' order.
		d_renderers.forEach((renderer, types) -> {
			for (IPyroObject obj : objs)
				if (isOfTypes(obj, types))
					renderer.render(out, obj);
		});
	}

	/**
	 * @return the objects FDS is given, in order: those referred to only where written records
	 *         refer to them
	 */
	private List<IPyroObject> selectModelObjects(List<IPyroObject> all) {
		Set<IPyroObject> written = new LinkedIdentityHashSet<>();
		Set<IPyroObject> onlyReferenced = new LinkedIdentityHashSet<>();
		for (IPyroObject obj : all) {
			if (!isGivenToFDS(obj))
				continue;
			boolean forced = obj instanceof NamedPyroObject named && named.isForceWrite();
			// An object only referred to is written only when a written record, or a kept record,
			// refers to it.
			if (!forced && anyRenderer(obj, AFDS6Renderer::isReferencedOnly))
				onlyReferenced.add(obj);
			else
				written.add(obj);
		}
		Deque<IPyroObject> todo = new ArrayDeque<>(written);
		// the records the model keeps as text may refer to objects too
		Set<String> keptIds = FDSParser.getTexts(d_mod.getUnprocessedRecords());
		// Iterates a copy, as the loop removes from the set.
		for (IPyroObject obj : new ArrayList<>(onlyReferenced))
			if (obj instanceof INamed named && keptIds.contains(d_props.getId(named))) {
				onlyReferenced.remove(obj);
				written.add(obj);
				todo.push(obj);
			}
		while (!todo.isEmpty()) {
			IPyroObject obj = todo.pop();
			d_renderers.forEach((renderer, types) -> {
				if (isOfTypes(obj, types))
					renderer.getReferences(obj, ref -> {
						// remove is true only once for each object, so each enters the queue once;
						// objects disabled or already written are never added here.
						if (onlyReferenced.remove(ref)) {
							written.add(ref);
							todo.push(ref);
						}
					});
			});
		}
		// The result keeps the model's order, not the order references were found in.
		return all.stream().filter(written::contains).toList();
	}

	private boolean anyRenderer(IPyroObject obj, Predicate<AFDS6Renderer> test) {
		return d_renderers.entrySet().stream()
			.anyMatch(entry -> isOfTypes(obj, entry.getValue()) && test.test(entry.getKey()));
	}

	private static boolean isOfTypes(IPyroObject obj, Set<Class<? extends IPyroObject>> types) {
		// isInstance, so a writer of a type writes its subtypes too.
		return types.stream().anyMatch(type -> type.isInstance(obj));
	}

	/** @return whether FDS is given the object: forced to be written, or enabled in enabled groups */
	private static boolean isGivenToFDS(IPyroObject obj) {
		// Forced writing overrides being disabled, also by a group.
		if (obj instanceof NamedPyroObject named && named.isForceWrite())
			return true;
		// The model's own enabled state is not looked at.
		for (IPyroObject o = obj; o != null && !(o instanceof PyroMod); o = o.getParent())
			if (!o.isEnabled())
				return false;
		return true;
	}

	// -- The CHID

	/**
	 * @param fileName the name of the model's file (or of an FDS file); null for a model not saved
	 * @param scenario the scenario whose CHID it is; null for none named
	 * @return the CHID of the results: the file's name without extension, with the scenario's name
	 *         after an underscore; characters FDS does not take in a CHID (spaces, periods, ...)
	 *         become underscores, letters of any script are kept
	 */
	public static String getChidUtf8(String fileName, String scenario) {
		// Only the last extension is dropped: run.v2.fds gives run.v2, then run_v2.
		String name = fileName == null ? UNTITLED : FilenameUtils.removeExtension(new File(fileName).getName());
		if (scenario != null && !scenario.isEmpty())
			name += "_" + scenario;
		StringBuilder chid = new StringBuilder();
		// By code point, so a character outside the BMP becomes one underscore. Büro 1.fds with
		// scenario A gives Büro_1_A.
		name.codePoints().forEach(c -> chid.appendCodePoint(
			Character.isLetterOrDigit(c) || c == '-' || c == '_' ? c : '_'));
		return chid.toString();
	}

	/**
	 * @return the CHID as {@link #getChidUtf8(String, String)} makes it, in US-ASCII: accents are
	 *         dropped from letters, other characters beyond ASCII become underscores
	 */
	public static String getChidUsAscii(String fileName, String scenario) {
		// NFD splits an accented letter into the letter and its marks, which are removed: Büro_1_A
		// gives Buro_1_A. Letters with no ASCII base become underscores.
		String chid = Normalizer.normalize(getChidUtf8(fileName, scenario), Normalizer.Form.NFD)
			.replaceAll("\\p{M}", "");
		StringBuilder ascii = new StringBuilder();
		chid.codePoints().forEach(c -> ascii.appendCodePoint(c < 128 ? c : '_'));
		return ascii.toString();
	}

	/** @return the scenario named in the CHID of the model's results: the active one, none when it is the only one */
	public static String getDefaultScenarioNameForChid(ScenarioList scenarios) {
		// With one scenario the CHID is the file name alone.
		return scenarios.getMembers().size() > 1 ? scenarios.getActive().getName() : null;
	}
}
