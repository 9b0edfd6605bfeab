/*
 * Reads a GraphML document through DOM and builds application objects by calling a GraphFactory
 * for graph, node, port, edge, hyperedge and endpoint elements. parse builds the DOM, and
 * parseGraphML registers the root's key declarations with the KeyHandlers that accept them.
 * parseChildren then walks the tree recursively, sending child elements to the parseX methods and
 * data elements to handlers sorted by priority. A shared NodeParseContext carries the current DOM
 * element under the Node class and a stack of created objects, so factories, listeners and
 * handlers see the object being filled on top. nodeMap and portMap let edges and endpoints refer
 * to nodes and ports by id or name, and missing nodes are created on demand. stateStack keeps each
 * open graph's edge default for the edges nested inside it.
 */
package org.calderio.graphml.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.calderio.graphml.io.DataWriter;
import org.calderio.graphml.io.ErrorHandler;
import org.calderio.graphml.io.GraphFactory;
import org.calderio.graphml.io.GraphMLIOException;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * Per-parse state (maps, stacks, context) lives in fields, so one instance cannot run two parses
 * at once; parseGraphML resets most of that state when it starts.
 */
public class c {

  /**
   * Optional source of extra KeyHandlers per key element; parseKey calls collect for each key and
   * registers the returned handlers that accept the key, the same way as handlers added with
   * addKeyHandler.
   */
  public interface KeyDataCollector {
    Collection collect(Node keyNode, NamedNodeMap attributes, int keyFor, ParserContext context);
  }

  /**
   * Used only as the prefix of the tags passed to the error handler.
   */
  private String className = "org.calderio.graphml.c.c";
  private GraphFactory factory;
  protected boolean validating = false;
  /**
   * Created fresh in each parseGraphML call and shared by every parse method, handler and listener
   * during that parse.
   */
  private NodeParseContext context;
  /**
   * Holds one Boolean per open graph element, true when its edgedefault was directed; parseEdge
   * reads the top entry as the default direction.
   */
  private Stack stateStack = new Stack();

  /**
   * HashMap of Objects. Key values are PortKeys of port name and owner. Values are the
   * created ports themselves
   */
  private HashMap portMap = new HashMap();

  /**
   * HashMap of Objects. Key values are String-Ids of nodes. Values are the
   * refrerenced Nodes themselves
   */
  private HashMap nodeMap = new HashMap();

  /**
   * HashMap of Sets. Key values are key handlers List of String Ids to keyids
   */
  private HashMap keyIds = new HashMap();

  /**
   * HashMap of Integers. Key values are String key ids. Values are the key's target type.
   */
  private HashMap keyForById = new HashMap();

  /**
   * Element-type index of the element whose data is being applied; parseChildren sets it before
   * each applyKeyData call, and applyKeyData skips key ids declared for another type.
   */
  private int currentKeyFor = 0;

  /**
   * List of KeyHandlers
   */
  private List keyHandlers = new LinkedList();

  /**
   * List of ElementListeners
   */
  private List listeners = new ArrayList();

  /**
   * Indexed by the key target types listed in parseKey; each slot collects, without duplicates,
   * the handlers that accepted at least one key for that type.
   */
  private ArrayList[] keysByType = new ArrayList[8];
  /**
   * Filled by sortKeyHandlers: slot i holds slot i's handlers plus the all-type handlers, in
   * ascending priority; parseChildren also identifies the element type by comparing these lists by
   * identity.
   */
  private ArrayList[] sortedKeysByType = new ArrayList[8];

  /**
   * parse overwrites the namespace-aware and validating settings on every call, so changes to
   * those two made through getBuilderFactory do not last.
   */
  private DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

  private KeyDataCollector collector;

  /**
   * The default handler throws on load and save errors, so every reported problem becomes a
   * GraphMLIOException that ends the parse.
   */
  private ErrorHandler errorHandler = new ThrowingErrorHandler();
  /**
   * Replaced by the root element's namespace in parseGraphML; parseChildren only handles child
   * elements in this namespace.
   */
  private String graphmlNamespace = ("http://graphml.calderio.org/xmlns/graphml");

  /**
   * Replaces any earlier collector; null turns collecting off.
   */
  public void setCollector(KeyDataCollector aCollector) {
    collector = aCollector;
  }

  public void setErrorHandler(ErrorHandler errHandler) {
    errorHandler = errHandler;
  }

  /**
   * Lazily restores the throwing handler after setErrorHandler(null), so the callers below never
   * get a null handler.
   */
  public ErrorHandler getErrorHandler() {
    if(errorHandler == null) {
      errorHandler = new ThrowingErrorHandler();
    }
    return errorHandler;
  }

  /**
   * Receives writeData for each newly created graph, node, non-null port, edge, hyperedge and
   * endpoint, together with its id or port name; the root object is not passed.
   */
  private DataWriter elementListener;

  public void setElementListener(DataWriter elementListener) {
    this.elementListener = elementListener;
  }

  public DocumentBuilderFactory getBuilderFactory() {
   return builderFactory; 
  }

  /**
   * ResourcesParser is registered first, so it is offered each key before any handler added later.
   */
  public c() {
    addKeyHandler(new ResourcesParser());
  }

  public void setFactory(GraphFactory aFactory) {
    this.factory = aFactory;
  }

  /**
   * Handlers are offered each key in the order they were added; sorting by priority happens later,
   * per element type.
   */
  public void addKeyHandler(KeyHandler handler) {
    keyHandlers.add(handler);
  }

  /**
   * Listeners are notified in the order they were added, after each element object is pushed and
   * before its data and children are parsed.
   */
  public void addListener(ElementListener listener) {
    listeners.add(listener);
  }

  /**
   * Builds a DOM document from the stream and passes it to parseDocument; when the error handler
   * does not throw, a failure makes the result null.
   */
  public Object parse(InputStream sourceStream, EntityResolver eResolver) throws GraphMLIOException {
    // Reported before any reading; with the default handler this throws and nothing is parsed.
    if(factory == null) {
      getErrorHandler().onSaveError(className + "#parse", "No Graph Element Factory configured !", null, null);
    }

    try {
      // Namespace awareness is needed because later code matches elements by getLocalName and
      // getNamespaceURI, which a DOM built without it leaves null.
      builderFactory.setNamespaceAware(true);
      builderFactory.setValidating(validating);
      try {
        // external entities are not resolved
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch(ParserConfigurationException unsupported) {
        // the parser does not support these features
      }
      DocumentBuilder parser = builderFactory.newDocumentBuilder();
      // The caller's resolver supplies any entity the document still references.
      parser.setEntityResolver(eResolver);
      Document document = parser.parse(sourceStream);
      return parseDocument(document);
    } catch(ParserConfigurationException pce) {
      getErrorHandler().onSaveError(className + "#parse", "Cannot instantiate parser !", pce, null);
    } catch (FactoryConfigurationError fce) {
      getErrorHandler().onSaveError(className + "#parse", "Factory misconfigured !", null, null);
      // The error is reported and then rethrown, so this path never returns null, even when the
      // handler does not throw.
      throw fce;
    } catch(SAXException se) {
      getErrorHandler().onSaveError(className + "#parse", "SAX error : " + se.getLocalizedMessage(), se, null);
    } catch(IOException ioe) {
      getErrorHandler().onSaveError(className + "#parse", "Error reading from inputstream: " + ioe.getLocalizedMessage(), ioe, null);
    }
    // Reached only after a ParserConfigurationException, SAXException or IOException for which the
    // handler did not throw.
    return null;
  }

  /**
   * Returns null when the root element is not graphml; the name test ignores case, so GraphML also
   * matches.
   */
  public Object parseDocument(Document document) throws GraphMLIOException {
    // launch parsing
    Node n = document.getDocumentElement();
    if(n.getLocalName().toLowerCase().equals("graphml")) {
      return parseGraphML(n);
    }
    return null;
  }

  /**
   * Runs one complete parse: it resets state, sets up the context, creates the root object,
   * registers keys, then parses the other children with the graphml-level handlers.
   */
  public Object parseGraphML(Node aGraphMLNode) throws GraphMLIOException {
    stateStack.clear();
    keyIds.clear();
    keyForById.clear();
    nodeMap.clear();
    // Fresh lists for each parse, so handlers registered for keys of an earlier document do not
    // carry over.
    for(int i = 0; i < keysByType.length; i++) {
      keysByType[i] = new ArrayList();
    }
    context = createContext();
    // The parser and the current DOM element are stored under their Class objects so handlers and
    // factories can look them up; the Node entry is replaced as each element is visited.
    context.putObject(parserClass == null ? (parserClass = loadClass("org.calderio.graphml.parser.c")) : parserClass, this);
    context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, aGraphMLNode);
    // The root's own namespace decides which children parseChildren treats as GraphML elements.
    graphmlNamespace = aGraphMLNode.getNamespaceURI();
    context.setProperty("org.calderio.graphml.reader.dom.GRAPHML_CORE_NS", graphmlNamespace);
    // The extension-namespace property starts with a fixed URI and changes only when the root
    // binds the prefix y to the single alternative URI tested below.
    context.setProperty("org.calderio.graphml.reader.dom.YFILES_EXT_NS", "http://www.yworks.com/xml/graphml");
    NamedNodeMap atts = aGraphMLNode.getAttributes();
    Node nsNode = atts.getNamedItemNS("http://www.w3.org/2000/xmlns/", "y");
    if(nsNode != null) {
      String val = nsNode.getNodeValue();
      if("http://yworks.com/xml/graphml".equals(val)) {
	context.setProperty("org.calderio.graphml.reader.dom.YFILES_EXT_NS", val);
      }
    }
    // The root object is pushed only when the factory returns one; with a null root, the first
    // graph becomes the bottom of the context stack.
    Object rootGraph = factory.createGraphML(context);
    if(rootGraph != null) {
      context.push(rootGraph);
    }
    // Listeners run after the root is pushed, so they can read it from the context.
    for(int i = 0; i < listeners.size(); i++) {
      ((ElementListener) listeners.get(i)).onGraphML(context);
    }
    // Keys are collected first because sortKeyHandlers and all data handling need every key
    // declaration before any graph is parsed; only direct children of the root are scanned for
    // keys.
    NodeList l = aGraphMLNode.getChildNodes();
    if(l != null) {
      for(int i = 0; i < l.getLength(); i++) {
	Node n = l.item(i);
	if(n.getNodeType() == Node.ELEMENT_NODE) {
	  if(n.getLocalName().toLowerCase().equals("key")) {
	    parseKey(n);
	  }
	}
      }

      // After sorting, slot 7 holds the graphml-level and all-type handlers for the root's own
      // data elements.
      sortKeyHandlers();
      parseChildren(aGraphMLNode, sortedKeysByType[7]);

    }
    // nodeMap and keyIds are emptied so created nodes are not held after the parse; the root
    // object is returned to the caller.
    stateStack.clear();
    keyIds.clear();
    // release all references after the parse phase
    nodeMap.clear();
    return rootGraph;
  }

  /**
   * Creates a graph, records its edge default for nested edges and parses its children with
   * graph-level handlers; without a valid edgedefault, the element and everything inside it are
   * skipped.
   */
  protected void parseGraph(Node aGraphNode) throws GraphMLIOException {
    NamedNodeMap attributes = aGraphNode.getAttributes();
    String id = null;
    // 0: directed, 1: undirected
    int edgeDefault = -1;
    // Publishes this element in the context before the factory and listeners run, so they can read
    // its attributes.
    context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, aGraphNode);
    for(int i = 0; i < attributes.getLength(); i++) {
      Node a = attributes.item(i);
      // Attribute names match ignoring case, but values must be exactly directed or undirected;
      // for example edgedefault=Directed leaves edgeDefault at -1.
      if(a.getNodeName().toLowerCase().equals("id")) {
        id = a.getNodeValue();
      }
      if(a.getNodeName().toLowerCase().equals("edgedefault")) {
        String val = a.getNodeValue();
        if(val.equals("directed")) {
          edgeDefault = 0;
        }
        if(val.equals("undirected")) {
          edgeDefault = 1;
        }
      }
    }

    if(edgeDefault == -1) {
      getErrorHandler().onSaveError(className + "#parseGraphNode", "Edgedefault not defined in graph!", null, context);
      return;
    }
    // Pushed before the children so nested edges read this graph's default, and popped after them
    // so an outer graph's default is visible again.
    stateStack.push(new Boolean(edgeDefault == 0));
    // The factory receives 0 for directed and 1 for undirected.
    Object graph = factory.createGraph(context, id, edgeDefault);
    context.push(graph);
    if(elementListener != null) elementListener.writeData(graph, id, context);
    for(int i = 0; i < listeners.size(); i++) {
      ((ElementListener) listeners.get(i)).onGraph(context);
    }
    parseChildren(aGraphNode, sortedKeysByType[3]);
    context.pop();
    stateStack.pop();
  }

  /**
   * Creates or reuses a port identified by its name together with its owner, the object on top of
   * the context stack; a port nested in a port is owned by the enclosing port.
   */
  protected void parsePort(Node aPortNode) throws GraphMLIOException {
    NamedNodeMap attributes = aPortNode.getAttributes();
    String name = null;
    context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, aPortNode);
    for(int i = 0; i < attributes.getLength(); i++) {
      Node a = attributes.item(i);
      if(a.getNodeName().toLowerCase().equals("name")) {
	name = a.getNodeValue();
      }
    }
    // A port without a name cannot be keyed in portMap, so it is reported and skipped along with
    // its children.
    if(name == null) {
      getErrorHandler().onSaveError(className + "#parsePortNode", "Missing port name attribute in node!", null, context);
      return;
    }

    Object owner = context.peek();
    PortKey pk = new PortKey(name, owner);
    // A repeated port element with the same name and owner gets the earlier object back, so its
    // data adds to that port and writeData is not called again.
    Object node = portMap.get(pk);
    if(node == null) {
      node = factory.createPort(context, owner, name);
      portMap.put(pk, node);
      if(elementListener != null && node != null)
	elementListener.writeData(node, name, context);
    }
    // When the factory returns null, listeners and children are skipped because there is nothing
    // to push.
    if(node != null) {
      context.push(node);
      for(int i = 0; i < listeners.size(); i++) {
	((ElementListener) listeners.get(i)).onPort(context);
      }
      parseChildren(aPortNode, sortedKeysByType[6]);
      context.pop();
    }
  }

  /**
   * Creates a node the first time its id appears, or reuses one created by an earlier node, edge
   * or endpoint; each id maps to one object for the whole parse.
   */
  protected void parseNode(Node aNodeNode) throws GraphMLIOException {
    NamedNodeMap attributes = aNodeNode.getAttributes();
    String id = null;
    context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, aNodeNode);
    for(int i = 0; i < attributes.getLength(); i++) {
      Node a = attributes.item(i);
      if(a.getNodeName().toLowerCase().equals("id")) {
	id = a.getNodeValue();
      }
    }
    // A node without an id is reported and skipped along with everything it contains.
    if(id == null) {
      getErrorHandler().onSaveError(className + "#parseNodeNode", "Missing node id attribute in node!", null, context);
      return;
    }
    // Example: an edge with source=n1 parsed first creates n1 with no DOM element; a later node
    // element with id=n1 finds it here, pushes it and applies its data, without a second
    // writeData.
    Object node = nodeMap.get(id);
    if(node == null) {
      node = factory.createNode(context, id);
      nodeMap.put(id, node);
      if(elementListener != null) elementListener.writeData(node, id, context);
    }
    context.push(node);
    for(int i = 0; i < listeners.size(); i++) {
      ((ElementListener) listeners.get(i)).onNode(context);
    }
    parseChildren(aNodeNode, sortedKeysByType[1]);
    context.pop();
  }

  /**
   * Creates an edge between nodes found by id, creating missing ones, with optional ports that
   * must already be in portMap; its direction defaults to the enclosing graph's edgedefault.
   */
  protected void parseEdge(Node anEdgeNode) throws GraphMLIOException {
    NamedNodeMap attributes = anEdgeNode.getAttributes();
    String id = null;
    String sid = null;
    String tid = null;
    String spName = null;
    String tpName = null;
    // Needs an enclosing graph, whose Boolean is on top of stateStack.
    boolean defaultval = ((Boolean) stateStack.peek()).booleanValue();
    boolean directed = defaultval;
    context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, anEdgeNode);
    for(int i = 0; i < attributes.getLength(); i++) {
      Node a = attributes.item(i);
      if(a.getNodeName().toLowerCase().equals("id")) {
	id = a.getNodeValue();
      }
      if(a.getNodeName().toLowerCase().equals("source")) {
	sid = a.getNodeValue();
      }
      if(a.getNodeName().toLowerCase().equals("sourceport")) {
	spName = a.getNodeValue();
      }
      if(a.getNodeName().toLowerCase().equals("target")) {
	tid = a.getNodeValue();
      }
      if(a.getNodeName().toLowerCase().equals("targetport")) {
	tpName = a.getNodeValue();
      }
      if(a.getNodeName().toLowerCase().equals("directed")) {
	// Boolean.valueOf gives true only for the text true in any case, so any other value makes the
	// edge undirected; for example directed=yes gives false.
	directed = Boolean.valueOf(a.getNodeValue()).booleanValue();
      }
    }
    // Source and target are required; the id is optional and may reach the factory as null.
    if(sid == null) {
      getErrorHandler().onSaveError(className + "#parseEdgeNode", "Missing source id attribute in edge!", null, context);
      return;
    }
    if(tid == null) {
      getErrorHandler().onSaveError(className + "#parseEdgeNode", "Missing target id attribute in edge!", null, context);
      return;
    }

    Object stmp = nodeMap.get(sid);
    Object ttmp = nodeMap.get(tid);
    if(stmp == null) {
      // The Node entry is set to null while creating a node known only by reference, so the
      // factory sees no DOM element for it.
      context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, null);
      stmp = factory.createNode(context, sid);
      nodeMap.put(sid, stmp);
      if(elementListener != null) elementListener.writeData(stmp, sid, context);
    }
    if(ttmp == null) {
      context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, null);
      ttmp = factory.createNode(context, tid);
      nodeMap.put(tid, ttmp);
      if(elementListener != null) elementListener.writeData(ttmp, tid, context);
    }
    Object sptmp = null;
    if(spName != null) {
      // Ports are looked up with the resolved node as owner; a port declared later in the
      // document, or on another owner, is not found and null is passed.
      sptmp = portMap.get(new PortKey(spName, stmp));
    }
    Object tptmp = null;
    if(tpName != null) {
      tptmp = portMap.get(new PortKey(tpName, ttmp));
    }
    // Restores the edge element in the context after the node creations above may have changed it.
    context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, anEdgeNode);
    Object edge = factory.createEdge(context, id, stmp, ttmp, sptmp, tptmp, directed);
    if(elementListener != null) elementListener.writeData(edge, id, context);
    // Pushed after writeData and before listeners and children, so data handlers inside the edge
    // see it as the current object.
    context.push(edge);
    for(int i = 0; i < listeners.size(); i++) {
      ((ElementListener) listeners.get(i)).onEdge(context);
    }
    parseChildren(anEdgeNode, sortedKeysByType[2]);
    context.pop();
  }

  /**
   * Creates a hyperedge from its optional id; its endpoint children are parsed with the hyperedge
   * on top of the context stack.
   */
  protected void parseHyperEdge(Node aHyperNode) throws GraphMLIOException {
    NamedNodeMap attributes = aHyperNode.getAttributes();
    String id = null;
    for(int i = 0; i < attributes.getLength(); i++) {
      Node a = attributes.item(i);
      if(a.getNodeName().toLowerCase().equals("id")) {
	id = a.getNodeValue();
      }
    }
    context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, aHyperNode);
    Object hyperEdge = factory.createHyperEdge(context, id);
    if(elementListener != null) elementListener.writeData(hyperEdge, id, context);
    context.push(hyperEdge);
    for(int i = 0; i < listeners.size(); i++) {
      ((ElementListener) listeners.get(i)).onHyperEdge(context);
    }
    parseChildren(aHyperNode, sortedKeysByType[4]);
    context.pop();
  }

  /**
   * Creates an endpoint on a node found or created by id, with an optional port of that node and a
   * direction type.
   */
  protected void parseEndPoint(Node anEndpointNode) throws GraphMLIOException {
    NamedNodeMap attributes = anEndpointNode.getAttributes();
    String id = null;
    String pName = null;
    Object port = null;
    String typeName = null;
    String nodeId = null;
    context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, anEndpointNode);
    for(int i = 0; i < attributes.getLength(); i++) {
      Node a = attributes.item(i);
      if(a.getNodeName().toLowerCase().equals("id")) {
	id = a.getNodeValue();
      }
      if(a.getNodeName().toLowerCase().equals("port")) {
	pName = a.getNodeValue();
      }
      if(a.getNodeName().toLowerCase().equals("type")) {
	typeName = a.getNodeValue();
      }
      if(a.getNodeName().toLowerCase().equals("node")) {
	nodeId = a.getNodeValue();
      }
    }

    // The node attribute is required; id and port are optional.
    if(nodeId == null) {
      getErrorHandler().onSaveError(className + "#parseEndPointNode", "Missing endpoint attribute in endpoint tag!", null, context);
      return;
    }

    Object node = nodeMap.get(nodeId);
    if(node == null) {
      context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, null);
      node = factory.createNode(context, nodeId);
      nodeMap.put(nodeId, node);
      if(elementListener != null) elementListener.writeData(node, nodeId, context);
    }
    if(pName != null) {
      // Same rule as for edge ports: the port must already exist, with the endpoint's node as its
      // owner.
      port = portMap.get(new PortKey(pName, node));
    }
    context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, anEndpointNode);

    // 0: undirected, 1: in, 2: out
    int type = 0;
    // Example: type=in gives 1 and a missing type gives 0; any other value, such as IN, is
    // reported as a load error and the endpoint is skipped.
    if(typeName == null) {
      type = 0;
    } else if(typeName.equals("undir")) {
      type = 0;
    } else if(typeName.equals("in")) {
      type = 1;
    } else if(typeName.equals("out")) {
      type = 2;
    } else {
      getErrorHandler().onLoadError(className + "#parseEndPointNode", "Unknown endpoint type : " + typeName, null, context);
      return;
    }

    Object endpoint = factory.createEndPoint(context, id, node, port, type);
    if(elementListener != null) elementListener.writeData(endpoint, id, context);
    context.push(endpoint);
    for(int i = 0; i < listeners.size(); i++) {
      ((ElementListener) listeners.get(i)).onEndPoint(context);
    }
    parseChildren(anEndpointNode, sortedKeysByType[5]);
    context.pop();
  }

  /**
   * Records a key id with its target type and offers the key to every registered and collected
   * handler; each accepting handler receives the key element at once as default data.
   */
  protected void parseKey(Node aKeyNode) throws GraphMLIOException {
    NamedNodeMap attributes = aKeyNode.getAttributes();
    String id = null;
    String forVal = null;
    // index into keysByType: 0 all, 1 node, 2 edge, 3 graph, 4 hyperedge, 5 endpoint, 6 port, 7 graphml
    int keyFor = 0;

    for(int i = 0; i < attributes.getLength(); i++) {
      Node a = attributes.item(i);
      if(a.getNodeName().toLowerCase().equals("id")) {
        id = a.getNodeValue();
      }
      if(a.getNodeName().toLowerCase().equals("for")) {
        forVal = a.getNodeValue();
      }
    }
    // Data elements match keys by id, so a key without one is reported and skipped.
    if(id == null) {
      getErrorHandler().onSaveError(className + "#parseKeyNode", "Missing id attribute in key tag!", null, context);
      return;
    }

    // Matching is exact and case-sensitive; a missing or unknown for value keeps 0, so the key
    // applies to every element type. Example: for=edge gives 2.
    if(forVal != null) {
      if(forVal.equals("all")) {
        keyFor = 0;
      }
      if(forVal.equals("node")) {
        keyFor = 1;
      }
      if(forVal.equals("edge")) {
        keyFor = 2;
      }
      if(forVal.equals("graph")) {
        keyFor = 3;
      }
      if(forVal.equals("graphml")) {
        keyFor = 7;
      }
      if(forVal.equals("hyperedge")) {
        keyFor = 4;
      }
      if(forVal.equals("endpoint")) {
        keyFor = 5;
      }
      if(forVal.equals("port")) {
        keyFor = 6;
      }
    }
    // A later key with the same id overwrites the earlier target type.
    keyForById.put(id, new Integer(keyFor));
    context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, aKeyNode);
    for(Iterator it = keyHandlers.iterator(); it.hasNext();) {
      KeyHandler handler = (KeyHandler) it.next();
      // A handler may accept several keys; it is listed once per type but keeps every id it
      // accepted.
      if(handler.acceptKey(attributes, keyFor)) {
        if(!keysByType[keyFor].contains(handler)) keysByType[keyFor].add(handler);

        Set kIds = (Set) keyIds.get(handler);
        if(kIds == null) {
          kIds = new HashSet();
          keyIds.put(handler, kIds);
        }
        // isDefaultValue true marks aKeyNode as the key declaration rather than a data element.
        kIds.add(id);
        //maybe we can handle the key without data !
        handler.parseData(context, true, aKeyNode);
      }
    }

    // key handlers provided by the collector
    if(collector != null) {
      // Collected handlers are not added to keyHandlers, so they only take part in keys for which
      // the collector returns them.
      Collection collected = collector.collect(aKeyNode, attributes, keyFor, context);
      if(collected != null) {
        for(Iterator it = collected.iterator(); it.hasNext();) {
          KeyHandler handler = (KeyHandler) it.next();
          if(handler.acceptKey(attributes, keyFor)) {
            if(!keysByType[keyFor].contains(handler)) keysByType[keyFor].add(handler);

            Set kIds = (Set) keyIds.get(handler);
            if(kIds == null) {
              kIds = new HashSet();
              keyIds.put(handler, kIds);
            }
            kIds.add(id);
            handler.parseData(context, true, aKeyNode);
          }
        }
      }
    }
  }

  /**
   * For each key id of the handler that targets the current element type or all types, every data
   * element with that key is parsed in document order.
   * If the element has none, applyDefault is called once for that id.
   */
  protected void applyKeyData(Map aKeyDataMap, KeyHandler handler) {
    // Every handler in the sorted lists accepted at least one key, so keyIds holds a set for it.
    for(Iterator it = ((Set) keyIds.get(handler)).iterator(); it.hasNext();) {
      String id = (String) it.next();
      int idFor = ((Integer) keyForById.get(id)).intValue();
      // Example: an id declared for=node (1) is skipped while a graph's data is applied (3), but
      // an id declared for=all (0) is applied to every element.
      if(idFor != 0 && idFor != currentKeyFor) {
        continue;
      }
      // parseChildren lists data elements in document order, so repeated data with one key reaches
      // the handler in that order.
      List keyData = (List) aKeyDataMap.get(id);
      if(keyData != null) {
	for(Iterator dIt = keyData.iterator(); dIt.hasNext();) {
	  Node dn = (Node) dIt.next();
	  // Each data element is published as the current DOM node before the handler reads it.
	  context.putObject(nodeClass == null ? (nodeClass = loadClass("org.w3c.dom.Node")) : nodeClass, dn);
	  handler.parseData(context, false, dn);
	}
      } else {
	// Called once per applicable id that has no data on this element, so a handler with two such
	// ids gets two calls.
	handler.applyDefault(context);
      }
    }
  }

  public void putContextObject(Class clazz, Object object) {
    contextObjects.put(clazz, object);
  }

  /**
   * Each parse starts from a new context filled with the objects and values registered through
   * putContextObject and putContextValue; registrations made later affect only the next parse.
   */
  protected NodeParseContext createContext() {
    NodeParseContext res = new NodeParseContext();
    if(contextObjects != null) {
      for(Iterator iterator = contextObjects.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry) iterator.next();
        res.putObject((Class) entry.getKey(), entry.getValue());
      }
    }
    if(contextValues != null) {
      for(Iterator iterator = contextValues.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry) iterator.next();
        res.setProperty((String) entry.getKey(), entry.getValue());
      }
    }
    return res;
  }

  private Map contextObjects = new HashMap();

  private Map contextValues = new HashMap();

  public void putContextValue(String key, Object val) {
    contextValues.put(key, val);
  }

  /**
   * Merges each type's handlers with the all-type handlers and orders them by priority;
   * Collections.sort is stable, so at equal priority type-specific handlers stay first in
   * registration order, followed by the all-type ones.
   */
  private void sortKeyHandlers() {
    Comparator comp = new Comparator() {
      public int compare(Object o1, Object o2) {
        int p1 = priorityOf(o1);
        int p2 = priorityOf(o2);
        // Ascending order puts negative priorities first, and parseChildren applies those before
        // child elements.
        return p1 - p2;
      }
    };

    for(int i = 0; i < keysByType.length; i++) {
      ArrayList tmp = new ArrayList();

      tmp.addAll(keysByType[i]);
      // handlers for all element types
      tmp.addAll(keysByType[0]);
      Collections.sort(tmp, comp);
      sortedKeysByType[i] = tmp;
    }

  }

  /**
   * A handler that does not implement Prioritized counts as 0, so it runs after child elements.
   */
  private int priorityOf(Object handler) {
    int priority = 0;
    if(handler instanceof Prioritized) {
      priority = ((Prioritized) handler).getPriority();
    }
    return priority;
  }

  //--------------------------------------------------------------------
  //Hierarchical parsing support

  private void parseChildren(Node parentNode, ArrayList keys) throws GraphMLIOException {
    // Splits children into data elements in the graphml namespace, grouped by key id, and other
    // elements in that namespace; key elements and elements in other namespaces are ignored here.
    ArrayList tmp = new ArrayList();
    HashMap keyData = new HashMap();
    NodeList nodes = parentNode.getChildNodes();

    // collect data and element in two different collections
    for(int j = 0; j < nodes.getLength(); j++) {
      Node child = nodes.item(j);

      if(child.getNodeType() == Node.ELEMENT_NODE) {
        String ln = child.getLocalName();
        String ns = child.getNamespaceURI();
        // The identity test covers the case where both namespaces are null.
        if((ns == graphmlNamespace) || (graphmlNamespace != null && graphmlNamespace.equals(ns))) {
          if("data".equals(ln)) {
            // process data
            Node key = child.getAttributes().getNamedItem("key");
            // A data element without a key is reported; with a non-throwing handler it is dropped
            // and the remaining children are still processed.
            if(key == null) {
              getErrorHandler().onLoadError(className, "Missing key attribute in data tag: ", null, context);
            } else {
              List kList = (List) keyData.get(key.getNodeValue());
              if(kList == null) {
                kList = new LinkedList();
                keyData.put(key.getNodeValue(), kList);
              }
              kList.add(child);
            }
          } else {
            if(!"key".equals(ln)) {
              tmp.add(child);
            }
          }
        }
      }
    }

    // sorted key handlers array provides the order how data elements get applied;
    // key handlers with negative priority are applied before any subelements
    // get parsed, the others after

    int keyFor = 0;
    // Identifies which type slot the passed list is, by identity, to learn the element type.
    for(int i = 1; i < sortedKeysByType.length; i++) {
      if(sortedKeysByType[i] == keys) {
        keyFor = i;
      }
    }
    // Example: with priorities -1, 0 and 2, the -1 handler's data is applied, then all child
    // elements are parsed, then the 0 and 2 handlers run; if no handler has priority 0 or above,
    // children are parsed after the loop.
    boolean elementsProcessed = false;
    for(Iterator it = keys.iterator(); it.hasNext();) {
      KeyHandler handler = (KeyHandler) it.next();
      if(!elementsProcessed && priorityOf(handler) >= 0) {
        parseElements(tmp);
        elementsProcessed = true;
      }
      // Set on every pass because parseElements recurses into parseChildren for child elements,
      // which overwrites currentKeyFor with their own type.
      currentKeyFor = keyFor;
      applyKeyData(keyData, handler);
    }
    if(!elementsProcessed) {
      parseElements(tmp);
    }
  }

  /*
     * Sequentially process collected elements by tag name
     */
  private void parseElements(ArrayList tmp) throws GraphMLIOException {
    // Dispatches by local name only; other graphml elements are skipped without a report.
    for(Iterator it = tmp.iterator(); it.hasNext();) {
      Node node = (Node) it.next();
      String ln = node.getLocalName();
      if("graph".equals(ln)) {
        parseGraph(node);
      } else if("node".equals(ln)) {
        parseNode(node);
      } else if("edge".equals(ln)) {
        parseEdge(node);
      } else if("hyperedge".equals(ln)) {
        parseHyperEdge(node);
      } else if("endpoint".equals(ln)) {
        parseEndPoint(node);
      } else if("port".equals(ln)) {
        parsePort(node);
      }
    }
  }

  //--------------------------------------------------------------------

  static Class parserClass;
  static Class nodeClass;

  /**
   * Resolves the Class keys used for context entries; the call sites cache the results in
   * parserClass and nodeClass.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException e1) {
      // A missing class is rethrown as an Error, so callers need no checked exception.
      throw new NoClassDefFoundError(e1.getMessage());
    }
  }

  /**
   * Installed by default; onLoadError and onSaveError throw a GraphMLIOException carrying the tag
   * and the cause.
   */
  private static class ThrowingErrorHandler implements ErrorHandler {

    public void onLoadError(Object tag, String message, Exception ex, ParserContext context) throws GraphMLIOException {
      throw new GraphMLIOException(tag.toString(), ex);
    }

    public void onSaveError(Object tag, String message, Exception ex, ParserContext context) throws GraphMLIOException {
      throw new GraphMLIOException(tag.toString(), ex);
    }

    public void onWarning(Object tag, String message, Exception ex, ParserContext context) {
      // warnings are ignored
    }
  }

  /**
   * Identifies a port by name and owner object, so two ports with the same name on different nodes
   * stay distinct in portMap.
   */
  private static class PortKey {
    String portName;
    Object owner;

    public PortKey(String aName, Object anOwner) {
      portName = aName;
      owner = anOwner;
    }

    public boolean equals(Object o) {
      if(this == o) return true;
      if((o == null) || (getClass() != o.getClass())) return false;

      final PortKey portKey = (PortKey) o;

      // Both fields are dereferenced, so a PortKey needs a non-null name and owner; owner equality
      // follows the owner's own equals.
      if(!owner.equals(portKey.owner)) return false;
      if(!portName.equals(portKey.portName)) return false;

      return true;
    }

    /**
     * Combines both field hashes to match equals: keys with equal name and owner get equal hashes.
     */
    public int hashCode() {
      return 31 * portName.hashCode() + owner.hashCode();
    }
  }
}
