import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** File › Save As and File › LaTeX Header on a copy of the example module. */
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
	public void latexHeaderIsWrittenIntoTheTexHeaderOnSave() throws Exception {
		File tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);

		click(frame.menu.latexHeaderItem);
		TeachToolFixture.answer("OK", d -> ((JTextArea) TeachToolFixture.findComponent(d, JTextArea.class))
				.append("\\newcommand{\\R}{\\mathbb{R}}\n"));
		TeachToolFixture.flush();
		assertTrue(frame.fileChanged);
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				frame.menu.saveItem.doClick();
			}
		});
		String saved = TeachToolFixture.read(tex);
		int command = saved.indexOf("\\newcommand{\\R}{\\mathbb{R}}");
		assertTrue(saved, command > saved.indexOf("\\usepackage{graphics,color}") && command < saved.indexOf("\\begin{document}"));
	}
}
