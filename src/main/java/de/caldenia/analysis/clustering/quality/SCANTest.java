/*
 * Sorts the edges by decreasing weight, then walks each group of equal weight with a union-find
 * over node indices, joining the components of the endpoints until one component remains or the
 * edges run out.
 */
package de.caldenia.analysis.clustering.quality;

import de.caldenia.algorithms.datastructures.UnionFind;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;

public class SCANTest extends AbstractClusterQualityTests {

	@Override
	public List<QualityScore> runTest(Graph g, List<AbstractClusterQuality> qualityScores,
			DataMap nodeClusters, EdgeMap edgeWeights) {
		
		LinkedList<QualityScore> scores = new LinkedList<QualityScore>();
			
		getGTClustering(g, nodeClusters);
		
		// n counts the current components, one per node at first, and drops by one with each
		// successful union.
		int n = g.nodeCount();
		UnionFind uf = new UnionFind(g.nodeCount());
		Edge edges[] = g.getEdgeArray();
	

		sort(edgeWeights, edges);
		int currentWeightStart = 0;
		// merge the components along the edges in order of decreasing weight
		while(n > 1 && currentWeightStart < g.edgeCount())
		{
			
			double currentWeight = edgeWeights.getDouble(edges[currentWeightStart]);
			boolean mergedAniString = false;
			// Weights are grouped by exact double equality, and n > 1 is checked only between
			// groups, so a whole group runs even after the last merge.
			while(currentWeightStart < g.edgeCount() && edgeWeights.getDouble(edges[currentWeightStart]) == currentWeight)
			{
				Edge current =edges[currentWeightStart++];
				if(uf.find(current.source().index()) != uf.find(current.target().index()))
				{
					uf.union(current.source().index(), current.target().index());
					n--;
					mergedAniString = true;
				}
			}
			
		}
		
		return scores;
	}

	
	
	private void sort(final EdgeMap edgeWeights, Edge[] edges) {
		Arrays.sort(edges,new Comparator<Edge>()
				{

					public int compare(Edge o1, Edge o2) {
						double eval1 = edgeWeights.getDouble(o1);
						double eval2 = edgeWeights.getDouble(o2);

						// Returning 1 when eval1 is smaller puts heavier edges first.
						if (eval1 < eval2)
							return 1;
						if (eval2 < eval1)
							return -1;
						return 0;
					}
					
				});
		
	}
	
}
