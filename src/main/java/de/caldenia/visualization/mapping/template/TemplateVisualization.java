/*
 * Maps each node or edge to a realizer template by its attribute value. doLayoutStatic formats
 * every item's weight into a key, looks up the template and lets the subclass install a copy. The
 * template map must be set with setTemplateMap before a layout runs, and the views are refreshed
 * once after all items.
 */
package de.caldenia.visualization.mapping.template;

import de.caldenia.base.Mediator;
import de.caldenia.visualization.mapping.MappingAlgorithm;
import de.caldenia.visualization.mapping.color.DiscreteColoring;

import java.util.Map;

/**
 * Super class for template mapping: every item gets a copy of the realizer template chosen for
 * its attribute value.
 * 
 * @param <GraphItem> node or edge
 * @param <Realizer> the realizer type of the templates
 */
public abstract class TemplateVisualization<GraphItem, Realizer> extends MappingAlgorithm<GraphItem> {

  /**
   * Property key supplied by the subclass and returned by getProperty.
   */
  private final String property;

  /**
   * Keys are formatted weight values (see {@link DiscreteColoring#getFormattedString(Object)}).
   */
  private Map<String, Realizer> mapping;

  protected TemplateVisualization(String property) {
    this.property = property;
  }

  @Override
  public String getProperty() {
    return property;
  }

  @Override
  public String getLevel() {
    return "Level.Shape";
  }

  public void setTemplateMap(Map<String, Realizer> mapping) {
    this.mapping = mapping;
  }

  @Override
  protected void doLayoutStatic() {
    // setTemplateMap must have been called first; with no map set, the first item's lookup throws
    // a NullPointerException.
    for (GraphItem item : getAllItems()) {
      // Formatting the weight the same way as discrete coloring lets the map's keys match the
      // values shown there.
      String val = DiscreteColoring.getFormattedString(weight.get(item));
      // Values with no entry, or an entry mapped to null, leave the item unchanged.
      Realizer template = mapping.get(val);
      if (template != null) {
        applyTemplate(item, template);
      }
    }
    // One refresh after the whole loop, not one per item.
    Mediator.getInstance().updateViews();
  }

  /**
   * Gives the item its own copy of the template.
   */
  protected abstract void applyTemplate(GraphItem item, Realizer template);
}
