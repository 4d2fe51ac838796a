/*
 * Shows a hotspot question embedded in a text pane as a row of image thumbnails, with the correct
 * one framed. The constructor takes the 1-based answer and the points from the element's
 * parameters and the image paths from each \setHotspotImage{...} in its text, then draws the row.
 * Pressing the panel first puts the caret right after it, then opens HotspotEditor in an OK/Cancel
 * dialog; on OK the edited images, answer and points replace the current ones, and getLatexText
 * writes them back as a hotspot environment. An empty image list after the dialog deletes the
 * character before the caret, which the earlier caret step made the panel itself.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.StyledDocument;

public class HotspotPanel extends JPanel implements InTextComponent {
    private static final long serialVersionUID = 1L;
    TeachTool mainFrame;
    int answer = 1; // Number of the right Image
    String pointsString; // Points for the right answer

    MPTextPane sourceTextPane;
    Vector imagesVector = new Vector();

    /**
     * Remaining unparsed element text; setHotspotImages and getTextInBracketsOneLine consume it
     * from the front.
     */
    String txt;

    HotspotPanel(TeachTool mainFrameName, MPElement sourceElement, MPTextPane srcTextPane) {
        mainFrame = mainFrameName;

        try {
            // A non-numeric first parameter keeps the default answer of 1.
            answer = Integer.parseInt(sourceElement.parameter[0]);
        } catch (NumberFormatException nfex) {
        }

        pointsString = sourceElement.parameter[1];

        sourceTextPane = srcTextPane;

        setOpaque(false);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2), BorderFactory
                .createLineBorder(Color.black)));
        setLayout(new FlowLayout(FlowLayout.LEFT, 3, 3));
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        addMouseListener(new OpenEditorMouseListener());

        setHotspotImages(sourceElement);

        refreshImagesPanel();
    }

    /**
     * Scans every character for the attribute named 'component' and puts the caret right after the
     * character holding this panel. The found key is kept for later positions because the inner
     * loop stops advancing once it matches.
     */
    public void setCaretBehindPanel() {
        mainFrame.chosenTextPane = sourceTextPane;
        StyledDocument doc = mainFrame.chosenTextPane.getStyledDocument();
        Object attributeKey = new Object();
        int textLength = sourceTextPane.doc.getLength();
        for (int i = 0; i < textLength; i++) {
            // Attributschlüssel auslesen
            Enumeration en = doc.getCharacterElement(i).getAttributes().getAttributeNames();
            while (en.hasMoreElements() && !attributeKey.toString().equals("component")) {
                attributeKey = en.nextElement();
            }

            Object attributeObj = doc.getCharacterElement(i).getAttributes().getAttribute(attributeKey);

            if ((attributeObj != null) && (attributeObj instanceof HotspotPanel)
                    && (((HotspotPanel) attributeObj).equals(this))) {
                mainFrame.chosenTextPane.setCaretPosition(i + 1);
                break;
            }
        }
    }

    public void openEditor() {
        HotspotEditor hsEditor = new HotspotEditor(mainFrame, this);
        int option = JOptionPane.showConfirmDialog(mainFrame, hsEditor, mainFrame.loc("Hotspot-Editor"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
        if (option == JOptionPane.OK_OPTION) {
            imagesVector = hsEditor.imagesVector;
            // indexOf is 0-based, so the first image gives 1; a missing name gives 0, which is
            // reset to 1 below.
            answer = hsEditor.imagesVector.indexOf(hsEditor.answerImageName) + 1;
            pointsString = ((Integer) hsEditor.pointsSpinner.getValue()).toString();
            if (answer == 0) {
                answer = 1;
            }
            refreshImagesPanel();
            validate();
            sourceTextPane.updateTextPane();
        }
        // Also runs after Cancel: with no images, the character before the caret, placed after
        // this panel by setCaretBehindPanel, is removed.
        if (imagesVector.size() == 0) {
            try {
                sourceTextPane.getDocument().remove(sourceTextPane.getCaretPosition() - 1, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sourceTextPane.requestFocus();
    }

    /**
     * Returns the latex command for this element
     */
    public String getLatexText() {
        // Example: answer 2, points '5' and two images give the begin line with {2}{5}, one
        // \setHotspotImage line per image, then the end line.
        String retString = "\\begin{hotspot}{" + answer + "}{" + pointsString + "}\n";
        for (int i = 0; i < imagesVector.size(); i++) {
            retString += "\\setHotspotImage{" + imagesVector.get(i) + "}\n";
        }
        retString += "\\end{hotspot}";
        return retString;
    }

    public void setHotspotImages(MPElement element) {

        txt = element.text;
        int setHotspotImagePos;

        // Each hit cuts txt to just after the command name, so the bracket parser starts at its
        // argument; the loop ends when no command remains.
        while ((setHotspotImagePos = txt.indexOf("\\setHotspotImage")) != -1) {
            txt = txt.substring(setHotspotImagePos + "\\setHotspotImage".length());
            imagesVector.add(getTextInBracketsOneLine());
        }
    }

    /**
     * Returns the contents of the first {...} group in txt, honouring nested braces, and leaves
     * txt just after the group. Returns an empty string when no opening or closing brace is found.
     */
    public String getTextInBracketsOneLine() {

        int openBrackets = 0;
        String retString = "";
        int pos;

        // Double backslashes are masked first so that a backslash pair before a brace is not read
        // as an escaped brace below; they are restored before parsing.
        while ((pos = txt.indexOf("\\\\")) != -1) {
            txt = txt.substring(0, pos) + "#HTMLBREAK;" + txt.substring(pos + 2);
        }
        // Handle (ignore) entered brackets
        while ((pos = txt.indexOf("\\{")) != -1) {
            txt = txt.substring(0, pos) + "#OPENBRACKET;" + txt.substring(pos + 2);
        }
        while ((pos = txt.indexOf("\\}")) != -1) {
            txt = txt.substring(0, pos) + "#CLOSEBRACKET;" + txt.substring(pos + 2);
        }

        while ((pos = txt.indexOf("#HTMLBREAK;")) != -1) {
            txt = txt.substring(0, pos) + "\\\\" + txt.substring(pos + 11);
        }

        if (txt.indexOf("{") == -1) {
            System.out.println("Kein Parameter vorhanden!");
            return "";
        }

        txt = txt.substring(txt.indexOf("{") + 1);

        if (txt.indexOf("}") == -1) {
            System.out.println("Klammer fehlt!");
            return "";
        } else {
            retString = txt.substring(0, txt.indexOf("}"));
            // Counts braces opened inside the group, each needing one more closing brace. Example:
            // txt '{a{b}c}rest' first gives 'a{b' with one open brace, then the loop adds '}c' and
            // returns 'a{b}c', leaving txt as 'rest'.
            openBrackets = countSubstring(txt.substring(0, txt.indexOf("}")), "{");
            txt = txt.substring(txt.indexOf("}") + 1);
        }

        while (openBrackets > 0) {
            retString += "}";
            openBrackets--;
            if (txt.indexOf("}") == -1) {
                System.out.println("Klammer fehlt!");
                return "";
            } else {
                retString += txt.substring(0, txt.indexOf("}"));
                openBrackets += countSubstring(txt.substring(0, txt.indexOf("}")), "{");
                txt = txt.substring(txt.indexOf("}") + 1);
            }
        }

        // Escaped braces are restored in the rest of txt so later calls see the original text.
        while ((pos = txt.indexOf("#OPENBRACKET;")) != -1) {
            txt = txt.substring(0, pos) + "\\{" + txt.substring(pos + 13);
        }
        while ((pos = txt.indexOf("#CLOSEBRACKET;")) != -1) {
            txt = txt.substring(0, pos) + "\\}" + txt.substring(pos + 14);
        }

        while ((pos = retString.indexOf("#OPENBRACKET;")) != -1) {
            retString = retString.substring(0, pos) + "\\{" + retString.substring(pos + 13);
        }
        while ((pos = retString.indexOf("#CLOSEBRACKET;")) != -1) {
            retString = retString.substring(0, pos) + "\\}" + retString.substring(pos + 14);
        }

        return retString;
    }

    /**
     * Counts hits by restarting one character past each match start, e.g. '{a{b' with '{' gives 2.
     */
    public int countSubstring(String mainString, String substr) {
        int num = 0;
        String mainstr = mainString;
        while (mainstr.indexOf(substr) != -1) {
            num++;
            mainstr = mainstr.substring(mainstr.indexOf(substr) + 1);
        }
        return num;
    }

    public void refreshImagesPanel() {
        removeAll();

        for (int i = 0; i < imagesVector.size(); i++) {
            JLabel label = new JLabel();
            // answer is 1-based, so answer 1 frames index 0.
            if (answer - 1 != i) {
                label.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            } else {
                label.setBorder(BorderFactory.createLineBorder(Color.gray, 3));
            }
            ImageIcon ii;
            String fileString;
            if ((fileString = getFileName((String) imagesVector.get(i))) != null) {
                ii = new ImageIcon(fileString);
            } else {
                ii = null;
            }
            // Sizes of 5 pixels or less, as from a failed load, fall back to the bad-image icon.
            if ((ii == null) || (ii.getIconWidth() <= 5) || (ii.getIconHeight() <= 5)) {
                label.setIcon(new ImageIcon("Latex2mp/Images/aw_bad.gif"));
            } else {
                label.setIcon(ii);
            }

            add(label);
        }
    }

    /**
     * Sets the properties when the component is selected(needed for copying) This element should be set transparent
     * 
     * @param selected
     *            selected or not
     * @param tPane
     *            the textpane
     */
    public void setSelected(boolean selected, MPTextPane tPane) {
        if (selected) {
            setOpaque(true);
            setBackground(tPane.getSelectionColor());
        } else {
            setOpaque(false);
        }
        repaint();
    }

    public class OpenEditorMouseListener implements MouseListener {
        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            // The caret must sit behind the panel before the editor opens, since openEditor may
            // delete the character before the caret.
            setCaretBehindPanel();
            openEditor();
        }

        public void mouseReleased(MouseEvent e) {
        }
    }

    public String getFileName(String fileString) {
        String fileName;

        if ((fileString.startsWith("../")) || (fileString.startsWith("file:///"))) {
            if (fileString.startsWith("../")) {
                fileName = mainFrame.moduleDir + fileString.substring(3);
            } else {
                fileName = fileString.substring(System.getProperty("file.separator").equals("\\") ? 8 : 7);
            }
            if (System.getProperty("file.separator").equals("\\")) {
                fileName = fileName.replace('/', '\\');
            }
        } else {
            fileName = null;
        }
        return fileName;
    }
}
