/*
 * Turns the module's document tree, whose nodes hold MPElement objects with LaTeX-like text, into
 * numbered HTML page files under pages. It also writes a frameset index, navigation files, a menu
 * configuration, an overview page, a glossary page and, for SCORM output, an imsmanifest.xml.
 * write() first collects the chapter and page list with getMainPathNodes, then walks the tree in
 * preorder, filling MPLatexHTMLCommands templates and converting text with getHtmlText.
 * Slideshows, layers, info pages and subpages are buffered and flushed by writeLabeledElements
 * whenever a page ends, and newFile closes one page file and opens the next. getHtmlText and its
 * helpers share the field txt as a moving cursor.
 */
import Acme.JPM.Encoders.GifEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import jdvi.JDviViewerPanel;

/**
 * Writes the program data in HTML.
 * 
 */

public class MPLatexHTMLWriter
{
	/**
	 * Supplies the document tree, module directory, colours, settings and localised strings (loc)
	 * used throughout.
	 */
	TeachTool mainFrame;

	/**
	 * Progress reporter: every file is announced with incCurrent first, and a false result makes
	 * the writing method stop and return false.
	 */
	HTMLTask htmlTask;

	/**
	 * When true, index.htm and Navigati.htm are skipped and imsmanifest.xml is written instead;
	 * the flag is also passed to the template class.
	 */
	boolean forSCORM;

	/**
	 * Output file of the page currently open; writeNavigati, writeUebersic and writeImsmanifest
	 * reuse the field for their own files.
	 */
	private File file;

	/**
	 * Writer for the current pages/nodeN.htm; newFile closes it and replaces it with the writer
	 * for the next number.
	 */
	BufferedWriter out;

	/**
	 * slideshowScript, layer and infopage elements met on the current page, in tree order; emptied
	 * by writeLabeledElements when the page ends.
	 */
	Vector labeledElements = new Vector();

	/**
	 * The open subpage element followed by every element nested under it, in tree order; several
	 * subpages may queue up before the page ends.
	 */
	Vector subpageElements = new Vector();

	/**
	 * Command table used for lookups; its indexes are used directly on the html and html_close
	 * arrays of mplHtmlCommands, so both tables must list their commands in the same order.
	 */
	MPLatexCommands mplCommands;

	/**
	 * Holds the HTML templates; element, pageName, nodeNumber and the other public fields are set
	 * before updateCommands fills html and html_close.
	 */
	MPLatexHTMLCommands mplHtmlCommands;

	/**
	 * Type of the chapter, page or worksheet currently open, or empty before the first one; a
	 * pageend block is written before a switch only when it is neither empty nor worksheet.
	 */
	String openChapter = "";

	/**
	 * Number of the page file being written; node1 is the start page, and only newFile increments
	 * it.
	 */
	int nodeNumber = 1;

	/**
	 * Counter for the imgHotEqnN.png fallback images; each painted equation takes the next number.
	 */
	int eqnNumber = 1;

	/**
	 * Remaining input of the getHtmlText call in progress; getTextInBracketsOneLine,
	 * substituteBrackets and the other helpers consume or rewrite it in place, so nested calls
	 * must save and restore it.
	 */
	String txt;

	/**
	 * Page file numbers of chapters and pages on the main path, as strings; mainPathNodeTypes,
	 * Names, ShortNames and Comments get one entry per number, at the same index.
	 */
	Vector mainPathNodeNumbers = new Vector();

	Vector mainPathNodeTypes = new Vector();

	Vector mainPathNodeNames = new Vector();

	Vector mainPathNodeShortNames = new Vector();

	Vector mainPathNodeComments = new Vector();

	/**
	 * Names of every page node, with default names stored as empty; write() takes them from the
	 * front, one per chapter or nextpage.
	 */
	Vector mainPathNodePageNames = new Vector();

	/**
	 * Titles of every page node, with default titles stored as empty; the navigation writers
	 * replace empty ones with a page number.
	 */
	Vector mainPathNodePageTitles = new Vector();

	/**
	 * One inner Vector per chapter or nextpage opened in write(), holding labels from \subpageref;
	 * subpageTitle and subpageComments mirror it, and writeConfig reads them with the index of
	 * mainPathNodeNumbers.
	 */
	Vector subpageLabels = new Vector();

	Vector subpageTitle = new Vector();

	Vector subpageComments = new Vector();

	/**
	 * Plain-text terms from \high, each kept once; glossaryEntryNodeNumber holds at the same index
	 * the page number where the term first appeared.
	 */
	Vector glossaryEntry = new Vector();

	Vector glossaryEntryNodeNumber = new Vector();

	/**
	 * Page to open first in index.htm for the node selected in the tree: -1 while not found, 0 for
	 * worksheet elements, otherwise a page number; writeIndexStart only uses values above 0.
	 */
	int previewSearchNodeNumber = -1;

	/**
	 * Element whose page number must be recorded once writeLabeledElements writes it, because
	 * subpage content gets its own files later than its position in the tree.
	 */
	MPElement previewSearchSubpageElement = null;

	/**
	 * Builds its own template set for the chosen output mode, while the command table mplCommands
	 * is shared with the main frame.
	 */
	public MPLatexHTMLWriter(TeachTool mainFrameName, HTMLTask htmlTask,
			boolean forSCORM)
	{
		mainFrame = mainFrameName;
		mplCommands = mainFrame.mplCommands;
		mplHtmlCommands = new MPLatexHTMLCommands(mainFrame, forSCORM);
		this.htmlTask = htmlTask;
		this.forSCORM = forSCORM;
	}

	/**
	 * Produces all output files and returns false when a progress check, an output-file check or
	 * newFile reports failure. Exceptions while writing the pages are printed, and the remaining
	 * files are still written.
	 */
	public boolean write()
	{
		/*******/
		// Label-Liste der Chapter aus docStruct zwischen schreiben.
		/*******/

		String lastCommand = "";
		int subpageLevel = -1;
		boolean unknownCommand = true;
		int commandPos;
		MPElement element;
		DefaultMutableTreeNode node;

		// Both results are discarded, so these calls run only for their effect on the main frame.
		mainFrame.tPane.getText();
		mainFrame.pPane.getTextParameters();

		// Must run before the walk: it fills mainPathNodePageNames, which the walk consumes from
		// the front, and its entry count becomes the total page number used by the templates and
		// index.htm.
		getMainPathNodes();
		mplHtmlCommands.totalpagenumber = mainPathNodeNumbers.size();

		mainFrame.labeledElements.getLabeledElements();

		// The root node holds the module settings: parameter[7] set to 'true' turns on the draft
		// flag and parameter[5] is used as the module name.
		node = (DefaultMutableTreeNode) mainFrame.docStruct.tree.rootNode;
		try
		{
			// The start page is node1.htm, written while nodeNumber is still 1.
			file = new File(mainFrame.moduleDir + "pages" + File.separator
					+ "node" + nodeNumber + ".htm");
			if (!FileUtils.checkOutputFile(file, mainFrame))
			{ return false; }
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file), "8859_1"));

			element = new MPElement(mainFrame, "");
			element.copy((MPElement) node.getUserObject());

			if (element.parameter[7].equals("true"))
				mplHtmlCommands.draftflag = 1;

			element.text = getHtmlText(element.text, element.type);
			// All 20 parameters are converted, so parameter must have at least 20 entries.
			for (int i = 0; i < 20; i++)
				element.parameter[i] = getHtmlText(element.parameter[i],
						element.type);

			// The init template opens node1.htm; the module name has its newlines removed before
			// it reaches the templates and index.htm.
			commandPos = mplHtmlCommands.getCommandIndex("init");
			mplHtmlCommands.element = element;
			mplHtmlCommands.moduleName = element.parameter[5].replaceAll("\n",
					"");
			mplHtmlCommands.updateCommands(commandPos);
			out.write(mplHtmlCommands.html[commandPos]);

			// Tells for each chapterMulti, in tree order, whether it is written as chapterSingle;
			// one entry is removed per chapterMulti met.
			Vector chapterTypes = mainFrame.docStruct.tree.getAllChapterTypes();
			// Preorder walk over every node below the root. subpageLevel is -1 outside a subpage,
			// and a node whose level is not deeper than the open subpage ends it.
			while ((node = node.getNextNode()) != null)
			{
				// ckeck if the current element is within a subpage:
				if (node.getLevel() <= subpageLevel)
					subpageLevel = -1;

				element = new MPElement(mainFrame, "");
				element.copy((MPElement) node.getUserObject());
				String command = element.type;

				// add "nextpage" to each "page" that is not the first under a
				// "chapterMulti":
				if (command.equals("page"))
				{
					// The first page directly after a chapterMulti is the chapterMulti's own page,
					// so no new file is opened and its name was already taken with the chapter.
					// Example: chapterMulti A, page P1, page P2 writes A's page, skips P1 and
					// turns P2 into a nextpage.
					if (lastCommand.equals("chapterMulti"))
					{
						lastCommand = command;
						// ckeck if the next object equals the preview search
						// object:
						previewSearch(node, element);
						continue;
					}
					// Every other page starts a new page file as a nextpage element; the element
					// is replaced, so the page node's own text and parameters are not written.
					mplHtmlCommands.pageName = getHtmlText(
							(String) mainPathNodePageNames.remove(0), "page");
					element = new MPElement(mainFrame, "nextpage");
					command = "nextpage";
				}

				// Recorded before the chapterMulti rewrite below, so a page that follows a
				// chapterMulti written as chapterSingle is still skipped as its first page.
				lastCommand = command;

				// split up "chapterMulti" into "chapterSingle":
				if (command.equals("chapterMulti"))
				{
					// Takes the name of the chapter's first page, or the empty entry
					// getMainPathNodes adds for a chapterMulti without children.
					mplHtmlCommands.pageName = getHtmlText(
							(String) mainPathNodePageNames.remove(0), "page");
					if (chapterTypes.remove(0).equals("chapterSingle"))
					{
						element.type = "chapterSingle";
						command = "chapterSingle";
					}
				}

				unknownCommand = true;

				// ckeck if we are within a subpage and add the element to the
				// subpage Elements Vector:
				if (node.getLevel() > subpageLevel && subpageLevel != -1)
				{
					// Elements inside an open subpage are queued; clearing command keeps them out
					// of the page body, and writeLabeledElements writes them into the subpage's
					// own file.
					subpageElements.add(element);
					unknownCommand = false;
					command = ""; // subpage elements are written separately
									// from the other elements on the page.
					// ckeck if the current object equals the preview search
					// object:
					previewSearch(node, element);
				}

				if ((commandPos = mplCommands.getCommandIndex(command)) != -1)
				{
					unknownCommand = false;

					// These commands start a new page file. The open page is closed with pageend
					// first, then the buffered slideshows, layers, info pages and subpages are
					// flushed, and only then does newFile open this page, so the buffered content
					// follows the page it came from.
					if (command.equals("worksheet")
							|| command.equals("chapterSingle")
							|| command.equals("chapterMulti")
							|| command.equals("nextpage"))
					{
						if (!openChapter.equals("")
								&& !openChapter.equals("worksheet"))
						{
							mplHtmlCommands.updateCommands(-1);
							out.write(mplHtmlCommands.html[mplHtmlCommands
									.getCommandIndex("pageend")]);
						}
						openChapter = command;

						// write all labeled Elements (Slideshow, Film, Layer
						// and Info Pages) of the finished chapter:
						if (!writeLabeledElements() || !newFile())
						{
							out.close();
							return false;
						}

						// Worksheets get no entry, which keeps subpageLabels in step with
						// mainPathNodeNumbers, whose entries are likewise chapters and nextpages
						// only.
						if (!command.equals("worksheet"))
						{
							subpageLabels.add(new Vector());
							subpageComments.add(new Vector());
							subpageTitle.add(new Vector());
						}
					}

					// ckeck if the current object equals the preview search
					// object:
					previewSearch(node, element);

					// labeled elements are written separately from the other
					// elements on the page:
					if (command.equals("slideshowScript")
							|| command.equals("layer")
							|| command.equals("infopage"))
					{
						// Buffered here and written by writeLabeledElements after the page ends.
						labeledElements.add(element);
					} else if (command.equals("subpage"))
					{
						// Later nodes deeper than this level are routed into subpageElements.
						subpageLevel = node.getLevel();
						subpageElements.add(element);
						// Gives every \subpageref already seen with the same label as parameter[1]
						// the subpage's converted title; references met after the subpage keep an
						// empty title.
						for (int i = 0; i < subpageLabels.size(); i++)
							for (int j = 0; j < ((Vector) subpageLabels.get(i))
									.size(); j++)
								if (((Vector) subpageLabels.get(i)).get(j)
										.equals(element.parameter[1]))
									((Vector) subpageTitle.get(i)).set(j,
											convert(element.parameter[0]));
					}
					// write only the content of "onlyinhtml":
					else if (command.equals("onlyinhtml"))
					{
						// Uses the panel's display string; a leading 15-character HTML caption is
						// cut and escaped percent signs are unescaped before the block is written
						// unchanged.
						String onlyinhtmlString = new OnlyInHtmlPanel(
								mainFrame, element.text, null)
								.htmlStringToDisplay();

						if (onlyinhtmlString.startsWith("<U>HTML:</U><P>"))
							onlyinhtmlString = onlyinhtmlString.substring(15);

						onlyinhtmlString = replace(onlyinhtmlString, "\\%", "%");
						onlyinhtmlString = "\n" + onlyinhtmlString + "\n";
						out.write(onlyinhtmlString);
					} else
					{
						// For exercise and slideshowText the template is filled with the
						// unconverted text, and the text is converted only after the template is
						// written, for the body that follows.
						if (!element.type.equals("exercise")
								&& !element.type.startsWith("slideshowText"))
							element.text = getHtmlText(element.text,
									element.type);
						for (int i = 0; i < 20; i++)
							element.parameter[i] = getHtmlText(
									element.parameter[i], element.type);

						mplHtmlCommands.element = element;
						mplHtmlCommands.updateCommands(commandPos);
						out.write(mplHtmlCommands.html[commandPos]);
						if (element.type.equals("exercise")
								|| element.type.startsWith("slideshowText"))
							element.text = getHtmlText(element.text,
									element.type);
						// Body text and closing markup are written only for commands flagged as
						// having text and with a nonempty closing template.
						if (mplCommands.text[commandPos]
								&& !mplHtmlCommands.html_close[commandPos]
										.equals(""))
							out
									.write(element.text
											+ "\n"
											+ mplHtmlCommands.html_close[commandPos]);
					}
				}

				if (unknownCommand)
					System.out.println("unknown command : " + command);
			}
			// Closes the last page and flushes the buffers left from it before the document ends.
			mplHtmlCommands.updateCommands(-1);
			out.write(mplHtmlCommands.html[mplHtmlCommands
					.getCommandIndex("pageend")]);

			// write all labeled Elements (Slideshow, Film, Layer and Info
			// Pages) of the last chapter:
			if (!writeLabeledElements())
			{
				out.close();
				return false;
			}

			out.write("\n</BODY>\n</HTML>\n");
			out.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The glossary comes last, after getHtmlText has collected every \high term; config and
		// the overview page are written in both modes.
		if ((!forSCORM && (!writeIndex() || !writeNavigati()))
				|| !writeConfig() || !writeUebersic())
			return false;
		if (forSCORM && !writeImsmanifest()) return false;
		if (!writeGlossary()) return false;

		return true;
	}

	/**
	 * Stores an empty title for default names of the form localised 'Page ' plus an integer, so
	 * navigation shows a number instead. Example: 'Page 3' gives an empty entry, 'Page three' is
	 * kept.
	 */
	private void addMainPathNodePageTitles(String pageName)
	{
		if (pageName.startsWith(mainFrame.loc("Page ")))
			try
			{
				// try to convert the parameter into a number:
				Integer.parseInt(pageName.substring(mainFrame.loc("Page ")
						.length()));
				// was able to convert into number, store an empty string
				mainPathNodePageTitles.add("");
			} catch (Exception e)
			{
				mainPathNodePageTitles.add(pageName);
			}
		else
			mainPathNodePageTitles.add(pageName);
	}

	/**
	 * Same test as addMainPathNodePageTitles, applied to the raw page name; an empty entry means
	 * the page has no custom name for the templates.
	 */
	private void addMainPathNodePageNames(String pageName)
	{
		if (pageName.startsWith(mainFrame.loc("Page ")))
			try
			{
				// try to convert the parameter into a number:
				Integer.parseInt(pageName.substring(mainFrame.loc("Page ")
						.length()));
				// was able to convert into number, store an empty string
				mainPathNodePageNames.add("");
			} catch (Exception e)
			{
				mainPathNodePageNames.add(pageName);
			}
		else
			mainPathNodePageNames.add(pageName);
	}

	/**
	 * Records, once, which page file shows the node selected in the tree, when preview search is
	 * on. Elements that are not chapters, pages, subpages or worksheet parts get a
	 * \label{PreviewSearchParaLabel} prefix, so index.htm can jump to that anchor. It runs before
	 * an element's text is converted, so the label passes through getHtmlText.
	 */
	private void previewSearch(DefaultMutableTreeNode node, MPElement element)
	{
		if (mainFrame.activatePreviewSearch
				&& previewSearchNodeNumber == -1)
		{
			MPElement nextNodeElement = null;
			boolean mark = false;

			// get the current and the next element:
			if (node.getNextNode() != null)
				nextNodeElement = (MPElement) ((DefaultMutableTreeNode) node
						.getNextNode()).getUserObject();

			// ckeck if the current object equals the preview search object:
			if (mainFrame.docStruct.tree.getSelectedNode().equals(node))
			{
				// Chapters and pages are shown at the top of their own file, which is the current
				// nodeNumber.
				if (element.type.startsWith("chapter") || element.type.equals("page"))
				{
					previewSearchNodeNumber = nodeNumber;
					return;
				} else if (element.type.equals("subpage"))
				{
					// A subpage gets its file later; writeLabeledElements replaces this number
					// when it writes the stored element.
					previewSearchNodeNumber = nodeNumber;
					previewSearchSubpageElement = element;
					return;
				} else if (element.type.equals("worksheet")
						|| element.type.equals("wsexercise")
						|| element.type.equals("input"))
				{
					// 0 means no jump; writeIndexStart then falls back to its query-string
					// handling.
					previewSearchNodeNumber = 0;
					return;
				} else
				{
					previewSearchNodeNumber = nodeNumber;
					mark = true;
				}
			}

			// ckeck if the next object equals the preview search object:
			if (mainFrame.docStruct.tree.getSelectedNode().equals(
					node.getNextNode())
					&& (nextNodeElement.type.equals("infopage")
							|| nextNodeElement.type.equals("layer") || nextNodeElement.type
							.equals("slideshowScript")))
			{
				// Info pages, layers and slideshow scripts are buffered, so when one of them is
				// selected the anchor goes on the element just before it.
				previewSearchNodeNumber = nodeNumber;
				mark = true;
			}

			if (mark)
			{
				previewSearchSubpageElement = element;

				// Slideshows and films carry the anchor in their first parameter instead of in
				// their text.
				if (element.type.startsWith("slideshow")
						|| element.type.equals("film"))
					element.parameter[0] = "\\label{PreviewSearchParaLabel}"
							+ element.parameter[0];
				else
					element.text = "\\label{PreviewSearchParaLabel}"
							+ element.text;
			}
		}
	}

	/**
	 * Flushes the buffers of the page just finished. Slideshow scripts and layers go into the
	 * still open page file; then each info page gets its own file, then each subpage with its
	 * elements. Returns false when newFile fails, after closing the writer.
	 */
	private boolean writeLabeledElements()
	{
		int commandPos;
		MPElement element;
		String command;

		// write the text content of the slideshowScripts:
		for (int i = 0; i < labeledElements.size(); i++)
		{
			element = (MPElement) labeledElements.get(i);
			command = element.type;

			try
			{
				// The script is split at the earliest of the four markers; the part before goes
				// ahead of the slideshowScript template and the rest after it. Example: text
				// 'ab\showElement{x}' gives pos 2, so 'ab' comes first.
				if (command.equals("slideshowScript"))
				{

					// cut the text of the slideshowScript just before the
					// first "\setElementPosition", "\showElement",
					// "\hideElement" or "\nextframe"
					// rest of the Script will be written after the frame-script
					// of the Slideshow.
					int pos = -1;

					if (element.text.indexOf("\\setElementPosition") != -1)
						pos = element.text.indexOf("\\setElementPosition");

					if (element.text.indexOf("\\showElement") != -1
							&& (pos == -1 || element.text.indexOf("\\showElement") < pos))
						pos = element.text.indexOf("\\showElement");

					if (element.text.indexOf("\\hideElement") != -1
							&& (pos == -1 || element.text.indexOf("\\hideElement") < pos))
						pos = element.text.indexOf("\\hideElement");

					if (element.text.indexOf("\\nextframe") != -1
							&& (pos == -1 || element.text.indexOf("\\nextframe") < pos))
						pos = element.text.indexOf("\\nextframe");

					// No marker: the whole text is written before the template and an empty rest
					// after it.
					if (pos == -1)
						pos = element.text.length();

					out.write(getHtmlText(element.text.substring(0, pos),
							element.type));

					mplHtmlCommands.element = element;
					commandPos = mplHtmlCommands
							.getCommandIndex("slideshowScript");

					mplHtmlCommands.updateCommands(commandPos);
					out.write(mplHtmlCommands.html[commandPos]);

					out.write(getHtmlText(element.text.substring(pos), element.type));
					out.write(mplHtmlCommands.html_close[commandPos]);

					// parameter[1] 'true' adds the showFirstElement block; a nonempty parameter[2]
					// names the element shown last.
					if (element.parameter[1].equals("true"))
						out
								.write(mplHtmlCommands.html[mplCommands
										.getCommandIndex("showFirstElement")]);

					if (element.parameter[2] != null
							&& !element.parameter[2].equals(""))
					{
						mplHtmlCommands.lastElement = element.parameter[2];
						commandPos = mplHtmlCommands
								.getCommandIndex("showLastElement");
						mplHtmlCommands.updateCommands(commandPos);
						out
								.write(mplHtmlCommands.html[mplCommands
										.getCommandIndex("showLastElement")]);
					}
				} else if (command.equals("layer"))
				{
					element.text = getHtmlText(element.text, element.type);
					for (int j = 0; j < 20; j++)
						element.parameter[j] = getHtmlText(
								element.parameter[j], element.type);

					mplHtmlCommands.element = element;
					commandPos = mplHtmlCommands.getCommandIndex("layer");
					mplHtmlCommands.updateCommands(commandPos);
					out.write(mplHtmlCommands.html[commandPos]);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// write the infopages:
		while (labeledElements.size() != 0)
		{
			// This pass removes every buffered element; only info pages are written, since
			// slideshows and layers were written above.
			element = (MPElement) labeledElements.remove(0);
			command = element.type;

			try
			{
				if (command.equals("infopage"))
				{
					if (!newFile())
					{
						out.close();
						return false;
					}
					element.text = getHtmlText(element.text, element.type);
					for (int i = 0; i < 20; i++)
						element.parameter[i] = getHtmlText(
								element.parameter[i], element.type);

					mplHtmlCommands.element = element;
					commandPos = mplHtmlCommands.getCommandIndex("infopage");
					mplHtmlCommands.updateCommands(commandPos);
					out.write(mplHtmlCommands.html[commandPos]);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// write the subpages and their elements:
		while (subpageElements.size() != 0)
		{
			// Each round takes the subpage at the head of the queue; its elements stay queued up
			// to the next subpage element, which marks where they end.
			element = (MPElement) subpageElements.remove(0);
			command = element.type;

			try
			{
				// Every subpage opens its own page file; if it holds the preview-search element,
				// that file's number is recorded.
				if (!newFile())
				{
					out.close();
					return false;
				}
				// ckeck if the current object equals the preview search
				// object:
				if (element.equals(previewSearchSubpageElement))
					previewSearchNodeNumber = nodeNumber;

				mplHtmlCommands.element = element;
				// The subpage title only gets the LaTeX umlaut substitution, not the full
				// getHtmlText conversion.
				mplHtmlCommands.element.parameter[0] = substituteUmlauts(mplHtmlCommands.element.parameter[0]);
				commandPos = mplHtmlCommands.getCommandIndex("subpage");
				mplHtmlCommands.updateCommands(commandPos);
				out.write(mplHtmlCommands.html[commandPos]);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// First pass over the subpage's elements writes the ordinary ones in place, skipping
			// buffered kinds and page-level structure, without removing them from the queue.
			for (int i = 0; i < subpageElements.size(); i++)
			{
				element = (MPElement) subpageElements.get(i);
				command = element.type;
				if (command.equals("subpage"))
					break;
				// ckeck if the current object equals the preview search object:
				if (element.equals(previewSearchSubpageElement))
					previewSearchNodeNumber = nodeNumber;

				try
				{
					// labeled elements are written separately:
					if (!command.equals("slideshowScript")
							&& !command.equals("layer")
							// new Infopages are written separately:
							&& !command.equals("infopage")
							&& (commandPos = mplCommands
									.getCommandIndex(command)) != -1
							&& !command.equals("nextpage")
							&& !command.equals("subpage")
							&& !command.equals("worksheet")
							&& !command.equals("chapterSingle")
							&& !command.equals("chapterMulti"))
					{
						if (!element.type.equals("exercise")
								&& !element.type.startsWith("slideshowText"))
							element.text = getHtmlText(element.text,
									element.type);
						for (int j = 0; j < 20; j++)
							element.parameter[j] = getHtmlText(
									element.parameter[j], element.type);

						mplHtmlCommands.element = element;
						mplHtmlCommands.updateCommands(commandPos);
						out.write(mplHtmlCommands.html[commandPos]);
						if (element.type.equals("exercise")
								|| element.type.startsWith("slideshowText"))
							element.text = getHtmlText(element.text,
									element.type);
						if (mplCommands.text[commandPos]
								&& !mplHtmlCommands.html_close[commandPos]
										.equals(""))
							out
									.write(element.text
											+ "\n"
											+ mplHtmlCommands.html_close[commandPos]);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Closes the subpage template before the subpage's slideshows and layers are appended.
			try
			{
				out.write(mplHtmlCommands.html_close[mplCommands
						.getCommandIndex("subpage")]);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// write Slideshow and Film in the subpages:
			for (int i = 0; i < subpageElements.size(); i++)
			{
				// Second pass writes the subpage's slideshow scripts and layers, each script split
				// at the earliest \setElementPosition, \showElement or \hideElement.
				element = (MPElement) subpageElements.get(i);
				command = element.type;
				if (command.equals("subpage"))
					break;
				// ckeck if the current object equals the preview search object:
				if (element.equals(previewSearchSubpageElement))
					previewSearchNodeNumber = nodeNumber;

				try
				{
					// write the text content of the slideshowScripts:
					if (command.equals("slideshowScript"))
					{

						// cut the text of the slideshowScript just before the
						// first "\setElementPosition", "\showElement" or
						// "\hideElement"
						// rest of the Script will be written after the
						// frame-script of the Slideshow.
						int pos = -1;

						if (element.text.indexOf("\\setElementPosition") != -1)
							pos = element.text.indexOf("\\setElementPosition");

						if (element.text.indexOf("\\showElement") != -1
								&& (pos == -1 || element.text.indexOf("\\showElement") < pos))
							pos = element.text.indexOf("\\showElement");

						if (element.text.indexOf("\\hideElement") != -1
								&& (pos == -1 || element.text.indexOf("\\hideElement") < pos))
							pos = element.text.indexOf("\\hideElement");

						if (pos == -1)
							pos = element.text.length();

						out.write(getHtmlText(element.text.substring(0, pos),
								element.type));

						mplHtmlCommands.element = element;
						commandPos = mplHtmlCommands
								.getCommandIndex("slideshowScript");

						mplHtmlCommands.updateCommands(commandPos);
						out.write(mplHtmlCommands.html[commandPos]);

						out.write(getHtmlText(element.text.substring(pos), element.type));
						out.write(mplHtmlCommands.html_close[commandPos]);

						if (element.parameter[1].equals("true"))
							out
									.write(mplHtmlCommands.html[mplCommands
											.getCommandIndex("showFirstElement")]);

						if (element.parameter[2] != null
								&& !element.parameter[2].equals(""))
						{
							mplHtmlCommands.lastElement = element.parameter[2];
							commandPos = mplHtmlCommands
									.getCommandIndex("showLastElement");
							mplHtmlCommands.updateCommands(commandPos);
							out.write(mplHtmlCommands.html[mplCommands
									.getCommandIndex("showLastElement")]);
						}
					} else if (command.equals("layer"))
					{
						element.text = getHtmlText(element.text, element.type);
						for (int j = 0; j < 20; j++)
							element.parameter[j] = getHtmlText(
									element.parameter[j], element.type);

						mplHtmlCommands.element = element;
						commandPos = mplHtmlCommands.getCommandIndex("layer");
						mplHtmlCommands.updateCommands(commandPos);
						out.write(mplHtmlCommands.html[commandPos]);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// write the other labeled Elements that are in the subpage:
			while (subpageElements.size() != 0)
			{
				// Third pass removes the subpage's elements up to the next subpage; only info
				// pages are written, each into a new file after the subpage file.
				element = (MPElement) subpageElements.get(0);
				command = element.type;
				if (command.equals("subpage"))
					break;
				// ckeck if the current object equals the preview search object:
				if (element.equals(previewSearchSubpageElement))
					previewSearchNodeNumber = nodeNumber;

				subpageElements.remove(0);

				try
				{
					if (command.equals("infopage"))
					{
						if (!newFile())
						{
							out.close();
							return false;
						}
						element.text = getHtmlText(element.text, element.type);
						for (int i = 0; i < 20; i++)
							element.parameter[i] = getHtmlText(
									element.parameter[i], element.type);

						mplHtmlCommands.element = element;
						commandPos = mplHtmlCommands
								.getCommandIndex("infopage");
						mplHtmlCommands.updateCommands(commandPos);
						out.write(mplHtmlCommands.html[commandPos]);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Closes the current page and opens pages/node(nodeNumber+1).htm. Returns false when progress
	 * was cancelled or the output file check fails, and shows a dialog with the stack trace on I/O
	 * errors.
	 */
	private boolean newFile()
	{
		if (!htmlTask.incCurrent(mainFrame.loc("Writing ") + "node"
				+ nodeNumber + ".htm"))
			return false;
		try
		{
			// The worksheet page, whose number getMainPathNodes stored, needs its table closed
			// before the body ends.
			if (nodeNumber == mplHtmlCommands.worksheet
					&& mplHtmlCommands.worksheet > 0)
				out.write("</TABLE>\n");
			out.write("\n</BODY>\n</HTML>\n");
			out.close();

			nodeNumber++;
			// Keeps the template class's page number in step with the file being written.
			mplHtmlCommands.nodeNumber = nodeNumber;

			file = new File(mainFrame.moduleDir + "pages" + File.separator
					+ "node" + nodeNumber + ".htm");
			if (!FileUtils.checkOutputFile(file, mainFrame))
			{ return false; }
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file), "8859_1"));

			return true;
		} catch (Exception e)
		{
			String message = mainFrame
					.loc("!!!Problem occurred!!!\nPlease contact the program author before closing this window.\n")
					+ "   " + e;
			for (int i = 0; i < e.getStackTrace().length; i++)
				message += "\n      at " + e.getStackTrace()[i];
			JOptionPane.showMessageDialog(mainFrame, message, mainFrame
					.loc("!!!Problem occurred!!!"), JOptionPane.WARNING_MESSAGE);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Converts one string of LaTeX-like markup to HTML. It first normalises the text (umlauts,
	 * math delimiters, synonyms), then repeatedly copies plain text up to the next backslash and
	 * translates the command found there, and finally turns characters and placeholders into HTML
	 * entities. Commands are read from the field txt, so helpers consume arguments from it and
	 * recursive calls overwrite it. elementType only affects formula images.
	 */
	private String getHtmlText(String text, String elementType)
	{
		String retString = "";
		txt = text;

		// Nesting depth of tabular environments; the two stacks hold, per open table, its column
		// letters and the next column index.
		int inTable = 0;
		Stack tableOrientations = new Stack();
		Stack tableColNumber = new Stack();

		// Done first: besides umlauts it turns dollar math into math environments, '~' into #nbsp;
		// and '\\' into '\htmlbreak ' with a space, so the rewrites below see those forms.
		txt = substituteUmlauts(txt);

		int pos;

		// The space appended by the double-backslash rewrite can leave two spaces; one is dropped.
		while ((pos = txt.indexOf("\\htmlbreak  ")) != -1)
			txt = txt.substring(0, pos) + "\\htmlbreak " + txt.substring(pos + 12);

		while ((pos = txt.indexOf("\\ ")) != -1)
			txt = txt.substring(0, pos) + " " + txt.substring(pos + 2);

		while ((pos = txt.indexOf("\\\n")) != -1)
			txt = txt.substring(0, pos) + "\n" + txt.substring(pos + 2);

		// The rewrites below map synonyms onto one form the main loop handles, e.g. \newline to
		// \linebreak, \[ ... \] to displaymath, and \textbf{ or \begin{bf} to the group form '{\bf
		// '.
		while ((pos = txt.indexOf("\\newline")) != -1)
			txt = txt.substring(0, pos) + "\\linebreak" + txt.substring(pos + 8);

		while ((pos = txt.indexOf("\\bigskip")) != -1)
			txt = txt.substring(0, pos) + "\\medskip" + txt.substring(pos + 8);

		while ((pos = txt.indexOf("\\dots")) != -1)
			txt = txt.substring(0, pos) + "..." + txt.substring(pos + 5);

		while ((pos = txt.indexOf("\\ldots")) != -1)
			txt = txt.substring(0, pos) + "..." + txt.substring(pos + 6);

		while ((pos = txt.indexOf("\\dq")) != -1)
			txt = txt.substring(0, pos) + "#quot;" + txt.substring(pos + 3);

		while ((pos = txt.indexOf("\\includeFilm")) != -1)
			txt = txt.substring(0, pos) + "\\includeSlideshow"
					+ txt.substring(pos + 12);

		while ((pos = txt.indexOf("\\begin{quote}")) != -1)
			txt = txt.substring(0, pos) + "\\begin{quotation}"
					+ txt.substring(pos + 13);

		while ((pos = txt.indexOf("\\end{quote}")) != -1)
			txt = txt.substring(0, pos) + "\\end{quotation}"
					+ txt.substring(pos + 11);

		while ((pos = txt.indexOf("\\[")) != -1)
			txt = txt.substring(0, pos) + "\\begin{displaymath}"
					+ txt.substring(pos + 2);

		while ((pos = txt.indexOf("\\]")) != -1)
			txt = txt.substring(0, pos) + "\\end{displaymath}"
					+ txt.substring(pos + 2);

		while ((pos = txt.indexOf("{\\em ")) != -1)
			txt = txt.substring(0, pos) + "{\\bf " + txt.substring(pos + 5);

		while ((pos = txt.indexOf("\\textbf{")) != -1)
			txt = txt.substring(0, pos) + "{\\bf " + txt.substring(pos + 8);

		while ((pos = txt.indexOf("\\begin{bf}")) != -1)
			txt = txt.substring(0, pos) + "{\\bf " + txt.substring(pos + 10);

		while ((pos = txt.indexOf("\\end{bf}")) != -1)
			txt = txt.substring(0, pos) + "}" + txt.substring(pos + 8);

		while ((pos = txt.indexOf("\\emph{")) != -1)
			txt = txt.substring(0, pos) + "{\\it " + txt.substring(pos + 6);

		while ((pos = txt.indexOf("\\textit{")) != -1)
			txt = txt.substring(0, pos) + "{\\it " + txt.substring(pos + 8);

		while ((pos = txt.indexOf("\\begin{it}")) != -1)
			txt = txt.substring(0, pos) + "{\\it " + txt.substring(pos + 10);

		while ((pos = txt.indexOf("\\end{it}")) != -1)
			txt = txt.substring(0, pos) + "}" + txt.substring(pos + 8);

		while ((pos = txt.indexOf("\\emph{")) != -1)
			txt = txt.substring(0, pos) + "{\\it " + txt.substring(pos + 6);

		// '{\Large x}' becomes '\Large{x}', which the main loop unwraps, keeping only x.
		while ((pos = txt.indexOf("{\\Large ")) != -1)
			txt = txt.substring(0, pos) + "\\Large{"
					+ txt.substring(pos + 8);

		// Each round consumes one backslash from txt; the loop ends when none is left, and the
		// rest is copied after it.
		while (txt.indexOf("\\") != -1)
		{
			// get the text up to the next "\" (not within a table!)
			if (inTable != 0)
			{
				// "\&" is parked as "#HTMLAND;" so only bare "&" splits cells. Inside a cell it
				// becomes "&amp;"; the part of txt kept for later gets its "\&" back. Example: "a
				// & b\&c" gives the cells "a " and " b&amp;c".
				String replacedSubstring = replace(txt, "\\&", "#HTMLAND;");
				String tableSubstring = replacedSubstring.substring(0,
						replacedSubstring.indexOf("\\"));
				txt = replacedSubstring.substring(replacedSubstring
						.indexOf("\\"));
				// substitube "&" after table:
				txt = replace(txt, "#HTMLAND;", "\\&");
				// substitube "&" in tables:
				while (tableSubstring.indexOf("&") != -1)
				{
					retString += replace(tableSubstring.substring(0,
							tableSubstring.indexOf("&")), "#HTMLAND;", "&amp;")
							+ "\n</td>\n<td align=\""
							+ getTableColumnOrientation(tableOrientations,
									tableColNumber) + "\" valign=\"top\">\n";
					tableSubstring = tableSubstring.substring(tableSubstring
							.indexOf("&") + 1);
				}
				retString += replace(tableSubstring, "#HTMLAND;", "&amp;");
			} else
			{
				// Outside tables the text before the backslash is copied unchanged.
				retString += txt.substring(0, txt.indexOf("\\"));
			}
			// txt now starts just after the backslash.
			txt = txt.substring(txt.indexOf("\\") + 1);

			// The command name is the text up to the first delimiter, so digits end it too: in
			// '\foo2' the name is 'foo'.
			StringTokenizer st = new StringTokenizer(txt,
					" {}\n\t()_[]\\,;<>+-*/=^0123456789|?$.'");

			// A backslash before these characters is copied, leaving the escape for later steps;
			// \_, \{ and \} lose it in substituteVisibleBrackets.
			if (txt.indexOf("-") == 0 || txt.indexOf("^") == 0
					|| txt.indexOf(",") == 0 || txt.indexOf(";") == 0
					|| txt.indexOf("_") == 0 || txt.indexOf("'") == 0
					|| txt.indexOf("{") == 0 || txt.indexOf("}") == 0)
			{
				// keep the backslash:
				retString += "\\";
			} else if (st.hasMoreTokens())
			{
				boolean unknownCommand = true;
				int commandPos;
				int environment = 0;
				String command = st.nextToken();

				// \begin{name} is looked up by its environment name; environment records whether a
				// begin (1) or end (2) form was read, for the unknown-command output.
				if (command.equals("begin"))
				{
					environment = 1;
					command = getTextInBracketsOneLine();
				}

				// Known command. Parameterless non-environment commands have their name cut from
				// txt here; for the others getTextInBracketsOneLine skips the name while looking
				// for the first '{'.
				if ((commandPos = mplCommands.getCommandIndex(command)) != -1)
				{
					// remove the command name:
					if (environment == 0
							&& mplCommands.parameter[commandPos].length == 0)
						txt = txt.substring(command.length());
					unknownCommand = false;

					// Als Command registriert:
					if (command.equals("bf"))
					{
						// Removes the one separator after the name, e.g. the space in '{\bf x}'.
						txt = txt.substring(1); // remove the separator
						// remove possible "{"
						try
						{
							if (retString.length() > 0
									&& retString.substring(
											retString.length() - 1).equals("{"))
							{
								retString = retString.substring(0, retString
										.length() - 1);
								substituteEndBracket(command);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						retString += "<b>";
					} else if (command.equals("it"))
					{
						txt = txt.substring(1); // remove the separator
						// remove possible "{"
						try
						{
							if (retString.length() > 0
									&& retString.substring(
											retString.length() - 1).equals("{"))
							{
								retString = retString.substring(0, retString
										.length() - 1);
								substituteEndBracket(command);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						retString += "<i>";
					} else if (command.equals("sc"))
					{
						txt = txt.substring(1); // remove the separator
						// remove possible "{"
						try
						{
							if (retString.length() > 0
									&& retString.substring(
											retString.length() - 1).equals("{"))
							{
								retString = retString.substring(0, retString
										.length() - 1);
								substituteEndBracket(command);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						retString += "<small>";
					} else
					{
						// Other commands read their parameters from txt into a fresh element.
						MPElement element = new MPElement(mainFrame, command);
						getParameters(mplCommands.parameter[commandPos].length,
								element);

						// Glossary term: an anchor named by the label form of the term, red text,
						// and the term recorded once with this page number. The argument is pushed
						// back into txt with \end{high} after it, so its markup is converted by
						// this loop and </FONT> closes it.
						if (command.equals("high"))
						{
							retString += "<A NAME=\""
									+ substituteUmlautsForGlossaryLabel(element.parameter[0])
									+ "\"></A><FONT COLOR=\"#a32929\">";
							String glossaryEntryString = MPLatexTranslator
									.latexToText(element.parameter[0], false,
											false, false, mainFrame, null)
									.trim();
							if (!glossaryEntryString.equals("")
									&& glossaryEntry.indexOf(glossaryEntryString) == -1)
							{
								glossaryEntry.add(glossaryEntryString);
								glossaryEntryNodeNumber
										.add(nodeNumber + "");
							}
							txt = element.parameter[0] + "\\end{high}" + txt;
						} else
						{
							if (command.equals("texttt"))
							{
								// Same push-back scheme as \high: the argument is converted in
								// place and \end{texttt} emits </TT>.
								retString += "<TT>";
								txt = element.parameter[0] + "\\end{texttt}"
										+ txt;
							} else if (command.equals("rawhtml"))
							{
								// Raw HTML up to \end{rawhtml} is copied trimmed; the newline
								// before the block and the one after it are dropped.
								if (retString.endsWith("\n"))
									retString = retString.substring(0,
											retString.length() - 1);
								retString += getTextInEnvironmentOneLine(command)
										.trim();
								if (txt.startsWith("\n"))
									txt = txt.substring(1);
							} else
							{
								// Adds a pending subpage link to the page opened last: empty
								// title, label from parameter[1], comment from parameter[2]. The
								// title is filled when write() meets a subpage with that label.
								if (command.equals("subpageref"))
								{
									((Vector) subpageTitle.lastElement())
											.add("");
									((Vector) subpageLabels.lastElement())
											.add(element.parameter[1]);
									((Vector) subpageComments.lastElement())
											.add(convert(element.parameter[2]));
								}
								if (command.equals("tabular"))
								{
									// Opens a table and its first cell; the column string in
									// parameter[0] sets each cell's alignment.
									inTable++;
									pushTableColumnOrientations(
											element.parameter[0],
											tableOrientations, tableColNumber);
									retString += "<table border=0 cellspacing=0 cellpadding=0>\n<tr>\n<td align=\""
											+ getTableColumnOrientation(
													tableOrientations,
													tableColNumber)
											+ "\" valign=\"top\">\n";
								} else if (command.equals("htmlbreak")
										&& inTable > 0)
								{
									// Inside a table a line break starts a new row; outside one,
									// \htmlbreak falls through to its template below.
									retString += "\n</td>\n</tr>\n<tr>\n<td align=\""
											+ getTableColumnOrientation(
													tableOrientations,
													tableColNumber)
											+ "\" valign=\"top\">\n";
								} else if (command.equals("align")
										|| command.equals("align*")
										|| command.equals("equation")
										|| command.equals("equation*")
										|| command.equals("eqnarray*")
										|| command.equals("displaymath")
										|| command.equals("math")
										|| command.equals("figure"))
								{
									// write equation as image
									String equationString = getTextInEnvironmentOneLine(command);
									// Math environments become images; the text up to the matching
									// \end was taken out of txt, and #nbsp; from substituteUmlauts
									// is turned back into '~' for LaTeX.
									equationString = equationString.replaceAll(
											"#nbsp;", "~");
									HotEqnPanel hEqn = new HotEqnPanel(
											mainFrame, equationString, command,
											null);
									String equationLabel = "";
									if (equationString.indexOf("\\label") != -1)
									{
										// txt is swapped so getTextInBracketsOneLine can read the
										// label's argument from the formula, then restored. The
										// label is registered as a mathlabel with this page
										// number, for references and numbering.
										String txtCopy = txt;
										txt = equationString
												.substring(equationString
														.indexOf("\\label"));
										equationLabel = getTextInBracketsOneLine();
										mainFrame.labeledElements.labels
												.add(equationLabel);
										mainFrame.labeledElements.types
												.add("mathlabel");
										mainFrame.labeledElements.values
												.add(nodeNumber + "");
										txt = txtCopy;
									}

									// Display forms sit in a centred table whose right cell holds
									// the equation number; inline math only gets an anchor, and
									// only when labelled.
									if (!command.equals("math"))
										retString += "\n<p></p><p>\n<table CELLPADDING=\"0\" WIDTH=\"90%\" ALIGN=\"CENTER\">\n"
												+ "<tr VALIGN=\"MIDDLE\">\n"
												+ "<td NOWRAP ALIGN=\"CENTER\">";
									else if (!equationLabel.equals(""))
										retString += "<a NAME=\""
												+ equationLabel + "\"></a>";

									String[] formulaImg;
									// Image source: the panel's own image file when it renders as
									// a JLabel, else an image from createFormulaImage, else the
									// panel painted into imgHotEqnN.png.
									if (hEqn.eqn instanceof JLabel)
										retString += "<IMG WIDTH=\""
												+ hEqn.dim.width
												+ "\" HEIGHT=\""
												+ hEqn.dim.height
												+ "\" ALIGN=\""
												+ hEqn.htmlAlign
												+ "\" BORDER=\"0\" SRC=\""
												+ hEqn.imageFile.getName()
												+ "\" ALT=\"\">";
									else if ((formulaImg = createFormulaImage(
											command, equationString,
											elementType, mainFrame, -1)) != null)
									{
										retString += "<IMG WIDTH=\""
												+ formulaImg[1]
												+ "\" HEIGHT=\""
												+ formulaImg[2]
												+ "\" ALIGN=\""
												+ formulaImg[3]
												+ "\" BORDER=\"0\" SRC=\""
												+ formulaImg[0]
												+ "\" ALT=\"\">";
									} else
									{
										BufferedImage image = new BufferedImage(
												hEqn.dim.width, hEqn.dim.height,
												BufferedImage.TYPE_INT_ARGB);
										Graphics g = image.getGraphics();

										// Painted images get the plain or theorem text background
										// for these element types; other types keep the
										// component's background.
										if (elementType.equals("parano")
												|| elementType
														.equals("infopage")
												|| elementType
														.equals("literature"))
											hEqn.eqn
													.setBackground(mainFrame.normalTextBackgroundColor);
										else if (elementType
												.equals("parath"))
											hEqn.eqn
													.setBackground(mainFrame.theoremBackgroundColor);
										hEqn.eqn.paint(g);
										g.dispose();
										File datei = new File(mainFrame.moduleDir
												+ "pages" + File.separator
												+ "imgHotEqn" + eqnNumber
												+ ".png");
										try
										{
											ImageIO
													.write(image, "png", datei);
										} catch (Exception e)
										{
											e.printStackTrace();
										}
										retString += "<IMG WIDTH=\""
												+ hEqn.dim.width
												+ "\" HEIGHT=\""
												+ hEqn.dim.height
												+ "\" ALIGN=\"MIDDLE\" BORDER=\"0\" SRC=\""
												+ "imgHotEqn" + eqnNumber
												+ ".png" + "\" ALT=\"\">";
										eqnNumber++;
									}

									if (!command.equals("math"))
									{
										retString += "</td>\n<td NOWRAP WIDTH=\"10%\" ALIGN=\"RIGHT\">";
										if (!equationLabel.equals(""))
											retString += "("
													+ mainFrame.labeledElements
															.getNumberForLabel(
																	equationLabel,
																	"mathlabel")
													+ ")"
													+ "<a NAME=\""
													+ equationLabel + "\"></a>";
										retString += "</td></tr>\n"
												+ "</table>\n<br CLEAR=\"ALL\"><p></p><p>\n";
									}
								} else
								{
									// Generic command: its text and parameters are converted by
									// recursive calls, which overwrite txt, so txt is saved and
									// restored around them before the template is filled.
									String txtCopy = txt;
									element.text = getHtmlText(element.text,
											element.type);
									for (int i = 0; i < 20; i++)
										element.parameter[i] = getHtmlText(
												element.parameter[i],
												element.type);

									txt = txtCopy;
									mplHtmlCommands.element = element;
									mplHtmlCommands.updateCommands(commandPos);
									retString += mplHtmlCommands.html[commandPos];
								}
								// remove possible "{"
								if (mplCommands.text[commandPos]
										&& !mplCommands.environment[commandPos])
									substituteBrackets(command);
							}
						}
					}
				}

				// \end{name}: known names close with their tag or closing template. Text commands
				// that are not environments had their argument's closing brace turned into
				// \end{command} just above, so they close here too.
				if (command.equals("end"))
				{
					environment = 2;
					command = getTextInBracketsOneLine();
					if ((commandPos = mplCommands.getCommandIndex(command)) != -1)
					{
						unknownCommand = false;

						// Als Command registriert:
						if (command.equals("bf"))
							retString += "</b>";
						else if (command.equals("it"))
							retString += "</i>";
						else if (command.equals("sc"))
							retString += "</small>";
						else if (command.equals("high"))
							retString += "</FONT>";
						else if (command.equals("texttt"))
							retString += "</TT>";
						else if (command.equals("tabular"))
						{
							// Leaves the table and drops its entries from both stacks.
							inTable--;
							popTableColumnOrientations(tableOrientations,
									tableColNumber);
							retString += "\n</td>\n</tr>\n</table>\n";
						} else
						{
							new MPElement(mainFrame, command + "_end");

							try
							{
								retString += mplHtmlCommands.html_close[commandPos];
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}

				// For \&, \# and \% read as a whole token the backslash is dropped and the
				// character stays in txt, to be copied as text in the next round.
				if (command.equals("&") || command.equals("#")
						|| command.equals("%"))
					unknownCommand = false;
				else if (command.equals("symbol"))
				{
					unknownCommand = false;
					// The argument is a decimal character code, e.g. \symbol{169} gives "&#169;".
					// Any other argument is dropped.
					try
					{
						retString += "&#"
								+ Integer.parseInt(getTextInBracketsOneLine())
								+ ";";
					} catch (NumberFormatException e)
					{
						System.err.println("Invalid symbol code.");
					}
				} else if (command.equals("enspace"))
				{
					// Fixed spaces: \enspace, \quad and \qquad give one, four and eight
					// non-breaking spaces.
					unknownCommand = false;
					txt = txt.substring("enspace".length());
					retString += "&nbsp;";
				} else if (command.equals("quad"))
				{
					unknownCommand = false;
					txt = txt.substring("quad".length());
					retString += "&nbsp;&nbsp;&nbsp;&nbsp;";
				} else if (command.equals("qquad"))
				{
					unknownCommand = false;
					txt = txt.substring("qquad".length());
					retString += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
				} else if (command.equals("vspace"))
				{
					// The \vspace amount is dropped and a paragraph break is inserted in its
					// place.
					unknownCommand = false;
					getTextInBracketsOneLine();
					txt = "\\par" + txt;
				} else if (command.equals("mbox"))
				{
					// An empty \mbox{} vanishes; otherwise the box is unwrapped and its content
					// goes back into txt.
					unknownCommand = false;
					if (txt.startsWith("mbox{}"))
						txt = txt.substring("mbox{}".length());
					else
						txt = getTextInBracketsOneLine() + txt;
				} else if (command.equals("small") || command.equals("Large")
						|| command.equals("text"))
				{
					// Size and \text wrappers are dropped, keeping their argument to be converted.
					unknownCommand = false;
					txt = getTextInBracketsOneLine() + txt;
				} else if (command.equals("textcopyright"))
				{
					unknownCommand = false;
					txt = txt.substring("textcopyright".length());
					retString += "\u00a9";
				} else if (command.equals("euro"))
				{
					unknownCommand = false;
					txt = txt.substring("euro".length());
					retString += "\u20ac";
				} else if (command.equals("addtocounter")
						|| command.equals("setcounter")
						|| command.equals("value"))
				{
					// Counter commands are removed with their arguments: two for addtocounter and
					// setcounter, one for value.
					unknownCommand = false;
					getTextInBracketsOneLine();
					if (!command.equals("value"))
						getTextInBracketsOneLine();
				} else if (command.equals("usepackage")
						|| command.equals("document")
						|| command.equals("closeoutput")
						|| command.equals("startendpage")
						|| command.equals("endendpage")
						|| command.equals("sffamily"))
					unknownCommand = false;
				else if (command.equals("renewcommand")
						|| command.equals("newcommand"))
				{
					// \newcommand and \renewcommand are dropped together with their two brace
					// arguments.
					unknownCommand = false;
					getTextInBracketsOneLine();
					getTextInBracketsOneLine();
				}

				if (unknownCommand)
				{
					// Unknown commands are copied back in their LaTeX form and logged with the
					// page number, so they appear literally in the page.
					if (environment == 1)
					{
						retString += "\\begin{" + command + "}";
						System.out.println(nodeNumber
								+ " unknownCommand : \\begin{" + command + "}");
					} else if (environment == 2)
					{
						retString += "\\end{" + command + "}";
						System.out.println(nodeNumber
								+ " unknownCommand : \\end{" + command + "}");
					} else
					{
						retString += "\\";
						System.out.println(nodeNumber + " unknownCommand : "
								+ command);
					}
				}
			}
		}

		// write the rest of the text:
		if (inTable != 0)
		{
			// Text after the last backslash is split into cells the same way when a table is still
			// open.
			String tableSubstring = txt;
			tableSubstring = replace(tableSubstring, "\\&", "#HTMLAND;");
			// substitube "&" in tables:
			while (tableSubstring.indexOf("&") != -1)
			{
				retString += replace(tableSubstring.substring(0, tableSubstring
						.indexOf("&")), "#HTMLAND;", "&amp;")
						+ "\n</td>\n<td align=\""
						+ getTableColumnOrientation(tableOrientations,
								tableColNumber) + "\" valign=\"top\">\n";
				tableSubstring = tableSubstring.substring(tableSubstring
						.indexOf("&") + 1);
			}
			retString += replace(tableSubstring, "#HTMLAND;", "&amp;");
		} else
		{
			retString += txt;
		}

		// Placeholders such as #nbsp; and #quot; are resolved only now, after all splitting on '&'
		// is done.
		retString = substituteUmlautsForHTML(retString);
		retString = substituteVisibleBrackets(retString);

		return retString;
	}

	/**
	 * Drops the innermost table's column string and counter; on empty stacks, from an
	 * \end{tabular} without its \begin, a warning dialog with the stack trace is shown instead.
	 */
	private void popTableColumnOrientations(Stack tableOrientations,
			Stack tableColNumber)
	{
		try
		{
			tableOrientations.pop();
			tableColNumber.pop();
		} catch (Exception e)
		{
			String message = mainFrame
					.loc("!!!Problem occurred!!!\nPlease contact the program author before closing this window.\n")
					+ "   " + e;
			for (int i = 0; i < e.getStackTrace().length; i++)
				message += "\n      at " + e.getStackTrace()[i];
			JOptionPane.showMessageDialog(mainFrame, message, mainFrame
					.loc("!!!Problem occurred!!!"), JOptionPane.WARNING_MESSAGE);
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Keeps only the alignment letters: spaces and '|' rules are removed, e.g. '| l | c |' becomes
	 * 'lc'. The column counter starts at 0.
	 */
	private void pushTableColumnOrientations(String orientations,
			Stack tableOrientations, Stack tableColNumber)
	{
		int pos;
		while ((pos = orientations.indexOf(" ")) != -1)
			orientations = orientations.substring(0, pos)
					+ orientations.substring(pos + 1);
		while ((pos = orientations.indexOf("|")) != -1)
			orientations = orientations.substring(0, pos)
					+ orientations.substring(pos + 1);
		tableOrientations.push(orientations);
		tableColNumber.push(new Integer(0));
	}

	/**
	 * Returns the alignment of the next cell of the innermost table and advances its counter,
	 * wrapping to the first column after the last. With 'lc' successive calls give left, center,
	 * left. 'l' gives left, 'c' center, any other letter right.
	 */
	private String getTableColumnOrientation(Stack tableOrientations,
			Stack tableColNumber)
	{
		int colNumber;
		if (tableColNumber.size() == 0)
			colNumber = 0;
		else
			colNumber = ((Integer) tableColNumber.pop()).intValue();
		String orientation = (String) tableOrientations.peek();
		if (colNumber == orientation.length())
			colNumber = 0;
		tableColNumber.push(new Integer(colNumber + 1));
		colNumber = (int) orientation.charAt(colNumber);
		if ((char) colNumber == 'l')
			return "left";
		else if ((char) colNumber == 'c')
			return "center";
		else
			return "right";
	}

	/**
	 * Replaces every occurrence of pattern; the search restarts at the front each time, so
	 * newString must not contain pattern.
	 */
	private String replace(String txt, String pattern, String newString)
	{
		int pos;
		while ((pos = txt.indexOf(pattern)) != -1)
			txt = txt.substring(0, pos) + newString
					+ txt.substring(pos + pattern.length());
		return txt;
	}

	/**
	 * Removes the escaping backslash from \_, \%, \{ and \} everywhere except inside HotEqn applet
	 * tags, which are copied unchanged up to their </applet>. Example: 'a\_b' becomes 'a_b'.
	 */
	private String substituteVisibleBrackets(String txt)
	{
		String retString = "";
		int pos;
		while ((pos = txt
				.indexOf("<applet archive=\"HotEqn.jar\" code=\"HotEqn.class\"")) != -1)
		{
			String str = txt.substring(0, pos);
			txt = txt.substring(pos);
			while ((pos = str.indexOf("\\_")) != -1)
				str = str.substring(0, pos) + "_" + str.substring(pos + 2);
			while ((pos = str.indexOf("\\%")) != -1)
				str = str.substring(0, pos) + "%" + str.substring(pos + 2);
			while ((pos = str.indexOf("\\{")) != -1)
				str = str.substring(0, pos) + "{" + str.substring(pos + 2);
			while ((pos = str.indexOf("\\}")) != -1)
				str = str.substring(0, pos) + "}" + str.substring(pos + 2);
			if ((pos = txt.indexOf("</applet>")) == -1)
			{
				retString += str + txt;
				txt = "";
				break;
			}
			retString += str + txt.substring(0, pos + 9);
			txt = txt.substring(pos + 9);
		}
		if (!txt.equals(""))
		{
			String str = txt;
			while ((pos = str.indexOf("\\_")) != -1)
				str = str.substring(0, pos) + "_" + str.substring(pos + 2);
			while ((pos = str.indexOf("\\%")) != -1)
				str = str.substring(0, pos) + "%" + str.substring(pos + 2);
			while ((pos = str.indexOf("\\{")) != -1)
				str = str.substring(0, pos) + "{" + str.substring(pos + 2);
			while ((pos = str.indexOf("\\}")) != -1)
				str = str.substring(0, pos) + "}" + str.substring(pos + 2);
			retString += str;
			return retString;
		} else
		{
			return retString;
		}
	}

	/**
	 * Fills parameter[0] to parameter[parNum-1] from the next parNum brace groups in txt.
	 */
	private void getParameters(int parNum, MPElement element)
	{
		for (int i = 1; i <= parNum; i++)
			element.parameter[i - 1] = getTextInBracketsOneLine();
	}

	/**
	 * Removes the next brace group from txt and returns its content, nesting included. Example:
	 * txt 'foo{a{b}c}rest' returns 'a{b}c' and leaves 'rest'. Returns an empty string and prints a
	 * message when no '{' or no matching '}' is found.
	 */
	private String getTextInBracketsOneLine()
	{
		int openBrackets = 0, pos;
		String retString = "";

		// '\\' is masked first so that a line break followed by a brace is not taken for an
		// escaped brace, then \{ and \} are masked so they do not count as nesting.
		while ((pos = txt.indexOf("\\\\")) != -1)
			txt = txt.substring(0, pos) + "#HTMLBREAK;" + txt.substring(pos + 2);
		while ((pos = txt.indexOf("\\{")) != -1)
			txt = txt.substring(0, pos) + "#OPENBRACKET;" + txt.substring(pos + 2);
		while ((pos = txt.indexOf("\\}")) != -1)
			txt = txt.substring(0, pos) + "#CLOSEBRACKET;" + txt.substring(pos + 2);
		while ((pos = txt.indexOf("#HTMLBREAK;")) != -1)
			txt = txt.substring(0, pos) + "\\\\" + txt.substring(pos + 11);

		if (txt.indexOf("{") == -1)
		{
			System.out.println("Kein Parameter vorhanden!");
			return "";
		}

		txt = txt.substring(txt.indexOf("{") + 1);

		if (txt.indexOf("}") == -1)
		{
			System.out.println("Klammer fehlt!");
			return "";
		}

		retString = txt.substring(0, txt.indexOf("}"));
		// Each '{' inside the part read so far needs one more '}', so reading continues to the
		// next '}' until the count drops to 0.
		openBrackets = countSubstring(txt.substring(0, txt.indexOf("}")), "{");
		txt = txt.substring(txt.indexOf("}") + 1);

		while (openBrackets > 0)
		{
			retString += "}";
			openBrackets--;
			if (txt.indexOf("}") == -1)
			{
				System.out.println("Klammer fehlt!");
				return "";
			}
			retString += txt.substring(0, txt.indexOf("}"));
			openBrackets += countSubstring(txt.substring(0, txt.indexOf("}")),
					"{");
			txt = txt.substring(txt.indexOf("}") + 1);
		}

		while ((pos = txt.indexOf("#OPENBRACKET;")) != -1)
			txt = txt.substring(0, pos) + "\\{" + txt.substring(pos + 13);
		while ((pos = txt.indexOf("#CLOSEBRACKET;")) != -1)
			txt = txt.substring(0, pos) + "\\}" + txt.substring(pos + 14);
		while ((pos = retString.indexOf("#OPENBRACKET;")) != -1)
			retString = retString.substring(0, pos) + "\\{"
					+ retString.substring(pos + 13);
		while ((pos = retString.indexOf("#CLOSEBRACKET;")) != -1)
			retString = retString.substring(0, pos) + "\\}"
					+ retString.substring(pos + 14);

		return retString;
	}

	/**
	 * Counts occurrences, moving one character past each match start, so overlapping matches
	 * count; for '{' this is a plain count.
	 */
	private int countSubstring(String mainString, String substr)
	{
		int num = 0;
		String mainstr = mainString;
		while (mainstr.indexOf(substr) != -1)
		{
			num++;
			mainstr = mainstr.substring(mainstr.indexOf(substr) + 1);
		}
		return num;
	}

	/**
	 * Drops the next '{' in txt and replaces its matching '}' by \end{command}; a missing brace
	 * prints a message and leaves txt as it is.
	 */
	private void substituteBrackets(String command)
	{
		// removes one "{" from the text
		int bracketPos;

		if ((bracketPos = txt.indexOf("{")) == -1)
		{
			System.out.println("Klammer fehlt!");
			return;
		}
		txt = txt.substring(bracketPos + 1);

		substituteEndBracket(command);
	}

	/**
	 * Finds the '}' that closes the current group, skipping nested pairs, and replaces it by
	 * \end{command}. Example for command bf: 'a{b}c}d' becomes 'a{b}c\end{bf}d'.
	 */
	private void substituteEndBracket(String command)
	{
		// replaces the corresponding "}" in the text by "\end{command}"
		int bracketPos, openBrackets = 0;
		if ((bracketPos = txt.indexOf("}")) == -1)
		{
			System.out.println("Klammer fehlt!");
			return;
		}
		openBrackets = countSubstring(txt.substring(0, bracketPos), "{");
		while (openBrackets > 0)
		{
			openBrackets--;
			if (txt.indexOf("}", bracketPos + 1) == -1)
			{
				System.out.println("Klammer fehlt!");
				return;
			}
			openBrackets += countSubstring(txt.substring(bracketPos, txt.indexOf("}", bracketPos + 1)), "{");
			bracketPos = txt.indexOf("}", bracketPos + 1);
		}
		txt = txt.substring(0, bracketPos) + "\\end{" + command + "}"
				+ txt.substring(bracketPos + 1);
	}

	/**
	 * Returns txt up to the first \end{command} and consumes it with the end marker; a nested
	 * environment of the same name would end it early. When the marker is missing, txt stays
	 * unchanged and an empty string is returned.
	 */
	private String getTextInEnvironmentOneLine(String command)
	{
		String retString = "";
		if (txt.indexOf("\\end{" + command + "}") == -1)
		{
			System.out.println("\\end{" + command + "} fehlt!");
			return "";
		}

		retString += txt.substring(0, txt.indexOf("\\end{" + command + "}"));

		txt = txt.substring(txt.indexOf("\\end{" + command + "}")
				+ ("\\end{" + command + "}").length());

		return retString;
	}

	/**
	 * Walks the tree in preorder, like write(), and numbers the nodes that get their own page
	 * file, starting with 2 since node1 is the start page. It stores names and titles of every
	 * page, and for each chapter and nextpage its number, type, long and short name and comment;
	 * the worksheet's number goes to mplHtmlCommands.worksheet.
	 */
	private void getMainPathNodes()
	{
		String lastCommand = "";
		// Shadows the field; this pass only computes numbers and leaves the writer's counter at 1.
		int nodeNumber = 1;

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) mainFrame.docStruct.tree.rootNode;
		Vector chapterTypes = mainFrame.docStruct.tree.getAllChapterTypes();

		while ((node = node.getNextNode()) != null)
		{
			MPElement element = (MPElement) node.getUserObject();
			String command = element.type;

			// Only node types that open a page file are counted.
			if (!command.equals("worksheet") && !command.equals("chapterSingle")
					&& !command.equals("chapterMulti")
					&& !command.equals("page") && !command.equals("infopage")
					&& !command.equals("subpage"))
				continue;

			// add "nextpage" to each "page" that is not the first under a
			// "chapterMulti":
			if (command.equals("page"))
			{
				// Names and titles are stored for every page, including the first one under a
				// chapterMulti, which write() takes along with its chapter.
				addMainPathNodePageNames(element.parameter[0]);
				addMainPathNodePageTitles(convert(element.parameter[0]));
				if (lastCommand.equals("chapterMulti"))
				{
					lastCommand = command;
					continue;
				}
				element = new MPElement(mainFrame, "nextpage");
				command = "nextpage";
			}

			lastCommand = command;

			// split up "chapterMulti" into "chapterSingle":
			if (command.equals("chapterMulti"))
			{
				// if there is no node under the chapterMulti then add an empty
				// page Name and title:
				if (node.getChildCount() == 0)
				{
					// Keeps write()'s removals from mainPathNodePageNames in step, since write()
					// takes one name for every chapterMulti.
					mainPathNodePageNames.add("");
					mainPathNodePageTitles.add("");
				}

				// Consumes this node's entry from the chapter type list, the same decision write()
				// makes for it.
				if (chapterTypes.remove(0).equals("chapterSingle"))
				{
					element = new MPElement(mainFrame, "");
					element.copy((MPElement) node.getUserObject());
					element.type = "chapterSingle";
					command = "chapterSingle";
				}
			}

			// Incremented before recording, so the first counted node gets 2.
			nodeNumber++;

			if (command.equals("chapterSingle")
					|| command.equals("chapterMulti")
					|| command.equals("nextpage"))
			{
				mainPathNodeNumbers.add(nodeNumber + "");
				mainPathNodeTypes.add(command);
				mainPathNodeNames.add(convert(element.parameter[0]));
				mainPathNodeShortNames.add(convert(element.parameter[1]));
				mainPathNodeComments.add(convert(element.parameter[2]));
			} else if (command.equals("worksheet"))
				mplHtmlCommands.worksheet = nodeNumber;
		}
	}

	/**
	 * Writes index.htm, whose script lists every main-path page URL in order for incSeite and
	 * decSeite.
	 */
	private boolean writeIndex()
	{
		if (!htmlTask.incCurrent(mainFrame.loc("Writing ") + "index.htm"))
			return false;
		try
		{
			File file = new File(mainFrame.moduleDir + "index.htm");
			if (!FileUtils.checkOutputFile(file, mainFrame))
			{ return false; }
			BufferedWriter index = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file), "8859_1"));

			index.write(writeIndexStart());

			// node1 comes from writeIndexStart; one entry follows per chapter and nextpage.
			for (int i = 0; i < mainPathNodeNumbers.size(); i++)
				index.write("SeitenURL[SeitenIndex++]='pages/node"
						+ mainPathNodeNumbers.get(i) + ".htm';\n");

			index.write(writeIndexEnd());
			index.close();

			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Frameset head up to the first page entry; the JavaScript comments are part of the generated
	 * file.
	 */
	private String writeIndexStart()
	{
		String retString = "<!DOCTYPE html PUBLIC '-//W3C//DTD HTML 4.01 Frameset//EN'>\n"
				+ "<html>\n"
				+ "<head>\n"
				+ "<title>"
				+ mainFrame.projectName
				+ "</title>\n"
				+ "<meta http-equiv='Content-Type' content='text/html; charset=iso-8859-1'>\n"
				+ "<script language='JavaScript' type='text/javascript'>\n"
				+ "<!-- hide to non JavaScript browsers\n"
				+ " \n"
				+ "SeitenURL = new Array;\n"
				+ " \n"
				+ "SeitenIndex=0;\n"
				+ " \n"
				+ "// Keine Aenderungen oberhalb dieses Kommentars !!!\n"
				+ " \n"
				+ "// Tragen Sie in das Feld SeitenURL nacheinander Pfad und Dateinamen\n"
				+ "// Ihrer Dokumente ein.\n"
				+ "SeitenURL[SeitenIndex++]='pages/node1.htm';\n";

		return retString;
	}

	/**
	 * Closes the page list script and adds the frameset. SeitenEnde, draftflag, numberOfFilms and
	 * moduleName are read from the template class after all pages were written. incSeite wraps to
	 * the first page after the last; decSeite stops at the first.
	 */
	private String writeIndexEnd()
	{
		String retString = "\n"
				+ "// Keine Aenderungen unterhalb dieses Kommentars !!!\n"
				+ " \n"
				+ "SeitenIndex=0;\n"
				+ "SeitenEnde="
				+ mplHtmlCommands.totalpagenumber
				+ ";\n"
				+ " \n"
				+ "myImages = new Array ;\n"
				+ "imagewin = new Array ;\n"
				+ "draftflag = "
				+ mplHtmlCommands.draftflag
				+ " ;\n"
				+ "numberOfFilms = "
				+ mplHtmlCommands.filmcounter
				+ " ;\n"
				+ " \n"
				+ "pointsmax = new Array;\n"
				+ "points = new Array;\n"
				+ "visited = new Array;\n"
				+ "right = new Array;\n"
				+ "Appletsvisited = new Array;\n"
				+ "Appletspoints = new Array;\n"
				+ "pointsall = 0;\n"
				+ " \n"
				+ "moduleName = \""
				+ mplHtmlCommands.moduleName
				+ "\";\n"
				+ " \n"
				+ "function incSeite() {\n"
				+ " SeitenIndex = (SeitenIndex + 1) % SeitenURL.length;\n"
				+ " return SeitenURL[SeitenIndex];\n"
				+ "}\n"
				+ " \n"
				+ "function decSeite() {\n"
				+ " if (SeitenIndex > 0) SeitenIndex--;\n"
				+ " return SeitenURL[SeitenIndex];\n"
				+ "}\n"
				+ " \n"
				+ "// -->\n"
				+ "</script>\n"
				+ "<script src='CSS/fenster.js' type='text/javascript'>\n"
				+ " document.write('Included JavaScript File not found!');\n"
				+ "</script>\n" + "</head>\n";

		String previewSearch = "";

		// A found preview-search target opens that page at its anchor. Otherwise the query string
		// is used: '?last' opens the last page, '?12|TERM' opens pages/node12.htm#TERM, and '?12'
		// opens pages/node12.htm.
		if (previewSearchNodeNumber > 0)
			previewSearch = " onload=\"MainFrame.location='pages/node"
					+ previewSearchNodeNumber
					+ ".htm#PreviewSearchParaLabel';\"";
		else
			previewSearch = " onload=\""
					+ "\nsearch = window.location.search;"
					+ "\nif (search == '?last')"
					+ "\n  MainFrame.location=SeitenURL[SeitenURL.length-1];"
					+ "\nelse if (search.length > 1)"
					+ "\n{"
					+ "\n  pos = search.indexOf('|');"
					+ "\n  if (pos != -1)"
					+ "\n    MainFrame.location='pages/node' "
					+ "+ search.substring(1, pos) + '.htm#' "
					+ "+ search.substring(pos + 1, search.length);"
					+ "\n  else"
					+ "\n    MainFrame.location='pages/node' "
					+ "+ search.substring(1, search.length) + '.htm';"
					+ "\n}\"";

		// navigationPosition 'bottom' puts the navigation frames below the page; any other value
		// puts the navigation column on the left.
		if (mainFrame.navigationPosition.equals("bottom"))
		{
			retString += "<frameset rows='*,45' frameborder='NO' border='0' noresize marginwidth='0' marginheight='0' framespacing='0'"
					+ previewSearch
					+ ">\n"
					+ " <frame name='MainFrame' src='pages/node1.htm'>\n"
					+ " <frameset cols='47,*,46' frameborder='NO' border='0' marginwidth='0' marginheight='0' framespacing='0'> \n"
					+ "  <frame name='NavBack' scrolling='NO' noresize src='Navi/FrameEmp.htm'>\n"
					+ "  <frame name='Navigation' scrolling='NO' noresize src='Navi/Navigati.htm'>\n"
					+ "  <frame name='NavForw' scrolling='NO' noresize src='Navi/FrameBR.htm'>\n"
					+ " </frameset>\n";
		} else
		{
			retString += "<frameset cols='110,*' frameborder='NO' border='0' noresize marginwidth='0' marginheight='0' framespacing='0'"
					+ previewSearch
					+ ">\n"
					+ " <frameset rows='*,45' frameborder='NO' border='0' marginwidth='0' marginheight='0' framespacing='0'> \n"
					+ "  <frame name='Navigation' scrolling='NO' noresize src='Navi/Navigati.htm'>\n"
					+ "  <frameset cols='47,*,46' frameborder='NO' border='0' marginwidth='0' marginheight='0' framespacing='0'> \n"
					+ "   <frame name='NavBack' scrolling='NO' noresize src='Navi/FrameEmp.htm'>\n"
					+ "   <frame name='Blank' scrolling='NO' noresize src='Navi/FrameEmp.htm'>\n"
					+ "   <frame name='NavForw' scrolling='NO' noresize src='Navi/FrameBR.htm'>\n"
					+ "  </frameset>\n"
					+ " </frameset>\n"
					+ " <frame name='MainFrame' src='pages/node1.htm'>\n";
		}

		retString += " <noframes>\n <body bgcolor='#FFFFFF' text='#000000'>\n </body>\n </noframes>\n"
				+ "</frameset>\n" + "</html>\n";

		return retString;
	}

	/**
	 * Builds the navigation page: for the bottom layout a row of chapter links and a row of page
	 * numbers per chapter, otherwise a vertical list of chapters with their pages.
	 */
	private boolean writeNavigati()
	{
		if (!htmlTask.incCurrent(mainFrame.loc("Writing ") + "Navigati.htm"))
			return false;
		try
		{
			file = new File(mainFrame.moduleDir + "Navi" + File.separator
					+ "Navigati.htm");
			if (!FileUtils.checkOutputFile(file, mainFrame))
			{ return false; }
			BufferedWriter navigati = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file), "8859_1"));

			String chapters = "";
			String pages = "</TR>\n\n<TR valign=middle>\n <TD>\n";
			String leftNavigation = "";

			int pageNumber = 0;
			for (int i = 0; i < mainPathNodeNumbers.size(); i++)
			{
				// A chapter starts a new cell in the page-number row and restarts page counting;
				// numoftablecols counts these cells for writeNavigatiStart, which therefore runs
				// after this loop.
				if (mainPathNodeTypes.get(i).equals("chapterSingle")
						|| mainPathNodeTypes.get(i).equals("chapterMulti"))
				{
					chapters += " <TD><a href='../pages/node"
							+ mainPathNodeNumbers.get(i) + ".htm'>"
							+ mainPathNodeShortNames.get(i) + "</a>&nbsp;&nbsp;</TD>\n";
					pages += " </TD>\n <TD>\n";
					pageNumber = 0;
					mplHtmlCommands.numoftablecols++;
					leftNavigation += "<TR><TD>&nbsp;</TD></TR>\n"
							+ "<TR><TD><a href='../pages/node"
							+ mainPathNodeNumbers.get(i) + ".htm'>"
							+ mainPathNodeShortNames.get(i) + "</a></TD></TR>\n";
				}

				if (mainPathNodeTypes.get(i).equals("chapterMulti")
						|| mainPathNodeTypes.get(i).equals("nextpage"))
				{
					// Computes the number for a default title without moving the counter; the next
					// block does the real increment. Example: a chapterMulti shows page 1, its
					// next two pages 2 and 3.
					pageNumber++;
					String pageTitle = (String) mainPathNodePageTitles.get(i);
					// Default page titles become 'Seite ' plus the page number.
					if (pageTitle.equals(""))
						pageTitle = "Seite " + pageNumber;
					leftNavigation += "<TR><TD><a href='../pages/node"
							+ mainPathNodeNumbers.get(i) + ".htm'>"
							+ "&nbsp;&nbsp;" + pageTitle + "</a></TD></TR>\n";
					pageNumber--;
				}

				if (mainPathNodeTypes.get(i).equals("chapterMulti")
						|| mainPathNodeTypes.get(i).equals("nextpage"))
				{
					pageNumber++;
					pages += " <a href='../pages/node"
							+ mainPathNodeNumbers.get(i) + ".htm'>" + pageNumber
							+ "</a>&nbsp;\n";
				}
			}

			navigati.write(writeNavigatiStart());
			if (mainFrame.navigationPosition.equals("bottom"))
			{
				navigati.write(chapters);
				navigati.write(pages);
			} else
			{
				navigati.write(leftNavigation);
			}
			navigati.write(writeNavigatiEnd());

			navigati.close();

			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * In the bottom layout the table gets one column per chapter plus one for the start page link.
	 */
	private String writeNavigatiStart()
	{
		String retString = "<!DOCTYPE html PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN'>\n"
				+ "<html>\n"
				+ "<head>\n"
				+ "<title>Schalten</title>\n"
				+ "<meta http-equiv='Content-Type' content='text/html; charset=iso-8859-1'>\n"
				+ "<link rel='stylesheet' href='../CSS/mpb.css' type='text/css'>\n"
				+ "<base target='MainFrame'>\n"
				+ "<script language='JavaScript' type='text/javascript'>\n"
				+ " agt = navigator.userAgent.toLowerCase();\n"
				+ " if ((agt.indexOf('linux') != -1) && (document.tags))\n"
				+ "  document.tags.TD.fontSize = '11pt';\n"
				+ "</script>\n" + "</head>\n";

		if (mainFrame.navigationPosition.equals("bottom"))
		{
			retString += "<body style='background-image:url(../Images/mpbb.gif);' LEFTMARGIN='0' "
					+ "RIGHTMARGIN='0' TOPMARGIN='2' MARGINWIDTH='0' MARGINHEIGHT='2'>\n"
					+ "<TABLE border='0' width='80%' cols="
					+ (mplHtmlCommands.numoftablecols + 1)
					+ " cellspacing='0' cellpadding='0' valign=top align=center>\n "
					+ "\n"
					+ "<TR valign=top align=left>\n"
					+ " <TD><a href='../pages/node1.htm'>Startseite</a>&nbsp;&nbsp;</TD>\n";
		} else
		{
			retString += "<body BGCOLOR=\"#FFFFFF\" BACKGROUND=\"../Images/mpnl.gif\">\n"
					+ "<TABLE border='0' width='80%' cols=1 align=center>\n "
					+ "\n"
					+ "<TR><TD>&nbsp;</TD></TR>\n"
					+ "<TR><TD><a href='../pages/node1.htm'>Startseite</a></TD></TR>\n";
		}

		return retString;
	}

	private String writeNavigatiEnd()
	{
		if (mainFrame.navigationPosition.equals("bottom"))
			return " </TD>\n" + "</TR>\n" + "</TABLE>\n" + " \n"
					+ "</body>\n" + "</html>\n";
		else
			return "</TABLE>\n" + " \n" + "</body>\n" + "</html>\n";
	}

	/**
	 * Writes the overview page that embeds the jmenu applet, with the module background image, or
	 * the text background colour when no image is set.
	 */
	private boolean writeUebersic()
	{
		if (!htmlTask.incCurrent(mainFrame.loc("Writing ") + "uebersic.htm"))
			return false;
		try
		{
			file = new File(mainFrame.moduleDir + "Navi" + File.separator
					+ "uebersic.htm");
			if (!FileUtils.checkOutputFile(file, mainFrame))
			{ return false; }
			BufferedWriter uebersic = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file), "8859_1"));

			String uebesicText = "<!DOCTYPE html PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN'>\n"
					+ "<HTML>\n"
					+ "<head>\n"
					+ "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n"
					+ "  <TITLE>Inhaltsverzeichnis</TITLE>\n"
					+ "<LINK REL=\"STYLESHEET\" HREF=\"../CSS/mp.css\" TYPE=\"TEXT/CSS\">\n"
					+ "</head>\n";

			if (!mainFrame.normalTextBackgroundImage.equals(""))
				uebesicText += "<BODY BACKGROUND=\""
						+ mainFrame.normalTextBackgroundImage + "\">\n";
			else
				uebesicText += "<BODY BGCOLOR=\""
						+ MPLatexHTMLCommands
								.colorToHex(mainFrame.normalTextBackgroundColor)
						+ "\">\n";

			// The applet's background parameter is the colour string without its first character.
			uebesicText += "<center><h3>Applet wird geladen!</h3></center>\n"
					+ "<div style=\"position:absolute; top:10px;\">\n"
					+ "  <applet code=jmenu.class width=550 height=350>\n"
					+ "  <param name=\"BACK_GROUND\" value=\""
					+ MPLatexHTMLCommands
							.colorToHex(mainFrame.normalTextBackgroundColor)
							.substring(1) + "\">\n" + "  </applet>\n"
					+ "</div>\n" + "</BODY>\n" + "</HTML>\n";
			uebersic.write(uebesicText);

			uebersic.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Writes config.txt: one '|'-separated line per chapter, page and subpage with a dotted
	 * outline id, a title, the page URL, target frame and comment. Pages with subpages get '6|2'
	 * instead of '2|2' in the flag fields, subpages '5|5', and a chapterMulti header '0|1'.
	 */
	private boolean writeConfig()
	{
		if (!htmlTask.incCurrent(mainFrame.loc("Writing ") + "config.txt"))
			return false;
		try
		{
			File file = new File(mainFrame.moduleDir + "Navi" + File.separator
					+ "config.txt");
			if (!FileUtils.checkOutputFile(file, mainFrame))
			{ return false; }
			BufferedWriter config = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file), "8859_1"));

			// Starts at 1 and is incremented before each chapter, so the first chapter is numbered
			// 2.
			int chapterNumber = 1;
			int pageNumber = 0;

			config.write(writeConfigStart());
			for (int i = 0; i < mainPathNodeNumbers.size(); i++)
			{
				// chapterSingle gives one entry with its URL; chapterMulti a header line plus an
				// entry '.1' for its own first page. Example: the first chapterMulti gives '2' and
				// '2.1', its next page '2.2', and the second subpage of that page '2.2.2'.
				if (mainPathNodeTypes.get(i).equals("chapterSingle"))
				{
					chapterNumber++;
					pageNumber = 1;

					// Reads subpageLabels with the same index as mainPathNodeNumbers, which relies
					// on write() adding one inner Vector per chapter and nextpage.
					if (((Vector) subpageLabels.get(i)).size() == 0)
						config.write(chapterNumber + "|closed|2|2|"
								+ mainPathNodeNames.get(i) + " |../pages/node"
								+ mainPathNodeNumbers.get(i) + ".htm|MainFrame|"
								+ mainPathNodeComments.get(i) + "\n");
					else
						config.write(chapterNumber + "|closed|6|2|"
								+ mainPathNodeNames.get(i) + " |../pages/node"
								+ mainPathNodeNumbers.get(i) + ".htm|MainFrame|"
								+ mainPathNodeComments.get(i) + "\n");
				} else if (mainPathNodeTypes.get(i).equals("chapterMulti"))
				{
					chapterNumber++;
					pageNumber = 1;

					config.write(chapterNumber + "|closed|0|1|"
							+ mainPathNodeNames.get(i) + " |../pages/node"
							+ mainPathNodeNumbers.get(i) + ".htm|MainFrame|"
							+ mainPathNodeComments.get(i) + "\n");

					String pageTitle = (String) mainPathNodePageTitles.get(i);
					if (pageTitle.equals(""))
						pageTitle = "1";

					if (((Vector) subpageLabels.get(i)).size() == 0)
						config.write(chapterNumber + ".1|closed|2|2|"
								+ pageTitle + " |../pages/node"
								+ mainPathNodeNumbers.get(i)
								+ ".htm|MainFrame|\n");
					else
						config.write(chapterNumber + ".1|closed|6|2|"
								+ pageTitle + " |../pages/node"
								+ mainPathNodeNumbers.get(i)
								+ ".htm|MainFrame|\n");
				} else if (mainPathNodeTypes.get(i).equals("nextpage"))
				{
					pageNumber++;

					String pageTitle = (String) mainPathNodePageTitles.get(i);
					if (pageTitle.equals(""))
						pageTitle = pageNumber + "";

					if (((Vector) subpageLabels.get(i)).size() == 0)
						config.write(chapterNumber + "." + pageNumber
								+ "|closed|2|2|" + pageTitle + " |../pages/node"
								+ mainPathNodeNumbers.get(i) + ".htm|MainFrame|\n");
					else
						config.write(chapterNumber + "." + pageNumber
								+ "|closed|6|2|" + pageTitle + " |../pages/node"
								+ mainPathNodeNumbers.get(i) + ".htm|MainFrame|\n");
				}
				// Subpages hang under the page, or directly under a chapterSingle; their URL uses
				// the page number stored for the subpage label.
				if (!mainPathNodeTypes.get(i).equals("chapterSingle"))
				{
					for (int j = 0; j < ((Vector) subpageLabels.get(i)).size(); j++)
						config.write(chapterNumber + "." + pageNumber + "." + (j + 1)
								+ "|closed|5|5|" + ((Vector) subpageTitle.get(i)).get(j)
								+ " |../pages/node"
								+ mainFrame.labeledElements.getValueForLabel(
										((Vector) subpageLabels.get(i)).get(
												j).toString(), "subpage")
								+ ".htm|MainFrame|"
								+ ((Vector) subpageComments.get(i)).get(j)
								+ "\n");
				} else
				{
					for (int j = 0; j < ((Vector) subpageLabels.get(i)).size(); j++)
						config.write(chapterNumber + "." + (j + 1) + "|closed|5|5|"
								+ ((Vector) subpageTitle.get(i)).get(j)
								+ " |../pages/node"
								+ mainFrame.labeledElements.getValueForLabel(
										((Vector) subpageLabels.get(i)).get(
												j).toString(), "subpage")
								+ ".htm|MainFrame|"
								+ ((Vector) subpageComments.get(i)).get(j)
								+ "\n");
				}
			}

			config.close();

			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	private String writeConfigStart()
	{
		return "#|open|3|4\n";
	}

	/**
	 * Writes the SCORM 1.2 manifest in UTF-8: an item tree of start page, chapters, pages and
	 * subpages, one SCO resource per page file, and one asset resource listing the remaining files
	 * of the module directory.
	 */
	private boolean writeImsmanifest()
	{
		if (!htmlTask.incCurrent(mainFrame.loc("Writing ")
				+ "imsmanifest.xml"))
			return false;
		try
		{
			File file = new File(mainFrame.moduleDir + "imsmanifest.xml");
			if (!FileUtils.checkOutputFile(file, mainFrame))
			{ return false; }
			BufferedWriter imsmanifest = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			int pageNumber = 0;
			Vector scoNodes = new Vector();

			imsmanifest.write(writeImsmanifestStart());
			// The start page item stays open; each chapter closes the open top-level item before
			// opening its own, and the item left open is closed after the loop.
			String item = "      <item identifier=\"ITEM-STARTPAGE-NODE1\" isvisible=\"true\" "
					+ "identifierref=\"RES-NODE1\">\n"
					+ "        <title>Startseite</title>\n";
			imsmanifest.write(item);
			scoNodes.add("node1");
			for (int i = 0; i < mainPathNodeNumbers.size(); i++)
			{
				if (mainPathNodeTypes.get(i).equals("chapterSingle"))
				{
					imsmanifest.write("      </item>\n");
					item = "      <item identifier=\"ITEM-CHAPTER-NODE"
							+ mainPathNodeNumbers.get(i)
							+ "\" isvisible=\"true\" "
							+ "identifierref=\"RES-NODE" + mainPathNodeNumbers.get(i)
							+ "\">\n" + "        <title>"
							+ mainPathNodeNames.get(i) + "</title>\n";
					imsmanifest.write(item);
					scoNodes.add("node" + mainPathNodeNumbers.get(i));
					pageNumber = 0;
				} else if (mainPathNodeTypes.get(i).equals("chapterMulti"))
				{
					// A chapterMulti item has no resource of its own; its first page becomes a
					// nested page item pointing at the chapter's file.
					imsmanifest.write("      </item>\n");
					item = "      <item identifier=\"ITEM-CHAPTER-NODE"
							+ mainPathNodeNumbers.get(i)
							+ "\" isvisible=\"true\">\n" + "        <title>"
							+ mainPathNodeNames.get(i) + "</title>\n";
					imsmanifest.write(item);
					pageNumber = 1;
					String pageTitle = (String) mainPathNodePageTitles.get(i);
					if (pageTitle.equals(""))
						pageTitle = "Seite " + pageNumber;
					item = "        <item identifier=\"ITEM-PAGE-NODE"
							+ mainPathNodeNumbers.get(i) + "\" isvisible=\"true\" "
							+ "identifierref=\"RES-NODE" + mainPathNodeNumbers.get(i)
							+ "\">\n" + "          <title>" + pageTitle
							+ "</title>\n";
					imsmanifest.write(item);
					scoNodes.add("node" + mainPathNodeNumbers.get(i));
				} else if (mainPathNodeTypes.get(i).equals("nextpage"))
				{
					pageNumber++;
					String pageTitle = (String) mainPathNodePageTitles.get(i);
					if (pageTitle.equals(""))
						pageTitle = "Seite " + pageNumber;
					item = "        <item identifier=\"ITEM-PAGE-NODE"
							+ mainPathNodeNumbers.get(i) + "\" isvisible=\"true\" "
							+ "identifierref=\"RES-NODE" + mainPathNodeNumbers.get(i)
							+ "\">\n" + "          <title>" + pageTitle
							+ "</title>\n";
					imsmanifest.write(item);
					scoNodes.add("node" + mainPathNodeNumbers.get(i));
				}
				// Subpage items are nested under the current page, or under a chapterSingle, and
				// closed at once; their file number comes from the subpage label.
				for (int j = 0; j < ((Vector) subpageLabels.get(i)).size(); j++)
				{
					item = "          <item identifier=\"ITEM-SUBPAGE-NODE"
							+ mainFrame.labeledElements
									.getValueForLabel(
											((Vector) subpageLabels.get(i))
													.get(j).toString(),
											"subpage")
							+ "\" isvisible=\"true\" identifierref=\"RES-NODE"
							+ mainFrame.labeledElements
									.getValueForLabel(
											((Vector) subpageLabels.get(i))
													.get(j).toString(),
											"subpage")
							+ "\">\n" + "            <title>"
							+ ((Vector) subpageTitle.get(i)).get(j) + "</title>\n"
							+ "          </item>\n";
					imsmanifest.write(item);
					scoNodes.add("node"
							+ mainFrame.labeledElements.getValueForLabel(((Vector) subpageLabels
									.get(i)).get(j).toString(), "subpage"));
				}
				// pageNumber is 0 after a chapterSingle, which has no page item to close.
				if (pageNumber > 0)
					imsmanifest.write("        </item>\n");
			}
			imsmanifest
					.write("      </item>\n"
							+ "    </organization>\n"
							+ "  </organizations>\n"
							+ "  <resources>\n");

			// Each page file becomes its own resource that depends on the shared asset resource.
			for (int i = 0; i < scoNodes.size(); i++)
			{
				String resource = "    <resource identifier=\"RES-"
						+ scoNodes.get(i).toString().toUpperCase()
						+ "\" type=\"webcontent\" adlcp:scormtype=\"sco\" "
						+ "href=\"pages/" + scoNodes.get(i) + ".htm\">\n"
						+ "      <file href=\"pages/" + scoNodes.get(i)
						+ ".htm\" />\n"
						+ "      <dependency identifierref=\"RES-ALL-ASSETS\" />\n"
						+ "    </resource>\n";
				imsmanifest.write(resource);
			}

			imsmanifest
					.write("    <resource identifier=\"RES-ALL-ASSETS\" type=\"webcontent\" adlcp:scormtype=\"asset\">\n");

			String moduleDir = mainFrame.moduleDir;
			file = new File(moduleDir);
			Vector assetFiles = new Vector(Arrays.asList(file.listFiles()));

			// Top-level entries that belong to the package itself or to other output are left out
			// of the assets.
			for (int i = 0; i < assetFiles.size(); i++)
			{
				file = (File) assetFiles.get(i);
				if (file.getName().startsWith("index.htm")
						|| file.getName().equals("pages_SCORM_copy")
						|| file.getName().endsWith(".xsd")
						|| file.getName().equals("imsmanifest.xml"))
				{
					assetFiles.remove(i);
					i--;
				}
			}

			// Breadth-first walk: directories add their contents to the end of the list, and page
			// files already listed as resources are skipped by their name without the 4-character
			// '.htm' suffix.
			while (assetFiles.size() > 0)
			{
				file = (File) assetFiles.get(0);
				if (file.isDirectory())
				{
					assetFiles.addAll(Arrays.asList(file.listFiles()));
				} else if (!file.getParent().endsWith("pages")
						|| scoNodes.indexOf(file.getName().subSequence(0,
								file.getName().length() - 4)) == -1)
				{
					// Paths are relative to the module directory, with forward slashes.
					String asset = "      <file href=\""
							+ file.getPath().substring(moduleDir.length())
									.replace('\\', '/') + "\" />\n";
					imsmanifest.write(asset);
				}
				assetFiles.remove(0);
			}

			imsmanifest.write("    </resource>\n");
			imsmanifest.write("  </resources>\n" + "</manifest>\n");

			imsmanifest.close();

			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Builds the manifest head from the root element: parameter[1] as title, [2] description, [3]
	 * author with '~' shown as spaces, [4] date, and didParameter[0] and [1] for the educational
	 * context and description. It ends inside the open organization element.
	 */
	private String writeImsmanifestStart()
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) mainFrame.docStruct.tree.rootNode;
		MPElement element = new MPElement(mainFrame, "");
		element.copy((MPElement) node.getUserObject());
		element.parameter[3] = element.parameter[3].replaceAll("~", " ");

		// \today is replaced by the current month name and year.
		if (element.parameter[4].trim().equals("\\today"))
			element.parameter[4] = (new SimpleDateFormat("MMMMM yyyy"))
					.format(new Date());

		for (int i = 0; i < 20; i++)
		{
			element.parameter[i] = MPLatexTranslator
					.substituteUmlauts(element.parameter[i]);
			element.didParameter[i] = MPLatexTranslator
					.substituteUmlauts(element.didParameter[i]);
		}

		String retString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!--This is a teachTool SCORM 1.2 Content Package document-->\n"
				+ "<manifest xmlns=\"http://www.imsproject.org/xsd/imscp_rootv1p1p2\" "
				+ "xmlns:imsmd=\"http://www.imsglobal.org/xsd/imsmd_rootv1p2p1\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xmlns:adlcp=\"http://www.adlnet.org/xsd/adlcp_rootv1p2\" "
				+ "identifier=\"MANIFEST-MODULE\" "
				+ "xsi:schemaLocation=\"http://www.imsproject.org/xsd/imscp_rootv1p1p2 imscp_rootv1p1p2.xsd "
				+ "http://www.imsglobal.org/xsd/imsmd_rootv1p2p1 imsmd_rootv1p2p1.xsd "
				+ "http://www.adlnet.org/xsd/adlcp_rootv1p2 adlcp_rootv1p2.xsd\">\n"
				+ "  <metadata>\n" + "    <imsmd:lom>\n"
				+ "      <imsmd:general>\n" + "        <imsmd:title>\n"
				+ "          <imsmd:langstring xml:lang=\"de\">"
				+ element.parameter[1] + "</imsmd:langstring>\n"
				+ "        </imsmd:title>\n"
				+ "        <imsmd:description>\n"
				+ "          <imsmd:langstring xml:lang=\"de\">"
				+ element.parameter[2] + "</imsmd:langstring>\n"
				+ "        </imsmd:description>\n" + "      </imsmd:general>\n"
				+ "      <imsmd:lifecycle>\n"
				+ "        <imsmd:contribute>\n"
				+ "          <imsmd:role>\n"
				+ "            <imsmd:source>\n"
				+ "              <imsmd:langstring xml:lang=\"en\">LOMv1.0"
				+ "</imsmd:langstring>\n"
				+ "            </imsmd:source>\n"
				+ "            <imsmd:value>\n"
				+ "              <imsmd:langstring xml:lang=\"x-none\">"
				+ "Author</imsmd:langstring>\n"
				+ "            </imsmd:value>\n" + "          </imsmd:role>\n"
				+ "          <imsmd:centity>\n"
				+ "            <imsmd:vcard>" + element.parameter[3]
				+ "</imsmd:vcard>\n" + "          </imsmd:centity>\n"
				+ "          <imsmd:date>\n"
				+ "            <imsmd:datetime>" + element.parameter[4]
				+ "</imsmd:datetime>\n" + "          </imsmd:date>\n"
				+ "        </imsmd:contribute>\n"
				+ "      </imsmd:lifecycle>\n"
				+ "      <imsmd:educational>\n"
				+ "        <imsmd:context>\n"
				+ "          <imsmd:source>\n"
				+ "            <imsmd:langstring xml:lang=\"en\">LOMv1.0"
				+ "</imsmd:langstring>\n"
				+ "          </imsmd:source>\n"
				+ "          <imsmd:value>\n"
				+ "            <imsmd:langstring xml:lang=\"x-none\">"
				+ element.didParameter[0] + "</imsmd:langstring>\n"
				+ "          </imsmd:value>\n"
				+ "        </imsmd:context>\n"
				+ "        <imsmd:description>\n"
				+ "          <imsmd:langstring xml:lang=\"de\">"
				+ element.didParameter[1] + "</imsmd:langstring>\n"
				+ "        </imsmd:description>\n"
				+ "      </imsmd:educational>\n" + "    </imsmd:lom>\n"
				+ "  </metadata>\n"
				+ "  <organizations default=\"ORG-MODULE\">\n"
				+ "    <organization identifier=\"ORG-MODULE\" "
				+ "structure=\"hierarchical\">\n" + "      <title>"
				+ element.parameter[1] + "</title>\n";

		return retString;
	}

	/**
	 * Turns LaTeX umlaut forms into characters for names, titles and comments used in menus; "~"
	 * becomes "&nbsp;" and newlines become spaces. The backslash forms go first, because the plain
	 * quote-letter pass would otherwise leave the backslash behind.
	 */
	public static String convert(String txt)
	{
		int pos;
		while ((pos = txt.indexOf("\\\"a")) != -1)
			txt = txt.substring(0, pos) + "\u00e4" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("\\\"o")) != -1)
			txt = txt.substring(0, pos) + "\u00f6" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("\\\"u")) != -1)
			txt = txt.substring(0, pos) + "\u00fc" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("\\\"A")) != -1)
			txt = txt.substring(0, pos) + "\u00c4" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("\\\"O")) != -1)
			txt = txt.substring(0, pos) + "\u00d6" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("\\\"U")) != -1)
			txt = txt.substring(0, pos) + "\u00dc" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("\\\"s")) != -1)
			txt = txt.substring(0, pos) + "\u00df" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("{\\ss}")) != -1)
			txt = txt.substring(0, pos) + "\u00df" + txt.substring(pos + 5);
		while ((pos = txt.indexOf("\\ss{}")) != -1)
			txt = txt.substring(0, pos) + "\u00df" + txt.substring(pos + 5);

		while ((pos = txt.indexOf("\"a")) != -1)
			txt = txt.substring(0, pos) + "\u00e4" + txt.substring(pos + 2);
		while ((pos = txt.indexOf("\"o")) != -1)
			txt = txt.substring(0, pos) + "\u00f6" + txt.substring(pos + 2);
		while ((pos = txt.indexOf("\"u")) != -1)
			txt = txt.substring(0, pos) + "\u00fc" + txt.substring(pos + 2);
		while ((pos = txt.indexOf("\"A")) != -1)
			txt = txt.substring(0, pos) + "\u00c4" + txt.substring(pos + 2);
		while ((pos = txt.indexOf("\"O")) != -1)
			txt = txt.substring(0, pos) + "\u00d6" + txt.substring(pos + 2);
		while ((pos = txt.indexOf("\"U")) != -1)
			txt = txt.substring(0, pos) + "\u00dc" + txt.substring(pos + 2);
		while ((pos = txt.indexOf("\"s")) != -1)
			txt = txt.substring(0, pos) + "\u00df" + txt.substring(pos + 2);

		while ((pos = txt.indexOf("\\ldots")) != -1)
			txt = txt.substring(0, pos) + "..." + txt.substring(pos + 6);

		while ((pos = txt.indexOf("~")) != -1)
			txt = txt.substring(0, pos) + "&nbsp;" + txt.substring(pos + 1);

		while ((pos = txt.indexOf("\n")) != -1)
			txt = txt.substring(0, pos) + " " + txt.substring(pos + 1);

		return txt;
	}

	/**
	 * Prepares text for getHtmlText: backslash umlaut forms are replaced everywhere, and outside
	 * \begin{rawhtml} ... \end{rawhtml} blocks quote-letter umlauts, blank lines, quotes, '~',
	 * '\\' and dollar math are rewritten too; raw blocks are copied unchanged.
	 */
	private String substituteUmlauts(String txt)
	{
		String retString = "";
		int pos;
		boolean begin = true;

		while ((pos = txt.indexOf("\\\"a")) != -1)
			txt = txt.substring(0, pos) + "\u00e4" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("\\\"o")) != -1)
			txt = txt.substring(0, pos) + "\u00f6" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("\\\"u")) != -1)
			txt = txt.substring(0, pos) + "\u00fc" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("\\\"A")) != -1)
			txt = txt.substring(0, pos) + "\u00c4" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("\\\"O")) != -1)
			txt = txt.substring(0, pos) + "\u00d6" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("\\\"U")) != -1)
			txt = txt.substring(0, pos) + "\u00dc" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("\\\"s")) != -1)
			txt = txt.substring(0, pos) + "\u00df" + txt.substring(pos + 3);
		while ((pos = txt.indexOf("{\\ss}")) != -1)
			txt = txt.substring(0, pos) + "\u00df" + txt.substring(pos + 5);
		while ((pos = txt.indexOf("\\ss{}")) != -1)
			txt = txt.substring(0, pos) + "\u00df" + txt.substring(pos + 5);

		// Each round converts the text before the next raw block, then copies the block through
		// its \end{rawhtml}; a block without end marker is copied with all remaining text.
		while ((pos = txt.indexOf("\\begin{rawhtml}")) != -1)
		{
			String str = txt.substring(0, pos);
			txt = txt.substring(pos);
			while ((pos = str.indexOf("\"a")) != -1)
				str = str.substring(0, pos) + "\u00e4" + str.substring(pos + 2);
			while ((pos = str.indexOf("\"o")) != -1)
				str = str.substring(0, pos) + "\u00f6" + str.substring(pos + 2);
			while ((pos = str.indexOf("\"u")) != -1)
				str = str.substring(0, pos) + "\u00fc" + str.substring(pos + 2);
			while ((pos = str.indexOf("\"A")) != -1)
				str = str.substring(0, pos) + "\u00c4" + str.substring(pos + 2);
			while ((pos = str.indexOf("\"O")) != -1)
				str = str.substring(0, pos) + "\u00d6" + str.substring(pos + 2);
			while ((pos = str.indexOf("\"U")) != -1)
				str = str.substring(0, pos) + "\u00dc" + str.substring(pos + 2);
			while ((pos = str.indexOf("\"s")) != -1)
				str = str.substring(0, pos) + "\u00df" + str.substring(pos + 2);
			// A blank line becomes a \par command between newlines.
			while ((pos = str.indexOf("\n\n")) != -1)
				str = str.substring(0, pos) + "\n\\par\n" + str.substring(pos + 2);
			while ((pos = str.indexOf("\\\"`")) != -1)
				str = str.substring(0, pos) + "#quot;" + str.substring(pos + 3);
			while ((pos = str.indexOf("\"`")) != -1)
				str = str.substring(0, pos) + "#quot;" + str.substring(pos + 2);
			while ((pos = str.indexOf("\\\"'")) != -1)
				str = str.substring(0, pos) + "#quot;" + str.substring(pos + 3);
			while ((pos = str.indexOf("\"'")) != -1)
				str = str.substring(0, pos) + "#quot;" + str.substring(pos + 2);
			// "~" becomes the placeholder "#nbsp;" rather than "&nbsp;" because a bare "&" inside
			// a tabular would later be read as a cell separator. The same holds for "#quot;".
			// substituteUmlautsForHTML turns the placeholders into entities as the very last step.
			while ((pos = str.indexOf("~")) != -1)
				str = str.substring(0, pos) + "#nbsp;" + str.substring(pos + 1);
			// '\\' becomes '\htmlbreak ' with a trailing space, a form getHtmlText later
			// normalises.
			while ((pos = str.indexOf("\\\\")) != -1)
				str = str.substring(0, pos) + "\\htmlbreak "
						+ str.substring(pos + 2);
			// Escaped dollars are masked so they do not toggle math mode, and restored as '\$' at
			// the end.
			while ((pos = str.indexOf("\\$")) != -1)
				str = str.substring(0, pos) + "#HTMLDOLLAR;"
						+ str.substring(pos + 2);
			// '$$' pairs are handled before single '$' so that '$$' is not read as two inline
			// toggles. begin is shared by all segments, so math opened before a raw block is
			// closed after it. Example: 'a $x$ b' becomes 'a \begin{math}x\end{math} b'.
			while ((pos = str.indexOf("$$")) != -1)
				if (begin)
				{
					str = str.substring(0, pos) + "\\begin{displaymath}"
							+ str.substring(pos + 2);
					begin = false;
				} else
				{
					str = str.substring(0, pos) + "\\end{displaymath}"
							+ str.substring(pos + 2);
					begin = true;
				}
			while ((pos = str.indexOf("$")) != -1)
				if (begin)
				{
					str = str.substring(0, pos) + "\\begin{math}"
							+ str.substring(pos + 1);
					begin = false;
				} else
				{
					str = str.substring(0, pos) + "\\end{math}"
							+ str.substring(pos + 1);
					begin = true;
				}
			while ((pos = str.indexOf("#HTMLDOLLAR;")) != -1)
				str = str.substring(0, pos) + "\\$" + str.substring(pos + 12);

			if ((pos = txt.indexOf("\\end{rawhtml}")) == -1)
			{
				retString += str + txt;
				txt = "";
				break;
			}
			retString += str + txt.substring(0, pos + 13);
			txt = txt.substring(pos + 13);
		}
		// Text after the last raw block gets the same conversion.
		if (!txt.equals(""))
		{
			String str = txt;
			while ((pos = str.indexOf("\"a")) != -1)
				str = str.substring(0, pos) + "\u00e4" + str.substring(pos + 2);
			while ((pos = str.indexOf("\"o")) != -1)
				str = str.substring(0, pos) + "\u00f6" + str.substring(pos + 2);
			while ((pos = str.indexOf("\"u")) != -1)
				str = str.substring(0, pos) + "\u00fc" + str.substring(pos + 2);
			while ((pos = str.indexOf("\"A")) != -1)
				str = str.substring(0, pos) + "\u00c4" + str.substring(pos + 2);
			while ((pos = str.indexOf("\"O")) != -1)
				str = str.substring(0, pos) + "\u00d6" + str.substring(pos + 2);
			while ((pos = str.indexOf("\"U")) != -1)
				str = str.substring(0, pos) + "\u00dc" + str.substring(pos + 2);
			while ((pos = str.indexOf("\"s")) != -1)
				str = str.substring(0, pos) + "\u00df" + str.substring(pos + 2);
			while ((pos = str.indexOf("\n\n")) != -1)
				str = str.substring(0, pos) + "\n\\par\n" + str.substring(pos + 2);
			while ((pos = str.indexOf("\\\"`")) != -1)
				str = str.substring(0, pos) + "#quot;" + str.substring(pos + 3);
			while ((pos = str.indexOf("\"`")) != -1)
				str = str.substring(0, pos) + "#quot;" + str.substring(pos + 2);
			while ((pos = str.indexOf("\\\"'")) != -1)
				str = str.substring(0, pos) + "#quot;" + str.substring(pos + 3);
			while ((pos = str.indexOf("\"'")) != -1)
				str = str.substring(0, pos) + "#quot;" + str.substring(pos + 2);
			while ((pos = str.indexOf("~")) != -1)
				str = str.substring(0, pos) + "#nbsp;" + str.substring(pos + 1);
			while ((pos = str.indexOf("\\\\")) != -1)
				str = str.substring(0, pos) + "\\htmlbreak "
						+ str.substring(pos + 2);
			while ((pos = str.indexOf("\\$")) != -1)
				str = str.substring(0, pos) + "#HTMLDOLLAR;"
						+ str.substring(pos + 2);
			while ((pos = str.indexOf("$$")) != -1)
				if (begin)
				{
					str = str.substring(0, pos) + "\\begin{displaymath}"
							+ str.substring(pos + 2);
					begin = false;
				} else
				{
					str = str.substring(0, pos) + "\\end{displaymath}"
							+ str.substring(pos + 2);
					begin = true;
				}
			while ((pos = str.indexOf("$")) != -1)
				if (begin)
				{
					str = str.substring(0, pos) + "\\begin{math}"
							+ str.substring(pos + 1);
					begin = false;
				} else
				{
					str = str.substring(0, pos) + "\\end{math}"
							+ str.substring(pos + 1);
					begin = true;
				}
			while ((pos = str.indexOf("#HTMLDOLLAR;")) != -1)
				str = str.substring(0, pos) + "\\$" + str.substring(pos + 12);
			retString += str;
			return retString;
		} else
		{
			return retString;
		}
	}

	private String substituteUmlautsForHTML(String retString)
	{
		int pos;

		while ((pos = retString.indexOf("\u00e4")) != -1)
			retString = retString.substring(0, pos) + "&auml;"
					+ retString.substring(pos + 1);
		while ((pos = retString.indexOf("\u00f6")) != -1)
			retString = retString.substring(0, pos) + "&ouml;"
					+ retString.substring(pos + 1);
		while ((pos = retString.indexOf("\u00fc")) != -1)
			retString = retString.substring(0, pos) + "&uuml;"
					+ retString.substring(pos + 1);
		while ((pos = retString.indexOf("\u00c4")) != -1)
			retString = retString.substring(0, pos) + "&Auml;"
					+ retString.substring(pos + 1);
		while ((pos = retString.indexOf("\u00d6")) != -1)
			retString = retString.substring(0, pos) + "&Ouml;"
					+ retString.substring(pos + 1);
		while ((pos = retString.indexOf("\u00dc")) != -1)
			retString = retString.substring(0, pos) + "&Uuml;"
					+ retString.substring(pos + 1);
		while ((pos = retString.indexOf("\u00df")) != -1)
			retString = retString.substring(0, pos) + "&szlig;"
					+ retString.substring(pos + 1);
		while ((pos = retString.indexOf("#quot;")) != -1)
			retString = retString.substring(0, pos) + "&quot;"
					+ retString.substring(pos + 6);
		while ((pos = retString.indexOf("#nbsp;")) != -1)
			retString = retString.substring(0, pos) + "&nbsp;"
					+ retString.substring(pos + 6);

		while ((pos = retString.indexOf("\u00a9")) != -1)
			retString = retString.substring(0, pos) + "&copy;"
					+ retString.substring(pos + 1);
		while ((pos = retString.indexOf("\u20ac")) != -1)
			retString = retString.substring(0, pos) + "&euro;"
					+ retString.substring(pos + 1);
		return retString;
	}

	/**
	 * Turns a term into the anchor name used both for page anchors and for glossary links, so both
	 * sides match. Example: 'Größe x' is upper-cased to 'GRÖSSE X' and gives 'GROESSE_X', since
	 * every character that is not a letter or digit becomes '_'.
	 */
	private String substituteUmlautsForGlossaryLabel(String retString)
	{
		int pos;

		retString = retString.trim().toUpperCase();

		while ((pos = retString.indexOf("\u00c4")) != -1)
			retString = retString.substring(0, pos) + "AE"
					+ retString.substring(pos + 1);
		while ((pos = retString.indexOf("\u00d6")) != -1)
			retString = retString.substring(0, pos) + "OE"
					+ retString.substring(pos + 1);
		while ((pos = retString.indexOf("\u00dc")) != -1)
			retString = retString.substring(0, pos) + "UE"
					+ retString.substring(pos + 1);
		while ((pos = retString.indexOf("\u00df")) != -1)
			retString = retString.substring(0, pos) + "ss"
					+ retString.substring(pos + 1);

		for (int i = 0; i < retString.length(); i++)
			if (!Character.isLetterOrDigit(retString.charAt(i)))
				retString = retString.substring(0, i) + "_"
						+ retString.substring(i + 1);

		return retString;
	}

	/**
	 * Renders a formula to a cropped GIF in pages and returns its file name, width, height and
	 * HTML align, or null on failure after removing temporary files through deleteFiles. With
	 * formula images turned off it uses mimeTeX on Windows and returns null elsewhere. imageNumber
	 * -1 picks the first imgTTi number whose GIF does not exist yet.
	 */
	public static String[] createFormulaImage(String mathCommand,
			String latexFormula, String bgType, TeachTool mainFrame,
			int imageNumber)
	{
		if (latexFormula.equals(""))
		{ return null; }

		if (!mainFrame.createFormulaImages)
		{
			if (System.getProperty("os.name").startsWith("Windows"))
				return createFormulaImageWithMimetex(mathCommand, latexFormula,
						bgType, mainFrame, imageNumber);
			else
				return null;
		}

		// The DVI page is rendered at 115 pixels per inch of this paper size, giving a 949 by 1344
		// pixel canvas.
		double paperWidth = 8.26; // Width of the paper in inch
		double paperHeight = 11.69; // Height of the paper in inch
		String resolution = "600"; // Resolution (usually 600 dpi)
		int initialZoom = 115; // Initial zoom factor

		int pos, i;
		File latexFormulaFile = null;
		BufferedWriter out = null;

		if (imageNumber != -1)
			latexFormulaFile = new File(mainFrame.moduleDir + "pages"
					+ File.separator + "imgTT" + imageNumber + ".gif");

		int latexFormulaFileNumber = imageNumber;
		for (i = 1; latexFormulaFileNumber == -1; i++)
		{
			latexFormulaFile = new File(mainFrame.moduleDir + "pages"
					+ File.separator + "imgTT" + i + ".gif");
			if (!latexFormulaFile.exists())
			{
				latexFormulaFile = new File(mainFrame.moduleDir + "pages"
						+ File.separator + "imgTT" + i + ".tex");
				latexFormulaFileNumber = i;
				break;
			}
		}

		if (!FileUtils.checkOutputFile(latexFormulaFile, mainFrame))
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);

		// Numbered environments get their starred form, so no equation number appears in the
		// image.
		if (mathCommand.equals("align") || mathCommand.equals("equation")
				|| mathCommand.equals("eqnarray"))
			mathCommand += "*";

		// remove labels:
		while ((pos = latexFormula.indexOf("\\label")) != -1)
		{
			// Each \label is cut up to the next '}'; a label without one aborts.
			if (latexFormula.indexOf("}", pos) == -1)
				return deleteFiles(latexFormulaFileNumber, true, mainFrame);
			latexFormula = latexFormula.substring(0, pos)
					+ latexFormula.substring(latexFormula.indexOf("}", pos) + 1);
		}

		// change htmlbreak into "\\":
		while ((pos = latexFormula.indexOf("\\htmlbreak")) != -1)
			latexFormula = latexFormula.substring(0, pos) + "\\\\"
					+ latexFormula.substring(pos + 10);

		// create .tex file with the latex formula:
		try
		{
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					latexFormulaFile)));

			out.write("\\documentclass[10pt]{amsart}\n");
			out.write("\\usepackage[latin1]{inputenc}\n");
			// Missing graphics and html package lines are added to the main frame's header, which
			// keeps them for later calls; the html packages are then removed again for this file
			// only.
			if (mainFrame.latexHeader.indexOf("graphics") == -1)
				mainFrame.latexHeader = "\\usepackage{graphics,color}\n"
						+ mainFrame.latexHeader.trim();
			if (mainFrame.latexHeader.indexOf("html") == -1)
				mainFrame.latexHeader = "\\usepackage{html,htmllist,german}\n"
						+ mainFrame.latexHeader.trim();
			String header = mainFrame.latexHeader.trim();
			header = header.replaceAll("html,htmllist,", "");
			out.write(header + "\n\n");
			out.write("\\begin{document}\n");
			out.write("\\thispagestyle{empty}\n");
			// Inline formulas are preceded by 'x~'; the cropping below measures against this x and
			// then cuts it off.
			if (mathCommand.equals("math"))
				out.write("x~");
			out.write("\\begin{" + mathCommand + "}");
			out.write(MPLatexTranslator.resubstituteUmlauts(latexFormula
					.trim()));
			out.write("\\end{" + mathCommand + "}\n");
			out.write("\\end{document}\n");
		} catch (Exception e)
		{
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);
		} finally
		{
			try
			{
				if (out != null)
					out.close();
			} catch (Exception e)
			{
			}
		}

		// run the LaTeX program:
		String latexError = "";
		int latexErrorLine = 10;
		String latexPath = mainFrame.latexPath;
		// The configured LaTeX folder is used only when it is a directory; otherwise latex is
		// taken from the search path.
		if (!new File(latexPath).isDirectory())
			latexPath = "";
		else if (!latexPath.endsWith(File.separator))
			latexPath += File.separator;
		File dviFile = new File(latexFormulaFile.getPath().substring(0,
				latexFormulaFile.getPath().length() - 3)
				+ "dvi");
		try
		{
			Process pr;
			// On Windows latex writes into the formula's folder and searches the project's LaTeX
			// folder for inputs; elsewhere a shell adds that folder to PATH and runs latex inside
			// the formula's folder.
			if (System.getProperty("os.name").startsWith("Windows"))
				pr = Runtime.getRuntime().exec(
						latexPath + "latex -interaction=nonstopmode " 
						+ "-include-directory \"" + mainFrame.latexFile.getParent() 
						+ "\" -output-directory \""
						+ latexFormulaFile.getParent() 
						+ "\" \""
						+ latexFormulaFile + "\"");
			else
			{
				pr = Runtime.getRuntime().exec(
						new String[] { "sh", "-c",
								"export PATH=$PATH:"+ mainFrame.latexFile.getParent() + ";cd \""
								+ latexFormulaFile.getParent() 
								+ "\"; " 
								+ latexPath
								+ "latex -interaction=nonstopmode "
								+ latexFormulaFile.getName() });
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(pr
					.getInputStream()));
			String s;
			// The worker is reset on each output line and interrupted once the output ends.
			ProcessSwingWorker worker = new ProcessSwingWorker(mainFrame, pr);

			worker.start();
			while ((s = in.readLine()) != null)
			{
				worker.reset();
				// A line starting with '!' starts capturing: that line and the next two are kept,
				// and an empty line stops capture. Example: '!', 'l.3 ...', '' keeps the first
				// two.
				if (s.startsWith("!"))
					latexErrorLine = 0;
				if (s.equals(""))
					latexErrorLine = 10;
				if (latexErrorLine < 3)
					latexError += "\n" + s;
				latexErrorLine++;
			}
			worker.interrupt();

			in.close();
		} catch (Exception e)
		{
			JOptionPane
					.showMessageDialog(
							mainFrame,
							mainFrame
									.loc("Couldn't run LaTeX!\nPlease choose the 'LaTeX Program Folder' in Extras -> LaTeX Options\n"
											+ "and enable 'Create Formula Images with LaTeX'."));
			mainFrame.createFormulaImages = false;
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);
		}
		// No DVI file means LaTeX failed; the user may turn formula images off for the rest of the
		// run.
		if (!dviFile.exists())
		{
			int n = JOptionPane
					.showConfirmDialog(
							mainFrame,
							mainFrame.loc("Can't translate the formula:")
									+ "\n\\begin{"
									+ mathCommand
									+ "}\n"
									+ latexFormula
									+ "\n\\end{"
									+ mathCommand
									+ "}\n"
									+ latexError
									+ mainFrame
											.loc("\n\nDisable 'Create Formula Images with LaTeX'?"),
							mainFrame.loc("LaTeX Error"),
							JOptionPane.YES_NO_OPTION);

			if (n == JOptionPane.YES_OPTION)
				mainFrame.createFormulaImages = false;
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);
		}

		// create the gif image from the dvi file with JDVI:
		// set system settings:
		System.setProperty("jdvi.font.path", "file:"
				+ System.getProperty("user.dir").replace('\\', '/')
				+ File.separator + "pkfonts");
		// These properties, with the font path set just above, configure JDvi's fonts, paper size,
		// resolution and zoom before it loads the document.
		System.setProperty("jdvi.font.nameformat", "%name%.%dpi%pk");
		System.setProperty("jdvi.paper.width", paperWidth + "");
		System.setProperty("jdvi.paper.height", paperHeight + "");
		System.setProperty("jdvi.resolution", resolution);
		System.setProperty("jdvi.initial.zoom", initialZoom + "");

		BufferedImage bi = new BufferedImage(
				(int) (paperWidth * initialZoom),
				(int) (paperHeight * initialZoom),
				BufferedImage.TYPE_INT_ARGB); // Graphics context for painting
		Graphics gbi = bi.getGraphics();

		try
		{
			JDvi p = new JDvi();
			p.dvi = new JDviViewerPanel(p);

			// create an URL from the dvi file and let JDVI render the document
			URL baseURL = new URL("file:" + dviFile.getParent()
					+ System.getProperty("file.separator"));
			URL url = new URL(baseURL, dviFile.getName());
			p.dvi.loadDocument(url, url.toString());

			// render the page into a image
			p.dvi.page.renderer.renderPage(gbi, initialZoom, initialZoom, 0);
		} catch (Exception e)
		{
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);
		}

		// The background is fully transparent black; the canvas starts transparent, so any pixel
		// that differs was drawn by the renderer.
		int bgColorRGB = new Color(0, 0, 0, 0).getRGB();
		// search in which line the first pixel that is different from the
		// background color occures.
		int firstLineWithPixel = -1;

		boolean findLine = true;
		for (int y = 0; findLine && y < bi.getHeight(); y++)
			for (int x = 0; findLine && x < bi.getWidth(); x++)
				if (bi.getRGB(x, y) != bgColorRGB)
				{
					firstLineWithPixel = y;
					findLine = false;
				}

		// An empty render means an empty formula.
		if (firstLineWithPixel == -1)
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);

		// search in which line the last pixel that is different from the
		// background color occures.
		int lastLineWithPixel = -1;

		findLine = true;
		// A pixel was found in the downward scan, so these unbounded scans stop at it at the
		// latest.
		for (int y = bi.getHeight() - 1; findLine; y--)
			for (int x = 0; findLine && x < bi.getWidth(); x++)
				if (bi.getRGB(x, y) != bgColorRGB)
				{
					lastLineWithPixel = y;
					findLine = false;
				}

		// search in which column the first pixel that is different from the
		// background color occures.
		int firstColWithPixel = -1;

		boolean findCol = true;
		for (int x = 0; findCol; x++)
			for (int y = firstLineWithPixel; findCol && y < lastLineWithPixel + 1; y++)
				if (bi.getRGB(x, y) != bgColorRGB)
				{
					firstColWithPixel = x;
					findCol = false;
				}

		// search in which column the pixel that is different from the
		// background color occures.
		int lastColWithPixel = -1;

		findCol = true;
		for (int x = bi.getWidth() - 1; findCol; x--)
			for (int y = firstLineWithPixel; findCol && y < lastLineWithPixel + 1; y++)
				if (bi.getRGB(x, y) != bgColorRGB)
				{
					lastColWithPixel = x;
					findCol = false;
				}

		// try to get best align, add space to equation arrays:
		String align = "MIDDLE";
		int upperYOffset = 0;
		int lowerYOffset = 0;

		// Inline math: in the x's first column, measure how far its top lies below the formula's
		// top and its bottom above the formula's bottom, then pad the image so the formula centres
		// on the x.
		if (mathCommand.equals("math"))
		{
			for (upperYOffset = 0; bi.getRGB(firstColWithPixel, firstLineWithPixel
					+ upperYOffset) == bgColorRGB; upperYOffset++)
				;
			for (lowerYOffset = 0; bi.getRGB(firstColWithPixel, lastLineWithPixel
					- lowerYOffset) == bgColorRGB; lowerYOffset++)
				;
			// the first column reaches the last line: align at the bottom
			if (lowerYOffset == 0)
			{
				// The x reaches the bottom row: nothing hangs below it, so BOTTOM alignment is
				// used with no padding.
				align = "BOTTOM";
				upperYOffset = 0;
			} else if (upperYOffset > lowerYOffset)
			{
				align = "MIDDLE";
				// More space above the x: pad the bottom by the difference plus 6 and the top by
				// 2. Example: offsets 10 above and 4 below give 12 rows below and 2 above.
				lowerYOffset = upperYOffset - lowerYOffset + 6;
				upperYOffset = 2;
			} else
			{
				align = "MIDDLE";
				// Otherwise pad the top by the difference and the bottom by 4.
				upperYOffset = lowerYOffset - upperYOffset;
				lowerYOffset = 4;
			}

			// search the next empty collumn after firstColWithPixel
			int nextEmptyCol = -1;

			findCol = true;
			// Finds the first blank column after the x; if that is just past the last drawn
			// column, only the x was drawn and the formula counts as empty.
			for (int x = firstColWithPixel; findCol; x++)
			{
				findCol = false;
				for (int y = firstLineWithPixel; !findCol && y < lastLineWithPixel + 1; y++)
					if (bi.getRGB(x, y) != bgColorRGB)
						findCol = true;
				if (!findCol)
					nextEmptyCol = x;
			}

			// if the next empty collumn is one column behind lastColWithPixel
			// then we have an empty formula:
			if (nextEmptyCol == lastColWithPixel + 1)
				return deleteFiles(latexFormulaFileNumber, true, mainFrame);

			// search the next collumn after nextEmptyCol that has a pixel that
			// is different from the background.
			firstColWithPixel = -1;

			findCol = true;
			// Cropping then starts at the first drawn column after the gap, which removes the x
			// and the space.
			for (int x = nextEmptyCol; findCol; x++)
				for (int y = firstLineWithPixel; findCol && y < lastLineWithPixel
						+ 1; y++)
					if (bi.getRGB(x, y) != bgColorRGB)
					{
						firstColWithPixel = x;
						findCol = false;
					}
		}

		// get the subimage of bi with the size:
		// [(firstColWithPixel, firstLineWithPixel - upperYOffset) (lastColWithPixel,
		// lastLineWithPixel + lowerYOffset)]
		bi = bi.getSubimage(firstColWithPixel, firstLineWithPixel - upperYOffset,
				lastColWithPixel - firstColWithPixel + 1, lastLineWithPixel
						- firstLineWithPixel + 1 + lowerYOffset + upperYOffset);

		// darken the image:
		for (int x = 0; x < bi.getWidth(); x++)
			for (int y = 0; y < bi.getHeight(); y++)
				if (bi.getRGB(x, y) != bgColorRGB)
					bi.setRGB(x, y, new Color(bi.getRGB(x, y)).darker().getRGB());

		// create a gif image from bi:
		String typ = "gif";
		// The GIF takes the TeX file's path with its 3-letter extension replaced. The darkened
		// pixels above were rebuilt with new Color(int), which ignores alpha, so every drawn pixel
		// is also made opaque.
		File datei = new File(latexFormulaFile.getPath().substring(0,
				latexFormulaFile.getPath().length() - 3)
				+ typ); // this is the path of the gif file
		// gif encoding:
		try
		{
			GifEncoder img = new GifEncoder(bi, new FileOutputStream(datei));
			img.encode();
		} catch (Exception e)
		{
			e.printStackTrace();
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);
		}

		// An entry for this formula is appended to pages/images.pl, keyed by the formula, with the
		// IMG tag of the GIF; display forms get a 'displaystyle' key prefix and figures their own
		// key form.
		File imagesFile = new File(mainFrame.moduleDir + "pages"
				+ File.separator + "images.pl");
		if (!FileUtils.checkOutputFile(imagesFile, mainFrame))
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);
		out = null;

		try
		{
			out = new BufferedWriter(new FileWriter(imagesFile, true));

			out.write(System.getProperty("line.separator"));
			String key = HotEqnPanel.modifyKey(latexFormula);
			String keyForFigure = "q/figure"
					+ HotEqnPanel.modifyForFigure(key) + "figure;";
			if (!mathCommand.equals("math"))
				key = "displaystyle" + key;
			key = "q/" + key + ";";
			if (mathCommand.equals("figure"))
				key = keyForFigure.replaceAll("math", "");

			out.write("$key = " + key + "MSF=1.6;AAT/;"
					+ System.getProperty("line.separator"));
			out.write("$cached_env_img{$key} = q|<IMG"
					+ System.getProperty("line.separator"));
			out.write(" WIDTH=\"" + bi.getWidth() + "\" HEIGHT=\""
					+ bi.getHeight() + "\" ALIGN=\"" + align
					+ "\" BORDER=\"0\"" + System.getProperty("line.separator"));
			out.write(" SRC=\"|.\"$dir\".q|" + datei.getName() + "\" >|;"
					+ System.getProperty("line.separator"));
		} catch (Exception e)
		{
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);
		} finally
		{
			try
			{
				if (out != null)
					out.close();
			} catch (Exception e)
			{
			}
		}

		// On success only the helper files go; the GIF is kept.
		deleteFiles(latexFormulaFileNumber, false, mainFrame);

		return new String[] { datei.getName(), bi.getWidth() + "",
				bi.getHeight() + "", align };
	}

	/**
	 * Windows fallback using mimetex.exe from the working directory. Same file naming, label
	 * removal, cropping and images.pl entry as createFormulaImage, but without darkening; inline
	 * formulas are likewise set after an x that is cropped away.
	 */
	public static String[] createFormulaImageWithMimetex(String mathCommand,
			String latexFormula, String bgType, TeachTool mainFrame,
			int imageNumber)
	{
		File latexFormulaFile = null;
		BufferedWriter out = null;
		int pos, i;

		if (imageNumber != -1)
			latexFormulaFile = new File(mainFrame.moduleDir + "pages"
					+ File.separator + "imgTT" + imageNumber + ".gif");

		int latexFormulaFileNumber = imageNumber;
		for (i = 1; latexFormulaFileNumber == -1; i++)
		{
			latexFormulaFile = new File(mainFrame.moduleDir + "pages"
					+ File.separator + "imgTT" + i + ".gif");
			if (!latexFormulaFile.exists())
			{
				latexFormulaFile = new File(mainFrame.moduleDir + "pages"
						+ File.separator + "imgTT" + i + ".tex");
				latexFormulaFileNumber = i;
				break;
			}
		}

		if (!FileUtils.checkOutputFile(latexFormulaFile, mainFrame))
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);

		// remove labels:
		while ((pos = latexFormula.indexOf("\\label")) != -1)
		{
			if (latexFormula.indexOf("}", pos) == -1)
				return deleteFiles(latexFormulaFileNumber, true, mainFrame);
			latexFormula = latexFormula.substring(0, pos)
					+ latexFormula.substring(latexFormula.indexOf("}", pos) + 1);
		}

		// change htmlbreak into "\\":
		while ((pos = latexFormula.indexOf("\\htmlbreak")) != -1)
			latexFormula = latexFormula.substring(0, pos) + "\\\\"
					+ latexFormula.substring(pos + 10);

		// create .tex file with the latex formula:
		try
		{
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					latexFormulaFile)));

			// Style commands take the place of a LaTeX document wrapper: \textstyle with a leading
			// 'x~' box for inline math, \displaystyle otherwise.
			out.write("\\normalsize");
			if (mathCommand.equals("math"))
				out.write("\\textstyle \\mbox{x~}");
			else
				out.write("\\displaystyle ");

			out.write(MPLatexTranslator.resubstituteUmlauts(latexFormula
					.trim()));
		} catch (Exception e)
		{
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);
		} finally
		{
			try
			{
				if (out != null)
					out.close();
			} catch (Exception e)
			{
			}
		}

		File gifFile = new File(latexFormulaFile.getPath().substring(0,
				latexFormulaFile.getPath().length() - 3)
				+ "gif");

		try
		{
			Process pr = Runtime.getRuntime().exec(
					System.getProperty("user.dir") + File.separator
							+ "mimetex.exe -f \"" + latexFormulaFile + "\" -e \""
							+ gifFile + "\"");

			BufferedReader in = new BufferedReader(new InputStreamReader(pr
					.getInputStream()));
			// The output is read to its end before the GIF is loaded.
			while (in.readLine() != null)
				;

			in.close();
		} catch (Exception e)
		{
			JOptionPane.showMessageDialog(mainFrame, mainFrame
					.loc("Couldn't run mimeTeX!"));
			mainFrame.createFormulaImages = false;
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);
		}

		// Flushing the first image drops its loaded pixel data before the file is loaded again.
		ImageIcon imageIcon = new ImageIcon(gifFile.getAbsolutePath());
		imageIcon.getImage().flush();
		imageIcon = new ImageIcon(gifFile.getAbsolutePath());
		// The canvas is 200 rows taller and the GIF is drawn 100 rows down, leaving transparent
		// room for the padding added around inline formulas.
		BufferedImage bi = new BufferedImage(imageIcon.getIconWidth(), imageIcon
				.getIconHeight() + 200, BufferedImage.TYPE_INT_ARGB); // Graphics
																		// context
																		// for
																		// painting
		bi.getGraphics().drawImage(imageIcon.getImage(), 0, 100, mainFrame);

		int bgColorRGB = new Color(0, 0, 0, 0).getRGB();
		// search in which line the first pixel that is different from the
		// background color occures.
		int firstLineWithPixel = -1;

		boolean findLine = true;
		for (int y = 0; findLine && y < bi.getHeight(); y++)
			for (int x = 0; findLine && x < bi.getWidth(); x++)
				if (bi.getRGB(x, y) != bgColorRGB)
				{
					firstLineWithPixel = y;
					findLine = false;
				}

		if (firstLineWithPixel == -1)
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);

		// search in which line the last pixel that is different from the
		// background color occures.
		int lastLineWithPixel = -1;

		findLine = true;
		for (int y = bi.getHeight() - 1; findLine; y--)
			for (int x = 0; findLine && x < bi.getWidth(); x++)
				if (bi.getRGB(x, y) != bgColorRGB)
				{
					lastLineWithPixel = y;
					findLine = false;
				}

		// search in which column the first pixel that is different from the
		// background color occures.
		int firstColWithPixel = -1;

		boolean findCol = true;
		for (int x = 0; findCol; x++)
			for (int y = firstLineWithPixel; findCol && y < lastLineWithPixel + 1; y++)
				if (bi.getRGB(x, y) != bgColorRGB)
				{
					firstColWithPixel = x;
					findCol = false;
				}

		// search in which column the pixel that is different from the
		// background color occures.
		int lastColWithPixel = -1;

		findCol = true;
		for (int x = bi.getWidth() - 1; findCol; x--)
			for (int y = firstLineWithPixel; findCol && y < lastLineWithPixel + 1; y++)
				if (bi.getRGB(x, y) != bgColorRGB)
				{
					lastColWithPixel = x;
					findCol = false;
				}

		// try to get best align, add space to equation arrays:
		String align = "MIDDLE";
		int upperYOffset = 0;
		int lowerYOffset = 0;

		if (mathCommand.equals("math"))
		{
			for (upperYOffset = 0; bi.getRGB(firstColWithPixel, firstLineWithPixel
					+ upperYOffset) == bgColorRGB; upperYOffset++)
				;
			for (lowerYOffset = 0; bi.getRGB(firstColWithPixel, lastLineWithPixel
					- lowerYOffset) == bgColorRGB; lowerYOffset++)
				;
			// the first column reaches the last line: align at the bottom
			if (lowerYOffset == 0)
			{
				align = "BOTTOM";
				upperYOffset = 0;
			} else if (upperYOffset > lowerYOffset)
			{
				align = "MIDDLE";
				lowerYOffset = upperYOffset - lowerYOffset + 6;
				upperYOffset = 2;
			} else
			{
				align = "MIDDLE";
				upperYOffset = lowerYOffset - upperYOffset;
				lowerYOffset = 4;
			}

			// search the next empty collumn after firstColWithPixel
			int nextEmptyCol = -1;

			findCol = true;
			for (int x = firstColWithPixel; findCol; x++)
			{
				findCol = false;
				for (int y = firstLineWithPixel; !findCol && y < lastLineWithPixel + 1; y++)
					if (bi.getRGB(x, y) != bgColorRGB)
						findCol = true;
				if (!findCol)
					nextEmptyCol = x;
			}

			// if the next empty collumn is one column behind lastColWithPixel
			// then we have an empty formula:
			if (nextEmptyCol == lastColWithPixel + 1)
				return deleteFiles(latexFormulaFileNumber, true, mainFrame);

			// search the next collumn after nextEmptyCol that has a pixel that
			// is different from the background.
			firstColWithPixel = -1;

			findCol = true;
			for (int x = nextEmptyCol; findCol; x++)
				for (int y = firstLineWithPixel; findCol && y < lastLineWithPixel
						+ 1; y++)
					if (bi.getRGB(x, y) != bgColorRGB)
					{
						firstColWithPixel = x;
						findCol = false;
					}
		}

		// get the subimage of bi with the size:
		// [(firstColWithPixel, firstLineWithPixel - upperYOffset) (lastColWithPixel,
		// lastLineWithPixel + lowerYOffset)]
		bi = bi.getSubimage(firstColWithPixel, firstLineWithPixel - upperYOffset,
				lastColWithPixel - firstColWithPixel + 1, lastLineWithPixel
						- firstLineWithPixel + 1 + lowerYOffset + upperYOffset);

		// create a gif image from bi:
		try
		{
			GifEncoder img = new GifEncoder(bi, new FileOutputStream(gifFile));
			img.encode();
		} catch (Exception e)
		{
			e.printStackTrace();
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);
		}

		File imagesFile = new File(mainFrame.moduleDir + "pages"
				+ File.separator + "images.pl");
		if (!FileUtils.checkOutputFile(imagesFile, mainFrame))
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);
		out = null;

		try
		{
			out = new BufferedWriter(new FileWriter(imagesFile, true));

			out.write(System.getProperty("line.separator"));
			String key = HotEqnPanel.modifyKey(latexFormula);
			String keyForFigure = "q/figure"
					+ HotEqnPanel.modifyForFigure(key) + "figure;";
			if (!mathCommand.equals("math"))
				key = "displaystyle" + key;
			key = "q/" + key + ";";
			if (mathCommand.equals("figure"))
				key = keyForFigure.replaceAll("math", "");

			out.write("$key = " + key + "MSF=1.6;AAT/;"
					+ System.getProperty("line.separator"));
			out.write("$cached_env_img{$key} = q|<IMG"
					+ System.getProperty("line.separator"));
			out.write(" WIDTH=\"" + bi.getWidth() + "\" HEIGHT=\""
					+ bi.getHeight() + "\" ALIGN=\"" + align
					+ "\" BORDER=\"0\"" + System.getProperty("line.separator"));
			out.write(" SRC=\"|.\"$dir\".q|" + gifFile.getName() + "\" >|;"
					+ System.getProperty("line.separator"));
		} catch (Exception e)
		{
			return deleteFiles(latexFormulaFileNumber, true, mainFrame);
		} finally
		{
			try
			{
				if (out != null)
					out.close();
			} catch (Exception e)
			{
			}
		}

		deleteFiles(latexFormulaFileNumber, false, mainFrame);

		return new String[] { gifFile.getName(), bi.getWidth() + "",
				bi.getHeight() + "", align };
	}

	/**
	 * Deletes the pages/imgTT<number>.* files, keeping the .gif unless deleteGIF is set. Always
	 * returns null, so callers can return its result as their failure value.
	 */
	private static String[] deleteFiles(int number, boolean deleteGIF,
			TeachTool mainFrame)
	{
		File pagesDir = new File(mainFrame.moduleDir + "pages");
		File[] pagesFiles = pagesDir.listFiles();
		for (int i = 0; i < pagesFiles.length; i++)
			if (pagesFiles[i].getName().startsWith("imgTT" + number + "."))
				if (!pagesFiles[i].getName().endsWith("gif") || deleteGIF)
					try
					{
						pagesFiles[i].delete();
					} catch (Exception e)
					{
					}
		return null;
	}

	/**
	 * Writes the glossary page node0.htm: all \high terms sorted case-insensitively, each linking
	 * to its page anchor. A script added to the page head redirects a visit with a query such as
	 * '?GROESSE_X' through index.htm to the page holding that term.
	 */
	private boolean writeGlossary()
	{
		if (!htmlTask.incCurrent(mainFrame.loc("Writing ") + "node0.htm"))
			return false;

		try
		{
			File file = new File(mainFrame.moduleDir + "pages" + File.separator
					+ "node0.htm");
			if (!FileUtils.checkOutputFile(file, mainFrame))
			{ return false; }
			BufferedWriter glossary = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file), "8859_1"));

			// Terms are unique, so indexOf finds each sorted term's original position and the page
			// numbers follow the new order.
			String[] sortedGlossaryEntry = (String[]) glossaryEntry.toArray(new String[0]);
			Arrays.sort(sortedGlossaryEntry, String.CASE_INSENSITIVE_ORDER);
			Object[] sortedGlossaryEntryNodeNumber = new Object[glossaryEntry
					.size()];
			for (int i = 0; i < glossaryEntry.size(); i++)
				sortedGlossaryEntryNodeNumber[i] = glossaryEntryNodeNumber
						.get(glossaryEntry.indexOf(sortedGlossaryEntry[i]));
			glossaryEntry = new Vector(Arrays.asList(sortedGlossaryEntry));
			glossaryEntryNodeNumber = new Vector(
					Arrays.asList(sortedGlossaryEntryNodeNumber));

			// The subpage template serves as the page head, filled for page 0 with the chapter
			// name Glossar.
			mplHtmlCommands.nodeNumber = 0;
			mplHtmlCommands.chapterName = "Glossar";
			mplHtmlCommands.element.parameter[0] = "";
			mplHtmlCommands.updateCommands(-1);
			String subpagePageHead = mplHtmlCommands.html[mplHtmlCommands
					.getCommandIndex("subpage")];
			String ls = System.getProperty("line.separator");

			// names and pages map anchor names to page numbers; findPage sends the top window to
			// '../index.htm?page|name', which the index onload turns into nodeN.htm#name.
			String redirectString = "var names = new Array();" + ls
					+ "var pages = new Array();" + ls + ls;
			for (int i = 0; i < glossaryEntry.size(); i++)
				redirectString += "add(\"" + substituteUmlautsForGlossaryLabel((String) glossaryEntry.get(i))
						+ "\", " + glossaryEntryNodeNumber.get(i)
						+ ");" + ls;
			redirectString += ls + "function add(name, page)" + ls + "{" + ls
					+ "  names[names.length]     = name;" + ls
					+ "  pages[pages.length]     = page;" + ls + "}" + ls
					+ ls + "function findPage()" + ls + "{" + ls
					+ "  if (window.location.search.length < 2)" + ls
					+ "    return;" + ls + ls
					+ "  var name = window.location.search"
					+ ".substring(1, window.location.search.length);" + ls
					+ "  for (i = 0; i < names.length; ++i)" + ls
					+ "    if (name == names[i])" + ls + "    {" + ls
					+ "      top.location = \"../index.htm?\" "
					+ "+ pages[i] + \"|\" + name;" + ls
					+ "      return true;" + ls + "    }" + ls + "  return false;" + ls
					+ "}" + ls + ls + "findPage();" + ls + ls
					+ "if (!findPage())" + ls + "{";

			// The script is inserted after the opening script tag plus one more character, and the
			// template's own script is wrapped in 'if (!findPage()) {' ... '}' by the closing
			// brace inserted before the first </script>.
			int insertPos = subpagePageHead
					.indexOf("<script language='JavaScript'"
							+ " type='text/javascript'>");
			insertPos += ("<script language='JavaScript'"
					+ " type='text/javascript'>").length()
					+ 1;
			subpagePageHead = subpagePageHead.substring(0, insertPos)
					+ redirectString + subpagePageHead.substring(insertPos);
			insertPos = subpagePageHead.indexOf("</script>");
			subpagePageHead = subpagePageHead.substring(0, insertPos) + "}" + ls
					+ subpagePageHead.substring(insertPos);

			glossary.write(subpagePageHead);

			glossary.write("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">" + ls);
			glossary.write("<ul>" + ls);
			// Link targets use the anchor form of each term, link texts its HTML-entity form.
			for (int i = 0; i < glossaryEntry.size(); i++)
				glossary.write("<li><a href=\"node"
						+ glossaryEntryNodeNumber.get(i) + ".htm#"
						+ substituteUmlautsForGlossaryLabel(glossaryEntry.get(i).toString())
						+ "\">"
						+ substituteUmlautsForHTML(glossaryEntry.get(i).toString())
						+ "</a></li>" + ls);
			glossary.write("</ul>" + ls);
			glossary.write("</TD></TR>" + ls);

			glossary.write(mplHtmlCommands.html_close[mplHtmlCommands
					.getCommandIndex("subpage")]);

			glossary.close();

			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
}
