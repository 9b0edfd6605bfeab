/*
 * Compares observed network waves held in an R session with networks simulated from a fitted
 * model, per actor and per actor group, for each selected effect. The constructor reads the
 * network size from R and resolves the actor groups. It then allocates every array and map, counts
 * observed statistics per transition, and counts simulated statistics for each of the first n3
 * simulations. While counting it accumulates sums and value histograms; a final pass turns the
 * sums into means and into differences of observed minus mean. Group keys start at 1 and are
 * stored at row group-1.
 */
package de.caldenia.rSiena.modelfit;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.window.DialogType;
import de.caldenia.rSiena.DataTransmitter;
import de.caldenia.rSiena.Effect;
import de.caldenia.rSiena.EffectsWrapper;
import de.caldenia.rSiena.RSienaSimulator;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.gui.SienaDialog;
import de.caldenia.rSiena.modelfit.layout.DistancesCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.NodeCursor;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngine;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.RList;
import org.rosuda.REngine.Rserve.RConnection;

public class RSienaDataManager {

	private static final Logger logger = Logger.getLogger(RSienaDataManager.class);
	
	/**
	 * Connection used for every R evaluation in this class, both in the constructor and when
	 * counting observed data.
	 */
	private final RConnection m_rEngine;
	private String m_projectPath = null;
	/**
	 * Read from the third entry of the network's R 'dim' attribute; every per-wave array has
	 * m_waves - 1 slots, one per transition, so slot i holds the statistics of R wave i+2.
	 */
	private final int m_waves;
	private final int m_actors;
	private final String[] m_effectNames;
	private final ArrayList<Effect> m_effects;
	/**
	 * Holds only the most recent simulation's statistics, overwritten on each pass, and serves as
	 * the source for the group sums of that same simulation.
	 */
	private double[][][] m_actorStatisticsCount;
	private double[][][] m_observedActorStatisticsCount;
	/**
	 * Holds running sums over simulations until countStatisticsInSimulatedData divides by n3 at
	 * the end.
	 */
	private double[][][] m_actorStatisticsMeanCount;
	private double[][][] m_actorStatisticsDifferences;
	/**
	 * Indexed [transition][actor][effect][simulation] and sized by m_sims.size(), so n3 must not
	 * exceed the number of simulations returned by R.
	 */
	private double[][][][] m_actorStatisticsOfAllSimulations;
	/**
	 * Nesting is transition, actor, effect short name, statistic value, and then the number of
	 * simulations that produced that value.
	 */
	private HashMap<Integer,HashMap<Integer,HashMap<String,HashMap<Double,Integer>>>> m_actorBarGraphMap;
	
	/*
	 * Included for map returning groups as Integers for caldenia convenience
	 * 
	 */
	private HashMap<Integer,HashMap<Integer,HashMap<String,HashMap<Double,Integer>>>> m_groupBarGraphMap;
	
	
	private final RList m_sims;
	private final String m_answerName;
	/**
	 * Maps a group id, starting at 1, to the actor indices in it; these indices are used directly
	 * as rows of the actor arrays.
	 */
	private HashMap<Integer,ArrayList<Integer>> actorGroups;
	/**
	 * Group arrays have m_groups rows and are indexed by group - 1, so the group ids must run
	 * contiguously from 1 to the number of groups.
	 */
	private final int m_groups;

	private double[][][] m_observedGroupStatisticsCount;
	private double[][][] m_groupStatisticsMeanCount;
	private double[][][] m_groupStatisticsDifferences;
	/**
	 * Per-simulation scratch for group sums, reset before each group is summed.
	 */
	private double[][][] m_groupStatisticsCount; 
	private double[][][] m_groupStatisticsOfAllSimulations;



	public RSienaDataManager(final String projectPath,
							final RConnection rEngine,
							final EffectsWrapper effectsWrapper,
							final String answerName)
									throws REXPMismatchException, REngineException {
		
		this.m_projectPath = projectPath;
		this.m_rEngine = rEngine;
		@SuppressWarnings("unchecked")
		ArrayList<Effect> effects = effectsWrapper.getCopyOfEffects();
		
		m_effects = new ArrayList<Effect>();
		// Effects are kept in the order of the selected indices, matching the short names taken
		// from the same wrapper.
		for(Integer index : effectsWrapper.getSelectedIndices()) {
			m_effects.add(effects.get(index));
		}

		this.m_effectNames = effectsWrapper.getShortNamesOfSelectedEffects();
		// The R object is actors x actors x waves, so entry 0 gives the actor count and entry 2
		// gives the wave count.
		int[] dimAttr = m_rEngine.parseAndEval("attr("
				+ SienaConnector.getInstance().getCleanedProjectName() + "." +
				"network" +
				",'dim')").asIntegers();
		m_waves = dimAttr[2];
		m_actors = dimAttr[0];

		this.m_answerName = answerName;
		m_sims = RSienaSimulator.getSims(m_rEngine, m_answerName);
		/*
		 * Get actor groups
		 */
		if(NodeGroupsManager.getInstance() != null){
			actorGroups = NodeGroupsManager.getInstance().getActorGroups();
			if(actorGroups.isEmpty()) {
				NodeGroupsManager.getInstance().addAllNodes();
				actorGroups = NodeGroupsManager.getInstance().getActorGroups();
			}
		} else {
			// The constructor result is discarded, so the new manager is reached afterwards only
			// through getInstance().
			new NodeGroupsManager();
			NodeGroupsManager.getInstance().addAllNodes();
			actorGroups = NodeGroupsManager.getInstance().getActorGroups();
		}
		/* 
		 * Get number of groups
		 */
		m_groups = actorGroups.keySet().size();
		// The order matters: arrays and maps must exist before counting starts, and observed
		// counts must be complete before the simulated pass computes the differences.
		initializeNecessaryFields();
		countStatisticsInObservedData();
		countStatisticsInSimulatedData();
	}


	/**
	 * Allocates all count arrays filled with zeros, which the summing code relies on. It also
	 * builds every inner map of both histograms in advance, so later lookups can chain get() calls
	 * without finding a missing level.
	 */
	private void initializeNecessaryFields() {
		this.m_observedActorStatisticsCount = new double[m_waves - 1][m_actors][m_effectNames.length];
		this.m_actorStatisticsCount = new double[m_waves - 1][m_actors][m_effectNames.length];
		this.m_actorStatisticsMeanCount = new double[m_waves - 1][m_actors][m_effectNames.length];
		this.m_actorStatisticsDifferences = new double[m_waves - 1][m_actors][m_effectNames.length];
		this.m_actorStatisticsOfAllSimulations = new double[m_waves - 1][m_actors][m_effectNames.length][m_sims.size()];
		/*
		 * Initializing the group stats
		 * 
		 */
		this.m_observedGroupStatisticsCount = new double[m_waves - 1][m_groups][m_effectNames.length];
		this.m_groupStatisticsMeanCount = new double[m_waves - 1][m_groups][m_effectNames.length];
		this.m_groupStatisticsDifferences = new double[m_waves - 1][m_groups][m_effectNames.length];
		this.m_groupStatisticsCount = new double[m_waves - 1][m_groups][m_effectNames.length];

		this.m_actorBarGraphMap = new HashMap<Integer,HashMap<Integer,HashMap<String,HashMap<Double,Integer>>>>();
		this.m_groupBarGraphMap = new HashMap<Integer,HashMap<Integer,HashMap<String,HashMap<Double,Integer>>>>();
		
		for(int i = 0; i < m_waves - 1; i++) {
			HashMap<Integer,HashMap<String,HashMap<Double,Integer>>> h1 = new HashMap<Integer,HashMap<String,HashMap<Double,Integer>>>();	//(actor;(Effect;(Char;Freq)))
			for(int j = 0; j < m_actors; j++) {
				HashMap<String,HashMap<Double,Integer>> h2 = new HashMap<String,HashMap<Double,Integer>>();
				for(int k = 0; k < m_effectNames.length; k++) {
					HashMap<Double,Integer> h3 = new HashMap<Double,Integer>();
					h2.put(m_effectNames[k], h3);
				}
				h1.put(j, h2);
			}
			m_actorBarGraphMap.put(i, h1);
		}
		
		/*
		 * 
		 * Initializing the group bar graph-specific map
		 * 
		 */
		for(int i = 0; i< m_waves - 1; i++){
			HashMap<Integer,HashMap<String,HashMap<Double,Integer>>> g1 = new HashMap<Integer,HashMap<String,HashMap<Double,Integer>>>();
			for(Integer groupIndex : actorGroups.keySet()) {
				HashMap<String,HashMap<Double,Integer>> g2 = new HashMap<String,HashMap<Double,Integer>>();
				for(int j = 0; j < m_effectNames.length; j++) {
					HashMap<Double,Integer> g3 = new HashMap<Double,Integer>();
					g2.put(m_effectNames[j], g3);
				}
				// Group id g is stored under key g-1, so group 1 lands at key 0, matching the
				// array rows.
				g1.put(groupIndex-1,g2);
			}
			m_groupBarGraphMap.put(i, g1);
		}
		
	}

	/**
	 * Fills the observed actor and group counts for each transition. Because the arrays start at
	 * zero, the group sums are correct only for a single call.
	 */
	private void countStatisticsInObservedData() throws REXPMismatchException, REngineException {
		for(int i = 0; i < m_waves - 1; i++) {
			// R indexing is 1-based, so transition 0 reads slice [,,2]. The first wave is never
			// counted, since it is the starting state of the first transition.
			double[][] matrix = m_rEngine.parseAndEval(
					SienaConnector.getInstance().getCleanedProjectName() + "." +
					"network" + "[,," + (i+2) + "]").asDoubleMatrix();
			// Cell values are truncated to int because the statistics counter takes an integer
			// adjacency matrix.
			int[][] matrix2 = new int[matrix.length][matrix[0].length];
			for(int k = 0; k < matrix.length; k++) {
				for(int l = 0; l < matrix[0].length; l++) {
					matrix2[k][l] = (int)matrix[k][l];
				}
			}
			RSienaStatisticsCounter counter = new RSienaStatisticsCounter(matrix2, m_effectNames);
			for(int j = 0; j < m_actors; j++) {
				double[] stats = counter.countStatistics(j);
				for(int k = 0; k < m_effectNames.length; k++) {
					m_observedActorStatisticsCount[i][j][k] = stats[k];
				}
			}
			
			/*
			 * Counting observed effects for a given group and wave based on the observed effect for each group member
			 */
			
			for(Integer group : actorGroups.keySet()) {
				ArrayList<Integer> members = actorGroups.get(group);
				for(int actorIndex : members) {
					for(int k = 0; k < m_effectNames.length; k++) {
						m_observedGroupStatisticsCount[i][group-1][k]=m_observedGroupStatisticsCount[i][group-1][k]+m_observedActorStatisticsCount[i][actorIndex][k];
					}
				}
			}
		}
	}

	public void setMDSData() throws REXPMismatchException, REngineException {
		// Delegates to the distance calculator, passing the simulations together with the wave and
		// actor counts.
		DistancesCalculator.calculateAndSetMDSDistances(m_sims, m_waves, m_actors);
	}

	private void countStatisticsInSimulatedData() throws REXPMismatchException {
		// n3 is read from the RSiena dialog and sets how many simulations are counted and what the
		// sums are divided by.
		int n3 = ((SienaDialog)DialogType.RSIENA.getDialog()).getN3();
		for(int i = 0; i < n3; i++) {
			// For simulation i the code takes the first element of the first element, which must
			// be a list with one edge-list matrix per transition.
			RList tmp = m_sims.at(i).asList().at(0).asList().at(0).asList();
			for(int j = 0; j < m_waves - 1; j++) {
				// Each row is a (sender, receiver, value) triple with 1-based actor ids; for
				// example, the row (3, 5, 1) sets matrix2[2][4] = 1. Cells without a row stay 0.
				double[][] matrix = tmp.at(j).asDoubleMatrix();
				int[][] matrix2 = new int[m_actors][m_actors];
				for(int k = 0; k < matrix.length; k++) {
					matrix2[(int)matrix[k][0] - 1][(int)matrix[k][1] - 1] = (int)matrix[k][2];
				}
				for(int k = 0; k < m_actors; k++) {
					double[] stats = new RSienaStatisticsCounter(matrix2, m_effectNames).countStatistics(k);
					manageStatistics(stats, j, k, i);
				}
				
				/*
				 * Aggregating actor effect values into the relevant groups
				 * 
				 */

				for(Integer group : actorGroups.keySet()) {
					ArrayList<Integer> members = actorGroups.get(group);
					int appGroup = group-1;
					// The reset is needed because m_actorStatisticsCount now holds only the
					// current simulation; without it, group sums would carry over from earlier
					// simulations.
					Arrays.fill(m_groupStatisticsCount[j][appGroup], 0.0);
					for(int actorIndex : members) {
						/* 
						 * Summing over the actors' corresponding values in
						 * the different effects for a given group at the wave j.
						 * 
						 */
							for(int k = 0; k < m_effectNames.length; k++) {
								m_groupStatisticsCount[j][appGroup][k]=m_groupStatisticsCount[j][appGroup][k]+m_actorStatisticsCount[j][actorIndex][k];
							}
					}
					// Passes this simulation's group totals on, to be added to the running group
					// sum and recorded in the group histogram.
					manageGroupStatistics(m_groupStatisticsCount[j][appGroup],j,appGroup);
				}
			}
		}

		// Turns the sums into means and takes observed minus mean. For example, with n3 = 3 and
		// simulated values 2, 4 and 6, the mean is 4, and an observed value of 5 gives a
		// difference of 1.
		for(int i = 0; i < m_waves - 1; i++) {
			for(int k = 0; k < m_effectNames.length; k++) {
				for(int j = 0; j < m_actors; j++) {
					m_actorStatisticsMeanCount[i][j][k] = m_actorStatisticsMeanCount[i][j][k] / n3;
					m_actorStatisticsDifferences[i][j][k] = m_observedActorStatisticsCount[i][j][k] -
							m_actorStatisticsMeanCount[i][j][k];
				}
				for(int g = 0; g < m_groups; g++) {
					m_groupStatisticsMeanCount[i][g][k] = m_groupStatisticsMeanCount[i][g][k] / n3;
					m_groupStatisticsDifferences[i][g][k] = m_observedGroupStatisticsCount[i][g][k] -
							m_groupStatisticsMeanCount[i][g][k];
				}
			}
		}

		
	}

	/**
	 * For each transition and effect, writes the difference, mean, sample standard deviation and
	 * observed count onto every node of network i+1. The Siena id of each node selects the array
	 * row.
	 */
	private void createAttributes() {
		NetworkSet networks = SienaConnector.getInstance().getActiveNetworkCollection();

		for(int i = 0; i < m_waves - 1; i++) {
			Network network = networks.getNetwork(i+1);
			for(int k = 0; k < m_effectNames.length; k++) {
				AttributeInterface differences = (AttributeInterface)network.getNodeAttributeManager().createAttribute(
						m_effectNames[k]+"_diffs",
						AttributeStructure.AttributeType.Decimal);
				AttributeInterface means = (AttributeInterface)network.getNodeAttributeManager().createAttribute(
						m_effectNames[k]+"_means",
						AttributeStructure.AttributeType.Decimal);
				AttributeInterface sampleStandardDeviation = (AttributeInterface)network.getNodeAttributeManager().createAttribute(
						m_effectNames[k]+"_sampleStandardDeviation",
						AttributeStructure.AttributeType.Decimal);
				AttributeInterface observedValue = (AttributeInterface)network.getNodeAttributeManager().createAttribute(
						m_effectNames[k]+"_observedValue",
						AttributeStructure.AttributeType.Integer);

				NodeCursor nodes = network.getGraph2D().nodes();
				while(nodes.ok()) {
					int id = DataTransmitter.getSienaId(network, nodes.node());
					differences.setDouble(nodes.node(), m_actorStatisticsDifferences[i][id][k]);
					means.setDouble(nodes.node(), m_actorStatisticsMeanCount[i][id][k]);
					sampleStandardDeviation.setDouble(nodes.node(), calculateSampleStandardDeviation(i,id,k));
					observedValue.setDouble(nodes.node(),m_observedActorStatisticsCount[i][id][k]);
					nodes.next();
				}
			}
		}
	}



	/**
	 * Computes the standard deviation from the histogram rather than from the raw simulations.
	 * Each distinct value's squared deviation from the mean is weighted by its frequency, and the
	 * total is divided by n3 - 1. For example, the values 2, 4 and 6 with mean 4 give a sum of 8,
	 * a variance of 4 and a result of 2. Histogram values are truncated to int before subtracting,
	 * and n3 = 1 makes the divisor zero.
	 */
	private double calculateSampleStandardDeviation(int i, int actorId, int effectId) {
		int n3 = ((SienaDialog)DialogType.RSIENA.getDialog()).getN3();
		double sum = 0;
		double mean = m_actorStatisticsMeanCount[i][actorId][effectId];
		HashMap<Double,Integer> table = getBarGraphMap(i).get(actorId).get(m_effectNames[effectId]);
		for(Double count : table.keySet()) {
			sum = sum + table.get(count)*Math.pow((count.intValue()-mean), 2);
		}
		double variance = sum / (n3 - 1);
		return Math.sqrt(variance);
	}

	/**
	 * Records one simulation's statistics for an actor in four places: the per-simulation array,
	 * the latest-simulation slot, the running sum and the histogram.
	 */
	private void manageStatistics(double[] statistics,int wave,int actor,int simulation) {
		for(int k = 0; k < m_effectNames.length; k++) {
			m_actorStatisticsOfAllSimulations[wave][actor][k][simulation] = statistics[k];
			m_actorStatisticsCount[wave][actor][k] = statistics[k]; 
			m_actorStatisticsMeanCount[wave][actor][k] = m_actorStatisticsMeanCount[wave][actor][k] + statistics[k];
			Set<Double> keys = m_actorBarGraphMap.get(wave).get(actor).get(m_effectNames[k]).keySet();
			// The value is boxed to a Double, so matching uses Double.equals; each exact double
			// value gets its own bar.
			if(keys == null || !keys.contains(statistics[k])) {
				addNewBar(wave,m_effectNames[k],actor,statistics[k]);
			} else {
				incrementBar(wave,m_effectNames[k],actor,statistics[k]);
			}
		}
	}


	/**
	 * Assumes the bar already exists, because get(inID) is unboxed and a missing key would fail;
	 * manageStatistics checks this before calling.
	 */
	private void incrementBar(int wave, String effect, int actor, double idValue) {
		Integer inWave = Integer.valueOf(wave);
		Integer inActor = Integer.valueOf(actor);
		String inEffect = effect;
		Double inID = Double.valueOf(idValue);
		Integer inFrequency = Integer.valueOf(m_actorBarGraphMap.get(inWave).get(inActor).get(inEffect).get(inID).intValue() + 1);
		m_actorBarGraphMap.get(inWave).get(inActor).get(inEffect).put(inID, inFrequency);
	}

	/**
	 * Starts a bar at frequency 1 for a value not yet seen for this transition, actor and effect.
	 */
	private void addNewBar(int wave, String effect, int actor, double idValue) {
		Integer inWave = Integer.valueOf(wave);
		Integer inActor = Integer.valueOf(actor);
		String inEffect = effect;
		Double inID = Double.valueOf(idValue);
		Integer inFrequency = Integer.valueOf(1);
		m_actorBarGraphMap.get(inWave).get(inActor).get(inEffect).put(inID, inFrequency);
	}
	/*
	 * Methods to manage the group statistics of the bar graphs
	 * 
	 */
	
	private void manageGroupStatistics(double[] statistics, int wave,int group){
		// Unlike manageStatistics, nothing is kept per simulation for groups; only the running sum
		// and the histogram are updated.
		for(int k = 0; k < m_effectNames.length; k++) {
			m_groupStatisticsMeanCount[wave][group][k] = m_groupStatisticsMeanCount[wave][group][k] + statistics[k];
			Set<Double> keys = m_groupBarGraphMap.get(wave).get(group).get(m_effectNames[k]).keySet();
			if(keys == null || !keys.contains(statistics[k])) {
				addNewGroupBar(wave,m_effectNames[k],group,statistics[k]);
			} else {
				incrementGroupBar(wave,m_effectNames[k],group,statistics[k]);
			}
		}
	}
	
	/**
	 * Like incrementBar, the bar must already be present; manageGroupStatistics checks this before
	 * calling.
	 */
	private void incrementGroupBar(int wave, String effect, int group, double idValue) {
		Integer inWave = Integer.valueOf(wave);
		Integer inGroup = Integer.valueOf(group);
		String inEffect = effect;
		Double inID = Double.valueOf(idValue);
		Integer inFrequency = Integer.valueOf(m_groupBarGraphMap.get(inWave).get(inGroup).get(inEffect).get(inID).intValue() + 1);
		m_groupBarGraphMap.get(inWave).get(inGroup).get(inEffect).put(inID, inFrequency);
	}

	private void addNewGroupBar(int wave, String effect, int group, double idValue) {
		Integer inWave = Integer.valueOf(wave);
		Integer inGroup = Integer.valueOf(group);
		String inEffect = effect;
		Double inID = Double.valueOf(idValue);
		Integer inFrequency = Integer.valueOf(1);
		m_groupBarGraphMap.get(inWave).get(inGroup).get(inEffect).put(inID, inFrequency);
	}
	
	/**
	 * Builds a new outer map for the actors, but the inner effect maps are the internal ones, so
	 * changes made to them by a caller change this manager's histograms.
	 */
	public HashMap<Integer,HashMap<String,HashMap<Double,Integer>>> getBarGraphMap(int wave) {
		HashMap<Integer,HashMap<String,HashMap<Double,Integer>>> h1 = new HashMap<Integer,HashMap<String,HashMap<Double,Integer>>>();
		for(int i = 0; i < m_actors; i++) {
			h1.put(i, m_actorBarGraphMap.get(wave).get(i));
		}
		return h1;
	}
	
	/*
	 * Group-specific method for the bar graphs. Returns a map with groups starting from index 0. 
	 * 
	 */
	
	public HashMap<Integer,HashMap<String,HashMap<Double,Integer>>> getGroupBarGraphMap(int wave) {
		// The keys are zero-based group indices, and the inner maps are again the internal ones
		// rather than copies.
		HashMap<Integer,HashMap<String,HashMap<Double,Integer>>> h1 = new HashMap<Integer,HashMap<String,HashMap<Double,Integer>>>();
		for(Integer groupIndex : actorGroups.keySet()) {
			h1.put(groupIndex-1, m_groupBarGraphMap.get(wave).get(groupIndex-1));
		}
		return h1;
	}

	/**
	 * Returns a copy of one transition's slice, with actors as rows and effects as columns; the
	 * column count is taken from row 0, so at least one actor is assumed.
	 */
	public double[][] getObservedStatisticsCount(int wave) {
		double[][] d = new double[m_observedActorStatisticsCount[wave].length][m_observedActorStatisticsCount[wave][0].length];
		for(int i = 0; i < d.length; i++) {
			for(int j = 0; j < d[0].length; j++) {
				d[i][j] = m_observedActorStatisticsCount[wave][i][j];
			}
		}
		return d;
	}
	
	/**
	 * Copies the means for one transition, which hold averages only after the constructor's final
	 * division pass.
	 */
	public double[][] getStatisticsMeanCounts(int wave) {
		double[][] d = new double[m_actorStatisticsMeanCount[wave].length][m_actorStatisticsMeanCount[wave][0].length];
		for(int i = 0; i < m_actors; i++) {
			for(int j = 0; j < m_effectNames.length; j++) {
				d[i][j] = m_actorStatisticsMeanCount[wave][i][j];
			}
		}
		return d;
	}
	
	/**
	 * The array shape is taken from the means array, which has the same dimensions as the
	 * differences array.
	 */
	public double[][] getStatisticsDifferences(int wave) {
		double[][] d = new double[m_actorStatisticsMeanCount[wave].length][m_actorStatisticsMeanCount[wave][0].length];
		for(int i = 0; i < m_actors; i++) {
			for(int j = 0; j < m_effectNames.length; j++) {
				d[i][j] = m_actorStatisticsDifferences[wave][i][j];
			}
		}
		return d;
	}
	
	/*
	 * Methods to retrieve the group values
	 * 
	 */

	public double[][] getObservedGroupStatisticsCount(int wave) {
		// Only rows belonging to existing group keys are copied; any other row stays 0.
		double[][] d = new double[m_observedGroupStatisticsCount[wave].length][m_observedGroupStatisticsCount[wave][0].length];
		/*
		 * Populating the array per group key; group ids start at 1, rows at 0
		 * 
		 */
		for(Integer group : actorGroups.keySet()) {
			int appGroup = group - 1;
			for(int j = 0; j < d[0].length; j++) {
				d[appGroup][j] = m_observedGroupStatisticsCount[wave][appGroup][j];
			}
		}
		return d;
	}
	
	public double[][] getGroupStatisticsMeanCounts(int wave) {
		// Each row is the per-simulation group total averaged over n3 simulations.
		double[][] d = new double[m_groupStatisticsMeanCount[wave].length][m_groupStatisticsMeanCount[wave][0].length];
		/*
		 * Populating the array per group key; group ids start at 1, rows at 0
		 * 
		 */
		for(Integer group : actorGroups.keySet()) {
			int appGroup = group - 1;
			for(int j = 0; j < m_effectNames.length; j++) {
				d[appGroup][j] = m_groupStatisticsMeanCount[wave][appGroup][j];
			}
		}
		return d;
	}
	
	public double[][] getGroupStatisticsDifferences(int wave) {
		// Each entry is the observed group sum minus the mean simulated group sum for that
		// transition.
		double[][] d = new double[m_groupStatisticsMeanCount[wave].length][m_groupStatisticsMeanCount[wave][0].length];
		/*
		 * Populating the array per group key; group ids start at 1, rows at 0
		 * 
		 */
		for(Integer group : actorGroups.keySet()) {
			int appGroup = group - 1;
			for(int j = 0; j < m_effectNames.length; j++) {
				d[appGroup][j] = m_groupStatisticsDifferences[wave][appGroup][j];
			}
		}
		return d;
	}

	/**
	 * Returns the internal array itself, so changes made by a caller affect the names used for map
	 * lookups.
	 */
	public String[] getIncludedEffects() {
		return m_effectNames;
	}

	public String getProjectPath() {
		return m_projectPath;
	}

	public REngine getREngine() {
		return m_rEngine;
	}
}
