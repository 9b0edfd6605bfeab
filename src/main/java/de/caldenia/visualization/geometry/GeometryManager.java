/*
 * Applies a fixed sequence of geometric steps to a network's current view: a translation, a
 * rotation, then either a fit-to-view zoom or a scaling, and finally a mirroring. Each step is a
 * layout stage set as the core of one SubgraphLayouter and run by a LayoutExecutor. The map from
 * Helper4Graphs.createSelectionNodeMap stays registered under Layouter.NODE_SCOPE_KEY while the
 * steps run. Options come from setters. setNetwork must be called before every
 * doGeometryVisualization, which clears the network and graph when it ends, and a mediator is
 * needed only for fit-to-view.
 */
package de.caldenia.visualization.geometry;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.view.Zoomer;
import de.caldenia.util.Helper4Graphs;

import java.util.List;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.routing.LayoutExecutor;
import org.calderio.graphml.label.SubgraphLayouter;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

/**
 * Rotation, translation, scaling and mirroring of the complete graph or the selection.
 */
public class GeometryManager {

	private Graph2D graph;
	private boolean center;
	private Network network;
	private double translateX;
	private double translateY;
	private double rotationAngle;
	private boolean bestScaling;
	private double scaleFactor;
	private int mirrorAxis;
	private Mediator mediator;

	public void setNetwork(Network net) {
		this.network = net;
		this.graph = (net == null) ? null : net.getGraph2D();
	}

	public void doGeometryVisualization() {
		// Without setNetwork, or after a previous run, nothing happens.
		if (graph == null) {
			return;
		}
		NodeMap selectedNodes = graph.createNodeMap();
		// The selection map stays registered under Layouter.NODE_SCOPE_KEY only while the steps run; it is removed
		// at the end.
		graph.addDataProvider(Layouter.NODE_SCOPE_KEY, Helper4Graphs.createSelectionNodeMap(graph, true));

		Graph2DView view = graph.getCurrentView();
		view.getVisibleRect();
		Layouter layouter;
		SubgraphLayouter subLayouter = new SubgraphLayouter();
		LayoutExecutor run = new LayoutExecutor((byte) 1);

		// Centring replaces the translation from setTranslation; translateX and translateY are
		// then ignored.
		if (center) {
			Point centerOfGraph = getNewGraphCenter();
			if (centerOfGraph != null) {
				// Offset that moves the bounding-box centre onto the point from view.getCenter(); a centre
				// of (100,50) and a point of (0,0) give (-100,-50).
				double deltaX = view.getCenter().getX() - centerOfGraph.getX();
				double deltaY = view.getCenter().getY() - centerOfGraph.getY();
				layouter = new GraphTranslater(deltaX, deltaY);
			} else {
				layouter = new GraphTranslater(0, 0);
			}
		} else {
			layouter = new GraphTranslater(translateX, translateY);
		}

		// translate
		subLayouter.setCoreLayouter(layouter);
		run.execute(view, subLayouter);

		// rotate
		subLayouter.setCoreLayouter(new GraphRotater(rotationAngle));
		run.execute(view, subLayouter);

		// fit to view
		if (bestScaling) {
			Zoomer zoomer = new Zoomer(mediator.getWindow());
			zoomer.setActiveView(view);
			zoomer.doFitContent();
		} else {
			subLayouter.setCoreLayouter(new GraphScaler(scaleFactor));
			run.execute(view, subLayouter);
		}

		// mirror
		subLayouter.setCoreLayouter(new GraphMirrorer(mirrorAxis));
		run.execute(view, subLayouter);


		// clean up
		graph.removeDataProvider(Layouter.NODE_SCOPE_KEY);
		graph.disposeNodeMap(selectedNodes);
		this.network = null;
		this.graph = null;
	}

	/**
	 * Centre of the bounding box of the selected nodes' centre points, or of all nodes when none
	 * is selected; node sizes do not count. Centres with x of 0 and 100 and y of 0 and 50 give
	 * (50, 25).
	 */
	private Point getNewGraphCenter() {

		List nodes = network.getNodeAttributeManager().getSelectedItems();
		if (nodes.isEmpty()) {
			nodes = network.getNodeAttributeManager().getAllItems();
		}

		double min_x = Double.MAX_VALUE;
		double min_y = Double.MAX_VALUE;
		double max_x = -Double.MAX_VALUE;
		double max_y = -Double.MAX_VALUE;

		for (Node n : (List<Node>) nodes) {
			if (graph.getCenter(n).getX() < min_x) {
				min_x = graph.getCenter(n).getX();
			}
			if (graph.getCenter(n).getY() < min_y) {
				min_y = graph.getCenter(n).getY();
			}
			if (graph.getCenter(n).getX() > max_x) {
				max_x = graph.getCenter(n).getX();
			}
			if (graph.getCenter(n).getY() > max_y) {
				max_y = graph.getCenter(n).getY();
			}
		}

		// compute new center
		return new Point(min_x + (max_x - min_x) / 2, min_y + (max_y - min_y) / 2);

	}

	public void setCenter(boolean center) {
		this.center = center;
	}

	public void setTranslation(double x, double y) {
		this.translateX = x;
		this.translateY = y;
	}

	public void setRotate(double angle) {
		this.rotationAngle = angle;
	}

	public void setFitToView(boolean fitToView) {
		this.bestScaling = fitToView;
	}

	public void setScaleFactor(double factor) {
		this.scaleFactor = factor;
	}

	/**
	 * Passed unchanged to GraphMirrorer, which hands it to GraphTransformer.setOperation.
	 */
	public void setMirror(int axis) {
		this.mirrorAxis = axis;
	}

	public void setMediator(Mediator med) {
		this.mediator = med;
	}
}
