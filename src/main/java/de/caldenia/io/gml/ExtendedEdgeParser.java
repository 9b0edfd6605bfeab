/*
 * Parses an edge section and copies its data into the Network: direction, confirmation type, and
 * every other key as an edge attribute. It works with ExtendedHierarchicGraphParser. Edges without
 * their own "directed" key are queued there, and that parser applies the graph-level direction
 * when its section ends. The shared hasCoordinates flag is set when a label or the edge realizer
 * carries positions.
 */
package de.caldenia.io.gml;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.codec.EdgeParser;
import org.calderio.graphml.codec.BaseParser;
import org.calderio.graphml.codec.LabelReader;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.P.Graph2D;

public class ExtendedEdgeParser extends EdgeParser {

	/**
	 * These keys are consumed by the base parser or handled explicitly in end(), so they never
	 * become edge attributes.
	 */
	private static final List<String> SKIPPED_ATTRIBUTES = Arrays.asList("source", "target", "directed", "caldeniaConfirmationType");
	private final Network net;
	private final ExtendedHierarchicGraphParser graphParser;

	public ExtendedEdgeParser(Network net, Graph2D graph, Map<?, ?> groupNodes, Map<?, ?> nodeMap, ExtendedHierarchicGraphParser graphParser) {
		super(graph, groupNodes, nodeMap);
		this.net = net;
		this.graphParser = graphParser;
	}

	@Override
	public void childFinished(BaseParser baseParser) {
		super.childFinished(baseParser);
		// A label reader holding x or y means the file stores positions, so the graph parser is
		// told it has coordinates.
		if (baseParser instanceof LabelReader
				&& (baseParser.getAttributes().containsKey("x") || baseParser.getAttributes().containsKey("y"))) {
			graphParser.hasCoordinates = true;
		} 
	}

	@Override
	public void end() {		
		super.end();
		Edge edge = (Edge) getItem();
		AttributeManager edgeManager = net.getEdgeAttributeManager();
		// An explicit key wins; otherwise the edge waits for the graph's "directed" value, which
		// is applied in ExtendedHierarchicGraphParser.end().
		if (getAttributes().containsKey("directed")) {
			net.setDirected(edge, getBoolean("directed"));
		} else {
			graphParser.addDefaultDirectionEdge(edge);
		}
		
		if (getAttributes().containsKey("caldeniaConfirmationType")) {
			net.setConfirmation(edge, getInt("caldeniaConfirmationType"));
		}
		
		for (Map.Entry entry : (Set<Map.Entry>) getAttributes().entrySet()) {
			String key = (String) entry.getKey();
			if (key == null || SKIPPED_ATTRIBUTES.contains(key)) {
				// these are handled above
				continue;
			}
			Object o = entry.getValue();
			@SuppressWarnings("unchecked")
			Attribute attr = (Attribute) edgeManager.getAttribute(key);
			if (key == "label") {
				System.out.println("label attribute");
			}
			// The attribute type comes from the first value seen for a key: 4 gives Integer, 2.5
			// gives Decimal, "abc" gives Text. Integer is checked after Number so it overrides
			// Decimal. Later edges reuse the created attribute whatever their value type.
			if (attr == null) {
				AttributeStructure.AttributeType type = AttributeStructure.AttributeType.Text;
				if (o instanceof Number) {
					type = AttributeStructure.AttributeType.Decimal;
				}
				if (o instanceof Integer) {
					type = AttributeStructure.AttributeType.Integer;
				}
				attr = (Attribute) edgeManager.createAttribute(key, type);
			}
			attr.set(edge, o);			
		}		
		// Bends on the realizer also count as stored geometry.
		if (net.getGraph2D().getRealizer(edge).bendCount() > 0) {
			graphParser.hasCoordinates = true;
		}
	}

}
