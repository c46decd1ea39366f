package eltabex.io.fds.v6.renderers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.DoubleStream;

import javax.vecmath.Point3d;

import eltabex.EltaBex;
import eltabex.domain.GeomUtil;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.ISurfObj;
import eltabex.domain.geom.Obstruction;
import eltabex.geom.Geometry;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.units.UnitPoint3D;

/**
 * Writes an obstruction as OBST boxes, each with the surfaces of its faces (SURF_ID where all six
 * have one, SURF_IDS where the sides share one, else SURF_ID6) and its colour; or, with its GEOM
 * option where FDS GEOM is written, as one GEOM of triangles, each with the index of its face's
 * surface in SURF_ID. Only geometry made of solids (boxes, blocks, extruded polygons, walls) is
 * written as a GEOM; other geometry is written as OBST boxes. Read back, OBST records are obstructions.
 */
public class ObstructionRenderer extends ABlockRenderer<Obstruction> {
	public ObstructionRenderer() {
		super(Obstruction.class, "OBST");
	}

	@Override
	public void getReferences(IPyroObject o, Consumer<IPyroObject> refs) {
		Arrays.stream(((Obstruction) o).getSurfaces()).forEach(refs);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		Obstruction obst = (Obstruction) o;
		// The geometry is flattened and taken in local coordinates before it is split into parts
		// and faces.
		IGeom geom = obst.getGeom().flatten().getLocalGeom();
		List<IGeom> parts = GeomUtil.getParts(geom);
		List<List<Point3d[]>> solids = parts == null ? List.of() : parts.stream().map(GeomUtil::getFaces).toList();
		// A GEOM is written only where the option is on, FDS GEOM is enabled, there is at least
		// one part and every part yields faces; otherwise the obstruction is written as OBST
		// boxes.
		if (!obst.getOptions(IObstruction.OPT_GEOM) || !EltaBex.isFDSGeomEnabled() || solids.isEmpty()
			|| solids.contains(null))
			return super.render(props, o);
		List<Surface> surfs = new ArrayList<>();
		// Insertion order gives each distinct corner its 1-based index, and that index is the
		// corner's place in VERTS; faces that share a corner share its index.
		Map<Point3d, Integer> corners = new LinkedHashMap<>();
		List<Integer> faces = new ArrayList<>();
		// Face indices run across all solids in turn, matching the order of the obstruction's
		// surfaces.
		int f = 0;
		for (List<Point3d[]> solid : solids) {
			Point3d centre = GeomUtil.getCentre(solid);
			for (Point3d[] face : solid) {
				Surface surf = faceSurface(obst, f++);
				if (!surfs.contains(surf))
					surfs.add(surf);
				// the corners in turn anticlockwise from outside
				boolean out = GeomUtil.turnsOutward(face, centre);
				// Where the face turns inward, its corners are taken in reverse (3, 2, 1, 0), so
				// every face is written wound the same way.
				int[] q = new int[4];
				for (int m = 0; m < 4; m++)
					q[m] = corners.computeIfAbsent(toFDS(face[out ? m : 3 - m]), p -> corners.size() + 1);
				// Each quad becomes two triangles on the diagonal q0–q2; each is written as three
				// vertex indices followed by the 1-based index of its surface in SURF_ID.
				for (int[] tri : new int[][] { { q[0], q[1], q[2] }, { q[0], q[2], q[3] } }) {
					for (int v : tri)
						faces.add(v);
					faces.add(surfs.indexOf(surf) + 1);
				}
			}
		}
		// The corners are flattened to x, y, z in index order, so two corners give six numbers.
		List<Double> verts = corners.keySet().stream().flatMapToDouble(p -> DoubleStream.of(p.x, p.y, p.z)).boxed().toList();
		FDSRenderRecord rec = FDS6Const.newRenderRecord("GEOM");
		rec.setValue("ID", id(props, obst));
		rec.setValue("SURF_ID", surfs.stream().map(surf -> id(props, surf)).toList());
		rec.setValue("VERTS", verts);
		rec.setValue("FACES", faces);
		props.render(rec, o);
		return true;
	}

	@Override
	protected void renderFaces(IFDSRecordRenderer props, FDSRenderRecord rec, Block block) {
		String[] ids = new String[6];
		for (int f = 0; f < 6; f++)
			ids[f] = id(props, faceSurface((ISurfObj) block.faces(), block.firstFace() + f));
		// Faces 0 to 3 are the sides, 4 the bottom and 5 the top; SURF_IDS lists top, sides,
		// bottom, as the read-back in newObject expects.
		if (Arrays.stream(ids).allMatch(ids[0]::equals))
			rec.setValue("SURF_ID", ids[0]);
		else if (ids[0].equals(ids[1]) && ids[0].equals(ids[2]) && ids[0].equals(ids[3]))
			rec.setValue("SURF_IDS", new String[] { ids[5], ids[0], ids[4] });
		else
			rec.setValue("SURF_ID6", ids);
		Color[] colors = block.faces().getColors();
		// A single colour stands for every face; otherwise the block's colour is that of its first
		// face.
		Color color = colors[colors.length == 1 ? 0 : block.firstFace()];
		// The colour is written only where all six faces of the block agree; two null colours
		// count as agreeing.
		boolean oneColor = colors.length == 1 || Arrays.stream(colors, block.firstFace(), block.firstFace() + 6)
			.allMatch(c -> c == null ? color == null : c.equals(color));
		if (oneColor)
			renderColor(rec, color);
	}

	private static Surface faceSurface(ISurfObj obj, int face) {
		Surface[] surfs = obj.getSurfaces();
		// A single surface applies to every face.
		return surfs[surfs.length == 1 ? 0 : face];
	}

	private static Point3d toFDS(Point3d p) {
		// The point is taken in the geometry's length unit before it is turned into the
		// coordinates that are written.
		return new Point3d(xyz(new UnitPoint3D(p, Geometry.LU)));
	}

	@Override
	protected Obstruction newObject(FDSParser.Context ctx, String name, AABoxGeom box, FDSRenderRecord rec) {
		Surface[] surfs;
		if (rec.has("SURF_ID6")) {
			surfs = rec.getList("SURF_ID6").stream().map(id -> surface(ctx, id.toString(), rec)).toArray(Surface[]::new);
		} else if (rec.has("SURF_IDS")) {
			Surface[] tsb = rec.getList("SURF_IDS").stream().map(id -> surface(ctx, id.toString(), rec)).toArray(Surface[]::new);
			// SURF_IDS (top, sides, bottom) is spread over the six faces; a list of any other
			// length is left as it stands and trimmed below.
			surfs = tsb.length == 3 ? new Surface[] { tsb[1], tsb[1], tsb[1], tsb[1], tsb[2], tsb[0] } : tsb;
		} else {
			surfs = new Surface[] { surface(ctx, rec.getString("SURF_ID"), rec) };
		}
		if (surfs.length != 1 && surfs.length != 6)
			surfs = new Surface[] { surfs[0] };
		Obstruction obst = new Obstruction(name, GeomNodeUtil.newNode(box),
			eltabex.domain.GeomUtil.optimize(surfs));
		Color color = readColor(rec);
		if (color != null)
			obst.setColors(new Color[] { color });
		return obst;
	}

	/** @return the surface of the ID; the model's default where there is none or it names none */
	private static Surface surface(FDSParser.Context ctx, String id, FDSRenderRecord rec) {
		Surface surf = ctx.findRef(Surface.class, id, rec);
		// An absent or unknown ID falls back to the surface named like the model's default.
		return surf != null ? surf : ctx.find(Surface.class, ctx.getModel().getDefaultSurface().getName());
	}
}
