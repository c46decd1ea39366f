package eltabex.gui.grid;

import java.util.List;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.IGridObj;
import eltabex.geom.Geometry;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;

import thunderheadeng.units.UnitPoint3D;

/** The manager of the meshes (FDS MESH): their corners and numbers of cells. */
public class GridManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	public GridManagerDlg(JFrame owner) {
		super(owner, Intl.intl("Edit Meshes"), false);
		setItemType(Grid.class);
	}

	public void init(GridList grids, IGridObj init) {
		PropsEditor<Grid> editor = new PropsEditor<>();
		editor.point(Intl.intl("Min"), g -> g.getMinPoint().getPoint3dValue(Geometry.LU),
			(g, p) -> g.setBounds(new UnitPoint3D(p, Geometry.LU), g.getMaxPoint()));
		editor.point(Intl.intl("Max"), g -> g.getMaxPoint().getPoint3dValue(Geometry.LU),
			(g, p) -> g.setBounds(g.getMinPoint(), new UnitPoint3D(p, Geometry.LU)));
		editor.counts(Intl.intl("Cells (I, J, K)"), 3, g -> List.of(g.getIJK()[0], g.getIJK()[1], g.getIJK()[2]),
			(g, ijk) -> g.setIJK(ijk.get(0), ijk.get(1), ijk.get(2)));
		init(grids, editor.done(), standardActions(Grid.class, name -> new Grid(name,
			new UnitPoint3D(0, 0, 0, Geometry.LU), new UnitPoint3D(1, 1, 1, Geometry.LU), 10, 10, 10)), init);
	}
}
