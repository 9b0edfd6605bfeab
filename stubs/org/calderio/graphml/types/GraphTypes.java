// Stand-in for the missing graph library: tests on what a layout graph carries, written from its
// caller (frame.FrameLayouter).
package org.calderio.graphml.types;

import org.calderio.graphml.grid.GridInfo;
import org.calderio.graphml.label.LayoutGraph;

public final class GraphTypes {

	private GraphTypes() {
	}

	/** Whether the graph carries a grid (rows and columns) that layouters can use. */
	public static boolean supportsGrid(LayoutGraph graph) {
		return GridInfo.of(graph) != null;
	}
}
