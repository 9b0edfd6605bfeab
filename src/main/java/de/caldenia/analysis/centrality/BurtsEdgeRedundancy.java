package de.caldenia.analysis.centrality;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeStructure.AttributeType;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;

/**
 * Computes Burt's redundancy for each edge from a source and a target edge map.
 */
public class BurtsEdgeRedundancy extends AnalysisAlgorithm {

	/**
	 * When set, this algorithm's edge result replaces the source map on every run.
	 */
	private final AnalysisAlgorithm m_inputAlgo;
	private EdgeMap m_srcMap;
	private EdgeMap m_targetMap;

	public BurtsEdgeRedundancy() {
		m_inputAlgo = null;
	}

	public BurtsEdgeRedundancy(AnalysisAlgorithm inputAlgo) {
		m_inputAlgo = inputAlgo;
	}

	public void setSrcMap(EdgeMap srcMap) {
		m_srcMap = srcMap;
	}

	public void setMaps(EdgeMap srcMap, EdgeMap targetMap) {
		setSrcMap(srcMap);
		m_targetMap = targetMap;
	}

	@Override
	protected void doMainAnalysis() {
		init();
		calcBurtsEdgeRedundancy(this.network.getGraph2D(), m_srcMap, m_targetMap);
		clear();
	}

	private void calcBurtsEdgeRedundancy(Graph2D g, EdgeMap v_src, EdgeMap v_trg) {
		// hm is indexed by node index() and holds, while marked, the edge joining n1 to that node.
		// unmark clears exactly what mark set, so hm is all null between edges.
		edgeResult = g.createEdgeMap();

		// hashmap/array to mark nodes
		Edge[] hm = new Edge[g.nodeCount()];

		// loop trough all edges
		EdgeCursor ec = g.edges();
		while (ec.ok()) {
			Edge e = ec.edge();

			Node n1 = e.source(); // source
			Node n2 = e.target(); // target

			// With only a source map, target equals source, so each edge weight is counted twice.
			double m_12 = v_src.getDouble(e) + v_trg.getDouble(e);
			// Example: m_12 = 2 with n2.degree() = 4 starts sum_2 at 0.5.
			double sum_2 = m_12 / n2.degree();
			double sum_1 = m_12 / n1.degree();

			// mark all neighbours of n1
			mark(hm, n1);

			// iterate over all edges of n2
			EdgeCursor ec2 = n2.edges();
			while (ec2.ok()) {
				// tri_1 existing edge neighbourhood(n_1)->middle(m_0)
				if (hm[ec2.edge().opposite(n2).index()] != null) {
					Edge tri_1 = hm[ec2.edge().opposite(n2).index()]; // original
					Edge tri_2 = ec2.edge(); // changing
					// actual theta values
					double theta_1 = tri_1.opposite(n1).degree();
					double m_01 = v_src.getDouble(tri_1) + v_trg.getDouble(tri_1);
					double m_02 = v_src.getDouble(tri_2) + v_trg.getDouble(tri_2);
					// redundancy values
					sum_1 = sum_1 + (m_01 / n1.degree() * m_02 / theta_1);
					sum_2 = sum_2 + (m_02 / n2.degree() * m_01 / theta_1);
				}
				// iterate
				ec2.next();
			}

			// reset hashmap
			unmark(hm, n1);

			// The result is the larger of the two squared sums.
			edgeResult.setDouble(e, Math.max(sum_1 * sum_1, sum_2 * sum_2));
			ec.next();
		}
	}

	private void mark(Edge[] hm, Node n) {
		EdgeCursor ec = n.edges();
		while (ec.ok()) {
			hm[ec.edge().opposite(n).index()] = ec.edge();
			ec.next();
		}
	}

	private void unmark(Edge[] hm, Node n) {
		EdgeCursor ec = n.edges();
		while (ec.ok()) {
			hm[ec.edge().opposite(n).index()] = null;
			ec.next();
		}
	}

	private void init() {
		// if someone configures the algo to take an algo as input ...
		if (m_inputAlgo != null) {
			m_inputAlgo.setNetwork(this.network);
			m_inputAlgo.doAnalysis();
			m_srcMap = m_inputAlgo.getEdgeResult();
		}
		// ... if only one map is given, target will have the same strength
		if (m_targetMap == null) {
			// Runs after the input algorithm so that a missing target copies the fresh source map.
			m_targetMap = m_srcMap;
		}

		// Checked last, so a null result from the input algorithm also fails here.
		if (m_srcMap == null) {
			throw new RuntimeException("no edge map set");
		}
	}

	/**
	 * Maps given through setMaps serve one run only and must be set again before the next run.
	 */
	private void clear() {
		m_srcMap = null;
		m_targetMap = null;
	}

	@Override
	public AttributeType getResultType() {
		return AttributeType.Decimal;
	}
}
