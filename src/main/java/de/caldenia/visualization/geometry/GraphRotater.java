/*
 * Layout stage that applies a GraphTransformer with a rotation angle. The angle is either fixed at
 * construction or, when a Rectangle is given, worked out on each doLayout by
 * findBestFitRotationAngle for that rectangle's width and height.
 */
package de.caldenia.visualization.geometry;

import java.awt.Rectangle;

import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.J.GraphTransformer;

public class GraphRotater implements LayoutStage {

	private GraphTransformer transformer = new GraphTransformer();
	private Rectangle rectangle;

	public GraphRotater(Rectangle rectangle) {
		transformer.setOperation(2);
		this.rectangle = rectangle;
	}

	public GraphRotater(double angle) {
		// null selects the Rectangle constructor, so doLayout keeps the angle set on the next
		// line.
		this(null);
		transformer.setRotationAngle(angle);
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
		if (rectangle != null) {
			double rot = GraphTransformer.findBestFitRotationAngle(graph, rectangle.getWidth(), rectangle.getHeight());
			// Angles within 1 of 180 become 0: 179.5 turns into 0, while 178 is kept.
			if (Math.abs(rot - 180) < 1) {
				rot = 0;
			}
			transformer.setRotationAngle(rot);
		}

		transformer.doLayoutCore(graph);
	}

}
