import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JWindow;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Main window. It holds the state shared by the components that receive it in their constructors:
 * current file and directories, user settings and the limits for the didactic rule check.
 */
public class TeachTool extends JFrame {
	
	private static final long serialVersionUID = 1L;
	
	// inner components
	public MenuBar menu;					// menu bar
	public JSplitPane rightSplitPane;	// right part of split pane
	public DynamicTreePane docStruct;		// shows document structure	
	public ChapterOverview chapterOverv;	// overview of chapters
	/**
	 * The last element of each of these vectors is the panel that setChosenTextPane updates.
	 */
	public Vector fbPanelVector = new Vector();	// the buttons, displayed in textPane's
	public Vector stybPanelVector = new Vector();
	public Vector ibPanelVector = new Vector();
	public FileButtonPanel fbPanel;		// file button panel
	public StructureButtonPanel sbPanel;	// structure button panel for document tree
	public StyleButtonPanel stybPanel;	// style button panel for selecting text
	public InteractiveButtonPanel ibPanel;// buttons for interactions
	public TextPane tPane;
	public ParameterPane pPane;
	public MPLatexCommands mplCommands = new MPLatexCommands();
	public LabeledElements labeledElements = new LabeledElements(this);	
	public MPLatexParser mplParser = new MPLatexParser(this);
	public MPLatexWriter mplWriter = new MPLatexWriter(this);
	
	
	// directories and files
	public File latexFile = null;
	public File currentModuleFileDir = null;
	public File currentImageDir = null;
	public File currentAppletDir = null;
	/**
	 * Expected to end with a separator, since subdirectory and file names are appended to it
	 * directly.
	 */
	public String moduleDir = "";	// Module directory
	public MPTextPane chosenTextPane = null;	// shows, if any or which text pane is currently chosen
	public boolean fileChanged = false;
	public boolean editFileChanged = true;
	public boolean documentListenersActivated = true;
	public Vector lastOpenedFiles = new Vector();	// Collects 4 last opened files
	public JDialog didacticsCheckDialog = null;
	public JLabel moduleIconLabel = new JLabel();
	private PrintStream out = null;	// stream for the log file		
	public String latexHeader = "";
	public String clipboardText = null;
	public DefaultMutableTreeNode clipboardNode = null;
	public String systemClipboardString = null;	

	// User settings
	public String designStyle = "MathePrisma-Style";
	public String projectName = "MathePrisma";
	public String projectLogo = "../Images/LogTi.gif";
	public boolean showLogoInBar = false;
	public String projectLink = "../../../index.htm";
	public String projectEmailAddress = "info@project.example";
	public Color normalTextBackgroundColor;
	public Color interactionBackgroundColor;
	public Color theoremBackgroundColor;	
	public ImageIcon normalTextBackgroundIcon;
	public ImageIcon interactionBackgroundIcon;
	public ImageIcon theoremBackgroundIcon;
	public String normalTextBackgroundImage;
	public String navigationPosition = "bottom";
	public boolean createFormulaImages = true;
	public String latexPath = "";
	public String didacticsRules = "MathePrisma-Rules";

	// checking the didactic rules
	public boolean minChapterNumActive = true;
	public boolean maxChapterNumActive = true;
	public boolean maxPagesNumActive = true;
	public boolean minWSExsNumActive = true;
	public boolean maxPagesPerChapterNumActive = true;
	public boolean paranoPosActive = true;
	public boolean parathPosActive = true;
	public boolean paraquPosActive = true;
	public boolean maxParagraphsNumActive = true;
	public boolean maxParathNumActive = true;
	public boolean maxWordsPerPageNumActive = true;
	public boolean imageOrAppletOnPageActive = true;
	public boolean maxWordsPerParagraphNumActive = true;
	public boolean parathWithHighActive = true;
	public boolean paraquIsInteractiveActive = true;
	public int minChapterNum = 4;
	public int maxChapterNum = 6;
	public int maxPagesNum = 16;
	public int minWSExsNum = 4;
	public int maxPagesPerChapterNum = 5;
	public int paranoPos = 1;
	public int parathPos = 2;
	public int paraquPos = 3;
	public int maxParagraphsNum = 9;
	public int maxParathNum = 3;
	public int maxWordsPerPageNum = 250;
	public int maxWordsPerParagraphNum = 100;
	public String paranoPosDirection = "under first";
	public String parathPosDirection = "not under first";
	public String paraquPosDirection = "under first";
	
	// temporary settings
	public boolean activatePreviewSearch = false;
	public boolean latexEditing = false;
	public Vector deletedNodes = new Vector();
	public Vector deletedNodesNumber = new Vector();
	public Vector deletedNodesParent = new Vector();

	// internationalization
	private Locale currentLocale;  
    private ResourceBundle messages;


	//-------------------------------------Contructor to show the Frame
	public TeachTool(boolean useStdout) {
		
		super("teachTool");
				
		// Splash-Window
		JWindow splashScreen = new JWindow();
    	splashScreen.getContentPane().add(new JLabel(
    			new ImageIcon("images/teachTool.gif")));
    	splashScreen.setSize(splashScreen.getPreferredSize());
    	splashScreen.setLocationRelativeTo(null);
    	splashScreen.show();
    	
    	// set default locale
    	if(Locale.getDefault().getLanguage().equals("de")) {
    		currentLocale = new Locale("de", "DE");
    	}
    	else  {
    		currentLocale = new Locale("en", "US");
    	}
    	messages = ResourceBundle.getBundle("MessagesBundle", currentLocale); 
		
		// Set before any component is created so that all of them use this look and feel. On
		// failure the default stays.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	      }
	      catch (Exception e) {
	      	e.printStackTrace(); // look and feel -> Default
	      }
	    
	    if (!useStdout) setStandardOutErr();   // Set Standard out and error to log-file, if not -stdout
	  
	    // Defaults are set first so that the ini file read next can override them. The background
	    // image choice below depends on the color after the ini file is read.
	    setStandardBackgroundColors();
	   	
	    // Read ini-File, that might change the standard colors
	    IniFile.readIni(this);
	    
		// Set normalTextBackgroundImage properly
		if (normalTextBackgroundColor.equals(new Color(224,233,240)))
			normalTextBackgroundImage = "../Images/mp.jpg";			 
		else
			normalTextBackgroundImage = "";			
		
		//---------------------------------------------------------------- Create Components

		
		docStruct = new DynamicTreePane(this);
		docStruct.panel.setVisible(false);	// Hidden, if no file is opened
		
		// Overview over the chapters
		chapterOverv = new ChapterOverview(this);
		
		// File Button Panel
		fbPanel = new FileButtonPanel(this, null);
		fbPanelVector.add(fbPanel);		// Add fbPanel to a vector, because there may be more than one fbPanel

		// Create Menu
		menu = new MenuBar(this);
		
		// Create Structure Button Panel
		sbPanel = new StructureButtonPanel(this);
		
		// Create Style Button Panel
		stybPanel = new StyleButtonPanel(this, null, "horizontal");
		stybPanelVector.add(stybPanel);

		// Create Interactive Button Panel
		ibPanel = new InteractiveButtonPanel(this, null, "horizontal");
		ibPanelVector.add(ibPanel);
		
		// Set preferred size of docStruct, depending on the size of other components, at least 230
		int docStructPreferredWidth = Math.max(sbPanel.getPreferredSize().width+30, 230);
		// At least 230 pixels wide. For example, a button panel 250 wide gives 280.
		docStruct.setPreferredSize(new Dimension(docStructPreferredWidth,450));
	
		// Create TextPane
		tPane = new TextPane(this);		// Hidden, if no file is opened
		tPane.textPane.setVisible(false);
				
		// Create ParameterPane
		pPane = new ParameterPane(this);
		
		//---------------------------------------------------------------- Add Components
		
		setIconImage(new ImageIcon("images/tT.gif").getImage());

		// interrupt Closing, when needed
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);		
		// Closing is routed through close() so unsaved changes can stop it.
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		// Add the ready-made menu
		setJMenuBar(menu);
				
		// Add Button Panels to top of textPane
		JPanel buttonPanel = new JPanel(new BorderLayout(0, 0));		
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
		buttonPanel.add(stybPanel, BorderLayout.NORTH);
		buttonPanel.add(ibPanel, BorderLayout.SOUTH);	
		
		// create rightSplitPane, that shows tPane and pPane
		rightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tPane, pPane);
		rightSplitPane.setBorder(null);
		// Extra height goes to the text pane. The parameter pane keeps its size.
		rightSplitPane.setResizeWeight(1.0);
		rightSplitPane.setDividerSize(10);
		
		// create rightPanel
		JPanel rightPanel = new JPanel();
		rightPanel.setBorder(BorderFactory.createMatteBorder(1,0,1,1, Color.gray.darker()));
		rightPanel.setLayout(new BorderLayout());
		rightPanel.add(rightSplitPane, BorderLayout.CENTER);
				
		// Add buttonPanel to tPane
		tPane.add(buttonPanel, BorderLayout.NORTH);
		
		// create leftPanel including the document structure tree and a chapter overview
		JPanel leftPanel = new JPanel();
		leftPanel.setBorder(BorderFactory.createLineBorder(Color.gray.darker()));
		leftPanel.setLayout(new BorderLayout());
		
		// create a title for the document strutcure
		JPanel docStructPanel = new JPanel();	
		docStructPanel.setLayout(new BorderLayout(3,0));
		docStructPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(loc("Document Structure")),BorderFactory.createEmptyBorder(5,5,5,5)),docStructPanel.getBorder()));
		docStructPanel.add(docStruct, BorderLayout.CENTER);
				
		// add a mini icon for the module at the documentStructure a structure button panel to docStruct
		JPanel leftTopPanel = new JPanel();
		leftTopPanel.setLayout(new BorderLayout());
		moduleIconLabel.setToolTipText(loc("General Information"));
		moduleIconLabel.setBorder(new EmptyBorder(0, 0, 0, 5));
		
		// show module information under docStruct by clicking onto the module icon	
		moduleIconLabel.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent arg0) {				
			}

			public void mouseEntered(MouseEvent arg0) {				
			}

			public void mouseExited(MouseEvent arg0) {					
			}

			// Reacts on press, not click, and only while the label is enabled.
			public void mousePressed(MouseEvent arg0) {				
				if(moduleIconLabel.isEnabled()) fbPanel.showOptions(false);				
			}

			public void mouseReleased(MouseEvent arg0) {				
			}
        }) ;
		
		// Needs docStruct, because the icon path comes from its root node.
		refreshModuleIconLabel();		
		leftTopPanel.add(moduleIconLabel, BorderLayout.WEST);
		leftTopPanel.add(sbPanel, BorderLayout.CENTER);
		docStruct.add(leftTopPanel, BorderLayout.NORTH);
		
		// fill leftPanel with docStructPanel and chapterOverv
		leftPanel.add(docStructPanel, BorderLayout.CENTER);
		leftPanel.add(chapterOverv, BorderLayout.SOUTH);		
		
		// Add both Panels to a split pane
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
		splitPane.setDividerSize(10);
		splitPane.setBorder(null);

		// Add Panels, the File Button Panel and the previous splitPane to the content pane	
		JPanel contentPanel  = new JPanel();
		contentPanel.setLayout(new BorderLayout());		
		
		contentPanel.add(fbPanel, BorderLayout.NORTH);	
		contentPanel.add(splitPane, BorderLayout.CENTER);
		
		setContentPane(contentPanel);
		
		// setBackgroundIcons
		setBackgroundIcons();
		
		// dispose splash screen
		splashScreen.dispose();
				
	}	// end constructor
	
	//--------------------------------------------------------------sets common color values
	private void setStandardBackgroundColors() {
		
		ImageIcon imageIcon = new ImageIcon("Latex2mp/Images/mp.jpg");
		// The image must load: an unloaded icon reports size -1, and BufferedImage rejects
		// non-positive sizes. The normal text color is taken from the top left pixel.
		BufferedImage image = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
		imageIcon.paintIcon(this, image.getGraphics(), 0, 0);
		normalTextBackgroundColor = new Color(image.getRGB(0, 0));
		interactionBackgroundColor = Color.white;
		theoremBackgroundColor = new Color(187, 204, 221);
		
	}
	
	/**
	 * Builds three variants of the paragraph icon, each with two rectangles (x 1-2 and x 4-11, y
	 * 5-10) filled with one background color. It must run again after any of the three colors
	 * changes, and only after docStruct, sbPanel and menu exist.
	 */
	public void setBackgroundIcons() {
		
		ImageIcon imageIcon = new ImageIcon("images/parano.gif");	
		
		// Create Icon with normalTexBackgroundColor
		BufferedImage image = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		// ARGB keeps the transparent parts of the base icon.
		Graphics g = image.getGraphics();
		imageIcon.paintIcon(this, g, 0, 0);
		g.setColor(normalTextBackgroundColor);
		g.fillRect(1, 5, 2, 6);
		g.fillRect(4, 5, 8, 6);
		normalTextBackgroundIcon = new ImageIcon(image);
		
		// Create Icon with interactionBackgroundColor
		image = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		g = image.getGraphics();
		imageIcon.paintIcon(this, g, 0, 0);
		g.setColor(interactionBackgroundColor);
		g.fillRect(1, 5, 2, 6);
		g.fillRect(4, 5, 8, 6);
		interactionBackgroundIcon = new ImageIcon(image);
		
		// Create Icon with theoremBackgroundColor
		image = new BufferedImage(imageIcon.getIconWidth(), imageIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		g = image.getGraphics();
		imageIcon.paintIcon(this, g, 0, 0);
		g.setColor(theoremBackgroundColor);
		g.fillRect(1, 5, 2, 6);
		g.fillRect(4, 5, 8, 6);
		theoremBackgroundIcon = new ImageIcon(image);
		
		// The tree is repainted so it redraws after the colors or icons change.
		docStruct.tree.repaint();
		
		sbPanel.paranoButton.setIcon(normalTextBackgroundIcon);
		sbPanel.paraquButton.setIcon(interactionBackgroundIcon);
		sbPanel.parathButton.setIcon(theoremBackgroundIcon);
		menu.paranoItem.setIcon(normalTextBackgroundIcon);
		menu.paraquItem.setIcon(interactionBackgroundIcon);
		menu.parathItem.setIcon(theoremBackgroundIcon);
		
	}
	
	//--------------------------------------------------------------------------- refreshModuleIconLabel 
	public void refreshModuleIconLabel() {
		
		String moduleIconString = ((MPElement)docStruct.tree.rootNode.getUserObject()).parameter[0];

		//  start with file: means that the icon is outside the module
		if(moduleIconString.startsWith("file:///")) moduleIconString = moduleIconString.substring(File.separator.equals("\\") ? 8 : 7);
		
		// start with ../ means that the icon is inside the module
		else if (moduleIconString.startsWith("../") && latexFile != null)
			moduleIconString = new StringBuffer(String.valueOf(moduleDir)).append(moduleIconString.substring(3)).toString();
		
		ImageIcon imageIcon = new ImageIcon(moduleIconString); 
		// A failed load reports a size of -1, so it falls under this size check as well and gets
		// the standard icon.
		if(imageIcon.getIconWidth() < 10 || imageIcon.getIconHeight() < 10)	// use standard icon, if there is no valid icon
			imageIcon = new ImageIcon("Latex2mp/Images/Start.jpg");
		
		Image image = imageIcon.getImage();
		// Always scaled to 31 by 48 pixels, whatever the source size.
		image = image.getScaledInstance(+33-2, +50-2, Image.SCALE_SMOOTH);
		imageIcon.setImage(image);
		moduleIconLabel.setIcon(imageIcon);		
	}

	//----------------------------------------------------------- modified file confirmation
	private boolean modifiedFileConfirmation() {
		// Returns false on Cancel, and after Yes when the save fails or Save As is cancelled.
		// No and closing the dialog proceed.
		if (fileChanged) {

			String fileName;
			if (latexFile == null)
				fileName = "New Document";
			else
				fileName = latexFile.toString();

			int returnVal = JOptionPane.showConfirmDialog(this,
					new StringBuffer(loc("Save changes to ")).append(
							fileName).append("?").toString(),
					"teachTool",
					JOptionPane.YES_NO_CANCEL_OPTION);
	
			if (returnVal == JOptionPane.YES_OPTION) { // Call FileButtonPanel method saveFile
				if (!fbPanel.saveFile()) return false;
			} 
			else
				if (returnVal == JOptionPane.CANCEL_OPTION)
					return false;			
		}
		return true;
	}
	
	//----------------------------------------------------------- check last opened files
	public void checkLastOpenedFiles(File file) {
	
		// Keeps at most four entries, newest first. A file already in the list moves to the front.
		// Otherwise, when the list is full, the oldest entry at index 3 is dropped. Matching uses
		// File.equals, so the same file under a different path counts as new.
		if (lastOpenedFiles.indexOf(file) != -1) 
			lastOpenedFiles.remove(file);
		else
			if (lastOpenedFiles.size() == 4)
				lastOpenedFiles.remove(3);		

		lastOpenedFiles.add(0, file);	// add as first element
		
		menu.refreshFileMenu();
	}

	//------------------------------------------------------------------- setStandardOutErr
	private void setStandardOutErr(){
		
		// Find log file (working directory with user name, otherwise user home)
		File file = new File(new StringBuffer(System.getProperty("user.dir")).append(File.separator).append(System.getProperty("user.name")).append(".log").toString());
		
		// The log goes to "<user name>.log" in the working directory and is created if missing.
		// Only a failed creation falls back to teachTool.log in the user home.
		if (!file.exists()) {
			try {				
				if (!file.createNewFile()) file = null;
			}
			catch (Exception e) {file = null;}
		}
		
		if (file == null) // no log file in directory
			file = new File(new StringBuffer(System.getProperty("user.home")).append(File.separator).append("teachTool.log").toString());		
		
		// Check, if log file exists and is writable
		if (!FileUtils.checkOutputFile(file, this)) return;
		
		try {			
			// Appends, so earlier sessions stay in the log. If the check above fails, standard out
			// and error are left unchanged.
			out = new PrintStream(
				new FileOutputStream(file, true));
			System.setOut(out);
			System.setErr(out);
		}
		catch (IOException e) {
			e.printStackTrace();
		}		
	}
	//---------------------------------------------------------------------- setChosenTextPane

	public void setChosenTextPane (MPTextPane tPane) {
		
		// Only the last panel in each vector is updated. The constructor adds one to each, so
		// lastElement does not fail on an empty vector.
		chosenTextPane = tPane;		
		((StyleButtonPanel) stybPanelVector.lastElement()).checkButtonState();
		((InteractiveButtonPanel) ibPanelVector.lastElement()).checkButtonState();
		((FileButtonPanel) fbPanelVector.lastElement()).undoAction.updateUndoState();
		((FileButtonPanel) fbPanelVector.lastElement()).redoAction.updateRedoState();		
		((FileButtonPanel) fbPanelVector.lastElement()).setCutCopyPasteButtonState();
	}
	
	/**
	 * Closes the teachtool
	 *
	 */
	public void close(){
		
		// The ini file is written and the log stream closed before exit. If the user cancels, the
		// window stays open.
		if(modifiedFileConfirmation()) {
			IniFile.writeIni(this);
			if (out != null) out.close();
			DidacticsCheck.resetImages();
			System.exit(0);
		}		
	}
	
	/** 
	 * opens JFileChooser for File choosing
	 * 
	 * @param type "Image", "Class", "Jar", "Tex" or "Download"
	 * @param textComponent shows the name of the selected file
	 * @param component parent of the FileChooser
	 * 
	 */
	public void chooseFile(String type, JTextComponent textComponent, JComponent component) {
		
		JFileChooser fc = new JFileChooser();
		String approveButtonText = "";
		
		// setting the filefilter, current directory, and approveButtonText
		if(type.equals("Image")) {
			fc.setFileFilter(new MPFileFilter("Images",new String[]{"tiff", "tif", "jpeg", "jpg", "gif"}));
			fc.setAccessory(new ImagePreview(fc));
			fc.setCurrentDirectory(currentImageDir);
			approveButtonText =loc("select Image");
		}
		else
			if(type.equals("Class")) {
				fc.setFileFilter(new MPFileFilter("Class-Files",new String[]{"class"}));
				fc.setCurrentDirectory(currentAppletDir);	
				approveButtonText =loc("select Class-File");
			}
			else
				if(type.equals("Jar")) {
					fc.setFileFilter(new MPFileFilter("Jar-Files",new String[]{"jar"}));
					fc.setCurrentDirectory(currentAppletDir);	
					approveButtonText =loc("select Jar-File");
				}
				else
					if(type.equals("Tex")) {
						fc.setFileFilter(new MPFileFilter("Tex-Files",new String[]{"tex"}));
						fc.setCurrentDirectory(currentModuleFileDir);	
						approveButtonText =loc("select Tex-File");
					}
					else
						if(type.equals("Download")){
							fc.setCurrentDirectory(currentModuleFileDir);
							approveButtonText = loc("select Download-File");
						}				

		// FileChooser: show again until an existing file is approved or the dialog is cancelled
		int returnVal = JFileChooser.APPROVE_OPTION;				
		// The dialog reopens while the user approves a name that does not exist. Cancel or an
		// error ends the loop.
		while (returnVal == JFileChooser.APPROVE_OPTION) {
			returnVal = fc.showDialog(component, approveButtonText);
			if (fc.getSelectedFile()!=null && fc.getSelectedFile().exists()) break;
		}
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {	
			
			// Each type remembers its own start directory. Download starts in currentModuleFileDir
			// but never updates it.
			if(type.equals("Image"))
				currentImageDir = fc.getCurrentDirectory();
			else
				if(type.equals("Class") || type.equals("Jar"))
					currentAppletDir = fc.getCurrentDirectory();
				else
					if(type.equals("Tex"))
						currentModuleFileDir = fc.getCurrentDirectory();
			handleSelectedFile(fc.getSelectedFile(), type, textComponent, component);
		}
	}
	
	/** 
	 * gets a file, when a file was selected (also without JFileChooser) and handles the file (copies and open windows) 
	 * 
	 * @param fcSelectedFile the selected file
	 * @param type "Image", "Class", "Jar", "Tex" or "Download"
	 * @param textComponent shows the name of the selected file
	 * @param component parent for dialogs; an AppletPanel gets its code base set
	 * 
	 */
	public void handleSelectedFile(File fcSelectedFile, String type, JTextComponent textComponent, JComponent component) {		
						
		// if selected file is inside the module directory, only information is written to textComponent
		if(new StringBuffer(fcSelectedFile.getParent()).append(File.separator).toString().indexOf(moduleDir) ==0 && !moduleDir.equals("")) {
			
			// Reached only when the parent path starts with moduleDir and moduleDir is not empty.
			// Such files are not copied, only referenced relative to the module.
			File selectedFile = fcSelectedFile;	// selectedFile may be renamed

			// moduleDir ends with a separator, so the remainder starts below it. For example,
			// moduleDir "C:\mod\" and file "C:\mod\ModImgs\a b.gif" give "ModImgs\a b.gif". After
			// conversion this becomes "ModImgs\a_b.gif", and the text "../ModImgs/a_b.gif" is
			// shown.
			String relFileName = selectedFile.toString().substring(moduleDir.length());
			String convertedRelFileName = convertFileName(relFileName);	
			// The whole relative path is converted, and the file on disk is renamed to match, so
			// the stored reference points to an existing name.
			if (!convertedRelFileName.equals(relFileName)) {		// Rename file when necessary
				relFileName = convertedRelFileName;				
				File convertedFile = new File(new StringBuffer(String.valueOf(moduleDir)).append(convertedRelFileName).toString());
				FileUtils.renameFile(selectedFile, convertedFile);
				selectedFile = convertedFile;					
			}

			if(!type.equals("Image") && !type.equals("Download")) {
				if(type.equals("Tex"))
					textComponent.setText(relFileName.replace('\\','/'));	
				else
					if(component instanceof AppletPanel) {
						textComponent.setText(selectedFile.getName());
						((AppletPanel)component).codeBaseField.setText(new StringBuffer("../").append(selectedFile.getParent().substring(Math.min(moduleDir.length(), selectedFile.getParent().length())).replace('\\', '/')).toString());	
					}
			}					
			else
				textComponent.setText(new StringBuffer("../").append(relFileName.replace('\\', '/')).toString());
			
		}		
		// else: copy files into subdirectories and open windows
		else {
			File selectedFile = fcSelectedFile;	// selectedFile is the file, that should be copied
			String fileName = "";
			
			// Class files are not copied here. The loop below copies them together with their
			// siblings.
			if(!type.equals("Class"))
				fileName = copyFile(selectedFile, type, component);
			
			if(type.equals("Image"))
				textComponent.setText(new StringBuffer("../ModImgs/").append(fileName).toString());
			else
				if(type.equals("Download"))
					textComponent.setText(new StringBuffer("../Downloads/").append(fileName).toString());
				else
					if(type.equals("Tex"))
						textComponent.setText(fileName);
					else
						if(component instanceof AppletPanel) {
							if(type.equals("Class")) {																										
								// Copies every .class file in the same directory whose name starts
								// with the chosen base name, e.g. Foo.class, Foo$1.class and also
								// FooBar.class. All of them go to the Applets subdirectory.
								if(fcSelectedFile.getName().endsWith(".class")) {
									String noExtFileName =selectedFile.getName().substring(0, selectedFile.getName().lastIndexOf(".class"));
									String[] fileField=(new File(selectedFile.getParent())).list();
									for(int i = 0; i < fileField.length;i++) {
										if(fileField[i].startsWith(noExtFileName) && fileField[i].endsWith(".class")){
											// stop, if a class file could not be copied
											if (copyFile(new File(new StringBuffer(selectedFile.getParent()).append(File.separator).append(fileField[i]).toString()), "Class", component).equals(""))
												break;
											// fileName is set only after a successful copy. If the
											// first copy fails, the loop stops and fileName stays
											// empty.
											fileName = selectedFile.getName();		// since all class files are copied simultaneously
										}															
									}
								}
								JOptionPane.showMessageDialog(this,
									new StringBuffer(loc("Copy missing Class-Files and images\nfrom \"")).append(fcSelectedFile.getParent()).append(loc("\"\nto \"")).append(moduleDir).append("Applets\"").toString());
							}	// end of (if(type.equals("Class"))
						// For the print image field, neither the name nor the code base is
						// written.
						if(!textComponent.equals(((AppletPanel)component).printImageField)) {
							textComponent.setText(fileName);
							((AppletPanel)component).codeBaseField.setText("../Applets");	
						}
					}			
		}
	}
	
	/** 
	 * copies a file into the related subdirectory; if file already exists a dialog asks for permission
	 * 
	 * @param type "Image", "Download", "Tex" or "PuzzlePics"; otherwise the file goes to the Applets subdirectory
	 * @param component display for ConfirmDialog
	 * @return name of copied file, empty if copying failed
	 * 
	 */
	public String copyFile(File sourceFile, String type, JComponent component) {
		
		File inputFile = sourceFile;
		
		// Make conversion, e.g, turn spaces into underlines
		String fileName = convertFileName(inputFile.getName());
		
		File outputFile;	//  outputFile is the file in the Downloads- or other directory
		
		// Image, Download, Tex and PuzzlePics each have their own target. Every other type,
		// including Class and Jar, goes to the Applets subdirectory of moduleDir.
		if(type.equals("Image"))
			outputFile = new File(new StringBuffer(String.valueOf(moduleDir)).append("ModImgs").append(File.separator).append(fileName).toString());
		else
			if(type.equals("Download"))
				outputFile = new File(new StringBuffer(String.valueOf(moduleDir)).append("Downloads").append(File.separator).append(fileName).toString());
			else
				if(type.equals("Tex"))
					outputFile =new File(new StringBuffer(String.valueOf(moduleDir)).append(fileName).toString());				
				else
					if(type.equals("PuzzlePics"))
						outputFile = new File(new StringBuffer(String.valueOf(moduleDir)).append("Puzzle").append(File.separator).append("Pics").append(File.separator).append(fileName).toString());
					else	// use Applet subdirectory
						outputFile = new File(new StringBuffer(String.valueOf(moduleDir)).append("Applets").append(File.separator).append(fileName).toString());
		
		try {

			if (outputFile.exists()) {
				
				// ask, if the outputFile should be override
				int retVal =
					JOptionPane.showConfirmDialog(component,
						new StringBuffer(loc("The File \"")).append(outputFile).append(loc("\" already exists!\n")).append(loc("Do you want to override it?")).toString(),
						loc("File exists"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.PLAIN_MESSAGE,
						null);
	
				// If the user declines, the existing target is kept and its name is still returned
				// as if copied. An empty result means only that the file was not writable or the
				// copy failed.
				if (retVal != JOptionPane.YES_OPTION)
					return fileName;	// File not copied
	
			}
			
			// Check, if there are rights to write to this file
			if(!FileUtils.checkOutputFile(outputFile, this)) return "";		
			
			if (!FileUtils.copy(inputFile, outputFile)) return "";
			
			// Special case for geogebra jar files
			
			if (fileName.equals("geogebra.jar")) {
				// When the jar with this name is copied, the listed companion jars from the same
				// source directory go along. This happens only if the first of them exists. The
				// others are copied without an existence check or overwrite prompt, and any
				// failure makes the whole method return empty even though the main jar is already
				// in place.
				String[] geogebraJarFiles = {"geogebra_cas.jar","geogebra_export.jar","geogebra_gui.jar","geogebra_main.jar","geogebra_properties.jar"};
				inputFile = new File(new StringBuffer(String.valueOf(inputFile.getParent())).append(File.separator).append(geogebraJarFiles[0]).toString());
				if (inputFile.exists()) {
					
					// Copy base file
					outputFile = new File(new StringBuffer(String.valueOf(outputFile.getParent())).append(File.separator).append(geogebraJarFiles[0]).toString());
					FileUtils.copy(inputFile, outputFile);

					// Copy further Geogebra files
					for (int i=1; i<geogebraJarFiles.length; i++) {
						inputFile = new File(new StringBuffer(String.valueOf(inputFile.getParent())).append(File.separator).append(geogebraJarFiles[i]).toString());
						outputFile = new File(new StringBuffer(String.valueOf(outputFile.getParent())).append(File.separator).append(geogebraJarFiles[i]).toString());
						FileUtils.copy(inputFile, outputFile);						
					}					
				}								
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		return fileName;		
	}
	
	//-------------------------------------------------------------------convertFileName	
	public String convertFileName(String fileName){
		// Replaces umlauts with two letters, ß with "ss", and spaces and % with underscores. For
		// example, "Übung 1%.jpg" becomes "Uebung_1_.jpg". Each loop ends because no replacement
		// reintroduces the character it searches for. Two different names can map to the same
		// result.
		int pos;
		while ((pos=fileName.indexOf("ä"))!=-1)
			fileName = new StringBuffer(fileName.substring(0, pos)).append("ae").append(fileName.substring(pos+1)).toString();
		while ((pos=fileName.indexOf("ö"))!=-1)
			fileName = new StringBuffer(fileName.substring(0, pos)).append("oe").append(fileName.substring(pos+1)).toString();
		while ((pos=fileName.indexOf("ü"))!=-1)
			fileName = new StringBuffer(fileName.substring(0, pos)).append("ue").append(fileName.substring(pos+1)).toString();
		while ((pos=fileName.indexOf("Ä"))!=-1)
			fileName = new StringBuffer(fileName.substring(0, pos)).append("Ae").append(fileName.substring(pos+1)).toString();
		while ((pos=fileName.indexOf("Ö"))!=-1)
			fileName = new StringBuffer(fileName.substring(0, pos)).append("Oe").append(fileName.substring(pos+1)).toString();
		while ((pos=fileName.indexOf("Ü"))!=-1)
			fileName = new StringBuffer(fileName.substring(0, pos)).append("Ue").append(fileName.substring(pos+1)).toString();
		while ((pos=fileName.indexOf("ß"))!=-1)
			fileName = new StringBuffer(fileName.substring(0, pos)).append("ss").append(fileName.substring(pos+1)).toString();
		while ((pos=fileName.indexOf(" "))!=-1)
			fileName = new StringBuffer(fileName.substring(0, pos)).append("_").append(fileName.substring(pos+1)).toString();
		// Replace % by _ too
		while ((pos=fileName.indexOf("%"))!=-1)
			fileName = new StringBuffer(fileName.substring(0, pos)).append("_").append(fileName.substring(pos+1)).toString();
		return fileName;
	}

	//-----------------------------------------------------------------------loc	
	//Localization	
	public String loc(String englString){
		
		// Empty input returns at once. Text made only of the stripped characters ends up as an
		// empty key after both loops.
		if (englString.equals("")) return "";
		String front = "";
		String back = "";
		
		while (englString.length()>0) {
			char c = englString.charAt(0);
			if ("!. \":'\n?".indexOf(c) == -1) break;
			front = new StringBuffer(front).append(c).toString();
			englString = englString.substring(1);
		}
		while (englString.length()>0) {
			char c = englString.charAt(englString.length()-1);
			if ("!. \":'\n?".indexOf(c) == -1) break;
			back = new StringBuffer(String.valueOf(c)).append(back).toString();
			englString = englString.substring(0,englString.length()-1);
		}
		
		// Only spaces, colons and newlines are mapped, so bundle keys must use underscores exactly
		// at those places.
		String messageString = englString.replace(' ','_').replace(':','_').replace('\n','_');
		try {
			return new StringBuffer(front).append(messages.getString(messageString)).append(back).toString();
		}
		catch (Exception e) {
			System.out.println(new StringBuffer(messageString).append(" = ").append(englString).toString());
			return new StringBuffer(front).append(englString).append(back).toString();	
		} 
	}
	
	//----------------------------------------------------------------------- main method
	public static void main (String[] args) {
		boolean useStdout = false;
		File fileToOpen = null;
		
		// "-stdout" may appear anywhere. Only the first argument that names an existing regular
		// file is opened. Other arguments are ignored.
		for(int i = 0; i < args.length; i++) {
			if(args[i].equals("-stdout"))
				useStdout = true;
			else
				if(fileToOpen == null) {
					fileToOpen = new File(args[i]);
					if (!fileToOpen.isFile())
						fileToOpen = null;
				}
		}
		
		TeachTool frame = new TeachTool(useStdout);
				
		// The file is opened before pack, so the first layout already includes its content.
		if (fileToOpen != null) {
			frame.fbPanel.openFile(fileToOpen);
		}

		frame.pack();
		frame.setLocationRelativeTo(null);	// set Location to the middle of the screen
		frame.setVisible(true);
					
	}

}
