/*
 * Simulates a drop from a file manager without real drag and drop. A Transferable offering a Java
 * file list, and a DropTargetDropEvent subclass that hands it out, are passed straight to the text
 * pane's drop target on the event thread, followed by a save. The list holds a text file and an
 * image from a folder outside the module. Only the image is expected to arrive, copied into
 * ModImgs with the space in its name replaced.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

/** Dropping files from outside the module onto the text of the example module's paragraph "Welcome". */
public class ImageDropTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	@Test
	public void droppedImageIsCopiedInsertedAndSaved() throws Exception {
		File tex = TeachToolFixture.copyExample();
		File outside = Files.createTempDirectory("drop").toFile();
		final File image = new File(outside, "my pic.gif"), note = new File(outside, "note.txt");
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_BYTE_INDEXED), "gif", image);
		Files.write(note.toPath(), "no image".getBytes());
		frame = TeachToolFixture.start(tex);
		TeachToolFixture.onEdt(() -> {
			TeachToolFixture.select(frame, "Welcome");
			final MPTextPane pane = frame.tPane.textPane;
			// The image goes in at the caret, the start of the paragraph text, which the saved
			// check expects.
			pane.setCaretPosition(0);
			// the file list as a file manager hands it over; the text file is left out
			final Transferable files = new Transferable() {
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { DataFlavor.javaFileListFlavor };
				}
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return DataFlavor.javaFileListFlavor.equals(flavor);
				}
				public Object getTransferData(DataFlavor flavor) {
					// The text file comes first, so the handler has to skip it and still take the
					// image after it.
					return Arrays.asList(note, image);
				}
			};
			// The context and point are needed to build the event; the overrides make it report
			// the file-list flavor and return the list above.
			pane.getDropTarget().drop(new DropTargetDropEvent(pane.getDropTarget().getDropTargetContext(), new Point(5, 5),
					DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
				public DataFlavor[] getCurrentDataFlavors() {
					return files.getTransferDataFlavors();
				}
				public Transferable getTransferable() {
					return files;
				}
			});
			frame.fbPanel.saveFile();
		});
		// The module folder is the tex path without its extension.
		assertTrue(new File(tex.getPath().replace(".tex", ""), "ModImgs/my_pic.gif").isFile());
		String saved = TeachToolFixture.read(tex);
		// The image command must stand right after the paragraph's opening brace, before its text.
		assertTrue(saved, saved.contains("{\n\\image{../ModImgs/my_pic.gif}This is"));
	}
}
