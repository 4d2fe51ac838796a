/*
 * Editor panel for a crossword element: it wraps a Feld grid (raster) in a scroll pane, places the
 * grid's two side tables beside it, and adds a text field, an Accept button and a combo box that
 * chooses where the questions appear. The constructor reads the crossword file name from
 * element.parameter[3] and loads that file through open(). Menu commands and the Accept button go
 * through actionPerformed to raster methods. getVariables is the save path: it derives the applet
 * size from the cell counts and the layout choice, writes the crossword file through speichern(),
 * then stores the applet class, width, height and file name in element.parameter[0..3].
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

/**
 * Class controlling crossword puzzle functions
 */
public class CrosswordEditor extends JPanel implements ActionListener, AdjustmentListener {
   
   private static final long serialVersionUID = 1L;

    /* Reference to main frame */
   TeachTool mainFrame;
   
   /* Reference to MPElement */
   MPElement element;
   
   /* Crossword filename */
   String crosswordFile;
   
   /* Grid holding the crossword and its functionality */
   public Feld raster;

   int j, i, k;

   JButton b1;

   JLabel lb;

   JPanel p1, p2, p3;

   JMenuBar mb;

   JScrollPane sp2, sp3;

   JScrollPane sp1;

   JFrame frame;

   JFileChooser chooser;

   String s1, s2, s3, s4;

   /**
    * Static, so every editor instance shares it; speichern overwrites it on each save.
    */
   static String theFile;

   boolean anzeigen;

   JComboBox choice;

   JScrollBar hor, ver;


   public CrosswordEditor(TeachTool mainFrame, MPElement element) {

      this.mainFrame = mainFrame;
      
      this.element = element;
      
      // An empty name means no file has been chosen yet; speichern then picks one.
      crosswordFile = element.parameter[3];

      setLayout(new BorderLayout());

      anzeigen = true;

      // Create Buttons and Menus
      b1 = new JButton(mainFrame.loc("Accept"));
      b1.addActionListener(this);
      choice = new JComboBox();
      choice.addItem(mainFrame.loc("Questions to the right"));
      choice.addItem(mainFrame.loc("Questions bottom"));

      lb = new JLabel("max. Punkte");

      p1 = new JPanel();
      p2 = new JPanel();
      p3 = new JPanel();

      // Created before the scroll panes because they wrap raster and its table_x and table_y.
      raster = new Feld(mainFrame);

      mb = new JMenuBar();
      mb.add(createMenu());

      theFile = new String();

      sp1 = new JScrollPane(raster, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      sp1.setPreferredSize(new Dimension(650, 450));
      sp1.setMinimumSize(new Dimension(450, 300));
      // table_x and table_y belong to Feld and get their own scroll panes to the right of the
      // grid.
      sp2 = new JScrollPane(raster.table_x, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      sp3 = new JScrollPane(raster.table_y, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      sp2.setPreferredSize(new Dimension(150, 200));
      sp3.setPreferredSize(new Dimension(150, 200));
      sp2.setMinimumSize(new Dimension(100, 150));
      sp3.setMinimumSize(new Dimension(100, 150));
      hor = sp1.getHorizontalScrollBar();
      ver = sp1.getVerticalScrollBar();
      hor.addAdjustmentListener(this);
      ver.addAdjustmentListener(this);

      p1.add(new JLabel(mainFrame.loc("Question / Description:")));
      raster.tf1.setPreferredSize(new Dimension(400, 20));
      raster.tf1.setMinimumSize(new Dimension(300, 10));
      p1.add(raster.tf1);
      p1.add(b1);
      p2.add(raster.loesung);
      p2.add(choice);

      GridBagLayout gbl = new GridBagLayout();
      p3.setLayout(gbl);
      // The grid spans columns 0-25 and rows 0-21; the two tables are stacked in columns 28-37,
      // rows 0-9 and 11-21.
      GridBagConstraints gbc = makegbc(0, 0, 26, 22);
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.CENTER;
      gbl.setConstraints(sp1, gbc);
      p3.add(sp1);
      gbc = makegbc(28, 0, 10, 10);
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints(sp2, gbc);
      p3.add(sp2);
      gbc = makegbc(28, 11, 10, 11);
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints(sp3, gbc);
      p3.add(sp3);

      // p3 with the grid goes north, the question field and Accept button in the centre, the
      // solution part and layout choice south.
      add("Center", p1);
      add("South", p2);
      add("North", p3);

      // Runs last because open() sets the combo box and the scroll bars created above.
      open();

   }


   /**
    * With no file name yet, the first free datN.txt is chosen. The crossword is saved only if
    * FileUtils.checkOutputFile accepts the file. Returns false if it could not be written.
    */
   boolean speichern() {

      if (crosswordFile.equals("")) {
         suggestCrosswordFile();
      }

      // moduleDir is concatenated as is, so "mod/" plus "dat1.txt" gives "mod/Crossword/dat1.txt".
      File file = new File(new StringBuffer(String.valueOf(mainFrame.moduleDir)).append("Crossword").append(
            File.separator).append(crosswordFile)
            .toString());

      if (!FileUtils.checkOutputFile(file, this)) {
         return false;
      }

      // The absolute path is used only when the name ends in "txt"; "dat1.txt" becomes the full
      // path under moduleDir/Crossword, while other names stay bare.
      theFile = file.getName();
      int i = theFile.length();
      String s1 = "txt";
      String s2 = theFile.substring(i - 3, i);
      if (s1.equals(s2)) {
         theFile = file.getAbsolutePath();
      }

      // and call the save method
      if (theFile != null) {
         return raster.saveFile(theFile);
      }
      return true;
   }


   private void open() {
      File file = new File(new StringBuffer(String.valueOf(mainFrame.moduleDir)).append("Crossword").append(
            File.separator).append(crosswordFile)
            .toString());
      // A missing or unreadable file leaves the grid as Feld created it and the combo box at its
      // default.
      if(!file.canRead()) {
         return;
      }
      String file_path = file.getAbsolutePath();
      String fname = file.getName();
      raster.fileOpen(fname, file_path);

      // ausrichtung 0 maps to "Questions to the right" (index 0), any other value to "Questions
      // bottom", matching what html_schreiben and getVariables store.
      if (raster.ausrichtung == 0) {
         choice.setSelectedIndex(0);
      } else {
         choice.setSelectedIndex(1);
      }

      //Set Scrollbar
      if((raster.ii < 24) && (raster.jj < 16)) {
         int zelX = raster.ii;
         int zelY = raster.jj;

         zelX = (49 - zelX) / 2 * 12;
         if((zelX + 100) < 618)
            hor.setValue(zelX + 100);
         else
            hor.setValue(zelX);

         zelY = (32 - zelY) / 2 * 12;
         if((zelY + 30) < 398)
            ver.setValue(zelY + 30);
         else
            ver.setValue(zelY);
      }
   }


   /**
    * Writes str + ".html" as an HTML 4.01 page that embeds the solver applet, using the same size
    * rules as getVariables and passing filename as the Daten parameter. It also sets
    * raster.ausrichtung from the combo box; I/O errors are only printed to stderr.
    */
   public void html_schreiben(String str, String filename) {
      int index = choice.getSelectedIndex();
      int breite = 0, hoehe = 0, i = raster.zellenX, j = raster.zellenY;
      String datei_name, kreuz_name;

      if (index == 1) {
         //Fragen nach unten schreiben
         datei_name = "Loesen2.class";
         // With questions below, i = 6 columns gives 6*25+350 = 500; i = 12 gives 12*25+100 = 400,
         // which the floor below raises to 420.
         if (i < 9)
            breite = i * 25 + 350;
         else
            breite = i * 25 + 100;

         //kleine Bildschirmauflösungen berücksichtigen
         if(breite < 420)
            breite = 420;
         hoehe = j * 25 + 250;
         raster.ausrichtung = 1;

      } else {
         //Fragen nach rechts schreiben
         datei_name = "Loesen1.class";
         if (i < 9)
            breite = i * 25 + 500;
         else
            breite = i * 25 + 300;
         hoehe = j * 25 + 200;
         raster.ausrichtung = 0;

      }
      //Diese block schreibt eine Html-Datei für das Kreuzworträtsel
      try {
         String newline =  System.getProperty("line.separator");
         String file_name = new StringBuffer(String.valueOf(str)).append(".html").toString();

         kreuz_name = filename;

         File f = new File(file_name);
         //TODO: Ausgabezeichensatz nicht immer ISO-8859-1?
         FileWriter fr = new FileWriter(f, false);
         BufferedWriter bw = new BufferedWriter(fr);
         bw.write(new StringBuffer("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"").append(newline).toString());
         bw.write(new StringBuffer("  \"http://www.w3.org/TR/html4/loose.dtd\">").append(newline).toString());
         bw.write(new StringBuffer("<HTML>").append(newline).toString());
         bw.write(new StringBuffer("<HEAD>").append(newline).toString());
         bw.write(new StringBuffer("<TITLE>").append(newline).toString());
         bw.write(new StringBuffer("Raetsel ").append(newline).toString());
         bw.write(new StringBuffer("</TITLE>").append(newline).toString());
         bw.write("<META HTTP-EQUIV=\"content-type\" ");
         bw.write(new StringBuffer("CONTENT=\"text/html;charset=ISO-8859-1\">").append(newline).toString());
         bw.write(new StringBuffer("</HEAD>").append(newline).toString());
         bw.write(new StringBuffer("<BODY>").append(newline).toString());
         bw.write(new StringBuffer("<APPLET CODE=\"").append(datei_name).append("\" HEIGHT=").append(hoehe).append(" WIDTH=")
               .append(breite).append(">").append(newline).toString());
         bw.write(new StringBuffer("<param name=Daten value=\"").append(kreuz_name).append("\">").append(newline).toString());
         bw.write(new StringBuffer("<param name=height value=").append(hoehe).append(">").append(newline).toString());
         bw.write(new StringBuffer("<param name=width value=").append(breite).append(">").append(newline).toString());
         bw.write(new StringBuffer("</APPLET>").append(newline).toString());
         bw.write(new StringBuffer("</BODY>").append(newline).toString());
         bw.write(new StringBuffer("</HTML>").append(newline).toString());
         bw.close();
      } catch (IOException e) {
         System.err.println(e.toString());
      }

   }


   /**
    * System.exit ends the whole application, not just this editor.
    */
   void beenden() {
      System.exit(0);
   }


   /**
    * actionPerformed matches these items by their label text, so every label here has to stay
    * identical to the string compared there.
    */
   private JMenu createMenu() {
      JMenu jm = new JMenu("Datei");
      JMenuItem mi;

      jm.setMnemonic('D');

      mi = new JMenuItem("Neu", 'n');
      setCtrlAccelerator(mi, 'N');
      mi.addActionListener(this);
      jm.add(mi);

      mi = new JMenuItem("\u00d5ffnen", 'f');
      setCtrlAccelerator(mi, 'O');
      mi.addActionListener(this);
      jm.add(mi);

      mi = new JMenuItem("Speichern", 's');
      setCtrlAccelerator(mi, 'S');
      mi.addActionListener(this);
      jm.add(mi);

      jm.addSeparator();

      mi = new JMenuItem("Beenden", 'e');
      mi.addActionListener(this);
      jm.add(mi);

      return jm;
   }


   private void setCtrlAccelerator(JMenuItem mi, char acc) {
      KeyStroke ks = KeyStroke.getKeyStroke(acc, ActionEvent.CTRL_MASK);
      mi.setAccelerator(ks);
   }


   /**
    * Dispatch is by action command, which for these buttons and menu items is their label; Accept
    * is compared through loc so it matches the localized button text.
    */
   public void actionPerformed(ActionEvent ae) {

      String cmd = ae.getActionCommand();

      if (cmd.equals(mainFrame.loc("Accept"))) {
         raster.fragen();
         repaint();
      }

      if (cmd.equals("\u00d5ffnen")) {
         open();
      }

      // The menu save counts and checks the grid first and writes only if pruefen passes; unlike
      // getVariables it shows no message on failure and leaves element.parameter untouched.
      if (cmd.equals("Speichern")) {
         raster.zaehlen();
         boolean speichern = raster.pruefen();

         if (speichern) {
            speichern();
         }

      }
      if (cmd.equals("Neu")) {
         raster.neu();
      }

   }


   /**
    * Every cell gets a 1-pixel inset on each side; the weights keep their default of 0.
    */
   private GridBagConstraints makegbc(int x, int y, int width, int height) {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = x;
      gbc.gridy = y;
      gbc.gridwidth = width;
      gbc.gridheight = height;
      gbc.insets = new Insets(1, 1, 1, 1);
      return gbc;
   }


   public void adjustmentValueChanged(AdjustmentEvent e) {
   }


   public void itemStateChanged(ItemEvent event) {
   }


   /**
    Called to get the values and to do the work of saving the
    applet.

    @return true, if the applet is valid (saved), false otherwise
    */

   public boolean getVariables() {
      // Cell counts are taken after raster.zaehlen(), the same order as the menu save path.
      raster.zaehlen();

      int index = choice.getSelectedIndex();
      int breite = 0, hoehe = 0, i = raster.zellenX, j = raster.zellenY;
      String datei_name;

      if (index == 1) {
         //Fragen nach unten schreiben
         datei_name = "Loesen2.class";
         if (i < 9)
            breite = i * 25 + 350;
         else
            breite = i * 25 + 100;

         //kleine Bildschirmauflösungen berücksichtigen
         if(breite < 420)
            breite = 420;
         hoehe = j * 25 + 250;
         raster.ausrichtung = 1;

      } else {
         //Fragen nach rechts schreiben
         datei_name = "Loesen1.class";
         // With questions to the right, 10 columns and 8 rows give width 10*25+300 = 550 and
         // height 8*25+200 = 400.
         if (i < 9)
            breite = i * 25 + 500;
         else
            breite = i * 25 + 300;
         hoehe = j * 25 + 200;
         raster.ausrichtung = 0;

      }

      boolean speichern = raster.pruefen();

      if (speichern) {
         // A write failure returns before element.parameter is touched, so the element keeps its
         // earlier values.
         if (!speichern()) return false;

         element.parameter[0] = datei_name;
         element.parameter[1] = new StringBuffer().append(breite).toString();
         element.parameter[2] = new StringBuffer().append(hoehe).toString();
         // speichern may have set crosswordFile through suggestCrosswordFile, so the chosen name
         // is stored back here.
         element.parameter[3] = crosswordFile;
         return true;
      }

      // Reached when pruefen fails; nothing is written and the caller gets false.
      JOptionPane.showMessageDialog(this, "Es wurde nicht zu jedem Wort eine Frage gestellt!");
      return false;

   }

   /**
    * Tries dat1.txt through dat999.txt in moduleDir/Crossword and keeps the first name with no
    * existing file; if all exist, crosswordFile ends as dat999.txt.
    */
   private void suggestCrosswordFile() {
      for(int i=1; i < 1000; i++) {
         crosswordFile = new StringBuffer("dat").append(i).append(".txt").toString();
         File file = new File(new StringBuffer(String.valueOf(mainFrame.moduleDir)).append("Crossword").append(
               File.separator).append(crosswordFile)
               .toString());
         if(!file.exists()) {
            return;
         }
      }
   }
}
