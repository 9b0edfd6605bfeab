/*
 * Parses a graph section and applies the results to the Network when the section ends. Edge
 * parsers register edges without their own direction through addDefaultDirectionEdge, and end()
 * marks them directed if the graph is "directed". For the network's own Graph2D, end() also
 * chooses label attributes and stores the remaining graph keys as network attributes. Node and
 * edge parsers set hasCoordinates directly, and callers read it through hasCoordinates().
 */
package de.caldenia.io.gml;

import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.codec.FolderGraphParser;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.P.Graph2D;

public class ExtendedHierarchicGraphParser extends FolderGraphParser {

	private static final List<String> SKIPPED_ATTRIBUTES = Arrays.asList("directed", "hierarchic");
	private final Network net;
	/**
	 * Package-visible so the edge and node parsers can set it. begin() does not reset it, so once
	 * true it stays true for this parser instance.
	 */
	boolean hasCoordinates = false;
	private List<Edge> defaultDirectionEdges = new ArrayList<Edge>(); 
	
	public ExtendedHierarchicGraphParser(Network net, Graph2D graph) {
		super(graph);
		this.net = net;
	}

	@Override
	public void begin() {	
		super.begin();		
		// Cleared at each graph start so edges queued in an earlier section do not receive this
		// graph's direction.
		defaultDirectionEdges.clear();
	}

	@Override
	public void end() {
		super.end();
		// Queued edges are only ever switched to directed here; when the graph is not directed
		// they are left as they are.
		if (getBoolean("directed")) {
			for (Edge edge : defaultDirectionEdges) {
				net.setDirected(edge, true);
			}
		}
		// A reference comparison: labels and network attributes are set only when this parser
		// fills the network's own Graph2D instance.
		if (net.getGraph2D() == graph) {
			AttributeManager nodeManager = net.getNodeAttributeManager();
			// Node labels prefer "label" and fall back to "id"; edges only use "label".
			if (nodeManager.isAttribute("label")) {
				nodeManager.setLabelAttribute("label");
			} else if (nodeManager.isAttribute("id")) {
				nodeManager.setLabelAttribute("id");
			}
			AttributeManager edgeManager = net.getEdgeAttributeManager();
			if (edgeManager.isAttribute("label")) {
				edgeManager.setLabelAttribute("label");
			}

			AttributeStructureManager attrManager = net.getNetworkAttributeManager(); 

			for (Map.Entry entry : (Set<Map.Entry>) getAttributes().entrySet()) {
				String key = (String) entry.getKey();
				if (key == null || SKIPPED_ATTRIBUTES.contains(key)) {
					// skip these here altogether
					continue;
				}
				Object o = entry.getValue();
				@SuppressWarnings("unchecked")
				NetworkAttribute attr = (NetworkAttribute) attrManager.getAttribute(key);
				// Same type inference as for edges: a graph key weight=3 creates an Integer
				// network attribute, and 0.5 creates a Decimal one.
				if (attr == null) {
					AttributeStructure.AttributeType type = AttributeStructure.AttributeType.Text;
					if (o instanceof Number) {
						type = AttributeStructure.AttributeType.Decimal;
					}
					if (o instanceof Integer) {
						type = AttributeStructure.AttributeType.Integer;
					}
					attr = (NetworkAttribute) attrManager.createAttribute(key, type);
				}
				attr.set(o);
			}

		}
	}
	
	public boolean hasCoordinates() {
		return hasCoordinates;
	}
	
	public void addDefaultDirectionEdge(Edge edge) {
		defaultDirectionEdges.add(edge);
	}


}
