// Stand-in for the missing graph library: a node label layout keeping its own box, model and parameter, written
// from its callers.
package org.calderio.graphml.label;

import org.calderio.graphml.geom.OrientedRectangle;
import org.calderio.graphml.i.Size;

public class DefaultNodeLabelLayout implements NodeLabelLayout {

  private OrientedRectangle box = new OrientedRectangle(0, 0, 0, 0);
  private LabelModelBase model = new NodeLabelModel();
  private Object parameter;

  public void setBounds(OrientedRectangle box) {
    this.box = box;
  }

  public OrientedRectangle getOrientedBox() {
    return box;
  }

  public Size getBox() {
    return box.getSize();
  }

  public LabelModelBase getLabelModel() {
    return model;
  }

  public Object getModelParameter() {
    return parameter;
  }

  public void setModelParameter(Object parameter) {
    this.parameter = parameter;
  }
}
