/*
 * Runs the organic spring-embedder layout with preferred edge lengths taken from an edge
 * attribute. The lengths are scaled so the largest attribute value maps to the value given to
 * setMaxEdgeLength. Before delegating, doLayout fixes compactness and the quality/time ratio,
 * turns off determinism, marks selected nodes as the node subset and sets the minimal node
 * distance. Afterwards it removes its data providers and disposes the edge map.
 * setEdgeLengthAttribute must be called before every doLayout, because doLayout clears the
 * attribute once the layout is done.
 */
package de.caldenia.visualization.layout;

import de.caldenia.attributes.AttributeInterface;

import org.calderio.graphml.N.DataMapAdapter;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.u.OrganicLayouter;

/**
 * Spring-embedder algorithm with configurable edge lengths.
 */

public class SpringEmbedderAlgorithm extends OrganicLayouter {

        private static final String UNSUPPORTED_SCOPE_MESSAGE_PREFIX = "unsupported scope ";

	/**
	 * The scope to apply this algorithm.
	 */
	public enum Scope {
		/** apply to all nodes */
		ALL,
		/** apply to selection only */
		SELECTION,
		/** apply mainly to selection */
		MAINLY_SELECTION;

		@Override
		public String toString() {
			switch (this) {
			case ALL: return "all";
			case SELECTION: return "only selection";
			case MAINLY_SELECTION: return "mainly selection";
			}
                        // this code should be unreachable: lookout for programming mistakes
                        throw new IllegalArgumentException(UNSUPPORTED_SCOPE_MESSAGE_PREFIX + this);
		}

		/**
		 * Maps the scope to the constant passed to OrganicLayouter.setScope; SELECTION is 2 and
		 * MAINLY_SELECTION is 1, which is not declaration order, so ordinal() cannot replace this.
		 */
		private byte getScopeConstant() {
			switch (this) {
			case ALL: return 0;
			case SELECTION: return 2;
			case MAINLY_SELECTION: return 1;
			}
                        // this code should be unreachable: lookout for programming mistakes
                        throw new IllegalArgumentException(UNSUPPORTED_SCOPE_MESSAGE_PREFIX + this);
		}
	}

	/**
	 * Used for edges without an attribute value, both in the maximum scan and in the scaling pass.
	 */
	private static final double DEFAULT_EDGE_LENGTH = 0.1;
	private static final double COMPACTNESS = 0.5;
	private static final double QUALITY_TIME_RATIO = 0.8;

	/**
	 * Holds the value from setMaxEdgeLength, the length that the largest attribute value is scaled
	 * to; it stays 0 until set.
	 */
	private double avgEdgeLength;
        private AttributeInterface<Edge> edgeLengthAttribute;

	/**
	 * @param scope the scope to apply this algorithm to
	 */
	public void setScope(final Scope scope) {
            super.setScope(scope.getScopeConstant());
	}
	
        public void setEdgeLengthAttribute(AttributeInterface<Edge> edgeLengthAttribute) {
            this.edgeLengthAttribute = edgeLengthAttribute;
        }

	public void setMaxEdgeLength(double length) {
		this.avgEdgeLength = length;
	}

	@Override
	public void doLayout(final LayoutGraph g) {
            Graph2D graph = (Graph2D)g;

            
            this.setCompactness(COMPACTNESS);
            this.setQualityTimeRatio(QUALITY_TIME_RATIO);
            
            this.setDeterministic(false);

            // The organic layouter reads the node subset here; a node belongs to it exactly when
            // it is selected in graph at layout time.
            graph.addDataProvider(
                    OrganicLayouter.NODE_SUBSET_DATA,
                    new DataMapAdapter() {
                            @Override
                            public boolean getBool(final Object nodeO) {
                                    Node node = (Node)nodeO;
                                    return graph.isSelected(node);
                            }
                    });

            if (this.isNodeOverlapsAllowed()) {
                this.setMinimalNodeDistance(0.0);
            } else {
                // Minimal distance is twice the mean of each node's larger side. Example: nodes of
                // 30x20 and 10x50 give 30 and 50, a mean of 40, and a distance of 80.
                NodeCursor nc = graph.nodes();
                double size2 = 0;
                while (nc.ok()) {
                        double size = Math.max(graph.getHeight(nc.node()),
                                    graph.getWidth(nc.node()));
                        size2 += size;
                        nc.next();
                }
                size2 = size2 / graph.nodeCount();
                this.setMinimalNodeDistance(2 * size2);
            }

            double maxEL = 0.0;
            EdgeCursor ecl = graph.edges();
            while (ecl.ok()) {
                double d = this.edgeLengthAttribute.getDouble(ecl.edge(), DEFAULT_EDGE_LENGTH);
                if (d > maxEL) {
                    maxEL = d;
                }
                ecl.next();
            }

            EdgeMap edgeMap = graph.createEdgeMap();
            // Example: a target of 100 and a largest value of 4 give factor 25, so an edge valued
            // 1 gets 25 and an edge with no value gets (int)(0.1*25+0.5) = 3.
            double factor=this.avgEdgeLength/maxEL;


            ecl = graph.edges();
            while (ecl.ok()) {
                // Adding 0.5 before the int cast rounds non-negative lengths to the nearest
                // integer.
                int len = (int)(this.edgeLengthAttribute.getDouble(ecl.edge(),
                                            DEFAULT_EDGE_LENGTH)*factor + 0.5);

              edgeMap.setInt(ecl.edge(), len);
              ecl.next();
            }

            graph.addDataProvider(OrganicLayouter.PREFERRED_EDGE_LENGTH_DATA,
                                  edgeMap);

            super.doLayout(graph);
            // Cleared after each layout, so the next call needs a fresh setEdgeLengthAttribute.
            this.edgeLengthAttribute = null;

            graph.removeDataProvider(OrganicLayouter.PREFERRED_EDGE_LENGTH_DATA);
            graph.disposeEdgeMap(edgeMap);
            graph.removeDataProvider(OrganicLayouter.NODE_SUBSET_DATA);

            }
}
