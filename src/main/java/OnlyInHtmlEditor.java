/*
 * Provides a Swing panel for editing the raw HTML of an OnlyInHtmlPanel beside a live rendered
 * preview. The left side is a text area seeded with the panel's htmlString, under two toolbars of
 * buttons that insert tag snippets. The right side is a read-only HTML editor pane. Every change
 * to the text area's document rebuilds the preview by briefly putting the text-area content into
 * the source panel, rendering htmlStringToDisplay, and then restoring the stored string. The first
 * toolbar also owns the undo manager fed by the text area's document, the Ctrl+Z/Ctrl+Y keys and
 * the selection-driven enabling of cut and copy.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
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
 * Editor für rein HTML-Seiten
 */
public class OnlyInHtmlEditor extends JPanel {
  private static final long serialVersionUID = 1L;

  /**
   * Used for localized labels through loc() and as the parent of the listing dialog.
   */
  TeachTool mainFrame;

  /**
   * Supplies the initial text and the rendering logic; its htmlString is only borrowed while the
   * preview is rebuilt, so typing here does not change it.
   */
  OnlyInHtmlPanel sourcePanel;

  /**
   * Editable HTML source; its document is the common target of both toolbars, the undo manager and
   * the preview listener.
   */
  JTextArea htmlTextArea = new JTextArea();

  JEditorPane htmlEditorPane = new JEditorPane();

  public OnlyInHtmlEditor(TeachTool mainFrame, OnlyInHtmlPanel srcPanel) {
    this.mainFrame = mainFrame;
    sourcePanel = srcPanel;

    htmlTextArea.setText(sourcePanel.htmlString);
    htmlTextArea.setCaretPosition(0);
    // Registered after setText, so loading the initial text does not trigger a preview rebuild.
    htmlTextArea.getDocument().addDocumentListener(new MyDocumentListener());

    JScrollPane htmlTextAreaScrollPane = new JScrollPane(htmlTextArea);
    // A height of 1 leaves the vertical size to the split pane, which asks for 700 by 500.
    htmlTextAreaScrollPane.setPreferredSize(new Dimension(310, 1));

    JPanel htmlTextAreaPanel = new JPanel(new BorderLayout());
    // Titled frame plus 5 pixels of padding, wrapped around this panel's own border.
    htmlTextAreaPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(mainFrame.loc("HTML-Text")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)), getBorder()));
    // Two equal rows, one per toolbar.
    JPanel toolBarPanel = new JPanel(new GridLayout(2, 1));
    // The toolbar attaches its undo listener here, after the text was set, so the initial content
    // cannot be undone away.
    toolBarPanel.add(new HtmlToolBar(this));
    toolBarPanel.add(new HtmlToolBar2(this));
    htmlTextAreaPanel.add(toolBarPanel, BorderLayout.NORTH);
    htmlTextAreaPanel.add(htmlTextAreaScrollPane, BorderLayout.CENTER);

    htmlEditorPane.setEditable(false);
    // The content type must be set before setText so the string is parsed as HTML and not shown as
    // plain text.
    htmlEditorPane.setContentType("text/html");
    htmlEditorPane.setText(sourcePanel.htmlStringToDisplay());
    // Scrolls the preview back to the top.
    htmlEditorPane.setCaretPosition(0);

    JScrollPane htmlEditorPaneScrollPane = new JScrollPane(htmlEditorPane);
    htmlEditorPaneScrollPane.setPreferredSize(new Dimension(200, 1));

    JPanel htmlEditorPanel = new JPanel(new GridLayout(1, 1));
    htmlEditorPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createCompoundBorder(BorderFactory
            .createTitledBorder(mainFrame.loc("Preview")), BorderFactory
            .createEmptyBorder(5, 5, 5, 5)), this.getBorder()));
    htmlEditorPanel.add(htmlEditorPaneScrollPane);

    JSplitPane splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        htmlTextAreaPanel, htmlEditorPanel);
    splitpane.setPreferredSize(new Dimension(700, 500));
    splitpane.setOneTouchExpandable(true);

    this.setLayout(new BorderLayout());
    this.add(splitpane, BorderLayout.CENTER);
  } // End OnlyInHtmlEditor()

  //************************************************************************

  protected class MyDocumentListener implements DocumentListener {

    /**
     * Inserts, removals and attribute changes all lead to the same full preview rebuild.
     */
    public void insertUpdate(DocumentEvent e) {
      makeUpdate();
    }

    public void removeUpdate(DocumentEvent e) {
      makeUpdate();
    }

    public void changedUpdate(DocumentEvent e) {
      makeUpdate();
    }

    /**
     * Rebuilds the whole preview from the current text area content on every keystroke; the source
     * panel's string is swapped in only for the duration of the htmlStringToDisplay call.
     */
    public void makeUpdate() {
      // Kept so the stored string can be put back after rendering.
      String htmlStringOrig = sourcePanel.htmlString;
      // hier passt htmlString zu textArea wchrend wechsel zu previewpanel
      sourcePanel.htmlString = htmlTextArea.getText();
      // refresh previewpane..
      try {
        // htmlStringToDisplay reads sourcePanel.htmlString, which at this point holds the
        // text-area content.
        htmlEditorPane.setText(sourcePanel.htmlStringToDisplay());
        htmlEditorPane.setCaretPosition(0);
        htmlEditorPane.validate();

      } catch (Exception e) {
        // A rendering failure is only printed; the original string is still restored afterwards.
        e.printStackTrace();
      } // end of exception
      // setze htmlString wieder auf original
      sourcePanel.htmlString = htmlStringOrig;
    } // end of makeUpdate
  }// end of inner-class MyDocumentListener

  //************************************************************************

  public static class HtmlToolBar extends JToolBar implements ActionListener {

    private static final long serialVersionUID = 1L;

    OnlyInHtmlEditor htmlEditor;

    /**
     * Relative file path, so the icons are read from the working directory.
     */
    private String sunImagesGeneral = "images/sunImages/general/";

    JButton cutButton;

    JButton copyButton;

    /**
     * Collects every edit to the text area's document, whether typed or inserted by either
     * toolbar; both actions reach it through their toolbar reference.
     */
    protected UndoManager undo = new UndoManager();

    /**
     * Created during field initialization with a back-reference to this toolbar; both actions
     * start disabled.
     */
    protected UndoAction undoAction = new UndoAction(this);

    protected RedoAction redoAction = new RedoAction(this);

    public HtmlToolBar(final OnlyInHtmlEditor editor) {
      htmlEditor = editor;
      setRollover(true);
      setFloatable(false);

      // Cut
      cutButton = new JButton();
      // DefaultEditorKit actions work on the focused text component. The action's name is cleared
      // so only the icon shows, and the icon is set afterwards because setAction replaces it.
      cutButton.setAction(new DefaultEditorKit.CutAction());
      cutButton.setText("");
      cutButton.setIcon(new ImageIcon(sunImagesGeneral + "Cut16.gif"));
      cutButton.setActionCommand("Cut");
      cutButton.setToolTipText(editor.mainFrame.loc("Cut"));
      // Stays disabled until the caret listener sees a non-empty selection.
      cutButton.setEnabled(false);
      // For Cut, Copy and Paste, actionPerformed matches no branch; its only effect is returning
      // focus to the text area.
      cutButton.addActionListener(this);
      this.add(cutButton);

      // Copy
      copyButton = new JButton();
      copyButton.setAction(new DefaultEditorKit.CopyAction());
      copyButton.setText("");
      copyButton.setIcon(new ImageIcon(sunImagesGeneral + "Copy16.gif"));
      copyButton.setActionCommand("Copy");
      copyButton.setToolTipText(editor.mainFrame.loc("Copy"));
      copyButton.setEnabled(false);
      copyButton.addActionListener(this);
      this.add(copyButton);

      // Paste
      JButton button = new JButton();
      button.setAction(new DefaultEditorKit.PasteAction());
      button.setText("");
      button.setIcon(new ImageIcon(sunImagesGeneral + "Paste16.gif"));
      button.setActionCommand("Paste");
      button.setToolTipText(editor.mainFrame.loc("Paste"));
      button.addActionListener(this);
      this.add(button);

      this.addSeparator();

      // *** Undo ***
      button = new JButton(undoAction);
      button.setIcon(new ImageIcon(sunImagesGeneral + "Undo16.gif"));
      button.setToolTipText(editor.mainFrame.loc("Undo"));
      this.add(button);

      // *** Redo ***
      button = new JButton(redoAction);
      button.setIcon(new ImageIcon(sunImagesGeneral + "Redo16.gif"));
      button.setToolTipText(editor.mainFrame.loc("Redo"));
      this.add(button);

      // Rest der Buttons

      this.addSeparator();

      // JAVA_SCRIPT
      button = new JButton("", new ImageIcon("images/javascript.gif"));
      button.setActionCommand("script");
      button.setToolTipText("script");
      button.addActionListener(this);
      this.add(button);

      // TABLE
      button = new JButton("", new ImageIcon("images/tabular.gif"));
      button.setActionCommand("table");
      button.setToolTipText("table");
      button.addActionListener(this);
      this.add(button);

      // IMAGE
      button = new JButton("", new ImageIcon("images/image.gif"));
      button.setActionCommand("img");
      button.setToolTipText("img");
      button.addActionListener(this);
      this.add(button);

      // APPLET
      button = new JButton("", new ImageIcon("images/applet.gif"));
      button.setActionCommand("applet");
      button.setToolTipText("applet");
      button.addActionListener(this);
      this.add(button);

      // LINK
      button = new JButton("", new ImageIcon("images/htmlref.gif"));
      button.setActionCommand("anchor");
      button.setToolTipText("anchor");
      button.addActionListener(this);
      this.add(button);

      // LISTING
      button = new JButton("Listing");
      button.setActionCommand("listing");
      button.setToolTipText("Listing");
      button.addActionListener(this);
      this.add(button);

      // Warteschlange fuer Undo- und Redo- Operationen erzeugen
      editor.htmlTextArea.getDocument().addUndoableEditListener(
          new UndoableEditListener() {

            // After each recorded edit both actions are refreshed: a new edit makes undo possible
            // and clears any redo history.
            public void undoableEditHappened(UndoableEditEvent e) {
              // Aenderung in die Undo-Warteschlange aufnehmen
              undo.addEdit(e.getEdit());
              undoAction.updateUndoState();
              redoAction.updateRedoState();
            }
          });

      // Tastenkorrespondenz fuer das Undo und Redo bereitstellen
      editor.htmlTextArea.addKeyListener(new KeyListener() {

        public void keyTyped(KeyEvent e) {
        }

        public void keyPressed(KeyEvent e) {
          // Checking isEnabled first keeps the manager from being asked for an undo or redo it
          // cannot perform.
          if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Z) {
            if (undoAction.isEnabled()) {
              // Uses the no-argument overload because there is no ActionEvent here.
              undoAction.actionPerformed();
            }
          } else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Y) {
            if (redoAction.isEnabled()) {
              redoAction.actionPerformed();
            }
          }
        }

        public void keyReleased(KeyEvent e) {
        }
      });

      // Mauskorrespondenz fuer das Selektieren bereitstellen
      editor.htmlTextArea.addCaretListener(new CaretListener() {

        public void caretUpdate(CaretEvent e) {
          // A start before the end means at least one character is selected.
          if (htmlEditor.htmlTextArea.getSelectionStart() < htmlEditor.htmlTextArea
              .getSelectionEnd()) {
            // es ist etwas markiert
            cutButton.setEnabled(true);
            copyButton.setEnabled(true);
          } else {
            // es ist nichts markiert
            cutButton.setEnabled(false);
            copyButton.setEnabled(false);
          }
        }
      });
    } // End HtmlToolBar()

    /**
     * Inserts the snippet for the button's command at the caret. The default caret moves past text
     * inserted at its position, so each negative offset counts back from the end of the snippet.
     * Any other command inserts nothing. Focus always returns to the text area at the end.
     */
    public void actionPerformed(ActionEvent e) {
      Document doc = htmlEditor.htmlTextArea.getDocument();
      try {
        if (e.getActionCommand().equals("script")) {
          doc
              .insertString(
                  htmlEditor.htmlTextArea.getCaretPosition(),
                  "<script language=\"JavaScript\" type=\"text/javascript\">\n<!-- hide to non JavaScript browsers\n\n// -->\n</script>",
                  null);
          // Counting back 17 characters skips "</script>", the newline, "// -->" and the newline
          // before it, leaving the caret on the empty line inside the script block.
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 17);
        } else if (e.getActionCommand().equals("table")) {
          doc
              .insertString(
                  htmlEditor.htmlTextArea.getCaretPosition(),
                  "<table align=\"left\" border=0 cellspacing=0 cellpadding=0 width=\"100%\">\n<tr align=\"left\" valign=\"middle\">\n<td></td>\n</tr>\n</table>",
                  null);
          // 20 characters back covers "</table>", the newline, "</tr>", the newline and "</td>",
          // so the caret lands inside the empty cell.
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 20);
        } else if (e.getActionCommand().equals("img")) {
          doc.insertString(htmlEditor.htmlTextArea.getCaretPosition(),
              "<img src=\"\" alt=\"\">", null);
          // The snippet is 19 characters; going back 9 lands at 10, between the quotes of src.
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 9);
        } else if (e.getActionCommand().equals("applet")) {
          doc
              .insertString(
                  htmlEditor.htmlTextArea.getCaretPosition(),
                  "<applet codebase=\"\" code=\".class\" width=\"\" height=\"\"></applet>",
                  null);
          // Going back 44 lands between the quotes of codebase, ready for its value.
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 44);
        } else if (e.getActionCommand().equals("anchor")) {
          doc.insertString(htmlEditor.htmlTextArea.getCaretPosition(),
              "<a href=\"\"></a>", null);
          // The 15-character snippet minus 6 leaves the caret at 9, between the href quotes.
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 6);
        } else if (e.getActionCommand().equals("listing")) {
          JTextArea textArea = new JTextArea(20, 60);
          // Shows a blank 20 by 60 text area in a modal dialog. Only OK inserts the converted
          // text, and the caret is not repositioned afterwards.
          int retVal = JOptionPane.showConfirmDialog(htmlEditor.mainFrame,
              new JScrollPane(textArea), "Listing",
              JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
          if (retVal == JOptionPane.OK_OPTION) {
            doc.insertString(htmlEditor.htmlTextArea.getCaretPosition(),
                (new HTMLConverter()).convert(textArea.getText()), null);
          }
        }
      } catch (BadLocationException e1) {
        // An invalid caret position is only printed; nothing is inserted.
        System.out.println(e1);
      }
      htmlEditor.htmlTextArea.requestFocus();
    } // End actionPerformed

    // UNDO und REDO Button-Handler
    static class UndoAction extends AbstractAction {

      private static final long serialVersionUID = 1L;

      /**
       * Back-reference through which the shared undo manager, the redo action and the text area
       * are reached.
       */
      final HtmlToolBar toolBar;

      public UndoAction(HtmlToolBar bar) {
        toolBar = bar;
        setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
        actionPerformed();
      }

      /**
       * Shared by the button and the Ctrl+Z handler. After undoing, both actions are refreshed
       * because an undo makes a redo available.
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
        toolBar.htmlEditor.htmlTextArea.requestFocus();
      }

      /**
       * Mirrors canUndo so the button and the key handler only act when an edit exists.
       */
      protected void updateUndoState() {
        if (toolBar.undo.canUndo()) {
          setEnabled(true);
        } else {
          setEnabled(false);
        }
      }
    } // End UndoAction

    /**
     * Mirror of UndoAction for redo; its refresh order re-enables undo after a successful redo.
     */
    static class RedoAction extends AbstractAction {

      private static final long serialVersionUID = 1L;

      final HtmlToolBar toolBar;

      public RedoAction(HtmlToolBar bar) {
        toolBar = bar;
        setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
        actionPerformed();
      }

      /**
       * Called by the button and by the Ctrl+Y handler.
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
        toolBar.htmlEditor.htmlTextArea.requestFocus();
      }

      /**
       * Enabled only while the manager holds an undone edit; any new edit clears this.
       */
      protected void updateRedoState() {
        if (toolBar.undo.canRedo()) {
          setEnabled(true);
        } else {
          setEnabled(false);
        }
      }
    } // End RedoAction

  } // End class HtmlToolBar

  //************************************************************************

  public static class HtmlToolBar2 extends JToolBar implements ActionListener {
    private static final long serialVersionUID = 1L;

    /**
     * The editor whose text area receives the inserted snippets.
     */
    OnlyInHtmlEditor htmlEditor;

    private String sunImagesText = "images/sunImages/text/";

    /**
     * Builds only insert buttons; their inserts still reach the undo manager of the first toolbar,
     * which listens on the same document.
     */
    public HtmlToolBar2(final OnlyInHtmlEditor editor) {
      htmlEditor = editor;
      setRollover(true);
      setFloatable(false);

      // Flash-Movie
      JButton button = new JButton("SWF");
      button.setActionCommand("Flash");
      button.setToolTipText("Flash");
      button.addActionListener(this);
      this.add(button);

      // INPUT
      button = new JButton("", new ImageIcon("images/answerNoImg.gif"));
      button.setActionCommand("input");
      button.setToolTipText("input");
      button.addActionListener(this);
      this.add(button);

      // BUTTON
      button = new JButton("", new ImageIcon("images/button.gif"));
      button.setActionCommand("button");
      button.setToolTipText("button");
      button.addActionListener(this);
      this.add(button);

      // FONT COLOR
      button = new JButton("", new ImageIcon("images/textcolor.gif"));
      button.setActionCommand("font color");
      button.setToolTipText("font color");
      button.addActionListener(this);
      this.add(button);

      // BOLD
      button = new JButton("", new ImageIcon(sunImagesText + "Bold16.gif"));
      button.setActionCommand("bold");
      button.setToolTipText("bold");
      button.addActionListener(this);
      this.add(button);

      // ITALIC
      button = new JButton("", new ImageIcon(sunImagesText + "Italic16.gif"));
      button.setActionCommand("italic");
      button.setToolTipText("italic");
      button.addActionListener(this);
      this.add(button);

      // SUP
      button = new JButton("", new ImageIcon("images/math/sup.gif"));
      button.setActionCommand("sup");
      button.setToolTipText("sup");
      button.addActionListener(this);
      this.add(button);

      // SUB
      button = new JButton("", new ImageIcon("images/math/sub.gif"));
      button.setActionCommand("sub");
      button.setToolTipText("sub");
      button.addActionListener(this);
      this.add(button);
    } // End HtmlToolBar2()

    /**
     * Works like the first toolbar's handler: insert at the caret, step back into the first empty
     * value or tag body, then return focus.
     */
    public void actionPerformed(ActionEvent e) {
      Document doc = htmlEditor.htmlTextArea.getDocument();
      try {
        if (e.getActionCommand().equals("Flash")) {
          doc
              .insertString(
                  htmlEditor.htmlTextArea.getCaretPosition(),
                  "<embed src=\".swf\" quality=\"high\" scale=\"exactfit\" menu=\"false\"\n  bgcolor=\"#ffffff\" width=\"600\" height=\"400\" swLiveConnect=\"false\"\n  type=\"application/x-shockwave-flash\"\n  pluginspage=\"http://www.macromedia.com/shockwave/download/download.cgi?P1_Prod_Version=ShockwaveFlash\">",
                  null);
          // The inserted tag is 274 characters; going back 262 lands at 12, just after the opening
          // quote of src and ahead of ".swf".
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 262);
        } else if (e.getActionCommand().equals("input")) {
          doc.insertString(htmlEditor.htmlTextArea.getCaretPosition(),
              "<input type=\"text\" name=\"\" size=\"\">", null);
          // The 35-character tag minus 10 leaves the caret at 25, between the quotes of name.
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 10);
        } else if (e.getActionCommand().equals("button")) {
          doc
              .insertString(
                  htmlEditor.htmlTextArea.getCaretPosition(),
                  "<input type=\"button\" name=\"\" value=\"\" onClick=\"\">",
                  null);
          // The 49-character tag minus 22 leaves the caret at 27, between the quotes of name.
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 22);
        } else if (e.getActionCommand().equals("font color")) {
          doc.insertString(htmlEditor.htmlTextArea.getCaretPosition(),
              "<font color=\"\"></font>", null);
          // The 22-character snippet minus 9 lands at 13, between the quotes of color.
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 9);
        } else if (e.getActionCommand().equals("bold")) {
          doc.insertString(htmlEditor.htmlTextArea.getCaretPosition(),
              "<b></b>", null);
          // "<b></b>" is 7 characters; going back 4 leaves the caret between the opening and
          // closing tags.
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 4);
        } else if (e.getActionCommand().equals("italic")) {
          doc.insertString(htmlEditor.htmlTextArea.getCaretPosition(),
              "<i></i>", null);
          // Same arithmetic as bold: 7 minus 4 places the caret between the tags.
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 4);
        } else if (e.getActionCommand().equals("sup")) {
          doc.insertString(htmlEditor.htmlTextArea.getCaretPosition(),
              "<sup></sup>", null);
          // "<sup></sup>" is 11 characters; 6 back lands right after "<sup>".
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 6);
        } else if (e.getActionCommand().equals("sub")) {
          doc.insertString(htmlEditor.htmlTextArea.getCaretPosition(),
              "<sub></sub>", null);
          // Same as sup: 11 minus 6 puts the caret after "<sub>".
          htmlEditor.htmlTextArea.setCaretPosition(htmlEditor.htmlTextArea
              .getCaretPosition() - 6);
        }
      } catch (BadLocationException e1) {
        System.out.println(e1);
      }
      htmlEditor.htmlTextArea.requestFocus();
    } // End actionPerformed
  } // End class HtmlToolBar2

}
