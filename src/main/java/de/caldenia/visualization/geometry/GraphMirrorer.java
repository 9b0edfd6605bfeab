/*
 * Layout stage that hands all work to one GraphTransformer: the constructor's int goes straight to
 * setOperation, the core layouter is stored on the transformer, and doLayout runs the
 * transformer's doLayoutCore.
 */
package de.caldenia.visualization.geometry;

import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.J.GraphTransformer;

public class GraphMirrorer implements LayoutStage {

	private GraphTransformer transformer = new GraphTransformer();

	public GraphMirrorer(int mirrorAxis) {
		transformer.setOperation(mirrorAxis);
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
