/*
 * Runs Extras › Spell Check on a copy of spell_module.tex in a new temporary folder and answers
 * its dialogs. The before method skips the test when the German dictionary file is absent and
 * copies any existing user.dic to a temp file. The after method deletes user.dic and moves that
 * copy back, so words added during a test do not outlast it. One test finds the misspelling dialog
 * by its title, records the selected tree node and text, and replaces the word. The other adds the
 * word to the dictionary and checks that a second run stops at no word.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Extras › Spell Check on spell_module.tex, whose German paragraph "Text" holds one misspelt word,
 * "Fehlerr". Needs Dictionary/de_neu.dic (sh Dictionary/install-de_neu.sh); Dictionary/user.dic is
 * put back as it was afterwards.
 */
public class SpellCheckTest {

	/**
	 * Relative to the working directory, the repository root.
	 */
	static final File USER_DIC = new File("Dictionary/user.dic");

	TeachTool frame;
	/**
	 * Stays null when no user.dic existed, so close then only deletes the file.
	 */
	File userDicCopy;

	@Before
	public void open() throws Exception {
		Assume.assumeTrue("run Dictionary/install-de_neu.sh", new File("Dictionary/de_neu.dic").isFile());
		if (USER_DIC.isFile()) {
			userDicCopy = File.createTempFile("user", ".dic");
			Files.copy(USER_DIC.toPath(), userDicCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		File dir = Files.createTempDirectory("teachTool").toFile();
		File tex = new File(dir, "spell_module.tex");
		Files.copy(new File("src/test/resources/spell_module.tex").toPath(), tex.toPath());
		frame = TeachToolFixture.start(tex);
	}

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
		USER_DIC.delete();
		if (userDicCopy != null) Files.move(userDicCopy.toPath(), USER_DIC.toPath());
	}

	private void spellCheck() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Queued so the test thread can answer the dialogs that the check opens.
				frame.menu.spellCheckItem.doClick();
			}
		});
	}

	@Test
	public void stopsAtTheMisspeltWordAndReplaceChangesIt() throws Exception {
		spellCheck();
		final String[] found = new String[3];
		// Polls up to 200 times at 100 ms. found[0] is set once the Misspelling dialog has been
		// handled, and that ends the loop.
		for (int i = 0; i < 200 && found[0] == null; i++) {
			TeachToolFixture.onEdt(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						if (!(w instanceof JDialog) || !w.isShowing() || !((JDialog) w).getTitle().startsWith("Misspelling")) continue;
						found[0] = ((JDialog) w).getTitle();
						found[1] = frame.docStruct.tree.getSelectedNode().toString();
						found[2] = frame.tPane.textPane.getSelectedText();
						// The dialog's first text field takes the replacement word.
						TeachToolFixture.findComponent(w, JTextField.class).setText("Fehler");
						TeachToolFixture.findButton(w, "Replace").doClick();
					}
				}
			});
			Thread.sleep(100);
		}
		assertEquals("Misspelling: Fehlerr Text Fehlerr", found[0] + " " + found[1] + " " + found[2]);
		// The correct German words pass: the check goes on to its end.
		assertEquals("Spell Check", TeachToolFixture.answer("OK"));
		assertTrue(frame.tPane.textPane.getText(), frame.tPane.textPane.getText().contains("steht ein Fehler."));
	}

	@Test
	public void wordAddedToTheDictionaryPassesTheNextRun() throws Exception {
		spellCheck();
		assertEquals("Misspelling: Fehlerr", TeachToolFixture.answer("Add to Dictionary"));
		assertEquals("Spell Check", TeachToolFixture.answer("OK"));
		TeachToolFixture.flush();
		// flush lets queued work finish before user.dic is read. The added word is expected
		// followed by a newline.
		assertTrue(new String(Files.readAllBytes(USER_DIC.toPath()), "ISO-8859-1").contains("Fehlerr\n"));
		spellCheck();
		// The second run goes straight to the end message because the added word now passes.
		assertEquals("Spell Check", TeachToolFixture.answer("OK"));
	}
}
