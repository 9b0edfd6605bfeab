package de.caldenia.visualization.layout.stress.dynamic;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkCollectionAdapter;
import de.caldenia.collections.NetworkSet;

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
import org.calderio.graphml.h.NodeMap;

/**
 * Class for pre-calculation of the stress distance function of a network
 * collection. This represents the values dij in the Stress formula.
 * 
 */
public class CollectionDistanceManager {

	private static final Logger logger = Logger.getLogger(CollectionDistanceManager.class);

	private static final double UNDEFINED_DISTANCE = Double.POSITIVE_INFINITY;

	private static final double INFINITE_DISTANCE_INCREMENT = 1;

	private final NetworkCollection networkCollection;

	private final List<Network> networkList;

	// attribute name of the id
	private final String idAttributeName;

	// aggregation graph with all nodes and edges of the whole network, temporal
	// duplicates of nodes are merged
	private final Graph2D aggregationGraph;

	// number of nodes in aggregation graph
	private final int N;

	// Dists[t][i][j] == d_st (distance of dyad i,j in network graph s at time
	// t), {Double.POSITIVE_INFINITY} if no path exists
	private final double[][][] m_Dists;

	private final HashMap<Object, Node> collectionIDtoAggNodesMap;

	// nodemap name for Aggregation graph
	public static final String AGG_NODES_TO_ID_MAP = "AGG_NODES_TO_ID";

	/**
	 * This Enum is for modelling the different options to the modelling of
	 * graphs that are (dis)connected over time (distance undefined)
	 * 
	 */
	public enum INF_DIST_OPTION {
		// infinite distance replacement of N+1 (constant function with the number
		// of nodes in the aggregated network graph plus one).
		CONSTANT_N,
		// infinite distance replacement of ~sqrt(N)+1
		CONSTANT_SQRTN,
		// the maximum length of the shortest paths between every pair of nodes
		// over the whole graph series is used as replacement distance (like for
		// CONSTANT_N but less constant)
		MAXIMAL_FINITE,
		// The replacement distance is interpolated between the nearest finite
		// distances (temporally), and a distance to infinity is
		// +INFINITE_DISTANCE_INCREMENT compaired to the interpolated distance.
		// Should this not exist (for dyads that are disconnected for the entire
		// graph series), the value for CONSTANT_SQRTN is taken
		INTERPOLATION
	};

	private double[][] m_maxFiniteDist = null;

	private double[][][] m_interpolateFiniteDist = null;

	private double[][] m_distanceMean;

	private double[][] m_distanceStdDev;

	private boolean m_maxFiniteDistCalculated = false;

	private boolean m_interpolateFiniteDistCalculated = false;

	private boolean m_distanceMeanCalculated = false;

	private boolean m_distanceStdDevCalculated = false;

	private INF_DIST_OPTION infDistOption;

	private NetworkCollectionAdapter nca;

	private boolean collectionValid = true;

	/**
	 * Constructor for a collection distance manager, initialises the stress
	 * distance function with the default infinite distance replacement
	 * {@link CollectionDistanceManager.INF_DIST_OPTION}.
	 * 
	 * @param collection
	 *          network collection to calculate the distances for
	 */
	public CollectionDistanceManager(NetworkCollection collection) {
		this(collection, INF_DIST_OPTION.INTERPOLATION);
	}

	/**
	 * Constructor for a collection distance manager, initialises the stress
	 * distance function with a specific infinite distance replacement
	 * {@link CollectionDistanceManager.INF_DIST_OPTION}.
	 * 
	 * @param networkCollection
	 *          collection to calculate the distances for
	 * @param infDistOption
	 *          the option to calculate infinite distances replacement
	 */
	public CollectionDistanceManager(final NetworkCollection networkCollection, INF_DIST_OPTION infDistOption) {
		this.networkCollection = networkCollection;
		initNCA();

		this.networkList = networkCollection.getNetworks();

		this.infDistOption = infDistOption;
		idAttributeName = networkCollection.getAttribute();

		collectionIDtoAggNodesMap = new HashMap<Object, Node>();
		aggregationGraph = new Graph2D();
		// The map is registered before aggregation because updateAggGraph writes each new node's
		// id into it.
		aggregationGraph.addDataProvider(AGG_NODES_TO_ID_MAP, aggregationGraph.createNodeMap());

		for (Network g : networkList) {
			updateAggGraph(g);

		}

		// N is fixed once all networks are aggregated; every matrix in this class is N by N.
		N = aggregationGraph.nodeCount();

		// All distances are computed eagerly here; the replacement, mean and deviation matrices
		// are computed on first use and cached.
		m_Dists = new double[networkList.size()][N][N];

		calculateDistances();
	}

	private void initNCA() {
		nca = new NetworkCollectionAdapter() {

			@Override
			public void attributeChanged(NetworkCollection nc) {
				// The listeners only mark the manager stale and never recompute; callers check
				// isValidForCollection.
				if (nc == networkCollection) {
					collectionValid = false;
				}
			}

			@Override
			public void networkAdded(NetworkSet networkSet, Network networkAdded) {
				if (networkSet == networkCollection) {
					collectionValid = false;
				}
			}

			@Override
			public void networkRemoved(NetworkSet networkSet, Network removedNetwork) {
				if (networkSet == networkCollection) {
					collectionValid = false;
				}
			}
		};
		networkCollection.addNetworkCollectionListener(nca);
	}

	/**
	 * Removing the listener stops the collection from keeping a reference to this manager.
	 */
	public void dispose() {
		networkCollection.removeNetworkCollectionListener(nca);
	}

	// update aggregation graph: If node of Graph g is already in the aggregation
	// Graph do nothing, else add node as new node to the aggregation graph.
	// Edges not yet present (in either direction) are added as well.
	private void updateAggGraph(Network g) {
		AttributeInterface nodeIDs = (AttributeInterface) g.getNodeAttributeManager().getAttribute(idAttributeName);
		Graph2D grD2 = g.getGraph2D();
		for (NodeCursor nc = grD2.nodes(); nc.ok(); nc.next()) {
			Object nodeID = nodeIDs.get(nc.node());
			if (!collectionIDtoAggNodesMap.containsKey(nodeID)) {
				Node newAgg = aggregationGraph.createNode();
				collectionIDtoAggNodesMap.put(nodeID, newAgg);
				((NodeMap) aggregationGraph.getDataProvider(AGG_NODES_TO_ID_MAP)).set(newAgg, nodeID);
				aggregationGraph.setRealizer(newAgg, grD2.getRealizer(nc.node()).createCopy());
				logger.debug("Found new node (" + nodeID + ")");
			}
		}
		for (EdgeCursor ec = grD2.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			// The node loop above has already registered every id of this network, so both lookups
			// find a node.
			Node source = collectionIDtoAggNodesMap.get(nodeIDs.get(e.source()));
			Node target = collectionIDtoAggNodesMap.get(nodeIDs.get(e.target()));
			// Both directions are checked, so the aggregation graph keeps at most one edge per
			// unordered node pair.
			if (!aggregationGraph.containsEdge(source, target) && !aggregationGraph.containsEdge(target, source)) {
				aggregationGraph.createEdge(source, target);
				logger.debug("Found new edge (" + collectionIDtoAggNodesMap.get(nodeIDs.get(e.source())) + "->"
						+ collectionIDtoAggNodesMap.get(nodeIDs.get(e.target())) + ")");
			}
		}
	}

	// calculates ALL distances d_ij for each pair i, j in each graph g at time t
	private void calculateDistances() {
		// Initializes all distance to infinite
		for (int s = 0; s < networkList.size(); ++s) {
			for (int i = 0; i < N; ++i) {
				Arrays.fill(m_Dists[s][i], Double.POSITIVE_INFINITY);
			}
		}
		// calculate all pair distances of each network
		for (Network g : networkList) {
			// t is the first position of g in the list, so it matches the first index of m_Dists.
			int t = networkList.indexOf(g);
			AttributeInterface nodeIDs = (AttributeInterface) g.getNodeAttributeManager().getAttribute(idAttributeName);
			Graph2D grD2 = g.getGraph2D();
			int nv = grD2.nodeCount();
			double[][] pathDists = new double[nv][nv];
			ShortestPaths.computeAllPairsDistances(grD2, false, ShortestPaths.uniformCosts(grD2), pathDists);
			Node[] nodes = grD2.getNodeArray();
			// Only pairs with j > i are written, so the diagonal m_Dists[t][i][i] stays infinite,
			// as do all dyads with a node absent from network t.
			for (int i = 0; i < nv; ++i) {
				for (int j = i + 1; j < nv; ++j) {
					int ni = collectionIDtoAggNodesMap.get(nodeIDs.get(nodes[i])).index();
					int nj = collectionIDtoAggNodesMap.get(nodeIDs.get(nodes[j])).index();
					this.m_Dists[t][ni][nj] = pathDists[i][j];
					this.m_Dists[t][nj][ni] = pathDists[i][j];
				}
			}
		}
	}

	/**
	 * Get the replacement value for an infinite distance d_ij in a graph g at
	 * time t, depending on {@link CollectionDistanceManager.INF_DIST_OPTION}
	 * 
	 * @param t
	 *          time of graph
	 * @param i
	 *          first node index
	 * @param j
	 *          second node index
	 * @return replacement distance for infinite distance
	 */
	public double getReplacementDistance(int t, int i, int j) {
		double repl = 0.0;
		switch (infDistOption) {
		case MAXIMAL_FINITE:
			if (!m_maxFiniteDistCalculated) {
				calculateMaxFiniteDists();
			}
			repl = m_maxFiniteDist[i][j];
			break;
		case INTERPOLATION:
			if (!m_interpolateFiniteDistCalculated) {
				calculateInterpolatedFiniteDists();
			}
			repl = m_interpolateFiniteDist[t][i][j];
			break;
		case CONSTANT_N:
			// N - 1 + 1 equals N; with 10 aggregated nodes the replacement is 10.
			repl = N - 1 + INFINITE_DISTANCE_INCREMENT;
			break;
		case CONSTANT_SQRTN:
			// With 16 aggregated nodes the replacement is 4 + 1 = 5.
			repl = Math.sqrt(N) + INFINITE_DISTANCE_INCREMENT;
			break;
		}
		return repl;
	}

	/**
	 * Get the distance of dyad (i,j) at time t, using the replacement distance if
	 * it is infinite, multiplied by the given scale
	 * 
	 * @param t
	 *          time of graph
	 * @param i
	 *          first node index
	 * @param j
	 *          second node index
	 * @param scaleDist
	 *          factor the distance is multiplied with
	 * @return adjusted distance
	 */
	public double getAdjustedDistance(int t, int i, int j, double scaleDist) {
		// POSITIVE_INFINITY marks a dyad with no path at time t.
		if (m_Dists[t][i][j] != Double.POSITIVE_INFINITY) {
			return m_Dists[t][i][j] * scaleDist;
		}
		return getReplacementDistance(t, i, j) * scaleDist;
	}

	public void getAdjustedDistancesForNetwork(Network g, int t, double scaleDist, double[][] dijS, double[][] squaredDij) {
		// The network at position t of the collection must be g, otherwise
		// IllegalArgumentException is thrown.
		if (!networkCollection.getNetwork(t).equals(g)) {
			throw new IllegalArgumentException("given network " + g + " and given time " + t + "do not fit");
		}
		Graph2D graph = g.getGraph2D();
		for (Node u : graph.getNodeArray()) {
			for (Node v : graph.getNodeArray()) {
				// dijS and squaredDij are indexed by u.index() and v.index() of g's own nodes, while
				// distances are looked up through getIndex in the aggregation graph.
				int uIndex = u.index();
				int vIndex = v.index();
				if (uIndex != vIndex) {
					double adjustedDistance = getAdjustedDistance(t, getIndex(g, u), getIndex(g, v), scaleDist);
					dijS[uIndex][vIndex] = adjustedDistance;
					dijS[vIndex][uIndex] = adjustedDistance;
					// squaredDij holds the inverse square of the distance; a distance of 2 stores
					// 0.25.
					squaredDij[uIndex][vIndex] = 1.0 / (adjustedDistance * adjustedDistance);
					squaredDij[vIndex][uIndex] = 1.0 / (adjustedDistance * adjustedDistance);
				}
			}
		}
	}

	// calculates interpolated distances for disconnected dyads
	private void calculateInterpolatedFiniteDists() {
		if (!m_interpolateFiniteDistCalculated) {
			int numGraphs = m_Dists.length;
			// -1 and numGraphs are sentinels meaning no finite distance exists at or before, or at
			// or after, time k.
			int[][][] prevFiniteDist = new int[numGraphs][N][N];
			int[][][] nextFiniteDist = new int[numGraphs][N][N];
			m_interpolateFiniteDist = new double[numGraphs][N][N];
			for (int k = 0; k < numGraphs; ++k) {
				for (int i = 0; i < N; ++i) {
					Arrays.fill(prevFiniteDist[k][i], -1);
					Arrays.fill(nextFiniteDist[k][i], numGraphs);
				}
			}
			for (int k = 0; k < numGraphs; ++k) {
				for (int i = 0; i < N; ++i) {
					for (int j = 0; j < N; ++j) {
						if (m_Dists[k][i][j] != Double.POSITIVE_INFINITY) {
							prevFiniteDist[k][i][j] = k;
						} else if (k != 0) {
							prevFiniteDist[k][i][j] = prevFiniteDist[k - 1][i][j];
						}
						// The backward sweep shares this loop; revK counts down from numGraphs -
						// 1, so nextFiniteDist[revK + 1] is already filled when revK is read.
						int revK = numGraphs - k - 1;
						if (m_Dists[revK][i][j] != Double.POSITIVE_INFINITY) {
							nextFiniteDist[revK][i][j] = revK;
						} else if (revK != numGraphs - 1) {
							nextFiniteDist[revK][i][j] = nextFiniteDist[revK + 1][i][j];
						}
					}
				}
			}
			for (int k = 0; k < numGraphs; ++k) {
				for (int i = 0; i < N; ++i) {
					for (int j = 0; j < N; ++j) {
						int prev = prevFiniteDist[k][i][j];
						int next = nextFiniteDist[k][i][j];
						// both previous and next distance are infinite, replacement value
						// is same as CONSTANT_SQRTN
						if (prev == -1 && next == numGraphs) {
							m_interpolateFiniteDist[k][i][j] = Math.sqrt(N) + INFINITE_DISTANCE_INCREMENT;
						}
						// previous distance is infinite, use next distance plus +1
						else if (prev == -1 && next != numGraphs) {
							m_interpolateFiniteDist[k][i][j] = m_Dists[next][i][j] + INFINITE_DISTANCE_INCREMENT;
						}
						// next distance is infinite, use previous distance plus +1
						else if (prev != -1 && next == numGraphs) {
							m_interpolateFiniteDist[k][i][j] = m_Dists[prev][i][j] + INFINITE_DISTANCE_INCREMENT;
						}
						// distance is infinite, interpolate between previous and next value +1
						else if (m_Dists[k][i][j] == Double.POSITIVE_INFINITY) {
							// Example: prev = 2, next = 6, k = 3 gives rel_dist = 0.25; with
							// distances 2 at time 2 and 4 at time 6, the value is 0.75*2 + 0.25*4
							// + 1 = 3.5.
							double rel_dist = (double) (k - prev) / (double) (next - prev);
							m_interpolateFiniteDist[k][i][j] = ((1 - rel_dist) * m_Dists[prev][i][j] + (rel_dist) * m_Dists[next][i][j])
									+ INFINITE_DISTANCE_INCREMENT;
						}
						// distance is finite, +1
						else {
							// Finite entries also get +1 here, but getAdjustedDistance reads this
							// matrix only for infinite distances.
							m_interpolateFiniteDist[k][i][j] = m_Dists[k][i][j] + INFINITE_DISTANCE_INCREMENT;
						}
					}
				}
			}
			m_interpolateFiniteDistCalculated = true;
		}
	}

	// maximal distance between all pairs, taken across all graphs of this series
	private void calculateMaxFiniteDists() {
		if (!m_maxFiniteDistCalculated) {
			m_maxFiniteDist = new double[N][N];
			for (int k = 0; k < m_Dists.length; ++k) {
				for (int i = 0; i < N; ++i) {
					for (int j = 0; j < N; ++j) {
						if (i != j) {
							if (m_Dists[k][i][j] != Double.POSITIVE_INFINITY) {
								m_maxFiniteDist[i][j] = Math.max(m_Dists[k][i][j] + INFINITE_DISTANCE_INCREMENT, m_maxFiniteDist[i][j]);
							}
						}
					}
				}
			}
			// for pairs that never occur, fall back to constant
			int alwaysDisconnected = 0;
			for (int i = 0; i < N; ++i) {
				for (int j = 0; j < N; ++j) {
					// Every finite distance stores at least d + 1 >= 1, so 0.0 left here means the
					// dyad was never connected.
					if (i != j && m_maxFiniteDist[i][j] == 0.0) {
						// This is N - 1 + 1 = N, the same value as CONSTANT_N.
						m_maxFiniteDist[i][j] = N - 1 + INFINITE_DISTANCE_INCREMENT;
						alwaysDisconnected++;
					}
				}
			}
			logger.debug("Number of dyads that are always disconnected: " + alwaysDisconnected);
			m_maxFiniteDistCalculated = true;
		}
	}

	// mean distance for each pair i,j over time
	private void calculateDyadDistanceMean() {
		if (!m_distanceMeanCalculated) {
			m_distanceMean = new double[N][N];
			for (int i = 0; i < N; ++i) {
				for (int j = 0; j < N; ++j) {
					if (i != j) {
						for (int k = 0; k < m_Dists.length; ++k) {
							double dist = m_Dists[k][i][j];
							if (dist == Double.POSITIVE_INFINITY) {
								// Infinite entries use the option current at the first call; the
								// mean is then cached.
								dist = getReplacementDistance(k, i, j);
							}
							m_distanceMean[i][j] += dist;
						}
						// Divides by the number of networks, so each time step counts once.
						m_distanceMean[i][j] = m_distanceMean[i][j] / m_Dists.length;
					}
				}
			}
			m_distanceMeanCalculated = true;
		}
	}

	// standard deviation of distance for each pair i,j over time
	private void calculateDyadDistanceStandardDeviation() {
		if (!m_distanceStdDevCalculated) {
			// The deviation needs the mean, so the mean is computed first.
			if (!m_distanceMeanCalculated) {
				calculateDyadDistanceMean();
			}
			m_distanceStdDev = new double[N][N];
			for (int i = 0; i < N; ++i) {
				for (int j = 0; j < N; ++j) {
					for (int k = 0; k < m_Dists.length; ++k) {
						double dist = m_Dists[k][i][j];
						if (dist == Double.POSITIVE_INFINITY) {
							dist = getReplacementDistance(k, i, j);
						}
						m_distanceStdDev[i][j] += Math.pow(m_distanceMean[i][j] - dist, 2);
					}
					// Divides by the number of networks, giving the population standard deviation.
					m_distanceStdDev[i][j] = Math.sqrt(m_distanceStdDev[i][j] / m_Dists.length);
				}
			}
			m_distanceStdDevCalculated = true;
		}
	}

	/**
	 * This method returns the matrix of replacement distances for a graph at a
	 * certain time, according to the type in
	 * {@link CollectionDistanceManager.INF_DIST_OPTION}.
	 * 
	 * @param t
	 *          time to get distances for
	 * @return replacement distances for all dyads
	 */
	public double[][] getInfDistReplacement(int t) {
		double replacementDist = 0.0;
		double[][] matrix = new double[N][N];
		switch (infDistOption) {
		case MAXIMAL_FINITE:
			if (!m_maxFiniteDistCalculated) {
				calculateMaxFiniteDists();
			}
			// Returns the cached matrix itself, so writes by the caller change later replacement
			// values.
			matrix = m_maxFiniteDist;
			break;
		case INTERPOLATION:
			if (!m_interpolateFiniteDistCalculated) {
				calculateInterpolatedFiniteDists();
			}
			// Returns the cached row for time t itself, not a copy.
			matrix = m_interpolateFiniteDist[t];
			break;
		case CONSTANT_N:
			// Fresh matrices are filled only for the constant options.
			replacementDist = N - 1 + INFINITE_DISTANCE_INCREMENT;
			for (int i = 0; i < N; ++i) {
				Arrays.fill(matrix[i], replacementDist);
			}
			break;
		case CONSTANT_SQRTN:
			replacementDist = Math.sqrt(N) + INFINITE_DISTANCE_INCREMENT;
			for (int i = 0; i < N; ++i) {
				Arrays.fill(matrix[i], replacementDist);
			}
			break;
		}
		return matrix;

	}

	/**
	 * Get map between the different graph node ids and the aggregation graph
	 * nodes
	 * 
	 * @return map from node ids to nodes of the aggregation graph
	 */
	public HashMap<Object, Node> getMap() {
		// Returns the live map that this manager uses for its lookups.
		return collectionIDtoAggNodesMap;
	}

	/**
	 * Get the index the aggregation graph has for the given node v in the given
	 * network graph g
	 * 
	 * @param g
	 *          given network graph
	 * @param v
	 *          given node of that network
	 * @return index in the aggregation graph
	 */
	public int getIndex(Network g, Node v) {
		AttributeInterface nodeIDs = (AttributeInterface) g.getNodeAttributeManager().getAttribute(idAttributeName);
		// The node's id must already be in the aggregation; an unknown id makes this call throw
		// NullPointerException.
		return collectionIDtoAggNodesMap.get(nodeIDs.get(v)).index();
	}

	/**
	 * Get distance matrix for all graphs in this collection
	 * 
	 * @return Dists[t][i][j] == d(st), the distance of dyad (i,j) at time t
	 */
	public double[][][] getDists() {
		return m_Dists;
	}

	/**
	 * Get distance matrix, holding the mean of all distances for all node pairs
	 * [i,j] across all networks
	 * 
	 * @return matrix of distance means
	 */
	public double[][] getDistanceMean() {
		if (!m_distanceMeanCalculated) {
			calculateDyadDistanceMean();
		}
		return m_distanceMean;
	}

	/**
	 * Get distance matrix, holding the standard deviation of all distances for all
	 * node pairs [i,j] across all networks
	 * 
	 * @return matrix of distance standard deviations
	 */
	public double[][] getDistanceStdDev() {
		if (!m_distanceStdDevCalculated) {
			calculateDyadDistanceStandardDeviation();
		}
		return m_distanceStdDev;
	}

	/**
	 * Get aggregation graph, that is a graph that always holds the same structure
	 * of nodes, independent to the time where that node is present in a graph of
	 * this series
	 * 
	 * @return aggregation graph
	 */
	public Graph2D getAggregationGraph() {
		return aggregationGraph;
	}

	/**
	 * Get used option for infinite distances, default is INTERPOLATION
	 * 
	 * @return option to treat infinite distances
	 */
	public INF_DIST_OPTION getInfDistOption() {
		return infDistOption;
	}

	/**
	 * Set the option for infinite distance in the creating of the distance matrix
	 * d_ij in the Stress formula
	 * 
	 * @param infDistOption
	 *          the infinite distance option to set
	 */
	public void setInfDistOption(INF_DIST_OPTION infDistOption) {
		this.infDistOption = infDistOption;
	}

	public boolean isValidForCollection(NetworkSet networks) {
		// Identity comparison: only the exact collection given to the constructor matches, and
		// only until it reports a change.
		return networks == networkCollection && collectionValid;
	}
}
