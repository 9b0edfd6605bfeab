/*
 * Computes a weighted clustering value for every node, using one of eight formulas chosen with
 * setCoefficient, and stores it in the node result map. doMainAnalysis first copies edge weights
 * into weightResult, optionally dividing each by the largest weight. It then sums each node's
 * incident weights into nodeAttribute, and only after that calls a coefficient method, because
 * those methods read both maps. Each coefficient method divides a per-corner triangle sum from
 * computeTriangleWeight by a node-specific denominator, and writes notEmbedded wherever that
 * denominator is zero. The values are ordered by position in the node array, and fillResult copies
 * them into the map.
 */
package de.caldenia.analysis.networkcentrality;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Calculates various weighted variants of the clustering coefficient.
 */
public class WeightedClusteringCoefficient extends AnalysisAlgorithm{

	/**
	 * Selects what computeNodeWeight or computeTriangleWeight adds up. The first handles only the
	 * two SUMNEIGHBOUR modes and the second handles the other six; a mode that a method does not
	 * handle leaves every node at zero.
	 */
	private enum SumMode {
		MULTIALL, PLUSLEGS, MULTLEGS, OPPOSITE, TRICOUNT, MULTPOWER1THIRD, SUMNEIGHBOUR, SUMNEIGHBOURQUAD
	};

	/**
	 * Source edge attribute, read only in doMainAnalysis; every later step reads the copied values
	 * in weightResult instead.
	 */
	private AttributeInterface<Edge> weight;

	/**
	 * Per-node sum of incident edge weights taken from weightResult, filled before any coefficient
	 * method runs; coefficientZ, coefficientB, coefficientS and globalCoefficient depend on it.
	 */
	private NodeMap nodeAttribute;

	/**
	 * Value stored for a node whose denominator is zero, for example a node of degree 0 or 1 in
	 * littleC.
	 */
	private static double notEmbedded = 0;

	/**
	 * Chooses the formula dispatched in doMainAnalysis and must be set before the analysis runs.
	 */
	private Coefficient type;

	/**
	 * Working edge weights: either a copy of weight or, when normalised, each weight divided by
	 * the largest one.
	 */
	private EdgeMap weightResult;

	private boolean normalised;

	public enum Coefficient {
		COEFFICIENT,
		COEFFICIENT_Z,
		COEFFICIENT_K,
		COEFFICIENT_H,
		COEFFICIENT_L,
		COEFFICIENT_O,
		COEFFICIENT_B,
		COEFFICIENT_S;

		/**
		 * Display label for each formula; the default branch returns the same label as
		 * COEFFICIENT.
		 */
		@Override
		public String toString() {
			switch (this) {
			case COEFFICIENT:
				return "Thomas";
			case COEFFICIENT_B:
				return "Barrat";
			case COEFFICIENT_H:
				return "Holme";
			case COEFFICIENT_K:
				return "Kalna";
			case COEFFICIENT_L:
				return "Lopez-Fernandez";
			case COEFFICIENT_O:
				return "Onnela";
			case COEFFICIENT_S:
				return "Serrano";
			case COEFFICIENT_Z:
				return "Zhang";
			default:
				return "Thomas";
			}
		}

	}

	@Override
	protected void doMainAnalysis() {
		Graph2D graph2D = network.getGraph2D();
		Node[] nodeArray = graph2D.getNodeArray();
		weightResult = graph2D.createEdgeMap();
		// Two passes are needed because the maximum must be known before any weight is divided.
		// Example: weights 2, 4 and 8 give a maximum of 8 and stored values 0.25, 0.5 and 1.
		if (normalised) {
			double maximum = 0;
			EdgeCursor eCurs = network.getGraph2D().edges();
			while (eCurs.ok()) {
				if (weight.getDouble(eCurs.edge()) > maximum) {
					maximum = weight.getDouble(eCurs.edge());
				}
				eCurs.next();
			}
			eCurs = network.getGraph2D().edges();
			while (eCurs.ok()) {
				weightResult.setDouble(eCurs.edge(), weight.getDouble(eCurs.edge()) / maximum);
				eCurs.next();
			}
		} else {
		EdgeCursor eCurs = network.getGraph2D().edges();
		while (eCurs.ok()) {
				weightResult.setDouble(eCurs.edge(), weight.getDouble(eCurs.edge()));
				eCurs.next();
			}
		}
		// Must run after weightResult is filled, because computeNodeWeight reads weightResult
		// rather than weight.
		nodeAttribute = computeNodeWeight(graph2D, SumMode.SUMNEIGHBOUR);
		nodeResult = graph2D.createNodeMap();
		double[] clusterCoefficient;
		// Each branch returns an array whose entry i belongs to nodeArray[i].
		switch (type) {
		case COEFFICIENT:
			clusterCoefficient = littleC(nodeArray);
			break;
		case COEFFICIENT_B:
			clusterCoefficient = coefficientB(nodeArray);
			break;
		case COEFFICIENT_H:
			clusterCoefficient = coefficientH(nodeArray);
			break;
		case COEFFICIENT_K:
			clusterCoefficient = coefficientK(nodeArray);
			break;
		case COEFFICIENT_L:
			clusterCoefficient = coefficientL(nodeArray);
			break;
		case COEFFICIENT_O:
			clusterCoefficient = coefficientO(nodeArray);
			break;
		case COEFFICIENT_S:
			clusterCoefficient = coefficientS(nodeArray);
			break;
		case COEFFICIENT_Z:
			clusterCoefficient = coefficientZ(nodeArray);
			break;
		default:
			clusterCoefficient = littleC(graph2D.getNodeArray());
			break;
		}
		fillResult(clusterCoefficient);
	}

	/**
	 * Pairs values with nodes by position, so this node array must come in the same order as the
	 * one given to the coefficient method.
	 */
	private void fillResult(double[] clusterCoefficient) {
		Node[] nodes = network.getGraph2D().getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			nodeResult.set(nodes[i], clusterCoefficient[i]);
		}
	}

	/**
	 * The checked flags are indexed by edge index, so each edge contributes once even though it is
	 * met from both endpoints; its value is then added to both ends. Example: a node with edges of
	 * weight 1, 2 and 3 gets 6 under SUMNEIGHBOUR and 14 under SUMNEIGHBOURQUAD.
	 */
	private NodeMap computeNodeWeight(Graph graph, SumMode type) {
		boolean[] checked = new boolean[graph.edgeCount()];
		Node[] nodes = graph.getNodeArray();
		NodeMap nodeWeight = graph.createNodeMap();

		// Every node is zeroed first, because the main loop adds to an edge's other endpoint
		// before that node may have been visited.
		for (Node node : nodes) {
			nodeWeight.setDouble(node, 0);
		}
		for (Node node : nodes) {
			EdgeCursor nodeEdges = node.edges();
			while (nodeEdges.ok()) {
				if (!checked[nodeEdges.edge().index()]) {
					double localWeight = weightResult.getDouble(nodeEdges.edge());
					switch (type) {
					case SUMNEIGHBOUR:
						nodeWeight.setDouble(node, nodeWeight.getDouble(node)
								+ localWeight);
						nodeWeight.setDouble(nodeEdges.edge().opposite(node),
								nodeWeight.getDouble(nodeEdges.edge().opposite(
										node))
										+ localWeight);
						break;
					case SUMNEIGHBOURQUAD:
						nodeWeight.setDouble(node, nodeWeight.getDouble(node)
								+ localWeight * localWeight);
						nodeWeight.setDouble(nodeEdges.edge().opposite(node),
								nodeWeight.getDouble(nodeEdges.edge().opposite(
										node))
										+ localWeight * localWeight);
						break;
					default:
						break;
					}
					checked[nodeEdges.edge().index()] = true;
				}
				nodeEdges.next();
			}
		}
		return nodeWeight;
	}

	/**
	 * Adds a per-corner contribution for each triangle found; result[i] belongs to nodes[i]. Edge
	 * and node indices must lie below edgeCount() and nodeCount(), because they index the flag arrays.
	 */
	private double[] computeTriangleWeight(Node[] nodes, Graph graph,
			SumMode type) {
		int nodeCount = graph.nodeCount();
		NodeMap nodeWeight = graph.createNodeMap();
		NodeCursor nCurs = graph.nodes();
		while (nCurs.ok()) {
			nodeWeight.setDouble(nCurs.node(), 0);
			nCurs.next();
		}
		// neighbourMark holds the current root's neighbours reached through unchecked edges.
		// checked marks the edges of roots already finished, so triangles through an earlier root
		// are not searched again.
		boolean[] neighbourMark = new boolean[nodeCount];
		boolean[] checked = new boolean[graph.edgeCount()];
		for (Node root : nodes) {
			EdgeCursor eCurs = root.edges();
			while (eCurs.ok()) {
				Edge legA = eCurs.edge();
				if (!checked[legA.index()]) {
					neighbourMark[legA.opposite(root).index()] = true;
				}
				eCurs.next();
			}
			// Root loop starts.
			eCurs = root.edges();
			while (eCurs.ok()) {
				Edge legA = eCurs.edge();
				if (!checked[legA.index()]) {
					Node legBsource = legA.opposite(root);
					// legB is taken only from legBsource's out-edges, so the edge between the two
					// non-root corners is seen from one end only. With one edge per node pair, a
					// triangle is therefore reached once, from whichever of its corners comes
					// first in nodes.
					EdgeCursor eCurs2 = legBsource.outEdges();
					while (eCurs2.ok()) {
						Edge legB = eCurs2.edge();
						if (!checked[legB.index()]) {
							Node legBtarget = legB.opposite(legBsource);
							int legBtargetIndex = legBtarget.index();
							if ((legBtarget != root)
									&& (neighbourMark[legBtargetIndex])) {
								// legBtarget is also a neighbour of the root, so
								// root, legBsource and legBtarget form a triangle.
								switch (type) {
								// Each corner gets the product of legA, legB and the value looked
								// up with root.getEdge(legBtarget).
								case MULTIALL:
									// Example with legA 2, legB 3 and the root–legBtarget side 4:
									// each corner gets 24.
									nodeWeight.setDouble(root, nodeWeight
											.getDouble(root)
											+ weightResult.getDouble(legA)
											* weightResult.getDouble(legB)
											* weightResult.getDouble(root
													.getEdge(legBtarget))
													);
									nodeWeight.setDouble(legBsource, nodeWeight
											.getDouble(legBsource)
											+ weightResult.getDouble(legA)
											* weightResult.getDouble(legB)
											* weightResult.getDouble(root
													.getEdge(legBtarget)));
									nodeWeight.setDouble(legBtarget, nodeWeight
											.getDouble(legBtarget)
											+ weightResult.getDouble(legA)
											* weightResult.getDouble(legB)
											* weightResult.getDouble(root
													.getEdge(legBtarget)));
									break;
								// Each corner gets the side it does not touch; with the same
								// numbers, root gets 3, legBsource gets 4 and legBtarget gets 2.
								case OPPOSITE:
									nodeWeight.setDouble(root, nodeWeight
											.getDouble(root)
											+ weightResult.getDouble(legB));
									nodeWeight.setDouble(legBsource, nodeWeight
											.getDouble(legBsource)
											+ weightResult.getDouble(root
													.getEdge(legBtarget)));
									nodeWeight.setDouble(legBtarget, nodeWeight
											.getDouble(legBtarget)
											+ weightResult.getDouble(legA));
									break;
								// Plain triangle count per corner, used by littleC.
								case TRICOUNT:
									nodeWeight.setDouble(root,
											nodeWeight.getDouble(root) + 1);
									nodeWeight.setDouble(legBsource, nodeWeight
											.getDouble(legBsource) + 1
											);
									nodeWeight.setDouble(legBtarget, nodeWeight
											.getDouble(legBtarget) + 1
											);
									break;
								// Each corner gets the sum of its two touching sides; with 2, 3
								// and 4 that is 6 for root, 5 for legBsource and 7 for legBtarget.
								case PLUSLEGS:
									nodeWeight.setDouble(root, nodeWeight
											.getDouble(root)
											+ weightResult.getDouble(legA)
											+ weightResult.getDouble(root
													.getEdge(legBtarget)));
									nodeWeight.setDouble(legBsource, nodeWeight
											.getDouble(legBsource)
											+ weightResult.getDouble(legA)
											+ weightResult.getDouble(legB));
									nodeWeight.setDouble(legBtarget, nodeWeight
											.getDouble(legBtarget)
											+ weightResult.getDouble(legB)
											+ weightResult.getDouble(root
													.getEdge(legBtarget)));
									break;
								// Each corner gets the product of its two touching sides; with 2,
								// 3 and 4 that is 8, 6 and 12.
								case MULTLEGS:
									nodeWeight.setDouble(root, nodeWeight
											.getDouble(root)
											+ weightResult.getDouble(legA)
											* weightResult.getDouble(root
													.getEdge(legBtarget)));
									nodeWeight.setDouble(legBsource, nodeWeight
											.getDouble(legBsource)
											+ weightResult.getDouble(legA)
											* weightResult.getDouble(legB));
									nodeWeight.setDouble(legBtarget, nodeWeight
											.getDouble(legBtarget)
											+ weightResult.getDouble(legB)
											* weightResult.getDouble(root
													.getEdge(legBtarget)));
									break;
								// All three corners get the cube root of the side product; with 2,
								// 3 and 4 that is the cube root of 24, about 2.88.
								case MULTPOWER1THIRD:
									nodeWeight.setDouble(root, nodeWeight
											.getDouble(root)
											+ Math.pow(weightResult.getDouble(
													legA)
													* weightResult
															.getDouble(legB)
													* weightResult
															.getDouble(root
																	.getEdge(legBtarget)),
													1.0 / 3.0));
									nodeWeight.setDouble(legBsource, nodeWeight
											.getDouble(legBsource)
											+ Math.pow(weightResult.getDouble(
													legA)
													* weightResult
															.getDouble(legB)
													* weightResult
															.getDouble(root
																	.getEdge(legBtarget)),
													1.0 / 3.0));
									nodeWeight.setDouble(legBtarget, nodeWeight
											.getDouble(legBtarget)
											+ Math.pow(weightResult.getDouble(
													legA)
													* weightResult
															.getDouble(legB)
													* weightResult
															.getDouble(root
																	.getEdge(legBtarget)),
													1.0 / 3.0));
									break;
								default:
									break;
								}
							}
						}
						eCurs2.next();
					}
				}
				eCurs.next();
			}
			// root loop ends. now the root is reset.
			nCurs = root.neighbors();
			// Clears every neighbour mark of this root so the next root starts from all false.
			while (nCurs.ok()) {
				neighbourMark[nCurs.node().index()] = false;
				nCurs.next();
			}
			// Flagging all of the root's edges removes the root from later searches; this is what
			// stops a triangle from being found again.
			eCurs = root.edges();
			while (eCurs.ok()) {
				checked[eCurs.edge().index()] = true;
				eCurs.next();
			}
		}
		// Reads the sums in the order of nodes, so result[i] belongs to nodes[i].
		double[] result = new double[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			result[i] = nodeWeight.getDouble(nodes[i]);
		}
		return result;
	}

	/**
	 * Divides the triangle count by the number of neighbour pairs, k(k-1)/2. Example: degree 4
	 * with 3 triangles gives 3/6 = 0.5.
	 */
	private double[] littleC(Node[] nodes) {
		double[] localResult = computeTriangleWeight(nodes, network
				.getGraph2D(), SumMode.TRICOUNT);
		for (int i = 0; i < nodes.length; i++) {
			double neighbourPairCount = nodes[i].degree()
					* (nodes[i].degree() - 1.0) / 2.0;
			if (neighbourPairCount == 0) {
				localResult[i] = notEmbedded;
			} else {
				localResult[i] /= neighbourPairCount;
			}
		}
		return localResult;
	}

	/**
	 * Places each node at its own index, so localResult[node.index()] matches that node. Returns
	 * the average of the local values weighted by nodeAttribute, which must already be filled.
	 * Example: strengths 1 and 3 with local values 1 and 0 give (1·1 + 3·0) / 4 = 0.25.
	 */
	@SuppressWarnings("unused")
	private double globalCoefficient() {
		Graph graph = network.getGraph2D();
		Node[] nodes = new Node[graph.nodeCount()];
		double multiplier = 0;
		double denominator = 0;
		NodeCursor nCurs = graph.nodes();
		while (nCurs.ok()) {
			nodes[nCurs.node().index()] = nCurs.node();
			nCurs.next();
		}
		double[] localResult = littleC(nodes);
		for (Node node : nodes) {
			multiplier += nodeAttribute.getDouble(node) * localResult[node.index()];
			denominator += nodeAttribute.getDouble(node);
		}
		return multiplier / denominator;
	}

	/**
	 * Sums the weight products over all pairs of edges incident to node.
	 * 
	 * @param maxWeightIsWeight
	 *            if true, the sum is multiplied by the maximum incident edge
	 *            weight
	 */
	private double tripleWeight(Node node, Graph graph,
			boolean maxWeightIsWeight) {
		double otherLegWeight = 0;
		double maxWeight = 0;
		// An edge is flagged before its inner loop runs, so each unordered pair is multiplied once
		// and no edge is multiplied with itself. Example: weights 1, 2 and 3 give 2 + 3 + 6 = 11,
		// or 33 when multiplied by the maximum, 3.
		boolean[] checked = new boolean[graph.edgeCount()];
		Edge[] edges = new EdgeList(node.edges()).toEdgeArray();
		for (Edge edge : edges) {
			checked[edge.index()] = true;
			for (Edge leg : edges) {
				if (!checked[leg.index()]) {
					otherLegWeight += weightResult.getDouble(edge)
							* weightResult.getDouble(leg);
				}
			}
			if (maxWeightIsWeight) {
				maxWeight = Math.max(maxWeight, weightResult.getDouble(edge));
			}
		}
		if (maxWeightIsWeight) {
			return maxWeight * otherLegWeight;
		}
		return otherLegWeight;
	}

	/**
	 * The denominator is s² − Σw², which equals twice the sum of products over pairs of incident
	 * edges. Example: weights 1, 2 and 3 give 36 − 14 = 22.
	 */
	private double[] coefficientZ(Node[] nodes) {
		double[] localResult = computeTriangleWeight(nodes, network.getGraph2D(), SumMode.MULTIALL);
		NodeMap localOtherWeight = computeNodeWeight(network.getGraph2D(), SumMode.SUMNEIGHBOURQUAD);
		for (int i = 0; i < nodes.length; i++) {
			double neighbourPairCount = ((nodeAttribute.getDouble(nodes[i]) * nodeAttribute
					.getDouble(nodes[i])) - localOtherWeight.getDouble(nodes[i]));
			if (neighbourPairCount == 0) {
				localResult[i] = notEmbedded;
			} else {
				localResult[i] /= neighbourPairCount;
			}
		}
		return localResult;
	}

	/**
	 * Divides the triangle products by the pairwise product sum from tripleWeight; with incident
	 * weights 1, 2 and 3 the denominator is 11.
	 */
	private double[] coefficientK(Node[] nodes) {
		double[] localResult = computeTriangleWeight(nodes, network.getGraph2D(), SumMode.MULTIALL);
		for (int i = 0; i < nodes.length; i++) {
			double neighbourPairCount = tripleWeight(nodes[i], network.getGraph2D(), false);
			if (neighbourPairCount == 0) {
				localResult[i] = notEmbedded;
			} else {
				localResult[i] /= neighbourPairCount;
			}
		}
		return localResult;
	}

	/**
	 * Same as coefficientK, except the denominator is also multiplied by the largest incident
	 * weight, giving 33 for weights 1, 2 and 3.
	 */
	private double[] coefficientH(Node[] nodes) {
		double[] localResult = computeTriangleWeight(nodes, network
				.getGraph2D(), SumMode.MULTIALL);
		for (int i = 0; i < nodes.length; i++) {
			double neighbourPairCount = tripleWeight(nodes[i], network
					.getGraph2D(), true);
			if (neighbourPairCount == 0) {
				localResult[i] = notEmbedded;
			} else {
				localResult[i] /= neighbourPairCount;
			}
		}
		return localResult;
	}

	/**
	 * Divides each node's opposite-side sum by k(k-1); a node of degree 3 divides by 6.
	 */
	private double[] coefficientL(Node[] nodes) {
		Graph graph2D = network.getGraph2D();
		double[] localResult = computeTriangleWeight(nodes, graph2D,
				SumMode.OPPOSITE);
		for (int i = 0; i < nodes.length; i++) {
			double neighbourPairCount = nodes[i].degree() * (nodes[i].degree() - 1.0);
			if (neighbourPairCount == 0) {
				localResult[i] = notEmbedded;
			} else {
				localResult[i] /= neighbourPairCount;
			}
		}
		return localResult;
	}

	/**
	 * Divides the sum of cube roots by k(k-1). Example: a degree-2 node in one triangle whose side
	 * product is 8 gets 2/2 = 1.
	 */
	private double[] coefficientO(Node[] nodes) {
		double[] localResult = computeTriangleWeight(nodes, network
				.getGraph2D(), SumMode.MULTPOWER1THIRD);
		for (int i = 0; i < nodes.length; i++) {
			double neighbourPairCount = nodes[i].degree()
					* (nodes[i].degree() - 1.0);
			if (neighbourPairCount == 0) {
				localResult[i] = notEmbedded;
			} else {
				localResult[i] /= neighbourPairCount;
			}
		}
		return localResult;
	}

	/**
	 * Divides the two-side sums by 2·s·(k−1). Example: incident weights 1, 2 and 3 give s = 6 and
	 * k = 3, so the denominator is 24.
	 */
	private double[] coefficientB(Node[] nodes) {
		double[] localResult = computeTriangleWeight(nodes, network.getGraph2D(), SumMode.PLUSLEGS);
		for (int i = 0; i < nodes.length; i++) {
			double neighbourPairCount = nodeAttribute.getDouble(nodes[i])
					* (nodes[i].degree() - 1);
			if (neighbourPairCount == 0) {
				localResult[i] = notEmbedded;
			} else {
				localResult[i] /= 2.0 * neighbourPairCount;
			}
		}
		return localResult;
	}

	/**
	 * Each edge's share of the node's total is θ = w/s. The denominator s²(1 − Σθ²) equals s² −
	 * Σw²; for weights 1, 2 and 3 that is 36·(1 − 14/36) = 22. An isolated node has s = 0, so it
	 * gets notEmbedded.
	 */
	private double[] coefficientS(Node[] nodes) {
		double[] localResult = computeTriangleWeight(nodes, network
				.getGraph2D(), SumMode.MULTLEGS);
		for (int i = 0; i < nodes.length; i++) {
			double sumThetaSquare = 0;
			EdgeCursor eCurs = nodes[i].edges();
			while (eCurs.ok()) {
				sumThetaSquare += Math.pow(weightResult.getDouble(eCurs
						.edge())
						/ nodeAttribute.getDouble(nodes[i]), 2);
				eCurs.next();
			}
			double neighbourPairCount = nodeAttribute.getDouble(nodes[i])
					* nodeAttribute.getDouble(nodes[i]) * (1 - sumThetaSquare);
			if (neighbourPairCount == 0) {
				localResult[i] = notEmbedded;
			} else {
				localResult[i] /= neighbourPairCount;
			}
		}
		return localResult;
	}

	/**
	 * The per-node coefficients are decimal values.
	 */
	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	/**
	 * Must be set before the analysis runs, because doMainAnalysis copies this attribute into
	 * weightResult.
	 */
	public void setWeight(AttributeInterface<Edge> weight) {
		this.weight = weight;
	}

	public void setCoefficient(Coefficient type) {
		this.type = type;
	}
	
	/**
	 * Takes effect the next time doMainAnalysis runs; when unset it is false and weights are
	 * copied unscaled.
	 */
	public void setNormalised(boolean normalised){
		this.normalised = normalised;
	}

}
