/*
 * Links two zones with a leak area and keeps both zones as strong dependencies. When either zone
 * is removed, the dependency system must supply a replacement for it here. Replacement candidates
 * are narrowed to zones, and taskReplaceDep swaps whichever field holds the old zone through an
 * undoable reference change; each setter fires a change event.
 */
package eltabex.domain.zones;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.bridge.IBridgeObj;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.Tasks;
import eltabex.util.Util;

import thunderheadeng.gui.framework.UndoFramework.UndoSession;
import thunderheadeng.units.UnitDouble;

/**
 * Leakage between two pressure zones, or a zone and the outside, through an area spread over
 * their walls (FDS &ZONE LEAK_AREA). It needs both zones: a zone that goes must be replaced.
 */
public class Leak extends NamedPyroObject implements IBridgeObj, IDirectDependent {
	private static final long serialVersionUID = 1L;

	private Zone d_zone1;
	private Zone d_zone2;
	private UnitDouble d_area;

	public Leak(String name, Zone zone1, Zone zone2, UnitDouble area) {
		super(name);
		d_zone1 = zone1;
		d_zone2 = zone2;
		d_area = area;
	}

	public Zone getZone1() {
		return d_zone1;
	}

	public Zone getZone2() {
		return d_zone2;
	}

	public UnitDouble getArea() {
		return d_area;
	}

	public void setArea(UnitDouble area) {
		d_area = area;
		changedEvt();
	}

	private void setZone1(Zone zone) {
		d_zone1 = zone;
		changedEvt();
	}

	private void setZone2(Zone zone) {
		d_zone2 = zone;
		changedEvt();
	}

	@Override
	public void getBridgedObjects(List<IPyroObject> out) {
		out.add(d_zone1);
		out.add(d_zone2);
	}

	@Override
	public void takeDepSnapshot(DepList deps) {
		// Both links are strong, so deleting either zone calls for a replacement in this leak.
		deps.add(DLink.STRONG, d_zone1);
		deps.add(DLink.STRONG, d_zone2);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> objs) {
		// Candidates are narrowed with keepIfNullOrMatchesType to Zone only when a zone is being
		// replaced. For any other old object the set is left as it is.
		if (old instanceof Zone)
			Util.keepIfNullOrMatchesType(objs, Zone.class);
	}

	@Override
	public void taskReplaceDep(UndoSession undo, IPyroObject old, IPyroObject replacement) {
		// These are two separate checks, not else-if. If both fields hold the same zone, both of
		// them are replaced.
		if (old == d_zone1)
			Tasks.taskReplaceRef(undo, Zone.class, old, replacement, this::setZone1);
		if (old == d_zone2)
			Tasks.taskReplaceRef(undo, Zone.class, old, replacement, this::setZone2);
	}

	@Override
	public boolean equals(Object obj) {
		// Zones are compared by identity and the area with Objects.equals, so two null areas count
		// as equal.
		return super.equals(obj) && ((Leak) obj).d_zone1 == d_zone1 && ((Leak) obj).d_zone2 == d_zone2
			&& Objects.equals(d_area, ((Leak) obj).d_area);
	}
}
