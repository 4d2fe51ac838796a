/*
 * Builds a toolbar of style buttons from the main frame's command table and turns each press into
 * an edit of the main frame's chosen text pane. The constructor makes a button for every command
 * whose kind starts with "style", keeps most of them in buttonVector, and then lets addButtons
 * place on the toolbar only the icon buttons allowed inside the given source element, with
 * separators between kinds. actionPerformed either types LaTeX source at the caret when the main
 * frame is in LaTeX editing mode, or else toggles character or paragraph attributes or inserts
 * embedded panels. checkButtonState enables each stored button together with the style menu item
 * at the same index, so buttonVector order has to match the main frame's styleMenuItemVector.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

// creates a button-panel with buttons, where the MPElements that can be created from
// these buttons are contained in the chosenTextPane of mainFrame or - if they have this type - are children of sourceElement
public class StyleButtonPanel extends JToolBar implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Scratch holder reused by the constructor loop; after construction it refers to the last
     * button created.
     */
    JButton commandButton;
    /**
     * Every stored style button, in command-table order, including buttons that addButtons leaves
     * off the toolbar; index i is paired with menu item i in checkButtonState.
     */
    Vector buttonVector = new Vector();
    TeachTool mainFrame;
    /**
     * Command table made of parallel arrays (type, kind, icon, tooltip, in, parameter, text,
     * environment) that share one command index.
     */
    MPLatexCommands mplCommands;
    /**
     * Only the exact value "vertical" changes the toolbar's orientation; any other value keeps the
     * default.
     */
    String orientation;
    /**
     * One chooser shared by every colour dialog, so each dialog opens on the colour picked the
     * time before.
     */
    JColorChooser colorChooser = new JColorChooser();
    /**
     * Written by ColorChooserActionListener when the dialog closes; null means the dialog was
     * cancelled.
     */
    Color textColor = null;

    // constructor
    public StyleButtonPanel(TeachTool mainFrameName, MPElement sourceElement, String orientation) {
	mainFrame = mainFrameName;
	// Copied once here, so a later change to mainFrame.mplCommands does not reach this panel.
	mplCommands = mainFrame.mplCommands;
	this.orientation = orientation;
	setBorder(null);
	setRollover(true);
	setFloatable(false);

	// create the buttons
	for (int i = 0; i < mplCommands.type.length; i++) {
	    // indexOf(...) == 0 means the kind starts with "style", so any kind with that prefix
	    // qualifies.
	    if (mplCommands.kind[i].indexOf("style") == 0) {
		// Commands with an empty icon name get a text button labelled with the command type; it
		// has no icon, so addButtons never puts it on the toolbar, though it can still be stored
		// and enabled.
		if (!mplCommands.icon[i].equals(""))
		    commandButton = new JButton(new ImageIcon("images/"
			    + mplCommands.icon[i] + ".gif"));
		else
		    commandButton = new JButton(mplCommands.type[i]);
		commandButton.setAlignmentX(0.5f);
		// The command type becomes the action command, which actionPerformed and checkButtonState
		// use to look the command up again.
		commandButton.setActionCommand(mplCommands.type[i]);
		commandButton.addActionListener(this);
		commandButton.setToolTipText(mainFrame.loc(mplCommands.tooltip[i]));
		// Buttons for the types listed here are built but never stored, so they are neither shown
		// nor updated by checkButtonState.
		if (!mplCommands.type[i].equals("linebreak")
			&& !mplCommands.type[i].equals("medskip")
			&& !mplCommands.type[i].equals("align")
			&& !mplCommands.type[i].equals("align*")
			&& !mplCommands.type[i].equals("equation")
			&& !mplCommands.type[i].equals("equation*")
			&& !mplCommands.type[i].equals("eqnarray*")
			&& !mplCommands.type[i].equals("displaymath")
			&& !mplCommands.type[i].equals("figure")
			&& !mplCommands.type[i].equals("definecolor")
			&& !mplCommands.type[i].equals("today")
			&& !mplCommands.type[i].equals("mptable")
			&& !mplCommands.type[i].equals("hc")
			&& !mplCommands.type[i].equals("dc")
			&& !mplCommands.type[i].equals("eor")
			&& !mplCommands.type[i].equals("bibitem"))
		    buttonVector.add(commandButton);
	    }
	}

	// Placement has to come first: checkButtonState only changes the enabled state of buttons that
	// already exist.
	addButtons(sourceElement);

	// activate the corresponding buttons
	checkButtonState();
    }

    // adds buttons to styleButtonPanel but only, if their corresponding elements
    // are children of sourceElement (which has to be of a type where these elements can
    // be stored or if sourceElement is null)
    private void addButtons(MPElement sourceElement) {
	// currentGroup holds the kind of the previous stored button; separator records that the
	// current group matched the source element.
	String currentGroup = "";
	boolean separator = false;

	if (orientation.equals("vertical")) {
	    setOrientation(SwingConstants.VERTICAL);
	}

	for (int i = 0; i < buttonVector.size(); i++) {
	    JButton button = (JButton) buttonVector.get(i);
	    int commandNum = mplCommands.getCommandIndex(button.getActionCommand());
	    // A separator goes before the first button of a new kind only when the previous group
	    // matched. Example: kinds styleA, styleA, styleB with both styleA buttons matching gives A
	    // A | B.
	    if (separator && !currentGroup.equals(mplCommands.kind[commandNum])) {
		addSeparator();
		separator = false;
	    }
	    currentGroup = mplCommands.kind[commandNum];
	    // Text-only buttons fall through here, but they still update currentGroup above.
	    if (button.getIcon() != null) {
		if (sourceElement != null) {
		    // An in entry matches when it equals the source type or starts with the type plus ".",
		    // meaning an entry tied to one of that element's parameters.
		    for (int j = 0; j < mplCommands.in[commandNum].length; j++) {
			if (mplCommands.in[commandNum][j].equals(sourceElement.type)
				|| mplCommands.in[commandNum][j]
					.indexOf(sourceElement.type + ".") == 0) {
			    // button will not be added if it is not desired (quotation and texttt -
			    // code)
			    if (!mplCommands.type[commandNum].equals("quotation")
				    && !mplCommands.type[commandNum].equals("texttt"))
				add(button);
			    // Set even when quotation or texttt is held back, so a group holding only those
			    // buttons still produces a separator.
			    separator = true;
			}
		    }
		}
		else {
		    // Without a source element, every icon button except quotation and texttt is added.
		    if (!mplCommands.type[commandNum].equals("quotation")
			    && !mplCommands.type[commandNum].equals("texttt"))
			add(button);
		    separator = true;
		}
	    }
	}

	// remove last separator
	if (getComponentCount() > 0
		&& getComponent(getComponentCount() - 1) instanceof JToolBar.Separator)
	    remove(getComponent(getComponentCount() - 1));

    }

    /**
     * Dispatches on the action command, which is the command type given to the button in the
     * constructor; LaTeX editing mode is handled first and handles every command itself.
     */
    public void actionPerformed(ActionEvent e) {
	if (mainFrame.latexEditing) {
	    actionPerformedForLatexEditing(e);
	    return;
	}
	// "high" switches the foreground between the colour RGB(165,42,42) and black, depending on the
	// colour currently in use.
	if (e.getActionCommand().equals("high")) {
	    StyledDocument doc = mainFrame.chosenTextPane.getStyledDocument();
	    SimpleAttributeSet attrs = new SimpleAttributeSet();
	    AttributeSet attrSet;
	    // With a selection, the colour is read from its first character; without one, it is read
	    // from the character just before the caret.
	    if (mainFrame.chosenTextPane.getSelectionEnd() - mainFrame.chosenTextPane.getSelectionStart() > 0)
		attrSet = doc
			.getCharacterElement(mainFrame.chosenTextPane.getSelectionStart())
			.getAttributes();
	    else
		attrSet = doc.getCharacterElement(
			mainFrame.chosenTextPane.getSelectionStart() - 1).getAttributes();
	    if (doc.getForeground(attrSet).equals(new Color(165, 42, 42)))
		StyleConstants.setForeground(attrs, Color.black);
	    else
		StyleConstants.setForeground(attrs, new Color(165, 42, 42));
	    // With a selection, the new colour goes over the selected range; without one, JTextPane
	    // applies it to the input attributes, so only text typed next gets it.
	    if (mainFrame.chosenTextPane.getSelectionEnd() - mainFrame.chosenTextPane.getSelectionStart() > 0)
		doc.setCharacterAttributes(mainFrame.chosenTextPane.getSelectionStart(),
			mainFrame.chosenTextPane.getSelectionEnd() - mainFrame.chosenTextPane.getSelectionStart(), attrs,
			false);
	    else
		mainFrame.chosenTextPane.setCharacterAttributes(attrs, false);
	    mainFrame.chosenTextPane.requestFocus();
	    return;
	}
	// "texttt" switches the font family between monospaced and sansserif, reading the current
	// family the same way "high" reads the colour.
	if (e.getActionCommand().equals("texttt")) {
	    StyledDocument doc = mainFrame.chosenTextPane.getStyledDocument();
	    SimpleAttributeSet attrs = new SimpleAttributeSet();
	    AttributeSet attrSet;
	    if (mainFrame.chosenTextPane.getSelectionEnd() - mainFrame.chosenTextPane.getSelectionStart() > 0)
		attrSet = doc
			.getCharacterElement(mainFrame.chosenTextPane.getSelectionStart())
			.getAttributes();
	    else
		attrSet = doc.getCharacterElement(
			mainFrame.chosenTextPane.getSelectionStart() - 1).getAttributes();
	    if (doc.getFont(attrSet).getFamily().equals("Monospaced"))
		StyleConstants.setFontFamily(attrs, "sansserif");
	    else
		StyleConstants.setFontFamily(attrs, "monospaced");
	    if (mainFrame.chosenTextPane.getSelectionEnd() - mainFrame.chosenTextPane.getSelectionStart() > 0)
		doc.setCharacterAttributes(mainFrame.chosenTextPane.getSelectionStart(),
			mainFrame.chosenTextPane.getSelectionEnd() - mainFrame.chosenTextPane.getSelectionStart(), attrs,
			false);
	    else
		mainFrame.chosenTextPane.setCharacterAttributes(attrs, false);
	    mainFrame.chosenTextPane.requestFocus();
	    return;
	}
	if (e.getActionCommand().equals("bf")) {
	    // StyledEditorKit actions toggle bold or italic on the text component they resolve from
	    // the event; focus is then moved back to the chosen pane.
	    new StyledEditorKit.BoldAction().actionPerformed(e);
	    mainFrame.chosenTextPane.requestFocus();
	    return;
	}
	if (e.getActionCommand().equals("it")) {
	    new StyledEditorKit.ItalicAction().actionPerformed(e);
	    mainFrame.chosenTextPane.requestFocus();
	    return;
	}
	if (e.getActionCommand().equals("center")) {
	    // Toggles the caret's paragraph: centred paragraphs become left-aligned, and every other
	    // alignment becomes centred.
	    if (StyleConstants.getAlignment(mainFrame.chosenTextPane.getStyledDocument()
		    .getParagraphElement(mainFrame.chosenTextPane.getCaretPosition())
		    .getAttributes()) != StyleConstants.ALIGN_CENTER)
		new StyledEditorKit.AlignmentAction("center", StyleConstants.ALIGN_CENTER)
			.actionPerformed(e);
	    else
		new StyledEditorKit.AlignmentAction("left", StyleConstants.ALIGN_LEFT)
			.actionPerformed(e);
	    mainFrame.chosenTextPane.requestFocus();
	    return;
	}
	if (e.getActionCommand().equals("textcolor")) {
	    // The dialog is modal, so show() returns only after OK or Cancel has set textColor through
	    // the two listeners.
	    JColorChooser.createDialog(mainFrame, mainFrame.loc("Choose a color"), true,
		    colorChooser, new ColorChooserActionListener(colorChooser),
		    new ColorChooserActionListener(colorChooser)).show();
	    // A cancelled dialog leaves textColor null, so no colour is registered or applied.
	    if (textColor!=null) {
	        mainFrame.labeledElements.addColor(textColor);
	        new StyledEditorKit.ForegroundAction("textcolor", textColor).actionPerformed(e);
	    }
	    mainFrame.chosenTextPane.requestFocus();
	    return;
	}
	// Math and equation environments are embedded as a HotEqnPanel component instead of as text.
	if ((e.getActionCommand().equals("align")
		|| e.getActionCommand().equals("align*")
		|| e.getActionCommand().equals("equation")
		|| e.getActionCommand().equals("equation*")
		|| e.getActionCommand().equals("eqnarray*")
		|| e.getActionCommand().equals("displaymath") || e.getActionCommand()
		.equals("math"))
		&& mainFrame.chosenTextPane != null) {
	    HotEqnPanel buttonPanel;
	    buttonPanel = new HotEqnPanel(mainFrame, "", e.getActionCommand(),
		    mainFrame.chosenTextPane);
	    // The pane's preferred size is fixed at its current size during the insertion and then
	    // cleared, so later layouts compute it again; the same three steps wrap every
	    // insertComponent call in this class.
	    mainFrame.chosenTextPane.setPreferredSize(mainFrame.chosenTextPane.getSize());
	    mainFrame.chosenTextPane.insertComponent(buttonPanel);
	    mainFrame.chosenTextPane.setPreferredSize(null);
	    // The caret is moved behind the new panel before its editor opens.
	    buttonPanel.setCaretBehindPanel();
	    buttonPanel.openEditor();
	    mainFrame.chosenTextPane.requestFocus();
	    return;
	}
	if ((e.getActionCommand().equals("onlyinhtml") || e.getActionCommand().equals(
		"rawhtml"))
		&& mainFrame.chosenTextPane != null) {
	    OnlyInHtmlPanel buttonPanel = null;
	    String htmlString = "";
	    // rawhtml starts with an empty begin/end rawhtml pair as its content; onlyinhtml starts
	    // with an empty string.
	    if (e.getActionCommand().equals("rawhtml"))
		htmlString = "\\begin{rawhtml}\\end{rawhtml}";
	    buttonPanel = new OnlyInHtmlPanel(mainFrame, htmlString, mainFrame.chosenTextPane);
	    if (mainFrame.chosenTextPane != null) {
		mainFrame.chosenTextPane.setPreferredSize(mainFrame.chosenTextPane.getSize());
		mainFrame.chosenTextPane.insertComponent(buttonPanel);
		mainFrame.chosenTextPane.setPreferredSize(null);
		buttonPanel.setCaretBehindPanel();
		buttonPanel.openEditor();
		mainFrame.chosenTextPane.requestFocus();
	    }
	    return;
	}
	else if (e.getActionCommand().equals("tabular")) {
	    if (mainFrame.chosenTextPane != null) {
		JPanel insertTablePanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		NumberFormat integerFormat = NumberFormat.getIntegerInstance();
		JFormattedTextField numOfRows = new JFormattedTextField(integerFormat);
		JFormattedTextField numOfCols = new JFormattedTextField(integerFormat);
		JLabel numOfRowsLabel = new JLabel(mainFrame.loc("Number of Rows:  "));
		JLabel numOfColsLabel = new JLabel(mainFrame.loc("Number of Cols:  "));
		JLabel bordersLabel = new JLabel(mainFrame.loc("with Borders:  "));
		JCheckBox bordersCheckBox = new JCheckBox();
		// Both counts start at 2; the fields accept integers only through NumberFormat's integer
		// instance.
		numOfRows.setValue(new Integer(2));
		numOfRows.setColumns(5);
		numOfCols.setValue(new Integer(2));
		numOfCols.setColumns(5);

		insertTablePanel.setLayout(gridbag);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.1;
		// On each row the label takes RELATIVE width and its field REMAINDER, which ends the row
		// and gives a two-column grid.
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(numOfRowsLabel, c);
		insertTablePanel.add(numOfRowsLabel);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(numOfRows, c);
		insertTablePanel.add(numOfRows);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.1;
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(numOfColsLabel, c);
		insertTablePanel.add(numOfColsLabel);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(numOfCols, c);
		insertTablePanel.add(numOfCols);
		// The borders row is moved 10 pixels down from the count rows.
		c.insets = new Insets(10, 0, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.1;
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(bordersLabel, c);
		insertTablePanel.add(bordersLabel);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(bordersCheckBox, c);
		insertTablePanel.add(bordersCheckBox);

		JPanel panel = new JPanel();
		panel.add(insertTablePanel);
		int option = JOptionPane.showConfirmDialog(mainFrame.chosenTextPane, panel,
			mainFrame.loc("Insert Table"), JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE, null);
		if (option == JOptionPane.OK_OPTION) {
		    int numOfRowsValue = ((Number) numOfRows.getValue()).intValue();
		    int numOfColsValue = ((Number) numOfCols.getValue()).intValue();
		    // Each count must be from 1 to 19; values outside that range close the dialog without
		    // inserting anything.
		    if (numOfRowsValue > 0 && numOfRowsValue < 20 && numOfColsValue > 0
			    && numOfColsValue < 20) {
			// One "l" per column separated by spaces, e.g. 3 columns give "l l l".
			String orientations = "l";
			for (int i = 0; i < numOfColsValue - 1; i++) {
			    orientations += " l";
			}
			MPTable table = new MPTable(mainFrame, mainFrame.chosenTextPane,
				orientations, "");
			// appendRow runs one time fewer than the requested rows, e.g. 3 rows give 2 calls.
			for (int i = 0; i < numOfRowsValue - 1; i++) {
			    table.appendRow();
			}
			if (bordersCheckBox.isSelected()) {
			    table.changeType(false);
			}
			mainFrame.chosenTextPane.setPreferredSize(mainFrame.chosenTextPane.getSize());
			mainFrame.chosenTextPane.insertComponent(table);
			mainFrame.chosenTextPane.setPreferredSize(null);
		    }
		}
		mainFrame.chosenTextPane.requestFocus();
	    }
	    return;
	}
	else if (e.getActionCommand().equals("htmlbreak")) {
	    MPButtonPanel buttonPanel;
	    if (mainFrame.chosenTextPane == null)
		return;
	    // Inside a table, a linebreak element is inserted instead of htmlbreak.
	    if (mainFrame.chosenTextPane.surroundingTable != null) {
		int commandPos = mplCommands.getCommandIndex("linebreak");
		buttonPanel = new MPButtonPanel(mainFrame, commandPos, new MPElement(
			mainFrame, "linebreak"));
	    }
	    else {
		int commandPos = mplCommands.getCommandIndex("htmlbreak");
		buttonPanel = new MPButtonPanel(mainFrame, commandPos, new MPElement(
			mainFrame, "htmlbreak"));
	    }
	    mainFrame.chosenTextPane.setPreferredSize(mainFrame.chosenTextPane.getSize());
	    mainFrame.chosenTextPane.insertComponent(buttonPanel);
	    try {
		// A newline follows the break panel at the caret; a BadLocationException is dropped
		// without a message.
		mainFrame.chosenTextPane.getStyledDocument().insertString(
			mainFrame.chosenTextPane.getCaretPosition(), "\n", null);
	    }
	    catch (BadLocationException e1) {
	    }
	    mainFrame.chosenTextPane.setPreferredSize(null);
	    mainFrame.chosenTextPane.requestFocus();
	    return;
	}
	else {
	    int commandPos;
	    // An action command not found in the table returns -1 and is ignored.
	    if ((commandPos = mplCommands.getCommandIndex(e.getActionCommand())) != -1) {
		if (mainFrame.chosenTextPane != null) {
		    // Text commands get a start and an end panel; document listeners stay off until both
		    // panels and any item lines are in place.
		    if (mplCommands.text[commandPos])
			mainFrame.documentListenersActivated = false;
		    MPElement element = new MPElement(mainFrame, e.getActionCommand());
		    int selectionStart = mainFrame.chosenTextPane.getSelectionStart();
		    int selectionEnd = mainFrame.chosenTextPane.getSelectionEnd();
		    // the selected text is used as the "Link-text" parameter of the new element
		    if (selectionStart < selectionEnd) {
			String linkText = mainFrame.chosenTextPane.getTextElements(
				selectionStart, selectionEnd);
			for (int i = 0; i < mplCommands.parameter[commandPos].length; i++) {
			    if (mplCommands.parameter[commandPos][i].equals("Link-text")) {
				element.parameter[i] = linkText;
				break;
			    }
			}
		    }
		    MPButtonPanel buttonPanel = new MPButtonPanel(mainFrame, commandPos,
			    element);
		    mainFrame.chosenTextPane.setPreferredSize(mainFrame.chosenTextPane.getSize());
		    mainFrame.chosenTextPane.insertComponent(buttonPanel);
		    mainFrame.chosenTextPane.setPreferredSize(null);
		    if (mplCommands.text[commandPos]) {
			// itemize and enumerate get a newline, an item panel and another newline between their
			// start and end panels.
			if (e.getActionCommand().equals("itemize")
				|| e.getActionCommand().equals("enumerate")) {
			    // item-panel and linebreaks will be inserted automatically in itemize, enumerate
			    try {
				mainFrame.chosenTextPane.getDocument().insertString(
					mainFrame.chosenTextPane.getCaretPosition(), "\n",
					mainFrame.chosenTextPane.getCharacterAttributes());
				mainFrame.chosenTextPane
					.insertComponent(new MPButtonPanel(mainFrame,
						mplCommands.getCommandIndex("item"), new MPElement(
							mainFrame, "item")));
				mainFrame.chosenTextPane.getDocument().insertString(
					mainFrame.chosenTextPane.getCaretPosition(), "\n",
					mainFrame.chosenTextPane.getCharacterAttributes());
			    }
			    catch (BadLocationException e1) {
				e1.printStackTrace();
			    }
			}
			mainFrame.documentListenersActivated = true;
			mainFrame.chosenTextPane.setPreferredSize(mainFrame.chosenTextPane.getSize());
			// The end panel has the same command index with "_end" added to the type.
			mainFrame.chosenTextPane.insertComponent(new MPButtonPanel(mainFrame,
				commandPos, new MPElement(mainFrame, e.getActionCommand()
					+ "_end")));
			mainFrame.chosenTextPane.setPreferredSize(null);
			// Each panel counts as one character, so moving back puts the caret inside the pair.
			// For itemize: start, newline, item, newline, end; back 2 lands just after the item
			// panel; for other text commands back 1 lands just before the end panel.
			if (e.getActionCommand().equals("itemize")
				|| e.getActionCommand().equals("enumerate"))
			    mainFrame.chosenTextPane.setCaretPosition(mainFrame.chosenTextPane.getCaretPosition() - 2);
			else
			    mainFrame.chosenTextPane.setCaretPosition(mainFrame.chosenTextPane.getCaretPosition() - 1);
		    }
		    boolean showParameters = true;
		    // label and bibitem get a label filled in from the refreshed labels table instead of
		    // opening their parameter editor.
		    if (e.getActionCommand().equals("label")
			    || e.getActionCommand().equals("bibitem")) {
			mainFrame.labeledElements.getLabeledElements(); // first update the
									// labels table
			element.parameter[0] = mainFrame.labeledElements.defineOwnLabel(
				this, element.type);
			buttonPanel.refreshPanel();
			mainFrame.chosenTextPane.getStyledDocument().setLogicalStyle(0,
				mainFrame.chosenTextPane.getStyledDocument().getLogicalStyle(0));
			showParameters = false;
		    }
		    // validate lays the pane out so the new panel exists before its button is clicked to
		    // edit the parameters; a disabled button just returns focus to the pane.
		    if (showParameters && buttonPanel.button.isEnabled()) {
			mainFrame.chosenTextPane.validate();
			buttonPanel.button.doClick();
		    }
		    else
			mainFrame.chosenTextPane.requestFocus();
		}
	    }
	}
    }

    /**
     * One instance is given as the dialog's OK listener and one as its Cancel listener; they tell
     * the two apart only by the action command and write the outer textColor.
     */
    public class ColorChooserActionListener implements ActionListener {
	JColorChooser colorChooser;
	
	ColorChooserActionListener(JColorChooser colorChooser) {
	    this.colorChooser = colorChooser;
	}
	
	public void actionPerformed(ActionEvent e) {
	    // Any command other than "OK" clears the colour, so the caller reads a cancelled dialog as
	    // null.
	    if (e.getActionCommand().equals("OK")) {
		textColor = colorChooser.getColor();
	    }
	    else {
		textColor = null;
	    }
	}
	
    }

    /**
     * Types the command as LaTeX source at the caret and then moves the caret back into the first
     * empty brace pair, or in front of the end line when there are no parameters.
     */
    private void actionPerformedForLatexEditing(ActionEvent e) {
	int caretPosBack = 0;
	String insertString = "";

	if (mainFrame.chosenTextPane == null)
	    return;
	// htmlbreak becomes two backslashes, the LaTeX line break, with no caret move.
	if (e.getActionCommand().equals("htmlbreak")) {
	    try {
		mainFrame.chosenTextPane.getDocument().insertString(
			mainFrame.chosenTextPane.getCaretPosition(), "\\\\", null);
		mainFrame.chosenTextPane.requestFocus();
	    }
	    catch (BadLocationException e1) {
	    }
	    return;
	}
	// rawhtml is wrapped in \onlyinhtml{...}; the closing brace is added below and counted in
	// caretPosBack.
	if (e.getActionCommand().equals("rawhtml"))
	    insertString = "\\onlyinhtml{";
	int commandPos;
	if ((commandPos = mplCommands.getCommandIndex(e.getActionCommand())) != -1) {
	    if (mplCommands.environment[commandPos])
		insertString += "\\begin{" + e.getActionCommand() + "}";
	    else
		insertString += "\\" + e.getActionCommand();
	    // Each parameter adds "{}" and two caret steps; the decrement below leaves the caret
	    // inside the first pair. Example: two parameters give "{}{}", 4 - 1 = 3 steps back,
	    // landing after the first "{".
	    for (int i = 0; i < mplCommands.parameter[commandPos].length; i++) {
		insertString += "{}";
		caretPosBack += 2;
	    }
	    if (mplCommands.parameter[commandPos].length > 0)
		caretPosBack--;
	    if (mplCommands.environment[commandPos]) {
		insertString += "\n\\end{" + e.getActionCommand() + "}";
		// For an environment the end line counts too. Example: environment env with one parameter
		// inserts "\begin{env}{}", a newline, then "\end{env}"; steps back are 1 + 10 = 11, which
		// lands inside the braces.
		caretPosBack += ("\n\\end{" + e.getActionCommand() + "}").length();
	    }
	    if (e.getActionCommand().equals("rawhtml")) {
		insertString += "}";
		caretPosBack++;
	    }
	    try {
		mainFrame.chosenTextPane.getDocument().insertString(
			mainFrame.chosenTextPane.getCaretPosition(), insertString, null);
	    }
	    catch (BadLocationException e1) {
	    }
	    // With no parameters, no environment and no rawhtml, caretPosBack stays 0 and the caret
	    // stays after the inserted text.
	    if (caretPosBack > 0)
		mainFrame.chosenTextPane.setCaretPosition(mainFrame.chosenTextPane.getCaretPosition()
			- caretPosBack);

	    mainFrame.chosenTextPane.requestFocus();
	}
    }

    // checks, if each of the buttons may be used as child element
    // of sourceElement (chosenTextPane.sourceElement)
    public void checkButtonState() {
	if (mainFrame.chosenTextPane != null
		&& mainFrame.chosenTextPane.sourceElement != null) {
	    String sourceElementType = mainFrame.chosenTextPane.sourceElement.type;
	    int sourceElementNumber = mplCommands.getCommandIndex(sourceElementType);
	    int sourceElementParamNumber = mainFrame.chosenTextPane.sourceParamNumber;
	    // When the pane edits one parameter of its source element, the key becomes
	    // type.parameterName, the form used in the in entries.
	    String textPaneSource = sourceElementType;
	    if (sourceElementParamNumber != -1)
		textPaneSource += "."
			+ mplCommands.parameter[sourceElementNumber][sourceElementParamNumber];
	    for (int i = 0; i < buttonVector.size(); i++) {
		boolean activateButton = false;
		// Unlike addButtons, only an exact match with an in entry enables a button here; the bare
		// type does not match type.param entries.
		String[] allowedIn = mplCommands.in[mplCommands
			.getCommandIndex(((JButton) buttonVector.get(i)).getActionCommand())];
		for (int j = 0; j < allowedIn.length; j++) {
		    if (textPaneSource.equals(allowedIn[j])) {
			activateButton = true;
			break;
		    }
		}
		// The button and the style menu item at the same index are switched together.
		if (activateButton) {
		    ((JButton) buttonVector.get(i)).setEnabled(true);
		    ((JMenuItem) mainFrame.menu.styleMenuItemVector.get(i)).setEnabled(true);
		}
		else {
		    ((JButton) buttonVector.get(i)).setEnabled(false);
		    ((JMenuItem) mainFrame.menu.styleMenuItemVector.get(i)).setEnabled(false);
		}
	    }
	}
	else { // no text pane or no source element - no button will be activated
	    // Without a chosen pane or source element, every stored button and its paired menu item is
	    // disabled.
	    for (int i = 0; i < buttonVector.size(); i++) {
		((JButton) buttonVector.get(i)).setEnabled(false);
		((JMenuItem) mainFrame.menu.styleMenuItemVector.get(i)).setEnabled(false);
	    }
	}
    }
}
