/*
 * Runs the default layout on one network as a task, with the work on the EDT. When undoable is
 * set, prepare fires the network's modification pre event and done fires the matching post event,
 * so the layout sits between the two. The layout itself is skipped when the task state is
 * cancelled. done fires the post event only for statuses other than ALLSKIPPED and
 * PREPARATIONFAILED, the two cases after which prepare has not fired its event.
 */
package de.caldenia.visualization.layout.tasks;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.tasks.Task;
import de.caldenia.util.LayoutUtils;
import de.caldenia.util.Pair;

import java.util.Collections;
import java.util.List;

/**
 * Lays out a network with the default quick layout and fits the view. The work touches the
 * window, so it runs on the EDT.
 */
public class QuickLayoutTask implements Task {

	/**
	 * The same name goes with the pre and the post event, so both events carry one label.
	 */
	private static final String NAME = "quick layout";

	private final Network network;

	/**
	 * With set, the layout is one modification of the network (one undo step); after an import
	 * it is part of the import instead.
	 */
	private final boolean undoable;

	public QuickLayoutTask(Network network, boolean undoable) {
		this.network = network;
		this.undoable = undoable;
	}

	@Override
	public String getName() {
		return "tasks.layout.quicklayout.name";
	}

	@Override
	public String getDescription() {
		return "tasks.layout.quicklayout.description";
	}

	@Override
	public List<Network> getDependentNetworks() {
		// The network passed to the constructor is the only network the task lists as a
		// dependency.
		return Collections.singletonList(network);
	}

	@Override
	public List<NetworkCollection> getDependentNetworkCollections() {
		return null;
	}

	@Override
	public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() {
		return null;
	}

	@Override
	public boolean workMustRunOnEDT() {
		return true;
	}

	@Override
	public boolean prepare(TaskState state) {
		if (undoable) {
			// Opened before any work runs; done closes it, and without that close the pre event
			// would stay unpaired.
			network.fireNetworkModificationPreEvent(NAME);
		}
		return true;
	}

	@Override
	public void doWorkInBackground(TaskState state) {
		// A cancelled task changes nothing, but done still runs afterwards.
		if (!state.isCancelled()) {
			LayoutUtils.doDefaultLayout(network);
		}
	}

	@Override
	public void done(CompletionStatus status, TaskState state) {
		// paired with the pre event of prepare, which ran whenever done runs after it
		if (undoable && status.getState() != CompletionStateValue.ALLSKIPPED
				&& status.getState() != CompletionStateValue.PREPARATIONFAILED) {
			network.fireNetworkModificationPostEvent(NAME);
		}
	}
}
