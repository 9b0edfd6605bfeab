/*
 * Computes a two-dimensional sparse stress layout for each connected component of a graph.
 * doLayoutSingleComponent runs a fixed sequence: cap the pivot counts, optionally seed positions
 * with MDS, choose pivot nodes with a sampling strategy, compute graph distances from every node
 * to each pivot, and split the nodes into pivot regions. It then derives normalized weights for
 * pivot and neighbor terms and iteratively moves each node to a weighted average of target points.
 * The derived arrays are shared fields that are filled in order and cleared after each component.
 */
package de.caldenia.visualization.layout.stress.sparse;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.util.ScopedGraphHider;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.MDSLayouter;
import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress.sparse.sampling.SamplingFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Random;

import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.ComponentLayouter;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

public class SparseStress implements Layouter {
	/**
	 * Stress is compared once per block of this many iterations when the break condition is on.
	 */
	private final int BREAK_CONDITION_INTERVAL = 10;
	private static final int RADIUS = 2;
	private static final int MDSPIVOTS = 200;
	/**
	 * Marks distances that must not attract: a node's own pivot entry and neighbors that are
	 * pivots; these entries also keep weight 0.
	 */
	private static final double DEFAULT = -1000;

	private final boolean m_seeded;

	private P2D[] m_layout;
	private boolean m_calcStress;
	protected int m_pivotCount;
	private int m_iterationCount; // Number of Iterations
	private double m_avgEdgeCosts; // Edge lengths if no attributes are
									// provided.
	private AttributeInterface<Edge> m_attrEdgeCosts;
	private SamplingFactory.SAMPLE_STYLE m_sampleStyle;

	private final MDSLayouter m_mds;

	// derived data
	private Node[] m_pivots;
	/**
	 * Per pivot, the ascending distances of the nodes in its region to that pivot, searched by
	 * calculatePivotWeights.
	 */
	private ArrayList<Double>[] m_nodesInRegion;
	/**
	 * Per node, the indices of its nearest pivots; calcRegionSizes reduces each set to exactly one
	 * entry.
	 */
	private HashSet<Integer>[] m_nodeToRegion;
	private double[] m_regionSize;
	/**
	 * Indexed [node][pivot], holding graph distances scaled to edge costs.
	 */
	private double[][] m_pivotDistances;
	private double[][] m_pivotWeights;
	/**
	 * Holds the same P2D objects as m_layout, so moving a pivot node during minimizeStress also
	 * moves its pivot position.
	 */
	private P2D[] m_pivotPositions;
	/**
	 * The three neighbor arrays are aligned per node in adjacency order; positions alias entries
	 * of m_layout.
	 */
	private double[][] m_neighborDistances;
	private double[][] m_neighborWeights;
	private P2D[][] m_neighborPositions;

	private boolean m_doMds;
	private boolean m_useBreakCondition;

	private double m_time;
	private int m_numPivMDS;
	private int m_numOfFeatures;
	
	/**
	 * Requested pivot, MDS pivot and feature counts, kept before adaptNumPivots caps them to the
	 * component size.
	 */
	private int[] m_savedPivots;

	public SparseStress() {
		this(true);
	}

	/**
	 * The seeded flag is passed on to pivot sampling.
	 */
	public SparseStress(boolean seeded) {
		m_seeded = seeded;
		m_mds = new MDSLayouter();
		m_pivotCount = 200;
		m_numPivMDS = 200;
		m_numOfFeatures = 200;
		m_avgEdgeCosts = 200;
		m_sampleStyle = SamplingFactory.SAMPLE_STYLE.K_MEANS_SSSP;
		m_doMds = true;
		m_iterationCount = 200;
	}

	private void clear() {
		m_pivots = null;
		m_nodesInRegion = null;
		m_nodeToRegion = null;
		m_regionSize = null;
		m_pivotDistances = null;
		m_pivotWeights = null;
		m_pivotPositions = null;
		m_neighborDistances = null;
		m_neighborWeights = null;
		m_neighborPositions = null;
		m_savedPivots = null;
	}

	public double getTime() {
		return m_time;
	}

	public void setNumOfFeatures(int nofCoords) {
		m_numOfFeatures = nofCoords;
	}

	public void setNbrPivots(int pivotCount) {
		m_pivotCount = pivotCount;
	}

	public void setNbrPivotsMDS(int numPivotsMDS) {
		m_numPivMDS = numPivotsMDS;
	}

	public void doMDS(boolean doMDS) {
		m_doMds = doMDS;
	}

	public void setEdgeCosts(double costs) {
		m_avgEdgeCosts = costs;
	}

	public void calcStress(boolean calc) {
		m_calcStress = calc;
	}

	public void setNumOfIterations(int iterations) {
		m_iterationCount = iterations;
	}

	public void setSampleStyle(SamplingFactory.SAMPLE_STYLE s) {
		m_sampleStyle = s;
	}

	public void setAttrEdgeCosts(AttributeInterface<Edge> attr) {
		m_attrEdgeCosts = attr;
	}

	public void useBreakCondition(boolean b) {
		m_useBreakCondition = b;
	}

	@Override
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	@Override
	public void doLayout(LayoutGraph graph) {
		// Pre and post events bracket the whole run, and the post event fires even when layout
		// throws.
		graph.firePreEvent();
		try {
			long start = System.currentTimeMillis();

			ComponentLayouter componentLayouter = new ComponentLayouter();
			// ComponentLayouter hands each component separately to this core layouter, so every
			// component gets its own pivots and derived data.
			componentLayouter.setCoreLayouter(new Layouter() {

				@Override
				public boolean canLayout(LayoutGraph component) {
					return true;
				}

				@Override
				public void doLayout(LayoutGraph component) {
					doLayoutSingleComponent(component);
				}
			});
			componentLayouter.doLayout(graph);

			// Elapsed wall time in seconds, read through getTime.
			m_time = (System.currentTimeMillis() - start) / 1000.0;
			// The edge cost attribute is dropped after every run, so it must be set again before
			// the next one.
			m_attrEdgeCosts = null;
		} finally {
			graph.firePostEvent();
		}
	}

	public void doLayoutSingleComponent(LayoutGraph origGraph) {
		try (
				ScopedGraphHider gh = new ScopedGraphHider(origGraph);) {
			gh.hideSelfLoops();

			// Caps the counts by node count; a 50-node component requesting 200 pivots uses 50.
			adaptNumPivots(origGraph);
			if (m_doMds) {
				doMDS(origGraph);
			}
			// Must follow MDS because calcP2DLayout copies the current node centers.
			calcStressRelatedData(origGraph);
			doStressLayout(origGraph);
			if (m_calcStress) {
				System.out.print("Final Stress:\t       ");
				if (m_attrEdgeCosts == null)
					System.out.println(Helper4Layouts.calcStress(origGraph,
							m_avgEdgeCosts));
				else
					System.out.println(Helper4Layouts.calcStress(origGraph,
							m_attrEdgeCosts));
			}

			restoreNumPivots();

		} finally {
			// Derived arrays are released even when a step throws.
			clear();
		}
	}

	private void restoreNumPivots() {
		m_pivotCount = m_savedPivots[0];
		m_numPivMDS = m_savedPivots[1];
		m_numOfFeatures = m_savedPivots[2];
	}

	private void adaptNumPivots(LayoutGraph graph) {
		// Saves the counts before they are capped.
		m_savedPivots = new int[]{m_pivotCount, m_numPivMDS, m_numOfFeatures};
		m_pivotCount = Math.min(m_pivotCount, graph.nodeCount());
		m_numPivMDS = Math.min(m_numPivMDS, graph.nodeCount());
		m_numOfFeatures = Math.min(m_numOfFeatures, graph.nodeCount());
	}

	private void doMDS(LayoutGraph origGraph) {
		int pivotsNumber = MDSPIVOTS;
		// A non-positive MDS pivot count falls back to MDSPIVOTS.
		if (m_numPivMDS > 0)
			pivotsNumber = m_numPivMDS;

		m_mds.setNumberOfPivots(pivotsNumber);
		if (m_attrEdgeCosts == null)
			m_mds.setEdgeLength(m_avgEdgeCosts);
		else
			m_mds.setEdgeAttr(m_attrEdgeCosts);

		m_mds.doLayout(origGraph);
		// Clears the attribute on the shared MDS layouter so it is not reused on a later call.
		m_mds.setEdgeAttr(null);
	}

	private void calcStressRelatedData(LayoutGraph origGraph) {

		/*
		 * Get local layout information of the nodes
		 */
		m_layout = calcP2DLayout(origGraph);

		/*
		 * Calculate pivot information
		 */
		calcPivots(origGraph);
		m_pivotDistances = calcDistances(origGraph, m_pivots);
		// assigns each node to exactly one pivot region
		calcRegionSizes(origGraph);

		relateNodesAndPivots(origGraph);

		calculatePivotWeights(origGraph);

		calculateNeighborhood(origGraph);

		normalizeWeights(origGraph);

		/*
		 * Scale to the desired average edge length and jitter the positions
		 * slightly.
		 */
		scaleAvgEdgeLength(origGraph);
		removeOverlaps(origGraph);

	}

	/**
	 * Each node, in index order, joins whichever of its equidistant nearest pivots has the fewest
	 * members so far, taking the lower index on equal size. For example, two nodes both tied
	 * between regions 1 and 3 go to 1 and then to 3. currentSize starts at the node count, which
	 * no region can reach, so some region is always chosen.
	 */
	private void calcRegionSizes(LayoutGraph graph) {
		m_regionSize = new double[m_pivotCount];

		for (int i = 0; i < graph.nodeCount(); i++) {
			double currentSize = graph.nodeCount();
			int neighborhood = -1;
			for (int r : m_nodeToRegion[i])
				if (m_regionSize[r] < currentSize) {
					currentSize = m_regionSize[r];
					neighborhood = r;
				} else if (m_regionSize[r] == currentSize) {
					if (neighborhood > r)
						neighborhood = r;
				}

			m_nodeToRegion[i].clear();
			m_nodeToRegion[i].add(neighborhood);
			m_regionSize[neighborhood] += 1;
		}
	}

	/**
	 * Nodes are relaxed in index order, m_iterationCount times unless the break condition stops
	 * earlier.
	 */
	private void doStressLayout(LayoutGraph origGraph) {
		int[] array = new int[origGraph.nodeCount()];

		for (int i = array.length - 1; i >= 0; i--)
			array[i] = i;

		int intermediateCounter = BREAK_CONDITION_INTERVAL;
		double oldStress = 0;

		for (int i = 1; i <= m_iterationCount; i++) {

			minimizeStress(array);

			if (m_useBreakCondition) {
				intermediateCounter--;

				// Stress is recorded on the ninth iteration of each block and compared on the
				// tenth. If it drops from 100 to 99.995, the relative change is 0.00005, which is
				// below 0.0001, so the loop stops.
				if (intermediateCounter == 1)
					oldStress = calcIntermediateStress(origGraph.nodeCount());

				if (intermediateCounter == 0) {
					intermediateCounter = BREAK_CONDITION_INTERVAL;
					double newStress = calcIntermediateStress(origGraph.nodeCount());
					if ((oldStress - newStress) / oldStress < 0.0001)
						break;
				}
			}

		}

		/*
		 * Hand out the Layout
		 */
		setLayout(origGraph);
	}

	/**
	 * Sums the squared relative error between layout distance and graph distance over all
	 * node–pivot pairs, skipping non-positive distances. A Euclidean distance of 12 against a
	 * graph distance of 10 adds 0.2² = 0.04.
	 */
	private double calcIntermediateStress(int numNodes) {
		double stress = 0;

		for (int i = 0; i < numNodes; i++)
			for (int p = 0; p < m_pivotCount; p++) {
				double div = 0;
				if (m_pivotDistances[i][p] > 0)
					div = m_layout[i].calcEuclDist(m_pivotPositions[p])
							/ m_pivotDistances[i][p] - 1;
				stress += div * div;
			}

		return stress;
	}

	/**
	 * Each term places a target point on the ray from the other node through the current position,
	 * at the desired distance. For example, with the other node at (0,0), this node at (3,4) and a
	 * desired distance of 10, l is 5 and the target is (6,8). The normalized weights make the sum
	 * a weighted average. Positions are updated in place, so later nodes in the same pass already
	 * see moved neighbors.
	 */
	private void minimizeStress(int[] array) {
		for (int n : array) {
			double newX = 0;
			double newY = 0;
			P2D nodePos = m_layout[n];
			double x = nodePos.getX();
			double y = nodePos.getY();

			int neighborNumber = m_neighborDistances[n].length;
			for (int i = 0; i < neighborNumber; i++) {
				double w = m_neighborWeights[n][i];
				double dist = m_neighborDistances[n][i];
				P2D otherPos = m_neighborPositions[n][i];
				double l = nodePos.calcEuclDist(otherPos);
				// With coincident points the direction is undefined, so the term is skipped.
				if (l == 0)
					continue;

				double xNb = otherPos.getX();
				double yNb = otherPos.getY();

				double xCoord = xNb + (dist * (x - xNb)) / l;
				double yCoord = yNb + (dist * (y - yNb)) / l;

				newX += w * xCoord;
				newY += w * yCoord;
			}

			// Pivot terms range over all pivots. DEFAULT entries carry weight 0 and add nothing.
			neighborNumber = m_pivotWeights[n].length;
			for (int i = 0; i < neighborNumber; i++) {
				double w = m_pivotWeights[n][i];
				double dist = m_pivotDistances[n][i];
				P2D otherPos = m_pivotPositions[i];
				double l = nodePos.calcEuclDist(otherPos);
				if (l == 0)
					continue;

				double xNb = otherPos.getX();
				double yNb = otherPos.getY();

				double xCoord = xNb + (dist * (x - xNb)) / l;
				double yCoord = yNb + (dist * (y - yNb)) / l;

				newX += w * xCoord;
				newY += w * yCoord;
			}

			m_layout[n].setXY(newX, newY);
		}
	}

	private void removeOverlaps(LayoutGraph graph) {
		// The fixed seed makes the jitter reproducible. Each axis moves by less than
		// avgEdgeCosts/2000, which is ±0.1 for costs of 200, separating nodes at identical
		// positions before the centers are written back.
		Random rand = new Random(100);

		for (P2D p : m_layout)
			p.setXY(
					p.getX() + m_avgEdgeCosts / 1000
							* (rand.nextDouble() - 0.5),
					p.getY() + m_avgEdgeCosts / 1000
							* (rand.nextDouble() - 0.5));

		setLayout(graph);
	}

	/**
	 * The mean edge length is measured on the graph centers, which still match m_layout before
	 * scaling. The layout is then scaled so this mean equals m_avgEdgeCosts: a mean of 50 with
	 * costs of 200 gives a factor of 4. With an edge attribute, calcDistances has already replaced
	 * m_avgEdgeCosts by the attribute mean.
	 */
	private void scaleAvgEdgeLength(LayoutGraph graph) {

		double edgeNum = graph.edgeCount();
		double sum = 0;
		EdgeCursor EdgeCursor = graph.edges();
		while (EdgeCursor.ok()) {
			double length = graph.getCenter(EdgeCursor.edge().source()).distanceTo(
					graph.getCenter(EdgeCursor.edge().target()));
			sum += length / edgeNum;
			EdgeCursor.next();
		}

		double scale = m_avgEdgeCosts / sum;
		for (P2D p : m_layout)
			p.scale(scale);
	}

	/**
	 * Fisher–Yates permutation of the array using the given random source.
	 */
	private void shuffle(int[] a, Random rnd) {
		for (int i = a.length; i > 1; i--) {
			swap(a, i - 1, rnd.nextInt(i));
		}
	}

	private void swap(int[] a, int i, int j) {
		int tmp = a[i];
		a[i] = a[j];
		a[j] = tmp;
	}

	/**
	 * Writes m_layout back to the graph by node index.
	 */
	private void setLayout(LayoutGraph graph) {
		NodeCursor nodes = graph.nodes();
		while (nodes.ok()) {
			Node node = nodes.node();
			graph.setCenter(node, m_layout[node.index()].convert2YPoint());
			nodes.next();
		}
	}

	/**
	 * Fills positions in cursor order, while every reader indexes by node.index(), so the two
	 * orders must agree.
	 */
	private P2D[] calcP2DLayout(LayoutGraph graph) {
		P2D[] pos = new P2D[graph.nodeCount()];

		int count = 0;
		NodeCursor nodes = graph.nodes();
		while (nodes.ok()) {
			pos[count++] = new P2D(graph.getCenter(nodes.node()));
			nodes.next();
		}

		return pos;
	}

	/**
	 * Scales each node's pivot and neighbor weights together so they sum to 1. Weights of 1 and 3
	 * become 0.25 and 0.75.
	 */
	private void normalizeWeights(LayoutGraph graph) {

		for (int n = 0; n < graph.nodeCount(); n++) {
			double denom = 0;

			for (int i = 0; i < m_pivotCount; i++)
				denom += m_pivotWeights[n][i];

			for (int i = 0; i < m_neighborDistances[n].length; i++)
				denom += m_neighborWeights[n][i];

			for (int i = 0; i < m_pivotCount; i++)
				m_pivotWeights[n][i] /= denom;

			for (int i = 0; i < m_neighborDistances[n].length; i++)
				m_neighborWeights[n][i] /= denom;
		}
	}

	/**
	 * Without an attribute, every neighbor wants distance m_avgEdgeCosts with weight 1/d², for
	 * example 1/40000 at 200. With an attribute, the edge cost serves as d. Neighbors that are
	 * pivots are already covered by pivot terms, so they get DEFAULT and zero weight to avoid
	 * counting them twice.
	 */
	private void calculateNeighborhood(LayoutGraph graph) {
		m_neighborDistances = new double[graph.nodeCount()][];
		m_neighborWeights = new double[graph.nodeCount()][];
		m_neighborPositions = new P2D[graph.nodeCount()][];

		// Hash set for constant-time pivot membership tests.
		HashSet<Node> set = new HashSet<Node>(m_pivotCount);
		for (int i = 0; i < m_pivotCount; i++)
			set.add(m_pivots[i]);

		NodeCursor nodes = graph.nodes();
		while (nodes.ok()) {
			Node node = nodes.node();

			double[] neighborDis = new double[node.degree()];
			double[] neighborWeight = new double[node.degree()];
			P2D[] neighborPos = new P2D[node.degree()];

			int i = 0;

			if (m_attrEdgeCosts == null) {
				NodeCursor neighbor = node.neighbors();
				while (neighbor.ok()) {
					neighborDis[i] = m_avgEdgeCosts;
					neighborPos[i] = this.m_layout[neighbor.node().index()];
					if (!set.contains(neighbor.node()))
						neighborWeight[i] = 1.0 / (m_avgEdgeCosts * m_avgEdgeCosts);
					else
						neighborDis[i] = DEFAULT;

					i++;
					neighbor.next();
				}
			} else {
				EdgeCursor edges = node.edges();
				while (edges.ok()) {
					neighborDis[i] = m_attrEdgeCosts.getDouble(edges.edge());
					neighborPos[i] = this.m_layout[edges.edge().opposite(node).index()];
					if (!set.contains(edges.edge().opposite(node)))
						neighborWeight[i] = 1.0 / (neighborDis[i] * neighborDis[i]);
					else
						neighborDis[i] = DEFAULT;

					i++;
					edges.next();
				}
			}
			m_neighborDistances[node.index()] = neighborDis;
			m_neighborWeights[node.index()] = neighborWeight;
			m_neighborPositions[node.index()] = neighborPos;

			nodes.next();
		}
	}

	/**
	 * The weight of a pivot for a node is the number of that pivot's region members closer than
	 * half their distance, divided by the distance squared.
	 */
	private void calculatePivotWeights(LayoutGraph graph) {
		m_pivotWeights = new double[graph.nodeCount()][m_pivotCount];

		NodeCursor nodes = graph.nodes();
		while (nodes.ok()) {
			int node = nodes.node().index();

			for (int i = 0; i < m_pivotCount; i++) {
				double distance = m_pivotDistances[node][i];
				// Distance 0 means the node is this pivot, or shares its position in the graph
				// metric, so the term is disabled.
				if (distance == 0) {
					m_pivotDistances[node][i] = DEFAULT;
					continue;
				}

				ArrayList<Double> region = m_nodesInRegion[i];

				// number of region members closer than half the distance
				int pos = Collections.binarySearch(region,
						distance / 2 + 0.0001);
				if (pos >= 0) {
					if (region.get(pos) != distance / 2 + 0.0001)
						throw new RuntimeException("whatta");

					while (region.get(pos - 1) > distance / 2)
						pos--;
				}
				else
					pos = -(pos + 1);

				m_pivotWeights[node][i] = pos / (distance * distance);
			}

			nodes.next();
		}
	}

	private void relateNodesAndPivots(LayoutGraph graph) {
		// Built after calcRegionSizes, so each node adds its distance to exactly one region list.
		m_nodesInRegion = new ArrayList[m_pivotCount];

		for (int i = m_pivotCount - 1; i >= 0; i--)
			m_nodesInRegion[i] = new ArrayList<>();

		NodeCursor nodes = graph.nodes();

		while (nodes.ok()) {
			Node node = nodes.node();

			for (int r : m_nodeToRegion[node.index()])
				m_nodesInRegion[r].add(m_pivotDistances[node.index()][r]);

			nodes.next();
		}

		// Sorted ascending for the binary search in calculatePivotWeights.
		for (int i = 0; i < m_pivotCount; i++)
			Collections.sort(m_nodesInRegion[i]);
	}

	private void calcPivots(LayoutGraph graph) {
		// The feature count passed to sampling is capped by the pivot count, the feature setting
		// and the node count.
		int numFeatures = Math
				.min(m_pivotCount, getNumOfFeatures());

		numFeatures = Math.min(graph.nodeCount(), numFeatures);
		m_pivots = SamplingFactory.getSamples(m_sampleStyle, m_pivotCount,
				m_seeded, graph, m_attrEdgeCosts, numFeatures);
		// Sorting by node index makes pivot order independent of the sampler's output order.
		Arrays.sort(m_pivots , new Comparator<Node>() {

			@Override
			public int compare(Node arg0, Node arg1) {
				return Integer.compare(arg0.index() , arg1.index());
			}
		});
		m_pivotPositions = new P2D[m_pivotCount];
		for (int i = 0; i < m_pivotCount; i++)
			m_pivotPositions[i] = m_layout[m_pivots[i].index()];
	}

	/**
	 * Without an attribute, hop counts are scaled by edge cost, so 3 hops at 200 give 600. With an
	 * attribute, m_avgEdgeCosts becomes the attribute mean, and the arbitrary-cost routine is used
	 * when any cost is negative. Every node starts in region 0's set, so the comparison below
	 * always has a candidate.
	 */
	private double[][] calcDistances(LayoutGraph graph, Node[] landmarkArray) {
		int numOfNodes = graph.nodeCount();
		double[][] distances = new double[numOfNodes][];

		for (int i = 0; i < numOfNodes; i++)
			distances[i] = new double[landmarkArray.length];

		double[] temp = new double[numOfNodes];

		m_nodeToRegion = new HashSet[numOfNodes];
		for (int i = 0; i < numOfNodes; i++) {
			m_nodeToRegion[i] = new HashSet<Integer>();
			m_nodeToRegion[i].add(0);
		}

		double[] weights = null;
		boolean positiveWeights = true;
		boolean noAttr = false;

		if (m_attrEdgeCosts == null)
			noAttr = true;
		else {
			m_avgEdgeCosts = 0;
			weights = new double[graph.edgeCount()];
			EdgeCursor EdgeCursor = graph.edges();
			while (EdgeCursor.ok()) {
				double value = m_attrEdgeCosts.getDouble(EdgeCursor.edge());
				weights[EdgeCursor.edge().index()] = value;
				if (value < 0)
					positiveWeights = false;
				m_avgEdgeCosts += m_attrEdgeCosts.getDouble(EdgeCursor.edge())
						/ graph.edgeCount();
				EdgeCursor.next();
			}
		}

		for (int l = 0; l < m_pivotCount; l++) {
			if (noAttr) {
				ShortestPaths.uniform(graph, landmarkArray[l], false,
						temp);

				for (int i = 0; i < temp.length; i++)
					temp[i] *= m_avgEdgeCosts;
			} else if (positiveWeights)
				ShortestPaths.computeDistances(graph, landmarkArray[l], false, weights,
						temp);
			else
				ShortestPaths.computeDistancesArbitraryCosts(graph, landmarkArray[l], false, weights,
						temp);

			for (int i = 0; i < numOfNodes; i++) {
				distances[i][l] = temp[i];

				// Create Voronoi Partition based on pivot nodes
				double neighborhood = distances[i][m_nodeToRegion[i].iterator().next()];

				if (neighborhood < temp[i])
					continue;

				// A strictly nearer pivot replaces the set, and an equal one is added as a tie.
				if (neighborhood > temp[i])
					m_nodeToRegion[i].clear();

				m_nodeToRegion[i].add(l);
			}
		}

		return distances;
	}

	/**
	 * Stores each node's region index in an integer node attribute named "clusters" on the active
	 * network, then overwrites pivots with -1. This requires the region sets from calcDistances.
	 */
	private void createClustering(LayoutGraph graph) {

		AttributeInterface<Node> ai = Mediator
				.getInstance().getActiveNetwork().getNodeAttributeManager()
				.createAttribute("clusters", AttributeStructure.AttributeType.Integer);

		NodeCursor nodes = graph.nodes();
		while (nodes.ok()) {
			ai.setInt(nodes.node(),
					m_nodeToRegion[nodes.node().index()].iterator().next());
			nodes.next();
		}

		for (Node node : m_pivots)
			ai.setInt(node, -1);

	}

	public int getNumOfFeatures() {
		return m_numOfFeatures;
	}

}
