/*
 * Switches the "Welcome" paragraph to raw LaTeX, reads the raw text, types a tabular at the start,
 * switches back and saves. All of this runs in one call on the event thread, so the steps follow
 * each other. The checks then compare the raw text, the table element the tabular became, the
 * element text and the saved file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/** Extras › activate LaTeX Editing on the example module's paragraph "Welcome", edited raw and switched back. */
public class LatexEditingTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	@Test
	public void rawLatexEditsShowAsElementsAndAreSaved() throws Exception {
		File tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);
		final String[] text = new String[2];
		final MPTable[] table = new MPTable[1];
		TeachToolFixture.onEdt(() -> {
			TeachToolFixture.select(frame, "Welcome");
			frame.menu.latexEditingMenuItem.doClick();
			MPTextPane pane = frame.tPane.textPane;
			text[0] = pane.getText();
			// An empty selection at 0, so the tabular is inserted before the paragraph's text and
			// nothing is replaced.
			pane.select(0, 0);
			pane.replaceSelection("\\begin{tabular}{c}\n{\\it raw}\n\\end{tabular}");
			frame.menu.latexEditingMenuItem.doClick();
			table[0] = (MPTable) TeachToolFixture.findComponent(frame.tPane.textPane, MPTable.class);
			text[1] = frame.tPane.textPane.getTextElements();
			frame.fbPanel.saveFile();
		});
		assertTrue(text[0], text[0].startsWith("This is {\\bf bold}, {\\it italic}, \\high{highlighted}"));
		// orientations comes from the tabular's column spec, here {c}.
		assertEquals("c", table[0].orientations); // the raw table shows as a table
		String edited = "\\begin{tabular}{c}\n{\\it raw}\n\\end{tabular}This is {\\bf bold}";
		assertTrue(text[1], text[1].startsWith(edited));
		// The edit is saved right after the paragraph's opening brace.
		assertTrue(TeachToolFixture.read(tex).contains("{\n" + edited));
	}
}
