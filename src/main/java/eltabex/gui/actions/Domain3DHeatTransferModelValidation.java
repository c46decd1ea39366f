package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;
import java.util.List;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.Obstruction;

import thunderheadeng.geometry.AABox;

/**
 * Finds the obstructions with three-dimensional heat conduction (a surface with HT3D) that reach
 * the outer boundary of the domain (the box around the meshes FDS is given): FDS conducts heat in
 * such solids only inside the domain, with no boundary condition where they leave it.
 */
public class Domain3DHeatTransferModelValidation extends ARunFDSValidation {
	public Domain3DHeatTransferModelValidation(EltaBex app, PyroMod mod) {
		super(app, mod);
	}

	/** @return whether the surface conducts heat in three dimensions */
	static boolean isHt3d(Surface surf) {
		// A non-null d_ht3d marks a layered surface as conducting in three dimensions. Any other
		// kind of surface description never does.
		return surf.getSurfDesc() instanceof LayeredSurfDesc layered && layered.d_ht3d != null;
	}

	@Override
	public Collection<IPyroObject> validateModel() {
		AABox domain = new AABox();
		written(d_pyroMod.getGridManager().flatten(Grid.class)).forEach(grid -> domain.union(grid.getBounds()));
		// With no written mesh the box stays invalid, and nothing is flagged.
		if (!domain.isValid())
			return List.of();
		// Index 0 holds the minimum corner and index 1 the maximum.
		double[][] d = corners(domain);
		return written(d_pyroMod.getObstructions().flatten(Obstruction.class))
			.filter(obst -> hasSurface(obst, Domain3DHeatTransferModelValidation::isHt3d)).filter(obst -> {
				double[][] o = corners(obst.getBounds());
				for (int ax = 0; ax < 3; ax++)
					if (o[0][ax] <= d[0][ax] || o[1][ax] >= d[1][ax])
						return true;
				return false;
			}).<IPyroObject>map(obst -> obst).toList();
	}

	@Override
	public Prompt getPrompt(Window owner, int issueCount) {
		return newSelectPrompt(owner, String.format(Intl.intl("%d obstructions with 3D heat transfer (HT3D) reach the "
			+ "boundary of the domain,\nwhere FDS has no boundary condition for the heat in them."), issueCount));
	}

	@Override
	public String getValidationDescription() {
		return Intl.intl("3D Heat Transfer Validation");
	}
}
