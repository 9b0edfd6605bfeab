/*
 * Routes each edge flagged as routed orthogonally around the sides of its source node. The
 * constructor collects those edges; hideEdges and showEdges hide them and bring them back, and
 * showEdges also clears their bend points. assignEdgesToSides registers each edge with its source
 * node's NodePorts and, where a port side is not given, on a per-side list chosen from the
 * relation between source and target side. routeEdges then lays out the sides of each such node
 * and appends end bends and corner points to each edge layout. Side constants come from the source
 * and target port data, each standing in for the other when missing.
 */
package org.calderio.graphml.r;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.util.Ordering;
import org.calderio.graphml.label.EdgeLayout;
import org.calderio.graphml.label.LayoutDataKeys;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.PortData;

/**
 * Routes the marked edges of a graph orthogonally around the sides
 * of their source nodes.
 */
class OrthogonalEdgeRouter
{
  private LayoutGraph graph;
  /**
   * Holds the edges whose isRouted() was true at construction; every later step works only on this
   * list, so edges whose flag changes afterwards are not picked up.
   */
  private EdgeList edgeStack;
  /**
   * Maps each Node to its PortLayout.NodePorts; entries are created lazily by getNodeSides, and
   * routeEdges skips nodes without one.
   */
  private Map nodeSides;
  private PortLayout layout;
  private double spacing = 20.0;
  private Comparator edgeComparator = new SideComparator();

  /**
   * DX and DY give the unit step away from side index i: index 0 steps toward negative y, 1 toward
   * positive x, 2 toward positive y and 3 toward negative x. A bend point is a port point moved by
   * a spacing times this step.
   */
  private final static double[] DX = { 0.0, 1.0, 0.0, -1.0 };

  private final static double[] DY = { -1.0, 0.0, 1.0, 0.0 };

  /**
   * Creates a new edge router.
   */
  public OrthogonalEdgeRouter(LayoutGraph graph, PortLayout portLayout)
  {
    this.layout = portLayout;
    this.graph = graph;
    this.edgeStack = new EdgeList();
    this.nodeSides = new HashMap();

    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
    {
      if (ec.edge().isRouted())
      {
        edgeStack.push(ec.edge());
      }
    }
  }

  /**
   * Sets the spacing value.
   * @param spacing the spacing to set
   */
  public void setSpacing(double spacing)
  {
    this.spacing = spacing;
  }

  /**
   * Temporarily hide the edges controlled by this edge router.
   */
  public void hideEdges()
  {
    for (ListCell lc = edgeStack.firstCell(); lc != null; lc = lc.next())
    {
      graph.hide((Edge) lc.info());
    }
  }

  /**
   * Show the temporarily hidden edges controlled by this edge router.
   */
  public void showEdges()
  {
    for (ListCell lc = edgeStack.firstCell(); lc != null; lc = lc.next())
    {
      graph.unhide((Edge) lc.info());
      // Clearing after unhiding removes every bend point of the edge, including those added by
      // routeEdges, so showEdges has to run before routeEdges if the routed bends are to remain.
      graph.getEdgeLayout(lc.info()).clearPoints();
    }
  }

  /**
   * Release all internal structures of this helper object.
   */
  public void dispose()
  {
    // After this, getSourceDirection, getTargetDirection, the comparator and every routing method
    // dereference null fields, so the router must not be used again.
    this.graph = null;
    this.edgeStack = null;
    this.nodeSides = null;
    this.layout = null;
  }

  /**
   * Get the node sides of the specified node, creating them on first request.
   */
  public PortLayout.NodePorts getNodeSides(Node node)
  {
    // Any call creates an entry, even one from releaseSides, which makes hasNodeSides true and
    // makes routeEdges visit that node.
    PortLayout.NodePorts np = (PortLayout.NodePorts) nodeSides.get(node);
    if (np == null)
    {
      np = new PortLayout.NodePorts(graph.getNodeLayout(node));
      nodeSides.put(node, np);
    }
    return np;
  }

  /**
   * Determine whether the specifed node has node sides.
   */
  public boolean hasNodeSides(Node node)
  {
    return nodeSides.containsKey(node);
  }

  /**
   * Assign edges to sides of the source nodes.
   * Each edge is stored to the edge list of its source node.
   */
  public void assignEdgesToSides()
  {
    // stack of edges
    for (ListCell lc = edgeStack.firstCell(); lc != null; lc = lc.next())
    {
      Edge e = (Edge) lc.info();

      // node sides of the source node
      PortLayout.NodePorts snp = getNodeSides(e.source());
      // Every edge lands in its source node's full list whether or not its sides are fixed; only
      // an undefined source or target side also puts it on a per-side list.
      snp.edges.add(e);

      // side information is optional
      PortData sds = getSourceDirection(e);
      PortData tds = getTargetDirection(e);

      boolean sOptional = !sds.isDefined();
      boolean tOptional = !tds.isDefined();

      int sQuadrant = PortLayout.rotateSide(sds.getSide(), 2);
      int tQuadrant = PortLayout.rotateSide(tds.getSide(), 0);

      // The mask keeps the relation in 0 to 3 even when tQuadrant is smaller; for example
      // sQuadrant 3 and tQuadrant 1 give (4+1-3)&3 = 2, and sQuadrant 0 and tQuadrant 3 give 7&3 =
      // 3.
      int quadrantRelation = (4 + tQuadrant - sQuadrant) & 3;

      if (sOptional || tOptional)
      {
        if (sOptional)
        {
          // The side picked here for each relation must match the one routeEdges reads back when
          // placing the free end: main for 0, alternative for 1 and 2, at for 3. The target case
          // below swaps alternative and at.
          switch (quadrantRelation)
          {
          case 0:
            snp.sideMain(sQuadrant).edges.add(e);
            break;
          case 1:
          case 2:
            snp.sideAlt(sQuadrant).edges.add(e);
            break;
          case 3:
            snp.sideAt(sQuadrant).edges.add(e);
            break;
          }
        }
        if (tOptional)
        {
          switch (quadrantRelation)
          {
          case 0:
            snp.sideMain(tQuadrant).edges.add(e);
            break;
          case 1:
          case 2:
            snp.sideAt(tQuadrant).edges.add(e);
            break;
          case 3:
            snp.sideAlt(tQuadrant).edges.add(e);
            break;
          }
        }
      }

      // Sorting inside the loop keeps the list in comparator order after each addition, and
      // routeEdges later walks the edges in that order.
      snp.edges.sort(edgeComparator);
    }
  }

  /**
   * Releases the sides used by the edges of the specified node.
   */
  public void releaseSides(Node u)
  {
    PortLayout.NodePorts snp = getNodeSides(u);

    // process each edge of the node
    for (ListCell lc = snp.edges.firstCell(); lc != null; lc = lc.next())
    {
      Edge e = (Edge) lc.info();

      PortData sds = getSourceDirection(e);
      PortData tds = getTargetDirection(e);

      int sQuadrant = PortLayout.rotateSide(sds.getSide(), 2);
      int tQuadrant = PortLayout.rotateSide(tds.getSide(), 0);
      
      int quadrantRelation = (4 + tQuadrant - sQuadrant) & 3;

      // Each case touches the same sides that routeEdges reads for that relation; relation 2 also
      // touches the gap of the neighbouring side.
      switch (quadrantRelation)
      {
      case 0:
        snp.sideMain(sQuadrant).getSpacing();
        break;

      case 1:
        snp.sideAlt(sQuadrant).getSpacing();
        snp.sideAt(tQuadrant).getSpacing();
        break;

      case 2:
        snp.sideAlt(sQuadrant).getSpacing();
        // Addition binds tighter than &, so this is (sQuadrant + 1) & 3, which wraps side 3 to 0.
        snp.gap(sQuadrant + 1 & 3);
        snp.sideAt(tQuadrant).getSpacing();
        break;

      case 3:
        snp.sideAt(sQuadrant).getSpacing();
        snp.sideAlt(tQuadrant).getSpacing();
        break;
      }
    }
  }

  /**
   * Route the edges.
   * The computed bend points are added to the edge layouts.
   */
  public void routeEdges()
  {
    // process each node that has node sides
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
    {
      Node n = nc.node();

      // Only nodes that have NodePorts, normally the source nodes registered by
      // assignEdgesToSides, are routed, so that step must run first.
      if (!hasNodeSides(n))
      {
        continue;
      }

      PortLayout.NodePorts snp = getNodeSides(n);

      // Sizing and assigning happen before the edge loop, so every edge of this node reads its
      // points from sides that are already laid out.
      snp.setSize(graph.getNodeLayout(n));
      snp.assignAll();

      // the points of the path of each edge that needs to be created
      ItemList path = new ItemList();

      for (ListCell lc = snp.edges.firstCell(); lc != null; lc = lc.next())
      {
        Edge e = (Edge) lc.info();
        // One list is reused for all edges, so it is cleared first; otherwise the previous edge's
        // points would be copied into this one.
        path.clear();
        
        PortData sds = getSourceDirection(e);
        PortData tds = getTargetDirection(e);

        int sQuadrant = PortLayout.rotateSide(sds.getSide(), 2);
        int tQuadrant = PortLayout.rotateSide(tds.getSide(), 0);
        
        Point srcPt = null;
        Point tgtPt = null;

        Point srcBendPt = null;
        Point tgtBendPt = null;

        int quadrantRelation = (4 + tQuadrant - sQuadrant) & 3;

        // An undefined source side takes its point from the side assignEdgesToSides chose for this
        // relation, at offset sd.size() along it, and the result is written back as the edge's
        // source point.
        if (!sds.isDefined())
        {
          // source side is not fixed
          switch (quadrantRelation)
          {
          case 0:
            PortLayout.PortSide sd = snp.sideMain(sQuadrant);
            srcPt = sd.pointAt(sd.size(), 0.0);
            break;
          case 1:
          case 2:
            sd = snp.sideAlt(sQuadrant);
            srcPt = sd.pointAt(sd.size(), 0.0);
            break;
          case 3:
            sd = snp.sideAt(sQuadrant);
            srcPt = sd.pointAt(sd.size(), 0.0);
            break;
          }
          graph.setSourcePointAbs(e, srcPt);
        }
        else
        {
          // source port is fixed, but X or Y not yet determined
            srcPt = graph.getSourcePointAbs(e);
            // For an odd side index the x coordinate is replaced by the side's fixedX and y is
            // kept; for an even index y is replaced by fixedY. This point is used only to place
            // bends and is not written back.
            if ((sQuadrant & 1) == 1)
            {
              srcPt = new Point(snp.sideMain(sQuadrant).fixedX, srcPt.y);
            }
            else
            {
              srcPt = new Point(srcPt.x, snp.sideMain(sQuadrant).fixedY);
            }
        }

        if (!tds.isDefined())
        {
          switch (quadrantRelation)
          {
          case 0:
            PortLayout.PortSide td = snp.sideMain(tQuadrant);
            tgtPt = td.pointAt(td.size(), 0.0);
            break;
          case 1:
          case 2:
            td = snp.sideAt(tQuadrant);
            tgtPt = td.pointAt(td.size(), 0.0);
            break;
          case 3:
            td = snp.sideAlt(tQuadrant);
            tgtPt = td.pointAt(td.size(), 0.0);
            break;
          }
          graph.setTargetPointAbs(e, tgtPt);
        }
        else
        {
          // target port is fixed, but X or Y not yet determined
          tgtPt = graph.getTargetPointAbs(e);
          if ((tQuadrant & 1) == 1)
          {
            tgtPt = new Point(snp.sideMain(tQuadrant).fixedX, tgtPt.y);
          }
          else
          {
            tgtPt = new Point(tgtPt.x, snp.sideMain(tQuadrant).fixedY);
          }
        }

        // determine the bend points
        
        double slen;
        double tlen;
        double mlen;
        PortLayout.PortSide md;

        // In relation 0 both ends leave the same side by the same distance, which gives two bends.
        // Example: sQuadrant 0, srcPt (10,50) and mlen 20 give srcBendPt (10,30).
        switch (quadrantRelation)
        {
        case 0:
          md = snp.sideMain(sQuadrant);
          mlen = md.getSpacing();

          md.setSpacing(mlen);

          srcBendPt = new Point(
            srcPt.x + DX[sQuadrant] * mlen,
            srcPt.y + DY[sQuadrant] * mlen
            );

          tgtBendPt = new Point(
            tgtPt.x + DX[tQuadrant] * mlen,
            tgtPt.y + DY[tQuadrant] * mlen
            );
          break;

        case 1:
          slen = snp.sideAlt(sQuadrant).getSpacing();

          srcBendPt = new Point(
            srcPt.x + DX[sQuadrant] * slen,
            srcPt.y + DY[sQuadrant] * slen
            );

          tlen = snp.sideAt(tQuadrant).getSpacing();

          tgtBendPt = new Point(
            tgtPt.x + DX[tQuadrant] * tlen,
            tgtPt.y + DY[tQuadrant] * tlen
            );

          // One corner joins the two bends. Example: sQuadrant 0, srcPt (10,50) and slen 20 give
          // srcBendPt (10,30); tQuadrant 1, tgtPt (40,70) and tlen 15 give tgtBendPt (55,70). The
          // corner is (55,30), so the path (10,30), (55,30), (55,70) has only axis-parallel
          // segments.
          if ((sQuadrant & 1) == 0)
          {
            // offset is used for horizontal segments
            path.add(new Point(tgtBendPt.x, srcBendPt.y));
          }
          else
          {
            path.add(new Point(srcBendPt.x, tgtBendPt.y));
          }
          break;

        case 2:
          // As above, this parses as (1 + sQuadrant) & 3: the side next to the source side, whose
          // gap sets the shared coordinate of the two middle points.
          int ndQuadrant = 1 + sQuadrant & 3;

          slen = snp.sideAlt(sQuadrant).getSpacing();
          srcBendPt = new Point(
            srcPt.x + DX[sQuadrant] * slen,
            srcPt.y + DY[sQuadrant] * slen
            );

          tlen = snp.sideAt(tQuadrant).getSpacing();
          tgtBendPt = new Point(
            tgtPt.x + DX[tQuadrant] * tlen,
            tgtPt.y + DY[tQuadrant] * tlen
            );

          PortLayout.PortSide ndir = snp.sideAt(ndQuadrant);

          double ndirGap = snp.gap(ndQuadrant);
          // Both middle points share the offset coordinate, so srcBendPt, the two middle points
          // and tgtBendPt form three axis-parallel segments.
          if ((ndQuadrant & 1) == 0)
          {
            // even side index: the offset is a y coordinate
            double offset = ndir.yAt(0.0, ndirGap);

            path.add(new Point(srcBendPt.x, offset));
            path.add(new Point(tgtBendPt.x, offset));
          }
          else
          {
            // odd side index: the offset is an x coordinate
            double offset = ndir.xAt(0.0, ndirGap);

            path.add(new Point(offset, srcBendPt.y));
            path.add(new Point(offset, tgtBendPt.y));
          }
          break;

        case 3:
          slen = snp.sideAt(sQuadrant).getSpacing();
          srcBendPt = new Point(
            srcPt.x + DX[sQuadrant] * slen,
            srcPt.y + DY[sQuadrant] * slen
            );

          tlen = snp.sideAlt(tQuadrant).getSpacing();
          tgtBendPt = new Point(
            tgtPt.x + DX[tQuadrant] * tlen,
            tgtPt.y + DY[tQuadrant] * tlen
            );
          // The corner rule is the same as in relation 1; only the sides that supply slen and tlen
          // are swapped.
          if ((sQuadrant & 1) == 0)
          {
            // offset is used for horizontal segments
            path.add(new Point(tgtBendPt.x, srcBendPt.y));
          }
          else
          {
            path.add(new Point(srcBendPt.x, tgtBendPt.y));
          }
          break;
        }

        // add first and last bend points to the point list
        path.addFirst(srcBendPt);
        path.addLast(tgtBendPt);

        // store the point list to the layout
        EdgeLayout el = graph.getEdgeLayout(e);
        // Points are added to the edge layout, and nothing here clears earlier points; only
        // showEdges does.
        for (ListCell pc = path.firstCell(); pc != null; pc = pc.next())
        {
          Point p = (Point) pc.info();
          el.addPoint(p.x, p.y);
        }
      } // for
    } // for
  }

  /**
   * Source port data wins when it is present and not empty. Otherwise the target port data decides
   * by side, with top, left, bottom and right mapped to constants 8, 1, 4 and 2, and no data at
   * all gives 1. If target data is set but none of the four side tests holds, sds is returned as
   * it was.
   */
  PortData getSourceDirection(Edge e)
  {
    DataProvider pda = graph.getDataProvider(LayoutDataKeys.SOURCE_PORT);

    PortData sds = null;

    if (pda != null)
    {
      sds = (PortData) pda.get(e);
    }

    if (sds == null || sds.isEmpty())
    {
      pda = graph.getDataProvider(LayoutDataKeys.TARGET_PORT);

      if (pda == null)
      {
        return PortData.of((byte) 1);
      }
      else
      {
        PortData tds = (PortData) pda.get(e);
        if (tds == null || tds.isEmpty())
        {
          return PortData.of((byte) 1);
        }
        else
        {
          if (tds.isTop())
          {
            return PortData.of((byte) 8);
          }
          else if (tds.isLeft())
          {
            return PortData.of((byte) 1);
          }
          else if (tds.isBottom())
          {
            return PortData.of((byte) 4);
          }
          else if (tds.isRight())
          {
            return PortData.of((byte) 2);
          }
          // fall through
        }
      }
    }

    return sds;
  }

  /**
   * Mirrors getSourceDirection with the two providers swapped and the same side mapping. The
   * default when neither provider gives data is 8, so an edge without any port data gets different
   * source and target constants.
   */
  PortData getTargetDirection(Edge e)
  {
    DataProvider pda = graph.getDataProvider(LayoutDataKeys.TARGET_PORT);

    PortData tds = null;

    if (pda != null)
    {
      tds = (PortData) pda.get(e);
    }

    if (tds == null || tds.isEmpty())
    {
      pda = graph.getDataProvider(LayoutDataKeys.SOURCE_PORT);

      if (pda == null)
      {
        return PortData.of((byte) 8);
      }
      else
      {
        PortData sds = (PortData) pda.get(e);
        if (sds == null || sds.isEmpty())
        {
          return PortData.of((byte) 8);
        }
        else
        {
          if (sds.isTop())
          {
            return PortData.of((byte) 8);
          }
          else if (sds.isLeft())
          {
            return PortData.of((byte) 1);
          }
          else if (sds.isBottom())
          {
            return PortData.of((byte) 4);
          }
          else if (sds.isRight())
          {
            return PortData.of((byte) 2);
          }
          // fall through
        }
      }
    }

    return tds;
  }

  private double bendOffset;

  /**
   * Sets the bend offset.
   */
  public void setBendOffset(double bendOffset)
  {
    this.bendOffset = bendOffset;
  }

  /**
   * Orders edges by relation: sidePriority gives relation 2 priority 1 and every other relation 0,
   * and ties in priority fall back to source side index. Two relation-2 edges are compared instead
   * by the smaller of their two side indices, with the arguments swapped, which reverses that
   * order. Each call reads port data through the graph, so the router must not be disposed while
   * sorting.
   */
  final class SideComparator implements Comparator
  {
    int[] sidePriority =
        {
          0, 0, 1, 0
        };

    public int compare(Object o1, Object o2)
    {
      PortData sds1 = getSourceDirection((Edge) o1);
      PortData sds2 = getSourceDirection((Edge) o2);
      PortData tds1 = getTargetDirection((Edge) o1);
      PortData tds2 = getTargetDirection((Edge) o2);

      int sq1 = PortLayout.rotateSide(sds1.getSide(), 2);
      int sq2 = PortLayout.rotateSide(sds2.getSide(), 2);
      int tq1 = PortLayout.rotateSide(tds1.getSide(), 0);
      int tq2 = PortLayout.rotateSide(tds2.getSide(), 0);

      int type1 = (4 + tq1 - sq1) & 3;
      int type2 = (4 + tq2 - sq2) & 3;
      
      if (type1 == 2 && type2 == 2)
      {
        int ls1 = Math.min(sq1, tq1);
        int ls2 = Math.min(sq2, tq2);
        return Ordering.compare(ls2, ls1);
      }
      else
      {
        int p1 = sidePriority[type1];
        int p2 = sidePriority[type2];
        if (p1 == p2)
        {
          return Ordering.compare(sq1, sq2);
        }
        return Ordering.compare(p1, p2);
      }
    }
  }
}
