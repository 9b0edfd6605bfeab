package de.caldenia.attributes;

import java.util.List;

/**
 * <p>
 * This interface is implemented by classes that are capable of receiving
 * attribute values on network items, this is, of nodes or edges of a network.
 * </p>
 * 
 * @param <GraphItem>
 *            the type of item this attribute holds values for; either a
 *            yFiles-Node<code>Node</code> or a Edge<code>Edge</code>
 */
public interface Attribute<GraphItem> extends AttributeStructure {

    /**
     * AttributeInterface narrows this to an AttributeManager.
     */
    AttributeValueManager<GraphItem, ? extends Attribute<GraphItem>> getManager();

    
    /**
     * <p>
     * Returns <code>true</code> if item <code>obj</code> has a default value in
     * this attribute (see {@link #getDefaultValue()}). Returns
     * <code>false</code> otherwise.
     * </p>
     * 
     * @param obj
     *            the item in question
     * 
     * @return
     */
    boolean isDefault(GraphItem obj);

    /**
     * <p>
     * Associates <code>obj</code> with a value specified in <code>value</code>.
     * </p>
     * <p>
     * If <code>value</code> does not specify the type as in {@link #getType()},
     * a <code>ClassCastException</code> is thrown.
     * </p>
     * 
     * @param obj
     * @param value
     */
    void set(GraphItem obj, Object value);

    /**
     * <p>
     * Returns the value that is associated with <code>obj</code> of type
     * {@link #getType()}.
     * </p>
     * 
     * @param obj
     * @return the value associated with obj
     */
    Object get(GraphItem obj);

    <T> T get(GraphItem obj, AttributeType listOfType);

    <T> List<T> getList(GraphItem obj);

    /**
     * Typed reads of list values. AttributeType.getBaseType and getListOfType map between a list
     * type and its element type.
     */
    List<Integer> getIntList(GraphItem obj);

    List<Double> getDoubleList(GraphItem obj);

    List<String> getStringList(GraphItem obj);

    boolean getBool(GraphItem obj);

    /**
     * AbstractIDAttribute.setFrom reads the candidate ids through this method for every item of
     * its network.
     */
    int getInt(GraphItem obj);

    double getDouble(GraphItem obj);

    String getString(GraphItem obj);
    
    Iterable<GraphItem> getItemsIterator();
    
    int getItemsCount();

    //set binary and integer to avoid boxing and unboxing costs as they occur anyway
    void setBool(GraphItem obj, boolean value);
    void setInt(GraphItem obj, int value);
    void setDouble(GraphItem obj, double value);
    
    //equivalent to set(obj, attr.get(obj)), but type-safe
    public void set(DummyAttribute<GraphItem, ?> attr);
}
