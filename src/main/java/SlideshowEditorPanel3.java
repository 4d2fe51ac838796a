import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
* This class defines for each slideshow slide the slide specific slideshow script part.
*/
public class SlideshowEditorPanel3 extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1L;
    TeachTool mainFrame;
    /** The reference to slEditor2 is to get the slideshow script, the defined elements
     * and to write the defined elements to the layer
     */
    SlideshowEditorPanel2 slEditor2;
    MPElement slideshowScriptElement;
    Vector definedElementsVector;
    /**
     * This Vector stores all the slides of the slideshow.
     * Each slide has assigned a (sub)sequence that must be displayed to get this slide.
     */
    Vector slidesVector = new Vector();
    Vector sequenceVector = new Vector();
    /**
     * Parse cursor shared by getSlideshowSlides and getTextInBracketsOneLine. Each parameter read
     * shortens it.
     */
    String txt;
    JCheckBox oneAfterTheOther;
    TablePanel slidesTablePanel;
    JTable sequenceTable;
    JPanel sequencePanel;
    MPButton setButton;
    MPButton showButton;
    MPButton hideButton;
    MPButton moveButton;
    MPButton removeButton;
    MPButton clearButton;

    public SlideshowEditorPanel3(TeachTool mainFrameName, SlideshowEditorPanel2 slEditor2) {
	this.mainFrame = mainFrameName;
	this.slideshowScriptElement = slEditor2.slideshowScriptElement;
	this.definedElementsVector = slEditor2.definedElementsVector;
	this.slEditor2 = slEditor2;
	slideshowScriptElement = slEditor2.slideshowScriptElement;
	definedElementsVector = slEditor2.definedElementsVector;

	setPreferredSize(new Dimension(500, 450));
	setLayout(new BorderLayout(2, 2));
	// Slide 1 exists before parsing, so parsed actions before the first \nextframe land in it.
	slidesVector.add(sequenceVector);
	addOneAfterTheOtherPanel();
	addSlidesPanel();
	addSequencePanel();
	getSlideshowSlides();
	// Runs only after both tables exist and the script has been parsed.
	slidesTablePanel.table.setRowSelectionInterval(0, 0);
	// Needs the buttons created in addSequencePanel.
	setSlidesEnabled();
    }

    private void addOneAfterTheOtherPanel() {
	JPanel oneAfterTheOtherPanel = new JPanel(new BorderLayout());
	oneAfterTheOtherPanel.setBorder(BorderFactory.createCompoundBorder(
								  BorderFactory.createCompoundBorder(
										   BorderFactory.createTitledBorder(mainFrame.loc("Slideshow Type")),
										   BorderFactory.createEmptyBorder(5, 5, 5, 5)),
								  getBorder()));
	// create checkbox
	oneAfterTheOther = new JCheckBox(mainFrame.loc("show one Image / Element after the other"));
	// set the checkbox selected if the slideshow is one after the other
	if(slEditor2.initialOneAfterTheOtherScript.equals(slideshowScriptElement.text))
	    oneAfterTheOther.setSelected(true);
	// the enabled state of the slides should depend on the checkbox
	oneAfterTheOther.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    setSlidesEnabled();
		}
	    });
	oneAfterTheOtherPanel.add(oneAfterTheOther, BorderLayout.WEST);
	add(oneAfterTheOtherPanel, BorderLayout.NORTH);
    }

    private void addSlidesPanel() {
	JPanel slidesPanel = new JPanel(new BorderLayout());
	slidesPanel.setBorder(BorderFactory.createCompoundBorder(
									BorderFactory.createCompoundBorder(
													   BorderFactory.createTitledBorder(mainFrame.loc("Slides")),
													   BorderFactory.createEmptyBorder(5, 5, 5, 5)),
									getBorder()));
	// slide table
	slidesTablePanel = new TablePanel(mainFrame, mainFrame.loc("Slides"), slidesVector,
					     null, null, true) {
		private static final long serialVersionUID = 1L;
		// name is slidename
		Object getNameForRow(int row) {return new StringBuffer("Slide ").append(row + 1).toString();}
		void showSelectedItem() {
		    // A running edit is committed first, so it is stored in the slide being left and not
		    // in the newly selected one.
		    if(sequenceTable.isEditing()) sequenceTable.getCellEditor().stopCellEditing();
		    int selectedRow = table.getSelectedRow();
		    if(selectedRow != -1 && slidesVector.size() > selectedRow) {
			// The table model always reads panel.sequenceVector, so swapping this reference is
			// what switches the sequence table to the chosen slide.
			sequenceVector = (Vector) slidesVector.get(selectedRow);
			sequencePanel.setBorder(BorderFactory.createCompoundBorder(
										BorderFactory.createCompoundBorder(
														   BorderFactory.createTitledBorder(new StringBuffer(mainFrame.loc("Sequence of Slide ")).append(selectedRow + 1).toString()),
														   BorderFactory.createEmptyBorder(5, 5, 5, 5)),
										getBorder()));
		    }
		    else {
			// With no valid slide selected, the sequence table shows an empty list.
			sequenceVector = new Vector();
			sequencePanel.setBorder(BorderFactory.createCompoundBorder(
										BorderFactory.createCompoundBorder(
														   BorderFactory.createTitledBorder(mainFrame.loc("Sequence")),
														   BorderFactory.createEmptyBorder(5, 5, 5, 5)),
										getBorder()));
		    }
		    // JTable.setRowHeight resizes and repaints the table. The model fires no row events,
		    // so this call serves as the refresh after the list changes.
		    sequenceTable.setRowHeight(sequenceTable.getRowHeight());
		}
		// a new empty vector (empty slide) will be inserted
		boolean insertItem(int posToInsert) {
		    slidesVector.add(posToInsert, new Vector());
		    return true;
		}
	    };
	slidesPanel.add(slidesTablePanel, BorderLayout.CENTER);
	slidesPanel.setPreferredSize(new Dimension(100, 100));
	add(slidesPanel, BorderLayout.WEST);
    }

    private void addSequencePanel() {
	sequencePanel = new JPanel(new BorderLayout());
	sequencePanel.setBorder(BorderFactory.createCompoundBorder(
							       BorderFactory.createCompoundBorder(
												  BorderFactory.createTitledBorder(mainFrame.loc("Sequence of Slide 1")),
												  BorderFactory.createEmptyBorder(5, 5, 5, 5)),
							       getBorder()));
	// the sequence table
	sequenceTable = new SequenceTable(this, new MyTableModel(this));
	// each row in the table shows one MPElement action, only one row can be selected
	sequenceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	sequenceTable.getColumnModel().getColumn(0).setWidth(20);
	// The sample entry is used only to measure a width for the Element column.
	JComboBox box01 = new JComboBox(new Object[] {"slideshow10Element10"});
	sequenceTable.getColumnModel().getColumn(1).setPreferredWidth(box01.getPreferredSize().width);
	sequencePanel.add(new JScrollPane(sequenceTable), BorderLayout.CENTER);

	JPanel buttonPanel = new JPanel(new BorderLayout());
	// the panel with the four insert buttons
	JPanel insertButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 2));
	// Set position Button
	setButton = new MPButton("", new ImageIcon("images/setElementPosition.gif"));
	setButton.setActionCommand("insertSet");
	setButton.addActionListener(this);
	insertButtonPanel.add(setButton);
	// Show Button
	showButton = new MPButton("", new ImageIcon("images/showElement.gif"));
	showButton.setActionCommand("insertShow");
	showButton.addActionListener(this);
	insertButtonPanel.add(showButton);
	// Hide Button
	hideButton = new MPButton("", new ImageIcon("images/hideElement.gif"));
	hideButton.setActionCommand("insertHide");
	hideButton.addActionListener(this);
	insertButtonPanel.add(hideButton);
	// Move Button
	moveButton = new MPButton("", new ImageIcon("images/moveElement.gif"));
	moveButton.setActionCommand("insertMove");
	moveButton.addActionListener(this);
	insertButtonPanel.add(moveButton);

	buttonPanel.add(insertButtonPanel, BorderLayout.NORTH);

	// remove Button und Clear Button
	JPanel removeClearFlowButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
	JPanel removeClearGridButtonPanel = new JPanel(new GridLayout(2, 1, 0, 2));
	removeButton =  new MPButton(mainFrame.loc("remove"));
	removeButton.setActionCommand("removeSequence");
	removeButton.addActionListener(this);
	removeClearGridButtonPanel.add(removeButton);
	clearButton =  new MPButton(mainFrame.loc("clear"));
	clearButton.setActionCommand("clearSequence");
	clearButton.addActionListener(this);
	removeClearGridButtonPanel.add(clearButton);
	removeClearFlowButtonPanel.add(removeClearGridButtonPanel);
	buttonPanel.add(removeClearFlowButtonPanel, BorderLayout.SOUTH);

	sequencePanel.add(buttonPanel, BorderLayout.SOUTH);
	add(sequencePanel, BorderLayout.CENTER);
    }

    private void setSlidesEnabled() {
	// Checking "one after the other" disables all manual slide editing.
	boolean isEnabled = !oneAfterTheOther.isSelected();
	slidesTablePanel.setEnabled(isEnabled);
	setButton.setEnabled(isEnabled);
	showButton.setEnabled(isEnabled);
	hideButton.setEnabled(isEnabled);
	moveButton.setEnabled(isEnabled);
	removeButton.setEnabled(isEnabled);
	clearButton.setEnabled(isEnabled);
    }

    public void actionPerformed(ActionEvent e) {
	if(e.getActionCommand().equals("insertSet") || e.getActionCommand().equals("insertShow") ||
	   e.getActionCommand().equals("insertHide") || e.getActionCommand().equals("insertMove")) {
	    if(slidesVector.size() == 0) return;
	    // the new elements set will be insert after the last chosen action
	    int posToInsert = sequenceTable.getSelectedRow();
	    // The new action goes after the selected row, or at the end when nothing is selected. With
	    // 3 rows and row 1 selected, it is inserted at 2.
	    if(posToInsert == -1 || posToInsert >= sequenceVector.size())
		posToInsert = sequenceVector.size();
	    else posToInsert++;
	    if(e.getActionCommand().equals("insertSet"))
		sequenceVector.add(posToInsert, new MPElement(mainFrame, "setElementPosition"));
	    else if(e.getActionCommand().equals("insertShow"))
		sequenceVector.add(posToInsert, new MPElement(mainFrame, "showElement"));
	    else if(e.getActionCommand().equals("insertHide"))
		sequenceVector.add(posToInsert, new MPElement(mainFrame, "hideElement"));
	    else if(e.getActionCommand().equals("insertMove"))
		sequenceVector.add(posToInsert, new MPElement(mainFrame, "moveElement"));
	    // the inserted item will be marked as selected item
	    if(posToInsert == sequenceVector.size() - 1)
		sequenceTable.setRowSelectionInterval(posToInsert, posToInsert);
	    else
		sequenceTable.setRowSelectionInterval(sequenceTable.getSelectedRow() + 1,
						      sequenceTable.getSelectedRow() + 1);
	    sequenceTable.setRowHeight(sequenceTable.getRowHeight());
	} // end if insert
	else if(e.getActionCommand().equals("removeSequence")) {
	    // the selected item is removed
	    int posToRemove = sequenceTable.getSelectedRow();
	    if(posToRemove != -1 && sequenceVector.size() > posToRemove) {
		// select new row
		if(posToRemove == sequenceVector.size() - 1 && sequenceVector.size() > 1) {
		    sequenceTable.setRowSelectionInterval(posToRemove - 1, posToRemove - 1);
		}
		sequenceVector.remove(posToRemove);
		sequenceTable.setRowHeight(sequenceTable.getRowHeight());
	    }
	}
	else if(e.getActionCommand().equals("clearSequence")) {
	    // the complete (sub)sequence of the selected slide is removed
	    sequenceVector.removeAllElements();
	    sequenceTable.setRowHeight(sequenceTable.getRowHeight());
	}
    }

    /** The MyTableModel class specifies the table data.
     * It consists of the action, the element name and the x and y parameters.
     */
    public static class MyTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	// reference to the main panel
	final SlideshowEditorPanel3 panel;

	public MyTableModel(SlideshowEditorPanel3 panel) {
	    this.panel = panel;
	}
	// the table consists four columns: Action name, Element name, x, y
	public int getColumnCount() {return 4;}
	// so give this columns the corresponding titles
	@Override
	public String getColumnName(int col) {
	    if(col == 0) return "Action";
	    else if(col == 1) return "Element";
	    else if(col == 2) return "X";
	    else return "Y";
	}
	// the table consists for each item from the vector a row
	public int getRowCount() {return panel.sequenceVector.size();}
	// if the column is 0, the action type is returned
	// if the column is > 0, the corresponding parameter is returned
	public Object getValueAt(int row, int col) {
	    MPElement element = (MPElement) panel.sequenceVector.get(row);
	    // Column 1 maps to parameter[0] (element name), X to parameter[1], Y to parameter[2].
	    if(col == 0) return element.type;
	    else return element.parameter[col - 1];
	}
	// Element-textfield, if actionname is setElementPosition or moveElement,
	// it's possible to edit these textfields
	@Override
	public boolean isCellEditable(int row, int col) {
	    // The action type is fixed once inserted. X and Y can be edited only for actions that
	    // carry a position.
	    if(col == 0) return false;
	    else if(col > 1) {
		if(getValueAt(row, 0).equals("setElementPosition") || getValueAt(row, 0).equals("moveElement"))
		    return true;
		else return false;
	    }
	    else return true;
	}
	// if an item is edited, it must be stored in the corresponding vector
	public void setValueAt(Object value, int row, int col) {
	    MPElement element = (MPElement) panel.sequenceVector.get(row);
	    if(col == 0) element.type = (String) value;
	    else element.parameter[col - 1] = (String) value;
	    fireTableCellUpdated(row, col);
	}
    }

    /**
     * Parses the script into slides. Each backslash starts a command, and getParameters consumes
     * its arguments from txt. Any other command, such as defineElement, is skipped by searching
     * for the next backslash. Actions go into the current sequenceVector, which starts as slide 1.
     */
    private void getSlideshowSlides() {
	txt = slideshowScriptElement.text;
	int commandPos;
	while((commandPos = txt.indexOf("\\")) != -1) {
	    txt = txt.substring(commandPos + 1);
	    if(txt.startsWith("setElementPosition")) {
		MPElement element = new MPElement(mainFrame, "setElementPosition");
		// Three arguments are read (element, X, Y), the same count setSlideshow writes, so the
		// script survives a read and write.
		getParameters(3, element);
		sequenceVector.add(element);
	    }
	    else if(txt.startsWith("showElement")) {
		MPElement element = new MPElement(mainFrame, "showElement");
		getParameters(1, element);
		sequenceVector.add(element);
	    }
	    else if(txt.startsWith("hideElement")) {
		MPElement element = new MPElement(mainFrame, "hideElement");
		getParameters(1, element);
		sequenceVector.add(element);
	    }
	    else if(txt.startsWith("moveElement")) {
		MPElement element = new MPElement(mainFrame, "moveElement");
		getParameters(3, element);
		sequenceVector.add(element);
	    }
	    else if(txt.startsWith("nextframe")) {
		// get the next slide
		sequenceVector = new Vector();
		slidesVector.add(sequenceVector);
	    }
	}
	// Points back to slide 1 so that the sequence table matches the slide row selected in the
	// constructor.
	sequenceVector = (Vector) slidesVector.get(0);
    }

    private void getParameters(int parNum, MPElement element) {
	// get the parameters in the brackets
	for(int i = 1; i <= parNum; i++) element.parameter[i - 1] = getTextInBracketsOneLine();
    }

    /**
     * Reads the next brace argument from txt and leaves txt just after it, so successive calls
     * walk through the parameters in order. Escaped braces are swapped for placeholders so that
     * they do not count in the nesting, and they are restored before returning.
     */
    private String getTextInBracketsOneLine() {
	int openBrackets = 0;
	String retString = "";
	// "\\" means new line
	int pos;
	// The two-backslash line break is hidden first, so that a break followed by a brace is not
	// read as an escaped brace. It is restored at once, before any braces are matched.
	while((pos = txt.indexOf("\\\\")) != -1)
	    txt = new StringBuffer(txt.substring(0, pos)).append("#HTMLBREAK;").append(txt.substring(pos + 2)).toString();
	// "\{" means {
	while((pos = txt.indexOf("\\{")) != -1)
	    txt = new StringBuffer(txt.substring(0, pos)).append("#OPENBRACKET;").append(txt.substring(pos + 2)).toString();
	// "\}" means }
	while((pos = txt.indexOf("\\}")) != -1)
	    txt = new StringBuffer(txt.substring(0, pos)).append("#CLOSEBRACKET;").append(txt.substring(pos + 2)).toString();
	while((pos = txt.indexOf("#HTMLBREAK;")) != -1)
	    txt = new StringBuffer(txt.substring(0, pos)).append("\\\\").append(txt.substring(pos + 11)).toString();
	// With no opening brace left, the parameter is empty and txt is left unchanged.
	if(txt.indexOf("{") == -1) {
	    System.out.println("Kein Parameter vorhanden!");
	    return "";
	}
	// A missing closing brace returns an empty parameter, with txt already past the opening brace.
	txt = txt.substring(txt.indexOf("{") + 1);
	if(txt.indexOf("}") == -1) {
	    System.out.println("Klammer fehlt!");
	    return "";
	}
	retString = txt.substring(0, txt.indexOf("}"));
	openBrackets = countSubstring(txt.substring(0, txt.indexOf("}")), "{");
	txt = txt.substring(txt.indexOf("}") + 1);
	// Nested braces are rebuilt here. For "{a{b}c}rest", the first pass gives "a{b" with one brace
	// open. The loop then adds "}c", giving "a{b}c" and leaving "rest" in txt.
	while(openBrackets > 0) {
	    retString = new StringBuffer(retString).append("}").toString();
	    openBrackets--;
	    if(txt.indexOf("}") == -1) {
		System.out.println("Klammer fehlt!");
		return "";
	    }
	    retString = new StringBuffer(retString).append(txt.substring(0, txt.indexOf("}"))).toString();
	    openBrackets = openBrackets + countSubstring(txt.substring(0, txt.indexOf("}")),"{");
	    txt = txt.substring(txt.indexOf("}") + 1);
	}
	// Placeholders still in txt are put back, so the next call sees the original escapes again.
	while((pos = txt.indexOf("#OPENBRACKET;")) != -1)
	    txt = new StringBuffer(txt.substring(0, pos)).append("\\{").append(txt.substring(pos + 13)).toString();
	while((pos = txt.indexOf("#CLOSEBRACKET;")) != -1)
	    txt = new StringBuffer(txt.substring(0, pos)).append("\\}").append(txt.substring(pos + 14)).toString();
	while((pos = retString.indexOf("#OPENBRACKET;")) != -1)
	    retString = new StringBuffer(retString.substring(0, pos)).append("\\{").append(retString.substring(pos + 13)).toString();
	while((pos = retString.indexOf("#CLOSEBRACKET;")) != -1)
	    retString = new StringBuffer(retString.substring(0, pos)).append("\\}").append(retString.substring(pos + 14)).toString();
	return retString;
    }

    /**
     * Counts occurrences by moving one character past each match. For the single-character "{"
     * used here, every brace is counted.
     */
    private int countSubstring(String mainString, String substr) {
	int num = 0;
	String mainstr = mainString;
	while(mainstr.indexOf(substr) != -1) {
	    num++;
	    mainstr = mainstr.substring(mainstr.indexOf(substr) + 1);
	}
	return num;
    }

    /** Write the sequence strings from the slides to the slideshowScriptElement.
     * Consider if the existing slideshow is on a layer or the new defined one.
     * If it is the new slideshow, the defined initial elements must be written to the script
     * and set to hidden except they are in the first slide.
     * If it is on a layer, the defined elements are written to the layer.
     */
    public void setSlideshow() {
	// Writes the whole script anew from slidesVector. Slides are separated by \nextframe, matching
	// how getSlideshowSlides splits them.
	String script = "";
	mainFrame.fileChanged = true;
	if(!mainFrame.getTitle().endsWith("*"))
	    mainFrame.setTitle(new StringBuffer(mainFrame.getTitle()).append("*").toString());
	// Commits a running cell edit so its value is in the vectors before they are written.
	if(sequenceTable.isEditing()) sequenceTable.getCellEditor().stopCellEditing();
	// if it is a new slideshow, all defined elements (initial element positions)
	// must be described in the script
	if(!slEditor2.isSlideshowOnLayer)
	    for(int i = 0; i < definedElementsVector.size(); i++) {
		MPElement element = (MPElement) definedElementsVector.get(i);
		// The four parameters of each defined element are written in order as defineElement
		// arguments.
		script = new StringBuffer(script).append("\\defineElement{").append(element.parameter[0]).append("}{").append(element.parameter[1]).append("}{").append(element.parameter[2]).append("}{").append(element.parameter[3]).append("}\n").toString();
	    }
	else {
	    // if the slideshow is for an existing layer,
	    // the defined elements must be describe at the layer
	    slEditor2.removeDefinedElementsFromLayer();
	    slEditor2.writeDefinedElementsToLayer();
	}
	for(int i = 0; i < slidesVector.size(); i++) {
	    Vector actualFrameVector = (Vector) slidesVector.get(i);
	    // for first slide the elements that must get hidden must be declared
	    if(i == 0) {
		for(int j = 0; j < definedElementsVector.size(); j++) {
		    boolean hideElement = true;
		    MPElement element = (MPElement) definedElementsVector.get(j);
		    for(int k = 0; k < actualFrameVector.size(); k++) {
			if(((MPElement) actualFrameVector.get(k)).parameter[0].equals(element.parameter[0])) {
			    hideElement = false;
			    break;
			}
		    }
		    if(hideElement)
			script = new StringBuffer(script).append("\\hideElement{").append(element.parameter[0]).append("}\n").toString();
		}
	    }
	    // look which actions (setElementPosition, showElement, hideElement, moveElement) are defined in the slide
	    for(int j = 0; j < actualFrameVector.size(); j++) {
		MPElement element = (MPElement) actualFrameVector.get(j);
		if(element.type.equals("setElementPosition")) {
		    // for empty position parameter fields the value is 0
		    if(element.parameter[1].equals("")) element.parameter[1] = "0";
		    if(element.parameter[2].equals("")) element.parameter[2] = "0";
		    script = new StringBuffer(script).append("\\setElementPosition{").append(element.parameter[0]).append("}{").append(element.parameter[1]).append("}{").append(element.parameter[2]).append("}\n").toString();
		}
		else if(element.type.equals("showElement"))
		    script = new StringBuffer(script).append("\\showElement{").append(element.parameter[0]).append("}\n").toString();
		else if(element.type.equals("hideElement"))
		    script = new StringBuffer(script).append("\\hideElement{").append(element.parameter[0]).append("}\n").toString();
		else if(element.type.equals("moveElement")) {
		    // for empty position parameter fields the value is 0
		    if(element.parameter[1].equals("")) element.parameter[1] = "0";
		    if(element.parameter[2].equals("")) element.parameter[2] = "0";
		    script = new StringBuffer(script).append("\\moveElement{").append(element.parameter[0]).append("}{").append(element.parameter[1]).append("}{").append(element.parameter[2]).append("}\n").toString();
		}
	    }
	    // No \nextframe after the last slide, or reading the script back would add an empty slide.
	    if(i != slidesVector.size() - 1)
		script = new StringBuffer(script).append("\\nextframe\n").toString();
	}
	slideshowScriptElement.text = script;
    }

    /** The cellrenderer uses icons for the first column and draws the values of each cell.
     * The X and Y columns are not always available. They depend on the action.
     */
    public static class SequenceTable extends JTable implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	final SlideshowEditorPanel3 panel;

	public SequenceTable(SlideshowEditorPanel3 panel, TableModel modell) {
	    super(modell);
	    this.panel = panel;
	    // Rows are kept at least 20 pixels high.
	    if(getRowHeight() < 20)
		setRowHeight(20);
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int col){
	    return this;
	}

	@Override
	public Component getTableCellRendererComponent
	    (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
	    if(col == 0) {
		// action column is not editable
		JLabel label = new JLabel("");
		label.setOpaque(true);
		if(isSelected) {
		    label.setBackground(getSelectionBackground());
		    label.setEnabled(false);
		}
		else {
		    label.setBackground(getBackground());
		    label.setEnabled(true);
		}
		label.setBorder(null);
		// draw icon
		if(value.toString().equals("setElementPosition"))
		    label.setIcon(new ImageIcon("images/setElementPosition.gif"));
		else if(value.toString().equals("showElement"))
		    label.setIcon(new ImageIcon("images/showElement.gif"));
		else if(value.toString().equals("hideElement"))
		    label.setIcon(new ImageIcon("images/hideElement.gif"));
		else if(value.toString().equals("moveElement"))
		    label.setIcon(new ImageIcon("images/moveElement.gif"));
		return label;
	    }
	    else if(col > 1 &&
		    !getValueAt(row, 0).equals("setElementPosition") &&
		    !getValueAt(row, 0).equals("moveElement")) {
		// if a not needed value is shown, the cell is empty
		JLabel label = new JLabel();
		label.setOpaque(true);
		label.setBackground(new JScrollPane().getBackground());
		return label;
	    }
	    else {
		// the value is shown with the default table font
		JLabel label = new JLabel(value.toString());
		DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		// A default renderer is asked only for its font, so value cells use the usual table font.
		label.setFont(defaultTableCellRenderer.getTableCellRendererComponent
			      (table, value, false, false, 0, 0).getFont());
		label.setOpaque(true);
		if(isSelected) {
		    label.setBackground(getSelectionBackground());
		    label.setForeground(Color.white);
		}
		else label.setBackground(getBackground());
		return label;
	    }
	}

	// this cell editor is for editable columns and returns the value of the cell
	@Override
	public TableCellEditor getCellEditor(int row, int col) {
	    // A new editor is built for each edit, starting from the current cell value.
	    Object value = getModel().getValueAt(row, col);
	    return new MyCellEditor(this, value, col);
	}

	/** The MyCellEditor determines the components the user can edit in a column.
	 */
	public static class MyCellEditor extends AbstractCellEditor implements TableCellEditor {
	    private static final long serialVersionUID = 1L;
	    JComboBox definedElementsComboBox;
	    // the spinner that must be set to the value of x or y
	    JSpinner posSpinner;
	    // for x or y parameter, column is > 1
	    int col;
	    // reference to the table
	    final SequenceTable table;

	    public MyCellEditor(SequenceTable table, Object value, int col) {
		this.table = table;
		// create the combobox of the defined elements
		definedElementsComboBox = new JComboBox(table.panel.definedElementsVector);
		this.col = col;
		if(col == 1) {
		    // if the column is 1, the combobox is shown
		    // look where the actual element is in the vector and set the selection in the combobox
		    for(int i = 0; i < table.panel.definedElementsVector.size(); i++)
			if(value.toString().equals(table.panel.definedElementsVector.get(i).toString())) {
			    definedElementsComboBox.setSelectedIndex(i);
			    return;
			}
		}
		else {
		    // look which value the coordinate has
		    Integer intValue;
		    // A coordinate that is not an integer starts the spinner at 0.
		    try {intValue = new Integer(value.toString());}
		    catch(Exception e) {intValue = new Integer(0);}
		    // create a spinner that is bounded to the corresponding value
		    posSpinner = new JSpinner(new SpinnerNumberModel());
		    ((JSpinner.NumberEditor) posSpinner.getEditor()).getTextField().
			setInputVerifier(new FormattedTextFieldVerifier(table.panel.sequenceTable));
		    posSpinner.setValue(intValue);
		}
	    }

	    // the combobox is the editor of the element column, the spinner the editor of the x and y columns
	    @Override
	    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
							 int row, int col) {
		if(col == 1) return definedElementsComboBox;
		else return posSpinner;
	    }

	    // return the new value from the editor to write it to the vector
	    @Override
	    public Object getCellEditorValue() {
		// The element column holds the element name, parameter[0], not the MPElement itself. With
		// no selection the name is empty.
		if(col == 1) {
		    if(definedElementsComboBox.getSelectedItem() != null)
			return ((MPElement) definedElementsComboBox.getSelectedItem()).parameter[0];
		    else
			return "";
		}
		else return posSpinner.getModel().getValue().toString();
	    }

	} // end MyCellEditor

    } // end SequenceTable

    /** The FormattedTextFieldVerifier checks for numbers and writes the value of the spinner
     * to the edited table cell if the input value is a number (only numbers are allowed).
     */
    public static class FormattedTextFieldVerifier extends InputVerifier {

	JTable sequenceTable;

	public FormattedTextFieldVerifier(JTable sequenceTable) {
	    this.sequenceTable = sequenceTable;
	}

	@Override
	public boolean verify(JComponent input) {
	    if (input instanceof JFormattedTextField) {
		JFormattedTextField ftf = (JFormattedTextField)input;
		JFormattedTextField.AbstractFormatter formatter = ftf.getFormatter();
		if (formatter != null) {
		    String text = ftf.getText();
		    try {
			// Text the formatter rejects returns false, and shouldYieldFocus then keeps focus in
			// the field.
			formatter.stringToValue(text);
			if(sequenceTable.isEditing())
			    sequenceTable.setValueAt(text, sequenceTable.getEditingRow(),
						     sequenceTable.getEditingColumn());
			return true;
		    } catch (Exception e) {return false;}
		}
	    }
	    return true;
	}
	public boolean shouldYieldFocus(JComponent input) {return verify(input);}
    }

}
