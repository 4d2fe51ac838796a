/*
 * Builds the small panel that stands in a text pane for one command element: a button and a label
 * side by side. The constructor picks the button's icon or text from the command tables in
 * mainFrame.mplCommands, indexed by commandPos. refreshPanel then fills the label with an image or
 * a short text summary taken from the element's parameters. Clicking the button, or right-clicking
 * the button or label, calls openEditor, which opens an applet editor, a crossword dialog or a
 * ParameterPane. After the user confirms, the panel rebuilds itself from the element. The code
 * expects the panel's grandparent to be the MPTextPane that holds it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.StyledDocument;

/**
 * Button with a label, shown inside a text pane for a command element.
 * Opens the matching editor for the element's parameters.
*/



//##################################################################################################
//CLASS MPBUTTONPANEL
//##################################################################################################

public class MPButtonPanel extends JPanel implements InTextComponent {
	private static final long serialVersionUID = 1L;

	//###########################################################
    //Parameter

    //Vars
    TeachTool mainFrame;
    /**
     * Command tables shared with the main frame; icon, tooltip, text, parameter and strToDisplay
     * are all read at index commandPos.
     */
    MPLatexCommands mplCommands;
    JButton button;
    JLabel label;
    MPElement element;
    /**
     * Index into the command tables; the constructor checks it against -1 before using it for the
     * tooltip text.
     */
    int commandPos;
    String iconName = "";
    /**
     * True while the label should show the text summary. setImage and the htmlref branch clear it
     * when an image is shown, and refreshPanel writes the summary only while it is true.
     */
    boolean labelShowString = true;
    /**
     * Checked by the button's action listener; while false, clicks and right-click doClick calls
     * do not open the editor.
     */
    boolean actionListenerActivated = true;

    //Fixed parameter
    ImageIcon imagesIcon = new ImageIcon("images/image.gif");
    /**
     * Placeholder icons loaded relative to the working directory, shown when an element's own
     * image file is not found.
     */
    ImageIcon mouseoverIcon = new ImageIcon("images/mouseover.gif");
    ImageIcon appletIcon = new ImageIcon("images/applet.gif");


    //###########################################################
    //Konstruktor

    public MPButtonPanel(TeachTool mainFrameName, int ixName, MPElement elementName) {
        super();

        mainFrame = mainFrameName;
        mplCommands = mainFrame.mplCommands;
        commandPos = ixName;
        // The icon is read with the index passed in, before the bibitem switch below changes
        // commandPos, so a bibitem keeps the original command's icon.
        iconName = mplCommands.icon[commandPos];

        // The element's type is rewritten in place, so the shared element object itself becomes
        // bibitemNew, and commandPos moves to that command's table entries.
        if (elementName.type.equals("bibitem")) {
            // change bibitem to bibitemNew
            elementName.type = "bibitemNew";
            commandPos = mplCommands.getCommandIndex("bibitemNew");

        }

        //Creates a button
        if (!iconName.equals("")) {
            // The icon path is built as images/ plus the name plus .gif; a name such as bold gives
            // images/bold.gif.
            button = new JButton(new ImageIcon(new StringBuffer("images/").append(iconName).append(".gif").toString()));
        } else if (commandPos != -1) {
            button = new JButton(mainFrame.loc(mplCommands.tooltip[commandPos]));
        } else {
            button = new JButton(elementName.type);
        }
        // A today element shows the current full month name and four-digit year instead of its
        // command text.
        if (elementName.type.equals("today")) {
            button.setText((new SimpleDateFormat("MMMMM yyyy")).format(new Date()));
        }
        // End markers drop their last four characters, the "_end" suffix, so a type of center_end
        // with a text button becomes "center <<". An icon-only button has empty text and becomes "
        // <<". End markers are always disabled.
        if (elementName.type.indexOf("_end") != -1) {
            if (!button.getText().equals("")) button.setText((new StringBuffer(elementName.type.substring(0, elementName.type.length() - 4))).append(" <<").toString()); else button.setText(" <<");
            button.setEnabled(false);
        } else {
            // Commands that enclose text get " >>" appended. A command with no parameters is
            // disabled because its editor would have nothing to edit.
            if (mplCommands.text[commandPos]) {
                button.setText((new StringBuffer(button.getText())).append(" >>").toString());
            }
            if (mplCommands.parameter[commandPos].length == 0) {
                button.setEnabled(false);
            }
        }
        // A disabled button fires no action, so it gets a flat look and keeps its normal icon
        // instead of a greyed one. A mouse press instead focuses the text pane and puts the caret
        // behind this panel.
        if (!button.isEnabled()) {
            button.setBorder(new EmptyBorder(3,3,3,3));
            button.setForeground(Color.black);
            button.setDisabledIcon(button.getIcon());
            button.addMouseListener(new MouseListener() {
                public void mouseClicked(MouseEvent e) {}
                public void mouseEntered(MouseEvent e) {}
                public void mouseExited(MouseEvent e) {}
                public void mousePressed(MouseEvent e) {
                    getParent().getParent().requestFocus();
                    setCaretBehindPanel();
                }
                public void mouseReleased(MouseEvent e) {}
            });
        } else {
            button.setBorder(BorderFactory.createLineBorder(Color.black));
        }
        // No margin, the default arrow cursor and no background, so the button blends into the
        // surrounding text.
        button.setMargin(new Insets(0,0,0,0));
        button.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        button.setOpaque(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!actionListenerActivated) {
                    return;
                }
                openEditor();
            }
        });
        button.addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent e) {
            }
            public void mouseEntered(MouseEvent e) {
                // For mouseover elements, hovering shows the second parameter's image and leaving
                // shows the first again. Entry is skipped while the placeholder icon is shown, and
                // exit is skipped when the hover image does not exist.
                if (element.type.equals("mouseover") && !button.getIcon().equals(mouseoverIcon)) {
                    setImage(element.parameter[1]);
                }
            }
            public void mouseExited(MouseEvent e) {
                if (element.type.equals("mouseover") && getImageFile(element.parameter[1]) != null) {
                    setImage(element.parameter[0]);
                }
            }
            public void mousePressed(MouseEvent e) {
                // A right click (BUTTON3) is turned into an ordinary click, so it goes through the
                // same action listener.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    button.doClick();
                }
            }
            public void mouseReleased(MouseEvent e) {
            }
        });

        // The element field is assigned after the listeners are created; the listeners read the
        // field only when an event arrives.
        element = elementName;
        label = new JLabel("");
        label.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
            }
            public void mouseEntered(MouseEvent e) {
            }
            public void mouseExited(MouseEvent e) {
            }
            public void mousePressed(MouseEvent e) {
                // Any button other than the right one moves the caret behind the panel; a right
                // click acts as a click on the button.
                if (e.getButton() != MouseEvent.BUTTON3) {
                    getParent().getParent().requestFocus();
                    setCaretBehindPanel();
                } else {
                    button.doClick();
                }
            }
            public void mouseReleased(MouseEvent e) {
            }
        });
        label.setFont(new Font("sansserif", Font.PLAIN, 12));
        label.setForeground(Color.blue.darker());
        // refreshPanel reads element, label and button, so it must run after all three are set.
        refreshPanel();
        setOpaque(false);
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        // An alignment of 0.75 sets where the panel sits vertically against the text line it is
        // embedded in.
        this.setAlignmentY((float)0.75);
        this.add(button);
        this.add(label);
    }


    //###########################################################
    //Methods

    public void refreshPanel() {

        // Rebuilds icons and label from the element's current parameters; it runs at construction
        // and again after an editor is confirmed. The type decides whether an image replaces the
        // text summary.
        if (this.element.type.equals("image")) {
            setImage(this.element.parameter[0]);
        } else if (element.type.endsWith("mouseover")) {
            if (getImageFile(this.element.parameter[1]) != null) {
                setImage(this.element.parameter[0]);
            } else {
                labelShowString = true;
            }
        } else if (element.type.startsWith("applet")) {
            // Applets show no button text. appletNew uses the preview image in parameter 6 if it
            // exists; otherwise the generic applet icon is shown with the first parameter in
            // brackets. The text summary below may still overwrite that label while
            // labelShowString is true.
            button.setText("");
            if (element.type.equals("appletNew") && getImageFile(this.element.parameter[6]) != null) {
                setImage(this.element.parameter[6]);
            } else {
                button.setIcon(appletIcon);
                label.setText((new StringBuffer("[").append(this.element.parameter[0]).append("]")).toString());
            }
        } else if (element.type.equals("htmlref")) {
            File file = null;
            String labelText = this.element.parameter[0].trim();
            // An htmlref label may have the form \image{path}, with exactly one brace pair closing
            // at the end. For example, "\image{../pics/a.gif}" has its only "{" at index 6 and
            // yields ../pics/a.gif.
            if (labelText.startsWith("\\image{") && labelText.endsWith("}")) {
                if (labelText.lastIndexOf("{") == 6 && labelText.indexOf("}") == labelText.length() - 1) {
                    file = getImageFile(labelText.substring(7, labelText.length() - 1));
                    if (file != null) {
                        label.setIcon(new ImageIcon(file.getPath()));
                        label.setText((new StringBuffer("[").append(this.element.parameter[1]).append("]")).toString());
                        labelShowString = false;
                    }
                }
            }
            // Any form that does not resolve to an existing file clears the label icon and falls
            // back to the text summary.
            if (file == null) {
                label.setIcon(null);
                labelShowString = true;
            }
        }
        // The summary starts with the parameter chosen by strToDisplay in brackets; a negative
        // index shows none. The first parameter whose name contains "text", in any case, is then
        // appended unless it is the one already shown. The break stops after that first text
        // parameter.
        if (labelShowString && element.type.indexOf("_end") == -1) {
            label.setText("");
            if (mplCommands.strToDisplay[commandPos] >= 0) {
                label.setText((new StringBuffer("[").append(MPLatexTranslator.replaceSymbolsInString(element.parameter[mplCommands.strToDisplay[commandPos]])).append("]")).toString());
            }
            for (int i = 0, n = mplCommands.parameter[commandPos].length; i < n; i++) {
                //Search for first text-parameter
                if (mplCommands.parameter[commandPos][i].toLowerCase().indexOf("text") != -1) {
                    //Take the string only if it is not the parameter which is already displayed
                    if (i != mplCommands.strToDisplay[commandPos]) {
                        String str = element.parameter[i];
                        int iy;
                        // Backslash umlaut forms must be replaced before the bare "a forms below,
                        // or those would match inside them and leave a stray backslash. For
                        // example, M\"uller becomes Müller.
                        while ((iy = str.indexOf("\\\"a")) != -1) {
                            str = str.substring(0, iy) + "ä" + str.substring(iy + 3);
                        }
                        while ((iy = str.indexOf("\\\"o")) != -1) {
                            str = str.substring(0, iy) + "ö" + str.substring(iy + 3);
                        }
                        while ((iy = str.indexOf("\\\"u")) != -1) {
                            str = str.substring(0, iy) + "ü" + str.substring(iy + 3);
                        }
                        while ((iy = str.indexOf("\\\"A")) != -1) {
                            str = str.substring(0, iy) + "Ä" + str.substring(iy + 3);
                        }
                        while ((iy = str.indexOf("\\\"O")) != -1) {
                            str = str.substring(0, iy) + "Ö" + str.substring(iy + 3);
                        }
                        while ((iy = str.indexOf("\\\"U")) != -1) {
                            str = str.substring(0, iy) + "Ü" + str.substring(iy + 3);
                        }
                        // The two five-character spellings of the sharp s, {\ss} and \ss{}, both
                        // become ß.
                        while ((iy = str.indexOf("{\\ss}")) != -1) {
                            str = str.substring(0, iy) + "ß" + str.substring(iy + 5);
                        }
                        while ((iy = str.indexOf("\\ss{}")) != -1) {
                            str = str.substring(0, iy) + "ß" + str.substring(iy + 5);
                        }
                        // Quote shortcuts without a backslash, such as "a, become umlauts, and "s
                        // becomes ß.
                        while ((iy = str.indexOf("\"a")) != -1) {
                            str = str.substring(0, iy) + "ä" + str.substring(iy + 2);
                        }
                        while ((iy = str.indexOf("\"o")) != -1) {
                            str = str.substring(0, iy) + "ö" + str.substring(iy + 2);
                        }
                        while ((iy = str.indexOf("\"u")) != -1) {
                            str = str.substring(0, iy) + "ü" + str.substring(iy + 2);
                        }
                        while ((iy = str.indexOf("\"A")) != -1) {
                            str = str.substring(0, iy) + "Ä" + str.substring(iy + 2);
                        }
                        while ((iy = str.indexOf("\"O")) != -1) {
                            str = str.substring(0, iy) + "Ö" + str.substring(iy + 2);
                        }
                        while ((iy = str.indexOf("\"U")) != -1) {
                            str = str.substring(0, iy) + "Ü" + str.substring(iy + 2);
                        }
                        while ((iy = str.indexOf("\"s")) != -1) {
                            str = str.substring(0, iy) + "ß" + str.substring(iy + 2);
                        }
                        // Each pair of backslashes, a line break in the text, becomes a space.
                        while ((iy = str.indexOf("\\\\")) != -1) {
                            str = str.substring(0, iy) + " " + str.substring(iy + 2);
                        }
                        // Tildes become spaces, and repeated double spaces are collapsed, so "a ~
                        // b" ends as "a b".
                        str = str.replace('~', ' ');
                        str = str.trim();
                        while ((iy = str.indexOf("  ")) != -1) {
                            str = str.substring(0, iy) + " " + str.substring(iy + 2);
                        }
                        // Text longer than 50 characters is cut: an 80-character string shows its
                        // first 50 characters followed by " ...".
                        if (str.length() <= 50) {
                            label.setText(label.getText() + " " + str);
                        } else {
                            label.setText(label.getText() + " " + str.substring(0, 50) + " ...");
                        }
                    }
                    break;
                }
            }
        }
        // The maximum size is the combined preferred widths plus 5 and the button height plus 5;
        // it is recomputed whenever the icon or label changes.
        setMaximumSize(new Dimension(button.getPreferredSize().width+label.getPreferredSize().width+5, button.getPreferredSize().height+5));
    }

    private void setImage(String fileName) {
            // When the file exists, its image replaces the text summary. Flushing a freshly built
            // icon's image makes the toolkit reload the file, so changes on disk under the same
            // path show up. When the file is missing, the placeholder icon is used and the text
            // summary returns.
            File file = getImageFile(fileName);
            if (file != null) {
                labelShowString = false;
                label.setText("");
                (new ImageIcon(file.getPath())).getImage().flush();
                button.setIcon(new ImageIcon(file.getPath()));
            } else {
                labelShowString = true;
                if (element.type.equals("mouseover")) {
                    button.setIcon(mouseoverIcon);
                } else {
                    button.setIcon(imagesIcon);
                }
            }
    }

    private File getImageFile(String str) {
        if (str.startsWith("../") || str.startsWith("file:///")) {
            String fileName = "";
            if (str.startsWith("../")) {
                fileName = (new StringBuffer(mainFrame.moduleDir)).append(str.substring(3)).toString();
            } else {
                fileName = str.substring(java.io.File.separator.equals("\\") ? 8 : 7);
            }
            if (java.io.File.separator.equals("\\")) {
                fileName = fileName.replace('/', '\\');
            }
            File file = new File(fileName);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    public void setCaretBehindPanel() {
        // Also records the grandparent pane as mainFrame.chosenTextPane. It then scans every
        // character position for the one whose "component" attribute holds this panel and places
        // the caret just after it, so the cost grows with document length.
        mainFrame.chosenTextPane = (MPTextPane)getParent().getParent();
        StyledDocument doc = mainFrame.chosenTextPane.getStyledDocument();
        // The key starts as a fresh object that is not named "component", so the first scan
        // searches the attribute names. Once found, the key is kept for the later positions.
        Object key = new Object();
        for (int i = 0, n = mainFrame.chosenTextPane.doc.getLength(); i < n; i++) {
            Enumeration en = doc.getCharacterElement(i).getAttributes().getAttributeNames();
            while (en.hasMoreElements() && !key.toString().equals("component")) {
                key = en.nextElement();
            }
            Object tmpObject = doc.getCharacterElement(i).getAttributes().getAttribute(key);
            if (tmpObject != null && tmpObject instanceof MPButtonPanel) {
                if (((MPButtonPanel)tmpObject).equals(this)) {
                    mainFrame.chosenTextPane.setCaretPosition(i+1);
                    break;
                }
            }
        }
    }

    public void setSelected(boolean b, MPTextPane tPane) {
        // While selected, the panel copies the pane's selection colours; when unselected, it
        // returns to the dark blue label on a transparent background.
        if (b) {
            label.setForeground(tPane.getSelectedTextColor());
            setOpaque(true);
            setBackground(tPane.getSelectionColor());
        } else {
            label.setForeground(Color.blue.darker());
            setOpaque(false);
        }
        repaint();
    }

    public String getLatexText() {
        return null;
    }

    public void openEditor() {
        // The caret goes behind the panel first, which also sets mainFrame.chosenTextPane. Applets
        // and crosswords get their own editors; every other type goes to a ParameterPane.
        setCaretBehindPanel();
        //Gives the parameters for an element
        if (element.type.startsWith("applet")) {
            boolean isExerciseElement = false;
            // The applet editor is told whether the pane's source element is an exercise.
            if (((MPTextPane)getParent().getParent()).sourceElement.type.equals("exercise")) {
                isExerciseElement = true;
            }
            final AppletPanel ap = new AppletPanel(mainFrame, element, isExerciseElement);
            int option = JOptionPane.showConfirmDialog(mainFrame, ap, this.mainFrame.loc("Applet-Editor"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
            try {
                // After the dialog closes, the system look and feel is set again if it is no
                // longer active; a failure is only printed.
                if (!UIManager.getLookAndFeel().getClass().getName().equals(UIManager.getSystemLookAndFeelClassName())) {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (option == JOptionPane.OK_OPTION) {
                // On OK the editor panel collects its values and the label is rebuilt. The next
                // statement sets the first paragraph's logical style to its current value.
                ap.getVariables();
                refreshPanel();
                ((MPTextPane)getParent().getParent()).getStyledDocument().setLogicalStyle(0, ((MPTextPane)getParent().getParent()).getStyledDocument().getLogicalStyle(0));
            }
            ((MPTextPane)getParent().getParent()).requestFocus();
            return;
        } else if (element.type.startsWith("crossword")) {
            final CrosswordEditor ce = new CrosswordEditor(mainFrame, element);
            final JDialog dialog = new JDialog(mainFrame, mainFrame.loc("Crossword-Editor"));
            MPButton okButton = new MPButton(mainFrame.loc("OK"));
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // OK closes the dialog only when getVariables returns true; otherwise the
                    // dialog stays open for corrections.
                    boolean close = ce.getVariables();
                    if (!close) {
                        return;
                    }
                    refreshPanel();
                    ((MPTextPane)getParent().getParent()).getStyledDocument().setLogicalStyle(0, ((MPTextPane)getParent().getParent()).getStyledDocument().getLogicalStyle(0));
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            });
            MPButton cancelButton = new MPButton(mainFrame.loc("Cancel"));
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                dialog.dispose();
                }
            });
            JPanel buttonPanel = new JPanel();
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
            JPanel contentPane = new JPanel(new BorderLayout());
            contentPane.add(ce, BorderLayout.CENTER);
            contentPane.add(buttonPanel, BorderLayout.PAGE_END);
            contentPane.setOpaque(true);
            dialog.setContentPane(contentPane);
            // The dialog is sized 30 pixels wider and 50 taller than the content's preferred size.
            dialog.setSize(new Dimension(contentPane.getPreferredSize().width+30,contentPane.getPreferredSize().height+50));
            dialog.setLocationRelativeTo(mainFrame);
            // Modality is set before setVisible, so setVisible blocks until OK or Cancel disposes
            // the dialog, and only then does focus return to the pane.
            dialog.setModal(true);
            dialog.setVisible(true);

            ((MPTextPane)getParent().getParent()).requestFocus();
            return;
        }

        ParameterPane pPane = new ParameterPane(mainFrame);
        pPane.showParameters(element, commandPos, this);
        // extimage gets 400x350, the link-like types 400x200 and inputWith types 400x300. All
        // other types keep their preferred width at their minimum height.
        if (element.type.equals("extimage")) {
            pPane.setPreferredSize(new Dimension(400,350));
        } else if (element.type.equals("subpageref") || element.type.equals("infopageref") || element.type.equals("layerlink") || element.type.equals("setAnswerSimple")|| element.type.equals("htmlref") || element.type.equals("jslink")) {
            pPane.setPreferredSize(new Dimension(400,200));
        } else if (element.type.startsWith("inputWith")) {
            pPane.setPreferredSize(new Dimension(400,300));
        } else {
            pPane.setPreferredSize(new Dimension(pPane.getPreferredSize().width, pPane.getMinimumSize().height));
        }

        mainFrame.chosenTextPane = null;
        FileButtonPanel fbPanel = new FileButtonPanel(mainFrame, element);
        // Each toolbar is appended to its mainFrame vector while the dialog is open. All three are
        // removed from the end of those vectors after the dialog, on OK or cancel, so each add
        // needs its matching remove.
        mainFrame.fbPanelVector.add(fbPanel);
        StyleButtonPanel stybPanel = new StyleButtonPanel(mainFrame, element, "horizontal");
        mainFrame.stybPanelVector.add(stybPanel);
        InteractiveButtonPanel ibPanel = new InteractiveButtonPanel(mainFrame, element, "horizontal");
        mainFrame.ibPanelVector.add(ibPanel);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        int buttonPanelHeight = 0;
        buttonPanel.add(fbPanel);
        // The panel height sums the preferred heights of the toolbars actually added; the file
        // toolbar is always added, the others only when they contain components.
        buttonPanelHeight += fbPanel.getPreferredSize().height;
        if (stybPanel.getComponentCount() > 0) {
            buttonPanel.add(stybPanel);
            buttonPanelHeight += stybPanel.getPreferredSize().height;
        }
        if (ibPanel.getComponentCount() > 0) {
            buttonPanel.add(ibPanel);
            buttonPanelHeight += ibPanel.getPreferredSize().height;
        }
        buttonPanel.setPreferredSize(new Dimension(pPane.getPreferredSize().width, buttonPanelHeight));
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(buttonPanel, BorderLayout.NORTH);
        panel.add(pPane, BorderLayout.CENTER);
        // The title is the localized "Attribute(s) for " followed by the command's localized
        // tooltip.
        int option = JOptionPane.showConfirmDialog(this, panel, (new StringBuffer(mainFrame.loc("Attribute(s) for "))).append(mainFrame.loc(mplCommands.tooltip[commandPos])).toString(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
        if (option == JOptionPane.OK_OPTION) {
            pPane.getTextParameters();
            // manage setAnswer & setAnswerNoImg
            if (element.type.startsWith("setAnswer") && !element.type.equals("setAnswerSimple")) {
                if (pPane.setAnswerCheckbox.isSelected()) {
                    element.type = "setAnswer";
                    button.setIcon(new ImageIcon("images/answer.gif"));
                } else {
                    element.type = "setAnswerNoImg";
                    button.setIcon(new ImageIcon("images/answerNoImg.gif"));
                }
                setMaximumSize(new Dimension(button.getPreferredSize().width+label.getPreferredSize().width+5, button.getPreferredSize().height+5));
               ((MPTextPane)getParent().getParent()).getStyledDocument().setLogicalStyle(0, ((MPTextPane)getParent().getParent()).getStyledDocument().getLogicalStyle(0));
            }
        }
        // vector remove
        mainFrame.fbPanelVector.remove(mainFrame.fbPanelVector.size()-1);
        // Removes the style and interactive toolbars appended above; the file toolbar is removed
        // by the statement just before this one.
        mainFrame.stybPanelVector.remove(mainFrame.stybPanelVector.size()-1);
        mainFrame.ibPanelVector.remove(mainFrame.ibPanelVector.size()-1);
        ((MPTextPane)getParent().getParent()).requestFocus();
    }
}
