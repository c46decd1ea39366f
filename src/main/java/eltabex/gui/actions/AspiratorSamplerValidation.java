package eltabex.gui.actions;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Hierarchy;
import eltabex.domain.IPyroObject;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;

/**
 * Finds the aspiration detectors FDS is given without a sampler, and the samplers FDS is given
 * whose detector it is not: FDS stops on an aspiration detector that draws air from nowhere, and on
 * a sampler whose DEVC_ID names no device.
 */
public class AspiratorSamplerValidation extends ARunFDSValidation {
	public AspiratorSamplerValidation(EltaBex app, PyroMod mod) {
		super(app, mod);
	}

	@Override
	public Collection<IPyroObject> validateModel() {
		// Both lists come from the same members, so they are compared on the same set of written
		// devices.
		Collection<?> devices = d_pyroMod.getDevices().getMembers();
		List<AspiratorSampler> samplers = written(Hierarchy.flatten(devices, AspiratorSampler.class)).toList();
		List<Aspirator> aspirators = written(Hierarchy.flatten(devices, Aspirator.class)).toList();
		List<IPyroObject> flagged = new ArrayList<>();
		// Matched by identity, not equality: an aspirator counts as sampled only by a sampler that
		// points at that very object.
		for (Aspirator aspirator : aspirators)
			if (samplers.stream().noneMatch(s -> s.getAspirator() == aspirator))
				flagged.add(aspirator);
		// A sampler is flagged when its aspirator is not among the written ones. An object is
		// flagged at most once, since each list is walked once.
		for (AspiratorSampler sampler : samplers)
			if (aspirators.stream().noneMatch(a -> a == sampler.getAspirator()))
				flagged.add(sampler);
		return flagged;
	}

	@Override
	public Prompt getPrompt(Window owner, int issueCount) {
		return newSelectPrompt(owner, String.format(Intl.intl("%d aspiration detectors have no sampler, or samplers "
			+ "have a detector that is not written to FDS."), issueCount));
	}

	@Override
	public String getValidationDescription() {
		return Intl.intl("Aspiration Detector Validation");
	}
}
