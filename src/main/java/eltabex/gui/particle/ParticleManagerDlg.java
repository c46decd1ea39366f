/*
 * Lists particle classes and lets them be created and edited. Each class has one check box that
 * writes it even when it is unused. The constructor builds nothing; init builds the editor and
 * fills the list.
 */
package eltabex.gui.particle;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;
import eltabex.gui.ManagerDlg;
import eltabex.gui.PropsEditor;

/** The manager of the particle classes (FDS PART). */
public class ParticleManagerDlg extends ManagerDlg {
	private static final long serialVersionUID = 1L;

	public ParticleManagerDlg(JFrame owner) {
		super(owner, Intl.intl("Edit Particles"), true);
	}

	public void init(ParticleList particles, Particle init) {
		PropsEditor<Particle> editor = new PropsEditor<>();
		editor.check(Intl.intl("Write even when unused"), Particle::isForceWrite, Particle::setForceWrite);
		// Particle::new makes new classes from the name that standardActions supplies.
		init(particles, editor.done(), standardActions(Particle.class, Particle::new), init);
	}
}
