/*
 * Every listener method has an empty body, so a subclass overrides only the callbacks it needs and
 * the rest ignore their events. attributeChanged takes a NetworkCollection, unlike the others,
 * which take a NetworkSet.
 */
package de.caldenia.collections;

import de.caldenia.base.Network;

/**
 * A NetworkCollectionListener whose methods do nothing; override those of interest.
 */
public abstract class NetworkCollectionAdapter implements NetworkCollectionListener {

  @Override
  public void networkAdded(NetworkSet eventSource, Network net) {
  }

  @Override
  public void networkRemoved(NetworkSet eventSource, Network net) {
  }

  @Override
  public void nameChanged(NetworkSet eventSource) {
  }

  @Override
  public void attributeChanged(NetworkCollection eventSource) {
  }

  @Override
  public void collectionDirty(NetworkSet eventSource, boolean dirty) {
  }

  @Override
  public void networkDirty(NetworkSet eventSource, Network net, boolean dirty) {
  }

}
