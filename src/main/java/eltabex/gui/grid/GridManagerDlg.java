/*
 * Builds the editor for meshes and refinement zones. One PropsEditor reads and writes a Grid's
 * corners and cell counts; another reads and writes a GridRefinement's corners and refinement
 * amount. Both are stacked as cards in a KindEditor, which shows the one matching the selected
 * item and sends preview and commit to it. init adds a New Refinement Zone action after the
 * renamed New Mesh action, then hands the list, editor and actions to ManagerDlg's init.
 */
package eltabex.gui.grid;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.GridRefinement;
import eltabex.domain.IGridObj;
import eltabex.geom.Geometry;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.units.UnitPoint3D;

/**
 * The manager of the meshes (FDS MESH) and of the zones that refine them: their corners, and a
 * mesh's numbers of cells or a zone's refinement.
 */
public class GridManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	public GridManagerDlg(JFrame owner) {
		super(owner, Intl.intl("Edit Meshes"), false);
		setItemType(IGridObj.class);
	}

	public void init(GridList grids, IGridObj init) {
		PropsEditor<Grid> editor = new PropsEditor<>();
		// Setting one corner keeps the other: Min rebuilds the bounds from the point entered and
		// the current max point, and Max does the reverse. Both are read in Geometry.LU.
		editor.point(Intl.intl("Min"), g -> g.getMinPoint().getPoint3dValue(Geometry.LU),
			(g, p) -> g.setBounds(new UnitPoint3D(p, Geometry.LU), g.getMaxPoint()));
		editor.point(Intl.intl("Max"), g -> g.getMaxPoint().getPoint3dValue(Geometry.LU),
			(g, p) -> g.setBounds(g.getMinPoint(), new UnitPoint3D(p, Geometry.LU)));
		// The three counts are copied out of getIJK into a list and written back together through
		// setIJK.
		editor.counts(Intl.intl("Cells (I, J, K)"), 3, g -> List.of(g.getIJK()[0], g.getIJK()[1], g.getIJK()[2]),
			(g, ijk) -> g.setIJK(ijk.get(0), ijk.get(1), ijk.get(2)));
		PropsEditor<GridRefinement> zones = new PropsEditor<>();
		// A zone keeps its corners in an AABoxGeom, so each corner edit builds a new box from the
		// point entered and the other corner read back in Geometry.LU.
		zones.point(Intl.intl("Min"), z -> z.getMinPoint().getPoint3dValue(Geometry.LU),
			(z, p) -> z.setGeom(new AABoxGeom(p, z.getMaxPoint().getPoint3dValue(Geometry.LU))));
		zones.point(Intl.intl("Max"), z -> z.getMaxPoint().getPoint3dValue(Geometry.LU),
			(z, p) -> z.setGeom(new AABoxGeom(z.getMinPoint().getPoint3dValue(Geometry.LU), p)));
		zones.choice(Intl.intl("Refinement"), () -> List.of(GridRefinement.RefinementAmount.values()),
			GridRefinement::getRefinementAmount, GridRefinement::setRefinementAmount);
		// standardActions returns an array; it is copied into a mutable list so the zone action
		// can be inserted. A new mesh spans the unit cube with 10 cells on each axis, 1000 cells
		// in all.
		List<Action> actions = new ArrayList<>(List.of(standardActions(Grid.class, name -> new Grid(name,
			new UnitPoint3D(0, 0, 0, Geometry.LU), new UnitPoint3D(1, 1, 1, Geometry.LU), 10, 10, 10))));
		actions.get(0).putValue(Action.NAME, Intl.intl("New Mesh") + "...");
		// A new zone covers the same unit cube and is refined X2.
		Action newZone = new NewAction<>(GridRefinement.class, name -> new GridRefinement(name,
			new UnitPoint3D(0, 0, 0, Geometry.LU), new UnitPoint3D(1, 1, 1, Geometry.LU), GridRefinement.RefinementAmount.X2));
		newZone.putValue(Action.NAME, Intl.intl("New Refinement Zone") + "...");
		// At index 1, the zone action sits right after the mesh's New action.
		actions.add(1, newZone);
		init(grids, new KindEditor(editor.done(), zones.done()), actions.toArray(new Action[0]), init);
	}

	/** Shows a mesh or a refinement zone in the editor of its kind. */
	private static class KindEditor extends guiPanel implements IEditor<IGridObj> {
		private static final long serialVersionUID = 1L;

		private final CardLayout d_cards = new CardLayout();
		private final PropsEditor<Grid> d_grids;
		private final PropsEditor<GridRefinement> d_zones;

		KindEditor(PropsEditor<Grid> grids, PropsEditor<GridRefinement> zones) {
			d_grids = grids;
			d_zones = zones;
			setLayout(d_cards);
			add(grids, "grid");
			add(zones, "zone");
		}

		/**
		 * The zone editor counts as shown when it holds an object. init gives it null for a mesh,
		 * so a mesh falls back to the grid editor.
		 */
		private guiPanel shown() {
			return d_zones.getCurrent() != null ? d_zones : d_grids;
		}

		@Override
		public void init(IGridObj obj) {
			// The card and both editors are switched together. The editor not in use gets null,
			// which keeps shown() in step with the card.
			boolean zone = obj instanceof GridRefinement;
			d_cards.show(this, zone ? "zone" : "grid");
			d_grids.init(zone ? null : (Grid) obj);
			d_zones.init(zone ? (GridRefinement) obj : null);
		}

		@Override
		public boolean isModified() {
			return shown().isModified();
		}

		@Override
		public boolean validateData(boolean showErrors, boolean focus) {
			return shown().validateData(showErrors, focus);
		}

		@Override
		public IGridObj preview(IGridObj obj) {
			// preview and commit choose the editor by the object's own kind, not by the card
			// shown.
			return obj instanceof GridRefinement zone ? d_zones.preview(zone) : d_grids.preview((Grid) obj);
		}

		@Override
		public IGridObj commit(IGridObj obj) {
			return obj instanceof GridRefinement zone ? d_zones.commit(zone) : d_grids.commit((Grid) obj);
		}

		@Override
		public guiPanel getEditorPanel() {
			return this;
		}
	}
}
