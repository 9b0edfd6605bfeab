// Stand-in for the missing graph library: order of nodes by the x of their centres in their layout graph (ties by
// node index), written from its callers.
package org.calderio.graphml.r;

import java.util.Comparator;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;

public class NodeXComparator implements Comparator<Object> {

  public int compare(Object o1, Object o2) {
    Node n1 = (Node) o1;
    Node n2 = (Node) o2;
    int byX = Double.compare(((LayoutGraph) n1.getGraph()).getCenterX(n1), ((LayoutGraph) n2.getGraph()).getCenterX(n2));
    return byX != 0 ? byX : Integer.compare(n1.index(), n2.index());
  }
}
