/*
 * Measures how the average local clustering coefficient of a graph changes as edges are removed in
 * ascending order of an edge-strength attribute, and lets the user pick a strength threshold from
 * a plot of that curve. init counts triangles per edge and per node, and builds, for every edge,
 * the set of third nodes and the indices of the other triangle edges. removeEdgeStatistics then
 * updates those counts and the running coefficient sum in place as each edge is dropped, so no
 * recount is needed. computeClusterQualityA records a FilterPosition each time the strength value
 * changes, and doMainAnalysis plots those positions, marks peaks and stores the clicked position's
 * threshold. The per-edge and per-node arrays are indexed by edge.index() and node.index(), so
 * they belong to the graph of the last init call.
 */
package de.caldenia.analysis.networkcentrality;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Transient;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class ClusteringCoefficientBackbone extends ClusterQualityAnalysisIncremental {

	private Graph2D graph;
	/**
	 * For each edge, a HashSet of the third nodes of the triangles through it; a node leaves the
	 * set when its triangle loses an edge, and the whole set becomes null once the edge itself is
	 * removed.
	 */
	private EdgeMap edgeTriangleNode;
	/**
	 * For each edge, the indices of the other two edges of every triangle through it, kept in
	 * insertion order so that the two edges of one triangle sit next to each other.
	 */
	private EdgeMap edgeTriangleEdges;

	/**
	 * When true, edges of the undirected maximum spanning tree are never passed to
	 * removeEdgeStatistics, so they keep their triangles and still count in numEdges.
	 */
	boolean keepUMSTedges = false;

	int[] edgeNumTriangles;
	int[] nodeNumTriangles;
	int[] nodeDegree;
	private Node[] nodeArr;
	private Edge[] edgeArr;
	/**
	 * Running sum of every node's local coefficient, kept current by subtracting a node's old
	 * value and adding its new one around each change.
	 */
	double clusterCoeffSum = 0;

	private int numEdges;
	private double selectedThreshold;


	private boolean saveToAttr = true;


	public ClusteringCoefficientBackbone() {
	}

	public ClusteringCoefficientBackbone(boolean keepUMSTedges) {
		this.keepUMSTedges = keepUMSTedges;
	}
	
	private void init(Graph2D graph) {
		this.graph = graph;

		numEdges = graph.edgeCount();
		edgeNumTriangles = new int[graph.edgeCount()];
		nodeNumTriangles = new int[graph.nodeCount()];
		nodeDegree = new int[graph.nodeCount()];
		
		nodeArr = graph.getNodeArray();
		edgeArr = graph.getEdgeArray();

		boolean sort = true;
		boolean addNeighbors = true;
		boolean addTriangleEdges = false;
		boolean insert3rdNode = false;
		TriangleQuadrangleListingAlgorithm triangleQuadrangleListingAlgorithm = new TriangleQuadrangleListingAlgorithm(sort, addNeighbors, addTriangleEdges, insert3rdNode);

		triangleQuadrangleListingAlgorithm.doMainAnalysis(graph);
		EdgeMap edgeTriangles = triangleQuadrangleListingAlgorithm.getEdgeTrianglesMap(graph);
		
		// Must run after edgeArr is set, since it builds the per-edge sets by iterating that
		// array.
		createOppositeHashSets(graph, triangleQuadrangleListingAlgorithm);

		// Counts are stored in edgeArr and nodeArr order. removeEdgeStatistics reads them by
		// edge.index() and node index(), so these orders must match.
		for (int i = 0; i < edgeArr.length; i++) {
			edgeNumTriangles[i] = edgeTriangles.getInt(edgeArr[i]);
		}

		for (int i = 0; i < nodeArr.length; i++) {
			Node v = nodeArr[i];
			nodeDegree[i] = v.degree();
			int triangles = 0;
			for (EdgeCursor c = v.edges(); c.ok(); c.next()) {
				    triangles  += edgeTriangles.getInt(c.edge());
			}
			triangles/=2;//because each triangle at a node is counted on both of its incident triangle edges
			nodeNumTriangles[i] = triangles;
		}

		for (int i = 0; i < nodeArr.length; i++) {
			double  cCoef = clusterCoefficient(i);
			clusterCoeffSum += cCoef;
		}

	}
	
	private void createOppositeHashSets(Graph2D graph, TriangleQuadrangleListingAlgorithm triangleQuadrangleListingAlgorithm) {

		edgeTriangleEdges = graph.createEdgeMap();
		edgeTriangleNode = graph.createEdgeMap();
		EdgeMap edgeNeighborEdges = triangleQuadrangleListingAlgorithm.getCommonNeighborsEdgeMap(graph);
		EdgeMap edgeNeighborNodes =triangleQuadrangleListingAlgorithm.getCommonNeighborsMap(graph);

		for (Edge edge :edgeArr) {
			// The common neighbours of an edge's two endpoints are exactly the third nodes of its
			// triangles.
			Node [] nodes = (Node[]) edgeNeighborNodes.get(edge);
			HashSet<Node> nodesSet = new HashSet<Node>(nodes.length);
			for (Node n : nodes) {
				nodesSet.add(n);
			}
			edgeTriangleNode.set(edge, nodesSet);

			int [] edges = (int[]) edgeNeighborEdges.get(edge);
			LinkedHashSet<Integer> edgesSet = new LinkedHashSet<Integer>(edges.length);
			for (int e :edges) {
				edgesSet.add(e);
			}
			edgeTriangleEdges.set(edge, edgesSet);
		}

		graph.disposeEdgeMap(edgeNeighborEdges);
		graph.disposeEdgeMap(edgeNeighborNodes);


	}

	/**
	 * Triangles at node i divided by the deg*(deg-1)/2 possible neighbour pairs, read from the
	 * current counts. Example: degree 4 with 3 triangles gives 3/6 = 0.5. Degree 0 or 1 gives 0
	 * because no pair exists. The product deg*(deg-1) is always even, so halving it is exact.
	 */
	private double  clusterCoefficient(int i) {

		double result = 0;
		int deg = nodeDegree[i];

		if (deg < 2) {
			return 0;
		}

		result = (double) nodeNumTriangles[i] / (deg * (deg - 1) / 2);

		return result;
	}

	/**
	 * Updates all counts as if edge were deleted, without touching the graph. The coefficients of
	 * both endpoints and of every third node are subtracted before the counts change and added
	 * back afterwards, which keeps clusterCoeffSum exact. Example: removing a-b from the lone
	 * triangle a-b-c drops a and b to degree 1 and c to zero triangles, so all three coefficients
	 * go from 1 to 0. A second call for the same edge throws, because its sets are null by then.
	 */
	public void removeEdgeStatistics(Edge edge) {
		numEdges--;
		int source = edge.source().index();
		int target = edge.target().index();
		clusterCoeffSum -= clusterCoefficient(source);
		clusterCoeffSum -= clusterCoefficient(target);
		int triangles = edgeNumTriangles[edge.index()];
		// Each third node loses exactly the one triangle it formed with this edge.
		for (Node n : (HashSet<Node>) edgeTriangleNode.get(edge)) {
			clusterCoeffSum -= clusterCoefficient(n.index());
			nodeNumTriangles[n.index()]--;
		}
		// Each endpoint loses one triangle per triangle on the edge.
		nodeNumTriangles[source] -= triangles;
		nodeNumTriangles[target] -= triangles;
		nodeDegree[source]--;
		nodeDegree[target]--;

		LinkedHashSet<Integer> triangleEdges = (LinkedHashSet<Integer>) edgeTriangleEdges.get(edge);
		// Each other triangle edge loses one triangle. It contains one endpoint, and its third
		// node for the shared triangle was the other endpoint, so dropping both endpoints removes
		// that triangle from its set.
		for (Integer other : triangleEdges) {
			int otherIndex = other;
			edgeNumTriangles[otherIndex]--;
			Edge otherEdge = edgeArr[otherIndex];
			HashSet<Node> otherNodes = (HashSet<Node>) edgeTriangleNode.get(otherEdge);
			otherNodes.remove(edge.source());
			otherNodes.remove(edge.target());
		}

		// the two other edges of each triangle follow each other in the set
		Iterator<Integer> iterator = triangleEdges.iterator();
		// Consumes indices two at a time. Each pair no longer forms a triangle, so each edge of
		// the pair forgets the removed edge and its partner. A set of odd size would make the
		// second next() throw NoSuchElementException.
		while (iterator.hasNext()) {
			int first = iterator.next();
			int second = iterator.next();
			Edge firstEdge = edgeArr[first];
			Edge secondEdge = edgeArr[second];
			HashSet<Integer> firstEdges = (HashSet<Integer>) edgeTriangleEdges.get(firstEdge);
			firstEdges.remove(edge.index());
			firstEdges.remove(second);
			HashSet<Integer> secondEdges = (HashSet<Integer>) edgeTriangleEdges.get(secondEdge);
			secondEdges.remove(edge.index());
			secondEdges.remove(first);
		}

		// The third-node set of edge is still intact here, so the same nodes whose old values were
		// subtracted now get their new values added.
		clusterCoeffSum += clusterCoefficient(source);
		clusterCoeffSum += clusterCoefficient(target);
		for (Node n : (HashSet<Node>) edgeTriangleNode.get(edge)) {
			clusterCoeffSum += clusterCoefficient(n.index());
		}
		edgeNumTriangles[edge.index()] = 0;
		edgeTriangleNode.set(edge, null);
		edgeTriangleEdges.set(edge, null);
	}

	/**
	 * Average over all nodes, where nodes of degree below two count as 0. An empty graph gives
	 * 0/0, which is NaN.
	 */
	public double getNetworkClusteringCoefficient() {
		return clusterCoeffSum / graph.nodeCount();
	}

	/**
	 * out[i] is the mean of the last span inputs up to i, or of all inputs so far while fewer than
	 * span exist.
	 */
	private static double[] movingAverage(double[] arg, int span) {
		double[] out = new double[arg.length];
		MovingAverage endless = new MovingAverage(span);
		for (int i = 0; i < arg.length; i++) {
			endless.newNum(arg[i]);
			out[i] = endless.getAvg();
		}
		return out;
	}

	public void setEdgeAttribute(AttributeInterface<Edge> edgeAttribute) {
		this.edgeStrength = edgeAttribute;
	}

	/**
	 * Keeps the last period values and their running sum, so each update costs constant time.
	 * Example with period 3 and inputs 1, 2, 3, 4: the averages are 1, 1.5, 2 and 3.
	 */
	private static class MovingAverage {

		private final Queue<Double> window = new LinkedList<>();
		private final int period;
		private double sum;

		public MovingAverage(int period) {
			this.period = period;
		}

		public void newNum(double num) {
			sum += num;
			window.add(num);
			if (window.size() > period) {
				sum -= window.remove();
			}
		}

		public double getAvg() {
			if (window.isEmpty())
				return 0;
			return sum / (double) window.size();
		}
	}

	@Override
	protected void doMainAnalysis() {
	    ArrayList<FilterPosition> positions = computeClusterQualityIncremental();

	    double[] ccs = new double[positions.size()];
	    for (int i=0; i<positions.size(); i++) {
	    	FilterPosition pos = positions.get(i);
	    	ccs[i] = pos.coefficient;
	    	if (pos.coefficient > 1) {
	    		System.out.println(pos);
	    	}
	    }
	    
	    // The red curve and the peak search both use the raw coefficients, not a smoothed copy.
	    double[] movAvg = ccs;
	    
	    List<Integer> localMaxima = new ArrayList<>();
	    // The window half-width L is 2% of the positions. Position j = i lies in the window [i-L,
	    // i+L) and never counts as smaller, so the ratio is at most (2L-1)/(2L). That exceeds
	    // 0.975 only when L is at least 21, which needs at least 1050 positions. With L = 0 the
	    // ratio is 0/0, which is NaN, and no peak is added.
	    int lookahead = movAvg.length / 50;
	    for (int i=lookahead; i<movAvg.length - lookahead; i++) {
	    	int wert = 0;
	    	for (int j=i - lookahead; j<i + lookahead; j++) {
	    		if (movAvg[j] < movAvg[i]) {
	    			wert++;
	    		}
	    	}
	    	if ((double)wert/(lookahead * 2) > 0.975) {
	    		localMaxima.add(i);
	    	}
	    }
	    // Merges peaks closer than 1/30 of the sequence length. The list holds indices in
	    // increasing order, so curr is always below next. The earlier index is removed and i steps
	    // back, which leaves the last index of each close run.
	    for (int i=0; i<localMaxima.size() - 1; i++) {
	    	int curr = localMaxima.get(i);
	    	int next = localMaxima.get(i + 1);
	    	if (Math.abs(curr - next) < movAvg.length / 30) {
	    		if (curr > next) {
	    			localMaxima.remove(i + 1);
	    		} else {
	    			localMaxima.remove(i);
	    			i--;
	    		}
	    	}
	    	
	    	
	    }
	    
	    // Global maximum by coefficient, starting from 0. If no coefficient is positive, maxPos
	    // stays 0 and highest stays null. It is appended even if it is already among the peaks.
	    double max = 0;
	    int maxPos = 0;
	    FilterPosition highest = null;
	    
		for (int i=0; i<positions.size(); i++) {
			FilterPosition pos = positions.get(i);
			if (pos.coefficient > max) {
				max = pos.coefficient;
				highest = pos;
				maxPos = i;
			}
		}
		
	    localMaxima.add(maxPos);
	    final int maxPosition = maxPos;
	    
	    // The chart area is 600 by 400 pixels. x is the position index scaled to the width, and y
	    // is the coefficient times the height, so coefficients above 1 fall outside the panel.
	    JDialog whatever = new JDialog();
	    Toolkit.getDefaultToolkit().getScreenSize();
	    int width = 600;
	    int height = 400;
	    whatever.setSize(600, 600);
	    	    
	    JPanel x = new JPanel() {
	    	
	    	@Override
			@Transient
			public Dimension getPreferredSize() {
				return new Dimension(600, 400);
			}
	    	
	    	@Override
	    	public void paint(Graphics g) {
	    		super.paint(g);
	    		
	    		g.setColor(Color.BLACK);
	    		int prevX = 0;
	    		// ccs[0] always exists because computeClusterQualityA always records the starting
	    		// position.
	    		int prevY = (int)(ccs[0] * 400);
	    		for (int i=0; i<ccs.length; i++) {
	    			int xValue = (int)((float)i / (float)ccs.length * (float)width);
	    			int yValue = (int)(ccs[i] * (float)height);
	    			g.drawLine(prevX, height - prevY, xValue, height - yValue);
	    			prevX = xValue;
	    			prevY = yValue;
	    		}
	    		
	    		g.setColor(Color.RED);
	    		// Draws the same curve as the black one, shifted 50 pixels higher.
	    		for (int i=0, x=0, y=(int)(movAvg[0]*(float)height); i<movAvg.length; i=i, x=x, y=y, i++) {
	    			int xValue = (int)((float)i / (float)movAvg.length * (float)width);
	    			int yValue = (int)(movAvg[i] * (float)height);
	    			g.drawLine(x, height - y - 50, xValue, height - yValue - 50);
	    			x = xValue;
	    			y = yValue;
	    		}
	    		
	    		g.setColor(Color.GREEN);
	    		for (Integer point : localMaxima) {
	    			g.drawRect((int)((double)point / (double)movAvg.length * (double)width) - 5, height - ((int)(movAvg[point] * (float)height) + 5) - 50, 10, 10);
	    		}
	    		g.setColor(Color.orange);
	    		g.drawRect((int)((double)maxPosition / (double)movAvg.length * (double)width) - 5, height - ((int)(movAvg[maxPosition] * (float)height) + 5) - 50, 10, 10);

	    	}
	    	
	    };
	    
	    // Absolute layout, so each label and hover target sits at its computed pixel position over
	    // the painted marker.
	    x.setLayout(null);
	    for (final Integer i : localMaxima) {
	    	final JLabel label = new JLabel(positions.get(i).toString());
	    	// An invisible 10 by 10 label over each marker; it receives the mouse events that show
	    	// the text label and select the threshold.
	    	JLabel point = new JLabel();
	    	int xPos = (int)((double)i / (double)movAvg.length * (double)width) - 5;
	    	int yPos = height - ((int)(movAvg[i] * (float)height) + 5) - 50;
	    	Dimension preferredSize = label.getPreferredSize();
			label.setBounds(xPos - 40, yPos - 25, (int) preferredSize.getWidth(), (int) preferredSize.getHeight());
			label.setBackground(Color.YELLOW);
			label.setOpaque(true);
			label.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			point.setBounds(xPos, yPos, 10, 10);
			label.setVisible(false);
			label.setFont(label.getFont().deriveFont(32));
			point.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					label.setVisible(true);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					label.setVisible(false);
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					// At that position, all edges with strength up to the threshold had been
					// removed, so the edges above it are exactly those still present there.
					selectedThreshold = positions.get(i).thresholdValue;
					if (saveToAttr) {
						showSaveDialog(selectedThreshold);
					}
					whatever.setVisible(false);
				}

				
			});
			x.add(label);
			x.add(point);
	    }
	    
	    whatever.add(x);

	    whatever.pack();
	    whatever.setLocationRelativeTo (null);		
	    // Modal, so setVisible blocks until the dialog is hidden by a click or closed.
	    whatever.setModal(true);
	    whatever.setVisible(true);	     
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.DecimalList;
	}

	@Override
	public String getDefaultAttributeName() {
		return "ClusterCoefficientIncremental";
	}

	@Override
	double computeClusterQuality(Graph2D graph, DataMap edgeStrength) {
		return 0;
	}

	@Override
	public ArrayList<FilterPosition> computeClusterQualityIncremental() {
		graph = network.getGraph2D();
		return computeClusterQualityA(network.getGraph2D(), edgeStrength.getDataMap());
	}

    /**
     * Resets all statistics with init, records the full graph, then removes edges from weakest to
     * strongest. A position is recorded just before the first edge of each new strength value and
     * labelled with the previous value, so it describes the graph after all edges up to that value
     * were removed. Example with strengths 1, 1, 2: one position with one edge at threshold 1,
     * then a last one with no edges at threshold 2.
     */
    public  ArrayList<FilterPosition> computeClusterQualityA(Graph2D graph, final DataMap edgeStrength) {

			init(graph);

			// At most one position per edge, plus the starting one.
			ArrayList<FilterPosition> positions = new ArrayList<FilterPosition>(graph.edgeCount() + 1);
			positions.add(new FilterPosition("ClusteringCoefficient", numEdges,
					getNetworkClusteringCoefficient(), -1));

			// Without strengths, only the unfiltered coefficient is returned.
			if (edgeStrength == null) {
				return positions;
			}

			Edge[] edgeOrder = graph.getEdgeArray();
			Arrays.sort(edgeOrder, new Comparator<Edge>() {
				public int compare(Edge o1, Edge o2) {
					return Double.compare(edgeStrength.getDouble(o1), edgeStrength.getDouble(o2));
				}
			});

			EdgeMap undirectedMaximumSpanningTree = SpanningTrees.MaxMST(graph, edgeStrength,
					true, false);

			double prevStrength = 0;
			double strength = 0;

			for (int i = 0; i < edgeOrder.length; i++) {
				Edge e = edgeOrder[i];
				prevStrength = strength;
				strength = edgeStrength.getDouble(e);
				// here we have to exclude edges before adding the new position, to
				// make sure that the network has actually the same size as indicated.

				if (i > 0 && prevStrength != strength) {
					positions.add(new FilterPosition("ClusteringCoefficient", numEdges,
							getNetworkClusteringCoefficient(), prevStrength));


				}

				// Removal is skipped only for spanning-tree edges while keepUMSTedges is true.
				if (!undirectedMaximumSpanningTree.getBool(e)|| !keepUMSTedges) {
					removeEdgeStatistics(e);
				}

				// last position.
				if (i == edgeOrder.length - 1) {
					positions.add(new FilterPosition("ClusteringCoefficient", numEdges,
							getNetworkClusteringCoefficient(), strength));
				}

			}

			return positions;
		

	}

	
	public void setSaveToAttr(boolean saveToAttr) {
		this.saveToAttr = saveToAttr;
	}

	public double getSelectedThreshold() {
		return selectedThreshold;
	}

	/**
	 * Asks before writing. On yes, it builds a boolean edge map that marks edges whose strength
	 * exceeds threshold and stores it as the result.
	 */
	private void showSaveDialog(double threshold) {
		if (JOptionPane.showConfirmDialog(null, "assign 'true' to all edges with a '"+ edgeStrength.getName() + "' value greater than " + String.valueOf(threshold), "Save to attribute", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		EdgeMap edgeMap = graph.createEdgeMap();
		for (Edge edge : graph.getEdgeArray()) {
			// The threshold is exclusive: edges equal to it are marked false.
			if (edgeStrength.getDouble(edge) > threshold) {
				edgeMap.setBool(edge, true);
			} else {
				edgeMap.setBool(edge, false);
			}
		}
		this.edgeResult = edgeMap;
	}

	/**
	 * Two separate triangles. With no strengths, the result holds only the starting position,
	 * where every node has degree 2 and one triangle, so the coefficient is 6/6 = 1.
	 */
	public static void main(String[] args) {
		Graph2D graph = new Graph2D();
		Node a = graph.createNode();
		Node b = graph.createNode();
		Node c = graph.createNode();
		Node d = graph.createNode();
		Node e = graph.createNode();
		Node f = graph.createNode();

		graph.createEdge(a, c);
		graph.createEdge(b, c);
		graph.createEdge(b, a);

		graph.createEdge(d, e);
		graph.createEdge(e, f);
		graph.createEdge(f, d);

		NodeMap partition = graph.createNodeMap();
		partition.set(a, 1);
		partition.set(b, 1);
		partition.set(c, 1);

		partition.set(d, 2);
		partition.set(e, 2);
		partition.set(f, 2);

		ClusteringCoefficientBackbone sphexm = new ClusteringCoefficientBackbone();
		ArrayList<FilterPosition> result = sphexm.computeClusterQualityA(graph, null);

	}
	
	
}
