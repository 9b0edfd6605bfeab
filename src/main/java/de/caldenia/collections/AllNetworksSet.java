package de.caldenia.collections;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkChangeEvent;
import de.caldenia.base.NetworkChangeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains all the networks currently opened in a Mediator instance.
 */
public final class AllNetworksSet extends NetworkSet implements NetworkChangeListener {

  private static Map<Mediator, AllNetworksSet> instances = new HashMap<Mediator, AllNetworksSet>();

  /**
   * Returns the one single instance of this class.
   * 
   * @param med the mediator which this {@link AllNetworksSet} belongs to
   * @return the one single instance of this class
   */
  public static AllNetworksSet getInstance(Mediator med) {
    if (!instances.containsKey(med)) {
      instances.put(med, new AllNetworksSet(med));
    }
    return instances.get(med);
  }

  private AllNetworksSet(Mediator med) {
    super("open networks");
    // Networks opened before this registration are never reported as created, so the loop below
    // adds them.
    med.addNetworkChangeListener(this);
    // manually add the currently opened networks
    for (Network n : med.getAllNetworks()) {
      addNet(n);
    }
  }

  @Override
  public void onNetworkChangeEvent(NetworkChangeEvent evt) {
    // Only creation and disposal change membership; all other event types are ignored.
    if (evt.getType() == NetworkChangeEvent.EventType.CREATION) {
      addNet(evt.getNewNetwork());
    }
    if (evt.getType() == NetworkChangeEvent.EventType.DISPOSAL) {
      removeNet(evt.getOldNetwork());
    }
  }

}
