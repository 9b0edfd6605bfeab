/*
 * Callback that EventHandler runs after each event batch has been applied to the EventNetwork.
 */
package de.caldenia.eventnet.network;

import de.caldenia.eventnet.network.events.EdgeEvent;

import java.util.List;

public interface PostNetUpdateHandler {
  public void postUpdate(List<EdgeEvent> newEvents, EdgeEvent nextEvent, int time, long startTime);
}
