/*
 * Three hooks, each given the mutable list of node positions of a layout.
 */
package de.caldenia.visualization.layout.stress;

import java.util.List;

public interface Projector {

	public void preProjection(List<P2D> layout);

	public void intermidiateProjection(List<P2D> layout);

	public void postProjection(List<P2D> layout);

}
