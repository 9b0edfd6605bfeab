/*
 * Orders a graph's edges for single linkage by their length in a spectral embedding, and names the
 * quality index that judges the results. sortedEdges copies the graph into index arrays of
 * endpoints, weights and degrees. embed then runs a fixed-seed subspace iteration over multiply
 * and orthonormalize to get the coordinates. Finally the edges are sorted by the Euclidean
 * distance between their endpoints. The two overridden hooks are all this class adds to
 * SingleLinkage.
 */
package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.index.IndexFactory;
import de.teltadex.algo.graphs.GraphInterpretation;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Single linkage in a spectral embedding: the nodes are placed by the leading non-trivial
 * eigenvectors of the normalized (weighted) adjacency matrix, and the edges are merged in the
 * order of their length in that embedding (which merges along a minimum spanning tree). The
 * clustering of best quality is kept.
 */
public class SpectralSingleLinkage extends SingleLinkage {

    /**
     * Fixed number of subspace-iteration rounds; there is no convergence test, so every call costs
     * ITERATIONS times (k - 1) matrix products.
     */
    private static final int ITERATIONS = 300;

    /** number of eigenvectors used for the embedding */
    private final int dimension;

    private final IndexFactory quality;

    public SpectralSingleLinkage(int dimension, IndexFactory quality) {
        this.dimension = dimension;
        this.quality = quality;
    }

    @Override
    protected IndexFactory quality() {
        return quality;
    }

    @Override
    protected EdgeCursor sortedEdges(Clustering c) {
        Graph graph = c.getGraph();
        GraphInterpretation gi = c.getInterpretation();
        Node[] nodes = graph.getNodeArray();
        int n = nodes.length;
        // Maps each node to its position in the node array, so that edges can be stored as pairs
        // of array indices.
        Map<Node, Integer> index = new HashMap<Node, Integer>();
        for (int i = 0; i < n; i++) {
            index.put(nodes[i], i);
        }
        Edge[] edges = graph.getEdgeArray();
        int[] src = new int[edges.length];
        int[] trg = new int[edges.length];
        double[] w = new double[edges.length];
        // weighted degrees, with a loop of weight 1 at each node so that none is isolated
        double[] deg = new double[n];
        Arrays.fill(deg, 1.0);
        // A loop edge has the same source and target, so its weight is added twice to that node;
        // this matches the two contributions it gets in multiply.
        for (int k = 0; k < edges.length; k++) {
            src[k] = index.get(edges[k].source());
            trg[k] = index.get(edges[k].target());
            w[k] = gi.getWeight(edges[k]);
            deg[src[k]] += w[k];
            deg[trg[k]] += w[k];
        }
        // One row per eigenvector used; each row holds a coordinate for every node.
        double[][] embedding = embed(n, src, trg, w, deg);
        final double[] length = new double[edges.length];
        Integer[] order = new Integer[edges.length];
        for (int k = 0; k < edges.length; k++) {
            double sum = 0;
            for (double[] coordinate : embedding) {
                double diff = coordinate[src[k]] - coordinate[trg[k]];
                sum += diff * diff;
            }
            // The length is the Euclidean distance of the endpoints over all embedding
            // coordinates; a loop edge always has length 0 and sorts among the first.
            length[k] = Math.sqrt(sum);
            order[k] = k;
        }
        // Arrays.sort on an object array is stable, so edges of equal length keep the order of the
        // graph's edge array. Example: lengths [0.4, 0.1, 0.4] give the order 1, 0, 2.
        Arrays.sort(order, Comparator.comparingDouble(k -> length[k]));
        EdgeList sorted = new EdgeList();
        for (Integer k : order) {
            sorted.add(edges[k]);
        }
        return sorted.edges();
    }

    /**
     * Subspace iteration on (I + N) / 2 with N = D^-1/2 (A + I) D^-1/2, whose eigenvalues lie in
     * [0, 1]. The first eigenvector (D^1/2 1) is skipped; the others are scaled by D^-1/2.
     * 
     * @return dimension coordinate vectors (fewer if the graph is small)
     */
    private double[][] embed(int n, int[] src, int[] trg, double[] w, double[] deg) {
        // k vectors: the trivial one plus up to dimension others. With dimension 2 and 10 nodes, k
        // is 3, giving two coordinates. With a single node, k is 1 and every edge length is 0.
        int k = Math.min(dimension + 1, n);
        double[][] v = new double[k][n];
        // Seed 0 makes the start vectors, and so the edge order, the same on every run for the
        // same graph.
        Random random = new Random(0);
        double[] sqrtDeg = new double[n];
        for (int i = 0; i < n; i++) {
            sqrtDeg[i] = Math.sqrt(deg[i]);
            // Vector 0 is D^1/2 times the all-ones vector, the known top eigenvector. It is never
            // multiplied, only kept so that Gram-Schmidt removes its direction from the others.
            v[0][i] = sqrtDeg[i];
            for (int j = 1; j < k; j++) {
                v[j][i] = random.nextDouble() - 0.5;
            }
        }
        orthonormalize(v);
        // Each round multiplies vectors 1 to k-1 and re-orthonormalizes them, so they converge to
        // the leading eigenvectors after the trivial one instead of all collapsing onto the
        // largest.
        for (int it = 0; it < ITERATIONS; it++) {
            for (int j = 1; j < k; j++) {
                v[j] = multiply(v[j], src, trg, w, deg, sqrtDeg);
            }
            orthonormalize(v);
        }
        // each coordinate is weighted by its eigenvalue (of (I + N) / 2), so that the eigenvectors
        // of the slowly mixing directions dominate the distances
        double[][] coordinates = new double[k - 1][n];
        for (int j = 1; j < k; j++) {
            // Because v[j] has unit length, v[j]·(M v[j]) is its Rayleigh quotient, which serves
            // as the eigenvalue estimate.
            double[] y = multiply(v[j], src, trg, w, deg, sqrtDeg);
            double eigenvalue = 0;
            for (int i = 0; i < n; i++) {
                eigenvalue += v[j][i] * y[i];
            }
            for (int i = 0; i < n; i++) {
                // Dividing by sqrtDeg turns an eigenvector of N into one of the random walk matrix
                // D^-1 (A + I) with the same eigenvalue.
                coordinates[j - 1][i] = eigenvalue * v[j][i] / sqrtDeg[i];
            }
        }
        return coordinates;
    }

    /** @return (I + N) / 2 times x */
    private static double[] multiply(double[] x, int[] src, int[] trg, double[] w, double[] deg,
            double[] sqrtDeg) {
        int n = x.length;
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            // loop of weight 1
            y[i] = x[i] / deg[i];
        }
        for (int e = 0; e < src.length; e++) {
            int a = src[e];
            int b = trg[e];
            // Off-diagonal entry of N for this edge, applied in both directions since the
            // adjacency is symmetric; a loop edge adds to y[a] twice.
            double factor = w[e] / (sqrtDeg[a] * sqrtDeg[b]);
            y[a] += factor * x[b];
            y[b] += factor * x[a];
        }
        for (int i = 0; i < n; i++) {
            // Averaging with x maps each eigenvalue λ of N to (1 + λ) / 2, so none is negative and
            // the iteration favours the largest eigenvalues rather than the largest in absolute
            // value.
            y[i] = (x[i] + y[i]) / 2;
        }
        return y;
    }

    /** Gram-Schmidt; vector 0 only gets normalized */
    private static void orthonormalize(double[][] v) {
        // Classical Gram-Schmidt in index order: vector j loses its projections onto the already
        // normalized vectors 0 to j-1.
        for (int j = 0; j < v.length; j++) {
            for (int l = 0; l < j; l++) {
                double dot = 0;
                for (int i = 0; i < v[j].length; i++) {
                    dot += v[j][i] * v[l][i];
                }
                for (int i = 0; i < v[j].length; i++) {
                    v[j][i] -= dot * v[l][i];
                }
            }
            double norm = 0;
            for (double x : v[j]) {
                norm += x * x;
            }
            norm = Math.sqrt(norm);
            // A vector that became zero is left as it is rather than divided by zero.
            if (norm > 0) {
                for (int i = 0; i < v[j].length; i++) {
                    v[j][i] /= norm;
                }
            }
        }
    }
}
