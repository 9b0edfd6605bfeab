/*
 * Runs a GraphGenerator as a task: prepare sets the status, doWorkInBackground generates into a
 * fresh dummy network between a pair of modification events and optionally lays it out, and done
 * installs the result in the mediator. The network reaches done through generatedNetwork, assigned
 * only when generation finished without cancel or exception, so done installs nothing otherwise.
 */
package de.caldenia.generators;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.tasks.Task;
import de.caldenia.util.LayoutUtils;
import de.caldenia.util.Pair;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * {@link Task} for doing the actual work of a {@link GraphGenerator}.
 */
public class GenerateTask implements Task {
	private static final Logger logger = Logger.getLogger(GenerateTask.class);

	private final GraphGenerator generator;
	private final Mediator mediator;
	private Network generatedNetwork;

	public GenerateTask(GraphGenerator generator, Mediator mediator) {
		this.generator = generator;
		this.mediator = mediator;
	}

	@Override
	public String getName() {
		return "tasks.generate.graph.name";
	}

	@Override
	public String getDescription() {
		return "tasks.generate.graph.description";
	}

	@Override
	public List<Network> getDependentNetworks() {
		return null;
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
	public boolean prepare(TaskState state) {
		mediator.setStatus("generating random network");
		return true;
	}

	@Override
	public void doWorkInBackground(TaskState state) {
		final DefaultNetwork newNetwork = mediator.createDummyNetwork();
		newNetwork.fireNetworkModificationPreEvent("generating network");
		try {
			mediator.setStatus("generating random network");
			logger.info("creating random network");
			generator.generate(newNetwork);
			// On cancel the finally block still sends the post event, but generatedNetwork stays
			// unset.
			if (state.isCancelled()) {
				return;
			}

			// initialize random net
			newNetwork.initializeNetwork();
			// GraphGenerator's default answers true, so layout runs unless a generator overrides
			// it.
			if (generator.shouldLayoutGeneratedGraph()) {
				LayoutUtils.doDefaultLayout(newNetwork);
			}
		} finally {
			// Pairs with the pre event on every exit, including an exception from the generator.
			newNetwork.fireNetworkModificationPostEvent("generating network");
		}
		generatedNetwork = newNetwork;
	}

	@Override
	public void done(CompletionStatus completionStatus, TaskState state) {
		// Requires both a finished run and no cancel request.
		if (completionStatus.getState() == CompletionStateValue.WORKDONE
				&& !state.isCancelled()) {
			if (generatedNetwork != null) {
				mediator.setNetwork(generatedNetwork, true);
				NetworkBundle bundle = mediator.getBundle(generatedNetwork);
				// A bundle whose name already starts with "network-", such as "network-3", keeps
				// it; any other gets the temporary name "network-1".
				if (bundle != null && !bundle.getNetworkName().startsWith("network-")) {
					bundle.setTemporaryName("network-1");
				}
				mediator.getWindow().doFitContent();
				mediator.getWindow().doModeSelect();
				mediator.setPaintEnabled(true);
				mediator.setStatus("random network generated");
			}
		}
	}
}
