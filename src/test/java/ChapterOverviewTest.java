/*
 * Runs a TeachTool on a copy of the example module and works its General Information dialog: it
 * inserts a chapter, names it and moves it up, then inserts a second chapter and removes it. The
 * test then checks the structure tree and the saved .tex. The dialog is modal, so the menu click
 * is queued on the event thread. Meanwhile the lambda given to the fixture's answer fills the
 * dialog before OK is pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * File › General Information, Chapter Overview tab: chapters added, moved and removed there are
 * the module's chapters after OK and Save.
 */
public class ChapterOverviewTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	@Test
	public void addedMovedAndRemovedChaptersAreSaved() throws Exception {
		File tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);
		// Queued with invokeLater because the modal dialog would block a synchronous click, and
		// the test thread must stay free to answer it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.menu.generalInfoItem.doClick();
			}
		});
		TeachToolFixture.answer("OK", d -> {
			GeneralChapterOverview gco = (GeneralChapterOverview) TeachToolFixture.findComponent(d, GeneralChapterOverview.class);
			TablePanel chapters = gco.chapterTablePanel;
			chapters.insertButton.doClick();
			gco.chapterNameTextField.setText("Basics");
			gco.shortChapterNameTextField.setText("B");
			// Moving Basics up places it before the module's existing chapter, which is why it is
			// expected as child 0 and ahead of First Chapter in the file.
			chapters.upButton.doClick();
			chapters.insertButton.doClick();
			gco.chapterNameTextField.setText("Dropped");
			chapters.removeButton.doClick();
		});
		TeachToolFixture.flush();
		assertEquals("Basics", frame.docStruct.tree.rootNode.getChildAt(0).toString());
		// Two children are Basics and the original chapter; the removed one must not remain.
		assertEquals(2, frame.docStruct.tree.rootNode.getChildCount());
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				frame.menu.saveItem.doClick();
			}
		});
		String saved = TeachToolFixture.read(tex);
		assertTrue(saved, saved.contains("\\init{../Images/front.jpg}{Test Module}{Round Trip}"));
		int basics = saved.indexOf("\\begin{chapterSingle}{Basics}{B}{}");
		// basics > 0 also rules out -1, so Basics must both be present and come before the
		// original chapter's begin.
		assertTrue(saved, basics > 0 && basics < saved.indexOf("\\begin{chapterMulti}{First Chapter}{Ch1}{A comment}"));
		assertTrue(saved, !saved.contains("Dropped"));
	}
}
