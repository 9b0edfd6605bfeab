/*
 * Counts nested value-change batches and turns the change flags of each attribute into listener
 * events. Opening the outermost batch puts every managed attribute into pre-event mode, so its set
 * calls only record that something changed. Closing the batch collects those flags and, if any
 * attribute changed, sends one manager pre-event, one event per changed attribute and one
 * post-event. Callers pair fireAttributeValuePreEvent with fireAttributeValuePostEvent, as the
 * attribute code does through try/finally.
 */
package de.caldenia.attributes;

import de.caldenia.base.Network;
import de.caldenia.attributes.AttributeStructure.AttributeType;

import java.util.HashSet;
import java.util.Set;

/**
 * A manager for attribute values. does event handling for attribute values
 * 
 * @param <GraphItem> the type of the graph items that have attributes
 * @param <AttrType> the associated attribute type
 */
abstract class AbstractAttributeManager <GraphItem, AttrType extends Attribute<GraphItem>>
		extends AbstractAttributeStructureManager<AttrType> implements
		AttributeValueManager<GraphItem, AttrType> {


	/**
	 * Depth of open value batches; only the step up from zero notifies the attributes, and only a
	 * drop to zero or below dispatches events.
	 */
	private int attrValuePreEventCount;
	
	private final Set<AttributeValueListener>
		attrValueListeners = new HashSet<AttributeValueListener>();

	private final AttributeValueEvent preEvent = AttributeValueEvent.getPreEvent(this);
	private final AttributeValueEvent postEvent = AttributeValueEvent.getPostEvent(this);
	
	
	/**
	 * constructor
	 * 
	 * @param net the network the attributes should apply to
	 */
	protected AbstractAttributeManager(Network net) {
		super(net);
	}
	
	@Override
	public AttrType createAttribute(String name, AttributeType type,
			Object defaultValue) {
		final Attribute<GraphItem> ret = (Attribute<GraphItem>) super.createAttribute(name, type, defaultValue);
		// An attribute created while a batch is open joins that batch, so its writes are collected
		// like those of the existing attributes.
		if (attrValuePreEventCount > 0) {
			((AbstractAttribute<GraphItem>) ret).preEvent();
		}
		return (AttrType) ret;
	}
	
	@Override
	public AttrType createAttribute(final String name,
			AttributeType type,
			final Object defaultValue,
			final DummyAttribute<GraphItem, ?> dummyAttribute) {
		final Attribute<GraphItem> ret = createAttribute(name, type, defaultValue);
		// Copying from the dummy runs in its own nested batch, so the new values reach listeners
		// as one group.
		if (dummyAttribute != null) {
			((AbstractAttribute<GraphItem>) ret).set(dummyAttribute);
		}
		return (AttrType) ret;
	}
	
	public final void addAttributeValueListener(
			AttributeValueListener listener) {
		attrValueListeners.add(listener);
	}

	public void removeAttributeValueListener(
			AttributeValueListener listener) {
		attrValueListeners.remove(listener);
	}

	
	public void fireAttributeValuePreEvent() {
		// if not yet in a preEvent state, notify attributes
		if (attrValuePreEventCount == 0) {
			for (final Attribute<?> a : getAllAttributesInternal()) {
				((AbstractAttribute<?>)a).preEvent();
			}
		}
		++attrValuePreEventCount;	
	}

	public void fireAttributeValuePostEvent() {
		--attrValuePreEventCount;
		if (attrValuePreEventCount <= 0) {
			fireEvents();
		}
	}
	
	private void fireEvents() {
		boolean changes = false;
		try {
			for (final Attribute<?> a : getAllAttributesInternal()) {
				// postEvent also clears the attribute's change flag and pre-event mode, which
				// readies it for the next batch.
				final AttributeValueEvent ev = ((AbstractAttribute<?>)a).postEvent();
				if (ev != null) {
					if (!changes) {
						changes = true;
						fireEvent(preEvent);
					}
					fireEvent(ev);
				}
			}
		} finally {
			// Sent from finally so that listeners which saw the pre-event also get the post-event,
			// even if a listener throws.
			if (changes) {
				fireEvent(postEvent);
			}	
		}
	}
	
	private void fireEvent(final AttributeValueEvent event) {
		for (final AttributeValueListener l : attrValueListeners) {
			l.onAttributeValueEvent(event);
		}
	}
	
	protected void fireAttributeValueEvent(
			AttributeValueEvent event) {
		fireEvent(event);
	}

}
