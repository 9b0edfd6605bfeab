// Stand-in for the missing graph library: the layout of one label (its box and model parameter), written from its callers.
package org.calderio.graphml.label;

import org.calderio.graphml.geom.OrientedRectangle;

public interface LabelLayout {
  OrientedRectangle getOrientedBox();

  Object getModelParameter();

  void setModelParameter(Object parameter);
}
