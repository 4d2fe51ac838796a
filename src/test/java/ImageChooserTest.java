/*
 * Opens TeachTool.chooseFile from invokeLater, since it shows a modal JFileChooser, and answers
 * that chooser from the test thread with TeachToolFixture.answer, checking its filter and preview
 * and the text left in the target field. Relative paths such as images/parano.gif are resolved
 * against the working directory, so the tests need an images folder there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The file chooser for images (TeachTool.chooseFile("Image", ...)) lists only images and folders,
 * with the preview beside; a file chosen in the module folder is referenced where it is, and one
 * that can't be copied into it is not referenced.
 */
public class ImageChooserTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	@Test
	public void imageChooserListsImagesWithPreview() throws Exception {
		frame = TeachToolFixture.start(TeachToolFixture.copyExample());
		final JFileChooser[] chooser = new JFileChooser[1];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.chooseFile("Image", new JTextField(), frame.docStruct);
			}
		});
		// The chooser is captured before Cancel closes it, so its filter and accessory can still
		// be checked afterwards.
		TeachToolFixture.answer("Cancel", d -> chooser[0] = (JFileChooser) TeachToolFixture.findComponent(d, JFileChooser.class));
		assertTrue(chooser[0].getAccessory() instanceof ImagePreview);
		assertTrue(chooser[0].getFileFilter().accept(new File("images/parano.gif")));
		assertTrue(chooser[0].getFileFilter().accept(new File("images")));
		// The folder images is accepted so the user can browse into it; a name without an image
		// extension is not.
		assertFalse(chooser[0].getFileFilter().accept(new File("Version")));
	}

	@Test
	public void texFileInTheModuleFolderIsReferencedNotCopied() throws Exception {
		File tex = TeachToolFixture.copyExample();
		final File part = new File(tex.getParent(), "example_module/part.tex");
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), "part".getBytes());
		frame = TeachToolFixture.start(tex);
		final JTextField field = new JTextField();
		SwingUtilities.invokeLater(() -> frame.chooseFile("Tex", field, frame.docStruct));
		TeachToolFixture.answer("select Tex-File", d -> ((JFileChooser) TeachToolFixture.findComponent(d, JFileChooser.class)).setSelectedFile(part));
		TeachToolFixture.flush();
		// The field gets the name relative to the module folder, and the unchanged content shows
		// the file was not copied over itself.
		assertEquals("part.tex", field.getText());
		assertEquals("part", TeachToolFixture.read(part));
	}

	@Test
	public void imageThatCannotBeCopiedIsNotReferenced() throws Exception {
		File tex = TeachToolFixture.copyExample();
		File target = new File(tex.getParent(), "example_module/ModImgs/parano.gif");
		target.getParentFile().mkdirs();
		Files.createSymbolicLink(target.toPath(), new File("/dev/full").toPath()); // a full disk
		frame = TeachToolFixture.start(tex);
		final JTextField field = new JTextField();
		SwingUtilities.invokeLater(() -> frame.chooseFile("Image", field, frame.docStruct));
		TeachToolFixture.answer("select Image", d -> ((JFileChooser) TeachToolFixture.findComponent(d, JFileChooser.class))
				.setSelectedFile(new File("images/parano.gif").getAbsoluteFile()));
		TeachToolFixture.answer("Yes"); // override the existing file
		TeachToolFixture.flush();
		// Only the folder prefix stays in the field, with no file name, because the copy into
		// ModImgs failed.
		assertEquals("../ModImgs/", field.getText());
	}
}
