package de.caldenia.visualization.layout.dynamic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.DefaultLayoutGraph;
import org.calderio.graphml.label.LayoutGraph;

/**
 * Splits a merge graph carrying "Time" node data into one graph per time step, sorted by time.
 * Edges between different steps, including stability edges, are not copied.
 */
public class SliceGraphCreator {

  /**
   * Each call appends new slices to graphList and nodeMap, so one instance should run once.
   */
  public void run() {
    Map slaveGraphToSlice = new HashMap();

    DataProvider time = mergeGraph.getDataProvider("Time");

    for (Node node : mergeGraph.getNodeArray()) {
      LayoutGraph q = (LayoutGraph)slaveGraphToSlice
              .get(time.getInt(node));
      if (q == null) {
        q = new DefaultLayoutGraph();
        slaveGraphToSlice.put(time.getInt(node), q);
        graphList.add(q);
      }
      Node sliceNode = q.createNode();
      // One map holds both directions; merge nodes and slice nodes are distinct objects, so keys
      // do not clash.
      nodeMap.put(node, sliceNode);
      nodeMap.put(sliceNode, node);
      q.setSize(sliceNode, mergeGraph.getSize(node));
      q.setCenter(sliceNode, mergeGraph.getCenter(node));
    }

    for (Edge mergeEdge : mergeGraph.getEdgeArray()) {
      Node source = nodeMap.get(mergeEdge.source());
      Node target = nodeMap.get(mergeEdge.target());
      if (source.getGraph() == target.getGraph()) {
        source.getGraph().createEdge(source, target);
      }
    }

    // Every slice has at least one node because it is created on demand, so firstNode always has a
    // time to compare.
    Collections.sort(graphList, new Comparator<LayoutGraph>() {

      @Override
      public int compare(LayoutGraph one, LayoutGraph two) {
        return Double.compare(time.getInt(nodeMap.get(one
                .firstNode())), time.getInt(nodeMap.get(two
                .firstNode())));
      }

    });
  }

  public void setMergeGraph(LayoutGraph g) {
    mergeGraph = g;
  }

  public List<LayoutGraph> getSliceGraphs() {
    return graphList;
  }

  /**
   * Returns the node in the original graph from which the given sliceNode was
   * transferred.
   * <p>
   * 
   * @param sliceNode
   *          a node in one slice of the SliceGraph.
   * @return the original node in the merge graph.
   */
  public Node getOriginalNode(Node sliceNode) {
    if (nodeMap.containsKey(sliceNode)) {
      return nodeMap.get(sliceNode);
    } else {
      return null;
    }
  }

  
  
  /**
   * Returns the node in the one of the slice graphs,that represents the given mergeNode.
   * <p>
   * @param mergeNode the node in the merge graph
   * @return the slice node that represents the mergeNode
   */
  public Node getSliceNode(Node mergeNode){
    return nodeMap.get(mergeNode);
  }
  
  private LayoutGraph mergeGraph = null;

  private List<LayoutGraph> graphList = new ArrayList<LayoutGraph>();

  private Map<Node, Node> nodeMap = new HashMap<Node, Node>();

}
