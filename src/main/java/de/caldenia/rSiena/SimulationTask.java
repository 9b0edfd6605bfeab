/*
 * Runs an RSiena simulation as a task on the connector's active network collection. prepare sets a
 * status text. doWorkInBackground either samples chains or simulates tie probabilities for the
 * requested number of runs. In simulation mode, done then either computes observed and simulated
 * dyad statistics and installs fit buttons, or removes those buttons. The collection is read once
 * in the constructor, so every phase works on the same collection even if the active one changes
 * meanwhile. Failures from the background phase reach done through the completion status and are
 * shown in a dialog and logged.
 */
package de.caldenia.rSiena;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.rSiena.modelfit.layout.DistancesCalculator;
import de.caldenia.rSiena.modelfit.layout.SimulatedShortestPathsCalculator;
import de.caldenia.tasks.Task;
import de.caldenia.util.Pair;

import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class SimulationTask implements Task {
  private static final Logger LOGGER = Logger.getLogger(SimulationTask.class);
  private final Mediator mediator;
  private final SienaConnector m_sienaConnector;
  private final int m_runs;
  private final boolean m_chains;
  private final boolean m_dyadStats;
  private final NetworkCollection dependentNetworkCollection;
  /**
   * Suffix appended to the cleaned project name to form the name of the answer file from which
   * done reads the simulated dyad statistics.
   */
  public static final String ANSWER_NAME_SIM = ".simans";
  public static final String ANSWER_NAME_CHAINS = ".chainsans";

  public SimulationTask(Mediator mediator, SienaConnector sienaConnector,
      int runs, boolean chains, boolean dyadStats) {
    this.mediator = mediator;
    m_sienaConnector = sienaConnector;
    m_runs = runs;
    m_chains = chains;
    m_dyadStats = dyadStats;
    dependentNetworkCollection = m_sienaConnector.getActiveNetworkCollection();
  }

  @Override
  public String getName() {
    return "tasks.rsiena.simulate.name";
  }

  @Override
  public String getDescription() {
    return "tasks.rsiena.simulate.description";
  }

  @Override
  public List<Network> getDependentNetworks() {
    return null;
  }

  @Override
  public List<NetworkCollection> getDependentNetworkCollections() {
    return Collections.singletonList(dependentNetworkCollection);
  }

  @Override
  public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() {
    return null;
  }

  @Override
  public boolean prepare(TaskState state) {
    mediator.setStatus("simulation in progress");
    return true;
  }

  @Override
  public void doWorkInBackground(TaskState state)
      throws SienaDisplayableException {
    // The chains flag alone picks the mode; in chain mode the dyad-statistics flag has no effect
    // and done leaves the fit buttons untouched.
    if (m_chains) {
      RSienaSimulator.sampleChains(m_sienaConnector,
          dependentNetworkCollection, m_runs);
    } else {
      RSienaSimulator.simulateAndCalculateTieProbabilities(m_sienaConnector,
          dependentNetworkCollection, m_runs);
    }
  }

  @Override
  public void done(CompletionStatus status, TaskState state) {
    if (!m_chains) {
      if (m_dyadStats) {
        // This step depends only on the flags and runs before the completion status is inspected,
        // so it is reached whether or not the background phase succeeded.
        @SuppressWarnings("rawtypes")
        List listOfGraph = dependentNetworkCollection.getNetworks();
        // Observed statistics: the collection is registered first, then each of its networks gets
        // its own dyad statistics, in collection order.
        DistancesCalculator
            .setPreviouslyObserved(dependentNetworkCollection);
        int networkAmount = listOfGraph.size();
        for (int i = 0; i < networkAmount; i++) {
          Network g2dObs = (Network) listOfGraph.get(i);
          DistancesCalculator.calculateAndSetDyadStatistics(g2dObs);
        }
        String answerFileName = SienaConnector.getInstance()
            .getCleanedProjectName() + ANSWER_NAME_SIM;
        // The simulated statistics are read from the file named by the project name plus the
        // .simans suffix, and the returned calculator backs the fit buttons.
        SimulatedShortestPathsCalculator simulatedListOfGraph = DistancesCalculator
            .calculateAndSetSimulatedDyadStatistics(answerFileName);
        m_sienaConnector.getSienaCard().addOrUpdateFitButtons(
            simulatedListOfGraph,
            SienaConnector.getInstance().getCleanedProjectName()
                + ANSWER_NAME_SIM);
      } else {
        // Without dyad statistics, fit buttons from an earlier run are removed rather than left
        // pointing at old results.
        m_sienaConnector.getSienaCard().removeFitButtons();
      }
    }

    Throwable underlyingReason = status.getUnderlyingReason();
    // A displayable exception carries a message for the user and is shown as is; any other
    // throwable gets the generic text. Both are logged with their stack trace, and a null reason
    // skips the dialog.
    if (underlyingReason instanceof SienaDisplayableException) {
      JOptionPane.showMessageDialog(mediator.getWindow(), underlyingReason.getMessage(),
          "Siena/R Error", JOptionPane.ERROR_MESSAGE);
      LOGGER.error(underlyingReason.getMessage(), underlyingReason);
    } else if (underlyingReason != null) {
      JOptionPane.showMessageDialog(mediator.getWindow(), "Unexpected error",
          "Siena/R Error", JOptionPane.ERROR_MESSAGE);
      LOGGER.error(underlyingReason.getMessage(), underlyingReason);
    }
    mediator.setStatus("simulation finished");
  }

}
