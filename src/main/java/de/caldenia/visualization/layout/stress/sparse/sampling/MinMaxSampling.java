/*
 * Picks count nodes by farthest-point sampling: the first node is random, and each later node is
 * the one whose smallest distance to the nodes already chosen is largest. calcSamples keeps that
 * smallest distance per node index in maxDist, refills the scratch array dist from the latest
 * chosen node through updateDistances, and tracks the best candidate while folding dist into
 * maxDist. Distances are squared Euclidean between node centers or shortest-path lengths over
 * per-edge costs from calcEdgeCosts.
 */
package de.caldenia.visualization.layout.stress.sparse.sampling;

import de.caldenia.attributes.AttributeInterface;

import java.util.Arrays;

import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;

public final class MinMaxSampling extends AbstractNodeSampler {
    private final DISTANCE_STYLE m_style;

    /**
     * needs to know whether euclidean or sssp distance is used.
     * 
     * @param preserveState
     *            is a boolean indicating whether the random number generator
     *            should use always the same seed
     * @param style
     *            DISTANCE_STYLE style
     */
    public MinMaxSampling(final boolean preserveState, final DISTANCE_STYLE style) {
        super(preserveState);
        m_style = style;
    }

    @Override
    protected Node[] calcSamples(final int count, final LayoutGraph graph, final AttributeInterface<Edge> wm) {

        final double[] edgeCost = this.calcEdgeCosts(graph, wm);
        final NodeCursor nc = graph.nodes();
        final Node[] result = new Node[count];
        final double[] maxDist = new double[graph.nodeCount()];
        java.util.Arrays.fill(maxDist, Double.MAX_VALUE);
        final double[] dist = new double[graph.nodeCount()];

        // set a starting point, here we use a random node
        int tmp = m_randGen.nextInt(graph.nodeCount());
        while (tmp > 0) {
            nc.next();
            tmp--;
        }
        Node currentNode = nc.node();
        // Rewinds the shared cursor so each pass of the loop below starts at the first node.
        nc.toFirst();

        // Example with centers A(0,0), B(3,0), C(0,1), starting at A: maxDist becomes 0, 9, 1, so
        // B follows; from B the minima become 0, 0, 1, so C follows.
        for (int i = 0; i < count; i++) {
            result[i] = currentNode;
            this.updateDistances(currentNode, dist, graph, edgeCost);
            // Starting at zero, the chosen node's entry makes currentNode a running argmax in the
            // scan below.
            maxDist[currentNode.index()] = 0d;

            while (nc.ok()) {
                final int cIndex = nc.node().index();
                maxDist[cIndex] = Math.min(maxDist[cIndex], dist[cIndex]);
                // Clears the scratch entry once it has been folded into maxDist.
                dist[cIndex] = 0d;
                // The strict comparison keeps the first node in cursor order on ties; if every
                // entry is zero, the same node is picked again.
                if (maxDist[cIndex] > maxDist[currentNode.index()]) {
                    currentNode = nc.node();
                }
                nc.next();
            }
            nc.toFirst();
        }
        return result;
    }

    private void updateDistances(final Node node, final double[] dist, final LayoutGraph graph, final double[] edgeCost) {
        switch (m_style) {
        case EUC_DISTANCE:
            this.updateEucDistances(node, dist, graph);
            break;
        case SSSP_DISTANCE:
            this.updateSSSPDistance(node, dist, graph, edgeCost);
            break;
        default:
            throw new IllegalArgumentException("argument min max style missing");
        }
    }

    private void updateSSSPDistance(final Node node, final double[] distances, final LayoutGraph graph, final double[] wm) {
        ShortestPaths.computeDistances(graph, node, false, wm, distances);
    }

    private void updateEucDistances(final Node node, final double[] distances, final LayoutGraph graph) {
        final Point center = graph.getCenter(node);
        final NodeCursor nc = graph.nodes();
        while (nc.ok()) {
            final Node curNode = nc.node();
            final Point curCenter = graph.getCenter(curNode);
            // Squared distance without a root; the ordering used by min and max is unchanged.
            distances[curNode.index()] = (center.getX() - curCenter.getX()) * (center.getX() - curCenter.getX()) + (center.getY() - curCenter.getY())
                    * (center.getY() - curCenter.getY());
            nc.next();
        }
    }

    private double[] calcEdgeCosts(final LayoutGraph graph, final AttributeInterface<Edge> wm) {
        if (m_style == DISTANCE_STYLE.SSSP_DISTANCE) {
            final double[] edgeCost = new double[graph.edgeCount()];
            // Without a weight attribute every edge costs 1, so distances count edges.
            if (wm == null) {
                Arrays.fill(edgeCost, 1d);
            } else {
                final EdgeCursor edges = graph.edges();
                while (edges.ok()) {
                    edgeCost[edges.edge().index()] = wm.getDouble(edges.edge());
                    edges.next();
                }
            }
            return edgeCost;
        } else
            // if we use euc_distance, we do not need costs and can therefore just return null
            return null;
    }
}
