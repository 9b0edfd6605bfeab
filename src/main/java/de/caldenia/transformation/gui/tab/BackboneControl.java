/*
 * Option card for BackboneTransformation: it collects an edge weight, a parametric switch with its
 * min overlap, max ranking and conditioned options, plus identified and layout flags, and copies
 * them all into the algorithm in setParameters. toggleOptionItemsEnabled enables the three
 * parametric options only while the parametric box is checked.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.transformation.BackboneTransformation;

/**
 * User interface for backbone computing.
 *
 */
public class BackboneControl extends AbstractTransformationControl<BackboneTransformation> {

  private EdgeAttributeComboBox weightBox;

  private BooleanOptionItem parameterized;

  private IntegerOptionItem minOverlap;

  private IntegerOptionItem maxRanking;

  private BooleanOptionItem restricted;

  private BooleanOptionItem useEgoAsAlter;

  private BooleanOptionItem doLayout;

  public BackboneControl(String cardName, Mediator mediator,
      BackboneTransformation algo, boolean workOnCopyDefault) {
    super(cardName,mediator, algo, workOnCopyDefault);
  }

  @Override
  public void setParameters(Network net) {

    algo.setMinOverlap(minOverlap.getValue());
    algo.setMaxRanking(maxRanking.getValue());
    algo.setRestricted(restricted.getValue());
    algo.setUseEgoAsAlter(useEgoAsAlter.getValue());
    algo.setParameterized(parameterized.getValue());
    algo.setEdgeWeight((AttributeInterface) weightBox.getValue().getAttribute(net));
    // A ranking counts as provided only when the weight box is not on its uniform value; choosing
    // the uniform weight passes false.
    algo.setRankingProvided(!weightBox.isValueUniform());
    algo.setMediator(mediator);
    algo.setDoLayout(doLayout.getValue());
  }

  @Override
  protected void initializePanel() {
    weightBox = CollectionComboBoxFactory.getEdgeWeightComboBox();
    this.addOptionItem(weightBox,"link strength");
    parameterized = new BooleanOptionItem();
    // Registered as affecting others before the dependent items exist; its own value is set to
    // true only at the end, after minOverlap, maxRanking and restricted have been created.
    this.affectsOthers(parameterized);
    this.addOptionItem(parameterized,"parametric");
    minOverlap = new IntegerOptionItem(5,0,100);
    this.addOptionItem(minOverlap,"min overlap");
    maxRanking = new IntegerOptionItem(10,0,100);
    this.addOptionItem(maxRanking,"max ranking");
    restricted = new BooleanOptionItem();
    restricted.setValue(true);
    this.addOptionItem(restricted,"conditioned");
    useEgoAsAlter = new BooleanOptionItem();
    useEgoAsAlter.setValue(true);
    this.addOptionItem(useEgoAsAlter,"identified");
    doLayout = new BooleanOptionItem();
    doLayout.setValue(true);
    this.addOptionItem(doLayout,"layout");
    parameterized.setValue(true);
  }
  
  @Override
  protected void toggleOptionItemsEnabled() {
	  // Only the three parametric settings follow the checkbox; link strength, identified and
	  // layout stay enabled in both cases.
	  if(parameterized.getValue()){
		  maxRanking.setEnabled(true);
		  minOverlap.setEnabled(true);
		  restricted.setEnabled(true);
	  }else {
		  maxRanking.setEnabled(false);
		  minOverlap.setEnabled(false);
		  restricted.setEnabled(false);
	  }
  }

}
