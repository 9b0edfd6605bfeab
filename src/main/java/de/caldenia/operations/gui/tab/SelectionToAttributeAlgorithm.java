/*
 * Marks the current selection with a new binary attribute: for the edge scope it marks the
 * selected edges, for the node scope the selected nodes, and any other scope throws. The attribute
 * name must be set through setAttributeName before the transformation runs.
 */
package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.transformation.TransformationAlgorithm;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.NodeCursor;

/**
 * Creates a binary attribute for a selection.
 * 
 * 
 */
public class SelectionToAttributeAlgorithm extends TransformationAlgorithm {

	private final AttributeScope scope;
	/**
	 * Holds the name of the attribute to create; it stays null until setAttributeName is called.
	 */
	String attrName;

	/**
	 * sets the attribute name
	 * 
	 * @param attrName
	 *            the attribute name
	 */
	public void setAttributeName(String attrName) {
		this.attrName = attrName;
	}

	/**
	 * 
	 * @param scope
	 *            the scope of the selected items
	 */
	public SelectionToAttributeAlgorithm(AttributeScope scope) {
		this.scope = scope;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doTransformation() {
		// The attribute is created before the selection is walked, so it exists even when nothing
		// of that scope is selected.
		switch (scope) {
		case EDGE:
			AttributeInterface edgeAttribute = (AttributeInterface) network
					.getEdgeAttributeManager().createAttribute(attrName,
							AttributeStructure.AttributeType.Binary);
			EdgeCursor ec = network.getGraph2D().selectedEdges();
			while (ec.ok()) {
				// Only selected edges are set to true; the cursor is advanced explicitly with next
				// until ok returns false.
				edgeAttribute.set(ec.edge(), true);
				ec.next();
			}
			break;
		case NODE:
			AttributeInterface nodeAttribute = (AttributeInterface) network
					.getNodeAttributeManager().createAttribute(attrName,
							AttributeStructure.AttributeType.Binary);
			NodeCursor nc = network.getGraph2D().selectedNodes();
			while (nc.ok()) {
				nodeAttribute.set(nc.node(), true);
				nc.next();
			}
			break;
		// Dyad and any other scope have no selection to read, so they are rejected with the
		// scope's name as the message.
		default:
			throw new IllegalArgumentException(scope.name());
		}
	}

}
