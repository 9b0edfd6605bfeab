package de.caldenia.analysis;

import de.caldenia.attributes.AttributeStructure;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Algorithm to compute the triangle core number of all edges in a graph.
 *
 */
public final class TriangleCoreAlgorithm extends GroupCohesivenessAlgorithm {

    /**
     * Triangle cores take no path length, so this option reports disabled, the getter returns 0
     * and the setter ignores its argument.
     */
    @Override
    public boolean isPathLengthEnabled() {
        return false;
    }

    @Override
    public int getPathLength() {
        return 0;
    }

    @Override
    public void setPathLength(int pathLength) {
    }

    /**
     * There is no minimum group size either: disabled, the getter returns 0 and the setter is a
     * no-op.
     */
    @Override
    public boolean isMinGroupSizeEnabled() {
        return false;
    }

    @Override
    public int getMinGroupSize() {
        return 0;
    }

    @Override
    public void setMinGroupSize(int minGroupSize) {
    }

    @Override
    protected void doMainAnalysis() {
        DirectedAcyclicGraph dag = new DirectedAcyclicGraph(network.getGraph2D());
        // edgeResult must exist before calcTriangleCores runs, because that method writes every
        // edge's core number into it.
        edgeResult = network.getGraph2D().createEdgeMap();
        int[] triangles = countTriangles(dag);
        calcTriangleCores(dag, triangles);
        System.out.println("hallo");
    }

    @Override
    public AttributeStructure.AttributeType getResultType() {
        return AttributeStructure.AttributeType.Integer;
    }

    /**
     * A minimal implementation of a graph to efficiently count triangles.
     */
    private class DirectedAcyclicGraph {
        /**
         * Maps a node's index() value to its bucket-sorted position. All DAG indices are these
         * positions, 0..m_n-1, so every index() must be below nodeCount().
         */
        int[] m_mapping;
        /**
         * m_inc[i] holds the edges ending at i. sort() appends them while walking sources upward,
         * so they stay in ascending source order.
         */
        final LinkedList<DAGEdge>[] m_inc;
        /**
         * m_out[i] holds the edges from i to higher positions, kept sorted by target after sort().
         */
        final LinkedList<DAGEdge>[] m_out;
        private final int m_n;
        /**
         * Number of edges still in the DAG. It sizes the per-edge arrays and drops by one on each
         * delete().
         */
        private int m_m;

        private DirectedAcyclicGraph(Graph graph) {
            m_n = graph.nodeCount();
            m_out = new LinkedList[m_n];
            m_inc = new LinkedList[m_n];
            createDAG(graph);
        }

        /**
         * Constructs a DAG given a data element. Creates edges only from node
         * with lower degree to neighbors with a higher degree and deals with
         * duplicate edges.
         *
         * @param graph data element in which to index the edges
         */
        private void createDAG(Graph graph) {
            int idx = -1;
            bucketSort(graph);
            for (NodeCursor cur = graph.nodes(); cur.ok(); cur.next()) {
                LinkedList<DAGEdge> neighbors = new LinkedList<DAGEdge>();
                Node nd = cur.node();
                int nndidx = m_mapping[nd.index()];
                for (EdgeCursor curEdge = nd.edges(); curEdge.ok(); curEdge.next()) {
                    Edge edge = curEdge.edge();
                    Node oppNd = edge.opposite(nd);
                    int oppNdIdx = m_mapping[oppNd.index()];
                    // Each undirected edge is seen from both ends, so keeping only the direction
                    // toward the higher position stores it once. Positions are unique per node, so
                    // a self-loop fails this test and is dropped.
                    if (nndidx < oppNdIdx) {
                        // idx yields dense edge indices 0..m_m-1, which address the per-edge count
                        // arrays.
                        neighbors.addFirst(new DAGEdge(++idx, nndidx, oppNdIdx, edge));
                    }
                }
                m_m += neighbors.size();
                m_out[nndidx] = neighbors;
                m_inc[nndidx] = new LinkedList<DAGEdge>();
            }
            // Must run after every m_out list exists, since it builds m_inc from them.
            sort();
        }

        /**
         * Implementation of bucket sort for nodes.
         *
         * @param graph data element in which to sort the nodes (by degree)
         */
        private int[] bucketSort(Graph graph) {

            // determine max key
            int m_max = -1;
            // Counting sort on the key degree(): positions are unique, and nodes with equal keys keep
            // cursor order. Example: keys [2,0,2,1] give bin starts [0,1,2] and positions
            // [2,0,3,1]. Keys must be non-negative. An empty graph leaves m_max at -1 and count
            // empty.
            for (NodeCursor nodeCursor = graph.nodes(); nodeCursor.ok(); nodeCursor.next()) {
                Node n = nodeCursor.node();
                int key = n.degree();
                m_max = Math.max(m_max, key);
            }

            // bucket sort
            int[] count = new int[m_max + 1];
            for (NodeCursor nodeCursor = graph.nodes(); nodeCursor.ok(); nodeCursor.next()) {
                int key = nodeCursor.node().degree();
                count[key]++;
            }
            // Turns the counts into the first position of each bin.
            int sum = 0;
            for (int i = 0; i <= m_max; i++) {
                int tmp = count[i];
                count[i] = sum;
                sum += tmp;
            }

            m_mapping = new int[graph.nodeCount()];
            for (NodeCursor nodeCursor = graph.nodes(); nodeCursor.ok(); nodeCursor.next()) {
                int key = nodeCursor.node().degree();
                int pos = count[key];
                m_mapping[nodeCursor.node().index()] = pos;
                count[key]++;
            }

            return m_mapping;
        }

        /**
         * Deletes forward and backward neighborhood of the given edge.
         *
         * @param edge edge to delete
         */
        private void delete(DAGEdge edge) {
            // LinkedList.remove(Object) matches with equals, which DAGEdge does not override, so
            // identity decides. It costs time linear in the list length.
            m_out[edge.m_src].remove(edge);
            m_inc[edge.m_target].remove(edge);
            m_m -= 1;
        }

        /**
         * Gets the ListIterator of the nodes forward neighbors.
         *
         * @param i index
         * @return the ListIterator
         */
        private ListIterator<DAGEdge> getOutNeighborsFwdIter(int i) {
            return getFwdListIterator(i, m_out);
        }

        /**
         * Gets the ListIterator of the nodes forward neighbors.
         *
         * @param i     index
         * @param lists list from which to get the ListIterator
         * @return the ListIterator
         */
        private ListIterator<DAGEdge> getFwdListIterator(int i, final LinkedList<DAGEdge>[] lists) {
            return lists[i].listIterator();
        }

        /**
         * Gets the ListIterator of the nodes backward neighbors.
         *
         * @param i index
         * @return the ListIterator
         */
        private ListIterator<DAGEdge> getIncNeighborsBackIter(int i) {
            return getBackListIterator(i, m_inc);
        }

        /**
         * Gets the ListIterator of the nodes backward neighbors.
         *
         * @param i     index
         * @param lists list from which to get the ListIterator
         * @return the ListIterator
         */
        private ListIterator<DAGEdge> getBackListIterator(int i, final LinkedList<DAGEdge>[] lists) {
            // The iterator starts past the last element, so a caller can walk back with previous()
            // and then forward again over the same list.
            return lists[i].listIterator(lists[i].size());
        }

        /**
         * Returns a new list of incoming edges (lower opposite ends, ascending) followed by
         * outgoing ones (higher, ascending). The opposite endpoints therefore come out in
         * ascending order, which the merge in calcTriangleCores relies on.
         */
        private ListIterator<DAGEdge> getNeighbors(int i) {
            LinkedList<DAGEdge> neighbors = new LinkedList<DAGEdge>();
            neighbors.addAll(m_inc[i]);
            neighbors.addAll(m_out[i]);
            return neighbors.listIterator();
        }

        private void sort() {
            for (LinkedList<DAGEdge> edges : m_out) {
                Collections.sort(edges, new Comparator<DAGEdge>() {
                    @Override
                    public int compare(DAGEdge e1, DAGEdge e2) {
                        if (e1.m_target < e2.m_target) return -1;
                        if (e2.m_target < e1.m_target) return 1;
                        return 0;
                    }
                });
                for (DAGEdge e : edges) {
                    m_inc[e.m_target].addLast(e);
                }
            }
        }
    }

    /**
     * m_src is always below m_target, since only edges toward higher positions are created.
     */
    private class DAGEdge implements Comparable<DAGEdge> {
        private final int m_index;
        private final Edge m_edge;
        private final int m_src;
        private final int m_target;

        private DAGEdge(int index, int src, int target, Edge edge) {
            m_index = index;
            m_src = src;
            m_target = target;
            m_edge = edge;
        }

        /**
         * Utility function to get the opposite node of this edge.
         *
         * @param node one node incident with the edge
         * @return the opposite node
         */
        private int opposite(int node) {
            // A node that is neither endpoint also yields m_src.
            if (m_src == node) return m_target;
            return m_src;
        }

        @Override
        public int compareTo(DAGEdge o) {
            if (m_target < o.m_target) return -1;
            if (o.m_target < m_target) return 1;
            return 0;
        }
    }

    /**
     * Counts triangles for each edge.
     *
     * @param dag directed graph
     * @return array with triangle counts
     */
    private int[] countTriangles(DirectedAcyclicGraph dag) {
        // nb1[u] marks the edge u->v for the current v. Positions 0 and 1 are skipped because the
        // highest node of a triangle needs two lower neighbours.
        DAGEdge[] nb1 = new DAGEdge[dag.m_n];
        // initialize array containing triangle counts per edge
        int[] trianglesPerEdge = new int[dag.m_m];

        // iterates over nodes with ascending degree
        for (int v = 2; v < dag.m_n; v++) {
            // the same iterator is first walked backwards, then forwards again
            ListIterator<DAGEdge> iter = dag.getIncNeighborsBackIter(v);
            // Marks every in-neighbour of v, leaving the iterator at the list start for the
            // forward pass.
            while (iter.hasPrevious()) {
                DAGEdge e = iter.previous();
                nb1[e.m_src] = e;
            }
            // For each in-edge u->v, scans u's out-edges w in ascending order. A triangle u<w<v is
            // found exactly once, from its lowest node.
            while (iter.hasNext()) {
                DAGEdge a = iter.next();
                for (ListIterator<DAGEdge> iter2 = dag.getOutNeighborsFwdIter(a.m_src); iter2.hasNext(); ) {
                    DAGEdge b = iter2.next();
                    // Targets past v cannot be marked, because nb1 only holds sources below v.
                    if (b.m_target == v) break;
                    if (nb1[b.m_target] != null) {
                        trianglesPerEdge[a.m_index]++;
                        trianglesPerEdge[b.m_index]++;
                        DAGEdge c = nb1[b.m_target];
                        trianglesPerEdge[c.m_index]++;
                    }
                }
                // Clearing each mark here leaves nb1 all null for the next v without a full reset.
                nb1[a.m_src] = null;
            }
        }
        return trianglesPerEdge;
    }

    /**
     * Calculates the triangle core number for each edge.
     *
     * @param dag             directed graph
     * @param triangleCounts  array with triangle counts
     */
    private void calcTriangleCores(DirectedAcyclicGraph dag, int[] triangleCounts) {
        // Initialize
        int maxTriNum = 0;
        int m = dag.m_m;

        for (int i = 0; i < m; i++) {
            if (maxTriNum < triangleCounts[i]) {
                maxTriNum = triangleCounts[i];
            }
        }

        // Bin sort of edges by triangle count. Example: counts [1,0,1] give bin starts [0,1] and
        // edgeSorted [e1,e0,e2].
        int[] binTri = new int[maxTriNum + 1];

        for (int v = 0; v < dag.m_n; v++) {
            for (ListIterator<DAGEdge> iter = dag.getOutNeighborsFwdIter(v); iter.hasNext(); ) {
                binTri[triangleCounts[iter.next().m_index]]++;
            }
        }

        int start = 0;
        for (int d = 0; d <= maxTriNum; d++) {
            int temp_num = binTri[d];
            binTri[d] = start;
            start += temp_num;
        }

        DAGEdge[] edgeSorted = new DAGEdge[m];
        int[] edgePos = new int[m];

        for (int v = 0; v < dag.m_n; v++) {
            for (ListIterator<DAGEdge> iter = dag.getOutNeighborsFwdIter(v); iter.hasNext(); ) {
                DAGEdge e = iter.next();
                int pos = binTri[triangleCounts[e.m_index]];
                edgePos[e.m_index] = pos;
                edgeSorted[pos] = e;
                binTri[triangleCounts[e.m_index]]++;
            }
        }

        // Placement advanced each bin start to the next bin's start; shifting by one restores the
        // starts, e.g. [1,3] back to [0,1].
        for (int d = maxTriNum; d > 0; d--) {
            binTri[d] = binTri[d - 1];
        }
        binTri[0] = 0;

        // Calculates triangle core number for each edge in the given graph
        for (int i = 0; i < m; i++) {
            // Edges are peeled in ascending current count, and an edge's core number is its count
            // at removal.
            DAGEdge e = edgeSorted[i];
            // e is deleted before its neighbourhoods are read, so neither list contains e itself.
            int trianglePerEdge = triangleCounts[e.m_index];
            // dags are not needed any more, so they can direcly deletes edges
            dag.delete(e);

            edgeResult.set(e.m_edge, trianglePerEdge);
            // Merges both neighbour lists by opposite endpoint. A shared endpoint w closes a
            // triangle with e that still exists.
            for (ListIterator<DAGEdge> ite1 = dag.getNeighbors(e.m_src), ite2 = dag.getNeighbors(e.m_target); ite1.hasNext() && ite2.hasNext(); ) {
                DAGEdge e1 = ite1.next();
                DAGEdge e2 = ite2.next();
                while (e1 != null && e2 != null) {
                    int v1 = e1.opposite(e.m_src);
                    int v2 = e2.opposite(e.m_target);
                    if (v1 < v2) {
                        if (ite1.hasNext())
                            e1 = ite1.next();
                        else
                            e1 = null;
                    } else if (v1 > v2) {
                        if (ite2.hasNext())
                            e2 = ite2.next();
                        else
                            e2 = null;
                    } else {
                        // Both other edges of that triangle lose it, unless their count is already
                        // at most e's.
                        updateTriangleCoreSorting(triangleCounts, binTri, edgeSorted, edgePos, e1, trianglePerEdge);
                        updateTriangleCoreSorting(triangleCounts, binTri, edgeSorted, edgePos, e2, trianglePerEdge);
                        if (ite1.hasNext() && ite2.hasNext()) {
                            e1 = ite1.next();
                            e2 = ite2.next();
                        }
                        else
                            e1 = null;
                    }
                }
            }
        }
    }

    /**
     * Updates sorting of triangles per edge.
     *
     * @param trianglePerEdge the triangle counts per edge
     * @param binTri          the bin number of same triangle counts
     * @param edgeSorted      array of edges sorted by triangle counts
     * @param edgePos         array of the position of an edge in the array determined by edgeSorted
     * @param e               the opposite edge of the edge in focus
     * @param key             key of the edge for which the triangle core number is to be determined
     */
    private void updateTriangleCoreSorting(int[] trianglePerEdge, int[] binTri, DAGEdge[] edgeSorted, int[] edgePos, DAGEdge e, int key) {
        // Counts never drop below the key of the edge being removed, which yields the core number.
        if (trianglePerEdge[e.m_index] > key) {
            // Swaps e with the first edge of its bin. Advancing the bin start then makes e the
            // last edge of the next lower bin. Example: e in bin 3 starting at 5 moves to 5, the
            // start becomes 6 and its count becomes 2.
            DAGEdge pe = edgeSorted[binTri[trianglePerEdge[e.m_index]]];
            if (pe.m_index != e.m_index) {
                edgePos[pe.m_index] = edgePos[e.m_index];
                edgePos[e.m_index] = binTri[trianglePerEdge[e.m_index]];
                edgeSorted[edgePos[pe.m_index]] = pe;
                edgeSorted[edgePos[e.m_index]] = e;
            }
            binTri[trianglePerEdge[e.m_index]]++;
            trianglePerEdge[e.m_index]--;
        }
    }
}
