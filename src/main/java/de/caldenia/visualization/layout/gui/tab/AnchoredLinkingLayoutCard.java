/*
 * Card for an AnchoredLinkingLayouter: initializePanel builds the option items and setParameters
 * copies their values into the layouter, so initializePanel must run first. Stability, the
 * anchor/link ratio, the initialization mode, the linking type and the reference network are
 * always shown. The remaining items are created in every mode but added only in development mode,
 * so setParameters reads the ones it uses even when they are hidden. Each dropdown string is
 * mapped to the matching layouter enum by string comparison.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.FactorOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.visualization.layout.stress.dynamic.AnchoredLinkingLayouter;
import de.caldenia.visualization.layout.stress.dynamic.CollectionLayouter;
import de.caldenia.visualization.layout.stress.dynamic.LinkingLayouter;

import org.apache.log4j.Logger;

public class AnchoredLinkingLayoutCard<T extends AnchoredLinkingLayouter> extends
		CollectionLayoutCard<T> {
	
	private static final Logger logger = Logger.getLogger(AnchoredLinkingLayoutCard.class);
	
  private static final String LINK_CONSTANT =  "constant";
  private static final String LINK_GAUSSIAN =  "gaussian";
  private static final String LINK_1WINDOW = "1-window";
  private static final String[] LINKING_TYPES = {LINK_1WINDOW, LINK_GAUSSIAN, LINK_CONSTANT };
  
  private static final String LINKING_TYPE_LABEL = "<html>linking type</html>";
  private static final String LINKING_VARIANCE_LABEL = "variance";
  private static final String LINKING_SHIFT_LABEL = "shift";
  
  private static final String DO_INIT_ONLY = "<html>only initialize</html>";
   
  
  
  private static final String  AGGREGATION = "aggregation";              // vars for the drop down menu for the initialization:
  private static final String  REGSTRESS = "regular stress";    
  private static final String  REFERENCE = "reference";
  private static final String  [] REFERENCE_TYPES_INIT = { AGGREGATION,REGSTRESS,REFERENCE};
  private static final String  INIT_BY_LABEL = "initialize by";
  
  private static final String  STABILITY = "stability";
  private static final double STABILITY_VALUE = 0.3;
  
  private static final String ANCHOR_LINK_STABILITY = "anchor/link stability ratio";
  private static final double ANCHOR_LINK_STABILITY_VALUE = 0.5;
  
  
  private DropdownOptionItem<String> initByBox;
  private DropdownOptionItem<String> linkTypeBox;
  private MultipleLimitDoubleOptionItem linkingVarianceField;
  private MultipleLimitDoubleOptionItem linkingShiftField;
  
  private FactorOptionItem stability;
  private FactorOptionItem anchor_link_stability;
  
  private BooleanOptionItem onlyInitializationBox;
  

  //another ComboBox for the anchoring weights:
  private static final String WEIGHT_SUM = "sum";
  private static final String WEIGHT_MEAN = "mean";
  private static final String WEIGHT_MAX = "max";
  
  //options for the initialization of the first network
  private static final String CONSECUTIVE = "consecutive";
  private static final String AS_IS = "as is";
  
  //another ComboBox for the linking weights
  private static final String AGG_WEIGHT_LOCAL = "local";
  private static final String AGG_WEIGHT_MEAN = "mean";

  //vars for the aggregation ComboBox:
  private static final String ANCHOR_TO_LABEL = "anchor to";
  private static final String REFERENCE_NETWORK = "reference network";
  private static final String [] REFERENCE_TYPES_ANCHOR = {AGGREGATION,REFERENCE};
  private static final String [] INIT_FIRST_BY_TYPES = {AS_IS,AGGREGATION,REGSTRESS};
  private DropdownOptionItem<String> initFirstBox;

  //vars for the linking ComboBox:
  private static final String AGG_WEIGHT = "weighting (aggregation graph)";
  private static final String [] AGG_WEIGHT_TYPES = {AGG_WEIGHT_MEAN, AGG_WEIGHT_LOCAL};
  
  
  private static final String WEIGHT_OPTION = "anchor weights";
  private static final String [] WEIGHT_OPTIONS = {WEIGHT_MAX, WEIGHT_MEAN, WEIGHT_SUM};
  
  private DropdownOptionItem<String> anchorWeightBox;
  private DropdownOptionItem<String> aggWeightBox;
  
  /**
   * An inner-class option item, so its combo box and deserializer use this card's mediator and
   * active collection.
   */
  private AbstractCollectionTaskCard<T>.ReferenceNetworkOptionItem referenceNetworkBox;
  
  

  
  
	
	public AnchoredLinkingLayoutCard(String name, Mediator mediator, T algorithm) {
		super(name, mediator, algorithm);
		
		
	}


	@Override
	public void setParameters() {
	  	
		algorithm.setStability(stability.getValue());
		algorithm.setAnchorLinkStability(anchor_link_stability.getValue());
		
    setInitByType();
    setLinkingType();
		
    algorithm.setGaussianVariance(linkingVarianceField.getValue());
    algorithm.setGaussianShift(linkingShiftField.getValue());
    algorithm.setDoInitializationOnly(onlyInitializationBox.getValue());
 
		setAnchorWeightType();
		
		// The reference network is passed whatever initialization mode is selected.
		Network ref = referenceNetworkBox.getValue();
		algorithm.setReferenceNetwork(ref);
		
	}
	
	/**
	 * Only the three REFERENCE_TYPES_INIT strings are mapped; any other value leaves the
	 * layouter's current initialization unchanged.
	 */
	private void setInitByType() {
    if (initByBox.getValue().equals(AGGREGATION)) {
      algorithm.setInitialzeBy(CollectionLayouter.INITIALIZE_BY_OPTION.AGGREGATE);
    } else if (initByBox.getValue().equals(REGSTRESS)) {
      algorithm.setInitialzeBy(CollectionLayouter.INITIALIZE_BY_OPTION.REGSTRESS);
    }
    else if (initByBox.getValue().equals(REFERENCE)) {
      algorithm.setInitialzeBy(CollectionLayouter.INITIALIZE_BY_OPTION.REFERENCE);
    }
	  
	}

  /**
   * Maps the anchor-weight string to MAX, MEAN or SUM. There is no default branch, so an unmatched
   * value changes nothing.
   */
  private void setAnchorWeightType() {
  	String anchorWeight = anchorWeightBox.getValue();
  	if(anchorWeight.equals(WEIGHT_MAX)) {
    	algorithm.setAnchorWeightType(CollectionLayouter.ANCHORING_WEIGHT_TYPE.MAX);
    }
    else if(anchorWeight.equals(WEIGHT_MEAN)) {
    	algorithm.setAnchorWeightType(CollectionLayouter.ANCHORING_WEIGHT_TYPE.MEAN);
    }
    else if(anchorWeight.equals(WEIGHT_SUM)) {
    	algorithm.setAnchorWeightType(CollectionLayouter.ANCHORING_WEIGHT_TYPE.SUM);
    }
  	
  }
  
  /**
   * Maps the linking dropdown, with "1-window" going to WINDOW1; any other string changes nothing.
   */
  private void setLinkingType() {
  	String linking = linkTypeBox.getValue();
  	if(linking.equals(LINK_1WINDOW)) {
  		algorithm.setLinkingType(LinkingLayouter.LINKING_TYPE.WINDOW1);
  	}
  	else if(linking.equals(LINK_GAUSSIAN)) {
  		algorithm.setLinkingType(LinkingLayouter.LINKING_TYPE.GAUSSIAN);
  	}
  	else if(linking.equals(LINK_CONSTANT)) {
  		algorithm.setLinkingType(LinkingLayouter.LINKING_TYPE.CONSTANT);
  	}
  	
  }


@Override
	protected void initializePanel() {
		
    
	  stability = new FactorOptionItem(STABILITY_VALUE);
	  this.addOptionItem(stability, STABILITY);
	  anchor_link_stability = new FactorOptionItem(ANCHOR_LINK_STABILITY_VALUE);
	  this.addOptionItem(anchor_link_stability, ANCHOR_LINK_STABILITY);

	  //add box to choose the type of initialization:
    initByBox = new DropdownOptionItem<String>(REFERENCE_TYPES_INIT);
    addOptionItem(initByBox, INIT_BY_LABEL);
    
		linkTypeBox = new DropdownOptionItem<String>(LINKING_TYPES);
		addOptionItem(linkTypeBox, LINKING_TYPE_LABEL);
		
		// Created with this card as the enclosing instance, which ties the item to this card's
		// mediator.
		referenceNetworkBox = new AbstractCollectionTaskCard.ReferenceNetworkOptionItem();
		this.addOptionItem(referenceNetworkBox, REFERENCE_NETWORK);
	
		linkingVarianceField = new MultipleLimitDoubleOptionItem(
				1d,
				0d, 
				Double.POSITIVE_INFINITY,
				0d, 
				10d, 
				0.1d, 
				1d);
		
		linkingShiftField = new MultipleLimitDoubleOptionItem(
      0d,
      Double.NEGATIVE_INFINITY,
      Double.POSITIVE_INFINITY,
      -10d, 
      10d, 
      0.1d, 
      1d);
        
    onlyInitializationBox = new BooleanOptionItem();
		
		//drop down menu for the initialization of the first network
		initFirstBox = new DropdownOptionItem<String>(INIT_FIRST_BY_TYPES);
		anchorWeightBox = new DropdownOptionItem<String>(WEIGHT_OPTIONS);
			
		// Items added here are not shown outside development mode, yet setParameters still passes
		// the current values of the ones it reads.
		if(Mediator.DEVEL_MODE) {
		  addOptionItem(onlyInitializationBox, DO_INIT_ONLY);
      addOptionItem(linkingVarianceField,LINKING_VARIANCE_LABEL);
      addOptionItem(linkingShiftField,LINKING_SHIFT_LABEL);
      addOptionItem(initFirstBox,"first network initialization");
      addOptionItem(anchorWeightBox,WEIGHT_OPTION);
		}
		
    
    // Initialization defaults to the reference network. It is set after all items exist.
    initByBox.setValue(REFERENCE);
    this.affectsOthers(initByBox);
	}

}
