/*
 * Copies the example module, opens it and runs Extras › Print Version, choosing the format in the
 * dialog's combo box. Each test is skipped through assumeTrue when its external program is not on
 * PATH. For PDF the test polls every 100 ms, up to 600 times, for a showing dialog with a Close
 * button. On each pass it gathers dialog titles and the last 300 characters of each text area into
 * seen, so a timeout reports what was on screen. For RTF the file beside the copied .tex is read
 * as ISO-8859-1 and searched for the module's texts.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Extras › Print Version on a copy of the example module, through the menu: PDF with pdflatex (and
 * Latex2mp/macros_pdf.tex), RTF with the latex2rtf launcher.
 */
public class PrintVersionTest {

	TeachTool frame;
	/**
	 * Set by print; the RTF test looks for its output next to this copy.
	 */
	File tex;

	@After
	public void tearDown() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/** Clicks Print Version and answers the format dialog with format. */
	private void print(final String format) throws Exception {
		tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);
		// The action shows a dialog, so it is queued and this thread answers it.
		SwingUtilities.invokeLater(() -> frame.menu.latex2printItem.doClick());
		TeachToolFixture.answer("OK", d -> TeachToolFixture.findComponent(d, JComboBox.class).setSelectedItem(format));
	}

	@Test
	public void pdfShowsPdflatexOutputAndLandsInTheModule() throws Exception {
		assumeTrue(TeachToolFixture.onPath("pdflatex"));
		print("PDF");
		// the worker turns Cancel into Close when pdflatex has finished; seen is what the dialogs show
		final JDialog[] progress = new JDialog[1];
		final String[] seen = new String[1];
		for (int i = 0; i < 600 && progress[0] == null; i++) {
			Thread.sleep(100);
			TeachToolFixture.onEdt(() -> {
				// Reset on every pass, so the message holds only what the last poll saw.
				seen[0] = "no Close in 60 s;";
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog) {
						JTextArea area = TeachToolFixture.findComponent((JDialog) w, JTextArea.class);
						String text = area == null ? "" : area.getText();
						// Keeps only the tail of a long output; the start index never drops below
						// 0 for shorter texts.
						seen[0] += " " + ((JDialog) w).getTitle() + ": " + text.substring(Math.max(0, text.length() - 300));
						if (TeachToolFixture.findButton((JDialog) w, "Close") != null)
							progress[0] = (JDialog) w;
					}
			});
		}
		// The failure message is the last poll's view, with line breaks flattened.
		assertNotNull(seen[0].replace('\n', ' '), progress[0]);
		String output = TeachToolFixture.findComponent(progress[0], JTextArea.class).getText();
		assertTrue(output, output.contains("Output written on example_module.pdf"));
		// an undefined command or environment of the module would show as a LaTeX error
		assertFalse(output, output.contains("\n! "));
		// A missing file has length 0, so this also fails when the PDF was not written to the
		// module folder.
		assertTrue(new File(frame.moduleDir + "example_module.pdf").length() > 0);
		TeachToolFixture.answer("Close");
	}

	@Test
	public void rtfHoldsTheTextsOfTheModule() throws Exception {
		assumeTrue(TeachToolFixture.onPath("latex2rtf"));
		print("RTF");
		// the menu action waits on the event thread for the launcher to finish
		TeachToolFixture.flush();
		File rtf = new File(tex.getParent(), "example_module.rtf");
		String text = new String(Files.readAllBytes(rtf.toPath()), "ISO-8859-1");
		for (String part : new String[] {"First Chapter", "Intro Page", "Welcome", "This is", "Head1",
				"Text of the layer", "Sub text", "Exercise Page", "What is"})
			assertTrue(part, text.contains(part));
	}
}
