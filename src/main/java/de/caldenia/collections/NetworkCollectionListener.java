/*
 * Each callback gets the set that changed as eventSource, and the network-specific ones also get
 * the network; attributeChanged is the only one that receives a NetworkCollection.
 */
package de.caldenia.collections;

import de.caldenia.base.Network;

import java.util.EventListener;

/**
 * Informed about changes of a NetworkSet (networks added or removed, name, attributes, dirty
 * state).
 */
public interface NetworkCollectionListener extends EventListener {

  void networkAdded(NetworkSet eventSource, Network net);

  void networkRemoved(NetworkSet eventSource, Network net);

  void nameChanged(NetworkSet eventSource);

  void attributeChanged(NetworkCollection eventSource);

  /**
   * The collection has at least one changed (dirty) network, or none any more.
   */
  void collectionDirty(NetworkSet eventSource, boolean dirty);

  /**
   * Per-network counterpart of collectionDirty, reporting one network's dirty flag.
   */
  void networkDirty(NetworkSet eventSource, Network net, boolean dirty);

}
