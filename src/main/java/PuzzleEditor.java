/*
 * Edits the question and answer image lists of a puzzle panel. The constructor copies both lists
 * from the source panel into this editor's own Vectors, then builds two image tables and a
 * scrollable solution preview. Inserting through a table opens a multi-select file chooser, sorts
 * the chosen files by the number in their names, and stores each one as a "Pics/" path. It also
 * sets a flag so the next preview refresh checks that all images of that list have the same size.
 * The constructor and every table selection call refreshPreviewPanel, which rebuilds the preview
 * in rows or in columns depending on its estimated width.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
* PuzzleEditor ist das Panel für den Editor eines PuzzlePanel
*/

public class PuzzleEditor extends JPanel {
	private static final long serialVersionUID = 1L;

	TeachTool mainFrame;
	PuzzlePanel sourcePanel;
	/**
	 * Working lists of image path strings, filled element by element in the constructor, so adding
	 * or removing entries here leaves the source panel's Vectors unchanged.
	 */
	Vector questionImages = new Vector();
	Vector answerImages = new Vector();
	/**
	 * Rebuilt from the path lists on each refresh; addHorizontal and addVertical read these, so
	 * they must be assigned before either runs.
	 */
	Vector questionIcons;
	Vector answerIcons;
	/**
	 * Set by the matching table's insertItem and cleared by the next refresh, so the size check
	 * and its warning dialog run once after an insertion rather than on every selection.
	 */
	boolean checkQuestionSize = false;
	boolean checkAnswerSize = false;
	JPanel previewPanel = new JPanel();
	String txt;
	
	/**
	* Kostruktor
	* @param mainF TeachTool
	* @param srcP PuzzlePanel
	*/
	
	public PuzzleEditor(TeachTool mainF, PuzzlePanel srcP) {
		mainFrame = mainF;
		sourcePanel = srcP;
		setLayout(new GridLayout(1,1));
	
		// The lists must be filled before addImagesPanel, because the tables are built on these
		// Vectors.
		for (int i = 0; i < sourcePanel.questionImages.size(); i++)
			questionImages.add(sourcePanel.questionImages.get(i));
		for (int i = 0; i < sourcePanel.answerImages.size(); i++)
			answerImages.add(sourcePanel.answerImages.get(i));
		
		// addImagesPanel puts previewPanel into this component before refreshPreviewPanel fills it
		// and calls validate.
		addImagesPanel();
	
		refreshPreviewPanel();
	} 
	
	/**
	* Baut die Tabellen der Frage- und Antwortbilder sowie die Lösungsvorschau auf
	*/
	
	private void addImagesPanel() {
		JPanel imgsPanel = new JPanel(new BorderLayout(2,2));
		JPanel tablePanelPanel = new JPanel(new GridLayout(1,2));
		
		
		// Rows show the file name when a "Pics/" entry resolves to an existing file, otherwise the
		// stored string; both are shortened to 15 characters.
		TablePanel imgsTablePanel = new TablePanel(mainFrame, mainFrame.loc("Question Images"),questionImages,new ImageIcon("images/image.gif"),new ImageIcon("images/delImage.gif"),true) {
			private static final long serialVersionUID = 1L;

			Object getNameForRow(int row) {
				File f = getFile((String)questionImages.get(row));
				if (f != null && f.isFile()) {
					return cutNameForTable(f.getName());
				} else {
					return cutNameForTable((String)questionImages.get(row));
				}
			}
			void showSelectedItem() {
				refreshPreviewPanel();
			}
			boolean insertItem(int posToInsert) {
				// The flag is set before the chooser opens. If the dialog is cancelled, it stays
				// set until the next refresh runs the check.
				checkQuestionSize = true;
				return tablePanelInsertItem(posToInsert, questionImages);
			}
		};
 
		imgsTablePanel.setPreferredSize(new Dimension(120,300));
		tablePanelPanel.add(imgsTablePanel);
	
		// Reusing the variable is harmless because the first table has already been added to
		// tablePanelPanel.
		imgsTablePanel = new TablePanel(mainFrame, mainFrame.loc("Answer Images"), answerImages,new ImageIcon("images/image.gif"),new ImageIcon("images/delImage.gif"),true) {
			private static final long serialVersionUID = 1L;

			Object getNameForRow(int row) {
				File f = getFile((String)answerImages.get(row));
				if (f != null && f.isFile()) {
					return cutNameForTable(f.getName());
				} else {
					return cutNameForTable((String)answerImages.get(row));
				}
			}
			void showSelectedItem() {
				refreshPreviewPanel();
			}
			boolean insertItem(int posToInsert) {
				checkAnswerSize = true;
				return tablePanelInsertItem(posToInsert, answerImages);
			}
		}; 
		
		imgsTablePanel.setPreferredSize(new Dimension(120,300));
		tablePanelPanel.add(imgsTablePanel);
		
		imgsPanel.add(tablePanelPanel,BorderLayout.WEST);

		previewPanel.setBackground(mainFrame.interactionBackgroundColor);
		previewPanel.setBorder(null);

		// GridBagLayout with default constraints centers the single previewPanel in the viewport
		// when the preview is smaller than the scroll area.
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(previewPanel);
		JScrollPane previewScrollPane = new JScrollPane(panel);
		previewScrollPane.setPreferredSize(new Dimension(520,500));
		panel = new JPanel(new GridLayout(1,1));
		panel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(mainFrame.loc("Solution Preview")),
			BorderFactory.createEmptyBorder(5,5,5,5)));
		panel.add(previewScrollPane);
		imgsPanel.add(panel, BorderLayout.CENTER);
		add(imgsPanel);
	}
	
	/**
	* Fragt nach Filenamen und ruft rearrangeFiles() und fileToString() auf
	* @param posToInsert int
	* @param insertVector Vector
	* @return boolean
	*/

	final boolean tablePanelInsertItem(int posToInsert, Vector insertVector) {
		JFileChooser fc = new JFileChooser();
		// The chooser starts in the frame's last image directory, which is updated on approval so
		// the next dialog opens there.
		fc.setCurrentDirectory(mainFrame.currentImageDir);
		fc.setFileFilter(new MPFileFilter("Images", new String[] { "tiff", "tif", "jpeg", "jpg", "gif" }));
		fc.setAccessory(new ImagePreview(fc));
		fc.setMultiSelectionEnabled(true);
		int returnVal = fc.showDialog(this,mainFrame.loc("select Image"));  
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			mainFrame.currentImageDir = fc.getCurrentDirectory();
			Vector fileVector = rearrangeFiles(fc.getSelectedFiles());
			if (fileVector.size() == 0) return false;
			// The sorted files go in consecutively from posToInsert, keeping their order. For
			// example, img0 and img1 inserted at position 2 land at 2 and 3. It returns false on
			// cancel or when none of the chosen files exist.
			for (int i = 0; i < fileVector.size(); i++) {
				insertVector.add(posToInsert,fileToString((File)fileVector.get(i)));
				posToInsert++; 
			}
			return true;
		}
		return false;
	}
	
	/**
	* Holt das File aus "Pics/"
	* @param fileString
	* @return File
	*/
	
	final File getFile(String fileString) {
		// Only "Pics/" entries resolve, relative to moduleDir plus "Puzzle/", with slashes turned
		// into backslashes on Windows. Any other string yields null, which getNameForRow handles.
		if (fileString.startsWith("Pics/")) {
			String fileName = mainFrame.moduleDir + "Puzzle/" + fileString;
			if (File.separator.equals("\\")) fileName = fileName.replace('/','\\');
			return new File(fileName);
		}
		return null;
	}
	
	/**
	* Name nach Ellipse kappen, wenn er zu lang wird
	* @param name String
	* @return String
	*/

	final String cutNameForTable(String name) {
		// Keeps the last 15 characters behind "... ". For example, "verylongfilename01.gif" (22
		// chars) becomes "... gfilename01.gif"; a name of exactly 15 characters is unchanged.
		if (name.length() > 15) {
			return new StringBuffer("... ").append(name.substring(name.length()-15)).toString();
		} else return name;
	}
	
	/**
	* Sortiert mehrere ausgewaehlte Files nach der Nummer im Filenamen
	* @param files File[]
	* @return Vector
	*/
	
	private Vector rearrangeFiles(File[] files) {
		Vector fileVector = new Vector();
		int beginOfNumber = -1;
		String fileName,prefix,extension;
		int i,j,posToInsert;
		// Only non-null files that exist are kept. The numbering pattern below is still taken from
		// files[0].
		for (i = 0; i < files.length; i++) {
			if (files[i] != null && files[i].exists()) { 
				fileVector.add(files[i]);
			}
		}
		if (files.length == 0) return fileVector;
		
		
		fileName = files[0].getName();
		// The digit run must end right at the first dot, because any other character resets it.
		// For example, "img12.gif" gives prefix "img" and extension ".gif", but "a1b.gif" has no
		// number, so the order stays unchanged.
		for (i = 0; i < fileName.length(); i++) {
			char c = fileName.charAt(i);
			if (c >= '0' && c <= '9') {
				if (beginOfNumber == -1) beginOfNumber = i;
			} else if (c == '.') break;
			else beginOfNumber = -1;
		}
		if (beginOfNumber == -1) return fileVector; 
		prefix = fileName.substring(0,beginOfNumber);
		if (fileName.indexOf(".") != -1) extension = fileName.substring(fileName.indexOf("."));
		else extension = "";
		
		// Tries the numbers 0 to 999 in turn and moves the file named prefix+i+extension to the
		// next sorted slot. Files that match no number stay after the sorted ones in their
		// original order. Numbers are not zero-padded, so "img01.gif" never matches. Example:
		// [img2, img0, x] becomes [img0, img2, x].
		posToInsert = 0;
		for (i = 0; i < 1000; i++) {
			if (posToInsert >= fileVector.size()) break;			
			for (j = posToInsert; j < fileVector.size(); j++) {
				if (((File)fileVector.get(j)).getName().equals(new StringBuffer(prefix).append(i).append(extension).toString())) {
					fileVector.add(posToInsert,fileVector.get(j));
					// Inserting at posToInsert shifted the matched file one place right, so its
					// old copy is now at j+1.
					fileVector.remove(j+1); 
					posToInsert++;
					break;
				}
			}
		}
		
		return fileVector; 
	}
	
	/**
	* Wandelt das File in Filename um und kopiert es in einen adequaten Ordner
	* @param file File
	* @return String
	*/
	
	private String fileToString(File file) {
		String retString = "";
		// Path of the module's Puzzle/Pics folder. Files whose parent lies outside it, or any file
		// when moduleDir is empty, go through copyFile, and the name it returns is used.
		String puzzlePics = new StringBuffer(String.valueOf(mainFrame.moduleDir)).append("Puzzle").append(File.separator).append("Pics").toString();
		String fileName = file.getName();
		if (!file.getParent().startsWith(puzzlePics) || mainFrame.moduleDir.equals("")) {
			fileName = mainFrame.copyFile(file,"PuzzlePics",this);	
		}
		// The stored form is the one getFile resolves back into a path.
		retString = new StringBuffer("Pics/").append(fileName).toString();
		return retString;
	}
		
	/**
	* Horizontale oder Vertikalet Ansicht entsprechend der Breite wird aktualisiert
	* @return void
	*/

	final void refreshPreviewPanel() {
		// Cleared first because addHorizontal and addVertical only append labels.
		previewPanel.removeAll();
		questionIcons = sourcePanel.imagesToIcons(questionImages);
		answerIcons = sourcePanel.imagesToIcons(answerImages);
		// Each icon is compared with the previous one within ±2 pixels, and the loop stops at the
		// first mismatch, so at most one dialog appears. For example, 100x80 followed by 103x80
		// warns, but 100, 102, 104 passes step by step.
		if (checkQuestionSize) {
			int questionWidth = 0, questionHeight = 0;
			for (int i = 0; i < questionIcons.size(); i++) {
				ImageIcon questionImage = (ImageIcon)questionIcons.get(i);
				if (i > 0 && (questionImage.getIconWidth() < questionWidth - 2 || questionImage.getIconWidth() > questionWidth + 2 || 
					questionImage.getIconHeight() < questionHeight - 2 || questionImage.getIconHeight() > questionHeight + 2)){
					JOptionPane.showMessageDialog(this,new JLabel(mainFrame.loc("All Question Images must have the same size!")));
					break;
				}
				questionWidth = questionImage.getIconWidth();
				questionHeight = questionImage.getIconHeight();
			}
			checkQuestionSize = false;
		}
		if (checkAnswerSize) { 
			int answerWidth = 0, answerHeight = 0;
			for (int i = 0; i < answerIcons.size(); i++) {
				ImageIcon answerImage = (ImageIcon)answerIcons.get(i);
				if (i > 0 && (answerImage.getIconWidth() < answerWidth - 2|| answerImage.getIconWidth() > answerWidth + 2 || 
					  		  answerImage.getIconHeight() < answerHeight - 2 || answerImage.getIconHeight() > answerHeight + 2)) {	
					JOptionPane.showMessageDialog(this,new JLabel(mainFrame.loc("All Answer Images must have the same size!")));
					break;
				}
				answerWidth = answerImage.getIconWidth();
				answerHeight = answerImage.getIconHeight();
			}
			checkAnswerSize = false;
		}
		// Width is estimated as the first icon's width times the count, taking the larger of the
		// two lists. For example, four 150-pixel question images give 600, which exceeds 500, so
		// the columnar layout is chosen.
		int iconWidth = 0;
		if (questionIcons.size() > 0) iconWidth = ((ImageIcon)questionIcons.get(0)).getIconWidth() * questionIcons.size();
		if (answerIcons.size() > 0) iconWidth = Math.max(iconWidth, ((ImageIcon)answerIcons.get(0)).getIconWidth() * answerIcons.size());
		if (iconWidth > 500) addVertical();
		else addHorizontal();

		// With nothing to show, a hint label replaces the empty grid under a FlowLayout.
		if (questionImages.size() + answerIcons.size() == 0 ) {
			previewPanel.setLayout(new FlowLayout());
			JLabel label = new JLabel(mainFrame.loc("Please insert Images! Make sure Questions and Answers are next to each other."), JLabel.CENTER);
			previewPanel.add(label);
		}
		// Lays out the newly added labels, since components changed after the panel was shown.
		validate();
		previewPanel.repaint();
	}
	
	/**
	* Add Horizontal corresponding answers
	* @return void
	*/

	private void addHorizontal() {
		// Builds three rows: question icons, answer icons, then one dark bevelled placeholder per
		// answer, sized like that answer. The last label of each row gets REMAINDER to end the
		// row. Reusing c works because setConstraints stores a copy.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10,10,10,10);
		previewPanel.setLayout(gridbag); 
		for (int i = 0; i < questionIcons.size(); i++) {
			JLabel label = new JLabel();
			label.setIcon((Icon)questionIcons.get(i));
			if (i == questionIcons.size()-1) c.gridwidth = GridBagConstraints.REMAINDER;
			else c.gridwidth = 1;
			gridbag.setConstraints(label, c);
			previewPanel.add(label);
		}
		for (int i = 0; i < answerIcons.size(); i++) {
			JLabel label = new JLabel();
			label.setIcon((Icon)answerIcons.get(i));
			if (i == answerIcons.size()-1) c.gridwidth = GridBagConstraints.REMAINDER;
			else c.gridwidth = 1;
			gridbag.setConstraints(label, c);
			previewPanel.add(label);
		}
		for (int i = 0; i < answerIcons.size(); i++) {
			JLabel label = new JLabel();
			ImageIcon imageIcon = (ImageIcon)answerIcons.get(i);
			label.setOpaque(true);
			label.setBackground(Color.gray.darker());
			label.setBorder(BorderFactory.createLoweredBevelBorder());
			label.setPreferredSize(new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight()));
			if (i == answerIcons.size()-1) c.gridwidth = GridBagConstraints.REMAINDER;
			else c.gridwidth = 1;
			gridbag.setConstraints(label, c);
			previewPanel.add(label);
		}
	}

	/**
	* Add vertical corresponding answers
	* @return void
	*/

	private void addVertical() {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10,10,10,10);
		previewPanel.setLayout(gridbag); 
		// Builds one row per index up to the longer list: question, answer, then placeholder.
		// Missing entries become empty labels so the columns stay aligned, and the placeholder
		// ends the row.
		for (int i = 0; i < questionIcons.size() || i < answerIcons.size();i++) {
			JLabel label = new JLabel();
			if (i < questionIcons.size()) label.setIcon((Icon)questionIcons.get(i));
			c.gridwidth = 1;
			gridbag.setConstraints(label, c);
			previewPanel.add(label);
			label = new JLabel();
			if (i < answerIcons.size()) label.setIcon((Icon)answerIcons.get(i));
			c.gridwidth = 1;
			gridbag.setConstraints(label, c);
			previewPanel.add(label); 
			label = new JLabel();
			if (i < answerIcons.size()) {
				ImageIcon imageIcon = (ImageIcon)answerIcons.get(i);
				label.setOpaque(true);
				label.setBackground(Color.gray.darker());
				label.setBorder(BorderFactory.createLoweredBevelBorder());
				label.setPreferredSize(new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight()));
			}
			c.gridwidth = GridBagConstraints.REMAINDER;
			gridbag.setConstraints(label, c);
			previewPanel.add(label); 
		}
	}
}
