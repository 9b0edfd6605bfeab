package de.caldenia.selection.filter.gui;

import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.selection.filter.NodeGroupHierarchyFilter;

/**
 * A dropdown menu for selecting the direction.
 */
public class NodeGroupHierarchySelector extends DropdownOptionItem<NodeGroupHierarchyFilter> {

	/**
	 * Construct a new selector.
	 */
	public NodeGroupHierarchySelector() {
		// The order of this array is the order in which the dropdown lists the four hierarchy
		// choices.
		super(new NodeGroupHierarchyFilter[] { NodeGroupHierarchyFilter.CHILD, NodeGroupHierarchyFilter.PARENT, NodeGroupHierarchyFilter.DESCENDANT,
				NodeGroupHierarchyFilter.ANCESTOR });
	}
}
