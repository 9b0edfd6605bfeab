package de.caldenia.attributes;

import java.util.EventObject;

/**
 * Event for {@link LabelAttributeChangeListener}s. Reports a new label
 * attribute.
 * 
 * @param <GraphItem>
 *        node or edge class
 */
public class LabelAttributeChangeEvent<GraphItem> extends EventObject {

  /**
   * May be null.
   */
  private AttributeInterface<GraphItem> newLabelAttribute;

  public LabelAttributeChangeEvent(AttributeManager<GraphItem> source, AttributeInterface<GraphItem> newLabelAttribute) {
    // EventObject throws IllegalArgumentException for a null source, so the manager must be given.
    super(source);
    this.newLabelAttribute = newLabelAttribute;
  }

  /**
   * Returns the new label attribute that was set for the attribute manager
   * (maybe null).
   * 
   * @return new label attribute
   */
  public AttributeInterface<GraphItem> getNewLabelAttribute() {
    return newLabelAttribute;
  }
}
