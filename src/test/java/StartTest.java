/*
 * Checks program start several ways: the bare window and its menus, TeachTool.main with a module
 * on the command line, a separate JVM whose output goes to the user's log, File › New through its
 * dialogs, Help › About against the Version file, and Exit writing the ini. The user's ini and log
 * are read into saved before each test and written back after it, or deleted when they did not
 * exist. Exit calls System.exit, so that test installs a SecurityManager that records the status
 * and throws, and removes it again in a finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starting the program, File › New, Help › About and Exit. The user's ini and log are put back.
 */
public class StartTest {

	TeachTool frame;
	/**
	 * Both files are named after user.name and resolved against the working directory.
	 */
	File ini = new File(System.getProperty("user.name") + ".ini"), log = new File(System.getProperty("user.name") + ".log");
	File[] files = { ini, log };
	/**
	 * One slot for each entry of files; null means that file was absent.
	 */
	byte[][] saved = new byte[2][];

	@Before
	public void keepUserFiles() throws Exception {
		for (int i = 0; i < 2; i++)
			saved[i] = files[i].isFile() ? Files.readAllBytes(files[i].toPath()) : null;
	}

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
		for (int i = 0; i < 2; i++)
			if (saved[i] != null) Files.write(files[i].toPath(), saved[i]);
			else files[i].delete();
	}

	@Test
	public void mainWindowShowsItsMenus() throws Exception {
		frame = TeachToolFixture.start(null);
		assertTrue(frame.isShowing());
		JMenuBar bar = frame.getJMenuBar();
		String menus = "";
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus += bar.getMenu(i).getText() + " ";
		assertEquals("File Edit Structure Style Interaction Table Extras Help ", menus);
		// No module is open at start, so Save is disabled.
		assertTrue(!frame.menu.saveItem.isEnabled());
	}

	@Test
	public void mainOpensTheModuleNamedOnTheCommandLine() throws Exception {
		File tex = TeachToolFixture.copyExample();
		// -stdout keeps the output on the console. main builds its own window, and the loop below
		// picks it out of the showing frames.
		TeachTool.main(new String[] { "-stdout", tex.getPath() });
		for (java.awt.Frame f : java.awt.Frame.getFrames())
			if (f instanceof TeachTool && f.isShowing()) frame = (TeachTool) f;
		assertEquals(tex, frame.latexFile);
		assertEquals("First Chapter", frame.docStruct.tree.rootNode.getChildAt(0).toString());
	}

	@Test
	public void withoutStdoutTheOutputGoesToUserLog() throws Exception {
		log.delete();
		// Uses the same JVM and class path but leaves out -stdout, so the output should go to the
		// log.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "TeachTool").start();
		try {
			// Waits up to 30 s in 100 ms steps for the log to exist and contain the text.
			for (int i = 0; i < 300 && !(log.isFile() && new String(Files.readAllBytes(log.toPath())).contains("Document_Structure")); i++)
				Thread.sleep(100);
		} finally {
			// The child process does not exit on its own here, so it is destroyed in finally even
			// when the wait throws.
			p.destroy();
			p.waitFor();
		}
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Document_Structure"));
	}

	@Test
	public void newModuleLeadsThroughGeneralInformationToItsTree() throws Exception {
		frame = TeachToolFixture.start(null);
		final File dir = Files.createTempDirectory("teachTool").toFile();
		SwingUtilities.invokeLater(() -> frame.menu.newItem.doClick());
		// The first dialog's text field takes the path of the new module file.
		TeachToolFixture.answer("OK", d -> ((JTextField) TeachToolFixture.findComponent(d, JTextField.class))
				.setText(new File(dir, "Mod.tex").getPath()));
		assertEquals("General Module Information", TeachToolFixture.answer("OK"));
		TeachToolFixture.flush();
		assertEquals(new File(dir, "Mod.tex"), frame.latexFile);
		assertEquals("init", ((MPElement) frame.docStruct.tree.rootNode.getUserObject()).type);
		assertEquals("Worksheet", frame.docStruct.tree.rootNode.getChildAt(0).toString());
		assertTrue(frame.docStruct.panel.isVisible());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		frame = TeachToolFixture.start(null);
		String version = new String(Files.readAllBytes(new File("Version").toPath())).trim();
		final String[] text = new String[1];
		SwingUtilities.invokeLater(() -> frame.menu.aboutItem.doClick());
		// The version text is read from the second component of the container that holds the
		// dialog's first JLabel.
		TeachToolFixture.answer("OK", d -> text[0] = ((JLabel) TeachToolFixture.findComponent(d, JLabel.class)
				.getParent().getComponent(1)).getText());
		assertTrue(text[0], text[0].contains("Version: " + version));
	}

	@Test
	public void exitWritesUserIni() throws Exception {
		frame = TeachToolFixture.start(null);
		ini.delete();
		final int[] exitStatus = { -1 };
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission allows everything else, including setting the manager back
			// to null in finally.
			public void checkPermission(Permission perm) {
			}
			public void checkExit(int status) {
				// Throwing stops System.exit. The click catches the exception, so onEdt returns
				// normally.
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			TeachToolFixture.onEdt(() -> {
				try {
					frame.menu.exitItem.doClick();
				} catch (SecurityException e) {
				}
			});
		} finally {
			System.setSecurityManager(null);
		}
		// Stays -1 when exit was never called.
		assertEquals(0, exitStatus[0]);
		assertTrue(new String(Files.readAllBytes(ini.toPath())).contains("[generalOptions]"));
	}
}
