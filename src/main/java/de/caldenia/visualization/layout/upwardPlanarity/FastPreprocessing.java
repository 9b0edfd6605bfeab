package de.caldenia.visualization.layout.upwardPlanarity;

import java.util.Stack;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Class to remove special structure nodes and to reconnect nodes in the path
 * onto one edge.
 */
public class FastPreprocessing {
	
	/**
	 * Works on graph2D in place: removes every node whose degree() is 1, then collapses each run of
	 * nodes that pass the inDegree() == 1 && outDegree() == 1 test into a single edge between the run's two end
	 * nodes.
	 */
	void excecutePreprocessing(Graph2D graph2D) {
	    Node[] nodes = graph2D.getNodeArray();
	    int numberOfNodes = nodes.length;

	    // Speichert, welche Knoten bereits geprüft wurden
	    boolean[] nodeIsMarked = new boolean[numberOfNodes];

	    // ## Knoten, die später auf eine Kettenreduktion geprüft werden (LIFO) ##
	    Stack<Node> queue = new Stack<Node>();

	    // ## Notwendig, um Ketten zu einer Kante zu reduzieren (LIFO) ##
	    Stack<Edge> sinkPath = new Stack<Edge>();
	    Stack<Edge> targetPath = new Stack<Edge>();

	    // Indices come from positions in the initial node array and are never reassigned, so
	    // nodeIsMarked can still be looked up after nodes are removed.
	    NodeMap nodeIndices = graph2D.createNodeMap();
	    for (int c = 0; c < numberOfNodes; c++) {
	        nodeIndices.setInt(nodes[c], c);
	    }


	    // Each node is visited once here. A removal can cascade through degreeCheck, and nodes
	    // marked by the cascade are skipped by the !nodeIsMarked test.
	    for (int c = 0; c < numberOfNodes; c++) {
	        Node neighborOfDeletedNode = null;
	        boolean nodeHasBeenDeleted = false;
	        if (!nodeIsMarked[c]) {
	            if (nodes[c].degree() == 1) { // Knoten vom Grad 1
	                nodeIsMarked[c] = true; // Knoten als geprüft markieren
	                if (nodes[c].inDegree() == 1) { // Knoten hat genau eine eingehende Kante
	                    // The neighbour is read before removeNode, because the edge leading to it
	                    // disappears with the node.
	                    neighborOfDeletedNode = nodes[c].firstInEdge().source(); // wähle Vorgänger über die eingehende Kante
	                } else {
	                    neighborOfDeletedNode = nodes[c].firstOutEdge().target(); // wähle Nachfolger über die ausgehende Kante
	                }
	                graph2D.removeNode(nodes[c]);
	                nodeHasBeenDeleted = true;
	            }
	            else if (!nodeIsMarked[c] && nodes[c].inDegree() == 1 && nodes[c].outDegree() == 1) { // testen, ob Knoten für die Kettenreduktion in Frage kommt
	                queue.push(nodes[c]); // wenn ja, dann später prüfen, um neue Reduktionen dabei zu finden
	            }

	            if (nodeHasBeenDeleted) {
	                // The neighbour may now have degree() == 1 itself, so it is checked and possibly
	                // removed in turn.
	                degreeCheck(neighborOfDeletedNode, graph2D, nodeHasBeenDeleted, nodeIsMarked, queue, nodeIndices);
	            }
	        }
	    }


	    // The stack can hold stale entries: nodes pushed twice, or nodes already removed as part
	    // of another chain. The mark check discards them before any edge walk starts.
	    while (!queue.isEmpty()) {
	        if (!nodeIsMarked[nodeIndices.getInt(queue.peek())]) {
	            Node splitOfPath = queue.pop();
	            Node sink = null;
	            Node target = null;
	            // Both walks start at the same node, one through firstOutEdge() and target(), the other through
	            // firstInEdge() and source(). Each stack keeps the edge at splitOfPath at its bottom.
	            target = enlargePathToTarget(splitOfPath, targetPath);
	            if (target == splitOfPath) { // geschlossener Kreis ohne Endknoten bleibt unverändert
	                while (!targetPath.isEmpty()) {
	                    nodeIsMarked[nodeIndices.getInt(targetPath.pop().source())] = true;
	                }
	                continue;
	            }
	            sink = enlargePathToSink(splitOfPath, sinkPath);

	            //ab hier werden: Knoten entfernt, Kanten gelöscht, neue Kante eingefügt
	            replacePath(sink, target, splitOfPath, sinkPath, targetPath, graph2D, queue, nodeIndices, nodeIsMarked);
	        } else {
	            queue.pop();
	        }
	    }
	}
	
	/**
	 * Deletes a sequence of nodes in the graph and sets their value in node index
	 * array to "true".
	 * 
	 * @param graph2D
	 * @param deleteNodes
	 * @param nodeIndices
	 * @param nodeIsMarked
	 */
	private void deleteNodes(Graph2D graph2D, Node[] deleteNodes, NodeMap nodeIndices, boolean[] nodeIsMarked) {
	    // Marking happens before removal, so stack entries for these nodes are skipped later.
	    for (int i = 0; i < deleteNodes.length; i++) {
	        nodeIsMarked[nodeIndices.getInt(deleteNodes[i])] = true;
	        graph2D.removeNode(deleteNodes[i]);
	    }
	}

	/**
	 * Enlarges path from given source node to the first target along outEdges by adding targetEdges while moving same way to targetNode
	 * 
	 * @param sourceNode
	 * @param targetPath
	 * @return
	 */
	Node enlargePathToTarget(Node sourceNode, Stack<Edge> targetPath) {
	    Edge outEdge = sourceNode.firstOutEdge();
	    Edge targetEdge = null;
	    targetPath.push(outEdge);
	    Node targetNode = outEdge.target();

	    while (targetNode != sourceNode && targetNode.inDegree() == 1 && targetNode.outDegree() == 1) { // nur solange targetNode genau eine ein- und eine ausgehende Kante hat
	        targetEdge = targetNode.firstOutEdge();
	        targetPath.push(targetEdge);
	        targetNode = targetEdge.target();

	    }
	    return targetNode;
	}

	/**
	 * Enlarges path from given source node to the first sink along inEdges by adding sinkEdges while moving same way to sinkNode
	 * 
	 * @param sourceNode
	 * @param sinkPath
	 * @return
	 */
	Node enlargePathToSink(Node sourceNode, Stack<Edge> sinkPath) {
	    Edge inEdge = sourceNode.firstInEdge();
	    Edge sinkEdge = null;
	    sinkPath.push(inEdge);
	    Node sinkNode = inEdge.source();

	    while (sinkNode.inDegree() == 1 && sinkNode.outDegree() == 1) { // nur solange sinkNode genau eine ein- und eine ausgehende Kante hat
	        sinkEdge = sinkNode.firstInEdge();
	        sinkPath.push(sinkEdge);
	        sinkNode = sinkEdge.source();
	    }
	    return sinkNode;
	}


	/**
	 * Deletes all nodes that are part of the same path as sinkNode, sourceNode, targetNode, and connects the left path end-point with the right path endpoint,
	 * checks for new constellations that might cause new branches.
	 * 
	 * @param sinkNode
	 * @param targetNode
	 * @param sourceNode
	 * @param sinkPath
	 * @param targetPath
	 * @param graph2D
	 * @param queue
	 * @param nodeIndices
	 * @param nodeIsMarked
	 */
	void replacePath(Node sinkNode, Node targetNode, Node sourceNode, Stack<Edge> sinkPath, Stack<Edge> targetPath, Graph2D graph2D, Stack<Node> queue, NodeMap nodeIndices, boolean[] nodeIsMarked) {
	    // Each stack holds one more edge than the number of nodes to delete on its side. Three
	    // pushed edges give two deleted nodes; the bottom edge stays until splitOfPath is removed.
	    Node[] nodesOnTargetPath = new Node[targetPath.size() - 1];
	    Node[] nodesOnSinkPath = new Node[sinkPath.size() - 1];
	    int index = 0;
	    while (targetPath.size() > 1) {
	        nodesOnTargetPath[index] = (targetPath.pop().source());
	        index++;
	    }
	    deleteNodes(graph2D, nodesOnTargetPath, nodeIndices, nodeIsMarked);
	    index = 0;
	    while (sinkPath.size() > 1) {
	        nodesOnSinkPath[index] = (sinkPath.pop().target());
	        index++;
	    }
	    deleteNodes(graph2D, nodesOnSinkPath, nodeIndices, nodeIsMarked);

	    // splitOfPath is in neither node array, so it is marked here separately.
	    nodeIsMarked[nodeIndices.getInt(sourceNode)] = true; // Ausgangsknoten als gelöscht markieren
	    targetPath.pop(); // die verbleibenden Kanten an sourceNode werden
	    sinkPath.pop(); // mit dem Knoten entfernt
	    graph2D.removeNode(sourceNode);

	    if (!graph2D.containsEdge(sinkNode, targetNode)) { // ACHTUNG!! Wenn schon eine Kante von sinkNode nach targetNode besteht, wird diese nicht durch eine neue ersetzt
	    	graph2D.createEdge(sinkNode, targetNode);
	    }

	    // Removing the path changed both end nodes, so either may now qualify for removal or for
	    // chain reduction.
	    degreeCheck(sinkNode, graph2D, false, nodeIsMarked, queue, nodeIndices);
	    degreeCheck(targetNode, graph2D, false, nodeIsMarked, queue, nodeIndices);
	}

	/**
	 * Marks and deletes the given node if its degree is 1 and then checks its remaining neighbor the same way.
	 * Otherwise, if the node is not marked and its in-degree and out-degree equal 1, he'll be put into a queue to be checked for "chain-reduction" later.
	 * @param directNeighbor
	 * @param graph2D
	 * @param nodeHasBeenDeleted
	 * @param nodeMarked
	 * @param queue
	 * @param nodeIndices
	 */
	void degreeCheck(Node directNeighbor, Graph2D graph2D, boolean nodeHasBeenDeleted, boolean[] nodeMarked, Stack<Node> queue, NodeMap nodeIndices) {
	    Node neighborOfDeletedNode = null;
	    boolean nodeDeleted = false;
	    int nodeIndex = nodeIndices.getInt(directNeighbor);

	    if (directNeighbor.degree() == 1) {
	        nodeMarked[nodeIndex] = true;
	        if (directNeighbor.inDegree() == 1) {
	            neighborOfDeletedNode = directNeighbor.firstInEdge().source(); // wähle Vorgänger über die eingehende Kante
	        } else {
	            neighborOfDeletedNode = directNeighbor.firstOutEdge().target(); // wähle Nachfolger über die ausgehende Kante
	        }
	        graph2D.removeNode(directNeighbor);
	        nodeDeleted = true;

	    } else if (!nodeMarked[nodeIndex] && directNeighbor.inDegree() == 1 && directNeighbor.outDegree() == 1) { // testen, ob Knoten für die Kettenreduktion in Frage kommt
	        queue.push(directNeighbor); // wenn ja, dann später prüfen, um neue Reduktionen dabei zu finden
	    }



	    if (nodeDeleted) {
	        // One recursion frame per removed node, so the depth grows with the length of a
	        // dangling path.
	        degreeCheck(neighborOfDeletedNode, graph2D, nodeDeleted, nodeMarked, queue, nodeIndices);
	    }
	}
}
