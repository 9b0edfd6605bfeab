// Stand-in for the missing graph library: order of nodes by the x of their centres in their layout graph (ties by
// node index), written from its callers.
package org.calderio.graphml.r;

import java.util.Comparator;

import org.calderio.graphml.h.p;
import org.calderio.graphml.label.Q;

public class D implements Comparator<Object> {

  public int compare(Object o1, Object o2) {
    p n1 = (p) o1;
    p n2 = (p) o2;
    int byX = Double.compare(((Q) n1.e()).getCenterX(n1), ((Q) n2.e()).getCenterX(n2));
    return byX != 0 ? byX : Integer.compare(n1.d(), n2.d());
  }
}
