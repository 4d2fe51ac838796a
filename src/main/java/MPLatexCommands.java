/*
 * Builds a fixed, in-memory catalogue of the LaTeX commands and environments the program knows.
 * The catalogue is stored as parallel arrays, where one command number selects the same slot in
 * every array, plus a map from name to number. The constructor writes every slot in one fixed
 * order, advancing commandIndex once per entry, and then registers each type name in hMap.
 * getCommandIndex is the read path: it turns a command name back into that number, and callers
 * then read the same position in parameter, in, kind and the other arrays. Nothing in this class
 * writes the tables after the constructor returns.
 */
import java.util.HashMap;

/**
 * type: name of the command or environment
 * parameter:	declares the parameters of the commands or environments
 *		eg. {\command[option1][option2]}{parameter}
 * vsbParameter: declares the parameters which are visible in the qf window
 * didParameter: declares if additional parameters are given
 * strToDisplay: which parameter is to be displayed in the structure frame
 * icon:	name of the icon of the command
 * text:	this command is used in the com.textmode - part of the qf?
 * in:		this command is allowed in this environment(s).
 * kind: in which windowtab could be the command
 * tooltip: the tooltip which is displayed by adding the command to the package
 * hMap: get which command was entered (index)
 * environment: whether the command is an environment
 */
public class MPLatexCommands {
	/**
	 * Sizes every parallel array below, so it must stay declared before them, because their
	 * initializers read it. It must also equal the number of entries the constructor writes, which
	 * is 107. Adding an entry without raising it throws ArrayIndexOutOfBoundsException at the
	 * 108th write. Raising it without adding an entry leaves the trailing slots null, false or 0,
	 * and the registration loop then puts a null key into hMap.
	 */
	int NUMOFCOMMANDS = 107;

	/**
	 * Holds the name at each index and is the source of hMap's keys, so names must be unique. With
	 * a repeated name the later index overwrites the earlier one in hMap, and getCommandIndex can
	 * never return the first. Names are matched exactly and case-sensitively, including a trailing
	 * star as in "align*".
	 */
	String[] type = new String[NUMOFCOMMANDS];
	/**
	 * Holds each command's parameter labels in order. The label text itself carries any input
	 * hint, as in "Answer(s) (separated by | )" or "Draftmode (true/false)". Every slot gets an
	 * array, empty rather than null for commands without parameters, so any slot can be iterated
	 * without a null check.
	 */
	String[][] parameter = new String[NUMOFCOMMANDS][];
	/**
	 * Each non-empty list here, checked entry by entry, is a subset of the same command's
	 * parameter labels, spelled identically and in the same relative order. For example, hyperref
	 * shows three of its four labels and leaves out "Label". A renamed parameter must be renamed
	 * here too.
	 */
	String[][] vsbParameter = new String[NUMOFCOMMANDS][];
	/**
	 * Only 14 entries fill this: the two chapter types, the three paragraph types, subpage,
	 * infopage, experiment, exercise, the three slideshows, film and init. Every other slot holds
	 * an empty array. Some labels join two words with a colon, such as "Activity:reading".
	 */
	String[][] didParameter = new String[NUMOFCOMMANDS][];
	/**
	 * Set independently of text and of the parameter list. slideshow is false, while slideshowText
	 * and slideshowTextRight, with identical parameter labels, are true. page is false, yet
	 * chapterSingle is true.
	 */
	boolean[] environment = new boolean[NUMOFCOMMANDS];
	/**
	 * Every non-negative value, checked entry by entry, is a valid position in that command's
	 * parameter array. init's 1 selects "Title of the Module", infopageref's 3 selects "Label" and
	 * crossword's 3 selects "Crossword File". Only 0, 1 and 3 occur as positions. The negative
	 * values are -1 for most entries and -3 for nextpage alone, and indexing with either throws,
	 * so a reader must test the sign first.
	 */
	int[] strToDisplay = new int[NUMOFCOMMANDS];
	/**
	 * Most entries store a bare name. center, bf and it store sunImagesText joined to a file stem,
	 * and an empty string appears where no icon is set. Names can be shared: "applet" serves six
	 * applet variants, "bibitem" serves both bibliography items, and "htmlbreak" serves htmlbreak
	 * and linebreak.
	 */
	String[] icon = new String[NUMOFCOMMANDS];
	/**
	 * Set independently of environment. For example, wsexercise and layer are true here although
	 * neither is marked as an environment.
	 */
	boolean[] text = new boolean[NUMOFCOMMANDS];
	/**
	 * A plain entry names another command's type, such as "chapterMulti". A dotted entry joins a
	 * type and one of that type's parameter labels, such as "layer.Color" or "init.Month of
	 * Creation", and each dotted entry here matches a real label. thebibliography, init,
	 * showFirstElement and showLastElement get an empty list. Many slots hold the same array
	 * object (styleIn, styleIn_withoutLinks or interactiveEnvironments), so editing one of those
	 * arrays changes every command that uses it.
	 */
	String[][] in = new String[NUMOFCOMMANDS][];
	/**
	 * A group string per command, mostly two dot-separated parts such as "style.mathmode". init
	 * alone uses the single word "structure". Entries of one group are written consecutively, so
	 * their indices form a run.
	 */
	String[] kind = new String[NUMOFCOMMANDS];
	/**
	 * Holds an empty string, never null, where no tooltip is set, so emptiness is the test for a
	 * missing one. Texts need not be unique: "Bibliography", "Slideshow with Text", "Bibliography
	 * Item" and "Applet" each appear twice.
	 */
	String[] tooltip = new String[NUMOFCOMMANDS];
	/**
	 * Raw map from type name to an Integer index, filled only by the loop at the end of the
	 * constructor. It lets getCommandIndex find an index without scanning type.
	 */
	HashMap hMap = new HashMap();

	/**
	 * Shared list of 36 places used by the mathmode group, figure, image, texttt, sc, bf, it,
	 * onlyinhtml and rawhtml. Besides plain types it lists text-bearing slots such as
	 * "film.Headtext" and the link texts of the reference commands, such as "htmlref.Link-text".
	 */
	String[] styleIn = { "parano", "parano.Catchphrase", "paraqu", "paraqu.Catchphrase", "parath",
						"parath.Catchphrase", "wsexercise", "infopage", "layer", "experiment",
						"experiment.Catchphrase", "exercise", "exercise.Catchphrase",
						"film.Catchphrase", "film.Headtext", "result", "literature",
						"slideshow.Catchphrase", "slideshowText.Catchphrase",
						"slideshowTextRight.Catchphrase", "extimage.Link-text", "textcolor.Text",
						"subpageref.Link-text", "infopageref.Link-text", "layerlink.Link-text",
						"setAnswerSimple.Question", "multiplechoice.Text/Question",
						"setChoice.Text", "defineElement.Element-text", "setTextElement.Text",
						"htmlref.Link-text", "hyperref.Link-text", "inputWithButton.Text",
						"inputWithoutButton.Text (in front)", "inputWithoutButton.Text (behind)",
						"jslink.Link-text"};

	/**
	 * This is styleIn minus eight places, leaving 28. The removed places are the Link-text slots
	 * of extimage, subpageref, infopageref, layerlink, htmlref, hyperref and jslink, plus
	 * "textcolor.Text". The commands given this list include those same link commands and
	 * textcolor, so none of them is allowed inside any of those eight slots. It is a separate
	 * literal, so adding a place to styleIn does not add it here.
	 */
	String[] styleIn_withoutLinks = { "parano", "parano.Catchphrase", "paraqu", "paraqu.Catchphrase", "parath",
						"parath.Catchphrase", "wsexercise", "infopage", "layer", "experiment",
						"experiment.Catchphrase", "exercise", "exercise.Catchphrase",
						"film.Catchphrase", "film.Headtext", "result", "literature",
						"slideshow.Catchphrase", "slideshowText.Catchphrase",
						"slideshowTextRight.Catchphrase", "setAnswerSimple.Question",
						"multiplechoice.Text/Question", "setChoice.Text",
						"defineElement.Element-text", "setTextElement.Text", "inputWithButton.Text",
						"inputWithoutButton.Text (in front)", "inputWithoutButton.Text (behind)"};

	/**
	 * Seven places: four plain types (paraqu, layer, exercise, experiment) and three Catchphrase
	 * slots; parano and parath are not among them. Shared by includeSlideshow, puzzle, crossword,
	 * setParam, mouseover, both input fields and every applet variant except appletPoints, which
	 * allows only exercise.
	 */
	String[] interactiveEnvironments = {"paraqu", "paraqu.Catchphrase", "layer",
		"exercise", "exercise.Catchphrase", "experiment", "experiment.Catchphrase"};

	/**
	 * Path prefix joined to a file stem for the center, bf and it icons. As an instance field
	 * initializer, it runs before the constructor body, so it is already set when those
	 * concatenations happen.
	 */
	private String sunImagesText = "sunImages/text/";
	
	/**
	 * Fills the tables slot by slot, then builds hMap. Each block's position is its index:
	 * chapterSingle is 0, chapterMulti 1, init 24 and displayEqn 106. Inserting a block anywhere
	 * but the end therefore shifts every later index and changes what getCommandIndex returns for
	 * those names. Each block must set all eleven arrays, because a skipped one keeps its default
	 * null, false or 0 at that index.
	 */
	public MPLatexCommands() {
		// Starts at 0 and reaches 107 after the last increment. Every block writes at the current
		// value and then increments it, so a missing increment makes the next block overwrite the
		// previous one.
		int commandIndex = 0;
		// structure.chapters
		type[commandIndex] = "chapterSingle";
		// Index 0. chapterSingle and chapterMulti share the same three labels, the same in list
		// "init" and strToDisplay 0, which selects "Name of Chapter". They differ only in icon and
		// tooltip; chapterSingle's tooltip is the empty string.
		parameter[commandIndex] = new String[] {"Name of Chapter", "Short Name of Chapter",
			"Comment"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {"Learning target"};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "chapterSingleIcon";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"init"};
		kind[commandIndex] = "structure.chapters";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 1. nextpage, pageend and page each allow only chapterMulti, so none of those three
		// is listed as allowed under chapterSingle. input names both chapter types.
		type[commandIndex] = "chapterMulti";
		parameter[commandIndex] = new String[] {"Name of Chapter", "Short Name of Chapter",
			"Comment"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {"Learning target"};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "chapterMultiIcon";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"init"};
		kind[commandIndex] = "structure.chapters";
		tooltip[commandIndex] = "Chapter";
		commandIndex++;

		// Index 2. The only entry whose strToDisplay is -3; every other negative value in the
		// table is -1, so -3 singles this command out.
		type[commandIndex] = "nextpage";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -3;
		icon[commandIndex] = "nextpage";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"chapterMulti"};
		kind[commandIndex] = "structure.chapters";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 3. No parameters, an empty icon and an empty tooltip, while nextpage beside it
		// carries an icon. Both are allowed only under chapterMulti.
		type[commandIndex] = "pageend";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"chapterMulti"};
		kind[commandIndex] = "structure.chapters";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 4. strToDisplay 0 selects "Name of Page", which is also its one visible label. The
		// paragraph, experiment, exercise, slideshow, film, result and literature entries name
		// "page" beside "subpage" as a place.
		type[commandIndex] = "page";
		parameter[commandIndex] = new String[] {"Name of Page"};
		vsbParameter[commandIndex] = new String[] {"Name of Page"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "page";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"chapterMulti"};
		kind[commandIndex] = "structure.chapters";
		tooltip[commandIndex] = "Page";
		commandIndex++;

		// worksheet
		type[commandIndex] = "worksheet";
		// Index 5. Like the chapter types it is allowed only in init, but it has its own kind.
		// wsexercise is the only entry that names "worksheet" as a place.
		parameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "worksheet";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"init"};
		kind[commandIndex] = "structure.worksheet";
		tooltip[commandIndex] = "Worksheet";
		commandIndex++;

		// Index 6. Appears as a plain place in both style lists, so the style commands are allowed
		// inside it. It is itself allowed only in worksheet.
		type[commandIndex] = "wsexercise";
		parameter[commandIndex] = new String[] {"Degree of Difficulty (*)"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "wsexercise";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"worksheet"};
		kind[commandIndex] = "structure.worksheet";
		tooltip[commandIndex] = "Worksheet Exercise";
		commandIndex++;

		// structure.paragraphs
		type[commandIndex] = "parano";
		// Index 7. parano, paraqu and parath share labels, strToDisplay 0 ("Catchphrase") and the
		// in list. They differ in icon, tooltip and the third didParameter label. Each appears in
		// both style lists as a plain type and with ".Catchphrase", so style commands may sit in
		// the body and in the catchphrase.
		parameter[commandIndex] = new String[] {"Catchphrase"};
		vsbParameter[commandIndex] = new String[] {"Catchphrase"};
		didParameter[commandIndex] = new String[] {"Time (min.)", "Phase", "Activity:reading"};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "parano";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"page", "subpage"};
		kind[commandIndex] = "structure.paragraphs";
		tooltip[commandIndex] = "Normal Text";
		commandIndex++;

		// Index 8. The only paragraph type in interactiveEnvironments. Input fields, applets,
		// puzzles, crosswords and mouseover are therefore allowed here but not in parano or
		// parath.
		type[commandIndex] = "paraqu";
		parameter[commandIndex] = new String[] {"Catchphrase"};
		vsbParameter[commandIndex] = new String[] {"Catchphrase"};
		didParameter[commandIndex] = new String[] {"Time (min.)", "Phase", "Activity:interacting"};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "paraqu";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"page", "subpage"};
		kind[commandIndex] = "structure.paragraphs";
		tooltip[commandIndex] = "Interactive Paragraph";
		commandIndex++;

		// Index 9. Same shape as parano. Its "parath.Catchphrase" slot is in both style lists but,
		// like parano's, not in interactiveEnvironments.
		type[commandIndex] = "parath";
		parameter[commandIndex] = new String[] {"Catchphrase"};
		vsbParameter[commandIndex] = new String[] {"Catchphrase"};
		didParameter[commandIndex] = new String[] {"Time (min.)", "Phase", "Activity:memorising"};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "parath";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"page", "subpage"};
		kind[commandIndex] = "structure.paragraphs";
		tooltip[commandIndex] = "Definition / Theorem";
		commandIndex++;

		// structure.extrapages
		type[commandIndex] = "subpage";
		// Index 10. subpage and infopage share labels, strToDisplay 0 ("Title") and an identical
		// in list. Neither list names infopage, so neither is listed as allowed inside an
		// infopage. The page-level paragraph types list "subpage" next to "page", which lets them
		// sit in a subpage.
		parameter[commandIndex] = new String[] {"Title", "Label"};
		didParameter[commandIndex] = new String[] {"Annotation:Differentiation"};
		vsbParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "subpage";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"parano", "paraqu", "parath", "experiment", "exercise",
			"slideshow", "slideshowText", "slideshowTextRight", "layer"};
		kind[commandIndex] = "structure.extrapages";
		tooltip[commandIndex] = "Subpage";
		commandIndex++;

		// Index 11. Unlike subpage, it is a plain place in both style lists and in the in lists of
		// slideshowScript and input, so style commands and scripts are allowed directly in it. Of
		// these, subpage appears only in input's list.
		type[commandIndex] = "infopage";
		parameter[commandIndex] = new String[] {"Title", "Label"};
		didParameter[commandIndex] = new String[] {"Annotation:Tip"};
		vsbParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "infopage";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"parano", "paraqu", "parath", "experiment", "exercise",
			"slideshow", "slideshowText", "slideshowTextRight", "layer"};
		kind[commandIndex] = "structure.extrapages";
		tooltip[commandIndex] = "Infopage";
		commandIndex++;

		// structure.specialparagraphs
		type[commandIndex] = "layer";
		// Index 12. Its third label, "Color", is the slot mpb names as "layer.Color". layer is
		// allowed in paragraphs, experiments, exercises and the three slideshows, but not directly
		// in page, subpage, infopage or film. subpage, infopage, slideshowScript and input all
		// list "layer", so those may sit in a layer.
		parameter[commandIndex] = new String[] {"Label", "Width", "Color"};
		didParameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "layer";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"parano", "paraqu", "parath", "experiment", "exercise",
				"slideshow", "slideshowText", "slideshowTextRight"
		};
		kind[commandIndex] = "structure.specialparagraphs";
		tooltip[commandIndex] = "Layer";
		commandIndex++;

		// Index 13. experiment and exercise are identical apart from the didParameter activity,
		// icon and tooltip. Both are plain places and Catchphrase slots in both style lists and in
		// interactiveEnvironments.
		type[commandIndex] = "experiment";
		parameter[commandIndex] = new String[] {"Catchphrase"};
		vsbParameter[commandIndex] = new String[] {"Catchphrase"};
		didParameter[commandIndex] = new String[] {"Time (min.)", "Phase", "Activity:experiencing"};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "experiment";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"page", "subpage"};
		kind[commandIndex] = "structure.specialparagraphs";
		tooltip[commandIndex] = "Experiment";
		commandIndex++;

		// Index 14. setAnswer, setAnswerNoImg, multiplechoice, setChoice, setSingleChoice,
		// hotspot, setHotspotImage, showPoints, setButton and appletPoints allow only "exercise".
		// So although exercise and experiment look alike, none of those ten is allowed in
		// experiment.
		type[commandIndex] = "exercise";
		parameter[commandIndex] = new String[] {"Catchphrase"};
		vsbParameter[commandIndex] = new String[] {"Catchphrase"};
		didParameter[commandIndex] = new String[] {"Time (min.)", "Phase", "Activity:exercising"};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "exercise";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"page", "subpage"};
		kind[commandIndex] = "structure.specialparagraphs";
		tooltip[commandIndex] = "Exercise";
		commandIndex++;

		// Index 15. The three slideshow variants share four labels and strToDisplay 0
		// ("Catchphrase"). This one alone has environment and text both false. For all three, only
		// the ".Catchphrase" slot is in the style lists, never the plain type.
		type[commandIndex] = "slideshow";
		parameter[commandIndex] = new String[] {"Catchphrase", "Label", "Width", "Height"};
		vsbParameter[commandIndex] = new String[] {"Catchphrase"};
		didParameter[commandIndex] = new String[] {"Time (min.)", "Phase", "Activity:interacting"};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "slideshowIcon";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"page", "subpage"};
		kind[commandIndex] = "structure.specialparagraphs";
		tooltip[commandIndex] = "Slideshow";
		commandIndex++;

		// Index 16. Together with slideshowTextRight, it is the only place setTextElement allows,
		// so a text element is not allowed in a plain slideshow.
		type[commandIndex] = "slideshowText";
		parameter[commandIndex] = new String[] {"Catchphrase", "Label", "Width", "Height"};
		vsbParameter[commandIndex] = new String[] {"Catchphrase"};
		didParameter[commandIndex] = new String[] {"Time (min.)", "Phase", "Activity:interacting"};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "slideshowText";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"page", "subpage"};
		kind[commandIndex] = "structure.specialparagraphs";
		tooltip[commandIndex] = "Slideshow with Text";
		commandIndex++;

		// Index 17. Its tooltip repeats slideshowText's, so the two differ only by type and icon.
		type[commandIndex] = "slideshowTextRight";
		parameter[commandIndex] = new String[] {"Catchphrase", "Label", "Width", "Height"};
		vsbParameter[commandIndex] = new String[] {"Catchphrase"};
		didParameter[commandIndex] = new String[] {"Time (min.)", "Phase", "Activity:interacting"};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "slideshowTextRight";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"page", "subpage"};
		kind[commandIndex] = "structure.specialparagraphs";
		tooltip[commandIndex] = "Slideshow with Text";
		commandIndex++;

		// Index 18. The only place allowed for defineElement, setElementPosition, showElement,
		// hideElement, moveElement and nextframe. Its second label carries "(true/false)" as a
		// hint, and showFirstElement also exists as a separate entry with an empty in list. The
		// plain name is in neither style list.
		type[commandIndex] = "slideshowScript";
		parameter[commandIndex] = new String[] {"Label", "showFirstElement (true/false)"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "slideshowScriptIcon";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"parano", "paraqu", "parath", "experiment", "exercise",
			"slideshow", "slideshowText", "slideshowTextRight", "infopage", "layer"};
		kind[commandIndex] = "structure.specialparagraphs";
		tooltip[commandIndex] = "Slideshow Script";
		commandIndex++;

		// Index 19. Six labels. "film.Catchphrase" and "film.Headtext", matching its first two
		// labels, are style places. setFilmElement allows only the plain "film".
		type[commandIndex] = "film";
		parameter[commandIndex] = new String[] {"Catchphrase", "Headtext", "Width", "Height", "Speed","Loop"};
		vsbParameter[commandIndex] = new String[] {"Catchphrase"};
		didParameter[commandIndex] = new String[] {"Time (min.)", "Phase", "Activity:viewing"};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "film";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"page", "subpage"};
		kind[commandIndex] = "structure.specialparagraphs";
		tooltip[commandIndex] = "Film";
		commandIndex++;

		// Index 20. No parameters and strToDisplay -1. It is still a plain place in both style
		// lists although it is not marked as an environment.
		type[commandIndex] = "result";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "result";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"page", "subpage"};
		kind[commandIndex] = "structure.specialparagraphs";
		tooltip[commandIndex] = "Result (Points)";
		commandIndex++;

		// Index 21. The only place bibitem and bibitemNew allow. It is separate from
		// thebibliography, which lists no places and has its own kind, yet both carry the tooltip
		// "Bibliography".
		type[commandIndex] = "literature";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "literature";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"page", "subpage"};
		kind[commandIndex] = "structure.specialparagraphs";
		tooltip[commandIndex] = "Bibliography";
		commandIndex++;

		// Index 22. Has the widest in list in the table, 15 places from init down to layer, and
		// its own kind "structure.input". strToDisplay 0 selects "Filename".
		type[commandIndex] = "input";
		parameter[commandIndex] = new String[] {"Filename"};
		didParameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"init", "chapterSingle", "chapterMulti", "page", "subpage",
							"parano", "paraqu", "parath", "experiment", "exercise",
							"slideshow", "slideshowText", "slideshowTextRight", "infopage", "layer"};
		kind[commandIndex] = "structure.input";
		tooltip[commandIndex] = "Tex Input";
		commandIndex++;

		// Index 23. Shares an empty in list with init, showFirstElement and showLastElement, so no
		// place is listed for it. The only entry whose kind is "structure.thebibliography".
		type[commandIndex] = "thebibliography";
		parameter[commandIndex] = new String[] {"Label"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {};
		kind[commandIndex] = "structure.thebibliography";
		tooltip[commandIndex] = "Bibliography";
		commandIndex++;

		// Index 24. Eight labels. strToDisplay 1 selects "Title of the Module", not the front-page
		// image at position 0. Its fifth label, "Month of Creation", is the slot today names as
		// "init.Month of Creation". The chapter types, worksheet, definecolor and input list
		// "init" as a place.
		type[commandIndex] = "init";
		parameter[commandIndex] = new String[] {"Front Page Image (180x283)",
			"Title of the Module", "Subtitle of the Module", "Author(s)", "Month of Creation",
			"Short Title", "Small Image (90x140)", "Draftmode (true/false)"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {"Target group", "Learning target", "Curriculum"};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {};
		kind[commandIndex] = "structure";
		tooltip[commandIndex] = "";
		commandIndex++;

		// style.linebreaks
		type[commandIndex] = "htmlbreak";
		// Index 25. All four line-break commands use styleIn_withoutLinks, so none is allowed in
		// the eight link and textcolor slots that only styleIn has.
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "htmlbreak";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.linebreaks";
		tooltip[commandIndex] = "Line Break";
		commandIndex++;

		// Index 26. No parameters and strToDisplay -1, as for every entry of this group.
		type[commandIndex] = "par";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "par";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.linebreaks";
		tooltip[commandIndex] = "New Paragraph";
		commandIndex++;

		// Index 27. An empty icon with a non-empty tooltip, showing that the two fields are set
		// independently.
		type[commandIndex] = "medskip";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.linebreaks";
		tooltip[commandIndex] = "Medskip";
		commandIndex++;

		// Index 28. Reuses the "htmlbreak" icon name but has an empty tooltip, so only htmlbreak
		// carries tooltip text.
		type[commandIndex] = "linebreak";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "htmlbreak";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.linebreaks";
		tooltip[commandIndex] = "";
		commandIndex++;

		// style.textorientation
		type[commandIndex] = "center";
		// Index 29. Its stored icon includes the sunImagesText path prefix, unlike the bare names
		// most entries use.
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = sunImagesText + "AlignCenter16";
		text[commandIndex] = true;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.textorientation";
		tooltip[commandIndex] = "Center";
		commandIndex++;

		// Index 30. Like center, an environment with no parameters, but with a bare icon name
		// instead of a prefixed one.
		type[commandIndex] = "quotation";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "quotation";
		text[commandIndex] = true;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.textorientation";
		tooltip[commandIndex] = "Quotation";
		commandIndex++;

		// Index 31. The only entry of this group with a parameter, "Orientations", and so the only
		// one with strToDisplay 0 instead of -1.
		type[commandIndex] = "tabular";
		parameter[commandIndex] = new String[] {"Orientations"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "tabular";
		text[commandIndex] = true;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.textorientation";
		tooltip[commandIndex] = "Table";
		commandIndex++;

		// Index 32. itemize and enumerate (33) differ only in name, icon and tooltip.
		type[commandIndex] = "itemize";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "itemize";
		text[commandIndex] = true;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.textorientation";
		tooltip[commandIndex] = "Itemization";
		commandIndex++;

		type[commandIndex] = "enumerate";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "enumerate";
		text[commandIndex] = true;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.textorientation";
		tooltip[commandIndex] = "Enumeration";
		commandIndex++;

		// Index 34. Allowed in the same styleIn_withoutLinks places as the lists. Neither itemize
		// nor enumerate appears in that list, so item is not limited to the inside of a list.
		type[commandIndex] = "item";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "item";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.textorientation";
		tooltip[commandIndex] = "Item";
		commandIndex++;

		// Index 35. mptable and its cell commands all have empty icons. mptable itself is not a
		// place in styleIn_withoutLinks, so hc, dc and eor are allowed wherever that list allows
		// them, not only inside an mptable.
		type[commandIndex] = "mptable";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = true;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.textorientation";
		tooltip[commandIndex] = "MPTable";
		commandIndex++;

		// Index 36, with dc at 37 and eor at 38. The three share every field except name and
		// tooltip.
		type[commandIndex] = "hc";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.textorientation";
		tooltip[commandIndex] = "Header Cell (MPTable)";
		commandIndex++;

		type[commandIndex] = "dc";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.textorientation";
		tooltip[commandIndex] = "Data Cell (MPTable)";
		commandIndex++;

		type[commandIndex] = "eor";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.textorientation";
		tooltip[commandIndex] = "End Of Row (MPTable)";
		commandIndex++;

		// style.mathmode
		type[commandIndex] = "align";
		// Index 39. The mathmode group uses styleIn, so unlike the line-break and orientation
		// groups these are allowed in link-text slots such as "htmlref.Link-text" and in
		// "textcolor.Text".
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = true;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.mathmode";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 40. The star is part of the key, so getCommandIndex("align*") returns 40 and
		// getCommandIndex("align") returns 39. The two entries differ in no other field.
		type[commandIndex] = "align*";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = true;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.mathmode";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 41. Uses the icon "equation", while equation* at 42 uses "equation1". Both
		// tooltips are empty.
		type[commandIndex] = "equation";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "equation";
		text[commandIndex] = true;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.mathmode";
		tooltip[commandIndex] = "";
		commandIndex++;

		type[commandIndex] = "equation*";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "equation1";
		text[commandIndex] = true;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.mathmode";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 43. There is no unstarred eqnarray entry, so getCommandIndex("eqnarray") returns
		// -1.
		type[commandIndex] = "eqnarray*";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = true;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.mathmode";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 44. displaymath and math (45) differ in icon and tooltip. math has the only
		// non-empty tooltip in the mathmode kind.
		type[commandIndex] = "displaymath";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "displaymath";
		text[commandIndex] = true;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.mathmode";
		tooltip[commandIndex] = "";
		commandIndex++;

		type[commandIndex] = "math";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "math";
		text[commandIndex] = true;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.mathmode";
		tooltip[commandIndex] = "(Math.) Formula";
		commandIndex++;

		// Index 46. Filed under the kind "style.mathmode" with the formula environments, with an
		// empty icon and tooltip.
		type[commandIndex] = "figure";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = true;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.mathmode";
		tooltip[commandIndex] = "";
		commandIndex++;

		// style.images
		type[commandIndex] = "image";
		// Index 47. Uses styleIn, whereas extimage at 48 uses styleIn_withoutLinks. So image may
		// sit in the slot "extimage.Link-text", but extimage may not.
		parameter[commandIndex] = new String[] {"Imagename"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "image";
		text[commandIndex] = false;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.images";
		tooltip[commandIndex] = "Image";
		commandIndex++;

		// Index 48. Two of its three labels are visible, and "Imagename" is hidden, yet
		// strToDisplay 0 selects that hidden label. vsbParameter and strToDisplay are set
		// independently.
		type[commandIndex] = "extimage";
		parameter[commandIndex] = new String[] {"Imagename", "Title", "Link-text"};
		vsbParameter[commandIndex] = new String[] {"Title", "Link-text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "extimage";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.images";
		tooltip[commandIndex] = "External Image";
		commandIndex++;

		// style.textstyle
		type[commandIndex] = "definecolor";
		// Index 49. The only text style allowed solely in init. Its labels carry example values
		// such as "(e.g.: rgb)" inside the label text.
		parameter[commandIndex] = new String[] {"Identifier", "Model (e.g.: rgb)",
			"Composition (e.g.: 0.9,0.05,0.3)"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"init"};
		kind[commandIndex] = "style.textstyle";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 50. Its "Text" slot is in styleIn but not in styleIn_withoutLinks, and textcolor
		// uses the narrower list. So a textcolor is not allowed inside another textcolor's text,
		// while texttt, sc, bf and it are.
		type[commandIndex] = "textcolor";
		parameter[commandIndex] = new String[] {"Identifier", "Text"};
		vsbParameter[commandIndex] = new String[] {"Text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "textcolor";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.textstyle";
		tooltip[commandIndex] = "Text Color";
		commandIndex++;

		// Index 51. One label, both visible and selected by strToDisplay 0. It uses the narrower
		// list, so it is not allowed in the link-text slots.
		type[commandIndex] = "high";
		parameter[commandIndex] = new String[] {"Text"};
		vsbParameter[commandIndex] = new String[] {"Text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "high";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.textstyle";
		tooltip[commandIndex] = "Highlighted Text (Def.)";
		commandIndex++;

		// Index 52. Same shape as high, except that it uses styleIn and so is allowed in link-text
		// slots and in "textcolor.Text".
		type[commandIndex] = "texttt";
		parameter[commandIndex] = new String[] {"Text"};
		vsbParameter[commandIndex] = new String[] {"Text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "texttt";
		text[commandIndex] = false;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.textstyle";
		tooltip[commandIndex] = "Teletype Font";
		commandIndex++;

		// Index 53. sc, bf (54) and it (55) take no parameters. bf and it take their icons under
		// sunImagesText, while sc has none.
		type[commandIndex] = "sc";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.textstyle";
		tooltip[commandIndex] = "Small Capitals";
		commandIndex++;

		type[commandIndex] = "bf";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = sunImagesText + "Bold16";
		text[commandIndex] = false;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.textstyle";
		tooltip[commandIndex] = "Bold";
		commandIndex++;

		type[commandIndex] = "it";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = sunImagesText + "Italic16";
		text[commandIndex] = false;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.textstyle";
		tooltip[commandIndex] = "Italic";
		commandIndex++;

		// style.label
		type[commandIndex] = "label";
		// Index 56. strToDisplay 0 selects "Label". Many other entries, among them subpage,
		// infopage, layer, ref, htmlref, hyperref and cite, also have a parameter labelled
		// "Label"; nothing in this table ties those values together.
		parameter[commandIndex] = new String[] {"Label"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "label";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.label";
		tooltip[commandIndex] = "Label";
		commandIndex++;

		// style.html
		type[commandIndex] = "onlyinhtml";
		// Index 57. Not marked as an environment, while rawhtml at 58 is one. Both use styleIn.
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = true;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.html";
		tooltip[commandIndex] = "Onlyinhtml";
		commandIndex++;

		type[commandIndex] = "rawhtml";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "rawhtml";
		text[commandIndex] = true;
		in[commandIndex] = styleIn;
		kind[commandIndex] = "style.html";
		tooltip[commandIndex] = "HTML";
		commandIndex++;

		// style.literature
		type[commandIndex] = "cite";
		// Index 59. Uses styleIn_withoutLinks, so it is allowed in paragraph text but not in
		// link-text slots. bibitem and bibitemNew, by contrast, allow only literature.
		parameter[commandIndex] = new String[] {"Label"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "cite";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "style.literature";
		tooltip[commandIndex] = "Citation";
		commandIndex++;

		// Index 60. bibitem and bibitemNew (61) share the icon "bibitem" and the tooltip
		// "Bibliography Item". bibitemNew adds "Link-text", and strToDisplay 0 selects "Label" in
		// both.
		type[commandIndex] = "bibitem";
		parameter[commandIndex] = new String[] {"Label"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "bibitem";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"literature"};
		kind[commandIndex] = "style.literature";
		tooltip[commandIndex] = "Bibliography Item";
		commandIndex++;

		type[commandIndex] = "bibitemNew";
		parameter[commandIndex] = new String[] {"Label", "Link-text"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "bibitem";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"literature"};
		kind[commandIndex] = "style.literature";
		tooltip[commandIndex] = "Bibliography Item";
		commandIndex++;

		// style.mpb
		type[commandIndex] = "mpb";
		// Index 62. Its in list names two parameter slots rather than types: "layer.Color" matches
		// layer's third label and "displayEqn.Background color" matches displayEqn's fifth.
		// Renaming either label must be mirrored here.
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"layer.Color", "displayEqn.Background color"};
		kind[commandIndex] = "style.mpb";
		tooltip[commandIndex] = "MP background color";
		commandIndex++;

		// style.today
		type[commandIndex] = "today";
		// Index 63. Allowed in a single slot, the fifth of init's labels, so the spelling must
		// match that label exactly.
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "today";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"init.Month of Creation"};
		kind[commandIndex] = "style.today";
		tooltip[commandIndex] = "Actual date";
		commandIndex++;

		// interactive.extrapages
		type[commandIndex] = "subpageref";
		// Index 64. strToDisplay 1 selects "Label", the second of three labels, while only
		// "Link-text" is visible. "subpageref.Link-text" is a styleIn slot.
		parameter[commandIndex] = new String[] {"Link-text", "Label", "Comment"};
		vsbParameter[commandIndex] = new String[] {"Link-text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 1;
		icon[commandIndex] = "subpageref";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "interactive.extrapages";
		tooltip[commandIndex] = "Reference to Subpage";
		commandIndex++;

		// Index 65. Here "Label" is fourth, so strToDisplay is 3. The position differs per command
		// and must follow the label order if labels are reordered.
		type[commandIndex] = "infopageref";
		parameter[commandIndex] = new String[] {"Link-text", "Width", "Height", "Label"};
		vsbParameter[commandIndex] = new String[] {"Link-text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 3;
		icon[commandIndex] = "infopageref";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "interactive.extrapages";
		tooltip[commandIndex] = "Reference to Infopage";
		commandIndex++;

		// Index 66. "Label" comes first here, so strToDisplay 0 already selects it.
		// "layerlink.Link-text" is a styleIn slot.
		type[commandIndex] = "layerlink";
		parameter[commandIndex] = new String[] {"Label", "Link-text"};
		vsbParameter[commandIndex] = new String[] {"Link-text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "layerlink";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "interactive.extrapages";
		tooltip[commandIndex] = "Reference to Layer";
		commandIndex++;

		// interactive.download
		type[commandIndex] = "download";
		// Index 67. strToDisplay 0 selects "Filename". Unlike the other commands with a
		// "Link-text" label, its link-text slot is in neither style list.
		parameter[commandIndex] = new String[] {"Filename", "Link-text"};
		vsbParameter[commandIndex] = new String[] {"Link-text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "download";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "interactive.download";
		tooltip[commandIndex] = "Download Link";
		commandIndex++;

		// interactive.exercises
		type[commandIndex] = "setAnswer";
		// Index 68. setAnswer and setAnswerNoImg (69) share all three labels and the exercise-only
		// in list. They differ in icon and tooltip, which is empty for setAnswerNoImg. The "|" in
		// the first label is only label text.
		parameter[commandIndex] = new String[] {"Answer(s) (separated by | )",
			"Length of Inputfield", "Points"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "answer";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"exercise"};
		kind[commandIndex] = "interactive.exercises";
		tooltip[commandIndex] = "Answer Field";
		commandIndex++;

		type[commandIndex] = "setAnswerNoImg";
		parameter[commandIndex] = new String[] {"Answer(s) (separated by | )",
			"Length of Inputfield", "Points"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "answerNoImg";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"exercise"};
		kind[commandIndex] = "interactive.exercises";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 70. Unlike the other answer commands, it uses styleIn_withoutLinks and so is not
		// limited to exercise. Its "Question" slot is itself in both style lists, making this
		// entry both a command and a place. It has no "Points" label.
		type[commandIndex] = "setAnswerSimple";
		parameter[commandIndex] = new String[] {"Question", "Answer(s) (separated by | )",
			"Length of Inputfield"};
		vsbParameter[commandIndex] = new String[] {"Question"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "interactive.exercises";
		tooltip[commandIndex] = "Answer Field (simple)";
		commandIndex++;

		// Index 71. An environment allowed only in exercise. setChoice and setSingleChoice also
		// name exercise, not multiplechoice, so the table does not restrict a choice to the inside
		// of a multiplechoice.
		type[commandIndex] = "multiplechoice";
		parameter[commandIndex] = new String[] {"Text/Question", "Points"};
		vsbParameter[commandIndex] = new String[] {"Text/Question"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "multiplechoice";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"exercise"};
		kind[commandIndex] = "interactive.exercises";
		tooltip[commandIndex] = "MultipleChoice";
		commandIndex++;

		// Index 72. strToDisplay 1 selects "true/false" rather than the text. setSingleChoice at
		// 73 has the same labels and value but an empty icon and tooltip.
		type[commandIndex] = "setChoice";
		parameter[commandIndex] = new String[] {"Text", "true/false"};
		vsbParameter[commandIndex] = new String[] {"Text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 1;
		icon[commandIndex] = "choice";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"exercise"};
		kind[commandIndex] = "interactive.exercises";
		tooltip[commandIndex] = "";
		commandIndex++;

		type[commandIndex] = "setSingleChoice";
		parameter[commandIndex] = new String[] {"Text", "true/false"};
		vsbParameter[commandIndex] = new String[] {"Text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"exercise"};
		kind[commandIndex] = "interactive.exercises";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 74. An environment labelled "Answer" and "Points". setHotspotImage at 75 names
		// exercise, not hotspot, as its place.
		type[commandIndex] = "hotspot";
		parameter[commandIndex] = new String[] {"Answer", "Points"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "hotspot";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"exercise"};
		kind[commandIndex] = "interactive.exercises";
		tooltip[commandIndex] = "Hotspot";
		commandIndex++;

		type[commandIndex] = "setHotspotImage";
		parameter[commandIndex] = new String[] {"Image"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"exercise"};
		kind[commandIndex] = "interactive.exercises";
		tooltip[commandIndex] = "";
		commandIndex++;

		// interactive.creditPointsAndEvaluationButtons
		type[commandIndex] = "showPoints";
		// Index 76. showPoints and setButton (77) take no parameters and allow only exercise.
		// Their strToDisplay -1 goes with the empty label lists.
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "showPoints";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"exercise"};
		kind[commandIndex] = "interactive.creditPointsAndEvaluationButtons";
		tooltip[commandIndex] = "Achieved Points";
		commandIndex++;

		type[commandIndex] = "setButton";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "setButton";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"exercise"};
		kind[commandIndex] = "interactive.creditPointsAndEvaluationButtons";
		tooltip[commandIndex] = "Evaluation Button";
		commandIndex++;

		// interactive.slideshows
		type[commandIndex] = "includeSlideshow";
		// Index 78. Uses interactiveEnvironments, so it is allowed in paraqu, layer, exercise,
		// experiment and three Catchphrase slots, but not in parano, parath or any slideshow.
		parameter[commandIndex] = new String[] {"Label", "Width", "Height"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = interactiveEnvironments;
		kind[commandIndex] = "interactive.slideshows";
		tooltip[commandIndex] = "Included Slideshow";
		commandIndex++;

		// Index 79. Its fourth label is the slot "defineElement.Element-text" that both style
		// lists include, and it is the only visible label. strToDisplay 0 still selects
		// "Elementname".
		type[commandIndex] = "defineElement";
		parameter[commandIndex] = new String[] {"Elementname", "Width", "Height", "Element-text" };
		vsbParameter[commandIndex] = new String[] {"Element-text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "defineElement";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"slideshowScript"};
		kind[commandIndex] = "interactive.slideshows";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 80. setElementPosition and moveElement (83) share the labels "Elementname", "X"
		// and "Y". showElement (81) and hideElement (82) take only the name.
		type[commandIndex] = "setElementPosition";
		parameter[commandIndex] = new String[] {"Elementname", "X", "Y"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "setElementPosition";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"slideshowScript"};
		kind[commandIndex] = "interactive.slideshows";
		tooltip[commandIndex] = "";
		commandIndex++;

		type[commandIndex] = "showElement";
		parameter[commandIndex] = new String[] {"Elementname"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "showElement";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"slideshowScript"};
		kind[commandIndex] = "interactive.slideshows";
		tooltip[commandIndex] = "";
		commandIndex++;

		type[commandIndex] = "hideElement";
		parameter[commandIndex] = new String[] {"Elementname"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "hideElement";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"slideshowScript"};
		kind[commandIndex] = "interactive.slideshows";
		tooltip[commandIndex] = "";
		commandIndex++;

		type[commandIndex] = "moveElement";
		parameter[commandIndex] = new String[] {"Elementname", "X", "Y"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "moveElement";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"slideshowScript"};
		kind[commandIndex] = "interactive.slideshows";
		tooltip[commandIndex] = "";
		commandIndex++;

		type[commandIndex] = "nextframe";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "nextframe";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"slideshowScript"};
		kind[commandIndex] = "interactive.slideshows";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 85. showFirstElement and showLastElement (86) list no allowed places.
		// showLastElement still declares an "Image" label, while showFirstElement declares none.
		type[commandIndex] = "showFirstElement";
		parameter[commandIndex] = new String[] {};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {};
		kind[commandIndex] = "interactive.slideshows";
		tooltip[commandIndex] = "";
		commandIndex++;

		type[commandIndex] = "showLastElement";
		parameter[commandIndex] = new String[] {"Image"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {};
		kind[commandIndex] = "interactive.slideshows";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 87. Its own "Text" slot is in both style lists, while the command itself may
		// appear only in slideshowText and slideshowTextRight.
		type[commandIndex] = "setTextElement";
		parameter[commandIndex] = new String[] {"Text"};
		vsbParameter[commandIndex] = new String[] {"Text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = -1;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"slideshowText", "slideshowTextRight"};
		kind[commandIndex] = "interactive.slideshows";
		tooltip[commandIndex] = "Text for Slideshow";
		commandIndex++;

		// interactive.applets
		type[commandIndex] = "puzzle";
		// Index 88. The file label comes last here, so strToDisplay 0 selects "Width". crossword
		// at 89 uses 3 to reach "Crossword File".
		parameter[commandIndex] = new String[] {"Width", "Height", "Puzzle File"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "puzzle";
		text[commandIndex] = false;
		in[commandIndex] = interactiveEnvironments;
		kind[commandIndex] = "interactive.applets";
		tooltip[commandIndex] = "Puzzle";
		commandIndex++;

		type[commandIndex] = "crossword";
		parameter[commandIndex] = new String[] {"Type", "Width", "Height", "Crossword File"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 3;
		icon[commandIndex] = "crossword";
		text[commandIndex] = false;
		in[commandIndex] = interactiveEnvironments;
		kind[commandIndex] = "interactive.applets";
		tooltip[commandIndex] = "Crossword";
		commandIndex++;

		// Index 90. Six variants share the icon "applet". applet and appletArc (91) are not
		// environments and have text false. appletPoints, appletParam, appletArcParam and
		// appletNew are environments with text true. In all six, strToDisplay 0 selects "Class
		// file name".
		type[commandIndex] = "applet";
		parameter[commandIndex] = new String[] {"Class file name", "Codebase (directory)", "Width", "Height"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "applet";
		text[commandIndex] = false;
		in[commandIndex] = interactiveEnvironments;
		kind[commandIndex] = "interactive.applets";
		tooltip[commandIndex] = "Applet";
		commandIndex++;

		// Index 91. Adds "Jar file Name" as the third label, moving "Width" and "Height" to
		// positions 3 and 4, against 2 and 3 in applet.
		type[commandIndex] = "appletArc";
		parameter[commandIndex] = new String[] {"Class file name", "Codebase (directory)",
			"Jar file Name", "Width", "Height"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "applet";
		text[commandIndex] = false;
		in[commandIndex] = interactiveEnvironments;
		kind[commandIndex] = "interactive.applets";
		tooltip[commandIndex] = "Applet in Archive";
		commandIndex++;

		// Index 92. The only applet variant limited to exercise; the others use
		// interactiveEnvironments. It adds "Points" after "Height".
		type[commandIndex] = "appletPoints";
		parameter[commandIndex] = new String[] {"Class file name", "Codebase (directory)",
			"Width", "Height", "Points"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "applet";
		text[commandIndex] = true;
		in[commandIndex] = new String[] {"exercise"};
		kind[commandIndex] = "interactive.applets";
		tooltip[commandIndex] = "Applet with Points";
		commandIndex++;

		type[commandIndex] = "appletParam";
		parameter[commandIndex] = new String[] {"Class file name", "Codebase (directory)", "Width", "Height"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "applet";
		text[commandIndex] = true;
		in[commandIndex] = interactiveEnvironments;
		kind[commandIndex] = "interactive.applets";
		tooltip[commandIndex] = "Applet with Parameters";
		commandIndex++;

		type[commandIndex] = "appletArcParam";
		parameter[commandIndex] = new String[] {"Class file name", "Codebase (directory)",
			"Jar file Name", "Width", "Height"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "applet";
		text[commandIndex] = true;
		in[commandIndex] = interactiveEnvironments;
		kind[commandIndex] = "interactive.applets";
		tooltip[commandIndex] = "Applet in Archive with Parameters";
		commandIndex++;

		// Index 95. Seven labels, the most of any applet entry. Its tooltip "Applet" repeats
		// applet's, so the two are told apart by type only.
		type[commandIndex] = "appletNew";
		parameter[commandIndex] = new String[] {"Class file name", "Codebase (directory)",
			"Jar file Name", "Width", "Height", "Points", "Print Image"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = true;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "applet";
		text[commandIndex] = true;
		in[commandIndex] = interactiveEnvironments;
		kind[commandIndex] = "interactive.applets";
		tooltip[commandIndex] = "Applet";
		commandIndex++;

		// Index 96. Allowed in the same interactiveEnvironments places as the applets. Nothing in
		// its in list ties it to appletParam or appletArcParam.
		type[commandIndex] = "setParam";
		parameter[commandIndex] = new String[] {"Name", "Value"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = interactiveEnvironments;
		kind[commandIndex] = "interactive.applets";
		tooltip[commandIndex] = "Applet Parameters";
		commandIndex++;

		// interactive.refs
		type[commandIndex] = "htmlref";
		// Index 97. strToDisplay 1 selects "Label", the second of two labels. "htmlref.Link-text"
		// is a styleIn slot.
		parameter[commandIndex] = new String[] {"Link-text", "Label"};
		vsbParameter[commandIndex] = new String[] {"Link-text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 1;
		icon[commandIndex] = "htmlref";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "interactive.refs";
		tooltip[commandIndex] = "Text Reference to Label";
		commandIndex++;

		// Index 98. Three of four labels are visible, and strToDisplay 3 picks the hidden fourth,
		// "Label". Only its "Link-text" slot is a style place; "LaTeX-text" and "post-LaTeX" are
		// not.
		type[commandIndex] = "hyperref";
		parameter[commandIndex] = new String[] {"Link-text", "LaTeX-text", "post-LaTeX", "Label"};
		vsbParameter[commandIndex] = new String[] {"Link-text", "LaTeX-text", "post-LaTeX"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 3;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "interactive.refs";
		tooltip[commandIndex] = "";
		commandIndex++;

		// Index 99. A single label, selected by strToDisplay 0, and an empty icon.
		type[commandIndex] = "ref";
		parameter[commandIndex] = new String[] {"Label"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "interactive.refs";
		tooltip[commandIndex] = "Reference to Label";
		commandIndex++;

		// interactive.mouseover
		type[commandIndex] = "mouseover";
		// Index 100. Two image labels, with strToDisplay 0 selecting "Image 1". Allowed only in
		// the interactiveEnvironments places.
		parameter[commandIndex] = new String[] {"Image 1", "Image 2"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "mouseover";
		text[commandIndex] = false;
		in[commandIndex] = interactiveEnvironments;
		kind[commandIndex] = "interactive.mouseover";
		tooltip[commandIndex] = "MouseOver";
		commandIndex++;

		// interactive.films
		type[commandIndex] = "setFilmElement";
		// Index 101. Allowed only in the plain film entry, not in its "film.Catchphrase" or
		// "film.Headtext" slots.
		parameter[commandIndex] = new String[] {"Imagename"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = new String[] {"film"};
		kind[commandIndex] = "interactive.films";
		tooltip[commandIndex] = "Image for Film";
		commandIndex++;

		// interactive.smallhint
		type[commandIndex] = "smallHint";
		// Index 102. Uses styleIn_withoutLinks, so unlike mouseover and the input fields it may
		// also be placed in parano and parath.
		parameter[commandIndex] = new String[] {"Hint"};
		vsbParameter[commandIndex] = new String[] {};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "smallHint";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "interactive.smallhint";
		tooltip[commandIndex] = "Small Hint";
		commandIndex++;

		// interactive.inputfields
		type[commandIndex] = "inputWithButton";
		// Index 103. Two of five labels are visible. strToDisplay 0 selects the hidden "Name of
		// Inputfield". Its fourth label matches the style slot "inputWithButton.Text".
		parameter[commandIndex] = new String[] {"Name of Inputfield", "JavaScript",
			"Length of Inputfield", "Text", "Default Input"};
		vsbParameter[commandIndex] = new String[] {"Text", "Default Input"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = interactiveEnvironments;
		kind[commandIndex] = "interactive.inputfields";
		tooltip[commandIndex] = "Input Field with Button";
		commandIndex++;

		// Index 104. The style lists spell its two text slots with the same parenthesised suffixes
		// as the labels, so changing either spelling on one side alone breaks the match.
		type[commandIndex] = "inputWithoutButton";
		parameter[commandIndex] = new String[] {"Name of Inputfield", "JavaScript",
			"Length of Inputfield", "Text (in front)", "Text (behind)", "Default Input"};
		vsbParameter[commandIndex] = new String[] {"Text (in front)", "Text (behind)", "Default Input"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = interactiveEnvironments;
		kind[commandIndex] = "interactive.inputfields";
		tooltip[commandIndex] = "Input Field without Button";
		commandIndex++;

		// interactive.javascriptLink
		type[commandIndex] = "jslink";
		// Index 105. "jslink.Link-text" is in styleIn only, while jslink itself uses the narrower
		// list.
		parameter[commandIndex] = new String[] {"Link-text", "JavaScript"};
		vsbParameter[commandIndex] = new String[] {"Link-text"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "jslink";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "interactive.javascriptLink";
		tooltip[commandIndex] = "Reference executing JavaScript";
		commandIndex++;

		// interactive.dynamicalFormulas
		type[commandIndex] = "displayEqn";
		// Index 106, the last slot; after it commandIndex equals 107, NUMOFCOMMANDS. Its fifth
		// label, "Background color", is the slot mpb names.
		parameter[commandIndex] = new String[] {"Name of Equation", "Default Display", "Width",
			"Height", "Background color"};
		vsbParameter[commandIndex] = new String[] {"Default Display"};
		didParameter[commandIndex] = new String[] {};
		environment[commandIndex] = false;
		strToDisplay[commandIndex] = 0;
		icon[commandIndex] = "";
		text[commandIndex] = false;
		in[commandIndex] = styleIn_withoutLinks;
		kind[commandIndex] = "interactive.dynamicalFormulas";
		tooltip[commandIndex] = "Display for Equations";
		commandIndex++;

		// Runs after every block, because it reads type[i] at all NUMOFCOMMANDS positions; placed
		// earlier, it would register null names. HashMap.put replaces on an existing key, so for a
		// repeated name the highest index would win. For example, "setChoice" at position 72 is
		// stored as 72.
		for (int i = 0; i < NUMOFCOMMANDS; ++i) {
			// The index is boxed as an Integer for the raw map. getCommandIndex casts back to
			// Integer, so storing any other value type there would make that cast throw
			// ClassCastException.
			hMap.put(type[i], new Integer(i));
		}
	}

	/**
	 * Returns the command's position in the parallel arrays, or -1 when the name is not a
	 * registered type. Matching is exact: "align" gives 39, "align*" gives 40, and "Align" gives
	 * -1. A null name also gives -1, because HashMap.get accepts null and no type is null. Callers
	 * must check for -1 before indexing, since any array read at -1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getCommandIndex(String command) {
		Object theInt = null;
		// The lookup happens inside the condition, so the map is searched once and the same value
		// is tested and then unboxed. A registered value is never null, because the loop stores a
		// new Integer for every key.
		if ((theInt = hMap.get(command)) != null) {
			return ((Integer) theInt).intValue();
		} else {
			// Also returned for dotted slot names such as "layer.Color", which occur only inside
			// in lists and are never registered as types.
			return -1;
		}
	}
}
