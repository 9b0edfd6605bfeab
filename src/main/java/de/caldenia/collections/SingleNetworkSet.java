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

}
