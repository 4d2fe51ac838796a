/*
 * Builds the editing panel for a multiple-choice element held by a MultipleChoicePanel. The panel
 * has a toolbar of file, style and interactive button panels (each also appended to the frame's
 * panel vectors), a question pane, an integer points field and a scrollable list of choices. Three
 * parallel vectors hold one entry per choice at the same index: the checkbox or radio selector,
 * the MPTextPane and the row panel. Insert, move and delete change all three together. The
 * selected choice is found by matching mainFrame.chosenTextPane against the text panes, and
 * repaintChoicesPanel rebuilds the visible list from choicePanelsVector.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class MultipleChoiceEditor extends JPanel {
    
    private static final long serialVersionUID = 1L;
    TeachTool mainFrame;
    /**
     * The editor reads the initial question, points, type and choices from this panel; the only
     * field it writes back is multipleChoiceType, in the type combo box listener.
     */
    MultipleChoicePanel sourcePanel;
    MPTextPane questionTextPane;
    JFormattedTextField points;
    JPanel choicesInputPanel = new JPanel();
    JScrollPane choicesScrollPane;
    GridBagLayout gridbag = new GridBagLayout();
    /**
     * These constraints are reused for every grid cell; setConstraints stores a copy, so changing
     * c afterwards does not affect components already placed.
     */
    GridBagConstraints c = new GridBagConstraints();
    /**
     * Selectors, either JCheckBox or JRadioButton, kept at the same index as their text pane in
     * choiceTextsVector and their row in choicePanelsVector.
     */
    Vector choicesVector = new Vector();
    Vector choiceTextsVector = new Vector();
    Vector choicePanelsVector = new Vector();
    /**
     * Holds only the radio buttons, so in single-choice mode at most one choice can be selected.
     */
    ButtonGroup buttonGroup = new ButtonGroup();

    public MultipleChoiceEditor(TeachTool mainFrameName, MultipleChoicePanel srcPanel) {
        mainFrame = mainFrameName;
        sourcePanel = srcPanel;
        setLayout(new BorderLayout());
        // Cleared so that no pane from earlier editing counts as the selected choice.
        mainFrame.chosenTextPane = null;

        FileButtonPanel fbPanel = new FileButtonPanel(mainFrame,
                new MPElement(mainFrame, "multiplechoice"));
        // Appended last, so this panel becomes the lastElement that MPTextField's key, caret and
        // edit handlers address.
        mainFrame.fbPanelVector.add(fbPanel);

        StyleButtonPanel stybPanel = new StyleButtonPanel(mainFrame,
                new MPElement(mainFrame, "multiplechoice"), "horizontal");
        mainFrame.stybPanelVector.add(stybPanel);

        InteractiveButtonPanel ibPanel = new InteractiveButtonPanel(mainFrame,
                new MPElement(mainFrame, "multiplechoice"), "horizontal");
        mainFrame.ibPanelVector.add(ibPanel);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Sums the preferred heights of the panels that are actually added; for example, 30 for
        // the file panel plus 30 for the style panel, with an empty interactive panel skipped,
        // gives 60.
        int buttonPanelHeight = 0;
        buttonPanel.add(fbPanel);
        buttonPanelHeight += fbPanel.getPreferredSize().height;
        // check if Panel is empty
        if (stybPanel.getComponentCount() > 0) {
            buttonPanel.add(stybPanel);
            buttonPanelHeight += stybPanel.getPreferredSize().height;
        }
        if (ibPanel.getComponentCount() > 0) {
            buttonPanel.add(ibPanel);
            buttonPanelHeight += ibPanel.getPreferredSize().height;
        }
        buttonPanel.setPreferredSize(new Dimension(getPreferredSize().width,
                buttonPanelHeight));

        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(buttonPanel, BorderLayout.NORTH);

        // top panel
        JPanel panel = new JPanel();

        // formatted text input for pointstring: only numbers are allowed
        NumberFormat integerFormat = NumberFormat.getIntegerInstance();
        // The integer format limits the committed value to whole numbers.
        points = new JFormattedTextField(integerFormat);

        // middle panel
        JPanel choicesPanel = new JPanel();

        choicesScrollPane = new JScrollPane(choicesInputPanel);

        panel.setLayout(gridbag);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createCompoundBorder(BorderFactory
                        .createTitledBorder(mainFrame.loc("General")),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)),
                getBorder()));
        c.fill = GridBagConstraints.HORIZONTAL;

        // step 1 add question:
        JLabel label = new JLabel(mainFrame.loc("Text/Question:  "));
        c.weightx = 0;
        // RELATIVE makes the label next-to-last in its row, and REMAINDER on the next component
        // ends the row, giving a two-column label/input grid.
        c.gridwidth = GridBagConstraints.RELATIVE;
        gridbag.setConstraints(label, c);
        panel.add(label);
        questionTextPane = new MPTextPane(mainFrame, new MPElement(mainFrame,
                "multiplechoice"),
                0, null);
        // Width 1 leaves the actual width to the horizontal fill and weightx 1.0 of the grid cell.
        questionTextPane.setPreferredSize(new Dimension(1, 70));
        questionTextPane.setTextElements(sourcePanel.questionString);
        JScrollPane scrollPane = new JScrollPane(questionTextPane);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(scrollPane, c);
        panel.add(scrollPane);

        // step 2: add points
        label = new JLabel(mainFrame.loc("Points:  "));
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        gridbag.setConstraints(label, c);
        panel.add(label);
        // A pointsString that does not parse as an integer, such as "abc" or "2.5", falls back to
        // 0.
        try {
            points.setValue(new Integer(sourcePanel.pointsString));
        } catch (NumberFormatException e) {
            points.setValue(new Integer(0));
        }
        // clear the chosen text pane while the points field has focus
        points.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // The points field is not a choice pane, so while it has focus the up, down,
                // insert and delete buttons find no selected choice.
                mainFrame.setChosenTextPane(null);
            }
            public void focusLost(FocusEvent e) {}
        });
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(points, c);
        panel.add(points);

        northPanel.add(panel, BorderLayout.SOUTH);
        add(northPanel, BorderLayout.NORTH);

        /**
         * Middle panel: make dynamically scrollable list of choices
         */
        add(choicesPanel, BorderLayout.CENTER);
        choicesPanel.setLayout(new BorderLayout());
        choicesPanel.setPreferredSize(new Dimension(1, 250));
        choicesPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(BorderFactory
                        .createTitledBorder(mainFrame.loc("Choices")),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)),
                getBorder()));

        JPanel multipleChoiceTypePanel = new JPanel(new FlowLayout(
                FlowLayout.LEFT));
        multipleChoiceTypePanel.add(new JLabel(mainFrame
                .loc("Choice Type:  ")));
        // These exact strings are compared elsewhere with "Multiple Choice"; any other value is
        // treated as single choice.
        JComboBox multipleChoiceTypeComboBox = new JComboBox(new String[] { "Multiple Choice", "Single Choice" });
        multipleChoiceTypeComboBox.setSelectedItem(sourcePanel.multipleChoiceType);
        multipleChoiceTypeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Reselecting the current type must return early: the loop below casts each
                // selector according to the new type, so running it with an unchanged type would
                // cast a checkbox to JRadioButton.
                if (sourcePanel.multipleChoiceType.equals(((JComboBox) ae
                        .getSource()).getSelectedItem()))
                {
                    return;
                }

                sourcePanel.multipleChoiceType =
                    ((JComboBox) ae.getSource()).getSelectedItem().toString();

                // Each selector is removed and re-added at the same index, keeping the vectors
                // aligned while carrying over its checked state. When converting to radio buttons,
                // ButtonGroup.add deselects a checked button if the group already has a selection;
                // for example, choices 1 and 3 checked leaves only choice 1 selected.
                for (int i = 0; i < choicesVector.size(); i++) {
                    if (sourcePanel.multipleChoiceType.equals("Multiple Choice"))
                    {
                        JRadioButton radioButton = (JRadioButton) choicesVector
                                .remove(i);
                        buttonGroup.remove(radioButton);
                        boolean selected = radioButton.isSelected();
                        choicesVector.add(i, new JCheckBox("", selected));
                    } else {
                        boolean selected = ((JCheckBox) choicesVector.remove(i))
                                .isSelected();
                        JRadioButton radioButton = new JRadioButton("", selected);
                        buttonGroup.add(radioButton);
                        choicesVector.add(i, radioButton);
                    }
                }
                // Each row holds one selector; it is found by type, swapped for the new selector
                // at the same index, and the inner loop stops because removing shifts the
                // component indices.
                for (int i = 0; i < choicePanelsVector.size(); i++) {
                    JPanel choicePanel = (JPanel) choicePanelsVector.get(i);
                    for (int j = 0; j < choicePanel.getComponentCount(); j++) {
                        if (choicePanel.getComponent(j) instanceof JCheckBox
                                || choicePanel.getComponent(j) instanceof JRadioButton)
                        {
                            choicePanel.remove(j);
                            choicePanel.add(
                                    (Component) choicesVector.get(i),
                                    BorderLayout.WEST);
                            choicePanel.validate();
                            break;
                        }
                    }
                }
            }
        });
        multipleChoiceTypePanel.add(multipleChoiceTypeComboBox);
        choicesPanel.add(multipleChoiceTypePanel, BorderLayout.NORTH);

        // layout for vertically-stacked component
        choicesInputPanel.setLayout(new BoxLayout(choicesInputPanel,
                BoxLayout.Y_AXIS));

        // Each stored MPElement supplies parameter[0] as the choice text and parameter[1] as the
        // checked flag, where only "true" counts as checked.
        if (sourcePanel.choicesVector.size() > 0) {
            for (int i = 0; i < sourcePanel.choicesVector.size(); i++) {
                addChoice(((MPElement) sourcePanel.choicesVector.get(i)).parameter[0],
                        ((MPElement) sourcePanel.choicesVector.get(i)).parameter[1]);
            }
        } 
        // initial number of choices: 2
        else {
            // A question without stored choices starts with two empty ones.
            for (int i = 0; i < 2; i++) {
                addChoice("", "");
            }
        }
        choicesPanel.add(choicesScrollPane, BorderLayout.CENTER);

        // Select Buttons
        JPanel choicesButtonPanel = new JPanel();
        MPButton button = new MPButton(new ImageIcon("images/up.gif"));
        choicesButtonPanel.add(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int selected = getSelectedChoice();
                // if not top choice, move it up
                if (selected > 0) {
                    // Removing at selected and inserting at selected-1 swaps the choice with the
                    // one above it; for example, index 2 moves to 1 and the old index 1 moves to
                    // 2. This is repeated in all three vectors so they stay aligned.
                    choicesVector.add(selected - 1,
                            choicesVector.remove(selected));
                    choiceTextsVector.add(selected - 1,
                            choiceTextsVector.remove(selected));
                    choicePanelsVector.add(selected - 1,
                            choicePanelsVector.remove(selected));
                    // Rebuilds the list and focuses the moved choice at its new index.
                    repaintChoicesPanel(selected - 1);
                } else {
                    // otherwise give focus back to the chosen text pane
                    if (mainFrame.chosenTextPane != null) {
                        mainFrame.chosenTextPane.requestFocus();
                    }
                }
            }
        });

        // button: down
        button = new MPButton(new ImageIcon("images/down.gif"));
        choicesButtonPanel.add(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int selected = getSelectedChoice();
                // if not selected last choice, move it down
                if (selected > -1
                        && selected < choicePanelsVector.size() - 1)
                {
                    choicesVector.add(selected + 1, choicesVector
                            .remove(selected));
                    choiceTextsVector.add(selected + 1, choiceTextsVector
                            .remove(selected));
                    choicePanelsVector.add(selected + 1, choicePanelsVector
                            .remove(selected));
                    repaintChoicesPanel(selected + 1);
                } else {
                    // otherwise give focus back to the chosen text pane
                    if (mainFrame.chosenTextPane != null) {
                        mainFrame.chosenTextPane.requestFocus();
                    }
                }
            }
        });

        button = new MPButton(mainFrame.loc("insert Choice"),
                new ImageIcon("images/choice.gif"));
        choicesButtonPanel.add(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertChoice();
            }
        });
        button = new MPButton(mainFrame.loc("delete Choice"),
                new ImageIcon("images/delChoice.gif"));
        choicesButtonPanel.add(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // deleteChoice only removes the row, so the list is repainted and revalidated here
                // to close the gap.
                deleteChoice();
                choicesInputPanel.repaint();
                choicesScrollPane.validate();
            }
        });
        choicesPanel.add(choicesButtonPanel, BorderLayout.SOUTH);

        setPreferredSize(new Dimension(400, getPreferredSize().height));
    }

    /**
     * Create an additional line for a new choice with the text.
     */
    private void addChoice(String text, String checked) {
        // Appends a row at the end of all three vectors; unlike insertChoice, it does not rebuild
        // the list.
        JPanel choicePanel = new JPanel(new BorderLayout());
        choicePanelsVector.add(choicePanel);

        // create select field of choice
        if (sourcePanel.multipleChoiceType.equals("Multiple Choice")) {
            JCheckBox checkBox = new JCheckBox();
            if (checked.equals("true")) {
                checkBox.setSelected(true);
            }
            choicePanel.add(checkBox, BorderLayout.WEST);
            choicesVector.add(checkBox);
        } else {
            JRadioButton radioButton = new JRadioButton();
            // The button joins the group before setSelected, so if two stored choices are "true"
            // in single-choice mode the later one stays selected and the earlier one is cleared.
            buttonGroup.add(radioButton);
            if (checked.equals("true")) {
                radioButton.setSelected(true);
            }
            choicePanel.add(radioButton, BorderLayout.WEST);
            choicesVector.add(radioButton);
        }

        // create associated textpane
        MPTextPane tPane = new MPTextPane(mainFrame, new MPElement(mainFrame,
                "setChoice"),
                0, null);
        tPane.setTextElements(text);
        JScrollPane scrollPane = new JScrollPane(tPane);
        scrollPane.setPreferredSize(new Dimension(1, 50));
        choicePanel.add(scrollPane, BorderLayout.CENTER);

        // save to Vector for later deletion
        choiceTextsVector.add(tPane);

        choicesInputPanel.add(choicePanel);
        tPane.requestFocus();
    }
    
    /**
     * Insert choice below selected choice.
     */
    private void insertChoice() {
        // Insertion goes one below the selected choice, or at the end when none is selected; for
        // example, selected index 1 gives insertPos 2, and no selection with 3 choices gives 3.
        int insertPos = getSelectedChoice();
        // if no choice is selected, add choice at bottom of list
        if (insertPos == -1) {
            insertPos = choicePanelsVector.size();
        }
        // else insert under selected choice
        else {
            insertPos++;
        }

        // The new choice starts unchecked with empty text.
        JPanel choicePanel = new JPanel(new BorderLayout());
        choicePanelsVector.add(insertPos, choicePanel);
        // create select field of choice
        if (sourcePanel.multipleChoiceType.equals("Multiple Choice")) {
            JCheckBox checkBox = new JCheckBox();
            choicePanel.add(checkBox, BorderLayout.WEST);
            choicesVector.add(insertPos, checkBox);
        } else {
            JRadioButton radioButton = new JRadioButton();
            buttonGroup.add(radioButton);
            choicePanel.add(radioButton, BorderLayout.WEST);
            choicesVector.add(insertPos, radioButton);
        }

        // create associated textpane
        MPTextPane tPane = new MPTextPane(mainFrame, new MPElement(mainFrame, "setChoice"), 0, null);
        JScrollPane scrollPane = new JScrollPane(tPane);
        scrollPane.setPreferredSize(new Dimension(1, 50));
        choicePanel.add(scrollPane, BorderLayout.CENTER);
        // save to Vector for later deletion
        choiceTextsVector.add(insertPos, tPane);
        // The rebuild is needed because the row is inserted only into the vectors, not into
        // choicesInputPanel.
        repaintChoicesPanel(insertPos);
    }

    /**
     * Delete selected choice.
     */
    private void deleteChoice() {
        // Without a selected choice nothing is deleted.
        int i = getSelectedChoice();
        if (i == -1) {
            return;
        }
        choicesInputPanel.remove((JPanel) choicePanelsVector.get(i));
        choicePanelsVector.remove(i);
        Object selector = choicesVector.remove(i);
        // Radio buttons also leave the button group so it no longer tracks the deleted button.
        if (selector instanceof JRadioButton) {
            buttonGroup.remove((JRadioButton) selector);
        }
        choiceTextsVector.remove(i);

        // if deleted item is not the first one, focus on the previous one
        if (i > 0) {
            ((MPTextPane) choiceTextsVector.get(i - 1)).requestFocus();
        }
    }

    /**
     * Returns the index of the selected choice.
     */
    private int getSelectedChoice() {
        // Compares each choice pane with the frame's chosen pane; a null chosen pane matches none
        // and gives -1.
        for (int i = 0; i < choiceTextsVector.size(); i++) {
            // if index i is selected, return index i
            if (choiceTextsVector.get(i).equals(mainFrame.chosenTextPane)) {
                return i;
            }
        }
        // No selection ---> return -1
        return -1;
    }
    
    /**
     * Rebuilds the choices input panel after a choice was inserted or moved
     * and focuses the given choice.
     * 
     * @param selectChoiceNumber the selected choice number.
     */
    private void repaintChoicesPanel(int selectChoiceNumber) {
        // Re-adds the rows in vector order so the on-screen order matches the indices.
        // selectChoiceNumber must be a valid index into both vectors.
        choicesInputPanel.removeAll();
        for (int i = 0; i < choicePanelsVector.size(); i++) {
            choicesInputPanel.add((Component) choicePanelsVector.get(i));
        }
        // Validating first gives the rows their new bounds before scrolling to the chosen one.
        choicesScrollPane.validate();
        choicesInputPanel.scrollRectToVisible(((Component) choicePanelsVector.get(selectChoiceNumber)).getBounds());
        ((JComponent) choiceTextsVector.get(selectChoiceNumber)).requestFocus();
    }
}
