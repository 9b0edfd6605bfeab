/*
 * Describes the six size measures AverageSizeAlgorithm can rescale, each a constant built as an
 * anonymous subclass, which the private constructor confines to this class. Each pairs a display
 * name with the attribute scope whose items it covers. get reads a value from the graph, set
 * writes one back, and scale runs once after all items are set. EDGE_LENGTH is the only one to
 * override scale and the only one that keeps the no-op set.
 */
package de.caldenia.visualization.geometry;

import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.gui.util.LineStroke;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public abstract class AverageSizeProperty<GraphItem> {

	private final String name;
	private final AttributeScope scope;

	private AverageSizeProperty(String name, AttributeScope scope) {
		this.name = name;
		this.scope = scope;
	}

	public String toString() {
		return name;
	}

	public AttributeScope getScope() {
		return scope;
	}

	public abstract double get(Graph2D graph, GraphItem item);

	/**
	 * No-op by default; EDGE_LENGTH keeps it, so its per-item set calls change nothing.
	 */
	public void set(Graph2D graph, GraphItem item, double value) {

	}

	public void scale(Graph2D graph, double factor) {
	}

	public static final AverageSizeProperty<Node> NODE_WIDTH = new AverageSizeProperty<Node>("node width",
			AttributeScope.NODE) {

		public double get(Graph2D graph, Node item) {
			return graph.getRealizer(item).getWidth();
		}

		public void set(Graph2D graph, Node item, double value) {
			graph.getRealizer(item).setWidth(value);
		}
	};

	public static final AverageSizeProperty<Node> NODE_HEIGHT = new AverageSizeProperty<Node>("node height",
			AttributeScope.NODE) {

		public double get(Graph2D graph, Node item) {
			return graph.getRealizer(item).getHeight();
		}

		public void set(Graph2D graph, Node item, double value) {
			graph.getRealizer(item).setHeight(value);
		}
	};

	public static final AverageSizeProperty<Node> NODE_LABEL = new AverageSizeProperty<Node>("node label size",
			AttributeScope.NODE) {

		public double get(Graph2D graph, Node item) {
			return graph.getRealizer(item).getLabel().getFontSize();
		}

		public void set(Graph2D graph, Node item, double value) {
			// Font sizes are ints, so the value is rounded half up: 11.5 becomes 12 and 11.4
			// becomes 11.
			graph.getRealizer(item).getLabel().setFontSize((int) (value + 0.5));
		}
	};

	public static final AverageSizeProperty<Edge> EDGE_WIDTH = new AverageSizeProperty<Edge>("link width",
			AttributeScope.EDGE) {

		public double get(Graph2D graph, Edge item) {
			return graph.getRealizer(item).getLineType().getLineWidth();
		}

		public void set(Graph2D graph, Edge item, double value) {
			LineStroke.setLineWidth(graph.getRealizer(item), value);
		}
	};

	public static final AverageSizeProperty<Edge> EDGE_LABEL = new AverageSizeProperty<Edge>("link label size",
			AttributeScope.EDGE) {

		public double get(Graph2D graph, Edge item) {
			return graph.getRealizer(item).getLabel().getFontSize();
		}

		public void set(Graph2D graph, Edge item, double value) {
			graph.getRealizer(item).getLabel().setFontSize((int) (value + 0.5));
		}
	};

	public static final AverageSizeProperty<Edge> EDGE_LENGTH = new AverageSizeProperty<Edge>("link length",
			AttributeScope.EDGE) {

		public double get(Graph2D graph, Edge item) {
			// Straight-line distance between the centres of item.source() and item.target(); bends are not
			// counted.
			return Math
					.hypot(graph.getCenterX(item.source()) - graph.getCenterX(item.target()), graph.getCenterY(item.source()) - graph
							.getCenterY(item.target()));
		}

		// Moves every node centre away from the origin by factor: a centre at (10, 20) with factor
		// 2 becomes (20, 40), so every straight centre-to-centre distance, and thus get, doubles
		// as well.
		public void scale(Graph2D graph, double factor) {
			for(Node node : graph.getNodeArray()) {
				graph.setCenter(node, factor * graph.getCenterX(node), factor * graph.getCenterY(node));
			}
		}
	};
}
