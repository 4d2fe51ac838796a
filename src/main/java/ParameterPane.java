/*
 * Builds and rebuilds the input widgets for the selected element's parameters on each
 * showParameters call, writing every edit back into that element's parameter array. The parameter
 * names of the element's command in mplCommands decide what each parameter gets: a spinner, a
 * label combo box, a disabled field, a one-line field or a scrolled styled pane. The names also
 * decide whether it goes in the visible panel or the technical panel. Combo boxes and spinners
 * write through at once. Most text edits instead queue their index in changedParameters until
 * getTextParameters drains the queue. After each write the frame title can gain a dirty asterisk
 * and the tree node is refreshed, and the fixed arrays allow at most 20 parameters per element.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**************************************************************************************************************
* This is the Parameter Pane which displays all of an element's parameters
*/

public class ParameterPane extends JPanel {

	private static final long serialVersionUID = 1L;
	TeachTool mainFrame;
	/**
	 * Indexed by parameter number; the labels are created once in the constructor and only their
	 * text is replaced on each rebuild.
	 */
	JLabel paramLabel[]=new JLabel[20];
	/**
	 * Text component per parameter number, filled only for text parameters by setTextElements;
	 * other slots keep whatever an earlier rebuild left there.
	 */
	JTextComponent paramTextPane[]=new JTextComponent[20];
	/**
	 * Widget actually placed in the layout for each parameter: a scroll pane, field, spinner,
	 * combo box or panel; a null slot tells showParameters to drop the parameter's label.
	 */
	JComponent component[]=new JComponent[20];
	MPLatexCommands mplCommands;
	/**
	 * One layout instance serves this pane and both sub-panels, and one constraints object is
	 * mutated between setConstraints calls, so the order of assignments before each call matters.
	 */
	GridBagLayout gridbag=new GridBagLayout();
	GridBagConstraints c=new GridBagConstraints();
	JPanel visibleParameterPanel=new JPanel();
	JPanel technicalParameterPanel=new JPanel();
	DidParameterPane didParamPanel;
	MPElement sourceElement;
	MPButtonPanel sourceButtonPanel;
	/**
	 * Parameter indices (as Integer) whose text changed but has not yet been written to the
	 * element; the listener detaches after queuing, so one edit session adds an index only once.
	 */
	Vector changedParameters=new Vector();
	/**
	 * Created only for setAnswer types other than setAnswerSimple, and pre-selected when the type
	 * is exactly setAnswer.
	 */
	JCheckBox setAnswerCheckbox;
	/**
	 * Preview of an extimage element's picture, null for every other type; openFileChooser
	 * refreshes it after an image is chosen.
	 */
	JLabel extimageIcon;

	/**
	 * Sets up borders and shared constraints for the sub-panels; nothing is added to this pane
	 * until showParameters runs.
	 */
	public ParameterPane(TeachTool mainFrameName) {

		this.mainFrame=mainFrameName;
		this.mplCommands=mainFrame.mplCommands;
		didParamPanel=new DidParameterPane(mainFrame);

		/* Build layout */
		setPreferredSize(new Dimension(365,100));
		setLayout(gridbag);
		visibleParameterPanel.setLayout(gridbag);
		// Compound border: the localized title outside, 5 pixels of padding, then this pane's
		// current border innermost.
		visibleParameterPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(mainFrame.loc("Visible Attributes")),BorderFactory.createEmptyBorder(5,5,5,5)),getBorder()));
		// Weight 1, fill BOTH and REMAINDER make each sub-panel take a whole row and stretch in
		// both directions.
		c.weightx=1;
		c.weighty=1;
		c.fill=GridBagConstraints.BOTH;
		c.gridwidth=GridBagConstraints.REMAINDER;
		gridbag.setConstraints(visibleParameterPanel,c);
		technicalParameterPanel.setLayout(gridbag);
		technicalParameterPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(mainFrame.loc("Technical Attributes")),BorderFactory.createEmptyBorder(5,5,5,5)),getBorder()));
		gridbag.setConstraints(technicalParameterPanel,c);
		// These constraints are overwritten in showParameters before the DID panel is actually
		// added.
		gridbag.setConstraints(didParamPanel,c);

		/* Initialize Labels */
		for (int i=0; i<20; i++) paramLabel[i]=new JLabel("Parameter"+(i+1)+":");
	}

	/**************************************************************************************************************
	* Action Listener to open a FileChooser for file parameters
	*/
	protected class MyBrowseActionListener implements ActionListener {
		/**
		 * Parameter index bound at construction, so each browse button opens the chooser for its
		 * own row.
		 */
		int paramNumber;

		public MyBrowseActionListener(int num) {
			this.paramNumber=num;
		}

		public void actionPerformed(ActionEvent e) {
			openFileChooser(paramNumber);
		}
	}

	/**************************************************************************************************************
	* Write the changed text parameters from the paramTextPanes back to the current element
	*/
	public void getTextParameters() {
		// Nothing to write back when no element has been shown yet.
		if (sourceElement==null) return;
		// Drains the queue in insertion order, handling one parameter index per pass until it is
		// empty.
		while (changedParameters.size()>0) {
			int paramNumber=(Integer)changedParameters.remove(0);
			int commandPos=mplCommands.getCommandIndex(sourceElement.type);
			String parameterText;
			// File-like names (containing image, class file, jar file or filename,
			// case-insensitive) keep the raw text with braces turned into underscores, so
			// "a{b}.png" becomes "a_b_.png"; other parameters go through getTextElements.
			if ((mplCommands.parameter[commandPos][paramNumber].toLowerCase().indexOf("image")!=-1)||(mplCommands.parameter[commandPos][paramNumber].toLowerCase().indexOf("class file")!=-1)||(mplCommands.parameter[commandPos][paramNumber].toLowerCase().indexOf("jar file")!=-1)||(mplCommands.parameter[commandPos][paramNumber].toLowerCase().indexOf("filename")!=-1)) {
				parameterText=paramTextPane[paramNumber].getText().replace('{', '_').replace('}','_');
			} else {
				if (paramTextPane[paramNumber] instanceof MPTextPane) {
					parameterText=((MPTextPane)paramTextPane[paramNumber]).getTextElements();
				} else {
					// Any component that is not an MPTextPane is taken to be an MPTextField, the
					// only other kind setTextElements creates.
					parameterText=((MPTextField)paramTextPane[paramNumber]).getTextElements();
				}
			}
			// Reattaches a fresh listener, because the previous one removed itself after queuing
			// this index; the next edit will queue it again.
			paramTextPane[paramNumber].getDocument().addDocumentListener(new MyDocumentListener(paramNumber));
			// Marks the file as modified and adds a title asterisk once, only while
			// editFileChanged is set.
			if (mainFrame.editFileChanged) {
				mainFrame.fileChanged=true;
				if (!mainFrame.getTitle().endsWith("*")) mainFrame.setTitle(mainFrame.getTitle()+"*");
			}
			sourceElement.parameter[paramNumber]=parameterText;
			// An element edited from a button panel also refreshes that panel and the MPTextPane
			// two container levels above it.
			if (sourceButtonPanel!=null) {
				sourceButtonPanel.refreshPanel();
				((MPTextPane)sourceButtonPanel.getParent().getParent()).updateTextPane();
			}
			// Tells the tree model the selected node changed so its displayed text follows the new
			// parameter value.
			mainFrame.docStruct.tree.treeModel.nodeChanged(mainFrame.docStruct.tree.getSelectedNode());
		}
	}

	/**************************************************************************************************************
	* Document Listener to change the element parameter if a text parameter in the Parameter Pane has been changed
	*/
	protected class MyDocumentListener implements DocumentListener {
		int paramNumber;

		public MyDocumentListener(int num) {
			this.paramNumber=num;
		}

		public void insertUpdate(DocumentEvent e) {
			makeUpdate(e);
		}

		public void removeUpdate(DocumentEvent e) {
			makeUpdate(e);
		}

		public void changedUpdate(DocumentEvent e) {
			makeUpdate(e);
		}

		/**
		 * Ignored while documentListenersActivated is false, which setTextElements uses while
		 * loading initial text.
		 */
		public void makeUpdate(DocumentEvent e) { 
			if (mainFrame.documentListenersActivated) {
				// Without a button panel, parameters 0 and 3 are written through on every
				// keystroke; any other index is queued. With a button panel every index is queued,
				// and the dirty marker is then set later in getTextParameters.
				if (sourceButtonPanel==null) {
					if (mainFrame.editFileChanged) {
						mainFrame.fileChanged=true;
						if (!mainFrame.getTitle().endsWith("*")) mainFrame.setTitle(mainFrame.getTitle()+"*");
					}
					if ((paramNumber==0)||(paramNumber==3)) {
						String parameterText;
						if (paramTextPane[paramNumber] instanceof MPTextPane) {
							parameterText=((MPTextPane)paramTextPane[paramNumber]).getTextElements();
						} else {
							parameterText=((MPTextField)paramTextPane[paramNumber]).getTextElements();
						}
						sourceElement.parameter[paramNumber]=parameterText;
						mainFrame.docStruct.tree.treeModel.nodeChanged(mainFrame.docStruct.tree.getSelectedNode());
					} else {
						changedParameters.add(new Integer(paramNumber));
						// Detaches after queuing so further keystrokes add nothing until
						// getTextParameters reattaches a listener.
						e.getDocument().removeDocumentListener(this);
					}
				} else {
					changedParameters.add(new Integer(paramNumber));
					e.getDocument().removeDocumentListener(this);
				}
			}
		}
	}

	/**************************************************************************************************************
	* Action Listener to change the element parameter if a combo box has been selected
	*/
	protected class MyComboBoxActionListener implements ActionListener {
		int paramNumber;

		public MyComboBoxActionListener(int num) {
			this.paramNumber=num;
		}

		/**
		 * Fires on each selection change, including the leading empty item, which writes an empty
		 * string.
		 */
		public void actionPerformed(ActionEvent e) {
			if (mainFrame.editFileChanged) {
				mainFrame.fileChanged=true;
				if (!mainFrame.getTitle().endsWith("*")) mainFrame.setTitle(mainFrame.getTitle()+"*");
			}
			// Stores the selected item's string form directly in the element.
			sourceElement.parameter[paramNumber]=((JComboBox)e.getSource()).getSelectedItem().toString();
			if (sourceButtonPanel!=null) {
				sourceButtonPanel.refreshPanel();
				((MPTextPane)sourceButtonPanel.getParent().getParent()).updateTextPane();
			}
			mainFrame.docStruct.tree.treeModel.nodeChanged(mainFrame.docStruct.tree.getSelectedNode());
		}
	}

	/**************************************************************************************************************
	* Action Listener to change the element parameter if a number parameter has been changed
	*/
	protected class MySpinnerChangeListener implements ChangeListener {
		/**
		 * Captured at construction from the outer field, which showParameters assigns before
		 * building any widgets, so it names the element being shown.
		 */
		MPElement sourceElement;
		int paramNumber;

		public MySpinnerChangeListener(MPElement sourceElement, int num) {
			this.sourceElement=sourceElement;
			this.paramNumber=num;
		}

		public void stateChanged(ChangeEvent e) {
			if (mainFrame.editFileChanged) {
				mainFrame.fileChanged=true;
				if (!mainFrame.getTitle().endsWith("*")) mainFrame.setTitle(mainFrame.getTitle()+"*");
			}
			// Stores the spinner value as text; an Integer value of 120 is stored as "120".
			sourceElement.parameter[paramNumber]=((JSpinner)e.getSource()).getValue().toString();
			if (sourceButtonPanel!=null) {
				sourceButtonPanel.refreshPanel();
				((MPTextPane)sourceButtonPanel.getParent().getParent()).updateTextPane();
			}
			mainFrame.docStruct.tree.treeModel.nodeChanged(mainFrame.docStruct.tree.getSelectedNode());
		}
	}

	/**************************************************************************************************************
	* Open a FileChooser for image, class, jar, download and tex files
	*/
	private void openFileChooser(int paramNumber) {
		// Looks up the lowercase name of this parameter in the command table for the current
		// element's type.
		String paramName=mplCommands.parameter[mplCommands.getCommandIndex(sourceElement.type)][paramNumber].toLowerCase();
		// Checks run in order, so a name containing both "image" and "filename" opens the Image
		// chooser; a name matching none of the tests opens nothing.
		if (paramName.indexOf("image")!=-1) {
			mainFrame.chooseFile("Image",paramTextPane[paramNumber],this);
			if (extimageIcon!=null) {
				// Re-reads the field text after chooseFile returns and reloads the preview from
				// its absolute path.
				extimageIcon.setIcon(new ImageIcon(FileUtils.getAbsoluteFilename(paramTextPane[paramNumber].getText(),mainFrame)));
			}
		} else {
			if ((paramName.indexOf("class file")!=-1)||(paramName.indexOf("jar file")!=-1)) {
				if (paramName.indexOf("class file")!=-1) {
					mainFrame.chooseFile("Class",paramTextPane[paramNumber],this);
				} else {
					mainFrame.chooseFile("Jar",paramTextPane[paramNumber],this);
				}
			} else {
				if (paramName.indexOf("filename")!=-1) {
					// A filename parameter uses the Download chooser for download elements and the
					// Tex chooser for every other type.
					if (sourceElement.type.equals("download")) {
						mainFrame.chooseFile("Download",paramTextPane[paramNumber],this);
					} else {
						mainFrame.chooseFile("Tex",paramTextPane[paramNumber],this);
					}
				}
			}
		}
	}

	/***********************************************************************************************************
	* Build the input component for a parameter
	*/
	private void setTextElements(String text, int paramTextPaneNumber, MPElement sourceElement, MPButtonPanel sourceButtonPanel) {
		// Label and number parameters are built by their own helpers, which fill component[] and
		// return true, ending this method.
		if (isParameterLabel(sourceElement,paramTextPaneNumber,text)) return;
		if (isParameterNumber(sourceElement,paramTextPaneNumber)) return;
		// Listeners are switched off while the initial text is loaded so loading does not queue or
		// write anything; the flag is restored only if it was on before.
		boolean areDocumentListenersActivated=mainFrame.documentListenersActivated;
		mainFrame.documentListenersActivated=false;
		// An MPTextPane is always built first to parse the stored text, even when the parameter
		// ends up as a one-line field.
		paramTextPane[paramTextPaneNumber]=new MPTextPane(mainFrame,sourceElement,paramTextPaneNumber,sourceButtonPanel);
		((MPTextPane)paramTextPane[paramTextPaneNumber]).setTextElements(text);
		paramTextPane[paramTextPaneNumber].getDocument().addDocumentListener(new MyDocumentListener(paramTextPaneNumber));
		if (isStyledParameter(sourceElement,paramTextPaneNumber)) {
			component[paramTextPaneNumber]=new JScrollPane(paramTextPane[paramTextPaneNumber]);
		} else {
			// Non-styled parameters get an MPTextField sharing the same document, so the listener
			// and the loaded text carry over to it.
			paramTextPane[paramTextPaneNumber]=new MPTextField(mainFrame,paramTextPane[paramTextPaneNumber].getDocument());
			component[paramTextPaneNumber]=paramTextPane[paramTextPaneNumber];
		}
		if (areDocumentListenersActivated) mainFrame.documentListenersActivated=true;
	}

	/**************************************************************************************************************
	* Build the parameter pane according to selected element
	*/
	public void showParameters(MPElement element, int commandPos, MPButtonPanel sourceButtonPanel) {
		// Stored for the listeners and for getTextParameters, which all write into this element.
		this.sourceElement=element;
		this.sourceButtonPanel=sourceButtonPanel;
		// Every rebuild starts from empty containers; the old widgets are discarded and new ones
		// are built.
		removeAll();
		visibleParameterPanel.removeAll();
		technicalParameterPanel.removeAll();
		c.anchor=GridBagConstraints.CENTER;
		// An extimage element gets a scrolled preview of parameter 0, and weighty 10 gives it most
		// of the height.
		if (element.type.equals("extimage")) {
			extimageIcon=new JLabel(new ImageIcon(FileUtils.getAbsoluteFilename(element.parameter[0],mainFrame)));
			c.gridwidth=GridBagConstraints.REMAINDER;
			c.weighty=10;
			JScrollPane scrollPane=new JScrollPane(extimageIcon);
			gridbag.setConstraints(scrollPane,c);
			add(scrollPane);
		} else {
			extimageIcon=null;
		}
		// One pass per parameter name of the command, with j also indexing the element's values
		// and the fixed arrays.
		for (int j=0; j<mplCommands.parameter[commandPos].length; j++) {
			// Fill and vertical weight are reset for every row because the shared constraints keep
			// values from the previous row.
			c.fill=GridBagConstraints.HORIZONTAL;
			c.weighty=0;
			MPButton browseButton=null;
			// File-like parameters get a "..." browse button; the insets are set only for the
			// button and then cleared again for the following widgets.
			if ((mplCommands.parameter[commandPos][j].toLowerCase().indexOf("image")!=-1)||(mplCommands.parameter[commandPos][j].toLowerCase().indexOf("class file")!=-1)||(mplCommands.parameter[commandPos][j].toLowerCase().indexOf("jar file")!=-1)||(mplCommands.parameter[commandPos][j].toLowerCase().indexOf("filename")!=-1)) {
				browseButton=new MPButton("...");
				browseButton.setToolTipText(mainFrame.loc("Browse"));
				browseButton.addActionListener(new MyBrowseActionListener(j));
				c.weightx=0;
				c.insets=new Insets(0,5,0,0);
				c.gridwidth=GridBagConstraints.REMAINDER;
				gridbag.setConstraints(browseButton,c);
				c.insets=new Insets(0,0,0,0);
			}
			paramLabel[j].setText(mainFrame.loc(mplCommands.parameter[commandPos][j])+":  ");
			setTextElements(element.parameter[j],j,element,sourceButtonPanel);
			// Long text parameters (Catchphrase, names containing "text", JavaScript, Comment) get
			// weighty 1 and fill BOTH so they grow vertically.
			if ((mplCommands.parameter[commandPos][j].equals("Catchphrase"))||(mplCommands.parameter[commandPos][j].toLowerCase().indexOf("text")!=-1)||(mplCommands.parameter[commandPos][j].equals("JavaScript"))||(mplCommands.parameter[commandPos][j].equals("Comment"))) {
				c.weighty=1;
				c.fill=GridBagConstraints.BOTH;
			}
			// The label takes a single cell with no horizontal weight, and the field after it
			// takes the rest of the row.
			c.weightx=0;
			c.gridwidth=1;
			gridbag.setConstraints(paramLabel[j],c);
			boolean isTechnicalParameter=true;
			// A parameter is visible if its name appears in vsbParameter for this command and
			// technical otherwise; a Catchphrase label is never added to either panel.
			for (int i=0; i<mplCommands.vsbParameter[commandPos].length; i++) {
				if (mplCommands.vsbParameter[commandPos][i].equals(mplCommands.parameter[commandPos][j])) {
					isTechnicalParameter=false;
					if (!mplCommands.parameter[commandPos][j].equals("Catchphrase")) {
						visibleParameterPanel.add(paramLabel[j]);
					}
					break;
				}
			}
			if ((isTechnicalParameter)&&(!mplCommands.parameter[commandPos][j].equals("Catchphrase"))) {
				technicalParameterPanel.add(paramLabel[j]);
			}
			// Removes the label from whichever panel it was just added to.
			if (component[j]==null) { //component is null for the label parameter of slideshow elements
				paramLabel[j].getParent().remove(paramLabel[j]);
			} else {
				c.weightx=1;
				// Without a browse button the field ends the row; with one, RELATIVE leaves the
				// last cell for the button.
				if (browseButton==null) {
					c.gridwidth=GridBagConstraints.REMAINDER;
				} else {
					c.gridwidth=GridBagConstraints.RELATIVE;
				}
				gridbag.setConstraints(component[j],c);
				// Technical fields go into the technical panel together with their browse button;
				// a Catchphrase field goes into neither panel.
				if ((isTechnicalParameter)||(mplCommands.parameter[commandPos][j].equals("Catchphrase"))) {
					if (!mplCommands.parameter[commandPos][j].equals("Catchphrase")) {
						technicalParameterPanel.add(component[j]);
						if (browseButton!=null) {
							technicalParameterPanel.add(browseButton);
						}
					}
				} else {
					visibleParameterPanel.add(component[j]);
				}
				// The Catchphrase field is placed at the west side of tPane with a preferred width
				// of 130 and remembered there; other components fall back to their computed size.
				if (mplCommands.parameter[commandPos][j].equals("Catchphrase")) {
					component[j].setPreferredSize(new Dimension(130,1));
					mainFrame.tPane.catchphraseTextPane=component[j];
					mainFrame.tPane.add(component[j],"West");
				} else {
					component[j].setPreferredSize(null);
				}
			}
		}

		/* Add visible parameter panel */
		c.anchor=GridBagConstraints.NORTH;
		// The visible panel is added only when it holds something; the filler label inside it
		// takes spare height.
		if (visibleParameterPanel.getComponentCount()>0) {
			c.weighty=0.99;
			c.fill=GridBagConstraints.BOTH;
			gridbag.setConstraints(visibleParameterPanel,c);
			this.add(visibleParameterPanel);
			JLabel fillLabel=new JLabel();
			c.weighty=0.01;
			gridbag.setConstraints(fillLabel,c);
			visibleParameterPanel.add(fillLabel);
		}

		/* Add Slideshow edit button if element is a slideshow */
		if ((element.type.startsWith("slideshow"))&&(!mainFrame.latexEditing)) {
			if (!element.type.equals("slideshowScript")) {
				MPButton slideshowButton=new MPButton(mainFrame.loc("edit Slideshow"),new ImageIcon("images/slideshowIcon.gif"));
				slideshowButton.addActionListener(new SlideshowActionListener(mainFrame,this,element));
				mainFrame.tPane.remove(mainFrame.tPane.scrollPane);
				JPanel panel=new JPanel(new GridBagLayout());
				mainFrame.tPane.editorButtonPanel=panel;
				panel.add(slideshowButton);
				mainFrame.tPane.add(panel,"Center");
			}
			technicalParameterPanel.removeAll();
		}

		/* Add Film edit button if element is a film */
		if ((element.type.equals("film"))&&(!mainFrame.latexEditing)) {
			MPButton filmButton=new MPButton(mainFrame.loc("edit Film"),new ImageIcon("images/film.gif"));
			filmButton.addActionListener(new FilmActionListener());
			mainFrame.tPane.remove(mainFrame.tPane.scrollPane);
			JPanel panel=new JPanel(new GridBagLayout());
			mainFrame.tPane.editorButtonPanel=panel;
			panel.add(filmButton);
			mainFrame.tPane.add(panel,"Center");
			technicalParameterPanel.removeAll();
		}

		/* Add technicalParameterPanel if there are technical parameters */
		if (technicalParameterPanel.getComponentCount()>0) {

			/* Add Set answer checkbox to setAnswer elements */
			if ((element.type.startsWith("setAnswer"))&&(!element.type.equals("setAnswerSimple"))) {
				JLabel label=new JLabel(mainFrame.loc("With Answer Image:  "));
				c.weightx=0;
				c.gridwidth=1;
				gridbag.setConstraints(label,c);
				technicalParameterPanel.add(label);
				setAnswerCheckbox=new JCheckBox();
				if (element.type.equals("setAnswer")) setAnswerCheckbox.setSelected(true);
				c.weightx=1;
				c.gridwidth=GridBagConstraints.REMAINDER;
				gridbag.setConstraints(setAnswerCheckbox,c);
				technicalParameterPanel.add(setAnswerCheckbox);
			}
			// The technical panel gets a small vertical weight, so the visible panel and the DID
			// panel take most spare height.
			c.weighty=0.01;
			c.fill=GridBagConstraints.BOTH;
			gridbag.setConstraints(technicalParameterPanel,c);
			this.add(technicalParameterPanel);
			JLabel fillLabel=new JLabel();
			c.weighty=0.01;
			gridbag.setConstraints(fillLabel,c);
			technicalParameterPanel.add(fillLabel);

			/* Add Slideshow edit button to includeSlideshow elements */
			if (element.type.equals("includeSlideshow")) {
				MPButton slideshowButton=new MPButton(mainFrame.loc("edit Slideshow"),new ImageIcon("images/slideshowIcon.gif"));
				slideshowButton.addActionListener(new SlideshowActionListener(mainFrame,this,element));
				c.anchor=GridBagConstraints.WEST;
				c.fill=GridBagConstraints.NONE;
				gridbag.setConstraints(slideshowButton,c);
				technicalParameterPanel.add(slideshowButton);
				c.anchor=GridBagConstraints.NORTH;
			}
		}

		/* Show DID parameter panel if didParameters are present */
		didParamPanel.showParameters(element,commandPos,sourceButtonPanel);
		// The DID panel is added only when it ends up with more than one child component.
		if (didParamPanel.getComponentCount()>1) {
			c.weighty=1.0;
			c.fill=GridBagConstraints.BOTH;
			gridbag.setConstraints(didParamPanel,c);
			this.add(didParamPanel);
		}

		/* Refresh */
		validate();
		repaint();
	}


	/***********************************************************************************************************
	* The Film-Editor has been activated
	*/
	public class FilmActionListener implements ActionListener {
		/**
		 * Shows a modal OK/Cancel dialog around a FilmEditor. On OK the file is marked modified
		 * (not gated by editFileChanged) and okOption(true) is called. In both outcomes the last
		 * entry of each of the three panel vectors is removed and the chosen text pane is cleared.
		 */
		public void actionPerformed(ActionEvent e) {

			/* Add Film-Editor dialog */
			FilmEditor filmEditor=new FilmEditor(mainFrame);
			int retVal=JOptionPane.showConfirmDialog(mainFrame,filmEditor,mainFrame.loc("Film-Editor"),JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null);
			if (retVal==JOptionPane.OK_OPTION) {
				mainFrame.fileChanged=true;
				if (!mainFrame.getTitle().endsWith("*")) mainFrame.setTitle(mainFrame.getTitle()+"*");
				filmEditor.okOption(true);
			} else {
				filmEditor.okOption(false);
			}
			mainFrame.fbPanelVector.remove(mainFrame.fbPanelVector.size()-1);
			mainFrame.stybPanelVector.remove(mainFrame.stybPanelVector.size()-1);
			mainFrame.ibPanelVector.remove(mainFrame.ibPanelVector.size()-1);
			mainFrame.setChosenTextPane(null);
		}
	}

	/***********************************************************************************************************
	* Is this parameter a styled text parameter?
	*/
	private boolean isStyledParameter(MPElement element, int paramNumber) {
		// JavaScript and Comment are always styled; any other parameter is styled only if
		// "type.name", such as "subpage.Title", appears anywhere in the in table.
		String paramName=mplCommands.parameter[mplCommands.getCommandIndex(element.type)][paramNumber];
		if ((paramName.equals("JavaScript"))||(paramName.equals("Comment"))) return true;
		String inString=element.type+"."+paramName;
		for (int i=0; i<mplCommands.in.length; i++) {
			for (int j=0; j<mplCommands.in[i].length; j++) {
				if (mplCommands.in[i][j].equals(inString)) return true;
			}
		}
		return false;
	}

	/***********************************************************************************************************
	* Is this parameter a label
	*/
	private boolean isParameterLabel(MPElement element, int paramNumber,String text) {
		// Only parameters named exactly "Label" are handled here; any other name returns false.
		String paramString=mplCommands.parameter[mplCommands.getCommandIndex(element.type)][paramNumber];
		if (!paramString.equals("Label")) return false;
		// Any type containing "slideshow" (case-insensitive) gets no widget, which makes
		// showParameters remove the label.
		if (element.type.toLowerCase().indexOf("slideshow")!=-1) {
			component[paramNumber]=null;
			return true;
		}
		mainFrame.labeledElements.getLabeledElements();
		// These types own their label: an empty one is generated via defineOwnLabel (bibitemNew
		// asks as bibitem, anchored on the button panel). The label is then shown in a disabled
		// field, so it cannot be edited here.
		if (element.type.equals("subpage")||element.type.equals("infopage")||element.type.equals("layer")||element.type.equals("label")||element.type.equals("bibitem")||element.type.equals("bibitemNew")) {
			if (element.parameter[paramNumber].equals("")){
				Component component=mainFrame;
				// The dialog parent is the chosen text pane when one is set, otherwise the main
				// frame.
				if (mainFrame.chosenTextPane!=null) component=mainFrame.chosenTextPane;
				if (!element.type.equals("bibitemNew")) {
					element.parameter[paramNumber]=mainFrame.labeledElements.defineOwnLabel(component,element.type);
				} else {
					element.parameter[paramNumber]=mainFrame.labeledElements.defineOwnLabel(sourceButtonPanel,"bibitem");
				}
				if (sourceButtonPanel!=null) {
					sourceButtonPanel.refreshPanel();
					((MPTextPane)sourceButtonPanel.getParent().getParent()).updateTextPane();
				}
			}
			component[paramNumber]=new JTextField(element.parameter[paramNumber]);
			component[paramNumber].setEnabled(false);
			mainFrame.docStruct.tree.treeModel.nodeChanged(mainFrame.docStruct.tree.getSelectedNode());
			return true;
		}

		//Build a combo box for labels
		JComboBox combobox=new JComboBox();
		String labeledElementType = "";
		if (element.type.equals("subpageref")) {
			labeledElementType="subpage";
		} else if (element.type.equals("infopageref")) {
			labeledElementType="infopage";
		} else if (element.type.equals("layerlink")) {
			labeledElementType="layer";
		} else if (element.type.equals("htmlref")||element.type.equals("hyperref")||element.type.equals("ref")) {
			labeledElementType="label";
		} else if (element.type.equals("cite")) {
			labeledElementType="bibitem";
		}
		// The leading empty item lets the reference be left unset.
		combobox.addItem("");
		for (int i=0; i<mainFrame.labeledElements.labels.size(); i++) {
			if (mainFrame.labeledElements.types.get(i).equals(labeledElementType)) {
				// Layer labels are offered only when their stored value, parsed as an integer,
				// equals the selected node's number.
				if (labeledElementType.equals("layer")) {
					if (mainFrame.labeledElements.selectedNodeNodeNumber==Integer.parseInt(mainFrame.labeledElements.values.get(i).toString())) {
						combobox.addItem(mainFrame.labeledElements.labels.get(i).toString());
					}
				} else {
					combobox.addItem(mainFrame.labeledElements.labels.get(i).toString());
				}
			}
		}
		// The stored label is selected before the listener is attached, so the initial selection
		// writes nothing back.
		combobox.setSelectedItem(text);
		combobox.addActionListener(new MyComboBoxActionListener(paramNumber));
		// Page and layer references also get a "new ..." button; the target type is capitalized
		// for its text, so "layer" gives "new Layer".
		if ((element.type.equals("subpageref")||element.type.equals("infopageref")||element.type.equals("layerlink"))) {
			GridBagLayout gridbag=new GridBagLayout();
			GridBagConstraints c=new GridBagConstraints();
			c.fill=GridBagConstraints.HORIZONTAL;
			c.weightx=1;
			JPanel panel=new JPanel(gridbag);
			gridbag.setConstraints(combobox,c);
			panel.add(combobox);
			MPButton button=new MPButton(mainFrame.loc("new "+labeledElementType.substring(0,1).toUpperCase()+labeledElementType.substring(1)));
			// Index of the Label parameter in the target type's command, left at -1 if that
			// command has no Label.
			int labeledElementLabelParamNumber=-1;
			String[] labeledElementParameter=mplCommands.parameter[mplCommands.getCommandIndex(labeledElementType)];
			for (int i=0; i<labeledElementParameter.length; i++) {
				if (labeledElementParameter[i].equals("Label")) {
					labeledElementLabelParamNumber=i;
					break;
				}
			}
			button.addActionListener(new NewButtonActionListener(combobox,labeledElementType,labeledElementLabelParamNumber));
			c.weightx=0;
			c.insets=new Insets(3,5,3,0);
			gridbag.setConstraints(button,c);
			panel.add(button);
			component[paramNumber]=panel;
			return true;
		}
		component[paramNumber]=combobox;
		return true;
	}

	/***********************************************************************************************************
	* If there was a New button beside the combo box -> add new element
	*/
	protected class NewButtonActionListener implements ActionListener {
		JComboBox combobox;
		String labeledElementType;
		int paramNumber;

		public NewButtonActionListener(JComboBox combobox, String labeledElementType, int paramNumber) {
			this.combobox=combobox;
			this.labeledElementType=labeledElementType;
			this.paramNumber=paramNumber;
		}
		/**
		 * Creates a new element of the target type with its own generated label, adds it to the
		 * tree and refreshes the timeline and phase colors. Selecting the new label fires the
		 * combo box listener, which writes it into the referencing element. The button is then
		 * disabled, allowing one new element per rebuild.
		 */
		public void actionPerformed(ActionEvent e) {
			if (mainFrame.editFileChanged) {
				mainFrame.fileChanged=true;
				if (!mainFrame.getTitle().endsWith("*")) mainFrame.setTitle(mainFrame.getTitle()+"*");
			}
			MPElement element=new MPElement(mainFrame,labeledElementType);
			element.parameter[paramNumber]=mainFrame.labeledElements.defineOwnLabel(combobox,labeledElementType);
			mainFrame.docStruct.tree.addObject(element);
			mainFrame.docStruct.timeLinePanel.setTimes();
			mainFrame.docStruct.phaseColorPanel.setPhaseColors();
			combobox.addItem(element.parameter[paramNumber]);
			combobox.setSelectedItem(element.parameter[paramNumber]);
			((MPButton)e.getSource()).setEnabled(false);
		}
	}

	/***********************************************************************************************************
	* Is this parameter a number parameter?
	*/
	private boolean isParameterNumber(MPElement element, int paramNumber) {
		// Width, Height, Points, Speed and any name starting with "length" (case-insensitive) are
		// edited with a spinner.
		String paramString=mplCommands.parameter[mplCommands.getCommandIndex(element.type)][paramNumber];
		if ((paramString.equals("Width"))||(paramString.equals("Height"))||(paramString.equals("Points"))||(paramString.toLowerCase().startsWith("length"))||(paramString.equals("Speed"))) {
			// The default number model starts at 0, steps by 1 and has no bounds.
			JSpinner spinner=new JSpinner(new SpinnerNumberModel());
			((JSpinner.NumberEditor)spinner.getEditor()).getTextField().setInputVerifier(new FormattedTextFieldVerifier());
			// Text that does not parse as an integer, such as "12.5" or "", shows as 0; the stored
			// text stays unchanged until the spinner is moved.
			Integer intValue=new Integer(0);
			try {
				intValue=new Integer(element.parameter[paramNumber]);
			} catch (Exception e) {}
			// The value is set before the listener is attached, so building the spinner does not
			// write to the element.
			spinner.setValue(intValue);
			spinner.addChangeListener(new MySpinnerChangeListener(sourceElement,paramNumber));
			component[paramNumber]=spinner;
			return true;
		}
		return false;
	}

	/**
	 * Accepts input unless it is a formatted text field whose formatter cannot parse its text;
	 * because shouldYieldFocus uses the same test, focus stays in the spinner field while its text
	 * cannot be parsed.
	 */
	public static class FormattedTextFieldVerifier extends InputVerifier {
		public boolean verify(JComponent input) {
			if (input instanceof JFormattedTextField) {
				JFormattedTextField ftf=(JFormattedTextField)input;
				JFormattedTextField.AbstractFormatter formatter=ftf.getFormatter();
				if (formatter!=null) {
					String text=ftf.getText();
					try {
						formatter.stringToValue(text);
						return true;
					} catch (ParseException pe) {
						return false;
					}
				}
			}
			return true;
		}
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}
	}
}
