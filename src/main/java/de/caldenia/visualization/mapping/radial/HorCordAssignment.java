/*
 * Computes horizontal coordinates for nodes placed on numbered levels, with the constructor doing
 * all the work. preprocess marks edges that conflict with inner segments. Then, for each
 * orientation other than MEDIAN, vertical_alignment groups nodes into blocks through root and
 * align, and horizontal_compaction turns those blocks into coordinates in x. The UPPERLEFT,
 * UPPERRIGHT, LOWERLEFT and LOWERRIGHT results are shifted to line up with the narrowest one, and
 * a median array is built from them. Positions in pos are 1-based within a level, and every
 * per-node array is indexed by node index.
 */
package de.caldenia.visualization.mapping.radial;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.Arrays;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class HorCordAssignment {

    private static final int ORIENT_COUNT = RadialLevelVisualization.Orientation.values().length;

    protected Graph2D viewGraph;
    /**
     * Nodes of each level in order; the node with 1-based position p sits at index p - 1.
     */
    protected List<Node>[] levels;
    protected int maxLevel;

    protected AttributeInterface<Node> level;
    protected AttributeInterface<Node> pos;
    protected AttributeInterface<Edge> inner_segment_map;
    protected List<Node>[] upper_neighbors;
    protected List<Node>[] lower_neighbors;
    protected boolean[] edge_is_marked;

    /**
     * One x array per orientation ordinal, each indexed by node index.
     */
    protected double[][] xPositions;

    protected double[] xMedian;

    /**
     * Node that starts the block each node belongs to.
     */
    protected Node[] root;

    /**
     * Links the nodes of a block into a cycle that leads back to its root.
     */
    protected Node[] align;

    /**
     * During compaction, sink names the class each block joins, and shift holds that class's
     * offset, which stays +infinity while unset.
     */
    Node[] sink;
    double[] shift;
    double[] x;
    /**
     * Compaction direction for the recursive place_block, which has no direction parameter.
     */
    private boolean compactLeft = true;

    public HorCordAssignment(Network n, List<Node>[] levels, AttributeInterface<Node> level, AttributeInterface<Node> pos, List<Node>[] upper_neighbors, List<Node>[] lower_neighbors) {

        this.viewGraph = n.getGraph2D();

        this.level = level;
        this.pos = pos;
        this.levels = levels;
        this.maxLevel = this.levels.length - 1;
        this.upper_neighbors = upper_neighbors;
        this.lower_neighbors = lower_neighbors;

        if (!n.getEdgeAttributeManager().isAttribute("inner_seg")) {
            // Without the inner_seg edge attribute the constructor stops here, and xPositions
            // stays null.
            return;
        }
        this.inner_segment_map = n.getEdgeAttributeManager().getAttribute("inner_seg");

        {
            // One flag per entry of viewGraph.edgeCount(); flags set in preprocess make vertical_alignment
            // skip that edge.
            this.edge_is_marked = new boolean[viewGraph.edgeCount()];
            for (int i = 0; i < viewGraph.edgeCount(); i++) {
                edge_is_marked[i] = false;
            }
        }

        // The edge marks must be complete before any alignment pass reads them.
        this.preprocess();

        xPositions = new double[ORIENT_COUNT][];
        // the median layout is not computed by the loop below, so it needs its own storage
        xPositions[RadialLevelVisualization.Orientation.MEDIAN.ordinal()] = new double[viewGraph.nodeCount()];

        for (RadialLevelVisualization.Orientation o : RadialLevelVisualization.Orientation.values()) {
            if (!o.equals(RadialLevelVisualization.Orientation.MEDIAN)) {
                boolean isTop = o.equals(RadialLevelVisualization.Orientation.UPPERLEFT) || o.equals(RadialLevelVisualization.Orientation.UPPERRIGHT);
                boolean isLeft = o.equals(RadialLevelVisualization.Orientation.UPPERLEFT) || o.equals(RadialLevelVisualization.Orientation.LOWERLEFT);
                vertical_alignment(isTop, isLeft);
                horizontal_compaction(isTop, isLeft);
                // Each compaction allocates a new x array, so keeping the reference preserves this
                // orientation's result.
                xPositions[o.ordinal()] = this.x;
            }
        }

        // find smallest layout
        double[] min = new double[ORIENT_COUNT];
        double[] max = new double[ORIENT_COUNT];
        double[] width = new double[ORIENT_COUNT];
        // Ordinal 0 is left out of the width search, the alignment bounds and the median; only
        // ordinals 1 and up are compared.
        for (int i = 1; i < ORIENT_COUNT; i++) {
            min[i] = Double.MAX_VALUE;
            max[i] = Double.MIN_VALUE;
        }
        double minWidth = Double.MAX_VALUE;
        int smallest = -1;

        NodeCursor nc = viewGraph.nodes();
        while (nc.ok()) {
            int idx = nc.node().index();
            for (int i = 1; i < ORIENT_COUNT; i++) {
                if (xPositions[i][idx] < min[i]) {
                    min[i] = xPositions[i][idx];
                }
                if (xPositions[i][idx] > max[i]) {
                    max[i] = xPositions[i][idx];
                }
            }
            nc.next();
        }

        // The smallest width wins; on equal widths the lower ordinal is kept.
        for (int i = 1; i < ORIENT_COUNT; i++) {
            width[i] = max[i] - min[i];
            if (width[i] < minWidth) {
                smallest = i;
                minWidth = width[i];
            }
        }

        // Reached only if no width is below Double.MAX_VALUE; the median array then keeps its
        // default zeros.
        if (smallest == -1) {
            System.out.println("couldn't find smallest layout. exiting.");
            return;
        }

        // adjust layouts to smallest width
        nc = viewGraph.nodes();
        while (nc.ok()) {
            int idx = nc.node().index();

            // Left-oriented layouts are shifted so their minimum matches the narrowest layout's
            // minimum, and right-oriented ones so their maximum matches its maximum. For example,
            // a narrowest minimum of 0 and an UPPERLEFT minimum of 3 subtract 3 from every
            // UPPERLEFT x.
            if (smallest != RadialLevelVisualization.Orientation.UPPERLEFT.ordinal()) {
                xPositions[RadialLevelVisualization.Orientation.UPPERLEFT.ordinal()][idx] -= min[RadialLevelVisualization.Orientation.UPPERLEFT.ordinal()] - min[smallest];
            }

            if (smallest != RadialLevelVisualization.Orientation.UPPERRIGHT.ordinal()) {
                xPositions[RadialLevelVisualization.Orientation.UPPERRIGHT.ordinal()][idx] -= max[RadialLevelVisualization.Orientation.UPPERRIGHT.ordinal()] - max[smallest];
            }

            if (smallest != RadialLevelVisualization.Orientation.LOWERLEFT.ordinal()) {
                xPositions[RadialLevelVisualization.Orientation.LOWERLEFT.ordinal()][idx] -= min[RadialLevelVisualization.Orientation.LOWERLEFT.ordinal()] - min[smallest];
            }

            if (smallest != RadialLevelVisualization.Orientation.LOWERRIGHT.ordinal()) {
                xPositions[RadialLevelVisualization.Orientation.LOWERRIGHT.ordinal()][idx] -= max[RadialLevelVisualization.Orientation.LOWERRIGHT.ordinal()] - max[smallest];
            }

            // add median layout
            xPositions[RadialLevelVisualization.Orientation.MEDIAN.ordinal()][idx] = averageMedian(idx);
            nc.next();
        }

    }

    /**
     * Sorts one node's x values from ordinals 1 upward and averages the second and third, which is
     * the median when there are four values.
     */
    private double averageMedian(int i) {

        double[] values = new double[ORIENT_COUNT - 1];
        for (int o = 1; o < ORIENT_COUNT; o++) {
            values[o - 1] = xPositions[o][i];
        }
        Arrays.sort(values);
        double median = (values[1] + values[2]) / 2;
        return median;
    }

    /**
     * For each level pair i and i+1, with i from 2 to maxLevel - 2, walks level i+1 from left to
     * right. A stop comes at each node with an inner segment up to level i, and at the level's
     * end. At each stop, every node since the previous stop gets its edges to upper neighbours
     * marked when their position lies outside startK..k1. Here k1 is the segment's upper endpoint,
     * or the level size at the end.
     */
    public void preprocess() {

        Node v;

        for (int i = 2; i < maxLevel - 1; i++) {
            int startK = 0, m = 1;
            for (int lk = 1; lk <= levels[i + 1].size(); lk++) {
                // k serves as a found flag, set to 1 once an inner segment to level i is seen.
                int k = 0;
                Node lk_node = null;
                v = levels[i + 1].get(lk - 1);
                EdgeCursor ec = v.edges();
                while (ec.ok()) {
                    Edge edge = ec.edge();
                    if (inner_segment_map.getBool(edge)) {
                        if (level.getInt(edge.opposite(v)) == i) {
                            lk_node = edge.opposite(v);
                            k = 1;
                        }
                    }
                    ec.next();
                }
                if (lk == levels[i + 1].size() || k != 0) {
                    int k1 = levels[i].size(), l = startK;
                    if (k != 0) {
                        k1 = pos.getInt(lk_node);
                    }
                    for (; m <= lk; m++) {
                        v = levels[i + 1].get(m - 1);
                        for (Node w : upper_neighbors[v.index()]) {
                            Edge e = v.getEdgeTo(w);
                            int ww = pos.getInt(w);
                            if ((ww < l || ww > k1) && e != null) {
                                edge_is_marked[e.index()] = true;
                            }
                        }
                    }
                    // The next range begins at this segment's upper endpoint.
                    startK = k1;
                }
            }
        }
    }

    /**
     * Builds blocks by aligning each node with a median neighbour on the adjacent level. It walks
     * levels top-down with upper neighbours or bottom-up with lower ones, and walks nodes
     * left-to-right or right-to-left. Every node starts as its own one-node block.
     */
    void vertical_alignment(boolean isTop, boolean isLeft) {

        this.root = new Node[viewGraph.nodeCount()];
        this.align = new Node[viewGraph.nodeCount()];
        NodeCursor nc = viewGraph.nodes();

        while (nc.ok()) {
            // read out data
            root[nc.node().index()] = nc.node();
            align[nc.node().index()] = nc.node();
            nc.next();
        }

        if (maxLevel < 2) {
            return;
        }

        int start_level = 0;
        if (isTop) {
            start_level = 1;
        } else {
            start_level = maxLevel;
        }

        // Level 0 is never visited: top-down runs from 1 to maxLevel and bottom-up from maxLevel
        // to 1.
        for (int i = start_level; (isTop && i <= maxLevel) || (!isTop && i > 0); i = ((isTop) ? i + 1 : i - 1)) {
            // r is the position of the last neighbour aligned on this level. A new alignment must
            // lie beyond it in the sweep direction, so alignments on one level never cross.
            int r;
            if (isLeft) {
                r = Integer.MIN_VALUE;
            } else {
                r = Integer.MAX_VALUE;
            }
            int start_node = 1;
            if (isLeft) {
                start_node = 1;
            } else {
                start_node = levels[i].size();
            }

            for (int k = start_node; (isLeft && k <= levels[i].size()) || (!isLeft && k > 0); k = ((isLeft) ? k + 1 : k - 1)) {
                Node v_k = levels[i].get(k - 1);
                Node[] v_k_neighbors = null;
                if (isTop) {
                    v_k_neighbors = (upper_neighbors[v_k.index()]).toArray(new Node[0]);
                } else {
                    v_k_neighbors = lower_neighbors[v_k.index()].toArray(new Node[0]);
                }

                if (v_k_neighbors.length > 0) {
                    // Gives 0-based median indices. Three neighbours give 2.0, so floor and ceil
                    // are both 1; four give 2.5, so indices 1 and 2 are tried in sweep order.
                    double startIndex = ((double) v_k_neighbors.length + 1) / 2.0;
                    int floor = ((int) Math.floor(startIndex)) - 1, ceil = ((int) Math.ceil(startIndex)) - 1;
                    int start;
                    if (isLeft) {
                        start = floor;
                    } else {
                        start = ceil;
                    }

                    for (int m = start; (isLeft && m <= ceil) || (!isLeft && m >= floor); m = ((isLeft) ? m + 1 : m - 1)) {
                        // Once v_k is aligned, its align no longer points to itself, so the second
                        // median is skipped.
                        if (align[v_k.index()] == v_k) {
                            Node u_m = v_k_neighbors[m];
                            Edge u_m_v_k = u_m.getEdgeTo(v_k);
                            if (u_m_v_k != null) {
                                if (!edge_is_marked[u_m_v_k.index()]) {
                                    if (((isLeft) && r < pos.getInt(u_m)) || (!isLeft && r > pos.getInt(u_m))) {
                                        // u_m links to v_k, v_k joins u_m's block root, and
                                        // align[v_k] points back to the root, closing the cycle.
                                        align[u_m.index()] = v_k;
                                        root[v_k.index()] = root[u_m.index()];
                                        align[v_k.index()] = root[v_k.index()];
                                        r = pos.getInt(u_m);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Places every block through place_block, then gives each node its root's x plus the shift of
     * the root's class when that shift was set. Right compaction builds mirrored coordinates,
     * which are flipped back here by negation.
     */
    void horizontal_compaction(boolean isTop, boolean isLeft) {

        sink = new Node[viewGraph.nodeCount()];
        shift = new double[viewGraph.nodeCount()];

        x = new double[viewGraph.nodeCount()];
        compactLeft = isLeft;

        {
            NodeCursor nc = viewGraph.nodes();
            while (nc.ok()) {
                sink[nc.node().index()] = nc.node();
                shift[nc.node().index()] = Double.POSITIVE_INFINITY;
                x[nc.node().index()] = Double.NaN;
                nc.next();
            }
        }
        {
            NodeCursor nc = viewGraph.nodes();
            while (nc.ok()) {
                if (root[nc.node().index()] == nc.node()) {
                    place_block(nc.node());
                }
                nc.next();
            }
        }

        double[] tmpx = new double[x.length];
        // The copy lets every node read its root's unshifted value while x is being rewritten in
        // place.
        System.arraycopy(x, 0, tmpx, 0, tmpx.length);
        {
            NodeCursor nc = viewGraph.nodes();
            while (nc.ok()) {
                Node v = nc.node(), u = root[nc.node().index()];
                x[v.index()] = tmpx[u.index()];
                double s = shift[sink[u.index()].index()];
                if (s < Double.POSITIVE_INFINITY) {
                    x[v.index()] += s;
                }
                if (!isLeft) {
                    x[v.index()] = -x[v.index()];
                }
                nc.next();
            }
        }
    }

    /**
     * Places the block rooted at v only if its x is still NaN. For each member with a neighbour in
     * the compaction direction, that neighbour's block is placed first. A different class only
     * tightens that class's shift, while the same class pushes v at least 1 / level past it, for
     * example 0.25 on level 4.
     */
    void place_block(Node v) {

        // Double.compare treats NaN as equal to NaN, so this tests whether x is still unset, which
        // == could not do.
        if (Double.compare(x[v.index()], Double.NaN) == 0) {
            int idx = v.index();
            x[idx] = 0.0;
            Node w = v;
            do {
                // The first position in compaction direction has no neighbour; otherwise the left
                // neighbour is at index pos - 2 and the right one at index pos of the 1-based list.
                if (compactLeft ? pos.getInt(w) > 1 : pos.getInt(w) < levels[level.getInt(w)].size()) {
                    Node w_pred = levels[level.getInt(w)].get(compactLeft ? pos.getInt(w) - 2 : pos.getInt(w));
                    Node u = root[w_pred.index()];
                    int idx_u = u.index();

                    // The neighbour's block must be placed first, as its x is read below.
                    place_block(u);
                    // v's class is taken from the first neighbouring block it meets.
                    if (sink[idx] == v) {
                        sink[idx] = sink[idx_u];
                    }

                    if (sink[idx] != sink[idx_u]) {
                        shift[sink[idx_u].index()] = Math.min(shift[sink[idx_u].index()], x[idx] - x[idx_u] - 1.0 / level.getInt(w));
                    } else {
                        x[idx] = Math.max(x[idx], x[idx_u] + 1.0 / level.getInt(w));
                    }
                }

                // Follows the align cycle; arriving back at v ends the block.
                w = align[w.index()];
            } while (w != v);
        }
    }

    double[] getXPositions(RadialLevelVisualization.Orientation o) {
        return xPositions[o.ordinal()];
    }

}
