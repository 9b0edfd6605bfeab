/*
 * Encodes a graph in a fixed order. It first picks the majority edge direction and writes it, then
 * writes network attributes for the root graph, then node sections and edge sections through the
 * configured encoders. The chosen direction stays in a field. ExtendedHierarchyEdgeObjectEncoder
 * reads that field through isEdgeDefaultDirected() while the edges are encoded, so edges write
 * "directed" only where they differ from it.
 */
package de.caldenia.io.gml;

import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Network;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.codec.Encoder;
import org.calderio.graphml.codec.GmlWriter;
import org.calderio.graphml.codec.GraphEncoder;
import org.calderio.graphml.P.Graph2D;

public class ExtendedGraphObjectEncoder extends GraphEncoder {

	private final Network net;
	/**
	 * These names are used as graph keys; a network attribute with one of these names is written
	 * under a numbered name so it does not clash.
	 */
	private static final List<String> DENIED_KEYS = Arrays.asList("directed", "hierarchic");
	private boolean defaultDirected;

	public ExtendedGraphObjectEncoder(Network net) {
		this.net = net;
	}

	public ExtendedGraphObjectEncoder(Network net, Encoder nodeEncoder, Encoder edgeEncoder) {
		super(nodeEncoder, edgeEncoder);
		this.net = net;
	}

	@Override
	public void encode(Object graph, GmlWriter gmlWriter) throws IOException {
		Graph2D g2d = (Graph2D) graph;
		
		int directed = 0;
		int undirected = 0;
		for (EdgeCursor ec = g2d.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			if (net.isDirected(edge)) {
				directed++;
			} else {
				undirected++;
			}
		}
		// A tie counts as undirected, including a graph with no edges: 3 directed against 3
		// undirected gives false, and no "directed" key is written.
		defaultDirected = directed > undirected; 
		if (defaultDirected) {
			gmlWriter.addAttribute("directed", true);
		}
		
		if (gmlWriter.getLevel() == 1) {
			// only for the root graph
			AttributeStructureManager attributeManager = net
					.getNetworkAttributeManager();
			for (NetworkAttribute attribute : (Set<NetworkAttribute>) attributeManager.getAttributes()) {
				if (attribute.isList()) {
					continue;
				}

				String key = attribute.getName();
				if (DENIED_KEYS.contains(key)) {
					// Picks the first unused suffix starting at 2: "directed" becomes "directed3"
					// if "directed2" is already an attribute.
					int i = 2;
					while (attributeManager.isAttribute(key + i)) {
						i++;
					}
					key = key + i;	
				}
				

				Object value = attribute.get();
				gmlWriter.addAttribute(key, value);
			}
		}
		Encoder nodeEncoder = getNodeEncoder();
		if (nodeEncoder != null) {
			for (NodeCursor nc = g2d.nodes(); nc.ok(); nc.next()) {
				Node node = nc.node();
				gmlWriter.beginSection("node");
				nodeEncoder.encode(node, gmlWriter);
				gmlWriter.endSection();
			}
		}
		Encoder edgeEncoder = getEdgeEncoder();
		if (edgeEncoder != null) {
			for (EdgeCursor ec = g2d.edges(); ec.ok(); ec.next()) {
				Edge edge = ec.edge();
				gmlWriter.beginSection("edge");
				edgeEncoder.encode(edge, gmlWriter);
				gmlWriter.endSection();			
			}
		}
	}

	/**
	 * Holds the value from the most recent encode call, so it is only meaningful while or after
	 * that graph is encoded.
	 */
	boolean isEdgeDefaultDirected() {
		return defaultDirected;
	}

}
