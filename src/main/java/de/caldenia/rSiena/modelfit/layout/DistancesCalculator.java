/*
 * Turns RSiena simulation results, read through an R connection, and observed network waves into
 * dyad attribute matrices stored on the networks of the active collection. Simulated edge lists
 * for each group and period are spread into node-by-node matrices, summed, divided by the group
 * count, and written to the network of the following wave after being reordered from Siena ids to
 * the ID attribute's sorted order. calculateAndSetSimulatedDyadStatistics reads the "observed"
 * dyad attribute, which setPreviouslyObserved creates, so that method has to run first. Shortest
 * paths and resistances come from the graph library and the current-flow centrality class.
 */
package de.caldenia.rSiena.modelfit.layout;

import de.caldenia.analysis.centrality.CurrentFlowCentrality;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.IDAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.gui.window.DialogType;
import de.caldenia.rSiena.DataTransmitter;
import de.caldenia.rSiena.RSienaSimulator;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.gui.SienaDialog;
import de.caldenia.rconsole.RConnectionHandler;

import java.util.List;

import javax.swing.JOptionPane;

import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.RList;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Has only static methods and no fields, so calls share nothing but the networks they write
 * attributes to.
 */
public class DistancesCalculator
{
	/**
	 * Uses an RList containing the simulations for each group to calculate
	 * mean and symmetric tie probabilities and the average resistance between
	 * nodes in consecutive waves and adds all of this to the network files.
	 */
	public static void calculateAndSetMDSDistances( RList lists, int periods, int nodeCount ) throws REXPMismatchException
	{
		// The group count comes from the dialog, not from the size of lists, so lists must hold at
		// least this many group entries.
		int groups = ((SienaDialog) DialogType.RSIENA.getDialog()).getN3();
		// Resistances are computed in their own pass over the same simulations before the tie
		// probabilities below.
		double[][][] meanResistance = getMeanResistances( lists, groups, periods, nodeCount );
		// Each array has periods - 1 slices, one for each transition between consecutive waves.
		double[][][] linkProbabilities = new double[periods - 1][nodeCount][nodeCount];
		double[][][] symmetricProbabilities = new double[periods - 1][nodeCount][nodeCount];

		for ( int group = 0; group < groups; group++ )
		{
			// Descends group, then first element twice, to reach the list holding one simulated
			// matrix per period.
			RList currentList = lists.at( group ).asList().at( 0 ).asList().at( 0 ).asList();
			for ( int period = 0; period < periods - 1; period++ )
			{
				// Each row is an edge-list entry (sender, receiver, value) with 1-based node ids.
				double[][] currentSimulation = currentList.at( period ).asDoubleMatrix();

				double[][] subtraction = new double[nodeCount][nodeCount];

				for ( int i = 0; i < currentSimulation.length; i++ )
				{
					// Shifts ids to 0-based; dyads missing from the list stay 0 and a repeated
					// dyad keeps its last value, so a row (3, 5, 1) sets cell [2][4] to 1.
					subtraction[(int) currentSimulation[i][0] - 1][(int) currentSimulation[i][1] - 1] = currentSimulation[i][2];
				}

				for ( int i = 0; i < nodeCount; i++ )
				{
					for ( int j = 0; j < nodeCount; j++ )
					{
						// Sums over groups; after the division below, a tie of value 1 in 3 of 4
						// groups gives 0.75.
						linkProbabilities[period][i][j] += subtraction[i][j];
					}
				}
			}
		}

		for ( int waves = 0; waves < periods - 1; waves++ )
		{
			for ( int i = 0; i < nodeCount; i++ )
			{
				for ( int j = 0; j < nodeCount; j++ )
				{
					// With zero groups nothing was summed and 0.0 / 0 makes every cell NaN.
					linkProbabilities[waves][i][j] = linkProbabilities[waves][i][j] / groups;
				}
			}
		}

		for ( int i = 0; i < periods - 1; i++ )
		{
			for ( int j = 0; j < nodeCount; j++ )
			{
				for ( int k = 0; k < nodeCount; k++ )
				{
					// Averages both directions so the result is symmetric, e.g. 0.8 and 0.2 give
					// 0.5 in both cells.
					symmetricProbabilities[i][j][k] = (linkProbabilities[i][j][k] + linkProbabilities[i][k][j]) / 2;
				}
			}
		}

		List<Network> nets = SienaConnector.getInstance().getActiveNetworkCollection().getNetworks();
		// Network i receives slice i - 1, so the first wave gets no attributes and the collection
		// may hold at most periods networks.
		for ( int i = 1; i < nets.size(); i++ )
		{
			Network net = nets.get( i );
			// Matrix rows and columns follow the ID attribute's sorted order, while getSienaId
			// gives each node's index into the simulation arrays.
			Node[] nodes = net.getNodeAttributeManager().getIDAttribute().getSortedArray();

			double[][] tieProbabilities = new double[nodes.length][nodes.length];
			double[][] symmetric = new double[nodes.length][nodes.length];
			double[][] resis = new double[nodes.length][nodes.length];
			for ( int j = 0; j < nodes.length; j++ )
			{
				for ( int k = 0; k < nodes.length; k++ )
				{
					int u = DataTransmitter.getSienaId( net, nodes[j] );
					int v = DataTransmitter.getSienaId( net, nodes[k] );
					tieProbabilities[j][k] = linkProbabilities[i - 1][u][v];
					symmetric[j][k] = symmetricProbabilities[i - 1][u][v];
					resis[j][k] = meanResistance[i - 1][u][v];
				}
			}

			net.getDyadAttributeManager().createAttribute( "tie probabilities",
			    AttributeType.Decimal ).set( tieProbabilities );
			net.getDyadAttributeManager().createAttribute( "symmetric dyadic linking probabilies",
			    AttributeType.Decimal ).set( symmetric );
			net.getDyadAttributeManager().createAttribute( "mean dyadic resistances", AttributeType.Decimal ).set(
			    resis );
		}

	}

	private static double[][][] getMeanResistances( RList lists, int groups, int periods, int nodeCount )
	    throws REXPMismatchException
	{
		// For every group and transition, builds a graph from the simulated ties, reads its
		// pairwise resistances and averages them over groups.
		double[][][] meanResistance = new double[periods - 1][nodeCount][nodeCount];

		// calculate mean resistance
		for ( int group = 0; group < groups; group++ )
		{
			RList currentList = lists.at( group ).asList().at( 0 ).asList().at( 0 ).asList();
			for ( int period = 0; period < periods - 1; period++ )
			{
				double[][] currentSimulation = currentList.at( period ).asDoubleMatrix();

				double[][] subtraction = new double[nodeCount][nodeCount];

				for ( int i = 0; i < currentSimulation.length; i++ )
				{
					subtraction[(int) currentSimulation[i][0] - 1][(int) currentSimulation[i][1] - 1] = currentSimulation[i][2];
				}

				Graph graph = new Graph();
				for ( int i = 0; i < nodeCount; i++ )
				{
					graph.createNode();
				}
				Node[] nodes = graph.getNodeArray();
				for ( Node n : nodes )
				{
					// subtraction is indexed by n.index(), so these values must fall within
					// 0..nodeCount-1.
					int i = n.index();
					for ( Node m : nodes )
					{
						int j = m.index();
						// Only a value of exactly 1 adds an edge, and it is directed from n to m;
						// any other value is treated as no tie.
						if ( subtraction[i][j] == 1 )
						{
							graph.createEdge( n, m );
						}
					}
				}

				CurrentFlowCentrality cfc =
				    new CurrentFlowCentrality(
				        de.caldenia.analysis.centrality.CurrentFlowCentrality.CurrentFlowCentralityType.RESISTANCES );
				cfc.setGraph( graph );
				cfc.computeCentrality();

				// Read by node index, which per the note above matches the subtraction indices.
				double[][] resistance = cfc.getResistances();
				for ( int i = 0; i < nodeCount; i++ )
				{
					for ( int j = 0; j < nodeCount; j++ )
					{
						meanResistance[period][i][j] += resistance[i][j];
					}
				}
			}
		}

		for ( int waves = 0; waves < periods - 1; waves++ )
		{
			for ( int i = 0; i < nodeCount; i++ )
			{
				for ( int j = 0; j < nodeCount; j++ )
				{
					// Same division by groups as for tie probabilities, so zero groups gives NaN.
					meanResistance[waves][i][j] = meanResistance[waves][i][j] / groups;
				}
			}
		}

		return meanResistance;
	}

	private static double[][] getWeightedResistances( double[][] linkProbabilities, double[][] resistance )
	{
		// Scales each off-diagonal resistance by one minus the mean of the two directed
		// probabilities over the row sum, and sets the diagonal to 0.
		int nodeCount = linkProbabilities.length;
		double[][] weightedResistance = new double[nodeCount][nodeCount];
		double[] sums = new double[nodeCount];

		for ( int i = 0; i < nodeCount; i++ )
		{
			for ( int j = 0; j < nodeCount; j++ )
			{
				sums[i] += linkProbabilities[i][j];
			}
		}

		for ( int i = 0; i < nodeCount; i++ )
		{
			for ( int j = 0; j < nodeCount; j++ )
			{
				if ( i == j )
				{
					weightedResistance[i][j] = 0;
				}
				else
				{
					// E.g. probabilities 0.4 and 0.2 with row sum 1.2 give 1 - 0.6 / 2.4 = 0.75; a
					// row summing to 0 makes the factor NaN or infinite.
					double factor = 1 - (linkProbabilities[i][j] + linkProbabilities[j][i]) / (2 * sums[i]);
					weightedResistance[i][j] = resistance[i][j] * factor;
				}
			}
		}

		return weightedResistance;
	}

	
	
	
	//TODO: guter Name fuer diese Methode
	public static SimulatedShortestPathsCalculator calculateAndSetSimulatedDyadStatistics( String nameSims )
	{
		// Loads the named simulations, stores tie probabilities, surprise indices and simulated
		// shortest-path means and standard deviations on each later wave, and returns the
		// calculator, or null if reading from R fails.
		List<Network> nets = SienaConnector.getInstance().getActiveNetworkCollection().getNetworks();
		RConnection con = RConnectionHandler.getRConnection();
		int nodes, periods, groups;
		RList lists;
		try
		{
			// Reads the dim attribute of the R object named after the project plus ".network";
			// index 0 gives the node count and index 2 the number of waves.
			int[] dimensions =
			    con.parseAndEval(
			        "attr(" + SienaConnector.getInstance().getCleanedProjectName() + "." + "network"
			            + ",'dim')" ).asIntegers();
			nodes = dimensions[0];
			periods = dimensions[2];
			groups = ((SienaDialog) DialogType.RSIENA.getDialog()).getN3();
			lists = RSienaSimulator.getSims( con, nameSims );


			// Built before the tie probabilities so that the shortest-path statistics below and
			// the caller use the same loaded simulations.
			SimulatedShortestPathsCalculator calculator = new SimulatedShortestPathsCalculator( groups, periods, nodes, lists );


			// calculate dyad probabilities describing how often the relation that is
			// currently checked occured in the simulation
			try
			{
				double[][][] linkProbabilities =
				    RSienaSimulator.calculateTieProbabilities( lists, groups, periods, nodes );
				// A null result or a mismatch only shows a dialog; the shortest-path part still
				// runs afterwards.
				if ( linkProbabilities != null )
				{
					for ( int i = 0; i < periods - 1; i++ )
					{
						double[][] dyadProbabilities =
						    new double[linkProbabilities[i].length][linkProbabilities[i][0].length];
						// Transition i belongs to the wave after it, so network i + 1 receives it.
						Network net = nets.get( i + 1 );
						// Nodes are in Siena id order, so j and k index linkProbabilities
						// directly, and getPosition moves each value to the node's ID-attribute
						// position.
						Node[] nods = DataTransmitter.getNodesSortedBySienaId( net );
						IDAttribute atr = net.getNodeAttributeManager().getIDAttribute();

						for ( int j = 0; j < nods.length; j++ )
						{
							for ( int k = 0; k < nods.length; k++ )
							{
								dyadProbabilities[atr.getPosition( nods[j] )][atr.getPosition( nods[k] )] =
								    linkProbabilities[i][j][k];
							}
						}

						net.getDyadAttributeManager().createAttribute( "tie probability", AttributeType.Decimal ).set(
						    dyadProbabilities );
						// Requires the "observed" attribute, which setPreviouslyObserved creates.
						double[][] observed =
						    net.getDyadAttributeManager().getAttribute( "observed" ).getDoubleMatrix();
						double[][] surprise =
						    new double[observed.length][observed[0].length];
						for ( int j = 0; j < observed.length; j++ )
						{
							for ( int k = 0; k < observed[0].length; k++ )
							{
								if ( observed[j][k] == 1 )
								{
									// Odds against what was observed: an existing tie with
									// probability 0.2 gives 0.8 / 0.2 = 4, an absent tie with 0.2
									// gives 0.25; p = 0 for a tie or p = 1 for a non-tie divides
									// by zero.
									surprise[j][k] = (1 - dyadProbabilities[j][k]) / dyadProbabilities[j][k];
								}
								else
								{
									surprise[j][k] = dyadProbabilities[j][k] / (1 - dyadProbabilities[j][k]);
								}
							}
						}
						net.getDyadAttributeManager().createAttribute( "surprise index", AttributeType.Decimal ).set(
						    surprise );
					}
				}
				else
				{
					JOptionPane.showMessageDialog( null, "Problems when calculating dyad probabilities.", "R error",
					    JOptionPane.ERROR_MESSAGE );
				}
			}
			catch ( REXPMismatchException e )
			{
				JOptionPane.showMessageDialog( null, "Problems when calculating dyad probabilities.", "R error",
				    JOptionPane.ERROR_MESSAGE );
			}

			/**
			 * ============= start calculation of mean and standard deviation ================
			 * for simulated shortest path distances
			 */

			for ( int i = 1; i < periods; i++ )
			{
				// Loop index i is the wave number here, starting at 1 because the first wave has
				// no preceding transition.
				double[][] means = calculator.getSampleMeanOfShortestPaths( i );
				double[][] sds = calculator.getSampleStandardDeviation( i );
				Network net = nets.get( i );
				Node[] nodes2 = net.getNodeAttributeManager().getIDAttribute().getSortedArray();
				double[][] attrValsMeans = new double[nodes2.length][nodes2.length];
				double[][] attrValsSDs = new double[nodes2.length][nodes2.length];
				for ( int j = 0; j < nodes2.length; j++ )
				{
					for ( int k = 0; k < nodes2.length; k++ )
					{
						// The diagonal is skipped and stays 0.
						if ( j != k )
						{
							attrValsMeans[j][k] =
							    means[DataTransmitter.getSienaId( net, nodes2[j] )][DataTransmitter.getSienaId(
							        net, nodes2[k] )];
							attrValsSDs[j][k] =
							    sds[DataTransmitter.getSienaId( net, nodes2[j] )][DataTransmitter.getSienaId( net,
							        nodes2[k] )];
						}
					}
				}
				net.getDyadAttributeManager().createAttribute( "mean of simulated shortest path",
				    AttributeType.Decimal ).set( attrValsMeans );
				net.getDyadAttributeManager().createAttribute( "standard deviation of simulated shortest path",
				    AttributeType.Decimal ).set( attrValsSDs );
			}
			return calculator;
		}
		catch ( REXPMismatchException e )
		{
			JOptionPane.showMessageDialog( null, "Problems when reading simulated networks.", "Data error",
			    JOptionPane.ERROR_MESSAGE );
			// Both R failures report the same message and give the caller null instead of a
			// calculator.
			return null;
		}
		catch ( REngineException e )
		{
			JOptionPane.showMessageDialog( null, "Problems when reading simulated networks.", "Data error",
			    JOptionPane.ERROR_MESSAGE );
			return null;
		}
	}

	public static void setPreviouslyObserved( NetworkCollection coll )
	{
		// For every wave, stores its adjacency as "observed" and, from the second wave on, the
		// previous wave's adjacency realigned to this wave's nodes as "previouslyObserved".
		List<Network> nets = coll.getNetworks();
		String nameID = coll.getAttribute();
		// Sized by the first network; it is replaced after each wave with that wave's adjacency.
		double[][] previouslyObserved = new double[nets.get( 0 ).nodeCount()][nets.get( 0 ).nodeCount()];
		for ( int i = 0; i < nets.size(); i++ )
		{
			Network current = nets.get( i );
			double[][] adjacency = new double[current.nodeCount()][current.nodeCount()];
			IDAttribute idAttributeCurrent = current.getNodeAttributeManager().getIDAttribute();
			Node[] nodes = current.getNodeAttributeManager().getIDAttribute().getSortedArray();
			for ( int j = 0; j < nodes.length; j++ )
			{
				Node n = nodes[j];
				boolean[] isAdjacent = new boolean[nodes.length];
				EdgeCursor curOut = n.outEdges();
				// Taking size() steps with cyclicNext visits each out-edge once.
				for ( int o = 0; o < curOut.size(); o++ )
				{
					// Columns are placed by the neighbour's ID-attribute position, rows by the
					// node's place in the sorted array.
					isAdjacent[idAttributeCurrent.getPosition( curOut.edge().opposite( n ) )] = true;
					curOut.cyclicNext();
				}
				EdgeCursor curIn = n.inEdges();
				for ( int o = 0; o < curIn.size(); o++ )
				{
					// In-edges count only when undirected, so a directed edge marks just its
					// source's row, while an undirected one marks both ends.
					if ( !current.isDirected( curIn.edge() ) )
					{
						isAdjacent[idAttributeCurrent.getPosition( curIn.edge().opposite( n ) )] = true;
					}
					curIn.cyclicNext();
				}
				for ( int k = 0; k < isAdjacent.length; k++ )
				{
					if ( isAdjacent[k] )
					{
						adjacency[j][k] = 1;
					}
					else
					{
						adjacency[j][k] = 0;
					}
				}
			}
			current.getDyadAttributeManager().createAttribute( "observed", AttributeType.Decimal ).set( adjacency );

			if ( i != 0 )
			{
				double[][] linkProbsPrevObs = new double[current.nodeCount()][current.nodeCount()];
				Network prev = nets.get( i - 1 );
				IDAttribute idAttributePrevious = prev.getNodeAttributeManager().getIDAttribute();
				// The node attribute named by the collection is how the same actor is found in the
				// previous network through coll.getNode.
				AttributeInterface att = (AttributeInterface) current.getNodeAttributeManager().getAttribute( nameID );
				for ( int j = 0; j < nodes.length; j++ )
				{
					Node node = nodes[j];
					int origPos = idAttributePrevious.getPosition( coll.getNode( prev, att.get( node ) ) );
					for ( int k = 0; k < nodes.length; k++ )
					{
						Node n = nodes[k];
						int oppPos = idAttributePrevious.getPosition( coll.getNode( prev, att.get( n ) ) );
						// Copies the previous wave's value for the matching pair, so actors keep
						// their tie history even if their order differs between waves.
						linkProbsPrevObs[j][k] = previouslyObserved[origPos][oppPos];
					}
				}

				current.getDyadAttributeManager().createAttribute( "previouslyObserved", AttributeType.Decimal ).set(
				    linkProbsPrevObs );
			}
			// Copied into a fresh array so the next wave reads this wave's adjacency.
			previouslyObserved = new double[current.nodeCount()][current.nodeCount()];
			for ( int j = 0; j < nodes.length; j++ )
			{
				for ( int k = 0; k < nodes.length; k++ )
				{
					previouslyObserved[j][k] = adjacency[j][k];
				}
			}
		}
	}
	
	public static void calculateAndSetDyadStatistics( Network net )
	{
		// calculate dyadic shortest paths
		Graph graph = net.getGraph2D();
		// Computes hop-count distances twice, ignoring and respecting edge direction, since
		// uniform costs give every edge length 1.
		int n = graph.nodeCount();
		double[][] pDist = new double[n][n];
		ShortestPaths.computeAllPairsDistances( graph, false, ShortestPaths.uniformCosts( graph ), pDist );
		double[][] spDist1 = new double[n][n];
		ShortestPaths.computeAllPairsDistances( graph, true, ShortestPaths.uniformCosts( graph ), spDist1 );
		Node[] nodes = net.getNodeAttributeManager().getIDAttribute().getSortedArray();
		double[][] shortestPathUndirected = new double[nodes.length][nodes.length];
		double[][] shortestPathDirected = new double[nodes.length][nodes.length];

		for ( int i = 0; i < nodes.length; i++ )
		{
			for ( int j = 0; j < nodes.length; j++ )
			{
				if ( i != j )
				{
					// Converts from graph node index to ID-attribute order; the diagonal stays 0.
					shortestPathUndirected[i][j] = pDist[nodes[i].index()][nodes[j].index()];
					shortestPathDirected[i][j] = spDist1[nodes[i].index()][nodes[j].index()];
				}
			}
		}

		net.getDyadAttributeManager().createAttribute( "shortest path (directed graph)", AttributeType.Decimal ).set(
		    shortestPathDirected );
		net.getDyadAttributeManager().createAttribute( "shortest path (undirected graph)", AttributeType.Decimal )
		    .set( shortestPathUndirected );

		// calculate resistances
		if ( Mediator.DEVEL_MODE )
		{
			// Only in development mode; unlike the shortest paths, the resistance matrix is stored
			// without reordering to ID-attribute order.
			CurrentFlowCentrality cfc = new CurrentFlowCentrality(
			    de.caldenia.analysis.centrality.CurrentFlowCentrality.CurrentFlowCentralityType.RESISTANCES );
			cfc.setGraphOfNetwork( net );
			cfc.computeCentrality();
			double[][] res = cfc.getResistances();
			net.getDyadAttributeManager().createAttribute( "resistance (undirected graph)", AttributeType.Decimal )
			    .set( res );
		}

	}
}
