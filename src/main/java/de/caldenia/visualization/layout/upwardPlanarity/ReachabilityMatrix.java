package de.caldenia.visualization.layout.upwardPlanarity;

import de.caldenia.util.GeneralPair;

import java.util.HashMap;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Node;

// this class is designed to calculate a reachability matrix for a DiGraph
public class ReachabilityMatrix {
	
	// a hash map to store the reachability information
	HashMap<GeneralPair<Node,Node>,Integer> R = new HashMap<GeneralPair<Node,Node>,Integer>();
	// the number of nodes of the graph
	int nodeAmount;
	
	// this method runs a directed search from every node of the graph
	// to know which other nodes are reachable from one node and then stores this information
	// in HashMap<GeneralPair<p,p>,Integer> "R" (1: reachable, 0: not reachable).
	void calculateRMatrix(Graph2D graph2D) {

		Node[] nodes = graph2D.getNodeArray(); // Knoten auslesen
		int n = nodes.length; // Knotenzahl bestimmen
		nodeAmount = n;


		GraphConnectivity PH = new GraphConnectivity();

		// search in the graph starting from every node separately
		boolean[] pathBacktraceReachable = new boolean[n];
		for (int i = 0; i < n; i++) {

			PH.markReachableNodes(graph2D, nodes[i], true, pathBacktraceReachable); // marks all nodes reachable from the given node

			// store the results in a HashMap R
			for (int j = 0; j < pathBacktraceReachable.length; j++) {
				if (pathBacktraceReachable[j] == true) {
					GeneralPair<Node,Node> gP = new GeneralPair<Node,Node>(nodes[i], nodes[j]);
					R.put(gP, 1);
				}

				else {
					GeneralPair<Node,Node> gP = new GeneralPair<Node,Node>(nodes[i], nodes[j]);
					R.put(gP, 0);
				}
			}

		}
	}
}
