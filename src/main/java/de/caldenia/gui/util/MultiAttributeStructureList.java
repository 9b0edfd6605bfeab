/*
 * Shows the available attribute factories in a scrollable list with multiple selection. The list's
 * value is the list of selected factories. getValue reads the selected indices, and setValue
 * selects every model entry found in the given collection. update saves the selection, lets the
 * superclass refresh for the new network set, and selects the saved entries again. Serialization
 * wraps the per-attribute deserializer in a list deserializer.
 */
package de.caldenia.gui.util;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.xml.CollectionDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

public class MultiAttributeStructureList<T extends AttributeStructure> extends
		AbstractAttributeStructureBox<JList, T, List<AttributeFactory<T>>> {

	private final JScrollPane scrollPane;
	{
		// Instance initializers run after the superclass constructor returns, so the scroll pane
		// wraps whatever box holds at that point.
		scrollPane = createScrollPane();
	}

	public MultiAttributeStructureList(AttributeStructure.AttributeScope scope,
			boolean allowNone, AttributeStructure.AttributeType... types) {
		super(scope, allowNone, types);
	}

	public MultiAttributeStructureList(AttributeStructure.AttributeScope scope,
			boolean allowNone, AttributeStructure.AttributeCategory c) {
		super(scope, allowNone, c);
	}

	private JScrollPane createScrollPane() {
		return new JScrollPane(box, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
	
	@Override
	public JComponent getComponent() {
		return scrollPane;
	}

	@Override
	protected JList createBox() {
		JList list = new JList(model);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Every selection change is passed to editingStoppedListener.
		list.addListSelectionListener(editingStoppedListener);
		return list;
	}

	@Override
	public List<AttributeFactory<T>> getValue() {
		JList list = box;
		List<AttributeFactory<T>> selected = new ArrayList<AttributeFactory<T>>();
		int[] selectedIndices = list.getSelectedIndices();
		for (int i : selectedIndices) {
			// An index at or beyond the model size is skipped rather than looked up.
			if (i < model.getSize()) {
				selected.add(model.getElementAt(i));
			}
		}
		return selected;
	}
	
	@Override
	public boolean hasValue(boolean noneValue) {
		// A list with nothing selected has no value, even when the superclass check passes.
		return super.hasValue(noneValue) && getValue().size() > 0;
	}

	@Override
	public boolean setValue(List<AttributeFactory<T>> value) {
		JList list = box;
		ListSelectionModel sm = list.getSelectionModel();
		sm.clearSelection();
		// A hash set makes each model entry check a single lookup. Matching depends on the
		// factories' equals and hashCode.
		Set<AttributeFactory<T>> toSelect = new HashSet<AttributeFactory<T>>(value);
		for (int i = 0; i < model.getSize(); i++) {
			if (toSelect.contains(model.getElementAt(i))) {
				// Each match is added as a one-item interval, so the matches need not be next to
				// each other.
				sm.addSelectionInterval(i, i);
			}
		}
		return true;
	}

	@Override
	public CaldeniaOptionItemDeSerializer<List<AttributeFactory<T>>> getDeSerializer() {
		return new CollectionDeSerializer.ListDeSerializer<>(getAttributeDeSerializer());
	}

	@Override
	protected void update(NetworkSet activeSet) {
		List<AttributeFactory<T>> oldVal = getValue();
		super.update(activeSet);
		// Saved entries that are no longer in the refreshed model simply stay unselected.
		setValue(oldVal);
	}
}
