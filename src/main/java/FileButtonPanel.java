/*
 * Builds an editor toolbar; apart from undo and redo, which run their own actions, every button
 * reports to actionPerformed, which compares the event source with each button field and runs the
 * matching flow. New, open, save and export share state kept on mainFrame: latexFile, fileChanged,
 * moduleDir, the document tree, and three parallel vectors of deleted nodes, their parents and
 * their former indexes. Flows that replace or export the document first offer saveFile and stop if
 * it returns false. Cut, copy and paste act on the chosen text pane or the selected tree node, and
 * exports run an HTMLTask that TimerListener polls to drive a ProgressMonitor.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class FileButtonPanel extends JToolBar implements ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * The buttons built in the constructor's first sourceElement == null block stay null when a
	 * non-null sourceElement is passed; the reduced toolbar then holds only undo, redo, cut, copy
	 * and paste.
	 */
	JButton newButton, openButton, saveButton;
	JButton htmlButton, playButton, previewButton;
	JButton cutButton, copyButton, pasteButton, undelButton;
	JButton undoButton, redoButton, searchButton, optionsButton, spellCheckerButton, didacticsCheckButton;
	/**
	 * One chooser, filtered to .tex in the constructor, is reused by openFile, saveFileAs and the
	 * new-module browse button, so its current directory and selected file carry over from one
	 * dialog to the next.
	 */
	JFileChooser fc;
	/**
	 * Created once in the constructor and only shown again by the search button, so it keeps its
	 * contents between searches.
	 */
	SearchDialog searchDialog;
	TeachTool mainFrame;
	
   /**
    * The two actions refresh each other after running, because an undo makes a redo possible and
    * the reverse; each reaches the other through its owner field.
    */
   protected UndoAction undoAction;
   protected RedoAction redoAction;
   
    /**
     * ImageIcon treats these strings as file names, so the icon paths resolve against the process
     * working directory.
     */
    private String sunImagesGeneral = "images/sunImages/general/";
    private String sunImagesMedia = "images/sunImages/media/";

	/**
	 * documentsDirectoryChosen is set when the default module directory is not writable and tells
	 * the OK handler to create the teachTool subdirectory; validFileChosen is set by that handler
	 * and read after the modal dialog returns.
	 */
	private boolean documentsDirectoryChosen, validFileChosen;

	/**
	 * When true, the next copyToClipboard or pasteFromClipboard call only resets the flag and
	 * returns, so exactly one request is skipped.
	 */
	boolean cutCopyPasteActionFromMPTextField = false;
	
	/**
	 * Both are replaced on every HTML or SCORM export and read by TimerListener on each tick, so
	 * only the latest export is tracked.
	 */
	ProgressMonitor progressMonitor; 
	Timer timer;
	
	/**
	 * With a null sourceElement the full toolbar is built and every document-dependent button
	 * starts disabled until enableButtons(true); otherwise only the edit buttons are created, and
	 * paste starts enabled.
	 */
	public FileButtonPanel(TeachTool mainFrameName, MPElement sourceElement) {

		mainFrame = mainFrameName;

		fc = new JFileChooser();
		fc.setFileFilter(new MPFileFilter("Tex-Files", new String[]{"tex"}));

		searchDialog = new SearchDialog(mainFrame);

		// Rollover gives the icon-only buttons a hover border, and a non-floatable bar cannot be
		// dragged out of its container.
		setRollover(true);
		setFloatable(false);
		if(sourceElement == null) {
			newButton = new JButton("", new ImageIcon(
										new StringBuffer(sunImagesGeneral).append("New16.gif").toString()));
			newButton.setToolTipText(mainFrame.loc("New"));
			newButton.addActionListener(this);

			openButton = new JButton("", new ImageIcon(
										new StringBuffer(sunImagesGeneral).append("Open16.gif").toString()));
			openButton.setToolTipText(mainFrame.loc("Open"));
			openButton.addActionListener(this);

			saveButton = new JButton("", new ImageIcon(
										new StringBuffer(sunImagesGeneral).append("Save16.gif").toString()));
			saveButton.setToolTipText(mainFrame.loc("Save"));
			// Save, HTML, play, preview, search, options, spell check and didactics check start
			// disabled as one group, which enableButtons later switches together.
			saveButton.setEnabled(false);
			saveButton.addActionListener(this);

			htmlButton = new JButton("", new ImageIcon("images/HTML.gif"));
			htmlButton.setToolTipText("HTML");
			htmlButton.setEnabled(false);
			htmlButton.addActionListener(this);

			playButton = new JButton("", new ImageIcon(
											new StringBuffer(sunImagesMedia).append("Play16.gif").toString()));
			playButton.setToolTipText("Latex2mp");
			playButton.setEnabled(false);
			playButton.addActionListener(this);

			previewButton = new JButton(new ImageIcon("images/Preview.gif"));
			previewButton.setToolTipText(mainFrame.loc("Preview"));
			previewButton.setEnabled(false);
			previewButton.addActionListener(this);

			searchButton = new JButton(new ImageIcon(
											new StringBuffer(sunImagesGeneral).append("Find16.gif").toString()));
			searchButton.setToolTipText(mainFrame.loc("Find"));
			// The mnemonic lets Alt+F press the search button once it is enabled.
			searchButton.setMnemonic(KeyEvent.VK_F);
			searchButton.setEnabled(false);
			searchButton.addActionListener(this);
			
			optionsButton = new JButton(new ImageIcon(
										new StringBuffer(sunImagesGeneral).append("Properties16.gif").toString()));
			optionsButton.setToolTipText(mainFrame.loc("General Module Information"));
			optionsButton.setEnabled(false);
			optionsButton.addActionListener(this);
			
			spellCheckerButton = new JButton(new ImageIcon("images/spellcheck.gif"));
			spellCheckerButton.setToolTipText(mainFrame.loc("Spell Check"));
			spellCheckerButton.setEnabled(false);
			spellCheckerButton.addActionListener(this);
									
			didacticsCheckButton = new JButton(mainFrame.loc("Didactics Check"));
			didacticsCheckButton.setToolTipText(mainFrame.loc("Didactics Check"));
			didacticsCheckButton.setEnabled(false);
			didacticsCheckButton.addActionListener(this);
			
			undelButton = new JButton(new ImageIcon(new StringBuffer(sunImagesGeneral).append("Delete16.gif").toString()));
			undelButton.setToolTipText(mainFrame.loc("Undelete Nodes"));
			undelButton.setEnabled(false);
			undelButton.addActionListener(this);
			
			// The order of these add calls is the left-to-right order of the toolbar; the
			// remaining full-toolbar buttons are appended after the clipboard group further down.
			add(newButton);
			add(openButton);
			add(saveButton);
			addSeparator();
			add(previewButton);
			add(optionsButton);
			addSeparator();
		}
		
       // Undo and redo are actions.
       undoAction = new UndoAction(this);
       // A JButton built from an Action follows the action's enabled state, so updateUndoState and
       // updateRedoState enable and disable these buttons directly.
       undoButton = new JButton(undoAction);
       undoButton.setIcon(new ImageIcon(
    		   							new StringBuffer(sunImagesGeneral).append("Undo16.gif").toString()));
       undoButton.setToolTipText(mainFrame.loc("Undo"));
       add(undoButton);

       redoAction = new RedoAction(this);
       redoButton = new JButton(redoAction);
       redoButton.setIcon(new ImageIcon(
    		   							new StringBuffer(sunImagesGeneral).append("Redo16.gif").toString()));
       redoButton.setToolTipText(mainFrame.loc("Redo"));
       add(redoButton);
		addSeparator();
       
		
		cutButton = new JButton("", new ImageIcon(
										new StringBuffer(sunImagesGeneral).append("Cut16.gif").toString()));
		cutButton.setToolTipText(mainFrame.loc("Cut"));
		cutButton.addActionListener(this);
		// Cut and copy start disabled in both modes; setCutCopyPasteButtonState enables them once
		// a tree node or a text selection can be cut.
		cutButton.setEnabled(false);

		copyButton = new JButton("", new ImageIcon(
										new StringBuffer(sunImagesGeneral).append("Copy16.gif").toString()));
		copyButton.setToolTipText(mainFrame.loc("Copy"));
		copyButton.addActionListener(this);
		copyButton.setEnabled(false);

		pasteButton = new JButton("", new ImageIcon(
										new StringBuffer(sunImagesGeneral).append("Paste16.gif").toString()));
		pasteButton.setToolTipText(mainFrame.loc("Paste"));
		pasteButton.addActionListener(this);
		
		
		add(cutButton);
		add(copyButton);
		add(pasteButton);

		// Only the full toolbar starts with paste disabled; the reduced one leaves paste enabled
		// from the start.
		if(sourceElement == null) {
			cutButton.setEnabled(false);
			copyButton.setEnabled(false);
			pasteButton.setEnabled(false);
		}

		// The undelete, search, spell-check, didactics and HTML buttons are added after the
		// clipboard group, so the full toolbar ends with them.
		if(sourceElement == null) {
			addSeparator();
			add(undelButton);
			addSeparator();
			add(searchButton);
			addSeparator();
			add(spellCheckerButton);
			add(didacticsCheckButton);
			addSeparator();
			add(htmlButton);
		}

	}
	
   /**
    * Undo for mainFrame.chosenTextPane, reached through owner; the action starts disabled and is
    * switched by updateUndoState.
    */
   static class UndoAction extends AbstractAction {

	   private static final long serialVersionUID = 1L;
	   
	   final FileButtonPanel owner;
	   
       public UndoAction(FileButtonPanel panel) {

           owner = panel;
           setEnabled(false);
       }

       public void actionPerformed(ActionEvent e) {
           actionPerformed();
       }
       
       /**
        * The no-argument form lets code run undo without an event. It dereferences chosenTextPane
        * without a null check, so it depends on updateUndoState having disabled the action while
        * no pane is chosen.
        */
       public void actionPerformed() {
           try {

           		owner.mainFrame.chosenTextPane.undo.undo();

           } catch (CannotUndoException ex) {
               System.out.println("Unable to undo: " + ex);
               ex.printStackTrace();
           }
           updateUndoState();
           owner.redoAction.updateRedoState();
           owner.mainFrame.chosenTextPane.requestFocus();
       }

       /**
        * No chosen pane means nothing to undo, so the action is disabled instead of reading the
        * pane's undo manager.
        */
       protected void updateUndoState() {
           if(owner.mainFrame.chosenTextPane == null) {
           	  setEnabled(false);
           	  return;
           }

           if (owner.mainFrame.chosenTextPane.undo.canUndo()) {
               setEnabled(true);
           } else {
               setEnabled(false);
           }
       }
   }

   /**
    * Mirror of UndoAction for redo; it starts disabled and is switched by updateRedoState.
    */
   static class RedoAction extends AbstractAction {

	   private static final long serialVersionUID = 1L;
	   
	   final FileButtonPanel owner;

       public RedoAction(FileButtonPanel panel) {
           owner = panel;
           setEnabled(false);
       }

       public void actionPerformed(ActionEvent e) {
           actionPerformed();
       }
       
       /**
        * After a redo, undo becomes possible again, which is why the undo action's state is
        * refreshed as well as this one.
        */
       public void actionPerformed() {
           try {
               owner.mainFrame.chosenTextPane.undo.redo();
           } catch (CannotRedoException ex) {
               System.out.println("Unable to redo: " + ex);
               ex.printStackTrace();
           }
           updateRedoState();
           owner.undoAction.updateUndoState();
           owner.mainFrame.chosenTextPane.requestFocus();
       }

       /**
        * Disabled while no text pane is chosen; otherwise enabled exactly when the pane's undo
        * manager reports canRedo.
        */
       protected void updateRedoState() {
           if(owner.mainFrame.chosenTextPane == null) {
           		setEnabled(false);
           		return;
           }

           if (owner.mainFrame.chosenTextPane.undo.canRedo()) {
               setEnabled(true);
           } else {
               setEnabled(false);
           }
       }
   }

	/**
	 * Compares the event source against each button field in turn; fields left null in the reduced
	 * toolbar never match a real source.
	 */
	public void actionPerformed(ActionEvent e) {

		if(e.getSource() == newButton) {
			// Unsaved changes are offered for saving first: Yes saves and aborts if saving fails
			// or is cancelled, Cancel aborts, and No discards the changes before the new-module
			// dialog opens.
			if (mainFrame.fileChanged) {

				int returnVal;
				String fileName;
				
				// A document that was never saved has no file, so the prompt uses a fixed label
				// instead of a path.
				if(mainFrame.latexFile == null) fileName = "New Document";
				else fileName = mainFrame.latexFile.toString();
						
				returnVal = JOptionPane.showConfirmDialog(mainFrame, mainFrame.loc("Save changes to ")+ fileName + "?", "teachTool", JOptionPane.YES_NO_CANCEL_OPTION);
								
				if (returnVal == JOptionPane.YES_OPTION) { if (!saveFile()) return; }
				else if (returnVal == JOptionPane.CANCEL_OPTION) return;

			}
			showOptions(true);
		}
		else if(e.getSource() == openButton) {
// Prints the used heap, total minus free memory, before and after requesting finalization and a
// garbage collection; nothing reads these numbers.
System.out.println(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
Runtime.getRuntime().runFinalization();
Runtime.getRuntime().gc();
System.out.println(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());

			// A null file makes openFile show the chooser instead of opening a given file.
			openFile(null);
		}
		else if(e.getSource() == saveButton) saveFile();
		else if(e.getSource() == htmlButton) {

			// Export needs a file on disk, and pending changes are saved first; a failed or
			// cancelled save stops the export.
			if (mainFrame.latexFile == null) return; 
			if (mainFrame.fileChanged)
				if(!saveFile()) return;
			// HTML and SCORM entries stay disabled while the task runs so a second export cannot
			// start; TimerListener enables them again when the task ends or is cancelled.
			htmlButton.setEnabled(false);
			mainFrame.menu.htmlItem.setEnabled(false);
			mainFrame.menu.scormItem.setEnabled(false);
			HTMLTask task = new HTMLTask(mainFrame, false);
			// The timer polls the task every 300 ms; the monitor's range runs from 0 to the task
			// length, and a zero popup delay lets it decide at once whether to appear.
			timer = new Timer(300, new TimerListener(task, false));
			progressMonitor = new ProgressMonitor(mainFrame, mainFrame.loc("HTML Progress"), "", 0, task.getLengthOfTask());
			progressMonitor.setProgress(0);
			progressMonitor.setMillisToDecideToPopup(0);
			task.go();
			timer.start();       
		}
		else if(e.getSource() == playButton) {

			// Latex2mp runs only for a saved file; unsaved changes are written first and a failed
			// save cancels the run.
			if (mainFrame.latexFile != null) {
				if (mainFrame.fileChanged)
					if(!saveFile()) return;

				String[] cmdString = null;
				
				playButton.setEnabled(false);
				mainFrame.menu.latex2mpItem.setEnabled(false);
				
				// Windows arguments are the batch path, the drive taken from the first two
				// characters of the parent path, the parent path, and the base name before the
				// first ".tex"; for C:\m\notes.tex that gives C:, C:\m and notes.
				if (System.getProperty("os.name").startsWith("Windows")) {
					String[] windowsCmd = {	"Latex2mp" + File.separator + "latex2mp.bat",
											mainFrame.latexFile.getParent().substring(0,2),
											mainFrame.latexFile.getParent(),
											mainFrame.latexFile.getName().substring(0,
													mainFrame.latexFile.getName().indexOf(".tex"))};
					cmdString = windowsCmd;
					executeWindowsInterpreter(cmdString, true);
					
				} else {
					// Paths are passed as positional parameters so the shell does not parse them
					String linuxCmd = "cd \"$1\";\"$2/Latex2mp/latex2mp\" $3";
					// The script string is $0-less positional input for sh -c: "sh" fills $0, then
					// the parent path, the working directory and the base name fill $1 to $3; for
					// /m/notes.tex run from /app, the script changes to /m and runs
					// /app/Latex2mp/latex2mp notes.
					String[] linuxCmdArray = {linuxCmd, "sh",
											mainFrame.latexFile.getParent(),
											System.getProperty("user.dir"),
											mainFrame.latexFile.getName().substring(0,
													mainFrame.latexFile.getName().indexOf(".tex"))};
					cmdString = linuxCmdArray;
					executeLinux(cmdString, true);
				}
					
				// executeLinux reads the script output to the end before returning, so on Linux
				// the controls stay disabled for the whole run; on non-9x Windows the command goes
				// through start and returns at once.
				playButton.setEnabled(true);
				mainFrame.menu.latex2mpItem.setEnabled(true);
			}
		}
		else if(e.getSource() == previewButton) {
			if (mainFrame.latexFile != null) {

			   // The preview page path is the .tex path cut at ".tex" plus index.htm, so
			   // /m/notes.tex needs /m/notes/index.htm; if it is missing, a hint naming the HTML
			   // and play buttons is shown instead.
			   if(!new File(new StringBuffer(mainFrame.latexFile.toString().substring(0, mainFrame.latexFile.toString().indexOf(".tex"))).append(File.separator)
					   											.append("index.htm").toString()).exists()) {

					   JPanel infoPanel = new JPanel();
					   infoPanel.add(new JLabel(mainFrame.loc("First translate the module with ")));
					   infoPanel.add(new JLabel(new ImageIcon("images/HTML.gif")));
					   infoPanel.add(new JLabel(mainFrame.loc(" or ")));
					   infoPanel.add(new JLabel(new ImageIcon(new StringBuffer(sunImagesMedia).append("Play16.gif").toString())));
					   infoPanel.add(new JLabel(" !"));
					   JOptionPane.showMessageDialog(mainFrame, infoPanel, mainFrame.loc("Preview"),
					   								JOptionPane.INFORMATION_MESSAGE,
					   								new ImageIcon("images/preview.gif"));
					   return;
			   }

				// moduleDir holds the same folder with a trailing separator, as set in openFile,
				// saveFileAs and showOptions.
				openURL(new StringBuffer(mainFrame.moduleDir).append("index.htm").toString());
			}
		}
		
		else if(e.getSource() == cutButton) {
			// true cuts and false copies; copyToClipboard chooses between the text pane and the
			// tree itself.
			copyToClipboard(true);
		}
		else if(e.getSource() == copyButton) {
			copyToClipboard(false);
		}
		else if(e.getSource() == pasteButton) {
			pasteFromClipboard();
		}
		else if(e.getSource() == undelButton) {
			// The dialog lists the deleted nodes with MyCellRenderer; showOptionDialog returns 0
			// for Undelete, 1 for Cancel and -1 when closed, and only 0 with a selection
			// continues.
			JList list = new JList(mainFrame.deletedNodes);
			list.setCellRenderer(new MyCellRenderer(this));
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			int retVal = JOptionPane.showOptionDialog(	mainFrame,
															new JScrollPane(list),
															mainFrame.loc("Deleted Nodes"),
															JOptionPane.DEFAULT_OPTION,
															JOptionPane.PLAIN_MESSAGE,
															null,
															new Object[] {	mainFrame.loc("Undelete"),
																				mainFrame.loc("Cancel")},
															null);
			if(retVal != 0 || list.isSelectionEmpty()) return;
			int listSel = list.getSelectedIndex();
			// The three vectors are parallel: removeTreeNode inserts node, index and parent at
			// position 0 of each, so one list index selects all three and index 0 is the latest
			// deletion.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)mainFrame.deletedNodes.get(listSel);
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)mainFrame.deletedNodesParent.get(listSel);
			int insertPos = ((Integer)mainFrame.deletedNodesNumber.get(listSel)).intValue();
			// A parent that is not the init root and has no parent of its own was itself deleted,
			// so this node must wait until the parent is restored; the message names the parent by
			// its type's tooltip and its text.
			if(!((MPElement)parentNode.getUserObject()).type.equals("init") && parentNode.getParent() == null) {
				JOptionPane.showMessageDialog(	mainFrame,
													new StringBuffer(mainFrame.loc("The parent node has also been deleted!\nBefore undeleting this node, you have to undelete the parent node:\n"))
																	.append(mainFrame.loc(mainFrame.mplCommands.tooltip[
													                           mainFrame.mplCommands.getCommandIndex(((MPElement)parentNode.getUserObject()).type)]))
													                .append(" : \"").append(parentNode).append("\"").toString());
				return;
			}
			// The stored index can exceed the parent's current child count when siblings were
			// removed since. Under init, if a worksheet is the first child the node goes to index
			// 1 so the worksheet stays first, otherwise to index 0; for example index 5 with three
			// children becomes 1 or 0.
			if(insertPos > parentNode.getChildCount()) {
				if(((MPElement)parentNode.getUserObject()).type.equals("init") && parentNode.getChildCount() > 0
					&& ((MPElement)((DefaultMutableTreeNode)parentNode.getChildAt(0)).getUserObject()).type.equals("worksheet")) {
					insertPos = 1;
				} else {
					insertPos = 0;
				}
			}
			// Inserting through the tree model, not the node, lets the tree view receive the
			// change event.
			mainFrame.docStruct.tree.treeModel.insertNodeInto(node, parentNode, insertPos);
			mainFrame.docStruct.tree.setSelectionPath(new TreePath(node.getPath()));

			// The clipboard node is replaced by copyNodeWithChildren's result here, as after every
			// tree paste.
			if(mainFrame.clipboardNode != null) mainFrame.clipboardNode = mainFrame.docStruct.tree.copyNodeWithChildren(mainFrame.clipboardNode);

			// Walks the restored subtree in preorder from node to its last leaf, scrolling every
			// node above level 4 into view so those paths are expanded; stopping at the last leaf
			// keeps the walk from running into the nodes after the subtree.
			TreeNode lastLeafOfInsertion = node.getLastLeaf();
			
			for (; node != null; node = node.getNextNode())
			{
				if(node.getLevel() < 4)mainFrame.docStruct.tree.scrollPathToVisible(new TreePath(node.getPath()));
				if(node == lastLeafOfInsertion) break;
			}
			
			// The expansion loop may scroll elsewhere, so the view returns to the restored node
			// last.
			mainFrame.docStruct.tree.scrollPathToVisible(mainFrame.docStruct.tree.getSelectionPath());

			// The entry is removed from all three vectors at the same index to keep them aligned;
			// an empty history disables both the button and the menu item.
			mainFrame.deletedNodes.remove(listSel);
			mainFrame.deletedNodesNumber.remove(listSel);
			mainFrame.deletedNodesParent.remove(listSel);
			if(mainFrame.deletedNodes.size() == 0) {
				mainFrame.fbPanel.undelButton.setEnabled(false);
				mainFrame.menu.undelItem.setEnabled(false);
			}
		}
		else if(e.getSource() == searchButton) {
			searchDialog.showSearch();
		}
		else if(e.getSource() == optionsButton) { 
			showOptions(false);
		}
		else if(e.getSource() == spellCheckerButton) {
			// Spell check refuses LaTeX editing mode; the user can switch that mode off here, and
			// No or closing the question cancels the check.
			if(mainFrame.latexEditing) {
				int retVal = JOptionPane.showConfirmDialog(	mainFrame,
																	new StringBuffer(mainFrame.loc("Spell Check can't be used in LaTeX Editing Mode!\nDisable LaTeX Editing?")).toString(),
																	mainFrame.loc("Spell Check"),
																	JOptionPane.YES_NO_OPTION,
																	JOptionPane.PLAIN_MESSAGE,
																	null);
				if(retVal != JOptionPane.YES_OPTION) return;
				mainFrame.menu.setLatexEditingActive(false);
			}
			new SpellChecker(mainFrame);
		}
		else if(e.getSource() == didacticsCheckButton) {
			// An open didactics dialog is hidden, disposed and cleared before a new check is
			// created, so the frame refers to one dialog at a time.
			if(mainFrame.didacticsCheckDialog != null) {
				mainFrame.didacticsCheckDialog.setVisible(false);
				mainFrame.didacticsCheckDialog.dispose();
				mainFrame.didacticsCheckDialog = null;
			}
			new DidacticsCheck(mainFrame);
		}
	}
	
	
	
	/**
	 * Copies or cuts the text selection of the chosen pane if it has one; otherwise, with the
	 * caret at 0, it acts on the selected tree node. Internal copies are kept in
	 * mainFrame.clipboardText or clipboardNode and mirrored as text on the system clipboard.
	 */
	public void copyToClipboard(boolean cutSelection) {

		if(cutCopyPasteActionFromMPTextField) {
			cutCopyPasteActionFromMPTextField = false;
			return;
		}			
			
		if(mainFrame.chosenTextPane != null) {

			int selectionStart = mainFrame.chosenTextPane.getSelectionStart();
			int selectionEnd = mainFrame.chosenTextPane.getSelectionEnd();

			if(selectionStart < selectionEnd) {

				// Outside LaTeX editing the selection is also kept in element form for
				// pasteFromClipboard to restore; clearing clipboardNode makes a later paste choose
				// text over a tree node.
				if(!mainFrame.latexEditing) mainFrame.clipboardText = mainFrame.chosenTextPane.getTextElements(selectionStart, selectionEnd);
				mainFrame.clipboardNode = null;

				// With a null event the DefaultEditorKit actions work on the most recently focused
				// text component, which is assumed to be the chosen pane.
				if(cutSelection) new DefaultEditorKit.CutAction().actionPerformed(null);
				else new DefaultEditorKit.CopyAction().actionPerformed(null);
				try{
					// Recording what the system clipboard holds right after this copy lets
					// pasteFromClipboard tell later whether another program has changed it; on
					// failure the previous value stays.
					mainFrame.systemClipboardString = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(DataFlavor.stringFlavor).toString();
				} catch(Exception e) {}
			
				mainFrame.chosenTextPane.requestFocus();
				
				return;
			}
			else {
				// With no selection and the caret past 0 there is nothing to copy; only a caret at
				// position 0 falls through to the tree path below.
				if (mainFrame.chosenTextPane.getCaretPosition() != 0) {
					mainFrame.chosenTextPane.requestFocus();
					return;
				}
			}
				

		} 
		
		// The tree path needs a selected node and exactly one entry in fbPanelVector, and
		// worksheet nodes are never cut or copied.
		if(mainFrame.docStruct.tree.getSelectedNode() != null && mainFrame.fbPanelVector.size() == 1) {
			if(mainFrame.docStruct.tree.getSelectedElement().type.equals("worksheet")) return;

			DefaultMutableTreeNode selectedNode = mainFrame.docStruct.tree.getSelectedNode();
			// A cut stores the node itself before removing it; if removeTreeNode reports that the
			// user declined, the clipboard gets copyNodeWithChildren's result, so the cut acts as
			// a copy.
			if(cutSelection) {
				mainFrame.clipboardNode = selectedNode;
				if(!removeTreeNode()) mainFrame.clipboardNode = mainFrame.docStruct.tree.copyNodeWithChildren(selectedNode);
			} else {
				mainFrame.clipboardNode = mainFrame.docStruct.tree.copyNodeWithChildren(selectedNode);
			}			
			// Clearing clipboardText makes paste use the node. The node's text is put on the
			// system clipboard and recorded, so a later paste sees no outside change and inserts
			// the node.
			mainFrame.clipboardText = null;
			try{
				Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				systemClipboard.setContents(new StringSelection(selectedNode.toString()), null);
				mainFrame.systemClipboardString = systemClipboard.getContents(null).getTransferData(DataFlavor.stringFlavor).toString();
			}catch(Exception e) {}
			pasteButton.setEnabled(true);
			mainFrame.menu.pasteItem.setEnabled(true);
		}
	}

	/**
	 * Chooses a source in order: LaTeX editing uses a plain Swing paste; outside text on the
	 * system clipboard is pasted plainly; otherwise the internal clipboard node goes into the
	 * tree, or the internal clipboard text into the chosen pane.
	 */
	public void pasteFromClipboard() {

		boolean pasteFromSystemClipboard = true;
		
		if(cutCopyPasteActionFromMPTextField) {
			cutCopyPasteActionFromMPTextField = false;
			return;
		}			

		if(mainFrame.chosenTextPane != null) {
			if(mainFrame.latexEditing) {
				new DefaultEditorKit.PasteAction().actionPerformed(null);
				mainFrame.chosenTextPane.requestFocus();
				return;
		
			}
			
			String clpStr = null;
			try{
				clpStr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(DataFlavor.stringFlavor).toString();
			}catch(Exception excp) {
				// When the clipboard has no readable string, for example while it holds only an
				// image, the internal clipboard is used instead.
				pasteFromSystemClipboard = false;
			}

			// A mismatch means another program changed the clipboard: after an internal copy of
			// "abc", a clipboard now holding "xyz" is pasted as plain text.
			if(pasteFromSystemClipboard && (mainFrame.systemClipboardString == null || !mainFrame.systemClipboardString.equals(clpStr))) {
				new DefaultEditorKit.PasteAction().actionPerformed(null);
				mainFrame.chosenTextPane.requestFocus();
				return;
			}

		}
		
		int pos;

		// The node is inserted relative to the selected node. A cut node is the same object that
		// removeTreeNode put into deletedNodes, so its entry leaves all three vectors and cannot
		// be undeleted a second time.
		if(mainFrame.clipboardNode != null && mainFrame.fbPanelVector.size() == 1) {

			mainFrame.docStruct.tree.insertMPElementNode(mainFrame.clipboardNode, mainFrame.docStruct.tree.getSelectedNode());
			
			if((pos = mainFrame.deletedNodes.indexOf(mainFrame.clipboardNode)) != -1) {
				mainFrame.deletedNodes.remove(pos);
				mainFrame.deletedNodesNumber.remove(pos);
				mainFrame.deletedNodesParent.remove(pos);
				if(mainFrame.deletedNodes.size() == 0) {
					mainFrame.fbPanel.undelButton.setEnabled(false);
					mainFrame.menu.undelItem.setEnabled(false);
				}
			}
			// The clipboard node is replaced by copyNodeWithChildren's result, so the next paste
			// does not use the node object just placed in the tree.
			mainFrame.clipboardNode = mainFrame.docStruct.tree.copyNodeWithChildren(mainFrame.clipboardNode);
		} else if(mainFrame.chosenTextPane != null){
			if(mainFrame.clipboardText != null) {
				int selectionStart = mainFrame.chosenTextPane.getSelectionStart();
				int selectionEnd = mainFrame.chosenTextPane.getSelectionEnd();
				// A selected range is removed before the insert, so the pasted elements replace
				// it; a BadLocationException skips only the removal.
				if(selectionStart < selectionEnd) {
					try {
						mainFrame.chosenTextPane.getStyledDocument().remove(selectionStart, selectionEnd - selectionStart);
					} catch (BadLocationException e) {}
				}
				mainFrame.chosenTextPane.setTextElements(mainFrame.clipboardText, true, false, false); 
			}
			mainFrame.chosenTextPane.requestFocus();
		}
	}
	
	/**
	 * Asks before deleting the selected node and records it for undelete. It returns false only
	 * when the user declines, and returns true without removing anything for worksheet and init
	 * nodes. A selected node is required.
	 */
	private boolean removeTreeNode() {

		DefaultMutableTreeNode childNode = null;
		
		childNode = mainFrame.docStruct.tree.getSelectedNode();

		if(!((MPElement)childNode.getUserObject()).type.equals("worksheet") && !((MPElement)childNode.getUserObject()).type.equals("init")) {

			String question = new StringBuffer(mainFrame.loc("Do you want to delete "))
												.append(mainFrame.loc(mainFrame.mplCommands.tooltip[
							                            mainFrame.mplCommands.getCommandIndex(((MPElement)childNode.getUserObject()).type)]))
							                            .append(" : \"").append(childNode.getUserObject()).append("\"").toString();
			// The question names the single child by type and text, gives the count for several
			// children, e.g. "and its 3 children?", and otherwise just ends with "?".
			if(childNode.getChildCount() == 1) {
				question = new StringBuffer(question).append(mainFrame.loc("\nand ")).append(mainFrame.mplCommands.tooltip[mainFrame.mplCommands.getCommandIndex(
																		((MPElement)((DefaultMutableTreeNode)childNode.getChildAt(0))
								.getUserObject()).type)]).append(" : \"").append(((DefaultMutableTreeNode)childNode.getChildAt(0)).getUserObject()).append("\"?").toString();
			} else if (childNode.getChildCount() > 1) {
				question = new StringBuffer(question).append(mainFrame.loc("\nand its ")).append(childNode.getChildCount()).append(mainFrame.loc(" children?")).toString();
			}else {
				question = new StringBuffer(question).append("?").toString();
			}
			int returnVal = JOptionPane.showConfirmDialog(	mainFrame, question,
																"teachTool", JOptionPane.YES_NO_OPTION);

			// OK_OPTION has the same value as YES_OPTION, so only a Yes answer continues.
			if(returnVal != JOptionPane.OK_OPTION) return false;

			// Node, index and parent go to position 0 of the three parallel vectors; this must
			// happen before removeNodeFromParent, which clears the node's parent.
			mainFrame.deletedNodes.insertElementAt(childNode, 0);
			mainFrame.deletedNodesNumber.insertElementAt(new Integer(childNode.getParent().getIndex(childNode)), 0);
			mainFrame.deletedNodesParent.insertElementAt(childNode.getParent(), 0);
			if(!mainFrame.fbPanel.undelButton.isEnabled()) {
				mainFrame.fbPanel.undelButton.setEnabled(true);
				mainFrame.menu.undelItem.setEnabled(true);
			}

			// The title gets one trailing '*' to show unsaved changes, however many deletions
			// follow.
			mainFrame.fileChanged = true;
			if(!mainFrame.getTitle().endsWith("*")) mainFrame.setTitle(new StringBuffer(mainFrame.getTitle()).append("*").toString());

			// Set Selection to the previous node
			mainFrame.docStruct.tree.setSelectionRow(mainFrame.docStruct.tree.getSelectionRows()[0]-1);
						
			// Removal goes through the tree model so the view updates.
			mainFrame.docStruct.tree.treeModel.removeNodeFromParent(childNode);
			
			// A failure to scroll, for example when no row is selected, is ignored.
			try { mainFrame.docStruct.tree.scrollRowToVisible(mainFrame.docStruct.tree.getSelectionRows()[0]);
			} catch(Exception e) {}

			// The timeline and phase colours are recomputed because the structure they reflect has
			// changed.
			mainFrame.docStruct.timeLinePanel.setTimes();;
			mainFrame.docStruct.phaseColorPanel.setPhaseColors();
				
		}

		return true;
	}
	
	/**
	 * A null file shows the chooser; a non-null file is opened directly. On any failure latexFile
	 * returns to its previous value.
	 */
	public void openFile(File file){

		int returnVal = -1;

		// Same save prompt as the new button: a failed save or Cancel leaves the current document
		// open.
		if (mainFrame.fileChanged) {

			int retVal;
			String fileName;

			if(mainFrame.latexFile == null) fileName = "New Document";
			else fileName = mainFrame.latexFile.toString();

			retVal = JOptionPane.showConfirmDialog(mainFrame, mainFrame.loc("Save changes to ") + fileName + "?", "teachTool", JOptionPane.YES_NO_CANCEL_OPTION);

			if (retVal == JOptionPane.YES_OPTION) { if (!saveFile()) return; }
			else if (retVal == JOptionPane.CANCEL_OPTION) return;
		}

		// Open File Dialog;
		
		returnVal = -1;
		// The chooser reopens while the user approves a file that does not exist, and the loop
		// ends on Cancel, on close, or on an existing file.
		if(file == null) {
			fc.setCurrentDirectory(mainFrame.currentModuleFileDir);
			returnVal = JFileChooser.APPROVE_OPTION;
			
			while(returnVal == JFileChooser.APPROVE_OPTION) {
				returnVal = fc.showOpenDialog(mainFrame);
				if(fc.getSelectedFile() != null && fc.getSelectedFile().exists()) break;
			}
		}
		
		if(file != null || returnVal == JFileChooser.APPROVE_OPTION) { // open
			
			// latexFile is set before parse(), which takes no argument; the old value is kept so
			// every failed branch can restore it.
			File oldLatexFile = mainFrame.latexFile;
									
			if(file != null) mainFrame.latexFile = file;
			else mainFrame.latexFile = fc.getSelectedFile();

			// A chosen file without .tex is renamed on disk with the suffix added, e.g. /m/notes
			// to /m/notes.tex, after confirming that an existing /m/notes.tex may be overwritten.
			if (!mainFrame.latexFile.toString().endsWith(".tex")) {
				File latexFileWithoutTex = mainFrame.latexFile;
				mainFrame.latexFile = new File(new StringBuffer().append(mainFrame.latexFile).append(".tex").toString());
				if (mainFrame.latexFile.exists()) {
					int retVal = JOptionPane.showConfirmDialog(mainFrame,
																mainFrame.loc("Module Files must end on \".tex\"!\nBut the File \"")
																+ mainFrame.latexFile
																+ mainFrame.loc("\" already exists!\nDo you want to override it?"),
																mainFrame.loc("File exists"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null);
					if (retVal != JOptionPane.YES_OPTION) {
						mainFrame.latexFile = oldLatexFile;
						return;
					}
				}			
				try {
					mainFrame.latexFile.delete();
					latexFileWithoutTex.renameTo(mainFrame.latexFile);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(mainFrame,
													new StringBuffer(mainFrame.loc("Could not rename\n"))
																	.append(latexFileWithoutTex)
																	.append(mainFrame.loc("\nto\n"))
																	.append(mainFrame.latexFile)
																	.toString(),
													mainFrame.loc("Rename File Error"),
													JOptionPane.PLAIN_MESSAGE, null);
					mainFrame.latexFile = oldLatexFile;
					return;
				}
			}
			
			// A failed parse keeps the previous file name, so the title and module directory still
			// match it.
			if (!mainFrame.mplParser.parse()) {
				mainFrame.latexFile = oldLatexFile;
				return;
			}
			
			// After a successful parse the tree selects its root and scrolls to the top, the title
			// shows the path, and the changed flag is cleared.
			mainFrame.docStruct.tree.setSelectionRow(0);
			mainFrame.docStruct.panel.scrollRectToVisible(new Rectangle(0,0,1,1));
			mainFrame.setTitle(new StringBuffer("teachTool  -  ").append(mainFrame.latexFile.toString()).toString());
			mainFrame.fileChanged = false;
			mainFrame.currentModuleFileDir = new File(mainFrame.latexFile.getParent());

			// moduleDir is the path up to the last ".tex" plus a separator: /m/notes.tex gives
			// /m/notes/. Image and applet directories default to it only if they are still unset.
			mainFrame.moduleDir = new StringBuffer(mainFrame.latexFile.toString()
																.substring(0,mainFrame.latexFile.toString().lastIndexOf(".tex")))
																.append(File.separator).toString();
			if(mainFrame.currentImageDir == null) mainFrame.currentImageDir = new File(mainFrame.moduleDir);
			if(mainFrame.currentAppletDir == null) mainFrame.currentAppletDir = new File(mainFrame.moduleDir);

			mainFrame.checkLastOpenedFiles(mainFrame.latexFile);
			mainFrame.refreshModuleIconLabel();
			enableButtons(true);
			// The undelete history belongs to the previous document, so all three vectors are
			// cleared together and both undelete controls are disabled.
			mainFrame.deletedNodes.removeAllElements();
			mainFrame.deletedNodesNumber.removeAllElements();
			mainFrame.deletedNodesParent.removeAllElements();
			mainFrame.fbPanel.undelButton.setEnabled(false);
			mainFrame.menu.undelItem.setEnabled(false);
						
		}
	}

	/**
	 * Saves to latexFile, or falls back to saveFileAs when none exists; the result is false if the
	 * writer or the dialog fails, which callers use to cancel their own flow.
	 */
	public boolean saveFile() {
		// Both pane calls run before writing; their results are not used here.
		mainFrame.tPane.getText();
		mainFrame.pPane.getTextParameters();

		if (mainFrame.latexFile == null) {
			return saveFileAs();
		}

		mainFrame.checkLastOpenedFiles(mainFrame.latexFile);
		if (!mainFrame.mplWriter.write(false)) return false;

		mainFrame.setTitle(new StringBuffer("teachTool  -  ").append(mainFrame.latexFile.toString()).toString());
		mainFrame.fileChanged = false;
		return true;
	}

	/**
	 * Asks for a target, writes the module there and offers to copy the old module folder to the
	 * new one; it returns true only after a successful write.
	 */
	public boolean saveFileAs() {
		mainFrame.tPane.getText();
		mainFrame.pPane.getTextParameters();

		if (mainFrame.latexFile != null) fc.setSelectedFile(mainFrame.latexFile);
		else fc.setCurrentDirectory(mainFrame.currentModuleFileDir);

		int returnVal = fc.showSaveDialog(mainFrame);

		if ( returnVal == JFileChooser.APPROVE_OPTION) {

			File oldLatexFile = mainFrame.latexFile;
			mainFrame.latexFile = fc.getSelectedFile();

			// A missing suffix is appended, so a name typed as notes is saved as notes.tex.
			if (!mainFrame.latexFile.toString().endsWith(".tex")) mainFrame.latexFile = new File(new StringBuffer().append(mainFrame.latexFile).append(".tex").toString());

			if (mainFrame.latexFile.exists()) {
				int retVal = JOptionPane.showConfirmDialog(mainFrame,
															mainFrame.loc("The File \"")
															+ mainFrame.latexFile
															+ mainFrame.loc("\" already exists!\nDo you want to override it?"),
															mainFrame.loc("File exists"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null);
				// Any answer but Yes keeps the previous file and cancels the save.
				if (retVal != JOptionPane.YES_OPTION) {
					mainFrame.latexFile = oldLatexFile;
					return false;
				}
			}
			// The module directory and the last-used directory follow the new file before writing.
			mainFrame.currentModuleFileDir = new File(mainFrame.latexFile.getParent());

			String oldModuleDir = mainFrame.moduleDir;
			mainFrame.moduleDir = new StringBuffer(mainFrame.latexFile.toString()
																	.substring(0,mainFrame.latexFile.toString().lastIndexOf(".tex")))
																	.append(File.separator).toString();
			if(mainFrame.currentImageDir == null) mainFrame.currentImageDir = new File(mainFrame.moduleDir);
			if(mainFrame.currentAppletDir == null) mainFrame.currentAppletDir = new File(mainFrame.moduleDir);
			mainFrame.checkLastOpenedFiles(mainFrame.latexFile);

			if (!mainFrame.mplWriter.write(false)){
				mainFrame.latexFile = oldLatexFile;
				return false;
			}

			// If the module folder changed, for example from /a/x/ to /b/y/, the user may copy its
			// contents over; a failed copy is reported, but the save still counts as successful.
			if(oldModuleDir != null && !mainFrame.moduleDir.equals(oldModuleDir)) {
				int retVal = JOptionPane.showConfirmDialog(mainFrame,
															mainFrame.loc("Copy Files from\n")
															+ oldModuleDir
															+ mainFrame.loc("\nto\n")
															+ mainFrame.moduleDir,
															mainFrame.loc("Copy Files"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null);
				if (retVal == JOptionPane.YES_OPTION) {
					if(!FileUtils.copyDir(oldModuleDir, mainFrame.moduleDir)){
						JOptionPane.showMessageDialog(mainFrame,
														new StringBuffer(mainFrame.loc("Couldn't copy files from\n"))
																		.append(oldModuleDir)
																		.append(mainFrame.loc("\nto\n"))
																		.append(mainFrame.moduleDir)
																		.toString(),
														mainFrame.loc("Copy Files Error"),
														JOptionPane.PLAIN_MESSAGE, null);
					}
				}
			}

			mainFrame.setTitle(new StringBuffer("teachTool  -  ").append(mainFrame.latexFile.toString()).toString());
			mainFrame.fileChanged = false;

			return true;
		}
		return false;
	}

	/**
	 * For a new module it first asks for a file name and resets the tree to an init root with one
	 * worksheet; then, for both cases, it shows the module information tabs and writes their
	 * values into the root and chapter elements, rebuilding the root's children.
	 */
	public void showOptions(boolean newModule) {

		if(newModule) {
			// Show a dialog to choose a path and name of the new module file
			documentsDirectoryChosen = false;
			validFileChosen = false;
			final JDialog dialog = new JDialog(mainFrame, mainFrame.loc("Module File Name"), true);
			final JTextField fileNameTextField = new JTextField(10);
			int i = 1;
			String directory;
			
			// Searches for the first free ModuleN.tex: if Module1.tex and Module2.tex exist,
			// Module3.tex is proposed. Without a remembered directory the chooser's current one is
			// used, or its teachTool subdirectory when that is not writable.
			while(true) {

				if(mainFrame.currentModuleFileDir == null) {
					directory = fc.getCurrentDirectory().getPath();
					if(!new File(directory).canWrite()) {
						documentsDirectoryChosen = true;
						directory = new StringBuffer(directory)
											.append(File.separator)
											.append("teachTool").toString();
					}
				} else {
					directory = mainFrame.currentModuleFileDir.getPath();
				}
				
				if(!new File(new StringBuffer(directory)
										.append(File.separator)
										.append("Module")
										.append(i)
										.append(".tex").toString()).exists()) {
					break;
				}
				i++;
			}
			fileNameTextField.setText(new StringBuffer(directory)
										.append(File.separator).append("Module").append(i).append(".tex").toString());
			MPButton okButton = new MPButton(mainFrame.loc("OK"));
			// Checks run in order and each failure returns with the dialog still open: .tex is
			// appended, the name must match its convertFileName form, and a parent path must
			// exist; new File("x.tex") has no parent and is rejected.
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String fileName = fileNameTextField.getText();
					if(!fileName.endsWith(".tex")) fileName = new StringBuffer(fileName).append(".tex").toString();
					
					File file = new File(fileName);
					
					if(!file.getName().equals(mainFrame.convertFileName(file.getName()))) {
						JOptionPane.showMessageDialog(dialog, new JLabel(
							new StringBuffer("\"").append(file.getName()).append(mainFrame.loc("\" mustn't contain Blanks or Umlauts!")).toString()));
						return;
					}
					if(file.getParent() == null) {
						JOptionPane.showMessageDialog(dialog, new JLabel(new StringBuffer(mainFrame.loc("Path of \""))
																					.append(file.getPath())
																					.append(mainFrame.loc("\" doesn't exist!")).toString()));
						return;
					}
					
					// Only the teachTool subdirectory chosen above is created automatically; any
					// other missing directory is reported below.
					if(documentsDirectoryChosen && !file.getParentFile().exists()) {
						try{
							file.getParentFile().mkdir();
						} catch(Exception err) {}
					}
					
					if(!new File(file.getParent()).exists()) {
						JOptionPane.showMessageDialog(dialog, new JLabel(new StringBuffer(mainFrame.loc("Path of \""))
																					.append(file.getPath())
																					.append(mainFrame.loc("\" doesn't exist!")).toString()));
						return;
					}

					if(!new File(file.getParent()).canWrite()) {
						JOptionPane.showMessageDialog(dialog, new JLabel(new StringBuffer(mainFrame.loc("Directory \""))
																					.append(file.getParent())
																					.append(mainFrame.loc("\" is write protected!")).toString()));
						return;
					}
					if(file.exists()) {
						if(!file.canWrite()) {
							JOptionPane.showMessageDialog(dialog, new JLabel(new StringBuffer(file.toString())
																							.append(mainFrame.loc(" is write protected!"))
																							.toString()));
							return;
						}
						int retVal = JOptionPane.showConfirmDialog(dialog,
																	mainFrame.loc("The Module File already exists!\nDo you want to override it?"),
																	mainFrame.loc("Use existing Module File"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null);
						// Only an explicit No keeps the dialog open. Closing the question box
						// proceeds with the existing file.
						if (retVal == JOptionPane.NO_OPTION) return;
					}
					
					// On success the module paths are set from the file and validFileChosen is
					// raised; hiding the dialog ends the modal setVisible(true) call.
					mainFrame.latexFile = file;
					mainFrame.setTitle(new StringBuffer("teachTool  -  ").append(mainFrame.latexFile.toString()).toString());
					mainFrame.fileChanged = false;
					mainFrame.currentModuleFileDir = new File(mainFrame.latexFile.getParent());
					mainFrame.moduleDir = new StringBuffer(mainFrame.latexFile.toString()
																		.substring(0,mainFrame.latexFile.toString().lastIndexOf(".tex")))
																		.append(File.separator).toString();					
					if(mainFrame.currentImageDir == null) mainFrame.currentImageDir = new File(mainFrame.moduleDir);
					if(mainFrame.currentAppletDir == null) mainFrame.currentAppletDir = new File(mainFrame.moduleDir);
					dialog.setVisible(false);
					dialog.dispose();
					validFileChosen = true;
				}
			});
			JPanel okPanel = new JPanel();
			okPanel.add(okButton);

			JPanel contentPane = new JPanel(new BorderLayout());
			contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			JPanel filePanel = new JPanel(new BorderLayout(0, 10));
			JPanel northPanel = new JPanel(new BorderLayout());
			northPanel.setBorder(new EmptyBorder(20, 0, 0, 0));
			northPanel.add(new JLabel(mainFrame.loc("Where to save the Module File?")), BorderLayout.NORTH);
			MPButton browseButton = new MPButton("...");
			browseButton.setToolTipText(mainFrame.loc("Select File"));
			// Browsing remembers the chooser directory and appends .tex if missing before filling
			// the text field.
			browseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					fc.setCurrentDirectory(mainFrame.currentModuleFileDir);
					int returnVal = fc.showDialog(mainFrame, mainFrame.loc("select File"));
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						mainFrame.currentModuleFileDir = fc.getCurrentDirectory();
						String fileName = fc.getSelectedFile().getPath();
						if(!fileName.endsWith(".tex")) fileName = new StringBuffer(fileName).append(".tex").toString();
						fileNameTextField.setText(fileName);
					}
				}
			});
			JPanel chooseFilePanel = new JPanel(new BorderLayout(5,0));
			chooseFilePanel.add(fileNameTextField, BorderLayout.CENTER);
			chooseFilePanel.add(browseButton, BorderLayout.EAST);
			northPanel.add(chooseFilePanel, BorderLayout.SOUTH);
			filePanel.add(northPanel, BorderLayout.NORTH);	
			JPanel southPanel = new JPanel(new BorderLayout());
			southPanel.add(new JLabel(mainFrame.loc("The information is important to create")), BorderLayout.NORTH);
			southPanel.add(new JLabel(mainFrame.loc("relative paths for the images and applets!")), BorderLayout.SOUTH);
			filePanel.add(southPanel, BorderLayout.SOUTH);	
			contentPane.add(filePanel, BorderLayout.NORTH);
			contentPane.add(okPanel, BorderLayout.AFTER_LAST_LINE);
			contentPane.setOpaque(true);
			dialog.setContentPane(contentPane);
			dialog.setSize(new Dimension(350, 200));
			dialog.setLocationRelativeTo(mainFrame);
			dialog.setResizable(false);
			// Closing the window disposes the dialog with validFileChosen still false, so the
			// method returns before touching the tree.
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
			if(!validFileChosen) return;	

			mainFrame.refreshModuleIconLabel();
			// A new module starts from a cleared tree whose root holds a fresh init element with
			// parameter 7, the draft flag slot, set to "false", a default LaTeX header, and one
			// worksheet child.
			mainFrame.docStruct.tree.clear();
			mainFrame.labeledElements.resetDefinecolorElements();
			MPElement rootElement = new MPElement(mainFrame, "init");
			mainFrame.docStruct.tree.rootNode.setUserObject(rootElement);
			rootElement.parameter[7] = "false";
			mainFrame.latexHeader = "\\usepackage{html,htmllist,german}\n\\usepackage{graphics,color}\n";
			mainFrame.docStruct.tree.addObject(new MPElement(mainFrame, "worksheet"));
			mainFrame.docStruct.tree.treeModel.reload();
			mainFrame.docStruct.tree.setSelectionRow(0);
		} else {
			// For an existing module the panes are read before the dialog opens, as saveFile does.
			mainFrame.tPane.getText();
			mainFrame.pPane.getTextParameters();
		}
		final JTabbedPane tabPane = new JTabbedPane();

		// gco receives gpi so the chapter overview can read the page tab's fields.
		final GeneralModuleInformation gmi = new GeneralModuleInformation(mainFrame, tabPane);
		final GeneralPageInformation gpi = new GeneralPageInformation(mainFrame, tabPane);
		final GeneralChapterOverview gco = new GeneralChapterOverview(mainFrame, gpi, tabPane);
		gmi.setBorder(new EmptyBorder(5, 5, 5, 5));
		gpi.setBorder(new EmptyBorder(5, 5, 5, 5));
		gco.setBorder(new EmptyBorder(5, 5, 5, 5));

		tabPane.addTab(mainFrame.loc("Module Information"), gmi);
		tabPane.addTab(mainFrame.loc("Page Information"), gpi);
		tabPane.addTab(mainFrame.loc("Chapter Overview"), gco);

		tabPane.addChangeListener(new ChangeListener() {
			// On every tab switch, empty short-name and small-icon fields on the page tab default
			// to the module name and icon, and the overview refreshes its previews.
			public void stateChanged(ChangeEvent e) {
				if(gpi.shortModuleNameTextField.getText().equals("")) gpi.shortModuleNameTextField.setText(gmi.moduleNameTextField.getText());
				if(gpi.smallIconTextField.getText().equals("")) gpi.smallIconTextField.setText(gmi.iconTextField.getText());
				gco.refreshSmallIconLabel();
				gco.refreshShortModuleNamePane();
			}
		});
		
		int option = JOptionPane.showConfirmDialog(	mainFrame,
														tabPane,
														mainFrame.loc("General Module Information"),
														JOptionPane.OK_CANCEL_OPTION,
														JOptionPane.PLAIN_MESSAGE,
														null);
		
		// Cancel still shows the tree and enables the buttons, so a new module already created on
		// disk stays usable without module information.
		if(option != JOptionPane.OK_OPTION) {
			mainFrame.docStruct.panel.setVisible(true);
			enableButtons(true);
			return;
		}
		// Root parameters: 0 icon, 1 name, 2 subtitle, 3 author, 4 date, 7 draft flag; 5 and 6,
		// short name and small icon, fall back to 1 and 0 when left empty. didParameter holds
		// target group, learning target and curriculum.
		MPElement initElement = (MPElement)mainFrame.docStruct.tree.rootNode.getUserObject();
		initElement.parameter[0] = gmi.iconTextField.getText();
		initElement.parameter[1] = gmi.moduleNameTextField.getTextElements();
		initElement.parameter[2] = gmi.subtitleTextField.getTextElements();
		initElement.parameter[3] = gmi.authorTextField.getTextElements();
		initElement.parameter[4] = gmi.dateTextPane.getTextElements();
		if(gmi.draftmodeCheckBox.isSelected()) initElement.parameter[7] = "true";
		else initElement.parameter[7] = "false";

		if(!gpi.shortModuleNameTextField.getTextElements().equals("")) {
			initElement.parameter[5] = gpi.shortModuleNameTextField.getTextElements();
		} else initElement.parameter[5] = initElement.parameter[1];

		if(!gpi.smallIconTextField.getText().equals("")) {
			initElement.parameter[6] = gpi.smallIconTextField.getText();
		} else initElement.parameter[6] = initElement.parameter[0];

		initElement.didParameter[0] = gmi.targetGroupComboBox.getSelectedItem().toString();
		initElement.didParameter[1] = gmi.learningTargetTextField.getText();
		initElement.didParameter[2] = gmi.curriculumTextField.getText();
		
		// Each chapter vector holds the tree node at 0, three texts at 1 to 3 and a didactic value
		// at 4; one scratch pane turns each text into element form for parameters 0 to 2.
		MPTextPane tPane = new MPTextPane(mainFrame);
		Vector currentChapter;
		MPElement element;
		
		for(int i=0; i<gco.chaptersVector.size(); i++) {
			currentChapter = (Vector)gco.chaptersVector.get(i);
			element = (MPElement)((DefaultMutableTreeNode)currentChapter.get(0)).getUserObject();
			tPane.setText((String)currentChapter.get(1));
			element.parameter[0] = tPane.getTextElements();
			tPane.setText((String)currentChapter.get(2));
			element.parameter[1] = tPane.getTextElements();
			tPane.setText((String)currentChapter.get(3));
			element.parameter[2] = tPane.getTextElements();
			element.didParameter[0] =(String)currentChapter.get(4);
		}

		// Change Children
		DefaultMutableTreeNode rootNode = mainFrame.docStruct.tree.rootNode;
		// The root keeps its first child only if it is a worksheet, then gets the chapters in
		// dialog order, so chapters removed in the dialog leave the tree; a chapter without
		// children gets an empty page node.
		DefaultMutableTreeNode worksheet = null;
		DefaultMutableTreeNode selectedNode = mainFrame.docStruct.tree.getSelectedNode();
		
		if(rootNode.getChildCount()>0)worksheet = (DefaultMutableTreeNode)rootNode.getChildAt(0);

		rootNode.removeAllChildren();
		
		if(worksheet != null && ((MPElement)worksheet.getUserObject()).type.equals("worksheet")) rootNode.add(worksheet);
		
		for(int i=0; i<gco.chaptersVector.size(); i++) {
			currentChapter = (Vector)gco.chaptersVector.get(i);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)currentChapter.get(0);
			rootNode.add(node);
			if(node.getChildCount() == 0) node.add(new DefaultMutableTreeNode(new MPElement(mainFrame, "page")));
		}
		
		// Reloading makes the view reread the rebuilt root. The loop then expands every node above
		// level 4: the root is level 0, chapters 1, pages 2.
		mainFrame.docStruct.tree.treeModel.reload();

		// Expand the new Tree
		DefaultMutableTreeNode node = rootNode;
		while((node = (DefaultMutableTreeNode)node.getNextNode()) != null)
		{
			if(node.getLevel()<4)mainFrame.docStruct.tree.scrollPathToVisible(new TreePath(node.getPath()));
		}

		// The old selection is restored if its node is still under the root; otherwise an empty
		// root gets a worksheet and the first row is selected.
		if(rootNode.isNodeRelated(selectedNode)) mainFrame.docStruct.tree.setSelectionPath(new TreePath(selectedNode.getPath()));
		else {
			if(rootNode.getChildCount() == 0) {
				rootNode.add(new DefaultMutableTreeNode(new MPElement(mainFrame, "worksheet")));
				mainFrame.docStruct.tree.treeModel.reload();
			}
			mainFrame.docStruct.tree.setSelectionRow(0);
		}
		mainFrame.docStruct.tree.scrollPathToVisible(new TreePath(selectedNode.getPath()));

		// Any accepted change to the module information marks the document as changed.
		mainFrame.fileChanged = true;
		if(!mainFrame.getTitle().endsWith("*")) mainFrame.setTitle(new StringBuffer(mainFrame.getTitle()).append("*").toString());
		
		mainFrame.refreshModuleIconLabel();
		enableButtons(true);

		// A new module with only its worksheet is told to add chapters; one that already has
		// chapters is told to add definitions and theorems.
		if(newModule) {
			JPanel infoPanel = new JPanel(new GridLayout(2, 1));
			JPanel subInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JPanel reopenPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			reopenPanel.add(new JLabel(mainFrame.loc("Press")));
			reopenPanel.add(new JLabel(new ImageIcon("images/sunImages/general/Properties16.gif")));
			reopenPanel.add(new JLabel(mainFrame.loc(" to change the 'General Module Information'.")));
			
			if(rootNode.getChildCount() == 1) {
				subInfoPanel.add(new JLabel(mainFrame.loc("Insert Chapters")));
				subInfoPanel.add(new JLabel(new ImageIcon("images/chapterMultiIcon.gif")));
				subInfoPanel.add(new JLabel(mainFrame.loc(" into the Document-Tree!")));
			} else {
				subInfoPanel.add(new JLabel(mainFrame.loc("Insert Definitions / Theorems")));
				subInfoPanel.add(new JLabel(mainFrame.theoremBackgroundIcon));
				subInfoPanel.add(new JLabel(mainFrame.loc(" into the Pages!")));
			}
			infoPanel.add(subInfoPanel);
			infoPanel.add(reopenPanel);
			JOptionPane.showMessageDialog(mainFrame, infoPanel);
		}
	}

	/**
	 * saveButton's state stands for the whole group, so a call matching it returns at once.
	 * Otherwise every document-dependent button, its menu items and the tree panel's visibility
	 * are switched together; undo, redo, the clipboard buttons and undelete are left as they are.
	 */
	public void enableButtons(boolean enable) {
		if(enable == saveButton.isEnabled()) return;
		
		MenuBar menu = mainFrame.menu;
		
		saveButton.setEnabled(enable);
		menu.saveItem.setEnabled(enable);
		menu.saveAsItem.setEnabled(enable);
		htmlButton.setEnabled(enable);
		menu.htmlItem.setEnabled(enable);
		playButton.setEnabled(enable);
		menu.latex2mpItem.setEnabled(enable);
		menu.latex2printItem.setEnabled(enable);
		previewButton.setEnabled(enable);
		menu.previewItem.setEnabled(enable);
		searchButton.setEnabled(enable);
		menu.findItem.setEnabled(enable);
		optionsButton.setEnabled(enable);
		menu.generalInfoItem.setEnabled(enable);
		menu.latexHeaderItem.setEnabled(enable);
		spellCheckerButton.setEnabled(enable);
		menu.spellCheckItem.setEnabled(enable);
		didacticsCheckButton.setEnabled(enable);
		menu.didacticsCheckItem.setEnabled(enable);
		menu.didacticsDocuItem.setEnabled(enable);
		menu.zipItem.setEnabled(enable);
		menu.scormItem.setEnabled(enable);
		menu.deleteUnusedItem.setEnabled(enable);
		
		mainFrame.docStruct.panel.setVisible(enable);
	}
	
	/**
	 * Cut and copy follow the same two paths as copyToClipboard: a selected tree node other than
	 * worksheet or init with one entry in fbPanelVector, or a text selection in the chosen pane.
	 * Paste is enabled for a stored node or for any chosen pane, since the system clipboard may
	 * hold text.
	 */
	public void setCutCopyPasteButtonState() {
		
		boolean enableCutCopy = false;
		
		DefaultMutableTreeNode node = null;
		node = mainFrame.docStruct.tree.getSelectedNode();

		if(node != null && !((MPElement)node.getUserObject()).type.equals("worksheet") && !((MPElement)node.getUserObject()).type.equals("init") && mainFrame.fbPanelVector.size() == 1) {

			enableCutCopy = true;
			
		} else if (mainFrame.chosenTextPane != null) {
			
			if(mainFrame.chosenTextPane.getSelectionStart() < mainFrame.chosenTextPane.getSelectionEnd()) {
				enableCutCopy = true;
			}
		}
		
		cutButton.setEnabled(enableCutCopy);
		copyButton.setEnabled(enableCutCopy);
		mainFrame.menu.cutItem.setEnabled(enableCutCopy);
		mainFrame.menu.copyItem.setEnabled(enableCutCopy);
		
		boolean enablePaste = false;
		
		if((mainFrame.clipboardNode != null && mainFrame.fbPanelVector.size() == 1)
			|| mainFrame.chosenTextPane != null) {
			
			enablePaste = true;
		}

		pasteButton.setEnabled(enablePaste);
		mainFrame.menu.pasteItem.setEnabled(enablePaste);
	}
	
	/**
	 * Same flow as the HTML button, but the task and the TimerListener are created with the SCORM
	 * flag, so the timer also runs the cleanup when the task ends.
	 */
	public void scormExport() {

		if (mainFrame.latexFile == null) return; 
		if (mainFrame.fileChanged)
			if(!saveFile()) return;
		htmlButton.setEnabled(false);
		mainFrame.menu.htmlItem.setEnabled(false);
		mainFrame.menu.scormItem.setEnabled(false);
		
		HTMLTask task = new HTMLTask(mainFrame, true);
		timer = new Timer(300, new TimerListener(task, true));
		progressMonitor = new ProgressMonitor(mainFrame, "SCORM Export Progress", "", 0, task.getLengthOfTask());
		progressMonitor.setProgress(0);
		progressMonitor.setMillisToDecideToPopup(0);
		task.go();
		timer.start();       
	}

	// Execute Windows Interpreter
	public void executeWindowsInterpreter(String[] command, boolean isBatchFile) {

		// On Windows 95, 98 and ME the command runs through command.com, with /E:1900 for batch
		// files and start only for other commands. Elsewhere cmd.exe /C start "" is used, where
		// the empty quoted argument fills start's window title so the first real argument is not
		// taken as one.
		Vector cmdString = new Vector();

		if (System.getProperty("os.name").equals("Windows 95") || System.getProperty("os.name").equals("Windows 98") || System.getProperty("os.name").toLowerCase().equals("windows me")) {
			// Windows 95, 98 or ME
			cmdString.add("command.com");
			if (isBatchFile) cmdString.add("/E:1900");
			cmdString.add("/C");
			if (!isBatchFile)	cmdString.add("start");
		} else {
			cmdString.add("cmd.exe");
			cmdString.add("/C");
			cmdString.add("start");
			cmdString.add("\"\"");
		}

		// The caller's arguments follow the prefix; for the Latex2mp call on NT this gives cmd.exe
		// /C start "" Latex2mp\latex2mp.bat C: C:\m notes.
		for (int i = 0; i < command.length; i++)	cmdString.add(command[i]);
		try {
			String[] cmdStringArray = new String[cmdString.size()];
			for (int i = 0; i < cmdString.size(); i++) cmdStringArray[i] = (String) cmdString.get(i);
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec(cmdStringArray);
			// Only on the older systems is the output read, line by line to the end, which makes
			// the call wait until the command closes its output.
			if (System.getProperty("os.name").equals("Windows 95") || System.getProperty("os.name").equals("Windows 98") || System.getProperty("os.name").toLowerCase().equals("windows me")) {
				InputStream inputstream = proc.getInputStream();
				InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
				BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
				String line;
				while ((line = bufferedreader.readLine()) != null) System.out.println(line);
				bufferedreader.close();
			}
		} catch (Exception excp) {
			excp.printStackTrace();
		}
	}

	// Execute Linux Interpreter
	public void executeLinux(String[] command, boolean isScript) {

		Vector cmdString = new Vector();

		// Scripts run as sh -c followed by the caller's arguments, and their output is printed
		// until it ends, so the call blocks until then; other commands start without waiting.
		if (isScript) {
			cmdString.add("sh");
			cmdString.add("-c");
		}

		for (int i = 0; i < command.length; i++) cmdString.add(command[i]);
		try {
			String[] cmdStringArray = new String[cmdString.size()];
			for (int i = 0; i < cmdString.size(); i++)cmdStringArray[i] = (String) cmdString.get(i);
			Runtime runtime = Runtime.getRuntime();
			Process proc = runtime.exec(cmdStringArray);
			if (isScript) {
				InputStream inputstream = proc.getInputStream();
				InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
				BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
				String line;
				while ((line = bufferedreader.readLine()) != null) System.out.println(line);
				bufferedreader.close();
			}
		} catch (Exception excp) {
			excp.printStackTrace();
		}
	}

	/**
	 * Opens url in a browser for each OS family: reflection on the Mac class, rundll32 with a
	 * file: prefix on Windows, and otherwise the first browser that which can find. Any exception,
	 * including no browser found, is shown in a message dialog.
	 */
	public void openURL(String url) {

		String osName = System.getProperty("os.name");
		
		String errMsg = "Error attempting to launch web browser";
		
		try {
			if (osName.startsWith("Mac OS")) {
				Class macUtils = Class.forName("com.apple.mrj.MRJFileUtils");
				Method openURL = macUtils.getDeclaredMethod("openURL", new Class[] {Class.forName("java.lang.String")});
				openURL.invoke(null, new Object[] {new StringBuffer("file:").append(url).toString()});
			} else if (osName.startsWith("Windows")) {
				Runtime.getRuntime().exec(new StringBuffer("rundll32 url.dll,FileProtocolHandler file:").append(url).toString());
			} else { //assume Unix or Linux
				// Candidates are tried in list order, and the first for which which exits with
				// status 0 is used; the Unix branch passes url without a file: prefix.
				String[] browsers = {"firefox", "mozilla", "netscape", "opera", "konqueror"};
				String browser = null;
				for (int count = 0; count < browsers.length && browser == null; count++)
					if (Runtime.getRuntime().exec(new String[] {"which", browsers[count]}).waitFor() == 0) browser = browsers[count];
				if (browser == null) {
					throw new Exception("Could not find web browser.");
				} else {
					Runtime.getRuntime().exec(new String[] {browser, url});
				}
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mainFrame, new StringBuffer(errMsg).append(":\n").append(e.getLocalizedMessage()).toString());
		}
	}

	/**
	 * Inner class, so it reads the panel's current progressMonitor and timer. Each tick copies the
	 * task's progress and message into the monitor; cancellation or completion closes the monitor,
	 * stops the task and timer, runs the SCORM cleanup when flagged, and re-enables the export
	 * controls.
	 */
	class TimerListener implements ActionListener {
		
	  	HTMLTask task;
	  	boolean forSCORM;
	  	  	
	  	public TimerListener(HTMLTask task, boolean forSCORM) {
	    	this.task = task;
	    	this.forSCORM = forSCORM;
	  	}

	  	public void actionPerformed(ActionEvent evt) {

	    	progressMonitor.setProgress(task.getCurrent());
	    	String s = task.getMessage();
	    	if (s != null) progressMonitor.setNote(s);
	    	if (progressMonitor.isCanceled() || task.isDone()) {
	      		progressMonitor.close();
	      		task.stop();
	      		timer.stop();
	      		if(forSCORM) {
	      			
					// SCORM Export
	      			// 1) Replace pages directory with the original version (without SCORM Export features)
	      			// 2) Delete all files from the SCORM dir inserted in the module dir
	      			// 3) Delete imsmanifest.xml
	      			
	      			File file = new File(new StringBuffer(mainFrame.moduleDir).append("pages_SCORM_copy").toString());
	      			// A pages_SCORM_copy folder replaces the pages folder: the current pages tree
	      			// is deleted and the copy renamed in its place.
	      			if (file.exists()) {
	      				try{
			      			FileUtils.deleteTree(new StringBuffer(mainFrame.moduleDir).append("pages").toString());
			      			file.renameTo(new File(new StringBuffer(mainFrame.moduleDir).append("pages").toString()));
	      				}catch(Exception excp) {}
	      			}
	      			
	      			// The SCORM folder under the working directory lists what the export added to
	      			// the module folder.
	      			String scormDir = new StringBuffer(System.getProperty("user.dir")).append(File.separator).append("SCORM").append(File.separator).toString();
	      			
	      			file = new File(scormDir);
	      			// The vector works as a queue: directories append their entries, and each file
	      			// is deleted at the same relative path in the module folder, e.g.
	      			// /app/SCORM/js/api.js deletes moduleDir + js/api.js. Directories themselves
	      			// are not deleted.
	      			Vector scormFiles = new Vector(Arrays.asList(file.listFiles()));
	      			
	      			while(scormFiles.size() > 0) {
		      			file = (File)scormFiles.get(0); 
		      			if(file.isDirectory()) scormFiles.addAll(Arrays.asList(file.listFiles()));
		      			else (new File(new StringBuffer(mainFrame.moduleDir).append(file.getPath().substring(scormDir.length())).toString())).delete();
		      			scormFiles.remove(0);
	      			}
	      			(new File(new StringBuffer(mainFrame.moduleDir).append("imsmanifest.xml").toString())).delete();
	      		}
	      		htmlButton.setEnabled(true);
				mainFrame.menu.htmlItem.setEnabled(true);
				mainFrame.menu.scormItem.setEnabled(true);
	      		((Timer)evt.getSource()).stop();
	    	}
	  	}
	}

	/**
	 * Renders the undelete list: each entry's text is the node's text, and its icon comes from the
	 * node's MPElement type.
	 */
	static class MyCellRenderer extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;
		
		final FileButtonPanel owner;

		MyCellRenderer(FileButtonPanel panel) {

			owner = panel;
		}
		
		public Component getListCellRendererComponent(	JList list,
														Object value,
														int index,
														boolean isSelected,
														boolean cellHasFocus) {
			// Each value must be a DefaultMutableTreeNode holding an MPElement, as the
			// deletedNodes vector does.
			String s = value.toString();
			String type = ((MPElement)((DefaultMutableTreeNode)value).getUserObject()).type;
			setText(s);
			MPLatexCommands mplCommands = owner.mainFrame.mplCommands;
			ImageIcon icon = null;
			
			// The icon file is images/ plus the icon entry for the first matching type plus .gif;
			// four types are overridden below with frame icons or with no icon.
			for(int i = 0; i < mplCommands.type.length; i++ ) {
				if(mplCommands.type[i].equals(type)) {
					icon = new ImageIcon(new StringBuffer("images/").append(mplCommands.icon[i]).append(".gif").toString());
					break;
				}
			}
			
			if(type.equals("parano")) {
				setIcon(owner.mainFrame.normalTextBackgroundIcon);
			} else if(type.equals("paraqu")) {
				setIcon(owner.mainFrame.interactionBackgroundIcon);
			} else if(type.equals("parath")) {
				setIcon(owner.mainFrame.theoremBackgroundIcon);
			} else if(type.equals("nextpage")) {
				setIcon(null);
			} else if(icon != null) setIcon(icon);
			
			// Colours come from the list so selected rows look like standard list selection;
			// setOpaque(true) is needed because a JLabel paints no background otherwise.
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setOpaque(true);
			
			return this;
		}
	}

}
