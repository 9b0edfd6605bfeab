package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.clustering.ICCAlgorithm;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DoubleOptionItem;

/**
 * control for the ICC algorithm, {@link de.caldenia.analysis.clustering.ICCAlgorithm}
 */
public class ICCControl extends GroupClusteringControl<ICCAlgorithm> {

  private DoubleOptionItem granularity;

  /**
   * @param name title
   * @param m {@link Mediator}
   * @param algo {@link ICCAlgorithm}
   */
  public ICCControl(final String name, final Mediator m, final ICCAlgorithm algo) {
    super(name, m, algo);
  }

  /*
   * (non-Javadoc)
   * @see de.caldenia.analysis.gui.tab.AbstractAnalysisControl#initializePanel()
   */
  @Override
  protected void initializePanel() {
    super.initializePanel();
    // The base initializePanel adds nothing, so the strength box comes first, above granularity.
    addWeightComboBox();
    granularity = new DoubleOptionItem(0.2, 0.0, 0.5, 0.05);
    addOptionItem(granularity, "granularity");
  }

  @Override
  public void setParameters(final Network network) {
    // Only the granularity is passed to the algorithm here. The base setParameters is not called.
    getAlgo().setGranularity(granularity.getValue());
  }
}
