package de.caldenia.analysis;

import de.caldenia.attributes.DummyAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class TriadCensusAlgorithm {

	// Reciprocated, incoming or outgoing link to a neighbour
	public enum EdgeDirection{

		/**
		 * A direction is seen from the node whose adjacency list holds the entry.
		 */
		IN_OUT, IN, OUT;
		
		public String toString(){
			switch (this) {
			case IN_OUT:
				return "reciprocated";
			case IN:
				return "incoming";
			case OUT:
				return "outgoing";
			default:
				break;
			}
			throw new IllegalArgumentException();
		}
	}
	
	public enum TRIAD_TYPE { T0 ("000"), T1("012"), T2("102"), T3("021C"), T4("021U"),
		T5("021D"), T6("111U"), T7("111D"), T8("030C"), T9("030T"), T10("201"), 
		T11("120U"), T12("120D"), T13("120C"), T14("210"), T15("300");
		private final String m_name;

		TRIAD_TYPE (String name) {
			m_name = name;
		}

		public String toString (){
			return m_name;
		}
	};

	/**
	 * Indexed by the 6-bit code built in getTriadType: two bits per pair, one per direction, with
	 * both bits set for reciprocated. Code 0 is the empty triad. The entry order must stay in step
	 * with the weights used there.
	 */
	private static TRIAD_TYPE[] m_TriCodeMap = {
		TRIAD_TYPE.T0, TRIAD_TYPE.T1, TRIAD_TYPE.T1, TRIAD_TYPE.T2, 
		TRIAD_TYPE.T1, TRIAD_TYPE.T5, TRIAD_TYPE.T3, TRIAD_TYPE.T6, 
		TRIAD_TYPE.T1, TRIAD_TYPE.T3, TRIAD_TYPE.T4, TRIAD_TYPE.T7, 
		TRIAD_TYPE.T2, TRIAD_TYPE.T6, TRIAD_TYPE.T7, TRIAD_TYPE.T10,

		TRIAD_TYPE.T1, TRIAD_TYPE.T3, TRIAD_TYPE.T5, TRIAD_TYPE.T6,
		TRIAD_TYPE.T4, TRIAD_TYPE.T9, TRIAD_TYPE.T9, TRIAD_TYPE.T11, 
		TRIAD_TYPE.T3, TRIAD_TYPE.T8, TRIAD_TYPE.T9, TRIAD_TYPE.T13,
		TRIAD_TYPE.T7, TRIAD_TYPE.T13, TRIAD_TYPE.T12,TRIAD_TYPE.T14,

		TRIAD_TYPE.T1, TRIAD_TYPE.T4, TRIAD_TYPE.T3, TRIAD_TYPE.T7, 
		TRIAD_TYPE.T3, TRIAD_TYPE.T9, TRIAD_TYPE.T8, TRIAD_TYPE.T13, 
		TRIAD_TYPE.T5, TRIAD_TYPE.T9, TRIAD_TYPE.T9, TRIAD_TYPE.T12,
		TRIAD_TYPE.T6, TRIAD_TYPE.T11, TRIAD_TYPE.T13, TRIAD_TYPE.T14,

		TRIAD_TYPE.T2, TRIAD_TYPE.T7, TRIAD_TYPE.T6, TRIAD_TYPE.T10, 
		TRIAD_TYPE.T7, TRIAD_TYPE.T12,TRIAD_TYPE.T13,TRIAD_TYPE.T14, 
		TRIAD_TYPE.T6, TRIAD_TYPE.T13, TRIAD_TYPE.T11,TRIAD_TYPE.T14, 
		TRIAD_TYPE.T10,TRIAD_TYPE.T14,TRIAD_TYPE.T14,TRIAD_TYPE.T15 
	};
	
	
	public long[] doMainAnalysis( Graph g, DummyAttribute<Edge, Integer>[] triadsPerEdge, NodeMap outMap, NodeMap inMap, boolean useMutual) {  
		return calcTriadCensus (g, triadsPerEdge, outMap, inMap, useMutual);
	}

	
	 /**
     * Calculates the triad census for the given graph. 
     * @param g The graph to calculate triad census for.
     * @param triadsPerEdge Edge attributes, one per triad type, which receive the triad counts for every edge.
     * @param outMap A node map which maps a node to the set of its out neighbours, or null.
     * @param inMap A node map which maps a node to the set of its in neighbours, or null.
     * @param useMutual If false, every link is treated as reciprocated, i.e., the graph is treated as undirected.
     * @return long[16] containing the triad count for each triad type, indexed by the TRIAD_TYPE ordinal.
     */
    protected long [] calcTriadCensus(Graph g, DummyAttribute<Edge, Integer>[] triadsPerEdge, NodeMap outMap, NodeMap inMap, boolean useMutual) {
        IndexEdgePair[][] adjLists = new IndexEdgePair[g.nodeCount()][];     // Set of all neighbours for every node
        // Receives each node's number of distinct neighbours, which is the sort key rather than an
        // index.
        int[] maxIndex = new int[g.nodeCount()]; 
        int[] outDegrees = new int[g.nodeCount()];  // out degrees of all nodes
        int[] inDegrees = new int[g.nodeCount()];   // in degrees of all nodes
        int[] revDegrees = new int[g.nodeCount()];  // mutual degrees of all nodes
        int maxDeg;
        
        // Create undirected copy of the graph
        maxDeg = createUndirectedGraph(g, adjLists, maxIndex, outDegrees, inDegrees, revDegrees, outMap, inMap, useMutual);
        
        // Bucket sort such that nidToIdx contains the sorted list of all nodes
        int[] nidToIdx = new int[g.nodeCount()];
        // Low-degree nodes get low indices, so every higher-index neighbour of a node has at least
        // that node's degree.
        bucketSort(g, maxIndex, maxDeg, nidToIdx);
        
        // Initialize triadCount with the non-induced triad counts
        long[] triadCount = getNonInducedTriadCount(g.nodeCount(), calcM(outDegrees), outDegrees, inDegrees, revDegrees);
        
        // Construct directed acyclic graph (DAG)

        int[] outAdjNumber = new int[g.nodeCount()];
        createDAG(g, adjLists, nidToIdx, outAdjNumber); 
        // Count triangles
        countTriangles(adjLists, outAdjNumber, triadCount, triadsPerEdge);
        
        // Finalize final triad counts
        finalize(triadCount);
        
        return triadCount;
    }
    
    private int calcM(int[] outdegs){
    	int m =0; 
    	for(int val: outdegs){
    		m += val;
    	}
    	return m;
    }
    
    private void finalize(long[] triadCount) {
        // This turns non-induced counts into induced ones: each line subtracts how often every
        // denser type contains this one. Lines run from dense to sparse because each uses counts
        // already corrected above, so reordering them gives wrong results.
        triadCount[TRIAD_TYPE.T10.ordinal()] -= 3*triadCount[TRIAD_TYPE.T15.ordinal()]+triadCount[TRIAD_TYPE.T14.ordinal()];
        triadCount[TRIAD_TYPE.T7.ordinal()] -= 6*triadCount[TRIAD_TYPE.T15.ordinal()]+3*triadCount[TRIAD_TYPE.T14.ordinal()]+
        	triadCount[TRIAD_TYPE.T13.ordinal()]+2*triadCount[TRIAD_TYPE.T12.ordinal()]+2*triadCount[TRIAD_TYPE.T10.ordinal()];
        triadCount[TRIAD_TYPE.T6.ordinal()] -= 6*triadCount[TRIAD_TYPE.T15.ordinal()]+3*triadCount[TRIAD_TYPE.T14.ordinal()]+
        	triadCount[TRIAD_TYPE.T13.ordinal()]+2*triadCount[TRIAD_TYPE.T11.ordinal()]+2*triadCount[TRIAD_TYPE.T10.ordinal()];
        triadCount[TRIAD_TYPE.T5.ordinal()] -= 3*triadCount[TRIAD_TYPE.T15.ordinal()]+2*triadCount[TRIAD_TYPE.T14.ordinal()]+
    		triadCount[TRIAD_TYPE.T13.ordinal()]+triadCount[TRIAD_TYPE.T12.ordinal()]+2*triadCount[TRIAD_TYPE.T11.ordinal()]+
    		triadCount[TRIAD_TYPE.T10.ordinal()]+triadCount[TRIAD_TYPE.T9.ordinal()]+triadCount[TRIAD_TYPE.T6.ordinal()];
        triadCount[TRIAD_TYPE.T4.ordinal()] -= 3*triadCount[TRIAD_TYPE.T15.ordinal()]+2*triadCount[TRIAD_TYPE.T14.ordinal()]+
			triadCount[TRIAD_TYPE.T13.ordinal()]+2*triadCount[TRIAD_TYPE.T12.ordinal()]+triadCount[TRIAD_TYPE.T11.ordinal()]+
			triadCount[TRIAD_TYPE.T10.ordinal()]+triadCount[TRIAD_TYPE.T9.ordinal()]+triadCount[TRIAD_TYPE.T7.ordinal()];
        triadCount[TRIAD_TYPE.T3.ordinal()] -= 6*triadCount[TRIAD_TYPE.T15.ordinal()]+4*triadCount[TRIAD_TYPE.T14.ordinal()]+
			3*triadCount[TRIAD_TYPE.T13.ordinal()]+2*triadCount[TRIAD_TYPE.T12.ordinal()]+2*triadCount[TRIAD_TYPE.T11.ordinal()]+
			2*triadCount[TRIAD_TYPE.T10.ordinal()]+triadCount[TRIAD_TYPE.T9.ordinal()]+3*triadCount[TRIAD_TYPE.T8.ordinal()]+
			triadCount[TRIAD_TYPE.T7.ordinal()]+triadCount[TRIAD_TYPE.T6.ordinal()];
        triadCount[TRIAD_TYPE.T2.ordinal()] -= 3*triadCount[TRIAD_TYPE.T15.ordinal()]+2*triadCount[TRIAD_TYPE.T14.ordinal()]+
			triadCount[TRIAD_TYPE.T13.ordinal()]+triadCount[TRIAD_TYPE.T12.ordinal()]+triadCount[TRIAD_TYPE.T11.ordinal()]+
			2*triadCount[TRIAD_TYPE.T10.ordinal()]+triadCount[TRIAD_TYPE.T7.ordinal()]+triadCount[TRIAD_TYPE.T6.ordinal()];
        triadCount[TRIAD_TYPE.T1.ordinal()] -= 6*triadCount[TRIAD_TYPE.T15.ordinal()]+5*triadCount[TRIAD_TYPE.T14.ordinal()]+
			4*triadCount[TRIAD_TYPE.T13.ordinal()]+4*triadCount[TRIAD_TYPE.T12.ordinal()]+4*triadCount[TRIAD_TYPE.T11.ordinal()]+
			4*triadCount[TRIAD_TYPE.T10.ordinal()]+3*triadCount[TRIAD_TYPE.T9.ordinal()]+3*triadCount[TRIAD_TYPE.T8.ordinal()]+
			3*triadCount[TRIAD_TYPE.T7.ordinal()]+3*triadCount[TRIAD_TYPE.T6.ordinal()]+2*triadCount[TRIAD_TYPE.T5.ordinal()]+
			2*triadCount[TRIAD_TYPE.T4.ordinal()]+2*triadCount[TRIAD_TYPE.T3.ordinal()]+2*triadCount[TRIAD_TYPE.T2.ordinal()];        
        // What remains of the n-choose-3 triads after removing every other type is the empty triad
        // count.
        for(int i=1;i<16;i++) triadCount[0] -= triadCount[i];
    }
    
    
    /**
     * Counts here are non-induced. Mutual neighbours also appear in outDegrees and inDegrees, so
     * they feed the lower types until finalize removes them.
     */
    private long[] getNonInducedTriadCount(int n, int m, int[] outDegrees, int[] inDegrees, int[] revDegrees) {
    	// Fill triadCount array with the non-induced triad counts based on n, m and the node degrees
    	long[] triadCount = new long[16];
    	
    	triadCount[TRIAD_TYPE.T0.ordinal()] = nChoose3(n);
    	// m sums outDegrees, so a reciprocated pair adds 2. Each link combines with any of the n-2
    	// other nodes.
    	triadCount[TRIAD_TYPE.T1.ordinal()] = (long)m*((long)n-2);
        for (int i=0; i<n; i++) {
        	triadCount[TRIAD_TYPE.T2.ordinal()] += (long)revDegrees[i];
        	// Pairs of an in-neighbour and an out-neighbour at i. Subtracting revDegrees drops
        	// pairs where both are the same mutual neighbour.
        	triadCount[TRIAD_TYPE.T3.ordinal()] += (long)(outDegrees[i]*inDegrees[i]-revDegrees[i]);
        	triadCount[TRIAD_TYPE.T4.ordinal()] += (long)(inDegrees[i]*(inDegrees[i]-1)/2);
        	triadCount[TRIAD_TYPE.T5.ordinal()] += (long)(outDegrees[i]*(outDegrees[i]-1)/2);
        	// A mutual neighbour paired with any other out-neighbour. The -1 excludes the mutual
        	// neighbour itself, which outDegrees also counts.
        	triadCount[TRIAD_TYPE.T6.ordinal()] += (long)(revDegrees[i]*(outDegrees[i]-1));
        	triadCount[TRIAD_TYPE.T7.ordinal()] += (long)(revDegrees[i]*(inDegrees[i]-1));
        	triadCount[TRIAD_TYPE.T10.ordinal()] += (long)(revDegrees[i]*(revDegrees[i]-1)/2);
        }
        // Each reciprocated pair was summed once from each end, hence the half. For example, one
        // mutual pair with n=5 gives 2*0.5*3=3.
        triadCount[TRIAD_TYPE.T2.ordinal()] *= (0.5*(n-2));
        return triadCount;
    }
    
    /**
     * Counts all triangles available in the DAG and keeps their triad types.
     * @param adjLists The DAG represented as array of sorted adjacency lists.
     * @param maxIndex For every node, the number of neighbours with a lower index.
     * @param triadCount The output of the triad census algorithm: [k] returns the count for the triad type k.
     * @param triadsPerEdge Edge attributes, one per triad type, which receive the triad counts for every edge.
     */
    private void countTriangles(IndexEdgePair[][] adjLists, int[] maxIndex, long[] triadCount, DummyAttribute<Edge, Integer>[] triadsPerEdge) {
        // Find triangle v-w-u, with a path from u-w-v given
        IndexEdgePair[] markedNodes = new IndexEdgePair[adjLists.length]; 
        int[] leftSpotPos = new int[adjLists.length];
        for(int i = 0; i < adjLists.length; i++) leftSpotPos[i] = adjLists[i].length; 
        // A triangle a<b<c is found exactly once, when v is c, w is a and u is b. v runs downward,
        // which keeps the shrinking ranges above correct. Nodes 0 and 1 cannot have two lower
        // neighbours.
        for(int v=adjLists.length-1; v>1; v--) {
            IndexEdgePair[] vAdj = adjLists[v];
            // With fewer than two lower neighbours, v is the highest node of no triangle.
            if(maxIndex[v] < 2) { 
                continue; 
            }
            // Fill marked array with the neighbours of v with a lower index
            for(int i=0; i<maxIndex[v]; i++) {
                // Every mark set here is cleared again before the next v, so markedNodes is all
                // null at the start of each round.
                markedNodes[vAdj[i].index] = vAdj[i];
            }
            // Compare all neighbours w of v with its neighbours u 
            for(int w=0; w<maxIndex[v]-1; w++) {
                // Mark positions in adjacency list of neighbours
                final int wIdx = vAdj[w].index;
                final IndexEdgePair vw = vAdj[w];

                final IndexEdgePair[] wAdj = adjLists[wIdx];
                
                // Compare all neighbours u of w to the ones of v
                leftSpotPos[wIdx]--;	// In this round, remove one entry from w in the adjacency list
                for(int uIdx = maxIndex[wIdx]; uIdx<leftSpotPos[wIdx]; uIdx++) {
                    // u is not a lower neighbour of v, so v, w and u form no triangle.
                    if(markedNodes[wAdj[uIdx].index] == null) { continue; }
                    // The w-u pair comes from w's list, and v-w and v-u come from v's list, each
                    // direction seen from that list's owner. All three pairs are linked, so only
                    // triangle types are counted here.
                    final IndexEdgePair wu = wAdj[uIdx]; 
                    // Count the different triad types
                    TRIAD_TYPE triCode = getTriadType(wu.direction, vw.direction, markedNodes[wAdj[uIdx].index].direction);
                    triadCount[triCode.ordinal()]++;
                    
                    // Set the triad counts for the edges, choose edges in 'directed form', i.e., u->w<->v<-u
                    Edge[] edges = { 
                    		wu.edge, 	// Left out
                    		vw.edge, 	// Bottom left 
                    		markedNodes[wAdj[uIdx].index].edge, 	// Bottom right
                    		wu.reci, 	// Top, left next to middle
                    		vw.reci, 	// Left, top next to middle
                    		markedNodes[wAdj[uIdx].index].reci};	// Right, top next to middle
                    // This adds to the stored value, so per-edge counts are exact only if every
                    // attribute starts at zero.
                    for (Edge e : edges) {
                    	// Some neighbors might be bidirectional. For such cases, the other edge 
                    	// is null. Only increase the found count if the current edge e is not null.
                    	if (e != null) 
                    		triadsPerEdge[triCode.ordinal()].setInt(e, triadsPerEdge[triCode.ordinal()].getInt(e)+1);
                    }
                }
                // Reset all 'up' nodes, v-pos can be reset directly afterwards
                markedNodes[wIdx] = null;
            }
            // Reset 'up' nodes
            markedNodes[vAdj[maxIndex[v]-1].index] = null;
        }
    }
    
    /**
     * Creates the DAG (directed acyclic graph) by renumbering all nodes according to nidToIdx and sorting the
     * adjacency list of every node by the new indices.
     * @param adjLists The neighbours of each node. Replaced by the renumbered and sorted adjacency lists.
     * @param nidToIdx nidToIdx denotes the node id for every new index, i.e., nidToIdx must be "reversible".
     * @param outIdxs Filled with the number of neighbours with a lower index for every node.
     */
    private void createDAG(Graph g, IndexEdgePair[][] adjLists, int[] nidToIdx, int[] outIdxs) {
        // Transform nodes to be 'more ordered'
        int[] origNidToIdx = getReverseMapping (nidToIdx);
        
        IndexEdgePair[][] dag = new IndexEdgePair[g.nodeCount()][];
        // nidToIdx[nidx] is the node whose new index is nidx. Each IndexEdgePair sits in exactly
        // one list, so its index is rewritten in place exactly once.
        for(int nidx=0; nidx<nidToIdx.length; nidx++) {
            // nidx is already the new node in this case
            IndexEdgePair[] oldNeighsIdx = adjLists[nidToIdx[nidx]];
            for(int oldNeiIdx=0; oldNeiIdx < oldNeighsIdx.length; oldNeiIdx++) {
                oldNeighsIdx[oldNeiIdx].index = origNidToIdx[oldNeighsIdx[oldNeiIdx].index];
                if(oldNeighsIdx[oldNeiIdx].index<nidx) outIdxs[nidx]++;
            }
            // After sorting, the first outIdxs[nidx] entries are the lower-index neighbours, which
            // countTriangles relies on.
            Arrays.sort(oldNeighsIdx);
            dag[nidx] = oldNeighsIdx;
        }
        // Copied only after the loop, because writing into adjLists earlier would overwrite lists
        // still to be read through nidToIdx.
        for(int nIdx = 0; nIdx<nidToIdx.length; nIdx++) adjLists[nIdx] = dag[nIdx];
    }

    
    /**
     * @param m A mapping from old to new indices.
     * @return A new vector r for which r[m[i]] = i for all i in [0, m.length)
     */
    private int[] getReverseMapping(int[] m) {
        // m must be a permutation of 0..length-1. For example, m={2,0,1} gives r={1,2,0}.
        int[] r = new int[m.length];
        for(int i = r.length-1; i>=0; i--) {
            r[m[i]] = i;
        }
        return r;
    }

    /**
     * Sorts all elements of the graph according on their degree from low->high such that the result can be used in
     * createDAG, i.e., it returns nidToIdx=nodes.
     * @param g The graph with all n nodes.
     * @param d The degrees of the graph nodes.
     * @param maxD The maximum degree of any node in d.
     * @param nodes The vector of nodes, i.e., can be used as nidToIdx parameter of createDAG. n content.
     */
    private void bucketSort(Graph g, int[] d, int maxD, int[] nodes) {
        // Counting sort by neighbour count, low first, stable in node order. Node numbers from index()
        // are used as array positions, so they must lie in [0, nodeCount).
        int[] pos = new int[maxD+1];
        // Count the number of elements per degree class... 
        NodeCursor c =  g.nodes();
        while (c.ok()){
        	int nid = c.node().index();
            pos[d[nid]]++;
            c.next();
        }
        // ...and convert into start pos...
        int curPos = 0;
        for(int i = 0; i<=maxD; i++) {
            int numOfI = pos[i];
            pos[i] = curPos;
            curPos += numOfI;
        }
        // ...so that nodes contains the bucket sort
        c = g.nodes();
        while (c.ok()){
			int nid = c.node().index();
			nodes[pos[d[nid]]] = c.node().index();
			pos[d[nid]]++;
			c.next();
		}
    }
    
    /**
     * Builds one entry per distinct neighbour and fills the degree arrays. Returns the largest
     * neighbour count, which bounds the buckets in bucketSort.
     */
    private int createUndirectedGraph(Graph g, IndexEdgePair[][] edges, int[] d, int[] outd, int[] ind, int[] revd, NodeMap outMap, NodeMap inMap, boolean useMutual) {
        int maxD = 0;
        NodeCursor c =  g.nodes();
        	        	
        while (c.ok()){
        	Node n = c.node();
			int nid = n.index();
			HashSet<Node> outs2 = new HashSet<Node>();

			if(outMap==null){        		
				EdgeCursor ec = n.outEdges();
				while(ec.ok()){
					final Node other = ec.edge().opposite(n);
					outs2.add(other);
    				ec.next();
            	}
			}else
				outs2 = new HashSet<Node>((HashSet) outMap.get(n));
 
			HashSet<Node> ins2 = new HashSet<Node>();
			if(inMap==null){        		
				EdgeCursor ec = n.inEdges();
				while(ec.ok()){
					final Node other = ec.edge().opposite(n);
					ins2.add(other);
    				ec.next();
            	}
			}else
				ins2 = new HashSet<Node>((HashSet) inMap.get(n));        	
			
			// Removing self loops. 
			outs2.remove(n);
			ins2.remove(n);
        	
			ArrayList<Node> mutual2 = new ArrayList<Node>();

			// With useMutual, a neighbour in both sets becomes one reciprocated entry. Otherwise
			// every neighbour does, so outd, ind, revd and d all end up equal.
			if (useMutual) {
				// Mutual neighbours are collected separately and removed from the in and out neighbours
				for(Node node : outs2) {
					if (ins2.contains(node))
						mutual2.add(node);
				}
				for (Node node : mutual2) {
					outs2.remove(node);
					ins2.remove(node);
				}
			} else {
				// Every neighbour is treated as a mutual neighbour for the undirected census
				for (Node node : outs2){
					mutual2.add(node);
				}
				for (Node node : ins2){
					if (!outs2.contains(node))
						mutual2.add(node);
				}
				outs2.clear(); // Out degree
				ins2.clear(); // In degree
			}
			
			outd[nid] = outs2.size() + mutual2.size();
			ind[nid] = ins2.size() + mutual2.size();
			revd[nid] = mutual2.size();
			d[nid] = outs2.size() + ins2.size() + mutual2.size();
			maxD = Math.max(d[nid], maxD);
			// adjList has exactly d slots, one per distinct neighbour.
			final IndexEdgePair[] adjList = new IndexEdgePair[d[nid]];

			int ii = 0; 
			// Edges to mutual neighbours are kept per neighbour. With parallel edges, the last one
			// seen is kept.
			HashMap<Node, Edge> outEdges = new HashMap<Node, Edge>();
			HashMap<Node, Edge> inEdges = new HashMap<Node, Edge>();												
			EdgeCursor ce = n.inEdges();
			while (ce.ok()) {
				Node other = ce.edge().source();
				if (useMutual && ins2.contains(other)) {
					// We first work on nodes that have only in or out edge to current node,
					// but not both: pure in or out edge.
					adjList[ii++] = new IndexEdgePair(other.index(), EdgeDirection.IN, ce.edge()); 
					// Removing the neighbour means parallel edges from it add only one entry,
					// since a second entry would overrun adjList.
					ins2.remove(other);
				}
				else if(mutual2.contains(other))
					outEdges.put(other, ce.edge());  
				ce.next();
			}
			ce =  n.outEdges();
			while (ce.ok()) {
				Node other = ce.edge().target();
				if (useMutual &&  outs2.contains(other)) {
					// We first work on nodes that have only in or out edge to current node,
					// but not both: pure in or out edge.
					adjList[ii++] = new IndexEdgePair(other.index(), EdgeDirection.OUT, ce.edge());
					
					outs2.remove(other);
				}
				else if(mutual2.contains(other))
					inEdges.put(other, ce.edge());
				ce.next();
			}
			// Now we deal with both in and out edges to the same node
			for(Node node : mutual2){
				final Edge oe = outEdges.get (node);
				final Edge ie = inEdges.get (node);
				// Without useMutual, a one-way link also ends up here, so one of the two edges is
				// null and only one edge is stored.
				if (ie == null) // node has only an out edge
					adjList[ii++] = new IndexEdgePair(oe.opposite(n).index(), EdgeDirection.IN_OUT, oe);
				else if (oe == null) // node has only an in edge
					adjList[ii++] = new IndexEdgePair(ie.opposite(n).index(), EdgeDirection.IN_OUT, ie);
				else if (oe.equals (ie)) // We have a self-loop
					adjList[ii++] = new IndexEdgePair(oe.opposite(n).index(), EdgeDirection.IN_OUT, oe);
				else
					// Both edges are not null and they are different: we get the both edges between this node and node
					adjList[ii++] = new IndexEdgePair(oe.opposite(n).index(), EdgeDirection.IN_OUT, oe, ie);					
			}
			edges[nid] = adjList;
			c.next();
		}

        return maxD;
    }
    
    private TRIAD_TYPE getTriadType(EdgeDirection ln1, EdgeDirection ln2, EdgeDirection k) {
        // Weights are 1/2 for the first pair, 4/8 for the second and 16/32 for the third. For
        // example, IN, IN, IN gives 2+4+16=22, which is 030T. Every call has all three pairs
        // linked, so code is at least 21.
        int code = 0;
        switch (ln1) {
		case IN_OUT:
			 code += 3;
			 break; // W->S, S->W
		case IN:
			 code += 2;
			 break; // W<-S
		case OUT:
			 code += 1;
			 break; // W->S
		}
		switch (ln2) {
		case IN_OUT:
			 code += 12;
			break; // U->W, W->U
		case IN:
			 code += 4;
			 break; // U<-W
		case OUT:
			 code += 8;
			break; // U->W
		}
		switch (k) {
		case IN_OUT:
			 code += 48;
			 break; // U->W, W->U
		case IN:
			 code += 16;
			 break; // U<-W
		case OUT:
			 code += 32;
			 break; // U->W
		}
        return m_TriCodeMap[code];
    }
    
    /**
     * Compute a*(a-1)*(a-2)/3! 
     */
    private long nChoose3(long a) {
    	// Divides out 3 and 2 before multiplying to keep the product small, since among three
    	// consecutive integers one is a multiple of 3 and one is even. For example, a=6 becomes 2
    	// and then 1, giving 1*5*4=20. The result is 0 for a of 0, 1 or 2.
    	long b = a-1;
    	long c = a-2;
    	
    	if (a % 3 == 0) {
    		a = a / 3;
    	} else if (b % 3 == 0) {
    		b = b / 3;
    	} else {
    		c = c / 3;
    	}
    	if (((a & 1) == 0)) {
        	a = a / 2;
    	} else if (((b & 1) == 0)) {
        	b = b / 2;
    	} else {
    		c = c / 2;
    	}
    	return a*b*c;
    }
    
    // Have different constructors for each case, i.e., don't pass null parameters
    // The declared fields are package private
    private class IndexEdgePair implements Comparable<IndexEdgePair> {
        /**
         * This is a node number until createDAG rewrites it to the sorted index.
         */
        int index;
        EdgeDirection direction;
        Edge edge;
        /**
         * Set only when a reciprocated pair has two separate edge objects; otherwise null.
         */
        Edge reci;
        
    	public IndexEdgePair(int index, EdgeDirection direction, Edge edge) {
            this.index = index;
            this.direction = direction;
            this.edge = edge;
            this.reci = null;
        }
    	
    	// The constructor for handling the mutual edge
        public IndexEdgePair(int index, EdgeDirection direction, Edge edge, Edge reci) {
            this.index = index;
            this.direction = direction;
            this.edge = edge;
            this.reci = reci;
        }
        
		@Override
		public int compareTo(IndexEdgePair o) {
			// Equal indices mean the same neighbour appears twice in one list. Sorting such a list
			// throws, so each neighbour must appear only once.
			if (this.index == o.index) {
				throw new IllegalArgumentException();
			} else if (this.index < o.index) {
				return -1;
			}
			return 1;
		}
    }

	
}
