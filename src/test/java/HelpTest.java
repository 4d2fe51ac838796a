/*
 * Runs the program in a child JVM whose PATH starts with a temporary folder holding a shell script
 * named firefox. The browser the Help item starts is therefore that script, which writes its
 * arguments to a file named calls. The test compares those arguments with the help index's
 * absolute path. main is the child's entry point and ends the process itself, so the parent's wait
 * returns.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenu;

import org.junit.Test;

/**
 * Help › Help Contents: the help index is handed to a browser named firefox. The program runs in a
 * second JVM with a fake firefox first on its PATH that writes down its arguments.
 */
public class HelpTest {

	/** The second JVM: starts the program and clicks Help › Help Contents. */
	public static void main(String[] args) throws Exception {
		final TeachTool frame = TeachToolFixture.start(null);
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				// Menu index 7 is taken as the Help menu, and the item is picked by its action
				// command.
				JMenu help = frame.getJMenuBar().getMenu(7);
				for (int i = 0; i < help.getItemCount(); i++)
					if (help.getItem(i) != null && "Help".equals(help.getItem(i).getActionCommand()))
						help.getItem(i).doClick();
			}
		});
		// Ends the child JVM, whose open frame would otherwise keep it alive until the 60-second
		// wait runs out.
		System.exit(0);
	}

	@Test
	public void helpContentsOpensTheHelpIndexInFirefox() throws Exception {
		File bin = Files.createTempDirectory("bin").toFile();
		File calls = new File(bin, "calls");
		File firefox = new File(bin, "firefox");
		// A POSIX shell script, so this test needs a system with /bin/sh.
		Files.write(firefox.toPath(), ("#!/bin/sh\necho \"$@\" > " + calls + "\n").getBytes());
		firefox.setExecutable(true);
		ProcessBuilder pb = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "HelpTest");
		pb.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true);
		pb.start().waitFor(60, TimeUnit.SECONDS);
		// The script may write only after the child has ended, so the file is polled for up to 10
		// seconds.
		for (int i = 0; i < 100 && calls.length() == 0; i++)
			Thread.sleep(100);
		// The child inherits this working directory, so both processes resolve the relative help
		// path the same way.
		assertEquals(new File("Help/Hilfe/index.htm").getAbsolutePath(), new String(Files.readAllBytes(calls.toPath())).trim());
	}
}
