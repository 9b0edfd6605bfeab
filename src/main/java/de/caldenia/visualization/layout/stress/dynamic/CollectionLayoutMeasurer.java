/*
 * Measures a sequence of network layouts and writes the results as comma-separated rows, one slot
 * per network index. analyze fills stress, positional difference and coordinate snapshots from the
 * current node centers. analyzeStabilities fills layout-independent shortest-path sums, their
 * change and an edge Jaccard index. Nodes are matched across consecutive networks through the
 * value of the collection's attribute. Each write method only prints what the matching analysis
 * stored, so it must run afterwards; slot 0 of every "previous network" measure stays 0.
 */
package de.caldenia.visualization.layout.stress.dynamic;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class CollectionLayoutMeasurer {

	private static final Logger logger = Logger
			.getLogger(CollectionLayoutMeasurer.class);

	protected NetworkCollection collection;
	protected CollectionDistanceManager dm;
	protected double[] stress;
	protected double[] posDiff;
	protected double[][][] coords;

	protected double[] jaccard;

	protected double[] sPDistChange;

	protected double[] sumSPDist;

	protected double m_linkLength;

	public CollectionLayoutMeasurer(NetworkCollection col,
			CollectionDistanceManager dm, double linkLength) {
		this.collection = col;
		this.dm = dm;

		int n = collection.getNetwork(0).nodeCount();

		stress = new double[collection.getNetworkCount()];
		posDiff = new double[collection.getNetworkCount()];
		// Rows are sized by the node count of network 0, so analyze expects no later network to
		// have more nodes than that.
		coords = new double[collection.getNetworkCount()][n][2];
		jaccard = new double[collection.getNetworkCount()];
		sPDistChange = new double[collection.getNetworkCount()];
		sumSPDist = new double[collection.getNetworkCount()];

		m_linkLength = linkLength;
	}

	public void analyzeStabilities() {
		for (int i = 0; i < collection.getNetworkCount(); i++) {
			Network nw = collection.getNetwork(i);
			Graph2D g = nw.getGraph2D();
			Node[] tab = g.getNodeArray();
			sumSPDist[i] = 0;
			sPDistChange[i] = 0;
			double d1, d2;
			d1 = d2 = 0;
			for (int j = 0; j < tab.length; j++) {
				for (int k = j + 1; k < tab.length; k++) {

					// Passing 1 as the scale gives unscaled graph distances, unlike analyze, which
					// scales by m_linkLength.
					d1 = dm.getAdjustedDistance(i, dm.getIndex(nw, tab[j]),
							dm.getIndex(nw, tab[k]), 1);
					sumSPDist[i] += d1;

					if (i > 0) {
						d2 = dm.getAdjustedDistance(i - 1,
								dm.getIndex(nw, tab[j]),
								dm.getIndex(nw, tab[k]), 1);
						// Squared change of one pair's distance, e.g. d1 = 3, d2 = 1 adds 4.
						sPDistChange[i] += ((d1 - d2) * (d1 - d2));
					}
				}
			}

			// compute jaccard-index
			if (i > 0) {

				Network nwp = collection.getNetwork(i - 1);
				Graph2D gp = nwp.getGraph2D();

				double count = 0;

				// Counts edges present in both networks; each edge is reached once, from its
				// source, via successors.
				for (Node n : g.getNodeArray()) {

					// get node attribute in current network
					Object objectId = ((AttributeInterface) nw
							.getNodeAttributeManager().getAttribute(
									collection.getAttribute())).get(n);

					// get node in previous network
					Node nprev = collection.getNode(nwp, objectId);

					// Nodes with no counterpart in the previous network add nothing to the
					// intersection.
					if (nprev != null) {
						// go through the nodes of n's node cursor
						for (NodeCursor nc = n.successors(); nc.ok(); nc.next()) {
							Node node = nc.node();

							// get current's i-nodes id in previous network
							Object objectId2 = ((AttributeInterface) nw
									.getNodeAttributeManager().getAttribute(
											collection.getAttribute())).get(node);

							// get the current's i-nodes representation in this
							// network
							Node node2 = collection.getNode(nwp, objectId2);

							// if edge between nprev and node2 exists
							if (node2 != null) {
								// Edges whose other end is missing from the previous network are
								// likewise skipped.
								Object e2 = nprev.getEdge(node2);
								if (e2 != null) {
									// if both nodes still exist and are joined
									// by an edge, increase simmilarity
									count++;
								}
							}
						}
					}
				}

				// jaccard-index = intersection/(union) = referenceCount /
				// (#edges(curr) + #edges(prev) - referenceCount)
				jaccard[i] = count
						/ (g.edgeCount() + gp.edgeCount() - count);
			}
		}
	}

	public void analyze() {

		for (int i = 0; i < collection.getNetworkCount(); i++) {
			Network nw = collection.getNetwork(i);
			Graph2D g = nw.getGraph2D();
			Node[] tab = g.getNodeArray();
			// calculate stress
			double s = 0;
			double d1, d2;
			d1 = d2 = 0;
			double denom = 0;
			for (int j = 0; j < tab.length; j++) {
				for (int k = j + 1; k < tab.length; k++) {
					double d = g.getCenter(tab[j]).distanceTo(
							g.getCenter(tab[k]));
					d2 = dm.getAdjustedDistance(i, dm.getIndex(nw, tab[j]),
							dm.getIndex(nw, tab[k]), m_linkLength);
					// Weighted stress term with weight 1/d2², e.g. target d2 = 2 and drawn d = 3
					// add (1/4)·1 = 0.25.
					s += (1.0 / (d2 * d2)) * ((d2 - d) * (d2 - d));
					denom += 1.0 / (d2 * d2);
				}
				// Written once per outer j, so every node's center is recorded, including the last
				// one, whose inner loop is empty.
				coords[i][j][0] = g.getCenterX(tab[j]);
				coords[i][j][1] = g.getCenterY(tab[j]);
			}
			stress[i] = s;
			logger.debug("stress (quality terms only) at time " + i + " = " + s);

			// compute positional differences
			if (i > 0) {

				Network nwp = collection.getNetwork(i - 1);
				Graph2D gp = nwp.getGraph2D();

				double pd = 0;

				for (Node n : g.getNodeArray()) {

					// get node attribute in current network
					Object objectId = ((AttributeInterface) nw
							.getNodeAttributeManager().getAttribute(
									collection.getAttribute())).get(n);

					// get node in previous network
					Node nprev = collection.getNode(nwp, objectId);

					if (nprev != null) {
						double d = g.getCenter(n)
								.distanceTo(gp.getCenter(nprev));
						// Sum of squared displacements of the same object between consecutive
						// layouts.
						pd += d * d;

					}
				}

				posDiff[i] = pd;

				logger.debug("positional difference at time " + i + " = " + pd);
			}
		}
	}

	public void write(String title, BufferedWriter stressWriter,
			BufferedWriter posDiffWriter, BufferedWriter writer2x,
			BufferedWriter writer2y) {

		String s = title;
		String sPosDiff = title;
		String sxcoords = title;
		String sycoords = title;

		// One row per measure: the title, then one value per network.
		for (int i = 0; i < stress.length; i++) {
			s += "," + stress[i];
		}

		for (int i = 0; i < posDiff.length; i++) {
			sPosDiff += "," + posDiff[i];
		}

		// Coordinates are flattened network by network, then node by node, so a row holds
		// networkCount × n values.
		for (int i = 0; i < coords.length; i++) {
			for (int j = 0; j < coords[i].length; j++) {
				sxcoords += "," + coords[i][j][0];
				sycoords += "," + coords[i][j][1];
			}
		}

		// The writers belong to the caller; they are flushed but not closed here.
		try {
			stressWriter.write(s);
			stressWriter.newLine();
			stressWriter.flush();

			posDiffWriter.write(sPosDiff);
			posDiffWriter.newLine();
			posDiffWriter.flush();

			writer2x.write(sxcoords);
			writer2x.newLine();
			writer2x.flush();

			writer2y.write(sycoords);
			writer2y.newLine();
			writer2y.flush();
		} catch (IOException e) {
			logger.debug(e.getMessage());
			e.printStackTrace();
		}
	}

	public void writeStabilities(BufferedWriter writer) {

		String sJaccard = "Jaccard-Index";
		for (int i = 0; i < jaccard.length; i++) {
			sJaccard += "," + jaccard[i];
		}

		String sSP = "shortest-path change";
		for (int i = 0; i < sPDistChange.length; i++) {
			sSP += "," + sPDistChange[i];
		}

		String sSSP = "sum of shortest-paths";
		for (int i = 0; i < sumSPDist.length; i++) {
			sSSP += "," + sumSPDist[i];
		}

		try {
			writer.write(sJaccard);
			writer.newLine();
			writer.write(sSP);
			writer.newLine();
			writer.write(sSSP);
			writer.newLine();
			writer.flush();
		} catch (IOException e) {
			logger.debug(e.getMessage());
			e.printStackTrace();
		}
	}

	public void writeSPmatrices(String dir) {

		// Digits needed for the largest index, e.g. 12 networks gives log10(12) ≈ 1.08, so 2
		// digits and the pattern "%02d".
		int l = (int) (Math.log(collection.getNetworkCount()) / Math.log(10)) + 1;
		String f = String.format("%%0%dd", l);
		for (int i = 0; i < collection.getNetworkCount(); i++) {
			Network nw = collection.getNetwork(i);

			double[][] mat = new double[nw.nodeCount()][nw.nodeCount()];

			// Receives the weights, which are not written.
			double[][] dummy = new double[nw.nodeCount()][nw.nodeCount()];
			dm.getAdjustedDistancesForNetwork(nw, i, 1, mat, dummy);

			try {
				BufferedWriter w = new BufferedWriter(new FileWriter(dir
						+ File.separator + "sp"
						+ String.format(f, i + 1) + ".dat"));
				for (int j = 0; j < mat.length; j++) {

					// The first value carries no leading comma, so each line is a plain CSV row of
					// the square matrix.
					w.write(mat[j][0] + "");
					for (int k = 1; k < mat.length; k++) {
						w.write("," + mat[j][k]);
					}
					w.newLine();
				}
				w.flush();
				w.close();
			} catch (IOException e) {
				logger.debug(e.getMessage());
				e.printStackTrace();
			}
		}
	}

}
