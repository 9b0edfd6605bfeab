package de.caldenia.visualization.layout.dynamic;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.MDS;
import de.caldenia.visualization.layout.stressmajorization.DynamicAggregateStressLayout;
import de.caldenia.visualization.layout.stressmajorization.DynamicOfflineStressMajorizationLayouter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.editor.OptionItem;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.CopyLayoutStage;
import org.calderio.graphml.label.DefaultLayoutGraph;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.u.OverlapRemover;
import org.calderio.graphml.u.PreferredLengthOrganicLayouter;

/**
 * <p>
 * This class is a wrapper for some dynamic layout algorithms. These layout
 * algorithms are based an stress minimization. They are able to re-layout a
 * sequence of networks stable (dynamic). The interface of the layout algorithms
 * is modified as interactive (Options) or non interactive.
 * There are four possible non-dynamic algorithms:<br>
 * Stress minimization,<br>
 * metric MDS,<br>
 * force directed,<br>
 * single circle.
 * </p>
 */
public class DynamicLayout {

  /**
   * Triggers the according layout method based on the provided GUI and
   * parameters or the dynamic stress minimization algorithm.
   */
  public void doLayout() {
    // successful starts true so non-interactive calls go ahead; in interactive mode getOptions
    // overwrites it with the dialog result, and nothing is laid out when that result is false.
    successful = true;
    if (interactive) {
      getOptions();
    }
    if (successful) {
      // networkList is null when only a merge graph was given through setMergeGraph; then no
      // network is touched and no coordinates are copied back.
      if (networkList != null) {
        for (Network network : networkList) {
          Helper4Layouts.removeBends(network.getGraph2D());
        }
      }
      if (movementAllowed) {
        // With a network list the merge graph is rebuilt from it, which discards any graph set
        // through setMergeGraph.
        if (networkList != null) { // special case for dynamic layout
          createMergeGraph();
        }
        dynamicStressMajorizationLayout();
        if (networkList != null) { // special case for dynamic layout
          transferFinalCoordinates(mergeGraph);
        }
      } else {
        // Stress works on the network list directly; the other three algorithms need the union
        // graph, where each id appears once.
        if (selectedAlgorithm.equals(STRESS)) {
          DynamicAggregateStressLayout layout = new DynamicAggregateStressLayout();
          layout.setNetworkList(networkList);
          layout.setEdgeLength(edgeLength);
          layout.doLayout();
        } else {
          createUnionGraph();
          Layouter layouter = null;
          if (selectedAlgorithm.equals(MDS)) {
            layouter = new MDS();
            ((MDS)layouter).setEdgeLength(edgeLength);
          } else if (selectedAlgorithm.equals(ORGANIC)) {
            layouter = new PreferredLengthOrganicLayouter();
            ((PreferredLengthOrganicLayouter)layouter).setPreferredLength(edgeLength);
          } else if (selectedAlgorithm.equals(CIRCLE)) {
            layouter = new org.calderio.graphml.p.b();
          }
          layouter.doLayout(unionGraph);
          // The same wrapped step that removeNodeOverlaps applies to each time slice runs here on
          // the whole union graph.
          new CopyLayoutStage(new OverlapRemover(20.0)).doLayout(unionGraph);
          // nodeMap now maps every network node to its union node, so all occurrences of one id
          // receive the same position in every network.
          transferFinalCoordinates(unionGraph);
        }
      }
    }
  }

  /**
   * Triggers the options window for the wrapper.
   */
  private void getOptions() {
    OptionHandler optionModel = new OptionHandler("Dynamic Layout");
    String edgeLengthStr = "Edge Length";
    OptionItem chooseOneLayoutAlgorithm = optionModel.addChoiceItem("Algorithm",
            algorithms, 0);
    optionModel.addIntItem(edgeLengthStr, 200);
    // successful takes the value returned by the option model; the two reads below run either way,
    // but doLayout ignores them when successful is false.
    successful = optionModel.showEditor();
    selectedAlgorithm = chooseOneLayoutAlgorithm.getValue();
    edgeLength = optionModel.getInt(edgeLengthStr);
  }

  /**
   * Remove node overlappings within the dynamic network.
   */
  private void removeNodeOverlaps() {
    // Each slice holds the nodes of one time step only, so overlaps are resolved within a step,
    // and nodes of different steps may still share positions.
    SliceGraphCreator sliceGraphCreator = new SliceGraphCreator();
    sliceGraphCreator.setMergeGraph(mergeGraph);
    sliceGraphCreator.run();
    for (LayoutGraph sliceGraph : sliceGraphCreator.getSliceGraphs()) {
      new CopyLayoutStage(new OverlapRemover(20.0)).doLayout(sliceGraph);
      for (Node sliceNode : sliceGraph.getNodeArray()) {
        Node originalNode = sliceGraphCreator.getOriginalNode(sliceNode);
        mergeGraph.setCenter(originalNode, sliceGraph.getCenter(sliceNode));
      }
    }
  }

  /**
   * Lays out the given merge graph with the dynamic stress minimization and
   * removes node overlaps within each time slice.
   * 
   * @param mergeGraph
   *          The source of the merge graph and its time data.
   */
  public void doLayout(MergeGraph mergeGraph) {
    // Registers the same keys that createMergeGraph uses; SliceGraphCreator reads the "Time" key
    // back.
    this.mergeGraph = mergeGraph.getMergeGraph();
    this.mergeGraph.addDataProvider("Time", mergeGraph.getNodeTime());
    this.mergeGraph.addDataProvider("StabilityEdges", mergeGraph
            .getStabilityEdges());
    // The result stays in the merge graph; no network is updated on this path.
    dynamicStressMajorizationLayout();
    removeNodeOverlaps();
  }

  /**
   * Creates the mothergraph of the given networks.
   */
  private void createMergeGraph() {
    // Every node of every network becomes its own merge node, tagged with its network's 0-based
    // position in the list. Example: three networks of 5 nodes give 15 merge nodes with times 0, 1
    // and 2.
    mergeGraph = new DefaultLayoutGraph();
    nodeMap = new HashMap();
    NodeMap nodeTime = mergeGraph.createNodeMap();

    EdgeMap stabilityEdges = mergeGraph.createEdgeMap();

    Network n_aMinusOne = null;
    int n_a_id = 0;
    Map idToNodeAMinusOneMap = new HashMap();
    for (Network n_a : networkList) {
      AttributeInterface nodeAttribute = (AttributeInterface)n_a
              .getNodeAttributeManager().getAttribute("id");
      NodeCursor ncA = n_a.getGraph2D().nodes();
      while (ncA.ok()) {
        Node nodeA = mergeGraph.createNode();
        mergeGraph.setSize(nodeA, n_a.getGraph2D().getSize(ncA.node()));
        nodeMap.put(ncA.node(), nodeA);
        nodeTime.setInt(nodeA, n_a_id);
        ncA.next();
      }
      EdgeCursor ecA = n_a.getGraph2D().edges();
      while (ecA.ok()) {
        mergeGraph.createEdge(nodeMap.get(ecA.edge().source()), nodeMap
                .get(ecA.edge().target()));
        ecA.next();
      }
      // Stability edges link only consecutive networks: a node is joined to the node with the same
      // "id" string in the previous network, so an id missing there gets no link even if it exists
      // two steps back.
      if (n_aMinusOne != null) {
        ncA = n_a.getGraph2D().nodes();
        while (ncA.ok()) {
          String idNodeA = nodeAttribute.getString(ncA.node(), "");
          Node nodeAMinusOne = (Node)idToNodeAMinusOneMap.get(idNodeA);
          if (nodeAMinusOne != null) {
            stabilityEdges.setBool(mergeGraph.createEdge(nodeMap
                    .get(nodeAMinusOne), nodeMap.get(ncA.node())), true);
          }
          ncA.next();
        }
      }
      // The map is rebuilt from the current network only, so the next step looks up step i-1 and
      // nothing older. With duplicate ids in one network, the last node wins.
      idToNodeAMinusOneMap.clear();
      ncA = n_a.getGraph2D().nodes();
      while (ncA.ok()) {
        idToNodeAMinusOneMap.put(nodeAttribute.getString(ncA.node(), ""), ncA
                .node());
        ncA.next();
      }
      // n_aMinusOne only marks that a previous network exists; its contents are never read.
      n_aMinusOne = n_a;
      n_a_id++;
    }
    mergeGraph.addDataProvider("Time", nodeTime);
    mergeGraph.addDataProvider("StabilityEdges", stabilityEdges);
  }

  /**
   * Updates the user objects with the changed coordinates.
   * 
   * @param g
   *          The graph that contains the changed coordinates.
   */
  private void transferFinalCoordinates(LayoutGraph g) {
    // Requires nodeMap to hold every node of every network with a counterpart in g; bends are
    // cleared so edges run straight between the new centers.
    for (Network n : networkList) {
      Helper4Layouts.removeBends(n.getGraph2D());
      NodeCursor ncA = n.getGraph2D().nodes();
      while (ncA.ok()) {
        n.getGraph2D().setCenter(ncA.node(),
                g.getCenter(nodeMap.get(ncA.node())));
        ncA.next();
      }
    }
  }

  /**
   * Creates the dynamic stress majorization layout.
   */
  private void dynamicStressMajorizationLayout() {
    DynamicOfflineStressMajorizationLayouter dynamicstress = new DynamicOfflineStressMajorizationLayouter();
    dynamicstress.setStability(stability);
    // Both doLayout variants end here, on whatever mergeGraph holds at this point.
    new CopyLayoutStage(dynamicstress).doLayout(mergeGraph);
  }

  /**
   * Creates the aggregate union graph of the given networks.
   */
  private void createUnionGraph() {
    // Nodes that share an id across networks become one union node, sized to the largest width and
    // the largest height seen. Example: 30x40 and 50x20 give 50x40.
    unionGraph = new DefaultLayoutGraph();
    nodeMap = new HashMap();
    nodeListMap = new HashMap();
    edgeMap = new HashMap();
    edgeListMap = new HashMap();
    Map idTonodeA = new HashMap();
    Iterator networkIt = networkList.iterator();

    while (networkIt.hasNext()) {
      Network n_a = (Network)networkIt.next();
      AttributeInterface nodeAttribute = (AttributeInterface)n_a
              .getNodeAttributeManager().getAttribute("id");
      NodeCursor ncA = n_a.getGraph2D().nodes();
      while (ncA.ok()) {
        Node nodeA = ncA.node();
        Node nodeAB = (Node)idTonodeA.get(nodeAttribute.getString(nodeA, ""));
        if (nodeAB == null) {
          nodeAB = unionGraph.createNode();
          idTonodeA.put(nodeAttribute.getString(nodeA, ""), nodeAB);
          nodeListMap.put(nodeAB, new ArrayList());
          // Seeds the size from the first occurrence, so the max step below compares against real
          // values.
          unionGraph.setSize(nodeAB, n_a.getGraph2D().getSize(nodeA));
        }
        nodeMap.put(nodeA, nodeAB);
        ((List)nodeListMap.get(nodeAB)).add(nodeA);
        double maxWidth = Math.max(unionGraph.getWidth(nodeAB), n_a
                .getGraph2D().getWidth(nodeA));
        double maxHeight = Math.max(unionGraph.getHeight(nodeAB), n_a
                .getGraph2D().getHeight(nodeA));
        unionGraph.setSize(nodeAB, maxWidth, maxHeight);
        ncA.next();
      }
      EdgeCursor ecA = n_a.getGraph2D().edges();
      while (ecA.ok()) {
        Edge edgeA = ecA.edge();
        Node sourceAB = nodeMap.get(edgeA.source());
        Node targetAB = nodeMap.get(edgeA.target());
        // When this returns null, a new union edge is created; otherwise edgeA joins the list of
        // the existing edge, so repeated edges across networks share one union edge.
        Edge edgeAB = sourceAB.getEdgeTo(targetAB);
        if (edgeAB == null) {
          edgeAB = unionGraph.createEdge(sourceAB, targetAB);
          edgeListMap.put(edgeAB, new ArrayList());
        }
        edgeMap.put(edgeA, edgeAB);
        ((List)edgeListMap.get(edgeAB)).add(edgeA);
        ecA.next();
      }
    }
  }

  /**
   * Sets the network list which contains the temporal networks.
   * 
   * @param networkList
   *          The list of networks.
   */
  public void setNetworkList(Collection<Network> networkList) {
    this.networkList = networkList;
  }

  /**
   * Sets the mergegraph.
   * 
   * @param mergeGraph
   *          The mergegraph.
   */
  public void setMergeGraph(LayoutGraph mergeGraph) {
    this.mergeGraph = mergeGraph;
  }

  /**
   * Sets whether nodes may move between time steps, which selects the dynamic
   * stress minimization.
   */
  public void setMovementAllowed(boolean b) {
    movementAllowed = b;
  }

  /**
   * Sets the selected algorithm if the non-dynamic algorithm was chosen.
   * 
   * @param alg
   *          The name of the algorithm.
   */
  public void setAlgorithm(String alg) {
    selectedAlgorithm = alg;
  }

  /**
   * Sets if the dynamic algorithm operates interactively or not.
   * 
   * @param interactive
   *          Interactive or non-interactive mode.
   */
  public void setInteractive(boolean interactive) {
    this.interactive = interactive;
  }

  private Collection<Network> networkList = null;

  private LayoutGraph mergeGraph = null;

  private LayoutGraph unionGraph;

  private boolean successful;

  private boolean movementAllowed = false;

  /**
   * Kept as Object because getOptions stores the dialog value here; it is matched with equals
   * against the four names.
   */
  private Object selectedAlgorithm = STRESS;

  private boolean interactive = true;

  private final double stability = 0.5;

  private int edgeLength = 200;

  private final boolean test = false;

  public static final String STRESS = "Stress Minimization";

  public static final String MDS = "Metric MDS";

  public static final String ORGANIC = "Force Directed";

  public static final String CIRCLE = "Single Circle";

  /**
   * The dialog preselects index 0, so STRESS is the interactive default.
   */
  private static String[] algorithms = { STRESS, MDS, ORGANIC, CIRCLE, };

  private Map<Node, Node> nodeMap;

  private Map<Node, List<Node>> nodeListMap;

  private Map<Edge, Edge> edgeMap;

  private Map<Edge, List<Edge>> edgeListMap;

}
