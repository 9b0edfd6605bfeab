// Stand-in for the missing graph library: GraphML reader and writer for graphs with realizers.
// Writes nodes, edges, directedness, the data of the registered output handlers (one key each)
// and the realizers through the registered realizer serializers; reads them back through the
// registered input handlers. Written from its callers.
package org.calderio.graphml.U;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.calderio.graphml.e.GraphElementAccess;
import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.KeyOutputHandler;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.parser.KeyHandler;
import org.calderio.graphml.parser.c;
import org.calderio.graphml.serialization.IOHandler;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;

public class GraphMLHandler extends IOHandler {

	public static final String GRAPHML_NS = "http://graphml.graphdrawing.org/xmlns";
	/** Namespace of the realizer elements the library's own serializers write. */
	public static final String GRAPHICS_NS = "http://graphml.calderio.org/xmlns/graphics";
	public static final String GRAPHICS_PREFIX = "g";
	/** Key attribute that marks the keys holding node and edge realizers. */
	public static final String GRAPHICS_KEY_ATTRIBUTE = "graphics.type";

	static final String[] SCOPE_NAMES = { "all", "node", "edge", "graph", "hyperedge", "endpoint", "port", "graphml" };

	/** namespace URI -> prefix */
	private final Map<String, String> namespaces = new LinkedHashMap<String, String>();
	private final List<KeyHandler> inputHandlers = new ArrayList<KeyHandler>();
	private final Map<Integer, List<KeyHandler>> scopedInputHandlers = new HashMap<Integer, List<KeyHandler>>();
	private final Map<Integer, List<KeyOutputHandler>> outputHandlers = new HashMap<Integer, List<KeyOutputHandler>>();
	private final RealizerSerializerManager serializers = new RealizerSerializerManager();

	public GraphMLHandler() {
		serializers.addSerializer(new PlainNodeRealizerSerializer());
		serializers.addSerializer(new ShapeNodeRealizerSerializer());
		serializers.addSerializer(new PolyLineEdgeRealizerSerializer());
		serializers.addSerializer(new ArcEdgeRealizerSerializer());
		serializers.addSerializer(new BezierEdgeRealizerSerializer());
		serializers.addSerializer(new QuadCurveEdgeRealizerSerializer());
		serializers.addSerializer(new SplineEdgeRealizerSerializer());
		serializers.addSerializer(new GenericEdgeRealizerSerializer());
	}

	public void addNamespace(String uri, String prefix) {
		namespaces.put(uri, prefix);
	}

	public RealizerSerializerManager getRealizerSerializerManager() {
		return serializers;
	}

	/** Adds a handler that is offered the keys of every scope. */
	public void addInputHandler(KeyHandler handler) {
		inputHandlers.add(handler);
	}

	/** The handlers offered only the keys of the given scope (1 node, 2 edge, 3 graph). */
	public List<KeyHandler> getInputHandlers(int scope) {
		return scopedInputHandlers.computeIfAbsent(scope, s -> new ArrayList<KeyHandler>());
	}

	/** The handlers that write one key each for the given scope (1 node, 2 edge, 3 graph). */
	public List<KeyOutputHandler> getOutputHandlers(int scope) {
		return outputHandlers.computeIfAbsent(scope, s -> new ArrayList<KeyOutputHandler>());
	}

	protected org.calderio.graphml.io.GraphFactory createGraphElementFactory(Graph graph) {
		return new GraphElementFactory(graph);
	}

	protected GraphElementAccess createGraphElementProvider(Graph graph) {
		return new GraphElementProvider(graph);
	}

	@Override
	public String getFileFormatString() {
		return "GraphML";
	}

	@Override
	public String getFileNameExtension() {
		return "graphml";
	}

	@Override
	public boolean canRead() {
		return true;
	}

	@Override
	public boolean canWrite() {
		return true;
	}

	// ------------------------------------------------------------------ reading

	@Override
	public void read(Graph2D graph, InputStream in) throws IOException {
		c parser = new c();
		parser.setFactory(createGraphElementFactory(graph));
		for (KeyHandler handler : inputHandlers) {
			parser.addKeyHandler(handler);
		}
		for (Map.Entry<Integer, List<KeyHandler>> en : scopedInputHandlers.entrySet()) {
			for (KeyHandler handler : en.getValue()) {
				parser.addKeyHandler(new ScopedInputHandler(en.getKey(), handler));
			}
		}
		parser.addKeyHandler(new RealizerInputHandler(graph));
		parser.parse(in, null);
	}

	/** Offers a handler only the keys of one scope. */
	private static final class ScopedInputHandler implements KeyHandler {
		private final int scope;
		private final KeyHandler inner;

		ScopedInputHandler(int scope, KeyHandler inner) {
			this.scope = scope;
			this.inner = inner;
		}

		public boolean acceptKey(NamedNodeMap attributes, int keyFor) {
			return keyFor == scope && inner.acceptKey(attributes, keyFor);
		}

		public void applyDefault(org.calderio.graphml.parser.NodeParseContext context) {
			inner.applyDefault(context);
		}

		public void parseData(org.calderio.graphml.parser.NodeParseContext context, boolean isDefault, Node data) {
			inner.parseData(context, isDefault, data);
		}
	}

	/** Reads the node and edge realizer keys through the realizer serializers. */
	private final class RealizerInputHandler implements KeyHandler {
		private final Graph2D graph;

		RealizerInputHandler(Graph2D graph) {
			this.graph = graph;
		}

		public boolean acceptKey(NamedNodeMap attributes, int keyFor) {
			return (keyFor == 1 || keyFor == 2) && attributes.getNamedItem(GRAPHICS_KEY_ATTRIBUTE) != null;
		}

		public void applyDefault(org.calderio.graphml.parser.NodeParseContext context) {
		}

		public void parseData(org.calderio.graphml.parser.NodeParseContext context, boolean isDefault, Node data) {
			if (isDefault) {
				return;
			}
			List stack = context.getStack();
			Object item = stack.get(stack.size() - 1);
			for (Node n = data.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				RealizerSerializer s = serializers.getSerializer(n, context);
				if (s == null) {
					continue;
				}
				Object current = item instanceof org.calderio.graphml.h.Node
						? graph.getRealizer((org.calderio.graphml.h.Node) item)
						: graph.getRealizer((Edge) item);
				Object r = s.createRealizerInstance(n, context);
				if (r == null && s.getRealizerClass().isInstance(current)) {
					r = current;
				}
				if (r instanceof NodeRealizer && s instanceof NodeRealizerSerializer) {
					if (current instanceof NodeRealizer && r != current) {
						// the new realizer starts from the position the node has so far
						((NodeRealizer) r).setFrame(((NodeRealizer) current).getX(), ((NodeRealizer) current).getY(),
								((NodeRealizer) current).getWidth(), ((NodeRealizer) current).getHeight());
					}
					((NodeRealizerSerializer) s).parse((NodeRealizer) r, n, context);
					graph.setRealizer((org.calderio.graphml.h.Node) item, (NodeRealizer) r);
				} else if (r instanceof EdgeRealizer && s instanceof EdgeRealizerSerializer) {
					((EdgeRealizerSerializer) s).parse((EdgeRealizer) r, n, context);
					graph.setRealizer((Edge) item, (EdgeRealizer) r);
				}
				return;
			}
		}
	}

	// ------------------------------------------------------------------ writing

	@Override
	public void write(Graph2D graph, OutputStream out) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			doc = dbf.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException ex) {
			throw new IOException(ex);
		}
		XmlWriter ctx = new XmlWriter(doc, GRAPHML_NS);
		for (Map.Entry<String, String> en : namespaces.entrySet()) {
			ctx.addNamespace(en.getKey(), en.getValue());
		}
		for (RealizerSerializer s : serializers.getSerializers()) {
			ctx.addNamespace(s.getNamespaceURI(), s.getNamespacePrefix());
		}
		GraphElementAccess provider = createGraphElementProvider(graph);
		GraphMLWriteContext data = new GraphMLWriteContext();

		ctx.writeStartElement("graphml", GRAPHML_NS);
		Map<KeyOutputHandler, String> keyIds = new IdentityHashMap<KeyOutputHandler, String>();
		int keyCount = 0;
		for (int scope = 1; scope <= 3; scope++) {
			for (KeyOutputHandler handler : getOutputHandlers(scope)) {
				String id = "d" + keyCount++;
				keyIds.put(handler, id);
				ctx.writeStartElement("key", GRAPHML_NS);
				ctx.writeAttribute("id", id);
				ctx.writeAttribute("for", SCOPE_NAMES[scope]);
				handler.printKeyAttributes(data, ctx);
				ctx.writeEndElement();
			}
		}
		String nodeGraphicsKey = "d" + keyCount++;
		String edgeGraphicsKey = "d" + keyCount++;
		writeGraphicsKey(ctx, nodeGraphicsKey, "node", "nodegraphics");
		writeGraphicsKey(ctx, edgeGraphicsKey, "edge", "edgegraphics");

		Writing w = new Writing(graph, ctx, data, keyIds, nodeGraphicsKey, edgeGraphicsKey);
		w.writeGraph(provider);
		ctx.writeEndElement();

		try {
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.INDENT, "yes");
			tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			tf.transform(new DOMSource(doc), new StreamResult(out));
		} catch (TransformerException ex) {
			throw new IOException(ex);
		}
		out.flush();
	}

	private static void writeGraphicsKey(XmlWriter ctx, String id, String scope, String type) {
		ctx.writeStartElement("key", GRAPHML_NS);
		ctx.writeAttribute("id", id);
		ctx.writeAttribute("for", scope);
		ctx.writeAttribute(GRAPHICS_KEY_ATTRIBUTE, type);
		ctx.writeEndElement();
	}

	private final class Writing {
		final Graph2D graph;
		final XmlWriter ctx;
		final GraphMLWriteContext data;
		final Map<KeyOutputHandler, String> keyIds;
		final String nodeGraphicsKey;
		final String edgeGraphicsKey;
		final Map<Object, String> ids = new IdentityHashMap<Object, String>();
		int graphCount;

		Writing(Graph2D graph, XmlWriter ctx, GraphMLWriteContext data, Map<KeyOutputHandler, String> keyIds, String nodeGraphicsKey,
				String edgeGraphicsKey) {
			this.graph = graph;
			this.ctx = ctx;
			this.data = data;
			this.keyIds = keyIds;
			this.nodeGraphicsKey = nodeGraphicsKey;
			this.edgeGraphicsKey = edgeGraphicsKey;
		}

		String id(Object o, String prefix) {
			String id = ids.get(o);
			if (id == null) {
				id = prefix + ids.size();
				ids.put(o, id);
			}
			return id;
		}

		void writeData(int scope) {
			for (KeyOutputHandler handler : getOutputHandlers(scope)) {
				ctx.writeStartElement("data", GRAPHML_NS);
				ctx.writeAttribute("key", keyIds.get(handler));
				handler.printDataAttributes(data, ctx);
				handler.printDataOutput(data, ctx);
				ctx.writeEndElement();
				ctx.removeLastIfEmpty("key");
			}
		}

		void writeRealizer(Object realizer, String key) {
			RealizerSerializer s = realizer == null ? null : serializers.getSerializer(realizer);
			if (s == null) {
				return;
			}
			ctx.writeStartElement("data", GRAPHML_NS);
			ctx.writeAttribute("key", key);
			ctx.writeStartElement(s.getName(), s.getNamespaceURI());
			if (s instanceof NodeRealizerSerializer) {
				((NodeRealizerSerializer) s).write((NodeRealizer) realizer, ctx, data);
			} else {
				((EdgeRealizerSerializer) s).write((EdgeRealizer) realizer, ctx, data);
			}
			ctx.writeEndElement();
			ctx.writeEndElement();
		}

		void writeGraph(GraphElementAccess provider) {
			Object go = provider.getGraphObject();
			data.push(go);
			boolean defaultDirected = provider.isDefaultDirected();
			ctx.writeStartElement("graph", GRAPHML_NS);
			ctx.writeAttribute("id", "G" + graphCount++);
			ctx.writeAttribute("edgedefault", defaultDirected ? "directed" : "undirected");
			writeData(3);
			for (Iterator it = provider.getNodeObjects(); it.hasNext();) {
				Object node = it.next();
				data.push(node);
				ctx.writeStartElement("node", GRAPHML_NS);
				ctx.writeAttribute("id", id(node, "n"));
				writeData(1);
				if (node instanceof org.calderio.graphml.h.Node) {
					writeRealizer(graph.getRealizer((org.calderio.graphml.h.Node) node), nodeGraphicsKey);
				}
				GraphElementAccess sub = provider.getNodeSubgraph(node);
				if (sub != null) {
					writeGraph(sub);
				}
				ctx.writeEndElement();
				data.pop();
			}
			for (Iterator it = provider.getEdgeObjects(); it.hasNext();) {
				Object edge = it.next();
				data.push(edge);
				ctx.writeStartElement("edge", GRAPHML_NS);
				ctx.writeAttribute("id", id(edge, "e"));
				ctx.writeAttribute("source", id(provider.getSourceNode(edge), "n"));
				ctx.writeAttribute("target", id(provider.getTargetNode(edge), "n"));
				boolean directed = provider.isDirected(edge);
				if (directed != defaultDirected) {
					ctx.writeAttribute("directed", directed);
				}
				writeData(2);
				if (edge instanceof Edge) {
					writeRealizer(graph.getRealizer((Edge) edge), edgeGraphicsKey);
				}
				ctx.writeEndElement();
				data.pop();
			}
			ctx.writeEndElement();
			data.pop();
		}
	}
}
