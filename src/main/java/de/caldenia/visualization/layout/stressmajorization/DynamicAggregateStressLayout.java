/*
 * Lays out several networks together so that nodes sharing an "id" attribute value get the same
 * position in every network. createUnionGraph merges all networks into one union graph with one
 * union node per id, and nodeMap links each network node to its union node. doLayout then takes
 * start positions from MDS and runs the stress kernel on terms summed from every network's
 * shortest-path distances. It then removes overlaps and copies the union positions back into each
 * network. setNetworkList must be called before doLayout, and getUnionGraph returns null until
 * doLayout has run.
 */
package de.caldenia.visualization.layout.stressmajorization;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.MDS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.CopyLayoutStage;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.u.OverlapRemover;

public class DynamicAggregateStressLayout {

    public void doLayout(){
        for (Network network : networkList){
            // remove eventual bends (in which case we cannot assume that distances correspond to edge length)
            Helper4Layouts.removeBends(network.getGraph2D());
        }

        // This must run before every later step, since it builds unionGraph and nodeMap, which all
        // of them read.
        createUnionGraph();

        // initial positions
        new MDS().doLayout(unionGraph);

        // do aggregate stress layout
        doAggregateStressLayout();

        // do component layout
        new CopyLayoutStage(new OverlapRemover(20d)).doLayout(unionGraph);

        // store positions
        transferFinalCoordinates(unionGraph);
    }

    /**
     * The kernel is rebuilt on every call, and the union graph's current centers are its start
     * positions. Each network adds its own terms, so a node pair connected in two networks gets
     * two terms and ends up at a weighted compromise between both target distances.
     */
    private void doAggregateStressLayout() {
        kernel.clear();

        setInitialPositions();

        for (Network network : networkList){
            addSingleNetworkTerms(network);
        }

        kernel.run();

        storePositions();
    }

    /**
     * Kernel items are keyed by union nodes, so each id has a single position shared by all
     * networks.
     */
    private void setInitialPositions() {
        NodeCursor nc = unionGraph.nodes();
        while (nc.ok()){
            Node node = nc.node();
            kernel.setPosition(node, unionGraph.getCenterX(node), unionGraph.getCenterY(node));
            nc.next();
        }
    }

    private void storePositions() {
        NodeCursor nc = unionGraph.nodes();
        while (nc.ok()){
            Node node = nc.node();
            unionGraph.setCenter(node, kernel.getX(node), kernel.getY(node));
            nc.next();
        }
    }

    /**
     * This adds one term per connected pair of distinct nodes. The target is the shortest-path
     * length, using the "EdgeLength" attribute when present and otherwise the hop count times
     * edgeLength. The weight is 1/distance². For example, three hops with the default 200 give
     * distance 600 and weight 1/360000.
     */
    private void addSingleNetworkTerms(Network network) {
        Node[] nodes = network.getGraph2D().getNodeArray();
        double[] distances = new double[network.nodeCount()];
        double[] edgeLengths = null;
        AttributeInterface edgeLengthAtt = (AttributeInterface) network.getEdgeAttributeManager().getAttribute("EdgeLength");
        if (edgeLengthAtt!=null){
            // The array is indexed by edge.index(), so every index must be below edgeCount.
            edgeLengths = new double[network.edgeCount()];
            EdgeCursor edgeCursor = network.getGraph2D().edges();
            while (edgeCursor.ok()){
                Edge edge = edgeCursor.edge();
                edgeLengths[edge.index()] = edgeLengthAtt.getDouble(edge);
                // A negative or NaN length aborts the whole layout instead of being clamped.
                if (edgeLengths[edge.index()]<0){
                    throw new RuntimeException("Negative edge length");
                }
                if (Double.isNaN(edgeLengths[edge.index()])){
                    throw new RuntimeException("Edge length is NaN");
                }
                edgeCursor.next();
            }
        }
        for (int i=0;i<network.nodeCount();i++){
            Node v1 = nodes[i];
            // get distances
            if (edgeLengths!=null){
                ShortestPaths.computeDistances(network.getGraph2D(), v1, false, edgeLengths, distances);
            } else {
                ShortestPaths.uniform(network.getGraph2D(), v1, false, distances);
            }
            for (int j=0;j<network.nodeCount();j++){
                Node v2 = nodes[j];
                // i<j visits each unordered pair once per network.
                if (i<j){
                    // Unreachable pairs get no term from this network.
                    if (distances[j]!=Double.POSITIVE_INFINITY){
                        double distance = distances[j];
                        if (edgeLengths==null){
                            distance*=edgeLength;
                        }
                        // A zero distance would give an infinite weight 1/0, so such pairs (for
                        // example, joined by zero-length edges) are skipped.
                        if (distance>0){
                            double weight = 1/Math.pow(distance,2);
                            kernel.addStressTerm(nodeMap.get(v1), nodeMap.get(v2), distance, weight);
                        }
                    }
                }
            }
        }
    }

    private Graph2D unionGraph;

    /**
     * This maps every network node to the union node for its id. It is read when adding terms and
     * when copying positions back.
     */
    private Map<Node,Node> nodeMap;

    private Map<Node,List<Node>> nodeListMap;

    private Map<Edge,Edge> edgeMap;

    /**
     * This holds each union edge with all network edges merged into it, while edgeMap goes the
     * other way.
     */
    private Map<Edge,List<Edge>> edgeListMap;

    /**
     * The parameter shadows the field. Every network node takes its union node's center.
     */
    private void transferFinalCoordinates(LayoutGraph unionGraph){
        for (Network network : networkList){
            // remove eventual bends (in which case we cannot assume that distances correspond to edge length)
            Helper4Layouts.removeBends(network.getGraph2D());

            NodeCursor nc = network.getGraph2D().nodes();
            while (nc.ok()){
                network.getGraph2D().setCenter(nc.node(), unionGraph.getCenter(nodeMap.get(nc.node())));
                nc.next();
            }
        }
    }

    /**
     * Nodes are matched across networks by the string value of "id", and edges are merged when
     * source.getEdgeTo(target) finds an existing union edge. Each network's edges are processed
     * after its nodes, because their endpoints are looked up in nodeMap.
     */
    private void createUnionGraph() {
        unionGraph = new Graph2D();
        nodeMap = new HashMap<Node, Node>();
        nodeListMap = new HashMap<Node, List<Node>>();
        edgeMap = new HashMap<Edge, Edge>();
        edgeListMap = new HashMap<Edge, List<Edge>>();
        Map<Object,Node> idToNodeMap = new HashMap<Object, Node>();
        for (Network network : networkList){
            AttributeInterface idAtt = (AttributeInterface) network.getNodeAttributeManager().getAttribute("id");
            NodeCursor nc = network.getGraph2D().nodes();
            while (nc.ok()){
                Node node = nc.node();
                Node unionNode = idToNodeMap.get(idAtt.getString(node,""));
                if (unionNode==null){
                    unionNode = unionGraph.createNode();
                    idToNodeMap.put(idAtt.getString(node,""), unionNode);
                    nodeListMap.put(unionNode, new ArrayList<Node>());
                    // A new union node first takes this copy's size, and the max below only
                    // enlarges it for later copies.
                    unionGraph.setSize(unionNode, network.getGraph2D().getSize(node));
                }
                nodeMap.put(node, unionNode);
                nodeListMap.get(unionNode).add(node);
                double width= Math.max(unionGraph.getWidth(unionNode),network.getGraph2D().getWidth(node));
                double height = Math.max(unionGraph.getHeight(unionNode),network.getGraph2D().getHeight(node));
                unionGraph.setSize(unionNode, width, height);
                nc.next();
            }
            EdgeCursor ec = network.getGraph2D().edges();
            while (ec.ok()){
                Edge edge = ec.edge();
                Node source = nodeMap.get(edge.source());
                Node target = nodeMap.get(edge.target());
                Edge unionEdge = source.getEdgeTo(target);
                if (unionEdge==null){
                    unionEdge = unionGraph.createEdge(source, target);
                    edgeListMap.put(unionEdge, new ArrayList<Edge>());
                }
                edgeMap.put(edge, unionEdge);
                edgeListMap.get(unionEdge).add(edge);
                ec.next();
            }
        }
    }

    public void setNetworkList(Collection<Network> networkList){
        this.networkList = networkList;
    }

    public void setEdgeLength(double edgeLength){
        this.edgeLength = edgeLength;
    }

    public Graph2D getUnionGraph() {
        return unionGraph;
    }

    private Collection<Network> networkList = null;

    private final StressMajorizationKernel kernel = new StressMajorizationKernel();

    /**
     * This is the length of one hop when a network has no "EdgeLength" attribute.
     */
    private double edgeLength = 200;
}
