/*
 * Rebuilds the main frame's document tree from a LaTeX module file. parse() checks the first line,
 * resets the frame's panels and buttons, then reads line by line: it strips comments and
 * didactic-parameter lines, takes the command after each backslash, and reads its brace parameters
 * and body with helpers that pull further lines from the same reader. Elements referenced from
 * text (layers, subpages, infopages, slideshow scripts) are added as placeholder nodes and filled
 * in when their definitions appear later. Unknown commands are collected into the frame's
 * latexHeader. All helpers share and rewrite the fields thisLine, in, element, commandPos and txt,
 * so the order of calls decides what each one sees.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class MPLatexParser {
	/**
	 * Field initializers run before the constructor body, so the placeholder elements created in
	 * these initializers receive a null frame.
	 */
	TeachTool mainFrame=null;
	private File 	file;
	/**
	 * Reader, current line and line count form one cursor: every helper consumes from thisLine
	 * and, when it runs out, replaces it with the next line from in and increments lineNumber.
	 */
	BufferedReader 	in;
	String			thisLine;
	int				lineNumber;
	/**
	 * Element currently being filled; getParameters and getDidacticalParameters write into
	 * whatever this refers to at the time they run.
	 */
	MPElement		element=new MPElement(mainFrame, "dummy");
	/**
	 * Index into the mplCommands tables of the last recognized command; it stays -1 until one is
	 * found, and getDidacticalParameters skips all work while it is -1.
	 */
	int				commandPos=-1;
	/**
	 * Tree node that new placeholders for referenced elements are attached under: the last
	 * structure element added, or the node of the last resolved labeled element.
	 */
	DefaultMutableTreeNode labeledElementNode=new DefaultMutableTreeNode(new MPElement(mainFrame, "dummy"));
	/**
	 * Parallel to undefinedLabeledNodes: index j in both vectors describes the same placeholder,
	 * so entries are always added and removed in pairs.
	 */
	Vector			undefinedLabeledElements=new Vector();
	/**
	 * Collects placeholders once their definition has been parsed; parse() resets the two
	 * undefined vectors but not this one.
	 */
	Vector			definedLabeledElements=new Vector();
	Vector			undefinedLabeledNodes=new Vector();
	MPLatexCommands mplCommands;
	/**
	 * Scan cursor used only by getLabeledElements and getTextInBracketsOneLine.
	 */
	String 			txt;
	/**
	 * Carries the rawhtml state from one line to the next for deleteComments.
	 */
	boolean			inRawhtml=false;

	/** creates a parser for the LaTeX file of the main frame*/
	public MPLatexParser(TeachTool mainFrameName) {
		mainFrame=mainFrameName;
		// The command tables are taken from the frame once, so the frame must already hold
		// mplCommands when the parser is built.
		this.mplCommands=mainFrame.mplCommands;
	}
	
	/**
	 * Returns false for a wrong first line, an unplaceable command, or a file without
	 * \closeoutput. A missing file only shows a dialog and then falls through to the tree cleanup,
	 * which returns true.
	 */
	public boolean parse() {
		// Last resolved slideshowScript placeholder; \showFirstElement and \showLastElement write
		// into it, and before any script is resolved they write into this dummy.
		MPElement		actualSlideshowScript=new MPElement(mainFrame,"dummy");
		String			label="";
		String			defineElementString="";
		// chapterNode is the current chapter, and insertNode is the node that new structure
		// elements are added under.
		DefaultMutableTreeNode chapterNode=new DefaultMutableTreeNode(new MPElement(mainFrame, "dummy"));
		DefaultMutableTreeNode insertNode=new DefaultMutableTreeNode(new MPElement(mainFrame, "dummy"));
		boolean			unknownCommand=false;
		int				parameterPos=0;
		// Copied into parameter[7] of the init element, so \draftmode only has an effect when it
		// appears before \init.
		String			draftmode="false";
		boolean			foundEndOfDocument=false;
		file=mainFrame.latexFile;
		element=mainFrame.docStruct.tree.getSelectedElement();
		undefinedLabeledElements=new Vector();
		undefinedLabeledNodes=new Vector();
		// Shared page element: \page updates its number, and \nextpage or a new chapter replaces
		// it with a fresh one.
		MPElement		pageElement=new MPElement(mainFrame,"page");
		
		try {
			in = new BufferedReader(new FileReader(file));
			boolean file_is_ok=true;  //check if filestart and filecontents are ok
			lineNumber=0;
			// An empty file fails here, and the startsWith check below is skipped because
			// file_is_ok is already false.
			if ((thisLine=in.readLine())==null) file_is_ok=false;
			lineNumber++;
			// The header must begin with exactly this document class string, including the option.
			if ( file_is_ok && !(thisLine.startsWith("\\documentclass[10pt]{amsart}"))) {
				file_is_ok=false;
			}
			if (!file_is_ok) {
				JOptionPane.showMessageDialog(mainFrame,file.toString()+mainFrame.loc("\nis not a regular Module File!"));
				in.close();
				return false;
			}
			// Chapter overview checks are turned off while the tree is rebuilt and turned on again
			// after the cleanup pass.
			mainFrame.docStruct.tree.checkChapterOverview=false;
			mainFrame.docStruct.tree.clear();
			mainFrame.fileChanged=false;
			// The root node's element is reused as the target of \init; it is blanked first and
			// then typed "init".
			MPElement docStartElement=(MPElement) mainFrame.docStruct.tree.rootNode.getUserObject();
			docStartElement.type="";
			docStartElement.parameter[0]="";
			mainFrame.setTitle("teachTool");
			mainFrame.fbPanel.enableButtons(false);
			mainFrame.tPane.removeCatchphrase();
			mainFrame.tPane.removeEditorButton();
			mainFrame.pPane.removeAll();
			mainFrame.tPane.textPane.setVisible(false);
			mainFrame.setChosenTextPane(null);
			mainFrame.menu.setTableMenuEnabled(false);
			mainFrame.sbPanel.checkButtonState();
			mainFrame.refreshModuleIconLabel();
			mainFrame.chapterOverv.checkState();
			mainFrame.fbPanel.cutButton.setEnabled(false);
			mainFrame.fbPanel.copyButton.setEnabled(false);
			mainFrame.fbPanel.pasteButton.setEnabled(false);
			mainFrame.menu.cutItem.setEnabled(false);
			mainFrame.menu.copyItem.setEnabled(false);
			mainFrame.menu.pasteItem.setEnabled(false);
			mainFrame.rightSplitPane.resetToPreferredSizes();
			
			mainFrame.labeledElements.resetDefinecolorElements();
			// The header is rebuilt from scratch out of the unknown commands found in this file.
			mainFrame.latexHeader="";
	
			docStartElement.type="init";
	
			lineLoop:
			while ((thisLine=in.readLine())!= null) {
				lineNumber++;
				// Didactic-parameter lines begin with %, so they must be read before
				// deleteComments would erase them.
				getDidacticalParameters();
				deleteComments();
				// A line can hold several commands; each pass cuts thisLine just after the next
				// backslash and handles one command.
				do {
					if (thisLine.indexOf("\\")==-1) {
						continue lineLoop;
					}
					thisLine=thisLine.substring(thisLine.indexOf("\\")+1);
					try {
						// The delimiters include braces, brackets, digits and operators, so the
						// token is the command name alone, for example "begin" from "begin{page}".
						StringTokenizer st=new StringTokenizer(thisLine," {}\n\t()_[]\\,;<>+-*/=^0123456789|?$");
						if (st.hasMoreTokens()) {
							unknownCommand=true;
							int environment=0; //0 = command, 1 = begin, 2 = end
							String command=st.nextToken();
							// Older command names are mapped to the names used in the command
							// tables.
							if (command.equals("openworksheet")) {
								command="worksheet";
							}
							if (command.equals("startsinglepage")) {
								command="chapterSingle";
							}
							if (command.equals("startmultipage")) {
								command="chapterMulti";
							}
							if (command.equals("openFilmscript")) {
								command="slideshowScript";
							}
							if (command.equals("opensubpage")) {
								command="subpage";
							}
							if (command.equals("draftmode")) {
								unknownCommand=false;
								draftmode="true";
							}
				
							// For \begin{...} the environment name becomes the command, and
							// getTextInBrackets consumes "{name}" from thisLine.
							if (command.equals("begin")) {
								environment=1;
								command=getTextInBrackets();
							}
				
							if ((commandPos=mplCommands.getCommandIndex(command))!=-1) {  //Kommando steht in mplCommands.java?
								unknownCommand=false;
					
								// \init fills the first seven parameters of the root element, adds
								// the draft flag as the eighth, and drops the rest of the line.
								if (command.equals("init")) {
									element=docStartElement;
									getParameters(7);
									element.parameter[7]=draftmode;
									continue lineLoop;
								}
								else {
									element=new MPElement(mainFrame,command);
					
									// A slideshowScript has one parameter fewer in the file than
									// in the table; its parameter[1] is set to "false" further
									// down.
									if (command.equals("slideshowScript")) {  //slideshowScript reads one parameter less
										getParameters(mplCommands.parameter[commandPos].length-1);
									}
									else {
										getParameters(mplCommands.parameter[commandPos].length);
									}
					
									// All \defineElement lines collected so far become the start
									// of this script's text, and the buffer is emptied for the
									// next script.
									if (command.equals("slideshowScript")) { //put info from defineElement in the new slideshowScript
										element.text=defineElementString;
										defineElementString="";
									}
	
									// Body text is read either up to the matching \end{command} or
									// from the next brace group, as the tables specify.
									if (mplCommands.text[commandPos]) { //read text of environments correctly
										if (mplCommands.environment[commandPos]) {
											element.text=element.text+getTextInEnvironment(command);
										}
										else {
											element.text=element.text+getTextInBrackets();
										}
									}
					
					
									if (command.equals("page")) {  // to update pageNum-Parameter of new elements
										pageElement.parameter[0]=element.parameter[0];
									}
					
									// A new page node is added under the current chapter, and
									// later structure elements go under it.
									if (command.equals("nextpage")) {  // insert "page"-MPElement into tree
										pageElement=new MPElement(mainFrame,"page");
										insertNode=mainFrame.docStruct.tree.addObject(chapterNode,pageElement);
									}
					
									// Both chapter kinds are stored as chapterMulti at the top
									// level, with a fresh page element beneath that becomes
									// insertNode.
									if (command.equals("chapterSingle") || command.equals("chapterMulti")) {
										pageElement=new MPElement(mainFrame,"page");
										if (command.equals("chapterSingle")) {
											element.type="chapterMulti";
										}
										chapterNode=mainFrame.docStruct.tree.addObject(null,element);
										insertNode=mainFrame.docStruct.tree.addObject(chapterNode,pageElement);
									}
									else if (command.equals("worksheet")) {
										// A worksheet is inserted directly at index 0 under the
										// root and is itself the insertion point.
										chapterNode=new DefaultMutableTreeNode(element);
										mainFrame.docStruct.tree.treeModel.insertNodeInto(chapterNode,mainFrame.docStruct.tree.rootNode,0);
										insertNode=chapterNode;
									}
									else if (!(command.equals("pageend") ||
											   command.equals("defineElement") ||
											   command.equals("showFirstElement") ||
											   command.equals("showLastElement") ||
											   command.equals("input") ||
											   command.equals("layer") ||
											   command.equals("slideshowScript") ||
											   command.equals("subpage") ||
											   command.equals("infopage") ||
											   command.equals("definecolor") ||
											   command.equals("nextpage"))) {
										// Structure-kind commands and these three are added under
										// insertNode and become the anchor for later placeholders;
										// \page is skipped here because its number already went
										// into pageElement. Any other command aborts the parse.
										if (mplCommands.kind[commandPos].startsWith("structure") ||
											command.equals("onlyinhtml") ||
											command.equals("rawhtml") ||
											command.equals("label")) {
											if (!command.equals("page")) {
												labeledElementNode=mainFrame.docStruct.tree.addObject(insertNode,element);
											}
										}
										else {
											JOptionPane.showMessageDialog(mainFrame,mainFrame.loc("Can't read file: Perhaps a Problem with Brackets before or in Line ")+(lineNumber-1));
											in.close();
											return false;
										}
									}
					
									if (command.equals("definecolor")) {
										mainFrame.labeledElements.definecolorElements.add(element);
									}
	
									if (command.equals("defineElement")) {
										// Each \defineElement is rebuilt as one text line with its
										// four parameters and appended to the buffer for the next
										// slideshowScript.
										defineElementString=defineElementString+"\\defineElement{"+element.parameter[0]+"}{"+
																				element.parameter[1]+"}{"+
																				element.parameter[2]+"}{"+
																				element.parameter[3]+"}\n";
									}
					
									// Commands whose name starts with slideshowText, and
									// \slideshow, reference a script by the label in parameter[1];
									// a placeholder script with that label is registered in both
									// parallel vectors.
									if (command.indexOf("slideshowText")==0 || 
										command.equals("slideshow")) {  
										label=element.parameter[1];
						
										MPElement slideshowElement=new MPElement(mainFrame,"slideshowScript");  //create undefined slideshowScript (wie bei includeSlideshow)
											slideshowElement.parameter[0]=label;
											undefinedLabeledElements.add(slideshowElement);
											undefinedLabeledNodes.add(mainFrame.docStruct.tree.addObject(labeledElementNode,slideshowElement));
									}
					
									// Resolves a definition against earlier references.
									// Placeholders keep their label in parameter[0], while the
									// definition carries it in parameter[0] for slideshowScript
									// and layer and in parameter[1] for subpage and infopage. For
									// example, \layerlink{x} earlier creates a layer placeholder
									// "x", and a later layer whose first parameter is "x" matches
									// it.
									if (command.equals("slideshowScript") || //service function for labeled elements
										command.equals("layer") ||
										command.equals("subpage") ||
										command.equals("infopage")) {
										boolean unreferencedElement=true;
					
										if (command.equals("slideshowScript") || command.equals("layer")) {  // position of label in m/p/infopage
											parameterPos=0;
										}
										else {
											parameterPos=1;
										}
						
										if (command.equals("slideshowScript")) { // $1=autostart
											element.parameter[1]="false";
										}
						
										for (int j=0;j<undefinedLabeledElements.size();j++) {
											if ((((MPElement) undefinedLabeledElements.get(j)).type.equals(command)) &&
												(((MPElement) undefinedLabeledElements.get(j)).parameter[0].equals(element.parameter[parameterPos]))) { 
												if (((MPElement) undefinedLabeledElements.get(j)).type.equals("slideshowScript")) {
													actualSlideshowScript=(MPElement) undefinedLabeledElements.get(j);
												}
												((MPElement) undefinedLabeledElements.get(j)).copy(element);
												// The pair is removed at the same index from both
												// vectors to keep them aligned; the break is needed
												// because removal shifts later indices.
												definedLabeledElements.add(undefinedLabeledElements.remove(j));
												
												labeledElementNode=(DefaultMutableTreeNode) undefinedLabeledNodes.remove(j);
												insertNode=labeledElementNode;
												unreferencedElement=false;
												break;
											}
										}
										if (unreferencedElement == true){
											// A definition that nothing referenced gets its own
											// top-level node.
											insertNode=mainFrame.docStruct.tree.addObject(null,element); //unreferenced element
											System.out.println(command+" : "+element.parameter[parameterPos]+" is unreferenced");
										} 
									}
					
									if (command.equals("showFirstElement")) { //$1=showFirstElement
										actualSlideshowScript.parameter[1]="true";
									}
						
									if (command.equals("showLastElement")) {  //$2=returnSlideno
										actualSlideshowScript.parameter[2]=element.parameter[0];
									}
						
									// avoid displaying "\input{macros}" and similar in the doctabtree
									if (command.equals("input")) {
										// \input{macros} and inputs whose argument starts with
										// "aux" are kept out of the tree.
										if (!element.parameter[0].equals("macros")) {
											if (element.parameter[0].indexOf("aux")!=0) {
												mainFrame.docStruct.tree.addObject(insertNode,element);
											}
										}
									}
										
									// Each entry of styleIn_withoutLinks is either a command name,
									// which scans the element's text, or "command.param", which
									// scans the value of that one parameter. Matching uses a
									// prefix test on the entry. References found there become
									// placeholders, and \includeFilm (12 characters) is first
									// rewritten to \includeSlideshow.
									for (int i=0;i<mplCommands.styleIn_withoutLinks.length;i++) { //handle all labeledElements and filmics
	
										if (mplCommands.styleIn_withoutLinks[i].indexOf(command)==0) {
	
											if (mplCommands.styleIn_withoutLinks[i].indexOf(".")==-1) { //handle all undefinedLabeledElements in text of element
												int pos;
												while ((pos=element.text.indexOf("\\includeFilm"))!=-1){ //aendere filmic-kommandos in slideshow-kommandos
													element.text=element.text.substring(0,pos)+"\\includeSlideshow"+element.text.substring((pos+12));
												}
												getLabeledElements(element.text);
											}
											else {
												if (mplCommands.styleIn_withoutLinks[i].substring(0,mplCommands.styleIn_withoutLinks[i].indexOf(".")).equals(command)) { //handle all parameter
													for (int j=0;j<mplCommands.parameter[mplCommands.getCommandIndex(command)].length;j++) {
														if (mplCommands.parameter[mplCommands.getCommandIndex(command)][j].equals(mplCommands.styleIn_withoutLinks[i].substring(mplCommands.styleIn_withoutLinks[i].indexOf(".")+1))) {
															int pos;
															while ((pos=element.parameter[j].indexOf("\\includeFilm"))!=-1){ //aendere filmic-kommandos in slideshow-kommandos
																element.parameter[j]=element.parameter[j].substring(0,pos)+"\\includeSlideshow"+element.parameter[j].substring((pos+12));
															}
															getLabeledElements(element.parameter[j]);
															break;
														}
													}
												}
											} 
										}
									}							
								}
							}
							// Closing commands get a fresh element and consume no parameters; they
							// are not added to the tree.
							if (command.equals("endsinglepage") || command.equals("endmultipage") || //openchapter="startsinglepage"/"startmultipage"
								command.equals("closesubpage") || command.equals("closeworksheet")) {
								unknownCommand=false;
								element=new MPElement(mainFrame,command);
								getParameters(0);
				
					
							}
							// \end{...} reads the environment name; only chapter and subpage ends
							// count as known, and other ends fall through as unknown.
							if (command.equals("end")) {
								environment=2;
								command=getTextInBrackets();
								if (command.equals("chapterSingle") || command.equals("chapterMulti")) {
									unknownCommand=false;
									element=new MPElement(mainFrame,command);
									getParameters(0);
								}
								else {
									if (command.equals("subpage")) {
										unknownCommand=false;
									}
								}
							}
							// Without this marker the parse is rejected after the last line is
							// read.
							if (command.equals("closeoutput")) {// to find end of the file
								foundEndOfDocument=true;
								unknownCommand=false;
							}
							if (unknownCommand) {
								if (!(command.equals("documentclass") || //omit these commands for the latexHeader
									  command.equals("document") ||
									  command.equals("worksheet") ||
									  command.equals("startendpage") ||
									  command.equals("endendpage"))) {
									// For \begin and \end the command holds the environment name,
									// so no "\name" is written for them.
									if (environment==1 || environment==2) {
									}
									else {
										mainFrame.latexHeader=mainFrame.latexHeader+"\\"+command; //example: "\newcommand"
									}
	
									if (command.equals("usepackage")) {
										mainFrame.latexHeader=mainFrame.latexHeader+"{"+getTextInBrackets()+"}\n";
									}
									else if (command.equals("newcommand") || command.equals("renewcommand")) {
										mainFrame.latexHeader=mainFrame.latexHeader+"{"+getTextInBrackets()+"}"+
																					"{"+getTextInBrackets()+"}\n";
									}
									else if (environment==0) {
										mainFrame.latexHeader=mainFrame.latexHeader+"\n";
									}
								}
				
								// The rest of the line is cut back to the next backslash, and an
								// empty string makes the next pass move on to the next line.
								if (thisLine.indexOf("\\")!=-1) {
									thisLine=thisLine.substring(thisLine.indexOf("\\"));
								}
								else {
									thisLine="";
								}
								}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}

				} while (thisLine!=null);
				System.out.println(element);
			}
			in.close();
			// A file that was read without \closeoutput leaves an empty tree.
			if (!foundEndOfDocument) {
				JOptionPane.showMessageDialog(mainFrame,mainFrame.loc("Can't read file: End of Document not found!"));
				mainFrame.docStruct.tree.clear();
				return false;
			}
		}
		catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(mainFrame,
										  mainFrame.loc("The File\n")+mainFrame.latexFile+
										  mainFrame.loc("\ndoesn't exist!"),mainFrame.loc("File doesn't exist"),JOptionPane.PLAIN_MESSAGE,null); 
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Removes subpage, layer and infopage nodes whose parameter[1] is still empty; the
		// isDefined search only decides whether a console message is printed. Stepping back to the
		// parent after a removal lets getNextNode continue from a node that is still in the tree.
		insertNode=(DefaultMutableTreeNode) mainFrame.docStruct.tree.rootNode;
		while ((insertNode=insertNode.getNextNode())!=null) { //remove undefined labeledElements from mpTree
			element=(MPElement) insertNode.getUserObject();
			String command=element.type;
			if (command.equals("subpage") || command.equals("layer") || command.equals("infopage")) {
				if (command.equals("layer")) {
					parameterPos=0;
				}
				else {
					parameterPos=1;
				}
				if (element.parameter[1].equals("")) { //didn't find node during parsing
					boolean isDefined=false;
					for (int i=0;i<definedLabeledElements.size();i++) { //check if element is defined
						if ( (((MPElement) definedLabeledElements.get(i)).type.equals(command)) && 
							 (((MPElement) definedLabeledElements.get(i)).parameter[parameterPos].equals(element.parameter[0]))) {
							isDefined=true;
							break;
						}
					}
					if (!isDefined) {
						System.out.println(command+" : "+element.parameter[0]+" is undefined"); 
					}
					int nodePosition=insertNode.getParent().getIndex(insertNode);
					insertNode=(DefaultMutableTreeNode) insertNode.getParent();
					insertNode.remove(nodePosition);
				}
			}
		}
		// Nodes were removed directly from the tree nodes, so the model is reloaded to refresh the
		// view.
		mainFrame.docStruct.tree.treeModel.reload(); 

		insertNode=(DefaultMutableTreeNode) mainFrame.docStruct.tree.rootNode;
		while((insertNode=insertNode.getNextNode())!=null) {
			// Scrolling every node of level 1 to 3 into view expands their ancestors, so the upper
			// levels end up open.
			if (insertNode.getLevel()<4) {
				mainFrame.docStruct.tree.scrollPathToVisible(new TreePath(insertNode.getPath()));
			}
		}
		mainFrame.docStruct.tree.checkChapterOverview=true;
		mainFrame.docStruct.tree.scrollRowToVisible(0);
		
		mainFrame.labeledElements.setColorChooserRecentColors(); 

		return true;
	}	
	
	/** delete all comments in thisLine*/

	private void deleteComments() {
		// The end-of-rawhtml check runs first, so the \end{rawhtml} line itself has its comments
		// stripped.
		if (thisLine.indexOf("\\end{rawhtml")!=-1) {
			inRawhtml=false;
		}
		// Comments are stripped unless the line opens rawhtml or is inside a rawhtml block; a line
		// that starts with % (after trimming) is stripped in every case.
		if ((thisLine.indexOf("\\begin{rawhtml}")==-1 && !inRawhtml) || thisLine.trim().startsWith("%")) {
			int pos=0;
			while ((pos=thisLine.indexOf("%",pos))!=-1) {
				if (pos==0) {
			 		thisLine="";
			 		break;
				}
				// A % preceded by a backslash is an escaped percent and is kept. For example, "a
				// \% b % c" becomes "a \% b ".
				if (thisLine.charAt(pos-1)!='\\') {
					thisLine=thisLine.substring(0,pos);
					break;
				}
				pos++;
			}
		}
		else {
			// inside a rawhtml block comments are kept
			inRawhtml=true;
		}
	}

	/**	reads parNum parameters. Check if comments (%) exist between parameters */

	private void getParameters(int parNum) {
		// Fills parameter[0] to parameter[parNum-1] of the current element. When a parameter
		// empties the line, the next line is read so that later parameters may start on it.
		for (int i=1;i<=parNum;i++) {
			element.parameter[i-1]=getTextInBrackets(); //read all parameters and text
			if (thisLine==null) return;  // for include{frontPageWeb} // if null after include there wasn't } !!
			if (thisLine.equals("")) {
				try {
					thisLine=in.readLine();
					lineNumber++;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				getDidacticalParameters();
				deleteComments();
			}
		}
	}
	
	/** reads the next {...} parameter, which may span several lines */

	private String getTextInBrackets() { // read parameter {...} in thisLine or following lines
		int openBrackets=0;
		String retString="";
		int pos;
		while ((pos=thisLine.indexOf("\\\\"))!=-1) {
			thisLine=thisLine.substring(0,pos)+"#HTMLBREAK;"+thisLine.substring(pos+2);
		}
		while ((pos=thisLine.indexOf("\\{"))!=-1) {
			thisLine=thisLine.substring(0,pos)+"#OPENBRACKET;"+thisLine.substring(pos+2);
		}
		while ((pos=thisLine.indexOf("\\}"))!=-1) {
			thisLine=thisLine.substring(0,pos)+"#CLOSEBRACKET;"+thisLine.substring(pos+2);
		}
		while ((pos=thisLine.indexOf("#HTMLBREAK;"))!=-1) {
			thisLine=thisLine.substring(0,pos)+"\\\\"+thisLine.substring(pos+11);
		}
			
		do {
			// Without an opening brace on the line, the loop at the bottom reads the next line and
			// tries again.
			if (thisLine.indexOf("{")!=-1) {
				thisLine=thisLine.substring(thisLine.indexOf("{")+1);
				do {
					if (thisLine.indexOf("}")!=-1) {
						retString=retString+thisLine.substring(0,thisLine.indexOf("}"));
						// Each { inside the collected span means one } that belongs to the text.
						// For example, with "{a{b}c}" the first span "a{b" gives 1, a } is
						// appended, and the next span "c" completes "a{b}c".
						openBrackets=openBrackets+countSubstring(thisLine.substring(0,thisLine.indexOf("}")),"{");
						thisLine=thisLine.substring(thisLine.indexOf("}")+1);
						while (openBrackets!=0) {
							retString=retString+"}";
							openBrackets--;
							do {
								if (thisLine.indexOf("}")!=-1) {
									retString=retString+thisLine.substring(0,thisLine.indexOf("}"));
									openBrackets=openBrackets+countSubstring(thisLine.substring(0,thisLine.indexOf("}")),"{");
									thisLine=thisLine.substring(thisLine.indexOf("}")+1);
									break;
								}
								else {
									openBrackets=openBrackets+countSubstring(thisLine,"{");
									// Lines are joined with newline characters when the brace
									// group runs over several lines.
									retString=retString+thisLine+"\n";
									try {
										getDidacticalParameters();
										thisLine=in.readLine();
										lineNumber++;
										// If the file ends inside a nested group, the text
										// collected so far is returned.
										if (thisLine==null) { //if EOF
											while ((pos=retString.indexOf("#OPENBRACKET;"))!=-1) {
												retString=retString.substring(0,pos)+"\\{"+retString.substring(pos+13);
											}
											while ((pos=retString.indexOf("#CLOSEBRACKET;"))!=-1) {
												retString=retString.substring(0,pos)+"\\}"+retString.substring(pos+14);
											}
											return retString;
										}
										
										while ((pos=thisLine.indexOf("\\\\"))!=-1) {
											thisLine=thisLine.substring(0,pos)+"#HTMLBREAK;"+thisLine.substring(pos+2);
										}
										while ((pos=thisLine.indexOf("\\{"))!=-1) {
											thisLine=thisLine.substring(0,pos)+"#OPENBRACKET;"+thisLine.substring(pos+2);
										}
										while ((pos=thisLine.indexOf("\\}"))!=-1) {
											thisLine=thisLine.substring(0,pos)+"#CLOSEBRACKET;"+thisLine.substring(pos+2);
										}
										while ((pos=thisLine.indexOf("#HTMLBREAK;"))!=-1) {
											thisLine=thisLine.substring(0,pos)+"\\\\"+thisLine.substring(pos+11);
										}
										deleteComments();
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
							} while (thisLine!=null);
							if (thisLine==null) {
								System.out.println("Klammer fehlt!");
								return "";
							}
						}
						
						while ((pos=thisLine.indexOf("#OPENBRACKET;"))!=-1) {
							thisLine=thisLine.substring(0,pos)+"\\{"+thisLine.substring(pos+13);
						}
						while ((pos=thisLine.indexOf("#CLOSEBRACKET;"))!=-1) {
							thisLine=thisLine.substring(0,pos)+"\\}"+thisLine.substring(pos+14);
						}
						while ((pos=retString.indexOf("#OPENBRACKET;"))!=-1) {
							retString=retString.substring(0,pos)+"\\{"+retString.substring(pos+13);
						}
						while ((pos=retString.indexOf("#CLOSEBRACKET;"))!=-1) {
							retString=retString.substring(0,pos)+"\\}"+retString.substring(pos+14);
						}
						return retString;
					}
					else {
						// Empty lines before any text are not added to the result.
						if (!(retString.equals("") && thisLine.equals(""))) {
							openBrackets=openBrackets+countSubstring(thisLine,"{");
							retString=retString+thisLine+"\n";
						}
						try {
							getDidacticalParameters();
							thisLine=in.readLine();
							lineNumber++;
							while ((pos=thisLine.indexOf("\\\\"))!=-1) {
								thisLine=thisLine.substring(0,pos)+"#HTMLBREAK;"+thisLine.substring(pos+2);
							}
							while ((pos=thisLine.indexOf("\\{"))!=-1) {
								thisLine=thisLine.substring(0,pos)+"#OPENBRACKET;"+thisLine.substring(pos+2);
							}
							while ((pos=thisLine.indexOf("\\}"))!=-1) {
								thisLine=thisLine.substring(0,pos)+"#CLOSEBRACKET;"+thisLine.substring(pos+2);
							}
							while ((pos=thisLine.indexOf("#HTMLBREAK;"))!=-1) {
								thisLine=thisLine.substring(0,pos)+"\\\\"+thisLine.substring(pos+11);
							}
							deleteComments();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				} while (thisLine!=null);
				// The file ended before a closing brace was found, and an empty parameter is
				// returned.
				System.out.println("Klammer fehlt!");
				return "";
			}
			
			try {  // next bracket is not on the same line
				getDidacticalParameters();
				thisLine=in.readLine();
				lineNumber++;
				while ((pos=thisLine.indexOf("\\\\"))!=-1) { //no \\{ not to read them in text
					thisLine=thisLine.substring(0,pos)+"#HTMLBREAK;"+thisLine.substring(pos+2);
				}
				while ((pos=thisLine.indexOf("\\{"))!=-1) { //no \{ not to read them in text
					thisLine=thisLine.substring(0,pos)+"#OPENBRACKET;"+thisLine.substring(pos+2);
				}
				while ((pos=thisLine.indexOf("\\}"))!=-1) { //no \} not to read them in text
					thisLine=thisLine.substring(0,pos)+"#CLOSEBRACKET;"+thisLine.substring(pos+2);
				}
				while ((pos=thisLine.indexOf("#HTMLBREAK;"))!=-1) {
					thisLine=thisLine.substring(0,pos)+"\\\\"+thisLine.substring(pos+11);
				}
				deleteComments();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} while (thisLine!=null);
		// The file ended before an opening brace was found.
		System.out.println("Fehler!");
		return "";
	}
	
	/** count how many substr is in mainString*/	

	private int countSubstring(String mainString, String substr) {
		int num=0;
		String mainstr=mainString;
		while (mainstr.indexOf(substr)!=-1) {
			num++;
			// The search moves one character past each match. For example, "aa" in "aaa" counts 2;
			// for single characters like "{" this simply counts occurrences.
			mainstr=mainstr.substring(mainstr.indexOf(substr)+1);
		}
		return num;
	}
	/**
	 * reads the MPElement text between \begin{command} and \end{command}.
	 *  Returns an empty string if \end{command} is missing.*/

	private String getTextInEnvironment(String command) {
		String retString="";
		int pos;
		// \closeFilmscript (16 characters) is rewritten to \end{slideshowScript} so that
		// filmscript bodies end where slideshow scripts do.
		while ((pos=thisLine.indexOf("\\closeFilmscript"))!=-1) {
			thisLine=thisLine.substring(0,pos)+"\\end{slideshowScript}"+thisLine.substring(pos+16);
		}
		do {
			if (thisLine.indexOf("\\end{"+command+"}")!=-1) {
				retString=retString+thisLine.substring(0,thisLine.indexOf("\\end{"+command+"}"));
				// Text after the end tag stays in thisLine; if none remains, the next line is
				// loaded so parse() can go on inside the same line loop.
				thisLine=thisLine.substring(thisLine.indexOf("\\end{"+command+"}")+("\\end{"+command+"}").length());
				if (thisLine.equals("")) {
					try {
						thisLine=in.readLine();
						lineNumber++;
						while ((pos=thisLine.indexOf("\\closeFilmscript"))!=-1) {
							thisLine=thisLine.substring(0,pos)+"\\end{slideshowScript}"+thisLine.substring(pos+16);
						}
						getDidacticalParameters();
						deleteComments();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				return retString;
			}
			else {
				// Leading empty lines are skipped; the other lines are joined with newline
				// characters.
				if ( !(retString.equals("") && thisLine.equals("")) ) {
					retString=retString+thisLine+"\n";
				}
				try {
					thisLine=in.readLine();
					lineNumber++;
					while ((pos=thisLine.indexOf("\\closeFilmscript"))!=-1) {
						thisLine=thisLine.substring(0,pos)+"\\end{slideshowScript}"+thisLine.substring(pos+16);
					}
					getDidacticalParameters();
					deleteComments();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		} while (thisLine!=null);
		System.out.println("\\end{"+command+"} fehlt!");
		return "";
	}

	/** search for labelRef-Command to get labeled elements*/

	private void getLabeledElements(String text) {
		// Each reference command found in the text adds a placeholder of the referenced type, with
		// the label in parameter[0], under labeledElementNode and into both parallel vectors.
		txt=text;
		while (txt.indexOf("\\")!=-1) {
			txt=txt.substring(txt.indexOf("\\")+1);
			// Other commands are passed over, because txt has already been cut past their
			// backslash.
			StringTokenizer st=new StringTokenizer(txt," {}\n");
			if (st.hasMoreTokens()) {
				String command=st.nextToken();
				if  (command.equals("layerlink")) {  //layerlinks inserted
					String label=getTextInBracketsOneLine();
					MPElement element=new MPElement(mainFrame,"layer");
					element.parameter[0]=label;
					element.parameter[1]="";
					undefinedLabeledNodes.add(mainFrame.docStruct.tree.addObject(labeledElementNode,element));
					undefinedLabeledElements.add(element);						
				}
				else if (command.equals("subpageref")) {  //subpagerefs inserted
					// The label of \subpageref is its second brace group; the first one is read
					// only to skip it.
					getTextInBracketsOneLine();
					String label=getTextInBracketsOneLine();
					MPElement element=new MPElement(mainFrame,"subpage");
					element.parameter[0]=label;

					undefinedLabeledNodes.add(mainFrame.docStruct.tree.addObject(labeledElementNode,element));
					undefinedLabeledElements.add(element);						
				}
				else if (command.equals("infopageref")) {  //infopagerefs inserted
					// The label of \infopageref is its fourth brace group, after three that are
					// skipped.
					getTextInBracketsOneLine();
					getTextInBracketsOneLine();
					getTextInBracketsOneLine();
					String label=getTextInBracketsOneLine();
					MPElement element=new MPElement(mainFrame,"infopage");
					element.parameter[0]=label;

					undefinedLabeledNodes.add(mainFrame.docStruct.tree.addObject(labeledElementNode,element));
					undefinedLabeledElements.add(element);						
				}
				else if (command.equals("includeSlideshow")) {  //includes inserted
					String label=getTextInBracketsOneLine();

					MPElement element=new MPElement(mainFrame,"slideshowScript");
					element.parameter[0]=label;

					undefinedLabeledNodes.add(mainFrame.docStruct.tree.addObject(labeledElementNode,element));
					undefinedLabeledElements.add(element);						
				}
			}
		}
	}
	
	/** found next {} Parameter in the same line  */

	private String getTextInBracketsOneLine() { // read parameter {...} in txt|
		int openBrackets=0;
		String retString="";
		int pos;
		while ((pos=txt.indexOf("\\\\"))!=-1) { //no \\{ not to read them in text
			txt=txt.substring(0,pos)+"#HTMLBREAK;"+txt.substring(pos+2);
		}
		while ((pos=txt.indexOf("\\{"))!=-1) { //no \{ not to read them in text
			txt=txt.substring(0,pos)+"#OPENBRACKET;"+txt.substring(pos+2);
		}
		while ((pos=txt.indexOf("\\}"))!=-1) { //no \} not to read them in text
			txt=txt.substring(0,pos)+"#CLOSEBRACKET;"+txt.substring(pos+2);
		}
		while ((pos=txt.indexOf("#HTMLBREAK;"))!=-1) {
			txt=txt.substring(0,pos)+"\\\\"+txt.substring(pos+11);
		}
			
		if (txt.indexOf("{")!=-1) {
			txt=txt.substring(txt.indexOf("{")+1);
			if (txt.indexOf("}")!=-1) {
				retString=txt.substring(0,txt.indexOf("}"));
				openBrackets=countSubstring(txt.substring(0,txt.indexOf("}")),"{");
				txt=txt.substring(txt.indexOf("}")+1);
				while (openBrackets!=0) {
					retString=retString+"}";
					openBrackets--;
					if (txt.indexOf("}")!=-1) {
						retString=retString+txt.substring(0,txt.indexOf("}"));
						openBrackets=openBrackets+countSubstring(txt.substring(0,txt.indexOf("}")),"{");
						txt=txt.substring(txt.indexOf("}")+1);
					}
					else { //Fehler, wenn keine Klammer mehr gefunden wird, die die geoeffnete schliesst
						System.out.println("Klammer fehlt!");
						return "";
					}
				}
				
				while ((pos=txt.indexOf("#OPENBRACKET;"))!=-1) {
							txt=txt.substring(0,pos)+"\\{"+txt.substring(pos+13);
				}
				while ((pos=txt.indexOf("#CLOSEBRACKET;"))!=-1) {
					txt=txt.substring(0,pos)+"\\}"+txt.substring(pos+14);
				}
				while ((pos=retString.indexOf("#OPENBRACKET;"))!=-1) {
					retString=retString.substring(0,pos)+"\\{"+retString.substring(pos+13);
				}
				while ((pos=retString.indexOf("#CLOSEBRACKET;"))!=-1) {
					retString=retString.substring(0,pos)+"\\}"+retString.substring(pos+14);
				}
			
				return retString;
			}
			else { //Fehler, wenn keine schliesst
				System.out.println("Klammer fehlt!");
				return "";
			}
		}
		else { //Fehler, wenn keine geoeffnet wird
			System.out.println("Kein Parameter vorhanden!");
			return "";
		}
	}
	
		private void getDidacticalParameters() {
			// Handles consecutive lines of the form "% DidParam: name : value". For example, "%
			// DidParam: level : 2" gives the name "level" and the value "2", which is stored in
			// the matching didParameter slot of the current element; the next line is then read.
			while (thisLine.indexOf("% DidParam:")==0) {
				thisLine=thisLine.substring(12);
				if (element!=null) {
					// There must be a colon with at least one character after it, so that taking
					// the value from two characters past the colon stays inside the line.
					if ((commandPos!=-1) && (thisLine.indexOf(":")!=-1) && (thisLine.indexOf(":")+2<=thisLine.length())) {
						for (int i=0;i<mplCommands.didParameter[commandPos].length;i++) {
							if ((mplCommands.didParameter[commandPos][i]).equals(thisLine.substring(0,thisLine.indexOf(":")-1))) {
								element.didParameter[i]=thisLine.substring(thisLine.indexOf(":")+2);
								break;
							}
						}
					}
				}
				try {
					thisLine=in.readLine();
					lineNumber++;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


}
