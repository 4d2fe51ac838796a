/*
 * Shows one labelled editor per didactical parameter of an element and writes every edit back into
 * that element's didParameter array. showParameters rebuilds the rows from the command's
 * descriptor strings: "Phase" gets a combo box, "Time (min.)" gets a from/till pair of fields, a
 * descriptor containing a colon gets a disabled field, and any other descriptor gets an editable
 * text field. The inner listeners mark the main frame as changed and add "*" to its title. They
 * then store the new value and refresh either the owning text pane or the document structure's
 * timeline or phase-color panel. sourceElement is set by showParameters, which must run before any
 * listener fires.
 */
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class DidParameterPane extends JPanel {
    private static final long serialVersionUID = 1L;
    TeachTool           mainFrame;
    MPLatexCommands     mplCommands;
    GridBagLayout       gridbag         = new GridBagLayout();
    /**
     * One constraints object is shared by every row, so each setting carries over to later adds
     * until it is changed again; the loop resets fill and weighty per row for that reason.
     */
    GridBagConstraints  c               = new GridBagConstraints();
    MPElement        	sourceElement   = null;
	MPButtonPanel       sourceButtonPanel = null;
	/**
	 * These hold the fields of the most recent "Time (min.)" row; showParameters never sets them
	 * back to null, so they can outlive that row.
	 */
	JTextField          timeFrom;
	JTextField          timeTill;
    
//  Konstruktor
    public DidParameterPane(TeachTool mainFrameName) {
        mainFrame = mainFrameName;
        mplCommands = mainFrame.mplCommands;
        setLayout(gridbag);
        // The titled border wraps 5-pixel empty padding, and the pair is wrapped around whatever
        // border the panel already had.
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
                                                    mainFrame.loc("Didactical Attributes")),
                                                   BorderFactory.createEmptyBorder(5,5,5,5))
                ,getBorder()));
    }
    
//  innere Klasse für die Bearbeitung des DocumentListeners
    protected class MyDocumentListener implements DocumentListener  {
        /**
         * Index into both the descriptor list and the element's didParameter array.
         */
        int paramNumber;
        
        public MyDocumentListener(int num) {
            paramNumber = num;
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
        
        public void makeUpdate(DocumentEvent e) {
            // When this flag is false, edits are ignored entirely, including the changed marker
            // and the title star.
            if(mainFrame.documentListenersActivated) {
                Document doc = e.getDocument();
                mainFrame.fileChanged = true;
                if (!mainFrame.getTitle().endsWith("*")) {
                    mainFrame.setTitle(mainFrame.getTitle()+"*");
                }
                try {
                    if (timeFrom != null) {
                        // An edit in either time field rebuilds the value from both trimmed texts:
                        // from "5" and till "10" give "5-10", while an empty till field gives
                        // "5-".
                        if (doc.equals(timeFrom.getDocument()) ||
                            doc.equals(timeTill.getDocument())) {
                            doc          = timeFrom.getDocument();
                            sourceElement.didParameter[paramNumber] = doc.getText(0, doc.getLength()).trim();
                            doc          = timeTill.getDocument();
                            sourceElement.didParameter[paramNumber] += "-"+(doc.getText(0, doc.getLength()).trim());    
                        } else {
                            // Other fields store their text untrimmed.
                            sourceElement.didParameter[paramNumber] = doc.getText(0, doc.getLength());
                        }
                    } else {
                        sourceElement.didParameter[paramNumber] = doc.getText(0, doc.getLength());
                    }
                } 
                catch (Exception exc) {exc.printStackTrace();}
                // With a button panel, the grandparent of that panel is cast to MPTextPane and
                // redrawn; otherwise the timeline times are recomputed.
                if (sourceButtonPanel != null) {
                	((MPTextPane)sourceButtonPanel.getParent().getParent()).updateTextPane();
                } else {
                	mainFrame.docStruct.timeLinePanel.setTimes();
                }
            }
        }
    }

//    innere Klasse für die Bearbeitung des ActionListeners für JComboBox
	protected class MyActionListener implements ActionListener  {
	    int        paramNumber;

	    public MyActionListener(int num) {
	        paramNumber = num;
	    }
	    public void actionPerformed (ActionEvent e){
	        mainFrame.fileChanged = true;
	        if (!mainFrame.getTitle().endsWith("*")) {
	            mainFrame.setTitle(mainFrame.getTitle()+"*");
	        }
	        // The blank first entry stores an empty string.
	        sourceElement.didParameter[paramNumber] = (String)((JComboBox)e.getSource()).getSelectedItem();
	        if (sourceButtonPanel != null) {
	        	((MPTextPane)sourceButtonPanel.getParent().getParent()).updateTextPane();
	        } else {
	        	mainFrame.docStruct.phaseColorPanel.setPhaseColors();
	        }
	    }
	}

//  innere Klasse für die Bearbeitung des Fokuserhalts eines Eingabefelds
    protected class MyFocusListener implements FocusListener {
        public void focusGained(FocusEvent e) {
            // Focusing any parameter editor clears the main frame's chosen text pane.
            mainFrame.setChosenTextPane(null);
        }
        public void focusLost(FocusEvent e) {}
    }

//  Zeigt die Eingabezeile für Parameter zu einem bestimmten Kommando an 
    public void showParameters(MPElement element, int commandPos, MPButtonPanel srcButtonPanel) {
        sourceElement = element;
        sourceButtonPanel = srcButtonPanel;
        // Old rows are dropped before new ones are added, so repeated calls do not stack editors.
        this.removeAll();
        c.anchor = GridBagConstraints.CENTER;
        // The same j picks the descriptor and the element's value, so element.didParameter must be
        // at least as long as the descriptor list for commandPos.
        for (int j=0; j<mplCommands.didParameter[commandPos].length; j++) {
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weighty = 0;
            JLabel      label;
            int         posColon;
            // A descriptor such as "Label:Info" yields the label loc("Label") + ":  ", and the
            // text after the colon feeds the read-only field further down.
            if ((posColon = mplCommands.didParameter[commandPos][j].indexOf(":"))!=-1) {
                String infoString = mplCommands.didParameter[commandPos][j].substring(0,posColon);
                label = new JLabel(mainFrame.loc(infoString)+":  ");
            } else {
                label = new JLabel(mainFrame.loc(mplCommands.didParameter[commandPos][j])+":  ");
            }
            c.weightx = 0;
            // RELATIVE makes the label the next-to-last cell, and the REMAINDER set below ends the
            // row with the editor.
            c.gridwidth = GridBagConstraints.RELATIVE;
            gridbag.setConstraints(label,c);
            add(label);
            c.weightx = 1;
            c.gridwidth = GridBagConstraints.REMAINDER;
            if (mplCommands.didParameter[commandPos][j].equals("Phase")) {
                JComboBox phaseComboBox = new JComboBox<>(new String[]{"", "Einstiegsphase", "Erarbeitungsphase",
                        "Auswertungsphase", "Kontrollphase", "Vertiefungsphase"});
                // The selection is set before the listener is attached, so showing a stored value
                // does not mark the file changed; a value not in the list leaves the blank entry
                // selected.
                phaseComboBox.setSelectedItem(sourceElement.didParameter[j]);
                phaseComboBox.addActionListener(new MyActionListener(j));
                phaseComboBox.addFocusListener(new MyFocusListener());
                gridbag.setConstraints(phaseComboBox, c);
                add (phaseComboBox);
            } else if (mplCommands.didParameter[commandPos][j].equals("Time (min.)")) {
                String  timeString       = sourceElement.didParameter[j];
                String  timeFromString = "";
                String  timeTillString   = "";
                int     pos;
                // The split is at the first hyphen: "5-10" gives "5" and "10", and "7" gives "7"
                // and an empty till field.
                if (((pos = timeString.indexOf("-")) != -1)) {
                    timeFromString = timeString.substring(0,pos);
                    timeTillString = timeString.substring(pos+1);
                } else {
                    timeFromString = timeString;
                }
                JPanel pane = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
                timeFrom        = new JTextField(timeFromString,4);
                // Both fields report under the same index j, so an edit in either one rewrites the
                // combined value.
                timeFrom.getDocument().addDocumentListener(new MyDocumentListener(j));
                timeFrom.addFocusListener(new MyFocusListener());
                pane.add(timeFrom);
                label     = new JLabel(mainFrame.loc("  till  "));
                pane.add(label);
                timeTill   = new JTextField(timeTillString,4);
                timeTill.getDocument().addDocumentListener(new MyDocumentListener(j));
                timeTill.addFocusListener(new MyFocusListener());
                pane.add(timeTill);
                gridbag.setConstraints(pane, c);
                add(pane);
            } else {
                JTextField jTextField;
                if (posColon != -1) {
                    String infoString = mplCommands.didParameter[commandPos][j].substring(posColon+1);
                    jTextField = new JTextField(mainFrame.loc(infoString));
                    // This field gets no listener, so the element's stored value is neither shown
                    // nor changed.
                    jTextField.setEnabled(false);
                } else {
                    jTextField = new JTextField(sourceElement.didParameter[j]);
                    jTextField.getDocument().addDocumentListener(new MyDocumentListener(j));
                    jTextField.addFocusListener(new MyFocusListener());
                }
                gridbag.setConstraints(jTextField,c);
                add(jTextField);
            }
        }
        // The trailing empty label is the only row with nonzero weighty, so it takes all extra
        // vertical space and keeps the editor rows packed at the top.
        c.anchor = GridBagConstraints.NORTH;
        JLabel label = new JLabel();
        c.weighty = 0.01;
        gridbag.setConstraints(label,c);
        add(label);
    }
}
