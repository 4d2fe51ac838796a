import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Panel with structure buttons
 */
public class StructureButtonPanel extends JPanel implements ActionListener
{

private static final long serialVersionUID = 1L;

  // Buttons
  JButton commandButton, paranoButton, paraquButton, parathButton;

  // Main frame
  TeachTool mainFrame;

  // MPL commands and parameters
  MPLatexCommands mplCommands;

  // Vector with structure buttons
  Vector buttonVector = new Vector();

  // Toolbars
  JToolBar toolBar1, toolBar2;


  /**
  * Constructor
  *
  * @param mainFrameName Reference to main frame
  */
  public StructureButtonPanel(TeachTool mainFrameName)
  {
    mainFrame = mainFrameName;
    // mplCommands must be set on the main frame before this panel is built.
    mplCommands = mainFrame.mplCommands;

    // Panel
    setLayout(new BorderLayout(0, 0));
    setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));

    // First toolbar
    toolBar1 = new JToolBar();
    toolBar1.setBorder(null);
    toolBar1.setRollover(true);
    toolBar1.setFloatable(false);
    add(toolBar1, BorderLayout.NORTH);

    // Second toolbar
    toolBar2 = new JToolBar();
    toolBar2.setBorder(null);
    toolBar2.setRollover(true);
    toolBar2.setFloatable(false);
    add(toolBar2, BorderLayout.SOUTH);

    // Command buttons
    for (int i=0; i<mplCommands.type.length; i++)
      if (mplCommands.kind[i].indexOf("structure") == 0)
      {
        // An empty icon name gives a text button labelled with the type.
        if (!mplCommands.icon[i].equals(""))
            commandButton = new JButton(new ImageIcon(new StringBuffer("images/").
            append(mplCommands.icon[i]).append(".gif").toString()));
        else
          commandButton = new JButton(mplCommands.type[i]);
        commandButton.setAlignmentX(0.5f);
        // The type is the action command, which is how actionPerformed and addButtons map a button
        // back to its command.
        commandButton.setActionCommand(mplCommands.type[i]);
        commandButton.setToolTipText(mainFrame.loc(mplCommands.tooltip[i]));
        commandButton.addActionListener(this);

        // Don't put these buttons in toolbar
        if (!mplCommands.type[i].equals("pageend") &&
            !mplCommands.type[i].equals("init") &&
            !mplCommands.type[i].equals("chapterSingle") &&
            !mplCommands.type[i].equals("nextpage") &&
            !mplCommands.type[i].equals("worksheet") &&
            !mplCommands.type[i].equals("subpage") &&
            !mplCommands.type[i].equals("infopage") &&
            !mplCommands.type[i].equals("layer") &&
            !mplCommands.type[i].equals("slideshowText") &&
            !mplCommands.type[i].equals("slideshowTextRight") &&
            !mplCommands.type[i].equals("slideshowScript") &&
            !mplCommands.type[i].equals("thebibliography"))
        {
          // Add button
          buttonVector.add(commandButton);

          // Store 'special' buttons
          if (mplCommands.type[i].equals("parano"))
            paranoButton = commandButton;
          else
            if (mplCommands.type[i].equals("paraqu"))
              paraquButton = commandButton;
            else
              if (mplCommands.type[i].equals("parath"))
                parathButton = commandButton;
        } // if
      } // for

    // Add buttons to toollbars
    addButtons();

    // Set button states
    checkButtonState();
    } // Constructor


  /**
  * Add structure buttons to toolbar
  */
  private void addButtons()
  {
    // Maximum number of structure buttons to be added before splitting toolbars
    int maxNumOfButtonsPerBar = 6;
    // With no pending separator, the first button never gets a leading separator, whatever its
    // group.
    String currentGroup = "";
    int numOfButtons = 0;
    boolean insertSeparator = false;

    // Loop over all structure buttons
    for (int i=0; i<buttonVector.size(); i++)
    {
      // Get button and index of button in commands
      JButton button = (JButton)buttonVector.get(i);
      int commandNum = mplCommands.getCommandIndex(button.getActionCommand());

      // Insert separator if new group starts
      if (insertSeparator && !currentGroup.equals(mplCommands.kind[commandNum]))
      {
        // The separator goes to the toolbar that will take the next button; numOfButtons counts
        // only icon buttons, so icon buttons 1 to 6 fill toolBar1 and the rest go to toolBar2.
        if (numOfButtons < maxNumOfButtonsPerBar)
          toolBar1.addSeparator();
        else
          toolBar2.addSeparator();
        // A pending separator that is followed only by text buttons stays last on its toolbar,
        // which is why trailing separators are removed afterwards.
        insertSeparator = false;
      }

      // Groups are the full kind strings, all starting with "structure".
      currentGroup = mplCommands.kind[commandNum];

      // Add buttons with icons to toolbar
      if (button.getIcon() != null)
      {
        if (numOfButtons < maxNumOfButtonsPerBar)
          toolBar1.add(button);
        else
          toolBar2.add(button);
        // Buttons without an icon stay in buttonVector, so they keep their index for enabling and
        // their menu pairing, but are never placed on a toolbar.
        numOfButtons++;
        insertSeparator = true;

        // After the sixth icon button no separator is pending, so a group change at the split
        // doesn't put a separator at the start of the second toolbar.
        if (numOfButtons == maxNumOfButtonsPerBar)
          insertSeparator = false;
        }
      } // for

    // Remove separator at end (*HACK*)
    if (toolBar1.getComponentCount() > 0 &&
        toolBar1.getComponent(toolBar1.getComponentCount()-1) instanceof
          JToolBar.Separator)
      toolBar1.remove(toolBar1.getComponent(toolBar1.getComponentCount()-1));

    // Remove separator at end (*HACK*)
    if (toolBar2.getComponentCount() > 0 &&
        toolBar2.getComponent(toolBar2.getComponentCount()-1) instanceof
          JToolBar.Separator)
      toolBar2.remove(toolBar2.getComponent(toolBar2.getComponentCount()-1));
    } // addButtons


  /**
  * Event Handler
  *
  * @param  e  Action event
  */
  public void actionPerformed(ActionEvent e)
  {
    // Insert new structure element in document (returns false when failed)
    boolean inserted = 
      mainFrame.docStruct.tree.insertMPElementNode(
      new DefaultMutableTreeNode(new MPElement(mainFrame,
      e.getActionCommand())), mainFrame.docStruct.tree.getSelectedNode());

    // A page element is added only when the chapterMulti insertion succeeded.
    if (inserted && e.getActionCommand().equals("chapterMulti"))
      mainFrame.docStruct.tree.addObject(new MPElement(mainFrame, "page"));
    } // ActionPerformed


  /**
  * Check state of buttons
  */
  public void checkButtonState()
  {
    // Enable/disable module icon
    if (((MPElement)mainFrame.docStruct.tree.rootNode.getUserObject()).type.equals(""))
      mainFrame.moduleIconLabel.setEnabled(false);
    else
      mainFrame.moduleIconLabel.setEnabled(true);

    // Enable/disable buttons + menu items
    for (int i=0; i<buttonVector.size(); i++)
    {
      // The button at index i is paired with the menu item at the same index, so
      // structureMenuItemVector must hold one item per stored button, in the same order.
      if (mainFrame.docStruct.tree.canInsertMPElementNode(
          new DefaultMutableTreeNode(
          new MPElement(mainFrame,
          ((JButton)buttonVector.get(i)).getActionCommand())), 
          mainFrame.docStruct.tree.getSelectedNode()))
      {
        ((JButton)buttonVector.get(i)).setEnabled(true);
        ((JMenuItem)mainFrame.menu.structureMenuItemVector.get(i)).setEnabled(true);
      }
      else
      {
        ((JButton)buttonVector.get(i)).setEnabled(false);
        ((JMenuItem)mainFrame.menu.structureMenuItemVector.get(i)).setEnabled(false);
        }
      } // for
      
  } // checkButtonState


} // class StructureButtonPanel
