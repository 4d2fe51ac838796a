/*
 * Shows an editable table inside a parent MPTextPane as a vertical stack of row panels, each a
 * one-row grid of MPTextPane cells wrapped in scroll panes, and turns the table back into LaTeX.
 * The constructor picks the mode from the column spec. With at least one column left after blanks
 * and bars are dropped, it parses tabular text split at \htmlbreak and &. Otherwise it parses
 * mptable text split at \eor, \hc and \dc. Cells live in one row-major list, so cell (row, col)
 * sits at index row*numOfCols+col, and every row, column and alignment edit keeps that list, the
 * row panels and the orientations string in step while moving currentCellNumber and currentCell.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A cell counts as a header cell when its background is not white and as a data cell when it is
 * white; that colour is the only record of the cell type, and getMPTableText and the focus
 * listener read it back.
 */
public class MPTable extends JPanel implements InTextComponent
{
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies localized messages, the menus, the colours and the documentListenersActivated flag
	 * used below.
	 */
	TeachTool mainFrame;
	/**
	 * Pane holding this table; its source element and parameter number are handed to every cell,
	 * and after edits its logical style at offset 0 is set again to its current value, which
	 * signals a change to its document without altering its style.
	 */
	MPTextPane parentTextPane;
	
	// element and paramNumber in which table is located
	MPElement sourceElement = null;
	int sourceParamNumber;
	
	// whether this is a MPTable or tabular
	boolean isMPTable = false;
	
	/**
	 * Most recently created cell, set by createTableCell; changeType and setColumnAlignment use
	 * local variables of the same name instead.
	 */
	MPTextPane tPane;
	MPTextPane currentCell;
	/**
	 * Every MPTextPane cell in row-major order, numOfCols per row.
	 */
	Vector cellVector = new Vector();
	/**
	 * Row panels in display order; insertRow relies on this order when it re-adds panels.
	 */
	Vector rowPanelVector = new Vector();
	int numOfCols, numOfRows;
	/**
	 * Index in cellVector of currentCell; integer division by numOfCols gives its row, the
	 * remainder its column.
	 */
	int currentCellNumber;
	
	// orientations in use for columns
	String orientations;
	
	// input text
	String tableText;
	
	/**
	 * Environments whose \begin ... \end blocks may hold \htmlbreak or & without ending a row or
	 * cell.
	 */
	String[] specialEnvironments = {"tabular", "rawhtml", "align", "align*", "equation", "equation*", "eqnarray*", "displaymath", "math", "figure"};


	/**
	 * Example: a spec of "|l c|r|" becomes "lcr", giving three columns in tabular mode; an empty
	 * or all-bar spec gives zero columns and mptable mode.
	 */
	public MPTable(TeachTool mainFrameName,MPTextPane parentTextPane, String ortatins, String tableText)
	{
		mainFrame = mainFrameName;
		this.parentTextPane = parentTextPane;
		sourceElement = parentTextPane.sourceElement;
		sourceParamNumber = parentTextPane.sourceParamNumber;
		orientations = ortatins;
		this.tableText = tableText;
		// remove blanks and vertical bars
		int pos;
		while ((pos = orientations.indexOf(" ")) != -1) orientations = orientations.substring(0, pos) + orientations.substring(pos+1);
		while ((pos = orientations.indexOf("|")) != -1) orientations = orientations.substring(0, pos) + orientations.substring(pos+1);
		
		// count numbers of columns and create MPTextPanes
		numOfCols = orientations.length();
		numOfRows = 0;
		currentCellNumber = 0;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// border for whole table
		setBorder(BorderFactory.createEmptyBorder(0,2,0,2));
		
		setOpaque(false);
		
		// Row 0 is appended here, before setTabularText, because setTabularText fills the first
		// row into the existing cells and appends only later rows.
		if (numOfCols != 0)
		{
			appendRow();
			currentCell = (MPTextPane)cellVector.get(0);
			setTabularText();
			// Any spec letter other than l or c gives right alignment; false leaves orientations
			// unchanged and skips the parent signal.
			for (int i = 0; i < numOfCols; i++)
			{
				if (orientations.charAt(i) == 'l') setColumnAlignment(i, StyleConstants.ALIGN_LEFT, false);
				else if (orientations.charAt(i) == 'c') setColumnAlignment(i, StyleConstants.ALIGN_CENTER, false);
				else setColumnAlignment(i, StyleConstants.ALIGN_RIGHT, false);
			}
		}
		// no columns, isMPTable
		else
		{
			// Set before any cell exists, since createTableCell reads it to choose cell opacity
			// and border.
			isMPTable = true;
			setMPTableText();
		}
	}
	
	/**
	 * Moves one cell forward in row-major order, wrapping into the next row. On any exception it
	 * shows a dialog with the exception and its stack trace and returns the cell that was current
	 * before.
	 */
	public MPTextPane getNextCell()
	{
		try
		{
			if (currentCellNumber < cellVector.size()) currentCellNumber++;
			currentCell = (MPTextPane)cellVector.get(currentCellNumber);
		}
		catch (Exception e)
		{
			String message = mainFrame.loc("!!!Problem occurred!!!\nPlease contact the program author before closing this window.\n");
			message += "   " + e;
			for (int i = 0; i < e.getStackTrace().length; i++)
			{
				message += "\n      at " + e.getStackTrace()[i];
			}
			JOptionPane.showMessageDialog(mainFrame, message, mainFrame.loc("!!!Problem occurred!!!"), JOptionPane.WARNING_MESSAGE);
			
			e.printStackTrace();
		}
		return currentCell;
	}
	
	public void appendRow()
	{
		JPanel rowPanel = new JPanel(new GridLayout(1, numOfCols));
		rowPanel.setOpaque(false);
		rowPanelVector.add(rowPanel);
		numOfRows++;
		// The old list size is the index of the first cell the loop below adds, so the new row's
		// first cell becomes current.
		currentCellNumber = cellVector.size();
		for (int i = 0; i < numOfCols; i++)
		{
			rowPanel.add(createTableCell(cellVector.size()));
		}
		add(rowPanel);
		currentCell = (MPTextPane)cellVector.get(currentCellNumber);
	}
	
	/**
	 * Example: with 3 columns and current cell 7 the row is 2, so the new row goes in at row 2 and
	 * the old row 2 moves down.
	 */
	public void insertRowBefore()
	{
		insertRow(currentCellNumber / numOfCols);
	}
	
	public void insertRowAfter()
	{
		insertRow((currentCellNumber / numOfCols) + 1);
	}
	
	private void insertRow(int insertPos)
	{
		JPanel rowPanel = new JPanel(new GridLayout(1, numOfCols));
		rowPanel.setOpaque(false);
		rowPanelVector.add(insertPos, rowPanel);
		numOfRows++;
		for (int i = 0; i < numOfCols; i++)
		{
			rowPanel.add(createTableCell(insertPos*numOfCols + i));
		}
		// BoxLayout shows panels in the order they were added, so all panels after the new one are
		// taken out and re-added after it. Example: rows A, B, C with insertPos 1 give the list A,
		// N, B, C; C and B are removed, then N, B, C are added.
		for (int i = numOfRows-1; i > insertPos; i--)
		{
			remove((Component)rowPanelVector.get(i));
		}
		for (int i = insertPos; i < numOfRows; i++)
		{
			add((Component)rowPanelVector.get(i));
		}
		// The first cell of the new row becomes current.
		currentCellNumber = insertPos*numOfCols;
		currentCell = (MPTextPane)cellVector.get(currentCellNumber);
		parentTextPane.getStyledDocument().setLogicalStyle(0, parentTextPane.getStyledDocument().getLogicalStyle(0));
	}

	public void deleteRow()
	{
		int currentRow = currentCellNumber / numOfCols;
		numOfRows--;
		remove((Component)rowPanelVector.get(currentRow));
		rowPanelVector.remove(currentRow);
		for (int i = 0; i < numOfCols; i++)
		{
			// The same index is removed numOfCols times because each removal shifts the rest of
			// the row into that slot.
			cellVector.remove(currentRow*numOfCols);
		}
		// With no cells left, the single character before the parent's caret is deleted and focus
		// returns to the parent.
		if (cellVector.size() == 0)
		{
			try
			{
				parentTextPane.getDocument().remove(parentTextPane.getCaretPosition()-1, 1);
				parentTextPane.requestFocus();
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			currentCellNumber = currentRow*numOfCols;
			// Clamps when the last row was deleted. Example: 3 columns, 2 rows, deleting row 1
			// gives index 3 with size 3, so the last cell, 2, becomes current.
			if (currentCellNumber >= cellVector.size()) currentCellNumber = cellVector.size()-1;
			currentCell = (MPTextPane)cellVector.get(currentCellNumber);
			parentTextPane.getStyledDocument().setLogicalStyle(0, parentTextPane.getStyledDocument().getLogicalStyle(0));
		}
	}
	
	public void insertColBefore()
	{
		insertCol(currentCellNumber % numOfCols);
	}
	
	public void insertColAfter()
	{
		insertCol((currentCellNumber % numOfCols) + 1);
	}
	
	/**
	 * numOfCols is raised first, so for row i the index i*numOfCols+j already counts the new
	 * column in every earlier row, which has been widened by the time row i is handled.
	 */
	private void insertCol(int insertPos)
	{
		numOfCols++;
		orientations = orientations.substring(0, insertPos) + "l" + orientations.substring(insertPos);
		for (int i = 0; i < numOfRows; i++)
		{
			JPanel rowPanel = (JPanel)rowPanelVector.get(i);
			// increase number of columns
			((GridLayout)rowPanel.getLayout()).setColumns(numOfCols);
			// Only inserts the new pane into cellVector; the returned scroll pane is not kept and
			// is later found as the pane's grandparent, the viewport being its parent.
			createTableCell(i*numOfCols + insertPos);
			// remove all tablecells in row with index greater than inserted
			for (int j = numOfCols-1; j > insertPos; j--)
			{
				rowPanel.remove(((MPTextPane)cellVector.get(i*numOfCols + j)).getParent().getParent());
			}
			// add all tablecells with index >= index of inserted
			for (int j = insertPos; j < numOfCols; j++)
			{
				rowPanel.add(((MPTextPane)cellVector.get(i*numOfCols + j)).getParent().getParent());
			}
		}
		// The inserted column's cell in the first row becomes current.
		currentCellNumber = insertPos;
 		currentCell = (MPTextPane)cellVector.get(currentCellNumber);
		parentTextPane.getStyledDocument().setLogicalStyle(0, parentTextPane.getStyledDocument().getLogicalStyle(0));
	}

	public void deleteCol()
	{
		int currentCol = currentCellNumber % numOfCols;
		numOfCols--;
		orientations = orientations.substring(0, currentCol) + orientations.substring(currentCol+1);
		for (int i = 0; i < numOfRows; i++)
		{
			JPanel rowPanel = (JPanel)rowPanelVector.get(i);
			// decrease number of columns
			((GridLayout)rowPanel.getLayout()).setColumns(numOfCols);
			// numOfCols is already reduced, so earlier rows have shrunk and i*numOfCols+currentCol
			// still points at row i. Example: 3 to 2 columns, column 1: row 1 gives 2+1=3, the old
			// index 4.
			rowPanel.remove(((MPTextPane)cellVector.get(i*numOfCols + currentCol)).getParent().getParent());
			cellVector.remove(i*numOfCols + currentCol);
		}
		if (cellVector.size() == 0)
		{
			try
			{
				parentTextPane.getDocument().remove(parentTextPane.getCaretPosition()-1, 1);
				parentTextPane.requestFocus();
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			currentCellNumber = currentCol;
			// Only needed when no cell of the first row remains at that column.
			if (currentCellNumber >= cellVector.size()) currentCellNumber = cellVector.size()-1;
			currentCell = (MPTextPane)cellVector.get(currentCellNumber);
			parentTextPane.getStyledDocument().setLogicalStyle(0, parentTextPane.getStyledDocument().getLogicalStyle(0));
		}
	}
	
	/**
	 * Creates a cell pane, puts it into cellVector at insertPos and returns its scroll pane; the
	 * caller must add that scroll pane to a row panel.
	 */
	private JScrollPane createTableCell(int insertPos)
	{
		tPane = new MPTextPane(mainFrame,sourceElement,sourceParamNumber,null);
		tPane.surroundingTable = this; 
		cellVector.add(insertPos, tPane);
		tPane.setBackground(Color.white);

		if (! isMPTable) tPane.setOpaque(false);
		
		// The flag stays false until the cell first gains focus.
		tPane.undoableEditListenerActivated = false;
		tPane.getDocument().addDocumentListener(new MyDocumentListener());
		
		
		tPane.addFocusListener(
				new FocusListener()
				{
					public void focusGained(FocusEvent e)
					{
						((MPTextPane)e.getSource()).undoableEditListenerActivated = true;
						currentCell = (MPTextPane)e.getSource();
						currentCellNumber = cellVector.indexOf(currentCell);
						// The header-cell menu and popup items are checked only in mptable mode on
						// a non-white (header) cell.
						if (isMPTable && ! currentCell.getBackground().equals(Color.white))
						{
							mainFrame.menu.headerCellMenuItem.setSelected(true);
							mainFrame.menu.headerCellPopupMenuItem.setSelected(true);
						}
						else
						{
							mainFrame.menu.headerCellMenuItem.setSelected(false);
							mainFrame.menu.headerCellPopupMenuItem.setSelected(false);
						}
					}
					public void focusLost(FocusEvent e)
					{
					}
				}
		);
			
		tPane.addMouseListener
		(
			new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					// A right click gives the cell focus first, so the focus listener makes it
					// current before the table popup appears.
					if (e.getButton() == MouseEvent.BUTTON3)
					{
						if (! ((JComponent)e.getSource()).isFocusOwner())
						{
							((JComponent)e.getSource()).requestFocus();
						}
						mainFrame.menu.tablePopupMenu.show((JComponent)e.getSource(), e.getX(), e.getY());
					}
				}
			}
		);
	
		
		
		JScrollPane scrollPane = new JScrollPane(tPane);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		// No vertical scrollbar, so the cell cannot be scrolled vertically.
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		if (isMPTable) scrollPane.setBorder(BorderFactory.createLineBorder(mainFrame.normalTextBackgroundColor));
		else scrollPane.setBorder(BorderFactory.createLineBorder(Color.gray.brighter()));
		
		return scrollPane;
	}
		
	
	/**
	 * The output format follows the current mode; changeType switches it.
	 */
	public String getLatexText()
	{
		if (isMPTable) return getMPTableText();
		else return getTabularText();
	}
	
	/**
	 * Rows are separated by \eor and each cell is prefixed with \dc or \hc from its background.
	 * Example: one row with a header cell "a" and a data cell "b" gives \begin{mptable}, a line "
	 * \hc a \dc b", then \end{mptable}.
	 */
	private String getMPTableText()
	{
		String retString = "\\begin{mptable}\n";
		for (int i = 0; i < cellVector.size(); i++)
		{
			if (i != 0 && i % numOfCols == 0) retString += "\\eor\n";
			if (((MPTextPane)cellVector.get(i)).getBackground().equals(Color.white)) retString += " \\dc ";
			else retString += " \\hc ";
			
			retString += ((MPTextPane)cellVector.get(i)).getTextElements();
		}
		retString += "\n\\end{mptable}";
				
		return retString;
	}
	
	/**
	 * The spec letters are joined by blanks, cells in a row by " & ", and rows by two backslashes
	 * and a newline. Example: "lc" with cells a, b, c, d gives {l c}, then "a & b" and "c & d" on
	 * separate rows.
	 */
	private String getTabularText()
	{
		String retString = "\\begin{tabular}{";
		for (int i = 0; i < orientations.length(); i++)
		{
			if (i > 0) retString += " ";
			retString += orientations.charAt(i);
		}
		retString += "}\n";
		for (int i = 0; i < cellVector.size(); i++)
		{
			if (i != 0 && i % numOfCols == 0) retString += "\\\\\n";
			if (i % numOfCols != 0) retString += " & ";
			
			retString += ((MPTextPane)cellVector.get(i)).getTextElementsWithoutAlignments();
		}
		retString += "\n\\end{tabular}";
				
		return retString;
	}
		
	
	/**
	 * While selected the whole panel is painted in the pane's selection colour; otherwise it is
	 * transparent again.
	 */
	public void setSelected(boolean selected, MPTextPane tPane)
	{
		if (selected)
		{
			setOpaque(true);
			setBackground(tPane.getSelectionColor());
		}
		else
		{
			setOpaque(false);
		}
		this.repaint();
	}
	
	/**
	 * Attached to every cell's document, so any cell edit signals the parent while
	 * mainFrame.documentListenersActivated is true.
	 */
	protected class MyDocumentListener implements DocumentListener
	{		
		public void insertUpdate(DocumentEvent e)
		{
			makeUpdate(e);
		}
		
		public void removeUpdate(DocumentEvent e)
		{
			makeUpdate(e);
		}
		
		public void changedUpdate(DocumentEvent e)
		{
			makeUpdate(e);
		}
		
		public void makeUpdate(DocumentEvent e)
		{
			if (mainFrame.documentListenersActivated)
			{
				parentTextPane.getStyledDocument().setLogicalStyle(0, parentTextPane.getStyledDocument().getLogicalStyle(0));
			}
		}
	}
	
	/**
	 * Builds all rows from mptable text, taking the column count from the first row's cells.
	 */
	private void setMPTableText()
	{
		String tableText = this.tableText;
		Vector rowsTextVector = new Vector();
		Vector currentRowTexts = new Vector();
		Vector currentRowTypes = new Vector();
		int pos = -1;
		// each row of the table is splitted into a seperate string in rowsTextVector
		while ((pos = tableText.indexOf("\\eor")) != -1)
		{
			// \eor is 4 characters, hence the pos+4 below.
			rowsTextVector.add(tableText.substring(0, pos).trim());
			// break if end of tableText is reached
			if (pos+4 < tableText.length()) tableText = tableText.substring(pos+4);
			else tableText = "";
		}
		if (tableText.trim().length() > 0) rowsTextVector.add(tableText.trim());
		
		// for each row
		for (int i = 0; i < rowsTextVector.size(); i++)
		{
			String rowText = (String)rowsTextVector.get(i);
			// if row starts with \hc or \dc note the type of the first cell
			if (rowText.startsWith("\\hc") || rowText.startsWith("\\dc"))
			{
				// Characters 1 to 3 of the row give "hc" or "dc", the first cell's type.
				currentRowTypes.add(rowText.subSequence(1,3));
				rowText = rowText.substring(3);
			}
			// without a leading marker the first cell is treated as a data cell
			else currentRowTypes.add("dc");
			// splitt row into cells
			int posHc, posDc;
			// while there are \hc or \dc left in the text
			while ((posHc = rowText.indexOf("\\hc")) != -1 || rowText.indexOf("\\dc") != -1)
			{
				posDc = rowText.indexOf("\\dc");
				// calc position of htmlcell border
				if (posHc == -1) pos = posDc;
				else if (posDc == -1) pos = posHc;
				else pos = Math.min(posHc, posDc);
				// note if position instruction was "\hc" or "\dc"
				if (pos == posHc) currentRowTypes.add("hc");
				else currentRowTypes.add("dc");
				// add current cell text to vector currentRowTexts
				currentRowTexts.add(replaceBrackets(rowText.substring(0, pos).trim()));
				// break if end of rowText is reached
				if (pos+3 < rowText.length()) rowText = rowText.substring(pos+3);
				else rowText = "";
			}
			// add last cell of row
			currentRowTexts.add(replaceBrackets(rowText.trim()));

			// number of columns is taken from the first row
			if (numOfCols == 0) numOfCols = currentRowTexts.size();

			// appendRow makes the row's first cell current; getNextCell then moves through the
			// rest.
			appendRow();
			
			while (currentRowTexts.size() > 0)
			{
				currentCell.setTextElements(currentRowTexts.remove(0).toString(), true, true, true);
				if (currentRowTypes.remove(0).equals("hc"))
				{
					currentCell.setBackground(Color.gray.brighter());
					currentCell.setOpaque(true);
				}
				else
				{
					currentCell.setBackground(Color.white);
					currentCell.setOpaque(true);
				}
				if (currentRowTexts.size() > 0) getNextCell();
			}
		}
		// One 'l' per column is appended, because insertCol, deleteCol and setColumnAlignment
		// index orientations by column.
		for (int i = 0; i < numOfCols; i++)
		{
			orientations += "l";
		}
	}

	/**
	 * Drops one outer brace pair unless the text opens with {\bf or {\it. Example: "{ab}" becomes
	 * "ab", while "{\bf ab}" is kept.
	 */
	private String replaceBrackets(String string)
	{
		if (string.startsWith("{") && string.endsWith("}") && ! string.startsWith("{\\bf") && ! string.startsWith("{\\it"))
				return string.substring(1, string.length()-1).trim();
		else return string;
	}
	
	
	// set text as it would be in normal latex table
	// text is splitted at "\htmlbreak", and each line is divided at "&" into the different cells
	// a "\htmlbreak" or "&" inside a special environment doesn't split the text
	private void setTabularText()
	{
		String tableText = this.tableText;
		Vector rowsTextVector = new Vector();
		int pos = -1;
		// each row of the table is splitted into a seperate string in rowsTextVector
		while ((pos = tableText.indexOf("\\htmlbreak")) != -1)
		{
			// an htmlbreak found inside of a special environment doesn't lead to end of the row
			if (includesBeginOfSpecialEnvironment(tableText.substring(0, pos)))
			{
				// getEndOfSection searches from the row start, so it returns the first \htmlbreak
				// at which every special environment opened before it has been closed.
				pos = getEndOfSection(tableText, "\\htmlbreak");
				// if the end of the section can't be found set end of the row to end of text
				if (pos == -1) pos = tableText.length();
			}
			rowsTextVector.add(tableText.substring(0, pos));
			// break if end of tableText is reached
			if (pos+10 < tableText.length()) tableText = tableText.substring(pos+10);
			else tableText = "";
		}
		if (tableText.trim().length() > 0) rowsTextVector.add(tableText);
		
		// for each row
		for (int i = 0; i < rowsTextVector.size(); i++)
		{
			// Row 0 goes into the row created by the constructor.
			if (i > 0) appendRow();
			String rowText = (String)rowsTextVector.get(i);
			// temporary replace "\&" by "#HTMLAND;"
			rowText = replace(rowText, "\\&", "#HTMLAND;");
			
			while ((pos = rowText.indexOf("&")) != -1)
			{
				// an "&" found inside of a special environment doesn't lead to end of the cell
				if (includesBeginOfSpecialEnvironment(rowText.substring(0, pos)))
				{
					pos = getEndOfSection(rowText, "&");
					// if the end of the section can't be found set end of the cell to end of text
					if (pos == -1) pos = rowText.length();
				}
				// replace "#HTMLAND;" by "\&"
				currentCell.setTextElements(replace(rowText.substring(0, pos).trim(),  "#HTMLAND;", "\\&"), true, true, true);
				// break if end of rowText is reached
				if (pos+1 < rowText.length())
				{
					rowText = rowText.substring(pos+1);
					// A trailing & does not advance, so text after the last & goes into the
					// current cell.
					getNextCell();
				}
				else rowText = "";
			}
			if (rowText.trim().length() > 0) currentCell.setTextElements(replace(rowText.trim(), "#HTMLAND;", "\\&"), true, true, true);
		}
	}
	
	/**
	 * True when the text contains a \begin of any special environment, closed or not.
	 */
	private boolean includesBeginOfSpecialEnvironment(String text)
	{
		for (int i = 0; i < specialEnvironments.length; i++)
		{
			if (text.indexOf("\\begin{" + specialEnvironments[i] + "}") != -1) return true;
		}
		return false;
	}
	
	/**
	 * Replaces every occurrence, searching again from the start after each replacement.
	 */
	private String replace(String txt, String pattern, String newString)
	{
		int pos;
		while ((pos = txt.indexOf(pattern)) != -1)
		{
			txt =  txt.substring(0, pos) + newString + txt.substring(pos+pattern.length());
		}
		return txt;
	}
	
	/**
	 * Returns the index in the original text of the first endString outside all special
	 * environments, or -1. Example: "\begin{math}a&b\end{math}&c" with "&": the first chunk leaves
	 * math open, the second closes it, so the index of the second & is returned.
	 */
	private int getEndOfSection(String tableText, String endString)
	{
		int openEnvironments = 0;
		String retString = "";
		int pos;
		while ((pos = tableText.indexOf(endString)) != -1)
		{
			String substring = tableText.substring(0,pos);
			retString += substring;
			tableText = tableText.substring(pos + endString.length());
			for (int i = 0; i < specialEnvironments.length; i++)
			{
				openEnvironments += countSubstring(substring, "\\begin{" + specialEnvironments[i] + "}") - countSubstring(substring, "\\end{" + specialEnvironments[i] + "}");
			}
			if (openEnvironments == 0) return retString.length();
			else retString += endString;
		}
		return -1;
	}
	
	/**
	 * Each search restarts one character past the last match, so overlapping matches count: "aa"
	 * occurs twice in "aaa".
	 */
	private int countSubstring(String mainString, String substr)
	{
		int num = 0;
		String mainstr = mainString;
		while (mainstr.indexOf(substr) != -1)
		{
			num++;
			mainstr = mainstr.substring(mainstr.indexOf(substr) + 1);
		}
		return num;
	}
	
	/**
	 * Toggles the mode and restyles every cell; the cell contents and the header/data colours stay
	 * as they were.
	 */
	public void changeType(boolean updateParentTextPane)
	{
		// exchange type (isMPTable)
		if (isMPTable)
		{
			isMPTable = false;
		}
		else
		{
			isMPTable = true;
		}
		
		for (int i = 0; i < cellVector.size(); i++)
		{
			MPTextPane tPane = (MPTextPane)cellVector.get(i);
			if (isMPTable)
			{
				tPane.setOpaque(true);
				((JScrollPane)tPane.getParent().getParent()).setBorder(BorderFactory.createLineBorder(mainFrame.normalTextBackgroundColor));
			}
			else
			{
				tPane.setOpaque(false);
				((JScrollPane)tPane.getParent().getParent()).setBorder(BorderFactory.createLineBorder(Color.gray.brighter()));
			}
		}
		
		// change column alignments
		for (int i = 0; i < numOfCols; i++)
		{
			if (isMPTable)
			{
				// false leaves orientations unchanged, so switching back to tabular mode restores
				// each column's spec alignment.
				setColumnAlignment(i, StyleConstants.ALIGN_LEFT, false);
			}
			else
			{
				if (orientations.charAt(i) == 'l') setColumnAlignment(i, StyleConstants.ALIGN_LEFT, false);
				else if (orientations.charAt(i) == 'c') setColumnAlignment(i, StyleConstants.ALIGN_CENTER, false);
				else setColumnAlignment(i, StyleConstants.ALIGN_RIGHT, false);
			}
		}
		
		if (updateParentTextPane) parentTextPane.getStyledDocument().setLogicalStyle(0, parentTextPane.getStyledDocument().getLogicalStyle(0));
	}
	
	// change cell type (html (header) cell or normal cell)
	public void changeCellType()
	{
		// Swaps white and light grey, which getMPTableText writes as \dc and \hc.
		if (currentCell.getBackground().equals(Color.white))
		{
			currentCell.setBackground(Color.gray.brighter());
		}
		else
		{
			currentCell.setBackground(Color.white);
		}
		parentTextPane.getStyledDocument().setLogicalStyle(0, parentTextPane.getStyledDocument().getLogicalStyle(0));
	}

	/**
	 * Applies to the column of the current cell and records the alignment in orientations.
	 */
	public void setColumnAlignment(int alignment)
	{
		setColumnAlignment(-1, alignment, true);
	}

	public void setColumnAlignment(int colNumber, int alignment, boolean updateParentTextPane)
	{
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		StyleConstants.setAlignment(attrs, alignment);

		// -1 picks the current cell's column and is the only case that writes the new letter into
		// orientations.
		if (colNumber == -1) 
		{
			colNumber = currentCellNumber % numOfCols;
			char alignmentChar;
			if (alignment == StyleConstants.ALIGN_LEFT) alignmentChar = 'l';
			else if (alignment == StyleConstants.ALIGN_CENTER) alignmentChar = 'c';
			else alignmentChar = 'r';
			// update orientations
			orientations = orientations.substring(0, colNumber) + alignmentChar +
																	orientations.substring(colNumber + 1);
		}
		for (int i = 0; i < numOfRows; i++)
		{
			MPTextPane tPane = (MPTextPane)cellVector.get(i*numOfCols + colNumber);
			// The undoable-edit flag is cleared during the attribute change and set true
			// afterwards, whatever its value was before.
			tPane.undoableEditListenerActivated = false;
			tPane.getStyledDocument().setParagraphAttributes(0, tPane.getStyledDocument().getLength(), attrs, false);
			tPane.undoableEditListenerActivated = true;
		}
		if (updateParentTextPane) parentTextPane.getStyledDocument().setLogicalStyle(0, parentTextPane.getStyledDocument().getLogicalStyle(0));
	}

	/**
	 * Has no body, so calling it changes nothing.
	 */
	public void setCaretBehindPanel()
	{

	}
	
	/**
	 * Has no body, so calling it changes nothing.
	 */
	public void openEditor()
	{

	}
}
