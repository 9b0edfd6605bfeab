// Stand-in for the missing graph library: the layout of one node label, written from its callers.
package org.calderio.graphml.label;

import org.calderio.graphml.i.Size;

public interface NodeLabelLayout extends LabelLayout {
  LabelModelBase getLabelModel();

  /** Size of the label box. */
  Size getBox();
}
