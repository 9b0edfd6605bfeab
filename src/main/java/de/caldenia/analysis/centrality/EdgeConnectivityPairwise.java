/*
 * Computes the edge connectivity between every pair of nodes from a Gomory-Hu tree built by
 * LambdaSetClustering with the weight from setEdgeLength. For each pair, the value is the smallest
 * tree-edge weight on the tree path between them. Results form a symmetric matrix in dyadResult,
 * indexed by the original graph's node indices.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.analysis.clustering.LSCGomoryHuTree;
import de.caldenia.analysis.clustering.LambdaSetClustering;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.P.Graph2D;

public class EdgeConnectivityPairwise extends AnalysisAlgorithm {

	private AttributeInterface<Edge> edgeWeight;

	public EdgeConnectivityPairwise() {
	}

	@Override
	protected void doMainAnalysis() {
		Graph2D g = network.getGraph2D();
		Node[] nodes = g.getNodeArray();
		LambdaSetClustering ghtfact = new LambdaSetClustering();
		ghtfact.setNetwork(network);
		ghtfact.setEdgeWeight(edgeWeight);
		ghtfact.setComputeGomeryHuTreeOnly(true);
		ghtfact.doCluster(network);
		LSCGomoryHuTree ghTree = ghtfact.getGomoryHuTree();
		EdgeMap ghWeights = ghTree.ghWeights;
		Node[] rNodes = ghTree.getNodeArray();
		// The diagonal stays 0.
		double[][] pairwise = new double[nodes.length][nodes.length];
		// All weights are 1 because only the tree path itself is needed, and in a tree that path
		// is unique.
		double[] edgeWeights = new double[ghTree.edgeCount()];
		for (int i = 0; i < edgeWeights.length; ++i) {
			edgeWeights[i] = 1;
		}
		// The last node has no later partner, so i stops one before it and each pair is handled
		// once.
		for (int i = 0; i < rNodes.length - 1; ++i) {
			Node source = rNodes[i];
			double[] distances = new double[ghTree.nodeCount()];
			Edge[] prevEdges = new Edge[ghTree.nodeCount()];
			// prevEdges holds, for each tree node, the edge that leads one step back toward
			// source.
			ShortestPaths.computeDistances(ghTree, source, false, edgeWeights, distances, prevEdges);
			for (int nout = i + 1; nout < rNodes.length; ++nout) {
				Node targ2 = rNodes[nout];
				Node tree = targ2;
				// Starting at MAX_VALUE lets the first edge set conn. Walking back from the target
				// keeps the minimum, so tree weights 5, 3 and 7 give 3.
				double conn = Double.MAX_VALUE;
				do {
					Edge e = prevEdges[tree.index()];
					tree = e.opposite(tree);
					if (ghWeights.getDouble(e) < conn) {
						conn = ghWeights.getDouble(e);
					}
				} while (!tree.equals(source));
				// Maps tree nodes back to graph nodes so the matrix indices match the nodes array.
				Node n1 = ghTree.getOriginalNode(source);
				Node n2 = ghTree.getOriginalNode(targ2);
				pairwise[n1.index()][n2.index()] = conn;
				pairwise[n2.index()][n1.index()] = conn;

			}
		}
		dyadResult = pairwise;
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	public void setEdgeLength(AttributeInterface<Edge> weight) {
		edgeWeight = weight;
	}
}
