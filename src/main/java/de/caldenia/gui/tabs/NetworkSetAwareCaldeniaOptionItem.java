/*
 * Keeps an option item registered on one network set at a time. setActiveNetworkSet moves two
 * listeners, one for network set events and one for membership, and rebuilds the choices through
 * update. Networks joining or leaving also call update, with the set that sent the event. The
 * three event callbacks do nothing here, so a subclass overrides only those it needs.
 */
package de.caldenia.gui.tabs;

import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkSetEventListener;
import de.caldenia.collections.NetworkCollectionAdapter;
import de.caldenia.collections.NetworkCollectionListener;
import de.caldenia.collections.NetworkSet;

/**
 * An option item whose choices depend on the networks it works on (e.g. their attributes). It
 * listens to the active network set and calls {@link #update(NetworkSet)} when the set is
 * changed or networks join or leave it; subclasses override the NetworkSetEventListener methods
 * to react to attribute or selection changes.
 *
 * @param <T>
 *          The type of values retrieved by {@link #getValue()}.
 */
public abstract class NetworkSetAwareCaldeniaOptionItem<T> extends AbstractCaldeniaOptionItem<T>
		implements NetworkSetEventListener {

	/** The network set the item works on; null while none is chosen. */
	protected NetworkSet activeNetworkSet;

	/**
	 * Rebuilds on any join or leave; the network that moved is not used, and update looks at the
	 * whole set again.
	 */
	private final NetworkCollectionListener membershipListener = new NetworkCollectionAdapter() {
		@Override
		public void networkAdded(NetworkSet set, Network net) {
			update(set);
		}

		@Override
		public void networkRemoved(NetworkSet set, Network net) {
			update(set);
		}
	};

	/**
	 * Moves the listeners from the old set to the new one and updates the item for a new set
	 * (not for null).
	 */
	@Override
	public void setActiveNetworkSet(NetworkSet networkSet) {
		// Unregistering from the old set first stops the item from hearing a set it no longer
		// shows. Passing the same set again removes and re-adds the listeners and rebuilds.
		// Passing null only unregisters, so the choices of the last set stay.
		if (activeNetworkSet != null) {
			activeNetworkSet.removeNetworkSetEventListener(this);
			activeNetworkSet.removeNetworkCollectionListener(membershipListener);
		}
		activeNetworkSet = networkSet;
		if (networkSet != null) {
			networkSet.addNetworkSetEventListener(this);
			networkSet.addNetworkCollectionListener(membershipListener);
			update(networkSet);
		}
	}

	/**
	 * Rebuilds the choices of the item for the networks of the set.
	 */
	protected abstract void update(NetworkSet networkSet);

	@Override
	public void attributeStructureChanged(NetworkSet eventSource, Network network, AttributeScope scope) {
	}

	@Override
	public void attributeValuesChanged(NetworkSet eventSource, Network network, AttributeScope scope,
			String attName) {
	}

	@Override
	public void selectionChanged(NetworkSet eventSource, Network network, AttributeScope scope) {
	}

}
