/*
 * Builds several lists of rule instances from a Graph2D and stores them in the package-visible
 * Vector fields, which callers in the same package read after calculateAllRules has run. The lists
 * are flat. Rupward holds single edges, while every other list holds consecutive groups of three
 * entries (nodes, edges or 1-based combination numbers), and RKappaPlanCommonVertex holds one node
 * per RKappaPlan group. Most builders scan edges, node pairs or rows of a caller-supplied
 * edge-pair table, and keep a candidate only when edgesHashMap maps each tested node pair to 0.
 * Nothing here clears the fields, so a second run appends to what the first one added.
 */
package de.caldenia.visualization.layout.upwardPlanarity;

import de.caldenia.util.GeneralPair;

import java.util.HashMap;
import java.util.Objects;
import java.util.Vector;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * tries to implement the rules designed for an algorithm that approximates an upward planar subgraph.
 */
public class RuleSets {

	/**
	 * Filled by calculateUpwardRules with one entry per graph edge, in getEdgeArray order.
	 */
	Vector<Edge> Rupward = new Vector<Edge>();
	/**
	 * Groups of three distinct nodes in every order, so n nodes give n(n-1)(n-2) groups; for
	 * example 4 nodes give 24 groups and 72 entries.
	 */
	Vector<Node> RTauTran = new Vector<Node>();
	/**
	 * Groups of three edges, with six groups (one per ordering) for each edge triple whose cross
	 * pairs all map to 0 in edgesHashMap.
	 */
	Vector<Edge> RSigma = new Vector<Edge>();
	/**
	 * Groups (edge1, edge2, third edge), where edge1 and edge2 meet at a node and the third edge
	 * passed addPlanarRules' checks for that pair.
	 */
	Vector<Edge> RPlanar = new Vector<Edge>();
	/**
	 * Groups of 1-based row numbers into the combinations table, with six groups per qualifying
	 * triple of rows.
	 */
	Vector<Integer> RKappa = new Vector<Integer>();
	/**
	 * Groups (row number of edge1, row number of edge2, candidate row i+1); the k-th group belongs
	 * to the k-th entry of RKappaPlanCommonVertex.
	 */
	Vector<Integer> RKappaPlan = new Vector<Integer>();
	/**
	 * stores the common vertices for the pairs of edges in RKappaPlan
	 */
	Vector<Node> RKappaPlanCommonVertex = new Vector<Node>();
	
	/**
	 * Runs the six builders in turn; each appends only to its own field, so their order does not
	 * change any result. Every key looked up in edgesHashMap must have a value, because comparing
	 * a null result from get with 0 unboxes it and throws NullPointerException.
	 */
	void calculateAllRules(Graph2D g, Vector<Edge> L, Edge[][] combinations, 
			HashMap<GeneralPair<Node, Node>, Integer> edgesHashMap, HashMap<Edge, Integer> nThCombination) {
		calculateUpwardRules(g);
		calculateTauTranRules(g);
		calculateSigmaRules(g, edgesHashMap);
		calculatePlanarityRules(g, edgesHashMap);
		calculateKappaRules(g, edgesHashMap, combinations);
		calculateKappaPlanarityRules(g, edgesHashMap, combinations, nThCombination);
	}
	/**
	 * Prints a list in groups of three. The bound size()-2 keeps i+2 in range, so trailing entries
	 * that do not fill a group are not printed; for example, size 7 prints the groups starting at
	 * 0 and 3 only.
	 */
	void printRules(Vector<Edge> rule) {
		System.out.println();
		System.out.println("HERE IT STARTS:");
		System.out.println();
		for (int i = 0; i < rule.size()-2; i = i+3) {
			System.out.println();
			System.out.print(rule.get(i).toString());
			System.out.print("   ");
			System.out.print(rule.get(i+1).toString());
			System.out.print("   ");
			System.out.print(rule.get(i+2).toString());
		}
	}
	/**
	 * With isKappaPlanRule set, index advances once per printed group through
	 * RKappaPlanCommonVertex and prints that node after the first number. This stays in range
	 * because each RKappaPlan adder pushes exactly one vertex per three numbers.
	 */
	void printKappaRules(Vector<Integer> rule, boolean isKappaPlanRule) {
		System.out.println();
		System.out.println("HERE IT STARTS:");
		System.out.println();
		int index = 0;
		for (int i = 0; i < rule.size()-2; i = i+3) {
			System.out.println();
			System.out.print(rule.get(i).toString());
			if (isKappaPlanRule) {
				System.out.print("   ");
				System.out.print(RKappaPlanCommonVertex.get(index).toString());
				index++;
			}
			System.out.print("   ");
			System.out.print(rule.get(i+1).toString());
			System.out.print("   ");
			System.out.print(rule.get(i+2).toString());
		}
	}

	/**
	 * adds every edge of the graph to Rupward.
	 */
	void calculateUpwardRules(Graph2D g) {
		Edge[] edges = g.getEdgeArray();
		for (Edge e : edges) {
			this.Rupward.addElement(e);
		}
	}

	/**
	 * adds every ordered triple of pairwise distinct nodes to RTauTran.
	 */
	void calculateTauTranRules(Graph2D g) {
		Node[] nodes = g.getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			for (int j = 0; j < nodes.length; j++) {
				for (int k = 0; k < nodes.length; k++) {
					if (!(i==j || i==k || j==k)) {
						RTauTran.addElement(nodes[i]);
						RTauTran.addElement(nodes[j]);
						RTauTran.addElement(nodes[k]);
					}
				}
			}
		}
	}
	
	/**
	 * Visits each unordered triple of edge indices i<j<k once; the bounds numberEdges-2 and
	 * numberEdges-1 leave room for j and k, so a graph with fewer than three edges adds nothing.
	 */
	void calculateSigmaRules(Graph2D g, HashMap<GeneralPair<Node, Node>, Integer> edgesHashMap) {
		Edge[] edges = g.getEdgeArray();
		int numberEdges = edges.length;
		for (int i = 0; i < numberEdges-2; i++) {
			for (int j = i+1; j < numberEdges-1; j++) {
				for (int k = j+1; k < numberEdges; k++) {
						
						// testing the edges (sourceI, targetJ) and (sourceJ, targetI)
						GeneralPair<Node, Node> mapIJ = new GeneralPair<Node, Node>(edges[i].target(), edges[j].source());
						GeneralPair<Node, Node> mapJI = new GeneralPair<Node, Node>(edges[j].target(), edges[i].source());
						// Each key puts the target of one edge first and the source of the other
						// second. && stops at the first nonzero value, so later pairs are only
						// built into keys, not looked up.
						if (edgesHashMap.get(mapIJ) == 0 && edgesHashMap.get(mapJI) == 0) {
							
							// testing the edges (sourceI, targetK) and (sourceK, targetI)
							GeneralPair<Node, Node> mapIK = new GeneralPair<Node, Node>(edges[i].target(), edges[k].source());
							GeneralPair<Node, Node> mapKI = new GeneralPair<Node, Node>(edges[k].target(), edges[i].source());
							if (edgesHashMap.get(mapIK) == 0 && edgesHashMap.get(mapKI) == 0) {
								
								// testing the edges (sourceJ, targetK) and (sourceK, targetJ)
								GeneralPair<Node, Node> mapJK = new GeneralPair<Node, Node>(edges[j].target(), edges[k].source());
								GeneralPair<Node, Node> mapKJ = new GeneralPair<Node, Node>(edges[k].target(), edges[j].source());
								if (edgesHashMap.get(mapJK) == 0 && edgesHashMap.get(mapKJ) == 0) {
									// if this are all non-existing edges,
									// we add the corresponding rules to RSigma
									
									addSixSigmaRules(edges[i], edges[j], edges[k]);
								}
							}
						}
				}
			}
		}
	}
	/**
	 * adds all six orderings of the three edges to RSigma.
	 */
	void addSixSigmaRules(Edge e, Edge f, Edge g) {
		// Push order gives the groups (e,f,g), (e,g,f), (f,e,g), (f,g,e), (g,e,f), (g,f,e), which
		// is 18 entries per call.
		RSigma.addElement(e);
		RSigma.addElement(f);
		RSigma.addElement(g);
		RSigma.addElement(e);
		RSigma.addElement(g);
		RSigma.addElement(f);
		RSigma.addElement(f);
		RSigma.addElement(e);
		RSigma.addElement(g);
		RSigma.addElement(f);
		RSigma.addElement(g);
		RSigma.addElement(e);
		RSigma.addElement(g);
		RSigma.addElement(e);
		RSigma.addElement(f);
		RSigma.addElement(g);
		RSigma.addElement(f);
		RSigma.addElement(e);
	}
	
	/**
	 * A node of degree d yields d(d-1)/2 incident edge pairs, and each pair scans every graph edge
	 * in addPlanarRules, so the work grows with the sum of d squared times the edge count.
	 */
	void calculatePlanarityRules(Graph2D graph, HashMap<GeneralPair<Node, Node>, Integer> edgesHashMap) {
		Node[] nodes = graph.getNodeArray();
		for (Node u : nodes) {
			// first calculate all pairs of edges adjacent to u
			Edge[][] combinations = calculateCombinations(graph, u);
			for (Edge[] edgesPair : combinations) {
				addPlanarRules(edgesPair[0], edgesPair[1], u, graph, edgesHashMap);
			}
		}
	}
	/**
	 * Names the three endpoints of the two edges u, v, w according to how the edges meet, then
	 * tests every graph edge as a third member. Each edge that passes the case's lookups and
	 * avoids commonNode adds one group (edge1, edge2, that edge). There is no break, so one pair
	 * can gain several groups.
	 */
	private void addPlanarRules(Edge edge1, Edge edge2, Node commonNode, Graph2D g, HashMap<GeneralPair<Node, Node>, Integer> edgesHashMap) {
		Edge[] edges = g.getEdgeArray();
		Node u;
		Node v;
		Node w;
		int caseCount;
		// Case 1, both edges leave the same source: u is commonNode and v, w are the two targets.
		if (edge1.source().equals(edge2.source())) {
			caseCount = 1;
			u = commonNode;
			v = edge1.target();
			w = edge2.target();
		} else if (edge1.target().equals(edge2.target())) {
			caseCount = 2;
			u = edge1.source();
			v = edge2.source();
			w = commonNode;
		} else if (edge1.target().equals(edge2.source())) {
			caseCount = 3;
			u = edge1.source();
			v = commonNode;
			w = edge2.target();
		} else {
			caseCount = 3;
			w = edge1.target();
			v = commonNode;
			u = edge2.source();
		}
		switch (caseCount) { 
		case 1:
			// Case 1 looks up three keys per candidate edge, pairing u, v and w with the
			// candidate's endpoints; case 2 also uses three and case 3 uses four.
			for (int i = 0; i < edges.length; i++) {
				GeneralPair<Node, Node> mapUX = new GeneralPair<Node, Node>(edges[i].target(), u);
				GeneralPair<Node, Node> mapVX = new GeneralPair<Node, Node>(v, edges[i].source());
				GeneralPair<Node, Node> mapWX = new GeneralPair<Node, Node>(w, edges[i].source());
				if (edgesHashMap.get(mapUX) == 0 && edgesHashMap.get(mapVX) == 0 && edgesHashMap.get(mapWX) == 0) {
					// This drops every candidate with commonNode as its source() or target(), including
					// edge1 or edge2 themselves if they have it.
					if (!(commonNode.equals(edges[i].source())) && !(commonNode.equals(edges[i].target()))) {
						
						RPlanar.addElement(edge1);
						RPlanar.addElement(edge2);
						RPlanar.addElement(edges[i]);
					}
				}
			}
			break;
		case 2:
			for (int i = 0; i < edges.length; i++) {
				GeneralPair<Node, Node> mapXU = new GeneralPair<Node, Node>(edges[i].target(), u);
				GeneralPair<Node, Node> mapXV = new GeneralPair<Node, Node>(edges[i].target(), v);
				GeneralPair<Node, Node> mapWX = new GeneralPair<Node, Node>(w, edges[i].source());
				if (edgesHashMap.get(mapXU) == 0 && edgesHashMap.get(mapXV) == 0 && edgesHashMap.get(mapWX) == 0) {
					if (!(commonNode.equals(edges[i].source())) && !(commonNode.equals(edges[i].target()))) {
						RPlanar.addElement(edge1);
						RPlanar.addElement(edge2);
						RPlanar.addElement(edges[i]);
					}
				}
			}
			break;
		case 3:
			for (int i = 0; i < edges.length; i++) {
				GeneralPair<Node, Node> mapXU = new GeneralPair<Node, Node>(edges[i].target(), u);
				GeneralPair<Node, Node> mapXV = new GeneralPair<Node, Node>(edges[i].target(), v);
				GeneralPair<Node, Node> mapVX = new GeneralPair<Node, Node>(v, edges[i].source());
				GeneralPair<Node, Node> mapWX = new GeneralPair<Node, Node>(w, edges[i].source());
				if (edgesHashMap.get(mapXU) == 0 && edgesHashMap.get(mapXV) == 0 && edgesHashMap.get(mapVX) == 0 && edgesHashMap.get(mapWX) == 0) {
					if (!(commonNode.equals(edges[i].source())) && !(commonNode.equals(edges[i].target()))) {
						RPlanar.addElement(edge1);
						RPlanar.addElement(edge2);
						RPlanar.addElement(edges[i]);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * calculates all pairs of edges adjacent to the given node.
	 */
	private Edge[][] calculateCombinations(Graph2D g, Node node) {
		// One row per unordered pair. For example, node.degree() = 4 gives 4*3/2 = 6 rows, ordered
		// (0,1),(0,2),(0,3),(1,2),(1,3),(2,3). For degree() of 0 or 1 the result is empty.
		int x = node.degree() * (node.degree()-1) / 2;
		Edge[][] combinations = new Edge[x][2];
		Edge[] adjacentEdges = new Edge[node.degree()];

		// collect all edges incident to, or incoming to node.
		int counter = 0;
		EdgeCursor edgeCursor = node.edges();
		// adjacentEdges is sized by node.degree(). If the cursor yields more items the array overflows;
		// if it yields fewer, the tail stays null and ends up in the pairs.
		while (edgeCursor.ok()) {
			adjacentEdges[counter] = edgeCursor.edge();
			counter++;
			edgeCursor.next();
		}
		// all pairs of the adjacent edges
		int thisIndex = 0;
		// Fills rows in the order node.edges() returned the edges, so the row order depends on the
		// cursor order.
		for (int i = 0; i < adjacentEdges.length; i++) {
			for (int j = i+1; j < adjacentEdges.length; j++) {
				combinations[thisIndex][0] = adjacentEdges[i];
				combinations[thisIndex][1] = adjacentEdges[j];
				thisIndex++;
			}
		}
		return combinations;
	}
	
	
	/**
	 * Treats each row of combinations as a group of edges and visits each unordered triple of rows
	 * i<j<k. For one triple it tries every choice of one edge per row (8 choices for rows of two
	 * edges). The first choice whose six cross pairs all map to 0 records the triple. Fewer than
	 * three rows add nothing.
	 */
	void calculateKappaRules(Graph2D g, HashMap<GeneralPair<Node, Node>, Integer> edgesHashMap, Edge[][] combinations) {
		int numberEdgesPairs = combinations.length;
		for (int i = 0; i < numberEdgesPairs-2; i++) {
			for (int j = i+1; j < numberEdgesPairs-1; j++) {
				for (int k = j+1; k < numberEdgesPairs; k++) {

					// The label lets a successful match leave all three choice loops at once.
					iLoop: for (int i0 = 0; i0 < combinations[i].length; i0++) {
						for (int j0 = 0; j0 < combinations[j].length; j0++) {
							for (int k0 = 0; k0 < combinations[k].length; k0++) {
								
								// testing the edges (sourceI, targetJ) and (sourceJ, targetI)
								GeneralPair<Node, Node> mapIJ = new GeneralPair<Node, Node>(combinations[i][i0].target(), combinations[j][j0].source());
								GeneralPair<Node, Node> mapJI = new GeneralPair<Node, Node>(combinations[j][j0].target(), combinations[i][i0].source());
								if (edgesHashMap.get(mapIJ) == 0 && edgesHashMap.get(mapJI) == 0) {
									
									// testing the edges (sourceI, targetK) and (sourceK, targetI)
									GeneralPair<Node, Node> mapIK = new GeneralPair<Node, Node>(combinations[i][i0].target(), combinations[k][k0].source());
									GeneralPair<Node, Node> mapKI = new GeneralPair<Node, Node>(combinations[k][k0].target(), combinations[i][i0].source());
									if (edgesHashMap.get(mapKI) == 0 && edgesHashMap.get(mapIK) == 0) {
										
										// testing the edges (sourceJ, targetK) and (sourceK, targetJ)
										GeneralPair<Node, Node> mapJK = new GeneralPair<Node, Node>(combinations[j][j0].target(), combinations[k][k0].source());
										GeneralPair<Node, Node> mapKJ = new GeneralPair<Node, Node>(combinations[k][k0].target(), combinations[j][j0].source());
										if (edgesHashMap.get(mapJK) == 0 && edgesHashMap.get(mapKJ) == 0) {
											// if this are all non-existing edges,
											// we add the corresponding rules to RKappa
											
											addSixKappaRules(i+1, j+1, k+1);
											// Leaving here records a row triple at most once, even
											// when several edge choices would qualify.
											break iLoop;
										}
									}
								}
							}
						}
					}
					
				}
			}
		}
	}

	/**
	 * Stores 1-based combination numbers, in the same six orderings as addSixSigmaRules.
	 */
	void addSixKappaRules(int e, int f, int g) {
		RKappa.addElement(e);
		RKappa.addElement(f);
		RKappa.addElement(g);
		RKappa.addElement(e);
		RKappa.addElement(g);
		RKappa.addElement(f);
		RKappa.addElement(f);
		RKappa.addElement(e);
		RKappa.addElement(g);
		RKappa.addElement(f);
		RKappa.addElement(g);
		RKappa.addElement(e);
		RKappa.addElement(g);
		RKappa.addElement(e);
		RKappa.addElement(f);
		RKappa.addElement(g);
		RKappa.addElement(f);
		RKappa.addElement(e);
	}


	/**
	 * nThCombination assigns each edge the number of its edge combination.
	 */
	void calculateKappaPlanarityRules(Graph2D g, HashMap<GeneralPair<Node, Node>, Integer> edgesHashMap, Edge[][] combinations, 
			HashMap<Edge, Integer> nThCombination) {
		// The combinations table and nThCombination are passed on unchanged; the adders use them
		// to pick candidate rows and to store row numbers instead of edges.
		Node[] nodes = g.getNodeArray();
		for (Node u : nodes) {
			// Nodes where outDegree() or inDegree() is zero take every pair of edges from calculateCombinations.
			// The others are split by calculateKappaCombinations around the two edges that share a
			// combination number.
			if (u.outDegree() == 0 || u.inDegree() == 0) {
				// collect now all edges that have the same sourceX or targetX 
				Edge[][] commonNodeComb = calculateCombinations(g, u);
				for (Edge[] edgesPair : commonNodeComb) {
					addKappaPlanarRules(edgesPair[0], edgesPair[1], u, g, edgesHashMap, nThCombination, combinations);
				}
			}	else {
				// now there is the possibility to apply single Kappa Planarity Rules.
				Edge[][][] combinationsOfCombinations = calculateKappaCombinations(g, u, nThCombination);
				Edge[][] doubles = combinationsOfCombinations[0];
				Edge[][] triples = combinationsOfCombinations[1];
				for (Edge[] edgesPair : doubles) {
					addKappaPlanarRules(edgesPair[0], edgesPair[1], u, g, edgesHashMap, nThCombination, combinations);
				}
				// Each triple holds the two edges that share a row number first and one other
				// incident edge third, as built by calculateKappaCombinations.
				for (Edge[] edgesTriple : triples) {
					addKappaDoublePlanarRules(edgesTriple[0], edgesTriple[1], edgesTriple[2], u, g, edgesHashMap, nThCombination, combinations);
				}
			}
		}
	}
	/**
	 * Uses the same u, v, w naming as addPlanarRules, but the candidates are rows of combinations
	 * rather than graph edges. A row qualifies through any one of its edges, and that edge must
	 * pass both the case's lookups and the two lookups pairing it with commonNode. A qualifying
	 * row adds the row numbers of edge1 and edge2, the row number i+1 and commonNode.
	 */
	private void addKappaPlanarRules(Edge edge1, Edge edge2, Node commonNode, Graph2D g, 
			HashMap<GeneralPair<Node, Node>, Integer> edgesHashMap, HashMap<Edge, Integer> nThCombination, Edge[][] combinations) {
		
		Node u;
		Node v;
		Node w;
		int caseCount;
		if (edge1.source().equals(edge2.source())) {
			caseCount = 1;
			u = commonNode;
			v = edge1.target();
			w = edge2.target();
		} else if (edge1.target().equals(edge2.target())) {
			caseCount = 2;
			u = edge1.source();
			v = edge2.source();
			w = commonNode;
		} else if (edge1.target().equals(edge2.source())) {
			caseCount = 3;
			u = edge1.source();
			v = commonNode;
			w = edge2.target();
		} else {
			caseCount = 3;
			w = edge1.target();
			v = commonNode;
			u = edge2.source();
		}
		switch (caseCount) { 
		case 1:
			for (int i = 0; i < combinations.length; i++) {
				// nThCombination.get returns an Integer that is unboxed for ==, so edge1 and edge2
				// need an entry. Rows holding either edge are skipped; for example, with edge1 in
				// row 3 and edge2 in row 5, i=2 and i=4 are skipped.
				boolean neitherEdge1NorEdge2 = !(((i+1) == nThCombination.get(edge1)) || ((i+1) == nThCombination.get(edge2)));
				if (neitherEdge1NorEdge2) {
					for (int k = 0; k < combinations[i].length; k++) {
						GeneralPair<Node, Node> mapUX = new GeneralPair<Node, Node>(combinations[i][k].target(), u);
						GeneralPair<Node, Node> mapVX = new GeneralPair<Node, Node>(v, combinations[i][k].source());
						GeneralPair<Node, Node> mapWX = new GeneralPair<Node, Node>(w, combinations[i][k].source());
						if (edgesHashMap.get(mapUX) == 0 && edgesHashMap.get(mapVX) == 0 && edgesHashMap.get(mapWX) == 0) {
							// These two lookups take the place of addPlanarRules' commonNode
							// exclusion: the candidate edge's source and target are each paired
							// with commonNode and must map to 0.
							GeneralPair<Node, Node> mapXU = new GeneralPair<Node, Node>(commonNode, combinations[i][k].source());
							GeneralPair<Node, Node> mapUX2 = new GeneralPair<Node, Node>(combinations[i][k].target(), commonNode);
							if (edgesHashMap.get(mapXU) == 0 && edgesHashMap.get(mapUX2) == 0) {
								
								RKappaPlan.addElement(nThCombination.get(edge1));
								RKappaPlan.addElement(nThCombination.get(edge2));
								RKappaPlan.addElement(i+1);
								RKappaPlanCommonVertex.addElement(commonNode);
								// Leaves only the loop over the row's edges, so each row adds at
								// most one group per call while later rows are still tested.
								break;
							}
						}
					}
				}
			}
			break;
		case 2:
			for (int i = 0; i < combinations.length; i++) {
				boolean neitherEdge1NorEdge2 = !(((i+1) == nThCombination.get(edge1)) || ((i+1) == nThCombination.get(edge2)));
				if (neitherEdge1NorEdge2) {
					for (int k = 0; k < combinations[i].length; k++) {
					
						GeneralPair<Node, Node> mapXU = new GeneralPair<Node, Node>(combinations[i][k].target(), u);
						GeneralPair<Node, Node> mapXV = new GeneralPair<Node, Node>(combinations[i][k].target(), v);
						GeneralPair<Node, Node> mapWX = new GeneralPair<Node, Node>(w, combinations[i][k].source());
						if (edgesHashMap.get(mapXU) == 0 && edgesHashMap.get(mapXV) == 0 && edgesHashMap.get(mapWX) == 0) {
							GeneralPair<Node, Node> mapXU2 = new GeneralPair<Node, Node>(combinations[i][k].target(), commonNode);
							GeneralPair<Node, Node> mapUX = new GeneralPair<Node, Node>(commonNode, combinations[i][k].source());
							if (edgesHashMap.get(mapUX) == 0 && edgesHashMap.get(mapXU2) == 0) {
								RKappaPlan.addElement(nThCombination.get(edge1));
								RKappaPlan.addElement(nThCombination.get(edge2));
								RKappaPlan.addElement(i+1);
								RKappaPlanCommonVertex.addElement(commonNode);
								
								break;
							}
						}
					}
				}
			}
			break;
		case 3:
			for (int i = 0; i < combinations.length; i++) {
				
				boolean neitherEdge1NorEdge2 = !(((i+1) == nThCombination.get(edge1)) || ((i+1) == nThCombination.get(edge2)));
				if (neitherEdge1NorEdge2) {	
					for (int k = 0; k < combinations[i].length; k++) {
					
						GeneralPair<Node, Node> mapXU = new GeneralPair<Node, Node>(combinations[i][k].target(), u);
						GeneralPair<Node, Node> mapXV = new GeneralPair<Node, Node>(combinations[i][k].target(), v);
						GeneralPair<Node, Node> mapVX = new GeneralPair<Node, Node>(v, combinations[i][k].source());
						GeneralPair<Node, Node> mapWX = new GeneralPair<Node, Node>(w, combinations[i][k].source());
						if (edgesHashMap.get(mapXU) == 0 && edgesHashMap.get(mapXV) == 0 && edgesHashMap.get(mapVX) == 0 && edgesHashMap.get(mapWX) == 0) {
							
							GeneralPair<Node, Node> mapXU2 = new GeneralPair<Node, Node>(combinations[i][k].target(), commonNode);
							GeneralPair<Node, Node> mapUX = new GeneralPair<Node, Node>(commonNode, combinations[i][k].source());
							if (edgesHashMap.get(mapUX) == 0 && edgesHashMap.get(mapXU2) == 0) {
								RKappaPlan.addElement(nThCombination.get(edge1));
								RKappaPlan.addElement(nThCombination.get(edge2));
								RKappaPlan.addElement(i+1);
								RKappaPlanCommonVertex.addElement(commonNode);
								break;
							}
						}
					}
				}
			}
			break;
		}
	}
	
	/**
	 * applies the rules for edge1 and edge2, each together with edge3,
	 * sharing the marks of already used combinations.
	 */
	private void addKappaDoublePlanarRules(Edge edge1, Edge edge2, Edge edge3, Node commonNode, Graph2D g, 
			HashMap<GeneralPair<Node, Node>, Integer> edgesHashMap, HashMap<Edge, Integer> nThCombination, Edge[][] combinations) {

		// A new zeroed mark array for each triple. addRules marks the rows it records for edge1
		// with edge3, and addFurtherRules then skips those rows for edge2 with edge3. addRules
		// must run first; called the other way round, addFurtherRules would see no marks.
		int[] alreadyUsedCombinations = new int[combinations.length];
		
		addRules(edge1, edge3, commonNode, g, edgesHashMap, nThCombination, combinations, alreadyUsedCombinations);
		addFurtherRules(edge2, edge3, commonNode, g, edgesHashMap, nThCombination, combinations, alreadyUsedCombinations);
		
	}
	/**
	 * now the other rules, skipping the combinations already used via addRules()
	 */
	void addFurtherRules(Edge edge1, Edge edge2, Node commonNode, Graph2D g, 
			HashMap<GeneralPair<Node, Node>, Integer> edgesHashMap, HashMap<Edge, Integer> nThCombination, Edge[][] combinations, int[] alreadyUsedCombinations) {

		// Same u, v, w naming and lookups as addKappaPlanarRules; the only difference is the mark
		// check, and this method reads marks without setting any.
		Node u;
		Node v;
		Node w;
		int caseCount;
		if (edge1.source().equals(edge2.source())) {
			caseCount = 1;
			u = commonNode;
			v = edge1.target();
			w = edge2.target();
		} else if (edge1.target().equals(edge2.target())) {
			caseCount = 2;
			u = edge1.source();
			v = edge2.source();
			w = commonNode;
		} else if (edge1.target().equals(edge2.source())) {
			caseCount = 3;
			u = edge1.source();
			v = commonNode;
			w = edge2.target();
		} else {
			caseCount = 3;
			w = edge1.target();
			v = commonNode;
			u = edge2.source();
		}
		switch (caseCount) { 
		case 1:
			for (int i = 0; i < combinations.length; i++) {
				// A row marked 1 by addRules for the same triple is not offered again, so rows
				// used for the first edge are not reused for the second.
				if (alreadyUsedCombinations[i] == 0) {
					boolean neitherEdge1NorEdge2 = !(((i+1) == nThCombination.get(edge1)) || ((i+1) == nThCombination.get(edge2)));
					if (neitherEdge1NorEdge2) {
						for (int k = 0; k < combinations[i].length; k++) {
							GeneralPair<Node, Node> mapUX = new GeneralPair<Node, Node>(combinations[i][k].target(), u);
							GeneralPair<Node, Node> mapVX = new GeneralPair<Node, Node>(v, combinations[i][k].source());
							GeneralPair<Node, Node> mapWX = new GeneralPair<Node, Node>(w, combinations[i][k].source());
							if (edgesHashMap.get(mapUX) == 0 && edgesHashMap.get(mapVX) == 0 && edgesHashMap.get(mapWX) == 0) {
								GeneralPair<Node, Node> mapXU = new GeneralPair<Node, Node>(commonNode, combinations[i][k].source());
								GeneralPair<Node, Node> mapUX2 = new GeneralPair<Node, Node>(combinations[i][k].target(), commonNode);
								if (edgesHashMap.get(mapXU) == 0 && edgesHashMap.get(mapUX2) == 0) {
									
									RKappaPlan.addElement(nThCombination.get(edge1));
									RKappaPlan.addElement(nThCombination.get(edge2));
									RKappaPlan.addElement(i+1);
									RKappaPlanCommonVertex.addElement(commonNode);
									break;
								}
							}
						}
					}
				}
			}
			break;
		case 2:
			for (int i = 0; i < combinations.length; i++) {
				if (alreadyUsedCombinations[i] == 0) {
					boolean neitherEdge1NorEdge2 = !(((i+1) == nThCombination.get(edge1)) || ((i+1) == nThCombination.get(edge2)));
					if (neitherEdge1NorEdge2) {
						for (int k = 0; k < combinations[i].length; k++) {
						
							GeneralPair<Node, Node> mapXU = new GeneralPair<Node, Node>(combinations[i][k].target(), u);
							GeneralPair<Node, Node> mapXV = new GeneralPair<Node, Node>(combinations[i][k].target(), v);
							GeneralPair<Node, Node> mapWX = new GeneralPair<Node, Node>(w, combinations[i][k].source());
							if (edgesHashMap.get(mapXU) == 0 && edgesHashMap.get(mapXV) == 0 && edgesHashMap.get(mapWX) == 0) {
								GeneralPair<Node, Node> mapXU2 = new GeneralPair<Node, Node>(combinations[i][k].target(), commonNode);
								GeneralPair<Node, Node> mapUX = new GeneralPair<Node, Node>(commonNode, combinations[i][k].source());
								if (edgesHashMap.get(mapUX) == 0 && edgesHashMap.get(mapXU2) == 0) {
									RKappaPlan.addElement(nThCombination.get(edge1));
									RKappaPlan.addElement(nThCombination.get(edge2));
									RKappaPlan.addElement(i+1);
									RKappaPlanCommonVertex.addElement(commonNode);
									
									break;
								}
							}
						}
					}
				}
			}
			break;
		case 3:
			for (int i = 0; i < combinations.length; i++) {
				if (alreadyUsedCombinations[i] == 0) {
					boolean neitherEdge1NorEdge2 = !(((i+1) == nThCombination.get(edge1)) || ((i+1) == nThCombination.get(edge2)));
					if (neitherEdge1NorEdge2) {	
						for (int k = 0; k < combinations[i].length; k++) {
						
							GeneralPair<Node, Node> mapXU = new GeneralPair<Node, Node>(combinations[i][k].target(), u);
							GeneralPair<Node, Node> mapXV = new GeneralPair<Node, Node>(combinations[i][k].target(), v);
							GeneralPair<Node, Node> mapVX = new GeneralPair<Node, Node>(v, combinations[i][k].source());
							GeneralPair<Node, Node> mapWX = new GeneralPair<Node, Node>(w, combinations[i][k].source());
							if (edgesHashMap.get(mapXU) == 0 && edgesHashMap.get(mapXV) == 0 && edgesHashMap.get(mapVX) == 0 && edgesHashMap.get(mapWX) == 0) {
								
								GeneralPair<Node, Node> mapXU2 = new GeneralPair<Node, Node>(combinations[i][k].target(), commonNode);
								GeneralPair<Node, Node> mapUX = new GeneralPair<Node, Node>(commonNode, combinations[i][k].source());
								if (edgesHashMap.get(mapUX) == 0 && edgesHashMap.get(mapXU2) == 0) {
									RKappaPlan.addElement(nThCombination.get(edge1));
									RKappaPlan.addElement(nThCombination.get(edge2));
									RKappaPlan.addElement(i+1);
									RKappaPlanCommonVertex.addElement(commonNode);
									break;
								}
							}
						}
					}
				}
			}
			break;
		}
	}
	/**
	 * Applies the same row test as addKappaPlanarRules, with u as the common node and the locals
	 * x, y, v in the roles u, v, w have there. In addition, each row it records is marked in
	 * alreadyUsedCombinations for addFurtherRules to skip.
	 */
	void addRules(Edge edge1, Edge edge2, Node u, Graph2D g, 
			HashMap<GeneralPair<Node, Node>, Integer> edgesHashMap, HashMap<Edge, Integer> nThCombination, Edge[][] combinations, int[] alreadyUsedCombinations) {
		Node x;
		Node y;
		Node v;
		int caseCount;
		if (edge1.source().equals(edge2.source())) {
			caseCount = 1;
			x = u;
			y = edge1.target();
			v = edge2.target();
		} else if (edge1.target().equals(edge2.target())) {
			caseCount = 2;
			x = edge1.source();
			y = edge2.source();
			v = u;
		} else if (edge1.target().equals(edge2.source())) {
			caseCount = 3;
			x = edge1.source();
			y = u;
			v = edge2.target();
		} else {
			caseCount = 3;
			v = edge1.target();
			y = u;
			x = edge2.source();
		}
		switch (caseCount) { 
		case 1:
			for (int i = 0; i < combinations.length; i++) {
				boolean neitherEdge1NorEdge2 = !(((i+1) == nThCombination.get(edge1)) || ((i+1) == nThCombination.get(edge2)));
				if (neitherEdge1NorEdge2) {
					for (int k = 0; k < combinations[i].length; k++) {
						GeneralPair<Node, Node> mapXX = new GeneralPair<Node, Node>(combinations[i][k].target(), x);
						GeneralPair<Node, Node> mapYY = new GeneralPair<Node, Node>(y, combinations[i][k].source());
						GeneralPair<Node, Node> mapVV = new GeneralPair<Node, Node>(v, combinations[i][k].source());
						if (edgesHashMap.get(mapXX) == 0 && edgesHashMap.get(mapYY) == 0 && edgesHashMap.get(mapVV) == 0) {
							GeneralPair<Node, Node> mapUX = new GeneralPair<Node, Node>(u, combinations[i][k].source());
							GeneralPair<Node, Node> mapXU = new GeneralPair<Node, Node>(combinations[i][k].target(), u);
							if (edgesHashMap.get(mapUX) == 0 && edgesHashMap.get(mapXU) == 0) {
								
								RKappaPlan.addElement(nThCombination.get(edge1));
								RKappaPlan.addElement(nThCombination.get(edge2));
								RKappaPlan.addElement(i+1);
								RKappaPlanCommonVertex.addElement(u);
								
								// Set only when a group is actually added, so rows that were
								// tested but failed stay open for addFurtherRules.
								alreadyUsedCombinations[i] = 1;
									
								break;
							}
						}
					}
				}
			}
			break;
		case 2:
			for (int i = 0; i < combinations.length; i++) {
				boolean neitherEdge1NorEdge2 = !(((i+1) == nThCombination.get(edge1)) || ((i+1) == nThCombination.get(edge2)));
				if (neitherEdge1NorEdge2) {
					for (int k = 0; k < combinations[i].length; k++) {
					
						GeneralPair<Node, Node> mapXX = new GeneralPair<Node, Node>(combinations[i][k].target(), x);
						GeneralPair<Node, Node> mapXY = new GeneralPair<Node, Node>(combinations[i][k].target(), y);
						GeneralPair<Node, Node> mapVV = new GeneralPair<Node, Node>(v, combinations[i][k].source());
						if (edgesHashMap.get(mapXX) == 0 && edgesHashMap.get(mapXY) == 0 && edgesHashMap.get(mapVV) == 0) {
							GeneralPair<Node, Node> mapXU = new GeneralPair<Node, Node>(combinations[i][k].target(), u);
							GeneralPair<Node, Node> mapUK = new GeneralPair<Node, Node>(u, combinations[i][k].source());
							if (edgesHashMap.get(mapUK) == 0 && edgesHashMap.get(mapXU) == 0) {
								RKappaPlan.addElement(nThCombination.get(edge1));
								RKappaPlan.addElement(nThCombination.get(edge2));
								RKappaPlan.addElement(i+1);
								RKappaPlanCommonVertex.addElement(u);
								
								alreadyUsedCombinations[i] = 1;
								
								break;
							}
						}
					}
				}
			}
			break;
		case 3:
			for (int i = 0; i < combinations.length; i++) {
				boolean neitherEdge1NorEdge2 = !(((i+1) == nThCombination.get(edge1)) || ((i+1) == nThCombination.get(edge2)));
				if (neitherEdge1NorEdge2) {
					for (int k = 0; k < combinations[i].length; k++) {
					
						GeneralPair<Node, Node> mapXX = new GeneralPair<Node, Node>(combinations[i][k].target(), x);
						GeneralPair<Node, Node> mapXY = new GeneralPair<Node, Node>(combinations[i][k].target(), y);
						GeneralPair<Node, Node> mapYK = new GeneralPair<Node, Node>(y, combinations[i][k].source());
						GeneralPair<Node, Node> mapVK = new GeneralPair<Node, Node>(v, combinations[i][k].source());
						if (edgesHashMap.get(mapXX) == 0 && edgesHashMap.get(mapXY) == 0 && edgesHashMap.get(mapYK) == 0 && edgesHashMap.get(mapVK) == 0) {
							
							GeneralPair<Node, Node> mapXU = new GeneralPair<Node, Node>(combinations[i][k].target(), u);
							GeneralPair<Node, Node> mapUK = new GeneralPair<Node, Node>(u, combinations[i][k].source());
							if (edgesHashMap.get(mapUK) == 0 && edgesHashMap.get(mapXU) == 0) {
								RKappaPlan.addElement(nThCombination.get(edge1));
								RKappaPlan.addElement(nThCombination.get(edge2));
								RKappaPlan.addElement(i+1);
								RKappaPlanCommonVertex.addElement(u);
								
								alreadyUsedCombinations[i] = 1;
								
								break;
							}
						}
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Splits u's incident edges into the pair that shares a row number and the rest. doubles holds
	 * every pair of the rest, and triples holds the shared pair plus one remaining edge. It
	 * returns both as a two-element array, doubles first.
	 */
	private Edge[][][] calculateKappaCombinations(Graph2D g, Node u, HashMap<Edge, Integer> nThCombination) {
		Edge[][] doubles;
		Edge[][] triples;
		Edge[] adjacentEdges = new Edge[u.degree()];

		// collect all edges incident to, or incoming to node.
		int counter = 0;
		EdgeCursor edgeCursor = u.edges();
		while (edgeCursor.ok()) {
			adjacentEdges[counter] = edgeCursor.edge();
			counter++;
			edgeCursor.next();
		}
		
		// The returned indices point into adjacentEdges, so they follow the order of u.edges().
		int[] samePathsEdges = getEdgesInSameIndepPath(adjacentEdges, nThCombination);	// both map to the same combination
		// Pairs among the u.degree()-2 edges left after removing the same-number pair. For example, degree()
		// = 5 leaves 3 edges and 3 pairs.
		doubles = new Edge[(u.degree()-2)*(u.degree()-3)/2][2];
		
		// Holds the incident edges other than the shared pair, in cursor order, and is used for
		// both doubles and triples.
		Edge[] remainingEdges = new Edge[u.degree() - 2];
		counter = 0;
		for (int i = 0; i < adjacentEdges.length; i++) {
			// This needs two distinct indices from getEdgesInSameIndepPath. If both are 0, only
			// one edge is skipped here, and the degree()-1 edges left overflow remainingEdges, which
			// has length degree()-2.
			if (i == samePathsEdges[0] || i == samePathsEdges[1]) {
			} else {
				remainingEdges[counter] = adjacentEdges[i];
				counter++;
			}
		}
		
		counter = 0;
		for (int i = 0; i < remainingEdges.length; i++) {
			for (int j = i + 1; j < remainingEdges.length; j++) {
				doubles[counter][0] = remainingEdges[i];
				doubles[counter][1] = remainingEdges[j];
				counter++;
			}
		}
		
		counter = 0;
		// Each triple is the same-number pair plus one remaining edge, so degree() = 5 gives 3 triples.
		triples = new Edge[u.degree() - 2][3];
		// The shared pair is repeated in every triple, so for degree() = 5 three triples all start
		// with the same two edges.
		for (Edge r : remainingEdges) {
			triples[counter][0] = adjacentEdges[samePathsEdges[0]];
			triples[counter][1] = adjacentEdges[samePathsEdges[1]];
			triples[counter][2] = r;
			counter++;
		}
		
		
		return new Edge[][][] {doubles, triples};
	}
	/**
	 * Checks each pair i<k and overwrites the result on every match, so the last matching pair in
	 * loop order is returned. For example, row numbers [3,1,3,1] match at (0,2) and then (1,3),
	 * giving {1,3}. With no match, the result keeps Java's zeros {0,0}. Objects.equals also treats
	 * two edges missing from the map (both null) as a match.
	 */
	int[] getEdgesInSameIndepPath(Edge[] adjEdges, HashMap<Edge, Integer> nThCombination) {
		int[] indicesVector = new int[2];
		for (int i = 0; i < adjEdges.length-1; i++) {
			for (int k = i+1; k < adjEdges.length; k++) {
				if (Objects.equals(nThCombination.get(adjEdges[i]), nThCombination.get(adjEdges[k]))) {
					indicesVector[0] = i;
					indicesVector[1] = k;
				}
			}
		}
		return indicesVector;
	}
}
