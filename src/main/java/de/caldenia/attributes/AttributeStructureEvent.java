/*
 * Carries a change to the attribute structure from a manager to its listeners: creation, removal,
 * a change of type, description or default, or a PRE/POST pair bracketing a batch of changes. The
 * event source is a manager, either passed in or read from attr.getManager(). Instances come only
 * from the static factories, which choose the Type and constructor; PRE and POST events carry no
 * attribute.
 */
package de.caldenia.attributes;

import java.util.EventObject;

public class AttributeStructureEvent<T extends AttributeStructure> extends EventObject {

    private final T attr;
    private final Type type;

    public enum Type {
        POST_CREATION, PRE_REMOVAL, POST_TYPE_CHANGE, POST_DESC_CHANGE, POST_DEFAULT_CHANGE, PRE, POST;
        
        /**
         * True for POST and every POST_* type; PRE and PRE_REMOVAL give false.
         */
        public boolean isPostEvent() {
            switch (this) {
                case POST_CREATION: case POST_DEFAULT_CHANGE: case POST_DESC_CHANGE: case POST_TYPE_CHANGE: case POST:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Used only by the PRE/POST factories; the attribute stays null.
     */
    private AttributeStructureEvent(AttributeStructureManager<?> manager,
        Type type) {
        super(manager);
        this.attr = null;
        this.type = type;
    }

    protected AttributeStructureEvent(T attr, Type type) {
        // The source is the attribute's own manager.
        super(attr.getManager());
        this.attr = attr;
        this.type = type;
    }

    /**
     * Used for removal, where the manager is passed in explicitly instead of being read from the
     * attribute.
     */
    protected AttributeStructureEvent(AttributeStructureManager<?> manager, T attr, Type type) {
        super(manager);
        this.attr = attr;
        this.type = type;
    }

    public T getAttribute() {
        return attr;
    }

    public Type getType() {
        return type;
    }
    
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(super.toString());
        buf.append(" Type:").append(type);
        // The null check is needed because PRE/POST events have no attribute.
        if (attr != null)
            buf.append(" -- Attr Name: ").append(attr.getName());
        return buf.toString();
    }
    
    
    
    static <T extends AttributeStructure>
        AttributeStructureEvent<T> getPreEvent(AttributeStructureManager<T> manager) {
        return new AttributeStructureEvent<T>(manager, Type.PRE);
    }
    
    static <T extends AttributeStructure>
    AttributeStructureEvent<T> getPostEvent(AttributeStructureManager<T> manager) {
    return new AttributeStructureEvent<T>(manager, Type.POST);
}
    
    
    static <T extends AttributeStructure>
        AttributeStructureEvent<T> getCreationEvent(T attr) {
        return new AttributeStructureEvent<T>(attr, Type.POST_CREATION);
    }

    static <T extends AttributeStructure>
        AttributeStructureEvent<T> getRemovalEvent(T attr, AbstractAttributeStructureManager<? extends T> manager) {
        return new AttributeStructureEvent<T>(manager, attr, Type.PRE_REMOVAL);
    }
    
    static <T extends AttributeStructure>
        AttributeStructureEvent<T> getTypeChangeEvent(T attr) {
        return new AttributeStructureEvent<T>(attr, Type.POST_TYPE_CHANGE);
    }

    static <T extends AttributeStructure>
        AttributeStructureEvent<T> getDescChangeEvent(T attr) {
        return new AttributeStructureEvent<T>(attr, Type.POST_DESC_CHANGE);
    }

    static <T extends AttributeStructure>
        AttributeStructureEvent<T> getDefaultChangeEvent(T attr) {
        return new AttributeStructureEvent<T>(attr, Type.POST_DEFAULT_CHANGE);
    }

    
}
