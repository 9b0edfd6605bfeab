/*
 * Converts between a Graph2D and the LEDA text layout shown below. It uses the enclosing network
 * for link direction and the node realizers for labels and geometry. Writing walks the node and
 * edge arrays once each and numbers nodes from 1 in array order, so node lines, edge lines and the
 * geometry block all follow one node order. Reading takes the header, node section and edge
 * section strictly in sequence through nextLine, then hands the rest of the stream to
 * readNodeInfos for optional positions. An encoder or parser set beforehand replaces plain label
 * text with ';'-joined fields, and is bracketed by start and end calls around the sections.
 */
package de.teltadex.algo.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.serialization.IOHandler;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;

/**
 * Reads and writes graphs in the LEDA graph format (GraphWin files, .gw):
 *
 * <pre>
 * LEDA.GRAPH
 * &lt;node type&gt;
 * &lt;edge type&gt;
 * -1                      (all links directed; -2 undirected; written -1 if any link is directed)
 * &lt;number of nodes&gt;
 * |{node data}|           (one line per node)
 * &lt;number of edges&gt;
 * s t r |{edge data}|     (source and target as 1-based node numbers, r the reversal edge or 0)
 * </pre>
 *
 * A GraphWin part may follow; of it, the node positions are read from the lines after
 * "# node infos" ("x y width height ..." per node, in node order). That part is written with the
 * node geometry only. Lines starting with '#' are comments.
 * <p>
 * Without a parameter encoder/parser the node and edge data are the label texts. With them, the
 * data are the fields of {@link GWParameterEncoder#encode(Node)} and
 * {@link GWParameterParser#parse(Node, String[])}, joined by ';' (a ';', '|' or '\' inside a field is
 * escaped with '\'), and the type strings come from the encoder and go to the parser.
 */
public class GWIOHandler extends IOHandler {

	private static final String HEADER = "LEDA.GRAPH";
	private static final String DEFAULT_TYPE = "string";
	/**
	 * Compared after trimming. The marker itself starts with '#', so nextLine would skip it;
	 * readNodeInfos must read raw lines to find it.
	 */
	private static final String NODE_INFOS = "# node infos";
	/**
	 * One field holding "a;b" travels as a\;b, since ESCAPE shields the separator, '|' and itself.
	 */
	private static final char FIELD_SEPARATOR = ';';
	private static final char ESCAPE = '\\';

	/**
	 * Both stay null unless set, and null means labels are written and read as plain text.
	 */
	private GWParameterParser parameterParser;
	private GWParameterEncoder parameterEncoder;

	public void setParameterParser(GWParameterParser parser) {
		this.parameterParser = parser;
	}

	public void setParameterEncoder(GWParameterEncoder encoder) {
		this.parameterEncoder = encoder;
	}

	@Override
	public String getFileFormatString() {
		return "LEDA GraphWin files";
	}

	@Override
	public String getFileNameExtension() {
		return "gw";
	}

	@Override
	public boolean canRead() {
		return true;
	}

	@Override
	public boolean canWrite() {
		return true;
	}

	@Override
	public void write(Graph2D graph, OutputStream out) throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		// Taken once, so the node lines, the 1-based numbering and the geometry lines all share
		// the same node order.
		Node[] nodes = graph.getNodeArray();
		Edge[] edges = graph.getEdgeArray();
		if (parameterEncoder != null) {
			// The encoder is started before its type strings and encodings are requested, and
			// ended after the last edge line.
			parameterEncoder.start(graph);
		}
		writer.write(HEADER);
		writer.newLine();
		writer.write(parameterEncoder != null ? parameterEncoder.getNodeTypeString() : DEFAULT_TYPE);
		writer.newLine();
		writer.write(parameterEncoder != null ? parameterEncoder.getEdgeTypeString() : DEFAULT_TYPE);
		writer.newLine();
		Network network = DefaultNetwork.getEnclosingNetwork(graph);
		// One directed link is enough for -1, so a graph mixing directed and undirected links is
		// written as directed and comes back with every link directed.
		writer.write(Arrays.stream(edges).anyMatch(network::isDirected) ? "-1" : "-2");
		writer.newLine();
		writer.write(String.valueOf(nodes.length));
		writer.newLine();
		for (Node node : nodes) {
			// With an encoder the line holds its escaped, joined fields; otherwise it holds the
			// escaped label, where a null label becomes empty.
			String data = parameterEncoder != null ? joinFields(parameterEncoder.encode(node))
					: escape(graph.getRealizer(node).getLabelText());
			writer.write("|{" + data + "}|");
			writer.newLine();
		}
		// Numbers start at 1 in getNodeArray order, matching the node lines above; the third node
		// in the array appears as 3 in edge lines.
		Map<Node, Integer> numbers = new HashMap<>();
		for (Node node : nodes) {
			numbers.put(node, numbers.size() + 1);
		}
		writer.write(String.valueOf(edges.length));
		writer.newLine();
		for (Edge edge : edges) {
			String data = parameterEncoder != null ? joinFields(parameterEncoder.encode(edge))
					: escape(graph.getRealizer(edge).getLabelText());
			// The reversal edge is always written as 0, and the reader ignores that column.
			writer.write(numbers.get(edge.source()) + " " + numbers.get(edge.target()) + " 0 |{" + data + "}|");
			writer.newLine();
		}
		if (parameterEncoder != null) {
			parameterEncoder.end();
		}
		// The GraphWin part holds only the version line and the node geometry, which readNodeInfos
		// later finds by the NODE_INFOS marker.
		writer.write("# version string");
		writer.newLine();
		writer.write("GraphWin 1.4");
		writer.newLine();
		writer.write(NODE_INFOS);
		writer.newLine();
		for (Node node : nodes) {
			NodeRealizer r = graph.getRealizer(node);
			// Locale.ROOT keeps '.' as the decimal separator, which Double.parseDouble expects
			// when the file is read back.
			writer.write(String.format(Locale.ROOT, "%f %f %f %f", r.getCenterX(), r.getCenterY(), r.getWidth(),
					r.getHeight()));
			writer.newLine();
		}
		// The writer is flushed but not closed, so closing the stream stays with the caller.
		writer.flush();
	}

	@Override
	public void read(Graph2D graph, InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		// nextLine skips blank and '#' lines, so the header need not be the first physical line.
		if (!HEADER.equals(nextLine(reader))) {
			throw new IOException("not a LEDA graph: missing " + HEADER);
		}
		String nodeType = nextLine(reader);
		String edgeType = nextLine(reader);
		String line = nextLine(reader);
		// Anything but -2 counts as directed, including a count line in a file that has no
		// direction line.
		boolean directed = !line.equals("-2");
		// The line is consumed only if it is a direction marker; otherwise it is already the node
		// count.
		if (line.equals("-1") || line.equals("-2")) {
			line = nextLine(reader);
		}
		int nodeCount = parseCount(line);
		if (parameterParser != null) {
			// The parser gets both type strings before start, and end is called only after the
			// last edge line.
			parameterParser.setNodeTypeString(nodeType);
			parameterParser.setEdgeTypeString(edgeType);
			parameterParser.start(graph);
		}
		List<Node> nodes = new ArrayList<>(nodeCount);
		for (int i = 0; i < nodeCount; i++) {
			// A node line without |{ and }| is taken whole as data (see dataOf).
			String data = dataOf(nextLine(reader));
			Node node = graph.createNode();
			nodes.add(node);
			if (parameterParser != null) {
				parameterParser.parse(node, splitFields(data));
			} else if (!data.isEmpty()) {
				graph.getRealizer(node).setLabelText(unescape(data));
			}
		}
		int edgeCount = parseCount(nextLine(reader));
		for (int i = 0; i < edgeCount; i++) {
			line = nextLine(reader);
			// Limit 3 keeps source and target apart and leaves the reversal column plus data
			// together in ends[2], which is unused. For example, "2 5 0 |{x}|" splits into "2",
			// "5" and "0 |{x}|".
			String[] ends = line.trim().split("\\s+", 3);
			if (ends.length < 2) {
				throw new IOException("malformed edge line: " + line);
			}
			Node source = nodeAt(nodes, ends[0]);
			Node target = nodeAt(nodes, ends[1]);
			Edge edge = graph.createEdge(source, target);
			// Every link read gets the single direction flag from the header.
			DefaultNetwork.getEnclosingNetwork(graph).setDirected(edge, directed);
			// Data starts at the first |{. A line without it gives empty data, which a parser
			// receives as one empty field.
			String data = line.contains("|{") ? dataOf(line.substring(line.indexOf("|{"))) : "";
			if (parameterParser != null) {
				parameterParser.parse(edge, splitFields(data));
			} else if (!data.isEmpty()) {
				graph.getRealizer(edge).setLabelText(unescape(data));
			}
		}
		if (parameterParser != null) {
			parameterParser.end();
		}
		// Geometry is applied after all nodes exist, in the order they were created.
		readNodeInfos(reader, graph, nodes);
	}

	/** Reads the node geometry of a GraphWin part, if there is one. */
	private static void readNodeInfos(BufferedReader reader, Graph2D graph, List<Node> nodes) throws IOException {
		String line;
		// Skips everything up to the marker. If the marker is missing, line ends as null and the
		// loop below does not run.
		while ((line = reader.readLine()) != null && !line.trim().equals(NODE_INFOS)) {
		}
		// The i-th geometry line belongs to the i-th node read. Reading stops at the node count,
		// at end of stream, at a '#' line or at an unparsable number, and any later nodes keep
		// their created geometry.
		for (int i = 0; line != null && i < nodes.size(); i++) {
			line = reader.readLine();
			if (line == null || line.trim().startsWith("#")) {
				return;
			}
			String[] values = line.trim().split("\\s+");
			try {
				NodeRealizer r = graph.getRealizer(nodes.get(i));
				// Size is set before center, so the center from the file is the last position
				// applied. A line with two or three values moves the node without resizing it.
				if (values.length >= 4) {
					r.setSize(Double.parseDouble(values[2]), Double.parseDouble(values[3]));
				}
				if (values.length >= 2) {
					r.setCenter(Double.parseDouble(values[0]), Double.parseDouble(values[1]));
				}
			} catch (NumberFormatException e) {
				return;
			}
		}
	}

	private static Node nodeAt(List<Node> nodes, String number) throws IOException {
		try {
			// File numbers are 1-based, so "1" is nodes.get(0). "0", a number above the node count
			// or a non-number becomes an IOException.
			return nodes.get(Integer.parseInt(number) - 1);
		} catch (NumberFormatException | IndexOutOfBoundsException e) {
			throw new IOException("no node " + number + " in LEDA graph", e);
		}
	}

	private static int parseCount(String line) throws IOException {
		try {
			// The line is trimmed first, so " 4 " gives 4; anything unparsable becomes an
			// IOException naming the line.
			return Integer.parseInt(line.trim());
		} catch (NumberFormatException e) {
			throw new IOException("number expected in LEDA graph, found: " + line, e);
		}
	}

	/** The next line that is neither empty nor a comment. */
	private static String nextLine(BufferedReader reader) throws IOException {
		String line;
		do {
			line = reader.readLine();
			if (line == null) {
				throw new IOException("unexpected end of LEDA graph");
			}
			// Lines come back trimmed, so callers compare them directly with HEADER and "-1".
			line = line.trim();
		} while (line.isEmpty() || line.startsWith("#"));
		return line;
	}

	/** The text between "|{" and "}|" (still escaped); the whole text if these are missing. */
	private static String dataOf(String text) {
		int start = text.indexOf("|{");
		int end = text.lastIndexOf("}|");
		// }| must start at least two characters after |{. For "|{}|", start is 0 and end is 2,
		// giving the empty string, while "|{x" returns the whole text.
		if (start < 0 || end < start + 2) {
			return text;
		}
		return text.substring(start + 2, end);
	}

	/**
	 * Inverse of splitFields: ["x;y", "z"] becomes x\;y;z.
	 */
	private static String joinFields(String[] fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append(FIELD_SEPARATOR);
			}
			sb.append(escape(fields[i]));
		}
		return sb.toString();
	}

	private static String[] splitFields(String data) {
		List<String> fields = new ArrayList<>();
		StringBuilder field = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			// An escaped character is copied and never splits a field. A lone escape at the end is
			// kept as a literal.
			if (c == ESCAPE && i + 1 < data.length()) {
				field.append(data.charAt(++i));
			} else if (c == FIELD_SEPARATOR) {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		// The last field is always added, so empty data yields one empty field, and "a;" yields
		// "a" plus an empty field.
		fields.add(field.toString());
		return fields.toArray(new String[fields.size()]);
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Escaping '|' keeps |{ and }| out of the data, so dataOf finds the real delimiters.
			if (c == ESCAPE || c == FIELD_SEPARATOR || c == '|') {
				sb.append(ESCAPE);
			}
			// Line breaks become spaces because every node or edge record must stay on one line.
			sb.append(c == '\n' || c == '\r' ? ' ' : c);
		}
		return sb.toString();
	}

	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each escape is dropped and the next character kept, so a\|b becomes a|b.
			sb.append(c == ESCAPE && i + 1 < s.length() ? s.charAt(++i) : c);
		}
		return sb.toString();
	}
}
