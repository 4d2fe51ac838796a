/*
 * Shows a list as a single-column table backed by a Vector, with buttons to move the selected
 * entry up or down, insert, remove and, optionally, clear all. Subclasses supply each row's text
 * through getNameForRow, create entries through insertItem and react to the selection through
 * showSelectedItem. The table model reads the vector at each call, so button actions edit the
 * vector directly and then rely on the table repainting. Selection changes, removals and clears
 * all pass through showSelectedItemSetButtons, which enables buttons from the selected row and the
 * vector size before calling showSelectedItem.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public abstract class TablePanel extends JPanel implements ActionListener {
	TeachTool mainFrame;
	
	/**
	 * Holds the caller's Vector reference, so insert, move, remove and clear change the caller's
	 * list itself.
	 */
	Vector tableVector;
	String tableColumnName;
	ImageIcon insertIcon;
	ImageIcon removeIcon;
	JTable table;
	JButton upButton, downButton, insertButton, removeButton, clearButton;
	
	
	public TablePanel(TeachTool mainFrame, 
			String tableColumnName, Vector tableVector, 
			ImageIcon insertIcon, ImageIcon removeIcon, boolean showClearButton) {
		
		this.mainFrame = mainFrame;
		
		this.tableColumnName = tableColumnName;
		this.tableVector = tableVector;
		this.insertIcon = insertIcon;
		this.removeIcon = removeIcon;
		
		setLayout(new BorderLayout(3,3));
		
		table = new JTable(new MyTableModel(this, tableColumnName));
		table.getSelectionModel().addListSelectionListener(new MyListSelectionListener());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(table), BorderLayout.CENTER);
		
		// add buttons
		JPanel buttonPanel = new JPanel(new GridLayout(4, 1, 0, 2));
		
		// add up and down buttons
		JPanel upDownPanel = new JPanel(new GridLayout(1,2));
		upButton = new JButton(new ImageIcon("images/up.gif"));
		upButton.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		upButton.setActionCommand("upButton");
		upButton.addActionListener(this);
		// Up, down and remove stay disabled until a row is selected and showSelectedItemSetButtons
		// enables them.
		upButton.setEnabled(false);
		upDownPanel.add(upButton);
		downButton = new JButton(new ImageIcon("images/down.gif"));
		downButton.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		downButton.setActionCommand("downButton");
		downButton.addActionListener(this);
		downButton.setEnabled(false);
		upDownPanel.add(downButton);
		buttonPanel.add(upDownPanel);
		
		insertButton = new JButton(mainFrame.loc("insert"), insertIcon);
		insertButton.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		insertButton.setActionCommand("insert");
		insertButton.addActionListener(this);
		buttonPanel.add(insertButton);
		removeButton = new JButton(mainFrame.loc("remove"), removeIcon);
		removeButton.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		removeButton.setActionCommand("remove");
		removeButton.addActionListener(this);
		removeButton.setEnabled(false);
		buttonPanel.add(removeButton);
		
		clearButton = new JButton(mainFrame.loc("clear"));
		// The clear button gets an icon only when the panel was given an insert icon.
		if(insertIcon!=null)
			clearButton.setIcon(new ImageIcon("images/sunImages/general/remove16.gif"));
		clearButton.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		clearButton.setActionCommand("clear");
		clearButton.addActionListener(this);
		// The clear button is always created and wired, even when not shown, so the enable calls
		// elsewhere in this class never meet a null field.
		if(showClearButton)  buttonPanel.add(clearButton);
		add(buttonPanel, BorderLayout.SOUTH);
		
	}
	
	public static class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		final TablePanel tablePanel;
		String colName;
		MyTableModel(TablePanel panel, String colName) {
			super();
			tablePanel = panel;
			this.colName = colName;
		}
		public int getColumnCount() {    return 1;    }
		public String getColumnName(int col) {    return colName;    }
		/**
		 * The row count is the vector's size at the moment of the call.
		 */
		public int getRowCount() {    return tablePanel.tableVector.size();    }
		/**
		 * The column index is ignored because there is only one column.
		 */
		public Object getValueAt(int row, int col) {    return tablePanel.getNameForRow(row);    }
	}
	abstract Object getNameForRow(int row);
	
	public class MyListSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			showSelectedItemSetButtons();
		}
	}
	
	abstract void showSelectedItem();
	
	// ------------------------------------------------------------------------------------
	// Event handling
	public void actionPerformed(ActionEvent e) {
		
		int selected=table.getSelectedRow();
		// Moves are not part of the insert/remove/clear chain below, so after a move control still
		// reaches the final scroll step.
		if(e.getActionCommand().equals("upButton")) {
			// Takes the entry out and puts it back one place earlier, e.g. [a,b,c] with row 2
			// selected becomes [a,c,b] with row 1 selected; the up button is enabled only when the
			// selected row is above 0.
			tableVector.add(selected-1, tableVector.remove(selected));
			table.setRowSelectionInterval(selected-1, selected-1);
		} else if(e.getActionCommand().equals("downButton")) {
			// The reverse of the up move; the down button is enabled only when the selected row is
			// not the last.
			tableVector.add(selected+1, tableVector.remove(selected));
			table.setRowSelectionInterval(selected+1, selected+1);
		}
		
		if(e.getActionCommand().equals("insert")) {
			
			// Emptiness is recorded before insertItem runs, because a successful insert grows the
			// vector.
			boolean isTableEmpty=false;
			if (tableVector.size()==0)
				isTableEmpty=true;
			int posToInsert=table.getSelectedRow();
			// Inserts after the selected row, otherwise at the end: with 3 entries and row 1
			// selected the position is 2, and with no selection it is 3.
			if(posToInsert!=-1 && posToInsert<tableVector.size())
				posToInsert++;
			else
				posToInsert=tableVector.size();
			
			if (insertItem(posToInsert))  // returns true if new item was inserted.
			{
				clearButton.setEnabled(true);
				if(!isTableEmpty) {
					// Selecting the new row fires the selection listener, which updates the
					// buttons.
					table.setRowSelectionInterval(posToInsert, posToInsert);
				} else {
					// On a table that was empty, row 0 is selected and the buttons are refreshed
					// explicitly.
					table.setRowSelectionInterval(0, 0);
					showSelectedItemSetButtons();
				}
			}
			
		} else if(e.getActionCommand().equals("remove")) { // delete selected item
			int posToRemove=table.getSelectedRow();
			if(posToRemove!=-1 && tableVector.size()>0) {
				// When the last of several rows is selected, the selection moves up first so it
				// stays in range after the vector shrinks: with 3 entries and row 2 selected, row
				// 1 is selected, then index 2 is removed.
				if(posToRemove==tableVector.size()-1 && tableVector.size()>1) //test if last item was selected
					table.setRowSelectionInterval(posToRemove-1, posToRemove-1);
				tableVector.remove(posToRemove);
				showSelectedItemSetButtons();
			}
			
		} else if(e.getActionCommand().equals("clear")) {	// delete all items
			tableVector.removeAllElements();
			showSelectedItemSetButtons();
		}
		
		// ensures that the selected row is visible in case it is out of sight
		table.scrollRectToVisible(new Rectangle(0, table.getSelectedRow()*table.getRowHeight(), 
				0, table.getSelectedRow()*table.getRowHeight()));
	}
	
	
	public void showSelectedItemSetButtons() {
		
		// Setting the row height to its current value makes the JTable resize and repaint, so rows
		// added or removed in the vector appear.
		table.setRowHeight(table.getRowHeight());
		
		int selectedRow=table.getSelectedRow();
		// A selection beyond the vector's end is treated like no selection.
		if (selectedRow!=-1 && tableVector.size()>selectedRow) {
			// Up is allowed everywhere except the first row, down everywhere except the last.
			if (selectedRow!=0)  upButton.setEnabled(true);
			else  		         upButton.setEnabled(false);
			if (selectedRow!=tableVector.size()-1)  downButton.setEnabled(true);
			else  		         downButton.setEnabled(false);
			removeButton.setEnabled(true);
		} else {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
		if (tableVector.size()==0)  clearButton.setEnabled(false);
		else                        clearButton.setEnabled(true);
		
		// The subclass hook runs only after the buttons match the current selection.
		showSelectedItem();
	} //showSelectedItemSetButtons
	
	abstract boolean insertItem(int position);
	
	/**
	 * Disabling clears the selection, which through the listener also disables up, down and
	 * remove; it also hides the table. Enabling turns clear on only when the vector has entries.
	 */
	public void setEnabled(boolean isEnabled) {
		if(!isEnabled) table.clearSelection();
		insertButton.setEnabled(isEnabled);
		if(tableVector.size()!=0 && isEnabled) clearButton.setEnabled(true);
		else clearButton.setEnabled(false);
		table.setVisible(isEnabled);
	}
	
}
