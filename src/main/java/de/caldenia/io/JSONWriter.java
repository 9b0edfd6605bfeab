/*
 * Serializes a network's graph as one JSON object with "nodes" and "links" arrays, the shape
 * JSONReader parses. Each node carries its attribute values except "caldenia_internal_id", its
 * center position and, while writeNodeStyle is set, size, fill and border colors and shape. Each
 * edge carries its ends as Node.index() values, its edge attributes and, while writeEdgeStyle is
 * set, its line color. The text is encoded with the platform default charset and flushed, and the
 * stream is left open.
 */
package de.caldenia.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;

public class JSONWriter {
	private boolean writeNodeStyle = true;
	private boolean writeEdgeStyle = true;

	private final OutputStream out;

	private final Network net;
	private static final Logger logger = Logger.getLogger(JSONWriter.class);

	public JSONWriter(OutputStream out, Network net) {
		this.out = out;
		this.net = net;
	}

	/**
	 * Drops alpha and writes two lowercase hex digits per channel; Color(255,128,0) gives
	 * "#ff8000".
	 */
	private static String toHex(Color c) {
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	public void write() throws IOException {
		JSONObject result = new JSONObject();
		JSONArray nodes = new JSONArray();
		JSONArray edges = new JSONArray();
		Graph2D graph = net.getGraph2D();
		Node[] tmp_node = graph.getNodeArray();
		Set<AttributeInterface<Node>> nodeAttributes = net.getNodeAttributeManager().getAttributes();
		for (int i = 0; i < tmp_node.length; i++) {
			Node current = tmp_node[i];
			JSONObject jsonNode = new JSONObject();
			for (AttributeInterface attr : nodeAttributes)
				if (!"caldenia_internal_id".equals(attr.getName()))
					jsonNode.put(attr.getName(), attr.get(current));

			// write Positions
			jsonNode.put("x", graph.getCenterX(current));
			jsonNode.put("y", graph.getCenterY(current));

			// write Node Style with two possible shapes
			if (writeNodeStyle) {
				NodeRealizer realizer = graph.getRealizer(current);
				jsonNode.put("width", realizer.getWidth());
				jsonNode.put("height", realizer.getHeight());
				jsonNode.put("color", toHex(realizer.getFillColor()));
				jsonNode.put("borderColor", toHex(realizer.getLineColor()));
				if (realizer instanceof ShapeNodeRealizer) {
					ShapeNodeRealizer snl = (ShapeNodeRealizer) realizer;
					// A ShapeNodeRealizer's shape is named through the library's shape-type map;
					// any other realizer is written as "Ellipse".
					jsonNode.put("shape", ShapeNodeRealizer.shapeTypeToStringMap().get(snl.getShapeType()).toString());
				} else {
					jsonNode.put("shape", "Ellipse");
				}
			}

			nodes.add(jsonNode);
		}
		for (Edge e : net.getGraph2D().getEdgeArray()) {
			JSONObject jsonEdge = new JSONObject();
			// Ends are written as numbers under "source" and "target", the keys JSONReader checks
			// for before guessing, so it reads them as positions in the nodes array.
			jsonEdge.put("source", e.source().index());
			jsonEdge.put("target", e.target().index());

			for (AttributeInterface attr : net.getEdgeAttributeManager().getAttributes()) {
				if (!"caldenia_internal_id".equals(attr.getName()))
					jsonEdge.put(attr.getName(), attr.get(e));
			}
			if (writeEdgeStyle) {
				jsonEdge.put("color", toHex(graph.getRealizer(e).getLineColor()));
			}

			edges.add(jsonEdge);
		}
		result.put("nodes", nodes);
		result.put("links", edges);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
		writer.write(result.toJSONString());
		// The flush pushes the buffered text into out; the writer is not closed, so out stays
		// open.
		writer.flush();
	}

	/**
	 * Prints a map holding an array of two small objects as JSON text through json-simple.
	 */
	public static void main(String[] args) {

		Map<String, Object> obj = new HashMap<String, Object>();
		JSONArray dataset = new JSONArray();
		JSONObject data = new JSONObject();
		data.put("name", 2.0);
		dataset.add(data);
		JSONObject data2 = new JSONObject();
		data2.put("id", 4);
		dataset.add(data2);
		obj.put("Hallo", dataset);
		obj.put("name", "Olaf");
		System.out.println(JSONObject.toJSONString(obj));

	}

}
