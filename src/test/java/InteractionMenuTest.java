/*
 * Puts a series of Interaction items at the end of "Exercise 1". insert queues an item's click on
 * the event thread, then fills and confirms its attribute dialog; items without a dialog are
 * clicked directly in one synchronous call. The saved file must hold the items in insertion order
 * before \end{exercise}. After disposing and restarting on the same file, the paragraph's text
 * elements must end with the same commands.
 */
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.io.File;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** The Interaction menu in the example module's "Exercise 1": items put behind its text with their attributes, saved and read back. */
public class InteractionMenuTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/** Clicks the item as after a click into the text, which the attribute dialogs leave unchosen. */
	private void click(String command) {
		// A synthetic focus event, so the item acts on the text pane as if it had been clicked
		// into.
		frame.tPane.textPane.dispatchEvent(new FocusEvent(frame.tPane.textPane, FocusEvent.FOCUS_GAINED));
		TeachToolFixture.clickItem(frame.menu.interactionMenuItemVector, command);
	}

	/** Clicks the item, fills its attribute dialog with texts (in parameter order) and more, and answers OK. */
	private void insert(final String command, final String[] texts, final Consumer<ParameterPane> more) throws Exception {
		// The attribute dialog is modal, so the click is queued and the dialog is answered from
		// this thread.
		SwingUtilities.invokeLater(() -> click(command));
		TeachToolFixture.answer("OK", d -> {
			ParameterPane p = (ParameterPane) TeachToolFixture.findComponent(d, ParameterPane.class);
			for (int i = 0; i < texts.length; i++)
				if (texts[i] != null) p.paramTextPane[i].setText(texts[i]);
			if (more != null) more.accept(p);
		});
	}

	@Test
	public void interactionItemsAreSavedAndReadBack() throws Exception {
		File tex = TeachToolFixture.copyExample();
		frame = TeachToolFixture.start(tex);
		TeachToolFixture.selectToTextEnd(frame, "Exercise 1");
		// Only the first text and component 2, a spinner, are set; the middle parameter stays
		// empty, giving \setAnswer{7|seven}{}{2}.
		insert("setAnswer", new String[] { "7|seven" }, p -> ((JSpinner) p.component[2]).setValue(2));
		TeachToolFixture.onEdt(() -> {
			// These two take no attributes and open no dialog, so they run on the event thread and
			// finish before the next insert.
			click("showPoints");
			click("setButton");
		});
		// The subpage is chosen in the pane's first combo box; the third parameter stays empty.
		insert("subpageref", new String[] { "more" }, p -> ((JComboBox) TeachToolFixture.findComponent(p, JComboBox.class)).setSelectedItem("sub1"));
		insert("download", new String[] { "../Downloads/a.pdf", "get it" }, null);
		insert("htmlref", new String[] { "see" }, p -> ((JComboBox) p.component[1]).setSelectedItem("euler"));
		insert("mouseover", new String[] { "../ModImgs/a.gif", "../ModImgs/b.gif" }, null);
		insert("smallHint", new String[] { "Use a pen" }, null);
		insert("jslink", new String[] { "click", "alert(1)" }, null);
		String saved = TeachToolFixture.save(frame, tex);
		String text = "\\setAnswer{7|seven}{}{2}\\showPoints\\setButton\\subpageref{more}{sub1}{}\\download{../Downloads/a.pdf}{get it}"
				+ "\\htmlref{see}{euler}\\mouseover{../ModImgs/a.gif}{../ModImgs/b.gif}\\smallHint{Use a pen}\\jslink{click}{alert(1)}";
		// Each item follows the previous one at the end of the text, so the last one stands right
		// before \end{exercise}.
		assertTrue(saved, saved.contains(text + "\\end{exercise}"));

		TeachToolFixture.dispose(frame);
		frame = TeachToolFixture.start(tex);
		final String[] reread = new String[1];
		TeachToolFixture.selectToTextEnd(frame, "Exercise 1");
		// Read on the event thread after the fresh start, so it reflects what was parsed from the
		// saved file.
		TeachToolFixture.onEdt(() -> reread[0] = frame.tPane.textPane.getTextElements());
		assertTrue(reread[0], reread[0].endsWith(text));
	}
}
