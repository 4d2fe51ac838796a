/*
 * Inserts a code listing through the onlyinhtml style. The style item opens the HTML-Editor
 * dialog, its Listing button opens a Listing dialog, and OK in each closes them in turn. answer
 * finds each dialog by title from the test thread and queues the button click, so a dialog opened
 * by that click cannot hold the test. The listing must show unchanged in the paragraph's
 * OnlyInHtmlPanel, both right away and after saving and reopening the file.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The onlyinhtml editor's Listing button in the example module's paragraph "Welcome". */
public class OnlyInHtmlListingTest {

	/**
	 * Holds characters special to LaTeX, HTML or Java strings: an angle bracket, ampersands,
	 * quotes, dollar signs, a tab, a percent sign, a backslash sequence and non-ASCII letters.
	 */
	static final String LISTING = "if (a < b && s == \"$x$\") {\n\tprintf(\"%d\\n\", 50%); // Gr\u00fc\u00dfe\n}";

	TeachTool frame;

	@After
	public void tearDown() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/**
	 * Waits for the showing dialog titled title, puts text into its text area when text is not
	 * null, and clicks its button labelled button later on the event thread.
	 */
	private void answer(final String title, final String text, final String button) throws Exception {
		final AbstractButton[] found = new AbstractButton[1];
		// Polls up to 100 times, about 10 seconds; each poll looks at every showing dialog with
		// that title.
		for (int i = 0; i < 100 && found[0] == null; i++) {
			Thread.sleep(100);
			TeachToolFixture.onEdt(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows())
						if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().equals(title)) {
							if (text != null) TeachToolFixture.findComponent((Container) w, JTextArea.class).setText(text);
							found[0] = TeachToolFixture.findButton((Container) w, button);
						}
				}
			});
		}
		// Queued, because the button may open the next modal dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				found[0].doClick();
			}
		});
	}

	/** The text the onlyinhtml panel in the paragraph shows. */
	private String shown() throws Exception {
		final String[] text = new String[1];
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				OnlyInHtmlPanel panel = TeachToolFixture.findComponent(frame.tPane.textPane, OnlyInHtmlPanel.class);
				try {
					// Trimmed, so whitespace the panel adds around the text does not count.
					text[0] = panel.getDocument().getText(0, panel.getDocument().getLength()).trim();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return text[0];
	}

	@Test
	public void listingShowsAsTypedAlsoAfterSaveAndReopen() throws Exception {
		final File tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);
		TeachToolFixture.select(frame, "Welcome");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				TeachToolFixture.clickItem(frame.menu.styleMenuItemVector, "onlyinhtml");
			}
		});
		answer("HTML-Editor", null, "Listing");
		answer("Listing", LISTING, "OK");
		answer("HTML-Editor", null, "OK");
		TeachToolFixture.flush();
		assertEquals(LISTING, shown());

		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				frame.fbPanel.saveFile();
				// Save and reopen run in one event-thread call, so the panel checked next is built
				// from the saved file.
				frame.fbPanel.openFile(tex);
			}
		});
		TeachToolFixture.select(frame, "Welcome");
		assertEquals(LISTING, shown());
	}
}
