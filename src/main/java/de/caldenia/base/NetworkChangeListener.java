/*
 * Single callback interface; the event passed in describes the network change that occurred.
 */
package de.caldenia.base;

import java.util.EventListener;

/**
 * Informed by the Mediator when networks are created, disposed or focused (see NetworkChangeEvent).
 */
public interface NetworkChangeListener extends EventListener {

  void onNetworkChangeEvent(NetworkChangeEvent event);

}
