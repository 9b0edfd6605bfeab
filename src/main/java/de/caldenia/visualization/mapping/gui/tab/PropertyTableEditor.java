package de.caldenia.visualization.mapping.gui.tab;

import java.util.EventObject;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Combo-box based table cell editor. Subclasses must assign box before getCellEditorValue runs,
 * because it reads box directly.
 */
public abstract class PropertyTableEditor<Realizer> implements TableCellEditor {
	private final EventListenerList listeners = new EventListenerList();

	protected JComboBox<Realizer> box;

	/**
	 * Add an event listener for changes of the editor.
	 * 
	 * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	@Override
	public void addCellEditorListener(CellEditorListener list) {
		listeners.add(CellEditorListener.class, list);
	}

	@Override
	public void cancelCellEditing() {
		ChangeEvent evt = new ChangeEvent(this);
		// Every registered listener is told of the cancellation. The box selection is left as it
		// is.
		for (CellEditorListener list : listeners
				.getListeners(CellEditorListener.class)) {
			list.editingCanceled(evt);
		}
	}

	/**
	 * Get the value that has been set by this editor.
	 * 
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	@Override
	public Object getCellEditorValue() {
		return box.getSelectedItem();
	}

	/**
	 * Notifies all registered listeners that editing has stopped.
	 * 
	 * @see javax.swing.CellEditor#stopCellEditing()
	 */
	@Override
	public boolean stopCellEditing() {
		ChangeEvent evt = new ChangeEvent(this);
		for (CellEditorListener list : listeners
				.getListeners(CellEditorListener.class)) {
			list.editingStopped(evt);
		}
		// The stop is always accepted, and the selection is never validated.
		return true;
	}

	/**
	 * Remove an event listener for changes of the editor.
	 * 
	 * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
	 */
	@Override
	public void removeCellEditorListener(CellEditorListener list) {
		listeners.remove(CellEditorListener.class, list);
	}

	@Override
	public boolean isCellEditable(EventObject evt) {
		// Any event starts editing, whatever its kind.
		return true;
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	/**
	 * Hook for template changes. The default ignores them, so subclasses override it to react.
	 */
	public void templateChangeEvent(List<Realizer> template) {
		// do nothing here
	}
}
