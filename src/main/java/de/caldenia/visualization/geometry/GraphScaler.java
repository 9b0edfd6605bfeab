/*
 * Layout stage that scales the graph through a GraphTransformer with setScaleNodeSize(false). The
 * factor is given directly or, when the stage is built from a view, computed once as the best fit
 * of the graph's bounding box into the visible rectangle.
 */
package de.caldenia.visualization.geometry;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.J.GraphTransformer;
import org.calderio.graphml.P.Graph2DView;

public class GraphScaler implements LayoutStage {

	public static double getBestFitScaleFactor(Graph2DView view) {
		Rectangle bounds = view.getGraph2D().getBoundingBox();
		return getBestFitScaleFactor(view.getVisibleRect(), bounds);
	}

	/**
	 * Takes the smaller of the width ratio and the height ratio, with the height reduced by 50 in
	 * the view and padded by 100 in the bounds: a view of 800 x 600 and bounds of 400 x 200 give
	 * min(2, 550 / 300) ≈ 1.83.
	 */
	public static double getBestFitScaleFactor(Rectangle viewRect, Rectangle bounds) {
		double fitFactor = Math.min(viewRect.getWidth() / bounds.getWidth(),
				(viewRect.getHeight() - 50) / (bounds.getHeight() + 100));
		return fitFactor;

	}

	public static double getBestFitScaleFactor(Rectangle viewRect, Rectangle2D bounds) {
		double fitFactor = Math.min(viewRect.getWidth() / bounds.getWidth(),
				(viewRect.getHeight() - 50) / (bounds.getHeight() + 100));
		return fitFactor;
	}

	private final GraphTransformer transformer = new GraphTransformer();

	public GraphScaler(double scaleFactor) {
		transformer.setOperation(3);
		transformer.setScaleNodeSize(false);
		transformer.setScaleFactor(scaleFactor);

	}

	public GraphScaler(Graph2DView view) {
		this(getBestFitScaleFactor(view));
	}

	public Layouter getCoreLayouter() {
		return transformer.getCoreLayouter();
	}

	public void setCoreLayouter(Layouter core) {
		transformer.setCoreLayouter(core);
	}

	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	public void doLayout(LayoutGraph graph) {
		transformer.doLayoutCore(graph);
	}

}
