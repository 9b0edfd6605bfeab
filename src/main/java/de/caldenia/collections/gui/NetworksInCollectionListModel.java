/*
 * List model that exposes the networks of one collection and keeps a listener on it, so Swing
 * lists are told when members are added or removed. setCollection moves the listener from the
 * previous collection to the new one.
 */
package de.caldenia.collections.gui;

import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkCollectionAdapter;
import de.caldenia.collections.NetworkSet;

import javax.swing.AbstractListModel;

public class NetworksInCollectionListModel extends AbstractListModel<Network> {

  private NetworkCollection coll;
  /**
   * Size reported in the last change event, kept so that rows from a longer previous list are
   * included in the next one.
   */
  private int oldSize;

  public NetworksInCollectionListModel() {}

  @Override
  public int getSize() {
    if (coll == null) {
      return 0;
    } else {
      return coll.getNetworkCount();
    }
  }

  @Override
  public Network getElementAt(int i) {
    // Assumes a collection is set; with none, getSize is 0 and lists ask for no elements.
    return coll.getNetwork(i);
  }

  private void fireContentsChanged() {
    // The event covers the larger of the old and new sizes. Going from 5 to 3 fires 0..5; going
    // from 3 to 5 also fires 0..5. oldSize then becomes the new size.
    if (oldSize < getSize()) {
      oldSize = getSize();
    }
    fireContentsChanged(this, 0, oldSize);
    oldSize = getSize();
  }

  private final NetworkCollectionAdapter listener = new NetworkCollectionAdapter() {
    @Override
    public void networkAdded(NetworkSet nc, Network n) {
      fireContentsChanged();
    }

    @Override
    public void networkRemoved(NetworkSet nc, Network n) {
      fireContentsChanged();
    }
  };

  public void setCollection(NetworkCollection c) {
    if (coll != null) {
      // The previous collection's listener is removed so its changes no longer fire events on this
      // model.
      coll.removeNetworkCollectionListener(listener);
    }
    coll = c;
    if (coll != null) {
      coll.addNetworkCollectionListener(listener);
    }
    fireContentsChanged();
  }

}
