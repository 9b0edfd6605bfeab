// Stand-in for the missing graph library: one candidate place of a label (its box and model parameter), written
// from its callers.
package org.calderio.graphml.label;

import org.calderio.graphml.geom.OrientedRectangle;

public class PlacementContext {

  private final OrientedRectangle box;
  private final Object value;
  private final LabelLayout labelLayout;

  public PlacementContext(OrientedRectangle box, Object value, LabelLayout labelLayout, boolean alwaysUse) {
    this.box = box;
    this.value = value;
    this.labelLayout = labelLayout;
  }

  public PlacementContext(OrientedRectangle box, Object value, LabelLayout labelLayout) {
    this(box, value, labelLayout, false);
  }

  public OrientedRectangle getBox() {
    return box;
  }

  /** The model parameter of this place. */
  public Object getValue() {
    return value;
  }

  public Object getModelParameter() {
    return value;
  }

  public LabelLayout getLabelLayout() {
    return labelLayout;
  }
}
