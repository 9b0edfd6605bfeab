/*
 * Computes a 2D node layout by minimizing a sparse stress function in which each node is tied only
 * to nearby nodes and to a set of pivot nodes. doLayout optionally seeds positions with MDS, then
 * picks pivots, computes graph distances from every pivot, and assigns each node to a pivot
 * region. It then builds one stress term block per node, minimizes stress for a fixed number of
 * iterations, and writes the positions back. The pivots, distance rows and region arrays are
 * shared fields that later steps read by node index; clear drops them at the end of each run.
 */
package de.caldenia.visualization.layout.stress.sparse;

import de.caldenia.analysis.clustering.KMeansClustering;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.MDSLayouter;
import de.caldenia.visualization.layout.WPCAMDSLayouter;
import de.caldenia.visualization.layout.stress.P2D;
import de.caldenia.visualization.layout.stress.StressCore;
import de.caldenia.visualization.layout.stress.StressCoreLinearSystem;
import de.caldenia.visualization.layout.stress.StressTerm;
import de.caldenia.visualization.layout.stress.Term;
import de.caldenia.visualization.layout.stress.TermBlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * 
 * Implementation of a sparse stress model layout.
 *
 */
public class SparseStressLayouter implements Layouter {
	
	//stability constant
	private static final int STABILITY = 1;
	
	
	/**
	 * m_pivFromSelection takes pivots from the selected nodes instead of a sampler, m_wmds picks
	 * the WPCA MDS variant for seeding, and m_calcStress prints stress before and after the run.
	 */
	private boolean m_pivFromSelection,m_wmds,m_calcStress;
	
	protected int m_pivotCount;
	private int m_iterationCount;
	/**
	 * Uniform edge length used when no cost attribute is set; with an attribute, calcDistances and
	 * features overwrite it with the mean attribute cost.
	 */
	private double m_edgeCosts;
	private AttributeInterface<Edge> m_attrEdgeCosts;
	
	private PIVOT_STYLE m_pivotStyle;
	private REGION_INFLUENCE m_regionInfluence;
	private PIVOT_INFLUENCE m_pivotInfluence;
	
	private final MDSLayouter m_mds;
	private final WPCAMDSLayouter m_wpcamds;
	private StressCore m_stress;
	
	/**
	 * Maximum hop count explored by addNeighbors around each node.
	 */
	private int m_neighMaxDist;

	protected Node[] m_pivots;
	/**
	 * Per pivot index, the nodes assigned to that pivot's region.
	 */
	protected ArrayList<Node>[] m_nodesInRegion;
	/**
	 * Region (pivot index) of each node, indexed by node index.
	 */
	protected int[] m_nodeToRegion;
	
	/**
	 * Largest graph distance from each pivot to a node of its region.
	 */
	private double[] m_maxRegionDistance;
	
	/**
	 * m_pivotDistances[p][i] is the shortest-path distance from pivot p to the node with index i.
	 */
	double[][] m_pivotDistances;	
	
	/**
	 * For each node, how many nodes reached by its neighbor search share its region, not counting
	 * the node itself.
	 */
	private int[] m_neighborsInRegion;
	
	private StressCore.UPDATE_STYLE m_updateStyle;
	
	private boolean m_doMds,m_useCG;
		
	
	public enum PIVOT_STYLE {
		K_MEANS_LAYOUT,
		K_MEANS_DISTANCES,
		MIN_MAX,
		RANDOM,
		K_MEAN_DISTANCE_CLUSTER,
		K_MEAN_LAYOUT_CLUSTER,
		CONV_HULL_MINMAX,
		CONV_HULL_KMEANS,
		MIN_MAX_DISTANCE
	}
	
	/**
	 * FULL leaves addPivots at its default weight; DISTANCE_BASED and SMART replace it.
	 */
	public enum REGION_INFLUENCE {
		FULL,
		DISTANCE_BASED,//scale with distance VS. number of neighbors
		SMART
	}
	
	/**
	 * REGION_SIZE modes scale pivot weights by region size; BARYCENTER modes set the target
	 * distance between a pivot and its region nodes to zero.
	 */
	public enum PIVOT_INFLUENCE {
		DISTANCE,
		DISTANCE_BARYCENTER,
		REGION_SIZE,
		REGION_SIZE_BARYCENTER
	}
	
	
	public SparseStressLayouter() {
		m_mds = new MDSLayouter();
		m_wpcamds = new WPCAMDSLayouter();
	}
	
	/**
	 * Also forgets the edge cost attribute, so it must be set again before each doLayout.
	 */
	private void clear() {
		m_apsp = null;
		
		m_pivots = null;
		m_nodesInRegion = null;
		m_nodeToRegion = null;
		m_maxRegionDistance = null;
		m_attrEdgeCosts = null;
		m_pivotDistances = null;
		m_neighborsInRegion = null;
	}
	
	/**
	 * maximum distance of nodes added to the stress function together with a node
	 * all nodes with distance from the node that is greater than the parameter will not be part of
	 * the stress function
	 * @param d
	 */
	public void setNeighborDistance(int d) {
		m_neighMaxDist = d;
	}
	
	public void setUpdateStyle(StressCore.UPDATE_STYLE i) {
		m_updateStyle = i;
	}

	


	public void doMDS(boolean b) {
		m_doMds = b;
	}


	public void usePivotsFromSelection(boolean b) {
		m_pivFromSelection = b;
	}
	
	/**
	 * Uniform edge length; also the average edge length the start layout is scaled to.
	 */
	public void setEdgeCosts(double d) {
		m_edgeCosts = d;
	}
	
	public void calcStress(boolean b) {
		m_calcStress = b;
	}
	
	public void useWPCAMDS(boolean b) {
		m_wmds = b;
	}

	
	public void useCG(boolean b) {
		m_useCG = b;
	}
	
	public void setNumOfIterations(int i) {
		m_iterationCount = i;
	}
	
	/**
	 * Overwritten by the number of selected nodes when pivots come from the selection.
	 */
	public void setPivotCount(int count){
		m_pivotCount = count;
	}
	
	public void setRegionInfluence(REGION_INFLUENCE ri) {
		m_regionInfluence = ri;
	}
	
	public void setPivotStyle(PIVOT_STYLE ps) {
		m_pivotStyle = ps;
	}
	
	public void setPivotInfluence(PIVOT_INFLUENCE pi) {
		m_pivotInfluence = pi;
	}
	
	public void setAttrEdgeCosts(AttributeInterface<Edge> ai) {
		m_attrEdgeCosts = ai;
	}
	
	@Override
	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	@Override
	public void doLayout(LayoutGraph graph) {
		// Makes calcDistances compute only the pivot rows and makes addPivots use the region-size
		// weight instead of summing over all-pairs distances.
		all=false;
		long t = System.currentTimeMillis();
		if (m_calcStress) {
			System.out.print("Initial Stress:\t");
			if (m_attrEdgeCosts == null) {
				System.out.println(Helper4Layouts.calcStress(graph, m_edgeCosts));
			} else {
				System.out.println(Helper4Layouts.calcStress(graph, m_attrEdgeCosts));
			}
		}
		if (m_doMds) {
			// The MDS result only serves as the starting positions that stress minimization
			// refines.
			doMDS(graph);
		}
		// Must run before doStressLayout: the node terms read the pivots, distances and regions,
		// and with a cost attribute this step also replaces m_edgeCosts by the mean cost that
		// scaling and the neighbor search then use.
		calcStressRelatedData(graph);	
		doStressLayout(graph);
		createClustering(graph);
		
		if (m_calcStress) {
			System.out.print("Final Stress:\t       ");
			if (m_attrEdgeCosts == null) {
				System.out.println(Helper4Layouts.calcStress(graph, m_edgeCosts));
				
			} else {
				System.out.println(Helper4Layouts.calcStress(graph, m_attrEdgeCosts));
			}
		}
		clear();
		System.out.println("done\t"+((System.currentTimeMillis()-t)/1000.));
	}


	/**
	 * Stores each node's region index in the integer node attribute "clusters_fancy" of the active
	 * network.
	 */
	private void createClustering(LayoutGraph graph) {
		AttributeInterface ai = (AttributeInterface)
		Mediator.getInstance().
			getActiveNetwork().getNodeAttributeManager().
			createAttribute("clusters_fancy", AttributeStructure.AttributeType.Integer);

		for (int i=0; i < m_nodesInRegion.length; i++) {
			for (Node n : m_nodesInRegion[i]) {
				ai.setInt(n, i);
			}
		}
		
		// Runs after the region loop so that each pivot ends up marked with -1 instead of its
		// region index.
		for (Node n : m_pivots) {
			ai.setInt(n, -1);
		}
	}
	


	private void doMDS(LayoutGraph graph) {
		// The seeding MDS always uses 200 pivots regardless of m_pivotCount.
		int mdsPivots = 200;
		
		//calculate a good layout with MDS
		if (!m_wmds) {
			m_mds.setNumberOfPivots(mdsPivots);
			if (m_attrEdgeCosts == null) {
				m_mds.setEdgeLength(m_edgeCosts);
			} else {
				m_mds.setEdgeAttr(m_attrEdgeCosts);
			}
			m_mds.doLayout(graph);
			// Resets the shared MDS layouter's attribute so it does not carry over to a later run
			// that uses uniform lengths.
			m_mds.setEdgeAttr(null);
		} else {
			m_wpcamds.setNumberOfPivots(mdsPivots);
			m_wpcamds.setRandomEdges(0);
			m_wpcamds.setNumberOfEigenvalues(.05);
			
			if (m_attrEdgeCosts == null) {
				m_wpcamds.setEdgeLength(m_edgeCosts);
			} else {
				m_wpcamds.setEdgeAttr(m_attrEdgeCosts);
			}
			m_wpcamds.doLayout(graph);
			m_wpcamds.setEdgeAttr(null);
		}
	}



	/**
	 * Moves each node by a random offset in [-0.5, 0.5) per axis so that nodes at the same point
	 * get apart; the fixed seed makes the jitter the same on every run.
	 */
	private void removeOverlaps(LayoutGraph graph) {
		Random r = new Random(0);
		NodeCursor nc = graph.nodes();
		while (nc.ok()) {
			Node n = nc.node();
			double xoff = STABILITY*1*(r.nextDouble()-.5);
			double yoff = STABILITY*1*(r.nextDouble()-.5);
			graph.setCenter(n, xoff+graph.getCenterX(n),yoff+graph.getCenterY(n));
			nc.next();
		}		
	}
	
	
	/**
	 * Scales all coordinates about the origin so the mean edge length equals m_edgeCosts; for
	 * example a mean of 50 with m_edgeCosts 100 gives scale 2 and every coordinate doubles.
	 */
	private void scaleAvgEdgeLength(LayoutGraph graph) {
		double edgeCosts = graph.edgeCount();
		double before = 0;
		EdgeCursor ec = graph.edges();
		while (ec.ok()) {
			// Divides by the edge count inside the loop, so the sum is already the mean length.
			before += graph.getCenter(ec.edge().source()).distanceTo(graph.getCenter(ec.edge().target()))/edgeCosts;
			ec.next();
		}
		System.out.println("before\t"+before);
		double scale = m_edgeCosts/before;
		NodeCursor nc = graph.nodes();
		while (nc.ok()) {
			graph.setCenter(nc.node(), graph.getCenterX(nc.node())*scale, graph.getCenterY(nc.node())*scale);
			nc.next();
		}
		double after = 0;
		ec = graph.edges();
		while (ec.ok()) {
			after += graph.getCenter(ec.edge().source()).distanceTo(graph.getCenter(ec.edge().target()))/edgeCosts;
			ec.next();
		}
		System.out.println("after\t"+after);
	}



	private void doStressLayout(LayoutGraph graph) {
		if (m_useCG) {
			// The linear-system core is always run with parallel updates; the configured update
			// style applies only to the iterative core.
			m_stress = new StressCoreLinearSystem();
			m_stress.setUpdateStyle(StressCore.UPDATE_STYLE.PARALLEL);
		} else {
			m_stress = new StressCore();
			m_stress.setUpdateStyle(m_updateStyle);
		}
		
		//this removes overlapping nodes
		removeOverlaps(graph);
		//scale to the average edge length
		scaleAvgEdgeLength(graph);
		
		//read current positions
		P2D[] pos = calcP2DLayout(graph);
		
		
		calcPivotTerms(graph.nodeCount());
		
		ArrayList<StressTerm> nodeStress = calcNodeTerms(graph);
		
		ArrayList<StressTerm> stress = new ArrayList<StressTerm>(graph.nodeCount()+m_pivotCount);
		stress.addAll(nodeStress);
		
		// pos is handed to the core and read back by setLayout once minimization is done.
		m_stress.setPositions(pos);		
		m_stress.setStressTerms(stress);
		m_stress.setShuffleNodeOrder(true);
		
		// Stops after exactly m_iterationCount iterations rather than on a convergence test.
		m_stress.minimizeStress(StressCore.TERMINATION_CRITERIA.ITER_COUNT, m_iterationCount,false);
		
		setLayout(graph,pos);
		Mediator.getInstance().getActiveNetwork().getGraph2D();

	}



	private void setLayout(LayoutGraph graph, P2D[] p) {
		NodeCursor nc = graph.nodes();
		while (nc.ok()) {
			Node node = nc.node();
			graph.setCenter(node, p[node.index()].convert2YPoint());
			nc.next();
		}
	}



	/**
	 * Builds one block per node holding terms for its bounded neighborhood and for the pivots,
	 * keyed by the node's index.
	 */
	private ArrayList<StressTerm> calcNodeTerms(LayoutGraph graph) {
		ArrayList<StressTerm> ret = new ArrayList<StressTerm>(m_pivotCount);
		m_neighborsInRegion = new int[graph.nodeCount()];
		NodeCursor nc = graph.nodes();
		while (nc.ok()) {
			Node currentNode = nc.node();
			TermBlock block = new TermBlock(TermBlock.BLOCK_TYPE.QUALITY,1);
			addNeighbors(graph,currentNode,block);
			addPivots(graph.nodeCount(),currentNode,block);			
			ret.add(new StressTerm(currentNode.index(),block));
			nc.next();
		}
		return ret;
	}

	private boolean write=false;
	
	/**
	 * Adds one term per pivot other than n with target distance dist from n to that pivot; by
	 * default the weight is the region size over dist squared, e.g. 10 region nodes at distance 2
	 * give 10/4 = 2.5.
	 */
	protected void addPivots(int offset, Node n, TermBlock block) {
		write = all;
		int region = 2;
		for (int piv=0;piv<m_pivotCount;piv++) {
			if (n.equals(m_pivots[piv])) {
				continue;
			}
			double dist = m_pivotDistances[piv][n.index()];
			double weight = 0;
			if (!all) {
				weight = m_nodesInRegion[piv].size()/Math.pow(dist, 2.);
			} else {
				for (Node n2 : m_nodesInRegion[piv]) {
					if (n2.equals(n)) {
						continue;
					}
					if (m_apsp[n.index()][n2.index()] >= m_pivotDistances[piv][n2.index()]) {
						weight += 1./(m_apsp[n.index()][n2.index()]*m_apsp[n.index()][n2.index()]);
					}
					
				}
			}
			if (m_nodeToRegion[n.index()] != piv) {
			}
			if (m_regionInfluence == REGION_INFLUENCE.DISTANCE_BASED) {
				if (region==0) {
					weight *= Math.pow(dist/m_maxRegionDistance[piv] ,2.);
				}
				if (region==1) {
					double countSmaller = 0;
					double countGreater = 0;
					NodeCursor nc = n.neighbors();
					while (nc.ok()) {
						Node n2 = nc.node();
						countGreater++;
						if (dist <m_pivotDistances[piv][n2.index()]) {
							countSmaller++;
						}
						nc.next();
					}
					double selected = Math.max(1, countGreater-countSmaller);
					if (countGreater > 0) {
						weight *= selected/countGreater;
					}
				}
				if (region==2) {
					int countSmaller=0;				
					for (Node n2 : m_nodesInRegion[piv]) {
						if (m_pivotDistances[piv][n2.index()] < dist) {
							countSmaller++;
						}
					}
					// In distance-based mode the weight counts only region nodes closer to the
					// pivot than n, e.g. 4 such nodes at distance 2 give 4/4 = 1.
					weight = countSmaller/(dist*dist);
				}
			}
			
			// SMART weights a pivot of a foreign region by summing, over that pivot's region nodes
			// s, the inverse square of a distance estimate built from n's own pivot k; for n's own
			// region it uses the same closer-node count as the distance-based mode.
			if (m_regionInfluence == REGION_INFLUENCE.SMART) {
				double dMId = 0;				
				
				if (m_nodeToRegion[n.index()] != piv) {
					int k = m_nodeToRegion[n.index()];
					Node kNode = m_pivots[m_nodeToRegion[n.index()]];
					double dPK = m_pivotDistances[piv][kNode.index()]-dist;
					double dPKX = m_pivotDistances[piv][kNode.index()];
					
					for (Node s : m_nodesInRegion[piv]) {
						
						double dMK = m_pivotDistances[k][s.index()]-dPK;
						
						double dMI = Math.min(m_pivotDistances[k][s.index()], dist+m_pivotDistances[piv][s.index()]);
						
						double sign = 1;
						if (m_pivotDistances[k][s.index()] < dPKX) {
							sign = -1;
						}
						// termA adds or subtracts the pivot's distance to s depending on whether s
						// is closer to k than the pivot is.
						double termA = dist+(sign)*m_pivotDistances[piv][s.index()];
					
						sign = 1;
						if (m_pivotDistances[piv][kNode.index()]>dist) {
							sign = -1;
						}
						// termB adds or subtracts k's distance to n depending on whether the pivot
						// is farther from k than from n; the larger of termA and termB is the
						// estimate.
						double termB = m_pivotDistances[k][s.index()] + sign*m_pivotDistances[k][n.index()];
						
						double dMI2 = Math.max(termA, termB);
						
						double gain = 1/(m_pivotDistances[k][s.index()]*m_pivotDistances[k][s.index()])-1/(dPK*dPK);
						// Non-positive estimates are skipped, which also avoids dividing by zero.
						if (dMI2 > 0) {
							dMId += 1/(dMI2*dMI2);
						}
					}
					dMId /= 2.;
				} else {
					
						int countSmaller=0;				
						for (Node n2 : m_nodesInRegion[piv]) {
							if (m_pivotDistances[piv][n2.index()] < dist) {
							countSmaller++;
						}
					}
					dMId = countSmaller/(dist*dist);
				
				}
				
				weight = dMId;
			}
			
			
			block.addTerm(new Term(m_pivots[piv].index(),dist,weight));
		}		
	}
	
	
	/**
	 * Breadth-first search from n up to m_neighMaxDist hops, storing each reached node's distance
	 * as hop count times m_edgeCosts, so edge cost attributes do not affect these distances.
	 */
	private void addNeighbors(LayoutGraph graph, Node n, TermBlock block) {
		int pos = n.index();
		HashMap<Node, Double> map = new HashMap<Node, Double>();
		int regionPivot = m_nodeToRegion[n.index()];
		
		// Starts at -1 because n itself is dequeued first and counted.
		m_neighborsInRegion[pos]=-1;
		
		LinkedList<Node> queue = new LinkedList<Node>();
		queue.add(n);
		map.put(n, 0.);
		while (!queue.isEmpty()) {
			Node currentNode = queue.removeFirst();
			double d = map.get(currentNode);
			if (m_nodeToRegion[currentNode.index()]==regionPivot) {
				m_neighborsInRegion[pos]++;
			}
			// d is always a whole multiple of m_edgeCosts, so the rounded quotient is the hop
			// count; nodes at the limit are kept but not expanded.
			if (Math.round(d/m_edgeCosts)>=m_neighMaxDist) {
				continue;
			}
			NodeCursor nc = currentNode.neighbors();
			while (nc.ok()) {
				//if not already visited
				if (!map.containsKey(nc.node())) {
					map.put(nc.node(), d+m_edgeCosts);
					queue.addLast(nc.node());
				}
				nc.next();
			}
		}

		if (m_attrEdgeCosts != null) {
			//weighted distances are not used here
		}
				
		//remove the node itself
		map.remove(n);
		for (Map.Entry<Node, Double> entry : map.entrySet()) {
			// Skips a node that is the pivot of its own region, because addPivots already adds a
			// term for every pivot other than n.
			if (entry.getKey().equals(m_pivots[m_nodeToRegion[entry.getKey().index()]])) {
				continue;
			}
			// Neighbor terms use the classic stress weight 1/d², e.g. two hops at cost 1 give
			// distance 2 and weight 0.25.
			block.addTerm(new Term(entry.getKey().index(), entry.getValue(), 1/(entry.getValue()*entry.getValue())));			
		}		
	}


	/**
	 * Pivot variables are indexed from offset upward, after the node positions, so pivot p is
	 * variable offset+p.
	 */
	private ArrayList<StressTerm> calcPivotTerms(int offset) {
		ArrayList<StressTerm> ret = new ArrayList<StressTerm>(m_pivotCount);
			
		for (int pivFrom = 0;pivFrom < m_pivotCount; pivFrom++) {
			Node currentPiv = m_pivots[pivFrom];
			TermBlock block = new TermBlock(TermBlock.BLOCK_TYPE.QUALITY,1);
			//other pivots
			for (int pivTo = 0;pivTo < m_pivotCount;pivTo++) {
				if (pivFrom == pivTo) {
					continue;
				}
				
				int to = m_pivots[pivTo].index();
				double dist = m_pivotDistances[pivFrom][to];
				double weight = 1/(1.*dist*dist);
				if (m_pivotInfluence == PIVOT_INFLUENCE.REGION_SIZE || m_pivotInfluence == PIVOT_INFLUENCE.REGION_SIZE_BARYCENTER) {
					weight *= m_nodesInRegion[pivTo].size();
				}
				block.addTerm(new Term(offset+pivTo,dist,weight));
			}
			
			//nodes of the region
			for (Node n : m_nodesInRegion[pivFrom]) {
				int pos = n.index();
				double dist = m_pivotDistances[pivFrom][pos];
				// Only the pivot itself is at distance 0 from itself; using one edge length keeps
				// the weight finite.
				if (dist==0) {
					dist = m_edgeCosts;
				}
				double weight = 1/(dist*dist);
				
				if (m_pivotInfluence == PIVOT_INFLUENCE.DISTANCE_BARYCENTER || m_pivotInfluence == PIVOT_INFLUENCE.REGION_SIZE_BARYCENTER) {
					dist=0;
				}
				
				if (m_pivotInfluence == PIVOT_INFLUENCE.REGION_SIZE || m_pivotInfluence == PIVOT_INFLUENCE.REGION_SIZE_BARYCENTER) {
					weight *= m_nodesInRegion[pivFrom].size();
				}
				// The term for a region node carries the region size as its weight.
				block.addTerm(new Term(pos,dist,m_nodesInRegion[pivFrom].size()));
			}
			ret.add(new StressTerm(offset+pivFrom,block));			
		}
		return ret;
	}


	/**
	 * This is filled in node cursor order, while setLayout reads it by node.index(). The two orders
	 * must agree.
	 */
	private P2D[] calcP2DLayout(LayoutGraph graph) {
		P2D[] ret = new P2D[graph.nodeCount()];
		
		int cursor = 0;
		NodeCursor nc = graph.nodes();
		while (nc.ok()) {
			ret[cursor++] = new P2D(graph.getCenter(nc.node()));
			nc.next();
		}
		
		return ret;
	}

	/**
	 * Order matters: regions need the pivot distances, which need the pivots.
	 */
	private void calcStressRelatedData(LayoutGraph graph) {
		calcPivots(graph);
		
		m_pivotDistances = calcDistances(graph, m_pivots);
				
		relateNodesAndPivots(graph);
	}


	private void relateNodesAndPivots(LayoutGraph graph) {
		m_maxRegionDistance = new double[m_pivotCount];
		m_nodesInRegion = new ArrayList[m_pivotCount];
		m_nodeToRegion = new int[graph.nodeCount()];
		
		for (int i=m_pivotCount-1;i>=0;i--) {
			m_nodesInRegion[i] = new ArrayList<Node>();
		}
		
		//features used to cluster the nodes around the pivots, if any
		double[][] centroids = null;
		
		// Cluster-based region assignment is used only with sampled pivots and the two cluster
		// pivot styles; every other case falls back to nearest pivot by graph distance.
		if (!m_pivFromSelection) {
			if (m_pivotStyle == PIVOT_STYLE.K_MEAN_DISTANCE_CLUSTER) {
				centroids = features(graph,NodeSampler.minMax(graph, m_pivotCount, m_attrEdgeCosts));
			}
			if (m_pivotStyle == PIVOT_STYLE.K_MEAN_LAYOUT_CLUSTER) {
				centroids = Helper4Layouts.getMatrixLayout(graph);
			}
		}
		if (centroids == null) {			
			//assign each node to exactly one of its closest pivots
			NodeCursor nc = graph.nodes();
			while (nc.ok()) {		
				Node currentNode = nc.node(); 
				int pos = currentNode.index();
				//correlation between node id and array position
				
				double minDist = Double.POSITIVE_INFINITY;
				LinkedList<Integer> equallyClosePivots = new LinkedList<Integer>();
				for (int p=0;p<m_pivotCount;p++) {
					// Collects every pivot at the minimum distance; if the distances are positive
					// infinity they still equal the starting minimum, so such a node keeps all
					// pivots as candidates.
					if (minDist > m_pivotDistances[p][pos]) {
						equallyClosePivots.clear();
						minDist = m_pivotDistances[p][pos];
					} 
					if (minDist == m_pivotDistances[p][pos]) {
						equallyClosePivots.addLast(p);
					}				
				}
				if (equallyClosePivots.isEmpty()) {
					System.out.println("whaata");
					System.out.println(m_pivotDistances[0][pos]);
					System.out.println(m_pivotDistances[1][pos]);
				}
				
				//among equally close pivots choose the one with the smallest region
				int p = equallyClosePivots.removeFirst();
				double minSize = m_nodesInRegion[p].size();
				for (int pos2 : equallyClosePivots) {
					if (minSize > m_nodesInRegion[pos2].size()) {
						p = pos2;
						minSize = m_nodesInRegion[p].size();
					}
				}
				m_nodesInRegion[p].add(currentNode);
				m_nodeToRegion[pos] = p;
				m_maxRegionDistance[p]=Math.max(m_maxRegionDistance[p], m_pivotDistances[p][pos]);
				nc.next();
			}	
		} else {
			NodeCursor nc = graph.nodes();
			while (nc.ok()) {
				int cluster = KMeans.getClosestClusterCenter(nc.node(), m_pivots, centroids);
				m_nodeToRegion[nc.node().index()] = cluster;
				m_nodesInRegion[m_nodeToRegion[nc.node().index()]].add(nc.node());
				nc.next();
			}
			
			// Region maxima are computed after all nodes are placed, since cluster membership is
			// not nearest-pivot distance.
			for (int i=0;i<m_pivots.length;i++) {
				double dist = 0;
				for (Node n : m_nodesInRegion[i]) {
					dist = Math.max(dist, m_pivotDistances[i][n.index()]);
				}
				m_maxRegionDistance[i] = dist;
			}
		}	
	}



	private void calcPivots(LayoutGraph graph) {
		if (!m_pivFromSelection) {
			switch (m_pivotStyle) {
				case K_MEAN_DISTANCE_CLUSTER:
				case K_MEANS_DISTANCES:
					//use smart spread for initial cluster centers
					m_pivots = NodeSampler.kmeans(graph, m_pivotCount,features(graph,NodeSampler.minMax(graph, m_pivotCount,m_attrEdgeCosts)));
					break;
				case K_MEAN_LAYOUT_CLUSTER:
				case K_MEANS_LAYOUT:
					KMeansClustering kmeans = new KMeansClustering();
					
					m_pivots = NodeSampler.kmeans(graph, m_pivotCount);
					break;
				case CONV_HULL_MINMAX:
					m_pivots = NodeSampler.convHull(graph, m_pivotCount, 0.1,m_attrEdgeCosts,false);
					break;
				case CONV_HULL_KMEANS:
					m_pivots = NodeSampler.convHull(graph, m_pivotCount, 0.1,m_attrEdgeCosts,true);
					break;
				case MIN_MAX_DISTANCE:
					m_pivots = NodeSampler.minMaxDist(graph, m_pivotCount);
					break;					
				case MIN_MAX:
					m_pivots = NodeSampler.minMax(graph, m_pivotCount,m_attrEdgeCosts);
					break;
				case RANDOM:
					m_pivots = NodeSampler.randomSample(graph, m_pivotCount);
					break;
	
				default:
					break;
			}
		} else {
			// Pivots from the selection require the graph to be a Graph2D; the cast throws
			// otherwise.
			Graph2D g = (Graph2D)graph;
			NodeCursor nc = g.selectedNodes();
			//count selected nodes
			m_pivotCount = 0;
			while (nc.ok()) {
				m_pivotCount++;
				nc.next();
			}
			
			//collect all selected nodes	
			m_pivots = new Node[m_pivotCount];
			int cursor = 0;
			nc = g.selectedNodes();
			while (nc.ok()) {
				m_pivots[cursor++] = nc.node();
				nc.next();
			}			
		}	
	}


	/**
	 * All-pairs distance matrix indexed by node index; filled only when all is true.
	 */
	private double[][] m_apsp=null;
	
	
	boolean all = true;


	/**
	 * Returns one row per pivot of shortest-path distances to every node, using undirected paths
	 * and per-edge costs indexed by edge index.
	 */
	private double[][] calcDistances(LayoutGraph graph, Node[] pivots2) {
		double[][] distances = new double[pivots2.length][graph.nodeCount()];
		double[] tmpMatrix = new double[graph.nodeCount()];
		double[] edgeCosts = new double[graph.edgeCount()];
		if (m_attrEdgeCosts == null) {
			Arrays.fill(edgeCosts, m_edgeCosts);
		} else {
			m_edgeCosts=0;
			EdgeCursor ec = graph.edges();
			while (ec.ok()) {
				edgeCosts[ec.edge().index()] = m_attrEdgeCosts.getDouble(ec.edge());
				// With an attribute, m_edgeCosts becomes the mean cost, e.g. costs 1, 2 and 3 give
				// 2.
				m_edgeCosts += m_attrEdgeCosts.getDouble(ec.edge())/graph.edgeCount();
				ec.next();
			}
		}
		if (!all) {
			for (int piv=0;piv<m_pivotCount;piv++) {
				ShortestPaths.computeDistances(
					graph,
					pivots2[piv],
					false,// undirected distances
					edgeCosts,
					tmpMatrix
				);		
				for (int i=0;i<graph.nodeCount();i++) {
					// Copied because tmpMatrix is reused for the next pivot.
					distances[piv][i] = tmpMatrix[i];
				}
			}
		} else {
			m_apsp = new double[graph.nodeCount()][graph.nodeCount()];
			for (Node n : graph.getNodeArray()){
				ShortestPaths.computeDistances(graph, n, false, edgeCosts, m_apsp[n.index()]);
			}
			for (int i=0;i<m_pivotCount;i++) {
				// Pivot rows are the same arrays as the matching m_apsp rows, not copies.
				distances[i] = m_apsp[pivots2[i].index()];
			}
		}
		return distances;		
	}
	
	//transform distance matrix into feature space
	private double[][] features(LayoutGraph graph, Node[] pivots2) {
		double[][] dist = new double[graph.nodeCount()][pivots2.length];
		double[] tmpMatrix = new double[graph.nodeCount()];
		double[] edgeCosts = new double[graph.edgeCount()];
		if (m_attrEdgeCosts == null) {
			Arrays.fill(edgeCosts, m_edgeCosts);
		} else {
			m_edgeCosts=0;
			EdgeCursor ec = graph.edges();
			while (ec.ok()) {
				edgeCosts[ec.edge().index()] = m_attrEdgeCosts.getDouble(ec.edge());
				m_edgeCosts += m_attrEdgeCosts.getDouble(ec.edge())/graph.edgeCount();
				ec.next();
			}
		}
		for (int p=0;p<m_pivotCount;p++) {
			ShortestPaths.computeDistances(graph, pivots2[p], false, edgeCosts, tmpMatrix);
			for (int n=0;n<graph.nodeCount();n++) {
				dist[n][p] = tmpMatrix[n];
			}
		}
		return dist;		
	}

	
}
