// Stand-in for the missing graph library: data provider keys of label boxes (Label[] per node or edge), written
// from its callers.
package org.calderio.graphml.label;

public final class LabelKeys {

  /** get(node): the Label[] of the node. */
  public static final Object NODE_LABELS_KEY = "org.calderio.graphml.label.LabelKeys.NODE_LABELS";
  /** get(edge): the Label[] of the edge. */
  public static final Object EDGE_LABELS_KEY = "org.calderio.graphml.label.LabelKeys.EDGE_LABELS";
  /** Same key as {@link #NODE_LABELS_KEY}. */
  public static final Object NODE_LABELS = NODE_LABELS_KEY;
  /** Same key as {@link #EDGE_LABELS_KEY}. */
  public static final Object EDGE_LABELS = EDGE_LABELS_KEY;

  private LabelKeys() {
  }
}
