/*
 * Edits the text of the element selected in the main frame's document tree, using an MPTextPane
 * inside a scroll pane. setTextElements builds a fresh pane for that element and loads its text
 * while the main frame's documentListenersActivated flag is off, so loading does not count as an
 * edit. The first edit after that marks the main frame's file as changed, adds "*" to its title,
 * sets textPaneChanged and detaches that listener. getText then writes the pane's text back to the
 * element and attaches a new listener, so the cycle repeats for the next edit.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextPane extends JPanel {
	private static final long serialVersionUID = 1L;

	TeachTool mainFrame;
	MPElement sourceElement;
	
	MPTextPane textPane;
	JScrollPane scrollPane;
	
	/**
	 * Set by the document listener and cleared by getText; it decides whether the element's text
	 * is overwritten.
	 */
	boolean textPaneChanged=false;
	JComponent catchphraseTextPane = null;
	JPanel editorButtonPanel = null;

	public TextPane(TeachTool mainFrameName) {
		mainFrame=mainFrameName;
		textPane=new MPTextPane(mainFrame);
		textPane.getDocument().addDocumentListener(new MyDocumentListener());
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createCompoundBorder(
		BorderFactory.createMatteBorder(0,0,1,0,Color.gray.darker()),
		BorderFactory.createCompoundBorder(
		BorderFactory.createTitledBorder(mainFrame.loc("Text")),
		BorderFactory.createEmptyBorder(5,5,5,5))),
		getBorder()));
		// The width is at least 570, or wider to fit the stybPanel's preferred width plus 5, e.g.
		// 600 gives 605.
		int preferredWidth=Math.max(mainFrame.stybPanel.getPreferredSize().width+5,570);
		setPreferredSize(new Dimension(preferredWidth, 400));
		scrollPane = new JScrollPane(textPane);
		add(scrollPane, BorderLayout.CENTER);
	}
	
	// ------------------------------------------------------------------------------------
	// Listener class
	
	protected class MyDocumentListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) { makeUpdate(e);}
		public void removeUpdate(DocumentEvent e) { makeUpdate(e);}
		public void changedUpdate(DocumentEvent e) { makeUpdate(e);}
		public void makeUpdate(DocumentEvent e) {
			if(mainFrame.documentListenersActivated) {
				mainFrame.fileChanged=true;
				if (!mainFrame.getTitle().endsWith("*"))
					mainFrame.setTitle(mainFrame.getTitle()+"*");
				textPaneChanged=true;
				// The listener removes itself after the first change so later keystrokes do no
				// more work; getText attaches a replacement.
				e.getDocument().removeDocumentListener(this);
			}
		}
	}
	
	public void setTextElements(String text) {
		mainFrame.documentListenersActivated=false;
		sourceElement=mainFrame.docStruct.tree.getSelectedElement();
		// A new pane replaces the old one each time, bound to the element selected now, and the
		// viewport is switched to it.
		textPane = new MPTextPane(mainFrame, sourceElement, -1, null);
		textPane.setTextElements(text);
		textPane.getDocument().addDocumentListener(new MyDocumentListener());
		scrollPane.setViewportView(textPane);
		mainFrame.documentListenersActivated=true;
	}
	
	public void getText() {
		if (textPaneChanged) {
			textPaneChanged=false;
			sourceElement.text=textPane.getTextElements();
			textPane.getDocument().addDocumentListener(new MyDocumentListener());
		}
	}
	
	public void removeCatchphrase() {
		if(catchphraseTextPane==null)return;
		remove(catchphraseTextPane);
		// The catchphrase component is also dropped from pPane's GridBagLayout so it keeps no
		// constraints for it.
		mainFrame.pPane.gridbag.removeLayoutComponent(catchphraseTextPane);
		catchphraseTextPane = null;
	}
	
	public void removeEditorButton() {
		if(editorButtonPanel==null)return;
		remove(editorButtonPanel);
		editorButtonPanel = null;
		// The scroll pane is put back in the center once the editor buttons are gone.
		add(scrollPane, BorderLayout.CENTER);
	}
}
