/*
 * Shows a puzzle task as a component inside a text pane and keeps it in step with a puzzle file in
 * the module's Puzzle directory. The constructor reads width, height and file name from the source
 * element and parses the file into question and answer image names. It then lays out icons, or
 * shows a placeholder if the file could not be parsed. Pressing the mouse on an editable panel
 * moves the caret behind it and opens the editor dialog. Accepting the dialog replaces the name
 * lists, redraws the panel and rewrites the file, which also recomputes the width and height that
 * getLatexText emits. The horizontal flag set while redrawing is read again when writing, to
 * choose the matrix orientation and separator.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.StyledDocument;

public class PuzzlePanel extends JPanel implements InTextComponent
//  ---------------------------------------------------------
/**
* {@link InTextComponent InTextComponent} for a puzzle task
*/
{
	private static final long serialVersionUID = 1L;

	/** main frame of the program */
	TeachTool mainFrame;

	/** true, if the text to draw the puzzle task is editable */
	boolean isEditable = true;

	/** width of the puzzle task */
	int width = 100;

	/** height of the puzzle task */
	int height = 100;

	/** true, if question images and answer images are displayed above each other
	(false if beside each other) */
	boolean horizontal;

	/** name of the puzzle file */
	String puzzleFile;

	/** vector of question images */
	Vector<String> questionImages = new Vector<String>();

	/** vector of answer images */
	Vector<String> answerImages = new Vector<String>();

	/** vector of question icons */
	Vector<ImageIcon> questionIcons;

	/** vector of answer icons */
	Vector<ImageIcon> answerIcons;

	/** source text pane */
	MPTextPane sourceTextPane;

	/**
	 * Expects parameter[0] as width, parameter[1] as height and parameter[2] as the puzzle file
	 * name. If one size fails to parse, the value already assigned is kept: for example, "300" and
	 * "x" give width 300 and the default height 100.
	 */
	public PuzzlePanel (TeachTool mainFrameName, MPElement sourceElement,
						MPTextPane srcTextPane)
	// -------------------------------------------------------------------
	// constructor
	// -------------------------------------------------------------------
	{
		mainFrame = mainFrameName;
		try
		{
			width = Integer.parseInt(sourceElement.parameter[0]);
			height = Integer.parseInt(sourceElement.parameter[1]);
		}
		catch (NumberFormatException e)
		{
		}
		puzzleFile = sourceElement.parameter[2];
		sourceTextPane = srcTextPane;

		// The panel is transparent until selected, with a 2 px side margin outside a black line
		// border.
		this.setOpaque(false);
		this.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0, 2, 0, 2),
				BorderFactory.createLineBorder(Color.black)));
		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		addMouseListener(new OpenEditorMouseListener());
		// Must run before the isEditable check, because it clears the flag when the file lacks the
		// expected sections.
		readPuzzleFile();
		if (isEditable)
			refreshPuzzlePanel();
		else
		{
			// Placeholder shown instead of icons when the file could not be read as a puzzle; the
			// mouse listener also ignores presses in this state.
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			panel.setOpaque(false);
			panel.add(new JLabel(new ImageIcon("images/puzzle.gif")));
			panel.add(new JLabel(mainFrame.loc(" is not editable!")));
			this.add(panel);
			setMaximumSize(getPreferredSize());
		}
	}

	/**
	 * Finds the character of the source document that carries this panel as its component
	 * attribute and puts the caret right after it.
	 */
	public void setCaretBehindPanel()
	// ---------------------------------------------------
	// sets caret behind puzzle panel
	// ---------------------------------------------------
	{
		mainFrame.chosenTextPane = sourceTextPane;
		StyledDocument doc = mainFrame.chosenTextPane.getStyledDocument();
		Object attributeKey = new Object();
		int textLength = sourceTextPane.doc.getLength();

		// Checks every character position in turn, stopping at the first one whose component
		// attribute is this panel.
		for (int i = 0; i < textLength; i++)
		{
			Enumeration<?> en = doc.getCharacterElement(i).getAttributes().
				getAttributeNames();

			// the key found once is kept for the following characters
			while (en.hasMoreElements() &&
					! attributeKey.toString().equals("component"))
				attributeKey = en.nextElement();
			// Before the "component" name is found, the key is some other attribute name, and
			// looking it up just yields an object that is not this panel.
			Object attributeObj = doc.getCharacterElement(i).getAttributes().
				getAttribute(attributeKey);
			if (attributeObj != null)
			{
				if (attributeObj instanceof PuzzlePanel)
				{
					if (((PuzzlePanel)attributeObj).equals(this))
					{
						// i + 1 puts the caret after the component's character, so the character
						// just before the caret is this panel.
						mainFrame.chosenTextPane.setCaretPosition(i + 1);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns false only when writing is refused because the counts differ, which makes openEditor
	 * show the dialog again. Cancel and a successful write both return true.
	 */
	private boolean openPuzzleEditor()
	// ----------------------------------------
	// open puzzle editor and get puzzle task
	// ----------------------------------------
	{
		PuzzleEditor puzzleEditor = new PuzzleEditor(mainFrame, this);
		int option = JOptionPane.showConfirmDialog(mainFrame, puzzleEditor,
										mainFrame.loc("Puzzle-Editor"),
										JOptionPane.OK_CANCEL_OPTION,
										JOptionPane.PLAIN_MESSAGE, null);

		if (option == JOptionPane.OK_OPTION)
		{
			isEditable = true;
			// Takes the editor's vectors directly, so later edits of those vectors also change
			// this panel's lists.
			questionImages = puzzleEditor.questionImages;
			answerImages = puzzleEditor.answerImages;
			// Must come before writePuzzleFile, which reads the icon vectors and the horizontal
			// flag that this call sets.
			refreshPuzzlePanel();

			if (! writePuzzleFile())
				return false;
			this.validate();
			sourceTextPane.updateTextPane();
		}
		// Runs after OK or Cancel. With no images at all, the character before the caret is
		// removed. setCaretBehindPanel placed the caret right after this panel, so that character
		// is the panel itself.
		if (questionImages.size() + answerImages.size() == 0)
		{
			try
			{
				sourceTextPane.getDocument().remove(
						sourceTextPane.getCaretPosition() - 1, 1);
				// An empty name means no file was ever written for this task, so there is nothing
				// to delete.
				if (! puzzleFile.equals(""))
				{
					File file = new File(mainFrame.moduleDir + "Puzzle" +
							File.separator + puzzleFile);
					file.delete();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		sourceTextPane.requestFocus();
		return true;
	}

	/**
	 * For example, width 340, height 300 and file dat1.txt give \puzzle{340}{300}{dat1.txt}.
	 */
	public String getLatexText()
	// -----------------------------------
	// get LaTeX text for puzzle task
	// -----------------------------------
	{
		String retString = new StringBuffer("\\puzzle{").append(width).append("}{").
							append(height).append("}{").append(puzzleFile).append("}").toString();
		return retString;
	}

	/**
	 * The file is split into sections by marker lines. Each loop reads until a line that starts
	 * with the next marker. If the file is missing or ends before a marker, the exception is
	 * swallowed, and the size check below then marks the panel not editable.
	 */
	private void readPuzzleFile()
	// ---------------------------------------
	// read the puzzle file
	// ---------------------------------------
	{
		String thisLine;
		Vector<String> bilder = new Vector<String>();
		Vector<String> positionen = new Vector<String>();
		Vector<String> loesung = new Vector<String>();

		try
		{
			// read the file names of all images
			File file = new File(mainFrame.moduleDir + "Puzzle" +
						File.separator + puzzleFile);
			BufferedReader in = new BufferedReader(new FileReader(file));
			// Skips the header comment up to the image-name marker.
			while (! ((thisLine = in.readLine()).indexOf(
							"// --- ( Bildernamen )") == 0)) ;
			// Every line up to the parameter marker is one image name; the names are numbered from
			// 1 in file order.
			while (! ((thisLine = in.readLine()).indexOf(
					"// --- ( Matrizenparameter )") == 0))
				bilder.add(thisLine);

			// skip the matrix parameters
			thisLine = in.readLine();		// line is skipped
			while (! ((thisLine = in.readLine()).indexOf(
					"// --- ( Werte in Matrizen )") == 0)) ;

			// get the vectors of image numbers
			while (! ((thisLine = in.readLine()).indexOf(
					"// --- ( Loesungen in Matrizen )") == 0))
				positionen.add(thisLine);

			// Collects the three solution rows in the same order.
			while (! ((thisLine = in.readLine()).indexOf(
					"// Ende der Initialisierungsdatei") == 0))
				loesung.add(thisLine);
			// close file
			in.close();
		}
		catch (Exception e)
		{	// in case of errors, nothing is done here
		}

		// evaluate the image numbers and set global variables accordingly
		if (positionen.size() != 3 || loesung.size() != 3)
			isEditable = false;
		else
		{
			// get the names of all images for the question matrix
			StringTokenizer st = new StringTokenizer(positionen.get(0),
													 "[] ,;");
			while (st.hasMoreTokens())
			{
				String imagePosString = st.nextToken();
				int imagePos;

				try
				{
					imagePos = Integer.parseInt(imagePosString);
				}
				catch (NumberFormatException e)
				{
					continue;
				}
				// Numbers are 1-based. Zero marks a free cell and out-of-range numbers are
				// dropped, as are non-numeric tokens above.
				if (imagePos > 0 && imagePos <= bilder.size())
					questionImages.add(bilder.get(imagePos - 1));
			}

			// get the names of all images for the answer matrix
			st = new StringTokenizer(loesung.get(1), "[] ,;");
			while (st.hasMoreTokens())
			{
				String imagePosString = st.nextToken();
				int imagePos;

				try
				{
					imagePos = Integer.parseInt(imagePosString);
				}
				catch (NumberFormatException e)
				{
					continue;
				}
				if (imagePos > 0 && imagePos <= bilder.size())
					answerImages.add(bilder.get(imagePos - 1));
			}
		}
	}

	/**
	 * Rebuilds the panel's children from the current name lists and fixes its size to the new
	 * preferred size.
	 */
	private void refreshPuzzlePanel()
	// -----------------------------------
	// apply question icons on panel
	// -----------------------------------
	{
		this.removeAll();
		questionIcons = imagesToIcons(questionImages);
		answerIcons = imagesToIcons(answerImages);

		// Estimates row width from the first icon's width times the count. For example, 4 icons
		// 150 px wide give 600, which is over 500, so the vertical layout is used.
		int iconWidth = 0;
		if (questionIcons.size() > 0)
			iconWidth = questionIcons.get(0).getIconWidth() *
											questionIcons.size();
		if (answerIcons.size() > 0)
			iconWidth = Math.max(iconWidth, answerIcons.get(0).getIconWidth() *
											answerIcons.size());
		if (iconWidth > 500)
		{
			// The flag is kept because writePuzzleFile lays out the puzzle matrices the same way.
			horizontal = false;
			addVertical();
		}
		else
		{
			horizontal = true;
			addHorizontal();
		}
		setMaximumSize(this.getPreferredSize());
		setMinimumSize(this.getPreferredSize());
	}

	/**
	 * Builds three grid rows: the questions, then dark bevelled empty slots sized like each answer
	 * icon, then the answer icons. Setting REMAINDER on the last cell of a list ends that row. An
	 * empty list adds no cells.
	 */
	private void addHorizontal()
	// ----------------------------------------------------------------------
	// display questions and answer icons horizontally onto the puzzle panel
	// ----------------------------------------------------------------------
	{
		JLabel label;
		ImageIcon imageIcon;
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10, 10, 10, 10);
		this.setLayout(gridbag);

		for (int i = 0; i < questionIcons.size(); i++)
		{
			label = new JLabel();
			label.setIcon(questionIcons.get(i));
			if (i == questionIcons.size() - 1)
				c.gridwidth = GridBagConstraints.REMAINDER;
			else
				c.gridwidth = 1;
			// The same constraints object is reused for every label; GridBagLayout stores a copy
			// each time, so later changes to c do not affect earlier labels.
			gridbag.setConstraints(label, c);
			this.add(label);
		}
		for (int i = 0; i < answerIcons.size(); i++)
		{
			label = new JLabel();
			imageIcon = answerIcons.get(i);
			label.setOpaque(true);
			label.setBackground(Color.gray.darker());
			label.setBorder(BorderFactory.createLoweredBevelBorder());
			label.setPreferredSize(new Dimension(imageIcon.getIconWidth(),
												 imageIcon.getIconHeight()));
			if (i == answerIcons.size() - 1)
				c.gridwidth = GridBagConstraints.REMAINDER;
			else
				c.gridwidth = 1;
			gridbag.setConstraints(label, c);
			this.add(label);
		}
		for (int i = 0; i < answerIcons.size(); i++)
		{
			label = new JLabel();
			label.setIcon(answerIcons.get(i));
			if (i == answerIcons.size() - 1)
				c.gridwidth = GridBagConstraints.REMAINDER;
			else
				c.gridwidth = 1;
			gridbag.setConstraints(label, c);
			this.add(label);
		}
	}

	/**
	 * Builds one grid row per index with three columns: question, empty answer slot and answer.
	 */
	private void addVertical()
	// --------------------------------------------------------------------
	// display question and answer icons vertically onto the puzzle panel
	// --------------------------------------------------------------------
	{
		JLabel label;
		ImageIcon imageIcon;
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10, 10, 10, 10);
		this.setLayout(gridbag);

		// Runs to the longer list. Missing entries become empty labels so the columns stay
		// aligned. For example, 3 questions and 2 answers give a third row that holds only a
		// question.
		for (int i = 0; i < questionIcons.size() ||
						i < answerIcons.size(); i++)
		{
			label = new JLabel();
			if (i < questionIcons.size())
				label.setIcon(questionIcons.get(i));
			c.gridwidth = 1;
			gridbag.setConstraints(label, c);
			this.add(label);
			label = new JLabel();
			if (i < answerIcons.size())
			{
				imageIcon = answerIcons.get(i);
				label.setOpaque(true);
				label.setBackground(Color.gray.darker());
				label.setBorder(BorderFactory.createLoweredBevelBorder());
				label.setPreferredSize(new Dimension(imageIcon.getIconWidth(),
													 imageIcon.getIconHeight()));
			}
			c.gridwidth = 1;
			gridbag.setConstraints(label, c);
			this.add(label);
			label = new JLabel();
			if (i < answerIcons.size())
				label.setIcon(answerIcons.get(i));
			// The answer is the last column, so REMAINDER ends the row here.
			c.gridwidth = GridBagConstraints.REMAINDER;
			gridbag.setConstraints(label, c);
			this.add(label);
		}
	}

	public void setSelected(boolean selected, MPTextPane tPane)
	// marks the panel as selected or unselected
	{
		// Selection is shown by painting the panel with the text pane's selection colour;
		// unselected, it goes back to transparent.
		if (selected)
		{
			this.setOpaque(true);
			this.setBackground(tPane.getSelectionColor());
		}
		else
			this.setOpaque(false);
		repaint();
	}

	/**
	 * Only a press acts; the other mouse events are empty.
	 */
	public class OpenEditorMouseListener implements MouseListener
	//	------------------------------------------------------------------------
	/**
	* Opens the Puzzle editor, if the user clicked on the Puzzle panel
	*/
	{
		public void mouseClicked(MouseEvent e)
		{
		}

		public void mouseEntered(MouseEvent e)
		{
		}

		public void mouseExited(MouseEvent e)
		{
		}

		public void mousePressed(MouseEvent e)
		{
			if (isEditable)
			{
				// The caret must sit behind the panel first, because openPuzzleEditor deletes the
				// character before the caret when the puzzle ends up empty.
				setCaretBehindPanel();
				openEditor();
			}
		}

		public void mouseReleased(MouseEvent e)
		{
		}
	}

	/**
	 * Only names starting with "Pics/" are resolved, relative to the module's Puzzle directory.
	 * For example, "Pics/a.gif" becomes moduleDir + "Puzzle/Pics/a.gif", with every slash turned
	 * into a backslash when the platform separator is a backslash. Any other name gives null.
	 */
	private String getFileName(String fileString)
	// -----------------------------------------
	// get file name in source path
	// -----------------------------------------
	{
		if (fileString.startsWith("Pics/"))
		{
			String fileName = mainFrame.moduleDir + "Puzzle/" + fileString;
			if (File.separator.equals("\\"))
				fileName = fileName.replace('/', '\\');
			return fileName;
		}
		else
			return null;
	}

	/**
	 * Returns exactly one icon per name, in the same order, so icon and name indices stay matched.
	 */
	public Vector<ImageIcon> imagesToIcons(Vector<String> images)
	// ---------------------------------------------------------------
	// convert the vector of image strings to images and icons
	// ---------------------------------------------------------------
	{
		String fileString;
		ImageIcon imageIcon;
		Vector<ImageIcon> icons = new Vector<ImageIcon>();

		for (int i = 0; i < images.size(); i++)
		{
			if ((fileString = getFileName(images.get(i))) != null)
				imageIcon = new ImageIcon(fileString);
			else
				imageIcon = null;
			// An image that cannot be resolved, or is 5 px or smaller in either direction, is
			// replaced by the fallback icon instead of being dropped.
			if (imageIcon != null && imageIcon.getIconWidth() > 5 &&
				imageIcon.getIconHeight() > 5) 				// image size > 5 ?
				icons.add(imageIcon);
			else  										    // read error
			{
				icons.add(new ImageIcon("Latex2mp/Images/aw_bad.gif"));	// failsafe
				continue;
			}
		}
		return icons;
	}

	/**
	 * Writes the puzzle definition from the current names and icons, then sets width and height
	 * for the LaTeX output. Returns false only when the question and answer counts differ. Empty
	 * lists return true with nothing written.
	 */
	private boolean writePuzzleFile()
	// -------------------------
	// write the puzzle file and compute the size of the puzzle task
	// -------------------------
	{
		String separator;
		String output;
		int INITIAL_BORDER = 10;
		int INITIAL_OFFSET_X = 10;
		int INITIAL_OFFSET_Y = 10;
		int offsetX = INITIAL_OFFSET_X;
		int offsetY = INITIAL_OFFSET_Y;
		int questionWidth, questionHeight, answerWidth, answerHeight;
		int answerBorder, questionBorder;

		if (questionIcons.size() == 0 && answerIcons.size() == 0)
			return true;
		// Counts are compared on the icon vectors; these match the name lists because
		// imagesToIcons adds one icon per name.
		if (questionIcons.size() != answerIcons.size())
		{
			JOptionPane.showMessageDialog(
				this, mainFrame.loc("Number of Question Images " +
								"must be\nequal to Number of Answer Images!"));
			return false;
		}
		int questionOffsetX, answerOffsetX, questionOffsetY, answerOffsetY;
		answerBorder = questionBorder = INITIAL_BORDER;
		questionOffsetX = answerOffsetX = offsetX;
		questionOffsetY = answerOffsetY = offsetY;
		questionWidth = questionIcons.get(0).getIconWidth();
		questionHeight = questionIcons.get(0).getIconHeight();
		answerWidth = answerIcons.get(0).getIconWidth();
		answerHeight = answerIcons.get(0).getIconHeight();

		if (horizontal)
		{
			// Centres the narrower image set by widening its border and shifting its origin, so
			// both sets have the same pitch. For example, questions 100 wide and answers 80 wide
			// give an answer border of 10 + 20 = 30 and answer offset 10 + 10 = 20. Both pitches
			// are then 110.
			if (questionWidth > answerWidth)
			{
				answerBorder = INITIAL_BORDER +
					Math.abs(questionWidth - answerWidth);
				answerOffsetX = offsetX +
					Math.abs(questionWidth - answerWidth) / 2;
			}
			else
			{
				questionBorder = INITIAL_BORDER +
					Math.abs(questionWidth - answerWidth);
				questionOffsetX = offsetX +
					Math.abs(questionWidth - answerWidth) / 2;
			}
			// In the horizontal layout a matrix is one row, so cells are separated by commas. The
			// vertical branch uses semicolons, which make each cell its own row.
			separator = ",";
		}
		else // !horizontal
		{
			// Same centring as above, using heights, because the sets are stacked in columns.
			if (questionHeight > answerHeight)
			{
				answerBorder = INITIAL_BORDER +
					Math.abs(questionHeight - answerHeight);
				answerOffsetY = offsetY +
					Math.abs(questionHeight - answerHeight) / 2;
			}
			else
			{
				questionBorder = INITIAL_BORDER +
					Math.abs(questionHeight - answerHeight);
				questionOffsetY = offsetY +
					Math.abs(questionHeight - answerHeight) / 2;
			}
			separator = ";";
		}
		output = "// -----------------------------------------------------------------------\n" +
		"// Initialisierungsdatei fuer das Puzzle-Applet\n" +
		"//\n" +
		"// Es sind die Namen der Puzzle-Bilder einzugeben.\n" +
		"// Die Position der Bilder wird ueber Matrizen definiert.\n" +
		"//\n" +
		"// BilderNummern werden den Spalten/Zeilen der Matrizen zugewiesen\n" +
		"// Jede Matrix enthaelt dabei folgende Informationen:\n" +
		"//\n" +
		"//\tdimX, dimY \t=  { 1, 2, ... }\n" +
		"//\t\t\t-> Anzahl der Bilder pro Spalte, Zeile)\n" +
		"//\tfix\t\t=  { 0 , 1 }\n" +
		"//\t\t\t-> Bilder in Matrix sind fest positioniert/bewegliche)\n" +
		"//\tZufall\t\t=  { 0, 1, 2, ... }\n" +
		"//\t\t\t-> Verkn\u00fcpfung mit Zufallsmatrizen,\n" +
		"//\t\t\t\t0 bedeutet kein Zufall\n" +
		"//\t\t\t\tgleiche Nummern bedeuten gleiche Zuf\u00e4lle\n" +
		"//\tUrspX, UrspY\t=  { 0, 1, ... }\n" +
		"//\n" +
		"//\t\t\t-> Position der Matrix-Ecke links, oben)\n" +
		"//\tBildW, BildH\t=  { 1, 2, ... }\n" +
		"//\t\t\t-> Breite, H\u00f6he der Bilder)\n" +
		"//\tRand \t\t=  { 0, 1, ... }\n" +
		"//\t\t\t-> Abstand zwischen den Bildern\n" +
		"//\n" +
		"//\tElem \t\t=  { 2-dim Matrix }\n" +
		"//\t\t\t-> Zustand des MatrixElementes:\n" +
		"//\t\t\t\t0 => frei\n" +
		"//\t\t\t\tnr => Nr. des Bildes {1, ... Bilderanzahl}\n" +
		"//\t\t\t   Spalten durch Komma, Zeilen durch Semikolon getrennt\n" +
		"//\tLsg\t\t=  { 2-dim Matrix }\n" +
		"//\t\t\t-> Zustand des MatrixElementes:\n" +
		"//\t\t\t\t0 => frei\n" +
		"//\t\t\t\tnr => Nr. des Bildes {1, ... Bilderanzahl}\n" +
		"//\t\t\t   Spalten durch Komma, Zeilen durch Semikolon getrennt\n" +
		"//\n" +
		"// -----------------------------------------------------------------------\n" +
		"// --- ( Bildernamen ) ---------------------------------------------------\n";

		try
		{
			// A new task gets a free file name before the file is opened.
			if (puzzleFile.equals(""))
				suggestPuzzleFile();
			File file = new File(mainFrame.moduleDir + "Puzzle" +
									File.separator + puzzleFile);
			// If checkOutputFile returns false, nothing is written and the method returns true at
			// once, so the dialog closes and width and height keep their old values.
			if (! FileUtils.checkOutputFile(file, this))
				return true;

			BufferedWriter out = new BufferedWriter(new FileWriter(file));

			// write question and answer images to init- file
			out.write(output);
			// Questions take image numbers 1 to n and answers n + 1 to 2n, in list order.
			for (int i = 0; i < questionImages.size(); i++)
				out.write(questionImages.get(i) + "\n");
			for (int i = 0; i < answerImages.size(); i++)
				out.write(answerImages.get(i) + "\n");
			// write puzzle parameters
			output = "// --- ( Matrizenparameter ) ---------------------------------------------\n" +
					"// --- ( dimX, dimY, fix, Zufall, UrspX, UrspY, BildW, BildH, Rand ) -----\n";
			out.write(output);
			int border;
			// write parameters for the question images
			if (horizontal)
			{
				output = questionImages.size() + ", 1";
				offsetX = questionOffsetX;
				border = questionBorder;
			}
			else
			{
				output = "1, " + questionImages.size();
				offsetY = questionOffsetY;
				border = questionBorder;
			}
			output += ", 0, 1, " + offsetX + ", " + offsetY + ", " +
				questionWidth + ", " + questionHeight + ", " + border + "\n";
			out.write(output);
			// write parameters for "fix" answer images
			if (horizontal)
			{
				output = answerImages.size() + ", 1";
				offsetY += (questionHeight + INITIAL_BORDER);
				offsetX = answerOffsetX;
				border = answerBorder;
			}
			else
			{
				output = "1, " + answerImages.size();
				offsetX += (questionWidth + INITIAL_BORDER);
				offsetY = answerOffsetY;
				border = answerBorder;
			}
			output += ", 1, 1, " + offsetX + ", " + offsetY + ", " +
					answerWidth + ", " + answerHeight + ", " + border + "\n";
			out.write(output);
			// write parameters for "movable" answer images
			if (horizontal)
			{
				output = answerImages.size() + ", 1";
				offsetY += (answerHeight + INITIAL_BORDER);
				offsetX = answerOffsetX;
				border = answerBorder;
			}
			else
			{
				output = "1, " + answerImages.size();
				offsetX += (answerWidth + INITIAL_BORDER);
				offsetY = answerOffsetY;
				border = answerBorder;
			}
			output += ", 1, 2, " + offsetX + ", " + offsetY + ", " +
					answerWidth + ", " + answerHeight + ", " + border + "\n";
			out.write(output);

			// write header of the matrix values
			output = "// --- ( Werte in Matrizen ) ---------------------------------------------\n";
			out.write(output);

			// write question and answer images into the matrices
			// create the question matrix row
			output = " [  ";
			// With three pairs and commas, the value rows are " [  1,  2,  3]", then all zeros for
			// the free fixed slots, then " [  4,  5,  6]" for the movable answers.
			for (int i = 1; i <= questionIcons.size(); i++)
				if (i < questionIcons.size())
					output += i + separator + "  ";
				else
					output += i + "]\n";
			out.write(output);
			// create the "fixed" answer matrix row
			output = " [  ";
			for (int i = 1; i <= answerIcons.size(); i++)
				if (i < answerIcons.size())
					output += "0" + separator + "  ";
				else
					output += "0]\n";
			out.write(output);
			// create the "movable" answer matrix row
			output = " [  ";
			for (int i = questionIcons.size() + 1;
					i <= questionIcons.size() + answerIcons.size(); i++)
				if (i < questionIcons.size() + answerIcons.size())
					output += i + separator + "  ";
				else
					output += i + "]\n";
			out.write(output);

			// write header of the solutions
			output = "// --- ( Loesungen in Matrizen ) -----------------------------------------\n";
			out.write(output);

			// create the question matrix row with no solution
			output = " [  ";
			// The solutions leave the questions and movable matrix empty. The fixed row holds the
			// answers in their correct order, and readPuzzleFile later reads the answer names back
			// from this row.
			for (int i = 1; i <= questionIcons.size(); i++)
				if (i < questionIcons.size())
					output += "0" + separator + "  ";
				else
					output += "0]\n";
			out.write(output);
			// create the "fixed" answer matrix row in right order
			// (movable answers are only fixed in the right order)
			output = " [  ";
			for (int i = questionIcons.size() + 1;
					i <= questionIcons.size() + answerIcons.size(); i++)
				if (i < questionIcons.size() + answerIcons.size())
					output += i + separator + "  ";
				else
					output += i + "]\n";
			out.write(output);
			// create the "movable answer" matrix row
			output = " [  ";
			for (int i = 1; i <= answerIcons.size(); i++)
				if (i < answerIcons.size())
					output += "0" + separator + "  ";
				else
					output += "0]\n";
			out.write(output);

			output = "// Ende der Initialisierungsdatei\n" +
				"// -----------------------------------------------------------------------\n";
			out.write(output);
			out.close();
		}
		catch (Exception e)
		{	// ignore exceptions
		}

		// Horizontal example: three questions 100 wide give 300 + 20 = 320, and three answers 80
		// wide give 260. The larger, plus 20, is 340. Height is 80 + 2 × (60 + 10 + 10) + 60 =
		// 300.
		if (horizontal)
		{
			width = questionIcons.get(0).getIconWidth() * questionIcons.size()
					+ INITIAL_BORDER * (questionIcons.size() - 1);
			width = Math.max(width,
					answerIcons.get(0).getIconWidth() * answerIcons.size()
					+ INITIAL_BORDER * (answerIcons.size() - 1));
			width += 2* INITIAL_OFFSET_X;
			height = questionHeight + 2 * (answerHeight + INITIAL_BORDER +
											INITIAL_OFFSET_Y);
			height += 60;
		}
		else									// !horizontal
		{
			// The vertical layout mirrors this: width sums the three columns, and height takes the
			// taller stack plus offsets and 60.
			width = questionWidth + 2 * (answerWidth + INITIAL_BORDER +
										INITIAL_OFFSET_X);
			height = questionIcons.get(0).getIconHeight() * questionIcons.size()
						+ INITIAL_BORDER * (questionIcons.size() - 1);
			height = Math.max(height,
					answerIcons.get(0).getIconHeight() * answerIcons.size()
					+ INITIAL_BORDER * (answerIcons.size() - 1));
			height += 2 * INITIAL_OFFSET_Y;
			height += 60;
		}

		// Width never drops below 200, whichever layout was used.
		if (width < 200)
			width = 200;
		return true;
	}

	/**
	 * Tries dat1.txt, dat2.txt and so on in the Puzzle directory, and keeps the first name that
	 * does not exist yet.
	 */
	private void suggestPuzzleFile()
	// ---------------------------------------------------------
	// suggests an available name for a new puzzle file
	// ---------------------------------------------------------
	{
		boolean possible;
		for (int i = 1; i < 1000; i++)
		{
			puzzleFile = new StringBuffer("dat").append(i).append(".txt").toString();
			File file = new File(mainFrame.moduleDir + "Puzzle" +
								 File.separator + puzzleFile);
			possible = ! file.exists();
			if (possible)
				return;
		}
	}

	/**
	 * Shows the dialog again for as long as openPuzzleEditor returns false, that is, while OK is
	 * pressed with different question and answer counts.
	 */
	public void openEditor()
	// --------------------------
	// open puzzle editor until the puzzle task is accepted
	// --------------------------
	{
		while (! openPuzzleEditor()) {}
	}
}
