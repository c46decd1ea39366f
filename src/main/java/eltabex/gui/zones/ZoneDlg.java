/*
 * Sets up a dialog for managing pressure zones, with a single editable property per zone: its
 * location point. The constructor prepares the dialog for Zone items, and init then supplies the
 * zone manager, the location editor and the add/remove actions.
 */
package eltabex.gui.zones;

import javax.swing.JFrame;
import javax.vecmath.Point3d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.zones.Zone;
import eltabex.domain.zones.ZoneMgr;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;

/** The manager of the pressure zones (FDS ZONE): the point each is found by. */
public class ZoneDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	public ZoneDlg(JFrame owner, PyroMod mod) {
		super(owner, Intl.intl("Edit Zones"), false);
		setItemType(Zone.class);
	}

	public void init(ZoneMgr zones, Zone init) {
		PropsEditor<Zone> editor = new PropsEditor<>();
		editor.point(Intl.intl("Location"), Zone::getLoc, Zone::setLoc);
		// New zones made by the standard actions start at the origin, since a new Point3d is (0,
		// 0, 0).
		init(zones, editor.done(), standardActions(Zone.class, name -> new Zone(name, new Point3d())), init);
	}
}
