import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
<p><b>LatexFormulaeOptions:</b> Panel for LaTeX settings (creating formula images & path to LaTeX).
*/
public class LatexFormulaeOptions extends JPanel{
  
  /** The <code>serialVersionUID</code>. */
  private static final long serialVersionUID = 1L;

  /** The mainFrame Teach Tool class. */
  TeachTool mainFrame;

  /** The text field for inserting path for LaTeX. */
  JTextField latexPathTextField;

  /** The text field for inserting PK fonts path. */
  JTextField pkFontsPathTextField;

  /** The text field for inserting the PK fonts path addition. */
  JTextField pkFontsPathAddTextField;

  /** The check box for enabling/disabling formula image creation. */
  JCheckBox createLatexImagesCheckBox;

  /** Actual formula images creation state. */
  boolean createFormulaImages;

  /** Actual LaTeX path. */
  String latexPath;

  /** Actual PK fonts path. */
  String pkFontsPath;

  /** Actual PK fonts path addition. */
  String pkFontsPathAdd;

  /**
  <p><b>Constructor:</b> LatexFormulaeOptions.
  @param mainFrame The Teach Tool main frame.
  */
  public LatexFormulaeOptions(TeachTool mainFrame) {
    this.mainFrame = mainFrame;
    // These copies are not used by okOption, which reads the widgets directly.
    this.createFormulaImages = mainFrame.createFormulaImages;
    this.latexPath = mainFrame.latexPath;
    setLayout(new BorderLayout());
    addPreferencesPanel();
  }

  /**
  <p><b>addPreferencesPanel:</b> Creates the panel with the LaTeX preferences.
  */
  private void addPreferencesPanel() {
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    JPanel preferencesPanel = new JPanel(gridbag);
    preferencesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(mainFrame.loc("Preferences")), 
                               BorderFactory.createEmptyBorder(5,5,5,5)));

    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 0, 5, 5);

    // Formula Images check box.
    JLabel label = new JLabel(mainFrame.loc("Create Formula Images with LaTeX:"));
    c.gridwidth = 1;
    gridbag.setConstraints(label, c);
    preferencesPanel.add(label);
    createLatexImagesCheckBox = new JCheckBox();
    createLatexImagesCheckBox.setSelected(mainFrame.createFormulaImages);
    // REMAINDER ends the row after the check box.
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(createLatexImagesCheckBox, c);
    preferencesPanel.add(createLatexImagesCheckBox);

    // LaTeX path field and dialog button.
    label = new JLabel(mainFrame.loc("LaTeX Program Folder:"));
    c.gridwidth = 1;
    gridbag.setConstraints(label, c);
    preferencesPanel.add(label);
    latexPathTextField = new JTextField(26);
    latexPathTextField.setText(mainFrame.latexPath);
    // RELATIVE makes the field next-to-last in its row, leaving the last cell for the button.
    c.gridwidth = GridBagConstraints.RELATIVE;
    gridbag.setConstraints(latexPathTextField, c);
    preferencesPanel.add(latexPathTextField);
    MPButton latexPathButton = new MPButton("...");
    latexPathButton.setToolTipText(mainFrame.loc("LaTeX Program Folder"));
    latexPathButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        JFileChooser fc = new JFileChooser();
        fc.setApproveButtonText(mainFrame.loc("select LaTeX Program Folder"));
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        int returnVal = fc.showDialog(latexPathTextField, mainFrame.loc("select LaTeX Program Folder"));
        // A folder is taken as it is; a chosen file gives its parent folder, so picking the
        // program itself still gives the folder.
        if (returnVal == JFileChooser.APPROVE_OPTION)
          if (fc.getSelectedFile() != null)
            if (fc.getSelectedFile().isDirectory())
              latexPathTextField.setText(fc.getSelectedFile().getPath());
            else
              latexPathTextField.setText(fc.getSelectedFile().getParent());
      }
    } );
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(latexPathButton, c);
    preferencesPanel.add(latexPathButton);

    add(preferencesPanel, BorderLayout.CENTER);
  }

  /**
  <p><b>okOption:</b> Updates the Teach Tool settings if "OK" button was pressed in Options dialog.
  */
  public void okOption() {
    // Settings reach mainFrame only through this method; the path is stored as typed, without
    // checks.
    mainFrame.createFormulaImages = createLatexImagesCheckBox.isSelected();
    mainFrame.latexPath = latexPathTextField.getText();
  }
}
