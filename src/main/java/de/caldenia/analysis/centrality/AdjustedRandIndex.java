package de.caldenia.analysis.centrality;

import de.caldenia.attributes.AttributeStructure.AttributeType;

import java.util.HashSet;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.NodeCursor;

/**
 * The adjusted rand index measures the similarity between two sets of clusters.
 * Here it is computed for every edge from the neighbourhoods of its source and
 * its target node.
 */
public class AdjustedRandIndex extends CentralityAlgorithm {
	
    @Override
    protected void doCentralityAnalysis() {
    	Graph2D g = network.getGraph2D();
    	edgeResult = g.createEdgeMap();
    	
    	EdgeCursor elc = g.edges();
    	while(elc.ok()) {
    		Edge e = elc.edge();
    		double sum_ij = 0;
    		// Neighbours are keyed by their index() value, so neighbours with equal values collapse
    		// into one entry.
    		HashSet<Integer> setI = new HashSet<Integer>();
    		HashSet<Integer> setJ = new HashSet<Integer>();
    		    		
    		// neighbours of the source node
    		NodeCursor nc = e.source().neighbors();
    		while(nc.ok()) {
    			setI.add(nc.node().index());
    			nc.next();
    		}
    		// neighbours of the target node
    		NodeCursor nc2 = e.target().neighbors();
    		while(nc2.ok()) {
    			setJ.add(nc2.node().index());
    			nc2.next();
    		}
    		
    		// remove the shared neighbours from both sets
    		HashSet<Integer> shared = new HashSet<Integer>(setI);
    		// After removing the shared entries, setI and setJ are disjoint from each other and
    		// from shared, so the four counts below sum to g.nodeCount().
    		shared.retainAll(setJ);
    		for(Integer x:shared) {
    			setI.remove(x);
    		}
    		for(Integer y:shared) {
    			setJ.remove(y);
    		}
    		
    		// Example: N=10, 2 shared, 3 only at the source side, 1 only at the target side gives
    		// nijE3=4.
    		double nij = 0;
    		double nijE1 = 0;
    		double nijE2 = 0;
    		double nijE3 = 0;
    		// calculate n_ij's
    		nij = shared.size();
    		nijE1 = setI.size();
    		nijE2 = setJ.size();
    		// With the numbers above, the index is 2*(2*4 - 3*1) / (5*7 + 3*5) = 10/50 = 0.2.
    		nijE3 = g.nodeCount() - nij - nijE1 - nijE2;
    		// now build index by hand
    		sum_ij = (2*((nij*nijE3)-(nijE1*nijE2)))/((nij+nijE1)*(nijE1+nijE3)+(nij+nijE2)*(nijE2+nijE3));
    		
        	// add the rand index to the map
    		edgeResult.setDouble(e, sum_ij);
    		elc.next();
    	}
    }
    
    /** Returns the size of the intersection of two sets
     * 
     * @return The size of the intersection of a and b
     */
    public static int getIntersection(Set<Long> a, Set<Long> b){
    	// Copies the smaller set and retains against the larger one, so neither argument is
    	// changed.
    	boolean sizeOfA = a.size() > b.size();
        Set<Long> tmp = new HashSet<Long>(sizeOfA?b:a);
        tmp.retainAll(sizeOfA?a:b);
        return tmp.size();
    }

	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		return false;
	}
	
	@Override
	public boolean isStandardizeEnabled() {
		return false;
	}
	
	@Override
	public AttributeType getResultType() {
		return AttributeType.Decimal;
	}
}
