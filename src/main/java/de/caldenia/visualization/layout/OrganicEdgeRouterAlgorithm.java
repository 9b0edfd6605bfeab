package de.caldenia.visualization.layout;

import org.calderio.graphml.frame.OrganicEdgeRouter;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.routing.RoutingUtils;
import org.calderio.graphml.undo.UndoGuard;
import org.calderio.graphml.label.BendConverter;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.label.StageChain;
import org.calderio.graphml.layouter.RouteEdgeLayouter;
import org.calderio.graphml.stage.SpacingStage;
import org.calderio.graphml.P.Graph2D;

/**
 * Organic edge router that can optionally be restricted to the selected edges.
 */
public class OrganicEdgeRouterAlgorithm extends OrganicEdgeRouter {

	private boolean selectedEdges;

	public void setSelectedEdgesOnly(boolean selectedEdges) {
		this.selectedEdges = selectedEdges;
	}

	@Override
	public void doLayout(final LayoutGraph graph) {
		Graph2D g2d = (Graph2D) graph;

		// Bends are not used in the routing.
		setUsingBends(false);

		final SpacingStage spacingStage = new SpacingStage(0.0);

		final LayoutStage nodeEnlargementStage = createNodeEnlargementStage();

		// chain of stages that prepare the graph before the edges are routed
		final StageChain chain = new StageChain();
		// a) inflate the nodes to create extra space for edges
		chain.addStage(nodeEnlargementStage);
		// b) convert the bends of the edges
		chain.addStage(new BendConverter());
		// Runs with zero spacing.
		chain.addStage(spacingStage);

		// c) run the stages, then route the edges
		final Layouter inner = new Layouter() {
			@Override
			public void doLayout(final LayoutGraph target) {
				chain.doLayout(target); // triggers a) + b)
				OrganicEdgeRouterAlgorithm.super.doLayout(target); // c)
			}

			@Override
			public boolean canLayout(final LayoutGraph graph) {
				return true;
			}
		};
		// d) wrap the router
		final Layouter ealgo = new RouteEdgeLayouter(inner);

		// All changes of this run happen between begin and end of the guard.
		final UndoGuard guard = new UndoGuard(g2d);
		guard.begin();
		if (selectedEdges) {
			DataProvider selectedEdges = RoutingUtils.selectionFor(g2d);
			// The selection restricts routing only while registered. It is removed afterwards so
			// later runs route all edges.
			g2d.addDataProvider(OrganicEdgeRouter.ROUTE_EDGE_DPKEY, selectedEdges);
			ealgo.doLayout(g2d);
			g2d.removeDataProvider(OrganicEdgeRouter.ROUTE_EDGE_DPKEY);
		} else {
			ealgo.doLayout(g2d);
		}
		guard.end();
	}

}
