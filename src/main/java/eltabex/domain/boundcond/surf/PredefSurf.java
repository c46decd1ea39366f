package eltabex.domain.boundcond.surf;

import java.awt.Color;
import java.util.function.Supplier;

/**
 * The surfaces FDS defines itself. Every model holds one surface of each, named with the FDS ID,
 * in its {@link SurfaceManager}.
 */
public enum PredefSurf {
	INERT("INERT", new Color(0xff, 0xcc, 0x66), SurfDescStatic.Inert::new),
	ADIABATIC("ADIABATIC", new Color(0xb3, 0xb3, 0xb3), SurfDescStatic.Adiabatic::new),
	OPEN("OPEN", new Color(0xa6, 0xe1, 0xff), SurfDescStatic.Open::new),
	MIRROR("MIRROR", new Color(0x66, 0x99, 0xcc), SurfDescStatic.Mirror::new),
	PERIODIC("PERIODIC", new Color(0xcc, 0x99, 0xff), SurfDescStatic.Periodic::new),
	HVAC("HVAC", new Color(0x99, 0xcc, 0x99), SurfDescStatic.Hvac::new);

	/** The FDS ID, which is also the name of the model's surface. */
	public final String name;
	private final Color d_color;
	private final Supplier<ISurfDesc> d_desc;

	PredefSurf(String name, Color color, Supplier<ISurfDesc> desc) {
		// SurfaceManager.get(PredefSurf) finds the model's surface by this name, so the name must
		// match the surface's.
		this.name = name;
		d_color = color;
		d_desc = desc;
	}

	/** @return a new surface standing for this predefined one */
	Surface newSurface() {
		// Each call builds a new description from the supplier, so no two surfaces share one
		// description object.
		return new Surface(name, d_color, null, d_desc.get());
	}
}
