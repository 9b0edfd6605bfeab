package de.caldenia.gui.tabs;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.window.CaldeniaWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs the algorithm separately on each network of the active set, either in place or on a fresh
 * copy of each network.
 */
public abstract class AbstractAlgorithmTaskCard extends AbstractAlgorithmCard {

	private static final Logger logger = Logger.getLogger(AbstractAlgorithmTaskCard.class);

	
	public AbstractAlgorithmTaskCard(final String text, final Mediator m) {
		super(text, m);
	}

	@Override
	public boolean acceptNetworkSet(NetworkSet set) {
		for (Network n : set.getNetworks()) {
			if (!acceptNetwork(n)) {
				return false;
			}
		}
		return true;
	}

	public boolean acceptNetwork(Network nw) {
		// method to be overwritten by nw tabs
		return true;
	}

	@Override
	protected Iterable<AbstractAlgorithmTask> createTasks() {
		return Collections.singletonList(new NetworkSetAlgorithmTask(getActiveNetworkSet(), this, mediator));
	}

	
	
	@Override
	protected final boolean doRunAlgorithm() {
		boolean success = true;

		// When working on copies, one pre/post network change event pair brackets the whole run;
		// the post event fires in the finally block even on failure.
		if (workOnCopy) {
			mediator.fireNetworkChangePreEvent();
		}

		try {
			final NetworkSet nwSet = getActiveNetworkSet();
			List<Network> networks = new ArrayList<Network>();
			for (Network n : nwSet.getNetworks()) {

				Network network = n;
				if (workOnCopy) {
					network = n.createDummyCopy();
					// we have to initialize the network already now such that it can be shown in a view already now
					network.initializeNetwork();
				}

				// Parameters are set after the copy exists, so they apply to the network that is
				// actually processed.
				setParameters(network);

				if (workOnCopy) {
					// register the network to the mediator, so that it can be shown in the window
					mediator.setNetwork(network, true);
					// must be after the network has been set!
					mediator.getBundle(network).setTemporaryName(Mediator.getNextNetworkName(mediator.getBundle(n).getNetworkName()));
				}

				try {
					// prepare() fires the pre modification event and cleanup() in the finally
					// block fires the matching post event, even when the algorithm throws. doRun
					// checks this balance afterwards.
					prepare(network);
					
					boolean doRun = true;
					// A network skipped for lacking a selection still counts as success and is
					// still collected below.
					if (respectSelectionLegacy() && isRespectSelection()) {
						doRun = network.hasSelection();
					}
					
					if (doRun) {
						runAlgorithm(network);
					}
					
				} catch (Exception ex) {
					logger.error("algorithm " + cardName + " failed on network " + mediator.getBundle(network).getNetworkName(), ex);
					logger.error(ex.getMessage(), ex);

					if (Mediator.DEVEL_MODE) {
						ex.printStackTrace();
					}
					
					// if something was thrown, we don't report success!
					success = false;
				} catch (java.lang.OutOfMemoryError ex) {
					CaldeniaWindow.outOfMemory(ex);
				} finally {
					cleanup(network);
				}
				// Every network is collected, including failed or skipped ones, so a collection
				// copy has the same members as the source.
				networks.add(network);
			}

			// create collection copy after changing all networks
			if (nwSet.isCollection() && workOnCopy) {
				NetworkCollection collection = (NetworkCollection) nwSet;
				NetworkCollection copy = mediator.getNetworkCollectionManager().createNetworkCollection(AbstractAlgorithmCard.COPY_PREFIX + collection.getName());
				try {
					copy.setAttribute(collection.getAttribute());
					for (Network n : networks) {
						copy.addNetwork(n);
					}
				} catch (NetworkCollection.CollectionConditionsNotFulfilledException ex) {
					logger.error("cannot create copy of collection", ex);
				}
			}

			if (workOnCopy && mediator.getWindow() != null) {
				mediator.getWindow().updateTitle();
			}
		} finally {
			if (workOnCopy) {
				mediator.fireNetworkChangePostEvent();
			}
		}

		if (!success && mediator.getWindow() != null) {
			mediator.getWindow().setStatus("one or more operations failed, see log window for details");
		}
		return success;
	}

	public void prepare(final Network network) {
		// default implementation
		// every card should use this
		network.fireNetworkModificationPreEvent(getCardName());
	}

	protected abstract void setParameters(final Network network);

	public abstract void runAlgorithm(final Network network);

	public void cleanup(final Network network) {
		// default implementation
		// every card should use this
		network.fireNetworkModificationPostEvent(getCardName());
	}

	@Override
	protected void collectParameterWarnings(AlgorithmParameterWarnings warnings) {
		for (Network n : getActiveNetworkSet().getNetworks()) {
			collectParameterWarnings(warnings, n);
		}
	}

	/**
	 * collects potential warnings when executing with the current set of parameters. used when a confirmation prompt should be opened on algorithm execution.
	 * <p>
	 * if you provide warnings here, you'll probably also want to override {@link #getWarningTitle()} and {@link #getWarningHeader()}.
	 * 
	 * @param warnings
	 *            the container to which warnings can be added
	 * @param n
	 *            the network to check
	 */
	protected void collectParameterWarnings(AlgorithmParameterWarnings warnings, Network n) {
		// default: no warnings
	}

	@Override
	public boolean canWorkOnCopy() {
		return true;
	}

}
