/*
 * Immutable event that carries the network as its source plus one type; getSource returns the
 * Network passed to the constructor, typed as Object.
 */
package de.caldenia.base;

import java.util.EventObject;

/**
 * A selection change of one network. PRE and POST bracket a batch of changes, NODE and EDGE say
 * which kind of item changed in between. The source is the network.
 */
public class NetworkSelectionEvent extends EventObject {

  public enum SelectionEventType {
    PRE,
    POST,
    NODE,
    EDGE
  }

  private final SelectionEventType type;

  public NetworkSelectionEvent(Network network, SelectionEventType type) {
    super(network);
    this.type = type;
  }

  public SelectionEventType getType() {
    return type;
  }

}
