/*
 * Builds a Delaunay triangulation over the centers of a Graph2D's nodes and mirrors it into the
 * graph, creating or removing graph edges as triangulation edges change. Half-edges (MyEdge) hold
 * a twin (invE), the next edge of their triangle (nextE) and, on the hull, the next hull edge
 * (nextH); each Triangle caches its circumcircle. Each point is located by searchEdge, then
 * expandTri splits a triangle or edge, or expandHull grows the hull, and swapTest restores the
 * empty-circle property by recursive flips. The nodes, edges and triangles lists and hullStart are
 * shared state every step keeps in sync.
 */
package de.caldenia.generators;

import java.util.Vector;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;

public final class Delaunay {

  /**
   * Class modeling a node.
   */

  private static class MyNode {

    private final double x;

    private final double y;

    /**
     * An edge leaving this node, set by MyEdge.asIndex for the last edge built or updated with
     * this source, or reassigned after a flip or split; delete starts its walk around the node
     * from it.
     */
    MyEdge anEdge;

    char type;

    Node originalNode;


    public MyNode(Node originNode, double xPos, double yPos) {
      originalNode = originNode;
      x = xPos;
      y = yPos;
      anEdge = null;
    }

    public MyEdge getEdge() {
      return anEdge;
    }

    public double distance(double xPos, double yPos) {
      double dx = xPos - x, dy = yPos - y;
      return Math.sqrt(dx * dx + dy * dy);
    }

  }

  /**
   * An edge of the triangulation, kept in sync with an edge of the graph.
   */

  private static final class MyEdge {

    private MyNode source, target;

    /**
     * invE is the opposite half-edge (null on the hull), nextE the following edge of the same
     * triangle, nextH the following edge in the hull cycle walked by expandHull.
     */
    private MyEdge invE, nextE, nextH;

    private Triangle inT;

    /**
     * update creates a graph edge only when the two nodes are not yet joined in either direction,
     * so the second twin built for a pair gets null here.
     */
    private Edge originalEdge;

    /**
     * Coefficients of the line a*x + b*y + c = 0 through source and target, recomputed by setabc
     * whenever the endpoints change.
     */
    private double lineA, lineB, lineC;


    private MyEdge(Graph2D g, MyNode x, MyNode y) {
      update(g, x, y);
    }

    /**
     * Drops the old graph edge first, so a flipped diagonal leaves the graph, then creates the new
     * one, recomputes the line and makes this edge the index edge of x.
     */
    private void update(Graph2D g, MyNode x, MyNode y) {
      source = x;
      target = y;
      if (originalEdge != null) {
        g.removeEdge(originalEdge);
        originalEdge = null;
      }

      if (!g.containsEdge(x.originalNode, y.originalNode) && !g.containsEdge(y.originalNode, x.originalNode)) {
        originalEdge = g.createEdge(x.originalNode, y.originalNode);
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

    private void setNextE(MyEdge n) {
      nextE = n;
    }

    private void setNextH(MyEdge n) {
      nextH = n;
    }

    private void setTri(Triangle t) {
      inT = t;
    }

    private void setInvE(MyEdge i) {
      invE = i;
    }

    private MyEdge makeSymm(Graph2D g) {
      MyEdge s = new MyEdge(g, target, source);
      this.linkSymm(s);
      return s;
    }

    private void linkSymm(MyEdge s) {
      invE = s;
      if (s != null) {
        s.invE = this;
      }
    }

    /**
     * Sign of the line equation at q, compared exactly: for source (0,0) and target (1,0) the
     * coefficients are a=0, b=-1, c=0, so q=(0,-1) gives 1, q=(0,1) gives -1 and any point on the
     * line gives 0. searchEdge treats -1 as outside a triangle.
     */
    private int onSide(MyNode q) {
      double sigma = lineA * q.x + lineB * q.y + lineC;
      if (sigma > 0) {
        return 1;
      }
      if (sigma < 0) {
        return -1;
      }
      return 0;
    }

    private void setabc() {
      lineA = target.y - source.y;
      lineB = source.x - target.x;
      lineC = target.x * source.y - source.x * target.y;
    }

    private void asIndex() {
      source.anEdge = this;
    }

    /**
     * nextE.nextE is the triangle's edge ending at the source, and its twin leaves the source in
     * the neighbouring triangle; the walk stops at an ending edge without twin or when it returns
     * to this edge.
     */
    private MyEdge mostLeft() {
      MyEdge temp = this;
      while (temp.getNextE().getNextE().getInvE() != null && temp.getNextE().getNextE().getInvE() != this) {
        temp = temp.getNextE().getNextE().getInvE();
      }
      return temp.getNextE().getNextE();
    }

    /**
     * Steps to the twin and then its next edge, which again leaves the source, stopping at an
     * outgoing edge without twin (a hull edge) or at the last edge before returning to this one.
     */
    private MyEdge mostRight() {
      MyEdge temp = this;
      while (temp.getInvE() != null && temp.getInvE().getNextE() != this) {
        temp = temp.getInvE().getNextE();
      }
      return temp;
    }
  }


  /**
   * A triangle of the triangulation Contains an edge with reference to the triangle and the circle for testing
   * inCircle
   */

  private static class Triangle {

    /**
     * Circumcircle center and radius, recomputed by findCircle whenever the triangle's edges
     * change.
     */
    double circleX, circleY, circleR;

    MyEdge anEdge;


    private Triangle(MyEdge a, MyEdge b, MyEdge c) {
      update(a, b, c);
    }

    /**
     * Also appends the three edges to the shared edge list; the other constructor leaves that to
     * the caller.
     */
    private Triangle(Vector<MyEdge> lEdges, MyEdge a, MyEdge b, MyEdge c) {
      update(a, b, c);
      lEdges.addElement(a);
      lEdges.addElement(b);
      lEdges.addElement(c);
    }

    /**
     * Closes a, b, c into a nextE cycle and points each at this triangle; swapTest reuses Triangle
     * objects this way after a flip.
     */
    private void update(MyEdge a, MyEdge b, MyEdge c) {
      anEdge = a;
      a.setNextE(b);
      b.setNextE(c);
      c.setNextE(a);
      a.setTri(this);
      b.setTri(this);
      c.setTri(this);
      findCircle();
    }

    /**
     * Strict comparison: a point exactly on the circle, such as a cocircular fourth vertex, causes
     * no flip.
     */
    private boolean inCircle(MyNode a) {
      return a.distance(circleX, circleY) < circleR;
    }

    /**
     * Removes the three edges by identity, walking nextE from anEdge; the edges stay linked to
     * each other.
     */
    private void removeEdges(Vector<?> lEdges) {
      lEdges.removeElement(anEdge);
      lEdges.removeElement(anEdge.getNextE());
      lEdges.removeElement(anEdge.getNextE().getNextE());
    }

    /**
     * Circumcenter of source, target and the third vertex. Example: (0,0), (2,0), (0,2) give
     * denom=-8, norm1=4, norm2=0, so the center is (1,1) and the radius sqrt(2).
     */
    private void findCircle() {
      double x1 = anEdge.getSource().x;
      double y1 = anEdge.getSource().y;
      double x2 = anEdge.getTarget().x;
      double y2 = anEdge.getTarget().y;
      double x3 = anEdge.getNextE().getTarget().x;
      double y3 = anEdge.getNextE().getTarget().y;

      double denom = 2 * ((y2 - y3) * (x2 - x1) - (y2 - y1) * (x2 - x3));
      double norm1 = (x1 + x2) * (x2 - x1) + (y2 - y1) * (y1 + y2);
      double norm2 = (x2 + x3) * (x2 - x3) + (y2 - y3) * (y2 + y3);

      circleX = (norm1 * (y2 - y3) - norm2 * (y2 - y1)) / denom;
      circleY = (norm2 * (x2 - x1) - norm1 * (x2 - x3)) / denom;
      circleR = anEdge.getSource().distance(circleX, circleY);
    }
  }

  private Vector<Triangle> triangles = new Vector<Triangle>();

  private Vector<MyNode> nodes;

  private Vector<MyEdge> edges;

  private MyEdge actE; // edge found by the last point location

  /**
   * Hull edge where expandHull starts walking the nextH cycle; hull-changing steps reset it to an
   * edge still on the hull.
   */
  private MyEdge hullStart;

  private Graph2D graph;


  public Delaunay() {
    nodes = new Vector<MyNode>();
    edges = new Vector<MyEdge>();
  }

  private Vector<MyEdge> getEdges() {
    return edges;
  }

  private void setEdges(Vector<MyEdge> lEdges) {
    edges = lEdges;
  }

  private Vector<MyNode> getNodes() {
    return nodes;
  }

  private void setNodes(Vector<MyNode> lNodes) {
    nodes = lNodes;
  }

  private Vector<Triangle> getTriangles() {
    return triangles;
  }

  private void setTriangles(Vector<Triangle> lTris) {
    triangles = lTris;
  }

  private void clear() {
    nodes.removeAllElements();
    edges.removeAllElements();
    triangles.removeAllElements();
  }

  /**
   * Insertion of all nodes, first three build a triangulation, than extend this triangulation
   */

  public void generateDelaunay(Graph2D gr) {
    graph = gr;
    clear();

    // Every existing graph edge is removed, so afterwards the graph holds only the edges the
    // triangulation creates.
    Edge[] ed = graph.getEdgeArray();
    for (int x = 0; x < ed.length; x++) {
      graph.removeEdge(ed[x]);
    }

    // Nodes are inserted in cursor order, each at its center.
    NodeCursor nIt = graph.nodes();
    Point center;
    Node actN;
    while (nIt.ok()) {
      actN = nIt.node();
      center = graph.getCenter(actN);
      insert(center.x, center.y, actN);
      nIt.next();
    }
  }

  /**
   * The real insertion of a new node
   */

  private void insert(double x, double y, Node originNode) {
    MyNode b = new MyNode(originNode, x, y);
    nodes.addElement(b);

    // Fewer than three points cannot form a triangle, so they are only stored.
    if (nodes.size() < 3) {
      return;
    }

    if (nodes.size() == 3) {
      MyNode v = nodes.elementAt(0);
      MyNode w = nodes.elementAt(1);
      MyNode u = nodes.elementAt(2);

      MyEdge f = new MyEdge(graph, v, w);

      if (f.onSide(u) == 0) { // all three on a line, discard the last
                              // node
        graph.removeEdge(f.originalEdge);
        nodes.removeElement(b);
        return;
      } else if (f.onSide(u) == -1) { // swap point v and w for
                                      // right
        // orientation
        v = nodes.elementAt(1);
        w = nodes.elementAt(0);
        // Rebuilding f as w to v puts u on its 1 side, the orientation searchEdge relies on.
        f.update(graph, v, w);
      }

      MyEdge g = new MyEdge(graph, w, u);
      MyEdge h = new MyEdge(graph, u, v);

      // The three edges form the first hull cycle; none has a twin yet.
      f.setNextH(g);
      g.setNextH(h);
      h.setNextH(f);

      // adjust hull
      hullStart = f;

      triangles.addElement(new Triangle(edges, f, g, h));

      return;
    }
    // insert new point over tria, then extend the tria
    else { // 4 or more nodes: search the position for the
           // insertion and extend
      int res;

      // Location starts at the first listed edge; if b is on its -1 side, searchEdge starts from
      // the twin instead, since it expects b not on the -1 side of its start edge, and no twin
      // means b is outside the hull.
      actE = edges.elementAt(0);

      if (actE.onSide(b) == -1) {
        res = actE.getInvE() == null ? -1 : searchEdge(actE.getInvE(), b);
      } else {
        res = searchEdge(actE, b);
      }

      if (res == 0) { // the point coincides with an existing node,
                      // discard it
        nodes.removeElement(b);
        return;
      } else if (res > 0) { // insert into the found tria
        // expandTri reads actE as searchEdge left it: the edge b lies on, or the edge after the
        // start edge of b's triangle.
        expandTri(actE, b, res);
      } else { // over the line, so it is outside the tri,
               // expand hull
        expandHull(b);
      }
    }
  }

  /**
   * Removes the node nearest to (x, y): the triangles around it are peeled off in order, their
   * outer edges collected as patches, and the bounded polygon is refilled by cutting ears; a hull
   * node also reconnects the hull.
   */
  private void delete(int x, int y) {
    if (nodes.size() <= 3) {
      return;
    }
    MyNode ref = nearest(x, y);
    if (ref == null) {
      return;
    }

    // cycle aroung the ear to remove and collect the patches
    nodes.removeElement(ref);

    // Starting at an outgoing edge without twin, when there is one, lets the walk cover an open
    // fan from one end.
    MyEdge cut = ref.getEdge().mostRight();
    MyEdge start = ref.getEdge().mostRight();
    int running = 0;
    int i = -1;
    int npat = 0;
    MyEdge[] patch = new MyEdge[100];

    // Each pass removes one triangle around ref, dropping its two edges touching ref and keeping
    // the opposite edge as a patch; running becomes 1 when the walk closes at start and 2 when it
    // reaches an edge without twin.
    while (running == 0) {
      graph.removeEdge(cut.getNextE().originalEdge);
      edges.removeElement(cut.getNextE());
      npat++;
      patch[i + npat] = cut.getNextE();
      patch[i + npat].asIndex();

      triangles.removeElement(cut.getTri());
      graph.removeEdge(cut.originalEdge);
      edges.removeElement(cut);

      graph.removeEdge(cut.getNextE().getNextE().originalEdge);
      edges.removeElement(cut.getNextE().getNextE());
      // Twin of the edge entering ref, so the next cut leaves ref in the neighbouring triangle.
      cut = cut.getNextE().getNextE().getInvE();

      if (cut == null) {
        running = 2;
      }
      if (cut == start) {
        running = 1;
      }
    }

    i = 0;
    int j = 0;
    int m = npat - 1; // index of the last collected patch
    MyEdge a = null;
    MyEdge v = null;

    // Consecutive patches a and v form an ear when v's target is on the 1 side of a; the ear
    // becomes a triangle closed by new edge d, whose twin replaces the pair in the list. m is the
    // current list's last index and j fills the next list in place.
    while (m >= 1) {
      a = patch[i];
      v = patch[i + 1];

      // A closed hole down to three patches takes one final triangle; down to two, the patches
      // join the same two nodes, so their outer twins are linked directly.
      if (m == 2 && running == 1) { // last two patches
        triangles.addElement(new Triangle(edges, a, v, patch[2]));

        swapTest(a);
        swapTest(v);
        swapTest(patch[2]);
        break;
      } else if (m == 1 && running == 1) { // last patch left
        patch[0].getInvE().linkSymm(patch[1].getInvE());
        patch[0].getInvE().asIndex();
        patch[1].getInvE().asIndex();

        swapTest(patch[0].getInvE());

        break;
      }

      if (a.onSide(v.getTarget()) == 1) { // begin and end nodes
                                          // on the same side of
                                          // line, make a dummy
                                          // edge
        MyEdge d = new MyEdge(graph, v.getTarget(), a.getSource());
        i += 2;
        patch[j++] = d.makeSymm(graph);

        triangles.addElement(new Triangle(edges, a, v, d));

        swapTest(a);
        swapTest(v);
      } else { // keep the patch for the next round
        patch[j++] = patch[i++];
      }

      // An unpaired last patch is carried into the next round unchanged.
      if (i == m) {
        patch[j++] = patch[i++];
      }

      // End of a round: stop when nothing was cut, otherwise restart on the shortened list.
      if (i == m + 1) {
        if (m == j - 1) {
          break;
        }
        m = j - 1;
        j = 0;
        i = 0;
      }
    }

    // For a hull node the remaining patches' twins become hull edges, linked in reverse patch
    // order between the hull edge before ref and the one after start.
    if (running == 2) { // fill new horizon to start

      patch[m].getInvE().mostLeft().setNextH(hullStart = patch[m]
          .getInvE());
      for (int k = m; k > 0; k--) {
        patch[k].getInvE().setNextH(patch[k - 1].getInvE());
        patch[k].getInvE().setInvE(null);
      }
      patch[0].getInvE().setNextH(start.getNextH());
      patch[0].getInvE().setInvE(null);
    }
  }

  /** Tria walk */

  private void expandTri(MyEdge e, MyNode b, int res) {
    // Inside a triangle (res 2) three spokes to b split it in three; on a hull edge e is replaced
    // by two hull edges through b and its triangle by two; on an inner edge both triangles sharing
    // e are split into four. Each case then runs swapTest on the affected edges.
    MyEdge a, n, v, o, s;
    n = e;
    o = n.getNextE();
    s = o.getNextE();
    MyNode x = n.getSource();
    MyNode w = o.getSource();
    MyNode u = s.getSource();

    if (res == 2) { // the element lies inside the tria

      MyEdge f = new MyEdge(graph, x, b);
      MyEdge g = new MyEdge(graph, w, b);
      MyEdge h = new MyEdge(graph, u, b);

      e.getTri().removeEdges(edges);

      triangles.removeElement(e.getTri());
      triangles.addElement(new Triangle(edges, n, g, f.makeSymm(graph)));
      triangles.addElement(new Triangle(edges, o, h, g.makeSymm(graph)));
      triangles.addElement(new Triangle(edges, s, f, h.makeSymm(graph)));

      swapTest(n);
      swapTest(o);
      swapTest(s);

      return;
    } else  {
      // n is now the twin of e, on the other side of the edge holding b.
      n = n.getInvE();

      if (n == null || n.getTri() == null) { // endpoint e on normal
                                             // hull, expand hull
        MyEdge h = new MyEdge(graph, u, b);
        MyEdge g = new MyEdge(graph, b, w);
        MyEdge f = new MyEdge(graph, x, b);

        MyEdge p = h.makeSymm(graph);
        f.asIndex();

        // The hull edge ending at e's source now leads to f and g, which take e's place in the
        // nextH cycle.
        e.mostLeft().setNextH(f);
        f.setNextH(g);
        g.setNextH(e.getNextH());

        hullStart = g;

        triangles.removeElement(e.getTri());

        graph.removeEdge(e.originalEdge);
        edges.removeElement(e);

        // o and s are already listed, so only the new edges are added and the triangles use the
        // constructor that leaves the list alone.
        edges.addElement(f);
        edges.addElement(g);
        edges.addElement(h);
        edges.addElement(p);

        triangles.addElement(new Triangle(o, h, g));
        triangles.addElement(new Triangle(s, f, p));

        swapTest(o);
        swapTest(s);
        swapTest(h);

        return;
      } else { // node on the line(e,invE), split both trias
               // and
               // expand triangulation
        a = n.getNextE();
        v = a.getNextE();

        // z is the vertex of the neighbouring triangle opposite e.
        MyNode z = v.getSource();

        MyEdge f = new MyEdge(graph, x, b);
        MyEdge g = new MyEdge(graph, w, b);
        MyEdge h = new MyEdge(graph, u, b);
        MyEdge j = new MyEdge(graph, z, b);

        // e and n share one graph edge, held by whichever has originalEdge set.
        graph.removeEdge(e.originalEdge != null ? e.originalEdge : n.originalEdge);
        triangles.removeElement(e.getTri());
        e.getTri().removeEdges(edges);
        triangles.removeElement(n.getTri());
        n.getTri().removeEdges(edges);

        // x and w may have had e or n as index edge; a and o leave those nodes and survive the
        // split.
        a.asIndex();
        o.asIndex();

        triangles.addElement(new Triangle(edges, o, h, g.makeSymm(graph)));
        triangles.addElement(new Triangle(edges, s, f, h.makeSymm(graph)));
        triangles.addElement(new Triangle(edges, a, j, f.makeSymm(graph)));
        triangles.addElement(new Triangle(edges, v, g, j.makeSymm(graph)));

        swapTest(o);
        swapTest(s);
        swapTest(a);
        swapTest(v);
        swapTest(f);
        swapTest(g);
        swapTest(h);
        swapTest(j);


        return;
      }
    }
  }

  /**
   * Hull edges with b on their -1 side are visible; each one met after a non-visible edge gets a
   * triangle joining it to b, and the first non-visible edge after that run ends the walk. Visible
   * edges met before any non-visible one are handled when the cycle wraps around.
   */
  private void expandHull(MyNode b) {
    MyEdge g = null, h, k, f, next;
    MyEdge last = null; // last added edge from b to the hull
    MyEdge prev = null; // last hull edge not visible from b
    h = hullStart;

    while (true) {
      next = h.getNextH();
      if (h.onSide(b) == -1) {
        if (prev != null) {
          f = h.makeSymm(graph);

          k = new MyEdge(graph, h.getSource(), b);
          g = new MyEdge(graph, b, h.getTarget());

          // hullStart moves to prev because the visible edges leave the hull.
          if (last == null) { // first visible edge, link the hull
                              // to the new point
            hullStart = prev;
            prev.setNextH(k);
            prev = k;
          } else {
            // Consecutive triangles share the spoke from their common hull vertex to b, stored as
            // two twins.
            last.linkSymm(k);
          }
          last = g;

          triangles.addElement(new Triangle(edges, f, k, g));

          swapTest(h);
        }
      } else {
        // The hull now runs prev, the first spoke k, the last spoke g, then h.
        if (last != null) { // outer hull found, g is last added
                            // edge inside hull
          prev.setNextH(g);
          g.setNextH(h);
          return;
        }
        prev = h;
      }
      h = next;
    }
  }

  /**
   * Locates the node starting at the given edge: returns -1 if it lies outside the hull, 0 if it coincides with an
   * existing node, 1 if it lies on an edge and 2 if it lies inside a tria
   */

  private int searchEdge(MyEdge e, MyNode b) {
    MyEdge res = null;
    MyEdge n;
    int i;

    // If b is on the -1 side of either edge after e, the walk crosses into the neighbour through
    // that edge's twin, whose reversed direction keeps b off its -1 side; no twin means b is
    // outside the hull and that edge stays in actE.
    n = e.getNextE();
    if ((i = n.onSide(b)) == -1) { // not this tria, if outsidce,
                                   // check next on right
      if (n.getInvE() != null) {
        return searchEdge(n.getInvE(), b);
      }
      actE = e;
      return -1;
    } else if (i == 0) { // on right edge
      res = n;
    }

    n = n.getNextE();
    if ((i = n.onSide(b)) == -1) { // checks left triangle side
      if (n.getInvE() != null) {
        return searchEdge(n.getInvE(), b);
      }
      actE = n;
      return -1;
    } else if (i == 0) { // on left edge
      res = n;
    }

    // On one edge gives 1; also on the next or the one after means b is at a vertex and gives 0.
    if (e.onSide(b) == 0) {
      res = e;
    }

    if (res != null) {
      actE = res;
      if (res.getNextE().onSide(b) == 0) {
        actE = res.getNextE();
        return 0;
      } else if (res.getNextE().getNextE().onSide(b) == 0) {
        return 0;
      }
      return 1;
    }
    // Inside all three edges: actE becomes the edge after e, whose triangle expandTri then splits.
    actE = e.getNextE();
    return 2;
  }

  /**
   * Swap test for two trias, if edge must be swapped ist is done
   */

  private void swapTest(final MyEdge e) {
    MyEdge o, n, s, w, r, x;
    MyNode c, d;

    // n and o are the shared edge of two triangles; c is the vertex opposite it in n's triangle, d
    // the one in o's.
    n = e;
    o = n.getInvE();
    if (o == null || o.getTri() == null) {
      return;
    }
    s = n.getNextE();
    c = s.getTarget();
    r = s.getNextE();

    w = o.getNextE();
    d = w.getTarget();
    x = w.getNextE();

    // If either opposite vertex is inside the other circumcircle, the diagonal flips to d–c.
    // Example: with n from A to B, r runs c to A and w A to d, so r, w, n close triangle c, A, d.
    if (n.getTri().inCircle(d) || o.getTri().inCircle(c)) {
      n.update(graph, d, c);
      o.update(graph, c, d);
      n.linkSymm(o);

      // update trias
      r.getTri().update(r, w, n);
      // x still points to o's old triangle, which is reused for x, s, o.
      x.getTri().update(x, s, o);

      // A and B lost n and o as outgoing edges, so w and s become their index edges.
      s.asIndex();
      w.asIndex();

      // The four outer edges may now face new opposite vertices, so each is tested again;
      // recursion stops where no flip is needed.
      swapTest(s);
      swapTest(w);
      swapTest(r);
      swapTest(x);
    }

  }

  private MyNode nearest(double x, double y) {
    // returns a reference to the node at Point near the point x,y or
    // null
    MyNode current = null;
    double max = 0, temp;

    // Linear scan keeping the first node at the smallest distance; ties keep the earlier node and
    // an empty list gives null.
    for (int i = 0; i < nodes.size(); i++) {
      if ((temp = nodes.elementAt(i).distance(x, y)) < max
          || current == null) {
        max = temp;
        current = nodes.elementAt(i);
      }
    }
    return current;
  }

}
