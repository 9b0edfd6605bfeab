package de.caldenia.visualization.layout.upwardPlanarity;

import de.caldenia.util.GeneralPair;
import de.caldenia.util.ScopedGraphHider;

import java.awt.Color;
import java.util.HashMap;
import java.util.Stack;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * This class contains different ways to compute a set of independent paths.
 *
 */
public class IndependentPaths {

	// a hash map for simple processing of each edge and independent path color-information
	HashMap<Edge, Integer> C = new HashMap<Edge, Integer>();

	// arrays to save the results of the computation:
	// independentPaths:= stores an array with all edges of the input graph in the order of their independent path indicated by the "int[] colors"
	// colors:= for each edge of "independentPaths" there is a color between 1 and the total number of independent paths in this graph
	// indepPaths[][]:= stores an array with all edges of the input graph still divided in their independent paths.
	Edge[] independentPaths;
	int[] colors;
	Edge[][] indepPaths;

	// number of independent paths in the processed graph
	int numberOfIndepPaths = 0;

	// all lengths of the independent paths are stored in the following array. It's indexed
	// by its color/number/id
	int[] lengthsOfAllIndepPaths;

	// computes a set of independent paths using a randomized DFS.
	// The search starts at the sources of the graph and follows randomly chosen out-going edges.
	// Every traversed edge is hidden and pushed onto "completePath". Whenever a path ends
	// (at a node without out-going edges or at an already visited node) its last edge is
	// pushed onto "cycleLeaders". Afterwards the edges are popped again and every path gets
	// its own color.
	void modifiedDFS(Graph2D graph2D) {

		// The shuffled order decides which sources end up on top of the stack, so repeated runs
		// can give different path sets.
		Node[] nodes = randomizeArray(graph2D.getNodeArray());
		int numberOfNodes = nodes.length;

		Stack<Node> queue = new Stack<Node>();
		Stack<Edge> completePath = new Stack<Edge>();

		// last edges of the found paths
		Stack<Edge> cycleLeaders = new Stack<Edge>();
		HashMap<Node, Integer> visitedNodes = new HashMap<Node, Integer>();


		// the search starts at every source
		for (int c = 0; c < numberOfNodes; c++) {
			if (nodes[c].inDegree() == 0) {
				queue.push(nodes[c]);
			}
		}

		// traversed edges are hidden for the rest of the search
		Node sourceNode = null;
		// Edges are hidden as they are traversed, so no edge is followed twice during the search.
		// The hider is closed before the results are read back.
		try (ScopedGraphHider scopedGraph = new ScopedGraphHider(graph2D)) {

			boolean outEdgeTaken = false;

			// calculate the next part of the path while the queue isn't empty
			while (!queue.isEmpty()) {
				// peek rather than pop: the node stays on the stack until no edge is left at outDegree(),
				// so new paths branch from it after a path ends.
				sourceNode = queue.peek();
				// Marking on entry means a later edge into this node ends the current path instead
				// of pushing the node again.
				visitedNodes.put(sourceNode, 1);
				if (sourceNode.outDegree() > 0) {
					Edge outEdge = getRandomOutEdge(sourceNode);
					Node nextNode = outEdge.target();
					outEdgeTaken = true;
					completePath.push(outEdge);
					scopedGraph.hide(outEdge);
					if (visitedNodes.get(nextNode) == null) {
						queue.push(nextNode);
					} else { // the path ends at an already visited node
						cycleLeaders.push(completePath.peek());
						outEdgeTaken = false;
					}

				} else { // no out-going edge left: the path ends here
					// outEdgeTaken records one end per path. When backtracking through several
					// exhausted nodes, only the first one pushes an end.
					if (outEdgeTaken) {
						cycleLeaders.push(completePath.peek());
						outEdgeTaken = false;
					}
					queue.pop();
				}
			}
		}

		// Both arrays are sized to the traversed edges only. Edges never reached from a start node
		// get no entry and no color.
		independentPaths = new Edge[completePath.size()];
		colors = new int[completePath.size()];

		// the last path end found belongs to the first color
		cycleLeaders.pop();
		int index = 0;
		int color = 1;

		boolean cyclesObservation = false;

		if (cycleLeaders.isEmpty())
			cyclesObservation = true;

		// Edges come back in reverse traversal order. Example: pushes e1 e2 e3 (end e3) then e4 e5
		// (end e5); e5 was dropped above, so e5 and e4 get color 1 and e3 e2 e1 get color 2. Each
		// path is stored from its last edge back to its first.
		while (!completePath.isEmpty()) {
			if (!cyclesObservation) {
				if (cycleLeaders.peek() != completePath.peek()) {
					independentPaths[index] = completePath.pop();
					colors[index] = color;
					index++;
				} else {
					// the end of another path is reached: it gets a new color
					independentPaths[index] = completePath.pop();
					color++;
					colors[index] = color;
					cycleLeaders.pop();

					if (cycleLeaders.isEmpty())
						cyclesObservation = true;
					index++;
				}
			} else {
				// all remaining edges belong to the current path
				independentPaths[index] = completePath.pop();
				colors[index] = color;
				index++;
			}
		// Updated on every iteration, so after the loop it holds the last color used.
		numberOfIndepPaths = color;
		}
	}


	// help-method to randomize the order of the nodes in the array "inputNodes".
	private Node[] randomizeArray(Node[] inputNodes) {
		// Each element goes to a random empty slot, and draws that hit a filled slot are repeated.
		// The result is therefore a permutation of the input.
		int length = inputNodes.length;
		Node[] randArr = new Node[length];
		int[] flagArr = new int[length];
		boolean standby;
		double randNr;

		for (int i = 0; i < length; i++) {
			standby = true;
			while (standby) {
				randNr = Math.random() * length;
				if (flagArr[(int) randNr] == 0) {
					randArr[(int) randNr] = inputNodes[i];
					flagArr[(int) randNr] = 1;
					standby = false;
				}
			}
		}
		return randArr;
	}

	// help-method to choose a random out-going edge of "node".
	// coin_decider is a random number between 0 and the out-degree of "node"
	private Edge getRandomOutEdge(Node node) {
		// The array is sized by outDegree(), so the outEdges() cursor has to yield exactly that many edges.
		// Callers only call this when outDegree() > 0; with zero edges, index 0 would be out of range.
		Edge[] outEdges = new Edge[node.outDegree()];
		int counter = 0;
		double coin_decider;
		EdgeCursor edgeCursor;

		edgeCursor = node.outEdges();
		while (edgeCursor.ok()) {
			outEdges[counter] = edgeCursor.edge();
			counter++;
			edgeCursor.next();
		}

		// Two candidate indices are drawn, and the third draw picks between them: edge1 wins only
		// if edge3 < 0.50. Casting a value in [0, length) gives a valid index.
		double edge1 = Math.random() * outEdges.length;
		double edge2 = Math.random() * outEdges.length;
		double edge3 = Math.random() * outEdges.length;
		int edgeChoosen = 0;
		coin_decider = edge3;

		if (coin_decider < 0.50) {
			edgeChoosen = (int) edge1;
		} else {
			edgeChoosen = (int) edge2;
		}
		return outEdges[edgeChoosen];
	}



	// this method takes the edge array "independentPaths[]" and the color array "colors[]"
	// and stores all edges in their color group, resp. their independent path, into the
	// edge/2d-array "indepPaths[][]".
	// the results can be found later in:
	// "indepPaths[][]"
	void calculateArrayOfIndependentPaths() {

		// Expects colors to run from 1 upward in consecutive blocks, each block one higher than
		// the previous. Both path builders produce this. Example: colors [1,1,2,2,2] give lengths
		// {2,3}.
		Edge[][] indepPaths = new Edge[numberOfIndepPaths][];

		int[] lengthsOfIndepPaths = new int[numberOfIndepPaths];

		int currentColor = 1;
		int length_of_current_indep_path = 0;
		int position_in_2d_array = 0;

		for (int i = 0; i < independentPaths.length; i++) {
			if (colors[i] == currentColor) {
				length_of_current_indep_path++;
			} else {
				indepPaths[position_in_2d_array] = new Edge[length_of_current_indep_path];
				lengthsOfIndepPaths[position_in_2d_array] = length_of_current_indep_path;
				position_in_2d_array++;
				currentColor++;
				length_of_current_indep_path = 1; // reset for first element of
													// new ind.path
			}
			// The last block is sized here because no later color change triggers it. For a
			// one-edge array, both branches apply at i == 0.
			if (i == (independentPaths.length - 1)) {
				indepPaths[position_in_2d_array] = new Edge[length_of_current_indep_path];
				lengthsOfIndepPaths[position_in_2d_array] = length_of_current_indep_path;
			}
		}

		this.indepPaths = indepPaths;
		this.lengthsOfAllIndepPaths = lengthsOfIndepPaths;
		int indepPathId = 1;
		int indepPathElemId = 0;
		for (int j = 0; j < colors.length; j++) {
			if (colors[j] != indepPathId) {
				indepPathId++;
				indepPathElemId = 0;
			}
			// The second pass copies edges in array order, so each row keeps the order used in
			// independentPaths.
			indepPaths[indepPathId - 1][indepPathElemId] = independentPaths[j];
			indepPathElemId++;
		}
	}

	// this method takes the edge array "independentPaths[]" and the color array "colors[]"
	// and stores all edges (as "edge-keys", that point to a color) into the hashmap "C".
	// the results can be found later in:
	// HashMap<d, Integer> "C"
	void calculateHashMapForEdgesToIndepPathMatching() {

		// C is never cleared, so repeated calls overwrite entries for known edges and keep all
		// others.
		for (int i = 0; i < independentPaths.length; i++) {
			C.put(independentPaths[i], colors[i]);
		}
	}

	// this method colors the independent paths to get a more precise impression of
	// the set of independent paths in the graph.
	// the color of the i-th independent path is chosen from a random hue, saturation
	// and brightness.
	void colorIndependentPaths(Graph2D graph2D) {
		for (int i = 0; i < numberOfIndepPaths; i++) {

			float hue = (float) (360 * Math.random());
			float saturation = (float) Math.random();
			float brightness = (float) Math.random();

			for (int j = 0; j < indepPaths[i].length; j++) {
				// Every edge of path i gets the same color.
				graph2D.getRealizer(indepPaths[i][j]).setLineColor(Color.getHSBColor(hue, saturation, brightness));
			}
		}
	}

	// prints the number of independent paths and the lengths of all of them.
	void printIndepPathsOverwiev() {

		System.out.println();
		System.out.print("Independent paths overview:\t");
		System.out.println("Number of independent paths: " + numberOfIndepPaths);

		System.out.print("                           \t" + "all lengths: ");
		// print all independent path's lengths by using the given array
		for (int lengthOfCurrentIndependentPath : lengthsOfAllIndepPaths) {
			System.out.print(lengthOfCurrentIndependentPath + "   ");
		}
		System.out.println();
	}

	// this Method prints all independent paths out in the console.
	// it's useful for testing to see their edges in a normal order:
	// from the source to the target of the independent path.
	void printIndepPathsDetails() {

		System.out.println();
		System.out.println("Independent paths Details:");

		int currentIndex;
		int length_of_current_indep_path;
		for (int i = 0; i < numberOfIndepPaths; i++) {

			// Rows are stored from the last edge back, so iterating downward prints each path from
			// start to end.
			length_of_current_indep_path = indepPaths[i].length;
			currentIndex = length_of_current_indep_path - 1;

			System.out.println("Color: " + (i + 1));
			for (int j = currentIndex; j > -1; j--) {
				System.out.print(indepPaths[i][j].toString() + " , ");
			}
		}
		System.out.println();
	}



	// computes a set of independent paths based on a longest path layering:
	// every node gets a y-value (layer), the nodes are partitioned by their layers
	// and the paths are built from the highest layer downwards along the successors
	// with maximal y-value.
	void longestPathLayering(Graph2D graph2D) {

		Node[] nodes = graph2D.getNodeArray();
		int numberOfNodes = nodes.length;
		HashMap<Node, Integer> nodeIndices = new HashMap<Node, Integer>();

		Edge[] edges = graph2D.getEdgeArray();
		int numberOfEdges = edges.length;

		HashMap<Edge, Integer> edgeIndices = new HashMap<Edge, Integer>();



		for (int counter = 0; counter < numberOfNodes; counter++) {
			nodeIndices.put(nodes[counter], counter);
		}
		for (int counter = 0; counter < numberOfEdges; counter++) {
			edgeIndices.put(edges[counter], counter);
		}


		// calculation of the y-values
		Stack<Node> queue = new Stack<Node>();
		HashMap<Node, Integer> visitedNodes = new HashMap<Node, Integer>();
		HashMap<Node, Integer> nodesYValues = new HashMap<Node, Integer>();
		HashMap<Node, Node> maxSuccessor = new HashMap<Node, Node>();
		HashMap<Node, Integer> restAdjacentNodes = new HashMap<Node, Integer>();

		// determineYValues runs first as an argument. It fills nodesYValues and maxSuccessor,
		// which the next two calls read, and its result is the number of layers.
		Node[][] nodeLayerPartition = determineNodeLayerPartition(graph2D, nodesYValues, determineYValues(graph2D, queue, visitedNodes, nodesYValues, maxSuccessor, restAdjacentNodes, 0));

		Edge[] independentPathSet = determineIndepPaths(graph2D, nodeLayerPartition, maxSuccessor, nodeIndices, edgeIndices);

		// This sets independentPaths, colors and numberOfIndepPaths only. indepPaths and C still
		// need the calculate methods.
		independentPaths = independentPathSet;
	}

	// calculates the y-value of every node of the layered layout and returns the highest one.
	//
	// nodes without out-going edges get the y-value 1, every other node gets the
	// y-value of its greatest successor plus 1. "maxSuccessor" stores that successor.
	private int determineYValues(Graph2D graph2D, Stack<Node> callForwardingStack, HashMap<Node, Integer> visitedNodes, HashMap<Node, Integer> nodesYValues, HashMap<Node, Node> maxSuccessor, HashMap<Node, Integer> restAdjacentInDegreeOfNode, int maxYValue) {
		Node[] nodes = graph2D.getNodeArray();
		int numberOfNodes = nodes.length;

		// highest y-value found so far
		int yA = maxYValue;

		Node candidate;

		// stores for every node the number of successors that have no y-value yet
		for (int i = 0; i < numberOfNodes; i++) {
			// The count starts at outDegree() and drops once per processed successor, so a node is pushed
			// only after all its successors have a y-value. Nodes that are never pushed keep the
			// value 0.
			restAdjacentInDegreeOfNode.put(nodes[i], nodes[i].outDegree());
			nodesYValues.put(nodes[i], 0);
			// only nodes without out-going edges are put on the stack at first
			if (nodes[i].outDegree() == 0) {
				callForwardingStack.push(nodes[i]);
			}
		}

		while (!callForwardingStack.isEmpty()) {

			candidate = callForwardingStack.pop();

			// findGreatestSuccessor does not read visitedNodes.
			Node maxY_Node = findGreatestSuccessor(graph2D, candidate, visitedNodes, nodesYValues);

			if (maxY_Node == null) {
				nodesYValues.put(candidate, 1); // set y value of sink-item
				maxSuccessor.put(candidate, null);
				if (yA < nodesYValues.get(candidate)) {
					yA = nodesYValues.get(candidate);
				}
			} else {
				// Example: successors with y-values 1 and 3 give this node 4, and the y-3 node
				// becomes its maxSuccessor.
				nodesYValues.put(candidate, (nodesYValues.get(maxY_Node) + 1));
				maxSuccessor.put(candidate, maxY_Node);
				if (yA < nodesYValues.get(candidate)) {
					yA = nodesYValues.get(candidate);
				}
			}

			visitedNodes.put(candidate, 1);
			updateAdjacentDegrees(candidate, restAdjacentInDegreeOfNode, callForwardingStack);
		}
		return yA;
	}

	// uses the map "nodesYValues" to store all nodes with y-value "y" in the row "y-1"
	// of the returned double array.
	//
	// before calling this method you should be sure that "nodesYValues"
	// is filled with the needed data.
	private Node[][] determineNodeLayerPartition(Graph2D graph2D, HashMap<Node, Integer> nodesYValues, int maxNodeLayers) {
		int[] nodesInLayer = new int[maxNodeLayers]; // y values refer to numbering in "rows"


		Node[] nodes = graph2D.getNodeArray();
		// determine number of nodes in each layer
		// (numbering in y-dimension starts with index 1)
		for (Node node : nodes) {
			// A y-value v goes to row v-1, so every value must lie in 1..maxNodeLayers.
			int yValueIndex = nodesYValues.get(node) - 1;
			nodesInLayer[yValueIndex]++;
		}

		Node[][] nodesArray = new Node[maxNodeLayers][];


		// initialize array with right size
		for (int i = 0; i < nodesInLayer.length; i++) {
			nodesArray[i] = new Node[nodesInLayer[i]];
		}

		// fill "nodesArray" up with the nodes of each layer
		for (int y = 0; y < nodesArray.length; y++) {
			int counter = 0;
			for (Node node : nodes) {
				if (nodesYValues.get(node) == (y + 1)) {
					nodesArray[y][counter] = node;
					counter++;
				}
			}
		}

		return nodesArray;
	}




	// decreases the remaining count of every predecessor of "node" and puts
	// predecessors whose count drops to 0 on the stack.
	private void updateAdjacentDegrees(Node node, HashMap<Node, Integer> restAdjacentInDegreeOfNode, Stack<Node> queue) {

		// A predecessor reached by several edges appears once per edge and is decremented that
		// many times.
		Node[] inAdjacent = new Node[node.inDegree()];
		int counter = 0;
		EdgeCursor edgeCursor;

		// go through its neighbors
		edgeCursor = node.inEdges();
		while (edgeCursor.ok()) {
			inAdjacent[counter] = edgeCursor.edge().source();
			counter++;
			edgeCursor.next();
		}
		// update the neighbor's degrees
		for (Node n : inAdjacent) {
			int degree = restAdjacentInDegreeOfNode.get(n);
			degree--;
			restAdjacentInDegreeOfNode.put(n, degree);
			if (degree == 0) {
				queue.push(n);
			}
		}
	}

	// returns a successor of a given node which has max. y_value of its all successors
	private Node findGreatestSuccessor(Graph2D graph2D, Node node, HashMap<Node, Integer> visitedNodes, HashMap<Node, Integer> nodesYValues) {
		Node[] outAdjacent = new Node[node.outDegree()];
		int counter = 0;
		EdgeCursor edgeCursor;
		double yMax = -1;
		Node n_preselection = null;

		// run through its neighbors
		edgeCursor = node.outEdges();
		while (edgeCursor.ok()) {
			outAdjacent[counter] = edgeCursor.edge().target();
			counter++;
			edgeCursor.next();
		}

		// search node with maximal y_value
		for (Node n : outAdjacent) {
			// The comparison is strict, so among equal y-values the first successor in cursor
			// order wins. yMax starts at -1, so a successor with value 0 is still taken.
			if (yMax < nodesYValues.get(n)) {
				yMax = nodesYValues.get(n);
				n_preselection = n;
			}
		}
		return n_preselection;
	}

	private Edge[] determineIndepPaths(Graph2D graph2D, Node[][] nodesArray, HashMap<Node, Node> maxSuccessor, HashMap<Node, Integer> nodeIndices, HashMap<Edge, Integer> edgeIndices) {
		Node[] nodes = graph2D.getNodeArray();
		Edge[] edges = graph2D.getEdgeArray();


		// edges in the order of their independent paths
		Edge[] indepPathAlgo = new Edge[edges.length];
		// 1 marks nodes/edges that already belong to an independent path
		int[] statusOfAllNodes = new int[nodes.length];
		int[] statusOfAllEdges = new int[edges.length];

		// Keyed by the (source(), target()) pair. With parallel edges only the last one in edge-array order
		// is kept, and the maxSuccessor steps resolve to that edge.
		HashMap<GeneralPair<Node, Node>, Edge> pairGenEdge = new HashMap<GeneralPair<Node, Node>, Edge>();
		// color of every edge in "indepPathAlgo"
		int[] statusOfAllEdgesNOV = new int[edges.length];

		for (Edge e : edges) {
			pairGenEdge.put(new GeneralPair<Node, Node>(e.source(), e.target()), e);
		}

		int indePathColor = 0;
		int indePathOfCurretEdge = 0;
		// from the highest layer down to the lowest one
		for (int yV = nodesArray.length - 1; yV > -1; yV--) {
			for (int yH = 0; yH < (nodesArray[yV].length); yH++) {

				// May take one unused edge ending here and mark its other node. The path then
				// continues forward from this node.
				Edge firstExplGeneratingEdge = enlargePathBackward(nodesArray[yV][yH], statusOfAllNodes, statusOfAllEdges, nodeIndices, edgeIndices, maxSuccessor, graph2D, pairGenEdge);

				Stack<Edge> indePathEdges = new Stack<Edge>();

				// firstExplGeneratingEdge doesn't always exist
				if (firstExplGeneratingEdge != null) {
					indePathEdges.push(firstExplGeneratingEdge);
				}
				determineMaximalPath(indePathEdges, nodesArray[yV][yH], statusOfAllNodes, statusOfAllEdges, nodeIndices, edgeIndices, maxSuccessor, graph2D, pairGenEdge);

				// Returns the color and the next free slot. An empty stack leaves the color
				// unchanged.
				int[] savedState = saveOnePath(indePathEdges, indepPathAlgo, indePathColor, statusOfAllEdgesNOV, indePathOfCurretEdge);
				indePathColor = savedState[0];
				indePathOfCurretEdge = savedState[1];
			}
		}

		// every edge that isn't part of a path yet forms a path of its own
		numberOfIndepPaths = assignAllOtherEdges(statusOfAllEdges, edgeIndices, graph2D, indepPathAlgo, indePathColor, statusOfAllEdgesNOV, indePathOfCurretEdge);
		colors = statusOfAllEdgesNOV;

		return indepPathAlgo;
	}

	// gives every edge that isn't part of an independent path yet a new color of its own
	// and returns the total number of colors.
	private int assignAllOtherEdges(int[] statusOfAllEdges, HashMap<Edge, Integer> edgeIndices, Graph2D graph2D, Edge[] indepPathAlgo, int indePathColor, int[] colorsOfEdges, int position) {
		for (Edge edge : graph2D.getEdgeArray()) {
			if (statusOfAllEdges[edgeIndices.get(edge)] == 0) {
				indePathColor++;
				indepPathAlgo[position] = edge;
				colorsOfEdges[position] = indePathColor;
				position++;
			}
		}
		return indePathColor;
	}

	// stores the edges of "path" with a new color starting at "position".
	// returns the current color and the next free position.
	private int[] saveOnePath(Stack<Edge> path, Edge[] indepPathAlgo, int indePathColor, int[] colorsOfEdges, int position) {
		if (!path.isEmpty()) {
			indePathColor++;
		}
		while (!path.isEmpty()) {
			indepPathAlgo[position] = path.pop();
			colorsOfEdges[position] = indePathColor;
			position++;
		}
		int[] state = new int[2];
		state[0] = indePathColor;
		state[1] = position;
		return state;
	}



	// returns a not yet used in-going edge of the given node (if the node isn't used yet)
	// and marks this edge and its source node as used.
	private Edge enlargePathBackward(Node node, int[] statusOfAllNodes, int[] statusOfAllEdges, HashMap<Node, Integer> nodeIndices, HashMap<Edge, Integer> edgeIndices, HashMap<Node, Node> maxSuccessor, Graph2D graph2D, HashMap<GeneralPair<Node, Node>, Edge> pairGenEdge) {

		// An already used node yields no edge, even if some of its edges are still free.
		if (statusOfAllNodes[nodeIndices.get(node)] == 0) {

			// a node without in-going edges cannot be enlarged backward.
			if (node.inDegree() == 0) {
				return null;
			}
			EdgeCursor edgeCursor;
			// find a non-visited ingoing edge to add to the path
			for (edgeCursor = node.inEdges(); edgeCursor.ok(); edgeCursor.next()) {
				Edge potentialRivalingEdge = edgeCursor.edge();
				if (statusOfAllEdges[edgeIndices.get(potentialRivalingEdge)] == 0) {
					statusOfAllEdges[edgeIndices.get(potentialRivalingEdge)] = 1;
					statusOfAllNodes[nodeIndices.get(potentialRivalingEdge.source())] = 1;
					return potentialRivalingEdge;
				}
			}
		}
		return null;
	}



	// follows the maximal successors starting at "node" as long as the nodes are not used yet,
	// pushes the traversed edges on "path" and marks the involved nodes and edges as used.
	private void determineMaximalPath(Stack<Edge> path, Node node, int[] statusOfAllNodes, int[] statusOfAllEdges, HashMap<Node, Integer> nodeIndices, HashMap<Edge, Integer> edgeIndices, HashMap<Node, Node> maxSuccessor, Graph2D graph2D, HashMap<GeneralPair<Node, Node>, Edge> pairGenEdge) {
		// node already part of an already calculated path
		if (statusOfAllNodes[nodeIndices.get(node)] == 0) {

			boolean maximalDetermination = true;
			Node currentNode = node;
			Node nextNode = null;
			while (maximalDetermination) {

				nextNode = maxSuccessor.get(currentNode);
				if (nextNode != null) {
					// The path stops at an already used node, but the edge into that node is still
					// taken. Paths can meet at a node but never share an edge.
					if (statusOfAllNodes[nodeIndices.get(nextNode)] == 0) {
						Edge newEdge = pairGenEdge.get(new GeneralPair<Node, Node>(currentNode, nextNode));



						// the next node is non-visited: the path goes on
						path.push(newEdge);


						statusOfAllNodes[nodeIndices.get(currentNode)] = 1;
						statusOfAllEdges[edgeIndices.get(newEdge)] = 1;




						currentNode = nextNode;
					}
					// case: next node already visited, the path ends there
					else {
						Edge newEdge = pairGenEdge.get(new GeneralPair<Node, Node>(currentNode, nextNode));
						path.push(newEdge);


						statusOfAllNodes[nodeIndices.get(currentNode)] = 1;
						statusOfAllNodes[nodeIndices.get(nextNode)] = 1;

						statusOfAllEdges[edgeIndices.get(newEdge)] = 1;


						maximalDetermination = false;
					}
				} else {
					// No maxSuccessor means the path ends at this node.
					statusOfAllNodes[nodeIndices.get(currentNode)] = 1;
					maximalDetermination = false;
				}
			}
		}
	}

}
