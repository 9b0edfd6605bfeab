package de.caldenia.transformation;

import de.caldenia.analysis.gui.tab.TriadCensusCard;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.transformation.edgeTransformation.Split;
import de.caldenia.util.LayoutUtils;

import java.util.Comparator;
import java.util.HashSet;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Extracts the backbone of a network based on local edge rankings and the
 * redundancy of the ranked neighbourhoods. Without a provided ranking, edges
 * are ranked by their triadic (Simmelian) strength. Undirected links are
 * split into directed ones before the ranking. <br>
 * A standard layout can be generated afterwards.
 * 
 */
public class BackboneTransformation extends TransformationAlgorithm {

	private static final Logger logger = Logger
			.getLogger(BackboneTransformation.class);

	private int maxRanking;
	private int minOverlap;
	private boolean restricted;
	private boolean reciprocityCheck;
	private boolean findBest;

	private AttributeInterface<Edge> edgeWeight;
	private boolean rankingProvided;

	private Mediator mediator;
	private boolean doLayout;

	@Override
	@SuppressWarnings("unchecked")
	protected void doTransformation() {
		logger.debug("transformation started");

		// in case no ranking is provided, we use simmelian measures
		if (!rankingProvided) {
			setSimmelianStrength();
		}

		logger.debug("create new edge attributes for ranking and redundancy");
		String weightName = edgeWeight.getName();
		// The weight attribute is renamed when it carries one of the two names created below, so
		// the input weights stay apart from the new ranking and redundancy attributes.
		if (weightName.equals("ranking") || weightName.equals("redundancy")) {
			edgeWeight.setName("backbone-weight (" + weightName + ")");
		}
		AttributeInterface<Edge> ranking = network
				.getEdgeAttributeManager().createAttribute("ranking",
						AttributeStructure.AttributeType.Integer);
		AttributeInterface<Edge> redundancy = network
				.getEdgeAttributeManager().createAttribute("redundancy",
						AttributeStructure.AttributeType.Decimal);

		logger.debug("local ranking calculation");
		localRanking(edgeWeight, ranking);

		logger.debug("local redundancy calculation");
		this.localRedundancy(ranking, redundancy);

		// now throw out all links with too low redundancy
		logger.debug("remove weak ties");
		// With findBest the redundancy is a ratio in [0, 1], and ties sharing at least half of
		// their ranked neighbourhoods survive. Otherwise it is a common-neighbour count compared
		// against minOverlap.
		removeWeakTies(redundancy, findBest ? 0.5 : minOverlap);

		// beautification
		if (doLayout) {
			logger.debug("quick layout");
			LayoutUtils.doDefaultLayout(network);
		}

		logger.debug("transformation finished");
	}

	/**
	 * Ranks the edges of each node according to edgeweights.
	 */
	public void localRanking(AttributeInterface<Edge> weights,
			AttributeInterface<Edge> ranking) {
		Edge e;
		EdgeCursor ec;
		NodeCursor nc;
		Node n;
		// we first sort the edges by decreasing weight
		splitUndirectedEdges();
		// The ranking loop below relies on each node's edges arriving in decreasing weight.
		// Splitting comes first so the split edges are sorted and ranked too.
		network.getGraph2D().sortEdges(null,
				new EdgeComparator(weights, false));

		// we rank the edges locally
		nc = network.getGraph2D().nodes();
		while (nc.ok()) {
			n = nc.node();

			// Competition ranking: equal weights share a rank and the next lower weight skips past
			// them, e.g. weights 5, 5, 3, 2 get ranks 1, 1, 3, 4. A rank never exceeds the node's
			// edge count.
			double currentMin = Double.MAX_VALUE;
			int currentRanking = 0;
			int rankingCount = 1;

			ec = n.outEdges();
			while (ec.ok()) {
				e = ec.edge();
				double weight = weights.getDouble(e);
				// An edge that is not strictly lighter than the one before (equal or out of order)
				// shares the previous rank.
				if (weight < currentMin) {
					currentRanking += rankingCount;
					ranking.setInt(e, currentRanking);
					currentMin = weight;
					rankingCount = 1;
				} else {
					ranking.setInt(e, currentRanking);
					rankingCount++;
				}
				ec.next();
			}
			nc.next();
		}
	}

	/**
	 * Calculates the redundancy index of each links
	 * 
	 */
	public void localRedundancy(AttributeInterface<Edge> ranking,
			AttributeInterface<Edge> redundancy) {
		NodeCursor nc = network.getGraph2D().nodes();
		while (nc.ok()) {

			Node n = nc.node();

			EdgeCursor ec = n.outEdges();
			while (ec.ok()) {
				Edge e = ec.edge();
				// if we look everywhere ... else if we don't look where we are
				// not
				// supposed to....
				if (findBest || !restricted || ranking.getInt(e) <= maxRanking) {
					redundancy.setDouble(e, redundancyCalculation(e, ranking));
				} else {
					break;
				}
				ec.next();
			}
			nc.next();

		}
	}

	/**
	 * This is the main calculation method - it calculates the redundancy index
	 * given an edge and all the edge rankings of the entire network.
	 * 
	 */
	private double redundancyCalculation(Edge e,
			AttributeInterface<Edge> ranking) {
		// Both endpoints' edge lists are walked in step, one rank level at a time. A neighbour
		// reached from one side that is already waiting on the other side counts as common and
		// leaves that set; otherwise it waits on its own side.
		Node v = e.source();
		Node w = e.target();

		int commonNeighbors = 0;
		double localBest = 0;

		EdgeCursor ecV = v.outEdges();
		HashSet<Node> setV = new HashSet<Node>();
		EdgeCursor ecW = w.outEdges();
		HashSet<Node> setW = new HashSet<Node>();

		Node u;

		// Ranks never exceed a node's edge count, so the larger edge count covers every rank level
		// of both endpoints.
		int max = findBest ? Math.max(ecV.size(), ecW.size()) : maxRanking;

		for (int count = 1; count <= max; count++) {
			// first add new nodes coming from nodes adjacent to v
			while (ecV.edge() != null && ranking.getInt(ecV.edge()) == count) {
				u = ecV.edge().target();
				if ((reciprocityCheck || !u.equals(e.target()))) {
					if (setW.contains(u)) {
						commonNeighbors++;
						setW.remove(u);
					} else {
						setV.add(u);
					}
				}
				ecV.next();
			}

			// same with w
			while (ecW.edge() != null && ranking.getInt(ecW.edge()) == count) {
				u = ecW.edge().target();
				// only add if we don't handle undirected as loop or we do but
				// have a directed
				// link in the wrong order
				if (reciprocityCheck || !u.equals(e.source())) {
					// With reciprocityCheck, v seen from w is recorded as w so that it matches w
					// seen from v, and a mutual pair counts as one common neighbour.
					if (reciprocityCheck && u.equals(e.source())) {
						u = e.target();
					}
					if (setV.contains(u)) {
						commonNeighbors++;
						setV.remove(u);
					} else {
						setW.add(u);
					}
				}
				ecW.next();
			}
			// Share of common neighbours among all neighbours seen so far, e.g. 2 common, 1 left
			// on v's side and 1 on w's side give 2 / 4 = 0.5. Before any neighbour is seen this is
			// 0 / 0 = NaN, which never beats localBest.
			double currentValue = 1.0 * commonNeighbors
					/ (commonNeighbors + setV.size() + setW.size());
			if (currentValue > localBest) {
				localBest = currentValue;
			}
		}

		// findBest returns the best ratio over all levels; otherwise the number of common
		// neighbours within the first maxRanking levels.
		return findBest ? localBest : commonNeighbors;
	}

	/**
	 * Default ordering for edges. Edges are ordered relative to the triad
	 * counts from the triad census.
	 */
	@SuppressWarnings("unchecked")
	private void setSimmelianStrength() {
		logger.debug("calculating triad cenus for Simmelian strength");
		TriadCensusCard triadCard = new TriadCensusCard(null, null);
		triadCard.runAlgorithm(network);

		edgeWeight = network
				.getEdgeAttributeManager().getAttribute("triadType300");
		// If no such attribute exists after the census, it is created with 0 as default, so all
		// edges tie.
		if (edgeWeight == null) {
			edgeWeight = network
					.getEdgeAttributeManager().createAttribute("triadType300",
							AttributeStructure.AttributeType.Integer, 0);
		}
	}

	/**
	 * Splits undirected edges, so we can handle them as loops. Use of
	 * transformation Split.class
	 * 
	 */
	public void splitUndirectedEdges() {
		Split split = new Split();
		split.setUndirectdToDirected(true);
		split.doTransformation(network, "copy undirected links");
	}

	/**
	 * Takes an attributeinterface and bounds and deletes all edges that haven't
	 * at least this value.
	 * 
	 */
	private void removeWeakTies(AttributeInterface<Edge> redundancy,
			double minOverlap) {
		logger.debug("remove links with " + redundancy.getName() + " value"
				+ " smaller than " + minOverlap);
		EdgeCursor ec;
		Edge e;

		ec = network.getGraph2D().edges();
		while (ec.ok()) {
			e = ec.edge();
			// Edges without a redundancy value read as negative infinity and are always removed.
			if (redundancy.getDouble(e, Double.NEGATIVE_INFINITY) < minOverlap) {
				network.getGraph2D().removeEdge(e);
			}
			ec.next();
		}

	}

	/**
	 * Comparator for the natural ordering (or inverted) of edges, based on the
	 * content of an edge attribute
	 */
	private class EdgeComparator implements Comparator<Edge> {
		private final AttributeInterface<Edge> values;
		private final boolean ascending;

		public EdgeComparator(
				AttributeInterface<Edge> values,
				boolean ascending) {
			this.values = values;
			this.ascending = ascending;
		}

		public int compare(Edge e1, Edge e2) {
			int result;

			if (ascending) {
				result = Double
						.compare(values.getDouble(e1), values.getDouble(e2));
			} else {
				result = Double
						.compare(values.getDouble(e2), values.getDouble(e1));
			}

			return result;
		}
	}

	/*
	 * Accessorbereich...
	 */
	public void setEdgeWeight(
			AttributeInterface<Edge> edgeWeight) {
		logger.debug("set edge weight to " + edgeWeight.getName());
		this.edgeWeight = edgeWeight;
	}

	public void setRankingProvided(boolean rankingProvided) {
		logger.debug("set ranking provided to " + rankingProvided);
		this.rankingProvided = rankingProvided;
	}

	public void setMaxRanking(int maxRanking) {
		logger.debug("set maximum ranking to " + maxRanking);
		this.maxRanking = maxRanking;
	}

	public void setMinOverlap(int minOverlap) {
		logger.debug("set minimum overlap to " + minOverlap);
		this.minOverlap = minOverlap;
	}

	public void setRestricted(Boolean restricted) {
		logger.debug("set restricted comparison to " + restricted);
		this.restricted = restricted;
	}

	public void setMediator(Mediator mediator) {
		logger.debug("save mediator as local field");
		this.mediator = mediator;
	}

	public void setDoLayout(Boolean doLayout) {
		logger.debug("set layout choice to " + doLayout);
		this.doLayout = doLayout;
	}

	public void setParameterized(Boolean parameterized) {
		logger.debug("set parameterized to " + parameterized);
		// Unparameterized mode searches for the best ratio and ignores maxRanking, restricted and
		// minOverlap.
		findBest = !parameterized;
	}

	public void setUseEgoAsAlter(Boolean useEgoAsAlter) {
		logger.debug("set reciprocity to " + useEgoAsAlter);
		this.reciprocityCheck = useEgoAsAlter;
	}

}
