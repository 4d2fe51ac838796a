import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Class for reviewing the developed document with respect to its didactic structure.
 * The class has been developed for German adaptation only.
 */

public class DidacticsCheck {
	
	// TeachTool object for this document.
	TeachTool mainFrame;
	
	// Internal. Whether to write information on parameters read to System.out.
	boolean writeOutput = false;
	
	// Vector with elements to search for tags / icons / Applets / ..
	Vector uncheckedElements = new Vector();
	
	// Vector with Strings for which can be assumed that they are no language.
	Vector uncheckableParameters = new Vector();
	// Vector with strings for which can be assumed that they are no language.
	String uncheck[] = {
		"label", "width", "height", "points", "length", "imagename", "model (e.g.: rgb)", "identifier", "class file name", "codebase (directory)",
		"name", "value", "elementname", "loop", "showfirstelement (true/false)", "showlastelement", "color", "front page image (180x283)", "small image (90x140)",
		"draftmode (true/false)", "jar file name", "image 1", "image 2", "name of inputfield", "javascript", "length of inputfield", "name of equation", 
		"default display", "background color", "filename", "true/false"
	};
	
	// Command information class for parsing commands.
	MPLatexCommands mplCommands;
	
	// Number of words on current paragraph.
	int numOfWords;
	// Number of images on current paragraph.
	int numOfImages;
	// Number of Applets on current paragraph.
	int numOfApplets;
	// Number of words on current page.
	int numOfWordsPerPage = 0;
	// Number of images on current page.
	int numOfImagesPerPage;
	// Number of Applets on current page.
	int numOfAppletsPerPage;
	// Number of definitions on current page.
	int numOfParathPerPage;
	// Current paragraph number.
	int paraNumber;
	// Number of first text-paragraph (current page).
	int firstParanoNumber;
	// Number of first definition (current page).
	int firstParathNumber;
	// Number of first interaction (current page).
	int firstParaquNumber;
	// Current page number.
	int pageNumber = 0;
	// Page number in current chapter.
	int pageNumberInChapter = 1;
	// Current chapter number.
	int numOfChapters = 0;
	// Number of worksheet exercises on pages on worksheet.
	int numOfWsexercise = 0;
	
	// Name of current chapter.
	String chapterName;
	
	// Output String for results.
	String output = "";
	// Output for paragraphs
	String outputParas = "";
	// Output for pages.
	String outputPages = "";
	// Output for chapters.
	String outputChapters = "";
	// Output for module.
	String outputModule = "";
	
	// Whether the first chapter was starting.
	boolean firstChapterStarted = false;
	
	// Internal.
	boolean newPageForPages = false;
	// Internal.
	boolean newPageForParas = false;
	// Internal. Lowest page number for first inserted problem. Normally 1, 10000 used as marker.
	int firstInsertedPageForPages = 10000;
	// Internal. Lowest page number for first inserted problem. Normally 1, 10000 used as marker.
	int firstInsertedPageForParas = 10000;
	
	// Image for text-paragraph in LaTeX.
	File paranoImage;
	// Image for definition-paragraph in LaTeX.
	File parathImage;
	// Image for interactive-paragraph in LaTeX.
	File paraquImage;
	
	/**
	 * Constructor caller two other methods for setting images and checking didactic structure. 
	 * @param mainFrameName
	 */
	DidacticsCheck(TeachTool mainFrameName) {
		mainFrame = mainFrameName;
		mplCommands = mainFrame.mplCommands;
		// setImages must run first, because the report rows built during checkDidactics embed the
		// paranoImage, parathImage and paraquImage paths.
		setImages();
		for (int i = 0; i < uncheck.length; i++) uncheckableParameters.add(uncheck[i]);
		// The whole check and its dialog run inside the constructor.
		checkDidactics();
	}
	
	/**
	 * Method for reviewing document structure.
	 */
	private void checkDidactics() {
		MPElement element;
		int i;
		int commandPos;

		mainFrame.tPane.getText();
		mainFrame.pPane.getTextParameters();
		
		// Deactivate document listeners.
		boolean areDocumentListenersActivated;
		// Listeners are off while the temporary text panes below are filled. The flag is restored
		// at the end only if it was on before.
		areDocumentListenersActivated = mainFrame.documentListenersActivated;
		mainFrame.documentListenersActivated = false;

		// Run through all elements in tree.
		for (DefaultMutableTreeNode node = mainFrame.docStruct.tree.rootNode; node != null; node = node.getNextNode()) {
			element = (MPElement) node.getUserObject();
						
			// A page node first checks the page before it. pageNumberInChapter is 0 right after a
			// chapter node, so the first page node under a chapter does not repeat the check the
			// chapter node just made.
			if (element.type.equals("page")) {
				// Check last page.
				if (pageNumberInChapter > 0) {
					checkPage();
					// Run 'newPage' flags.
					newPageForPages = true;
					newPageForParas = true;
				}
					
				// Inits for parsing next page.
				numOfWordsPerPage = 0;
				numOfImagesPerPage = 0;
				numOfAppletsPerPage = 0;
				numOfParathPerPage = 0;
				
				// At beginning of each page run paragraphNumber to 0.
				paraNumber = 0;
				
				// -1 means no paragraph of that kind has been seen on this page yet. checkPara
				// sets only the first match, using 1-based positions, and checkPage tests for -1.
				firstParanoNumber = -1;
				firstParathNumber = -1;
				firstParaquNumber = -1;
				
				// pageNumber counts across the whole module for checkModule and the report.
				// pageNumberInChapter restarts at each chapter for checkChapter.
				pageNumber++;
				pageNumberInChapter++;
				
				continue;
			} else if (element.type.equals("chapterSingle") || element.type.equals("chapterMulti")) {
				if (firstChapterStarted) {
					// Check last page (in Chapter)
					checkPage();
					checkChapter();
					// Run 'newPage' flags.
					newPageForPages = true;
					newPageForParas = true;
				} else firstChapterStarted = true;
				
				pageNumberInChapter = 0;
				numOfChapters++;
				chapterName = element.toString();

				// If first childless chapter then it has to be the start of a page.
				if (node.getChildCount() == 0) {
					// A chapter without children opens its first page itself, and the paragraphs
					// visited next form page 1 of that chapter. A chapter with children leaves
					// this to its first page node.
					numOfWordsPerPage = 0;
					numOfImagesPerPage = 0;
					numOfAppletsPerPage = 0;
					numOfParathPerPage = 0;
					paraNumber = 0;
					firstParanoNumber = -1;
					firstParathNumber = -1;
					firstParaquNumber = -1;
					pageNumber++;
					pageNumberInChapter = 1;
				}
				
				continue;
			}
			
			// Don't parse 'onlyinhtml' and other type elements.
			if (element.type.equals("onlyinhtml") || element.type.equals("label") || element.type.equals("input")) continue;
			// Don't parse subsections.
			if (node.getLevel() >= 4) continue;
				
			
			// Init for parsing paragraph.
			numOfWords = 0;
			numOfImages = 0;
			numOfApplets = 0;
				
			// Increase the paragraphNumber.
			paraNumber++;
			
			if (element.type.equals("wsexercise")) numOfWsexercise++;
			
			// Go through this element and all children elements.
			uncheckedElements.add(element);
			// Work list for this paragraph. Index 0 is handled and then removed at the end of each
			// pass, while getElements and multiple choice panels append embedded items to the end.
			// Nested components are therefore reached in this same loop, which ends only when the
			// list is empty.
			while (uncheckedElements.size() > 0) {
				if (uncheckedElements.get(0) instanceof MPElement || uncheckedElements.get(0) instanceof MPButtonPanel) {
					if (uncheckedElements.get(0) instanceof MPElement) {
						element = (MPElement) uncheckedElements.get(0);
					} else {
						element = ((MPButtonPanel) uncheckedElements.get(0)).element;
					}
					
					// Count images.
					if (element.type.equals("image") || element.type.startsWith("slideshow") && !element.type.equals("slideshowScript") || element.type.equals("film")) {
						// && binds tighter than ||, so slideshow types count except
						// slideshowScript, while image and film always count.
						numOfImages++;
					}
					// Count embedded applets.
					if (element.type.startsWith("applet") && !element.type.endsWith("_end")) {
						// Types ending in "_end" are skipped, so an applet start/end pair counts
						// as one.
						numOfApplets++;
					}
				
					// Look which command description index uses this element's type.
					commandPos = mplCommands.getCommandIndex(element.type);
					
					// Types without a command description add only to the image and applet counts,
					// not to words. They are removed here because continue skips the removal at
					// the end of the loop.
					if (commandPos == -1) {
						uncheckedElements.remove(0);
						continue;
					}
					
					// Create TextPane to get the element string.
					MPTextPane tPane = new MPTextPane(mainFrame, element, commandPos, null);
					
					// Is needed text?
					if (mplCommands.text[commandPos]) {
						// The same pane is refilled for the text and for each parameter, so each
						// getElements call and each word count sees one string only.
						tPane.setTextElements(element.text, false, true, false);
						getElements(tPane);
						checkTextPane(tPane, node, element);
					}
						
					// Check parameters.
					for (i = 0; i < mplCommands.parameter[commandPos].length; i++) {
						// Parameter is language?
						String paramName = mplCommands.parameter[commandPos][i].toLowerCase();
						// Parameter names are lowercased before the lookup, so entries in uncheck
						// must be lowercase to match. parameter[commandPos][i] names the value in
						// element.parameter[i].
						if (uncheckableParameters.indexOf(paramName) == -1) {
							tPane.setTextElements(element.parameter[i], false, true, false);
							getElements(tPane);
							checkTextPane(tPane, node, element);
						}
					}
				} else if (uncheckedElements.get(0) instanceof MPTable) {
					MPTable table = (MPTable) uncheckedElements.get(0);
					for (int j = 0; j < table.cellVector.size(); j++) {
						MPTextPane tPane = (MPTextPane) table.cellVector.get(j);
						getElements(tPane);
						// element is whatever was assigned last in this loop, either the paragraph
						// or an embedded element. checkTextPane uses it only to skip smallHint.
						checkTextPane(tPane, node, element);
					}
				} else if (uncheckedElements.get(0) instanceof MultipleChoicePanel) {
					MultipleChoicePanel mcPanel = (MultipleChoicePanel) uncheckedElements.get(0);
					for (int j = 0; j < mcPanel.choicesVector.size(); j++) {
						// Choices are queued for later passes; the panel itself adds no words.
						uncheckedElements.add(mcPanel.choicesVector.get(j));
					}
				} else if (uncheckedElements.get(0) instanceof OnlyInHtmlPanel) {
					OnlyInHtmlPanel htmlPanel = (OnlyInHtmlPanel) uncheckedElements.get(0);
					countVisuals(htmlPanel.editorPane.getText());
	
					// Check Text for word count.
					MPTextPane tPane = new MPTextPane(mainFrame, htmlPanel.sourceTextPane.sourceElement, -1, null);
					// The throwaway pane shares the HTML editor's document so its words can be
					// counted. Images and applets come from the HTML source through countVisuals.
					tPane.setDocument(htmlPanel.editorPane.getDocument());
					checkTextPane(tPane, node, element);
				} else if (uncheckedElements.get(0) instanceof HotspotPanel ||
					uncheckedElements.get(0) instanceof PuzzlePanel ||
					uncheckedElements.get(0) instanceof CrosswordEditor) {
					
					// Hotspots, puzzles and crosswords count as applets for the image-or-applet
					// page rule.
					numOfApplets++;
				}
				uncheckedElements.remove(0);
			}
			
			// Back to the paragraph element of this node.
			element = (MPElement) node.getUserObject();
			// Paragraphs before the first chapter are checked but not added to the page totals.
			// Chapter and page types never reach this point, so only the firstChapterStarted test
			// has an effect.
			checkPara(element);
			
			// Don't add if new page or new chapter.
			if (element.type.equals("chapterSingle") || element.type.equals("chapterMulti") || element.type.equals("page") || !firstChapterStarted) continue;
			// Add word, image and Applet count to counters.
			numOfWordsPerPage += numOfWords;
			numOfImagesPerPage += numOfImages;
			numOfAppletsPerPage += numOfApplets;
		}
		
		// Last page needs to be checked.
		if (firstChapterStarted) {
			// Run 'newPage' flags.
			newPageForPages = true;
			// The last page and chapter have no following node to trigger their checks.
			newPageForParas = true;
			checkPage();
			checkChapter();
		}
		
		// Sections are appended in the order module, chapters, pages, paragraphs, each only if it
		// has rows.
		checkModule();
		if (!outputModule.equals("")) {
			output += ("<u><b>Generelle Probleme im Modul:</b></u><br>");
			output += ("<table border=1><tr bgcolor=#999999><td>Problem</td><td>Vorschlag</td></tr>");
			output += outputModule;
			output += ("</table>");
			output += ("<p> <p>");
		}
		
		if (!outputChapters.equals("")) {
			output += ("<u><b>Probleme in Kapiteln:</b></u><br>");
			output += ("<table border=1><tr bgcolor=#999999><td>Kapitel</td><td>Problem</td><td>Vorschlag</td></tr>");
			output += outputChapters;
			output += ("</table>");
			output += ("<p> <p>");
		}
		
		if (!outputPages.equals("")) {
			output += ("<u><b>Probleme auf Seiten:</b></u><br>");
			output += ("<table border=1><tr bgcolor=#999999><td>Seite</td><td colspan=2>Kapitel</td><td>Problem</td><td>Vorschlag</td></tr>");
			output += outputPages;
			output += ("</table>");
			output += ("<p> <p>");
		}
		
		if (!outputParas.equals("")) {
			output += ("<u><b>Probleme in Abschnitten:</b></u><br>");
			output += ("<table border=1><tr bgcolor=#999999><td>Seite</td><td colspan=2>Kapitel</td><td colspan=2>Abschnitt</td><td>Problem</td><td>Vorschlag</td></tr>");
			output += outputParas;
			output += ("</table>");
		}
		
		if (output.equals("")) output = "<p>&nbsp;<p>&nbsp;<p><center><font size=\"+2\">Keine Probleme vorhanden!</font></center>";
		
		JEditorPane editorPane = new JEditorPane("text/html", output);
		editorPane.setEditable(false);
		// Caret position 0 keeps the view scrolled to the top of the report.
		editorPane.setCaretPosition(0);
				
		JScrollPane scrollPane = new JScrollPane(editorPane);
		// JDialog(owner, title) is not modal, so execution continues and the listener flag is
		// restored right after the dialog is shown.
		final JDialog dialog = new JDialog(mainFrame, mainFrame.loc("Didactics Check"));
		MPButton closeButton = new MPButton(mainFrame.loc("Close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
				dialog.dispose();
				mainFrame.didacticsCheckDialog = null;
			}
		});
		
		JPanel closePanel = new JPanel();
		closePanel.add(closeButton);
		
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(scrollPane, BorderLayout.CENTER);
		contentPane.add(closePanel, BorderLayout.PAGE_END);
		contentPane.setOpaque(true);
		dialog.setContentPane(contentPane);
		dialog.setSize(new Dimension(700, 600));
		dialog.setLocationRelativeTo(mainFrame);
		dialog.setVisible(true);
		// The close button clears this reference again after dispose.
		mainFrame.didacticsCheckDialog = dialog;
		
		// Activate document listeners.
		if (areDocumentListenersActivated) mainFrame.documentListenersActivated = true;
	}

	/**
	 * Method for checking chapter params.
	 */
	private void checkChapter() {
		if (writeOutput) System.out.println("Pages in Chapter: " + pageNumberInChapter);
		
		// pageNumberInChapter holds the chapter's page count here. Example: a chapter with three
		// page nodes gives 3, and a childless chapter followed by two page nodes also gives 3.
		if (mainFrame.maxPagesPerChapterNumActive && (pageNumberInChapter > mainFrame.maxPagesPerChapterNum)) {
			printOutputChapter("Das Kapitel besitzt " + pageNumberInChapter + " Seiten<br>" + "Empfohlen sind max. " + mainFrame.maxPagesPerChapterNum, 
				"L\u00f6schen Sie Seiten oder spalten Sie das bestehende Kapitel auf.");
		}
	}

	/**
	 * Method for checking module params.
	 */
	private void checkModule() {
		// Backslashes become slashes so that the file: URLs in the HTML also work with Windows
		// paths. The images directory is resolved against the working directory.
		File chapterImage = new File("images/chapterMultiIcon.gif");
		
		if (writeOutput) System.out.println("Num. of Chapters: " + numOfChapters);
		
		if (mainFrame.minChapterNumActive && numOfChapters < mainFrame.minChapterNum) {
			printOutputModule("Das Modul besitzt nur " + numOfChapters + " Kapitel<br>" +
				"Empfohlen sind min. " + mainFrame.minChapterNum, "F\u00fcgen Sie weitere Kapitel <img src=\"file:" +
				chapterImage.getAbsolutePath().replace('\\', '/') + "\">&nbsp;ein oder spalten Sie bestehende Kapitel auf.");
		}
		
		if (mainFrame.maxChapterNumActive && numOfChapters > mainFrame.maxChapterNum) {
			printOutputModule("Das Modul besitzt " + numOfChapters + " Kapitel<br>" +
				"Empfohlen sind max. " + mainFrame.maxChapterNum, "L\u00f6schen Sie Kapitel <img src=\"file:" +
				chapterImage.getAbsolutePath().replace('\\', '/') + "\">&nbsp;oder f\u00fchren Sie bestehende Kapitel zusammen.");
		}
		
		if (writeOutput) System.out.println("Num. of Pages: " + pageNumber);
		
		// pageNumber includes the first page that a childless chapter opens itself.
		if (mainFrame.maxPagesNumActive && pageNumber > mainFrame.maxPagesNum) {
			printOutputModule("Das Modul besitzt " + pageNumber + " Seiten<br>" +
				"Empfohlen sind max. " + mainFrame.maxPagesNum, "L\u00f6schen Sie Seiten oder verschieben Sie Seiten auf den Nebenpfad.");
		}
		
		if (writeOutput) System.out.println("Num. of Worksheet Exercises: " + numOfWsexercise);
			
		if (mainFrame.minWSExsNumActive && numOfWsexercise < mainFrame.minWSExsNum) {
			File wsexerciseImage = new File("images/wsexercise.gif");
			printOutputModule("Das Modul besitzt nur " + numOfWsexercise + " Aufgabe(n) auf dem Arbeitsblatt<br>" +
				"Empfohlen sind min. " + mainFrame.minWSExsNum, "F\u00fcgen Sie weitere Aufgaben <img src=\"file:" +
				wsexerciseImage.getAbsolutePath().replace('\\', '/') + "\">&nbsp;f\u00fcr das Arbeitsblatt ein.");
		}
	}
	
	/**
	 * Method for checking page params.
	 */
	private void checkPage() {
		if (writeOutput) System.out.println("Pos. of first Parano: " + firstParanoNumber);
		
		// Each paragraph kind has three modes, chosen by the direction text. Example with
		// paranoPos 2: "under first" reports a first text paragraph at position 3, or none at all.
		// "not under first" reports one at position 1 or 2, so 3 is the earliest allowed. "on
		// page" reports only when there is none.
		if (mainFrame.paranoPosActive && mainFrame.paranoPosDirection.equals("under first") &&
			(firstParanoNumber > mainFrame.paranoPos || firstParanoNumber == -1)) {
			
			// Position 1 means the page must open with such a paragraph, hence the separate
			// wording.
			if (mainFrame.paranoPos == 1) {
				printOutputPage("Am Anfang dieser Seite befindet sich kein einleitender Text.", 
					"F\u00fcgen Sie einen Text-Abschnitt <img src=\"file:" + paranoImage.getAbsolutePath().replace('\\', '/')
					+ "\">&nbsp;am Anfang der Seite ein.");
			} else {
				printOutputPage("Es gibt keinen einleitenden Text unter den ersten " + mainFrame.paranoPos + " Abschnitten.",
					"Erstellen Sie einen Text-Abschnitt <img src=\"file:" + paranoImage.getAbsolutePath().replace('\\', '/') +
					"\">&nbsp;oben auf der Seite oder" + " verschieben Sie einen nach oben."); 
			}
		}
		
		if (mainFrame.paranoPosActive && mainFrame.paranoPosDirection.equals("not under first") &&
			firstParanoNumber <= mainFrame.paranoPos && firstParanoNumber != -1) {
			
			printOutputPage("Der Abschnitt " + firstParanoNumber + " auf dieser Seite ist ein Text-Abschnitt.<br>" +
				"Text-Abschnitte sollten fr\u00fchestens als " + (mainFrame.paranoPos+1) + ". Abschnitt vorkommen.",
				"Setzen Sie den Abschnitt <img src=\"file:" + paranoImage.getAbsolutePath().replace('\\', '/') +
				"\">&nbsp;an eine Position weiter unten.");
		}
		
		if (mainFrame.paranoPosActive && mainFrame.paranoPosDirection.equals("on page") && firstParanoNumber == -1) {
			printOutputPage("Auf dieser Seite befindet sich kein Text-Abschnitt.", "F\u00fcgen Sie einen Text-Abschnitt <img src=\"file:" +
				paranoImage.getAbsolutePath().replace('\\', '/') + "\">&nbsp;auf dieser Seite ein.");
		}
		
		if (writeOutput) System.out.println("Pos. of first Parath: " + firstParathNumber);
		
		if (mainFrame.parathPosActive && mainFrame.parathPosDirection.equals("under first") &&
			(firstParathNumber > mainFrame.parathPos || firstParathNumber == -1)) {
			
			if (mainFrame.parathPos == 1) {
				printOutputPage("Am Anfang dieser Seite befindet sich kein(e) Definition/Satz.",
					"F\u00fcgen Sie eine(n) Definition/Satz <img src=\"file:" + parathImage.getAbsolutePath().replace('\\', '/') +
					"\">&nbsp;am Anfang der Seite ein.");
			} else {
				printOutputPage("Es gibt keine(n) Definition/Satz unter den ersten " + mainFrame.parathPos + " Abschnitten.",
					"Erstellen Sie eine(n) Definition/Satz <img src=\"file:" + parathImage.getAbsolutePath().replace('\\', '/') +
					"\">&nbsp;oben auf der Seite oder" + " verschieben Sie eine(n) nach oben.");
			}
		}
		
		if (mainFrame.parathPosActive && mainFrame.parathPosDirection.equals("not under first") &&
			firstParathNumber <= mainFrame.parathPos && firstParathNumber != -1) {
			
			printOutputPage("Der Abschnitt " + firstParathNumber + " auf dieser Seite ist ein(e) Definition/Satz.<br>" +
				"Definitionen/S\u00e4tze sollten fr\u00fchestens als " + (mainFrame.parathPos+1) + ". Abschnitt vorkommen.",
				"Setzen Sie den Abschnitt <img src=\"file:" + parathImage.getAbsolutePath().replace('\\', '/') +
				"\">&nbsp;an eine Position weiter unten.");
		}
			
		if (mainFrame.parathPosActive && mainFrame.parathPosDirection.equals("on page") && firstParathNumber == -1) {
			printOutputPage("Auf dieser Seite befindet sich kein(e) Definition/Satz.", "F\u00fcgen Sie eine(n) Definition/Satz <img src=\"file:" +
				parathImage.getAbsolutePath().replace('\\', '/') + "\">&nbsp;auf dieser Seite ein.");
		}
		
		if (writeOutput) System.out.println("Pos. of first Interaction: " + firstParaquNumber);
		
		if (mainFrame.paraquPosActive && mainFrame.paraquPosDirection.equals("under first") &&
			(firstParaquNumber > mainFrame.paraquPos || firstParaquNumber == -1)) {
			
			File experimentImage = new File("images/experiment.gif");
			File exerciseImage = new File("images/exercise.gif");
			File slideshowImage = new File("images/slideshowIcon.gif");
			File filmImage = new File("images/film.gif");
			
			if (mainFrame.paraquPos == 1) {
				printOutputPage("Am Anfang dieser Seite befindet sich kein interaktiver Abschnitt.", "F\u00fcgen Sie einen interaktiven Abschnitt " +
					" <img src=\"file:" + paraquImage.getAbsolutePath().replace('\\', '/') + "\">" +
					", <img src=\"file:" + experimentImage.getAbsolutePath().replace('\\', '/') + "\">" +
					", <img src=\"file:" + exerciseImage.getAbsolutePath().replace('\\', '/') + "\">" +
					", <img src=\"file:" + slideshowImage.getAbsolutePath().replace('\\', '/') + "\">" +
					", <img src=\"file:" + filmImage.getAbsolutePath().replace('\\', '/') + "\">" +
					"&nbsp;am Anfang der Seite ein.");
			} else {
				printOutputPage("Es gibt keinen interaktiven Abschnitt unter den ersten " + mainFrame.paraquPos + " Abschnitten.",
					"Erstellen Sie einen interaktiven Abschnitt <img src=\"file:" + paraquImage.getAbsolutePath().replace('\\', '/')
					+ "\">" + ", <img src=\"file:" + experimentImage.getAbsolutePath().replace('\\', '/') + "\">" +
					", <img src=\"file:" + exerciseImage.getAbsolutePath().replace('\\', '/') + "\">" +
					", <img src=\"file:" + slideshowImage.getAbsolutePath().replace('\\', '/') + "\">" +
					", <img src=\"file:" + filmImage.getAbsolutePath().replace('\\', '/') + "\">" +
					"&nbsp;oben auf der Seite oder" + " verschieben Sie einen nach oben."); 
			}
		}
		
		if (mainFrame.paraquPosActive && mainFrame.paraquPosDirection.equals("not under first") &&
			firstParaquNumber <= mainFrame.paraquPos && firstParaquNumber != -1) {
			
			printOutputPage("Der Abschnitt " + firstParaquNumber + " auf dieser Seite ist ein interaktiver Abschnitt.<br>" +
				"Interaktive Abschnitte sollten fr\u00fchestens als " + (mainFrame.paraquPos+1) + ". Abschnitt vorkommen.",
				"Setzen Sie den " + firstParaquNumber + ". Abschnitt an eine Position weiter unten.");
		}
			
		if (mainFrame.paraquPosActive && mainFrame.paraquPosDirection.equals("on page") && firstParaquNumber == -1) {
			File experimentImage = new File("images/experiment.gif");
			File exerciseImage = new File("images/exercise.gif");
			File slideshowImage = new File("images/slideshowIcon.gif");
			File filmImage = new File("images/film.gif");
			
			printOutputPage("Auf dieser Seite befindet sich kein interaktiver Abschnitt.",
				"F\u00fcgen Sie einen interaktiven Abschnitt <img src=\"file:" + paraquImage.getAbsolutePath().replace('\\', '/') + "\">" +
				", <img src=\"file:" + experimentImage.getAbsolutePath().replace('\\', '/') + "\">" +
				", <img src=\"file:" + exerciseImage.getAbsolutePath().replace('\\', '/') + "\">" +
				", <img src=\"file:" + slideshowImage.getAbsolutePath().replace('\\', '/') + "\">" +
				", <img src=\"file:" + filmImage.getAbsolutePath().replace('\\', '/') + "\">" +
				"&nbsp;auf dieser Seite ein.");
		}
		
		if (writeOutput) System.out.println("Num. of Paragraphs on Page: " + paraNumber);
		
		if (mainFrame.maxParagraphsNumActive && paraNumber > mainFrame.maxParagraphsNum) {
			printOutputPage("Abschnitte auf dieser Seite: " + paraNumber + "<br>" + "Empfohlen sind max. " + mainFrame.maxParagraphsNum, 
				"L\u00f6schen Sie Abschnitte oder verschieben Sie Abschnitte auf Nebenpfadseiten.");
		}
		
		if (writeOutput) System.out.println("Num. of Parath on Page: " + numOfParathPerPage);
		
		if (mainFrame.maxParathNumActive && numOfParathPerPage > mainFrame.maxParathNum) {
			printOutputPage("Definitionen/S\u00e4tze auf dieser Seite: " + numOfParathPerPage + "<br>" + "Empfohlen sind max. " + mainFrame.maxParathNum, 
				"L\u00f6schen Sie Definitionen/S\u00e4tze <img src=\"file:" + parathImage.getAbsolutePath().replace('\\', '/') +
				"\">&nbsp;oder verschieben Sie diese auf andere Seiten.");
		}
		
		if (writeOutput) System.out.println("Num. of Words on Page: " + numOfWordsPerPage);
		
		if (mainFrame.maxWordsPerPageNumActive && numOfWordsPerPage > mainFrame.maxWordsPerPageNum) {
			printOutputPage("W\u00f6rter auf dieser Seite: " + numOfWordsPerPage + "<br>" + "Empfohlen sind max. " + mainFrame.maxWordsPerPageNum, 
				"L\u00f6schen Sie W\u00f6rter oder verschieben Sie W\u00f6rter auf Nebenpfadseiten.");
		}
		
		if (writeOutput) {
			System.out.println("Num. of Applets on Page: " + numOfAppletsPerPage);
			System.out.println("Num. of Images on Page: " + numOfImagesPerPage);
		}
	
		if (mainFrame.imageOrAppletOnPageActive && (numOfImagesPerPage + numOfAppletsPerPage) == 0) {
			File imageImage = new File("images/image.gif");
			File appletImage = new File("images/applet.gif");
			
			printOutputPage("Es gibt kein Bild und kein Applet auf dieser Seite.", "F\u00fcgen Sie ein Bild <img src=\"file:" +
				imageImage.getAbsolutePath().replace('\\', '/') + "\">&nbsp;oder ein Applet <img src=\"file:" + appletImage.getAbsolutePath().replace('\\', '/') +
				"\">&nbsp;ein.");
		}
		
	}
	
	/**
	 * Method for checking paragraph params.
	 * 
	 * @param element
	 */
	private void checkPara(MPElement element) {
		// Type heuristics are reported before the word limit, so a paragraph's rows appear in that
		// order.
		checkElementType(element);
		
		if (element.type.equals("parano")) {
			if (firstParanoNumber == -1) firstParanoNumber = paraNumber;
		} else if (element.type.equals("parath")) {
			numOfParathPerPage++;
			if (firstParathNumber == -1) firstParathNumber = paraNumber;
		} else if (element.type.equals("paraqu") || element.type.equals("experiment") || element.type.equals("exercise") ||
			element.type.indexOf("slideshow") == 0 || element.type.equals("film")) {
			// Slideshow types match by prefix; indexOf == 0 works like startsWith.
			if (firstParaquNumber == -1) firstParaquNumber = paraNumber;
		}
		
		if (writeOutput) System.out.println("Num. of Words in Paragraph (" + element.type + "): " + numOfWords);
		
		// numOfWords includes the words of this paragraph's embedded tables, choices and HTML
		// panels.
		if (mainFrame.maxWordsPerParagraphNumActive && numOfWords > mainFrame.maxWordsPerParagraphNum) {
			File itemizeImage = new File("images/itemize.gif");
			
			printOutputPara("W\u00f6rter in diesem Abschnitt: " + numOfWords + "<br>Empfohlen sind max. " + mainFrame.maxWordsPerParagraphNum,
				"Verringern Sie die Anzahl der W\u00f6rter (z.B. durch Einf\u00fcgen von Aufz\u00e4hlungen <img src=\"file:" +
				itemizeImage.getAbsolutePath().replace('\\', '/') + "\">) oder verschieben Sie W\u00f6rter auf Nebenpfadseiten.",
				element);
		}
	}
	
	/**
	 * Method for checking paragraph type params.
	 * 
	 * @param element
	 */
	private void checkElementType(MPElement element) {
		if (element.type.equals("parath")) {
			// "\\high" in Java source is the text \high. It is searched for in the text and in the
			// first parameter, so parath elements must have at least one parameter.
			if (mainFrame.parathWithHighActive && element.text.indexOf("\\high") == -1 && element.parameter[0].indexOf("\\high") == -1) {
				File highImage = new File("images/high.gif");
				
				printOutputPara("Abschnitt ist evtl. keine Definition/Satz", "Heben Sie W\u00f6rter mit <img src=\"file:" +
					highImage.getAbsolutePath().replace('\\', '/') + "\">&nbsp;hervor.", element);
			}
		} else if (element.type.equals("paraqu") || element.type.equals("experiment") || element.type.equals("exercise")) {
			// Any one of these markers counts as interaction. The backslash markers and appletArc,
			// appletPoints and appletParam match case-sensitively. The HTML-like markers and
			// "button" are searched in lowercased text, so they match in any case.
			if (mainFrame.paraquIsInteractiveActive && element.text.indexOf("\\applet") == -1 && element.text.indexOf("appletArc") == -1 &&
				element.text.indexOf("appletPoints") == -1 && element.text.indexOf("appletParam") == -1 && element.text.toLowerCase().indexOf("<applet") == -1 &&
				element.text.toLowerCase().indexOf("<script") == -1 && element.text.toLowerCase().indexOf("button") == -1 &&
				element.text.toLowerCase().indexOf("mouseover") == -1 && element.text.indexOf("\\puzzle") == -1 && element.text.indexOf("\\crossword") == -1 &&
				element.text.indexOf("\\includeSlideshow") == -1) {
				
				File buttonImage = new File("images/setButton.gif");
				File appletImage = new File("images/applet.gif");
				
				printOutputPara("Abschnitt ist evtl. keine Interaktion", "F\u00fcgen Sie einen Kontrolle-Button <img src=\"file:" +
					buttonImage.getAbsolutePath().replace('\\', '/') + "\">&nbsp;oder ein Applet <img src=\"file:" +
					appletImage.getAbsolutePath().replace('\\', '/') + "\">&nbsp;ein.", element);
			}
		}
	}
	
	/**
	 * Method for counting Applets and Images contained in elements etc.
	 * 
	 * @param txt
	 */
	private void countVisuals(String txt) {
		// Each search restarts one past the last hit, so every occurrence counts. Button inputs
		// and the two navigation images are subtracted from the <img count. Example: three <img
		// tags, one of them with type="button", gives a net +2. The net can drop below zero: one
		// type=button input and no image gives -1.
		int pos = -1;
		while ((pos = txt.toLowerCase().indexOf("<img", pos + 1)) != -1) numOfImages++;
		pos = -1;
		while ((pos = txt.toLowerCase().indexOf("type=\"button\"", pos + 1)) != -1) numOfImages--; // Buttons have no images.
		pos = -1;
		while ((pos = txt.toLowerCase().indexOf("type=button", pos + 1)) != -1) numOfImages--; // Buttons have no images.
		pos = -1;
		while ((pos = txt.indexOf("Images/left_n.gif", pos + 1)) != -1) numOfImages--; // Buttons have no images.
		pos = -1;
		while ((pos = txt.indexOf("Images/right_n.gif", pos + 1)) != -1) numOfImages--; // Buttons have no images.
		pos = -1;
		while ((pos = txt.toLowerCase().indexOf("<applet", pos + 1)) != -1) numOfApplets++;
	}
	
	/**
	 * Method for counting words in elements etc.
	 * 
	 * @param tPane
	 * @param node
	 * @param element
	 */
	private void checkTextPane(MPTextPane tPane, DefaultMutableTreeNode node, MPElement element) {
		// smallHint elements add no words.
		if (element.type.equals("smallHint")) return;
		
		// Count words in elements.
		String txt = tPane.getText();
		
		// U+00A0 is not in the delimiter list, so non-breaking spaces become ordinary spaces in
		// order to split words.
		txt = txt.replace('\u00a0','\u0020');
		// Parse text for words.
		StringTokenizer st = new StringTokenizer(txt, " {}\n\r()_[]\\,;<>+*/=^0123456789|?$!.:\"'`\u00b4~\t\u00a7\u201e\u201c\u2019\u201d\u201a\u2018");
		// Digits, punctuation, quotes and LaTeX characters separate words, and single-character
		// tokens are not counted. Example: "Die 3 Kreise, r=5." splits into Die, Kreise and r and
		// counts 2. "\high{Wort}" counts high and Wort. "Text-Abschnitt" is one word, since the
		// hyphen is not a delimiter.
		String word;
		while (st.hasMoreTokens()) {
			word = st.nextToken();
			if (word.length() > 1) numOfWords++;
		}
	}
	
	/**
	 * Method for getting embedded elements in paragraph and add them to search-tree for paragraph.
	 * 
	 * @param tPane
	 */
	private void getElements(MPTextPane tPane) {
		Object attributeObj;
		AttributeSet attr;
		Enumeration en;
		
		StyledDocument doc = tPane.getStyledDocument();
		// The key is declared outside the position loop, so once an attribute named "component"
		// has been found it is reused for every later character and the scan below is skipped.
		// Until then it is a fresh Object, for which the lookup finds nothing.
		Object attributeKey = new Object();
		
		int textLength = doc.getLength();
		for (int i = 0; i < textLength; i++) {
			attr = doc.getCharacterElement(i).getAttributes();
			en = attr.getAttributeNames();

			// Go over attributes to find component (like labels, puzzles or images)
			while (en.hasMoreElements() && !attributeKey.toString().equals("component")) {
				attributeKey = en.nextElement();
			}

			attributeObj = attr.getAttribute(attributeKey);
			
			// An embedded object is queued once for each character position that carries it.
			if (attributeObj != null) uncheckedElements.add(attributeObj);
		}
	}
	
	/**
	 * Method for printing results to output.
	 * 
	 * @param problem
	 * @param suggestion
	 * @param element
	 */
	private void printOutputPara(String problem, String suggestion, MPElement element) {
		String paraName = "";
		String paraNumber = "";
		
		if (element != null) {
			paraName = element.type;
			int commandPos = mplCommands.getCommandIndex(element.type);
		
			// Get the Icon for the element.
			if (commandPos != -1 && !mplCommands.icon[commandPos].equals("")) {
				// Elements whose command has no icon keep their type name as the label.
				File iconImage = new File("images/" + mplCommands.icon[commandPos] + ".gif");
				paraName = "<img src=\"file:" + iconImage.getAbsolutePath().replace('\\', '/') + "\">";
			}
			
			paraName += "&nbsp;\"" + element + "\"";
			// The local paraNumber shadows the field, so the field is read through this.
			paraNumber = "" + this.paraNumber;
		}
		
		// The page of the first row is recorded, so no spacer row is placed above that row.
		if (outputParas.equals("")) firstInsertedPageForParas = pageNumber;
		
		// Check whether we're in new page.
		if (newPageForParas && (pageNumber > firstInsertedPageForParas) && !outputParas.endsWith("<tr><td colspan=7>&nbsp;</td></tr>") &&
			!outputParas.equals("")) {
			// A spacer row separates pages, at most once per page change and never twice in a row.
			// colspan 7 spans the paragraph table, whose header gives Kapitel and Abschnitt two
			// columns each.
			outputParas += "<tr><td colspan=7>&nbsp;</td></tr>";
			newPageForParas = false;
		}
			
		outputParas += "<tr><td>" + pageNumber + "</td><td>" + chapterName + "</td><td>" + pageNumberInChapter + "</td><td>" + paraName + "</td><td>" +
			paraNumber + "</td><td>" + problem + "</td><td>" + suggestion + "</td></tr>";
	}
	
	/**
	 * Method for printing results to output.
	 * 
	 * @param problem
	 * @param suggestion
	 */
	private void printOutputPage(String problem, String suggestion) {
		if (outputPages.equals("")) firstInsertedPageForPages = pageNumber;
		
		// Check whether we're in new page.
		if (newPageForPages && (pageNumber > firstInsertedPageForPages) && !outputPages.endsWith("<tr><td colspan=5>&nbsp;</td></tr>") &&
			!outputPages.equals("")) {
			// The same spacer rule applies to the page table, whose header spans five columns.
			outputPages += "<tr><td colspan=5>&nbsp;</td></tr>";
			newPageForPages = false;
		}
			
		outputPages += "<tr><td>" + pageNumber + "</td><td>" + chapterName + "</td><td>" + pageNumberInChapter + "</td><td>" + problem + "</td><td>" +
			suggestion + "</td></tr>";
	}
	
	/**
	 * Method for printing results to output.
	 * 
	 * @param problem
	 * @param suggestion
	 */
	private void printOutputChapter(String problem, String suggestion) {
		outputChapters += "<tr><td>" + chapterName + "</td><td>" + problem + "</td><td>" + suggestion + "</td></tr>";
	}
	
	/**
	 * Method for printing results to output.
	 * 
	 * @param problem
	 * @param suggestion
	 */
	private void printOutputModule(String problem, String suggestion) {
		outputModule += "<tr><td>" + problem + "</td><td>" + suggestion + "</td></tr>";
	}
	
	/**
	 * Method for fill image path variables for the three paragraph types.
	 */
	private void setImages() {
		// These defaults are used whenever the PNG export below does not succeed.
		paranoImage = new File("images/parano.gif");
		parathImage = new File("images/parath.gif");
		paraquImage = new File("images/paraqu.gif");
		
		// Trying to create images from the background icons.
		String tTtmp = System.getProperty("java.io.tmpdir");
		// Without an existing, writable temp directory, the .gif defaults under images are kept.
		// The result of mkdir is not checked; canWrite decides.
		try {
			// Temp. directory exists?
			if (new File(tTtmp).isDirectory()) 
				tTtmp += "/teachTool/";
			else
				return;
			// Creating necessary sub-directory.
			new File(tTtmp).mkdir();
			// Can write in it?
			if (!new File(tTtmp).canWrite()) return;
		} catch (Exception e) {
			return;
		}
		
		try {
			// Each block renders a background icon into a PNG in the temp directory. The PNG is
			// used only if it reads back at the same size; otherwise the .gif default stays. Only
			// IOException is caught here, and the icon needs a positive width and height for the
			// BufferedImage.
			ImageIcon imageIcon = mainFrame.normalTextBackgroundIcon;
			
			// Create new image.
			BufferedImage BufImg = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			
			// Get background image.
			BufImg.getGraphics().drawImage(imageIcon.getImage(), 0, 0, mainFrame);
			
			// Save it to the temp file.
			ImageIO.write(BufImg, "png", new File(tTtmp + "parano.png"));
			
			// Try to load the image.
			imageIcon = new ImageIcon(tTtmp + "parano.png");
			
			// It works so far so use the image here.
			if (imageIcon.getIconWidth() == BufImg.getWidth() && imageIcon.getIconHeight() == BufImg.getHeight()) paranoImage = new File(tTtmp + "parano.png");
		} catch (IOException e) {} // Leave default image as it is.
		
		try {
			ImageIcon imageIcon = mainFrame.theoremBackgroundIcon;
			
			// Create new image.
			BufferedImage BufImg = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			
			// Get background image.
			BufImg.getGraphics().drawImage(imageIcon.getImage(), 0, 0, mainFrame);
			
			// Save it to the temp file.
			ImageIO.write(BufImg, "png", new File(tTtmp + "parath.png"));
			
			// Try to load the image.
			imageIcon = new ImageIcon(tTtmp + "parath.png");
			
			// It works so far so use the image here.
			if (imageIcon.getIconWidth() == BufImg.getWidth() && imageIcon.getIconHeight() == BufImg.getHeight()) parathImage = new File(tTtmp + "parath.png");
		} catch (IOException e) {} // Leave default image as it is.
		
		try {
			ImageIcon imageIcon = mainFrame.interactionBackgroundIcon;
			
			// Create new image.
			BufferedImage BufImg = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			
			// Get background image.
			BufImg.getGraphics().drawImage(imageIcon.getImage(), 0, 0, mainFrame);
			
			// Save it to the temp file.
			ImageIO.write(BufImg, "png", new File(tTtmp + "paraqu.png"));
			
			// Try to load the image.
			imageIcon = new ImageIcon(tTtmp + "paraqu.png");
			
			// It works so far so use the image here.
			if (imageIcon.getIconWidth() == BufImg.getWidth() && imageIcon.getIconHeight() == BufImg.getHeight()) paraquImage = new File(tTtmp + "paraqu.png");
		} catch (IOException e) {} // Leave default image as it is.
	}
	
	/**
	 * Deletes the files setImages writes, then the directory, whose delete succeeds only once it
	 * is empty. Errors are ignored.
	 */
	public static void resetImages() {
		try {
			// Deleting tempFiles.
			String tTtmp = System.getProperty("java.io.tmpdir") + "/teachTool/";
			new File(tTtmp + "parano.png").delete();
			new File(tTtmp + "parath.png").delete();
			new File(tTtmp + "paraqu.png").delete();
			new File(tTtmp).delete();			
		} catch (Exception e) {}
	}
	
}
