/*
 * Helpers shared by the GUI tests: they build and dispose the main window on the event thread,
 * copy the example module to a temporary folder, find tree nodes, buttons and components, read
 * saved modules and answer dialogs. Work on Swing components goes through onEdt, which waits for
 * the task to finish. Dialogs are answered from the test thread by answer, which polls every 100
 * ms until a matching dialog shows. flush runs an empty task, so everything queued before it has
 * run when it returns.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Starts teachTool the way TeachTool.main does and answers its dialogs, for the tests. Tests run in
 * the repository root, where the program finds images/, Latex2mp/ and the other resources.
 */
public class TeachToolFixture {

	//----------------------------------------------------------------------- start

	/** Builds the main window as main does, opening tex when it is not null. */
	public static TeachTool start(final File tex) throws Exception {
		// The one-element array carries the frame out of the lambda.
		final TeachTool[] frame = new TeachTool[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new TeachTool(true);
			if (tex != null)
				frame[0].fbPanel.openFile(tex);
			frame[0].pack();
			frame[0].setLocationRelativeTo(null);
			frame[0].setVisible(true);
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
		// invokeAndWait throws when it is called on the event thread, so code already there must
		// run its task directly, as select does.
		SwingUtilities.invokeAndWait(r);
	}

	/** Whether program is an executable file in a folder of PATH. */
	public static boolean onPath(String program) {
		// Checks only the plain program name in each folder, with no file extension added.
		for (String dir : System.getenv("PATH").split(File.pathSeparator))
			if (new File(dir, program).canExecute())
				return true;
		return false;
	}

	public static void dispose(final TeachTool frame) throws Exception {
		// frame is null when a test failed before starting one. All windows are disposed, not only
		// this frame, so dialogs left open by one test do not reach the next.
		if (frame == null) return;
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	//----------------------------------------------------------------------- tree, menus, saving

	/** The first node in preorder from the tree's root whose label is label; null when there is none. */
	public static DefaultMutableTreeNode find(TeachTool frame, String label) {
		// getNextNode walks in preorder, so when a label is used twice the node nearer the top is
		// returned.
		for (DefaultMutableTreeNode n = frame.docStruct.tree.rootNode; n != null; n = n.getNextNode())
			if (n.toString().equals(label)) return n;
		return null;
	}

	/** Selects the node labelled label as a click in the tree does, on the event thread (at once when called there). */
	public static void select(final TeachTool frame, final String label) {
		Runnable r = () -> frame.docStruct.tree.setSelectionPath(new TreePath(find(frame, label).getPath()));
		// Callers already on the event thread, such as selectToTextEnd, get the selection at once
		// because invokeAndWait cannot be used there.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Selects the node labelled label and puts the caret at the end of its text. */
	public static MPTextPane selectToTextEnd(TeachTool frame, String label) throws Exception {
		onEdt(() -> {
			select(frame, label);
			// The document length is the offset just past the last character.
			frame.tPane.textPane.setCaretPosition(frame.tPane.textPane.getDocument().getLength());
		});
		return frame.tPane.textPane;
	}

	/** Clicks the menu items of items (a Vector of frame.menu) with action command command. */
	public static void clickItem(Vector items, String command) {
		for (Object item : items)
			if (((JMenuItem) item).getActionCommand().equals(command))
				((JMenuItem) item).doClick();
	}

	/** The text of file, in the encoding the program writes modules in. */
	public static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		} catch (IOException e) {
			// Rethrown unchecked, so callers inside lambdas need no try.
			throw new RuntimeException(e);
		}
	}

	/** Saves the module (fbPanel.saveFile) on the event thread and returns the .tex as written. */
	public static String save(final TeachTool frame, File tex) throws Exception {
		onEdt(() -> frame.fbPanel.saveFile());
		return read(tex);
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
		// 200 rounds with a 100 ms sleep between them give the 20 s limit.
		for (int i = 0; i < 200; i++) {
			final String[] title = new String[1];
			onEdt(() -> {
				for (Window w : Window.getWindows()) {
					// Hidden dialogs left from earlier steps are skipped even when they have the
					// button.
					if (!(w instanceof JDialog) || !w.isShowing()) continue;
					AbstractButton b = findButton(w, buttonText);
					if (b != null) {
						// String.valueOf turns a null title into "null", so a dialog without a
						// title still counts as found.
						title[0] = String.valueOf(((JDialog) w).getTitle());
						if (prepare != null) prepare.accept((JDialog) w);
						b.doClick();
						// Only the first matching dialog is handled in each round.
						return;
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
			// A button matches only when its text equals text exactly. The search is depth first,
			// so the first match in component order is returned.
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = findButton((Container) child, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** The first component of type in c, depth first; null when there is none. */
	public static <T> T findComponent(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = findComponent((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Lets the event queue run what is pending. */
	public static void flush() throws Exception {
		// An empty task run with invokeAndWait returns only after every event queued before it has
		// been handled.
		onEdt(() -> {});
	}
}
