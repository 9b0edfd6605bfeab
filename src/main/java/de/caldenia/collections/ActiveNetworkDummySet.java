package de.caldenia.collections;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkChangeEvent;
import de.caldenia.base.NetworkChangeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * This class functions as a special {@link NetworkSet}. It always contains only
 * the currently active network. It is meant for single-network analysis in order
 * to allow the usage of the same analysis code both with single networks and
 * with network collections
 */
public final class ActiveNetworkDummySet extends NetworkSet implements NetworkChangeListener {

  /**
   * One set per mediator, created on first request; entries are never removed from this map, so a
   * mediator keeps the same set from then on.
   */
  private static Map<Mediator, ActiveNetworkDummySet> instance = new HashMap<Mediator, ActiveNetworkDummySet>();

  /**
   * Returns the one single instance of this class
   * 
   * @param med the mediator which the {@link ActiveNetworkDummySet} belongs to
   * @return the one single instance of this class
   */
  public static ActiveNetworkDummySet getInstance(Mediator med) {
    if (!instance.containsKey(med)) {
      instance.put(med, new ActiveNetworkDummySet(med));
    }
    return instance.get(med);
  }

  private ActiveNetworkDummySet(Mediator med) {
    super("this network");
    // The listener reports only later switches, so the network already active is added here; with
    // none active the set starts empty.
    med.addPremierNetworkChangeListener(this);
    // manually add the currently active network
    Network activeNet = med.getActiveNetwork();
    if (activeNet != null) {
      addNet(activeNet);
    }
  }

  @Override
  public void onNetworkChangeEvent(NetworkChangeEvent evt) {
    // Only focus changes and disposals concern the active network; a created network joins once it is focused.
    if (evt.getType() == NetworkChangeEvent.EventType.CREATION) {
      return;
    }
    Network oldN = evt.getOldNetwork();
    Network newN = evt.getNewNetwork();
    boolean shouldFireEventsNetAdded = false;
    boolean shouldFireEventsNetRemoved = false;
    if (oldN != null) {
      shouldFireEventsNetRemoved = removeNetNoEvents(oldN);
    }
    if (newN != null) {
      shouldFireEventsNetAdded = addNetNoEvents(newN);
    }
    // Events fire only after both the removal and the addition are applied, and only for a step
    // that actually changed the set.
    if (shouldFireEventsNetAdded) {
      fireEventsNetworkAdded(newN);
    }
    if (shouldFireEventsNetRemoved) {
      fireEventsNetworkRemoved(oldN);
    }
  }

}
