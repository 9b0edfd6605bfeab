/*
 * Wraps the computation of a StressModeInfo's shortest-path matrix as a Task. prepare posts a
 * status message through the mediator, doWorkInBackground calls createShortestPathMatrix, and done
 * posts the outcome. Because workMustRunOnEDT returns true, the task asks for its work to run on
 * the event thread despite the method's name. The three dependency queries all return null.
 */
package de.caldenia.gui.view.stressmode;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.tasks.Task;
import de.caldenia.util.Pair;

import java.util.List;

/**
 * Task for computing the shortest paths between all nodes. The work runs on
 * the EDT.
 * 
 */
public class ShortestPathTask implements Task {

	private final StressModeInfo stressInfo;
	private final Mediator m_mediator;

	protected ShortestPathTask(Mediator mediator, StressModeInfo stressInfo) {
		m_mediator = mediator;
		this.stressInfo = stressInfo;
	}

	public String getName() {
		return "tasks.stressmode.computeshortestpaths.name";
	}

	public String getDescription() {
		return "tasks.stressmode.computeshortestpaths.description";
	}

	public List<Network> getDependentNetworks() {
		return null;
	}

	public List<NetworkCollection> getDependentNetworkCollections() {
		return null;
	}

	public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() {
		return null;
	}

	public boolean prepare(TaskState taskState) {
		m_mediator.setStatus("updating shortest paths...");
		return true;
	}

	public void doWorkInBackground(TaskState taskState) {
		stressInfo.createShortestPathMatrix();
	}

	public void done(CompletionStatus completionStatus, TaskState taskState) {
		// The suffix comes only from taskState.isCancelled(), "cancelled" if true and "completed"
		// otherwise; completionStatus is not consulted.
		m_mediator.setStatus("...updating shortest paths "
				+ (taskState.isCancelled() ? "cancelled" : "completed"));
	}

	public boolean workMustRunOnEDT() {
		return true;
	}
}
