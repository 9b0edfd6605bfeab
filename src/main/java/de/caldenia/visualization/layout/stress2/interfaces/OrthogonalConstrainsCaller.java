/*
 * Declares what a caller reports for per-axis ordering constraints: whether X or Y ordering is
 * held, its type, the node attribute giving the order, and the selected nodes.
 */
package de.caldenia.visualization.layout.stress2.interfaces;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.visualization.layout.stress2.manager.OrthogonalOrderingManager.ORTHOGONAL_TYPE;

import org.calderio.graphml.h.Node;

public interface OrthogonalConstrainsCaller {

	public boolean hasXOrdering();

	public boolean hasYOrdering();

	public ORTHOGONAL_TYPE getXType();

	public ORTHOGONAL_TYPE getYType();

	public AttributeInterface<Node> getXOrderingInterface();

	public AttributeInterface<Node> getYOrderingInterface();

	public Node[] getSelectedXNodes();

	public Node[] getSelectedYNodes();

}
