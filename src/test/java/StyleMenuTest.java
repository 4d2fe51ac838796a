/*
 * Puts the caret at the end of the paragraph "Welcome" and uses Style menu items to insert a
 * break, bold and italic words, a centred itemize list, coloured text, a label, an image and a
 * table. It then saves and checks the LaTeX written, including the colour definition. Items that
 * open dialogs are queued and answered from the test thread; the others run together in one
 * event-thread task. Finally the module is reopened, and the paragraph's text elements, with white
 * space removed, must contain the same LaTeX.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JColorChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The Style menu in the example module's paragraph "Welcome": items typed behind its text, saved and read back. */
public class StyleMenuTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/** Clicks the item as after a click into the text, which the attribute dialogs leave unchosen. */
	private void click(String command) {
		// The focus event is dispatched straight to the pane, so its listeners run even when the
		// pane does not own the keyboard focus.
		frame.tPane.textPane.dispatchEvent(new FocusEvent(frame.tPane.textPane, FocusEvent.FOCUS_GAINED));
		TeachToolFixture.clickItem(frame.menu.styleMenuItemVector, command);
	}

	@Test
	public void styleItemsAreSavedAndReadBack() throws Exception {
		File tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);
		final MPTextPane pane = TeachToolFixture.selectToTextEnd(frame, "Welcome");
		TeachToolFixture.onEdt(() -> {
			click("htmlbreak");
			click("bf");
			pane.replaceSelection("B1");
			// The expected text has {\bf B1} closed before {\it I1}, which this second click on bf
			// brings about.
			click("bf");
			click("it"); // right behind the bold word
			pane.replaceSelection("I1");
			click("it");
			click("center");
			click("itemize");
			pane.replaceSelection("first");
		});
		SwingUtilities.invokeLater(() -> click("textcolor"));
		TeachToolFixture.answer("OK", d -> ((JColorChooser) TeachToolFixture.findComponent(d, JColorChooser.class)).setColor(new Color(0, 128, 0)));
		TeachToolFixture.onEdt(() -> pane.replaceSelection("G1"));
		SwingUtilities.invokeLater(() -> click("label"));
		TeachToolFixture.answer("OK", d -> ((JTextField) TeachToolFixture.findComponent(d, JTextField.class)).setText("lab1"));
		SwingUtilities.invokeLater(() -> click("image"));
		TeachToolFixture.answer("OK", d -> ((JTextField) TeachToolFixture.findComponent(d, JTextField.class)).setText("../ModImgs/p.gif"));
		SwingUtilities.invokeLater(() -> click("tabular"));
		// The table dialog is accepted with its defaults, which give the two-column tabular in the
		// expected text.
		TeachToolFixture.answer("OK");
		String saved = TeachToolFixture.save(frame, tex);
		String text = ".\\\\\n\\begin{center}{\\bf B1}{\\it I1}\\begin{itemize}\n\\item first\\textcolor{color2}{G1}\\label{lab1}"
				+ "\\image{../ModImgs/p.gif}\\begin{tabular}{l l}\n & \\\\\n & \n\\end{tabular}\n"
				+ "\\end{itemize}\\end{center}}";
		assertTrue(saved, saved.contains(text));
		// The green value 128 appears as 0.5 in the saved rgb definition.
		assertTrue(saved, saved.contains("\\definecolor{color2}{rgb}{0.0,0.5,0.0}"));

		TeachToolFixture.dispose(frame);
		frame = TeachToolFixture.start(tex);
		final String[] reread = new String[1];
		TeachToolFixture.selectToTextEnd(frame, "Welcome");
		TeachToolFixture.onEdt(() -> reread[0] = frame.tPane.textPane.getTextElements());
		// read back alike, up to white space
		assertTrue(reread[0], (reread[0] + "}").replaceAll("\\s", "").contains(text.replaceAll("\\s", "")));
	}
}
