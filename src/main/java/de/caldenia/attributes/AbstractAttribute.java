package de.caldenia.attributes;

import de.caldenia.base.Network;

import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.NodeMap;

/**
 * This abstract class provides the most common method implemantations of the
 * Attribute interface.
 * 
 * @param <GraphItem>
 *            the type of the graph items an attribute refers to
 */
abstract class AbstractAttribute<GraphItem> extends AbstractAttributeStructure
		implements Attribute<GraphItem> {

	private static final Logger logger = Logger
			.getLogger(AbstractAttribute.class);

	private final AbstractAttributeManager<GraphItem, ? extends Attribute<GraphItem>> manager;
	/**
	 * True only while the manager has an open pre/post batch. In that state set() records a change
	 * instead of notifying listeners at once.
	 */
	private boolean hasPreEvent;
	/**
	 * the network this attribute applies to
	 */
	protected final Network network;
	private boolean changes;
	private final AttributeValueEvent valueEvent;

	/**
	 * creates an attribute
	 * 
	 * @param manager
	 *            the managing instance
	 * @param name
	 *            the name of the attribute
	 * @param type
	 *            the type of the attribute
	 * @param defaultValue
	 *            the default value of the attribute
	 * @param scope
	 *            the scope of the attribute
	 */
	protected AbstractAttribute(
			AbstractAttributeManager<GraphItem, ? extends Attribute<GraphItem>> manager,
			String name, AttributeType type, Object defaultValue,
			AttributeScope scope) {
		super(manager, name, type, defaultValue);

		this.manager = manager;
		this.scope = scope;
		network = manager.getNetwork();

		valueEvent = AttributeValueEvent.getValueEvent(this);
	}

	public AttributeValueManager<GraphItem, ? extends Attribute<GraphItem>> getManager() {
		// Becomes null once the attribute is removed, because the superclass returns null after
		// remove().
		return super.getManager() == null ? null : manager;
	}

	public Iterable<GraphItem> getItemsIterator() {
		return manager.getItemsIterator();
	}
	
	public int getItemsCount() {
		return manager.getItemsCount();
	}

	@Override
	public void setType(AttributeType type) {
		checkRemoved();
		final AttributeType oldType = this.type;
		super.setType(type);
		// The superclass has already re-parsed the default for the new type. Here every stored
		// value is rewritten through set() so it is converted too. The pre/post pair makes
		// listeners receive one batched event instead of one per item.
		if (!type.equals(oldType)) {
			manager.fireAttributeValuePreEvent();
			try {
				for (final GraphItem graphItem : getItemsIterator()) {
					if (getInternal(graphItem) != null) {
						set(graphItem, get(graphItem));
					}
				}
			} finally {
				manager.fireAttributeValuePostEvent();
			}
		}

	}

	/**
	 * 
	 * @param key
	 * @return true if item has default value for this attribute, false otw.
	 */
	public boolean isDefault(GraphItem key) {
		checkRemoved();
		checkKey(key);
		// A null internal value means the item has no own value and reads the default.
		return getInternal(key) == null;
	}

	/**
	 * 
	 * @param key
	 * @return the internal representation of the values set for this attribute
	 */
	protected abstract Object getInternal(GraphItem key);

	/**
	 * set the value
	 * 
	 * @param t
	 *            the graph item to set the value for
	 * @param value
	 *            the value to set
	 */
	protected abstract void setInternal(GraphItem t,
			Object value);

	public void set(GraphItem key, Object value) {
		checkRemoved();
		checkKey(key);
		// Values are always converted to the attribute's current type before storing.
		setInternal(key, Helper4Attributes.convertTo(type, value));
		fireValueEvent();
	}

	public Object get(GraphItem key) {
		checkRemoved();
		checkKey(key);
		final Object ret = getInternal(key);
		return ret == null ? getDefaultValue() : ret;
	}

	protected final void checkKey(Object key) {
		if (key == null) {
			throw new NullPointerException("graph item is null");
		}
	}

	public <T> T get(GraphItem key, AttributeType type) {
		checkRemoved();
		checkKey(key);
		Object ret = getInternal(key);
		if (ret == null) {
			ret = getDefaultValue();
		}
		// The conversion targets the requested type, not the attribute's own type. The default is
		// used when the item has no own value.
		return (T) Helper4Attributes.convertNonNull(type, ret);
	}

	public void set(DummyAttribute<GraphItem, ?> a) {
		// The copy is bracketed by pre/post so listeners see one change event for the whole
		// attribute.
		manager.fireAttributeValuePreEvent();
		try {
			for (final GraphItem graphItem : getItemsIterator()) {
				this.set(graphItem, a.get(graphItem));
			}
		} finally {
			manager.fireAttributeValuePostEvent();
		}
	}

	public <T> List<T> getList(GraphItem key) {
		return (List<T>) get(key);
	}

	public String getString(GraphItem key) {
		return get(key, AttributeType.Text);
	}

	public void setBool(GraphItem key, boolean value) {
		set(key, Boolean.valueOf(value));
	}

	public boolean getBool(GraphItem key) {
		return (Boolean) get(key, AttributeType.Binary);
	}

	public void setDouble(GraphItem key, double value) {
		// NaN is stored as null, which resets the item to the default. getDouble then returns the
		// default, not NaN.
		if (Double.isNaN(value)) {
			set(key, null);
		} else {
			set(key, Double.valueOf(value));
		}
	}

	public double getDouble(GraphItem key) {
		final Double ret = get(key, AttributeType.Decimal);
		// A null converted value is reported as NaN.
		if (ret == null) {
			return Double.NaN;
		}
		return ret.doubleValue();
	}

	public void setInt(GraphItem key, int value) {
		set(key, Integer.valueOf(value));
	}

	public int getInt(GraphItem key) {
		return (Integer) get(key, AttributeType.Integer);
	}

	public List<Integer> getIntList(GraphItem key) {
		return get(key, AttributeType.IntegerList);
	}

	public List<Double> getDoubleList(GraphItem key) {
		return get(key, AttributeType.DecimalList);
	}

	public List<String> getStringList(GraphItem key) {
		return get(key, AttributeType.TextList);
	}

	protected static NodeMap createNodeMap(final NodeAttributeManager manager) {
		return manager.getNetwork().getGraph2D().createNodeMap();
	}
	
	protected void disposeNodeMap(final DataMap map) {
		network.getGraph2D().disposeNodeMap((NodeMap) map);
	}

	protected static EdgeMap createEdgeMap(EdgeAttributeManager manager) {
		return manager.getNetwork().getGraph2D().createEdgeMap();
	}
	
	protected void disposeEdgeMap(DataMap map) {
		network.getGraph2D().disposeEdgeMap((EdgeMap) map);
	}

	protected final void fireValueEvent() {
		// Outside a batch the event fires immediately. The debug log carries a stack trace so the
		// caller that skipped the pre-event can be found.
		if (!hasPreEvent) {
			logger.debug("attribute " + getName() + " set without pre-event",
					new IllegalStateException());
			manager.fireAttributeValueEvent(valueEvent);
		} else {
			changes = true;
		}
	}

	protected void preEvent() {
		hasPreEvent = true;
	}

	protected AttributeValueEvent postEvent() {
		// Called by the manager when the outermost batch closes. It resets both flags and returns
		// the event only if a set() happened during the batch.
		boolean changes = this.changes;
		this.changes = false;
		hasPreEvent = false;
		return changes ? valueEvent : null;
	}

}
