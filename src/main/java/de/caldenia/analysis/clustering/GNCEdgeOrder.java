package de.caldenia.analysis.clustering;

import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysis;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.DefaultAttributeFactory;
import de.caldenia.transformation.edgeTransformation.ExtractGroupingFromEdgeOrder;
import de.caldenia.transformation.edgeTransformation.UnionFindAlgorithm;
import de.caldenia.util.ScopedGraphHider;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.algo.Centrality;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.P.Graph2D;

/**
 * The main method of this class calculates a divisive clustering on the given
 * network. It calculates betweenness centrality for every edge and hides the
 * edges with the highest value of betweenness. After this, it determines again
 * the edges with the highest betweenness value and hides them. This procedure is
 * repeated until the original network consists of all-unconnected vertices. The
 * removed edges are brought into the form of a hierarchy tree which shows the
 * components and in which order they vanished.
 */
public class GNCEdgeOrder extends GroupClusteringAlgorithm {
	private boolean createEdgeOrder;
	private String edgeOrderAttName;
	private Boolean createHierarchy;
	private int levelCounter;

	/**
	 * Mandatory method, runs the algorithm on the input network. Requires a
	 * hierarchy network.
	 * 
	 * @param input
	 *            the input network is a HierarchyNetwork
	 * @return a nodeMap with the generated PartitionGroup for the input
	 *         network or null if there exists no edge in the network.
	 */
	@Override
	public NodeMap doCluster(Network input) {
		edgeResult = input.getGraph2D().createEdgeMap();

		nodeResult = ((HierarchyNetwork) input).getGraph2D().createNodeMap();

		EdgeMap edgeWeights = input.getGraph2D().createEdgeMap();
		Graph2D g = input.getGraph2D();
		EdgeList edgeResultList = new EdgeList();
		boolean isDirected = false;
		this.levelCounter = 1;

		// With no edges this returns null before any attribute is touched.
		if (g.edgeCount() == 0) {
			return null;
		}
		Edge[] edges = input.getGraph2D().getEdgeArray();
		// One directed edge makes betweenness directed for the whole graph.
		for (Edge e : edges) {
			if (input.isDirected(e)) {
				isDirected = true;
				break;
			}
		}

		// Each round recomputes betweenness on the visible edges and hides all edges sharing the
		// highest value. Betweenness is never negative and max starts at -1, so each round hides
		// at least one edge and the loop ends.
		try (ScopedGraphHider gh = new ScopedGraphHider(g)) {
			while (g.edgeCount() != 0) {
				Centrality.edgeBetweenness(g, edgeWeights, isDirected, null);
				double max = -1;
				for (Edge e : input.getGraph2D().getEdgeArray()) {
					if (edgeWeights.getDouble(e) == max) {
						edgeResultList.add(e);
					} else if (edgeWeights.getDouble(e) > max) {
						max = edgeWeights.getDouble(e);
						edgeResultList.clear();
						edgeResultList.add(e);
					}
				}
				for (EdgeCursor ec = edgeResultList.edges(); ec.ok(); ec.next()) {
					// Edges hidden in the same round share a level; e.g. two tied edges in round 1
					// both get 1, the next round's edges get 2.
					edgeResult.setInt(ec.edge(), levelCounter);
				}
				gh.hide(edgeResultList);
				edgeResultList.clear();
				levelCounter++;
			}
		}

		// Without createEdgeOrder the name gets a "temp" prefix and the attribute is removed again
		// at the end.
		String attrName = (createEdgeOrder ? "" : "temp") + edgeOrderAttName;
		AttributeManager edgeAttMan = network.getEdgeAttributeManager();
		AttributeInterface<Edge> edgeOrderAtt;
		// An existing attribute is reused only when its type equals getResultType(); otherwise a
		// new Integer attribute is created.
		if (edgeAttMan.isAttribute(attrName)
				&& ((AttributeInterface<Edge>) edgeAttMan.getAttribute(attrName)).getType().equals(getResultType())) {
			edgeOrderAtt = (AttributeInterface<Edge>) edgeAttMan.getAttribute(attrName);
		} else {
			edgeOrderAtt = (AttributeInterface<Edge>) edgeAttMan.createAttribute(attrName, AttributeStructure.AttributeType.Integer);
		}
		edgeOrderAtt.set(edgeResult);
		AttributeStructure.AttributeType edgeClusteringType = ((AttributeInterface<Edge>) edgeAttMan.getAttribute(attrName)).getType();

		// start unionFind and add group nodes
		UnionFindAlgorithm unionFind = ExtractGroupingFromEdgeOrder.extractPartitions(input, new DefaultAttributeFactory<AttributeInterface<Edge>>(attrName,
				edgeClusteringType, edgeAttMan.getScope()).getAttribute(network), (createHierarchy ? nodeResult : null));

		// In hierarchy mode extraction receives nodeResult; otherwise group nodes are created from
		// the union-find result.
		if (!createHierarchy) {
			ExtractGroupingFromEdgeOrder.createGroupNodes(input, unionFind, nodeResult);
		}
		// calculate quality only in development mode
		if (nodeResult != null && Mediator.DEVEL_MODE) {
			NetworkAttribute netAttr = network.getNetworkAttributeManager().createAttribute(
					"modularity_GNC", AttributeStructure.AttributeType.Decimal);
			netAttr.setDescription("modularity value for girvan newman clustering");

			double qualityOfPartitionGroup = -2;

			qualityOfPartitionGroup = ClusterQualityAnalysis.computeClusterQuality(ClusterQualityAnalysis.Measure.Modularity,
					input.getGraph2D(), nodeResult, null);

			netAttr.set(qualityOfPartitionGroup);
		}
		if (!createEdgeOrder) {
			edgeAttMan.removeAttribute(attrName);
		}

		// Cleared so the edge map does not outlive this call.
		edgeResult = null;
		
		return nodeResult;
	}

	/**
	 * Mandatory method, defines if an edgeOrderAttribute should be added
	 * 
	 * @param create
	 *            boolean
	 * @param name
	 *            of the new attribute
	 */
	public void setCreateEdgeOrderAttr(boolean create, String name) {
		this.createEdgeOrder = create;
		this.edgeOrderAttName = name;
	}
	
	/**
	 * Mandatory method
	 * 
	 * @return hierarchyGroup if hierarchy network is selected, otherwise
	 *         partitionGroup
	 */
	@Override
	public AttributeStructure.AttributeType getResultType() {
		// createHierarchy is a Boolean: unless setHierarchy was called first, unboxing null throws
		// a NullPointerException here, in isPartitionGroup and in doCluster.
		if (createHierarchy) {
			return AttributeStructure.AttributeType.IntegerList;
		}
		return AttributeStructure.AttributeType.Integer;
	}

	/**
	 * Mandatory method, sets if result should be hierarchyNetwork or
	 * partitionGroup
	 * 
	 * @param hierarchy
	 *            boolean
	 */
	public void setHierarchy(Boolean hierarchy) {
		this.createHierarchy = hierarchy;
	}

	/**
	 * Mandatory method
	 * 
	 * @return true when result is partitionGroup, otherwise false
	 */
	@Override
	public boolean isPartitionGroup() {
		return !createHierarchy;
	}

	/**
	 * Returns null for a null set, otherwise a copy in the set's iteration order.
	 */
	private List<Integer> setToList(Set<Integer> set) {
		List<Integer> out = null;
		if (set != null) {
			out = new LinkedList<Integer>();
			for (Integer i : set) {
				out.add(i);
			}
		}
		return out;
	}
}
