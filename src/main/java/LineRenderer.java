import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
<p><b>LineRenderer:</b> Renderer for tables which allows several lines within cells.
*/
public class LineRenderer extends JTextArea implements TableCellRenderer{
	
	private static final long serialVersionUID = 1L;

	private Color background, selectedBackground; 
	private Color foreground, selectedForeground; 
	private Font font;

	Font f;

	// Constructor.
	public LineRenderer(int minHeight){
		super();
		// Wrapping is needed so the preferred height grows with the text and can drive the row
		// height.
		super.setLineWrap(true);
		super.setEditable(false);
   		// Tabellenschriftart.
   		f = new Font("Helvetica", Font.PLAIN, 15);
		super.setWrapStyleWord(true);

		// Set font.
		setCellFont(f);
	} // Constructor.

	public void setCellFont(Font f){
		this.font = f; 
   	} // Method setCellFont.

	public void setCellBackground(Color bg){
		this.background = bg; 
   	} // Method setCellBackground.

   	public void setSelectedCellBackground(Color selBG){
   		this.selectedBackground = selBG; 
	} // Method setSelectedCellBackground.

	public void setCellForeground(Color fg){
		this.foreground = fg; 
	}	// Method setCellForeground.

	public void setSelectedCellForeground(Color selFG){
		this.selectedForeground = selFG; 
	}	// Method setSelectedCellForeground.

	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column){
		
		if(!isSelected){
			// Colors are set again on every call, so the red set for one-character text does not
			// carry over to the next cell.
			super.setForeground(foreground != null ? foreground : table.getForeground());
            super.setBackground(background != null ? background : table.getBackground());
         }
         else{
            super.setForeground(selectedForeground != null ? selectedForeground : table.getSelectionForeground());
            super.setBackground(selectedBackground != null ? selectedBackground : table.getSelectionBackground());
         }
         
         super.setFont(font != null ? font : table.getFont());
         super.setText((value == null) ? "" : value.toString());
         super.setEditable(false);

         int wort_laenge = super.getText().length(); //die Länge des Wortes ermitteln
        
         String text = super.getText(); // der vorliegende Text
         String temp = new String(text); // eine Kopie des Textes
         
         // Walks the text word by word, with words split at spaces, and stops at the first word
         // longer than 20 characters.
         int i = 2, j = 0, l = 0;

        // If there are some letters, look for a word longer than 20 characters.
         if(wort_laenge > 1){
	         j = text.indexOf(' ', i); 

	         do{
	           if(j == -1){
	             temp = text.substring(i);
	             l = temp.length(); // length of a line without ending in the text
	           }
	           else{
	             temp = text.substring(i, j);
	             l = temp.length(); // length of a line without ending in the text
	             i = j+1; // setting index new at the new row
	             j = text.indexOf(' ', i); //searching next blank (separator)
	           }
	         }while((j != -1)&&(l < 21));
         } // If there are some letters.

         // Long words are wrapped at character boundaries.
         if(l > 20){
              super.setWrapStyleWord(false);
         }
         else{
              super.setWrapStyleWord(true);
         }
         
		// Adjust size to the column width to get the needed height.
		setSize(table.getColumnModel().getColumn(column).getWidth()-1, getPreferredSize().height);
         
         int newHeight = getPreferredSize().height;
		 // Set row height for displaying all text.
		 if(table.getRowHeight(row) != newHeight)
			 table.setRowHeight(row, getPreferredSize().height);

		 // Text of exactly one character is shown in red.
		 if(wort_laenge == 1){
			 super.setForeground(Color.red);
		 }
         	return this;
	} // Method getTableCellRendererComponent.

} // Class LineRenderer.
