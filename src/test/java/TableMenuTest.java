/*
 * Edits the table in the paragraph "Welcome" through the Table menu, putting focus on a cell
 * before each item. The module is saved three times and the written LaTeX is compared. Edits
 * rebuild the table, so cell looks the cell up again each time. The first save covers a
 * right-aligned column and rows and columns inserted and deleted. The second covers borders and a
 * header cell in mptable form. The third, made after reopening and one insert undone by a delete,
 * must equal the second.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Test;

/** The Table menu on the table {l c} of A, B / 1, 2 in the example module's paragraph "Welcome". */
public class TableMenuTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/** The cell at index cell of the paragraph's table (edits rebuild the table). */
	private MPTextPane cell(int cell) {
		// Uses the first MPTable found inside the paragraph's text pane and indexes its
		// cellVector.
		return (MPTextPane) ((MPTable) TeachToolFixture.findComponent(frame.tPane.textPane, MPTable.class)).cellVector.get(cell);
	}

	/** Clicks into the cell at index cell, then the Table menu item with action command command. */
	private void click(int cell, String command) {
		Component pane = cell(cell);
		pane.dispatchEvent(new FocusEvent(pane, FocusEvent.FOCUS_GAINED));
		// Searches one submenu level deep, and every item that matches is clicked, not just the
		// first.
		for (Component c : frame.menu.tableMenu.getMenuComponents()) {
			if (c instanceof JMenu)
				for (Component sub : ((JMenu) c).getMenuComponents())
					if (((JMenuItem) sub).getActionCommand().equals(command)) ((JMenuItem) sub).doClick();
			if (c instanceof JMenuItem && ((JMenuItem) c).getActionCommand().equals(command)) ((JMenuItem) c).doClick();
		}
	}

	@Test
	public void tableItemsAreSaved() throws Exception {
		final File tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);
		final String[] saved = new String[3];
		TeachToolFixture.onEdt(() -> {
			TeachToolFixture.select(frame, "Welcome");
			click(1, "Column Alignment right");
			click(1, "insert Column after");
			click(0, "insert Row after");
			cell(3).setText("x");
			click(6, "delete Row");
			click(0, "insert Column before");
			click(3, "delete Column");
			frame.fbPanel.saveFile();
			saved[0] = TeachToolFixture.read(tex);
			click(0, "Table with Borders");
			click(1, "Header Cell");
			frame.fbPanel.saveFile();
			saved[1] = TeachToolFixture.read(tex);
			frame.fbPanel.openFile(tex);
			TeachToolFixture.select(frame, "Welcome");
			click(2, "insert Row after"); // an edit, so the shown table is saved
			click(2, "delete Row");
			frame.fbPanel.saveFile();
			saved[2] = TeachToolFixture.read(tex);
		});
		assertTrue(saved[0], saved[0].contains("\\begin{tabular}{l l r}\n & A & B\\\\\n & x & \n\\end{tabular}"));
		assertTrue(saved[1], saved[1].contains("\\begin{mptable}\n \\dc  \\hc A \\dc B\\eor\n \\dc  \\dc x \\dc \n\\end{mptable}"));
		assertEquals(saved[1], saved[2]); // read back alike, edited and saved again
	}
}
