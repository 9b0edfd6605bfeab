/*
 * Implements runTest for the clustering test base by returning null whatever graph, scores and
 * maps it receives, so callers get no score list.
 */
package de.caldenia.analysis.clustering.quality;

import java.util.List;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;

public class LouvainTest extends AbstractClusterQualityTests {

	private static final int REPEATS = 1;	
	
	@Override
	public List<QualityScore> runTest(Graph g,List<AbstractClusterQuality> qualityScores,
								  DataMap nodeClusters, EdgeMap edgeWeights)
	{
		return null;
	}
	
}
