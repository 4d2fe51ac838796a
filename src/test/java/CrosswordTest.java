/*
 * Builds a throwaway module folder with a ten-word crossword data file and opens a CrosswordEditor
 * on it before every test, then checks clicking, clue editing, saving and typing in its Feld grid.
 * Swing work runs on the event thread through TeachToolFixture.onEdt, or through invokeLater where
 * a modal dialog must be answered from the test thread; each frame started in setUp is disposed in
 * tearDown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The crossword editor on a file of ten across words, "n|row|0|Cluen|ABC" in every second row, placed
 * from row 6 and column 23 of the grid; words typed into the free cells above and left of them.
 */
public class CrosswordTest {

	TeachTool frame;
	MPElement element;
	CrosswordEditor editor;

	@Before
	public void setUp() throws Exception {
		frame = TeachToolFixture.start(null);
		File dir = Files.createTempDirectory("crossword").toFile();
		new File(dir, "Crossword").mkdir();
		// Header line of the data file; the ten lines after it put word n at row 2(n-1), column 0,
		// so word 10 starts in row 18.
		String s = "3 19 10 0 0 0 0\n";
		for (int n = 1; n <= 10; n++)
			s += n + "|" + 2 * (n - 1) + "|0|Clue" + n + "|ABC\n";
		Files.write(new File(dir, "Crossword/dat1.txt").toPath(), s.getBytes(StandardCharsets.ISO_8859_1));
		frame.moduleDir = dir.getPath() + File.separator;
		element = new MPElement(frame, "crossword");
		element.parameter[3] = "dat1.txt";
		editor = open();
	}

	@After
	public void tearDown() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	/**
	 * Builds the editor on the event thread and hands it out through a one-element array; reading
	 * it right after onEdt returns relies on onEdt waiting for run to finish.
	 */
	private CrosswordEditor open() throws Exception {
		final CrosswordEditor[] ce = new CrosswordEditor[1];
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				ce[0] = new CrosswordEditor(frame, element);
			}
		});
		return ce[0];
	}

	@Test
	public void tenthWordClickedInTheGridShowsItsClue() throws Exception {
		final Feld raster = editor.raster;
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				// word 10 starts in row 18 + abstand_y, column abstand_x; cells are 25 pixels, margin 20
				int x = 20 + raster.abstand_x * 25 + 5, y = 20 + (18 + raster.abstand_y) * 25 + 5;
				raster.dispatchEvent(new MouseEvent(raster, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
				raster.dispatchEvent(new MouseEvent(raster, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
			}
		});
		assertEquals(9, raster.table_x.getSelectedRow());
		assertEquals("Clue10", raster.tf1.getText());
		assertEquals(18 + raster.abstand_y, raster.wortMinY);
	}

	@Test
	public void umlautClueSurvivesSavingAndReopening() throws Exception {
		TeachToolFixture.onEdt(new Runnable() {
			public void run() {
				editor.raster.table_x.setRowSelectionInterval(0, 0);
				editor.raster.tf1.setText("B\u00e4r");
				// postActionEvent commits the new clue to word 1 before getVariables writes the
				// file; reopening reads it back with the word number in front of the clue.
				editor.raster.tf1.postActionEvent();
				editor.getVariables();
			}
		});
		assertEquals("1 B\u00e4r", open().raster.DATA_X[0][0]);
	}

	@Test
	public void crosswordThatCannotBeWrittenIsNotAccepted() throws Exception {
		File file = new File(frame.moduleDir, "Crossword/dat1.txt");
		file.delete();
		Files.createSymbolicLink(file.toPath(), new File("/dev/full").toPath()); // a full disk
		final boolean[] accepted = { true };
		// getVariables shows a modal message when the write fails, so it runs later on the event
		// thread while this thread answers it; accepted starts true, so only a false return
		// passes.
		SwingUtilities.invokeLater(() -> accepted[0] = editor.getVariables());
		assertEquals("Message", TeachToolFixture.answer("OK"));
		TeachToolFixture.flush();
		assertFalse(accepted[0]);
	}

	/** Types letters into raster from row, column on, across (direction 0) or down (1). */
	private static void type(Feld raster, int row, int column, int direction, String letters) {
		raster.posY = row;
		raster.posX = column;
		raster.richtung = direction;
		for (char c : letters.toCharArray())
			raster.keyPressed(new KeyEvent(raster, KeyEvent.KEY_PRESSED, 0, 0, c, c));
	}

	@Test
	public void wordsTypedAlongTheTopRowAndTheFirstColumnCrossOthers() throws Exception {
		final Feld raster = editor.raster;
		TeachToolFixture.onEdt(() -> {
			type(raster, 0, 1, 1, "ABC");
			type(raster, 0, 0, 0, "XA"); // across the down word's first letter
			type(raster, 4, 0, 0, "DEF");
			type(raster, 3, 0, 1, "GD"); // down into the across word's first letter
		});
		assertEquals("XAGD", raster.loesungen[0][0] + raster.loesungen[0][1] + raster.loesungen[3][0] + raster.loesungen[4][0]);
	}
}
