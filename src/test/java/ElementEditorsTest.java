/*
 * Opens each element editor on a fresh copy of the example module through its menu item or panel,
 * fills it, presses OK and saves. Each test then checks both the written LaTeX and what reopening
 * the file builds. Modal editors are opened with invokeLater so the test thread can answer them.
 * Editors that open further dialogs are first waited for with showing() and then driven directly.
 * saveAndReopen re-parses the saved file, so the final assertions test the parser rather than the
 * in-memory element. Helpers create the images and applet files the editors read from the module
 * folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The element editors, each opened from its menu item in the example module (the formula from its
 * panel), filled with more than one item, OK, Save, and the module reopened.
 */
public class ElementEditorsTest {

	TeachTool frame;
	File tex;
	String module;

	@Before
	public void open() throws Exception {
		tex = TeachToolFixture.copyExample();
		// The module folder is the .tex path without ".tex" plus a separator, e.g.
		// /tmp/a/example.tex gives /tmp/a/example/.
		module = tex.getPath().replace(".tex", "") + File.separator;
		frame = TeachToolFixture.start(tex);
	}

	@After
	public void close() throws Exception {
		TeachToolFixture.dispose(frame);
	}

	//----------------------------------------------------------------------- helpers

	/** Clicks the menu item of command later on the event thread (it opens a modal editor). */
	private void clickLater(final Vector items, final String command) {
		// Queued because the editor is modal and a direct click would not return until it closes.
		SwingUtilities.invokeLater(() -> TeachToolFixture.clickItem(items, command));
	}

	/** Waits for a showing window holding a component of type and returns that component. */
	@SuppressWarnings("unchecked")
	private static <T> T showing(final Class<T> type) throws Exception {
		final Object[] found = new Object[1];
		// Polls up to 200 times at 100 ms, about 20 seconds, and returns null if no window ever
		// holds the type. When several windows hold it, the last one scanned wins.
		for (int i = 0; i < 200 && found[0] == null; i++) {
			Thread.sleep(100);
			TeachToolFixture.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && TeachToolFixture.findComponent(w, type) != null)
						found[0] = TeachToolFixture.findComponent(w, type);
			});
		}
		return (T) found[0];
	}

	/** The button with action command command in c. */
	private static AbstractButton command(Container c, String command) {
		// A depth-first search of the component tree that returns the first button with that
		// action command, or null.
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && command.equals(((AbstractButton) child).getActionCommand()))
				return (AbstractButton) child;
			if (child instanceof Container && command((Container) child, command) != null)
				return command((Container) child, command);
		}
		return null;
	}

	/** Answers the file chooser with approve button approve by choosing files. */
	private static void choose(String approve, final File... files) throws Exception {
		TeachToolFixture.answer(approve, d -> {
			JFileChooser fc = (JFileChooser) TeachToolFixture.findComponent(d, JFileChooser.class);
			// The chooser opens in the first file's folder; a multi-selection chooser gets all
			// files, a single one only the first.
			fc.setCurrentDirectory(files[0].getParentFile());
			if (fc.isMultiSelectionEnabled()) fc.setSelectedFiles(files);
			else fc.setSelectedFile(files[0]);
		});
	}

	/** Writes 30x30 gif images named names into dir, relative to the module folder. */
	private File[] images(String dir, String... names) throws Exception {
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(module + dir, names[i]);
			// Parent folders are created first so that ImageIO can create the file.
			files[i].getParentFile().mkdirs();
			// A blank 30x30 indexed-colour image, enough for the editors to load and list.
			ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_BYTE_INDEXED), "gif", files[i]);
		}
		return files;
	}

	/** Saves, returns the saved .tex and reopens the module at the node named name. */
	private String saveAndReopen(String name) throws Exception {
		String saved = TeachToolFixture.save(frame, tex);
		// openFile re-reads the .tex from disk, so panels found afterwards come from parsing the
		// saved text.
		TeachToolFixture.onEdt(() -> frame.fbPanel.openFile(tex));
		TeachToolFixture.selectToTextEnd(frame, name);
		return saved;
	}

	@SuppressWarnings("unchecked")
	private <T> T inText(Class<T> type) {
		// Returns the first embedded component of that type in the text pane, or null.
		return (T) TeachToolFixture.findComponent(frame.tPane.textPane, type);
	}

	//----------------------------------------------------------------------- editors

	@Test
	public void formulaEditorWritesTheFormulaBack() throws Exception {
		TeachToolFixture.selectToTextEnd(frame, "Welcome");
		final HotEqnPanel eqn = inText(HotEqnPanel.class);
		SwingUtilities.invokeLater(() -> {
			// The caret is placed behind the formula panel so the editor opens on that formula.
			eqn.setCaretBehindPanel();
			eqn.openEditor();
		});
		final String[] opened = new String[1];
		TeachToolFixture.answer("OK", d -> {
			HotEqnEditor editor = (HotEqnEditor) TeachToolFixture.findComponent(d, HotEqnEditor.class);
			opened[0] = editor.equationTextArea.getText();
			editor.equationTextArea.setText("x^2+");
			// Caret 4 is the end of "x^2+", so the alpha button inserts \alpha there, giving
			// x^2+\alpha.
			editor.equationTextArea.setCaretPosition(4);
			command(editor, "alpha").doClick();
		});
		assertEquals("a^2+b^2=c^2", opened[0]);
		String formula = "\\begin{math}x^2+\\alpha\\end{math}";
		assertTrue(saveAndReopen("Welcome").contains("A formula " + formula + " and"));
		assertEquals(formula, inText(HotEqnPanel.class).getLatexText());
	}

	@Test
	public void multipleChoiceEditorWritesQuestionPointsAndChoices() throws Exception {
		TeachToolFixture.selectToTextEnd(frame, "Exercise 1");
		clickLater(frame.menu.interactionMenuItemVector, "multiplechoice");
		TeachToolFixture.answer("OK", d -> {
			MultipleChoiceEditor editor = (MultipleChoiceEditor) TeachToolFixture.findComponent(d, MultipleChoiceEditor.class);
			// The loop below fills choices 0 to 2, so at least three must exist after this insert.
			TeachToolFixture.findButton(d, "insert Choice").doClick();
			editor.questionTextPane.setTextElements("Which are primes?");
			editor.points.setValue(3);
			String[] texts = { "two", "four", "five" };
			for (int i = 0; i < 3; i++) {
				((MPTextPane) editor.choiceTextsVector.get(i)).setTextElements(texts[i]);
				((AbstractButton) editor.choicesVector.get(i)).setSelected(i != 1);
			}
		});
		String mc = "\\begin{multiplechoice}{Which are primes?}{3}\n\\setChoice{two}{true}\n"
				+ "\\setChoice{four}{false}\n\\setChoice{five}{true}\n\\end{multiplechoice}";
		assertTrue(saveAndReopen("Exercise 1").contains(mc));
		assertEquals(mc, inText(MultipleChoicePanel.class).getLatexText());
	}

	@Test
	public void singleChoiceKeepsItsAnswerAfterTheSelectedChoiceIsDeleted() throws Exception {
		TeachToolFixture.selectToTextEnd(frame, "Exercise 1");
		clickLater(frame.menu.interactionMenuItemVector, "multiplechoice");
		TeachToolFixture.answer("OK", d -> {
			MultipleChoiceEditor editor = (MultipleChoiceEditor) TeachToolFixture.findComponent(d, MultipleChoiceEditor.class);
			JComboBox type = (JComboBox) TeachToolFixture.findComponent(d, JComboBox.class);
			type.setSelectedItem("Single Choice");
			((AbstractButton) editor.choicesVector.get(0)).setSelected(true);
			// Marks choice 0's text pane as the frame's chosen pane before delete Choice is
			// pressed.
			frame.setChosenTextPane((MPTextPane) editor.choiceTextsVector.get(0));
			TeachToolFixture.findButton(d, "delete Choice").doClick();
			// Switching to multiple choice, selecting choice 0 and switching back must still leave
			// a single right answer.
			type.setSelectedItem("Multiple Choice");
			((AbstractButton) editor.choicesVector.get(0)).setSelected(true);
			type.setSelectedItem("Single Choice");
			editor.questionTextPane.setTextElements("Which is prime?");
			((MPTextPane) editor.choiceTextsVector.get(0)).setTextElements("two");
		});
		String saved = saveAndReopen("Exercise 1");
		// The remaining choice is written with true as the single answer.
		assertTrue(saved, saved.contains("\\setSingleChoice{two}{true}"));
	}

	@Test
	public void hotspotEditorWritesImagesAnswerAndPoints() throws Exception {
		File[] files = images("ModImgs", "h1.gif", "h2.gif");
		TeachToolFixture.selectToTextEnd(frame, "Exercise 1");
		clickLater(frame.menu.interactionMenuItemVector, "hotspot");
		// The editor is waited for directly because its insert button opens a file chooser before
		// OK is ever shown.
		final HotspotEditor editor = showing(HotspotEditor.class);
		SwingUtilities.invokeLater(() -> ((TablePanel) TeachToolFixture.findComponent(editor, TablePanel.class)).insertButton.doClick());
		// The files are chosen as h2, then h1, but the saved list below has h1 first.
		choose("select Image", files[1], files[0]);
		TeachToolFixture.answer("OK", d -> {
			// the second image is the right answer
			Component second = editor.previewPanel.getComponent(1);
			// A press at pixel (1, 1) inside the second preview picks it as the answer.
			second.dispatchEvent(new MouseEvent(second, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
			editor.pointsSpinner.setValue(4);
		});
		// {2} is the picked image and {4} the points from the spinner.
		String hotspot = "\\begin{hotspot}{2}{4}\n\\setHotspotImage{../ModImgs/h1.gif}\n"
				+ "\\setHotspotImage{../ModImgs/h2.gif}\n\\end{hotspot}";
		assertTrue(saveAndReopen("Exercise 1").contains(hotspot));
		assertEquals(hotspot, inText(HotspotPanel.class).getLatexText());
	}

	@Test
	public void puzzleEditorWritesThePuzzleFile() throws Exception {
		File[] questions = images("Puzzle/Pics", "q1.gif", "q2.gif");
		File[] answers = images("Puzzle/Pics", "a1.gif", "a2.gif");
		TeachToolFixture.selectToTextEnd(frame, "Exercise 1");
		clickLater(frame.menu.interactionMenuItemVector, "puzzle");
		final PuzzleEditor editor = showing(PuzzleEditor.class);
		// Each insert opens a file chooser, answered right after it.
		SwingUtilities.invokeLater(() -> editor.tablePanelInsertItem(0, editor.questionImages));
		choose("select Image", questions);
		SwingUtilities.invokeLater(() -> editor.tablePanelInsertItem(0, editor.answerImages));
		choose("select Image", answers);
		TeachToolFixture.answer("OK");
		assertTrue(saveAndReopen("Exercise 1").contains("\\puzzle{200}{190}{dat1.txt}"));
		String file = new String(Files.readAllBytes(new File(module + "Puzzle/dat1.txt").toPath()));
		// The puzzle file lists the question images first, then the answers, as paths relative to
		// the Puzzle folder.
		assertTrue(file, file.contains("Pics/q1.gif\nPics/q2.gif\nPics/a1.gif\nPics/a2.gif\n"));
		PuzzlePanel puzzle = inText(PuzzlePanel.class);
		assertEquals(Arrays.asList("Pics/q1.gif", "Pics/q2.gif"), puzzle.questionImages);
		assertEquals(Arrays.asList("Pics/a1.gif", "Pics/a2.gif"), puzzle.answerImages);
	}

	/** Types keys into the grid as the keyboard does. */
	private static void type(Feld grid, String keys) {
		for (char c : keys.toCharArray()) {
			// The key code is the upper-case letter and the key char the letter as typed; press
			// and release are both sent.
			KeyEvent e = new KeyEvent(grid, KeyEvent.KEY_PRESSED, 0, 0, Character.toUpperCase(c), c);
			grid.keyPressed(e);
			grid.keyReleased(e);
		}
	}

	/** Clicks the grid cell in column col, row row (cells 25 pixels, margin 20). */
	private static void click(Feld grid, int col, int row) {
		// Pixel 25 + 25·col is 5 pixels inside the cell after the 20-pixel margin; for example,
		// column 3 gives x = 100, inside 95 to 120.
		grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, 0, 0, 25 + col * 25, 25 + row * 25, 1, false));
	}

	@Test
	public void crosswordEditorWritesWordsAndClues() throws Exception {
		TeachToolFixture.selectToTextEnd(frame, "Exercise 1");
		clickLater(frame.menu.interactionMenuItemVector, "crossword");
		final CrosswordEditor editor = showing(CrosswordEditor.class);
		TeachToolFixture.onEdt(() -> {
			Feld grid = editor.raster;
			click(grid, 0, 0);
			// CAT is typed across from cell (0, 0).
			type(grid, "cat");
			// DOG goes down in the column right behind CAT's end; the cursor stays below it, and
			// picking CAT in the list must still give its clue to CAT
			click(grid, 3, 3);
			type(grid, " dog");
			// table_x lists across words and table_y down words; b1 commits the clue field to the
			// selected word.
			grid.table_x.setRowSelectionInterval(0, 0);
			grid.tf1.setText("Pet that purrs");
			editor.b1.doClick();
			grid.table_y.setRowSelectionInterval(0, 0);
			grid.tf1.setText("Pet that barks");
			editor.b1.doClick();
		});
		// OK asks for the missing clues when it refuses, so it is clicked later
		SwingUtilities.invokeLater(() -> TeachToolFixture.findButton(SwingUtilities.getWindowAncestor(editor), "OK").doClick());
		TeachToolFixture.flush();
		assertTrue(saveAndReopen("Exercise 1").contains("\\crossword{Loesen1.class}{600}{300}{dat1.txt}"));
		// CAT stays word 1 at 0|0 with the across clue, and DOG is word 2 at 3|3 with the down
		// clue.
		assertEquals(Arrays.asList("4 4 1 1 0 0 0", "1|0|0|Pet that purrs|CAT", "2|3|3|Pet that barks|DOG"),
				Files.readAllLines(new File(module + "Crossword/dat1.txt").toPath()));
	}

	@Test
	public void appletEditorImportsFromHtmlAndShowsThePreview() throws Exception {
		File applets = new File(module + "Applets");
		applets.mkdirs();
		File source = new File(tex.getParentFile(), "ProbeApplet.java");
		// The applet reads only the parameter text, so that is the only name found among its
		// possible parameters.
		Files.write(source.toPath(), "public class ProbeApplet extends java.applet.Applet { public void init() { getParameter(\"text\"); } }".getBytes());
		// Compiles into the Applets folder using the JDK compiler; getSystemJavaCompiler returns
		// null on a runtime without one.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", applets.getPath(), source.getPath());
		File html = new File(applets, "page.html");
		// The page gives two parameters, text and color; both are imported even though the class
		// reads only text.
		Files.write(html.toPath(), ("<applet code=\"ProbeApplet.class\" width=\"300\" height=\"120\">"
				+ "<param name=\"text\" value=\"world\"><param name=\"color\" value=\"red\"></applet>").getBytes());
		TeachToolFixture.selectToTextEnd(frame, "Exercise 1");
		clickLater(frame.menu.interactionMenuItemVector, "applet");
		final AppletPanel editor = showing(AppletPanel.class);
		SwingUtilities.invokeLater(() -> TeachToolFixture.findButton(editor, "Import From HTML-File").doClick());
		// The HTML chooser's approve button is Open, not select Image.
		choose("Open", html);
		SwingUtilities.invokeLater(() -> TeachToolFixture.findButton(editor, "Preview").doClick());
		// Waits up to about 20 seconds for the modal preview, then hides it from the event thread,
		// which lets the queued Preview click finish.
		for (int i = 0; i < 200 && !(editor.previewDialog.isModal() && editor.previewDialog.isShowing()); i++)
			Thread.sleep(100);
		TeachToolFixture.onEdt(() -> editor.previewDialog.setVisible(false));
		assertEquals("ProbeApplet", editor.applet.getClass().getName());
		// possibleParameters comes from the loaded class, so it holds text only.
		assertEquals(Arrays.asList("text"), editor.possibleParameters);
		TeachToolFixture.answer("OK");
		assertTrue(saveAndReopen("Exercise 1").contains("\\begin{appletParam}{ProbeApplet.class}{../Applets}{300}{120}\n"
				+ "\\setParam{text}{world}\n\\setParam{color}{red}\n\\end{appletParam}"));
	}

	@Test
	public void onlyInHtmlEditorToolbarsAndPreview() throws Exception {
		TeachToolFixture.selectToTextEnd(frame, "Welcome");
		clickLater(frame.menu.styleMenuItemVector, "onlyinhtml");
		final String[] preview = new String[1];
		TeachToolFixture.answer("OK", d -> {
			OnlyInHtmlEditor editor = (OnlyInHtmlEditor) TeachToolFixture.findComponent(d, OnlyInHtmlEditor.class);
			editor.htmlTextArea.setText("Hello ");
			// Caret 6 follows "Hello ". The bold button leaves the caret inside its tags, so
			// "world" lands between <b> and </b>.
			editor.htmlTextArea.setCaretPosition(6);
			command(d, "bold").doClick();
			editor.htmlTextArea.replaceSelection("world");
			editor.htmlTextArea.setCaretPosition(editor.htmlTextArea.getText().length());
			// With the caret at the end, anchor adds an empty link, and x.html fills its href.
			command(d, "anchor").doClick();
			editor.htmlTextArea.replaceSelection("x.html");
			try {
				preview[0] = editor.htmlEditorPane.getDocument().getText(0, editor.htmlEditorPane.getDocument().getLength());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The preview shows only the rendered text, without tags.
		assertEquals("Hello world", preview[0].trim());
		String html = "\\onlyinhtml{\nHello <b>world</b><a href=\"x.html\"></a>\n}";
		assertTrue(saveAndReopen("Welcome").contains(html));
		assertEquals(html, inText(OnlyInHtmlPanel.class).getLatexText());
	}

	@Test
	public void slideshowWizardWritesSlideshowAndScript() throws Exception {
		File[] files = images("ModImgs", "s1.gif", "s2.gif");
		TeachToolFixture.selectToTextEnd(frame, "Theorem");
		// Inserts a slideshow element after the Theorem; flush lets its panel, with its edit
		// Slideshow button, appear before the button is looked up.
		clickLater(frame.menu.structureMenuItemVector, "slideshow");
		TeachToolFixture.flush();
		SwingUtilities.invokeLater(() -> TeachToolFixture.findButton(frame.getContentPane(), "edit Slideshow").doClick());
		// Step 1 sets the width to 500; the height stays at 300, as the saved {500}{300} shows.
		TeachToolFixture.answer("Next >", d -> ((SlideshowEditorPanel1) TeachToolFixture.findComponent(d, SlideshowEditorPanel1.class)).widthSpinner.setValue(500));
		final SlideshowEditorPanel2 images = showing(SlideshowEditorPanel2.class);
		SwingUtilities.invokeLater(() -> images.imgsTablePanel.insertButton.doClick());
		choose("select Image", files);
		TeachToolFixture.answer("Next >");
		TeachToolFixture.answer("Finish");
		String saved = saveAndReopen("Theorem");
		assertTrue(saved, saved.contains("{slideshow1}{500}{300}"));
		String script = "\\defineElement{slideshow1s1}{10}{10}{\\image{../ModImgs/s1.gif}}\n"
				+ "\\defineElement{slideshow1s2}{10}{10}{\\image{../ModImgs/s2.gif}}\n";
		// Each image becomes an element of the slideshow script, and the script starts by hiding
		// the second one.
		assertTrue(saved, saved.contains(script + "\n\\begin{slideshowScript}{slideshow1}\n\\hideElement{slideshow1s2}\n"));
		String reopened = "";
		// Walks every node in depth-first order, keeping the text of the last slideshowScript
		// found.
		for (DefaultMutableTreeNode n = frame.docStruct.tree.rootNode; n != null; n = n.getNextNode())
			if (n.getUserObject() instanceof MPElement && ((MPElement) n.getUserObject()).type.equals("slideshowScript"))
				reopened = ((MPElement) n.getUserObject()).text;
		// The reopened element text starts with the definitions, with no blank line between them
		// and the hide step.
		assertTrue(reopened, reopened.startsWith(script + "\\hideElement{slideshow1s2}\n"));
	}

	@Test
	public void slideshowSourceCodeIsWrittenOnlyAfterYes() throws Exception {
		TeachToolFixture.selectToTextEnd(frame, "Theorem");
		clickLater(frame.menu.structureMenuItemVector, "slideshow");
		TeachToolFixture.flush();
		SwingUtilities.invokeLater(() -> TeachToolFixture.findButton(frame.getContentPane(), "edit Slideshow").doClick());
		TeachToolFixture.answer("Next >");
		TeachToolFixture.answer("Next >");
		// Opens the source-code view on step 3; answer returns the title of the dialog it
		// answered.
		assertEquals("Slideshow-Editor   Step 3", TeachToolFixture.answer("Insert Source Code"));
		TeachToolFixture.answer("Insert");
		// the expert warning closed by its window's close button
		final boolean[] closed = new boolean[1];
		for (int i = 0; i < 200 && !closed[0]; i++) {
			Thread.sleep(100);
			// The first Insert raises the override warning. Closing its window, rather than
			// pressing a button, must leave the slideshow unchanged.
			TeachToolFixture.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().equals("Override original Slideshow")) {
						w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
						closed[0] = true;
					}
			});
		}
		assertEquals("Slideshow-Editor   Step 3", TeachToolFixture.answer("Insert Source Code"));
		TeachToolFixture.answer("Insert");
		// The second Insert is answered Yes, and only then is the source code written.
		assertEquals("Override original Slideshow", TeachToolFixture.answer("Yes"));
		String saved = saveAndReopen("Theorem");
		assertTrue(saved, saved.contains("\\begin{slideshowScript}{slideshow1}"));
		// The written script holds the defined images, not the text shown when none are defined.
		assertFalse(saved, saved.contains("No Elements defined!"));
	}
}
