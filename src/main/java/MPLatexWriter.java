import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * For writing the LaTeX source code.
 */
public class MPLatexWriter {
	/**
	 * Muss fuer pdf oder html auf true gestellt werden.
	 */
	boolean forPDF = false;

	/**
	 * Die Datei in die geschrieben wird.
	 */
	private File file;

	/**
	 *  Text Stream fuer File
	 */
	BufferedWriter out;

	/**
	 * Elemente mit Label werden gesammelt und am Ende der Seite geschrieben.
	 */
	Vector labeledElements = new Vector();

	/**
	 * Liste f&uuml;r die gesammelten Elemente der subpages.
	 */
	Vector subpageElements = new Vector();

	/**
	 *  Enth&auml;lt alle Befehle mit deren Parameter und deren Anzahl
	 */
	MPLatexCommands mplCommands;

	/**
	 * Frame of the program -> Variables: docStruct... and useful methods
	 */
	TeachTool mainFrame;

	public MPLatexWriter(TeachTool mainFrameName) {
		this.mainFrame = mainFrameName;
		this.mplCommands = mainFrame.mplCommands;
	}

	/**
	 * Writes the whole document tree as LaTeX; for PDF the file goes to moduleDir/Temp/pages
	 * instead. Returns false when the backup or the output-file check refuses.
	 */
	public boolean write(boolean forPDF) {
		// Kept in a field because checkOutput and writeSlideshowForPDF read it.
		this.forPDF = forPDF;

		String lastCommand = "";
		String openChapter = "";
		int subpageLevel = -1;
		boolean unknownCommand = true;
		String pageName="";

		// set latex file
		this.file = this.mainFrame.latexFile;

		// add .tex to the filename if not already at end of file
		if (!this.file.getName().endsWith(".tex")) {
			// Stored back in mainFrame so writeBackup and later saves use the .tex name.
			this.file = new File(this.file.getPath() + ".tex");
			this.mainFrame.latexFile = this.file;
		}

		// INSTEAD OF LATEX-FILE ".../[MODULENR]/[LANGUAGE][MODULENR].tex": csv_de30421.tex
		// ==> CREATE TEMP FILE ".../[MODULENR]/temp/pages/[LANGUAGE][MODULENR].tex": csv_de30421.tex
		if (forPDF) this.file=new File(this.mainFrame.moduleDir+"Temp"+File.separator+"pages"+File.separator+this.file.getName());

		// backup only if not for PDF
		if (!forPDF && !writeBackup()) return false;

		// create new leaf node of docStruct to browse through all leafNodes
		DefaultMutableTreeNode node = this.mainFrame.docStruct.tree.rootNode;
		try {
			if (!FileUtils.checkOutputFile(file, mainFrame)) return false;

			// init BufferedWriter out
			this.out = new BufferedWriter(new FileWriter(file));
			// Dokumentklasse einfuegen; \documentclass[...]
			if (!forPDF) out.write("\\documentclass[10pt]{amsart}\n\n");
			else				out.write("\\documentclass[10pt, oneside]{article}\n\n");


			// add Header if no header in file
			if (mainFrame.latexHeader.indexOf("graphics")==-1) mainFrame.latexHeader=new StringBuffer("\\usepackage{graphics,color}\n").append(mainFrame.latexHeader.trim()).toString();
			// Both checks prepend, so when both packages are missing the html line ends up above
			// the graphics line. The PDF header below rewrites only the exact text
			// "graphics,color".
			if (mainFrame.latexHeader.indexOf("html")==-1) mainFrame.latexHeader=new StringBuffer("\\usepackage{html,htmllist,german}\n").append(mainFrame.latexHeader.trim()).toString();

			// Write LatexHeader if not forPDF else
			//		- replace graphics,color with graphicx,color,eurosym
			if (!forPDF) out.write(new StringBuffer(mainFrame.latexHeader.trim()).append("\n\n").toString());
			else				 out.write(new StringBuffer(mainFrame.latexHeader.trim().replaceAll("graphics,color","graphicx,color,eurosym")).append("\n\n").toString());

			out.write("\\begin{document}\n\n");

			// write macros.tex
			out.write("\\input{macros}\n");

			// write aux0.tmp if Windows else aux.tmp
			if (!forPDF) if (System.getProperty("os.name").indexOf("Windows")==0) out.write("\\input{aux0.tmp}\n\n");
									 												else                              out.write("\\input{aux.tmp}\n\n");

			// write init with parameters from rootNode, write didParams
			MPElement element = (MPElement) node.getUserObject();
			// The root element needs at least eight parameters. Only the exact string "true" in
			// parameter[7] turns on draft mode.
			if (element.parameter[7].equals("true")) out.write("\\draftmode\n\n");
			out.write(checkOutput(new StringBuffer("\\init{").append(element.parameter[0]).append("}{").append(element.parameter[1]).append("}{").append(element.parameter[2]).append("}{").append(element.parameter[3]).append("}{").append(element.parameter[4]).append("}{").append(element.parameter[5]).append("}{").append(element.parameter[6]).append("}\n").toString()));
			int i = mplCommands.getCommandIndex("init");
			for (int j=0; j<mplCommands.didParameter[i].length; j++) {
				// Names containing ':' mark class parameters and are not written.
				// element.didParameter is indexed in the same order as the command's list.
				if (mplCommands.didParameter[i][j].indexOf(":")==-1) out.write(new StringBuffer("% DidParam: ").append(mplCommands.didParameter[i][j]).append(" : ").append(element.didParameter[j]).append("\n").toString());
			}
			out.write("\n");

			// write all self defined colors
			for (i=mainFrame.labeledElements.predefLabels.length; i<mainFrame.labeledElements.definecolorElements.size(); i++) {
				element = (MPElement) mainFrame.labeledElements.definecolorElements.get(i);
				out.write(new StringBuffer("\\definecolor{").append(element.parameter[0]).append("}{").append(element.parameter[1]).append("}{").append(element.parameter[2]).append("}\n").toString());
			}
			// A blank line is written only when at least one self-defined color was written.
			if (mainFrame.labeledElements.definecolorElements.size()>mainFrame.labeledElements.predefLabels.length) out.write("\n");


			// For chapterMultiLine check if it is a single slide chapter
			Vector chapterTypes = mainFrame.docStruct.tree.getAllChapterTypes();

			// write whole LaTeX-code
			while ((node = node.getNextNode()) != null) {

				// reset inLevel if section finished
				if (node.getLevel() <= subpageLevel) subpageLevel = -1;

				// initialize current element and its command
				element = (MPElement) node.getUserObject();
				String command = element.type;

				// a page directly after chapterMulti is written as \page{...}, otherwise it starts a new page
				if (command.equals("page")) {
					if (lastCommand.equals("chapterMulti")) {
						out.write(new StringBuffer("\\page{").append(element.parameter[0]).append("}\n\n").toString());
						// lastCommand must be set here because continue skips the assignment
						// below.
						lastCommand=command;
						continue;
					}
					else {
						pageName=element.parameter[0];
						// The page is replaced by a nextpage element; its name is kept in pageName
						// for the \page line written after \nextpage.
						element = new MPElement(mainFrame,"nextpage");
						command="nextpage";
					}
				}

				// lastCommand holds the rewritten command, so a page counts as nextpage here.
				lastCommand=command;

				// For chapterMultiLine with No more slides: take complete chapterSingle
				if (command.equals("chapterMulti") && chapterTypes.remove(0).equals("chapterSingle")) {
					element = new MPElement(mainFrame, "");
					element.copy((MPElement) node.getUserObject());
					element.type = "chapterSingle";
					command = "chapterSingle";
				}


				// FOR FILMS, KEEP ONLY THE TEXT FROM \setFilmElement UP TO THE FIRST "}": \setFilmElement{label}
				if (forPDF && command.equals("film") && element.text.indexOf("\\setFilmElement")!=-1 && element.text.indexOf("\\setFilmElement")<element.text.indexOf("}")) {
					element = new MPElement(mainFrame,"film");
					element.copy((MPElement) node.getUserObject());
					element.text=element.text.substring(element.text.indexOf("\\setFilmElement"),element.text.indexOf("}")+1);
				}

				unknownCommand=true;

				// Everything below an open subpage is buffered, and command is cleared so the
				// element is not dispatched by its type below. writeLabeledElements writes it when
				// the page or chapter ends. A nested subpage also lands here, which is why only
				// the outermost one sets subpageLevel.
				if (node.getLevel()>subpageLevel && subpageLevel!=-1) {
					// add element to vector, write it later when section is read complete
					subpageElements.add(element);
					unknownCommand=false;
					command="";
				}

				// i now holds the command index; -1 means the command is not known.
				i = mplCommands.getCommandIndex(command);
				if (i != -1) {
					unknownCommand=false;
					if (command.equals("slideshowScript") || command.equals("layer") || command.equals("infopage")) {
						// add element to vector, write it later when page finished
						labeledElements.add(element);
					} else if (command.equals("nextpage")) {
						// complete page
						out.write("\\pageend\n\n");
						// Deferred scripts, layers, infopages and subpages of the finished page go
						// after \pageend and before \nextpage.
						writeLabeledElements();
						out.write("\n\\nextpage\n\n");
						// now new page
						out.write(new StringBuffer("\\page{").append(pageName).append("}\n\n").toString());
					} else if (command.equals("subpage")) {
						// subpage annotated (if in itself: only most over subpage is valid)
						subpageLevel = node.getLevel();
						subpageElements.add(element);
					} else {
						if (command.equals("worksheet") || command.equals("chapterSingle") || command.equals("chapterMulti")) {
							// if there is an open chapter environment, close it now (can only be one!)
							if (!openChapter.equals("")) {
								out.write(new StringBuffer("\\end{").append(openChapter).append("}\n\n").toString());
								// Elements deferred within the closed chapter are written right
								// after its \end.
								writeLabeledElements();
							}
							// now a new chapter is open
							openChapter = command;
						}

						// For PDF, a worksheet without children is dropped. openChapter is cleared
						// so no \end{worksheet} follows; the previous chapter was already closed
						// above.
						if (forPDF && command.equals("worksheet") && node.getChildCount()==0) {
							// a worksheet without children is not written
							openChapter="";
							continue;
						}
						// for each available latex command an appropriate section has to be written to the file
						//		- if there is a "\begin{...}", a "\end{...}" has to be added to the end of file
						//		- if there are parameters in the command (1st [AND 2nd [AND 3rd]]), they have to be added
						//		- if there is an extra parameter, it should be added now

						// if Command is a environment write "\begin{command}" else write "\command"
						if (mplCommands.environment[i]) out.write(new StringBuffer("\\begin{").append(command).append("}").toString());
						else 																				out.write(new StringBuffer("\\").append(command).toString());

						// write parameters in "{}"...
						for (int j = 0; j < mplCommands.parameter[i].length; j++) {
							// element.parameter must have at least as many entries as the command
							// defines.
							out.write(new StringBuffer("{").append(checkOutput(element.parameter[j])).append("}").toString());
						}

						// if text is in slideshowText or slideshowLineGraph SPECIALLYWrite first text-command with "\defineElement" in it.
						writeSlideshowForPDF(command, element, node);

						// write didParameter (if there are any)
						if (mplCommands.didParameter[i].length>0) out.write("\n");
						for (int j = 0; j < mplCommands.didParameter[i].length; j++) {
							// if it is not a class-parameter, then write to output
							if (mplCommands.didParameter[i][j].indexOf(":")==-1) {
								out.write(new StringBuffer("% DidParam: ").append(mplCommands.didParameter[i][j]).append(" : ").append(element.didParameter[j]).append("\n").toString());
							}
						}

						// if text, wirte it
						if (mplCommands.text[i]) {
							// if no environment write "{" then text otherwise write text (without "{" whatsoever)
							if (!mplCommands.environment[i]) out.write(new StringBuffer("{\n").append(checkOutput(element.text)).append("}\n\n").toString());
							// else write additional new line to the end of text
							else 			out.write(new StringBuffer("\n").append(checkOutput(element.text)).append("\\end{").append(command).append("}\n\n").toString());
						} else { // if no text, then write only 2 enter signs!
									out.write("\n\n");
						}

					}


				}

				// Unknown commands are only logged and are left out of the file.
				if (unknownCommand) System.out.println(new StringBuffer("unknown command : ").append(command).toString());
			}

			// at the end close open chapter and close output with "\closeoutput" (defined in macros.tex)
			if (!openChapter.equals("")) out.write(new StringBuffer("\\end{").append(openChapter).append("}\n\n").toString());
			writeLabeledElements();
			out.write("\\closeoutput\n\n\\end{document}\n");

			out.close();

			return true;

		} catch (Exception e) {
			String message = new StringBuffer(mainFrame.loc("!!!File hasn't been saved!!!\nPlease contact the program author before closing this window.\n")).append("   ").append(e).toString();
			for (int i=0;i<e.getStackTrace().length;i++) message=new StringBuffer(message).append("\n      at ").append(e.getStackTrace()[i]).toString();
			JOptionPane.showMessageDialog(this.mainFrame, message, this.mainFrame.loc("!!!File hasn't been saved!!!"), JOptionPane.WARNING_MESSAGE);

			e.printStackTrace();

			// close BufferedWriter
			try {
				if (this.out != null) out.close();
				return true;
			} catch (IOException e1) {}
		}
		return true;
	}

	/**
	 * write Elements in an extra section
	 */
	private void writeLabeledElements() {
		int i;
		MPElement element;
		String command;
		// first write \slideshowScript and \layer{..}
		for (i=0; i<labeledElements.size(); i++) {
			element = (MPElement) labeledElements.get(i);
			command = element.type;
			try {
				// Slideshow Script
				if (command.equals("slideshowScript")) {
					// write text before the first position command, then the \slideshowScript environment with the rest
					// BESSER: TEXT OHNE "\setElementPosition", "\showElement",	"\hideElement",	"\nextframe", "\moveElement" SCHREIBEN!
					int pos=-1;
					// pos becomes the earliest occurrence of any of the five position commands, or
					// the text length when none occurs. Text before it goes ahead of
					// \begin{slideshowScript}. Example: "intro\showElement{a}\nextframe" writes
					// "intro" first and the rest inside the environment.
					if (element.text.indexOf("\\setElementPosition")!=-1) pos=element.text.indexOf("\\setElementPosition");
					if (pos==-1 || (element.text.indexOf("\\showElement")!=-1 && element.text.indexOf("\\showElement")<pos)) pos=element.text.indexOf("\\showElement");
					if (pos==-1 || (element.text.indexOf("\\hideElement")!=-1 && element.text.indexOf("\\hideElement")<pos)) pos=element.text.indexOf("\\hideElement");
					if (pos==-1 || (element.text.indexOf("\\moveElement")!=-1 && element.text.indexOf("\\moveElement")<pos)) pos=element.text.indexOf("\\moveElement");
					if (pos==-1 || (element.text.indexOf("\\nextframe")!=-1 && element.text.indexOf("\\nextframe")<pos)) pos=element.text.indexOf("\\nextframe");
					if (pos==-1) pos=element.text.length();

					out.write(new StringBuffer(element.text.substring(0,pos)).append("\n\\begin{").append(command).append("}{").append(element.parameter[0]).append("}\n").append(element.text.substring(pos)).append("\\end{").append(command).append("}\n\n").toString());

					// write first and last element items to be shown
					if (element.parameter[1].equals("true")) out.write("\\showFirstElement\n\n");
					if (!element.parameter[2].equals("")) out.write(new StringBuffer("\\showLastElement{").append(element.parameter[2]).append("}\n\n").toString());

				// \layer  Command
				} else if (command.equals("layer")) {
					out.write(new StringBuffer("\\").append(command).append("{").append(element.parameter[0]).append("}{").append(element.parameter[1]).append("}{").append(element.parameter[2]).append("}{\n").append(checkOutput(element.text)).append("}\n\n").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// then write Info
		while (labeledElements.size()!=0) {
			element = (MPElement) labeledElements.remove(0);
			command = element.type;
			try {

				// \info  Command
				if (command.equals("infopage")) {
						out.write(new StringBuffer("\\begin{").append(command).append("}{").append(element.parameter[0]).append("}{").append(element.parameter[1]).append("}\n").append(checkOutput(element.text)).append("\\end{").append(command).append("}\n\n").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// finally write subpages (f&uuml;r jede Section wird eine Liste gef&uuml;hrt)
		while (subpageElements.size()!=0) {
			// first write \subpage{...}{...}{
			element = (MPElement) subpageElements.remove(0);
			// Each pass handles one group: the subpage just removed plus the following elements up
			// to the next subpage. The first two loops only read the group; the last loop removes
			// it.
			command = element.type;
			try {
				// write now the \subpage command
				out.write(new StringBuffer("\\begin{").append(command).append("}{").append(element.parameter[0]).append("}{").append(element.parameter[1]).append("}\n\n").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// write slideshowText Cmds to sub section, until a new subpage starts
			// write slideshowText Cmds immediately after open subpage and not with \layer
			for (i=0;i<subpageElements.size();i++) {
				element = (MPElement) subpageElements.get(i);
				command = element.type;
				if (command.equals("subpage")) break;
				try {
					if (!command.equals("slideshowScript") && !command.equals("layer") && !command.equals("infopage")) {
						int j = mplCommands.getCommandIndex(command);
						if (j != -1) {
							// Structural commands are ignored inside a subpage.
							if (command.equals("nextpage") || command.equals("subpage") || command.equals("worksheet") || command.equals("chapterSingle")  || command.equals("chapterMulti")) {
							} else {

								if (mplCommands.environment[j]) out.write(new StringBuffer("\\begin{").append(command).append("}").toString());
								else 																	out.write(new StringBuffer("\\").append(command).toString());
								for (int k = 0; k < mplCommands.parameter[j].length; k++) out.write(new StringBuffer("{").append(checkOutput(element.parameter[k])).append("}").toString());

								// if text is in slideshowText or slideshowLineGraph SPECIALLY
								// take text-command with "\defineElement" in it.
								writeSlideshowForPDF(command, element, subpageElements);

								// write didParameter (if there are any)
								if (mplCommands.didParameter[j].length>0) out.write("\n");
								for (int k = 0; k < mplCommands.didParameter[j].length; k++) {
									// if it is not a class-parameter, then write to output
									if (mplCommands.didParameter[j][k].indexOf(":")==-1) {
										out.write(new StringBuffer("% DidParam: ").append(mplCommands.didParameter[j][k]).append(" : ").append(element.didParameter[k]).append("\n").toString());
									}
								}

								if (mplCommands.text[j]) {
									if (!mplCommands.environment[j]) out.write(new StringBuffer("{\n").append(checkOutput(element.text)).append("}\n\n").toString());
									else 								 out.write(new StringBuffer("\n").append(checkOutput(element.text)).append("\\end{").append(command).append("}\n\n").toString());
								} else out.write("\n\n");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// close subsection environment
			try {
				out.write("\\end{subpage}\n\n");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// write slideshowScript and layer Cmds of the subpage after it
			for (i=0;i<subpageElements.size();i++) {
				element = (MPElement) subpageElements.get(i);
				command = element.type;
				if (command.equals("subpage")) break;

				try {
					// Slideshow Script
					if (command.equals("slideshowScript")) {
						int pos=-1;
						// Same split as for page-level scripts above.
						if (element.text.indexOf("\\setElementPosition")!=-1) pos=element.text.indexOf("\\setElementPosition");
						if (pos==-1 || (element.text.indexOf("\\showElement")!=-1 && element.text.indexOf("\\showElement")<pos)) pos=element.text.indexOf("\\showElement");
						if (pos==-1 || (element.text.indexOf("\\hideElement")!=-1 && element.text.indexOf("\\hideElement")<pos)) pos=element.text.indexOf("\\hideElement");
						if (pos==-1 || (element.text.indexOf("\\moveElement")!=-1 && element.text.indexOf("\\moveElement")<pos)) pos=element.text.indexOf("\\moveElement");
						if (pos==-1 || (element.text.indexOf("\\nextframe")!=-1 && element.text.indexOf("\\nextframe")<pos)) pos=element.text.indexOf("\\nextframe");
						if (pos==-1) pos=element.text.length();

						out.write(new StringBuffer(element.text.substring(0,pos)).append("\n\\begin{").append(command).append("}{").append(element.parameter[0]).append("}\n").append(element.text.substring(pos)).append("\\end{").append(command).append("}\n\n").toString());

						// write first and last element items to be shown
						if (element.parameter[1].equals("true")) out.write("\\showFirstElement\n\n");
						if (!element.parameter[2].equals("")) out.write(new StringBuffer("\\showLastElement{").append(element.parameter[2]).append("}\n\n").toString());
					// \layer  Command
					} else if (command.equals("layer")) {
						out.write(new StringBuffer("\\").append(command).append("{").append(element.parameter[0]).append("}{").append(element.parameter[1]).append("}{").append(element.parameter[2]).append("}{\n").append(checkOutput(element.text)).append("}\n\n").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Removes every element of the group, not only infopages; the others were already
			// written by the loops above.
			for (i=0;subpageElements.size()!=0;i++) {
				element = (MPElement) subpageElements.get(0);
				command = element.type;
				if (command.equals("subpage")) break;
				subpageElements.remove(0);
				try {
					// \info  Command
					if (command.equals("infopage")) {
							out.write(new StringBuffer("\\begin{").append(command).append("}{").append(element.parameter[0]).append("}{").append(element.parameter[1]).append("}\n").append(checkOutput(element.text)).append("\\end{").append(command).append("}\n\n").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * creates a backup of the original file
	 */
	private boolean writeBackup() {
		// Drops the last four characters, ".tex", which write() appends before calling this
		// method: "a.tex" gives "a.bak".
		File outputFile = new File(mainFrame.latexFile.getPath().substring(0, mainFrame.latexFile.getPath().length() - 4) + ".bak");
		// if no original File can be copied
		if (!mainFrame.latexFile.exists()) return true;
		// if output File already exists, check for overwriting
		if (!FileUtils.checkOutputFile(outputFile, mainFrame)) return false;
		// copy original File to output File
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(mainFrame.latexFile));
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
			int c;
			while ((c=in.read()) != -1) out.write(c);
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * If not forPDF ==> output is returned unchanged (o.k. for loading file in teachTool)
	 * If forPDF ==> graphic endings (.gif,.jpg,etc.) are removed, rawhtml and tables are converted for LaTeX
	 *
	 */
	private String checkOutput(String output) {
		if (!forPDF) return output;
		else {
			// Extensions are removed anywhere in the text, not only in file names.
			output=output.replace(".gif","");
			output=output.replace(".jpg","");
			output=output.replace(".JPG","");
			output=output.replace(".jpeg","");
		}

		// PREVENT: <sup> ^{ in rawhtml

		//Change
		/*
		\begin{rawhtml}
			4<sup>2</sup> = 16 cm<sup>2</sup> --->
		\end{rawhtml} $4^2 = 16 cm^2$

		to

		4$^{2}$ = 16 cm $^{2}$
		*/

		int posStart=-1;
		int posEnd;
		while ((posStart=output.indexOf("\\begin{rawhtml}", posStart+1)) != -1) {

			posEnd=output.indexOf("\\end{rawhtml}",posStart);
			// An unclosed rawhtml block returns at once, so the tabular and mptable conversions
			// below are skipped for this text.
			if (posEnd==-1) return output;
			posEnd=posEnd+"\\end{rawhtml}".length();
			String rawhtml=output.substring(posStart, posEnd);
			rawhtml=rawhtml.substring("\\begin{rawhtml}".length(), rawhtml.length()-"\\end{rawhtml}".length()).trim();
			// CHANGE <sup> <sub>
			rawhtml=rawhtml.replaceAll("<sup>", "^{");
			rawhtml=rawhtml.replaceAll("</sup>", "}");
			rawhtml=rawhtml.replaceAll("<sub>", "_{");
			rawhtml=rawhtml.replaceAll("</sub>", "}");
			// CHANGE b i
			rawhtml=rawhtml.replaceAll("<b>", "");
			rawhtml=rawhtml.replaceAll("</b>", "");
			rawhtml=rawhtml.replaceAll("<i>", "");
			rawhtml=rawhtml.replaceAll("</i>", "");
			// CHANGE &nbsp;
			rawhtml=rawhtml.replaceAll("&nbsp;", "~");
			rawhtml=rawhtml.replaceAll("&nbsp", "~");

			// TEST: if there is no further html element
			if (rawhtml.indexOf("<")==-1) {
				rawhtml=new StringBuffer("$").append(rawhtml).append("$").toString();
				try {
					// The converted text replaces the block only when it is wrapped exactly in
					// "\onlyinhtml{\n" and "\n}"; otherwise the block stays as it is. An index out
					// of range near either end of the string throws and is ignored, leaving the
					// text unchanged. Example:
					// "\onlyinhtml{\n\begin{rawhtml}4<sup>2</sup>\end{rawhtml}\n}" becomes
					// "$4^{2}$".
					if (output.substring(posStart-"\\onlyinhtml{\n".length(),posStart).equals("\\onlyinhtml{\n")) {
						if (output.substring(posEnd,posEnd+"\n}".length()).equals("\n}")) {
							output=new StringBuffer(output.substring(0, posStart-"\\onlyinhtml{\n".length())).append(rawhtml).append(output.substring(posEnd+"\n}".length())).toString();
						}
					}
				} catch (Exception e) {}
			// TEST: if RawHtml is just an <A href>, so just keep its text in forPDF
			} else if (rawhtml.toLowerCase().startsWith("<a href") && rawhtml.toLowerCase().endsWith("</a>")) {
				try {
					// Keeps only the link text between the first '>' and the last '<'.
					rawhtml=MPLatexTranslator.resubstituteUmlauts(rawhtml.substring(rawhtml.indexOf(">")+1, rawhtml.lastIndexOf("<")));

					if (output.substring(posStart-"\\onlyinhtml{\n".length(),posStart).equals("\\onlyinhtml{\n")) {
						if (output.substring(posEnd,posEnd+"\n}".length()).equals("\n}")) {
							output=new StringBuffer(output.substring(0, posStart-"\\onlyinhtml{\n".length())).append(rawhtml).append(output.substring(posEnd+"\n}".length())).toString();
						}
					}
				} catch (Exception e) {}
			}
		}

		// change {tabular} with {p{..}..}
		posStart=-1;
		// Only the first brace group after \begin{tabular} is taken as the column spec, and only
		// its l, c and r letters count as columns; rules such as | are dropped. This loop runs
		// before the mptable conversion, so tabulars made from mptables keep their own spec.
		while ((posStart=output.indexOf("\\begin{tabular}", posStart+1)) != -1) {// \begin{tabular}{|l | c || r |}
			posStart=output.indexOf("{", posStart+"\\begin{tabular}".length());
			if (posStart==-1) return output;
			posStart++;
			posEnd=output.indexOf("}",posStart);
			if (posEnd==-1) return output;


			String tabularAlign=output.substring(posStart,posEnd);
			int tabularAlignNum=0;
			for (int i=0;i<tabularAlign.length();i++) {
				if (tabularAlign.charAt(i)=='l' || tabularAlign.charAt(i)=='c' || tabularAlign.charAt(i)=='r') tabularAlignNum++;
			}
			String colWidth;
			// The width is the integer percentage of 100 split evenly, written as a fraction of
			// \textwidth. 3 columns give 33 and "0.33", 12 columns give 8 and "0.08", and 1 column
			// gives 100 and an empty width, i.e. p{\textwidth}.
			if (((int) (100.0 / tabularAlignNum))==100) colWidth="";
			else if ((int) (100.0 / tabularAlignNum) < 10) colWidth=new StringBuffer("0.0").append((int) (100.0 / tabularAlignNum)).toString();
			else colWidth=new StringBuffer("0.").append((int) (100.0 / tabularAlignNum)).toString();


			tabularAlign="";
			for (int i=0;i<tabularAlignNum;i++) {
				tabularAlign=new StringBuffer(tabularAlign).append("p{").append(colWidth).append("\\textwidth}").toString();
			}
			output=new StringBuffer(output.substring(0, posStart)).append(tabularAlign).append(output.substring(posEnd)).toString();
		}

		// Convert: \begin{mptable} \\ Value \hc Value \\ \end{mptable}	

		posStart=-1;
		// The column count is the number of \hc and \dc markers before the first \eor, i.e. in the
		// first row. An extra leading l column is added, so "\hc A \hc B \eor" becomes "& A & B
		// \\" under lp{0.50\textwidth}p{0.50\textwidth}, with the l column left empty.
		while ((posStart=output.indexOf("\\begin{mptable}", posStart+1)) != -1) {
			posEnd=output.indexOf("\\eor",posStart);
			if (posEnd==-1) return output;
			String tabularAlign=output.substring(posStart,posEnd);
			int tabularAlignNum=0;
			tabularAlignNum=MPLatexTranslator.countSubstring(tabularAlign, "\\hc");
			tabularAlignNum=tabularAlignNum+(MPLatexTranslator.countSubstring(tabularAlign, "\\dc"));

			String colWidth;
			if (((int) (100.0 / tabularAlignNum))==100) colWidth="";
			else if ((int) (100.0 / tabularAlignNum) < 10) colWidth=new StringBuffer("0.0").append((int) (100.0 / tabularAlignNum)).toString();
			else colWidth=new StringBuffer("0.").append((int) (100.0 / tabularAlignNum)).toString();

			tabularAlign="l";
			for (int i=0;i<tabularAlignNum;i++) {
				tabularAlign=new StringBuffer(tabularAlign).append("p{").append(colWidth).append("\\textwidth}").toString();
			}

			// \begin{mptable} --> \begin{tabular}{lp{..\textwidth}...}
			output=new StringBuffer(output.substring(0, posStart)).append("\\begin{tabular}{").append(tabularAlign).append("}").append(output.substring(posStart+"\\begin{mptable}".length())).toString();
			// The string has just changed length, so \end{mptable} is searched again from
			// posStart.
			posEnd=output.indexOf("\\end{mptable}",posStart);
			if (posEnd==-1) return output;
			posEnd=posEnd+"\\end{mptable}".length();
			tabularAlign=output.substring(posStart,posEnd);
			// exchange \eor with \\
			int pos;
			while ((pos=tabularAlign.indexOf("\\eor"))!=-1) tabularAlign=new StringBuffer(tabularAlign.substring(0, pos)).append("\\\\").append(tabularAlign.substring(pos+4)).toString();
			while ((pos=tabularAlign.indexOf("\\hc"))!=-1) tabularAlign=new StringBuffer(tabularAlign.substring(0, pos)).append("&").append(tabularAlign.substring(pos+3)).toString();
			while ((pos=tabularAlign.indexOf("\\dc"))!=-1) tabularAlign=new StringBuffer(tabularAlign.substring(0, pos)).append("&").append(tabularAlign.substring(pos+3)).toString();
			while ((pos=tabularAlign.indexOf("\\end{mptable}")) != -1) tabularAlign=new StringBuffer(tabularAlign.substring(0, pos)).append("\\end{tabular}").append(tabularAlign.substring(pos+13)).toString();
			output=new StringBuffer(output.substring(0, posStart)).append(tabularAlign).append(output.substring(posEnd)).toString();
		}

		// put \par in front of every tabular
		int pos;
		while ((pos=output.indexOf("\\begin{tabular}")) != -1) output=new StringBuffer(output.substring(0,pos)).append("#begin{tabular}").append(output.substring(pos+15)).toString();
		while ((pos=output.indexOf("#begin{tabular}")) != -1) output=new StringBuffer(output.substring(0,pos)).append("\\par\\begin{tabular}").append(output.substring(pos+15)).toString();

		return output;
	}

	private void writeSlideshowForPDF(String command, MPElement element, Object slideshowObject) {
		if (forPDF && command.startsWith("slideshow")) {
			// If it  is a slideshow {...} Element then take the first element of first \defineElement  of text
			String label = element.parameter[1];
			try {
				String script=findSlideshowScript(label, slideshowObject, element);
				int pos;

				// The script is looked up by the slideshow's label in parameter[1]. Without a
				// matching script containing \defineElement, nothing is written here except the
				// vspace for a plain slideshow.
				if (script!=null && (pos=script.indexOf("\\defineElement")) != -1) {
					// takeFirst \defineElement (several element of \defineElement seperated by comma f.e. {Text}, {Text2}, {Text3}
					script = script.substring(pos);
					for (int i=0;i<3;i++) script=MPLatexTranslator.getTextInBracketsOneLine(script)[1];

					if (command.startsWith("slideshowText"))out.write("\\item[] "); // just for itemize/enumerate lists indent the first line
					out.write(checkOutput(MPLatexTranslator.getTextInBracketsOneLine(script)[0]));
				}
				// slideshow{} ==> add extra vertical space
				if (command.equals("slideshow")) out.write("\\vspace{0.3cm}");
			} catch (Exception e) {
			}
		}
	}
	private String findSlideshowScript(String label, Object slideshowObject, MPElement element){
		// sucht zur SLideshow Label das korrespondierende slideshowScript
		DefaultMutableTreeNode node;
		if (slideshowObject instanceof DefaultMutableTreeNode) {
			node = (DefaultMutableTreeNode) slideshowObject;
			node=node.getNextNode();
			// Only the nodes below the slideshow node are searched, in preorder.
			while (node.getLevel()>((DefaultMutableTreeNode) slideshowObject).getLevel()) {
				element = (MPElement) node.getUserObject();
				if (element.type.equals("slideshowScript") && element.parameter[0].equals(label)) return element.text;
				node=node.getNextNode();
			}
		} else if (slideshowObject instanceof Vector) {
			Vector subpageVector = (Vector) slideshowObject;
			// In the subpage vector the search starts at the element itself and runs to the end of
			// the vector, past its own group.
			int i = subpageVector.indexOf(element);
			while (i < subpageVector.size() && i>-1) {
				element = (MPElement) subpageVector.get(i++);
				if (element.type.equals("slideshowScript") && element.parameter[0].equals(label)) return element.text;
			}
		}
		// else (if no slideshowScript was found) return null
		return null;
	}
}
