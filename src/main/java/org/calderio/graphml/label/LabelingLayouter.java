/*
 * Wraps a core layouter so that label placements are carried through its layout. Before the core
 * runs, the current box of each label is recorded in an edge or node map, which is registered as a
 * data provider under the label keys. Edge-label boxes are stored relative to the source node's
 * center, and node-label boxes relative to their own node's center. The boxes are first turned
 * upright when the matching flag is set. After the core runs, each stored box is turned back into
 * a model parameter on its label layout, and the maps this stage created are then removed and
 * disposed.
 */
package org.calderio.graphml.label;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.geom.OrientedRectangle;
import org.calderio.graphml.geom.Vector2D;

public class LabelingLayouter implements LayoutStage {
	/**
	 * The wrapped layouter; while it is null, doLayout does nothing and canLayout returns false.
	 */
	private Layouter m_Core;
	/**
	 * Non-null only between computeLabelParameters and removeDataProviders, and only when this
	 * stage created the map; a provider registered by anyone else is never disposed here.
	 */
	private EdgeMap m_eLabelMap;
	private NodeMap m_nLabelMap;
	// whether node labels are considered in label placement
	private boolean m_nodeLabelsEnabled;
	/**
	 * The constructor turns the edge flags on and the node flags off, so by default only edge
	 * labels are recorded, made upright and applied back.
	 */
	private boolean m_edgeLabelsEnabled;
	private boolean m_nodeLabelsFromMap;
	private boolean m_edgeLabelsFromMap;
	private boolean m_nodeLabelsUpright;
	private boolean m_edgeLabelsUpright;

	public LabelingLayouter() {
		m_edgeLabelsEnabled = true;
		m_nodeLabelsEnabled = false;
		m_edgeLabelsFromMap = true;
		m_nodeLabelsFromMap = false;
		m_edgeLabelsUpright = true;
		m_nodeLabelsUpright = false;
	}

	public void setCoreLayouter(final Layouter core) {
		m_Core = core;
	}

	public Layouter getCoreLayouter() {
		return m_Core;
	}

	public void doLayout(final LayoutGraph graph) {
		if (m_Core != null) {
			if (getEdgeLabelsEnabled() || getNodeLabelsEnabled()) {
				computeLabelParameters(graph);
			}
			// The core runs between recording and applying, so it sees the label maps as data
			// providers.
			m_Core.doLayout(graph);
			// Runs even when recording was skipped, so a provider that the caller supplied under
			// the label keys is still applied.
			applyLabelParameters(graph);
			removeDataProviders(graph);
		}
	}

	public boolean canLayout(final LayoutGraph graph) {
		return m_Core != null ? m_Core.canLayout(graph) : false;
	}

	private void computeLabelParameters(final LayoutGraph graph) {

		// Recording happens only when no edge-label provider exists yet, so one that is already
		// present is reused and left untouched.
		if (graph.getDataProvider(LabelKeys.EDGE_LABELS_KEY) == null && getEdgeLabelsEnabled()) {
			m_eLabelMap = graph.createEdgeMap();
			graph.addDataProvider(LabelKeys.EDGE_LABELS_KEY, m_eLabelMap);
			for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				NodeLayout sl = graph.getNodeLayout(e.source());
				NodeLayout tl = graph.getNodeLayout(e.target());
				EdgeLayout el = graph.getEdgeLayout(e);
				EdgeLabelLayout[] labelLayouts = graph.getEdgeLabelLayout(e);
				// One Label per label layout, kept in the same index order; applyLabelParameters
				// relies on the equal length and order.
				Label[] edgeLabels = new Label[labelLayouts.length];
				for (int i = 0; i < labelLayouts.length; i++) {
					OrientedRectangle labelBox = labelLayouts[i].getLabelModel()
							.getLabelPlacement(labelLayouts[i].getOrientedBox().getSize(), el,
									sl, tl, labelLayouts[i].getModelParameter());
					if (m_edgeLabelsUpright == true) {
						// rotate back to upright position
						Vector2D rol = labelBox.getUpVector();
						// The box's up vector is reset to point straight up, and
						// compensateRotation is then given the old up vector.
						labelBox.setUpVector(0.0, -1.0);
						labelBox.compensateRotation(rol);
					}
					// Subtracts the source node's center; e.g. a node with x=10 and width=20 has
					// center x 20, so a box at x 25 is stored at x 5. The preferred placement is
					// stored with it.
					edgeLabels[i] = new Label(labelBox
							.moveBy(-(sl.getX() + 0.5 * sl.getWidth()), -(sl.getY() + 0.5 * sl.getHeight())),
							labelLayouts[i].getPreferredPlacement());
				}
				m_eLabelMap.set(e, edgeLabels);
			}
		}

		// Node labels follow the same rule but are stored relative to their own node and carry no
		// preferred placement.
		if (graph.getDataProvider(LabelKeys.NODE_LABELS_KEY) == null && getNodeLabelsEnabled()) {
			m_nLabelMap = graph.createNodeMap();
			graph.addDataProvider(LabelKeys.NODE_LABELS_KEY, m_nLabelMap);
			for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				Node n = nc.node();
				NodeLayout nl = graph.getNodeLayout(n);
				NodeLabelLayout[] labelLayouts = graph.getNodeLabelLayout(n);
				Label[] nodeLabels = new Label[labelLayouts.length];
				for (int i = 0; i < labelLayouts.length; i++) {
					OrientedRectangle labelBox = labelLayouts[i].getLabelModel()
							.getLabelPlacement(labelLayouts[i].getOrientedBox().getSize(), nl,
									labelLayouts[i].getModelParameter());
					if (m_nodeLabelsUpright == true) {
						// rotate back to upright position
						Vector2D rol = labelBox.getUpVector();
						labelBox.setUpVector(0.0, -1.0);
						labelBox.compensateRotation(rol);
					}
					nodeLabels[i] = new Label(labelBox
							.moveBy(-(nl.getX() + 0.5 * nl.getWidth()), -(nl.getY() + 0.5 * nl.getHeight())));
				}
				m_nLabelMap.set(n, nodeLabels);
			}
		}
	}

	/**
	 * Must run after applyLabelParameters, because that method reads the providers being removed
	 * here.
	 */
	private void removeDataProviders(final LayoutGraph graph) {
		if (m_eLabelMap != null) {
			graph.removeDataProvider(LabelKeys.EDGE_LABELS_KEY);
			graph.disposeEdgeMap(m_eLabelMap);
			m_eLabelMap = null;
		}
		if (m_nLabelMap != null) {
			graph.removeDataProvider(LabelKeys.NODE_LABELS_KEY);
			graph.disposeNodeMap(m_nLabelMap);
			m_nLabelMap = null;
		}
	}

	private void applyLabelParameters(final LayoutGraph graph) {

		DataProvider edgeLabelSource = graph.getDataProvider(LabelKeys.EDGE_LABELS_KEY);
		DataProvider nodeLabelSource = graph.getDataProvider(LabelKeys.NODE_LABELS_KEY);

		if (edgeLabelSource == null && nodeLabelSource == null) {
			return;
		}
		// Nothing is written back when both from-map flags are off, even if maps exist.
		if (!m_edgeLabelsFromMap && !m_nodeLabelsFromMap) {
			return;
		}

		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {

			Node n = nc.node();

			if (nodeLabelSource != null && m_nodeLabelsFromMap) {
				Label[] labelSpec = (Label[]) nodeLabelSource.get(n);
				NodeLabelLayout[] lay = (graph.getNodeLabelLayout(n));
				if (labelSpec != null && lay != null && labelSpec.length == lay.length) {
					for (int i = 0; i < lay.length; i++) {
						applyNodeLabelParameter(graph, n, lay[i], labelSpec[i]);
					}
				}
			}

			if (edgeLabelSource != null && m_edgeLabelsFromMap) {
				// Edges are reached through their source's out-edges, so each edge is visited
				// exactly once.
				for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
					Label[] labelSpec = (Label[]) edgeLabelSource.get(e);
					EdgeLabelLayout[] lay = (graph.getEdgeLabelLayout(e));
					// A missing spec or a count mismatch skips that edge silently and leaves its
					// parameters unchanged.
					if (labelSpec != null && lay != null && labelSpec.length == lay.length) {
						for (int i = 0; i < lay.length; i++) {
							applyEdgeLabelParameter(graph, e, lay[i], labelSpec[i]);
						}
					}
				}
			}
		}
	}

	private void applyEdgeLabelParameter(final LayoutGraph graph, final Edge e, final EdgeLabelLayout lay,
			final Label spec) {
		// The parameter is rebuilt from the stored box against the edge and node layouts that the
		// core produced.
		Object parameter = lay.getLabelModel().createModelParameter(spec.getBox(), graph.getEdgeLayout(e),
				graph.getNodeLayout(e.source()), graph.getNodeLayout(e.target()));
		lay.setModelParameter(parameter);
	}

	private void applyNodeLabelParameter(final LayoutGraph graph, final Node n, final NodeLabelLayout lay,
			final Label spec) {
		Object parameter = lay.getLabelModel().createModelParameter(spec.getBox(),
				graph.getNodeLayout(n));
		lay.setModelParameter(parameter);
	}

	public void setNodeLabelsFromMap(final boolean yes) {
		m_nodeLabelsFromMap = yes;
	}

	public boolean getNodeLabelsEnabled() {
		return m_nodeLabelsEnabled;
	}

	public void setNodeLabelsEnabled(final boolean enabled) {
		m_nodeLabelsEnabled = enabled;
	}

	public boolean getEdgeLabelsEnabled() {
		return m_edgeLabelsEnabled;
	}
}
