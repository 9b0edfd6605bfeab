/*
 * Edits an Integer[] of cluster sizes as a table with one row, where each column holds one
 * cluster. Cells are OptionalValue pairs of a stored size, null when unset, and the default shown
 * in its place. IntArrayCellEditor opens a spinner for counts of 0 or more. IntArrayModel keeps
 * the array and replaces it with a copy on each edit, so the old array can be published unchanged.
 * The outer editor ties these parts to its option item and passes value and default updates to the
 * model.
 */
package de.caldenia.generators.gui;

import de.caldenia.gui.tabs.option.IntegerOptionItem;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import org.calderio.graphml.editor.AutoCommitEditor;

class ClusterSizeArrayEditor extends AutoCommitEditor {
	private static class IntArrayCellEditor extends AbstractCellEditor
			implements TableCellEditor {
		private static final long serialVersionUID = 8475879107451800431L;

		private IntegerOptionItem spinner = new IntegerOptionItem(0, 0,
				Integer.MAX_VALUE);

		/**
		 * Remembered from the cell being opened, so getCellEditorValue can return it with the
		 * spinner's value.
		 */
		private Integer defaultValue;

		public Object getCellEditorValue() {
			return new OptionalValue<>(spinner.getValue(),
					defaultValue);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			@SuppressWarnings("unchecked")
			OptionalValue<Integer> optionalValue = (OptionalValue<Integer>) value;

			defaultValue = optionalValue.getDefaultValue();
			Object val = optionalValue.getValue();
			// An unset cell opens at the default. Once edited, it holds an explicit size.
			if (val == null) {
				val = defaultValue;
			}

			return spinner.getCellEditor().getTableCellEditorComponent(table,
					val, isSelected, row, column);
		}

	}
	
	private class IntArrayModel extends AbstractTableModel {

		private static final long serialVersionUID = 2054233827599901269L;

		/**
		 * One element per column. A null element means the size is unset and the default is shown
		 * instead.
		 */
		private Integer[] data;
		private int defaultEntry;

		public IntArrayModel() {

		}

		@Override
		public int getColumnCount() {
			return data != null ? data.length : 0;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return "";
		}

		@Override
		public int getRowCount() {
			return 1;
		}

		public Integer[] getValue() {
			return data;
		}

		/**
		 * The single row makes rowIndex irrelevant. Only the column picks the cluster.
		 */
		public OptionalValue<Integer> getValueAt(int rowIndex, int columnIndex) {
			Integer value = data != null ? data[columnIndex] : null;
			return new OptionalValue<>(value, defaultEntry);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Integer value = ((OptionalValue<Integer>) aValue).getValue();
			// A value counts as changed only if exactly one side is null or both are set and
			// differ. Storing an equal value fires no event.
			if (data[columnIndex] == null ^ value == null
					|| data[columnIndex] != null
					&& !data[columnIndex].equals(value)) {
				Integer[] oldData = data;
				// Copying before the write keeps oldData intact as the published old value.
				data = Arrays.copyOf(data, data.length);
				data[columnIndex] = value;
				fireTableCellUpdated(rowIndex, columnIndex);
				publishValueChange(oldData, data);
			}
		}

		public void setDefaultEntry(int value) {
			int oldDefault = defaultEntry;
			defaultEntry = value;
			if (oldDefault != value) {
				fireTableDataChanged();
			}
		}

		/**
		 * Installs the given array without copying. A different length changes the column count
		 * and needs a structure event. Listeners are told only if the contents differ.
		 */
		public void update(Object o) {
			Integer[] value = (Integer[]) o;
			Integer[] oldValue = data;
			data = value;
			if ((oldValue == null ? 0 : oldValue.length) != (value == null ? 0
					: value.length)) {
				fireTableStructureChanged();
			} else {
				fireTableDataChanged();
			}
			if (!Arrays.equals(oldValue, value)) {
				publishValueChange(oldValue, value);
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return OptionalValue.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}
	}

	private JTable table;
	private IntArrayModel model;
	private boolean undefined;

	public ClusterSizeArrayEditor(ClusterSizeOptionItem item) {
		super(item);
		model = new IntArrayModel();
		setDefaultEntry(item.getDefaultEntry());
		table = new JTable(model);
		table.setDefaultEditor(OptionalValue.class, new IntArrayCellEditor());
		table.setRowSelectionAllowed(false);
		table.setDefaultRenderer(OptionalValue.class,
				new OptionalValueCellRenderer());
		table.putClientProperty("terminateEditOnFocusLost", true);
		setAutoAdopt(true);
	}

	@Override
	public Integer[] getValue() {
		// Commits a running spinner edit, so the returned array holds the last typed size.
		TableCellEditor cellEditor = table.getCellEditor();
		if (cellEditor != null) {
			cellEditor.stopCellEditing();
		}
		return model.getValue();
	}

	@Override
	public boolean isEnabled() {
		return table.isEnabled();
	}

	@Override
	public boolean isValueUndefined() {
		return undefined;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (table.isEnabled() != enabled) {
			table.setEnabled(enabled);
			publishEnabledChange(!enabled, enabled);
		}
	}

	@Override
	public void setValue(Object value) {
		model.update(value);
	}

	public void setDefaultEntry(int entry) {
		model.setDefaultEntry(entry);
	}

	@Override
	public void setValueUndefined(boolean b) {
		if (b != undefined) {
			undefined = b;
			publishValueUndefinedChange(!b, b);
		}
	}

	@Override
	public JComponent getComponent() {
		return table;
	}

}
