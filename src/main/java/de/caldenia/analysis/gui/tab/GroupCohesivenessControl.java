package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.GroupCohesivenessAlgorithm;
import de.caldenia.analysis.clique.CliqueAlgorithm;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.IntegerOptionItem;

/**
 * 
 * 
 * control for group cohesiveness = {@link CliqueAlgorithm}
 * 
 */
public class GroupCohesivenessControl extends AbstractAnalysisControl<GroupCohesivenessAlgorithm> {

  private IntegerOptionItem pathLengthField;

  private IntegerOptionItem minCliqueSizeField;

  private final String m_url;

  /**
   * @param name
   *          title
   * @param m
   *          {@link Mediator}
   * @param control
   *          algorithm subclass of {@link GroupCohesivenessAlgorithm}
   */
  public GroupCohesivenessControl(final String name, final Mediator m, final GroupCohesivenessAlgorithm control) {
    // No help URL is given, so getURL returns an empty string.
    this(name, m, control, "");
  }

  /**
   * @param name
   *          title
   * @param m
   *          {@link Mediator}
   * @param control
   *          algorithm subclass of {@link GroupCohesivenessAlgorithm}
   * @param url
   *          url for the online help
   */
  public GroupCohesivenessControl(final String name, final Mediator m, final GroupCohesivenessAlgorithm control, final String url) {
    super(name, m, control);
    m_url = url;
  }

  @Override
  public void setParameters(final Network network) {
    GroupCohesivenessAlgorithm algo = getAlgo();
    // Only CliqueAlgorithm instances get the network, path length and minimum size. Any other
    // algorithm gets no parameters from this control.
    if (algo instanceof CliqueAlgorithm) {
      CliqueAlgorithm casted = (CliqueAlgorithm) algo;
      casted.setNetwork(network);
      casted.setPathLength(pathLengthField.getValue());
      casted.setMinGroupSize(minCliqueSizeField.getValue());
    }
  }

  @Override
  protected void initializePanel() {
    pathLengthField = new IntegerOptionItem(2, 1, Integer.MAX_VALUE, 1, 200, 5);
    minCliqueSizeField = new IntegerOptionItem(3, 1, Integer.MAX_VALUE, 1, 200, 5);
    GroupCohesivenessAlgorithm algo = getAlgo();
    // Each field is enabled or disabled by what the algorithm reports. setParameters reads the
    // values either way.
    pathLengthField.setEnabled(algo.isPathLengthEnabled());
    minCliqueSizeField.setEnabled(algo.isMinGroupSizeEnabled());
    addOptionItem(pathLengthField, "path length");
    addOptionItem(minCliqueSizeField, "min. group Size");
  }

  @Override
  public String getURL() {
    return m_url;
  }
}
