/*
 * Tests graph items by reading each item's value from an attribute and passing that value to an
 * AttributeMatcherFilter. prepare gets the attribute for the current network from the factory,
 * accept reads from it, and cleanup drops it again.
 */
package de.caldenia.selection;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.selection.match.AttributeMatcherFilter;

public class AttributeComplexSelectionFilter<GraphItem> extends ComplexSelectionFilter<GraphItem> {

	private final AttributeMatcherFilter<?, ?, ?> filter;
	private final AttributeFactory<AttributeInterface<GraphItem>> attribute;
	private AttributeInterface<GraphItem> attr;
	
	public AttributeComplexSelectionFilter(AttributeMatcherFilter<?, ?, ?> filter,
	    AttributeFactory<AttributeInterface<GraphItem>> attribute) {
		super();
		this.filter = filter;
		this.attribute = attribute;
	}

	@Override
	public void prepare(Network network) {
		attr = attribute.getAttribute(network);
		super.prepare(network);
	}

	@Override
	public boolean accept(GraphItem graphItem) {
		// attr is set only between prepare and cleanup, so accept must be called inside that
		// window.
		return filter.acceptObject(attr.get(graphItem));
	}

	@Override
	public void cleanup(Network n) {
		super.cleanup(n);
		attr = null;
	}
	
	public AttributeMatcherFilter<?, ?, ?> getFilter() {
		return filter;
	}

	
	public AttributeFactory<AttributeInterface<GraphItem>> getAttribute() {
		return attribute;
	}

}
