/*
 * Runs the HTML and SCORM exports through their menu items and checks the files they leave. export
 * clicks an item on the event thread, then polls until the HTML item is enabled again, which the
 * tests take as the end of an export. The SCORM test runs the HTML export first and compares the
 * module folder before and after the SCORM export.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;

/**
 * Extras › HTML and Extras › SCORM Export on a copy of the example module, through the menu.
 */
public class HtmlExportTest {

	TeachTool frame;

	@After
	public void tearDown() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/** Clicks the menu item and waits until the export gives the HTML item back. */
	void export(final AbstractButton item) throws Exception {
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
		final boolean[] back = new boolean[1];
		// Polls up to 600 times, 100 ms apart, for a minute in all; the first check comes only
		// after one sleep.
		for (int i = 0; i < 600 && !back[0]; i++) {
			Thread.sleep(100);
			TeachToolFixture.onEdt(new Runnable() {
				public void run() {
					back[0] = frame.menu.htmlItem.isEnabled();
				}
			});
		}
		assertTrue("export buttons back", back[0]);
	}

	@Test
	public void htmlExportWritesPagesAndTemplate() throws Exception {
		frame = TeachToolFixture.start(TeachToolFixture.copyExample());
		export(frame.menu.htmlItem);
		File dir = new File(frame.moduleDir);
		// Expects the start page, the pages, the navigation, the style files and an image from the
		// template.
		for (String name : new String[] {"index.htm", "pages/node0.htm", "pages/node1.htm", "pages/node2.htm",
				"Navi/Navigati.htm", "Navi/FrameBR.htm", "CSS/style.js", "CSS/mp.css", "Images/aw_good.gif"})
			assertTrue(name, new File(dir, name).isFile());
	}

	@Test
	public void scormExportZipsModuleAndRestoresIt() throws Exception {
		frame = TeachToolFixture.start(TeachToolFixture.copyExample());
		export(frame.menu.htmlItem);
		File dir = new File(frame.moduleDir);
		// The listing and node1's size are taken after the HTML export, to show that the SCORM
		// export leaves the HTML output as it found it.
		String[] before = new File(dir, "pages").list();
		long node1 = new File(dir, "pages/node1.htm").length();
		export(frame.menu.scormItem);

		// The zip sits beside the module folder, named after it with _SCORM.zip appended.
		ZipFile zip = new ZipFile(new File(dir.getPath() + "_SCORM.zip"));
		ZipEntry manifest = zip.getEntry("imsmanifest.xml");
		assertEquals("manifest", DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(zip.getInputStream(manifest)).getDocumentElement().getTagName());
		assertTrue(zip.getEntry("pages/node2.htm") != null && zip.getEntry("CSS/APIWrapper.js") != null);
		zip.close();

		String[] after = new File(dir, "pages").list();
		// File.list gives no fixed order, so both lists are sorted before comparing.
		Arrays.sort(before);
		Arrays.sort(after);
		assertEquals(Arrays.asList(before), Arrays.asList(after));
		assertEquals(node1, new File(dir, "pages/node1.htm").length());
		// Nothing the SCORM export needed in the folder may be left behind: no pages copy, no
		// manifest and no API wrapper.
		assertTrue(!new File(dir, "pages_SCORM_copy").exists() && !new File(dir, "imsmanifest.xml").exists()
				&& !new File(dir, "CSS/APIWrapper.js").exists());
	}
}
