/*
 * Scores the vertices and hyperedges of a hypergraph stored as a bipartite graph, where nodes
 * whose type attribute is "Node" are vertices and all other nodes stand for hyperedges. Each
 * weakly connected component is handled on its own. An incidence matrix A of vertex-to-hyperedge
 * weights is built, the top eigenvector of A·Aᵀ gives the vertex scores, and Aᵀ applied to that
 * vector gives the hyperedge scores. Scores can be divided by each component's maximum. With the
 * absolute-value option, vertex scores and hyperedge scores are each rescaled to sum to 1 over the
 * whole graph.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.analysis.connectedness.WeaklyConnectedComponents;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.util.math.DoubleMatrix2D;
import de.caldenia.util.math.EigenDecomposition;
import de.caldenia.util.math.LinearAlgebra;
import de.caldenia.util.math.MutableDoubleMatrix2D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class HypergraphEigenvectorCentrality extends NetworkCentralityAlgorithm {
	
	private static Logger logger = Logger
			.getLogger(HypergraphEigenvectorCentrality.class);

	public static final String ATTRIBUTE_NAME = "Hypergraph Object Type";

	private static final String OBJECT_NODE = "Node";

	private AttributeInterface<Node> edgeWeight;

	@Override
	protected void doCentralityAnalysis() {
		AttributeManager<Node> am = network.getNodeAttributeManager();
		// The type attribute is the only marker of a hypergraph, and the analysis refuses to run
		// without it.
		if(!am.isAttribute(ATTRIBUTE_NAME)){
			throw new IllegalArgumentException("this is not a hypergraph.");
		}
		AttributeInterface<Node> type = am.getAttribute(ATTRIBUTE_NAME);
		
		WeaklyConnectedComponents comps = new WeaklyConnectedComponents();
		comps.setNetwork(network);
		comps.doAnalysis();
		NodeMap compConnectivity = comps.getNodeResult();
		ArrayList<List<Node>> components = Helper4Algorithms.getPartitionLists(network, compConnectivity);
		
		nodeResult = network.getGraph2D().createNodeMap();
		ArrayList<Node> nodes = new ArrayList<Node>();
		ArrayList<Node> hyperedges = new ArrayList<Node>();
		
		// The nodes and hyperedges lists gather every vertex and hyperedge across all components
		// for the graph-wide normalisation below.
		for(List<Node> component : components){
			processComponent(type, component, nodeResult, nodes, hyperedges);
		}
		
		// The sums run over the whole graph, so vertices scored 0.5 and 1.5 become 0.25 and 0.75.
		if(isAbsoluteValue()){
			double sum = 0;
			for(Node n : nodes){
				sum += nodeResult.getDouble(n);
			}
			for(Node n : nodes){
				nodeResult.setDouble(n, nodeResult.getDouble(n)/sum);
			}
			sum = 0;
			for(Node n : hyperedges){
				sum += nodeResult.getDouble(n);
			}
			for(Node n : hyperedges){
				nodeResult.setDouble(n, nodeResult.getDouble(n)/sum);
			}
		}
	}

	private void processComponent(AttributeInterface<Node> type, List<Node> component, NodeMap nodeResult, ArrayList<Node> nodes, ArrayList<Node> hyperedges) {
		List<Node> nodeList = new ArrayList<Node>();
		List<Node> edgeList = new ArrayList<Node>();
		Map<Node, Integer> nodeIndices = new HashMap<Node, Integer>();
		Map<Node, Integer> edgeIndices = new HashMap<Node, Integer>();
		
		for(Node node : component){
			if(type.get(node).equals(OBJECT_NODE)){
				nodeIndices.put(node, nodeList.size());
				nodeList.add(node);
				nodes.add(node);
			}else{
				edgeIndices.put(node, edgeList.size());
				edgeList.add(node);
				hyperedges.add(node);
			}
		}
		
		int nodeCount = nodeList.size();
		int edgeCount = edgeList.size();
		
		// A component with only vertices or only hyperedges has no incidence entries, so all its
		// members score 0.
		if(nodeCount == 0 || edgeCount == 0){
			for(Node node : component){
				nodeResult.setDouble(node, 0);
			}
			return;
		}
		
		MutableDoubleMatrix2D a = LinearAlgebra.makeSparse(nodeCount, edgeCount);
		
		for(Node node : nodeList){
			EdgeCursor edgeCursor = node.edges();
			while(edgeCursor.ok()){
				Edge edge = (Edge)edgeCursor.current();
				// The vertex end and the hyperedge end are picked by lookup regardless of edge
				// direction. Repeated links between the same pair set the same matrix cell again
				// rather than adding up.
				Node node2 = nodeIndices.containsKey(edge.target())? edge.target() : edge.source();
				Node edge2 = edgeIndices.containsKey(edge.target())? edge.target() : edge.source();
				// The weight is read from the hyperedge node and defaults to 1.
				a.setDouble(nodeIndices.get(node2), edgeIndices.get(edge2), edgeWeight.getDouble(edge2, 1.));
				edgeCursor.next();
			}
		}
		
		if(logger.isDebugEnabled()){
			logger.debug("a="+a);
		}
		
		DoubleMatrix2D aat = a.multiply(a.transpose());
		if(logger.isDebugEnabled()){
			logger.debug("a*a^t="+aat);
		}
		
		EigenDecomposition eigen = LinearAlgebra.doEigenDecomposition(aat);
		if(logger.isDebugEnabled()){
			logger.debug(eigen);
		}
		
		double[] eigenvalues = eigen.getRealPartOfEigenvalues();
		int largestEigenvalueIndex = -1;
		double largestEigenvalue = Double.NEGATIVE_INFINITY;
		for(int i = 0; i < eigenvalues.length; ++i){
			if(eigenvalues[i] > largestEigenvalue){
				largestEigenvalue = eigenvalues[i];
				largestEigenvalueIndex = i;
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("largest eigenvalue="+largestEigenvalue);
		}
		
		double[] X = eigen.getV().sliceColumn(largestEigenvalueIndex);
		double xSum = 0;
		for(double x : X){
			xSum += x;
		}
		// An eigenvector is fixed only up to sign, so it is flipped when needed to make its
		// entries sum to a nonnegative value.
		if(xSum < 0){
			for(int i = 0; i < X.length; ++i){
				X[i] = -X[i];
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("node centralities="+Arrays.toString(X));
		}
		DoubleMatrix2D aT = a.transpose();
		// If A·Aᵀx = λx, then y = Aᵀx/√λ satisfies Aᵀ·A·y = λy and has the same length as x, so
		// hyperedge scores sit on the same scale as vertex scores.
		double factor = 1./Math.sqrt(largestEigenvalue);
		double[] Y = aT.multiply(factor).multiply(X);
		if(logger.isDebugEnabled()){
			logger.debug("edge centralities="+Arrays.toString(Y));
		}
		
		// Dividing by the component's own maximum makes its top vertex and its top hyperedge both
		// 1: vertex scores 0.2 and 0.4 become 0.5 and 1.
		if(isStandardize()){
			double largestNodeCentrality = Double.NEGATIVE_INFINITY;
			for(int i = 0; i < nodeCount; ++i){
				double x = X[i];
				if(x > largestNodeCentrality){
					largestNodeCentrality = x;
				}
			}
			if(logger.isDebugEnabled()){
				logger.debug("largest node centrality="+largestNodeCentrality);
			}
			for(int i = 0; i < nodeCount; ++i){
				X[i] /= largestNodeCentrality;
			}
			double largestEdgeCentrality = Double.NEGATIVE_INFINITY;
			for(int i = 0; i < edgeCount; ++i){
				double y = Y[i];
				if(y > largestEdgeCentrality){
					largestEdgeCentrality = y;
				}
			}
			if(logger.isDebugEnabled()){
				logger.debug("largest edge centrality="+largestEdgeCentrality);
			}
			for(int i = 0; i < edgeCount; ++i){
				Y[i] /= largestEdgeCentrality;
			}
		}
		for(Node node : nodeList){
			nodeResult.setDouble(node, X[nodeIndices.get(node)]);
		}
		for(Node node : edgeList){
			nodeResult.setDouble(node, Y[edgeIndices.get(node)]);
		}
	}
	
	/**
	 * The absolute-value scaling happens at the end of doCentralityAnalysis, and this hook changes
	 * nothing.
	 */
	@Override
	public void calculateAbsoluteValue(AttributeManager<?> am,
			DataMap attribute) {
	}

	@Override
	public boolean isStandardizeEnabled() {
		return true;
	}

	@Override
	public boolean isAbsoluteValueEnabled() {
		return true;
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		return false;
	}

	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}

	public void setEdgeWeight(AttributeInterface<Node> edgeWeight) {
		this.edgeWeight = edgeWeight;
	}

}
