/*
 * Builds difference networks. compareNetworks creates a fresh network and merges the two inputs
 * into it through AggregateNetwork, using the collection's attribute and the first and second
 * labels. It then registers the result with the mediator, names it after the two bundle names
 * joined by " --> ", and lays it out. doCompareConsecutive compares each network in the collection
 * with the one before it. Both do-methods null the configuration fields when they finish, so the
 * setters must be called again before each use; compareNetworks alone leaves them set.
 */
package de.caldenia.transformation;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.util.LayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphComparison {

  private static final String NME_ID = "network comparison";

  private Mediator mediator;
  private NetworkCollection collection;
  private String presenceName;
  private boolean mergeEdges;
  
  private String firstName;
  private String secondName;
  
  public GraphComparison()
  {
  }
  
  public void setCollection(NetworkCollection collection)
  {
    this.collection = collection;
  }
  
  public void setMediator(Mediator mediator)
  {
    this.mediator = mediator;
  }
 
  public void setPresenceName(String presenceName)
  {
    this.presenceName = presenceName;
  }
  
  public void setMergeEdges(boolean mergeEdges)
  {
    this.mergeEdges = mergeEdges;
  }
  
  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }
  
  public void setSecondName(String secondName)
  {
    this.secondName = secondName;
  }
  
  public List<Network> doCompareConsecutive(){
    try{
      List<Network> results = new ArrayList<Network>();
      Network previous = null;
      // Example: networks N1, N2 and N3 yield the comparisons N1 --> N2 and N2 --> N3; fewer than
      // two networks yield an empty list.
      for( Network n : collection.getNetworks() ){
        if( previous != null ){
          results.add(compareNetworks(previous, n));
        }
        previous = n;
      }
      return results;
    } finally{
      // Runs even if a comparison throws.
      freeMemory();
    }
  }
  
  /**
   * The result is not returned, but it is still registered with the mediator inside
   * compareNetworks.
   */
  public void doCompareNetworks(Network first, Network second){
    try{
      compareNetworks(first, second);
    }finally{
      freeMemory();
    }
    
  }
  
  public Network compareNetworks(Network net1, Network net2) {

    DefaultNetwork netDiff = mediator.createDummyNetwork();
    netDiff.initializeNetwork();
    // The modification events bracket the merge, and the post-event fires even if the merge fails.
    netDiff.fireNetworkModificationPreEvent(NME_ID);
    try{
      PresenceStorageHandler.DifferenceStorage first = new PresenceStorageHandler.DifferenceStorage(this.firstName);
      PresenceStorageHandler.DifferenceStorage second = new PresenceStorageHandler.DifferenceStorage(this.firstName);

      AggregateNetwork an = new AggregateNetwork( netDiff, second, first, presenceName, mergeEdges);

      // Labels each input network for the merge. If net1 and net2 are the same network, the map
      // keeps a single entry labelled secondName.
      Map<Network,String> params = new HashMap<Network, String>();
      params.put(net1,firstName);
      params.put(net2, secondName);

      an.doMerge(params, collection.getAttribute(), collection.getAttributeType());
    } finally{
      netDiff.fireNetworkModificationPostEvent(NME_ID);
    }
    mediator.setNetwork(netDiff);
    // Example: inputs named "A" and "B" produce the temporary name "A --> B".
    mediator.getBundle(netDiff).setTemporaryName(mediator.getBundle(net1).getNetworkName() + " --> " + mediator.getBundle(net2).getNetworkName());
    LayoutUtils.doDefaultLayout(netDiff);
    return netDiff;
  }

  private void freeMemory(){
    mediator = null;
    collection = null;
    presenceName = null;
    firstName = null;
    secondName = null;
  }
}
