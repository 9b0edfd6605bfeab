/*
 * Callback interface for announcements that a network set was added to or removed from a
 * collection.
 */
package de.caldenia.collections;

import java.util.EventListener;

/**
 * Informed by the NetworkCollectionManager when collections are created or removed.
 */
public interface NetworkCollectionManagerListener extends EventListener {

  void collectionAdded(NetworkSet set);

  void collectionRemoved(NetworkSet set);

}
