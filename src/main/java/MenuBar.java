/*
 * Builds the application's Swing menu bar and the table popup menu, and routes every menu command
 * through a single actionPerformed dispatcher keyed on action command strings. Most commands are
 * forwarded to the toolbar and mode panels of the TeachTool frame. Some are handled here instead:
 * editing the LaTeX header, zipping the module, the PDF and RTF print versions, deleting unused
 * module directories, and the recent-files list. The structure, style and interaction menus are
 * generated from the parallel arrays of MPLatexCommands. The PDF run copies module folders into a
 * Temp directory and runs pdflatex on a worker thread, with output shown in a modal progress
 * dialog. The shared createPDF flag and a ProcessTimer let the user or a silent spell of about six
 * seconds stop the pdflatex process.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Menu of teachTool with links to its functions and saving/restoring
 * of the positions of the last opened files.
 */ 
public class MenuBar extends JMenuBar implements ActionListener {
	/**
	 * Set to 1 so the serialized form of this JMenuBar subclass keeps a fixed version id.
	 */
	private static final long serialVersionUID = 1L; // Avoids a java warning at compile time.
	
	// Links.
	TeachTool mainFrame;
	/**
	 * mplCommands is taken from the frame in the constructor, and its type, kind, tooltip and icon
	 * arrays are indexed in parallel by the menu-building loops.
	 */
	MPLatexCommands mplCommands;
	
	// File menu and its elements.
	JMenu fileMenu;
	JMenuItem newItem;
	JMenuItem openItem;
	JMenuItem saveItem;
	JMenuItem saveAsItem;
	JMenuItem previewItem;
	JMenuItem generalInfoItem;
	JMenuItem latexHeaderItem;
	JMenuItem cutItem;
	JMenuItem copyItem;
	JMenuItem pasteItem;
	JMenuItem undelItem;
	JMenuItem findItem;
	JMenuItem spellCheckItem;
	JMenuItem didacticsCheckItem;
	JMenuItem didacticsDocuItem;
	JMenuItem didacticsCheckOptionsItem;
	JMenuItem	htmlItem;
	JMenuItem latex2mpItem;
	JMenuItem latex2printItem;
	JMenuItem exitItem;
	
	// Edit menu and its elements.
	JMenuItem undoItem;
	JMenuItem redoItem;
	
	// More menus.
	JMenuItem paranoItem;
	JMenuItem paraquItem;
	JMenuItem parathItem;
	JPopupMenu tablePopupMenu = new JPopupMenu();
	JCheckBoxMenuItem withBordersMenuItem;
	JCheckBoxMenuItem headerCellMenuItem;
	JCheckBoxMenuItem withBordersPopupMenuItem;
	JCheckBoxMenuItem headerCellPopupMenuItem;
	JMenuItem zipItem;
	JMenuItem scormItem;
	JCheckBoxMenuItem latexEditingMenuItem;
	JMenuItem deleteUnusedItem;
	JMenuItem helpItem;
	JMenuItem aboutItem;
	JMenu tableMenu;
	JMenu alignmentMenu;
	JMenu alignmentPopupMenu;

	// Vectors for accessing corresponding menu items of specific types.
	Vector structureMenuItemVector = new Vector();
	/**
	 * The three item vectors hold exactly the generated mode items that were added to each menu,
	 * in menu order, so other code can reach the items of one mode without walking the menus.
	 */
	Vector styleMenuItemVector = new Vector();
	Vector interactionMenuItemVector = new Vector();
	
	// Is the PDF creation still running (not cancelled)?
	boolean createPDF;
	
	// Paths of images.
	private String sunImagesGeneral = "images/sunImages/general/";
	/**
	 * These image folders are relative paths, so ImageIcon resolves them against the process
	 * working directory, not against the module.
	 */
	private String sunImagesMedia = "images/sunImages/media/";
	private String sunImagesTable = "images/sunImages/table/";
	private String sunImagesText = "images/sunImages/text/";
	
	/**
	 * Creates a new <B>MenuBar</B>.
	 * 
	 * @param mainFrameName  The <B>TeachTool</B> object.
	 */
	public MenuBar(TeachTool mainFrameName) {
		// Used for grouping the menu items (see below).
		String currentGroup = "";
		
		// The frame must already own mplCommands and fbPanel when this constructor runs, because
		// both are dereferenced while building the menus.
		mainFrame = mainFrameName;
		mplCommands = mainFrame.mplCommands;
		
		// Create the file menue...
		fileMenu = new JMenu(mainFrame.loc("File"));
		fileMenu.setMnemonic(KeyEvent.VK_F);
		add(fileMenu);
		
		newItem = new JMenuItem(mainFrame.loc("New"),
				new ImageIcon(sunImagesGeneral + "New16.gif"));
		newItem.setMnemonic(KeyEvent.VK_N);
		newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N , ActionEvent.CTRL_MASK));
		newItem.setActionCommand("New");
		newItem.addActionListener(this);
		openItem = new JMenuItem(mainFrame.loc("Open"),
				new ImageIcon(sunImagesGeneral + "Open16.gif"));
		openItem.setMnemonic(KeyEvent.VK_O);
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O , ActionEvent.CTRL_MASK));
		openItem.setActionCommand("Open");
		openItem.addActionListener(this);
		saveItem = new JMenuItem(mainFrame.loc("Save"),
				new ImageIcon(sunImagesGeneral + "Save16.gif"));
		saveItem.setMnemonic(KeyEvent.VK_S);
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S , ActionEvent.CTRL_MASK));
		saveItem.setActionCommand("Save");
		// Save, Save As and most document-bound items start disabled; inside this class only
		// latex2printItem is switched back on, after a print run.
		saveItem.setEnabled(false);
		saveItem.addActionListener(this);
		saveAsItem = new JMenuItem(mainFrame.loc("Save As"));
		saveAsItem.setActionCommand("Save As");
		saveAsItem.setEnabled(false);
		saveAsItem.addActionListener(this);
		previewItem = new JMenuItem(mainFrame.loc("Preview"),
				new ImageIcon("images/Preview.gif"));
		previewItem.setMnemonic(KeyEvent.VK_P);
		previewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P , ActionEvent.CTRL_MASK));
		previewItem.setActionCommand("Preview");
		previewItem.setEnabled(false);
		previewItem.addActionListener(this);
		generalInfoItem = new JMenuItem(mainFrame.loc("General Information"),
				new ImageIcon(sunImagesGeneral + "Properties16.gif"));
		generalInfoItem.setActionCommand("General Info");
		generalInfoItem.setEnabled(false);
		generalInfoItem.addActionListener(this);
		latexHeaderItem = new JMenuItem(mainFrame.loc("LaTeX Header"));
		latexHeaderItem.setActionCommand("LaTeX Header");
		latexHeaderItem.setEnabled(false);
		latexHeaderItem.addActionListener(this);
		exitItem = new JMenuItem(mainFrame.loc("Exit"));
		exitItem.setActionCommand("Exit");
		exitItem.addActionListener(this);
		
		// The file-menu items above are only created here; refreshFileMenu is what actually puts
		// them into fileMenu, around the recent-files entries.
		refreshFileMenu();
		
		// ...the edit menu.
		JMenu menu = new JMenu(mainFrame.loc("Edit"));
		menu.setMnemonic(KeyEvent.VK_E);
		add(menu);
		
		// Building the item from the panel's undo Action ties its enabled state to that Action,
		// while the text and icon set afterwards override the Action's own label and icon.
		undoItem = new JMenuItem(mainFrame.fbPanel.undoAction);
		undoItem.setText(mainFrame.loc("Undo"));
		undoItem.setIcon(new ImageIcon(sunImagesGeneral + "Undo16.gif"));
		undoItem.setMnemonic(KeyEvent.VK_Z);
		undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z , ActionEvent.CTRL_MASK));
		menu.add(undoItem);
		redoItem = new JMenuItem(mainFrame.fbPanel.redoAction);
		redoItem.setText(mainFrame.loc("Redo"));
		redoItem.setIcon(new ImageIcon(sunImagesGeneral + "Redo16.gif"));
		redoItem.setMnemonic(KeyEvent.VK_Y);
		redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y , ActionEvent.CTRL_MASK));
		menu.add(redoItem);
		menu.addSeparator();
		
		cutItem = new JMenuItem(mainFrame.loc("Cut"),
				new ImageIcon(sunImagesGeneral + "Cut16.gif"));
		cutItem.setActionCommand("Cut");
		cutItem.setEnabled(false);
		cutItem.addActionListener(this);
		cutItem.setMnemonic(KeyEvent.VK_X);
		cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X , ActionEvent.CTRL_MASK));
		menu.add(cutItem);
		copyItem = new JMenuItem(mainFrame.loc("Copy"),
				new ImageIcon(sunImagesGeneral + "Copy16.gif"));
		copyItem.setActionCommand("Copy");
		copyItem.setEnabled(false);
		copyItem.addActionListener(this);
		copyItem.setMnemonic(KeyEvent.VK_C);
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C , ActionEvent.CTRL_MASK));
		menu.add(copyItem);
		pasteItem = new JMenuItem(mainFrame.loc("Paste"),
				new ImageIcon(sunImagesGeneral + "Paste16.gif"));
		pasteItem.setActionCommand("Paste");
		pasteItem.setEnabled(false);
		pasteItem.addActionListener(this);
		pasteItem.setMnemonic(KeyEvent.VK_V);
		pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V , ActionEvent.CTRL_MASK));
		menu.add(pasteItem);
		menu.addSeparator();
		
		undelItem = new JMenuItem(mainFrame.loc("Undelete Nodes"),
				new ImageIcon(sunImagesGeneral + "Delete16.gif"));
		undelItem.setActionCommand("Undelete Nodes");
		undelItem.setEnabled(false);
		undelItem.addActionListener(this);
		menu.add(undelItem);
		menu.addSeparator();
		
		findItem = new JMenuItem(mainFrame.loc("Find"),
				new ImageIcon(sunImagesGeneral + "Find16.gif"));
		findItem.setActionCommand("Find");
		findItem.setEnabled(false);
		findItem.addActionListener(this);
		findItem.setMnemonic(KeyEvent.VK_F);
		findItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F , ActionEvent.CTRL_MASK));
		menu.add(findItem);
		
		// ...the structure mode menu.
		menu = new JMenu(mainFrame.loc("Structure"));
		menu.setMnemonic(KeyEvent.VK_S);	
		JMenuItem menuItem;
		// Walks every known command and keeps those whose kind starts with "structure";
		// indexOf(...) == 0 is a prefix test, so kinds such as "structureX" also land here and
		// form their own separated group.
		for (int i = 0; i < mplCommands.type.length; i++) {
			if (mplCommands.kind[i].indexOf("structure") == 0) {
				menuItem = new JMenuItem(mainFrame.loc(mplCommands.tooltip[i]),
						new ImageIcon("images/" + mplCommands.icon[i] + ".gif"));
				menuItem.setActionCommand(mplCommands.type[i]);
				// The item is built and wired before the skip test below, so skipped commands
				// create an item that is then dropped without being added anywhere.
				menuItem.addActionListener(this);
				
				// Some structure elements are not created from here.
				if (mplCommands.type[i].equals("pageend") ||
					  mplCommands.type[i].equals("init") ||
					  mplCommands.type[i].equals("chapterSingle") ||
						mplCommands.type[i].equals("nextpage") ||
					  mplCommands.type[i].equals("worksheet") ||
					  mplCommands.type[i].equals("subpage") ||
					  mplCommands.type[i].equals("infopage") ||
					  mplCommands.type[i].equals("layer") ||
					  mplCommands.type[i].equals("slideshowText") ||
					  mplCommands.type[i].equals("slideshowTextRight") ||
					  mplCommands.type[i].equals("slideshowScript") ||
					  mplCommands.type[i].equals("thebibliography")) continue;

				
				// The menu items are grouped: new kinds are separated by a line.
				if (!currentGroup.equals("") &&
				    !currentGroup.equals(mplCommands.kind[i]) &&
				    menu.getItemCount() > 0) menu.addSeparator();
				// currentGroup is not reset between the structure, style and interaction loops;
				// the getItemCount() > 0 test keeps a new menu from starting with a separator when
				// the kind changes between menus.
				currentGroup = mplCommands.kind[i];
				
				// Only items that pass the skip list are recorded, so the vector and the menu
				// contain the same items in the same order.
				structureMenuItemVector.add(menuItem);
				menu.add(menuItem);
				// Save references of the three par elements.
				if (mplCommands.type[i].equals("parano")) paranoItem = menuItem;
				else if (mplCommands.type[i].equals("paraqu")) paraquItem = menuItem;
				else if (mplCommands.type[i].equals("parath")) parathItem = menuItem;
			}
	  }
		add(menu);

		// ...the style mode menu.
		menu = new JMenu(mainFrame.loc("Style"));
		menu.setMnemonic(KeyEvent.VK_Y);
		for (int i = 0; i < mplCommands.type.length; i++) {
			if (mplCommands.kind[i].indexOf("style") == 0) {
			  menuItem = new JMenuItem(mainFrame.loc(mplCommands.tooltip[i]),
			  		new ImageIcon("images/" + mplCommands.icon[i] + ".gif"));
				menuItem.setActionCommand(mplCommands.type[i]);
				menuItem.addActionListener(this);
				// Accelerators are attached before the skip test; "htmlbreak" and "par" are not on
				// the skip list, so Shift+Enter and Ctrl+Enter stay active through the Style menu.
				if (mplCommands.type[i].equals("htmlbreak")) menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER , ActionEvent.SHIFT_MASK));
				if (mplCommands.type[i].equals("par")) menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER , ActionEvent.CTRL_MASK));

				// Some style elements are not created from here.
				if (mplCommands.type[i].equals("linebreak") ||
					  mplCommands.type[i].equals("medskip") ||
					  mplCommands.type[i].equals("align") ||
					  mplCommands.type[i].equals("align*") ||
					  mplCommands.type[i].equals("equation") ||
					  mplCommands.type[i].equals("equation*") ||
					  mplCommands.type[i].equals("eqnarray*") ||
					  mplCommands.type[i].equals("displaymath") ||
					  mplCommands.type[i].equals("figure") ||
					  mplCommands.type[i].equals("definecolor") ||
					  mplCommands.type[i].equals("today") ||
					  mplCommands.type[i].equals("mptable") ||
					  mplCommands.type[i].equals("hc") ||
					  mplCommands.type[i].equals("dc") ||
					  mplCommands.type[i].equals("eor") ||
					  mplCommands.type[i].equals("bibitem")) continue;	

				// Group menu items.
				if (!currentGroup.equals("") &&
				    !currentGroup.equals(mplCommands.kind[i]) &&
				    menu.getItemCount() > 0) menu.addSeparator();
				currentGroup = mplCommands.kind[i];
				
				styleMenuItemVector.add(menuItem);
				menu.add(menuItem);
			}
	  }
		add(menu);
		
		// ...the interactive mode menu.
		menu = new JMenu(mainFrame.loc("Interaction"));
		menu.setMnemonic(KeyEvent.VK_I);
		for (int i = 0; i < mplCommands.type.length; i++) {
			if (mplCommands.kind[i].indexOf("interactive") == 0) {
				menuItem = new JMenuItem(mainFrame.loc(mplCommands.tooltip[i]),
						new ImageIcon("images/" + mplCommands.icon[i] + ".gif"));
				menuItem.setActionCommand(mplCommands.type[i]);
				menuItem.addActionListener(this);
				
				// Some interactive elements are not created from here.
				if (mplCommands.type[i].equals("setAnswerNoImg") ||
					  mplCommands.type[i].equals("setChoice") ||
					  mplCommands.type[i].equals("setSingleChoice") ||
					  mplCommands.type[i].equals("setHotspotImage") ||
						mplCommands.type[i].equals("defineElement") ||
						mplCommands.type[i].equals("setElementPosition") ||
					  mplCommands.type[i].equals("showElement") ||
					  mplCommands.type[i].equals("hideElement") ||
						mplCommands.type[i].equals("moveElement") ||
						mplCommands.type[i].equals("nextframe") ||
						mplCommands.type[i].equals("setTextElement") ||
					  mplCommands.type[i].equals("showFirstElement") ||
					  mplCommands.type[i].equals("showLastElement") ||
						mplCommands.type[i].equals("appletArc") ||
						mplCommands.type[i].equals("appletParam") ||
						mplCommands.type[i].equals("appletArcParam") ||
						mplCommands.type[i].equals("appletNew") ||
						mplCommands.type[i].equals("appletPoints") ||
						mplCommands.type[i].equals("setParam") ||
					  mplCommands.type[i].equals("hyperref") ||
					  mplCommands.type[i].equals("setFilmElement")) continue;
				
				// Group menu items.
				if (!currentGroup.equals("") &&
				    !currentGroup.equals(mplCommands.kind[i]) &&
				    menu.getItemCount() > 0) menu.addSeparator();
				currentGroup = mplCommands.kind[i];
				
				interactionMenuItemVector.add(menuItem);
				menu.add(menuItem);
			}
	  }
		add(menu);

		// ...the table menu.
		tableMenu = new JMenu(mainFrame.loc("Table"));
		tableMenu.setMnemonic(KeyEvent.VK_T);
		// The same builder fills the menubar Table menu and, next, the text pane popup; it stores
		// each target's checkbox and alignment-menu references in separate fields.
		createTableMenu(tableMenu);
		add(tableMenu);
		
		// The popup is filled but not attached here; its items report to this listener just like
		// the Table menu items.
		createTableMenu(tablePopupMenu);
		
		// ...the extras menu.
		menu = new JMenu(mainFrame.loc("Extras"));
		menu.setMnemonic(KeyEvent.VK_X);
		add(menu);
		spellCheckItem = new JMenuItem(mainFrame.loc("Spell Check"),
				new ImageIcon("images/spellcheck.gif"));
		spellCheckItem.setActionCommand("Spell Check");
		spellCheckItem.setEnabled(false);
		spellCheckItem.addActionListener(this);
		menu.add(spellCheckItem);
		didacticsCheckItem = new JMenuItem(mainFrame.loc("Didactics Check"));
		didacticsCheckItem.setActionCommand("Didactics Check");
		didacticsCheckItem.setEnabled(false);
		didacticsCheckItem.addActionListener(this);
		menu.add(didacticsCheckItem);
		didacticsCheckOptionsItem = new JMenuItem(mainFrame.loc("Didactics Check Options"));
		didacticsCheckOptionsItem.setActionCommand("Didactics Check Options");
		didacticsCheckOptionsItem.addActionListener(this);
		menu.add(didacticsCheckOptionsItem);
		didacticsDocuItem = new JMenuItem(mainFrame.loc("Didactics Documentation"));
		didacticsDocuItem.setActionCommand("Didactics Documentation");
		didacticsDocuItem.setEnabled(false);
		didacticsDocuItem.addActionListener(this);
		menu.add(didacticsDocuItem);
		menu.addSeparator();
		JCheckBoxMenuItem previewSearchMenuItem =
			new JCheckBoxMenuItem(mainFrame.loc("activate Preview Search"));
		previewSearchMenuItem.setActionCommand("activate Preview Search");
		// The checkbox starts from the frame's current flag, and the action handler flips that
		// flag, so the two stay in step only as long as nothing else changes the flag.
		previewSearchMenuItem.setSelected(mainFrame.activatePreviewSearch);
		previewSearchMenuItem.addActionListener(this);
		menu.add(previewSearchMenuItem);
		htmlItem = new JMenuItem(mainFrame.loc("HTML"),
				new ImageIcon("images/HTML.gif"));
		htmlItem.setMnemonic(KeyEvent.VK_T);
		htmlItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T , ActionEvent.CTRL_MASK));
		htmlItem.setActionCommand("HTML");
		htmlItem.setEnabled(false);
		htmlItem.addActionListener(this);
		menu.add(htmlItem);
		menuItem = new JMenuItem(mainFrame.loc("Design Options"));
		menuItem.setActionCommand("Design Options");
		menuItem.setEnabled(true);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menuItem = new JMenuItem(mainFrame.loc("LaTeX Options"));
		menuItem.setActionCommand("LaTeX Options");
		menuItem.setEnabled(true);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		menu.addSeparator();
		latex2mpItem = new JMenuItem(mainFrame.loc("Latex2mp"),
				new ImageIcon(sunImagesMedia + "Play16.gif"));
		latex2mpItem.setActionCommand("Latex2mp");
		latex2mpItem.setEnabled(false);
		latex2mpItem.addActionListener(this);
		latex2printItem = new JMenuItem(mainFrame.loc("Print Version"));
		latex2printItem.setActionCommand("Print");
		latex2printItem.setEnabled(false);
		latex2printItem.addActionListener(this);
		menu.add(latex2printItem);
		menu.addSeparator();
		// The Zip item triggers the zip branch of actionPerformed, which names the archive after
		// the module directory.
		zipItem = new JMenuItem(mainFrame.loc("Zip Module"));
		zipItem.setActionCommand("Zip Module");
		zipItem.setEnabled(false);
		zipItem.addActionListener(this);
		menu.add(zipItem);
		menu.addSeparator();
		scormItem = new JMenuItem(mainFrame.loc("SCORM Export"));
		scormItem.setActionCommand("SCORM Export");
		scormItem.setEnabled(false);
		scormItem.addActionListener(this);
		menu.add(scormItem);
		menu.addSeparator();
		// Toggling goes through setLatexEditingActive, which both flips the frame flag and
		// rechecks this item.
		latexEditingMenuItem = new JCheckBoxMenuItem(mainFrame.loc("activate LaTeX Editing"));
		latexEditingMenuItem.setActionCommand("activate LaTeX Editing");
		latexEditingMenuItem.setSelected(mainFrame.latexEditing);
		latexEditingMenuItem.addActionListener(this);
		menu.add(latexEditingMenuItem);
		
		menu.addSeparator();
		deleteUnusedItem = new JMenuItem(mainFrame.loc("Delete unused directories"));
		deleteUnusedItem.setActionCommand("Delete Unused Files");
		deleteUnusedItem.setEnabled(false);
		deleteUnusedItem.addActionListener(this);
		menu.add(deleteUnusedItem);
		
		// ...the help menu (at the end of the menubar).
		menu = new JMenu(mainFrame.loc("Help"));
		menu.setMnemonic(KeyEvent.VK_H);
		add(menu);
		aboutItem = new JMenuItem(mainFrame.loc("Help Contents"));
		aboutItem.setActionCommand("Help");
		aboutItem.setEnabled(true);
		aboutItem.addActionListener(this);
		menu.add(aboutItem);
		menu.addSeparator();
		aboutItem = new JMenuItem(mainFrame.loc("About teachTool"));
		aboutItem.setActionCommand("About");
		aboutItem.setEnabled(true);
		aboutItem.addActionListener(this);
		menu.add(aboutItem);
	}
	
	/**
	 * <B>ActionListener</B> method. Performs actions of the menu items.
	 * 
	 * @param e  Action to be performed.
	 */
	public void actionPerformed(ActionEvent e) {
		// Commands are matched by exact action command string, so a renamed setActionCommand must
		// be matched here too. Forwarded commands swap the event source to the matching fbPanel
		// button before calling fbPanel.actionPerformed, so that handler sees the same source as a
		// toolbar click.
		if (e.getActionCommand().equals("New")) {
			e.setSource(mainFrame.fbPanel.newButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
		
		else if (e.getActionCommand().equals("Open")) {
			e.setSource(mainFrame.fbPanel.openButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
		
		else if (e.getActionCommand().equals("Save")) {
			e.setSource(mainFrame.fbPanel.saveButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
		
		else if (e.getActionCommand().equals("Save As")) mainFrame.fbPanel.saveFileAs();
		
		else if (e.getActionCommand().equals("Preview")) {
			e.setSource(mainFrame.fbPanel.previewButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
		
		else if (e.getActionCommand().equals("General Info")) {
			e.setSource(mainFrame.fbPanel.optionsButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
		
		else if (e.getActionCommand().equals("LaTeX Header")) {
			// The header is edited in a plain text area and copied back only on OK; Cancel or
			// closing the dialog leaves latexHeader untouched.
			JTextArea textArea = new JTextArea(20, 60);
			textArea.setText(mainFrame.latexHeader);
			int retVal = JOptionPane.showConfirmDialog(mainFrame, new JScrollPane(textArea),
					mainFrame.loc("LaTeX Header"), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE, null);
			if (retVal == JOptionPane.OK_OPTION) {
				mainFrame.latexHeader = textArea.getText();
				// Accepting the dialog marks the module as changed even if the text was not
				// edited, and the trailing "*" in the title is added once only, whatever the
				// number of edits.
				mainFrame.fileChanged = true;
				if (!mainFrame.getTitle().endsWith("*"))
					mainFrame.setTitle(mainFrame.getTitle() + "*");
			}
		}
		
		else if (e.getActionCommand().equals("Cut")) {
			e.setSource(mainFrame.fbPanel.cutButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
		
		else if (e.getActionCommand().equals("Copy")) {
			e.setSource(mainFrame.fbPanel.copyButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
	
		else if (e.getActionCommand().equals("Paste")) {
			e.setSource(mainFrame.fbPanel.pasteButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
	
		else if (e.getActionCommand().equals("Undelete Nodes")) {
			e.setSource(mainFrame.fbPanel.undelButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
	
		else if (e.getActionCommand().equals("Find")) {
			e.setSource(mainFrame.fbPanel.searchButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
	
		else if (e.getActionCommand().equals("Spell Check")) {
	      e.setSource(mainFrame.fbPanel.spellCheckerButton);
	      mainFrame.fbPanel.actionPerformed(e);
	    }
		
		else if (e.getActionCommand().equals("Didactics Check")) {
			e.setSource(mainFrame.fbPanel.didacticsCheckButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
		
		else if (e.getActionCommand().equals("Didactics Check Options")) {
  		DidacticsCheckOptions dco =
			  new DidacticsCheckOptions(mainFrame);
  		int option = JOptionPane.showConfirmDialog(mainFrame,
  			            dco, mainFrame.loc("Didactics Check Options"),
  			            JOptionPane.OK_CANCEL_OPTION,
  			            JOptionPane.PLAIN_MESSAGE, null);
  		// Settings are applied only on OK. The same holds for the two option dialogs below.
  		if (option == JOptionPane.OK_OPTION) dco.okOption();
		}
		
		else if (e.getActionCommand().equals("Didactics Documentation")) new DidacticsDocu(mainFrame);
		
		else if (e.getActionCommand().equals("activate Preview Search")) {
			// Flips the frame flag; the checkbox has already changed its own selected state, so
			// both end up agreeing as long as they started equal.
			if (mainFrame.activatePreviewSearch)
				mainFrame.activatePreviewSearch = false;
			else mainFrame.activatePreviewSearch = true;
		}
	
		else if (e.getActionCommand().equals("HTML")) {
			e.setSource(mainFrame.fbPanel.htmlButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
		
		else if (e.getActionCommand().equals("Latex2mp")) {
			e.setSource(mainFrame.fbPanel.playButton);
			mainFrame.fbPanel.actionPerformed(e);
		}
		
		else if (e.getActionCommand().equals("Print")) {
			// PDF is preselected; a cancelled dialog returns null and ends the command before
			// anything is saved or disabled.
			Object[] possibilities = {"PDF", "RTF"};
			String format = (String)JOptionPane.showInputDialog(mainFrame,
			                            mainFrame.loc("Please choose a format:"),
			                            mainFrame.loc("Print Format"),
			                            JOptionPane.PLAIN_MESSAGE, null,
			                            possibilities, "PDF");
			if (format == null || format.length() == 0) return;
			
			// Nothing happens without an open LaTeX file, and an unsaved module must first be
			// saved successfully, because the print run reads the files on disk.
			if (mainFrame.latexFile != null) {
				if (mainFrame.fileChanged && !mainFrame.fbPanel.saveFile()) return;
				// Disabling the item keeps a second print run from starting while this one is
				// active; both the PDF and RTF paths enable it again at the end.
				latex2printItem.setEnabled(false);

				if (format.equals("PDF")) {
					final JDialog dialog =
						new JDialog(mainFrame, mainFrame.loc("PDF Progress"));
					dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
					final MPButton closeButton = new MPButton(mainFrame.loc("Cancel"));
					closeButton.setEnabled(false);
					final JTextArea textArea = new JTextArea();
					final JCheckBox keepTempDir =
						new JCheckBox(mainFrame.loc("Keep Temp directory"));

					// The PDF work runs in the worker's construct method, started before the modal
					// dialog is shown, so the dialog can display output while the worker fills the
					// text area.
					SwingWorker worker = new SwingWorker() {
						public Object construct() {
							// createPDF is set true at the start of each run because a Cancel in
							// the previous run left it false.
							createPDF = true;
							copyFilesToTempDir(textArea);
							// Cancel only becomes usable after copying is done, so the copy phase
							// always completes and only the pdflatex phase can be cancelled.
							closeButton.setEnabled(true);
							pdfOutput(mainFrame, textArea); // pdf - creation
							// The Temp tree is deleted unless the checkbox is ticked; the checkbox
							// is then disabled because the choice no longer has any effect.
							if (!keepTempDir.isSelected())
								FileUtils.deleteTree(mainFrame.moduleDir + "Temp");
							keepTempDir.setEnabled(false);	
							closeButton.setText(mainFrame.loc("Close"));
							// Until this point the window ignores its close box, so the only way
							// out during the run is the Cancel button.
							dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
							return null;
						}
					};
					worker.start();

					// Cancel clears createPDF, which makes pdfOutput destroy pdflatex and return
					// at its next output line, and closes the dialog at once.
					closeButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							createPDF = false;
							dialog.setVisible(false);
							dialog.dispose();
						}
					});
					JPanel closePanel = new JPanel();
					closePanel.add(closeButton);

					JPanel bottomPanel = new JPanel(new BorderLayout());
					bottomPanel.add(closePanel, BorderLayout.CENTER);
					bottomPanel.add(keepTempDir, BorderLayout.EAST);

					JPanel contentPane = new JPanel(new BorderLayout());
					contentPane.add(new JScrollPane(textArea), BorderLayout.CENTER);
					contentPane.add(bottomPanel, BorderLayout.PAGE_END);
					contentPane.setOpaque(true);

					dialog.setContentPane(contentPane);
					dialog.setSize(new Dimension(600, 500));
					dialog.setLocationRelativeTo(mainFrame);
					dialog.setModal(true);
					// The dialog is modal, so setVisible blocks here until it is closed; only then
					// is the print item enabled again.
					dialog.setVisible(true);
					latex2printItem.setEnabled(true);
				}

				else {
					// The RTF path copies the Temp folders without progress output and runs the
					// converter synchronously on the calling thread.
					copyFilesToTempDir(null);

				  if (System.getProperty("os.name").startsWith("Windows")) {
				  	// For a file C:\m\mod.tex the command is {"latex2rtf.bat", "C:", "C:\m",
				  	// "mod"}: the drive, the folder and the base name up to ".tex".
				  	String cmdString[] = {
		  				"latex2rtf.bat",
		  				mainFrame.latexFile.getParent().substring(0,2),
				  		mainFrame.latexFile.getParent(),
				  		mainFrame.latexFile.getName().substring(0, mainFrame.latexFile.getName().indexOf(".tex"))};
  		      mainFrame.fbPanel.executeWindowsInterpreter(cmdString, true);
  		    }
  		    
  		    else { // other systems
				    // The non-Windows command is one shell string: change to the module file's
				    // folder, then run latex2rtf from the working directory on the base name, for
				    // example mod for mod.tex.
				    String cmdString[] =
				    	{"cd \"" + mainFrame.latexFile.getParent() + "\";" +
				    	 "\"" + System.getProperty("user.dir") +
				    	 "/latex2rtf\" " +
				    	 mainFrame.latexFile.getName().substring(0, mainFrame.latexFile.getName().indexOf(".tex"))}; 
  					mainFrame.fbPanel.executeLinux(cmdString, true);
  				}
  				latex2printItem.setEnabled(true);
			  }
			}
		}
		
		else if (e.getActionCommand().equals("Design Options")) {
  		DesignOptions to = new DesignOptions(mainFrame);
  		int option = JOptionPane.showConfirmDialog(mainFrame,
  			            to, mainFrame.loc("Design Options"),
  			            JOptionPane.OK_CANCEL_OPTION,
  			            JOptionPane.PLAIN_MESSAGE, null);
  		if (option == JOptionPane.OK_OPTION) to.okOption();
		}
		
		else if (e.getActionCommand().equals("LaTeX Options")) {
  		LatexFormulaeOptions lfo = new LatexFormulaeOptions(mainFrame);
  		int option = JOptionPane.showConfirmDialog(mainFrame,
  			            lfo, mainFrame.loc("LaTeX Options"),
  			            JOptionPane.OK_CANCEL_OPTION,
  			            JOptionPane.PLAIN_MESSAGE, null);
  		if (option == JOptionPane.OK_OPTION) lfo.okOption();
		}
		
		else {
			// Zipping walks a queue of paths, starting with the LaTeX file and then the module
			// directory; each directory is replaced by its children and each readable file becomes
			// one zip entry.
			if (e.getActionCommand().equals("Zip Module")) {
				Vector filenames = new Vector();
				filenames.add(mainFrame.latexFile.toString());

				// Ask which files are to be zipped.
				Object[] possibilities = {
						mainFrame.loc("Zip characteristic files only"),
						mainFrame.loc("Zip whole Module")};
				// The prompt shows the archive name, which is moduleDir without its last character
				// plus ".zip", so a moduleDir of /x/mod/ gives /x/mod.zip; moduleDir is expected
				// to end with a separator.
				String zipType = (String)JOptionPane.showInputDialog(mainFrame,
				                            mainFrame.loc("Create Zip-File:\n")+
				                            mainFrame.moduleDir.substring(0,
				                            		mainFrame.moduleDir.length() - 1) + ".zip",
				                            mainFrame.loc("Choose Zip Type"),
				                            JOptionPane.PLAIN_MESSAGE, null,
				                            possibilities, mainFrame.loc("Zip characteristic files only"));
				// Closing or cancelling the choice returns null and stops before any file is
				// written.
				if (zipType == null) return;
				
				filenames.add(mainFrame.moduleDir);
				ZipEntry entry;
				File infile;
				byte[] buf = new byte[1024];
				int len;
	  		try {
					File outfile = new File(mainFrame.moduleDir.substring(0,
							mainFrame.moduleDir.length() - 1) + ".zip");
	  			// If FileUtils.checkOutputFile declines the target, nothing is written; otherwise
	  			// an existing archive is deleted so the stream starts an empty file.
	  			if (!FileUtils.checkOutputFile(outfile, mainFrame)) return;
					if (outfile.exists()) outfile.delete();
					ZipOutputStream out =
						new ZipOutputStream(new FileOutputStream(outfile));

					// filenames works as a FIFO queue, so the archive is written breadth first:
					// the LaTeX file, then the module's top-level files, then deeper levels.
					while (filenames.size() > 0) {
						infile = new File(filenames.remove(0).toString());
						if (infile.isDirectory()) {
							// In "characteristic files only" mode a directory under CSS, Eqn,
							// Images, Navi or Plotter contributes no children, so its whole
							// subtree is left out; files directly in the module directory skip
							// index.htm* and Film.jar, and under pages node*.htm and imgHotEqn*
							// files are skipped.
							for (int i = 0; i < infile.list().length; i++) {
								if (zipType.equals(mainFrame.loc("Zip characteristic files only"))) {
									// Don't zip the following subdirectories.
									if (infile.getPath().startsWith(mainFrame.moduleDir + "CSS") ||
									    infile.getPath().startsWith(mainFrame.moduleDir + "Eqn") ||
									    infile.getPath().startsWith(mainFrame.moduleDir + "Images") ||
									    infile.getPath().startsWith(mainFrame.moduleDir + "Navi") ||
									    infile.getPath().startsWith(mainFrame.moduleDir + "Plotter")) continue;
									// The appended separator makes this match only the module
									// directory itself, since moduleDir carries a trailing
									// separator and getPath does not.
									if ((infile.getPath() + File.separator).equals(mainFrame.moduleDir)) {
										// Don't zip the htm-stuff of the module directory.
										if (infile.list()[i].startsWith("index.htm") ||
										    infile.list()[i].equals("Film.jar")) continue;
									}
									// Don't zip the htm-files of the topic pages and the appertaining formula images.
									else if (infile.getPath().startsWith(mainFrame.moduleDir + "pages") &&
										(infile.list()[i].startsWith("node") &&
										infile.list()[i].endsWith(".htm") ||
										infile.list()[i].startsWith("imgHotEqn"))) continue;
								}
								// Children are queued by full path; directories among them are
								// expanded when they reach the front of the queue.
								filenames.add(infile + File.separator + infile.list()[i]);
							}
						}
	
						else if (infile.canRead()) {
							FileInputStream in = new FileInputStream(infile);
							// Entry names are paths relative to the LaTeX file's folder: with that
							// folder /home/m, the file /home/m/mod/pages/a.tex is stored as
							// mod/pages/a.tex, so files outside that folder would not get sensible
							// names.
							entry = new ZipEntry(infile.getPath().substring(
									mainFrame.latexFile.getParent().length() + 1));
							// Each file is copied in 1024-byte chunks until read returns no more
							// data, then its entry is closed before the next one is opened.
							out.putNextEntry(entry);
							while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
							out.closeEntry();
							in.close();
						}
					}
					out.close();
					return;
		  	} catch (Exception excp) {
		  		// Catch any exception, show it and print the stack trace.
		  		String message =
		  			mainFrame.loc("!!!Problem occurred!!!\n" +
		  			              "Please contact the program author before closing this window.\n") +
		  			"   " + excp;
		  		// The dialog text is built from the exception plus one "at" line per stack frame,
		  		// and the same trace is also printed to standard error.
		  		for (int i = 0; i < excp.getStackTrace().length; i++) message += "\n      at " + excp.getStackTrace()[i];
					JOptionPane.showMessageDialog(mainFrame,
				      message,
				      mainFrame.loc("!!!Problem occurred!!!"),
				      JOptionPane.WARNING_MESSAGE);
					excp.printStackTrace();
					return;
		  	}
			}
			
			else if (e.getActionCommand().equals("SCORM Export")) mainFrame.fbPanel.scormExport();
	
			else if (e.getActionCommand().equals("activate LaTeX Editing")) {
				if (mainFrame.latexEditing)
					setLatexEditingActive(false);
				else setLatexEditingActive(true);
			}
			
			else if (e.getActionCommand().equals("Delete Unused Files"))
				deleteUnusedFiles();
			
			else if (e.getActionCommand().equals("Exit")) mainFrame.close();
			else if (!(e.getActionCommand().equals("Table with Borders") ||
							 e.getActionCommand().equals("Header Cell") ||
							 e.getActionCommand().equals("Column Alignment left") ||
							 e.getActionCommand().equals("Column Alignment center") ||
							 e.getActionCommand().equals("Column Alignment right") ||
							 e.getActionCommand().equals("insert Row before") ||
							 e.getActionCommand().equals("insert Row after") ||
							 e.getActionCommand().equals("delete Row") ||
							 e.getActionCommand().equals("insert Column before") ||
							 e.getActionCommand().equals("insert Column after") ||
							 e.getActionCommand().equals("delete Column"))) {
	
				// This branch handles every command that is not one of the table commands: Help,
				// About, generated mode commands and, last, recent-file paths.
				if (e.getActionCommand().equals("Help")) mainFrame.fbPanel.openURL(System.getProperty("user.dir") + "/Help/Hilfe/index.htm");
	
		  	else if (e.getActionCommand().equals("About")) {
		  		// The version shown comes from the first line of a file named Version in the
		  		// working directory; if that file is missing, the About dialog is not shown at
		  		// all.
		  		String version = "";
		  		try {
						File file = new File("Version");
						if (!file.isFile()) return;
						BufferedReader in =
							new BufferedReader(new FileReader(file));
						version = in.readLine();
						in.close();
				  } catch (Exception e1) {}

		  		JPanel aboutPanel = new JPanel();
		  		aboutPanel.setLayout(new BorderLayout());
		  		aboutPanel.add(
		  				new JLabel(new ImageIcon("images/teachTool.gif")),
		  				BorderLayout.CENTER);
		  		aboutPanel.add(
		  			new JLabel(
		  			"<html>&nbsp;<p>" +
		  			mainFrame.loc("Author") + ": Jane Doe" +
		  			" (Example University)<br>" +
		  			mainFrame.loc("Contact") + ": author@mail.example<br>" +
		  			mainFrame.loc("Version") + ": " + version + "<p>" +
		  			"&nbsp;</html>"), BorderLayout.SOUTH);
			    
			    JOptionPane.showMessageDialog(mainFrame, aboutPanel,
						mainFrame.loc("About"),
						JOptionPane.PLAIN_MESSAGE, null);
				}
		  	
		  	else if (mplCommands.getCommandIndex(e.getActionCommand()) != -1) {
		  		// getCommandIndex returns -1 for anything that is not a generated command;
		  		// otherwise the command's kind prefix selects the structure, style or interaction
		  		// panel, which receives the unchanged event.
		  		if (mplCommands.kind[mplCommands.getCommandIndex(e.getActionCommand())].indexOf("structure") == 0) mainFrame.sbPanel.actionPerformed(e);
		  		else if (mplCommands.kind[mplCommands.getCommandIndex(e.getActionCommand())].indexOf("style") == 0) mainFrame.stybPanel.actionPerformed(e);
		  		else if (mplCommands.kind[mplCommands.getCommandIndex(e.getActionCommand())].indexOf("interactive") == 0) mainFrame.ibPanel.actionPerformed(e);
		  	}
		  	else {
		  		// A recently opened file has been chosen.
		  		File file = new File(e.getActionCommand());
		  		// Recent-file items use the file path as their action command, so anything
		  		// unmatched above is treated as a path; an existing file is opened, a missing one
		  		// is dropped from the list and the menu is rebuilt.
		  		if (file.isFile()) mainFrame.fbPanel.openFile(file);
		  		else {
		  			JOptionPane.showMessageDialog(mainFrame,
		  				  	mainFrame.loc("File ") + file +
		  				  	mainFrame.loc(" doesn't exist"),
		  				  	mainFrame.loc("File doesn't exist"),
		  				  	JOptionPane.INFORMATION_MESSAGE);
			  		// Removing the file here means the stale entry disappears from the rebuilt
			  		// menu immediately, not only on the next refresh.
			  		mainFrame.lastOpenedFiles.remove(file);
			  		refreshFileMenu();
		  		}
				}
			}

			else {	// Table actions
				// Table commands need a selected text pane inside a table; without one they do
				// nothing and the file is not marked as changed.
				if (mainFrame.chosenTextPane == null) return;
				if (mainFrame.chosenTextPane.surroundingTable != null) {
					
				// MPTable: Change border status
				if (e.getActionCommand().equals("Table with Borders"))
					mainFrame.chosenTextPane.surroundingTable.changeType(true);

				// MPTable: Change cell type
				else if (e.getActionCommand().equals("Header Cell"))
					mainFrame.chosenTextPane.surroundingTable.changeCellType();

				// MPTable: Change column alignment
				else if (e.getActionCommand().equals("Column Alignment left"))
					mainFrame.chosenTextPane.surroundingTable.setColumnAlignment(0);
				else if (e.getActionCommand().equals("Column Alignment center"))
					mainFrame.chosenTextPane.surroundingTable.setColumnAlignment(1);
				else if (e.getActionCommand().equals("Column Alignment right"))
					mainFrame.chosenTextPane.surroundingTable.setColumnAlignment(2);

				// MPTable: Edit table
				else if (e.getActionCommand().equals("insert Row before"))
					mainFrame.chosenTextPane.surroundingTable.insertRowBefore();
				else if (e.getActionCommand().equals("insert Row after"))
					mainFrame.chosenTextPane.surroundingTable.insertRowAfter();
				else if (e.getActionCommand().equals("delete Row"))
					mainFrame.chosenTextPane.surroundingTable.deleteRow();
				else if (e.getActionCommand().equals("insert Column before"))
					mainFrame.chosenTextPane.surroundingTable.insertColBefore();
				else if (e.getActionCommand().equals("insert Column after"))
					mainFrame.chosenTextPane.surroundingTable.insertColAfter();
				else if (e.getActionCommand().equals("delete Column"))
					mainFrame.chosenTextPane.surroundingTable.deleteCol();
				
				// Any table edit marks the module as changed and adds the title "*" once, then
				// returns focus to the table's current cell so typing continues there.
				mainFrame.fileChanged = true;
				if (!mainFrame.getTitle().endsWith("*"))
				mainFrame.setTitle(mainFrame.getTitle() + "*");
				mainFrame.chosenTextPane.surroundingTable.currentCell.requestFocus();
	      }
	    }
		}
	}
	
	/**
	 * Activates or deactivates the LaTeX editing and updates the
	 * corresponding menu item and panels.
	 * 
	 * @param isActive  Indicates if the LaTeX editing is activated (true) or
	 *     deactivated (false).
	 */
	public void setLatexEditingActive(boolean isActive) {
		// Apply changes to the element, to show up in the set LaTeX view,
		// on activating the LaTeX editing.
		mainFrame.tPane.getText();
		// Reading the text and parameter panes first pushes pending edits into the current
		// element, so the LaTeX view shows them once editing mode switches.
		mainFrame.pPane.getTextParameters();
		
		// The frame flag and the checkbox are set together, so calls from outside the menu keep
		// the item's check mark in sync.
		mainFrame.latexEditing = isActive;
		// Calling the tree's first selection listener with a null event makes the panels rebuild
		// for the new mode; this relies on at least one selection listener being registered on the
		// tree.
		latexEditingMenuItem.setSelected(isActive);
		// Simulate a changed selection to change the panels.
		mainFrame.docStruct.tree.getTreeSelectionListeners()[0].valueChanged(null);
	}
	
	/**
	 * Reinitializes the file menu with the recently opened module files.
	 */
	public void refreshFileMenu() {
		// The menu is rebuilt from scratch each time, so recent-file items never pile up; the
		// fixed items are the same objects re-added in a fixed order.
		fileMenu.removeAll();
		fileMenu.add(newItem);
		fileMenu.add(openItem);
		fileMenu.add(saveItem);
		fileMenu.add(saveAsItem);
		fileMenu.addSeparator();
		fileMenu.add(previewItem);
		fileMenu.add(generalInfoItem);
		fileMenu.add(latexHeaderItem);
		fileMenu.addSeparator();
		JMenuItem menuItem;
		// Each recent file gets a shortened label from displayFileName and its full path as action
		// command, which actionPerformed later treats as a file to open.
		for (int i = 0; i  < mainFrame.lastOpenedFiles.size(); i++) {
			menuItem = new JMenuItem(displayFileName((File)mainFrame.lastOpenedFiles.get(i)));
			menuItem.setActionCommand(mainFrame.lastOpenedFiles.get(i).toString());
			menuItem.addActionListener(this);
			fileMenu.add(menuItem);
		}
		
		// Separators are returned as null.
		if (fileMenu.getItem(fileMenu.getItemCount() - 1) != null)
  	  fileMenu.addSeparator();
		// getItem returns null for a separator, so with no recent files the separator after the
		// LaTeX Header item is reused and Exit does not get two separators above it.
		fileMenu.add(exitItem);
	}
	
	/**
	 * Shortens the path of a file for display: only the leading path
	 * <I>element</I> (if any) and the last directory are kept, skipped
	 * directories are replaced by three dots ("<CODE>...</CODE>").
	 * 
	 * @param file  The file to be checked.
	 * @return  The path string to be displayed.
	 */
	private String displayFileName(File file) {
		// Keeps the first path element and the file's folder, collapsing the rest:
		// /home/u/docs/mod/a.tex gives .../mod/a.tex because the separator at index 0 adds no
		// leading element, and C:\Users\me\mod\a.tex gives C:\...\mod\a.tex.
		String retString = "";
		String path = file.getParent();
		
		// Add a leading path "element", if there is any.
		if (path.indexOf(File.separator) > 0) {
			// A leading element is added only when the first separator is past index 0, as with a
			// drive prefix such as C:\; Unix absolute paths start with the separator and get none.
			retString = path.substring(0, path.indexOf(File.separator) + 1);
		}
		
		// Remove trailing separator.
		if (path.endsWith(File.separator)) path = path.substring(0, path.length() - 1);
			
		// ...and now add the last directory of the path.
		if (path.lastIndexOf(File.separator) != -1) {
			// With more than one separator, middle folders become "..." and the last folder keeps
			// its leading separator; with exactly one, as in C:\mod, the result is C:\mod\a.tex
			// without dots.
			if (path.indexOf(File.separator) != path.lastIndexOf(File.separator)) {
				retString += "...";
				retString += path.substring(path.lastIndexOf(File.separator)) + File.separator;
			} else {
				retString += path.substring(path.lastIndexOf(File.separator) + 1) + File.separator;
			}
		}
		retString += file.getName();
		
		return retString;
	}
	
	/**
	 * Enables/disables the elements of the table menu/popup menu.
	 * 
	 * @param isEnabled  Indicates if the (popup) menu items are enabled (true)
	 *         or disabled (false).
	 */
	public void setTableMenuEnabled(boolean isEnabled) {
		// Only the menubar Table menu is switched here; separators come back as null from getItem
		// and are skipped. The popup items are not enabled by this loop, only their checkbox
		// states and alignment submenu are updated.
		for (int i = 0; i < tableMenu.getItemCount(); i++)
			if (tableMenu.getItem(i) != null)
				tableMenu.getItem(i).setEnabled(isEnabled);
	
		// Both checkboxes are cleared first, so disabling leaves no stale check marks from the
		// previous table.
		withBordersMenuItem.setSelected(false);
		withBordersPopupMenuItem.setSelected(false);
		headerCellMenuItem.setSelected(false);
		headerCellPopupMenuItem.setSelected(false);
	
		if (isEnabled) {
			// Enabling requires a selected text pane with a surrounding table, because isMPTable
			// is read without a null check.
			boolean isMPTable = mainFrame.chosenTextPane.surroundingTable.isMPTable;
			
			withBordersMenuItem.setSelected(isMPTable);
			withBordersPopupMenuItem.setSelected(isMPTable);
			// The check marks mirror isMPTable, Header Cell is usable only for such tables, and
			// column alignment only for the other kind.
			headerCellMenuItem.setEnabled(isMPTable);
			headerCellPopupMenuItem.setEnabled(isMPTable);
			// Disable the alignment menu (Table menu and Popup menu)
			// if it is set with borders.
			alignmentMenu.setEnabled(!isMPTable);
			alignmentPopupMenu.setEnabled(!isMPTable);
		}
	}
	
	/**
	 * Fills the given JComponent (either a <B>JPopupMenu</B> or a
	 * <B>JMenu</B>) with the table menu items.
	 * 
	 * @param tableMenu  Menu to be filled.
	 */
	private void createTableMenu(JComponent tableMenu) {
		// It's either a popup menu or the Table menu of the menubar.
		boolean isEditable = false;
	
		// If it's the popup menu of the textPane, it can be edited.
		if (tableMenu instanceof JPopupMenu) isEditable = true;
	
		// Local variables shadow the fields of the same name; they are copied into the popup
		// fields or the menubar fields below, depending on the target.
		JCheckBoxMenuItem withBordersMenuItem =
			new JCheckBoxMenuItem(mainFrame.loc("with Borders"));
		withBordersMenuItem.setActionCommand("Table with Borders");
		withBordersMenuItem.addActionListener(this);
		// isEditable is true only for the popup, so in the menubar Table menu these items start
		// disabled until setTableMenuEnabled turns them on.
		withBordersMenuItem.setEnabled(isEditable);
		tableMenu.add(withBordersMenuItem);
		JCheckBoxMenuItem headerCellMenuItem =
			new JCheckBoxMenuItem(mainFrame.loc("Header Cell"));
		headerCellMenuItem.setActionCommand("Header Cell");
		headerCellMenuItem.addActionListener(this);
		headerCellMenuItem.setEnabled(isEditable);
		tableMenu.add(headerCellMenuItem);
		JMenu alignmentMenu =
			new JMenu(mainFrame.loc("Column Alignment"));
		alignmentMenu.setEnabled(isEditable);
		tableMenu.add(alignmentMenu);
	
		// Save references in the matching variables of this object.
		if (tableMenu instanceof JPopupMenu) {
			withBordersPopupMenuItem = withBordersMenuItem;
			headerCellPopupMenuItem = headerCellMenuItem;
			alignmentPopupMenu = alignmentMenu;
		} else {
			this.withBordersMenuItem = withBordersMenuItem;
			this.headerCellMenuItem = headerCellMenuItem;
			this.alignmentMenu = alignmentMenu;
		}

		JMenuItem menuItem;
		menuItem = new JMenuItem(mainFrame.loc("Alignment left"),
				new ImageIcon(sunImagesText + "AlignLeft16.gif"));
		menuItem.setActionCommand("Column Alignment left");
		menuItem.addActionListener(this);
		// The alignment items themselves are always enabled; whether they can be reached is
		// controlled by enabling or disabling their parent alignment menu.
		menuItem.setEnabled(true);
		alignmentMenu.add(menuItem);
		menuItem = new JMenuItem(mainFrame.loc("Alignment center"),
				new ImageIcon(sunImagesText + "AlignCenter16.gif"));
		menuItem.setActionCommand("Column Alignment center");
		menuItem.addActionListener(this);
		menuItem.setEnabled(true);
		alignmentMenu.add(menuItem);
		menuItem = new JMenuItem(mainFrame.loc("Alignment right"), 
				new ImageIcon(sunImagesText + "AlignRight16.gif"));
		menuItem.setActionCommand("Column Alignment right");
		menuItem.addActionListener(this);
		menuItem.setEnabled(true);
		alignmentMenu.add(menuItem);
		menuItem = new JMenuItem(mainFrame.loc("insert Row before"),
				new ImageIcon(sunImagesTable + "RowInsertBefore16.gif"));
		menuItem.setActionCommand("insert Row before");
		menuItem.addActionListener(this);
		menuItem.setEnabled(isEditable);
		tableMenu.add(menuItem);
		menuItem = new JMenuItem(mainFrame.loc("insert Row after"),
				new ImageIcon(sunImagesTable + "RowInsertAfter16.gif"));
		menuItem.setActionCommand("insert Row after");
		menuItem.addActionListener(this);
		menuItem.setEnabled(isEditable);
		tableMenu.add(menuItem);
		menuItem = new JMenuItem(mainFrame.loc("delete Row"),
				new ImageIcon(sunImagesTable + "RowDelete16.gif"));
		menuItem.setActionCommand("delete Row");
		menuItem.addActionListener(this);
		menuItem.setEnabled(isEditable);
		tableMenu.add(menuItem);
		// Separate the row edition from the column edition.
		if (tableMenu instanceof JMenu) ((JMenu)tableMenu).addSeparator();
		else ((JPopupMenu)tableMenu).addSeparator();
		menuItem = new JMenuItem(mainFrame.loc("insert Column before"), 
				new ImageIcon(sunImagesTable + "ColumnInsertBefore16.gif"));
		menuItem.setActionCommand("insert Column before");
		menuItem.addActionListener(this);
		menuItem.setEnabled(isEditable);
		tableMenu.add(menuItem);
		menuItem = new JMenuItem(mainFrame.loc("insert Column after"), 
				new ImageIcon(sunImagesTable + "ColumnInsertAfter16.gif"));
		menuItem.setActionCommand("insert Column after");
		menuItem.addActionListener(this);
		menuItem.setEnabled(isEditable);
		tableMenu.add(menuItem);
		menuItem = new JMenuItem(mainFrame.loc("delete Column"),
				new ImageIcon(sunImagesTable + "ColumnDelete16.gif"));
		menuItem.setActionCommand("delete Column");
		menuItem.addActionListener(this);
		menuItem.setEnabled(isEditable);
		tableMenu.add(menuItem);
	}

	/**
	 * Invokes <B>pdflatex</B> to create a PDF copy of the current module
	 * and shows it.
	 */
	final void pdfOutput(TeachTool mainFrame, JTextArea textArea) {
		// Writes the module with mplWriter first, and a false result ends the run before any
		// copying or pdflatex call.
		if (!mainFrame.mplWriter.write(true)) return;

	  // pdflatex is run on the copy of the module file inside Temp/pages, which copyFilesToTempDir
	  // and the write step are expected to have prepared.
	  File latexFile = new File(mainFrame.moduleDir + "Temp" + File.separator +
			"pages" + File.separator + mainFrame.latexFile.getName());

		String latexPath = mainFrame.latexPath;
		// A latexPath that is not an existing directory is replaced by "", so pdflatex is then
		// found through the system PATH; a valid path gets a trailing separator so the program
		// name can be appended.
		if (!new File(latexPath).isDirectory())	latexPath = "";
		   else if (!latexPath.endsWith(File.separator))
				       	latexPath += File.separator;
		// The PDF name swaps the last three characters, so Temp/pages/mod.tex becomes
		// Temp/pages/mod.pdf; this assumes a three-letter extension.
		File pdfFile =
			new File(latexFile.getPath().substring(0,
				latexFile.getPath().length() - 3) + "pdf");
		// The PDF variant of the macro file is copied under the name macros.tex, so the module's
		// own include finds it in the pages folder.
		FileUtils.copy(System.getProperty("user.dir") + File.separator + "Latex2mp" +
		               File.separator + "macros_pdf.tex", mainFrame.moduleDir +
				           "Temp" + File.separator + "pages" + File.separator + "macros.tex");  // copy the PDF macro file
		
		try {
 			// The timer kills pdflatex after about six one-second ticks without any output line;
 			// each line read calls reset.
 			ProcessTimer timer = new ProcessTimer();
	    String s;
	    Process pr;
	    BufferedReader in;

	    // Windows version:
	    if (System.getProperty("os.name").startsWith("Windows")) {

	    	// The first pdflatex call reveals the table of contents,
	    	// the second recognizes links in the table of contents.
				pr = Runtime.getRuntime().exec(
			    	latexPath + "pdflatex -interaction=nonstopmode -include-directory \"" + mainFrame.latexFile.getParent() +
			    	"\" -include-directory \"" + latexFile.getParent() +
			    	"\" -output-directory \"" + latexFile.getParent() +
		  	    "\" \"" + latexFile + "\"");
 			in = new BufferedReader(
				new InputStreamReader(pr.getInputStream()));
 			// On Windows the first run's output is read to the end before the second run starts;
 			// the second process's output is read by the shared loop after the if.
 			timer.go(pr);
   	  while ((s = in.readLine()) != null)
   	  {
   	  	timer.reset();
   	  	// Checked once per output line, so a Cancel takes effect at the next line pdflatex prints,
   	  	// or after the timer kills a silent process.
   	  	if (!createPDF) {
     	  pr.destroy();
   	  	  in.close();
   	  	  return;
   	    }
 				textArea.append(s + "\n");
  	  	textArea.scrollRectToVisible(
      	  new Rectangle(0, textArea.getHeight(), 1, 20));
  	  }
  	  // The timer is stopped between runs and started again with the second process, so its
  	  // countdown never carries over from the first run.
  	  timer.stop();

 				in.close();

		    // ...and again.
			pr = Runtime.getRuntime().exec(
		    	latexPath + "pdflatex -interaction=nonstopmode -include-directory \"" + mainFrame.latexFile.getParent() +
		    	"\" -include-directory \"" + latexFile.getParent() +
		    	"\" -output-directory \"" + latexFile.getParent() +
  	    "\" \"" + latexFile + "\"");
	    }

	    // LINUX version:
	    else {

	    	// The module directory is added to the PATH.
	    	// The first pdflatex call reveals the table of contents,
	    	// the second recognizes links in the table of contents.
			pr = Runtime.getRuntime().exec(
		  		new String[] { "sh", "-c",
		  			"export PATH=$PATH:" + mainFrame.latexFile.getParent()
		  			+ ";cd \"" + latexFile.getParent() + "\"; "
			    		+ latexPath
			    		+ "pdflatex -interaction=nonstopmode "
		  		    +	latexFile.getName()
		  		    + "; "
			    		+ latexPath
			    		+ "pdflatex -interaction=nonstopmode "
		  		    +	latexFile.getName() });
	    }
	    
			in = new BufferedReader(
				new InputStreamReader(pr.getInputStream()));
			// The second Windows run, or the single shell running both passes on other systems, is
			// watched by the same timer and cancel logic; on other systems the output of both
			// passes flows through this one stream.
			timer.go(pr);
 	  while ((s = in.readLine()) != null)
 	  {
 	  	timer.reset();
 	  	if (!createPDF) {
   	  	pr.destroy();
 	  		in.close();
 	  		return;
  	  }
				textArea.append(s + "\n");
	  	textArea.scrollRectToVisible(
	  	  new Rectangle(0, textArea.getHeight(), 1, 20));
	  }
	  timer.stop();

				in.close();

		} catch(Exception e) { // something went wrong, perhaps the LaTeX path is not
						               // configured or not correct
                   JOptionPane.showMessageDialog(mainFrame,
 		           	mainFrame.loc("Can't translate the Module to PDF!\n" +
 		           			"Please choose the 'LaTeX Program Folder' in Extras -> LaTeX Options"));
 		           return;
		}
	
		// pdflatex can exit without raising an exception yet produce no PDF, so the file's
		// existence is the real success test.
		if (!pdfFile.exists()) { // if no error occurred, but still no PDF exists, show an error
		   JOptionPane.showMessageDialog(mainFrame,
      	          mainFrame.loc("Can't translate the Module to PDF!\n" +
      	          		"Please choose the 'LaTeX Program Folder' in Extras -> LaTeX Options"));
      return;
    }
      
    // Copy the PDF to the module directory and open it.
    FileUtils.copy(pdfFile, new File(mainFrame.moduleDir + pdfFile.getName()));
  	// The finished PDF is copied out of Temp before opening, so it survives the Temp deletion that
  	// follows in the worker.
  	if (System.getProperty("os.name").startsWith("Windows")) {
  		// On Windows the quoted PDF path is passed to the interpreter, which opens it with the
  		// associated program; other systems call acroread by name.
  		String cmdString[] = {"\"" + mainFrame.moduleDir + pdfFile.getName() + "\""};
		  mainFrame.fbPanel.executeWindowsInterpreter(cmdString, false);
  	}
  		    
  	// other systems: open it in Acrobat Reader
  	else {
			String cmdString[] =
				{"sh", "-c", "acroread \"" + mainFrame.moduleDir + pdfFile.getName() + "\""};
  		mainFrame.fbPanel.executeLinux(cmdString, false);
  	}
	}	
	
	
	/**
		Copies files and directories to the "Temp" directory, which is a subdirectory
		of the module directory.
		* @param textArea specifies the text output area (PDF process), where output
		*        should be appended (if given)
		*/
	
	final void copyFilesToTempDir(JTextArea textArea) {
		File dirToCopy;

   	// Temp is deleted before the module folder is listed, so the old Temp tree is neither reused
   	// nor copied into itself.
   	if (new File(mainFrame.moduleDir + "Temp").isDirectory())
   		FileUtils.deleteTree(mainFrame.moduleDir + "Temp");
		// listFiles returns null when moduleDir cannot be read as a directory; the loop condition
		// then skips copying module folders.
		File[] dirsToCopy = new File(mainFrame.moduleDir).listFiles();
		
		for (int i = 0; dirsToCopy != null && i < dirsToCopy.length; i++)
	  {
	  	// Only subdirectories are copied, through copyImagesDir; plain files in the module folder
	  	// appear in the progress log but are not copied.
	  	if (dirsToCopy[i].getName().equals("pages") ||
	  			dirsToCopy[i].getName().equals("Images"))
	  	  continue;
	  	   /* No need to copy the topic pages
	  	   		and the Images directory of the module (the Images directory
	  	   		of Latex2mp is copied instead in the following).
	  	   		*/
        	
	  	if (textArea != null) textArea.append(
	  			mainFrame.loc("Copying \"") + dirsToCopy[i].getName() + "\"\n");

	  	// A failed copy shows a message and the loop continues, so one unreadable folder does not
	  	// stop the print run.
	  	if (dirsToCopy[i].isDirectory() &&
   				!FileUtils.copyImagesDir(dirsToCopy[i].getPath(),
   					mainFrame.moduleDir + "Temp" + File.separator + dirsToCopy[i].getName()))
				JOptionPane.showMessageDialog(mainFrame,
			    new JLabel(mainFrame.loc("Couldn't copy files to \"") +
			    	         mainFrame.moduleDir + "Temp" + File.separator +
			    	         dirsToCopy[i].getName() + "\" !"));
		}
	    
	  if (textArea != null) textArea.append(
  			mainFrame.loc("Copying \"") + "Images\"\n");
	  // The Images and PrntImgs folders come from the Latex2mp folder under the working directory;
	  // each is copied only if it exists there.
	  dirToCopy = new File(System.getProperty("user.dir") + File.separator + 
	  		"Latex2mp" + File.separator + "Images");

	  if (dirToCopy.isDirectory() &&
   				!FileUtils.copyImagesDir(dirToCopy.getPath(),
   					mainFrame.moduleDir + "Temp" + File.separator + "Images"))
				JOptionPane.showMessageDialog(mainFrame,
			    new JLabel(mainFrame.loc("Couldn't copy files to \"") +
			    	         mainFrame.moduleDir + "Temp" + File.separator +
			    	         "Images" + "\" !"));

	  if (textArea != null) textArea.append(
		  	mainFrame.loc("Copying \"") + "PrntImgs\"\n");
		dirToCopy = new File(System.getProperty("user.dir") + File.separator + 
				"Latex2mp" + File.separator + "PrntImgs");
	    
		if (dirToCopy.isDirectory() &&
			  	!FileUtils.copyImagesDir(dirToCopy.getPath(),
			  	mainFrame.moduleDir + "Temp" + File.separator + "PrntImgs"))
				JOptionPane.showMessageDialog(mainFrame, new JLabel(
          mainFrame.loc("Couldn't copy files to \"") +
    	    mainFrame.moduleDir + "Temp" + File.separator + "PrntImgs" + "\" !"));
	}

	/**
	 * Deletes the directories (and the Film.jar file) of the current module
	 * whose keywords don't occur in any element of the module.
	 */
	private void deleteUnusedFiles() {
		// Take over edits of the shown element first, e.g. a crossword just inserted.
		mainFrame.tPane.getText();
		// As in setLatexEditingActive, the shown element's edits are taken over first, so a
		// just-inserted element counts during the keyword scan.
		mainFrame.pPane.getTextParameters();
		// getNextNode walks the tree in preorder from the root and returns null after the last
		// node, so every element's text and parameters are scanned.
		DefaultMutableTreeNode node = mainFrame.docStruct.tree.rootNode;
		
		// keywords, keywordFound and directories are parallel arrays: if no element mentions
		// "film" in any letter case, index 2 stays false and Film.jar is deleted.
		String keywords[] = {"crossword", "displayeqn", "film", "plotter", "puzzle"};
		// keywordFound[i] == true, iff keywords[i] occurs at least
		// one time in the mplWriter elements of the current module.
		boolean keywordFound[] = new boolean[5];		
		// the directories of the above keywords
		String directories[] = {"Crossword", "Eqn", "Film.jar", "Plotter", "Puzzle"};
		
		while (node != null) {
			MPElement element = (MPElement)node.getUserObject();
			findKeywords(element.text, keywords, keywordFound);
			for (int i = 0; i < element.parameter.length; i++)
				findKeywords(element.parameter[i], keywords, keywordFound);
			node = node.getNextNode();
		}
		
		// Each unused entry is deleted separately and its exceptions are ignored, so a missing
		// folder does not stop the remaining deletions.
		for (int i = 0; i < directories.length; i++) if (!keywordFound[i]) try {
			// Take care of the Film.jar file, which is no directory.
			if (directories[i].equals("Film.jar")) new File(mainFrame.moduleDir + directories[i]).delete();
			else FileUtils.deleteTree(mainFrame.moduleDir + directories[i]);
		} catch (Exception e) {}
	}
	
	/**
	 * Checks if the keywords are found in the given text and assigns the
	 * results to the registered booleans.
	 * 
	 * @param text  The string to be checked for occurrences of the keywords.
	 * @param keywords  The Strings to be checked for occurrence.
	 * @param keywordFound  The ith boolean is <CODE>true</CODE>, iff the ith keyword does occur in <CODE>text</CODE> at least
	 *        once.
	 */
	private void findKeywords(String text, String[] keywords, boolean[] keywordFound) {
		// Matching is a case-insensitive substring test against the lowercase keywords, and
		// keywords already found are not searched again.
		String searchText = text.toLowerCase();
		for (int i = 0; i < keywords.length; i++)
			if (!keywordFound[i] && searchText.indexOf(keywords[i]) != -1)
				keywordFound[i] = true;
	}
	
	/**
	 * A timer to stop the <B>pdflatex</B> process, if it does not reply for
	 * some seconds. Be careful: It is not clear, if the <B>Process.destroy()</B>
	 * actually closes pdflatex...
	 */	
	static class ProcessTimer extends Timer {
	  /**
	   * Set to 1 so the serialized form of this Timer subclass keeps a fixed version id.
	   */
	  private static final long serialVersionUID = 1L; // Avoids a java warning at compile time.

		/**
		 * pr and stopProcess are static, so every ProcessTimer shares one watched process and one
		 * tick counter.
		 */
		static Process pr;
		static int stopProcess = 0;
		
		/**
		 * Creates an instance of <B>ProcessTimer</B>.
		 */
		public ProcessTimer() {
			// Fires every 1000 ms; on the sixth tick without a reset it destroys the process and
			// stops itself, so a process that prints nothing for about six seconds is killed.
			super(1000, new ActionListener()
				   {
						public void actionPerformed(ActionEvent evnt)
						{
							stopProcess++;
							if (stopProcess == 6) {
			    			// stop the "pdflatex" process
				   			try { pr.destroy(); } catch (Exception e) {}
				   			((Timer)evnt.getSource()).stop();
              }
						}
				   });				
		}
		
		/**
		 * Starts the timer.
		 * 
		 * @param pr  Process to be controlled by the timer.
		 */
		public void go(Process pr) {
			// The process is stored before the counter is zeroed and the timer started, so the
			// first tick already refers to the new process.
			setProcess(pr);
			reset();
			start();
		}
		
		/**
		 * Resets the timer.
		 */
		public void reset() {
			stopProcess = 0;
		}
		
		/**
		 * Sets the process to be controlled (a static variable).
		 * 
		 * @param pr  Process to be controlled by the timer.
		 */
		public void setProcess(Process pr) {
			ProcessTimer.pr = pr;
		}
	}
}
