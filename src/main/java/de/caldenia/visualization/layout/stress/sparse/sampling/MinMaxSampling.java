package de.caldenia.visualization.layout.stress.sparse.sampling;

import de.caldenia.attributes.AttributeInterface;

import java.util.Arrays;

import org.calderio.graphml.f.s;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.i.m;
import org.calderio.graphml.label.Q;

/**
 * Apart from the random first node, each further sample is the node whose distance to its nearest
 * chosen sample is largest.
 */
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
    protected p[] calcSamples(final int count, final Q graph, final AttributeInterface<d> wm) {

        final double[] edgeCost = this.calcEdgeCosts(graph, wm);
        final q nc = graph.nodes();
        final p[] result = new p[count];
        // Per node index, the distance to the nearest sample so far. MAX_VALUE lets the first
        // min() take the first sample's distance.
        final double[] maxDist = new double[graph.N()];
        java.util.Arrays.fill(maxDist, Double.MAX_VALUE);
        final double[] dist = new double[graph.N()];

        // set a starting point, here we use a random node
        int tmp = m_randGen.nextInt(graph.N());
        while (tmp > 0) {
            nc.next();
            tmp--;
        }
        p currentNode = nc.node();
        nc.toFirst();

        for (int i = 0; i < count; i++) {
            result[i] = currentNode;
            this.updateDistances(currentNode, dist, graph, edgeCost);
            // The new sample's 0 is the baseline the loop must beat. The first node with the
            // largest maxDist becomes the next sample, because strict > keeps the earlier node on
            // ties.
            maxDist[currentNode.d()] = 0d;

            while (nc.ok()) {
                final int cIndex = nc.node().d();
                maxDist[cIndex] = Math.min(maxDist[cIndex], dist[cIndex]);
                // Cleared for reuse, so an entry the next update leaves untouched reads as 0
                // rather than a stale distance.
                dist[cIndex] = 0d;
                // Compares against the running maximum, since currentNode moves whenever a larger
                // value is found. If every maxDist is 0, currentNode stays and is stored again.
                if (maxDist[cIndex] > maxDist[currentNode.d()]) {
                    currentNode = nc.node();
                }
                nc.next();
            }
            nc.toFirst();
        }
        return result;
    }

    private void updateDistances(final p node, final double[] dist, final Q graph, final double[] edgeCost) {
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

    private void updateSSSPDistance(final p node, final double[] distances, final Q graph, final double[] wm) {
        s.c(graph, node, false, wm, distances);
    }

    private void updateEucDistances(final p node, final double[] distances, final Q graph) {
        final m center = graph.getCenter(node);
        final q nc = graph.nodes();
        while (nc.ok()) {
            final p curNode = nc.node();
            final m curCenter = graph.getCenter(curNode);
            // Squared distance between centers, with no square root taken.
            distances[curNode.d()] = (center.getX() - curCenter.getX()) * (center.getX() - curCenter.getX()) + (center.getY() - curCenter.getY())
                    * (center.getY() - curCenter.getY());
            nc.next();
        }
    }

    private double[] calcEdgeCosts(final Q graph, final AttributeInterface<d> wm) {
        if (m_style == DISTANCE_STYLE.SSSP_DISTANCE) {
            final double[] edgeCost = new double[graph.E()];
            // Without a weight attribute every edge costs 1.
            if (wm == null) {
                Arrays.fill(edgeCost, 1d);
            } else {
                final e edges = graph.edges();
                while (edges.ok()) {
                    edgeCost[edges.edge().b()] = wm.getDouble(edges.edge());
                    edges.next();
                }
            }
            return edgeCost;
        } else
            // if we use euc_distance, we do not need costs and can therefore just return null
            return null;
    }
}
