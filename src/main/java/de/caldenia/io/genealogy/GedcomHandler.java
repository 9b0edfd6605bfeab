/*
 * Turns a Gedcom family tree into a network in passes. parse collects the individuals, keyed by
 * their @ID@ in file order, and the families. toGraphML writes them as a GraphML document in
 * memory, and the GraphML handler reads that document into the network. placeByGeneration then
 * finds the new nodes again by their gedcomID attribute and sets their centers, so it must run
 * after the GraphML read. Between calls the object keeps nothing but the handler.
 */
package de.caldenia.io.genealogy;

import de.caldenia.base.Network;
import de.caldenia.io.Helper4IO;
import de.caldenia.io.graphml.GraphMLIOHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

/**
 * Reads a family tree in the Gedcom format into a network. Every individual (INDI record) becomes
 * a node with the node attributes "gedcomID", "name" (slashes around the surname removed), "sex",
 * "birth" and "death" (the DATE of BIRT and DEAT). Every family (FAM record) links each parent
 * (HUSB, WIFE) to each child (CHIL) with a directed edge and the two parents with an undirected
 * one; the edge attribute "relation" says "parent" or "partner". The network is built as a GraphML
 * document and read with the given GraphML handler, so attributes, direction and IDs are set the
 * same way as for GraphML files. Then each generation (parents above their children) is placed on
 * its own row.
 */
public class GedcomHandler {

	private static final String GRAPHML_NS = "http://graphml.graphdrawing.org/xmlns";
	/**
	 * The edge attribute name under which every edge gets a boolean: true for parent edges and
	 * false for partner edges.
	 */
	private static final String DIRECTION_KEY = "caldenia.direction";
	/**
	 * The layout grid: row r and column c get the center (c * 80, r * 100).
	 */
	private static final double ROW_DISTANCE = 100;
	private static final double COLUMN_DISTANCE = 80;

	private final GraphMLIOHandler graphMLHandler;

	public GedcomHandler(GraphMLIOHandler graphMLHandler) {
		this.graphMLHandler = graphMLHandler;
	}

	public boolean canRead() {
		return graphMLHandler.canRead();
	}

	public void read(Network network, InputStream in) throws IOException {
		Map<String, Map<String, String>> individuals = new LinkedHashMap<>();
		List<Family> families = new ArrayList<>();
		parse(in, individuals, families);

		String graphml = toGraphML(individuals, families);
		// The document is encoded as UTF-8 bytes, which matches the encoding its XML declaration
		// states.
		graphMLHandler.read(new ByteArrayInputStream(graphml.getBytes(StandardCharsets.UTF_8)), network);
		placeByGeneration(network, individuals, families);
	}

	/** The parents and children of one FAM record, by their individual IDs. */
	private static final class Family {
		/**
		 * Parents are kept in the order of their HUSB and WIFE lines; partner edges link
		 * neighbours in this list.
		 */
		final List<String> parents = new ArrayList<>();
		final List<String> children = new ArrayList<>();
	}

	/**
	 * Reads the records: lines "level [@ID@] TAG [value]"; for individuals NAME and SEX at level 1
	 * and DATE at level 2 below BIRT or DEAT; for families HUSB, WIFE and CHIL.
	 */
	private static void parse(InputStream in, Map<String, Map<String, String>> individuals,
			List<Family> families) throws IOException {
		BufferedReader reader = Helper4IO.createBufferedStreamReader(in);
		// At most one of individual and family is non-null; every level-0 line resets both.
		Map<String, String> individual = null;
		Family family = null;
		// event holds the latest level-1 tag of the current individual, and that tag decides where
		// a level-2 DATE is stored.
		String event = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			// trim does not remove a byte order mark, and a mark left in front of the level number
			// would make it fail to parse.
			if (line.startsWith("\uFEFF")) {
				line = line.substring(1);
			}
			if (line.isEmpty()) {
				continue;
			}
			// Splitting into at most three parts keeps the spaces inside the value: "1 NAME John
			// /Smith/" gives [1, NAME, John /Smith/].
			String[] parts = line.split("\\s+", 3);
			int level;
			try {
				level = Integer.parseInt(parts[0]);
			} catch (NumberFormatException e) {
				// A single line that does not start with a number stops the whole read.
				throw new IOException("not a Gedcom line: " + line, e);
			}
			// A line with only a level number has no tag and is skipped.
			if (parts.length < 2) {
				continue;
			}
			if (level == 0) {
				individual = null;
				family = null;
				// Only "0 @ID@ INDI…" and "0 @ID@ FAM…" open a record. Other level-0 lines, such
				// as HEAD or TRLR, leave both null, so their sub-lines are ignored.
				if (parts.length == 3 && parts[1].startsWith("@")) {
					if (parts[2].startsWith("INDI")) {
						individual = new LinkedHashMap<>();
						// A repeated ID replaces the earlier map but keeps its first position,
						// because a LinkedHashMap does not reorder on put.
						individuals.put(parts[1], individual);
					} else if (parts[2].startsWith("FAM")) {
						family = new Family();
						families.add(family);
					}
				}
				continue;
			}
			String tag = parts[1];
			String value = parts.length == 3 ? parts[2] : "";
			if (individual != null) {
				if (level == 1) {
					event = tag;
					// Only the first NAME is used. "John /Smith/" becomes "John  Smith ", then
					// "John Smith".
					if (tag.equals("NAME") && !individual.containsKey("name")) {
						individual.put("name", value.replace("/", " ").replaceAll("\\s+", " ").trim());
					} else if (tag.equals("SEX")) {
						individual.put("sex", value);
					}
				} else if (level == 2 && tag.equals("DATE")) {
					if ("BIRT".equals(event)) {
						individual.put("birth", value);
					} else if ("DEAT".equals(event)) {
						individual.put("death", value);
					}
				}
			} else if (family != null && level == 1) {
				if (tag.equals("HUSB") || tag.equals("WIFE")) {
					// Pointers are stored as written, for example @I1@, so they match the keys of
					// individuals.
					family.parents.add(value);
				} else if (tag.equals("CHIL")) {
					family.children.add(value);
				}
			}
		}
	}

	private static String toGraphML(Map<String, Map<String, String>> individuals, List<Family> families) {
		// The key id of a name is "n" plus its index, so "birth" is written as key n3.
		String[] nodeKeys = { "gedcomID", "name", "sex", "birth", "death" };
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<graphml xmlns=\"").append(GRAPHML_NS).append("\">\n");
		for (int i = 0; i < nodeKeys.length; i++) {
			sb.append("<key id=\"n").append(i).append("\" for=\"node\" attr.name=\"").append(nodeKeys[i])
					.append("\" attr.type=\"string\"/>\n");
		}
		sb.append("<key id=\"relation\" for=\"edge\" attr.name=\"relation\" attr.type=\"string\"/>\n");
		sb.append("<key id=\"direction\" for=\"edge\" attr.name=\"").append(DIRECTION_KEY)
				.append("\" attr.type=\"boolean\"/>\n");
		sb.append("<graph id=\"G\" edgedefault=\"directed\">\n");
		Map<String, String> nodeIds = new HashMap<>();
		for (Map.Entry<String, Map<String, String>> entry : individuals.entrySet()) {
			// Node ids are n0, n1 and so on in file order; nodeIds maps each Gedcom pointer to its
			// node id for the edges.
			String id = "n" + nodeIds.size();
			nodeIds.put(entry.getKey(), id);
			sb.append("<node id=\"").append(id).append("\">");
			Map<String, String> values = new HashMap<>(entry.getValue());
			// The @ signs are removed, so "@I1@" is stored as "I1"; placeByGeneration adds them
			// back to match nodes.
			values.put("gedcomID", entry.getKey().replace("@", ""));
			for (int i = 0; i < nodeKeys.length; i++) {
				String value = values.get(nodeKeys[i]);
				if (value != null) {
					// Values are XML-escaped, and a field with no value gets no data element.
					sb.append("<data key=\"n").append(i).append("\">").append(StringEscapeUtils.escapeXml10(value))
							.append("</data>");
				}
			}
			sb.append("</node>\n");
		}
		for (Family family : families) {
			// Pointers to people not defined in the file are dropped, so they get no edges.
			List<String> parents = known(family.parents, nodeIds);
			// Neighbouring parents are linked: two parents give one partner edge, three give two.
			for (int i = 0; i + 1 < parents.size(); i++) {
				appendEdge(sb, parents.get(i), parents.get(i + 1), "partner", false);
			}
			// Each known parent gets a directed edge to each known child, so 2 parents and 3
			// children give 6 parent edges.
			for (String parent : parents) {
				for (String child : known(family.children, nodeIds)) {
					appendEdge(sb, parent, child, "parent", true);
				}
			}
		}
		sb.append("</graph>\n</graphml>\n");
		return sb.toString();
	}

	private static List<String> known(List<String> gedcomIds, Map<String, String> nodeIds) {
		List<String> result = new ArrayList<>();
		for (String id : gedcomIds) {
			if (nodeIds.containsKey(id)) {
				result.add(nodeIds.get(id));
			}
		}
		return result;
	}

	private static void appendEdge(StringBuilder sb, String source, String target, String relation, boolean directed) {
		// source and target are generated node ids and relation is always "parent" or "partner",
		// so nothing here needs escaping.
		sb.append("<edge source=\"").append(source).append("\" target=\"").append(target).append("\">")
				.append("<data key=\"relation\">").append(relation).append("</data>")
				.append("<data key=\"direction\">").append(directed).append("</data></edge>\n");
	}

	/**
	 * Rows by generation: an individual without parents in the file is in row 0, a child one row
	 * below its lowest parent. Nodes are matched by their "gedcomID" in file order.
	 */
	private static void placeByGeneration(Network network, Map<String, Map<String, String>> individuals,
			List<Family> families) {
		// A child listed in several families collects the parents of all of them.
		Map<String, List<String>> parentsOf = new HashMap<>();
		for (Family family : families) {
			for (String child : family.children) {
				parentsOf.computeIfAbsent(child, k -> new ArrayList<>()).addAll(family.parents);
			}
		}
		Map<String, Integer> generation = new HashMap<>();
		// The generation of every individual is computed first; the recursion lets a child be
		// handled before its parents.
		for (String id : individuals.keySet()) {
			generationOf(id, parentsOf, generation, individuals);
		}
		Graph2D graph = network.getGraph2D();
		Map<String, Node> nodeById = new HashMap<>();
		// Without the gedcomID attribute no node can be matched, so no node is moved.
		de.caldenia.attributes.AttributeInterface<Node> idAttribute = network.getNodeAttributeManager().getAttribute("gedcomID");
		if (idAttribute == null) {
			return;
		}
		for (Node node : graph.getNodeArray()) {
			// Wrapping the value in @ signs undoes the stripping done in toGraphML.
			nodeById.put("@" + idAttribute.getString(node) + "@", node);
		}
		Map<Integer, Integer> columns = new HashMap<>();
		for (String id : individuals.keySet()) {
			Node node = nodeById.get(id);
			if (node == null) {
				continue;
			}
			// Never null, because the loop above computed a generation for every individual.
			int row = generation.get(id);
			// merge returns the new count for the row, so the nth node of a row gets column n - 1.
			// The third node in row 2 is centered at (160, 200).
			int column = columns.merge(row, 1, Integer::sum) - 1;
			graph.getRealizer(node).setCenter(column * COLUMN_DISTANCE, row * ROW_DISTANCE);
		}
	}

	private static int generationOf(String id, Map<String, List<String>> parentsOf, Map<String, Integer> generation,
			Map<String, Map<String, String>> individuals) {
		Integer known = generation.get(id);
		if (known != null) {
			return known;
		}
		// guards against cycles in broken files
		generation.put(id, 0);
		// The row is one below the highest parent, so parents in rows 0 and 2 put the child in row
		// 3. Parents that are not individuals are skipped, so a child with only such parents stays
		// in row 0.
		int row = 0;
		for (String parent : parentsOf.getOrDefault(id, new ArrayList<>())) {
			if (individuals.containsKey(parent)) {
				row = Math.max(row, generationOf(parent, parentsOf, generation, individuals) + 1);
			}
		}
		// Replaces the provisional 0 and stores the result for later lookups.
		generation.put(id, row);
		return row;
	}
}
