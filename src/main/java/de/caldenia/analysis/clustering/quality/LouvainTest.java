package de.caldenia.analysis.clustering.quality;

import java.util.List;

import org.calderio.graphml.h.b;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;

public class LouvainTest extends AbstractClusterQualityTests {

	/**
	 * Number of repetitions for this test.
	 */
	private static final int REPEATS = 1;	
	
	@Override
	public List<QualityScore> runTest(h g,List<AbstractClusterQuality> qualityScores,
								  b nodeClusters, g edgeWeights)
	{
		// Returns null, not an empty list, so callers must handle null.
		return null;
	}
	
}
