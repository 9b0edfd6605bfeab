package de.caldenia.visualization.geometry;

import org.calderio.graphml.J.a;
import org.calderio.graphml.label.Q;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.X;

/**
 * Wraps a transformer configured with the mirror axis; it accepts any graph.
 */
public class GraphMirrorer implements LayoutStage {

	private a transformer = new a();

	/**
	 * The axis value is passed through unchecked.
	 */
	public GraphMirrorer(int mirrorAxis) {
		transformer.a(mirrorAxis);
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

	public void doLayout(Q graph) {
		transformer.doLayoutCore(graph);
	}
}
