/*
 * Exercises the File menu of a TeachTool started on a copy of the example module: Save As with its
 * module-folder copy and a failing copy, the LaTeX header dialog, saving a module whose chapters
 * were cut away, and New and Open when saving unsaved changes is cancelled. Menu items are clicked
 * through invokeLater because they open modal dialogs, which the test thread answers with
 * TeachToolFixture.answer before flush; each test starts its own frame, disposed in close.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** File › Save As, File › LaTeX Header, saving a module without chapters, and File › New and Open over unsaved changes, on a copy of the example module. */
public class FileMenuTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	void click(final JMenuItem item) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
	}

	@Test
	public void saveAsWritesTheNewFileAndCopiesTheModuleFolder() throws Exception {
		File tex = TeachToolFixture.copyExample();
		File image = new File(tex.getParent(), "example_module/ModImgs/a.gif");
		image.getParentFile().mkdirs();
		Files.write(image.toPath(), "gif".getBytes());
		// Chosen without an extension; the checks below expect .tex added for the document, while
		// the module folder goes to copy itself.
		final File target = new File(Files.createTempDirectory("saveAs").toFile(), "copy");
		frame = TeachToolFixture.start(tex);

		click(frame.menu.saveAsItem);
		TeachToolFixture.answer("Save", d -> ((JFileChooser) TeachToolFixture.findComponent(d, JFileChooser.class))
				.setSelectedFile(target));
		assertEquals("Copy Files", TeachToolFixture.answer("Yes"));
		TeachToolFixture.flush();

		File copy = new File(target.getPath() + ".tex");
		assertEquals(copy, frame.latexFile);
		assertTrue(TeachToolFixture.read(copy).contains("\\parano{Welcome}"));
		assertTrue(new File(target, "ModImgs/a.gif").isFile());
	}

	@Test
	public void saveAsReportsAModuleFileThatCouldNotBeCopied() throws Exception {
		File tex = TeachToolFixture.copyExample();
		File image = new File(tex.getParent(), "example_module/ModImgs/a.gif");
		image.getParentFile().mkdirs();
		Files.write(image.toPath(), "gif".getBytes());
		final File target = new File(Files.createTempDirectory("saveAs").toFile(), "copy");
		new File(target, "ModImgs").mkdirs();
		// Copying a.gif over this link fails, so Save As must report the file it could not copy.
		Files.createSymbolicLink(new File(target, "ModImgs/a.gif").toPath(), new File("/dev/full").toPath()); // a full disk
		frame = TeachToolFixture.start(tex);

		click(frame.menu.saveAsItem);
		TeachToolFixture.answer("Save", d -> ((JFileChooser) TeachToolFixture.findComponent(d, JFileChooser.class))
				.setSelectedFile(new File(target.getPath() + ".tex")));
		TeachToolFixture.answer("Yes");
		assertEquals("Copy Files Error", TeachToolFixture.answer("OK"));
	}

	@Test
	public void latexHeaderIsWrittenIntoTheTexHeaderOnSave() throws Exception {
		File tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);

		click(frame.menu.latexHeaderItem);
		TeachToolFixture.answer("OK", d -> ((JTextArea) TeachToolFixture.findComponent(d, JTextArea.class))
				.append("\\newcommand{\\R}{\\mathbb{R}}\n"));
		TeachToolFixture.flush();
		assertTrue(frame.fileChanged);
		// Saving to the file already opened runs on the event thread and is waited for, so the
		// file can be read right after.
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				frame.menu.saveItem.doClick();
			}
		});
		String saved = TeachToolFixture.read(tex);
		int command = saved.indexOf("\\newcommand{\\R}{\\mathbb{R}}");
		// The new command must land between the package line and \begin{document}, in the
		// preamble; the saved text serves as the failure message.
		assertTrue(saved, command > saved.indexOf("\\usepackage{graphics,color}") && command < saved.indexOf("\\begin{document}"));
	}

	@Test
	public void moduleWithoutChaptersIsSavedWithoutAnEmptyEnd() throws Exception {
		File tex = TeachToolFixture.copyExample();
		String text = TeachToolFixture.read(tex);
		// Keeps everything before the first chapter and closes the document directly, leaving a
		// module with no chapters.
		Files.write(tex.toPath(), (text.substring(0, text.indexOf("\\begin{chapterMulti}")) + "\\closeoutput\n\n\\end{document}\n").getBytes("ISO-8859-1"));
		frame = TeachToolFixture.start(tex);
		String saved = TeachToolFixture.save(frame, tex);
		// The colour definition must be followed by \closeoutput with only a blank line between
		// them.
		assertTrue(saved, saved.contains("\\definecolor{color1}{rgb}{0.9,0.05,0.3}\n\n\\closeoutput"));
	}

	@Test
	public void newAndOpenStopWhenSavingTheChangesIsCancelled() throws Exception {
		frame = TeachToolFixture.start(null);
		for (JMenuItem item : new JMenuItem[] {frame.menu.newItem, frame.menu.openItem}) {
			frame.fileChanged = true;
			click(item);
			// Yes in the unsaved-changes prompt, titled teachTool, starts saving, which asks for a
			// name because the frame started without a file.
			assertEquals("teachTool", TeachToolFixture.answer("Yes"));
			TeachToolFixture.answer("Cancel"); // the Save As chooser of the new document
			final String[] shown = new String[1];
			TeachToolFixture.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) shown[0] = ((JDialog) w).getTitle();
			});
			// No dialog may still be showing after the cancel, so New and Open stop there, and the
			// changes stay marked unsaved.
			assertNull(shown[0]);
			assertTrue(frame.fileChanged);
		}
	}
}
