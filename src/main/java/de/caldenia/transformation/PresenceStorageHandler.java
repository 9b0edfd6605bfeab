package de.caldenia.transformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for handlers of newly created attributes describing the presence of items in multiple
 * networks.
 * 
 * @param <GraphItem>
 *          the type of item this is handling.
 */
public abstract class PresenceStorageHandler<GraphItem> {
  /**
   * Name of the option for storing presence information as separate integer attributes containing
   * the number of occurrences of each item.
   */
  public static final String SEPARATE_ATTRIBUTES = "separate attributes";

  /**
   * Name of the option for storing presence information as a list containing the names of all
   * networks in which each item is present.
   */
  public static final String LIST_ATTRIBUTE = "list attribute";

  /**
   * Creates all attributes in a new AttributeManager. Must be called before setAttribute can be
   * used.
   * 
   * @param attrManager
   *          the AttributeManager in which to create the attributes.
   * @param attrName
   *          the name from which the attribute name(s) will be built.
   * @param networkNames
   *          the names of all networks which will be used.
   */
  protected abstract void createAttributes(AttributeManager<GraphItem> attrManager,
      String attrName, Iterable<String> networkNames);

  /**
   * Sets the appropriate attribute for an item present in the network called netName.
   * 
   * @param item
   *          the item which is present in the network
   * @param netName
   *          the name of the network in which the item is present.
   */
  public abstract void setAttribute(GraphItem item, String netName);

  /**
   * Creates a handler for the type of storage the user chose.
   * 
   * @param <GraphItem>
   *          the type of item this will be handling.
   * @param storageOption
   *          the user's choice for type of storage.
   * @return a PresenceStorageHandler for the selected storage option.
   */
  public static <GraphItem> PresenceStorageHandler<GraphItem> getStorage(String storageOption) {
    // Matching is exact and case-sensitive. Any other string throws, and null throws from equals.
    if (storageOption.equals(LIST_ATTRIBUTE)) {
      return new ListStorage<GraphItem>();
    }
    if (storageOption.equals(SEPARATE_ATTRIBUTES)) {
      return new MultiAttrStorage<GraphItem>();
    }
    throw new IllegalArgumentException(storageOption);
  }

  /**
   * Presence storage using a single list attribute.
   * 
   * @param <GraphItem>
   *          the type of item this is handling.
   */
  public static class ListStorage<GraphItem> extends PresenceStorageHandler<GraphItem> {
    /**
     * Stays null until createAttributes runs.
     */
    private AttributeInterface<GraphItem> attr;

    @Override
    protected void createAttributes(AttributeManager<GraphItem> attrManager, String attrName,
        Iterable<String> netNames) {
      attr = attrManager.createAttribute(attrName, AttributeStructure.AttributeType.TextList);
      attr.setDescription("list of networks containing this item");
    }

    @Override
    public void setAttribute(GraphItem item, String network) {
      // The list is created on the first presence. Each call appends, so an item seen twice in one
      // network lists that name twice.
      if (attr.isDefault(item)) {
        attr.set(item, new ArrayList<Object>());
      }
      List<Object> l = (List<Object>) attr.get(item);
      l.add(network);
    }
  }

  /**
   * Presence storage using separate numeric attributes.
   * 
   * @param <GraphItem>
   *          the type of item this is handling.
   */
  public static class MultiAttrStorage<GraphItem> extends PresenceStorageHandler<GraphItem> {
    private final Map<String, AttributeInterface<GraphItem>> attrs = new HashMap<String, AttributeInterface<GraphItem>>();

    @Override
    protected void createAttributes(AttributeManager<GraphItem> attrManager, String attrName,
        Iterable<String> netNames) {
      // One Integer attribute per network, defaulting to 0. For example, "present" with networks A
      // and B gives "present A" and "present B".
      for (String net : netNames) {
        AttributeInterface<GraphItem> attr = attrManager.createAttribute(attrName + " " + net,
            AttributeStructure.AttributeType.Integer, 0);
        attrs.put(net, attr);
        attr.setDescription("number of times this item appears in network " + net);
      }
    }

    @Override
    public void setAttribute(GraphItem item, String network) {
      // network must be one of the names given to createAttributes. Otherwise attr is null and
      // this throws.
      AttributeInterface<GraphItem> attr = attrs.get(network);
      attr.setInt(item, attr.getInt(item) + 1);
    }
  }

  /**
   * Presence storage to be used for diffing networks. The resulting attribute is decremented for
   * each occurrence in the first network and incremented for each occurrence in any other network,
   * so it contains 0 if the item is present in both networks or in neither.
   * 
   * @param <GraphItem>
   *          the type of item this is handling.
   */
  public static class DifferenceStorage<GraphItem> extends PresenceStorageHandler<GraphItem> {
    private final String firstNet;
    private AttributeInterface<GraphItem> attr;

    /**
     * Creates a new presence storage instance. The first network is recognized by the identity of
     * its name string.
     * 
     * @param first
     *          the name of the first network to be compared.
     */
    public DifferenceStorage(String first) {
      firstNet = first;
    }

    @Override
    protected void createAttributes(AttributeManager<GraphItem> attrManager, String attrName,
        Iterable<String> netNames) {
      attr = attrManager.createAttribute(attrName, AttributeStructure.AttributeType.Integer, 0);
      attr.setDescription("how this item changed between the two compared networks");
    }

    @Override
    public void setAttribute(GraphItem item, String network) {
      // This is an identity comparison: callers must pass the same String instance given to the
      // constructor, and an equal copy counts as another network. Once in the first and once in
      // the second gives 0. Only in the second gives 1, and only in the first gives -1.
      int diff = network == firstNet ? -1 : 1;
      attr.setInt(item, attr.getInt(item) + diff);
    }
  }
}
