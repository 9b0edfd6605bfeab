package de.caldenia.visualization.layout.upwardPlanarity;

import de.caldenia.util.GeneralPair;

import java.util.HashMap;
import java.util.Objects;
import java.util.Vector;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * NG and NKG are flat lists where entries 2k and 2k+1 form one pair, which is why
 * printCardinalities halves both sizes.
 */
public class NGandNKG {
	
	// pairs of edges where neither edge reaches the other, stored consecutively
	public Vector<Edge> NG = new Vector<Edge>();
	// pairs of colors of such edges that lie on different independent paths, stored consecutively
	public Vector<Integer> NKG = new Vector<Integer>();
	
	// method that calculates the list NG:
	// can be used whenever
	// the reachability map "adjacent" has been filled in a proper way
	void calculateNG(Graph2D graph2D, HashMap<GeneralPair<Node,Node>, Integer> adjacent) {
		
		Edge[] edges = graph2D.getEdgeArray();		
		
		// Each unordered pair of edges is tested once, giving m(m-1)/2 tests for m edges.
		for (int i = 0; i < (edges.length-1); i++) {
				for (int j = (i+1); j < edges.length; j++) {
					// Every looked-up pair must be present in adjacent, because unboxing a missing
					// entry throws NullPointerException. calculateRMatrix stores all n*n pairs.
					GeneralPair<Node,Node> edge1 = new GeneralPair<Node,Node>(edges[i].target(),edges[j].source());
					GeneralPair<Node,Node> edge2 = new GeneralPair<Node,Node>(edges[j].target(),edges[i].source());
					// check whether the i-th and j-th edges are unrelated
					
					// if they are:
					if (( adjacent.get(edge1) == 0 )&&( adjacent.get(edge2) == 0 )) {							
						NG.addElement(edges[i]);
						NG.addElement(edges[j]);					
					}				
				}
			}		
	}
	
	// this method computes the pairs of colors of unrelated edges
	// that belong to different independent paths. Every pair of colors is stored once.
	void calculateNKG(Graph2D graph2D, HashMap<GeneralPair<Node,Node>, Integer> adjacent, HashMap<Edge,Integer> edgeColor) {
		
		Edge[] edges = graph2D.getEdgeArray();
		
		// hint: in UC_test are saved all colorpairs (in both orders) that are already stored
		HashMap<GeneralPair<Integer,Integer>, Integer> UC_test = new HashMap<GeneralPair<Integer,Integer>, Integer>();
		
		for (int i = 0; i < (edges.length-1); i++) {
			for (int j = (i+1); j < edges.length; j++) {
				// create node-pairs for simple search in HashMap
				GeneralPair<Node,Node> edge1 = new GeneralPair<Node,Node>(edges[i].target(),edges[j].source());
				GeneralPair<Node,Node> edge2 = new GeneralPair<Node,Node>(edges[j].target(),edges[i].source());
				
				// checks whether the i-th and j-th edges are unrelated and have different colors
				if (( adjacent.get(edge1) == 0 )&&( adjacent.get(edge2) == 0 )&&
					!Objects.equals(edgeColor.get(edges[i]), edgeColor.get(edges[j]))) {
					
					// The swapped pair is recorded as well, so (2,1) is skipped once (1,2) is
					// stored. Each color pair keeps its first-seen order.
					GeneralPair<Integer,Integer> colorpair = new GeneralPair<Integer,Integer>(edgeColor.get(edges[i]), edgeColor.get(edges[j]));
					GeneralPair<Integer,Integer> colorpair_swapped = new GeneralPair<Integer,Integer>(edgeColor.get(edges[j]), edgeColor.get(edges[i]));
					
					// if this pair of colors isn't stored yet
					if ( UC_test.get(colorpair) == null ) {
						//store the colors of edges
						NKG.addElement(edgeColor.get(edges[i]));
						NKG.addElement(edgeColor.get(edges[j]));
						UC_test.put(colorpair, 1);
						UC_test.put(colorpair_swapped, 1);
					}		
				}				
			}
		}	
	}
	
	void printCardinalities() {
		System.out.println();
		System.out.println("|N(G)|= " + ((NG.size())/2) + "     " + "|NK(G)|= "
				+ ((NKG.size())/2));
		System.out.println();
	}
}
