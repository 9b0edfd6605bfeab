package de.caldenia.visualization.layout.stress.dynamic;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkSet;
import de.caldenia.visualization.geometry.ProcrustesTransformation;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.PivotMDS;
import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress.StressCore;
import de.caldenia.visualization.layout.stress.StressTerm;
import de.caldenia.visualization.layout.stress.Term;
import de.caldenia.visualization.layout.stress.TermBlock;
import de.caldenia.visualization.layout.stress.dynamic.CollectionDistanceManager.INF_DIST_OPTION;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Base class for collection layouters. It holds the options and helpers shared by subclasses,
 * which place all networks in doLayout.
 */
public abstract class CollectionLayouter {
	
	protected static final int NUMBER_OF_PIVOTS = 200;

	public static enum INITIALIZE_BY_OPTION{ AGGREGATE, CONSECUTIVE, REFERENCE, REGSTRESS, LOCAL_AGGREGATE };
	public static enum INITIALIZE_FIRST_BY_OPTION{ AGGREGATE, REGSTRESS, AS_IS };


	public static enum ANCHORING_WEIGHT_TYPE{ MAX, MEAN, SUM};

	
	
	protected int m_numberOfIterations = 200;
	protected NetworkCollection networkCollection;
	protected CollectionDistanceManager distanceManager;
	protected INF_DIST_OPTION infDistOption = INF_DIST_OPTION.INTERPOLATION;

	// the intra-stability
	protected double stability;

	
	protected INITIALIZE_BY_OPTION initialzeBy = INITIALIZE_BY_OPTION.REGSTRESS;
	
	protected INITIALIZE_FIRST_BY_OPTION initializeFirstBy = INITIALIZE_FIRST_BY_OPTION.AS_IS;
	
	private ANCHORING_WEIGHT_TYPE anchorWeightType = ANCHORING_WEIGHT_TYPE.MAX ;
	
	protected Network referenceNetwork;

	protected boolean m_doProcrustesAfterLayout = true;

	private static final String NME_ID = "collection layout";

	/**
	 * Creates the distance manager if none exists yet. If one exists already,
	 * it checks if it belongs to the current network collection. If not, it
	 * disposes it and creates a new one.
	 */
	protected void initializeDistanceManager() {
		// The manager is reused only while it is valid for the current collection. A stale one is
		// disposed before it is replaced.
		if (distanceManager == null) {
			distanceManager = new CollectionDistanceManager(networkCollection,
					infDistOption);
		} else if (!distanceManager.isValidForCollection(networkCollection)) {
			distanceManager.dispose();
			distanceManager = new CollectionDistanceManager(networkCollection,
					infDistOption);
		}
	}

	/**
	 * Sets the node positions of all networks of the collection.
	 * 
	 * @param linkLength
	 *            the ideal edge length
	 */
	public abstract void doLayout(double linkLength, boolean usePosCons);

	/**
	 * Layouts the aggregation network of the current collection.
	 * 
	 * @param iterations
	 *            number of iterations used for stress minimization
	 * @param linkLength
	 *            the ideal edge length
	 * @param doProcrustes
	 *            passed on to the aggregation graph layouter
	 */
	protected void computeAggregationLayout(int iterations, double linkLength,
			boolean doProcrustes) {
		AggregationGraphLayouter agl = new AggregationGraphLayouter();
		agl.setNetworkCollection(networkCollection);
		agl.setDistanceManager(distanceManager);
		// The networks keep their positions. AGGREGATE initialization reads positions from the
		// distance manager's aggregation graph.
		agl.setApplyAggLayoutToNetworks(false); // the layout is not applied
												// to the networks
		agl.setNumberOfIterations(iterations);
		agl.doLayout(linkLength, doProcrustes);
	}

	/**
	 * Runs the PivotMDS algorithm on the given graph. After the method is
	 * called, node positions represent an MDS layout for the graph.
	 * 
	 * @param graph
	 *            a graph without node positions
	 * @param linkLength
	 *            the desired edge length, used for interpolation of MDS
	 */
	protected void doMDS(Graph2D graph, double linkLength) {
		PivotMDS pm = new PivotMDS();

		// edges returned here are removed again after the layout
		EdgeList el2del = GraphConnectivity.makeConnected(graph);

		// do PivotMDS
		pm.setEdgeLength(linkLength);
		pm.setNumberOfPivots(200);
		pm.doLayout(graph);

		// remove the collected edges
		for (Edge e : (Iterable<Edge>) el2del) {
			graph.removeEdge(e);
		}
	}

	/**
	 * Runs the PMDS algorithm on the given graph with custom distances.
	 * 
	 * @param graph
	 *            a graph without node positions
	 * @param linkLength
	 *            the desired edge length, used for interpolation of MDS
	 * @param distances
	 *            the distances to take into account
	 */
	protected void doMDS(Graph2D graph, double linkLength, double[][] distances) {
		// Callers pass distances in edge units. setEdgeLength scales them by linkLength.
		PivotMDS pm = new PivotMDS();
		// do PivotMDS
		pm.setEdgeLength(linkLength);
		pm.setCustomDistances(distances);
		pm.setNumberOfPivots(200);
		pm.doLayout(graph);
	}

	/**
	 * Applies stress minimization to perform a layout.
	 * 
	 * @param graph
	 *            a layouted graph
	 * @param distances
	 *            target distances
	 * @param weights
	 *            weights for the target distances
	 */
	protected void doStressMin(Graph2D graph, double[][] distances,
			double[][] weights) {
		int n = graph.nodeCount();

		StressCore sm = new StressCore();
		ArrayList<P2D> vi = Helper4Layouts.getP2DLayout(graph);

		ArrayList<StressTerm> st = new ArrayList<StressTerm>(n);
		for (int i = 0; i < n; i++) {
			st.add(new StressTerm(i));
		}
		
		// Node i gets one quality block with a term for every other node j. distances and weights
		// must be n×n in the graph's node order.
		for (int i = 0; i < n; i++) {
			TermBlock q = new TermBlock(TermBlock.BLOCK_TYPE.QUALITY, 1.0, n);
			for (int j = 0; j < n; j++) {
				if (i != j) {
					Term tq = new Term(j, distances[i][j], weights[i][j]);
					q.addTerm(tq);
				}
			}
			st.get(i).addBlock(q);
		}

		sm.setPositions(vi);
		sm.setStressTerms(st);

		// do stress minimization
		sm.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT,
				m_numberOfIterations, true);

		// assign node layouts from stress minimizer results
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node n2 = nc.node();
			graph.setCenter(n2, (sm.getPositions().get(n2.index()))
					.convert2YPoint());
		}
		sm.clear();

	}

	/**
	 * Aligns the layouts of the network collection using Procrustes
	 * superimposition with rotation and without dilation.
	 */
	protected void doProcrustesOnCollection() {
		ProcrustesTransformation pt = new ProcrustesTransformation();
		// Rotation without scaling keeps the edge lengths of each layout.
		pt.setDilationAllowed(false);
		pt.setRotationAllowed(true);
		pt.runAnalysis(networkCollection);
	}

	/**
	 * Creates a static network containing all the aggregate nodes and edges to
	 * visualize them.
	 */
	protected void createAggregationNetwork() {
		Mediator med = Mediator.getInstance();
		DefaultNetwork net = med.createDummyNetwork();
		Graph2D g2d = net.getGraph2D();
		Graph2D aggregationDiagram = distanceManager.getAggregationGraph();
		NodeMap aggregationToCollectionMap = (NodeMap) aggregationDiagram
				.getDataProvider("AGG_NODES_TO_ID");
		net.fireNetworkModificationPreEvent(NME_ID);

		try {
			// Copies of the aggregation nodes are new nodes, so this map is needed to connect the
			// copied edges.
			Map<Node, Node> tempToAggNodes = new HashMap<Node, Node>();

			// create nodes and their attributes
			NodeCursor nc = aggregationDiagram.nodes();
			while (nc.ok()) {
				Node temp = nc.node();
				Node aggregate = g2d.createNode(aggregationDiagram
						.getRealizer(temp).createCopy());
				tempToAggNodes.put(temp, aggregate);
				AttributeInterface aggregateIdAttribute = (AttributeInterface) net
						.getNodeAttributeManager().getAttribute("id");
				Object id = aggregationToCollectionMap.get(temp);
				aggregateIdAttribute.set(aggregate, id);
				nc.next();
			}

			// create edges
			EdgeCursor ec = aggregationDiagram.edges();
			while (ec.ok()) {
				Edge temp = ec.edge();
				g2d.createEdge(tempToAggNodes.get(temp.source()),
						tempToAggNodes.get(temp.target()),
						aggregationDiagram.getRealizer(temp).createCopy());
				ec.next();
			}
			net.initializeNetwork();
		} finally {
			// The post event fires even if building the network throws, so it always pairs with
			// the pre event.
			net.fireNetworkModificationPostEvent(NME_ID);
		}

		// show network
		med.setNetwork(net);
		// Naming and fitting touch the window, so they only happen in GUI mode.
		if (med.isInGUIMode()) {
			med.getBundle(net).setTemporaryName(networkCollection.getName());
			med.getWindow().updateTitle();
			med.getWindow().doFitContent();
		}
	}

	/********** getter and setter ***********/

	/**
	 * Returns the network collection used.
	 * 
	 * @return
	 */
	public NetworkSet getNetworkCollection() {
		return networkCollection;
	}

	/**
	 * Sets the network collection to be used.
	 * 
	 * @param networkCollection
	 */
	public void setNetworkCollection(NetworkCollection networkCollection) {
		this.networkCollection = networkCollection;
	}

	/**
	 * Returns the number of iterations used for stress minimization within the
	 * layout iterations
	 * 
	 * @return the number of iterations for stress minimization
	 */
	public int getNumberOfIterations() {
		return m_numberOfIterations;
	}

	/**
	 * Sets the number of iterations being used for stress minimization
	 * within the layout iterations
	 * 
	 * @param m_numberOfIterations
	 */
	public void setNumberOfIterations(int m_numberOfIterations) {
		this.m_numberOfIterations = m_numberOfIterations;
	}

	/**
	 * Returns the distance manager being used.
	 * 
	 * @return the distance manager
	 */
	public CollectionDistanceManager getDistanceManager() {
		return distanceManager;
	}

	/**
	 * Sets the distance manager to be used.
	 * 
	 * @param distanceManager
	 */
	public void setDistanceManager(CollectionDistanceManager distanceManager) {
		this.distanceManager = distanceManager;
	}

	/**
	 * Determines how infinite distances are handled.
	 * 
	 * @return infinite distance handling option
	 */
	public INF_DIST_OPTION getInfDistOption() {
		return infDistOption;
	}

	/**
	 * Sets the way to handle infinite distances.
	 * 
	 * @param infDistOption
	 *            The option to use.
	 */
	public void setInfDistOption(INF_DIST_OPTION infDistOption) {
		this.infDistOption = infDistOption;
		// Without a manager, the option takes effect when one is created.
		if (distanceManager != null)
			distanceManager.setInfDistOption(infDistOption);
	}

	/**
	 * Returns the intra-stability.
	 * 
	 * @return
	 */
	public double getStability() {
		return stability;
	}

	/**
	 * Sets the intra-stability.
	 * 
	 * @param stability
	 */
	public void setStability(double stability) {
		this.stability = stability;
	}

	/**
	 * Initializes the layout of a network in the collection with a specific
	 * option.
	 * 
	 * @param networkIndex
	 *            The index of the network to be initialized.
	 * @param linkLength
	 *            The ideal edge length.
	 */
	protected void initializeLayout(int networkIndex, double linkLength) {
		Network network = this.networkCollection.getNetwork(networkIndex);
		Graph2D g2d = network.getGraph2D();
		AttributeInterface nodeIdAttribute = (AttributeInterface) network
				.getNodeAttributeManager().getAttribute(
						networkCollection.getAttribute());
		HashMap<Object, Node> valueToAggNodes = distanceManager.getMap();
		Graph2D aggregationDiagram = distanceManager.getAggregationGraph();
		double[][] distances = new double[g2d.nodeCount()][g2d.nodeCount()];
		double[][] weights = new double[g2d.nodeCount()][g2d.nodeCount()];

		// distances and weights are filled only by REGSTRESS, LOCAL_AGGREGATE and the REGSTRESS
		// variant for the first network. Otherwise they stay zero.
		switch (initialzeBy) {
		case AGGREGATE:
			// Every node's id must have an entry in the distance manager's map.
			for (Node node : g2d.getNodeArray()) {
				g2d.setCenter(
						node,
						aggregationDiagram.getCenter(valueToAggNodes
								.get(nodeIdAttribute.get(node))));
			}
			break;
		case REFERENCE:
			// The reference network keeps its positions. Nodes missing from it keep their current
			// positions.
			if (network != referenceNetwork) {
				for (Node node : g2d.getNodeArray()) {
					Node nodeRef = networkCollection.getNode(referenceNetwork,
							nodeIdAttribute.get(node));
					if (nodeRef != null) {
						g2d.setCenter(node, referenceNetwork.getGraph2D()
								.getCenter(nodeRef));
					}
				}
			}
			break;
		case CONSECUTIVE:
			if (networkIndex == 0) {
				// With AS_IS, the first network keeps its current layout.
				if (initializeFirstBy == INITIALIZE_FIRST_BY_OPTION.AGGREGATE) {
					for (Node node : g2d.getNodeArray()) {
						g2d.setCenter(
								node,
								aggregationDiagram.getCenter(valueToAggNodes
										.get(nodeIdAttribute.get(node))));
					}
				} else if (initializeFirstBy == INITIALIZE_FIRST_BY_OPTION.REGSTRESS) {
					distanceManager.getAdjustedDistancesForNetwork(network,
							networkIndex, 1, distances, weights);
					doMDS(g2d, linkLength, distances);
				}
			}
			
			// Later networks copy positions from network networkIndex-1. Nodes missing there keep
			// their current positions.
			if (networkIndex != 0) {
				Network net2 = networkCollection.getNetwork(networkIndex - 1);
				for (Node node : g2d.getNodeArray()) {
					Node nodeRef = networkCollection.getNode(net2,
							nodeIdAttribute.get(node));
					if (nodeRef != null) {
						g2d.setCenter(node,
								net2.getGraph2D().getCenter(nodeRef));
					}
				}
			}
			break;
			
		case REGSTRESS:

			distanceManager.getAdjustedDistancesForNetwork(network,
					networkIndex, 1, distances, weights);
			doMDS(g2d, linkLength, distances);
			break;
		case LOCAL_AGGREGATE:

			// The window covers up to 5 networks and is clipped at the ends of the collection. For
			// example, index 0 of 10 gives networks 0..2, so the quantity is 3.
			int timeIntervalRadius = 2;

			int startNet = Math.max(networkIndex - timeIntervalRadius, 0);
			int endNet = Math.min(networkIndex + timeIntervalRadius,
					networkCollection.getNetworkCount() - 1);
			int networkQuantity = endNet - startNet + 1;
			double[][][] dists = distanceManager.getDists();

			int localAggregationGraphSize = aggregationDiagram.nodeCount();

			double[][] localStaticDistances = new double[localAggregationGraphSize][localAggregationGraphSize];
			for (int row = 0; row < localAggregationGraphSize; row++) {
				for (int col = 0; col < localAggregationGraphSize; col++) {
					if (row != col) {
						for (int i = startNet; i <= endNet; i++) {
							double prevDist = dists[i][row][col];
							// Infinite distances are replaced per time step before averaging, so
							// no sum becomes infinite.
							if (prevDist == Double.POSITIVE_INFINITY) {
								prevDist = distanceManager
										.getReplacementDistance(i, row, col);
							}
							localStaticDistances[row][col] += prevDist;
						}
						localStaticDistances[row][col] /= networkQuantity;
					}
				}
			}

			double[][] localStdDeviations = new double[localAggregationGraphSize][localAggregationGraphSize];
			for (int i = 0; i < localAggregationGraphSize; i++) {
				for (int j = 0; j < localAggregationGraphSize; j++) {
					for (int nw = startNet; nw <= endNet; nw++) {
						double prevDist = dists[nw][i][j];
						if (prevDist == Double.POSITIVE_INFINITY) {
							prevDist = distanceManager.getReplacementDistance(
									nw, i, j);
						}
						localStdDeviations[i][j] += Math.pow(
								localStaticDistances[i][j] - prevDist, 2);
					}
					// Population deviation: the sum is divided by the window size, not by the
					// window size minus one.
					localStdDeviations[i][j] /= networkQuantity;
					localStdDeviations[i][j] = Math.sqrt(localStdDeviations[i][j]);
				}
			}

			// copy aggregate to node distances into network ones
			double q;
			int s1 = g2d.nodeCount();
			// Only the lower triangle is visited and then mirrored, so the diagonal keeps distance
			// 0 and weight 0.
			for (int row = s1 - 1; row > 0; row--) {
				for (int col = row - 1; col >= 0; col--) {
					int idRow = distanceManager.getIndex(network,
							g2d.getNodeArray()[row]);
					int idCol = distanceManager.getIndex(network,
							g2d.getNodeArray()[col]);
					distances[row][col] = localStaticDistances[idRow][idCol]
							* linkLength;
					distances[col][row] = distances[row][col];

					q = localStdDeviations[idRow][idCol];
					// Pairs whose distance varies more across the window get less weight. For
					// example, a distance of 2 with deviation 1 gives 1/(4·2) = 1/8.
					weights[row][col] = 1/ ( distances[row][col] *  distances[row][col] * ( 1 + (q * q)));
					weights[col][row] = weights[row][col];
				}
			}

			// MDS
			double[][] distancesAdjusted = new double[s1][s1];
			// PivotMDS gets distances in edge units, because it scales by linkLength itself. The
			// stress step below uses the scaled distances.
			for (int k = 0; k < distancesAdjusted.length; k++) {
				for (int l = 0; l < distancesAdjusted[k].length; l++) {
					distancesAdjusted[k][l] = distances[k][l] / linkLength;
				}
			}
			doMDS(g2d, linkLength, distancesAdjusted);

			// Stress min
			doStressMin(g2d, distances, weights);

			break;
		default:
			break;
		}
	}
	
	/**
	 * Combines the distances from node i to all other nodes according to the anchoring weight
	 * type. Because max starts at 0, a row of non-positive distances gives 0 for MAX.
	 */
	protected double getAnchorWeight(double[][] distances, int i){
		
		double max = 0.;
		double sum = 0.;
		
		for (int j = 0; j < distances[i].length; j++){
			
			if (i != j ){
			
				if (distances[i][j] > max)
					max = distances[i][j];
				
				sum += distances[i][j];
			}
		}
		
		
		switch (anchorWeightType){
		case MAX:
			return max;
		case MEAN:
			// This divides by the number of off-diagonal entries. A 1×1 row gives 0/0, which is
			// NaN.
			return sum / (distances[i].length-1);
		case SUM:
			return sum;
		}
		
		
		// Every current constant returns above.
		return -1;
		
		
	}

	public INITIALIZE_BY_OPTION getInitialzeBy() {
		return initialzeBy;
	}

	public void setInitialzeBy(INITIALIZE_BY_OPTION initialzeBy) {
		this.initialzeBy = initialzeBy;
	}

	public ANCHORING_WEIGHT_TYPE getAnchorWeightType() {
		return anchorWeightType;
	}

	public void setAnchorWeightType(ANCHORING_WEIGHT_TYPE anchorWeightType) {
		this.anchorWeightType = anchorWeightType;
	}

	public Network getReferenceNetwork() {
		return referenceNetwork;
	}

	public void setReferenceNetwork(Network referenceNetwork) {
		this.referenceNetwork = referenceNetwork;
	}

	public INITIALIZE_FIRST_BY_OPTION getInitializeFirstBy() {
		return initializeFirstBy;
	}

	public void setInitializeFirstBy(INITIALIZE_FIRST_BY_OPTION initializeFirstBy) {
		this.initializeFirstBy = initializeFirstBy;
	}

	public boolean getDoProcrustesAfterLayout() {
		return m_doProcrustesAfterLayout;
	}

	public void setDoProcrustesAfterLayout(boolean procrustesAfterLayout) {
		m_doProcrustesAfterLayout = procrustesAfterLayout;
	}

}
