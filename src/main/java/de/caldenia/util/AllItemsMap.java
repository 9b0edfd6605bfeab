package de.caldenia.util;

import de.caldenia.attributes.AttributeStructure;

import java.util.List;

/**
 * accessor for the values of graph items that also returns a list of all items
 *
 * @param <GraphItem> type of the graph items
 */
public interface AllItemsMap<GraphItem> {

	/**
	 * get the value of item
	 * @param item graph item
	 * @return value of item
	 */
	Object get(GraphItem item);
	
	/**
	 * get type of values
	 * @return type of values
	 */
	AttributeStructure.AttributeType getType();
	
	/**
	 * return all items this structure contains
	 * @return list of all items of this structure
	 */
	List<GraphItem> getAllItems();
}
