package de.caldenia.visualization.layout.stress2;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.util.Helper4Selections;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.Helper4NodeMatching;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller;
import de.caldenia.visualization.layout.stress2.manager.TermManager;
import de.caldenia.visualization.layout.stress2.terms.StressTermObject;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * This class implements deterministic dynamic layout methods like the fully
 * aggregated (FAG) or reference (REF) layout method. In contrast to
 * probabilistic layout you need to specify the exact position of all nodes -
 * without an uncertainty behind that position.<br/>
 * This layouter can be used for layouting a sequence of networks based on
 * either a deterministic reference or an aggregated layout.
 * <h3>Procedure for users</h3>
 * The procedure for using the layout method as external programmer is limited
 * by some constraints, so read the following carefully.<br/>
 * The required procedure is:
 * <ol>
 * <li>setting a network collection see {@link #setNetworkCollection(List)}
 * </li>
 * <li>setting an attribute identifying nodes of networks</li>
 * <li>necessary parameters for the layout method, e.g., reference network (see
 * {@link #setReferenceNetwork(Network)}), making the aggregated network layout
 * (see {@link #layoutAggGraph(boolean)}), reference and aggregation options, as
 * well as the type of options (see {@link REFERENCE_OPTION},
 * {@link AGG_WEIGHT_OPTION}, {@link INF_DIST_OPTION})</li>
 * <li>call the method {@link #doLayout()}.</li>
 * </ol>
 * These steps must be repeated for every new layouting process because most
 * parameters will be reset after the layout process.
 */
public class DynamicGraphLayouter implements StressMajorizationCaller, Layouter {

  private static final Logger logger = Logger.getLogger(DynamicGraphLayouter.class);

  /**
   * list of networks that will be layouted
   */
  private List<Network> networkCollection;

  /**
   * the reference network if no aggregation network is used for reference
   * positions
   */
  private Network referenceNetwork;

  /**
   * list of stress terms used for stress majorization
   */
  private final List<StressTermObject> termList;

  /**
   * the used stress to conduct the layout process
   */
  private final StressMajorization stress = new StressMajorization(this);

  /**
   * Returned by getNumberOfIterations and passed to the aggregation graph layouter;
   * clearParameters keeps it.
   */
  private int numberOfIter;

  /**
   * actual graph which will be layed out
   */
  private Network net2Layout;

  /**
   * the option how reference poitions (or graph) will be selected
   */
  private REFERENCE_OPTION referenceOption;

  /**
   * option how aggregation graphs are built in every time step to include data
   * from previous time steps
   */
  private AGG_TYPE_OPTION aggTypeOption;

  /**
   * option defining how to build the weighted aggregation network for stable
   * layouts
   */
  private AGG_WEIGHT_OPTION aggWeightOption;

  /**
   * option how to include the information from infinite distances in the shorts
   * path matrix
   */
  private INF_DIST_OPTION infDistOption;

  /**
   * Length of one unit of graph distance; returned by getUniformEdgeCosts and kept by
   * clearParameters.
   */
  private double uniformEdgeLength;

  /**
   * stability parameter in case a S-stress or a-stress (with one reference
   * point per node) will be minimized
   */
  private double alpha;

  /**
   * weight type of the reference position term
   */
  private TermManager.WEIGHT_TYPE weightType;

  /**
   * the attribute name which identifies nodes between layouting steps
   */
  private String attr;

  /**
   * indicates if the aggregation graph will be layed out
   */
  private boolean layout;

  /**
   * Chooses the reference in doLayout: an aggregation graph, the predecessor in the list, or the
   * network set by setReferenceNetwork.
   */
  public enum REFERENCE_OPTION {
    AGG_GRAPH, CONSECTUVE_GRAPHS, REF_GRAPH
  }

  /**
   * Only read for AGG_GRAPH; decides whether reference and start positions come from the
   * aggregation graph or from the previous network.
   */
  public enum AGG_TYPE_OPTION {
    AGG_AGG, PREV_AGG, AGG_PREV
  }

  public enum AGG_WEIGHT_OPTION {
    LOCAL, MEAN
  }

  public enum INF_DIST_OPTION {
    CONSTANT_N, CONSTANT_SQRTN, MAXIMAL_FINITE, INTERPOLATION
  }

  /**
   * Constructor for the dynamic layouter based on the principle of
   * deterministic dynamic layouting
   */
  public DynamicGraphLayouter() {
    // Capacity 2 matches the two terms added by setTerms.
    termList = new ArrayList<StressTermObject>(2);
  }

  // ======================= handling parameters ======================

  /**
   * sets how often a layout process will be iterated
   * 
   * @param numberOfIter
   *          number of iterations
   */
  public void setNumberOfIterations(int numberOfIter) {
    this.numberOfIter = numberOfIter;
  }

  /**
   * defines the edge length of a distance one in a graph
   * 
   * @param uniformEdgeLength
   *          edge length longer 0
   */
  public void setEdgeLength(double uniformEdgeLength) {
    this.uniformEdgeLength = uniformEdgeLength;
  }

  /**
   * defines how reference points or graphs will be selected
   * 
   * @param referenceOption
   *          reference option
   */
  public void setReferenceOption(REFERENCE_OPTION referenceOption) {
    this.referenceOption = referenceOption;
  }

  /**
   * sets the parameter defining how an aggregation graph will be built in {@link REFERENCE_OPTION AGG_GRAPH} option.
   * 
   * @param aggTypeOption
   *          aggregation type
   */
  public void setAggTypeOption(AGG_TYPE_OPTION aggTypeOption) {
    this.aggTypeOption = aggTypeOption;
  }

  /**
   * sets the parameter how to build a weighted aggregation graph if needed
   * 
   * @param aggWeightOption
   *          aggregation weight option (e.g. {@link AGG_WEIGHT_OPTION LOCAL})
   */
  public void setAggWeightOption(AGG_WEIGHT_OPTION aggWeightOption) {
    this.aggWeightOption = aggWeightOption;
  }

  /**
   * @param infDistOption
   *          set which infinite distance estimation should be done
   */
  public void setInfDistOption(INF_DIST_OPTION infDistOption) {
    this.infDistOption = infDistOption;
  }

  /**
   * defines the stability parameter for the S-stress of A-stress minimization
   * 
   * @param alpha
   *          positive value stabilizing layouts
   */
  public void setStability(double alpha) {
    this.alpha = alpha;
  }

  /**
   * defines how the term weights between minimized layout quality and
   * reference positions are determined
   * 
   * @param weightType
   *          weight type
   */
  public void setWeightType(TermManager.WEIGHT_TYPE weightType) {
    this.weightType = weightType;
  }

  /**
   * the network attribute which identifies (means unique value) equal nodes in
   * different time steps or network.
   * 
   * @param attr
   *          attribute name
   */
  public void setAttrName(String attr) {
    this.attr = attr;
  }

  /**
   * the collection of networks which should be layed out in the order of
   * revolution
   * 
   * @param networkCollection
   *          list of networks
   */
  public void setNetworkCollection(List<Network> networkCollection) {
    this.networkCollection = networkCollection;
  }

  /**
   * sets the reference network used by the {@link REFERENCE_OPTION REF_GRAPH}
   * option.
   * 
   * @param referenceNetwork
   */
  public void setReferenceNetwork(Network referenceNetwork) {
    this.referenceNetwork = referenceNetwork;
  }

  /**
   * @param layout
   *          indicates to layout the aggregation network. If <code>true</code>
   *          the aggregation network will be layed out when used
   */
  public void layoutAggGraph(boolean layout) {
    this.layout = layout;
  }

  /***************************************************************************
   * layout method
   **************************************************************************/

  /**
   * conducts the layouting process related to the set parameters and networks
   */
  public void doLayout() {
    // canLayout only returns true or throws a NullPointerException, so this early return is never
    // taken; a missing collection, weight type, reference option or attribute name surfaces as an
    // exception.
    if (!canLayout()) {
      return;
    }

    // at least two networks are needed
    if (networkCollection.size() < 2) {
      return;
    }

    // Both terms are built from alpha and weightType before any stress run, so getTermList returns
    // them during every layout step below.
    setTerms();

    switch (referenceOption) {
      case CONSECTUVE_GRAPHS:
        // layout network based on the used network before it within the list
        for (int i = 1; i < networkCollection.size(); i++) {
          Network prevNet = networkCollection.get(i - 1);
          Graph2D prevGraph = prevNet.getGraph2D();
          // get node identify attribute
          HashMap prevMap = Helper4NodeMatching.getInverseAttrInterface(prevGraph,
              (AttributeInterface) prevNet.getNodeAttributeManager().getAttribute(attr));
          // layout actual network based on the positions of the prev. network
          net2Layout = networkCollection.get(i);
          // convertLayout reads net2Layout for the selection and the temporary attribute, so
          // net2Layout must be assigned before this call.
          convertLayout(prevGraph, net2Layout.getGraph2D(), prevMap,
              net2Layout.getNodeAttributeManager().getAttribute(attr));
        }
        break;

      case REF_GRAPH:
        Graph2D graph2D = referenceNetwork.getGraph2D();
        // An empty reference graph returns without clearing the parameters.
        if (graph2D.isEmpty()) {
          return;
        }
        // layout every other network present in the networkCollection to
        // reference network
        HashMap networkMap = Helper4NodeMatching.getInverseAttrInterface(graph2D,
            (AttributeInterface) referenceNetwork.getNodeAttributeManager().getAttribute(attr));

        for (Network net : networkCollection) {
          // The reference network is skipped here and laid out after the loop, so every other
          // network is initialized from the reference positions as they were before this call.
          if (!referenceNetwork.equals(net)) {
            net2Layout = net;
            convertLayout(graph2D, net.getGraph2D(), networkMap,
                net.getNodeAttributeManager().getAttribute(attr));
          }
        }
        // layout reference graph
        Node[] pinnedNodes = Helper4Selections.unselectNodes(graph2D);
        // reference network becomes the active network
        net2Layout = referenceNetwork;

        stress.doLayout(graph2D);
        Helper4Selections.selectNodes(graph2D, pinnedNodes);
        break;

      case AGG_GRAPH:

        double[][] infDistReplacement = null;
        AggregationGraphLayouter aggLayouter = new AggregationGraphLayouter();
        aggLayouter.setAggWeightOption(aggWeightOption);
        aggLayouter.setInfDistOption(infDistOption);

        // The aggregation graph is built once for the whole collection; getMap maps id values to
        // its nodes and also serves as the distance-matrix index map.
        Graph2D aggGraph = aggLayouter.createAggregationGraph(networkCollection, numberOfIter,
            uniformEdgeLength, attr, layout);
        HashMap aggMap = aggLayouter.getMap();

        for (int i = 0; i < networkCollection.size(); i++) {
          // get the actual reference graph
          Graph2D refGraph;
          HashMap refMap;
          Network actNet = networkCollection.get(i);
          net2Layout = actNet;
          // indexOf equals i unless the same network occurs twice in the list, in which case the
          // first occurrence's index is used.
          infDistReplacement = aggLayouter.getInfDistReplacement(networkCollection.indexOf(actNet));

          // change reference network
          if (i == 0) {
            refGraph = aggGraph;
            refMap = aggMap;
          } else {
            Network prevNet = networkCollection.get(i - 1);
            refGraph = prevNet.getGraph2D();
            refMap = Helper4NodeMatching.getInverseAttrInterface(refGraph,
                (AttributeInterface) prevNet.getNodeAttributeManager().getAttribute(attr));
          }

          // aggTypeOption is required for AGG_GRAPH but is not checked by canLayout; a null value
          // makes this switch throw a NullPointerException.
          switch (aggTypeOption) {
            case AGG_AGG:
              // Arguments are (graph, reference graph, reference map, position graph, position
              // map). AGG_AGG takes both from the aggregation graph, PREV_AGG takes start
              // positions from the previous network, AGG_PREV takes reference positions from it.
              // For i == 0 all three options are identical.
              convertAggLayout(actNet.getGraph2D(), aggGraph, aggMap, aggGraph, aggMap,
                  actNet.getNodeAttributeManager()
                      .getAttribute(attr),
                  infDistReplacement, aggMap);
              break;
            case PREV_AGG:
              convertAggLayout(actNet.getGraph2D(), aggGraph, aggMap, refGraph, refMap,
                  actNet.getNodeAttributeManager()
                      .getAttribute(attr),
                  infDistReplacement, aggMap);
              break;
            case AGG_PREV:
              convertAggLayout(actNet.getGraph2D(), refGraph, refMap, aggGraph, aggMap,
                  actNet.getNodeAttributeManager()
                      .getAttribute(attr),
                  infDistReplacement, aggMap);
              break;
          }
        }
    }
    // clear all parameters for next layouting process
    clearParameters();
  }

  /**
   * clears the parameters after the layout process.
   */
  private void clearParameters() {
    // numberOfIter, uniformEdgeLength, alpha and aggTypeOption are not reset and carry over into
    // the next run.
    this.networkCollection = null;
    this.referenceNetwork = null;
    this.attr = null;
    this.net2Layout = null;
    this.layout = false;
    this.referenceOption = null;
    this.aggWeightOption = null;
    this.infDistOption = null;
    this.weightType = null;
    termList.clear();

  }

  /**
   * tests if all necessary parameters for a successful layouting are available
   * 
   * @return <code>true</code> if the layout process can be started
   */
  private boolean canLayout() {
    if (networkCollection == null)
      throw new NullPointerException("no network collection has been set");
    if (weightType == null)
      throw new NullPointerException("no weight type has been set");
    if (referenceOption == null)
      throw new NullPointerException("no reference option has been set");
    if (attr == null)
      throw new NullPointerException("no identifying attribute has been set");
    return true;
  }

  /**
   * set layout of the network represented by the targetGraph using the layout
   * and the mapping provided within the source graph. It means that the position
   * of all nodes within targetGraph are initialized based on mapping nodes
   * @see #doLayout()
   * 
   * @param sourceGraph
   *          graph with prior layout
   * @param targetGraph
   *          graph which will be layed out including stress majorization
   * @param sourceMap
   *          node matching hash maps
   * @param targetAttr
   *          attribute used for node matching
   */
  private void convertLayout(Graph2D sourceGraph, Graph2D targetGraph, HashMap sourceMap,
      AttributeInterface<Node> targetAttr) {
    // An empty target returns before the selection is touched or the temporary attribute is
    // created.
    if (targetGraph.isEmpty()) {
      return;
    }

    // set target layout
    Node[] selectedNodes = Helper4Selections.unselectNodes(net2Layout.getGraph2D());

    // add新节点的属性，判断该节点是否在之前的图层中
    AttributeInterface<Node> nodeFlag = net2Layout
        .getNodeAttributeManager()
        .createAttribute("m_NeW_nOdEs", AttributeStructure.AttributeType.Binary);

    // 1. initialize positions of the target graph according to the ID map
    NodeCursor nodeIt = targetGraph.nodes();
    while (nodeIt.ok()) {
      Node node = nodeIt.node();
      Object id = targetAttr.get(node);
      // Kept as the position when neither the node nor any neighbor has a counterpart in the
      // source graph.
      Point centerPos = new Point();
      if (sourceMap.containsKey(id)) {
        nodeFlag.setBool(node, false);
        centerPos = sourceGraph.getCenter((Node) sourceMap.get(id));
      } else {
        // 2. in case node has no corresponding node within the source
        // network the position within in the target network is
        // initialized in the center of its neighbor nodes that exist in
        // the source network
        nodeFlag.setBool(node, true);
        int knownNodes = 0;
        double x = 0.0;
        double y = 0.0;

        EdgeCursor edges = node.edges();
        while (edges.ok()) {
          Edge edge = edges.edge();
          Object adjID = targetAttr.get(edge.opposite(node));
          if (sourceMap.containsKey(adjID)) {
            knownNodes++;
            Point adjPos = sourceGraph.getCenter((Node) sourceMap.get(adjID));
            x += adjPos.x;
            y += adjPos.y;
          }
          edges.next();
        }
        if (knownNodes > 0) {
          // Mean of the known neighbors, e.g. neighbors at (0, 0) and (4, 2) give (2, 1).
          centerPos = new Point(x / knownNodes, y / knownNodes);
        } else {
          logger.debug("Warning no known neighbors found for node " + targetAttr.get(node)
              + ". Setting to default position.");
        }
      }

      targetGraph.setCenter(node, centerPos);
      nodeIt.next();
    }
    // conduct the layout process
    stress.setReferenceLayout(Helper4Layouts.getLayout(targetGraph));
    // treat connected components separately
    stress.doConnectedComponentLayout(true);
    stress.doLayout(targetGraph);

    // remove attribute again
    net2Layout.getNodeAttributeManager().removeAttribute("m_NeW_nOdEs");

    // restore the previous node selection
    Helper4Selections.selectNodes(targetGraph, selectedNodes);

  }

  /**
   * lays out a graph using start positions of a position graph and reference
   * positions of a reference graph
   * 
   * @param graph
   *          graph which will be layed out
   * @param refGraph
   *          reference graph
   * @param refMap
   *          map between id value and node of the reference graph
   * @param posGraph
   *          graph providing the layout information
   * @param posMap
   *          map between id value and node of the postion graph
   * @param nodeIds
   *          mapping atribute identifying corresponding nodes within different
   *          networks
   * @param infDist
   *          contains optional inifite shortest path substitution in case a
   *          network becomes disconnected at a certain point of time
   * @param distMap
   *          mapping shortest path matrix positions to nodes
   * 
   */
  private void convertAggLayout(Graph2D graph, Graph2D refGraph, HashMap refMap, Graph2D posGraph,
      HashMap posMap, AttributeInterface<Node> nodeIds, double[][] infDist, HashMap distMap) {
    // Nothing to do when the graph would serve as its own reference.
    if (refGraph.equals(graph)) {
      return;
    }

    Node[] selectedNodes = Helper4Selections.unselectNodes(graph);

    // 1. set Graph positions that will be layed out based on the position
    // graph
    NodeCursor nodeIt = graph.nodes();
    while (nodeIt.ok()) {
      Node node = nodeIt.node();
      // Nodes whose id value is missing from posMap keep their current position.
      Node posNode = (Node) posMap.get(nodeIds.get(node));
      if (posNode != null) {
        graph.setCenter(node, posGraph.getCenter(posNode));
      }
      nodeIt.next();
    }

    // 2. set reference positions to used reference network
    Point2D.Double[] referenceLayout = new Point2D.Double[graph.nodeCount()];
    nodeIt = graph.nodes();
    while (nodeIt.ok()) {
      Node node = nodeIt.node();
      Node refNode = (Node) refMap.get(nodeIds.get(node));
      // The array has nodeCount entries, so every node's index() value must lie between 0 and
      // nodeCount - 1.
      if (refNode != null) {
        referenceLayout[node.index()] = new Point2D.Double(refGraph.getCenterX(refNode),
            refGraph.getCenterY(refNode));
      } else {
        referenceLayout[node.index()] = new Point2D.Double(graph.getCenterX(node),
            graph.getCenterY(node));
      }
      nodeIt.next();
    }

    // set reference layout
    stress.setReferenceLayout(referenceLayout);
    // set shortest path distance information
    if (infDist != null) {
      // Re-indexes the matrix from aggregation positions to positions in graph, e.g. a node with
      // index() 0 whose distMap counterpart has index() 5 takes row 5.
      double[][] shortestPath = new double[graph.nodeCount()][graph.nodeCount()];
      for (Node u : graph.getNodeArray()) {
        for (Node v : graph.getNodeArray()) {
          // node position in distance matrics
          int uPos = ((Node) distMap.get(nodeIds.get(u))).index();
          int vPos = ((Node) distMap.get(nodeIds.get(v))).index();
          shortestPath[u.index()][v.index()] = infDist[uPos][vPos];
        }
      }
      stress.setInfiniteDistanceReplacement(shortestPath);
    }
    // conduct the layout process
    stress.doLayout(graph);

    // restore the previous node selection
    Helper4Selections.selectNodes(graph, selectedNodes);
  }

  /**
   * resets the term list
   */
  private void setTerms() {
    // Rebuilt on every doLayout so terms reflect the current alpha and weightType.
    termList.clear();

    // add global quality term by default
    StressTermObject qualityTerm = new StressTermObject(TermManager.STRESS_TYPE.QUALITY,
        TermManager.WEIGHT_TYPE.LOCALIZED, TermManager.DISTANCE_TYPE.SHORTEST_PATH, 2.0, alpha);
    termList.add(qualityTerm);

    // add reference position term
    StressTermObject centerTerm = new StressTermObject(
        TermManager.STRESS_TYPE.NODE_TO_REFERENCE_POSITION, weightType,
        TermManager.DISTANCE_TYPE.ANCHORED, 2.0, alpha);
    termList.add(centerTerm);
  }

  // ====================================================================================
  // Methods of the layouter interfaces
  // ====================================================================================

  @Override
  @Deprecated
  public boolean canLayout(LayoutGraph layoutGraph) {
    // This layouter runs only through doLayout(); the graph-based entry point always reports false
    // and does nothing.
    return false;
  }

  @Override
  @Deprecated
  public void doLayout(LayoutGraph layoutGraph) {
  }

  @Override
  public int getNumberOfIterations() {
    return numberOfIter;
  }

  @Override
  public List<StressTermObject> getTermList() {
    return termList;
  }

  @Override
  public boolean useProcrustes() {
    return false;
  }

  @Override
  public double getUniformEdgeCosts() {
    return uniformEdgeLength;
  }

  @Override
  public boolean interpolateMinMax() {
    return false;
  }

  @Override
  public double getMinInterpolationValue() {
    return 0;
  }

  @Override
  public double getMaxInterpolationValue() {
    return 0;
  }

  @Override
  public AttributeInterface<Edge> getAttributeInterface() {
    return null;
  }

  @Override
  public Network getActiveNetwork() {
    // Updated before each stress run in doLayout; null after clearParameters.
    return this.net2Layout;
  }

  @Override
  public boolean hasFixedXCoords() {
    return false;
  }

  @Override
  public boolean hasFixedYCoords() {
    return false;
  }

  @Override
  public AttributeInterface<Node> getCentralities() {
    return null;
  }
}
