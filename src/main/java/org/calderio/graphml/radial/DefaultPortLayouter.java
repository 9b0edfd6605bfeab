/*
 * Supplies a PortLayouter whose context and port-initialization hooks do nothing, and whose
 * placement method builds a routing shape around a node's port placement. The port placement is
 * read from a provider, and the port side is taken from the source port data of the node's first
 * out-edge, or from a default created with side 0. That side selects the align calls, the siding
 * argument selects the finishing direction, and the path is then closed and turned into a shape.
 */
package org.calderio.graphml.radial;

import org.calderio.graphml.base.DataAcceptor;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.PortData;

public class DefaultPortLayouter implements PortLayouter {
    /**
     * Returns null, so callers must cope with a missing context.
     */
    public PortContext createContext(LayoutSpec context, LayoutGraph layoutGraph, Node node) {
      return null;
    }

    public void initPort(Node node, DataAcceptor dataProvider) {}

    public LayoutSpec.PortPlacement computePortPlacement(DataProvider nodeLayoutDpKey, DataProvider pathDfKey, LayoutGraph graph, Node node, byte siding) {
      boolean b = LayoutFlags.alternate;
      // The provider must hold a PortPlacement for the node, or the cast fails with a
      // ClassCastException.
      LayoutSpec.PortPlacement nodeLayout = (LayoutSpec.PortPlacement) nodeLayoutDpKey.get(node);
      ShapePath path = new ShapePath(LayoutFlags.Mode.STANDARD, nodeLayout);
      RoutingPath.StraightRoutingPath routingPath = new RoutingPath.StraightRoutingPath(path, path);
      path.update();

      // The first out-edge stands for every port of the node; a node without out-edges gets
      // default port data created with side 0.
      Edge representative = node.firstOutEdge();
      PortData data;
      resolveData: {
        if (representative == null) {
          data = PortData.create((byte) 0);
          if (!b)
            break resolveData;
        }
        data = PortData.getSourcePortData(graph, representative);
        if (data == null) {
          data = PortData.create((byte) 0);
        }
      }

      // the cases fall through on purpose when the alternate flag is set
      switch (siding) {
        // Siding 0 finishes south, 1 west and 2 east; when the flag is clear, each of these
        // returns its own shape. Siding 3 continues to the northern branch, and any other value
        // closes the path unchanged.
        case 0:
          // Side 4 aligns upper, side 8 aligns lower, and side 2 aligns right and then upper; any
          // other side adds no alignment.
          switch (data.getSide()) {
            default:
              if (!b)
                break;
            case 4:
              routingPath.alignUpper(0, true);
              if (!b)
                break;
            case 8:
              routingPath.alignLower(0, true);
              if (!b)
                break;
            case 2:
              routingPath.alignRight(0, true);
              routingPath.alignUpper(0, true);
          }
          routingPath.finishSouth(1);

          if (!b) {
            path.update();
            path.close();
            return path.toShape();
          }
        case 1:
          // For example, siding 1 with side 8 runs alignLower, then alignLeft, then finishWest.
          switch (data.getSide()) {
            case 1:
              routingPath.alignLeft(0, true);

              if (!b)
                break;
            case 2:
              routingPath.alignRight(0, true);

              if (!b)
                break;
            default:
              if (!b)
                break;
            case 8:
              routingPath.alignLower(0, true);
              routingPath.alignLeft(0, true);
          }
          routingPath.finishWest(1);

          if (!b) {
            path.update();
            path.close();
            return path.toShape();
          }
        case 2:
          switch (data.getSide()) {
            case 1:
              routingPath.alignLeft(0, true);
              routingPath.alignLower(1, true);

              if (!b)
                break;
            case 4:
              routingPath.alignUpper(0, true);

              if (!b)
                break;
            default:
              if (!b)
                break;
            case 8:
              routingPath.alignLower(0, true);
          }
          routingPath.finishEast(1);

          if (!b) {
            path.update();
            path.close();
            return path.toShape();
          }
        case 3:
          break;
        default:
          path.update();
          path.close();
          return path.toShape();
      }
      // Reached for siding 3: side 1 aligns left, side 4 aligns upper and then left, side 2 aligns
      // right, and any other side adds no alignment before finishNorth.
      switch (data.getSide()) {
        case 1:
          routingPath.alignLeft(0, true);

          if (!b)
            break;
        case 4:
          routingPath.alignUpper(0, true);
          routingPath.alignLeft(0, true);

          if (!b)
            break;
        case 2:
          routingPath.alignRight(0, true);
      }

      routingPath.finishNorth(1);

      path.update();
      path.close();
      return path.toShape();
    }
  }
