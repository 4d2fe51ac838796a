/*
 * Drives the editor through its menus on a copied example module: typing "typed" at the end of the
 * paragraph "Welcome" and making it bold, then two undos must remove both edits and one redo must
 * bring back the typing without the bold. Saving must then write the redone text into the .tex
 * file.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.io.File;

import org.junit.After;
import org.junit.Test;

/** Edit › Undo and Redo of typing and of a style in the example module's paragraph "Welcome". */
public class UndoTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	@Test
	public void undoAndRedoTextEdits() throws Exception {
		File tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);
		// The lambda cannot assign to local variables, so it fills this array: [0] after the bold,
		// [1] after both undos, [2] after the redo.
		final String[] text = new String[3];
		TeachToolFixture.onEdt(() -> {
			TeachToolFixture.select(frame, "Welcome");
			MPTextPane pane = frame.tPane.textPane;
			pane.dispatchEvent(new FocusEvent(pane, FocusEvent.FOCUS_GAINED)); // as a click into the text
			int end = pane.getDocument().getLength();
			pane.setCaretPosition(end);
			pane.replaceSelection("typed");
			// The caret was at the old end, so the five inserted characters start there and only
			// they get the bf style.
			pane.select(end, end + 5);
			TeachToolFixture.clickItem(frame.menu.styleMenuItemVector, "bf");
			text[0] = pane.getTextElements();
			frame.menu.undoItem.doClick(); // the bold
			frame.menu.undoItem.doClick(); // the typing
			text[1] = pane.getTextElements();
			frame.menu.redoItem.doClick();
			text[2] = pane.getTextElements();
			// The save lets the last assertion check that the redone typing reaches the file and
			// not just the pane.
			frame.fbPanel.saveFile();
		});
		assertTrue(text[0], text[0].contains("{\\bf typed}"));
		assertFalse(text[1], text[1].contains("typed"));
		assertTrue(text[2], text[2].contains("}.typed"));
		assertTrue(TeachToolFixture.read(tex).contains("}.typed}"));
	}
}
