/*
 * Converts a LaTeX-like markup string into styled text in a Swing text pane, or into a plain
 * string when no pane is given, and also provides the string helpers the conversion relies on.
 * latexToText first rewrites the text with substituteUmlauts and a fixed series of
 * search-and-replace passes that reduce equivalent spellings to one form. It then repeatedly cuts
 * off the text before the next backslash and decodes one command. While decoding it keeps a shared
 * attribute set and an optional open multiple-choice panel as state. Brace groups and begin/end
 * environments are extracted with getTextInBracketsOneLine, getTextInEnvironmentOneLine and
 * substituteEndBracket, which all count nested openers to find the matching closer.
 * resubstituteUmlauts and replaceSymbolsInString convert text in the opposite direction or resolve
 * numeric symbol codes.
 */
import java.awt.Color;
import java.util.StringTokenizer;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.undo.UndoManager;

/**
 * Translates and displays LaTeX-code and puts in Screen. <BR>
 */
public class MPLatexTranslator
{
    /**
     * With a non-null tPane, output goes into the pane's document at the caret and the returned
     * string stays empty. With a null tPane, the same decoding is appended to the returned string,
     * and every pane-only branch (panels, tables, alignment) is skipped. The caret and
     * undoable-edit listener flags are switched off for the whole run and switched back on at the
     * end. The undo flag is turned off only when clearText is true, so the final reset is a no-op
     * otherwise.
     */
    public static String latexToText(String text, boolean showEquations, boolean clearText, boolean forTableCell, TeachTool mainFrame, MPTextPane tPane)
    {
        MPLatexCommands mplCommands = mainFrame.mplCommands;
        // doc stays null without a pane, so every use of doc below is guarded by a tPane != null
        // check.
        StyledDocument doc = null;
        if(tPane != null) doc = tPane.getStyledDocument();
        if(tPane != null)
        {
            // Turned off so that the many inserts below do not trigger caret handling; it is
            // restored only at the very end of the method.
            tPane.caretListenerActivated = false;
            if(clearText)
            {
                tPane.undoableEditListenerActivated = false;
                tPane.setText("");
            }
        }
        String retString = "";
        String txt = text;                // txt enth&auml;lt den Rest des Textes, der noch zu &uuml;berpr&uuml;fen ist
        // One mutable attribute set is shared by all inserts. Style commands switch single flags
        // in it on or off, so bold, italic, colour and font persist until their matching end
        // command resets them.
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        // Remains non-null only while a multiple-choice environment is open in a pane. While it is
        // set, plain text between commands is not inserted at all.
        MPTable table = null;
        MultipleChoicePanel mcPanel = null;

        if(!forTableCell) txt = substituteUmlauts(txt); // Da die Umlaute zuvor in " gespeichert wurden, muss das hier gemacht werden, bevor die " ersetzt werden
        int pos;

        // Runs first so that a double backslash becomes a break marker before the later passes can
        // misread it, for example as a control space "\ " or as an opening "\[".
        while( (pos = txt.indexOf("\\\\")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\htmlbreak " + txt.substring(pos+2);
        }

        // The break marker already ends in a space, so a break written as "\\ " would otherwise
        // leave two spaces. This pass must follow the one above.
        while( (pos = txt.indexOf("\\htmlbreak  ")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\htmlbreak " + txt.substring(pos+12);
        }

        // Control space: the backslash is dropped and a normal space stays, so the main loop never
        // sees it as a command.
        while( (pos = txt.indexOf("\\ ")) != -1 )
        {
            txt = txt.substring(0,pos) + " " + txt.substring(pos+2);
        }

        while( (pos = txt.indexOf("\\\n")) != -1 )
        {
            txt = txt.substring(0,pos) + "\n" + txt.substring(pos+2);
        }

        // Each pass below only terminates because its replacement does not contain its own search
        // pattern; any new pass added here must keep that rule.
        while( (pos = txt.indexOf("\\newline")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\linebreak" + txt.substring(pos+8);
        }

        while( (pos = txt.indexOf("\\bigskip")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\medskip" + txt.substring(pos+8);
        }

        // This pattern does not occur inside "\ldots", because there the backslash is followed by
        // "l", so the order of these two passes does not matter.
        while( (pos = txt.indexOf("\\dots")) != -1 )
        {
            txt = txt.substring(0, pos) + "..." + txt.substring(pos+5);
        }

        while( (pos = txt.indexOf("\\ldots")) != -1 )
        {
            txt = txt.substring(0, pos) + "..." + txt.substring(pos+6);
        }

        while( (pos = txt.indexOf("\\dq")) != -1 )
        {
            txt = txt.substring(0, pos) + "\"" + txt.substring(pos+3);
        }

        while( (pos = txt.indexOf("\\includeFilm")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\includeSlideshow" + txt.substring(pos+12);
        }

        // The search "\begin{quote}" is not a prefix of "\begin{quotation}", so the replacement is
        // not found again and the loop ends.
        while( (pos = txt.indexOf("\\begin{quote}")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\begin{quotation}" + txt.substring(pos+13);
        }

        while( (pos = txt.indexOf("\\end{quote}")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\end{quotation}" + txt.substring(pos+11);
        }

        // Display math written with bracket delimiters is rewritten to the displaymath
        // environment, which the main loop hands to the equation branch as a whole.
        while( (pos = txt.indexOf("\\[")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\begin{displaymath}" + txt.substring(pos+2);
        }

        while( (pos = txt.indexOf("\\]")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\end{displaymath}" + txt.substring(pos+2);
        }

        // Emphasis in declaration form is mapped onto the bold declaration, not onto italics. The
        // brace-argument form \emph below maps to italics.
        while( (pos = txt.indexOf("{\\em ")) != -1 )
        {
            txt = txt.substring(0, pos) + "{\\bf " + txt.substring(pos+5);
        }

        // The argument form is turned into the declaration form "{\bf ". The brace that opened the
        // argument then closes the declaration group, which the bf branch later turns into
        // \end{bf}.
        while( (pos = txt.indexOf("\\textbf{")) != -1 )
        {
            txt = txt.substring(0, pos) + "{\\bf " + txt.substring(pos+8);
        }

        while( (pos = txt.indexOf("\\begin{bf}")) != -1 )
        {
            txt = txt.substring(0, pos) + "{\\bf " + txt.substring(pos+10);
        }

        // After this pass, begin{bf} and end{bf} pairs become ordinary brace groups. The pairing
        // therefore relies on the brace counting done in the bf branch.
        while( (pos = txt.indexOf("\\end{bf}")) != -1 )
        {
            txt = txt.substring(0, pos) + "}" + txt.substring(pos+8);
        }

        while( (pos = txt.indexOf("\\emph{")) != -1 )
        {
            txt = txt.substring(0, pos) + "{\\it " + txt.substring(pos+6);
        }

        while( (pos = txt.indexOf("\\textit{")) != -1 )
        {
            txt = txt.substring(0, pos) + "{\\it " + txt.substring(pos+8);
        }

        while( (pos = txt.indexOf("\\begin{it}")) != -1 )
        {
            txt = txt.substring(0, pos) + "{\\it " + txt.substring(pos+10);
        }

        while( (pos = txt.indexOf("\\end{it}")) != -1 )
        {
            txt = txt.substring(0, pos) + "}" + txt.substring(pos+8);
        }

        while( (pos = txt.indexOf("\\emph{")) != -1 )
        {
            txt = txt.substring(0, pos) + "{\\it " + txt.substring(pos+6);
        }

        // Reversed into argument form so that the main loop reaches the Large branch, which only
        // unwraps a following brace group.
        while( (pos = txt.indexOf("{\\Large ")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\Large{" + txt.substring(pos+8);
        }

        // Each pass emits the plain text before the next backslash, cuts the text after that
        // backslash and decodes exactly one command. Branches that output a backslash put it into
        // the document or the result, never back into txt, so every pass removes one backslash
        // from txt and the loop ends.
        while( txt.indexOf("\\") != -1 )
        {
            try
            {
                // While a multiple-choice panel is open, the text between commands is discarded
                // instead of being shown.
                if(mcPanel == null)
                {
                    if(tPane != null) doc.insertString(tPane.getCaretPosition(), txt.substring(0, txt.indexOf("\\")), attrs);
                    else retString += txt.substring(0, txt.indexOf("\\"));
                }
            }
            catch(BadLocationException ble)
            {
                System.err.println("Couldn't insert text.");
            }

            txt = txt.substring(txt.indexOf("\\")+1);

            // Digits, brackets, operators and '*' are delimiters, so a command name is the run of
            // other characters up to the first one. For example "section{A}" yields "section".
            // Starred names such as "align*" can therefore arrive only through the braces of
            // \begin or \end.
            StringTokenizer st = new StringTokenizer(txt, " {}\n\t()_[]\\,;<>+-*/=^0123456789|?$.'");
            // For these characters the backslash itself is output and the character stays at the
            // head of txt. The next pass then emits it as plain text, so "\," reappears in the
            // output as written.
            if(txt.indexOf("-") == 0 || txt.indexOf("^") == 0 || txt.indexOf(",") == 0 || txt.indexOf(";") == 0 || txt.indexOf("'") == 0) // wenn ein Sonderzeichen gefunden wird
            {
                try
                {
                    if(tPane != null) doc.insertString(tPane.getCaretPosition(), "\\" + txt.substring(0, 0), attrs);
                    else retString += "\\" + txt.substring(0, 0);
                }
                catch(BadLocationException ble)
                {
                    System.err.println("Couldn't insert text.");
                }

                continue;
            }
            else if(txt.indexOf("{") == 0 || txt.indexOf("}") == 0 || txt.indexOf("_") == 0 || txt.indexOf("$") == 0) // sicherheitshalber
            {
                try
                {
                    if(tPane != null) doc.insertString(tPane.getCaretPosition(), txt.substring(0, 0), attrs);
                    else retString += txt.substring(0, 0);
                }
                catch(BadLocationException ble)
                {
                    System.err.println("Couldn't insert text.");
                }

                continue;
            }

            // If txt is empty or holds only delimiters, no command is decoded and the loop simply
            // looks for the next backslash.
            if(st.hasMoreTokens())
            {
                boolean unknownCommand = true;
                // 0 stands for a plain command, 1 for one read from \begin{...} and 2 for one read
                // from \end{...}. The unknown-command output at the end of the pass is chosen from
                // this value.
                int environment = 0; // Unterscheidung, ob Parameter zu begin-Umgebung oder end-Umgebung geh&ouml;ren
                String command = st.nextToken();
                int commandPos;
                if(command.equals("begin"))
                {
                    environment = 1;
                    // The name is taken from the first brace group, and everything before it,
                    // including the word "begin", is discarded. For example "begin{center}x"
                    // leaves command "center" and txt "x".
                    String[] strarr = getTextInBracketsOneLine(txt);
                    command = strarr[0];
                    txt = strarr[1];
                }

                if( (commandPos = mplCommands.getCommandIndex(command)) != -1)
                {
                    // Only a plain command without parameters has its name cut here. Commands with
                    // parameters lose their name in getParameters, because
                    // getTextInBracketsOneLine discards everything before the first "{".
                    if(environment == 0)    // dann d&uuml;rfen keine Parameter mehr kommen (etwa bei "\ldots" wird mehr vom txt abgeschnitten werden)
                    {
                        if(mplCommands.parameter[commandPos].length == 0) txt = txt.substring(command.length());
                    }
                    unknownCommand = false;

                    // Example, assuming bf is registered without parameters: "{\bf hi} x" first
                    // outputs "{", leaving "bf hi} x". The name is cut and one more character (the
                    // space) is dropped, giving "hi} x". Because the character before the caret is
                    // "{", that brace is removed again and txt becomes "hi\end{bf} x". The end
                    // branch later switches bold off at that point.
                    if(command.equals("bf"))                    // starte Fettschrift
                    {
                        StyleConstants.setBold(attrs, true);
                        // The replace flag false merges the changed flag into the pane's input
                        // attributes instead of replacing all of them.
                        if(tPane != null) tPane.setCharacterAttributes(attrs, false);
                        txt = txt.substring(1); // ersetze "{" durch "\begin{bf}"
                        try
                        {
                            if(tPane != null)
                            {
                                if(tPane.getCaretPosition() > 0)
                                {
                                    // Only the declaration form "{\bf ...}" has a "{" just before
                                    // the command. Without this check, a bare "\bf" would have its
                                    // next unrelated closing brace rewritten.
                                    if(doc.getText(tPane.getCaretPosition()-1, 1).equals("{"))
                                    {
                                        doc.remove(tPane.getCaretPosition()-1, 1);
                                        txt = substituteEndBracket(command, txt);
                                    }
                                }
                            }
                            else if(retString.endsWith("{"))
                            {
                                retString = retString.substring(0, retString.length()-1);
                                txt = substituteEndBracket(command, txt);
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if(command.equals("it"))               // starte Kursivschrift
                    {
                        StyleConstants.setItalic(attrs, true);
                        if(tPane != null) tPane.setCharacterAttributes(attrs, false);
                        txt = txt.substring(1); // ersetze "{" durch "\begin{it}"
                        try
                        {
                            if(tPane != null)
                            {
                                if(tPane.getCaretPosition() > 0)
                                {
                                    if(doc.getText(tPane.getCaretPosition()-1, 1).equals("{"))
                                    {
                                        doc.remove(tPane.getCaretPosition()-1, 1);
                                        txt = substituteEndBracket(command, txt);
                                    }
                                }
                            }
                            else if(retString.endsWith("{"))
                            {
                                retString = retString.substring(0, retString.length()-1);
                                txt = substituteEndBracket(command, txt);
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else                                        // Befehl
                    {
                        // Each remaining command becomes an MPElement. getParameters fills its
                        // parameter array from the next brace groups, so the array must be at
                        // least as long as the registered parameter count.
                        MPElement element = new MPElement(mainFrame, command);
                        txt = getParameters(mplCommands.parameter[commandPos].length, element, txt);
                        if(command.equals("high"))                  // Befehl starten
                        {
                            // The argument text is pushed back in front of txt, followed by
                            // \end{high}. The colour therefore applies while the argument is
                            // decoded and is reset to black when the end branch is reached.
                            StyleConstants.setForeground(attrs, new Color(165, 42, 42));
                            if(tPane != null) tPane.setCharacterAttributes(attrs, false);
                            txt = element.parameter[0] + "\\end{high}" + txt; // ersetze "{" durch "\begin{...}"
                        }
                        else if(command.equals("textcolor"))        // Befehl starten
                        {
                            // If no colour is registered for the label, the foreground stays
                            // whatever it was before. The matching end command still resets it to
                            // black.
                            if(mainFrame.labeledElements.getColorForLabel(element.parameter[0]) != null) StyleConstants.setForeground(attrs, mainFrame.labeledElements.getColorForLabel(element.parameter[0]));
                            if(tPane != null) tPane.setCharacterAttributes(attrs, false);
                            txt = element.parameter[1] + "\\end{textcolor}" + txt;
                        }
                        else if(command.equals("texttt"))           // Befehl starten
                        {
                            // The closing \end{texttt} sets the family back to "sansserif", not to
                            // the family that was active before.
                            StyleConstants.setFontFamily(attrs, "monospaced");
                            if(tPane != null) tPane.setCharacterAttributes(attrs, false);
                            txt = element.parameter[0] + "\\end{texttt}" + txt;
                        }
                        else if(command.equals("setChoice"))        // MultipleChoice-Angabe
                        {
                            // Outside a pane mcPanel is always null, so choices are dropped here.
                            // Their arguments were already consumed by getParameters, so nothing
                            // of them is shown.
                            if(mcPanel == null)
                            {
                                if(tPane != null) System.out.println("multiplechoice not opened");
                                continue;
                            }
                            mcPanel.choicesVector.add(element);
                        }
                        else if(command.equals("setSingleChoice"))  // Single-Choice-Angabe
                        {
                            if(mcPanel == null)
                            {
                                if(tPane != null) System.out.println("multiplechoice not opened");
                                continue;
                            }
                            mcPanel.choicesVector.add(element);
                            // Any single-choice entry marks the whole open panel as single choice,
                            // even if earlier entries came from setChoice.
                            mcPanel.multipleChoiceType = "Single Choice";
                        }
                        else if(command.equals("onlyinhtml"))
                        {
                            // The text of onlyinhtml is one more brace group after the registered
                            // parameters. Without a pane it is consumed and not output.
                            String[] strarr = getTextInBracketsOneLine(txt);
                            element.text = strarr[0];
                            txt = strarr[1];
                            if(tPane != null) tPane.insertComponent(new OnlyInHtmlPanel(mainFrame, element.text, tPane));
                        }
                        else
                        {
                            try
                            {
                                if(!command.equals("tabular") && !command.equals("mptable"))
                                {
                                    // A newline is inserted first unless the text already ends
                                    // with one, so the centred alignment starts on a paragraph of
                                    // its own.
                                    if(command.equals("center"))
                                    {
                                        try
                                        {
                                            if(tPane != null)
                                            {
                                                if(tPane.getCaretPosition() > 0)
                                                {
                                                    if(!doc.getText(tPane.getCaretPosition()-1, 1).equals("\n")) doc.insertString(tPane.getCaretPosition(), "\n", attrs);
                                                }
                                            }
                                        }
                                        catch(BadLocationException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_CENTER);
                                        // The alignment is applied to the paragraph at the end of
                                        // the document, where the following text will be appended.
                                        if(tPane != null) tPane.getStyledDocument().setParagraphAttributes(tPane.getStyledDocument().getLength(), 1, attrs, false);
                                    }
                                    else if(command.equals("align") || command.equals("align*") || command.equals("equation") || command.equals("equation*") || command.equals("eqnarray*") || command.equals("displaymath") || command.equals("math") || command.equals("figure"))
                                    {
                                        // The whole body up to the matching \end of the same name
                                        // is taken out of txt, so commands inside it are not
                                        // decoded by this loop.
                                        String[] strarr = getTextInEnvironmentOneLine(command, txt);
                                        element.text = strarr[0];
                                        txt = strarr[1];
                                        // When showEquations is false, the extracted body is
                                        // dropped without output. Without a pane it is kept as
                                        // $...$ source text.
                                        if(showEquations)
                                        {
                                            if(tPane != null)
                                            {
                                                HotEqnPanel hEqn = new HotEqnPanel(mainFrame, element.text, command, tPane);
                                                tPane.insertComponent(hEqn);
                                            }
                                            else retString += "$" + element.text + "$";
                                        }
                                    }
                                    else if(command.equals("multiplechoice"))
                                    {
                                        // Without a pane mcPanel stays null, so the environment's
                                        // plain text is still output and its choices are dropped.
                                        if(tPane != null)
                                        {
                                            mcPanel = new MultipleChoicePanel(mainFrame, element.parameter[0], element.parameter[1], tPane);
                                            tPane.insertComponent(mcPanel);
                                        }
                                    }
                                    else if(command.equals("hotspot"))
                                    {
                                        String[] strarr = getTextInEnvironmentOneLine(command, txt);
                                        element.text = strarr[0];
                                        txt = strarr[1];
                                        if(tPane != null) tPane.insertComponent(new HotspotPanel(mainFrame, element, tPane));
                                    }
                                    else if(command.equals("puzzle"))
                                    {
                                        if(tPane != null) tPane.insertComponent(new PuzzlePanel(mainFrame, element, tPane));
                                    }
                                    else
                                    {
                                        // Only the begin form captures the body. A plain applet
                                        // command just produces a button panel and leaves the
                                        // following text in txt.
                                        if(command.startsWith("applet") && environment == 1) // nur bei der begin-Umgebung den Inhalt übernehmen
                                        {
                                            String[] strarr = getTextInEnvironmentOneLine(command, txt);
                                            element.text = strarr[0];
                                            txt = strarr[1];
                                        }
                                        if(tPane != null) tPane.insertComponent(new MPButtonPanel(mainFrame, commandPos, element));
                                    }
                                }
                                else // wenn "\begin{tabular} ... \end{tabular}" gefunden wird
                                {
                                    // The tabular body is passed unparsed to MPTable together with
                                    // the first parameter. Without a pane, the body is consumed
                                    // and nothing is output.
                                    String[] strarr = getTextInEnvironmentOneLine(command, txt);
                                    element.text = strarr[0];
                                    txt = strarr[1];
                                    if(tPane != null)
                                    {
                                        table = new MPTable(mainFrame, tPane, element.parameter[0], element.text);
                                        tPane.insertComponent(table);
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            // For a text command that is not an environment, the text up to its
                            // opening brace is dropped and the matching closing brace becomes
                            // \end{command}. For example "{abc} d" becomes "abc\end{name} d", so
                            // the end branch runs where the argument ends.
                            if( mplCommands.text[commandPos] && !mplCommands.environment[commandPos] ) // Dieser Block darf nur dann bearbeitet werden, wenn es wirklich ein entsprechender Befehl ist
                            {
                                txt = substituteBrackets(command, txt);
                            }
                        }
                    }
                }

                // This check also runs for the name set by a begin, so a begin group named "end"
                // would be treated as an end command here.
                if(command.equals("end"))  // dann ist auch txt noch zu ersetzen
                {
                    environment = 2;
                    // As with begin, the environment name is read from the next brace group and
                    // removed together with it.
                    String[] strarr = getTextInBracketsOneLine(txt);
                    command = strarr[0];
                    txt = strarr[1];
                    if( (commandPos = mplCommands.getCommandIndex(command)) != -1 )           // Befehl beenden
                    {
                        unknownCommand = false;
                        if(command.equals("bf"))                // Fettschrift beenden
                        {
                            StyleConstants.setBold(attrs, false);
                            if(tPane != null) tPane.setCharacterAttributes(attrs, false);
                        }
                        else if(command.equals("it"))           // Kursivschrift beenden
                        {
                            StyleConstants.setItalic(attrs, false);
                            if(tPane != null) tPane.setCharacterAttributes(attrs, false);
                        }
                        else if(command.equals("high") || command.equals("textcolor"))   // Befehl beenden
                        {
                            StyleConstants.setForeground(attrs, Color.black);
                            if(tPane != null) tPane.setCharacterAttributes(attrs, false);
                        }
                        else if(command.equals("texttt"))       // Befehl beenden
                        {
                            StyleConstants.setFontFamily(attrs, "sansserif");
                            if(tPane != null) tPane.setCharacterAttributes(attrs, false);
                        }
                        else if(command.equals("center"))
                        {
                            try
                            {
                                if(tPane != null)
                                {
                                    if(tPane.getCaretPosition() > 0)
                                    {
                                        // As on entering center, a newline is added unless the
                                        // text already ends with one, so the left alignment starts
                                        // a new paragraph.
                                        if(!doc.getText(tPane.getCaretPosition()-1, 1).equals("\n")) tPane.getStyledDocument().insertString(tPane.getCaretPosition(), "\n", attrs);
                                    }
                                }
                            }
                            catch(BadLocationException e)
                            {
                                e.printStackTrace();
                            }
                            StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_LEFT);
                            if(tPane != null) doc.setParagraphAttributes(tPane.getCaretPosition(), 1, attrs, false);
                        }
                        else if(command.equals("multiplechoice"))
                        {
                            if(tPane != null)
                            {
                                // The panel rebuilds its choices and is released. From here on,
                                // plain text is inserted again instead of being discarded.
                                mcPanel.refreshChoicesPanel();
                                mcPanel = null; // The following part of the text will be displayed normally.
                            }
                        }
                        else  // normale Befehle mit begin{...} und end{...}
                        {
                            // Ends of other environments become their own button panel. The "_end"
                            // suffix on the name separates them from the opening element.
                            MPElement element = new MPElement(mainFrame, command + "_end");
                            try
                            {
                                if(tPane != null) tPane.insertComponent(new MPButtonPanel(mainFrame, commandPos, element));
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // No output is made here. The character stays at the head of txt unless it was cut
                // above, and it is emitted as plain text on the next pass without its backslash.
                if(command.equals("&"))                 // Zeichen "&"
                {
                    unknownCommand = false;
                }
                else if(command.equals("#"))            // Zeichen "#"
                {
                    unknownCommand = false;
                }
                else if(command.equals("symbol"))       // Zeichen mit entspr. Zeichencode
                {
                    unknownCommand = false;
                    try
                    {
                        String[] strarr = getTextInBracketsOneLine(txt);
                        txt = strarr[1];
                        // The brace content is read as a decimal code and output as the single
                        // char with that value. For example "\symbol{65}" outputs "A".
                        if(tPane != null) tPane.getStyledDocument().insertString(tPane.getCaretPosition(), "" + (char)Integer.parseInt(strarr[0]), attrs);
                        else retString += "" + (char)Integer.parseInt(strarr[0]);
                    }
                    catch(BadLocationException ble)
                    {
                        System.err.println("Couldn't insert text.");
                    }
                    catch(NumberFormatException nfe)
                    {
                        System.err.println("Invalid symbol code.");
                    }
                }
                else if(command.equals("enspace"))      // Leerzeichen
                {
                    unknownCommand = false;
                    // The length of the command word is removed here. This relies on the word not
                    // having been cut already at the zero-parameter step above.
                    txt = txt.substring(7);
                    try
                    {
                        // Spaces are written as tildes, one for enspace, four for quad and eight
                        // for qquad.
                        if(tPane != null) doc.insertString(tPane.getCaretPosition(), "~", attrs);
                        else retString += "~";
                    }
                    catch(BadLocationException ble)
                    {
                        System.err.println("Couldn't insert text.");
                    }
                }
                else if(command.equals("quad"))         // Leerzeichen
                {
                    unknownCommand = false;
                    txt = txt.substring(4);
                    try
                    {
                        if(tPane != null) doc.insertString(tPane.getCaretPosition(), "~~~~", attrs);
                        else retString += "~~~~";
                    }
                    catch(BadLocationException ble)
                    {
                        System.err.println("Couldn't insert text.");
                    }
                }
                else if(command.equals("qquad"))        // Leerzeichen
                {
                    unknownCommand = false;
                    txt = txt.substring(5);
                    try
                    {
                        if(tPane != null) doc.insertString(tPane.getCaretPosition(), "~~~~~~~~", attrs);
                        else retString += "~~~~~~~~";
                    }
                    catch(BadLocationException ble)
                    {
                        System.err.println("Couldn't insert text.");
                    }
                }
                else if(command.equals("vspace"))       // Zeilenumbruch
                {
                    unknownCommand = false;
                    String[] strarr = getTextInBracketsOneLine(txt);
                    // The brace group is removed, and \par is placed ahead of what follows for the
                    // next pass.
                    txt = strarr[1];
                    // The brace group is dropped and the command is replaced by \par, which is
                    // decoded on the next pass.
                    txt = "\\par" + txt;
                }
                else if(command.equals("mbox"))         // "~"
                {
                    unknownCommand = false;
                    // The empty form "mbox{}" becomes a single tilde. Any other form is unwrapped
                    // below so that its content is decoded as ordinary text.
                    if(txt.startsWith("mbox{}"))
                    {
                        txt = txt.substring(6);
                        try
                        {
                            if(tPane != null) doc.insertString(tPane.getCaretPosition(), "~", attrs);
                            else retString += "~";
                        }
                        catch(BadLocationException ble)
                        {
                            System.err.println("Couldn't insert text.");
                        }
                    }
                    else
                    {
                        String[] strarr = getTextInBracketsOneLine(txt);
                        // Content and remainder are joined, so a command inside the box is still
                        // processed on the next pass.
                        txt = strarr[0] + strarr[1];
                    }
                }
                else if(command.equals("small") || command.equals("Large") || command.equals("text")) // Ignorieren
                {
                    unknownCommand = false;
                    String[] strarr = getTextInBracketsOneLine(txt);
                    // These size and text wrappers are removed, and only their content is kept for
                    // further decoding.
                    txt = strarr[0] + strarr[1];
                }
                else if(command.equals("textcopyright"))// "&copy;"
                {
                    unknownCommand = false;
                    txt = txt.substring("textcopyright".length());
                    try
                    {
                        if(tPane != null) doc.insertString(tPane.getCaretPosition(), "\u00A9", attrs);
                        else retString += "\u00A9";
                    }
                    catch(BadLocationException ble)
                    {
                        System.err.println("Couldn't insert text.");
                    }
                }
                else if(command.equals("euro"))          // "&euro;"
                {
                    unknownCommand = false;
                    // The command word is cut and the euro sign U+20AC is output instead.
                    txt = txt.substring("euro".length());
                    try
                    {
                        if(tPane != null) doc.insertString(tPane.getCaretPosition(), "\u20AC", attrs);
                        else retString += "\u20AC";
                    }
                    catch(BadLocationException ble)
                    {
                        System.err.println("Couldn't insert text.");
                    }
                }
                else if(command.equals("addtocounter") || command.equals("setcounter") || command.equals("value") || command.equals("usepackage") || command.equals("document") || command.equals("closeoutput") || command.equals("startendpage") || command.equals("endendpage") || command.equals("sffamily"))          // "\"
                {
                    unknownCommand = false;
                    try
                    {
                        if(tPane != null) doc.insertString(tPane.getCaretPosition(), "\\", attrs);
                        else retString += "\\";
                    }
                    catch(BadLocationException ble)
                    {
                        System.err.println("Couldn't insert text.");
                    }
                }
                else if(command.equals("renewcommand") || command.equals("newcommand")) // Muss Gesamtbefehlsfolge akzeptieren
                {
                    unknownCommand = false;
                    try
                    {
                        if(tPane != null)
                        {
                            doc.insertString(tPane.getCaretPosition(), "\\" + command + "{", attrs);
                            String[] strarr = getTextInBracketsOneLine(txt);
                            txt = strarr[1];
                            doc.insertString(tPane.getCaretPosition(), strarr[0] + "}{", attrs);
                            strarr = getTextInBracketsOneLine(txt);
                            txt = strarr[1];
                            doc.insertString(tPane.getCaretPosition(), strarr[0] + "}", attrs);
                        }
                        else
                        {
                            String[] strarr = getTextInBracketsOneLine(txt);
                            txt = strarr[1];
                            retString += "\\" + command + "{" + strarr[0] + "}{";
                            strarr = getTextInBracketsOneLine(txt);
                            txt = strarr[1];
                            retString += strarr[0] + "}";
                        }
                    }
                    catch(BadLocationException ble)
                    {
                        System.err.println("Couldn't insert text.");
                    }
                }

                // Unknown begin and end commands are output again with their braces, because their
                // brace group was already removed from txt. For other unknown commands only the
                // backslash is output, since the name is still in txt.
                if(unknownCommand)                      // unbekannter Befehl
                {
                    try
                    {
                        if(environment == 1)    // begin
                        {
                            if(tPane != null)
                            {
                                doc.insertString(tPane.getCaretPosition(), "\\begin{" + command + "}", attrs);
                                System.out.println("unknownCommand : \\begin{" + command + "}");
                            }
                            else retString += "\\begin{" + command + "}";
                        }
                        else if(environment == 2) // end
                        {
                            if(tPane != null)
                            {
                                doc.insertString(tPane.getCaretPosition(), "\\end{" + command + "}", attrs);
                                System.out.println("unknownCommand : \\end{" + command + "}");
                            }
                            else retString += "\\end{" + command + "}";
                        }
                        else
                        {
                            if(tPane != null)
                            {
                                doc.insertString(tPane.getCaretPosition(), "\\", attrs);
                                System.out.println("unknownCommand : " + command);
                            }
                            else retString += "\\";
                        }
                    }
                    catch(BadLocationException ble)
                    {
                        System.err.println("Couldn't insert text.");
                    }
                }
            }
        }

        // No backslash is left, so the rest of the text is output as it is, unless a
        // multiple-choice panel is still open.
        try                             // Es ist kein Befehl mehr zu finden, so dass der Rest des Textes wieder eingef&uuml;gt werden muss.
        {
            if(mcPanel == null)
            {
                if(tPane != null) doc.insertString(tPane.getCaretPosition(), txt, attrs);
                else retString += txt;
            }
        }
        catch(BadLocationException ble)
        {
            System.err.println("Couldn't insert text.");
        }

        if(tPane != null)
        {
            if(clearText)
            {
                // After a full reload, the caret returns to the start and undo history starts
                // fresh. The last file panel's undo and redo actions are disabled, so the load
                // itself cannot be undone.
                tPane.setCaretPosition(0);
                tPane.undo = new UndoManager();
                ((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).undoAction.setEnabled(false);
                ((FileButtonPanel)mainFrame.fbPanelVector.lastElement()).redoAction.setEnabled(false);
            }
            tPane.undoableEditListenerActivated = true;
            tPane.caretListenerActivated = true;
        }
        return retString;
    }

    /**
     * The backslash-quote forms are replaced in the whole text first, raw sections included. The
     * remaining conversions (plain quote umlauts, quote marks, \% and $ delimiters) are then
     * applied only outside \begin{rawhtml}...\end{rawhtml}, whose content, including both markers,
     * is copied unchanged.
     */
    public static String substituteUmlauts(String txt)
    {
        String retString = "";
        // This flag is shared by all segments outside raw sections. A $ opened before a raw
        // section is therefore closed by the next $ after it.
        boolean begin = true; // Ist später wichtig, ob "$" als Anfang oder Ende einer math-Umgebung interpretiert werden muss.

        int pos;
        while( (pos = txt.indexOf("\\\"a")) != -1 )
        {
            txt = txt.substring(0, pos) + "\u00E4" + txt.substring(pos+3);
        }

        while( (pos = txt.indexOf("\\\"o")) != -1 )
        {
            txt = txt.substring(0, pos) + "\u00F6" + txt.substring(pos+3);
        }

        while( (pos = txt.indexOf("\\\"u")) != -1 )
        {
            txt = txt.substring(0, pos) + "\u00FC" + txt.substring(pos+3);
        }

        while( (pos = txt.indexOf("\\\"A")) != -1 )
        {
            txt = txt.substring(0, pos) + "\u00C4" + txt.substring(pos+3);
        }

        while( (pos = txt.indexOf("\\\"O")) != -1 )
        {
            txt = txt.substring(0, pos) + "\u00D6" + txt.substring(pos+3);
        }

        while( (pos = txt.indexOf("\\\"U")) != -1 )
        {
            txt = txt.substring(0, pos) + "\u00DC" + txt.substring(pos+3);
        }

        while( (pos = txt.indexOf("\\\"s")) != -1 )
        {
            txt = txt.substring(0, pos) + "\u00DF" + txt.substring(pos+3);
        }

        while( (pos = txt.indexOf("{\\ss}")) != -1 )
        {
            txt = txt.substring(0, pos) + "\u00DF" + txt.substring(pos+5);
        }

        while( (pos = txt.indexOf("\\ss{}")) != -1 )
        {
            txt = txt.substring(0, pos) + "\u00DF" + txt.substring(pos+5);
        }

        // Each pass converts the text before the next raw section and then copies that raw
        // section, markers included, unchanged to the result.
        while( (pos = txt.indexOf("\\begin{rawhtml}")) != -1 )    // rawhtml-Bereiche werden unverändert übernommen
        {
            String str = txt.substring(0, pos);
            txt = txt.substring(pos);
            while( (pos = str.indexOf("\"a")) != -1 )
            {
                str = str.substring(0, pos) + "\u00E4" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\"o")) != -1 )
            {
                str = str.substring(0, pos) + "\u00F6" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\"u")) != -1 )
            {
                str = str.substring(0, pos) + "\u00FC" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\"A")) != -1 )
            {
                str = str.substring(0, pos) + "\u00C4" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\"O")) != -1 )
            {
                str = str.substring(0, pos) + "\u00D6" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\"U")) != -1 )
            {
                str = str.substring(0, pos) + "\u00DC" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\"s")) != -1 )
            {
                str = str.substring(0, pos) + "\u00DF" + str.substring(pos+2);
            }

            // The backslash form of each quote mark must be replaced before the bare form;
            // otherwise the bare pass would leave a stray backslash in front of the quote.
            while( (pos = str.indexOf("\\\"`")) != -1 )
            {
                str = str.substring(0, pos) + "\"" + str.substring(pos+3);
            }

            while( (pos = str.indexOf("\"`")) != -1 )
            {
                str = str.substring(0, pos) + "\"" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\\\"'")) != -1 )
            {
                str = str.substring(0, pos) + "\"" + str.substring(pos+3);
            }

            while( (pos = str.indexOf("\"'")) != -1 )
            {
                str = str.substring(0, pos) + "\"" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\\%")) != -1 )
            {
                str = str.substring(0, pos) + "%" + str.substring(pos+2);
            }

            // Escaped dollars are hidden behind a placeholder so that the $ passes below do not
            // count them. They are restored as "\$" afterwards.
            while( (pos = str.indexOf("\\$")) != -1 )
            {
                str = str.substring(0, pos) + "#HTMLDOLLAR;" + str.substring(pos+2);
            }

            // Double dollars are handled before single ones; otherwise "$$" would be read as an
            // opening and a closing inline math pair. For example "$$x$$" becomes
            // "\begin{displaymath}x\end{displaymath}".
            while( (pos = str.indexOf("$$")) != -1 )
            {
                if(begin)
                {
                    str = str.substring(0, pos) + "\\begin{displaymath}" + str.substring(pos+2);
                    begin = false;
                }
                else
                {
                    str = str.substring(0, pos) + "\\end{displaymath}" + str.substring(pos+2);
                    begin = true;
                }
            }

            // Single dollars alternate between opening and closing. For example "a $x$ b" becomes
            // "a \begin{math}x\end{math} b".
            while( (pos = str.indexOf("$")) != -1 )
            {
                if(begin)
                {
                    str = str.substring(0, pos) + "\\begin{math}" + str.substring(pos+1);
                    begin = false;
                }
                else
                {
                    str = str.substring(0, pos) + "\\end{math}" + str.substring(pos+1);
                    begin = true;
                }
            }

            while( (pos = str.indexOf("#HTMLDOLLAR;")) != -1 )
            {
                str = str.substring(0, pos) + "\\$" + str.substring(pos+12);
            }

            // Without a closing marker, the rest of the text, including the unmatched opening
            // marker, is appended unchanged and the loop ends.
            if( (pos = txt.indexOf("\\end{rawhtml}")) == -1 )
            {
                retString += str + txt;
                txt = "";
                break;
            }

            // The raw section is appended up to and including its closing marker, which is 13
            // characters long, and the search goes on after it.
            retString += str + txt.substring(0, pos+13);
            txt = txt.substring(pos+13);
        }

        // Converts the text after the last raw section, or the whole text when there is none.
        if(!txt.equals("")) // Dieser Block wird nur aufgerufen, wenn nicht bereits zuvor "\end{rawhtml}" nicht richtig gesetzt war.
        {
            String str = txt;

            while( (pos = str.indexOf("\"a")) != -1 )
            {
                str = str.substring(0, pos) + "\u00E4" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\"o")) != -1 )
            {
                str = str.substring(0, pos) + "\u00F6" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\"u")) != -1 )
            {
                str = str.substring(0, pos) + "\u00FC" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\"A")) != -1 )
            {
                str = str.substring(0, pos) + "\u00C4" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\"O")) != -1 )
            {
                str = str.substring(0, pos) + "\u00D6" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\"U")) != -1 )
            {
                str = str.substring(0, pos) + "\u00DC" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\"s")) != -1 )
            {
                str = str.substring(0, pos) + "\u00DF" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\\\"`")) != -1 )
            {
                str = str.substring(0, pos) + "\"" + str.substring(pos+3);
            }

            while( (pos = str.indexOf("\"`")) != -1 )
            {
                str = str.substring(0, pos) + "\"" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\\\"'")) != -1 )
            {
                str = str.substring(0, pos) + "\"" + str.substring(pos+3);
            }

            while( (pos = str.indexOf("\"'")) != -1 )
            {
                str = str.substring(0, pos) + "\"" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\\%")) != -1 )
            {
                str = str.substring(0, pos) + "%" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("\\$")) != -1 )
            {
                str = str.substring(0, pos) + "#HTMLDOLLAR;" + str.substring(pos+2);
            }

            while( (pos = str.indexOf("$$")) != -1 )
            {
                if(begin)
                {
                    str = str.substring(0, pos) + "\\begin{displaymath}" + str.substring(pos+2);
                    begin = false;
                }
                else
                {
                    str = str.substring(0, pos) + "\\end{displaymath}" + str.substring(pos+2);
                    begin = true;
                }
            }

            while( (pos = str.indexOf("$")) != -1 )
            {
                if(begin)
                {
                    str = str.substring(0, pos) + "\\begin{math}" + str.substring(pos+1);
                    begin = false;
                }
                else
                {
                    str = str.substring(0, pos) + "\\end{math}" + str.substring(pos+1);
                    begin = true;
                }
            }

            while( (pos = str.indexOf("#HTMLDOLLAR;")) != -1 )
            {
                str = str.substring(0, pos) + "\\$" + str.substring(pos+12);
            }

            retString += str;
        }

        return retString;
    }

    /**
     * Returns a pair of the content of the first brace group and the text after its matching
     * closing brace. Anything before the first "{" is discarded. Example: "{a{b}c} d" gives
     * ["a{b}c", " d"]. On a missing brace the pair is "" and the remaining text, and a message is
     * printed.
     */
    public static String[] getTextInBracketsOneLine(String txt)
    {
        int openBrackets = 0;
        String retString = "";
        int pos;
        // Double backslashes are hidden first so that in "\\{" the brace after a line break still
        // counts as a real brace. They are restored right after the escaped braces have been
        // hidden.
        while( (pos = txt.indexOf("\\\\")) != -1 )
        {
            txt = txt.substring(0, pos) + "#HTMLBREAK;" + txt.substring(pos+2);
        }
        // Escaped braces are swapped for placeholders so that they are neither counted nor taken
        // as the group end. Both results get them back as "\{" and "\}".
        while( (pos = txt.indexOf("\\{")) != -1 )
        {
            txt = txt.substring(0, pos) + "#OPENBRACKET;" + txt.substring(pos+2);
        }
        while( (pos = txt.indexOf("\\}")) != -1 )
        {
            txt = txt.substring(0, pos) + "#CLOSEBRACKET;" + txt.substring(pos+2);
        }
        while( (pos = txt.indexOf("#HTMLBREAK;")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\\\" + txt.substring(pos+11);
        }

        if(txt.indexOf("{") == -1)
        {
            System.out.println("Kein Parameter vorhanden!");
            return new String[]{"", txt};
        }
        txt = txt.substring(txt.indexOf("{")+1);
        if(txt.indexOf("}") == -1)
        {
            System.out.println("Klammer fehlt!");
            return new String[]{"", txt};
        }
        retString = txt.substring(0, txt.indexOf("}"));
        // Each "{" inside the slice needs one more "}" before the group ends. For "a{b" the count
        // is 1, so the next closing brace is appended to the content as well.
        openBrackets = countSubstring(txt.substring(0, txt.indexOf("}")), "{");
        txt = txt.substring(txt.indexOf("}")+1);
        while(openBrackets != 0)  // Jetzt muss der Text bis zur zu begin passenden schließenden Klammer genommen werden.
        {
            retString += "}";
            openBrackets--;
            if(txt.indexOf("}") == -1)
            {
                System.out.println("Klammer fehlt!");
                return new String[]{"", txt};
            }
            retString += txt.substring(0, txt.indexOf("}"));
            openBrackets += countSubstring(txt.substring(0, txt.indexOf("}")), "{");
            txt = txt.substring(txt.indexOf("}")+1);
        }

        while( (pos = txt.indexOf("#OPENBRACKET;")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\{" + txt.substring(pos+13);
        }
        while( (pos = txt.indexOf("#CLOSEBRACKET;")) != -1 )
        {
            txt = txt.substring(0, pos) + "\\}" + txt.substring(pos+14);
        }
        while( (pos = retString.indexOf("#OPENBRACKET;")) != -1 )
        {
            retString = retString.substring(0, pos) + "\\{" + retString.substring(pos+13);
        }
        while( (pos = retString.indexOf("#CLOSEBRACKET;")) != -1 )
        {
            retString = retString.substring(0, pos) + "\\}" + retString.substring(pos+14);
        }
        return new String[]{retString, txt};
    }

    /**
     * The text is expected to start just after an already opened "{". The closing brace that
     * matches it is replaced by \end{command}. Example: "x{y}z} w" becomes "x{y}z\end{cmd} w".
     * Without a "}", the text is returned unchanged.
     */
    public static String substituteEndBracket(String command, String txt)
    {
        int openBrackets = 0;
        int bracketPos;
        if( (bracketPos = txt.indexOf("}")) == -1)
        {
            System.out.println("Klammer fehlt!");
            return txt;
        }
        openBrackets = countSubstring(txt.substring(0, bracketPos), "{");

        while(openBrackets != 0)  // Jetzt muss der Text bis zur zu begin passenden schließenden Klammer genommen werden.
        {
            openBrackets--;
            if(txt.indexOf("}", bracketPos+1) == -1)
            {
                System.out.println("Klammer fehlt!");
                return txt;
            }
            // Counts the openers between the current closing brace and the next one. Each opener
            // found there pushes the search for the matching brace one closer further.
            openBrackets += countSubstring(txt.substring(bracketPos, txt.indexOf("}", bracketPos+1)), "{");
            bracketPos = txt.indexOf("}", bracketPos+1);
        }
        txt = txt.substring(0, bracketPos) + "\\end{" + command + "}" + txt.substring(bracketPos+1);
        return txt;
    }

    /**
     * The search restarts one character after each match start, so overlapping matches are
     * counted: "aaa" contains "aa" twice.
     */
    public static int countSubstring(String mainString, String substr)  // Liefert die Anzahl an substr in mainstr
    {
        int num = 0;
        String mainstr = mainString;
        while(mainstr.indexOf(substr) != -1)
        {
            num++;
            mainstr = mainstr.substring(mainstr.indexOf(substr)+1);
        }
        return num;
    }

    /**
     * Reads parNum successive brace groups into element.parameter in order. Text before each group
     * is discarded, which also removes the command name. A missing group leaves an empty string in
     * its slot.
     */
    public static String getParameters(int parNum, MPElement element, String txt)
    {
        for(int i = 1; i <= parNum; i++)
        {
            String[] strarr = getTextInBracketsOneLine(txt);
            element.parameter[i-1] = strarr[0];
            txt = strarr[1];
        }

        return txt;
    }

    /**
     * Returns the body up to the matching \end{command} and the text after that end marker. Unlike
     * the brace version, text before the first marker is kept. Nested begins of the same name are
     * counted. Example: for "a\begin{x}b\end{x}c\end{x}d" with command "x", the result is
     * ["a\begin{x}b\end{x}c", "d"].
     */
    public static String[] getTextInEnvironmentOneLine(String command, String txt)
    {
        int openBrackets = 0;
        String retString = "";
        if(txt.indexOf("\\end{"+command+"}") == -1)
        {
            System.out.println("\\end{"+command+"} fehlt!");
            return new String[]{"", txt};
        }
        retString += txt.substring(0, txt.indexOf("\\end{"+command+"}"));
        openBrackets = countSubstring(txt.substring(0, txt.indexOf("\\end{"+command+"}")), "\\begin{"+command+"}");
        txt = txt.substring(txt.indexOf("\\end{"+command+"}")+("\\end{"+command+"}").length());
        while(openBrackets != 0)  // Jetzt muss der Text bis zur zu begin passenden end-Befehl genommen werden.
        {
            retString += "\\end{"+command+"}";
            openBrackets--;
            if(txt.indexOf("\\end{"+command+"}") == -1)
            {
                System.out.println("\\end{"+command+"} fehlt!");
                return new String[]{"", txt};
            }
            retString += txt.substring(0, txt.indexOf("\\end{"+command+"}"));
            openBrackets += countSubstring(txt.substring(0, txt.indexOf("\\end{"+command+"}")), "\\begin{"+command+"}");
            txt = txt.substring(txt.indexOf("\\end{"+command+"}")+("\\end{"+command+"}").length());
        }
        return new String[]{retString, txt};
    }

    /**
     * Drops everything up to the first "{" and turns its matching closing brace into
     * \end{command}. Example: "{abc} d" becomes "abc\end{cmd} d".
     */
    public static String substituteBrackets(String command, String txt)
    {
        int bracketPos;
        if( (bracketPos = txt.indexOf("{")) == -1)
        {
            System.out.println("Klammer fehlt!");
            return txt;
        }
        txt = txt.substring(bracketPos+1);
        txt = substituteEndBracket(command, txt);
        return txt;
    }

    /**
     * Converts in the opposite direction to substituteUmlauts, but only outside rawhtml sections:
     * unescaped % becomes \% and the umlaut characters become backslash-quote forms, with the
     * sharp s becoming "{\ss}". Dollar signs and quote marks are left as they are.
     */
    public static String resubstituteUmlauts(String txt)
    {
        String retString = "";

        int pos;
        while( (pos = txt.indexOf("\\begin{rawhtml}")) != -1 )    // rawhtml-Bereiche werden unverändert übernommen
        {
            String str = txt.substring(0, pos);
            txt = txt.substring(pos);
            // All percent signs are first swapped for a placeholder so that the check below can
            // look at the character before each one.
            while( (pos = str.indexOf("%")) != -1 )    // % maskieren, bereits maskierte \% bleiben erhalten
            {
                str = str.substring(0, pos) + "#dummyString0" + str.substring(pos+1);
            }
            while( (pos = str.indexOf("#dummyString0")) != -1 )
            {
                // A percent at the start or after a non-backslash gets escaped; one after a
                // backslash is restored bare. For example "5% and \%" becomes "5\% and \%".
                if(pos == 0 || str.charAt(pos-1) != '\\') str = str.substring(0, pos) + "\\%" + str.substring(pos+13);
                else str = str.substring(0, pos) + "%" + str.substring(pos+13);
            }
            while( (pos = str.indexOf("\u00E4")) != -1 )
            {
                str = str.substring(0, pos) + "\\\"a" + str.substring(pos+1);
            }

            while( (pos = str.indexOf("\u00F6")) != -1 )
            {
                str = str.substring(0, pos) + "\\\"o" + str.substring(pos+1);
            }

            while( (pos = str.indexOf("\u00FC")) != -1 )
            {
                str = str.substring(0, pos) + "\\\"u" + str.substring(pos+1);
            }

            while( (pos = str.indexOf("\u00C4")) != -1 )
            {
                str = str.substring(0, pos) + "\\\"A" + str.substring(pos+1);
            }

            while( (pos = str.indexOf("\u00D6")) != -1 )
            {
                str = str.substring(0, pos) + "\\\"O" + str.substring(pos+1);
            }

            while( (pos = str.indexOf("\u00DC")) != -1 )
            {
                str = str.substring(0, pos) + "\\\"U" + str.substring(pos+1);
            }

            while( (pos = str.indexOf("\u00DF")) != -1 )
            {
                str = str.substring(0, pos) + "{\\ss}" + str.substring(pos+1);
            }

            // As in substituteUmlauts, a raw section without a closing marker ends processing, and
            // the rest is appended unchanged.
            if( (pos = txt.indexOf("\\end{rawhtml}")) == -1 )
            {
                retString += str + txt;
                txt = "";
                break;
            }

            retString += str + txt.substring(0, pos+13);
            txt = txt.substring(pos+13);
        }

        if(!txt.equals("")) // Dieser Block wird nur aufgerufen, wenn nicht bereits zuvor "\end{rawhtml}" nicht richtig gesetzt war.
        {
            String str = txt;
            while( (pos = str.indexOf("%")) != -1 )    // % maskieren, bereits maskierte \% bleiben erhalten
            {
                str = str.substring(0, pos) + "#dummyString0" + str.substring(pos+1);
            }
            while( (pos = str.indexOf("#dummyString0")) != -1 )
            {
                if(pos == 0 || str.charAt(pos-1) != '\\') str = str.substring(0, pos) + "\\%" + str.substring(pos+13);
                else str = str.substring(0, pos) + "%" + str.substring(pos+13);
            }
            while( (pos = str.indexOf("\u00E4")) != -1 )
            {
                str = str.substring(0, pos) + "\\\"a" + str.substring(pos+1);
            }

            while( (pos = str.indexOf("\u00F6")) != -1 )
            {
                str = str.substring(0, pos) + "\\\"o" + str.substring(pos+1);
            }

            while( (pos = str.indexOf("\u00FC")) != -1 )
            {
                str = str.substring(0, pos) + "\\\"u" + str.substring(pos+1);
            }

            while( (pos = str.indexOf("\u00C4")) != -1 )
            {
                str = str.substring(0, pos) + "\\\"A" + str.substring(pos+1);
            }

            while( (pos = str.indexOf("\u00D6")) != -1 )
            {
                str = str.substring(0, pos) + "\\\"O" + str.substring(pos+1);
            }

            while( (pos = str.indexOf("\u00DC")) != -1 )
            {
                str = str.substring(0, pos) + "\\\"U" + str.substring(pos+1);
            }

            while( (pos = str.indexOf("\u00DF")) != -1 )
            {
                str = str.substring(0, pos) + "{\\ss}" + str.substring(pos+1);
            }

            retString += str;
        }

        return retString;
    }

    /**
     * Replaces each "\symbol{N}" with the char whose value is the decimal N, for example
     * "\symbol{65}x" becomes "Ax". Processing stops at the first occurrence that cannot be parsed,
     * leaving it and everything after it unchanged.
     */
    public static String replaceSymbolsInString(String string)
    {
        int posStart;
        while( (posStart = string.indexOf("\\symbol{")) != -1)
        {
            try
            {
                // The search for "}" starts at the match itself. A missing brace gives -1, and the
                // resulting substring exception ends the loop through the catch below.
                int posEnd = string.indexOf("}", posStart);
                char c = (char)Integer.parseInt(string.substring(posStart+8, posEnd));
                string = string.substring(0, posStart) + c + string.substring(posEnd+1);
            }
            catch(Exception e) // NumberFormatException vom Integer.parseInt(...) und Exceptions bei fehlender schließender Klammer
            {
                break;
            }
        }

        return string;
    }
}
