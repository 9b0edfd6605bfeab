package de.caldenia.eventnet.network;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.eventnet.helper.Pair;
import de.caldenia.eventnet.network.eventprocessor.EventProcessor;
import de.caldenia.eventnet.network.events.EdgeEvent;
import de.caldenia.visualization.layout.QuickLayouter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * Directed, weighted and dynamic network.
 * Dynamic network: Edge weights can be either constant or decay exponentially over time. This behavior is specified
 * by either a decay time (half time) or unbound.
 */
public class EventNetwork {

  /**
   * The attribute name holding the node names.
   */
  public static final String NODE_LABEL_ATTR_NAME = "label";
  
  public static final String[] DIRECTION_IDS = new String[] {"OUT", "IN", "SYM"};
  public static final String DIRECTION_ID_OUT = DIRECTION_IDS[0];
  public static final String DIRECTION_ID_IN = DIRECTION_IDS[1];
  public static final String DIRECTION_ID_SYM = DIRECTION_IDS[2];
  
  /**
   * Declared in the same order as DIRECTION_IDS, so a constant's ordinal() indexes its id string.
   */
  public static enum Direction {OUT, IN, SYM};
  
  /**
   * The data holder of the network: Nodes and edges with edge and node attributes. 
   */
  private final Graph m_graph;
  /**
   * Attributes that decay over time have a half time greater 0.
   * Attribute names of attributes with half time >0 are the keys of the map, the values are their half times.
   */
  private final HashMap<String, Double> m_attrName2HalfTime;
  /**
   * Each node name is mapped to its node.
   */
  private final LinkedHashMap<String, Node> m_name2node;
  /**
   * The nodes are mapped to their names.
   */
  private final HashMap<Node, String> m_node2name;
  /**
   * Each edge attribute key is mapped onto an edge map containing the edge values of this attribute.
   */
  private final LinkedHashMap<String, EdgeMap> m_attrName2EdgeMap;
  /**
   * Every edge has a timestamp indicating when the edge values were updated the last time,
   * giving a base for the exponential decay calculation of the values.
   */
  private final EdgeMap m_edgeTime;
  /**
   * The EventProcessor which examines an event and compiles the attributes with their increments.
   */
  private final EventProcessor m_eventProcessor;
  /**
   * Base random generator.
   */
  private final Random m_rand;

  /**
   * Each node attribute is mapped into a node map, where all set values are stored.
   */
  private final HashMap<String, NodeMap> m_attrName2NodeMap;
  
  /**
   * The current time of the EventNetwork since start.
   */
  private int m_currentTime;
  
  
  
  public EventNetwork(EventProcessor eventProcessor, String[] attrLabels, double[] attrHalfTimes, Set<String> names) {
    m_rand = new Random();
    m_graph = new Graph();
    m_attrName2HalfTime = new HashMap<String, Double>();
    m_name2node = new LinkedHashMap<String, Node>();
    m_node2name = new HashMap<Node, String>();
    m_attrName2EdgeMap = new LinkedHashMap<String, EdgeMap>();
    m_attrName2NodeMap = new HashMap<String, NodeMap>();
    
    m_edgeTime = m_graph.createEdgeMap();
    // Only updateTime sets this, so it stays -1 until a decaying attribute has been read or
    // updated.
    m_currentTime = -1;
    
    // attrHalfTimes must be at least as long as attrLabels. A half time <= 0 makes the attribute
    // non-decaying, but every label still gets an edge map.
    for (int i = 0; i < attrLabels.length; i++) {
      if (attrHalfTimes[i] > 0) m_attrName2HalfTime.put(attrLabels[i], attrHalfTimes[i]);
      addEdgeAttribute(attrLabels[i]);
    }
    // m_name2node keeps insertion order, so exports list these nodes first, in the order the set
    // yields them.
    for (String name: names) {
      addNode(name);
    }
    m_eventProcessor = eventProcessor;
  }
  
  /**
   * Adds the given node values for the given node attribute name.
   * @param attributeName the name of attribute which gets new values
   * @param values the new values
   */
  public void addNodeValues(String attributeName, LinkedList<Pair<String, String>> values) {
    // Node attributes are created on first use.
    if (!m_attrName2NodeMap.containsKey(attributeName)) {
      addNodeAttribute(attributeName);
    }
    NodeMap nodeMap = m_attrName2NodeMap.get(attributeName);
    for (Pair<String,String> p: values) {
      // An unknown name creates a new node. A repeated name keeps the last value.
      nodeMap.set(getNode(p.firstValue), p.secondValue);
    }
  }
  
  /**
   * Processes the events of this one time tick by feeding them to the {@link #m_eventProcessor}, which
   * creates the increments for the edge values.
   * @param eventBatch The events which occur in this tick.
   * @param newTime The timestamp of the eventBatch in relation to the startTime.
   */
  public void processEvents(List<EdgeEvent> eventBatch, int newTime) {
    for (EdgeEvent event: eventBatch) {
      // Every event of a batch is evaluated and applied at the same newTime.
      LinkedList<Pair<String, Double>> evaluation = m_eventProcessor.getIncrements(event.getEventType(), this, event.getSource(), event.getTarget(), newTime, event.getEventWeight());
      updateEdgeAttributes(event.getSource(), event.getTarget(), evaluation, newTime);
    }
  }
  
  /**
   * Adds the given increments to the edge between the two given nodes.
   * @param source
   * @param target
   * @param increments Which values have to be updated/set.
   * @param t The time (since start) the given edge attributes should be updated at.
   */
  private void updateEdgeAttributes(String source, String target, LinkedList<Pair<String, Double>> increments, int t) {
    // Missing nodes and edges are created here, so increments always have an edge to land on.
    Edge edge = getEdge(source, target);
    for (Pair<String, Double> attribute: increments) {
      //the attribute.firstValue will be used as key for the m_attrName2Map
      String attrName = attribute.firstValue;
      // For a decaying attribute this read first decays all of the edge's decaying attributes to
      // t. It must come before the write, so the increment is added to the decayed value.
      double oldValue = getEdgeValue(edge, attrName, t);
      EdgeMap attributeMap = m_attrName2EdgeMap.get(attrName);
      if (!m_attrName2HalfTime.containsKey(attrName)) {
        //attribute dont decay. just add the increment
        setEdgeValue(attributeMap, edge, oldValue + attribute.secondValue);
      } else {
        //exponential decay for this attribute.
        m_attrName2HalfTime.get(attrName).doubleValue();
        //the value was already updated to the current time in getEdgeValue()
        setEdgeValue(attributeMap, edge, oldValue + attribute.secondValue);
      }
    }
  }
  
  /**
   * Returns the value the given edge has in the given attribute.
   * For decaying attributes the values of the edge are first updated to the given time.
   * Used internally in {@link #updateEdgeAttributes(String, String, LinkedList, int)}.
   * @param e
   * @param edgeAttribute
   * @param t The current time since start of event network.
   * @return The value of the given edge in the given attribute, 0.0 if the edge is <code>null</code>.
   * <code>null</code> if the attribute doesnt exist.
   */
  public Double getEdgeValue(Edge e, String edgeAttribute, int t) {
    EdgeMap attributeMap = m_attrName2EdgeMap.get(edgeAttribute);
    if (attributeMap != null) {
      if (e != null) {
        // One decaying attribute triggers decay of all decaying attributes of the edge, not just
        // this one.
        if (m_attrName2HalfTime.containsKey(edgeAttribute)) {
          //something with decay. We have to update the current value now
          updateTime(e, t);
        }
        return attributeMap.getDouble(e);
      } else {
        // A missing edge reads as 0.0, which matches a fresh edge before any increment.
        return 0.0;
      }
    }  else {
      return null;
    }
  }
  
  /**
   * Sets the edge values for the given edge according to the given time.
   * This simply discounts the value of all the decaying attributes of the edge from the last time the value was set till
   * now and updates this time so subsequent calls to this methods won't discount these
   * time spans again.<br>
   * This shouldn't ever be called with an time parameter
   * lower than the value that was set at the last time.
   * @param e Which edge gets updated.
   * @param t Now. Can either be constant (event happens) or inc. every epoch.
   */
  private void updateTime(Edge e, int t) {
    int oldTime = m_edgeTime.getInt(e);
    // Only a strictly later time decays. An equal or earlier t leaves the values and stored
    // timestamp alone, so decay is never applied twice or reversed.
    if (oldTime < t) {
      //Calculate the new value according to the exponential decay of this attribute.
      for (String attr :m_attrName2HalfTime.keySet()) {
        double halfTime = m_attrName2HalfTime.get(attr);
        EdgeMap attributeMap = m_attrName2EdgeMap.get(attr);
        
        // exp(-ln(2) (t - t0) / tau) = 2^(-(t - t0) / tau), t = current time, t0 = time at last update.
        double decay = Math.exp(-1.0*(t-oldTime)*Math.log(2.0)/halfTime);
        setEdgeValue(attributeMap, e, attributeMap.getDouble(e) * decay);
      }
      // The timestamp is written after every decaying attribute has been scaled. Writing it
      // earlier would make the remaining attributes skip this span.
      m_edgeTime.setInt(e, t);
    }
    // Set even when t is earlier than the edge's timestamp, so it holds the last requested time,
    // not the latest one.
    m_currentTime = t;
  }
  
  //Creates the nodes and the edge if they don't exist yet.
  private Edge getEdge(String sourceName, String targetName) {
    Node source = getNode(sourceName);
    Node target = getNode(targetName);
    Edge e = source.getEdge(target);
    if (e == null) {
      e = addEdge(source, target, sourceName, targetName);
    }
    return e;
  }
  
  /**
   * Returns the edge from source sourceName to target targetName.
   * Nodes that don't exist yet are created.
   * @param sourceName
   * @param targetName
   * @return The edge, if it exists, <code>null</code> otherwise
   */
  public Edge getEdgeOrNull(String sourceName, String targetName) {
    // Unknown names still create nodes here, even when null is returned, which changes the dyad
    // count.
    Node source = getNode(sourceName);
    Node target = getNode(targetName);
    Edge e = source.getEdge(target);
    if (e == null) {
      return null;
    }
    return e;
  }
  
  /**
   * Returns the node object associated with the given id.
   * @param id
   * @return The node with the given id, a newly created node if this id is unknown.
   */
  public Node getNode(String id) {
    Node node = m_name2node.get(id);
    if (node == null) {
      node = addNode(id);
    }
    return node;
  }
  
  /**
   * Returns the degree in the given direction for the given node.
   * @param node
   * @param dir the wanted direction of the degree.
   * @return The degree in the given direction for the given node.
   */
  public int getDegree(Node node, Direction dir) {
    switch (dir) {
      case IN: return node.inDegree();
      case OUT: return node.outDegree();
      case SYM: return node.degree();
      default: return 0;
    }
  }
  
  /**
   * Gives the cursor for the edges of the given node and direction.
   * @param node
   * @param dir the wanted direction of the edges.
   * @return A cursor that gives access only to the edges of the given node
   * in the given direction.
   */
  public EdgeCursor getEdges(Node node, Direction dir) {
    switch(dir) {
      case IN: return node.inEdges();
      case OUT: return node.outEdges();
      case SYM: return node.edges();
      default: return null;
    }
  }
  
  /**
   * Generates, as a tuple with nodes generated randomly and uniformly from the node set of this network, a
   * dyad to return.
   * @return A uniformly randomly selected dyad from this graph.
   */
  public Dyad getRandomDyad() {
    //Second node should not be the same as the first one.
    if (m_graph.nodeCount() == 1) {
      throw new IllegalStateException("A dyad needs at least two nodes.");
    }
    int n1 = m_rand.nextInt(m_graph.nodeCount());
    int n2;
    // Random.nextInt throws for a bound <= 0, and this loop ends only when the bound is at least
    // 2.
    do {
      n2 = m_rand.nextInt(m_graph.nodeCount());
    } while (n1 == n2);
    
    String nodeId1 = m_node2name.get(m_graph.getNodeArray()[n1]);
    String nodeId2 = m_node2name.get(m_graph.getNodeArray()[n2]);
    
    return new Dyad(nodeId1,nodeId2);
  }
  
  /**
   * Gives the number of possible edges (excluding creating an edge from node i to i) for this directed graph.
   * @return The number of possible dyads (edges) for this directed graph.
   */
  public int getDyadCount() {
    int n = m_graph.nodeCount();
    // Counts ordered pairs without self loops: n = 4 gives 12. n*n overflows int from n = 46341
    // on.
    return n*n-n;
  }
  
  /**
   * Creates a new edge from source to target.
   * @param source
   * @param target
   * @param sourceName
   * @param targetName
   * @return The newly created edge.
   */
  private Edge addEdge(Node source, Node target, String sourceName, String targetName) {
    return m_graph.createEdge(source, target);
  }
  
  /**
   * Creates a new node and stores it inside a map with its name id for later retrieval.
   * @param id given label id
   * @return The newly created node.
   */
  private Node addNode(String id) {
    Node node = m_graph.createNode();
    m_name2node.put(id, node);
    m_node2name.put(node, id);
    return node;
  }
  
  /**
   * Reserves space in an edge map and stores a mapping between the label and the
   * map.
   * @param attribute the label
   * @return The newly created edge map.
   */
  private EdgeMap addEdgeAttribute(String attribute) {
    EdgeMap edgeMap = m_graph.createEdgeMap();
    m_attrName2EdgeMap.put(attribute, edgeMap);
    return edgeMap;
  }
  
  /**
   * Same as {@link #addEdgeAttribute(String)} for node attributes.
   * @param attribute
   * @return The newly created node map.
   */
  private NodeMap addNodeAttribute(String attribute) {
    NodeMap nodeMap = m_graph.createNodeMap();
    m_attrName2NodeMap.put(attribute, nodeMap);
    return nodeMap;
  }
  
  /**
   * Does the actual set of an edge attribute value.
   * @param attributeMap
   * @param edge
   * @param value
   */
  private void setEdgeValue(EdgeMap attributeMap, Edge edge, double value) {
    attributeMap.setDouble(edge, value);
  }
  
  /**
   * This method updates the values of all time dependent attributes for all edges to the current time
   * (i.e. if an event is from AAA to BBB at time 1000, then the edge (AAA -> BBB)
   * should be filled for all time points >= 1000).
   * This method just calls updateTime but it ensures that every edge (also these which had no recent impulse)
   * has a valid attribute value.
   */
  private void enforceTimeUpdate() {
    // Decays every edge to m_currentTime, which is the last time passed to updateTime, not
    // necessarily the latest.
    for (Edge edge: m_graph.getEdgeArray()) {
      updateTime(edge, m_currentTime);
    }
  }
  
  /**
   * Inserts this network as a regular caldenia network into the Mediator and returns it.
   * @param doEnforceTimeUpdate Should the time passed in the EventNetwork be applied
   * so that all created edges have a valid value for all their time dependent attributes?
   * @param netName The name of the network.
   * @return The caldenia network Object representing this network.
   */
  public Network createCaldeniaNetwork(boolean doEnforceTimeUpdate, String netName) {
    DefaultNetwork caldeniaNet = Mediator.getInstance().createDummyNetwork();
    fillIntoGivenCaldeniaNetwork(doEnforceTimeUpdate, caldeniaNet, netName);
    return caldeniaNet;
  }
  
  /**
   * Fills this network into the given caldenia network.
   * @param enforceTime Should the time passed in the EventNetwork be applied
   * so that all created edges have a valid value for all their time dependent attributes?
   * @param caldeniaNet The network the EventNetwork should be filled into.
   * @param netName The name the caldeniaNet should get.
   */
  public void fillIntoGivenCaldeniaNetwork(boolean enforceTime, Network caldeniaNet, String netName) {
    // Paired with the post event in finally, so listeners always get the closing event, even when
    // filling throws.
    caldeniaNet.fireNetworkModificationPreEvent("eventnet");
    try {
      if (enforceTime) {
        enforceTimeUpdate();
      }
      
      // Clearing comes before attribute creation, so earlier content of the target network is
      // replaced, not merged.
      caldeniaNet.clear();
  
      //create node attributes "label" and all node attributes stored in the node maps.
      AttributeManager nodeAttrManager = caldeniaNet.getNodeAttributeManager();
      nodeAttrManager.createAttribute(NODE_LABEL_ATTR_NAME, AttributeStructure.AttributeType.Text);
      for (String attrName: this.m_attrName2NodeMap.keySet()) {
        nodeAttrManager.createAttribute(attrName, AttributeStructure.AttributeType.Text);
      }
      //create edge attributes for every edge attribute of this network.
      AttributeManager edgeAttrManager = caldeniaNet.getEdgeAttributeManager();
      for (String attrName: this.m_attrName2EdgeMap.keySet()) {
        edgeAttrManager.createAttribute(attrName, AttributeStructure.AttributeType.Decimal);
      }
      //create data structures which will store the nodes with their names so setting edges will be easier.
      HashMap<Node, Node> eventNetNode2visoneNode = new HashMap<Node, Node>();
      //keys are node label/Ids. Creates nodes and adds names/labels.
      for (String nodeName: this.m_name2node.keySet()) {
        Node caldeniaNode = caldeniaNet.getGraph2D().createNode();
        eventNetNode2visoneNode.put(this.m_name2node.get(nodeName), caldeniaNode); 
  
        //set the name attribute
        AttributeInterface labelCol = (AttributeInterface) nodeAttrManager.getAttribute(NODE_LABEL_ATTR_NAME);
        labelCol.set(caldeniaNode, nodeName);
        //set all stored node attributes
        for (String attrName: this.m_attrName2NodeMap.keySet()) {
          Object value = m_attrName2NodeMap.get(attrName).get(this.m_name2node.get(nodeName));
          // Only String values are copied; other node values are skipped.
          if (value!= null && (value instanceof String)) {
            String attrValue = (String) value;
            AttributeInterface attrColumn = (AttributeInterface) nodeAttrManager.getAttribute(attrName);
            attrColumn.set(caldeniaNode, attrValue);
          }
        }
      }
      
      
      //now create the actual edges AND set the correct edge values for every edge attribute.
      EdgeCursor eventNetEdges = m_graph.edges();
      while (eventNetEdges.ok()) {
        Edge eventNetEdge = eventNetEdges.edge();
        Node eventNetEdge_source = eventNetEdge.source();
        Node eventNetEdge_target = eventNetEdge.target();
        
        Edge newCaldeniaEdge = caldeniaNet.createEdge(
            eventNetNode2visoneNode.get(eventNetEdge_source), eventNetNode2visoneNode.get(eventNetEdge_target), true);

        for (String attrName: this.m_attrName2EdgeMap.keySet()) {
          double attrValue = m_attrName2EdgeMap.get(attrName).getDouble(eventNetEdge);
          AttributeInterface attrColumn = (AttributeInterface) edgeAttrManager.getAttribute(attrName);
          attrColumn.set(newCaldeniaEdge, attrValue);
        }
        eventNetEdges.next();
      }

      QuickLayouter quickLayouter = new QuickLayouter(50);
      quickLayouter.doLayout(caldeniaNet.getGraph2D());
      // Layout and initialization run inside the modification bracket, before listeners get the
      // post event.
      caldeniaNet.initializeNetwork();
    } finally {
      caldeniaNet.fireNetworkModificationPostEvent("eventnet");
    }
    // Runs after the post event. A network without a bundle is first registered with the Mediator
    // so the name can be set.
    NetworkBundle bundle = Mediator.getInstance().getBundle(caldeniaNet);
    if (bundle==null) {
      Mediator.getInstance().setNetwork(caldeniaNet);
      bundle = Mediator.getInstance().getBundle(caldeniaNet);
    }
    bundle.setTemporaryName(netName);
  }
  
  /**
   * Saves this Graph as GraphML into a file of the given file name.
   * @param onlysetValues Should we use the {@link #enforceTimeUpdate()} method before writing the network
   * or should we dump the stored values as they are (they might contain old values with decay).
   * @param filepath Where, including the filename w/ extension, should we save the generated network?
   */
  public void writeNetworkToDisc(boolean onlysetValues, String filepath) {
    if (onlysetValues) {
      enforceTimeUpdate();
    }
    
    
    int edgeId = 10;
    try {
      OutputStreamWriter fstream = new OutputStreamWriter(new FileOutputStream(new File(filepath)), "UTF-8"); 
      BufferedWriter out=new BufferedWriter(fstream);
      out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      out.write("<graphml xmlns=\"http://graphml.calderio.org/xmlns/graphml\">\n");
      //print all node attributes...
      out.write("<key attr.name=\""+NODE_LABEL_ATTR_NAME+"\" attr.type=\"string\" for=\"node\" id=\"d1\"/>\n");
      // d1 is the label key. Node attributes take d2 onward, and edge attributes continue the same
      // counter. Example: two node attributes use d2 and d3, so edges start at d4.
      int keyId = 2;
      String line = "";
      for (String attrName: this.m_attrName2NodeMap.keySet()) {
        line = "<key attr.name=\""+escapeXml(attrName)+"\" attr.type=\"string\" for=\"node\" id=\"d"+keyId+"\"/>";
        out.write(line);
        out.write('\n');
        keyId++;
      }

      int edgeKeyId = keyId;
      //print all edge attributes...
      for (String attrName: this.m_attrName2EdgeMap.keySet()) {
        line = "<key attr.name=\""+escapeXml(attrName)+"\" attr.type=\"double\" for=\"edge\" id=\"d"+keyId+"\"/>";
        out.write(line);
        out.write('\n');
        keyId++;
      }
      out.write("<graph id=\"G\" edgedefault=\"directed\">\n");
      int count = 1;
      //maps the node index to the id used in the file
      int[] nodemap = new int[this.m_name2node.keySet().size()];
      for (String id: this.m_name2node.keySet()) {
        out.write("<node id=\"v"+count+"\">"+'\n');
        out.write("<data key=\"d1\">"+escapeXml(id)+"</data>"+'\n');
        int dataCount= 2;
        // Must iterate in the same order as the key declarations above, which holds because the
        // map is not modified in between.
        for (String attrName: this.m_attrName2NodeMap.keySet()) {
          String attrValue = "";
          Object value = m_attrName2NodeMap.get(attrName).get(this.m_name2node.get(id));
          if (value!= null && (value instanceof String)) {
            attrValue = (String) value;
          }
          out.write("<data key=\"d"+dataCount+"\">"+escapeXml(attrValue)+"</data>"+'\n');
          dataCount++;
        }
        out.write("</node>"+'\n');
        nodemap[this.m_name2node.get(id).index()] = count;
        count++;
      }
      // Reset so each source gets the same v-number it got in the node section, as both loops walk
      // m_name2node in the same order.
      count = 1;
      for (String sourceName: this.m_name2node.keySet()) {
        //write edge section.
        EdgeCursor eCursor = this.m_name2node.get(sourceName).outEdges();
        while (eCursor.ok()) {
          Edge e = eCursor.edge();
          Node target = e.target();
          int targetIndex = nodemap[target.index()];
          out.write("<edge source=\"v"+count+"\" target=\"v"+targetIndex+"\">"+'\n');
          int dataCount= edgeKeyId;
          for (String attr: this.m_attrName2EdgeMap.keySet()) {
            // Writes stored values as Double's string form. Decayed values are current only if
            // enforceTimeUpdate ran first.
            out.write("<data key=\"d"+dataCount+"\">"+m_attrName2EdgeMap.get(attr).getDouble(e)+"</data>"+'\n');
            dataCount++;
          }
          out.write("</edge>"+'\n');
          edgeId++;
          eCursor.next();
        }
        count++;
      }
      out.write("</graph>"+'\n');
      out.write("</graphml>"+'\n');
      out.flush();
      out.close();
    } catch (Exception e) {
      throw new RuntimeException("Could not write network to " + filepath, e);
    }
  }
  
  /**
   * Escapes the characters that have a special meaning in XML.
   * @param text the text to escape, may be <code>null</code>
   * @return The escaped text, <code>null</code> if text was <code>null</code>.
   */
  private static String escapeXml(String text) {
    if (text == null) {
      return null;
    }
    // & is replaced first, so the entities introduced by the later replacements are not escaped
    // again.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;");
  }
  
  @Override
  protected void finalize() {
    // Releases the per-attribute edge maps when this network is garbage collected.
    for (String attr: m_attrName2EdgeMap.keySet()) {
      m_graph.disposeEdgeMap(m_attrName2EdgeMap.get(attr));
    }
  }
}
