package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.centrality.BetaCentrality;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.gui.util.EdgeAttributeComboBox;

/**
 * Card for BetaCentrality that offers the modes EIGEN, NODES and MANUAL, a manual beta slider,
 * directed and weighted flags, and an edge weight attribute. toggleOptionItemsEnabled enables the
 * slider only for MANUAL and the weight box only while weighted is checked, and rebuilds the
 * result name from these choices. setParameters passes the same choices to the algorithm.
 */
public class BetaCentralityControl extends CentralityControl<BetaCentrality> {

  public BetaCentralityControl(String title, Mediator mediator,
      BetaCentrality algo) {
    super(title, mediator, algo);
  }

  // the following constants are used in toggleOptionitems to set the name of
  // the attribut properly.

  private final String BETA   = "beta value ";
  /**
   * Suffixes appended to the result name; toggleOptionItemsEnabled adds them with contains and
   * strips them with replace.
   */
  private final String DIRECT = " dir";
  private final String WEIGHT = " weigh";

  // gui-elements
  private BooleanOptionItem directedBox;
  private BooleanOptionItem weightedBox;
  private DropdownOptionItem<BetaCentrality.betaValue> chooseBValue;
  private EdgeAttributeComboBox edgeWeight;
  private MultipleLimitDoubleOptionItem betaSlider;
  
  @Override
  public void initializePanel() {
    super.initializePanel();

    // setup the beta slider
    chooseBValue = new DropdownOptionItem<BetaCentrality.betaValue>(new BetaCentrality.betaValue[] {
      BetaCentrality.betaValue.EIGEN, BetaCentrality.betaValue.NODES, BetaCentrality.betaValue.MANUAL});
    this.affectsOthers(chooseBValue);

    // Slider starts at 0.0 with infinite limits on both sides.
    betaSlider = new MultipleLimitDoubleOptionItem(0.0,
        Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
        Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.001, 0.5);
    this.affectsOthers(betaSlider);

    // init checkboxes.
    directedBox = new BooleanOptionItem();
    this.affectsOthers(directedBox);
    weightedBox = new BooleanOptionItem();
    this.affectsOthers(weightedBox);

    this.addOptionItem(chooseBValue,"beta value");
    this.addOptionItem(betaSlider,"value");
    this.addOptionItem(directedBox,"directed graph");
    this.addOptionItem(weightedBox,"weighted graph");

    // Enabled only while the weighted box is checked; see toggleOptionItemsEnabled.
    edgeWeight = new EdgeAttributeComboBox(false, AttributeStructure.AttributeCategory.Number);
    this.addOptionItem(edgeWeight,"link weight");
  }

  @SuppressWarnings("unchecked")
  @Override
  public void setParameters(Network workingNetwork) {
    super.setParameters(workingNetwork);

    // EIGEN and NODES pass 0.0, so the slider is read only for MANUAL. The manual value is rounded
    // to three decimals: 0.12345 becomes round(123.45) = 123, then 123 / 1000 = 0.123. The double
    // cast keeps the division from being integer division.
    if(chooseBValue.getValue() == BetaCentrality.betaValue.EIGEN ) {
      getAlgo().setBeta(BetaCentrality.betaValue.EIGEN,0.0);
    } else if(chooseBValue.getValue() == BetaCentrality.betaValue.NODES) {
      getAlgo().setBeta(BetaCentrality.betaValue.NODES, 0.0);
    } else {
      getAlgo().setBeta(BetaCentrality.betaValue.MANUAL, (double) Math.round(betaSlider.getValue()*1000)/1000);
    }
    getAlgo().setDirected(directedBox.getValue());
    // Unweighted passes null as the edge weight; otherwise the selected attribute is resolved on
    // the working network.
    if (weightedBox.getValue()) {
      getAlgo().setEdgeWeight(
          (AttributeInterface) edgeWeight.getValue().getAttribute(workingNetwork));
    } else {
      getAlgo().setEdgeWeight((AttributeInterface) null);
    }
  }

  @Override
  protected void toggleOptionItemsEnabled() {
    // The name is rebuilt from scratch on every call. For example, MANUAL at 0.25 with directed
    // and weighted checked gives "beta value 0.25 dir weigh". This replaces any name the user
    // typed.
    String name = "";

    if(chooseBValue.getValue() == BetaCentrality.betaValue.EIGEN ) {
      betaSlider.setEnabled(false);
      name = BETA + "eigenval";
    } else if(chooseBValue.getValue() == BetaCentrality.betaValue.NODES) {
      betaSlider.setEnabled(false);
      name = BETA + "#nodes";
    } else {
      betaSlider.setEnabled(true);
      name = BETA + ((double) Math.round(betaSlider.getValue()*1000)/1000);
    }

    if(!directedBox.getValue()) {
      name = name.replace(DIRECT, "");
    } else if (directedBox.getValue() && ! name.contains(DIRECT)) {
      name = name + DIRECT;
    }

    if (!weightedBox.getValue()){
      name = name.replace(WEIGHT, "");
    } else if (weightedBox.getValue()  && ! name.contains(WEIGHT)){
     name = name+WEIGHT;
    }
    
    if(weightedBox.getValue()) {
      edgeWeight.setEnabled(true);
    } else {
      edgeWeight.setEnabled(false);
    }

    this.setTargetAttributeName(name);
    super.toggleOptionItemsEnabled();
  }

}
