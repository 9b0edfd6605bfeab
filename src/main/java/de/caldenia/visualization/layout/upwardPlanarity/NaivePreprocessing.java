package de.caldenia.visualization.layout.upwardPlanarity;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Naive version of preprocessing to remove special structures.
 */
public class NaivePreprocessing {
	
	/**
	 * Repeats full passes until one finds nothing to remove. iterationCounter includes that final
	 * empty pass.
	 */
	void preprocess(Graph2D graph2D) {

		
		Node[] nodes = graph2D.getNodeArray();
		Node leftExtreme = null;
		Node rightExtreme = null;
		Edge inEdge = null;
		Edge outEdge = null;
		boolean flag = true;
		int iterationCounter = 0;
		while (flag) {
			flag = false;
			nodes = graph2D.getNodeArray();

			// detect and eliminate chain nodes and nodes of degree 1
			for (int i = 0; i < nodes.length; i++) {
				if ((nodes[i].inDegree() == 1) && nodes[i].outDegree() == 1) { // elimination of nodes with one in- and one out-going edge
					flag = true;
					// Nodes are only selected here and deleted by removeSelection after the pass,
					// so the nodes array stays valid while the loop runs. Later nodes in the same
					// pass already see the edges removed earlier.
					graph2D.setSelected(nodes[i], true);
					inEdge = nodes[i].firstOutEdge();
					outEdge = nodes[i].firstInEdge();
					leftExtreme = nodes[i].firstOutEdge().target();
					rightExtreme = nodes[i].firstInEdge().source();
					graph2D.removeEdge(inEdge); // remove of the 'old' edges
					graph2D.removeEdge(outEdge);
					// An existing edge between the two ends is kept rather than duplicated.
					if (!graph2D.containsEdge(rightExtreme, leftExtreme)) { // craft our 'new' edge if it doesn't exist yet
						graph2D.createEdge(rightExtreme, leftExtreme);
					}
				} else if (nodes[i].degree() == 1) { // elimination of nodes of degree 1
					flag = true;
					graph2D.setSelected(nodes[i], true);
					graph2D.removeEdge(nodes[i].edges().edge());
				}

			}


			graph2D.removeSelection();
			iterationCounter++;
		}
		System.out.println();
		System.out.println("Number of iterations:" + iterationCounter);
		System.out.println();
	}
}
