/*
 * Computes two decimal network attributes from counts on the whole graph and on its largest
 * biconnected component. It then counts a series of small subgraph shapes on the graph with every
 * edge reversed and prints each count to standard output. doMainAnalysis runs the index
 * calculation first, reverses all edges through the network, and has dfsMod fill five per-node
 * level sets. The find methods read those level sets together with inEdges() and outEdges().
 * Several finders append each match's nodes and edges to two lists owned by doMainAnalysis. Edge
 * directions are turned back only after the last finder, so every finder call has to sit between
 * the two reversal loops.
 */
package de.caldenia.analysis.genealogy;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.util.ScopedGraphHider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * The calculated values are written as network attributes and console output, not handed back as a
 * typed result.
 */
public class RelinkingMarriagePattern extends AnalysisAlgorithm {

	private static final String GRAPH_MUST_NOT_BE_EMPTY = "Graph must not be empty.";
	/**
	 * Name of the network attribute that holds the index over the full graph; it is looked up
	 * first and created only if absent.
	 */
	private static final String RELINKING_INDEX = "RelinkingIndex";
	/**
	 * Name of the network attribute that holds the index over the largest biconnected component.
	 */
	private static final String RIBIGGEST_BICOMPONENT = "RIBiggestBicomponent";

	@Override
	public AttributeStructure.AttributeType getResultType() {
		// Returns null because no typed result is reported; the values live in the two network
		// attributes named above.
		return null;
	}

	/**
	 * Builds a text summary of a node's five level sets, labelled 1 to 5, with a trailing comma
	 * after each member. For example, a node whose only entry is x at level 0 gives
	 * "1(x,)2()3()4()5()". Members appear in HashSet iteration order, so the order inside a group
	 * is not fixed between runs.
	 */
	private String getNeighbours(Node n, NodeMap[] nMs) {
		String out = "";
		for (int j = 0; j < 5; j++) {
			out += (j + 1);
			out += "(";
			// The cast relies on dfsMod storing HashSet<Node> values. A level that was never
			// filled, or a node that was never reached, returns null and prints as empty brackets.
			HashSet<Node> ns = (HashSet<Node>) nMs[j].get(n);
			if (ns != null) {
				for (Node k : ns) {
					out += k + ",";
				}
			}
			out += ")";
		}
		return out;
	}

	/**
	 * Reads B, V, L and the count of nodes without out-edges on the full graph, then hides
	 * everything outside the largest biconnected component and reads the same kinds of counts
	 * there. Both ratios are stored in network attributes. It must run before the edges are
	 * reversed, because it uses outDegree() in the original direction.
	 */
	protected void calculateRelinkingIndexBiggestComponent() {

		AttributeStructureManager m = network.getNetworkAttributeManager();
		NetworkAttribute riBiggestComp = null;
		NetworkAttribute relinkingIndexAttr = null;
		// Reuses an existing attribute when one is found, so a repeated run overwrites the earlier
		// value rather than adding a second attribute.
		if ((riBiggestComp = (NetworkAttribute) m
				.getAttribute(RIBIGGEST_BICOMPONENT)) == null)
			riBiggestComp = (NetworkAttribute) m.createAttribute(
					RIBIGGEST_BICOMPONENT, AttributeStructure.AttributeType.Decimal);
		if ((relinkingIndexAttr = (NetworkAttribute) m
				.getAttribute(RELINKING_INDEX)) == null)
			relinkingIndexAttr = (NetworkAttribute) m.createAttribute(
					RELINKING_INDEX, AttributeStructure.AttributeType.Decimal);

		double relinkingIndex, riBiggest;

		Graph2D graph2D = network.getGraph2D();

		// Checked before GraphConnectivity.connectedComponents and GraphConnectivity.getBiconnectedComponents are called on the graph.
		if (graph2D.nodeCount() == 0) {
			throw new IllegalArgumentException(GRAPH_MUST_NOT_BE_EMPTY);
		}

		// B is the number of node arrays that connectedComponents returns, stored as a double so
		// the later divisions are done in floating point.
		double B = GraphConnectivity.connectedComponents(graph2D).length;
		double V = graph2D.nodeCount();
		double L = graph2D.edgeCount();
		// D0 counts nodes with outDegree() 0 on the full, unhidden graph.
		int D0 = 0;
		Node nodes[] = graph2D.getNodeArray();
		for (Node node : nodes) {
			if (node.outDegree() == 0) {
				D0++;
			}
		}

		double D0total = D0;

		// Each entry holds the edges of one biconnected component; the index of the largest entry
		// chooses which edges survive the hiding pass.
		EdgeList[] biComms = GraphConnectivity.getBiconnectedComponents(graph2D);
		int numberBiComps = 0;
		for (EdgeList el : biComms) {
			// Only components with three or more edges are counted here, and that count is only
			// printed; the formulas below do not use it.
			if (el.size() >= 3)
				numberBiComps++;
		}

		System.out.println("Number of BiComponents:" + numberBiComps);
		// Picks the entry with the most edges. The strict > keeps the earliest index on a tie, so
		// with sizes 3, 5, 5 the choice is index 1.
		int biggestComp = 0;
		for (int i = 1; i < biComms.length; i++) {
			if (biComms[i].size() > biComms[biggestComp].size())
				biggestComp = i;
		}

		// Hiding lasts only for this block. nodeCount() and edgeCount() read inside it count only what is still
		// visible, while B, V, L and D0total were read before on the full graph.
		try (ScopedGraphHider hider = new ScopedGraphHider(graph2D)) {
			for (Edge e : graph2D.getEdgeArray()) {
				// contains() on an EdgeList is called once per edge of the graph, so this pass
				// scales with edges times component size.
				if (!biComms[biggestComp].contains(e)) {
					hider.hide(e);
				}
			}
			// Runs after the edge pass, so degree() and outDegree() are read with the other edges already
			// hidden. D0Bi counts only nodes that are kept.
			int D0Bi = 0;
			for (Node n : graph2D.getNodeArray()) {
				if (n.degree() == 0) {
					hider.hide(n);
				} else if (n.outDegree() == 0) {
					// Nodes kept in the component with no outgoing edge left feed D0u; isolated
					// nodes are hidden rather than counted.
					D0Bi++;
				}
			}
			System.out.println("Size of biggest BiComponent:"
					+ graph2D.nodeCount());
			// Vu and Lu count only what is still visible, which is the largest component's nodes
			// and edges.
			double Vu = graph2D.nodeCount();
			double Lu = graph2D.edgeCount();
			double D0u = D0Bi;
			relinkingIndex = 0;
			riBiggest = 0;
			// Both values stay 0 unless the kept component has at least two nodes; the full-graph
			// value is also guarded by this test. A zero denominator in floating point yields
			// Infinity or NaN, not an exception.
			if (Vu > 1) {
				// Worked example: a triangle component with one node lacking out-edges gives Vu =
				// 3, Lu = 3, D0u = 1, so (3 - 3 + 1) / (3 - 2 + 1) = 0.5.
				riBiggest = (Lu - Vu + 1) / (Vu - 2 * D0u + 1);
				// Worked example: a single connected triangle with B = 1, V = 3, L = 3, D0total =
				// 1 gives (1 + 3 - 3) / (1 + 3 - 2) = 0.5.
				relinkingIndex = (B + L - V) / (B + V - 2 * D0total);
			}
			// Both attributes are set while the hider is still open; leaving the block restores
			// the hidden elements.
			relinkingIndexAttr.set(relinkingIndex);
			riBiggestComp.set(riBiggest);
			System.out.println("Relinking Index" + relinkingIndex);
			System.out.println("RI Biggest BiComponent:" + riBiggest);
		}

	}

	@Override
	protected void doMainAnalysis() {

		// Runs first, on the edges in their original direction, so its outDegree() counts are not
		// affected by the reversal below.
		calculateRelinkingIndexBiggestComponent();

		Graph2D o = network.getGraph2D();
		AttributeStructureManager m = network
				.getNetworkAttributeManager();

		List<NodeList> nodesList = new LinkedList<NodeList>();
		List<EdgeList> edgesList = new LinkedList<EdgeList>();
		// the patterns are searched on the reversed edges; directions are
		// turned back at the end
		for (Edge e : o.getEdgeArray()) {
			// Reversal goes through the network object, not straight through the graph, and the
			// loop at the end of the method undoes it the same way.
			network.reverseDirection(e);
		}

		// Five maps hold levels 0 to 4, matching the five levels that dfsMod fills.
		NodeMap[] nMs = new NodeMap[5];
		for (int i = 0; i < 5; i++)
			nMs[i] = o.createNodeMap();

		// Searches start only from nodes whose inDegree() is 0. A node not reached from one of them gets
		// no sets, and the finders skip it through their null checks.
		for (Node n : o.getNodeArray()) {
			if (n.inDegree() == 0) {
				// A null predecessor leaves the root with an empty level-0 set and nothing at the
				// higher levels.
				dfsMod(n, nMs, null);
			}
		}

		// Stores each node's getNeighbours summary string as the map value.
		NodeMap liste = o.createNodeMap();
		for (Node i : o.getNodeArray()) {
			liste.set(i, getNeighbours(i, nMs));
		}

		for (Node i : o.getNodeArray()) {
		}

		// Finders run in this order and append to the same two lists, so the entries pile up in
		// call order across all shapes.
		int A2 = findA2(o, nodesList, edgesList);
		System.out.println("A2:" + A2);
		int A3 = findA3(o, nMs, nodesList, edgesList);
		System.out.println("A3:" + A3);
		int A41 = findA41(o, nMs, nodesList, edgesList);
		System.out.println("A4.1:" + A41);
		int B4 = findB4(o, nMs, nodesList, edgesList);
		System.out.println("B4:" + B4);
		// findATrans with num 3, 4 and 5 reads level sets 2, 3 and 4 respectively.
		int A42 = findATrans(o, nMs, nodesList, edgesList, 3);
		System.out.println("A4.2:" + A42);
		int A51 = findA51(o, nMs, nodesList, edgesList);
		System.out.println("A51:" + A51);
		int A52 = findATrans(o, nMs, nodesList, edgesList, 4);
		System.out.println("A5.2:" + A52);
		int B5 = findB5(o, nMs, nodesList, edgesList);
		System.out.println("B5:" + B5);
		int A61 = findA61(o, nMs, nodesList, edgesList);
		System.out.println("A6.1:" + A61);
		int A62 = findA62(o, nMs, nodesList, edgesList);
		System.out.println("A62:" + A62);
		int A63 = findATrans(o, nMs, nodesList, edgesList, 5);
		System.out.println("A6.3:" + A63);
		int C6 = findC6(o, nMs, nodesList, edgesList);
		System.out.println("C6:" + C6);
		int B61 = findB61(o, nMs, nodesList, edgesList);
		System.out.println("B6.1:" + B61);
		int B62 = findB62(o, nMs, nodesList, edgesList);
		System.out.println("B6.2:" + B62);
		int B63 = findB63(o, nMs, nodesList, edgesList);
		System.out.println("B6.3:" + B63);
		// findB64 gets fresh lists, so its matches never join the shared lists.
		int B64 = findB64(o, nMs, new LinkedList<NodeList>(),
				new LinkedList<EdgeList>());
		System.out.println("B6.4:" + B64);

		// Reversing every edge a second time puts each one back in its original direction before
		// the method returns.
		for (Edge e : o.getEdgeArray()) {
			network.reverseDirection(e);
		}

		return;
	}

	/**
	 * Gathers every node and edge named in the match lists and removes all other nodes and edges
	 * from o. removeNode and removeEdge change the graph itself, so this is not a temporary
	 * hiding.
	 */
	private void highlightPatterns(final Graph2D o, List<NodeList> nodesList,
			List<EdgeList> edgesList) {
		HashSet<Node> nodesToKeep = new HashSet<Node>();
		HashSet<Edge> edgesToKeep = new HashSet<Edge>();
		HashSet<String> printed = new HashSet<String>();

		int i = 0;
		for (NodeList nl : nodesList) {
			for (Node n : (Iterable<Node>) nl) {
				nodesToKeep.add(n);
			}
		}

		for (EdgeList ls : edgesList) {
			for (Edge e : (Iterable<Edge>) ls) {
				edgesToKeep.add(e);
			}
		}

		for (Node n : o.getNodeArray()) {
			if (!nodesToKeep.contains(n)) {
				o.removeNode(n);
			}
		}
		// The edge array is read after the node pass, so it only lists edges that are still
		// present in the graph.
		for (Edge e : o.getEdgeArray()) {
			if (!edgesToKeep.contains(e)) {
				o.removeEdge(e);
			}
		}
	}

	/**
	 * Counts a node whose inDegree() is 2 and whose two neighbours n9 and n12 differ, where one node n6
	 * is in level 1 of it and in level 0 of both neighbours.
	 */
	private int findA41(final Graph2D o, NodeMap[] nMs,
			List<NodeList> nodesList, List<EdgeList> edgesList) {

		// Holds the sorted indices of the four nodes, so the same four nodes found through another
		// n6 or in another role are counted once.
		HashSet<List<Integer>> printed = new HashSet<List<Integer>>();
		int A41 = 0;
		for (Node n10 : o.getNodeArray()) {
			if (n10.inDegree() == 2) {
				HashSet<Node> n3 = (HashSet<Node>) nMs[1].get(n10);
				if (n3 != null) {
					// inDegree() 2 guarantees that both in-edges exist before the cursor is
					// advanced once.
					EdgeCursor ec = n10.inEdges();
					Edge e11 = ec.edge();
					Node n9 = e11.opposite(n10);
					ec.next();
					Edge e14 = ec.edge();
					Node n12 = e14.opposite(n10);
					if (n9.equals(n12))
						continue;

					for (Node n6 : n3) {
						HashSet<Node> n7 = (HashSet<Node>) nMs[0].get(n9);
						HashSet<Node> n8 = (HashSet<Node>) nMs[0].get(n12);
						for (Node n71 : n7) {
							for (Node n81 : n8) {
								// The two loops together test whether n6 lies in both level-0
								// sets; each pair found this way is then compared with n6.
								if (n71.equals(n81)) {
									if (n71.equals(n6)) {
										if (n6.equals(n9) || n6.equals(n12))
											continue;
										List<Integer> idA41 = new ArrayList<Integer>();
										NodeList nodesA41 = new NodeList();
										EdgeList edgesA41 = new EdgeList();
										idA41.add(n10.index());
										idA41.add(n6.index());
										idA41.add(n12.index());
										idA41.add(n9.index());
										nodesA41.add(n10);
										nodesA41.add(n6);
										nodesA41.add(n12);
										nodesA41.add(n9);
										edgesA41.add(e11);
										edgesA41.add(e14);
										// n6 is in n9's level 0 because dfsMod reached n9 along an
										// out-edge of n6, which is the edge this call looks up.
										edgesA41.add(n6.getEdgeTo(n9));
										edgesA41.add(n6.getEdgeTo(n12));
										// Sorting makes the key independent of the roles, so n9
										// and n12 swapped give the same list.
										Collections.sort(idA41);
										if (!printed.contains(idA41)) {
											A41 += 1;
											nodesList.add(nodesA41);
											edgesList.add(edgesA41);
											printed.add(idA41);
											// break only leaves the n81 loop; the n71 and n6 loops
											// go on, and the printed check blocks any repeat.
											break;
										}
									}
								}
							}
						}
					}
				}
			}

		}
		return A41;
	}

	/**
	 * Counts each entry of level 1 of a node with inDegree() 2 that equals one of its first two
	 * neighbours. Only the first two entries of inEdges() are read.
	 */
	private int findA3(final Graph2D o, NodeMap[] nMs,
			List<NodeList> nodesList, List<EdgeList> edgesList) {

		// Matches are not deduplicated. Example: with x -> y -> n and x -> n in the reversed
		// graph, level 1 of n holds x, and x is a neighbour of n, so A3 counts 1.
		int A3 = 0;
		for (Node n : o.getNodeArray()) {
			if (n.inDegree() == 2) {
				HashSet<Node> nMap1 = (HashSet<Node>) nMs[1].get(n);
				if (nMap1 != null) {
					EdgeCursor ec = n.inEdges();
					Edge e0 = ec.edge();
					Node u = e0.opposite(n);
					ec.next();
					Edge e1 = ec.edge();
					Node w = e1.opposite(n);
					for (Node check : nMap1) {
						if (u.equals(check) || w.equals(check)) {
							NodeList nodesA3 = new NodeList();
							EdgeList edgesA3 = new EdgeList();
							nodesA3.add(n);
							nodesA3.add(check);
							nodesA3.add(u);
							nodesA3.add(w);
							edgesA3.add(e0);
							edgesA3.add(e1);
							// Falls back to w when u.getEdgeTo(check) returns null, since the match may
							// have come from either neighbour.
							Edge edge = u.getEdgeTo(check);
							if (edge != null)
								edgesA3.add(edge);
							else
								edgesA3.add(w.getEdgeTo(check));
							// The match is appended to the shared lists, so highlightPatterns
							// would keep these nodes and edges.
							edgesList.add(edgesA3);
							nodesList.add(nodesA3);
							A3++;
						}
					}
				}
			}
		}

		return A3;
	}

	/**
	 * Counts nodes with inDegree() 2 whose first two edges lead to the same other node.
	 */
	private int findA2(final Graph2D o, List<NodeList> nodesList,
			List<EdgeList> edgesList) {
		// Example: two parallel edges from u into n give u as both opposite ends, so A2 counts 1
		// for n.
		int A2 = 0;
		for (Node n : o.getNodeArray()) {
			if (n.inDegree() == 2) {
				EdgeCursor ec = n.inEdges();
				Edge e0 = ec.edge();
				Node u = e0.opposite(n);
				ec.next();
				Edge e1 = ec.edge();
				// Compares the second edge's other end with the first, so two distinct edges to
				// the same neighbour count.
				if (u.equals(e1.opposite(n))) {
					NodeList nodesA2 = new NodeList();
					EdgeList edgesA2 = new EdgeList();
					nodesA2.add(n);
					nodesA2.add(u);
					edgesA2.add(e1);
					edgesA2.add(e0);
					A2++;
				}
			}
		}
		return A2;
	}

	/**
	 * Counts pairs of nodes with inDegree() 2 that share both other endpoints. The inner index starts at
	 * i + 1, so each pair is tested once.
	 */
	private int findB4(Graph2D o, NodeMap nMs[], List<NodeList> nodesList,
			List<EdgeList> edgesList) {
		Node currentNode = null;
		int B4 = 0;
		Node[] array = o.getNodeArray();
		for (int i = 0; i < array.length; i++) {
			Node n10 = array[i];
			if (n10.inDegree() == 2) {
				Node n11 = null;
				for (int j = i + 1; j < array.length; j++) {
					n11 = array[j];
					if (n10.equals(n11))
						continue;
					if (n11.inDegree() == 2) {
						// Each cursor starts at the first in-edge, and one next() moves it to the
						// second, giving the two neighbours of each node.
						EdgeCursor ec = n10.inEdges();
						EdgeCursor ec2 = n11.inEdges();
						Edge e9 = ec2.edge();
						Edge e10 = ec.edge();
						ec2.next();
						ec.next();
						Edge e12 = ec2.edge();
						Edge e13 = ec.edge();
						Node n7 = e9.opposite(n11);
						Node n8 = e12.opposite(n11);
						Node n5 = e10.opposite(n10);
						Node n6 = e13.opposite(n10);

						// Accepts the shared neighbours in either order. For example, n10 with
						// neighbours p, q and n11 with neighbours q, p match through the second
						// clause.
						if (n5.equals(n7) && n6.equals(n8)
								|| n5.equals(n8) && n6.equals(n7)) {

							NodeList nodesB4 = new NodeList();
							EdgeList edgesB4 = new EdgeList();
							nodesB4.add(n10);
							nodesB4.add(n11);
							nodesB4.add(n5);
							nodesB4.add(n6);
							edgesB4.add(e12);
							edgesB4.add(e13);
							edgesB4.add(e9);
							edgesB4.add(e10);
							nodesList.add(nodesB4);
							edgesList.add(edgesB4);
							B4++;
						}
					}
				}
			}
		}
		return B4;
	}

	/**
	 * Counts a node n with inDegree() 2 and neighbours u and w when some node other than u and w
	 * lies in level 2 of u, in level 0 of w and in level 3 of n. Each such node adds one match,
	 * and nothing is deduplicated across different n.
	 */
	private int findA62(Graph2D o, NodeMap nMs[], List<NodeList> nodesList,
			List<EdgeList> edgesList) {

		int A62 = 0;
		for (Node n : o.getNodeArray()) {
			if (n.toString().equals("1"))
				System.out.println("hier");
			if (n.inDegree() == 2) {
				HashSet<Node> nM1 = (HashSet<Node>) nMs[3].get(n);
				if (nM1 != null) {
					EdgeCursor ec = n.inEdges();
					Edge e0 = ec.edge();
					Node u = e0.opposite(n);
					ec.next();
					Edge e1 = ec.edge();
					Node w = e1.opposite(n);
					if (e1.equals(e0))
						continue;
					HashSet<Node> nM2 = (HashSet<Node>) nMs[2].get(u);
					HashSet<Node> nM3 = (HashSet<Node>) nMs[2].get(w);
					HashSet<Node> nM4 = (HashSet<Node>) nMs[0].get(w);
					nM4 = (HashSet<Node>) nMs[0].get(w);
					// A missing level set means the search never filled that level for the node,
					// so n is skipped instead of reading a null set.
					if (nM2 == null || nM4 == null)
						continue;
					for (Node u2 : nM2) {

						for (Node u3 : nM4) {
							// The u2 and u3 loops find the nodes present in both level 2 of u and
							// level 0 of w; the n6 loop then checks level 3 of n.
							if (u2.equals(u3)) {
								if (u2.equals(u) || u2.equals(w))
									continue;
								for (Node n6 : nM1) {
									if (u2.equals(n6)) {
										if (n6.equals(u) || n6.equals(w))
											continue;
										NodeList nodesA62 = new NodeList();
										EdgeList edgesA62 = new EdgeList();
										nodesA62.add(n);
										nodesA62.add(u);
										nodesA62.add(n6);
										nodesA62.add(w);
										edgesA62.add(e0);
										edgesA62.add(e1);
										nodesList.add(nodesA62);
										edgesList.add(edgesA62);
										A62++;
									}

								}
							}
						}
					}
				}
			}
		}

		return A62;
	}

	/**
	 * Walks all ordered pairs of distinct edges from inEdges(), so a match that fits both orders is
	 * counted twice. There is no deduplication.
	 */
	private int findA51(Graph2D o, NodeMap nMs[], List<NodeList> nodesList,
			List<EdgeList> edgesList) {
		int A51 = 0;
		for (Node n : o.getNodeArray()) {
			if (n.inDegree() == 2) {
				// Candidates a come from level 2 of n, that is, nodes three steps back on some
				// path that reached n.
				HashSet<Node> nM2 = (HashSet<Node>) nMs[2].get(n);
				if (nM2 != null) {
					EdgeCursor ec = n.inEdges();
					while (ec.ok()) {
						EdgeCursor ec2 = n.inEdges();
						while (ec2.ok()) {
							Edge epar1 = ec.edge();
							Node w1 = epar1.opposite(n);
							Edge epar2 = ec2.edge();
							Node v1 = epar2.opposite(n);
							// Edges are compared, not nodes, so two parallel edges from one
							// neighbour still form a pair here.
							if (!epar2.equals(epar1)) {
								for (Node a : nM2) {
									EdgeCursor ec3 = a.outEdges();
									while (ec3.ok()) {
										Edge e0 = ec3.edge();
										Node u = e0.opposite(a);
										EdgeCursor ec4 = a.outEdges();
										while (ec4.ok()) {
											Edge e2 = ec4.edge();
											Node v = e2.opposite(a);
											// Requires a to have out-edges to v1 and to some u
											// that differs from v1 and w1; ec6 then looks for an
											// out-edge of u to w1. The result is the shape a ->
											// v1, a -> u -> w1, with w1 and v1 both leading into
											// n.
											if (!u.equals(v) && v.equals(v1)
													&& !u.equals(v1)
													&& !u.equals(w1)) {
												EdgeCursor ec6 = u.outEdges();
												while (ec6.ok()) {
													Edge e3 = ec6.edge();
													Node w = e3.opposite(u);
													if (w.equals(w1)) {
														NodeList nodesAC1 = new NodeList();
														EdgeList edgesAC1 = new EdgeList();
														nodesAC1.add(n);
														nodesAC1.add(w1);
														nodesAC1.add(v1);
														nodesAC1.add(u);
														nodesAC1.add(a);
														edgesAC1.add(epar1);
														edgesAC1.add(epar2);
														edgesAC1.add(e0);
														edgesAC1.add(e2);
														edgesAC1.add(e3);
														nodesList.add(nodesAC1);
														edgesList.add(edgesAC1);
														A51++;
													}
													ec6.next();

												}
											}
											ec4.next();
										}
										ec3.next();
									}
								}
							}
							ec2.next();
						}
						ec.next();
					}
				}
			}
		}
		return A51;
	}

	/**
	 * Counts chains that start at n over w1 and over v1, then run through a from v1 and u from a,
	 * where u is also reached from w1 through outEdges(). Ordered pairs are walked, and there is no
	 * deduplication.
	 */
	private int findB5(Graph2D o, NodeMap nMs[], List<NodeList> nodesList,
			List<EdgeList> edgesList) {
		int B5 = 0;
		for (Node n : o.getNodeArray()) {
			if (n.inDegree() == 2) {
				EdgeCursor ec = n.inEdges();
				while (ec.ok()) {
					EdgeCursor ec2 = n.inEdges();
					while (ec2.ok()) {
						Edge epar1 = ec.edge();
						Node w1 = epar1.opposite(n);
						Edge epar2 = ec2.edge();
						Node v1 = epar2.opposite(n);
						// Compares nodes rather than edges, so unlike findA51, parallel edges to
						// one neighbour are skipped.
						if (!w1.equals(v1)) {
							EdgeCursor ec3 = v1.inEdges();
							while (ec3.ok()) {
								Edge e6 = ec3.edge();
								Node a = e6.opposite(v1);
								if (a.equals(w1)) {
									// The cursor has to be advanced before continue; otherwise the
									// loop would test the same edge forever.
									ec3.next();
									continue;
								}
								EdgeCursor ec4 = a.outEdges();
								while (ec4.ok()) {
									Edge e5 = ec4.edge();
									Node u = e5.opposite(a);
									EdgeCursor ec5 = w1.outEdges();
									while (ec5.ok()) {
										Edge e0 = ec5.edge();
										Node u1 = e0.opposite(w1);
										// u must be reached both as an out-neighbour of a and as
										// an out-neighbour of w1, and it must not be n, v1 or w1.
										if (u1.equals(u) && !u1.equals(n)
												&& !u1.equals(v1) && !u.equals(w1)) {
											NodeList nodesB5 = new NodeList();
											EdgeList edgesB5 = new EdgeList();
											nodesB5.add(n);
											nodesB5.add(w1);
											nodesB5.add(v1);
											nodesB5.add(a);
											nodesB5.add(u);
											edgesB5.add(epar1);
											edgesB5.add(epar2);
											edgesB5.add(e0);
											edgesB5.add(e5);
											edgesB5.add(e6);
											nodesList.add(nodesB5);
											edgesList.add(edgesB5);
											B5++;
										}
										ec5.next();
									}
									ec4.next();
								}
								ec3.next();
							}
						}
						ec2.next();
					}
					ec.next();
				}
			}
		}

		return B5;
	}

	/**
	 * Pairs two distinct nodes with inDegree() 2 that share neighbour v1, then looks for a path w1 to u
	 * to w2 through inEdges(). Both orders of n and n2 are walked.
	 */
	private int findB64(final Graph2D o, NodeMap nMs[],
			List<NodeList> nodesList, List<EdgeList> edgesList) {
		int B64 = 0;
		HashSet<String> printed = new HashSet<String>();
		for (Node n : o.getNodeArray()) {
			if (n.inDegree() == 2) {
				for (Node n2 : o.getNodeArray()) {
					if (n2.inDegree() == 2 && !n.equals(n2)) {
						EdgeCursor ec = n.inEdges();
						while (ec.ok()) {
							Edge ePar1 = ec.edge();
							Node w1 = ePar1.opposite(n);
							EdgeCursor ec2 = n.inEdges();
							while (ec2.ok()) {
								Edge ePar2 = ec2.edge();
								Node v1 = ePar2.opposite(n);
								if (!w1.equals(v1)) {
									EdgeCursor ec3 = n2.inEdges();
									while (ec3.ok()) {
										Edge e6 = ec3.edge();
										Node w2 = e6.opposite(n2);
										EdgeCursor ec4 = n2.inEdges();
										while (ec4.ok()) {
											Edge e7 = ec4.edge();
											Node v2 = e7.opposite(n2);
											// v1 == v2 is the shared neighbour of n and n2. w1
											// must differ from n2, and w2 must differ from v2
											// within n2's own pair.
											if (!w2.equals(v2) && v1.equals(v2)
													&& !w1.equals(n2)) {
												// Looks for the path w2 -> u -> w1: e0 enters w1
												// from u, and e1 enters u from w2.
												EdgeCursor ec5 = w1.inEdges();
												while (ec5.ok()) {
													Edge e0 = ec5.edge();
													Node u = e0.opposite(w1);
													if (!u.equals(n2)) {
														EdgeCursor ec6 = u.inEdges();
														while (ec6.ok()) {
															Edge e1 = ec6.edge();
															Node u1 = e1.opposite(u);
															if (u1.equals(w2)) {
																EdgeList edgesB64 = new EdgeList();
																NodeList nodesB64 = new NodeList();
																nodesB64.add(n);
																nodesB64.add(n2);
																nodesB64.add(w1);
																nodesB64.add(v1);
																nodesB64.add(w2);
																nodesB64.add(u);
																edgesB64.add(ePar1);
																edgesB64.add(ePar2);
																edgesB64.add(e7);
																edgesB64.add(e6);
																edgesB64.add(e0);
																edgesB64.add(e1);
																edgesList.add(edgesB64);
																B64++;
															}
															ec6.next();
														}
													}
													ec5.next();
												}
											}
											ec4.next();
										}
										ec3.next();
									}
								}
								ec2.next();
							}
							ec.next();
						}
					}
				}
			}
		}
		return B64;
	}

	/**
	 * For each node n with two distinct neighbours w1 and v1, counts in-neighbours w0 of w1 and v0
	 * of v1 that share an in-neighbour u4. This forms two paths of length three from u4 that meet
	 * at n. Only the first two in-edges of n are read, and there is no deduplication.
	 */
	private int findA61(Graph2D o, NodeMap nMs[], List<NodeList> nodesList,
			List<EdgeList> edgesList) {
		int A61 = 0;
		for (Node n : o.getNodeArray()) {
			if (n.inDegree() == 2) {
				EdgeCursor ec = n.inEdges();
				Edge e0 = ec.edge();
				Node w1 = e0.opposite(n);
				ec.next();
				Edge e1 = ec.edge();
				Node v1 = e1.opposite(n);
				if (v1.equals(w1))
					continue;
				EdgeCursor ec2 = w1.inEdges();
				while (ec2.ok()) {
					Edge e2 = ec2.edge();
					Node w0 = e2.opposite(w1);
					EdgeCursor ec3 = v1.inEdges();
					while (ec3.ok()) {
						Edge e3 = ec3.edge();
						Node v0 = e3.opposite(v1);
						// Excludes cases where the two branches share a node one step back or
						// cross over. Advancing ec3 before continue keeps the loop moving.
						if (v0.equals(w0) || v0.equals(w1)
								|| w0.equals(v1)) {
							ec3.next();
							continue;
						}
						EdgeCursor ec4 = w0.inEdges();
						while (ec4.ok()) {
							Edge e4 = ec4.edge();
							Node u4 = e4.opposite(w0);
							EdgeCursor ec5 = v0.inEdges();
							while (ec5.ok()) {
								Edge e5 = ec5.edge();
								// u4 has to be an in-neighbour of both w0 and v0, which closes the
								// two branches at a common node.
								if (u4.equals(e5.opposite(v0))) {
									NodeList nodesA61 = new NodeList();
									EdgeList edgesA61 = new EdgeList();
									nodesA61.add(n);
									nodesA61.add(w1);
									nodesA61.add(v1);
									nodesA61.add(w0);
									nodesA61.add(v0);
									nodesA61.add(u4);
									edgesA61.add(e0);
									edgesA61.add(e1);
									edgesA61.add(e2);
									edgesA61.add(e3);
									edgesA61.add(e4);
									edgesA61.add(e5);
									nodesList.add(nodesA61);
									edgesList.add(edgesA61);
									A61++;
								}
								ec5.next();
							}
							ec4.next();
						}
						ec3.next();
					}
					ec2.next();
				}
			}

		}
		return A61;
	}

	/**
	 * The outer bound stops one place early and the inner starts at i + 1, so i < j. The sorted id list drops matches
	 * already found in another edge order.
	 */
	private int findC6(Graph2D o, NodeMap nMs[], List<NodeList> nodesList,
			List<EdgeList> edgesList) {
		HashSet<List<Integer>> printed = new HashSet<List<Integer>>();
		Node[] array = o.getNodeArray();
		int C6 = 0;
		for (int i = 0; i < array.length - 1; i++) {
			if (array[i].inDegree() != 2)
				continue;
			for (int j = i + 1; j < array.length; j++) {
				if (array[j].inDegree() != 2)
					continue;
				EdgeCursor ecI = array[i].inEdges();
				while (ecI.ok()) {
					Edge e0 = ecI.edge();
					Node w1 = e0.opposite(array[i]);
					EdgeCursor ecI2 = array[i].inEdges();
					while (ecI2.ok()) {
						Edge e1 = ecI2.edge();
						Node v1 = e1.opposite(array[i]);
						if (!w1.equals(v1)) {
							EdgeCursor ecT = array[j].inEdges();
							while (ecT.ok()) {
								Edge e2 = ecT.edge();
								Node w2 = e2.opposite(array[j]);
								EdgeCursor ecT2 = array[j].inEdges();
								while (ecT2.ok()) {
									Edge e3 = ecT2.edge();
									Node v2 = e3.opposite(array[j]);
									// w1 == w2 is a neighbour shared by both nodes; v1 and v2 are
									// their other neighbours and must differ.
									if (w1.equals(w2) && !v1.equals(v2)
											&& !v1.equals(w2)) {
										EdgeCursor ec5 = v1.outEdges();
										while (ec5.ok()) {
											Edge e4 = ec5.edge();
											Node w0 = e4.opposite(v1);
											EdgeCursor ec6 = v2.outEdges();
											while (ec6.ok()) {
												Edge e5 = ec6.edge();
												Node w0a = e5.opposite(v2);
												// v1 and v2 must both have an out-edge to the same
												// w0, and w0 must not be either main node, w1 or v2.
												if (w0.equals(w0a)
														&& !w0.equals(array[i])
														&& !w0.equals(array[j])
														&& !w0.equals(w1)
														&& !w0.equals(v2)
														&& !w1.equals(v2)) {
													List<Integer> idC6 = new ArrayList<Integer>();
													NodeList nodesC6 = new NodeList();
													EdgeList edgesC6 = new EdgeList();
													idC6.add(array[i].index());
													idC6.add(array[j].index());
													idC6.add(w1.index());
													idC6.add(v2.index());
													idC6.add(v1.index());
													idC6.add(w0.index());
													Collections.sort(idC6);

													// A key seen before means the same six nodes were
													// already counted, for example through parallel
													// edges, so the cursor advances and the match is
													// dropped.
													if (printed.contains(idC6)) {
														ec6.next();
														continue;
													}
													printed.add(idC6);
													nodesC6.add(array[i]);
													nodesC6.add(array[j]);
													nodesC6.add(w1);
													nodesC6.add(v2);
													nodesC6.add(v1);
													nodesC6.add(w0);
													edgesC6.add(e0);
													edgesC6.add(e1);
													edgesC6.add(e2);
													edgesC6.add(e3);
													edgesC6.add(e5);
													edgesC6.add(e4);
													nodesList.add(nodesC6);
													edgesList.add(edgesC6);
													C6++;
												}
												ec6.next();
											}
											ec5.next();
										}
									}
									ecT2.next();
								}
								ecT.next();
							}
						}
						ecI2.next();
					}
					ecI.next();
				}

			}
		}
		return C6;
	}

	/**
	 * Pairs j < k where the second neighbour of j is a neighbour of k, and w1 and v2 share a node
	 * w0 through inEdges(). There is no deduplication.
	 */
	private int findB63(Graph2D o, NodeMap nMs[], List<NodeList> nodesList,
			List<EdgeList> edgesList) {
		int B63 = 0;
		Node[] array = o.getNodeArray();
		for (int j = 0; j < array.length - 1; j++) {
			if (array[j].inDegree() != 2)
				continue;
			EdgeCursor ecI = array[j].inEdges();
			while (ecI.ok()) {
				EdgeCursor ecI2 = array[j].inEdges();
				while (ecI2.ok()) {
					// The edges are read inside the inner loop, so each pair (ecI, ecI2) is taken
					// afresh, and both orders of j's two edges are tried.
					Edge e0 = ecI.edge();
					Node w1 = e0.opposite(array[j]);
					Edge e1 = ecI2.edge();
					Node v1 = e1.opposite(array[j]);
					if (!w1.equals(v1)) {
						for (int k = j + 1; k < array.length; k++) {
							if (array[k].inDegree() != 2)
								continue;
							EdgeCursor ecK = array[k].inEdges();
							while (ecK.ok()) {
								EdgeCursor ecK2 = array[k].inEdges();
								while (ecK2.ok()) {
									Edge e2 = ecK.edge();
									Node w2 = e2.opposite(array[k]);
									Edge e3 = ecK2.edge();
									Node v2 = e3.opposite(array[k]);
									// v1 == w2 links j's second neighbour to k's first; w1 must
									// differ from v2.
									if (!v2.equals(w2) && v1.equals(w2)
											&& !w1.equals(v2)) {
										EdgeCursor ecEnd = w1.inEdges();

										while (ecEnd.ok()) {
											Edge e4 = ecEnd.edge();
											Node w0 = e4.opposite(w1);
											EdgeCursor ecEnd2 = v2.inEdges();
											while (ecEnd2.ok()) {
												Edge e5 = ecEnd2.edge();
												Node w0a = e5.opposite(v2);
												// w0 has to be an in-neighbour of both w1 and v2,
												// and must not be v1.
												if (w0a.equals(w0) && !w0.equals(v1)) {
													List<Integer> idB63 = new ArrayList<Integer>();
													idB63.add(array[j].index());
													idB63.add(array[k].index());
													idB63.add(w1.index());
													idB63.add(v1.index());
													idB63.add(v2.index());
													idB63.add(w0.index());
													Collections.sort(idB63);
													NodeList nodesB63 = new NodeList();
													nodesB63.add(array[j]);
													nodesB63.add(array[k]);
													nodesB63.add(w1);
													nodesB63.add(v1);
													nodesB63.add(v2);
													nodesB63.add(w0);

													EdgeList edgesB63 = new EdgeList();
													edgesB63.add(e0);
													edgesB63.add(e1);
													edgesB63.add(e2);
													edgesB63.add(e3);
													edgesB63.add(e4);
													edgesB63.add(e5);
													nodesList.add(nodesB63);
													edgesList.add(edgesB63);
													B63++;
												}
												ecEnd2.next();
											}
											ecEnd.next();
										}
									}
									ecK2.next();
								}
								ecK.next();
							}
						}
					}
					ecI2.next();
				}
				ecI.next();
			}
		}
		return B63;
	}

	/**
	 * Pairs two distinct nodes i and k with inDegree() 2 in both orders when their four neighbours
	 * are all distinct and neither node is a neighbour of the other. A match needs w1 to be an
	 * in-neighbour of w2 and v1 to be an in-neighbour of v2. The sorted six-index key collapses
	 * the repeats that come from swapped pairs and edge orders.
	 */
	private int findB62(Graph2D o, NodeMap nMs[], List<NodeList> nodesList,
			List<EdgeList> edgesList) {

		int B62 = 0;
		HashSet<List<Integer>> printed = new HashSet<List<Integer>>();

		Node[] array = o.getNodeArray();
		for (int i = 0; i < array.length; i++) {
			if (array[i].inDegree() != 2)
				continue;
			EdgeCursor ecI = array[i].inEdges();
			while (ecI.ok()) {
				EdgeCursor ecI2 = array[i].inEdges();
				while (ecI2.ok()) {
					Edge e0 = ecI.edge();
					Node w1 = e0.opposite(array[i]);
					Edge e1 = ecI2.edge();
					Node v1 = e1.opposite(array[i]);
					if (!w1.equals(v1)) {
						for (int k = 0; k < array.length; k++) {
							if (array[k].inDegree() != 2)
								continue;
							if (array[i].equals(array[k]))
								continue;
							EdgeCursor ecK = array[k].inEdges();
							while (ecK.ok()) {
								EdgeCursor ecK2 = array[k].inEdges();
								while (ecK2.ok()) {
									Edge e2 = ecK.edge();
									Node w2 = e2.opposite(array[k]);
									Edge e3 = ecK2.edge();
									Node v2 = e3.opposite(array[k]);
									// All nine tests must hold: each node's two neighbours differ,
									// neither main node is the other's neighbour, and no neighbour
									// of i equals a neighbour of k.
									if (!v2.equals(w2)
											&& !w1.equals(array[k]) && !v1.equals(array[k])
											&& !v2.equals(array[i]) && !w2.equals(array[i])
											&& !w1.equals(w2) && !w1.equals(v2)
											&& !v1.equals(w2) && !v1.equals(v2)) {

										EdgeCursor ecEnd = w2.inEdges();
										while (ecEnd.ok()) {
											Edge e4 = ecEnd.edge();
											Node w0 = e4.opposite(w2);
											EdgeCursor ecEnd2 = v2.inEdges();
											while (ecEnd2.ok()) {
												Edge e5 = ecEnd2.edge();
												Node w0a = e5.opposite(v2);
												// Only w0 == w1 and w0a == v1 count, so the two
												// inner loops scan w2's and v2's in-edges for those
												// two specific nodes.
												if (w0.equals(w1) && w0a.equals(v1)) {
													List<Integer> idB62 = new ArrayList<Integer>();
													idB62.add(array[i].index());
													idB62.add(array[k].index());
													idB62.add(w1.index());
													idB62.add(v1.index());
													idB62.add(w2.index());
													idB62.add(v2.index());
													Collections.sort(idB62);
													if (printed.contains(idB62)) {
														// The cursor is advanced before continue, so a
														// duplicate key skips only this edge.
														ecEnd2.next();
														continue;
													}
													printed.add(idB62);
													NodeList nodesB62 = new NodeList();
													nodesB62.add(array[i]);
													nodesB62.add(array[k]);
													nodesB62.add(w1);
													nodesB62.add(v1);
													nodesB62.add(w2);
													nodesB62.add(v2);

													EdgeList edgesB62 = new EdgeList();
													edgesB62.add(e0);
													edgesB62.add(e1);
													edgesB62.add(e2);
													edgesB62.add(e3);
													edgesB62.add(e4);
													edgesB62.add(e5);
													nodesList.add(nodesB62);
													edgesList.add(edgesB62);
													B62++;
												}
												ecEnd2.next();
											}
											ecEnd.next();
										}
									}
									ecK2.next();
								}
								ecK.next();
							}
						}
					}
					ecI2.next();
				}
				ecI.next();
			}
		}
		return B62;
	}

	/**
	 * Only counts; nothing is added to the lists. Pairs i < k where w1 meets w2 and v1 meets v2
	 * through getEdge(...).
	 */
	private int findB61(Graph2D o, NodeMap nMs[], List<NodeList> nodesList,
			List<EdgeList> edgesList) {

		int B61 = 0;
		Node[] array = o.getNodeArray();
		for (int i = 0; i < array.length - 1; i++) {
			if (array[i].inDegree() != 2)
				continue;
			EdgeCursor ecI = array[i].inEdges();
			while (ecI.ok()) {
				EdgeCursor ecI2 = array[i].inEdges();
				while (ecI2.ok()) {
					Edge e0 = ecI.edge();
					Node w1 = e0.opposite(array[i]);
					Edge e1 = ecI2.edge();
					Node v1 = e1.opposite(array[i]);
					if (!w1.equals(v1)) {
						for (int k = i + 1; k < array.length; k++) {
							if (array[k].inDegree() != 2)
								continue;
							EdgeCursor ecK = array[k].inEdges();
							while (ecK.ok()) {
								EdgeCursor ecK2 = array[k].inEdges();
								while (ecK2.ok()) {
									Edge e2 = ecK.edge();
									Node w2 = e2.opposite(array[k]);
									Edge e3 = ecK2.edge();
									Node v2 = e3.opposite(array[k]);
									if (!v2.equals(w2) && !w1.equals(w2)
											&& !w1.equals(v2)
											&& w2.getEdge(w1) != null
											&& v1.getEdge(v2) != null) {
										B61++;
									}
									ecK2.next();
								}
								ecK.next();
							}
						}
					}
					ecI2.next();
				}
				ecI.next();
			}
		}
		return B61;
	}

	/**
	 * Shared search for A4.2, A5.2 and A6.3. It counts each entry of level num - 1 of a node with
	 * inDegree() 2 that equals one of its first two neighbours.
	 */
	private int findATrans(Graph2D o, NodeMap nMs[], List<NodeList> nodesList,
			List<EdgeList> edgesList, int num) {
		int A4 = 0;
		for (Node n10 : o.getNodeArray()) {
			if (n10.inDegree() == 2) {

				// Level num - 1 holds the nodes num steps back. For example, num 3 reads level 2,
				// and with x -> a -> b -> n plus x -> n, level 2 of n holds x, which is also a
				// neighbour, so the count is 1.
				HashSet<Node> n3 = (HashSet<Node>) nMs[num - 1].get(n10);
				if (n3 != null) {

					EdgeCursor ec = n10.inEdges();
					Edge e11 = ec.edge();
					Node n14 = e11.opposite(n10);
					ec.next();
					Edge e14 = ec.edge();
					Node n13 = e14.opposite(n10);

					for (Node n16 : n3) {
						// If both in-edges come from the same node, a matching n16 still adds one,
						// because the two tests are joined with ||.
						if (n16.equals(n13) || n16.equals(n14)) {
							A4++;
							NodeList nodesA4 = new NodeList();
							EdgeList edgesA4 = new EdgeList();
							nodesA4.add(n10);
							nodesA4.add(n13);
							nodesA4.add(n14);
							nodesA4.add(n16);
							edgesA4.add(e11);
							edgesA4.add(e14);
							nodesList.add(nodesA4);
							edgesList.add(edgesA4);
						}
					}
				}
			}
		}
		return A4;

	}

	/**
	 * Fills five levels of sets per node by recursing along outEdges(). Level k of a node collects the
	 * nodes k + 1 steps back along every path that reached it. For a chain a, b, c walked from a,
	 * c gets {b} at level 0 and {a} at level 1. There is no visited set, so a node reached by
	 * several paths is walked once per path. The recursion ends only if following outEdges() never leads
	 * back to a node on the current path.
	 */
	public void dfsMod(Node u, NodeMap[] nM, Node Node) {
		// Level 0 is created even for a root, so every reached node has a non-null level-0 set;
		// higher levels are created only when something is added to them.
		if (nM[0].get(u) == null)
			nM[0].set(u, new HashSet<Node>());
		if (Node != null)
			((HashSet<Node>) nM[0].get(u)).add(Node); // level 0 holds the node the
												// search came from
		// level i + 1 of u takes over level i of that node
		if (Node != null)
			for (int i = 0; i < 4; i++) {
				// Level 4 of the predecessor is not carried over because i stops at 3, so level 4
				// of u holds nodes exactly five steps back. Example: for a -> b -> c walked from
				// a, c's level 1 gets {a} from b's level 0.
				HashSet<Node> h = ((HashSet<Node>) nM[i].get(Node));
				if (h != null) {
					for (Node n : h) {
						// Sets only grow, so a node reached again through another path ends up
						// with the union of what every path brought to it.
						if (nM[i + 1].get(u) == null)
							nM[i + 1].set(u, new HashSet<Node>());
						((HashSet<Node>) nM[i + 1].get(u)).add(n);
					}
				}
			}
		EdgeCursor aEC = u.outEdges();
		while (aEC.ok()) {
			Edge ed = aEC.edge();
			Node n = ed.opposite(u);
			// Recursion depth grows with the length of the path being walked, and each out-edge
			// starts a new walk from its target.
			dfsMod(n, nM, u);
			aEC.next();
		}
	}
}
