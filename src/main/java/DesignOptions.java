/*
 * Builds a Swing panel for choosing a project's page design: a style selector on top and a grid of
 * editable preferences below, which is enabled only while the user-defined style is selected. The
 * constructor copies the current settings from the TeachTool frame into local fields and widgets.
 * Edits stay local, in the three color fields, navigationPosition and the text and checkbox
 * widgets, until okOption writes them all back to the frame. Picking a preset style overwrites
 * those local values through setStylePreferences. Each color button opens a modal chooser whose
 * result comes back through the shared chosenColor field.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DesignOptions extends JPanel {

  private static final long serialVersionUID = 1L;
  TeachTool mainFrame;
  JComboBox styleCombobox;
  JPanel preferencesPanel = new JPanel();
  JTextField projectNameTextField;
  JTextField logoTextField;
  JTextField projectLinkTextField;
  JTextField projectEmailTextField;
  JLabel logoLabel;
  MPButton logoButton;
  MPButton normalTextBackgroundButton;
  MPButton interactionBackgroundButton;
  MPButton theoremBackgroundButton;
  JComboBox navigationPositionCombobox;
  JCheckBox showLogoInBarCheckBox;
  /**
   * Working copies of the frame's colors; the buttons and presets change only these, and okOption
   * copies them back to the frame.
   */
  Color normalTextBackgroundColor;
  Color interactionBackgroundColor;
  Color theoremBackgroundColor;
  /**
   * Kept in step with navigationPositionCombobox by its listener, including when a preset selects
   * a value programmatically.
   */
  String navigationPosition;
  /**
   * Written by ColorChooserActionListener when a chooser dialog closes and read right after the
   * modal show() returns; null means the dialog was cancelled.
   */
  Color chosenColor;

  /**
   * The frame is stored first because both panel builders read its settings and localized strings;
   * the style panel must exist before the preferences panel only for layout order, but both must
   * exist before the enable state is applied.
   */
  public DesignOptions(TeachTool mainFrame) {
    this.mainFrame = mainFrame;
    normalTextBackgroundColor = mainFrame.normalTextBackgroundColor;
    interactionBackgroundColor = mainFrame.interactionBackgroundColor;
    theoremBackgroundColor = mainFrame.theoremBackgroundColor;
    navigationPosition = mainFrame.navigationPosition;
    
    setLayout(new BorderLayout());
    addStylePanel();
    addPreferencesPanel();
    // Any stored style other than the user-defined one leaves the preferences visible but
    // read-only, so preset values are shown and cannot be edited.
    if (!mainFrame.designStyle.equals("User defined-Style")) {
      setPreferencesPanelEnabled(false);
    }
  }

  private void addStylePanel() {
    JPanel stylePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // The compound border gives a titled frame plus 5-pixel inner padding; the preferences panel
    // uses the same pattern.
    stylePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(mainFrame.loc("Style")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    styleCombobox = new JComboBox(new String[] {"MathePrisma-Style", "Yellow-Style", "User defined-Style"});
		// The initial selection is set before the listener is attached, so opening the panel does
		// not trigger setStylePreferences and overwrite the stored settings with preset values.
		styleCombobox.setSelectedItem(mainFrame.designStyle);
    styleCombobox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Selecting "User defined-Style" only unlocks the fields and keeps whatever values are
        // showing. For example, switching from Yellow-Style to user-defined starts editing from
        // the Yellow values, because setStylePreferences has no branch for it.
        String selection = styleCombobox.getSelectedItem().toString();
        if (selection.equals("User defined-Style"))
          setPreferencesPanelEnabled(true);
        else
          setPreferencesPanelEnabled(false);
        // Runs after the enable change for every selection, so choosing a preset both locks the
        // panel and fills in its values.
        setStylePreferences();
      }
    });
    stylePanel.add(styleCombobox);
    add(stylePanel, BorderLayout.NORTH);
  }
  
  private void addPreferencesPanel() {
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c =  new GridBagConstraints();
    preferencesPanel.setLayout(gridbag);
    preferencesPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(mainFrame.loc("Preferences")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    // One constraints object is reused for every component. Each field set here carries over to
    // later components until it is reassigned, so the order of assignments below matters.
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 0, 5, 5);

    JLabel label = new JLabel(mainFrame.loc("Project Name:"));
    // Rows 0 to 2 use relative placement: a component with gridwidth REMAINDER ends the row, so
    // the next component starts a new row.
    c.gridwidth = 1;
    gridbag.setConstraints(label, c);
    preferencesPanel.add(label);

    projectNameTextField = new JTextField(26);
    projectNameTextField.setText(mainFrame.projectName);
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(projectNameTextField, c);
    preferencesPanel.add(projectNameTextField);

    // All three logo widgets are disabled when no LaTeX file is set, and
    // setPreferencesPanelEnabled re-disables them after enabling the whole panel.
    logoLabel = new JLabel(mainFrame.loc("Project Logo:"));
    if (mainFrame.latexFile == null)
      logoLabel.setEnabled(false);
    c.gridwidth = 1; 
    gridbag.setConstraints(logoLabel, c);
    preferencesPanel.add(logoLabel);

    logoTextField = new JTextField(26);
    logoTextField.setText(mainFrame.projectLogo);
    if (mainFrame.latexFile == null)
      logoTextField.setEnabled(false);
    // RELATIVE makes the text field the next-to-last cell of the row, so the browse button with
    // REMAINDER sits beside it and closes row 1.
    c.gridwidth = GridBagConstraints.RELATIVE; 
    gridbag.setConstraints(logoTextField, c);
    preferencesPanel.add(logoTextField);

    logoButton = new MPButton("...");
    logoButton.setToolTipText(mainFrame.loc("Select Logo file"));
    if (mainFrame.latexFile == null)
      logoButton.setEnabled(false);
    logoButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Passes the text field so the chosen path can be put into it; DesignOptions.this is
        // needed because a bare this would be the anonymous listener.
        mainFrame.chooseFile("Image", logoTextField, DesignOptions.this);
      }
    });
    c.gridwidth = GridBagConstraints.REMAINDER; 
    gridbag.setConstraints(logoButton, c);
    preferencesPanel.add(logoButton);

    label = new JLabel(mainFrame.loc("Show Logo in Page Header Bar:"));
    c.gridwidth = 1;
    gridbag.setConstraints(label, c);
    preferencesPanel.add(label);

    showLogoInBarCheckBox = new JCheckBox();
    showLogoInBarCheckBox.setSelected(mainFrame.showLogoInBar);
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(showLogoInBarCheckBox, c);
    preferencesPanel.add(showLogoInBarCheckBox);
    
    label = new JLabel(mainFrame.loc("Project Link:"));
    c.gridwidth = 1;
    // From here on, rows are placed by explicit gridx and gridy. Row 3 follows the three
    // relatively placed rows 0 to 2, and gridwidth stays 1 for every later component.
    c.gridx = 0; 
    c.gridy = 3; 
    gridbag.setConstraints(label, c);
    preferencesPanel.add(label);

    projectLinkTextField = new JTextField(26);
    projectLinkTextField.setText(mainFrame.projectLink);
    c.gridx = 1; 
    c.gridy = 3; 
    gridbag.setConstraints(projectLinkTextField, c);
    preferencesPanel.add(projectLinkTextField);
    
    label = new JLabel(mainFrame.loc("Project Email Address:"));
    c.gridwidth = 1; 
    c.gridx = 0; 
    c.gridy = 4; 
    gridbag.setConstraints(label, c);
    preferencesPanel.add(label);

    projectEmailTextField = new JTextField(26);
    projectEmailTextField.setText(mainFrame.projectEmailAddress);
    c.gridx = 1; 
    c.gridy = 4; 
    gridbag.setConstraints(projectEmailTextField, c);
    preferencesPanel.add(projectEmailTextField);

    label = new JLabel(mainFrame.loc("Normal Text Background Color:"));
    c.gridx = 0; 
    c.gridy = 5; 
    gridbag.setConstraints(label, c);
    preferencesPanel.add(label);

    normalTextBackgroundButton = new MPButton(colorToIcon(normalTextBackgroundColor));
    // Swing would otherwise draw a grayed version of the icon when the button is disabled; reusing
    // the same icon keeps the real swatch color visible while a preset locks the panel.
    normalTextBackgroundButton.setDisabledIcon(normalTextBackgroundButton.getIcon());
    normalTextBackgroundButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        JColorChooser colorChooser =  new JColorChooser();
        colorChooser.setColor(normalTextBackgroundColor);
        // Both the OK and Cancel listeners get the same chooser. Because the dialog is modal,
        // show() blocks until it closes, so chosenColor is already set when the check below runs.
        JColorChooser.createDialog(mainFrame, mainFrame.loc("Choose Normal Text Background Color"), true, colorChooser,
          new ColorChooserActionListener(colorChooser), new ColorChooserActionListener(colorChooser)).show();
        // A null result leaves the old color and swatch untouched; on OK, the field, the icon and
        // the disabled icon are all refreshed together so they match.
        if (chosenColor != null) {
          normalTextBackgroundColor = chosenColor;
          normalTextBackgroundButton.setIcon(colorToIcon(normalTextBackgroundColor));
          normalTextBackgroundButton.setDisabledIcon(normalTextBackgroundButton.getIcon());
        }
      }
    });
    c.gridx = 1; 
    c.gridy = 5; 
    gridbag.setConstraints(normalTextBackgroundButton, c);
    preferencesPanel.add(normalTextBackgroundButton);

    label = new JLabel(mainFrame.loc("Interactive Paragraph Background Color:"));
    c.gridx = 0; 
    c.gridy = 6; 
    gridbag.setConstraints(label, c);
    preferencesPanel.add(label);

    interactionBackgroundButton = new MPButton(colorToIcon(interactionBackgroundColor));
    interactionBackgroundButton.setDisabledIcon(interactionBackgroundButton.getIcon());
    interactionBackgroundButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        JColorChooser colorChooser =  new JColorChooser();
        colorChooser.setColor(interactionBackgroundColor);
        JColorChooser.createDialog(mainFrame, mainFrame.loc("Choose Interactive Paragraph Background Color"), true, colorChooser,
          new ColorChooserActionListener(colorChooser), new ColorChooserActionListener(colorChooser)).show();
        if (chosenColor != null) {
          interactionBackgroundColor = chosenColor;
          interactionBackgroundButton.setIcon(colorToIcon(interactionBackgroundColor));
          interactionBackgroundButton.setDisabledIcon(interactionBackgroundButton.getIcon());
        }
      }
    });
    c.gridx = 1; 
    c.gridy = 6; 
    gridbag.setConstraints(interactionBackgroundButton, c);
    preferencesPanel.add(interactionBackgroundButton);

    label = new JLabel(mainFrame.loc("Definition / Theorem Background Color:"));
    c.gridx = 0; 
    c.gridy = 7; 
    gridbag.setConstraints(label, c);
    preferencesPanel.add(label);

    theoremBackgroundButton = new MPButton(colorToIcon(theoremBackgroundColor));
    theoremBackgroundButton.setDisabledIcon(theoremBackgroundButton.getIcon());
    theoremBackgroundButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        JColorChooser colorChooser =  new JColorChooser();
        colorChooser.setColor(theoremBackgroundColor);
        JColorChooser.createDialog(mainFrame, mainFrame.loc("Choose Definition / Theorem Background Color"), true, colorChooser,
          new ColorChooserActionListener(colorChooser), new ColorChooserActionListener(colorChooser)).show();
        if (chosenColor != null) {
          theoremBackgroundColor = chosenColor;
          theoremBackgroundButton.setIcon(colorToIcon(theoremBackgroundColor));
          theoremBackgroundButton.setDisabledIcon(theoremBackgroundButton.getIcon());
        }
      }
    });
    c.gridx = 1; 
    c.gridy = 7; 
    gridbag.setConstraints(theoremBackgroundButton, c);
    preferencesPanel.add(theoremBackgroundButton);

    label = new JLabel(mainFrame.loc("Navigation Position:"));
    c.gridx = 0; 
    c.gridy = 8; 
    gridbag.setConstraints(label, c);
    preferencesPanel.add(label);

    navigationPositionCombobox = new JComboBox(new String[] {"bottom", "left"});
		// As with the style box, the selection is set before the listener is added;
		// navigationPosition was already copied from the frame in the constructor.
		navigationPositionCombobox.setSelectedItem(mainFrame.navigationPosition);
    navigationPositionCombobox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        navigationPosition = navigationPositionCombobox.getSelectedItem().toString();
      }
    });
    c.gridx = 1; 
    c.gridy = 8; 
    // These are the last constraint changes, so only the navigation combobox gets extra horizontal
    // weight and stretches to fill its cell.
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    gridbag.setConstraints(navigationPositionCombobox, c);
    preferencesPanel.add(navigationPositionCombobox);

    add(preferencesPanel, BorderLayout.CENTER);
  }

  /**
   * Enables or disables every direct child of the preferences grid, labels included. The logo
   * override comes afterwards, so that enabling the panel cannot unlock the logo controls while
   * the frame has no LaTeX file.
   */
  private void setPreferencesPanelEnabled(boolean isEnabled) {
    for(int i = 0; i < preferencesPanel.getComponentCount(); i++)
      preferencesPanel.getComponent(i).setEnabled(isEnabled);
    if (mainFrame.latexFile == null) {
      logoLabel.setEnabled(false);
      logoTextField.setEnabled(false);
      logoButton.setEnabled(false);
    }
  }

  /**
   * Builds a 20 by 15 pixel RGB image filled entirely with the given color, used as a swatch on
   * the color buttons.
   */
  private ImageIcon colorToIcon(Color color) {
    BufferedImage image = new BufferedImage(20, 15, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(color);
    g.fillRect(0, 0, 20, 15);
    return new ImageIcon(image); 
  }

  /**
   * Commits every setting from the widgets and local fields to the frame; nothing reaches the
   * frame before this call.
   */
  public void okOption() {
    mainFrame.designStyle = styleCombobox.getSelectedItem().toString();
    mainFrame.projectName = projectNameTextField.getText();
    mainFrame.projectLogo = logoTextField.getText();
      mainFrame.showLogoInBar = showLogoInBarCheckBox.isSelected();
    mainFrame.projectLink = projectLinkTextField.getText();
    mainFrame.projectEmailAddress = projectEmailTextField.getText();
    mainFrame.normalTextBackgroundColor = normalTextBackgroundColor;
    mainFrame.interactionBackgroundColor = interactionBackgroundColor;
    mainFrame.theoremBackgroundColor = theoremBackgroundColor;
    // Called only after the three colors are stored, so it sees the new values.
    mainFrame.setBackgroundIcons();
    // Color.equals compares RGB and alpha, so only a normal text background of exactly 224, 233,
    // 240 gets the background image path; that is the value the first preset sets. Any other
    // color, including one chosen by hand, clears the image.
    if (normalTextBackgroundColor.equals(new Color(224, 233, 240)))
    	mainFrame.normalTextBackgroundImage = "../Images/mp.jpg";
    else
    	mainFrame.normalTextBackgroundImage = "";
    mainFrame.navigationPosition = navigationPosition;
    // update visible actual LaTeXComponent if it is a parent
    mainFrame.docStruct.tree.getTreeSelectionListeners()[0].valueChanged(null);
  }

  /**
   * A single class serves both buttons of a chooser dialog and tells them apart by action command.
   * OK stores the chooser's current color, and any other command clears chosenColor.
   */
  public class ColorChooserActionListener implements ActionListener {
    JColorChooser colorChooser;
    ColorChooserActionListener(JColorChooser colorChooser) {
      this.colorChooser = colorChooser;
    }

    public void actionPerformed(ActionEvent e) {
      // JColorChooser.createDialog wires its OK button to the first listener argument and Cancel
      // to the second; the command string tells them apart here.
      if (e.getActionCommand().equals("OK"))
        chosenColor = colorChooser.getColor();
      else
        chosenColor = null;
    }
  }

  /**
   * Matches the selected style by string and overwrites every preference widget and local color
   * with that style's fixed values. Swatch icons are rebuilt alongside the colors so they stay in
   * step, and a selection with no matching branch changes nothing.
   */
  private void setStylePreferences() {
    if (styleCombobox.getSelectedItem().equals("MathePrisma-Style")) {
    	projectNameTextField.setText("MathePrisma");
    	logoTextField.setText("../Images/LogTi.gif");
      showLogoInBarCheckBox.setSelected(false);
    	projectLinkTextField.setText("../../../index.htm");
    	projectEmailTextField.setText("contact@project-a.example");
    	normalTextBackgroundColor = new Color(224, 233, 240);
    	normalTextBackgroundButton.setIcon(colorToIcon(normalTextBackgroundColor));
    	normalTextBackgroundButton.setDisabledIcon(normalTextBackgroundButton.getIcon());
    	interactionBackgroundColor = Color.white;
    	interactionBackgroundButton.setIcon(colorToIcon(interactionBackgroundColor));
    	interactionBackgroundButton.setDisabledIcon(interactionBackgroundButton.getIcon());
    	theoremBackgroundColor = new Color(187, 204, 221);
    	theoremBackgroundButton.setIcon(colorToIcon(theoremBackgroundColor));
    	theoremBackgroundButton.setDisabledIcon(theoremBackgroundButton.getIcon());
    	// Setting the combobox fires its listener, which is what updates the navigationPosition
    	// field for the preset.
    	navigationPositionCombobox.setSelectedItem("bottom");
    } else if (styleCombobox.getSelectedItem().equals("OptiV-Style")) {
      projectNameTextField.setText("OptiV");
      logoTextField.setText("../Images/optiv-logo.gif");
      showLogoInBarCheckBox.setSelected(true);
      projectLinkTextField.setText("http://www.company-b.example/");
      projectEmailTextField.setText("info@company-b.example");
      normalTextBackgroundColor = new Color(210, 245, 185);
      normalTextBackgroundButton.setIcon(colorToIcon(normalTextBackgroundColor));
      normalTextBackgroundButton.setDisabledIcon(normalTextBackgroundButton.getIcon());
      interactionBackgroundColor = Color.white;
      interactionBackgroundButton.setIcon(colorToIcon(interactionBackgroundColor));
      interactionBackgroundButton.setDisabledIcon(interactionBackgroundButton.getIcon());
      theoremBackgroundColor = new Color(175, 220, 160);
      theoremBackgroundButton.setIcon(colorToIcon(theoremBackgroundColor));
      theoremBackgroundButton.setDisabledIcon(theoremBackgroundButton.getIcon());
      navigationPositionCombobox.setSelectedItem("bottom");
    } else if (styleCombobox.getSelectedItem().equals("Yellow-Style")) {
      projectNameTextField.setText("Yellow");
      logoTextField.setText("../Images/Logo.gif");
      showLogoInBarCheckBox.setSelected(false);
      projectLinkTextField.setText("../../../index.htm");
      projectEmailTextField.setText("contact@style-c.example");
      normalTextBackgroundColor = new Color(233, 233, 209);
      normalTextBackgroundButton.setIcon(colorToIcon(normalTextBackgroundColor));
      normalTextBackgroundButton.setDisabledIcon(normalTextBackgroundButton.getIcon());
      interactionBackgroundColor = Color.white;
      interactionBackgroundButton.setIcon(colorToIcon(interactionBackgroundColor));
      interactionBackgroundButton.setDisabledIcon(interactionBackgroundButton.getIcon());
      theoremBackgroundColor = new Color(212, 212, 172);
      theoremBackgroundButton.setIcon(colorToIcon(theoremBackgroundColor));
      theoremBackgroundButton.setDisabledIcon(theoremBackgroundButton.getIcon());
      navigationPositionCombobox.setSelectedItem("left");
    }
  }

}
