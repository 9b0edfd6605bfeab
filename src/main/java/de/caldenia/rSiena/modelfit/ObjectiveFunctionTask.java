/*
 * Task that applies a chosen effect list, reruns the simulation with a fixed 100 runs only when
 * the list changed, and then shows the objective function. The effectsChanged flag set in prepare
 * decides whether the later phases delegate to the wrapped SimulationTask. Without a change, done
 * reports failures itself. The visualizer opens at the end of done whatever the outcome.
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

public class ObjectiveFunctionTask implements Task {
	
	private static final Logger logger = Logger.getLogger(ObjectiveFunctionTask.class);

	private final Mediator mediator;
	private final SienaConnector m_sienaConnector;
	private final ArrayList<Effect> m_effects;
    private final SimulationTask simulationTask;
    /**
     * Written in prepare and read in doWorkInBackground and done, so prepare must run first.
     */
    private boolean effectsChanged; 


	public ObjectiveFunctionTask(Mediator mediator, SienaConnector sc, ArrayList<Effect> effects) {
		this.mediator = mediator;
		m_sienaConnector = sc;
		m_effects = effects;
		this.simulationTask = new SimulationTask(mediator, m_sienaConnector, 100, false, false);
	}

	@Override
	public String getName() {
		return "tasks.rsiena.objectivefunctionvisualizer.name";
	}

	@Override
	public String getDescription() {
		return "tasks.rsiena.objectivefunctionvisualizer.description";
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
		// changeEffects reports whether the selection differed; an unchanged list skips simulation
		// and prepare returns true.
		effectsChanged = m_sienaConnector.getEffectsWrapper().changeEffects(m_effects);
		boolean r = true;
		if (effectsChanged) {
			r = this.simulationTask.prepare(status);
		}
		mediator.setStatus("simulate and visualize objective function");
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
			this.simulationTask.done(status, taskState);
		} 
		else {
			// No wrapped run took place, so any failure from the work phase is shown here instead.
			Throwable problem = status.getUnderlyingReason();
			if (problem instanceof SienaDisplayableException) { 
				JOptionPane.showMessageDialog(mediator.getWindow(), problem.getMessage(), "Siena/R Error", JOptionPane.ERROR_MESSAGE);
				logger.error(problem.getMessage(), problem);         			
			} else if (problem != null) {
				JOptionPane.showMessageDialog(mediator.getWindow(), "Unexpected error", "Siena/R Error", JOptionPane.ERROR_MESSAGE);
				logger.error(problem.getMessage(), problem);         		
			}
		}
		
		// Runs with no check of status or cancellation, so it also opens after a failed or
		// cancelled simulation.
		SimpleObjectiveFunctionVisualizer sofv = new SimpleObjectiveFunctionVisualizer();
		sofv.showObjectiveFunction();
		mediator.setStatus("simulation and visualization finished");
	}	
	

}
