/*
 * Task card for AirpressureTransformation with a single node-weight combo box; the chosen weight
 * attribute is resolved against the network and handed to the algorithm as the node weight.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.NodeAttributeComboBox;
import de.caldenia.transformation.AirpressureTransformation;

public class AirpressureControl extends AbstractTransformationControl<AirpressureTransformation>{

  private NodeAttributeComboBox weightBox;
  
  public AirpressureControl(String cardName, Mediator mediator,
      AirpressureTransformation algo,boolean workOnCopyDefault) {
    super(cardName,mediator,algo,workOnCopyDefault);
  }

  
  protected void setParameters(Network network){
    // The box's value is resolved for the given network and cast to AttributeInterface before it
    // is set.
    algo.setNodeWeight((AttributeInterface)weightBox.getValue().getAttribute(network));
  }
  
  @Override
  protected void initializePanel() {
    this.weightBox=CollectionComboBoxFactory.getNodeWeightComboBox();
    addOptionItem(weightBox, "node weight");
  }  

}
