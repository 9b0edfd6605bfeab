package de.caldenia.analysis.centrality;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Burt's (1992) structural constraint scores autonomy of a node in a network,
 * the higher the constraint value is, the less autonomy a node has in a
 * network. This implementation also supports edge weights.
 * 
 * <b>References</b>
 * <ul>
 * <li>Borgatti, S.P., Everett, M.G., and Johnson, J.C., (2013), <i>Analyzing
 * Social Networks</i>, pp. 168-171.
 * <li>Burt, R.S. (1992), <i>Structural holes: The social structure of
 * competition</i>, Cambridge, MA: Harvard University Press.
 * <li>Hanneman, R.A., Riddle, M. (2005), <i>Introduction to Social Network
 * Methods</i>, Riverside, CA: University of California, Riverside
 * </ul>
 */
public class BurtsConstraint extends CentralityAlgorithm {

	private static final Logger logger = Logger
			.getLogger(BurtsConstraint.class);

	/**
	 * Computes Burt's structural constraint for each node and stores the values
	 * in the nodeResult. 
	 */
	@Override
	protected void doCentralityAnalysis() {
		// Without edgeStrength the unit-strength formula is used, because propInvestment reads
		// edgeStrength for every tie.
		nodeResult = this.network.getGraph2D().createNodeMap();

		// unweighted, unit strength
		if (edgeStrength == null) {
			NodeCursor nc = this.network.getGraph2D().nodes();
			while (nc.ok()) {
				nodeResult.setDouble(nc.node(), computeNodeValue(nc.node()));
				nc.next();
			}
		}
		// weighted edges
		else {

			EdgeCursor ec = this.network.getGraph2D().edges();
			// Only the first edge is checked and the result is only logged; the analysis continues
			// either way.
			if (ec.ok() && edgeStrength.getDouble(ec.edge()) <= 0) {
				logger.debug("edge weights uncorrect"
						+ edgeStrength.getDouble(ec.edge()));
			}

			NodeCursor nc = this.network.getGraph2D().nodes();
			while (nc.ok()) {
				nodeResult.setDouble(nc.node(), computeNodeValueWeighted(nc.node()));
				nc.next();
			}
		}
	}


	/**
	 * Computes Burt's structural constraint for a single node based on edge
	 * weights. (formulas can be found e.g. in Borgatti et al. 2013, Analyzing
	 * Social Networks)
	 * 
	 * @param n1 - one node
	 * @return constraint value for n1
	 */
	protected double computeNodeValueWeighted(Node n1) {

		double indirectsum = 0;
		double constraint = 0;
		double finalconstraint = 0;
		double propjn2;
		double propj2i;

		NodeCursor nc1 = n1.neighbors();
		// n2 are direct alters of source node
		while (nc1.ok()) {
			propj2i = propInvestment(n1, nc1.node());
			logger.debug("proportional investment of node n" + propj2i);
			indirectsum = 0;
			NodeCursor nc3 = n1.neighbors();
			// n3 are indirect alters of source node
			while (nc3.ok()) {

				if (nc3.node() != n1 && nc3.node() != nc1.node()) {
					propjn2 = propInvestment(n1, nc3.node());
					indirectsum += propjn2 * propInvestment(nc3.node(), nc1.node());
				}
				nc3.next();
			}
			constraint += (propj2i + indirectsum) * (propj2i + indirectsum);
			nc1.next();

		}
		// A node with no entries in neighbors() keeps constraint 0 and returns 0.
		finalconstraint = constraint;

		return finalconstraint;
	}

	/**
	 * Computes the proportional investment of the ego in an alter, by dividing
	 * the strength of their ties by the sum of the strengths of all ties of
	 * the ego.
	 * 
	 * @param theEgo
	 *            the ego interacting to its alters
	 * @param theAor
	 *            the alter interacting to the ego
	 * @return the proportion of investment
	 */
	protected double propInvestment(Node theEgo, Node theAor) {

		double sumsA = 0;
		double sumsB = 0;
		Edge outEval = theEgo.getEdge(theAor);
		Edge inEval = theAor.getEdge(theEgo);
		sumsB = strength(outEval) + strength(inEval);

		NodeCursor nc = theEgo.neighbors();
		while (nc.ok()) {
			Edge outA = theEgo.getEdge(nc.node());
			Edge inA = nc.node().getEdge(theEgo);
			sumsA += strength(outA) + strength(inA);
			nc.next();
		}
		// Example: ties of strength 2 and 3 to the alter, out of a total of 10, give 0.5. A zero
		// total gives NaN or Infinity.
		return sumsB / sumsA;

	}

	private double strength(Edge edge) {
		return edge == null ? 0 : edgeStrength.getDouble(edge);
	}

	/**
	 * Computes Burt's structural constraint for a single node. (formulas can be
	 * found e.g. in Borgatti et al. 2013, Analyzing Social Networks)
	 * 
	 * @param n
	 *            - one node
	 * @return constraint value for n
	 */
	protected double computeNodeValue(Node n) {
		double freeindi = 0;
		int n2degree = 0;
		double finall = 0;
		double constraint = 0;
		final int degree = n.degree();
		NodeCursor nc = n.neighbors();
		// n2 are direct alters of source node
		while (nc.ok()) {
			final Node n2 = nc.node();
			n2degree = n2.degree();
			logger.debug(n2degree + "first neighbourhood");

			NodeCursor nc2 = n2.neighbors();
			// freeindi starts at 1 for the direct tie. Each qualifying indirect alter adds the
			// reciprocal of its degree().
			freeindi = 1;
			// n3 are indirect alters of source node
			while (nc2.ok()) {
				Edge tri = nc2.node().getEdge(n);
				if (nc2.node() != n && tri != null) {
					// retrieve degree of indirect neighbours (n3)
					final double n3degree = nc2.node().degree();
					logger.debug(n3degree + "second neighbourhood");
					freeindi = freeindi + (1 / n3degree);
				}
				nc2.next();
			}
			if (freeindi > 0) {

				// Example: degree 4 and freeindi 1 + 1/2 give 0.375, which adds 0.140625 to the
				// constraint.
				finall = freeindi / degree;
			}
			constraint = constraint + (finall * finall);
			nc.next();

		}
		String nodename = n.toString();
		logger.debug(constraint + "square of constraint of specific contact " + nodename);
		return constraint;

	}

}
