/*
 * Runs the Didactics Check on the example module with the default rules, then again after choosing
 * user-defined rules that allow a single chapter. Last, it reads the Didactics Documentation.
 * Dialogs that block are opened through invokeLater and filled through the fixture's answer, while
 * check() works entirely within one onEdt call.
 */
import static org.junit.Assert.assertTrue;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Extras › Didactics Check Options, Didactics Check and Didactics Documentation on a copy of the
 * example module (one chapter, no worksheet exercises, times 5, 10, 2 and 5 minutes).
 */
public class DidacticsTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/**
	 * Clicks the check item, reads the report from the dialog's JEditorPane and closes it, all in
	 * one event-thread runnable; this only works because the click returns while the dialog is
	 * still open.
	 */
	String check() throws Exception {
		final String[] report = new String[1];
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				frame.menu.didacticsCheckItem.doClick();
				report[0] = ((JEditorPane) TeachToolFixture.findComponent(frame.didacticsCheckDialog, JEditorPane.class)).getText();
				TeachToolFixture.findButton(frame.didacticsCheckDialog, "Close").doClick();
			}
		});
		return report[0];
	}

	@Test
	public void optionsChangeTheCheckAndDocumentationSumsTheTimes() throws Exception {
		frame = TeachToolFixture.start(TeachToolFixture.copyExample());
		// With the default rules, the one chapter of the example module is reported.
		assertTrue(check().contains("nur 1 Kapitel"));

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.menu.didacticsCheckOptionsItem.doClick();
			}
		});
		TeachToolFixture.answer("OK", d -> {
			DidacticsCheckOptions options = (DidacticsCheckOptions) TeachToolFixture.findComponent(d, DidacticsCheckOptions.class);
			// User-defined rules with a minimum of one chapter drop the chapter complaint; the
			// report then mentions worksheet exercises, of which the module has none.
			options.rulesCombobox.setSelectedItem("User defined-Rules");
			options.minNumChaptersSpinner.setValue(1);
		});
		String report = check();
		assertTrue(report, !report.contains("nur 1 Kapitel") && report.contains("Aufgabe(n) auf dem Arbeitsblatt"));

		final String[] docu = new String[1];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.menu.didacticsDocuItem.doClick();
			}
		});
		// The documentation dialog is answered with Close after its text is copied out.
		TeachToolFixture.answer("Close", d -> docu[0] = ((JEditorPane) TeachToolFixture.findComponent(d, JEditorPane.class)).getText());
		// The times 5 + 10 + 2 + 5 give 22 minutes, shown as the range 22-22.
		assertTrue(docu[0], docu[0].contains("Test Module") && docu[0].contains("22-22") && docu[0].contains("Introduction"));
	}
}
