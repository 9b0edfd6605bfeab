/*
 * Keeps a Swing list of identifying attribute names in step with one network collection. It
 * listens to that collection and rebuilds the whole list whenever an attribute changes or a
 * network is added or removed.
 */
package de.caldenia.collections.gui;

import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkCollectionAdapter;
import de.caldenia.collections.NetworkCollectionListener;
import de.caldenia.collections.NetworkSet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * ListModel for use in lists with selectable identifying attributes. Attribute candidates are only
 * available if there is a non-empty current network collection.
 * 
 */
@SuppressWarnings("serial")
public class IdentifyingAttributesModel extends AbstractListModel<String> {

	private final List<String> attributes;
	private NetworkCollection collection;

	private final NetworkCollectionListener listener = new NetworkCollectionAdapter() {

		@Override
		public void attributeChanged(NetworkCollection collection) {
			updateList();
		}

		@Override
		public void networkAdded(NetworkSet net, Network ref) {
			updateList();
		}

		@Override
		public void networkRemoved(NetworkSet net, Network ref) {
			updateList();
		}
	};

	public IdentifyingAttributesModel() {
		this.attributes = new ArrayList<String>();
	}

	@Override
	public String getElementAt(int index) {
		return attributes.get(index);
	}

	@Override
	public int getSize() {
		return attributes.size();
	}

	/**
	 * Detaches the listener from the old collection before attaching it to the new one, so only
	 * the current collection triggers rebuilds. Passing null leaves the list empty.
	 */
	public void setCurrentNetworkCollection(NetworkCollection set) {
		if (collection != null) {
			collection.removeNetworkCollectionListener(listener);
		}
		this.collection = set;
		if (collection != null) {
			collection.addNetworkCollectionListener(listener);
		}
		updateList();
	}

	/**
	 * Rebuilds from scratch rather than patching entries. A null or empty collection yields an
	 * empty list, and list listeners get one contents-changed event either way.
	 */
	private void updateList() {
		attributes.clear();
		if (collection != null && !collection.isEmpty()) {
			attributes.addAll(collection.getIdentifyingAttributes());
		}
		fireContentsChanged(this, 0, getSize());
	}
}
