/*
 * Reads influence results of the R simulation object and stores them as attributes on the active
 * collection's networks. For each wave network after the first and each selected effect, it
 * creates a per-node decimal attribute "<effect>_influences" from a row of normedNablaTheta and a
 * network attribute "<effect>_localInfluence" from nablaThetaNorms. R errors are printed, not
 * rethrown, so callers get no failure signal.
 */
package de.caldenia.rSiena.modelfit;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.rSiena.DataTransmitter;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rconsole.RConnectionHandler;

import org.calderio.graphml.h.NodeCursor;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Creates the attributes for influence.
 */
public class EffectsInfluenceAnalyzer{

	/**
	 * creates the attributes for influence based on the results of R.
	 */
	public static void createAttributes(){
		String name = SienaConnector.getInstance().getCleanedProjectName()+ ".simans";
		RConnection c = RConnectionHandler.getRConnection();
		String[] effectgroups = SienaConnector.getInstance().getEffectsWrapper().getShortNamesOfSelectedEffects();
		NetworkSet networkset = SienaConnector.getInstance().getActiveNetworkCollection();
		int waves = networkset.getNetworkCount();
		
		
		try {
			int neffe = c.eval("length(" + name + "$theta)").asInteger();
			// Selected effects are the trailing R effects: with 10 entries in theta and 3 selected
			// names, first is 7 and j runs 7..9, mapped to names 0..2.
			int first = neffe-effectgroups.length;
			
			double[][] normedNablaTheta = c.eval(name + "$normedNablaTheta" ).asDoubleMatrix();
			double[] globalInf = c.eval(name + "$nablaThetaNorms" ).asDoubles();
			
			// Starts at network 1, so the first wave gets no attributes; with fewer than two
			// networks nothing is created.
			for(int i=0; i<waves-1; i++){
				Network m = networkset.getNetwork(i+1);
				
				for(int j=first; j<neffe; j++){
					AttributeInterface attribute = (AttributeInterface)
							m.getNodeAttributeManager().createAttribute(effectgroups[j-first]+ "_influences", AttributeStructure.AttributeType.Decimal);
					NetworkAttribute localInfluence = 
							m.getNetworkAttributeManager().createAttribute(effectgroups[j-first] + "_localInfluence", AttributeStructure.AttributeType.Decimal);
					localInfluence.set(globalInf[j]); 
	
					NodeCursor nodeCursor = m.getGraph2D().nodes();
					while(nodeCursor.ok()){ 
						// Rows of normedNablaTheta are R effect indices and columns are Siena
						// actor ids, so the id mapping, not cursor order, picks each node's value.
						int n = DataTransmitter.getSienaId(m, nodeCursor.node());
						attribute.setDouble(nodeCursor.node(), normedNablaTheta[j][n]);
						nodeCursor.next();
					}
				}
			}
			
		} 
		catch (RserveException e1) {
			e1.printStackTrace();
		} 
		catch (REXPMismatchException e1) {
			e1.printStackTrace();
		}
	}
	
}
