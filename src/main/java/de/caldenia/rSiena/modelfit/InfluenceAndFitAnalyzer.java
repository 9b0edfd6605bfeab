/*
 * Reads normedNablaTheta and nablaThetaNorms from the R simulation object and writes per-node
 * "<effect>_influences" and network-level "<effect>_localInfluence" decimal attributes onto every
 * wave network after the first. Effect names are walked from index 0 and mapped to R indices
 * through first. R errors are only printed.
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

public class InfluenceAndFitAnalyzer {

	
	public static void createAttributes(){
		String name = SienaConnector.getInstance().getCleanedProjectName()+ ".simans";
		RConnection c = RConnectionHandler.getRConnection();
		String[] effectgroups = SienaConnector.getInstance().getEffectsWrapper().getShortNamesOfSelectedEffects();
		NetworkSet networkset = SienaConnector.getInstance().getActiveNetworkCollection();
		int waves = networkset.getNetworkCount();
		
		
		try {
			int neffe = c.eval("length(" + name + "$theta)").asInteger();
			// Selected effects are the trailing entries of R's theta; this is the R index of
			// the first selected effect.
			int first = neffe-effectgroups.length;
			
			double[][] normedNablaTheta = c.eval(name + "$normedNablaTheta" ).asDoubleMatrix();
			double[] globalInf = c.eval(name + "$nablaThetaNorms" ).asDoubles();
			
			
			// Network 0 is skipped; attributes go on networks 1 to waves-1.
			for(int i=0; i<waves-1; i++){
				Network m = networkset.getNetwork(i+1);

				
				// When there are more names than R effects, first is negative and the leading
				// names are skipped so r never drops below 0. Example: 2 R effects and 3 names
				// give first -1, so j runs 1..2 and r runs 0..1.
				for(int j=Math.max(0, -first); j<effectgroups.length; j++){
					int r = first + j;
					AttributeInterface attribute = (AttributeInterface)
							m.getNodeAttributeManager().createAttribute(effectgroups[j]+ "_influences", AttributeStructure.AttributeType.Decimal);
					NetworkAttribute localInfluence = 
							m.getNetworkAttributeManager().createAttribute(effectgroups[j] + "_localInfluence", AttributeStructure.AttributeType.Decimal);
					// The network-level value comes from nablaThetaNorms at the R index of
					// effect j.
					localInfluence.set(globalInf[r]); 
	
					NodeCursor nodeCursor = m.getGraph2D().nodes();
					while(nodeCursor.ok()){ 
						// Matrix columns are Siena actor ids, so each node looks up its own id
						// rather than relying on cursor order.
						int n = DataTransmitter.getSienaId(m, nodeCursor.node());
						attribute.setDouble(nodeCursor.node(), normedNablaTheta[r][n]);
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
