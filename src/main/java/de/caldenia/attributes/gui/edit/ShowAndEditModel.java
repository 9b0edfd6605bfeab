/*
 * Shows one column per attribute name and one row per node or edge of a network's graph, with each
 * cell wrapping the attribute and the item in a DisplayableAttributeValue. The only entry point is
 * update(): it stores the network, sorts the names, copies the graph's items into an array and
 * fires a structure or data change. Every read, write and editability check looks the attribute up
 * again through the network's attribute manager for the model's scope. With no network, there are
 * no rows and every cell returns null and is not editable.
 */
package de.caldenia.attributes.gui.edit;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeNameComparator;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.selection.gui.DisplayableAttributeValue;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.table.AbstractTableModel;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.ItemCursor;

public class ShowAndEditModel<GraphItem> extends AbstractTableModel {
	private static final String[] NO_ATTRIBUTES = new String[0];
	/**
	 * Empty item array used when there is no network; it is created as an Object[] and cast, so
	 * its runtime element type is Object.
	 */
	private final GraphItem[] NO_ITEMS = (GraphItem[]) new Object[0];

	private final AttributeScope scope;
	private String[] attributes = NO_ATTRIBUTES;
	private GraphItem[] items = NO_ITEMS;
	private Network network;

	public ShowAndEditModel(AttributeScope scope) {
		this.scope = scope;
	}

	public void update(Collection<String> attributes, Network visibleNetwork,
			boolean structureChanged, boolean onlySelectedItems) {
		network = visibleNetwork;
		if (attributes != null) {
			// The sorted copy sets the column order, so names passed in any order appear ordered
			// by AttributeNameComparator.
			String[] a = attributes.toArray(NO_ATTRIBUTES);
			Arrays.sort(a, new AttributeNameComparator());
			this.attributes = a;
		} else {
			this.attributes = NO_ATTRIBUTES;
		}
		// Must run after network is assigned, because getItems reads it; items are re-read on
		// every update, so the rows match the graph and its selection at call time.
		setItems(getItems(onlySelectedItems));
		// A structure change makes the JTable rebuild its columns, which is needed when the
		// attribute names change; otherwise only cell values are refreshed.
		if (structureChanged) {
			fireTableStructureChanged();
		} else {
			fireTableDataChanged();
		}
	}

	private ItemCursor getItems(boolean onlySelectedItems) {
		if (network == null) {
			return null;
		}
		Graph2D g2d = network.getGraph2D();
		// Only NODE and EDGE scopes are supported; any other scope throws.
		switch (scope) {
		case NODE:
			return onlySelectedItems ? g2d.selectedNodes() : g2d
					.nodes();
		case EDGE:
			return onlySelectedItems ? g2d.selectedEdges() : g2d
					.edges();
		default:
			throw new IllegalArgumentException("" + scope);
		}
	}

	private void setItems(ItemCursor data) {
		if (data == null) {
			items = NO_ITEMS;
		} else {
			// The array is sized from the cursor's size and then filled by walking the cursor
			// once.
			GraphItem[] ary = (GraphItem[]) new Object[data.size()];
			int i = 0;
			for (; data.ok(); data.next()) {
				ary[i++] = (GraphItem) data.current();
			}
			items = ary;
		}
	}

	@Override
	public int getColumnCount() {
		return attributes.length;
	}

	@Override
	public String getColumnName(int column) {
		if (column > attributes.length) {
			return null;
		}
		return attributes[column];
	}

	@Override
	public int getRowCount() {
		return items.length;
	}

	@Override
	public Object getValueAt(int row, int column) {
		AttributeInterface attribute = getAttribute(column);
		if (attribute == null) {
			return null;
		}
		Object item = getGraphItem(row);
		if (item == null) {
			return null;
		}
		return new DisplayableAttributeValue(attribute, item);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		AttributeInterface attribute = getAttribute(columnIndex);
		if (attribute == null) {
			return;
		}
		Object item = getGraphItem(rowIndex);
		if (item == null) {
			return;
		}
		// A non-null input that fails conversion (converts to null) is dropped without change,
		// while a null input sets the value to null.
		Object value = Helper4Attributes.convertTo(attribute.getType(), aValue);
		if (aValue != null && value == null) {
			return;
		}
		// The pre and post events bracket the write, and the finally block fires the post event
		// even if set throws.
		attribute.getManager().fireAttributeValuePreEvent();
		try {
			attribute.set(item, value);
		} finally {
			attribute.getManager().fireAttributeValuePostEvent();
		}
	}

	private AttributeInterface<GraphItem> getAttribute(int column) {
		if (column > attributes.length) {
			return null;
		}
		if (network == null) {
			return null;
		}
		return AttributeFactory.<AttributeManager<GraphItem>> getAttributeManager(network, scope)
				.getAttribute(attributes[column]);
	}

	private GraphItem getGraphItem(int row) {
		if (row > items.length) {
			return null;
		}
		return items[row];
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class<?> getColumnClass(int columnIndex) {
		return DisplayableAttributeValue.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		AttributeInterface attribute = getAttribute(columnIndex);
		if (attribute == null) {
			return false;
		}
		return attribute.isWriteable();
	}
}
