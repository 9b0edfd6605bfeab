/*
 * Adapts an AttributeInterface to the graph library's DataMap, NodeMap and EdgeMap interfaces, so
 * code expecting such a map reads and writes the attribute directly. Each method casts the key to
 * GraphItem and forwards it to the matching getter or setter. The cast is unchecked, so a key of
 * the wrong type is not caught here.
 */
package de.caldenia.attributes;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.NodeMap;

public class AttributeDataMap<GraphItem> implements DataMap, EdgeMap, NodeMap {

	private final AttributeInterface<GraphItem> attr;

	public AttributeDataMap(AttributeInterface<GraphItem> attr) {
		this.attr = attr;
		
	}

	@Override
	public void setInt(Object v, int intValue) {
		attr.setInt((GraphItem) v, intValue);
	}

	@Override
	public void setDouble(Object v, double doubleValue) {
		attr.setDouble((GraphItem) v, doubleValue);
	}

	@Override
	public void setBool(Object v, boolean boolValue) {
		attr.setBool((GraphItem) v, boolValue);
	}

	@Override
	public void set(Object v, Object o) {
		attr.set((GraphItem) v, o);
	}

	@Override
	public int getInt(Object v) {
		return attr.getInt((GraphItem) v);
	}

	@Override
	public double getDouble(Object v) {
		return attr.getDouble((GraphItem) v);
	}

	@Override
	public boolean getBool(Object v) {
		return attr.getBool((GraphItem) v);
	}

	@Override
	public Object get(Object v) {
		return attr.get((GraphItem) v);
	}

	

}
