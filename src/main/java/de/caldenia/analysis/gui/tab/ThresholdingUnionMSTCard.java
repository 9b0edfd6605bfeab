/*
 * Builds the option panel for a threshold-based sparsification with an optional
 * maximum-spanning-tree union, and copies the chosen options into the algorithm before each run.
 * The panel offers a link weight, a threshold mode and one input per mode. The mode dropdown is
 * registered as affecting other items, and toggleOptionItemsEnabled enables only the input that
 * belongs to the selected mode. setParameters passes every input to the algorithm or its
 * sparsifier whatever the mode, so disabled inputs still carry their last value.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.sparsification.ThresholdingUnionMST;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.tabs.option.PercentageOptionItem;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;

/**
 * GUI for {@link ThresholdingUnionMST}.
 */
public class ThresholdingUnionMSTCard extends
    AbstractAnalysisControl<ThresholdingUnionMST> {

  /**
   * The selectable threshold types with their labels.
   */
  public static enum ThresholdTypeExt {
    /**
     * The constant order fixes the order of the dropdown entries, because the panel passes
     * values() to the dropdown.
     */
    Percentage, Manual, Bins;

    @Override
    public String toString() {
      // Returns the lower-case label shown for each mode; none of the three constants reaches the
      // throw after the switch.
      switch (this) {
      case Manual:
        return "manual";
      case Percentage:
        return "percentage";
      case Bins:
        return "bins";
      }
      throw new IllegalArgumentException();
    }
  }

  
  EdgeAttributeComboBox mEdgeWeight;
  DropdownOptionItem<ThresholdTypeExt> thresholdType;
  BooleanOptionItem keepConnectivity;
  DoubleOptionItem mThresholdValue;
  IntegerOptionItem mNumBins;
  PercentageOptionItem mPercentEdges;

	/**
	 * Creates a new instance.
	 */
  public ThresholdingUnionMSTCard(String name, Mediator mediator,
      ThresholdingUnionMST algo) {
    super(name, mediator, algo);
  }

  @Override
  protected void initializePanel() {
    // selection of the weight attribute
    mEdgeWeight = CollectionComboBoxFactory.getEdgeWeightComboBox();
    addOptionItem(mEdgeWeight, "link weight");
    // Preset name for the result attribute, which setParameters hands to the algorithm on each
    // run.
    resultAttribute.setValue("backbone");

    addHeading("parameters");
    thresholdType = new DropdownOptionItem<ThresholdTypeExt>(ThresholdTypeExt.values());
    addOptionItem(thresholdType,"threshold");
    affectsOthers(thresholdType);
    // The percentage defaults to 0.2 and is bounded to 0..1; the bin count below defaults to 5
    // with a minimum of 2.
    mPercentEdges = new PercentageOptionItem(0.2,0,1);
    addOptionItem(mPercentEdges,"percentage");
    mThresholdValue = new DoubleOptionItem(0.5,0.1);
    addOptionItem(mThresholdValue,"value", false);
    mNumBins = new IntegerOptionItem(5,2,Integer.MAX_VALUE);
    addOptionItem(mNumBins,"num. bins");
    keepConnectivity = new BooleanOptionItem("maintain");
    keepConnectivity.setToolTip("maintains the connectivity using the union of all maximum spanning trees on the given link weight."); 
    addOptionItem(keepConnectivity,"connectivity");
  }

  @Override
  protected void setParameters(Network network) {
    // The selected weight is resolved against the network being run, so one selection maps to the
    // matching attribute of whichever network is analysed.
    getAlgo().getSparsifyer().setEdgeWeight((AttributeInterface) mEdgeWeight.getValue().getAttribute(network));
    getAlgo().setResultName(resultAttribute.getValue());
    getAlgo().setThresholdType(thresholdType.getValue());
    getAlgo().getSparsifyer().setThresholdValue(mThresholdValue.getValue());
    getAlgo().setNumBins(mNumBins.getValue());
    getAlgo().getSparsifyer().setPercentage(mPercentEdges.getValue());
    getAlgo().getSparsifyer().setKeepConnectivity(keepConnectivity.getValue());
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    // The base class toggling runs first, so the mode-specific settings below are applied after
    // it.
    super.toggleOptionItemsEnabled();
    // Exactly one of the three mode inputs stays enabled; for Bins, only the bin count can be
    // edited, while the threshold value and the percentage are disabled.
    switch (thresholdType.getValue()) {
    case Manual:
        mThresholdValue.setEnabled(true);
        mNumBins.setEnabled(false);
        mPercentEdges.setEnabled(false);
    	break;
    case Percentage:
        mThresholdValue.setEnabled(false);
        mNumBins.setEnabled(false);
        mPercentEdges.setEnabled(true);
		break;
    case Bins:
        mThresholdValue.setEnabled(false);
        mNumBins.setEnabled(true);
        mPercentEdges.setEnabled(false);
    	break;
    default:
    	throw new IllegalArgumentException();
    
    }       
  }
}
