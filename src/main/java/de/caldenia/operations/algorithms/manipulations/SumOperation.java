package de.caldenia.operations.algorithms.manipulations;

import de.caldenia.attributes.DummyAttribute;

/**
 * Adds the values of n number input attributes and stores the result total into an output attribute.  
 * @param <GraphItem> The item the map should work on.
 */
public class SumOperation<GraphItem> extends CombineAttributes<GraphItem> {

	@Override
	protected Double getCombinedAttributeValue(Double val1, Double val2) {
		return val1 + val2;
	}

	@Override
	protected Integer getCombinedAttributeValue(Integer val1, Integer val2) {
		return val1 + val2;
	}


	/**
	 * The target map is returned unchanged; no per-item start value is set.
	 */
	@Override
	protected DummyAttribute<GraphItem, Object> initializeMap(
			DummyAttribute<GraphItem, Object> map, Iterable<GraphItem> itemsIterator) {
		return map;
	}

}
