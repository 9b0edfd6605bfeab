package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.gui.tabs.ColorButton;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that edits a Color cell through a single shared color button.
 */
public class ColorTableEditor implements TableCellEditor {

	private final EventListenerList listeners = new EventListenerList();
	private final ColorButton colorButton = new ColorButton();

	public ColorTableEditor() {
		// Picking a color commits the edit at once, so the user does not need a separate confirm
		// step.
		colorButton.addColorChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				stopCellEditing();

			}

		});

	}

	/**
	 * This method is called when a cell value is edited by the user.
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Cell values must be Color instances; the same button is reused for every cell.
		colorButton.setColor((Color) value);
		return colorButton;
	}

	/**
	 * This tells the listeners the editor has canceled editing.
	 */
	@Override
	public void cancelCellEditing() {
		// A fresh event is sent to every registered listener; there is no editor state to reset.
		ChangeEvent changeEvent = new ChangeEvent(this);
		CellEditorListener[] ces = listeners.getListeners(CellEditorListener.class);
		for (CellEditorListener l : ces) {
			l.editingCanceled(changeEvent);
		}
	}

	/**
	 * Returns the value contained in the editor.
	 */
	@Override
	public Object getCellEditorValue() {
		return colorButton.getColor();
	}

	/**
	 * Every cell is editable.
	 */
	@Override
	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	/**
	 * Returns true if the editing cell should be selected, false otherwise.
	 */
	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	/**
	 * This tells the listeners the editor has ended editing.
	 */
	@Override
	public boolean stopCellEditing() {
		// Always ends editing successfully; no value is rejected.
		ChangeEvent changeEvent = new ChangeEvent(this);
		CellEditorListener[] ces = listeners.getListeners(CellEditorListener.class);
		for (CellEditorListener l : ces) {
			l.editingStopped(changeEvent);
		}	
		return true;
	}

	/**
	 * Adds a CellEditorListener to the listener list.
	 */
	@Override
	public void addCellEditorListener(CellEditorListener l) {
		listeners.add(CellEditorListener.class, l);
	}

	/**
	 * Removes a CellEditorListener from the listener list.
	 */
	@Override
	public void removeCellEditorListener(CellEditorListener l) {
		listeners.remove(CellEditorListener.class, l);
	}
}
