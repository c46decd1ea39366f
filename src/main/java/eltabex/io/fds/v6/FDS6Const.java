package eltabex.io.fds.v6;

import java.util.List;

import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v6.renderers.AFDS6Renderer;
import eltabex.io.fds.v6.renderers.ControlRenderer;
import eltabex.io.fds.v6.renderers.DeviceRenderer;
import eltabex.io.fds.v6.renderers.HeadRenderer;
import eltabex.io.fds.v6.renderers.HoleRenderer;
import eltabex.io.fds.v6.renderers.HvacRenderer;
import eltabex.io.fds.v6.renderers.InitRenderer;
import eltabex.io.fds.v6.renderers.IsosurfaceRenderer;
import eltabex.io.fds.v6.renderers.MaterialRenderer;
import eltabex.io.fds.v6.renderers.MeshRenderer;
import eltabex.io.fds.v6.renderers.MiscRenderer;
import eltabex.io.fds.v6.renderers.ObstructionRenderer;
import eltabex.io.fds.v6.renderers.OutputRenderer;
import eltabex.io.fds.v6.renderers.ParticleRenderer;
import eltabex.io.fds.v6.renderers.ProfRenderer;
import eltabex.io.fds.v6.renderers.PropRenderer;
import eltabex.io.fds.v6.renderers.RampRenderer;
import eltabex.io.fds.v6.renderers.ReactionRenderer;
import eltabex.io.fds.v6.renderers.SliceReader;
import eltabex.io.fds.v6.renderers.SliceRenderer;
import eltabex.io.fds.v6.renderers.SpeciesRenderer;
import eltabex.io.fds.v6.renderers.SurfaceRenderer;
import eltabex.io.fds.v6.renderers.TailRenderer;
import eltabex.io.fds.v6.renderers.TimeRenderer;
import eltabex.io.fds.v6.renderers.VentRenderer;
import eltabex.io.fds.v6.renderers.ZoneRenderer;

/** The records of FDS 6: how one is made, and the writers and readers of the records, in their orders. */
public final class FDS6Const {
	private FDS6Const() {
	}

	/** @return a new record of the name, without parameters */
	public static FDSRenderRecord newRenderRecord(String name) {
		return new FDSRenderRecord(name);
	}

	/**
	 * @return new writers of the records, in the order the records are written: HEAD first, the
	 *         objects others refer to before those that refer to them, the output requests, TAIL
	 */
	public static List<AFDS6Renderer> newRenderers() {
		// The writers of one list share one quantity map; each call makes a new map.
		FDS6QuantityMap quantities = new FDS6QuantityMap();
		// The order of the writers is the order of the records in the file; moving a writer moves
		// its records before or after those they refer to.
		return List.of(new HeadRenderer(), new TimeRenderer(), new MiscRenderer(), new MeshRenderer(),
			new SpeciesRenderer(), new ReactionRenderer(), new MaterialRenderer(), new SurfaceRenderer(),
			new ParticleRenderer(), new RampRenderer(), new PropRenderer(), new DeviceRenderer(quantities),
			new ControlRenderer(), new HvacRenderer(), new ZoneRenderer(), new ObstructionRenderer(),
			new HoleRenderer(), new VentRenderer(), new InitRenderer(), new IsosurfaceRenderer(quantities),
			new SliceRenderer(quantities), new ProfRenderer(quantities), new OutputRenderer(), new TailRenderer());
	}

	/** @return new readers of the records, in the order in which records refer only to those read before */
	public static List<IFDS6Reader> newReaders() {
		// The readers of one list share one quantity map, apart from the writers'.
		FDS6QuantityMap quantities = new FDS6QuantityMap();
		// Ramps, PROP, HVAC and output records have no reader here, and slices are read by
		// SliceReader; MISC is read after surfaces and MESH after particles, unlike the write
		// order.
		return List.of(new HeadRenderer(), new TimeRenderer(), new SpeciesRenderer(), new ReactionRenderer(),
			new MaterialRenderer(), new SurfaceRenderer(), new MiscRenderer(), new ParticleRenderer(),
			new MeshRenderer(), new DeviceRenderer(quantities), new ControlRenderer(), new ObstructionRenderer(),
			new HoleRenderer(), new VentRenderer(), new InitRenderer(), new ZoneRenderer(),
			new IsosurfaceRenderer(quantities), new SliceReader(quantities), new ProfRenderer(quantities),
			new TailRenderer());
	}
}
