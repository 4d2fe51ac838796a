import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The file chooser for images (TeachTool.chooseFile("Image", ...)) lists only images and folders,
 * with the preview beside.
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
		TeachToolFixture.answer("Cancel", d -> chooser[0] = (JFileChooser) TeachToolFixture.findComponent(d, JFileChooser.class));
		assertTrue(chooser[0].getAccessory() instanceof ImagePreview);
		assertTrue(chooser[0].getFileFilter().accept(new File("images/parano.gif")));
		assertTrue(chooser[0].getFileFilter().accept(new File("images")));
		assertFalse(chooser[0].getFileFilter().accept(new File("Version")));
	}
}
