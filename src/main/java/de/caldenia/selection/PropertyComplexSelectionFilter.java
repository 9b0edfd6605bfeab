/*
 * Tests each item by getting a value from a PropertySource and handing it to a ValueFilter. The
 * source receives the network that prepare stored.
 */
package de.caldenia.selection;

import de.caldenia.selection.match.ValueFilter;

public class PropertyComplexSelectionFilter<GraphItem, T, F extends ValueFilter<T>>
    extends ComplexSelectionFilter<GraphItem> {

	private final F filter;
	private final PropertySource<GraphItem, T> source;

	public PropertyComplexSelectionFilter(F filter, PropertySource<GraphItem, T> source) {
		super();
		this.filter = filter;
		this.source = source;
	}

	@Override
	public boolean accept(GraphItem gi) {
		// network is null outside prepare and cleanup, so the source sees whatever the surrounding
		// selection set.
		T val = source.getValue(gi, network);
		return filter.accept(val);
	}

	public F getFilter() {
		return filter;
	}
	
	public PropertySource<GraphItem, T> getSource() {
		return source;
	}
}
