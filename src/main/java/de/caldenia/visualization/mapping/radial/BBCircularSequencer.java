/*
 * Builds one circular node order for a network from its biconnected components. Each component's
 * edges give its node set, which a greedy pass orders and, above two nodes, sifting refines. The
 * component orders are then joined into one linked list at articulation nodes, each copy node is
 * mapped back to its original, and nodes without edges are appended. Calls must run as setNetwork,
 * optionally setEdgeWeight, then doLayout, then getLayout; doLayout disposes the component maps
 * once it finishes.
 */
package de.caldenia.visualization.mapping.radial;

import de.caldenia.base.Network;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

public class BBCircularSequencer {
    
    static Logger logger = Logger.getLogger(BBCircularSequencer.class);
    
    private Network net ;
    
    private CircularLayoutGraph circGraph;
    
    /**
     * Rotates the list while keeping its cyclic order, so [a,b,c,d] with top c becomes [c,d,a,b];
     * top must be in the list, as the loop stops only when top reaches index 0.
     */
    private static void setAsFirst(List<Node> nodes, Node top) {
    	while (!nodes.get(0).equals(top))
    		nodes.add(nodes.remove(0));
    }
    
    private final CircularSifting sifting = new CircularSiftingSimplified();
    
    private GreedyCrossingReduction greedy;
    
    private List<Node>[] sortedComponents;
    
    private boolean[] isLayouted;

    private NodeList layout;
    
    private List<Node> originalLayout;

    public void setNetwork(Network net) {
        this.net = net;
        circGraph = new CircularLayoutGraph(this.net);
        // One slot per biconnected component, filled by doComponentLayout and read by
        // addComponent.
        sortedComponents = new List[circGraph.getNumberOfBiComps()];
        greedy = new GreedyCrossingReduction(circGraph);
    }

	public void setEdgeWeight(DataMap edgeWeight) {
        circGraph.setEdgeWeight(edgeWeight);
    }
    
    public List<Node> getLayout() {
		return originalLayout;
    }
	public void doLayout() {
		// Sifting needs the graph copy and weights before any component is laid out.
		sifting.setGraph(circGraph.getModifiedGraph(),
                         circGraph.getModifiedEdgeWeight());
		for (int bc = 0; bc < circGraph.getNumberOfBiComps(); bc++) {
			doComponentLayout(bc);
		}
		layout = new NodeList();
		isLayouted = new boolean[circGraph.getNumberOfBiComps()];
		// Components reached through an articulation node are placed by the recursion in
		// addComponent and flagged, so only the first component of each unconnected part starts a
		// new chain here.
		for (int bc = 0; bc < circGraph.getNumberOfBiComps(); bc++) {
			if (!isLayouted[bc]) {
				Node firstNode = sortedComponents[bc].get(0);
				ListCell cell = layout.addLast(firstNode);
				logger.debug("component 0. inserting " + (firstNode.index() + 1) + " at end");
				addComponent(bc, cell, true);
			}
		}
		logger.debug("layout size: " + layout.size());
		originalLayout = new LinkedList<Node>();
		{
			NodeCursor cn = layout.nodes();
			while (cn.ok()) {
				originalLayout.add(circGraph.getGraphCopier().getOriginal(cn
						.node()));
				cn.next();
			}
		}
		// Nodes of degree zero lie in no biconnected component, so none of the loops above placed
		// them.
		for (Node n : net.getGraph2D().getNodeArray()) {
			if (n.degree() == 0) {
				originalLayout.add(n);
			}
		}
		circGraph.dispose();

	}
    private void doComponentLayout(int bc) {
		Set<Node> nodes = new HashSet<Node>();
        {
			EdgeCursor ec = circGraph.getBiconnectedComponentEdges(bc).edges();
            while (ec.ok()) {
                nodes.add(ec.edge().source());
                nodes.add(ec.edge().target());
                ec.next();
            }
        }
        List<Node> result = greedy.doBiconnectedLayout(nodes);
        // With two or fewer nodes every cyclic order is the same, so sifting is skipped.
        if (result.size() > 2) {
            sifting.setInitalLayout(result);
            sifting.doLayout();
            result = sifting.getLayout();            
        }        
        sortedComponents[bc] = result;
    }

	/**
	 * Places the component's order next to cell, going forward when posAfter is true and backward
	 * otherwise; the first node is already at cell, either appended by doLayout or as the
	 * articulation node that setAsFirst moved to the front.
	 */
	private void addComponent(int bc, ListCell cell, boolean posAfter) {
        isLayouted[bc] = true;
        ListCell currentCell = cell;
        int nodeCounter = 0;
        for (Node currentNode : sortedComponents[bc]) {
            if (nodeCounter != 0) {
                logger.debug("component " + bc + ". inserting " + (currentNode.index() + 1)
                        + (posAfter ? " after " : " before ")
                        + (((Node) currentCell.getInfo()).index() + 1));
                if (posAfter) {
                    currentCell = layout.insertAfter(currentNode, currentCell);
                } else {
                    currentCell = layout.insertBefore(currentNode, currentCell);
                }
            }
            if (circGraph.isArticulationNode(currentNode)) {
                int articulationIndex = 0;
                // The cell next to the articulation node in insertion direction; the components
                // placed at this node end next to it.
                ListCell boundaryCell = posAfter ? currentCell.succ() : currentCell.prev();
				EdgeCursor ec = currentNode.edges();
                while (ec.ok()) {
                    int nextBiconnected = circGraph.getBiconnectedComponentIndex(ec.edge());
                    if (!isLayouted[nextBiconnected] && nextBiconnected != bc) {
                        setAsFirst(sortedComponents[nextBiconnected], currentNode);
                        // Child components at one articulation node alternate sides: index 0
                        // follows posAfter, 1 goes the other way, 2 follows posAfter again.
                        boolean after = (articulationIndex % 2 == 0) ? posAfter : !posAfter;
                        logger.debug("next component " + nextBiconnected
                                + ". current node is " + (currentNode.index() + 1)
                                + ", inserting after? " + after);
                        addComponent(nextBiconnected, currentCell, after);
                        ++articulationIndex;
                    }
                    ec.next();
                }
                // Later nodes of this component continue behind the components placed at this node.
                if (boundaryCell == null) {
                    // With no neighbour in the insertion direction, the components placed at this
                    // node reach the list end, so the next node goes after the last or before the
                    // first cell.
                    currentCell = posAfter ? layout.lastCell() : layout.firstCell();
                } else {
                    currentCell = posAfter ? boundaryCell.prev() : boundaryCell.succ();
                }
            }
            ++nodeCounter;
        }
    }

}
