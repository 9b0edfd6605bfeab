package de.caldenia.visualization.layout.stress.dynamic;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import java.util.HashMap;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.P.Graph2D;

/**
 * Lays out every network on its own by MDS, aligns the results with Procrustes, refines them by
 * stress minimization and aligns again. No anchor terms tie a layout to the others.
 */
public class BaselineLayouter extends CollectionLayouter {
	
	@Override
	public void doLayout(double baseLength, boolean recompute) {
		//First, we initialize the DistanceManager
		initializeDistanceManager();
		
		//Next, we compute the aggregation layout, but only if necessary.
		if(recompute) computeAggregationLayout(m_numberOfIterations, baseLength, recompute);
		
		//Prepare the rest
		HashMap nodeMap = distanceManager.getMap();
		
		//All networks processed independently, aligned to baseline using Procrustes
		for(int i = 0; i < networkCollection.getNetworkCount(); i++) {
			Network network = networkCollection.getNetwork(i);	
			Graph2D g = network.getGraph2D();
			AttributeInterface att = (AttributeInterface) network.getNodeAttributeManager().getAttribute(networkCollection.getAttribute());
			
			//We only need the distances
			double [][] dists = new double [g.nodeCount()][g.nodeCount()];

			// Both orders of each pair are visited, and each visit fills both symmetric entries.
			// The diagonal stays 0.
			for(Node node_i : g.getNodeArray()) {
				for(Node node_j : g.getNodeArray()) {
					int i_index = node_i.index();
					int j_index = node_j.index();
					if(i_index != j_index) {
						// Distances are looked up by aggregation-graph node indices and taken at
						// scale 1.0 here, while baseLength is passed to doMDS separately.
						double distance = distanceManager.getAdjustedDistance(i, 
								((Node) nodeMap.get(att.get(node_i))).index(),
								((Node) nodeMap.get(att.get(node_j))).index(), 1.0);
						dists[i_index][j_index] = distance;
						dists[j_index][i_index] = distance;
					}
				}
			}
			
			//Now, the layout algorithm is called for each of the new layouts 
			doMDS(network.getGraph2D(), baseLength, dists);
		}
		
		//Now, we can apply Procrustes to the set of collections
		doProcrustesOnCollection();
				
		for(int i = 0; i < networkCollection.getNetworkCount(); i++) {
			Network network = networkCollection.getNetwork(i);	
			Graph2D g = network.getGraph2D();
			AttributeInterface att = (AttributeInterface) network.getNodeAttributeManager().getAttribute(networkCollection.getAttribute());
			
			//extract data
			double [][] dists = new double [g.nodeCount()][g.nodeCount()];
			double [][] weights = new double [g.nodeCount()][g.nodeCount()];
			
			for(Node node_i : g.getNodeArray()) {
				for(Node node_j : g.getNodeArray()) {
					int i_index = node_i.index();
					int j_index = node_j.index();
					if(i_index != j_index) {
						double distance = distanceManager.getAdjustedDistance(i, 
								((Node) nodeMap.get(att.get(node_i))).index(),
								((Node) nodeMap.get(att.get(node_j))).index(), baseLength);
						dists[i_index][j_index] = distance;
						dists[j_index][i_index] = distance;
						// This is the standard 1/d² stress weighting, so a distance of 2.0 gives a
						// weight of 0.25. A zero distance would give an infinite weight.
						weights[i_index][j_index] = 1 / (distance * distance);
						weights[j_index][i_index] = 1 / (distance * distance);
					}
				}
			}
			
			//Now, stress is computed
			doStressMin(g, dists, weights);
		}
		
		//Last, we apply Procrustes again
		doProcrustesOnCollection();
	}
	
}
