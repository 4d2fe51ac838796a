/*
 * Crossword editor panel: the user types letters into a 100 by 100 cell grid with keyboard and
 * mouse, and the panel marks word starts, middles and ends per direction, numbers the starts in
 * reading order and lists them with their clues in an across table and a down table. Key, mouse,
 * table-selection and text-field handlers share the fields posX, posY, richtung and the word
 * bounds, which SetzeAktivesWort or SetzeWort recompute before a repaint highlights the word.
 * After each grid change nummer_vergeben renumbers the starts and table_eintraege rebuilds DATA_X
 * and DATA_Y, while selection and valueChanged keep the clue field tf1 in step with the chosen
 * row. A puzzle is saved as text once zaehlen and umrechnen have measured it, and fileOpen reads
 * that format back, centring the words within a 49 by 32 cell area.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel is its own listener for keys, mouse, table selections and the clue field's Enter key,
 * so every handler reads and writes the same cursor and word fields.
 */
class Feld extends JPanel implements KeyListener, MouseListener, ListSelectionListener, ActionListener
{
  private static final long serialVersionUID = 1L;
/*Veraenderbare Parameter*/
  int zahlenFontStil, zahlenFontGroesse, wortFontStil, wortFontGroesse;
  /**
   * zellenAnzahlX/Y give the grid size in cells and zellenBreite/zellenHoehe one cell's pixel
   * size; zellenX, zellenY, fragenAnzahlX and fragenAnzahlY are filled by zaehlen and written into
   * the file header, and anfX/anfY by umrechnen.
   */
  int fragenFontGroesse, fragenFontStil, rand, zellenAnzahlX, zellenAnzahlY, zellenBreite, zellenHoehe, anfX, anfY, zellenX, zellenY, fragenAnzahlX, fragenAnzahlY;
  /**
   * wortMin/Max hold the inclusive cell bounds of the highlighted word and the altes fields its
   * bounds before the last change, so update can repaint both; posX/posY is the cursor cell and
   * richtung the direction, 0 across and 1 down.
   */
  int wortMinY, wortMaxY, wortMinX, wortMaxX, altesWortMinY, altesWortMaxY, j, i, richtung, minX, minY, posX, posY, l, m, ii, jj, abstand_x, abstand_y, ausrichtung, altesWortMinX, altesWortMaxX;
  String zahlenFontName, wortFontName, fragenFontName, s1, s2;

/*Wichtige Daten*/
  int gitter[][][];
  /**
   * The letter in each cell, indexed [row][column]; an empty string means nothing is drawn there.
   */
  String loesungen[][];
  /**
   * Each word's clue text, stored at the cell where the word starts, for across and down words
   * respectively.
   */
  String fragenX[][], fragenY[][];
  /**
   * Row data behind table_x and table_y; a used row reads "number clue" or just the number, and
   * the first empty row marks the end of the list.
   */
  String DATA_X[][], DATA_Y[][];
  JButton b;
  JTable table_x, table_y;
  JTextField tf1, tf2;
  JCheckBox loesung;

/*Variablen zum painten*/
  Color cursorFarbe, hintergrundFarbe, aktivesWortFarbe;
  /**
   * neuesWort asks update to redraw the old and the new word region; it is set after each change
   * of the active word and cleared once update has drawn both.
   */
  boolean imAktivenWort, neuesWort, cursor_setzen;

  Feld(TeachTool mainFrame)
  {
    setPreferredSize(new Dimension(650,450));
    addKeyListener(this);
    addMouseListener(this);
    /*Default Zuweisungen*/
    wortFontName="Helvetica";
    wortFontStil=Font.PLAIN;
    wortFontGroesse=18;
    fragenFontName="Helvetica";
    fragenFontStil=Font.PLAIN;
    fragenFontGroesse=14;
    wortMinX=0;
    wortMaxX=0;
    zellenBreite=25;
    zellenHoehe=25;
    zahlenFontGroesse=8;
    rand=20;
    zellenAnzahlX=100;
    zellenAnzahlY=100;
    j=0;
    richtung=0;
    i=0;
    posX=0;
    posY=0;
    minX=0;
    l=0;
    m=0;
    zellenX=0;
    zellenY=0;
    fragenAnzahlX=0;
    fragenAnzahlY=0;
    wortMinY=0;
    wortMaxY=0;
    wortMinX=0;
    wortMaxX=0;
    altesWortMinY=0;
    altesWortMaxY=0;
    altesWortMinX=0;
    altesWortMaxX=0;
    ii=0;
    jj=0;

    // Pressing Enter in tf1 reaches actionPerformed, which stores its text as the clue of the
    // highlighted word; tf2 holds the points value written into the file header.
    tf1=new JTextField(30);
    tf1.addActionListener(this);
    tf2=new JTextField(3);
    // saveFile writes this checkbox's state as the sixth header value and fileOpen restores it.
    loesung=new JCheckBox(mainFrame.loc("show Solve Button"));

    imAktivenWort=false;
    neuesWort=false;
    cursor_setzen=true;
    cursorFarbe=new Color(135,206,235);
    aktivesWortFarbe=new Color(192,192,192);
    /*Anfang der initialisierung*/
    fragenX=new String[zellenAnzahlY][zellenAnzahlX];
    fragenY=new String[zellenAnzahlY][zellenAnzahlX];
    // Each list has a fixed 70 rows; the loops here and in table_eintraege fill and clear the
    // first 68.
    DATA_X = new String[70][1];
    DATA_Y = new String[70][1];
      for(int j=0;j<68;j++) {DATA_X[j][0]= "";}
      for(int j=0;j<68;j++) {DATA_Y[j][0]= "";}
    String Header_1[] = {mainFrame.loc("across")};
    String Header_2[] = {mainFrame.loc("down")};
    // Cells are read-only so the tables serve only to choose a word; clue text is edited in tf1
    // instead.
    table_x = new JTable(DATA_X, Header_1) {
    private static final long serialVersionUID = 1L;
    public boolean isCellEditable(int row, int column)
    { return false;}
    };

    table_y = new JTable(DATA_Y, Header_2) {
    private static final long serialVersionUID = 1L;
         public boolean isCellEditable(int row, int column)
    { return false;}
    };
    table_x.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table_x.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table_x.setRowSelectionAllowed(true);
    TableColumnModel columnModel_x = table_x.getColumnModel();
    TableColumn tableColumn_x = null;
    tableColumn_x = columnModel_x.getColumn(0);
    tableColumn_x.setMinWidth(0);
    tableColumn_x.setCellRenderer(new LineRenderer(0));
    table_y.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table_y.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table_y.setRowSelectionAllowed(true);
    TableColumnModel columnModel_y = table_y.getColumnModel();
    TableColumn tableColumn_y = null;
    tableColumn_y = columnModel_y.getColumn(0);
    tableColumn_y.setMinWidth(0);
    tableColumn_y.setCellRenderer(new LineRenderer(0));
    // Both tables report row changes to valueChanged, which moves the grid highlight to the chosen
    // word.
    table_x.getSelectionModel().addListSelectionListener(this);
    table_y.getSelectionModel().addListSelectionListener(this);
    loesungen=new String[zellenAnzahlY][zellenAnzahlX];
    for(int j=0;j<zellenAnzahlY;j++)
    for(int i=0;i<zellenAnzahlX;i++)
    loesungen[j][i]="";
    // gitter[0] is the across layer and gitter[1] the down layer, each indexed [row][column]: -2
    // means no letter in that direction, a positive value is the clue number of a word starting
    // there, 0 a letter inside a word and -1 a word's last letter. Every cell starts at -2, so the
    // grid begins empty.
    gitter=new int[2][zellenAnzahlY][zellenAnzahlX];
    for (int j=0;j<zellenAnzahlY;j++)
    for (int i=0;i<zellenAnzahlX;i++)
      {
        gitter[0][j][i]=-2;
        gitter[1][j][i]=-2;
      }
    for(int j=0;j<zellenAnzahlY;j++)
    for(int i=0;i<zellenAnzahlX;i++)
        {
        fragenX[j][i]="";
        fragenY[j][i]="";
        }
    // This replaces the preferred size set at the start, so layout sees 1250 by 830.
    setPreferredSize(new Dimension(1250,830));
    setOpaque(false);
    repaint();
  }


  /**
   * Tests whether cell (x, y) lies inside the inclusive rectangle wortMinX..wortMaxX by
   * wortMinY..wortMaxY; since a word spans one row or one column, this is membership in the
   * highlighted word.
   */
  private boolean AktivesWort(int x, int y)
  {
    if(x<wortMinX) return false;
    if(x>wortMaxX) return false;
    if(y<wortMinY) return false;
    if(y<=wortMaxY) return true; else return false;
  }


  /**
   * Recomputes the word containing (x, y) in the current layer after saving the old bounds. The
   * backward scan passes over 0 and -1 cells and stops on the positive start cell, a -2 cell or
   * the edge; the forward scan passes over 0 and positive cells and stops on the -1 end. Example
   * across, columns 5..8 holding 3,0,0,-1 and x=7: the left scan goes 7,6,5 and stops at 5, the
   * right scan goes 7,8 and stops at 8, giving bounds 5..8.
   */
  private void SetzeAktivesWort(int x, int y)
  {
    altesWortMinY =wortMinY;
    altesWortMaxY =wortMaxY;
    altesWortMinX =wortMinX;
    altesWortMaxX=wortMaxX;

    if (richtung==0)
    {
      wortMinY=y;
      wortMaxY=y;
      wortMinX=x;
      wortMaxX=x;
      while(wortMinX>0 && (gitter[richtung][y][wortMinX]==0||gitter[richtung][y][wortMinX]==-1)) wortMinX--;
      while(wortMaxX<zellenAnzahlX && gitter[richtung][y][wortMaxX]>=0) wortMaxX++;
    }
    else
    {
      wortMinX=x;
      wortMaxX=x;
      wortMinY=y;
      wortMaxY=y;
      while(wortMinY>0 && (gitter[richtung][wortMinY][x]==0||gitter[richtung][wortMinY][x]==-1)) wortMinY--;
      while(wortMaxY<zellenAnzahlY && gitter[richtung][wortMaxY][x]>=0) wortMaxY++;
    }
  }

  /**
   * Highlights the word whose start cell in layer k carries number zahl, as picked from a list
   * row. It scans all cells but the last row and column, sets richtung to k and extends the end
   * forward over 0 cells to the -1 end; when no cell matches, the bounds and richtung keep their
   * previous values.
   */
  public void SetzeWort(int zahl, int k)
  {
    altesWortMinY =wortMinY;
    altesWortMaxY =wortMaxY;
    altesWortMinX =wortMinX;
    altesWortMaxX=wortMaxX;

    for( int i=0;i<zellenAnzahlX-1;i++)
    for( int j=0;j<zellenAnzahlY-1;j++)
    {
        if (k==0)
        {
        if (gitter[0][j][i]==zahl)
        {
              richtung=0;
              wortMinY=j;
              wortMaxY=j;
              wortMinX=i;
              wortMaxX=i;
              while(wortMaxX<zellenAnzahlX && gitter[0][j][wortMaxX]>=0) wortMaxX++;
        }
        }
        else
        {
            if (gitter[1][j][i]==zahl)
            {
              richtung=1;
              wortMinY=j;
              wortMaxY=j;
              wortMinX=i;
              wortMaxX=i;
              while(wortMaxY<zellenAnzahlY && gitter[1][wortMaxY][i]>=0) wortMaxY++;
            }
        }
    }
    // Setting neuesWort lets update redraw both the previous and the new word.
    neuesWort=true;
    repaint();
  }


  /**
   * Draws the whole grid and then pulls keyboard focus back to the panel on each paint, so typed
   * keys keep reaching keyPressed.
   */
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    ZeichneGitter(g, 0,zellenAnzahlX-1,0,zellenAnzahlY-1);
    requestFocus();
  }

  /**
   * When a new word was chosen, only the old word's cells are redrawn, which drops their
   * highlight, followed by the new word's cells; otherwise it falls back to a full paint or a
   * redraw of the current word.
   */
  public void update(Graphics g)
  {
    if((neuesWort==false)&&(AktivesWort(posY, posX)==false))
    {
      paintComponent(g);
    }
    else
    {
      if(neuesWort)
      {
         ZeichneGitter(g, altesWortMinX,altesWortMaxX,altesWortMinY,altesWortMaxY);
         ZeichneGitter(g, wortMinX,wortMaxX,wortMinY,wortMaxY);
         neuesWort=false;
      }
      else
      {
        if(AktivesWort(posY,posX)){ZeichneGitter(g, wortMinX,wortMaxX,wortMinY,wortMaxY);}
      }
    }
  }

 /**
  * Paints the cells in the inclusive range minX..maxX by minY..maxY. A cell's top-left corner is
  * rand plus its index times the cell size, so with rand 20 and 25-pixel cells column 2 starts at
  * x=70. The fill is the cursor colour at the cursor, grey inside the active word and white
  * elsewhere; then come the border, the centred letter, the clue number at top left and, at the
  * cursor, an arrow showing richtung.
  */
 private void ZeichneGitter(Graphics g, int minX, int maxX, int minY, int maxY){

  Font zahlenFont=new Font(zahlenFontName, zahlenFontStil, zahlenFontGroesse);
  Font wortFont=new Font(wortFontName, wortFontStil, wortFontGroesse);
  FontMetrics fm = g.getFontMetrics(wortFont);
  int links=rand;
  int oben=rand;
  int tempLinks=0, tempOben=0;

  for(int j=minY; j<=maxY; j++)
    for(int i=minX; i<=maxX; i++)
        {
          tempLinks=links+(i*zellenBreite);
          tempOben=oben+(j*zellenHoehe);

            if(((i==posX&&j==posY)))
            {
            g.setColor(cursorFarbe);
            }
            else
            {
            g.setColor(Color.white);
            }

            g.fillRect(tempLinks, tempOben, zellenBreite, zellenHoehe);
            if(gitter[0][j][i]>-2||gitter[1][j][i]>-2)
              {
              if(AktivesWort(i,j))
              {
                if((i==posX&&j==posY))
                {
                g.setColor(cursorFarbe);
                }
                else
                {
                g.setColor(aktivesWortFarbe);
                }

                g.fillRect(tempLinks, tempOben, zellenBreite, zellenHoehe);
              }
              else
              {
                if(i!=posX&&j!=posY)
                  {
                  g.setColor(Color.white);
                  }
                g.fillRect(tempLinks, tempOben, zellenBreite, zellenHoehe);
              }
              }

          g.setColor(Color.black);
          g.drawRect(tempLinks,tempOben,zellenBreite,zellenHoehe);
          if(loesungen[j][i].length()!=0){
          g.setColor(Color.black);
          g.setFont(wortFont);
          // The letter is centred horizontally from its measured width; its baseline sits
          // zellenHoehe - (zellenHoehe - wortFontGroesse)/2 below the cell top, that is 25 - 3 =
          // 22 pixels with the defaults.
          g.drawString(loesungen[j][i],  tempLinks+(zellenBreite-fm.stringWidth(loesungen[j][i]))/2, tempOben+zellenHoehe-(zellenHoehe-wortFontGroesse)/2);}

          if (gitter[0][j][i]>0) {
            g.setFont(zahlenFont);
            g.drawString(String.valueOf(gitter[0][j][i]), tempLinks+2, tempOben+zahlenFontGroesse);
            }
          // After nummer_vergeben a cell starting both an across and a down word carries the same
          // number in both layers, so this draws the same digits over the first ones.
          if (gitter[1][j][i]>0) {
            g.setFont(zahlenFont);
            g.drawString(String.valueOf(gitter[1][j][i]), tempLinks+2, tempOben+zahlenFontGroesse);
            }
          if (i==posX&&j==posY&&richtung==0)
            {
            g.setColor(Color.black);
            g.setFont(zahlenFont);
            g.drawString("\u2192",tempLinks+15, tempOben+8);
            }
          if (i==posX&&j==posY&&richtung==1)
            {
            g.setColor(Color.black);
            g.setFont(zahlenFont);
            g.drawString("\u2193",tempLinks+1, tempOben+20);
            }
        }
 }

  /**
   * Handles typing and navigation. A letter is stored upper-cased at the cursor, its code in the
   * current layer is chosen from the neighbours before and after, the cursor advances one cell in
   * richtung and the numbering is redone. Arrow keys move the cursor and pick a direction from the
   * layers at the new cell, space flips the direction and Delete removes the cursor cell from the
   * current word; each key ends with a repaint.
   */
  public void keyPressed(KeyEvent me){
  int taste = me.getKeyCode();

//a-z bzw. A-Z
  if(((taste>=65&&taste<=90)||(taste>=97&&taste<=122))&&me.isControlDown()==false)
    {
      // Key codes 65 to 90 are VK_A to VK_Z, so casting the code to char gives the capital letter
      // directly.
      loesungen[posY][posX]=String.valueOf((char)taste).toUpperCase();
      if(posX!=0)//linkes Kaestchen
        {
          // A letter with no across letter before it starts a word; the 1 only marks a start and
          // nummer_vergeben replaces it with the real clue number.
          if(richtung==0&&gitter[0][posY][posX-1]==-2) gitter[0][posY][posX]=1;

          // With a letter before and none after, this cell becomes the end (-1) and a previous end
          // turns into a middle letter, so the word grows by one. Example: typing C, A, T into an
          // empty row gives 1, then 1,-1, then 1,0,-1.
          if(richtung==0&&gitter[0][posY][posX-1]>-2 && gitter[0][posY][posX+1]==-2)
            {
                gitter[0][posY][posX]=-1;
                if (gitter[0][posY][posX-1]==-1) gitter[0][posY][posX-1]=0;
                SetzeAktivesWort(posX, posY);
                neuesWort=true;
            }

          // When typing across through a down word, this cell's down code becomes 0 if the cell
          // below is a down middle letter and the cell above holds a down letter.
          if(richtung==0&&posY>0&&gitter[1][posY+1][posX]==0 && gitter[1][posY-1][posX]>-2) gitter[1][posY][posX]=0;//zuweisung des Wortes

          // Between two across letters the cell becomes a middle letter, which joins the letters
          // on both sides into one word.
          if(richtung==0&&gitter[0][posY][posX-1]>-2 && gitter[0][posY][posX+1]>-2)//Zuweisung eines normalen Buchstabens
            {
                gitter[0][posY][posX]=0;
                SetzeAktivesWort(posX,posY);
                neuesWort=true;
            }
        }
         // The first column has no cell before it, so an across letter there always starts a word.
         if(richtung==0&& posX==0) gitter[0][posY][posX]=1;//postion 0,0 ist ungleich 0
    // The cursor stops at the last column instead of leaving the grid.
    if(richtung==0&&posX!=zellenAnzahlX-1) posX++;

  //in y-richtung
    if(posY!=0)
    {
      // The down branch mirrors the across rules, with the cells above and below in place of left
      // and right.
      if (richtung==1&&gitter[1][posY-1][posX]==-2) gitter[1][posY][posX]=1;
      if(richtung==1&&gitter[1][posY-1][posX]>-2)
      {
        gitter[1][posY][posX]=-1;
        if (gitter[1][posY-1][posX]==-1) gitter[1][posY-1][posX]=0;
        SetzeAktivesWort(posX,posY);
        neuesWort=true;
      }
      if (richtung==1&&posX>0&&gitter[0][posY][posX+1]==0 && gitter[0][posY][posX-1]>-2) gitter[0][posY][posX]=0;//zuweisung des Wortes
      if(richtung==1&&gitter[1][posY-1][posX]>-2 && gitter[1][posY+1][posX]>-2)//Zuweisung eines normalen Buchstabens
        {
          gitter[1][posY][posX]=0;
          SetzeAktivesWort(posX,posY);
          neuesWort=true;
        }
    }
    if(richtung==1&&posY==0) gitter[1][posY][posX]=1;//postion 0,0 ist ungleich 0
    if(richtung==1&&posY!=zellenAnzahlY-1) posY++;
    // Renumbering after each letter keeps the numbers in reading order when a new start appears
    // before existing ones.
    nummer_vergeben();
    }//Ende des if-Taste
  //*--------------------------------------Pfeiltaste- Unter----------------------------------------------*/
    if (taste==KeyEvent.VK_DOWN&&posY!=zellenAnzahlY-1)
     {
     // Moving down prefers the down direction: it is chosen when the new cell is empty or has a
     // down letter, and across only when the cell belongs to an across word alone.
     posY++;
       if(gitter[0][posY][posX]==-2 && gitter[1][posY][posX]==-2) richtung=1;
       if(gitter[0][posY][posX]>-2) richtung=0;
       if(gitter[1][posY][posX]>-2) richtung=1;
       SetzeAktivesWort(posX,posY);
       neuesWort=true;
     }
  //*--------------------------------------Pfeiltaste- oben----------------------------------------------*/
    if (me.getKeyCode()==KeyEvent.VK_UP&&posY!=0)
     {
     posY--;
       if(gitter[0][posY][posX]==-2 && gitter[1][posY][posX]==-2) richtung=1;
       if(gitter[0][posY][posX]>-2) richtung=0;
       if(gitter[1][posY][posX]>-2) richtung=1;
       SetzeAktivesWort(posX,posY);
       neuesWort=true;
     }

  //*--------------------------------------Pfeiltaste- rechts----------------------------------------------*/
    if (me.getKeyCode()==KeyEvent.VK_RIGHT&&posX!=zellenAnzahlX-1)
     {
     // Moving right prefers across: it is chosen when the new cell is empty or has an across
     // letter, and down only for a cell used by a down word alone.
     posX++;
     if(gitter[0][posY][posX]==-2 && gitter[1][posY][posX]==-2) richtung=0;
     if(gitter[0][posY][posX]>-2)
       {
         richtung=0;
       }
     else
       {
         if (gitter[1][posY][posX]>-2) richtung=1;
       }
     SetzeAktivesWort(posX,posY);
     neuesWort=true;
     }
  //*--------------------------------------Pfeiltaste- links----------------------------------------------*/
    if (me.getKeyCode()==KeyEvent.VK_LEFT&&posX!=0)
     {
     // An empty cell gives across; across is kept when already chosen and the cell has an across
     // letter, otherwise a down letter switches to down and anything else leaves richtung
     // unchanged.
     posX--;
     if(gitter[0][posY][posX]==-2 && gitter[1][posY][posX]==-2) richtung=0;
     if(richtung==0 && gitter[0][posY][posX]>-2)
        {
          richtung=0;
        }
     else
        {
          if (gitter[1][posY][posX]>-2) richtung=1;
        }
     SetzeAktivesWort(posX,posY);
     neuesWort=true;
     }
  //*--------------------------------------Taste zum umschalten der Leserichtung("Leertaste")----------------------------------------------*/
    if (me.getKeyCode()==KeyEvent.VK_SPACE)
     {
       if(richtung==0) richtung=1; else richtung=0;
       // The word is recomputed only when the cell holds a letter in some layer; on an empty cell
       // the old bounds stay.
       if(gitter[0][posY][posX]>-2||gitter[1][posY][posX]>-2) SetzeAktivesWort(posX,posY);
       neuesWort=true;
     }

  //Delete-Taste
    if (me.getKeyCode()==KeyEvent.VK_DELETE)
     {
       // Delete removes the cursor cell from the across word. The letter itself is erased only
       // when no down word uses it, a deleted end passes the end mark to the middle letter before
       // it, a deleted start hands its number and clue to the next letter, and a one-letter word
       // loses its clue outright.
       if (richtung==0)
       {
         if (gitter[1][posY][posX]==-2) loesungen[posY][posX]="";

         if (gitter[0][posY][posX]==-1&&gitter[0][posY][posX-1]==0)
         {
            gitter[0][posY][posX-1]=-1;
         }
         if (gitter[0][posY][posX]>0&&gitter[0][posY][posX+1]>-1)
         {
            gitter[0][posY][posX+1]=gitter[0][posY][posX];
            fragenX[posY][posX+1]=fragenX[posY][posX];
            fragenX[posY][posX]="";
         }
         if (gitter[0][posY][posX]>0&&gitter[0][posY][posX+1]==-2)
         {
            gitter[0][posY][posX]=-2;
            fragenX[posY][posX]="";
         }
         if (gitter[0][posY][posX]>0&&gitter[0][posY][posX+1]==-1&&gitter[1][posY][posX+1]==-2)
         {
            gitter[0][posY][posX+1]=gitter[0][posY][posX];
            fragenX[posY][posX+1]=fragenX[posY][posX];
            fragenX[posY][posX]="";
         }
         else
         {
            // If the only remaining across letter also belongs to a down word, the across word is
            // given up: its clue is cleared and that letter leaves the across layer while its down
            // code stays.
            if (gitter[0][posY][posX+1]==-1&&gitter[1][posY][posX+1]>-2)
            {
            fragenX[posY][posX]="";
            gitter[0][posY][posX+1]=-2;
            }
         }
         // In every case the cursor cell leaves the across layer.
         gitter[0][posY][posX]=-2;
       }
       // The down branch repeats these rules with the cells above and below in place of left and
       // right.
       if (richtung==1)
       {
         if (gitter[0][posY][posX]==-2) loesungen[posY][posX]="";

         if (gitter[1][posY][posX]==-1&&gitter[1][posY-1][posX]==0)
         {
            gitter[1][posY-1][posX]=-1;
         }
         if (gitter[1][posY][posX]>0&&gitter[1][posY+1][posX]>-1)
         {
            gitter[1][posY+1][posX]=gitter[1][posY][posX];
            fragenY[posY+1][posX]=fragenY[posY][posX];
            fragenY[posY][posX]="";
         }
         if (gitter[1][posY][posX]>0&&gitter[1][posY+1][posX]==-2)
         {
            gitter[1][posY][posX]=-2;
            fragenY[posY][posX]="";
         }
         if (gitter[1][posY][posX]>0&&gitter[1][posY+1][posX]==-1&&gitter[0][posY+1][posX]==-2)
         {
            gitter[1][posY+1][posX]=gitter[1][posY][posX];
            fragenY[posY+1][posX]=fragenY[posY][posX];
            fragenY[posY][posX]="";
         }
         else
         {
            if (gitter[1][posY+1][posX]==-1&&gitter[0][posY+1][posX]>-2)
            {
            fragenY[posY][posX]="";
            gitter[1][posY+1][posX]=-2;
            }
         }
         gitter[1][posY][posX]=-2;
       }
    // Renumbering afterwards closes the gap left by a removed word start.
    nummer_vergeben();
     }
  cursor_setzen=false;
  repaint();
  }

/**
 * After any key the clue lists follow the highlighted word: p is the code at the word's first cell
 * in the current layer, and any value other than -2 is handed to selection to look up a list row
 * with that number.
 */
public void keyReleased(KeyEvent me)
{
    int p = gitter[richtung][wortMinY][wortMinX];
    if( p != -2 )
      selection(p);
    else
      {
       // With no word under the cursor both tables lose their selection and the clue field is
       // emptied.
       table_x.clearSelection();
       table_y.clearSelection();
       tf1.setText("");
      }
  cursor_setzen=false;
}

  public void keyTyped(KeyEvent me)
  {
  }

  /**
   * Turns a click into a cell: with rand 20 and 25-pixel cells, a click at y=83 gives row
   * (83-20)/25 = 2. If the current layer has no letter there but the other does, richtung switches
   * so the highlight follows the word that exists.
   */
  public void mousePressed(MouseEvent me)
  {
    int x=me.getX();
    int y=me.getY();
    if((x>rand&&x<rand+zellenAnzahlX*zellenBreite)||(y>rand&&y<rand+zellenAnzahlY*zellenHoehe))
    {
      int j= (y-rand)/zellenHoehe;//umrechnung der Maus-Koordinaten in Gitter-Koordinaten
      int i= (x-rand)/zellenBreite;
      if((i>=0&&i<zellenAnzahlX)&&(j>=0&&j<zellenAnzahlY))
      {
        posY=j;
        posX=i;
        if(gitter[0][posY][posX]==-2&&richtung==0&&gitter[1][posY][posX]>-2) richtung=1;
        if(gitter[1][posY][posX]==-2&&richtung==1&&gitter[0][posY][posX]>-2) richtung=0;
        SetzeAktivesWort(posX, posY);
        neuesWort=true;
        repaint();
        int p = gitter[richtung][wortMinY][wortMinX];
      if (fragenY[posY][posX]!="")
      {
          // A positive p is the clue number of the word's start, which selection looks up; 0 or -1
          // clear both lists and the clue field instead.
          if( p > 0 )
          {
             selection(p);
          }
          else
          {
            table_x.clearSelection();
            table_y.clearSelection();
            tf1.setText("");
          }
        }
      }
    }
    cursor_setzen=false;
  }

  /**
   * A double click flips the direction at the clicked cell and highlights the word there; every
   * click then selects the list row of the highlighted word when its first cell carries a number.
   */
  public void mouseClicked(MouseEvent me){

    if(me.getClickCount()==2)
    {
      int x=me.getX();
      int y=me.getY();
      int j= (y-rand)/zellenHoehe;//umrechnung der Maus-Koordinaten in Gitter-Koordinaten
      int i= (x-rand)/zellenBreite;
      if((i>=0&&i<zellenAnzahlX)&&(j>=0&&j<zellenAnzahlY))
      {
        if(richtung==1){richtung=0;} else {richtung=1;}
        posX=i;
        posY=j;
        SetzeAktivesWort(i,j);
        neuesWort=true;
        repaint();
      }
    }
    int p = gitter[richtung][wortMinY][wortMinX];
    if( p > 0 )
    {
        selection(p);
    }
    cursor_setzen=false;
  }

  public void mouseReleased(MouseEvent me){
  }

  public void mouseEntered(MouseEvent me){
  }

  public void mouseExited(MouseEvent me){
  }

  /**
   * Enter in the clue field stores its text for the highlighted word and refreshes both lists.
   */
  public void actionPerformed(ActionEvent ev)
  {
    if (ev.getSource()==tf1)
    {
    fragen();
    repaint();
    }
  }

  /**
   * Numbers word starts in reading order, row by row and left to right, with one counter shared by
   * both layers. A cell starting both an across and a down word gets one number: the down layer
   * takes k without advancing and the across layer then takes k and advances. Example: a top-left
   * cell starting both words gets 1 in each layer, and the next start anywhere gets 2.
   */
  public void nummer_vergeben()
  {
    int k=1;
    for (int j=0;j<zellenAnzahlY;j++)
    {
      for( int i=0;i<zellenAnzahlX;i++)
      {
        if (gitter[1][j][i]>0)
        {
            if (gitter[0][j][i]>0)
            gitter[1][j][i]=k;
            else
            {
              gitter[1][j][i]=k;
              k++;
            }
        }
        if (gitter[0][j][i]>0)
        {
              gitter[0][j][i]=k;
              k++;
        }
      }
    }
  table_eintraege();
  }

  /**
   * Rebuilds both lists from the grid: the first 68 rows are emptied, then across starts are
   * collected in row-major order as "number clue", or the bare number when no clue exists, and the
   * down starts likewise. Rows are packed from the top, so each list ends at its first empty row,
   * which selection relies on.
   */
  public void table_eintraege()
  {
    int k=0;
    int l=0;
    for(int i=0;i<68;i++)
    {
    DATA_X[i][0]= "";
    }
    for(int j=0;j<68;j++)
    {
    DATA_Y[j][0]= "";
    }

    for( int j=0;j<zellenAnzahlY;j++)
    {
      for( int i=0;i<zellenAnzahlX;i++)
      {
        Integer h;
        int r;
        if ((r=gitter[0][j][i])>0)
        {
            if (fragenX[j][i]!="")
            {
              // An entry reads like "4 River"; selection and valueChanged split at the first space
              // to recover the 4.
              DATA_X[k][0]=fragenX[j][i];
              DATA_X[k][0] = new StringBuffer(String.valueOf(r)).append(" ").append(DATA_X[k][0]).toString();
              table_x.setValueAt(DATA_X[k][0],  k, 0);
              k++;
            }
            else
              {
                h = new Integer(r);
                DATA_X[k][0]=h.toString();
                table_x.setValueAt(h.toString(),  k, 0);
                k++;
                repaint();
              }
        }
      }
    }

    for( int j=0;j<zellenAnzahlY;j++)
    {
      for( int i=0;i<zellenAnzahlX;i++)
      {
       Integer h;
       int r;
       if ((r=gitter[1][j][i])>0)
       {
          if (fragenY[j][i]!="")
           {
           DATA_Y[l][0]=fragenY[j][i];
           DATA_Y[l][0] = new StringBuffer(String.valueOf(r)).append(" ").append(DATA_Y[l][0]).toString();
           table_y.setValueAt(DATA_Y[l][0],  l, 0);
           l++;
           }
           else
           {
           h = new Integer(r);
           DATA_Y[l][0]=h.toString();
           table_y.setValueAt(h.toString(),  l, 0);
           l++;
           }
       }
      }
    }
    repaint();
  }


  /**
   * Stores tf1's text as the clue of the highlighted word at its first cell. A word one column
   * wide counts as down and one row wide as across; a single cell passes both tests and ends as
   * across because the second test runs last. Across clues go to row posY, column wortMinX and
   * down clues to row wortMinY, column posX, coordinates the cursor shares with the word.
   */
  public void fragen()
  {
      if(wortMinX==wortMaxX) richtung=1;
      if(wortMinY==wortMaxY) richtung=0;
      String text = tf1.getText();
      String eingabe = text;
      if ((richtung)==0)
      {
        i=gitter[0][posY][wortMinX];
        fragenX[posY][wortMinX]=eingabe;
      }
      else
      {
        i=gitter[1][wortMinY][posX];
        fragenY[wortMinY][posX]=eingabe;
      }
      table_eintraege();
  }

  /**
   * Selects the row numbered p in the list for richtung, shows its clue in tf1 and clears the
   * other list's selection. Example: for the entry "12 River" the number part s is "12" and the
   * text from index 3, "River", goes to tf1; a bare "12" leaves tf1 empty, as it was cleared on
   * entry.
   */
  public void selection(int p)
  {
    int c1;
    cursor_setzen=false;
    tf1.setText("");
    String s="";
    int eintraege;
    c1=0;
    if (richtung==0)
     {
       eintraege=table_x.getRowCount();
       int k=0;
       // Steps through the list until the entry whose number equals p, an empty entry or
       // the end of the table; k then points one past the last entry read.
       while (k!=eintraege&&p!=c1&&DATA_X[k][0] != "")
       {
            s = DATA_X[k][0].split(" ")[0];
            c1= Integer.parseInt(s);
            k++;
       }

       if (k!=0)
       {
             if(DATA_X[k-1][0]!= ""&&p==c1)
             {
                  table_x.setRowSelectionInterval(k-1, k-1);
             }
             int laenge_x = DATA_X[k-1][0].length();
             if(laenge_x>s.length())
             {tf1.setText(DATA_X[k-1][0].substring(s.length()+1,laenge_x));}
             table_y.clearSelection();
       }
     }

   if (richtung==1)
     {
       eintraege=table_y.getRowCount();
       int k=0;
       while(k!=eintraege&&p!=c1&&DATA_Y[k][0] != "")
       {
            s = DATA_Y[k][0].split(" ")[0];
            c1 = Integer.parseInt(s);
            k++;
       }
       if(k!=0)
       {
            if(DATA_Y[k-1][0]!= ""&&p==c1)
            {
                table_y.setRowSelectionInterval(k-1, k-1);
            }
            int laenge_y = DATA_Y[k-1][0].length();
            if(laenge_y>s.length())
            {tf1.setText(DATA_Y[k-1][0].substring(s.length()+1,laenge_y));}
            table_x.clearSelection();
       }
     cursor_setzen=false;
     }
  }

  /**
   * Reacts to a chosen list row: the number before the first space is parsed, SetzeWort highlights
   * that word in the matching layer and tf1 shows the clue text. Clearing the other table's
   * selection can fire this listener again with row -1, which the k != -1 tests ignore.
   */
  public void valueChanged(ListSelectionEvent e)
  {
     int k;
     int c1;
     String s;
     if (e.getSource() == table_x.getSelectionModel())
     {
       k = table_x.getSelectedRow();
       if (k != -1 )
         {
            if ( DATA_X[k][0] != "")
             {
                s = DATA_X[k][0].split(" ")[0];
                c1 = Integer.parseInt(s);
                SetzeWort(c1,0);
                int length_x = DATA_X[k][0].length();
                if(length_x>s.length())
                { tf1.setText(DATA_X[k][0].substring(s.length()+1,length_x));}
                else
                { tf1.setText("");}
             }
           table_y.clearSelection();
         }
    }
    if (e.getSource() == table_y.getSelectionModel())
    {
         k = table_y.getSelectedRow();
         if ( k != -1)
          {
               if ( DATA_Y[k][0] != "")
                {
                     s = DATA_Y[k][0].split(" ")[0];
                     c1 = Integer.parseInt(s);
                     SetzeWort(c1,1);
                     int length_y = DATA_Y[k][0].length();
                     if(length_y>s.length())
                     {tf1.setText(DATA_Y[k][0].substring(s.length()+1,length_y));}
                     else
                     {tf1.setText("");}
                }
              table_x.clearSelection();
          }
     }

     // Moves the cursor to the word's first cell when the chosen word does not contain it and the
     // cursor does not sit right behind its last letter.
     if ((richtung==0&&(posX-1!=wortMaxX||posY!=wortMinY))||((richtung==1)&&(posY-1!=wortMaxY||posX!=wortMinX)))
     {
        if (posX<wortMinX||posX>wortMaxX||posY<wortMinY||posY>wortMaxY)
        {
           posX=wortMinX;
           posY=wortMinY;
        }
     }
}

  /**
   * Writes the puzzle as ISO-8859-1 text. The first line holds zellenX, zellenY, fragenAnzahlX,
   * fragenAnzahlY, the points from tf2 (0 when empty), the solution flag and ausrichtung; these
   * counts come from zaehlen, which this method does not call. Each word then gets a line
   * number|row|column|clue| followed by its letters, with row and column relative to the corner
   * found by umrechnen.
   */
  public boolean saveFile(String dateiName)
  {
    int i,j,k;
    umrechnen();
    String st=tf2.getText();
    int lang=st.length();
    BufferedWriter bw = null;
    try
    {
     String newline = System.getProperty("line.separator");
     File f = new File(dateiName);
     FileOutputStream fos= new FileOutputStream(f);
     OutputStreamWriter osw = new OutputStreamWriter(fos, "ISO-8859-1");
     bw = new BufferedWriter (osw);
     bw.write(new StringBuffer(String.valueOf(zellenX)).append(" ").toString());
     bw.write(new StringBuffer(String.valueOf(zellenY)).append(" ").toString());
     bw.write(new StringBuffer(String.valueOf(fragenAnzahlX)).append(" ").toString());
     bw.write(new StringBuffer(String.valueOf(fragenAnzahlY)).append(" ").toString());
     if (lang==0) {bw.write("0 ");} else {bw.write(new StringBuffer(String.valueOf(st)).append(" ").toString());}
     if(loesung.isSelected()){bw.write("1 ");} else {bw.write("0 ");}
     if(ausrichtung==0){bw.write(new StringBuffer("0").append(newline).toString());} else {bw.write(new StringBuffer("1").append(newline).toString());}
     // A row-by-row scan meets an across word's start, middle letters and end in order, so its
     // letters follow one another and the end cell's newline closes the line. Example: start 3 at
     // row 12, column 24 with anfY 10, anfX 20, clue "Pet" and letters CAT writes 3|2|4|Pet|CAT.
     for( j=0;j<zellenAnzahlY;j++)
       for( i=0;i<zellenAnzahlX;i++)
        {
          if (gitter[0][j][i]>0)
            {
              k = gitter[0][j][i];
              bw.write(new StringBuffer(String.valueOf(k)).append("|").toString());
              bw.write(new StringBuffer(String.valueOf(j-anfY)).append("|").toString());
              bw.write(new StringBuffer(String.valueOf(i-anfX)).append("|").toString());
              bw.write(new StringBuffer(String.valueOf(fragenX[j][i])).append("|").toString());
              bw.write(loesungen[j][i]);
            }
                if (gitter[0][j][i]==0)
                {
                bw.write(loesungen[j][i]);
                }
                if (gitter[0][j][i]==-1)
                {
                bw.write(new StringBuffer(String.valueOf(loesungen[j][i])).append(newline).toString());
                }
            }
          // Down words are scanned column by column instead, so each word's letters again come out
          // consecutively.
          for( i=0;i<zellenAnzahlX;i++)
            for( j=0;j<zellenAnzahlY;j++)
            {
          if (gitter[1][j][i]>0)
            {
              k = gitter[1][j][i];
              bw.write(new StringBuffer(String.valueOf(k)).append("|").toString());
              bw.write(new StringBuffer(String.valueOf(j-anfY)).append("|").toString());
              bw.write(new StringBuffer(String.valueOf(i-anfX)).append("|").toString());
              bw.write(new StringBuffer(String.valueOf(fragenY[j][i])).append("|").toString());
              bw.write(loesungen[j][i]);
            }
                if (gitter[1][j][i]==0) {bw.write(loesungen[j][i]);}
                if (gitter[1][j][i]==-1) { bw.write(loesungen[j][i]); bw.write(newline);}
        }


        bw.close();
    }
    catch(IOException e)
    {
      // On failure the writer is closed if it was opened, the user is shown the error and false is
      // returned.
      System.err.println(e.toString());
      try { if (bw != null) bw.close(); } catch (IOException e2) {}
      JOptionPane.showMessageDialog(this, "Could not save file: " + dateiName + "\n" + e);
      return false;
    }
    return true;
  }

  /**
   * Finds the top-left corner of the used area: anfX is the first column, scanning column by
   * column, holding a letter in either layer, and anfY the first such row, scanning row by row.
   * saveFile subtracts both so saved coordinates start at 0.
   */
  public void umrechnen()
  {
    int i=0,j=0;
    anfX=0;
    anfY=0;
    while (gitter[0][j][i]==-2&&gitter[1][j][i]==-2)
    {
      if (j<zellenAnzahlY-1) j++; else { j=0;i++;}
    }
        anfX=i;
        i=0;
        j=0;
        while (gitter[0][j][i]==-2&&gitter[1][j][i]==-2)
        {
          if (i<zellenAnzahlX-1) i++; else {i=0;j++;}
        }
    anfY=j;
  }

  /**
   * Measures the puzzle for the file header: zellenY counts rows holding any letter, zellenX
   * columns holding any letter, and fragenAnzahlX/Y the cells carrying clue text.
   */
  public void zaehlen()
  {
    int i,j;
    zellenY=0;
    zellenX=0;
    fragenAnzahlX=0;
    fragenAnzahlY=0;

    for(j=0; j<zellenAnzahlY; j++ )
    {
      i=0;
      while (gitter[0][j][i]==-2&&gitter[1][j][i]==-2&&i<zellenAnzahlX-1)i++;
      if (i!=zellenAnzahlX-1) { zellenY++; }
    }
    for(i=0; i<zellenAnzahlX; i++ )
    {
      j=0;
      while (gitter[0][j][i]==-2&&gitter[1][j][i]==-2&&j<zellenAnzahlY-1) j++;
      if (j!=zellenAnzahlY-1) { zellenX++; }
    }

    for(j=0; j<zellenAnzahlY; j++ )
    for(i=0; i<zellenAnzahlX; i++ )
    {
      if (fragenX[j][i]!="") { fragenAnzahlX++;}
      if (fragenY[j][i]!="") { fragenAnzahlY++;}
    }
  }

  /**
   * Clears the puzzle for a fresh start: letters, both layers, clues, both lists, the two text
   * fields and the solution box are reset and the cursor returns to the top-left cell.
   */
  public void neu()
  {
    for( int j=0;j<zellenAnzahlY;j++)
    for( int i=0;i<zellenAnzahlX;i++)
    {loesungen[j][i]=" ";}

    for (int j=0;j<zellenAnzahlY;j++)
    for (int i=0;i<zellenAnzahlX;i++)
    {gitter[0][j][i]=-2; gitter[1][j][i]=-2;}

    for(int j=0;j<zellenAnzahlY;j++)
    for(int i=0;i<zellenAnzahlX;i++)
    {fragenX[j][i]=""; fragenY[j][i]="";}

    for( int j=0;j<68;j++) {DATA_X[j][0]= ""; table_x.setValueAt("",  j, 0);}

    for( int j=0;j<68;j++) {DATA_Y[j][0]= ""; table_y.setValueAt("",  j, 0);}

    tf1.setText("");
    tf2.setText("");
    loesung.setSelected(false);
    posX=0;
    posY=0;
    repaint();
  }

  /**
   * Reports whether every word start has a clue by comparing the number of start cells in both
   * layers with fragenAnzahlX + fragenAnzahlY, so zaehlen must run first. Example: 5 across and 4
   * down starts need 9 clue texts.
   */
  public boolean pruefen()
  {
    int k=0,p=0;
    int i,j;
    abstand_x=5;
    abstand_y=5;

    for(j=0; j<zellenAnzahlY; j++ )
    {
      for(i=0; i<zellenAnzahlX; i++ )
      {
        if (gitter[0][j][i]>0) k++;
        if (gitter[1][j][i]>0) k++;
      }
    }
    p=fragenAnzahlX+fragenAnzahlY;
    if (k!=p) return false;
    return true;
  }

  /**
   * Loads a puzzle written by saveFile, only when dateiName ends in "txt"; pfad is the file
   * actually opened. It clears the grid, reads the header, then one line per across word and per
   * down word, and finally rebuilds both lists with table_eintraege.
   */
  public void fileOpen(String dateiName, String pfad)
  {
   for( int j=0;j<28;j++) {DATA_X[j][0]=""; }
   for( int j=0;j<28;j++) {DATA_Y[j][0]= ""; }
   int fragenAnzX=0;
   int fragenAnzY=0;
   int zahl=0;
   int trenner=0;
   int pos=0;
   int zeile=0;
   int spalte=0;
   String s=" ";
   for( int j=0;j<zellenAnzahlY;j++)
   for( int i=0;i<zellenAnzahlX;i++)
   {loesungen[j][i]="";}

   for (int j=0;j<zellenAnzahlY;j++)
   for (int i=0;i<zellenAnzahlX;i++)
   {gitter[0][j][i]=-2; gitter[1][j][i]=-2;}

   for(int j=0;j<zellenAnzahlY;j++)
   for(int i=0;i<zellenAnzahlX;i++)
   {fragenX[j][i]=""; fragenY[j][i]="";}

   int laenge=dateiName.length();
   String s1="txt";
   String s2=dateiName.substring(laenge-3,laenge);
   if(s1.equals(s2))
   {
    try
    {
     File f = new File(pfad);
     BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "ISO-8859-1"));
     s=in.readLine();
     StringTokenizer werte = new StringTokenizer(s);
     ii= Integer.parseInt(werte.nextToken());
     jj= Integer.parseInt(werte.nextToken());
     fragenAnzX= Integer.parseInt(werte.nextToken());
     fragenAnzY= Integer.parseInt(werte.nextToken());
     // The saved size is centred in a 49 by 32 cell area: 9 columns give abstand_x = (49-9)/2 = 20
     // and 12 rows give abstand_y = (32-12)/2 = 10, added to every saved row and column.
     abstand_x=((49-ii)/2);
     abstand_y=((32-jj)/2);
     int k=Integer.parseInt(werte.nextToken());
     Integer t = new Integer(k);
     String punkte=t.toString();
     tf2.setText(punkte);
     int loes=Integer.parseInt(werte.nextToken());
     if (loes==1){loesung.setSelected(true);}
     ausrichtung= Integer.parseInt(werte.nextToken());
//fragen X auslesen
    for(int j=1;j<=fragenAnzX;j++)
    {
     s=in.readLine();
     trenner=s.indexOf('|' ,0);
     zahl=Integer.parseInt(s.substring(0,trenner));
     pos=trenner+1;
     trenner=s.indexOf('|' ,pos);
     zeile=Integer.parseInt(s.substring(pos,trenner));
     zeile=zeile+abstand_y;
     pos=trenner+1;
     trenner=s.indexOf('|' ,pos);
     spalte=Integer.parseInt(s.substring(pos,trenner));
     spalte=spalte+abstand_x;
     pos=trenner+1;
     trenner=s.indexOf('|' ,pos);
     fragenX[zeile][spalte]=s.substring(pos,trenner);
     // This row is written directly, but table_eintraege at the end rebuilds both lists from the
     // grid anyway.
     DATA_X[j-1][0] = new StringBuffer(String.valueOf(zahl)).append(" ").append(fragenX[zeile][spalte]).toString();
     table_x.setValueAt(DATA_X[j-1][0],  j-1, 0);
     trenner++;
     pos=s.length()-trenner;

	 for( int i=0;i<pos;i++)
     { loesungen[zeile][spalte+i]=String.valueOf(s.charAt(trenner+i));
     }
     gitter[0][zeile][spalte]=zahl;
     if (pos>2)
     {
       for (int i=1;i<pos-1;i++)
       {
           gitter[0][zeile][spalte+i]=0;
       }
     }
      // A one-letter word keeps only its number and gets no end mark.
      if (pos>1)
      {gitter[0][zeile][spalte+pos-1]=-1;}
    }

//fragen Y auslesen
    for(int j=1;j<=fragenAnzY;j++)
    {
    // Down lines use the same layout, with the letters running down consecutive rows from the
    // start cell.
    s=in.readLine();
    trenner=s.indexOf('|' ,0);
    zahl=Integer.parseInt(s.substring(0,trenner));
    pos=trenner+1;
    trenner=s.indexOf('|' ,pos);
    zeile=Integer.parseInt(s.substring(pos,trenner));
    zeile=zeile+abstand_y;
    pos=trenner+1;
    trenner=s.indexOf('|' ,pos);
    spalte=Integer.parseInt(s.substring(pos,trenner));
    spalte=spalte+abstand_x;
    pos=trenner+1;
    trenner=s.indexOf('|' ,pos);
    fragenY[zeile][spalte]=s.substring(pos,trenner);
    trenner++;
    pos=s.length()-trenner;

 for( int i=0;i<pos;i++)
 { loesungen[zeile+i][spalte]=String.valueOf(s.charAt(trenner+i));
 }
    gitter[1][zeile][spalte]=zahl;

    if (pos>2)
    {
      for (int i=1;i<pos-1;i++) {gitter[1][zeile+i][spalte]=0;}
    }

     if (pos>1)
     {gitter[1][zeile+pos-1][spalte]=-1;}
    }

   table_eintraege();
   }
   catch(IOException ioe){
   // A read error is only printed; the grid keeps whatever was loaded up to that point.
   System.out.println(new StringBuffer("IO Error: ").append(ioe.toString()).toString());
   }
   repaint();
 }
  }

}
