// Stand-in for the missing graph library: the layout of one node label, written from its callers.
package org.calderio.graphml.label;

import org.calderio.graphml.i.j;

public interface NodeLabelLayout extends LabelLayout {
  LabelModelBase getLabelModel();

  /** Size of the label box. */
  j getBox();
}
