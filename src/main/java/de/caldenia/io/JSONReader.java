/*
 * Parses a JSON object with a "nodes" array and an optional "links" array into the given Network,
 * adding to whatever graph it already holds. Each node object becomes a new graph node, and every
 * key becomes a node attribute, created on first use with a type taken from the value's Java
 * class, so written style keys such as "x" or "color" are read back as plain attributes. The first
 * link decides whether link ends are positions in the nodes array or node "id" strings, and which
 * keys hold them. Each link then adds an edge unless the two nodes are already joined in either
 * direction.
 */
package de.caldenia.io;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.calderio.graphml.P.Graph2D;

public class JSONReader {

	private final Network net;
	private final BufferedReader stream;
	private static final Logger logger = Logger.getLogger(JSONReader.class);

	public JSONReader(InputStream stream, Network net) {
		this.net = net;
		// InputStreamReader without a charset decodes with the platform default.
		this.stream = new BufferedReader(new InputStreamReader(stream));
	}

	public void parse() throws IOException {
		// A top level that is not a JSON object fails this cast with ClassCastException.
		JSONObject topLevel = (JSONObject) JSONValue.parse(this.stream);
		JSONObject topLevelObject = null;
		JSONArray nodeArray = (JSONArray) topLevel.get("nodes");
		JSONArray linkArray = null;
		if (topLevel.get("links") != null)
			linkArray = (JSONArray) topLevel.get("links");
		// A missing "nodes" array raises IOException, while a missing "links" array only yields a
		// graph without edges.
		if (nodeArray == null) {
			throw new IOException("nodes array not found in json-file");
		}
		AttributeManager nodeAttributeManager = this.net.getNodeAttributeManager();
		Graph2D graph = this.net.getGraph2D();
		// nodeList keeps nodes in array order so numeric link ends can index them; 0 is the first
		// node object.
		Node[] nodeList = new Node[nodeArray.size()];
		int index = 0;
		HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
		for (JSONObject obj : (Iterable<JSONObject>) nodeArray) {
			// Attributes are created before values are set, so getAttribute below finds one for
			// every key of this object.
			createNodeAttributes(obj);
			Node n = graph.createNode();
			nodeList[index] = n;
			for (Object key : obj.keySet()) {
				((AttributeInterface) nodeAttributeManager.getAttribute(key.toString())).set(n, obj.get(key));
			}
			// remember the node's position by its id for linking with string attributes
			if (obj.get("id") != null)
				indexMap.put(obj.get("id").toString(), index);
			++index;
		}
		if (linkArray != null && linkArray.size() > 0) {
			JSONObject obj = (JSONObject) linkArray.get(0);
			Object src = null;
			Object target = null;
			boolean foundsrc = false;
			boolean useIdLinking = false;
			// The first non-null String, Integer or Long value, in the first link's key order,
			// chooses string or index linking; json-simple's JSONObject is a HashMap, so this
			// order is hash order, not file order.
			for (Object key : obj.keySet()) {
				if (obj.get(key) == null)
					continue;
				if (obj.get(key).getClass() == String.class) {
					useIdLinking = true;
					break;
				} else if (obj.get(key).getClass() == Integer.class || obj.get(key).getClass() == Long.class) {
					useIdLinking = false;
					break;
				}
			}
			AttributeInterface idet = (AttributeInterface) nodeAttributeManager.getAttribute("id");
			// Without any "id" node attribute, links are always resolved by index.
			if (!useIdLinking || idet == null) {
				// src becomes the first numeric key and target the last numeric key after it,
				// since each later one overwrites target; for keys met as a, b, w, all numeric,
				// src is a and target is w.
				for (Object key : obj.keySet()) {
					if (obj.get(key) == null)
						continue;
					if (obj.get(key).getClass() == Integer.class || obj.get(key).getClass() == Long.class) {
						if (!foundsrc) {
							src = key;
							foundsrc = true;
							continue;
						} else if (foundsrc)
							target = key;
					}

				}
			} else {
				for (Object key : obj.keySet()) {
					if (obj.get(key) == null)
						continue;
					if (obj.get(key).getClass() == String.class) {
						if (!foundsrc) {
							src = key;
							foundsrc = true;
							continue;
						} else if (foundsrc)
							target = key;
					}

				}
			}
			// Links written by JSONWriter name their ends "source" and "target"; other keys of
			// such a link (its attributes and style) do not take part in the guess above.
			if (obj.get("source") != null && obj.get("target") != null) {
				src = "source";
				target = "target";
				useIdLinking = obj.get("source") instanceof String;
			}
			// The idet null check repeats here because the "source"/"target" override can set
			// useIdLinking back to true.
			if (idet == null || !useIdLinking) {
				for (JSONObject linkObject : (Iterable<JSONObject>) linkArray) {
					if (linkObject.get(src) == null || linkObject.get(target) == null)
						continue;
					int srcIndex, targetIndex;
					// json-simple parses integers as Long, and intValue keeps only the low 32
					// bits; an index outside the nodes array throws
					// ArrayIndexOutOfBoundsException.
					if (linkObject.get(src).getClass() == Long.class) {
						srcIndex = ((Long) linkObject.get(src)).intValue();
					} else {
						srcIndex = (Integer) linkObject.get(src);
					}

					if (linkObject.get(target).getClass() == Long.class) {
						targetIndex = ((Long) linkObject.get(target)).intValue();
					} else {
						targetIndex = (Integer) linkObject.get(target);
					}
					// Checking both directions means a pair listed twice, or once each way, yields
					// one edge.
					if (!graph.containsEdge(nodeList[srcIndex], nodeList[targetIndex]))
						if (!graph.containsEdge(nodeList[targetIndex], nodeList[srcIndex]))
							graph.createEdge(nodeList[srcIndex], nodeList[targetIndex]);
				}
			}
			// linking with string attributes
			else {
				for (JSONObject linkObject : (Iterable<JSONObject>) linkArray) {
					if (linkObject.get(src) == null || linkObject.get(target) == null)
						continue;
					int srcIndex, targetIndex;
					// An end id with no matching node makes get return null, and unboxing it
					// throws NullPointerException.
					srcIndex = indexMap.get(linkObject.get(src));
					targetIndex = indexMap.get(linkObject.get(target));
					if (!graph.containsEdge(nodeList[srcIndex], nodeList[targetIndex]))
						if (!graph.containsEdge(nodeList[targetIndex], nodeList[srcIndex]))
							graph.createEdge(nodeList[srcIndex], nodeList[targetIndex]);
				}
			}
		}

	}

	/**
	 * Only keys with no existing attribute get one, so an existing attribute keeps its type.
	 * String maps to Text, Long or Integer to Integer, Float or Double to Decimal and Boolean to
	 * Binary, while null and any other value, such as a nested object, fall back to Text;
	 * {"id":"A","size":3,"w":0.5} gives Text, Integer and Decimal.
	 */
	private void createNodeAttributes(JSONObject nodeObj) {
		AttributeManager nodeAttributeManager = this.net.getNodeAttributeManager();
		for (Object key : nodeObj.keySet()) {
			if (nodeAttributeManager.getAttribute(key.toString()) == null) {
				AttributeStructure.AttributeType newtype = null;
				Object attributeObject = nodeObj.get(key);
				Class supp = String.class;
				if (nodeObj.get(key) != null) {
					supp = attributeObject.getClass();
				}
				if (supp == String.class) {
					newtype = AttributeStructure.AttributeType.Text;
				}
				if (supp == Long.class || supp == Integer.class) {
					newtype = AttributeStructure.AttributeType.Integer;
				}
				if (supp == Float.class || supp == Double.class) {
					newtype = AttributeStructure.AttributeType.Decimal;
				}
				if (supp == Boolean.class) {
					newtype = AttributeStructure.AttributeType.Binary;
				}
				if (newtype == null) {
					newtype = AttributeStructure.AttributeType.Text;
				}
				nodeAttributeManager.createAttribute(key.toString(), newtype);
			}
		}
	}

	/**
	 * Opens a reader on a local file and prints the edge and node counts of a network made by
	 * SimpleMediator; a missing file prints its stack trace.
	 */
	public static void main(String[] args) {
		File inputFile = new File("C:/Users/user/Desktop/test.json");
		try {
			SimpleMediator med = new SimpleMediator(null);
			Network net = med.createNetwork();

			JSONReader reader = new JSONReader(new FileInputStream(inputFile), net);

			AttributeManager manager = net.getNodeAttributeManager();

			System.out.println(net.getGraph2D().edgeCount());
			System.out.println(net.getGraph2D().nodeCount());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

}
