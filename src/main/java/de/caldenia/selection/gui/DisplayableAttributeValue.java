package de.caldenia.selection.gui;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.Helper4Attributes;
import de.caldenia.util.ConfigurationManager;

import org.calderio.graphml.h.Node;

/**
 * DisplayableAttributeValue is a wrapper for attribute 
 * values with some convenience methods
 * such as comparing values and outputting a nicely formatted
 * String representation
 * It can also be used for unstored default text values of filters
 */
public class DisplayableAttributeValue implements Comparable<DisplayableAttributeValue> {

	// the label containing a nice representation of the value
	private final String label;
	// a comparable attribute value or the label if no comparable type is known
	private final Comparable key;
	// whether the stored value is a default value
	private final boolean isDefault;
	// the underlying attribute value
	private final Object value;
	// the underlying type
	private AttributeStructure.AttributeType type;
	// the default value of the underlying attribute
	private Object defaultValue;
	
	/** 
	 * creates a new instance from an attribute and an object that has
	 * the attribute set 
	 * @param <GraphItem>
	 * @param attribute the attribute from which item is retrieved
	 * @param item the item whose value is retrieved
	 */
	public <GraphItem> DisplayableAttributeValue(AttributeInterface<GraphItem> attribute, GraphItem item){
		this(attribute.get(item), attribute.isDefault(item), attribute.getType(), attribute.getDefaultValue());
	}
	
	/**
	 * creates a new instance from a DyadAttribute and the two nodes that form the dyad
	 * @param <GraphItem>
	 * @param attribute
	 * @param source the source node of the dyad
	 * @param target the target node of the dyad
	 */
	public <GraphItem> DisplayableAttributeValue(DyadAttribute attribute, Node source, Node target){
		this(attribute.get(source, target), attribute.isDefault(source, target), attribute.getType(), attribute.getDefaultValue());
	}
	
	/**
	 * creates a new instance with the given type and value, not setting 
	 * the default status but only used for the comparison
	 * @param type
	 * @param value
	 */
	public DisplayableAttributeValue(AttributeStructure.AttributeType type, Object value){
		// Used as a comparison operand, so it is never marked as default and has no default value.
		this(value, false, type, null);
	}	
	
	/**
	 * creates a new Text DisplayableAttributeValue Object from the given String that
	 * can be used to set text values for text filters
	 * @param value
	 */
	public DisplayableAttributeValue(String value){
		// Text type means the label comes from Helper4Attributes.convertToString, not from the
		// decimal format.
		this(value, false, AttributeStructure.AttributeType.Text, null);
	}
	
	/**
	 * All public constructors delegate here. The label and sort key are fixed at construction, so
	 * equality, hashing and ordering never change afterwards.
	 */
	private <GraphItem> DisplayableAttributeValue(Object value, boolean isDefault, AttributeStructure.AttributeType type, Object defaultValue){
		this.value = value;
		this.isDefault = isDefault;
		this.type = type;
		this.defaultValue = defaultValue;
		
		// setup the label depending on attribute type 
        // (decimals get a fixed decimal point to get a consistent look)
        if(value == null || value.equals("")){
        	// A null value and an empty value both get a null label, so equals and hashCode treat
        	// them as the same group.
        	this.label = null;
        } else if(type == AttributeStructure.AttributeType.Decimal){
        	// Decimals use the shared number format so every row looks alike. A value that cannot
        	// be read as a number gets a null label.
        	this.label = convertDecimalToString(value);
        }else{
        	this.label = Helper4Attributes.convertToString(value);
        }
        
        if(value instanceof Comparable){
        	this.key = (Comparable) value;
        }else{
        	// If the value is not Comparable, its label is the sort key. If that label is null,
        	// the value sorts before every value with data.
        	this.key = this.label;
        }
        
	}
	
	private final String convertDecimalToString(Object value) {
		Double number = Helper4Attributes.convertToDouble(value);
		if (number == null) {
			return null;
		}
		return ConfigurationManager.numberFormat.format(number);
	}
	

	/**
	 * compareTo fulfills all contracts imposed by the Comparable interface.
	 * Values with no data are smaller than all values with data and values of different classes are compared lexically by class name.
	 */
	public int compareTo(DisplayableAttributeValue o) {
		// Null keys sort first. Keys of different classes are ordered by class name: a Double
		// always sorts before an Integer, since "java.lang.Double" < "java.lang.Integer".
		if (key == null && o.key == null) {
			return 0;
		}
		if (key == null) {
			return -1;
		}
		if (o.key == null) {
			return 1;
		}
		if (o.key.getClass() != key.getClass()) {
			// different classes, so use the name
			return key.getClass().getCanonicalName().compareTo(o.key.getClass().getCanonicalName());
		}
		return key.compareTo(o.key);
	}
	
	public String toString(){
		return label;
	}
	
	public String getLabel(){
		return label;
	}
	
	public Object getValue(){
		return value;
	}
	
	public AttributeStructure.AttributeType getType(){
		return type;
	}
	
	public boolean isDefault(){
		return isDefault;
	}

	@Override
	public int hashCode() {
		// This agrees with equals, which compares labels only. Every null-label value hashes to
		// Integer.MIN_VALUE.
		if (label == null) return Integer.MIN_VALUE;
		return label.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Only the labels are compared, so values of different types or raw values that format
		// identically are equal.
		if (obj instanceof DisplayableAttributeValue) {
			DisplayableAttributeValue o = (DisplayableAttributeValue) obj;
			if (label == null || o.label == null) {
				return (label == null) == (o.label == null);
			}
			return label.equals(o.label);
		}
		return false;
	}
	
	public Object getDefault(){
		return defaultValue;
	}
	
}
