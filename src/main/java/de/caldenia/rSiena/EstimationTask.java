/*
 * Runs an RSiena estimation as a background task and applies its results to the GUI. prepare sets
 * the status, doWorkInBackground stores the estimated effects in a field and optionally samples
 * chains, and done later reads that field. done then recomputes or removes the fit buttons,
 * reports any failure in a dialog and resets the status. If the background work throws before
 * estimateResults returns, the effects stay null and the dialog keeps its previous effects.
 */
package de.caldenia.rSiena;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.rSiena.modelfit.layout.DistancesCalculator;
import de.caldenia.tasks.Task;
import de.caldenia.util.Pair;

import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class EstimationTask implements Task {
	private static final Logger LOGGER = Logger.getLogger(EstimationTask.class);

	private final Mediator mediator;
	private final SienaConnector m_sienaConnector;
	private final boolean m_dyadStats;
	private final boolean m_chains;
	private final int m_runs;
	private final NetworkCollection dependentNetworkCollection;
	/**
	 * Written by doWorkInBackground and read by done, so it is only non-null after a successful
	 * estimateResults call.
	 */
	private List<Effect> effects;

	public static final String ANSWER_NAME = ".ans";

	public EstimationTask(Mediator mediator, SienaConnector sienaConnector,
			boolean dyadStats, boolean chains, int runs) {
		this.mediator = mediator;
		this.m_sienaConnector = sienaConnector;
		this.m_dyadStats = dyadStats;
		this.m_chains = chains;
		this.m_runs = runs;
		// Captured once at construction, so the task keeps working on this collection even if the
		// active one changes later.
		dependentNetworkCollection = m_sienaConnector
				.getActiveNetworkCollection();
	}

	@Override
	public String getName() {
		return "tasks.rsiena.estimate.name";
	}

	@Override
	public String getDescription() {
		return "tasks.rsiena.estimate.description";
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
		mediator.setStatus("estimation in progress");
		return true;
	}

	@Override
	public void doWorkInBackground(TaskState state)
			throws SienaDisplayableException {
		// Chain sampling only starts after estimation has returned.
		effects = m_sienaConnector.estimateResults(m_dyadStats, m_chains);
		if (m_chains) {
			RSienaSimulator.sampleChains(m_sienaConnector,
					dependentNetworkCollection, m_runs);
		}
	}

	@Override
	public void done(CompletionStatus state, TaskState taskState) {
		if (effects != null) {
			m_sienaConnector.getSienaDialog().setEffects(effects);
		}
		// Fit statistics are built only for a requested, uncancelled and completed run; in every
		// other case the fit buttons are removed.
		if (m_dyadStats && !taskState.isCancelled()
				&& state.getState() == CompletionStateValue.WORKDONE) {
			List<Network> networks = dependentNetworkCollection.getNetworks();
			DistancesCalculator.setPreviouslyObserved(dependentNetworkCollection);
			for (int i = 0; i < networks.size(); i++) {
				DistancesCalculator.calculateAndSetDyadStatistics(networks
						.get(i));
			}
			// The project name plus ANSWER_NAME names the result object, used both to compute the
			// simulated statistics and to key the buttons.
			m_sienaConnector.getSienaCard().addOrUpdateFitButtons(
					DistancesCalculator
							.calculateAndSetSimulatedDyadStatistics(SienaConnector
									.getInstance().getCleanedProjectName()
									+ ANSWER_NAME),
					SienaConnector.getInstance().getCleanedProjectName()
							+ ANSWER_NAME);
		} else {
			m_sienaConnector.getSienaCard().removeFitButtons();
		}

		Throwable underlyingReason = state.getUnderlyingReason();
		// Displayable Siena errors show their own message, while any other failure gets a generic
		// text; both are logged with the stack trace.
		if (underlyingReason instanceof SienaDisplayableException) {
			JOptionPane.showMessageDialog(mediator.getWindow(), underlyingReason.getMessage(), "Siena/R Error", JOptionPane.ERROR_MESSAGE);
			LOGGER.error(underlyingReason.getMessage(), underlyingReason);
		} else if (underlyingReason != null) {
			JOptionPane.showMessageDialog(mediator.getWindow(), "Unexpected error", "Siena/R Error", JOptionPane.ERROR_MESSAGE);
			LOGGER.error(underlyingReason.getMessage(), underlyingReason);
		}
		mediator.setStatus("estimation finished");
	}
}
