package de.caldenia.attributes;

import java.util.LinkedList;
import java.util.Set;

public interface AttributeStructure {
    
    /**
     * Long belongs to no category except All.
     */
    public enum AttributeCategory {
        All, Binary, Number, Text, NumberList, TextList, Simple, List;
        
        public boolean contains(AttributeType t) {
            switch (this) {
                case All:
                    return true;
                case Binary:
                    return t == AttributeType.Binary;
                case Number:
                    return t == AttributeType.Integer || t == AttributeType.Decimal;
                case Text:
                    return t == AttributeType.Text;
                case NumberList:
                    return t == AttributeType.IntegerList || t == AttributeType.DecimalList;
                case TextList:
                    return t == AttributeType.TextList;
                case Simple:
                    return t == AttributeType.Binary || t == AttributeType.Integer
                            || t == AttributeType.Decimal || t == AttributeType.Text;
                case List:
                    return t == AttributeType.IntegerList || t == AttributeType.DecimalList
                            || t == AttributeType.TextList;
            }
            // The switch covers every constant, so this is reached only if a constant lacks a
            // case.
            throw new IllegalArgumentException("unsupported AttributeCategory " + this);
            
        }
        
        public static boolean belongsToCategory(AttributeCategory category, AttributeType type) {
        	return category.contains(type);
        }
    };

    /**
     * <p>
     * Describes the type of value(s) the attribute holds: binary, integer,
     * decimal, text, long or lists of these.
     * </p>
     */
    public enum AttributeType {
        /**
         * Long sits outside the list types and has no list variant.
         */
        Binary("binary"), Integer("integer"), Decimal("decimal"), Text("text"), IntegerList(
                "integer list"), DecimalList("decimal list"), TextList("text list"), Long("long");

        private final String label;

        AttributeType(String s) {
            label = s;
        }

        /**
         * Returns the lower-case label rather than name(), so IntegerList prints as "integer
         * list".
         */
        public String toString() {
            return label;
        }
        
        /**
         * Text and every list type fall through to String.class.
         */
        public Class<?> getRepresentationClass() {
            switch (this) {
                case Binary:
                    return Boolean.class;
                case Integer:
                    return Integer.class;
                case Decimal:
                    return Double.class;
                case Long:
                    return Long.class;
            }
            return String.class;
        }
        
        /**
         * Types that are not lists return themselves.
         */
        public AttributeType getBaseType() {
            switch (this) {
            case IntegerList:
                return Integer;
            case TextList:
                return Text;
            case DecimalList:
                return Decimal;
            default:
                return this;
            }
        }
        
        /**
         * Every type other than Integer and Decimal maps to TextList, including Binary, Long and
         * the list types themselves.
         */
        public AttributeType getListOfType() {
            switch (this) {
            case Integer:
                return IntegerList;
            case Decimal:
                return DecimalList;
            default:
                return TextList;
            }
        }
        
        /**
         * List types get a new mutable LinkedList on each call, so changing one returned list does
         * not affect another. Text gets "".
         */
        public Object getTrivialValue() {
            switch (this) {
                case Binary:
                    return Boolean.FALSE;
                case Integer:
                    return java.lang.Integer.valueOf(0);
                case Decimal:
                    return Double.valueOf(0);
                case Long:
                    return java.lang.Long.valueOf(0);
                case IntegerList:
                case TextList:
                case DecimalList:
                    //in order to get a better 'NULL' value we'd have 
                    //to make this immutable... 
                    return new LinkedList<String>();
                default:
                    return "";
            }
        }

    }

    /**
     * enum for the scope of the attribute: node, edge, network or dyad.
     */
    public enum AttributeScope {
        /**
         * Scopes for nodes, edges, the network and dyads.
         */
        NODE, EDGE, NETWORK, DYAD;
    }
    
    public AttributeStructureManager<? extends AttributeStructure> getManager();

    public void remove();

    /**
     * <p>
     * Returns the <code>AttributeType</code> used by this
     * <code>Attribute</code>.
     * </p>
     * 
     * @return attributeType used for this Attribute
     */
    public AttributeType getType();

    /**
     * Asks this attribute to be transformed into the type provided by
     * <code>type</code>.
     */
    public void setType(AttributeType type);
    
    
    /**
     * <p>
     * Returns <code>true</code> if this attribute can be modified via the GUI.
     * </p>
     * 
     * @return 
     */
    public boolean isWriteable();
    
    /**
     * Sets the writability of the attribute. See {@link #isWriteable()}.
     * @param writeable
     */
    public void setWriteable(boolean writeable);

    /**
     * <p>
     * Renames this Attribute to be named <code>name</code>. The string provided
     * by <code>name</code> ought to be a valid attribute name in the context of
     * its manager.
     * </p>
     * 
     * @param name
     */
    public void setName(String name);

    /**
     * <p>
     * Returns the name of this Attribute.
     * </p>
     * 
     * @return Attribute's name
     */
    public String getName();

    /**
     * <p>
     * Allows to set the default value for this attribute.
     * </p>
     * 
     * @param value
     * 
     * @see #getDefaultValue()
     */
    public void setDefaultValue(Object value);

    /**
     * <p>
     * Returns the default value used by this Attribute.
     * </p>
     * 
     * @see #setDefaultValue(Object)
     * @return the default value
     */
    public Object getDefaultValue();

    /**
     * Create a doc string from whatever you find appropriate. It will be used
     * for the tooltip and for extracting infos on how this attribute was
     * computed. It should be rather rich!
     */
    public void setDescription(String desc);

    /**
     * Retrieve webbishish documentation for an attribute.
     * 
     * @return html documentation for attribute
     */
    public String getDescription();

    /**
     * Checks whether this is a list type attribute or not.
     * 
     * @return {@code true} if this is a list type attribute.
     */
    public boolean isList();

    public AttributeScope getScope();
    
    /**
     * Distinct values across all items; true skips items holding the default value.
     */
    public Set<Object> getDistinctValues(boolean onlyNonDefaults);

}
