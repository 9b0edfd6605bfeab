package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.option.TextOptionItem;

/**
 * Task card that runs one analysis algorithm and stores its result in a node attribute named by
 * the text field resultAttribute.
 */
public abstract class AbstractAnalysisControl<T extends AnalysisAlgorithm>
    extends AbstractAlgorithmTaskCard {

  /**
   * Component for setting the name of the new attribute.
   */
  protected final TextOptionItem resultAttribute;

  private final T algo;
  /**
   * initializes the panel. This has to be overriden to setup Cards that make use of the
   * resultAttribute component, include the resultAttribute into the control panel.
   */
  @Override
  protected abstract void initializePanel();

  /**
   * Constructs a new AbstractAnalysisControl.
   * 
   * @param title
   *          The title for the task card
   * @param mediator
   *          Reference to the Mediator
   * @param algo
   *          The Algorithm which is controlled.
   */
  public AbstractAnalysisControl(String title, Mediator mediator, T algo) {
    super(title, mediator);
    resultAttribute = new TextOptionItem();
    this.algo = algo;
    // The card title also serves as the default result attribute name until the user edits it.
    setTargetAttributeName(title);
  }

  protected T getAlgo() {
    return algo;
  }
  
  /**
   * @return Can be the empty String.
   */
  @Override
  public String getApplyText() {
    return "analyze";
  }

  /**
   * The intended name for the result attribute. This might differ from the actual name.
   * 
   * @return the intended name for the result attribute.
   */
  public String getTargetAttributeName() {
    return resultAttribute.getValue();
  }

  public void setTargetAttributeName(String name) {
    resultAttribute.setValue(name);
  }

  /**
   * The actual computation. Sets the network on the referenced algo, runs its analysis and writes
   * the result to the target attribute, if a name is given. The implementing classes of this
   * abstract class need to set the parameters of the algo based on the settings they read from
   * their GUI elements.
   */
  @Override
  public final void runAlgorithm(Network workingNetwork) {
    // The network must be set before doAnalysis, and the result is written only after the analysis
    // has finished.
    algo.setNetwork(workingNetwork);
    algo.doAnalysis();
    String targetName = getTargetAttributeName();
    // A null name skips writing the result, but an empty string is still passed to setToAttribute.
    if(targetName != null) {
      algo.setToAttribute(targetName);
    }
  }

  @Override
  public void cleanup(Network workingNetwork) {
    // The algorithm's maps are released before the base class cleanup runs.
    algo.disposeMaps();
    super.cleanup(workingNetwork);
  }

  /**
   * adds the resultAttribute component to the panel.
   */
  protected void insertToAttribute() {
    addOptionItem(resultAttribute, "attribute name");
  }

  @Override
  protected void fillParameterPanel() {
    insertToAttribute();
    // The empty heading separates the attribute name field from the items added by the base class.
    addHeading("");
    super.fillParameterPanel();
  }

  @Override
  public boolean respectSelectionLegacy() {
    return false;
  }

  @Override
  public boolean respectSelectionEnabled() {
    return false;
  }
}
