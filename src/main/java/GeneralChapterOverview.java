/*
 * Builds a Swing panel that lists the course's chapters in an editable table on the left and draws
 * a scaled mock-up of the generated page header and chapter navigation bar on the right. Chapter
 * data is read once from the document tree into chaptersVector, one row vector per chapter, and
 * the table, the edit fields and both preview panes all read that shared list. Selecting a row
 * copies its values into the fields with the document listeners muted; typing then writes back
 * into the selected row through MyDocumentListener, which redraws the header for a name change and
 * the navigation bar for a short-name change. addInputPanel must run before addPreviewPanel,
 * because the preview refresh methods read chapterTablePanel.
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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows a survey of all Chapters of a course. User can add and delete chapters
 * and he can edit the names of the chapters.
 */
public class GeneralChapterOverview extends JPanel {
	private static final long serialVersionUID = 1L;
	TeachTool mainFrame;
	GeneralPageInformation gci;
	JTabbedPane tabPane;
	JEditorPane previewPane = new JEditorPane();
	/**
	 * The preview is drawn at this fraction of a nominal 800x600 page, so it comes out 600 by 450
	 * pixels, and every image is shrunk by the same factor.
	 */
	double scaleFactor = 0.75;
	JLabel smallModuleIconLabel;
	JTextField chapterNameTextField, shortChapterNameTextField,
			learningTargetTextField;
	JTextPane commentTextPane;
	JEditorPane shortModuleNamePane;
	JEditorPane chapterPane;
	TablePanel chapterTablePanel;
	/**
	 * This same Vector is handed to the TablePanel below, and insertItem adds rows to it directly,
	 * so a row's index here is its row index in the table.
	 */
	Vector chaptersVector = new Vector(); // Contains vectors which correspond
											// to the rows in the chapterTable.
											// Those vectors contain: a List of
											// Object
											// (first entry: the tree node of the
											// chapter, second entry: the chapter
											// name, third entry: the short
											// chapter name, fourth entry: the
											// chapter comment, fifth entry: the
											// learningTarget)
	boolean documentListenerActivated = true;

	/**
	 * @param tabPane
	 *            The tab pane containing this overview
	 */
	public GeneralChapterOverview(TeachTool mainFrame,
			GeneralPageInformation gci, JTabbedPane tabPane) {
		this.mainFrame = mainFrame;
		this.gci = gci;
		this.tabPane = tabPane;
		setLayout(new BorderLayout());
		// Order matters: addPreviewPanel calls refreshShortModuleNamePane, which reads
		// chapterTablePanel.table, and that is only created in addInputPanel.
		addInputPanel();
		addPreviewPanel();
		this.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				if (chaptersVector.size() == 0) { // if table is empty then insert
													// an (empty) chapter
					chapterTablePanel.insertButton.doClick();
					// Setting the text through the field fires its document listener, which stores
					// the name in the row; selectAll lets the user overwrite the proposed name
					// just by typing.
					chapterNameTextField.setText("Einleitung");
					chapterNameTextField.selectAll();
				}
			}
		});
	}

	/**
	 * Builds the left column as a single-column GridBag: chapter table, then labelled fields for
	 * name, short name, comment and learning target, then a filler and the back button.
	 */
	private void addInputPanel() {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel inputPanel = new JPanel(gridbag);
		// Height 600 * 0.75 = 450 matches the preview panel's height.
		inputPanel.setPreferredSize(new Dimension(200, (int) (600 * scaleFactor)));
		MPTextPane tPane = new MPTextPane(mainFrame);
		JLabel label;

		c.anchor = c.NORTH;
		c.weightx = 1;
		c.fill = c.HORIZONTAL;
		// REMAINDER ends the grid row after each component, so every label, field and spacer sits
		// on its own line.
		c.gridwidth = c.REMAINDER;
		c.insets = new Insets(0, 0, 0, 20);
		label = new JLabel(mainFrame.loc("Chapters:"));
		gridbag.setConstraints(label, c);
		inputPanel.add(label);
		// get all current chapters:
		Vector chapterV = mainFrame.docStruct.tree.getAllChapters();
		// Consumes the list from the front: worksheet nodes are dropped, and every other node
		// becomes a row of node, name, short name, comment (parameter 0 to 2 passed through the
		// MPTextPane to get display text) and didParameter 0 as learning target.
		while (chapterV.size() > 0) {
			MPElement el = (MPElement) ((DefaultMutableTreeNode) chapterV.get(0))
					.getUserObject();
			if (el.type.equals("worksheet"))
				chapterV.remove(0);
			else {
				// Row layout must match the paramNum values given to MyDocumentListener: 1 name, 2
				// short name, 3 comment, 4 learning target.
				Vector v = new Vector();
				v.add(chapterV.remove(0));
				tPane.setTextElements(el.parameter[0]);
				v.add(tPane.getText());
				tPane.setTextElements(el.parameter[1]);
				v.add(tPane.getText());
				tPane.setTextElements(el.parameter[2]);
				v.add(tPane.getText());
				v.add(el.didParameter[0]);
				chaptersVector.add(v);
			}
		}
		chapterTablePanel = new TablePanel(mainFrame, "", chaptersVector,
				new ImageIcon("images/newChapter.gif"), new ImageIcon(
						"images/delChapter.gif"), false) {
			private static final long serialVersionUID = 1L;

			// The table shows the chapter name, index 1 of the row.
			Object getNameForRow(int row) {
				return ((Vector) chaptersVector.get(row)).get(1);
			}

			// Both previews are redrawn first so the header shows the newly selected chapter's
			// name in brackets.
			void showSelectedItem() {
				refreshShortModuleNamePane();
				refreshChapterPane();
				int row = table.getSelectedRow();
				// getSelectedRow returns -1 when nothing is selected; then all fields are cleared
				// and disabled.
				if ((row > -1) && (row < chaptersVector.size())) {
					Vector v = (Vector) chaptersVector.get(row);
					// setText fires remove and insert events; muting the listener stops those
					// events from writing values back into the row being loaded.
					documentListenerActivated = false;
					chapterNameTextField.setEnabled(true);
					chapterNameTextField.setText((String) v.get(1));
					shortChapterNameTextField.setEnabled(true);
					shortChapterNameTextField.setText((String) v.get(2));
					commentTextPane.setEnabled(true);
					commentTextPane.setText((String) v.get(3));
					commentTextPane.setCaretPosition(0);
					learningTargetTextField.setEnabled(true);
					learningTargetTextField.setText((String) v.get(4));
					documentListenerActivated = true;
				} else {
					documentListenerActivated = false;
					chapterNameTextField.setEnabled(false);
					chapterNameTextField.setText("");
					shortChapterNameTextField.setEnabled(false);
					shortChapterNameTextField.setText("");
					commentTextPane.setEnabled(false);
					commentTextPane.setText("");
					learningTargetTextField.setEnabled(false);
					learningTargetTextField.setText("");
					documentListenerActivated = true;
				}
			}

			// A new row gets a fresh tree node holding a "chapterMulti" MPElement plus four empty
			// strings; the node is not attached to the document tree here.
			boolean insertItem(int posToInsert) {
				Vector v = new Vector();
				v.add(new DefaultMutableTreeNode(
						new MPElement(mainFrame, "chapterMulti")));
				v.add("");
				v.add("");
				v.add("");
				v.add("");
				chaptersVector.add(posToInsert, v);
				chapterNameTextField.requestFocus();
				return true;
			}
		};
		((JComponent) chapterTablePanel.table.getParent())
				.setMinimumSize(new Dimension(1, 80));
		// Vertical weight lets the table take extra height as the window grows.
		c.weighty = 1;
		c.fill = c.BOTH;
		gridbag.setConstraints(chapterTablePanel, c);
		inputPanel.add(chapterTablePanel);
		c.fill = c.HORIZONTAL;
		JPanel distancePanel = new JPanel();
		distancePanel.setPreferredSize(new Dimension(200, 5));
		gridbag.setConstraints(distancePanel, c);
		inputPanel.add(distancePanel);
		// Name of chapter:
		label = new JLabel(mainFrame.loc("Name of Chapter:"));
		gridbag.setConstraints(label, c);
		inputPanel.add(label);
		chapterNameTextField = new JTextField();
		chapterNameTextField.setEnabled(false);
		// Index 1 is the name slot of the selected row.
		chapterNameTextField.getDocument().addDocumentListener(
				new MyDocumentListener(1, chapterNameTextField));
		chapterNameTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
			}

			// Leaving the name field fills an empty short name with the full name, e.g.
			// "Einleitung" becomes both; the copy goes through listener 2 and so also redraws the
			// navigation bar.
			public void focusLost(FocusEvent event) {
				if (shortChapterNameTextField.getText().equals(""))
					shortChapterNameTextField.setText(chapterNameTextField
							.getText());
			}
		});
		gridbag.setConstraints(chapterNameTextField, c);
		inputPanel.add(chapterNameTextField);
		distancePanel = new JPanel();
		distancePanel.setPreferredSize(new Dimension(200, 5));
		gridbag.setConstraints(distancePanel, c);
		inputPanel.add(distancePanel);
		// Short chapter name:
		label = new JLabel(mainFrame.loc("Short Name of Chapter:"));
		gridbag.setConstraints(label, c);
		inputPanel.add(label);
		shortChapterNameTextField = new JTextField();
		shortChapterNameTextField.setEnabled(false);
		// Index 2 is the short name, which the navigation bar preview shows.
		shortChapterNameTextField.getDocument().addDocumentListener(
				new MyDocumentListener(2, shortChapterNameTextField));
		gridbag.setConstraints(shortChapterNameTextField, c);
		inputPanel.add(shortChapterNameTextField);
		distancePanel = new JPanel();
		distancePanel.setPreferredSize(new Dimension(200, 5));
		gridbag.setConstraints(distancePanel, c);
		inputPanel.add(distancePanel);
		// comment for table of contents
		label = new JLabel(mainFrame.loc("Comment for Table of Contents:"));
		gridbag.setConstraints(label, c);
		inputPanel.add(label);
		commentTextPane = new JTextPane();
		commentTextPane.setEnabled(false);
		// Index 3 holds the comment; it is only stored, no preview shows it.
		commentTextPane.getDocument().addDocumentListener(
				new MyDocumentListener(3, commentTextPane));
		JScrollPane scrollPane = new JScrollPane((commentTextPane));
		c.weighty = 1;
		c.fill = c.BOTH;
		gridbag.setConstraints(scrollPane, c);
		inputPanel.add(scrollPane);
		c.weighty = 0;
		c.fill = c.HORIZONTAL;
		// LearningTarget
		distancePanel = new JPanel();
		distancePanel.setPreferredSize(new Dimension(200, 5));
		gridbag.setConstraints(distancePanel, c);
		inputPanel.add(distancePanel);
		label = new JLabel(mainFrame.loc("Learning target:"));
		gridbag.setConstraints(label, c);
		inputPanel.add(label);
		learningTargetTextField = new JTextField();
		learningTargetTextField.setEnabled(false);
		// Index 4 holds the learning target; like the comment it is stored without a preview
		// refresh.
		learningTargetTextField.getDocument().addDocumentListener(
				new MyDocumentListener(4, learningTargetTextField));
		gridbag.setConstraints(learningTargetTextField, c);
		inputPanel.add(learningTargetTextField);
		// Dummy
		distancePanel = new JPanel();
		// An empty filler with weight takes the leftover height so the back button stays at the
		// bottom.
		c.weighty = 1;
		c.fill = c.BOTH;
		gridbag.setConstraints(distancePanel, c);
		inputPanel.add(distancePanel);
		// back button
		MPButton back = new MPButton(mainFrame.loc("< Back"));
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Switches the enclosing tab pane to the tab at index 1.
				tabPane.setSelectedIndex(1);
			}
		});
		// Fresh constraints give the button its natural size, centred, instead of the horizontal
		// stretch used above.
		c = new GridBagConstraints();
		c.gridwidth = c.REMAINDER;
		gridbag.setConstraints(back, c);
		inputPanel.add(back);
		this.add(inputPanel, BorderLayout.WEST);
	}

	/**
	 * Lays out the preview with a null layout, so every child is placed with explicit setSize and
	 * setLocation computed from the scaled image sizes.
	 */
	private void addPreviewPanel() {
		JPanel previewPanel = new JPanel();
		int panelWidth = (int) (800 * scaleFactor);
		int panelHeight = (int) (600 * scaleFactor);
		ImageIcon ii = null;
		previewPanel.setLayout(null);
		previewPanel.setPreferredSize(new Dimension(panelWidth, panelHeight));
		previewPanel.setBackground(mainFrame.normalTextBackgroundColor);
		// Load logo icon
		if (mainFrame.projectLogo.equals("../Images/LogTi.gif")) // standard
																	// logo
			ii = new ImageIcon("Latex2mp/Images/LogTi.gif");
		else {
			if (mainFrame.projectLogo.startsWith("../"))
				ii = new ImageIcon(mainFrame.moduleDir
						+ mainFrame.projectLogo.substring(3));
			if ((ii == null) || (ii.getIconHeight() < 1)
					|| (ii.getIconWidth() < 1))
				ii = new ImageIcon("Latex2mp/Images/Logo.gif");
		}
		// Zero width and height keep the image's own size, scaled by 0.75.
		ii = scaleImageIcon(ii, 0, 0);
		JLabel logTiIconLabel = new JLabel(ii);
		logTiIconLabel.setSize(logTiIconLabel.getPreferredSize());
		int extraSpace; // distance between top and separation line
		// With the logo in the bar, the header starts 50 * 0.75 = 37 pixels down and the logo is
		// centred in the 105-pixel band: a 60-pixel logo gets y = (105 - 60) / 2 + 37 = 59.5,
		// truncated to 59.
		if (mainFrame.showLogoInBar) {
			extraSpace = (int) (50 * scaleFactor);
			logTiIconLabel.setLocation(panelWidth - logTiIconLabel.getWidth(),
					(int) ((140* scaleFactor - logTiIconLabel.getHeight()) / 2.0 + extraSpace)); // center it
			// vertically around the picture
		} else {
			// Otherwise the logo sits at the top right corner and the header begins right under
			// it.
			extraSpace = logTiIconLabel.getHeight();
			logTiIconLabel.setLocation(panelWidth - logTiIconLabel.getWidth(),
					0);
		}
		previewPanel.add(logTiIconLabel);
		// Load left and right arrow of SMP navigation bar
		ii = new ImageIcon("Latex2mp/Images/PfeilLi.jpg");
		ii = scaleImageIcon(ii, 0, 0);
		JLabel leftArrowIconLabel = new JLabel(ii);
		leftArrowIconLabel.setSize(leftArrowIconLabel.getPreferredSize());
		// The left arrow always sits in the bottom left corner.
		leftArrowIconLabel.setLocation(0, panelHeight
				- leftArrowIconLabel.getHeight());
		previewPanel.add(leftArrowIconLabel);
		ii = new ImageIcon("Latex2mp/Images/PfeilRe.jpg");
		ii = scaleImageIcon(ii, 0, 0);
		JLabel rightArrowIconLabel = new JLabel(ii);
		rightArrowIconLabel.setSize(rightArrowIconLabel.getPreferredSize());
		// Bottom navigation puts the right arrow in the bottom right corner; otherwise it sits
		// next to the left arrow with a 5-pixel gap, forming the left navigation column.
		if (mainFrame.navigationPosition.equals("bottom"))
			rightArrowIconLabel.setLocation(panelWidth
					- rightArrowIconLabel.getWidth(), panelHeight
					- rightArrowIconLabel.getHeight());
		else
			rightArrowIconLabel.setLocation(leftArrowIconLabel.getWidth() + 5,
					panelHeight - rightArrowIconLabel.getHeight());
		previewPanel.add(rightArrowIconLabel);
		// Load small module icon
		smallModuleIconLabel = new JLabel();
		smallModuleIconLabel.setVerticalAlignment(JLabel.TOP);
		refreshSmallIconLabel();
		// Icon slot is 90 by 140 scaled, i.e. 67 by 105 pixels.
		smallModuleIconLabel.setSize(new Dimension(
				(int) (90 * scaleFactor), (int) (140 * scaleFactor)));
		if (mainFrame.navigationPosition.equals("bottom"))
			smallModuleIconLabel
					.setLocation(0, extraSpace);
		else
			smallModuleIconLabel.setLocation(leftArrowIconLabel.getWidth()
					+ rightArrowIconLabel.getWidth() + 5, extraSpace);
		previewPanel.add(smallModuleIconLabel);
		// load module name
		shortModuleNamePane = new JEditorPane();
		// The module-name pane fills the header width to the right of the small icon, which itself
		// moves right of the navigation column in left layout.
		if (mainFrame.navigationPosition.equals("bottom")) {
			shortModuleNamePane.setSize(new Dimension(panelWidth
					- smallModuleIconLabel.getWidth(),
					smallModuleIconLabel.getHeight()));
			shortModuleNamePane.setLocation(smallModuleIconLabel.getWidth(),
					extraSpace);
		} else {
			shortModuleNamePane.setSize(new Dimension(panelWidth
					- leftArrowIconLabel.getWidth()
					- rightArrowIconLabel.getWidth() - 5,
					smallModuleIconLabel.getHeight()));
			shortModuleNamePane.setLocation(leftArrowIconLabel.getWidth()
					+ rightArrowIconLabel.getWidth() + 5
					+ smallModuleIconLabel.getWidth(), extraSpace);
		}
		shortModuleNamePane.setBackground(Color.white);
		shortModuleNamePane
				.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.black));
		shortModuleNamePane.setContentType("text/html");
		shortModuleNamePane.setEditable(false);
		refreshShortModuleNamePane();
		previewPanel.add(shortModuleNamePane);
		// load chapter bar
		chapterPane = new JEditorPane();
		// Bottom layout puts the chapter bar in a strip between the two arrows; left layout makes
		// it a column above the arrows, as wide as both arrows plus the gap.
		if (mainFrame.navigationPosition.equals("bottom")) {
			chapterPane.setSize(new Dimension(panelWidth
					- leftArrowIconLabel.getWidth()
					- rightArrowIconLabel.getWidth(), leftArrowIconLabel
					.getHeight()));
			chapterPane.setLocation(leftArrowIconLabel.getWidth(),
					panelHeight - leftArrowIconLabel.getHeight());
			chapterPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
					Color.black));
		} else {
			chapterPane
					.setSize(new Dimension(leftArrowIconLabel.getWidth()
							+ rightArrowIconLabel.getWidth() + 5, panelHeight
							- leftArrowIconLabel.getHeight()));
			chapterPane.setLocation(0, 0);
			chapterPane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1,
					Color.black));
			// add chapter separation line
			JPanel p = new JPanel();
			p.setBackground(Color.white);
			p.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
					Color.black));
			p.setSize(5, leftArrowIconLabel.getHeight());
			p.setLocation(leftArrowIconLabel.getWidth(), panelHeight
					- leftArrowIconLabel.getHeight());
			previewPanel.add(p);
		}
		chapterPane.setBackground(Color.white);
		chapterPane.setContentType("text/html");
		chapterPane.setEditable(false);
		refreshChapterPane();
		previewPanel.add(chapterPane);
		this.add(previewPanel, BorderLayout.CENTER);
	}

	/**
	 * Reads current value of gci.smallIconTextField and updates
	 * smallModuleIconLabel. For icons with size < 10 a placeholder image is
	 * shown.
	 */
	public void refreshSmallIconLabel() {
		// A file URL loses its prefix: 8 characters on Windows, leaving "C:/...", else 7, leaving
		// the leading "/"; a "../" path is joined to moduleDir keeping its "/" but only when a
		// LaTeX file is loaded.
		String s = gci.smallIconTextField.getText();
		if (s.startsWith("file:///"))
			s = s.substring(File.separator.equals("\\") ? 8 : 7);
		else if (s.startsWith("../") && (mainFrame.latexFile != null)) {
			s = mainFrame.moduleDir + s.substring(2);
		}
		ImageIcon ii = new ImageIcon(s);
		// An image that failed to load reports a negative size and also gets the gray-bordered
		// placeholder.
		if ((ii.getIconWidth() < 10) || (ii.getIconHeight() < 10)) {
			smallModuleIconLabel.setBorder(BorderFactory
					.createLineBorder(Color.gray));
			smallModuleIconLabel.setIcon(new ImageIcon(
					"Latex2mp/Images/aw_bad.gif"));
		} else {
			smallModuleIconLabel.setBorder(null);
			// Scaled to the 67 by 105 slot regardless of the image's aspect ratio.
			ii = scaleImageIcon(ii, 90, 140);
			smallModuleIconLabel.setIcon(ii);
		}
	}

	/**
	 * Updates shortModuleNamePane of the SMP header;
	 */
	public void refreshShortModuleNamePane() {
		File mps = new File("Latex2mp/CSS/mps.css");
		// change current name of the chapter
		String s = "";
		// With no valid selection the bracket after the module name stays empty.
		if ((chapterTablePanel.table.getSelectedRow() > -1)
				&& (chapterTablePanel.table.getSelectedRow() < chaptersVector
						.size()))
			s = ((Vector) chaptersVector.get(chapterTablePanel.table
					.getSelectedRow())).get(1).toString();
		// The stylesheet is linked by absolute file path with forward slashes so the pane can
		// resolve it; the cell height follows the small icon label, which must already be sized.
		String text = "<link rel=\"stylesheet\" href=\"file:"
				+ mps.getAbsolutePath().replace('\\', '/')
				+ "\" type=\"text/css\">\n"
				+ "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">\n"
				+ "  <tbody>\n"
				+ "    <tr>\n"
				+ "      <td width=\"1%\"><font size=\"+1\">&nbsp;&nbsp;&nbsp;</font>\n"
				+ "      </td>\n"
				+ "      <td valign=\"bottom\" height=\""
				+ smallModuleIconLabel.getHeight()
				+ "\"><font size=\"+1\">"
				+ MPLatexTranslator.substituteUmlauts(gci.shortModuleNameTextField
						.getText())
				+ "&nbsp;("
				+ MPLatexTranslator.substituteUmlauts(s)
				+ ")</font><br>&nbsp;</p>\n"
				+ "      </td>\n"
				+ "    </tr>\n"
				+ "  </tbody>\n" + " </table>\n";
		shortModuleNamePane.setText(text);
		shortModuleNamePane.validate();
	}

	/**
	 * Rebuilds the navigation bar from every row's short name (index 2), one link per chapter
	 * after a start-page link.
	 */
	final void refreshChapterPane() {
		File mpb = new File("Latex2mp/CSS/mpb.css");
		String text = "<link rel=\"stylesheet\" href=\"file:"
				+ mpb.getAbsolutePath().replace('\\', '/')
				+ "\" type=\"text/css\">\n";

		if (mainFrame.navigationPosition.equals("bottom")) {
			// Bottom layout uses one table row with a column per chapter plus the start link, e.g.
			// 3 chapters give cols=4.
			text += "<table border='0' width='80%' cols="
					+ ((int) ((chaptersVector.size()+1) * 1.0))
					+ " cellspacing='0'" + "cellpadding='2' valign=top align=center>"
					+ "  <tr valign=top align=left>"
					+ "    <td><a href='../pages/node0.htm'>Startseite</a>&nbsp;&nbsp;</td>\n";

			for (int i = 0; i < chaptersVector.size(); i++)
				text += "    <td><a href='../pages/node0.htm'>"
						+ MPLatexTranslator
								.substituteUmlauts(((Vector) chaptersVector
										.get(i)).get(2).toString())
						+ "</a>&nbsp;&nbsp;</td>\n";
		} else {
			// Left layout stacks the links vertically, each preceded by an empty spacer row.
			text += "<table border='0' width='80%' cols=1 align=center><TR><TD>&nbsp;</TD></TR>\n"
					+ "<TR><TD><a href='../pages/node1.htm'>Startseite</a></TD></TR>\n";
			for (int i = 0; i < chaptersVector.size(); i++)
				text += "<TR><TD>&nbsp;</TD></TR>\n<TR><TD><a href='../pages/node0.htm'>"
						+ MPLatexTranslator
								.substituteUmlauts(((Vector) chaptersVector
										.get(i)).get(2).toString())
						+ "</a></TD></TR>\n";
		}
		text += " </table>\n";
		chapterPane.setText(text);
		chapterPane.validate();
	}
	
	/**
	 * Changes size of ic to the size (width,height) scaled by scaleFactor. If
	 * width=0 then scaling based on current width of ic. The same holds for
	 * height=0.
	 */
	private ImageIcon scaleImageIcon(ImageIcon ic, int width, int height) {
		if (width == 0)
			width = ic.getIconWidth();
		width = (int) (width * scaleFactor);
		if (height == 0)
			height = ic.getIconHeight();
		height = (int) (height * scaleFactor);
		Image im = ic.getImage();
		im = im.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		return new ImageIcon(im);
	}

	/**
	 * Writes edits from one field into a fixed slot of the selected chapter row; paramNum is that
	 * slot index.
	 */
	public class MyDocumentListener implements DocumentListener {
		int paramNum;
		JTextComponent textComponent;

		public MyDocumentListener(int paramNum, JTextComponent textComponent) {
			this.paramNum = paramNum;
			this.textComponent = textComponent;
		}

		public void changedUpdate(DocumentEvent e) {
			makeUpdate();
		}

		public void insertUpdate(DocumentEvent e) {
			makeUpdate();
		}

		public void removeUpdate(DocumentEvent e) {
			makeUpdate();
		}

		/**
		 * While documentListenerActivated is false, as during showSelectedItem, events are ignored
		 * so loading a row does not write into it.
		 */
		private void makeUpdate() {
			if (documentListenerActivated) {
				Vector v = (Vector) chaptersVector.get(chapterTablePanel.table
						.getSelectedRow());
				// The whole current text replaces the slot, so every keystroke keeps the row in
				// step with the field.
				v.set(paramNum, textComponent.getText());
				if (paramNum == 1) {
					// refresh the table display
					chapterTablePanel.table.setRowHeight(chapterTablePanel.table
							.getRowHeight());
					refreshShortModuleNamePane();
				} else if (paramNum == 2)
					refreshChapterPane();
			}
		}
	}
}
