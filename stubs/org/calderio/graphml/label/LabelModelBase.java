// Stand-in for the missing graph library: a model of the places a node label may take, written from its callers
// (also reached as label.ab). getLabelPlacement / createModelParameter are the second names of
// createLabelLayout / getLabelLayout.
package org.calderio.graphml.label;

import org.calderio.graphml.geom.OrientedRectangle;
import org.calderio.graphml.i.Size;

public interface LabelModelBase {
  Object getDefaultPosition();

  /** The label box of the given size for the model position at the node. */
  OrientedRectangle createLabelLayout(Size labelSize, NodeLayout node, Object modelPosition);

  /** The model position that best fits the given label box at the node. */
  Object getLabelLayout(OrientedRectangle labelBox, NodeLayout node);

  default OrientedRectangle getLabelPlacement(Size labelSize, NodeLayout node, Object modelPosition) {
    return createLabelLayout(labelSize, node, modelPosition);
  }

  default Object createModelParameter(OrientedRectangle labelBox, NodeLayout node) {
    return getLabelLayout(labelBox, node);
  }
}
