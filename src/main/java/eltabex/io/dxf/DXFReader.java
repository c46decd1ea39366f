package eltabex.io.dxf;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.domain.geom.GenericGeomSrc;

import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.Quad;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.PropsBuilder;

/**
 * Reads an ASCII DXF drawing as imported geometry: one object per layer, whose parts are the layer's
 * 3D faces (3DFACE) and then its lines (LINE, and LWPOLYLINE and POLYLINE as the lines of their
 * segments), each coloured by its own colour or else its layer's. Other entities, those of blocks,
 * and polygon and polyface meshes are skipped.
 */
public final class DXFReader {
	/** The group codes of the drawing, and their values, in order. */
	private final int[] d_codes;
	private final String[] d_values;
	private final Map<String, Color> d_layerColors = new HashMap<>();
	/** The parts read, per layer: the faces, then the lines, with their properties. */
	private final Map<String, List<List<Part>>> d_layers = new LinkedHashMap<>();

	private record Part(IGeomNode node, IPrimProps props) {
	}

	private DXFReader(String text) throws IOException {
		// DXF is pairs of lines, a group code then its value; an odd last line is dropped by
		// lines.length / 2.
		String[] lines = text.split("\r?\n");
		d_codes = new int[lines.length / 2];
		d_values = new String[d_codes.length];
		for (int i = 0; i < d_codes.length; i++) {
			try {
				d_codes[i] = Integer.parseInt(lines[2 * i].trim());
			} catch (NumberFormatException e) {
				// 2 * i + 1 is the 1-based number of the line that should hold the code.
				throw new IOException(String.format(Intl.intl("Line %d holds no group code: %s"), 2 * i + 1, lines[2 * i]));
			}
			d_values[i] = lines[2 * i + 1].trim();
		}
	}

	/** Reads the drawing's file: UTF-8, or Windows-1252 as drawings before DXF 2007 were written. @see #read(String) */
	public static List<GenericGeomSrc> read(Path file) throws IOException {
		try {
			return read(Files.readString(file));
		} catch (MalformedInputException e) {
			// A file that is not valid UTF-8 is read again, whole, as Windows-1252.
			return read(Files.readString(file, Charset.forName("windows-1252")));
		}
	}

	/**
	 * @return the objects of the drawing's layers, in the order their first entities come
	 * @throws IOException where the text is no ASCII DXF, or has no entity read here
	 */
	public static List<GenericGeomSrc> read(String text) throws IOException {
		DXFReader reader = new DXFReader(text);
		try {
			reader.readEntities();
		} catch (NumberFormatException e) {
			throw new IOException(Intl.intl("A coordinate or colour is no number"), e);
		}
		if (reader.d_layers.isEmpty())
			throw new IOException(Intl.intl("The drawing holds no lines, polylines or 3D faces."));
		List<GenericGeomSrc> objs = new ArrayList<>();
		reader.d_layers.forEach((layer, kinds) -> {
			List<IGeomNode> nodes = new ArrayList<>();
			PropsBuilder props = new PropsBuilder();
			for (List<Part> parts : kinds) {
				for (Part part : parts) {
					nodes.add(part.node);
					props.add(part.props, part.node.getNumPrims(7));
				}
			}
			objs.add(new GenericGeomSrc(layer, GeomNodeUtil.newGroup(nodes), props.finalizeProps()));
		});
		return objs;
	}

	private void readEntities() {
		String section = "";
		List<Point3d> polyline = null; // the vertices of the POLYLINE being read
		int polyStart = 0;
		// Only code 0 starts a record; the other groups belong to it and are found with get.
		for (int i = 0; i < d_codes.length; i++) {
			if (d_codes[i] != 0)
				continue;
			String type = d_values[i];
			if (type.equals("SECTION")) {
				// Only the TABLES and ENTITIES sections are acted on, so entities under BLOCKS are
				// skipped.
				section = get(i, 2, "");
			} else if (section.equals("TABLES") && type.equals("LAYER")) {
				// A layer's colour is known only if its table entry comes before its entities;
				// otherwise they fall back to white.
				d_layerColors.put(get(i, 2, "0"), color(i, Color.WHITE));
			} else if (section.equals("ENTITIES")) {
				switch (type) {
				case "LINE" -> addLines(i, List.of(point(i, 10), point(i, 11)), false);
				case "3DFACE" -> add(i, 0, new Quad(point(i, 10), point(i, 11), point(i, 12), point(i, 13)));
				case "LWPOLYLINE" -> {
					List<Point3d> pts = new ArrayList<>();
					// An LWPOLYLINE has one elevation (38) for all its vertices.
					double z = Double.parseDouble(get(i, 38, "0"));
					for (int j = i + 1; j < d_codes.length && d_codes[j] != 0; j++) {
						// Each 10 starts a vertex and the next 20 sets its y; a 20 before any 10
						// is ignored.
						if (d_codes[j] == 10)
							pts.add(new Point3d(Double.parseDouble(d_values[j]), 0, z));
						else if (d_codes[j] == 20 && !pts.isEmpty())
							pts.get(pts.size() - 1).y = Double.parseDouble(d_values[j]);
					}
					addLines(i, pts, (flags(i) & 1) != 0);
				}
				// polygon (16) and polyface (64) meshes are left out
				case "POLYLINE" -> {
					// 80 is 16 | 64. A mesh gets null, so its VERTEX records are ignored until the
					// next POLYLINE.
					polyline = (flags(i) & 80) == 0 ? new ArrayList<>() : null;
					polyStart = i;
				}
				// face records of polyface meshes (128) have no location; a 2D polyline's (not 8)
				// vertices lie at its elevation
				case "VERTEX" -> {
					if (polyline != null && (flags(i) & 128) == 0) {
						Point3d p = point(i, 10);
						// Flag 8 marks a 3D polyline. Otherwise a vertex's z is replaced by the
						// polyline's own point z (group 30).
						if ((flags(polyStart) & 8) == 0)
							p.z = point(polyStart, 10).z;
						polyline.add(p);
					}
				}
				case "SEQEND" -> {
					if (polyline != null)
						addLines(polyStart, polyline, (flags(polyStart) & 1) != 0);
					polyline = null;
				}
				default -> {
				}
				}
			}
		}
	}

	/** Adds the segments of the polyline through the points (closed: also from the last to the first) as one part. */
	private void addLines(int rec, List<Point3d> pts, boolean closed) {
		List<IGeom> segs = new ArrayList<>();
		int n = pts.size();
		// With n = 2, open or closed, this gives one segment, with no back edge duplicating it.
		// Closed with n = 3 gives three, the last from pts[2] to pts[0]. With n below 2 no part is
		// added.
		for (int k = 0; k + 1 < n || closed && n > 2 && k < n; k++)
			segs.add(new LineSeg(pts.get(k), pts.get((k + 1) % n)));
		if (!segs.isEmpty())
			add(rec, 1, segs.size() == 1 ? segs.get(0) : GeomUtil.group(segs));
	}

	/** Adds the geometry of the entity at {@code rec} as a part of its layer: kind 0 faces, 1 lines. */
	private void add(int rec, int kind, IGeom geom) {
		String layer = get(rec, 8, "0");
		Color color = color(rec, d_layerColors.getOrDefault(layer, Color.WHITE));
		IPrimProps props = kind == 0 ? new IPrimProps.Face(color, null, 0) : new IPrimProps.Edge(color, 1, 0, 0);
		// Each layer has two lists, faces at 0 and lines at 1, so its faces come before its lines
		// whatever the entity order. The LinkedHashMap keeps layers in the order of their first
		// entity.
		d_layers.computeIfAbsent(layer, l -> List.of(new ArrayList<>(), new ArrayList<>())).get(kind)
			.add(new Part(GeomNodeUtil.newNode(geom), props));
	}

	/** @return the value of the first group {@code code} of the record at {@code rec}, or {@code def} */
	private String get(int rec, int code, String def) {
		// A record's groups run until the next code 0, and only the first match counts.
		for (int j = rec + 1; j < d_codes.length && d_codes[j] != 0; j++)
			if (d_codes[j] == code)
				return d_values[j];
		return def;
	}

	private int flags(int rec) {
		return Integer.parseInt(get(rec, 70, "0"));
	}

	/** @return the point of groups {@code code}, +10, +20 (x, y, z) of the record */
	private Point3d point(int rec, int code) {
		// Missing coordinates read as 0, so a 2D LINE lies at z 0.
		return new Point3d(Double.parseDouble(get(rec, code, "0")), Double.parseDouble(get(rec, code + 10, "0")),
			Double.parseDouble(get(rec, code + 20, "0")));
	}

	/**
	 * @return the record's colour: its true colour (420), else its colour number (62; 0 by block and
	 *         256 by layer give {@code byLayer}, a negative one marks a layer that is off)
	 */
	private Color color(int rec, Color byLayer) {
		String rgb = get(rec, 420, null);
		if (rgb != null)
			return new Color(Integer.parseInt(rgb));
		// abs keeps the colour of a layer that is off.
		int aci = Math.abs(Integer.parseInt(get(rec, 62, "256")));
		if (aci == 0 || aci > 255)
			return byLayer;
		if (aci <= 6) // red, yellow, green, cyan, blue, magenta
			return Color.getHSBColor((aci - 1) / 6f, 1, 1);
		if (aci < 10)
			return aci == 7 ? Color.WHITE : aci == 8 ? Color.GRAY : Color.LIGHT_GRAY;
		if (aci >= 250) { // greys
			// 250 gives 51/255 = 0.2; 255 gives 256/255, held at 1.
			float grey = Math.min(1, (51 + 41 * (aci - 250)) / 255f);
			return new Color(grey, grey, grey);
		}
		// 24 hues, each in five shades, full and half saturated
		return Color.getHSBColor((aci / 10 - 1) / 24f, aci % 2 == 0 ? 1 : .5f, new float[] { 1, .8f, .6f, .5f, .3f }[aci % 10 / 2]);
	}
}
