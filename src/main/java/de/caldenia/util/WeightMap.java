package de.caldenia.util;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.AttributeValueManager;
import de.caldenia.attributes.DummyAttribute;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * A collection of objects with attached weights. <i>This is a read-only
 * implementation of an Attribute: no operation concerning the modification of
 * the collection (eg. setting, adding, removing) will actually succeed;
 * therefore no objects should be added to or removed from the collection
 * implementing it as this consistence would not necessarily be reflected in the
 * WeightMap's own.</i> Additionally, some methods carry ambiguous implications
 * and should be used carefully: getItemsCount and getItemsIterator do not
 * return items contained in the WeightMap, but in the collection it is attached
 * to.
 * 
 * 
 * @param <GraphItem>
 *            class representing a graph item such as node, edge, link, tuple,
 *            etc.
 */
public abstract class WeightMap<GraphItem> implements Attribute<GraphItem> {

	/**
	 * Message for every UnsupportedOperationException thrown by the mutators below.
	 */
	private final static String READONLY_ERROR = "attempt to modify a WeightMap";

	/**
	 * Supplies scope, item count and item iteration. Those calls describe the manager's items, not
	 * a collection held by this map.
	 */
	private final AttributeValueManager<GraphItem, ? extends Attribute<GraphItem>> manager;
	/**
	 * Subclasses can assign this field directly. From outside it cannot change, because setType
	 * always throws.
	 */
	protected AttributeType type;

	public WeightMap(
			AttributeValueManager<GraphItem, ? extends Attribute<GraphItem>> manager,
			AttributeType type) {
		this.manager = manager;
		this.type = type;
	}

	/**
	 * Returns the AttributeManager for this attribute.
	 * 
	 * @return the AttributeManager for this attribute
	 */
	@Override
	public AttributeValueManager<GraphItem, ? extends Attribute<GraphItem>> getManager() {
		return manager;
	}

	@Override
	public final boolean isWriteable() {
		// Fixed at false. The setters below throw whatever this returns.
		return false;
	}

	/**
	 * Has no effect and, unlike the other mutators, does not throw. isWriteable stays false.
	 */
	@Override
	public final void setWriteable(boolean isWriteable) {
	}

	/**
	 * @return the scope
	 */
	@Override
	public final AttributeScope getScope() {
		return manager.getScope();
	}

	/**
	 * Returns the count of items that the manager knows about. Together with
	 * <code>getItems</code> this is a protocol to iterate over all the items
	 * that have attribute value information.
	 * 
	 * @return the count of items that the manager could provide an attribute
	 *         for
	 * @see #getItemsIterator()
	 */
	@Override
	public final int getItemsCount() {
		return manager.getItemsCount();
	}

	/**
	 * Returns an iterable the iterator of which iterates over all items that
	 * have attribute value information. you can get the attribute value for each
	 * of these items, using <code>get(item)</code>.
	 * 
	 * @return the items has values information for
	 * @see #getItemsCount()
	 * @see #get(Object)
	 * @see #getDouble(Object)
	 * @see #getBool(Object)
	 * @see #getString(Object)
	 * @see #getList(Object)
	 * @see #getIntList(Object)
	 * @see #getDoubleList(Object)
	 * @see #getStringList(Object)
	 */
	@Override
	public final Iterable<GraphItem> getItemsIterator() {
		return manager.getItemsIterator();
	}

	/**
	 * Returns the distinct attribute values.
	 * 
	 * @param selectedOnly
	 *            <code>true</code> if only the selected items should be used,
	 *            provided that any are selected.
	 * @return the set of distinct attribute values
	 */
	@Override
	public final Set<Object> getDistinctValues(boolean selectedOnly) {
		// Equal values collapse to one entry. A null from get is kept as a single null element.
		HashSet<Object> result = new HashSet<Object>();
		Iterable<GraphItem> items = manager.getItemsIterator();
		// With selectedOnly but nothing selected, this falls back to all items. For example, an
		// empty selection yields the values of every item.
		if (selectedOnly) {
			Iterable<GraphItem> tmp = manager.getSelectedItemsIterator();
			// The probe creates a separate iterator, so the selected-items Iterable must be
			// iterable more than once.
			if (tmp.iterator().hasNext()) {
				items = tmp;
			}
		}
		for (GraphItem item : items) {
			result.add(get(item));
		}
		return result;
	}

	/**
	 * Always fails, since a WeightMap is read-only.
	 * 
	 * @param item
	 *            the item to set the value for
	 * @param value
	 *            the actual value
	 * @throws UnsupportedOperationException
	 *             always
	 */
	@Override
	public final void set(GraphItem item, Object value) {
		// Every mutator throws instead of writing, because a WeightMap is read-only.
		throw new UnsupportedOperationException(READONLY_ERROR);
	}

	@Override
	public final void set(DummyAttribute<GraphItem, ?> values) {
		throw new UnsupportedOperationException(READONLY_ERROR);
	}

	@Override
	public final void setBool(GraphItem item, boolean value) {
		throw new UnsupportedOperationException(READONLY_ERROR);
	}

	@Override
	public final void setDouble(GraphItem item, double value) {
		throw new UnsupportedOperationException(READONLY_ERROR);
	}

	@Override
	public final void setInt(GraphItem item, int value) {
		throw new UnsupportedOperationException(READONLY_ERROR);
	}

	@Override
	public final void setType(AttributeType type) {
		throw new UnsupportedOperationException(READONLY_ERROR);
	}

	@Override
	public final void setDefaultValue(Object defaultValue) {
		throw new UnsupportedOperationException(READONLY_ERROR);
	}

	@Override
	public final void setDescription(String description) {
		throw new UnsupportedOperationException(READONLY_ERROR);
	}

	@Override
	public final void setName(String name) {
		throw new UnsupportedOperationException(READONLY_ERROR);
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException(READONLY_ERROR);
	}

	/**
	 * Returns the value of the item as a list.
	 * 
	 * @param item
	 *            the item to get the value for
	 * @return the attribute value as a list
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final <T> List<T> getList(GraphItem item) {
		// The cast is unchecked. A non-list value fails here, but a wrong element type fails only
		// when the caller reads an element.
		return (List<T>) get(item);
	}

	/**
	 * Return the value of the <code>item</code>. Convenience method for
	 * <code>get(item, AttributeType.Text)</code>.
	 * 
	 * @param item
	 *            the item to get the value for
	 * @return the attribute value as a string
	 */
	@Override
	public final String getString(GraphItem item) {
		return (String) get(item, AttributeType.Text);
	}

	/**
	 * Return the value of the <code>item</code>. Convenience method for
	 * <code>get(item, AttributeType.Binary)</code>.
	 * 
	 * @param item
	 *            the item to get the value for
	 * @return the attribute value as a boolean
	 */
	@Override
	public final boolean getBool(GraphItem item) {
		// The Object is cast to Boolean and unboxed, so get must return a non-null Boolean.
		return (boolean) get(item, AttributeType.Binary);
	}

	/**
	 * Return the value of the <code>item</code>. Convenience method for
	 * <code>get(item, AttributeType.Integer)</code>.
	 * 
	 * @param item
	 *            the item to get the value for
	 * @return the attribute value as an int
	 */
	@Override
	public final int getInt(GraphItem item) {
		// The cast from Object goes through Integer, so a stored Double or Long throws
		// ClassCastException.
		return (int) get(item, AttributeType.Integer);
	}

	/**
	 * Return the value of the <code>item</code>. Convenience method for
	 * <code>get(item, AttributeType.Decimal)</code>.
	 * 
	 * @param item
	 *            the item to get the value for
	 * @return the attribute value as a double
	 */
	@Override
	public final double getDouble(GraphItem item) {
		// The cast goes through Double, so an Integer value throws ClassCastException rather than
		// widening.
		return (double) get(item, AttributeType.Decimal);
	}

	/**
	 * Return the value of the <code>item</code>. Convenience method for
	 * <code>get(item, AttributeType.IntegerList)</code>.
	 * 
	 * @param item
	 *            the item to get the value for
	 * @return the attribute value as a list of integers
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final List<Integer> getIntList(GraphItem item) {
		return (List<Integer>) get(item, AttributeType.IntegerList);
	}

	/**
	 * Return the value of the <code>item</code>. Convenience method for
	 * <code>get(item, AttributeType.DecimalList)</code>.
	 * 
	 * @param item
	 *            the item to get the value for
	 * @return the attribute value as a list of doubles
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final List<Double> getDoubleList(GraphItem item) {
		return (List<Double>) get(item, AttributeType.DecimalList);
	}

	/**
	 * Return the value of the <code>item</code>. Convenience method for
	 * <code>get(item, AttributeType.TextList)</code>.
	 * 
	 * @param item
	 *            the item to get the value for
	 * @return the attribute value as a list of strings
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final List<String> getStringList(GraphItem item) {
		return (List<String>) get(item, AttributeType.TextList);
	}

	@Override
	public final boolean isList() {
		// Depends only on the type given at construction.
		return AttributeCategory.List.contains(type);
	}

	/**
	 * The type of this attribute.
	 * 
	 * @return the type of this attribute
	 */
	@Override
	public final AttributeType getType() {
		return type;
	}

}
