/*
 * Lays out the aggregation graph of a network collection and can copy that layout onto each member
 * network. doLayout reads mean and standard-deviation distance matrices from the distance manager
 * and turns them into scaled target distances and stress weights. It passes unscaled distances to
 * doMDS, then the scaled distances and weights to doStressMin on the aggregation graph. The two
 * setters must be called before doLayout to take effect.
 */
package de.caldenia.visualization.layout.stress.dynamic;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

public class AggregationGraphLayouter extends CollectionLayouter {

	public static enum AGG_WEIGHT_OPTION {
		MEAN, MEAN_AND_VARIANCE;
	}

	private static final Logger logger = Logger
			.getLogger(AggregationGraphLayouter.class);

	private Graph2D aggGraph;

	private AGG_WEIGHT_OPTION aggWeightOption = AGG_WEIGHT_OPTION.MEAN_AND_VARIANCE;
	private boolean applyAggLayoutToNetworks = true;

	@Override
	public void doLayout(double scale, boolean createNetwork) {

		initializeDistanceManager();

		aggGraph = distanceManager.getAggregationGraph();
		int n = aggGraph.nodeCount();

		double[][] weights = new double[n][n];
		double[][] dist = new double[n][n];
		double variance;
		// Only the lower triangle is computed and mirrored, so both matrices are symmetric and
		// their diagonals stay zero. Example with scale 1.5, mean 2 and standard deviation 2: dist
		// is 3, MEAN gives weight 1/9 and MEAN_AND_VARIANCE gives 1/(9*5) = 1/45, so pairs whose
		// distance varies more pull less.
		for (int i = n - 1; i > 0; i--) {
			for (int j = i - 1; j >= 0; j--) {
				dist[i][j] = distanceManager.getDistanceMean()[i][j] * scale;
				dist[j][i] = dist[i][j];
				if (aggWeightOption == AGG_WEIGHT_OPTION.MEAN_AND_VARIANCE) {
					variance = distanceManager.getDistanceStdDev()[i][j]
							* distanceManager.getDistanceStdDev()[i][j];
					weights[i][j] = 1.0 / (dist[i][j] * dist[i][j] * (1.0 + variance));
				} else if (aggWeightOption == AGG_WEIGHT_OPTION.MEAN) {
					weights[i][j] = 1.0 / (dist[i][j] * dist[i][j]);
				}
				weights[j][i] = weights[i][j];
			}
		}

		// scale dist again
		double[][] distUnscaled = new double[n][n];
		// doMDS receives the distances divided back by scale, while doStressMin below receives the
		// scaled ones.
		for (int i = 0; i < distUnscaled.length; i++)
			for (int j = 0; j < distUnscaled[i].length; j++) {
				distUnscaled[i][j] = dist[i][j] / scale;
			}

		doMDS(aggGraph, scale, distUnscaled);

		doStressMin(aggGraph, dist, weights);

		// Every node of every network takes the center of the aggregation node its attribute value
		// maps to, so nodes sharing a value get identical positions across networks.
		if (applyAggLayoutToNetworks) {
			for (Network net : networkCollection.getNetworks()) {
				@SuppressWarnings("unchecked")
				AttributeInterface<Node> presentAttr = net
						.getNodeAttributeManager().getAttribute(
								networkCollection.getAttribute());
				Graph2D g = net.getGraph2D();
				for (Node v : g.getNodeArray()) {
					g.setCenter(
							v,
							aggGraph.getCenter(distanceManager.getMap().get(
									presentAttr.get(v))));
				}
			}
		}
		if (createNetwork)
			createAggregationNetwork();
	}

	/**
	 * @param aggWeightOption
	 *          the aggWeightOption to set
	 */
	public void setAggWeightOption(AGG_WEIGHT_OPTION aggWeightOption) {
		this.aggWeightOption = aggWeightOption;
	}

	/**
	 * @param applyAggLayoutToNetworks
	 *          the applyAggLayoutToNetworks to set
	 */
	public void setApplyAggLayoutToNetworks(boolean applyAggLayoutToNetworks) {
		this.applyAggLayoutToNetworks = applyAggLayoutToNetworks;
	}

}
