/*
 * Holds the name, type, description, default value and label flag of one attribute, together with
 * the AttributeStructure it came from and a removal mark, all changeable through setters.
 */
package de.caldenia.util;

import de.caldenia.attributes.AttributeStructure;

/**
 * wrapper class for an attribute and its properties
 */
public class AttributeStruct {
	private String name;
	private AttributeStructure.AttributeType type;
	private String description;
	private Object defaultValue;
	/**
	 * Must be non-null before isWriteable is called, because writeability is read from this object
	 * rather than stored here.
	 */
	private AttributeStructure originalAttr;
	private boolean attrLabel;
	/**
	 * The constructor does not set this, so it starts false; setToDelete changes it and isToRemove
	 * reads it.
	 */
	private boolean toRemove;
	
	public AttributeStruct(String name, AttributeStructure.AttributeType type, String description,
			Object defaultValue, AttributeStructure originalAttr, boolean attrLabel) {
		this.name = name;
		this.type = type;
		this.description = description;
		this.defaultValue = defaultValue;
		this.originalAttr = originalAttr;
		this.attrLabel = attrLabel;
	}
	
	/**
	 * Delegates to the original attribute, so changing the name or type here does not change the
	 * answer.
	 */
	public boolean isWriteable(){
		return originalAttr.isWriteable();
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AttributeStructure.AttributeType getType() {
		return type;
	}

	public void setType(AttributeStructure.AttributeType type) {
		this.type = type;
	}

	public AttributeStructure getOriginalAttr() {
		return originalAttr;
	}

	public void setOriginalAttr(AttributeStructure originalAttr) {
		this.originalAttr = originalAttr;
	}

	public boolean isAttrLabel() {
		return attrLabel;
	}

	public void setAttrLabel(boolean attrLabel) {
		this.attrLabel = attrLabel;
	}

	public void setToDelete(boolean toRemove) {	
		this.toRemove = toRemove;
	}

	public boolean isToRemove() {
		return toRemove;
	}
}
