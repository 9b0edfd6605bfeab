/*
 * Card for the quad census, which owns its own QuadCensus instance and three output switches.
 * Every option is applied in runAlgorithm, and setParameters stays empty: runAlgorithm sets the
 * network and the switches, runs the census, and clears the network again.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.QuadCensus;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.option.BooleanOptionItem;

public class QuadCensusCard extends AbstractAlgorithmTaskCard {

  private final QuadCensus m_algo = new QuadCensus();

  private BooleanOptionItem m_orbitAwareFreq;
  private BooleanOptionItem m_writeNonIndFreq;
  private BooleanOptionItem m_writeNetworkFreq;

  /**
   * Constructor.
   * 
   * @param name
   *          the name of the card
   * @param mediator
   *          an instance of the caldenia base mediator
   */
  public QuadCensusCard(String name, Mediator mediator) {
    super(name, mediator);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void setParameters(Network network) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void runAlgorithm(Network network) {
    // The network is set just before the run and reset to null right after doAnalysis returns, so
    // between runs the card's algorithm holds no network.
    m_algo.setNetwork(network);
    m_algo.orbitAwareFrequencies(m_orbitAwareFreq.getValue());
    m_algo.writeNonIndFreq(m_writeNonIndFreq.getValue());
    m_algo.writeNetworkFreq(m_writeNetworkFreq.getValue());
    m_algo.doAnalysis();
    m_algo.setNetwork(null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void initializePanel() {
    // Orbit-aware frequencies start on, while both write options start off.
    m_orbitAwareFreq = new BooleanOptionItem();
    m_orbitAwareFreq.setValue(true);
    addOptionItem(m_orbitAwareFreq, "orbit-aware frequencies");

    m_writeNonIndFreq = new BooleanOptionItem();
    m_writeNonIndFreq.setValue(false);
    addOptionItem(m_writeNonIndFreq, "write non-induced frequencies");

    m_writeNetworkFreq = new BooleanOptionItem();
    m_writeNetworkFreq.setValue(false);
    addOptionItem(m_writeNetworkFreq, "write network frequencies");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getURL() {
    return "Quad_census";
  }

}
