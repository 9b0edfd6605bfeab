/*
 * Reorders a circular sequence of nodes to lower the weighted number of edge crossings, moving one
 * node at a time. setGraph must come before setInitalLayout, because the layout builds a node map
 * from each node to its array index on that graph. The layout array and that map are the shared
 * state, and every later step reads them and keeps them in step. doLayout runs rounds of
 * circularSiftingRound, which scores each node at other slots by summing swap differences from
 * countIntraCrossingsDiff and then moves it with setNodePosition to the lowest-scoring slot.
 */
package de.caldenia.visualization.mapping.radial;

import de.teltadex.algo.utils.Helper4Array;
import de.caldenia.util.Helper4Math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class CircularSiftingSimplified implements CircularSifting {
    private static Logger logger = Logger.getLogger(CircularSiftingSimplified.class);

    private Graph graph;
    private DataMap weight;

    /**
     * Inverse of layout, mapping each node to its current array index; buildAdjacencyList treats a
     * null value as a node outside the layout.
     */
    private NodeMap positions;
    private Node[] layout;

    @Override
    public void setGraph(Graph g, DataMap w) {
        graph = g;
        weight = w;
    }

    @Override
    public void setInitalLayout(List<Node> newLayout) {
        setInitalLayout(newLayout.toArray(new Node[0]));
    }

    @Override
    public void setInitalLayout(Node[] newLayout) {
        // The previous map is disposed so that repeated calls do not leave node maps allocated on
        // the graph.
        cleanUp();
        layout = newLayout;
        positions = graph.createNodeMap();
        for (int p = 0; p < layout.length; p++) {
            positions.setInt(newLayout[p], p);
        }
    }

    @Override
    public void cleanUp() {
        if (positions != null) {
            graph.disposeNodeMap(positions);
            positions = null;
        }
    }

    @Override
    public List<Node> getLayout() {
        // Returns a new list in the current array order, so changing the list does not alter the
        // layout.
        List<Node> result = new LinkedList<Node>();
        for (Node node : layout) {
            result.add(node);
        }
        return result;
    }

    @Override
    public void doLayout() {
        double totalReduction = 0;
        // At most ten rounds run. A round returns the sum of its strictly negative moves, so a
        // result of zero means no node moved, and a further round would repeat the same unchanged
        // pass.
        for (int i = 0; i < 10; i++) {
            double reduction = circularSiftingRound();
            totalReduction += reduction;

            logger.debug("Cross reduction: " + reduction);
            if (reduction >= 0) {
                break;
            }
        }
    }

    private double circularSiftingRound() {
        double totalReduction = 0;
        double reduction;

        // Nodes are visited in array order. A node without edges changes no crossing count, so it
        // stays where it is.
        for (Node v : layout) {
            if (v.degree() == 0) {
                continue;
            }

            int startPos = positions.getInt(v);
            int minPos = startPos;
            // The value 0 stands for staying put, so only a strictly negative running sum moves
            // the node.
            double minCrossings = 0;

            reduction = 0;

            // Simulates carrying v forward past each following node without touching the array,
            // adding the swap difference with the node at each slot. p runs from 1 to length - 2,
            // so with length 5 and startPos 3 the slots tried are 4, 0 and 1.
            for (int p = 1; p < layout.length - 1; p++) {
                int currentPos = (startPos + p) % layout.length;

                // is a better position found: remember current best position
                reduction += countIntraCrossingsDiff(v, layout[currentPos]);
                if (reduction < minCrossings) {
                    minCrossings = reduction;
                    minPos = currentPos;
                }

            }

            // lift node to best position
            if (minPos != startPos) {
                // The chosen slot is applied by a linear shift inside the array, and the negative
                // sum is added to the round total.
                setNodePosition(v, minPos);
                totalReduction += minCrossings;
                assert positions.getInt(v) == minPos;
            }

        }
        return totalReduction;
    }

    /**
     * Returns the weighted change in crossings between the edges of a and b when their order is
     * swapped; a negative value counts as an improvement. Both edge lists are unrolled from b's
     * slot and sorted, then merged. Each a-entry adds minus its weight times the b-weight still
     * ahead, and each b-entry adds its weight times the a-weight still ahead. With unit weights, a
     * target at 3 for a and 5 for b gives -1, and the reverse gives +1.
     */
    private double countIntraCrossingsDiff(Node a, Node b) {
        // a goes before b:
        ArrayList<EdgeTargetData> adjacencyListA = new ArrayList<EdgeTargetData>();
        double totalA = buildAdjacencyList(adjacencyListA, a, b, positions.getInt(b));
        // Without edges from a to other placed nodes no pair can cross, so the difference is 0;
        // the same holds for b.
        if (adjacencyListA.isEmpty()) {
            return 0;
        }
        // b goes before a:
        ArrayList<EdgeTargetData> adjacencyListB = new ArrayList<EdgeTargetData>();
        double totalB = buildAdjacencyList(adjacencyListB, b, a, positions.getInt(b));
        if (adjacencyListB.isEmpty()) {
            return 0;
        }
        Collections.sort(adjacencyListA, new EdgeTargetDataComparator());
        Collections.sort(adjacencyListB, new EdgeTargetDataComparator());
        double diff = 0;
        double consideredA = 0;
        double consideredB = 0;

        int idxA = 0;
        int idxB = 0;
        // Stopping when either list runs out loses nothing: leftover a-entries would be multiplied
        // by consideredB - totalB, which is then 0, and leftover b-entries by totalA -
        // consideredA, also 0.
        while (idxA < adjacencyListA.size() && idxB < adjacencyListB.size()) {
            if (adjacencyListA.get(idxA).getPos() < adjacencyListB.get(idxB).getPos()) {
                diff += (consideredB - totalB) * adjacencyListA.get(idxA).getWeight();
                consideredA += adjacencyListA.get(idxA).getWeight();
                idxA++;
            } else if (adjacencyListB.get(idxB).getPos() < adjacencyListA.get(idxA).getPos()) {
                diff += (totalA - consideredA) * adjacencyListB.get(idxB).getWeight();
                consideredB += adjacencyListB.get(idxB).getWeight();
                idxB++;
            } else {
                diff += (consideredB - totalB) * adjacencyListA.get(idxA).getWeight() + (totalA - consideredA) * adjacencyListB.get(idxB).getWeight();
                consideredB += adjacencyListB.get(idxB).getWeight();
                idxB++;
                consideredA += adjacencyListA.get(idxA).getWeight();
                idxA++;
            }
        }
        logger.debug("swap nodes " + a.index() + " and " + b.index() + ": " + diff);
        return diff;
    }

    /**
     * Collects a's edges to placed nodes other than a and b and returns their total weight.
     * Targets before posB get the layout length added: with 8 slots and posB 5, a target at 2
     * becomes 10 and one at 6 stays 6. Sorting then yields the order going around the circle from
     * b.
     */
    protected double buildAdjacencyList(ArrayList<EdgeTargetData> adjacencyListA, Node a, Node b, int posB) {
        double total = 0;
        EdgeCursor out = a.edges();
        while (out.ok()) {
            Node opposite = out.edge().opposite(a);
            if (positions.get(opposite) != null && !opposite.equals(a) && !opposite.equals(b)) {
                // opposite is placed and not a or b
                int target = positions.getInt(opposite) < posB ? positions.getInt(opposite) + layout.length : positions.getInt(opposite);
                EdgeTargetData etd = new EdgeTargetData(out.edge(), target);
                adjacencyListA.add(etd);
                total += etd.getWeight();
            }
            out.next();
        }
        return total;
    }

    private void setNodePosition(Node v, int newPos) {
        int oldPos = Helper4Array.contains(layout, v);
        assert oldPos != -1;

        if (oldPos == newPos) {
            return;
        }

        // Moves every node between the old and new slot one step toward the old slot, updating
        // positions, then puts v at newPos. For oldPos 2 and newPos 5, the nodes at 3, 4 and 5
        // move to 2, 3 and 4. The shift runs straight through the array, not around the circle.
        int sign = Helper4Math.signum(newPos - oldPos);
        for (int p = oldPos; sign * p < sign * newPos; p += sign) {
            layout[p] = layout[p + sign];
            positions.setInt(layout[p], p);
        }
        layout[newPos] = v;
        positions.setInt(layout[newPos], newPos);

    }

    protected int getNodePosition(Node node) {
        return positions.getInt(node);
    }

    protected Graph getGraph() {
        return graph;
    }

    protected String toString(List<EdgeTargetData> data) {
        StringBuffer sb = new StringBuffer();
        for (EdgeTargetData etd : data) {
            sb.append(etd.getPos()).append(", ");
        }
        return sb.toString();
    }

    /**
     * Pairs an edge with its unrolled target slot; the weight is read from the outer instance's
     * weight map on each call.
     */
    protected class EdgeTargetData {
        private final int pos;
        private final Edge edge;

        public EdgeTargetData(Edge edge, int pos) {
            this.pos = pos;
            this.edge = edge;
        }

        public int getPos() {
            return pos;
        }

        public double getWeight() {
            return weight.getDouble(edge);
        }

    }

    protected static class EdgeTargetDataComparator implements Comparator<EdgeTargetData> {

        @Override
        public int compare(EdgeTargetData o1, EdgeTargetData o2) {
            // Subtraction cannot overflow, since unrolled positions stay below twice the layout
            // length.
            return o1.getPos() - o2.getPos();
        }

    }

}
