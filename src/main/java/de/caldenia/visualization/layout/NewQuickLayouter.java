/*
 * Computes a two-dimensional graph layout by combining pivot-based multidimensional scaling with
 * stress minimization, then writes node centers back to the graph. doLayout handles each connected
 * component with more than one node. A component for which MDSCore finds a rooted path is laid out
 * directly. Any other component gets pivot distances from MDSCore, which feed both the weighted
 * stress terms and the initial pivot MDS coordinates. The per-node arrays, the term indices and
 * the P2D list are all indexed by Node.index(), so positions and terms line up across the helper
 * methods.
 */
package de.caldenia.visualization.layout;

import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress.StressCore;
import de.caldenia.visualization.layout.stress.StressTerm;
import de.caldenia.visualization.layout.stress.Term;
import de.caldenia.visualization.layout.stress.TermBlock;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.ComponentLayouter;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

public class NewQuickLayouter implements Layouter {
	
	private static final int DEFAULT_RELAXED_ITER_COUNT = 25;
	private static final int DEFAULT_PARALLEL_ITER_COUNT = 60;
	private static final int DEFAULT_SERIAL_ITER_COUNT = 15;
	private static final double INITIAL_EDGE_COSTS = 1;
	
	
	/**
	 * Limit on breadth-first neighbour votes per non-pivot node; it stays 0 until
	 * setNumerofNearestNeighbors is called.
	 */
	private int m_numberOfNearestNeigbors;
	/**
	 * Target average edge length used by scaleLayoutToAvgEdgeLength.
	 */
	private double m_edgeCosts = INITIAL_EDGE_COSTS;
	/**
	 * Starts at MDSCore's own pivot count and is passed to getPivotDistanceMatrix on each
	 * doLayout.
	 */
	private int m_numberOfPivots;
	/**
	 * Recreated with seed 0 on every doLayout, so neighbour shuffles repeat identically for the
	 * same graph.
	 */
	private Random m_rand;

	private final StressCore m_core = new StressCore();
	private final MDSCore m_pivotMDS;
	
	
	public NewQuickLayouter() {
		m_core.setShuffleNodeOrder(true);
		m_pivotMDS = new MDSCore();
		m_numberOfPivots = m_pivotMDS.getNumberOfPivots();
	}
	
	public void setNumberOfPivots(int numberOfPivots) {
		m_numberOfPivots = numberOfPivots;
	}
	
	public void setEdgeCosts(double edgeCosts) {
		m_edgeCosts = edgeCosts;
	}
	
	public void setNumerofNearestNeighbors(int numberOfNearestNeigbors) {
		m_numberOfNearestNeigbors = numberOfNearestNeigbors;
	}
	


	@Override
	public void doLayout(LayoutGraph graph) {
		// A fixed seed keeps the breadth-first tie order, and therefore the layout, reproducible
		// between runs.
		m_rand = new Random(0);
		double[] edgeWeights = new double[graph.edgeCount()];
		double[][] layoutCoords = new double[graph.nodeCount()][2];
		HashMap<Node, Integer> pivotIndexMap = null;
		ArrayList<StressTerm> stressTerms = new ArrayList<StressTerm>(graph.nodeCount());
		
		Arrays.fill(edgeWeights, INITIAL_EDGE_COSTS);
		
		// Shared across components; this is fine because node indices of different components
		// never overlap.
		double[] pivotWeights = new double[graph.nodeCount()];
		
		for(NodeList group : GraphConnectivity.getNodeGroups(graph)) {
			if(group.size() > 1) {
				Node rootedPath = MDSCore.getRootedPath(graph, group);
				
				if(rootedPath != null) {
					m_pivotMDS.doPathLayout(rootedPath, edgeWeights, layoutCoords);
				} else {
					MDSCore.PivotDistanceMatrix pivotDistanceMatrix = m_pivotMDS.getPivotDistanceMatrix(graph, group, edgeWeights, m_numberOfPivots);
					final double[][] distanceMatrix = pivotDistanceMatrix.getDistanceMatrix();
					final int[] succPivotsIndices = pivotDistanceMatrix.getSuccPivotsIndices();
					pivotIndexMap = pivotDistanceMatrix.getPivoteNode2IndexMap();
					// A component smaller than the requested neighbour count caps the number of
					// breadth-first votes.
					int min = Math.min(m_numberOfNearestNeigbors, group.size());
					
					// Each pivot starts with weight 1 before createInflationWeights adds its share
					// from nearby non-pivots.
					for(int i = 0; i < succPivotsIndices.length; i++) {						
						pivotWeights[succPivotsIndices[i]] = 1;
					}
					
					createInflationWeights(group, pivotWeights, distanceMatrix, pivotIndexMap);
					
					NodeCursor cursor = group.cursor();
					
					while(cursor.ok()) {
						if(!pivotIndexMap.containsKey(cursor.node())) {
							// not a pivot node on which we do not have computed SSSP
							
							int nodeIndex = cursor.node().index();
							ArrayList<Term> votes = new ArrayList<Term>(succPivotsIndices.length + min);
							addPivotVotes(distanceMatrix, succPivotsIndices, nodeIndex, votes, pivotWeights);
							addNearestNeighborVotes(cursor.node(), pivotIndexMap, min, graph.nodeCount(), votes);
							stressTerms.add(new StressTerm(nodeIndex, new TermBlock(TermBlock.BLOCK_TYPE.QUALITY, 1, votes)));
						}
						
						cursor.next();
					}
					
					// Each pivot gets terms to every other node of its component, because its
					// distance row was fully computed.
					for(Node pivot : pivotIndexMap.keySet()) {
						ArrayList<Term> votes = new ArrayList<Term>(group.size() - 1);
						NodeCursor nodeCursor = group.cursor();

						while(nodeCursor.ok()) {
							int nodeIndex = nodeCursor.node().index();
							
							if(nodeIndex != pivot.index()) {
								double dist = distanceMatrix[pivotIndexMap.get(pivot)][nodeIndex];
								
								if(pivotIndexMap.containsKey(nodeCursor.node())) {
									// both pivot nodes
									votes.add(new Term(nodeIndex, dist, 1 / (dist * dist)));
								} else {
									// pivot and non pivot node
									votes.add(new Term(nodeIndex, dist, pivotWeights[pivot.index()] / (dist * dist)));
								}
							}
							
							nodeCursor.next();
						}
						
						stressTerms.add(new StressTerm(pivot.index(), new TermBlock(TermBlock.BLOCK_TYPE.QUALITY, 1, votes)));
					}
					
					// The pivot MDS fills layoutCoords for this component; these become the
					// starting positions for stress minimization.
					m_pivotMDS.pivotMDS(graph, group, pivotDistanceMatrix.getDistanceMatrix(), layoutCoords);
				}
			}
		}
		
		ArrayList<P2D> p2DLayout = Helper4Layouts.getP2DLayout(layoutCoords);
		m_core.setPositions(p2DLayout);
		m_core.setStressTerms(stressTerms);
		
		// Three passes run in order: serial updates, then relaxed parallel updates, then plain
		// parallel updates, each for a fixed iteration count.
		m_core.setUpdateStyle(StressCore.UPDATE_STYLE.SERIAL);
		m_core.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT, DEFAULT_SERIAL_ITER_COUNT, false);
		System.out.println("Relaxed");		
		m_core.setUpdateStyle(StressCore.UPDATE_STYLE.PARALLEL);
		m_core.useRelaxedUpdate(true);
		m_core.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT, DEFAULT_RELAXED_ITER_COUNT, false);
		System.out.println("Parallell");
		
		m_core.useRelaxedUpdate(false);
		m_core.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT, DEFAULT_PARALLEL_ITER_COUNT, false);
		
		// Scaling must happen before setLayout, because setLayout copies the P2D positions into
		// the graph.
		scaleLayoutToAvgEdgeLength(p2DLayout, graph.edges());
		setLayout(p2DLayout, graph);		
		// Clearing the core and the term list leaves nothing behind for the next doLayout call on
		// this instance.
		m_core.clear();
		stressTerms.clear();
		
		// Runs after the centers are set so that ComponentLayouter arranges the laid-out
		// components relative to each other.
		new ComponentLayouter().doLayout(graph);
		
		// no pivots exist if every component was trivial or a path
		if(pivotIndexMap != null) {
			// pivotIndexMap is overwritten per component, so only the pivots of the last non-path
			// component handled here are colored.
			for(Node pivot : pivotIndexMap.keySet()) {
				((Graph2D) graph).getRealizer(pivot).setFillColor(Color.red);
			}
		}
		
		System.out.println("finished");
	}

	/**
	 * Appends one term per non-pivot node found in breadth-first order, with its hop count as
	 * distance and weight 1/h². For example, a neighbour two hops away gets distance 2 and weight
	 * 0.25. Pivot nodes are still traversed but get no vote.
	 */
	private void addNearestNeighborVotes(Node startNode, HashMap<Node, Integer> pivotIndexMap, int maxCount, int nodeCount, ArrayList<Term> votes) {
		// BFS, stops as soon as maxCount non-pivot nodes have been found
		LinkedList<Node> queue = new LinkedList<Node>();
		queue.addFirst(startNode);
		double[] dist = new double[nodeCount];
		// 0 marks an unvisited node, so the start is set to 1. A node h hops away is stored as
		// h + 1 and gets target distance h, e.g. 1 for a direct neighbour.
		dist[startNode.index()] = 1;
		int found = 0;
		
		while(!queue.isEmpty()) {
			Node current = queue.removeFirst();
			double currentDist = dist[current.index()] + 1;
			// Shuffling decides which nodes at the same hop distance are counted first when
			// maxCount cuts the search short.
			for(Node neighbor : getShuffeledNeighborhood(current.neighbors())) {
				int neighborIndex = neighbor.index();
				
				if(dist[neighborIndex] == 0) {
					dist[neighborIndex] = currentDist; 
					queue.addLast(neighbor);
					
					if(!pivotIndexMap.containsKey(neighbor)) {
						// only non-pivot are taken into account
						found++;
						votes.add(new Term(neighborIndex, currentDist - 1, 1/((currentDist - 1) * (currentDist - 1))));
						if(found == maxCount) {
							// BFS reaches k non-pivot nodes
							return;
						}
					}
				}
			}
		}
	}

	
	/**
	 * Row i of distances belongs to pivotIndices[i]. Each vote weight is the pivot's inflated
	 * weight divided by the squared distance: a pivot of weight 3.5 at distance 2 gives 0.875. The
	 * node itself is skipped if it is one of the pivots.
	 */
	private void addPivotVotes(double[][] distances, int[] pivotIndices, int nodeIndex, ArrayList<Term> votes, double[] pivotWeights) {
		for(int i = 0; i < pivotIndices.length; i++) {
			if(pivotIndices[i] != nodeIndex) {				
				votes.add(new Term(pivotIndices[i], distances[i][nodeIndex], pivotWeights[pivotIndices[i]] / (distances[i][nodeIndex] * distances[i][nodeIndex])));			
			}
		}
	}

	
	/**
	 * Each non-pivot node splits one unit of weight equally among its nearest pivots, adding it to
	 * pivotWeights. A node equally close to two pivots adds 0.5 to each, so pivots standing in for
	 * many nodes pull harder.
	 */
	private void createInflationWeights(NodeList group, double[] pivotWeights, double[][] distances, HashMap<Node, Integer> pivotIndexMap) {
		NodeCursor cursor = group.cursor();
		
		while(cursor.ok()) {
			int nodeIndex = cursor.node().index();
			LinkedList<Node> nearest = new LinkedList<Node>();
			double minDist = Double.POSITIVE_INFINITY;
			
			if(!pivotIndexMap.containsKey(cursor.node())) {
				// only non-pivots are divided
				for(Node pivot : pivotIndexMap.keySet()) {
					if(distances[pivotIndexMap.get(pivot)][nodeIndex] < minDist) {
						nearest.clear();
						nearest.add(pivot);
						minDist = distances[pivotIndexMap.get(pivot)][nodeIndex];
					} else 
						if(distances[pivotIndexMap.get(pivot)][nodeIndex] == minDist) {
							nearest.add(pivot);
						}
				}
				
				for(Node node : nearest) {
					pivotWeights[node.index()] += 1 / (double) nearest.size();
				}
				
				nearest.clear();
			}
			
			cursor.next();
		}
	}
	
	
	/**
	 * Copies the cursor into an array and shuffles it with m_rand. Arrays.asList is backed by the
	 * array, so the shuffle reorders the returned array itself.
	 */
	private Node[] getShuffeledNeighborhood(NodeCursor neighbors) {
		Node[] shuffeldNeighbors = new Node[neighbors.size()];
		int i = 0;
		
		while(neighbors.ok()) {
			shuffeldNeighbors[i++] = neighbors.node();
			neighbors.next();
		}
		
		Collections.shuffle(Arrays.asList(shuffeldNeighbors), m_rand);
		
		return shuffeldNeighbors;
	}


	/**
	 * The factor equals m_edgeCosts divided by the mean edge length. For example, 4 edges summing
	 * to 20 with an edge cost of 1 give a mean of 5 and a factor of 0.2.
	 */
	private void scaleLayoutToAvgEdgeLength(List<P2D> positions, EdgeCursor edges) {
		EdgeCursor ec = edges;
		double dist = 0;
		int edgeCounts = 0;
		
		while(ec.ok()) {
			Edge edge = ec.edge();
			
			// Self-loops have zero length and are left out of both the sum and the count.
			if(!edge.source().equals(edge.target())) {
				edgeCounts++;
				dist += positions.get(edge.source().index()).calcEuclDist(positions.get(edge.target().index()));
			}
			
			ec.next();
		}
		
		// without measurable edge lengths there is nothing to scale to
		if(edgeCounts == 0 || dist == 0) {
			return;
		}
		
		double factor = (edgeCounts * m_edgeCosts) / dist;
		
		for(P2D point : positions) {
			point.scale(factor);
		}
	}


	private void setLayout(List<P2D> positions, LayoutGraph graph) {
		NodeCursor nc = graph.nodes();
		
		while(nc.ok()) {
			Node node = nc.node();
			
			// The P2D list position matches node.index() because it was built from layoutCoords,
			// which is indexed the same way.
			graph.setCenter(node, positions.get(node.index()).convert2YPoint());
			
			nc.next();
		}
	}

	@Override
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

}
