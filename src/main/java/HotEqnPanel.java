/*
 * Embeds one LaTeX equation as an inline component of a styled text pane and lets the user edit it
 * in a dialog. The constructor normalises the LaTeX source, builds a rendering string with
 * modifyEquationString, and then newEqn chooses how to show it: an image found through the
 * module's images.pl index, an image freshly made by MPLatexHTMLWriter, or live rendering by
 * sHotEqn. calculateDimension measures the result, and refreshSize caps the panel at that size.
 * Pressing the mouse on the equation puts the caret just after the panel and opens the editor,
 * which rebuilds the display through the same path. The fields command, originalEquation, equation
 * and eqn are shared by every step.
 */
import atp.sHotEqn;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.StyledDocument;

/**
 * Representation of LaTeX equations in MPTextPanes.
 */
public class HotEqnPanel extends JPanel implements InTextComponent {

	private static final long serialVersionUID = 1L;
	/**
	 * Owning application window; it supplies the module directory, the background colours,
	 * localisation and the currently chosen text pane.
	 */
	TeachTool mainFrame;
	/**
	 * The single child that shows the equation: either a JLabel holding an image or an sHotEqn
	 * renderer. It is replaced on every rebuild.
	 */
	JComponent eqn = null;
	/**
	 * Image file last found or created for this equation, or null while sHotEqn renders it.
	 */
	File imageFile = null;
	/**
	 * Alignment text taken from an ALIGN="..." attribute in images.pl, or from element 3 of the
	 * array that createFormulaImage returns.
	 */
	String htmlAlign = "";
	/**
	 * originalEquation is the user's LaTeX source after normalisation and is what getLatexText
	 * writes back out; equation is the rendering string derived from it by modifyEquationString.
	 */
	String equation, originalEquation;
	/**
	 * Measured size of the equation. It stays null until calculateDimension succeeds.
	 */
	Dimension dim = null;
	/**
	 * LaTeX environment name such as "math" or "figure". It may end in "*", which is kept here and
	 * stripped only for rendering.
	 */
	String command;

	/**
	 * Text pane holding this panel. It may be null, in which case image generation is skipped and
	 * the background stays white.
	 */
	MPTextPane sourceTextPane;

	/**
	 * Gate checked by the mouse-press handler before it opens the editor.
	 */
	boolean mouseListenerActivated = true;

	public HotEqnPanel(TeachTool mainFrameName, String eqnString, String cmdStr, MPTextPane srcTextPane) {
		super();

		this.mainFrame = mainFrameName;
		originalEquation = eqnString;
		command = cmdStr;

		this.sourceTextPane = srcTextPane;

		// All "lineBreaks" in the equation are replaced by "\\\\"
        int pos;
		// "\htmlbreak" is 10 characters and becomes the LaTeX line break "\\", so "a\htmlbreak b"
		// becomes "a\\ b". Each loop repeats until no occurrence is left.
		while ((pos = originalEquation.indexOf("\\htmlbreak")) != -1) {
            originalEquation = originalEquation.substring(0,pos)+"\\\\"+
			originalEquation.substring(pos+10);
        }
		// Inline math environments (12 and 10 characters long) collapse to single dollar
		// delimiters. Display math environments (19 and 17 characters) become double dollars.
		while ((pos = originalEquation.indexOf("\\begin{math}")) != -1)
            originalEquation = originalEquation.substring(0,pos)+"$"+
			originalEquation.substring(pos+12);
		while ((pos = originalEquation.indexOf("\\end{math}")) != -1)
            originalEquation = originalEquation.substring(0,pos)+"$"+
			originalEquation.substring(pos+10);
		while ((pos = originalEquation.indexOf("\\begin{displaymath}")) != -1)
            originalEquation = originalEquation.substring(0,pos)+"$$"+
			originalEquation.substring(pos+19);
		while ((pos = originalEquation.indexOf("\\end{displaymath}")) != -1)
            originalEquation = originalEquation.substring(0,pos)+"$$"+
			originalEquation.substring(pos+17);
        
		// Only one newline is removed at each end, so the text does not gain blank lines when
		// getLatexText adds its own newlines around it.
		if (originalEquation.startsWith("\n")) originalEquation = originalEquation.substring(1);
		if (originalEquation.endsWith("\n")) originalEquation = originalEquation.substring(0,originalEquation.length()-1);
		
		setOpaque(false);
		// A 2-pixel transparent gap on the left and right, then a black frame around the equation.
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(0,2,0,2), BorderFactory
				.createLineBorder(Color.black)));
		// A 1x1 grid makes the single child eqn fill the whole panel.
		this.setLayout(new GridLayout(1,1));
		// Inline components are aligned by alignmentY, so 0.75 places three quarters of the
		// panel's height above the text line it sits on.
		this.setAlignmentY(0.75f);
		
		// The rendering string must exist before newEqn, because the sHotEqn fallback is built
		// from it.
		equation = modifyEquationString(originalEquation, command);
		
		newEqn(false);
		
		add(eqn);

		// eqn must already be added, because measuring packs this panel inside a temporary frame.
		calculateDimension();

		refreshSize();
	}

	/**
	 * pack() realises and lays out the panel inside a throwaway frame so sizes can be measured.
	 * sHotEqn reports the size of the equation text, and a JLabel reports its preferred size. If
	 * measuring throws, the error is printed and dim keeps its earlier value.
	 */
	private Dimension calculateDimension() {
		JFrame frame = new JFrame();
		frame.setContentPane(this);
		frame.pack();

		try {
			if (eqn instanceof sHotEqn) {
				dim = ((sHotEqn) eqn).getSizeof(equation);
			} else
				dim = eqn.getPreferredSize();
		} catch (Exception e) {
			e.printStackTrace();
		}

		frame.dispose();
		return dim;
	}

	private void refreshSize() {
		// Only the maximum size is capped. When dim is null the limit is left as it was.
		if (dim != null)
			this.setMaximumSize(dim);
	}

        /**
         * Returns a placeholder for figures and a message string when the braces are unbalanced.
         * Otherwise it wraps the text in \begin{cmd}...\end{cmd} and applies a fixed sequence of
         * textual rewrites. A later rewrite sees the output of earlier ones, so the order of the
         * loops matters.
         */
        public String modifyEquationString(String eqnString, String command) {
		// Converts LaTeX constructs into forms sHotEqn can render
		if (command.equals("figure"))
			return "\\mbox{Can't display figure!}";

		// Braces preceded by a backslash are literal and are not counted. For "a{b" the counts are
		// 1 and 0, so the result is "unclosed \; Brackets", which sHotEqn then displays in place
		// of the equation.
		int openingBrackets = 0, closingBrackets = 0;
		for (int i = 0; i < eqnString.length(); i++) {
			char charBefore;
			if (i == 0)
				charBefore = ' ';
			else
				charBefore = eqnString.charAt(i - 1);
			if (eqnString.charAt(i) == '{' && charBefore != '\\')
				openingBrackets++;
			else if (eqnString.charAt(i) == '}' && charBefore != '\\')
				closingBrackets++;
		}
		if (openingBrackets > closingBrackets)
			return "unclosed \\; Brackets";
		if (openingBrackets < closingBrackets)
			return "unopened \\; Brackets";

		String equation;
		int pos;

		equation = eqnString;
		// Only the local parameter loses its star, e.g. "align*" becomes "align". The command
		// field keeps it, so getLatexText still writes "align*".
		if ((pos = command.indexOf("*")) != -1) {
			//only remove "*" from command-string!
			command = command.substring(0, pos);
		}
        equation = "\\begin{" + command + "}" + equation
                + "\\end{" + command + "}";

		// Each match is deleted through the next "}", which removes the label's braced argument as
		// well.
		while ((pos = equation.indexOf("\\label")) != -1) {
			equation = equation.substring(0, pos)
					+ equation.substring(equation.indexOf("}", pos) + 1);
		}
		// The spacing command and its braced width are replaced by one fixed thin space.
		while ((pos = equation.indexOf("\\hspace")) != -1) {
			equation = equation.substring(0, pos) + "\\;"
					+ equation.substring(equation.indexOf("}", pos) + 1);
		}
		while ((pos = equation.indexOf("\\nonumber")) != -1) {
			equation = equation.substring(0, pos) + equation.substring(pos+9);
		}
		while ((pos = equation.indexOf("\\text ")) != -1) {
			equation = equation.substring(0, pos) + "\\mbox " +
			equation.substring(pos+6);
		}
		// The forms with a space and with a brace are handled separately, so "\textup" and
		// "\textrm" are not caught by the shorter "\text" patterns.
		while ((pos = equation.indexOf("\\text{")) != -1) {
			equation = equation.substring(0, pos) + "\\mbox{" +
			equation.substring(pos+6);
		}
		while ((pos = equation.indexOf("\\textup ")) != -1) {
			equation = equation.substring(0, pos) + "\\mbox " +
			equation.substring(pos+8);
		}
		while ((pos = equation.indexOf("\\textup{")) != -1) {
			equation = equation.substring(0, pos) + "\\mbox{" +
			equation.substring(pos+8);
		}
		while ((pos = equation.indexOf("\\textrm ")) != -1) {
			equation = equation.substring(0, pos) + "\\mbox " +
			equation.substring(pos+8);
		}
		while ((pos = equation.indexOf("\\textrm{")) != -1) {
			equation = equation.substring(0, pos) + "\\mbox{" +
			equation.substring(pos+8);
		}
		// Named colours are rewritten first. Otherwise the generic \textcolor loop below would
		// strip them as well.
		while ((pos = equation.indexOf("\\textcolor{red}")) != -1) {
			equation = equation.substring(0, pos) + "\\fgcolor{ff0000}" +
			equation.substring(pos+15);
		}
		while ((pos = equation.indexOf("\\textcolor{green}")) != -1) {
			equation = equation.substring(0, pos) + "\\fgcolor{00ff00}" +
			equation.substring(pos+17);
		}
		while ((pos = equation.indexOf("\\textcolor{blue}")) != -1) {
			equation = equation.substring(0, pos) + "\\fgcolor{0000ff}" +
			equation.substring(pos+16);
		}
		// Any remaining colour command is deleted together with its first braced argument, e.g.
		// "\textcolor{cyan}{x}" becomes "{x}", leaving the text uncoloured.
		while ((pos = equation.indexOf("\\textcolor")) != -1) {
			equation = equation.substring(0, pos) +
			equation.substring(equation.indexOf("}",pos)+1);
		}
		// The \colorbox loops run before the \color loops, because "\color" is a prefix of
		// "\colorbox" and the generic \color loop would cut it short.
		while ((pos = equation.indexOf("\\colorbox{red}")) != -1) {
			equation = equation.substring(0, pos) + "\\fgcolor{ff0000}" +
			equation.substring(pos+14);
		}
		while ((pos = equation.indexOf("\\colorbox{green}")) != -1) {
			equation = equation.substring(0, pos) + "\\fgcolor{00ff00}" +
			equation.substring(pos+16);
		}
		while ((pos = equation.indexOf("\\colorbox{blue}")) != -1) {
			equation = equation.substring(0, pos) + "\\fgcolor{0000ff}" +
			equation.substring(pos+15);
		}
		while ((pos = equation.indexOf("\\colorbox")) != -1) {
			equation = equation.substring(0, pos) +
			equation.substring(equation.indexOf("}",pos)+1);
		}
		while ((pos = equation.indexOf("\\color{red}")) != -1) {
			equation = equation.substring(0, pos) + "\\fgcolor{ff0000}" +
			equation.substring(pos+11);
		}
		while ((pos = equation.indexOf("\\color{green}")) != -1) {
			equation = equation.substring(0, pos) + "\\fgcolor{00ff00}" +
			equation.substring(pos+13);
		}
		while ((pos = equation.indexOf("\\color{blue}")) != -1) {
			equation = equation.substring(0, pos) + "\\fgcolor{0000ff}" +
			equation.substring(pos+12);
		}
		while ((pos = equation.indexOf("\\color")) != -1) {
			equation = equation.substring(0, pos) +
			equation.substring(equation.indexOf("}",pos)+1);
		}

		while ((pos = equation.indexOf("\\bmod")) != -1) {
			equation = equation.substring(0, pos) + "\\mbox{ mod }"
					+ equation.substring(pos+5);
		}
		while ((pos = equation.indexOf("\\thickspace")) != -1) {
			equation = equation.substring(0, pos) + "\\quad"
					+ equation.substring(pos+11);
		}
		while ((pos = equation.indexOf("\\enspace")) != -1) {
			equation = equation.substring(0, pos) + " "
					+ equation.substring(pos+8);
		}
		// Font commands are replaced by a thin space and their argument is kept as plain math.
		while ((pos = equation.indexOf("\\mathbb")) != -1) {
			equation = equation.substring(0, pos) + "\\,"
					+ equation.substring(pos+7);
		}
		while ((pos = equation.indexOf("\\mathbf")) != -1) {
			equation = equation.substring(0, pos) + "\\,"
					+ equation.substring(pos+7);
		}
		while ((pos = equation.indexOf("\\bf")) != -1) {
			equation = equation.substring(0, pos) + "\\,"
					+ equation.substring(pos+3);
		}
		// Only the 3 characters "\rm" are removed, so the following space stays and the next word
		// is not joined to what came before.
		while ((pos = equation.indexOf("\\rm ")) != -1) {
			equation = equation.substring(0, pos)
					+ equation.substring(pos+3);
		}
		while ((pos = equation.indexOf("\\mathsf")) != -1) {
			equation = equation.substring(0, pos) + "\\,"
					+ equation.substring(pos+7);
		}
		while ((pos = equation.indexOf("\\sffamily{")) != -1) {
			equation = equation.substring(0, pos) + "\\,{"
					+ equation.substring(pos+10);
		}
		while ((pos = equation.indexOf("\\sffamily ")) != -1) {
			equation = equation.substring(0, pos)
					+ equation.substring(pos+9);
		}
		while ((pos = equation.indexOf("\\hdots")) != -1) {
			equation = equation.substring(0, pos) + "\\ldots"
					+ equation.substring(pos+6);
		}
		// Fixed-size \Big delimiters become auto-sized \left/\right pairs. \Big| becomes a plain
		// bar because it has no left or right side.
		while ((pos = equation.indexOf("\\Big(")) != -1) {
			equation = equation.substring(0, pos) + "\\left("
					+ equation.substring(pos+5);
		}
		while ((pos = equation.indexOf("\\Big)")) != -1) {
			equation = equation.substring(0, pos) + "\\right)"
					+ equation.substring(pos+5);
		}
		while ((pos = equation.indexOf("\\Big[")) != -1) {
			equation = equation.substring(0, pos) + "\\left["
					+ equation.substring(pos+5);
		}
		while ((pos = equation.indexOf("\\Big]")) != -1) {
			equation = equation.substring(0, pos) + "\\right]"
					+ equation.substring(pos+5);
		}
		while ((pos = equation.indexOf("\\Big\\{")) != -1) {
			equation = equation.substring(0, pos) + "\\left\\{"
					+ equation.substring(pos+6);
		}
		while ((pos = equation.indexOf("\\Big\\}")) != -1) {
			equation = equation.substring(0, pos) + "\\right\\}"
					+ equation.substring(pos+6);
		}
		while ((pos = equation.indexOf("\\Big|")) != -1) {
			equation = equation.substring(0, pos) + "|"
					+ equation.substring(pos+5);
		}
		// Removes "\big" and keeps its trailing space. "\bigcup" has no space after "big" and is
		// handled by the next loop.
		while ((pos = equation.indexOf("\\big ")) != -1) {
			equation = equation.substring(0, pos)
					+ equation.substring(pos+4);
		}
		while ((pos = equation.indexOf("\\bigcup")) != -1) {
			equation = equation.substring(0, pos) + "\\cup"
					+ equation.substring(pos+7);
		}
		// Floor brackets are drawn as a bar with a short low dash, pulled together by negative
		// spaces.
		while ((pos = equation.indexOf("\\lfloor")) != -1) {
			equation = equation.substring(0, pos) + "|\\!_{-}"
					+ equation.substring(pos+7);
		}
		while ((pos = equation.indexOf("\\rfloor")) != -1) {
			equation = equation.substring(0, pos) + "_{-}\\!\\!|"
					+ equation.substring(pos+7);
		}
		while ((pos = equation.indexOf("\\#")) != -1) {
			equation = equation.substring(0, pos) + "#"
		               + equation.substring(pos+2);
		}
		while ((pos = equation.indexOf("\\limits")) != -1) {
			equation = equation.substring(0, pos) +
			           equation.substring(pos+7);
		}
		while ((pos = equation.indexOf("\\mathfrak")) != -1) {
			equation = equation.substring(0, pos) +
			           equation.substring(pos+9);
		}
		while ((pos = equation.indexOf("\\phantom")) != -1) {
			equation = equation.substring(0, pos) +
			           equation.substring(pos+8);
		}
		while ((pos = equation.indexOf("\\displaystyle")) != -1) {
			equation = equation.substring(0, pos) +
			           equation.substring(pos+13);
		}
		while ((pos = equation.indexOf("\\overrightarrow")) != -1) {
			equation = equation.substring(0, pos) +
			           "\\overline"+equation.substring(pos+15);
		}
		// Expands the shorthand "\frac 12" into "\frac{1}{2}". The length check guarantees that
		// both characters after the space exist. pos++ moves the search past each match, so a
		// "\frac {" that is left unchanged does not match again and stall the loop.
		for (pos=0; (pos=equation.indexOf("\\frac ",pos))!=-1; pos++) {
			if (equation.length() > pos + 7)
				if (equation.charAt(pos+6) != '{') {
					equation = equation.substring(0, pos) + "\\frac{"
							+ equation.charAt(pos+6) + "}{"
							+ equation.charAt(pos+7) + "}"
							+ equation.substring(pos+8);
				}
		}
		// Runs after the shorthand expansion above; in "\dfrac" the character before "frac" is
		// 'd', not a backslash.
		while ((pos = equation.indexOf("\\dfrac")) != -1) {
			equation = equation.substring(0, pos) + "\\frac"
					+ equation.substring(pos+6);
		}
		// Degree signs, written as the symbol or as the command, become a superscript circle.
		while ((pos = equation.indexOf("°")) != -1) {
			equation = equation.substring(0, pos) + "^\\circ "
					+ equation.substring(pos+1);
		}
		while ((pos = equation.indexOf("\\degree")) != -1) {
			equation = equation.substring(0, pos) + "^\\circ "
					+ equation.substring(pos+7);
		}
		// Every question mark is deleted from the rendering string.
		while ((pos = equation.indexOf("?")) != -1) {
			equation = equation.substring(0, pos)
					+ equation.substring(pos+1);
		}
		// Umlauts become accented letters, and ß becomes "ss".
		while ((pos = equation.indexOf("ä")) != -1) {
			equation = equation.substring(0, pos) + "\\ddot{a}"
					+ equation.substring(pos+1);
		}
		while ((pos = equation.indexOf("ö")) != -1) {
			equation = equation.substring(0, pos) + "\\ddot{o}"
					+ equation.substring(pos+1);
		}
		while ((pos = equation.indexOf("ü")) != -1) {
			equation = equation.substring(0, pos) + "\\ddot{u}"
					+ equation.substring(pos+1);
		}
		while ((pos = equation.indexOf("Ä")) != -1) {
			equation = equation.substring(0, pos) + "\\ddot{A}"
					+ equation.substring(pos+1);
		}
		while ((pos = equation.indexOf("Ö")) != -1) {
			equation = equation.substring(0, pos) + "\\ddot{O}"
					+ equation.substring(pos+1);
		}
		while ((pos = equation.indexOf("Ü")) != -1) {
			equation = equation.substring(0, pos) + "\\ddot{U}"
					+ equation.substring(pos+1);
		}
		while ((pos = equation.indexOf("ß")) != -1) {
			equation = equation.substring(0, pos) + "ss"
					+ equation.substring(pos+1);
		}

		return equation;
	}

	/**
	 * Shows the editor in a modal OK/Cancel dialog. On OK it reloads the command and source,
	 * balances the braces, and rebuilds the display with a newly generated image. On either
	 * button, an equation left blank is removed from the document.
	 */
	public void openEditor() {
		HotEqnEditor mePanel = new HotEqnEditor(mainFrame, this);

		int option = JOptionPane.showConfirmDialog(mainFrame, mePanel, 
                mainFrame.loc("Math-Editor"), 
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,null);

		if (option == JOptionPane.OK_OPTION) {
			// OK pressed..
			if (getParent().getParent() instanceof MPTextPane) sourceTextPane = (MPTextPane)getParent().getParent();

			command = (String) mePanel.typeComboBox.getSelectedItem();
			originalEquation = mePanel.equationTextArea.getText();
			
			// Unlike modifyEquationString, which rejects unbalanced input, this repairs it.
			// "a{b{c}" has 2 opening and 1 closing brace, so one "}" is appended, giving
			// "a{b{c}}". Missing opening braces are prepended instead.
			int openingBrackets = 0, closingBrackets = 0;
			//Opening and closing brackets must be balanced

			for (int i = 0; i < originalEquation.length(); i++) {
				char charBefore;
				if (i == 0)
					charBefore = ' ';
				else
					charBefore = originalEquation.charAt(i - 1);
				if (originalEquation.charAt(i) == '{' && charBefore != '\\')
					openingBrackets++;
				else if (originalEquation.charAt(i) == '}' && charBefore != '\\')
					closingBrackets++;
			}
			for (int i = 0; i < openingBrackets - closingBrackets; i++) {
				originalEquation = originalEquation + "}";
			}
			for (int i = 0; i < closingBrackets - openingBrackets; i++) {
				originalEquation = "{" + originalEquation;
			}
            
			equation = modifyEquationString(originalEquation, command);

			// The 1x1 grid holds only the old eqn, which has to be removed before the new one is
			// added.
			removeAll(); // All previous components must be removed from panel
			
			// true forces a new formula image, so an image of the old equation found through
			// images.pl is not reused.
			newEqn(true);
			
			add(eqn);
			
			calculateDimension();

			refreshSize();

			sourceTextPane.updateTextPaneAll();
			sourceTextPane.updateTextPane();
		}

		// Runs after OK and after Cancel. setCaretBehindPanel put the caret just after this
		// panel's character, so deleting the character before the caret removes the panel from the
		// document.
		if (makeTestString(originalEquation).equals("")) {
			// Math-String is empty: get rid of emptyEqn/eqnPanel!
			try {
				sourceTextPane.getDocument().remove(sourceTextPane.getCaretPosition() - 1, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		sourceTextPane.requestFocus();

	}

	
	/**
	 * Chooses the display component. With createNewFormulaImage false, an image found through
	 * images.pl is reused. Otherwise an image is generated, and sHotEqn renders the equation when
	 * no image can be made.
	 */
	private void newEqn(boolean createNewFormulaImage) {
		int imageNumber = -1;
		
		imageFile = getFormulaImageFile(command, originalEquation);	
			
		if (imageFile != null) {
			if (imageFile.getName().startsWith("imgTT") &&
				imageFile.getName().endsWith(".gif")) {			
				try {
					// For "imgTT12.gif" the text between the 5-character prefix and ".gif" gives
					// 12. That number is passed to createFormulaImage; other names leave -1.
					imageNumber = Integer.parseInt(imageFile.getName().substring(5, imageFile.getName().length()-4));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
		}
		
		if ((!createNewFormulaImage)&&(imageFile != null)) {
			// An existing image file is used to display the formula
			(new ImageIcon(imageFile.getPath())).getImage().flush();
			eqn = new JLabel(new ImageIcon(imageFile.getPath()));
			eqn.setOpaque(true);
		} else {
			String[] formulaImg;
			
			// An image can be generated only when the pane, its source element and the main frame
			// are all known. createFormulaImage returns an array whose element 0 is the file name
			// in the module's pages folder and whose element 3 is the alignment.
			if (sourceTextPane != null && sourceTextPane.sourceElement != null && mainFrame != null
					&& (formulaImg = MPLatexHTMLWriter.createFormulaImage(command, originalEquation, 
							sourceTextPane.sourceElement.type, mainFrame, imageNumber)) != null) {
				// image file has been created
				// formulaImg[0] filename, [3] htmlalign
				imageFile = new File(mainFrame.moduleDir + "pages" + File.separator + formulaImg[0]);
				htmlAlign = formulaImg[3];
				(new ImageIcon(imageFile.getPath())).getImage().flush();
				eqn = new JLabel(new ImageIcon(imageFile.getPath()));
				eqn.setOpaque(true);
				
			} else {
				// no formula image available: render the equation with sHotEqn
				eqn = new sHotEqn(equation);
				((sHotEqn)eqn).setDebug(false);
				((sHotEqn)eqn).setFontname("SansSerif");
			}
		}
		
		// Must follow creation of eqn, because the background is applied to the new child.
		setEqnBackground();
						
		eqn.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		
		// The listener is attached to the new eqn, so the component it replaces takes its own
		// listener with it.
		eqn.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				if (mouseListenerActivated) {
					// The caret is placed first, because openEditor relies on it to delete an
					// emptied equation.
					setCaretBehindPanel();
					openEditor();
				}
			}

			public void mouseReleased(MouseEvent e) {
			}
		});	
	}
	
	
	/**
	 * Scans every character of the source pane for the element whose "component" attribute is this
	 * panel, then puts the caret one position after it. If none is found, the caret is left where
	 * it was.
	 */
	public void setCaretBehindPanel() {
		 mainFrame.chosenTextPane = sourceTextPane;
		 StyledDocument doc = mainFrame.chosenTextPane.getStyledDocument();
		 // The key starts as a fresh Object whose text is never "component".
		 Object attributeObj, attributeKey = new Object();
		 Enumeration en;

		 int textLength = sourceTextPane.doc.getLength();
		 
		 for (int i = 0; i < textLength; i++) {
		 	en = doc.getCharacterElement(i).getAttributes().getAttributeNames();
		 	
		 	// Once "component" has been found, the key is kept for all later characters and the
		 	// while loop no longer advances.
		 	while (en.hasMoreElements() && (!attributeKey.toString().equals("component"))) {
		 		attributeKey = en.nextElement();
		 	}

		 	attributeObj = doc.getCharacterElement(i).getAttributes().getAttribute(attributeKey);
		 	if (attributeObj != null) {
		 		if (attributeObj instanceof HotEqnPanel) {
		 			if (((HotEqnPanel)attributeObj).equals(this)) {
		 				mainFrame.chosenTextPane.setCaretPosition(i+1);
		 				break;
		 			}
		 		}		 		
		 	}
		 }
	}

	/**
	 * Builds the equation expression as LaTeX code.
	 */
	public String getLatexText() {
		// The "math" environment is written on one line, e.g. "\begin{math}x\end{math}". Other
		// environments get newlines inside the delimiters unless the source already has them, e.g.
		// "\begin{align*}\na=b\n\end{align*}".
		String retString = "\\begin{" + command + "}";
		if ((!command.equals("math"))&&(!originalEquation.startsWith("\n")))
			retString += "\n";
		retString += originalEquation;
		if ((!command.equals("math"))&&(!originalEquation.endsWith("\n")))
			retString += "\n";
		retString += "\\end{" + command + "}";
		return retString;
	}

	/**
	 * Matches the equation's background to the kind of page element that holds the pane: normal
	 * text, theorem, or interaction colour. It falls back to white when there is no pane or
	 * element.
	 */
	private void setEqnBackground() {
		if (sourceTextPane == null)
			eqn.setBackground(Color.white); // There is no knowledge of
		// surounding textarea: Let Background be white...
		else if (sourceTextPane.sourceElement == null)
			eqn.setBackground(Color.white); // There is no knowledge of
		// surounding textarea: Let Background be white...
		else if (sourceTextPane.sourceElement.type.equals("parano")||
				sourceTextPane.sourceElement.type.equals("infopage")||
				sourceTextPane.sourceElement.type.equals("literature"))
			eqn.setBackground(mainFrame.normalTextBackgroundColor);
		else if (sourceTextPane.sourceElement.type.equals("parath"))
			eqn.setBackground(mainFrame.theoremBackgroundColor);
		else
			eqn.setBackground(mainFrame.interactionBackgroundColor);
	}

	/**
	 * Remove all '\n' at the beginning and end of String
	 *  
	 */
	private String makeTestString(String stringToTest) {
		// trim() already strips newlines along with other leading and trailing whitespace, so an
		// all-whitespace equation yields "", which openEditor treats as empty.
		String testString = stringToTest.trim();
		while (testString.startsWith("\n"))
			testString = testString.substring(1).trim();
		while (testString.endsWith("\n"))
			testString = testString.substring(0, testString.length() - 1).trim();
		return testString;
	}

	/**
	 * Select this component - paint it in highlighted color or paint it normally
	 *  
	 */
	public void setSelected(boolean selected, MPTextPane tPane) {
		// Selection uses the pane's own selection colours. Deselecting restores black text and the
		// background that fits the context.
		if (selected) {
			eqn.setForeground(tPane.getSelectedTextColor());
			eqn.setBackground(tPane.getSelectionColor());
		} else {
			eqn.setForeground(Color.black);
			setEqnBackground();
		}

		this.repaint();
	}

	
	/**
	 * Looks up a pre-rendered image for this equation in the module's images.pl index. For command
	 * "math" and source "x + 1" the key becomes "q/x+1;"; other commands get "displaystyle" before
	 * the normalised text. Returns the image file if it exists, and null otherwise.
	 */
	private File getFormulaImageFile(String command, String key) {
		File file = new File(mainFrame.moduleDir + "pages" + File.separator + "images.pl");
		if (!file.isFile())
			return null;
		
		key = modifyKey(key);
		// The figure key is built from the key before the "displaystyle" prefix is added.
		String keyForFigure = 
			"q/figure" + modifyForFigure(key) + "figure;";
		if (!command.equals("math"))
			key = "displaystyle" + key;
		key = "q/" + key + ";";
		
		BufferedReader in = null;
		String thisLine, imageString;
		boolean keyFound = false;
		try {
			in = new BufferedReader(new FileReader(file));
			while ((thisLine = in.readLine()) != null) {
				// Lines that match the key only set keyFound, so an image reference is looked for
				// on the lines after the matching line, not on the matching line itself.
				if ((thisLine.indexOf(key) != -1)||
						checkFigure(thisLine, keyForFigure)) 
					keyFound = true;
				else {
					if (!keyFound)
						continue;
					
					int pos;
					// For ALIGN="BOTTOM", htmlAlign becomes "BOTTOM". This is set even when the
					// method ends up returning null.
					if (((pos = thisLine.indexOf("ALIGN=\"")) != -1) && 
							(thisLine.indexOf("\"", pos+7) != -1))
						htmlAlign = thisLine.substring(pos+7, thisLine.indexOf("\"", pos+7));
						
					// The image name runs from "img" through its extension, e.g. a line with
					// SRC="img3.png" yields "img3.png". ".gif" is checked before ".png".
					if (((pos = thisLine.indexOf("img")) != -1) &&
						((thisLine.indexOf(".gif") > pos)||(thisLine.indexOf(".png") > pos))) {
						if (thisLine.indexOf(".gif") > pos)
							imageString = thisLine.substring(pos, thisLine.indexOf(".gif")+4);
						else
							imageString = thisLine.substring(pos, thisLine.indexOf(".png")+4);
						file = new File(mainFrame.moduleDir + "pages" + 
								File.separator + imageString);
						if (file.exists()) {
							in.close();
							return file;
						} else {
							in.close();
							return null;							
						}
					}
				}
			}
			in.close();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (in != null)
					in.close();				
			} catch(IOException e1) {
				e1.printStackTrace();
			}
		}	
		return null;
	}
	
	/**
	 * Normalises LaTeX text into a lookup key: whitespace is removed, \label and \caption are
	 * dropped with their arguments, "/" becomes "slash", "..." becomes "ldots", and all
	 * backslashes are removed. For example, "\frac{a}{b}" becomes "frac{a}{b}".
	 */
	public static String modifyKey(String key) {
		int pos;
		while ((pos = key.indexOf(" ")) != -1) {
			key = key.substring(0, pos) + key.substring(pos+1);
		}
		while ((pos = key.indexOf("\t")) != -1) {
			key = key.substring(0, pos) + key.substring(pos+1);
		}
		while ((pos = key.indexOf("\n")) != -1) {
			key = key.substring(0, pos) + key.substring(pos+1);
		}
		while ((pos = key.indexOf("\\label")) != -1) {
			// If no closing brace follows, everything from the command to the end is cut.
			if (key.indexOf("}",pos) != -1)
				key = key.substring(0, pos) + key.substring(key.indexOf("}", pos) + 1);
			else
				key = key.substring(0, pos); 
		}
		while ((pos = key.indexOf("\\caption")) != -1) {
			if (key.indexOf("}",pos) != -1)
				key = key.substring(0, pos) + key.substring(key.indexOf("}", pos) + 1);
			else
				key = key.substring(0, pos);
		}
		// "slash" contains no "/", so this loop ends.
		while ((pos = key.indexOf("/")) != -1) {
			key = key.substring(0, pos) + "slash" + key.substring(pos+1);
		}
		while ((pos = key.indexOf("...")) != -1) {
			key = key.substring(0, pos) + "ldots" + key.substring(pos+3);
		}
		// Only the words "\begin" and "\end" are removed, so "\begin{x}" leaves "{x}". This must
		// run before backslashes are stripped, while the words are still recognisable.
		while ((pos = key.indexOf("\\begin")) != -1) {
			key = key.substring(0, pos) + key.substring(pos+6);
		}
		while ((pos = key.indexOf("\\end")) != -1) {
			key = key.substring(0, pos) + key.substring(pos+4);
		}
		while ((pos = key.indexOf("\\")) != -1) {
			key = key.substring(0, pos) + key.substring(pos+1);
		}
		return key;
		
	}
	
	/**
	 * Used only for figures. The line is normalised the same way as the key, and when the key is
	 * longer than 60 characters a match on its first 60 is accepted as well.
	 */
	private boolean checkFigure(String thisLine, String keyForFigure) {
		if (!command.equals("figure"))
			return false;
		String modifiedThisLine = modifyForFigure(thisLine);
		if (modifiedThisLine.indexOf(keyForFigure) != -1)
			return true;
		if (keyForFigure.length() > 60) {
			if (modifiedThisLine.indexOf(keyForFigure.substring(0, 60)) != -1)
				return true;
		}
		return false;
	}
	
	/**
	 * Strips math dollars and braces so figure text can be compared. "$x$ costs \$5" becomes "x
	 * costs \$5". Escaped dollars are swapped for a placeholder first so the bare-dollar loop does
	 * not delete them, then restored.
	 */
	public static String modifyForFigure(String origString) {
		String retString = origString;
		int pos;
		while ((pos = retString.indexOf("\\$")) != -1) {
			retString = retString.substring(0, pos) +
			"#HTMLDOLLAR;" + retString.substring(pos+2);
		}		
		while ((pos = retString.indexOf("$")) != -1) {
			retString = retString.substring(0, pos) +
			retString.substring(pos+1);
		}
		while ((pos = retString.indexOf("#HTMLDOLLAR;")) != -1) {
			retString = retString.substring(0, pos) +
			"\\$" + retString.substring(pos+12);
		}
		// "par{" is removed before the generic brace loops, which would otherwise leave "par"
		// behind.
		while ((pos = retString.indexOf("par{")) != -1) {
			retString = retString.substring(0, pos) +
			retString.substring(pos+4);
		}		
		while ((pos = retString.indexOf("{")) != -1) {
			retString = retString.substring(0, pos) +
			retString.substring(pos+1);
		}
		while ((pos = retString.indexOf("}")) != -1) {
			retString = retString.substring(0, pos) +
			retString.substring(pos+1);
		}
		return retString;
	}
	 

}
