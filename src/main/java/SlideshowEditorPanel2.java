/*
 * Provides a two-tab Swing editor for a slideshow's list of defineElement entries. The Images tab
 * adds picture files and previews them, and the Images / Texts tab edits each entry's parameters.
 * Both tab tables work on the one definedElementsVector, which the constructor fills by parsing
 * \defineElement commands out of either the selected layer's text or the slideshow script element.
 * showOneAfterTheOtherOption turns that list back into a script that shows the elements one per
 * frame, and on a layer it also rewrites the element components in the main text pane. Parsing
 * consumes the shared txt field step by step, and getFileNameFromElement reuses the same field.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

public class SlideshowEditorPanel2 extends JPanel
{
  private static final long serialVersionUID = 1L;
  TeachTool mainFrame;
  MPElement sourceElement;
  String slideshowLabel = "";
  MPElement slideshowScriptElement = null;
  /**
   * The single list of defineElement elements; it is handed to both TablePanels and read by every
   * script builder below, so list order is slide order.
   */
  Vector definedElementsVector = new Vector();
  /**
   * The script the parsed elements would produce, captured right after parsing; a differing
   * current script means the slideshow was not in one-after-the-other form.
   */
  String initialOneAfterTheOtherScript;
  boolean isSlideshowOnLayer;
  /**
   * Parse cursor: getTextInBracketsOneLine cuts each group it reads off the front of this string,
   * so callers must load it first.
   */
  String txt;

  JTabbedPane tabPane = new JTabbedPane();
  TablePanel imgsTablePanel;
  TablePanel customizedTablePanel;
  JLabel previewLabel = new JLabel();
  ParameterPane paramPane;

  public SlideshowEditorPanel2(TeachTool mainFrameName, MPElement srcElement, String slideshowLabel, MPElement slideshowScriptElement)
  {
    this.mainFrame = mainFrameName;
    this.sourceElement = srcElement;
    this.slideshowLabel = slideshowLabel;
    this.slideshowScriptElement = slideshowScriptElement;

    setPreferredSize(new Dimension(520, 450));
    setLayout(new GridLayout(1, 1));
    add(tabPane);
    // Tab index 0 is the Images tab because addImagesTab runs first; switching tabs shows the
    // selected-item buttons of the table now visible.
    tabPane.addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          if (tabPane.getSelectedIndex() == 0)
            imgsTablePanel.showSelectedItemSetButtons();
          else
            customizedTablePanel.showSelectedItemSetButtons();
        }
      });

    // The tabs are built before the list is filled, and each table is given this same Vector
    // reference.
    addImagesTab();
    addCustomizedTab();
    // Treated as a layer slideshow only when the source is an includeSlideshow and the tree's
    // selected element is a layer; this flag picks the text to parse and decides whether
    // definitions go into the layer or into the script.
    if ((sourceElement.type.equals("includeSlideshow")) && (mainFrame.docStruct.tree.getSelectedElement().type.equals("layer")))
    {
      isSlideshowOnLayer = true;
    }
    else
    {
      isSlideshowOnLayer = false;
    }
    // Must follow the flag above, since getDefinedElements reads the layer or the script text
    // depending on it, and the initial script must be built from the parsed list.
    getDefinedElements();
    initialOneAfterTheOtherScript = getOneAfterTheOtherScript();
  }

  private void addImagesTab()
  {
    JPanel imgsPanel = new JPanel(new BorderLayout(2, 2));

    imgsTablePanel = new TablePanel(mainFrame, mainFrame.loc("Images"), definedElementsVector, new ImageIcon("images/image.gif"), new ImageIcon("images/delImage.gif"), true)
    {
      private static final long serialVersionUID = 1L;

      // Shows the image file's name when the element resolves to an existing file, and otherwise
      // its label; both are cut to the last 15 characters.
      Object getNameForRow(int row)
      {
        MPElement element = (MPElement)definedElementsVector.get(row);

        File file = new File(SlideshowEditorPanel2.this.getFileNameFromElement(element));

        if (file.isFile())
        {
          return cutNameForTable(file.getName());
        }

        return cutNameForTable(element.parameter[0]);
      }

      // Three cases: no valid selection shows a hint, a non-image element shows a notice, and
      // otherwise the file is previewed or reported missing.
      void showSelectedItem()
      {
        int selectedRow = table.getSelectedRow();

        if ((selectedRow != -1) && (definedElementsVector.size() > selectedRow))
        {
          String fileName = SlideshowEditorPanel2.this.getFileNameFromElement((MPElement)definedElementsVector.get(selectedRow));
          // This string is the sentinel that getFileNameFromElement returns for anything other
          // than a lone \image{...} with a resolvable path.
          if (fileName.equals("Not a simple Image"))
          {
            previewLabel.setIcon(null);
            previewLabel.setText(mainFrame.loc("Not a simple Image"));
            return;
          }
          File file = new File(fileName);
          
          if (file.isFile())
          {
            previewLabel.setText("");
            // Flush the cached image so a changed file is loaded anew
            Image image = new ImageIcon(file.toString()).getImage(); 
            image.flush();
            
            previewLabel.setIcon(new ImageIcon(file.toString()));
          }
          else
          {
            previewLabel.setIcon(null);
            // Keeps the path tail, e.g. a 50-character path becomes "... " plus its last 30
            // characters.
            if (fileName.length() > 30)
              fileName = new StringBuffer("... ").append(fileName.substring(fileName.length() - 30)).toString();
            previewLabel.setText(new StringBuffer(String.valueOf(mainFrame.loc("File \""))).append(fileName).append(mainFrame.loc("\" doesn't exist!")).toString());
          }
        }
        else
        {
          previewLabel.setText(mainFrame.loc("Please insert Images! If you want to customize, use 'Images / Texts' tab."));
          previewLabel.setIcon(null);
        }
      }

      // Each chosen file becomes a defineElement whose parameter[3] is \image{path}; files are
      // inserted one after another from posToInsert in the order rearrangeFiles gives. Returns
      // false on cancel or when none of the chosen files exist.
      boolean insertItem(int posToInsert)
      {
        JFileChooser fc = new JFileChooser();

        fc.setCurrentDirectory(mainFrame.currentImageDir);

        fc.setFileFilter(new MPFileFilter("Images", new String[] { "tiff", "tif", "jpeg", "jpg", "gif" }));
        fc.setAccessory(new ImagePreview(fc));
        fc.setMultiSelectionEnabled(true);

        int returnVal = fc.showDialog(this, mainFrame.loc("select Image"));
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
          mainFrame.currentImageDir = fc.getCurrentDirectory();
          Vector fileVector = SlideshowEditorPanel2.this.rearrangeFiles(fc.getSelectedFiles());
          if (fileVector.size() == 0)
            return false;
          for (int i = 0; i < fileVector.size(); i++)
          {
            MPElement element = new MPElement(mainFrame, "defineElement");
            String fileNameWithoutSuffix = ((File)fileVector.get(i)).getName();
            int suffixStartPos = fileNameWithoutSuffix.lastIndexOf(".");
            // A position above 0 keeps names that start with a dot whole; "photo.v2.jpg" becomes
            // "photo.v2" since only the last suffix is cut.
            if (suffixStartPos > 0)
              fileNameWithoutSuffix = fileNameWithoutSuffix.substring(0, suffixStartPos);
            String label = new StringBuffer(String.valueOf(slideshowLabel)).append(mainFrame.convertFileName(fileNameWithoutSuffix)).toString();
            // On a clash a number is appended starting at 1: if "slidecat" is taken, "slidecat1",
            // then "slidecat2" are tried.
            if (SlideshowEditorPanel2.this.isLabelUsed(label))
              label = SlideshowEditorPanel2.this.getNewLabel(label, 0);
            element.parameter[0] = label;
            element.parameter[3] = new StringBuffer("\\image{").append(SlideshowEditorPanel2.this.fileToString((File)fileVector.get(i))).append("}").toString();
            definedElementsVector.add(posToInsert, element);
            posToInsert++;
          }
          return true;
        }
        return false;
      }
    };
    imgsTablePanel.setPreferredSize(new Dimension(120, 100));
    imgsPanel.add(imgsTablePanel, "West");

    previewLabel.setOpaque(false);
    previewLabel.setBorder(null);

    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(previewLabel);

    JScrollPane previewScrollPane = new JScrollPane(panel);
    imgsPanel.add(previewScrollPane, "Center");

    tabPane.addTab(mainFrame.loc("Images"), imgsPanel);
  }

  private void addCustomizedTab()
  {
    JPanel customizedPanel = new JPanel(new BorderLayout(2, 2));

    JPanel rightCustomizedPanel = new JPanel();

    customizedTablePanel = new TablePanel(mainFrame, mainFrame.loc("Elements"), definedElementsVector, null, null, true)
    {
      private static final long serialVersionUID = 1L;

      // Rows show the element's own string form, cut to its last 15 characters.
      Object getNameForRow(int row)
      {
        return cutNameForTable(definedElementsVector.get(row).toString());
      }

      void showSelectedItem()
      {
        int selectedRow = table.getSelectedRow();

        if ((selectedRow != -1) && (definedElementsVector.size() > selectedRow))
        {
          // Each selection attaches a listener to the first parameter field so edits to it refresh
          // the table rows.
          paramPane.showParameters((MPElement)definedElementsVector.get(selectedRow), mainFrame.mplCommands.getCommandIndex("defineElement"), null);
          paramPane.paramTextPane[0].getDocument().addDocumentListener(new MyDocumentListener());
        }
        else
        {
          paramPane.removeAll();
          paramPane.repaint();
        }

        mainFrame.setChosenTextPane(null);
      }

      boolean insertItem(int posToInsert)
      {
        MPElement element = new MPElement(mainFrame, "defineElement");

        // New entries get the first free label of the form slideshowLabel + "Element" + n with n
        // counting from 1.
        element.parameter[0] = SlideshowEditorPanel2.this.getNewLabel(new StringBuffer(String.valueOf(slideshowLabel)).append("Element").toString(), 0);

        definedElementsVector.add(posToInsert, element);

        return true;
      }
    };
    customizedTablePanel.setPreferredSize(new Dimension(120, 100));
    customizedPanel.add(customizedTablePanel, "West");

    paramPane = new ParameterPane(mainFrame);

    mainFrame.chosenTextPane = null;

    // The button panels are built around a fresh defineElement element that is not put into the
    // list, and are registered in the main frame's panel vectors.
    MPElement element = new MPElement(mainFrame, "defineElement");
    
    FileButtonPanel fbPanel = new FileButtonPanel(mainFrame, element);
    mainFrame.fbPanelVector.add(fbPanel);
    StyleButtonPanel stybPanel = new StyleButtonPanel(mainFrame, element, "horizontal");
    mainFrame.stybPanelVector.add(stybPanel);
    InteractiveButtonPanel ibPanel = new InteractiveButtonPanel(mainFrame, element, "horizontal");
    mainFrame.ibPanelVector.add(ibPanel);
    // Alignment 0 is FlowLayout.LEFT, with no gaps, so the button rows sit flush.
    JPanel buttonPanel = new JPanel(new FlowLayout(0, 0, 0));
    int buttonPanelHeight = 0;
    buttonPanel.add(fbPanel);
    buttonPanelHeight += fbPanel.getPreferredSize().height;
    // The style and interactive panels are added, and their height counted, only when they hold
    // any components.
    if (stybPanel.getComponentCount() > 0)
    {
      buttonPanel.add(stybPanel);
      buttonPanelHeight += stybPanel.getPreferredSize().height;
    }
    if (ibPanel.getComponentCount() > 0)
    {
      buttonPanel.add(ibPanel);
      buttonPanelHeight += ibPanel.getPreferredSize().height;
    }
    // The height is the sum of the added panels so every row fits; the width of 1 is overridden
    // because BorderLayout stretches the North component across.
    buttonPanel.setPreferredSize(new Dimension(1, buttonPanelHeight));

    rightCustomizedPanel.setLayout(new BorderLayout());
    rightCustomizedPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    rightCustomizedPanel.add(buttonPanel, "North");
    rightCustomizedPanel.add(paramPane, "Center");

    customizedPanel.add(rightCustomizedPanel, "Center");
    
    tabPane.addTab(mainFrame.loc("Images / Texts"), customizedPanel);
  }

  /**
   * Drops null and nonexistent files, then moves to the front, in numeric order, every file named
   * prefix + n + extension derived from the first selected name; the other files keep their
   * relative order after them.
   */
  final Vector rearrangeFiles(File[] files)
  {
    Vector fileVector = new Vector();
    int beginOfNumber = -1;

    for (int i = 0; i < files.length; i++)
      if ((files[i] != null) && (files[i].exists()))
        fileVector.add(files[i]);
    if (files.length == 0)
      return fileVector;
    String fileName = files[0].getName();

    // Finds the digit run that ends at the first '.' or at the end of the name; any other
    // character resets the start, so "a1b2.gif" yields the run "2".
    for (int i = 0; i < fileName.length(); i++)
    {
      char c = fileName.charAt(i);
      if ((c >= '0') && (c <= '9'))
      {
        if (beginOfNumber == -1)
        {
          beginOfNumber = i;
        }
      }
      else if (c == '.')
      {
        break;
      }
      else
        beginOfNumber = -1;
    }

    if (beginOfNumber == -1)
      return fileVector;
    // Example: first name "img10.gif" gives prefix "img" and extension ".gif"; selecting img10,
    // img2, img1 then orders them img1, img2, img10. Zero-padded names such as "img01.gif" never
    // match and stay unordered.
    String prefix = fileName.substring(0, beginOfNumber);
    String extension;
    if (fileName.indexOf(".") != -1)
      extension = fileName.substring(fileName.indexOf("."));
    else
      extension = "";
    int posToInsert = 0;
    // Tries numbers 0 to 999 and stops early once every remaining file has been placed.
    for (int i = 0; (i < 1000) && (posToInsert < fileVector.size()); i++)
    {
      for (int j = posToInsert; j < fileVector.size(); j++)
      {
        if (!(((File)fileVector.get(j)).getName().equals(new StringBuffer(String.valueOf(prefix)).append(i).append(extension).toString()))) continue;
        // The found file is inserted at posToInsert first, which shifts the original one place
        // right, hence the removal at j + 1.
        fileVector.add(posToInsert, fileVector.get(j));
        fileVector.remove(j + 1);
        posToInsert++;
        break;
      }

    }

    return fileVector;
  }

  /**
   * Normalises every element: an empty label gets a free prefix + "Element" + n label, searching
   * from n = i (index 0 starts at 1), and width and height are reparsed as integers.
   */
  public void updateDefinedElementsVector()
  {
    for (int i = 0; i < definedElementsVector.size(); i++)
    {
      MPElement element = (MPElement)definedElementsVector.get(i);
      if (element.parameter[0].equals(""))
      {
        element.parameter[0] = getNewLabel(new StringBuffer(String.valueOf(slideshowLabel)).append("Element").toString(), i);
      }

      int elementWidth = 10;
      try
      {
        // A value that Integer.parseInt rejects, such as "", "abc" or " 12", falls back to 10; a
        // valid one is rewritten canonically, so "007" becomes "7".
        elementWidth = Integer.parseInt(element.parameter[1]);
      } 
      catch (Exception e)
      {
      }
      element.parameter[1] = new StringBuffer().append(elementWidth).toString();

      int elementHeight = 10;
      try
      {
        elementHeight = Integer.parseInt(element.parameter[2]);
      }
      catch (Exception e)
      {
      }
      element.parameter[2] = new StringBuffer().append(elementHeight).toString();
    }
  }

  /**
   * Emits one \defineElement{label}{width}{height}{content} line per element in list order; an
   * empty list gives "".
   */
  public String getDefinedElementsScript() {
    String script = "";
    for (int i = 0; i < definedElementsVector.size(); i++)
    {
      MPElement element = (MPElement)definedElementsVector.get(i);
      script = new StringBuffer(String.valueOf(script)).append("\\defineElement{").append(element.parameter[0]).append("}{").append(element.parameter[1]).append("}{").append(element.parameter[2]).append("}{").append(element.parameter[3]).append("}\n").toString();
    }

    return script;
  }

  /**
   * For elements A, B, C this yields the definitions (unless on a layer), then hide B, hide C,
   * position and show A, \nextframe, position and show B, hide A, \nextframe, position and show C,
   * hide B; the last frame gets no \nextframe.
   */
  private String getOneAfterTheOtherScript()
  {
    String script = "";
    // On a layer the definitions live in the layer text as components, so the script carries only
    // the show and hide commands.
    if (!isSlideshowOnLayer)
      script = getDefinedElementsScript();
    for (int i = 0; i < definedElementsVector.size(); i++)
    {
      if (i == 0)
      {
        for (int j = 1; j < definedElementsVector.size(); j++)
        {
          MPElement element = (MPElement)definedElementsVector.get(j);
          script = new StringBuffer(String.valueOf(script)).append("\\hideElement{").append(element.parameter[0]).append("}\n").toString();
        }
      }

      MPElement element = (MPElement)definedElementsVector.get(i);
      script = new StringBuffer(String.valueOf(script)).append("\\setElementPosition{").append(element.parameter[0]).append("}{0}{0}\n").toString();
      script = new StringBuffer(String.valueOf(script)).append("\\showElement{").append(element.parameter[0]).append("}\n").toString();

      if (i > 0)
      {
        element = (MPElement)definedElementsVector.get(i - 1);
        script = new StringBuffer(String.valueOf(script)).append("\\hideElement{").append(element.parameter[0]).append("}\n").toString();
      }
      if (i != definedElementsVector.size() - 1)
      {
        script = new StringBuffer(String.valueOf(script)).append("\\nextframe\n").toString();
      }
    }

    return script;
  }

  /**
   * Returns false only when the current script differs from the initial one and the user declines
   * to override; otherwise it marks the file changed and replaces the script.
   */
  public boolean showOneAfterTheOtherOption()
  {
    if (!initialOneAfterTheOtherScript.equals(slideshowScriptElement.text))
    {
      // Anything but Yes cancels.
      int retVal = JOptionPane.showConfirmDialog(mainFrame, mainFrame.loc("The original Slideshow is not \"One After The Other\"!\nDo you want to override it?"), mainFrame.loc("Override original Slideshow"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null);
      if (retVal != JOptionPane.YES_OPTION) {
        return false;
      }

    }

    mainFrame.fileChanged = true;
    // The asterisk is appended only once however often this runs.
    if (!mainFrame.getTitle().endsWith("*"))
    {
      mainFrame.setTitle(new StringBuffer(String.valueOf(mainFrame.getTitle())).append("*").toString());
    }

    if (isSlideshowOnLayer)
    {
      // Removing before writing keeps the layer from holding the element components twice.
      removeDefinedElementsFromLayer();
      writeDefinedElementsToLayer();
    }
    slideshowScriptElement.text = getOneAfterTheOtherScript();

    return true;
  }

  /**
   * Scans the main text pane character by character for embedded MPButtonPanel components whose
   * element is a defineElement, deletes each one and collapses the newline it leaves behind.
   */
  public void removeDefinedElementsFromLayer()
  {
    StyledDocument doc = mainFrame.tPane.textPane.getStyledDocument();

    Object attributeKey = new Object();

    for (int i = 0; i < doc.getLength(); i++)
    {
      Enumeration en = doc.getCharacterElement(i).getAttributes().getAttributeNames();
      // The key search stops once it reaches the attribute named "component"; because attributeKey
      // outlives the loop, later characters reuse that key without searching again.
      while ((en.hasMoreElements()) && (!attributeKey.toString().equals("component")))
      {
        attributeKey = en.nextElement();
      }

      Object attributeObj = doc.getCharacterElement(i).getAttributes().getAttribute(attributeKey);
      if ((attributeObj != null) && ((attributeObj instanceof MPButtonPanel)))
      {
        MPElement element = ((MPButtonPanel)attributeObj).element;
        if (element.type.equals("defineElement"))
        {
          mainFrame.tPane.textPane.undoableEditListenerActivated = false;
          try
          {
            doc.remove(i, 1);
            // At the start of the text a newline right after the removed component goes too;
            // elsewhere a newline is dropped only when it would stand next to another, so no blank
            // line remains.
            if (i == 0)
            {
              if (doc.getText(i, 1).equals("\n"))
                doc.remove(i, 1);
            }
            else if ((doc.getText(i - 1, 1).equals("\n")) && (doc.getText(i, 1).equals("\n")))
            {
              doc.remove(i, 1);
            }

            // Steps back so the character now occupying position i is examined next.
            i--;
          }
          catch (BadLocationException e)
          {
            e.printStackTrace();
          }
          mainFrame.tPane.textPane.undoableEditListenerActivated = true;
        }
      }
    }
  }
  /**
   * Appends a component and a newline for each element at the end of the main text pane, then puts
   * the caret back; appending after the old caret leaves that position valid.
   */
  public void writeDefinedElementsToLayer() {
    MPTextPane tPane = mainFrame.tPane.textPane;
    int commandPos = mainFrame.mplCommands.getCommandIndex("defineElement");
    int caretPos = tPane.getCaretPosition();
    tPane.undoableEditListenerActivated = false;
    tPane.setCaretPosition(tPane.getStyledDocument().getLength());	// Text am Ende einfuegen
    for (int i = 0; i < definedElementsVector.size(); i++)
    {
      MPElement element = (MPElement)definedElementsVector.get(i);
      tPane.insertComponent(new MPButtonPanel(mainFrame, commandPos, element));
      try
      {
        tPane.getStyledDocument().insertString(tPane.getCaretPosition(), "\n", tPane.getStyle("default"));
      }
      catch (BadLocationException e) {
        e.printStackTrace();
      }
    }
    tPane.setCaretPosition(caretPos);
    tPane.undoableEditListenerActivated = true;
  }

  /**
   * Each \defineElement occurrence is cut away with everything before it, and the next four brace
   * groups are read as label, width, height and content, so txt shrinks on every pass and the loop
   * ends.
   */
  private void getDefinedElements()
  {
    if (isSlideshowOnLayer)
    {
      txt = mainFrame.docStruct.tree.getSelectedElement().text;
    }
    else
    {
      txt = slideshowScriptElement.text;
    }

    int defineElementPos;
    while ((defineElementPos = txt.indexOf("\\defineElement")) != -1)
    {
      txt = txt.substring(defineElementPos + "\\defineElement".length());
      MPElement element = new MPElement(mainFrame, "defineElement");
      getParameters(4, element);
      definedElementsVector.add(element);
    }
  }
  private void getParameters(int parNum, MPElement element)
  {
    for (int i = 1; i <= parNum; i++)
    {
      // Each call consumes one brace group from txt, so the parameters fill in text order.
      element.parameter[(i - 1)] = getTextInBracketsOneLine();
    }
  }

  /**
   * Reads the next balanced {...} group from txt and removes it, along with any text before it,
   * from txt; returns "" and prints a message when a '{' or '}' is missing.
   */
  private String getTextInBracketsOneLine()
  {
    int pos;
    int openBrackets = 0;
    String retString = "";

    // Escapes are hidden behind placeholders before brace matching; a doubled backslash is handled
    // first so that in "\\{" the brace stays a real one rather than an escaped brace, and it is
    // then restored.
    while ((pos = txt.indexOf("\\\\")) != -1)
    {
      txt = new StringBuffer(String.valueOf(txt.substring(0, pos))).append("#HTMLBREAK;").append(txt.substring(pos + 2)).toString();
    }
    while ((pos = txt.indexOf("\\{")) != -1)
    {
      txt = new StringBuffer(String.valueOf(txt.substring(0, pos))).append("#OPENBRACKET;").append(txt.substring(pos + 2)).toString();
    }
    while ((pos = txt.indexOf("\\}")) != -1)
    {
      txt = new StringBuffer(String.valueOf(txt.substring(0, pos))).append("#CLOSEBRACKET;").append(txt.substring(pos + 2)).toString();
    }
    while ((pos = txt.indexOf("#HTMLBREAK;")) != -1)
    {
      txt = new StringBuffer(String.valueOf(txt.substring(0, pos))).append("\\\\").append(txt.substring(pos + 11)).toString();
    }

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
    // Nesting is resolved by counting: for "{\image{a.gif}}rest" the first cut gives
    // "\image{a.gif" with one open brace, so the loop adds "}" and the empty piece before the next
    // '}', giving "\image{a.gif}" and leaving "rest".
    retString = txt.substring(0, txt.indexOf("}"));
    openBrackets = countSubstring(txt.substring(0, txt.indexOf("}")), "{");
    txt = txt.substring(txt.indexOf("}") + 1);

    while (openBrackets > 0)
    {
      retString = new StringBuffer(String.valueOf(retString)).append("}").toString();
      openBrackets--;
      if (txt.indexOf("}") == -1)
      {
        System.out.println("Klammer fehlt!");
        return "";
      }
      retString = new StringBuffer(String.valueOf(retString)).append(txt.substring(0, txt.indexOf("}"))).toString();
      openBrackets += countSubstring(txt.substring(0, txt.indexOf("}")), "{");
      txt = txt.substring(txt.indexOf("}") + 1);
    }

    // The bracket placeholders are turned back into escapes both in the remaining text and in the
    // result.
    while ((pos = txt.indexOf("#OPENBRACKET;")) != -1)
    {
      txt = new StringBuffer(String.valueOf(txt.substring(0, pos))).append("\\{").append(txt.substring(pos + 13)).toString();
    }
    while ((pos = txt.indexOf("#CLOSEBRACKET;")) != -1)
    {
      txt = new StringBuffer(String.valueOf(txt.substring(0, pos))).append("\\}").append(txt.substring(pos + 14)).toString();
    }
    while ((pos = retString.indexOf("#OPENBRACKET;")) != -1)
    {
      retString = new StringBuffer(String.valueOf(retString.substring(0, pos))).append("\\{").append(retString.substring(pos + 13)).toString();
    }
    while ((pos = retString.indexOf("#CLOSEBRACKET;")) != -1)
    {
      retString = new StringBuffer(String.valueOf(retString.substring(0, pos))).append("\\}").append(retString.substring(pos + 14)).toString();
    }

    return retString;
  }
  private int countSubstring(String mainString, String substr) {
    int num = 0;
    // Advances one character past each match start, so overlapping hits count: "aaa" holds "aa"
    // twice.
    for (String mainstr = mainString; mainstr.indexOf(substr) != -1; mainstr = mainstr.substring(mainstr.indexOf(substr) + 1))
    {
      num++;
    }
    return num;
  }

  protected class MyDocumentListener implements DocumentListener
  {
    public void insertUpdate(DocumentEvent e)
    {
      makeUpdate();
    }

    public void removeUpdate(DocumentEvent e) {
      makeUpdate();
    }

    public void changedUpdate(DocumentEvent e) {
      makeUpdate();
    }

    public void makeUpdate() {
      // Setting the row height to its current value still makes JTable redo its layout and
      // repaint, which shows the edited label.
      customizedTablePanel.table.setRowHeight(customizedTablePanel.table.getRowHeight());
    }
  }

  final String getFileNameFromElement(MPElement sourceElement)
  {
    MPElement element;
    String fileName;
    txt = sourceElement.parameter[3];
    txt = txt.trim();
    while (txt.startsWith("\n"))
      txt = txt.substring(1);
    while (txt.endsWith("\n"))
      txt = txt.substring(0, txt.length() - 1);
    if (txt.indexOf("\\image") != 0)
      return "Not a simple Image";
    element = new MPElement(mainFrame, "image");
    getParameters(1, element);
    if (txt.equals(""))
    {
      if ((element.parameter[0].startsWith("../")) || (element.parameter[0].startsWith("file:///")))
      {
        if (element.parameter[0].startsWith("../"))
        {
          // "../" paths are taken relative to the module directory, e.g. "../pics/a.gif" with
          // moduleDir "/m/" becomes "/m/pics/a.gif".
          fileName = new StringBuffer(String.valueOf(mainFrame.moduleDir)).append(element.parameter[0].substring(3)).toString();
        }
        else
        {
          fileName = element.parameter[0].substring(File.separator.equals("\\") ? 8 : 7);
        }
        
        if (File.separator.equals("\\"))
          fileName = fileName.replace('/', '\\');
        return fileName;
      }

    }

    return "Not a simple Image";
  }

  /**
   * Files whose parent path starts with the module directory are referenced as "../" plus their
   * relative path with forward slashes; other files are copied via the main frame and referenced
   * under "../ModImgs/".
   */
  final String fileToString(File file)
  {
    String retString;
    if ((file.getParent().indexOf(mainFrame.moduleDir) == 0) && (!(mainFrame.moduleDir.equals(""))))
    {
      String relFileName = file.toString().substring(mainFrame.moduleDir.length());
      String convertedRelFileName = mainFrame.convertFileName(relFileName);
      // When converting the relative name changes it, the file is renamed on disk, so the
      // reference and the actual file stay the same.
      if (!(convertedRelFileName.equals(relFileName)))
      {
        relFileName = convertedRelFileName;
        File convertedFile = new File(new StringBuffer(String.valueOf(mainFrame.moduleDir)).append(convertedRelFileName).toString());
        FileUtils.renameFile(file, convertedFile);
        file = convertedFile;
      }
      retString = new StringBuffer("../").append(file.toString().substring(mainFrame.moduleDir.length()).replace('\\', '/')).toString();
    }
    else
    {
      String fileName = mainFrame.copyFile(file, "Image", this);
      retString = new StringBuffer("../ModImgs/").append(fileName).toString();
    }

    return retString;
  }

  /**
   * Tries prefix + number from firstNumber (0 counts as 1) upward until no element's label
   * matches; with "sElement1" and "sElement2" taken it returns "sElement3".
   */
  final String getNewLabel(String prefix, int firstNumber)
  {
    boolean labelFound = false;
    int number = firstNumber;
    if (number == 0)
      number = 1;
    String label = "";

    while (!(labelFound))
    {
      labelFound = true;
      label = new StringBuffer(String.valueOf(prefix)).append(number).toString();
      for (int i = 0; i < definedElementsVector.size(); i++)
      {
        MPElement element = (MPElement)definedElementsVector.get(i);
        if (element.parameter[0].equals(label))
        {
          labelFound = false;
          number++;
          break;
        }
      }
    }

    return label;
  }

  private boolean isLabelUsed(String label)
  {
    for (int i = 0; i < definedElementsVector.size(); i++)
    {
      // Only exact, case-sensitive label matches count.
      if (((MPElement)definedElementsVector.get(i)).parameter[0].equals(label))
        return true;
    }
    return false;
  }

  final String cutNameForTable(String name)
  {
    if (name.length() > 15)
    {
      // Keeps the tail where names usually differ: a 20-character name becomes "... " plus its
      // last 15 characters.
      return new StringBuffer("... ").append(name.substring(name.length() - 15)).toString();
    }
    return name;
  }
}
