/*
 * Marks the edges of a union of minimum spanning trees, widened by near-minimal edges, over a
 * graph whose edge costs come from a DataProvider. The edges are sorted by cost and split into
 * groups of equal cost. Kruskal then walks the groups in order with a union-find over node
 * indices, marking every edge that joins two separate components. For each such edge,
 * findDeltaEdges also marks later, slightly costlier edges that join the same two components. The
 * result is an EdgeMap of booleans.
 */
package de.caldenia.visualization.layout.backboneDevel;

import de.caldenia.algorithms.datastructures.BucketSort;
import de.caldenia.transformation.edgeTransformation.UnionFindAlgorithm;

import java.util.Arrays;
import java.util.Comparator;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;

public class SpanningTreesK {
	//approximated union MST: besides the MST edges, also marks edges that connect the same two
	//components and whose cost is at most minCost*factor+delta
	public static EdgeMap MinMST(Graph DE, DataProvider cost, boolean shortcut, boolean indeg, double factor, double delta) {		
		// inc is fixed to true, so groups run from cheapest to dearest; the early return in
		// findDeltaEdges depends on that ascending order.
		EdgeMap mst = SpanningTreesK.Kruskal(DE,cost,shortcut,indeg,true, factor, delta);		
		return mst;
	}

	public static EdgeMap Kruskal(Graph DE, DataProvider cost, boolean shortcut, boolean indeg, boolean inc, double factor, double delta) {
		EdgeMap mst = DE.createEdgeMap();
		int nodes = DE.nodeCount();

		//Initialize indices between 0 and nodes-1
		Integer[] sets = new Integer[nodes];
		// Union-find indices run 0..N-1. The values from source().index() and target().index() must lie in that
		// range.
		for(int i = 0; i < nodes; i++) sets[i] = i;
		UnionFindAlgorithm<Integer> uf = new UnionFindAlgorithm<Integer>(sets);
		Edge[] edges = DE.getEdgeArray();
		// sortEdges reorders the local edges array in place, so edges[equals[i]] up to
		// edges[equals[i+1]-1] is group i, and there are equals.length-1 groups.
		int[] equals = sortEdges(edges,cost,indeg,inc);

		for (int i = 0; i < equals.length-1; i++) {			
			int min1 = -1, min2 = -1;
			double minCost = -1;
			for(int e = equals[i]; e < equals[i+1]; e++){
				Edge edge = edges[e];
	
				double edgeCost = cost.getDouble(edge);
				int n1 = edge.source().index();
				int n2 = edge.target().index();
				// With shortcut set, nothing is merged inside this loop, so every equal-cost edge
				// that crosses the same pair of components is marked, not just the first one.
				if (!uf.find(n1).equals(uf.find(n2))) {
					min1 = uf.find(n1);
					min2 = uf.find(n2);
					minCost = edgeCost;					
					mst.setBool(edge, true);
					// This call runs before any union, so min1 and min2 still name two separate
					// components.
					findDeltaEdges(cost,factor,delta,mst,uf,edges,equals,i,min1,min2,minCost);
						//find delta cheapest edges that connect min1 to min2
					if(!shortcut)
						uf.union(n1, n2);
				}
			}
			
			// Every edge still crossing components here was already marked in the first loop; this
			// pass mainly merges the group's components before the next group.
			if(shortcut)
				for (int e=equals[i]; e < equals[i+1]; e++) {
					Edge edge = edges[e];
					int n1 = edge.source().index();
					int n2 = edge.target().index();
					if (!uf.find(edge.source().index()).equals(uf.find(edge.target().index()))) {
						mst.setBool(edge, true);
						uf.union(n1, n2);	
					}
				}
		}		
		return mst;
	}

	private static void findDeltaEdges(DataProvider cost, double factor, double delta,
			EdgeMap mst, UnionFindAlgorithm<Integer> uf, Edge[] edges, int[] equals, int marker, int min1,
			int min2, double minCost) {
		// The search starts at the next group, so each cost it reads is at least minCost.
		for(int i=marker+1;i<equals.length-1;i++)
			for(int e=equals[i]; e<equals[i+1];e++){
				
				Edge edge = edges[e];
				double edgeCost = cost.getDouble(edge);
				
				// With minCost 4, factor 1.5 and delta 1 the bound is 7: a cost-6 edge between the
				// same components is marked, and the first cost-8 edge ends the scan.
				if((minCost*factor+delta)<edgeCost)
					return;
			
				int n1 = edge.source().index();
				int n2 = edge.target().index();
				int un1 = uf.find(n1);
				int un2 = uf.find(n2);
				
				if(un1!=un2)
					if( (un1==min1 && un2==min2) || (un1==min2 && un2==min1))
						mst.setBool(edge,true);
			}
		
		
	}

	/**
	 * Returns the group boundaries. In the indeg branch costs are read as ints, and in the other
	 * branch as doubles.
	 */
	private static int[] sortEdges(Edge[] edges, final DataProvider cost, boolean indeg, final boolean inc) {
		if (indeg) {
			int[] iweight = new int[edges.length];
			for (int i=0; i<edges.length; i++)
				iweight[i] = cost.getInt(edges[i]);
			// The index order comes from BucketSort.sortWithNegative and is reversed when inc is
			// false.
			int[] indices = BucketSort.sortWithNegative(iweight);
			if (!inc) {
				for (int i = 0; i < indices.length / 2; i++) {
					int ri = indices.length - 1 - i;
					int temp = indices[ri];
					indices[ri] = indices[i];
					indices[i] = temp;
				}
			}
			Edge[] nedges = new Edge[edges.length];
			for (int i=0; i<edges.length; i++)
				nedges[i] = edges[indices[i]];
			for (int i=0; i<nedges.length; i++)
				edges[i] = nedges[i];
			// The costs are read again in sorted order so that the boundaries below match the
			// reordered edges.
			for (int i=0; i<edges.length; i++)
				iweight[i] = cost.getInt(edges[i]);
	
			// With no edges, n stays 2 and equals becomes [0,0], a single empty group.
			int n=2;
			for(int i=1;i<iweight.length;i++)
				if(iweight[i-1]!=iweight[i])
					n++;
			int[] equals = new int[n];
			equals[0]=0;
			int current=1;
			for(int i=1;i<iweight.length;i++)
				if(iweight[i-1]!=iweight[i]){
					equals[current]=i;
					current++;
				}
			equals[equals.length-1]=iweight.length;
	
			return equals;
		}
		else {
			Comparator<Edge> compEdge = new Comparator<Edge>() {
				public int compare(Edge e1, Edge e2) {
					if (inc)
						return Double.compare(cost.getDouble(e1), cost.getDouble(e2));
					else 
						return -Double.compare(cost.getDouble(e1), cost.getDouble(e2));
				}
	        };  
	        Arrays.sort(edges, compEdge);
	        
	        double[] weights = new double[edges.length];
	        // weights[0] is read only when there is at least one edge.
	        if (edges.length > 0)
	        	weights[0]=cost.getDouble(edges[0]);
	        // Two slots for the first and last boundaries plus one per cost change. Sorted costs
	        // 1,1,2,5,5 give equals = [0,2,3,5].
	        int n=2;
			for(int i=1;i<weights.length;i++){
				weights[i]=cost.getDouble(edges[i]);
				if(weights[i-1]!=weights[i])
					n++;
			}
			int[] equals = new int[n];
			equals[0]=0;
			int current=1;
			for(int i=1;i<weights.length;i++)
				if(weights[i-1]!=weights[i]){
					equals[current]=i;
					current++;
				}
			equals[equals.length-1]=weights.length;
	
			return equals;			
		}
	}
}
