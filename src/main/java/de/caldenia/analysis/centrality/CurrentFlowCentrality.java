package de.caldenia.analysis.centrality;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.base.Network;
import de.caldenia.util.ScopedGraphHider;

import java.util.HashMap;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Calculates Current Flow centrality measures for {@link Network}s.
 * <p>
 * This class can calculate three measures: Current-Flow-Betweenness,
 * Current-Flow-Closeness and Resistances.
 * </p>
 * <p>
 * This class only works with connected components of graphs. If it is used for
 * graphs with more than one connected component, each component will be
 * processed independently and for each node the value of its component will be
 * added to the node map.
 * </p>
 */
public class CurrentFlowCentrality extends CentralityAlgorithm {

    /**
     * The result type of the algorithm {@link CurrentFlowCentralityType#CURRENT_FLOW_BETWEENNESS},
     * {@link CurrentFlowCentralityType#CURRENT_FLOW_CLOSENESS} or
     * {@link CurrentFlowCentralityType#RESISTANCES})
     */
    public static enum CurrentFlowCentralityType {
        CURRENT_FLOW_BETWEENNESS, CURRENT_FLOW_CLOSENESS, RESISTANCES
    }

    /**
     * Fixed at construction; it decides which branches run and whether the resistances matrix and
     * id map are used at all.
     */
    private final CurrentFlowCentralityType type;
    private Graph graph;
    private double[][] resistances;
    private NodeMap id;
    /**
     * Set to the square root of the node count, so 16 nodes give 4.0. It is the resistance entered
     * for pairs in different components and for the rows of hidden holes.
     */
    double maxDist;

    /**
     * Creates a new {@link CurrentFlowCentrality} object, setting the algorithm
     * to one of the types in {@link CurrentFlowCentralityType}
     *
     * @param type
     *            the {@link CurrentFlowCentralityType} value to set the
     *            algorithm to calculate
     */
    public CurrentFlowCentrality(CurrentFlowCentralityType type) {
        this.type = type;
    }

    /**
     * Gives the current algorithm type
     *
     * @return the type of the algorithm (see {@link CurrentFlowCentralityType})
     */
    public CurrentFlowCentralityType getAlgoType() {
        return type;
    }

    /**
     * Method to access the current resistances matrix of the network.
     * <p>
     * The resistance distance between vertices i and j of a molecular graph
     * containing at least two nonequivalent vertices (atoms) equals the
     * resistance between any two of the corresponding points of a corresponding
     * graph, constructed from unit resistances by replacing vertices and edges
     * with nodes and wires.
     * </p>
     *
     * @return the resistance matrix of the network, where every entry represent
     *         a recistance between two nodes. The order of the nodes in the
     *         matrix is given by the id map created in
     *         {@link #setGraph(Graph)} or {@link #setGraphOfNetwork(Network)}.
     */
    public double[][] getResistances() {
        return resistances;
    }

    public void setGraph(Graph graph) {
        this.graph = graph;
        maxDist = Math.sqrt(this.graph.nodeCount());

        if (type.equals(CurrentFlowCentralityType.RESISTANCES)) {
            // create id map for the node id

            id = this.graph.createNodeMap();
            Node[] nodes = this.graph.getNodeArray();
            for (int j = 0; j < nodes.length; j++) {
                id.setInt(nodes[j], j);
            }
        }
    }

    /**
     * Another method to set the graph of the algorithm. This method is needed
     * to create the id of the nodes.
     *
     * @param net
     *            the network in which the centrality of its nodes should be
     *            calculated
     */
    public void setGraphOfNetwork(Network net) {
        this.graph = net.getGraph2D();
        maxDist = Math.sqrt(this.graph.nodeCount());

        if (type.equals(CurrentFlowCentralityType.RESISTANCES)) {
            // create id map for the node id
            id = this.graph.createNodeMap();
            Node[] nodes = this.graph.getNodeArray();
            for (int j = 0; j < nodes.length; j++) {
                // The ID attribute position becomes the matrix row, so it must lie in 0..N-1 for
                // the resistances matrix to be indexed.
                id.setInt(nodes[j], net.getNodeAttributeManager()
                        .getIDAttribute().getPosition(nodes[j]));
            }
        }
    }

    @Override
    public boolean isStandardizeEnabled() {
        switch (type) {
            case CURRENT_FLOW_BETWEENNESS:
            case CURRENT_FLOW_CLOSENESS:
                return true;
            case RESISTANCES:
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean isAbsoluteValueEnabled() {
        switch (type) {
            case CURRENT_FLOW_BETWEENNESS:
            case CURRENT_FLOW_CLOSENESS:
                return true;
            case RESISTANCES:
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean isEdgeLengthEnabled() {
        switch (type) {
            case CURRENT_FLOW_BETWEENNESS:
            case CURRENT_FLOW_CLOSENESS:
            case RESISTANCES:
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean isEdgeStrengthEnabled() {
        switch (type) {
            case CURRENT_FLOW_BETWEENNESS:
            case CURRENT_FLOW_CLOSENESS:
            case RESISTANCES:
                return false;
            default:
                return true;
        }
    }

    @Override
    protected void doCentralityAnalysis() {
        graph = network.getGraph2D();
        computeCentrality();
    }

    /**
     * This method calculates the centrality of every node in the given graph
     * depending on the chosen algorithm
     * <p>
     * First the graph is divided into its components. For each of these
     * components the centrality of its nodes is calculated separately; the
     * resistance between nodes of different components is set to
     * {@code maxDist}. Furthermore, holes (nodes with no edge connections) are
     * hidden in the graph before calculating the values.
     * </p>
     *
     */
    public void computeCentrality() {
        // On an empty graph the result is an empty map and no resistances matrix is allocated.
        if (graph.nodeCount() == 0) {
            nodeResult = graph.createNodeMap();
            return;
        }

        // create resistances matrix
        if (type.equals(CurrentFlowCentralityType.RESISTANCES)) {
            resistances = new double[graph.nodeCount()][graph.nodeCount()];
        }

        // get all components of the graph and store for every node the number
        // of other nodes in its component
        HashMap<Node, Integer> longestShortestPath = new HashMap<>();
        NodeList[] cc = GraphConnectivity.connectedComponents(graph);
        for (int i = 0; i < cc.length; i++) {
            NodeList nl = cc[i];
            NodeCursor nc = nl.nodes();
            while (nc.ok()) {
                longestShortestPath.put(nc.node(), nl.size() - 1);
                nc.next();
            }
        }

        if (isEdgeStrengthEnabled()) {
            addHider(Helper4Algorithms.getUndefinedValueElementHider(
                    edgeStrength, 0, Double.MAX_VALUE, true));
        }
        if (isEdgeLengthEnabled()) {
            addHider(Helper4Algorithms.getUndefinedValueElementHider(
                    edgeStrength, 0, Double.MAX_VALUE, true));
        }

        try (ScopedGraphHider gh1 = new ScopedGraphHider(graph)) {
            NodeMap result;
            try (ScopedGraphHider gh2 = new ScopedGraphHider(graph)) {
                // hide all holes
                NodeCursor nc = graph.nodes();
                while (nc.ok()) {
                    Node n = nc.node();
                    if (n.degree() == 0) {
                        gh2.hide(nc.node());
                    }
                    // add an entry to the resistances matrix
                    if (type.equals(CurrentFlowCentralityType.RESISTANCES)) {
                        int i = id.getInt(n);
                        for (int j = 0; j < resistances.length; j++) {
                            resistances[i][j] = maxDist;
                        }
                    }
                    nc.next();
                }

                result = graph.createNodeMap();
                // get all components of the graph
                NodeList[] nl = GraphConnectivity.connectedComponents(graph);
                GraphHider ch = new GraphHider(graph);
                // calculate distance values for every component independently
                for (int i = 0; i < nl.length; i++) {
                    try {
                        for (int j = 0; j < nl.length; j++) {
                            if (j != i) {
                                // add resistance parameters for unreachable
                                // nodes of the current component
                                if (type.equals(CurrentFlowCentralityType.RESISTANCES)) {
                                    // This fills only the direction from i to j. The direction
                                    // from j to i is filled when the pass for j runs.
                                    for (int k = 0; k < nl[i].size(); k++) {
                                        for (int l = 0; l < nl[j].size(); l++) {
                                            int ii = id.getInt(nl[i].get(k));
                                            int jj = id.getInt(nl[j].get(l));
                                            resistances[ii][jj] = maxDist;
                                        }
                                    }

                                }
                                ch.hide(nl[j]);
                            }
                        }
                        computeCentralityOfComponent(result);
                    } finally {
                        ch.unhideAll();
                    }
                }
            }
            if (type.equals(CurrentFlowCentralityType.RESISTANCES)) {
                // RESISTANCES yields no node map; its values are only available through
                // getResistances().
                result = null;
            } else {
                // normalize the results
                NodeCursor nc = graph.nodes();
                while (nc.ok()) {
                    switch (type) {
                        case CURRENT_FLOW_BETWEENNESS:
                            if (isStandardize()) {
                                double value = result.getDouble(nc.node());
                                // gh2 is closed here, so N counts all nodes including holes.
                                // Standardized betweenness is divided by (N-1)(N-2), so N = 5
                                // divides by 12.
                                value /= (graph.nodeCount() - 1);
                                value /= (graph.nodeCount() - 2);
                                result.setDouble(nc.node(), value);
                            } else {
                                double value = result.getDouble(nc.node());
                                // Without standardization the value is only halved.
                                value /= 2;
                                result.setDouble(nc.node(), value);
                            }
                            break;
                        case CURRENT_FLOW_CLOSENESS:
                            double gamma = 0.0;
                            if (graph.nodeCount() > 1) {
                                // Gamma is the share of other nodes in the same component, so a
                                // 4-node component in a 9-node graph gives 3/8. Squaring it makes
                                // nodes in small components score lower.
                                gamma = (longestShortestPath.get(nc.node()) * 1.0)
                                        / (graph.nodeCount() - 1);
                            }
                            double closeness = result.getDouble(nc.node());
                            if (isStandardize()) {
                                result.setDouble(nc.node(), gamma * gamma
                                        * closeness * (graph.nodeCount() - 1));
                            } else {
                                result.setDouble(nc.node(), gamma * gamma
                                        * closeness);
                            }
                            break;
                    }
                    nc.next();
                }
            }
            // These fields are cleared after every run, so a graph must be set again before the
            // next call.
            graph = null;
            edgeLength = null;
            edgeStrength = null;
            nodeResult = result;
        }
    }

    /**
     * Calculates the distance value for a given graph.
     * <p>
     * The graph given to this method should be connected and all holes
     * (unconnected nodes) should be hidden.
     * </p>
     *
     * @param result
     *            the NodeMap where the closeness value for every node in this
     *            component will be written.
     */
    private void computeCentralityOfComponent(NodeMap result) {
        // create node->index mapping
        NodeMap nodeToIndex = graph.createNodeMap();
        // The index() of a node addresses its Gamma row, which is the same index the edge loops
        // below use.
        if (type.equals(CurrentFlowCentralityType.RESISTANCES)) {
            Node[] nodes = graph.getNodeArray();
            for (int i = 0; i < nodes.length; i++) {
                nodeToIndex.setInt(nodes[i], nodes[i].index());
            }
        }

        // compressing edges and accumulate them in an edge map
        EdgeMap edgeToFlow = graph.createEdgeMap();
        // The finally block disposes edgeToFlow even when the computation fails.
        try {
            // h keeps merged duplicate edges hidden until the matrix work is done. h2 hides e only
            // while its duplicates are collected, so u.getEdgeTo(v) cannot return e itself and e is
            // visible again afterwards.
            try (ScopedGraphHider h = new ScopedGraphHider(graph)) {
                try (ScopedGraphHider h2 = new ScopedGraphHider(graph)) {
                    Edge[] edgesArray = graph.getEdgeArray();
                    for (Edge e : edgesArray) {
                        // This edge was already hidden as a duplicate of an earlier edge.
                        if (!graph.contains(e)) {
                            // already hidden
                            continue;
                        }
                        Node u = e.source();
                        Node v = e.target();
                        // The weight is 1 per edge for resistances and strength/length otherwise.
                        // Merged edges add up, so three edges of strength 2 and length 1 give 6.
                        double accumulate;
                        if (type.equals(CurrentFlowCentralityType.RESISTANCES)) {
                            accumulate = 1;
                        } else {
                            accumulate = edgeStrength.getDouble(e)
                                    / edgeLength.getDouble(e);
                        }
                        h2.hide(e);
                        Edge u_v = u.getEdgeTo(v);
                        // Each found edge is hidden, so the next u.getEdgeTo(v) returns another one and
                        // the loop ends when none is left.
                        while (u_v != null) {
                            if (type.equals(CurrentFlowCentralityType.RESISTANCES)) {
                                accumulate += 1;
                            } else {
                                accumulate += edgeStrength.getDouble(u_v)
                                        / edgeLength.getDouble(u_v);
                            }
                            h.hide(u_v);
                            u_v = u.getEdgeTo(v);
                        }
                        edgeToFlow.setDouble(e, accumulate);
                    }
                }
                // create the matrix with the accumulated edges
                Node[] nodes = graph.getNodeArray();
                int size = graph.nodeCount();
                double L[][] = new double[size][size];
                for (Edge e : graph.getEdgeArray()) {
                    double flow = edgeToFlow.getDouble(e);
                    int s = e.source().index();
                    int t = e.target().index();
                    L[s][s] += flow;
                    L[t][t] += flow;
                    L[s][t] -= flow;
                    L[t][s] -= flow;
                }
                double Gamma[][] = new double[size][size];
                double precon[] = new double[size - 1];
                double q_pot[] = new double[size - 1];
                double rhs[] = new double[size - 1];
                double diag[] = new double[size - 1];
                // Each node's summed edge weight, which is used as the diagonal in the
                // matrix-vector products below.
                double nbrW[] = new double[size];
                // store neighbour weights
                for (Edge e : graph.getEdgeArray()) {
                    int s = e.source().index();
                    nbrW[s] += edgeToFlow.getDouble(e);
                    int t = e.target().index();
                    nbrW[t] += edgeToFlow.getDouble(e);
                }
                // Only size-1 systems are solved. mult_add and dot ignore the last entry, so node
                // size-1 acts as ground with potential 0, and Gamma[i] is the solution for a unit
                // right-hand side at i.
                for (int i = 0; i < size - 1; i++) {
                    for (int j = 0; j < size - 1; j++) {
                        rhs[j] = j == i ? 1 : 0;
                    }

                    // conjugate gradient solve of L * Gamma[i] = rhs
                    // Ax
                    double[] rhs_Ax = new double[size];
                    // Gamma[i] is still all zero at this point, so the residual equals rhs.
                    for (final Edge e : graph.getEdgeArray()) {
                        double flow = edgeToFlow.getDouble(e);
                        final int s = e.source().index();
                        final int t = e.target().index();
                        rhs_Ax[s] -= flow * Gamma[i][t];
                        rhs_Ax[t] -= flow * Gamma[i][s];
                    }

                    for (int j = 0; j < size; j++) {
                        // for our matrix L the diagnal are the sums of their columns
                        rhs_Ax[j] += nbrW[j] * Gamma[i][j];
                    }

                    // q=rhs-Ax
                    double[] residual = mult_add(rhs, rhs_Ax, -1.0, size);
                    // p'=q
                    double[] p = residual;
                    // l=q*q
                    double l_new = dot(residual, residual, size);
                    // At most size-1 conjugate gradient steps are taken, one per unknown of the
                    // reduced system.
                    for (int j = 0; j < size - 1; j++) {
                        // Tolerance criteria, breaks after reaching a good enough
                        // guess
                        if (graph.edgeCount() * l_new < 0.000001) {
                            break;
                        }
                        // w=L*p'
                        final double[] L_p = new double[size];
                        for (final Edge e : graph.getEdgeArray()) {
                            double flow = edgeToFlow.getDouble(e);
                            final int s = e.source().index();
                            final int t = e.target().index();
                            L_p[s] -= flow * p[t];
                            L_p[t] -= flow * p[s];
                        }

                        for (int k = 0; k < size; k++) {
                            // for our matrix L the diagnal are the sums of their columns
                            L_p[k] += nbrW[k] * p[k];
                        }

                        // r=l_old/p'*w
                        final double r = l_new / dot(p, L_p, size);
                        // x'=x+r*p'
                        Gamma[i] = mult_add(Gamma[i], p, r, size);
                        // q=q_old-r*w
                        final double[] qNew = mult_add(residual, L_p, -r, size);
                        final double l_old = l_new;
                        // l=q*q
                        l_new = dot(qNew, qNew, size);
                        //b=l_new/l_old
                        final double b = l_new / l_old;
                        // p'=q+b*p
                        final double[] p_new = mult_add(qNew, p, b, size);

                        // q=q_new
                        residual = qNew;
                        // p'=p_new
                        p = p_new;
                    }
                }
                // set the last row and column of Gamma to zero
                for (int i = 0; i < size; i++) {
                    Gamma[size - 1][i] = 0;
                    Gamma[i][size - 1] = 0;
                }

                double var[] = new double[size];
                switch (type) {
                    case CURRENT_FLOW_BETWEENNESS:
                        // all the following variables will be used in the for loop
                        double values[] = new double[size];
                        int pos[] = new int[size];
                        int ranks[] = new int[size];
                        // to achieve the values for the betweenness the edge
                        // flow, edge length and edge strength should be taken
                        // into consideration
                        for (Edge e : graph.getEdgeArray()) {
                            double factor = edgeToFlow.getDouble(e);
                            for (int i = 0; i < size; i++) {
                                // The difference of the Gamma rows of the edge's endpoints at
                                // column i, weighted by the edge's merged weight.
                                values[i] = (Gamma[e.source().index()][i] - Gamma[e
                                        .target().index()][i])
                                        * factor;
                                pos[i] = i;
                            }
                            // The sort is descending and moves pos alongside. ranks[k] is then the
                            // sorted position of original entry k, so values[ranks[i]] is entry
                            // i's value.
                            mergeSort(values, pos, 0, size - 1);
                            for (int i = 0; i < size; i++) {
                                ranks[pos[i]] = i;
                            }
                            for (int i = 0; i < size; i++) {
                                var[e.target().index()] += (size - 1 - ranks[i] - i)
                                        * values[ranks[i]];
                                var[e.source().index()] += (i - ranks[i])
                                        * values[ranks[i]];
                            }
                        }
                        for (int i = 0; i < size; i++) {
                            var[i] = 2 * (var[i] - i);
                        }
                        break;
                    case CURRENT_FLOW_CLOSENESS:
                        for (int i = 0; i < size; i++) {
                            for (int j = 0; j < size; j++) {
                                // take the diagonal into account
                                var[i] += Gamma[i][i] - 2 * Gamma[j][i];
                                var[j] += Gamma[i][i];
                            }
                        }
                        // get the inverse
                        for (int i = 0; i < size; i++) {
                            var[i] = 1. / var[i];
                        }
                        break;
                    case RESISTANCES:
                        for (int i = 0; i < size; i++) {
                            for (int j = 0; j < size; j++) {
                                int ii = id.getInt(nodes[i]);
                                int jj = id.getInt(nodes[j]);
                                int ni = nodeToIndex.getInt(nodes[i]);
                                int nj = nodeToIndex.getInt(nodes[j]);
                                // add to a matrix to get all the resistance values
                                // for every node
                                resistances[ii][jj] = Gamma[ni][ni] + Gamma[nj][nj]
                                        - Gamma[ni][nj] - Gamma[nj][ni];
                            }
                        }
                        break;
                }
                if (type.equals(CurrentFlowCentralityType.CURRENT_FLOW_BETWEENNESS)
                        || type.equals(CurrentFlowCentralityType.CURRENT_FLOW_CLOSENESS)) {
                    // set the result to a NodeMap
                    for (int i = 0; i < size; i++) {
                        // Negative values left by the tolerance-limited solve are clamped to 0.
                        result.setDouble(nodes[i], Math.max(0d, var[i]));
                    }
                }
            }
        } finally {
            graph.disposeEdgeMap(edgeToFlow);
        }
    }

    /**
     * Calculates {@code vector + factor * matrix} for the first {@code k - 1}
     * entries; the last entry of the result stays zero.
     *
     * @param vector
     *            the vector in the sum
     * @param matrix
     *            the vector which is weighted by the factor
     * @param factor
     *            the factor which is used to weight the second vector
     * @param k
     *            the size of the result
     */
    private static double[] mult_add(final double[] vector,
            final double[] matrix,
            final double factor,
            final int k) {
        final double[] result = new double[k];
        // The last entry stays 0, which keeps the grounded node out of every conjugate gradient
        // vector.
        for (int i = 0; i < k - 1; i++) {
            result[i] = vector[i] + factor * matrix[i];
        }
        return result;
    }

    /**
     * Gives the scalar product of the first {@code k - 1} entries of two
     * vectors <br>
     * {@code vec1[0]*vec2[0]+...+vec1[k-2]*vec2[k-2]}
     *
     */
    private static double dot(final double[] vec1,
            final double[] vec2,
            final int k) {
        double result = 0;
        for (int i = 0; i < k - 1; i++) {
            result += vec1[i] * vec2[i];
        }
        return result;
    }

    /**
     * A merge sort implementation that sorts the values between {@code l} and
     * {@code r} in descending order and moves the positions alongside.
     */
    private static void mergeSort(double[] rank, int[] position, int l, int r) {
        // l and r are inclusive bounds, and a range of one element or less is already sorted.
        if (r <= l) {
            return;
        }
        int middle = l + (r - l) / 2;
        mergeSort(rank, position, l, middle);
        mergeSort(rank, position, middle + 1, r);
        merge(rank, position, l, middle, r);
    }

    /**
     * This method merges the two sorted sub-arrays
     * <tt>sub1 = [a[l], a[middle]]</tt> and <tt>sub2 = [a[middle+1], a[r]]</tt>
     * in descending order and moves the entries of {@code pos} alongside.
     *
     */
    private static void merge(double[] a, int[] pos, int l, int middle, int r) {
        // The arrays are sized r+1, but only the entries l..r are filled and copied back.
        int[] new_position = new int[r + 1];
        // the array tmp_a will be manipulated afterwards
        double[] tmp_a = new double[r + 1];
        int sub1_index = l;
        int sub2_index = middle + 1;
        int insertion_index = l;

        while ((sub1_index <= middle) && (sub2_index <= r)) {
            // On ties the second half is taken first, so equal values do not keep their original
            // order.
            if (a[sub1_index] > a[sub2_index]) {
                new_position[insertion_index] = pos[sub1_index];
                tmp_a[insertion_index] = a[sub1_index];
                sub1_index++;
            } else {
                new_position[insertion_index] = pos[sub2_index];
                tmp_a[insertion_index] = a[sub2_index];
                sub2_index++;
            }
            insertion_index++;
        }
        if (sub1_index > middle) {
            for (int i = sub2_index; i <= r; i++) {
                new_position[insertion_index + i - sub2_index] = pos[i];
                tmp_a[insertion_index + i - sub2_index] = a[i];
            }
        } else {
            for (int i = sub1_index; i <= middle; i++) {
                new_position[insertion_index + i - sub1_index] = pos[i];
                tmp_a[insertion_index + i - sub1_index] = a[i];
            }
        }
        for (int i = l; i <= r; i++) {
            pos[i] = new_position[i];
            a[i] = tmp_a[i];
        }
    }
}
