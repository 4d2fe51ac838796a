/*
 * Adds special paragraphs through the Structure menu, and subpage, infopage and layer links
 * through their dialogs. It then saves the module, reopens it and compares the element types under
 * the nodes it changed. The link items start a chain of dialogs, so each one is queued with
 * invokeLater. The test thread then steps through the dialogs with click, which waits for the
 * button, queues the button's click and flushes, without waiting for the click to return.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Test;

/**
 * Structure menu items for special paragraphs, and the new subpage, infopage and layer buttons of
 * the parameter pane: the new elements are in the tree, in the saved .tex and in the tree the
 * parser builds from it.
 */
public class StructureTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/**
	 * Reads each child's MPElement type and adds a space after it: children exercise and parano
	 * give "exercise parano ".
	 */
	String types(DefaultMutableTreeNode parent) {
		String types = "";
		for (int i = 0; i < parent.getChildCount(); i++)
			types += ((MPElement) ((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject()).type + " ";
		return types;
	}

	/** The menu item with this action command. */
	JMenuItem item(String command) {
		// Searches the direct items of every menu in the bar. Submenus are not matched as items,
		// and their contents are not searched.
		for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++)
			for (Component c : frame.getJMenuBar().getMenu(m).getMenuComponents())
				if (c instanceof JMenuItem && !(c instanceof JMenu) && command.equals(((JMenuItem) c).getActionCommand()))
					return (JMenuItem) c;
		return null;
	}

	/** Clicks the button in the newest showing dialog without waiting for the dialogs it opens. */
	void click(final String text) throws Exception {
		final AbstractButton[] button = new AbstractButton[1];
		// Polls up to 200 times at 100 ms. When several showing dialogs have the button, the last
		// one in the Window.getWindows order is used.
		for (int i = 0; i < 200 && button[0] == null; i++) {
			Thread.sleep(100);
			TeachToolFixture.onEdt(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && TeachToolFixture.findButton(w, text) != null)
							button[0] = TeachToolFixture.findButton(w, text);
				}
			});
		}
		assertNotNull(text, button[0]);
		// The click may open further dialogs, so it is queued rather than run here. flush then
		// lets it start before the next wait.
		SwingUtilities.invokeLater(button[0]::doClick);
		TeachToolFixture.flush();
	}

	@Test
	public void newElementsAreSavedAndReadBack() throws Exception {
		File tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);
		// Kept from before the edits, so the check below reads the same node's children.
		DefaultMutableTreeNode page = TeachToolFixture.find(frame, "Intro Page");
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				TeachToolFixture.select(frame, "Intro Page");
				for (String type : new String[] { "exercise", "experiment", "film", "slideshow" })
					item(type).doClick();
			}
		});
		// The four new elements come before the page's existing paragraph.
		assertTrue(types(page).startsWith("exercise experiment film slideshow parano "));

		DefaultMutableTreeNode welcome = TeachToolFixture.find(frame, "Welcome");
		TeachToolFixture.select(frame, "Welcome");
		String[][] links = { { "subpageref", "new Subpage" }, { "infopageref", "new Infopage" }, { "layerlink", "new Layer" } };
		for (final String[] link : links) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					frame.setChosenTextPane(frame.tPane.textPane); // as a click into the text does
					item(link[0]).doClick();
				}
			});
			click(link[1]);
			click("OK"); // the suggested label
			click("OK"); // the link's attributes
		}
		assertEquals("layer subpage subpage infopage layer ", types(welcome));

		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				frame.menu.saveItem.doClick();
			}
		});
		String saved = TeachToolFixture.read(tex);
		assertTrue(saved, saved.contains("\\begin{subpage}{}{subpage1}"));
		assertTrue(saved, saved.contains("\\begin{infopage}{}{info1}"));
		assertTrue(saved, saved.contains("\\layer{layer1}"));
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				// Reopening parses the saved file again, so find now returns new nodes.
				frame.fbPanel.openFile(tex);
			}
		});
		assertTrue(types(TeachToolFixture.find(frame, "Intro Page")).startsWith("exercise experiment film slideshow parano "));
		// the links went in at the caret, at the start of the text, so the parser puts them first
		assertEquals("subpage infopage layer layer subpage ", types(TeachToolFixture.find(frame, "Welcome")));
	}
}
