package de.caldenia.visualization.layout;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.stress.BlockHelper;
import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress.StressCore;
import de.caldenia.visualization.layout.stress.StressLayouter;
import de.caldenia.visualization.layout.stress.StressTerm;
import de.caldenia.visualization.layout.stress.Term;
import de.caldenia.visualization.layout.stress.TermBlock;
import de.caldenia.visualization.layout.stress2.manager.TermManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.ComponentLayouter;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Layouter which groups the nodes into clusters by the values of an integer
 * attribute, lays out the graph of the clusters and then lays out the whole
 * network with stress majorization, pulling the nodes of a cluster towards
 * the position of their cluster.
 */
public class ClusterLayouter implements Layouter {

	/**
	 * Enum for clusterLayoutMethods. For fixed clusters set
	 * <code>method1</code>, for free clusters set <code>method2</code>.
	 */
	public enum ClusterLayoutMethod {
		/**
		 * fixed clusters
		 */
		method1,
		/**
		 * free clusters
		 */
		method2;

		@Override
		public String toString() {
			switch (this) {
			case method1:
				return "fixed clusters";
			case method2:
				return "free clusters";
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Enum for different usage of initialLayouts. For nodes on cluster center (+
	 * offset), set <code>clusterRandom</code>, for mds layouts on nodes, set
	 * <code>pivotmds</code> as initial layout method. more details on the
	 * methods can be found inside <code>initLayout</code> method.
	 */
	public enum InitialLayout {
		clusterRandom, pivotmds;

		@Override
		public String toString() {
			switch (this) {
			case clusterRandom:
				return "nodes on cluster center + random offset";
			case pivotmds:
				return "pivotmds";
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	public enum ClusterDistances {
		averageInterClusterNodeDistance, radiusSP;

		@Override
		public String toString() {
			switch (this) {
			case averageInterClusterNodeDistance:
				return "average inter cluster node distance";
			case radiusSP:
				return "radius + shortest paths";
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	private Network m_network;

	private Graph2D m_graph;

	private ClusterLayoutMethod m_method;

	private Attribute<Node> m_clusterAttr;

	private ClusterDistances m_clusterDistCrit;

	private InitialLayout m_initLayoutCrit;

	private double m_linkLength;

	private int n;

	private int k;

	private ArrayList<ArrayList<Node>> m_clusters;

	private HashMap<Object, Integer> m_clusterMap;

	private Graph2D m_clusterGraph;

	private StressCore m_core;

	private ArrayList<StressTerm> m_stressTerms;

	private ArrayList<P2D> m_layout;

	private boolean m_compLayout;

	private double m_clusterStability;

	private double m_numOfIter;

	private static final Logger logger = Logger
			.getLogger(ClusterLayouter.class);

	// constructor
	public ClusterLayouter() {
		// Defaults: components laid out separately, cluster stability 0.0001, and 100 stress
		// iterations.
		m_compLayout = true;
		m_clusterStability = 0.0001;
		m_numOfIter = 100;
	}

	// setters for the parameter the user can set:
	public void setNetwork(Network n_in) {
		m_network = n_in;
	}
	
	public void setMethod(ClusterLayoutMethod m_in) {
		m_method = m_in;
	}

	public void setClusterAttribute(Attribute<Node> a_in) {
		m_clusterAttr = a_in;
	}

	public void setClusterDistances(ClusterDistances C_in) {
		m_clusterDistCrit = C_in;
	}

	public void setInitialLayout(InitialLayout I_in) {
		m_initLayoutCrit = I_in;
	}

	public void setEdgeLength(double l_in) {
		m_linkLength = l_in;
	}

	public void setNumOfIter(double i_in) {
		m_numOfIter = i_in;
	}

	public void setClusterStability(double s_in) {
		m_clusterStability = s_in;
	}

	public void setCompLayout(boolean c_in) {
		m_compLayout = c_in;
	}

	/**
	 * Checks if <code>m_network</code>, <code>m_method</code>,
	 * <code>m_clusterAttr</code>, the given layout graph,
	 * <code>m_initLayoutCrit</code> and <code>m_clusterDistCrit</code> are
	 * != null. <code>m_linkLength</code> must be > 0 and
	 * <code>m_clusterAttr</code> must be of type Integer.
	 */
	@Override
	public boolean canLayout(LayoutGraph lg) {
		// compareTo on the enum is 0 only for the same constant, so only Integer cluster
		// attributes pass.
		if (m_network != null && m_method != null && m_clusterAttr != null
				&& lg != null && m_initLayoutCrit != null
				&& m_clusterDistCrit != null && m_linkLength > 0
				&& m_clusterAttr.getType().compareTo(
						AttributeStructure.AttributeType.Integer) == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void doLayout(LayoutGraph lg) {
		// When canLayout fails, nothing happens and the graph keeps its current coordinates.
		if (canLayout(lg)) {
			m_graph = (Graph2D) lg;
			doLayout();
		}
		
	}

	private void doLayout() {

		// this layouter consists of the following steps:
		// get information about the graph (components + shortest paths)
		// cluster the network regarding to the given cluster attribute
		// layout the clusterGraph with the computed clusterDistances
		// set an initial layout on the nodes
		// layout the whole graph with the stress core, also bringing the
		// nodes of a cluster together (regarding to the given prefs)
		// set the layout

		this.n = m_graph.nodeCount(); // number of nodes
		// actual graph layout using StressCore
		m_core = new StressCore();
		// every edge gets the given link length
		double[] edgeLength = new double[m_graph.edgeCount()];
		Arrays.fill(edgeLength, m_linkLength);
		// shortest path matrix
		double[][] ds = TermManager.createShortesPathMatrix(m_graph, edgeLength);

		NodeList[] components = GraphConnectivity.connectedComponents(m_graph);
		// do we have to change the Shortest-Path matrix? If component layout is
		// not wanted but the graph consists of components we still
		// have to adjust the SP-matrix
		if (!m_compLayout && components.length > 1) {
			// Only needed when components share one layout. With m_compLayout, each component gets
			// its own quality terms instead.
			TermManager.manipulateShortestPathMatrix(ds, edgeLength);
		}

		// Clustering:
		// Get all clusters and initialize a mapping to be able to get from
		// ClusterValue --> List of nodes in that cluster by index
		Set cVals = m_clusterAttr.getDistinctValues(false);
		this.k = cVals.size(); // number of clusters
		m_clusterMap = new HashMap<Object, Integer>();
		m_clusters = new ArrayList<ArrayList<Node>>(k);

		int i = 0;
		for (Object value : cVals) {
			// (re)initialize list for every value
			ArrayList<Node> list = new ArrayList<Node>();
			// Cluster indices follow the iteration order of cVals. The same order is used for
			// m_clusters and for the cluster graph nodes created later.
			m_clusterMap.put(value, i); // assign cluster value to index of
										// corresponding map in ArrayList
			m_clusters.add(i, list); // add list of clusterValue 'value' to
										// clusters
			i++;
		}
		// go through all nodes, extract the clusterValue and put them into
		// adequate ArrayList in m_clusters
		NodeCursor nodeCursor = m_graph.nodes();
		while (nodeCursor.ok()) {
			Node actNode = nodeCursor.node();
			// Every node's attribute value must be among cVals. Otherwise m_clusterMap.get returns
			// null and unboxing it throws a NullPointerException.
			m_clusters.get(m_clusterMap.get(m_clusterAttr.get(actNode))).add(
					actNode);
			nodeCursor.next();
		}
		this.createClusterGraph();

		double[] d4ClusterGraph; // edge-length matrix for the clusterGraph
		if (m_clusterDistCrit == ClusterDistances.averageInterClusterNodeDistance) {
			d4ClusterGraph = computeAverageInterClusterEdgeCost(ds);
		} else {
			d4ClusterGraph = computeRadiusClusterEdgeCost();
		}

		// for the clusters in-between
		MDSCore core = new MDSCore();
		// set number of pivots manually
		core.setNumberOfPivots(50);
		// The cluster graph is first placed by MDS with 50 pivots and then refined by stress. Both
		// steps use the same per-edge cluster distances.
		double[][] clusterDistances = core.mdsLayout(m_clusterGraph,
				d4ClusterGraph);

		// convert the computed mds-Layout into type p2d
		Helper4Layouts.setLayout(m_clusterGraph, Helper4Layouts
				.getP2DLayout(clusterDistances));

		// the layouter applied to the cluster graph
		StressLayouter sl_end = new StressLayouter();
		// use of the given cluster distances as edge costs:
		sl_end.setEdgeAttr(null);
		sl_end.setEdgeCost(d4ClusterGraph);
		sl_end.doLayout(m_clusterGraph);

		// initial layout on the original graph
		this.initLayout();

		// initialize the stress-core, set gradients, weights and positions
		// (already of the original graph)
		this.initStressCore(edgeLength, ds, components);

		// now: Layout the whole graph with the stress core
		m_core.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT, m_numOfIter,
				false);

		// set new found coordinates
		setLayout();

		// Clearing the core and nulling the fields keeps no per-run graph data in the layouter
		// between calls.
		m_core.clear();

		if (m_compLayout) {
			new ComponentLayouter().doLayout(m_graph);
		}
		m_clusters = null;
		m_clusterGraph = null;

		m_core = null;
		m_stressTerms = null;
		m_layout = null;
	}

	private void initStressCore(double[] edgeLength, double[][] ds,
			NodeList[] components) {
		// eventually emphasize on local distances (change distance matrix
		// entries) according to the given distance term force localized
		double[][] weights = TermManager.createLocalizedWeights(ds, 2);
		// initialize stress term for each node
		m_stressTerms = new ArrayList<StressTerm>(m_graph.nodeCount()); // creates
																		// array
																		// with
																		// initial
																		// capacity=numberOfNodes

		// get actual layout
		m_layout = Helper4Layouts.getP2DLayout(m_graph);

		// create the quality terms. ie. eculidean distance between i and j is
		// connected to the graph-theoretic distance (in a requested manner) for
		// every node
		createQualityTerms(components, ds, weights);
		// Anchor blocks are added to the existing term of each node, so the quality terms must be
		// created first.
		createClusterAnchorTerms();
		// At this point m_layout holds the n node positions followed by the k anchor positions.
		m_core.setPositions(m_layout);
		m_core.setStressTerms(m_stressTerms);
	}

	private void createQualityTerms(NodeList[] components, double[][] ds, double[][] weights) {
		if (m_compLayout && components.length > 1) {
			for (int j = 0; j < m_graph.nodeCount(); ++j) {
				m_stressTerms.add(null);
			}
			// for every component:
			for (NodeList actComp : components) {
				// for every node in that component:
				NodeCursor compNodeCursor = actComp.nodes();
				while (compNodeCursor.ok()) {
					// connect the 'stressTerm i' with the nodes on the same
					// component, add to actual StressTerm
					Node actNode = compNodeCursor.node();
					StressTerm sti = new StressTerm(
							actNode.index(),
									BlockHelper.createQuality(ds, weights, actComp,
											actNode.index(), 1 - m_clusterStability));
					// Terms are stored at the node's index, so the list follows node order.
					m_stressTerms.set(actNode.index(), sti);
					compNodeCursor.next();
				}
			}
		} else {
			NodeCursor nodeCursor = m_graph.nodes();
			// since all nodes are affected, we create one big TermBlock with
			// all nodes
			int i = 0;
			while (nodeCursor.ok()) {
				m_stressTerms.add(new StressTerm(i, BlockHelper.createQuality(ds, weights, 0,
						m_graph.nodeCount() - 1, i, 1 - m_clusterStability)));
				i++;
				nodeCursor.next();
			}
		}
	}

	private void createClusterAnchorTerms() {
		// now for every cluster: add an 'anchor' point-position on the core to
		// the actual layout
		// additionaly connect every term with this anchor point, according to
		// m_clusterStability (independent of the actual state, i.e. edges,
		// components, etc.
		// = fixes the nodes on adjacent clusters together)
		// it is not the real anchor of the cluster - position
		// create anchor position of every cluster and connect
		NodeCursor cNetNodeCursor = m_clusterGraph.nodes();
		cNetNodeCursor.toFirst();
		int i = 0;
		for (ArrayList<Node> actList : m_clusters) {

			// get center position for cluster 'i': use center of corresponding
			// node of cluster-network-graph
			// also create Point2D
			Point center = m_clusterGraph.getCenter(cNetNodeCursor.node());
			// The cluster graph cursor is advanced in step with m_clusters. This relies on its
			// nodes being visited in the order they were created.
			P2D anchorPos = new P2D(center.x, center.y);

			// add position of anchor 'i+n' (n == number of nodes) to layout at
			// the end
			m_layout.add(anchorPos);

			// now also on the Core:
			// create one common TermBlock and add to appropriate positions
			TermBlock anchor_blk = new TermBlock(TermBlock.BLOCK_TYPE.ANCHORED,
					m_clusterStability, new Term(n + i, 0, 1)); // initialize
																// the
																// terms-array
																// with one
																// term =
																// anchor
			// position

			// go through every node of 'i' and add the new block
			for (Node actNode : actList) {
				// One shared block per cluster, so every node of the cluster is pulled toward the
				// same anchor with weight m_clusterStability.
				m_stressTerms.get(actNode.index()).addBlock(anchor_blk);
			}
			i++;
			cNetNodeCursor.next();
		}
	}

	private void setLayout() {
		List<P2D> layout = m_core.getPositions();
		NodeCursor nodeCursor = m_graph.nodes();
		while (nodeCursor.ok()) {
			Node actNode = nodeCursor.node();
			// Only the first n positions are read. The anchor positions appended after them are
			// not written back.
			m_graph.setCenter(actNode, layout.get(actNode.index())
					.convert2YPoint());
			nodeCursor.next();
		}
	}

	private double[] computeAverageInterClusterEdgeCost(double[][] ds) {

		// count number of pairs between two clusters
		Edge[] clusterGraphEdges = m_clusterGraph.getEdgeArray();
		double[] d = new double[clusterGraphEdges.length];
		for (int i = 0; i < clusterGraphEdges.length; ++i) {
			Edge actEdge = clusterGraphEdges[i];
			// choose the two clusters of the cluster edge and add
			// computed inter-cluster pairs / number of inter-cluster-pairs
			ArrayList<Node> cluster1 = m_clusters.get(actEdge.source().index());
			ArrayList<Node> cluster2 = m_clusters.get(actEdge.target().index());
			double sum = 0;
			int amount = 0;
			for (Node n1 : cluster1) {
				for (Node n2 : cluster2) {
					// since the edge can coast between different pairs of
					// nodes, sum over all pair-distances
					sum += ds[n1.index()][n2.index()];
					amount++;
				}
			}
			// average distance
			d[i] = sum / amount;
		}
		return d;
	}

	/**
	 * Compute cluster graph distances as a function of the cluster size to
	 * ensure that each cluster can accommodate all of its cluster nodes. The
	 * factor for this computation is the link length.
	 */
	private double[] computeRadiusClusterEdgeCost() {
		Edge[] clusterGraphEdges = m_clusterGraph.getEdgeArray();

		double[] edgeCosts = new double[clusterGraphEdges.length];
		for (int i = 0; i < edgeCosts.length; ++i) {
			Edge actEdge = clusterGraphEdges[i];
			Node c1 = actEdge.source();
			Node c2 = actEdge.target();
			// Cost grows with both cluster sizes. For example, clusters of 3 and 4 with link
			// length 50 give (3 + 4 + 1) * 50 = 400.
			edgeCosts[i] = m_clusters.get(c1.index()).size()
					+ m_clusters.get(c2.index()).size() + 1;
			edgeCosts[i] *= m_linkLength;
		}

		return edgeCosts;
	}

	private void createClusterGraph() {
		// create the network of the clusters; the nodes represent the
		// actual 'clusters', the edges connect clusters whose nodes are
		// connected by an edge
		m_clusterGraph = new Graph2D();
		for (int i = 0; i < k; ++i) {
			m_clusterGraph.createNode();
		}

		// Each ordered pair of clusters is checked separately, so two connected clusters can get
		// an edge in each direction. The cost grows with k squared times the cluster sizes.
		NodeCursor clusterNodeCursor1 = m_clusterGraph.nodes();
		while (clusterNodeCursor1.ok()) {
			// also iterate through all other nodes to get pair-wise created:
			// outer loop: choose a specific cluster
			Node actCluster = clusterNodeCursor1.node();
			ArrayList<Node> actList = m_clusters.get(actCluster.index());
			// all other nodes (current FORALL-node1 )
			NodeCursor clusterNodeCursor2 = m_clusterGraph
					.nodes();
			while (clusterNodeCursor2.ok()) {
				Node actNode2 = clusterNodeCursor2.node();
				if (!actCluster.equals(actNode2)) {
					ArrayList<Node> actList2 = m_clusters
							.get(actNode2.index());
					// have we found an edge between both clusters, i.e. an
					// edge between nodes of the corresponding clusters?
					boolean edgeFound = false;
					// go through all nodes of a cluster (current FORALL)
					for (Node n1 : actList) {
						// for every node of the other cluster apply same
						// operation:
						for (Node n2 : actList2) {
							// if we find a connection, we can exit the loop via
							// boolean 'edgeFound'
							if (m_graph.containsEdge(n1, n2)) {
								m_clusterGraph.createEdge(actCluster, actNode2);
								edgeFound = true;
								// One connecting pair is enough. The break and the edgeFound check
								// leave both loops.
								break;
							}
						}
						if (edgeFound) {
							break;
						}
					}
				}
				clusterNodeCursor2.next();
			}
			clusterNodeCursor1.next();
		}
	}

	private void initLayout() {
		// two methods to get a starting layout
		if (m_initLayoutCrit == InitialLayout.clusterRandom) {
			NodeCursor cNetNodeCursor = m_clusterGraph.nodes();
			cNetNodeCursor.toFirst();
			// affix the nodes to cluster-center + diff:
			Random rd = new Random();
			// Each node is placed with an offset in [diff, 3 * diff) subtracted from each
			// coordinate. For example, a centre x of 100 gives x in (40, 80].
			int diff = 20;
			for (ArrayList<Node> actList : m_clusters) {
				// go through every cluster and get coordinates (center) of
				// common cluster node:
				// no need to create a point, use coordinates directly
				Point center = m_clusterGraph.getCenter(cNetNodeCursor
						.node());
				double xC = center.x;
				double yC = center.y;

				for (Node actNode : actList) {
					// setting each node to center:
					// minus some fixed offset and some random value
					double newX = xC - (diff + rd.nextDouble() * 2 * diff);
					double newY = yC - (diff + rd.nextDouble() * 2 * diff);
					m_graph.setCenter(actNode, newX, newY);
				}
				cNetNodeCursor.next();
			}
		} else {
			// use MDS as starting layout:
			MDSCore core = new MDSCore();
			core.setNumberOfPivots(50);

			// uniform distance matrix (but needed for mdsLayout-method)
			double[] matrix = new double[m_graph.edgeCount()];
			// Every edge gets length 200 here, independent of m_linkLength.
			Arrays.fill(matrix, 200.0);
			double[][] clusterDistances = core.mdsLayout(m_graph, matrix);

			// convert the computed mds-Layout into type p2d
			Helper4Layouts.setLayout(m_graph, Helper4Layouts
					.getP2DLayout(clusterDistances));
		}

	}
}
