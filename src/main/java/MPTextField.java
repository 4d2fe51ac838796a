/*
 * A one-line text field that keeps its own undo history and ties itself to the main TeachTool
 * frame. When it gains focus it registers a new MPTextPane, which shares this field's UndoManager,
 * as the frame's chosen text pane and disables the table menu. Ctrl+Z and Ctrl+Y go to the undo
 * and redo actions of the last FileButtonPanel in mainFrame.fbPanelVector, and caret moves refresh
 * that panel's cut, copy and paste buttons. Every document edit is recorded before that panel's
 * undo and redo states are refreshed.
 */
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

public class MPTextField extends JTextField {
    
    private static final long serialVersionUID = 1L;
    TeachTool mainFrame;
    /**
     * Undo manager
     */
    UndoManager undo = new UndoManager();

    /**
     * The caller supplies the document; super(doc, null, 0) uses it with no initial text and zero
     * columns, so width comes from the layout.
     */
    public MPTextField(TeachTool mainFrameName, Document doc) {
        super(doc, null, 0);
        mainFrame = mainFrameName;

        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // The registered pane is a separate object, not this field; giving it the same
                // UndoManager lets undo and redo driven through the chosen pane work on this
                // field's edit history.
                MPTextPane tPane = new MPTextPane(mainFrame);
                tPane.undo = undo;
                mainFrame.setChosenTextPane(tPane);
                mainFrame.menu.setTableMenuEnabled(false);
            }
            public void focusLost(FocusEvent e) {
            }
        });
        addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {}
            public void keyPressed(KeyEvent e) {
                // With exactly one panel in fbPanelVector the shortcuts are ignored; otherwise
                // they go to the most recently added panel.
                if (mainFrame.fbPanelVector.size() == 1) {
                    return;
                }
                // An action fires only when it is currently enabled, so an undo with an empty
                // history does nothing.
                if ((e.isControlDown()) && (e.getKeyCode() == KeyEvent.VK_Z)) {
                    if (((FileButtonPanel) mainFrame.fbPanelVector
                            .lastElement()).undoAction.isEnabled())
                    {
                        ((FileButtonPanel) mainFrame.fbPanelVector.lastElement()).undoAction.actionPerformed();
                    }
                } else if ((e.isControlDown())
                        && (e.getKeyCode() == KeyEvent.VK_Y))
                {
                    if (((FileButtonPanel) mainFrame.fbPanelVector
                            .lastElement()).redoAction.isEnabled())
                    {
                        ((FileButtonPanel) mainFrame.fbPanelVector.lastElement()).redoAction.actionPerformed();
                    }
                }
            }
            public void keyReleased(KeyEvent e) {}
        });
        // Each caret move, including a selection change, refreshes the cut, copy and paste buttons
        // of the last-added panel.
        addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                ((FileButtonPanel) mainFrame.fbPanelVector.lastElement()).setCutCopyPasteButtonState();
            }
        });
        getDocument().addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent e) {
                // The edit is recorded before the states are refreshed, so the undo button sees
                // the new edit as available.
                undo.addEdit(e.getEdit());
                ((FileButtonPanel) mainFrame.fbPanelVector.lastElement()).undoAction.updateUndoState();
                ((FileButtonPanel) mainFrame.fbPanelVector.lastElement()).redoAction.updateRedoState();
            }
        });
    }

    /**
     * Outside LaTeX mode the plain text is loaded into a throwaway pane, whose getTextElements
     * produces the element form; in LaTeX mode the raw text is returned unchanged.
     */
    public String getTextElements() {
        // create TextPane to remove unnecessary elements
        MPTextPane tPane = new MPTextPane(mainFrame);
        tPane.setText(getText());
        if (!mainFrame.latexEditing)
            return tPane.getTextElements();
        else
            return getText();
    }
    
    public void setTextElements(String text) {
    
    }
        
}
