/*
 * Opens a copy of the example module and runs Edit › Find through the search dialog. Each hit is
 * recorded as the selected tree element's type, the selected text and the text's start offset in
 * the pane. The first test runs three searches in one event-thread task, so each Find Next goes on
 * from where the previous one stopped. The second queues a search with no match and answers the
 * message dialog.
 */
import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Edit > Find on the example module: hits are selected in the tree and in the text pane, finding
 * again goes on behind the last hit, and the end of the tree gives the not-found message.
 */
public class SearchDialogTest {

	TeachTool frame;
	/**
	 * Filled on the event thread and read after onEdt has returned.
	 */
	String[] hits = new String[3];

	@Before
	public void setUp() throws Exception {
		frame = TeachToolFixture.start(TeachToolFixture.copyExample());
	}

	@After
	public void tearDown() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/** Edit > Find, enter text, Find Next; on the event thread. */
	private void find(String text) {
		frame.menu.findItem.doClick();
		frame.fbPanel.searchDialog.searchTextField.setText(text);
		TeachToolFixture.findButton(frame.fbPanel.searchDialog, "Find Next").doClick();
	}

	/** The selected element's type, the selected text and where it starts in the text pane. */
	private String hit() {
		return frame.docStruct.tree.getSelectedElement().type + " " + frame.tPane.textPane.getSelectedText()
				+ " " + frame.tPane.textPane.getSelectionStart();
	}

	@Test
	public void findsOnSecondPageAndGoesOn() throws Exception {
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				find("the");
				hits[0] = hit();
				find("the");
				hits[1] = hit();
				find("what");
				hits[2] = hit();
			}
		});
		// "See the \layerlink{..}{..} and the \subpageref..." in the first page's paragraph
		assertEquals("parano the 103", hits[0]);
		// The second hit starts 10 characters after the first one (103 to 113) in the same
		// paragraph, so the search went on behind the last hit.
		assertEquals("parano the 113", hits[1]);
		// "What is $6\cdot 7$? ..." in the exercise of the second page
		assertEquals("exercise What 0", hits[2]);
	}

	@Test
	public void saysWhenNothingIsFound() throws Exception {
		// Queued so the test thread is free to answer the message; the returned dialog title shows
		// which message appeared.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				find("zebra");
			}
		});
		assertEquals("Find", TeachToolFixture.answer("OK"));
	}
}
