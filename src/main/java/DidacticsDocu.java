import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
* Class for displaying a didactics documentation on the article/module's didactics
*/
public class DidacticsDocu {

  // Global ---------------------------------------------------------------------------

  TeachTool mainFrame;
  /**
   * Taken from mainFrame once, when the object is constructed.
   */
  private MPLatexCommands mplCommands;
  
  // Constructor ----------------------------------------------------------------------
  
  /**
  * Constructor: initialize globals
  */
  public DidacticsDocu(TeachTool mainFrameName) {
    mainFrame = mainFrameName;
    mplCommands = mainFrame.mplCommands;
    
    // Builds and shows the dialog straight from the constructor.
    getDidacticsInfo();
  }
  
  
  // Create Didactics Docu table element given an MPElemet ----------------------------
  
  /**
  * Shows a didactics table of the current module in a dialog
  */
  private void getDidacticsInfo() {
    
    MPElement initElement = null;
    int phaseMinTime = 0;
    int phaseMaxTime = 0;
    int sumMinTime   = 0;
    int sumMaxTime   = 0;
    // Stays null until the first activity is found; null at the end means the table has only its
    // header row.
    String phase = null; // Currently collected phase
    String phaseChapters = ""; // Chapters of current phase
    String phaseActivities = ""; // Activities of current phase
    // Chapters with no activity in between are appended directly to each other, and are used up by
    // the next activity.
    String currentChapter = ""; // Collect chapter title if there are no activities
    DefaultMutableTreeNode node;
    
    // Table with 4 cells
    String outputTable = "<table border=2 width=\"100%\"><tr>"+
                         "<td><b>Zeit</b></td>"+         // Zeit: [min]
                         "<td><b>Phase</b></td>"+        // Lehr-/Lernphase
                         "<td><b>Kapitel: Lernziel</b></td>"+ // Abschnitt: Lernziel
                         "<td><b>Aktivit\u00e4ten</b></td></tr>";         // Lehrmaterialien, Lehrmethoden, Sozialformen                   

    // Parse text-pane and parameters
    mainFrame.tPane.getText();
    // Return values are discarded.
    mainFrame.pPane.getTextParameters();
    // getNextNode walks the tree in preorder. Deeper nodes are visited but skipped by the level
    // test below.
    node = mainFrame.docStruct.tree.rootNode;
    
    // Go through all current module's elements and collect data for each phase.
    // When an activity with a different phase is found, a table row for the previous phase is created.
    
    while(node != null) {
      
      // Go through first 3 levels to collect elements "init", "chapterMulti" and activities
      // (with all there settuings)
      if(node.getLevel() <= 3) {
        // Every user object on the first levels must be an MPElement, or this cast throws.
        MPElement element = (MPElement)node.getUserObject();
        
        // Detect type, parameter and didParaemters
        int commandPos = mplCommands.getCommandIndex(element.type);
        
        // Act depending on type
        if(element.type.equals("init")) {
          initElement = element;
        }
        // ChapterMulti. Setting title 
        else if(element.type.equals("chapterMulti")) {
          // Title of next chapter with activities
          currentChapter += MPLatexTranslator.latexToText(element.parameter[0], true, false, false, mainFrame, null)+": "+
                            element.didParameter[0];
        }
        // Activity. Do nothing if commandPos is -1 or if command has not all 3 parameters (empty string)
        else if(commandPos != -1 && mplCommands.didParameter[commandPos].length > 2 &&
            mplCommands.didParameter[commandPos][1].equals("Phase")) {
          // If old and current phase are not equal, and this is not the initial reading run,
          // a phase-table-row is generated from the old phase
          if(phase != null && !phase.equals(element.didParameter[1])) {
            // Add all sums to table and start a new phase calculation
            outputTable += "<tr><td>"+phaseMinTime+"-"+phaseMaxTime+"</td><td>"+
                           phase+"</td><td>"+phaseChapters+"</td><td>"+phaseActivities+"</td></tr>";
            phaseMinTime = 0;
            phaseMaxTime = 0;
            phaseChapters = "";
            phaseActivities = "";
          }
          // Set current phase to new phase
          phase = element.didParameter[1];
          // A "<br>" goes in only between two non-empty chapter entries.
          if(!phaseChapters.equals("") && !currentChapter.equals("")) {
            phaseChapters += "<br>";    // Add <BR> if there are already chapters stored
          }
          phaseChapters += currentChapter; // Add chapters to table
          currentChapter = "";
          // Min/Max-Time
          try {
            // "45" adds 45 to both minimum and maximum; "45-90" adds 45 to the minimum and 90 to
            // the maximum. Activities "10-20" and then "15" give 25-35.
            String timeString = element.didParameter[0]; // Time. E.g. "45" or "45-90"
            int pos;
            // There is a "-" in the time-string
            if((pos = timeString.indexOf("-")) != -1) {
              phaseMinTime      += Integer.parseInt(timeString.substring(0, pos)); 
              sumMinTime        += Integer.parseInt(timeString.substring(0, pos)); 
              phaseMaxTime      += Integer.parseInt(timeString.substring(pos+1));
              sumMaxTime        += Integer.parseInt(timeString.substring(pos+1));
            }
            else { // No "-"
              phaseMinTime      += Integer.parseInt(timeString); 
              sumMinTime        += Integer.parseInt(timeString); 
              phaseMaxTime      += Integer.parseInt(timeString);
              sumMaxTime        += Integer.parseInt(timeString);
            }
          }
          catch(NumberFormatException nfe) { // Time entry is not a valid number
          }
          // Add activity if not already in string
          if(phaseActivities.indexOf(mplCommands.didParameter[commandPos][2].substring("Activity:".length())) == -1) {
            if(!phaseActivities.equals("")) {
              phaseActivities += ", ";    // Add separator if there are already activities stored
            }
            // Cut off the "Activity:" prefix
            phaseActivities += mplCommands.didParameter[commandPos][2].substring("Activity:".length());    
          }
                
        }
      }
      // Goto next node in tree
      node = node.getNextNode();
    }

    // Create html-output text from basic ouput
    // If there is no initialization element, throw in an empty one
    if(initElement == null) {
      initElement = new MPElement(mainFrame, "init");
    }
    
    // Create output string
    String output = "<html>"+
                    "<center><b><font size=\"+2\">"+
                    initElement.parameter[1]+  // Title of module
                    "</font></b></center>"+
                    "<p>"+
                    "<b>Zielgruppe:</b> "+initElement.didParameter[0]+"<br>"+ // Audience:
                    "<b>Bearbeitungszeit (min.):</b> "+sumMinTime+"-"+sumMaxTime+"<br>"+ // Estimated Time (minutes):
                    "<b>Lernziel:</b> "+initElement.didParameter[1]+"<br>"+ // Learning Goal:
                    "<b>Lehr-/Studienplan-Verankerung:</b> "+initElement.didParameter[2]+"<br>"; // University/High School/Apprenticeship...-plan-anchoring
    // Add table to output text
    if(phase != null) {
      // Applies only to the last row written here.
      if(phase.equals("")) {
        phase = "&nbsp;"; // If there was no phase entry, insert a space
      }
      // Add current 'previous phase'
      outputTable += "<tr><td>"+phaseMinTime+"-"+phaseMaxTime+"</td><td>"+
                     phase+"</td><td>"+phaseChapters+"</td><td>"+phaseActivities+"</td></tr>";
    }
    outputTable += "</table>";
    output += outputTable;
    output += "</html>";
    
    // Show output in a JEditorPanel within a JScrollPanel in a JDialog with a Close-button
    JEditorPane editorPane = new JEditorPane("text/html", output);
    editorPane.setEditable(false);
    // Starts the view at the top of the document.
    editorPane.setCaretPosition(0);
    JScrollPane scrollPane = new JScrollPane(editorPane);
    // Modal, so setVisible(true) below blocks until the dialog is closed.
    final JDialog dialog = new JDialog(mainFrame, mainFrame.loc("Didactics Documentation"), true);
    MPButton closeButton = new MPButton(mainFrame.loc("Close"));
    closeButton.addActionListener (new ActionListener () {
      public void actionPerformed(ActionEvent e) {
        // Hidden first, then its resources released.
        dialog.setVisible(false);
        dialog.dispose();
      }
    });
    JPanel closePanel = new JPanel();
    closePanel.add(closeButton);
    // Content-pane
    JPanel contentPane = new JPanel(new BorderLayout());
    contentPane.add(scrollPane, BorderLayout.CENTER);
    contentPane.add(closePanel, BorderLayout.PAGE_END);
    contentPane.setOpaque(true);
    dialog.setContentPane(contentPane);
    dialog.setSize(new Dimension(700, 600));
    dialog.setLocationRelativeTo(mainFrame);
    dialog.setVisible(true);
    // Reached only after the modal dialog has been closed, so the stored reference is to a
    // disposed dialog.
    mainFrame.didacticsCheckDialog = dialog;
  }

  
}
