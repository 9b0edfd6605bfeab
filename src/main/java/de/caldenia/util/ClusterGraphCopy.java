package de.caldenia.util;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 *         Copies the given graph. Only edges between different clusters
 *         are copied.
 */

public class ClusterGraphCopy extends GraphCopy{
	
	//property in which the cluster values are stored
	protected NodeMap clustering;
	protected NodeMap copyClustering;
	
	/**
	 * returns a copy of the graph, where an edge is contained if it is between two
	 * different clusters. clustering must hold the cluster values for the graph.
	 * 
	 * @param graph
	 *            to copy
	 * @param clustering
	 *            the cluster node map for the graph
	 */
	public ClusterGraphCopy(Graph2D graph, NodeMap clustering) {
		super(graph);
		this.clustering = clustering;
		this.copyClustering = copyGraph.createNodeMap();
		// Called only after clustering is assigned, because copyEdge and initMap both read it.
		init();
	}

	@Override
	protected boolean copyEdge(Edge e){
		// An edge is kept only if e.source() and e.target() hold different int values in clustering, so
		// edges within one cluster are left out.
		return clustering.getInt(e.source()) != clustering.getInt(e.target());
	}
	
	protected void initMap(){
		NodeCursor nc = copyGraph.nodes();
		while(nc.ok()){
			// Each copied node gets the cluster value of its original node.
			copyClustering.setInt(nc.node(), clustering.getInt(getOriginal(nc.node())));
			nc.next();
		}
	}	
}
