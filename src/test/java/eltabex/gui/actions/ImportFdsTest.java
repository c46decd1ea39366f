/*
 * Imports FDS text into the test model through ImportAction.importText, then renders the whole
 * model back to FDS text with fds and searches or counts records in that text. One test feeds a
 * record that lacks its closing slash and expects a parse error that names the record and the
 * line, with nothing added to the model. Another imports the same case twice and expects renamed
 * copies, one mesh per import, and one undo that removes the second import. The third test checks
 * that the title read from HEAD is written back.
 */
package eltabex.gui.actions;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import eltabex.ModelTestBase;
import eltabex.PyroMod;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSParseException;
import eltabex.io.fds.FDSRenderProps;
import eltabex.io.fds.FDSRenderer;
import eltabex.io.fds.FDSStringRenderer;

/** File > Import of FDS input, through the import's own code. */
class ImportFdsTest extends ModelTestBase {
	/**
	 * The obstruction names the surface and the control names the device, so a second import must
	 * rename both ends of each link to match.
	 */
	private static final String CASE = """
		&HEAD CHID='case', TITLE='Burner room' /
		&MESH ID='M1', IJK=10,10,10, XB=0,1,0,1,0,1 /
		&SURF ID='BURNER', HRRPUA=500 /
		&OBST ID='OB_A', XB=0.2,0.4,0.2,0.4,0,0.2, SURF_ID='BURNER' /
		&DEVC ID='TC1', XYZ=0.5,0.5,0.9, QUANTITY='TEMPERATURE', SETPOINT=60 /
		&CTRL ID='ALARM', FUNCTION_TYPE='ANY', INPUT_ID='TC1' /
		""";

	private static String fds(PyroMod mod) {
		FDSRenderer writer = FDS.newRenderer(mod, new FDSRenderProps(), FDSRenderer.RENDER_ORIGIN.DEFAULT);
		FDSStringRenderer out = new FDSStringRenderer(writer.getProps());
		writer.renderModel(out);
		return out.toString();
	}

	/**
	 * Counts non-overlapping literal matches; Pattern.quote makes any regex metacharacters in part
	 * match themselves.
	 */
	private static int count(String text, String part) {
		Matcher m = Pattern.compile(Pattern.quote(part)).matcher(text);
		int n = 0;
		while (m.find())
			n++;
		return n;
	}

	@Test
	void recordWithoutItsSlashIsRefusedNotMergedIntoTheNext() {
		FDSParseException e = assertThrows(FDSParseException.class, () -> ImportAction.importText(d_mod,
			"&OBST ID='X1', XB=0,1,0,1,0,1\n&VENT ID='V9', XB=0,1,0,1,0,0, SURF_ID='OPEN' /\n"));
		assertEquals("Record OBST is not closed by / (line 1)", e.getMessage());
		assertFalse(fds(d_mod).contains("&OBST"));
	}

	@Test
	void importingTwiceGivesFreeNamesAndOneMeshRecordEach() throws Exception {
		ImportAction.importText(d_mod, CASE);
		ImportAction.importText(d_mod, CASE);
		String fds = fds(d_mod);
		assertEquals(2, count(fds, "&MESH"), fds);
		assertEquals(1, count(fds, "&SURF ID='BURNER',"), fds);
		assertEquals(1, count(fds, "&DEVC ID='TC1',"), fds);
		assertEquals(1, count(fds, "&CTRL ID='ALARM',"), fds);
		// The second copy takes a 01 suffix, both on its own ID and on the surface it points to:
		// OB_A becomes OB_A01 and BURNER becomes BURNER01. XB comes back as doubles, so 0 is
		// written 0.0.
		assertTrue(fds.contains("&OBST ID='OB_A01', XB=0.2,0.4,0.2,0.4,0.0,0.2, SURF_ID='BURNER01' /"), fds);
		// One undo takes back the whole second import, so the MESH count falls from 2 to 1.
		d_mod.undoStack().undo();
		assertEquals(1, count(fds(d_mod), "&MESH"));
	}

	@Test
	void titleReadIsKeptAndWritten() throws Exception {
		ImportAction.importText(d_mod, CASE);
		assertTrue(fds(d_mod).contains("TITLE='Burner room'"), fds(d_mod));
	}
}
