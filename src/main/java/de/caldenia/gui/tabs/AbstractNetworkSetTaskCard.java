/*
 * Runs an algorithm once over a whole network set, rather than once per network, using an
 * algorithm object of type T. doRunAlgorithm validates collections, checks acceptNetworkSet and
 * applies setParameters. It then lets createCopy abort the run, and otherwise brackets
 * runAlgorithm between prepare and cleanup. Those two fire modification pre and post events on
 * every network of the active set. Tasks come from a single NetworkSetAlgorithmTask.
 */
package de.caldenia.gui.tabs;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.window.CaldeniaWindow;

import java.util.Collections;

import org.apache.log4j.Logger;

public abstract class AbstractNetworkSetTaskCard<T> extends AbstractAlgorithmCard {
	public static final Logger LOGGER = Logger.getLogger(AbstractNetworkSetTaskCard.class);
	protected final T algorithm;
	
	
	public AbstractNetworkSetTaskCard(final String text, final Mediator m, final T algorithm) {
		super(text, m);
		this.algorithm = algorithm;
	}

	public void prepare() {
		for (Network n : getActiveNetworkSet().getNetworks()) {
			n.fireNetworkModificationPreEvent(getCardName());
		}
	}

	protected abstract void setParameters();

	public abstract void runAlgorithm();

	public void cleanup() {
		for (Network n : getActiveNetworkSet().getNetworks()) {
			n.fireNetworkModificationPostEvent(getCardName());
		}
	}
	
	@Override
	protected Iterable<AbstractAlgorithmTask> createTasks() {
		return Collections.singletonList(new NetworkSetAlgorithmTask(getActiveNetworkSet(), this, mediator));
	}


	@Override
	protected final boolean doRunAlgorithm() {

		boolean success = true;

		final NetworkSet nwSet = getActiveNetworkSet();
		if (nwSet.isCollection()) {
			((NetworkCollection) nwSet).validate(true);
		}
		// Returning false here skips prepare and cleanup, so no modification events fire.
		if (!acceptNetworkSet(nwSet)) {
			return false;
		}

		setParameters();

		if (!createCopy()) {
			return false;
		}

		try {
			prepare();
			runAlgorithm();
		} catch (Exception ex) {
			LOGGER.error("algorithm " + cardName + " failed on collection " + nwSet.getName(), ex);
			success = false;
		} catch (java.lang.OutOfMemoryError ex) {
			// An OutOfMemoryError is handed to the window handler and leaves success unchanged.
			CaldeniaWindow.outOfMemory(ex);
		} finally {
			// cleanup runs in finally, so the pre events from prepare get matching post events
			// even when runAlgorithm fails.
			cleanup();
		}

		return success;
	}

	@Override
	public boolean canWorkOnCopy() {
		// Reports that this card cannot work on a copy, unlike the per-network task card.
		return false;
	}

	@Override
	public boolean acceptNetworkSet(NetworkSet nwSet) {
		return true;
	}

	/**
	 * A subclass returning false ends doRunAlgorithm after setParameters, before any events fire.
	 */
	protected boolean createCopy() {
		return true;
	}
}
