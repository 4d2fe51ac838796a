/*
 * Drives the Extras menu's option dialogs and the Preview Search toggle, then checks the frame's
 * fields both at once and after a restart that writes and rereads the user's ini. Each test starts
 * with no ini, so the values seen after the restart come only from what the test set. The before
 * and after methods keep the ini bytes in savedIni and write them back, or delete the file when
 * there was none. Menu clicks that open dialogs are queued with invokeLater, which leaves the test
 * thread free to answer them through the fixture.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Extras › Design Options, LaTeX Options and activate Preview Search: the settings take effect and
 * are kept in &lt;user&gt;.ini for the next start. The ini file is put back afterwards.
 */
public class OptionsTest {

	TeachTool frame;
	/**
	 * Named after the user.name property and resolved against the working directory, so it is the
	 * file the program reads at start.
	 */
	File ini = new File(System.getProperty("user.name") + ".ini");
	byte[] savedIni;

	@Before
	public void startWithoutIni() throws Exception {
		// null records that no ini existed, and restoreIni then deletes the file instead of
		// writing it.
		savedIni = ini.isFile() ? Files.readAllBytes(ini.toPath()) : null;
		ini.delete();
		frame = TeachToolFixture.start(null);
	}

	@After
	public void restoreIni() throws Exception {
		TeachToolFixture.dispose(frame);
		if (savedIni != null) Files.write(ini.toPath(), savedIni);
		else ini.delete();
	}

	JMenuItem extrasItem(String command) {
		// Index 6 is Extras in the menu order that StartTest checks. Separators come back from
		// getItem as null, hence the null check.
		JMenu extras = frame.getJMenuBar().getMenu(6);
		for (int i = 0; i < extras.getItemCount(); i++)
			if (extras.getItem(i) != null && command.equals(extras.getItem(i).getActionCommand()))
				return extras.getItem(i);
		return null;
	}

	void click(final String command) {
		// The item opens a dialog, so the click runs later on the event thread and this thread
		// stays free to call answer.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				extrasItem(command).doClick();
			}
		});
	}

	/** Writes the ini as Exit does and starts anew, which reads it. */
	void restart() throws Exception {
		// The ini must be written before the frame is disposed, so the new frame reads the
		// settings chosen in this one.
		IniFile.writeIni(frame);
		TeachToolFixture.dispose(frame);
		frame = TeachToolFixture.start(null);
	}

	@Test
	public void designAndLatexOptionsTakeEffectAndAreKept() throws Exception {
		click("Design Options");
		TeachToolFixture.answer("OK", d -> ((DesignOptions) TeachToolFixture.findComponent(d, DesignOptions.class))
				.styleCombobox.setSelectedItem("Yellow-Style"));
		click("LaTeX Options");
		TeachToolFixture.answer("OK", d -> {
			LatexFormulaeOptions options = (LatexFormulaeOptions) TeachToolFixture.findComponent(d, LatexFormulaeOptions.class);
			options.createLatexImagesCheckBox.setSelected(false);
			options.latexPathTextField.setText("/opt/tex/bin");
		});
		// Lets the OK actions finish before the frame's fields are read.
		TeachToolFixture.flush();
		assertEquals("Yellow", frame.projectName);
		assertEquals("", frame.normalTextBackgroundImage);

		restart();
		assertEquals("Yellow-Style", frame.designStyle);
		assertEquals("left", frame.navigationPosition);
		assertEquals(new Color(233, 233, 209), frame.normalTextBackgroundColor);
		assertEquals(false, frame.createFormulaImages);
		assertEquals("/opt/tex/bin", frame.latexPath);
	}

	@Test
	public void previewSearchFlagIsSetAndKept() throws Exception {
		// The toggle opens no dialog, so onEdt can wait for the click to finish before the flag is
		// checked.
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				extrasItem("activate Preview Search").doClick();
			}
		});
		assertTrue(frame.activatePreviewSearch);
		restart();
		assertTrue(frame.activatePreviewSearch && extrasItem("activate Preview Search").isSelected());
	}
}
