import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.text.BadLocationException;

/**
 * This class presents a Panel for interactive command buttons to start
 * dialogues of creating interactive elements
 *
 */
public class InteractiveButtonPanel extends JToolBar implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Interactive Button
	 */
	JButton commandButton;

	/**
	 * Main Frame
	 */
	TeachTool mainFrame;

	/**
	 * Constructor of this <CODE>InteractiveButtonPanel</CODE>:
	 * Adds Buttons with actionCommand described in the command
	 * definitions to this InteractiveButtonPanel. Buttons will be added depending
	 * on parameter sourceElement and orientation
	 *
	 * @param mainFrameName main TeachTool Frame
	 * @param sourceElement default sourceElement for button
	 * @param orientation specifies orientation of button panel
	 */
	public InteractiveButtonPanel(TeachTool mainFrameName,
								  MPElement sourceElement,
							      String orientation) {
		super();
		this.mainFrame = mainFrameName;
		mplCommands = mainFrame.mplCommands;
		this.orientation = orientation;
		setBorder(null);
		setRollover(true);
		setFloatable(false);
		for (int i = 0; i < mplCommands.type.length; i++) {
			// Only kinds starting with "interactive" are taken.
			if (mplCommands.kind[i].indexOf("interactive") == 0) {
				if (!mplCommands.icon[i].equals(""))
					commandButton = new JButton(new ImageIcon("images/"+mplCommands.icon[i]+".gif"));
				else commandButton = new JButton(mplCommands.type[i]);
				commandButton.setAlignmentX(0.5f);
			    commandButton.setActionCommand(mplCommands.type[i]);
			    commandButton.setToolTipText(mainFrame.loc(mplCommands.tooltip[i]));
			    commandButton.addActionListener(this);
			    commandButton.setFont(new Font("sansserif", Font.PLAIN, 9));
			    // These types get no button and no place in buttonVector, even when their kind is
			    // interactive.
			    if (!mplCommands.type[i].equals("setAnswerNoImg") &&
			    	!mplCommands.type[i].equals("setChoice") &&
			    	!mplCommands.type[i].equals("setSingleChoice") &&
			    	!mplCommands.type[i].equals("setHotspotImage") &&
			    	!mplCommands.type[i].equals("defineElement") &&
			    	!mplCommands.type[i].equals("setElementPosition") &&
			    	!mplCommands.type[i].equals("showElement") &&
			    	!mplCommands.type[i].equals("hideElement") &&
			    	!mplCommands.type[i].equals("moveElement") &&
			    	!mplCommands.type[i].equals("nextframe") &&
			    	!mplCommands.type[i].equals("setTextElement") &&
			    	!mplCommands.type[i].equals("showFirstElement") &&
			    	!mplCommands.type[i].equals("showLastElement") &&
			    	!mplCommands.type[i].equals("appletArc") &&
			    	!mplCommands.type[i].equals("appletParam") &&
			    	!mplCommands.type[i].equals("appletArcParam") &&
			    	!mplCommands.type[i].equals("appletNew") &&
			    	!mplCommands.type[i].equals("appletPoints") &&
			    	!mplCommands.type[i].equals("setParam") &&
			    	!mplCommands.type[i].equals("hyperref") &&
			    	!mplCommands.type[i].equals("setFilmElement")) {
			    	// checkButtonState pairs entry i here with entry i of the menu's
			    	// interactionMenuItemVector, so this filter and order must match the menu's.
			    	buttonVector.add(commandButton);
			    }
			}
		}
		addButtons(sourceElement);
		checkButtonState();
	}

	/** mplCommands */
	MPLatexCommands mplCommands;

	/**
	 * Temporary set of command buttons
	 */
	Vector buttonVector = new Vector();

	/**
	 * String for orientation of the button panel
	 */
	String orientation;

	/**
	 * Adds Buttons with correct role and source element to the button panel.
	 * @param sourceElement depending sourceElement
	 */
	private void addButtons(MPElement sourceElement) {
		int commandNum;
		String currentGroup = "" ;
		boolean insertSeparator = false;
		// Any value other than "vertical" keeps the default horizontal layout.
		if (orientation.equals("vertical")) setOrientation(JToolBar.VERTICAL);
		for (int i = 0; i < buttonVector.size(); i++) {
			JButton button = (JButton)buttonVector.get(i);
			commandNum = mplCommands.getCommandIndex(button.getActionCommand());
			// A separator goes in only when the group changes after some button of the earlier
			// group was shown.
			if (insertSeparator &&
				!currentGroup.equals(mplCommands.kind[commandNum])) {
				addSeparator();
				insertSeparator = false;
			}
			currentGroup = mplCommands.kind[commandNum];
			// Buttons without an icon stay in buttonVector for enabling but are never shown.
			if (button.getIcon() != null) {
				if (sourceElement != null) {
					for (int j = 0; j < mplCommands.in[commandNum].length; j++) {
						// Matches the exact type or a "type." prefix, so a button allowed only
						// inside one parameter of the element still shows.
						if (mplCommands.in[commandNum][j].equals(sourceElement.type) ||
							mplCommands.in[commandNum][j].indexOf(sourceElement.type+".") == 0) {
							this.add(button);
							insertSeparator = true;
						}
					}
				}
				else {
					this.add(button);
					insertSeparator = true;
				}
			}
		}
		// A group change followed by no shown button can leave a separator at the end, which is
		// dropped here.
		if (getComponentCount() > 0 &&
			getComponent(getComponentCount()-1) instanceof Separator) {
			remove(getComponent(getComponentCount()-1));
		}
	}

	/**
	 * This Method handles a click on a command button. If passive Latex enhancement setting
	 * ({@link TeachTool#latexEditing latexEditing}) is activated, the action will be handed over to
	 * {@link #actionPerformedForLatexEditing(ActionEvent) actionPerformedForLatexEditing(ActionEvent e)}.
	 * Otherwise an MPButtonPanel for specific interactive command will be created at the current
	 * cursor position of the document {@link TeachTool#chosenTextPane chosenTextPane} .
	 * @param e received ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		if (mainFrame.latexEditing) actionPerformedForLatexEditing(e);
		else {
			int selectStart, selectEnd, pos;
			InTextComponent textComponent = null;
			// Only these three commands build an in-text component. All others go through
			// MPButtonPanel below.
			if (e.getActionCommand().equals("multiplechoice") && mainFrame.chosenTextPane != null) {
				textComponent = new MultipleChoicePanel(mainFrame,"","0",mainFrame.chosenTextPane);
			}
			if (e.getActionCommand().equals("hotspot") && mainFrame.chosenTextPane != null) {
				textComponent = new HotspotPanel(mainFrame, new MPElement(mainFrame,""), mainFrame.chosenTextPane);
			}
			if (e.getActionCommand().equals("puzzle") && mainFrame.chosenTextPane != null) {
				textComponent = new PuzzlePanel(mainFrame, new MPElement(mainFrame,""), mainFrame.chosenTextPane);
			}
			if (textComponent != null) {
				if (mainFrame.chosenTextPane != null) {
					// The preferred size is held at the current size during insertion, then
					// cleared so the pane lays out normally again.
					mainFrame.chosenTextPane.setPreferredSize(mainFrame.chosenTextPane.getSize());
					mainFrame.chosenTextPane.insertComponent((Component)textComponent);
					mainFrame.chosenTextPane.setPreferredSize(null);
					textComponent.setCaretBehindPanel();
					textComponent.openEditor();
					if (mainFrame.chosenTextPane != null) mainFrame.chosenTextPane.requestFocus();
				}
			}
			else if ((pos = mplCommands.getCommandIndex(e.getActionCommand())) != -1 &&
				mainFrame.chosenTextPane != null) {
				// Only for text commands, document listeners are off while the opening panel goes
				// in. They are back on before the "_end" panel is inserted.
				if (mplCommands.text[pos]) mainFrame.documentListenersActivated = false;
				MPElement element = new MPElement(mainFrame,e.getActionCommand());
				selectStart = mainFrame.chosenTextPane.getSelectionStart();
				selectEnd = mainFrame.chosenTextPane.getSelectionEnd();
				// Only a non-empty selection is copied, and only into the first parameter named
				// "Link-text".
				if (selectStart < selectEnd) {
					String linkText = mainFrame.chosenTextPane.getTextElements(selectStart,selectEnd);
					for (int i = 0; i < mplCommands.parameter[pos].length; i++) {
						if (mplCommands.parameter[pos][i].equals("Link-text")) {
							element.parameter[i] = linkText;
							break;
						}
					}
				}
				MPButtonPanel buttonPanel = new MPButtonPanel(mainFrame, pos, element);
				mainFrame.chosenTextPane.setPreferredSize(mainFrame.chosenTextPane.getSize());
				mainFrame.chosenTextPane.insertComponent(buttonPanel);
				mainFrame.chosenTextPane.setPreferredSize(null);
				if (mplCommands.text[pos]) {
					mainFrame.documentListenersActivated = true;
					mainFrame.chosenTextPane.setPreferredSize(mainFrame.chosenTextPane.getSize());
					mainFrame.chosenTextPane.insertComponent(
						new MPButtonPanel(mainFrame,pos,new MPElement(mainFrame,e.getActionCommand()+"_end")));
					mainFrame.chosenTextPane.setPreferredSize(null);
					// Each inserted panel takes one position in the document, so stepping back one
					// puts the caret between the opening and closing panels, where the enclosed
					// text goes.
					mainFrame.chosenTextPane.setCaretPosition(mainFrame.chosenTextPane.getCaretPosition()-1);
				}
				// An enabled button on the new panel is clicked straight away to start editing it.
				// The pane is validated first so the panel is laid out.
				if (buttonPanel.button.isEnabled()) {
					mainFrame.chosenTextPane.validate();
					buttonPanel.button.doClick();
				}
				else mainFrame.chosenTextPane.requestFocus();
			}
		}
	}

	/**
	 * This Method handles a click on a command button. The specific MP Latex combination of this ActionEvent command will be
	 * inserted at the current cursor position with placeholders for all needed parameters.
	 * @param e received ActionEvent
	 */
	private void actionPerformedForLatexEditing(ActionEvent e) {
		int pos, caretPosBack = 0;
		String labeledElementType = null;
		String insertString = "";
		if (mainFrame.chosenTextPane == null) return;
		if (e.getActionCommand().equals("subpageref") ||
			e.getActionCommand().equals("infopageref") ||
			e.getActionCommand().equals("layerlink")) {
			int paramNumber = 0;
			if (e.getActionCommand().equals("subpageref")) {
				labeledElementType = "subpage";
				paramNumber = 1;
			}
			else if (e.getActionCommand().equals("infopageref")) {
				labeledElementType = "infopage";
				paramNumber = 1;
			}
			else if (e.getActionCommand().equals("layerlink")) {
				labeledElementType = "layer";
				paramNumber = 0;
			}
			MPElement element = new MPElement(mainFrame, labeledElementType);
			// subpage and infopage keep their label in parameter 1, layer in parameter 0. The new
			// element is added to the tree before the command text is inserted.
			element.parameter[paramNumber] = mainFrame.labeledElements.defineOwnLabel(mainFrame.chosenTextPane,labeledElementType);
			mainFrame.docStruct.tree.addObject(element);
			mainFrame.docStruct.timeLinePanel.setTimes();
			mainFrame.docStruct.phaseColorPanel.setPhaseColors();
		}
		if ((pos = mplCommands.getCommandIndex(e.getActionCommand())) != -1) {
			if (mplCommands.text[pos]) insertString += "\\begin{"+e.getActionCommand()+"}";
			else insertString += "\\"+e.getActionCommand();
			for (int i = 0; i < mplCommands.parameter[pos].length; i++) {
				insertString += "{}";
				caretPosBack += 2;
			}
			if (mplCommands.parameter[pos].length > 0) caretPosBack--;
			if (mplCommands.text[pos]) {
				insertString += "\n"+"\\end{"+e.getActionCommand()+"}";
				caretPosBack += ("\n"+"\\end{"+e.getActionCommand()+"}").length();
			}
			try {mainFrame.chosenTextPane.getDocument().insertString(mainFrame.chosenTextPane.getCaretPosition(), insertString, null); }
			catch (BadLocationException e1) {}
			// The caret goes back from the end of the inserted text to inside the first pair of
			// braces. Example: "\foo" with two parameters inserts "\foo{}{}" and goes back 2*2-1 =
			// 3. A text command adds "\n\end{foo}" (10 characters) to that. With no parameters, a
			// text command's caret ends right after "\begin{foo}".
			if (caretPosBack > 0) mainFrame.chosenTextPane.setCaretPosition(mainFrame.chosenTextPane.getCaretPosition()-caretPosBack);
			mainFrame.chosenTextPane.requestFocus();
		}
	}

	/**
	 * This Method acts with {@link TeachTool#menu menu} to update its Enabling depending
	 * on current selected element in TeachTool. Sets all buttons enabled, that are
	 * enabled with following.
	 * A button is only enabled, if the last selected element in
	 * {@link TeachTool#chosenTextPane chosenTextPane} accepts to set the buttons command type
	 * in it. This is checked with the command arrays sources list {@link MPLatexCommands#in}.
	 */
	public void checkButtonState() {
		boolean activateButton;
		// Without a text pane or source element, every button and its menu item are disabled.
		if (mainFrame.chosenTextPane != null && mainFrame.chosenTextPane.sourceElement != null) {
			int sourceElementNumber;
			String sourceElementType = mainFrame.chosenTextPane.sourceElement.type;
			sourceElementNumber = mplCommands.getCommandIndex(sourceElementType);
			int sourceElementParamNumber = mainFrame.chosenTextPane.sourceParamNumber;
			String textPaneSource = sourceElementType;
			// With a parameter being edited, the source becomes "type.paramName", e.g.
			// "subpage.Text". Matching here is exact, unlike the prefix match in addButtons.
			if (sourceElementParamNumber != -1)
				textPaneSource += "."+mplCommands.parameter[sourceElementNumber][sourceElementParamNumber];
			for (int i = 0; i < buttonVector.size(); i++) {
				activateButton = false;
				String[] allowedIn = mplCommands.in[mplCommands.getCommandIndex(((JButton)buttonVector.get(i)).getActionCommand())];
				for (int j = 0; j < allowedIn.length; j++) {
					if (textPaneSource.equals(allowedIn[j])) {
						activateButton = true;
						break;
					}
				}
				if (activateButton) {
					((JButton)buttonVector.get(i)).setEnabled(true);
					((JMenuItem)mainFrame.menu.interactionMenuItemVector.get(i)).setEnabled(true);
				}
				else {
					((JButton)buttonVector.get(i)).setEnabled(false);
					((JMenuItem)mainFrame.menu.interactionMenuItemVector.get(i)).setEnabled(false);
				}
				// Below tree level 4, subpageref stays disabled whatever the allowed list says.
				if (mainFrame.docStruct.tree.getSelectedNode().getLevel() > 4 &&
					((JButton)buttonVector.get(i)).getActionCommand().equals("subpageref")) {
					((JButton)buttonVector.get(i)).setEnabled(false);
					((JMenuItem)mainFrame.menu.interactionMenuItemVector.get(i)).setEnabled(false);
				}
			}
		}
		else for (int i = 0; i < buttonVector.size(); i++) {
				((JButton)buttonVector.get(i)).setEnabled(false);
				((JMenuItem)mainFrame.menu.interactionMenuItemVector.get(i)).setEnabled(false);
			}
	}
}
