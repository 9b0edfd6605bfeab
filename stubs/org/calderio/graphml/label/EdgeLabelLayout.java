// Stand-in for the missing graph library: the layout of one edge label, written from its callers.
package org.calderio.graphml.label;

public interface EdgeLabelLayout extends LabelLayout {
  LabelModel getLabelModel();

  /** Preferred placement bits (1 source end, 2 target end, 4 centre; higher bits the side). */
  byte getPreferredPlacement();
}
