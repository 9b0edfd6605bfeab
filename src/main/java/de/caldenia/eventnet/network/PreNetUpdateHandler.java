/*
 * Callback that EventHandler runs for each event batch, before the EventNetwork applies it.
 */
package de.caldenia.eventnet.network;

import de.caldenia.eventnet.network.events.EdgeEvent;

import java.util.List;

public interface PreNetUpdateHandler {
  public void preUpdate(List<EdgeEvent> newEvents, EdgeEvent nextEvent, int time, long startTime);
}
