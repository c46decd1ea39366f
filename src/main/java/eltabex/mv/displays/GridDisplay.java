package eltabex.mv.displays;

import java.util.Collection;
import java.util.List;

import eltabex.domain.Floor;
import eltabex.domain.Grid;
import eltabex.domain.boundcond.surf.Surface;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AARectangle;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.scene3d.nativebuffered.IDisplayable;
import thunderheadeng.scene3d.nativebuffered.NativeMaterial;

/**
 * The display of one mesh: its outline (box), its boundary faces (where the meshes meet the
 * outside, drawn with the default surface) with the edges where that boundary bends, and its
 * cell divisions, each shown or hidden, and whether it is selected. A {@link GridRenderer} draws
 * it. The {@code update...} setters are meant to be called between {@link #pauseUpdates()} and
 * {@link #resumeUpdates()}; the {@code set...} ones on their own.
 */
public class GridDisplay implements IPyroDisplay {
	private final Grid d_grid;
	private NativeMaterial d_boundaryMat;
	private Surface d_boundarySurf;
	private Floor d_floor;
	/**
	 * Empty until setData, so getFaces never returns null.
	 */
	private List<AARectangle> d_faces = List.of();
	private List<LineSeg> d_boundaryEdges = List.of();
	/**
	 * All four start false: a new display is unselected and hidden until told otherwise.
	 */
	private boolean d_selected;
	private boolean d_outlineVisible;
	private boolean d_boundaryVisible;
	private boolean d_meshVisible;

	/** @param boundaryMat the material of the boundary faces, that of the default surface {@code boundarySurf} */
	public GridDisplay(Grid grid, NativeMaterial boundaryMat, Surface boundarySurf) {
		d_grid = grid;
		d_boundaryMat = boundaryMat;
		d_boundarySurf = boundarySurf;
	}

	public Grid getObject() {
		return d_grid;
	}

	/** A mesh is drawn by the renderer that holds its display, so it puts nothing in a scene itself. */
	@Override
	public void getDisplayObjs(RenderTarget target, Collection<? super IDisplayable> displays) {
	}

	@Override
	public AABox getBounds() {
		return d_grid.getBounds();
	}

	/**
	 * Holds back the rebuilding of what is drawn until {@link #resumeUpdates()}. Nothing is kept
	 * to rebuild, so the two only mark a group of changes.
	 */
	public void pauseUpdates() {
	}

	public void resumeUpdates() {
	}

	/** Sets the floor the divisions are shown at, null for all. */
	public void setActiveFloor(Floor floor) {
		d_floor = floor;
	}

	/**
	 * The two are kept as a pair; mat is the material of surf.
	 */
	public void updateBoundarySurface(NativeMaterial mat, Surface surf) {
		d_boundaryMat = mat;
		d_boundarySurf = surf;
	}

	/** Sets the boundary faces and the edges where the boundary bends. */
	public void setData(List<AARectangle> faces, List<LineSeg> boundaryEdges) {
		// Copies, so later changes to the caller's lists do not reach the display. List.copyOf
		// throws on a null list or a null element.
		d_faces = List.copyOf(faces);
		d_boundaryEdges = List.copyOf(boundaryEdges);
	}

	/** The mesh's colour is read when it is drawn, so there is nothing to keep. */
	public void updateColors() {
	}

	public void updateSelected(boolean selected) {
		d_selected = selected;
	}

	public void updateOutlineVisible(boolean visible) {
		d_outlineVisible = visible;
	}

	public void updateBoundaryVisible(boolean visible) {
		d_boundaryVisible = visible;
	}

	public void updateMeshVisible(boolean visible) {
		d_meshVisible = visible;
	}

	/**
	 * Calls the update setter directly; pausing keeps nothing, so no pause is needed.
	 */
	public void setSelected(boolean selected) {
		updateSelected(selected);
	}

	/**
	 * Sets all three parts together; there is no setter for just one part.
	 */
	public void setVisible(boolean outline, boolean boundary, boolean mesh) {
		updateOutlineVisible(outline);
		updateBoundaryVisible(boundary);
		updateMeshVisible(mesh);
	}

	public List<AARectangle> getFaces() {
		return d_faces;
	}

	public boolean isSelected() {
		return d_selected;
	}

	public boolean isOutlineVisible() {
		return d_outlineVisible;
	}

	public boolean isBoundaryVisible() {
		return d_boundaryVisible;
	}

	public boolean isMeshVisible() {
		return d_meshVisible;
	}
}
