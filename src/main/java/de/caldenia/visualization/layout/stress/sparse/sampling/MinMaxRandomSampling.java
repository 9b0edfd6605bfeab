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

/**
 * samples k points for an initial stress majorization minimization with
 * landmark embedding. The algorithm is a variant of the minmax algorithm. In
 * the very first step a random point is chosen from all nodes. From step two on
 * one points is chosen randomly from all the nodes with probabilty proportional
 * a nodes distance to the nodes that are already chosen. 
 * The distance metric can be either euclidean or sssp distance
 * 
 */
public final class MinMaxRandomSampling extends AbstractNodeSampler {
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
    public MinMaxRandomSampling(final boolean preserveState, final DISTANCE_STYLE style) {
        super(preserveState);
        m_style = style;
    }

    @Override
    protected Node[] calcSamples(final int count, final LayoutGraph graph, final AttributeInterface<Edge> wm) {

        final double[] edgeCost = this.calcEdgeCosts(graph, wm);
        final NodeCursor nc = graph.nodes();
        final Node[] result = new Node[count];
        // maxDist holds, per node index, the distance to the nearest sample chosen so far.
        // Starting at Double.MAX_VALUE lets the first min() take the first sample's distance.
        final double[] maxDist = new double[graph.nodeCount()];
        java.util.Arrays.fill(maxDist, Double.MAX_VALUE);
        final double[] dist = new double[graph.nodeCount()];

        // set a starting point, here we use a random node with index in [0, node count)
        int tmp = m_randGen.nextInt(graph.nodeCount());
        // Steps the cursor forward tmp times from the first node. It is rewound afterwards, so
        // every loop below starts at the first node.
        while (tmp > 0) {
            nc.next();
            tmp--;
        }
        Node currentNode = nc.node();
        nc.toFirst();

        for (int i = 0; i < count; i++) {
            result[i] = currentNode;
            this.updateDistances(currentNode, dist, graph, edgeCost);
            // A chosen node gets weight 0, so it cannot be drawn again while any other node has
            // positive weight.
            maxDist[currentNode.index()] = 0d;
            double cumDist = 0d;
            while (nc.ok()) {
                final int cIndex = nc.node().index();
                maxDist[cIndex] = Math.min(maxDist[cIndex], dist[cIndex]);
                // dist is reused for the next sample. Clearing it here means an entry that the
                // next distance update leaves untouched reads as 0, not as a stale distance.
                dist[cIndex] = 0d;
                cumDist += maxDist[cIndex];
                nc.next();
            }
            nc.toFirst();
            // ok. finished collection distances we have the maxDistances and the cumulative distances
            // get a nextNode by random sampling
            final double rand = m_randGen.nextDouble();
            double range = 0d;
            while (nc.ok()) {
                range += maxDist[nc.node().index()];
                // Picks the first node whose cumulative share exceeds rand, so a node's chance is
                // maxDist/cumDist. Example: weights 1, 3, 0, 4 give cumDist 8. With rand 0.5 the
                // shares are 0.125, 0.5, 0.5, 1.0, and the fourth node is picked. If cumDist is 0,
                // every share is NaN, no node is picked and currentNode is stored again.
                if (range / cumDist > rand) {
                    currentNode = nc.node();
                    break;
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
            // Any style other than the two handled ends sampling here, after the first node has
            // already been stored.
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
            // This is the squared distance between the two centers, with no square root. With
            // Euclidean style, nodes are therefore drawn in proportion to squared distance.
            distances[curNode.index()] = (center.getX() - curCenter.getX()) * (center.getX() - curCenter.getX()) + (center.getY() - curCenter.getY())
                    * (center.getY() - curCenter.getY());
            nc.next();
        }
    }

    private double[] calcEdgeCosts(final LayoutGraph graph, final AttributeInterface<Edge> wm) {
        // The null returned for Euclidean style is only ever handed to updateSSSPDistance, which
        // runs for SSSP style alone.
        if (m_style == DISTANCE_STYLE.SSSP_DISTANCE) {
            final double[] edgeCost = new double[graph.edgeCount()];
            // Without a weight attribute every edge costs 1.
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
