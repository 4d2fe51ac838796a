import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/** The onlyinhtml editor's Listing button in the example module's paragraph "Welcome". */
public class OnlyInHtmlListingTest {

	static final String LISTING = "if (a < b && s == \"$x$\") {\n\tprintf(\"%d\\n\", 50%); // Gr\u00fc\u00dfe\n}";

	TeachTool frame;

	@After
	public void tearDown() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	private void selectWelcome() throws Exception {
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				DynamicTree tree = frame.docStruct.tree;
				for (DefaultMutableTreeNode n = tree.rootNode; n != null; n = n.getNextNode())
					if (n.toString().equals("Welcome"))
						tree.setSelectionPath(new TreePath(n.getPath()));
			}
		});
	}

	/**
	 * Waits for the showing dialog titled title, puts text into its text area when text is not
	 * null, and clicks its button labelled button later on the event thread.
	 */
	private void answer(final String title, final String text, final String button) throws Exception {
		final AbstractButton[] found = new AbstractButton[1];
		for (int i = 0; i < 100 && found[0] == null; i++) {
			Thread.sleep(100);
			TeachToolFixture.onEdt(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows())
						if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().equals(title)) {
							if (text != null) PrintVersionTest.find((Container) w, JTextArea.class).setText(text);
							found[0] = TeachToolFixture.findButton((Container) w, button);
						}
				}
			});
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				found[0].doClick();
			}
		});
	}

	/** The text the onlyinhtml panel in the paragraph shows. */
	private String shown() throws Exception {
		final String[] text = new String[1];
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				OnlyInHtmlPanel panel = PrintVersionTest.find(frame.tPane.textPane, OnlyInHtmlPanel.class);
				try {
					text[0] = panel.getDocument().getText(0, panel.getDocument().getLength()).trim();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return text[0];
	}

	@Test
	public void listingShowsAsTypedAlsoAfterSaveAndReopen() throws Exception {
		final File tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);
		selectWelcome();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (Object item : frame.menu.styleMenuItemVector)
					if (((JMenuItem) item).getActionCommand().equals("onlyinhtml"))
						((JMenuItem) item).doClick();
			}
		});
		answer("HTML-Editor", null, "Listing");
		answer("Listing", LISTING, "OK");
		answer("HTML-Editor", null, "OK");
		TeachToolFixture.flush();
		assertEquals(LISTING, shown());

		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				frame.fbPanel.saveFile();
				frame.fbPanel.openFile(tex);
			}
		});
		selectWelcome();
		assertEquals(LISTING, shown());
	}
}
