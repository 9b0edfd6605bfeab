/*
 * Lays out a graph whose connected components are each laid out separately by a delegate and then
 * arranged by a core layouter. When the graph is a single component, or a forest, the delegate
 * lays out the whole graph in one pass. Otherwise each component with more than two nodes is laid
 * out alone and replaced by a dummy node of its measured size, attached to that component's first
 * node. The reduced graph is then laid out by the core layouter, which finds the dummies through a
 * data provider. Afterwards each component is translated, and possibly mirrored, onto its dummy's
 * position, and the dummies are removed. The core layouter must be set through setCoreLayouter
 * before use, because it is not passed to the constructor.
 */
package org.calderio.graphml.radial;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.f.Trees;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.EdgeLayout;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.label.NodeLayout;
import org.calderio.graphml.label.SelfLoopLayouter;
import org.calderio.graphml.N.GraphHider;

public class ComponentTreeLayouter implements LayoutStage {

    /**
     * Key under which the set of dummy nodes is published to the core layouter for the duration of
     * its run.
     */
    public final static Object DUMMY_NODE_KEY = "y.layout.tree.TreeComponentLayouter.DUMMY_NODE_DPKEY";
    
    /**
     * Lays out the reduced graph of component roots, dummies and small components; stays null
     * until setCoreLayouter is called.
     */
    private Layouter coreLayouter;
    /**
     * Lays out single components, or the whole graph when it needs no collapsing.
     */
    private Layouter layouterDelegate;
    /**
     * In the shown code this flag only controls the final mirroring of the whole graph.
     */
    private boolean useDummyNodes;
        
    /**
     * Membership-only provider: getBool reports whether an object is in the wrapped set, and every
     * other accessor throws UnsupportedOperationException.
     */
    static final class NodeSetProvider implements DataProvider {
        private Set nodes;
        NodeSetProvider(Set nodes) {
            this.nodes = nodes;
        }

        public Object get(Object nodes) {
            throw new UnsupportedOperationException("Objects not supported!");
        }

        public boolean getBool(Object nodes) {
            return this.nodes.contains(nodes);
        }

        public double getDouble(Object nodes) {
            throw new UnsupportedOperationException("doubles not supported!");
        }

        public int getInt(Object nodes) {
            throw new UnsupportedOperationException("ints not supported!");
        }
    }
     
    /**
     * State kept for one collapsed component between collapsing it and moving it onto its dummy
     * node's final position.
     */
    static final class SubtreeRecord {
        public Node dummyNode;
        public Edge dummyEdge;
        public Rectangle2D bounds;
        public NodeList subtree;
        public EdgeList subtreeEdges;
    }

        
    public ComponentTreeLayouter(Layouter layouterDelegate) {
        this.layouterDelegate = layouterDelegate;
    }

    /**
     * Ignores the graph and answers only whether both layouters have been set.
     */
    public boolean canLayout(LayoutGraph graph) {
        return coreLayouter != null && layouterDelegate != null;
    }

    public void doLayout(LayoutGraph graph) {
    	boolean z = LayoutFlags.alternate;

    	NodeList[] subtrees = GraphConnectivity.connectedComponents(graph);
        // The graph forms one component that covers every node; a tree goes straight to the
        // delegate, and any other graph goes through a SelfLoopLayouter wrapper.
        if (subtrees.length == 1 && subtrees[0].size() == graph.nodeCount()) {
          if (Trees.isTree(graph)) {
          	layouterDelegate.doLayout(graph);
          	if(!z)return;
          }
          
          (new SelfLoopLayouter(layouterDelegate)).doLayout(graph);
          return;
        }
        // A forest needs no collapsing either, since the delegate lays out all of its trees in one
        // pass.
        if (Trees.isForest(graph)) {
        	layouterDelegate.doLayout(graph);
          return;
        }

        // compute the components of the reversed graph, then restore the edge directions
        EdgeCursor ec = graph.edges();
        while (ec.ok()) {
          if(z)break;
          graph.reverseEdge(ec.edge());
          ec.next();
        }
        NodeList[] subtreesDirected = GraphConnectivity.connectedComponents(graph);

    	ec = graph.edges();
        while (ec.ok()) {
          graph.reverseEdge(ec.edge());
          ec.next();
          if(z)break;
        }

        if (subtreesDirected.length == 1 && subtreesDirected[0].size() == graph.nodeCount()) {
          if (Trees.isTree(graph)) {
          	layouterDelegate.doLayout(graph);
          	if(!z)return;
          }
          
          (new SelfLoopLayouter(layouterDelegate)).doLayout(graph);
          return;
        }

        GraphHider hider = new GraphHider(graph);
        Set dummyNodes = new HashSet();
        EdgeList[] subtreeEdges = GraphConnectivity.toEdgeLists(graph, subtrees);
        List records = new ArrayList();
        hider.hideAll();
        // lay out each subtree with more than two nodes on its own and replace it by a dummy node of its size
        int index = 0;
        while (index < subtrees.length) {
            NodeList subtree = subtrees[index];
            EdgeList subtreeEdgeSet = subtreeEdges[index];
            subtree.firstNode();
            // Components of one or two nodes are not collapsed and take part in the core layout as
            // they are.
            if (subtree.size() > 2) {
                // Only this component's subgraph is made visible, so the delegate lays it out in
                // isolation.
                GraphHider.unhideSubgraph(graph, subtreeEdgeSet.edges());
                // The bounding box is read before the delegate runs and later gives the dummy node
                // its initial location.
                Rectangle subtreeBounds = graph.getBoundingBox();
                
                layouterDelegate.doLayout(graph);
                // Bounds start at the extreme values so that the first measured coordinate
                // replaces them.
                double minX = java.lang.Double.MAX_VALUE;
                double minY = java.lang.Double.MAX_VALUE;
                double maxX = -java.lang.Double.MAX_VALUE;
                double maxY = -java.lang.Double.MAX_VALUE;
                NodeCursor nc = subtree.nodes();
                // The cursor is advanced once before the loop, so the component's first node is
                // left out of these bounds.
                nc.next();
                while (nc.ok()) {
                    NodeLayout nodeLayout = graph.getNodeLayout(nc.node());
                    minX = Math.min(minX, nodeLayout.getX());
                    minY = Math.min(minY, nodeLayout.getY());
                    maxX = Math.max(maxX, nodeLayout.getX() + nodeLayout.getWidth());
                    maxY = Math.max(maxY, nodeLayout.getY() + nodeLayout.getHeight());
                    nc.next();
                }
    
                // Bend points widen the bounds too; for example, nodes at x=10 (width 30) and x=50
                // (width 20) with a bend at x=90 give minX 10, maxX 90 and a width of 80.
                ec = subtreeEdgeSet.edges();
                while (ec.ok()) {
                    EdgeLayout edgeLayout = graph.getEdgeLayout(ec.edge());
                    
                    for (int i = 0; i < edgeLayout.pointCount(); i++) {
                        Point pointAbs = edgeLayout.getPoint(i);
                        minX = Math.min(minX, pointAbs.x);
                        minY = Math.min(minY, pointAbs.y);
                        maxX = Math.max(maxX, pointAbs.x);
                        maxY = Math.max(maxY, pointAbs.y);
                    }
                    ec.next();
                }
                subtree.nodes().next();
    
                Node dummyNode = graph.createNode();
                dummyNodes.add(dummyNode);
                NodeLayout dummyLayout = graph.getNodeLayout(dummyNode);
                // The dummy takes the size of the measured layout, so the core layouter reserves
                // exactly that much room.
                dummyLayout.setSize(maxX - minX, maxY - minY);
                dummyLayout.setLocation(subtreeBounds.x, subtreeBounds.y);
                
                // The route that the core layouter gives this edge later decides whether the
                // component is mirrored and how its root's in-edges are bent.
                Edge dummyEdge = graph.createEdge(subtree.firstNode(), dummyNode);
                hider.hide(subtree);
                // Everything, including the new dummy, is hidden again so that the next component
                // is laid out alone.
                hider.hideAll();
    
                SubtreeRecord record = new SubtreeRecord();
                record.dummyEdge = dummyEdge;
                record.dummyNode = dummyNode;
                record.bounds = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
                record.subtree = subtree;
                record.subtreeEdges = subtreeEdges[index];
                records.add(record);
            }
            index++;
        }

        // Brings back every node and edge, including the dummy nodes and dummy edges, before the
        // component interiors are hidden again.
        hider.unhideAll();

        // hide all but the root of each collapsed subtree
        index = 0;
        // Each collapsed component keeps only its first node visible, and that node is linked to
        // its dummy by the dummy edge.
        while (index < records.size()) {
            NodeCursor nc = ((SubtreeRecord) records.get(index)).subtree.nodes();
            nc.next();
            while (nc.ok()) {
                hider.hide(nc.node());
                nc.next();
            }
            index++;
        }

        doLayoutWithData(graph, new NodeSetProvider(dummyNodes));

        // Restores the hidden component nodes, which still sit where the delegate placed them.
        hider.unhideAll();

        // move each subtree to its dummy node, mirrored where the dummy edge points backwards
        int balanceX = 0;
        int balanceY = 0;
        int off = 0;
        while (off < records.size()) {
            boolean doInvert = false;
            SubtreeRecord record = (SubtreeRecord) records.get(off);

            Point dummyPointAbs = graph.getEdgeLayout(record.dummyEdge).getSourcePoint();
            EdgeLayout edgePoints = graph.getEdgeLayout(record.dummyEdge);
            // doInvert becomes true when the dummy edge leaves its source more horizontally than
            // vertically; for example, a source at (0,0) and a first bend at (40,10) give 40 > 10,
            // so doInvert is true.
            if (edgePoints.pointCount() > 0) {
                Point dummySourcePoint = graph.getSourcePointAbs(record.dummyEdge);
                Point firstPoint = edgePoints.getPoint(0);
                doInvert = Math.abs(dummySourcePoint.x - firstPoint.x) > Math.abs(dummySourcePoint.y - firstPoint.y);
                if(z){
                    Point dummySourcePoint1 = graph.getSourcePointAbs(record.dummyEdge);
                    Point dummyTargetPoint = graph.getTargetPointAbs(record.dummyEdge);
                    doInvert = Math.abs(dummySourcePoint1.x - dummyTargetPoint.x) > Math.abs(dummySourcePoint1.y - dummyTargetPoint.y);
                }
            } else {
                Point dummySourcePoint2 = graph.getSourcePointAbs(record.dummyEdge);
                Point dummyTargetPoint1 = graph.getTargetPointAbs(record.dummyEdge);
                doInvert = Math.abs(dummySourcePoint2.x - dummyTargetPoint1.x) > Math.abs(dummySourcePoint2.y - dummyTargetPoint1.y);
            }

            NodeLayout dummyTargetLayout = graph.getNodeLayout(record.dummyNode);
            double srcCenterX = record.bounds.getCenterX();
            double srcCenterY = record.bounds.getCenterY();
            // Center of the dummy node after the core layout; the component's recorded center is
            // mapped onto it.
            double dstCenterX = dummyTargetLayout.getX() + dummyTargetLayout.getWidth() / 2.0D;
            double dstCenterY = dummyTargetLayout.getY() + dummyTargetLayout.getHeight() / 2.0D;
            NodeCursor nc = record.subtree.nodes();
            graph.getNodeLayout(nc.node());
            
            // A component is mirrored on each axis along which its dummy ended up before its root,
            // such as left of it for x.
            boolean invertX = graph.getTargetPointAbs(record.dummyEdge).x < graph.getSourcePointAbs(record.dummyEdge).x;
            boolean invertY = graph.getTargetPointAbs(record.dummyEdge).y < graph.getSourcePointAbs(record.dummyEdge).y;
            // The dummy edge is removed before the nodes are moved, while its endpoints are still
            // needed for the checks above.
            graph.removeEdge(record.dummyEdge);
            
            balanceX += (invertX) ? -record.subtree.size() : record.subtree.size();
            balanceY += (invertY) ? -record.subtree.size() : record.subtree.size();
            
            // Starts after the first node, so the root keeps the position the core layouter gave
            // it; for example, srcCenterX 100, dstCenterX 400 and a node centered at 130 move that
            // node's center to 430, or to 370 when mirrored.
            for (nc.next(); nc.ok(); nc.next()) {
                NodeLayout nodeLayout = graph.getNodeLayout(nc.node());
                double centerX = nodeLayout.getX() + nodeLayout.getWidth() / 2.0D;
                double centerY = nodeLayout.getY() + nodeLayout.getHeight() / 2.0D;

                if (invertX){
                     centerX = dstCenterX - (centerX - srcCenterX);
                     if(z){
                     	 centerX =  dstCenterX + (centerX - srcCenterX);
                     }
                }
                else{
                     centerX = dstCenterX + (centerX - srcCenterX);
                }

                if (invertY) {
                     centerY = dstCenterY - (centerY - srcCenterY);
                     if(z){
                        centerY=dstCenterY + (centerY - srcCenterY);
                     }
                }
                else centerY = dstCenterY + (centerY - srcCenterY);

                nodeLayout.setLocation(centerX - nodeLayout.getWidth() / 2.0D, centerY - nodeLayout.getHeight() / 2.0D);
            }

            // Bend points are remapped with the same translation and mirroring, then written back
            // in their original order.
            List newPath = new ArrayList(6);
            ec = record.subtreeEdges.edges();
            while (ec.ok()) {
                EdgeLayout edgeLayout = graph.getEdgeLayout(ec.edge());
                newPath.clear();
                for (int i = 0; i < edgeLayout.pointCount(); i++) {
                    Point pointAbs = edgeLayout.getPoint(i);

                    double x = pointAbs.x;
                    double y = pointAbs.y;

                    if (invertX){
                         x = dstCenterX - (x - srcCenterX);
                         if(z){
                         	 x=dstCenterX + (x - srcCenterX);
                         }
                    }
                    else{
                         x = dstCenterX + (x - srcCenterX);
                    }

                    if (invertY){
                         y = dstCenterY - (y - srcCenterY);
                         if(z){
                         	y=dstCenterY + (y - srcCenterY);
                         }
                    }
                    else{
                         y = dstCenterY + (y - srcCenterY);
                    }

                    newPath.add(new Point(x, y));
                }

                edgeLayout.clearPoints();
                for (int i = 0; i < newPath.size(); i++) {
                    Point newPoint = (Point) newPath.get(i);
                    edgeLayout.addPoint(newPoint.x, newPoint.y);
                }

                // For an edge into the root, its target offset is mirrored, its source takes the
                // dummy edge's source point, and a bend is inserted first so the route starts with
                // two axis-parallel legs; with doInvert set the first leg is horizontal, otherwise
                // vertical.
                if (ec.edge().target() == record.subtree.firstNode()) {
                    Point targetPoint = edgeLayout.getTargetPoint();
                    edgeLayout.setTargetPoint(new Point(invertX ? -targetPoint.x : targetPoint.x, invertY ? -targetPoint.y : targetPoint.y));
                    edgeLayout.setSourcePoint(dummyPointAbs);
                    Point sourcePoint = graph.getSourcePointAbs(ec.edge());
                    Point targetPointAbs = (edgeLayout.pointCount() > 0) ? edgeLayout.getPoint(0) : graph.getTargetPointAbs(ec.edge());
                    ItemList points = graph.getPointList(ec.edge());
                    if (doInvert)
                      points.addFirst(new Point(targetPointAbs.x, sourcePoint.y));
                    else
                      points.addFirst(new Point(sourcePoint.x, targetPointAbs.y));
                    graph.setPoints(ec.edge(), points);
                } else {
                    // Other edges only get their source offset mirrored on the inverted axes.
                    Point sourcePoint = edgeLayout.getSourcePoint();
                    edgeLayout.setSourcePoint(new Point(invertX ? -sourcePoint.x : sourcePoint.x, invertY ? -sourcePoint.y : sourcePoint.y));
                }
                ec.next();
            }
            // The dummy is removed once its component has been placed.
            graph.removeNode(record.dummyNode);
            off++;
        }

        // mirror the whole graph along the axes in which most subtrees were mirrored
        if (isUseDummyNodes()) {
            // The whole graph is mirrored on any axis whose balance is negative, that is, where
            // mirrored components hold more nodes than unmirrored ones.
            if (balanceX < 0 || balanceY < 0) {
                Set mirroredEdges = new HashSet();
                NodeCursor nc = graph.nodes();
                while (nc.ok()) {
                    Node node = nc.node();
                    NodeLayout nodeLayout = graph.getNodeLayout(node);
                    // With the alternate flag set, the method returns at the first node, before
                    // any node has been mirrored.
                    if(z)return;
                    if (balanceX < 0)
                        nodeLayout.setLocation(-nodeLayout.getX() - nodeLayout.getWidth(), nodeLayout.getY());
                    if (balanceY < 0)
                        nodeLayout.setLocation(nodeLayout.getX(), -nodeLayout.getY() - nodeLayout.getHeight());

                    ec = node.edges();
                    while (ec.ok()) {
                        Edge edge = ec.edge();
                        // Each edge is reached from both of its end nodes, so the set ensures that
                        // its points are negated only once.
                        if (!mirroredEdges.add(edge)) {
                            ec.next();
                            continue;
                        }
                        EdgeLayout edgeLayout = graph.getEdgeLayout(edge);
                        Point sourcePoint = edgeLayout.getSourcePoint();
                        edgeLayout.setSourcePoint(new Point(balanceX < 0 ? -sourcePoint.x : sourcePoint.x, balanceY < 0 ? -sourcePoint.y : sourcePoint.y));
                        Point targetPoint = edgeLayout.getTargetPoint();
                        edgeLayout.setTargetPoint(new Point(balanceX < 0 ? -targetPoint.x : targetPoint.x, balanceY < 0 ? -targetPoint.y : targetPoint.y));
                        ItemList points = graph.getPointList(edge);
                        for (ListCell c = points.firstCell(); c != null; c = c.successor()) {
                            Point cPointAbs = (Point) c.getInfo();
                            c.setInfo(new Point(balanceX < 0 ? -cPointAbs.x : cPointAbs.x, balanceY < 0 ? -cPointAbs.y : cPointAbs.y));
                        }
                        graph.setPoints(edge, points);
                        ec.next();
                    }
                    nc.next();
                }
            }
        }
        // Records are cleared at the end of the method.
        records.clear();
    }


    /**
     * The data provider is registered only for the core layouter's run; if that run throws, it is
     * not removed.
     */
    protected void doLayoutWithData(LayoutGraph graph, DataProvider dataAccessor) {
        Layouter layouter = getCoreLayouter();
        graph.addDataProvider(DUMMY_NODE_KEY, dataAccessor);
        layouter.doLayout(graph);
        graph.removeDataProvider(DUMMY_NODE_KEY);
    }

    public Layouter getCoreLayouter() {
        return coreLayouter;
    }

    public void setCoreLayouter(Layouter coreLayouter) {
        this.coreLayouter = coreLayouter;
    }

    public boolean isUseDummyNodes() {
        return useDummyNodes;
    }

    public void setUseDummyNodes(boolean useDummyNodes) {
        this.useDummyNodes = useDummyNodes;
    }
}
