package de.caldenia.analysis.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.ActiveNetworkDummySet;
import de.caldenia.collections.AllNetworksSet;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkCollectionListener;
import de.caldenia.collections.NetworkCollectionManagerListener;
import de.caldenia.collections.NetworkSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A convenient abstract class for creating combo boxes (or something similar). It handles updating the list of selectable networks in the underlying collection.
 * 
 */

public abstract class AbstractCollectionsComboBoxModel extends SimpleComboBoxModel<NetworkSet>
  implements NetworkCollectionListener, NetworkCollectionManagerListener {

  /**
   * Used only to look up the network collection manager and the two shared network sets.
   */
  private final Mediator mediator;

  /**
   * Stores the mediator used to look up the available networks and collections.
   * 
   * @param mediator the mediator.
   */
  public AbstractCollectionsComboBoxModel(Mediator mediator) {
    this.mediator = mediator;

  }

  /**
   * Updates the list of NetworkSets to be offered by this component.
   */
  public void update(NetworkSet eventSource) {
    // Candidates are the active-network placeholder, then all networks, then every collection, and
    // accepted sets keep this order.
    List<NetworkSet> candidates = new ArrayList<NetworkSet>();
    List<NetworkSet> newList = new ArrayList<NetworkSet>();
    candidates.add(ActiveNetworkDummySet.getInstance(mediator));
    candidates.add(AllNetworksSet.getInstance(mediator));

    candidates.addAll(mediator.getNetworkCollectionManager().getNetworkCollections());
    for(NetworkSet nws : candidates) {
      if(acceptNetworkSet(nws)) {
        newList.add(nws);
      }
    }
    // The list is rebuilt only when the accepted sets differ from the current items, so repeated
    // events leave it untouched. The previous selection is set again after the rebuild. The
    // eventSource argument is not used.
    if(!items.equals(newList)) {
      NetworkSet oldSelection = getSelectedItem();
      items.clear();
      items.addAll(newList);
      setSelectedItem(oldSelection);
    }
  }

  /**
   * This should be called when the parent component becomes visible. It should then adjust the list to show all relevant networks and collections.
   */
  public void becomesVisible() {

    // Each registration here is paired with a removal in becomesInvisible, and the two calls
    // should stay balanced.
    mediator.getNetworkCollectionManager().addNetworkCollectionManagerListener(this);
    mediator.getNetworkCollectionManager().addNetworkCollectionListener(this);
    ActiveNetworkDummySet.getInstance(mediator).addNetworkCollectionListener(this);
    AllNetworksSet.getInstance(mediator).addNetworkCollectionListener(this);
    // No event arrives when the component is first shown, so the list is filled right away.
    update(null);
  }

  /**
   * Should be called when the parent component is no longer visible. Takes away all listeners.
   */
  public void becomesInvisible() {

    mediator.getNetworkCollectionManager().removeNetworkCollectionManagerListener(this);
    mediator.getNetworkCollectionManager().removeNetworkCollectionListener(this);
    ActiveNetworkDummySet.getInstance(mediator).removeNetworkCollectionListener(this);
    AllNetworksSet.getInstance(mediator).removeNetworkCollectionListener(this);
  }

  /**
   * Signals, if the given network collection is relevant for the parent component or not.
   * @param eventSource Networkset which needs to be checkt's eligibillity.
   * @return returns true if the input is eligible for display in the calling ComboBox.
   */
  protected abstract boolean acceptNetworkSet(NetworkSet eventSource);

  public List<NetworkSet> getSelectableNetworkSets() {
    // Returns the model's own item list rather than a copy.
    return items;
  }

  /**
   * Dirty flags do not change which sets are offered, so no update is needed.
   */
  @Override
  public void collectionDirty(NetworkSet eventSource, boolean dirty) {
  }

  public void collectionRemoved(NetworkSet eventSource) {
    update(eventSource);
  }

  public void collectionAdded(NetworkSet eventSource) {
    update(eventSource);
  }

  public void attributeChanged(NetworkCollection eventSource) {
    update(eventSource);
  }

  public void networkAdded(NetworkSet eventSource, Network net) {
    update(eventSource);
  }

  public void networkRemoved(NetworkSet eventSource, Network net) {
    update(eventSource);
  }

  public void nameChanged(NetworkSet eventSource) {
    update(eventSource);
  }

  @Override
  public void networkDirty(NetworkSet eventSource, Network net, boolean dirty) {
  }

}
