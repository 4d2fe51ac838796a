import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
<p><b>LabeledElements:</b> Used for managing labels and their values in the script.
*/
public class LabeledElements{

	TeachTool mainFrame;								// Reference to the Teach Tool main frame.

	/**
	 * labels, types and values are parallel lists: index i in all three describes one entry, so
	 * every add or set must touch all three together.
	 */
	Vector labels = new Vector();						// Contains all labels.
	Vector types = new Vector();   					// Contains the types (command which contains this label) of labels.
	Vector values = new Vector();   					// Contains the values of labels (e.g. chapter, page...).
	Vector definecolorElements = new Vector();		// Contains all color definitions (definecolor elements).
	int selectedNodeNodeNumber;						// Contains the node number of the selected node of the document structure.
	int beginOfPageInVector;
	String[] predefLabels = {"black", "white", "red", "green", "blue"};	// Predefined colors.
	String[] predefColors = {"000000", "FFFFFF", "FF0000", "00FF00", "0000FF"};
	String txt;															// Text currently searched for labels.

	/**
	<p><b>LabeledElements:</b> Constructor a LabeledElements instance.
	@param mainFrame The main frame to which this class is connected to.
	*/
	public LabeledElements(TeachTool mainFrame){
		this.mainFrame = mainFrame;
	}

	/**
	<p><b>getLabeledElements:</b> Fill Vectors with label names, the corresponding command and position in the file, and color definitions with labels.
	*/
	public void getLabeledElements(){
		// Counting starts at 1 and is increased before a node is used, so the first chapter, page,
		// worksheet, infopage or subpage gets node number 2.
		int nodeNumber = 1;
		int mainPathNodeNumber = 1;
		String lastCommand = "";

		mainFrame.tPane.getText();
		mainFrame.pPane.getTextParameters();

		// definecolorElements is not cleared, so color definitions survive a rebuild while the
		// three label lists are rebuilt from scratch.
		labels.removeAllElements();
		types.removeAllElements();
		values.removeAllElements();

		// Add definecolors.
		addPredefinedColors();
		// Only rgb definitions get a label entry; other color models are left out of the label
		// lists.
		for(int i = 0;i < definecolorElements.size();i++){
			MPElement element = (MPElement)definecolorElements.get(i);
			if(element.parameter[1].trim().toLowerCase().equals("rgb")){
				labels.add(element.parameter[0]);
				types.add("definecolor");
				values.add(rgbToHex(element.parameter[2]));
			}
		}

		DefaultMutableTreeNode selectedNode = mainFrame.docStruct.tree.getSelectedNode();	// Get selected node.
		DefaultMutableTreeNode node = mainFrame.docStruct.tree.rootNode;	// Current node in tree.
		// Advancing before the first use skips the root node itself and walks the tree in
		// preorder.
		while((node = node.getNextNode()) != null){
			MPElement element = (MPElement)node.getUserObject();	// Get user object (MPElement) from node.
			String command = element.type;							// Get user object's type.
			if((command.equals("page"))&&(lastCommand.equals("chapterMulti"))){		// A page directly following a multi-page chapter is not counted separately.
				lastCommand = command;
				continue;
			}
			lastCommand = command;

			// Get chapters, infopages, pages and worksheets.
			if((command.equals("worksheet"))||(command.equals("chapterSingle"))||
			   (command.equals("chapterMulti"))||(command.equals("page"))||
			   (command.equals("infopage"))||(command.equals("subpage"))){
				nodeNumber++;
				if((command.equals("chapterMulti"))||(command.equals("page")))
					mainPathNodeNumber = nodeNumber;		// Save node number for subnodes' labels.
				// Marks where the current page's entries start, so correctNodeNumbers only touches
				// entries of this page.
				if((command.equals("chapterSingle"))||(command.equals("chapterMulti"))||(command.equals("page")))
					beginOfPageInVector = labels.size();	// Vector position (labels) where the page begins.
				if(command.equals("infopage")){
					labels.add(element.parameter[1]);	// For infopage, add label.
					types.add("infopage");
					values.add(""+nodeNumber);			// Add node number.
					if(node.getLevel() < 5)	// If infopage on main path, correct node numbers of all subnodes.
						correctNodeNumbers();
				}
				else if(command.equals("subpage")){
					labels.add(element.parameter[1]);	// For subnodes, add label.
					types.add("subpage");
					values.add(""+nodeNumber);			// Add node number.
				}
			}

			// Get some special commands' labels.
			if(command.equals("label")){
				labels.add(element.parameter[0]);
				types.add("label");
				values.add(""+nodeNumber);
			}
			else if(command.equals("layer")){
				labels.add(element.parameter[0]);
				types.add("layer");
				values.add(""+nodeNumber);
			}
			else if(command.equals("slideshowScript")){
				labels.add(element.parameter[0]);
				types.add("slideshowScript");
				values.add(""+nodeNumber);
			}
			// Get the command's text and parameter's values for labels
			else{
				if(node.getLevel() < 4)	// If element is in sub/subdirectory.
					getLabels(element, ""+mainPathNodeNumber);	// For all subnodes, nodeNumber is path's pageNumber.
				else{											// If element is in directory.
					// lastElement cannot fail on an empty list here because the predefined colors
					// were added first.
					if(types.lastElement().toString().equals("subpage"))
						getLabels(element, "SUB:"+labels.lastElement());	// Resolved to the subpage's node number later.
					else
						getLabels(element, ""+nodeNumber);	// For main nodes, nodeNumber is pageNumber.
				}
			}
			// If the selected node is not hit, selectedNodeNodeNumber keeps its value from the
			// previous scan.
			if(node.equals(selectedNode))					// If selected node is hit, remember node number.
				selectedNodeNodeNumber = nodeNumber;
		}
		// Check if there are labels with subpage entries.
		for(int i = 0;i < values.size();i++){
			// Runs after the walk so all correctNodeNumbers shifts are done; a subpage label that
			// is not found becomes "-1".
			if(values.get(i).toString().startsWith("SUB:")){
				values.set(i, getValueForLabel(values.get(i).toString().substring(4), "subpage"));
			}
		}
	} // Method getLabeledElements.

	/**
	<p><b>correctNodeNumbers:</b> Correct node numbers of subpages in {@linkplain #values} after an infopage was found.
	*/
	private void correctNodeNumbers(){
		// Shifts every subpage entry of the page up by one and gives the infopage, which is the
		// last entry, the first subpage's old number. Example: subpages 3 and 4, then infopage 5,
		// become subpages 4 and 5 and infopage 3. Label and bibitem entries in the range are not
		// shifted.
		int actualInfopageNodeNumber = -1;	// Node number of the first subpage, -1 if none was found.
		for(int i = beginOfPageInVector;i < labels.size();i++){
			// If element is subpage increase node number.
			if(types.get(i).toString().equals("subpage")){
				// Save the node number of the first subpage.
				if(actualInfopageNodeNumber == -1)
					actualInfopageNodeNumber = Integer.parseInt(values.get(i).toString());
				values.set(i, ""+(Integer.parseInt(values.get(i).toString())+1));
			}
			// If end of page is found.
			if(i == labels.size()-1){
				// If a subpage was found.
				if(actualInfopageNodeNumber != -1){
					values.set(i, ""+actualInfopageNodeNumber);
				}
			}
		}
	} // Method correctNodeNumbers.

	/**
	<p><b>getValueForLabel:</b> Get value for label of the given type.
	@param label The label to look up.
	@param type The command which is expected to contain the label.
	@return The value (e.g. page number) or "-1" if not found.
	*/
	public String getValueForLabel(String label, String type){
		// Labels may repeat across types; the first entry whose type matches wins.
		for(int pos = 0;(pos = labels.indexOf(label, pos)) != -1;pos++){
			if(types.get(pos).equals(type)){
				String value = values.get(pos).toString();
				// If bibitem command.
				if((type.equals("bibitem"))&&(value.indexOf("|") != -1))
						return value.substring(0, value.indexOf("|"));
					else
						return value;
			}
		}
		return "-1";
	} // Method getValueForLabel.

	/**
	<p><b>getNumberForLabel:</b> Get the table entry number of a label among all labels of the given type.
	@param label The label to look up.
	@param type The command which is expected to contain the label.
	@return The table entry number (e.g. bibitem number) or -1 if not found.
	*/
	public int getNumberForLabel(String label, String type){
		int retNumber = 0; // Counts table entries of types.
		// Counts only entries of the given type in list order, so the result is 1-based. Example:
		// the third bibitem returns 3.
		for(int pos = 0;(pos = types.indexOf(type, pos)) != -1;pos++){
			retNumber++;
			if(labels.get(pos).equals(label))
				return retNumber;
		}
		return -1;
	} // Method getNumberForLabel.

	/**
	<p><b>getBibitemEntryForLabel:</b> Get bibitem's entry for label, e.g. for \cite[entry]{label}.
	@param label The label to look up.
	@return The bibitem's entry.
	*/
	public String getBibitemEntryForLabel(String label){
		for(int pos = 0;(pos = labels.indexOf(label, pos)) != -1;pos++){
			if(types.get(pos).equals("bibitem")){
				String value = values.get(pos).toString();
				// An empty entry, as in "node|", falls through to the bibitem's number.
				if(value.indexOf("|") != -1){	// If bibitem entry was set.
					value = value.substring(value.indexOf("|")+1);
					if(!value.equals(""))
						return MPLatexHTMLWriter.convert(value);	// Convert LaTeX to HTML if contains LaTeX commands.
				}
				// Uses the same 1-based position as getNumberForLabel.
				return new StringBuffer().append(getNumberForLabel(label, "bibitem")).toString();
			}
		}
		return "-1";
	} // Method getBibitemEntryForLabel.

	/**
	<p><b>getColorForLabel:</b> Translates color definition labels to Java colors.
	@param label The label to look up.
	@return The Java color or <code>null</code> if color can't be found.
	*/
	public Color getColorForLabel(String label){
		int pos = 0;
		// Search definecolor with correct label.
		for(pos = 0; pos < definecolorElements.size(); pos++){
			// The first rgb definition with this label is used.
			if((((MPElement)definecolorElements.get(pos)).parameter[0].equals(label))&&(((MPElement)definecolorElements.get(pos)).parameter[1].trim().toLowerCase().equals("rgb")))
				break;
		}
		// pos equals the size only when the loop ended without a match.
		if(pos >= definecolorElements.size())
			return null;
		// Now we have position of definecolor with correct label.
		try{
			// rgbToHex returns "000000" for input it cannot turn into six digits, so such a
			// definition gives black rather than null.
			String hexColorString = rgbToHex(((MPElement)definecolorElements.get(pos)).parameter[2]);	// Convert rgb value to hex.
			int red = Integer.parseInt(hexColorString.substring(0, 2),16);				// Get hex values for red...
			int green = Integer.parseInt(hexColorString.substring(2, 4),16);			// Get hex values for green...
			int blue = Integer.parseInt(hexColorString.substring(4, 6),16);				// Get hex values for blue...
			return new Color(red, green, blue);
		}catch(Exception e){ return null; }	// Color definition is invalid!
	} // Method getColorForLabel.

	/**
	<p><b>getLabelForColor:</b> Translates Java colors to color definition labels (if color definition with label exists).
	@param color The Java color to look up.
	@return The color label or "" if color can't be found.
	*/
	public String getLabelForColor(Color color){
		int pos = 0;
		// If definecolor exists return its label, if not exists return ""
		// Get colors' rgb values and round to 2 decimal places (for having its value between 0.0...1.0).
		int red = color.getRed();
		// Both sides are rounded to two decimals before comparing, so a color stored by addColor
		// matches again. Example: 229/255 = 0.898 and 230/255 = 0.902 both become 0.9 and map to
		// the same label.
		float redFloat = (float) (1.0 * (int)Math.round(1.0 * red/255.0 *100.00)/100.00);
		int green = color.getGreen();
		float greenFloat = (float) (1.0 * (int)Math.round(1.0 * green/255.0 *100.00)/100.00);
		int blue = color.getBlue();
		float blueFloat = (float) (1.0 * (int)Math.round(1.0 * blue/255.0 *100.00)/100.00);
		// Search definecolor with correct rgb value.
		for(pos = 0; pos < definecolorElements.size(); pos++){
			if(((MPElement)definecolorElements.get(pos)).parameter[1].trim().toLowerCase().equals("rgb")){
				int redLabel, greenLabel, blueLabel;
				float redLabelFloat, greenLabelFloat, blueLabelFloat;	// Get float value. (Round to 2 decimal places (for having its value beween 0.0...1.0)).
				// Check color label of MPElement for correct format.
				try{
					String hexColorString = rgbToHex(((MPElement)definecolorElements.get(pos)).parameter[2]);	// Convert rgb value to hex.
					redLabel = Integer.parseInt(hexColorString.substring(0, 2),16);				// Get hex values for red...
					redLabelFloat = (float) (1.0 * (int)Math.round(1.0 * redLabel/255.0 *100.00)/100.00);	// Full MPElement color definition (e.g. 0.904 -> 0.90).
					greenLabel = Integer.parseInt(hexColorString.substring(2, 4),16);			// Get hex values for green...
					greenLabelFloat = (float) (1.0 * (int)Math.round(1.0 * greenLabel/255.0 *100.00)/100.00);	// Full MPElement color definition (e.g. 0.904 -> 0.90).
					blueLabel = Integer.parseInt(hexColorString.substring(4, 6),16);			// Get hex values for blue...
					blueLabelFloat = (float) (1.0 * (int)Math.round(1.0 * blueLabel/255.0 *100.00)/100.00);	// Full MPElement color definition (e.g. 0.904 -> 0.90).
				}catch(Exception e){ return ""; }	// Color definition is invalid!
				// Compare color with current MPElement color definition.
				if((redFloat == redLabelFloat)&&(greenFloat == greenLabelFloat)&&(blueFloat == blueLabelFloat))
					return ((MPElement)definecolorElements.get(pos)).parameter[0];	// Return color label.
			}
		}
		return "";	// Color label when not found.
	} // Method getLabelForColor.

	
	/**
	<p><b>addColor:</b> Inserts a new color into the definecolor library if it doesn't exist yet.
	@param color The color to be inserted.
	*/
	public void addColor(Color color){
		// A color whose rounded value already exists is not added a second time.
		if(getLabelForColor(color).equals("")){	// Add definecolor if it doesn't already exist.
			MPElement element = new MPElement(mainFrame, "definecolor");
			// suggestLabel reads labels, which are only empty before the first scan.
			if(labels.size() == 0)
				getLabeledElements();	// Fill labels so a free label can be suggested.
			element.parameter[0] = suggestLabel("definecolor");
			element.parameter[1] = "rgb";
			// Get colors' rgb values and round to 2 decimal places (for having its value beween 0.0...1.0).
			int red = color.getRed();
			float redFloat = (float) (1.0 * (int)Math.round(1.0 * red/255.0 *100.00)/100.00);
			int green = color.getGreen();
			float greenFloat = (float) (1.0 * (int)Math.round(1.0 * green/255.0 *100.00)/100.00);
			int blue = color.getBlue();
			float blueFloat = (float) (1.0 * (int)Math.round(1.0 * blue/255.0 *100.00)/100.00);
			// Float text form. Example: blue becomes "0.0,0.0,1.0".
			element.parameter[2] = redFloat+","+greenFloat+","+blueFloat;
			definecolorElements.add(element);
			// Rebuilds the lists so the new label counts as taken for the next suggestion.
			getLabeledElements();
		}
	} // Method addColor.

	/**
	<p><b>rgbToHex:</b> Translates a rgb value (e.g. 0.678, 0.5, 1) to a hexadecimal color value (e.g. ADFF00).
	@param rgbString The current rgb value, e.g. 0.55.
	*/
	private String rgbToHex(String rgbString){
		// Expects three comma-separated values in 0..1, each scaled by 255 and rounded. Example:
		// "0.678, 0.5, 1" gives 173, 128 and 255, which is "ad80ff". toHexString gives lower case,
		// while predefColors are upper case; callers parse with radix 16, so either works.
		int pos; // Save comma position.
		String definecolorHex = ""; // Hex value.
		String definecolorString = rgbString; // Current definecolor (rgb).
		String definecolorHexSubstring; // Appended color (rgb) values.

		try{
			// Convert the values before the first two commas (red and green).
			for(int i = 0;i < 2;i++){
				if((pos = definecolorString.indexOf(",")) != -1){
					definecolorHexSubstring = Integer.toHexString((int)Math.round(Double.parseDouble(definecolorString.substring(0, pos).trim())*255));
					if(definecolorHexSubstring.length() == 1) // Add leading 0 if decimal value < 16.
						definecolorHex += "0";
					definecolorHex += definecolorHexSubstring;
					definecolorString = definecolorString.substring(pos+1);	// Get rgb value after comma.
				}
			}
			// Return last color value (blue).
			definecolorHexSubstring = Integer.toHexString((int)Math.round(Double.parseDouble(definecolorString.trim())*255));
			if(definecolorHexSubstring.length() == 1) // Add leading 0 if decimal value < 16.
				definecolorHex += "0";
			definecolorHex += definecolorHexSubstring;
		}catch(Exception e){ }	// If not a correct RGB value, return 000000
		// Any parse failure or wrong digit count gives black, so callers can always take
		// substrings up to index 6.
		if(definecolorHex.length() != 6)
			definecolorHex = "000000";
		return definecolorHex;
	} // Method rgbToHex.

	/**
	<p><b>getLabels:</b> <{@link #getLabeledElements() getLabeledElements} (subroutine)> - Checks for labels in current {@linkplain #txt text/parameter} and adds it to the elements vector.
	@param nodeNumber Current node number as integer (as string), or subpage reference.
	*/
	private void getLabels(MPElement element, String nodeNumber){
		// Index -1 stands for the element's text; then each parameter is scanned. None of them may
		// be null.
		for(int i = -1;i < element.numOfParameters;i++){
			// Take text or parameter.
			if(i == -1)
				txt = element.text;
			else
				txt = element.parameter[i];
			// txt only shrinks, both here and in getLabelInBracketsOneLine, so the loop ends.
			while(txt.indexOf("\\") != -1){
				txt = txt.substring(txt.indexOf("\\")+1);
				// Digits and operators end the command name. Example: "\label2{x}" reads as
				// command "label".
				StringTokenizer st = new StringTokenizer(txt, " {}\n\t()_[]\\,;<>+-*/=^0123456789|?$");	// Used delimiters: space, {, }, newline, tab, (, ), _, [, ], \,.
				if(st.hasMoreTokens()){
					String command = st.nextToken();
					if((command.equals("label"))||(command.equals("bibitem"))||(command.equals("bibitemNew"))){
						// Takes the next {...} anywhere after the command, not only the one right
						// after it.
						String label = getLabelInBracketsOneLine(); // Get corresponding label.
						if(!label.equals("")){
							labels.add(label);					// Add to label vector.
							if(!command.equals("bibitemNew"))	// Add to type vector.
								types.add(command);
							else
								types.add("bibitem");
							if(!command.equals("bibitemNew"))	// Add to value vector.
								values.add(nodeNumber);
							else
								values.add(nodeNumber+"|"+getLabelInBracketsOneLine()); // Add entry (following the bibitem's label in {}).
						}
					}
				}
			}
		}
	} // Method getLabels.

	/**
	<p><b>getLabelInBracketsOneLine:</b> <{@link #getLabels(MPElement, String) getLabels} (subroutine)> - Reads the text within the next curly brackets and cuts it from {@linkplain #txt txt}.
	@return The text within the brackets (label name).
	*/
	private String getLabelInBracketsOneLine(){
		String retString = "";

		// With no "{", txt is left unchanged.
		if(txt.indexOf("{") == -1){
				System.out.println("Kein Parameter vorhanden!");
				return "";
		}
		// Moving past "{" is what lets the scanning loop in getLabels make progress.
		txt = txt.substring(txt.indexOf("{")+1);	// Take string from first "{" (not considering "\" as escape character because there are no special characters allowed in labels, so it works if there is "\{").
		if(txt.indexOf("}") == -1){							// Found no closing curly brackets.
			System.out.println("Klammer fehlt!");
			return "";
		}
		else{												// Found closing curly brackets.
			// Stops at the first "}". Example: "label{a}b" returns "a" and leaves "b".
			retString = txt.substring(0, txt.indexOf("}"));	// Take string until "}".
			txt = txt.substring(txt.indexOf("}")+1);		// Cut actual parameter from String.
		}
		return retString;
	} // Method getLabelInBracketsOneLine.

	/**
	<p><b>suggestLabel:</b> Check if the suggested label for this label type is existing and return a not yet used label.
	@param elementType The type of instruction (\label{}, slideshow...)
	@return The suggested label.
	*/
	public String suggestLabel(String elementType){
		String retString;

		// Select correct suggestion string.
		if(elementType.equals("slideshowScript"))
			retString = "slideshow";
		else if(elementType.equals("definecolor"))
			retString = "color";
		else if(elementType.equals("infopage"))
			retString = "info";
		else
			retString = elementType;
		// Add digit to suggestion string until new label is found.
		int i = 1;
		// Checks labels of all types, not just this one, and uses the lists from the last scan.
		// Example: with color1 and color2 taken, color3 is returned.
		while(labels.indexOf(retString+i) != -1){
			i++;
		}
		return retString+i;
	} // Method suggestLabel.

	/**
	<p><b>addPredefinedColors:</b> <{@link #getLabeledElements() getLabeledElements} (subroutine)> - Adds the predefined color labels and their values.
	*/
	private void addPredefinedColors(){
		// predefLabels and predefColors must have the same length and order.
		for(int i = 0;i < predefLabels.length;i++){
			labels.add(predefLabels[i]);
			types.add("definecolor");
			values.add(predefColors[i]);
		}
	} // Method addPredefinedColors.
	
	/**
	<p><b>resetDefinecolorElements:</b> Recreates the colors defined with definecolor.
	*/
	public void resetDefinecolorElements(){
		// The predefined colors are placed at indices 0 to 4; setColorChooserRecentColors skips
		// exactly that many.
		definecolorElements.removeAllElements();
		for(int i = 0;i < predefLabels.length;i++){
			MPElement element = new MPElement(mainFrame, "definecolor");
			element.parameter[0] = predefLabels[i];
			element.parameter[1] = "rgb";
			String hexColorString = predefColors[i];
			int red = Integer.parseInt(hexColorString.substring(0, 2),16);				// Get hex values for red...
			// Example: FF gives 255/255 = 1.0 and 00 gives 0.0, so red is stored as "1.0,0.0,0.0".
			float redFloat = (float) (1.0 * (int)Math.round(1.0 * red/255.0 *100.00)/100.00);
			int green = Integer.parseInt(hexColorString.substring(2, 4),16);			// Get hex values for green...
			float greenFloat = (float) (1.0 * (int)Math.round(1.0 * green/255.0 *100.00)/100.00);
			int blue = Integer.parseInt(hexColorString.substring(4, 6),16);				// Get hex values for blue...
			float blueFloat = (float) (1.0 * (int)Math.round(1.0 * blue/255.0 *100.00)/100.00);
			element.parameter[2] = redFloat+","+greenFloat+","+blueFloat;
			definecolorElements.add(element);
		}
	} // Method resetDefinecolorElements.

	/**
	<p><b>defineOwnLabel:</b> Ask for user-defined label for each label type.
	@param component Calling component.
	@param labeledElementType The type of instruction (\label{}, slideshow...)
	@return The chosen label, or the suggested label if cancelled.
	*/
	public String defineOwnLabel(Component component, String labeledElementType){
		String suggestedLabel = suggestLabel(labeledElementType);
		String label = suggestedLabel;
		// Repeats until the user gives an unused label of ASCII letters and digits, or cancels. An
		// empty input prompts again without a message.
		while(true){
			// The last input is shown again as the default value.
			label = JOptionPane.showInputDialog(component, mainFrame.loc("Please choose a Label that describes the ")+mainFrame.loc(mainFrame.mplCommands.tooltip[mainFrame.mplCommands.getCommandIndex(labeledElementType)]), label);
			if(label == null)
				return suggestedLabel;	// Return default suggestion if window is cancelled.
			else if(labels.indexOf(label) != -1)
				JOptionPane.showMessageDialog(component, mainFrame.loc("Label is already existing!\nPlease choose another one."));
			else if(!label.equals("")){
				boolean correctLabelFormat = true;
				char[] labelChars = label.toCharArray();	// Check correct format.
				for(int i = 0;(i < labelChars.length)&&(correctLabelFormat == true);i++){
					if((labelChars[i] >= '0')&&(labelChars[i] <= '9'))	// 0-9
						continue;
					if((labelChars[i] >= 'a')&&(labelChars[i] <= 'z'))	// a-z
						continue;
					if((labelChars[i] >= 'A')&&(labelChars[i] <= 'Z'))	// A-Z
						continue;
					correctLabelFormat = false;		// Incorrect format.
					break;
				}
				if(correctLabelFormat)
					break;
				else
					JOptionPane.showMessageDialog(component, mainFrame.loc("Labels may only consist of Letters (excluding umlauts) and Digits!"));
			}
		}
		return label;
	} // Method defineOwnLabel.

	/**
	<p><b>setColorChooserRecentColors:</b> Set last created colors as recent colors for color chooser. 
	*/
	public void setColorChooserRecentColors(){
		try{
			// Get used "recentSwatchPanel" instance (private).
			Field field = mainFrame.stybPanel.colorChooser.getChooserPanels()[0].getClass().getDeclaredField("recentSwatchPanel");
			field.setAccessible(true);
			Object obj = field.get(mainFrame.stybPanel.colorChooser.getChooserPanels()[0]);
			// Get "setMostRecentColor" method and parameter field.
			Class [] cs = new Class[1];
			Class c = obj.getClass();
			cs[0] = Color.class;	// Needed for "getDeclaredMethod".
			Method m = c.getDeclaredMethod("setMostRecentColor", cs);
			m.setAccessible(true);
			// Call "setMostRecentColor" to add user-defined colors in color options panel.
			for(int i = predefColors.length;i < definecolorElements.size();i++){
				MPElement element = (MPElement)definecolorElements.get(i);
				if(!element.parameter[1].equals("rgb"))	// Stop at the first color which is not rgb.
					break;
				String hexColorString = rgbToHex(element.parameter[2]);	// Convert rgb value to hex.
				int red = Integer.parseInt(hexColorString.substring(0, 2),16);				// Get hex values for red...
				int green = Integer.parseInt(hexColorString.substring(2, 4),16);			// Get hex values for green...
				int blue = Integer.parseInt(hexColorString.substring(4, 6),16);				// Get hex values for blue...
				// Each call makes this color the most recent, so the last definition shown ends up
				// first.
				m.invoke(obj, new Color[] {new Color(red, green, blue)});
			}
		}
		catch(Exception e){ }
	} // Method setColorChooserRecentColors.
	
} // Class LabeledElements.
