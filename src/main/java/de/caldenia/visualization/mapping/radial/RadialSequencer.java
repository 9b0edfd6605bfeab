/*
 * Computes a circular order of nodes and an angle in radians per node for the radial prominence
 * layout, storing the angles in a node map. computeNodeSequence works by scope. COMPLETE builds a
 * fresh order with BBCircularSequencer and spaces it evenly. IMPROVE sorts nodes by their current
 * angle, reduces crossings with circular sifting on the underlying undirected graph, and spaces
 * the result evenly. EQUALIZE keeps the current order but spaces it evenly, and ALIGN keeps the
 * current angles. The getters compute lazily; clear disposes the map and drops the model and edge
 * weight.
 */
package de.caldenia.visualization.mapping.radial;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.util.UnderlyingUndirectedGraph;
import de.caldenia.visualization.mapping.ProminenceModel;

import java.awt.Point;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.calderio.graphml.N.DoubleDataMapAdapter;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.P.Graph2D;

public class RadialSequencer {

  private ProminenceModel model;
  /**
   * Allocated from the graph through createNodeMap, so it must be released by clear via
   * disposeNodeMap.
   */
  private NodeMap nodeAngles;
  /**
   * Null means not yet computed; getNodeSequence then runs computeNodeSequence.
   */
  private List<Node> nodeSequence;
  private RadialVisualization.Scope scope;
  private AttributeInterface<Edge> edgeWeight;
  private Point center;


  /**
   * Halves the weight of edges that are neither confirmed nor selected, so the sequencers favor
   * confirmed or selected edges; a weight of 4 becomes 2.
   */
  public static class UnconfirmedEdgeWeightWrapper extends DoubleDataMapAdapter {
    //weight multiplicator for unconfirmed edges
    private final double unconfirmedEdgeWeightFactor = 0.5;

    private final DataMap map;
    private final Network network;

    public UnconfirmedEdgeWeightWrapper(AttributeInterface<Edge> edgeWeight) {
      network = edgeWeight.getManager().getNetwork();
      map = edgeWeight.getDataMap();
    }

    @Override
    public double getDouble(Object key) {
      double t = map.getDouble(key);
      if (!network.isConfirmed((Edge) key) && !network.getGraph2D().isSelected((Edge) key))
        return t * unconfirmedEdgeWeightFactor;
      else
        return t;
    }
  }

  /**
   * Sorts ascending by angle; ties compare equal, so the stable Collections.sort keeps their node
   * array order.
   */
  private class NodeAngleComparator implements Comparator<Node> {
    @Override
    public int compare(Node n1, Node n2) {
      double a1 = nodeAngles.getDouble(n1);
      double a2 = nodeAngles.getDouble(n2);
      int result = 0;
      if (a1 > a2) result = 1;
      if (a1 == a2) result = 0;
      if (a1 < a2) result = -1;
      return result;
    }
  }
  
  /**
   * Each computation starts with an empty list, a new angle map and a center point at the origin.
   */
  protected void init() {
    nodeSequence = new LinkedList<Node>();
    nodeAngles = model.getNetwork().getGraph2D().createNodeMap();
    center = new Point();
  }
  
  /**
   * After this the model is null, so setModel is needed again before either getter.
   */
  public void clear() {
    nodeSequence = null;
    if (nodeAngles != null) {
      model.getNetwork().getGraph2D().disposeNodeMap(nodeAngles);
      nodeAngles = null;
    }
    model = null;
    edgeWeight = null;
    center = null;
  }

  protected void computeNodeSequence() {
    init();

    switch (scope) {
      case COMPLETE : {
        // Current positions are ignored; the order comes only from the weighted graph.
        BBCircularSequencer cs = new BBCircularSequencer();
        cs.setNetwork(model.getNetwork());
        cs.setEdgeWeight(new UnconfirmedEdgeWeightWrapper(edgeWeight));
        cs.doLayout();
        nodeSequence = cs.getLayout();
        calculateEquidistantAngles(nodeSequence);
        break;
      }
      
      case IMPROVE : {
        UnderlyingUndirectedGraph undirectedGraph = new UnderlyingUndirectedGraph(model.getNetwork());
        UnconfirmedEdgeWeightWrapper wrapper = new UnconfirmedEdgeWeightWrapper(edgeWeight);
        // Weights for the undirected copy are derived from the wrapped weights and passed to the
        // sifting step.
        EdgeMap map = undirectedGraph.getAccumulatedEdgeWeight(wrapper);
        calculateAnglesFromPositions();
        // Fills the empty list from init with every node, then orders it by current angle to seed
        // the sifting.
        nodeSequence.addAll(Arrays.asList(model.getNetwork().getGraph2D().getNodeArray()));
        Collections.sort(nodeSequence, new NodeAngleComparator());
        List<Node> initialOrder = new LinkedList<Node>();
        Iterator<Node> it = nodeSequence.iterator();
        while (it.hasNext()) {
          Node next = it.next();
          // Sifting runs on the copy's nodes, so the order is translated to copies here and back
          // to originals below.
          Node copy = undirectedGraph.getCopy(next);
          initialOrder.add(copy);
        }
        CircularSifting cosi = new CircularSiftingSimplified();
        cosi.setGraph(undirectedGraph.getGraphCopy(), map);
        cosi.setInitalLayout(initialOrder);
        cosi.doLayout();
        List<Node> siftedOrder = cosi.getLayout();
        cosi.cleanUp();

        int i = 0;
        // Even spacing gives n nodes the angles i·2π/n; for 4 nodes these are 0, π/2, π and 3π/2.
        double part = 2 * Math.PI / siftedOrder.size();
        nodeSequence = new LinkedList<Node>();
        it = siftedOrder.iterator();
        while (it.hasNext()) {
          Node next = undirectedGraph.getOriginal(it.next());
          nodeSequence.add(next);
          nodeAngles.setDouble(next, i * part);
          i++;
        }
        break;
      }
      case EQUALIZE : {
        calculateAnglesFromPositions();
        nodeSequence.addAll(Arrays.asList(model.getNetwork().getGraph2D().getNodeArray()));
        Collections.sort(nodeSequence, new NodeAngleComparator());
        calculateEquidistantAngles(nodeSequence);
        break;
      }
      // Only the angles are set here; nodeSequence stays the empty list from init.
      case ALIGN: {
        calculateAnglesFromPositions();
        break;
      }
    }
  }
  public List<Node> getNodeSequence() {
    if (nodeSequence == null) computeNodeSequence();
    return nodeSequence;
  }
  public NodeMap getNodeAngles() {
    if (nodeAngles == null) computeNodeSequence();
    return nodeAngles;
  }
  public void setScope(RadialVisualization.Scope scope) {
    this.scope = scope;
  }
  public void setEdgeWeight(AttributeInterface<Edge> edgeWeight) {
    this.edgeWeight = edgeWeight;
  }
  public void setModel(ProminenceModel model) {
    this.model = model;
  }
  public void setCenter(Point center) {
    this.center = center;
  }
  
  /**
   * With exactly one maximum node, that node is pinned to 0 and the other n-1 share the circle.
   * For 5 nodes the step is 2π/4, so the others get 0, π/2, π and 3π/2.
   */
  private void calculateEquidistantAngles(List<Node> nodes) {
    int maxAngleCount = nodes.size();
    boolean singleMax = model.getMaximumNodes().size() == 1;
    if (singleMax) --maxAngleCount;
    double angleIncrement = 2 * Math.PI / maxAngleCount;
    double angle = 0.0;
    for (Node node : nodes) {
      if (singleMax && model.getMaximumNodes().contains(node)) {
        nodeAngles.setDouble(node,  0.0);
      } else {
        nodeAngles.setDouble(node, angle);
        angle += angleIncrement;
      }
    }
  }
  
  /**
   * Angles fall in [0, 2π) around center, and a node exactly at center gets 0. For offset (1, 1)
   * the angle is π/2 - π/4 = π/4; for (-1, -1) it is 3π/2 - π/4 = 5π/4.
   */
  private void calculateAnglesFromPositions() {
    Graph2D graph = model.getNetwork().getGraph2D();
    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      double angle = 0;
      double baseX = graph.getCenterX(nc.node()) - center.getX();
      double baseY = graph.getCenterY(nc.node()) - center.getY();
      // angle is measured from the positive y axis towards the positive x axis
      if (baseX == 0.0 && baseY >= 0.0) angle = 0.0;
      if (baseX == 0.0 && baseY < 0.0) angle = Math.PI;
      if (baseX > 0.0 && baseY >= 0.0)
        angle = Math.PI/2 - Math.atan(baseY/baseX);
      if (baseX > 0.0 && baseY < 0.0)
        angle = Math.PI/2 + Math.atan(-baseY/baseX);
      if (baseX < 0.0 && baseY >= 0.0)
        angle = 3*Math.PI/2 + Math.atan(baseY/-baseX);
      if (baseX < 0.0 && baseY < 0.0)
        angle = 3*Math.PI/2 - Math.atan(-baseY/-baseX);
      nodeAngles.setDouble(nc.node(), angle);
      nc.next();
    }
  }
 }
