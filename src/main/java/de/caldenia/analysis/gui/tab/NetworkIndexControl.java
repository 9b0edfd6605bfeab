/*
 * Option card for network-wide indices, with six checkboxes that each select one
 * NetworkIndex.Indices entry to compute. setParameters copies every checkbox into the algorithm's
 * analysis map and stores the network. runAlgorithm then only calls doAnalysis, so it depends on
 * setParameters having stored the network first. The algorithm comes from the caller and is kept
 * for the card's lifetime, so the map keeps its flags between runs.
 */
package de.caldenia.analysis.gui.tab;

import de.caldenia.analysis.networkcentrality.NetworkIndex;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.option.BooleanOptionItem;

public class NetworkIndexControl extends AbstractAlgorithmTaskCard {

  /**
   * Kept across runs; its analysis map holds the selected indices and is updated in place rather
   * than replaced.
   */
  private final NetworkIndex algorithm;

  private BooleanOptionItem density;
  private BooleanOptionItem avgInOutDegree;
  private BooleanOptionItem avgDegree;
  private BooleanOptionItem numberOfComponents;
  private BooleanOptionItem maxCoreNumber;
  private BooleanOptionItem maxCoreNodes;

  public NetworkIndexControl(String name, Mediator mediator, NetworkIndex algorithm) {
    super(name, mediator);
    this.algorithm = algorithm;
  }

  @Override
  protected void setParameters(Network network) {
    // An entry is written only when the checkbox differs from what the map holds, e.g. unticking
    // density after a run puts false, while an unchanged box leaves its entry alone.
    if (density.getValue() != algorithm.getAnalyse().get(NetworkIndex.Indices.DENSITY)) {
      algorithm.getAnalyse().put(NetworkIndex.Indices.DENSITY, density.getValue());
    }
    if (avgInOutDegree.getValue() != algorithm.getAnalyse().get(NetworkIndex.Indices.AVGINOUTDEG)) {
      algorithm.getAnalyse().put(NetworkIndex.Indices.AVGINOUTDEG, avgInOutDegree.getValue());
    }
    if (avgDegree.getValue() != algorithm.getAnalyse().get(NetworkIndex.Indices.AVGDEG)) {
      algorithm.getAnalyse().put(NetworkIndex.Indices.AVGDEG, avgDegree.getValue());
    }
    if (numberOfComponents.getValue() != algorithm.getAnalyse().get(NetworkIndex.Indices.NOCOMP)) {
      algorithm.getAnalyse().put(NetworkIndex.Indices.NOCOMP, numberOfComponents.getValue());
    }
    if (maxCoreNumber.getValue() != algorithm.getAnalyse().get(NetworkIndex.Indices.HIGHESTK)) {
      algorithm.getAnalyse().put(NetworkIndex.Indices.HIGHESTK, maxCoreNumber.getValue());
    }
    if (maxCoreNodes.getValue() != algorithm.getAnalyse().get(NetworkIndex.Indices.CORENODES)) {
      algorithm.getAnalyse().put(NetworkIndex.Indices.CORENODES, maxCoreNodes.getValue());
    }
    // Stored here because runAlgorithm ignores its own network argument.
    algorithm.setNetwork(network);

  }

  @Override
  public void runAlgorithm(Network network) {
    algorithm.doAnalysis();
  }

  @Override
  protected void initializePanel() {
    // Each checkbox is labelled with its index's toString and starts ticked, so a fresh card
    // requests all six indices.
    density = new BooleanOptionItem();
    density.setValue(true);
    addOptionItem(density, NetworkIndex.Indices.DENSITY.toString());

    avgDegree = new BooleanOptionItem();
    avgDegree.setValue(true);
    addOptionItem(avgDegree, NetworkIndex.Indices.AVGDEG.toString());

    avgInOutDegree = new BooleanOptionItem();
    avgInOutDegree.setValue(true);
    addOptionItem(avgInOutDegree, NetworkIndex.Indices.AVGINOUTDEG.toString());

    numberOfComponents = new BooleanOptionItem();
    numberOfComponents.setValue(true);
    addOptionItem(numberOfComponents, NetworkIndex.Indices.NOCOMP.toString());

    maxCoreNumber = new BooleanOptionItem();
    maxCoreNumber.setValue(true);
    addOptionItem(maxCoreNumber, NetworkIndex.Indices.HIGHESTK.toString());

    maxCoreNodes = new BooleanOptionItem();
    maxCoreNodes.setValue(true);
    addOptionItem(maxCoreNodes, NetworkIndex.Indices.CORENODES.toString());

  }

  @Override
  public String getHelpText() {
    return "density core k-core degree average components indegree outdegree";
  }

}
