package de.caldenia.visualization.layout.stress.sparse.sampling;

import de.caldenia.attributes.AttributeInterface;

import org.calderio.graphml.N.SeededRandom;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;

public abstract class AbstractNodeSampler {

	//flag whether to use a fixed seed for all independent random generators ==> is useful for repeatable experiments
	protected final boolean m_useSeed;	
	//fixed seed value
	private static final long SEED = 0; 	
	
	//TODO: move DISTANCE_STYLE to a better place
	public enum DISTANCE_STYLE {EUC_DISTANCE, SSSP_DISTANCE};
		
	protected SeededRandom m_randGen;
	
	/**
	 * Initializes the main parts of all AbstractNodeSampler implementations
	 * 
	 * @param useSeed flag whether all instances should use a fixed seed or not
	 */
	protected AbstractNodeSampler(boolean useSeed)
	{
		m_useSeed = useSeed;
	}
	
	/**
	 * Returns an array containing <code>numPivots</code> nodes that are calculated by
	 * the specific implementation of <code>calcSamples</code>. If <code>numPivots</code> is
	 * greater than graph.nodeCount() all nodes will be returned. To make the result reproducible
	 * the random generator uses a fixed seed value if <code>m_useSeed</code> is set.
	 * 
	 * @param numPivots number of returned pivots
	 * @param graph the sampled graph
	 * @param edgeCosts edge costs for weighted graphs
	 * @return results of <code>calcSamples</code>
	 */
	public Node[] getSamples(int numPivots, LayoutGraph graph, AttributeInterface<Edge> edgeCosts)
	{
		// A new generator is created on every call, so with m_useSeed set each call repeats the
		// same random sequence; otherwise the seed comes from System.nanoTime(). Subclasses must
		// read m_randGen only inside calcSamples, since it is unset before the first call.
		if(m_useSeed) m_randGen = new SeededRandom(SEED);
		else m_randGen = new SeededRandom(System.nanoTime());
		
		//Truncate the pivot set to the amount of nodes if there are to less
		//otherwise methods like k-means getting stuck in inifinite loops because of the lack of pivots
		if(numPivots > graph.nodeCount()) numPivots = graph.nodeCount();		
		// From here on numPivots never exceeds graph.nodeCount(), and calcSamples implementations rely on
		// that.
		return calcSamples(numPivots, graph, edgeCosts);
	}
	
	/**
	 * <p>This method calculates the actual pivots, according to
	 * its implementation. <code>numPivots</code> will be at most
	 * graph.nodeCount() so this condition does not need to be checked here.</p>
	 */
	protected abstract Node[] calcSamples(int numPivots, LayoutGraph graph, AttributeInterface<Edge> edgeCosts);

}
