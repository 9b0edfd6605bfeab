package de.caldenia.base;

import java.util.EventListener;

/**
 * Informed by a NetworkSelectionManager when the selection of its network changes.
 */
public interface NetworkSelectionListener extends EventListener {

  /**
   * The event may be null: listeners treat that as a forced refresh.
   */
  void onNetworkSelectionEvent(NetworkSelectionEvent event);

}
