/*
 * Aggregates shortest-path lengths over simulated networks returned from R. For each run and
 * iteration, it reads an edge list, builds a graph and counts, for every ordered node pair, how
 * many runs gave each path length. From those counts it derives the mean and sample standard
 * deviation across runs. The constructor must run counting, mean and deviation in that order,
 * because each step reads the array the previous one filled. sendValuesToR pushes one iteration's
 * results into the R workspace. Iteration arguments to the getters and to sendValuesToR are
 * 1-based.
 */
package de.caldenia.rSiena.modelfit.layout;

import de.caldenia.rconsole.RConnectionHandler;

import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.RList;
import org.rosuda.REngine.Rserve.RConnection;

public class SimulatedShortestPathsCalculator
{

	/**
	 * Counts indexed [iteration][length-1][source][target], giving how many runs produced that
	 * shortest-path length for the ordered pair; the last length slot also counts unreachable
	 * pairs.
	 */
	double[][][][] m_occurrencesOfShortestPathsLengths = null;
	/**
	 * Per iteration and ordered pair, the mean path length over all runs; the diagonal stays 0.
	 */
	double[][][] m_sampleMean = null;
	/**
	 * Same shape as the mean array, holding the sample standard deviation with a runs-1 divisor.
	 */
	double[][][] m_sampleStandardDeviation = null;
	int m_runs;
	
	/**
	 * If the R data has an unexpected type, the exception is printed; mean and deviation then stay
	 * null, while the occurrence array may be partly filled.
	 */
	public SimulatedShortestPathsCalculator(int runs, int iterations, int size, RList valuesFromR )
	{
		this.m_runs = runs;
		try
		{
			this.calculateOccurrencesOfShortestPathsLengths(iterations, size, valuesFromR);
			this.calculateSampleMeanOfShortestPaths();
			this.calculateSampleStandardDeviation();
		} catch (REXPMismatchException e)
		{
			e.printStackTrace();
		}
	}
	
	private void calculateOccurrencesOfShortestPathsLengths(int iterations, int size, RList valuesFromR) throws REXPMismatchException
	{
		// Only the first iterations-1 matrices of each run are read; the length dimension has size
		// slots, for lengths 1 to size.
		m_occurrencesOfShortestPathsLengths = new double[iterations-1][size][size][size];


	
		for(int run = 0; run < m_runs; run++)
		{
			// Each run's element is unwrapped through three nested lists, taking the first element
			// each time, to reach the list of per-iteration matrices.
			RList simulatedMatricesAtRun = valuesFromR.at(run).asList().at(0).asList().at(0).asList();
			
			
			for(int iteration = 0; iteration < iterations-1; iteration++)
			{
				addShortestPaths(simulatedMatricesAtRun.at(iteration).asDoubleMatrix(), iteration);
			}
			
		}

	}
	
	
	/**
	 * Converts one simulated network into a graph, computes all-pairs distances and adds exactly
	 * one count per ordered pair with i != j.
	 */
	private void addShortestPaths(double[][] simMatlab, int atIteration)
	{
		int size = m_occurrencesOfShortestPathsLengths[0][0].length;
	
		// transform link format to matrix
		double[][] sim = new double[size][size];
		for(int i = 0; i < simMatlab.length ; i++)
		{
			// Each row is a (from, to, value) triple with 1-based node numbers, hence the -1; the
			// row (3, 1, 1) sets sim[2][0] to 1, and pairs that are not listed stay 0.
			sim[((int)simMatlab[i][0])-1][((int)simMatlab[i][1])-1] = simMatlab[i][2];
		}
		
		
		// create graph 
		Graph d = new Graph();
		for(int i = 0; i < size; i++)
			 d.createNode();
		
		Node[] dNodes = d.getNodeArray();
		for(Node source : dNodes)
		{
			int sourceIndex = source.index();
			for(Node target : dNodes)
			{
				int targetIndex = target.index();
				// Only entries exactly equal to 1 become edges.
				if(sim[sourceIndex][targetIndex] == 1)
				{
					d.createEdge(source, target);
					
				}
			}
		}
		
		
		// get SPM
		double [][] spm = new double[size][size];
		// Uniform costs make distances hop counts; pairs with no path come back infinite, which
		// the branch below handles.
		ShortestPaths.computeAllPairsDistances(d, false, ShortestPaths.uniformCosts(d), spm);
		for(int i = 0; i < size ; i++)
		{
			for(int j = 0; j < size; j++)
			{
				if(i != j)
				{
					// A finite distance d lands in slot d-1, while an infinite one goes to slot
					// size-1 and is treated as length size; with size 5, distance 2 goes to slot 1
					// and an unreachable pair to slot 4.
					if(!Double.isInfinite(spm[i][j]))
						m_occurrencesOfShortestPathsLengths[atIteration][(int) spm[i][j]-1][i][j] = m_occurrencesOfShortestPathsLengths[atIteration][(int) spm[i][j]-1][i][j]+1;
					else // infinite -> lenght of SPM is the longest possible paths. 
						m_occurrencesOfShortestPathsLengths[atIteration][size-1][i][j] = m_occurrencesOfShortestPathsLengths[atIteration][size-1][i][j]+1;
				}
			}
		}
		
		
	}
	
	
	/**
	 * Each run contributed one count per off-diagonal pair, so the sum of (k+1)*count divided by
	 * runs is the average length; with 4 runs giving lengths 1, 1, 2 and 5, the mean is 9/4 =
	 * 2.25.
	 */
	private void calculateSampleMeanOfShortestPaths()
	{
		if(m_occurrencesOfShortestPathsLengths == null)
			return;
		int size = m_occurrencesOfShortestPathsLengths[0][0].length;
		int iterations = m_occurrencesOfShortestPathsLengths.length;
		m_sampleMean = new double[iterations][size][size];
		
		
		for(int iteration = 0; iteration < iterations; iteration++) //for jeden iteration
		{
			for(int i = 0; i < size; i++) //for jeden i
			{
				for(int j = 0; j < size; j++) //for jeden j
				{
					for(int k = 0; k < size ; k++) // iterate every occurence
					{
						m_sampleMean[iteration][i][j] = m_sampleMean[iteration][i][j] + (k+1)*m_occurrencesOfShortestPathsLengths[iteration][k][i][j];
					}
					m_sampleMean[iteration][i][j] = m_sampleMean[iteration][i][j]/((double)m_runs);
				}
			}
		}
	}
	
	/**
	 * Squared deviations of each length from the mean are weighted by their counts, divided by
	 * runs-1 and square-rooted; continuing the example, 2*1.5625 + 0.0625 + 7.5625 = 10.75, and
	 * 10.75/3 has a square root of about 1.893.
	 */
	private void calculateSampleStandardDeviation()
	{
		if(m_occurrencesOfShortestPathsLengths == null || m_sampleMean == null)
			return;
		
		int size = m_occurrencesOfShortestPathsLengths[0][0].length;
		int iterations = m_occurrencesOfShortestPathsLengths.length;
		m_sampleStandardDeviation = new double[iterations][size][size];
		
		for(int iteration = 0; iteration < iterations; iteration++) //for jeden iteration
		{
			for(int i = 0; i < size; i++) //for jeden i
			{
				for(int j = 0; j < size; j++) //for jeden j
				{
					for(int k = 0; k < size ; k++) // iterate every occurence
					{
						m_sampleStandardDeviation[iteration][i][j] = m_sampleStandardDeviation[iteration][i][j] + m_occurrencesOfShortestPathsLengths[iteration][k][i][j]*Math.pow((m_sampleMean[iteration][i][j]-(k+1)), 2d);
						
					}
					m_sampleStandardDeviation[iteration][i][j] = Math.sqrt(m_sampleStandardDeviation[iteration][i][j]/((double)m_runs-1));
				}
			}
		}
	}
	
	public double[][][] getSampleStandardDeviation()
	{
		if(m_sampleStandardDeviation == null)
			return null;
		return this.m_sampleStandardDeviation;
	}
	
	public double[][] getSampleStandardDeviation(int iteration)
	{
		if(m_sampleStandardDeviation == null)
			return null;
		// Iteration 1 maps to slot 0.
		return this.m_sampleStandardDeviation[iteration-1];
	}
	
	public double[][][] getSampleMeanOfShortestPaths()
	{
		if(m_sampleMean == null)
			return null;
		return m_sampleMean;
	}
	
	public double[][] getSampleMeanOfShortestPaths(int iteration)
	{
		if(m_sampleMean == null)
			return null;
		return m_sampleMean[iteration-1];
	}
	
	public double[][][][] getOccurrencesOfShortestPathsLengths()
	{
		return this.m_occurrencesOfShortestPathsLengths;
	}
	
	public double[][][] getOccurrencesOfShortestPathsLengths(int iteration)
	{
		// Valid iterations are 1 to the stored length; anything larger returns null.
		if(iteration < m_occurrencesOfShortestPathsLengths.length+1)
		{
			return m_occurrencesOfShortestPathsLengths[iteration-1];
		}
			
			return null;
	}
	
	/**
	 * Returns silently when any stage is missing or the iteration is out of range; otherwise it
	 * defines A, sm and ssd in the R workspace.
	 */
	public void sendValuesToR(int iteration) throws REngineException, REXPMismatchException
	{
		if(m_occurrencesOfShortestPathsLengths == null || m_sampleMean == null || m_sampleStandardDeviation == null || iteration > m_occurrencesOfShortestPathsLengths.length)
			return;
		
		int size = m_occurrencesOfShortestPathsLengths[0][0].length;
		
		
		RConnection rEngine = RConnectionHandler.getRConnection();
		
		
		// send array of occurrences to R (pseudo matrix in iRaph)
		StringBuffer array = new StringBuffer(); 
		// R's array() fills the first dimension fastest, and the innermost loop runs over the
		// target, so A[target, source, length] in R equals
		// occurrences[iteration-1][length-1][source][target].
		for(int i = 0; i < size; i++)
		{
			for(int j = 0; j < size; j++)
			{
				for(int k = 0; k < size; k++)
				{
					array.append(","+ m_occurrencesOfShortestPathsLengths[iteration-1][i][j][k]);
				}
			}
		}
		// Drops the leading comma.
		String radjList = array.substring(1);
		rEngine.parseAndEval("A<- array(c("+radjList+"),dim=c("+ size + "," + size + "," + size +"))");
		
		// send mean and sd
		StringBuffer alsmL = new StringBuffer();
		StringBuffer alsdL = new StringBuffer();
		// Each row is padded to size+2 values, and two full rows follow, so the matrix becomes
		// (size+2)x(size+2); with size 3, there are three rows "m m m 1 10", then five 1s and five
		// 10s (0s and 20s for the deviation).
		for(int i = 0; i < size; i++)
		{
			for(int j = 0; j < size; j++)
			{
				alsmL.append(","+  m_sampleMean[iteration-1][i][j]);
				alsdL.append(","+  m_sampleStandardDeviation[iteration-1][i][j]);
			}
			alsmL.append("," + 1); //give layout range to applet
			alsmL.append("," + 10); //give layout range to applet
			alsdL.append("," + 0); //give sd range to applet
			alsdL.append("," + 20); //give sd range to applet
		}
		
		for(int i = 0; i < size+2; i++){
			alsmL.append("," + 1); //give layout range to applet
			alsdL.append("," + 0); //give sd range to applet
		}
		
		for(int i = 0; i < size+2; i++){
			alsmL.append("," + 10); //give layout range to applet
			alsdL.append("," + 20); //give sd range to applet
		}
		
		
		
		radjList = alsmL.substring(1);//mean
		String sdL = alsdL.substring(1);//sd
		
		// byrow=TRUE matches the row-wise order in which the values were appended.
		rEngine.parseAndEval("sm<- matrix(c("+radjList+"),nrow="+ (size+2) + ", ncol = " + (size+2) +",byrow=TRUE)");
		rEngine.parseAndEval("ssd<- matrix(c("+sdL+"),nrow="+ (size+2) + ", ncol = " + (size+2) +",byrow=TRUE)");
	}
	
}
