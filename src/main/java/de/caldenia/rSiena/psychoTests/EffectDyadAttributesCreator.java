/*
 * Computes, for every network in the active collection, five dyad attributes, one per effect name
 * in the list. Each attribute holds, for each ordered pair (i, j), the change in that effect's
 * statistic for actor i between having and not having the tie i->j. The observed tie matrix is
 * read from the "observed" attribute, the changes are computed by toggling one cell at a time, and
 * the results are saved back on the network.
 */
package de.caldenia.rSiena.psychoTests;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.modelfit.RSienaStatisticsCounter;
import de.caldenia.rSiena.modelfit.layout.DistancesCalculator;

public class EffectDyadAttributesCreator 
{
	/**
	 * Passed to RSienaStatisticsCounter and used as the attribute names; result index k
	 * corresponds to position k here.
	 */
	private static String[] effects = {"recip", "transTrip", "transMedTrip", "cycle3", "transTies"};

	
	public static void createEffectDyadAttributes()
	{
		DistancesCalculator.setPreviouslyObserved(SienaConnector.getInstance().getActiveNetworkCollection());
		
		for(Network net : SienaConnector.getInstance().getActiveNetworkCollection().getNetworks())
		{
			double[][] networkMatrix = net.getDyadAttributeManager().getAttribute("observed").getDoubleMatrix();
			int[][] observed = new int[networkMatrix.length][networkMatrix[0].length];
			for(int j = 0; j < networkMatrix.length; j++)
			{
				for(int k = 0; k < networkMatrix[0].length; k++)
				{
					// Only values exactly equal to 1 count as a tie.
					if(networkMatrix[j][k] == 1)
						observed[j][k] = 1;
					else
						observed[j][k] = 0;
				}
			}
			
			double[][][] localTP = calculateTogglingContributions(observed);
			
			
			// save to network
			for(int k = 0 ; k < EffectDyadAttributesCreator.effects.length; k++)
			net.getDyadAttributeManager().createAttribute(EffectDyadAttributesCreator.effects[k], AttributeStructure.AttributeType.Decimal).set(localTP[k]);
		}
		
	}
	
	
	
	/**
	 * For each off-diagonal cell, the working copy is flipped, statistics for actor i are counted
	 * with and without the tie, and the difference is stored so it always reads "with tie minus
	 * without"; diagonal cells are 0.
	 */
	private static double[][][] calculateTogglingContributions(int[][] observed)
	{
		double[][][] localToggles = new double[EffectDyadAttributesCreator.effects.length][observed.length][observed[0].length];
		
		
		// Working copy, so that observed stays unchanged and can serve as the baseline.
		int[][] changed = new int[observed.length][observed[0].length];
		
		for(int j = 0; j < observed.length; j++)
		for(int k = 0; k < observed[0].length; k++)
			changed[j][k] = observed[j][k];
		
		for(int i = 0; i < observed.length; i++) // go though observed matrix and change every element
		{
			for(int j = 0; j< observed[i].length; j++)
			{
				if(j == i)
				{
					for(int k = 0; k< EffectDyadAttributesCreator.effects.length; k++)
					{
						localToggles[k][i][j] = 0; // trivial (same)
					}
				}
				else {
					changed[i][j] = Math.abs(changed[i][j]-1); // change
					RSienaStatisticsCounter a = new RSienaStatisticsCounter(observed, EffectDyadAttributesCreator.effects);
			    	RSienaStatisticsCounter b = new RSienaStatisticsCounter(changed, EffectDyadAttributesCreator.effects);
					
					
					
					double[] va = a.countStatistics(i);
					double[] vb = b.countStatistics(i);
					
					
					// When the tie is observed, va is the with-tie count, otherwise vb is; for
					// example, with no observed tie, va recip 2 and vb recip 3 give +1.
					if(observed[i][j] == 1)
					{
						for(int k = 0; k < va.length ; k++)
						{
							localToggles[k][i][j] = va[k]-vb[k];
						}
					}
					else
					{
						for(int k = 0; k < va.length ; k++)
						{
							localToggles[k][i][j] = vb[k]-va[k];
						}
					}
					
					
					// Restoring the cell means each computation differs from observed in exactly
					// one dyad.
					changed[i][j] = Math.abs(changed[i][j]-1); // change back before next loop
				}
				
				
			}
		}
		
		return localToggles;
		
	}
}
