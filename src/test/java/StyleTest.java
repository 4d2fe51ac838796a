/*
 * Opens a copy of the example module with the paragraph "Welcome" selected before each test and
 * checks three style cases. An edit elsewhere in the paragraph keeps \texttt{code} when the module
 * is saved. The texttt item on the selected word sets its font family back to SansSerif. The
 * onlyinhtml item in LaTeX editing mode inserts the bare command.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.text.StyledDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Styles in the example module's paragraph "Welcome", which holds \texttt{code}. */
public class StyleTest {

	TeachTool frame;
	File tex;

	@Before
	public void open() throws Exception {
		tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);
		TeachToolFixture.select(frame, "Welcome");
	}

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	@Test
	public void textttIsKeptWhenTheEditedParagraphIsSaved() throws Exception {
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				try {
					// Inserted at offset 0, so the saved paragraph text begins "Edited This is",
					// which the substring below looks up.
					frame.tPane.textPane.getDocument().insertString(0, "Edited ", null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				frame.fbPanel.saveFile();
			}
		});
		String saved = TeachToolFixture.read(tex);
		// Takes the text from the edit up to the next newline.
		String line = saved.substring(saved.indexOf("Edited This is"), saved.indexOf("\n", saved.indexOf("Edited This is")));
		assertTrue(line, line.contains("\\texttt{code}"));
	}

	@Test
	public void textttMenuItemSwitchesItOff() throws Exception {
		final String[] family = new String[1];
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				MPTextPane pane = frame.tPane.textPane;
				int code = pane.getText().indexOf("code");
				pane.select(code, code + 4);
				TeachToolFixture.clickItem(frame.menu.styleMenuItemVector, "texttt");
				StyledDocument doc = pane.getStyledDocument();
				// Reads the font at the first character of the word after the item has acted on
				// it.
				family[0] = doc.getFont(doc.getCharacterElement(code).getAttributes()).getFamily();
			}
		});
		assertEquals("SansSerif", family[0]);
	}

	@Test
	public void onlyinhtmlInLatexEditingIsACommand() throws Exception {
		final String[] text = new String[1];
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				frame.menu.latexEditingMenuItem.doClick();
				// Cleared first, so the pane holds only what the item inserts.
				frame.tPane.textPane.setText("");
				TeachToolFixture.clickItem(frame.menu.styleMenuItemVector, "onlyinhtml");
				text[0] = frame.tPane.textPane.getText();
			}
		});
		assertEquals("\\onlyinhtml", text[0]);
	}
}
