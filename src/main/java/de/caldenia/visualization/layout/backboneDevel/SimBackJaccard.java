package de.caldenia.visualization.layout.backboneDevel;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.util.LayoutUtils;
import de.caldenia.util.WeightMap;
import de.caldenia.visualization.layout.backbone.SpanningTrees;
import de.caldenia.visualization.layout.backbone.triangleCount.Triangle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.LayoutGraph;

/** 
 * Removes weak ties from a network.
 * The redundancy of an edge (i,j) is computed as
 * |N(i)∩N(j)| / |N(i)∪N(j)| and stored in the edge attribute "redundancy".
 * An edge is removed (or hidden) if its redundancy is below the threshold
 * and it is not part of the union MST.
 */
public class SimBackJaccard extends SimBack {
    /**
     * Jaccard backbone filter. Each edge scores |A∩B| / |A∪B| over sets built from its two end
     * nodes. Edges below the threshold that are outside the union of minimum spanning trees are
     * removed or hidden.
     */
    private static final Logger logger = Logger.getLogger(SimBackJaccard.class);
    //simple parameters
    private int maxRanking;
    private int minOverlap;
    private boolean restricted;
    private boolean reciprocityCheck;
    private boolean findBest;
    private AttributeInterface<Edge> edgeWeight;
    private boolean rankingProvided;
    
    
    private Mediator mediator;
    
    private boolean doLayout;
    
    private GraphHider hider;
    
	private Network network;

	EdgeMap rankFromSource, rankFromTarget, edgeWeightInput, edgeRedundancy;
	NodeMap nodeAlters;
	private ArrayList<Triangle> listTriangles;
	private Attribute<Edge> edgesToConsider;
	private Boolean removeEdges;
	private Boolean untilConvergence;
	private Boolean mstOnRedundancy;
	private final Boolean incrementalRedundancy = false;
	private Boolean autoThreshold;
	private Double threshold;

	private boolean approxUnionMST;

	private Double approxFactor;

	private Double approxDelta;

	private int[] marked;

	private Graph2D graph; 
    
    public SimBackJaccard() {
    
	}
    
	public SimBackJaccard(boolean parameterized,
				   boolean rankingProvided,
				   boolean removeEdges,
				   boolean doLayout,
				   boolean untilConvergence,
				   boolean mstOnRedundancy,
				   boolean autoThreshold) {
		
		setParameterized(parameterized);
	    setRankingProvided(rankingProvided);
	    setRemoveEdges(removeEdges);
	    setDoLayout(doLayout);
	    setUntilConvergence(untilConvergence);
	    setMstOnRedundancy(mstOnRedundancy);
	    setAutoThreshold(autoThreshold);
	}
    
	
    /**
     * Entry point. It sets the network field and the hider, which the LayoutGraph overload and
     * initVariables need, so that overload must not be called first.
     */
    public void doLayout(Network inputNetwork) {
    		
    	
    	network = inputNetwork;
    	
    	
    	
    	graph = network.getGraph2D();
    	
    	marked = new int[graph.nodeCount()];
    	
    	hider = new GraphHider (graph);
    	
        int edgesBefore = graph.edgeCount();
        
    	// Runs at least once. With untilConvergence it repeats until a pass leaves the edge count
    	// unchanged.
    	do{
    		edgesBefore = graph.edgeCount();
    		// The argument is ignored; the graph is always taken from the network field.
    		doLayout((LayoutGraph)null);
    	}
    	while(untilConvergence && edgesBefore != graph.edgeCount());
        
        
    	marked=null;
    	// Restores every edge hidden during the passes, both those outside edgesToConsider and
    	// weak ties hidden while removeEdges is false. Only removed edges stay gone.
    	hider.unhideAll();
    	hider = null;
    	
    }
    
    
    public void doLayout(LayoutGraph layoutGraph) {

    	Graph2D graph=network.getGraph2D();

        initVariables(graph);
        for (Edge e : graph.getEdgeArray())
        	edgeWeightInput.setDouble(e, edgeWeight.getDouble(e));
        logger.debug("create new edge attributes for ranking and redundancy");
        // Renames a weight attribute called "ranking" or "redundancy" so it does not share its
        // name with the "redundancy" attribute created next.
        String name = edgeWeight.getName();
        if (name.equals("ranking") || name.equals("redundancy")) {
        	edgeWeight.setName("backbone-weight (" + name + ")");
        }
        AttributeInterface<Edge> edgeAttribute = network.getEdgeAttributeManager().createAttribute("redundancy", AttributeStructure.AttributeType.Decimal);
        
         // nodeAlters must be filled before localRedundancy, because redundancyCalculation reads
         // it.
         CreateSortedAlters(graph,nodeAlters,edgeWeightInput);
         localRanking(graph,edgeWeightInput,rankFromSource,rankFromTarget);
         
         localRedundancy(graph, nodeAlters, rankFromSource, rankFromTarget, edgeRedundancy);
         
        double threshold = 0.5;
        
        if(!findBest)
        	threshold = minOverlap;
            
        
        // Computed before the threshold is chosen. Edges in this union are kept whatever their
        // score.
        EdgeMap union = unionMST(graph,  edgeRedundancy);
       
        //set threshold to the mean of the local redundancy
        double thresholdAuto;
        // A Jaccard score never exceeds 1, so a threshold of 2 puts every scored edge below it.
        // Only the union MST survives.
        if(mstOnRedundancy)
        	thresholdAuto = 2.;
        else if(autoThreshold){
	        // Mean score. For example, 0.2, 0.4 and 0.6 give 0.4, so the 0.2 edge goes unless it
	        // is in the union. Edges still at negative infinity are left out of the mean. With no
	        // scored edges, 0.0/0 gives NaN and nothing is removed.
	        double sum = 0.;
	        int computed = 0;
	        for(Edge e : graph.getEdgeArray())
	        	if(edgeRedundancy.getDouble(e) != Double.NEGATIVE_INFINITY){
	        		sum = sum + edgeRedundancy.getDouble(e);
	        		computed++;
	        	}
	        
	        thresholdAuto = sum/computed;
	        System.out.println("threshold: " + thresholdAuto);
        }else
        	thresholdAuto = this.threshold;
        
        System.out.println("Threshold: " + thresholdAuto);
        	
        edgeAttribute.set(edgeRedundancy);
        
        removeWeakTies(graph, edgeRedundancy,thresholdAuto,union);
      
        
        if (this.doLayout) 
        	LayoutUtils.doDefaultLayout(network);
        
        // Releases the maps from initVariables. Each pass creates and disposes its own set.
        disposeVariables(graph);
        
    }
    
    /**
     * Edge-weak ranks -algorithm
     */
    private void computeEdgeRanking(){
    	Graph2D g = this.network.getGraph2D();
    	
    	EdgeMap triOnE  = g.createEdgeMap(), NumTri  = g.createEdgeMap();
    	
    	initTrianglesOnEdges(g, triOnE, NumTri);
    	
    	//initialize GraphHider
    	GraphHider hide = new GraphHider(g);
    	
    	int rankCount = 0;
    	
    	EdgeMap edgeWeakRank =  g.createEdgeMap();
    	
    	while(g.edgeCount() >0){
    		
    		//Get creeps
    		Set<Edge> creeps = getCurrentWeakEdges(g, triOnE, NumTri);
    		
    		//add them to weakRanks and iterate rankCount
    		for(Edge e : creeps)
    			edgeWeakRank.setInt(e, rankCount);
    		rankCount++;
    		
    		//remove them from triOnE
    		for(Edge e : creeps)
    			for(Triangle t : (HashSet<Triangle>)triOnE.get(e))
    				for(Edge s : t.edges)
    					((HashSet<Triangle>)triOnE.get(s)).remove(t);
    				
    		//recount triangles on edges
    		setEdgeTriangleCount(g, NumTri, triOnE);
    		
    		//hide creeps
    		for(Edge e : creeps)
    			hide.hide(e);
    		
    	}
    	
    	hide.unhideAll();
    	
    	(this.network.getEdgeAttributeManager().createAttribute("edgeWeakRank", AttributeStructure.AttributeType.Integer)).set(edgeWeakRank);
    }
    
    /**
     * find edges with minimum numbers of adjacent triangles
     */
    private Set<Edge> getCurrentWeakEdges(Graph2D g, EdgeMap triOnE, EdgeMap NumTri){
    	
    	//Case: Nodes cannot be a creep edge on their own
    	
    	Set<Edge> result = new HashSet<Edge>();
    	
    	//Mark for finding weak edges on 2 nodes
    	EdgeMap marked = g.createEdgeMap();
    	
    	
    	for(NodeCursor vc = g.nodes();vc.ok();vc.next()){
    	
    		Node v = vc.node();
    		
    		Set<Edge> d_v = new HashSet<Edge>();
    		//Search for weakest creep on v
    		if(v.degree() != 0){
	    		int min = Integer.MAX_VALUE;
	    		for(EdgeCursor ec = v.edges(); ec.ok();ec.next()){
	    			Edge e = ec.edge();
	    			int numTri = NumTri.getInt(e);
	    			if( numTri < min){
	    				d_v.clear();
	    				d_v.add(e);
	    				min = numTri;
	    			}else if(numTri == min)
	    				d_v.add(e);
	    				
	    		}
    		}
    		
    		//See if an edge of d_v is already marked, if so add it to result
    		for(Edge e: d_v){
    			if(marked.getBool(e))
    				result.add(e);
    			else
    				marked.setBool(e, true);
    		}
    	}
    	return result;
    }
    
    /**
     * find the incident triangles to all given edges
     */
    private void initTrianglesOnEdges(Graph2D g, EdgeMap triOnE, EdgeMap NumTri){
    	
    	//init hashsets for triangle incidence
    	for(Edge e: g.getEdgeArray())
			triOnE.set(e, new HashSet<Triangle>());
		
		//fill canidates array
		for(Triangle t : this.listTriangles)
			for(Edge e : t.edges)
				((HashSet<Triangle>)triOnE.get(e)).add(t);
		
		//Fill numTri
		setEdgeTriangleCount(g,NumTri,triOnE);
    }
    
    private void setEdgeTriangleCount(Graph2D g, EdgeMap NumTri, EdgeMap triOnE){
    	for(EdgeCursor EdgeCursor = g.edges(); EdgeCursor.ok(); EdgeCursor.next())
			NumTri.setInt(EdgeCursor.edge(), ((HashSet<Triangle>)triOnE.get(EdgeCursor.edge())).size());
    }
    
  /**
   * Must dispose exactly the maps created in initVariables.
   */
  private void disposeVariables(Graph DE) {
        
        DE.disposeEdgeMap(rankFromSource);
        DE.disposeEdgeMap(rankFromTarget);
        DE.disposeEdgeMap(edgeRedundancy);
        DE.disposeEdgeMap(edgeWeightInput);
        DE.disposeNodeMap(nodeAlters);
    }
    
    private EdgeMap unionMST(Graph2D g, EdgeMap rank){  			
		EdgeMap floatRanking=g.createEdgeMap();

		for(Edge e:g.getEdgeArray()){						
			// Negated because the spanning tree routine takes minimum cost, so high redundancy is
			// preferred. Scaling by N, then truncating, sets how finely scores are told apart.
			// With N=10, 0.34 and 0.31 both become -3 and tie. Negative infinity narrows to
			// Integer.MIN_VALUE.
			floatRanking.setInt(e ,(int)(-rank.getDouble(e)*g.nodeCount())); // neg sign since kruskal algo is min MST  
		}			
		
		EdgeMap unionMst = null;
		// approxFactor and approxDelta are unboxed here and must be set when approxUnionMST is
		// true.
		if(approxUnionMST)
			unionMst = SpanningTreesK.MinMST(g, floatRanking, true, false, approxFactor, approxDelta);       
		else
			unionMst = SpanningTrees.MinMST(g, floatRanking, true, false);
			
		
		return unionMst;
	}
    
    
    private void initVariables(Graph2D graph) {
        rankFromSource = graph.createEdgeMap();
        rankFromTarget = graph.createEdgeMap();
        nodeAlters = graph.createNodeMap();
        edgeRedundancy = graph.createEdgeMap();
        edgeWeightInput = graph.createEdgeMap();
        
    	// Fix infinity so we see which edges have yet to be considered
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            // Negative infinity marks edges not yet scored. Edges skipped by the ranking cut-off
            // keep it, so they fall below any finite threshold.
            edgeRedundancy.setDouble(ec.edge(), Double.NEGATIVE_INFINITY);
        }
        // with edgestoConsider==null consider all edges
        if (edgesToConsider == null) return;
        
        // Hiding needs the hider from doLayout(Network). Edges not flagged in edgesToConsider are
        // hidden from this pass.
        for(Edge e : graph.getEdgeArray()){
        	if(!edgesToConsider.getBool(e))
        		hider.hide(e);
        }

    }

    private void CreateSortedAlters(Graph2D g, NodeMap nodesSortedEdges, EdgeMap edgeWeight2) {
   	 
   	 //for all nodes
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node n1 = nc.node();
            //get from alters context the alters from the node
            //and their ordered version
            Edge[] edgesSorted = getDescEdgesForNode(n1, edgeWeight2);                  
            // Each node maps to an Edge[] sorted by descending weight. localRedundancy and
            // redundancyCalculation cast the value back to Edge[].
            nodesSortedEdges.set(n1,edgesSorted);            
            }
       }

    /**
     * Ranks the adjacent edges of every node by descending weight;
     * edges with equal weight share a rank
     */
    public void localRanking(Graph graph, EdgeMap weight, EdgeMap rankFromSource, EdgeMap rankFromTarget) {
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node n1 = nc.node();
            Edge[] edgesSorted = getDescEdgesForNode(n1, weight);
            double prevWeight = Double.MAX_VALUE;
            // Ties share a rank and the next distinct weight skips by the tie size. Weights
            // 5,3,3,1 give ranks 1,2,2,4. The rank is stored in rankFromSource when n1 is e.source(),
            // otherwise in rankFromTarget.
            int rank = 0;
            int step = 1;
            for (Edge e : edgesSorted) {
                double w = weight.getDouble(e);
                if (w < prevWeight) {
                    rank += step;
                    prevWeight = w;
                    step = 1;
                } else
                    step++;
                (e.source().equals(n1) ? rankFromSource : rankFromTarget).setInt(e, rank);
            }
        }
    }

    private Edge[] getDescEdgesForNode(Node source, final EdgeMap edgeWeight2) {
    	//get edges from node source
    	Edge[] edgesSorted = new Edge[source.degree()];
        int i=0;
        for (EdgeCursor ec = source.edges(); ec.ok(); ec.next()) {
            edgesSorted[i++] = ec.edge();
        }
        
        Comparator<Edge> compEdge = new Comparator<Edge>() {
			public int compare(Edge e1, Edge e2) {
				// Negated for descending order. Arrays.sort on objects is stable, so equal weights
				// keep cursor order.
				return -Double.compare(edgeWeight2.getDouble(e1), edgeWeight2.getDouble(e2));				
			}
        };  
        Arrays.sort(edgesSorted, compEdge);
        
		return edgesSorted;
	}
    
   /*
    * Compute local jaccard score
    * Parameters might be limited to results of ranking
    * Resulting jaccard score w.r.t. every edge is stored in an EdgeMap
    */


    public void localRedundancy(Graph DE,NodeMap alters,EdgeMap rankFromSource, EdgeMap rankFromTarget,EdgeMap jaccardScores){
    	   			
		 //for each node from the graph
		for (NodeCursor nc = DE.nodes(); nc.ok(); nc.next()) {
        	
			Node n1 = nc.node();
         //run through all sorted adjacent edges of n1 
         for(Edge e:(Edge[])alters.get(n1)){
        	 
        	 // The rank cut-off applies only in parameterized mode with restricted set.
        	 if(!findBest){
	        	 if( (restricted) && (rankFromNode(n1, e)>maxRanking)){				    	 
	        			 	// Valid only because the alters are sorted by descending weight, so
	        			 	// ranks never fall further along.
	        			 	break;  // break since we in desc order
	        	 }
        	 }
	    		 
	    		 // An edge is met from both end nodes. The score is symmetric, so the second write
	    		 // stores the same value.
	    		 jaccardScores.setDouble(e,redundancyCalculation(e));
         }
        }
	}

	/**
     * Jaccard similarity of the neighborhoods of the two end nodes of e
     */
    private double redundancyCalculation(Edge e){    	        
    	
    	
    	Graph2D gr = network.getGraph2D();
    	
    	Node n1 = e.source();
    	Edge[] setN1 = (Edge[])nodeAlters.get(n1);
    	HashSet<Integer> 	  setN1End = new HashSet ();
    	
    	Node n2 = e.target();
    	Edge[] setN2 = (Edge[])nodeAlters.get(n2);
    	HashSet<Integer> 	  setN2End = new HashSet ();
    	
    	int ret = (findBest) ? Math.max(setN1.length, setN2.length) : maxRanking;
		NodeCursor sc = n1.neighbors();
		
		while(sc.ok()){
			setN1End.add(sc.node().index());
			sc.next();
		}
		
		sc = n2.neighbors();
		while(sc.ok()){
			setN2End.add(sc.node().index());
			sc.next();
		}
    	    	
    	// Example: {1,2,3} and {2,3,4} share 2 of 4 distinct values, giving 0.5.
    	HashSet match= new HashSet(setN1End);
    	match.retainAll(setN2End);
    	
    	HashSet or= new HashSet(setN1End);
    	or.addAll(setN2End);
    	
		// With both sets empty this is 0.0/0, which is NaN. NaN compares false against any
		// threshold, so such edges are kept.
		return match.size()*1.0/or.size();
    }

    /**
     * Get rank of an edge from source or target node
     * @param n
     * @param e
     * @return
     */
	private int rankFromNode(Node n,Edge e){
		if(n==e.source())
			return rankFromSource.getInt(e);
		else
			return rankFromTarget.getInt(e);
	}
    
    /**
     * Removes all edges with redundancy lower than a given threshold
     * and not part of the union MST
     */       
    private void removeWeakTies(Graph2D graph, EdgeMap jaccardScores, double thresh, EdgeMap inUnion) {
    	
        // The post event sits in finally so listeners always get a matched pair, even if removal
        // throws.
        network.fireNetworkModificationPreEvent("removing weak links");
        try {
            for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                if (jaccardScores.getDouble(e) < thresh) {
                	if (!inUnion.getBool(e)){
	                        // Clears the flag so later passes hide this edge too. A WeightMap is
	                        // left unchanged.
	                        if((edgesToConsider!=null)&&(!(edgesToConsider instanceof WeightMap)))
	                        	edgesToConsider.setBool(e, false);	
	                        if(removeEdges) 
	                        	graph.removeEdge(e);
	                        else hider.hide(e);
	                        
                	}
                }else if (inUnion.getBool(e)){
                }
            }
               
        } finally {
            network.fireNetworkModificationPostEvent("removing weak links");
        }
     
    }
    
    /**
     * @param edgeWeight
     * @uml.property name="edgeWeight"
     */
    public void setEdgeWeight(AttributeInterface<Edge> edgeWeight) {
        logger.debug("set edge weight to " + edgeWeight.getName());
        this.edgeWeight = edgeWeight;
    }
    
    /**
     * @param rankingProvided
     * @uml.property name="rankingProvided"
     */
    public void setRankingProvided(boolean rankingProvided) {
    	logger.debug("set ranking provided to " + rankingProvided);
    	this.rankingProvided=rankingProvided;
	}
    
    /**
     * @param maxRanking
     * @uml.property name="maxRanking"
     */
    public void setMaxRanking(int maxRanking) {
    	logger.debug("set maximum ranking to " + maxRanking);
    	this.maxRanking=maxRanking;
    }
    
    /**
     * @param minOverlap
     * @uml.property name="minOverlap"
     */
    public void setMinOverlap(int minOverlap) {
    	logger.debug("set minimum overlap to " + minOverlap);
    	this.minOverlap=minOverlap;
    }
    
    /**
     * @param b
     * @uml.property name="restricted"
     */
    public void setRestricted(Boolean b) {
    	logger.debug("set restricted comparison to " + b);
    	restricted=b;
    }
    
    /**
     * @param mediator
     * @uml.property name="mediator"
     */
    public void setMediator(Mediator mediator){
    	logger.debug("save mediator as local field");
    	this.mediator=mediator;
    }
    
    /**
     * @param doLayout
     * @uml.property name="doLayout"
     */
    public void setDoLayout(Boolean doLayout){
       	logger.debug("set layout choice to " + doLayout);
    	this.doLayout=doLayout;
    }
    
    /**
     * @param parameterized
     * @uml.property name="parameterized"
     */
    public void setParameterized(Boolean parameterized){
       	logger.debug("set parameterized to " + parameterized);
       	// findBest is the inverse of parameterized.
       	findBest=!parameterized;
    }

	/**
	 * @param reciprocityCheck
	 * @uml.property  name="reciprocityCheck"
	 */
	public void setUseEgoAsAlter(Boolean reciprocityCheck) {
    	logger.debug("set reciprocity to " + reciprocityCheck);
    	this.reciprocityCheck=reciprocityCheck;
	}
	
    /**
     * Always false; doLayout(Network) is the entry point.
     */
    public boolean canLayout(LayoutGraph layoutGraph) {
        return false;
    }

	public void setEdgesToConsider(Attribute<Edge> edgesToConsider) {
		this.edgesToConsider=edgesToConsider;
		
	}

	public void setRemoveEdges(Boolean isEdgeBundles) {
		this.removeEdges = isEdgeBundles;
		
	}

	public void setUntilConvergence(Boolean isConverge) {
		this.untilConvergence = isConverge;
		
	}

	public void setMstOnRedundancy(Boolean isMstOnRedundancy) {
		this.mstOnRedundancy = isMstOnRedundancy;
		
	}

	public void setAutoThreshold(Boolean isAutoThresh) {
		this.autoThreshold = isAutoThresh;
		
	}

	public void setThreshold(Double paramFloatVal) {
		this.threshold = paramFloatVal;
		
	}

	public void setApproxUnionMst(Boolean isApproxUnionMST) {
		this.approxUnionMST = isApproxUnionMST;
		
	}

	public void setApproxFactor(Double paramFloatVal) {
		this.approxFactor = paramFloatVal;
		
	}

	public void setApproxDelta(Double paramFloatVal) {
		this.approxDelta = paramFloatVal;
		
	}
	
}
