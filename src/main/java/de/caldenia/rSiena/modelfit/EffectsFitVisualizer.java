package de.caldenia.rSiena.modelfit;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.collections.NetworkSet;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.SienaDisplayableException;
import de.caldenia.rconsole.RConnectionHandler;

import java.awt.Color;
import java.awt.Rectangle;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;

/**
 * takes the attributes created by the EffectsFitAnalyzer and visualizes them
 * in a reasonalbe way on top of the observed networks
 * 
 *
 */
public class EffectsFitVisualizer {

  
  /**
   * creates for each wave and for each effect, for which a viable diffs value could be computed
   * an own network to which attributes from both models and the fit are transferred. 
   * this networks are of the same type of the original networks 
   * and are displayed upon the observed networks (but are also available in the networkset...)
   * the attributes should be reasonable to visualize fitness graphically
   * // TODO: shouldn't we make all fits "scores"?? for differnt effects stats we have different scales, then we would not worry....
   * 
   */
  public static void visualizeEffetcsFit() throws SienaDisplayableException {
    RConnection c = RConnectionHandler.getRConnection();
    String siansName = SienaConnector.getInstance().getCleanedProjectName()+ ".simans";
    String[] shortNamesOfSelectedEffects = SienaConnector.getInstance().getEffectsWrapper().getShortNamesOfSelectedEffects();
    NetworkSet ns = SienaConnector.getInstance().getActiveNetworkCollection();
    try {
      // Starts at 1 because EffectsFitAnalyzer stores its results only on networks from index 1;
      // network 0 ends no wave.
      for (int i = 1; i < ns.getNetworkCount(); i++) {
        Network n = ns.getNetwork(i);
        
        //TODO: instead of this expression, work with the siena object!!! and create some of those accessor functions, then safe nasty adaptions
        // swtich to matrices in R, instead of vectors, so we can easily multiply it.
        //      and control - is this a really exact estimate (we work already with a limited number of simulations in siena and 
        //     we do not use the tstat from the output object of siena anymore do we?)        
        double[] sienagofStat = c.parseAndEval("colSums("+siansName+"$sf)/("+siansName+"$n3*"+siansName+"$tstat)").asDoubles();
        double[] tstat = c.parseAndEval(siansName+"$tstat").asDoubles();
        double[] gofStat = c.parseAndEval("colSums("+siansName+"$sf)/"+siansName+"$n3").asDoubles();

        //here need a more intelligent method:
        //TODO: write a network for each effect (distingus them somehow), create an attribute with the stat of the complete effect... 
        //      color, size of size the actors, color of their label in two directions....
        double baseSize = 5.0;
        double sizeFactor = 800.0;
        double threshold = 1.0;
        // threshold and capTstat set the color ramp in getNodeColor; node values are clamped to
        // plus or minus capTstat before they reach it.
        double capTstat = 3; //the node will only become more blue for tstats up to 3
        for(int effect = 0; effect < shortNamesOfSelectedEffects.length; effect++)
        {
          String currentEffectName = shortNamesOfSelectedEffects[effect];
          

          //create a new network for the current effect.
          Network newNetwork = n.createCopy();
          
          //test to set names of copied networks, for now just setting a name to the copy
          NetworkBundle originalBundle = Mediator.getInstance().getBundle(n);
          NetworkBundle bundle = Mediator.getInstance().getBundle(newNetwork);
          newNetwork.getGraph2D().fitGraph2DView();

          String originalName = originalBundle.getNetworkName();
          // The name up to its first dot; "wave2.graphml" with effect "density" becomes
          // "wave2_density".
          String splitName = originalName.split("\\.")[0];

          bundle.setTemporaryName(splitName + "_" + currentEffectName);

          // we set the node size to the fraction of the mean tstat of the whole stat
          double mult = newNetwork.nodeCount() / (1.0);

          
          // set attributes for global stats:

          newNetwork.getNetworkAttributeManager().createAttribute(currentEffectName+"_globalStandardDeviation",AttributeStructure.AttributeType.Decimal).set(sienagofStat[effect]);
          newNetwork.getNetworkAttributeManager().createAttribute(currentEffectName+"_globalTStatistic",AttributeStructure.AttributeType.Decimal).set(tstat[effect]);
          newNetwork.getNetworkAttributeManager().createAttribute(currentEffectName+"_globalAverageDeviation",AttributeStructure.AttributeType.Decimal).set(gofStat[effect]);

          // for visualization we set the fit to the sign of the size:
          NodeMap nm = newNetwork.getGraph2D().createNodeMap();
          //computation of the average deviation of the model
          // computed within the interface
          // get scaling of diffs, and the tstats
          AttributeInterface diffs = (AttributeInterface) newNetwork.getNodeAttributeManager().getAttribute(currentEffectName+"_diffs");
          // Both this and the _diffs lookup above need the copy to carry the attributes made by
          // EffectsFitAnalyzer under these names.
          AttributeInterface tstats = (AttributeInterface) newNetwork.getNodeAttributeManager().getAttribute(currentEffectName+"_tRatios");
          // The stored value is the t-ratio clamped to plus or minus capTstat, with the branch
          // chosen by the sign of the diff; a zero diff gives 0.
          for (NodeCursor it = newNetwork.getGraph2D().nodes(); it.ok(); it.next()) {
            Node currentNode = it.node();
            //set the TSTAT to the diffs sign, i.e. dark blue = overestimated
            if (diffs.getDouble((currentNode)) > 0) nm.setDouble(currentNode, Math.min(tstats.getDouble((currentNode)),capTstat));
            else if (diffs.getDouble((currentNode)) < 0) nm.setDouble(currentNode, Math.max(tstats.getDouble((currentNode)),-1*capTstat));
            else nm.setDouble(currentNode, 0);
            //set size of the node to the size of the diffs of the actor abs
            double currentSize = baseSize + Math.sqrt(sizeFactor*Math.abs(diffs.getDouble((currentNode))/sienagofStat[effect])*mult);
            NodeRealizer currentNodeLayout = newNetwork.getGraph2D().getRealizer(currentNode);
            if (currentNodeLayout instanceof ShapeNodeRealizer) {
              ShapeNodeRealizer currentNodeVisLayout = (ShapeNodeRealizer) currentNodeLayout;
              // ellipse
              currentNodeVisLayout.setShapeType((byte) 2);
            }
            currentNodeLayout.setVisible(true);
            currentNodeLayout.setSize(currentSize, currentSize);
            
            currentNodeLayout.setFillColor(getNodeColor(threshold, capTstat, nm.getDouble(currentNode)));                        
          }

          //create a legend
          createLegend(newNetwork, sienagofStat[effect] / mult, baseSize, sizeFactor, threshold, capTstat);
          
        }
      }
    } catch (REngineException | REXPMismatchException e) {
      throw new SienaDisplayableException(
          "Problem accessing Siena results while visualizing effect fits");
    }

  }

  /**
   * Colors a clamped t value: below threshold in magnitude it is near white; negative blends pink
   * to red, positive light blue to blue, as the magnitude goes from threshold to capTstat. v = 2
   * with 1 and 3 gives (102, 102, 255). Inputs beyond capTstat push a channel out of 0..255, which
   * Color rejects.
   */
  private static Color getNodeColor(double threshold, double capTstat, double double1) {
    if (Math.abs(double1) < threshold) return new Color(240,240,240);
    Color colorEqual, colorUnequal;
    // NaN, e.g. a t-ratio from a zero deviation, fails every comparison here and falls through to
    // grey 204; 0 is already caught above for a positive threshold.
    if (double1 < 0) {colorEqual = new Color(255, 0, 0); colorUnequal = new Color(255,204,204);}
    else if (double1 > 0) {colorEqual = new Color(0, 0, 255); colorUnequal = new Color(204,204,255);}
    else return new Color(204,204,204);
    double ratioBetweenColors = (Math.abs(double1)-threshold)/(capTstat-threshold);
    int red =  (int) (colorEqual.getRed()*ratioBetweenColors + colorUnequal.getRed()*(1-ratioBetweenColors));
    int green = (int) (colorEqual.getGreen()*ratioBetweenColors + colorUnequal.getGreen()*(1-ratioBetweenColors));
    int blue =  (int) (colorEqual.getBlue()*ratioBetweenColors + colorUnequal.getBlue()*(1-ratioBetweenColors));
    return new Color(red,green,blue);
  }

  /**
   * Draws four grey circles of sizes 15, 35, 55 and 75, 100 apart, to the lower right of the
   * graph's bounding box, each with the absolute diff that yields that size written 65 below, then
   * a frame around them. The bounding box is read before any legend node is added.
   */
  private static void createLegend(Network newNetwork, double baseSizeOfAvgDeviation, double baseSize, double sizeFactor, double threshold, double capTstat) {

    Rectangle bb = newNetwork.getGraph2D().getBoundingBox();
    //bottom right
    double startX = bb.x+bb.width +20;
    double startY = bb.y+bb.height + 20;
    Node legendNode = newNetwork.getGraph2D().createNode(startX,startY,15,15, "");
    NodeRealizer nodeLayout = newNetwork.getGraph2D().getRealizer(legendNode);
    if (nodeLayout instanceof ShapeNodeRealizer) {
      ShapeNodeRealizer currentNodeVisLayout = (ShapeNodeRealizer) nodeLayout;
      currentNodeVisLayout.setShapeType((byte) 2);
    }
    nodeLayout.setFillColor(Color.lightGray);
    nodeLayout.getLabel().setVisible(false);
    int fontsize =40;
    double offsetForTextBox = 65;
    // Inverse of the node size formula, rounded to one decimal: (size - baseSize)^2 * value /
    // sizeFactor; with value 4, size 15 gives 100 * 4 / 800 = 0.5 and size 35 gives 4.5.
    double currentTSTatMeasure = Math.round(Math.pow(15-baseSize,2)*baseSizeOfAvgDeviation/sizeFactor*10)/10.0;
    Node legendText = newNetwork.getGraph2D().createNode(startX,startY + offsetForTextBox,fontsize,fontsize, currentTSTatMeasure+ "");
    NodeRealizer labelLayOut = newNetwork.getGraph2D().getRealizer(legendText);
    labelLayOut.getLabel().setFontSize(fontsize);
    labelLayOut.getLabel().setText(currentTSTatMeasure +"");
    // No fill and no outline, so only the label text shows.
    labelLayOut.setFillColor(null);
    labelLayOut.setLineColor(null);
    
    startX+= 100;
    legendNode = newNetwork.getGraph2D().createNode(startX,startY,35,35, "");
    nodeLayout = newNetwork.getGraph2D().getRealizer(legendNode);
    if (nodeLayout instanceof ShapeNodeRealizer) {
      ShapeNodeRealizer currentNodeVisLayout = (ShapeNodeRealizer) nodeLayout;
      currentNodeVisLayout.setShapeType((byte) 2);
    }
    nodeLayout.setFillColor(Color.lightGray);
    nodeLayout.getLabel().setVisible(false);
    currentTSTatMeasure = Math.round(Math.pow(35-baseSize,2)*baseSizeOfAvgDeviation/sizeFactor*10)/10.0;
    legendText = newNetwork.getGraph2D().createNode(startX,startY + offsetForTextBox,fontsize,fontsize, currentTSTatMeasure+ "");
    labelLayOut = newNetwork.getGraph2D().getRealizer(legendText);
    labelLayOut.getLabel().setFontSize(fontsize);
    labelLayOut.getLabel().setText(currentTSTatMeasure +"");
    labelLayOut.setFillColor(null);
    labelLayOut.setLineColor(null);

    startX+= 100;
    legendNode = newNetwork.getGraph2D().createNode(startX,startY,55,55, "");
    nodeLayout = newNetwork.getGraph2D().getRealizer(legendNode);
    if (nodeLayout instanceof ShapeNodeRealizer) {
      ShapeNodeRealizer currentNodeVisLayout = (ShapeNodeRealizer) nodeLayout;
      currentNodeVisLayout.setShapeType((byte) 2);
    }
    nodeLayout.setFillColor(Color.lightGray);
    nodeLayout.getLabel().setVisible(false);
    currentTSTatMeasure = Math.round(Math.pow(55-baseSize,2)*baseSizeOfAvgDeviation/sizeFactor*10)/10.0;
    legendText = newNetwork.getGraph2D().createNode(startX,startY + offsetForTextBox,fontsize,fontsize, currentTSTatMeasure+ "");
    labelLayOut = newNetwork.getGraph2D().getRealizer(legendText);
    labelLayOut.getLabel().setFontSize(fontsize);
    labelLayOut.getLabel().setText(currentTSTatMeasure +"");
    labelLayOut.setFillColor(null);
    labelLayOut.setLineColor(null);

    startX+= 100;
    legendNode = newNetwork.getGraph2D().createNode(startX,startY,75,75, "");
    nodeLayout = newNetwork.getGraph2D().getRealizer(legendNode);
    if (nodeLayout instanceof ShapeNodeRealizer) {
      ShapeNodeRealizer currentNodeVisLayout = (ShapeNodeRealizer) nodeLayout;
      currentNodeVisLayout.setShapeType((byte) 2);
    }
    nodeLayout.setFillColor(Color.lightGray);
    nodeLayout.getLabel().setVisible(false);
    currentTSTatMeasure = Math.round(Math.pow(75-baseSize,2)*baseSizeOfAvgDeviation/sizeFactor*10)/10.0;
    legendText = newNetwork.getGraph2D().createNode(startX,startY + offsetForTextBox,fontsize,fontsize, currentTSTatMeasure+ "");
    labelLayOut = newNetwork.getGraph2D().getRealizer(legendText);
    labelLayOut.getLabel().setFontSize(fontsize);
    labelLayOut.getLabel().setText(currentTSTatMeasure +"");
    labelLayOut.setFillColor(null);
    labelLayOut.setLineColor(null);


    //now a legend framing the box with midpoint in the middle of the box and the boxes scales to a fixed width
    legendNode = newNetwork.getGraph2D().createNode(startX - 150,startY + 25,400,150, "");
         nodeLayout = newNetwork.getGraph2D().getRealizer(legendNode);
         
    
         nodeLayout.setFillColor(null);
         nodeLayout.getLabel().setVisible(false);
         nodeLayout.setLineColor(Color.darkGray);
         // The frame gets a new ct built from its realizer, with shape type 0 instead of the
         // circles' 2.
         ShapeNodeRealizer ctnode = new ShapeNodeRealizer(nodeLayout);
         ctnode.setShapeType((byte) 0);
         newNetwork.getGraph2D().setRealizer(legendNode, ctnode);
    
  }

 
}
