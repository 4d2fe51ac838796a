/*
 * Opens modules through File › Open and through the recent-files entries, each of which carries
 * the file's path as its action command. open queues the menu click and answers the chooser, and
 * recent looks an entry up among the File menu's components. The first test keeps two copies of
 * the example module and checks which one latexFile names after each step: a normal open, a
 * refused file, a recent-file click and a click on an entry whose file was deleted. The second
 * test reads a paragraph whose source holds a comment and vertical space.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * File › Open through the file chooser and the recent-files entries of the File menu, with a file
 * that is no module and a recent file that is gone; what the editor shows of a paragraph read.
 */
public class OpenFileTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/** File › Open, choosing tex in the file chooser. */
	void open(final File tex) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.menu.openItem.doClick();
			}
		});
		TeachToolFixture.answer("Open", d -> ((JFileChooser) TeachToolFixture.findComponent(d, JFileChooser.class)).setSelectedFile(tex));
	}

	/** The File menu's recent-files entry for tex, or null. */
	JMenuItem recent(File tex) {
		for (Component c : frame.menu.fileMenu.getMenuComponents())
			if (c instanceof JMenuItem && tex.getPath().equals(((JMenuItem) c).getActionCommand())) return (JMenuItem) c;
		return null;
	}

	@Test
	public void openThroughTheChooserAndTheRecentFiles() throws Exception {
		File first = TeachToolFixture.copyExample();
		File second = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(null);
		open(first);
		TeachToolFixture.flush();
		assertEquals(first, frame.latexFile);
		// The first chapter's title shows that the example module was read into the tree.
		assertEquals("First Chapter", frame.docStruct.tree.rootNode.getChildAt(0).toString());

		// a file that is no module is refused and the open module stays
		File notes = new File(first.getParentFile(), "notes.tex");
		// A tex file without any module structure.
		Files.write(notes.toPath(), "just notes".getBytes());
		open(notes);
		// The refusal comes as a message answered OK; nothing else changes.
		TeachToolFixture.answer("OK");
		TeachToolFixture.flush();
		assertEquals(first, frame.latexFile);
		assertEquals("First Chapter", frame.docStruct.tree.rootNode.getChildAt(0).toString());

		open(second);
		TeachToolFixture.flush();
		assertEquals(second, frame.latexFile);
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				// No dialog is expected here, so the click runs synchronously on the event thread.
				recent(first).doClick();
			}
		});
		assertEquals(first, frame.latexFile);

		// a recent file that is gone: a message, and its entry leaves the menu
		second.delete();
		// Queued, because this click brings up a message dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				recent(second).doClick();
			}
		});
		assertEquals("File doesn't exist", TeachToolFixture.answer("OK"));
		TeachToolFixture.flush();
		assertNull(recent(second));
		assertEquals(first, frame.latexFile);
	}

	@Test
	public void commentsAndVerticalSpaceAreLeftOutOfTheParagraph() throws Exception {
		File tex = TeachToolFixture.copyExample();
		// Puts a LaTeX comment and a \vspace after the line ending in 50\%.\\, then writes the
		// file back as ISO-8859-1.
		Files.write(tex.toPath(), TeachToolFixture.read(tex).replace("50\\%.\\\\\n", "50\\%.\\\\ % a comment\n\\vspace{1cm}")
				.getBytes("ISO-8859-1"));
		frame = TeachToolFixture.start(tex);
		TeachToolFixture.selectToTextEnd(frame, "Welcome");
		String text = frame.tPane.textPane.getText();
		// The escaped percent shows as a plain %, while the comment text and the 1cm length do not
		// show at all.
		assertTrue(text, text.contains("50%.") && !text.contains("comment") && !text.contains("1cm"));
	}
}
