/*
 * Single-method listener interface; implementations react to each event their manager passes to
 * onAttributeValueEvent.
 */
package de.caldenia.attributes;

import java.util.EventListener;

public interface AttributeValueListener extends EventListener {

    /**
     * Called for every value event of the attribute manager this listener was added to.
     */
    public void onAttributeValueEvent(AttributeValueEvent event);
}
