/*
 * Callback for attribute structure events; managers register it per event type.
 */
package de.caldenia.attributes;

import java.util.EventListener;

public interface AttributeStructureListener extends EventListener {

    public void onAttributeStructureEvent(AttributeStructureEvent<? extends AttributeStructure> evt);
}
