/*
 * Scores each node by repeatedly setting it to one plus the strength-weighted previous scores of
 * the nodes feeding it, divided by its summed incoming strength. It stops once the direction of
 * the score vector stops changing or an iteration cap is reached. Directed edges feed only their
 * target, while undirected edges feed both ends. The last round is written into a fresh node map.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.analysis.Helper4Algorithms;

import java.util.Arrays;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * <p> Trophic centrality: each node scores one plus the strength-weighted
 * scores of its in-neighbours, divided by its weighted in-degree, iterated
 * until the scores converge.
 */
public class TrophicCentrality extends CentralityAlgorithm {

	// whether self-loops are skipped
	private boolean loopsIgnored = true;

	@Override
	public boolean isStandardizeEnabled() {
		return false;
	}
	
	@Override
	public boolean isAbsoluteValueEnabled() {
		return true;
	}
	
	@Override
	public boolean isEdgeStrengthEnabled() {
		return true;
	}
	
	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}

	/**
	 * If set to <code>true</code>, looping edges are ignored while calculating
	 * the trophic centrality.
	 * 
	 * @param loopsIgnored
	 *            if set to <code>true</code>, loops are ignored
	 */
	public void setIgnoreLoops(boolean loopsIgnored) {
		this.loopsIgnored = loopsIgnored;
	}

	@Override
	protected void doCentralityAnalysis() {
		addHider(Helper4Algorithms.getUndefinedValueElementHider(edgeStrength, 0, Double.MAX_VALUE, true));
		// colsum[k] is node k's weighted in-degree: each kept edge adds its strength to its
		// target, and an undirected edge also adds it to its source; node index() values serve
		// directly as array positions.
		final int nodeCount = network.getGraph2D().nodeCount();
		double[] colsum = new double[nodeCount];
		EdgeCursor ec = network.getGraph2D().edges();
		for (  ; ec.ok() ; ec.next()) {
			Edge edge = ec.edge();
			if(!loopsIgnored || !edge.isSelfLoop()) {
				double val = edgeStrength.getDouble(edge);
				colsum[edge.target().index()] += val;
				if(!network.isDirected(edge)) {
					colsum[edge.source().index()] += val;
				}
			}
		}
		double[] newScores = new double[nodeCount];
		double[] lastScores = new double[nodeCount];
		Arrays.fill(lastScores, 1);
		Node[] nodeArray = network.getGraph2D().getNodeArray();
		// Starting at nodeCount makes the loop run at least once for any non-empty graph; with
		// zero nodes it is skipped and an empty map is stored.
		double value = nodeCount;
		double threshold = 1e-6;
		// The cap grows with size: 800 nodes allow 1600 rounds, while anything up to 500 nodes
		// gets 1000.
		int num = 0, maxIter = Math.max(1000, 2 * nodeCount);
		while(value > threshold && num < maxIter) {
			for(int i = 0; i < nodeCount; ++i) {
				newScores[i] = 1;
				EdgeCursor edges = network.edges(nodeArray[i]);
				for(; edges.ok(); edges.next()) {
					Edge e = edges.edge();
					// Only edges entering node i count: i must be the target, or the edge is
					// undirected, and the opposite end supplies the previous score.
					if((!loopsIgnored || !e.isSelfLoop()) && (i == network.target(e).index() || !network.isDirected(e))) {
						int s = network.opposite(e, nodeArray[i]).index();
						newScores[i] += edgeStrength.getDouble(e) * lastScores[s] / colsum[i];
					}
				}
			}
			value = residual(lastScores, newScores);
			// Copied rather than swapped, so newScores still holds the final round when the result
			// loop reads it.
			System.arraycopy(newScores, 0, lastScores, 0, newScores.length);
			num++;
		}
		nodeResult = network.getGraph2D().createNodeMap();
		for(int i = 0; i < nodeCount; ++i) {
			nodeResult.setDouble(nodeArray[i], newScores[i]);
		}
	}
	
	/**
	 * Returns the squared distance between last and newScores rescaled by the least-squares factor
	 * <last,new>/<last,last>, so a pure change of scale gives 0; e.g. last=(1,1), new=(2,2) gives
	 * factor 2 and residual 0. A factor at or below 1e-6 also yields 0 and so ends the iteration.
	 */
	private static double residual(double[] last, double[] newScores) {
		double lastEv = 0, lastNorm = 0;
		for(int i = 0; i < last.length; ++i) {
			lastEv += last[i] * newScores[i];
			lastNorm += last[i] * last[i];
		}
		double factor = lastEv / lastNorm;
		double res = 0;
		if(factor > 1e-6) {
			for(int i = 0; i < last.length; ++i) {
				double val = last[i] - (newScores[i] / factor);
				res += val * val;
			}
		}
		return res;
	}
	
}
