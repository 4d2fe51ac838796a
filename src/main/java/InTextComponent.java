/**
 * Components embedded in a text pane: LaTeX export, selection, caret, editing.
 */
public interface InTextComponent {
    public String getLatexText();

    public void setSelected(boolean selected, MPTextPane tPane);

    public void setCaretBehindPanel();

    public void openEditor();
}
