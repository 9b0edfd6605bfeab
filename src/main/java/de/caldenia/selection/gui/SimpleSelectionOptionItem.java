/*
 * Shows one row per distinct value of the chosen attribute, with its item count, in a sortable
 * multi-select table; the item's value is the set of ticked values. The table model is rebuilt
 * when the attribute or the network set changes, or when attribute values in the same scope
 * change. During that rebuild an updating flag silences selection events. Ticked values map back
 * to graph items through the model, and they are saved to XML by their labels only.
 */
package de.caldenia.selection.gui;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.NetworkSetAwareCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.TableOptionItem;
import de.caldenia.gui.tabs.option.xml.CollectionDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.w3c.dom.Element;

public class SimpleSelectionOptionItem<GraphItem> extends NetworkSetAwareCaldeniaOptionItem<Set<DisplayableAttributeValue>> {

	private final GroupsTableModel<GraphItem> model;
	private final JTable table;
	private TableRowSorter<TableModel> sorter;
	private final AttributeStructure.AttributeScope scope;
	private final JScrollPane scrollPane;
	private AttributeFactory<AttributeInterface<GraphItem>> attribute;
	/**
	 * True only while update rebuilds the model, so the selection listener does not report the
	 * cleared rows as a user change.
	 */
	private boolean updating;

	public SimpleSelectionOptionItem(AttributeStructure.AttributeScope scope) {
		super();
		this.scope = scope;
		model = new GroupsTableModel<GraphItem>(scope);
		table = new JTable(model);
		table.setPreferredScrollableViewportSize(TableOptionItem.MINIMUM_TABLE_SIZE);
		sorter = new NullableTableSorter(model);
		table.setRowSorter(sorter);
		table.setDefaultRenderer(Object.class, new DisplayableAttributeValueCellRenderer());
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Waits for the final event of a drag, or of the batch that setValue makes, so
				// listeners hear a single change.
				if (table.getSelectionModel().getValueIsAdjusting()) {
					return;
				}
				if(updating){
					return;
				}
				fireListenersValueChanged(false);
			}
		});
		scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		table.setFillsViewportHeight(true);
	}
	
	@Override
	public JComponent getComponent() {
		return scrollPane;
	}

	@Override
	public boolean setValue(Set<DisplayableAttributeValue> value) {
		ListSelectionModel select = table.getSelectionModel();
		select.setValueIsAdjusting(true);
		select.clearSelection();
		for (int i = 0; i < model.getRowCount(); i++) {
			// Rows are walked in view order and mapped to model order, because sorting can reorder
			// them; the selection model works in view indices.
			if (value.contains(model.getGroupNameAt(sorter.convertRowIndexToModel(i)))) {
				select.addSelectionInterval(i, i);
			}
		}
		select.setValueIsAdjusting(false);
		return true;
	}

	@Override
	public Set<DisplayableAttributeValue> getValue() {
		// A TreeSet removes duplicates with compareTo rather than equals, so ticked values are
		// told apart by their comparison keys.
		Set<DisplayableAttributeValue> selected = new TreeSet<DisplayableAttributeValue>();
		for (int i : table.getSelectedRows()) {
			selected.add(model.getGroupNameAt(sorter.convertRowIndexToModel(i)));
		}
		return selected;
	}

	@Override
	public void attributeValuesChanged(NetworkSet set, Network source, AttributeStructure.AttributeScope scope, String att) {
		if(this.scope != scope) return;
		update(set);
	}

	@Override
	protected void update(NetworkSet set) {
		updating = true;
		model.setAttribute(attribute, set);
		updating = false;
	}

	public HashSet<GraphItem> getItems(){
		HashSet<GraphItem> set = new HashSet<GraphItem>();
		for(DisplayableAttributeValue value : getValue()){
			// A value that is not a group in the model, such as a label loaded from XML that no
			// longer occurs, adds no items.
			set.addAll(model.getItemsForAttributeValue(value));
		}
		return set;	
	}

	@Override
	public CaldeniaOptionItemDeSerializer<Set<DisplayableAttributeValue>> getDeSerializer() {
		return new CollectionDeSerializer.SetDeSerializer<DisplayableAttributeValue>(new CaldeniaOptionItemDeSerializer<DisplayableAttributeValue>() {
			
			public DisplayableAttributeValue loadFromXML(Element e) {
				// Only the label comes back, as a Text value; the original type and default status
				// are not stored.
				return new DisplayableAttributeValue(e.getTextContent());
			}
			
			public void storeToXML(Element e, DisplayableAttributeValue v) {
				e.setTextContent(v.getLabel());
			}
		});
	}

	public void setAttribute(AttributeFactory<AttributeInterface<GraphItem>> attribute) {
		this.attribute = attribute;
		// Rebuilds the table for the current network set with the new attribute.
		update(activeNetworkSet);
	}

}
