/*
 * Selection that always uses REPLACE mode and selects a preset set of items. setNewSelectedItems
 * must be called before applying, because the set is copied when the new selection is computed.
 */
package de.caldenia.selection;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.util.HashSet;
import java.util.Set;

/**
 * A selection that replaces the current selection with a given set of items.
 *
 * @param <GraphItem>
 */
public class SimpleSelection<GraphItem> extends Selection<GraphItem> {

	private HashSet<GraphItem> newSelectedItems;

	public SimpleSelection(AttributeStructure.AttributeScope scope) {
		super(scope);
	}

	@Override
	protected ApplyMode getApplyMode() {
		return ApplyMode.REPLACE;
	}

	public void setNewSelectedItems(HashSet<GraphItem> newSelectedItems) {
		this.newSelectedItems = newSelectedItems;
	}

	@Override
	protected Set<GraphItem> getNewSelectedItems(Network n, Set<GraphItem> candidateItems) {
		// Copying keeps retainAll from changing the caller's set. Because REPLACE candidates are
		// all items, this drops preset items that are not in the graph.
		HashSet<GraphItem> newSelected = new HashSet<GraphItem>(newSelectedItems);
		newSelected.retainAll(candidateItems);
		return newSelected;
	}

	
	@Override
	public void applyToNetwork(Network n) {
		// Only delegates to the base class.
		super.applyToNetwork(n);
	}

}
