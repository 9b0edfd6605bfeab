package de.caldenia.analysis.networkcentrality;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.LayoutUtils;
import de.caldenia.util.ScopedGraphHider;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Random;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * layout quality analysis, adapted to incrementally iterate over 
 * the removal of edges
 *
 */

public class LayoutMetrics extends ClusterQualityAnalysisIncremental{ 

	private static final String METHOD_Name = "Layout";
	
	private HashSet<Node> pivots;
	int numEdges;
	private int numEdgesStart;
	private int currSnapshot;
	private int numSnapshots;
	
	private Graph2D graph;
	private Node[] nodeArr;
	
	/**
	 * setup member props. sample-pivots for approximation 
	 * @param graph
	 */
	private void init(Graph2D graph){
		this.graph = graph;
		nodeArr = graph.getNodeArray();
		
		numEdges=graph.edgeCount();
		numEdgesStart = graph.edgeCount();
		//construct snapshots s.t. progress is apparent - though not necessarily linear by influence 
		numSnapshots = (int) (100d * Math.log(graph.edgeCount()));
		
		//TODO TEMP
		numSnapshots = 12;
		
		currSnapshot=0;
				
		pivots = new HashSet<Node>();
		int sizePivots=10;
		
		
		Random r = new Random();
		for (int i=0; i<sizePivots; i++){
			// Pivots are drawn with replacement into a set, so fewer than 10 distinct pivots can
			// result. The generator is unseeded, so results vary between runs. nextInt throws for
			// a graph with no nodes.
			pivots.add(nodeArr[r.nextInt(graph.nodeCount())]);
		}
		
	}
	
	
  private double computeAverageShortestPath(Graph2D g, HashSet<Node> pivots) {
	    double sum=0;
	    int cnt=0;
	    double[] distances;
	    for (Node n: pivots){	
	      	distances = new double[g.nodeCount()];
			ShortestPaths.uniform(g, n, false,distances );
			for (int j=0; j<distances.length; j++){
				// n.index() is used as n's position in distances, so the pivot itself and unreachable
				// nodes are skipped. If no distance counts, the result is 0/0 = NaN.
				if(j!=n.index() && distances[j]!=Double.POSITIVE_INFINITY){
					sum+=distances[j]; cnt++;
				}
			}
		}
	    return sum / cnt;
	  }
	  
	  
	  
	  public void removeEdgeStatistics(GraphHider gh, Edge e) {
		  gh.hide(e);
		  // numEdges tracks how many edges are still visible and drives the snapshot threshold.
		  numEdges--;
		}
	  
	  /**
	   * Returns the average shortest-path length from the sampled pivots.
	   */
	  public double getNetworkClusteringCoefficient(){
		  return computeAverageShortestPath(graph, pivots);
	  }
	  
	public void setEdgeAttribute(AttributeInterface<Edge> edgeStrength) {
		this.edgeStrength = edgeStrength;
	}

	@Override
	protected void doMainAnalysis() {
		//not needed
	}

	@Override
	public String getDefaultAttributeName() {
		return METHOD_Name;
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.DecimalList;
	}

	@Override
	double computeClusterQuality(Graph2D graph, DataMap nodeCluster) {
		// not used for ClusterQualityAnalysisIncremental	
		return 0;
	}

	@Override
	public ArrayList<FilterPosition> computeClusterQualityIncremental() {
		//compute layout metrics while edges are removed in order of increasing strength
		graph = network.getGraph2D();
		DataMap edgeStrengthMap = edgeStrength.getDataMap();
		return computeClusterQualityA(network.getGraph2D(), edgeStrengthMap);
	}

	
	public ArrayList<FilterPosition> computeClusterQualityA(Graph2D graph, DataMap edgeStrength) {
		init(graph);
		    
		ArrayList<FilterPosition> ret = new ArrayList<FilterPosition>(graph.edgeCount() + 1);
		if (edgeStrength == null) {
			// init has already run at this point, so the pivots and counters are set even for an
			// empty result.
			return ret;
		}

		final Edge[] edges = graph.getEdgeArray();

		// The sort is ascending and stable, so the weakest edges come first and ties keep
		// getEdgeArray order.
		Arrays.sort(edges, new Comparator<Edge>() {
			@Override
			public int compare(Edge e1, Edge e2) {
				return Double.compare(edgeStrength.getDouble(e1),
						edgeStrength.getDouble(e2));
			}
		});

		EdgeMap mst = SpanningTrees.MaxMST(graph, edgeStrength, true, false );		
		double oldStrength = 0;
		double strength = 0;

		//choose maxMST here, as it assumes to keep edges and restricts by
		//threshold afterwards
		try (ScopedGraphHider ggh = new ScopedGraphHider(graph);) {
			
			for (int i = 0; i < edges.length; ++i) {
				final Edge e = edges[i];
				oldStrength = strength;
				strength = edgeStrength.getDouble(e);

				// A snapshot is taken when the strength changes, after all edges of the previous
				// strength have been handled. For example, strengths 1, 1, 2 give a snapshot
				// labelled 1 at i = 2.
				if (i > 0 && oldStrength != strength) {
					addSnapshotStatistic(ret, oldStrength);
				}

				// Edges flagged in mst are never hidden. Only non-tree edges are removed.
				if (!mst.getBool(e)) {
					removeEdgeStatistics( ggh, e);
				}
				
				// The last edge has no following strength change, so its snapshot is taken here.
				if (i == edges.length - 1){
					addSnapshotStatistic(ret, strength);
				}


			}

		}
		return ret;
	}
	
		    
			private void addSnapshotStatistic(ArrayList<FilterPosition> ret, double strength){
				// The step is (edges at start - N) / numSnapshots. For example, 220 edges, 100
				// nodes and 12 snapshots give a step of 10. Each call adds at most one snapshot,
				// even after a large jump.
				if( (numEdgesStart-numEdges)  > ((currSnapshot)* (numEdgesStart-graph.nodeCount())*1d / numSnapshots ))
				{
					currSnapshot++;
					
					//TODO: placement change to regulate number?
					LayoutUtils.doDefaultLayout(network);
					System.out.println("numSnapshot: "+currSnapshot+"\t/"+numSnapshots);
					
					//insert metrics
					ret.add(new FilterPosition(METHOD_Name+"_AvgNeighbDist", numEdges, getMetricAvgNeighbDist(), strength));
				}
				
			}
			
			//average degree normalized by the number of nodes
			public double getMetricAvgDegree(){
				Graph2D graph = network.getGraph2D();
				double result=0;
				
				Node[] arr = graph.getNodeArray();
				for (int i=0;i<arr.length;i++)
					result+= (arr[i].degree()*1d / graph.nodeCount()) / graph.nodeCount();
				return result;
			}

			//average distance of each node to its non-neighbors
			public double getMetricNonNeighbDist(){
				Graph2D graph = network.getGraph2D();
				double result=0;
				
				for (Node n : graph.getNodeArray()){
					NodeMap nm = graph.createNodeMap();
					
					//write neighbors into map for lookup
					NodeCursor nc = n.neighbors();
					while (nc.ok()){
						nm.setBool(nc.node(), true );
						nc.next();
					}
					//visit all nodes and add distance from n to it
					for (Node m : graph.getNodeArray()){
						if (!nm.getBool(m))
						{
							// Node positions come from the field graph while the nodes come from
							// the network's graph, so both must be the same graph. n itself is
							// counted here with distance 0.
							result+= Math.sqrt( (this.graph.getCenterX(n)-this.graph.getCenterX(m)) * (this.graph.getCenterX(n)-this.graph.getCenterX(m))   
									+   (this.graph.getCenterY(n)-this.graph.getCenterY(m)) * (this.graph.getCenterY(n)-this.graph.getCenterY(m))) 
									/ (graph.nodeCount() - n.degree());
						}
					}					
				}
				return result / graph.nodeCount();
			}
			
			//average length of the edges in the layout
			public double getMetricAvgNeighbDist(){
				Graph2D graph = network.getGraph2D();
				double result=0;
				
				for (Node n : graph.getNodeArray()){
					//visit all adjacent edges and add distance from n to it
					EdgeCursor ec = n.edges();
					while (ec.ok()){
						Node adj =ec.edge().opposite(n);						
						result+= Math.sqrt( (this.graph.getCenterX(n)-this.graph.getCenterX(adj)) * (this.graph.getCenterX(n)-this.graph.getCenterX(adj))   
								+   (this.graph.getCenterY(n)-this.graph.getCenterY(adj)) * (this.graph.getCenterY(n)-this.graph.getCenterY(adj))) 
								/ (2d * graph.edgeCount() );
						ec.next();
					}					
				}
				// Each cursor step adds its length divided by 2E, as every edge is visited from
				// both of its end nodes. With no edges nothing is added
				// and the result is 0.
				return result;
			}
			
			//average edge length relative to the longest edge
			public double getMetricNeighbCompact(){
				Graph2D graph = network.getGraph2D();
				double result=0;
				double maxDist=0;
				double currDist;
				
				for (Node n : graph.getNodeArray()){
					//visit all adjacent edges and add distance from n to it
					EdgeCursor ec = n.edges();
					while (ec.ok()){
						Node adj =ec.edge().opposite(n);	
						currDist = Math.sqrt( (this.graph.getCenterX(n)-this.graph.getCenterX(adj)) * (this.graph.getCenterX(n)-this.graph.getCenterX(adj))   
								+   (this.graph.getCenterY(n)-this.graph.getCenterY(adj)) * (this.graph.getCenterY(n)-this.graph.getCenterY(adj)));
						if(currDist>maxDist)maxDist=currDist;
						result+= currDist / (2d * graph.edgeCount() );
						ec.next();
					}					
				}
				// With no edges, or with all edge lengths 0, maxDist stays 0 and the result is
				// NaN.
				return result / maxDist;
			}
			
			//average distance between randomly sampled pairs of nodes
			public double getMetricAvgPairwiseDist(){
				Graph2D graph = network.getGraph2D();
				// At least 500 samples are drawn with replacement, so the same node can be paired
				// with itself and add 0. The fixed seed makes the sample repeatable.
				int numS= Math.max(500, graph.nodeCount());
				int[] sampledNodes = new int[numS];
				Random r = new Random(31);
				//random sample of nodes
				for (int i=0;i< numS;i++)sampledNodes[i] = r.nextInt(graph.nodeCount());
				
				
				Node[] nodes = this.graph.getNodeArray();
				double result = 0;
				
				for (int i=0; i< numS-1; i++){
					for (int j=i+1; j< numS; j++){
						//use summation
						result+= getEuclid(graph,nodes[sampledNodes[i]] , nodes[sampledNodes[j]]) / (numS*(numS-1)/2d ) ; 
					}					
				}
						
				return result;
			}
			
			
			private double getEuclid(Graph2D graph, Node a, Node b){
				return Math.sqrt( (graph.getCenterX(a)-graph.getCenterX(b)) * (graph.getCenterX(a)-graph.getCenterX(b))   
						+   (graph.getCenterY(a)-graph.getCenterY(b)) * (graph.getCenterY(a)-graph.getCenterY(b)) );
			}
			
			
			public static void main(String[] args) {
			 Graph2D g= new Graph2D();
				Node nA= g.createNode();
				Node nB= g.createNode();
				Node nC= g.createNode();
				Node nD= g.createNode();
				Node nE= g.createNode();
				Node nF= g.createNode();			
				Node nG= g.createNode();
				Node nH= g.createNode();
				Node nI= g.createNode();
				Node nJ= g.createNode();
				
				Edge eA = g.createEdge(nA, nB);
				Edge eB = g.createEdge(nB, nC);
				Edge eC = g.createEdge(nC, nA);
				
				Edge eD = g.createEdge(nD, nC);
				Edge eE = g.createEdge(nD, nE);
				Edge eF = g.createEdge(nE, nF);
				Edge eG = g.createEdge(nF, nG);
				Edge eH = g.createEdge(nG, nE);
				
				Edge eI = g.createEdge(nH, nI);
				Edge eJ = g.createEdge(nI, nJ);
				Edge eK = g.createEdge(nH, nJ);
				
				Edge eL = g.createEdge(nD, nH);
			
				NodeMap cluster = g.createNodeMap();
				cluster.set(nA, 1);
				cluster.set(nB, 1);
				cluster.set(nC, 1);
				cluster.set(nD, 1);
				cluster.set(nE, 2);
				cluster.set(nF, 2);
				cluster.set(nG, 2);
				cluster.set(nH, 3);
				cluster.set(nI, 3);
				cluster.set(nJ, 3);
			}
			
			
			
			
			
			
			
}
