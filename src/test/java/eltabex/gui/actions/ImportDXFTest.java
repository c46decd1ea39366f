/*
 * Tests that the DXF reader turns drawings into geometry, and that importing one into the running
 * application leads to obstructions in the FDS export. The DXF constant is split at spaces and
 * joined with newlines, so each token sits on its own line, as the reader expects. The first test
 * only parses. The second test runs on the event thread, while a Timer clicks OK on the
 * line-conversion dialog, and resets the shared application's model at the end.
 */
package eltabex.gui.actions;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Window;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.ResetModelTask;
import eltabex.domain.Grid;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.tasks.AddTask;
import eltabex.gui.ConvertCadLinesDlg;
import eltabex.io.dxf.DXFReader;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.FDSStringRenderer;
import eltabex.geom.Geometry;

import thunderheadeng.geometry.AABox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.units.UnitPoint3D;

/** A drawing imported as File > Import imports it, and the jobs on its geometry. */
class ImportDXFTest {
	/**
	 * Layer WALLS (red): a line, and a closed polyline of green; layer BOX: a polyline at
	 * elevation 2, then a 3D face. As group code/value lines, one a word.
	 */
	private static final String DXF = String.join("\n", ("0 SECTION 2 TABLES 0 LAYER 2 WALLS 62 1 0 ENDSEC "
		+ "0 SECTION 2 BLOCKS 0 LINE 8 BOX 0 ENDSEC 0 SECTION 2 ENTITIES 0 LINE 8 WALLS 10 0 20 0 11 4 21 0 "
		+ "0 LWPOLYLINE 8 WALLS 62 3 70 1 10 4 20 0 10 4 20 3 10 0 20 3 0 POLYLINE 8 BOX 30 2 70 0 0 VERTEX 10 1 "
		+ "0 VERTEX 10 2 0 SEQEND 0 3DFACE 8 BOX 10 1 20 1 11 2 21 1 12 2 22 2 13 1 23 2 0 ENDSEC 0 EOF").split(" "));

	@Test
	void readsLayersOfFacesThenLinesInTheirColours() throws IOException {
		// One geometry source per layer, in the order WALLS then BOX.
		List<GenericGeomSrc> layers = DXFReader.read(DXF);
		assertEquals(List.of("WALLS", "BOX"), layers.stream().map(GenericGeomSrc::getName).toList());
		GenericGeomSrc walls = layers.get(0), box = layers.get(1);
		// The WALLS source has two children, four primitives of dimension 2 and none of dimension
		// 1, as asserted.
		assertEquals(List.of(2, 4, 0), List.of(walls.getGeom().getChildren().size(), walls.getGeom().getNumPrims(2),
			walls.getGeom().getNumPrims(1)));
		// Display prop 0 takes the layer's red, and props 1 and 3 take the green that the polyline
		// sets for itself.
		assertEquals(List.of(Color.RED, Color.GREEN, Color.GREEN),
			List.of(walls.getDisplayProps().get(0).getColor(), walls.getDisplayProps().get(1).getColor(),
				walls.getDisplayProps().get(3).getColor()));
		assertEquals(1, box.getGeom().getChildren().iterator().next().getNumPrims(1));
		// The BOX source's z extent reaches 2.0, which is the elevation given in the POLYLINE
		// entry.
		assertEquals(List.of(2, 1, 2.0), List.of(box.getGeom().getNumPrims(7), box.getGeom().getNumPrims(2),
			box.getGeom().getBoundingBox(new AABox()).getMax().z));
		// Text that is not DXF, and an ENTITIES section holding a CIRCLE, are both rejected with
		// IOException.
		assertThrows(IOException.class, () -> DXFReader.read("&HEAD CHID='x' /\n"));
		assertThrows(IOException.class, () -> DXFReader.read("0\nSECTION\n2\nENTITIES\n0\nCIRCLE\n0\nEOF"));
	}

	@Test
	@Timeout(60)
	void importedLinesBecomeWallsAndFacesObstructionsInTheExport() throws Exception {
		EltaBex.initSharedTestInstance();
		PyroMod mod = EltaBex.getApp().getMediator();
		// Because the test body runs inside invokeAndWait, this Timer can only fire while the
		// modal conversion dialog is pumping events. It then confirms the dialog with OK.
		Timer ok = new Timer(50, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof ConvertCadLinesDlg d && d.isShowing())
					d.getButton(guiDialog.OK).doClick();
		});
		ok.start();
		try {
			SwingUtilities.invokeAndWait(() -> {
				// The model is reset and a 5 × 5 × 3 mesh is added before the import.
				mod.getTaskManager().exec(new ResetModelTask(mod));
				mod.getTaskManager().exec(() -> {
					try (var undo = mod.undoStack().begin("Mesh")) {
						AddTask.add(undo, mod.getGridManager(), new Grid("M", new UnitPoint3D(0, 0, 0, Geometry.LU),
							new UnitPoint3D(5, 5, 3, Geometry.LU), 10, 10, 6));
					}
				});
				try {
					ImportAction.importDXF(mod, DXFReader.read(DXF));
				} catch (IOException e) {
					fail(e);
				}
				// Simplifying leaves WALLS with no children and its four primitives of dimension
				// 2.
				Actions.SIMPLIFY_GEOM_ACTION.actionPerformed(null);
				GenericGeomSrc walls = mod.getObstructions().flatten(GenericGeomSrc.class).iterator().next();
				assertEquals(List.of(0, 4), List.of(walls.getGeom().getChildren().size(), walls.getGeom().getNumPrims(2)));
				((Action) Actions.EXTRUDE_LINES).actionPerformed(null);
				mod.getSelectionModel().setSelection(mod.getObstructions().flatten(GenericGeomSrc.class));
				ConvertDisplayOnlyToObst.s_uiHook.actionPerformed(null);
			});
			// After conversion no display-only source is left.
			assertTrue(mod.getObstructions().flatten(GenericGeomSrc.class).isEmpty());
			Obstruction walls = mod.getObstructions().flatten(Obstruction.class).iterator().next();
			Color[] colors = walls.getColors();
			// The WALLS obstruction has 24 faces, coloured red on its first face and green on its
			// last.
			assertEquals(List.of(24, Color.RED, Color.GREEN), List.of(walls.getGeom().getNumPrims(1), colors[0], colors[23]));
			FDSRenderer writer = FDS.newRenderer(mod, new FDSRenderProps(), FDSRenderer.RENDER_ORIGIN.DEFAULT);
			FDSStringRenderer out = new FDSStringRenderer(writer.getProps());
			writer.renderModel(out);
			// WALLS spans x 0 to 4. BOX is written with equal z bounds, so it is a flat
			// obstruction at z = 0.
			assertTrue(out.toString().contains("&OBST ID='WALLS', XB=0.0,4.0,"), out.toString());
			assertTrue(out.toString().contains("&OBST ID='BOX', XB=1.0,2.0,1.0,2.0,0.0,0.0"), out.toString());
		} finally {
			// Stops the timer and empties the shared model even when an assertion fails, so later
			// tests do not start from this test's import.
			ok.stop();
			SwingUtilities.invokeAndWait(() -> mod.getTaskManager().exec(new ResetModelTask(mod)));
		}
	}
}
