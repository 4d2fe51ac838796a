/*
 * Checks module zipping and the deletion of unused directories on a copied example module. Before
 * each test, eight small files are written under the module's directory and the editor is started.
 * zip clicks the menu item, picks an entry in the dialog's combo box, presses OK, and returns the
 * sorted entry names of the zip written next to the .tex file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Extras › Zip Module and Extras › Delete unused directories on a copy of the example module. */
public class ZipModuleTest {

	TeachTool frame;
	File tex, dir;

	@Before
	public void open() throws Exception {
		tex = TeachToolFixture.copyExample();
		dir = new File(tex.getParent(), "example_module");
		// Each file holds its own path as content. Choice 0 must keep only some of them, and the
		// whole-module zip must keep all of them.
		for (String name : new String[] { "ModImgs/a.gif", "CSS/mp.css", "pages/node1.htm", "pages/notes.txt", "index.htm",
				"Crossword/dat1.txt", "Puzzle/p.txt", "Film.jar" }) {
			new File(dir, name).getParentFile().mkdirs();
			Files.write(new File(dir, name).toPath(), name.getBytes());
		}
		frame = TeachToolFixture.start(tex);
	}

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	List<String> zip(final int choice) throws Exception {
		// The click is queued rather than run in place, so this thread is not held while the
		// dialog is open and can answer it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.menu.zipItem.doClick();
			}
		});
		TeachToolFixture.answer("OK", d -> ((JComboBox) TeachToolFixture.findComponent(d, JComboBox.class)).setSelectedIndex(choice));
		TeachToolFixture.flush();
		List<String> names = new ArrayList<String>();
		ZipFile zip = new ZipFile(new File(tex.getParent(), "example_module.zip"));
		for (ZipEntry entry : Collections.list(zip.entries()))
			names.add(entry.getName());
		zip.close();
		Collections.sort(names);
		return names;
	}

	@Test
	public void zipsCharacteristicFilesOnlyOrTheWholeModule() throws Exception {
		// Choice 0 leaves out CSS/mp.css, pages/node1.htm, index.htm and Film.jar. It keeps the
		// .tex at the top level and the other four files under example_module/.
		assertEquals("[example_module.tex, example_module/Crossword/dat1.txt, example_module/ModImgs/a.gif, "
				+ "example_module/Puzzle/p.txt, example_module/pages/notes.txt]", zip(0).toString());
		// Nine entries are the .tex plus all eight files written in open.
		assertEquals(9, zip(1).size());
	}

	@Test
	public void deleteUnusedKeepsWhatTheShownParagraphJustGot() throws Exception {
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				TeachToolFixture.select(frame, "Try it");
				try {
					// as if a crossword had just been inserted, not yet taken over into the tree
					frame.tPane.textPane.getDocument().insertString(0, "crossword ", null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				frame.menu.deleteUnusedItem.doClick();
			}
		});
		// The Crossword directory must survive through the text inserted above, even though the
		// tree has not taken it over yet. Puzzle and Film.jar must be deleted.
		assertTrue(new File(dir, "Crossword/dat1.txt").isFile() && new File(dir, "ModImgs/a.gif").isFile());
		assertTrue(!new File(dir, "Puzzle").exists() && !new File(dir, "Film.jar").exists());
	}
}
