/*
 * Runs an iterative spatial interaction model over the network's nodes and writes the results back
 * into the network. setUp seeds influences from the chosen node attribute. computeIteratively then
 * alternates two steps: it splits each node's flow among the other nodes, and it moves each
 * influence toward the inflow that node received, keeping the last inflows. addEdges replaces all
 * edges with the strongest links per site, finishComputation saves flows and influences as new
 * attributes, and adjustNodeSizes scales nodes by the saved influence, so doTransformation must
 * keep this order.
 */
package de.caldenia.modeling.spatialInteraction;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;
import de.caldenia.visualization.mapping.size.NodeAreaVisualization;

import java.awt.Color;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.LineType;

/**
 * This class computes the site flow and site influence for the nodes of a given network. For this it takes
 * node weights(site attractivity), distances and some parameters and iteratively computes link strengths and site influences
 * according to the spatial interaction model.
 * 
 *
 */
public class SpatialInteraction extends AbstractSpatialInteraction {
	
	private final String FLOW_ATTRIBUTE = "spatial interaction flow";
	/**
	 * Result attribute names; adjustNodeSizes looks the influence attribute up again by
	 * NODE_ATTRIBUTE, so creation and lookup depend on the same constant.
	 */
	private final String NODE_ATTRIBUTE = "spatial interaction influence";
	
	private static final Logger logger = Logger.getLogger(SpatialInteraction.class);
		
	/**
	 * flowMatrix[i][j] is the flow from nodes[i] to nodes[j] in node array order; the diagonal is
	 * never written and stays zero.
	 */
	private double[][] flowMatrix;
	private double[] influences;
	private int numberOfIterations;
	/**
	 * Total inflow per node from the last completed pass; addEdges compares outgoing flows against
	 * it to mark terminal sites.
	 */
	private double[] nodeInflow;
	
	/**
	 * Sets up the necessary attributes and structures. 
	 */
	private void setUp(){	

		flowMatrix = new double[network.nodeCount()][network.nodeCount()];
		influences = new double[network.nodeCount()];
		numberOfIterations = 0;
		
		Node[] nodes = network.getGraph2D().getNodeArray();
			
		for(int i = 0; i < nodes.length; i++) {
			influences[i] = nodeInfluence.getDouble(nodes[i]);
		}
	}
	
	/**
	 * This method computes the site flows. 
	 * After that it computes the site influences. This two steps are executed iteratively until the terminating condition is met.
	 */
	private void computeIteratively() {

		
		Node[] nodes = network.getGraph2D().getNodeArray();
		double[][] distances = this.distances.getDoubleMatrix();
		// Starts as zeros, so on the first pass the relative inflow change is 1 and terminating
		// condition 1 cannot hold.
		double[] oldTotalInflows = new double[nodes.length];
		double[] newTotalInflows = new double[nodes.length];
		double[] influenceChange;
		
		
		boolean termination = false;
		int stabilizingIterations = 0;
		// Stops after 100 consecutive passes meet the terminating condition, or, with limiting on,
		// after iterationLimit passes; a limit of 0 or less skips the loop and leaves nodeInflow
		// all zeros.
		while(termination == false && ( limitIterations == false || numberOfIterations < this.iterationLimit ) ) {
	
			//compute site flows
			numberOfIterations++;		
			for(int i = 0; i < nodes.length; i++) {
				// The denominator sums influence^alpha * e^(-beta*d) over every node, including i
				// itself, so i's outflows total less than its node flow by i's own share. Example
				// with two nodes of influence 1, self distance 0, d=10, beta=0.15: the other term
				// is e^-1.5 ≈ 0.223, the sum is 1.223, and about 18% of i's flow leaves.
				double partialSum = 0.0;
				for(int j = 0; j < nodes.length; j++) {
					partialSum += Math.pow(influences[j], alpha) / Math.pow(Math.E, beta*distances[i][j]); 
				}
				
				for(int j = 0; j < nodes.length; j++) {
					if(j != i) 	{
						flowMatrix[i][j] = (nodeFlow.getDouble(nodes[i]) *Math.pow(influences[j], alpha)) / 
											(Math.pow(Math.E, beta*distances[i][j])*partialSum);
					}
				}
			}
			
			
			//compute the total inflows per node
			double[] totalInflows = new double[nodes.length];
			for(int i = 0; i < nodes.length; i++) {
				for(int j = 0; j < nodes.length; j++) {
					totalInflows[i] += flowMatrix[j][i];
				}
			}
			
			
			//extension if necessary
			if(extendedSpatialInteraction == true) {
				for(int i = 0; i < nodes.length; i++) {
					if(this.extendedInflowVertices.getBool(nodes[i]) == true) {
						// Marked sites get their inflow scaled by 1 + G; with G = 0.5 an inflow of
						// 10 becomes 15.
						totalInflows[i] = totalInflows[i] + extendedInflowFactor * totalInflows[i];
					}
				}
			}

			
			//compute the change of the site influences
			influenceChange = new double[nodes.length];
			for(int i = 0; i < nodes.length; i++) {
				// Influence moves by epsilon times the gap between received inflow and k times
				// influence, so it stops changing once inflow equals k*influence.
				influenceChange[i] = epsilon * (totalInflows[i] - (k*influences[i]));
			}

			//check for termination
			double changeOfInflows = 0;
			double totalInflow = 0;
			double changeOfInfluences = 0;
			double totalInfluence = 0;
			double testMeasure = 0;
			
			// The totals sum each influence before it is updated in this same loop; updating in
			// place does not affect this pass because all flows were computed above.
			for(int i = 0; i < nodes.length; i++) {
				
				double inflow1 = Math.abs(influenceChange[i] / influences[i]);
				double inflow2 = Math.abs((totalInflows[i] - oldTotalInflows[i]) / totalInflows[i]);
				
				changeOfInflows += Math.abs(totalInflows[i] - oldTotalInflows[i]);
				totalInflow += Math.abs(totalInflows[i]);
				changeOfInfluences += Math.abs(influenceChange[i]);
				
				totalInfluence += Math.abs(influences[i]);
				
				testMeasure += Math.abs( totalInflows[i] - (influences[i] + influenceChange[i]) );

				influences[i] += influenceChange[i];

			}
			
			
			// Condition 1 needs both relative influence change and relative inflow change below
			// the threshold; the other compares total inflow with pre-update total influence. Any
			// failing pass resets the streak to zero.
			if(useFirstTC == true) {
				if((changeOfInfluences / totalInfluence < terminatingCondition) && (changeOfInflows / totalInflow < terminatingCondition )) {
					stabilizingIterations++;
				}else {
					stabilizingIterations = 0;
				}
			}else {
				double difference2 = Math.abs(totalInflow - totalInfluence);
				if((difference2 / totalInfluence) < terminatingCondition) {	
					stabilizingIterations++;
				}else {
					stabilizingIterations = 0;
				}
			}
			
			if(stabilizingIterations == 100) 
				termination = true;
				
				// Despite the indentation this runs on every pass, outside the if, keeping this
				// pass's inflows for the next comparison.
				oldTotalInflows = totalInflows;
			}
		
		nodeInflow = oldTotalInflows;
		
	}
	
	/**
	 * Stores the site influence and site flow as new attributes of the network.
	 */
	private void finishComputation() {
		Node[] nodes = network.getGraph2D().getNodeArray();
		// The post event sits in finally so it follows the pre event even if attribute creation
		// throws.
		network.fireNetworkModificationPreEvent("add attribute");
		
		try {
			DyadAttribute flowAttribute = network.getDyadAttributeManager().createAttribute(FLOW_ATTRIBUTE, 
																											 AttributeStructure.AttributeType.Decimal, 
																											 0);
			
			Attribute influenceAttribute = (Attribute) network.getNodeAttributeManager().createAttribute(NODE_ATTRIBUTE, 
																												 AttributeStructure.AttributeType.Decimal, 
																												 0);

			flowAttribute.set(flowMatrix);
			
			for(int i = 0; i < flowMatrix.length; i++) {
				influenceAttribute.setDouble(nodes[i], influences[i]);
			}
		}finally {
			network.fireNetworkModificationPostEvent("add attribute");
		}
	}
	
	/**
	 * Draws new edges according to their strength/flow between nodes. For each site there are two different choices: 
	 * Incoming links, all links connecting sites to the given site or outgoing links, all links beginning at the given site.
	 */
	private void addEdges(){
			network.fireNetworkModificationPreEvent("add edges");
			try {
				Graph2D graph2d = network.getGraph2D();
				Node[] nodes = graph2d.getNodeArray();
				
				Edge[] edges = graph2d.getEdgeArray();

				//remove all previously existing edges
				for(Edge edge : edges) {
					// Every existing edge is removed, so afterwards the graph shows only the links
					// chosen here.
					graph2d.removeEdge(edge);
			
				}
			
				System.out.println(" ------------------------ number of edges: " + numberOfEdges);
				
				//select and add the strongest links per site
				for(int i = 0; i < nodes.length; i++) {
					// Per-site top lists in descending order of flow; -1 marks an empty slot, so
					// any flow above -1 beats it and filled slots form a prefix, letting the
					// drawing loops stop at the first -1. numberOfEdges must be at least 1.
					int[] otherSites = new int[numberOfEdges];
					Arrays.fill(otherSites, -1);
					double[] strengths = new double[numberOfEdges];
					Arrays.fill(strengths, -1);
					
					
					int[] otherSitesIn = new int[numberOfEdges];
					Arrays.fill(otherSitesIn, -1);
					double[] strengthsIn = new double[numberOfEdges];
					Arrays.fill(strengthsIn, -1);
					
					boolean isTerminal = true;
					
					for(int j = 0; j < nodes.length; j++) {
						
						if(i != j) {
			
							boolean insertedBefore = false;
							// A candidate is considered only if it beats the smallest kept entry;
							// smaller entries then shift down until a larger one stops it. Example
							// with [5, 2, -1] and flow 3: 2 moves to slot 2, 5 stops the shift, 3
							// lands in slot 1, giving [5, 3, 2]. Equal flows are not inserted, so
							// the earlier node wins.
							if(drawOutgoingEdges == true && strengths[numberOfEdges-1] < flowMatrix[i][j]) { 
								for(int k = numberOfEdges-1; k > 0; k--) {
									if(strengths[k-1] < flowMatrix[i][j]) {
										strengths[k] = strengths[k-1];
										otherSites[k] = otherSites[k-1];
									}else {
										strengths[k] = flowMatrix[i][j];	
										otherSites[k] = j;
										insertedBefore = true;
										break;
									}
								}
								
								if(insertedBefore == false && strengths[0] < flowMatrix[i][j]) {
										strengths[0] = flowMatrix[i][j];	
										otherSites[0] = j;	
								}									
							}
							
							
							boolean insertedBeforeIn = false;
							if(drawIncomingEdges == true && strengthsIn[numberOfEdges-1] < flowMatrix[j][i]) { 
								for(int k = numberOfEdges-1; k > 0; k--) {
									if(strengthsIn[k-1] < flowMatrix[j][i]) {
										strengthsIn[k] = strengthsIn[k-1];
										otherSitesIn[k] = otherSitesIn[k-1];
									}else {
										strengthsIn[k] = flowMatrix[j][i];	
										otherSitesIn[k] = j;
										insertedBeforeIn = true;
										break;
									}
								}
								
								if(insertedBeforeIn == false && strengthsIn[0] < flowMatrix[j][i]) {
									strengthsIn[0] = flowMatrix[j][i];	
									otherSitesIn[0] = j;	
								}									
							}
							
							
							// A site stays terminal only while none of its single outgoing flows
							// reaches its own total inflow.
							if(flowMatrix[i][j] >= nodeInflow[i]) {
								isTerminal = false;
							}
							
							
						}
					}
					
					
					if(drawOutgoingEdges == true) {
						for(int j = 0; j < numberOfEdges; j++) {
							if(otherSites[j] == -1) {
								break;
							}else {
								
								if(isTerminal != true || outgoingExcludeTerminal != true) 
									network.createEdge(nodes[i], nodes[otherSites[j]], false);
							}
						}
					}
					
					if(drawIncomingEdges == true) {
						for(int j = 0; j < numberOfEdges; j++) {
							if(otherSitesIn[j] == -1) {
								break;
							}else {
								if(isTerminal != true || incomingExcludeTerminal != true) 
									network.createEdge(nodes[otherSitesIn[j]], nodes[i], false);
							}
						}
					} 
					
					//draw sites as transparent outlines, terminal sites in blue
					graph2d.getRealizer(nodes[i]).setTransparent(true);
					graph2d.getRealizer(nodes[i]).setLineType(LineType.NODE_OUTLINE);
					if(isTerminal == true) {
						graph2d.getRealizer(nodes[i]).setLineColor(Color.BLUE);
					}else {
						graph2d.getRealizer(nodes[i]).setLineColor(Color.GRAY);
					}					
				}
				
				
			}finally {
				network.fireNetworkModificationPostEvent("add edges");
			}
			

		
		
	}
	
	/**
	 * Resizes the nodes in accordance to the site influence.
	 */
	private void adjustNodeSizes() {
		network.fireNetworkModificationPreEvent("resize nodes");
		try {
				NodeAreaVisualization visualization = new NodeAreaVisualization();
				visualization.setNetwork(network);
				
				// Reads the attribute created by finishComputation, so this must run after it.
				@SuppressWarnings("unchecked")
				final AttributeInterface influenceAttribute = (AttributeInterface) network.getNodeAttributeManager().getAttribute(NODE_ATTRIBUTE);
				visualization.setWeight(influenceAttribute);
				visualization.doLayoutStatic();
			 	
		}finally {
			 		network.fireNetworkModificationPostEvent("resize nodes");
		}
	}
	

	
	/**
	 * (non-Javadoc)
	 * @see de.caldenia.transformation.TransformationAlgorithm#doTransformation()
	 */
	@Override
	protected void doTransformation() {
		logger.debug("started spatial interaction");
		
		setUp();
		computeIteratively();
			
		// addEdges reads flowMatrix and nodeInflow, so it must follow computeIteratively.
		if(drawOutgoingEdges == true || drawIncomingEdges == true) {
			addEdges();
		}
		
		finishComputation();
		adjustNodeSizes();
		logger.debug("ended spatial interaction; number of iterations: " + numberOfIterations);
	}
		
	
}
