/*
 * Static helpers that gather and adjust the port candidates at the two ends of an edge. getPorts
 * reads a copy of the source or target candidates from a graph data provider, and addEdgePort
 * appends a candidate derived from the edge's port data. For a self-loop, resolvePortConflicts
 * narrows the first source and target candidates so they no longer allow a common side. Side codes
 * are four bit flags (1, 2, 4, 8); decodeSides turns them into a boolean array in the order 1, 4,
 * 2, 8, and encodeSides turns the array back into a code.
 */
package org.calderio.graphml.layout;

import java.util.ArrayList;
import java.util.Collection;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.PortCandidate;
import org.calderio.graphml.label.PortData;

final class EdgePortSupport {

  /**
   * Returns a new ArrayList with the candidates stored for the edge under the source or target
   * key. It returns null when the graph has no such provider or the provider holds nothing for the
   * edge.
   */
  public static Collection getPorts(Graph element, Edge e,
                                    boolean sourcePorts) {
    DataProvider accessor =
        element.getDataProvider(sourcePorts ?
                                PortCandidate.SOURCE_KEY : PortCandidate.TARGET_KEY);

    Collection srcPorts = null;
    if (accessor != null) {
      // make a copy so the original data stays unchanged
      srcPorts = (Collection) accessor.get(e);
      if (srcPorts != null) {
        srcPorts = new ArrayList(srcPorts);
      }
    }

    return srcPorts;
  }

  /**
   * Only self-loops are processed. For a self-loop, each list ends up holding exactly one
   * candidate, which replaces its previous contents, so non-null lists passed in are changed in
   * place.
   */
  public static void resolvePortConflicts(LayoutGraph graph, Edge e,
                                          Collection srcPorts,
                                          Collection tgtPorts) {
    if (!e.isSelfLoop()) {
      return;
    }
    // process port conflicts
    PortCandidate port1;
    if (srcPorts == null) {
      srcPorts = new ArrayList(1);
    }
    // An empty list contributes a candidate built from side code 255. Otherwise only the first
    // candidate counts, and the others are dropped by the clear below.
    if (srcPorts.isEmpty()) {
      port1 = PortCandidate.ofSides(255);
    } else {
      port1 = (PortCandidate) srcPorts.iterator().next();
    }

    PortCandidate port2;
    if (tgtPorts == null) {
      tgtPorts = new ArrayList(1);
    }

    if (tgtPorts.isEmpty()) {
      port2 = PortCandidate.ofSides(255);
    } else {
      port2 = (PortCandidate) tgtPorts.iterator().next();
    }

    if (sharesSide(port1, port2)) {

      // both ports allow at least one common side
      boolean[] sourceSides = decodeSides(port1.getSide());
      boolean[] targetSides = decodeSides(port2.getSide());

      int srcSides = countSides(sourceSides);
      int tgtSides = countSides(targetSides);
      // The end with more allowed sides gives up the sides it shares, so the other end keeps all
      // of its sides. On a tie, the else branch makes the target give them up.
      if (srcSides > tgtSides) {
        // drop the source sides shared with the target
        boolean canRemove = false;
        for (int i = 0; i < targetSides.length; i++) {
          if (sourceSides[i] && targetSides[i]) {
            sourceSides[i] = false;
          }
          canRemove = countSides(sourceSides) == 0;
          if (canRemove){
            break;
          }
        }
        if (canRemove) {
          // the source has no side left: hand it the side preceding
          // the first target side
          for (int i = 0; i < targetSides.length; i++) {
            if (targetSides[i]) {
              // The index wraps around the array, so a first target side at index 0 gives index 3.
              int index = (targetSides.length + i - 1) % targetSides.length;
              sourceSides[index] = true;
              targetSides[index] = false;
              break;
            }
          }
        }
      } else {
        // drop the target sides shared with the source
        boolean canRemove = false;
        for (int i = 0; i < sourceSides.length; i++) {
          if (sourceSides[i] && targetSides[i]) {
            targetSides[i] = false;
          }
          // The check runs after each index, so the loop stops as soon as the target would have no
          // side left.
          canRemove = countSides(targetSides) == 0;
          if (canRemove){
            break;
          }
        }
        if (canRemove) {
          // the target has no side left: hand it the side following
          // the first source side
          for (int i = 0; i < sourceSides.length; i++) {
            if (sourceSides[i]) {
              // Example: source and target both have code 1, which decodes to
              // [true,false,false,false] for each. The tie takes this branch and clears target
              // index 0, which empties the target. Index (0+1)%4 = 1 then goes to the target, so
              // the source keeps code 1 and the target gets code 4.
              int index = (i + 1) % sourceSides.length;
              targetSides[index] = true;
              sourceSides[index] = false;
              break;
            }
          }
        }
      }
      // withSides keeps each candidate's fixed point and strong flag and replaces only its side
      // code.
      port1 = withSides(port1, encodeSides(sourceSides));
      port2 = withSides(port2, encodeSides(targetSides));
    }
    srcPorts.clear();
    srcPorts.add(port1);

    tgtPorts.clear();
    tgtPorts.add(port2);
  }

  /**
   * Inverse of decodeSides: array indices 0, 1, 2 and 3 set bits 1, 4, 2 and 8. Array neighbours
   * therefore define which side counts as preceding or following when a side is handed over.
   */
  private static int encodeSides(boolean[] sides) {
    int sideCode = 0;

    if (sides[0]) {
      sideCode |= 1;
    }
    if (sides[1]) {
      sideCode |= 4;
    }
    if (sides[2]) {
      sideCode |= 2;
    }
    if (sides[3]) {
      sideCode |= 8;
    }
    return sideCode;
  }

  private static boolean[] decodeSides(int sideCode) {
    boolean[] sides = new boolean[4];
    if ((sideCode & 1) != 0) {
      sides[0] = true;
    }
    if ((sideCode & 4) != 0) {
      sides[1] = true;
    }
    if ((sideCode & 2) != 0) {
      sides[2] = true;
    }
    if ((sideCode & 8) != 0) {
      sides[3] = true;
    }
    return sides;
  }

  private static int countSides(boolean[] sides) {
    int cnt = 0;
    for (int i = 0; i < sides.length; i++) {
      if (sides[i]) {
        cnt++;
      }
    }
    return cnt;
  }

  /**
   * True when at least one of the four side bits is allowed by both candidates.
   */
  private static boolean sharesSide(PortCandidate p1,
                                          PortCandidate p2) {
    return
            (p1.hasSide(1) && p2.hasSide(1)) ||
            (p1.hasSide(2) && p2.hasSide(2)) ||
            (p1.hasSide(4) && p2.hasSide(4)) ||
            (p1.hasSide(8) && p2.hasSide(8));
  }

  private static PortCandidate withSides(PortCandidate port, int side) {
    if (port.hasPoint()) {
      return PortCandidate.create(
              port.getX(), port.getY(), side, port.isStrong());
    } else {
      return PortCandidate.create(side, port.isStrong());
    }
  }

  /**
   * Appends one candidate built from the edge's source port data when overwriteSrc is true, and
   * from its target port data otherwise. A null list is replaced by a new one, so callers must use
   * the return value. With no port data, the list is returned unchanged and may still be null.
   */
  public static Collection addEdgePort(LayoutGraph graph,
                                       Edge edge,
                                       Collection srcPorts,
                                       boolean overwriteSrc) {
    // derive the port from the edge's port data
    PortData data;
    if (overwriteSrc) {
      data = PortData.sourceOf(graph, edge);
      graph.getEdgeLayout(edge).getSourcePoint();
    } else {
      data = PortData.targetOf(graph, edge);
      graph.getEdgeLayout(edge).getTargetPoint();
    }
    if (data != null) {
      PortCandidate port = PortCandidate.fromPortData(data);
      // A strong port is pinned to the current end point of the edge layout, keeping the side
      // taken from the port data.
      if (data.isStrong()) {
        Point point;
        if (overwriteSrc) {
          point = graph.getEdgeLayout(edge).getSourcePoint();
        } else {
          point = graph.getEdgeLayout(edge).getTargetPoint();
        }
        port = PortCandidate.create(point.x, point.y, port.getSide());
      }
      if (srcPorts == null) {
        srcPorts = new ArrayList(1);
      }
      srcPorts.add(port);
    }
    return srcPorts;
  }

}
