package de.caldenia.collections;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkChangeEvent;
import de.caldenia.base.NetworkChangeListener;
import de.caldenia.rSiena.SienaConnector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;

/**
 * Instances of this class create, administer, and provide {@link NetworkCollection}s. 
 * One {@link NetworkCollectionManager} is responsible for the {@link NetworkCollection}s of
 * caldenia networks as supplied by one {@link Mediator}.
 */
public class NetworkCollectionManager {
	
	 private final Mediator mediator;
	 /**
	  * Kept in creation order; the list model indexes this list directly.
	  */
	 private final List<NetworkCollection> collections = new ArrayList<NetworkCollection>();
	 // updating this list model is part of creating and deleting collections (createNetworkCollection and removeNetworkCollection)
	 private final NetworkCollectionListModel listModel = new NetworkCollectionListModel();
	 /**
	  * An internal listener used to listen to all created {@link NetworkCollection}s.
	  */
	 private final NetworkCollectionListener listener = new ForwardingNetworkCollectionListener();
	 /**
	  * Holds both NetworkCollectionListener and NetworkCollectionManagerListener entries; each
	  * kind is looked up by its class.
	  */
	 private final EventListenerList listeners = new EventListenerList();
	  	  		
	/**
	 * @param mediator the mediator that the collections of this {@link NetworkCollectionManager} belong to
	 */
	public NetworkCollectionManager(Mediator mediator) {
		this.mediator = mediator;
		
	    // disposed networks are removed from the collections, and all collections
	    // which get empty by this are removed
	    this.mediator.addNetworkChangeListener(new NetworkChangeListener() {
	      @Override
	      public void onNetworkChangeEvent(NetworkChangeEvent evt) {
	        if (evt.getType() == NetworkChangeEvent.EventType.DISPOSAL) {
	          disposeEmptyNetworkCollections(evt);
	        }
	      }

	    });
	  }
	 
	 /**
	   * Removes the disposed network of the given {@link NetworkChangeEvent} from all
	   * collections and removes the collections that became empty by this.
	   */
	private void disposeEmptyNetworkCollections(NetworkChangeEvent evt) {
		// Only collections that held networks before the disposal are candidates, so collections
		// that were already empty are kept. The copy also lets removeNetworkCollection modify
		// collections while the last loop runs.
		Set<NetworkCollection> networkCollectionBackup = new HashSet<NetworkCollection>();
		for (NetworkCollection networkCollection : this.collections) {
			// isEmpty validates first, so this check alone can already drop dirty networks from a
			// collection and show a dialog.
			if (!networkCollection.isEmpty()) {
				networkCollectionBackup.add(networkCollection);
			}
		}
		Network disposedNetwork = evt.getOldNetwork();
		// removeNetwork is called on every collection, including those that never held the
		// disposed network.
		for (NetworkCollection col : this.collections) {
			col.removeNetwork(disposedNetwork);
		}
		for (NetworkCollection networkCollection : networkCollectionBackup) {
			if (networkCollection.isEmpty()) {
				removeNetworkCollection(networkCollection);
			}
		}
	}

	 /**
	  * Creates, stores, administers, and returns an empty {@link NetworkCollection} with
	  * the given name.
	  * 
	  * @param name the name of the new {@link NetworkCollection}
	  * @return an empty {@link NetworkCollection} with the given name
	  */
	  public NetworkCollection createNetworkCollection ( final String name ) {
		  NetworkCollection result = new NetworkCollection ( name );
		  // Names are not checked for uniqueness here; see uniquifyName.
		  collections.add ( result );
		  // The forwarding listener is attached before collectionAdded fires, so events caused by
		  // reactions to it already reach manager listeners.
		  result.addNetworkCollectionListener ( listener );
		  this.fireCollectionAdded ( result );
		  listModel.update ( );
		  return result;
	  }

	  /**
	   * Deletes the given {@link NetworkCollection}.
	   * 
	   * @param host the {@link NetworkCollection} to be removed
	   */
	  public void removeNetworkCollection ( final NetworkCollection host ) {
		  // Networks are removed one at a time while the forwarding listener is still attached, so
		  // any removal events reach manager listeners before collectionRemoved.
		  for(Network n: host.getNetworks()){
			  host.removeNetwork(n);
		  }
		  collections.remove ( host );
		  host.removeNetworkCollectionListener ( listener );
		  this.fireCollectionRemoved ( host );
		  listModel.update ( );
	  }

	  /**
	   * Returns a copy of the list of {@link NetworkCollection}s of this
	   * {@link NetworkCollectionManager}.
	   * 
	   * @return a copy of the list of {@link NetworkCollection}s of this
	   *         {@link NetworkCollectionManager}
	   */
	  public List<NetworkCollection> getNetworkCollections ( ) {
		  return new ArrayList<NetworkCollection> ( collections );
	  }
	  
	  /**
	   * @return the mediator that the collections of this {@link NetworkCollectionManager} belong to
	   */
	  public Mediator getMediator(){
		  return this.mediator;
	  }
	  
	  /**
	   * Returns <code>true</code> iff the given {@link Network} is contained
	   * in one of the managed collections.
	   * 
	   * @param n a {@link Network}
	   * @return <code>true</code> if and only if one of the managed {@link NetworkCollection}s
	   *         contains the given {@link Network}
	   */
	  public boolean contains ( final Network n ) {
		  for ( final NetworkCollection col : collections ) {
			  // NetworkCollection.contains does not validate, so dirty networks awaiting
			  // validation still count and no dialog appears.
			  if ( col.contains ( n ) ) {
				  return true;
			  }
		  }
		  return false;
	  }

	  /**
	   * Returns a variant of the given name that is unique among the names
	   * of the {@link NetworkCollection}s currently managed by this
	   * {@link NetworkCollectionManager}.
	   * 
	   * @param name the name base
	   * @return a unique name suggestion
	   */
	  public String uniquifyName ( final String name ) {
		  final Set<String> names = new HashSet<String> ( );
		  for (final NetworkCollection col : collections) {
			  names.add ( col.getName ( ) );
		  }
		  if ( !names.contains ( name ) ) {
			  return name;
		  }
		  // Suffixes start at 2. If "Panel" and "Panel 2" exist, "Panel 3" is returned.
		  int i = 2;
		  while ( names.contains ( name + ' ' + i ) ) {
			  i++;
		  }
		  return name + ' ' + i;
	  }

	  /**
	   * @return a {@link ListModel} of the managed {@link NetworkCollection}s
	   */
	  public ListModel<NetworkCollection> getNetworkCollectionListModel ( ) {
		  return listModel;
	  }

	  private class NetworkCollectionListModel extends AbstractListModel<NetworkCollection> {

	    /**
	     * The size last reported to the list model's listeners.
	     */
	    private int oldSize;

	    private void update ( ) {
	      // report the larger of the old and new size as changed, so that
	      // entries of removed collections are covered as well
	      if(oldSize < getSize()){
	        oldSize = getSize();
	      }
	      // Removing one of three collections fires the range 0 to 3 and leaves oldSize at 2.
	      // Adding a fourth to three fires 0 to 4.
	      fireContentsChanged ( this, 0, oldSize );
	      oldSize = getSize();
	    }

	    @Override
	    public int getSize ( ) {
	      return collections.size ( );
	    }

	    @Override
	    public NetworkCollection getElementAt ( final int index ) {
	      // Indexes follow the live collections list, so entries shift as soon as a collection is
	      // removed.
	      return collections.get ( index );
	    }
	  }

	  /**
	   * Add a {@link NetworkCollectionListener} which listens to all {@link NetworkCollection}s.
	   * 
	   * @param listener a {@link NetworkCollectionListener}
	   */
	  public void addNetworkCollectionListener ( final NetworkCollectionListener listener ) {
		  listeners.add ( NetworkCollectionListener.class, listener );
	  }

	  /**
	   * Remove a {@link NetworkCollectionListener} which listens to all {@link NetworkCollection}s.
	   * 
	   * @param listener a {@link NetworkCollectionListener}
	   */
	  public void removeNetworkCollectionListener ( final NetworkCollectionListener listener ) {
		  listeners.remove ( NetworkCollectionListener.class, listener );
	  }

	  /**
	   * Add a {@link NetworkCollectionManagerListener} which is fired when a {@link NetworkCollection}
	   * is created or deleted.
	   * 
	   * @param listener a {@link NetworkCollectionManagerListener}
	   */
	  public void addNetworkCollectionManagerListener ( final NetworkCollectionManagerListener listener ) {
		  listeners.add ( NetworkCollectionManagerListener.class, listener );
	  }

	  /**
	   * Remove a {@link NetworkCollectionManagerListener} which is fired when a {@link NetworkCollection} is
	   * created or deleted.
	   * 
	   * @param listener a {@link NetworkCollectionManagerListener}
	   */
	  public void removeNetworkCollectionManagerListener ( final NetworkCollectionManagerListener listener ) {
		  listeners.remove ( NetworkCollectionManagerListener.class, listener );
	  }

	  private void fireCollectionAdded ( final NetworkSet set ) {
		  NetworkCollectionManagerListener[] nls = listeners.getListeners ( NetworkCollectionManagerListener.class );
		  for ( NetworkCollectionManagerListener nl : nls ) { 
			  nl.collectionAdded ( set );
		  }
	  }

	  private void fireCollectionRemoved ( final NetworkSet set ) {
		  NetworkCollectionManagerListener[] nls = listeners.getListeners ( NetworkCollectionManagerListener.class );
		  for ( NetworkCollectionManagerListener nl : nls ) {
			  nl.collectionRemoved ( set );
		  }
	  }

	  /**
	   * Returns the active {@link NetworkCollection} as held by the
	   * {@link SienaConnector}.
	   * 
	   * @return the active {@link NetworkCollection}
	   */
	  @Deprecated
	  public static NetworkCollection getActiveNetworkCollection () {
		// This delegates to the SienaConnector singleton; this manager's own collections play no
		// part.
		return SienaConnector.getInstance().getActiveNetworkCollection();
	  }

	  /**
	   * Sets the active {@link NetworkCollection} held by the
	   * {@link SienaConnector}.
	   * 
	   * @param networkCollection a {@link NetworkCollection} or <code>null</code>
	   */
	  @Deprecated
	  public static void setActiveNetworkCollection ( final NetworkCollection networkCollection ) {
			SienaConnector.getInstance().setActiveNetworkCollection(networkCollection);
	  }

	  /**
	   * One instance is shared by all managed collections; the host argument tells which
	   * collection an event came from.
	   */
	  private final class ForwardingNetworkCollectionListener implements NetworkCollectionListener {
		@Override
		public void nameChanged(NetworkSet host) {
		    // Only name changes refresh the list model before forwarding; the other events are
		    // forwarded unchanged.
		    NetworkCollectionManager.this.listModel.update ( );
		    NetworkCollectionListener[] nls = listeners.getListeners ( NetworkCollectionListener.class );
		    for ( NetworkCollectionListener nl : nls ) {
			    nl.nameChanged ( host );
			}
		}

		@Override
		public void attributeChanged(NetworkCollection host){
			NetworkCollectionListener[] nls = listeners.getListeners ( NetworkCollectionListener.class );
		    for ( NetworkCollectionListener nl : nls ) {
			    nl.attributeChanged ( host );
			}
		}

		@Override
		public void networkAdded(NetworkSet host, Network n){
		    NetworkCollectionListener[] nls = listeners.getListeners ( NetworkCollectionListener.class );
		    for ( NetworkCollectionListener nl : nls ) {
		    	nl.networkAdded ( host, n );
			}
		}
		  
		@Override
		public void networkRemoved(NetworkSet host, Network n) {
			NetworkCollectionListener[] nls = listeners.getListeners ( NetworkCollectionListener.class );
			for ( NetworkCollectionListener nl : nls ) {
				nl.networkRemoved ( host, n );
			}
		}

		@Override
		public void collectionDirty(NetworkSet host, boolean status) {
			NetworkCollectionListener[] nls = listeners.getListeners ( NetworkCollectionListener.class );
		    for ( NetworkCollectionListener nl : nls ) {
			    nl.collectionDirty ( host, status );
			}
		}

		@Override
		public void networkDirty(NetworkSet host, Network n, boolean status) {
			NetworkCollectionListener[] nls = listeners.getListeners ( NetworkCollectionListener.class );
		    for ( NetworkCollectionListener nl : nls ) {
			    nl.networkDirty ( host, n, status );
			}
		}
	}

  }
