/*
 * Flags HVAC leaks where either vent is restricted, meaning its surface is the predefined HVAC
 * surface or specifies airflow. validateModel collects these leaks for the pre-run check, and the
 * prompt relabels Cancel as Ignore.
 */
package eltabex.gui.actions;

import java.awt.Window;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceDescriptionUtil;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.HvacLeak;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.util.IdentityHashSet;

public class HvacLeakValidation extends ARunFDSValidation{
	
	protected HvacLeakValidation(EltaBex app, PyroMod mod) {
		super(app, mod);
	}

	public static Collection<Surface> getRestrictedSurfs(PyroMod domain) {
		// The predefined HVAC surface is the only restricted surface, and the list is immutable.
		return List.of(domain.getSurfaceMgr().get(PredefSurf.HVAC));
	}
	
	public static Collection<Vent> getRestrictedVents(PyroMod pyMod){
		Collection<Surface> restrictedSurfs = getRestrictedSurfs(pyMod);
		// Vents come from the flattened obstruction tree and are kept in an identity-based set, so
		// contains matches the same Vent object, not an equal one.
		return pyMod.getObstructions().flatten(Vent.class).stream()
				.filter(vent -> restrictedSurfs.contains(vent.getSurface()) ||
						SurfaceDescriptionUtil.isSpecifiedAirflow(vent.getSurface()))
				.collect(Collectors.toCollection(IdentityHashSet::new));
	}
	

	@Override
	public Collection<IPyroObject> validateModel() {
		Collection<HvacLeak> hvacLeaks = d_pyroMod.getHvacList().flatten(HvacLeak.class);
		
		// With no leaks the result is empty and the obstruction tree is never scanned.
		if(hvacLeaks.isEmpty()) {
			return Collections.emptyList();
		}
		Collection<Vent> restrictedVents = getRestrictedVents(d_pyroMod);
		
		// A leak is flagged when its first or its second vent is in the restricted set.
		return hvacLeaks.stream().filter(leak -> restrictedVents.contains(leak.getVent1()) || restrictedVents.contains(leak.getVent2())).<IPyroObject>map(leak -> leak).toList();
	}

	@Override
	public Prompt getPrompt(Window owner, int issueSize) {
		String instructions = Intl.intl("When defining a localized leakage via the &HVAC namelist the referenced Surfaces\n" + 
				"should not be of the HVAC type, nor should they specify airflow properties.\n\n"
		+ "Click OK to select the improperly defined Leaks.\n\n"
				+ "Click Ignore to disregard the problem and run FDS.");
		Prompt prompt = new Prompt(owner, instructions);
		prompt.overrideButtonDesc(guiDialog.CANCEL, Intl.intl("Ignore"));
		return prompt;
	}
	
	@Override
	public String getValidationDescription() {
		return Intl.intl("Localized Leakage Validation");
	}
	
	
	
	

}
