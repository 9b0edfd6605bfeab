/*
 * Renders, per selected effect, a new copy of the active network where node size and colour show
 * each actor's influence on that effect. The colour value is influence times the network's local
 * influence over the effect's standard error, capped at plus or minus 3. Size uses the raw
 * influence. The gray threshold here is 0.5, so scaled magnitudes up to that point stay
 * uncoloured.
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

public class InfluenceAndFitVisualizer {

	public static void visualizeInfluenceAndFit() throws REXPMismatchException, RserveException {
		RConnection c = RConnectionHandler.getRConnection();
		String name = SienaConnector.getInstance().getCleanedProjectName()+ ".simans";
		String[] effectgroups = SienaConnector.getInstance().getEffectsWrapper().getShortNamesOfSelectedEffects();
		SienaConnector.getInstance().getActiveNetworkCollection();

		// One standard error per R effect; the selected effects are the trailing ones.
		double covs[] = c.eval("sqrt(diag(" + name + "$covtheta))").asDoubles();
		// Example: 15 standard errors and 5 selected names give offset 10, so name i pairs with
		// covs[10 + i].
		int covOffset = covs.length - effectgroups.length;
		
		Network active = Mediator.getInstance().getActiveNetwork();
		double sizeparameter = (double) active.nodeCount()/2;
		double minSize = 5;
		double localInfParameter = 800.;
		// Scaled magnitudes below 0.5 become light gray, and 0.5 is also where the colour ramp
		// starts.
		double opacity = 0.5;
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
					nodevalues.setDouble(n, Math.min((nodeattribute.getDouble(n)* localInfluence) / covs[covOffset + i], highInfluence));
				}
				else if(nodeattribute.getDouble(n)<0){
					// Negative values are floored at -3, mirroring the cap above; exact zeros map
					// to 0 and are drawn gray.
					nodevalues.setDouble(n, Math.max((nodeattribute.getDouble(n)* localInfluence)/ covs[covOffset + i], -1*(highInfluence)));
				}
				else{
					nodevalues.setDouble(n, 0.);
				}
				
				// Example: 40 nodes give sizeparameter 20, and influence 0.02 gives 5 + sqrt(800 *
				// 0.02 * 20) = 5 + sqrt(320), about 22.9.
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
	 * Example with threshold 0.5: value -1.75 gives percent (1.75 - 0.5) / 2.5 = 0.5, blending
	 * (255,0,0) and (255,204,204) into (255,102,102). A value of 3 gives percent 1 and pure red or
	 * blue.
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
