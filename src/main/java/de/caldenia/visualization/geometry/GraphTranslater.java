package de.caldenia.visualization.geometry;

import org.calderio.graphml.J.a;
import org.calderio.graphml.label.Q;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.X;

public class GraphTranslater implements LayoutStage {

	private a transformer = new a();
	private double x;
	private double y;

	/**
	 * No shift.
	 */
	public GraphTranslater() {
		this(0, 0);
	}

	public GraphTranslater(double offsetX, double offsetY) {

		this.x = offsetX;
		this.y = offsetY;
	}

	public X getCoreLayouter() {
		return transformer.getCoreLayouter();
	}

	public void setCoreLayouter(X core) {
		transformer.setCoreLayouter(core);
	}

	public boolean canLayout(Q graph) {
		return true;
	}

	/**
	 * Shifts by the stored offsets through static a.c; the transformer field serves only the
	 * core-layouter accessors.
	 */
	public void doLayout(Q graph) {
		a.c(graph, x, y);
	}

}
