/*
 * Turns LaTeX commands and environments into HTML text. It keeps three parallel arrays indexed by
 * command position (the command name, the opening HTML and the closing HTML) and a map from name
 * to position. updateCommands rebuilds every entry from the shared element arguments, the GUI
 * settings and a set of counters. For the one position passed in, it first advances that command's
 * counters, so the form, answer, film and applet numbers in the output follow the order in which
 * commands are processed. The code expects element to hold the current command's arguments before
 * updateCommands is called with that command's index. forSCORM and the design style switch the
 * page heads and exercise scripts between two variants.
 */
import java.awt.Color;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
This class provides
<ul>
<li>the conversions rules from LaTeX to HTML
<li>a store for LaTeX commands ans environments
<li>the generation of a valid HTML page for each LaTeX node
</ul>
@see TeachTool
 */

public class MPLatexHTMLCommands {
    /**
     * Source of every project-wide setting read while building HTML: design style, project name,
     * link and logo, colours, background image, module directory, e-mail address and the
     * labeledElements lookups used by cite, ref and similar commands. The constructor and every
     * updateCommands pass dereference it, so it must be non-null before the first pass.
     */
    TeachTool mainFrame=null;
    
    /**
     * Chooses between two script styles throughout. When false, the generated JavaScript keeps
     * scores and navigation in globals of the top frame (top.points, top.pointsall,
     * top.SeitenIndex). When true, the pages load the wrapper scripts and call page-level
     * functions such as loadPage, isExerciseCorrect and addExercise.
     */
    boolean forSCORM;
    
    /**
     * Scratch text shared by many blocks of updateCommands. Each block that uses it assigns it
     * first and then appends it, so no block relies on the value a previous block left behind. A
     * new block must also assign it before use.
     */
    String str;
    
    /**
     * Must equal the number of blocks in updateCommands. Positions 0 to 106 are assigned, so all
     * 107 slots are filled, and the closing loop of updateCommands maps all of them. The arrays
     * below are sized from this value when the object is created, so a new command needs this
     * constant raised; otherwise the extra assignment throws ArrayIndexOutOfBoundsException.
     */
    int NUMOFCOMMANDS=107;
    /**
     * Command names by position. The position is what updateCommands compares with commandPos and
     * what getCommandIndex returns, so blocks may be reordered only if every user looks positions
     * up by name.
     */
    String[] type = new String[NUMOFCOMMANDS];
    /**
     * Opening HTML or JavaScript for each command, rebuilt on every updateCommands call. For
     * commands without a closing part it holds the complete output, and for some commands (page,
     * input, the math and font environments) it is empty.
     */
    String[] html = new String[NUMOFCOMMANDS];
    /**
     * Text emitted when an environment ends. It is an empty string for commands that close
     * nothing, so it can always be appended without a null check.
     */
    String[] html_close = new String[NUMOFCOMMANDS];
    
    /**
     * Platform line separator placed between generated lines, so the line endings of the HTML and
     * script text follow the operating system the tool runs on, for example a carriage return plus
     * line feed on Windows.
     */
    String ls = System.getProperty("line.separator");
    // MPElement: For storing the arguments of a LaTeX command
    MPElement element = new MPElement(mainFrame,"init");
    
    /**
     * chapterSingle, chapterMulti and nextpage raise it by one. Its value is written into
     * top.SeitenIndex by the navigation script, into the "Seite n/m" footer and into the OptiV
     * header counter.
     */
    int sectionNumber = 0;		// For the navigation between html sites
    /**
     * Shown as the superscript after the chapter name in the page header. chapterMulti sets it to
     * 1 and each nextpage adds one, so a chapter followed by two nextpage commands shows 1, 2 and
     * 3.
     */
    int subsectionNumber = 0;		// For the navigation between html sites
    /**
     * Denominator of the "Seite n/m" footer and of the OptiV header counter. This class only reads
     * it and starts it at 0.
     */
    int totalpagenumber = 0;		// For the navigation between html sites
    
    int numoftablecols = 0;		// How much columns in table?
    /**
     * Number printed by wsexercise as "Aufgabe n", followed directly by the command's first
     * argument. With the counter at 3 and the argument "a", the cell shows "Aufgabe 3a".
     */
    int wsexercisecounter = 0;
    
    /*
     java script counter
     */
    int formcounter = 0;						// To assign consistent forms
    /**
     * Exercise group number. It is raised by both exercise and setButton and is used to build the
     * JavaScript array names (exercise2answer and so on), the input names and the upper bound of
     * the reset loop in the result form.
     */
    int exercisecounter = 0;
    /**
     * Sum of the maximum points of all scored items processed so far: setAnswer, setAnswerNoImg,
     * multiplechoice, hotspot, appletPoints and appletNew. The result command prints it as the
     * possible total.
     */
    int pointscounter = 0;						// in the LaTeX file
    /**
     * Raised by appletPoints and appletNew. It names the applet "Applet<n>" and its polling
     * function "getAppletPoints<n>", and bounds the applet loop in the reset button of the result
     * form.
     */
    int appletcounter = 0;						// in the LaTeX file
    
    /**
     * Height of the slide area of slideshow and includeSlideshow: the given total height minus 30
     * pixels, which are kept for the button row below. For example, "200" gives 170. If the height
     * does not parse, the previous value is kept.
     */
    int dummy = 0;
    
    /**
     * Written directly as the table border width of the slideshow and element tables, so 1 draws
     * visible borders. When it is 1, the slideshow name is also printed in red beside the buttons.
     */
    int draftflag = 0;					// are we in the GUI?
    
    /**
     * One-based film number of the slideshow being built: its name's position in slideshowVector
     * plus one. It selects film[n], filmFrames[n] and the filmlayer<n> element names in all film
     * scripts.
     */
    int currentfilm = 0;
    /**
     * Node number of the worksheet page that the AufFenster function on the start page opens as
     * node<n>.htm. This class only reads it.
     */
    int worksheet = 0;
    /**
     * Shared by extimage and infopageref as the index into the imagewin and myImages arrays. Both
     * increment it only after building their HTML, so the first image or info window gets index 0.
     */
    int extimagecounter = 0;
    
    /**
     * Per-exercise answer number. It is reset by exercise and setButton and raised by setAnswer,
     * setAnswerNoImg and setAnswerSimple, so input and image names restart for each exercise
     * group.
     */
    int answercounter = 0;
    /**
     * Points available in the current exercise group. It is reset together with the other
     * per-exercise counters and printed by showPoints as "von n möglichen Punkten".
     */
    int pointsexercisecounter = 0;
    /**
     * Per-exercise number of the multiple or single choice block. It is reset by exercise and
     * setButton.
     */
    int multiplechoicecounter = 0;
    /**
     * Reset to 0 by multiplechoice and raised by each setChoice or setSingleChoice, so choices are
     * numbered from 1. This matches the restore loop, which runs from index 1.
     */
    int choicecounter = 0;
    /**
     * Per-exercise number of the hotspot task. It is reset by exercise and setButton.
     */
    int hotspotcounter = 0;
    /**
     * Reset to 0 by hotspot and raised by setHotspotImage, so images are numbered from 1. The
     * number is what the selection function receives and what the hotspot's first argument must
     * match.
     */
    int hotspotimagecounter = 0;
    
    /**
     * Index in film[n] of the frame that setElementPosition, showElement, hideElement and
     * moveElement append to. slideshowScript sets it to 3 because slots 0 to 2 of the film array
     * hold bookkeeping values, and nextframe raises it before opening the next frame.
     */
    int framecounter = 0;
    
    /**
     * Number of text entries in a slideshowText or slideshowTextRight block. setTextElement uses
     * it both for button names and to pick the frame that its link jumps to.
     */
    int slideshowcounter = 0;
    /**
     * Raised by each mouseover command so that every rollover image gets its own name, mouseover1,
     * mouseover2 and so on, which its event handlers address.
     */
    int mouseovercounter = 0;
    /**
     * Reset by film and raised by setFilmElement, giving the applet parameters Bild1, Bild2 and so
     * on in order within one film.
     */
    int filmappletcounter = 0;
    
    /**
     * Also gives the name of the magnifier image, mag<n>, which the mouse handlers swap.
     */
    int magcounter = 0;			// How many magnifying glasses?
    
    // To store some values
    int refNumber;
    
    int filmcounter = 0;
    /**
     * Appended to ../index.htm? when a page is opened outside its frameset, so the frameset can be
     * reloaded at that node. This class only reads it.
     */
    int nodeNumber = 1;
    
    /**
     * Set by init from its sixth argument with newlines removed, so that it fits on one line in
     * titles and in the quoted string the navigation scripts compare with top.moduleName.
     */
    String moduleName = "";
    /**
     * Set by init from its seventh argument. It is the picture shown in every page header as a
     * link back to node1.htm.
     */
    String imageName = "";
    /**
     * Set from the first argument of chapterSingle or chapterMulti and shown in the page header
     * built by getPageInfo until the next chapter command.
     */
    String chapterName = "";
    /**
     * Shown in bold in the OptiV-Style header of non-subpage pages. This class only reads it.
     */
    String pageName = "";
    
    /**
     * Attribute text appended to every header cell: a tiled background image, or a plain white
     * background for OptiV-Style. The constructor sets it before the first updateCommands pass,
     * which already uses it.
     */
    String pageHeaderTDStyle;
    /**
     * Image source that showLastElement loads into the slideshow picture after 200 ms. This class
     * only reads it, and an unset value is written out as "null".
     */
    String lastElement;
    
    /**
     * Slideshow names in the order they were registered. A name's index plus one is its film
     * number. A repeated name is appended again, but indexOf returns its first position, so both
     * uses share one film number.
     */
    Vector slideshowVector = new Vector();
    /**
     * Maps each command name to its Integer position. The closing loop of updateCommands refills
     * it on every call, so it always matches the current order of the blocks.
     */
    HashMap hMap = new HashMap();
    
    /**
     * Constructor method of MPLatexHTMLCommands
     * 
     * @param mainFrameName a reference to the GUI
     * @param forSCORM true if site should conform SCORM-standard
     */
    public MPLatexHTMLCommands ( TeachTool mainFrameName, boolean forSCORM )
    {
        // Must be assigned before anything else, because the design-style check and the
        // updateCommands pass below dereference it.
        mainFrame=mainFrameName;
        this.forSCORM = forSCORM;
        
        // Only the exact text "OptiV-Style" selects the plain white header. Any other design
        // style, including one that differs only in case, gets the tiled background image.
        if (!mainFrame.designStyle.equals("OptiV-Style"))
            pageHeaderTDStyle = "style=\"background-image:url(../Images/BgTi.gif);\"";
        else
            pageHeaderTDStyle = "bgcolor=\"#ffffff\"";
        
        // No block has position -1, so this pass changes no counter or name. It only fills all
        // three arrays and the map, so getCommandIndex works right after construction.
        updateCommands(-1);
    }
    
    /**
     * Updates the store for the LaTeX commands and the HTML codes. This is
     * necessary to write the command numbers in the variables chapterName etc.
     * 
     * @param commandPos index of the command being processed; its counters are updated
     */
    public void updateCommands ( int commandPos )
    {
        // Counts positions through the blocks below. Each block's position is its order in this
        // method, and commandPos is compared with it to decide whether that block advances its
        // counters.
        int i=0;
        
        /*
         ####################################################
         Common page end
         ####################################################
         */
        String pageend = new StringBuffer(String.valueOf(ls)).append("</TABLE>").append(ls).append("</center>").append(ls).append(ls).toString();
        // For every style other than OptiV-Style, the common page end adds a right-aligned "Seite
        // n/m" line. It uses sectionNumber and totalpagenumber as they are at the start of this
        // call.
        if (!mainFrame.designStyle.equals("OptiV-Style"))
            pageend = new StringBuffer(String.valueOf(pageend)).append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=\"100%\" cols=1>").append(ls).append("<TR><TD WIDTH=\"100%\" align=right>Seite ").append(sectionNumber).append("/").append(totalpagenumber).append("&nbsp;<BR>&nbsp;</TD></TR>").append(ls).append("</TABLE>").append(ls).toString();
        
        // Head shared by the chapter, nextpage, subpage and init pages. The title is "project:
        // module", the charset is ISO-8859-1 and the style sheet is ../CSS/mp.css. The BODY tag is
        // appended below according to forSCORM.
        String normalPageHead = new StringBuffer("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">").append(ls).append("<HTML>").append(ls).append("<HEAD>").append(ls).append("<TITLE>").append(mainFrame.projectName).append(": ").append(moduleName).append("</TITLE>").append(ls).append("<META HTTP-EQUIV=\"content-type\" CONTENT=\"text/html; CHARSET=ISO-8859-1\">").append(ls).append("<META NAME=\"keywords\" CONTENT=\"").append(mainFrame.projectName).append("\">").append(ls).append(ls).append("<META HTTP-EQUIV=\"Content-Style-Type\" CONTENT=\"text/css\">").append(ls).append(ls).append("<LINK REL=\"STYLESHEET\" HREF=\"../CSS/mp.css\" TYPE=\"TEXT/CSS\">").append(ls).toString();
        // Project logo linking to the project site with target _top, so following it leaves the
        // whole frameset. Every page header places it exactly once, in one of two rows.
        String projectLogoString = new StringBuffer("<A HREF=\"").append(mainFrame.projectLink).append("\" target=_top><img src=\"").append(mainFrame.projectLogo).append("\" border=0 alt=\"Zur ").append(mainFrame.projectName).append("-Startseite\" align=right></A>").toString();
        
        // When not building for SCORM, onLoad points the Navigation frame at the navigation page,
        // and onUnload closes up to 101 image windows (indices 0 to 100) through top.closeWin if
        // top.imagewin exists.
        if (!forSCORM)
        {
            normalPageHead = new StringBuffer(String.valueOf(normalPageHead)).append("<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"../CSS/style.js\" TYPE=\"text/javascript\"></SCRIPT>").append(ls).append("</HEAD>").append(ls).append(ls).append("<BODY TEXT=\"black\" LINK=\"blue\" VLINK=\"teal\" ALINK=\"teal\"").append(" BACKGROUND=\"").append(mainFrame.normalTextBackgroundImage).append("\"").append(ls).append(" onLoad=\"if (top.Navigation) top.Navigation.location='../Navi/Navigati.htm';").append(ls).append(" window.status='document last modified: '+document.lastModified;\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" TOPMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\"").append(ls).append(" onUnload='if (top.imagewin) for(i=0;i<=100;i++) top.closeWin(top.imagewin[i]);'>").append(ls).append(ls).toString();
        }
        // For SCORM Learning Managment Systems
        else
        {
            // For SCORM the page loads the window, API wrapper and SCO scripts itself. onUnload
            // closes the image windows held in the page's own imagewin array and then returns
            // unloadPage('incomplete').
            normalPageHead =
                    new StringBuffer(String.valueOf(normalPageHead)).append("<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"../CSS/style.js\" TYPE=\"text/javascript\"></SCRIPT>").append(ls)
                    .append("<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"../CSS/fenster.js\" TYPE=\"text/javascript\"></SCRIPT>").append(ls)
                    .append("<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"../CSS/APIWrapper.js\" TYPE=\"text/javascript\"></SCRIPT>").append(ls)
                    .append("<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"../CSS/SCOFunctions.js\" TYPE=\"text/javascript\"></SCRIPT>").append(ls)
                    .append("</HEAD>").append(ls).append(ls)
                    .append("<BODY TEXT=\"black\" LINK=\"blue\" VLINK=\"teal\" ALINK=\"teal\"").append(" BACKGROUND=\"").append(mainFrame.normalTextBackgroundImage).append("\"").append(ls)
                    .append(" onLoad=\"").append(ls)
                    .append(" window.status='document last modified: '+document.lastModified;\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" TOPMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\"").append(ls)
                    .append(" onUnload=\"for(i=0;i<=100;i++)closeWin(imagewin[i]); return unloadPage('incomplete');\">").append(ls).append(ls)
                    .toString();
        }
        
        /*
         ####################################################
         LaTeX command "chapterSingle"
         ####################################################
         */
        
        i=0;
        type[i] = "chapterSingle";
        // The counters change before the HTML is built, so the script below already writes the new
        // sectionNumber into top.SeitenIndex.
        if (i==commandPos)
        {
            chapterName = element.parameter[0];
            sectionNumber++;
        }
        if (!forSCORM)
        {
            // Inside the frameset of the same module, this script points the forward and back
            // navigation frames at the right pages and records the page index. Otherwise it
            // reloads the top window at this node. A "?back" query selects a different
            // back-navigation page.
            str= new StringBuffer("if (top.NavForw && top.moduleName == \"").append(moduleName).append("\")").append(ls).append("{").append(ls).append("  top.NavForw.location='../Navi/FrameBR.htm';").append(ls).append("  if (window.location.search != '?back') top.NavBack.location='../Navi/FrameBL.htm'; else top.NavBack.location='../Navi/FrameBb.htm?noSub';").append(ls).append("  top.SeitenIndex=").append(sectionNumber).append(";").append(ls).append("}").append(ls).append("else").append(ls).append("  top.location = \"../index.htm?").append(nodeNumber).append("\";").append(ls).toString();
        }
        // For SCORM Learning Managment Systems
        else
            str= new StringBuffer("loadPage();").append(ls).append("var image = new Array();").append(ls).append("var imagewin = new Array();").append(ls).append("var myImages = new Array();").append(ls).append("var pointsmax = new Array();").append(ls).append("var visited = new Array();").append(ls).toString();
        
        // Builds the top row of the header table. The logo goes in this row only when
        // showLogoInBar is false, and the next row gets it when it is true, so it appears exactly
        // once.
        this.html[i] = new StringBuffer(String.valueOf(normalPageHead)).append("<script language='JavaScript' type='text/javascript'>").append(ls).append(str).append("</script>").append(ls).append(ls).append("<!-- Ueberschrift -->").append(ls).append(ls).append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=\"100%\">").append(ls).append("<TR height=39>").append(ls).append("<TD ALIGN=left VALIGN=top WIDTH=85></TD>").append(ls).append("<TD ALIGN=left VALIGN=bottom WIDTH=20>&nbsp;</TD>").append(ls).append("<TD ALIGN=left VALIGN=middle>&nbsp;</TD>").append(ls).append("<TD ALIGN=right VALIGN=bottom WIDTH=\"200\">").toString();
        if (mainFrame.showLogoInBar==false)
            html[i]=new StringBuffer(String.valueOf(html[i])).append(projectLogoString).toString();
        // The header row holds the module picture (a link to node1.htm) and the title cell from
        // getPageInfo. Passing the command name picks the superscript: none for chapterSingle, the
        // page number for chapterMulti and nextpage.
        html[i]=new StringBuffer(String.valueOf(html[i])).append("</TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR height=140>").append(ls).append("<TD ALIGN=left VALIGN=top WIDTH=85 ").append(pageHeaderTDStyle).append(">").append(ls).append("<A HREF=\"node1.htm\"><img src=\"").append(imageName).append("\" height=140 width=90 border=0 alt=\"Zur Modul-Startseite\"></A></TD>").append(ls).append("<TD ALIGN=right VALIGN=bottom WIDTH=20 ").append(pageHeaderTDStyle).append(">&nbsp;</TD>").append(ls).append(ls).append(getPageInfo("chapterSingle")).append(ls).append("<TD ALIGN=right VALIGN=middle WIDTH=\"200\" ").append(pageHeaderTDStyle).append(">").append(ls).toString();
        if (mainFrame.showLogoInBar)
            html[i]=new StringBuffer(String.valueOf(html[i])).append(projectLogoString).toString();
        // Sets the page colour by script and opens the centred 80% content table with its 18%/82%
        // column split, which the paragraph, exercise and slideshow rows rely on.
        html[i]=new StringBuffer(String.valueOf(html[i])).append("</TD>").append(ls).append("</TR>").append(ls).append(ls).append("</TABLE>").append(ls).append(ls).append("<!-- Inhalt -->").append(ls).append(ls).append("<script type=\"text/javascript\">").append(ls).append("  document.bgColor = \"").append(colorToHex(mainFrame.normalTextBackgroundColor)).append("\" ;").append(ls).append("</script>").append(ls).append(ls).append("<center>").append(ls).append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=10 WIDTH=\"80%\">").append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).append(ls).toString();
        // The page is closed by the common page end, including the "Seite n/m" line when the style
        // is not OptiV-Style.
        html_close[i] = pageend;
        
        /*
         ####################################################
         LaTeX command "chapterMulti"
         ####################################################
         */
        
        i++;
        type[i] = "chapterMulti";
        if (i==commandPos)
        {
            chapterName = element.parameter[0];
            sectionNumber++;
            // Unlike chapterSingle, this starts the sub-page numbering at 1, so the header
            // superscript of the chapter's first page is 1.
            subsectionNumber = 1;
        }
        if (!forSCORM)
        {
            // Same navigation script as chapterSingle, written with the sectionNumber after this
            // call's increment.
            str= new StringBuffer("if (top.NavForw && top.moduleName == \"").append(moduleName).append("\")").append(ls).append("{").append(ls).append("  top.NavForw.location='../Navi/FrameBR.htm';").append(ls).append("  if (window.location.search != '?back') top.NavBack.location='../Navi/FrameBL.htm'; else top.NavBack.location='../Navi/FrameBb.htm?noSub';").append(ls).append("  top.SeitenIndex=").append(sectionNumber).append(";").append(ls).append("}").append(ls).append("else").append(ls).append("  top.location = \"../index.htm?").append(nodeNumber).append("\";").append(ls).toString();
        }
        // For SCORM Learning Managment Systems
        else
            str= new StringBuffer("loadPage();").append(ls).append("var imagewin = new Array();").append(ls).append("var myImages = new Array();").append(ls).append("var pointsmax = new Array();").append(ls).append("var visited = new Array();").append(ls).toString();
        
        this.html[i] = new StringBuffer(String.valueOf(normalPageHead)).append("<script language='JavaScript' type='text/javascript'>").append(ls).append(str).append("</script>").append(ls).append(ls).append("<!-- Ueberschrift -->").append(ls).append(ls).append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=\"100%\">").append(ls).append("<TR height=39>").append(ls).append("<TD ALIGN=left VALIGN=top WIDTH=85></TD>").append(ls).append("<TD ALIGN=left VALIGN=bottom WIDTH=20>&nbsp;</TD>").append(ls).append("<TD ALIGN=left VALIGN=middle>&nbsp;</TD>").append(ls).append("<TD ALIGN=right VALIGN=bottom WIDTH=\"200\">").toString();
        if (mainFrame.showLogoInBar==false)
            html[i]=new StringBuffer(String.valueOf(html[i])).append(projectLogoString).toString();
        // Title cell with a page-number superscript, built from subsectionNumber after the reset
        // above.
        html[i]=new StringBuffer(String.valueOf(html[i])).append("</TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR height=140>").append(ls).append("<TD ALIGN=left VALIGN=top WIDTH=85 ").append(pageHeaderTDStyle).append(">").append(ls).append("<A HREF=\"node1.htm\"><img src=\"").append(imageName).append("\" height=140 width=90 border=0 alt=\"Zur Modul-Startseite\"></A></TD>").append(ls).append("<TD ALIGN=right VALIGN=bottom WIDTH=20 ").append(pageHeaderTDStyle).append(">&nbsp;</TD>").append(ls).append(ls).append(getPageInfo("chapterMulti")).append(ls).append("<TD ALIGN=right VALIGN=middle WIDTH=\"200\" ").append(pageHeaderTDStyle).append(">").append(ls).toString();
        if (mainFrame.showLogoInBar)
            html[i]=new StringBuffer(String.valueOf(html[i])).append(projectLogoString).toString();
        html[i]=new StringBuffer(String.valueOf(html[i])).append("</TD>").append(ls).append("</TR>").append(ls).append(ls).append("</TABLE>").append(ls).append(ls).append("<!-- Inhalt -->").append(ls).append(ls).append("<script type=\"text/javascript\">").append(ls).append("  document.bgColor = \"").append(colorToHex(mainFrame.normalTextBackgroundColor)).append("\" ;").append(ls).append("</script>").append(ls).append(ls).append("<center>").append(ls).append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=10 WIDTH=\"80%\">").append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).append(ls).toString();
        html_close[i] = pageend;
        
        /*
         ####################################################
         LaTeX command "nextpage"
         ####################################################
         */
        
        i++;
        // Starts a further page within a multi-page chapter, keeping the current chapterName.
        type[i] = "nextpage";
        if (i==commandPos)
        {
            sectionNumber++;
            // Both counters rise together. After chapterMulti and one nextpage, sectionNumber has
            // risen twice and the header superscript reads 2.
            subsectionNumber++;
        }
        if (!forSCORM)
        {
            str= new StringBuffer("if (top.NavForw && top.moduleName == \"").append(moduleName).append("\")").append(ls).append("{").append(ls).append("  top.NavForw.location='../Navi/FrameBR.htm';").append(ls).append("  if (window.location.search != '?back') top.NavBack.location='../Navi/FrameBL.htm'; else top.NavBack.location='../Navi/FrameBb.htm?noSub';").append(ls).append("  top.SeitenIndex=").append(sectionNumber).append(";").append(ls).append("}").append(ls).append("else").append(ls).append("  top.location = \"../index.htm?").append(nodeNumber).append("\";").append(ls).toString();
        }
        // For SCORM Learning Managment Systems
        else
            str= new StringBuffer("loadPage();").append(ls).append("var imagewin = new Array();").append(ls).append("var myImages = new Array();").append(ls).append("var pointsmax = new Array();").append(ls).append("var visited = new Array();").append(ls).toString();
        
        this.html[i] = new StringBuffer(String.valueOf(normalPageHead)).append("<script language='JavaScript' type='text/javascript'>").append(ls).append(str).append("</script>").append(ls).append(ls).append("<!-- Ueberschrift -->").append(ls).append(ls).append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=\"100%\">").append(ls).append("<TR height=39>").append(ls).append("<TD ALIGN=left VALIGN=top WIDTH=85></TD>").append(ls).append("<TD ALIGN=left VALIGN=bottom WIDTH=20>&nbsp;</TD>").append(ls).append("<TD ALIGN=left VALIGN=middle>&nbsp;</TD>").append(ls).append("<TD ALIGN=right VALIGN=bottom WIDTH=\"200\">").toString();
        if (mainFrame.showLogoInBar==false)
            html[i]=new StringBuffer(String.valueOf(html[i])).append(projectLogoString).toString();
        // The superscript now shows the raised subsectionNumber.
        html[i]=new StringBuffer(String.valueOf(html[i])).append("</TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR height=140>").append(ls).append("<TD ALIGN=left VALIGN=top WIDTH=85 ").append(pageHeaderTDStyle).append(">").append(ls).append("<A HREF=\"node1.htm\"><img src=\"").append(imageName).append("\" height=140 width=90 border=0 alt=\"Zur Modul-Startseite\"></A></TD>").append(ls).append("<TD ALIGN=right VALIGN=bottom WIDTH=20 ").append(pageHeaderTDStyle).append(">&nbsp;</TD>").append(ls).append(ls).append(getPageInfo("nextpage")).append(ls).append("<TD ALIGN=right VALIGN=middle WIDTH=\"200\" ").append(pageHeaderTDStyle).append(">").append(ls).toString();
        if (mainFrame.showLogoInBar)
            html[i]=new StringBuffer(String.valueOf(html[i])).append(projectLogoString).toString();
        html[i]=new StringBuffer(String.valueOf(html[i])).append("</TD>").append(ls).append("</TR>").append(ls).append(ls).append("</TABLE>").append(ls).append(ls).append("<!-- Inhalt -->").append(ls).append(ls).append("<script type=\"text/javascript\">").append(ls).append("  document.bgColor = \"").append(colorToHex(mainFrame.normalTextBackgroundColor)).append("\" ;").append(ls).append("</script>").append(ls).append(ls).append("<center>").append(ls).append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=10 WIDTH=\"80%\">").append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).append(ls).toString();
        // Same page end as the chapter pages. It was computed at the start of this call, before
        // this block raised sectionNumber.
        html_close[i] = pageend;
        
        /*
         ####################################################
         Create Pageend
         ####################################################
         */
        
        i++;
        // An explicit page end. Its opening text is the common page end itself, and nothing
        // follows it.
        type[i] = "pageend";
        html[i] = pageend;
        html_close[i] = "";
        
        /*
         ####################################################
         Page
         ####################################################
         */
        
        i++;
        // page produces no output of its own.
        type[i] = "page";
        html[i] = "";
        html_close[i] = "";
        
        /*
         ####################################################
         Start Worksheet
         ####################################################
         */
        
        i++;
        // Worksheet: a standalone page with its own head, white background and no navigation
        // script.
        type[i] = "worksheet";
        // Emptied because it is appended right after "<BODY", so the BODY tag gets no extra
        // attributes.
        str="";
        html[i] = new StringBuffer("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">").append(ls).append("<HTML>").append(ls).append("<HEAD>").append(ls).append("<TITLE>Arbeitsblatt</TITLE>").append(ls).append("<META HTTP-EQUIV=\"content-type\" CONTENT=\"text/html; CHARSET=ISO-8859-1\">").append(ls).append("<META NAME=\"keywords\" CONTENT=\"").append(mainFrame.projectName).append("\">").append(ls).append(ls).append("<META HTTP-EQUIV=\"Content-Style-Type\" CONTENT=\"text/css\">").append(ls).append(ls).append("<LINK REL=\"STYLESHEET\" HREF=\"../CSS/mp.css\" TYPE=\"TEXT/CSS\">").append(ls).append("<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"../CSS/style.js\" TYPE=\"text/javascript\"></SCRIPT>").append(ls).toString();
        // Shows the project logo and the title "Arbeitsblatt" plus the module name, then leaves a
        // two-column table open for the wsexercise rows.
        html[i] = new StringBuffer(String.valueOf(html[i])).append("</HEAD>").append(ls).append(ls).append("<BODY").append(str).append(" TEXT=\"#000000\" BGCOLOR=\"#FFFFFF\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" TOPMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\">").append(ls).append(ls).append("<TABLE cols=1 cellspacing=0 cellpadding=0 WIDTH=\"100%\">").append(ls).append("<TR>").append(ls).append("<TD ALIGN=RIGHT VALIGN=TOP><img src=\"").append(mainFrame.projectLogo).append("\" alt=\"\"></TD>").append(ls).append("</TR>").append(ls).append("</TABLE>").append(ls).append(ls).append(ls).append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=10 WIDTH=\"100%\">").append(ls).append("  <TR>").append(ls).append("    <TD ALIGN=RIGHT VALIGN=TOP WIDTH=\"18%\"></TD>").append(ls).append("    <TD ALIGN=LEFT VALIGN=TOP WIDTH=\"82%\"><Font size=\"+2\">Arbeitsblatt&nbsp;").append(moduleName).append("</Font><P>&nbsp;</TD>").append(ls).append("  </TR>").append(ls).toString();
        // Closes the table left open by the worksheet's opening text.
        html_close[i] = new StringBuffer(String.valueOf(ls)).append("</TABLE>").append(ls).toString();
        
        /*
         ####################################################
         LaTeX command "wsexercise"
         ####################################################
         */
        
        i++;
        type[i] = "wsexercise";
        // The counter is raised before the row is built, so the first wsexercise prints 1.
        if (i==commandPos) wsexercisecounter++;
        // One table row: the exercise label in the left 18% cell and the command's text in the
        // right cell. It fits inside the worksheet table.
        html[i] = new StringBuffer("<TR>").append(ls).append("  <TD ALIGN=LEFT VALIGN=TOP WIDTH=\"18%\"><B>Aufgabe&nbsp;").append(wsexercisecounter).append(element.parameter[0]).append("</B></TD>").append(ls).append("  <TD ALIGN=LEFT VALIGN=TOP WIDTH=\"82%\">").append(ls).append("  ").append(element.text).append(ls).append("  </TD>").append(ls).append("</TR>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "parano"
         ####################################################
         */
        
        i++;
        type[i] = "parano";
        // Paragraph row: the first argument as a heading in the right-aligned left cell, the text
        // on the right, then an empty spacer row.
        html[i] = new StringBuffer("<TR>").append(ls).append("  <TD ALIGN=right VALIGN=top WIDTH=\"18%\"><H5>").append(element.parameter[0]).append("<br>&nbsp;</H5></TD>").append(ls).append("  <TD ALIGN=left VALIGN=top WIDTH=\"82%\">").append(ls).append(element.text).append(ls).append("  </TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "paraqu"
         ####################################################
         */
        
        i++;
        type[i] = "paraqu";
        // Same layout as parano, but the row has the interaction background colour.
        html[i] = new StringBuffer("<TR bgcolor=\"").append(colorToHex(mainFrame.interactionBackgroundColor)).append("\">").append(ls).append("  <TD ALIGN=right VALIGN=top WIDTH=\"18%\"><H5>").append(element.parameter[0]).append("<br>&nbsp;</H5></TD>").append(ls).append("  <TD ALIGN=left VALIGN=top WIDTH=\"82%\">").append(ls).append(element.text).append(ls).append("  </TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "parath"
         ####################################################
         */
        
        i++;
        type[i] = "parath";
        // Same layout as parano, but the row has the theorem background colour.
        html[i] = new StringBuffer("<TR bgcolor=\"").append(colorToHex(mainFrame.theoremBackgroundColor)).append("\">").append(ls).append("  <TD ALIGN=right VALIGN=top WIDTH=\"18%\"><H5>").append(element.parameter[0]).append("<br>&nbsp;</H5></TD>").append(ls).append("  <TD ALIGN=left VALIGN=top WIDTH=\"82%\">").append(ls).append(element.text).append(ls).append("  </TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "subpage"
         ####################################################
         */
        
        i++;
        // Sub-page: a full page that changes no counter in this class. Its script instead raises
        // top.SeitenIndex by one in the browser.
        type[i] = "subpage";
        if (!forSCORM)
        {
            // Outside SCORM the forward button is replaced by an empty frame and the back button
            // returns to the parent page. Opened outside its frameset, the page reloads the top
            // window at this node.
            str= new StringBuffer("if (top.NavForw && top.moduleName == \"").append(moduleName).append("\")").append(ls).append("{").append(ls).append("  top.NavForw.location='../Navi/FrameEmp.htm';").append(ls).append("  top.NavBack.location='../Navi/FrameBb.htm';").append(ls).append("  top.SeitenIndex=top.SeitenIndex+1;").append(ls).append("}").append(ls).append("else").append(ls).append("  top.location = \"../index.htm?").append(nodeNumber).append("\";").append(ls).toString();
        }
        // For SCORM Learning Managment Systems
        else
            str= new StringBuffer("loadPage();").append(ls).append("var imagewin = new Array();").append(ls).append("var myImages = new Array();").append(ls).append("var pointsmax = new Array();").append(ls).append("var visited = new Array();").append(ls).toString();
        
        // The anchor named by the second argument sits above the header, so subpageref links of
        // the form node<n>.htm#label land at the top of this page.
        this.html[i] = new StringBuffer(String.valueOf(normalPageHead)).append("<script language='JavaScript' type='text/javascript'>").append(ls).append(str).append("</script>").append(ls).append("<A NAME=\"").append(element.parameter[1]).append("\"></A>").append(ls).append(ls).append("<!-- Ueberschrift -->").append(ls).append(ls).append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=\"100%\">").append(ls).append("<TR height=39>").append(ls).append("<TD ALIGN=left VALIGN=top WIDTH=85></TD>").append(ls).append("<TD ALIGN=left VALIGN=bottom WIDTH=20>&nbsp;</TD>").append(ls).append("<TD ALIGN=left VALIGN=middle>&nbsp;</TD>").append(ls).append("<TD ALIGN=right VALIGN=bottom WIDTH=\"200\">").toString();
        if (mainFrame.showLogoInBar==false)
            html[i]=new StringBuffer(String.valueOf(html[i])).append(projectLogoString).toString();
        // The title cell shows the first argument as the superscript in place of a page number, as
        // getPageInfo does for subpage.
        html[i]=new StringBuffer(String.valueOf(html[i])).append("</TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR height=140>").append(ls).append("<TD ALIGN=left VALIGN=top WIDTH=85 ").append(pageHeaderTDStyle).append(">").append(ls).append("<A HREF=\"node1.htm\"><img src=\"").append(imageName).append("\" height=140 width=90 border=0 alt=\"Zur Modul-Startseite\"></A></TD>").append(ls).append("<TD ALIGN=right VALIGN=bottom WIDTH=20 ").append(pageHeaderTDStyle).append(">&nbsp;</TD>").append(ls).append(ls).append(getPageInfo("subpage")).append(ls).append("<TD ALIGN=right VALIGN=middle WIDTH=\"200\" ").append(pageHeaderTDStyle).append(">").append(ls).toString();
        if (mainFrame.showLogoInBar)
            html[i]=new StringBuffer(String.valueOf(html[i])).append(projectLogoString).toString();
        html[i]=new StringBuffer(String.valueOf(html[i])).append("</TD>").append(ls).append("</TR>").append(ls).append(ls).append("</TABLE>").append(ls).append(ls).append("<!-- Inhalt -->").append(ls).append(ls).append("<script type=\"text/javascript\">").append(ls).append("  document.bgColor = \"").append(colorToHex(mainFrame.normalTextBackgroundColor)).append("\" ;").append(ls).append("</script>").append(ls).append(ls).append("<center>").append(ls).append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=10 WIDTH=\"80%\">").append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).append(ls).toString();
        // Closes only the content table and the centring, without the "Seite n/m" footer of the
        // regular pages.
        html_close[i] = new StringBuffer(String.valueOf(ls)).append("</TABLE>").append(ls).append("</center>").append(ls).toString();
        
        /*
         ####################################################
         LaTeX command "infopage"
         ####################################################
         */
        
        i++;
        // Info page: a standalone page for the pop-up windows that infopageref opens. Its title,
        // keywords and heading all come from the first argument.
        type[i] = "infopage";
        // Does not use the common head, so no navigation or SCORM scripts are loaded. Background
        // image and colour come from the project settings.
        html[i] = new StringBuffer("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">").append(ls).append("<HTML>").append(ls).append("<HEAD>").append(ls).append("<TITLE>").append(element.parameter[0]).append("</TITLE>").append(ls).append("<META HTTP-EQUIV=\"content-type\" CONTENT=\"text/html; CHARSET=ISO-8859-1\">").append(ls).append("<META NAME=\"keywords\" CONTENT=\"").append(element.parameter[0]).append("\">").append(ls).append(ls).append("<META HTTP-EQUIV=\"Content-Style-Type\" CONTENT=\"text/css\">").append(ls).append(ls).append("<LINK REL=\"STYLESHEET\" HREF=\"../CSS/mp.css\" TYPE=\"TEXT/CSS\">").append(ls).append("<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"../CSS/style.js\" TYPE=\"text/javascript\"></SCRIPT>").append(ls).append("</HEAD>").append(ls).append(ls).append("<BODY TEXT=\"black\" LINK=\"blue\" VLINK=\"teal\" ALINK=\"teal\" BACKGROUND=\"").append(mainFrame.normalTextBackgroundImage).append("\" BGCOLOR=\"").append(colorToHex(mainFrame.normalTextBackgroundColor)).append("\">").append(ls).append(ls).append(ls).append("<H3>").append(element.parameter[0]).append("</H3>").append(ls).append(element.text).append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Create Layer
         ####################################################
         */
        
        i++;
        // Layer: a pop-up box that is created off screen and brought in by a layerlink pointing to
        // the same name.
        type[i] = "layer";
        // The div id, the close-button image name (id plus "-img") and all handlers use the first
        // argument. The third argument is the background colour and the second the inner width.
        // The trailing script moves the box to left -1000, or hides it in browsers that expose
        // document.layers.
        html[i] = new StringBuffer("<div id=\"").append(element.parameter[0]).append("\" class=\"layer\" style=\"position:absolute; top:0px; left:0px; visibility:visible; z-index:100;\">").append(ls).append("  <table width=\"100\" height=\"100\" border=1 bgcolor=\"").append(element.parameter[2]).append("\" cellpadding=5 cellspacing=0>").append(ls).append("    <tr>").append(ls).append("      <td valign=top> ").append(ls).append("        <table width=\"").append(element.parameter[1]).append("\" height=\"100\" BORDER=0 CELLPADDING=2 CELLSPACING=0>").append(ls).append("          <tr>").append(ls).append("            <td align=left valign=top>").append(ls).append("              <div>").append(ls).append("              ").append(element.text).append(ls).append("              </div>").append(ls).append("            </td>").append(ls).append("            <td>&nbsp;</td>").append(ls).append("            <td align=right valign=top><a href=\"Javascript:moveout('").append(element.parameter[0]).append("'); layerbutton('").append(element.parameter[0]).append("',left_normal);\" onMouseover=\"layerbutton('").append(element.parameter[0]).append("',left_over);\" onMousedown=\"layerbutton('").append(element.parameter[0]).append("',left_down);\" onMouseup=\"layerbutton('").append(element.parameter[0]).append("',left_over);\" onMouseout=\"layerbutton('").append(element.parameter[0]).append("',left_normal);\"><img name=\"").append(element.parameter[0]).append("-img\" src=\"../Images/left_n.gif\" width=28 height=28 border=0 alt=\"\"></a></td>").append(ls).append("          </tr>").append(ls).append("        </table>").append(ls).append("      </td> ").append(ls).append("    </tr> ").append(ls).append("  </table>").append(ls).append("</div>").append(ls).append("<script language='JavaScript' type='text/javascript'>").append(ls).append("object = new getObj ( \"").append(element.parameter[0]).append("\" );").append(ls).append("if (!document.layers)").append(ls).append("  object.style.left=-1000;").append(ls).append("else").append(ls).append("  object.style.visibility=\"hidden\";").append(ls).append("</script>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "experiment"
         ####################################################
         */
        
        i++;
        // Experiment row: an icon and heading on the left, with the contents placed between the
        // opening and closing parts.
        type[i] = "experiment";
        html[i] = new StringBuffer("<TR bgcolor=\"").append(colorToHex(mainFrame.interactionBackgroundColor)).append("\">").append(ls).append("  <TD WIDTH=\"18%\" valign=\"top\" align=\"right\"><img src=\"../Images/exkl.jpg\" alt=\"\"><h5>").append(element.parameter[0]).append("</h5></TD>").append(ls).append("  <TD WIDTH=\"82%\">").append(ls).toString();
        // Closes the right cell and the row, then adds an empty spacer row.
        html_close[i] = new StringBuffer("  </TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).toString();
        
        /*
         ####################################################
         Start of an exercise
         ####################################################
         */
        
        i++;
        type[i] = "exercise";
        // Starting an exercise resets every per-exercise counter, so item names restart at 1, and
        // it gives the exercise its own form number.
        if (i==commandPos)
        {
            exercisecounter++;
            pointsexercisecounter = 0;
            answercounter = 0;
            multiplechoicecounter = 0;
            hotspotcounter = 0;
            // formcounter is not reset anywhere in this class, so each exercise form on the page
            // gets a different name, Formular1, Formular2 and so on. The answer scripts address
            // the form through this name.
            ++formcounter;
        }
        
        // Declares the JavaScript arrays that the nested answer, choice and hotspot commands fill,
        // named with the exercise number, for example exercise2answer. onSubmit returns false so
        // pressing Enter in an input does not reload the page.
        html[i] = new StringBuffer("<TR bgcolor=\"").append(colorToHex(mainFrame.interactionBackgroundColor)).append("\">").append(ls).append("  <TD WIDTH=\"18%\" valign=\"top\" align=\"right\"><img src=\"../Images/Aufkl.jpg\" alt=\"\"><h5>").append(element.parameter[0]).append("</h5></TD>").append(ls).append("  <TD WIDTH=\"82%\">").append(ls).append("    <script language=\"JavaScript\" type=\"text/javascript\">exercise").append(exercisecounter).append("answer = new Array(); exercise").append(exercisecounter).append("multiplechoice = new Array(); exercise").append(exercisecounter).append("hotspot = new Array(); exercise").append(exercisecounter).append("answerhotspot = new Array();</script>").append(ls).append("    <form name=\"Formular").append(formcounter).append("\" method=\"Get\" onSubmit=\"return false;\" action=\"\">").append(ls).toString();
        // Closes the form and the row, then adds an empty spacer row.
        html_close[i] = new StringBuffer("    </form>").append(ls).append("  </TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).toString();
        
        /*
         ####################################################
         LaTeX command "slideshow"
         ####################################################
         */
        
        i++;
        // Image slideshow. Its frames are set up later by a slideshowScript with the same name.
        type[i] = "slideshow";
        if (i==commandPos)
        {
            filmcounter++;
            // The name is appended even when it is already present. indexOf then returns the first
            // position, so a repeated name maps to the earlier film number.
            slideshowVector.add(element.parameter[1]);
            currentfilm = slideshowVector.indexOf(element.parameter[1]) + 1;
            // Keeps 30 pixels of the given height for the button row: a height of "250" leaves 220
            // for the frame area. If parsing fails, dummy keeps its last value.
            try { dummy=Integer.parseInt(element.parameter[3])-30; }
            catch (Exception e) {}
        }
        
        // The film[n][0] slot holds the current frame index in the browser. The back button turns
        // grey at index 3 or lower (the first frame slot), the forward button turns grey at
        // film[n].length-1, and the middle button resets the film and shows the first frame.
        html[i] = new StringBuffer("<TR bgcolor=\"").append(colorToHex(mainFrame.interactionBackgroundColor)).append("\">").append(ls).append("  <TD WIDTH=\"18%\" valign=\"top\" align=\"right\"><img src=\"../Images/Diakl.jpg\" alt=\"\"><h5>").append(element.parameter[0]).append("</h5></td>").append(ls).append("  <TD WIDTH=\"82%\">").append(ls).append("<table width=\"").append(element.parameter[2]).append("\" height=\"").append(element.parameter[3]).append("\" border=").append(draftflag).append(" cellpadding=2 cellspacing=1>").append(ls).append("  <tr>").append(ls).append("    <td align=left valign=top height=").append(dummy).append("><div id=\"filmlayer").append(currentfilm).append("\" class=\"film\">&#160;</div></td>").append(ls).append("  </tr>").append(ls).append("  <tr>").append(ls).append("    <td align=left valign=bottom height=30>").append(ls).append("      <a href=\"Javascript:prevFrame(film[").append(currentfilm).append("],filmFrames[").append(currentfilm).append("]); if (film[").append(currentfilm).append("][0]<film[").append(currentfilm).append("].length-1) filmbutton('filmlayer").append(currentfilm).append("_right',right_normal); if (film[").append(currentfilm).append("][0]<=3) filmbutton('filmlayer").append(currentfilm).append("_left',left_no);\" onMouseover=\"if (film[").append(currentfilm).append("][0]>3) filmbutton('filmlayer").append(currentfilm).append("_left',left_over);\" onMousedown=\"if (film[").append(currentfilm).append("][0]>3) filmbutton('filmlayer").append(currentfilm).append("_left',left_down);\" onMouseup=\"if (film[").append(currentfilm).append("][0]>3) filmbutton('filmlayer").append(currentfilm).append("_left',left_over);\" onMouseout=\"if (film[").append(currentfilm).append("][0]>3) filmbutton('filmlayer").append(currentfilm).append("_left',left_normal);\"><img name=\"filmlayer").append(currentfilm).append("_left\" src=\"../Images/left_0.gif\" width=28 height=28 border=0 alt=\"zur&uuml;ck\"></A>").append(ls).append("      <a href=\"Javascript:resetFilm(film[").append(currentfilm).append("],filmFrames[").append(currentfilm).append("]); nextFrame(film[").append(currentfilm).append("],filmFrames[").append(currentfilm).append("]); filmbutton('filmlayer").append(currentfilm).append("_left',left_no); filmbutton('filmlayer").append(currentfilm).append("_right',right_normal);\" onMouseover=\"filmbutton('filmlayer").append(currentfilm).append("_up',up_over);\" onMousedown=\"filmbutton('filmlayer").append(currentfilm).append("_up',up_down);\" onMouseup=\"filmbutton('filmlayer").append(currentfilm).append("_up',up_over);\" onMouseout=\"filmbutton('filmlayer").append(currentfilm).append("_up',up_normal);\"><img name=\"filmlayer").append(currentfilm).append("_up\" src=\"../Images/up_n.gif\" width=28 height=28 border=0 alt=\"reset\"></A>").append(ls).append("      <a href=\"Javascript:nextFrame(film[").append(currentfilm).append("],filmFrames[").append(currentfilm).append("]); if (film[").append(currentfilm).append("][0]>3) filmbutton('filmlayer").append(currentfilm).append("_left',left_normal); if (film[").append(currentfilm).append("][0]>=film[").append(currentfilm).append("].length-1) filmbutton('filmlayer").append(currentfilm).append("_right',right_no);\" onMouseover=\"if (film[").append(currentfilm).append("][0]<film[").append(currentfilm).append("].length-1) filmbutton('filmlayer").append(currentfilm).append("_right',right_over);\" onMousedown=\"if (film[").append(currentfilm).append("][0]<film[").append(currentfilm).append("].length-1) filmbutton('filmlayer").append(currentfilm).append("_right',right_down);\" onMouseup=\"if (film[").append(currentfilm).append("][0]<film[").append(currentfilm).append("].length-1) filmbutton('filmlayer").append(currentfilm).append("_right',right_over);\" onMouseout=\"if (film[").append(currentfilm).append("][0]<film[").append(currentfilm).append("].length-1) filmbutton('filmlayer").append(currentfilm).append("_right',right_normal);\"><img name=\"filmlayer").append(currentfilm).append("_right\" src=\"../Images/right_n.gif\" width=28 height=28 border=0 alt=\"vor\"></A>").append(ls).toString();
        // In draft mode the slideshow name is printed in red so that it can be matched with its
        // slideshowScript.
        if (draftflag == 1)
            html[i]=new StringBuffer(String.valueOf(html[i])).append("      <font color=\"#FF0000\">&nbsp;").append(element.parameter[1]).append("</font>").append(ls).toString();
        html[i]=new StringBuffer(String.valueOf(html[i])).append("    </td>").append(ls).append("  </tr>").append(ls).append("</table>").append(ls).append("  </TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "slideshowText"
         ####################################################
         */
        
        i++;
        type[i] = "slideshowText";
        if (i==commandPos)
        {
            // Text slideshows number their text entries from 1 again.
            slideshowcounter = 0;
            
            filmcounter++;
            slideshowVector.add(element.parameter[1]);
            currentfilm = slideshowVector.indexOf(element.parameter[1]) + 1;
        }
        
        // The frame area starts with a placeholder picture named filmlayerImg<n>, which
        // setTextElement links reset and showLastElement replaces.
        html[i] = new StringBuffer("<TR bgcolor=\"").append(colorToHex(mainFrame.interactionBackgroundColor)).append("\">").append(ls).append("  <TD WIDTH=\"18%\" valign=\"top\" align=\"right\"><img src=\"../Images/Diakl.jpg\" alt=\"\"><h5>").append(element.parameter[0]).append("</h5></td>").append(ls).append("  <TD WIDTH=\"82%\">").append(ls).append("  <table border=").append(draftflag).append(" cellpadding=2 cellspacing=1>").append(ls).append("  <tr>").append(ls).append("    <td width=\"").append(element.parameter[2]).append("\" height=\"").append(element.parameter[3]).append("\" align=left valign=top colspan=2><div id=\"filmlayer").append(currentfilm).append("\" class=\"film\"><img name=\"filmlayerImg").append(currentfilm).append("\" src=\"../Images/PfeilD.gif\"></div></td>").append(ls).append("  </tr>").append(ls).append("  <tr><td>").append(ls).toString();
        if (draftflag == 1)
            html[i]=new StringBuffer(String.valueOf(html[i])).append("      <font color=\"#FF0000\">&nbsp;").append(element.parameter[1]).append("</font>").append(ls).toString();
        html[i]=new StringBuffer(String.valueOf(html[i])).append("  </td></tr> ").append(ls).toString();
        // Closes the inner table, the right cell and the row, with a spacer row after it. The text
        // entries come in between as rows of the inner table.
        html_close[i] = new StringBuffer("  </table>").append(ls).append("  </TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).toString();
        
        /*
         ####################################################
         LaTeX command "slideshowTextRight"
         ####################################################
         */
        
        i++;
        // Variant of slideshowText with the list of text entries in a nested table to the right of
        // the picture instead of below it.
        type[i] = "slideshowTextRight";
        if (i==commandPos)
        {
            slideshowcounter = 0;
            
            filmcounter++;
            slideshowVector.add(element.parameter[1]);
            currentfilm = slideshowVector.indexOf(element.parameter[1])+1;
        }
        
        html[i] = new StringBuffer("<TR bgcolor=\"").append(colorToHex(mainFrame.interactionBackgroundColor)).append("\">").append(ls).append("  <TD WIDTH=\"18%\" valign=\"top\" align=\"right\"><img src=\"../Images/Diakl.jpg\" alt=\"\"><h5>").append(element.parameter[0]).append("</h5></td>").append(ls).append("  <TD WIDTH=\"82%\">").append(ls).append("  <table border=").append(draftflag).append(" cellpadding=2 cellspacing=1>").append(ls).append("  <tr>").append(ls).append("    <td width=\"").append(element.parameter[2]).append("\" height=\"").append(element.parameter[3]).append("\" align=left valign=top colspan=2><div id=\"filmlayer").append(currentfilm).append("\" class=\"film\"><img name=\"filmlayerImg").append(currentfilm).append("\" src=\"../Images/PfeilD.gif\"></div></td>").append(ls).append("    <td>").append(ls).append("      <table>").append(ls).append("        <tr><td>").append(ls).toString();
        if (draftflag == 1)
            html[i]=new StringBuffer(String.valueOf(html[i])).append("      <font color=\"#FF0000\">&nbsp;").append(element.parameter[1]).append("</font>").append(ls).toString();
        html[i]=new StringBuffer(String.valueOf(html[i])).append("        </td></tr> ").append(ls).toString();
        // Closes the nested list table, its cell, the row and the inner table, then the outer row
        // and a spacer row.
        html_close[i] = new StringBuffer("      </table>    </td>  </tr>  </table>").append(ls).append("  </TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).toString();
        
        /*
         ####################################################
         Start of a slideshowScript
         ####################################################
         */
        i++;
        // Frame script of a slideshow already registered under the same name.
        type[i] = "slideshowScript";
        if (i==commandPos)
        {
            // Only looks the name up and never adds it, so it must follow its slideshow. An
            // unknown name gives indexOf -1 and film number 0.
            currentfilm = slideshowVector.indexOf(element.parameter[0])+1;
            // Frames are written from slot 3 on, because slots 0 to 2 are filled with bookkeeping
            // just below.
            framecounter = 3;
        }
        
        // Slot 0 starts at 2, one below the first frame slot. Slot 1 is the layer id, slot 2 the
        // slideshow name and slot 3 an empty first frame, which the element commands then extend.
        html[i] = new StringBuffer("<script language='JavaScript' type='text/javascript'>").append(ls).append("filmFrames[").append(currentfilm).append("] = new Array () ;").append(ls).append("film[").append(currentfilm).append("] = new Array () ;").append(ls).append("film[").append(currentfilm).append("][0] = 2 ;").append(ls).append("film[").append(currentfilm).append("][1] = \"filmlayer").append(currentfilm).append("\" ;").append(ls).append("film[").append(currentfilm).append("][2] = \"").append(element.parameter[0]).append("\" ;").append(ls).append("film[").append(currentfilm).append("][3] = \"\" ;").append(ls).toString();
        
        // For SCORM Learning Managment Systems
        if (!forSCORM)
        {
            // Outside SCORM the script opens the film editor when the top frame is in draft mode.
            str=new StringBuffer(String.valueOf(ls)).append("if ( top.draftflag == 1 )").append(ls).append("  openFilmEditor();").append(ls).toString();
        }
        else
            str="";
        // The script stays open between the opening and closing parts, because setElementPosition,
        // showElement, hideElement, moveElement and nextframe emit bare JavaScript statements that
        // must run inside it.
        html_close[i] = new StringBuffer(String.valueOf(str)).append("</script>").toString();
        
        /*
         ####################################################
         LaTeX command "film"
         ####################################################
         */
        i++;
        type[i] = "film";
        // Restarts the Bild parameter numbering for the images listed inside this film.
        if (i==commandPos) filmappletcounter=0;
        
        // Film applet from ../Film.jar. The caption, size, speed and loop come from the arguments,
        // and setFilmElement adds the image parameters before the closing part.
        html[i] = new StringBuffer("<TR bgcolor=\"").append(colorToHex(mainFrame.interactionBackgroundColor)).append("\">").append(ls).append("  <TD WIDTH=\"18%\" valign=\"top\" align=\"right\"><img src=\"../Images/filkl.jpg\" alt=\"\"><h5>").append(element.parameter[0]).append("</h5></td>").append(ls).append("  <TD WIDTH=\"82%\">").append(ls).append("    ").append(element.parameter[1]).append(ls).append("    <br>").append(ls).append("    <applet codebase=\"../\" archive=\"Film.jar\" code=\"Film.class\" width=").append(element.parameter[2]).append(" height=").append(element.parameter[3]).append(">").append(ls).append("      <param name=\"Speed\" value=\"").append(element.parameter[4]).append("\">").append(ls).append("      <param name=\"Loop\" value=\"").append(element.parameter[5]).append("\">").append(ls).toString();
        
        // Closes the applet, the cell and the row, then adds a spacer row.
        html_close[i] = new StringBuffer("    </applet>").append(ls).append("  </TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).toString();
        
        /*
         ####################################################
         LaTeX command "result"
         ####################################################
         */
        
        i++;
        // Score summary with a button that fills in the points reached so far.
        type[i] = "result";
        
        // For SCORM Learning Managment Systems
        if (!forSCORM)
        {
            // Outside SCORM the total lives in top.pointsall. For SCORM it is read from the parent
            // window, showing 'impossible' without a parent and '0' while no total is set.
            str="result.value=top.pointsall;";
        }
        else
            str="if (parent == null) result.value='impossible'; else {if (parent.pointsall == null) result.value='0'; else result.value=parent.pointsall;}";
        
        // The possible total is pointscounter at the time of this call, so only scored items
        // processed before the result command count toward it.
        html[i] = new StringBuffer("<TR>").append(ls).append("  <TD WIDTH=\"18%\" bgcolor=\"").append(colorToHex(mainFrame.interactionBackgroundColor)).append("\" align=\"center\" valign=\"middle\">").append(ls).append("    <img border=\"0\" src=\"../Images/pokal.gif\" width=\"110\" height=\"110\" alt=\"\">").append(ls).append("  </TD>").append(ls).append("  <TD WIDTH=\"82%\" bgcolor=\"").append(colorToHex(mainFrame.interactionBackgroundColor)).append("\">").append(ls).append("    <form name=\"modulresults\" action=\"\">").append(ls).append("      ").append(element.text).append(ls).append("      &nbsp;<input type=\"text\" name=\"result\" size=\"3\" onFocus=\"this.blur();\"> von&nbsp;").append(ls).append("      ").append(pointscounter).append("&nbsp;m&ouml;glichen Punkten erreicht.").append(ls).append("      <BR>").append(ls).append("      <BR>").append(ls).append("      <input type=\"button\" name=\"Knopf\" value=\"Punkte z&auml;hlen\"").append(ls).append("        onClick=\"").append(str).append("\">&nbsp;&nbsp;&nbsp;&nbsp;").append(ls).toString();
        if (!forSCORM)
        {
            // Outside SCORM a second button clears every stored score. It loops over exercises 1
            // to exercisecounter and item numbers 1 to 50 for answers, choices and hotspots, so
            // higher item numbers are not cleared. Applets 1 to appletcounter are cleared the same
            // way.
            html[i]=new StringBuffer(String.valueOf(html[i])).append("      <div align=\"right\">").append(ls).append("       <input type=\"button\" name=\"Knopf\" value=\"Antworten l&ouml;schen\"").append(ls).append("         onClick=\"top.pointsall=0; result.value=0;").append(ls).append("          for (i=1;i<=").append(exercisecounter).append(";++i)").append(ls).append("           for (j=1;j<=50;++j)").append(ls).append("             { if (top.points['exercise'+i+'answer'+j] != null)").append(ls).append("                 {top.points['exercise'+i+'answer'+j]=0; top.visited['exercise'+i+'answer'+j]=false; top.right['exercise'+i+'answer'+j]=false;}").append(ls).append("               if (top.points['exercise'+i+'multiplechoice'+j] != null)").append(ls).append("                 {top.points['exercise'+i+'multiplechoice'+j]=0; top.visited['exercise'+i+'multiplechoice'+j]=false; top.right['exercise'+i+'multiplechoice'+j]=false;}").append(ls).append("               if (top.points['exercise'+i+'hotspot'+j] != null)").append(ls).append("                 {top.points['exercise'+i+'hotspot'+j]=0; top.visited['exercise'+i+'hotspot'+j]=false; top.right['exercise'+i+'hotspot'+j]=false;}}").append(ls).append("          for (i=1;i<=").append(appletcounter).append(";++i) if (top.Appletsvisited[i]!=null)").append(ls).append("            { top.Appletsvisited[i]=false; top.Appletspoints[i]=0; }\">").append(ls).append("       &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(ls).append("      </div>").append(ls).toString();
        }
        // Closes the form, the cell and the row, followed by a spacer row.
        html[i]=new StringBuffer(String.valueOf(html[i])).append("    </form>").append(ls).append("  </TD>").append(ls).append("</TR>").append(ls).append(ls).append("<TR><TD WIDTH=\"18%\"></TD><TD WIDTH=\"82%\">&nbsp;</TD></TR>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         CreateReferences
         ####################################################
         */
        
        i++;
        // Reference list: a definition list in the right column. The bibitem and bibitemNew
        // entries add DT and DD pairs inside it.
        type[i] = "literature";
        html[i] = new StringBuffer("<TR><TD></TD><TD WIDTH=\"82%\">").append(ls).append("<DL COMPACT><DD>").append(ls).toString();
        // Ends the list with a paragraph break and closes the row.
        html_close[i] = new StringBuffer("<P>").append(ls).append("</DL>").append(ls).append("</TD></TR>").append(ls).toString();
        
        /*
         ####################################################
         Structure commands
         ####################################################
         */
        
        // is ignored
        i++;
        // input produces no HTML here.
        type[i] = "input";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        // The bibliography environment itself produces no HTML. Its entries come from literature,
        // bibitem and bibitemNew.
        type[i] = "thebibliography";
        html[i] = "";
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "init"
         ####################################################
         */
        i++;
        // Module start page. It also sets the module name and header picture used by every later
        // page.
        type[i] = "init";
        if (i==commandPos)
        {
            // Newlines are removed because the name is placed inside quoted JavaScript strings and
            // in the title, where a line break would end the string literal.
            moduleName = element.parameter[5].replaceAll("\n","");
            imageName = element.parameter[6];
        }
        // For SCORM Learning Managment Systems
        if (!forSCORM)
        {
            // Outside SCORM this checks that the page is inside the frameset of the same module,
            // hides the back button, shows the forward button and records the page index.
            // Otherwise it reloads the top window at this node.
            str= new StringBuffer("if (top.moduleName == \"").append(moduleName).append("\")").append(ls).append("{").append(ls).append("  top.NavForw.location=\"../Navi/FrameBR.htm\";").append(ls).append("  top.NavBack.location=\"../Navi/FrameEmp.htm\";").append(ls).append("  top.SeitenIndex=").append(sectionNumber).append(";").append(ls).append("}").append(ls).append("else").append(ls).append("  top.location = \"../index.htm?").append(nodeNumber).append("\";").append(ls).toString();
        }
        else
            str= new StringBuffer("  loadPage();").append(ls).append("  var imagewin = new Array();").append(ls).toString();
        
        // Adds mps.css. The scripts set the DIV font size for Linux browsers that expose
        // document.tags, define UebFenster (opens the contents pop-up) and AufFenster (opens
        // node<worksheet>.htm as a worksheet pop-up), then set the page colour. The first argument
        // is shown as the large 180x283 picture.
        this.html[i] = new StringBuffer(String.valueOf(normalPageHead)).append("<link rel=\"stylesheet\" href=\"../CSS/mps.css\" type=\"text/css\">").append(ls).append("<script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("  agt = navigator.userAgent.toLowerCase();").append(ls).append("  if ((agt.indexOf(\"linux\") != -1) && (document.tags))").append(ls).append("    document.tags.DIV.fontSize = \"11pt\";").append(ls).append("</script>").append(ls).append(ls).append("<script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("  function UebFenster() {").append(ls).append("   UFenster =").append(ls).append("   window.open(\"../Navi/uebersic.htm\", \"Uebersicht\", \"left=10,top=10,width=590,height=380,scrollbars\");").append(ls).append("   UFenster.focus();").append(ls).append("  }").append(ls).append(ls).append("  function AufFenster() {").append(ls).append("   AFenster =").append(ls).append("   window.open(\"node").append(worksheet).append(".htm\", \"Arbeitsblatt\", \"left=100,top=110,width=600,height=420,scrollbars,menubar=yes\");").append(ls).append("   AFenster.focus();").append(ls).append("  }").append(ls).append(ls).append(str).append(ls).append("  document.bgColor = \"").append(colorToHex(mainFrame.normalTextBackgroundColor)).append("\" ;").append(ls).append("</script>").append(ls).append(ls).append("<table width=\"100%\" height=\"100%\" border=0 cellpadding=\"0\" cellspacing=\"0\">").append(ls).append("<tr><td height=\"20%\" align=right valign=top><a href=\"").append(mainFrame.projectLink).append("\" target=\"_top\"><img src=\"").append(mainFrame.projectLogo).append("\" border=0 alt=\"Zur ").append(mainFrame.projectName).append("-Startseite\"></a></td></tr>").append(ls).append(ls).append(ls).append("<tr><td align=\"left\" valign=\"bottom\" height=\"60%\">").append(ls).append(ls).append("<table border=0 cellpadding=\"0\" cellspacing=\"0\" height=\"283\" width=\"100%\">").append(ls).append("<tr height=\"283\">").append(ls).append(ls).append("<td align=\"right\" width=\"30%\"><IMG src=\"").append(element.parameter[0]).append("\" border=0 width=\"180\" height=\"283\" alt=\"\"></td>").append(ls).append(ls).append("<td valign=\"bottom\" align=left width=\"70%\">").append(ls).toString();
        
        // The title box uses the tiled start background for every style other than OptiV-Style,
        // and plain white for OptiV-Style.
        if (!mainFrame.designStyle.equals("OptiV-Style"))
            html[i]=new StringBuffer(String.valueOf(html[i])).append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=\"100%\" HEIGHT=\"283\" BACKGROUND=\"../Images/BgStart.gif\">").append(ls).toString();
        else
            html[i]=new StringBuffer(String.valueOf(html[i])).append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=\"100%\" HEIGHT=\"283\" BGCOLOR=\"#FFFFFF\">").append(ls).toString();
        // The second argument is the large title.
        html[i]=new StringBuffer(String.valueOf(html[i])).append("<tr><td valign=\"bottom\">&nbsp;&nbsp;&nbsp;<Font size=\"+2\">").append(element.parameter[1]).append("</Font><BR>").append(ls).append("&nbsp;&nbsp;&nbsp;").toString();
        // The third argument is shown in quotation marks below the title, and only when it is not
        // blank after trimming.
        if (!element.parameter[2].trim().equals("")) html[i]=new StringBuffer(String.valueOf(html[i])).append("\"").append(element.parameter[2]).append("\"").toString();
        html[i]=new StringBuffer(String.valueOf(html[i])).append("<BR>").append(ls).append("&nbsp;<P>").append(ls).append("&nbsp;&nbsp;&nbsp;").toString();
        // The contents link is omitted for SCORM, since UebFenster opens a page of the frameset
        // navigation.
        if (!forSCORM)
        {
            html[i]=new StringBuffer(String.valueOf(html[i])).append("<a href=\"javascript: UebFenster();\">Inhaltsverzeichnis</A>&nbsp;&nbsp;&nbsp;").toString();
        }
        // OptiV-Style links a PDF named after the last part of the module directory, so a
        // directory ending in "optics" gives "../optics.pdf". Other styles link the worksheet
        // pop-up instead.
        if (mainFrame.designStyle.equals("OptiV-Style"))
            html[i]=new StringBuffer(String.valueOf(html[i])).append("<a href=\"../").append(new File(mainFrame.moduleDir).getName()).append(".pdf\" target=\"_blank\">Druckversion</a>").toString();
        else
            html[i]=new StringBuffer(String.valueOf(html[i])).append("<a href=\"javascript: AufFenster();\">Arbeitsblatt</a>").toString();
        html[i]=new StringBuffer(String.valueOf(html[i])).append("<div align=right>&nbsp;&nbsp;").toString();
        if (!forSCORM)
        {
            // The "Los geht's!" link only exists outside SCORM. It loads the next page into
            // top.MainFrame using top.incSeite().
            html[i]=new StringBuffer(String.valueOf(html[i])).append("<A HREF=\"javascript:void(top.MainFrame.location='../'+top.incSeite());\"><Font size=\"-1\">Los geht's!&nbsp;&nbsp;</font></A>").toString();
        }
        // Footer line with the authors (fourth argument), the fifth argument and a mail link to
        // the project address.
        html[i]=new StringBuffer(String.valueOf(html[i])).append("</div></td>").append(ls).append("</tr></TABLE>").append(ls).append("</td>").append(ls).append(ls).append("</tr>").append(ls).append("</table>").append(ls).append(ls).append("</td></tr>").append(ls).append(ls).append("<tr><td height=\"20%\" align=left valign=top><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=5 WIDTH=500 height=39 BACKGROUND=\"../Images/BgAutor.gif\">").append(ls).append("<tr><td valign=\"bottom\"><div>Autor(en):&nbsp;&nbsp;").append(element.parameter[3]).append("&nbsp;&nbsp;-&nbsp;&nbsp;").append(element.parameter[4]).append("&nbsp;&nbsp;<A HREF=\"mailto:").append(mainFrame.projectEmailAddress).append("\"><img src=\"../Images/letter.gif\" border=0 alt=\"\"></A></div></td>").append(ls).append("</tr>").append(ls).append("</table>").append(ls).append("</td></tr>").append(ls).append(ls).append("</table>").append(ls).toString();
        // The closing part ends the BODY and the HTML document.
        html_close[i] = new StringBuffer(String.valueOf(ls)).append("</BODY>").append(ls).append("</HTML>").append(ls).toString();
        
        /*
         ####################################################
         Horizontal space commands
         ####################################################
         */
        
        i++;
        // htmlbreak and linebreak produce the same line break.
        type[i] = "htmlbreak";
        html[i] = new StringBuffer("<br>").append(ls).toString();
        html_close[i] = "";
        
        i++;
        type[i] = "par";
        // Paragraph start without a closing tag.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<p>").append(ls).toString();
        html_close[i] = "";
        
        i++;
        type[i] = "medskip";
        // Paragraph plus an extra line break, giving a larger gap.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<p>").append(ls).append("<br>").append(ls).toString();
        html_close[i] = "";
        
        i++;
        type[i] = "linebreak";
        html[i] = new StringBuffer("<br>").append(ls).toString();
        html_close[i] = "";
        
        i++;
        type[i] = "center";
        // No line separators are added, so the centring can wrap inline content.
        html[i] = "<center>";
        html_close[i] = "</center>";
        
        i++;
        type[i] = "quotation";
        html[i] = new StringBuffer("<BLOCKQUOTE>").append(ls).toString();
        html_close[i] = new StringBuffer("</BLOCKQUOTE>").append(ls).toString();
        
        i++;
        type[i] = "tabular";
        // Wraps the contents in a single-cell full-width table, which keeps them together. The
        // column layout is not reproduced.
        html[i] = new StringBuffer("<table width=\"100%\" border=0>").append(ls).append("<tr>").append(ls).append("<td>").append(ls).toString();
        html_close[i] = new StringBuffer(String.valueOf(ls)).append("</td>").append(ls).append("</tr>").append(ls).append("</table>").append(ls).toString();
        
       /*
         ####################################################
         Items commands
         ####################################################
         */
        
        i++;
        type[i] = "itemize";
        html[i] = new StringBuffer("<UL>").append(ls).toString();
        html_close[i] = new StringBuffer("</UL>").append(ls).toString();
        
        i++;
        type[i] = "enumerate";
        html[i] = new StringBuffer("<OL>").append(ls).toString();
        html_close[i] = new StringBuffer("</OL>").append(ls).toString();
        
        i++;
        type[i] = "item";
        // LI wraps each list item, with no line separator around it.
        html[i] = "<LI>";
        html_close[i] = "</LI>";
        
        /*
         ####################################################
         Table commands alignt to MP
         ####################################################
         */
        
        i++;
        type[i] = "mptable";
        // Nested tables give a framed table in the text background colour. The opening part leaves
        // a 1-pixel spacer cell open, so the first hc or dc closes it and opens the real first
        // cell.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<TABLE BORDER=0 WIDTH=\"100%\">").append(ls).append("<TR>").append(ls).append("<TD BGCOLOR=\"").append(colorToHex(mainFrame.normalTextBackgroundColor)).append("\">").append(ls).append("<TABLE CELLSPACING=3 BORDER=0 WIDTH=\"100%\">").append(ls).append("<TR>").append(ls).append("<TD WIDTH=1>").append(ls).toString();
        // Closes the open cell, adds a trailing 1-pixel cell and closes both tables.
        html_close[i] = new StringBuffer(String.valueOf(ls)).append("</td><td width=1>").append(ls).append("</TD>").append(ls).append("</TR>").append(ls).append("</TABLE>").append(ls).append("</TD>").append(ls).append("</TR>").append(ls).append("</TABLE>").append(ls).toString();
        
        /*
         ####################################################
         Table cell commands alignt to MP
         ####################################################
         */
        
        i++;
        type[i] = "hc";
        // Header cell: closes the cell before it and opens a grey one. This relies on a cell
        // always being open inside mptable.
        html[i] = new StringBuffer(String.valueOf(ls)).append("</td>").append(ls).append("<td bgcolor=\"#CCCCCC\">").append(ls).toString();
        html_close[i] = "";
        
        i++;
        type[i] = "dc";
        // Data cell: same as hc but with a white background.
        html[i] = new StringBuffer(String.valueOf(ls)).append("</td>").append(ls).append("<td bgcolor=\"#FFFFFF\">").append(ls).toString();
        html_close[i] = "";
        
        i++;
        type[i] = "eor";
        // End of row: closes the current cell, adds an empty cell, ends the row and opens a new
        // row with a spacer cell. This keeps the rule that a cell is always open.
        html[i] = new StringBuffer(String.valueOf(ls)).append("</td>").append(ls).append("<td>").append(ls).append("</td>").append(ls).append("</tr>").append(ls).append("<tr>").append(ls).append("<td>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Math environments
         ####################################################
         */
        
        i++;
        // The math environments below produce no HTML wrapper.
        type[i] = "align";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "align*";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "equation";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "equation*";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "eqnarray*";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "displaymath";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "math";
        html[i] = "";
        html_close[i] = "";
        
        /*
         ####################################################
         Image environments
         ####################################################
         */
        
        i++;
        // figure produces no wrapper. Its pictures come from image or extimage.
        type[i] = "figure";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "image";
        // Inline picture from the first argument, without border or alt text.
        html[i] = new StringBuffer("<img src=\"").append(element.parameter[0]).append("\" alt=\"\" border=0>").toString();
        html_close[i] = "";
        
        i++;
        type[i] = "extimage";
        // Outside SCORM the image and window arrays are addressed as "top." globals of the
        // frameset. For SCORM they are the page's own arrays declared in the page-head script.
        if (!forSCORM)
            str="top.";
        else
            str="";
        
        // The script preloads the picture into myImages[n]. The link opens it through openBild in
        // a window named by the second argument with spaces replaced by underscores ("Fig 1"
        // becomes "Fig_1"), stores the window in imagewin[n] and returns false so the link itself
        // is not followed. The third argument is the link text.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<SCRIPT language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("<!-- hide to non JavaScript browsers").append(ls).append("  ").append(str).append("myImages[").append(extimagecounter).append("] = new Image() ;").append(ls).append("  ").append(str).append("myImages[").append(extimagecounter).append("].src = \"").append(element.parameter[0]).append("\" ;").append(ls).append("// -->").append(ls).append("</SCRIPT>").append(ls).append("<A href=\"javascript:").append(str).append("myImages[").append(extimagecounter).append("].src\"").append(ls).append(" onClick=\"").append(str).append("myImages[").append(extimagecounter).append("].src ='").append(element.parameter[0]).append("'; ").append(str).append("imagewin[").append(extimagecounter).append("]=").append(str).append("openBild(").append(str).append("myImages[").append(extimagecounter).append("],'").append(element.parameter[1].replace(' ','_')).append("'); ").append(str).append("imagewin[").append(extimagecounter).append("].focus(); return false;\">").append(ls).append(" ").append(element.parameter[2]).append(ls).append("</A>").append(ls).toString();
        html_close[i] = "";
        // Incremented after the HTML is built, so this image used the old index, and extimage and
        // infopageref share the next index.
        if (i==commandPos) ++extimagecounter;
        
        i++;
        // definecolor produces no output. The colour it defines is read back through
        // labeledElements by textcolor.
        type[i] = "definecolor";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "textcolor";
        // Looks up the colour value stored for the label under "definecolor" and prefixes "#". The
        // second argument is the coloured text.
        html[i] = new StringBuffer("<FONT COLOR=\"#").append(mainFrame.labeledElements.getValueForLabel(element.parameter[0],"definecolor")).append("\">").append(element.parameter[1]).append("</FONT>").toString();
        html_close[i] = "";
                
        /*
         ####################################################
         Font environment
         ####################################################
         */
                
        i++;
        // The font switches below produce no HTML wrapper.
        type[i] = "high";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "texttt";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "sc";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "bf";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "it";
        html[i] = "";
        html_close[i] = "";
        
        /*
         ####################################################
         Jump to label
         ####################################################
         */
        
        i++;
        type[i] = "label";
        // Anchor that htmlref, hyperref and ref link to through node<n>.htm#label.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<A NAME=\"").append(element.parameter[0]).append("\"></A>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Things fpr LaTeX and HTML-Versions
         ####################################################
         */
        
        i++;
        // These produce no wrapper HTML in this class.
        type[i] = "onlyinhtml";
        html[i] = "";
        html_close[i] = "";
        
        i++;
        type[i] = "rawhtml";
        html[i] = "";
        html_close[i] = "";
        
        /*
         ####################################################
         cite
         ####################################################
         */
        
        i++;
        type[i] = "cite";
        // Links to the node holding the bibliography entry with "?back", which selects the
        // back-navigation page in the chapter scripts. The visible text is the entry label from
        // labeledElements.
        html[i] = new StringBuffer("[<A HREF=\"node").append(mainFrame.labeledElements.getValueForLabel(element.parameter[0],"bibitem")).append(".htm?back#").append(element.parameter[0]).append("\">").append(mainFrame.labeledElements.getBibitemEntryForLabel(element.parameter[0])).append("</A>]").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         bibitem
         ####################################################
         */
        
        i++;
        type[i] = "bibitem";
        // DT and DD pair with an anchor for cite links. The visible label is the entry's number
        // from labeledElements.
        html[i] = new StringBuffer("<P>").append(ls).append("<P></P><DT><A NAME=\"").append(element.parameter[0]).append("\">").append(mainFrame.labeledElements.getNumberForLabel(element.parameter[0],"bibitem")).append("</A>").append(ls).append("<DD>").toString();
        html_close[i] = "";
        
        i++;
        type[i] = "bibitemNew";
        // Like bibitem, but the visible label is the entry text from labeledElements instead of a
        // number.
        html[i] = new StringBuffer("<P>").append(ls).append("<P></P><DT><A NAME=\"").append(element.parameter[0]).append("\">").append(mainFrame.labeledElements.getBibitemEntryForLabel(element.parameter[0])).append("</A>").append(ls).append("<DD>").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Background of Table of Contents etc.
         ####################################################
         */
        
        i++;
        type[i] = "mpb";
        // A fixed hex colour value without "#", given as text rather than markup.
        html[i] = "e0e9f0";
        html_close[i] = "";
        
        /*
         ####################################################
         Date
         ####################################################
         */
        
        i++;
        type[i] = "today";
        // The pattern "MMMMM yyyy" gives the full month name in the default locale and the
        // four-digit year. It is recomputed on every call.
        html[i] = new SimpleDateFormat("MMMMM yyyy").format(new Date());
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "subpageref"
         ####################################################
         */
        
        i++;
        type[i] = "subpageref";
        str="";
        // Links to the node and anchor of the subpage whose label is the second argument, with an
        // info icon. The first argument is the link text.
        html[i] = new StringBuffer("<img src=\"../Images/info.jpg\" alt=\"\" border=0>&nbsp;<A HREF=\"node").append(mainFrame.labeledElements.getValueForLabel(element.parameter[1],"subpage")).append(".htm#").append(element.parameter[1]).append("\"").append(str).append(">").append(element.parameter[0]).append("</A>").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "infopageref"
         ####################################################
         */
        
        i++;
        // Info window link to an infopage, identified by the label in the fourth argument.
        type[i] = "infopageref";
        
        // For SCORM Learning Managment Systems
        if (!forSCORM)
            str=new StringBuffer("if (top) {top.imagewin[").append(extimagecounter).append("] = imagewin; top.imagewin[").append(extimagecounter).append("].focus();} ").toString();
        else
            str="";
        
        // onclick opens the page in a window named Infoseite<n>, sized by the second and third
        // arguments, and returns false so the href is not followed.
        html[i] = new StringBuffer("<a href=\"javascript:alert('JavaScript ist deaktiviert!');\" onclick=\"imagewin = window.open('node").append(mainFrame.labeledElements.getValueForLabel(element.parameter[3],"infopage")).append(".htm', 'Infoseite").append(extimagecounter).append("', 'left=100,top=110,width=").append(element.parameter[1]).append(",height=").append(element.parameter[2]).append(",scrollbars,menubar=no'); ").append(str).append("return false;\"><img src=\"../Images/info.jpg\" alt=\"\" border=0>&nbsp;").append(element.parameter[0]).append("</a>").toString();
        // The counter moves only after the HTML is built, like extimage, so the window index and
        // name use the old value.
        if (i==commandPos) ++extimagecounter;
        
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "layerlink"
         ####################################################
         */
        
        i++;
        type[i] = "layerlink";
        // Brings in the layer named by the first argument through movein. The second argument is
        // the link text.
        html[i] = new StringBuffer("<a href=\"Javascript:movein('").append(element.parameter[0]).append("');\">").append(element.parameter[1]).append("</a>").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "download"
         ####################################################
         */
        
        i++;
        type[i] = "download";
        // Opens the file in a new window or tab (target _blank). The second argument is the link
        // text.
        html[i] = new StringBuffer("<a href=\"").append(element.parameter[0]).append("\" target=\"_blank\"><img src=\"../Images/download.gif\" border=0>&nbsp;").append(element.parameter[1]).append("</a>").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "setAnswer"
         ####################################################
         */
        
        i++;
        type[i] = "setAnswer";
        // A text-input answer: the answer number rises first, so the input of the first answer
        // after exercise 2 is named "Answer21".
        if (i==commandPos)
        {
            answercounter++;
            // An empty points argument becomes "0", so the JavaScript assignment below stays valid
            // and the parse below adds nothing.
            if (element.parameter[2].equals("")) element.parameter[2] = "0";
            // Numeric character references in the expected answer are turned into characters
            // before the answer is put into a JavaScript string.
            element.parameter[0] = replaceSymbolsInJavaScriptString(element.parameter[0]);
            // Count points
            try
            {
                // Both sums rise by the same amount: "5" adds 5 to the exercise total and 5 to the
                // overall total. A non-numeric value throws at the first parse, so neither sum
                // changes, but the raw text is still written into the pointsmax assignment.
                pointsexercisecounter += Integer.parseInt(element.parameter[2]);
                pointscounter += Integer.parseInt(element.parameter[2]);
            }
            catch (Exception e) { }
        }
        
        // For SCORM Learning Managment Systems
        if (!forSCORM)
        {
            // Outside SCORM the top-frame score entries for this item are created only while
            // pointsmax is null, so scores survive reloading the page. If the item was already
            // answered correctly, the input is refilled with the text before the first "|": an
            // answer of "3|drei" shows "3".
            html[i] = new StringBuffer(String.valueOf(ls)).append("        &nbsp;<input type=\"text\" name=\"Answer").append(exercisecounter).append(answercounter).append("\" value=\"\" size=").append(element.parameter[1]).append(">").append(ls).append("        <img src=\"../Images/aw_no.gif\" name=\"AnswerImage").append(exercisecounter).append(answercounter).append("\" alt=\"\">").append(ls).append("          <script language=\"JavaScript\" type=\"text/javascript\">exercise").append(exercisecounter).append("answer[").append(answercounter).append("] = \"").append(element.parameter[0]).append("\";").append(ls).append("            if (top.pointsmax['exercise").append(exercisecounter).append("answer").append(answercounter).append("'] == null) {top.pointsmax['exercise").append(exercisecounter).append("answer").append(answercounter).append("']=").append(element.parameter[2]).append(";").append(ls).append("              top.points['exercise").append(exercisecounter).append("answer").append(answercounter).append("']=0;").append(ls).append("              top.visited['exercise").append(exercisecounter).append("answer").append(answercounter).append("']=false;").append(ls).append("              top.right['exercise").append(exercisecounter).append("answer").append(answercounter).append("']=false;}").append(ls).append("            if (top.right['exercise").append(exercisecounter).append("answer").append(answercounter).append("'])").append(ls).append("              {if ((pointer=exercise").append(exercisecounter).append("answer[").append(answercounter).append("].indexOf('|')) == -1)").append(ls).append("                pointer=exercise").append(exercisecounter).append("answer[").append(answercounter).append("].length;").append(ls).append("              document.Formular").append(formcounter).append(".Answer").append(exercisecounter).append(answercounter).append(".value=exercise").append(exercisecounter).append("answer[").append(answercounter).append("].slice(0, pointer);}").append(ls).append("          </script>").append(ls).toString();
        }
        // For SCORM Learning Managment Systems
        else
            html[i] = new StringBuffer(String.valueOf(ls)).append("        &nbsp;<input type=\"text\" name=\"Answer").append(exercisecounter).append(answercounter).append("\" value=\"\" size=").append(element.parameter[1]).append(">").append(ls).append("        <img src=\"../Images/aw_no.gif\" name=\"AnswerImage").append(exercisecounter).append(answercounter).append("\" alt=\"\">").append(ls).append("          <script language=\"JavaScript\" type=\"text/javascript\">exercise").append(exercisecounter).append("answer[").append(answercounter).append("] = \"").append(element.parameter[0]).append("\";").append(ls).append("            pointsmax['exercise").append(exercisecounter).append("answer").append(answercounter).append("']=").append(element.parameter[2]).append(";").append(ls).append("            if (isExerciseCorrect(\"exercise").append(exercisecounter).append("answer").append(answercounter).append("\"))").append(ls).append("            {").append(ls).append("              if ((pointer=exercise").append(exercisecounter).append("answer[").append(answercounter).append("].indexOf('|')) == -1)").append(ls).append("                pointer=exercise").append(exercisecounter).append("answer[").append(answercounter).append("].length;").append(ls).append("              document.Formular").append(formcounter).append(".Answer").append(exercisecounter).append(answercounter).append(".value=exercise").append(exercisecounter).append("answer[").append(answercounter).append("].slice(0, pointer);").append(ls).append("            }").append(ls).append("          </script>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "setAnswerNoImg"
         ####################################################
         */
        
        i++;
        type[i] = "setAnswerNoImg";
        // Same as setAnswer, including the counting, but without the status image after the input.
        if (i==commandPos)
        {
            answercounter++;
            if (element.parameter[2].equals("")) element.parameter[2] = "0";
            element.parameter[0] = replaceSymbolsInJavaScriptString(element.parameter[0]);
            // Count points
            try
            {
                pointsexercisecounter += Integer.parseInt(element.parameter[2]);
                pointscounter += Integer.parseInt(element.parameter[2]);
            }
            catch (Exception e) { }
        }
        
        // For SCORM Learning Managment Systems
        if (!forSCORM)
        {
            // Same script as setAnswer, without the AnswerImage element.
            html[i] = new StringBuffer(String.valueOf(ls)).append("        &nbsp;<input type=\"text\" name=\"Answer").append(exercisecounter).append(answercounter).append("\" value=\"\" size=").append(element.parameter[1]).append(">").append(ls).append("          <script language=\"JavaScript\" type=\"text/javascript\">exercise").append(exercisecounter).append("answer[").append(answercounter).append("] = \"").append(element.parameter[0]).append("\";").append(ls).append("            if (top.pointsmax['exercise").append(exercisecounter).append("answer").append(answercounter).append("'] == null) {top.pointsmax['exercise").append(exercisecounter).append("answer").append(answercounter).append("']=").append(element.parameter[2]).append(";").append(ls).append("              top.points['exercise").append(exercisecounter).append("answer").append(answercounter).append("']=0;").append(ls).append("              top.visited['exercise").append(exercisecounter).append("answer").append(answercounter).append("']=false;").append(ls).append("              top.right['exercise").append(exercisecounter).append("answer").append(answercounter).append("']=false;}").append(ls).append("            if (top.right['exercise").append(exercisecounter).append("answer").append(answercounter).append("'])").append(ls).append("              {if ((pointer=exercise").append(exercisecounter).append("answer[").append(answercounter).append("].indexOf('|')) == -1)").append(ls).append("                pointer=exercise").append(exercisecounter).append("answer[").append(answercounter).append("].length;").append(ls).append("              document.Formular").append(formcounter).append(".Answer").append(exercisecounter).append(answercounter).append(".value=exercise").append(exercisecounter).append("answer[").append(answercounter).append("].slice(0, pointer);}").append(ls).append("          </script>").append(ls).toString();
        }
        // For SCORM Learning Managment Systems
        else
            html[i] = new StringBuffer(String.valueOf(ls)).append("        &nbsp;<input type=\"text\" name=\"Answer").append(exercisecounter).append(answercounter).append("\" value=\"\" size=").append(element.parameter[1]).append(">").append(ls).append("          <script language=\"JavaScript\" type=\"text/javascript\">exercise").append(exercisecounter).append("answer[").append(answercounter).append("] = \"").append(element.parameter[0]).append("\";").append(ls).append("            pointsmax['exercise").append(exercisecounter).append("answer").append(answercounter).append("']=").append(element.parameter[2]).append(";").append(ls).append("            if (isExerciseCorrect(\"exercise").append(exercisecounter).append("answer").append(answercounter).append("\"))").append(ls).append("            {").append(ls).append("              if ((pointer=exercise").append(exercisecounter).append("answer[").append(answercounter).append("].indexOf('|')) == -1)").append(ls).append("                pointer=exercise").append(exercisecounter).append("answer[").append(answercounter).append("].length;").append(ls).append("              document.Formular").append(formcounter).append(".Answer").append(exercisecounter).append(answercounter).append(".value=exercise").append(exercisecounter).append("answer[").append(answercounter).append("].slice(0, pointer);").append(ls).append("            }").append(ls).append("          </script>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "setAnswerSimple"
         ####################################################
         */
        
        i++;
        // Self-contained answer check with its own form. It does not join the exercise scoring.
        type[i] = "setAnswerSimple";
        if (i==commandPos)
        {
            // Here the expected answer is the second argument, and it is decoded before being
            // written into a JavaScript string.
            element.parameter[1] = replaceSymbolsInJavaScriptString(element.parameter[1]);
            answercounter++;
        }
        
        // The "Kontrolle" button splits the expected answer at each "|" and compares the input
        // with each alternative by exact string equality. With "3|drei", entering "drei" fails on
        // "3", then matches "drei" and shows the good image. Names use only answercounter, without
        // the exercise number.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<form method=\"Get\" onSubmit=\"return false;\" action=\"\">").append(ls).append("  ").append(element.parameter[0]).append(ls).append("  &nbsp;<input type=\"text\" name=\"Answer").append(answercounter).append("\" value=\"\" size=").append(element.parameter[2]).append(">").append(ls).append("        <script language=\"JavaScript\" type=\"text/javascript\">answer").append(answercounter).append(" = \"").append(element.parameter[1]).append("\";</script>").append(ls).append("  <input type=\"button\" name=\"Knopf\" value=\"Kontrolle\"").append(ls).append("       onClick=\"answerstring=answer").append(answercounter).append(";").append(ls).append("           pointer=answerstring.indexOf('|');").append(ls).append("           if (pointer > -1)").append(ls).append("           {").append(ls).append("             answer=answerstring.slice(0, pointer);").append(ls).append("             answerstring=answerstring.slice(pointer+1, answerstring.length);").append(ls).append("           }").append(ls).append("           else").append(ls).append("           {").append(ls).append("             answer=answerstring;").append(ls).append("             answerstring='';").append(ls).append("           }").append(ls).append("           answerok=false;").append(ls).append("           for (;;)").append(ls).append("           {").append(ls).append("             if (this.form['Answer").append(answercounter).append("'].value == answer)").append(ls).append("             {").append(ls).append("               answerok=true;").append(ls).append("               break;").append(ls).append("             }").append(ls).append("             pointer=answerstring.indexOf('|');").append(ls).append("             if (pointer == -1)").append(ls).append("             {").append(ls).append("               if (answerstring == '')").append(ls).append("                 break;").append(ls).append("               else").append(ls).append("               {").append(ls).append("                 answer=answerstring;").append(ls).append("                 answerstring='';").append(ls).append("               }").append(ls).append("             }").append(ls).append("             else").append(ls).append("             {").append(ls).append("               answer=answerstring.slice(0, pointer);").append(ls).append("               answerstring=answerstring.slice(pointer+1, answerstring.length);").append(ls).append("             }").append(ls).append("           }").append(ls).append(ls).append("         if (answerok)").append(ls).append("           document.AnswerImage").append(answercounter).append(".src = '../Images/aw_good.gif';").append(ls).append("         else").append(ls).append("           document.AnswerImage").append(answercounter).append(".src = '../Images/aw_bad.gif';").append(ls).append("         return false;\">").append(ls).append("  <img src=\"../Images/aw_no.gif\" name=\"AnswerImage").append(answercounter).append("\" alt=\"\">").append(ls).append("</form>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Start of the multiplechoice
         ####################################################
         */
        i++;
        type[i] = "multiplechoice";
        if (i==commandPos)
        {
            // A choice block starts a new choice numbering, so its setChoice items count from 1.
            multiplechoicecounter++;
            choicecounter = 0;
            
            // Empty points become "0" for the same reason as in setAnswer, and a non-numeric value
            // leaves both sums unchanged.
            if (element.parameter[1].equals("")) element.parameter[1] = "0";
            try
            {
                pointsexercisecounter += Integer.parseInt(element.parameter[1]);
                pointscounter += Integer.parseInt(element.parameter[1]);
            }
            catch (Exception e) { }
        }
        
        // For SCORM Learning Managment Systems
        if (!forSCORM)
        {
            // Creates the JavaScript array that the choices fill, keyed by exercise and block
            // number. Outside SCORM the top-frame score entries are created only once, while
            // pointsmax is still null.
            html[i] = new StringBuffer(String.valueOf(ls)).append("     <table border=0>").append(ls).append("      <tr>").append(ls).append("        <td>").append(element.parameter[0]).append("&nbsp;</td>").append(ls).append("        <td><script language=\"JavaScript\" type=\"text/javascript\">exercise").append(exercisecounter).append("multiplechoice[").append(multiplechoicecounter).append("] = new Array();").append(ls).append("              if (top.pointsmax['exercise").append(exercisecounter).append("multiplechoice").append(multiplechoicecounter).append("'] == null) {top.pointsmax['exercise").append(exercisecounter).append("multiplechoice").append(multiplechoicecounter).append("']=").append(element.parameter[1]).append(";").append(ls).append("                top.points['exercise").append(exercisecounter).append("multiplechoice").append(multiplechoicecounter).append("']=0;").append(ls).append("                top.visited['exercise").append(exercisecounter).append("multiplechoice").append(multiplechoicecounter).append("']=false;").append(ls).append("                top.right['exercise").append(exercisecounter).append("multiplechoice").append(multiplechoicecounter).append("']=false;}</script>").append(ls).append("          <table border=0>").append(ls).toString();
        }
        // For SCORM Learning Managment Systems
        else
            html[i] = new StringBuffer(String.valueOf(ls)).append("     <table border=0>").append(ls).append("      <tr>").append(ls).append("        <td>").append(element.parameter[0]).append("&nbsp;</td>").append(ls).append("        <td><script language=\"JavaScript\" type=\"text/javascript\">exercise").append(exercisecounter).append("multiplechoice[").append(multiplechoicecounter).append("] = new Array();").append(ls).append("              pointsmax['exercise").append(exercisecounter).append("multiplechoice").append(multiplechoicecounter).append("']=").append(element.parameter[1]).append(";</script>").append(ls).append("          <table border=0>").append(ls).toString();
        
        // For SCORM Learning Managment Systems
        if (!forSCORM)
        {
            // When the block was already solved, every choice whose stored value is true is
            // checked again. A checkbox is found by its own name "Choice"+exercise+block+i, and a
            // radio group, which shares one name, is found by position i-1.
            html_close[i] = new StringBuffer(String.valueOf(ls)).append("          </table>").append(ls).append("        </td>").append(ls).append("        <td><img src=\"../Images/aw_no.gif\" name=\"MultipleChoiceImage").append(exercisecounter).append(multiplechoicecounter).append("\" alt=\"\">").append(ls).append("          <script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("            if (top.right['exercise").append(exercisecounter).append("multiplechoice").append(multiplechoicecounter).append("'])").append(ls).append("              for (i=1;i<=exercise").append(exercisecounter).append("multiplechoice[").append(multiplechoicecounter).append("].length;++i)").append(ls).append("                if (exercise").append(exercisecounter).append("multiplechoice[").append(multiplechoicecounter).append("][i])").append(ls).append("                  if (document.Formular").append(formcounter).append("['Choice").append(exercisecounter).append(multiplechoicecounter).append("'+i] != null)").append(ls).append("                    document.Formular").append(formcounter).append("['Choice").append(exercisecounter).append(multiplechoicecounter).append("'+i].checked=true;").append(ls).append("                  else").append(ls).append("                    document.Formular").append(formcounter).append("['Choice").append(exercisecounter).append(multiplechoicecounter).append("'][i-1].checked=true;").append(ls).append("          </script>").append(ls).append("        </td>").append(ls).append("      </tr>").append(ls).append("     </table>").append(ls).toString();
        }
        // For SCORM Learning Managment Systems
        else
            html_close[i] = new StringBuffer(String.valueOf(ls)).append("          </table>").append(ls).append("        </td>").append(ls).append("        <td><img src=\"../Images/aw_no.gif\" name=\"MultipleChoiceImage").append(exercisecounter).append(multiplechoicecounter).append("\" alt=\"\">").append(ls).append("          <script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("            if (isExerciseCorrect(\"exercise").append(exercisecounter).append("multiplechoice").append(multiplechoicecounter).append("\"))").append(ls).append("            {").append(ls).append("              for (i=1;i<=exercise").append(exercisecounter).append("multiplechoice[").append(multiplechoicecounter).append("].length;++i)").append(ls).append("                if (exercise").append(exercisecounter).append("multiplechoice[").append(multiplechoicecounter).append("][i])").append(ls).append("                  if (document.Formular").append(formcounter).append("['Choice").append(exercisecounter).append(multiplechoicecounter).append("'+i] != null)").append(ls).append("                    document.Formular").append(formcounter).append("['Choice").append(exercisecounter).append(multiplechoicecounter).append("'+i].checked=true;").append(ls).append("                  else").append(ls).append("                    document.Formular").append(formcounter).append("['Choice").append(exercisecounter).append(multiplechoicecounter).append("'][i-1].checked=true;").append(ls).append("            }").append(ls).append("          </script>").append(ls).append("        </td>").append(ls).append("      </tr>").append(ls).append("     </table>").append(ls).toString();
        
        /*
         ####################################################
         Multiple Choice Auswahl
         ####################################################
         */
        i++;
        // A checkbox choice. The first argument is the label.
        type[i] = "setChoice";
        if (i==commandPos)
        {
            choicecounter++;
        }
        // The second argument is written unquoted as a JavaScript expression into the block's
        // array at this choice's index. The restore script checks choices whose value is true.
        html[i] = new StringBuffer(String.valueOf(ls)).append("          <tr><td valign=\"top\">").append(ls).append("            <input type=\"checkbox\" name=\"Choice").append(exercisecounter).append(multiplechoicecounter).append(choicecounter).append("\">").append(ls).append("          </td><td>").append(ls).append("            ").append(element.parameter[0]).append(ls).append("            <script language=\"JavaScript\" type=\"text/javascript\">exercise").append(exercisecounter).append("multiplechoice[").append(multiplechoicecounter).append("][").append(choicecounter).append("] = ").append(element.parameter[1]).append(";</script>").append(ls).append("          </td></tr>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Single Choice Auswahl
         ####################################################
         */
        i++;
        // A radio choice. All choices of a block share the name "Choice"+exercise+block, so the
        // browser allows only one selection.
        type[i] = "setSingleChoice";
        if (i==commandPos)
        {
            choicecounter++;
        }
        // Same array entry as setChoice, so the restore script works for both kinds.
        html[i] = new StringBuffer(String.valueOf(ls)).append("          <tr><td valign=\"top\">").append(ls).append("            <input type=\"radio\" name=\"Choice").append(exercisecounter).append(multiplechoicecounter).append("\">").append(ls).append("          </td><td>").append(ls).append("            ").append(element.parameter[0]).append(ls).append("            <script language=\"JavaScript\" type=\"text/javascript\">exercise").append(exercisecounter).append("multiplechoice[").append(multiplechoicecounter).append("][").append(choicecounter).append("] = ").append(element.parameter[1]).append(";</script>").append(ls).append("          </td></tr>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Beginn einer Hotspotaufgabe
         ####################################################
         */
        i++;
        type[i] = "hotspot";
        // Hotspot task: the user picks one of several images. Image numbering restarts at 1.
        if (i==commandPos)
        {
            hotspotcounter++;
            hotspotimagecounter = 0;
            
            // Empty points become "0"; a non-numeric value leaves both sums unchanged, as in
            // setAnswer.
            if (element.parameter[1].equals("")) element.parameter[1] = "0";
            try
            {
                pointsexercisecounter += Integer.parseInt(element.parameter[1]);
                pointscounter += Integer.parseInt(element.parameter[1]);
            }
            catch (Exception e) { }
        }
        
        // For SCORM Learning Managment Systems
        if (!forSCORM)
        {
            // The first argument is written unquoted as the expected image number. Outside SCORM
            // the top-frame score entries are created only once. The opening part then opens a
            // one-row table for the images.
            html[i] = new StringBuffer("     <script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("       exercise").append(exercisecounter).append("answerhotspot[").append(hotspotcounter).append("] = ").append(element.parameter[0]).append(";").append(ls).append("       if (top.pointsmax['exercise").append(exercisecounter).append("hotspot").append(hotspotcounter).append("'] == null)").append(ls).append("       {").append(ls).append("         top.pointsmax['exercise").append(exercisecounter).append("hotspot").append(hotspotcounter).append("']=").append(element.parameter[1]).append(";").append(ls).append("         top.points['exercise").append(exercisecounter).append("hotspot").append(hotspotcounter).append("']=0;").append(ls).append("         top.visited['exercise").append(exercisecounter).append("hotspot").append(hotspotcounter).append("']=false;").append(ls).append("         top.right['exercise").append(exercisecounter).append("hotspot").append(hotspotcounter).append("']=false;").append(ls).append("       }").append(ls).append("     </script>").append(ls).append("     <table>").append(ls).append("     <tr>").append(ls).toString();
        }
        // For SCORM Learning Managment Systems
        else
            html[i] = new StringBuffer("     <script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("       exercise").append(exercisecounter).append("answerhotspot[").append(hotspotcounter).append("] = ").append(element.parameter[0]).append(";").append(ls).append("       pointsmax['exercise").append(exercisecounter).append("hotspot").append(hotspotcounter).append("']=").append(element.parameter[1]).append(";").append(ls).append("     </script>").append(ls).append("     <table>").append(ls).append("     <tr>").append(ls).toString();
        
        // Defines exercise<e>hotspot<h>(selection), which records the choice in the hotspot array
        // and marks the chosen image. Browsers exposing document.layers get a positioned border
        // copy, and others get a grey border while the previous choice's border turns white.
        // Element ids concatenate the numbers: exercise 1, hotspot 2, image 3 gives
        // "HotSpotFrame123".
        html_close[i] = new StringBuffer("     </tr>").append(ls).append("     </table>").append(ls).append("     <script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("     function exercise").append(exercisecounter).append("hotspot").append(hotspotcounter).append("(selection)").append(ls).append("     {").append(ls).append("       if (document.layers)").append(ls).append("       {").append(ls).append("         if (exercise").append(exercisecounter).append("hotspot[").append(hotspotcounter).append("] != null)").append(ls).append("         {").append(ls).append("           frame = new getObj(\"HotSpotBorderFrame").append(exercisecounter).append(hotspotcounter).append("\" + exercise").append(exercisecounter).append("hotspot[").append(hotspotcounter).append("]);").append(ls).append("           frame.style.visibility = \"hidden\";").append(ls).append("         }").append(ls).append("         frame = new getObj(\"HotSpotBorderFrame").append(exercisecounter).append(hotspotcounter).append("\" + selection);").append(ls).append("         pictureFrame = new getObj(\"HotSpotBorderFrame").append(exercisecounter).append(hotspotcounter).append("\" + selection);").append(ls).append("         setElementPosition ( \"HotSpotFrame").append(exercisecounter).append(hotspotcounter).append("\" + selection , \"HotSpotBorderFrame").append(exercisecounter).append(hotspotcounter).append("\" + selection , 0 , 0 );").append(ls).append("         frame.style.visibility = \"visible\";").append(ls).append("         exercise").append(exercisecounter).append("hotspot[").append(hotspotcounter).append("] = selection;").append(ls).append("         return;").append(ls).append("       }").append(ls).append("       if (exercise").append(exercisecounter).append("hotspot[").append(hotspotcounter).append("] != null)").append(ls).append("       {").append(ls).append("         frame = new getObj(\"HotSpotFrame").append(exercisecounter).append(hotspotcounter).append("\" + exercise").append(exercisecounter).append("hotspot[").append(hotspotcounter).append("]);").append(ls).append("         frame.style.borderColor = \"white\";").append(ls).append("       }").append(ls).append("       frame = new getObj(\"HotSpotFrame").append(exercisecounter).append(hotspotcounter).append("\" + selection);").append(ls).append("       frame.style.border = \"solid gray 3px\";").append(ls).append("       exercise").append(exercisecounter).append("hotspot[").append(hotspotcounter).append("] = selection;").append(ls).append("     }").append(ls).toString();
        
        // For SCORM Learning Managment Systems
        if (!forSCORM)
        {
            // If the task was solved before, the selection function is called with the expected
            // image, so the right image is marked again after reloading.
            html_close[i] = new StringBuffer(String.valueOf(html_close[i])).append("     if (top.right['exercise").append(exercisecounter).append("hotspot").append(hotspotcounter).append("'])").append(ls).append("       exercise").append(exercisecounter).append("hotspot").append(hotspotcounter).append("(exercise").append(exercisecounter).append("answerhotspot[").append(hotspotcounter).append("]);").append(ls).append("     </script>").append(ls).toString();
        }
        // For SCORM Learning Managment Systems
        else
            html_close[i] = new StringBuffer(String.valueOf(html_close[i])).append("     if (isExerciseCorrect(\"exercise").append(exercisecounter).append("hotspot").append(hotspotcounter).append("\"))").append(ls).append("       exercise").append(exercisecounter).append("hotspot").append(hotspotcounter).append("(exercise").append(exercisecounter).append("answerhotspot[").append(hotspotcounter).append("]);").append(ls).append("     </script>").append(ls).toString();
        
        /*
         ####################################################
         Auswahlbild für Hotspotaufgabe
         ####################################################
         */
        i++;
        type[i] = "setHotspotImage";
        // Numbered from 1, matching the selection value the expected answer refers to.
        if (i==commandPos) hotspotimagecounter++;
        // Each image sits in a bordered div whose link calls the selection function with this
        // image's number, with a hidden absolutely positioned copy that serves as the border in
        // document.layers browsers.
        html[i] = new StringBuffer("         <td>").append(ls).append("           <div id=\"HotSpotFrame").append(exercisecounter).append(hotspotcounter).append(hotspotimagecounter).append("\" style=\"position:relative; border:solid white 3px;\">").append(ls).append("             <a href=\"javascript:exercise").append(exercisecounter).append("hotspot").append(hotspotcounter).append("(").append(hotspotimagecounter).append(")\">").append(ls).append("               <img src=\"").append(element.parameter[0]).append("\" border=\"0\" alt=\"Auswahl per Mausklick\" title=\"Auswahl per Mausklick\">").append(ls).append("             </a>").append(ls).append("           </div>").append(ls).append("           <div id=\"HotSpotBorderFrame").append(exercisecounter).append(hotspotcounter).append(hotspotimagecounter).append("\" style=\"border:solid gray 3px; visibility:hidden; position:absolute;\">").append(ls).append("             <img src=\"").append(element.parameter[0]).append("\">").append(ls).append("           </div>").append(ls).append("         </td>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Zeigt Punkte für Aufgabengruppe an
         ####################################################
         */
        i++;
        type[i] = "showPoints";
        // Read-only points box named pointsexercise<n>. The possible points are
        // pointsexercisecounter as summed so far in this exercise.
        html[i] = new StringBuffer(String.valueOf(ls)).append("      <table border=0>").append(ls).append("       <tr><td>&nbsp;</td></tr>").append(ls).append("       <tr>").append(ls).append("        <td>").append(ls).append("         Du hast&nbsp;<input type=\"text\" name=\"pointsexercise").append(exercisecounter).append("\" value=\"\" size=3 onFocus=\"this.blur();\"> von&nbsp;").append(pointsexercisecounter).append(" m&ouml;glichen Punkten erreicht.").append(ls).append("        </td>").append(ls).append("       </tr>").append(ls).append("      </table>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Punkte-Button für Aufgabengruppe
         ####################################################
         */
        i++;
        // Check button for an exercise group, which also starts the next group.
        type[i] = "setButton";
        
        // For SCORM Learning Managment Systems
        if (!forSCORM)
            str="evaluateExercises";
        else
            str="evaluateExercisesForLMS";
        
        // The button calls the evaluation function with the current exercise number and the
        // button's form before the counter moves below.
        html[i] = new StringBuffer(String.valueOf(ls)).append("      <table border=0>").append(ls).append("       <tr><td>&nbsp;</td></tr>").append(ls).append("       <tr>").append(ls).append("        <td><input type=\"button\" name=\"Knopf\" value=\"Kontrolle\"").append(ls).append("         onClick=\"").append(str).append("(").append(exercisecounter).append(", this.form);\">").append(ls).append("        </td>").append(ls).append("        <td><img src=\"../Images/amwk.gif\" name=\"ExerciseImage").append(exercisecounter).append("\" alt=\"\"></td>").append(ls).append("       </tr>").append(ls).append("       <tr><td>&nbsp;</td></tr>").append(ls).append("      </table>").append(ls).toString();
        // Advances to a new exercise group without raising formcounter, so the following items
        // stay in the same form but use the next exercise number.
        if (i==commandPos)
        {
            exercisecounter++;
            pointsexercisecounter = 0;
            answercounter = 0;
            multiplechoicecounter = 0;
            hotspotcounter = 0;
        }
        // Declares the arrays for the new exercise number, so items after the button fill fresh
        // arrays: after exercise 1 the script creates exercise2answer and the others.
        html[i]=new StringBuffer(String.valueOf(html[i])).append("      <script language=\"JavaScript\" type=\"text/javascript\">exercise").append(exercisecounter).append("answer = new Array(); exercise").append(exercisecounter).append("multiplechoice = new Array(); exercise").append(exercisecounter).append("hotspot = new Array(); exercise").append(exercisecounter).append("answerhotspot = new Array();</script>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Includier diaschow
         ####################################################
         */
        i++;
        // Slideshow without its own table row. Its arguments are shifted by one compared with
        // slideshow: name first, then width and height.
        type[i] = "includeSlideshow";
        if (i==commandPos)
        {
            // Registers the name like slideshow does, but leaves filmcounter unchanged.
            slideshowVector.add(element.parameter[0]);
            currentfilm = slideshowVector.indexOf(element.parameter[0])+1;
            
            // Height minus 30 pixels for the button row, as in slideshow.
            try { dummy=Integer.parseInt(element.parameter[2])-30; }
            catch (Exception e) {}
        }
        
        // Same frame area and buttons as slideshow, without the surrounding row and heading.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<table width=\"").append(element.parameter[1]).append("\" height=\"").append(element.parameter[2]).append("\" border=").append(draftflag).append(" cellpadding=2 cellspacing=1>").append(ls).append("  <tr>").append(ls).append("    <td align=left valign=top height=").append(dummy).append("><div id=\"filmlayer").append(currentfilm).append("\" class=\"film\">&#160;</div></td>").append(ls).append("  </tr>").append(ls).append("  <tr>").append(ls).append("    <td align=left valign=bottom height=30>").append(ls).append("      <a href=\"Javascript:prevFrame(film[").append(currentfilm).append("],filmFrames[").append(currentfilm).append("]); if (film[").append(currentfilm).append("][0]<film[").append(currentfilm).append("].length-1) filmbutton('filmlayer").append(currentfilm).append("_right',right_normal); if (film[").append(currentfilm).append("][0]<=3) filmbutton('filmlayer").append(currentfilm).append("_left',left_no);\" onMouseover=\"if (film[").append(currentfilm).append("][0]>3) filmbutton('filmlayer").append(currentfilm).append("_left',left_over);\" onMousedown=\"if (film[").append(currentfilm).append("][0]>3) filmbutton('filmlayer").append(currentfilm).append("_left',left_down);\" onMouseup=\"if (film[").append(currentfilm).append("][0]>3) filmbutton('filmlayer").append(currentfilm).append("_left',left_over);\" onMouseout=\"if (film[").append(currentfilm).append("][0]>3) filmbutton('filmlayer").append(currentfilm).append("_left',left_normal);\"><img name=\"filmlayer").append(currentfilm).append("_left\" src=\"../Images/left_0.gif\" width=28 height=28 border=0 alt=\"zur&uuml;ck\"></A>").append(ls).append("      <a href=\"Javascript:resetFilm(film[").append(currentfilm).append("],filmFrames[").append(currentfilm).append("]); nextFrame(film[").append(currentfilm).append("],filmFrames[").append(currentfilm).append("]); filmbutton('filmlayer").append(currentfilm).append("_left',left_no); filmbutton('filmlayer").append(currentfilm).append("_right',right_normal);\" onMouseover=\"filmbutton('filmlayer").append(currentfilm).append("_up',up_over);\" onMousedown=\"filmbutton('filmlayer").append(currentfilm).append("_up',up_down);\" onMouseup=\"filmbutton('filmlayer").append(currentfilm).append("_up',up_over);\" onMouseout=\"filmbutton('filmlayer").append(currentfilm).append("_up',up_normal);\"><img name=\"filmlayer").append(currentfilm).append("_up\" src=\"../Images/up_n.gif\" width=28 height=28 border=0 alt=\"reset\"></A>").append(ls).append("      <a href=\"Javascript:nextFrame(film[").append(currentfilm).append("],filmFrames[").append(currentfilm).append("]); if (film[").append(currentfilm).append("][0]>3) filmbutton('filmlayer").append(currentfilm).append("_left',left_normal); if (film[").append(currentfilm).append("][0]>=film[").append(currentfilm).append("].length-1) filmbutton('filmlayer").append(currentfilm).append("_right',right_no);\" onMouseover=\"if (film[").append(currentfilm).append("][0]<film[").append(currentfilm).append("].length-1) filmbutton('filmlayer").append(currentfilm).append("_right',right_over);\" onMousedown=\"if (film[").append(currentfilm).append("][0]<film[").append(currentfilm).append("].length-1) filmbutton('filmlayer").append(currentfilm).append("_right',right_down);\" onMouseup=\"if (film[").append(currentfilm).append("][0]<film[").append(currentfilm).append("].length-1) filmbutton('filmlayer").append(currentfilm).append("_right',right_over);\" onMouseout=\"if (film[").append(currentfilm).append("][0]<film[").append(currentfilm).append("].length-1) filmbutton('filmlayer").append(currentfilm).append("_right',right_normal);\"><img name=\"filmlayer").append(currentfilm).append("_right\" src=\"../Images/right_n.gif\" width=28 height=28 border=0 alt=\"vor\"></A>").append(ls).toString();
        if (draftflag == 1)
            html[i]=new StringBuffer(String.valueOf(html[i])).append("      <font color=\"#FF0000\">&nbsp;").append(element.parameter[0]).append("</font>").append(ls).toString();
        html[i]=new StringBuffer(String.valueOf(html[i])).append("    </td>").append(ls).append("  </tr>").append(ls).append("</table>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Element definieren
         ####################################################
         */
        i++;
        type[i] = "defineElement";
        // Div holding the fourth argument as content, with the size from the second and third
        // arguments, followed by a second div "<name>_label" showing the name. Frame commands
        // address both through the first argument.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<div id=\"").append(element.parameter[0]).append("\" class=\"element\">").append(ls).append("  <table width=\"").append(element.parameter[1]).append("\" height=\"").append(element.parameter[2]).append("\" border=").append(draftflag).append(" cellpadding=0 cellspacing=0>").append(ls).append("    <tr>").append(ls).append("      <td valign=top> ").append(ls).append("        <table width=\"").append(element.parameter[1]).append("\" height=\"").append(element.parameter[2]).append("\" BORDER=0 CELLPADDING=0 CELLSPACING=0>").append(ls).append("          <tr>").append(ls).append("            <td align=left valign=top>").append(ls).append("              <div>").append(ls).append("                ").append(element.parameter[3]).append(ls).append("              </div>").append(ls).append("            </td>  ").append(ls).append("            <td align=right valign=top></td>").append(ls).append("          </tr>").append(ls).append("        </table>").append(ls).append("      </td> ").append(ls).append("    </tr> ").append(ls).append("  </table>").append(ls).append("</div>").append(ls).append("<div id=\"").append(element.parameter[0]).append("_label\" class=\"element\">").append(element.parameter[0]).append("</div> ").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Setze Position des Elements
         ####################################################
         */
        i++;
        type[i] = "setElementPosition";
        // Appends "SEP:name,x,y;" to the current frame string. With name "ball", x 10 and y 20 in
        // film 1, frame 3, the line is film[1][3] += "SEP:ball,10,20;".
        html[i] = new StringBuffer("film[").append(currentfilm).append("][").append(framecounter).append("] += \"SEP:").append(element.parameter[0]).append(",").append(element.parameter[1]).append(",").append(element.parameter[2]).append(";\";").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Element anzeigen
         ####################################################
         */
        i++;
        type[i] = "showElement";
        // Appends "SE:name;" to the current frame, marking the element as shown in that frame.
        html[i] = new StringBuffer("film[").append(currentfilm).append("][").append(framecounter).append("] += \"SE:").append(element.parameter[0]).append(";\";").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Element verstecken
         ####################################################
         */
        i++;
        type[i] = "hideElement";
        // Appends "HE:name;" to the current frame, marking the element as hidden in that frame.
        html[i] = new StringBuffer("film[").append(currentfilm).append("][").append(framecounter).append("] += \"HE:").append(element.parameter[0]).append(";\";").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Bewege Element
         ####################################################
         */
        i++;
        type[i] = "moveElement";
        // Appends "ME:name,x,y;" to the current frame, the move counterpart of setElementPosition.
        html[i] = new StringBuffer("film[").append(currentfilm).append("][").append(framecounter).append("] += \"ME:").append(element.parameter[0]).append(",").append(element.parameter[1]).append(",").append(element.parameter[2]).append(";\";").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         nextFrame
         ####################################################
         */
        i++;
        type[i] = "nextframe";
        // The frame index rises before the statement is built, so the statement starts the new
        // frame with an empty string that the following element commands extend.
        if (i==commandPos) ++framecounter;
        html[i] = new StringBuffer("film[").append(currentfilm).append("][").append(framecounter).append("] = \"\";").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Show first element
         ####################################################
         */
        i++;
        type[i] = "showFirstElement";
        // Advances the film once when the page loads, so its first frame is shown without a click.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("verified_nextFrame(film[").append(currentfilm).append("], filmFrames[").append(currentfilm).append("]);").append(ls).append("</script>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Show last element
         ####################################################
         */
        i++;
        type[i] = "showLastElement";
        // After a 200 ms delay, sets the slideshow picture to lastElement.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("window.setTimeout(\"document.filmlayerImg").append(currentfilm).append(".src = '").append(lastElement).append("'\", 200);").append(ls).append("</script>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Setze Text als Element
         ####################################################
         */
        i++;
        type[i] = "setTextElement";
        // Raised before building, so the first text entry gets 1.
        if (i==commandPos) slideshowcounter++;
        // The link resets the picture to the placeholder and jumps to frame slideshowcounter+2.
        // The first entry writes "1+2", which JavaScript evaluates to 3, the first frame slot set
        // up by slideshowScript.
        html[i] = new StringBuffer(String.valueOf(ls)).append("  <tr>").append(ls).append("    <td align=left valign=top>").append(ls).append("      <a href=\"Javascript:document.filmlayerImg").append(currentfilm).append(".src = '../Images/PfeilD.gif'; randomFrame(film[").append(currentfilm).append("],filmFrames[").append(currentfilm).append("],").append(slideshowcounter).append("+2);\" onMouseover=\"filmbutton('filmlayer").append(currentfilm).append("_right").append(slideshowcounter).append("',right_over);\" onMousedown=\"filmbutton('filmlayer").append(currentfilm).append("_right").append(slideshowcounter).append("',right_down);\" onMouseup=\"filmbutton('filmlayer").append(currentfilm).append("_right").append(slideshowcounter).append("',right_over);\" onMouseout=\"filmbutton('filmlayer").append(currentfilm).append("_right").append(slideshowcounter).append("',right_normal);\"><img name=\"filmlayer").append(currentfilm).append("_right").append(slideshowcounter).append("\" src=\"../Images/right_n.gif\" width=28 height=28 border=0 alt=\"\"></A>").append(ls).append("    </td>").append(ls).append("    <td>").append(ls).append("      ").append(element.parameter[0]).append(ls).append("    </td>").append(ls).append("  </tr>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Puzzle
         ####################################################
         */
        i++;
        type[i] = "puzzle";
        // Puzzle applet from ../Puzzle, with its size and data file from the three arguments.
        html[i] = new StringBuffer("<applet code=\"Puzzle.class\" codebase=\"../Puzzle\" width=").append(element.parameter[0]).append(" height=").append(element.parameter[1]).append(">").append(ls).append("<param name=\"PuzzleDatei\" value=\"").append (element.parameter[2]).append("\">").append(ls).append("</applet>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Crossword
         ####################################################
         */
        i++;
        type[i] = "crossword";
        // Crossword applet whose class is the first argument. The size is also passed as the width
        // and height parameters.
        html[i] = new StringBuffer("<applet code=\"").append(element.parameter[0]).append("\" codebase=\"../Crossword\" width=").append(element.parameter[1]).append(" height=").append(element.parameter[2]).append(">").append(ls).append("<param name=\"Daten\" value=\"").append (element.parameter[3]).append("\">").append(ls).append("<param name=\"width\" value=\"").append(element.parameter[1]).append("\">").append(ls).append("<param name=\"height\" value=\"").append(element.parameter[2]).append("\">").append(ls).append("</applet>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "applet"
         ####################################################
         */
        i++;
        type[i] = "applet";
        // Applet without an archive and without closing content, so it takes no setParam lines.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<applet code=\"").append(element.parameter[0]).append("\" codebase=\"").append(element.parameter[1]).append("\" width=").append(element.parameter[2]).append(" height=").append(element.parameter[3]).append("></applet>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "appletArc"
         ####################################################
         */
        i++;
        type[i] = "appletArc";
        // Like applet, with the archive file as the third argument.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<applet code=\"").append(element.parameter[0]).append("\" codebase=\"").append(element.parameter[1]).append("\" archive=\"").append(element.parameter[2]).append("\" width=").append(element.parameter[3]).append(" height=").append(element.parameter[4]).append("></applet>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         LaTeX command "appletPoints"
         ####################################################
         */
        i++;
        type[i] = "appletPoints";
        // Scored applet: the applet number rises and its maximum points (fifth argument) are added
        // to the overall total only. A non-numeric value adds nothing.
        if (i==commandPos)
        {
            appletcounter++;
            
            try { pointscounter += Integer.parseInt(element.parameter[4]); }
            catch (Exception e) {}
        }
        
        // Names the applet Applet<n> so that the polling script can reach it. The opening tag is
        // left open for setParam lines.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<applet code=\"").append(element.parameter[0]).append("\" codebase=\"").append(element.parameter[1]).append("\" name=\"Applet").append(appletcounter).append("\" width=").append(element.parameter[2]).append(" height=").append(element.parameter[3]).append(">").append(ls).append(ls).toString();
        // For SCORM Learning Managment Systems
        if (!forSCORM)
        {
            // Polls every 1000 ms until document.Applet<n> exists, then asks send_to_html() for
            // the points. A result of -1 means no score yet, so polling goes on. The first other
            // result is added to top.pointsall and the applet is marked visited, which stops the
            // polling.
            html_close[i] = new StringBuffer(String.valueOf(ls)).append("</applet>").append(ls).append("<script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("function getAppletPoints").append(appletcounter).append("()").append(ls).append("{").append(ls).append("  if (!document.Applet").append(appletcounter).append(") {setTimeout(\"getAppletPoints").append(appletcounter).append("();\", 1000); return;}").append(ls).append("  if (top.Appletsvisited[").append(appletcounter).append("]!=true)").append(ls).append("  {").append(ls).append("    points=document.Applet").append(appletcounter).append(".send_to_html();").append(ls).append("    if (points!=-1)").append(ls).append("    {").append(ls).append("      top.Appletsvisited[").append(appletcounter).append("]=true;").append(ls).append("      top.Appletspoints[").append(appletcounter).append("]=points;").append(ls).append("      top.pointsall+=points;").append(ls).append("    }").append(ls).append("    setTimeout(\"getAppletPoints").append(appletcounter).append("();\", 1000);").append(ls).append("  }").append(ls).append("}").append(ls).append(ls).append("setTimeout(\"getAppletPoints").append(appletcounter).append("();\", 1000);").append(ls).append("</script>").append(ls).append(ls).toString();
        }
        // For SCORM Learning Managment Systems
        else
            html_close[i] = new StringBuffer(String.valueOf(ls)).append("</applet>").append(ls).append("<script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("function getAppletPoints").append(appletcounter).append("()").append(ls).append("{").append(ls).append("  if (!document.Applet").append(appletcounter).append(") {setTimeout(\"getAppletPoints").append(appletcounter).append("();\", 1000); return;}").append(ls).append("  if (visited[\"Applet").append(appletcounter).append("\"] == null)").append(ls).append("  {").append(ls).append("    points=document.Applet").append(appletcounter).append(".send_to_html();").append(ls).append("    if (points!=-1)").append(ls).append("    {").append(ls).append("      addExercise(\"Applet").append(appletcounter).append("\", \"performance\", \"\", \"\", \"neutral\", points);").append(ls).append("      visited[\"Applet").append(appletcounter).append("\"] = true;").append(ls).append("    }").append(ls).append("    setTimeout(\"getAppletPoints").append(appletcounter).append("();\", 1000);").append(ls).append("  }").append(ls).append("}").append(ls).append(ls).append("setTimeout(\"getAppletPoints").append(appletcounter).append("();\", 1000);").append(ls).append("</script>").append(ls).append(ls).toString();
                
        /*
         ####################################################
         Define Applet
         ####################################################
         */
        i++;
        type[i] = "appletParam";
        // Applet tag left open for setParam lines, which the closing part follows.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<applet code=\"").append(element.parameter[0]).append("\" codebase=\"").append(element.parameter[1]).append("\" width=").append(element.parameter[2]).append(" height=").append(element.parameter[3]).append(">").append(ls).toString();
        html_close[i] = new StringBuffer(String.valueOf(ls)).append("</applet>").append(ls).toString();
        
        /*
         ####################################################
         Define Applet with Archive
         ####################################################
         */
        i++;
        type[i] = "appletArcParam";
        // Like appletParam, with the archive file as the third argument.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<applet code=\"").append(element.parameter[0]).append("\" codebase=\"").append(element.parameter[1]).append("\" archive=\"").append(element.parameter[2]).append("\" width=").append(element.parameter[3]).append(" height=").append(element.parameter[4]).append(">").append(ls).toString();
        html_close[i] = new StringBuffer(String.valueOf(ls)).append("</applet>").append(ls).toString();
        
        /*
         ####################################################
         LaTeX command "appletNew"
         ####################################################
         */
        i++;
        type[i] = "appletNew";
        // Like appletPoints, but with the archive in the third argument and the points in the
        // sixth.
        if (i==commandPos)
        {
            appletcounter++;
            
            try { pointscounter += Integer.parseInt(element.parameter[5]); }
            catch (Exception e) {}
        }
        
        html[i] = new StringBuffer(String.valueOf(ls)).append("<applet code=\"").append(element.parameter[0]).append("\" codebase=\"").append(element.parameter[1]).append("\" archive=\"").append(element.parameter[2]).append("\" name=\"Applet").append(appletcounter).append("\" width=").append(element.parameter[3]).append(" height=").append(element.parameter[4]).append(">").append(ls).toString();
        // Without points the closing part only ends the applet. The try below appends the polling
        // script.
        html_close[i] = new StringBuffer(String.valueOf(ls)).append("</applet>").append(ls).toString();
        
        // For SCORM Learning Managment Systems
        try
        {
            // The polling script is added only when the points value parses to a number above 0,
            // so "0", empty or non-numeric points give a plain applet.
            if (Integer.parseInt(element.parameter[5]) > 0)
            {
                if (!forSCORM)
                {
                    html_close[i] = new StringBuffer(String.valueOf(html_close[i])).append("<script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("function getAppletPoints").append(appletcounter).append("()").append(ls).append("{").append(ls).append("  if (!document.Applet").append(appletcounter).append(") {setTimeout(\"getAppletPoints").append(appletcounter).append("();\", 1000); return;}").append(ls).append("  if (top.Appletsvisited[").append(appletcounter).append("]!=true)").append(ls).append("  {").append(ls).append("    points=document.Applet").append(appletcounter).append(".send_to_html();").append(ls).append("    if (points!=-1)").append(ls).append("    {").append(ls).append("      top.Appletsvisited[").append(appletcounter).append("]=true;").append(ls).append("      top.Appletspoints[").append(appletcounter).append("]=points;").append(ls).append("      top.pointsall+=points;").append(ls).append("    }").append(ls).append("    setTimeout(\"getAppletPoints").append(appletcounter).append("();\", 1000);").append(ls).append("  }").append(ls).append("}").append(ls).append(ls).append("setTimeout(\"getAppletPoints").append(appletcounter).append("();\", 1000);").append(ls).append("</script>").append(ls).append(ls).toString();
                }
                // For SCORM Learning Managment Systems
                else
                    html_close[i] = new StringBuffer(String.valueOf(html_close[i])).append("<script language=\"JavaScript\" type=\"text/javascript\">").append(ls).append("function getAppletPoints").append(appletcounter).append("()").append(ls).append("{").append(ls).append("  if (!document.Applet").append(appletcounter).append(") {setTimeout(\"getAppletPoints").append(appletcounter).append("();\", 1000); return;}").append(ls).append("  if (visited[\"Applet").append(appletcounter).append("\"] == null)").append(ls).append("  {").append(ls).append("    points=document.Applet").append(appletcounter).append(".send_to_html();").append(ls).append("    if (points!=-1)").append(ls).append("    {").append(ls).append("      addExercise(\"Applet").append(appletcounter).append("\", \"performance\", \"\", \"\", \"neutral\", points);").append(ls).append("      visited[\"Applet").append(appletcounter).append("\"] = true;").append(ls).append("    }").append(ls).append("    setTimeout(\"getAppletPoints").append(appletcounter).append("();\", 1000);").append(ls).append("  }").append(ls).append("}").append(ls).append(ls).append("setTimeout(\"getAppletPoints").append(appletcounter).append("();\", 1000);").append(ls).append("</script>").append(ls).append(ls).toString();
            }
        }
        catch (NumberFormatException e) {}
        
        /*
         ####################################################
         LaTeX command "setParam"
         ####################################################
         */
        i++;
        type[i] = "setParam";
        // Applet parameter line. It is meant to sit between the opening and closing parts of an
        // applet command.
        html[i] = new StringBuffer("<param name=\"").append(element.parameter[0]).append("\" value=\"").append(element.parameter[1]).append("\">").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         htmlref
         ####################################################
         */
        
        i++;
        type[i] = "htmlref";
        // Links to the node holding the label in the second argument with "?back". The first
        // argument is the link text.
        html[i] = new StringBuffer("<A HREF=\"node").append(mainFrame.labeledElements.getValueForLabel(element.parameter[1],"label")).append(".htm?back#").append(element.parameter[1]).append("\">").append(element.parameter[0]).append("</A>").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         hyperref
         ####################################################
         */
        
        i++;
        type[i] = "hyperref";
        // Like htmlref, but the label is the fourth argument and the link has no "?back" query.
        html[i] = new StringBuffer("<A HREF=\"node").append(mainFrame.labeledElements.getValueForLabel(element.parameter[3],"label")).append(".htm#").append(element.parameter[3]).append("\">").append(element.parameter[0]).append("</A>").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         ref
         ####################################################
         */
        
        i++;
        type[i] = "ref";
        
        if (i==commandPos)
        {
            // A math label number takes priority. Only when that lookup returns -1 is the ordinary
            // label number used.
            if ((refNumber=mainFrame.labeledElements.getNumberForLabel(element.parameter[0],"mathlabel")) == -1)
                refNumber = mainFrame.labeledElements.getNumberForLabel(element.parameter[0],"label");
        }
        
        // The link text is refNumber, which keeps its last value in every call for another
        // command.
        html[i] = new StringBuffer("<A HREF=\"node").append(mainFrame.labeledElements.getValueForLabel(element.parameter[0],"label")).append(".htm?back#").append(element.parameter[0]).append("\">").append(refNumber).append("</A>").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Roll over image
         ####################################################
         */
        
        i++;
        type[i] = "mouseover";
        // Raised first, so the first rollover image is named mouseover1.
        if (i==commandPos) mouseovercounter++;
        
        // Shows the first argument normally and the second while the pointer is over it. The link
        // returns false so a click does nothing.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<a href=\"\" onClick=\"return false;\"").append(ls).append("\t  onMouseOver=\"document.mouseover").append(mouseovercounter).append(".src='").append(element.parameter[1]).append("'; return true;\"").append(ls).append("\t  onMouseOut=\"document.mouseover").append(mouseovercounter).append(".src='").append(element.parameter[0]).append("'; return true;\">").append(ls).append("<img name=\"mouseover").append(mouseovercounter).append("\" src=\"").append(element.parameter[0]).append("\" ALT=\"\" border=0></a>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Film einfügen
         ####################################################
         */
        
        i++;
        type[i] = "setFilmElement";
        if (i==commandPos) filmappletcounter++;
        // Film image parameter Bild<n>, with the path prefixed by "pages/". It is meant to sit
        // inside a film applet.
        html[i] = new StringBuffer("      <param name=\"Bild").append(filmappletcounter).append("\" VALUE=\"pages/").append(element.parameter[0]).append("\">").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Small Hint
         ####################################################
         */
        
        i++;
        type[i] = "smallHint";
        // Lamp icon whose alt and title show the first argument as a tooltip.
        html[i] = new StringBuffer("<img src=\"../Images/lamp.gif\" alt=\"").append(element.parameter[0]).append("\" title=\"").append(element.parameter[0]).append("\">").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         HTML input button
         ####################################################
         */
        
        i++;
        type[i] = "inputWithButton";
        // Named form whose Enter key and OK button both run the JavaScript in the second argument.
        // The fourth argument is the label before the field, and the fifth its start value.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<form name=\"").append(element.parameter[0]).append("\" action=\"\" onSubmit=\"").append(element.parameter[1]).append("; return false\">").append(ls).append(element.parameter[3]).append("<input type=text name=\"Text\" size=").append(element.parameter[2]).append(" value=\"").append(element.parameter[4]).append("\">").append(ls).append("<input type=\"button\" value=\"OK\" ").append(ls).append("onclick=\"").append(element.parameter[1]).append("\">").append(ls).append("</form>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         HTML input
         ####################################################
         */
        
        i++;
        type[i] = "inputWithoutButton";
        // Like inputWithButton without the button: Enter runs the script. The fifth argument is
        // placed after the field and the sixth is the start value.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<form name=\"").append(element.parameter[0]).append("\" action=\"\" onSubmit=\"").append(element.parameter[1]).append("; return false\">").append(ls).append(element.parameter[3]).append("<input type=text name=\"Text\" size=").append(element.parameter[2]).append(" value=\"").append(element.parameter[5]).append("\">").append(ls).append(element.parameter[4]).append(ls).append("</form>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         HTML jslink
         ####################################################
         */
        
        i++;
        type[i] = "jslink";
        // Link that runs the JavaScript in the second argument. The first argument is the link
        // text.
        html[i] = new StringBuffer("<a href=\"Javascript:").append(element.parameter[1]).append("\">").append(element.parameter[0]).append("</a>").toString();
        html_close[i] = "";
        
        /*
         ####################################################
         MPLaTeX Magnify
         ####################################################
         */
        
        i++;
        type[i] = "displayEqn";
        // Raised first, so the first magnifier image is mag1.
        if (i==commandPos) magcounter++;
        // Formula applet from ../Eqn named by the first argument, drawing the second argument in
        // the background colour of the fifth. The magnifier link beside it passes the applet name
        // to DisplayMagnify.
        html[i] = new StringBuffer(String.valueOf(ls)).append("<center>").append(ls).append("<table border=0 cellspacing=0 cellpadding=0 width=\"90%\">").append(ls).append("<tr>").append(ls).append("<td valign=middle align=center>").append(ls).append("<applet name=\"").append(element.parameter[0]).append("\" code=\"formula.class\" codebase=\"../Eqn\" width=").append(element.parameter[2]).append(" height=").append(element.parameter[3]).append(" hspace=\"0\" vspace=\"0\">").append(ls).append("<param name=\"fgcolor\" value=\"000000\">").append(ls).append("<param name=\"halign\" value=\"center\"> ").append(ls).append("<param name=\"editable\" value=\"false\">").append(ls).append("<param name=\"valign\" value=\"middle\">").append(ls).append("<param name=\"formula\" value=\"").append(element.parameter[1]).append("\">").append(ls).append("<param name=\"bgcolor\" value=\"").append(element.parameter[4]).append("\">").append(ls).append("</applet>").append(ls).append("</td>").append(ls).append("<td valign=middle width=\"10%\" align=right>").append(ls).append("<a href=\"Javascript:DisplayMagnify('").append(element.parameter[0]).append("');\"").append(ls).append(" onMouseOver=\"document.mag").append(magcounter).append(".src='../Eqn/mag_over.gif'; return true;\"").append(ls).append(" onMouseOut=\"document.mag").append(magcounter).append(".src='../Eqn/mag.gif'; return true;\"><img name=mag").append(magcounter).append(" src=\"../Eqn/mag.gif\" width=22 height=22 border=0 alt=\"\"></a>").append(ls).append("</td>").append(ls).append("</tr>").append(ls).append("</table>").append(ls).append("</center>").append(ls).toString();
        html_close[i] = "";
        
        /*
         ####################################################
         Save HashMap
         ####################################################
         */
        for (i=0; i<NUMOFCOMMANDS; i++) hMap.put(type[i] , new Integer(i));
    }			// updateCommands
    
    /**
     * Replaces numeric character references (&#NNN;) by their characters
     * 
     * @param string the String to consider
     */
    private String replaceSymbolsInJavaScriptString(String string)
    {
        // Index of the next "&#" found, searched from the start of the string.
        int posStart;
        
        // Always searches from the start, so a reference produced by decoding is decoded again:
        // "&#38;#65;" becomes "&#65;" and then "A".
        while ((posStart=string.indexOf("&#")) != -1)
        {
            try
            {
                // A missing ";" makes this -1, and the substring then throws, like a non-numeric
                // body such as "&#abc;". The catch leaves the loop, so that reference and every
                // later one stay unchanged.
                int posEnd = string.indexOf(";",posStart);
                // Only decimal references are decoded. "&#65;" gives 'A', but a hexadecimal
                // "&#x41;" fails to parse. The cast keeps only the low 16 bits, so values above
                // 65535 wrap around.
                char c = (char)Integer.parseInt(string.substring(posStart+2, posEnd));
                // Replaces the whole "&#...;" sequence with the one character, so "a&#65;b"
                // becomes "aAb".
                string = new StringBuffer(String.valueOf(string.substring(0,posStart))).append(c).append(string.substring(posEnd+1)).toString();
            }
            catch (Exception e) { break; }
        }
        
        // Returns the decoded text, or the input unchanged when it holds no "&#".
        return string;
    }
    
    /**
     * For generating the HTML-Code including chapter, subchapter etc.
     * in the subpages
     * 
     * @param command the LaTex-command
     */
    private String getPageInfo(String command)
    {
        // Stays empty for chapterSingle and for any command other than the three named below, so
        // those headers show no superscript.
        String subsectionString="";
        String retString;
        
        // Other styles bottom-align the title in a paragraph after a line break. OptiV-Style
        // centres it vertically without the paragraph.
        if (!mainFrame.designStyle.equals("OptiV-Style"))
            retString=new StringBuffer("<TD ALIGN=left VALIGN=bottom ").append(pageHeaderTDStyle).append("><P><BR>").append(ls).toString();
        else
            retString=new StringBuffer("<TD ALIGN=left VALIGN=middle ").append(pageHeaderTDStyle).append(">").append(ls).toString();
        
        // The marker closes the open Font, adds a superscript and reopens the Font, so the
        // surrounding markup stays balanced. Chapter "Optik" with sub page 2 gives
        // (Optik</Font><sup>&nbsp;2</sup><Font size="+2">). For subpage the superscript is
        // parameter[0] instead of a number.
        if (command.equals("chapterSingle"))
            subsectionString = "";
        else if (command.equals("chapterMulti") || command.equals("nextpage"))
            subsectionString = new StringBuffer("</Font><sup>&nbsp;").append(subsectionNumber).append("</sup><Font size=\"+2\">").toString();
        else if (command.equals("subpage"))
            subsectionString = new StringBuffer("</Font><sup>&nbsp;").append(element.parameter[0]).append("</sup><Font size=\"+2\">").toString();
        
        // Other styles give one line of the form "Module (Chapter²)". With module "Physik",
        // chapter "Optik" and sub-page 2 it reads Physik (Optik</Font><sup>&nbsp;2</sup><Font
        // size="+2">).
        if (!mainFrame.designStyle.equals("OptiV-Style"))
            retString=new StringBuffer(String.valueOf(retString)).append("<Font size=\"+2\">").append(moduleName).append("</Font>&nbsp;<Font size=\"+2\">(").append(chapterName).append(subsectionString).append(")</Font><BR>").append(ls).toString();
        else
        {
            // Subpage style
            if (command.equals("subpage"))
                retString=new StringBuffer(String.valueOf(retString)).append("<Font size=\"+2\">").append(moduleName).append("</Font><BR><BR><Font size=\"+1\">").append(chapterName).append("</Font><BR><BR><B>").append(element.parameter[0]).append("</B>").append(ls).toString();
            else
                retString=new StringBuffer(String.valueOf(retString)).append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">").append(ls).append("<tr><td><Font size=\"+2\">").append(moduleName).append("</Font><BR><BR><Font size=\"+1\">").append(chapterName).append("</Font><BR><BR><B>").append(pageName).append("</B></td><td align=\"right\" valign=\"bottom\"><B>").append(sectionNumber).append("/").append(totalpagenumber).append("&nbsp;&nbsp;</B>").append(ls).append("</td></tr></table>").append(ls).toString();
        }
        
        // Closes the paragraph opened for styles other than OptiV-Style.
        if (!mainFrame.designStyle.equals("OptiV-Style"))
            retString=new StringBuffer(String.valueOf(retString)).append("&nbsp;</P>").append(ls).toString();
        
        retString=new StringBuffer(String.valueOf(retString)).append("</TD>").append(ls).toString();
        
        // Returns a complete table cell, which the page blocks place between their fixed header
        // cells.
        return retString;
    }
    
    /**
     * Transforms a java Color into a hex string
     * 
     * @param c the color to convert
     */
    public static String colorToHex(Color c)
    {
        // Only the RGB parts are used, and alpha is ignored.
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        // Each part becomes two lower-case hex digits: Color(255, 8, 0) gives "#ff0800".
        return new StringBuffer("#").append(paddedHex(r)).append(paddedHex(g)).append(paddedHex(b)).toString();
    }				// colorToHex
    
    /**
     * Pads one-digit hex values with a leading zero. Values 0 to 255 from Color always give
     * exactly two digits: 8 becomes "08" and 255 stays "ff".
     */
    private static String paddedHex(int i)
    {
        String s = Integer.toHexString(i);
        // Only the one-digit case needs padding, because Color parts never exceed 255.
        if (s.length() == 1) s = new StringBuffer("0").append(s).toString();
        return s;
    }
    
    /**
     * getCommandIndex
     * 
     * @return the index for the translate table for the given command, or -1
     */
    public int getCommandIndex ( String command )
    {
        // The map is filled by the constructor's pass, so lookups work from construction on. Names
        // are case-sensitive.
        Object theInt = hMap.get(command);
        // The returned position is what updateCommands compares with commandPos.
        if (theInt != null) return ((Integer) theInt).intValue();
        else
        {
            // Unknown names give -1, which matches no block when passed to updateCommands.
            return -1;
        }
    }
    
}			// MPLatexHTMLCommands
