/*
 * Runs a slideshow editor wizard of up to three steps each time the action fires, moving between
 * the step dialogs through the string showPanel until it becomes empty. Step 1 edits the label and
 * script element, step 2 builds the defined elements, and step 3 either writes the slideshow or
 * opens a source-code dialog that rewrites the script element's text. The last entries of the main
 * frame's three panel vectors are kept off the vectors except while the step-1 dialog is open.
 * Saving marks the frame as changed and adds an asterisk to its title.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Builds fresh panels and dialogs on every action, so each run of the wizard starts from the
 * current state of the source element.
 */
public class SlideshowActionListener implements ActionListener {
  ParameterPane parameterPane;
  TeachTool mainFrame;
  /**
   * Element being edited; its type decides whether the wizard opens at step 1 or at step 2.
   */
  MPElement sourceElement;
// **************************************************************************
// Constructor
// **************************************************************************  
  public SlideshowActionListener(TeachTool mainFrame, ParameterPane parameterPane, MPElement srcElement) {
    this.mainFrame = mainFrame;
    this.parameterPane = parameterPane;
    this.sourceElement = srcElement;
  }

// **************************************************************************
// actionPerformed
// **************************************************************************
  public void actionPerformed(ActionEvent e) {    
    // Entries taken off the three panel vectors, held here between showings of step 1 and pushed
    // back before each one.
    Object fbPanelForSlEditor1;
    Object stybPanelForSlEditor1;
    Object ibPanelForSlEditor1;
    String showPanel;
    // After Back from step 2 this array is replaced by one without OK, so a return visit to step 1
    // can only go on, cancel or open help.
    String[] buttonsForSlEditor1 = {mainFrame.loc("OK"), mainFrame.loc("Next >"), mainFrame.loc("Cancel"), mainFrame.loc("Help")};
    String[] buttonsForSlEditor2;
    
    // ***********************************************************
    // Show Slideshow-Editor Step 1 Panel in Dialog
    // ***********************************************************
    SlideshowEditorPanel1 slEditor1 = new SlideshowEditorPanel1(mainFrame, sourceElement, parameterPane);
    // Right after the step-1 panel is built, the last entry of each vector is popped, so it is off
    // the vectors until step 1 is actually shown.
    fbPanelForSlEditor1 = mainFrame.fbPanelVector.remove( mainFrame.fbPanelVector.size()-1);
    stybPanelForSlEditor1 = mainFrame.stybPanelVector.remove( mainFrame.stybPanelVector.size()-1);
    ibPanelForSlEditor1 = mainFrame.ibPanelVector.remove( mainFrame.ibPanelVector.size()-1);
    // For an includeSlideshow element the wizard starts at step 2, and step 2 has no Back button,
    // so step 1 is never shown.
    if( !sourceElement.type.equals( "includeSlideshow")) {
      showPanel = "slEditor1";
      buttonsForSlEditor2 = new String[]{mainFrame.loc("< Back"), mainFrame.loc("Next >"), mainFrame.loc("Cancel")};
    }
    else {
      showPanel = "slEditor2";
      buttonsForSlEditor2 = new String[]{mainFrame.loc("Next >"), mainFrame.loc("Cancel")};
    }
    // ***********************************************************
    // slEditor2
    // ***********************************************************
    SlideshowEditorPanel2 slEditor2 = new SlideshowEditorPanel2(this.mainFrame, sourceElement, slEditor1.slideshowLabel, slEditor1.slideshowScriptElement);
    // ***********************************************************
    // slEditor3
    // ***********************************************************
    SlideshowEditorPanel3 slEditor3 = new SlideshowEditorPanel3(this.mainFrame, slEditor2);
    // ***********************************************************
    JOptionPane slEditor1OptPane = new JOptionPane( slEditor1, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttonsForSlEditor1, null);
    // The step 1 and step 2 dialogs are built once and shown again on each visit, so their panels
    // keep their input across Back and Next.
    JDialog slEditor1Dialog = slEditor1OptPane.createDialog( this.mainFrame, this.mainFrame.loc("Slideshow-Editor   Step 1"));
    slEditor1Dialog.setResizable(true); 
    JOptionPane slEditor2OptPane = new JOptionPane( slEditor2, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttonsForSlEditor2, null);
    JDialog slEditor2Dialog = slEditor2OptPane.createDialog( this.mainFrame, this.mainFrame.loc("Slideshow-Editor   Step 2"));
    slEditor2Dialog.setResizable(true); 
    // ***********************************************************
    while( !showPanel.equals("")) {
      // *********************************************************
      // Show Slideshow-Editor Step 1
      // *********************************************************
      if( showPanel.equals("slEditor1")) {
        // Push the held entries back so they are the last ones on the vectors while the modal
        // step-1 dialog is open.
        mainFrame.fbPanelVector.add( fbPanelForSlEditor1);
        mainFrame.stybPanelVector.add( stybPanelForSlEditor1);
        mainFrame.ibPanelVector.add( ibPanelForSlEditor1);
        // ***********************************************************
        slEditor1OptPane.setOptions( buttonsForSlEditor1); 
        slEditor1Dialog.show();
        // Button which was pushed in this dialog
        int retVal = new Vector( Arrays.asList(buttonsForSlEditor1)).indexOf( slEditor1OptPane.getValue()); 
        // Pop them again whatever button was pressed.
        fbPanelForSlEditor1 = mainFrame.fbPanelVector.remove( mainFrame.fbPanelVector.size()-1);
        stybPanelForSlEditor1 = mainFrame.stybPanelVector.remove( mainFrame.stybPanelVector.size()-1);
        ibPanelForSlEditor1 = mainFrame.ibPanelVector.remove( mainFrame.ibPanelVector.size()-1);
        // ***********************************************************
        if( retVal == -1) {
          // Closing the window leaves a value that is not in the button list, so indexOf gives -1
          // and the wizard ends without saving.
          mainFrame.setChosenTextPane(null);
          showPanel = "";
        }
        else if( buttonsForSlEditor1[retVal].equals( this.mainFrame.loc("OK"))) {
          // OK commits step 1 at once: mark the file changed and append one asterisk to the title
          // unless it already ends with one.
          mainFrame.fileChanged = true;
          if( !this.mainFrame.getTitle().endsWith( "*"))
            this.mainFrame.setTitle( this.mainFrame.getTitle() + "*");
          slEditor1.okOption();
          mainFrame.setChosenTextPane(null);
          showPanel = "";
        }
        else if( buttonsForSlEditor1[retVal].equals( this.mainFrame.loc("Next >"))) {
          // Step 2 is shown in this same pass, because its check follows directly.
          showPanel = "slEditor2";
        }
        else if( buttonsForSlEditor1[retVal].equals( this.mainFrame.loc("Help"))) {
          // Help leaves showPanel at slEditor1, so the step-1 dialog opens again on the next pass
          // once the help page is opened.
          mainFrame.fbPanel.openURL( System.getProperty("user.dir") + "/Help/Hilfe/index_diashow.htm");
        }
        else {
          mainFrame.setChosenTextPane(null);
          showPanel = "";
        }
      }
      // *********************************************************
      // Show Slideshow-Editor Step 2
      // *********************************************************
      if( showPanel.equals("slEditor2")) {
        // The editFileChanged flag is false only while the step-2 dialog is open and is set true
        // again after it closes, whatever was pressed.
        mainFrame.editFileChanged = false;
        slEditor2Dialog.show();
        // Button which was pushed in this dialog
        int retVal = new Vector( Arrays.asList(buttonsForSlEditor2)).indexOf( slEditor2OptPane.getValue()); 
        mainFrame.editFileChanged = true;
        // The defined-elements vector is refreshed after every closing, Cancel included, so step 3
        // gets the current list.
        slEditor2.updateDefinedElementsVector();        
        // ***********************************************************
        if( retVal == -1) {
          showPanel = "";
        }
        else if( buttonsForSlEditor2[retVal].equals( this.mainFrame.loc("< Back"))) {
          // Back returns to step 1 with the reduced button set.
          showPanel = "slEditor1";
          buttonsForSlEditor1 = new String[]{mainFrame.loc("Next >"), mainFrame.loc("Cancel"), mainFrame.loc("Help")};
        }
        else if( buttonsForSlEditor2[retVal].equals( this.mainFrame.loc("Next >"))) {
          // Step 3 is shown in this same pass.
          showPanel = "slEditor3";
        }
        else {
          showPanel = "";
        }
      }
      // *********************************************************
      // Show Slideshow-Editor Step 3
      // *********************************************************
      if( showPanel.equals("slEditor3")) {
        // Step 3 gets the same vector object as step 2, so changes made through either panel are
        // seen by both.
        slEditor3.definedElementsVector = slEditor2.definedElementsVector;
        // *********************************************************
        int retVal = JOptionPane.showOptionDialog(  this.mainFrame, slEditor3, this.mainFrame.loc("Slideshow-Editor   Step 3"),
                                          JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,           
                                          null, new Object[] {this.mainFrame.loc("Finish"), this.mainFrame.loc("< Back"), this.mainFrame.loc("Cancel"), this.mainFrame.loc("Insert Source Code")}, null);
        // ***********************************************************
        if( retVal == 0) {
          // Index 0 is Finish; the indexes follow the order of the option array above, and closing
          // the dialog gives -1, which falls to the last branch.
          if( slEditor3.oneAfterTheOther.isSelected()) {
            // *************************************************************************************************
            // with 'oneAfterTheOtherOption' put all definedElements geometrically one below the other  (if possible)
            // *************************************************************************************************
            if( !slEditor2.showOneAfterTheOtherOption()) {
              // When step 2 reports that the one-after-another layout is not possible, continue
              // goes back to the loop test with showPanel still slEditor3, so step 3 is shown
              // again.
              showPanel = "slEditor3";
              continue;
            }
            else {
              // The one-after-another path commits step 1 only; setSlideshow is called on the
              // other path.
              slEditor1.okOption();
              showPanel = "";
            }
          }
          else {
            // Step 1 is committed before step 3 writes the slideshow.
            slEditor1.okOption();
            slEditor3.setSlideshow();
            showPanel = "";
          }
        }
        else if( retVal == 1)
          showPanel = "slEditor2";
        else if( retVal == 2)
          showPanel = "";
        else if( retVal == 3)
          showPanel = openSourceCodeDialog( slEditor1, slEditor2);          
        else {
          // Any other value, such as closing the dialog, ends the wizard.
          showPanel = "";
        }
      }
    }
    // Every exit path from the loop pops one more entry from each vector.
    this.mainFrame.fbPanelVector.remove( this.mainFrame.fbPanelVector.size()-1);
    this.mainFrame.stybPanelVector.remove( this.mainFrame.stybPanelVector.size()-1);
    this.mainFrame.ibPanelVector.remove( this.mainFrame.ibPanelVector.size()-1);
    if( slEditor1Dialog != null)
      slEditor1Dialog.dispose();
    if( slEditor2Dialog != null)
      slEditor2Dialog.dispose();
    // The chosen text pane is cleared on every exit, after both dialogs are disposed.
    mainFrame.setChosenTextPane(null);
  }

// **************************************************************************
// Open Source Code Dialog
// **************************************************************************
  private String openSourceCodeDialog( SlideshowEditorPanel1 slEditor1, SlideshowEditorPanel2 slEditor2) {
    // Returns the next wizard state: empty after the script has been written, slEditor3 when the
    // user backs out at either prompt.
    JPanel sourceCodeScriptPane = new JPanel(); 
    // Rows and columns: a short read-only area for the defined elements above a larger editable
    // area for the source.
    JTextArea definedElementsScriptArea = new JTextArea( 7, 70);
    JTextArea sourceCodeScriptArea = new JTextArea( 20, 70);
    sourceCodeScriptPane.setLayout( new BorderLayout());
    // An empty defined-elements script is replaced by a notice so the upper area is never blank.
    definedElementsScriptArea.setText(slEditor2.getDefinedElementsScript());
    if( definedElementsScriptArea.getText().equals( ""))
      definedElementsScriptArea.setText( mainFrame.loc( "No Elements defined!"));
    // Caret at 0 so the scroll pane opens at the first line.
    definedElementsScriptArea.setCaretPosition(0);
    // Shown read-only; when there is no layer the script below takes the defined elements directly.
    definedElementsScriptArea.setEnabled(false);
    sourceCodeScriptPane.add( new JScrollPane( definedElementsScriptArea), "North");         
    sourceCodeScriptPane.add( new JScrollPane( sourceCodeScriptArea), "South");
    int retVal = JOptionPane.showOptionDialog(  this.mainFrame, sourceCodeScriptPane, mainFrame.loc("Source Code"),
                                                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE,           
                                                null, new Object[] {mainFrame.loc("Insert"), mainFrame.loc("Cancel")}, null);    
    if( retVal == 0) {
      // Even after Insert, nothing is written until the user answers Yes to this warning.
      retVal = JOptionPane.showConfirmDialog( this.mainFrame, mainFrame.loc( "This is for experts!\nDo you want to override your original Slideshow?"),
                                                              mainFrame.loc( "Override original Slideshow"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null);
      // Anything but Yes goes back to step 3 without writing anything.
      if( retVal != JOptionPane.YES_OPTION)
        return( "slEditor3");
      // Mark the file changed and append one asterisk to the title unless it already ends with
      // one.
      mainFrame.fileChanged = true;
      if( !this.mainFrame.getTitle().endsWith( "*"))
        this.mainFrame.setTitle( this.mainFrame.getTitle() + "*");
      slEditor1.okOption();
      // Write definedElements to TextPane
      if( slEditor2.isSlideshowOnLayer) {
        // On a layer the defined elements are moved to the layer and the script text is cleared;
        // otherwise the script text is reset to the defined-elements script, and in both cases the
        // typed source is appended below.
        slEditor2.removeDefinedElementsFromLayer();
        slEditor2.writeDefinedElementsToLayer();
        slEditor2.slideshowScriptElement.text = "";
      }
      else
        slEditor2.slideshowScriptElement.text = slEditor2.getDefinedElementsScript();
      // Write sourceCodeScript to TextPane  
      String sourceCodeScript = sourceCodeScriptArea.getText().trim();
      // When user will change only the sourceCodeScript - not the open- and closetags: 
      if( sourceCodeScript.startsWith( "\\openFilmscript{") && (sourceCodeScript.indexOf( "}") != -1))
        sourceCodeScript = sourceCodeScript.substring( sourceCodeScript.indexOf( "}")+1);
      // Example: "\openFilmscript{demo} step1 \closeFilmscript" loses everything up to its first }
      // above, then the close tag here, leaving " step1 ", which the trim below turns into
      // "step1".
      if( sourceCodeScript.endsWith( "\\closeFilmscript"))
        sourceCodeScript = sourceCodeScript.substring( 0, sourceCodeScript.length()-"\\closeFilmscript".length());        
      sourceCodeScript = sourceCodeScript.trim(); 
      // Appended rather than assigned, so on the non-layer path the defined-elements script comes
      // first.
      slEditor2.slideshowScriptElement.text += sourceCodeScript;
      return( "");
    }
    // Cancel or closing the source dialog goes back to step 3 without writing anything.
    return( "slEditor3");
  }
}
