import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This Class handles the panel on which the user enters the information shown on every page of the
 * module: the short title (parameter 5 of the init element) and the small image (parameter 6).
 */
public class GeneralPageInformation extends JPanel {
	private static final long serialVersionUID = 1L;
	TeachTool mainFrame;
	MPElement initElement;
	JTabbedPane tabPane;
	double scaleFactor = 0.75;
	JLabel smallIconLabel;
	JTextField smallIconTextField;
	MPTextField shortModuleNameTextField;

	/**
	 * Creates a new GeneralPageInformation object. Both text fields exist when the constructor
	 * returns, because GeneralChapterOverview reads them in its own constructor.
	 */
	public GeneralPageInformation(TeachTool mainFrame, JTabbedPane tabPane) {
		this.mainFrame = mainFrame;
		initElement = (MPElement) mainFrame.docStruct.tree.rootNode.getUserObject();
		this.tabPane = tabPane;
		setLayout(new BorderLayout());
		addInputPanel();
		addPreviewPanel();
	}

	private void addInputPanel() {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel inputPanel = new JPanel(gridbag);
		inputPanel.setPreferredSize(new Dimension(200, (int) (600 * scaleFactor)));
		c.anchor = GridBagConstraints.NORTH;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0, 0, 0, 20);
		JLabel label = new JLabel(mainFrame.loc("Short Title:"));
		gridbag.setConstraints(label, c);
		inputPanel.add(label);
		MPTextPane tPane = new MPTextPane(mainFrame);
		tPane.setTextElements(initElement.parameter[5].replace('\n', ' '));
		shortModuleNameTextField = new MPTextField(mainFrame, tPane.getDocument());
		gridbag.setConstraints(shortModuleNameTextField, c);
		inputPanel.add(shortModuleNameTextField);
		JPanel distancePanel = new JPanel();
		distancePanel.setPreferredSize(new Dimension(200, 5));
		gridbag.setConstraints(distancePanel, c);
		inputPanel.add(distancePanel);
		label = new JLabel(mainFrame.loc("Small Image (90x140):"));
		gridbag.setConstraints(label, c);
		inputPanel.add(label);
		smallIconTextField = new JTextField();
		smallIconTextField.setText(initElement.parameter[6]);
		smallIconTextField.getDocument().addDocumentListener(new IconDocumentListener());
		c.gridwidth = 1;
		c.insets = new Insets(0, 0, 0, 5);
		gridbag.setConstraints(smallIconTextField, c);
		inputPanel.add(smallIconTextField);
		MPButton iconButton = new MPButton("...");
		iconButton.setHorizontalAlignment(JLabel.CENTER);
		iconButton.setToolTipText(mainFrame.loc("Select Image"));
		iconButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					mainFrame.chooseFile("Image", smallIconTextField, GeneralPageInformation.this);
				}
			});
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0, 0, 0, 20);
		gridbag.setConstraints(iconButton, c);
		inputPanel.add(iconButton);
		distancePanel = new JPanel();
		// This filler takes all spare vertical space, which pushes the buttons to the bottom.
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(distancePanel, c);
		inputPanel.add(distancePanel);
		MPButton back = new MPButton(mainFrame.loc("< Back"));
		back.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					tabPane.setSelectedIndex(0);
				}
			});
		MPButton next = new MPButton(mainFrame.loc("Next >"));
		next.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					tabPane.setSelectedIndex(2);
				}
			});
		// Fresh constraints keep the buttons at their own size, side by side in the last row.
		c = new GridBagConstraints();
		gridbag.setConstraints(back, c);
		inputPanel.add(back);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(next, c);
		inputPanel.add(next);
		add(inputPanel, BorderLayout.WEST);
	}

	private void addPreviewPanel() {
		JPanel previewPanel = new JPanel();
		previewPanel.setLayout(null);
		previewPanel.setPreferredSize(new Dimension((int) (800 * scaleFactor), (int) (600 * scaleFactor)));
		previewPanel.setBackground(mainFrame.normalTextBackgroundColor);
		smallIconLabel = new JLabel();
		smallIconLabel.setVerticalAlignment(JLabel.TOP);
		refreshIconLabel();
		smallIconLabel.setSize(new Dimension((int) (90 * scaleFactor), (int) (140 * scaleFactor)));
		smallIconLabel.setLocation(0, 0);
		previewPanel.add(smallIconLabel);
		add(previewPanel, BorderLayout.CENTER);
	}

	private void refreshIconLabel() {
		String smallIconString = smallIconTextField.getText();
		if (smallIconString.startsWith("file:///")) {
			smallIconString = smallIconString.substring(java.io.File.separator.equals("\\") ? 8 : 7);
		} else if (smallIconString.startsWith("../") && (mainFrame.latexFile != null)) {
			smallIconString = mainFrame.moduleDir + smallIconString.substring(2);
		}
		ImageIcon imageIcon = new ImageIcon(smallIconString);
		// Anything under 10 pixels on either side, failed loads included, shows the placeholder.
		if (imageIcon.getIconWidth() < 10 ||
			imageIcon.getIconHeight() < 10) {
			smallIconLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
			smallIconLabel.setIcon(new ImageIcon("Latex2mp/Images/aw_bad.gif"));
			return;
		}
		smallIconLabel.setBorder(null);
		Image image = imageIcon.getImage().getScaledInstance((int) (90 * scaleFactor), (int) (140 * scaleFactor), Image.SCALE_SMOOTH);
		smallIconLabel.setIcon(new ImageIcon(image));
	}

	/**
	 * This listener listens to changes of the small image's file name and refreshes the preview.
	 */
	public class IconDocumentListener implements DocumentListener {
		public void changedUpdate(DocumentEvent event) {
			refreshIconLabel();
		}

		public void insertUpdate(DocumentEvent event) {
			refreshIconLabel();
		}

		public void removeUpdate(DocumentEvent event) {
			refreshIconLabel();
		}
	}
}
