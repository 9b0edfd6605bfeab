package de.caldenia.visualization.layout.stress.sparse.recursive;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.ArrayList;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * interface for all classes which implement different alogrithms to find centers
 *
 */
public interface CenterSampler {
	/**
	 * Initialize which uses the network n
	 * 
	 * @param n network
	 * @param weights Weights of the edges
	 */
	public void initialize(Network n, AttributeInterface<Edge> weights);

	/**
	 * calculates centers
	 * 
	 * @param n the network
	 * @param nodes Collection of nodes who should be sampled
	 * @param weights edge weights
	 * @param k number of centers
	 */
	public void calcCenters(Network n, ArrayList<Node> nodes,
			AttributeInterface<Edge> weights, int k);
	
	/**
	 * Returns the calculated centers
	 * 
	 * @return list of nodes 
	 */
	public ArrayList<Node> getCenters();
	
	/**
	 * Returns a two dimensional array of all centers and to all other nodes
	 * 
	 * @return [center][node] = distance
	 */
	public double[][] getCenterDistances();

}
