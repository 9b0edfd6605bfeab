package de.caldenia.generators;

import java.util.Vector;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;

/**
 * Computes the Delaunay triangulation of the nodes of a graph, using the node
 * centers as points. All existing edges of the graph are replaced by the edges
 * of the triangulation.
 */
public abstract class LayoutGraphDelaunay {
  /**
   * State of one triangulation run, shared by all the static methods and reset by clear() when
   * generateDelaunay finishes.
   */
  private static Vector<MyNode> nodes = new Vector<MyNode>();
  private static Vector<MyEdge> edges = new Vector<MyEdge>();
  private static Vector<Triangle> triangles = new Vector<Triangle>();
  private static MyEdge hullStart;
  private static MyEdge actE;
  private static LayoutGraph graph;

  private static void clear() {
    nodes.removeAllElements();
    edges.removeAllElements();
    triangles.removeAllElements();
    hullStart = null;
    actE = null;
    graph = null;
  }

  /**
   * replaces the edges of the graph by the Delaunay triangulation of its nodes
   * 
   * @param graph
   */
  public static void generateDelaunay(LayoutGraph graph) {
    // Must be set before any insert, because every MyEdge constructor creates or removes edges in
    // this graph.
    LayoutGraphDelaunay.graph = graph;
    // The old edges go first, so the containsEdge check in MyEdge.update sees only triangulation
    // edges.
    Edge[] edges = graph.getEdgeArray();
    for (Edge e : edges) {
      graph.removeEdge(e);
    }
    NodeCursor it = graph.nodes();
    while (it.ok()) {
      Node node = it.node();
      Point Point = graph.getCenter(node);
      insert(Point.x, Point.y, node);
      it.next();
    }
    clear();
  }

  /**
   * inserts a point into the Delaunay triangulation
   * 
   * @param x
   *          the x position to insert
   * @param y
   *          the y position to insert
   * @param layoutNode
   *          the original node to insert (to save the delaunay edges)
   */
  private static void insert(double x, double y, Node layoutNode) {
    MyNode node = new MyNode(layoutNode, x, y);
    nodes.addElement(node);
    // With fewer than three nodes no edge is created, so a graph of one or two nodes ends with no
    // edges.
    if (nodes.size() < 3) {
      return;
    }

    if (nodes.size() == 3) { // the 3rd Node -> create the first Triangle
      MyNode a = nodes.elementAt(0);
      MyNode b = nodes.elementAt(1);
      MyNode c = nodes.elementAt(2);
      MyEdge aToB = new MyEdge(graph, a, b);
      // If the first three nodes are collinear, the third is dropped for good and keeps no edges.
      // The next inserted node is then tried as the third.
      if (aToB.onSide(c) == 0) {
        // the nodes are collinear -> they can't create a triangle
        graph.removeEdge(aToB.originalEdge);
        nodes.removeElement(node);
        // node is removed and insertion ends
        return;
      } else {
        // Swapping a and b puts c on the right of aToB. Every triangle then keeps its third node
        // to the right of each side, so the outside of a hull edge is its left side.
        if (aToB.onSide(c) == -1) { // is c on the left side of aToB
          a = nodes.elementAt(1);
          b = nodes.elementAt(0);
          aToB.update(graph, a, b);
        }
      }
      MyEdge bToC = new MyEdge(graph, b, c);
      MyEdge cToA = new MyEdge(graph, c, a);
      aToB.setNextH(bToC);
      bToC.setNextH(cToA);
      cToA.setNextH(aToB);
      hullStart = aToB; // save Hull
      triangles.addElement(new Triangle(edges, aToB, bToC, cToA));
      return;
    }
    // locate the node in the triangulation, starting at the first edge
    actE = edges.elementAt(0);
    int pos;
    if (actE.onSide(node) == -1) {
      pos = (actE.getInvE() == null) ? -1 : searchEdge(actE.getInvE(), node);
    } else {
      pos = searchEdge(actE, node);
    }

    if (pos == 0) { // the node has the same coordinates as an existing node
      nodes.removeElement(node);
      // node is removed and insertion ends
      return;

    } else if (pos > 0) { // the node is in the triangle actE.inT
      expandTri(actE, node, pos);
      return;

    } else { // (pos < 0) node is outside the triangulation
      expandHull(node);
      return;
    }
  }

  /**
   * inserts a node that lies in the triangle of actE
   * 
   * @param actE
   *          the edge of the triangle containing the node
   * @param node
   *          the node to insert
   * @param position
   *          the position in the triangle reported by the searchEdge function
   *          (1 = on the side actE; 2 = inside the triangle)
   */
  private static void expandTri(MyEdge actE, MyNode node, int position) {
    MyEdge aToB = actE;
    MyEdge bToC = aToB.getNextE();
    MyEdge cToA = bToC.getNextE();
    MyNode a = aToB.getSource();
    MyNode b = bToC.getSource();
    MyNode c = cToA.getSource();

    if (position == 2) { // insert node inside the triangle
      // 1 old Triangle -> 3 new Triangles

      MyEdge aToNode = new MyEdge(graph, a, node);
      MyEdge bToNode = new MyEdge(graph, b, node);
      MyEdge cToNode = new MyEdge(graph, c, node);
      // The old sides leave edges before the new Triangle constructors add them back, so no edge
      // is listed twice.
      actE.getTri().removeEdges(edges);
      triangles.removeElement(actE.getTri());
      triangles.addElement(new Triangle(edges, aToB, bToNode, aToNode.makeSymm(graph)));
      triangles.addElement(new Triangle(edges, bToC, cToNode, bToNode.makeSymm(graph)));
      triangles.addElement(new Triangle(edges, cToA, aToNode, cToNode.makeSymm(graph)));
      // swap test is done after the creation of the triangles
      swapTest(aToB);
      swapTest(bToC);
      swapTest(cToA);
      return;
    }

    // insert node on the side aToB
    MyEdge invAToB = aToB.getInvE(); // the same side in the neighbouring triangle
    // With no twin triangle, aToB is a hull edge. Its triangle is cut in two along c-node, and
    // a->node, node->b replace it on the hull.
    if (invAToB == null || invAToB.getTri() == null) {
      // aToB lies on the hull: split its triangle in two and
      // replace aToB on the hull
      MyEdge cToNode = new MyEdge(graph, c, node);
      MyEdge nodeToB = new MyEdge(graph, node, b);
      MyEdge c_aToNode = new MyEdge(graph, a, node);
      MyEdge nodeToC = cToNode.makeSymm(graph);

      c_aToNode.asIndex();
      // mostLeft gives the hull edge ending at a, which must now lead into a->node.
      aToB.mostLeft().setNextH(c_aToNode);
      c_aToNode.setNextH(nodeToB);
      nodeToB.setNextH(aToB.getNextH());
      // aToB may have been hullStart and is no longer on the hull.
      hullStart = nodeToB;

      triangles.removeElement(aToB.getTri());
      graph.removeEdge(actE.originalEdge);
      edges.removeElement(actE);
      edges.addElement(c_aToNode);
      edges.addElement(nodeToB);
      edges.addElement(cToNode);
      edges.addElement(nodeToC);
      triangles.addElement(new Triangle(bToC, cToNode, nodeToB));
      triangles.addElement(new Triangle(cToA, c_aToNode, nodeToC));
      // swap test is done after the creation of the triangles
      swapTest(bToC);
      swapTest(cToA);
      swapTest(cToNode);
      return;
    }
    // 2 old Triangles -> 4 new Triangles
    MyEdge invBToC = invAToB.getNextE();
    MyEdge invCToA = invBToC.getNextE();
    MyNode d = invCToA.getSource();
    MyEdge aToNode = new MyEdge(graph, a, node);
    MyEdge bToNode = new MyEdge(graph, b, node);
    MyEdge cToNode = new MyEdge(graph, c, node);
    MyEdge dToNode = new MyEdge(graph, d, node);
    triangles.removeElement(actE.getTri());
    actE.getTri().removeEdges(edges);
    triangles.removeElement(invAToB.getTri());
    invAToB.getTri().removeEdges(edges);
    if (actE.originalEdge != null) {
      graph.removeEdge(actE.originalEdge);
    }
    if (invAToB.originalEdge != null) {
      graph.removeEdge(invAToB.originalEdge);
    }
    // a and b lose their outgoing edges aToB and invAToB, so their index edges move to sides that
    // survive.
    invBToC.asIndex();
    bToC.asIndex();
    triangles.addElement(new Triangle(edges, bToC, cToNode, bToNode.makeSymm(graph)));
    triangles.addElement(new Triangle(edges, cToA, aToNode, cToNode.makeSymm(graph)));
    triangles.addElement(new Triangle(edges, invBToC, dToNode, aToNode.makeSymm(graph)));
    triangles.addElement(new Triangle(edges, invCToA, bToNode, dToNode.makeSymm(graph)));
    // swap test is done after the creation of the triangles
    swapTest(bToC);
    swapTest(cToA);
    swapTest(invBToC);
    swapTest(invCToA);
    swapTest(aToNode);
    swapTest(bToNode);
    swapTest(cToNode);
    swapTest(dToNode);
  }

  /**
   * inserts a node that lies outside the triangulation: for each hull edge
   * visible from the node a new triangle is created and the hull is updated
   * 
   * @param node
   */
  private static void expandHull(MyNode node) {
    MyEdge actExp = null; // last edge expanded
    MyEdge start = hullStart;
    MyEdge lastH = null;
    MyEdge lastAdded = null;
    MyEdge hNext;
    // Walks the hull cycle from hullStart. Visible edges met before any invisible one are passed
    // over and handled on the next round. The loop returns at the first invisible edge after a
    // visible one.
    do {
      hNext = start.getNextH();
      if (start.onSide(node) == -1) { // is node on the left side of start
        // (then this Edge is visible)
        if (lastAdded != null) { // grow the hull
          MyEdge invStart = start.makeSymm(graph);
          MyEdge startToP = new MyEdge(graph, start.getSource(), node);
          actExp = new MyEdge(graph, node, start.getTarget());
          if (lastH == null) {
            // first visible edge
            hullStart = lastAdded;
            lastAdded.setNextH(startToP);
            lastAdded = startToP;
          } else {
            // link with the triangle created for the previous visible edge
            lastH.linkSymm(startToP);
          }
          lastH = actExp;
          // The new triangle is target->source, source->node, node->target. start gets a twin
          // here, so swapTest can now flip it.
          triangles.addElement(new Triangle(edges, invStart, startToP, actExp));
          // perform swapTest
          swapTest(start);
        }
      } else {
        if (lastH != null) { // the visible edges are passed, then we stop
          // Closes the hull: first source->node, then the last node->target, then the first
          // invisible edge after the run.
          lastAdded.setNextH(actExp);
          actExp.setNextH(start);
          return;
        }
        // start is invisible
        lastAdded = start;
      }
      start = hNext;
    } while (true);

  }

  /**
   * searches the triangulation for the triangle containing the node, starting
   * at actE; the node must not lie on the left side of actE. The found edge is
   * stored in the field actE.
   * 
   * @param actE
   *          the edge to start the search with
   * @param node
   *          the next node to insert
   * @return -1 if the node is outside the triangulation, 0 if it coincides with
   *         an existing node, 1 if it lies on the side actE, 2 if it lies
   *         inside the triangle of actE
   */
  private static int searchEdge(MyEdge actE, MyNode node) {
    // The node is inside a face when it is not left of any of its three sides. Each recursion
    // steps into the neighbour across a side the node lies left of.
    MyEdge edge = null; // the edge the node lies on, if any
    int side;

    if ((side = actE.getNextE().onSide(node)) == -1) {
      // the node is on the left of NextE
      if (actE.getNextE().getInvE() != null) {
        // continue in the neighbouring triangle
        return searchEdge(actE.getNextE().getInvE(), node);
      } else {
        // the node is outside the triangulation -> save the
        // hull edge, then we'll expand the hull
        LayoutGraphDelaunay.actE = actE;
        return -1;
      }
    } else if (side == 0) { // the node is on the line of NextE
      edge = actE.getNextE();
    }
    // analyze the third edge
    MyEdge bToC = actE.getNextE();
    if ((side = bToC.getNextE().onSide(node)) == -1) {
      if (bToC.getNextE().getInvE() != null) {
        return searchEdge(bToC.getNextE().getInvE(), node);
      } else {
        LayoutGraphDelaunay.actE = bToC.getNextE();
        return -1;
      }
    } else if (side == 0) { // the node is on the line of the third edge
      edge = bToC.getNextE();
    }
    // analyze actE itself
    if (actE.onSide(node) == 0) {
      edge = actE;
    }

    if (edge != null) {
      LayoutGraphDelaunay.actE = edge;
      // Lying on the lines of two sides puts the node on the vertex they share.
      if ((edge.getNextE().onSide(node) == 0)) { // the node is on the target of edge
        LayoutGraphDelaunay.actE = edge.getNextE();
        return 0;
      } else if ((edge.getNextE().getNextE().onSide(node) == 0)) { // the node is on
        // the source of edge
        return 0;
      } else {
        return 1; // node on the side edge
      }
    }
    // Any side serves for an inside node, and expandTri starts from it.
    LayoutGraphDelaunay.actE = bToC;
    return 2; // node inside the triangle
  }

  /**
   * flips the edge if a node of one of its two triangles lies inside the
   * circumcircle of the other triangle, then tests the affected edges
   * recursively
   * 
   * @param edge
   *          the edge to test
   */
  private static void swapTest(MyEdge edge) {
    // Hull edges have no partner triangle and are never flipped.
    MyEdge invEdge = edge.getInvE();
    if (invEdge == null || invEdge.getTri() == null) {
      return;
    }
    MyEdge bToC = edge.getNextE();
    MyEdge cToA = bToC.getNextE();
    MyEdge adToBd = invEdge.getNextE();
    MyEdge bdToCd = adToBd.getNextE();
    // edge is a->b in triangle a,b,c, and invEdge is b->a in triangle b,a,d. The flip replaces a-b
    // by d-c.
    if (edge.getTri().inCircle(adToBd.getTarget())
        || invEdge.getTri().inCircle(bToC.getTarget())) {
      // perform the swap, reusing both edges as the new diagonal
      edge.update(graph, adToBd.getTarget(), bToC.getTarget());
      invEdge.update(graph, bToC.getTarget(), adToBd.getTarget());

      edge.linkSymm(invEdge);

      // rebuild the two triangles
      cToA.getTri().update(cToA, adToBd, edge);
      bdToCd.getTri().update(bdToCd, bToC, invEdge);

      // a and b no longer have edge or invEdge as outgoing edges.
      bToC.asIndex();
      adToBd.asIndex();

      // Only the four outer sides can have become non-Delaunay after the flip.
      swapTest(bToC);
      swapTest(adToBd);
      swapTest(cToA);
      swapTest(bdToCd);
    }

  }

  private static class Triangle {
    MyEdge anEdge;
    double c_cx;
    double c_cy;
    double c_r;

    private Triangle(MyEdge anEdge, MyEdge NEXTE, MyEdge nextNextE) {
      update(anEdge, NEXTE, nextNextE);
    }

    private Triangle(Vector<MyEdge> v, MyEdge edge, MyEdge NEXTE, MyEdge nextNextE) {
      // add the edges to the triangulation table
      update(edge, NEXTE, nextNextE);
      v.addElement(edge);
      v.addElement(NEXTE);
      v.addElement(nextNextE);
    }

    /**
     * Rewires the nextE cycle and the triangle pointers before findCircle, which reads the third
     * node through nextE.
     */
    private void update(MyEdge edge, MyEdge next, MyEdge nextNext) {
      anEdge = edge;
      edge.setNextE(next);
      next.setNextE(nextNext);
      nextNext.setNextE(edge);
      edge.setTri(this);
      next.setTri(this);
      nextNext.setTri(this);
      findCircle();
    }

    private boolean inCircle(MyNode p) {
      // Strict comparison: a node exactly on the circle causes no flip.
      return (p.distance(c_cx, c_cy) < c_r);
    }

    /**
     * Follows the nextE cycle, so it must run before the edges are rewired into new triangles.
     */
    private void removeEdges(Vector<?> v) {
      v.removeElement(anEdge);
      v.removeElement(anEdge.getNextE());
      v.removeElement(anEdge.getNextE().getNextE());
    }

    /**
     * computes the circumcircle of this triangle
     */
    private void findCircle() {
      double ax = anEdge.getSource().x;
      double ay = anEdge.getSource().y;
      double bx = anEdge.getTarget().x;
      double by = anEdge.getTarget().y;
      double cx = anEdge.getNextE().getTarget().x;
      double cy = anEdge.getNextE().getTarget().y;
      // Example: a=(0,0), b=(2,0), c=(0,2) give m=-4, f=4, g=0, so the center is (1,1) with radius
      // sqrt 2. Collinear points give m=0, and the division yields an infinite or NaN center
      // without an exception.
      double m = (by - cy) * (bx - ax) - (by - ay) * (bx - cx);
      double f = ((ax + bx) * (bx - ax) + (by - ay) * (ay + by));
      double g = ((bx + cx) * (bx - cx) + (by - cy) * (by + cy));
      c_cx = (f * (by - cy) - g * (by - ay)) / m / 2.0;
      c_cy = (g * (bx - ax) - f * (bx - cx)) / m / 2.0;
      c_r = anEdge.getSource().distance(c_cx, c_cy);
    }
  }

  private static class MyNode {
    private final double x;
    private final double y;

    MyEdge anEdge; // an edge starting at this node
    Node originalNode; // the node in the original graph

    public MyNode(Node node, double x, double y) {
      originalNode = node;
      this.x = x;
      this.y = y;
      anEdge = null;
    }

    public double distance(double px, double py) {
      final double dx = px - x;
      final double dy = py - y;
      return Math.sqrt(dx * dx + dy * dy);
    }

  }

  private static final class MyEdge {
    private MyNode source;
    private MyNode target;
    private MyEdge invE;
    private MyEdge nextE;
    private MyEdge nextH; // next edge on the hull
    private Triangle inT; // the triangle this edge belongs to
    private Edge originalEdge; // the edge in the output graph
    private double coefA;
    private double coefB;
    private double coefC;

    private MyEdge(LayoutGraph graph, MyNode source, MyNode target) {
      update(graph, source, target);
    }

    private void update(LayoutGraph graph, MyNode source, MyNode target) {
      this.source = source;
      this.target = target;
      // Reusing an edge drops its old graph edge first. Of two twin edges only one holds the graph
      // edge; the other finds it present and keeps originalEdge null.
      if (originalEdge != null) {
        graph.removeEdge(originalEdge);
        originalEdge = null;
      }
      if (!graph.containsEdge(source.originalNode, target.originalNode)
          && !graph.containsEdge(target.originalNode, source.originalNode)) {
        originalEdge = graph.createEdge(source.originalNode, target.originalNode);
      }
      setabc();
      asIndex();

    }

    private MyNode getSource() {
      return source;
    }

    private MyNode getTarget() {
      return target;
    }

    private MyEdge getInvE() {
      return invE;
    }

    private MyEdge getNextE() {
      return nextE;
    }

    private MyEdge getNextH() {
      return nextH;
    }

    private Triangle getTri() {
      return inT;
    }

    private void setNextE(MyEdge e) {
      nextE = e;
    }

    private void setNextH(MyEdge e) {
      nextH = e;
    }

    private void setTri(Triangle tri) {
      inT = tri;
    }

    private MyEdge makeSymm(LayoutGraph graph) {
      // creates the reverse edge and links both
      MyEdge symm = new MyEdge(graph, target, source);
      linkSymm(symm);
      return symm;
    }

    private void linkSymm(MyEdge e) {
      // two previously separate edges become symmetric
      this.invE = e;
      if (e != null) {
        e.invE = this;
      }
    }

    // -1 if n is on the left side of this edge, 1 if on the right, 0 if on its line
    private int onSide(MyNode n) {
      // No tolerance: only an exact zero counts as on the line.
      final double result = coefA * n.x + coefB * n.y + coefC;
      if (result > 0.0) {
        return 1;
      }
      if (result < 0.0) {
        return -1;
      }
      return 0;
    }

    private void setabc() {
      // Example: source (0,0) and target (1,0) give A=0, B=-1, C=0. Point (0,1) then yields -1,
      // which is left when the y axis points up.
      coefA = target.y - source.y;
      coefB = source.x - target.x;
      coefC = target.x * source.y - source.x * target.y;
    }

    private void asIndex() {
      source.anEdge = this;
    }

    private MyEdge mostLeft() {
      // turns around the source node until an edge without inverse is reached
      MyEdge cur = this;
      MyEdge prev = this;

      // Turns around the source through twin edges. It stops at an edge without a twin, or after a
      // full turn back to this edge.
      while ((cur = cur.getNextE().getNextE().getInvE()) != null && cur != this) {
        prev = cur;
      }
      // The third edge of prev's triangle, the one ending at this edge's source.
      return prev.getNextE().getNextE();
    }

  }
}
