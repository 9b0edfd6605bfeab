// Stand-in for the missing graph library: node realizer that can take the size of its labels into
// account when it sizes itself, written from its callers.
package org.calderio.graphml.nodes;

public interface LabelAwareNodeLayout {
  boolean isConsiderNodeLabelSize();

  void setConsiderNodeLabelSize(boolean b);
}
