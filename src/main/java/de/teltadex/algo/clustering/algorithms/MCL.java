/*
 * Clusters by Markov flow simulation: connected components are grouped first, and each is then
 * refined once by MCLCore. MCLCore builds a Markov matrix of the graph with a small self-loop
 * weight. It then repeats three steps until the matrix stops changing within a tolerance: raise
 * the matrix to a power, bound the entries kept per row, and raise the entries to a power with
 * renormalisation. Clusters are the groups of nodes linked by nonzero entries of the final matrix
 * in either direction. The strategy constants choose the row bounds.
 */
package de.teltadex.algo.clustering.algorithms;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.graphs.linalg.MarkovianGraphMatrix;
import de.teltadex.algo.math.linalg.generic.Cell1D;
import de.teltadex.algo.math.linalg.generic.Cell2D;
import de.teltadex.algo.math.linalg.matrices.VectorMatrix;
import de.teltadex.algo.math.linalg.vectors.ArrayVector;
import de.teltadex.algo.math.linalg.vectors.HashVector;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;

import java.util.Iterator;
import java.util.Stack;

public class MCL implements Algorithm {
    
    /**
     * CLASSIC, like any value not matched below, takes the default branch: dense ArrayVector
     * storage and a row bound equal to the node count.
     */
    public static final int CLASSIC = 0;
    
    public static final int DEGREEBOUND = 1;
    
    public static final int MAXDEGREEBOUND = 2;
    
    public static final int CONSTBOUND = 3;
    
    private class MCLCore implements Algorithm {
        
        /**
         * Passed to MarkovianGraphMatrix as the self-loop weight.
         */
        private final static double LOOP_WEIGHT = 0.01;

        private int matrixPower = 0;
        
        private double entryPower = 0;
        
        /**
         * Serves as the convergence tolerance in eq and as the threshold handed to
         * emphFixNormalize.
         */
        private final double zero = 0.0000000001;
        
        private double strategyParameter;
        
        private int strategy;
        
        private MCLCore(int mp,double ep,int s, double sp) {
            matrixPower = mp;
            entryPower = ep;
            strategyParameter = sp;
            strategy = s;
        }

        public void run(Clustering c) {
            
            c.reset();
            
            Graph graph = c.getGraph();
            
            Node[] nodes = graph.getNodeArray();
            
            boolean[] visited = new boolean[nodes.length];
            
            MarkovianGraphMatrix matrix = new MarkovianGraphMatrix(graph,c.getInterpretation(),LOOP_WEIGHT);
            VectorMatrix current = null; 
            // maxima[i] is the bound that deg applies to row i. Example: DEGREEBOUND with
            // parameter 1.5 and a node of degree 3 gives Math.round(4.5) = 5.
            int[] maxima = new int[graph.nodeCount()];
            
            // initialize
            switch (strategy) {
            case DEGREEBOUND:
                current = new HashVector.Matrix(matrix);
                for (int i = 0; i < graph.nodeCount(); ++i)
                    maxima[i] = (int) Math.round(nodes[i].degree() * strategyParameter);
                break;
                
            case MAXDEGREEBOUND:
                current = new HashVector.Matrix(matrix);
                // Example: degrees 2, 5 and 3 with parameter 0.4 give maxdeg 5, so every row gets
                // the bound round(2.0) = 2.
                int maxdeg = 0;
                for (int i = 0; i < graph.nodeCount(); ++i) 
                    maxdeg = Math.max(nodes[i].degree(),maxdeg);
                for (int i = 0; i < graph.nodeCount(); ++i)
                    maxima[i] = (int) Math.round(maxdeg * strategyParameter);
                break;
                
            case CONSTBOUND:
                current = new HashVector.Matrix(matrix);
                for (int i = 0; i < graph.nodeCount(); ++i)
                    maxima[i] = (int) Math.round(strategyParameter);
                break;
                
            default:
                current = new ArrayVector.Matrix(matrix);
                for (int i = 0; i < graph.nodeCount(); ++i)
                    maxima[i] = graph.nodeCount();
                break;
            }
            
            // run algorithm
            VectorMatrix previous = (VectorMatrix) current.getLike();

            // Each round applies expansion by matrixPower, the per-row bound from maxima, then
            // inflation by entryPower with normalisation. The loop has no round limit and ends
            // only when eq holds.
            do {
                previous.assign(current);
                current.exp(matrixPower);
                current.deg(maxima);
                current.emphFixNormalize(entryPower, zero);
            } while (!eq(previous,current,zero));
            
            // the resulting matrix is unsymmetric, but the information 
            // is hopefully nevertheless there. For the cluster calculation
            // we add the transposed flow to the current flow.
            VectorMatrix flow = (VectorMatrix) current.getLike();
            // flow holds the transpose of current, so following the rows of both matrices treats a
            // nonzero entry in either direction as a link.
            flow.assignTransposed(current);
            
            // container list for nodes
            NodeList list = new NodeList();
            
            // now we put the result into the clustering
            Stack stack = new Stack();
            Iterator nz;
            // Depth-first search with an explicit stack. Each still unvisited node starts a new
            // cluster holding everything reachable from it, so every node ends up in exactly one
            // cluster, singletons included.
            for (int i = 0; i < nodes.length; ++i)
                if (!visited[i]) {
                    // fill container list with all nodes of i
                    stack.push(i);
                    list.push(nodes[i]);
                    visited[i] = true;
                    while (!stack.isEmpty()) {
                        int j = ((Integer) stack.pop()).intValue();
                        for (nz = current.getRow(j).nonZeros(); nz.hasNext();) {
                            Cell1D entry = (Cell1D) nz.next();
                            int e = entry.getIndex();
                            // Stored entries whose value is exactly zero are not treated as links.
                            if (entry.value != 0 && !visited[e]) { 
                                stack.push(new Integer(e));
                                list.push(nodes[e]);
                                visited[e] = true;
                            }
                            
                        }
                        for (nz = flow.getRow(j).nonZeros(); nz.hasNext();) {
                            Cell1D entry = (Cell1D) nz.next();
                            int e = entry.getIndex();
                            if (entry.value != 0 && !visited[e]) { 
                                stack.push(new Integer(e));
                                list.push(nodes[e]);
                                visited[e] = true;
                            }
                        }
                    }
                    // put cluster into clustering
                    c.newCluster(list.nodes());
                    // The same list is reused for the next group, so it is cleared once its
                    // cluster has been created.
                    list.clear();
                }
        }
        
        /**
         * Checks both directions: the first loop covers entries stored in m1, the second entries
         * stored only in m2. Example: 0.5 against 0.5 plus 1e-11 counts as equal, but 0.5 against
         * 0.5001 does not.
         */
        private boolean eq(VectorMatrix m1, VectorMatrix m2, double tolerance) {
            for (Iterator nz = m1.nonZeros(); nz.hasNext();) {
                Cell2D e = (Cell2D) nz.next();
                double e2 = m2.get(e.row, e.column);
                if (e.value - e2 > tolerance)
                    return false;
                if (e2 - e.value > tolerance)
                    return false;
            }
            for (Iterator nz = m2.nonZeros(); nz.hasNext();) {
                Cell2D e = (Cell2D) nz.next();
                double e2 = m1.get(e.row, e.column);
                if (e.value - e2 > tolerance)
                    return false;
                if (e2 - e.value > tolerance)
                    return false;
            }
            return true;
        }
        
    }

    private AlgorithmList algorithm = null;
    
    public MCL(int matrixPower, double entryPower, int strategy, double strategyParameter) {
        algorithm = new AlgorithmList();
        algorithm.addAlgorithm(new Components());
        // One refining iteration runs MCLCore exactly once on the subgraph of each component
        // cluster.
        algorithm.addAlgorithm(new RefiningWrapper(new MCLCore(matrixPower,entryPower,strategy,strategyParameter),1));
    }

    public void run(Clustering c) {
        algorithm.run(c);
    }
}
