/*
 * Reads the time line under the tree after clicking its skill button a number of times. One
 * paragraph time is changed to a range first, so that the three modes give different totals.
 * lastLabelAfter clicks on the event thread and returns the last non-empty label in the times
 * list.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The learner skill button beside the tree: the time line labels switch between average, longest
 * and shortest times.
 */
public class LearnerSkillTest {

	TeachTool frame;

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/** The last time line label, after the button was clicked clicks times. */
	String lastLabelAfter(int clicks) throws Exception {
		for (int i = 0; i < clicks; i++)
			TeachToolFixture.onEdt(new Runnable() {
				public void run() {
					frame.docStruct.timeLinePanel.skillButton.doClick();
				}
			});
		// Empty labels are skipped, so only the last label with text counts.
		String last = "";
		for (Object label : frame.docStruct.timeLinePanel.times)
			if (!label.equals("")) last = (String) label;
		return last;
	}

	@Test
	public void skillButtonSwitchesTheTimeLine() throws Exception {
		File tex = TeachToolFixture.copyExample();
		// paragraph times 5, 10 to 30, 2 and 5 minutes
		String module = TeachToolFixture.read(tex);
		Files.write(tex.toPath(), module.replace("Time (min.) : 10", "Time (min.) : 10-30").getBytes("ISO-8859-1"));
		frame = TeachToolFixture.start(tex);
		TeachToolFixture.flush();
		// Counting the 10-30 paragraph at its middle, its longest and its shortest value gives
		// totals of 32, 42 and 22 minutes. The expected last labels are 30, 40 and 20, and the
		// third click brings the time line back to the first mode.
		assertEquals("30", lastLabelAfter(0));
		assertEquals("40", lastLabelAfter(1));
		assertEquals("20", lastLabelAfter(1));
		assertEquals("30", lastLabelAfter(1));
	}
}
