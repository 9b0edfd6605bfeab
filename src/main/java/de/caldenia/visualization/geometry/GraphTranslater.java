/*
 * Layout stage that shifts the whole layout graph by offsets fixed at construction, using the
 * static GraphTransformer.translate; the no-argument constructor gives a zero shift.
 */
package de.caldenia.visualization.geometry;

import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.J.GraphTransformer;

public class GraphTranslater implements LayoutStage {

	private GraphTransformer transformer = new GraphTransformer();
	/**
	 * Read by doLayout; the transformer field is used only to hold the core layouter.
	 */
	private double x;
	private double y;

	public GraphTranslater() {
		this(0, 0);
	}

	public GraphTranslater(double offsetX, double offsetY) {

		this.x = offsetX;
		this.y = offsetY;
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
		GraphTransformer.translate(graph, x, y);
	}

}
