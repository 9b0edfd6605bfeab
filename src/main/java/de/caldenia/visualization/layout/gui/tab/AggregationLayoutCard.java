/*
 * Card for an AggregationGraphLayouter with a single option, shown only in development mode, that
 * chooses how aggregation weights are computed.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.visualization.layout.stress.dynamic.AggregationGraphLayouter;

public class AggregationLayoutCard<T extends AggregationGraphLayouter> extends CollectionLayoutCard<T> {

  //vars for the drop down menu for the aggregation weights:
  private static final String AGG_WEIGHT_MEAN =       "mean"; 
  private static final String AGG_WEIGHT_MEAN_AND_VARIANCE =  "mean + var";
  private static final String AGG_WEIGHT =           "weighting (aggregation)";
  private static final String[] AGG_WEIGHT_TYPES = { AGG_WEIGHT_MEAN_AND_VARIANCE, AGG_WEIGHT_MEAN};
 
  private DropdownOptionItem<String> aggWeightBox;
  
	
  public AggregationLayoutCard(String name, Mediator mediator, T algorithm) {
    super(name, mediator, algorithm);
  }
  
  /**
   * Requires initializePanel to have created aggWeightBox first. Any value other than "mean + var"
   * maps to MEAN.
   */
  public void setParameters() {
  	//set the parameters of the Layouter according to the GUI, extend for your specific needs
  	if(aggWeightBox.getValue().equals(AGG_WEIGHT_MEAN_AND_VARIANCE)) {
  		algorithm.setAggWeightOption(AggregationGraphLayouter.AGG_WEIGHT_OPTION.MEAN_AND_VARIANCE);
  	}
  	else {
  		algorithm.setAggWeightOption(AggregationGraphLayouter.AGG_WEIGHT_OPTION.MEAN);
  	}
  }
  
  
  @Override
  protected void initializePanel() {
  	// The box is created even when it is not shown, so setParameters can always read its value.
  	aggWeightBox = new DropdownOptionItem<String>(AGG_WEIGHT_TYPES);
  	
  	
  	if(Mediator.DEVEL_MODE) {
  	  addOptionItem(aggWeightBox, AGG_WEIGHT);
  	}
  	
  }
  
  public String getURL() {
  	return "Dynamic_layout";
  	
  }
    
}
