/*
 * Builds a Swing panel for editing a LaTeX-style equation: a combo box picks the environment, a
 * text area holds the equation body between begin/end labels, and a preview component below
 * renders it. Every document change and every combo selection passes the text and the chosen
 * environment through sourceEqnPanel.modifyEquationString and hands the result to the preview via
 * setEquation. The nested MathToolBar inserts command snippets at the caret and keeps an
 * UndoManager fed by the text area's document. It routes Ctrl+Z, Ctrl+Y and Ctrl+V to undo, redo
 * and a delimiter-stripping paste, and enables cut and copy only while text is selected.
 */
import atp.sHotEqn;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Acts as the listener for its own type combo box, so actionPerformed runs whenever the selected
 * environment changes.
 */
public class HotEqnEditor extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Owning frame; used here only to localise border titles, tooltips and the info label through
     * loc.
     */
    TeachTool mainFrame;
    /**
     * Supplies the initial environment (command), the body shown for editing (originalEquation),
     * the initial preview text (equation), and modifyEquationString, which combines body and type
     * for the preview.
     */
    HotEqnPanel sourceEqnPanel;
    /**
     * The last entry, figure, has no special case in setLabelText, so it gets \begin{figure} and
     * \end{figure} labels like the other environments.
     */
    JComboBox typeComboBox =
            new JComboBox(new String[]{"align", "align*", "equation", "equation*",
                    "eqnarray*", "displaymath", "math", "figure"});
    JTextArea equationTextArea = new JTextArea();
    /**
     * beginLabel and endLabel show the opening and closing delimiters around the text area;
     * actionPerformed rebuilds both when the type changes.
     */
    JLabel beginLabel;
    JLabel endLabel;
    sHotEqn hEqn;


    public HotEqnEditor(TeachTool mainFrameName, HotEqnPanel hePanel) {

        mainFrame = mainFrameName;
        sourceEqnPanel = hePanel;

        setLayout(new BorderLayout());


        // Combobox type
        typeComboBox.setSelectedItem(sourceEqnPanel.command);
        // The initial selection above is made before this listener is registered, so building the
        // panel does not trigger actionPerformed.
        typeComboBox.addActionListener(this);
        JPanel typeComboBoxPanel = new JPanel();
        typeComboBoxPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Nests three borders: the titled border outermost, 5-pixel empty padding inside it, and
        // this editor's current border innermost; the other two sections repeat the pattern.
        typeComboBoxPanel.setBorder(BorderFactory
                .createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
                                .createTitledBorder(mainFrame.loc("Equation Type")),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)), getBorder()));
        typeComboBoxPanel.add(typeComboBox);
        add(typeComboBoxPanel, BorderLayout.NORTH);


        // Equation
        JPanel textAreaPanel = new JPanel();
        // Width 1 leaves the width to the layout, while the 330 and 180 preferred heights of the
        // two split-pane halves set how the vertical split is first divided.
        textAreaPanel.setPreferredSize(new Dimension(1, 330));
        textAreaPanel.setLayout(new BorderLayout());
        textAreaPanel.setBorder(BorderFactory
                .createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
                                .createTitledBorder(mainFrame.loc("Equation")),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)), getBorder()));

        JPanel textAreaTopPanel = new JPanel(new BorderLayout());
        JPanel toolBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        textAreaTopPanel.add(toolBarPanel, BorderLayout.NORTH);
        // For command align this yields \begin{align}; for math it yields $.
        beginLabel = new JLabel(setLabelText("begin", sourceEqnPanel.command));
        textAreaTopPanel.add(beginLabel, BorderLayout.SOUTH);
        textAreaPanel.add(textAreaTopPanel, BorderLayout.NORTH);

        equationTextArea.setTabSize(3);
        // The text area holds only the body; the environment markers live in the labels, and the
        // selected type is passed to modifyEquationString separately.
        equationTextArea.setText(sourceEqnPanel.originalEquation);
        // Moves the caret to the start so the view shows the top of the loaded text rather than
        // where setText left the caret.
        equationTextArea.setCaretPosition(0);
        // Registered after setText, so loading the initial text does not call makeUpdate; the
        // preview starts from sourceEqnPanel.equation instead.
        equationTextArea.getDocument().addDocumentListener(new MyDocumentListener());
        textAreaPanel.add(new JScrollPane(equationTextArea), BorderLayout.CENTER);

        // MathToolBar attaches its undo, focus, key and caret listeners to equationTextArea in its
        // constructor, so the text must already be loaded here; otherwise loading it would be
        // recorded as an undoable edit.
        toolBarPanel.add(new MathToolBar(this));

        endLabel = new JLabel(setLabelText("end", sourceEqnPanel.command));
        textAreaPanel.add(endLabel, BorderLayout.SOUTH);


                // HotEqn
        hEqn = new sHotEqn(sourceEqnPanel.equation);
        hEqn.setDebug(false);
        // Gives the preview the label's background so it blends with the surrounding panel.
        hEqn.setBackground(beginLabel.getBackground());
        hEqn.addMouseListener(
          new MouseListener() {
              public void mouseClicked(MouseEvent e) {}
              public void mouseEntered(MouseEvent e) {}
              public void mouseExited(MouseEvent e) {}
              public void mousePressed(MouseEvent e) {}
              // On release after selecting part of the preview, looks up the selected source
              // fragment in the text area and selects it there so it can be edited directly.
              // indexOf returns the first match, so a fragment such as x^2 that appears twice
              // always selects the earlier copy; if the text lacks the fragment, nothing changes.
              public void mouseReleased(MouseEvent e) {
                  int pos = equationTextArea.getText().indexOf(hEqn.getSelectedArea());
                  if (pos != -1) {
                      equationTextArea.select(pos, pos + hEqn.getSelectedArea().length());
                      equationTextArea.requestFocus();
                  }
              }
          }
        );

        JPanel hEqnPanel = new JPanel();
        hEqnPanel.setPreferredSize(new Dimension(1, 180));
        hEqnPanel.setLayout(new BorderLayout());
        hEqnPanel.setBorder(BorderFactory
          .createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory
              .createTitledBorder(mainFrame.loc("Preview")), BorderFactory.createEmptyBorder(5, 5, 5, 5)), getBorder()));
        hEqnPanel.add(new JScrollPane(hEqn), BorderLayout.CENTER);

                // Info about HotEqn
        JLabel hEqnLabel = new JLabel(mainFrame.loc("Displayed by HotEqn: ")
                + "http://www.esr.ruhr-uni-bochum.de/VCLab/software/HotEqn/HotEqn.html");
        hEqnPanel.add(hEqnLabel, BorderLayout.SOUTH);

        // Editing section on top and preview below; one-touch expansion lets either half be
        // collapsed.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, textAreaPanel, hEqnPanel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setBorder(null);
        add(splitPane, BorderLayout.CENTER);

        // Width is the wider of the toolbar/label area and the info label, plus 20 pixels of
        // margin; the height is fixed at 630.
        setPreferredSize(new Dimension(
                Math.max(textAreaTopPanel.getPreferredSize().width, hEqnLabel.getPreferredSize().width) + 20, 630));
    }



    /**
     * Every document change re-renders the preview, whether it comes from typing, a paste,
     * undo/redo or a toolbar insertion.
     */
    protected class MyDocumentListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {makeUpdate();}

        public void removeUpdate(DocumentEvent e) {makeUpdate();}

        public void changedUpdate(DocumentEvent e) {makeUpdate();}

        /**
         * Reads the selected type at call time, so an edit made right after a type change uses the
         * new type.
         */
        public void makeUpdate() {
            hEqn.setEquation(sourceEqnPanel.modifyEquationString(equationTextArea.getText(),
                    (String) typeComboBox.getSelectedItem()));
        }
    }

    /**
     * Runs when the type selection changes, including when pasteFromClipboard switches it to math
     * or displaymath. Both labels are relabelled and the preview is redrawn here, because only the
     * type changed and MyDocumentListener does not fire for that.
     */
    public void actionPerformed(ActionEvent e)  {
        beginLabel.setText(setLabelText("begin", typeComboBox.getSelectedItem()));
        endLabel.setText(setLabelText("end", typeComboBox.getSelectedItem()));
        hEqn.setEquation(sourceEqnPanel.modifyEquationString(
          equationTextArea.getText(), (String) typeComboBox.getSelectedItem()));
    }


	/**
	 * Maps an environment to the delimiter text for a label: math gives $ and displaymath gives $$
	 * for both begin and end, and any other value gives a command, e.g. ("end", "align*") returns
	 * \end{align*}. command must be non-null, since equals is called on it.
	 */
	private String setLabelText(String beginEnd, Object command) {
		if (command.equals("math"))
			return "$";
		else if (command.equals("displaymath"))
			return "$$";
		else
			return "\\" + beginEnd + "{" + command + "}";
	}




		// Math tool bar
		public static class MathToolBar extends JToolBar implements ActionListener {

            private static final long serialVersionUID = 1L;

      	    /**
      	     * Relative directory for the general icons; ImageIcon(String) reads these as file
      	     * paths, so they resolve against the working directory.
      	     */
      	    private String sunImagesGeneral;
            /**
             * Kept as fields so the caret listener can toggle cut and copy with the selection.
             */
            JButton cutButton;
            JButton copyButton;
            /**
             * Collects each undoable edit of the editor's document; undoAction and redoAction read
             * its canUndo and canRedo to set their enabled state.
             */
            protected UndoManager undo;
            protected UndoAction undoAction;
            protected RedoAction redoAction;
            /**
             * The toolbar uses a GridBagLayout instead of its default layout. c is one shared,
             * mutable set of constraints applied to each component as it is added; setConstraints
             * stores a copy, so later changes such as gridwidth affect only components added
             * afterwards.
             */
            GridBagLayout gridbag;
            GridBagConstraints c;

            final HotEqnEditor editor;


            MathToolBar(HotEqnEditor editor) {
                this.editor = editor;
	  	        sunImagesGeneral = "images/sunImages/general/";

                undo = new UndoManager();
                // Both actions start disabled and reach the manager through this toolbar's undo
                // field, which is assigned just above.
                undoAction = new UndoAction(this);
                redoAction = new RedoAction(this);

                gridbag = new GridBagLayout();
                c = new GridBagConstraints();

                setRollover(true);
                setFloatable(false);
                setLayout(gridbag);
                // Left-aligns each component within its grid cell.
                c.anchor = GridBagConstraints.WEST;

        		cutButton = new JButton();
                // The editor-kit cut and copy act on the focused text component; setAction copies
                // the action's name into the button, so the text is cleared afterwards to leave
                // only the icon.
                cutButton.setAction(new DefaultEditorKit.CutAction());
                cutButton.setText("");
              	cutButton.setIcon(new ImageIcon(sunImagesGeneral + "Cut16.gif"));
                cutButton.setToolTipText(editor.mainFrame.loc("Cut"));
                // Starts disabled; the caret listener enables it once a selection exists.
                cutButton.setEnabled(false);
                gridbag.setConstraints(cutButton, c);
                add(cutButton);

        		copyButton = new JButton();
                copyButton.setAction(new DefaultEditorKit.CopyAction());
                copyButton.setText("");
              	copyButton.setIcon(new ImageIcon(sunImagesGeneral + "Copy16.gif"));
                copyButton.setToolTipText(editor.mainFrame.loc("Copy"));
                copyButton.setEnabled(false);
                gridbag.setConstraints(copyButton, c);
                add(copyButton);

        		JButton button = new JButton();
                button.setText("");
              	button.setIcon(new ImageIcon(sunImagesGeneral + "Paste16.gif"));
                // Paste uses a plain action command handled by this toolbar's actionPerformed
                // rather than an editor-kit action, so it goes through pasteFromClipboard.
                button.setActionCommand("Paste");
                button.setToolTipText(editor.mainFrame.loc("Paste"));
                button.addActionListener(this);
                gridbag.setConstraints(button, c);
                add(button);


                addSeparator();

                // undo
                button = new JButton(undoAction);
                // The button follows undoAction's enabled state, which the undoable-edit listener
                // below refreshes.
                button.setIcon(new ImageIcon(sunImagesGeneral + "Undo16.gif"));
                button.setToolTipText(editor.mainFrame.loc("Undo"));
                gridbag.setConstraints(button, c);
                add(button);

                // Redo
                button = new JButton(redoAction);
                button.setIcon(new ImageIcon(sunImagesGeneral + "Redo16.gif"));
                button.setToolTipText(editor.mainFrame.loc("Redo"));
                gridbag.setConstraints(button, c);
                add(button);



                addSeparator();

                // Lowercase
                button = makeButton("alpha");  add(button);
                button = makeButton("beta");   add(button);
                button = makeButton("gamma");  add(button);

                // Uppercase
                button = new JButton("", new ImageIcon("images/math/gammaB.gif"));
                button.setActionCommand("Gamma");
                button.setToolTipText("Gamma");
                button.addActionListener(this);
                gridbag.setConstraints(button, c);
                add(button);

                button = new JButton("", new ImageIcon("images/math/phiB.gif"));
                button.setActionCommand("Phi");
                button.setToolTipText("Phi");
                button.addActionListener(this);
                gridbag.setConstraints(button, c);
                add(button);

                button = new JButton("", new ImageIcon("images/math/omegaB.gif"));
                button.setActionCommand("Omega");
                button.setToolTipText("Omega");
                button.addActionListener(this);
                gridbag.setConstraints(button, c);
                add(button);


                addSeparator();

                button = makeButton("frac");  add(button);
                // REMAINDER makes sqrt the last cell of its row, so the toolbar wraps after it;
                // resetting gridwidth to 1 keeps the following buttons single-cell.
                c.gridwidth= GridBagConstraints.REMAINDER;
                button = makeButton("sqrt");  add(button);
                c.gridwidth= 1;
                button = makeButton("sum");   add(button);
                button = makeButton("int");   add(button);
                button = makeButton("prod");  add(button);


                addSeparator();

                button = makeButton("cdot"); add(button);
                button = makeButton("pm");   add(button);
                button = makeButton("times");    add(button);


                addSeparator();

                button = makeButton("leq");    add(button);
                button = makeButton("geq");    add(button);
                button = makeButton("neq");    add(button);
                button = makeButton("equiv");  add(button);
                button = makeButton("approx"); add(button);


                addSeparator();

                button = makeButton("exists");     add(button);
                // Ends the second row at forall; the remaining buttons fill a further row.
                c.gridwidth = GridBagConstraints.REMAINDER;
                button = makeButton("forall");     add(button);
                c.gridwidth= 1;
                button = makeButton("in");         add(button);
                button = makeButton("cup");        add(button);
                button = makeButton("cap");        add(button);
                button = makeButton("subset");     add(button);
                button = makeButton("supset");     add(button);


                addSeparator();

                // ^ and _ insert superscript and subscript braces; their icon names differ from
                // the command, so these buttons are built by hand.
                button = new JButton("", new ImageIcon("images/math/sup.gif"));
                button.setActionCommand("^");
                button.setToolTipText("^");
                button.addActionListener(this);
                gridbag.setConstraints(button, c);
                add(button);
                button = new JButton("", new ImageIcon("images/math/sub.gif"));
                button.setActionCommand("_");
                button.setToolTipText("_");
                button.addActionListener(this);
                gridbag.setConstraints(button, c);
                add(button);

                addSeparator();

                button = makeButton("Leftarrow");       add(button);
                button = makeButton("Rightarrow");      add(button);
                button = makeButton("Leftrightarrow");  add(button);

                addSeparator();

                // Thin and thick space: the commands , and ; become \, and \; in actionPerformed.
                button = new JButton("", new ImageIcon("images/math/thinspace.gif"));
                button.setActionCommand(",");
                button.setToolTipText(",");
                button.addActionListener(this);
                gridbag.setConstraints(button, c);
                add(button);

                button = new JButton("", new ImageIcon("images/math/thickspace.gif"));
                button.setActionCommand(";");
                button.setToolTipText(";");
                button.addActionListener(this);
                gridbag.setConstraints(button, c);
                add(button);

                button = makeButton("infty");  add(button);




                // Undo and Redo
                editor.equationTextArea.getDocument().addUndoableEditListener(
                        new UndoableEditListener() {
                            // Each new edit goes into the manager and then both actions refresh,
                            // since a new edit makes undo possible and clears what the manager can
                            // redo.
                            public void undoableEditHappened(UndoableEditEvent e) {
                                undo.addEdit(e.getEdit());
                                undoAction.updateUndoState();
                                redoAction.updateRedoState();
                            }
                        }
                );


                // Disable the text area's own paste actions while it has the focus
                editor.equationTextArea.addFocusListener(
                        new FocusListener() {
                            // While the text area has focus, any PasteAction among its actions is
                            // disabled, and focusLost enables it again; Ctrl+V is instead taken by
                            // the key listener below, which calls pasteFromClipboard.
                            public void focusGained(FocusEvent e) {
                                Action[] actions = editor.equationTextArea.getActions();
                                for (int i = 0; i < actions.length; i++) {
                                    if (actions[i] instanceof DefaultEditorKit.PasteAction)
                                        actions[i].setEnabled(false);
                                }
                            }

                            public void focusLost(FocusEvent e) {

                                Action[] actions = editor.equationTextArea.getActions();
                                for (int i = 0; i < actions.length; i++) {
                                    if (actions[i] instanceof DefaultEditorKit.PasteAction)
                                        actions[i].setEnabled(true);
                                }

                            }
                        }
                );

                // Augment Undo/Redo/Paste with Shortcut

                editor.equationTextArea.addKeyListener(
                        new KeyListener() {
                            public void keyTyped(KeyEvent e) {}

                            // Ctrl+Z and Ctrl+Y run only when the matching action is enabled, so
                            // an empty undo or redo history does nothing.
                            public void keyPressed(KeyEvent e) {
                                if (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_Z)) {
                                    if (undoAction.isEnabled()) {
                                        undoAction.actionPerformed();
                                    }
                                }
                                else if (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_Y)) {
                                    if (redoAction.isEnabled()) {
                                        redoAction.actionPerformed();
                                    }
                                }
                                else if (e.isControlDown() && (e.getKeyCode() == KeyEvent.VK_V)) {
                                    // Ctrl+V goes through pasteFromClipboard so delimiters are
                                    // stripped just as with the Paste button.
                                    pasteFromClipboard();
                                }
                            }

                            public void keyReleased(KeyEvent e) {}
                        }
                );

                // Enable cut and copy only while text is selected
                editor.equationTextArea.addCaretListener(
                        new CaretListener() {
                            // A non-empty selection (start before end) enables cut and copy; a
                            // bare caret disables both.
                            public void caretUpdate(CaretEvent e) {
                                if  (editor.equationTextArea.getSelectionStart() < editor.equationTextArea.getSelectionEnd()) {
                                    cutButton.setEnabled(true);
                                    copyButton.setEnabled(true);
                                }
                                else {
                                    cutButton.setEnabled(false);
                                    copyButton.setEnabled(false);
                                }
                            }
                        }
                );

            }




            /**
             * Replaces any selection with the clipboard's text. A surrounding $$...$$, $...$ or
             * \[...\] is removed from the trimmed text, and if the text area is empty once the
             * selection is gone, the type switches to displaymath or math to match. Any exception,
             * such as a clipboard without text or a bad offset, is caught and ends the paste.
             */
            final void pasteFromClipboard() {
                try {
                    Transferable clipData =
                      Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

                    // Reads the plain-text flavour; contents that are not text throw and end up in
                    // the catch.
                    String clpStr = clipData.getTransferData(DataFlavor.stringFlavor).toString();
                    if (clpStr == null)
                        return;


                    Document doc = editor.equationTextArea.getDocument();

                    // delete selected text
                    if (editor.equationTextArea.getSelectionStart() < editor.equationTextArea.getSelectionEnd()) {
                        // Deleting first leaves the caret at the selection start, where the insert
                        // below goes; it also means that replacing all of the text counts as an
                        // empty area for the type switch.
                        doc.remove(editor.equationTextArea.getSelectionStart(),
                                   editor.equationTextArea.getSelectionEnd() - editor.equationTextArea.getSelectionStart());
                    }

                    // strip math delimiters from the pasted text
                    String clpStrTrim = clpStr.trim();
                    // $$ is tested before $, because $$x$$ also starts and ends with $ and would
                    // otherwise keep one $ on each side. Example: " $$ a+b $$ " trims to "$$ a+b
                    // $$", and cutting 2 characters from each end and trimming gives "a+b".
                    if (clpStrTrim.startsWith("$$") && clpStrTrim.endsWith("$$")) {
                        clpStr = clpStrTrim.substring(2, clpStrTrim.length() - 2).trim();
                        // Only an empty text area changes the type, so pasting into an existing
                        // equation keeps its environment; a changed selection triggers
                        // HotEqnEditor.actionPerformed, which relabels and re-renders.
                        if (editor.equationTextArea.getText().trim().equals(""))
                            editor.typeComboBox.setSelectedItem("displaymath");
                    }
                    else if (clpStrTrim.startsWith("$") && clpStrTrim.endsWith("$")) {
                        clpStr = clpStrTrim.substring(1, clpStrTrim.length() - 1).trim();
                        if (editor.equationTextArea.getText().trim().equals(""))
                            editor.typeComboBox.setSelectedItem("math");
                    }
                    else if (clpStrTrim.startsWith("\\[") && clpStrTrim.endsWith("\\]")) {
                        // \[ and \] are two characters each, so 2 are cut from both ends and the
                        // result is treated as display math.
                        clpStr = clpStrTrim.substring(2, clpStrTrim.length() - 2).trim();
                        if (editor.equationTextArea.getText().trim().equals(""))
                            editor.typeComboBox.setSelectedItem("displaymath");
                    }

                    // insert
                    doc.insertString(editor.equationTextArea.getCaretPosition(), clpStr, null);
                }
                catch (Exception ex) {
                }

            }


            /**
             * Dispatches on the button's action command: plain symbols get a backslash prefix,
             * while templates with braces are inserted and the caret is moved back into their
             * first empty group. The caret offsets assume the caret moved past the inserted text,
             * as the default caret does for an insert at its position. Focus then returns to the
             * text area so typing continues there.
             */
            public void actionPerformed(ActionEvent e)  {
                Document doc = editor.equationTextArea.getDocument();

                try {

                    if (e.getActionCommand().equals("Paste")) {
                        pasteFromClipboard();
                    }
                    else if (e.getActionCommand().equals("alpha")   || e.getActionCommand().equals("beta") ||
                                e.getActionCommand().equals("gamma") || e.getActionCommand().equals("Gamma") ||
                                 e.getActionCommand().equals("Phi") || e.getActionCommand().equals("Omega") ||

                                  e.getActionCommand().equals("cdot") || e.getActionCommand().equals("pm") ||
                                    e.getActionCommand().equals("times") || e.getActionCommand().equals("circ") ||

                                      e.getActionCommand().equals("leq") || e.getActionCommand().equals("geq") ||
                                        e.getActionCommand().equals("neq") || e.getActionCommand().equals("equiv") ||
                                          e.getActionCommand().equals("approx") ||

                                            e.getActionCommand().equals("exists") || e.getActionCommand().equals("forall") ||
                                              e.getActionCommand().equals("in") || e.getActionCommand().equals("cup") ||
                                                e.getActionCommand().equals("cap") || e.getActionCommand().equals("subset") ||
                                                e.getActionCommand().equals("supset") ||

                                                  e.getActionCommand().equals("Leftarrow") ||
                                                  e.getActionCommand().equals("Rightarrow") ||
                                                  e.getActionCommand().equals("Leftrightarrow") ||

                                                  e.getActionCommand().equals(",") ||
                                                  e.getActionCommand().equals(";") ||

                                                  e.getActionCommand().equals("infty") ) {
                        // E.g. alpha inserts \alpha and , inserts \, at the caret, which stays
                        // after the inserted text.
                        doc.insertString(editor.equationTextArea.getCaretPosition(), "\\"+ e.getActionCommand(), null);
                    }
                    else if (e.getActionCommand().equals("sum") || e.getActionCommand().equals("int") ||
                                     e.getActionCommand().equals("prod") ) {
                        doc.insertString(editor.equationTextArea.getCaretPosition(),
                            "\\"+ e.getActionCommand() + "_{}^{}", null);
                        // \sum_{}^{} is 10 characters: inserted at caret p it ends at p+10, and
                        // stepping back 4 lands at p+6, between the braces of the subscript _{}.
                        editor.equationTextArea.setCaretPosition(editor.equationTextArea.getCaretPosition() - 4);
                    }
                    else if (e.getActionCommand().equals("frac")) {
                        doc.insertString(editor.equationTextArea.getCaretPosition(),
                            "\\frac{}{}", null);
                        // \frac{}{} is 9 characters; p+9 minus 3 is p+6, inside the numerator
                        // braces.
                        editor.equationTextArea.setCaretPosition(editor.equationTextArea.getCaretPosition() - 3);
                    }
                    else if (e.getActionCommand().equals("sqrt")) {
                        doc.insertString(editor.equationTextArea.getCaretPosition(),
                            "\\"+ e.getActionCommand()+"{}", null);
                        // Stepping back one puts the caret between the braces of \sqrt{}.
                        editor.equationTextArea.setCaretPosition(editor.equationTextArea.getCaretPosition() - 1);
                    }
                    else if (e.getActionCommand().equals("^") || e.getActionCommand().equals("_")) {
                        doc.insertString(editor.equationTextArea.getCaretPosition(),
                            e.getActionCommand()+"{}", null);
                        // For ^{} or _{}, one step back lands inside the braces.
                        editor.equationTextArea.setCaretPosition(editor.equationTextArea.getCaretPosition() - 1);
                    }

                } catch (BadLocationException ble) {System.out.println(ble);}

                editor.equationTextArea.requestFocus();
            }


        	/**
        	 * Undo command shared by the toolbar button and Ctrl+Z; after each undo it refreshes
        	 * its own state and redoAction's, because undoing makes redo possible.
        	 */
        	static class UndoAction extends AbstractAction {

                private static final long serialVersionUID = 1L;

                final MathToolBar toolBar;

                public UndoAction(MathToolBar bar) {
                    toolBar = bar;
                    setEnabled(false);
                }

                public void actionPerformed(ActionEvent e) {
                    actionPerformed();
                }

                /**
                 * The no-argument form lets the key listener call it without an ActionEvent. A
                 * CannotUndoException is printed and both states are still refreshed; the document
                 * change re-renders the preview through MyDocumentListener.
                 */
                public void actionPerformed() {
                    try {
                        toolBar.undo.undo();
                    } catch (CannotUndoException ex) {
                        System.out.println("Unable to undo: " + ex);
                        ex.printStackTrace();
                    }
                    updateUndoState();
                    toolBar.redoAction.updateRedoState();

                    toolBar.editor.equationTextArea.requestFocus();
                }

                /**
                 * Keeps the action, and the button built from it, enabled exactly when the manager
                 * has something to undo.
                 */
                protected void updateUndoState() {
                    if (toolBar.undo.canUndo()) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }
            }


        	/**
        	 * Mirror of UndoAction for Ctrl+Y and the redo button; a redo makes undo possible
        	 * again, so it refreshes undoAction as well.
        	 */
        	static class RedoAction extends AbstractAction {

                private static final long serialVersionUID = 1L;

                final MathToolBar toolBar;

                public RedoAction(MathToolBar bar) {
                    toolBar = bar;
                    setEnabled(false);
                }

                public void actionPerformed(ActionEvent e) {
                    actionPerformed();
                }

                /**
                 * A CannotRedoException is printed, and both states are refreshed either way
                 * before focus returns to the text area.
                 */
                public void actionPerformed() {
                    try {
                        toolBar.undo.redo();
                    } catch (CannotRedoException ex) {
                        System.out.println("Unable to redo: " + ex);
                        ex.printStackTrace();
                    }
                    updateRedoState();
                    toolBar.undoAction.updateUndoState();

                    toolBar.editor.equationTextArea.requestFocus();
                }

                protected void updateRedoState() {
                    if (toolBar.undo.canRedo()) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }
            }

            /**
             * Creates but does not add an icon button for a command. Its constraints come from the
             * current c, so callers add it right away and must change gridwidth before this call.
             */
            public JButton makeButton(String command) {
              JButton button =
                new JButton("", new ImageIcon("images/math/"+ command +".gif"));
              button.setActionCommand(command);
              button.setToolTipText(command);
              button.addActionListener(this);
              gridbag.setConstraints(button, c);
              return button;
            }

            /**
             * Replaces JToolBar.addSeparator so the separator also gets the current grid-bag
             * constraints and joins the same grid as the buttons.
             */
            public void addSeparator() {
                JToolBar.Separator separator = new JToolBar.Separator();
                gridbag.setConstraints(separator, c);
                add(separator);
            }

        }


}
