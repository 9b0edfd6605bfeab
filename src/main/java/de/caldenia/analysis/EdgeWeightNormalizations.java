/*
 * Gives each edge a new weight: its own weight, read with a fallback of 1, divided by a value
 * taken from its two endpoints and chosen by operationType. Most cases divide by an endpoint's sum
 * of incident edge weights from getDiagonalWeight, and GEODEG divides by degrees. The directed
 * cases write 0 where the source's sum is the larger one. Results go to a newly created edge map
 * reported as Decimal, so setOperationType and setEdgeWeight must be called before the analysis
 * runs.
 */
package de.caldenia.analysis;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

public class EdgeWeightNormalizations extends AnalysisAlgorithm {

	public enum OperationType {
		GEO, GEODEG, INPUT, OUTPUT, MIN, MAX, MINDIR, MAXDIR;
		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}

	private OperationType operationType;
	private AttributeInterface<Edge> edgeWeight;
	/**
	 * Fallback weight for edges that get no value from the attribute, also written unchanged in
	 * the default case.
	 */
	private final double defaultValue = 1d;

	@Override
	protected void doMainAnalysis() {
		Graph graph = network.getGraph2D();
		edgeResult = graph.createEdgeMap();

		EdgeCursor ec = graph.edges();
		while (ec.ok()) {
			Edge e = ec.edge();
			double v1 = edgeWeight.getDouble(e, defaultValue);
			Node n1 = e.source();
			Node n2 = e.target();
			switch (operationType) {
			case GEO:
				// Example: weight 2 with endpoint sums 4 and 9 gives 2 / sqrt(36) = 0.333.
				edgeResult.setDouble(e, v1 / Math.sqrt(getDiagonalWeight(n1) * getDiagonalWeight(n2)));
				break;
			case GEODEG:
				// The degree product is computed as an int and only then widened by 1d; degrees 2
				// and 8 give v1 / 4.
				edgeResult.setDouble(e, v1 / Math.sqrt(n1.degree() * n2.degree() * 1d));
				break;
			case INPUT:
				edgeResult.setDouble(e, v1 / getDiagonalWeight(n2));
				break;
			case OUTPUT:
				edgeResult.setDouble(e, v1 / getDiagonalWeight(n1));
				break;
			case MIN:
				edgeResult.setDouble(e, v1 / Math.min(getDiagonalWeight(n1), getDiagonalWeight(n2)));
				break;
			case MAX:
				edgeResult.setDouble(e, v1 / Math.max(getDiagonalWeight(n1), getDiagonalWeight(n2)));
				break;
			case MINDIR:
				// Keeps a value only where e.source()'s sum is not larger than e.target()'s. All other edges
				// get 0.
				if (getDiagonalWeight(n1) <= getDiagonalWeight(n2)) {
					edgeResult.setDouble(e, v1 / getDiagonalWeight(n1));
				} else {
					edgeResult.setDouble(e, 0d);
				}
				break;
			case MAXDIR:
				// Same condition as MINDIR, but divides by the target's sum, which is the larger
				// or equal one here.
				if (getDiagonalWeight(n1) <= getDiagonalWeight(n2)) {
					edgeResult.setDouble(e, v1 / getDiagonalWeight(n2));
				} else {
					edgeResult.setDouble(e, 0d);
				}
				break;
			default:
				edgeResult.setDouble(e, defaultValue);
				break;
			}
			ec.next();
		}
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	public void setEdgeWeight(AttributeInterface<Edge> edgeWeight) {
		this.edgeWeight = edgeWeight;
	}

	/**
	 * Sums the weights over the n.edges() cursor. A node it yields nothing for gives 0, and dividing
	 * by that yields Infinity or NaN.
	 */
	private double getDiagonalWeight(Node n) {
		double sum = 0d;

		EdgeCursor ec = n.edges();
		while (ec.ok()) {
			sum += edgeWeight.getDouble(ec.edge(), defaultValue);
			ec.next();
		}

		return sum;
	}

}
