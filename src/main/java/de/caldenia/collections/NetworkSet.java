package de.caldenia.collections;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkEventProxy;
import de.caldenia.base.NetworkSetEventListener;
import de.caldenia.gui.tabs.AttributeFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

import org.calderio.graphml.h.NodeCursor;

/**
 * This abstract class represents a collection of networks and provides operations for accessing the
 * network attributes and adding and removing networks to the collection.
 * <p/>
 * Subclasses are supposed to implement a complete class functionality for specific collections of
 * networks e.g. <code>NetworkCollection</code> or <code>NetworkSample</code>.
 * 
 */
public abstract class NetworkSet implements NetworkEventProxy.NetworkEventListener {

	/**
	 * Insertion-ordered and free of duplicates, because addNetNoEvents checks contains first. This
	 * set is registered as a listener on every network in this list, so changes must go through
	 * addNetNoEvents and removeNetNoEvents to keep that registration in step.
	 */
	protected final List<Network> networks;
	protected String name;
	/**
	 * Holds both NetworkSetEventListener and NetworkCollectionListener entries, keyed by their
	 * class, so each kind is added, removed and fired separately.
	 */
	protected final EventListenerList listeners;

	/**
	 * Creates a new NetworkSet with the given <code>name</code> and empty contents.
	 * 
	 * @param name
	 *            String with the <code>NetworkSet</code> name
	 */
	public NetworkSet(String name) {
		this.networks = new ArrayList<Network>();
		this.listeners = new EventListenerList();
		this.name = name;
	}

	/**
	 * Adds a new <code>network</code> to the collection and fires the related events if the
	 * <code>network</code> has actually been added.
	 * 
	 * @param net
	 *            <code>Network</code> to add
	 * @see #addNetNoEvents
	 */
	protected void addNet(Network net) {
		// Events fire only on a real addition; adding a network that is already present is silent.
		if (addNetNoEvents(net)) {
			fireEventsNetworkAdded(net);
		}
	}

	/**
	 * Adds a new <code>network</code> to the collection and returns whether or not this
	 * <code>network</code> has actually been added. A network which is already contained is not
	 * added again.
	 * <p/>
	 * This call will register this <code>NetworkSet</code> as an event listener if the
	 * operation was successful.
	 * 
	 * @param net
	 *            <code>Network</code> to add to the collection
	 * @return <code>true</code> if the operation was successful
	 * @see #addNet
	 */
	protected boolean addNetNoEvents(Network net) {
		// contains uses equals and scans the whole list, so each add costs one linear pass.
		if (networks.contains(net)) {
			return false;
		}
		networks.add(net);
		// From here on, attribute and selection events of the network reach this set and are
		// forwarded to its own NetworkSetEventListeners.
		net.getEventProxy().addNetworkEventListener(this);
		return true;
	}

	/**
	 * Helper method which fires all events related to an <code>network</code> being
	 * added to the <code>NetworkSet</code>.
	 * <p/>
	 * The following events will be fired:
	 * <ul>
	 * <li><code>networkAdded</code></li>
	 * <li><code>networkSetChanged</code></li>
	 * </ul>
	 * 
	 * @param net
	 *            the <code>Network</code> which has changed within this
	 *            <code>NetworkSet</code>
	 */
	protected void fireEventsNetworkAdded(Network net) {
		// networkAdded goes out first, then the per-scope structure and value events.
		fireListenersNetworkAdded(net);
		fireListenersNetworkSetChanged(net);
	}

	/**
	 * Removes a <code>network</code> from the collection and fires the related events
	 * if the <code>network</code> has actually been removed.
	 * 
	 * @param net
	 *            <code>Network</code> to remove
	 * @see #removeNetNoEvents
	 */
	protected void removeNet(Network net) {
		if (removeNetNoEvents(net)) {
			fireEventsNetworkRemoved(net);
		}
	}

	/**
	 * Removes an <code>network</code> from the collection and returns whether or not this
	 * <code>network</code> has actually been removed.
	 * 
	 * This call unregisters this <code>NetworkSet</code> from receiving <code>Network</code>
	 * events if the operation was successful.
	 * 
	 * @param net
	 *            <code>Network</code> to remove from the collection
	 * @return <code>true</code> if the operation was successful
	 * @see #removeNet
	 */
	protected boolean removeNetNoEvents(Network net) {
		if (!networks.contains(net)) {
			return false;
		}
		// Unregister before dropping the network, so no forwarded event arrives for a network that
		// is no longer a member.
		net.getEventProxy().removeNetworkEventListener(this);
		// Resolves to remove(Object), which removes by equals; with no duplicates this is the only
		// entry.
		networks.remove(net);
		return true;
	}

	/**
	 * Helper method which fires all events related to an <code>network</code> being removed from the
	 * <code>NetworkSet</code>.
	 * <p/>
	 * The following events will be fired:
	 * <ul>
	 * <li><code>networkRemoved</code></li>
	 * <li><code>networkSetChanged</code></li>
	 * </ul>
	 * 
	 * @param net
	 *            the <code>Network</code> which has changed within this <code>NetworkSet</code>
	 */
	protected void fireEventsNetworkRemoved(Network net) {
		fireListenersNetworkRemoved(net);
		fireListenersNetworkSetChanged(net);
	}

	/**
	 * Helper method which fires all events bound to a network being added or removed from the
	 * <code>NetworkSet</code>.
	 * 
	 * Fires two kinds of events for every scope:
	 * <ul>
	 * <li><code>attributeStructureChanged</code></li>
	 * <li><code>attributeValuesChanged</code></li>
	 * </ul>
	 * 
	 * @param net
	 *            the <code>Network</code> that has changed within this <code>NetworkSet</code>
	 */
	private void fireListenersNetworkSetChanged(Network net) {
		// One structure event and one value event per scope value. The attribute name is null
		// because no single attribute changed.
		for (AttributeStructure.AttributeScope scope : AttributeStructure.AttributeScope.values()) {
			// Goes through this set's own forwarding methods, so listeners see the same calls as
			// for events coming from a network.
			this.attributeStructureChanged(net, scope);
			this.attributeValuesChanged(net, scope, null);
		}
	}

	/**
	 * Returns a copy of a list containing all networks within this <code>NetworkSet</code>.
	 * 
	 * @return all networks of this <code>NetworkSet</code>
	 */
	public List<Network> getNetworks() {
		// Copy, so callers cannot change membership and bypass listener registration or events.
		return new ArrayList<Network>(this.networks);
	}

	/**
	 * Returns the network at the specified index.
	 * 
	 * @param index
	 *            number of <code>Network</code> to return
	 * @return the <code>Network</code> at the <code>index</code>.
	 * @throws IndexOutOfBoundsException
	 * @see java.util.List#get
	 */
	public Network getNetwork(int index) {
		// Valid indices are 0 to getNetworkCount() - 1; anything else throws
		// IndexOutOfBoundsException.
		return this.networks.get(index);
	}

	/**
	 * Returns the current number of networks in this <code>NetworkSet</code>.
	 * 
	 * @return current network count
	 */
	public int getNetworkCount() {
		return this.networks.size();
	}

	/**
	 * Returns whether this <code>NetworkSet</code> contains the <code>network</code>.
	 * 
	 * @param net
	 *            <code>Network</code> which should be checked
	 * @return <code>true</code> if this <code>NetworkSet</code> contains the <code>network</code>
	 */
	public boolean contains(Network net) {
		return this.networks.contains(net);
	}

	/**
	 * Returns whether this <code>NetworkSet</code> is empty or not.
	 * 
	 * @return <code>true</code> if this <code>NetworkSet</code> is empty
	 */
	public boolean isEmpty() {
		return this.networks.isEmpty();
	}

	/**
	 * Sets the name of this <code>NetworkSet</code> and notifies the listeners.
	 * 
	 * @param name
	 *            the <code>NetworkSet</code> name
	 */
	public void setName(String name) {
		this.name = name;
		// Fires even when the new name equals the old one.
		this.fireListenersNameChanged();
	}

	/**
	 * Returns the name of this <code>NetworkSet</code>.
	 * 
	 * @return the <code>NetworkSet</code> name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * This returns the names of all attributes which are shared among all of the networks within
	 * this set.
	 * 
	 * @param scope
	 *            The <code>AttributeStructure</code> scope which should be accessed.
	 * @return The <code>Set</code> of names of attributes with the given <code>scope</code> which
	 *         are found in all networks.
	 */
	public Set<String> getCommonAttributes(AttributeStructure.AttributeScope scope) {
		// Passes the live list, not a copy.
		return NetworkSet.getCommonAttributes(scope, this.networks);
	}

	/**
	 * Helper method for getting the names of all attributes which are set with the same type on all
	 * networks of the given collection.
	 * 
	 * @param scope
	 *            The <code>AttributeStructure</code> scope which should be accessed.
	 * @param networks
	 *            The collection of networks.
	 * @return The <code>Set</code> of names of attributes with the given <code>scope</code> which
	 *         are found in all networks.
	 */
	public static Set<String> getCommonAttributes(AttributeStructure.AttributeScope scope, Collection<Network> networks) {
		// One manager per network, in the collection's iteration order.
		List<AttributeStructureManager<?>> managers = NetworkSet.getAttributeManagers(scope, networks);
		Set<String> commonAttributes = new TreeSet<String>();
		// An empty collection yields an empty set.
		if (managers.isEmpty()) {
			return commonAttributes;
		}

		// Candidates come from the first manager only, since a shared attribute must appear there.
		// Example: network A has x:int and y:string, network B has x:int and y:int; the result is
		// {x}, because y differs in type. The TreeSet returns names sorted.
		for (AttributeStructure structure : managers.iterator().next().getAttributes()) {
			String name = structure.getName();
			AttributeStructure.AttributeType type = structure.getType();
			boolean ok = true;
			for (AttributeStructureManager<?> manager : managers) {
				// The first manager is checked against itself too and always passes.
				if (!manager.isAttribute(name) || !manager.getAttribute(name).getType().equals(type)) {
					ok = false;
					break;
				}
			}
			if (ok) {
				commonAttributes.add(name);
			}
		}
		return commonAttributes;
	}

	/**
	 * Returns the names of all attributes of the given scope which are used within this
	 * <code>NetworkSet</code> (this will include attributes which are not contained in all
	 * networks).
	 * 
	 * @param scope
	 *            the scope of the attributes (see {@linkplain AttributeStructure.AttributeScope} for
	 *            possible scopes)
	 * @return the names of the attributes found in at least one network
	 */
	public Set<String> getDistinctAttributes(AttributeStructure.AttributeScope scope) {
		return NetworkSet.getDistinctAttributes(scope, this.networks);
	}

	/**
	 * Helper method for getting the names of all attributes which are set on any network of the
	 * given collection.
	 * 
	 * @param scope
	 *            The <code>AttributeStructure</code> scope which should be accessed.
	 * @param networks
	 *            The collection of networks.
	 * @return A <code>Set</code> of names of <code>AttributeStructure</code>s whose scope equals
	 *         <code>scope</code> which occur in at least one <code>Network</code>.
	 */
	public static Set<String> getDistinctAttributes(AttributeStructure.AttributeScope scope, Collection<Network> networks) {
		List<AttributeStructureManager<?>> managers = NetworkSet.getAttributeManagers(scope, networks);
		Set<String> allAttributes = new TreeSet<String>();
		if (managers.isEmpty()) {
			return allAttributes;
		}

		// Union by name only: a name that occurs with different types in different networks is
		// listed once.
		for (AttributeStructureManager<?> manager : managers) {
			for (AttributeStructure structure : manager.getAttributes()) {
				allAttributes.add(structure.getName());
			}
		}
		return allAttributes;
	}

	/**
	 * Returns a list with the attribute manager for the given <code>scope</code> for all networks
	 * of the given collection.
	 * 
	 * @param networks
	 *            The collection of networks from which the attribute manager are to be returned
	 * @param scope
	 *            The scope of the attributes
	 * @return a List with the attribute managers of the networks, in iteration order
	 */
	private static List<AttributeStructureManager<?>> getAttributeManagers(AttributeStructure.AttributeScope scope, Collection<Network> networks) {
		List<AttributeStructureManager<?>> managers = new LinkedList<AttributeStructureManager<?>>();

		switch (scope) {
		case NODE:
			for (Network net : networks) {
				managers.add(net.getNodeAttributeManager());
			}
			break;

		case EDGE:
			for (Network net : networks) {
				managers.add(net.getEdgeAttributeManager());
			}
			break;

		case DYAD:
			for (Network net : networks) {
				managers.add(net.getDyadAttributeManager());
			}
			break;

		case NETWORK:
			for (Network net : networks) {
				managers.add(net.getNetworkAttributeManager());
			}
			break;

		// Any scope value not handled above throws UnsupportedOperationException, so adding a
		// scope requires a case here.
		default:
			throw new UnsupportedOperationException();
		}
		return managers;
	}

	/**
	 * Returns the Set of values of the given node attribute, but returns null if there is no node
	 * attribute for attributeName, if the node attribute available is not of the specified type or
	 * if two nodes share the same value.
	 * 
	 * @param net
	 *            the Network for which to get the unique value set
	 * @param attributeName
	 *            the name of the node attribute for which the unique value set is needed
	 * @param type
	 *            the expected type of the AttributeInterface. May be null to ignore the type.
	 */
	public static Set<Object> getUniqueNodeAttributeValues(Network net, String attributeName, AttributeStructure.AttributeType type) {
		// Three cases give null: no such attribute, type mismatch, or a repeated value. A graph
		// with no nodes gives an empty set, not null.
		AttributeManager manager = net.getNodeAttributeManager();
		if (!manager.isAttribute(attributeName)) {
			return null;
		}

		AttributeInterface attribute = (AttributeInterface) manager.getAttribute(attributeName);
		if (type != null && !attribute.getType().equals(type)) {
			return null;
		}

		Set<Object> uniqueValues = new HashSet<Object>();
		NodeCursor nodes = net.getGraph2D().nodes();
		while (nodes.ok()) {
			Object value = attribute.get(nodes.node());
			// Values are compared with equals; two nodes that both hold null also count as a
			// repeat.
			if (!uniqueValues.contains(value)) {
				uniqueValues.add(value);
			} else {
				// Stops at the first repeat without visiting the remaining nodes.
				return null;
			}
			nodes.next();
		}
		return uniqueValues;
	}

	/**
	 * Returns the set of distinct values of all attributes provided by the given
	 * <code>factory</code> for the networks of this set.
	 * 
	 * @param factory
	 *            The attribute provider.
	 * @param nominalD
	 *            Passed on to {@link AttributeStructure#getDistinctValues(boolean)}.
	 * @return A (possibly empty) <code>Set</code> of all values of all attributes of the networks
	 *         within this collection, or <code>null</code> if one network lacks the attribute.
	 * @see #getDistinctAttributeValues(AttributeFactory, boolean, Collection)
	 */
	public <T extends AttributeStructure> Set<Object> getDistinctAttributeValues(AttributeFactory<T> factory, boolean nominalD) {
		// Works on a copy of the member list.
		return NetworkSet.getDistinctAttributeValues(factory, nominalD, this.getNetworks());
	}

	/**
	 * Returns the set of distinct values of all attributes provided by the given
	 * <code>factory</code> and the given <code>networks</code> collection.
	 * 
	 * @param factory
	 *            The attribute provider.
	 * @param nominalD
	 *            Passed on to {@link AttributeStructure#getDistinctValues(boolean)}.
	 * @param networks
	 *            The collection of networks for which the attributes should be checked.
	 * @return A (possibly empty) <code>Set</code> of all values of all attributes of the networks of
	 *         the given <code>collection</code>, or <code>null</code> if one network lacks the
	 *         attribute.
	 * @see #getDistinctAttributeValues(AttributeFactory, boolean)
	 */
	public static <T extends AttributeStructure> Set<Object> getDistinctAttributeValues(AttributeFactory<T> factory, boolean nominalD, Collection<Network> networks) {
		// An empty collection yields an empty set. Null means at least one network lacks the
		// attribute, even if values were already gathered from others.
		HashSet<Object> distinctAttrValues = new HashSet<Object>();
		for (Network network : networks) {
			AttributeStructure attribute = factory.getAttribute(network);
			// give up if one of the collection's networks lacks the attribute
			if (attribute == null) {
				return null;
			}
			distinctAttrValues.addAll(attribute.getDistinctValues(nominalD));
		}
		return distinctAttrValues;
	}

	/**
	 * True only if the node attribute exists, has the given type (null skips the type check) and
	 * no two nodes share a value. A graph with no nodes counts as unique.
	 */
	protected static boolean checkUnique(Network net, String attrName, AttributeStructure.AttributeType type) {
		return getUniqueNodeAttributeValues(net, attrName, type) != null;
	}

	/**
	 * Adds a new <code>NetworkSetEventListener</code> to this <code>NetworkSet</code>. The
	 * <code>listener</code> will be notified whenever several <code>NetworkSetEvent</code> events
	 * are fired.
	 * 
	 * @param listener
	 *            the new <code>NetworkSetEventListener</code>
	 */
	public void addNetworkSetEventListener(NetworkSetEventListener listener) {
		this.listeners.add(NetworkSetEventListener.class, listener);
	}

	/**
	 * Removes a <code>NetworkSetEventListener</code> from this <code>NetworkSet</code>.
	 * 
	 * @param listener
	 *            the <code>NetworkSetEventListener</code> to remove
	 */
	public void removeNetworkSetEventListener(NetworkSetEventListener listener) {
		this.listeners.remove(NetworkSetEventListener.class, listener);
	}

	/**
	 * These forwarding methods receive events from member networks and re-send them with this set
	 * as the source.
	 */
	@Override
	public void attributeStructureChanged(Network net, AttributeStructure.AttributeScope scope) {
		// getListeners returns a fresh array, so listeners added or removed during dispatch do not
		// affect this round.
		NetworkSetEventListener[] listeners = this.listeners.getListeners(NetworkSetEventListener.class);
		for (NetworkSetEventListener listener : listeners)
			listener.attributeStructureChanged(this, net, scope);
	}

	@Override
	public void attributeValuesChanged(Network net, AttributeStructure.AttributeScope scope, String name) {
		NetworkSetEventListener[] listeners = this.listeners.getListeners(NetworkSetEventListener.class);
		for (NetworkSetEventListener listener : listeners)
			listener.attributeValuesChanged(this, net, scope, name);
	}

	@Override
	public void selectionChanged(Network net, AttributeStructure.AttributeScope scope) {
		NetworkSetEventListener[] listeners = this.listeners.getListeners(NetworkSetEventListener.class);
		for (NetworkSetEventListener listener : listeners)
			listener.selectionChanged(this, net, scope);
	}

	/**
	 * Item changes of member networks are not forwarded.
	 */
	@Override
	public void itemsChanged(Network net, AttributeStructure.AttributeScope scope) {
		// do nothing here
	}

	/**
	 * Adds a new <code>NetworkCollectionListener</code> to this <code>NetworkSet</code>. The
	 * <code>listener</code> will be notified whenever several <code>NetworkCollectionEvent</code>s
	 * are fired.
	 * 
	 * @param listener
	 *            the new <code>NetworkCollectionListener</code>
	 */
	public void addNetworkCollectionListener(NetworkCollectionListener listener) {
		// Stored under a separate class key. A listener that implements both interfaces must be
		// added through both methods to get both kinds of events.
		this.listeners.add(NetworkCollectionListener.class, listener);
	}

	/**
	 * Removes a <code>NetworkCollectionListener</code> from this <code>NetworkSet</code>.
	 * 
	 * @param listener
	 *            the <code>NetworkCollectionListener</code> to remove
	 */
	public void removeNetworkCollectionListener(NetworkCollectionListener listener) {
		this.listeners.remove(NetworkCollectionListener.class, listener);
	}

	/**
	 * Notifies all <code>NetworkCollectionListener</code>s that an <code>networkAdded</code> event
	 * has been occurred.
	 * 
	 * @param net
	 *            the <code>Network</code> which has been added to the <code>NetworkSet</code>
	 */
	protected void fireListenersNetworkAdded(Network net) {
		NetworkCollectionListener[] listeners = this.listeners.getListeners(NetworkCollectionListener.class);
		for (NetworkCollectionListener listener : listeners) {
			listener.networkAdded(this, net);
		}
	}

	/**
	 * Notifies all <code>NetworkCollectionListener</code>s that an <code>networkRemoved</code>
	 * event has been occurred.
	 * 
	 * @param net
	 *            the <code>Network</code> which has been removed from the
	 *            <code>NetworkSet</code>
	 */
	protected void fireListenersNetworkRemoved(Network net) {
		NetworkCollectionListener[] listeners = this.listeners.getListeners(NetworkCollectionListener.class);
		for (NetworkCollectionListener listener : listeners) {
			listener.networkRemoved(this, net);
		}
	}

	/**
	 * Notifies all <code>NetworkCollectionListener</code>s that an <code>nameChanged</code> event
	 * has been occurred.
	 */
	protected void fireListenersNameChanged() {
		NetworkCollectionListener[] listeners = this.listeners.getListeners(NetworkCollectionListener.class);
		for (NetworkCollectionListener listener : listeners) {
			listener.nameChanged(this);
		}
	}

	/**
	 * Returns <code>true</code> if this <code>NetworkSet</code> represents an existing
	 * <code>NetworkCollection</code>, or <code>false</code> if this <code>NetworkSet</code>
	 * represents only an internal collection of networks.
	 * 
	 * @see NetworkSample
	 */
	public boolean isCollection() {
		return false;
	}

	/**
	 * Returns true if this collection contains at least one network in which there are elements
	 * that are selected.
	 */
	public boolean hasSelection() {
		// Stops at the first network with a selection; an empty set gives false.
		for (Network net : this.networks) {
			if (net.hasSelection()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// Returns the name unchanged, so null if the set was named null.
		return this.getName();
	}

	// //////////////////////////////////////////////////////////////////////
	// deprecation
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Returns the list of names of all distinct network-attributes that occur in at least one
	 * network of this network-collection.
	 */
	@Deprecated
	public Set<String> getDistinctNetworkAttributes() {
		return getDistinctAttributes(AttributeStructure.AttributeScope.NETWORK);
	}

	/**
	 * Returns the list of names of all distinct network-attributes that occur in at least one
	 * network of the given network-collection.
	 */
	@Deprecated
	public static Set<String> getDistinctNetworkAttributes(Collection<Network> networks) {
		return getDistinctAttributes(AttributeStructure.AttributeScope.NETWORK, networks);
	}

	/**
	 * Returns the list of names of all common-attributes on network-level that occur in all
	 * networks of this network-collection.
	 */
	@Deprecated
	public Set<String> getCommonNetworkAttributes() {
		return getCommonAttributes(AttributeStructure.AttributeScope.NETWORK);
	}

	/**
	 * Returns the list of names of all common-attributes on network-level that occur in all
	 * networks of the given network-collection.
	 */
	@Deprecated
	public static Set<String> getCommonNetworkAttributes(Collection<Network> networks) {
		return getCommonAttributes(AttributeStructure.AttributeScope.NETWORK, networks);
	}

	/**
	 * Returns the list of names of all common-attributes on node-level that occur in all networks
	 * of this network-collection.
	 */
	@Deprecated
	public Set<String> getCommonNodeAttributes() {
		return getCommonAttributes(AttributeStructure.AttributeScope.NODE);
	}

	/**
	 * Returns the list of names of all common-attributes on node-level that occur in all networks
	 * of the given network-collection.
	 */
	@Deprecated
	public static Set<String> getCommonNodeAttributes(Collection<Network> networks) {
		return getCommonAttributes(AttributeStructure.AttributeScope.NODE, networks);
	}

	/**
	 * Returns the list of names of all common-attributes on edge-level that occur in all networks
	 * of this network-collection.
	 */
	@Deprecated
	public Set<String> getCommonEdgeAttributes() {
		return getCommonAttributes(AttributeStructure.AttributeScope.EDGE);
	}

	/**
	 * Returns the list of names of all common-attributes on edge-level that occur in all networks
	 * of the given network-collection.
	 */
	@Deprecated
	public static Set<String> getCommonEdgeAttributes(Collection<Network> networks) {
		return getCommonAttributes(AttributeStructure.AttributeScope.EDGE, networks);
	}

	/**
	 * Returns the list of names of all common-attributes on dyad-level that occur in all networks
	 * of this network-collection.
	 */
	@Deprecated
	public Set<String> getCommonDyadAttributes() {
		return getCommonAttributes(AttributeStructure.AttributeScope.DYAD);
	}

	/**
	 * Returns the list of names of all common-attributes on dyad-level that occur in all networks
	 * of the given network-collection.
	 */
	@Deprecated
	public static Set<String> getCommonDyadAttributes(Collection<Network> networks) {
		return getCommonAttributes(AttributeStructure.AttributeScope.DYAD, networks);
	}
}
