/*
 * Runs RSiena simulations over an Rserve connection on the R objects that SienaConnector built
 * under the cleaned project name, namely .sienaData and .effects. sampleChains runs a
 * maximum-likelihood run that keeps its result in R and then passes the project path to
 * EffectContributionCalculator for entropy plots. simulateAndCalculateTieProbabilities runs a
 * plain simulation, reads its sims list back, averages the simulated ties per period and stores
 * them as a decimal dyad attribute on each later network. Both methods check the connection and
 * the collection before any R call, and they turn R failures into a SienaDisplayableException with
 * a message for the user.
 */
package de.caldenia.rSiena;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.IDAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.rSiena.modelfit.effects.EffectContributionCalculator;
import de.caldenia.rconsole.RConnectionHandler;

import org.calderio.graphml.h.Node;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.RList;
import org.rosuda.REngine.Rserve.RConnection;

public class RSienaSimulator {

	@SuppressWarnings("deprecation")
	public static void sampleChains(SienaConnector sienaConnector, NetworkCollection nc, int times) throws SienaDisplayableException{
		if(sienaConnector.isConnected()){
			// Chains are only sampled for Siena-compatible collections of at most two networks,
			// which is a single period.
			if(nc.isSienaCompatible() && nc.getNetworkCount()<=2){
				String project = SienaConnector.getInstance().getProjectName();
				RConnection rCon = RConnectionHandler.getRConnection();
				try {
					// With forChains true the run writes the .chainsmodel and .chainsans objects,
					// and nothing is read back into Java here.
					simulate(rCon, project, times, true);
				} catch (REngineException | REXPMismatchException e) {
					throw new SienaDisplayableException("Problems during sampling chains.", e);
				}
				try {
					// Reached only after the simulation succeeded, because a failed simulation
					// throws before this point.
					EffectContributionCalculator c = new EffectContributionCalculator(rCon);
					System.out.println(SienaConnector.getInstance().getProjectPath());
					c.plotEntropyContributions(SienaConnector.getInstance().getProjectPath(), false, false);
				} catch (REngineException | REXPMismatchException e) {
					throw new SienaDisplayableException("Problems when calculating contributions of effects.", e);
				}
			}else{
				// The count is tested first, so a collection with more than two networks gets this
				// message even if its node counts also differ.
				if(nc.getNetworkCount()>2){
					throw new SienaDisplayableException("Active network collection contains more than two networks.\n Sampling chains between more than two observations is not possible at the moment.");
				}else{
					throw new SienaDisplayableException("Not all networks of active network collection contain the same number of nodes. \n Simulation not possible.");
				}
			}
		}else{
			throw new SienaDisplayableException("Not connected with R.\n Current R workspace cannot be reloaded.");
		}
	}

	@SuppressWarnings("deprecation")
	public static void simulateAndCalculateTieProbabilities(SienaConnector sienaConnector, NetworkCollection nc, int times) throws SienaDisplayableException {
		if(sienaConnector.isConnected()){
			if(nc.isSienaCompatible()){
				int networkCount = nc.getNetworkCount();
				// The first network's node count sizes every matrix, which relies on
				// isSienaCompatible having confirmed equal node counts.
				int nodeCount = nc.getNetwork(0).nodeCount();

				// retrieve project name
				String project = SienaConnector.getInstance().getProjectName();
				RConnection rCon = RConnectionHandler.getRConnection();

				RList simList = null;
				try{
					// calculate simulation
					simulate(rCon, project, times, false);
						
					// get list with simulation results
					String objectName = SienaConnector.getInstance().getCleanedProjectName()+".simans";
					// This name matches the .simans object that simulate writes when forChains is
					// false.
					simList = getSims(rCon, objectName);
				}catch(REngineException  | REXPMismatchException e){
					throw new SienaDisplayableException("Problems during simulation.", e);
				}
				try{	
					// calculate tie probabilities
					double[][][] probs = calculateTieProbabilities(simList, times, networkCount, nodeCount);
					// calculateTieProbabilities returns null only for a null list.
					if(probs == null){
						throw new SienaDisplayableException("Problems when calculating dyad probabilities");
					}
					
					// Period i runs from observation i to i+1, so its probabilities belong to
					// network i+1, and n networks give n-1 periods.
					for(int i = 0; i<networkCount-1; i++){
						double[][] oldOrdered =  new double[probs[i].length][probs[i][0].length];
						Network net= nc.getNetwork(i+1); // skip first network as it has no probabilities
						// probs is indexed in Siena id order, so rows and columns move to the
						// position the ID attribute gives each node. For example, if the node with
						// Siena index 0 sits at position 4, row 0 of probs becomes row 4 of
						// oldOrdered.
						Node[] nodesNet = DataTransmitter.getNodesSortedBySienaId(net);
						IDAttribute id = net.getNodeAttributeManager().getIDAttribute();
						for(int j=0; j < nodesNet.length; j++){
							for(int k = 0; k < nodesNet.length; k++){
								oldOrdered[id.getPosition(nodesNet[j])][id.getPosition(nodesNet[k])]=probs[i][j][k];
							}
						}
						
						// Each pass creates a new attribute named tie probability on that network
						// and fills it with the reordered matrix.
						net.getDyadAttributeManager().createAttribute("tie probability", AttributeStructure.AttributeType.Decimal).set(oldOrdered);
					
					}
				}catch(REXPMismatchException e) {
					throw new SienaDisplayableException("Problems when calculating dyad probabilities", e);
				}
			}else{
				throw new SienaDisplayableException("Not all networks of active network collection do contain the same number of nodes.\nSimulation not possible.");
			}
		}else{
			throw new SienaDisplayableException("Not connected with R.\nCurrent R workspace can not be reloaded.");
		}
	}
	
	private static void simulate(RConnection rCon, String project,  int times, boolean forChains)
			throws REngineException, REXPMismatchException {
		if(forChains){
			// maxlike = TRUE selects maximum-likelihood estimation, n3 sets the number of runs,
			// nsub = 0 runs no estimation subphases, and useStdInits = FALSE keeps the starting
			// values already in the effects object.
			rCon.parseAndEval(SienaConnector.getInstance().getCleanedProjectName()+".chainsmodel <- sienaModelCreate(projname = \""
					+ escapeRString(project)
					+ "\", useStdInits = FALSE, n3 = "
					+ times + ", nsub = 0, maxlike = TRUE)");
			// returnDeps = TRUE makes siena07 keep the simulated dependent variables in the answer
			// object, which is where the sims list comes from.
			String cmd = SienaConnector.getInstance().getCleanedProjectName()+".chainsans"
					+ " <- siena07("
					+ SienaConnector.getInstance().getCleanedProjectName()+".chainsmodel"
					+ ", batch = TRUE, data="+SienaConnector.getInstance().getCleanedProjectName()+""
					+ ".sienaData, effects="+SienaConnector.getInstance().getCleanedProjectName()+".effects, returnDeps=TRUE)";
			rCon.parseAndEval(cmd);
		
		}else{
			// Same settings without maxlike, writing .simmodel and .simans instead of the chains
			// objects.
			rCon.parseAndEval(SienaConnector.getInstance().getCleanedProjectName()+".simmodel <- sienaModelCreate(projname = \""
					+ escapeRString(project)
					+ "\", useStdInits = FALSE, n3 = "
					+ times + ", nsub = 0)");
			String cmd;
			if (Mediator.DEVEL_MODE) {
				cmd = SienaConnector.getInstance().getCleanedProjectName()+".simans"
						+ " <- siena07("
						+ SienaConnector.getInstance().getCleanedProjectName()+".simmodel"
						+ ", batch = TRUE, data="+SienaConnector.getInstance().getCleanedProjectName()+""
						+ ".sienaData, effects="+SienaConnector.getInstance().getCleanedProjectName()+".effects, returnDeps=TRUE)";
			} else {
				cmd = SienaConnector.getInstance().getCleanedProjectName()+".simans"
						+ " <- siena07("
						+ SienaConnector.getInstance().getCleanedProjectName()+".simmodel"
						+ ", batch = TRUE, data="+SienaConnector.getInstance().getCleanedProjectName()+""
						+ ".sienaData, effects="+SienaConnector.getInstance().getCleanedProjectName()+".effects, returnDeps=TRUE)";
			}

			rCon.parseAndEval(cmd);
		}
	}

	/**
	 * Backslashes are doubled first and quotes escaped afterwards, so the backslashes added for
	 * quotes are not doubled again. For example, a"b becomes a\"b inside the R string literal.
	 */
	private static String escapeRString(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
	}

	public static RList getSims(RConnection rCon, String objectName) throws REXPMismatchException, REngineException {
		RList simList;
		// Fetches the whole R answer object and returns its sims element, which holds one entry
		// per simulation run.
		REXP o = rCon.get(objectName, null, true);
		simList = o.asList().at("sims").asList();
		return simList;
	}

	/**
	 * For each period j below networkCount-1, returns the mean simulated tie value of each ordered
	 * pair over all runs, and the last slot of the first dimension stays all zero.
	 */
	public static double[][][] calculateTieProbabilities(RList simList, int times, int networkCount, int nodeCount)throws REXPMismatchException {
		double[][][] probs =null;
		if(simList!=null){
			probs = new double[networkCount][nodeCount][nodeCount];
			for(int i = 0; i<times; i++){
				// Each run is unwrapped through the first element at two nesting levels down to
				// the list of per-period tie matrices.
				RList dataList = simList.at(i).asList().at(0).asList().at(0).asList();
				// accumulate the simulated tie values of each period
				for(int j = 0; j< networkCount-1; j++){
					// Each row is a sparse entry of a 1-based sender, a 1-based receiver and a tie
					// value, which is why 1 is subtracted from both indices.
					double[][] dataNet = dataList.at(j).asDoubleMatrix();
					double[][] sums = new double[nodeCount][nodeCount];
					for(double[] row:dataNet){
						// A pair listed twice keeps its last value, and pairs not listed stay 0.
						sums[(int)row[0]-1][(int)row[1]-1] = row[2]; 
					} 
						
					for(int k = 0; k<nodeCount; k++){
						for(int l = 0; l< nodeCount; l++){
							probs[j][k][l] = probs[j][k][l]+sums[k][l]; 
						}
					}
						
				}
			}
				
			// Dividing the sums by the number of runs gives the mean. For example, with times = 4
			// and a tie of value 1 in 3 runs, the entry becomes 0.75.
			for(int j = 0; j<networkCount-1; j++){
				for(int k = 0; k<nodeCount; k++){
					for(int l = 0; l< nodeCount; l++){
						probs[j][k][l] = probs[j][k][l]/times; 
					}	
				}
			}
		}	
		return probs;
	}
		
	
		
}
