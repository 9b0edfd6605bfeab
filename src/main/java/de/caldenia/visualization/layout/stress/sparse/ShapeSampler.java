/*
 * Centrality analysis that shifts every node of the network's graph by a random offset in [0, 1)
 * per axis, seeded with 2. It then runs alpha-shape sampling with 150 samples on the shifted graph
 * and stores EdgeSampler's average neighbour distances as the result.
 */
package de.caldenia.visualization.layout.stress.sparse;

import de.caldenia.analysis.centrality.CentralityAlgorithm;

import java.util.Random;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

public class ShapeSampler extends CentralityAlgorithm {
	@Override
	protected void doCentralityAnalysis() {
		
		if(network==null){
			return;
		}
		
		Graph2D graph=network.getGraph2D();		
		
		Random r=new Random(2);
		
		for (Node n: graph.getNodeArray()){
			double x=r.nextDouble();
			double y=r.nextDouble();
			
	        graph.setCenter(n, graph.getCenterX(n)+x,graph.getCenterY(n)+y);
		}
	        
			
		final int numberOfSamples=150;
		
		EdgeSampler.alphaShapeAdaptive(graph, numberOfSamples);
				
	
		 nodeResult = EdgeSampler.computeAvgNeighborDistance(graph);
	}
	
}
