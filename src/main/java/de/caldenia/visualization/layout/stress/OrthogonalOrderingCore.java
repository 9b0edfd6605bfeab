/*
 * Projector for the stress algorithm that keeps the nodes' x- and y-positions in orderings grouped
 * into levels. Each setter sorts its array by level and then coordinate, and records where each
 * level starts. The private project sorts the chosen axis again, since the P2D objects are held by
 * reference and may have moved, then checks each border between levels: where the last point of
 * one level lies beyond the first point of the next, it grows a block outward while neighbours
 * cross the block's running mean. The three Projector callbacks do nothing.
 */
package de.caldenia.visualization.layout.stress;

import java.util.Arrays;
import java.util.List;

/**
 * Orthogonal ordering projector for the stress algorithm. Holds orderings of the nodes along the x- and y-axis,
 * grouped into levels.
 */
public final class OrthogonalOrderingCore implements Projector {

    private Ordering[] m_xOrdering;
    private Ordering[] m_yOrdering;
    private double[][] m_weightedLaplacian;

    /**
     * Level borders of the orderings: entry k holds the index of the first
     * Ordering object of level k + 1, the last entry holds the length of the
     * ordering array
     */
    private int[] m_xLevelStartIndices;
    private int[] m_yLevelStartIndices;

    /**
     * The array is sorted in place unless isSorted is true; it must have at least one entry, since
     * level counting reads ordering[0].
     */
    public void seYOrdering(Ordering[] yOrdering, boolean isSorted) {
        m_yOrdering = yOrdering;
        if (!isSorted)
            Arrays.sort(m_yOrdering);
        m_yLevelStartIndices = createStartIndices(m_yOrdering);
    }

    /**
     * @return the yOrdering
     */
    public Ordering[] getYOrdering() {
        return m_yOrdering;
    }

    public void setXOrdering(Ordering[] xOrdering, boolean isSorted) {
        m_xOrdering = xOrdering;
        if (!isSorted)
            Arrays.sort(m_xOrdering);
        m_xLevelStartIndices = createStartIndices(m_xOrdering);
    }

    /**
     * @return the xOrdering
     */
    public Ordering[] getXOrdering() {
        return m_xOrdering;
    }

    private int[] createStartIndices(Ordering[] ordering) {
        // The array has one slot per level; the borders fill all but the last, which gets the end
        // marker. One level gives just {length}, so project checks no border.
        int[] indices = new int[getLevelCount(ordering)];
        double lastLevel = ordering[0].m_level;
        int index = 0;
        for (int i = 1; i < ordering.length; i++) {
            if (lastLevel != ordering[i].m_level) {
                indices[index++] = i;
                lastLevel = ordering[i].m_level;
            }
        }

        indices[indices.length - 1] = ordering.length; // end marker

        return indices;
    }

    private int getLevelCount(Ordering[] ordering) {
        // Levels are counted by changes between neighbours, so the array must already be grouped
        // by level.
        int count = 1;
        double lastLevel = ordering[0].m_level;
        for (int i = 1; i < ordering.length; i++) {
            if (lastLevel != ordering[i].m_level) {
                count++;
                lastLevel = ordering[i].m_level;
            }
        }
        return count;
    }

    private P2D[] project(List<P2D> pointArray, boolean firstRun) {
        final Ordering[] ordering;
        final int[] levelIndices;
        if (firstRun) {
            ordering = m_xOrdering;
            levelIndices = m_xLevelStartIndices;
        } else {
            ordering = m_yOrdering;
            levelIndices = m_yLevelStartIndices;
        }
        if (ordering == null) {
            throw new RuntimeException("There was no ordering defined");
        }

        Arrays.sort(ordering);

        // for the first block there is no neighbourhood to the left

        for (int i = 0; i < levelIndices.length - 1; i++) {
            // first block to the right
            int lastIndex = levelIndices[i + 1] - 1;

            // levelIndices[i] is the first index of a later level, at least 1, so index - 1 is the
            // last point of the level before.
            double leftPoint = ordering[levelIndices[i] - 1].getPointPosition();
            double rightPoint = ordering[levelIndices[i]].getPointPosition();

            double start = leftPoint + rightPoint;
            int points = 2;

            int left = levelIndices[i] - 2;
            int right = levelIndices[i] + 1;
            // The block starts as the two border points; the variable named median holds their
            // running mean. Example: 5 on the left, 3 on the right give mean 4; a next right point
            // at 3.5 is below 4 and joins, making 11.5 / 3.
            if (leftPoint > rightPoint) {
                // invalid block
                double median = start / points;
                boolean done;
                do {
                    done = true;
                    // Right growth stops at the end of the next level, while left growth may reach
                    // back into any earlier level down to index 0.
                    if (right <= lastIndex && ordering[right].getPointPosition() < median) {
                        start += ordering[right].getPointPosition();
                        points++;
                        right++;
                        median = start / points;
                        done = false;
                    }
                    if (left >= 0 && ordering[left].getPointPosition() > median) {
                        start += ordering[left].getPointPosition();
                        points++;
                        left--;
                        median = start / points;
                        done = false;
                    }

                } while (!done);
            }

        }

        return new P2D[0];
    }

    @Override
    public void preProjection(List<P2D> verticePositions) {

    }

    @Override
    public void intermidiateProjection(List<P2D> intermediatePositions) {

    }

    @Override
    public void postProjection(List<P2D> intermediatePositions) {
        // nothing to do

    }

    /**
     * Wraps one point for one axis; the 3-argument constructor leaves m_level at 0.0, so such
     * orderings all share one level.
     */
    public final class Ordering implements Comparable<Ordering> {

        private final int m_laplacianIndex;
        private final P2D m_point;
        private double m_level;
        private final boolean m_xAxis;

        public Ordering(P2D p2d, int laplaceIndex, boolean xAxis) {
            m_point = p2d;
            m_laplacianIndex = laplaceIndex;
            m_xAxis = xAxis;
        }

        public Ordering(P2D p2d, int laplaceIndex, boolean xAxis, double level) {
            this(p2d, laplaceIndex, xAxis);
            m_level = level;
        }

        /**
         * Orders by level first, then by the x- or y-position of the point,
         * depending on the axis of this ordering.
         */
        @Override
        public int compareTo(Ordering o) {
            double value = m_level;
            double oValue = o.m_level;
            if (value < oValue)
                return -1;
            else if (value > oValue)
                return 1;
            // ---
            if (m_xAxis) {
                value = m_point.getX();
                oValue = o.m_point.getX();
            } else {
                value = m_point.getY();
                oValue = o.m_point.getY();
            }

            if (value < oValue)
                return -1;
            else if (value > oValue)
                return 1;
            else
                return 0;
        }

        public int getLaplaceIndex() {
            return m_laplacianIndex;
        }

        /**
         * Returns the live coordinate of the wrapped P2D, so it changes when the point is moved.
         */
        public double getPointPosition() {
            double value;
            if (m_xAxis)
                value = m_point.getX();
            else
                value = m_point.getY();

            return value;
        }

    }

}
