package de.caldenia.analysis.centrality;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Abstract class that defines the subroutine of Negative_Dependency_Accumulation.
 */
public abstract class AbstractCentralityAccumulator {
	
	// algo of which the data is used.
	protected PathCentralityAlgorithm algo;
	
	// NodeMap for counting sigma
	protected NodeMap sigma;
	// NodeMap for accumulate delta values.
	protected NodeMap delta;
	
	// source node of the current search
	protected Node s;
	
	public AbstractCentralityAccumulator(PathCentralityAlgorithm algo) {
		this.algo = algo;
	}

	/**
	 * Must run before initialization, pathCounting or accumulationPrepare, which write into sigma
	 * and delta but never create them.
	 */
	public void initData() {
		this.sigma = algo.graph.createNodeMap();
		this.delta = algo.graph.createNodeMap();
	}
	
	/**
	 * removes the allocated NodeMaps
	 */
	public void dispose() {
		// Pairs with initData; after this, initData must run again before the accumulator is
		// reused.
		algo.graph.disposeNodeMap(sigma);
		algo.graph.disposeNodeMap(delta);
	}
		
	/*
	 * initializes values for BFS
	 */
	public void initialization(Node source) {
		// init on startpoint
		
		s = source;
		// init for every node v 
		NodeCursor nc = algo.graph.nodes();
		// Every node restarts at zero so counts from the previous source cannot carry into this
		// search.
		while (nc.ok()) {
			Node v = nc.node();
			sigma.setDouble(v, 0);	
			nc.next();
		}
		
		// Set after the loop, which also zeroed the source, so that the source alone seeds the
		// path counts with 1.
		sigma.setDouble(source, 1);		
	}
	
	
	/**
	 * Resets sigma of the node adjacent to v via e, before its paths are counted.
	 * @param e edge leaving v
	 * @param v the current node
	 */
	public void pathDiscovery(Edge e, Node v) {
		// node adjacent to v via e
		Node w = e.opposite(v); 
		
		// reset sigma before using it
		sigma.setDouble(w, 0);

	}
	
	/* 
	 *  Add sigma[v], weighted by the strength of e, to sigma[w], assume already reseted sigma[w]
	 */
	public void pathCounting(Edge e, Node v) {
		// node adjacent to v via e
		Node w = e.opposite(v); 
		
		// This adds to sigma[w], so w must have been reset first or its paths are counted twice.
		// Example: sigma[v]=3, strength 0.5 and sigma[w]=2 give sigma[w]=3.5.
		double sv = sigma.getDouble(v);
		double sw = sigma.getDouble(w);
		sigma.setDouble(w, sw + algo.edgeStrength.getDouble(e) * sv);
	}
	
	/**
	 * initializes the delta NodeMap for the accumulation phase by setting all delta[v] to zero.
	 * */
	public void accumulationPrepare() {
		NodeCursor nc = algo.graph.nodes();
		while (nc.ok()) {
			delta.setDouble(nc.node(),0);
			nc.next();
		}
	}
	
	/**
	 * This method defines the inner loop of the Negative_Dependency accumulation routine.
	 * 
	 * @param currentNode Start search from this node.
	 * */
	public abstract void accumulationLoop(Node currentNode);
	
	/**
	 * Called after the accumulation; does nothing by default.
	 * */
	public void accumulationFinish() {
	
	}

	/* 
	 * extra method for a standardization step; does nothing by default.
	 *    */
	 public void standardization() {
	 }
	
	 /**
	  * Scales every node result in place, so calling it twice applies factor squared. The node
	  * result must already exist.
	  */
	 protected void nodeStandardization(double factor) {
		 DataMap nodeResult = algo.getNodeResult();
		 
		 NodeCursor nc = algo.graph.nodes();
		 while(nc.ok()) {
			 nodeResult.setDouble(nc.node(), nodeResult.getDouble(nc.node()) * factor);
			 nc.next();
		 }
	 }
	 
	 protected void edgeStandardization(double factor) {
		 
		 DataMap edgeResult = algo.getEdgeResult();
		 
		 EdgeCursor ec = algo.graph.edges();
		 while(ec.ok()) {
			 edgeResult.setDouble(ec.edge(), edgeResult.getDouble(ec.edge()) * factor);
			 ec.next();
		 }
	 }

}
