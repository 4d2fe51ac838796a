import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Starts teachTool the way TeachTool.main does and answers its dialogs, for the tests. Tests run in
 * the repository root, where the program finds images/, Latex2mp/ and the other resources.
 */
public class TeachToolFixture {

	//----------------------------------------------------------------------- start

	/** Builds the main window as main does, opening tex when it is not null. */
	public static TeachTool start(final File tex) throws Exception {
		final TeachTool[] frame = new TeachTool[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame[0] = new TeachTool(true);
				if (tex != null)
					frame[0].fbPanel.openFile(tex);
				frame[0].pack();
				frame[0].setLocationRelativeTo(null);
				frame[0].setVisible(true);
			}
		});
		return frame[0];
	}

	/** Copies the example module into a new temporary folder and returns the copy. */
	public static File copyExample() throws Exception {
		File dir = Files.createTempDirectory("teachTool").toFile();
		File tex = new File(dir, "example_module.tex");
		Files.copy(new File("src/test/resources/example_module.tex").toPath(), tex.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return tex;
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	public static void dispose(final TeachTool frame) throws Exception {
		if (frame == null) return;
		onEdt(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows())
					w.dispose();
			}
		});
	}

	//----------------------------------------------------------------------- dialogs

	/**
	 * Waits up to 20 s for a showing dialog with a button labelled buttonText, clicks it and returns
	 * the dialog's title; null when none appeared. Call it from the test thread while the event
	 * thread shows the dialog (start the action with invokeLater).
	 */
	public static String answer(final String buttonText) throws Exception {
		return answer(buttonText, null);
	}

	/** As answer(buttonText), handing the dialog to prepare (on the event thread) before the click. */
	public static String answer(final String buttonText, final Consumer<JDialog> prepare) throws Exception {
		for (int i = 0; i < 200; i++) {
			final String[] title = new String[1];
			onEdt(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						if (!(w instanceof JDialog) || !w.isShowing()) continue;
						AbstractButton b = findButton(w, buttonText);
						if (b != null) {
							title[0] = String.valueOf(((JDialog) w).getTitle());
							if (prepare != null) prepare.accept((JDialog) w);
							b.doClick();
							return;
						}
					}
				}
			});
			if (title[0] != null) return title[0];
			Thread.sleep(100);
		}
		return null;
	}

	public static AbstractButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = findButton((Container) child, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	public static Component findComponent(Container c, Class type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return child;
			if (child instanceof Container) {
				Component found = findComponent((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Lets the event queue run what is pending. */
	public static void flush() throws Exception {
		onEdt(new Runnable() {
			public void run() {
			}
		});
	}
}
