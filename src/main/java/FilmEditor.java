/*
 * Edits one film element of a document: its text is parsed for \setFilmElement{...} entries, which
 * become an image list shown in an editable table beside a heading text pane. The images are
 * previewed by loading a class named Film from Latex2mp/Film under the working directory as an
 * applet. This panel is that applet's stub and context, so the applet gets image paths, speed and
 * loop back through getParameter. The constructor fills the list and the stored size, speed and
 * loop before building the table over the same Vector and starting the preview. okOption stops the
 * applet and, when asked, writes the script, heading, size, speed and loop back into the element.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sun.applet.AppletAudioClip;

public class FilmEditor extends JPanel implements AppletStub, AppletContext  {

	private static final long serialVersionUID = 1L;

	TeachTool mainFrame;
	
	MPElement filmElement;
	
	/**
	 * One MPElement per image, in playback order; the table panel edits this same Vector in place,
	 * so row indices and Bild numbers (index + 1) always agree.
	 */
	Vector filmElementsVector = new Vector();
	/**
	 * References to the elements present at the last applet load, compared in setFilmApplet to
	 * skip reloading when the list is unchanged.
	 */
	Vector oldFilmElementsVector = new Vector();
	
	/**
	 * Unparsed remainder of the element text; getFilmElements, getParameters and
	 * getTextInBracketsOneLine all consume it from the front.
	 */
	String txt;
	
	TablePanel imgsTablePanel;
	MPTextPane headTextPane;
	
	/** Panel for the film images */	
	JPanel filmPanel;
	
	/** Scroll pane for the film images */	
	JScrollPane previewScrollPane;
	
	Applet filmApplet;
	
	URL codeBaseURL;
	
	/**
	 * -1 means no known speed, in which case getParameter("Speed") returns null.
	 */
	int speed = -1;
	
	/**
	 * Size stored in the element, used only for the first applet load and then reset to 0 so later
	 * loads size from the images.
	 */
	int initialWidth = 0;	
	int initialHeight = 0;
	
	/**
	 * Stays null unless the stored value is exactly "on" or "off" or the running applet reports a
	 * value.
	 */
	String loop = null;
	
	/**
	 * Order matters: the elements must be parsed before the table is built over
	 * filmElementsVector, and the panel must exist before setFilmApplet places the applet in it.
	 */
	public FilmEditor(TeachTool mainFrameName) { // Konstruktor
		mainFrame = mainFrameName;
		filmElement = mainFrame.docStruct.tree.getSelectedElement();
		setPreferredSize(new Dimension(520, 450));
		setLayout(new GridLayout(1, 1));
		getFilmElements();
		addImagesPanel();
		setFilmApplet();
	}
	
	private void addImagesPanel() {
		
		JPanel imgsPanel = new JPanel(new BorderLayout(2, 0));
			
		imgsTablePanel = new TablePanel(mainFrame, mainFrame.loc("Film Images"), filmElementsVector, new ImageIcon("images/image.gif"), new ImageIcon("images/delImage.gif"), true) {
			
			// A stored path that does not resolve to an existing file is shown with " !" appended,
			// so missing images stand out in the table.
			Object getNameForRow(int row) {
				
				MPElement element = (MPElement)filmElementsVector.get(row);
				
				File file = new File(getFileNameFromElement(element));
						
				if(file.isFile()) return(cutNameForTable(file.getName()));
				
				return(cutNameForTable(element.parameter[0] + " !"));
			}
			
			void showSelectedItem() {
				setFilmApplet();
			}
			
			// Selected files are inserted in the order returned by rearrangeFiles, starting at
			// posToInsert. Each file is stored as the module-relative path from fileToString.
			// Returns true only when at least one existing file was chosen.
			boolean insertItem(int posToInsert) {
				// open a file chooser					
				JFileChooser fc = new JFileChooser();
				fc.setCurrentDirectory(mainFrame.currentImageDir);
				fc.setFileFilter(new MPFileFilter("Images", new String[] {"tiff", "tif", "jpeg", "jpg", "gif"}));
				fc.setAccessory(new ImagePreview(fc));
				fc.setMultiSelectionEnabled(true);
				int returnVal = fc.showDialog(this, mainFrame.loc("select Image"));
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					mainFrame.currentImageDir = fc.getCurrentDirectory();
					Vector fileVector = rearrangeFiles(fc.getSelectedFiles());
					if(fileVector.size() == 0) return(false);
					MPElement element;
					String fileNameWithoutSuffix;
					for(int i = 0; i < fileVector.size(); i++) {
						element = new MPElement(mainFrame, "setFilmElement");									
						fileNameWithoutSuffix = ((File)(fileVector.get(i))).getName();
						int suffixStartPos = fileNameWithoutSuffix.lastIndexOf(".");
						if(suffixStartPos > 0) fileNameWithoutSuffix = fileNameWithoutSuffix.substring(0, suffixStartPos);								
						element.parameter[0] = fileToString((File)(fileVector.get(i)));
						filmElementsVector.add(posToInsert, element);
						posToInsert++;
					}
					return(true);
				}
				return(false);
			}							
		};
		// The total button height is summed so the strip's preferred height fits every shown
		// button panel; width 1 is widened by BorderLayout.NORTH to the full panel width.
		imgsTablePanel.setPreferredSize(new Dimension(120, 100));
		imgsPanel.add(imgsTablePanel, BorderLayout.WEST);
		
		headTextPane = new MPTextPane(mainFrame, filmElement, 0, null);
		headTextPane.setBackground(mainFrame.interactionBackgroundColor);
		headTextPane.setTextElements(filmElement.parameter[1]);
		mainFrame.chosenTextPane = null;
		MPElement element = new MPElement(mainFrame, "defineElement");
		FileButtonPanel fbPanel = new FileButtonPanel(mainFrame, element);		
		mainFrame.fbPanelVector.add(fbPanel);
		StyleButtonPanel stybPanel = new StyleButtonPanel(mainFrame, element, "horizontal");
		mainFrame.stybPanelVector.add(stybPanel);
		InteractiveButtonPanel ibPanel = new InteractiveButtonPanel(mainFrame, element, "horizontal");
		mainFrame.ibPanelVector.add(ibPanel);				
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		int buttonPanelHeight = 0;
		buttonPanel.add(fbPanel);
		buttonPanelHeight += fbPanel.getPreferredSize().height;
		if(stybPanel.getComponentCount() > 0) {
			buttonPanel.add(stybPanel);
			buttonPanelHeight += stybPanel.getPreferredSize().height;
		}
		if(ibPanel.getComponentCount() > 0) {
			buttonPanel.add(ibPanel);
			buttonPanelHeight += ibPanel.getPreferredSize().height;
		}
		buttonPanel.setPreferredSize(new Dimension(1, buttonPanelHeight));
		JPanel rightImgsPanel = new JPanel(new BorderLayout());
		JPanel headTextPanel = new JPanel();
		headTextPanel.setLayout(new BorderLayout());
		headTextPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		headTextPanel.add(buttonPanel, BorderLayout.NORTH);
		JScrollPane headTextScrollPane = new JScrollPane(headTextPane);
		headTextScrollPane.setPreferredSize(new Dimension(1, 50));
		headTextPanel.add(headTextScrollPane, BorderLayout.CENTER);
		rightImgsPanel.add(headTextPanel, BorderLayout.NORTH);
		filmPanel = new JPanel(new GridBagLayout());										
		filmPanel.setBackground(mainFrame.interactionBackgroundColor);
		previewScrollPane = new JScrollPane(filmPanel);
		previewScrollPane.setBackground(mainFrame.interactionBackgroundColor);
		rightImgsPanel.add(previewScrollPane, BorderLayout.CENTER);
		imgsPanel.add(rightImgsPanel, BorderLayout.CENTER);
		add(imgsPanel);
		
	}
	
	/**
	 * Keeps the existing files and, if the first name's digits run up to its first dot (or end),
	 * sorts numbered siblings. Example: img10.gif, img2.gif, img1.gif gives prefix "img",
	 * extension ".gif" and order img1, img2, img10.
	 */
	final Vector rearrangeFiles(File[] files) {
		
		Vector fileVector = new Vector();
		
		int beginOfNumber = -1;
		
		// Null or missing entries are dropped here, but the number pattern is still taken from
		// files[0].
		for(int i = 0; i < files.length; i++) {
			if(files[i] != null && files[i].exists()) fileVector.add(files[i]);
		}
		if(files.length == 0) return(fileVector);
		String fileName = files[0].getName();
		char c;
		// A non-digit other than '.' resets the start, so only a digit run directly before the
		// first dot counts; "img12a.gif" finds none and the order stays as chosen.
		for(int i = 0; i < fileName.length(); i++) {
			c = fileName.charAt(i);
			if(c >= '0' && c <= '9') {
				if(beginOfNumber == -1) beginOfNumber = i;
			} else if(c == '.') {
				break;
			} else {
				beginOfNumber = -1;
			}			
		}
		if(beginOfNumber == -1) return(fileVector);
		String prefix = fileName.substring(0, beginOfNumber);
		String extension;
		if(fileName.indexOf(".") != -1) extension = fileName.substring(fileName.indexOf("."));
		else extension = "";
		int posToInsert = 0;
		// For each i from 0 to 999, the file named prefix + i + extension is moved to the next
		// sorted slot. Zero-padded names such as img01.gif never match, and unmatched files keep
		// their relative order after the sorted ones.
		for(int i = 0; i < 1000 && posToInsert < fileVector.size(); i++) {
			for(int j = posToInsert; j < fileVector.size(); j++) {
				if(((File)fileVector.get(j)).getName().equals(prefix + i + extension)) {
					fileVector.add(posToInsert, fileVector.get(j));
					fileVector.remove(j + 1);
					posToInsert++;
					break;
				}
			}			
		}
		return(fileVector);
	}
	
	/**
	 * Writes one \setFilmElement{path} line per image, the form getFilmElements parses back.
	 */
	private String getFilmElementsScript() {
		String script = "";
		for(int i = 0; i < filmElementsVector.size(); i++) {
			MPElement element = (MPElement)filmElementsVector.get(i);
			script += "\\setFilmElement{" + element.parameter[0] + "}\n";			
		}
		return(script);
	}
	private void getFilmElements() {
		
		txt = filmElement.text;
		int setFilmElementPos;
		MPElement element;

		// Each pass cuts txt just past the marker, and the parameter parsing then consumes the text
		// up to the closing brace.
		while ((setFilmElementPos = txt.indexOf("\\setFilmElement")) != -1) {

			txt = txt.substring(setFilmElementPos + "\\setFilmElement".length());
			element = new MPElement(mainFrame, "setFilmElement");
			getParameters(1, element);
			filmElementsVector.add(element);
		}
		// Non-numeric stored values are ignored, leaving the defaults 0, 0 and -1.
		try {			
			initialWidth = Integer.parseInt(filmElement.parameter[2]);
		} catch (NumberFormatException e) {}
		try {			
			initialHeight = Integer.parseInt(filmElement.parameter[3]);
		} catch (NumberFormatException e) {}
		try {
			speed = Integer.parseInt(filmElement.parameter[4]);
		} catch (NumberFormatException e) {}
		if(filmElement.parameter[5].equals("on") || filmElement.parameter[5].equals("off")) loop = filmElement.parameter[5];		
	}

	/**
	 * Fills parameter[0] up to parameter[parNum - 1] with consecutive brace groups taken from txt.
	 */
	private void getParameters(int parNum, MPElement element) {
		for (int i = 1; i <= parNum; i++) {
			element.parameter[i - 1] = getTextInBracketsOneLine();
		}
	}

	/**
	 * Returns the next brace group of txt with nested braces kept and consumes it from txt.
	 * Example: "{a{b}c}rest" returns "a{b}c" and leaves "rest". It returns "" and prints a message
	 * when no "{" or no matching "}" exists.
	 */
	private String getTextInBracketsOneLine() {

		int openBrackets = 0;
		int pos;
		String retString = "";
		
		// Double backslashes are hidden first so that in "\\{" the brace is not read as escaped,
		// then restored; escaped braces stay as placeholders so they are not counted while
		// matching.
		while ((pos = txt.indexOf("\\\\")) != -1)
			txt = txt.substring(0, pos) + "#HTMLBREAK;" + txt.substring(pos + 2);
		while ((pos = txt.indexOf("\\{")) != -1)
			txt = txt.substring(0, pos) + "#OPENBRACKET;" + txt.substring(pos + 2);
		while ((pos = txt.indexOf("\\}")) != -1)
			txt = txt.substring(0, pos) + "#CLOSEBRACKET;" + txt.substring(pos + 2);
		while ((pos = txt.indexOf("#HTMLBREAK;")) != -1)
			txt = txt.substring(0, pos) + "\\\\" + txt.substring(pos + 11);
		
		if (txt.indexOf("{") == -1) {
			System.out.println("Kein Parameter vorhanden!");
			return ("");
		}
		txt = txt.substring(txt.indexOf("{") + 1);

		if (txt.indexOf("}") == -1) {
			System.out.println("Klammer fehlt!");
			return ("");
		}
		retString = txt.substring(0, txt.indexOf("}"));
		// Each "{" inside the taken segment means one "}" just consumed belongs to it, so the loop
		// keeps reading whole segments until the count returns to zero.
		openBrackets = countSubstring(txt.substring(0, txt.indexOf("}")), "{");
		txt = txt.substring(txt.indexOf("}") + 1);
		while (openBrackets > 0) {

			retString += "}";
			openBrackets--;
			if (txt.indexOf("}") == -1) {
				System.out.println("Klammer fehlt!");
				return ("");
			}
			retString += txt.substring(0, txt.indexOf("}"));
			openBrackets += countSubstring(txt.substring(0, txt.indexOf("}")), "{");
			txt = txt.substring(txt.indexOf("}") + 1);
		}
		// The placeholders are turned back into escaped braces both in the remaining text and in
		// the result.
		while ((pos = txt.indexOf("#OPENBRACKET;")) != -1)
			txt = txt.substring(0, pos) + "\\{" + txt.substring(pos + 13);
		while ((pos = txt.indexOf("#CLOSEBRACKET;")) != -1)
			txt = txt.substring(0, pos) + "\\}" + txt.substring(pos + 14);
		
		while ((pos = retString.indexOf("#OPENBRACKET;")) != -1)
			retString = retString.substring(0, pos) + "\\{" + 
							retString.substring(pos + 13);
		while ((pos = retString.indexOf("#CLOSEBRACKET;")) != -1)
			retString = retString.substring(0, pos) + "\\}" + 
							retString.substring(pos + 14);
		
		return (retString);
	}

	/**
	 * Advances one character past each match, so overlapping occurrences are counted; for a single
	 * character it is a plain count.
	 */
	private int countSubstring(String mainstr, String substr) {
		int num = 0;

		while (mainstr.indexOf(substr) != -1) {
			num++;
			mainstr = mainstr.substring(mainstr.indexOf(substr) + 1);
		}
		return (num);
	}

	final String getFileNameFromElement(MPElement element) {

		String fileName;
		
		if (!element.parameter[0].startsWith("../") && !element.parameter[0].startsWith("file:///")) return("");
		if (element.parameter[0].startsWith("../")) fileName =
							mainFrame.moduleDir + element.parameter[0].substring(3);
		else fileName = element.parameter[0].substring(File.separator.equals("\\") ? 8 : 7);
		if(File.separator.equals("\\")) fileName = fileName.replace('/', '\\');
		return(fileName);
	}
	
	/**
	 * A file whose parent path starts with a non-empty moduleDir is stored relative to it with
	 * forward slashes. Any other file is copied with mainFrame.copyFile and referenced under
	 * ../ModImgs/ by the name that call returns.
	 */
	final String fileToString(File file) {
		
		String retString = "";
		
		if (file.getParent().indexOf(mainFrame.moduleDir) == 0 && !mainFrame.moduleDir.equals("")) {
			retString = "../" + file.toString().substring(mainFrame.moduleDir.length()).replace('\\', '/');
		} else {
			String fileName = mainFrame.copyFile(file, "Image", this);
			retString = "../ModImgs/" + fileName;
		}		
		return(retString);
	}
	
	/**
	 * Keeps only the last 15 characters behind "... ", as the end of a name tells files apart
	 * best; names of 15 characters or fewer pass unchanged.
	 */
	final String cutNameForTable(String name) {
		
		if(name.length() > 15) {
			return("... " + name.substring(name.length() - 15));
		}
		return(name);
	}
		
	/**
	 * The preview applet is stopped and destroyed in every case; setVariables false discards all
	 * edits.
	 */
	public void okOption(boolean setVariables) {
		
		if(filmApplet != null) {
			filmApplet.stop();
			filmApplet.destroy();
		}
		
		if (setVariables == false) return;
		
		filmElement.text = getFilmElementsScript();
		filmElement.parameter[1] = headTextPane.getTextElements();
			
		// An image that does not load gives width and height -1 and so never raises the maximum.
		int maxImageWidth = 0; 
		int maxImageHeight = 0;				
		for(int i = 0; i < filmElementsVector.size(); i++) {	
			ImageIcon image = new ImageIcon(new File(mainFrame.moduleDir +
										getParameter("Bild" + (i + 1))).toPath().normalize().toString());
			if(image.getIconWidth() > maxImageWidth) maxImageWidth = image.getIconWidth();
			if(image.getIconHeight() > maxImageHeight) maxImageHeight = image.getIconHeight();			
		}								

		// Stored size leaves 10 pixels of width and 100 of height beyond the largest image, with
		// 200 as minimum; images of 150 x 120 give 200 x 220.
		filmElement.parameter[2] = "" + Math.max(200, maxImageWidth + 10);
		filmElement.parameter[3] = "" + Math.max(200, maxImageHeight + 100);
		getSpeedAndLoop();
		filmElement.parameter[4] = "" + speed;
		filmElement.parameter[5] = loop;		
	}
	
	/**
	 * Reads the applet's own declared fields named speed and loop by reflection, so changes made
	 * inside the preview are kept. Fields inherited from superclasses are not seen, and a failure
	 * on one field is printed and the other is still tried.
	 */
	private void getSpeedAndLoop() {
		
		if(filmApplet == null) return;
		Field[] f = filmApplet.getClass().getDeclaredFields();      
		AccessibleObject.setAccessible(f, true); 
		for (int i = 0; i < f.length; i++){
			try {		    	
		    	if(f[i].getName().equals("speed")) speed = f[i].getInt(filmApplet);
		    	else if(f[i].getName().equals("loop")) loop = f[i].get(filmApplet).toString();
		    } catch (Exception e) {
				e.printStackTrace(); 
			}
		}
	}
	
	final void setFilmApplet() {

		boolean refresh = false;
		// Reloads when there is no applet yet, the count differs, or any position fails equals
		// against the snapshot.
		if(filmElementsVector.size() != oldFilmElementsVector.size() ||
						filmApplet == null) refresh = true;
		for(int i = 0; i < filmElementsVector.size() && !refresh; i++) {
			if(!filmElementsVector.get(i).equals(oldFilmElementsVector.get(i)))
										refresh = true;
		}
		if(!refresh) return;
		oldFilmElementsVector.removeAllElements();
		for(int i = 0; i < filmElementsVector.size(); i++) {
			oldFilmElementsVector.add(filmElementsVector.get(i));
		} 		
		
		try {						
			// Speed and loop are read before the old applet is destroyed, so the new applet gets
			// the user's current settings through getParameter.
			if(filmApplet != null) {
				getSpeedAndLoop();
				filmApplet.stop();
				filmApplet.destroy();				
				previewScrollPane.setViewportView(null);
				filmPanel.remove(filmApplet);
			}					
			String appletDir = System.getProperty("user.dir") + "/Latex2mp/Film/";
			appletDir = appletDir.replace('/', File.separatorChar);
			codeBaseURL = new File(appletDir).toURL(); 						
			// A fresh class loader on each reload makes Class.forName load Film again from the
			// codebase directory.
			URLClassLoader ucl = new URLClassLoader (new URL[]{codeBaseURL}, getClass().getClassLoader());
			Class filmAppletClass = Class.forName ("Film", true, ucl);
			filmApplet = (Applet)filmAppletClass.newInstance();
			filmApplet.setStub(this);
			int maxImageWidth = 0; 
			int maxImageHeight = 0;
			for(int i = 0; i < filmElementsVector.size(); i++) {	
				ImageIcon image = new ImageIcon(new File(mainFrame.moduleDir +
											getParameter("Bild" + (i + 1))).toPath().normalize().toString());			
				if(image.getIconWidth() > maxImageWidth) maxImageWidth = image.getIconWidth();
				if(image.getIconHeight() > maxImageHeight) maxImageHeight = image.getIconHeight();
			}
			int width;
			// Stored width is capped at 380 and height at 300 for the first load only.
			if(initialWidth > 0) {
				if(initialWidth < 380) width = initialWidth;
				else width = 380;
				initialWidth = 0;
			} else {
				// Otherwise the size follows the images and is shrunk to the viewport once it is
				// wider than 200. Example: images 600 wide and a viewport of 350 give 350; a
				// viewport not yet laid out (width 0) does not shrink it.
				width = Math.max(200, maxImageWidth + 10);
				if(width > previewScrollPane.getViewport().getWidth() && previewScrollPane.getViewport().getWidth() > 200) 
							width = previewScrollPane.getViewport().getWidth(); 
			}
			int height;	
			if(initialHeight > 0) {
				if(initialHeight < 300) height = initialHeight;
				else height = 300;	
				initialHeight = 0;
			} else {
				height = Math.max(200, maxImageHeight + 100);
				if(height > previewScrollPane.getViewport().getHeight() && previewScrollPane.getViewport().getHeight() > 200) 
							height = previewScrollPane.getViewport().getHeight(); 
			}
			filmApplet.setSize(new Dimension(width, height));    			
			// init and start run after setStub and setSize, so the applet can read its parameters
			// and size during init.
			filmApplet.init();
			filmApplet.start();  
			filmPanel.add(filmApplet);
			previewScrollPane.setViewportView(filmPanel);
		} catch(Exception e) {
				e.printStackTrace();
		}		
	}

	/**
	 * The preview counts as active for its whole life.
	 */
	public boolean isActive() {
		return(true);
	}

	public void appletResize(int arg0, int arg1) {
	}

	public AppletContext getAppletContext() {
		return(this);
	}
		
	/**
	 * Directory the applet resolves its image paths against; null if the directory cannot be
	 * turned into a URL.
	 */
	public URL getCodeBase() {
		try {
			URL u = new File(mainFrame.moduleDir).toURL();
			return(u);
		} catch(MalformedURLException e) {
			return(null);
		}		
	}

	public URL getDocumentBase() {
		return(null);
	}

	/**
	 * Serves "Bild<n>", "Speed" and "Loop". A Bild number beyond the image count, an image that
	 * does not load, or an unknown speed all give null.
	 */
	public String getParameter(String parameterName) {
		if(parameterName.startsWith("Bild")) {
			int bildNr = Integer.parseInt(parameterName.substring(4));
			if(bildNr <= filmElementsVector.size()) {
			   // Bild numbers are 1-based. "../ModImgs/a.gif" becomes "pages/../ModImgs/a.gif",
			   // which is normalized to moduleDir/ModImgs/a.gif, as pages/ need not exist yet.
			   // Null is returned when the image does not load (width -1).
			   String imagePath = "pages/" + 
							((MPElement)(filmElementsVector.get(bildNr - 1))).parameter[0];
				ImageIcon testImage = new ImageIcon(new File(mainFrame.moduleDir + imagePath).toPath().normalize().toString());
				if(testImage.getIconWidth() > -1) return(imagePath);
			}
		} else if(parameterName.equals("Speed")) {
			if(speed != -1) return(speed + "");
		} else if(parameterName.equals("Loop")) {
			return(loop);
		}
		return(null);			
	}

	public void showStatus(String arg0) {
		
	}

	public void showDocument(URL arg0) {
		
	}

	/**
	 * Lists only the one preview applet this panel hosts.
	 */
	public Enumeration getApplets() {
		Vector v = new Vector();
		v.addElement(filmApplet);
		return(v.elements());
	}

	public Iterator getStreamKeys() {
		return(null);
	}

	public Applet getApplet(String arg0) {
		return(filmApplet);
	}

	/**
	 * Uses the JDK's internal applet audio clip class for any URL.
	 */
	public AudioClip getAudioClip(URL url) {
		return(new AppletAudioClip(url));
	}

	/**
	 * The URL content is used as an ImageProducer; an IOException gives null.
	 */
	public Image getImage(URL url) {
		Toolkit tk = Toolkit.getDefaultToolkit(); 
		try { 
			ImageProducer prod = (ImageProducer)url.getContent();
			return tk.createImage(prod);
		} catch(IOException e) { 
			return(null);
		}
	}

	public InputStream getStream(String arg0) {
		return null;
	}

	public void setStream(String arg0, InputStream arg1) throws IOException {
		
	}	

	public void showDocument(URL arg0, String arg1) {
		
	}
}
