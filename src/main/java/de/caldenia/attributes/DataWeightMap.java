/*
 * Adapts a graph-library DataMap to the WeightMap API by passing reads through to it, and counts
 * an item as default when the DataMap holds null for it.
 */
package de.caldenia.attributes;

import de.caldenia.util.WeightMap;

import org.calderio.graphml.h.DataMap;

/**
 * Wraps a data map of the graph library into a WeightMap.
 * 
 * @param <GraphItem>
 */
public class DataWeightMap<GraphItem> extends WeightMap<GraphItem> {

  private final DataMap source;

  public DataWeightMap(AttributeValueManager<GraphItem, ? extends Attribute<GraphItem>> manager,
      AttributeStructure.AttributeType type, DataMap source) {
    super(manager, type);
    this.source = source;
  }

  @Override
  public Object get(GraphItem o) {
    return source.get(o);
  }

  @Override
  public <T> T get(GraphItem o, AttributeStructure.AttributeType type) {
    // Default items are answered first, so the typed DataMap getters below are only called for
    // items that have a value.
    if (isDefault(o)) {
      return (T) Helper4Attributes.convertTo(type, getDefaultValue());
    }

    // Integer, Decimal and Binary read through the DataMap's typed getters, and every other type
    // converts the raw stored object.
    switch (type) {
      case Integer:
        return (T) (Integer) source.getInt(o);
      case Decimal:
        return (T) (Double) source.getDouble(o);
      case Binary:
        return (T) (Boolean) source.getBool(o);
      default:
        return (T) Helper4Attributes.convertNonNull(type, source.get(o));
    }
  }

  @Override
  public boolean isDefault(GraphItem o) {
    return source.get(o) == null;
  }

  /**
   * The default is the trivial value of the type given to the constructor, because the DataMap
   * supplies none.
   */
  @Override
  public Object getDefaultValue() {
    // TODO extend data map to provide default value?
    return type.getTrivialValue();
  }

  @Override
  public String getName() {
    return this.getClass().getSimpleName();
  }

  @Override
  public String getDescription() {
    return "wraps a DataMap into a WeightMap";
  }

}
