/*
 * Implements a rich-text editing pane that can turn its styled content into LaTeX, and can fill
 * itself from LaTeX through MPLatexTranslator. getTextElements walks the document one character at
 * a time. It opens and closes LaTeX groups as bold, italic, highlight, monospace, color and
 * centering change. It writes embedded MPButtonPanel and InTextComponent objects as commands and
 * escapes special characters. resubstituteUmlauts then converts umlauts, ß and percent signs,
 * leaving rawhtml blocks unchanged. Keyboard, caret, focus and undoable-edit listeners send
 * shortcuts, button state and undo history to the last FileButtonPanel in mainFrame.fbPanelVector.
 * The DropTargetListener methods handle dropped image files and pass every other drag to the
 * pane's original drop target.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.undo.UndoManager;

/**
 * A variation on JTextPane whose content, including embedded <code>MPButtonPanel</code>s
 * and in text components, is translated to LaTeX and back.
 * Cut, Copy, Paste, Undo and Redo shortcuts are delegated to the current <code>FileButtonPanel</code>.
 * Image files dropped onto the pane are inserted as image elements.
 */

public class MPTextPane extends JTextPane implements DropTargetListener
{
	/**
	 * Fixed version tag for Java serialization of this Swing component.
	 */
	private static final long serialVersionUID = 1L;
    /**
     * Shared application frame; it supplies the command table, the color labels, the editing mode
     * flags, the module directory and the list of file button panels.
     */
    TeachTool mainFrame;
    String txt;
    /**
     * Cached styled document of this pane, read by getTextElements and setSelectionColors.
     */
    StyledDocument doc;
    MPElement element;
    MPLatexCommands mplCommands;
    /**
     * Holds this pane's undoable edits; setTextElements replaces it when raw LaTeX is loaded,
     * which drops the earlier history.
     */
    protected UndoManager undo;
    /**
     * When false, caret and undoable-edit events are ignored; updateTextPane and updateTextPaneAll
     * clear these flags while they make their temporary edits.
     */
    boolean caretListenerActivated;
    boolean undoableEditListenerActivated;
    /**
     * Drop target that the pane had before the constructor replaced it; drags that this class does
     * not handle are passed on to it.
     */
    DropTarget defaultDropTarget;
    /**
     * Element, parameter index and button panel whose text this pane edits; getTextElements reads
     * sourceElement.type, so sourceElement must not be null.
     */
    MPElement sourceElement;
    int sourceParamNumber;
    MPButtonPanel sourceButtonPanel;
    /**
     * Non-null only when the pane is a cell of a table; it changes how Tab behaves and enables the
     * table menu.
     */
    MPTable surroundingTable;
    
    /**
     * Light constructor: it registers no listeners and no drop target, and it gives sourceElement
     * a non-null element so that getTextElements can dereference it.
     */
    public MPTextPane(TeachTool mainFrameName)
    {
        txt = "";
        doc = getStyledDocument();
        undo = new UndoManager();
        caretListenerActivated = true;
        undoableEditListenerActivated = true;
        sourceElement = null;
        sourceParamNumber = -1;
        sourceButtonPanel = null;
        surroundingTable = null;
        mainFrame = mainFrameName;
        mplCommands = mainFrame.mplCommands;
        // Replaces the null set a few lines above, so sourceElement is never null after this
        // constructor.
        sourceElement = new MPElement(mainFrame, "");
        setForeground(Color.black);
    }

    /**
     * Full constructor for a pane bound to one parameter of an element; it wires focus, key,
     * caret, mouse-drag and undo listeners and a custom drop target.
     */
    public MPTextPane(TeachTool mainFrameName, MPElement srcElement, int srcParamNumber, MPButtonPanel srcButtonPanel)
    {
        txt = "";
        doc = getStyledDocument();
        undo = new UndoManager();
        caretListenerActivated = true;
        undoableEditListenerActivated = true;
        sourceElement = null;
        sourceParamNumber = -1;
        sourceButtonPanel = null;
        surroundingTable = null;
        mainFrame = mainFrameName;
        mplCommands = mainFrame.mplCommands;
        
		sourceElement = srcElement;
		sourceParamNumber = srcParamNumber;

		sourceButtonPanel = srcButtonPanel;
        
        setFont(new Font("sansserif",0,12));
        setForeground(Color.black);
        setDragEnabled(true);
        // The original drop target must be saved before it is replaced on the next line, because
        // the DropTargetListener methods pass non-file drags to it.
        defaultDropTarget = getDropTarget();
       	// The new DropTarget sends all drag events to this pane's own dragEnter, dragOver, drop
       	// and related methods.
       	setDropTarget(new DropTarget(this, this));

        
    	// On focus the pane registers itself as the chosen pane and takes over cut, copy, paste
    	// and, inside tables, Tab; on focus loss it gives them back.
    	addFocusListener(new FocusListener()
    	{
    			
    		// Returns early unless the pane sits at least three container levels deep, so a pane
    		// that is not yet placed in the frame never becomes the chosen pane.
    		public void focusGained(FocusEvent e)
    		{
    			//if textpane is not connected to a frame return
    			if(getParent()==null)
    				return;
    			if(getParent().getParent()==null)
    				return;
    			if(getParent().getParent().getParent()==null)
    				return;

    			mainFrame.setChosenTextPane(MPTextPane.this);
    					
    			// The table menu is enabled only for panes in a table, and the selection highlight
    			// of in-text components is refreshed.
    			if(sourceElement!=null)
    			{
    				if(surroundingTable!=null)
    					mainFrame.menu.setTableMenuEnabled(true);
    				else
    					mainFrame.menu.setTableMenuEnabled(false);
    				setSelectionColors(true);
    					
    			}
                			        		    

    			
    		        //disable the default cut, copy and paste actions, the key listener handles them
    		        //if surroundingTable is not null, disable TabAction because tab in this case goes over all table cells
    		        Action[] actions = getEditorKit().getActions();
    	        	// Disables the editor kit's cut, copy and paste actions so that the key
    	        	// listener's Ctrl+X, Ctrl+C and Ctrl+V handling runs instead; inside a table
    	        	// it also disables tab insertion, because Tab moves between cells.
    	        	for(int i=0; i<actions.length; i++)
    		        {
    	        		if(actions[i] instanceof DefaultEditorKit.CutAction)
    	        		{
    	        			actions[i].setEnabled(false);
    	        		}
    	        		if(actions[i] instanceof DefaultEditorKit.CopyAction)
    	        		{
    	        			actions[i].setEnabled(false);
    	        		}
    	        		if(actions[i] instanceof DefaultEditorKit.PasteAction)
    	        		{
    	        			actions[i].setEnabled(false);
    	        		}
    	        		if(surroundingTable!=null)
    	        		{
    	        			if(actions[i] instanceof DefaultEditorKit.InsertTabAction)
    	        			{
    	        				actions[i].setEnabled(false);
    	        			}
    	        		}
    		        }

    		}
    		
    		public void focusLost(FocusEvent e)
    		{
    			// Clears the selected look of every in-text component, then re-enables the four
    			// actions that focusGained may have disabled.
    			setSelectionColors(false);
    	        //if TextPane looses focus, enable the default cut, copy, paste and tab actions again
    	        Action[] actions = getEditorKit().getActions();
    	        for(int i=0; i<actions.length; i++)
    		        {
    	        		if(actions[i] instanceof DefaultEditorKit.CutAction ||
    	        			actions[i] instanceof DefaultEditorKit.CopyAction ||
    	        			actions[i] instanceof DefaultEditorKit.PasteAction ||
    	        			actions[i] instanceof DefaultEditorKit.InsertTabAction)
    	        		{
    	        			actions[i].setEnabled(true);
    	        		}
    		        }
    	        
    		}
    	});
    	
    	// Only keyPressed does any work; the shortcuts act on the last FileButtonPanel in
    	// mainFrame.fbPanelVector.
    	addKeyListener(new KeyListener()
    	{
    			
			public void keyTyped(KeyEvent e)
			{
			}
			
			public void keyPressed(KeyEvent e)
			{
				//implement own Tab action
				//tabulator moves between cells, it does not insert tabulator into text
				if(surroundingTable!=null)
				{
					// In a table, Tab moves focus to the next cell unless this pane is the last
					// entry of cellVector; in the last cell nothing moves.
					if(e.getKeyCode()==KeyEvent.VK_TAB)
					{
						if(surroundingTable.cellVector.indexOf(MPTextPane.this) < surroundingTable.cellVector.size()-1)						
							surroundingTable.getNextCell().requestFocus();								
					}
				}

				// With only one panel in fbPanelVector the undo, redo and clipboard shortcuts are
				// skipped; the Tab handling above has already run.
				if (mainFrame.fbPanelVector.size() == 1)
					return;

				// Ctrl+Z and Ctrl+Y run only when the matching action is enabled; Ctrl+X calls
				// copyToClipboard(true) and Ctrl+C calls copyToClipboard(false), which differ only
				// in that flag; Ctrl+V pastes.
				if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Z)
				{
					if (((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).undoAction.isEnabled())
					{
						((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).undoAction.actionPerformed();
					}
				}
				else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Y)
				{
					if (((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).redoAction.isEnabled())
					{
						((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).redoAction.actionPerformed();
					}
				}
				else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_X)
				{
					((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).copyToClipboard(true);
				}
				else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_C)
				{
					((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).copyToClipboard(false);
				}
				else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V)
				{
					((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).pasteFromClipboard();						
				}
			}

			public void keyReleased(KeyEvent e)
			{
			}
		});
    	
		// Each caret move updates the panel's cut, copy and paste button state and re-marks the
		// in-text components inside the selection, unless the flag is cleared during a temporary
		// edit.
		addCaretListener(new CaretListener()
		{
			public void caretUpdate(CaretEvent e)
			{
				if (caretListenerActivated)
				{
					((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).setCutCopyPasteButtonState();
						
					setSelectionColors(true);
						
		            	
				}
			}
		});

		
		// Dragging with the mouse changes the selection, so the in-text component highlight is
		// refreshed on every drag event.
		addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent e)
			{
				setSelectionColors(true);
	                
			}			

		});
		
		
		
		//for undoManagement
		doc.addUndoableEditListener(new UndoableEditListener()
		{
			// Every document edit is recorded in this pane's UndoManager and the panel's undo and
			// redo buttons are refreshed, except during the temporary edits of updateTextPane and
			// updateTextPaneAll.
			public void undoableEditHappened(UndoableEditEvent e)
			{
				if (undoableEditListenerActivated)
				{
					undo.addEdit(e.getEdit());
					((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).undoAction.updateUndoState();
					((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).redoAction.updateRedoState();
				}
			}
		});
    }
    
    /**
     * Loads LaTeX into the pane: in normal mode the translator builds styled text with equations
     * shown, the pane cleared first and no table-cell handling; in LaTeX-editing mode the source
     * is shown verbatim.
     */
    public void setTextElements(String text)
    {
    	if (!mainFrame.latexEditing)
    		//use method with default parameters
    		setTextElements(text, true, true, false);
    	else
    	{
    		// Raw mode puts the caret at the start and then starts a fresh undo history, so undo
    		// cannot step back into the earlier content; both panel buttons are disabled to match.
    		setText(text);
    		setCaretPosition(0);
    		
			undo = new UndoManager();
			((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).undoAction.setEnabled(false);
			((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).redoAction.setEnabled(false);
    	}
    }

    
    /**
     * MPLatexTranslator fills this pane from the LaTeX string using the given flags.
     */
    public void setTextElements(String text, boolean showEquations, boolean clearText, boolean forTableCell)
    {
   		MPLatexTranslator.latexToText(text, showEquations, clearText, forTableCell, mainFrame, this);
    }

    /**
     * Returns the whole content as LaTeX with centering included, or the plain text when the frame
     * is in LaTeX-editing mode.
     */
    public String getTextElements()
    {		
    	if (!mainFrame.latexEditing)
    		return getTextElements(0, doc.getLength(), true);
    	else
    		return getText();
    }

    public String getTextElements(int startPos, int endPos)
    {	
   		return getTextElements(startPos, endPos, true);
    }

    /**
     * Same translation over the whole document, but paragraph alignment is ignored, so no center
     * environments are written.
     */
    public String getTextElementsWithoutAlignments()
    {	
   		return getTextElements(0, doc.getLength(), false);
    }

    /**
     * Translates the characters in [startPos, endPos) to LaTeX. Style flags track which groups are
     * open, so each group opens at the first matching character and closes at the first
     * non-matching one. For example, if only the "b" of "ab" is bold, the result is "a{\bf b}".
     */
    public String getTextElements(int startPos, int endPos, boolean hasAlignments)
    {
    	String retString = "";
    	MPElement element = new MPElement(mainFrame,"");
    	// Declared outside the loop: once a key named "component" has been found, the search below
    	// stops advancing, and that key is used for every later character.
    	Object attributeKey = new Object();
    	Object attributeObj = new Object();
    	// Stack of command names whose "\begin{...}" or opening "{" is still waiting for a
    	// matching "_end" element; leftovers are only printed at the end.
    	Vector openEnvironments = new Vector();
    	boolean bold = false;
    	boolean high = false;
    	boolean textcolor = false;
    	boolean italic = false;
    	boolean texttt = false;
    	boolean center = false;
    	// Straight and curly double quotes alternate between the LaTeX opening quote "` and the
    	// closing quote "', starting with the opening one.
    	boolean invertedCommasBegin = true;
    	Color currentTextColor = null;
    	// Counts list environments opened by itemize or enumerate elements, including ones added
    	// for a stray item; whatever is still open at the end is closed with \end{itemize}.
    	int openItemizations = 0;
    	for (int i=startPos; i<endPos; i++)
    	{
    		Element charElem = doc.getCharacterElement(i);
    		AttributeSet attr = charElem.getAttributes();
    		Element parElem = doc.getParagraphElement(i);
    		AttributeSet parAttr = parElem.getAttributes();
    		
        	// When the color changes directly from one custom color to another, the old group is
        	// closed and a new \textcolor group is opened in one step, using the frame's label for
        	// the color.
        	if (textcolor)
        	{
        		if (!doc.getForeground(attr).equals(currentTextColor) && !doc.getForeground(attr).equals(new Color(165,42,42)) && !doc.getForeground(attr).equals(Color.black))
        		{
        			currentTextColor = doc.getForeground(attr);
        			retString+="}\\textcolor{"+mainFrame.labeledElements.getLabelForColor(doc.getForeground(attr))+"}{";
        		}
        	}

    		// A custom color group ends when the text turns black or takes the highlight color
    		// (165,42,42).
    		if (textcolor)
    		{
    			if (doc.getForeground(attr).equals(new Color(165,42,42)) || doc.getForeground(attr).equals(Color.black))
    			{
    				textcolor = false;
    				retString+="}";
    			}
    		}
    	 	//text monospaced
        	if (texttt)
        	{
        		// Monospace is detected only by the exact font family name "Monospaced".
        		if (!doc.getFont(attr).getFamily().equals("Monospaced"))
        		{
        			texttt = false;
        			retString+="}";
        		}
        	}

    		// The highlight group is tied to the one foreground color (165,42,42); any other color
    		// closes it.
    		if (high)
    		{
        		if (!doc.getForeground(attr).equals(new Color(165,42,42)))
    			{
    				high = false;
    				retString+="}";
    			}
    		}

    	 	//text italic
        	if (italic)
        	{
        		if (!doc.getFont(attr).isItalic())
        		{
        			italic = false;
        			retString+="}";
        		}
        	}

        	//then text bold
    		if (bold)
    		{
        		if (!doc.getFont(attr).isBold())
        		{
        			bold = false;
        			retString+="}";
        		}
    		}
    		
    		// Closing happens before the style groups below are reopened; the closing order is
    		// color, monospace, highlight, italic, bold, center, the reverse of the opening order.
    		if (center && hasAlignments && StyleConstants.getAlignment(parAttr)!=StyleConstants.ALIGN_CENTER)
    		{
    			center = false;
    			retString+="\\end{center}";
    		}
    		
    		// Styles ending at this character are closed above, before new ones open, so the groups nest.
    		// Consecutive centered paragraphs share one center environment. It opens at the first
    		// centered character and closes at the first character of a non-centered paragraph.
    		if (!center && hasAlignments && StyleConstants.getAlignment(parAttr)==StyleConstants.ALIGN_CENTER)
    		{
    			center = true;
    			retString+="\\begin{center}";
    		}
    		
    	 	//text bold
        	if (!bold)
        	{
        		// Bold and italic use the old-style {\bf ...} and {\it ...} groups, which are
        		// closed with a bare "}".
        		if (doc.getFont(attr).isBold())
        		{
        			bold = true;
        			retString+="{\\bf ";
        		}
        	}

    	 	//text italic
        	if (!italic)
        	{
        		if (doc.getFont(attr).isItalic())
        		{
        			italic = true;
        			retString+="{\\it ";
        		}
        	}

        	//text highLight
        	if (!high)
        	{
        		if (doc.getForeground(attr).equals(new Color(165,42,42)))
        		{
        			high = true;
        			retString+="\\high{";
        		}
        	}

        	//text in monospaced font
        	if (!texttt)
        	{
        		if (doc.getFont(attr).getFamily().equals("Monospaced"))
        		{
        			texttt = true;
        			retString+="\\texttt{";
        		}
        	}

        	//text in a different color
        	if (!textcolor)
        	{
        		// Any foreground other than black or the highlight color opens a \textcolor group;
        		// with the highlight color, the \high group above is used instead.
        		if (!doc.getForeground(attr).equals(new Color(165,42,42)) && !doc.getForeground(attr).equals(Color.black))
        		{
        			textcolor = true;
        			currentTextColor = doc.getForeground(attr);
        			retString+="\\textcolor{"+mainFrame.labeledElements.getLabelForColor(doc.getForeground(attr))+"}{";
        		}
        	}
    		
			// Looks for the attribute named "component", the key under which Swing stores a
			// component that was inserted into the text.
			Enumeration en = attr.getAttributeNames();
			
			while (en.hasMoreElements() && !attributeKey.toString().equals("component"))
			{
				attributeKey = en.nextElement();
			}

			attributeObj = attr.getAttribute(attributeKey);
			// A non-null value is either an embedded button panel, an in-text component or some
			// other attribute value; a character with no attributes takes the null branch further
			// down. Both plain branches escape text the same way.
			if (attributeObj!=null)
			{
				// An embedded button panel stands for one element; its type chooses how the
				// element is written.
				if (attributeObj instanceof MPButtonPanel)
				{
					element = ((MPButtonPanel)attributeObj).element;
					String command = element.type;

					//if element starts an itemize environment
					if (command.equals("itemize") || command.equals("enumerate"))
					{
						// Itemize and enumerate elements raise the count and their _end elements
						// lower it, so an item inside them gets no extra \begin{itemize}.
						openItemizations++;
					}

					//if element ends an itemize environment
					if (command.equals("itemize_end") || command.equals("enumerate_end"))
					{
						openItemizations--;
					}
					
					//if element item occurs, but it is recognized that no itemize environment is open, add begin itemize
					if (command.equals("item"))
					{
						//add \begin{itemize} in front of item and open itemize
						if (openItemizations<1)
						{
							// An item found with no list open gets its own itemize environment,
							// which is closed after the loop.
							retString+="\\begin{itemize}\n";
							openItemizations++;
						}
					}

					String commandLatexString = "";
					// Any type starting with "applet" is written from its fixed parameter slots
					// and bypasses the command table, so these types never reach openEnvironments.
					if (command.startsWith("applet"))
					{
						// appletNew is an environment with seven parameters followed by the
						// element's own text on the next line.
						if (command.equals("appletNew"))
						{
							commandLatexString = "\\begin{"+command+"}{"+element.parameter[0]+"}{"+element.parameter[1]+"}"+
							"{"+element.parameter[2]+"}{"+element.parameter[3]+"}{"+element.parameter[4]+"}"+
							"{"+element.parameter[5]+"}{"+element.parameter[6]+"}";
							commandLatexString+= "\n";
							commandLatexString+=element.text;
							commandLatexString+="\\end{"+command+"}";
						}
						else if (command.equals("applet") || command.equals("appletArc"))
						{
							// applet takes four parameters and appletArc five; both are plain
							// commands with no body.
							commandLatexString = "\\"+command+"{"+element.parameter[0]+"}{"+element.parameter[1]+"}{"+element.parameter[2]+"}{"+element.parameter[3]+"}";
							if (command.equals("appletArc"))
								commandLatexString += "{"+element.parameter[4]+"}";
						}
						else //other applet commands are environments, appletParam has one parameter less
						{
							// All other applet types are environments with five parameters, or
							// four for appletParam, followed by the element's text.
							commandLatexString = "\\begin{"+command+"}{"+element.parameter[0]+"}{"+element.parameter[1]+"}{"+element.parameter[2]+"}{"+element.parameter[3]+"}";
							if (!command.equals("appletParam"))
								commandLatexString += "{"+element.parameter[4]+"}";
							commandLatexString+= "\n";
							commandLatexString+=element.text;
							commandLatexString+="\\end{"+command+"}";
						}
						retString+=commandLatexString;
					}
					else
					{
						int commandPos;
						// Known commands are written from the command table: environments as
						// "\begin{name}", htmlbreak as a LaTeX line break "\\", and everything
						// else as "\name".
						if ((commandPos = mplCommands.getCommandIndex(command)) != -1)
						{
							if (mplCommands.environment[commandPos])
							{
								commandLatexString = "\\begin{"+command+"}";
								openEnvironments.add(command);
							}
							else if (command.equals("htmlbreak"))
							{
								commandLatexString = "\\\\";
							}
							else
							{
								commandLatexString = "\\"+command;
							}
							// One brace group is written for each parameter slot in the command
							// table, filled from the element's parameters in order; the element
							// must have at least that many parameters.
							if (mplCommands.parameter[commandPos].length != 0)
							{
								for (int j=0; j<mplCommands.parameter[commandPos].length; j++)
								{
									commandLatexString+="{"+element.parameter[j]+"}";
								}
							}
							// A text-taking command that is not an environment gets an open "{"
							// for the text that follows, and it is pushed so that its _end element
							// can close it.
							if (mplCommands.text[commandPos] && !mplCommands.environment[commandPos])
							{
								commandLatexString+="{";
								openEnvironments.add(command);
							}
							retString+=commandLatexString;

							// A command with no parameters and no text is followed by a space
							// unless the next character is already a space or a newline, so
							// "\name" is not run together with the next letter.
							if (mplCommands.parameter[commandPos].length == 0 && !mplCommands.text[commandPos])
							{
								try
								{
									if (
										!doc.getText(i+1,1).equals(" ") &&
										!doc.getText(i+1,1).equals("\n"))
										retString+=" ";
								}
								catch(Exception e) {e.printStackTrace();}
							}
						}
					}
					
					// An element type containing "_end" closes its base command: for example
					// "center_end" becomes "center". A text-taking command that is not an
					// environment gets "}", and anything else gets "\end{center}".
					if (command.indexOf("_end") != -1)
					{
						// Removes the four characters of the "_end" suffix; the base name must be
						// in the command table for the lookups below.
						command = command.substring(0, command.length()-4);
						int commandPos = mplCommands.getCommandIndex(command);
						if (mplCommands.text[commandPos] && !mplCommands.environment[commandPos])
						{
							commandLatexString = "}";
							retString += commandLatexString;
						}
						else
						{
							commandLatexString = "\\end{"+command+"}";
							retString += commandLatexString;
						}
						// Only mismatches are reported on the console; the LaTeX output is written
						// as it is either way.
						if (openEnvironments.size() == 0)
							System.out.println(command+" not opened");
						else if (openEnvironments.get(openEnvironments.size()-1).equals(command))
						{
							openEnvironments.remove(openEnvironments.size()-1);
						}
						else
						{
							System.out.println("found end of "+command+", but "+
								openEnvironments.get(openEnvironments.size()-1)+" not closed");
						}
					}
				}
				else if (attributeObj instanceof InTextComponent)
    			{
 					// In-text components supply their own LaTeX text.
 					retString += ((InTextComponent)attributeObj).getLatexText();
    			}
    			else 
				{
					// LaTeX special characters {, }, $, &, # and _ are written with a leading
					// backslash, while a backslash becomes \symbol{92} and a caret becomes
					// \symbol{94}. The en dash becomes "-", the ellipsis becomes "...", and the
					// euro sign becomes \euro.
					try
					{
						if (doc.getText(i,1).equals("{"))
						{
							retString+="\\"+doc.getText(i,1);
						}
						else
						if (doc.getText(i,1).equals("}"))
						{
							retString+="\\"+doc.getText(i,1);
						}
						else
						if (doc.getText(i,1).equals("$"))
						{
							retString+="\\"+doc.getText(i,1);
						}
						else
						if (doc.getText(i,1).equals("&"))
						{
							retString+="\\"+doc.getText(i,1);
						}
						else
						if (doc.getText(i,1).equals("#"))
						{
							retString+="\\"+doc.getText(i,1);
						}
						else
						if (doc.getText(i,1).equals("_"))
						{
							retString+="\\"+doc.getText(i,1);
						}
						else
						if (doc.getText(i,1).equals("\\"))
						{
							retString+="\\symbol{92}";
						}
						else
						if (doc.getText(i,1).equals("^"))
						{
							retString+="\\symbol{94}";
						}
						else
						if (doc.getText(i,1).charAt(0)=='\u2013')
						{
							retString+="-";
						}
						else
						if (doc.getText(i,1).charAt(0)=='\u2026')
						{
							retString+="...";
						}
						else
						if (doc.getText(i,1).equals("\u20AC"))
						{
							retString+="\\euro";
						}
						else
						if (doc.getText(i,1).equals("\"") || doc.getText(i,1).charAt(0)=='\u201C' || doc.getText(i,1).charAt(0)=='\u201E')
						{
							if (invertedCommasBegin)
							{
								retString+="\"`";
								invertedCommasBegin = false;
							}
							else
							{
								retString+="\"'";
								invertedCommasBegin = true;
							}
						}
						else
						{
							retString+=doc.getText(i,1);
						}
					}
					catch(Exception e) {e.printStackTrace();}
    			}
			}
			else 
			{
				// The same escaping as in the other plain branch, applied to characters that have
				// no attribute under the looked-up key.
				try
				{
					if (doc.getText(i,1).equals("{"))
					{
						retString+="\\"+doc.getText(i,1);
					}
					else
					if (doc.getText(i,1).equals("}"))
					{
						retString+="\\"+doc.getText(i,1);
					}
					else
					if (doc.getText(i,1).equals("$"))
					{
						retString+="\\"+doc.getText(i,1);
					}
					else
					if (doc.getText(i,1).equals("&"))
					{
						retString+="\\"+doc.getText(i,1);
					}
					else
					if (doc.getText(i,1).equals("#"))
					{
						retString+="\\"+doc.getText(i,1);
					}
					else
					if (doc.getText(i,1).equals("_"))
					{
						retString+="\\"+doc.getText(i,1);
					}
					else
					if (doc.getText(i,1).equals("\\"))
					{
						retString+="\\symbol{92}";
					}
					else
					if (doc.getText(i,1).equals("^"))
					{
						retString+="\\symbol{94}";
					}
					else
					if (doc.getText(i,1).charAt(0)=='\u2013')
					{
						retString+="-";
					}
					else
					if (doc.getText(i,1).charAt(0)=='\u2026')
					{
						retString+="...";
					}
					else
					if (doc.getText(i,1).equals("\u20AC"))
					{
						retString+="\\euro";
					}
					else
					if (doc.getText(i,1).equals("\"") || doc.getText(i,1).charAt(0)=='\u201C' || doc.getText(i,1).charAt(0)=='\u201E')
					{
						if (invertedCommasBegin)
						{
							retString+="\"`";
							invertedCommasBegin = false;
						}
						else
						{
							retString+="\"'";
							invertedCommasBegin = true;
						}
					}
					else
					{
						retString+=doc.getText(i,1);
					}
				}
				catch(Exception e) {e.printStackTrace();}
			}
    	}
    	
    	//at end of paragraph close bold
		if (bold)
		{
			// Groups still open when the range ends are closed in the same order as inside the
			// loop, with center last.
			bold = false;
			retString+="}";
		}

    	//at end of paragraph close italic
		if (italic)
		{
			italic = false;
			retString+="}";
		}

    	//at end of paragraph close highlight
		if (high)
		{
			high = false;
			retString+="}";
		}

    	//at end of paragraph close texttt (font family is courier (=monospaced))
    	if (texttt)
    	{
			texttt = false;
			retString+="}";
    	}

    	//at end of paragraph end textcolor
		if (textcolor)
		{
			textcolor = false;
			retString+="}";
		}

		if (center)
		{
			center = false;
			retString+="\\end{center}";
		}
		

		
		// Runs after all groups are closed, so umlauts and percent signs are converted everywhere
		// except inside rawhtml blocks.
		retString = resubstituteUmlauts(retString);
		
    	//in slideshowScripts " \n" and "\n\n" are collapsed into single line breaks
    	if (sourceElement.type.equals("slideshowScript"))
    	{
        	int pos;
        	// Each pass merges one pair, so runs shrink step by step: "a \n\n\nb" becomes
        	// "a\n\n\nb" and then "a\nb".
        	while((pos = retString.indexOf(" \n")) != -1)
        	{
        		retString = retString.substring(0,pos)+"\n"+retString.substring(pos+2);
        	}
        	while((pos = retString.indexOf("\n\n")) != -1)
        	{
        		retString = retString.substring(0,pos)+"\n"+retString.substring(pos+2);
        	}
    	}
    	
    	
    	//close open itemize environments
    	for (int i=0; i<openItemizations; i++)
    	{
    		// Each unclosed list gets \end{itemize} on its own line; a newline is added first if
    		// the output does not already end with one.
    		if (retString.endsWith("\n")==false)
    			retString += "\n";
    		retString += "\\end{itemize}"+"\n";
    	}
    	
    	//print environments that are not closed
		while (openEnvironments.size() > 0)
		{
			// Reports every command still open, innermost first, and leaves the returned LaTeX
			// unchanged.
			System.out.println(openEnvironments.remove(openEnvironments.size()-1)+" not closed");
		}

    	return retString;
    }




    /**
     * Inserts a space at the caret and removes it at once, with caret and undo handling switched
     * off, so the edit is not recorded as an undo step.
     */
    public void updateTextPane()
    {

    	// Saved so that document listeners are switched back on only if they were on before this
    	// call.
    	boolean areDocumentListenersActivated = mainFrame.documentListenersActivated;

    	//deactivate listeners while adding/removing the dummy string
    	mainFrame.documentListenersActivated = false;
    	caretListenerActivated = false;
    	undoableEditListenerActivated = false;
    	
		try
		{ 
	    	//insert a dummy string before the cursor and remove it directly thereafter to trigger a retranslation
			getDocument().insertString(getCaretPosition(), " ", getStyle("default"));
			// Document listeners are re-enabled between the insert and the remove, so only the
			// removal reaches them.
			if (areDocumentListenersActivated)
				mainFrame.documentListenersActivated = true;
			// Removes the character just before the caret, which is the space inserted above once
			// the caret has moved past it.
			getDocument().remove(getCaretPosition()-1, 1);
		}
		catch(Exception exc) {exc.printStackTrace();}
		finally
		{
			//reset listener status
	    	undoableEditListenerActivated = true;
	    	caretListenerActivated = true;
		}
    }

    /**
     * Inserts and removes a space at every position from 0 to the document length, leaving the
     * text unchanged; all three listener flags are off throughout.
     */
    public void updateTextPaneAll()
    {
    	// Unlike updateTextPane, the finally block always sets the frame's document-listener flag
    	// to true, whatever its state was before the call.
    	mainFrame.documentListenersActivated = false;
    	caretListenerActivated = false;
    	undoableEditListenerActivated = false;
    	
		try
		{ 
	    	//insert a dummy string at every position and remove it directly thereafter to trigger a retranslation
			for (int i=0; i<=getDocument().getLength(); i++)
			{
				// Each insert is undone right away, so the document length, and with it the loop
				// bound, is the same on every pass.
				getDocument().insertString(i, " ", getStyle("default"));
				getDocument().remove(i, 1);
			}
		}
		catch(Exception exc) {exc.printStackTrace();}
		finally
		{
	    	//reset listener status
	    	mainFrame.documentListenersActivated = true;
	    	undoableEditListenerActivated = true;
	    	caretListenerActivated = true;
		}
    }
    
	/**
	 * set Selection colors of in text components
	 */
    final void setSelectionColors(boolean hasFocus)
	{
		// Marks each in-text component as selected when the pane has focus and the component's
		// position lies in [selectionStart, selectionEnd); all others are unmarked.
		int i;
		Object attributeKey = new Object();

		for (i=0; i<doc.getLength(); i++)
		{
			Enumeration en = doc.getCharacterElement(i).getAttributes().getAttributeNames();
			// The same "component" key search as in getTextElements; the key is kept once found,
			// for the rest of the pass.
			while (en.hasMoreElements() && !attributeKey.toString().equals("component"))
			{
				attributeKey = en.nextElement();
			}
			Object attributeObj = doc.getCharacterElement(i).getAttributes().getAttribute(attributeKey);
			if (attributeObj!=null && attributeObj instanceof InTextComponent)
			{
				if (i>=getSelectionStart() && i<getSelectionEnd() && hasFocus)
					((InTextComponent)attributeObj).setSelected(true, this);
				else
					((InTextComponent)attributeObj).setSelected(false, this);
			}
		}
	}


    /**
     * Converts umlauts, ß and unescaped percent signs to LaTeX outside
     * \begin{rawhtml}...\end{rawhtml} blocks, and copies those blocks unchanged.
     */
    private String resubstituteUmlauts(String txt)
    {
    	String str = "";
    	String retString = "";
    	int pos;
    	
    	// Each pass converts the text before the next rawhtml block, appends that block unchanged,
    	// and continues after "\end{rawhtml}", which is 13 characters long.
    	while((pos = txt.indexOf("\\begin{rawhtml}")) != -1)
    	{
    		str = txt.substring(0, pos);
    		txt = txt.substring(pos);

    		//substitute html %-mark
          	while((pos = str.indexOf("%")) != -1)
          	{
          		// Every % is first turned into a 13-character marker; replacing % with \% directly
          		// would leave a % that indexOf finds again on every pass.
          		str = str.substring(0,pos)+"#dummyString0"+str.substring(pos+1);
          	}

       		while((pos = str.indexOf("#dummyString0")) != -1)
       		{
       			// A marker after a backslash was already escaped and becomes "%" again; any other
       			// marker becomes "\%". For example, "50% and 5\%" becomes "50\% and 5\%".
       			if (pos!=0 && str.charAt(pos-1) == '\\')
       				str = str.substring(0,pos)+"%"+str.substring(pos+13);
       			else
       				str = str.substring(0,pos)+"\\%"+str.substring(pos+13);
       		}

    		//substitute ä
         	while((pos = str.indexOf("\u00E4")) != -1)
         	{
         		// Each umlaut becomes a LaTeX accent command, for example ä becomes \"a; ß below
         		// becomes {\ss}.
         		str = str.substring(0,pos)+"\\\"a"+str.substring(pos+1);
         	}
         	//substitute ö
         	while((pos = str.indexOf("\u00F6")) != -1)
         	{
         		str = str.substring(0,pos)+"\\\"o"+str.substring(pos+1);
         	}
         	//substitute ü
         	while((pos = str.indexOf("\u00FC")) != -1)
         	{
         		str = str.substring(0,pos)+"\\\"u"+str.substring(pos+1);
         	}
         	//substitute Ae
         	while((pos = str.indexOf("\u00C4")) != -1)
         	{
         		str = str.substring(0,pos)+"\\\"A"+str.substring(pos+1);
         	}
         	//substitutre Oe
         	while((pos = str.indexOf("\u00D6")) != -1)
         	{
         		str = str.substring(0,pos)+"\\\"O"+str.substring(pos+1);
         	}
         	//substitute Ue
         	while((pos = str.indexOf("\u00DC")) != -1)
         	{
         		str = str.substring(0,pos)+"\\\"U"+str.substring(pos+1);
         	}
         	
         	//substitute double-s
         	while((pos = str.indexOf("\u00DF")) != -1)
         	{
         		str = str.substring(0,pos)+"{\\ss}"+str.substring(pos+1);
         	}
 
         	//check weather latexEnvironment is closed
        	if ((pos = txt.indexOf("\\end{rawhtml}")) == -1)
        	{
        		//if there is no end position just end with the rest of the string
        		retString += str+txt;
     			// When a rawhtml block has no end, the rest of the text is appended without
     			// conversion and the loop stops; the empty txt then skips the tail handling below.
     			txt = "";
        		break;
        	}

			//the string of the latexEnvironment is now completly translated and must no more be considered
        	retString += str+txt.substring(0,pos+13);
        	
         	//consider the rest of the string
        	txt = txt.substring(pos+13);
    	}

    	// Text after the last rawhtml block, or the whole text if there is no such block, gets the
    	// same conversions as above.
    	if (!txt.equals(""))
    	{
    		//consider the rest of the string
    		str=txt;

        	//substitute html %-mark
          	while((pos = str.indexOf("%")) != -1)
          	{
          		str = str.substring(0,pos)+"#dummyString0"+str.substring(pos+1);
          	}

       		while((pos = str.indexOf("#dummyString0")) != -1)
       		{
       			if (pos!=0 && str.charAt(pos-1) == '\\')
       				str = str.substring(0,pos)+"%"+str.substring(pos+13);
       			else
       				str = str.substring(0,pos)+"\\%"+str.substring(pos+13);
       		}

    		//substitute ä
         	while((pos = str.indexOf("\u00E4")) != -1)
         	{
         		str = str.substring(0,pos)+"\\\"a"+str.substring(pos+1);
         	}
         	//substitute ö
         	while((pos = str.indexOf("\u00F6")) != -1)
         	{
         		str = str.substring(0,pos)+"\\\"o"+str.substring(pos+1);
         	}
         	//substitute ü
         	while((pos = str.indexOf("\u00FC")) != -1)
         	{
         		str = str.substring(0,pos)+"\\\"u"+str.substring(pos+1);
         	}
         	//substitute Ae
         	while((pos = str.indexOf("\u00C4")) != -1)
         	{
         		str = str.substring(0,pos)+"\\\"A"+str.substring(pos+1);
         	}
         	//substitutre Oe
         	while((pos = str.indexOf("\u00D6")) != -1)
         	{
         		str = str.substring(0,pos)+"\\\"O"+str.substring(pos+1);
         	}
         	//substitute Ue
         	while((pos = str.indexOf("\u00DC")) != -1)
         	{
         		str = str.substring(0,pos)+"\\\"U"+str.substring(pos+1);
         	}
         	
         	//substitute double-s
         	while((pos = str.indexOf("\u00DF")) != -1)
         	{
         		str = str.substring(0,pos)+"{\\ss}"+str.substring(pos+1);
         	}

         	retString+=str;
    	}
    	return retString;
    }
    
    /**
     * Returns the object stored under the "component" attribute at position i, such as an
     * MPButtonPanel or InTextComponent.
     */
    public Object getTextElementAtPos(int i)
    {
    	StyledDocument doc = getStyledDocument();
    	Object attributeKey = new Object();
		Object attributeObj = new Object();
		Element charElem = doc.getCharacterElement(i);
		AttributeSet attr = charElem.getAttributes();
		Enumeration en = attr.getAttributeNames();
		// If the character has no "component" attribute, the search ends on its last attribute
		// name, and the value of that attribute is returned. For an empty attribute set the result
		// is null.
		while (en.hasMoreElements() && !attributeKey.toString().equals("component"))
		{
			attributeKey = en.nextElement();
		}
		attributeObj = attr.getAttribute(attributeKey);
		return (Object)attributeObj;
    }

    
	/**
	 * Drags whose first flavor is a file list are left to this class; all other drags are passed
	 * to the original drop target, so normal text drag and drop still works.
	 */
	public void dragEnter(DropTargetDragEvent e)
	{
		DataFlavor[] flavors = e.getCurrentDataFlavors();
		if(flavors==null)
			return;
		if (!flavors[0].isFlavorJavaFileListType())
		{
			defaultDropTarget.dragEnter(e);
		}
	}
	public void dragOver(DropTargetDragEvent e)
	{
		DataFlavor[] flavors = e.getCurrentDataFlavors();
		if(flavors==null)
			return;
		if (!flavors[0].isFlavorJavaFileListType())
		{
			defaultDropTarget.dragOver(e);
		}
	}
	/**
	 * Exit events are always passed on; any exception from the original target is ignored.
	 */
	public void dragExit(DropTargetEvent e)
	{
		try
		{
			defaultDropTarget.dragExit(e);
		}
		catch (Exception e2)
		{
			//can give null-pointer
		}
	}
	
	/**
	 * Inserts each dropped JPEG or GIF file, checked by file-name suffix, as an image element at
	 * the caret. Drops with no file-list flavor go to the original drop target.
	 */
	public void drop(DropTargetDropEvent e)
	{
		DataFlavor[] flavors = e.getCurrentDataFlavors();
		if(flavors==null)
			return;
		boolean dropCompleted = false;
		// Every flavor is checked, not only the first, so a file list offered after other flavors
		// is still found.
		for (int i=0; i <flavors.length; i++)
		{
		    if (flavors[i].isFlavorJavaFileListType())
		    {
		    	Transferable transferable = e.getTransferable();
		    	try
		    	{
		    		// The drop is accepted as a copy before the data is read; files with other
		    		// suffixes are skipped without any message.
		    		e.acceptDrop(DnDConstants.ACTION_COPY);
		    		List list = (List)transferable.getTransferData(flavors[i]);

		    		for (Iterator iterator = list.iterator(); iterator.hasNext(); )
		    		{
		    			File file = (File)iterator.next();

		    			if (file.getName().toLowerCase().endsWith("jpg") ||
		    				file.getName().toLowerCase().endsWith("jpeg") ||
		    				file.getName().toLowerCase().endsWith("gif"))
		    			{
		    				String relFilePath;

		        			//remember last image directory
		        			mainFrame.currentImageDir = file.getParentFile();

		    				//if file was taken from the module folder, just use the local filepath
		    				if (file.getParent().indexOf(mainFrame.moduleDir)==0 && !mainFrame.moduleDir.equals(""))
		    					relFilePath = "../"+(file.toString()).substring(mainFrame.moduleDir.length()).replace('\\', '/');
		    				else
		    				{
		    					// Images outside the module directory are copied into it through
		    					// the frame, and the path then points to the returned name under
		    					// ../ModImgs/.
		    					String fileName = mainFrame.copyFile(file, "Image", this);
		    					relFilePath = "../ModImgs/" + fileName;			    					
		    				}

		    				//insert an image MPButtonPanel into this text pane
		    				MPElement element = new MPElement(mainFrame, "image");
		    				element.parameter[0] = relFilePath;

		    				// The image element's path is its first parameter, and the button
		    				// panel uses the command-table entry for "image".
		    				MPButtonPanel buttonPanel = new MPButtonPanel(mainFrame, mplCommands.getCommandIndex("image"), element);
		    				// insertComponent places the panel at the caret, where getTextElements
		    				// later finds it under the "component" attribute.
		    				insertComponent(buttonPanel);
		    			} 		
		    		}
		    		// Set even when no file was an image; only an exception leaves it false, which
		    		// hands the drop to the original target.
		    		dropCompleted = true;
		    	}
		    	catch (Exception ex)
		    	{
		    		ex.printStackTrace();
		    	}
		    }
		}
		if (!dropCompleted)
			defaultDropTarget.drop(e);
	}
	
	/**
	 * Like dragEnter, only changes for non-file drags are passed to the original drop target.
	 */
	public void dropActionChanged(DropTargetDragEvent e)
	{
		DataFlavor[] flavors = e.getCurrentDataFlavors();
		if(flavors==null)
			return;
		if	(!flavors[0].isFlavorJavaFileListType())
		{
			defaultDropTarget.dropActionChanged(e);
		}
	}
}
