// Stand-in for the missing graph library: the layouter of the labels of a row layout, written from its callers.
package org.calderio.graphml.rowlayout;

public class RowLabelLayouter {

  /** Data provider key: getBool(node) is true for a node that stands for a label. */
  public static final Object LABELED_NODES_DPKEY = "org.calderio.graphml.rowlayout.RowLabelLayouter.LABELED_NODES_DPKEY";
}
