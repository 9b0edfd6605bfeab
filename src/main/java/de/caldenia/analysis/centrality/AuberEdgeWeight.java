/*
 * Scores each edge by adding five normalized terms read from an EdgeDensBackbone's edge maps:
 * triangle share, inner 4-cycle density, source and target triangle ratios, and outer cycle
 * density. A backbone passed to the constructor is read as given. Without one, an internal
 * backbone is run on the graph before scoring, and its maps are disposed afterwards.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.attributes.AttributeStructure.AttributeType;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;

/**
 * Edge weight combining the triangle and cycle counts of an EdgeDensBackbone.
 */
public class AuberEdgeWeight extends CentralityAlgorithm {

	final boolean hasBackbone;
	final EdgeDensBackbone m_back;

	public AuberEdgeWeight() {
		this(null);
	}

	public AuberEdgeWeight(EdgeDensBackbone backbone_edge_dens) {
		if (backbone_edge_dens != null) {
			hasBackbone = true;
			m_back = backbone_edge_dens;
		} else {
			hasBackbone = false;
			m_back = new EdgeDensBackbone();
		}
	}

	@Override
	protected void doCentralityAnalysis() {
		if (!hasBackbone) {
			m_back.run(this.network.getGraph2D());
		}

		EdgeMap mSrcTriangle = m_back.getSrcTriangleMap();
		EdgeMap mTargetTriangle = m_back.getTargetTriangleMap();
		EdgeMap mCycle = m_back.getInner4CycleMap();
		EdgeMap mTriCycle = m_back.getOuterCycleMap();
		EdgeMap mTriangleCount = m_back.getTriangleCountMap();

		double srcTriangle;
		double targetTriangle;
		double cycle;
		double triCycle;
		double triangles;

		this.edgeResult = this.network.getGraph2D().createEdgeMap();

		EdgeCursor elc = this.network.getGraph2D().edges();
		while (elc.ok()) {
			Edge e = elc.edge();

			srcTriangle = targetTriangle = cycle = triCycle = triangles = 0d;

			int srcdeg = e.source().degree() - mTriangleCount.getInt(e); // how much
																// edges does
																// the src node
																// have, which
																// doesn't point
																// at trg node
																// (which would
																// be a
																// triangle)
			int targetdeg = e.target().degree() - mTriangleCount.getInt(e); // how much
																	// edges
																	// does the
																	// trg node
																	// have,
																	// which
																	// doesn't
																	// point at
																	// src node
																	// (which
																	// again
																	// would be a
																	// triangle)

			if (mTriangleCount.getInt(e) > 0) {
				// Example: with a triangle count of 2, srcdeg 3 and targetdeg 1, the triangle term
				// is 2/(3+1+2) = 1/3.
				triangles = mTriangleCount.getDouble(e)
						/ (srcdeg + targetdeg + mTriangleCount.getDouble(e));

				if (mTriangleCount.getInt(e) > 1d) {
					// The divisor count*(count-1)/2 is the number of triangle pairs; with 3
					// triangles it is 3. The guard above keeps this divisor from being zero.
					cycle = mCycle.getDouble(e)
							/ (mTriangleCount.getDouble(e) * (mTriangleCount
									.getDouble(e) - 1) / 2);
				}

				if ((srcdeg > 0) && mTriangleCount.getInt(e) > 0) {
					srcTriangle = mSrcTriangle.getDouble(e)
							/ (srcdeg * mTriangleCount.getDouble(e));
				}

				if ((targetdeg > 0) && mTriangleCount.getInt(e) > 0) {
					targetTriangle = mTargetTriangle.getDouble(e)
							/ (targetdeg * mTriangleCount.getDouble(e));
				}
			}

			// Both degrees must be positive so the product divisor is nonzero. For example, srcdeg
			// 2 and targetdeg 3 divide the outer cycle count by 6.
			if ((srcdeg > 0) && (targetdeg > 0)) {
				triCycle = mTriCycle.getDouble(e) / (targetdeg * srcdeg);
			}
			this.edgeResult.setDouble(e, triCycle + targetTriangle + srcTriangle
					+ cycle + triangles);
			elc.next();
		}

		// Only the internally created backbone has its maps disposed. A supplied backbone keeps
		// its maps for its owner.
		if (!hasBackbone) {
			m_back.disposeMaps(this.network.getGraph2D());
		}
	}

	@Override
	public AttributeType getResultType() {
		return AttributeType.Decimal;
	}

}
