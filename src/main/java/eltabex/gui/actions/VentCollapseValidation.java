package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;
import java.util.List;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.geom.Vent;

/**
 * Finds the vents that vanish on the meshes: FDS moves each edge of a vent to the nearest cell
 * boundary, so a vent narrower than about half a cell along either of its sides has no area left
 * in any mesh it lies on, and does nothing.
 */
public class VentCollapseValidation extends ARunFDSValidation {
	public VentCollapseValidation(EltaBex app, PyroMod mod) {
		super(app, mod);
	}

	@Override
	public Collection<IPyroObject> validateModel() {
		// The meshes as refined, which are the ones FDS gets.
		List<Grid> meshes = d_pyroMod.getRefinementResults().streamLeaves().toList();
		return written(d_pyroMod.getObstructions().flatten(Vent.class)).filter(vent -> {
			double[][] v = corners(vent.getBounds());
			boolean onMesh = false;
			for (Grid mesh : meshes) {
				double[][] m = corners(mesh.getBounds());
				int[] ijk = mesh.getIJK();
				int plane = 0;
				// The thinnest axis is taken as the vent's normal, and only the other two need an
				// area. On a tie, the lower axis wins.
				for (int ax = 1; ax < 3; ax++)
					if (v[1][ax] - v[0][ax] < v[1][plane] - v[0][plane])
						plane = ax;
				boolean lies = true, area = true;
				for (int ax = 0; ax < 3; ax++) {
					// Faces that only touch still count as lying on the mesh.
					lies &= v[0][ax] <= m[1][ax] && m[0][ax] <= v[1][ax];
					if (ax != plane) {
						double cell = (m[1][ax] - m[0][ax]) / ijk[ax];
						// Edges are rounded to the nearest cell boundary and kept inside the mesh.
						// With 0.2 m cells, edges at 0.45 and 0.55 give 2 and 3 and keep an area,
						// while 0.42 and 0.48 both give 2 and leave none.
						long lo = Math.max(0, Math.round((v[0][ax] - m[0][ax]) / cell));
						long hi = Math.min(ijk[ax], Math.round((v[1][ax] - m[0][ax]) / cell));
						area &= hi > lo;
					}
				}
				// One mesh where the vent keeps an area is enough to pass.
				if (lies && area)
					return false;
				onMesh |= lies;
			}
			// Vents that lie on no mesh are not reported by this check.
			return onMesh;
		}).<IPyroObject>map(vent -> vent).toList();
	}

	@Override
	public Prompt getPrompt(Window owner, int issueCount) {
		return newSelectPrompt(owner, String.format(Intl.intl("%d vents are too small for the mesh cells they lie on: "
			+ "fitted to the cells,\nthey have no area, and FDS leaves them out."), issueCount));
	}

	@Override
	public String getValidationDescription() {
		return Intl.intl("Vent Size Validation");
	}
}
