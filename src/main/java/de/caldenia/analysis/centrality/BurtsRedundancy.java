/*
 * Computes Burt's effective size or redundancy for each node and stores it as a decimal in
 * nodeResult. Without an edge strength attribute, it counts ties among each node's neighbours
 * using a set of edge tuples. With one, it first rejects strengths of zero or less, then sums
 * proportional investment times marginal strength over neighbours and third nodes.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.attributes.AttributeStructure;

import java.util.HashSet;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class BurtsRedundancy extends CentralityAlgorithm {

	private static final Logger logger = Logger
			.getLogger(BurtsRedundancy.class);

	/**
	 * False returns effective size and true returns redundancy, in both the weighted and
	 * unweighted computation.
	 */
	private final boolean type;

	/**
	 * Rebuilt from every edge's source and target on each run, and queried by the unweighted pair
	 * count.
	 */
	HashSet<NodeTuple> edgesSet = new HashSet<NodeTuple>();

	public BurtsRedundancy(boolean type) {
		super();
		this.type = type;
	}

	@Override
	public boolean isAbsoluteValueEnabled() {
		return false;
	}

	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		return true;
	}

	@Override
	public boolean isStandardizeEnabled() {
		return false;
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	@Override
	protected void doCentralityAnalysis() {
		this.nodeResult = this.network.getGraph2D().createNodeMap();

		this.edgesSet.clear();
		for (final Edge edge : this.network.getGraph2D().getEdgeArray()) {
			Node a = edge.source();
			Node b = edge.target();
			NodeTuple new_tuple = new NodeTuple(a, b);
			this.edgesSet.add(new_tuple);

		}
		if (edgeStrength == null) {
			final NodeCursor nc = this.network.getGraph2D().nodes();
			while (nc.ok()) {
				this.nodeResult.setDouble(nc.node(), this
						.computeNodeValue(nc.node()));
				nc.next();
			}
		} else {
			final EdgeCursor ec = this.network.getGraph2D().edges();

			while (ec.ok()) {
				// A strength of zero or less aborts the whole run. The map is disposed and
				// nodeResult set to null, so the base class skips its scaling step, and the
				// IllegalArgumentException reaches the caller.
				if (this.edgeStrength.getDouble(ec.edge()) <= 0) {
					logger.warn("edge weight incorrect" + edgeStrength.getDouble(ec.edge()));
					this.network.getGraph2D().disposeNodeMap(nodeResult);
					nodeResult=null;
					logger
							.warn("could not calculate Burt's redudancy due to edge weights<=0");
					throw new IllegalArgumentException(
							"uncorrect edge weights");
				}
				ec.next();
			}
			final NodeCursor nc = this.network.getGraph2D().nodes();

			while (nc.ok()) {

				this.nodeResult.setDouble(nc.node(), this.computeNodeValueWeighted(nc.node()));
				nc.next();
			}
		}
	}

	/**
	 * Loops over every ordered pair drawn from n's neighbour cursor, both orders included, and
	 * adds one for each pair found in edgesSet.
	 */
	protected double computeNodeValue(final Node n) {

		int edgesCount = 0;

		final NodeCursor nc_neighbors = n.neighbors();

		// count the edges between pairs of neighbours
		while (nc_neighbors.ok()) {
			Node node1 = nc_neighbors.node();
			final NodeCursor neighboursNG = n.neighbors();

			while (neighboursNG.ok()) {
				Node node2 = neighboursNG.node();
				logger.debug(node2.index() +  ": neighbourcursor 2");
				
				
				if(this.edgesSet.contains(new NodeTuple(node1,node2))){
					edgesCount++;
				}

				neighboursNG.next();
			}

			nc_neighbors.next();
		}

		double effectiveSize = 0.0;
		double inverseDeg = 0.0;

		final double deg = n.degree();

		// With d = degree and e = pairs found, effective size is d - e/d and redundancy is e/d;
		// e.g. d = 3, e = 2 gives 7/3 and 2/3. For d = 0 the division yields NaN, so the check
		// below returns fixed values instead.
		inverseDeg = (edgesCount + deg) / deg;
		effectiveSize = (((deg + 1.0) - inverseDeg));

		if (deg > 0) {

			if (!this.type) {
				return effectiveSize;
			} else {
				return inverseDeg - (1.0 );
			}
		} else {
			if (!this.type) {
				return 1.0;
			} else {
				return 0.0;
			}
		}

	}

	/**
	 * Sums p(n,q) * m(j,q) over each neighbour j and each node q other than n and j. Effective
	 * size is the degree minus that sum; redundancy is the sum itself.
	 */
	private double computeNodeValueWeighted(final Node n) {
		double effectiveSize = 0.0;

		final NodeCursor nc_neighbors = n.neighbors();
		while (nc_neighbors.ok()) {
			final NodeCursor allNodes = this.network.getGraph2D().nodes();
			while (allNodes.ok()) {
				if ((allNodes.node()) != n) {
					if ((allNodes.node()) != nc_neighbors.node()) {

						effectiveSize += this.propInvestment(n, allNodes
								.node())
								* this.marginalStrength(nc_neighbors.node(),
										allNodes.node());
					}
				}
				allNodes.next();
			}
			nc_neighbors.next();
		}

		if (!this.type) {
			logger.debug("effecitive size of node n: "
					+ (n.degree() - effectiveSize));
			return n.degree() - effectiveSize;

		} else {
			logger.debug("redundancy of node n: " + effectiveSize);
			return effectiveSize;
		}

	}

	/**
	 * Share of n's tie strength going to other: the strengths in both directions, divided by the
	 * same two-way sum over n's neighbours. It is zero when no edge joins them, which also skips
	 * the loop.
	 */
	protected double propInvestment(final Node n, final Node other) {
		final Edge con = n.getEdge(other);
		final Edge con2 = other.getEdge(n);

		double tmp = 0.0;
		if (con != null) {
			tmp = tmp + this.edgeStrength.getDouble(con);
		}
		if (con2 != null) {
			tmp = tmp + this.edgeStrength.getDouble(con2);
		}
		if (tmp == 0.0) {
			return tmp;
		}
		double summe = 0.0;
		final NodeCursor neighbor = n.neighbors();
		while (neighbor.ok()) {
			final Edge con3 = n.getEdge(neighbor.node());
			final Edge con4 = neighbor.node().getEdge(n);
			if (con3 != null) {
				summe += this.edgeStrength.getDouble(con3);
			}
			if (con4 != null) {
				summe += this.edgeStrength.getDouble(con4);
			}
			neighbor.next();
		}

		return (tmp / summe);

	}

	/**
	 * Tie strength to target relative to source's strongest tie, so the result is at most 1; e.g.
	 * 2 against a maximum of 4 gives 0.5. No tie returns 0 without scanning.
	 */
	protected double marginalStrength(final Node source, final Node target) {

		final double strength = this.getEdgeStrength(source.getEdge(target), target.getEdge(source));
		if (strength == 0.0) {
			return strength;
		}
		double tmpq = strength;
		// find the strongest tie of the source node
		final NodeCursor neighbor = source.neighbors();
		while (neighbor.ok()) {
			final double tmp3 = this.getEdgeStrength(source.getEdge(neighbor.node()),
					neighbor.node().getEdge(source));

			if (tmp3 > tmpq) {
				tmpq = tmp3;
			}

			neighbor.next();
		}
		return (strength / tmpq);

	}

	/**
	 * Adds the strengths of whichever of the two edges exist, giving 0 if neither does.
	 */
	private double getEdgeStrength(final Edge con, final Edge con2) {
		double tmp2 = 0;
		if (con != null) {
			tmp2 = tmp2 + this.edgeStrength.getDouble(con);
		}
		if (con2 != null) {
			tmp2 = tmp2 + this.edgeStrength.getDouble(con2);

		}
		return tmp2;
	}

}
