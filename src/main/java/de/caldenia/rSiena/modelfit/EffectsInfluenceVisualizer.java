/*
 * Draws one new copy of the active network per selected effect, turning the analyzer's influence
 * attributes into node size and colour. Each node's influence is multiplied by the network-level
 * local influence, divided by the effect's standard error from covtheta, and clamped to plus or
 * minus highInfluence; that value picks the colour. Node size grows with the square root of the
 * raw influence. Both attributes are looked up by name on each copy.
 */
package de.caldenia.rSiena.modelfit;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rconsole.RConnectionHandler;

import java.awt.Color;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;

public class EffectsInfluenceVisualizer {


	public static void visualizeEffetcsInfluence() throws REXPMismatchException, RserveException {
		RConnection c = RConnectionHandler.getRConnection();
		String name = SienaConnector.getInstance().getCleanedProjectName()+ ".simans";
		String[] effectgroups = SienaConnector.getInstance().getEffectsWrapper().getShortNamesOfSelectedEffects();
		SienaConnector.getInstance().getActiveNetworkCollection();

		// These are standard errors, one per R effect; the selected effects are the trailing ones.
		double covs[] = c.eval("sqrt(diag(" + name + "$covtheta))").asDoubles();
		// With 12 standard errors and 4 selected effects the offset is 8, so effect i uses covs[8
		// + i].
		int covOffset = covs.length - effectgroups.length;
		
		Network active = Mediator.getInstance().getActiveNetwork();
		double sizeparameter = (double) active.nodeCount()/2;
		double minSize = 5;
		double localInfParameter = 800.;
		// Scaled values whose magnitude is below this threshold are drawn light gray; at or above
		// it the colour is blended.
		double opacity = 0.1;
		double highInfluence = 3.;
		
		
		for(int i=0; i<effectgroups.length; i++){
			String effectName = effectgroups[i];
			
			Network copy = active.createCopy();

			NetworkAttribute attribute = copy.getNetworkAttributeManager().getAttribute(effectName + "_localInfluence");
			double localInfluence = attribute.getDouble();
			
			AttributeInterface nodeattribute = (AttributeInterface) copy.getNodeAttributeManager().getAttribute(effectName + "_influences");
			NodeMap nodevalues = copy.getGraph2D().createNodeMap();
			NodeCursor nodeCursor = copy.getGraph2D().nodes();
			while(nodeCursor.ok()){ 
				Node n = nodeCursor.node();
				if(nodeattribute.getDouble(n)>0){
					// Example: influence 0.2, local influence 0.5 and standard error 0.05 give 0.1
					// / 0.05 = 2, kept because it is below 3; influence 0.4 would give 4 and be
					// capped at 3.
					nodevalues.setDouble(n, Math.min((nodeattribute.getDouble(n)* localInfluence) / covs[covOffset + i], highInfluence));
				}
				else if(nodeattribute.getDouble(n)<0){
					nodevalues.setDouble(n, Math.max((nodeattribute.getDouble(n)* localInfluence)/ covs[covOffset + i], -1*(highInfluence)));
				}
				else{
					nodevalues.setDouble(n, 0.);
				}
				
				// Example: 20 nodes give sizeparameter 10, and influence 0.05 gives 5 + sqrt(800 *
				// 0.05 * 10) = 25. Zero influence keeps the minimum size 5.
				double size = minSize + Math.sqrt(localInfParameter * Math.abs(nodeattribute.getDouble(n)) * sizeparameter);
				
				NodeRealizer nodelayout = copy.getGraph2D().getRealizer(n);
				if (nodelayout instanceof ShapeNodeRealizer) {
					// ellipse shape
					((ShapeNodeRealizer) nodelayout).setShapeType((byte) 2);
				}
				nodelayout.setVisible(true);
				nodelayout.setSize(size, size);
				nodelayout.setFillColor(getNodeColor(opacity, highInfluence, nodevalues.getDouble(n)));
				nodeCursor.next();
			}
		}

	}

	/**
	 * Blends from a pale tint at the threshold to full red for negative or blue for positive
	 * values at highInfluence. Example with threshold 0.1: value 1.55 gives percent (1.55 - 0.1) /
	 * 2.9 = 0.5, blending (0,0,255) and (204,204,255) into (102,102,255).
	 */
	private static Color getNodeColor(double opacity, double highInfluence, double value) {
		if (Math.abs(value) < opacity)
			return new Color(240,240,240);
		else {
			//Farbe a=100%, Farbe b=0% , x=80% -> y=80%*a+20%*b;
			Color a;
			Color b;
			if(value<0) {
				a = (new Color(255, 0,0));
				b = (new Color(255, 204,204));
			} 
			else if(value>0) {
				a = (new Color(0, 0,255));
				b = (new Color(204, 204,255));
			} 
			else return new Color(204,204,204);
			double percent = (Math.abs(value)-opacity)/(highInfluence-opacity);
			int red = (int) (a.getRed()*(percent)+b.getRed()*(1-percent));
			int green = (int) (a.getGreen()*(percent)+b.getGreen()*(1-percent));
			int blue = (int) (a.getBlue()*(percent)+b.getBlue()*(1-percent));
			return new Color(red, green, blue);
		}
	}
}
