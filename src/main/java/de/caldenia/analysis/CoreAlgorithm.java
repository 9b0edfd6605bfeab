/*
 * Assigns each node its core number as an Integer by repeatedly removing the node of least
 * remaining degree from a priority queue. Only edges picked by the undirected simple selector are
 * counted. Each removal lowers the queue priority of the neighbours still in the queue. The result
 * is built in a local map and stored in nodeResult only at the end.
 */
package de.caldenia.analysis;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.EdgeSelector;
import de.caldenia.base.EdgeSelectorFactory;

import org.calderio.graphml.O.IntNodePriorityQueue;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Performs core analysis.
 */
public class CoreAlgorithm extends GroupCohesivenessAlgorithm {

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Integer;
	}

	@Override
	protected void doMainAnalysis() {
		NodeMap nodeResult = network.getGraph2D().createNodeMap();
		EdgeSelector selector = new EdgeSelectorFactory.UndirectedSimpleSelector(network.getGraph2D());
		
		//populate priority queue with degree of all nodes
		IntNodePriorityQueue queue = new IntNodePriorityQueue(network.getGraph2D());
		for (NodeCursor nc = network.getGraph2D().nodes();nc.ok();nc.next()){
			int degree = 0;
			for (EdgeCursor ec = network.edges(nc.node()); ec.ok(); ec.next()){
				if (selector.isSelected(ec.edge()))
					degree++;
			}
			queue.add(nc.node(),degree);
		}
		
		//remove nodes from queue until all nodes are removed
		int max_k = Integer.MIN_VALUE;
		// max_k never decreases, so a node removed at a lower degree keeps the largest value seen
		// so far. On a path a-b-c, a leaves at 1, b then leaves at 1, and c leaves at 0 but is
		// still given 1.
		for (int i = 0; i < network.nodeCount() && !queue.isEmpty(); i++){
			int k = queue.getMinPriority();
			Node node = queue.removeMin();
			max_k = Math.max(k, max_k);
			nodeResult.setInt(node, max_k);
			
			//adjust degree of all remaining neighbors
			for (EdgeCursor ec = network.edges(node); ec.ok(); ec.next()){
				if (selector.isSelected(ec.edge())){
					Node neighbor = ec.edge().opposite(node);
					if (queue.contains(neighbor)){
						queue.changePriority(neighbor, queue.getPriority(neighbor)-1);
					}
				}
			}	
		}
		this.nodeResult = nodeResult;
	}

	/**
	 * Group size and path length are reported as 0 and disabled, and their setters ignore the
	 * value.
	 */
	@Override
	public int getMinGroupSize() {
		return 0;
	}

	@Override
	public int getPathLength() {
		return 0;
	}

	@Override
	public boolean isMinGroupSizeEnabled() {
		return false;
	}

	@Override
	public boolean isPathLengthEnabled() {
		return false;
	}

	@Override
	public void setMinGroupSize(int minGroupSize) {
		
	}

	@Override
	public void setPathLength(int pathLength) {
		
	}
}
