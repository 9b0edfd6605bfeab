package de.caldenia.visualization.layout.dynamic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.c;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.calderio.graphml.label.Q;
import org.calderio.graphml.label.v;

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

    c time = mergeGraph.getDataProvider("Time");

    for (p node : mergeGraph.getNodeArray()) {
      Q q = (Q)slaveGraphToSlice
              .get(time.getInt(node));
      if (q == null) {
        q = new v();
        slaveGraphToSlice.put(time.getInt(node), q);
        graphList.add(q);
      }
      p sliceNode = q.createNode();
      // One map holds both directions; merge nodes and slice nodes are distinct objects, so keys
      // do not clash.
      nodeMap.put(node, sliceNode);
      nodeMap.put(sliceNode, node);
      q.setSize(sliceNode, mergeGraph.getSize(node));
      q.setCenter(sliceNode, mergeGraph.getCenter(node));
    }

    for (d mergeEdge : mergeGraph.getEdgeArray()) {
      p source = (p)nodeMap.get(mergeEdge.c());
      p target = (p)nodeMap.get(mergeEdge.d());
      if (source.e() == target.e()) {
        source.e().createEdge(source, target);
      }
    }

    // Every slice has at least one node because it is created on demand, so firstNode always has a
    // time to compare.
    Collections.sort(graphList, new Comparator<Q>() {

      @Override
      public int compare(Q one, Q two) {
        return Double.compare(time.getInt(nodeMap.get(one
                .firstNode())), time.getInt(nodeMap.get(two
                .firstNode())));
      }

    });
  }

  public void setMergeGraph(Q g) {
    mergeGraph = g;
  }

  public List<Q> getSliceGraphs() {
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
  public p getOriginalNode(p sliceNode) {
    if (nodeMap.containsKey(sliceNode)) {
      return (p)nodeMap.get(sliceNode);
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
  public p getSliceNode(p mergeNode){
    return (p) nodeMap.get(mergeNode);
  }
  
  private Q mergeGraph = null;

  private List<Q> graphList = new ArrayList<Q>();

  private Map<p, p> nodeMap = new HashMap<p, p>();

}
