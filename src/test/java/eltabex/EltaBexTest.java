package eltabex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EltaBexTest {
	@Test
	void startsWithWindowAndModel() {
		EltaBex.initSharedTestInstance();
		EltaBex app = EltaBex.getApp();
		assertNotNull(app.getMediator());
		assertEquals(Version.FULL_APP_NAME, app.getMainFrame().getTitle());
		assertEquals("File", app.getMainFrame().getJMenuBar().getMenu(0).getText());
		assertSame(app, EltaBex.getAppOpt().orElseThrow());
	}
}
