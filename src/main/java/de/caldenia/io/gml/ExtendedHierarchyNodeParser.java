/*
 * Parses a node section using ExtendedNodeGraphicsParser for the "graphics" child. It records
 * whether graphics were seen for the current node. In end(), it installs the realizer that parser
 * built, copies every key into node attributes and reports positions. The parent must be an
 * ExtendedHierarchicGraphParser because it is cast to one. A nested graph of that type passes its
 * hasCoordinates flag up to the parent.
 */
package de.caldenia.io.gml;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.util.Map;
import java.util.Set;

import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.codec.ParserFactory;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.codec.FolderGraphParser;
import org.calderio.graphml.codec.NestedGraphParser;
import org.calderio.graphml.codec.BaseParser;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;

/**
 * Node parser that builds caldenia realizers, stores every node key as a node attribute, and reports
 * coordinates to the enclosing graph parser.
 */
public class ExtendedHierarchyNodeParser extends NestedGraphParser {

	private final Network net;
	/**
	 * Reset for every node in begin() and set when the graphics child finishes, so the realizer is
	 * replaced only for nodes that have a graphics section.
	 */
	private boolean hasGraphics = false;
	
	public ExtendedHierarchyNodeParser(Network net, Graph2D graph, Map<?, ?> nodeMap, FolderGraphParser parent, ParserFactory parserFactory) {
		super(graph, nodeMap, parent, parserFactory);
		this.net = net;
		// Registered under "graphics", so this parser also reads the node's "vertices" and
		// "autoResize".
		nodeGraphics = new ExtendedNodeGraphicsParser(graph.getURL());
		addChild("graphics", nodeGraphics);
	}

	@Override
	public void begin() {
		super.begin();
		hasGraphics = false;
	}

	@Override
	public void childFinished(BaseParser baseParser) {
		super.childFinished(baseParser);
		// Coordinates found anywhere inside a nested graph mark the enclosing graph too.
		if (baseParser instanceof ExtendedHierarchicGraphParser) {
			((ExtendedHierarchicGraphParser) parent).hasCoordinates |= ((ExtendedHierarchicGraphParser) baseParser).hasCoordinates;
		} else if (baseParser == nodeGraphics) {
			hasGraphics = true;
		}
	}

	@Override
	public void end() {
		super.end();
		Node node = (Node) getItem();
		HierarchyManager hierarchyManager = graph.getHierarchyManager();
		// Without a hierarchy manager, or without graphics, the base parser's realizer stays.
		// Otherwise group and folder nodes get a group realizer and all other nodes get a shape
		// realizer.
		if (hierarchyManager != null) {
			boolean group = hierarchyManager.isGroupNode(node) || hierarchyManager.isFolderNode(node);
			if (hasGraphics){
				((ExtendedNodeGraphicsParser)nodeGraphics).completeRealizer(group);
				graph.setRealizer(node, (NodeRealizer) nodeGraphics.getItem());
			}
		}		
		AttributeManager nodeManager = net.getNodeAttributeManager();
		for (Map.Entry entry : (Set<Map.Entry>) getAttributes().entrySet()) {
			String key = (String) entry.getKey();
			// Unlike the edge parser, only a null key is skipped, so "label" and "id" become node
			// attributes; ExtendedHierarchicGraphParser then uses them to choose the label
			// attribute.
			if (key == null) {
				// skip these here altogether
				continue;
			}
			Object o = entry.getValue();
			@SuppressWarnings("unchecked")
			Attribute attr = (Attribute) nodeManager.getAttribute(key);
			if (attr == null) {
				AttributeStructure.AttributeType type = AttributeStructure.AttributeType.Text;
				if (o instanceof Number) {
					type = AttributeStructure.AttributeType.Decimal;
				}
				if (o instanceof Integer) {
					type = AttributeStructure.AttributeType.Integer;
				}
				attr = (Attribute) nodeManager.createAttribute(key, type);
			}
			attr.set(node, o);
		}	
		// Positions in either the label graphics or the node graphics mark the graph as having
		// coordinates.
		if (labelGraphics.getAttributes().containsKey("x") || labelGraphics.getAttributes().containsKey("y") 
				|| nodeGraphics.getAttributes().containsKey("x") || nodeGraphics.getAttributes().containsKey("y")) {
			((ExtendedHierarchicGraphParser)parent).hasCoordinates = true;
		}
	}
}
