/*
 * Edits the settings of one applet element and lets the author preview the applet or import it
 * from an HTML page. The constructor copies the MPElement's positional parameter array and its
 * \setParam text into fields and parallel name/value vectors. It then builds the option fields,
 * spinners and parameter table from them. getVariables writes the edited values back and chooses
 * the element type string. Preview and the table's insert button both build the applet through
 * setApplet, with this panel serving as its AppletStub and AppletContext, so the applet's
 * parameter requests are answered from this panel and recorded by it.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import sun.applet.AppletAudioClip;

/**
 * This is the panel where applets can be added.
 */
public class AppletPanel extends JPanel implements AppletStub, AppletContext {
	private static final long serialVersionUID = 1L;

	/**
	 * Owner frame; supplies localized strings through loc, file choosing and the module directory
	 * that relative paths are resolved against.
	 */
	TeachTool mainFrame;
	/**
	 * Element being edited; read by setVariables and setParameters, and overwritten in place by
	 * getVariables.
	 */
	MPElement sourceElement;
	/**
	 * When false, the points label and spinner are disabled, but getVariables still writes their
	 * value back.
	 */
	boolean inExercise;
	/**
	 * Set by setApplet to the directory or jar file the preview classes load from; getCodeBase
	 * derives the applet's code base from it.
	 */
	URL codeBaseURL = null;
	String appletName;
	/**
	 * Current preview instance, or null after setApplet fails.
	 */
	Applet applet;

	/**
	 * Parallel lists: table row i is name i and value i, so every add or remove must touch both
	 * vectors at the same index.
	 */
	Vector parameterNames = new Vector();
	Vector parameterValues = new Vector();
	/**
	 * Names the applet asked for through getParameter, collected while the insert button runs init
	 * on an empty table.
	 */
	Vector possibleParameters = new Vector();

	JTable parameterTable;

	String classFile;
	String codeBase;
	String jarFile;
	String width;
	String height;
	String points;
	String printImage;

	JTextField classFileField;
	JTextField codeBaseField;
	JTextField jarFileField;
	JTextField printImageField;

	JSpinner widthSpinner;
	JSpinner heightSpinner;
	JSpinner pointsSpinner;
	/**
	 * Reused for each of the three spinners; each JSpinner keeps the model instance it was created
	 * with.
	 */
	private SpinnerNumberModel snm;

	JDialog previewDialog;
	/**
	 * Unconsumed remainder of the element text while setParameters parses it;
	 * getTextInBracketsOneLine reads and shortens it.
	 */
	String txt;

	// Constructor sets up the panel
	public AppletPanel(TeachTool mainFrame, MPElement sourceElement,
			boolean inExercise) {
		this.mainFrame = mainFrame;
		this.sourceElement = sourceElement;
		this.inExercise = inExercise;

		setLayout(new BorderLayout(0, 5));

		// These two calls must run before the panels are built, because addInputPanel and the
		// table read the fields and vectors they fill.
		setVariables();
		setParameters();
		addInputPanel();
		addParameterPanel();

		// creates the preview dialog
		previewDialog = new JDialog(mainFrame, mainFrame.loc("Applet Preview"));
		// showApplet sizes the dialog as the spinner values plus 8 by 51 pixels, so a manual
		// resize subtracts the same margins; e.g. dragging it to 608 by 451 sets width 600 and
		// height 400.
		previewDialog.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				widthSpinner.setValue(new Integer(e.getComponent().getWidth()
						- 8));
				heightSpinner.setValue(new Integer(e.getComponent().getHeight()
						- 51));
			}
		});

		// creates preview and import button
		JPanel buttonPanel = new JPanel(new GridLayout());

		MPButton previewButton = new MPButton(mainFrame.loc("Preview"),
				new ImageIcon("images/applet.gif"));
		previewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				showApplet();
			}
		});
		buttonPanel.add(previewButton);

		MPButton importButton = new MPButton(mainFrame
				.loc("Import From HTML-File"));
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				importAppletFromHTML();
			}
		});
		buttonPanel.add(importButton);

		add(buttonPanel, BorderLayout.SOUTH);
	}

	// creates the panel for the applet settings
	private void addInputPanel() {
		// One constraints object is reused: each field sets weightx and fill, and a REMAINDER
		// gridwidth ends the row, so a label, a field and an optional button form one row.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		JPanel inputPanel = new JPanel(gridbag);
		inputPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createCompoundBorder(BorderFactory
						.createTitledBorder(mainFrame.loc("Applet Options")),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)),
				getBorder()));

		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = 1;
		c.insets = new Insets(0, 0, 5, 5);

		JLabel label = new JLabel(mainFrame.loc("Class file:"));
		gridbag.setConstraints(label, c);
		inputPanel.add(label);

		classFileField = new JTextField(20);
		classFileField.setText(classFile);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(classFileField, c);
		inputPanel.add(classFileField);

		MPButton classFileButton = new MPButton("...");
		classFileButton.setHorizontalAlignment(SwingConstants.CENTER);
		classFileButton.setToolTipText(mainFrame.loc("Select Class file"));
		classFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				mainFrame.chooseFile("Class", classFileField, AppletPanel.this);
			}
		});
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(classFileButton, c);
		inputPanel.add(classFileButton);

		label = new JLabel(mainFrame.loc("Codebase (directory):"));
		c.gridwidth = 1;
		gridbag.setConstraints(label, c);
		inputPanel.add(label);

		codeBaseField = new JTextField();
		codeBaseField.setText(codeBase);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(codeBaseField, c);
		inputPanel.add(codeBaseField);

		label = new JLabel(mainFrame.loc("Jar file:"));
		c.gridwidth = 1;
		gridbag.setConstraints(label, c);
		inputPanel.add(label);

		jarFileField = new JTextField();
		jarFileField.setText(jarFile);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(jarFileField, c);
		inputPanel.add(jarFileField);

		MPButton jarFileButton = new MPButton("...");
		jarFileButton.setHorizontalAlignment(SwingConstants.CENTER);
		jarFileButton.setToolTipText(mainFrame.loc("Select Jar file"));
		jarFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				mainFrame.chooseFile("Jar", jarFileField, AppletPanel.this);
			}
		});
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(jarFileButton, c);
		inputPanel.add(jarFileButton);

		label = new JLabel(mainFrame.loc("Width:"));
		c.gridwidth = 1;
		gridbag.setConstraints(label, c);
		inputPanel.add(label);

		// Width and height are capped at 800; a missing or non-numeric stored value throws
		// NumberFormatException and falls back to 400.
		snm = new SpinnerNumberModel();
		snm.setMaximum(new Integer(800));
		widthSpinner = new JSpinner(snm);
		try {
			widthSpinner.setValue(new Integer(width));
		} catch (NumberFormatException e) {
			widthSpinner.setValue(new Integer(400));
		}
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(widthSpinner, c);
		inputPanel.add(widthSpinner);

		label = new JLabel(mainFrame.loc("Height:"));
		c.gridwidth = 1;
		gridbag.setConstraints(label, c);
		inputPanel.add(label);

		snm = new SpinnerNumberModel();
		snm.setMaximum(new Integer(800));
		heightSpinner = new JSpinner(snm);
		try {
			heightSpinner.setValue(new Integer(height));
		} catch (NumberFormatException e) {
			heightSpinner.setValue(new Integer(400));
		}
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(heightSpinner, c);
		inputPanel.add(heightSpinner);

		label = new JLabel(mainFrame.loc("Points (in Exercise):"));
		if (!inExercise)
			label.setEnabled(false);
		c.gridwidth = 1;
		gridbag.setConstraints(label, c);
		inputPanel.add(label);

		snm = new SpinnerNumberModel();
		pointsSpinner = new JSpinner(snm);
		if (!inExercise)
			pointsSpinner.setEnabled(false);
		// A missing or non-numeric points value leaves the spinner at the model default of 0,
		// which getVariables treats as no points.
		try {
			pointsSpinner.setValue(new Integer(points));
		} catch (NumberFormatException e) {
		}
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(pointsSpinner, c);
		inputPanel.add(pointsSpinner);

		label = new JLabel(mainFrame.loc("Print Image:"));
		c.gridwidth = 1;
		gridbag.setConstraints(label, c);
		inputPanel.add(label);

		printImageField = new JTextField();
		printImageField.setText(printImage);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(printImageField, c);
		inputPanel.add(printImageField);

		MPButton printImageButton = new MPButton("...");
		printImageButton.setHorizontalAlignment(SwingConstants.CENTER);
		printImageButton.setToolTipText(mainFrame.loc("Select Print Image"));
		printImageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				mainFrame.chooseFile("Image", printImageField, AppletPanel.this);
			}
		});
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(printImageButton, c);
		inputPanel.add(printImageButton);

		add(inputPanel, BorderLayout.NORTH);
	}

	// creates the panel with the table of the parameters
	private void addParameterPanel() {
		JPanel parameterPanel = new JPanel(new BorderLayout());
		parameterPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(BorderFactory
						.createTitledBorder(mainFrame.loc("Parameters")),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)),
				getBorder()));

		parameterTable = new JTable(new ParameterTableModel(this));
		parameterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(parameterTable);
		// The preferred width of 1 leaves the width to the BorderLayout, while 100 sets the
		// preferred height of the table area.
		scrollPane.setPreferredSize(new Dimension(1, 100));
		parameterPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));

		MPButton insertButton = new MPButton(mainFrame.loc("insert"));
		insertButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// On an empty table, the applet is built and initialised so that each name it
				// requests through getParameter becomes a row with an empty value. Otherwise, or
				// when it requested nothing, one blank row is appended.
				boolean inserted = false;
				if (parameterNames.size() == 0) {
					setApplet();
					if (applet != null) {
						possibleParameters.removeAllElements();
						try {
							applet.init();
						} catch (Exception e) {
						}
						// The instance only serves to discover names, so it is shut down at once;
						// failures in init or shutdown are ignored, and any names already recorded
						// are still used.
						try {
							applet.stop();
							applet.destroy();
						} catch (Exception e) {
						}
						for (int i = 0; i < possibleParameters.size(); i++) {
							inserted = true;
							parameterNames.add(possibleParameters.get(i));
							parameterValues.add("");
						}
					}
				}

				if (!inserted) {
					parameterNames.add("");
					parameterValues.add("");
				}

				// The vectors change without model events; setting the row height to its own value
				// makes the table lay out and repaint with the new row count.
				parameterTable.setRowHeight(parameterTable.getRowHeight());
				if (!inserted)
					parameterTable.setRowSelectionInterval(
							parameterNames.size() - 1,
							parameterNames.size() - 1);
				else
					parameterTable.setRowSelectionInterval(0, 0);
				// Scrolls to y = selected row × row height, e.g. row 5 with 16-pixel rows gives y
				// 80. Discovered names select the first row; a blank row selects the new last row.
				parameterTable.scrollRectToVisible(new Rectangle(
						0,
						parameterTable.getSelectedRow()
								* parameterTable.getRowHeight(),
						0,
						parameterTable.getSelectedRow()
								* parameterTable.getRowHeight()));
			}
		});
		buttonPanel.add(insertButton);

		MPButton removeButton = new MPButton(mainFrame.loc("remove"));
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int posToRemove = parameterTable.getSelectedRow();
				// Nothing happens without a selection. When the last row is removed and others
				// remain, the selection first moves up one row, e.g. with 3 rows and row 2
				// selected, row 1 becomes selected.
				if (posToRemove != -1 && parameterNames.size() > posToRemove) {
					if (posToRemove == parameterNames.size() - 1
							&& parameterNames.size() > 1)
						parameterTable.setRowSelectionInterval(
								posToRemove - 1, posToRemove - 1);
					parameterNames.remove(posToRemove);
					parameterValues.remove(posToRemove);

					parameterTable.setRowHeight(parameterTable.getRowHeight());
					parameterTable.scrollRectToVisible(new Rectangle(
							0,
							parameterTable.getSelectedRow()
									* parameterTable.getRowHeight(),
							0,
							parameterTable.getSelectedRow()
									* parameterTable.getRowHeight()));
				}
			}
		});
		buttonPanel.add(removeButton);

		parameterPanel.add(buttonPanel, BorderLayout.SOUTH);
		add(parameterPanel, BorderLayout.CENTER);
	}

	// sets the variables from the passed MPElement
	private void setVariables() {

		// The type decides the layout: appletNew holds class, codebase, jar, width, height, points
		// and print image at 0 to 6. Other types hold class and codebase, then a jar only if the
		// type contains Arc, then width and height. Points sit at index 4 only for the exact type
		// appletPoints.
		if (sourceElement.type.equals("appletNew")) {
			classFile = sourceElement.parameter[0];
			codeBase = sourceElement.parameter[1];
			jarFile = sourceElement.parameter[2];
			width = sourceElement.parameter[3];
			height = sourceElement.parameter[4];
			points = sourceElement.parameter[5];
			printImage = sourceElement.parameter[6];
		} else {
			classFile = sourceElement.parameter[0];
			codeBase = sourceElement.parameter[1];
			if (sourceElement.type.indexOf("Arc") != -1) {
				jarFile = sourceElement.parameter[2];
				width = sourceElement.parameter[3];
				height = sourceElement.parameter[4];
			} else {
				jarFile = "";
				width = sourceElement.parameter[2];
				height = sourceElement.parameter[3];
			}
			if (sourceElement.type.equals("appletPoints"))
				points = sourceElement.parameter[4];
			else
				points = "";
		}
	}

	// fills the returned MPElement with the variables from here
	public void getVariables() {
		// A non-blank print image selects the appletNew layout, which stores every field whether
		// or not a jar or points are set.
		boolean isArc;
		boolean hasPoints;

		if (!printImageField.getText().trim().equals("")) {
			sourceElement.type = "appletNew";
			sourceElement.parameter[0] = classFileField.getText();
			sourceElement.parameter[1] = codeBaseField.getText();
			sourceElement.parameter[2] = jarFileField.getText();
			sourceElement.parameter[3] = widthSpinner.getValue().toString();
			sourceElement.parameter[4] = heightSpinner.getValue().toString();
			sourceElement.parameter[5] = pointsSpinner.getValue().toString();
			sourceElement.parameter[6] = printImageField.getText();
			sourceElement.text = getParameters();
			return;
		}

		// Otherwise the type is built from suffixes: Arc when a jar is set, else Points when
		// points exceed 0, then Param when rows exist and Points was not chosen. E.g. a jar plus
		// two rows gives appletArcParam; no jar and 3 points gives appletPoints with the points at
		// index 4.
		isArc = false;
		hasPoints = false;

		sourceElement.parameter[0] = classFileField.getText();
		sourceElement.parameter[1] = codeBaseField.getText();

		if (!jarFileField.getText().trim().equals("")) {
			isArc = true;
			sourceElement.parameter[2] = jarFileField.getText();
			sourceElement.parameter[3] = widthSpinner.getValue().toString();
			sourceElement.parameter[4] = heightSpinner.getValue().toString();
		} else {
			sourceElement.parameter[2] = widthSpinner.getValue().toString();
			sourceElement.parameter[3] = heightSpinner.getValue().toString();
		}

		// Points are dropped when a jar is set, because index 4 then holds the height.
		if ((((Integer) pointsSpinner.getValue()).intValue() > 0) && (!isArc)) {
			hasPoints = true;
			sourceElement.parameter[4] = pointsSpinner.getValue().toString();
		}

		sourceElement.type = "applet";
		if (isArc)
			sourceElement.type += "Arc";
		else if (hasPoints)
			sourceElement.type += "Points";
		if ((parameterNames.size() > 0) && (!hasPoints))
			sourceElement.type += "Param";

		// The rows are written to the element text even when the type lacks the Param suffix.
		sourceElement.text = getParameters();
	}

	// shows Preview Dialog with applet
	private void showApplet() {
		// if table is editing, stop
		if (parameterTable.isEditing())
			parameterTable.getCellEditor().stopCellEditing();

		// init preview dialog
		previewDialog.getContentPane().removeAll();
		// A fresh instance is built for each preview. Any cell being edited has been committed
		// just before, so getParameter sees its text.
		setApplet();
		if (applet != null) {
			previewDialog.getContentPane().add(applet);
			// E.g. spinners of 400 by 300 give a 408 by 351 dialog, matching the margins the
			// resize listener subtracts.
			previewDialog.setSize(new Dimension(((Integer) widthSpinner
					.getValue()).intValue() + 8, ((Integer) heightSpinner
					.getValue()).intValue() + 51));
			// The dialog is first shown non-modal so the applet is on screen before init and start
			// run. It is then hidden and reopened modal, which blocks here until the user closes
			// it.
			previewDialog.setModal(false);
			previewDialog.setLocationRelativeTo(this);
			previewDialog.setVisible(true);
			try {
				applet.init();
				applet.validate();
				applet.start();
				previewDialog.setVisible(false);
				previewDialog.setModal(true);
				previewDialog.setVisible(true);
			} catch (Exception e) {
				// An exception from init, validate or start closes the preview and shows its text
				// to the user.
				previewDialog.setVisible(false);
				JOptionPane.showMessageDialog(this, e.toString());
			}
			// Stop and destroy run after the modal dialog closes or after a failure; their
			// exceptions are discarded.
			try {
				applet.stop();
				applet.destroy();
			} catch (Exception e) {
			}
		}
	}

	// sets the preview applet with the parameters from the text boxes
	private void setApplet() {
		// A codebase starting with ../ is taken relative to the module directory, e.g. ../Applets
		// with module directory /m/ becomes /m/Applets. Forward slashes are then turned into the
		// platform separator.
		try {
			String appletDir = codeBaseField.getText();
			if (appletDir.startsWith("../"))
				appletDir = mainFrame.moduleDir + appletDir.substring(3);
			appletDir = appletDir.replace('/', File.separatorChar);
			// With a jar given, the loader URL is the jar file itself, joined to the directory
			// with a single separator; otherwise it is the directory.
			if (!jarFileField.getText().equals("")) {
				if (appletDir.length() > 0
						&& appletDir.charAt(appletDir.length() - 1) != File.separatorChar)
					appletDir += File.separatorChar;
				appletDir += jarFileField.getText();
			}
			codeBaseURL = new File(appletDir).toURL();
			URLClassLoader ucl = new URLClassLoader(new URL[] { codeBaseURL },
					getClass().getClassLoader());

			// A trailing .class is stripped, so both Foo.class and Foo load class Foo.
			appletName = classFileField.getText();
			if (appletName.endsWith(".class"))
				appletName = appletName.substring(0, appletName.length() - 6);

			Class appletClass = Class.forName(appletName, true, ucl);
			applet = (Applet) appletClass.newInstance();
			// The stub routes the applet's getParameter, getCodeBase and getAppletContext calls to
			// this panel.
			applet.setStub(this);
		} catch (Exception e) {
			// On any failure applet becomes null, which callers check. A missing class or a class
			// that is not an Applet gets a message; other errors are only printed.
			applet = null;
			if (e instanceof ClassNotFoundException)
				JOptionPane.showMessageDialog(this, mainFrame
						.loc("Applet couldn't be found!"));
			else if (e instanceof ClassCastException)
				JOptionPane.showMessageDialog(this, mainFrame
						.loc("Applet is not of class Applet!"));
			else
				e.printStackTrace();
		}
	}

	// creates a String with the parameters to be passed to the MPElement
	private String getParameters() {
		// Produces one line per row as \setParam{name}{value} with both parts trimmed, e.g. name
		// size and value 3 give \setParam{size}{3}. Rows with a blank name are dropped together
		// with their values.
		int i;
		String retString = "";
		// if table is editing, stop
		if (parameterTable.isEditing())
			parameterTable.getCellEditor().stopCellEditing();

		for (i = 0; i < parameterNames.size(); i++) {
			if (!parameterNames.get(i).toString().trim().equals(""))
				retString += "\\setParam{"
						+ parameterNames.get(i).toString().trim() + "}{"
						+ parameterValues.get(i).toString().trim() + "}\n";
		}

		return retString;
	}

	// sets the parameters from the passed MPElement in the table
	private void setParameters() {
		// For each \setParam found, the text is cut to just after the marker. Two calls to
		// getTextInBracketsOneLine then consume the name group and the value group from txt, so
		// their order decides which is which.
		int setParamPos;

		txt = sourceElement.text;
		parameterNames.removeAllElements();
		parameterValues.removeAllElements();
		while ((setParamPos = txt.indexOf("\\setParam")) != -1) {
			txt = txt.substring(setParamPos + "\\setParam".length());
			parameterNames.add(getTextInBracketsOneLine().trim());
			parameterValues.add(getTextInBracketsOneLine().trim());
		}
	}

	// returns the text inside one "{...}"
	private String getTextInBracketsOneLine() {
		// Reads one brace group from the front of txt, returns its contents and leaves txt just
		// after the closing brace. Escaped braces are hidden so they neither open nor close a
		// group.
		int openBrackets = 0, pos;
		String retString = "";

		// replaces "\\", "\{" and "\}" with placeholders
		while ((pos = txt.indexOf("\\\\")) != -1)
			txt = txt.substring(0, pos) + "#HTMLBREAK;" + txt.substring(pos + 2);
		// Double backslashes were hidden first, so in a doubled backslash followed by a brace the
		// second backslash is not read as escaping the brace. They are restored before braces are
		// matched.
		while ((pos = txt.indexOf("\\{")) != -1)
			txt = txt.substring(0, pos) + "#OPENBRACKET;"
					+ txt.substring(pos + 2);
		while ((pos = txt.indexOf("\\}")) != -1)
			txt = txt.substring(0, pos) + "#CLOSEBRACKET;"
					+ txt.substring(pos + 2);

		// restores "\\" and deletes text before first "{"
		while ((pos = txt.indexOf("#HTMLBREAK;")) != -1)
			txt = txt.substring(0, pos) + "\\\\" + txt.substring(pos + 11);
		// Without an opening brace, or later without a closing one, a message is printed and an
		// empty string returned, which setParameters stores as the name or value.
		if (txt.indexOf("{") == -1) {
			System.out.println("Kein Parameter vorhanden!");
			return "";
		}
		txt = txt.substring(txt.indexOf("{") + 1);

		// save first part after "{" till "}"
		if (txt.indexOf("}") == -1) {
			System.out.println("Klammer fehlt!");
			return "";
		}
		// Nesting is handled by counting opening braces in each segment. For {a{b}c}, the first
		// segment a{b holds one brace, so the loop appends } and then c, giving a{b}c.
		retString = txt.substring(0, txt.indexOf("}"));
		openBrackets = countSubstring(txt.substring(0, txt.indexOf("}")), "{");
		txt = txt.substring(txt.indexOf("}") + 1);

		// make copy until "{" = "}", if openBrackets > 0
		while (openBrackets > 0) {
			retString += "}";
			openBrackets--;
			if (txt.indexOf("}") == -1) {
				System.out.println("Klammer fehlt!");
				return "";
			}
			retString += txt.substring(0, txt.indexOf("}"));
			openBrackets += countSubstring(txt.substring(0, txt.indexOf("}")),
					"{");
			txt = txt.substring(txt.indexOf("}") + 1);
		}

		// Escaped braces are restored in the remaining text and in the result, so the next call
		// sees them as escapes again and the returned string keeps the backslash form.
		while ((pos = txt.indexOf("#OPENBRACKET;")) != -1)
			txt = txt.substring(0, pos) + "\\{" + txt.substring(pos + 13);
		while ((pos = txt.indexOf("#CLOSEBRACKET;")) != -1)
			txt = txt.substring(0, pos) + "\\}" + txt.substring(pos + 14);

		while ((pos = retString.indexOf("#OPENBRACKET;")) != -1)
			retString = retString.substring(0, pos) + "\\{"
					+ retString.substring(pos + 13);
		while ((pos = retString.indexOf("#CLOSEBRACKET;")) != -1)
			retString = retString.substring(0, pos) + "\\}"
					+ retString.substring(pos + 14);

		return retString;
	}

	// returns the number of occurrences of substr in mainstr
	private int countSubstring(String mainString, String substr) {
		// Moves one character past each match, so overlapping matches are counted; for the single
		// character { used here this is a plain count, and an empty mainString gives 0.
		int num = 0;
		String mainstr = mainString;

		while (mainstr.indexOf(substr) != -1) {
			num++;
			mainstr = mainstr.substring(mainstr.indexOf(substr) + 1);
		}
		return num;
	}

	// imports the applet settings from an html-file
	private void importAppletFromHTML() {
		// Asks for an HTML file and confirms before clearing entries that are already filled. It
		// then fills the fields and table from the first applet tag, resolves the jar or class
		// file next to the page, and copies referenced data files into the module's Applets
		// folder.
		try {
			JFileChooser chooser = new JFileChooser();
			MPFileFilter filter = new MPFileFilter(mainFrame
					.loc("HTML-Files"), new String[] { "htm", "html" });
			chooser.setFileFilter(filter);

			int returnVal = chooser.showOpenDialog(this);
			if (returnVal != JFileChooser.APPROVE_OPTION)
				return;

			if (!classFileField.getText().equals("")
					|| !codeBaseField.getText().equals("")
					|| !jarFileField.getText().equals("")
					|| parameterNames.size() > 0
					|| parameterValues.size() > 0) {
				int n = JOptionPane
						.showConfirmDialog(
								this,
								mainFrame
										.loc("All enties in this dialog will be deleted!\nDo you want to continue?"),
								mainFrame.loc("Override Entries"),
								JOptionPane.YES_NO_OPTION);
				if (n != JOptionPane.YES_OPTION)
					return;
			}

			// Width, height, points and print image are not cleared; width and height change only
			// if the tag carries them.
			classFileField.setText("");
			codeBaseField.setText("");
			jarFileField.setText("");
			parameterNames.removeAllElements();
			parameterValues.removeAllElements();

			HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
				// Set at the first applet end tag; from then on, further applet tags and PARAM
				// tags are ignored. PARAM tags before that point are taken, including any before
				// the applet tag.
				boolean appletFound = false;

				public void handleStartTag(HTML.Tag t, MutableAttributeSet a,
						int pos) {
					if (!appletFound && t.equals(HTML.Tag.APPLET)) {
						Enumeration e = a.getAttributeNames();
						while (e.hasMoreElements()) {
							try {
								Object obj = e.nextElement();
								// A non-numeric width or height is skipped, and that spinner keeps
								// its value.
								if (obj.equals(HTML.Attribute.CODE))
									classFileField.setText(a.getAttribute(obj)
											.toString());
								else if (obj.equals(HTML.Attribute.CODEBASE))
									codeBaseField.setText(a.getAttribute(obj)
											.toString());
								else if (obj.equals(HTML.Attribute.ARCHIVE))
									jarFileField.setText(a.getAttribute(obj)
											.toString());
								else if (obj.equals(HTML.Attribute.WIDTH))
									widthSpinner.setValue(new Integer(a
											.getAttribute(obj).toString()));
								else if (obj.equals(HTML.Attribute.HEIGHT))
									heightSpinner.setValue(new Integer(a
											.getAttribute(obj).toString()));
							} catch (NumberFormatException e1) {
							}
						}
					}
				}

				public void handleEndTag(HTML.Tag t, int pos) {
					if (!appletFound && t.equals(HTML.Tag.APPLET)) {
						if (t.equals(HTML.Tag.APPLET))
							appletFound = true;
					}
				}

				public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a,
						int pos) {
					// A PARAM with a name but no value gets an empty value, so both vectors keep
					// the same length.
					if (!appletFound && t.equals(HTML.Tag.PARAM)) {
						Enumeration e = a.getAttributeNames();
						while (e.hasMoreElements()) {
							Object obj = e.nextElement();
							if (obj.equals(HTML.Attribute.NAME))
								parameterNames.add(a.getAttribute(obj)
										.toString());
							else if (obj.equals(HTML.Attribute.VALUE))
								parameterValues
										.add(a.getAttribute(obj).toString());
						}
						while (parameterValues.size() < parameterNames.size())
							parameterValues.add("");
					}
				}
			};

			Reader reader = new FileReader(chooser.getSelectedFile());
			// The parser reports tags through the callback; true tells it to ignore a charset
			// declaration in the file.
			new ParserDelegator().parse(reader, callback, true);

			// The vectors were filled without model events, so the table is refreshed here.
			parameterTable.revalidate();
			parameterTable.repaint();

			// Paths join the page's directory, the codebase plus a slash, and the file name; e.g.
			// a page in /web with codebase lib and archive a.jar gives /web/lib/a.jar. An existing
			// jar goes to the frame's file handler; with no archive, the class file is tried.
			String codeBase = codeBaseField.getText();
			if (!codeBase.equals(""))
				codeBase += "/";
			File jarFile = new File(chooser.getSelectedFile().getParent()
					+ File.separator + codeBase + jarFileField.getText());
			if (jarFile.isFile())
				mainFrame.handleSelectedFile(jarFile, "Jar", jarFileField,
						this);
			else if (jarFileField.getText().equals("")) {
				File classFile = new File(chooser.getSelectedFile().getParent()
						+ File.separator + codeBase
						+ classFileField.getText());
				if (classFile.isFile())
					mainFrame.handleSelectedFile(classFile, "Class",
							classFileField, this);
			}

			int i;

			// A filename value naming an existing file outside the module directory is copied into
			// the module's Applets folder. Its value is rewritten to ../Applets/name only for a
			// name ending in ggb whose folder also holds geogebra_cas.jar.
			for (i = 0; i < parameterNames.size(); i++) {
				if (parameterNames.get(i).equals("filename")) {
					File file = new File(chooser.getSelectedFile().getParent()
							+ File.separator + codeBase
							+ parameterValues.get(i).toString());
					if (file.isFile()
							&& (!file.getParent()
									.startsWith(mainFrame.moduleDir))) {
						FileUtils.copy(file, new File(mainFrame.moduleDir
								+ "Applets" + File.separator + file.getName()));
						if (file.getName().endsWith("ggb")
								&& new File(file.getParent() + File.separator
										+ "geogebra_cas.jar").exists()) {
							parameterValues.set(i, "../Applets/"
									+ file.getName());
							parameterTable.revalidate();
							parameterTable.repaint();
						}
					}
				}
			}

			// For geonext the first file: prefix is removed to find the file; after copying, the
			// value becomes file:../Applets/name and keeps the prefix.
			for (i = 0; i < parameterNames.size(); i++) {
				if (parameterNames.get(i).equals("geonext")) {
					File file = new File(chooser.getSelectedFile().getParent()
							+ File.separator + codeBase
							+ parameterValues.get(i).toString().replaceFirst(
									"file:", ""));
					if (file.isFile()
							&& (!file.getParent()
									.startsWith(mainFrame.moduleDir))) {
						FileUtils.copy(file, new File(mainFrame.moduleDir
								+ "Applets" + File.separator + file.getName()));
						parameterValues.set(i, "file:../Applets/"
								+ file.getName());
						parameterTable.revalidate();
						parameterTable.repaint();
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as an unreadable file or a failed copy, is only printed; fields
			// already changed stay changed.
			e.printStackTrace();
		}
	}

	// table model for the JTable
	private static class ParameterTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		/**
		 * The model holds no data of its own; rows are read from and written into the panel's two
		 * vectors, and the row count follows parameterNames.
		 */
		final AppletPanel appletPanel;

		ParameterTableModel(AppletPanel appletPanel) {
			this.appletPanel = appletPanel;
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			if (col == 0)
				return appletPanel.mainFrame.loc("Name");
			else
				return appletPanel.mainFrame.loc("Value");
		}

		public int getRowCount() {
			return appletPanel.parameterNames.size();
		}

		public Object getValueAt(int row, int col) {
			if (col == 0)
				return appletPanel.parameterNames.get(row);
			else
				return appletPanel.parameterValues.get(row);
		}

		public boolean isCellEditable(int row, int col) {
			return true;
		}

		/**
		 * Edits write straight into the vectors and fire an update for that cell only; every cell,
		 * names included, is editable.
		 */
		public void setValueAt(Object value, int row, int col) {
			if (col == 0)
				appletPanel.parameterNames.set(row, value);
			else
				appletPanel.parameterValues.set(row, value);
			fireTableCellUpdated(row, col);
		}
	}

	// methods of AppletStub and AppletContext for the preview applet
	public boolean isActive() {
		// The preview applet is reported as active; its resize requests are ignored, since the
		// size comes from the spinners.
		return true;
	}

	public void appletResize(int width, int height) {
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public URL getCodeBase() {
		try {
			// When the loader URL names a jar file, the code base is the jar's folder, e.g.
			// /m/Applets/x.jar gives /m/Applets/. Otherwise, or on an exception, the URL itself is
			// returned.
			File codeBaseFile = new File(this.codeBaseURL.getFile());
			if (codeBaseFile.isFile()
					&& codeBaseFile.getName().endsWith(".jar"))
				return codeBaseFile.getParentFile().toURL();
		} catch (Exception e) {
		}
		return this.codeBaseURL;
	}

	public URL getDocumentBase() {
		return null;
	}

	public String getParameter(String parameterName) {
		int pos;

		// Each requested name is recorded once for the insert button. Lookup compares trimmed,
		// lower-cased names, so FileName matches a row named filename; an unknown name returns
		// null.
		if (possibleParameters.indexOf(parameterName) == -1)
			possibleParameters.add(parameterName);

		for (pos = 0; pos < parameterNames.size(); pos++) {
			if (parameterNames.get(pos).toString().toLowerCase().trim().equals(
					parameterName.toLowerCase().trim()))
				return (parameterValues.get(pos).toString());
		}

		return null;
	}

	public void showStatus(String status) {
	}

	public void showDocument(URL url) {
	}

	public Enumeration getApplets() {
		// Only the one preview applet exists, so both lookups return it, and getApplet ignores the
		// name.
		Vector v = new Vector();
		v.addElement(applet);
		return v.elements();
	}

	public Iterator getStreamKeys() {
		return null;
	}

	public Applet getApplet(String name) {
		return applet;
	}

	public AudioClip getAudioClip(URL url) {
		// Audio and images load straight from the given URL; an exception while loading an image
		// yields null.
		return new AppletAudioClip(url);
	}

	public Image getImage(URL url) {
		try {
			ImageIcon icon = new ImageIcon(url);
			return icon.getImage();
		} catch (Exception e) {
			return null;
		}
	}

	public InputStream getStream(String key) {
		return null;
	}

	public void setStream(String key, InputStream stream) throws IOException {
	}

	public void showDocument(URL url, String target) {
	}
}
