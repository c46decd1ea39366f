/*
 * Maps pressure zones to and from ZONE records, numbering zones from 1 in the order of the enabled
 * zones directly under the zone manager, with the outer zone as 0. Rendering writes a leak to the
 * outside, and a leak between two numbered zones only from the later-numbered zone. As a result,
 * reading can resolve each LEAK_AREA(n) against zones already read. Reading takes the zone's point
 * from XYZ or from the centre of XB, and adds one Leak per valid LEAK_AREA key.
 */
package eltabex.io.fds.v6.renderers;

import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.zones.Leak;
import eltabex.domain.zones.Zone;
import eltabex.domain.zones.ZoneMgr;
import eltabex.geom.Geometry;
import eltabex.io.fds.EnabledFilter;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.IFDSRecordRenderer;
import eltabex.io.fds.v6.FDS6Const;
import eltabex.io.fds.v6.IFDS6Reader;

import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitPoint3D;

/**
 * Writes a pressure zone (ZONE): a point inside it, and the leaks to the outside (zone 0) and to
 * the zones written before it (their number, from 1, in the order of the zones), LEAK_AREA(n).
 * Read back, a ZONE is a zone, with its leaks to those read before it.
 */
public class ZoneRenderer extends AFDS6Renderer implements IFDS6Reader {
	@Override
	public void getPyroTypes(Set<Class<? extends IPyroObject>> types) {
		types.add(Zone.class);
	}

	@Override
	public boolean render(IFDSRecordRenderer props, IPyroObject o) {
		Zone zone = (Zone) o;
		ZoneMgr zones = props.getProps().getModel().getZoneMgr();
		// Only direct members of the manager are numbered, whereas leaks below are collected from
		// the whole flattened hierarchy.
		List<Zone> numbered = zones.getMembers().stream().filter(Zone.class::isInstance).map(Zone.class::cast)
			.filter(new EnabledFilter<>()).toList();
		// A zone missing from the list gets indexOf -1 and so number 0, which lets only its leaks
		// to the outside be written.
		int number = numbered.indexOf(zone) + 1;
		FDSRenderRecord rec = FDS6Const.newRenderRecord("ZONE");
		rec.setValue("ID", id(props, zone));
		if (zone.getLoc() != null)
			renderXYZ(rec, "XYZ", new UnitPoint3D(zone.getLoc(), Geometry.LU));
		for (Leak leak : Hierarchy.flatten(zones.getMembers(), Leak.class, new EnabledFilter<>())) {
			Zone other = leak.getZone1() == zone ? leak.getZone2() : leak.getZone2() == zone ? leak.getZone1() : null;
			// For zones A, B and C numbered 1, 2 and 3, rendering B writes the B–A leak as
			// LEAK_AREA(1) and skips the B–C leak, which C writes as LEAK_AREA(2). A far zone that
			// is not numbered gets 0, which the outer check rejects.
			int otherNumber = other == zones.getOuter() ? 0 : numbered.indexOf(other) + 1;
			if (other != null && (other == zones.getOuter() || otherNumber > 0 && otherNumber < number))
				rec.setValue("LEAK_AREA(" + otherNumber + ")", leak.getArea());
		}
		props.render(rec, o);
		return true;
	}

	@Override
	public void getRecordNames(Set<String> names) {
		names.add("ZONE");
	}

	@Override
	public boolean read(FDSParser.Context ctx, FDSRenderRecord rec) {
		UnitPoint3D xyz = readXYZ(rec, "XYZ");
		AABoxGeom box = readXB(rec, "XB");
		if (xyz == null && box == null)
			return false;
		// For example, XB with x 0..2, y 0..4 and z 0..1 gives the centre (1, 2, 0.5).
		Point3d loc = xyz != null ? xyz.getPoint3dValue(Geometry.LU) : new Point3d(
			(box.min.x + box.max.x) / 2, (box.min.y + box.max.y) / 2, (box.min.z + box.max.z) / 2);
		String name = rec.getString("ID");
		ZoneMgr zones = ctx.getModel().getZoneMgr();
		// These are the zones already read, so LEAK_AREA(n) maps to index n-1.
		List<Zone> read = ctx.getRead(Zone.class);
		Zone zone = new Zone(name != null ? name : ctx.getModel().getNames(Zone.class).generateName(), loc);
		ctx.add(zones, zone);
		for (String key : List.copyOf(rec.getKeys())) {
			if (!key.matches("LEAK_AREA\\(\\d+\\)"))
				continue;
			// substring(10) skips the ten characters of "LEAK_AREA(", so "LEAK_AREA(12)" yields
			// 12.
			int n = Integer.parseInt(key.substring(10, key.length() - 1));
			Double area = rec.getDouble(key);
			// An n beyond the zones read, or a missing area value, produces the warning and no
			// leak.
			Zone other = n == 0 ? zones.getOuter() : n <= read.size() ? read.get(n - 1) : null;
			if (other == null || area == null) {
				ctx.warn(String.format(Intl.intl("%s names no zone read before"), key), rec);
				continue;
			}
			// The area is taken in FDS length squared.
			ctx.add(zones, new Leak(ctx.getModel().getNames(Leak.class).generateName(), zone, other,
				new UnitDouble(area, FDS_LENGTH.pow(2))));
		}
		return true;
	}
}
