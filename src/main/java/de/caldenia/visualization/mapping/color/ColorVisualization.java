package de.caldenia.visualization.mapping.color;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.util.Extrema;
import de.caldenia.visualization.mapping.MappingAlgorithm;
import de.caldenia.visualization.mapping.Visualization;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.DataMap;

/**
 * Base class for visualizations that map attribute values to the colors of
 * graph items.
 * <p>
 * This creates and maintains the {@link Coloring} that is later used for
 * coloring edges or nodes.
 * 
 * @param <GraphItem> type of the colored graph items
 */
public abstract class ColorVisualization<GraphItem> extends MappingAlgorithm<GraphItem>
    implements Visualization<GraphItem> {

  /**
   * Value returned by getProperty; each subclass passes its own property key.
   */
  private final String property;

  private Coloring gradient;

  /**
   * Uniform spacing is on unless setUniformSpacing(false) is called.
   */
  private boolean uniformSpacing = true;

  protected ColorVisualization(String property) {
    super();
    this.property = property;
  }

  @Override
  public String getLevel() {
    return "Level.Color";
  }

  @Override
  public String getProperty() {
    return property;
  }

  /**
   * Each set... method replaces the current coloring, so the last one called wins.
   */
  public void setBicolor(Color low, Color high) {
    this.gradient = new DichromaticColorGradient(low, high);
  }

  public void setLabBicolor(Color low, Color high) {
    this.gradient = new DichromaticLABColorGradient(low, high);
  }

  /**
   * The split value is passed unchanged to TriColorGradient.
   */
  public void setTricolor(Color low, Color avg, Color high, float split) {
    this.gradient = new TriColorGradient(low, avg, high, split);
  }

  /**
   * @param color
   *          the base color
   * @param brightness
   *          vary the brightness if true, the saturation otherwise
   */
  public void setUnicolor(Color color, boolean brightness) {
    if (brightness) {
      this.gradient = new BrightnessColorGradient(color);
    } else {
      this.gradient = new SaturationColorGradient(color);
    }
  }

  public void setUniformSpacing(boolean uniformSpacing) {
    this.uniformSpacing = uniformSpacing;
  }

  /**
   * Sets the color mapping for discrete colors.
   */
  public void setDiscrete(Map<String, Color> mapping) {
    this.gradient = new DiscreteColoring(mapping);
  }

  @Override
  public void doLayoutStatic() {
    List<GraphItem> l = getAllItems();
    DataMap map;
    // With uniform spacing, a map created by the subclass is filled from the sorted numeric
    // weights; otherwise only Integer and Decimal attributes are read directly.
    if (uniformSpacing) {
      map = createMap();
      Helper4Algorithms.getSortedNumericalMap(getAllItems(), weight, map, true);
    } else if (weight.getType() == AttributeStructure.AttributeType.Integer
        || weight.getType() == AttributeStructure.AttributeType.Decimal) {
      map = weight.getDataMap();
    } else {
      map = null;
    }
    if (map == null) {
      return;
    }
    Extrema ext = Extrema.getExtrema(l, map);
    colorItems(l, map, ext);
    if (uniformSpacing) {
      disposeMap(map);
    }
    // Views are refreshed once, after every item has been colored.
    Mediator.getInstance().updateViews();
  }

  /**
   * Items without a value in the map keep their current color, as do items for which the coloring
   * returns null.
   */
  private void colorItems(List<GraphItem> l, DataMap map, Extrema ext) {
    String key;
    Color col;
    float ratio;
    for (GraphItem i : l) {
      if (map.get(i) == null)
        continue;
      // Position of the value between the extrema; discrete coloring ignores it.
      ratio = (float) ext.getRatio(map.getDouble(i));
      // Formatted the same way DiscreteColoring formats its lookup, so discrete mapping keys must
      // be in this format.
      key = DiscreteColoring.getFormattedString(weight.get(i));
      col = gradient.getColor(key, ratio);
      if (col != null) {
        setColor(i, col);
      }
    }
  }

  /**
   * Actually set the color for an item.
   */
  protected abstract void setColor(GraphItem i, Color c);

  protected abstract DataMap createMap();

  protected abstract void disposeMap(DataMap map);
}
