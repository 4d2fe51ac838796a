/*
 * Builds a temporary copy of film_module.tex with three solid-color 300x150 GIF frames beside it,
 * selects the film node "Three Frames" and opens its editor. The tests then check the editor's
 * Film preview and what OK or Cancel leave in the node and in the saved file. Set-up runs the
 * selection on the event thread and queues the "edit Film" click, so the test methods find the
 * editor open and answer it themselves. preview polls the windows for the Film component, and film
 * keeps the node for comparing after Cancel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * "edit Film" on the film node of film_module.tex, whose three 300x150 frames the test paints into
 * the module's ModImgs folder.
 */
public class FilmEditorTest {

	TeachTool frame;
	File tex;
	MPElement film;

	@Before
	public void open() throws Exception {
		File dir = Files.createTempDirectory("teachTool").toFile();
		tex = new File(dir, "film_module.tex");
		Files.copy(new File("src/test/resources/film_module.tex").toPath(), tex.toPath());
		// The frames go to film_module/ModImgs, the folder the node's ../ModImgs paths point to.
		new File(dir, "film_module/ModImgs").mkdirs();
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			// Uses indexed colour so the images can be written as GIF.
			BufferedImage image = new BufferedImage(300, 150, BufferedImage.TYPE_BYTE_INDEXED);
			Graphics g = image.getGraphics();
			g.setColor(colors[i]);
			g.fillRect(0, 0, 300, 150);
			ImageIO.write(image, "gif", new File(dir, "film_module/ModImgs/frame" + (i + 1) + ".gif"));
		}
		frame = TeachToolFixture.start(tex);
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				TeachToolFixture.select(frame, "Three Frames");
				film = frame.docStruct.tree.getSelectedElement();
			}
		});
		// Not waited for: the editor that opens is answered later by the test methods.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				TeachToolFixture.findButton(frame.getContentPane(), "edit Film").doClick();
			}
		});
	}

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/** Waits for the editor's preview applet. */
	private Film preview() throws Exception {
		// Makes 200 tries 100 ms apart, about 20 seconds, before giving up and returning null.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				Film f = TeachToolFixture.findComponent(w, Film.class);
				if (f != null && f.isShowing()) return f;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void previewShowsTheImagesInTurnAndOkWritesThemAndTheSize() throws Exception {
		Film f = preview();
		assertNotNull("no Film preview", f);
		// The preview is 200 high, the height stored in the node before editing, even though the
		// frames are only 150 high.
		assertEquals(200, f.getHeight());
		assertEquals(3, f.images.size());
		for (int i = 0; i < 3; i++)
			assertEquals(300, new ImageIcon((Image) f.images.get(i)).getIconWidth());
		// With loop on, the first image follows the last.
		Set shown = new HashSet();
		int last = f.current;
		boolean again = false;
		// Samples current every 100 ms for up to 6 seconds. A value below the previous index means
		// the preview wrapped from the last image to the first. shown collects the indices seen,
		// and all three must appear.
		for (int i = 0; i < 60 && !again; i++) {
			shown.add(Integer.valueOf(last));
			Thread.sleep(100);
			again = f.current < last;
			last = f.current;
		}
		assertTrue(again && shown.size() == 3);
		assertEquals("Film-Editor", TeachToolFixture.answer("OK"));
		String saved = TeachToolFixture.save(frame, tex);
		// OK rewrites the size from 200 and 200 to 310 and 250, keeps speed 4 and loop on, and
		// lists the three frames in order.
		assertTrue(saved, saved.contains("\\begin{film}{Three Frames}{A red, a green and a blue frame}{310}{250}{4}{on}"));
		assertTrue(saved, saved.contains("\\setFilmElement{../ModImgs/frame1.gif}\n\\setFilmElement{../ModImgs/frame2.gif}\n\\setFilmElement{../ModImgs/frame3.gif}\n"));
	}

	@Test
	public void cancelLeavesTheNodeAsItWasAndStopsThePreview() throws Exception {
		final Film f = preview();
		final String text = film.text;
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				// Presses the faster button by calling the listener directly on the event thread,
				// which raises speed from 4 to 5 so that Cancel has a change to throw away.
				f.actionPerformed(new ActionEvent(f.fasterButton, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
		assertEquals(5, f.speed);
		assertEquals("Film-Editor", TeachToolFixture.answer("Cancel"));
		TeachToolFixture.flush();
		assertEquals(text, film.text);
		// Parameters 2 to 5 must still hold the size, speed and loop read from the file, not the
		// speed of 5 set in the preview.
		assertEquals("200 200 4 on", film.parameter[2] + " " + film.parameter[3] + " " + film.parameter[4] + " " + film.parameter[5]);
		// Cancel must also stop the preview's timer.
		assertFalse(f.timer.isRunning());
	}
}
