/*
 * Wraps an algorithm card and its network set as a task and reports what it touches: every network
 * of the set, the set itself when it is a collection, and never single attributes.
 */
package de.caldenia.gui.tabs;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkSet;
import de.caldenia.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs an algorithm card once on a network set. The networks of the set (and the set itself if
 * it is a collection) are what the task depends on, so the task manager does not run it while
 * another task works on them.
 */
public class NetworkSetAlgorithmTask extends AbstractAlgorithmTask {

	private final NetworkSet set;

	public NetworkSetAlgorithmTask(final NetworkSet set, final AbstractAlgorithmCard card, final Mediator m) {
		super(card, m);
		this.set = set;
	}

	@Override
	public List<Network> getDependentNetworks() {
		// A null set depends on nothing; otherwise the networks are copied into a new list, so
		// later changes to the set do not alter the list handed out.
		return set == null ? Collections.<Network> emptyList() : new ArrayList<Network>(set.getNetworks());
	}

	@Override
	public List<NetworkCollection> getDependentNetworkCollections() {
		if (set != null && set.isCollection()) {
			return Collections.singletonList((NetworkCollection) set);
		}
		return Collections.emptyList();
	}

	@Override
	public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() {
		return Collections.emptyList();
	}

}
