/*
 * Wraps exactly one network in a set; dispose detaches it without firing events, and the isEmpty
 * check keeps getNetwork(0) from running on an empty set.
 */
package de.caldenia.collections;

import de.caldenia.base.Network;

/**
 * A network set holding exactly one network, for running a card on a single network.
 */
public final class SingleNetworkSet extends NetworkSet {

  public SingleNetworkSet(Network network) {
    super("single network");
    addNet(network);
  }

  /**
   * Stops forwarding the events of the network; the set is not used afterwards.
   */
  public void dispose() {
    if (!isEmpty()) {
      removeNetNoEvents(getNetwork(0));
    }
  }

}
