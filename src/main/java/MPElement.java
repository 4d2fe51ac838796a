/**
*
* MPElement stores all the parameters for one item (e.g. hot spot...)
*
*/

public class MPElement {

	/**
	 * May be null; mplCommands then stays null and commandPos stays -1, so no parameter defaults
	 * are set and toString returns "unknown command".
	 */
	TeachTool mainFrame;

	MPLatexCommands mplCommands;

	String type;
	
	/**
	 * Index of this type in mplCommands; -1 means no command matched or there is no mainFrame.
	 */
	int commandPos = -1;

	
	/**
	 * Both arrays always have 20 slots whatever the command's parameter count, and copy moves all
	 * 20.
	 */
	String[] parameter 	= new String[20],
			 didParameter 	= new String[20];
				  	   					   
	
	String text = "";
	
	/**
	 * Only limits which slots are checked for Points/Width/Height defaults; it becomes the
	 * command's parameter count when the type is known.
	 */
	int numOfParameters = 20;
	

	public MPElement(TeachTool mainFrameName, String typeName) {
		mainFrame = mainFrameName;
		type 			= typeName;

		if (mainFrame != null) {
			mplCommands = mainFrame.mplCommands;
			commandPos = mplCommands.getCommandIndex(type);
			if (commandPos != -1) {
				numOfParameters = mplCommands.parameter[commandPos].length;
			}
		}

		// set some parameters and defaults
		
		for (int i = 0; i < 20; i++) {
			
			parameter[i] 		= "";
			
			// get default size
			
			if ((mplCommands != null) && (commandPos != -1) && (i < numOfParameters)) {
				// The command's parameter name for slot i decides the default: "Points" starts at
				// "0", and Width or Height get a type-dependent size.
				if (mplCommands.parameter[commandPos][i].equals("Points")) {
					parameter[i] = "0";
				} else if (mplCommands.parameter[commandPos][i].equals("Width")) {
					setDefaultSize(i,"Width");
				} else if (mplCommands.parameter[commandPos][i].equals("Height")) {
					setDefaultSize(i,"Height");
				}
			}
			
			didParameter[i] 	= "";
		}
		
		// set default colour for layers:
		
		if (type.equals("layer")) {
			// Runs after the loop, so it overrides any default the loop put in slot 2 for a layer.
			parameter[2] = "#FFFFFF"; // white
		} else if (type.equals("displayEqn")) {
			parameter[4] = "\\mpb";	
		}
		
	}

	/**
	 * Writes the size as a string into the slot, e.g. type "mySlideshow" with "Width" gives "400".
	 * Slideshow/applet match case-insensitively anywhere in the type, while the other types must
	 * match exactly; unmatched types print a message and leave the slot "".
	 */
	private void setDefaultSize(int index, String direction) {
		int size;
		// no default size for puzzle and crossword
		if ((type.equals("puzzle")) || (type.equals("crossword"))) {
			return;
		} else if (type.equals("layer")) {
			size = 300;
		} else if ((type.toLowerCase().indexOf("slideshow") != -1) || (type.toLowerCase().indexOf("applet") != -1)) {
			if (direction.equals("Width")) size = 400;
			else size = 300;
		} else if ((type.equals("film")) || (type.equals("infopageref"))) {
			if (direction.equals("Width")) size = 200;
			else size = 200;
		} else if (type.equals("displayEqn")) {
			if (direction.equals("Width")) size = 150;
			else size = 80;
		} else if (type.equals("defineElement")) {
			if (direction.equals("Width")) size = 10;
			else size = 10;
		} else {
			System.out.println("Couldn't set default size for:"+type);
			return;
		}
		parameter[index] = ""+size;
	}
	
	// initialising with a copy of another element
	
	public MPElement(MPElement copyElement) {
		// commandPos and numOfParameters are resolved again from the type rather than taken from
		// copyElement.
		mainFrame = copyElement.mainFrame;
		
		type = copyElement.type;
		if (mainFrame != null) {
			mplCommands = mainFrame.mplCommands;
			commandPos = mplCommands.getCommandIndex(type);
			if (commandPos != -1) {
				numOfParameters = mplCommands.parameter[commandPos].length;
			}
		}
		copy(copyElement);
	}
	
	
	public String toString() {
		String strToDisplay;
		int pos;

		if (commandPos != -1) {
		
			// strToDisplay selects the label: an index of the parameter to show (0 or more), -1
			// for the tooltip, -2 for the raw text, -3 for a separator; any other value falls
			// through to "unknown command".
			if (mplCommands.strToDisplay[commandPos] >= 0) {
				strToDisplay = parameter[mplCommands.strToDisplay[commandPos]];
				strToDisplay = MPLatexTranslator.latexToText(strToDisplay, true, false, false, mainFrame, null);
				
				// Structure kinds fall back to their text when the chosen parameter is blank.
				if ((strToDisplay.trim().equals("")) 
					&& (mplCommands.kind[commandPos].indexOf("structure") == 0)) {
					
					// print a few words of the text of the structr. element
					strToDisplay = MPLatexTranslator.latexToText(text, true, false, false, mainFrame, null);
						
				}
				strToDisplay = strToDisplay.replace('~',' ');
				// remove empty spaces
				strToDisplay = strToDisplay.trim();
				// Repeats until no double space remains, e.g. "a    b" becomes "a b".
				while ((pos = strToDisplay.indexOf("  ")) != -1) {
					strToDisplay =  strToDisplay.substring(0,pos) + " " + strToDisplay.substring(pos+2);
				}
				// Seven spaces stand in for an empty label.
				if (strToDisplay.equals("")) return "       ";
				// Keeps the first 21 characters and adds " ...".
				if (strToDisplay.length() > 21) {
					return strToDisplay.substring(0,21) + " ...";
				} else {
					return strToDisplay;
				}
			}
			
			
			if (mplCommands.strToDisplay[commandPos] == -1) {
				// return the tooltip
				return mainFrame.loc(mplCommands.tooltip[commandPos]);
			}
			
			
			if (mplCommands.strToDisplay[commandPos] == -2) {
				// display the text
				
				if ((text.equals(""))
					&& (mplCommands.kind[commandPos].indexOf("structure") == 0)) {
					return "       ";
				}
				
				// This branch shows the text without LaTeX conversion or trimming; only newlines
				// become spaces.
				if (text.replace('\n',' ').length() > 21) {
					return text.replace('\n',' ').substring(0,21) + " ...";
				} else {
					return text.replace('\n',' ');
				}

			}

			if (mplCommands.strToDisplay[commandPos] == -3) {
				return "--------------------";
			}
			
		} // commandPos != -1
		
		return "unknown command";
		
	}
	

	/**
	 * Copies type, all 20 slots of both arrays and text; commandPos, numOfParameters and
	 * mplCommands stay as they were.
	 */
	public void copy(MPElement cpEl) {
		type = cpEl.type;
		for (int i = 0; i < 20 ; i++) {
			parameter[i] 		= cpEl.parameter[i];
			didParameter[i] 	= cpEl.didParameter[i];
		}
		text = cpEl.text;
	}
	
	
}
