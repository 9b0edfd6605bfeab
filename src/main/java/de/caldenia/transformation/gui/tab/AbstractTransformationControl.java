/*
 * Common base for transformation task cards: it holds the algorithm instance, reports the copy
 * default given at construction, and runs the card by calling the algorithm's doTransformation
 * with the card name. prepare clears the network's visualization background drawables before the
 * run, and cleanup fits the window content before the superclass cleanup.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.transformation.TransformationAlgorithm;

/**
 * Abstract superclass of all task cards related to the
 * transformation package.
 *
 */
public abstract class AbstractTransformationControl <T extends TransformationAlgorithm> extends AbstractAlgorithmTaskCard{

  private final boolean workOnCopyDefault;
  protected final T algo;
  
  public AbstractTransformationControl(String cardName, Mediator mediator, T algo, boolean workOnCopyDefault) {
		super(cardName, mediator);
		this.workOnCopyDefault=workOnCopyDefault;
		this.algo=algo;
	}

  
  public String getApplyText() {
	  return "transform";
  }
  
  public final void runAlgorithm(Network network) {
	
	algo.doTransformation(network, getCardName());
  }

  public void prepare(Network net){
	  super.prepare(net);
	  net.removeAllVisualizationBGDrawables(true, false);
  }
  
  
  public void cleanup(Network net){
	  // The mediator may have no window, in which case fitting the content is skipped.
	  if(mediator.getWindow()!=null){
		  mediator.getWindow().doFitContent();
	  }
	  super.cleanup(net);
  }
  
  
  public boolean workOnCopyDefault() {
	  return workOnCopyDefault;
  }
}
