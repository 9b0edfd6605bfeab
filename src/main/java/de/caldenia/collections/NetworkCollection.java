package de.caldenia.collections;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.collections.gui.NetworkCollectionDialogs;
import de.caldenia.rSiena.grouping.GroupManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * A {@link NetworkCollection} is a prepared {@link NetworkSet} that may be used
 * for special processing.
 * <p>
 * The major differences between {@link NetworkCollection}s and
 * {@link NetworkSet}s are:
 * <ul>
 * <li>
 * The networks in a {@link NetworkCollection} must all have nodes with values
 * that uniquely and consistently identify the nodes. At any time, the identity
 * assignment of nodes is determined by the value of one node attribute, which
 * may be specified for a {@link NetworkCollection}, and which automatically
 * gets set to a suitable value as soon as the first network is added to the
 * {@link NetworkCollection}.</li>
 * <li>
 * The content of a {@link NetworkCollection} may become invalid when one of its
 * networks changes content. When the node attributes of a network in a
 * {@link NetworkCollection} change, the network will be marked as dirty and
 * normally be removed from the {@link NetworkCollection} when some method is
 * invoked that relies on data of all networks in the {@link NetworkCollection}
 * to be valid. A removal of a network in this way will trigger an information
 * dialog to be shown.</li>
 * <li>
 * A {@link NetworkCollection} has an attached {@link GroupManager}.</li>
 * </ul>
 * 
 */
public class NetworkCollection extends NetworkSet {

  private static final String NETWORK_NOT_IN_COLLECTION = "network not contained in this collection";

  private static final String NETWORK_IS_NULL = "network is null";

  /**
   * An exception indicating a violation of an identifyibility condition.
   * 
   */
  public final class CollectionConditionsNotFulfilledException extends Exception {
    /**
     * Only this collection can raise the exception; since the class is not static, each instance
     * is bound to the collection that threw it.
     */
    private CollectionConditionsNotFulfilledException(String reason) {
      super(reason);
    }
  }

  /**
   * A zero-length array passed to toArray only fixes the element type; it is never written, so one
   * shared instance suffices.
   */
  private static final Network[] ARRAY_OF_NETWORKS = new Network[0];

  /**
   * The groups managed by this collection.
   */
  private final GroupManager groupManager;

  /**
   * The name of the attribute that is used to identify the nodes.
   */
  private String attribute;

  /**
   * Member variable that maps networks to maps of actual values to nodes.
   */
  private final Map<Network, Map<Object, Node>> valueMap = new HashMap<Network, Map<Object, Node>>();

  /**
   * The set of dirty networks. A network will not be marked as dirty if it is
   * removed from the collection, thus, all networks in this set will be either
   * removed or reactivated during the next validation.
   */
  private final Set<Network> dirty = new HashSet<Network>();

  /**
   * Constructs an empty {@link NetworkCollection} with the given name.
   * 
   * @param name the name of the new {@link NetworkCollection}
   */
  public NetworkCollection(String name) {
    super(name);
    this.groupManager = new GroupManager(name);
  }

  /**
   * Returns the {@link #groupManager} for this {@link NetworkCollection}.
   * 
   * @return a {@link GroupManager}
   */
  public GroupManager getGroupManager() {
    return this.groupManager;
  }

  /**
   * Adds a given network to this collection.
   * <p>
   * A network may be successfully added only under one of the following
   * conditions:
   * <ul>
   * <li>The collection is empty and the network contains an identifying
   * attribute (see {@link #checkNetwork(Network)}).</li>
   * <li>{@link #attribute} is not <code>null</code> and {@link #checkNetwork(Network)} 
   * succeeds on the given network.</li>
   * </ul>
   * 
   * @param network the network to be added
   * @throws CollectionConditionsNotFulfilledException If one of the
   *           identifyability conditions is not fulfilled by the given network.
   */
  public void addNetwork(Network network) throws CollectionConditionsNotFulfilledException {
    if (network == null) {
      throw new IllegalArgumentException(NETWORK_IS_NULL);
    }
    // Dirty networks that fail their check are dropped first, so the duplicate test and the
    // attribute choice see the validated state.
    validate(true);
    // Adding a network that is already present does nothing: no exception and no event.
    if (networks.contains(network)) {
      return;
    }
    // check conditions
    boolean attrWasSet = false;
    // With no attribute yet, the first node attribute that is unique within this network becomes
    // the attribute of the whole collection.
    if (this.attribute == null) {
      this.attribute = getFirstIdentifyingAttribute(network);
      if (attribute == null) {
        throw new CollectionConditionsNotFulfilledException("network contains no possible identifying attribute");
      }
      attrWasSet = true;
    }
    if (!checkNetworkInternal(network)) {
      throw new CollectionConditionsNotFulfilledException("network fails validity check");
    }
    // add the network
    addNet(network);
    // The attribute change is announced only after the network is in, so listeners reading the
    // collection find the network that defined it.
    if (attrWasSet) {
      fireListenersAttributeChanged();
    }
  }

  /**
   * Returns the first attribute name of an attribute that can be used as a set
   * identifier, if there is one. Returns <code>null</code> otherwise.
   * 
   * @param network a network
   * @return the first attribute name of an attribute that can be used as a set
   *         identifier, if there was one; otherwise <code>null</code>
   */
  private String getFirstIdentifyingAttribute(Network network) {
    for (AttributeInterface a : network.getNodeAttributeManager().getAttributes()) {
      final String name = a.getName();
      // The type is null because there is no reference network to take an attribute type from.
      if (checkUnique(network, name, null)) {
        return name;
      }
    }
    return null;
  }

  /**
   * Removes the given network from this {@link NetworkCollection}.
   * 
   * @param network the network to be removed
   * @see #addNetwork(Network)
   */
  public void removeNetwork(Network network) {
    if (network == null) {
      throw new IllegalArgumentException(NETWORK_IS_NULL);
    }
    // This runs even for a network that is not in the collection. If the collection is or becomes
    // empty, the attribute is reset and listeners are told each time.
    valueMap.remove(network);
    dirty.remove(network);
    removeNet(network);
    // Dropping the last network frees the attribute, so the next addNetwork picks one from that
    // network. Thus the attribute is non-null whenever networks are held.
    if (networks.isEmpty()) {
      this.attribute = null;
      fireListenersAttributeChanged();
    }
  }

  @Override
  public List<Network> getNetworks() {
    validate(true);
    return super.getNetworks();
  }

  @Override
  public Network getNetwork(int i) {
    validate(true);
    return super.getNetwork(i);
  }

  @Override
  public int getNetworkCount() {
    validate(true);
    return super.getNetworkCount();
  }

  /**
   * Unlike the other accessors, this membership test leaves dirty networks in place and never
   * shows the removal dialog.
   */
  @Override
  public boolean contains(Network n) {
    // don't validate
    return super.contains(n);
  }

  @Override
  public boolean isEmpty() {
    validate(true);
    return super.isEmpty();
  }

  /**
   * Changes the identity attribute.
   * 
   * @param attr the new identifying attribute
   * @throws CollectionConditionsNotFulfilledException If the attribute is not
   *           valid for all networks in this {@link NetworkCollection}.
   */
  public void setAttribute(String attr) throws CollectionConditionsNotFulfilledException {
    validate(true);
    // null is accepted only for an empty collection.
    if (attr == null && !networks.isEmpty()) {
      throw new CollectionConditionsNotFulfilledException("null attribute for non-empty network collection");
    }
    // On an empty collection every name passes, because checkAttribute accepts anything when there
    // are no networks.
    if (!checkAttribute(attr)) {
      throw new CollectionConditionsNotFulfilledException("attribute is not an identifying attribute");
    }
    this.attribute = attr;
    // Cached lookups were keyed by values of the old attribute, so they are dropped. This also
    // happens when the same attribute is set again.
    valueMap.clear();
    fireListenersAttributeChanged();
  }

  /**
   * Returns the identity attribute of this {@link NetworkCollection}.
   * 
   * @return the identity attribute of this {@link NetworkCollection}
   */
  public String getAttribute() {
    validate(true);
    return this.attribute;
  }

  /**
   * Returns the {@link AttributeStructure.AttributeType} of the attribute that
   * is used for identification.
   * <p>
   * This is only a shorthand for
   * {code ((AttributeInterface)networks.get(0).getNodeAttributeManager
   * ().getAttribute(attribute)).getType()}.
   * 
   * @return the {@link AttributeStructure.AttributeType} of the attribute that
   *         is used for identification or <code>null</code> if the collection
   *         is empty
   */
  public AttributeStructure.AttributeType getAttributeType() {
    if (isEmpty()) {
      return null;
    }
    // The first network's type is the reference type for the whole collection; the checks compare
    // the other networks against it.
    return ((AttributeInterface) networks.get(0).getNodeAttributeManager().getAttribute(attribute)).getType();
  }

  @Override
  public Set<String> getCommonAttributes(AttributeStructure.AttributeScope scope) {
    validate(true);
    return super.getCommonAttributes(scope);
  }

  @Override
  public Set<String> getDistinctAttributes(AttributeStructure.AttributeScope scope) {
    validate(true);
    return super.getDistinctAttributes(scope);
  }

  /**
   * Returns the node of the <code>Network n</code> with the corresponding value
   * as defined by {@link #getAttribute()}.
   * 
   * @param n the network in which we are looking for the node
   * @param value the identifying value of the wanted node
   * @return the node with the given value, or <code>null</code> if there is none
   * @throws NoSuchElementException If the network is not in this collection.
   */
  public Node getNode(Network n, Object value) {
    validate(true);
    // The value-to-entry map of a network is built on first request. It stays cached until the
    // network is removed or marked dirty, or the attribute is replaced.
    if (!valueMap.containsKey(n)) {
      // This is checked only on a cache miss. A dirty network that failed validation above has
      // already been removed, so it ends up here.
      if (!networks.contains(n)) {
        throw new NoSuchElementException(NETWORK_NOT_IN_COLLECTION);
      }
      final Map<Object, Node> map = new HashMap<Object, Node>();
      final AttributeInterface attr = (AttributeInterface) n.getNodeAttributeManager().getAttribute(attribute);
      NodeCursor it = n.getGraph2D().nodes();
      while (it.ok()) {
        map.put(attr.get(it.node()), it.node());
        it.next();
      }
      valueMap.put(n, map);
    }
    // A value that is not present in the network yields null rather than an exception.
    return valueMap.get(n).get(value);

  }

  /**
   * Returns all identifying attribute names for this {@link NetworkCollection}.
   * This set includes the name used for identification, if it is non
   * <code>null</code>. Hence, the set is <code>null</code> only when this
   * collection is empty. It may be empty when there are networks in this
   * collection.
   * 
   * @return a set with names of identifying attributes
   */
  public Set<String> getIdentifyingAttributes() {
    validate(true);
    return getIdentifyingAttributes(networks);
  }

  /**
   * Returns a {@link Set} with the names of all node attributes that are
   * suitable as identifiers. This set is determined from the given
   * {@link Collection} of {@link Network}s in the following fashion:
   * <ul>
   * <li>If the given collection is empty, <code>null</code> is returned.</li>
   * <li>Otherwise the set of node attribute names of the first {@link Network}
   * in the collection is used as a candidate for the result.</li>
   * <li>All names of this set are checked for validity with respect to
   * {@link #checkAttribute(String, Collection)}.</li>
   * <li>The set of all names that pass the check is the result.</li>
   * </ul>
   * 
   * @param networks a {@link Collection} of {@link Network}s
   * @return the names of all suitable identifying node attributes
   */
  public static Set<String> getIdentifyingAttributes(Collection<Network> networks) {
    // null stands for empty input; an empty set means that networks exist but no attribute
    // qualifies.
    if (networks.isEmpty()) {
      return null;
    }
    final Set<String> result = new HashSet<String>();
    // Candidates come only from the first network, so a name missing there is never returned even
    // if all the others have it.
    for (AttributeInterface a : networks.iterator().next().getNodeAttributeManager().getAttributes()) {
      final String name = a.getName();
      if (!checkAttribute(name, networks)) {
        continue;
      }
      result.add(name);
    }
    return result;
  }

  /**
   * Checks whether the given node attribute is able to uniquely identify the
   * nodes of each network in this set.
   * 
   * @param attr the name of a node attribute of the networks in {@link #networks}
   * @return <code>true</code> if the attribute can be used for
   *         identification, <code>false</code> otherwise
   */
  public boolean checkAttribute(String attr) {
    validate(true);
    return checkAttribute(attr, networks);
  }

  /**
   * If the given node attribute is able to uniquely identify the nodes of each
   * network in the given {@link Collection}.
   * 
   * @param attribute an attribute {@link String}
   * @param networks a {@link Collection} of {@link Network}s
   * @return <code>true</code> if the node attribute is able to uniquely
   *         identify the nodes of each network in the given
   *         {@link Collection}.
   */
  public static boolean checkAttribute(String attribute, Collection<Network> networks) {
    // With no networks, any name qualifies, null included.
    if (networks.isEmpty()) {
      return true;
    }
    // if this is null but networks isn't, return false
    if (attribute == null) {
      return false;
    }
    // test equal attribute names in all other nets
    AttributeManager am = networks.iterator().next().getNodeAttributeManager();
    if (!am.isAttribute(attribute)) {
      return false;
    }

    // The type in the first network is the reference. Every network, the first included, must be
    // unique under this name and this type.
    final AttributeStructure.AttributeType type = ((AttributeInterface) am.getAttribute(attribute)).getType();

    for (Network n : networks) {
      if (!checkUnique(n, attribute, type)) {
        return false;
      }
    }
    return true;
  }

  /**
   * If the given network contains enough nodes that have a unique value for
   * this network collection's attribute that is still used as a set identifier.
   * 
   * @param n a {@link Network}
   * @return <code>true</code> if the given {@link Network} contains enough
   *         nodes with values of the attribute for unique identification
   */
  public boolean checkNetwork(Network n) {
    validate(true);
    return checkNetworkInternal(n);
  }

  /**
   * This is a private version of {@link #checkNetwork(Network)} that does not
   * validate and can therefore be used inside other methods that want to remain
   * invalid.
   */
  private boolean checkNetworkInternal(Network n) {
    // Without an attribute, a network is acceptable if any of its own node attributes could
    // identify its nodes.
    if (attribute == null) {
      return getFirstIdentifyingAttribute(n) != null;
    }
    AttributeStructure.AttributeType type = null;
    // For an empty collection the type stays null, so the attribute is checked without a reference
    // type.
    if (!networks.isEmpty() && networks.get(0).getNodeAttributeManager().isAttribute(attribute)) {
      type = ((AttributeInterface) networks.get(0).getNodeAttributeManager().getAttribute(attribute)).getType();
    }
    return checkUnique(n, this.attribute, type);
  }

  /**
   * Returns a set of all values of the current attribute for a given
   * {@link Network}.
   * 
   * @param n a {@link Network} in the {@link NetworkCollection}
   * @return the set of all attribute values of the current identification
   *         attribute from the given {@link Network}
   * @throws NoSuchElementException if the given {@link Network} is not in this
   *           {@link NetworkCollection}.
   */
  public Set<Object> getAttributeSet(Network n) {
    validate(true);
    if (!networks.contains(n)) {
      throw new NoSuchElementException(NETWORK_NOT_IN_COLLECTION);
    }
    AttributeStructure.AttributeType type = ((AttributeInterface) networks.get(0).getNodeAttributeManager()
        .getAttribute(attribute)).getType();
    return getUniqueNodeAttributeValues(n, attribute, type);
  }

  /**
   * Returns true iff all networks in here have unique values of the
   * identification attribute and these value sets are the same for all
   * networks.
   * 
   * @return <code>true</code> if and only if the networks all have the same
   *         set of unique identification values
   * @see NetworkCollection#getAttribute()
   */
  public boolean isSienaCompatible() {
    validate(true);
    if (networks.isEmpty()) {
      return true;
    }
    Iterator<Network> it = this.networks.iterator();
    // since the collection is now valid, this will work:
    Network first = it.next();
    AttributeStructure.AttributeType type = ((AttributeInterface) first.getNodeAttributeManager().getAttribute(attribute)).getType();
    Set<Object> currentValues = getUniqueNodeAttributeValues(first, attribute, type);
    // A null value set makes the collection incompatible, for the first network and for every
    // other one.
    if (currentValues == null) {
      return false;
    }
    // check that other networks conform to the values of first network
    while (it.hasNext()) {
      Network current = it.next();
      Set<Object> otherValues = getUniqueNodeAttributeValues(current, attribute, type);
      if (otherValues == null) {
        return false;
      }
      // Set equality ignores order: {a, b, c} equals {c, a, b}, but {a, b} differs from {a, b, c}.
      if (!currentValues.equals(otherValues)) {
        return false;
      }
    }
    // If we reach this point, all networks in the collection have the same
    // node values.
    return true;
  }

  /**
   * Marks a {@link Network} as dirty, see {@link #dirty}, and informs the
   * listeners if its state changed.
   * 
   * @param network the {@link Network} to be marked as dirty
   */
  private void markDirty(Network network) {
    // Marking an already dirty network again fires nothing.
    if (dirty.contains(network)) {
      return;
    }
    boolean wasClean = dirty.isEmpty();
    dirty.add(network);
    // The cached lookup map may now hold stale values, so it is dropped at once rather than at
    // validation.
    valueMap.remove(network);
    // collectionDirty(true) fires only on the transition from no dirty network to one, and before
    // the event for the single network.
    if (wasClean) {
      fireListenersCollectionDirty(true);
    }
    fireListenersNetworkDirty(network, true);
  }

  /**
   * Returns <code>true</code> if at least one of the networks in this
   * {@link NetworkCollection} is dirty.
   * 
   * @return <code>true</code> if at least one of the networks in this
   *         {@link NetworkCollection} is dirty
   */
  public boolean isDirty() {
    return !dirty.isEmpty();
  }

  /**
   * Returns <code>true</code> if the given {@link Network} is marked as dirty.
   * 
   * @param n a network
   * @return <code>true</code> if the given {@link Network} is marked as dirty
   */
  public boolean isDirty(Network n) {
    return dirty.contains(n);
  }

  /**
   * Makes sure that this collection now is in a valid state. It may loose
   * invalid networks during this process!
   * 
   * @param showDialog If <code>true</code>, a dialog is shown if networks are
   *          automatically removed
   * @return <code>true</code> if no network has been removed, <code>false</code>
   *         if there were invalid entries and they were removed
   */
  public boolean validate(boolean showDialog) {
    // Most accessors call this first, so merely reading the collection can remove networks and
    // show a dialog.
    if (dirty.isEmpty()) {
      // shortcut
      return true;
    }
    // Take a snapshot, because removeNetwork deletes entries from dirty while this loop runs.
    Network[] dirtyNetworks = dirty.toArray(ARRAY_OF_NETWORKS);
    List<Network> removedNetworks = new ArrayList<Network>();
    boolean networkRemoved = false;
    for (Network n : dirtyNetworks) {
      if (!checkNetworkInternal(n)) {
        removeNetwork(n);
        removedNetworks.add(n);
        networkRemoved = true;
      }
    }
    // Dirty networks that passed the check stay in the collection and count as clean again.
    dirty.clear();
    // The dialog lists only the networks removed in this call.
    if (showDialog && networkRemoved) {
      NetworkCollectionDialogs.showNetworksRemovedAutomatically(getName(), removedNetworks);
    }
    // Removed networks get no networkDirty(false); only survivors are reported clean.
    // collectionDirty(false) then fires in every case that reaches this point.
    for (Network n : dirtyNetworks) {
      if (networks.contains(n)) {
        fireListenersNetworkDirty(n, false);
      }
    }
    fireListenersCollectionDirty(false);
    return !networkRemoved;
  }

  // overridden methods that have to care about the consistency of this
  // collection

  @Override
  public void attributeStructureChanged(Network n, AttributeStructure.AttributeScope type) {
    super.attributeStructureChanged(n, type);
    // might need to check that attribute for all networks
    if (type == AttributeStructure.AttributeScope.NODE) {
      // Any change to the node attribute structure may remove or alter the identifying attribute.
      // The network is therefore rechecked at the next validation, whatever changed.
      markDirty(n);
    }
  }

  @Override
  public void attributeValuesChanged(Network n, AttributeStructure.AttributeScope type, String attrName) {
    super.attributeValuesChanged(n, type, attrName);
    // might need to check that attribute for all networks
    if (type == AttributeStructure.AttributeScope.NODE && (attrName == null || attrName.equals(attribute))) {
      markDirty(n);
    }
  }

  @Override
  public boolean isCollection() {
  	return true;
  }  
  
  private void fireListenersAttributeChanged() {
    NetworkCollectionListener[] nls = this.listeners.getListeners(NetworkCollectionListener.class);
    for (NetworkCollectionListener nl : nls) {
      nl.attributeChanged(this);
    }
  }

  private void fireListenersNetworkDirty(Network network, boolean status) {
    NetworkCollectionListener[] nls = this.listeners.getListeners(NetworkCollectionListener.class);
    for (NetworkCollectionListener nl : nls) {
      nl.networkDirty(this, network, status);
    }
  }

  private void fireListenersCollectionDirty(boolean status) {
    NetworkCollectionListener[] nls = this.listeners.getListeners(NetworkCollectionListener.class);
    for (NetworkCollectionListener nl : nls) {
      nl.collectionDirty(this, status);
    }
  }

  /**
   * Adds the given <code>Network</code> to this {@link NetworkCollection}
   * assuming the {@link NetworkCollection} remains fulfilled its conditions. If
   * this cannot be guaranteed, this method throws an
   * {@link IllegalArgumentException}.
   * 
   * @param n the network to be added
   * @throws IllegalArgumentException If the given {@link Network} cannot be
   *           added to the {@link NetworkCollection}.
   * @deprecated The preferred method to add a {@link Network} is to
   *             use {@link #addNetwork(Network)} and handle possible
   *             exceptions, e.g. by displaying an error dialog.
   */
  @Deprecated
  public void addNetworkOrCrash(Network n) {
    try {
      this.addNetwork(n);
    }
    catch (CollectionConditionsNotFulfilledException e) {
      // The checked exception is kept as the cause.
      throw new IllegalArgumentException(e);
    }
  }

}
