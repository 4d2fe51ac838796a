/*
 * Shows two combo boxes that mirror and drive the selection in the main frame's document tree: one
 * lists the tree's chapters, the other its chapter pages. checkState pulls fresh node lists from
 * mainFrame.docStruct.tree, rebuilds both boxes and selects the entries that match the tree's
 * current chapter and page, with actionPerformed muted meanwhile through the
 * actionListenerActivated flag. When the user picks an entry, actionPerformed maps the box index
 * back to the stored node list, then scrolls to and selects that node in the tree. The box indices
 * therefore have to stay aligned with currentChapterVector and currentPageVector.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ChapterOverview extends JPanel implements ActionListener {
   
   private static final long serialVersionUID = 1L;


/* Reference to main frame */
   TeachTool mainFrame;
   
   JLabel chapterLabel;
   JLabel pageLabel;
   
   JComboBox chapterComboBox = new JComboBox();
   JComboBox pageComboBox = new JComboBox();
   
   /**
    * Guard flag cleared by checkState while it refills and reselects the boxes, because
    * removeAllItems, addItem and setSelectedIndex fire action events that would otherwise push
    * selections back into the tree.
    */
   boolean actionListenerActivated = true;
   
   /**
    * Node lists whose positions match the combo box indices; actionPerformed casts their entries
    * to DefaultMutableTreeNode.
    */
   Vector currentChapterVector = new Vector();
   Vector currentPageVector = new Vector();
   
   public ChapterOverview(TeachTool mainFrameName) {
      
      mainFrame = mainFrameName;
      
      chapterLabel = new JLabel(mainFrame.loc("Chapter: "));
      pageLabel = new JLabel(mainFrame.loc("Page: "));
      
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(mainFrame.loc("Chapter Overview")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
      
      setLayout(gridbag);
      
      c.anchor = GridBagConstraints.EAST; 
      
      c.gridwidth = GridBagConstraints.RELATIVE;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.0;
      gridbag.setConstraints(chapterLabel, c);
      add(chapterLabel);
      
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      gridbag.setConstraints(chapterComboBox, c);
      add(chapterComboBox);
      chapterComboBox.addActionListener(this);
      
      c.gridwidth = GridBagConstraints.RELATIVE;
      c.fill = GridBagConstraints.NONE;
      c.weightx = 0.0;
      gridbag.setConstraints(pageLabel, c);
      add(pageLabel);
      
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      gridbag.setConstraints(pageComboBox, c);
      add(pageComboBox);
      pageComboBox.addActionListener(this);
      
      // Both boxes start empty and disabled until checkState fills them.
      chapterComboBox.setEnabled(false);
      pageComboBox.setEnabled(false);

   }
   
   /**
    * Rebuilds both boxes from the tree and must be called again whenever the tree's chapters,
    * pages or current selection change.
    */
   public void checkState() {
      
      boolean chapterFound = false;

      actionListenerActivated = false;
      
      currentChapterVector = mainFrame.docStruct.tree.getAllChapters();
      currentPageVector = mainFrame.docStruct.tree.getAllChapterPages();
      
      chapterComboBox.removeAllItems();
      
      //fill combo box with chapters
      int i;
      for(i=0; i < currentChapterVector.size(); i++) {
         // Labels count from 0 when the first chapter's text is "Worksheet", otherwise from 1;
         // chapters [Intro, Basics] become "1 - Intro" and "2 - Basics".
         int chapterNumber = i;
         //numbering starts at 0 only if the first chapter is the worksheet
         if (!((currentChapterVector.get(0).toString()).equals("Worksheet"))) {
            chapterNumber++;
         }
         chapterComboBox.addItem(new StringBuffer(String.valueOf(chapterNumber)).append(" - ").append(currentChapterVector.get(i).toString()).toString());
      }
      
      
      pageComboBox.removeAllItems();
      
      //fill combo box with pages
      for(i=0; i < currentPageVector.size(); i++) {
         // Pages are labelled 1..n by position alone, with no chapter prefix.
         pageComboBox.addItem(new StringBuffer().append(i+1).toString());
      }
      

      
      for(i=0; i < currentChapterVector.size(); i++) {
         if (currentChapterVector.get(i).equals(mainFrame.docStruct.tree.getCurrentChapter())) {
            chapterFound = true;
            chapterComboBox.setSelectedIndex(i);
            break;
         } 
      }
      
      // An unknown current chapter falls back to the first entry; the page box has no such
      // fallback and keeps the selection it got while being refilled.
      if (chapterFound == false) {
         if(currentChapterVector.size() > 0) {
            chapterComboBox.setSelectedIndex(0);
         }
      }
      
      for(i=0; i < currentPageVector.size(); i++) {
         if (currentPageVector.get(i).equals(mainFrame.docStruct.tree.getCurrentPage())) {
            pageComboBox.setSelectedIndex(i);
            break;
         } 
      }
      
      // A box is enabled only when it has entries, so an empty tree leaves both inert.
      if (chapterComboBox.getItemCount() == 0) {
         chapterComboBox.setEnabled(false);
      } else {
         chapterComboBox.setEnabled(true);
      }
      
      if (pageComboBox.getItemCount() == 0) {
         pageComboBox.setEnabled(false);
      } else {
         pageComboBox.setEnabled(true);
      }
      
      actionListenerActivated = true;
      
   }

   /* Event occurs if user choses an item of chapter or page combo box*/
   public void actionPerformed(ActionEvent e) {
      
      if(actionListenerActivated == true) {
         
         if (e.getSource() == chapterComboBox) {
            // Index -1 occurs while the box is empty; returning avoids calling get(-1) on the node
            // list.
            if(chapterComboBox.getSelectedIndex() == -1) {
               return;
            }
            
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) currentChapterVector.get(chapterComboBox.getSelectedIndex());
            // Scrolling first expands the node's ancestors so the node is visible before it is
            // selected.
            mainFrame.docStruct.tree.scrollPathToVisible(new TreePath(selectedNode.getPath()));
            mainFrame.docStruct.tree.setSelectionPath(new TreePath(selectedNode.getPath()));
         }
         
         if (e.getSource() == pageComboBox) {
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) currentPageVector.get(pageComboBox.getSelectedIndex());
            mainFrame.docStruct.tree.scrollPathToVisible(new TreePath(selectedNode.getPath()));
            mainFrame.docStruct.tree.setSelectionPath(new TreePath(selectedNode.getPath()));
         }
      }
   }

}
