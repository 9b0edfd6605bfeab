/*
 * Measures how the network's average local clustering coefficient falls as edges are deleted one
 * at a time, in ascending order of a chosen edge attribute, and lets the user pick a cut value
 * from that curve. init lists triangles once and fills per-node counts of triangles, degree and
 * neighbor pairs, plus a per-edge set of nodes that close a triangle with that edge. removeEdge
 * then updates these counts step by step without changing the graph itself. doMainAnalysis records
 * the average after each deletion, smooths the series, finds pronounced peaks and shows them in a
 * modal plot where a click stores the attribute value at that point and can turn it into a boolean
 * edge result. setEdgeAttribute must be called before the analysis runs, because the sorting and
 * the thresholds read that attribute.
 */
package de.caldenia.analysis.networkcentrality;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Transient;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class ClusteringCoefficient extends AnalysisAlgorithm {

    private Graph graph;
    private EdgeMap triangleCount;
    /**
     * Per edge, a HashSet of nodes that still form an intact triangle with it; it is emptied when
     * the edge is removed and shrinks when another side of one of its triangles goes.
     */
    private EdgeMap commonNeighborsMap;
    /**
     * Local clustering coefficient per node, recomputed by updateClusteringCoefficient whenever
     * one of the three count maps below changes for that node.
     */
    private NodeMap clusteringCoefficientMap;
    /**
     * These three hold, per node, the intact triangles it belongs to, its degree minus removed
     * incident edges, and its number of neighbor pairs C(k,2); removeEdge keeps them consistent
     * with each other.
     */
    private NodeMap numTrianglesMap;
    private NodeMap numNeighborsMap;
    private NodeMap numTriplesMap;

    // if this is false, clicking on the threshold plot will not modify any attribute
    private boolean saveToAttr = true;
    /**
     * Orders the edge removal and supplies the thresholds; doMainAnalysis and showSaveDialog both
     * read it, so it has to be set beforehand.
     */
    private Attribute<Edge> edgeAttr;
    /**
     * Set on a click in the plot; if the dialog closes without a click, it keeps its previous
     * value, initially 0.
     */
    private double selectedThreshold;

    public void setSaveToAttr(boolean saveToAttr) {
        this.saveToAttr = saveToAttr;
    }

    private void init(Graph graph) {

        this.graph = graph;

        TriangleQuadrangleListingAlgorithm tqla = new TriangleQuadrangleListingAlgorithm(
                true, true, false, false);
        tqla.doMainAnalysis(graph);

        triangleCount = tqla.getEdgeTrianglesMap(graph);
        EdgeMap triangleListMap = tqla.getCommonNeighborsMap(graph);
        commonNeighborsMap = graph.createEdgeMap();

        clusteringCoefficientMap = graph.createNodeMap();

        numTrianglesMap = graph.createNodeMap();
        numNeighborsMap = graph.createNodeMap();
        numTriplesMap = graph.createNodeMap();

        // A triangle u,v,w lists w for edge (u,v), v for (u,w) and u for (v,w), so each member
        // node is counted once per triangle.
        int[] localTriangles = new int[graph.nodeCount()];
        EdgeCursor esc = graph.edges();
        while (esc.ok()) {
            Edge e = esc.edge();
            commonNeighborsMap.set(e, new HashSet<Node>());
            for (Node commonNeighbor : (Node[]) triangleListMap.get(e)) {
                // each triangle of an edge counts to the local tc of its opposite node
                localTriangles[commonNeighbor.index()]++;
                ((HashSet<Node>) commonNeighborsMap.get(e)).add(commonNeighbor);
            }
            esc.next();
        }
        NodeCursor nc = graph.nodes();
        while (nc.ok()) {
            Node n = nc.node();
            int k = n.neighbors().size();
            numTrianglesMap.setInt(n, localTriangles[n.index()]);
            numNeighborsMap.setInt(n, k);
            // Number of neighbor pairs, which is the most triangles the node can be in: k=4 gives
            // 6.
            numTriplesMap.setInt(n, k * (k - 1) / 2);
            updateClusteringCoefficient(n);
            nc.next();
        }
    }

    /**
     * Divides intact triangles by neighbor pairs. Nodes with fewer than two neighbors have no
     * pairs, so they get 0 instead of a division by zero. For example, 2 triangles and 4 neighbors
     * give 2/6 ≈ 0.333.
     */
    private void updateClusteringCoefficient(Node n) {
        int k = numNeighborsMap.getInt(n);
        int numTriples = numTriplesMap.getInt(n);

        if (k < 2) {
            clusteringCoefficientMap.setDouble(n, 0);
        } else {
            double clusteringCoefficient = ((double) numTrianglesMap.getInt(n)) / numTriples;
            clusteringCoefficientMap.setDouble(n, clusteringCoefficient);
        }
    }

    /**
     * Treats e as removed by updating only the maps: both endpoints lose a neighbor, every
     * triangle through e is dissolved, and the coefficient is recomputed for the endpoints and the
     * former third nodes. Degrees drop on every call, so each edge is expected to be passed once.
     */
    public void removeEdge(Edge e) {
        Node u = e.source();
        Node v = e.target();
        Set<Node> updateNodes = new HashSet<Node>();
        updateNodes.add(u);
        updateNodes.add(v);
        int degU = numNeighborsMap.getInt(u) - 1;
        int degV = numNeighborsMap.getInt(v) - 1;
        numNeighborsMap.setInt(u, degU);
        numNeighborsMap.setInt(v, degV);
        // C(k-1,2) equals C(k,2) minus (k-1), and degU is already k-1: for k=4 the count goes from
        // 6 to 6-3=3.
        numTriplesMap.setInt(u, numTriplesMap.getInt(u) - degU);
        numTriplesMap.setInt(v, numTriplesMap.getInt(v) - degV);

        for (Node n : (HashSet<Node>) commonNeighborsMap.get(e)) {
            dissolveTriangle(e, n);
            updateNodes.add(n);
        }
        // Clearing the set leaves e with no triangles, which matches its removed state.
        commonNeighborsMap.set(e, new HashSet<Node>());

        for (Node n : updateNodes) {
            updateClusteringCoefficient(n);
        }
    }

    /**
     * The triangle formed by e and d loses one count at each of its three nodes. Updating the sets
     * of the two other edges keeps the triangle from being dissolved a second time when one of
     * them is removed later.
     */
    private void dissolveTriangle(Edge e, Node d) {
        Node u = e.source();
        Node v = e.target();
        numTrianglesMap.setInt(u, numTrianglesMap.getInt(u) - 1);
        numTrianglesMap.setInt(v, numTrianglesMap.getInt(v) - 1);
        numTrianglesMap.setInt(d, numTrianglesMap.getInt(d) - 1);

        // remove v from common neighbor list of e'=(u,d) and vice versa
        ((HashSet<Node>) commonNeighborsMap.get(u.getEdge(d))).remove(v);
        ((HashSet<Node>) commonNeighborsMap.get(v.getEdge(d))).remove(u);
    }

    /**
     * Averages over every node, and nodes of degree under two contribute 0; with no nodes the
     * result is 0.0/0, which is NaN.
     */
    public double getNetworkAverageClusteringCoefficient() {
        double sum = 0;
        for (Node n : graph.getNodeArray()) {
            sum += clusteringCoefficientMap.getDouble(n);
        }

        return sum / graph.nodeCount();
    }

    /**
     * Trailing average over at most buffer_size values, so early entries average fewer values:
     * size 3 with inputs 1,2,3,4 gives 1, 1.5, 2, 3.
     */
    private static double[] movingAverage(double[] input, int buffer_size) {
        final double[] output = new double[input.length];

        final MovingAverage average = new MovingAverage(buffer_size);

        for (int i = 0; i < input.length; i++) {
            average.newNum(input[i]);
            output[i] = average.getAvg();
        }

        return output;
    }

    public void setEdgeAttribute(Attribute<Edge> attr) {
        edgeAttr = attr;
    }

    /**
     * Sliding window of the most recent period values with a running sum, so each update costs
     * constant time.
     */
    private static class MovingAverage {

        private final Queue<Double> window = new LinkedList<Double>();
        private final int period;
        private double sum;

        public MovingAverage(int period) {
            this.period = period;
        }

        public void newNum(double num) {
            this.sum += num;
            this.window.add(num);
            // Once the window holds more than period values, the oldest one leaves both the queue
            // and the sum.
            if (this.window.size() > this.period) {
                this.sum -= this.window.remove();
            }
        }

        public double getAvg() {
            if (this.window.isEmpty()) {
                return 0; // technically the average is undefined
            }
            return this.sum / this.window.size();
        }
    }

    @Override
    protected void doMainAnalysis() {
        init(network.getGraph2D());

        // Index i holds the average after the first i sorted edges are removed, and index 0 is the
        // untouched graph, hence one slot more than the edge count.
        double[] cc = new double[graph.edgeCount() + 1];
        int count = 0;

        cc[count++] = getNetworkAverageClusteringCoefficient();

        // Arrays.asList is backed by the edge array and supports set, so Collections.sort reorders
        // it in place, with the smallest attribute values first.
        List<Edge> edges = Arrays.asList(graph.getEdgeArray());
        Collections.sort(edges, new Comparator<Edge>() {

            @Override
            public int compare(Edge e, Edge f) {
                return Double.compare(edgeAttr.getDouble(e), edgeAttr.getDouble(f));
            }
        });

        for (Edge e : edges) {
            removeEdge(e);

            cc[count++] = getNetworkAverageClusteringCoefficient();
        }

        // The smoothing window is about half a percent of the curve and at least 1: 1001 entries
        // give 5.
        double[] movAvg = movingAverage(cc, Math.max(1, cc.length / 200));

        List<Integer> localMaxima = new ArrayList<Integer>();
        // A point is a peak when more than 97.5% of the 2*window values from i-window to
        // i+window-1 lie below it; i itself is in that range and never counts as lower. With 5001
        // entries the window is 100, and at least 196 of 200 must be lower. Below 50 entries the
        // window is 0, the ratio is 0.0/0 = NaN, and no peak is kept.
        int window = movAvg.length / 50;
        for (int i = window; i < movAvg.length - window; i++) {
            int lowerCount = 0;
            for (int j = i - window; j < i + window; j++) {
                if (movAvg[j] < movAvg[i]) {
                    lowerCount++;
                }
            }
            if ((double) lowerCount / (window * 2) > 0.975) {
                localMaxima.add(i);
            }
        }
        // Peaks are stored in ascending index order. When two are closer than a thirtieth of the
        // curve, the earlier one is dropped and i-- compares the survivor with its next neighbor,
        // so only the last peak of each cluster remains. With 3000 entries, peaks at 500, 560 and
        // 640 reduce to 640.
        for (int i = 0; i < localMaxima.size() - 1; i++) {
            int a = localMaxima.get(i);
            int b = localMaxima.get(i + 1);
            if (Math.abs(a - b) < movAvg.length / 30) {
                if (a > b) {
                    localMaxima.remove(i + 1);
                } else {
                    localMaxima.remove(i);
                    i--;
                }
            }
        }



        final JDialog dialog = new JDialog();
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        // The plot takes 80% of the screen in each direction; the panel reports this as its
        // preferred size so that pack keeps it.
        final int w = (int) (size.getWidth() * 0.8);
        final int h = (int) (size.getHeight() * 0.8);
        dialog.setSize(w, h);

        // Panel plotting the clustering coefficient curve, its moving average
        // and the detected local maxima.
        final double[] dCCs = cc;
        final double[] dMovAvg = movAvg;
        JPanel ccPanel = new JPanel() {

            @Transient
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(w, h);
            }

            // Coefficients lie between 0 and 1, so value*h is a height in pixels, and subtracting
            // it from h makes the curve grow upward; x spreads the indices across the width. The
            // red smoothed curve and the green peak squares are lifted 50 pixels to keep them
            // apart from the black raw curve.
            @Override
            public void paint(Graphics g) {
                super.paint(g);

                int lastX = 0;
                int lastY = (int) (dCCs[0] * h);

                g.setColor(Color.BLACK);
                for (int i = 0; i < dCCs.length; i++) {
                    int x = (int) (((float) i / dCCs.length) * w);
                    int y = (int) (dCCs[i] * h);
                    g.drawLine(lastX, h - lastY, x, h - y);
                    lastX = x;
                    lastY = y;
                }

                lastX = 0;
                lastY = (int) (dMovAvg[0] * h);
                g.setColor(Color.RED);
                for (int i = 0; i < dMovAvg.length; i++) {
                    int x = (int) (((float) i / dMovAvg.length) * w);
                    int y = (int) (dMovAvg[i] * h);
                    g.drawLine(lastX, h - lastY - 50, x, h - y - 50);
                    lastX = x;
                    lastY = y;
                }

                g.setColor(Color.GREEN);
                for (Integer index : localMaxima) {
                    // A 10x10 square centred on the peak's point on the red curve.
                    g.drawRect((int) (((double) index / dMovAvg.length) * w) - 5,
                            h - ((int) (dMovAvg[index] * h)) - 50 - 5, 10, 10);
                }
            }
        };

        // With no layout manager, the setBounds calls below place labels and hotspots at absolute
        // pixel positions that match the painted squares.
        ccPanel.setLayout(null);

        for (final Integer l : localMaxima) {
            // At index l the first l edges are removed; the next edge's value is the cut.
            final double threshold = edgeAttr.getDouble(edges.get(l));
            final JLabel lab = new JLabel("threshold: " + threshold);
            // An empty label serves as an invisible 10x10 hotspot over the green square; hovering
            // shows the threshold label and clicking selects the value.
            final JLabel button = new JLabel();
            int x = (int) (((double) l / dMovAvg.length) * w) - 5;
            int y = h - ((int) (dMovAvg[l] * h)) - 5 - 50;
            lab.setBounds(x - 40, y - 25, 100, 20);
            lab.setBackground(Color.YELLOW);
            lab.setOpaque(true);
            lab.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
            button.setBounds(x, y, 10, 10);
            lab.setVisible(false);
            lab.setFont(lab.getFont().deriveFont(32));
            button.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseEntered(MouseEvent e) {
                    lab.setVisible(true);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    lab.setVisible(false);
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Stores the edge attribute value of the first edge still present at the
                    // maximum's index.
                    selectedThreshold = threshold;
                    if (saveToAttr) {
                        showSaveDialog(selectedThreshold);
                    }
                    // Hiding the modal dialog releases the setVisible call at the end of
                    // doMainAnalysis.
                    dialog.setVisible(false);
                }
            });

            ccPanel.add(lab);
            ccPanel.add(button);
        }

        dialog.add(ccPanel);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // Modality is set before showing, so doMainAnalysis blocks here until a peak is clicked or
        // the dialog is closed.
        dialog.setModal(true);
        dialog.setVisible(true);

    }

    @Override
    public AttributeStructure.AttributeType getResultType() {
        // Matches the boolean edge map that showSaveDialog stores in edgeResult.
        return AttributeStructure.AttributeType.Binary;
    }

    public double getSelectedThreshold() {
        return selectedThreshold;
    }

    /**
     * After confirmation, builds a boolean map that marks edges whose attribute is at or above the
     * threshold, so the edge at the chosen cut is true; a No answer leaves edgeResult unchanged.
     */
    private void showSaveDialog(double threshold) {
        int answer = JOptionPane.showConfirmDialog(null, "assign 'true' to all edges with a '"
                + edgeAttr.getName() + "' value greater than " + String.valueOf(threshold),
                "Save to attribute", JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION) {
            return;
        }

        final EdgeMap result = graph.createEdgeMap();
        for (Edge e : graph.getEdgeArray()) {
            if (edgeAttr.getDouble(e) >= threshold) {
                result.setBool(e, true);
            } else {
                result.setBool(e, false);
            }

        }
        // edgeResult is inherited and is set only when the user confirms.
        edgeResult = result;
    }

}
