package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.networkcentrality.WeightedClusteringCoefficient;
import de.caldenia.analysis.networkcentrality.WeightedClusteringCoefficient.Coefficient;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.EdgeAttributeComboBox;

/*
 * Controls the Weighted Clustering Coefficient GUI
 */
public class WeightedClusteringCoefficientControl extends AbstractAnalysisControl<WeightedClusteringCoefficient> {

  protected EdgeAttributeComboBox inWeight;
  private DropdownOptionItem<Coefficient> coefficients;
  private BooleanOptionItem normalise;
  /**
   * Taken from the base class at construction and updated to each generated name, so a later
   * comparison can tell whether the user renamed it.
   */
  private String defaultAttributeName = super.getTargetAttributeName();
  
  /**
   * Controls Weighted Clustering Coefficient GUI.
   * 
   * @param name
   * @param m
   * @param algo
   */
  public WeightedClusteringCoefficientControl(String name, Mediator m,
      WeightedClusteringCoefficient algo) {
    super(name, m, algo);
  }

  @Override
  protected void initializePanel() {
    inWeight = new EdgeAttributeComboBox(true,
      AttributeStructure.AttributeCategory.Number);
    addOptionItem(inWeight,"weights");
    
    normalise = new BooleanOptionItem();
    addOptionItem(normalise,"normalise weights");
    
    // Only these eight coefficient types are offered, in this order.
    coefficients = new DropdownOptionItem<WeightedClusteringCoefficient.Coefficient>(new Coefficient[] 
        {Coefficient.COEFFICIENT, Coefficient.COEFFICIENT_O, Coefficient.COEFFICIENT_B, Coefficient.COEFFICIENT_Z, Coefficient.COEFFICIENT_K, 
        Coefficient.COEFFICIENT_H, Coefficient.COEFFICIENT_L, Coefficient.COEFFICIENT_S}); 
    addOptionItem(coefficients,"coefficient type");
  }

  @Override
  protected void setParameters(Network n) {
    (getAlgo()).setWeight((AttributeInterface) inWeight.getValue().getAttribute(n));
    getAlgo().setCoefficient(coefficients.getValue());
    getAlgo().setNormalised(normalise.getValue());
    // if the default target attribute name was overriden by the user, dont change it here, otherwise do (important for case when changing coefficient)
    if (super.getTargetAttributeName().equals(defaultAttributeName)) {
     defaultAttributeName = "weighted clustering coefficient " + coefficients.getValue().toString();
     super.setTargetAttributeName(defaultAttributeName);
    }
  }

}
