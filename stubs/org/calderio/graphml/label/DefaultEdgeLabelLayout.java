// Stand-in for the missing graph library: an edge label layout keeping its own box, model and parameter, written
// from its callers.
package org.calderio.graphml.label;

import org.calderio.graphml.geom.OrientedRectangle;

public class DefaultEdgeLabelLayout implements EdgeLabelLayout {

  private OrientedRectangle box = new OrientedRectangle(0, 0, 0, 0);
  private LabelModel model = new EdgeLabelModel();
  private Object parameter;
  private byte preferredPlacement = 4;

  public void setBounds(OrientedRectangle box) {
    this.box = box;
  }

  public OrientedRectangle getOrientedBox() {
    return box;
  }

  public LabelModel getLabelModel() {
    return model;
  }

  public Object getModelParameter() {
    return parameter;
  }

  public void setModelParameter(Object parameter) {
    this.parameter = parameter;
  }

  public byte getPreferredPlacement() {
    return preferredPlacement;
  }
}
