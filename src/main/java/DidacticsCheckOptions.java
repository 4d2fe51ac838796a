import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
* Lets the user choose the parameters for the didactics-check.
* If "User defined-Rules" is selected, the used did. rules can be
* defined in the options of the rules-panel
*/
public class DidacticsCheckOptions extends JPanel {

  
// Global ----------------------------------------------------------------------------

  private static final long serialVersionUID = 1L;
  TeachTool mainFrame;                             // Reference to MainFrame
  /**
   * Shared by every row in the rules panel; each add call sets gridwidth before setConstraints,
   * because GridBagLayout keeps a copy of the constraints and later changes to c do not move
   * components already added.
   */
  GridBagLayout gridbag = new GridBagLayout();     // Layout for options-GUI
  GridBagConstraints c = new GridBagConstraints(); // Constraints for Layout 
  // Combobox for selection of the rules-panel
  JComboBox rulesCombobox;
  // Panels
   JPanel rulesPanel = new JPanel(); // Panel for the rules
  // Checkboxes
   JCheckBox minNumChapterActive = new JCheckBox();
   JCheckBox maxNumChapterActive = new JCheckBox();
   JCheckBox maxNumPagesActive = new JCheckBox();
   JCheckBox minNumWSExsActive = new JCheckBox();
   JCheckBox maxNumPagesPerChapterActive = new JCheckBox();
   JCheckBox paranoPosActive = new JCheckBox();
   JCheckBox parathPosActive = new JCheckBox();
   JCheckBox paraquPosActive = new JCheckBox();
   JCheckBox maxNumParagraphsActive = new JCheckBox();
   JCheckBox maxNumParathActive = new JCheckBox();
   JCheckBox maxNumWordsPerPageActive = new JCheckBox();
   JCheckBox imageOrAppletOnPageActive = new JCheckBox();
   JCheckBox maxNumWordsPerParagraphActive = new JCheckBox();
   JCheckBox parathWithHighActive = new JCheckBox();
   JCheckBox paraquIsInteractiveActive = new JCheckBox();
  // Spinners
   JSpinner minNumChaptersSpinner = new JSpinner();
   JSpinner maxNumChaptersSpinner = new JSpinner();
   JSpinner maxNumPagesSpinner = new JSpinner();
   JSpinner minNumWSExsSpinner = new JSpinner();
   JSpinner maxNumPagesPerChapterSpinner = new JSpinner();
   JSpinner paranoPosSpinner = new JSpinner();
   JSpinner parathPosSpinner = new JSpinner();
   JSpinner paraquPosSpinner = new JSpinner();
   JSpinner maxNumParagraphsSpinner = new JSpinner();
   JSpinner maxNumParathSpinner = new JSpinner();
   JSpinner maxNumWordsPerPageSpinner = new JSpinner();
   JSpinner maxNumWordsPerParagraphSpinner = new JSpinner();
  // Para-position directions
   String[] directions = {"under first", "not under first", "on page"};
   /**
    * Localized labels shown in the position comboboxes, in the same order as directions, so a
    * selected index maps back to the untranslated key.
    */
   String[] directionsLoc;
  // Comboboxes
   JComboBox paranoPosDirection;
   JComboBox parathPosDirection;
   JComboBox paraquPosDirection;

  

// ---------------------------------------------------------------------------------
// Constructor
// ---------------------------------------------------------------------------------

  /**
  * Constructor
  */
  public DidacticsCheckOptions(TeachTool mainFrame) {
    this.mainFrame = mainFrame;
     
    // Localize and add comboboxes and checkboxes
    directionsLoc = new String[directions.length];
    // Order must match directions, because getSelectedItem reads directions by the combobox index.
    for(int i = 0; i < directions.length; i++) {
      directionsLoc[i] = mainFrame.loc(directions[i]);
    }
    paranoPosDirection = new JComboBox<String>(directionsLoc);  
    parathPosDirection = new JComboBox<String>(directionsLoc);  
    paraquPosDirection = new JComboBox<String>(directionsLoc);  
    
    
    // Panel layout
    setLayout(new BorderLayout());
    
    // Add "rules types" panel
    addRulesTypesPanel();
    // Add "rules" panel with all rules and correspondendec GUI-elements
    addRulesPanel();
                
    // Disable rules-panel if not "User defined-Rules" is selected
    if(!mainFrame.didacticsRules.equals("User defined-Rules")) {
      // Runs after addRulesPanel, because it can only disable components that are already in
      // rulesPanel.
      setRulesPanelEnabled(false);
    }
  }
  
  

// ---------------------------------------------------------------------------------
// Add the panels to the option-dialog
// ---------------------------------------------------------------------------------

  /**
  * Adds the rules-types-panel to the dialog
  */
  private void addRulesTypesPanel() {
    // Panel for the combobox, containing all rules-panel-names
    JPanel rulesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // This local rulesPanel hides the field of the same name; it holds only the rules-type
    // combobox, while the field holds the rules grid.
    rulesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(mainFrame.loc("Rules Types")),
                                                            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    // Combobox with the available rules types
    rulesCombobox = new JComboBox<String>(new String[]{"MathePrisma-Rules", "User defined-Rules"});
    // Set before the listener is attached, so the initial selection does not run
    // setRulesPreferences and overwrite the stored values. A value that is not one of the two
    // items leaves the first item selected.
    rulesCombobox.setSelectedItem(mainFrame.didacticsRules);
    rulesCombobox.addActionListener (new ActionListener () {
      public void actionPerformed(ActionEvent ae) {
        String selection = rulesCombobox.getSelectedItem().toString();
        // For "User defined-Rules" this changes nothing, so the current values stay as the
        // starting point; for the preset it overwrites every checkbox, spinner and position. It
        // runs before the panel-wide enable/disable, so the disable call that follows overrides
        // any enabling done by the position listeners.
        setRulesPreferences();
        if(selection.equals("User defined-Rules")) {
          setRulesPanelEnabled(true);
        }
        else {
          setRulesPanelEnabled(false);
        }
      }
    });
    rulesPanel.add(rulesCombobox);
    add(rulesPanel, BorderLayout.NORTH);
  }
  


// ---------------------------------------------------------------------------------
// Add the rules-panel
// ---------------------------------------------------------------------------------

  /**
  * Adds the rules-panel to the dialog
  */
  private void addRulesPanel() {
    rulesPanel.setLayout(gridbag);
    rulesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(mainFrame.loc("Rules")),
                                                            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    c.anchor = GridBagConstraints.WEST;
    // Bottom and right gaps of 5 pixels between cells; top and left are 0.
    c.insets = new Insets(0, 0, 5, 5);

    // Module-rules-label
    JLabel label = new JLabel(mainFrame.loc("Module Rules"));
    // Bold copy of the label's own font family and size.
    label.setFont(new Font(label.getFont().getFamily(), Font.BOLD, label.getFont().getSize()));
    // A heading takes a whole row of its own.
    c.gridwidth = GridBagConstraints.REMAINDER; // End row
    gridbag.setConstraints(label, c);
    rulesPanel.add(label);
    
    // Min chapternumber
    addRule(minNumChapterActive, mainFrame.minChapterNumActive, 
            mainFrame.loc("Min. Number of Chapters:"), minNumChaptersSpinner, 
            mainFrame.minChapterNum);
    // Max chapternumber
    addRule(maxNumChapterActive, mainFrame.maxChapterNumActive, 
            mainFrame.loc("Max. Number of Chapters:"), maxNumChaptersSpinner, 
            mainFrame.maxChapterNum);
    // Max pages per module
    addRule(maxNumPagesActive, mainFrame.maxPagesNumActive, 
            mainFrame.loc("Max. Number of Pages:"), maxNumPagesSpinner, 
            mainFrame.maxPagesNum);
    // Min number of worksheet exercises
    addRule(minNumWSExsActive, mainFrame.minWSExsNumActive, 
            mainFrame.loc("Min. Number of Worksheet Exercises:"), minNumWSExsSpinner, 
            mainFrame.minWSExsNum);
    
    // Chapter-rules-label
    label = new JLabel(mainFrame.loc("Chapter Rules"));
    label.setFont(new Font(label.getFont().getFamily(), Font.BOLD, label.getFont().getSize()));
    c.gridwidth = GridBagConstraints.REMAINDER; // End row
    gridbag.setConstraints(label, c);
    rulesPanel.add(label);
    // Max pages per chapter
    addRule(maxNumPagesPerChapterActive, mainFrame.maxPagesPerChapterNumActive, 
            mainFrame.loc("Max. Number of Pages per Chapter:"), 
            maxNumPagesPerChapterSpinner, 
            mainFrame.maxPagesPerChapterNum);
    
    
    // Page-rules-label
    label = new JLabel(mainFrame.loc("Page Rules"));
    label.setFont(new Font(label.getFont().getFamily(), Font.BOLD, label.getFont().getSize()));
    c.gridwidth = GridBagConstraints.REMAINDER; // End row
    gridbag.setConstraints(label, c);
    rulesPanel.add(label);
    // Normal text position
    addParagraphRule(paranoPosActive, mainFrame.paranoPosActive, mainFrame.loc("Normal Text is"), 
                     paranoPosDirection, mainFrame.paranoPosDirection, paranoPosSpinner, mainFrame.paranoPos);
    // Definition/Theorem position
    addParagraphRule(parathPosActive, mainFrame.parathPosActive, mainFrame.loc("Definition / Theorem is"), 
                    parathPosDirection, mainFrame.parathPosDirection, parathPosSpinner, mainFrame.parathPos);
    // Interaction position
    addParagraphRule(paraquPosActive, mainFrame.paraquPosActive, mainFrame.loc("Interaction is"), 
                    paraquPosDirection, mainFrame.paraquPosDirection, paraquPosSpinner, mainFrame.paraquPos);
    // Max number of paragraphs
    addRule(maxNumParagraphsActive, mainFrame.maxParagraphsNumActive, 
            mainFrame.loc("Max. Number of Paragraphs per Page:"), maxNumParagraphsSpinner, 
            mainFrame.maxParagraphsNum);
    // Max number of Definitions/Theorems
    addRule(maxNumParathActive, mainFrame.maxParathNumActive, 
            mainFrame.loc("Max. Number of Definitions / Theorems per Page:"), maxNumParathSpinner, 
            mainFrame.maxParathNum);
    // Max words per page
    addRule(maxNumWordsPerPageActive, mainFrame.maxWordsPerPageNumActive, 
            mainFrame.loc("Max. Number of Words per Page:"), maxNumWordsPerPageSpinner, 
            mainFrame.maxWordsPerPageNum);
    // Image or applet on page
    addRule(imageOrAppletOnPageActive, mainFrame.imageOrAppletOnPageActive, 
            mainFrame.loc("Check if each Page has an Image or an Applet"), null, 0);

  
    // Paragraph-rules-label
    label = new JLabel(mainFrame.loc("Paragraph Rules"));
    label.setFont(new Font(label.getFont().getFamily(), Font.BOLD, label.getFont().getSize()));
    c.gridwidth = GridBagConstraints.REMAINDER; // End row
    gridbag.setConstraints(label, c);
    rulesPanel.add(label);
    // Max words per paragraph
    addRule(maxNumWordsPerParagraphActive, mainFrame.maxWordsPerParagraphNumActive, 
            mainFrame.loc("Max. Number of Words per Paragraph:"), maxNumWordsPerParagraphSpinner, 
            mainFrame.maxWordsPerParagraphNum);
    // Definition/Theorem has high
    addRule(parathWithHighActive, mainFrame.parathWithHighActive, 
            mainFrame.loc("Check if each Definition / Theorem has a highlighted Word"), null, 0);
    // Interactive paragraph has interaction
    addRule(paraquIsInteractiveActive, mainFrame.paraquIsInteractiveActive, 
            mainFrame.loc("Check if each interactive Paragraph has an Interaction"), null, 0);
    
    add(rulesPanel, BorderLayout.CENTER);
  }

  
  
// ---------------------------------------------------------------------------------
// Add a didacitics rule element
// ---------------------------------------------------------------------------------

  /**
  * Adds a rule-panel element to the options-dialog
  */
  private void addRule(JCheckBox checkBox, boolean active, String labelString, JSpinner spinner, int spinnerVal) {
  
    // Checkbox
    checkBox.setSelected(active);
    c.gridwidth = 1;
    gridbag.setConstraints(checkBox, c);
    rulesPanel.add(checkBox);
    
    // Label
    JLabel label = new JLabel(labelString);
    if(spinner != null) {
      // Two columns leave room for the spinner that ends the row.
      c.gridwidth = 2;
    }
    else { // Row ends with the label
      c.gridwidth = GridBagConstraints.REMAINDER; // End row
    }
    gridbag.setConstraints(label, c);
    rulesPanel.add(label);
    if(spinner == null) {
      return;
    }
    
    // Spinner
    SpinnerNumberModel snm = new SpinnerNumberModel();
    // The default model starts at 0 with step 1 and no lower bound; only the upper bound of 999 is
    // set.
    snm.setMaximum(new Integer(999));
    spinner.setModel(snm);
    // Set after setModel, so the value goes into the new model rather than the spinner's default
    // one.
    spinner.setValue(new Integer(spinnerVal));
    // The spinner always ends a row when present.
    c.gridwidth = GridBagConstraints.REMAINDER; // End row
    gridbag.setConstraints(spinner, c);
    rulesPanel.add(spinner);
  }

  
  
// ---------------------------------------------------------------------------------
// Add a didacitics paragraph rule element
// ---------------------------------------------------------------------------------
  
  /**
  * Adds a paragraph-rule-panel element to the options-dialog
  */
  private void addParagraphRule(JCheckBox checkBox, boolean active, String labelString, JComboBox comboBox, 
                                String direction, JSpinner spinner, int spinnerVal) {
    // Paragraph label is initialized first, because it is used when some comboBox entry is selected
    JLabel parLabel = new JLabel(mainFrame.loc("Paragraphs"));
    // Checkbox
    checkBox.setSelected(active);
    c.gridwidth = 1;
    gridbag.setConstraints(checkBox, c);
    rulesPanel.add(checkBox);
    
    // Label line with normal text
    JLabel label = new JLabel(labelString);
    c.gridwidth = 1;
    gridbag.setConstraints(label, c);
    rulesPanel.add(label);
    
    // Combobox
    comboBox.setSelectedItem(mainFrame.loc(direction));
    // Added after the initial selection, so it does not fire for it; the initial disabled state is
    // set below from direction instead.
    comboBox.addActionListener (new ActionListener () {
      public void actionPerformed(ActionEvent ae) {
        // Disable spinner and 'Paragraphs'-label if position is 'on page'
        if(getSelectedItem((JComboBox)ae.getSource()).equals("on page")) {
          spinner.setEnabled(false);
          parLabel.setEnabled(false);
        }
        else {
          spinner.setEnabled(true);
          parLabel.setEnabled(true);
        }
      }
    });
    c.gridwidth = 1;
    gridbag.setConstraints(comboBox, c);
    rulesPanel.add(comboBox);
    
    // Spinner
    SpinnerNumberModel snm = new SpinnerNumberModel();
    snm.setMaximum(new Integer(999));
    spinner.setModel(snm);
    spinner.setValue(new Integer(spinnerVal));
    // Disable if direction ("under first/not under first") is 'on page'
    if(direction.equals("on page")) {
      spinner.setEnabled(false);
    }
    c.gridwidth = 1;
    gridbag.setConstraints(spinner, c);
    rulesPanel.add(spinner);

    // Disable 'Paragraphs'-label if direction ("under first/not under first") is 'on page'
    if(direction.equals("on page")) {
      parLabel.setEnabled(false);
    }
    // The "Paragraphs" label ends the row.
    c.gridwidth = GridBagConstraints.REMAINDER; // End row
    gridbag.setConstraints(parLabel, c);
    rulesPanel.add(parLabel);
  }
    

  

// ---------------------------------------------------------------------------------
// Set the rules-panel enabled / disabled
// ---------------------------------------------------------------------------------
  
  /**
  * Set the rules-panel enabled depending on wethrer "user defined" rules have been selected or not
  */
  private void setRulesPanelEnabled(boolean isEnabled) {
    // Covers every direct child of the rules grid, including the section headings and labels.
    for(int i = 0; i < rulesPanel.getComponentCount(); i++) {
      rulesPanel.getComponent(i).setEnabled(isEnabled);
    }
  }
  

// ---------------------------------------------------------------------------------
// Read combobox elements
// ---------------------------------------------------------------------------------  
  private String getSelectedItem(JComboBox combobox) {
    // Maps the selected localized entry back to its untranslated key through the shared index
    // order; this key is what gets stored and compared.
    return directions[combobox.getSelectedIndex()];
  }
  
  
// ---------------------------------------------------------------------------------
// Save didactics preferences
// ---------------------------------------------------------------------------------
  
  /**
  * Sets global didactics-check options after the "OK"-button of the PopupDialog has been pressed. 
  */
  public void okOption() {
    // Name of rules-type (MathePrisma rules. user definied, etc.)
    mainFrame.didacticsRules = (String)rulesCombobox.getSelectedItem();
    
    // Min chapter number
    mainFrame.minChapterNumActive = minNumChapterActive.isSelected();
    // Spinner values are Integer, because every spinner model here was given Integer values.
    mainFrame.minChapterNum = (Integer)minNumChaptersSpinner.getValue();
    // Max chapter number
    mainFrame.maxChapterNumActive = maxNumChapterActive.isSelected();
    mainFrame.maxChapterNum = (Integer)maxNumChaptersSpinner.getValue();
    // Max page number
    mainFrame.maxPagesNumActive = maxNumPagesActive.isSelected();
    mainFrame.maxPagesNum = (Integer)maxNumPagesSpinner.getValue();
    // Min number of worksheet exercises
    mainFrame.minWSExsNumActive = minNumWSExsActive.isSelected();
    mainFrame.minWSExsNum = (Integer)minNumWSExsSpinner.getValue();
    // Max pages per chapter
    mainFrame.maxPagesPerChapterNumActive = maxNumPagesPerChapterActive.isSelected();
    mainFrame.maxPagesPerChapterNum = (Integer)maxNumPagesPerChapterSpinner.getValue();
    // Normal text position
    mainFrame.paranoPosActive = paranoPosActive.isSelected();
    // The untranslated direction key is stored, not the localized label.
    mainFrame.paranoPosDirection = getSelectedItem(paranoPosDirection);
    mainFrame.paranoPos = (Integer)paranoPosSpinner.getValue();
    // Definition/Theorem position
    mainFrame.parathPosActive = parathPosActive.isSelected();
    mainFrame.parathPosDirection = getSelectedItem(parathPosDirection);
    mainFrame.parathPos = (Integer)parathPosSpinner.getValue();
    // Interaction position
    mainFrame.paraquPosActive = paraquPosActive.isSelected();
    mainFrame.paraquPosDirection = getSelectedItem(paraquPosDirection);
    mainFrame.paraquPos = (Integer)paraquPosSpinner.getValue();
    // Max paragraphs per page
    mainFrame.maxParagraphsNumActive = maxNumParagraphsActive.isSelected();
    mainFrame.maxParagraphsNum = (Integer)maxNumParagraphsSpinner.getValue();
    // Max definitions/theorems per page
    mainFrame.maxParathNumActive = maxNumParathActive.isSelected();
    mainFrame.maxParathNum = (Integer)maxNumParathSpinner.getValue();
    // Max words per page
    mainFrame.maxWordsPerPageNumActive = maxNumWordsPerPageActive.isSelected();
    mainFrame.maxWordsPerPageNum = (Integer)maxNumWordsPerPageSpinner.getValue();
    // Image or applet on page
    mainFrame.imageOrAppletOnPageActive = imageOrAppletOnPageActive.isSelected();
    // Max words per paragraph
    mainFrame.maxWordsPerParagraphNumActive = maxNumWordsPerParagraphActive.isSelected();
    mainFrame.maxWordsPerParagraphNum = (Integer)maxNumWordsPerParagraphSpinner.getValue();
    // Definition/Theorem with colouring
    mainFrame.parathWithHighActive = parathWithHighActive.isSelected();
    // Interactive paragraphs with interaction
    mainFrame.paraquIsInteractiveActive = paraquIsInteractiveActive.isSelected();
  }
  
  
// ---------------------------------------------------------------------------------
// Predefined rules-options handling
// ---------------------------------------------------------------------------------

  /**
  * Set preferences according to the predefined rules selected in rulesCombobox
  */
  private void setRulesPreferences() {
    
    // Presets: 4 to 6 chapters, at most 16 pages, 5 pages per chapter, 9 paragraphs and 3
    // definitions/theorems per page, 250 words per page and 100 per paragraph.
    if(rulesCombobox.getSelectedItem().equals("MathePrisma-Rules") ||
      rulesCombobox.getSelectedItem().equals("OptiV-Rules")) {
      minNumChapterActive.setSelected(true);
      minNumChaptersSpinner.setValue(new Integer(4));
      maxNumChapterActive.setSelected(true);
      maxNumChaptersSpinner.setValue(new Integer(6));
      maxNumPagesActive.setSelected(true);
      maxNumPagesSpinner.setValue(new Integer(16));
      minNumWSExsActive.setSelected(true);
      if(rulesCombobox.getSelectedItem().equals("MathePrisma-Rules")) {
        minNumWSExsSpinner.setValue(new Integer(4));
      }
      else if(rulesCombobox.getSelectedItem().equals("OptiV-Rules")) {
        minNumWSExsSpinner.setValue(new Integer(0));
      }
      maxNumPagesPerChapterActive.setSelected(true);
      maxNumPagesPerChapterSpinner.setValue(new Integer(5));
      paranoPosActive.setSelected(true);
      // The items are localized, so the localized label must be passed for the selection to match.
      paranoPosDirection.setSelectedItem(mainFrame.loc("under first"));
      paranoPosSpinner.setValue(new Integer(1));
      parathPosActive.setSelected(true);
      parathPosDirection.setSelectedItem(mainFrame.loc("not under first"));
      parathPosSpinner.setValue(new Integer(2));
      paraquPosActive.setSelected(true);
      paraquPosDirection.setSelectedItem(mainFrame.loc("under first"));
      paraquPosSpinner.setValue(new Integer(3));
      maxNumParagraphsActive.setSelected(true);
      maxNumParagraphsSpinner.setValue(new Integer(9));
      maxNumParathActive.setSelected(true);
      maxNumParathSpinner.setValue(new Integer(3));
      maxNumWordsPerPageActive.setSelected(true);
      maxNumWordsPerPageSpinner.setValue(new Integer(250));
      imageOrAppletOnPageActive.setSelected(true);
      maxNumWordsPerParagraphActive.setSelected(true);
      maxNumWordsPerParagraphSpinner.setValue(new Integer(100));
      parathWithHighActive.setSelected(true);
      paraquIsInteractiveActive.setSelected(true);
    }
  }
}
