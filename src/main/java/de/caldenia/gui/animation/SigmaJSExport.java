/*
 * Writes one self-contained HTML page that shows a list of networks with Sigma.js. doExport emits
 * a header, then two scripts copied from the classpath, then a script that sets the network count
 * and a JSON string built by writeJSON, then a bundled HTML snippet, then the closing tags. The
 * JSON holds one node list and one edge list, taken from the first network. Each node also carries
 * its position, color and size in every network, so the page can move between the networks.
 */
package de.caldenia.gui.animation;

import de.caldenia.base.Network;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;

public class SigmaJSExport {
	public static void doExport(List<Network> networks, File file) {
		File outFile;
		String fileName = file.getPath();
		// A name that already ends in ".html" is kept as it is, so "net" becomes "net.html".
		if (!fileName.endsWith(".html")) {
			fileName = fileName + ".html";
		}
		outFile = new File(fileName);
		if (!outFile.exists()) {
			try {
				outFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		BufferedWriter out; 
		String header;
		String tail;
		try {
			out = new BufferedWriter(new FileWriter(outFile));

			header = "<!DOCTYPE html>\n<html><head></head><body>";
			tail = "</body></html>";

		} catch (IOException e) {
			e.printStackTrace();
			return;
		}


		try {
			out.write(header);
			out.write("<script>");
			// The minified libraries are copied into the inline script, so the page needs no
			// external script files.
			InputStream sigmaJS = SVGAnimation.class.getResource("/de/caldenia/gui/animation/sigma.min.js").openStream();
			IOUtils.copy(sigmaJS, out);
			sigmaJS.close();
			InputStream animateJS = SVGAnimation.class.getResource("/de/caldenia/gui/animation/sigma.plugins.animate.min.js").openStream();
			IOUtils.copy(animateJS, out);
			animateJS.close();
			
			out.write("</script>\n<script>");
			
			// The JSON is written between double quotes, so it reaches the page as a JavaScript
			// string literal in netString.
			out.write("var stop = "+networks.size()+"; var netString = \"");
			writeJSON(networks, out);
			out.write("\";\n</script>");
			InputStream snippet = SVGAnimation.class.getResource("/de/caldenia/gui/animation/sigmaSnippet.html").openStream();
			IOUtils.copy(snippet, out);
			snippet.close();
			out.write(tail);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writeJSON(List<Network> networks, Writer out) {
		// At least one network is needed, and each graph needs a node at every index used by the
		// first graph, because nodes are matched by index, not by identity.
		Graph2D[] graphs = new Graph2D[networks.size()];
		Node[][] nodeLists = new Node[graphs.length][];
		for (int i = 0; i < networks.size(); i++ ) {
			graphs[i] = networks.get(i).getGraph2D();
			nodeLists[i] = graphs[i].getNodeArray();
		}
		Graph2D graph = graphs[0];


		Node[] nodeList = graph.getNodeArray();

		try {
			JSONObject jsonO = new JSONObject();
			JSONArray nodeArray00 = new JSONArray();
			JSONArray edgeArray00 = new JSONArray();
			for (Node n : nodeList) {

				JSONObject node = new JSONObject();
				NodeRealizer nrm = graph.getRealizer(n);
				Color col = nrm.getFillColor();

				node.put("id", String.valueOf(n.index()));
				node.put("label", n.index());
				node.put("color", colorToHex(col));

				// Size is the sum of width and height divided by ten, so a 30 by 30 node gets 6.0.
				node.put("size", (nrm.getWidth()+nrm.getHeight())/10.);
				node.put("x", graph.getCenterX(n));
				node.put("y", graph.getCenterY(n));
				// Suffixes start at 1, so x_1 and y_1 repeat the unsuffixed values from graph 0.
				for (int i=0; i < graphs.length; i++ ) {
					Node n2 = nodeLists[i][n.index()];
					NodeRealizer nrm2 = graphs[i].getRealizer(n2);
					node.put("x_"+(i+1), graphs[i].getCenterX(n2));
					node.put("y_"+(i+1), graphs[i].getCenterY(n2));
					node.put("color_"+(i+1), colorToHex(nrm2.getFillColor()));
					node.put("size_"+(i+1), (nrm2.getWidth()+nrm2.getHeight())/10.);
				}
				nodeArray00.add(node);
			}


			EdgeCursor ec = graph.edges();

			for (;ec.ok(); ec.next()) {
				Edge e = ec.edge();

				JSONObject edge = new JSONObject();
				edge.put("id", String.valueOf(e.index()));
				edge.put("source", String.valueOf(e.source().index()));
				edge.put("target", String.valueOf(e.target().index()));
				edgeArray00.add(edge);
			}


			jsonO.put("nodes", nodeArray00);
			jsonO.put("edges", edgeArray00);
			// escape turns quotes and backslashes into escape sequences, so the JSON can sit
			// inside the quoted literal.
			out.write(JSONObject.escape(jsonO.toJSONString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Alpha is dropped, so Color(255, 128, 0) becomes "#ff8000".
	 */
	private static String colorToHex(Color col) {
		return String.format("#%02x%02x%02x", col.getRed(), col.getGreen(), col.getBlue());
	}

}
