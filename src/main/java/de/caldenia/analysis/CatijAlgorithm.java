package de.caldenia.analysis;

import de.caldenia.analysis.centrality.CentralityAlgorithm;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Computes ij-Catness values from the predecessor edges of a path search
 * started at every node.
 */
public class CatijAlgorithm extends CentralityAlgorithm {

	boolean considerDirection = false;
	
	@Override
	public boolean isEdgeStrengthEnabled() {
		return true;
	}
	
	@Override
	public boolean isAbsoluteValueEnabled() {
		return false;
	}
	
	@Override
	protected void doCentralityAnalysis() {
		Graph2D g = this.network.getGraph2D();
		Map<Edge, Edge> dualEdgeMap = new HashMap<Edge, Edge>();

		// Dual edges are reversed copies; with direction considered, only undirected edges get
		// one, so directed edges are usable only one way.
		if (considerDirection) {
			//we need to add directed backward edges for all undirected
			//edges of the graph
			for (Edge e: g.getEdgeArray()) {
				if (!network.isDirected(e)) {
					Edge e2 = g.createEdge(e.target(), e.source());
					dualEdgeMap.put(e, e2);
				}
			}
			
		} else {
			// ignore edge directions
			for (Edge e: g.getEdgeArray()) {
				Edge e2 = g.createEdge(e.target(), e.source()); 
				dualEdgeMap.put(e, e2);
			}
		}
		
		//collect actual strength values
		Edge[] edges = g.getEdgeArray();
		double[] strengths = new double[edges.length];
		for (Edge e: edges) {
			// Dual edges are skipped here and receive the value of their original. Strength
			// defaults to 1 unless both edgeStrength and edgeLength are set.
			if (!dualEdgeMap.values().contains(e)) {
				double strength = 1;
				if (edgeStrength!=null && edgeLength!=null) {
					strength = edgeStrength.getDouble(e) / edgeLength.getDouble(e);
				}
				// strengths is indexed by e.index() and sized to the edge count after the dual edges
				// were added.
				strengths[e.index()] = strength;
				if (dualEdgeMap.containsKey(e))
					strengths[dualEdgeMap.get(e).index()] = strength; 
			}
		}
		
		//calculate catij
		double[][] catij = new double[g.nodeCount()][g.nodeCount()];
		double[] nodeDtx;
		Edge[] predEdges;
		nodeDtx = new double[g.nodeCount()];
		predEdges = new Edge[g.nodeCount()];
		for (Node a : g.getNodeArray()){
			ShortestPaths.computeDistancesArbitraryCosts(g, a, true, strengths, nodeDtx, predEdges);
			Node[] predNodes = new Node[g.nodeCount()];
			for (Edge e : predEdges)
				if (e!= null)
					predNodes[e.target().index()] = e.source();
			
			for (Node z : g.getNodeArray()){
				if (z!=null){
					double cat_az = 0;
					// Row a is filled with memoized results; 0 means not yet computed, so
					// catij[a][a] stays 0.
					cat_az = calcCatij(z, a, predNodes, catij);
					catij[a.index()][z.index()] = cat_az;
				}
			}
		}
		
		//delete dual edges again
		for (Edge e : dualEdgeMap.values()) {
			// Removes the dual edges again so the graph returns to its original edge set.
			g.removeEdge(e);
		}
		
		dyadResult = catij;
	}
	
	private double calcCatij(Node z, Node a, Node[] predNodes, double[][] catij){
		// Each value is one more than the value of its predecessor, e.g. a chain a, x, z gives
		// catij[a][z] = 2; a null predecessor before reaching a gives infinity. Recursion depth
		// grows with chain length.
		if (z == null) return Double.POSITIVE_INFINITY;
		else if (z.equals(a)) return catij[a.index()][z.index()];
		else if (catij[a.index()][z.index()] != 0) return catij[a.index()][z.index()];
		else {
			double tmp = calcCatij(predNodes[z.index()], a, predNodes, catij);
			if (tmp == Double.POSITIVE_INFINITY)
				return Double.POSITIVE_INFINITY; //node unreachable -> value infinite
			catij[a.index()][z.index()] = 1 + tmp;
			return catij[a.index()][z.index()];
		}
	}

	public void setDirected(Boolean directed) {
		this.considerDirection = directed;
	}
}
