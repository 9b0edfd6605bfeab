/*
 * Assigns the nodes of the network's Graph2D to horizontal layers and sets each placed node's y
 * coordinate to its layer index times SCALE. mainrun first runs the inherited step, then creates a
 * new layerMap and picks one of two layerings. assignLayers releases nodes level by level,
 * starting from those without incoming edges. assignLayersCoffmanGraham numbers the nodes
 * topologically and fills width-capped layers upward from the sinks. The layer lists and the
 * node-to-layer map are kept in fields for getNodeLayers and getNodeLayer, which return null until
 * mainrun has run.
 */
package de.caldenia.visualization.layout.genealogy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.Transitivity;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class Layers extends Cycles {
	
	/**
	 * Static, so setScale on any instance changes the vertical spacing for every Layers object and
	 * for the static assignLayers.
	 */
	protected static int SCALE = 300;
	
	protected void setScale(int val) {
	  SCALE = val;
	}
	
  
	/**
	 * Maximum number of nodes per layer in the Coffman-Graham layering; not used when
	 * minimizeHeight is set.
	 */
	protected int layoutWidth = 40;
	  
  private NodeMap layerMap;
  
	protected boolean minimizeHeight;
	
  public Layers() {
  	
  }
	
	/**
	 * The inherited mainrun must run first. Each run creates a new layerMap, so a map returned by
	 * an earlier getNodeLayer call is not updated by later runs.
	 */
	protected void mainrun() {
		super.mainrun();
		layerMap = net.getGraph2D().createNodeMap();
		// minimizeHeight defaults to false, so the width-capped layering is used unless
		// setMinimizeHeight(true) was called.
		if(minimizeHeight) { 
		  layers = assignLayers(net.getGraph2D(), layerMap);
		} else {
			layers = assignLayersCoffmanGraham(net.getGraph2D(), layerMap, layoutWidth);
		}
	}


	public void setMinimizeHeight(boolean minimizeHeight) {
		this.minimizeHeight = minimizeHeight;
	}
	
	public void setWidth(int layoutWidth) {
		this.layoutWidth = layoutWidth;
	}
	
	  
	/**
	 * Orders nodes by the sorted list of parent numbers stored in set, comparing the largest
	 * numbers first. The three-argument form first moves nodes that count as isolated relative to
	 * layer after the others.
	 */
	private class Comparator implements java.util.Comparator<Node> {
	  private final NodeMap set;
	  private final NodeMap nodeLayerz;
	  private final int layer;
	  
	  public Comparator(NodeMap set) {
	  	this.set = set;
	  	layer = -1;
	  	nodeLayerz = null;
	  }
	  
	  public Comparator(NodeMap set, int layer, NodeMap nodeLayerz) {
	    this.set = set;
	    this.layer = layer;
	    this.nodeLayerz = nodeLayerz;
	    
	  }
	  
	  
	  private int compareDescendant(Node cn1, Node cn2) {
	  	// Comparators built with the one-argument constructor have layer -1, so this returns -2
	  	// and compare falls through to compareList.
	  	if(layer < 0 || layerMap == null) {
	  		return -2;
	  	}
	  	
	    Node n1 = cn1;
	    Node n2 = cn2;
	    boolean iso1 = true;
	    boolean iso2 = true;
	    // A node counts as isolated when outEdges() yields nothing, or when its own entry in nodeLayerz
	    // exists and is below layer.
	    for(EdgeCursor edges = n1.outEdges(); edges.ok(); edges.next()) {
	      edges.edge().opposite(n1);
	      if((nodeLayerz.get(n1) == null) || (nodeLayerz.getInt(n1) >= layer)) {
	        iso1 = false;
	        break;
	      }
	    }
	    for(EdgeCursor edges = n2.outEdges(); edges.ok(); edges.next()) {
	      edges.edge().opposite(n2);
	      if((nodeLayerz.get(n2) == null) || (nodeLayerz.getInt(n2) >= layer)) {
	        iso2 = false;
	        break;
	      }
	    }
	    // When both nodes are isolated the result is 0, which compare does not act on, so such
	    // pairs are also ordered by compareList.
	    if (iso1 && iso2) {
	      return 0;
	    } else if (iso2) {
	      return -1;
	    } else if (iso1) {
	      return 1;
	    }
	    return -2;
	  }

	  /**
	   * Walks both lists backward from their last element; because the lists are sorted ascending,
	   * the largest parent numbers are compared first. Example: [2,5] vs [4,5] ties on 5, then 2 <
	   * 4 gives -1. If every compared pair ties, the list with more entries left is greater: [1,3]
	   * vs [3] gives 1, and two empty lists give 0.
	   */
	  private int compareList(List<Integer> l1, List<Integer> l2) {
	    int s1 = l1.size();
	    int s2 = l2.size();
	    while (s1 > 0 && s2 > 0) {
	      s1--;
	      int v1 = l1.get(s1);
	      s2--;
	      int v2 = l2.get(s2);
	      if (v1 < v2) {
	        return -1;
	      } else if (v1 > v2) {
	        return 1;
	      }
	    }
	    return Integer.compare(s1, s2);
	  }
	  
	  public int compare(Node cn1, Node cn2) {
	  	Node n1 = cn1;
	  	Node n2 = cn2;
	    // Entries must be lists; parentValue gives every node an ArrayList, so the casts hold for
	    // the maps this class passes in.
	    List<Integer> l1 = (List<Integer>) set.get(n1);
	    List<Integer> l2 = (List<Integer>) set.get(n2);
	
	    if (compareDescendant(n1,n2) == 1) return 1;
	    if (compareDescendant(n1,n2) == -1) return -1;
	    return compareList(l1, l2);
	  }
	  
	  
	  
	
	}
	
	
    /**
     * Coffman-Graham style layering with at most width nodes per layer. First, nodes are numbered
     * so that one reached in a later round, or with larger parent numbers, gets a larger number.
     * Then layers are filled from the sinks, taking the highest-ranked candidate first and placing
     * a node only after all its successors lie in closed layers. Last, the layer indexes are
     * inverted so the sinks end up at the largest y.
     */
    protected ArrayList<List<Node>> assignLayersCoffmanGraham(Graph2D g, NodeMap nodeLayer, int width) {
      
        LinkedList<List<Node>> layerSets = new LinkedList<List<Node>>();
        
        
        /* remove cycles */
        EdgeList edgesToReverse = new EdgeList();
        // Edges collected by findTransitiveEdges stay hidden for the whole computation, so the
        // inEdges and outEdges calls below skip them. unhideAll restores them before coordinates
        // are set.
        Transitivity.findTransitiveEdges(g, edgesToReverse);
        GraphHider hider = new GraphHider(g);
        for (EdgeCursor ec = edgesToReverse.edges(); ec.ok(); ec.next()) {
          hider.hide(ec.edge());
        }
        
        /* map for each node, its topological number */
        NodeMap parents = g.createNodeMap();
        
        /* map for each node, a list of the topological numbers of its parents */
        NodeMap parentValue = g.createNodeMap();
        
        // Every node starts with number 0 and an empty parent list, so the later getInt calls and
        // list casts never meet an unset entry.
        for (Node n : g.getNodeArray()) {
          parents.setInt(n, 0);
          parentValue.set(n, new ArrayList<Integer>());
        }
          
        /* toplogical sort*/
        LinkedList<Node> roots = new LinkedList<Node>();
        int number = 0;
        // Nodes whose inDegree() is 0 are numbered first, in getNodeArray order, and seed the rounds.
        for (Node n : g.getNodeArray()) {
          if (n.inDegree() == 0) {
            parents.setInt(n, number);
            roots.add(n);
            number++;
          }
        }
        
        
       
        // Each round drains roots, gathers every opposite(n) target reached through outEdges() and records the
        // parent's number in that target's list. A node reached in several rounds is renumbered
        // and requeued each time, so its last round sets its final number.
        while (roots.size() > 0) {
          HashSet<Node> rollOver = new HashSet<Node>();
          Node n = null;
          while ((n = roots.poll()) != null) {
            for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
              // The parent's current number is added to the child's list once per edge and per
              // round, so a node reached in two rounds carries numbers from both.
              rollOver.add(ec.edge().opposite(n));
              ((ArrayList) parentValue.get(ec.edge().opposite(n))).add(parents.getInt(n));
            } 
          }
          ArrayList<Node> sortedList = new ArrayList<Node>();
          for (Node r : rollOver) {
            sortedList.add(r);
            // The ascending sort is required by compareList, which reads each list from its end.
            Collections.sort((ArrayList) parentValue.get(r));
          }

          // This comparator has no layer, so only the parent lists decide the order; nodes then
          // get consecutive numbers in that order.
          Collections.sort(sortedList, new Comparator(parentValue));
          for (Node n2 : sortedList) {
            parents.setInt(n2, number);
            number++;
            roots.add(n2);
          }
        }
        // roots is empty here; nodes whose outDegree() is 0 start the layering. After sorting, pollLast
        // takes the highest-ranked node first.
        for(Node n: g.getNodeArray()) {
        	if(n.outDegree() == 0) {
        		roots.add(n);
        	}
        }
        Collections.sort(roots, new Comparator(parentValue));
        
        /* create layers */
        HashSet<Node> inLayer = new HashSet<Node>();
        // set is the layer being filled, node is its index and elementCounter is its size.
        List<Node> set = new ArrayList<Node>();
        int elementCounter = 0;
        int node = 0;
        while (roots.size() > 0) {
          
          Node n = null;
          ArrayList<Node> waitSet = new ArrayList<Node>();

          
          
          // The inner loop stops at the first polled node that is missing from g or already
          // placed, and that node is not put back.
          while ( (n = roots.pollLast()) != null && g.contains(n) && !inLayer.contains(n)) {
            
            
          	boolean inOtherLayer = false;
          	for(EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
              Node other = ec.edge().opposite(n);
              // A successor with no layer yet, or with an index at or above the current one, makes
              // n wait: n may only sit above layers that are already closed.
              if(nodeLayer.get(other) == null || nodeLayer.getInt(other) >= node) {
              	inOtherLayer = true;
              	break;
              }
            }
            
        
          
          
            // Reaching width, or meeting a node that must wait, closes the current set and starts
            // index node+1. Example with width 2: after two placements, the third candidate opens
            // a new layer.
            if (elementCounter >= width || inOtherLayer) {
              layerSets.add(set);
              set = new ArrayList<Node>();
              node++;
              elementCounter = 0;
            } 
            if(!inOtherLayer) {
            	
            elementCounter++;
            set.add(n);
            inLayer.add(n);
            nodeLayer.setInt(n, node);
            
            // A node's predecessors become candidates only after that node is placed; waitSet
            // holds each of them once per round.
            for (EdgeCursor ec = n.inEdges(); ec.ok(); ec.next()) {
              Node d = ec.edge().opposite(n);
              if (!waitSet.contains(d)) {
                waitSet.add(d);
              }
            }
          }
            else {
            	// n goes back into roots at the end of the round and is retried after the next
            	// layer has opened.
            	waitSet.add(n);
            }
          } 

          
          /* merge waitSet with roots */
          Collections.sort(waitSet, new Comparator(parentValue, node, nodeLayer));
          // waitSet was sorted with the current layer index, so nodes isolated below it sit at the
          // end of roots and are polled first.
          for (Node n2 : waitSet) {
            roots.add(n2);
          }
        } // end while
        
        if (set.size() > 0) {
          layerSets.add(set);
        }
        hider.unhideAll();
        
          
        
        /* make bottom layer as root and set co-ordinates */
        for (Node n2 : g.getNodeArray()) {
          // Inverts the indexes so the first-filled layer, the sinks, gets the largest number.
          // With node = 3 at the end, index 0 becomes 3 and index 3 becomes 0, giving y = 900 and
          // y = 0 at the default SCALE of 300.
          nodeLayer.setInt(n2,(nodeLayer.getInt(n2) - node) * -1);
          g.setCenter(n2, g.getCenterX(n2), nodeLayer.getInt(n2) * SCALE);
        }
        
        ArrayList<List<Node>> finalLayers = new ArrayList<List<Node>>();
        List<Node> av = null;
        // layerSets is drained from its end, so finalLayers runs from the last-filled layer to the
        // first, matching the inverted indexes.
        while((av = layerSets.pollLast()) != null) {
        	finalLayers.add(av);
        }
        
        return finalLayers;
        
                 
    }
	  


  
  /**
   * Layers by repeatedly releasing nodes whose counter, started at inDegree(), drops to 0, with no width
   * cap. For example, a node starting at 2 joins the layer after the second decrement reaches it.
   * Nodes whose counter never reaches 0 get no layer entry and keep their y coordinate.
   */
  static ArrayList<List<Node>> assignLayers(Graph2D g, NodeMap nodeLayer) {
    ArrayList<List<Node>> layers = new ArrayList<List<Node>>();
    NodeMap layerNumbers = g.createNodeMap();
    List<Node> av = new ArrayList<Node>();
    for (Node n : g.getNodeArray()) {
      layerNumbers.setInt(n, n.inDegree());
      if (n.inDegree() == 0) {
        av.add(n);
      }
    }
    int layer = 0;
    while (!av.isEmpty()) {
      List<Node> av2 = new ArrayList<Node>();
      // av is added before its nodes are processed, so layers.get(i) holds exactly the nodes given
      // index i.
      layers.add(av);
      for (Node node : av) {
        // Only the y coordinate is set; x is left as it was.
        g.getRealizer(node).setCenterY(layer * SCALE);
        nodeLayer.setInt(node, layer);
        for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
          // Each edge lowers its target's counter once, so parallel edges each count toward the
          // release. A target joins av2 only at the moment its counter reaches 0, so it is never
          // added twice.
          Node d = ec.edge().target();
          int deg = layerNumbers.getInt(d) - 1;
          layerNumbers.setInt(d, deg);
          if (deg == 0) {
            av2.add(d);
          }
        }
      } 
      av = av2;
      layer++;
    }     

      return layers;
    
  }
  
  
  
  
  /**
   * Null until mainrun runs, and replaced on each run.
   */
  private ArrayList<List<Node>> layers;
  
  public ArrayList<List<Node>> getNodeLayers() {
  	return layers;
  }

  
  public NodeMap getNodeLayer() {
  	return layerMap;
  }
  
}
