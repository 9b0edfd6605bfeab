/*
 * Keeps a manager's attributes in a bidirectional name-to-attribute map and sends structure events
 * to listeners registered per event type. Creating an attribute replaces any existing one of the
 * same name: construction is handed to createAttributeSpecific, then the result is registered with
 * a creation event. Outside a batch each event is framed by its own pre-event and post-event.
 * Inside a batch opened with fireAttributeStructurePreEvent, one pre-event comes before the first
 * event and one post-event follows when the outermost batch closes, but only if some event was
 * fired.
 */
package de.caldenia.attributes;

import de.caldenia.base.Network;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.apache.log4j.Logger;

/**
 * A manager class for attributes.
 * 
 */
public abstract class AbstractAttributeStructureManager
		<AttrType extends AttributeStructure> implements
		AttributeStructureManager<AttrType> {

	private static final Logger logger = Logger.getLogger(AbstractAttributeStructureManager.class);

	/**
	 * Bidirectional so that attributes can be looked up and removed by value as well as by name,
	 * as isAttribute(attr) and removeAttribute do.
	 */
	private final DualHashBidiMap<String, AttrType> attributes;


	/**
	 * the network the attributes are managed for
	 */
	protected final Network net;

	/**
	 * The constructor fills this with an empty set for every event type, so get(type) in the add,
	 * remove and fire methods never returns null.
	 */
	private final HashMap<AttributeStructureEvent.Type, Set<AttributeStructureListener>>
			listeners = new HashMap<AttributeStructureEvent.Type, Set<AttributeStructureListener>>();
	
	protected int attrStructurePreEventCount;

	
	private final AttributeStructureEvent<AttrType> preEvent =
			AttributeStructureEvent.getPreEvent(this);
	private final AttributeStructureEvent<AttrType> postEvent =
			AttributeStructureEvent.getPostEvent(this);
	
	/**
	 * Whether the open batch has already sent its pre-event; it is reset when the batch closes.
	 */
	private boolean hasPreEvent;



	protected AbstractAttributeStructureManager(Network net) {
		this.net = net;
		attributes = new DualHashBidiMap<String, AttrType>();
		for (final AttributeStructureEvent.Type t : AttributeStructureEvent.Type.values()) {
			listeners.put(t, new HashSet<AttributeStructureListener>());
		}
		attrStructurePreEventCount = 0;
	}

	public void clear() {
		// Names are copied to an array first because removeAttribute changes the map being
		// iterated.
		final String[] names = attributes.keySet().toArray(new String[0]);
		for (final String name : names) {
			removeAttribute(name);
		}

	}
	

	public Network getNetwork() {
		return net;
	}


	public Set<AttrType> getAttributes() {
		return attributes.values();
	}

	
	public Set<AttrType> getAttributes(
			AttributeStructure.AttributeType type) {
		final Set<AttrType> ret = new HashSet<AttrType>();
		for (AttributeStructure a : getAttributes()) {
			if (a.getType() == type) {
				ret.add((AttrType) a);
			}
		}
		return ret;
	}

	
	public Set<AttrType> getAttributes(
			AttributeStructure.AttributeCategory category) {
		final Set<AttrType> ret = new HashSet<AttrType>();
		for (AttributeStructure a : getAttributes()) {
			if (AttributeStructure.AttributeCategory.belongsToCategory(category, a.getType())) {
				ret.add((AttrType) a);
			}
		}
		return ret;
	}



	public boolean isAttribute(String name) {
		return attributes.containsKey(name);
	}

	public boolean isAttribute(AttributeStructure attribute) {
		return attributes.containsValue(attribute);
	}

	public AttrType getAttribute(String name) {
		return attributes.get(name);
	}

	public void removeAttribute(String name) {
		removeAttribute(getAttribute(name));
	}

	public void removeAttribute(AttributeStructure attr) {
		// Attributes not in the map are ignored. The attribute leaves the map before remove() is
		// called, so its callback into this method stops at this check and the removal event goes
		// out once.
		if (!isAttribute(attr)) {
			return;
		}
		attributes.removeValue(attr);
		attr.remove();
		fireAttributeStructureEvent(AttributeStructureEvent
				.getRemovalEvent(attr, this));
	}

	public AttrType createAttribute(String name, AttributeStructure.AttributeType type) {
		return createAttribute(name, type, null);
	}
	
	public AttrType createAttribute(
			String name,
			AttributeStructure.AttributeType type, Object defaultValue) {
		if (name == null || type == null) {
			throw new NullPointerException(
					"attributes require a name and a type");
		}
		// An existing attribute with the same name is removed first, with its removal event, so
		// creation replaces it rather than adding a second entry.
		removeAttribute(name);
		final AttributeStructure attr = createAttributeSpecific(name, type, defaultValue);
		registerAttribute((AttrType) attr);
		return (AttrType) attr;
	}
	
	protected void registerAttribute(AttrType attr) {
		attributes.put(attr.getName(), attr);
		fireAttributeStructureEvent(AttributeStructureEvent.getCreationEvent(attr));
	}

	/**
	 * create an attribute using the manager's specific implementation
	 * 
	 * @param name
	 *            the name of the attribute
	 * @param type
	 *            the type of values the attribute can take
	 * @param defaultValue
	 *            the default value
	 * @return the newly created attribute
	 */
	protected abstract AttrType createAttributeSpecific(
			String name, AttributeStructure.AttributeType type, Object defaultValue);

	public void renameAttribute(AttributeStructure a, String newName) {
		if (!isAttribute(a)) {
			return;
		}
		// Moves only the map entry: no event is fired and the attribute's own name field is not
		// changed.
		final AttributeStructure removedA = attributes.remove(a.getName());
		((DualHashBidiMap) attributes).put(newName, removedA);
	}

	public final void addAttributeStructureListener(
			AttributeStructureListener listener, AttributeStructureEvent.Type type) {
		// A null type registers the listener for every event type; the HashSet storage ignores a
		// repeated registration.
		if (type == null) {
			for (final Set<AttributeStructureListener> s : listeners
					.values()) {
				s.add(listener);
			}
		} else {
			listeners.get(type).add(listener);
		}

	}

	public void removeAttributeStructureListener(
			AttributeStructureListener listener, AttributeStructureEvent.Type type) {
		if (type == null) {
			for (final Set<AttributeStructureListener> s : listeners.values()) {
				s.remove(listener);
			}
		} else {
			listeners.get(type).remove(listener);
		}

	}

	protected void fireAttributeStructureEvent(
			AttributeStructureEvent<? extends AttributeStructure> event) {
		// Inside a batch the pre-event is sent once, before the first event, and the post-event is
		// left to fireAttributeStructurePostEvent.
		if (attrStructurePreEventCount > 0) {
			if (!hasPreEvent ) {
				hasPreEvent = true;
				fireEvent(preEvent);
			}
			fireEvent(event);
		} else {
			// Outside a batch each event gets its own pre/post pair, and the post-event is sent
			// from finally even if a listener throws.
			fireEvent(preEvent);
			try {
				fireEvent(event);
			} finally {
				fireEvent(postEvent);
			}
		}
	}

	public void fireAttributeStructurePreEvent() {
		++attrStructurePreEventCount;
	}

	public void fireAttributeStructurePostEvent() {
		--attrStructurePreEventCount;
		// The count is clamped at zero, so an extra post call does not leave it negative; a batch
		// that fired no events sends no post-event.
		if (attrStructurePreEventCount <= 0) {
			attrStructurePreEventCount = 0;
			if (hasPreEvent) {
				fireEvent(postEvent);
			}
			hasPreEvent = false;
		}
	}

	private void fireEvent(
			AttributeStructureEvent<? extends AttributeStructure> event) {
		// Only listeners registered for this event's type are called, in HashSet iteration order.
		for (AttributeStructureListener l : listeners.get(event.getType())) {
			l.onAttributeStructureEvent(event);
			logger.trace("listener: "+l.toString());
		}
	}

	/**
	 * Called by AbstractAttributeStructure.setName before it updates its own name field.
	 */
	void nameChanged(String oldName, String newName) {
		final AttributeStructure a = attributes.remove(oldName);
		((DualHashBidiMap) attributes).put(newName, a);
	}

	/**
	 * Gives the value-event manager access to every registered attribute when it opens and closes
	 * batches.
	 */
	protected Collection<AttrType> getAllAttributesInternal() {
		return attributes.values();
	}
	
}
