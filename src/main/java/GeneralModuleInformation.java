/*
 * Builds a two-part editor panel for module-wide front-page data: a form column on the west and a
 * scaled, absolutely positioned preview on the center. Initial values come from the parameter and
 * didParameter arrays of the MPElement held by the document tree's root node. Each edit in the
 * icon, title, subtitle, author or date fields fires a document listener that rebuilds the
 * matching preview part: the icon label or one of two HTML panes. The constructor must build the
 * form before the preview, because every refresh method reads the form's fields. This class only
 * reads initElement and never writes edited values back to it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This Class handles the panel on which the user is asked to enter general information that should be valid
 * for complete module. This includes title, subtitle and author information as well as the icon of the module.
 */
public class GeneralModuleInformation extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Supplies the localized label texts through loc, the file chooser, the module directory, the
     * project logo path, the design style and the preview background color.
     */
    TeachTool mainFrame;
    /**
     * Root element whose parameter indices 0 to 4 and 7 and didParameter indices 0 to 2 give the
     * initial form values, so both arrays must be at least that long.
     */
    MPElement initElement;
    /**
     * Tab pane that owns this panel; the Next button switches it to index 1, so it needs at least
     * two tabs.
     */
    JTabbedPane tabPane;
    JEditorPane previewPane = new JEditorPane();
    /**
     * Single factor shared by the form height, the preview geometry and scaleImageIcon; at 0.75 an
     * 800x600 layout becomes 600x450.
     */
    double scaleFactor = 0.75;
    /**
     * Preview label for the module image, created in addPreviewPanel and refreshed on every change
     * to iconTextField.
     */
    JLabel moduleIconLabel;
    JTextField iconTextField;
    JTextField learningTargetTextField;
    JTextField curriculumTextField;
    /**
     * Fixed choices; a stored target group outside this list is inserted at the top when the form
     * is built.
     */
    JComboBox targetGroupComboBox = new JComboBox(new String[]{"Primary Education",
            "Secondary Education",
            "Higher Education",
            "University First Cycle",
            "University Second Cycle",
            "University Postgrade",
            "Technical School First Cycle",
            "Technical School Second Cycle",
            "Professional Formation",
            "Continuous Formation",
            "Vocational Training",
            "Other"});
    MPTextField moduleNameTextField;
    MPTextField subtitleTextField;
    MPTextField authorTextField;
    MPTextPane dateTextPane;
    /**
     * Checked only when parameter 7 is exactly "true".
     */
    JCheckBox draftmodeCheckBox = new JCheckBox();
    /**
     * HTML pane that shows the title and subtitle, rebuilt on each edit of either field.
     */
    JEditorPane moduleNamePane;
    /**
     * HTML pane that shows the authors and the date, rebuilt on each edit of either field.
     */
    JEditorPane authorPane;

    /**
     * Creates a new GeneralModuleInformation object.
     */
    public GeneralModuleInformation(TeachTool mainFrame, JTabbedPane tabPane) {
        this.mainFrame = mainFrame;
        // The cast requires the root node's user object to be an MPElement, otherwise a
        // ClassCastException stops construction.
        initElement = (MPElement) mainFrame.docStruct.tree.rootNode.getUserObject();
        this.tabPane = tabPane;
        setLayout(new BorderLayout());
        // Must come first, because addPreviewPanel calls refresh methods that read iconTextField,
        // the title, subtitle and author fields and dateTextPane.
        addInputPanel();
        addPreviewPanel();
    }

    private void addInputPanel() {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel inputPanel = new JPanel(gridbag);
        // Preferred height follows the scale factor, 600 * 0.75 = 450, so the form matches the
        // preview height.
        inputPanel.setPreferredSize(new Dimension(200, (int) (600 * scaleFactor)));
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // REMAINDER ends the grid row, so the label sits alone on its row above the path field.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 0, 0, 20);
        JLabel label = new JLabel(mainFrame.loc("Front Page Image (180x283):"));
        // GridBagLayout stores a copy of the constraints, so later changes to c do not affect
        // components that were already added.
        gridbag.setConstraints(label, c);
        inputPanel.add(label);
        iconTextField = new JTextField();
        // The text is set before the listener is added, so no refresh runs while moduleIconLabel
        // is still null.
        iconTextField.setText(initElement.parameter[0]);
        iconTextField.getDocument().addDocumentListener(new IconDocumentListener());
        // Width 1 leaves room for the select button on the same row.
        c.gridwidth = 1;
        c.insets = new Insets(0, 0, 0, 5);
        gridbag.setConstraints(iconTextField, c);
        inputPanel.add(iconTextField);
        MPButton iconButton = new MPButton("...");
        iconButton.setHorizontalAlignment(JLabel.CENTER);
        iconButton.setToolTipText(mainFrame.loc("Select Image"));
        iconButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    mainFrame.chooseFile("Image", iconTextField, GeneralModuleInformation.this);
                }
            });
        // With zero weight and no fill, the button keeps its own size and the path field takes all
        // extra width.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 0, 0, 20);
        gridbag.setConstraints(iconButton, c);
        inputPanel.add(iconButton);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Empty 5-pixel-high panel used as vertical spacing between the field groups.
        JPanel distancePanel = new JPanel();
        distancePanel.setPreferredSize(new Dimension(200, 5));
        gridbag.setConstraints(distancePanel, c);
        inputPanel.add(distancePanel);
        label = new JLabel(mainFrame.loc("Title of the Module:"));
        gridbag.setConstraints(label, c);
        inputPanel.add(label);
        MPTextPane tPane = new MPTextPane(mainFrame);
        // Newlines become spaces because the value is edited on a single line, so "Intro\nto X"
        // shows as "Intro to X".
        tPane.setTextElements(initElement.parameter[1].replace('\n', ' '));
        // The field shares tPane's document; tPane itself is never added to the panel and only
        // loads the initial text.
        moduleNameTextField = new MPTextField(mainFrame, tPane.getDocument());
        moduleNameTextField.getDocument().addDocumentListener(new ModuleNamePaneDocumentListener());
        gridbag.setConstraints(moduleNameTextField, c);
        inputPanel.add(moduleNameTextField);
        distancePanel = new JPanel();
        distancePanel.setPreferredSize(new Dimension(200, 5));
        gridbag.setConstraints(distancePanel, c);
        inputPanel.add(distancePanel);
        label = new JLabel(mainFrame.loc("Subtitle of the Module:"));
        gridbag.setConstraints(label, c);
        inputPanel.add(label);
        tPane = new MPTextPane(mainFrame);
        tPane.setTextElements(initElement.parameter[2].replace('\n', ' '));
        subtitleTextField = new MPTextField(mainFrame, tPane.getDocument());
        // The subtitle also uses the name-pane listener, because refreshModuleNamePane renders the
        // subtitle under the title.
        subtitleTextField.getDocument().addDocumentListener(new ModuleNamePaneDocumentListener());
        gridbag.setConstraints(subtitleTextField, c);
        inputPanel.add(subtitleTextField);
        distancePanel = new JPanel();
        distancePanel.setPreferredSize(new Dimension(200, 5));
        gridbag.setConstraints(distancePanel, c);
        inputPanel.add(distancePanel);
        label = new JLabel(mainFrame.loc("Author(s) [Tim~Tailor]:"));
        gridbag.setConstraints(label, c);
        inputPanel.add(label);
        tPane = new MPTextPane(mainFrame);
        tPane.setTextElements(initElement.parameter[3].replace('\n', ' '));
        authorTextField = new MPTextField(mainFrame, tPane.getDocument());
        authorTextField.getDocument().addDocumentListener(new AuthorPaneDocumentListener());
        gridbag.setConstraints(authorTextField, c);
        inputPanel.add(authorTextField);
        distancePanel = new JPanel();
        distancePanel.setPreferredSize(new Dimension(200, 5));
        gridbag.setConstraints(distancePanel, c);
        inputPanel.add(distancePanel);
        label = new JLabel(mainFrame.loc("Month of Creation:"));
        gridbag.setConstraints(label, c);
        inputPanel.add(label);
        dateTextPane = new MPTextPane(mainFrame);
        dateTextPane.setTextElements(initElement.parameter[4]);
        // The date uses the author-pane listener, because refreshAuthorPane shows the date next to
        // the authors.
        dateTextPane.getDocument().addDocumentListener(new AuthorPaneDocumentListener());
        JScrollPane scrollPane = new JScrollPane(dateTextPane);
        // No vertical scroll bar is shown, which keeps the date pane one row high next to its
        // button.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        c.gridwidth = 1;
        c.insets = new Insets(0, 0, 0, 5);
        gridbag.setConstraints(scrollPane, c);
        inputPanel.add(scrollPane);
        // The icon path is relative, so it resolves against the working directory.
        MPButton dateButton = new MPButton("", new ImageIcon("images/today.gif"));
        dateButton.setHorizontalAlignment(JLabel.CENTER);
        dateButton.setToolTipText(mainFrame.loc("Actual Date"));
        dateButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Writes the marker that refreshAuthorPane replaces with the current month;
                    // the document listener then refreshes the preview.
                    dateTextPane.setTextElements("\\today");
                }
            });
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 0, 0, 20);
        gridbag.setConstraints(dateButton, c);
        inputPanel.add(dateButton);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        distancePanel = new JPanel();
        distancePanel.setPreferredSize(new Dimension(200, 5));
        gridbag.setConstraints(distancePanel, c);
        inputPanel.add(distancePanel);
        label = new JLabel(mainFrame.loc("Draft Mode"));
        gridbag.setConstraints(label, c);
        inputPanel.add(label);
        label = new JLabel(mainFrame.loc("(Slideshow Editor):"));
        c.gridwidth = 1;
        gridbag.setConstraints(label, c);
        inputPanel.add(label);
        draftmodeCheckBox.setHorizontalAlignment(JLabel.CENTER);
        // Any other value, including "TRUE", leaves the box unchecked.
        if (initElement.parameter[7].equals("true")) {
            draftmodeCheckBox.setSelected(true);
        }
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(draftmodeCheckBox, c);
        inputPanel.add(draftmodeCheckBox);
        distancePanel = new JPanel();
        distancePanel.setPreferredSize(new Dimension(200, 5));
        gridbag.setConstraints(distancePanel, c);
        inputPanel.add(distancePanel);
        label = new JLabel(mainFrame.loc("Target group:"));
        gridbag.setConstraints(label, c);
        inputPanel.add(label);
        // A non-editable JComboBox ignores a value that is not in its list and keeps the first
        // entry selected, which is what the test below detects; for example, "Adults" would be
        // inserted at index 0.
        targetGroupComboBox.setSelectedItem(initElement.didParameter[0]);
        // A target group not in the list is added as first entry and selected
        if (!targetGroupComboBox.getSelectedItem().equals(initElement.didParameter[0])) {
            targetGroupComboBox.insertItemAt(initElement.didParameter[0], 0);
            targetGroupComboBox.setSelectedIndex(0);
        }
        gridbag.setConstraints(targetGroupComboBox, c);
        inputPanel.add(targetGroupComboBox);
        distancePanel = new JPanel();
        distancePanel.setPreferredSize(new Dimension(200, 5));
        gridbag.setConstraints(distancePanel, c);
        inputPanel.add(distancePanel);
        label = new JLabel(mainFrame.loc("Learning target:"));
        gridbag.setConstraints(label, c);
        inputPanel.add(label);
        learningTargetTextField = new JTextField();
        // Learning target and curriculum have no listener, because the preview does not show them.
        learningTargetTextField.setText(initElement.didParameter[1].replace('\n', ' '));
        gridbag.setConstraints(learningTargetTextField, c);
        inputPanel.add(learningTargetTextField);
        distancePanel = new JPanel();
        distancePanel.setPreferredSize(new Dimension(200, 5));
        gridbag.setConstraints(distancePanel, c);
        inputPanel.add(distancePanel);
        label = new JLabel(mainFrame.loc("Curriculum:"));
        gridbag.setConstraints(label, c);
        inputPanel.add(label);
        curriculumTextField = new JTextField();
        curriculumTextField.setText(initElement.didParameter[2].replace('\n', ' '));
        gridbag.setConstraints(curriculumTextField, c);
        inputPanel.add(curriculumTextField);
        distancePanel = new JPanel();
        // The only component with vertical weight, so it takes all spare height and pushes the
        // Next button to the bottom.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        gridbag.setConstraints(distancePanel, c);
        inputPanel.add(distancePanel);
        MPButton next = new MPButton(mainFrame.loc("Next >"));
        next.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    tabPane.setSelectedIndex(1);
                }
            });
        // Fresh constraints give the button its natural size, centered, instead of the stretched
        // horizontal fill used above.
        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(next, c);
        inputPanel.add(next);
        add(inputPanel, BorderLayout.WEST);
    }

    private void addPreviewPanel() {
        JPanel previewPanel = new JPanel();
        // At 0.75 the preview is 600 by 450 pixels, and every position below is a fraction of
        // these two values.
        int panelWidth = (int) (800 * scaleFactor);
        int panelHeight = (int) (600 * scaleFactor);
        ImageIcon imageIcon = null;
        // A null layout means each child must get an explicit size and location, or it stays 0x0
        // and invisible.
        previewPanel.setLayout(null);
        previewPanel.setPreferredSize(new Dimension(panelWidth, panelHeight));
        previewPanel.setBackground(mainFrame.normalTextBackgroundColor);
        // Hier prüfen, ob projectLogo vorhanden ist, und ggf. einlesen
        if (mainFrame.projectLogo.equals("../Images/LogTi.gif")) {
            imageIcon = new ImageIcon("Latex2mp/Images/LogTi.gif");
        } else {
            if (mainFrame.projectLogo.startsWith("../")) {
                // Only the first three characters are dropped, so "../logo.gif" becomes moduleDir
                // + "logo.gif"; a logo without this prefix leaves imageIcon null and falls back to
                // the default logo.
                imageIcon = new ImageIcon(mainFrame.moduleDir + mainFrame.projectLogo.substring(3));
            }
            if (imageIcon == null
                || imageIcon.getIconHeight() < 1
                || imageIcon.getIconWidth() < 1) {
                // Projekt Logo nicht gefunden
                // Lade unser Standard Logo
                imageIcon = new ImageIcon("Latex2mp/Images/Logo.gif");
            }
        }
        // Jetzt hat man auf jeden Fall was und kann es korrekt einschrumpfen
        imageIcon = scaleImageIcon(imageIcon, 0, 0);
        JLabel logTiIconLabel = new JLabel(imageIcon);
        logTiIconLabel.setSize(logTiIconLabel.getPreferredSize());
        // Puts the logo flush with the top-right corner: x = 600 minus the scaled logo width.
        logTiIconLabel.setLocation(panelWidth - logTiIconLabel.getWidth(), 0);
        previewPanel.add(logTiIconLabel);
        moduleIconLabel = new JLabel();
        moduleIconLabel.setVerticalAlignment(JLabel.TOP);
        // Runs before setSize; the icon does not depend on the label size, but the label must
        // already exist.
        refreshIconLabel();
        moduleIconLabel.setSize(new Dimension((int) (180 * scaleFactor), (int) (283 * scaleFactor)));
        // Bottom-aligns the icon at 80% height, right edge at 30% width: x = 180 - 135 = 45, y =
        // 360 - 212 = 148.
        moduleIconLabel.setLocation(panelWidth * 30 / 100 - moduleIconLabel.getWidth(), panelHeight * 80 / 100 - moduleIconLabel.getHeight());
        previewPanel.add(moduleIconLabel);
        moduleNamePane = new JEditorPane();
        // The name pane fills the remaining 70% of the width (420 px) at the icon's height and
        // starts where the icon ends, at (180, 148).
        moduleNamePane.setSize(new Dimension(panelWidth * 70 / 100, moduleIconLabel.getHeight()));
        moduleNamePane.setLocation(panelWidth * 30 / 100, panelHeight * 80 / 100 - moduleIconLabel.getHeight());
        moduleNamePane.setBackground(Color.white);
        moduleNamePane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.black));
        moduleNamePane.setContentType("text/html");
        moduleNamePane.setEditable(false);
        refreshModuleNamePane();
        previewPanel.add(moduleNamePane);
        authorPane = new JEditorPane();
        authorPane.setSize(new Dimension((int) (500 * scaleFactor), (int) (50 * scaleFactor)));
        // The author strip, 375 by 37 pixels, starts right below the icon row, at y = 360.
        authorPane.setLocation(0, panelHeight * 80 / 100);
        authorPane.setOpaque(false);
        authorPane.setBorder(BorderFactory.createLineBorder(Color.black));
        authorPane.setContentType("text/html");
        authorPane.setEditable(false);
        refreshAuthorPane();
        previewPanel.add(authorPane);
        add(previewPanel, BorderLayout.CENTER);
    }

    private void refreshIconLabel() {
        // Turns the path text into a local file path, loads it, and shows either the scaled image
        // or a placeholder.
        String moduleIconString = iconTextField.getText();
        // Check for "file:///" Default-Projektpfad
        if (moduleIconString.startsWith("file:///")) {
            moduleIconString = moduleIconString.substring(File.separator.equals("\\") ? 8 : 7);
        } else if (moduleIconString.startsWith("../")) {
            // Relativer Dateiname wird zum Pfad im Modulverzeichnis
            if (mainFrame.latexFile != null) {
                // Only two characters are dropped, so the slash stays: "../img/a.gif" becomes
                // moduleDir + "/img/a.gif". Without a latexFile, the relative text is used as is.
                moduleIconString = mainFrame.moduleDir + moduleIconString.substring(2);
            }
        }
        ImageIcon imageIcon = new ImageIcon(moduleIconString);
        // An image that fails to load reports a size of -1, so this also catches missing files,
        // and images under 10 pixels count as unusable.
        if (imageIcon.getIconWidth() < 10 ||
            imageIcon.getIconHeight() < 10) {
            moduleIconLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
            moduleIconLabel.setIcon(new ImageIcon("Latex2mp/Images/aw_bad.gif"));
            return;
        }
        moduleIconLabel.setBorder(null);
        // Always shown at the scaled front-page size, 180x283 times 0.75 = 135x212, whatever the
        // file's own proportions.
        imageIcon = scaleImageIcon(imageIcon, 180, 283);
        moduleIconLabel.setIcon(imageIcon);
    }

    private void refreshModuleNamePane() {
        // The link label depends on designStyle; it is the only part of the pane besides the title
        // and subtitle that varies.
        String link = "Arbeitsblatt";
        if (mainFrame.designStyle.equals("OptiV-Style")) {
            link = "Druckversion";
        }
        // Relative path resolved against the working directory, with backslashes turned into
        // slashes, so the file: URL also works on Windows.
        File mps = new File("Latex2mp/CSS/mps.css");
        // The cell height equals the icon label height (212), so the valign-bottom text lines up
        // with the bottom of the icon.
        moduleNamePane.setText(
            "<link rel=\"stylesheet\" href=\"file:" +
            mps.getAbsolutePath().replace('\\', '/') + "\" type=\"text/css\">" +
            "\n" + "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">" +
            "\n" + "  <tbody>" + "\n" + "    <tr>" +
            "\n" + "      <td valign=\"bottom\" height=\"" + moduleIconLabel.getHeight() + "\">&nbsp;&nbsp;&nbsp;<font size=\"+2\">" + MPLatexTranslator.substituteUmlauts(moduleNameTextField.getText()) +
            "</font><br>" + "\n" + " &nbsp;&nbsp;&nbsp;\"" + MPLatexTranslator.substituteUmlauts(subtitleTextField.getText()) +
            "\"<br>" + "\n" + " &nbsp;" + "\n" + "        <p>" +
            " &nbsp;&nbsp;&nbsp;" + "\n" + "        <a href=\"\">" +
            "Inhaltsverzeichnis" + "</a>&nbsp;&nbsp;&nbsp;" + "\n" + "        <a href=\"\">" +
            link + "</a></p>" + "\n" + "        <div align=\"right\">&nbsp;&nbsp;" +
            "\n" + "          <a href=\"\">" + "\n" + "          <font size=\"-1\">" +
            "Los geht's!&nbsp;&nbsp;" + "</font></a></div>" + "\n" + "      </td>" +
            "\n" + "    </tr>" + "\n" + "  </tbody>" + "\n" + " </table>" + "\n");
    }

    private void refreshAuthorPane() {
        File mps = new File("Latex2mp/CSS/mps.css");
        File letter = new File("Latex2mp/Images/letter.gif");
        // The raw elements are compared with the marker; any other date is shown through getText
        // as is.
        String date = dateTextPane.getTextElements();
        if (date.trim().equals("\\today")) {
            // "MMMMM yyyy" gives the full month name and a four-digit year in the default locale.
            date = (new SimpleDateFormat("MMMMM yyyy")).format(new Date());
        } else {
            date = dateTextPane.getText();
        }
        authorPane.setText(
            "<link rel=\"stylesheet\" href=\"file:" +
            mps.getAbsolutePath().replace('\\', '/') + "\" type=\"text/css\">" +
            "\n" + "<table><tr><td><div>" + "Autor(en)" + ":&nbsp;&nbsp;" +
            MPLatexTranslator.substituteUmlauts(authorTextField.getText().replaceAll("~","&nbsp;")) + "&nbsp;&nbsp;-" +
            "\n" + "&nbsp;&nbsp;" + date + "&nbsp;&nbsp;" + "\n" +
            "<a href=\"mailto:contact@modules.example\">" +
            "\n" + "<img src=\"file:" + letter.getAbsolutePath().replace('\\', '/') + "\" border=\"0\">" +
            "\n" + "</a></div></td></tr></table>" + "\n");
    }

    /**
     * Scales the icon by the scale factor. A width or height of 0 stands for the icon's own size.
     */
    private ImageIcon scaleImageIcon(ImageIcon imageIcon, int width, int height) {
        // A zero width or height means the icon's own size; for example, (icon 100x40, 0, 0) gives
        // 75x30, and (any, 180, 283) gives 135x212.
        if (width == 0) {
            width = imageIcon.getIconWidth();
        }
        width = (int) (width * scaleFactor);
        if (height == 0) {
            height = imageIcon.getIconHeight();
        }
        height = (int) (height * scaleFactor);
        Image image = imageIcon.getImage();
        // getScaledInstance produces the resized image, which is wrapped in a new ImageIcon; the
        // original icon is not changed.
        image = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        return new ImageIcon(image);
    }


    /**
     * This listener listens to changes of the document of general page.
     * It changes the preview page correspondingly
     */
    public class ModuleNamePaneDocumentListener implements DocumentListener {
        /**
         * Gives notification that there was a change to the document.
         * @param    event             a DocumentEvent describing event to the document
         */
        public void changedUpdate(DocumentEvent event) {
            // All three notifications lead to the same full rebuild, because the pane is
            // regenerated from the field texts rather than patched.
            makeUpdate();
        }

        /**
         * Gives notification that there was a insert to the document.
         * @param    event             a DocumentEvent describing event to the document
         */
        public void insertUpdate(DocumentEvent event) {
            makeUpdate();
        }

        /**
         * Gives notification that there was a remove to the document.
         * @param    event             a DocumentEvent describing event to the document
         */
        public void removeUpdate(DocumentEvent event) {
            makeUpdate();
        }

        /**
         * Makes the necessary update.
         */
        private void makeUpdate() {
            // Rebuilds the title and subtitle HTML from the current texts of both fields, then
            // revalidates the pane.
            refreshModuleNamePane();
            moduleNamePane.validate();
        }
    }

    /**
     * This listener listens to changes of the document of general page.
     * It changes the preview page correspondingly
     */
    public class AuthorPaneDocumentListener implements DocumentListener {
        /**
         * Gives notification that there was a change to the document.
         * @param    event             a DocumentEvent describing event to the document
         */
        public void changedUpdate(DocumentEvent event) {
            makeUpdate();
        }

        /**
         * Gives notification that there was a insert to the document.
         * @param    event             a DocumentEvent describing event to the document
         */
        public void insertUpdate(DocumentEvent event) {
            makeUpdate();
        }

        /**
         * Gives notification that there was a remove to the document.
         * @param    event             a DocumentEvent describing event to the document
         */
        public void removeUpdate(DocumentEvent event) {
            makeUpdate();
        }

        /**
         * Makes the necessary update.
         */
        private void makeUpdate() {
            // Rebuilds the whole author strip, so a date edit also re-reads the author text and
            // the other way round.
            refreshAuthorPane();
            authorPane.validate();
        }
    }

    /**
     * This listener listens to changes of the document of general page.
     * It changes the preview page correspondingly
     */
    public class IconDocumentListener implements DocumentListener {
        /**
         * Gives notification that there was a change to the document.
         * @param    event             a DocumentEvent describing event to the document
         */
        public void changedUpdate(DocumentEvent event) {
            makeUpdate();
        }

        /**
         * Gives notification that there was a insert to the document.
         * @param    event             a DocumentEvent describing event to the document
         */
        public void insertUpdate(DocumentEvent event) {
            makeUpdate();
        }

        /**
         * Gives notification that there was a remove to the document.
         * @param    event             a DocumentEvent describing event to the document
         */
        public void removeUpdate(DocumentEvent event) {
            makeUpdate();
        }

        /**
         * Makes the necessary update.
         */
        private void makeUpdate() {
            // Reloads the image file from disk on every edit, so each keystroke in the path field
            // tries a new path.
            refreshIconLabel();
        }
    }
}
