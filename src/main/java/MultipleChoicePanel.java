/*
 * Shows a multiple-choice question embedded in a styled text pane: the question text on the left
 * and one button plus read-only text pane per choice in the centre. Pressing the mouse anywhere on
 * it first moves the caret of the enclosing pane just past the panel, then opens a modal editor.
 * If the editor is confirmed, its question, points and choices replace the stored ones and the
 * rows are rebuilt. getLatexText writes the stored question, points and choices out as a
 * multiplechoice block.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.StyledDocument;

/**
*	A MultipleChoicePanel.
*/
public class MultipleChoicePanel extends JPanel implements InTextComponent{

    private static final long serialVersionUID = 1L;

    /**
     * Shared frame state: openEditor sets its chosenTextPane and pops the last entry of its three
     * panel vectors.
     */
    TeachTool mainFrame;

    /**
     * Text-element string passed to setTextElements and written unchanged into the first LaTeX
     * argument.
     */
    String questionString;
    String pointsString;
    /**
     * The pane whose document holds this panel; the caret search and the empty-panel deletion both
     * work on it.
     */
    MPTextPane sourceTextPane;

    /**
     * "Multiple Choice" gives check boxes and any other value gives radio buttons; "Single Choice"
     * also switches the LaTeX command to setSingleChoice.
     */
    String multipleChoiceType = "Multiple Choice";

    // Vector with all choices as MPElements, holding the choice text and whether it is selected.
    Vector choicesVector = new Vector();

    MPTextPane questionTextPane;
    JPanel choicesPanel = new JPanel();

    /**
     * One layout serves both questionPanel and choicesPanel, and c is reused for every component,
     * so its fields must be reset before each setConstraints.
     */
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

 /**
  * Creates a new instance of MultipleChoicePanel
  * @param question string for the question
  * @param points string for the points
  * @param srcTextPane main textpane
  */
  public MultipleChoicePanel(TeachTool mainFrameName, String question, String points, MPTextPane srcTextPane){
    mainFrame=mainFrameName;
    questionString = question;
    pointsString = points;
    sourceTextPane = srcTextPane;

    // Transparent by default, so a background only shows while setSelected(true) has made the
    // panel opaque.
    this.setOpaque(false);
    this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0,2,0,2), BorderFactory.createLineBorder(Color.black)));
    this.setLayout(new BorderLayout());
    this.setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
    this.addMouseListener(new OpenEditorMouseListener());

    questionTextPane = new MPTextPane(mainFrame);
    questionTextPane.addMouseListener(new OpenEditorMouseListener());
    // Disabled so the question cannot be edited in place; presses go to the listener, which opens
    // the editor.
    questionTextPane.setEnabled(false);
    questionTextPane.setOpaque(false);
    questionTextPane.setTextElements(questionString);
    // Runs after setTextElements, because the embedded components it adjusts exist only once the
    // text is set.
    disableActionListeners(questionTextPane);
    JPanel questionPanel = new JPanel(gridbag);
    questionPanel.setOpaque(false);
    questionPanel.add(questionTextPane);

    this.add(questionPanel,  BorderLayout.WEST);

    choicesPanel.setOpaque(false);
    choicesPanel.setLayout(gridbag);
    // choicesVector is still empty here, so the centre stays empty until an editor confirmation
    // fills it.
    refreshChoicesPanel();

    this.add(choicesPanel,BorderLayout.CENTER);

  }

 /**
  * Sets the caret behind this panel.
  */
  public void setCaretBehindPanel(){
    mainFrame.chosenTextPane=sourceTextPane;
    StyledDocument doc = mainFrame.chosenTextPane.getStyledDocument();
    Enumeration en;
    Object attributeKey = new Object();
    Object attributeObj;
    int textLength = sourceTextPane.doc.getLength();
    // Checks each offset for a character attribute named "component" that holds this panel.
    // attributeKey is not reset between offsets, so once the key is found it is reused for every
    // later offset.
    for (int i=0;i<textLength;i++){
      en = doc.getCharacterElement(i).getAttributes().getAttributeNames ();
      while (en.hasMoreElements() && !attributeKey.toString().equals("component")){
        attributeKey = en.nextElement();
      }
      attributeObj = doc.getCharacterElement(i).getAttributes().getAttribute(attributeKey);
      if (attributeObj!= null && (attributeObj instanceof MultipleChoicePanel)
        && ((MultipleChoicePanel)attributeObj).equals(this)){
        // The panel occupies one character, so i+1 puts the caret right after it. For example, a
        // panel at offset 5 gives caret 6, and openEditor later deletes offset 5 when the panel is
        // empty.
        mainFrame.chosenTextPane.setCaretPosition(i+1);
        break;
      }
    }
  }

 /**
  * Open editor panel as a dialog, replace data on click of "ok" button in editor panel.
  */
  public void openEditor(){
    MultipleChoiceEditor mcEditor = new MultipleChoiceEditor(mainFrame, this);
    JOptionPane optPane= new JOptionPane(mcEditor, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null);
    JDialog dialog = optPane.createDialog(mainFrame, mainFrame.loc("MultipleChoice-Editor"));
    dialog.setResizable(true);
    // Blocks until the dialog closes.
    dialog.show();
    int option = -1;
    MPElement element;
    try{
        // getValue holds an Integer only when a button was pressed. Any other value throws inside
        // the try, so option stays -1 and is treated as cancel.
        option = ((Integer) optPane.getValue()).intValue();
    }
    catch(Exception e){};
    // YES_OPTION and OK_OPTION share the value 0, so this branch is the OK button.
    if (option == JOptionPane.YES_OPTION){
      questionString= mcEditor.questionTextPane.getTextElements();
      questionTextPane.setTextElements(questionString);
      disableActionListeners(questionTextPane);
      pointsString = mcEditor.points.getValue()+"";
      // Rebuilds the choices by pairing entry i of the editor's text panes with entry i of its
      // buttons. Each choice stores its text in parameter[0] and "true" or "false" in
      // parameter[1].
      choicesVector.removeAllElements();
      for (int i=0; i<mcEditor.choiceTextsVector.size();i++){
        element = new MPElement(mainFrame, "setChoice");
        element.parameter[0]=((MPTextPane)(mcEditor.choiceTextsVector.get(i))).getTextElements();
        if (mcEditor.choicesVector.get(i) instanceof JCheckBox){
          element.parameter[1]=((JCheckBox)(mcEditor.choicesVector.get(i))).isSelected()+"";
        }
        else{
          element.parameter[1]=((JRadioButton)(mcEditor.choicesVector.get(i))).isSelected()+"";
        }
        choicesVector.add(element);
      }
      refreshChoicesPanel();
      validate();
      // validate re-lays out the new rows, then the enclosing pane is refreshed so the changed
      // size is shown.
      sourceTextPane.updateTextPane();
    }
    // Runs on both OK and cancel, removing one last entry from each vector, so each must be
    // non-empty here.
    mainFrame.fbPanelVector.remove(mainFrame.fbPanelVector.size()-1);
    mainFrame.stybPanelVector.remove(mainFrame.stybPanelVector.size()-1);
    mainFrame.ibPanelVector.remove(mainFrame.ibPanelVector.size()-1);

    // The panel is deleted if the question and every choice text are blank after trimming. For
    // example, question "  " with choices "" and " " leaves remove true.
    boolean remove=true;
    if (!questionString.trim().equals("")){
      remove=false;
    }
    for (int i=0; i< choicesVector.size() &remove;i++){
      if (!((MPElement)(choicesVector.get(i))).parameter[0].trim().equals("")){
        remove=false;
      }
    }
    if (remove){
      try{
        // Deletes the character just before the caret, which is the panel only because
        // setCaretBehindPanel ran first. Failures such as a caret at 0 are printed, not thrown.
        sourceTextPane.getDocument().remove(sourceTextPane.getCaretPosition()-1, 1);
      }
      catch(Exception e){
        e.printStackTrace();
      }
    }
    if (dialog!=null){
      dialog.dispose();
    }
    sourceTextPane.requestFocus();
  }

 /**
  * Returns LaTeX text for this multiplechoicepanel.
  */
  public String getLatexText(){
    String retString="";
    String choiceType = "setChoice";
    if (multipleChoiceType.equals("Single Choice")){
      choiceType = "setSingleChoice";
    }
    // Arguments are inserted as-is. Question "Q", points "2" and one selected choice "A" give
    // \begin{multiplechoice}{Q}{2}, then \setChoice{A}{true}, then \end{multiplechoice}, each on
    // its own line.
    retString+="\\begin{multiplechoice}{"+ questionString+ "}{"+pointsString+"}\n";
    for (int i=0; i<choicesVector.size(); i++){
      retString+="\\"+choiceType+"{"+((MPElement)(choicesVector.get(i))).parameter[0]+"}{"+((MPElement)(choicesVector.get(i))).parameter[1]+"}\n";
    }
    retString+="\\end{multiplechoice}";
    return retString;
  }

  public void refreshChoicesPanel(){
    MPElement element;
    MPTextPane tPane;

    JCheckBox checkBox =null;
    JRadioButton radioButton = null;

    // Clears and rebuilds every row from choicesVector on each call.
    choicesPanel.removeAll();
    for (int i=0; i<choicesVector.size(); i++){
      element = (MPElement)choicesVector.get(i);
      if (multipleChoiceType.equals("Multiple Choice")){
        // Boolean.valueOf is true only for "true", ignoring case; any other stored value shows
        // unchecked.
        checkBox = new JCheckBox("", Boolean.valueOf(element.parameter[1]).booleanValue());
        checkBox.setOpaque(false);
        // The listener gets the stored state so it can force the button back to it after a user
        // click.
        checkBox.addChangeListener(new CheckBoxRadioButtonChangeListener(Boolean.valueOf(element.parameter[1]).booleanValue()));
        checkBox.addMouseListener(new OpenEditorMouseListener());
      }
      else{
        radioButton = new JRadioButton("", Boolean.valueOf(element.parameter[1]).booleanValue());
        radioButton.setOpaque(false);
        radioButton.addChangeListener(new CheckBoxRadioButtonChangeListener(Boolean.valueOf(element.parameter[1]).booleanValue()));
        radioButton.addMouseListener(new OpenEditorMouseListener());
      }


      // Resets c after the previous text pane set BOTH and weight 1; otherwise the button would
      // stretch.
      c.weightx = 0.0; //reset to default
      c.weighty=0;
      c.fill = GridBagConstraints.NONE;
      // RELATIVE puts the button in the next-to-last cell, and the text pane's REMAINDER then ends
      // the row, so each choice takes one row.
      c.gridwidth = GridBagConstraints.RELATIVE;
      if (multipleChoiceType.equals("Multiple Choice")){
        gridbag.setConstraints(checkBox, c);
        choicesPanel.add(checkBox);
      }
      else{
        gridbag.setConstraints(radioButton, c);
        choicesPanel.add(radioButton);
      }

      tPane = new MPTextPane(mainFrame, sourceTextPane.sourceElement, -1, null);
      tPane.setOpaque(false);
      tPane.setEnabled(false);
      tPane.addMouseListener(new OpenEditorMouseListener());
      tPane.setFocusable(false);
      tPane.setTextElements(element.parameter[0]);
      disableActionListeners(tPane);
      // Only the text pane takes extra width and height.
      c.weightx = 1.0;
      c.weighty=1;
      c.fill = GridBagConstraints.BOTH;
      c.gridwidth = GridBagConstraints.REMAINDER;
      gridbag.setConstraints(tPane, c);
      choicesPanel.add(tPane);
    }

  }

 /**
  * Disables all actionlisteners on the buttons in the textpane.
  */
  private void disableActionListeners(MPTextPane tPane){
    StyledDocument doc = tPane.getStyledDocument();
    int textLength = doc.getLength();
    Enumeration en;
    Object attributeKey = new Object();
    Object attributeObj;
    // Uses the same "component" attribute scan as setCaretBehindPanel. Embedded button, equation
    // and HTML-only panels have their own handling flag cleared and get a listener, so pressing
    // them opens this editor instead.
    for (int i=0;i<textLength;i++){
      en = doc.getCharacterElement(i).getAttributes().getAttributeNames ();
      while (en.hasMoreElements() && !attributeKey.toString().equals("component")){
        attributeKey = en.nextElement();
      }
      attributeObj = doc.getCharacterElement(i).getAttributes().getAttribute(attributeKey);
      if (attributeObj!= null){
        if (attributeObj instanceof MPButtonPanel){
          MPButtonPanel buttonPanel = (MPButtonPanel)attributeObj;
          buttonPanel.actionListenerActivated=false;
          buttonPanel.label.addMouseListener(new OpenEditorMouseListener());
          buttonPanel.button.addMouseListener(new OpenEditorMouseListener());
          buttonPanel.button.setFocusable(false);
        }
        else if (attributeObj instanceof HotEqnPanel){
          HotEqnPanel eqnPanel = (HotEqnPanel)attributeObj;
          eqnPanel.mouseListenerActivated=false;
          eqnPanel.eqn.addMouseListener(new OpenEditorMouseListener());
        }
        else if (attributeObj instanceof OnlyInHtmlPanel){
          OnlyInHtmlPanel htmlPanel = (OnlyInHtmlPanel)attributeObj;
          htmlPanel.mouseListenerActivated=false;
          htmlPanel.addMouseListener(new OpenEditorMouseListener());
        }
      }
    }
  }

  /**
   * Recolours only the question and the choice text panes; the choice buttons keep their colours.
   */
  public void setSelected(boolean selected, MPTextPane tPane){
    if (selected){
      for (int i=0; i<choicesPanel.getComponentCount();i++){
        if (choicesPanel.getComponent(i) instanceof MPTextPane){
          ((MPTextPane)(choicesPanel.getComponent(i))).setForeground(tPane.getSelectedTextColor());
        }
      }
      questionTextPane.setForeground(tPane.getSelectedTextColor());
      // Opacity is required for the selection background to be painted.
      setOpaque(true);
      setBackground(tPane.getSelectionColor());
    }
    else{
      for (int i=0; i<choicesPanel.getComponentCount();i++){
        if (choicesPanel.getComponent(i) instanceof MPTextPane){
          ((MPTextPane)(choicesPanel.getComponent(i))).setForeground(Color.black);
        }
      }
      questionTextPane.setForeground(Color.black);
      setOpaque(false);
    }
    repaint();
  }


 /**
  * Mouselistener for this MultipleChoicePanel.
  *
  */
  public class OpenEditorMouseListener implements java.awt.event.MouseListener{
    public OpenEditorMouseListener(){
    }
    public void mouseEntered(java.awt.event.MouseEvent mouseEvent) {
    }
    public void mouseExited(java.awt.event.MouseEvent mouseEvent) {
    }
    public void mouseClicked(java.awt.event.MouseEvent mouseEvent) {
    }
    public void mousePressed(java.awt.event.MouseEvent mouseEvent) {
      // Order matters: the caret must sit behind the panel before openEditor, whose empty-panel
      // deletion removes the character before the caret.
      setCaretBehindPanel();
      openEditor();
    }
    public void mouseReleased(java.awt.event.MouseEvent mouseEvent) {
    }
  }

  /**
   * Pins a button to the state it was built with. When a click changes it, doClick flips it back.
   * For example, stored false, click gives true, doClick restores false, and the resulting change
   * event matches so the loop stops.
   */
  public static class CheckBoxRadioButtonChangeListener implements javax.swing.event.ChangeListener{
    boolean isSelected;
    CheckBoxRadioButtonChangeListener(boolean isSelected){
      this.isSelected=isSelected;
    }
    public void stateChanged(javax.swing.event.ChangeEvent changeEvent) {
      if (changeEvent.getSource() instanceof JCheckBox){
        if (((JCheckBox)(changeEvent.getSource())).isSelected()!=isSelected){
          ((JCheckBox)(changeEvent.getSource())).doClick();
        }
      }
      else{
        // Any source that is not a JCheckBox is cast to JRadioButton.
        if (((JRadioButton)(changeEvent.getSource())).isSelected()!=isSelected){
          ((JRadioButton)(changeEvent.getSource())).doClick();
        }
      }
    }
  }
}
