/*
 * Merges several networks into one aggregation graph whose nodes are the distinct values of an
 * identifier attribute, gives it a starting layout with MDS, and refines that layout by stress
 * majorization. createAggregationGraph drives the whole path: it merges nodes and edges, computes
 * each network's shortest path distances onto aggregated node indices, fills the substitute tables
 * for disconnected dyads, computes per-dyad mean and standard deviation, then builds one
 * QualityStressTerm per network. The fields hold these per-run tables, so getDists and
 * getInfDistReplacement give results only after createAggregationGraph has run. The two option
 * setters take effect on the next call of createAggregationGraph.
 */
package de.caldenia.visualization.layout.stress2;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.MDS;
import de.caldenia.visualization.layout.stress2.DynamicGraphLayouter.AGG_WEIGHT_OPTION;
import de.caldenia.visualization.layout.stress2.DynamicGraphLayouter.INF_DIST_OPTION;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller;
import de.caldenia.visualization.layout.stress2.terms.QualityStressTerm;
import de.caldenia.visualization.layout.stress2.terms.StressTermObject;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.i.Point;

public final class AggregationGraphLayouter implements
		StressMajorizationCaller {

	private final static Logger logger = Logger.getLogger(AggregationGraphLayouter.class);

	/**
	 * Passed to MDS.setNumberOfPivots for the initial layout.
	 */
	private final static int NUMBER_OF_PIVOTS = 200;

	private Graph2D aggGraph;
	
	/**
	 * Added to every substitute distance so it is larger than the finite distance it comes from,
	 * e.g. a largest finite distance of 3 becomes 4, and CONSTANT_N with 5 nodes gives (5 - 1) + 1
	 * = 5.
	 */
	private final static double INFINITE_DISTANCE_INCREMENT = 1.0;

	private int numberOfIter;

	/**
	 * Keys are identifier attribute values, values are the single aggregated node per identifier;
	 * the node's index() is the row and column used in all distance tables.
	 */
	private HashMap<Object, Node> map;

	private double uniformEdgeLength;
	
	private AGG_WEIGHT_OPTION aggWeightOption;
	
	private INF_DIST_OPTION infDistOption;
	
	/**
	 * Indexed [i][j]; filled only when the option is MAXIMAL_FINITE.
	 */
	private double[][] m_maxFiniteDist = null;
	
	/**
	 * Indexed [network][i][j]; filled only when the option is INTERPOLATION.
	 */
	private double[][][] m_interpolateFiniteDist = null;
	
	/**
	 * Indexed [network][i][j] by aggregated node index; entries stay positive infinity where a
	 * dyad is disconnected in that network, where one of its nodes is absent from it, and on the
	 * diagonal.
	 */
	private double[][][] m_Dists;
	
	/**
	 * Indexed [hop distance - 1][i][j] and counts networks per distance; disconnected dyads are
	 * counted at distance n, so the first dimension has n entries.
	 */
	private double[][][] m_accDists;
	
	/**
	 * Counts, per dyad, the networks that contain both of its nodes.
	 */
	private double[][] m_dyadOccurences;
	
	private double[][] m_distanceMean;
	
	private double[][] m_distanceStdDev;

	
	/**
	 * Defaults are mean-based weights and the constant n - 1 + increment for disconnected dyads.
	 */
	public AggregationGraphLayouter() {
		super();
		this.aggWeightOption = AGG_WEIGHT_OPTION.MEAN;
		this.infDistOption = INF_DIST_OPTION.CONSTANT_N;
	}

	public HashMap<Object, Node> getMap() {
		return map;
	}

	/**
	 * Builds the merged graph, places it with MDS, then runs stress majorization with one
	 * QualityStressTerm per network. inMediator decides whether the graph belongs to a new
	 * Mediator network or a standalone Graph2D.
	 */
	public Graph2D createAggregationGraph(List<Network> graphs, int numberOfIter,
			double uniformEdgeLength, String identifierAttribute, boolean inMediator) {
		this.numberOfIter = numberOfIter;
		this.uniformEdgeLength = uniformEdgeLength;
		Network aggNet = null;

		if (inMediator) {
			final Mediator mediator = Mediator.getInstance();
			aggNet = mediator.createNetwork();
			aggGraph = aggNet.getGraph2D();
		} else {
			aggGraph = new Graph2D();
		}
		
		this.map = new HashMap<Object, Node>();
		
		// One array instance is stored as the value for every term in theTerms.
		final double[] myValues = new double[numberOfIter];
		final HashMap theTerms = new HashMap();
		
		
		// create aggregation graph by merging all nodes and edges for all given networks
		// this generates a node map used to access the aggregated nodes by their identifier values
		for(Network net: graphs){
			// All networks are merged before any distances are read, so every identifier lookup in
			// the loop further down finds its node.
			updateAggGraph(net, aggGraph, identifierAttribute);				
		}
		
		// get initial layout for node positions in aggregation graph using MDS
		final MDS mds = new MDS();
		mds.setEdgeLength(uniformEdgeLength);
		mds.setDynamic(false);
		mds.setDilationAllowed(false);
		mds.setNumberOfPivots(NUMBER_OF_PIVOTS);
		// getLayout reads the MDS node centers right after this, so the stress phase starts from
		// the MDS result.
		mds.doLayout(aggGraph);
		
		// save the starting positions of nodes in aggregation graph
		final Point2D.Double[] layout = getLayout(aggGraph);						
		final int nodesLength = aggGraph.nodeCount(); 

		
		// create m_Dists 3D array that stores shortest path length for all node combinations for all graphs 
		m_Dists = new double[graphs.size()][nodesLength][nodesLength];		
		for(int k = 0; k < graphs.size(); k++){
			for(int i = 0; i < nodesLength; i++){				
				Arrays.fill(m_Dists[k][i], Double.POSITIVE_INFINITY);
			}
		}		
		m_accDists = new double[nodesLength][nodesLength][nodesLength];
		m_dyadOccurences = new double[nodesLength][nodesLength];
		
		for(Network net: graphs){
			// indexOf returns the first position equal to net, so a network listed twice fills
			// only its first slice and the later slice stays infinite.
			int indexGraph = graphs.indexOf(net);						
			AttributeInterface<Node> nameAttr = net.getNodeAttributeManager().getAttribute(identifierAttribute);			
			
			Graph2D graph = net.getGraph2D();
			int numberOfNodes = graph.nodeCount();
			double[][] currentDist = new double[numberOfNodes][numberOfNodes];
			// currentDist is indexed in the order of getNodeArray for this network, which is why
			// nodeArr is used to map rows back to identifiers.
			ShortestPaths.computeAllPairsDistances(graph, false, ShortestPaths.uniformCosts(graph), currentDist);
			Node[] nodeArr = graph.getNodeArray();
			
			for (int i = 0; i < numberOfNodes; i++) {
				for (int j = i + 1; j < numberOfNodes; j++) {
					// Every identifier is already in map, because updateAggGraph ran over all
					// networks first. The value from index() is used as a row index into arrays sized
					// by aggGraph.nodeCount().
					int indexI = map.get(nameAttr.get(nodeArr[i])).index();
					int indexJ = map.get(nameAttr.get(nodeArr[j])).index();

					m_Dists[indexGraph][indexI][indexJ] = currentDist[i][j];
					m_Dists[indexGraph][indexJ][indexI] = currentDist[i][j];
					
					// count occurrences of each distance per dyad, disconnected dyads count as distance n
					int effectiveDist = (int) currentDist[i][j];
					if(currentDist[i][j] == Double.POSITIVE_INFINITY) effectiveDist = nodesLength;
					m_accDists[effectiveDist-1][indexI][indexJ] += 1.0;
					m_accDists[effectiveDist-1][indexJ][indexI] += 1.0;
					m_dyadOccurences[indexI][indexJ] += 1.0;
					m_dyadOccurences[indexJ][indexI] += 1.0;					
				}
			}
		}
					
		// calculate the substitute distances used for disconnected nodes
		// depending on the chosen option (maximal finite distance or interpolation)
		switch (infDistOption) {
		case MAXIMAL_FINITE:			
			calculateMaxFiniteDists();
			break;
			
		case INTERPOLATION:
			calculateInterpolatedFiniteDists();
			break;
			
		}
		
		// get mean distance for all dyads over all graphs
		m_distanceMean = getDyadDistanceMean();
		// get std dev for mean distances for all dyads over all graphs
		m_distanceStdDev = getDyadDistanceStandardDeviation();
		
		// for each network create a QualityStressTerm
		for(int h = 0; h < graphs.size(); h++){
			
			double[][] weight = new double[nodesLength][nodesLength];
			double[][] distAdj = new double[nodesLength][nodesLength]; 
			// Only the lower triangle is visited and mirrored, so the diagonal of distAdj and
			// weight stays 0.
			for(int i = nodesLength-1; i > 0; i--){
				for(int j = i-1; j >= 0; j--){
					if(m_Dists[h][i][j] != Double.POSITIVE_INFINITY){
						// Hop counts become layout lengths, e.g. 3 hops with edge length 50 gives
						// 150.
						distAdj[i][j] = m_Dists[h][i][j] * uniformEdgeLength;
					} else {
						distAdj[i][j] = getReplacedDistance(nodesLength, h, i, j) * uniformEdgeLength;
					}
					distAdj[j][i] = distAdj[i][j];						
					
					if (aggWeightOption == AGG_WEIGHT_OPTION.MEAN) {
						// Weight falls with the squared mean length and with the spread across
						// networks, e.g. mean 2, edge length 10, deviation 1 gives 1 / (400 * 2) =
						// 1/800; the deviation stays in hop units, not scaled by edge length.
						weight[i][j] = 1.0 / (Math.pow(m_distanceMean[i][j] * uniformEdgeLength, 2.0) * (1.0 + Math.pow(m_distanceStdDev[i][j], 2.0)));
					} else if (aggWeightOption == AGG_WEIGHT_OPTION.LOCAL) {
						// Uses this network's own target length, e.g. 150 gives 1/22500; any other
						// option leaves the weight at 0.
						weight[i][j] = 1.0 / Math.pow(distAdj[i][j],2.0);
					}
					weight[j][i] = weight[i][j];
				}
			}
			
			// Every term shares the same layout array and node array, and differs only in its
			// distances and weights for network h.
			theTerms.put(new QualityStressTerm(layout,
					aggGraph.getNodeArray(), distAdj, weight, new NodeList[] {
							new NodeList(aggGraph.getNodeArray()) }), myValues);
			logger.debug("final distance at time " + h);
			for(int j = 0; j < nodesLength; j++){
				logger.debug(Arrays.toString(distAdj[j]));
			}
		}
		
		// This object is passed as the StressMajorizationCaller, with the layout and all
		// per-network terms.
		final StressMajorization sm = new StressMajorization(layout, theTerms,
				this);
		sm.doLayout(aggGraph);
		
		return aggGraph;
	}

	// get distance depending on INF_DIST method
	private double getReplacedDistance(int nodesLength, int indexGraph, int i, int j) {
		double totalMaxDist = 0.0;
		switch (infDistOption) {
		case MAXIMAL_FINITE:					
			// biggest finite distance found for defined dyad in any graph, already increased by INFINITE_DISTANCE_INCREMENT
			totalMaxDist = m_maxFiniteDist[i][j];
			break;
		case INTERPOLATION:
			totalMaxDist = m_interpolateFiniteDist[indexGraph][i][j];					
			break;
		case CONSTANT_N:
			totalMaxDist = (nodesLength - 1) + INFINITE_DISTANCE_INCREMENT;
			break;
		case CONSTANT_SQRTN:
			totalMaxDist = Math.sqrt(nodesLength) + INFINITE_DISTANCE_INCREMENT;
			break;
		}		
		return totalMaxDist;
	}
	
	/**
	 * For each network and dyad, finds the nearest earlier and later network in list order with a
	 * finite distance and interpolates between them; one loop over m does both sweeps, forward for
	 * previous and backward for next via k = timeSteps - m - 1, because each step only needs its
	 * already visited neighbour.
	 */
	private void calculateInterpolatedFiniteDists() {
		int nodesLength = aggGraph.nodeCount();
		int timeSteps = m_Dists.length;
		int[][][] previousFiniteDist = new int[timeSteps][nodesLength][nodesLength];
		int[][][] nextFiniteDist = new int[timeSteps][nodesLength][nodesLength];
		m_interpolateFiniteDist = new double[timeSteps][nodesLength][nodesLength];
		
		// -1 and nodesLength mark that no finite distance exists before or after a time step
		for(int m = 0; m < timeSteps; m++){				
			for(int i = 0; i < nodesLength; i++) {
				Arrays.fill(previousFiniteDist[m][i], -1);
				Arrays.fill(nextFiniteDist[m][i], nodesLength);
			}
		}
				
		for(int m = 0; m < timeSteps; m++){
			for(int i = 0; i < nodesLength; i++) {
				for(int j = 0; j < nodesLength; j++){
					if(m_Dists[m][i][j] != Double.POSITIVE_INFINITY) {
						previousFiniteDist[m][i][j] = m;						
					} else if (m != 0) {
						previousFiniteDist[m][i][j] = previousFiniteDist[m-1][i][j];
					}
					int k = timeSteps-m-1;
					if(m_Dists[k][i][j] != Double.POSITIVE_INFINITY) { 
						nextFiniteDist[k][i][j] = k;
					} else if (k != timeSteps-1) {
						nextFiniteDist[k][i][j] = nextFiniteDist[k+1][i][j];
					}
				}						
			}
		}
		
		// Four cases: no finite value anywhere uses (n - 1) + 1, only a later one uses that value
		// + 1, only an earlier one uses that value + 1, and both use linear interpolation + 1.
		// Example: distances 2, inf, inf, 5 at steps 0 to 3 give at step 1 t = 1/3, so (2/3)*2 +
		// (1/3)*5 + 1 = 4.
		for(int k = 0; k < timeSteps; k++){
			for(int i = 0; i < nodesLength; i++){
				for(int j = 0; j < nodesLength; j++){
					int previousDist = previousFiniteDist[k][i][j];
					int nextDist = nextFiniteDist[k][i][j];
					if(previousDist == -1 && nextDist == nodesLength){						
						m_interpolateFiniteDist[k][i][j] = (nodesLength - 1) + INFINITE_DISTANCE_INCREMENT;
					} else if(previousDist == -1 && nextDist != nodesLength){
						m_interpolateFiniteDist[k][i][j] = m_Dists[nextDist][i][j] + INFINITE_DISTANCE_INCREMENT;
					} else if(previousDist != -1 && nextDist == nodesLength){
						m_interpolateFiniteDist[k][i][j] = m_Dists[previousDist][i][j] + INFINITE_DISTANCE_INCREMENT;
					} else {
						if(m_Dists[k][i][j] == Double.POSITIVE_INFINITY) {
							double linearInterpolation = (double) (k-previousDist) / (double) (nextDist-previousDist);
							m_interpolateFiniteDist[k][i][j] = (1.0-linearInterpolation) * m_Dists[previousDist][i][j] + linearInterpolation * m_Dists[nextDist][i][j] + INFINITE_DISTANCE_INCREMENT;
						} else {
							// Finite entries also get a value, but getReplacedDistance reads this
							// table only for infinite entries.
							m_interpolateFiniteDist[k][i][j] = m_Dists[k][i][j] + INFINITE_DISTANCE_INCREMENT;
						}
					}
				}
			}
		}
	}

	/**
	 * Per dyad takes the largest finite distance over all networks plus the increment, e.g.
	 * distances 2, inf, 3 give 4.
	 */
	private void calculateMaxFiniteDists() {
		int nodesLength = aggGraph.nodeCount();
		m_maxFiniteDist = new double[nodesLength][nodesLength];
		// loop through all graphs
		
		for(int z = 0; z < m_Dists.length; z++){
			for(int i = 0; i < nodesLength; i++){
				for(int j = 0; j < nodesLength; j++){
					if(i != j && m_Dists[z][i][j] != Double.POSITIVE_INFINITY){
						m_maxFiniteDist[i][j] = Math.max(m_Dists[z][i][j]+INFINITE_DISTANCE_INCREMENT, m_maxFiniteDist[i][j]);
					}
				}
			}
		}
		
		// get disconnected nodes and set their value to CONSTANT_N
		int count = 0;
		for(int i = 0; i < nodesLength; i++){
			for(int j = 0; j < nodesLength; j++){
				// A zero can only mean no network had a finite distance, since any stored finite
				// value for distinct nodes is at least 1 + 1.
				if(i != j && m_maxFiniteDist[i][j] == 0.0){
					count++;
					m_maxFiniteDist[i][j] = (nodesLength - 1) + INFINITE_DISTANCE_INCREMENT;
				}
			}
		}				
		logger.debug("Number of dyads that are always disconnected: " + count);
	}

	
	/**
	 * Averages per dyad over all networks, using substitutes for infinite entries, e.g. 2, inf
	 * replaced by 5, 3 gives 10/3; the diagonal stays 0.
	 */
	private double[][] getDyadDistanceMean() {
		int nodesLength = aggGraph.nodeCount();
		double[][] meanDist = new double[nodesLength][nodesLength];
		double currentDist;
		// get mean distance for each node pair
		for(int i = 0; i < nodesLength; i++) {
			for(int j = 0; j < nodesLength; j++) {
				if(i != j) {
					// loop through all graphs
					for(int k = 0; k < m_Dists.length; k++ ) {
						currentDist = m_Dists[k][i][j];
						if(currentDist == Double.POSITIVE_INFINITY){
							currentDist = getReplacedDistance(nodesLength, k, i, j);
						}					
						meanDist[i][j] += currentDist;
					}
					meanDist[i][j] /= m_Dists.length;
				}
			}			
		}
		return meanDist;
	}
	
	/**
	 * Sample standard deviation per dyad around m_distanceMean, with the same substitutes; with a
	 * single network the sum is left undivided.
	 */
	private double[][] getDyadDistanceStandardDeviation() {
		int nodesLength = aggGraph.nodeCount();
		double[][] stdDevDist = new double[nodesLength][nodesLength];
		double currentDist;
		for(int i = 0; i < nodesLength; i++) {
			for(int j = 0; j < nodesLength; j++) {					
				// loop through all graphs to get sum of Squares
				for(int k = 0; k < m_Dists.length; k++ ) {
					currentDist = m_Dists[k][i][j];
					if(currentDist == Double.POSITIVE_INFINITY){
						currentDist = getReplacedDistance(nodesLength, k, i, j);
					}					
					stdDevDist[i][j] += Math.pow(m_distanceMean[i][j] - currentDist,2.0);
				}
				// divide by numberOfGraphs - 1 (Bessel's correction)
				if (m_Dists.length > 1) stdDevDist[i][j] /=  m_Dists.length - 1;
				// get square root
				stdDevDist[i][j] = Math.sqrt(stdDevDist[i][j]);				
			}
		}
		return stdDevDist;
	}
	
	/**
	 * The array follows the graph's node iteration order; the same array instance is handed to
	 * every term and to StressMajorization.
	 */
	private Point2D.Double[] getLayout(final Graph2D graph) {
		Point2D.Double[] layout = new Point2D.Double[graph.nodeCount()];
		int counter = 0;
		for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			final Node v = nc.node();
			final Point c = graph.getCenter(v);
			layout[counter++] = new Point2D.Double(c.x, c.y);
		}
		return layout;
	}
	
	
	/**
	 * A node is created only for the first occurrence of an identifier and copies that network's
	 * realizer; an edge is added only when no edge exists in either direction between the two
	 * aggregated nodes.
	 */
	private void updateAggGraph(Network net, Graph2D aggGraph, String identifierAttribute){
				
		final AttributeInterface<Node> nameAttr = net.getNodeAttributeManager().getAttribute(identifierAttribute);
		final Graph2D graph = net.getGraph2D();
		
		for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			final Node v = nc.node();
			final Object nodeName = nameAttr.get(v);
			if (!map.containsKey(nodeName)) {
				Node newCurrentNode = aggGraph.createNode();
				map.put(nodeName, newCurrentNode);
				aggGraph.setRealizer(newCurrentNode, graph.getRealizer(v)
						.createCopy());
				logger.debug("Found new node (" + nodeName + ")");
			}
		}
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			final Edge edge = ec.edge();
			final Node source = map.get(nameAttr.get(edge.source()));
			final Node target = map.get(nameAttr.get(edge.target()));
			// no parallel edges between two nodes
			if (!aggGraph.containsEdge(source,target)
					&& !aggGraph.containsEdge(target, source)) {
				aggGraph.createEdge(source, target);
				logger.debug("Found new edge ("
						+ map.get(nameAttr.get(edge.source())) + "->"
						+ map.get(nameAttr.get(edge.target())) + ")");
			}
		}	
		
	}
	
	
	/**
	 * Only getNumberOfIterations and getUniformEdgeCosts report values, both set by
	 * createAggregationGraph; the other caller methods return null, 0 or false.
	 */
	@Override
	public Network getActiveNetwork() {
		return null;
	}

	@Override
	public AttributeInterface<Edge> getAttributeInterface() {
		return null;
	}

	@Override
	public AttributeInterface<Node> getCentralities() {
		return null;
	}

	@Override
	public double getMaxInterpolationValue() {
		return 0;
	}

	@Override
	public double getMinInterpolationValue() {
		return 0;
	}

	@Override
	public int getNumberOfIterations() {
		return numberOfIter;
	}

	@Override
	public List<StressTermObject> getTermList() {

		return null;
	}

	@Override
	public double getUniformEdgeCosts() {
		return uniformEdgeLength;
	}

	@Override
	public boolean hasFixedXCoords() {
		return false;
	}

	@Override
	public boolean hasFixedYCoords() {
		return false;
	}

	@Override
	public boolean interpolateMinMax() {
		return false;
	}

	@Override
	public boolean useProcrustes() {
		return false;
	}
	
	/**
	 * For MAXIMAL_FINITE and INTERPOLATION it returns the internal table itself, not a copy; the
	 * constant options fill a new matrix, diagonal included, e.g. 10 nodes with CONSTANT_N gives
	 * 10 everywhere.
	 */
	public double[][] getInfDistReplacement(int indexGraph) {
		int nodesLength = aggGraph.nodeCount();
		double[][] infDistReplacement = new double[nodesLength][nodesLength];
		double totalMaxDist = 0.0;
		switch (infDistOption) {
			case MAXIMAL_FINITE:					
				// biggest finite distance found for defined dyad in any graph, already increased by INFINITE_DISTANCE_INCREMENT
				infDistReplacement = m_maxFiniteDist;
				break;
			case INTERPOLATION:
				infDistReplacement = m_interpolateFiniteDist[indexGraph];
				break;
			case CONSTANT_N:
				// set Dists with infinite distances to CONSTANT_N
				totalMaxDist = (nodesLength - 1) + INFINITE_DISTANCE_INCREMENT;
				for(int i = 0; i < nodesLength; i++){
					Arrays.fill(infDistReplacement[i], totalMaxDist);
				}				
				break;
			case CONSTANT_SQRTN:
				totalMaxDist = Math.sqrt(nodesLength) + INFINITE_DISTANCE_INCREMENT;		
				for(int i = 0; i < nodesLength; i++){
					Arrays.fill(infDistReplacement[i], totalMaxDist);
				}				
				break;			
		}
		return infDistReplacement;
	}
	
	/**
	 * Returns a 3D array with shortest distances for all node pairs for all given graphs 
	 * 
	 * @return 3D shortest distances array
	 */
	public double[][][] getDists() {
		// Returns the internal array, indexed [network][i][j], with positive infinity on the
		// diagonal and for missing or disconnected dyads.
		return m_Dists;
	}
	
	/**
	 * Read while the weights are built in createAggregationGraph.
	 */
	public void setAggWeightOption(AGG_WEIGHT_OPTION aggWeightOption) {
		this.aggWeightOption = aggWeightOption;
	}

	/**
	 * Read by createAggregationGraph, getReplacedDistance and getInfDistReplacement; switching it
	 * to MAXIMAL_FINITE or INTERPOLATION after a run leaves the matching table null until the next
	 * run.
	 */
	public void setInfDistOption(INF_DIST_OPTION infDistOption) {
		this.infDistOption = infDistOption;
	}



}
