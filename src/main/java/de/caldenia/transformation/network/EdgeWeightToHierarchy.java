/*
 * Turns the maximum spanning tree of a weighted graph into nested group nodes, with one nesting
 * level for each distinct weight. doTransformation sorts the tree edges from heaviest to lightest,
 * hides every edge and then shows the edges again one at a time. Each time the weight changes, and
 * at the last edge, groupComponents wraps each connected component of the visible graph that has
 * more than one node into a new group. Existing groups are closed before components are computed,
 * so later groups contain earlier ones. The cast to HierarchyNetwork means the network must be
 * one.
 */
package de.caldenia.transformation.network;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Network;
import de.caldenia.transformation.TransformationAlgorithm;
import de.caldenia.util.ScopedGraphHider;
import de.caldenia.visualization.layout.QuickLayout;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;

public class EdgeWeightToHierarchy extends TransformationAlgorithm {

  private Node root;

  private AttributeInterface<Edge> edgeAtt;
  private AttributeInterface<Node> attribute;
  private String attName;

  @Override
  protected void doTransformation() {
    Graph2D g = network.getGraph2D();
    HierarchyNetwork n = (HierarchyNetwork) network; 
    
    // t is true for exactly the edges of the maximum spanning tree over edgeAtt's values, and the
    // loop below keeps only those edges.
    EdgeMap t = SpanningTrees.MaxMST(g, edgeAtt.getDataMap(), false, false);
    
    // create list with edges in MST, ordered by weight
    
    List<Edge> edgesList = new ArrayList<Edge>();
    
    EdgeCursor ec = g.edges();
    while(ec.ok()){
    	Edge e = ec.edge();
    	if(t.getBool(e)) edgesList.add(e);
        ec.next();
    }
    
    // Negating the comparison sorts from heaviest to lightest, so the loop meets the strongest
    // ties first and groups them innermost.
    Collections.sort(edgesList, new Comparator<Edge>() {
	    @Override public int compare(Edge e1, Edge e2) {
	    	return -(Double.valueOf(edgeAtt.getDouble(e1)).
	    				compareTo(Double.valueOf(edgeAtt.getDouble(e2))));
	    	}
    	});
    
    // iterative creating nodes
    
    try ( ScopedGraphHider edgeHider = new ScopedGraphHider(g) ) {
    	// Starting with no visible edges makes each grouping step see only the tree edges shown so
    	// far.
    	edgeHider.hideEdges();
	    // insert highest edge
	    edgeHider.unhideEdge(edgesList.get(0));
	    // insert edges otherwise and collapse on new value
	    int groupCount = 1;
	    for(int i=1;i<edgesList.size();i++){	    	
	    	Double currentEdgeValue = edgeAtt.getDouble(edgesList.get(i));
	    	Double lastEdgeValue = edgeAtt.getDouble(edgesList.get(i-1));
	    	// if the last edge starts a new level, group the previous level first
	    	if( i == edgesList.size() - 1 && ! currentEdgeValue.equals(lastEdgeValue) ) groupComponents(g, n);
	    	// if edge is the last one, insert it before grouping
	    	if( i == edgesList.size() - 1 )	edgeHider.unhideEdge(edgesList.get(i));	    	
	    	// Example with weights 5,5,3,2: at i=2 the two 5-edges are grouped, and at i=3 (the
	    	// last edge) the 3-level is grouped, then the 2-edge is shown and everything is grouped.
	    	if( ( i == edgesList.size() - 1) || ( ! currentEdgeValue.equals(lastEdgeValue) ) ){
	    		groupComponents(g, n);
	    	    groupCount = 2;
	    	}
	    	// Edge i is shown only after any grouping for its weight change, so it belongs to the
	    	// next, outer level rather than to the one just grouped.
	    	edgeHider.unhideEdge(edgesList.get(i));
	    }
    
    // The layout runs while edgeHider is still open, so non-tree edges are still hidden during it.
    QuickLayout l = new QuickLayout();
    l.setNetwork(network);
    l.doLayout( network.getGraph2D() );
    
    }
    
  }

  /**
   * Closes every group node at the top hierarchy level into a folder, bracketed by pre and post
   * events; the finally sends the post event even if closing throws.
   */
  protected void collapseGroups(final Network network) {
    final List<Node> top;
    HierarchyNetwork hierarchy = (HierarchyNetwork) network;
    Graph2D g = hierarchy.getGraph2D();
    g.firePreEvent();
    try {
      List<Node> allNodes = new ArrayList<Node>(g.nodeCount());
      for (final Node v : g.getNodeArray()) {
        allNodes.add(v);
      }
      top = hierarchy.getTopHierarchyLevel(allNodes);
      for (final Node v : top) {
        if (hierarchy.isGroupNode(v)) {
          hierarchy.closeGroupNode(v);
          g.getRealizer(v).repaint();
        }
      }
    } finally {
      g.firePostEvent();
    }
  }
  
/**
 * Opens every top-level folder back into a group node, with the same event bracketing as
 * collapseGroups.
 */
public void expandAllGroups(final Network network) {
    final List<Node> top;
    HierarchyNetwork hierarchy = (HierarchyNetwork) network;
    Graph2D g = hierarchy.getGraph2D();
    g.firePreEvent();
    try {
      List<Node> allNodes = new ArrayList<Node>(g.nodeCount());
      for (final Node v : g.getNodeArray()) {
        allNodes.add(v);
      }
      top = hierarchy.getTopHierarchyLevel(allNodes);
      for (final Node v : top) {
        if (hierarchy.isFolderNode(v)) {
          hierarchy.openFolder(v);
          g.getRealizer(v).repaint();
        }
      }
    } finally {
      g.firePostEvent();
    }
  }

  private void groupComponents(Graph2D g, HierarchyNetwork n) {
    // With earlier groups closed, each group counts as one node for connectedComponents, so a
    // component can contain whole groups from previous levels.
    collapseGroups(network);
    // compute components of network
    NodeList[] subgraphs = GraphConnectivity.connectedComponents(g);
    expandAllGroups(network);
    // group subgraph
    for (NodeList subgraphnodes : subgraphs) {
      // Single-node components are left ungrouped, so an isolated node or group gets no extra
      // wrapper.
      if (subgraphnodes.size() > 1) {
        n.groupSubgraph(subgraphnodes, n.createGroupNode(g));
      }
    }
  }

  public AttributeInterface<Edge> getEdgeAttribute() {
     return edgeAtt;
  }

  public void setEdgeAttribute(AttributeInterface<Edge> edgeAtt) {
	  this.edgeAtt = edgeAtt;
  }  
}
