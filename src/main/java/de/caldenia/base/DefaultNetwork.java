package de.caldenia.base;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.DefaultDyadAttributeManager;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.attributes.DyadAttributeManager;
import de.caldenia.attributes.EdgeAttributeManager;
import de.caldenia.attributes.IDAttribute;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.attributes.NetworkAttributeManager;
import de.caldenia.attributes.NodeAttributeManager;
import de.caldenia.io.graphml.GraphMLIOHandler;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.FilterEdgeCursor;
import de.caldenia.util.FilterEdgeNodeCursor;
import de.caldenia.util.MultiEdgeCursor;
import de.caldenia.visualization.mapping.BackgroundDrawable;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Arrow;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DEvent;
import org.calderio.graphml.P.Graph2DListener;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.GraphListener;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class DefaultNetwork extends Network {

  private static final String TEMPLATES_NOT_LOADED_FROM_FILE =" templates not found, creating default config";
  private static final String ERROR_ON_WRITING_TEMPLATES_TO_STRING = "error while writing templates to configuration!";
  private static final String INTERNAL_ATTRIBUTE_FOR_LEGEND_DATA = "internal attribute for legend data";

  public static final String NODE_TEMPLATE_ATTRIBUTE_NAME = "Network_Node_Templates";
  public static final String EDGE_TEMPLATE_ATTRIBUTE_NAME = "Network_Edge_Templates";

  private static final Logger logger = Logger.getLogger(DefaultNetwork.class);

  private boolean hierarchyChangeModeEnabled;

  private final Mediator mediator;
  private NetworkSelectionManager selectionManager;
  private NodeAttributeManager nodeManager;
  private EdgeAttributeManager edgeManager;
  private AttributeStructureManager<NetworkAttribute> networkManager;
  private DefaultDyadAttributeManager dyadManager;
  private NodeTemplateChangeListener nodeTemplateChangeListener;
  private EdgeTemplateChangeListener edgeTemplateChangeListener;

  private DegreeInfo degrees;
  private EdgeMap directed;
  private EdgeMap confirmation;
  private EdgeMap previousUnconfirmation;

  private final NetworkEventProxy eventProxy;

  /** key for the data provider accessible via {@link Graph2D#getDataProvider(Object)}
   * that provides access to the {@link Network} object to which the
   * {@link Graph2D} object belongs. */
  private static final String NETWORK_CLASS = "network class";

  private boolean initialized;

  public class GraphListenerDebugger implements GraphListener{
    public void onGraphEvent(GraphEvent e) {
      Graph2D g = (Graph2D)e.getSource();
      for (Iterator it = g.getGraphListeners(); it.hasNext();) {
        GraphListener gl = (GraphListener) it.next();
      }
    }
  }

  private class EdgeTemplateChangeListener implements TemplateChangeListener{

    public void onTemplateChangeEvent(TemplateChangeEvent<?> e){
      //apply default edge realizer
      getGraph2D().setDefaultEdgeRealizer(mediator.getTemplateManager().getEdgeRealizer());
    }
  }

  private class NodeTemplateChangeListener implements TemplateChangeListener{
    public void onTemplateChangeEvent(TemplateChangeEvent<?> e){
      // apply default node realizer to the graph
      final Graph2D graph = getGraph2D();
      graph.setDefaultNodeRealizer(mediator.getTemplateManager().getNodeRealizer());
      // The default node realizer is set first, then the network is refreshed with the templates.
      mediator.getTemplateManager().refreshNetworkWithTemplates();
    }
  }

  protected void setHierarchyChangeModeEnabled(final boolean enabled) {
    hierarchyChangeModeEnabled = enabled;
  }

  protected class DegreeChangeListener implements GraphListener {

    /**
     * updates degree information for all edges created and removed.
     */
    public void onGraphEvent(GraphEvent arg0) {
      // While hierarchy change mode is on, events of types 1, 7 and 4 leave the degree counts
      // alone; types 9 and 8 still update them.
      if(hierarchyChangeModeEnabled && (
          arg0.getType() == GraphEvent.EDGE_CREATION
          || arg0.getType() == GraphEvent.EDGE_REINSERTION
          || arg0.getType() == GraphEvent.PRE_EDGE_REMOVAL) ) {
        return;
      }

      // Types 1, 7 and 9 add the event's edge to the degree counts and types 8 and 4 remove it;
      // any other type is ignored.
      if (arg0.getType() == GraphEvent.EDGE_CREATION
          || arg0.getType() == GraphEvent.EDGE_REINSERTION
          || arg0.getType() == GraphEvent.POST_EDGE_CHANGE) {
        degrees.addEdge((Edge) arg0.getData());
      }

      if (arg0.getType() == GraphEvent.PRE_EDGE_CHANGE
          || arg0.getType() == GraphEvent.PRE_EDGE_REMOVAL) {
        degrees.removeEdge((Edge) arg0.getData());
      }

    }

  }

  protected class DefaultPropertiesListener implements GraphListener {
    public void onGraphEvent(GraphEvent arg0) {
      // Type 1 applies the template or configuration defaults to the event's edge.
      if (arg0.getType() == GraphEvent.EDGE_CREATION) {
        applyEdgeDefaults((Edge) arg0.getData());
      }
      if (arg0.getType() == GraphEvent.NODE_CREATION) {
      }
    }
  }

  protected class EdgeDirConfListener implements Graph2DListener, GraphListener {
    public void onGraphEvent(GraphEvent arg0) {
      // Types 9 and 1 reapply the arrows to the event's edge.
      if (arg0.getType() == GraphEvent.POST_EDGE_CHANGE
          || arg0.getType() == GraphEvent.EDGE_CREATION) {
        applyEdgeAppearence((Edge) arg0.getData());
      }
    }

    public void onGraph2DEvent(Graph2DEvent arg0) {
      // Any graph event whose subject is an edge realizer reapplies the arrows, so a replaced or
      // edited realizer gets its direction and confirmation arrows back.
      if (arg0.getSubject() instanceof EdgeRealizer) {
        applyEdgeAppearence(((EdgeRealizer) arg0.getSubject()).getEdge());
      }
    }
  }

  /**
   * Only get is meaningful: it returns the enclosing network for any data holder, and the numeric
   * getters always return 0 or false.
   */
  private class NetworkDataProvider implements DataProvider {
    public Object get(Object dataHolder) {
      return DefaultNetwork.this;
    }

    public int getInt(Object dataHolder) {
      return 0;
    }

    public double getDouble(Object dataHolder) {
      return 0;
    }

    public boolean getBool(Object dataHolder) {
      return false;
    }
  }

  /**
   * Instantiates a new default network.
   *
   * @param mediator the mediator
   */
  public DefaultNetwork(Mediator mediator) {
    super(new Graph2D());
    this.mediator = mediator;
    // init runs before eventProxy is assigned, so getEventProxy returns null while init and the
    // listeners it triggers run.
    init();
    eventProxy = new NetworkEventProxy(this);
  }

  /**
   * Creates a network without a mediator.
   * @deprecated
   */
  @Deprecated
  public DefaultNetwork() {
    // mediator stays null here. Methods that dereference it, such as createCopy, createDummyCopy,
    // setBackgroundColor, addVisualizationBGDrawable and the template listeners, need the other
    // constructor.
    super(new Graph2D());
    //network has no access to the mediator
    mediator = null;
    init();
    //no proxy used.
    eventProxy = null;
  }

  // init method initializes
  // all important fields of the network
  protected void init() {
    // The edge maps belong to this graph and are created before any edge exists. directed is
    // created before the listeners that call isDirected are added.
    directed = getGraph2D().createEdgeMap();
    degrees = new DegreeInfo(this);
    selectionManager = new NetworkSelectionManager(this);

    nodeTemplateChangeListener = new NodeTemplateChangeListener();
    edgeTemplateChangeListener = new EdgeTemplateChangeListener();

    InitialNameGenerator ing = new InitialNameGenerator(this);
    getGraph2D().addGraphListener(ing);
    // Added before DefaultPropertiesListener, whose setDirected call on a new edge removes and
    // re-adds that edge in the degree counts.
    getGraph2D().addGraphListener(new DegreeChangeListener());
    getGraph2D().addGraphListener(new DefaultPropertiesListener());
    getGraph2D().addGraphListener(new EdgeDirConfListener());
    confirmation = getGraph2D().createEdgeMap();
    previousUnconfirmation = getGraph2D().createEdgeMap();
    nodeManager = new NodeAttributeManager(this);
    edgeManager = new EdgeAttributeManager(this);
    networkManager = new NetworkAttributeManager(this);
    dyadManager = new DefaultDyadAttributeManager(this);

    getGraph2D().addGraphListener(nodeManager);
    getGraph2D().addGraphListener(edgeManager);
    getGraph2D().addDataProvider(NETWORK_CLASS, new NetworkDataProvider());

    // Runs once the node and edge managers exist and listen to the graph. Both label attributes
    // are cleared afterwards.
    ing.createAttributes();
    nodeManager.setLabelAttribute((AttributeInterface) null);
    edgeManager.setLabelAttribute((AttributeInterface) null);
    final Graph2D graph = this.getGraph2D();
    graph.setDefaultNodeRealizer(ConfigurationManager.standardNodeRealizer());
    graph.setDefaultEdgeRealizer(ConfigurationManager.standardEdgeRealizer());
  }

  /**
   * Gets the mediator.
   *
   * @return the mediator
   */
  public Mediator getMediator() {
    return mediator;
  }

  /**
   * @see de.caldenia.base.Network#getSource(Edge)
   */
  @Override
  public Node getSource(Edge edge) {
    return edge.source();
  }

  /**
   * @see de.caldenia.base.Network#source(Edge)
   */
  @Override
  public Node source(Edge edge) {
    return edge.source();
  }

  /**
   * @see de.caldenia.base.Network#getTarget(Edge)
   */
  @Override
  public Node getTarget(Edge edge) {
    return edge.target();
  }

  /**
   * @see de.caldenia.base.Network#target(Edge)
   */
  @Override
  public Node target(Edge edge) {
    return edge.target();
  }

  @Override
  public Node opposite(Edge edge, Node node) {
    return edge.opposite(node);
  }

  /**
   * Returns true if the edge is a self loop.
   *
   * @param edge the <code>Edge</code> to be checked
   * @return whether the edge is a self loop
   */
  @Override
  public boolean isSelfLoop(Edge edge) {
    return edge.isSelfLoop();
  }

  /**
   * Returns true if the edge is already directed.
   *
   * @param edge the <code>Edge</code> to be checked
   * @return whether the edge is directed
   */
  @Override
  public boolean isDirected(Edge edge) {
    return directed.getBool(edge);
  }

  /**
   * Changes the direction of the edge to a directed edge.
   *
   * @param edge the edge to be changed
   */
  @Override
  public void makeDirected(Edge edge) {
    setDirected(edge, true);
  }

  /**
   * Changes the direction of the edge to an undirected edge.
   *
   * @param edge the edge to be changed
   */
  @Override
  public void makeUndirected(Edge edge) {
    setDirected(edge, false);
  }

  /**
   * Sets the direction of an edge. The only values allowed are <code>true</code> and
   * <code>false</code>. According to that the edge will be directed or undirected.
   *
   * @param edge the edge to be set
   * @param directed the direction of the edge
   */
  @Override
  public void setDirected(Edge edge, boolean directed) {
    // When the flag already matches, nothing is done, so the degree counts and the realizer stay
    // untouched.
    if (this.isDirected(edge) == directed)
      return;
    // DegreeInfo drops the edge while the old flag is still set and re-adds it after the flag
    // changes, so the edge moves from its old direction's count to the new one. Flipping the flag
    // first would remove it from the wrong count.
    degrees.removeEdge(edge);
    this.directed.setBool(edge, directed);
    degrees.addEdge(edge);
    applyEdgeAppearence(edge);
  }

  /**
   * Reverses the direction of a directed edge. If the direction of the edge is undirected
   * the method does nothing.
   *
   * @param edge the edge to be reversed
   */
  @Override
  public void reverseDirection(Edge edge) {
    // Undirected edges have no direction, so only directed edges get their endpoints swapped in
    // the graph.
    if (!this.isDirected(edge)) {
      return;
    }
    getGraph2D().reverseEdge(edge);
  }

  /**
   * Returns true if the edge is already confirmed.
   *
   * @param edge the <code>Edge</code> to check
   * @return whether the edge is confirmed
   */
  @Override
  public boolean isConfirmed(Edge edge) {
    return EdgeConfirmation.isConfirmed(confirmation.getInt(edge));
  }

  /**
   * Returns true if the edge is already unconfirmed.
   *
   * @param edge the <code>Edge</code> to check
   * @return whether the edge is unconfirmed
   */
  @Override
  public boolean isUnconfirmed(Edge edge) {
    return EdgeConfirmation.isUnconfirmed(confirmation.getInt(edge));
  }

  /**
   * Returns the confirmation state of the edge.
   * @see de.caldenia.base.EdgeConfirmation for more detail
   *
   * @param edge the <code>Edge</code> to check
   * @return the confirmation state
   */
  @Override
  public int getConfirmation(Edge edge) {
    return confirmation.getInt(edge);
  }

  @Override
  int getPreviousUnconfirmation(Edge edge){
    return previousUnconfirmation.getInt(edge);
  }

  /**
   * Returns true if the edge is confirmed; otherwise, if the confirmation state is 1,
   * whether the node is the source of the edge, else whether it is the target.
   *
   * @param edge the <code>Edge</code> to check
   * @param node the <code>Node</code> to check against
   * @return whether the node sends the confirmation
   */
  @Override
  public boolean isConfirmationSender(Edge edge, Node node) {
    // A confirmed edge counts both endpoints as senders. Otherwise state 1 makes the source the
    // sender and every other state makes the target the sender.
    if (isConfirmed(edge))
      return true;
    if (getConfirmation(edge) == 1)
      return source(edge).equals(node);
    else
      return target(edge).equals(node);
  }

  /**
   * Returns true if the edge is confirmed; otherwise, if the confirmation state is 1,
   * whether the node is the target of the edge, else whether it is the source.
   *
   * @param edge the <code>Edge</code> to check
   * @param node the <code>Node</code> to check against
   * @return whether the node receives the confirmation
   */
  @Override
  public boolean isConfirmationReceiver(Edge edge, Node node) {
    // The counterpart of isConfirmationSender: state 1 makes the target the receiver, every other
    // unconfirmed state the source.
    if (isConfirmed(edge))
      return true;
    if (getConfirmation(edge) == 1)
      return target(edge).equals(node);
    else
      return source(edge).equals(node);
  }

  /**
   * Sets the confirmation state of the edge. Unconfirmed states are also
   * remembered as the previous unconfirmation.
   * @see de.caldenia.base.EdgeConfirmation for more detail
   *
   * @param edge the edge to be set
   * @param type the value of the confirmation to be applied
   */
  @Override
  public void setConfirmation(Edge edge, int type) {
    // Invalid types throw before any state changes.
    if (!EdgeConfirmation.isValid(type)){
      throw new IllegalArgumentException("Illegal confirmation type: "+type);
    }
    // An unchanged type returns before previousUnconfirmation or the realizer is touched.
    if (getConfirmation(edge) == type)
      return;
    // Only unconfirmed types are remembered, so makeUnconfirmed can later restore the last
    // unconfirmed state of the edge. Setting a confirmed type keeps the remembered value.
    if (EdgeConfirmation.isUnconfirmed(type)){
      previousUnconfirmation.setInt(edge, type);
    }
    this.confirmation.setInt(edge, type);
    applyEdgeAppearence(edge);
  }

  @Override
  void setPreviousUnconfirmation(Edge edge, int type){
    if (!EdgeConfirmation.isValid(type)){
      throw new IllegalArgumentException("Illegal confirmation type: "+type);
    }
    previousUnconfirmation.setInt(edge, type);
  }

  /**
   * Capsulates the setConfirmation method.
   * @see #setConfirmation
   *
   * @param edge the edge to be set
   */
  @Override
  public void makeConfirmed(Edge edge) {
    if (isConfirmed(edge))
      return;
    setConfirmation(edge, 3);
  }

  /**
   * Capsulates the setConfirmation method.
   * @see #setConfirmation
   *
   * @param edge the edge to be set
   */
  @Override
  public void makeUnconfirmed(Edge edge) {
    if (isUnconfirmed(edge))
      return;
    // Restores the remembered unconfirmed state. applyEdgeDefaults seeds it with 2, so a defaulted
    // edge that never held another unconfirmed type falls back to 2.
    setConfirmation(edge, previousUnconfirmation.getInt(edge));
  }

  /**
   * Reverses the state of the confirmation. This is done using the
   * setConfimation method.
   * @see #setConfirmation
   *
   * @param edge the edge to be changed
   */
  @Override
  public void reverseConfirmation(Edge edge) {
    // Only states 1 and 2 swap; state 3 and any other value stay as they are.
    switch (getConfirmation(edge)) {
    case 1:
      setConfirmation(edge, 2);
      break;
    case 2:
      setConfirmation(edge, 1);
      break;
    }
  }

  /**
   * Returns true if a confirmed edge at node exists.
   * @see de.caldenia.base.EdgeConfirmation
   *
   * @param node the <code>Node</code> to be checked against
   * @return if a confirmed edge at node exists
   */
  @Override
  public boolean hasConfirmedEdge(Node node) {
    EdgeCursor cur = edges(node);
    while (cur.ok()) {
      if (isConfirmed(cur.edge()))
        return true;
      cur.next();
    }
    return false;
  }

  /**
   * Returns true if a unconfirmed edge at node exists.
   * @see de.caldenia.base.EdgeConfirmation
   *
   * @param node the <code>Node</code> to be checked against
   * @return if a unconfirmed edge at node exists
   */
  @Override
  public boolean hasUnconfirmedEdge(Node node) {
    EdgeCursor cur = edges(node);
    while (cur.ok()) {
      if (isUnconfirmed(cur.edge()))
        return true;
      cur.next();
    }
    return false;
  }

  /**
   * Returns the name of the edge.
   *
   * @param edge the edge to be checked
   * @return the name of the edge
   */
  @Override
  public String getName(Edge edge) {
    Object ret = ((AttributeInterface) edgeManager.getAttribute("id")).get(edge);
    // Never returns null: a missing ID gives "". A non-null value is cast to String.
    return ret != null ? (String) ret : "";
  }

  /**
   * Returns the degree of the node.
   *
   * @param node the <code>Node</code> to be checked
   * @return the degree of the node
   */
  @Override
  public int degree(Node node) {
    return degrees.getDegree(node);
  }

  /**
   * Returns the inDegree of the node.
   *
   * @param node the <code>Node</code> to be checked
   * @return the inDegree of the node
   */
  @Override
  public int inDegree(Node node) {
    return degrees.getInDegree(node);
  }

  /**
   * Returns the outDegree of the node.
   *
   * @param node the <code>Node</code> to be checked
   * @return the outDegree of the node
   */
  @Override
  public int outDegree(Node node) {
    return degrees.getOutDegree(node);
  }

  /**
   * Returns an edge cursor of all edges at node.
   *
   * @param node the <code>Node</code> to be checked
   * @return the edge cursor
   */
  @Override
  public EdgeCursor edges(Node node) {
    return node.edges();
  }

  /**
   * Returns an edge cursor of all incoming edges of node.
   *
   * @param node the <code>Node</code> to be checked
   * @return the edge cursor
   */
  @Override
  public EdgeCursor inEdges(Node node) {
    // In-edges are every edge stored as incoming plus the stored out-edges that are undirected, so
    // an undirected edge is an in-edge at both endpoints. The count given is the number of
    // undirected out-edges: with 5 stored out-edges of which 3 are directed, 5 - 3 = 2.
    return new MultiEdgeCursor(node.inEdges(), new FilterEdgeCursor(this, node.outEdges(),
        node.outDegree() - degrees.getOnlyOut(node)) {
      @Override
      protected boolean accept(Object o) {
        return !net.isDirected((Edge) o);
      }
    });
  }

  /**
   * Returns an edge cursor of all outgoing edges of node.
   *
   * @param node the <code>Node</code> to be checked
   * @return the edge cursor
   */
  @Override
  public EdgeCursor outEdges(Node node) {
    // Mirror of inEdges: stored out-edges plus the undirected stored in-edges. With 4 stored
    // in-edges of which 1 is directed, 4 - 1 = 3 extra edges pass the filter.
    return new MultiEdgeCursor(node.outEdges(), new FilterEdgeCursor(this, node.inEdges(),
        node.inDegree() - degrees.getOnlyIn(node)) {
      @Override
      protected boolean accept(Object o) {
        return !net.isDirected((Edge) o);
      }
    });
  }

  /**
   * Returns an edge cursor of all incoming (directed) edges of node.
   *
   * @param node the <code>Node</code> to be checked
   * @return the edge cursor
   */
  @Override
  public EdgeCursor onlyInEdges(Node node) {
    return new FilterEdgeCursor(this, node.inEdges(), degrees.getOnlyIn(node)) {
      @Override
      protected boolean accept(Object o) {
        return net.isDirected((Edge) o);
      }
    };
  }

  /**
   * Returns an edge cursor of all outgoing (directed) edges of node.
   *
   * @param node the <code>Node</code> to be checked
   * @return the edge cursor
   */
  @Override
  public EdgeCursor onlyOutEdges(Node node) {
    return new FilterEdgeCursor(this, node.outEdges(), degrees.getOnlyOut(node)) {
      @Override
      protected boolean accept(Object o) {
        return net.isDirected((Edge) o);
      }
    };
  }

  /**
   * Returns an edge cursor of all undirected edges of node.
   *
   * @param node the <code>Node</code> to be checked
   * @return the edge cursor
   */
  @Override
  public EdgeCursor onlyUndirEdges(Node node) {
    return new FilterEdgeCursor(this, node.edges(), degrees.getOnlyUndir(node)) {
      @Override
      protected boolean accept(Object o) {
        return !net.isDirected((Edge) o);
      }
    };
  }

  /**
   * Returns a cursor of all neighbors.
   *
   * @param node the <code>Node</code> to be checked
   * @return the node cursor
   */
  @Override
  public NodeCursor neighbors(Node node) {
    return node.neighbors();
  }

  /**
   * Returns a <code>NodeCursor</code> which points to all successors, i.e. the
   * opposite nodes of all edges returned by {@link #outEdges(Node2)}.
   *
   * @param vertex the vertex to determine the successors for
   * @return a <code>NodeCursor</code> containing all successors for a given
   *         <code>Node</code>
   */
  @Override
  public NodeCursor successors(final Node vertex) {
    // Built on outEdges, so an undirected neighbor is both a successor and a predecessor. A
    // neighbor joined by several edges appears once per edge.
    return new FilterEdgeNodeCursor(this, outEdges(vertex), outDegree(vertex)) {

      @Override
      public Node node() {
        return net.opposite((Edge) cursor.current(), vertex);
      }

    };
  }

  /**
   * Returns a <code>NodeCursor</code> which points to all predecessors, i.e. the
   * opposite nodes of all edges returned by {@link #inEdges(Node2)}.
   *
   * @param vertex the vertex to determine the predecessors for
   * @return a <code>NodeCursor</code> containing all predecessors for a given
   *         <code>Node</code>
   */
  @Override
  public NodeCursor predecessors(final Node vertex) {
    return new FilterEdgeNodeCursor(this, inEdges(vertex), inDegree(vertex)) {

      @Override
      public Node node() {
        return net.opposite((Edge) cursor.current(), vertex);
      }

    };
  }

  /** {@inheritDoc} */
  @Override
  public String getName(Node node) {
    String ret = ((AttributeInterface) nodeManager.getAttribute("id")).getString(node,"");
    return ret != null ? ret : "";
  }

  /** {@inheritDoc} */
  @Override
  public Edge createEdge(Node node1, Node node2, boolean flag) {
    Edge edge = getGraph2D().createEdge(node1, node2);
    // The requested direction is set after creation and overrides whatever direction the edge had
    // at that point.
    setDirected(edge, flag);
    return edge;
  }

  /** {@inheritDoc} */
  @Override
  public Edge createEdge(Node node1, Node node2, boolean flag, int conf) {
    Edge edge = getGraph2D().createEdge(node1, node2);
    setDirected(edge, flag);
    setConfirmation(edge, conf);
    return edge;
  }

  /** {@inheritDoc} */
  @Override
  public void changeEdge(Edge edge, Node source, Node target) {
    // Identical endpoints return early, so the graph sees no change.
    if (source(edge).equals(source) && target(edge).equals(target))
      return;
    getGraph2D().changeEdge(edge, source, target);
  }

  /**
   * Sets the source node of the edge.
   *
   * @param edge the edge to be changed
   * @param source the new source of the edge
   */
  @Override
  public void setSource(Edge edge, Node source) {
    changeEdge(edge, source, edge.target());
  }

  /**
   * Sets the target node of the edge.
   *
   * @param edge the edge to be changed
   * @param target the new target of the edge
   */
  @Override
  public void setTarget(Edge edge, Node target) {
    changeEdge(edge, edge.source(), target);
  }

  /**
   * Reverses the edge. The same as reverseDirection
   *
   * @param edge the edge to be reversed
   */
  @Override
  public void reverseEdge(Edge edge) {
    reverseDirection(edge);
  }

  /**
   * Removes the node from the network.
   *
   * @param node the node to be removed
   */
  @Override
  public void removeNode(Node node) {
    if (logger.isDebugEnabled()) {
      logger.debug("removing node");
    }
    getGraph2D().removeNode(node);
  }

  /**
   * Removes the node from the network, the same as removeNode.
   */
  @Override
  public void remove(Node node) {
    removeNode(node);
  }

  /**
   * Clears the network. This only possible on empty networks, so this method is
   * deprecated
   * @deprecated
   */
  @Override
  @Deprecated
  public void clear() {
    // Nothing is ever removed: an empty network returns, and any other network throws.
    if (getGraph2D().nodeCount() == 0 && getGraph2D().edgeCount() == 0)
      return;
    throw new IllegalArgumentException("network not empty");
  }

  /**
   * Returns the number of edges of the network
   *
   * @return  number of edges
   */
  @Override
  public int edgeCount() {
    return getGraph2D().edgeCount();
  }

  /**
   * Returns the number of edges of the network
   *
   * @return  number of edges
   */
  @Override
  public int numberOfEdges() {
    return getGraph2D().edgeCount();
  }

  /**
   * Returns the number of nodes of the network
   *
   * @return  number of nodes
   */
  @Override
  public int nodeCount() {
    return getGraph2D().nodeCount();
  }

  /**
   * Returns the number of nodes of the network
   *
   * @return  number of nodes
   */
  @Override
  public int numberOfNodes() {
    return getGraph2D().nodeCount();
  }

  /**
   * Creates a new network instance
   * @return a new instance
   */
  @Override
  public Network createNetwork() {
    return new DefaultNetwork(mediator);
  }

  /**
   * @return the selection manager
   */
  @Override
  public NetworkSelectionManager getSelectionManager() {
    return selectionManager;
  }

  /**
   * @return the manager for the edges
   */
  @Override
  public AttributeManager<Edge> getEdgeAttributeManager() {
    return edgeManager;
  }

  /**
   * @return the manager for the nodes
   */
  @Override
  public AttributeManager<Node> getNodeAttributeManager() {
    return nodeManager;
  }

  /**
   * Returns the node template change listener attached to the network
   * @return the node template change listener
   */
  @Override
  public NodeTemplateChangeListener getNodeTemplateChangeListener(){
    return nodeTemplateChangeListener;
  }

  /**
   * Returns the edge template change listener attached to the network
   * @return the edge template change listener
   */
  @Override
  public EdgeTemplateChangeListener getEdgeTemplateChangeListener(){
    return edgeTemplateChangeListener;
  }

  /**
   * @return the manager for the network itself
   */
  @Override
  public AttributeStructureManager<NetworkAttribute> getNetworkAttributeManager() {
    return networkManager;
  }

  /**
   * @return the manager for the dyad attributes
   */
  @Override
  public DyadAttributeManager getDyadAttributeManager() {
    return dyadManager;
  }

  /**
   * Sets the appearence of an edge based on its properties like confirmation state and
   * directedness
   * @param edge the edge to set the appearence for
   */
  @Override
  public void applyEdgeAppearence(Edge edge) {
    applyEdgeAppearence(getGraph2D().getRealizer(edge), isDirected(edge),
        getConfirmation(edge));
  }

  /**
   * Method apply the default settings to an edge
   * @param edge the edge to set to defaults
   */
  protected void applyEdgeDefaults(Edge edge) {
    //the mediator is null for networks created by the deprecated constructor
    if (mediator != null && mediator.getTemplateManager() != null){
      setDirected(edge, mediator.getTemplateManager().isDirected());
      // This runs before the remembered state is forced to 2, so any unconfirmed type that
      // setConfirmation records here is overwritten.
      setConfirmation(edge, mediator.getTemplateManager().getConfirmation());
      //set previousUnconfirmation in every case
      previousUnconfirmation.setInt(edge, 2);
    }
    else {
      setDirected(edge, ConfigurationManager.getBoolean("edge.standard.directed"));
      setConfirmation(edge, ConfigurationManager.getInt("edge.standard.confirmation"));
      //set previousUnconfirmation in every case
      previousUnconfirmation.setInt(edge, 2);
    }
  }

  /**
   * Updates the edge realizer according to the direction and the confirmation state
   * of the edge
   * <ul>
   * <li>startArrow for the starting point of the edge (source)
   * <li>endArrow for the ending point of the edge (target)
   * <li>lineColor for the line of the edge
   * </ul>
   *
   * @param r the EdgeRealizer to be changed
   * @param directed, if the realizer is directed
   * @param edgeType the confirmation state of the edge
   */
  public static void applyEdgeAppearence(EdgeRealizer r, boolean directed,
      int edgeType) {

    // The line colour is read and written back unchanged in every branch; only the arrows depend
    // on direction and confirmation. An edgeType other than 1, 2 or 3 leaves the realizer as it
    // is.
    Color col = r.getLineColor();
    Arrow hollow = Arrow.getArrow("HollowArrow");
    if (directed) {
      Arrow std = Arrow.getArrow("StandardArrow");
      switch (edgeType) {
      case 1:
        r.setSourceArrow(Arrow.NONE);
        Arrow dual = Arrow.getArrow("DualArrow");
        // If the arrow lookup returns null, the previous target arrow is kept; the same holds for
        // the other null-checked lookups below.
        if (dual != null)
          r.setTargetArrow(dual);
        r.setLineColor(col);
        break;
      case 2:
        r.setSourceArrow(hollow);
        r.setTargetArrow(std);
        r.setLineColor(col);
        break;
      case 3:
        r.setSourceArrow(Arrow.NONE);
        if (std != null)
          r.setTargetArrow(std);
        r.setLineColor(col);
        break;
      }
    } else {
      switch (edgeType) {
      case 1:
        r.setSourceArrow(Arrow.NONE);
        if (hollow != null)
          r.setTargetArrow(hollow);
        r.setLineColor(col);
        break;
      case 2:
        if (hollow != null)
          r.setSourceArrow(hollow);
        r.setTargetArrow(Arrow.NONE);
        r.setLineColor(col);
        break;
      case 3:
        r.setSourceArrow(Arrow.NONE);
        r.setTargetArrow(Arrow.NONE);
        r.setLineColor(col);
        break;
      }
    }
  }

  /**
   * returns the network which a given graph2d is part of. Assumes, the Graph2d is NOT
   * null.
   *
   * @param g the Graph2D object of the visualization for which to get the network
   * @return the Network of which the previously mentioned is part
   */
  public static Network getEnclosingNetwork(Graph2D g) {
    // Reads the provider that init registers under NETWORK_CLASS. The provider ignores its data
    // holder, so null is passed.
    return (Network) g.getDataProvider(NETWORK_CLASS).get(null);
  }

  /**
   * returns a complete copy of the current network including visualization.
   * @return the copy
   */
  @Override
  public Network createCopy() {
    Network copy = createDummyCopy();
    copy.initializeNetwork();
    // Side effect: the mediator's current network becomes the copy.
    mediator.setNetwork(copy);
    copy.getGraph2D().updateViews();
    return copy;
  }

  /**
   * creates a copy of this network without copying the visualization information
   */
  @Override
  public Network createDummyCopy() {
    DefaultNetwork copy = mediator.createDummyNetwork();
    copyIntoNetwork(copy);
    return copy;
  }

  /** copies this object into the given target network.*/
  public void copyIntoNetwork(Network target){
    Graph2D graph = getGraph2D();
    Graph2D cgraph = target.getGraph2D();
    // Pre and post events bracket the whole copy. The finally block fires the post event even if a
    // step throws, so the pair stays balanced.
    cgraph.firePreEvent();
    try{
      // Nodes are copied before edges, and both before any attribute values, because each later
      // step finds copies through nodeMap or edgeMap.
      Map<Node, Node> nodeMap = copyNodes(graph, cgraph);
      // The returned value is this network's own ID attribute. The attribute copy loops skip it
      // because the IDs are already transferred.
      IDAttribute<Node> cidnattr = copyNodeIDs(target, nodeMap);
      Map<Edge, Edge> edgeMap = copyEdges(graph, cgraph, nodeMap);
      IDAttribute<Edge> cidattr = copyEdgeIDs(target, edgeMap);

      copyNodeAttributes(target, graph, nodeMap, cidnattr);
      copyEdgeAttributes(target, graph, edgeMap, cidattr);
      copyNetworkAttributes(target);
      copyConfirmationNDirection(target, edgeMap);
      copyDyadAttributes(target, graph, nodeMap);

      copyLabelAttribute(target);
      copyAdditionalInfo(target, nodeMap);
      copyBackground(target);
    }finally{
      cgraph.firePostEvent();
    }

  }

  /**
   * Drawables are added without overwrite, so target drawables with other names stay and one with
   * the same name is replaced.
   */
  private void copyBackground(Network target) {
    target.setBackgroundColor(getBackgroundColor());
    for(BackgroundDrawable bgdrawable : getAllVisualizationBGDrawables(true, true)) {
      target.addVisualizationBGDrawable(bgdrawable, false);
    }

  }

  protected void copyLabelAttribute(Network target){
    AttributeInterface nla = getNodeAttributeManager().getLabelAttribute();
    target.getNodeAttributeManager().setLabelAttribute(nla == null ? null : nla.getName());
    AttributeInterface ela = getEdgeAttributeManager().getLabelAttribute();
    target.getEdgeAttributeManager().setLabelAttribute(ela == null ? null : ela.getName());
  }

  /**
   * cgraph receives this network's graph from copyIntoNetwork. initializeNetwork runs on the
   * target first, so a later call, as in createCopy, returns early. Every ordered node pair is
   * visited for each attribute: 100 nodes give 10,000 checks, and only non-default values are
   * written.
   */
  private void copyDyadAttributes(Network target, Graph2D cgraph, Map<Node, Node> nodeMap) {
    target.initializeNetwork();
    Node[] nodes = cgraph.getNodeArray();
    for (DyadAttribute attr : getDyadAttributeManager().getAttributes()) {
      DyadAttribute copy =  target.getDyadAttributeManager().createAttribute(attr.getName(), attr.getType(), attr.getDefaultValue());
      copy.setDescription(attr.getDescription());
      for (Node n1 : nodes) {
        Node cn1 = nodeMap.get(n1);
        for (Node n2 : nodes) {
          Node cn2 = nodeMap.get(n2);
          if (!attr.isDefault(n1, n2)) {
            copy.set(cn1,cn2,attr.get(n1, n2));
          }
        }
      }
    }
  }

  private void copyConfirmationNDirection(Network target, Map<Edge, Edge> edgeMap) {
    EdgeCursor it = getGraph2D().edges();
    while(it.ok()) {
      Edge edge = it.edge();
      // For a DefaultNetwork target the previous unconfirmation is set first. setConfirmation with
      // an unconfirmed type then overwrites it with that type.
      target.setPreviousUnconfirmation(edgeMap.get(edge), getPreviousUnconfirmation(edge));
      target.setConfirmation(edgeMap.get(edge), getConfirmation(edge));
      target.setDirected(edgeMap.get(edge), isDirected(edge));
      it.next();
    }
  }

  private void copyNetworkAttributes(Network target) {
    for (NetworkAttribute attr : getNetworkAttributeManager().getAttributes()) {
      NetworkAttribute copy = target.getNetworkAttributeManager().createAttribute(attr.getName(), attr.getType(), attr.getDefaultValue());
      copy.setDescription(attr.getDescription());
      copy.set(attr.get());
  }
  }

  /**
   * cgraph is this network's graph. Every edge value is copied, default or not, while
   * copyNodeAttributes writes only non-default values.
   */
  private void copyEdgeAttributes(Network target, Graph2D cgraph, Map<Edge, Edge> edgeMap, IDAttribute<Edge> cidattr) {
    for (AttributeInterface attr : getEdgeAttributeManager().getAttributes()) {
      if (attr == cidattr) {
        continue;
      }
      AttributeInterface copy = target.getEdgeAttributeManager().createAttribute(attr.getName(), attr.getType(), attr.getDefaultValue());
      copy.setDescription(attr.getDescription());
      for (Edge edge : cgraph.getEdgeArray()) {
        Edge cedge = edgeMap.get(edge);
        copy.set(cedge, attr.get(edge));
      }
    }
  }

  private void copyNodeAttributes(Network target, Graph2D cgraph, Map<Node, Node> nodeMap, IDAttribute<Node> cidattr) {
    for (AttributeInterface attr : getNodeAttributeManager().getAttributes()) {
      if (attr == cidattr) {
        continue;
      }
      AttributeInterface copy = target.getNodeAttributeManager().createAttribute(attr.getName(), attr.getType(), attr.getDefaultValue());
      copy.setDescription(attr.getDescription());
      for (Node node : cgraph.getNodeArray()) {
        if (!attr.isDefault(node)) {
          Node cnode = nodeMap.get(node);
          copy.set(cnode, attr.get(node));
        }
      }
    }
  }

  private Map<Edge, Edge> copyEdges(Graph2D graph, Graph2D cgraph, Map<Node, Node> nodeMap) {
    Map<Edge, Edge> edgeMap = new HashMap<Edge, Edge>();
    EdgeCursor it = graph.edges();
    while(it.ok()) {
      Edge edge = it.edge();
      // Each copied edge gets its own copy of the realizer.
      Edge cedge = cgraph.createEdge(nodeMap.get(edge.source()), nodeMap.get(edge.target()), graph.getRealizer(edge).createCopy());
      edgeMap.put(edge, cedge);
      it.next();
    }
    return edgeMap;
  }

  private Map<Node, Node> copyNodes(Graph2D graph, Graph2D cgraph) {
    Map<Node, Node> nodeMap = new HashMap<Node, Node>();
    NodeCursor cursor = graph.nodes();
    while(cursor.ok()) {
      Node node = cursor.node();
      Node cnode = cgraph.createNode(graph.getRealizer(node).createCopy());
      nodeMap.put(node, cnode);
      cursor.next();
    }
    return nodeMap;
  }

  /**
   * IDs are collected in a temporary node map and passed to setFrom in one call; the map is
   * disposed afterwards.
   */
  private IDAttribute<Node> copyNodeIDs(Network target, Map<Node, Node> nodeMap) {
    IDAttribute<Node> idattr = getNodeAttributeManager().getIDAttribute();
    IDAttribute<Node> cidattr = target.getNodeAttributeManager().getIDAttribute();
    NodeMap cidmap = target.getGraph2D().createNodeMap();
    for (Node node : nodeMap.keySet()) {
      cidmap.set(nodeMap.get(node), idattr.get(node));
    }
    cidattr.setFrom(cidmap);
    target.getGraph2D().disposeNodeMap(cidmap);
    return idattr;
  }

  private IDAttribute<Edge> copyEdgeIDs(Network target, Map<Edge, Edge> edgeMap) {
    IDAttribute<Edge> idattr = getEdgeAttributeManager().getIDAttribute();
    IDAttribute<Edge> cidattr = target.getEdgeAttributeManager().getIDAttribute();
    EdgeMap cidmap = target.getGraph2D().createEdgeMap();
    for (Edge edge : edgeMap.keySet()) {
      cidmap.set(edgeMap.get(edge), idattr.get(edge));
    }
    cidattr.setFrom(cidmap);
    target.getGraph2D().disposeEdgeMap(cidmap);
    return idattr;
  }

  protected void copyAdditionalInfo(Network target, Map<Node, Node> nodeMap) {
  }


  /** {@inheritDoc} */
  @Override
  public void setNodeTemplates(Network networkWithLegendData){
    // The network is written as GraphML into memory. If writing fails, the attribute is set to the
    // empty string.
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    GraphMLIOHandler handler = new GraphMLIOHandler();
    String ret = "";
    try {
      handler.prepareWriteOnEDT(networkWithLegendData);
      handler.performWrite(os,networkWithLegendData);
      handler.cleanupWriteOnEDT(networkWithLegendData);
      os.close();
      // ByteArrayOutputStream.toString uses the platform default charset, as does getBytes when
      // the templates are read back. The text round-trips only under the same default charset.
      ret = os.toString();
    } catch (Exception ioex) {
      logger.info(ERROR_ON_WRITING_TEMPLATES_TO_STRING);
    }

    NetworkAttribute cna = null;
    AttributeStructureManager<NetworkAttribute> manager = this.getNetworkAttributeManager();
    cna = manager.getAttribute(NODE_TEMPLATE_ATTRIBUTE_NAME);
    if (cna == null) {
      cna = manager.createAttribute(NODE_TEMPLATE_ATTRIBUTE_NAME,  AttributeStructure.AttributeType.Text);
      cna.setDescription(INTERNAL_ATTRIBUTE_FOR_LEGEND_DATA);
    }
    // The value is stored before the attribute is marked read-only. initializeNetwork marks it
    // read-only again after loading.
    cna.set(ret);
    cna.setWriteable(false);
  }

  /** {@inheritDoc} */
  @Override
  public Network getNodeTemplates(){
    DefaultNetwork result;
    // The result is never null. Without a stored attribute it is an empty network; after a failed
    // read it is returned as far as it was read. It uses the constructor without a mediator.
    result = new DefaultNetwork();
    NetworkAttribute cna = null;
    cna = getNetworkAttributeManager().getAttribute(NODE_TEMPLATE_ATTRIBUTE_NAME);
    if (cna != null) {
      try {
        ByteArrayInputStream is = new ByteArrayInputStream(new String(cna.getStringNonNull()).getBytes());
        GraphMLIOHandler handler = new GraphMLIOHandler();
        try{
          // The read is bracketed by the modification events. The post event is in the finally
          // block, so a failed read still closes the pair before the exception is logged.
          result.fireNetworkModificationPreEvent("node templates");
          handler.read(is, result);
        }
        finally {
          result.fireNetworkModificationPostEvent("node templates");
        }
        is.close();
      } catch (Exception ioex) {
        logger.info("node" + TEMPLATES_NOT_LOADED_FROM_FILE);
      }
    }
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void setEdgeTemplates(Network networkWithLegendData){
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    GraphMLIOHandler handler = new GraphMLIOHandler();
    String ret = "";
    try {
      handler.prepareWriteOnEDT(networkWithLegendData);
      handler.performWrite(os,networkWithLegendData);
      handler.cleanupWriteOnEDT(networkWithLegendData);
      os.close();
      ret = os.toString();
    } catch (Exception ioex) {
      logger.error(ERROR_ON_WRITING_TEMPLATES_TO_STRING);
    }

    NetworkAttribute cna = null;
    AttributeStructureManager<NetworkAttribute> manager = this.getNetworkAttributeManager();
    cna = manager.getAttribute(EDGE_TEMPLATE_ATTRIBUTE_NAME);
    if (cna == null) {
      cna = manager.createAttribute(EDGE_TEMPLATE_ATTRIBUTE_NAME,  AttributeStructure.AttributeType.Text);
      cna.setDescription(INTERNAL_ATTRIBUTE_FOR_LEGEND_DATA);
    }
    cna.set(ret);
    cna.setWriteable(false);
  }

  /** {@inheritDoc} */
  @Override
  public Network getEdgeTemplates(){
    DefaultNetwork result;
    // Same rules as getNodeTemplates, using the edge template attribute.
    result = new DefaultNetwork();
    NetworkAttribute cna = null;
    cna = getNetworkAttributeManager().getAttribute(EDGE_TEMPLATE_ATTRIBUTE_NAME);
    if (cna != null) {
      try {
        ByteArrayInputStream is = new ByteArrayInputStream(new String(cna.getStringNonNull()).getBytes());
        GraphMLIOHandler handler = new GraphMLIOHandler();
        try{
          result.fireNetworkModificationPreEvent("edge templates");
          handler.read(is, result);
        }
        finally {
          result.fireNetworkModificationPostEvent("edge templates");
        }
        is.close();
      } catch (Exception ioex) {
        logger.info("edge" + TEMPLATES_NOT_LOADED_FROM_FILE);
      }
    }
    return result;
  }

  private final HashMap<String, BackgroundDrawable> layoutSpecificBackgroundDrawables = new HashMap<String, BackgroundDrawable>();
  private final HashMap<String, BackgroundDrawable> layoutInspecificBackgroundDrawables = new HashMap<String, BackgroundDrawable>();
  private Color backgroundColor;

  @Override
  public void initializeNetwork() {
    logger.debug("initializeNetwork: initialized = "+initialized);
    // Runs once per instance. Later calls, such as the one in createCopy after copyDyadAttributes,
    // return here.
    if (initialized)
      return;
    initialized = true;

    // The template attributes hold serialized GraphML and are kept read-only on every initialized
    // network.
    if(networkManager.isAttribute(EDGE_TEMPLATE_ATTRIBUTE_NAME)){
      networkManager.getAttribute(EDGE_TEMPLATE_ATTRIBUTE_NAME).setWriteable(false);
    }
    if(networkManager.isAttribute(NODE_TEMPLATE_ATTRIBUTE_NAME)){
      networkManager.getAttribute(NODE_TEMPLATE_ATTRIBUTE_NAME).setWriteable(false);
    }

    nodeManager.getIDAttribute().initialize();
    edgeManager.getIDAttribute().initialize();
    dyadManager.initialize();
    // mark the bundle as saved
    final NetworkBundle bundle = mediator !=null?mediator.getBundle(this):null;
    if(bundle!=null){
      bundle.setSaved();
    }
  }

  @Override
  public Edge redirectEdge(final Edge edge, final Node oldNeighbor, final Node newNeighbor) {
    Edge newEdge;
    // The target end is checked first, so a self-loop at oldNeighbor has its target end moved. A
    // node at neither end throws before anything is created.
    if(edge.target().equals(oldNeighbor)){
      newEdge = createEdge(edge.source(), newNeighbor, isDirected(edge), getConfirmation(edge));
    }else if(edge.source().equals(oldNeighbor)){
      newEdge = createEdge(newNeighbor, edge.target(), isDirected(edge), getConfirmation(edge));
    }else{
      throw new RuntimeException("the previous neighbor does not belong to the given edge");
    }
    // Copied after createEdge, whose defaults and setConfirmation may already have changed the
    // remembered unconfirmed state of the new edge.
    setPreviousUnconfirmation(newEdge, getPreviousUnconfirmation(edge));

    for(AttributeInterface attribute:getEdgeAttributeManager().getAttributes()){
      // Only writeable attributes are copied; read-only ones keep whatever the new edge got when
      // it was created.
      if(attribute.isWriteable()){
        attribute.set(newEdge, attribute.get(edge));
      }
    }
    // The old edge's realizer is given to the new edge. The old edge is removed last, so its
    // values can still be read above.
    getGraph2D().setRealizer(newEdge, getGraph2D().getRealizer(edge));
    getGraph2D().removeEdge(edge);
    return newEdge;
  }

  @Override
  public NetworkEventProxy getEventProxy() {
    return eventProxy;
  }

  @Override
  public void fireNetworkModificationPreEvent(String label) {
    // Pre events fire in this order: graph, attribute values, attribute structures, selection.
    // Every pre call needs a matching post call. The network attribute manager has only structure
    // events.
    getGraph2D().firePreEvent();
    getNodeAttributeManager().fireAttributeValuePreEvent();
    getEdgeAttributeManager().fireAttributeValuePreEvent();
    getDyadAttributeManager().fireAttributeValuePreEvent();

    getNodeAttributeManager().fireAttributeStructurePreEvent();
    getEdgeAttributeManager().fireAttributeStructurePreEvent();
    getDyadAttributeManager().fireAttributeStructurePreEvent();
    getNetworkAttributeManager().fireAttributeStructurePreEvent();
    getSelectionManager().firePreEvent();
    logger.trace("fired network modification pre events for "+label);
  }

  @Override
  public void fireNetworkModificationPostEvent(String label) {
    logger.trace("firing network modification post events for "+label);
    // Post events put attribute structures before attribute values, the reverse of the pre order.
    getGraph2D().firePostEvent();

    getNodeAttributeManager().fireAttributeStructurePostEvent();
    getEdgeAttributeManager().fireAttributeStructurePostEvent();
    getDyadAttributeManager().fireAttributeStructurePostEvent();
    getNetworkAttributeManager().fireAttributeStructurePostEvent();

    getNodeAttributeManager().fireAttributeValuePostEvent();
    getEdgeAttributeManager().fireAttributeValuePostEvent();
    getDyadAttributeManager().fireAttributeValuePostEvent();
    getSelectionManager().firePostEvent();

    logger.trace("done firing network modification post events for "+label);
  }

  /** {@inheritDoc} */
  @Override
  public BackgroundDrawable getVisualizationBGDrawable(final String id){
    // Layout-specific drawables win when both maps hold the same name. addVisualizationBGDrawable
    // keeps each name in one map only.
    if (layoutSpecificBackgroundDrawables.containsKey(id)) {
      return layoutSpecificBackgroundDrawables.get(id);
    }
    else {
    if (layoutInspecificBackgroundDrawables.containsKey(id)){
      return layoutInspecificBackgroundDrawables.get(id);
    }}
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public void addVisualizationBGDrawable(final BackgroundDrawable bgdrawable, final boolean overwrite) {
    // overwrite clears only the layout-specific drawables; layout-independent ones stay.
    if(overwrite){
      removeAllVisualizationBGDrawables(true, false);
    }
  // remove overwritten drawable
    final String id = bgdrawable.getName();
    // Removes a drawable with the same name from either map, so each name lives in at most one
    // map.
    removeVisualizationBGDrawable(id);
    //add the drawable
    if(bgdrawable.isLayoutSpecific()) {
      layoutSpecificBackgroundDrawables.put(id, bgdrawable);
    }
    else{
      layoutInspecificBackgroundDrawables.put(id, bgdrawable);
    }
    updateBackground();
  }

  /**
   * Needs a mediator. Called on every add, every colour change and every removal that found a
   * drawable.
   */
  private void updateBackground() {
    final NetworkBundle bundle = mediator.getBundle(this);
    if(bundle!=null){
      bundle.updateBackground();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void removeVisualizationBGDrawable(final String id){
    BackgroundDrawable removed = null;

    if(layoutSpecificBackgroundDrawables.containsKey(id)){
      removed =layoutSpecificBackgroundDrawables.get(id);
    }
    else if(layoutInspecificBackgroundDrawables.containsKey(id)){
      removed =layoutInspecificBackgroundDrawables.get(id);
    }
    layoutSpecificBackgroundDrawables.remove(id);
    layoutInspecificBackgroundDrawables.remove(id);
    // The network attribute is removed on every call, even when no drawable had this name. The
    // background is refreshed only when a drawable was removed.
    getNetworkAttributeManager().removeAttribute("caldenia:Backgrounddrawables");
    if(removed!=null)
      updateBackground();
  }

  /** {@inheritDoc} */
  @Override
  public void removeAllVisualizationBGDrawables(final boolean layoutSpecific, final boolean layoutInspecific){
    // iterate over copies of the key sets, the maps are modified while removing
    if(layoutSpecific){
      for(String id:new ArrayList<String>(layoutSpecificBackgroundDrawables.keySet())){
        removeVisualizationBGDrawable(id);
      }
    }
    if(layoutInspecific){
      for(String id:new ArrayList<String>(layoutInspecificBackgroundDrawables.keySet())){
        removeVisualizationBGDrawable(id);
      }
    }
  }

  @Override
  public List<BackgroundDrawable> getAllVisualizationBGDrawables(final boolean layoutSpecific, final boolean layoutInspecific){
    ArrayList<BackgroundDrawable> result = new ArrayList<BackgroundDrawable>();
    if(layoutSpecific) result.addAll(layoutSpecificBackgroundDrawables.values());
    if(layoutInspecific) result.addAll(layoutInspecificBackgroundDrawables.values());
    // Collections.sort needs BackgroundDrawable to be Comparable. A new list is built on each
    // call.
    Collections.sort(result);
    return result;
  }

  @Override
  public void setBackgroundColor(Color color) {
    backgroundColor = color;
    updateBackground();
  }

  @Override
  public Color getBackgroundColor() {
    return backgroundColor;
  }

  @Override
  public boolean hasSelection() {
    // True when at least one node or one edge is selected.
    return (selectionManager.getNumberOfSelectedNodes()> 0 || selectionManager.getNumberOfSelectedEdges()> 0);
  }

  @Override
  public int getNumberOfSelectedNodes() {
    return selectionManager.getNumberOfSelectedNodes();
  }

  @Override
  public int getNumberOfSelectedEdges() {
    return selectionManager.getNumberOfSelectedEdges();
  }
}
