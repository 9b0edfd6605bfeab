/*
 * Both callbacks have empty bodies, so subclasses override only collectionAdded or
 * collectionRemoved as needed.
 */
package de.caldenia.collections;

/**
 * A NetworkCollectionManagerListener whose methods do nothing; override those of interest.
 */
public abstract class NetworkCollectionManagerAdapter implements NetworkCollectionManagerListener {

  @Override
  public void collectionAdded(NetworkSet set) {
  }

  @Override
  public void collectionRemoved(NetworkSet set) {
  }

}
