// Stand-in for the missing graph library: a model of the places an edge label may take, written from its
// callers. getLabelPlacement / createModelParameter are the second names of createLabelLayout / getLabelLayout.
package org.calderio.graphml.label;

import org.calderio.graphml.geom.OrientedRectangle;
import org.calderio.graphml.i.Size;

public interface LabelModel {
  Object getDefaultPosition();

  /** The label box of the given size for the model position at the edge. */
  OrientedRectangle createLabelLayout(Size labelSize, EdgeLayout edge, NodeLayout source, NodeLayout target, Object modelPosition);

  /** The model position that best fits the given label box at the edge. */
  Object getLabelLayout(OrientedRectangle labelBox, EdgeLayout edge, NodeLayout source, NodeLayout target);

  default OrientedRectangle getLabelPlacement(Size labelSize, EdgeLayout edge, NodeLayout source, NodeLayout target, Object modelPosition) {
    return createLabelLayout(labelSize, edge, source, target, modelPosition);
  }

  default Object createModelParameter(OrientedRectangle labelBox, EdgeLayout edge, NodeLayout source, NodeLayout target) {
    return getLabelLayout(labelBox, edge, source, target);
  }
}
