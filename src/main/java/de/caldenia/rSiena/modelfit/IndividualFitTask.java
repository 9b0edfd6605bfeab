/*
 * Task that applies a chosen effect list, reruns the simulation only when that list changed, and
 * then builds and shows model-fit attributes. prepare records whether changeEffects reported a
 * change; doWorkInBackground and done forward to the wrapped SimulationTask only in that case.
 * When nothing changed, done reports any failure itself. In either case the fit step runs only
 * after the work phase completed without error or cancellation.
 */
package de.caldenia.rSiena.modelfit;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.rSiena.Effect;
import de.caldenia.rSiena.SienaConnector;
import de.caldenia.rSiena.SienaDisplayableException;
import de.caldenia.rSiena.SimulationTask;
import de.caldenia.tasks.Task;
import de.caldenia.util.Pair;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class IndividualFitTask implements Task {
	
	private static final Logger logger = Logger.getLogger(IndividualFitTask.class);

	private final Mediator mediator;
    private final SienaConnector m_sienaConnector;
    private final SimulationTask simulationTask;
    private final ArrayList<Effect> m_effects;
    private final int m_runs;
    /**
     * Set in prepare and read by the later phases, so prepare must run first.
     */
    private boolean effectsChanged; 


	public IndividualFitTask(Mediator mediator, SienaConnector sc, ArrayList<Effect> effects, int numberOfRuns) {
		this.mediator = mediator;
		m_sienaConnector = sc;
		m_effects = effects;
		m_runs = numberOfRuns;
		// Created once here; its network collections also serve as this task's dependencies.
		this.simulationTask = new SimulationTask(mediator, m_sienaConnector, m_runs, false, false);
	}

    @Override
	public String getName() {
		return "tasks.rsiena.individualfit.name";
	}

	@Override
	public String getDescription() {
		return "tasks.rsiena.individualfit.description";
	}

	@Override
	public List<Network> getDependentNetworks() {
		return null;
	}

	@Override
	public List<NetworkCollection> getDependentNetworkCollections() {
		return simulationTask.getDependentNetworkCollections();
	}

	@Override
	public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() {
		return null;
	}

	@Override
	public boolean prepare(TaskState status) {
		effectsChanged = m_sienaConnector.getEffectsWrapper().changeEffects(m_effects);
		boolean r = true;
		if (effectsChanged) {
			r = this.simulationTask.prepare(status);
		}
		mediator.setStatus("simulate as well as create and visualize attributes");
		return r;
	}

	@Override
	public void doWorkInBackground(TaskState status) throws SienaDisplayableException {
		if (effectsChanged) {
			this.simulationTask.doWorkInBackground(status);
		} 
	}

	@Override
	public void done(CompletionStatus status, TaskState taskState) {
		if (effectsChanged) { 
			// The wrapped task handles its own reporting; without a change there was no wrapped
			// run, so failures are shown in the branch below.
			this.simulationTask.done(status, taskState);
		} 
		else {
			Throwable problem = status.getUnderlyingReason();
			if (problem instanceof SienaDisplayableException) { 
				JOptionPane.showMessageDialog(mediator.getWindow(), problem.getMessage(), "Siena/R Error", JOptionPane.ERROR_MESSAGE);
				logger.error(problem.getMessage(), problem);         			
			} else if (problem != null) {
				JOptionPane.showMessageDialog(mediator.getWindow(), "Unexpected error", "Siena/R Error", JOptionPane.ERROR_MESSAGE);
				logger.error(problem.getMessage(), problem);         		
			}
		}

		// The fit step also runs when no simulation was done this time, as long as the work phase
		// finished cleanly.
		if (status.getState() == CompletionStateValue.WORKDONE && status.getUnderlyingReason() == null && !taskState.isCancelled()) {
			// visualize fit
			try {
				// Only the first dependent collection is passed on; an empty list would throw and
				// be reported as an unexpected error below.
				NetworkCollection s = this.getDependentNetworkCollections().get(0);
				EffectsFitAnalyzer.createAttributes(m_sienaConnector, s);
				EffectsFitVisualizer.visualizeEffetcsFit();
			} 
			catch (SienaDisplayableException sde) {
				// Shown without a parent window, unlike the other dialogs here.
				JOptionPane.showMessageDialog(null, sde.getMessage(), "R Error", JOptionPane.ERROR_MESSAGE);
				logger.error(sde.getMessage(), sde);
			} 
			catch (Exception e) {
				JOptionPane.showMessageDialog(mediator.getWindow(), "Unexpected error while simulating", "R Error", JOptionPane.ERROR_MESSAGE);
				logger.error("Unexpected error: " + e.getMessage(), e);     
			}
		}
		mediator.setStatus("simulation as well as attribute creation and visualization done");
	}	
	

}
