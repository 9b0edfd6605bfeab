/*
 * Smooths node positions across a list of simulated networks. For each network after the first, a
 * stress majorization starts from the previous network's node centres, aims at the sample mean
 * shortest paths simulated for that step, and writes the result into that network's graph. The
 * Siena id carries node identity between each network and the temporary layout graph and serves as
 * the array index throughout. This object is passed as the caller, but only getNumberOfIterations
 * returns something other than false, 0 or null; the terms go straight into the StressMajorization
 * constructor.
 */
package de.caldenia.visualization.layout.stress2;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.rSiena.DataTransmitter;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.modelfit.layout.SimulatedShortestPathsCalculator;
import de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller;
import de.caldenia.visualization.layout.stress2.terms.AbstractTerm;
import de.caldenia.visualization.layout.stress2.terms.QualityStressTerm;
import de.caldenia.visualization.layout.stress2.terms.StressTermObject;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.i.Point;

/**
 * The aim of this class is to smooth node positions between two simulations t_n & t_{n+1}. To reach
 * this a stress minimization between simulations occurs using the first simulation t_n as start position
 * and the simulated shortest paths of the second simulation as target distances. The result is
 * stored in the second simulation.
 */
public class SienaSimulationAggregation implements StressMajorizationCaller {
	
	/**
	 * Supplies per-step matrices of sample means and standard deviations of simulated shortest
	 * paths, read as [x][y] over the node count.
	 */
	final SimulatedShortestPathsCalculator m_calculator;
	/**
	 * Used both as the iteration count reported to StressMajorization and as the length of the
	 * term's double array.
	 */
	final int m_numsOfIter = 250;
	/**
	 * Scales a mean path length to a target distance, so a mean of 2 becomes 400.
	 */
	final int m_defaultEdgeLength = 200;

	
	public SienaSimulationAggregation(SimulatedShortestPathsCalculator calculator) {
		m_calculator = calculator;
	}
	
	
	/**
	 *  For each simulation steps a stress minimization layout is performed.
	 */
	public void dolayouts() {
		
		final List<Network> networks = SienaConnector.getInstance()
				.getActiveNetworkCollection().getNetworks();
				
		// Descending order means step i reads network i-1 before that network is itself rewritten,
		// so each start uses the unsmoothed previous positions. Network 0 is never changed, and
		// with fewer than two networks nothing runs.
		for (int i = networks.size() -1 ; i > 0; i--) {
			Graph2D g = new Graph2D();
			// The temporary graph gets one node per node of network i-1, and its node array index
			// is matched to Siena ids when results are copied back.
			Point2D.Double[] nodePos = initializeGraph(g,networks.get(i-1) );
			
			HashMap <AbstractTerm, double[]> terms = createTerms(g.getNodeArray(),nodePos, i);
			
			StressMajorization s = new StressMajorization(nodePos, terms, this);
			s.doLayout(g);
			updateNodePos(g,networks.get(i));
		}
	}
	
	/**
	 * Copies centres back by Siena id, so every id in this network must index into the temporary
	 * graph built from the previous network.
	 */
	private void updateNodePos(Graph2D layout, Network network){
		Graph2D g = network.getGraph2D();
		Node[] nodes = layout.getNodeArray();
		for (NodeCursor nodes2 = g.nodes(); nodes2.ok(); nodes2.next()) {
			Node node = nodes2.node();
			 int sIdx =DataTransmitter.getSienaId(network, node);
			 final Point old = layout.getCenter(nodes[sIdx]);
			 g.setCenter(node,new Point(old.x, old.y));
		}
			g.updateViews();		
	}
	
	private Point2D.Double[] initializeGraph (Graph2D g, Network n) {
		
		// The array is sized by node count, so Siena ids must run from 0 to count-1.
		Point2D.Double[] nodePos = new Point2D.Double[n.numberOfNodes()];
		Graph2D graph= n.getGraph2D();
		for (NodeCursor nodes = graph.nodes(); nodes.ok(); nodes.next()) {
			g.createNode();
			Node node = nodes.node();
			nodePos[DataTransmitter.getSienaId(n, node)] =  new Point2D.Double(graph.getCenterX(node),graph.getCenterY(node));
		}

		return nodePos;
	}

	
	private HashMap <AbstractTerm, double[]> createTerms(Node[] nodes,Point2D.Double[] nodePos, int i ) {
		
		int nNodes = nodes.length;
		
		HashMap<AbstractTerm, double []> terms = new HashMap<AbstractTerm, double[]>();

		 // Holds Java's default zeros and is stored as the term's value.
		 final double[] w = new double[m_numsOfIter];

		// now init the appropriate terms
		double[][] localizedWeight = new double [nNodes][nNodes];
		double [][] uniformDistance = new double [nNodes][nNodes];
		
		double[][] sampleMeanOfShortestPaths = m_calculator.getSampleMeanOfShortestPaths(i);
		double[][] sampleStandardDeviation  = m_calculator.getSampleStandardDeviation(i);
		
		// Only pairs with x > y are computed and then mirrored, so the diagonal of both matrices
		// stays 0.
		for(int x = nNodes - 1; x > 0; x--)
			for(int y = x -1; y >= 0; y--) {
				// localized weights, damped by the variance of the simulated distances
				localizedWeight[x][y] = 1.0d / (Math.pow(sampleMeanOfShortestPaths[x][y], 2.0d) * (1 + Math
						.pow(sampleStandardDeviation[x][y], 2.0d)));
				localizedWeight[y][x] = localizedWeight[x][y];
				
				// For example, mean 2 and deviation 1 give weight 1/(4*2)=0.125 and target
				// distance 400. A mean of 0 gives an infinite weight.
				uniformDistance[x][y] = sampleMeanOfShortestPaths[x][y] * m_defaultEdgeLength;
				uniformDistance[y][x] = uniformDistance[x][y];
			}
		
		// All nodes form a single group.
		NodeList []nodeG =new NodeList[]{new NodeList(nodes)};
		
		// The start positions are the previous network's centres, the same array that is also
		// passed to StressMajorization.
		AbstractTerm stressTerm = new QualityStressTerm(nodePos, nodes,
				uniformDistance, localizedWeight, nodeG);		
		terms.put(stressTerm, w);
		return terms;
}
		
		
	////////// dummy layouter caller interface methods ///
	
	/*
	 * @see de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#getNumberOfIterations()
	 */
	public int getNumberOfIterations() {
		// This is the only caller method here with a substantive value; the others return false, 0
		// or null.
		return m_numsOfIter;
	}

	/*
	 * @see de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#useProcrustes()
	 */
	public boolean useProcrustes() {
		return false;
	}

	/*
	 * @see de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#hasFixedXCoords()
	 */
	public boolean hasFixedXCoords() {
		return false;
	}

	/*
	 * @see de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#hasFixedYCoords()
	 */
	public boolean hasFixedYCoords() {
		return false;
	}

	/*
	 * @see de.caldenia.visualization.layout.stress2.interfaces.StressMajorizationCaller#getTermList()
	 */
	public List<StressTermObject> getTermList() {
		return null;
	}


	@Override
	public AttributeInterface<Node> getCentralities() {
		return null;
	}

	@Override
	public double getUniformEdgeCosts() {		
		return 0;
	}

	@Override
	public AttributeInterface<Edge> getAttributeInterface() {
		return null;
	}

	@Override
	public Network getActiveNetwork() {
		return null;
	}

	@Override
	public boolean interpolateMinMax() {
		return false;
	}

	@Override
	public double getMinInterpolationValue() {
		return 0;
	}

	@Override
	public double getMaxInterpolationValue() {
		return 0;
	}
	

}
