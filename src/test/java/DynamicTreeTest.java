/*
 * Covers the document structure tree built from the example module. It checks the parsed node
 * types and that the text pane shows the selected element. It also checks that an edit survives
 * switching pages, what the Structure menu inserts and where, and cut, paste and undelete. Every
 * test opens a fresh copy through @Before, and @After disposes it, so tests share no tree. Nodes
 * are found by their displayed names through the fixture, and user objects are MPElements whose
 * type field names the LaTeX element.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The document structure tree on the example module: what the parser builds, showing and keeping
 * edits, the Structure menu, cut, paste and undelete, and the chapter overview.
 */
public class DynamicTreeTest {

	TeachTool frame;
	DynamicTree tree;
	File tex;

	@Before
	public void open() throws Exception {
		tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);
		tree = frame.docStruct.tree;
	}

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/**
	 * Assumes the node's user object is an MPElement; any other user object fails the cast.
	 */
	String type(DefaultMutableTreeNode node) {
		return ((MPElement) node.getUserObject()).type;
	}

	@Test
	public void parsedTreeShowsElementsAndKeepsEdits() throws Exception {
		assertEquals("init", type(tree.rootNode));
		DefaultMutableTreeNode chapter = (DefaultMutableTreeNode) tree.rootNode.getChildAt(0);
		assertEquals("chapterMulti", type(chapter));
		// The first chapter holds two pages, Intro Page and Exercise Page.
		assertEquals(2, chapter.getChildCount());
		assertEquals("chapterMulti", tree.getAllChapterTypes().get(0));
		DefaultMutableTreeNode welcome = TeachToolFixture.find(frame, "Welcome");
		assertEquals("parano", type(welcome));
		assertEquals("Intro Page", welcome.getParent().toString());

		// Selecting a paragraph shows its text in the text pane and makes its chapter current. The
		// chapter overview's page combo then points at Intro Page, its index 0.
		TeachToolFixture.select(frame, "Welcome");
		assertTrue(frame.tPane.textPane.isVisible());
		assertTrue(frame.tPane.textPane.getText().contains("bold"));
		assertSame(chapter, tree.getCurrentChapter());
		assertEquals(0, frame.chapterOverv.pageComboBox.getSelectedIndex());

		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				try {
					// The edit goes into the pane's document only; the MPElement text is checked
					// after a page switch.
					frame.tPane.textPane.getDocument().insertString(0, "Edited ", null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				// Picking page 1 in the overview selects Exercise Page in the tree. The assertion
				// on Welcome's text shows that leaving the pane stored the edit in the element.
				frame.chapterOverv.pageComboBox.setSelectedIndex(1);
			}
		});
		assertSame(TeachToolFixture.find(frame, "Exercise Page"), tree.getSelectedNode());
		assertTrue(((MPElement) welcome.getUserObject()).text.startsWith("Edited "));

		String saved = TeachToolFixture.save(frame, tex);
		assertTrue(saved.contains("Edited This is"));
		// Saving keeps the paragraphs in tree order.
		assertTrue(saved.indexOf("\\parano{Welcome}") < saved.indexOf("\\parath{Theorem}"));
	}

	@Test
	public void structureMenuInsertsWhereAllowed() throws Exception {
		TeachToolFixture.select(frame, "Try it");
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				// With Try it selected, parath is inserted after it in Intro Page, at index 2.
				// chapterMulti is added at root index 1 after the current chapter, gets one page
				// and becomes the selection.
				frame.sbPanel.actionPerformed(new ActionEvent(frame, 0, "parath"));
				frame.sbPanel.actionPerformed(new ActionEvent(frame, 0, "chapterMulti"));
			}
		});
		DefaultMutableTreeNode page = TeachToolFixture.find(frame, "Intro Page");
		assertEquals("parath", type((DefaultMutableTreeNode) page.getChildAt(2)));
		DefaultMutableTreeNode newChapter = (DefaultMutableTreeNode) tree.rootNode.getChildAt(1);
		assertEquals("chapterMulti", type(newChapter));
		assertSame(newChapter, tree.getSelectedNode());
		assertEquals("page", type((DefaultMutableTreeNode) newChapter.getChildAt(0)));
		assertEquals(2, tree.getAllChapters().size());
		// flush lets queued updates finish, so the time line and phase panels have one rectangle
		// per visible tree row.
		TeachToolFixture.flush();
		assertEquals(tree.getRowCount(), frame.docStruct.timeLinePanel.timeRects.size());
		assertEquals(tree.getRowCount(), frame.docStruct.phaseColorPanel.phaseRects.size());
		// The overview now shows the new chapter, which has a single page.
		assertEquals(1, frame.chapterOverv.pageComboBox.getItemCount());

		// a worksheet fits nowhere below a page
		assertTrue(!tree.canInsertMPElementNode(new DefaultMutableTreeNode(new MPElement(frame, "wsexercise")), page));
	}

	@Test
	public void cutPasteAndUndeleteMoveNodesBack() throws Exception {
		TeachToolFixture.select(frame, "Theorem");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Cutting asks for confirmation in a modal dialog, so it is queued and answered
				// Yes; answer returns non-null when that dialog was found.
				frame.fbPanel.copyToClipboard(true);
			}
		});
		assertNotNull(TeachToolFixture.answer("Yes"));
		TeachToolFixture.flush();
		assertEquals(null, TeachToolFixture.find(frame, "Theorem"));

		final DefaultMutableTreeNode exercisePage = TeachToolFixture.find(frame, "Exercise Page");
		TeachToolFixture.select(frame, "Exercise Page");
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				// Pasting with a page selected puts the Theorem at the page's first position.
				frame.fbPanel.pasteFromClipboard();
			}
		});
		assertEquals("Theorem", exercisePage.getChildAt(0).toString());

		// delete "Try it", then Edit › Undelete Nodes puts it back in its place
		TeachToolFixture.select(frame, "Try it");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.fbPanel.copyToClipboard(true);
			}
		});
		TeachToolFixture.answer("Yes");
		TeachToolFixture.flush();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The undelete dialog is modal and is answered below by picking its first list
				// entry.
				frame.menu.undelItem.doClick();
			}
		});
		TeachToolFixture.answer("Undelete", d -> {
			JList list = (JList) ((JScrollPane) TeachToolFixture.findComponent(d, JScrollPane.class)).getViewport().getView();
			list.setSelectedIndex(0);
		});
		TeachToolFixture.flush();
		// The undeleted node returns to index 1 of Intro Page, the place it was deleted from.
		assertEquals("Try it", TeachToolFixture.find(frame, "Intro Page").getChildAt(1).toString());
	}
}
