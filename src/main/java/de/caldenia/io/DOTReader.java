/*
 * Parses DOT text in two phases. First the text is split into tokens and walked by recursive
 * descent, with tokens and pos as a shared cursor. This fills nodes (ID to attributes, in
 * first-appearance order) and the parallel lists edges and edgeAttributes. Then buildNetwork
 * creates the attributes, nodes and edges in the network and applies geometry and colours. parse
 * must run before getHasLayout means anything, and the collected state is never cleared, so each
 * instance reads one stream.
 */
package de.caldenia.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Reads a graph in the DOT language into a network, the counterpart of the writer in
 * {@link DOTHandler}.
 * <ul>
 * <li>"digraph" makes directed edges, "graph" undirected ones; edge chains (a -> b -> c) make one
 * edge per step; nodes named only in edges are created too.</li>
 * <li>The node IDs go into the node attribute "name".</li>
 * <li>"pos" (points, 72 per inch), "width" and "height" (inches) set the node geometry at 96
 * pixels per inch; "color" ("#rrggbb") sets the fill color of nodes and the line color of edges;
 * "shape" sets the node shape ("none" makes the node transparent).</li>
 * <li>Every other attribute becomes a node or edge attribute, typed Integer or Decimal if all its
 * values are numbers of that kind, Text otherwise.</li>
 * <li>Default attribute statements (node [...], edge [...], graph [...]), graph attributes and
 * subgraph braces are read over; the statements inside subgraphs count as usual.</li>
 * </ul>
 */
public class DOTReader {

	private static final double PIXELS_PER_INCH = 96.0;
	/**
	 * There are 72 points per inch against 96 pixels per inch. A pos in points divided by 0.75
	 * gives pixels, so 72 points become 96 pixels.
	 */
	private static final double POINTS_PER_PIXEL = 0.75;
	private static final String NAME_ATTRIBUTE = "name";

	private final Network net;
	private final InputStream in;

	private List<String> tokens;
	private int pos;
	/**
	 * Set by "digraph". Every edge gets this direction, whether it was written with -> or --.
	 */
	private boolean directed;
	/**
	 * Becomes true once any node has a readable pos.
	 */
	private boolean hasLayout;

	/** node ID -> attributes, in the order of first appearance */
	private final Map<String, Map<String, String>> nodes = new LinkedHashMap<>();
	/**
	 * edges and edgeAttributes share indexes, and all edges of one statement share the same
	 * attribute map object.
	 */
	private final List<String[]> edges = new ArrayList<>();
	private final List<Map<String, String>> edgeAttributes = new ArrayList<>();

	public DOTReader(InputStream in, Network net) {
		this.in = in;
		this.net = net;
	}

	/**
	 * @return whether a node of the file had a position
	 */
	public boolean getHasLayout() {
		return hasLayout;
	}

	public void parse() throws IOException {
		StringBuilder text = new StringBuilder();
		// The whole input is gathered first. Line breaks are kept so that // comments end and
		// backslash-newline continuations inside strings still work.
		try (BufferedReader reader = Helper4IO.createBufferedStreamReader(in)) {
			String line;
			while ((line = reader.readLine()) != null) {
				// lines starting with '#' are preprocessor output and are left out
				if (!line.trim().startsWith("#")) {
					text.append(line).append('\n');
				}
			}
		}
		tokens = tokenize(text.toString());
		pos = 0;
		parseGraph();
		// The network is touched only after the whole file has parsed, so a syntax error leaves it
		// unchanged.
		buildNetwork();
	}

	// ---------------------------------------------------------------- parsing

	private void parseGraph() throws IOException {
		if (peekIs("strict")) {
			// "strict" is read over and has no effect on the result.
			pos++;
		}
		String kind = next();
		if (kind.equalsIgnoreCase("digraph")) {
			directed = true;
		} else if (!kind.equalsIgnoreCase("graph")) {
			throw new IOException("DOT file must start with 'graph' or 'digraph', found " + kind);
		}
		if (!peekIs("{")) {
			pos++; // the graph ID
		}
		expect("{");
		// Tokens after the graph's closing brace are never read.
		parseStatements();
	}

	/** Reads statements up to and including the closing brace of the current block. */
	private void parseStatements() throws IOException {
		while (true) {
			String token = next();
			// Consumes the matching brace and returns to the enclosing block. If the brace is
			// missing, next() throws at the end of input.
			if (token.equals("}")) {
				return;
			}
			if (token.equals(";") || token.equals(",")) {
				continue;
			}
			if (token.equals("{")) {
				// An anonymous block; its statements count like any others.
				parseStatements();
				continue;
			}
			if (token.equalsIgnoreCase("subgraph")) {
				if (!peekIs("{")) {
					pos++; // the subgraph ID
				}
				expect("{");
				parseStatements();
				continue;
			}
			if (token.equalsIgnoreCase("node") || token.equalsIgnoreCase("edge")
					|| token.equalsIgnoreCase("graph")) {
				// Default attribute lists are read and dropped, so they never reach later nodes or
				// edges.
				if (peekIs("[")) {
					parseAttributeList();
				}
				continue;
			}
			// At statement level, an ID followed by = is a graph attribute and is skipped together
			// with its value.
			if (peekIs("=")) {
				// a graph attribute: ID = ID
				pos++;
				next();
				continue;
			}
			parseNodeOrEdge(token);
		}
	}

	private void parseNodeOrEdge(String first) throws IOException {
		List<List<String>> chain = new ArrayList<>();
		chain.add(Collections.singletonList(first));
		skipPort();
		while (peekIs("->") || peekIs("--")) {
			pos++;
			chain.add(nextGroup());
			skipPort();
		}
		Map<String, String> attributes = new LinkedHashMap<>();
		// Several lists merge, and for a repeated key the later value wins.
		while (peekIs("[")) {
			attributes.putAll(parseAttributeList());
		}
		if (chain.size() == 1) {
			// A repeated node statement adds to the node's attributes and overwrites the keys it
			// repeats.
			nodeAttributes(first).putAll(attributes);
			return;
		}
		// Each step joins every ID of one group to every ID of the next. For example, a -> {b c}
		// -> d yields a-b, a-c, b-d and c-d. An empty group yields no edges for its steps.
		for (int i = 0; i + 1 < chain.size(); i++) {
			for (String from : chain.get(i)) {
				for (String to : chain.get(i + 1)) {
					// Registers both ends, so node order follows first appearance and every edge
					// end exists in buildNetwork.
					nodeAttributes(from);
					nodeAttributes(to);
					edges.add(new String[] { from, to });
					edgeAttributes.add(attributes);
				}
			}
		}
	}

	/** An edge end: a node ID, or the node IDs of a braced group. */
	private List<String> nextGroup() throws IOException {
		List<String> group = new ArrayList<>();
		if (!peekIs("{")) {
			group.add(next());
			return group;
		}
		pos++;
		String token;
		// Separators inside the braces are skipped, and each member may carry its own port.
		while (!(token = next()).equals("}")) {
			if (!token.equals(";") && !token.equals(",")) {
				group.add(token);
				skipPort();
			}
		}
		return group;
	}

	/** A node ID may be followed by a port (":port" or ":port:compass"), which is read over. */
	private void skipPort() throws IOException {
		// Loops, so "a:p:n" loses both the port and the compass point.
		while (peekIs(":")) {
			pos++;
			next();
		}
	}

	private Map<String, String> nodeAttributes(String id) {
		return nodes.computeIfAbsent(id, k -> new LinkedHashMap<>());
	}

	private Map<String, String> parseAttributeList() throws IOException {
		expect("[");
		Map<String, String> attributes = new LinkedHashMap<>();
		while (true) {
			// A key without = gets the value "true", which types that attribute as Text.
			String key = next();
			if (key.equals("]")) {
				return attributes;
			}
			if (key.equals(",") || key.equals(";")) {
				continue;
			}
			String value = "true";
			if (peekIs("=")) {
				pos++;
				value = next();
			}
			attributes.put(key, value);
		}
	}

	// ---------------------------------------------------------------- tokens

	private boolean peekIs(String s) {
		// Returns false at the end instead of throwing, so optional tokens can be probed freely;
		// next() is where a truncated file fails.
		return pos < tokens.size() && tokens.get(pos).equals(s);
	}

	private String next() throws IOException {
		if (pos >= tokens.size()) {
			throw new IOException("unexpected end of DOT file");
		}
		return tokens.get(pos++);
	}

	private void expect(String s) throws IOException {
		String token = next();
		if (!token.equals(s)) {
			throw new IOException("expected '" + s + "' in DOT file, found '" + token + "'");
		}
	}

	/**
	 * Splits the text into IDs (plain, quoted with the quotes removed and '\"' unescaped, or HTML
	 * strings with their angle brackets) and the punctuation { } [ ] = ; , : -> --, leaving out
	 * comments. Quoted strings joined by '+' are concatenated.
	 */
	private static List<String> tokenize(String s) throws IOException {
		List<String> result = new ArrayList<>();
		int i = 0;
		int n = s.length();
		boolean concatenate = false;
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '/') {
				while (i < n && s.charAt(i) != '\n') {
					i++;
				}
			} else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
				int end = s.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
			} else if (c == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (i < n && s.charAt(i) != '"') {
					char ch = s.charAt(i);
					// Only backslash-quote is unescaped, and backslash-newline is dropped as a
					// line continuation. Any other backslash stays, so a backslash followed by n
					// keeps both characters.
					if (ch == '\\' && i + 1 < n && (s.charAt(i + 1) == '"' || s.charAt(i + 1) == '\n')) {
						if (s.charAt(i + 1) == '"') {
							sb.append('"');
						}
						i += 2;
					} else {
						sb.append(ch);
						i++;
					}
				}
				if (i >= n) {
					throw new IOException("unterminated string in DOT file");
				}
				i++;
				// A preceding + appends this string to the previous token, so "ab" + "cd" becomes
				// abcd.
				if (concatenate && !result.isEmpty()) {
					result.set(result.size() - 1, result.get(result.size() - 1) + sb);
					concatenate = false;
				} else {
					result.add(sb.toString());
				}
			} else if (c == '+') {
				concatenate = true;
				i++;
			} else if (c == '<') {
				int depth = 0;
				int start = i;
				// Nested angle brackets are counted, so an HTML label ends at its matching >. An
				// unbalanced label runs to the end of the text.
				do {
					if (s.charAt(i) == '<') {
						depth++;
					} else if (s.charAt(i) == '>') {
						depth--;
					}
					i++;
				} while (i < n && depth > 0);
				result.add(s.substring(start, i));
			} else if (c == '-' && i + 1 < n && (s.charAt(i + 1) == '>' || s.charAt(i + 1) == '-')) {
				result.add(s.substring(i, i + 2));
				i += 2;
			} else if ("{}[]=;,:".indexOf(c) >= 0) {
				result.add(String.valueOf(c));
				i++;
			} else {
				int start = i;
				// A plain ID stops at every character that an earlier branch handles, so each pass
				// of the outer loop advances. For example, a->b splits into a, -> and b.
				while (i < n && !Character.isWhitespace(s.charAt(i)) && "{}[]=;,:\"<+".indexOf(s.charAt(i)) < 0
						&& !(s.charAt(i) == '-' && i + 1 < n && (s.charAt(i + 1) == '>' || s.charAt(i + 1) == '-'))
						&& !(s.charAt(i) == '/' && i + 1 < n && (s.charAt(i + 1) == '/' || s.charAt(i + 1) == '*'))) {
					i++;
				}
				result.add(s.substring(start, i));
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- network

	private void buildNetwork() {
		Graph2D graph = net.getGraph2D();
		AttributeManager<Node> nodeManager = net.getNodeAttributeManager();
		AttributeManager<Edge> edgeManager = net.getEdgeAttributeManager();

		List<Map<String, String>> nodeAttributeMaps = new ArrayList<>();
		for (Map.Entry<String, Map<String, String>> entry : nodes.entrySet()) {
			Map<String, String> values = new LinkedHashMap<>();
			// The node ID goes in first. A DOT attribute also called name is dropped, and geometry
			// keys never become attributes.
			values.put(NAME_ATTRIBUTE, entry.getKey());
			for (Map.Entry<String, String> attr : entry.getValue().entrySet()) {
				if (!isNodeGraphics(attr.getKey()) && !attr.getKey().equals(NAME_ATTRIBUTE)) {
					values.put(attr.getKey(), attr.getValue());
				}
			}
			nodeAttributeMaps.add(values);
		}
		List<Map<String, String>> edgeAttributeMaps = new ArrayList<>();
		for (Map<String, String> attributes : edgeAttributes) {
			// Copied, so removing color here keeps it in edgeAttributes, where the line colour is
			// read below. Sibling edges that share the map keep it too.
			Map<String, String> values = new LinkedHashMap<>(attributes);
			values.remove("color");
			edgeAttributeMaps.add(values);
		}
		Map<String, AttributeInterface<Node>> nodeAttrs = createAttributes(nodeManager, nodeAttributeMaps);
		Map<String, AttributeInterface<Edge>> edgeAttrs = createAttributes(edgeManager, edgeAttributeMaps);

		Map<String, Node> idToNode = new HashMap<>();
		int i = 0;
		// Iterates in the same order as the loop above, so index i pairs each node with its value
		// map.
		for (Map.Entry<String, Map<String, String>> entry : nodes.entrySet()) {
			Node node = graph.createNode();
			idToNode.put(entry.getKey(), node);
			setValues(nodeAttrs, node, nodeAttributeMaps.get(i++));
			applyNodeGraphics(graph.getRealizer(node), entry.getValue());
		}
		for (int j = 0; j < edges.size(); j++) {
			String[] ends = edges.get(j);
			// Both ends are always found, because parseNodeOrEdge registered them as nodes.
			Edge edge = net.createEdge(idToNode.get(ends[0]), idToNode.get(ends[1]), directed);
			setValues(edgeAttrs, edge, edgeAttributeMaps.get(j));
			Color color = parseColor(edgeAttributes.get(j).get("color"));
			if (color != null) {
				graph.getRealizer(edge).setLineColor(color);
			}
		}
	}

	private static boolean isNodeGraphics(String key) {
		return key.equals("pos") || key.equals("width") || key.equals("height") || key.equals("color")
				|| key.equals("shape");
	}

	/**
	 * Creates the attributes named in the maps that the manager lacks, typed by their values.
	 */
	private static <T> Map<String, AttributeInterface<T>> createAttributes(AttributeManager<T> manager,
			List<Map<String, String>> valueMaps) {
		Map<String, List<String>> valuesByName = new LinkedHashMap<>();
		for (Map<String, String> values : valueMaps) {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				// All values of a name, across all items, decide its type.
				valuesByName.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).add(entry.getValue());
			}
		}
		Map<String, AttributeInterface<T>> result = new HashMap<>();
		for (Map.Entry<String, List<String>> entry : valuesByName.entrySet()) {
			String name = entry.getKey();
			// An existing attribute keeps its type; the values are still set from strings.
			if (!manager.isAttribute(name)) {
				manager.createAttribute(name, typeOf(entry.getValue()));
			}
			// The result holds every name that appears in the maps, so setValues always finds an
			// attribute.
			result.put(name, manager.getAttribute(name));
		}
		return result;
	}

	private static AttributeStructure.AttributeType typeOf(List<String> values) {
		boolean integers = true;
		boolean decimals = true;
		for (String value : values) {
			// A match has at most nine digits, so it always fits an int: 999999999 is below
			// Integer.MAX_VALUE.
			if (integers && !value.matches("[-+]?\\d{1,9}")) {
				integers = false;
			}
			if (decimals) {
				try {
					Double.parseDouble(value);
				} catch (NumberFormatException e) {
					decimals = false;
				}
			}
		}
		// Integer wins over Decimal. "3" and "-7" give Integer; "1.5" or "1e3" among them give
		// Decimal; any non-number gives Text.
		if (integers) {
			return AttributeStructure.AttributeType.Integer;
		}
		return decimals ? AttributeStructure.AttributeType.Decimal : AttributeStructure.AttributeType.Text;
	}

	private static <T> void setValues(Map<String, AttributeInterface<T>> attributes, T item,
			Map<String, String> values) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			attributes.get(entry.getKey()).set(item, entry.getValue());
		}
	}

	private void applyNodeGraphics(NodeRealizer realizer, Map<String, String> attributes) {
		String width = attributes.get("width");
		String height = attributes.get("height");
		if (width != null || height != null) {
			// Multiplies inches by 96. An unreadable value becomes -1, and the size is left alone.
			// For example, a width of 0.75 alone gives 72 pixels and keeps the current height.
			double w = width != null ? parseDouble(width, -1) * PIXELS_PER_INCH : realizer.getWidth();
			double h = height != null ? parseDouble(height, -1) * PIXELS_PER_INCH : realizer.getHeight();
			if (w > 0 && h > 0) {
				realizer.setSize(w, h);
			}
		}
		String position = attributes.get("pos");
		if (position != null) {
			// The pin mark ! is removed and any third coordinate is ignored, so "36,54!" centres
			// the node at 48, 72.
			String[] xy = position.replace("!", "").split(",");
			if (xy.length >= 2) {
				double x = parseDouble(xy[0], Double.NaN);
				double y = parseDouble(xy[1], Double.NaN);
				if (!Double.isNaN(x) && !Double.isNaN(y)) {
					realizer.setCenter(x / POINTS_PER_PIXEL, y / POINTS_PER_PIXEL);
					hasLayout = true;
				}
			}
		}
		Color color = parseColor(attributes.get("color"));
		if (color != null) {
			realizer.setFillColor(color);
		}
		String shape = attributes.get("shape");
		if (shape != null) {
			// These shapes have no outline in DOT, so the node is made transparent. Other shapes
			// apply only to a ShapeNodeRealizer, and unknown names keep the current shape.
			if (shape.equals("none") || shape.equals("plaintext") || shape.equals("plain")) {
				realizer.setTransparent(true);
			} else if (realizer instanceof ShapeNodeRealizer) {
				Byte type = shapeType(shape);
				if (type != null) {
					((ShapeNodeRealizer) realizer).setShapeType(type);
				}
			}
		}
	}

	/** The DOT shape names of the shape types that {@link DOTHandler} writes. */
	private static Byte shapeType(String shape) {
		switch (shape) {
		case "box":
		case "rect":
		case "rectangle":
		case "square":
			return ShapeNodeRealizer.RECT;
		case "ellipse":
		case "oval":
		case "circle":
			return ShapeNodeRealizer.ELLIPSE;
		case "triangle":
			return ShapeNodeRealizer.TRIANGLE;
		case "trapezium":
			return ShapeNodeRealizer.TRAPEZOID;
		case "parallelogram":
		case "parallelogramm":
			return ShapeNodeRealizer.PARALLELOGRAM;
		case "hexagon":
			return ShapeNodeRealizer.HEXAGON;
		case "octagon":
			return ShapeNodeRealizer.OCTAGON;
		case "box3d":
			return ShapeNodeRealizer.RECT_3D;
		case "diamond":
			return ShapeNodeRealizer.DIAMOND;
		default:
			return null;
		}
	}

	/** "#rrggbb" or "#rrggbbaa"; null for anything else. */
	private static Color parseColor(String value) {
		// Named colours such as red do not match and give null, so they are ignored.
		if (value == null || !value.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")) {
			return null;
		}
		int rgb = Integer.parseInt(value.substring(1, 7), 16);
		if (value.length() == 9) {
			// With eight digits, alpha comes last: "#ff000080" is red with alpha 128.
			return new Color((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff,
					Integer.parseInt(value.substring(7, 9), 16));
		}
		return new Color(rgb);
	}

	private static double parseDouble(String value, double fallback) {
		try {
			// The value is trimmed first, so " 1.5" parses.
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
