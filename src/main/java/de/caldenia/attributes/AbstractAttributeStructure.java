/*
 * Holds the name, type, default value, description, scope and the removed and writeable flags of a
 * managed attribute, and reports each structural change to the owning manager as an event. Default
 * values are always converted to the current type and fall back to the type's trivial value when
 * the conversion yields null. Removal is one-way: after remove, getManager returns null and
 * checkRemoved throws, while subclasses free their storage in disposeMap.
 */
package de.caldenia.attributes;

import org.apache.log4j.Logger;

/**
 * This class provides the most common method implemantations of the Attribute
 * interface.
 *
 */
public abstract class AbstractAttributeStructure implements AttributeStructure {
	
	private static final Logger logger = Logger.getLogger(AbstractAttributeStructure.class);

	private static final String ATTRIBUTE_TYPE_IS_NULL = "Null is not a legal attribute type.";

	private final AbstractAttributeStructureManager<? extends AttributeStructure> manager;

	/**
	 * the network entity this attribute applies to
	 */
	protected AttributeScope scope;

	private String name;

	/**
	 * the type of values this attribute can take
	 */
	protected AttributeType type;

	private Object defaultValue;

	/**
	 * a freely definable description of the attribute
	 */
	protected String desc;

	private boolean removed;

	/* attributes should be writable per default */
	private boolean writeable = true;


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
	 */
	protected AbstractAttributeStructure(
			AbstractAttributeStructureManager<? extends AttributeStructure> manager,
			String name, AttributeType type, Object defaultValue
			) {
		this.manager = manager;
		this.name = name;
		this.removed = false;
		// A null type is rejected before parse runs, because parse needs the type to convert the
		// default.
		if (type == null) {
			throw new IllegalArgumentException(ATTRIBUTE_TYPE_IS_NULL);
		}
		this.type = type;
		this.defaultValue = parse(type, defaultValue);
		if (this.defaultValue == null) {
			this.defaultValue = type.getTrivialValue();
		}
		// Scope starts as the manager's scope; subclasses such as AbstractAttribute assign their
		// own afterwards.
		scope = manager.getScope();
	}
	
	public boolean isList() {
		return AttributeCategory.belongsToCategory(AttributeCategory.List, getType());
	}

	public boolean isWriteable() {
		return writeable;
	}

	public void setWriteable(boolean writeable) {
		this.writeable = writeable;
	}

	public AttributeStructureManager<? extends AttributeStructure> getManager() {
		return removed ? null : this.manager;
	}

	public void remove() {
		// The flag makes remove idempotent and is set before the call back into the manager, whose
		// removeAttribute calls remove again; that nested call returns here.
		if (removed) {
			return;
		}
		removed = true;
		disposeMap();
		manager.removeAttribute(this);
	}

	protected abstract void disposeMap();

	/**
	 * 
	 * @throws IllegalStateException if this attribute has been removed. this can be
	 * used as the attribute equivalent of {@link NullPointerException}
	 * 
	 */
	protected void checkRemoved() throws IllegalStateException {
		if (removed) {
			throw new IllegalStateException("attribute " + getName()+ " has been removed");
		}
	}

	public void setType(AttributeType type) {
		if (type == null){
			throw new NullPointerException(ATTRIBUTE_TYPE_IS_NULL);
		}
		// Types are compared by identity; on a change the stored default is converted to the new
		// type again, and a listener event is sent.
		if (type != this.type) {
			this.type = type;
			this.defaultValue = parse(type, defaultValue);
			if (defaultValue == null) {
				defaultValue = type.getTrivialValue();
			}
			manager.fireAttributeStructureEvent(AttributeStructureEvent
					.getTypeChangeEvent(this));
		}
	}

	public AttributeType getType() {
		return type;
	}

	public AttributeScope getScope() {
		return scope;
	}

	private static final String nameInUseFail = "Attribute ";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// An unchanged name fires nothing, and a name already held by another attribute is refused
		// before any event is sent.
		if (name.equals(this.name)) {
			return;
		}
		if (manager.isAttribute(name)) {
			throw new IllegalArgumentException(nameInUseFail + name
					+ " is already in use.");
		}
		// The rename runs in one structure batch, so listeners see a removal under the old name
		// and a creation under the new one between a single pre-event and post-event.
		manager.fireAttributeStructurePreEvent();
		try {
			manager.fireAttributeStructureEvent(AttributeStructureEvent.getRemovalEvent(this, manager));
			// The manager's map entry is moved before the field changes, because nameChanged looks
			// the entry up by the old name.
			manager.nameChanged(this.name, name);
			this.name = name;
			manager.fireAttributeStructureEvent(AttributeStructureEvent.getCreationEvent(this));
		} finally {
			manager.fireAttributeStructurePostEvent();
		}
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		defaultValue = parse(type, defaultValue);
		// A converted value equal to the current default is ignored without an event; a null
		// result resets to the trivial value and always fires the change event.
		if (defaultValue != null && this.defaultValue.equals(defaultValue)) {
			return;
		}
		if (defaultValue != null) {
			this.defaultValue = defaultValue;
		} else {
			this.defaultValue = getType().getTrivialValue();
		}
		manager.fireAttributeStructureEvent(AttributeStructureEvent.getDefaultChangeEvent(this));
	}

	public String getDescription() {
		return desc;
	}

	public void setDescription(String desc) {
		// A null description is stored as an empty string, and an unchanged description fires no
		// event.
		if (desc == null) {
			desc = "";
		}
		if (desc.equals(this.desc)) {
			return;
		}
		this.desc = desc;
		manager.fireAttributeStructureEvent(AttributeStructureEvent.getDescChangeEvent(this));
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append(scope.toString());
		sb.append(" attribute ").append(name);
		sb.append(" has type ").append(type.toString());
		
		sb.append(", default value is ").append(defaultValue.toString());
		if (removed) {
			sb.append(" REMOVED");
		}
		sb.append(' ').append(super.toString());
		return sb.toString();
	}

	protected static Object parse(AttributeType type, Object key) {
		return Helper4Attributes.convertTo(type, key);
	}

}
