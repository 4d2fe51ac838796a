import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

//--------------------------------------------------------------------------
//   Non-modal dialog of Edit > Find: finds text in the elements' text and
//   parameters, from the selected tree node on
//--------------------------------------------------------------------------
public class SearchDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	TeachTool mainFrame;
	JTextField searchTextField = new JTextField(20);

	/**
	 * The last hit: its node, its field (-1 for the element's text, else the parameter index) and
	 * its offset in that field's plain text. The next search goes on behind it while its node is
	 * still selected and the search text is the same.
	 */
	DefaultMutableTreeNode lastNode = null;
	int lastField, lastPos;
	String lastSearchText = "";

	//--------------------------------------------------------------------------
	//   Constructor
	//--------------------------------------------------------------------------

	public SearchDialog(TeachTool mainFrameName) {
		// Built before the menu and the panes exist, so only the dialog itself is made here.
		super(mainFrameName, mainFrameName.loc("Find"), false);
		mainFrame = mainFrameName;
		MPButton findButton = new MPButton(mainFrame.loc("Find Next"));
		findButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findNext();
			}
		});
		JPanel contentPane = new JPanel(new BorderLayout(5, 0));
		contentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
		contentPane.add(new JLabel(mainFrame.loc("Find:")), BorderLayout.WEST);
		contentPane.add(searchTextField, BorderLayout.CENTER);
		contentPane.add(findButton, BorderLayout.EAST);
		setContentPane(contentPane);
		getRootPane().setDefaultButton(findButton);
		pack();
	}

	public void showSearch() {
		if (!isVisible())
			setLocationRelativeTo(mainFrame);
		setVisible(true);
		searchTextField.selectAll();
		searchTextField.requestFocus();
	}

	//--------------------------------------------------------------------------
	//   Finds the next hit
	//--------------------------------------------------------------------------

	void findNext() {
		String searchText = searchTextField.getText().toLowerCase();
		if (searchText.equals(""))
			return;

		// keep pending edits, so the elements hold what the panes show
		mainFrame.tPane.getText();
		mainFrame.pPane.getTextParameters();

		MPLatexCommands mplCommands = mainFrame.mplCommands;
		MPTextPane tPane = new MPTextPane(mainFrame);
		DefaultMutableTreeNode n = mainFrame.docStruct.tree.getSelectedNode();
		int field = -1;
		int from = 0;
		if (n == null)
			n = mainFrame.docStruct.tree.rootNode;
		else if (n == lastNode && searchText.equals(lastSearchText)) {
			field = lastField;
			from = lastPos + 1;
		}
		lastSearchText = searchText;

		// Preorder from the selected node, each element's text and then its parameters as plain
		// text, skipping the elements SpellChecker skips.
		for (; n != null; n = n.getNextNode(), field = -1, from = 0) {
			MPElement element = (MPElement)n.getUserObject();
			if (element.type.equals("onlyinhtml") || element.type.equals("label") || element.type.equals("input"))
				continue;
			int commandPos = mplCommands.getCommandIndex(element.type);
			if (commandPos == -1)
				continue;
			for (; field < mplCommands.parameter[commandPos].length; field++, from = 0) {
				if (field == -1 && !mplCommands.text[commandPos])
					continue;
				tPane.setTextElements(field == -1 ? element.text : element.parameter[field]);
				// Offsets of the document text, which the panes' select uses too (getText would
				// write the system's line separator).
				Document doc = tPane.getDocument();
				int pos = -1;
				try {
					pos = doc.getText(0, doc.getLength()).toLowerCase().indexOf(searchText, from);
				} catch (BadLocationException e) { e.printStackTrace(); }
				if (pos == -1)
					continue;

				mainFrame.docStruct.tree.setSelectionPath(new TreePath(n.getPath()));
				mainFrame.docStruct.tree.scrollPathToVisible(new TreePath(n.getPath()));
				JTextComponent tComponent = (field == -1) ? mainFrame.tPane.textPane : mainFrame.pPane.paramTextPane[field];
				// Parameters shown as combo box or spinner have no text field to select in.
				if (tComponent == null || !tComponent.isShowing())
					continue;
				lastNode = n;
				lastField = field;
				lastPos = pos;
				tComponent.requestFocus();
				tComponent.select(pos, pos + searchText.length());
				return;
			}
		}

		lastNode = null;
		JOptionPane.showMessageDialog(this,
		                              mainFrame.loc("Nothing more found"),
		                              mainFrame.loc("Find"),
		                              JOptionPane.INFORMATION_MESSAGE);
	}
}
