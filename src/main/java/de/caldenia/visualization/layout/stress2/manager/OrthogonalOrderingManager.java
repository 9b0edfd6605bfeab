/*
 * Enforces per-axis node orderings inside an iterative stress layout. createOrderings groups the
 * selected nodes into levels and sorts them, with levels taken either from their current
 * coordinate or from an attribute value. project then pulls out-of-order neighbours across each
 * level boundary onto their mean coordinate, and minStressProjection scales the resulting move
 * back along its direction by a step size measured with a weighted Laplacian. All work reads and
 * writes the caller's point objects in nodePointsArr in place, and Ordering entries hold
 * references to those same points. createOrderings must run before project, and setInitialLayout
 * before minStressProjection, because both the gradients and the final positions are taken
 * relative to that snapshot.
 */
package de.caldenia.visualization.layout.stress2.manager;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.visualization.layout.stress2.interfaces.OrthogonalConstrainsCaller;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.LayoutGraph;

public final class OrthogonalOrderingManager {

    /**
     * Caller's node positions, indexed by node index; they are updated in place, so the caller
     * sees every projection.
     */
    private final Point2D.Double[] nodePointsArr;

    /**
     * Per-node snapshot filled by setInitialLayout; its points stay at (0, 0) until then, and
     * minStressProjection both measures moves from it and rebuilds positions from it.
     */
    private final Point2D.Double[] initialIterPos;

    private final double[][] weightedLaplace;

    /**
     * Sorted by level, then coordinate; an axis stays null until createOrdering builds it, and
     * project throws on a null ordering.
     */
    private Ordering[] xOrder;
    private Ordering[] yOrder;

    /**
     * For L levels, entries 0 to L-2 are the indices where levels 1 to L-1 begin, and the last
     * entry is the array length.
     */
    private int[] xStartIndices;
    private int[] yStartIndices;

    private final OrthogonalConstrainsCaller orthogonalInterface;

    /**
     * GEOGRAPHICAL_ORDERING derives levels from the nodes' current coordinates; any other type
     * takes them from the attribute supplied by the interface.
     */
    public static enum ORTHOGONAL_TYPE {
        GEOGRAPHICAL_ORDERING, BY_INTERFACE
    }

    public OrthogonalOrderingManager(Point2D.Double[] nodePointsArr,
            NodeList[] nodeSets, LayoutGraph graph,
            OrthogonalConstrainsCaller orthogonalInterface) {
        this.nodePointsArr = nodePointsArr;
        initialIterPos = new Point2D.Double[this.nodePointsArr.length];
        for (int i = 0; i < initialIterPos.length; i++) {
            initialIterPos[i] = new Point2D.Double();
        }

        // Used as the quadratic form in getStepSize, where its rows are indexed by node like the
        // gradient vectors.
        weightedLaplace = TermManager.createWeightedLaplacian(graph, nodeSets);

        this.orthogonalInterface = orthogonalInterface;
    }

    /**
     * Either axis is skipped if the interface has no ordering for it or none of its selected nodes
     * lie in nodeSet; the previous ordering for that axis then stays.
     */
    public void createOrderings(NodeList nodeSet) {
        createOrdering(true, nodeSet);
        createOrdering(false, nodeSet);
    }

    public void setInitialLayout() {
        for (int i = 0; i < nodePointsArr.length; i++) {
            Point2D.Double p1 = nodePointsArr[i];
            Point2D.Double p2 = initialIterPos[i];
            p2.x = p1.x;
            p2.y = p1.y;
        }
    }

    /**
     * d is the projected move from the snapshot and dHat the unprojected move. When alpha is 1 or
     * more the projected positions stay; otherwise every node on this axis is set to snapshot plus
     * alpha times d.
     */
    public void minStressProjection(boolean xOrder) {
        Point2D.Double[] desiredPositions = project(xOrder);

        double[] d = new double[initialIterPos.length];
        double[] dHat = new double[initialIterPos.length];
        assignGradient(d, nodePointsArr, xOrder);
        assignGradient(dHat, desiredPositions, xOrder);

        double alpha = getStepSize(dHat, d);
        if (alpha < 1) {
            minimizeStressOnVector(d, alpha, xOrder);
        }
    }

    /**
     * Move nodes on that level towards their average coordinate so there will be
     * no overlappings and give them order.
     */
    public Point2D.Double[] project(boolean xOrder) {
        Ordering[] o;
        int[] sI;
        if (xOrder) {
            o = this.xOrder;
            sI = xStartIndices;
        } else {
            o = this.yOrder;
            sI = yStartIndices;
        }

        if (o == null) {
            throw new RuntimeException("There was no ordering defined");
        }

        // save for later usage
        Point2D.Double[] desiredPositions =
                new Point2D.Double[nodePointsArr.length];
        for (int i = 0; i < nodePointsArr.length; i++) {
            Point2D.Double p = nodePointsArr[i];
            desiredPositions[i] = new Point2D.Double(p.x, p.y);
        }

        // Re-sort because earlier projections or stress steps may have moved points; entries read
        // the live coordinates of the shared points.
        Arrays.sort(o); // just sort

        int end, left, right, count2;
        double median;
        double sum;
        boolean breakLoop;

        // Each pass handles one boundary: o[sI[i]-1] is the last entry of the lower level and
        // o[sI[i]] the first of the upper one, which ends at end. With a single level the loop
        // does not run.
        for (int i = 0; i < sI.length - 1; i++) {
            end = sI[i + 1] - 1; // end of this level
            sum = o[sI[i] - 1].getPointPosition()
                    + o[sI[i]].getPointPosition();
            count2 = 2;
            left = sI[i] - 2;
            right = sI[i] + 1;

            // only solve problem when it is not sorted in the screen
            if (o[sI[i] - 1].getPointPosition() > o[sI[i]].getPointPosition()) {
                median = sum / count2;
                do {
                    // triggers when we are not allowed to increase anymore in
                    // one ore both directions.
                    breakLoop = true;

                    // try to increase to the right
                    if (right <= end
                            && o[right].getPointPosition() < median) {
                        sum += o[right].getPointPosition();
                        count2++;
                        right++;
                        median = sum / count2;
                        breakLoop = false;
                    }

                    // try to increase to the left
                    if (left >= 0 && o[left].getPointPosition() > median) {
                        sum += o[left].getPointPosition();
                        count2++;
                        left--;
                        median = sum / count2;
                        breakLoop = false;
                    }
                } while (!breakLoop);

                // save the position in "nodePointArr" again
                for (int j = left + 1; j < right; j++) {
                    if (xOrder) {
                        nodePointsArr[o[j].getPosition()].x = median;
                    } else {
                        nodePointsArr[o[j].getPosition()].y = median;
                    }
                }
            }
        }
        // save to our designe points for later minStessProjection.
        return desiredPositions;
    }

    /**
     * Returns (dHat·d)/(dᵀLd) with L the weighted Laplacian; for example dHat·d = 6 and dᵀLd = 12
     * give 0.5, halving the projected move.
     */
    private double getStepSize(double[] dHat, double[] d) {
        double counter = 0.0;
        for (int i = 0; i < dHat.length; i++) {
            counter += dHat[i] * d[i];
        }

        double[] temp = new double[weightedLaplace.length];
        double denominator = 0.0;
        for (int i = 0; i < weightedLaplace.length; i++) {
            for (int j = 0; j < weightedLaplace[i].length; j++) {
                temp[i] += weightedLaplace[i][j] * d[j];
            }
            denominator += temp[i] * d[i];
        }

        // prevent / by zero
        if (denominator == 0.0) {
            return 0.0;
        }

        return counter / denominator;
    }

    /**
     * Fills a with each point's offset from the snapshot on the chosen axis.
     */
    private void assignGradient(double[] a, Point2D.Double[] p, boolean xOrder) {
        for (int i = 0; i < a.length; i++) {
            if (xOrder) {
                a[i] = p[i].x - initialIterPos[i].x;
            } else {
                a[i] = p[i].y - initialIterPos[i].y;
            }
        }
    }

    private void minimizeStressOnVector(double[] d, double alpha,
            boolean xOrder) {
        for (int i = 0; i < nodePointsArr.length; i++) {
            if (xOrder) {
                nodePointsArr[i].x = initialIterPos[i].x + alpha * d[i];
            } else {
                nodePointsArr[i].y = initialIterPos[i].y + alpha * d[i];
            }
        }
    }

    /**
     * After the null check the filtered node list is never empty, which createGeographicalOrdering
     * and createStartIndices rely on when they read o[0].
     */
    private void createOrdering(boolean xOrder, NodeList nodeSet) {
        Node[] n;
        Ordering[] o;
        ORTHOGONAL_TYPE type;
        AttributeInterface<Node> attr;
        if (xOrder) {
            if (!orthogonalInterface.hasXOrdering()) {
                return;
            }

            n = updateNodes(orthogonalInterface.getSelectedXNodes(), nodeSet);
            // return when no nodes remain
            if (n == null) {
                return;
            }
            this.xOrder = new Ordering[n.length];
            o = this.xOrder;
            type = orthogonalInterface.getXType();
            attr = orthogonalInterface.getXOrderingInterface();
        } else {
            if (!orthogonalInterface.hasYOrdering()) {
                return;
            }
            n = updateNodes(orthogonalInterface.getSelectedYNodes(), nodeSet);
            // return when no nodes remain
            if (n == null) {
                return;
            }
            this.yOrder = new Ordering[n.length];
            o = this.yOrder;

            type = orthogonalInterface.getYType();
            attr = orthogonalInterface.getYOrderingInterface();
        }

        // create the order that the layouter needs
        if (type == ORTHOGONAL_TYPE.GEOGRAPHICAL_ORDERING) {
            createGeographicalOrdering(n, o, xOrder);
        } else {
            createInterfaceOrdering(n, o, xOrder, attr);
        }

        // create the line breaks
        if (xOrder) {
            xStartIndices = createStartIndices(o);
        } else {
            yStartIndices = createStartIndices(o);
        }
    }

    /**
     * Keeps the nodes of n that equal some node of nodeSet, scanning nodeSet once per node, and
     * returns them in reverse order of n; null means no node matched.
     */
    private Node[] updateNodes(Node[] n, NodeList nodeSet) {
        List<Node> nList = new ArrayList<Node>();
        boolean found;
        for (int i = n.length - 1; i >= 0; i--) {
            Node node1 = n[i];
            found = false;
            NodeCursor nIt = nodeSet.nodes();
            while (nIt.ok()) {
                if (node1.equals(nIt.node())) {
                    found = true;
                    break;
                }
                nIt.next();
            }
            if (found) {
                nList.add(node1);
            }
        }

        if (nList.isEmpty()) {
            return null;
        }
        return nList.toArray(new Node[nList.size()]);
    }

    /**
     * Each node's level is its attribute value, so nodes with exactly equal values form one level
     * and are sorted by coordinate inside it.
     */
    private void createInterfaceOrdering(Node[] n, Ordering[] o,
            boolean xOrder, AttributeInterface<Node> attr) {
        for (int i = n.length - 1; i >= 0; i--) {
            Node node = n[i];
            int index = node.index();
            o[i] =
                    new Ordering(nodePointsArr[index], index, xOrder, attr
                            .getDouble(node));
        }
        Arrays.sort(o);
    }

    /**
     * Entries start at level 0 and are sorted by coordinate; each distinct coordinate then becomes
     * its own level, e.g. x values 3, 3, 5, 8 get levels 0, 0, 1, 2.
     */
    private void createGeographicalOrdering(Node[] n, Ordering[] o,
            boolean xOrder) {
        for (int i = n.length - 1; i >= 0; i--) {
            int index = n[i].index();
            o[i] = new Ordering(nodePointsArr[index], index, xOrder);
        }
        Arrays.sort(o);

        // the "level" double is used to store further informations in the
        // ordering object
        double initValue = o[0].getPointPosition();
        int circle = 0;
        for (int i = 0; i < o.length; i++) {
            if (initValue == o[i].getPointPosition()) {
                o[i].level = circle; // same ordering
            } else {
                // next ordering
                initValue = o[i].getPointPosition();
                o[i].level = ++circle;
            }
        }
    }

    /**
     * Determine the start indices of each level. This enables the layouter to
     * detect the breaks between the different levels.
     */
    private int[] createStartIndices(Ordering[] o) {
        // Expects o sorted so that each level is contiguous; levels 0, 0, 1, 2 give [2, 3, 4].
        int[] result = new int[getLevelCount(o)];

        double i = o[0].level;
        int indicesIndex = 0;

        // start at 1 because the level of index 0 is the initial value.
        for (int k = 1; k < o.length; k++) {
            if (i != o[k].level) {
                result[indicesIndex++] = k;
                i = o[k].level;
            }
        }

        // set the last one
        result[result.length - 1] = o.length;

        return result;
    }

    private int getLevelCount(Ordering[] o) {
        int count = 1; // start with 1 for the level of index 0
        double i = o[0].level;
        for (int k = 1; k < o.length; k++) {
            if (i != o[k].level) {
                i = o[k].level;
                count++;
            }
        }

        return count;
    }

    /**
     * Ties a node index to a reference to its point in nodePointsArr, not a copy, so
     * getPointPosition and compareTo follow every later move; level is the primary sort key and
     * the axis coordinate the secondary one.
     */
    public final class Ordering implements Comparable<Ordering> {
        private final int position;
        private final Point2D.Double point;
        private final boolean xAxis;
        private double level;

        public Ordering(Point2D.Double point, int position, boolean xAxis) {
            this.point = point;
            this.position = position;
            this.xAxis = xAxis;
        }

        public Ordering(Point2D.Double point, int position, boolean xAxis,
                double level) {
            this(point, position, xAxis);
            this.level = level;
        }

        @Override
        public int compareTo(Ordering o) {
            // first compare for levels
            if (this.level < o.level) {
                return -1;
            }
            if (this.level > o.level) {
                return 1;
            }

            // levels are equal -> order by position
            double d1, d2;
            if (xAxis) {
                d1 = point.x;
                d2 = o.point.x;
            } else {
                d1 = point.y;
                d2 = o.point.y;
            }
            if (d1 < d2) {
                return -1;
            }
            if (d1 > d2) {
                return 1;
            }
            return 0;
        }

        public int getPosition() {
            return position;
        }

        public double getPointPosition() {
            double d;
            if (xAxis) {
                d = point.x;
            } else {
                d = point.y;
            }
            return d;
        }

    }
}
