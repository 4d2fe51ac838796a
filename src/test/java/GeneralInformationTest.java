/*
 * Opens File › General Information on a copy of the example module and edits the Page Information
 * tab. It then checks that Next shows the new values on the Chapter Overview tab, and saves. The
 * dialog is found by polling the showing windows other than the main frame for a tabbed pane. Its
 * tab panels are then reached at indexes 1 and 2 and edited on the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * File > General Information: a short title and a small image set on the Page Information tab
 * show on the Chapter Overview tab and are in \init after OK and Save.
 */
public class GeneralInformationTest {

	TeachTool frame;
	JTabbedPane tabPane;

	@After
	public void tearDown() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	@Test
	public void pageInformationGoesToInit() throws Exception {
		File tex = TeachToolFixture.copyExample();
		// a real small image in the module folder, where "../Images/..." points
		File images = new File(tex.getParentFile(), "example_module/Images");
		images.mkdirs();
		// The image must really exist: the overview shows a loaded image without a border, which
		// the check below relies on.
		ImageIO.write(new BufferedImage(90, 140, BufferedImage.TYPE_INT_RGB), "png", new File(images, "small2.png"));
		frame = TeachToolFixture.start(tex);
		// Not waited for, because the dialog it opens stays up until OK.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.menu.generalInfoItem.doClick();
			}
		});
		// Polls up to 200 times, about 20 seconds; if the dialog never shows, tabPane stays null
		// and the cast below fails.
		for (int i = 0; i < 200 && tabPane == null; i++) {
			Thread.sleep(100);
			TeachToolFixture.onEdt(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows())
						if (w.isShowing() && w != frame) tabPane = TeachToolFixture.findComponent(w, JTabbedPane.class);
				}
			});
		}
		final GeneralPageInformation gpi = (GeneralPageInformation) tabPane.getComponentAt(1);
		final GeneralChapterOverview gco = (GeneralChapterOverview) tabPane.getComponentAt(2);
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				// This is the short name read from the file, checked before it is replaced.
				assertEquals("TestMod", gpi.shortModuleNameTextField.getText());
				gpi.shortModuleNameTextField.setText("Short One");
				gpi.smallIconTextField.setText("../Images/small2.png");
				TeachToolFixture.findButton(gpi, "Next >").doClick();
			}
		});
		assertEquals(2, tabPane.getSelectedIndex());
		assertTrue(gco.shortModuleNamePane.getText().contains("Short One"));
		// the placeholder for a missing image has a border, a loaded image none
		assertEquals(null, gco.smallModuleIconLabel.getBorder());
		TeachToolFixture.answer("OK");
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				frame.menu.saveItem.doClick();
			}
		});
		// Read as UTF-8; the expected entry contains only ASCII characters.
		String saved = new String(Files.readAllBytes(tex.toPath()), "UTF-8");
		// The new short name and image path are written as consecutive \init arguments.
		assertTrue(saved, saved.contains("{January 2024}{Short One}{../Images/small2.png}"));
	}
}
