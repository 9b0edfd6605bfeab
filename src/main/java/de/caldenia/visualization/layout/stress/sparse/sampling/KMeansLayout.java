/*
 * Gives each node its current layout center as a two-value feature and measures feature distance
 * as squared Euclidean distance, so the inherited k-means picks pivots by drawing geometry.
 */
package de.caldenia.visualization.layout.stress.sparse.sampling;

import de.caldenia.attributes.AttributeInterface;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;

public final class KMeansLayout extends KMeans {

	/**
	 * @param useSeed flag whether all instances should use a fixed seed or not
	 */
	public KMeansLayout(boolean useSeed)
	{
		super(useSeed);
	}

	@Override
	protected double[][] getFeatureMatrix(int numPivots, LayoutGraph graph, AttributeInterface<Edge> edgeCosts) {
		
		double[][] result = new double[graph.nodeCount()][];
		NodeCursor nc = graph.nodes();
		while(nc.ok())
		{
			double[] feature = new double[2];
			Point center = graph.getCenter(nc.node());
			feature[0] = center.getX();
			feature[1] = center.getY();
			// Rows are stored by node.index(), the index KMeans uses to read them.
			result[nc.node().index()] = feature;
			nc.next();
		}
		return result;
	}

	@Override
	protected double calcDist(double[] a, double[] b) {
		double sum = 0;
		// The square root is skipped; it keeps the ordering, e.g. (0,0) to (3,4) gives 25.
		for(int i = 0; i < a.length; ++i) sum += (a[i] - b[i]) * (a[i] - b[i]);
		return sum;
	}

}
