import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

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
		final String[] text = new String[3];
		TeachToolFixture.onEdt(() -> {
			DynamicTree tree = frame.docStruct.tree;
			for (DefaultMutableTreeNode n = tree.rootNode; n != null; n = n.getNextNode())
				if (n.toString().equals("Welcome"))
					tree.setSelectionPath(new TreePath(n.getPath()));
			MPTextPane pane = frame.tPane.textPane;
			pane.dispatchEvent(new FocusEvent(pane, FocusEvent.FOCUS_GAINED)); // as a click into the text
			int end = pane.getDocument().getLength();
			pane.setCaretPosition(end);
			pane.replaceSelection("typed");
			pane.select(end, end + 5);
			for (Object item : frame.menu.styleMenuItemVector)
				if (((JMenuItem) item).getActionCommand().equals("bf")) ((JMenuItem) item).doClick();
			text[0] = pane.getTextElements();
			frame.menu.undoItem.doClick(); // the bold
			frame.menu.undoItem.doClick(); // the typing
			text[1] = pane.getTextElements();
			frame.menu.redoItem.doClick();
			text[2] = pane.getTextElements();
			frame.fbPanel.saveFile();
		});
		assertTrue(text[0], text[0].contains("{\\bf typed}"));
		assertFalse(text[1], text[1].contains("typed"));
		assertTrue(text[2], text[2].contains("}.typed"));
		assertTrue(new String(Files.readAllBytes(tex.toPath()), "ISO-8859-1").contains("}.typed}"));
	}
}
