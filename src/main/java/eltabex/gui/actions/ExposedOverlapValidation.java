package eltabex.gui.actions;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.RefinementZoneUtil;

/**
 * Finds the meshes that overlap another mesh: FDS solves the overlap twice, and each mesh takes
 * its boundary values from whichever mesh it finds first, so the results there are unreliable.
 * The meshes compared are those FDS gets (refined by the refinement zones); meshes that only touch
 * are fine.
 */
public class ExposedOverlapValidation extends ARunFDSValidation {
	/** The share of the smaller mesh's cell size under which an overlap counts as touching. */
	private static final double EPS = 1e-3;

	private final RefinementZoneUtil.RefinementResults d_results;

	public ExposedOverlapValidation(EltaBex app, PyroMod mod, RefinementZoneUtil.RefinementResults results) {
		super(app, mod);
		d_results = results;
	}

	@Override
	public Collection<IPyroObject> validateModel() {
		List<RefinementZoneUtil.RefinementTree> meshes = new ArrayList<>();
		// Only parents whose grid is a Grid are compared. Each is checked through its leaves, the
		// meshes left after refinement, so a refined mesh is tested by its pieces.
		d_results.streamParents().filter(tree -> tree.grid() instanceof Grid).forEach(meshes::add);
		// Keeps each mesh once, in the order found, even when it overlaps several others.
		Collection<IPyroObject> overlapping = new LinkedHashSet<>();
		// Each pair of parents is tested once. A parent's own leaves are never tested against each
		// other.
		for (int a = 0; a < meshes.size(); a++)
			for (int b = a + 1; b < meshes.size(); b++)
				if (overlap(meshes.get(a).leaves(), meshes.get(b).leaves())) {
					overlapping.add(meshes.get(a).grid());
					overlapping.add(meshes.get(b).grid());
				}
		return overlapping;
	}

	private static boolean overlap(List<Grid> as, List<Grid> bs) {
		for (Grid a : as)
			for (Grid b : bs)
				if (overlap(a, b))
					return true;
		return false;
	}

	/** @return whether the meshes share a volume, not just a face */
	private static boolean overlap(Grid a, Grid b) {
		double[][] ca = corners(a.getBounds()), cb = corners(b.getBounds());
		for (int ax = 0; ax < 3; ax++) {
			// The tolerance scales with the finer of the two meshes on this axis. For example, 1 m
			// in 10 cells against 2 m in 10 cells gives a cell of 0.1 m, so sharing up to 0.0001 m
			// counts as touching.
			double cell = Math.min((ca[1][ax] - ca[0][ax]) / a.getIJK()[ax], (cb[1][ax] - cb[0][ax]) / b.getIJK()[ax]);
			// An axis where the shared length is within the tolerance, or negative because the
			// meshes are apart, rules out a shared volume.
			if (Math.min(ca[1][ax], cb[1][ax]) - Math.max(ca[0][ax], cb[0][ax]) <= EPS * cell)
				return false;
		}
		return true;
	}

	@Override
	public Prompt getPrompt(Window owner, int issueCount) {
		return newSelectPrompt(owner, String.format(Intl.intl("%d meshes overlap other meshes. FDS computes the "
			+ "overlapping volume in each of them,\nand the results there may be wrong."), issueCount));
	}

	@Override
	public String getValidationDescription() {
		return Intl.intl("Mesh Overlap Validation");
	}
}
