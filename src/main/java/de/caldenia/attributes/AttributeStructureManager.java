package de.caldenia.attributes;

import de.caldenia.base.Network;

import java.util.Set;

/**
 * Manages the attributes of one scope on one network.
 */
public interface AttributeStructureManager<T extends AttributeStructure> {

    /**
     * removes all attributes from this network
     */
    public void clear();

    /**
     * Gets the attribute scope that is used for this manager.
     * @return the scope
     */
    public AttributeStructure.AttributeScope getScope();

    /**
     * Attributes may be obtained individually for each network. To do so, the
     * manager has a reference to the network it is bound to.
     * 
     * @return the Network that attributes are maintained for
     */
    public Network getNetwork();

    /**
     * <p>
     * Returns a set of all attributes this AttributesMap holds.
     * </p>
     * <p>
     * The id attribute is always included. So the returned set of attributes is not
     * empty.
     * </p>
     * <p>
     * The set may be a copy of a internal datastructure and therefore the order of
     * elements in it may bear <i>no</i> semantics.
     * </p>
     * 
     * @return all attributes managed by this class.
     */
    public Set<T> getAttributes();

    /**
     * <p>
     * Returns a set of all attributes of type <code>t</code> this
     * AttributesMap holds.
     * </p>
     * <p>
     * The returned set of attributes is empty if either there are no attribute
     * of this type or the internal id attribute has this type.
     * </p>
     * <p>
     * The set may be a copy of a internal data structure and therefore the
     * order of elements in it may bear no semantics.
     * </p>
     * 
     * @param t
     *            the type of attributes requested
     * @return all attributes currently contained by this manager of type
     *         provided
     */
    public Set<T> getAttributes(AttributeStructure.AttributeType t);

    /**
     * Category-based lookup; the membership rules come from AttributeCategory.contains.
     */
    public Set<T> getAttributes(AttributeStructure.AttributeCategory c);

    /**
     * returns whether an attribute with the given name exists
     * 
     * @param name
     *            the name to search for
     * @return true, iff an attribute with this name was found
     */
    public boolean isAttribute(String name);

    /**
     * returns whether attr is an AttributeInterface managed by this manager
     * 
     * @param attr
     *            the AttributeInterface in question
     * @return true, iff attr is known
     */
    public boolean isAttribute(AttributeStructure attr);

    /**
     * get an attribute by name
     * 
     * @param name
     *            the name of the attribute wanted
     * @return the attribute managed by this instance or <code>null</code>
     */
    public T getAttribute(String name);

    /**
     * removes the attribute from this manager by removing the maps of all items
     * internally
     * 
     * @param attrName
     *            the name of the attribute to be removed
     */
    public void removeAttribute(String attrName);

    /**
     * removes the attribute from this manager by removing the maps of all items
     * internally
     * 
     * @param attr
     *            the attribute to be removed, this parameter is not allowed to
     *            be null
     */
    public void removeAttribute(AttributeStructure attr);

    /**
     * AbstractIDAttribute.rename uses isAttribute(String) to pick a free name before renaming.
     */
    public void renameAttribute(AttributeStructure attr, String newName);
    
    public T createAttribute(String name, AttributeStructure.AttributeType t);
    
    /**
     * Like the two-argument form, but also sets the default value the attribute reports for items.
     */
    public T createAttribute(String name, AttributeStructure.AttributeType t, Object defaultValue);

    /**
     * Listeners register per event type, so each type needs its own call. Removal likewise names
     * the type.
     */
    public void addAttributeStructureListener(AttributeStructureListener l, AttributeStructureEvent.Type type);

    public void removeAttributeStructureListener(AttributeStructureListener l, AttributeStructureEvent.Type type);

    /**
     * Fire as a pair around a batch of changes; listeners see them as PRE and POST events.
     */
    public void fireAttributeStructurePreEvent();
    
    public void fireAttributeStructurePostEvent();
    
}
