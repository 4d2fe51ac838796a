/*
 * Runs a complete spell check of the open document as soon as it is constructed. It loads the word
 * lists from the Dictionary directory into one lookup map, opens user.dic for appending, and walks
 * every node of the document tree. For each node it checks the element's text and checkable
 * parameters, plus any button panels, tables, multiple-choice panels and HTML panels embedded in
 * them, using a queue with a parallel index path for each queued item. On an unknown word,
 * findTextComponent follows that path back to the visible component, and openUserDialog lets the
 * user ignore, replace, store the word or cancel. The main frame's document listeners are switched
 * off for the run and restored at the end or on cancel.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

//--------------------------------------------------------------------------
//   Checks the spelling
//--------------------------------------------------------------------------
public class SpellChecker {
	
	TeachTool mainFrame;
	
	/**
	 * Read in this order from the Dictionary directory; only user.dic may be missing, and any
	 * other unreadable file stops the check before it starts. user.dic is both read here and
	 * appended to later.
	 */
	String[] dictionaries = { "abkuerzungen.dic", "additional.dic", "astronomie.dic",
                            "biologie.dic", "chemie.dic", "computer.dic",
	                 		"de_neu.dic", "elektronic.dic", "geographie.dic",
	                 		"geologie.dic", "informatik.dic", "mathematik.dic",
	                 		"medizin.dic", "namen.dic", "organisationen.dic",
	                 		"physik.dic", "recht.dic", "remove.dic",
	                 		"tex_de.dic", "vornamen.dic", "user.dic",
	                 		"wirtschaft.dic" };
	                 		
	/**
	 * Used as a set: every known word maps to Integer 1 and only key presence is tested. Ignore
	 * and Add to Dictionary also put words here, so such a word is not reported again in the same
	 * run.
	 */
	HashMap knownWordsMap = new HashMap();
	
	/**
	 * Opened in append mode by checkSpell and closed when the run finishes or is cancelled.
	 */
	BufferedWriter userDictionary = null;
	
	/**
	 * Work queue for the current tree node: the item at index 0 is being checked, and embedded
	 * objects found in its text are appended at the end.
	 */
	Vector uncheckedElements = new Vector();
	
	/**
	 * Runs in parallel with uncheckedElements: entry k is the index path of queued item k. The
	 * first index is -1 for the element text or a parameter number; after it come 1-based numbers
	 * of embedded objects, each followed by the text, parameter, cell or choice index inside that
	 * object. For example, [-1, 1, -1] means the text of the first embedded object in the
	 * element's text.
	 */
	Vector elementPosition = new Vector();
	
	/**
	 * Lowercase parameter names whose values are never spell checked.
	 */
	Vector uncheckableParameters = new Vector();
	/**
	 * Entries must be lowercase, because parameter names are lowercased before the lookup.
	 */
	String[] uncheck = {  "label", "width", "height", "points", "length",
	                      "imagename", "model (e.g.: rgb)", "identifier",
	                      "class file name", "codebase (directory)", "name",
	                      "value", "elementname", "loop",
	                      "showfirstelement (true/false)", "showlastelement",
	                      "color", "front page image (180x283)",
	                      "small image (90x140)", "draftmode (true/false)",
	                      "jar file name", "image 1", "image 2",
	                      "name of inputfield", "javascript",
	                      "length of inputfield", "name of equation",
	                      "default display", "background color", "filename",
	                      "true/false" };
	
	/**
	 * Component that received the previous misspelling selection; that selection is cleared before
	 * a new word is marked.
	 */
	JTextComponent lastTextComponent = null;
	/**
	 * Set by findTextComponent to the embedded object holding the misspelling, or null when the
	 * word lies directly in the main or parameter pane; openUserDialog branches on it.
	 */
	Object textElementWithMisspelling = null;
	/**
	 * Element whose string gets the replacement; it stays null for a multiple-choice question.
	 */
	MPElement elementWithMisspelling = null;
	/**
	 * -1 selects the element's text; any other value is a parameter index.
	 */
	int elementParamNumberWithMisspelling = -2;
	/**
	 * Set by getTextElementByNumber; this single character is selected when the word sits inside
	 * an embedded object and so cannot be selected itself.
	 */
	int textElementPos; // position of the component in textPane, which contains
	                    // the misspelling
	
	//--------------------------------------------------------------------------
	//   Constructor
	//--------------------------------------------------------------------------
	
	public SpellChecker(TeachTool mainFrameName) {
		
		mainFrame = mainFrameName;
		
		for (int i = 0; i < uncheck.length; i++)
			uncheckableParameters.add(uncheck[i]);
		
		// The whole check runs inside the constructor; when a required dictionary cannot be read,
		// nothing else happens.
		if (! readDictionaries())
			return;
		
		checkSpell();
		
	}
	
	//--------------------------------------------------------------------------
	//   Read dictionaries
	//--------------------------------------------------------------------------
	
	private boolean readDictionaries() {
	
		String thisLine;
		BufferedReader in = null;
		
		for (int i = 0; i < dictionaries.length; i++) {
			
			try {
				
				// Relative path, so it resolves against the working directory.
				File file = new File("Dictionary" + File.separator + dictionaries[i]);
				
				in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "8859_1"));
				
				// Each line holds one word; a line containing '%' is not added.
				while ((thisLine = in.readLine()) != null) {
					
					if (thisLine.indexOf("%") == -1) {
						
						// A word found in several files keeps its first entry; the stored value is
						// never read.
						if (knownWordsMap.get(thisLine) == null)
							knownWordsMap.put(thisLine, new Integer(1));
					}
				}
				
				in.close();
				
			} catch (Exception e) {
				
				// if "user.dic" does not exist, it will be created later.
				// So, we don't have to quit the spelling check.
				
				try {
					if (in != null)
						in.close();
				} catch (IOException io) {
				}
				
				// Any failure other than on user.dic prints the trace and returns false, so later
				// dictionaries are not read and checkSpell never runs.
				if (! dictionaries[i].equals("user.dic")) {
					
					e.printStackTrace();
					return false;
				}
			}
		}
		
		return true;
	}
	
	//--------------------------------------------------------------------------
	//   Spell Check
	//--------------------------------------------------------------------------
	
	private void checkSpell(){
		
		DefaultMutableTreeNode n;
		// Scratch pane that renders element text and parameters for tokenizing; it is replaced
		// after tables and HTML panels, because tPane then points at a table cell or shares a
		// foreign document.
		MPTextPane tPane = new MPTextPane(mainFrame);
		MPElement element;
		
		MPLatexCommands mplCommands = mainFrame.mplCommands;
		
		int commandPos;
		
		try{
			
			File file = new File("Dictionary/user.dic");
			
			// If the output file is rejected, the check ends before the listener flag is touched.
			if (FileUtils.checkOutputFile(file, mainFrame) == false)
				return;
				
			// The second argument appends, so added words build up across runs.
			userDictionary = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "8859_1"));
			
		}catch(IOException e){
			
			e.printStackTrace();
			
			try{
				if (userDictionary != null)
					userDictionary.close();
			}
			catch(IOException io){ io.printStackTrace(); }
			
			return;
		}
		
		// Put the text to the arrays
		
		mainFrame.tPane.getText();
		mainFrame.pPane.getTextParameters();
		
		// Check the Sections
		
		boolean areDocumentListenersActivated = mainFrame.documentListenersActivated;
		// The previous value is kept and restored at the end, or by checkTextPane on cancel.
		mainFrame.documentListenersActivated = false;
		
		// getNextNode walks the tree depth-first from the root, and every node's queue is fully
		// emptied before the next node starts.
		for (n = mainFrame.docStruct.tree.rootNode; n != null; n = n.getNextNode()) {
			
			element = (MPElement)n.getUserObject();
			
			// These element types are skipped entirely at the top level.
			if (element.type.equals("onlyinhtml") || element.type.equals("label") || element.type.equals("input"))
				continue;
				
			// queue the element of this tree node
			uncheckedElements.add(element);
			// A top-level element starts with an empty index path.
			elementPosition.add(new Vector());
			
			while (uncheckedElements.size() > 0) {
				
				Vector currentElementPosition = (Vector)elementPosition.get(0);
				
				// A button panel is checked through the element it wraps, exactly like a tree
				// element.
				if ( uncheckedElements.get(0) instanceof MPElement ||
				     uncheckedElements.get(0) instanceof MPButtonPanel) {
					
					if (uncheckedElements.get(0) instanceof MPElement)
						element = (MPElement)uncheckedElements.get(0);
					else // uncheckedElements.get(0) is MPButtonPanel, not MPTable
						element = ((MPButtonPanel)uncheckedElements.get(0)).element;
					
					commandPos = mplCommands.getCommandIndex(element.type);
					
					// A type not found in the command table yields -1: nothing of it is checked,
					// but it is still dequeued.
					if (commandPos != -1) {
						
						// One trailing path slot is added only when something will be checked; it
						// is overwritten with -1 or the parameter index before each check.
						if (mplCommands.text[commandPos] || mplCommands.parameter[commandPos].length > 0)
							currentElementPosition.add(null);
						
						if (mplCommands.text[commandPos]) {
							
							// Set before getElements, because getElements copies this path for the
							// objects it queues.
							currentElementPosition.set(currentElementPosition.size()-1, new Integer(-1));
							
							tPane.setTextElements(element.text);
							getElements(tPane);
							
							// False means the user cancelled; checkTextPane has already restored
							// the flag and closed user.dic, and the final message is not shown.
							if (checkTextPane(tPane, n, areDocumentListenersActivated) == false)
								return;
						}
						
						for (int i = 0; i < mplCommands.parameter[commandPos].length; i++) {
							
							currentElementPosition.set(currentElementPosition.size()-1, new Integer(i));
							
							// The slot is set before the skip test, and the next parameter
							// overwrites it.
							String paramName = mplCommands.parameter[commandPos][i].toLowerCase();
							if (uncheckableParameters.indexOf(paramName) != -1)
								continue; // don't check parameters in uncheckableParameters
							
							tPane.setTextElements(element.parameter[i]);
							getElements(tPane);
							
							if (checkTextPane(tPane, n, areDocumentListenersActivated) == false)
								return;
						}
					}
					
				} else if (uncheckedElements.get(0) instanceof MPTable) {
					
					MPTable table = (MPTable)uncheckedElements.get(0);
					
					// Trailing slot for the cell index.
					currentElementPosition.add(null);
					
					for (int i = 0; i < table.cellVector.size(); i++) {
						
						currentElementPosition.set(currentElementPosition.size()-1, new Integer(i));
						
						// The table's own cell panes are checked, so getElements queues objects
						// embedded in cells, and replacements land in the real cells.
						tPane = (MPTextPane)table.cellVector.get(i);
						getElements(tPane);
						if (checkTextPane(tPane, n, areDocumentListenersActivated) == false)
							return;
					}
					
					// A fresh pane is needed so later setTextElements calls do not load text into
					// the last table cell.
					tPane = new MPTextPane(mainFrame);
					
				} else if (uncheckedElements.get(0) instanceof MultipleChoicePanel) {
					
					MultipleChoicePanel mcPanel = (MultipleChoicePanel)uncheckedElements.get(0);
					
					// The question goes into a synthetic multiplechoice element as parameter 0
					// with path tail -1, and each choice is queued with its index.
					// findTextComponent reads -1 as the question and any other value as a choice.
					element = new MPElement(mainFrame, "multiplechoice");
					element.parameter[0] = mcPanel.questionString;
					uncheckedElements.add(element);
					elementPosition.add(new Vector((Vector)elementPosition.get(0)));
					((Vector)elementPosition.lastElement()).add(new Integer(-1));
					
					for (int i = 0; i < mcPanel.choicesVector.size(); i++) {
						uncheckedElements.add(mcPanel.choicesVector.get(i));
						elementPosition.add(new Vector((Vector)elementPosition.get(0)));
						((Vector)elementPosition.lastElement()).add(new Integer(i));
					}
					
				} else if (uncheckedElements.get(0) instanceof OnlyInHtmlPanel) {
					
					// check the document of the HTML editor pane
					
					OnlyInHtmlPanel htmlPanel = (OnlyInHtmlPanel)uncheckedElements.get(0);
					
					// The pane takes over the HTML editor's document instead of a copy; the
					// embedded objects of that document are not queued.
					tPane.setDocument(htmlPanel.editorPane.getDocument());
					
					if (checkTextPane(tPane, n, areDocumentListenersActivated) == false)
						return;
					
					// Replaced so the scratch pane no longer holds the editor's document.
					tPane = new MPTextPane(mainFrame);
				}
				
				// The head is removed only after checking, because findTextComponent reads
				// elementPosition.get(0) while a word is reported.
				uncheckedElements.remove(0);
				elementPosition.remove(0);
			}
		}
		
		// Reached only when no dialog was cancelled.
		JOptionPane.showMessageDialog(mainFrame,
		                              mainFrame.loc("Spell Check finished"),
		                              mainFrame.loc("Spell Check"),
		                              JOptionPane.INFORMATION_MESSAGE);
		
		// Restores the listeners only if they were on before the run.
		if (areDocumentListenersActivated)
			mainFrame.documentListenersActivated = true;
		
		try{ userDictionary.close(); }
		catch(IOException e){ e.printStackTrace(); }
		
	}
	
	//--------------------------------------------------------------------------
	//   Checks the words of a text pane
	//--------------------------------------------------------------------------
	
	private boolean checkTextPane(MPTextPane tPane, DefaultMutableTreeNode node, boolean areDocumentListenersActivated) {
		
		String word;
		boolean isUnknownWord;
		JTextComponent tComponent;
		
		String txt = tPane.getText();
		
		// Replace non-breaking spaces by spaces (they are no separators)
		
		txt = txt.replace((char)160, ' ');
		
		// Create a StringTokenizer which tokenize the text with those
		// sperators - all special characters and some special cases
		
		StringTokenizer st = new StringTokenizer(txt, " {}\n\r()_[]\\,;<>+*/=^0123456789|?$!.:\"\'`\u00b4~\t\u00a7\u201e\u201c\u2019\u201d\u201a\u2018");
		
		// Search start for the current token, advanced by token length plus one after each token
		// of two or more characters. For example, "Der Hund" gives 0 for "Der" and 4 for "Hund".
		int wordPos = 0;
		
		while (st.hasMoreTokens()) {
			
			String originalWord = word = st.nextToken();
			
			// Single-character tokens are never looked up and do not move wordPos.
			if(word.length() > 1){
				
				isUnknownWord = true;
				
				// At most three rounds: each round tries the word as is and with its first letter
				// lowercased, and between rounds a leading and then a trailing hyphen are
				// stripped. For "-Haus-", round 0 misses and gives "Haus-", round 1 gives "Haus",
				// and round 2 finds it. For "Haus-", i is bumped to 1 inside round 0, so both
				// strips happen in one round.
				for (int i = 0; i < 3; i++) {
					
					if (knownWordsMap.get(word) != null) {
						
						isUnknownWord = false;
						break;
					}
					
					if (knownWordsMap.get(word.substring(0, 1).toLowerCase() + word.substring(1, word.length())) != null) {
						
						isUnknownWord = false;
						break;
					}
					
					if (i == 0) { // word begins with '-'
						if (word.startsWith("-"))
							word = word.substring(1);
						else
							i++;
					}
					
					if (i == 1) { // word ends with '-'
						if (word.endsWith("-"))
							word = word.substring(0, word.length() - 1);
						else
							i++;
					}
					
					// A token stripped below two characters, such as "-a", counts as known.
					if (word.length() < 2) {
						isUnknownWord = false;
						break;
					}
				}
				
				
				if (isUnknownWord) {
					
					// select the treeNode which contains the misspelling
					
					mainFrame.docStruct.tree.setSelectionPath(new TreePath(node.getPath()));
					mainFrame.docStruct.tree.scrollPathToVisible(new TreePath(node.getPath()));
					
					tComponent = findTextComponent();
					
					if (lastTextComponent != null) // remove selection from last TextComponent
						lastTextComponent.select(0, 0);
					
					lastTextComponent = tComponent;
					
					// The word lies directly in the pane: the component's full text is searched
					// from wordPos for the unstripped token, and that match is selected.
					if (textElementWithMisspelling == null) {
						
						Document doc = tComponent.getDocument();
						
						try{
							int beg = doc.getText(0, doc.getLength()).indexOf(originalWord, wordPos);
							int end = doc.getText(0, doc.getLength()).indexOf(originalWord, wordPos) + originalWord.length();
							tComponent.select(beg, end);
						}catch(BadLocationException e){ e.printStackTrace(); }
						
						tComponent.requestFocus();
						
					} else {
						
						// Inside an embedded object, only the object's character at textElementPos
						// is selected.
						tComponent.select(textElementPos, textElementPos + 1);
					}
					
					// Cancel or a closed dialog restores the listener flag, closes user.dic and
					// returns false, which makes checkSpell stop.
					if (openUserDialog(originalWord, wordPos, tComponent) == false){
						
						if (areDocumentListenersActivated)
							mainFrame.documentListenersActivated = true;
						
						try{ userDictionary.close(); }
						catch(IOException e){ e.printStackTrace(); }
						
						return false;
					}
					
					// Forced off again after every dialog, since Replace turns the listeners on
					// for a while.
					mainFrame.documentListenersActivated = false;
				}
				
				// Known and unknown words both advance the offset.
				wordPos += originalWord.length() + 1;
			}
		}
		
		return true;
	}
	
	//--------------------------------------------------------------------------
	//   Finds the text component which contains the misspelling
	//--------------------------------------------------------------------------
	
	private JTextComponent findTextComponent() {
		
		JTextComponent tComponent = null;
		
		int pos;
		
		// The path of the queue head, which is the item currently being checked.
		Vector currentElementPosition = (Vector)elementPosition.get(0);
		
		textElementWithMisspelling = null;
		elementWithMisspelling = null;
		
		// The first index picks the main text pane (-1) or the parameter pane with that number.
		if (((Integer)currentElementPosition.get(0)).intValue() == -1)
			tComponent = mainFrame.tPane.textPane;
		else
			tComponent = mainFrame.pPane.paramTextPane[((Integer)currentElementPosition.get(0)).intValue()];
		
		// Each remaining index is an embedded-object number inside the current component; each
		// object kind reads its own following indices with ++i.
		for(int i = 1; i < currentElementPosition.size(); i++){
			
			pos = ((Integer)currentElementPosition.get(i)).intValue();
			
			Object textElement = getTextElementByNumber((MPTextPane)tComponent, pos);
			
			// For a button panel, the next index is -1 or a parameter number; the returned
			// component is the pane that contains the panel.
			if(textElement instanceof MPButtonPanel){
				
				textElementWithMisspelling = textElement;
				pos = ((Integer)currentElementPosition.get(++i)).intValue();
				elementWithMisspelling = ((MPButtonPanel)textElement).element;
				elementParamNumberWithMisspelling = pos;
				break;
			}else if(textElement instanceof MPTable){
				
				pos = ((Integer)currentElementPosition.get(++i)).intValue();
				tComponent = (MPTextPane)((MPTable)textElement).cellVector.get(pos);
				
			}else if(textElement instanceof MultipleChoicePanel){
				
				textElementWithMisspelling = textElement;
				pos = ((Integer)currentElementPosition.get(++i)).intValue();
				
				// -1 means the question, so elementWithMisspelling stays null.
				if(pos == -1)
					break;
				
				// Otherwise the index picks the choice, and the following one its parameter.
				elementWithMisspelling = (MPElement)((MultipleChoicePanel)textElement).choicesVector.get(pos);
				pos = ((Integer)currentElementPosition.get(++i)).intValue();
				elementParamNumberWithMisspelling = pos;
				break;
				
			}else if(textElement instanceof OnlyInHtmlPanel){
				
				textElementWithMisspelling = textElement;
				break;
			}else
				break;
		}
		
		return tComponent;
	}
	//--------------------------------------------------------------------------
	//   Queues the embedded elements of a text pane
	//--------------------------------------------------------------------------
	
	private void getElements(MPTextPane tPane) {
		
		StyledDocument doc = tPane.getStyledDocument();
		
		int textLength = doc.getLength();
		
		Object attributeObj;
		
		// Objects are numbered from 1 in document order, the same count getTextElementByNumber
		// uses. For example, a table at offset 5 and a button panel at 12 become numbers 1 and 2.
		int textElementNumber = 0;
		
		for (int i = 0; i < textLength; i++) {
			
			attributeObj = tPane.getTextElementAtPos(i);
			
			if ( attributeObj != null &&
			     (attributeObj instanceof MPButtonPanel ||
			     attributeObj instanceof MPTable ||
			     attributeObj instanceof MultipleChoicePanel ||
			     attributeObj instanceof OnlyInHtmlPanel)) {
				
				uncheckedElements.add(attributeObj);
				// Copies the head path, whose last slot the caller has just set, and appends the
				// object number.
				elementPosition.add(new Vector((Vector)elementPosition.get(0)));
				textElementNumber++;
				((Vector)elementPosition.lastElement()).add(new Integer(textElementNumber));
			}
		}
	}
	//--------------------------------------------------------------------------
	//   Returns the embedded element with the given number
	//--------------------------------------------------------------------------
	
	private Object getTextElementByNumber(MPTextPane tPane, int textElementNumber) {
		
		Object attributeObj;
		
		StyledDocument doc = tPane.getStyledDocument();
		
		int number = 0;
		
		int textLength = doc.getLength();
		
		for (int i = 0; i < textLength; i++) {
			
			attributeObj = tPane.getTextElementAtPos(i);
			
			if (attributeObj != null &&
			    (attributeObj instanceof MPButtonPanel ||
			    attributeObj instanceof MPTable ||
			    attributeObj instanceof MultipleChoicePanel ||
			    attributeObj instanceof OnlyInHtmlPanel)) {
				
				// Pre-increment makes the first match number 1; if fewer objects exist, null is
				// returned and findTextComponent stops the walk.
				if (textElementNumber == ++number) {
					
					textElementPos = i;
					
					return attributeObj;
				}
			}
		}
		
		return null;
	}
	
	//--------------------------------------------------------------------------
	//   Opens the dialog which is shown when a misspelling is found
	//--------------------------------------------------------------------------
	
	private boolean openUserDialog(String word, int wordPos, JTextComponent tComponent) {
		
		int retVal;
		
		// Two rows: a label and the word, then a label and the editable replacement. RELATIVE
		// marks the next-to-last cell and REMAINDER ends the row.
		GridBagLayout gridbag 	= new GridBagLayout();
		GridBagConstraints c 	= new GridBagConstraints();
		
		JTextField wordTextField = new JTextField(word);
		JLabel notInLabel = new JLabel(mainFrame.loc("Not in the Dictionary: "));
		JLabel wordLabel = new JLabel(word);
		JLabel replaceLabel = new JLabel(mainFrame.loc("Replace with: "));
		
		JPanel panel = new JPanel(gridbag);
		
		c.anchor	= GridBagConstraints.WEST;
		c.ipady		= 10;
		c.weightx	= 0;
		c.gridwidth	= GridBagConstraints.RELATIVE;
		gridbag.setConstraints(notInLabel, c);
		panel.add(notInLabel);
		c.weightx	= 1;
		c.fill		= GridBagConstraints.HORIZONTAL;
		c.gridwidth	= GridBagConstraints.REMAINDER; 	//end row
		gridbag.setConstraints(wordLabel, c);
		panel.add(wordLabel);
		
		c.weightx	= 0;
		c.gridwidth	= GridBagConstraints.RELATIVE;
		gridbag.setConstraints(replaceLabel, c);
		panel.add(replaceLabel);
		
		c.ipady = 0;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER; 	//end row
		gridbag.setConstraints(wordTextField, c);
		panel.add(wordTextField);
		
		// The result is the index of the chosen button (0 Ignore, 1 Replace, 2 Add, 3 Cancel);
		// closing the window yields JOptionPane.CLOSED_OPTION, which is handled like Cancel by the
		// final else.
		retVal = JOptionPane.showOptionDialog(mainFrame,
		                                      panel,
		                                      mainFrame.loc("Misspelling: ") + word,
		                                      JOptionPane.DEFAULT_OPTION,
		                                      JOptionPane.PLAIN_MESSAGE,
		                                      null, // Use default icon
		                                      new Object[] { mainFrame.loc("Ignore"),
		                                                     mainFrame.loc("Replace"),
		                                                     mainFrame.loc("Add to Dictionary"),
		                                                     mainFrame.loc("Cancel") },
		                                      mainFrame.loc("Ignore")); // focus button
		
		mainFrame.docStruct.tree.repaint();
		
		// Ignored words are kept in memory only, for the rest of this run.
		if (retVal == 0) {
			
			// Ignore
			// treat the word as known for the rest of the check
			
			knownWordsMap.put(word, new Integer(1));
			
		} else if (retVal == 1) {
			
			// Replace
			
			int pos;
			
			// Switched on only while the replacement is written, and off again at the end of this
			// branch.
			mainFrame.documentListenersActivated = true;
			
			if(textElementWithMisspelling == null){
				
				AttributeSet charAttr = null;
				
				// The start and attributes are captured before replaceSelection changes the
				// selection; afterwards the new text is selected and its attributes are reapplied
				// with replace set to true.
				int selectStart = tComponent.getSelectionStart();
				
				// remember the selection start and the character attributes,
				// to select the replacement and restore its attributes afterwards
				
				if(tComponent instanceof JTextPane)
					charAttr = ((JTextPane)tComponent).getStyledDocument().getCharacterElement(selectStart).getAttributes();
				
				tComponent.replaceSelection(wordTextField.getText());
				
				if(tComponent instanceof JTextPane){
					tComponent.select(selectStart, selectStart + (wordTextField.getText()).length());
					((JTextPane)tComponent).setCharacterAttributes(charAttr, true);
				}
				
			}else if(textElementWithMisspelling instanceof MPButtonPanel){
				
				// The first occurrence at or after wordPos in the element's text or parameter is
				// replaced. For "Ein Hasu und Hasu" the second "Hasu" has wordPos 13, so only that
				// one changes. If nothing is found, the string is stored back unchanged.
				String str = (elementParamNumberWithMisspelling == -1) ? elementWithMisspelling.text : elementWithMisspelling.parameter[elementParamNumberWithMisspelling];
				
				if((pos = str.indexOf(word, wordPos)) != -1)
					str = str.substring(0, pos) + wordTextField.getText() + str.substring(pos + word.length());
					
				if (elementParamNumberWithMisspelling == -1)
					elementWithMisspelling.text = str;
				else
					elementWithMisspelling.parameter[elementParamNumberWithMisspelling] = str;
				((MPButtonPanel)textElementWithMisspelling).refreshPanel();
				
				((MPTextPane)tComponent).getStyledDocument().setLogicalStyle(0, ((MPTextPane)tComponent).getStyledDocument().getLogicalStyle(0));
				
			}else if(textElementWithMisspelling instanceof MultipleChoicePanel){
				
				// A null element means the misspelling is in the question string.
				if(elementWithMisspelling == null){
					
					String str = ((MultipleChoicePanel)textElementWithMisspelling).questionString;
					
					if((pos = str.indexOf(word, wordPos)) != -1)
						str = str.substring(0, pos) + wordTextField.getText() + str.substring(pos + word.length());
						
					((MultipleChoicePanel)textElementWithMisspelling).questionString = str;
					((MultipleChoicePanel)textElementWithMisspelling).questionTextPane.setTextElements(str);
					
				}else{
					
					String str = elementWithMisspelling.parameter[elementParamNumberWithMisspelling];
					
					if((pos = str.indexOf(word, wordPos)) != -1)
						str = str.substring(0, pos) + wordTextField.getText() + str.substring(pos + word.length());
						
					elementWithMisspelling.parameter[elementParamNumberWithMisspelling] = str;
					((MultipleChoicePanel)textElementWithMisspelling).refreshChoicesPanel();
				}
				
				((MPTextPane)tComponent).getStyledDocument().setLogicalStyle(0, ((MPTextPane)tComponent).getStyledDocument().getLogicalStyle(0));
				
			}else if(textElementWithMisspelling instanceof OnlyInHtmlPanel){
				
				// The stored HTML string is edited, and the editor is refilled from its display
				// form.
				String str = ((OnlyInHtmlPanel)textElementWithMisspelling).htmlString;
				
				if((pos = str.indexOf(word, wordPos)) != -1)
					str = str.substring(0, pos) + wordTextField.getText() + str.substring(pos + word.length());
					
				((OnlyInHtmlPanel)textElementWithMisspelling).htmlString = str;
				((OnlyInHtmlPanel)textElementWithMisspelling).editorPane.setText(((OnlyInHtmlPanel)textElementWithMisspelling).htmlStringToDisplay());
				((OnlyInHtmlPanel)textElementWithMisspelling).editorPane.setCaretPosition(0);
				
				((MPTextPane)tComponent).getStyledDocument().setLogicalStyle(0, ((MPTextPane)tComponent).getStyledDocument().getLogicalStyle(0));
			}
			mainFrame.documentListenersActivated = false;
			
		} else if (retVal == 2) {
			
			// Add to User-Dictionary
			
			try{
				// One word per line; the text reaches user.dic through the buffer and is complete
				// once the writer is closed.
				userDictionary.write(word + "\n");
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			// Also known immediately for the rest of this run.
			knownWordsMap.put(word, new Integer(1));
		} else
			return false;
			
		// True lets checkTextPane continue with the next word.
		return true;
	}
}
