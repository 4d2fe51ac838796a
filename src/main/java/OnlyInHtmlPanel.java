/*
 * An inline Swing panel that holds the HTML body of an \onlyinhtml LaTeX block inside a text pane,
 * renders it and lets the user edit it in a dialog. The constructor normalizes the stored string
 * with modifyHtmlString and then shows the result of htmlStringToDisplay, while getLatexText
 * rebuilds LaTeX from the same htmlString and isRawHtml flag. A nested mouse listener highlights
 * the panel on hover unless it shows the selection color. A mouse press moves the source pane's
 * caret just behind the panel and then opens the editor. After the editor's OK, braces are
 * balanced and the display and maximum size are refreshed; empty content removes the character
 * before the caret.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.text.StyledDocument;

public class OnlyInHtmlPanel extends JEditorPane implements InTextComponent{

	private static final long serialVersionUID = 1L;

	TeachTool mainFrame;
	
	/**
	 * Replaced by this in the constructor, so every later editorPane call acts on the panel
	 * itself.
	 */
	JEditorPane editorPane = new JEditorPane();
	
	String htmlString;
	
	MPTextPane sourceTextPane;
	
	/**
	 * Set only by modifyHtmlString when the whole string is one rawhtml environment; getLatexText
	 * re-adds the wrapper and htmlStringToDisplay rewrites paths only when it is true.
	 */
	boolean isRawHtml = false;
	/**
	 * When false, each mouse handler returns at once, so neither hover highlighting nor the editor
	 * reacts.
	 */
	boolean  mouseListenerActivated = true;
		
	public OnlyInHtmlPanel(TeachTool mainFrameName,String htmlString, MPTextPane srcTextPane) {
		mainFrame = mainFrameName;
		this.htmlString = htmlString;
		sourceTextPane = srcTextPane;
		setOpaque(false);
		setFocusable(false);
		// create and set border
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0,2,0,2), 
				BorderFactory.createLineBorder(Color.black)));

		// Must run before setText so the displayed text and isRawHtml reflect the stripped string.
		modifyHtmlString();
		editorPane = this;
		editorPane.setOpaque(false);
		editorPane.addMouseListener(new OpenHTMLEditorMouseListener());
		editorPane.setContentType("text/html");
		editorPane.setText(htmlStringToDisplay());
		editorPane.setCaretPosition(0);
		// Floors of 10 by 8 keep a visible box even when the HTML is empty.
		int maxWidth = (int)Math.max(10, editorPane.getPreferredScrollableViewportSize().getWidth());
		int maxHeight = (int)Math.max(8, editorPane.getPreferredScrollableViewportSize().getHeight());
	    setMaximumSize(new Dimension(maxWidth,maxHeight));
		setAlignmentY(0.75f);
	}

	/**
	 * Returns the LaTeX code of the onlyinhtml-ipanel.
	 * 
	 * @return	The LaTeX code.
	 */
	public String getLatexText(){
		// Example: htmlString "<b>x</b>" with isRawHtml true gives
		// "\onlyinhtml{\n\begin{rawhtml}\n<b>x</b>\n\end{rawhtml}\n}".
		String retString = "\\onlyinhtml{\n";
		if(isRawHtml) retString = retString + "\\begin{rawhtml}\n";
		retString = retString + htmlString;
		if(isRawHtml) retString = retString + "\n\\end{rawhtml}";
		retString = retString + "\n}";
		return retString;
	}

	/**
	 * Removes "\begin{rawhtml}" and "\end{rawhtml}" from the html string, if it actually is at the beginning and the end of html and sets the isRawHtml-flag.
	 * <p>
	 * Replaces "\htmlbreak"-commands with "\\"
	 */
	private void modifyHtmlString(){
		htmlString = htmlString.trim();
		while(htmlString.startsWith("\n"))			htmlString = htmlString.substring(1).trim();
		while(htmlString.endsWith("\n"))			htmlString = htmlString.substring(0, htmlString.length()-1).trim();
		
		// All four checks mean exactly one opening tag at index 0 and exactly one closing tag at
		// the very end; a string holding two separate rawhtml blocks fails the lastIndexOf test
		// and stays unchanged with isRawHtml false.
		if(htmlString.startsWith("\\begin{rawhtml}") 
				&& htmlString.lastIndexOf("\\begin{rawhtml}")==0
				&& htmlString.endsWith("\\end{rawhtml}")
				&& htmlString.indexOf("\\end{rawhtml}") == htmlString.length()-"\\end{rawhtml}".length()	){
			isRawHtml = true;
			// Cuts the 15 characters of the opening tag and the 13 of the closing tag.
			htmlString = htmlString.substring("\\begin{rawhtml}".length(), htmlString.length()-"\\end{rawhtml}".length());
			htmlString = htmlString.trim();
			while(htmlString.startsWith("\n"))		htmlString = htmlString.substring(1).trim();
			while(htmlString.endsWith("\n"))		htmlString = htmlString.substring(0, htmlString.length()-1).trim();
		}

		// Replace new row commands
		int pos;
		while((pos = htmlString.indexOf("\\htmlbreak ")) != -1)		htmlString = htmlString.substring(0, pos) + "\\\\" + htmlString.substring(pos+11);
		while((pos = htmlString.indexOf("\\htmlbreak")) != -1)		htmlString = htmlString.substring(0, pos) + "\\\\" + htmlString.substring(pos+10);
	}
	
	/**
	 * Sets comments to script parts, so that they are not displayed in the HTML-panel. 
	 * Script parts with comments, that already exist, are left untouched.
	 * @return	The new htmlString with the additional comments.
	 */
	private String setScriptComments(){
		String htmlDisplayString= htmlString;
		int scriptTagStartPos=-1;
		// Lower-casing lets "<SCRIPT" match; each search starts one past the previous tag, and the
		// first starts at 0.
		while( (scriptTagStartPos = htmlDisplayString.toLowerCase().indexOf("<script",scriptTagStartPos+1)) != -1){
			int scriptTagEndPos;
			// The tag ends at the first ">" after its start; a tag without one is skipped
			// entirely.
			if((scriptTagEndPos = htmlDisplayString.indexOf(">",scriptTagStartPos+1)) != -1){
				
				if(htmlDisplayString.indexOf("<!--",scriptTagEndPos) != -1){
					String testString;
					// When "<!--" follows the tag at once, the range before it would be empty or
					// inverted, so testString is set to "" directly; for "<script><!--" the end is
					// 7 and the comment starts at 8.
					if(htmlDisplayString.indexOf("<!--",scriptTagEndPos)-1 < scriptTagEndPos+1)		testString = "";
					else	testString = htmlDisplayString.substring(scriptTagEndPos+1,htmlDisplayString.indexOf("<!--",scriptTagEndPos)-1);
					testString = testString.trim();
					while(testString.startsWith("\n"))	testString = testString.substring(1).trim();
					
					// Only blank text between the tag and the existing "<!--" counts as already
					// commented; otherwise a new opener is inserted right after the tag.
					if(!testString.equals(""))		htmlDisplayString = htmlDisplayString.substring(0,scriptTagEndPos+1)+"\n<!--\n"+htmlDisplayString.substring(scriptTagEndPos+1);
				} else htmlDisplayString = htmlDisplayString.substring(0,scriptTagEndPos+1)+"\n<!--\n"+htmlDisplayString.substring(scriptTagEndPos+1);

				int scriptCloseTagStartPos;
				// The body between the tag and </script> gets a "-->" closer only if it has none
				// yet.
				if((scriptCloseTagStartPos= htmlDisplayString.toLowerCase().indexOf("</script>",scriptTagEndPos) )!=-1){
					String testString = htmlDisplayString.substring(scriptTagEndPos+1,scriptCloseTagStartPos);
					if(testString.indexOf("-->") == -1)	htmlDisplayString = htmlDisplayString.substring(0,scriptCloseTagStartPos)+"\n-->\n"+htmlDisplayString.substring(scriptCloseTagStartPos);						
				}
			}
		} 		
		// Only the returned copy carries the comments; the htmlString field is unchanged, so
		// getLatexText still writes the user's text.
		return htmlDisplayString;
	}
	
	public class OpenHTMLEditorMouseListener implements MouseListener{

		public void mouseClicked(MouseEvent e) {			
		}

		public void mouseEntered(MouseEvent e) {
			if(!mouseListenerActivated)						return;
			// not when Selected!!!
			if(!getBackground().equals(sourceTextPane.getSelectionColor())){
				setOpaque(true);
				// Picks a color that contrasts with the source pane: white panes get the frame's
				// normal text background, others get white.
				if(sourceTextPane.getBackground().equals(Color.white)){
					setBackground(mainFrame.normalTextBackgroundColor);
				}
				else{
					setBackground(Color.white);
				}
				repaint();
			}
		}

		public void mouseExited(MouseEvent e) {				
			if(!mouseListenerActivated)						return;
			// not when Selected!!!
			if(!getBackground().equals(sourceTextPane.getSelectionColor())){
				setOpaque(false);
				setBackground(new Color(0,0,0,0));
				repaint();
			}
		}

		public void mousePressed(MouseEvent e) {	
			if(!mouseListenerActivated)						return;			
			
			// Must come before openEditor, whose empty-content branch deletes the character before
			// the caret.
			setCaretBehindPanel();
			openEditor();
		}

		public void mouseReleased(MouseEvent e) {
		}				
	}
	
	

	/**
	 * Returns the htmlstring to display.
	 * 
	 * @return the html string
	 */
	public String htmlStringToDisplay(){
		String retString = setScriptComments();
		
		if(!isRawHtml)	return retString;
		
		int scriptCloseTagPos = 0;
		
		String latexFileDir = mainFrame.moduleDir.replace('\\', '/');
		
		// Adds a visible heading when the content starts with a script.
		if(retString.trim().toLowerCase().startsWith("<script"))	retString = "<U>HTML:</U><P>"+retString;
		
		int scriptTagPos;
		// Each pass rewrites only the text outside scripts, from the previous </script> (or the
		// start) up to the next <script.
		while( (scriptTagPos = retString.toLowerCase().indexOf("<script",scriptCloseTagPos)) != -1){
			String substring = retString.substring(scriptCloseTagPos,scriptTagPos);					
			
			substring = substring.replaceAll("src=\"","src=\"file:///"+latexFileDir+"pages/");
			// Upper-case SRC attributes are rewritten to lower-case src as well.
			substring = substring.replaceAll("SRC=\"","src=\"file:///"+latexFileDir+"pages/");
			substring = substring.replaceAll("type=\"button\"","type=\"submit\"");
			substring = substring.replaceAll("type=button","type=\"submit\"");
			
			retString = retString.substring(0,scriptCloseTagPos)+substring+retString.substring(scriptTagPos);
			// Shifts the index by the segment's growth so it still points at the same <script; a
			// 10-character segment grown to 40 moves it by 30.
			scriptTagPos += substring.length() - (scriptTagPos - scriptCloseTagPos);
			
			scriptCloseTagPos = retString.toLowerCase().indexOf("</script>",scriptTagPos);
			// Without a closing tag the region ends at the string end, and the next search from
			// there finds nothing, ending the loop.
			if( scriptCloseTagPos == -1 ) scriptCloseTagPos = retString.length();
		}

		// Rewrites the tail after the last script, which the loop never reaches.
		if(scriptCloseTagPos < retString.length()){
			String substring = retString.substring(scriptCloseTagPos);					

			substring = substring.replaceAll("src=\"","src=\"file:///"+latexFileDir+"pages/");
			substring = substring.replaceAll("SRC=\"","src=\"file:///"+latexFileDir+"pages/");
			substring = substring.replaceAll("type=\"button\"","type=\"submit\"");
			substring = substring.replaceAll("type=button","type=\"submit\"");
			
			retString = retString.substring(0,scriptCloseTagPos)+substring;
		}
		return retString;
	}	

	
	public void setCaretBehindPanel(){
		mainFrame.chosenTextPane = sourceTextPane;
		StyledDocument doc = mainFrame.chosenTextPane.getStyledDocument();	
		Object attributeObj;
		Object attributeKey = new Object();
		Enumeration en;
		
		int textLength = sourceTextPane.doc.getLength();
		for(int i = 0; i<textLength; i++){
			
	    	en = (doc.getCharacterElement(i).getAttributes()).getAttributeNames();
	    	// Reads attribute names until one prints as "component"; the key persists across
	    	// characters, so once found it is reused for later positions.
	    	while(en.hasMoreElements() && ! attributeKey.toString().equals("component")){
	    		attributeKey = en.nextElement();
	    	}
	    	attributeObj = doc.getCharacterElement(i).getAttributes().getAttribute(attributeKey);
	    	if(attributeObj != null){
		    	// A match puts the caret at i+1, just behind the panel's own character.
		    	if( attributeObj instanceof OnlyInHtmlPanel && ((OnlyInHtmlPanel)attributeObj).equals(this)){
					mainFrame.chosenTextPane.setCaretPosition(i+1);
		    		break;
		    	}
	    	}
		}
	}
	public void openEditor(){
		OnlyInHtmlEditor htmlEditor = new OnlyInHtmlEditor(mainFrame,this);
	    // The modal dialog blocks until OK or Cancel.
	    int option = JOptionPane.showConfirmDialog( mainFrame,htmlEditor,
            	mainFrame.loc("HTML-Editor"), JOptionPane.OK_CANCEL_OPTION,
            	JOptionPane.PLAIN_MESSAGE, null);
		if(option == JOptionPane.OK_OPTION){
			htmlString = htmlEditor.htmlTextArea.getText();
			// { } korrigieren
	    	int openingBrackets = countSubstring(htmlString,"{");
	    	int closingBrackets = countSubstring(htmlString,"}");
			for(int i=0;i<openingBrackets-closingBrackets;i++)	htmlString += "}";
			for(int i=0;i<closingBrackets-openingBrackets;i++)	htmlString = "{"+htmlString;

			editorPane.setText(htmlStringToDisplay());
			editorPane.setCaretPosition(0);

			editorPane.validate();
			int maxWidth = (int)Math.max(10, editorPane.getPreferredScrollableViewportSize().getWidth());
			int maxHeight = (int)Math.max(8, editorPane.getPreferredScrollableViewportSize().getHeight());
		    setMaximumSize(new Dimension(maxWidth,maxHeight));
		    sourceTextPane.getStyledDocument().setLogicalStyle(0,sourceTextPane.getStyledDocument().getLogicalStyle(0));
		}
		// Runs after OK or Cancel alike; empty content deletes the character before the caret, and
		// a caret at 0 gives offset -1, whose exception is only printed.
		if(htmlString.trim().equals("")){
			try {
				sourceTextPane.getDocument().remove(sourceTextPane.getCaretPosition()-1, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		sourceTextPane.requestFocus();	
	}

	private int countSubstring(final String mainString, final String substr){
		int num = 0;
		String mainstr = mainString;
		int pos;
		// escaped occurrences are not counted
		while((pos = mainstr.indexOf("\\"+substr))!=-1)	mainstr = mainstr.substring(0,pos)+mainstr.substring(pos+substr.length()+1);
		while(mainstr.indexOf(substr) != -1){
		    num++;
		    // Advances one character past each match, which counts every occurrence of a
		    // single-character substring.
		    mainstr = mainstr.substring(mainstr.indexOf(substr)+1);
		 }
		 return num;
	}

	public void setSelected(boolean selected, MPTextPane tPane) {
		if(selected){
			setOpaque(true);
			// The hover handlers compare against this selection color to leave a selected panel
			// untouched.
			setBackground(tPane.getSelectionColor());
		}
		else{
			setOpaque(false);
			setBackground(new Color(0,0,0,0));
		}
		repaint();
	}
	
}
