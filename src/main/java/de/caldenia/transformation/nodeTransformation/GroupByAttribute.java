package de.caldenia.transformation.nodeTransformation;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.transformation.TransformationAlgorithm;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Groups the nodes of a network by the values of an attribute. Subclasses
 * decide how the GroupNodes are created; flat grouping is implemented in
 * {@link GroupByAttributeFlat}.
 * 
 * */
public abstract class GroupByAttribute extends TransformationAlgorithm {

	/**
	 * The attribute by which the grouping will be created
	 */
	protected AttributeInterface<Node> m_sourceAttribute;
	
	/**
	 * Holds each group node's name. It stays null until doCreateGroupNodes has run.
	 */
	protected NodeMap groupNodeName;
	
	public NodeMap getGroupNodeName() {
		return groupNodeName;
	}

	public void setAttribute(AttributeInterface<Node> attr) {
		m_sourceAttribute = attr;
	}

	/**
	 * Deletes all existing GroupNodes and groups the nodes by the values
	 * given by the attribute
	 * 
	 * */
	@Override
	protected void doTransformation() {
		// Removing earlier groups first means the result reflects only the current attribute.
		network.deleteAllGroupNodes();
		doCreateGroupNodes(AttributeInterfaceToNodeMap(m_sourceAttribute,
				network), network);
	}
	
	
	public AttributeStructure.AttributeCategory getAttributeCategory() {
		return AttributeStructure.AttributeCategory.All;
	}

	/**
	 * Creates the GroupNodes from the given node values
	 */
	public abstract void doCreateGroupNodes(
			NodeMap groupingByAttributeValue, Network n);

	/**
	 * Converts an AttributeInterface to a NodeMap storing the values in each
	 * Node.
	 */
	private NodeMap AttributeInterfaceToNodeMap(
			AttributeInterface<Node> inputAttribute, Network n) {
		// Values are read before any group node exists, so later group nodes have no entry in this
		// map.
		NodeMap nodeValues = n.getGraph2D().createNodeMap();
		NodeCursor nodes = n.getGraph2D().nodes();
		while (nodes.ok()) {
			Node v = nodes.node();
			Object value = inputAttribute.get(v);
			nodeValues.set(v, value);
			nodes.next();
		}
		return nodeValues;
	}
	
	/**
	 * Saves the names of the group nodes in the given text attribute
	 * 
	 */
	public void setToAttribute(String newAttribute, Network n) {
		NodeMap name = getGroupNodeName();
		AttributeInterface attribute;
		// Nothing is written before grouping has run.
		if (name != null) {
			AttributeManager at = n.getNodeAttributeManager();
			// An existing attribute is reused only if it is Text. Otherwise createAttribute is
			// called with the same name.
			if (at.isAttribute(newAttribute)
					&& ((AttributeInterface) at.getAttribute(newAttribute))
							.getType().equals(AttributeStructure.AttributeType.Text)) {
				attribute = (AttributeInterface) at
						.getAttribute(newAttribute);
			} else {
				attribute = (AttributeInterface) at.createAttribute(
						newAttribute, AttributeStructure.AttributeType.Text);
			}
			// The whole node map is written in one call, and nodes without a group name get no
			// name.
			attribute.set(name);
		}
	}

}
