/*
 * Provides a dialog panel for editing a slideshow element: the slide area size, whether a blank
 * slide or an image shows on load, whether text buttons appear and on which side, and the list of
 * text buttons. The constructor first finds or creates the matching slideshowScript node among the
 * children of the selected tree node, then builds the general options, the preview and the
 * text-button table, and finally parses existing \setTextElement commands from the source
 * element's text into textElementsVector. The text-button table edits that shared vector in place.
 * okOption writes the choices back to the source element and the script element, except for
 * includeSlideshow elements, which it leaves untouched.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Parameter layout depends on the source type: for includeSlideshow, parameter[0] is the script
 * label and [1]/[2] are width/height; for the other types, [1] is the label and [2]/[3] are
 * width/height.
 */
public class SlideshowEditorPanel1 extends JPanel {

	private static final long serialVersionUID = 1L;
	
	TeachTool mainFrame;
	
	MPElement sourceElement;
	ParameterPane sourceParamPane;
	JSpinner widthSpinner;
	JSpinner heightSpinner;
	JCheckBox blankSlideshow;
	JCheckBox withText;
	JCheckBox textRight;
	JTextField loadImage;
	MPButton loadImageButton;
	JLabel loadImageLabel;
	JLabel textRightLabel;
	/**
	 * Holds one setTextElement MPElement per text button; the table panel inserts into it
	 * directly, and getTextElementsScript reads it in row order.
	 */
	Vector textElementsVector = new Vector();
	/**
	 * Working buffer shared by getTextElements and getTextInBracketsOneLine; each parse step
	 * consumes text from its front.
	 */
	String txt;
	
	String slideshowLabel = "";
	/**
	 * Stays null until getSlideshowScript runs, and addGeneralPanel dereferences it, so that call
	 * must come first.
	 */
	MPElement slideshowScriptElement = null;
	JPanel topPanel = new JPanel(new BorderLayout());
	JPanel previewPanel;
	
	TablePanel textElementTablePanel;
	ParameterPane paramPane;

	
	/**
	 * The call order matters: the general panel needs slideshowScriptElement, and setTextEnabled
	 * and repaintPreviewPanel need the preview panel and the table to exist; getTextElements fills
	 * the vector last, after the table was created around it.
	 */
	public SlideshowEditorPanel1(TeachTool mainFrameName, MPElement srcElement, ParameterPane srcParamPane) {
		this.mainFrame = mainFrameName;
		this.sourceElement = srcElement;
		this.sourceParamPane = srcParamPane;
		setPreferredSize(new Dimension(520,450));
		setLayout(new BorderLayout(0,5));
		
		getSlideshowScript();
		addGeneralPanel();
		addPreviewPanel();
		addTextElementsPanel();
		setTextEnabled();
		setBlankEnabled();
		repaintPreviewPanel();
		getTextElements();
	}
	
	private void addGeneralPanel()  {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel generalPanel = new JPanel(gridbag);
		JLabel label;
		JPanel loadImagePanel;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 5, 0);
		
		label = new JLabel(mainFrame.loc("Width (of Slides Area):  "));
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(label, c);
		generalPanel.add(label);
		SpinnerNumberModel snm = new SpinnerNumberModel();
		snm.setMaximum(new Integer(9999));
		widthSpinner = new JSpinner(snm);
		// new Integer throws NumberFormatException for an empty or non-numeric parameter, so for
		// example "" shows as 400; SpinnerNumberModel caps manual entry at 9999.
		try {
			if(sourceElement.type.equals("includeSlideshow")) {
				widthSpinner.setValue(new Integer(sourceElement.parameter[1]));
			}
			else {
				widthSpinner.setValue(new Integer(sourceElement.parameter[2]));
			}
		}
		catch(NumberFormatException e) {
			widthSpinner.setValue(new Integer(400));
		}
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(widthSpinner, c);
		generalPanel.add(widthSpinner);
		
		label = new JLabel(mainFrame.loc("Height (of Slides Area):  "));
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(label, c);
		generalPanel.add(label);
		snm = new SpinnerNumberModel();
		snm.setMaximum(new Integer(9999));
		heightSpinner = new JSpinner(snm);
		try {
			if(sourceElement.type.equals("includeSlideshow")) {
				heightSpinner.setValue(new Integer(sourceElement.parameter[2]));
			}
			else {
				heightSpinner.setValue(new Integer(sourceElement.parameter[3]));
			}
		}
		catch(NumberFormatException e) {
			// Same fallback as the width spinner, defaulting to 300.
			heightSpinner.setValue(new Integer(300));
		}
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(heightSpinner, c);
		generalPanel.add(heightSpinner);
		
		label = new JLabel(mainFrame.loc("show blank Slide on load:  "));
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(label, c);
		generalPanel.add(label);
		blankSlideshow = new JCheckBox();
		// The stored flag is the inverse of the checkbox: "false" means a blank slide is shown,
		// and okOption writes back the negation of the selection.
		if(slideshowScriptElement.parameter[1].equals("false")) {
			blankSlideshow.setSelected(true);
		}
		blankSlideshow.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					repaintPreviewPanel();
					setBlankEnabled();
				}
			}
		);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(blankSlideshow, c);
		generalPanel.add(blankSlideshow);
		
		loadImageLabel = new JLabel(mainFrame.loc("show Image on load:  "));
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(loadImageLabel, c);
		generalPanel.add(loadImageLabel);
		loadImagePanel = new JPanel();
		loadImagePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		loadImage = new JTextField(10);
		loadImage.setText(slideshowScriptElement.parameter[2]);
		loadImagePanel.add(loadImage);
		label = new JLabel("  ");
		loadImagePanel.add(label);
		loadImageButton = new MPButton("...");
		loadImageButton.setHorizontalAlignment(SwingConstants.CENTER);
		loadImageButton.setToolTipText(mainFrame.loc("Select Image"));
		loadImageButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					mainFrame.chooseFile("Image", loadImage, SlideshowEditorPanel1.this);
				}
			}
		);
		loadImagePanel.add(loadImageButton);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(loadImagePanel, c);
		generalPanel.add(loadImagePanel);
		
		label = new JLabel(mainFrame.loc("insert Text Buttons:  "));
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(label, c);
		generalPanel.add(label);
		withText = new JCheckBox();
		// startsWith matches both slideshowText and slideshowTextRight, so either type starts with
		// text buttons enabled.
		if(sourceElement.type.startsWith("slideshowText")) {
			withText.setSelected(true);
		}
		withText.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					repaintPreviewPanel();
					setTextEnabled();
					setBlankEnabled();
					// Only warns; the buttons are actually dropped in okOption, which writes type
					// "slideshow" and empty text when this box is unchecked.
					if(!withText.isSelected() && textElementsVector.size()>0) {
						JOptionPane.showMessageDialog(mainFrame,mainFrame.loc("All Text Buttons will be removed,\nif you deselect \"Slideshow with Text Buttons\"!"));
					}
				}
			}
		);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(withText, c);
		generalPanel.add(withText);
		
		textRightLabel = new JLabel(mainFrame.loc("     Text Buttons on the right:  "));
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(textRightLabel, c);
		generalPanel.add(textRightLabel);
		textRight = new JCheckBox();
		if(sourceElement.type.equals("slideshowTextRight")) {
			textRight.setSelected(true);
		}
		textRight.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					repaintPreviewPanel();
				}
			}
		);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(textRight, c);
		generalPanel.add(textRight);
		
		
		JPanel generalPanelParent = new JPanel(new BorderLayout());
		generalPanelParent.setBorder(BorderFactory.createCompoundBorder(
										BorderFactory.createCompoundBorder(
											BorderFactory.createTitledBorder(mainFrame.loc("General Options")),
											BorderFactory.createEmptyBorder(5,5,5,5)),
										this.getBorder()));
		generalPanelParent.add(generalPanel, BorderLayout.WEST);
		
		topPanel.add(generalPanelParent, BorderLayout.CENTER);
		
		add(topPanel, BorderLayout.NORTH);
	}
	
	private void addPreviewPanel()  {
		previewPanel = new JPanel(new BorderLayout());
    	previewPanel.setBorder(new EmptyBorder(5,5,5,5));
    	previewPanel.setBackground(mainFrame.interactionBackgroundColor);
		previewPanel.setPreferredSize(new Dimension(180,150));
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder(mainFrame.loc("Preview")),
								BorderFactory.createEmptyBorder(5,5,5,5)),
							this.getBorder()));
		panel.add(previewPanel, BorderLayout.CENTER);
		
		topPanel.add(panel, BorderLayout.EAST);
	}

	/**
	 * Rebuilds the preview from scratch: removeAll is needed because a blank slide leaves CENTER
	 * empty, and without it the previous image would stay there; revalidate and repaint make the
	 * changed children show.
	 */
	private void repaintPreviewPanel()  {
		previewPanel.removeAll();
		
		if(!blankSlideshow.isSelected()) {
			previewPanel.add(new JLabel(new ImageIcon("images/slideshowPreview.gif")), BorderLayout.CENTER);				
		}

		// Without text buttons the plain navigation strip sits at the bottom; with them, the
		// text-button strip goes EAST or SOUTH depending on textRight.
		if(!withText.isSelected()) {
			previewPanel.add(new JLabel(new ImageIcon("images/slideshowPreviewButtons.gif")), BorderLayout.SOUTH);
		}
		else {
			if(textRight.isSelected()) {
				previewPanel.add(new JLabel(new ImageIcon("images/slideshowPreviewTextButtons.gif")), BorderLayout.EAST);
			}
			else {
				previewPanel.add(new JLabel(new ImageIcon("images/slideshowPreviewTextButtons.gif")), BorderLayout.SOUTH);
			}
		}
		
		previewPanel.revalidate();
		previewPanel.repaint();
		
	}

	private void addTextElementsPanel()  {
		JPanel textElementsPanel = new JPanel(new BorderLayout(2,2));
		JPanel rightTextElementsPanel = new JPanel();
		
		// Row names are 1-based, so row 0 shows as "Text Button 1"; inserted rows get a fresh
		// empty setTextElement at the requested index.
		textElementTablePanel = new TablePanel(mainFrame, mainFrame.loc("Text Button"), textElementsVector, null, null, true) {
			Object getNameForRow(int row) {
				return mainFrame.loc("Text Button ")+(row+1);
			}
			void showSelectedItem() {
				int selectedRow = table.getSelectedRow();
				// Guards against no selection (-1) and against a row index the vector does not
				// reach; in either case the parameter pane is cleared instead.
				if(selectedRow!=-1 && textElementsVector.size()>selectedRow) {
					paramPane.showParameters((MPElement)textElementsVector.get(selectedRow), mainFrame.mplCommands.getCommandIndex("setTextElement"), null);
				}
				else {
					paramPane.removeAll();
					paramPane.repaint();
				}
				mainFrame.setChosenTextPane(null);
			}
			boolean insertItem(int posToInsert) {
				MPElement element = new MPElement(mainFrame, "setTextElement");
				textElementsVector.add(posToInsert, element);
				return true;				
			}
		};
		textElementTablePanel.setPreferredSize(new Dimension(120,100));
		textElementsPanel.add(textElementTablePanel, BorderLayout.WEST);
		
		paramPane = new ParameterPane(mainFrame);
		mainFrame.chosenTextPane = null;
		// The file, style and interactive button panels are built around a separate new
		// setTextElement element, and each is registered in the main frame's matching vector.
		MPElement element = new MPElement(mainFrame, "setTextElement");
		FileButtonPanel fbPanel = new FileButtonPanel(mainFrame, element);
		mainFrame.fbPanelVector.add(fbPanel);
		StyleButtonPanel stybPanel = new StyleButtonPanel(mainFrame, element, "horizontal");
		mainFrame.stybPanelVector.add(stybPanel);
		InteractiveButtonPanel ibPanel = new InteractiveButtonPanel(mainFrame, element, "horizontal");
		mainFrame.ibPanelVector.add(ibPanel);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		// Only panels actually added contribute height; an empty style or interactive panel is
		// skipped. The preferred width of 1 keeps this row from widening the layout, and
		// BorderLayout.NORTH stretches it to full width.
		int buttonPanelHeight = 0;
		buttonPanel.add(fbPanel);
		buttonPanelHeight += fbPanel.getPreferredSize().height;
		if(stybPanel.getComponentCount()>0) {
			buttonPanel.add(stybPanel);
			buttonPanelHeight += stybPanel.getPreferredSize().height;
		}
		if(ibPanel.getComponentCount()>0) {
			buttonPanel.add(ibPanel);
			buttonPanelHeight += ibPanel.getPreferredSize().height;
		}
		buttonPanel.setPreferredSize(new Dimension(1,buttonPanelHeight));
		
		rightTextElementsPanel.setLayout(new BorderLayout());
		rightTextElementsPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		rightTextElementsPanel.add(buttonPanel, BorderLayout.NORTH);
		rightTextElementsPanel.add(paramPane, BorderLayout.CENTER);
		
		textElementsPanel.add(rightTextElementsPanel, BorderLayout.CENTER);
		
		add(textElementsPanel, BorderLayout.CENTER);
	}

	
	/**
	 * When the label is empty, a suggested label is written into the source element; for
	 * includeSlideshow the source button panel and its enclosing text pane are also refreshed so
	 * the script text shows the new label.
	 */
	private void getSlideshowScript() {
		DefaultMutableTreeNode selectedNode;
   		DefaultMutableTreeNode currentNode;
   		selectedNode = mainFrame.docStruct.tree.getSelectedNode();
   		boolean matches = false;
   		mainFrame.labeledElements.getLabeledElements();
   		if(sourceElement.type.equals("includeSlideshow")) {
   			slideshowLabel = sourceElement.parameter[0];
   			if(slideshowLabel.equals("")) {
   				slideshowLabel = mainFrame.labeledElements.suggestLabel("slideshowScript");
   				sourceElement.parameter[0] = slideshowLabel;
   				sourceParamPane.sourceButtonPanel.refreshPanel();
   				((MPTextPane)sourceParamPane.sourceButtonPanel.getParent().getParent()).updateTextPane(); // force update of the script!
   			}
   		}
   		else {
   			slideshowLabel = sourceElement.parameter[1];
   			if(slideshowLabel.equals("")) {
   				slideshowLabel = mainFrame.labeledElements.suggestLabel("slideshowScript");
   				sourceElement.parameter[1] = slideshowLabel;
   			}
   		}   		
   		// Scans the selected node's children for a slideshowScript whose first parameter equals
   		// the label; on no match, including when there are no children, slideshowScriptElement
   		// ends up null.
   		for(int i=0; i<selectedNode.getChildCount(); i++) {
   			currentNode = ((DefaultMutableTreeNode)selectedNode.getChildAt(i));
   			slideshowScriptElement = (MPElement)currentNode.getUserObject();
   			if(slideshowScriptElement.type.equals("slideshowScript")) {
   				matches = slideshowScriptElement.parameter[0].equals(slideshowLabel);
   			}
			if(matches) {
				break;
			}
			else {
				slideshowScriptElement = null;
			}
   		}
		// No matching script was found, so a new one carrying the label is added to the tree, and
		// the time line and phase colours are recomputed.
		if(slideshowScriptElement==null) {
			slideshowScriptElement = new MPElement(mainFrame, "slideshowScript");
			slideshowScriptElement.parameter[0] = slideshowLabel;
			mainFrame.docStruct.tree.addObject(slideshowScriptElement);
			mainFrame.docStruct.timeLinePanel.setTimes();
			mainFrame.docStruct.phaseColorPanel.setPhaseColors(); 
		}
	}
	
	/**
	 * Example: buttons with texts A and B give "\setTextElement{A}\n\setTextElement{B}\n".
	 */
	private String getTextElementsScript() {
		String script = "";
		for(int i=0; i<textElementsVector.size(); i++) {
			MPElement element = (MPElement)textElementsVector.get(i);
			script = script + "\\setTextElement{" + element.parameter[0] +"}\n";
		}
		return script;
	}
	
	private void getTextElements() {
		txt = sourceElement.text;
		int textElementPos;
		// Each pass cuts txt past the command name, and the bracket reader then consumes the
		// argument, so the loop always advances even when no argument is found.
		while((textElementPos = txt.indexOf("\\setTextElement"))!=-1) {
			txt = txt.substring(textElementPos + "\\setTextElement".length());
			MPElement element = new MPElement(mainFrame, "setTextElement");
			element.parameter[0] = getTextInBracketsOneLine();
			textElementsVector.add(element);
		}
	}
	
	/**
	 * Returns the first brace-delimited argument in txt with nested braces balanced, and leaves
	 * txt just past its closing brace; it returns "" when there is no "{" or no closing "}".
	 */
	private String getTextInBracketsOneLine() {
		int openBrackets = 0;
		String retString = "";
		int pos;
		
		// Double backslashes are hidden first so that "\\{" is not read as an escaped brace; they
		// are restored before matching because they contain no braces.
		while((pos=txt.indexOf("\\\\"))!=-1) {
			txt = txt.substring(0,pos)+"#HTMLBREAK;"+txt.substring(pos+2);
		}
		// Escaped braces become placeholders so that they are not counted as nesting while
		// matching.
		while((pos=txt.indexOf("\\{"))!=-1) {
			txt = txt.substring(0,pos)+"#OPENBRACKET;"+txt.substring(pos+2);
		}
		while((pos=txt.indexOf("\\}"))!=-1) {
			txt = txt.substring(0,pos)+"#CLOSEBRACKET;"+txt.substring(pos+2);
		}
		while((pos=txt.indexOf("#HTMLBREAK;"))!=-1) {
			txt = txt.substring(0,pos)+"\\\\"+txt.substring(pos+11);
		}
		
		if(txt.indexOf("{")==-1) {
			System.out.println("Kein Parameter vorhanden!");
			return "";
		}
		txt=txt.substring(txt.indexOf("{")+1);
		if(txt.indexOf("}")==-1) {
			System.out.println("Klammer fehlt!");
			return "";
		}
		// Example: txt "{a{b}c}" gives "a{b" with one open brace and leaves txt as "c}"; the loop
		// then appends "}" and "c", returning "a{b}c" with txt empty.
		retString = txt.substring(0,txt.indexOf("}"));
		openBrackets = countSubstring(txt.substring(0,txt.indexOf("}")), "{");
		txt = txt.substring(txt.indexOf("}")+1);
		while(openBrackets>0) {
			retString = retString + "}";
			openBrackets--;
			if(txt.indexOf("}")==-1) {
				System.out.println("Klammer fehlt!");
				return "";
			}
			retString = retString + txt.substring(0,txt.indexOf("}"));
			openBrackets = openBrackets + (countSubstring(txt.substring(0,txt.indexOf("}")), "{"));
			txt = txt.substring(txt.indexOf("}")+1);
		}
		
		// Placeholders are turned back into escaped braces both in the remaining buffer and in the
		// result.
		while((pos=txt.indexOf("#OPENBRACKET;"))!=-1) {
			txt = txt.substring(0,pos)+"\\{"+txt.substring(pos+13);
		}
		while((pos=txt.indexOf("#CLOSEBRACKET;"))!=-1) {
			txt = txt.substring(0,pos)+"\\}"+txt.substring(pos+14);
		}

		while((pos=retString.indexOf("#OPENBRACKET;"))!=-1) {
			retString = retString.substring(0,pos)+"\\{"+retString.substring(pos+13);
		}
		while((pos=retString.indexOf("#CLOSEBRACKET;"))!=-1) {
			retString = retString.substring(0,pos)+"\\}"+retString.substring(pos+14);
		}
		
		return retString;		
	}

	/**
	 * Advances one character past each match start, so overlapping matches count: "aaa" contains
	 * "aa" twice; for the single character "{" it is a plain count.
	 */
	private int countSubstring(String mainStr, String subStr) {
		int num = 0;
		String mainstr = mainStr;
		while(mainstr.indexOf(subStr)!=-1) {
			num++;
			mainstr = mainstr.substring((mainstr.indexOf(subStr)+1));
		}
		return num;
	}
	
	/**
	 * setBlankEnabled also sets the load-image controls, and every caller runs it after this
	 * method, so those controls end up following the blank-slide box.
	 */
	private void setTextEnabled() {
		boolean isEnabled = withText.isSelected();
		loadImage.setEnabled(isEnabled);
		loadImageLabel.setEnabled(isEnabled);
		loadImageButton.setEnabled(isEnabled);
		textRight.setEnabled(isEnabled);
		textRightLabel.setEnabled(isEnabled);
		textElementTablePanel.setEnabled(isEnabled);
	}

	private void setBlankEnabled() {
		boolean isEnabled = (blankSlideshow.isSelected());
		loadImage.setEnabled(isEnabled);
		loadImageLabel.setEnabled(isEnabled);
		loadImageButton.setEnabled(isEnabled);
	}
		
	// get values of dialog
	public void okOption() {
		if(sourceElement.type.equals("includeSlideshow")) {
			return;
		}
		if(withText.isSelected()) {
			if(textRight.isSelected()) {
				sourceElement.type="slideshowTextRight";
			}
			else {
				sourceElement.type="slideshowText";
			}
			sourceElement.text = getTextElementsScript();
		}
		else {
			sourceElement.type="slideshow";
			sourceElement.text="";
		}
		// Width and height go to parameters 2 and 3, which matches the non-include layout read by
		// addGeneralPanel.
		sourceElement.parameter[2] = widthSpinner.getValue().toString();
		sourceElement.parameter[3] = heightSpinner.getValue().toString();
				
		slideshowScriptElement.parameter[1] = Boolean.toString(!blankSlideshow.isSelected());
		// The image name is kept only while its field is enabled, which follows the blank-slide
		// box; otherwise it is stored empty.
		if(loadImage.isEnabled()) {
			slideshowScriptElement.parameter[2] = loadImage.getText();
		}
		else {
			slideshowScriptElement.parameter[2] = "";
		}
		mainFrame.docStruct.tree.repaint();
	}
	
}
