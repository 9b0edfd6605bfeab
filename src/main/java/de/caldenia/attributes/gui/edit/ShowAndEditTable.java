/*
 * Wraps ShowAndEditModel in a JTable inside a scroll pane and refreshes it from network set
 * events. Each event first commits any running cell edit, then calls model.update with the
 * attribute names and the set's network, or with nulls, which empties the table. Value and
 * selection changes of other scopes are ignored. Callers control editing through editEnabled and
 * the shared editor, and respectSelection limits rows to selected items from the next update on.
 */
package de.caldenia.attributes.gui.edit;

import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.option.AbstractCaldeniaOptionItemDummy;
import de.caldenia.gui.tabs.option.TableOptionItem;
import de.caldenia.selection.gui.DisplayableAttributeValue;
import de.caldenia.selection.gui.DisplayableAttributeValueCellRenderer;
import de.caldenia.selection.gui.NullableTableSorter;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

/**
 * Table showing attributes for each element of the active network set's
 * network. Shows nothing unless the set contains exactly one network. Editing
 * can be enabled.
 * 
 * @param <GraphItem>
 *            type of the shown graph elements
 */

@SuppressWarnings("unused")
public class ShowAndEditTable<GraphItem> extends AbstractCaldeniaOptionItemDummy {
	private static final Logger logger = Logger
			.getLogger(ShowAndEditTable.class);

	private final JScrollPane panel;
	private final ShowAndEditModel<GraphItem> model;
	private final Table table;
	private final NullableTableSorter sorter;
	private final AttributeScope scope;
	public boolean editEnabled;

	private Collection<String> attributes;

	private boolean editorCommitting;
	private final ShowAndEditEditor editor;

	// show only the selected items
	private boolean respectSelection;

	/**
	 * Constructor
	 * 
	 * @param scope
	 *            determines which type of attribute is shown
	 */
	public ShowAndEditTable(AttributeScope scope) {
		this.scope = scope;
		model = new ShowAndEditModel(scope);
		// One editor serves every cell through Table.getCellEditor; it must exist before the
		// table, because Table's constructor reads its height.
		editor = new ShowAndEditEditor(null);
		table = new Table(model);
		table.setPreferredScrollableViewportSize(TableOptionItem.MINIMUM_TABLE_SIZE);
		table.setRowSelectionAllowed(false);
		table.setDefaultRenderer(DisplayableAttributeValue.class,
				new DisplayableAttributeValueCellRenderer());
		sorter = new NullableTableSorter(model);
		table.setRowSorter(sorter);
		panel = new JScrollPane(table, 22, 30);
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	/**
	 * Exactly one network is required; zero or several networks, or no set, clear the table.
	 */
	private void update(boolean structureChanged) {
		if (activeNetworkSet == null
				|| activeNetworkSet.getNetworkCount() != 1) {
			model.update(null, null, structureChanged, respectSelection);
		} else {
			model.update(attributes, activeNetworkSet.getNetwork(0),
					structureChanged, respectSelection);
		}
	}

	public void setAttributes(Collection<String> attributes) {
		commitEditor();
		this.attributes = attributes;
		// A structure change is passed because the column set may differ.
		update(true);
	}

	@Override
	public void attributeValuesChanged(NetworkSet networkSet,
			Network activeNetwork, AttributeScope scope, String attribute) {
		if (scope == this.scope) {
			// Committing first writes a pending edit against the row and column it was started on,
			// before the model's rows and columns change.
			commitEditor();
			update(false);
		}
	}

	@Override
	public void selectionChanged(NetworkSet networkSet,
			Network activeNetwork, AttributeScope scope) {
		if (scope == this.scope) {
			commitEditor();
			update(false);
		}
	}

	@Override
	public void setActiveNetworkSet(NetworkSet networkSet) {
		commitEditor();
		super.setActiveNetworkSet(networkSet);
		// A null set clears the table here with a structure change.
		if (networkSet == null) {
			update(true);
		}
	}

	@Override
	protected void update(NetworkSet networkSet) {
		update(true);
	}

	private void commitEditor() {
		TableCellEditor editor = table.getCellEditor();
		// If stopping the edit leads back here, for example through the value events fired when
		// the model stores the value, the flag makes that nested call skip.
		if (editor != null && !editorCommitting) {
			editorCommitting = true;
			editor.stopCellEditing();
			editorCommitting = false;
		}
	}

	public void setAllowEditing(boolean allow) {
		// Only stored; Table reads it on each isCellEditable call, so it applies from the next
		// edit attempt.
		editEnabled = allow;
	}

	public void setEnableSetDefaultCheckbox(boolean enable) {
		editor.setEnableSetDefaultCheckbox(enable);
	}

	public void setRespectSelection(boolean respectSelection) {
		this.respectSelection = respectSelection;
	}

	/**
	 * A JTable that uses the shared editor and allows editing only when
	 * enabled
	 */
	private class Table extends JTable {

		public Table(AbstractTableModel model) {
			super(model);
			// Rows take the editor's height so the editor fits inside a row.
			setRowHeight(editor.getHeight());
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			if (editEnabled) {
				// Both this flag and the model's writeable check must allow the edit.
				return super.isCellEditable(row, column);
			} else {
				return false;
			}
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			// Row and column are ignored; every cell gets the same editor.
			return editor;
		}
	}
}
