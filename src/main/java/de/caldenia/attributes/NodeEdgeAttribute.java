package de.caldenia.attributes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.NodeMap;

/**
 * An attribute on nodes or edges. The attribute values are stored in a
 * {@link DataMap}.
 * 
 * @param <GraphItem>
 *          should be either a node or an edge
 * @param <Map>
 *          should be either a node map ({@link NodeMap}) or an edge map ({@link EdgeMap})
 */
abstract class NodeEdgeAttribute<GraphItem, Map extends DataMap> extends
    AbstractAttribute<GraphItem> implements AttributeInterface<GraphItem> {

  /**
   * Holds the attribute values; getInternal and setInternal read and write it, and disposeMap()
   * hands it to the subclass to release.
   */
  protected final Map map;
  private final NodeEdgeAttributeManager<GraphItem> manager;

  public NodeEdgeAttribute(
      final NodeEdgeAttributeManager<GraphItem> manager,
      final Map map, final String name, //
      final AttributeType type, //
      final Object defaultValue,//
      final AttributeScope scope) {

    super(manager, name, type, defaultValue, scope);
    this.manager = manager;
    this.map = map;
  }

  public AttributeManager<GraphItem> getManager() {
    final AttributeValueManager<GraphItem, ?> managerInternal =
      super.getManager();
    // Passes on a null from the superclass, and otherwise returns the typed manager field.
    return managerInternal == null ? null : manager;
  }

  @SuppressWarnings("unchecked")
  public List<GraphItem> getAllItems() {
    return manager.getAllItems();
  }

  @SuppressWarnings("unchecked")
  public List<GraphItem> getSelectedItems() {
    return manager.getSelectedItems();
  }

  /**
   * Set the values of this attribute by passing in a NodeMap or an EdgeMap
   * filled with the new values.
   * 
   * This implementation allows only for NodeMap/EdgeMap with correct scope.
   * Besides that, the map should contain a value type compatible with the
   * attribute's type.
   */
  public void set(final DataMap values) {
    // A node-scoped attribute accepts only an s and an edge-scoped one only a g; any other scope
    // is not checked.
    if (scope == AttributeScope.NODE && !(values instanceof NodeMap)) {
      throw new IllegalArgumentException("This method requires a NodeMap.");
    } else if (scope == AttributeScope.EDGE && !(values instanceof EdgeMap)) {
      throw new IllegalArgumentException("This method requires an EdgeMap.");
    } else {

      // notify the manager, so it can fire events
      manager.fireAttributeValuePreEvent();

      // The post event fires in the finally block, so every pre event gets its post event even
      // when a single set throws.
      try {

        // We need getAllItems, not only the selected
        for (final Object item : getAllItems()) {
          set((GraphItem) item, values.get(item));
        }

      } finally {
        manager.fireAttributeValuePostEvent();
      }
    }
  }

  public String getString(final GraphItem item, final String def) {
    return (String) get(item, AttributeType.Text);
  }

  public Object get(final GraphItem item, @SuppressWarnings("unused") final Object dummy) {
    return get(item);
  }

  public boolean getBool(final GraphItem item, @SuppressWarnings("unused") final boolean dummy) {
    return (Boolean) get(item, AttributeType.Binary);
  }

  public double getDouble(final GraphItem item, @SuppressWarnings("unused") final double dummy) {
    return (Double) get(item, AttributeType.Decimal);
  }

  /**
   * Falls back to dummy whenever the stored value cannot be converted, i.e. convertToInteger
   * returns null.
   */
  public int getInt(final GraphItem item, final int dummy) {
    Object value = get(item);
    final Integer intval = Helper4Attributes.convertToInteger(value);
    return intval == null ? dummy : intval;
  }

  public DataMap getDataMap() {
    // Each call creates a new AttributeDataMap that wraps this attribute.
    return new AttributeDataMap<GraphItem>(this);
  }

  public Set<Object> getDistinctValues(final boolean onlySelected) {
    final Set<Object> values = new HashSet<Object>();
    List<GraphItem> items = getAllItems();

    // if set to do so, use only the selection

    if (onlySelected) {
      // If only the selection is wanted but nothing is selected, the values of all items are used.
      final List<GraphItem> selected = manager.getSelectedItems();
      if (!selected.isEmpty()) {
        items = selected;
      }
    }

    // fetch all values and add them to a set
    for (final Object item : items) {
      // The set drops duplicates and keeps at most one null.
      values.add(this.get((GraphItem) item));
    }

    return values;
  }

  protected abstract void disposeMap(Map theMap);

  @Override
  protected void disposeMap() {
    disposeMap(map);
  }

  @Override
  protected Object getInternal(final GraphItem item) {
    return map.get(item);
  }

  @Override
  protected void setInternal(final GraphItem item, final Object value) {
    map.set(item, value);
  }

}
