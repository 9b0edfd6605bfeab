package de.caldenia.gui.tabs;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkEventProxy;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.option.DummyCaldeniaOptionItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * skeleton for an algorithm card, where the algorithm parameters are being specified.
 * it provides some basic functionality for inserting parameters and handling
 * their consistency (see {@link ValueChangeListener}).
 * 
 * applying the card notifies the registered apply listeners and submits the
 * tasks created by {@link #createTasks()} to the task manager.
 */
public abstract class AbstractAlgorithmCard extends AbstractTabCard {

	private static final Logger LOGGER = Logger.getLogger(AbstractAlgorithmCard.class);

	public static final String COPY_PREFIX = "copy of ";
	
	protected Mediator mediator;

	private CaldeniaOptionItemContainer parameterPanel;
	protected boolean workOnCopy;

	private final List<ActionListener> applyListeners = new LinkedList<ActionListener>();
	/**
	 * Built once during construction, so the event's command is whatever getApplyText() returns at
	 * that point. An override must not depend on subclass fields, because those are not yet set.
	 */
	private final ActionEvent applyEvent = new ActionEvent(this, 0, getApplyText());

	
	private boolean respectSelection;
	
	
	public AbstractAlgorithmCard(String text, Mediator mediator) {
		super(text);
		this.mediator = mediator;
	}

	public boolean needScrollPane() {
		return true;
	}

	protected void fillPanel(JPanel panel) {
		// do nothing, as we don't have a panel inside an algorithm card
	}

	

	/**
	 * Builds the container lazily and only once. addHeading, addOptionItem, canExecute and the
	 * other delegating methods dereference parameterPanel, so they rely on this having run first.
	 */
	public JPanel getParameterPanel() {
		if (parameterPanel == null) {
			parameterPanel = new CaldeniaOptionItemContainer() {
				@Override
				protected void toggleOptionItemsEnabled() {
					AbstractAlgorithmCard.this.toggleOptionItemsEnabled();
				}
			};
			// The sense is inverted here: an inconsistent panel reports that a run is unlikely.
			parameterPanel.addValuesChangedListener(new ValueChangeListener() {
				public void valueChanged(boolean isConsistent) {
					runnabilityStatusChanged(!isConsistent);
				}
			});
			// All option items must be added inside initializePanel(), because the container is
			// closed right afterwards.
			fillParameterPanel();
			parameterPanel.close();
		}
		return parameterPanel;
	}

	// make accessible to subclasses
	protected void fillParameterPanel() {
		initializePanel();
	}

	protected abstract void initializePanel();

	protected void addHeading(String text) {
		parameterPanel.addHeading(text);
	}

	protected void revalidateParameterPanel() {
		parameterPanel.revalidatePanel();
	}

	@Override
	public void addChangeListener(TabChangeListener l) {
		tabChangeListeners.add(l);
	}

	@Override
	public void removeChangeListener(TabChangeListener l) {
		tabChangeListeners.remove(l);
	}

	@Override
	protected void removeAllChangeListeners() {
		tabChangeListeners.clear();
	}

	
	@Override
	public void becomesVisible() {
		super.becomesVisible();
		LOGGER.debug("becomes visible " + (getTabComponent() != null));
		// The tab component may not be set yet, in which case the card is not announced as the
		// current algorithm.
		if (getTabComponent() != null) {
			getTabComponent().setAlgorithm(this);
		}
	}	

	protected void runnabilityStatusChanged(boolean runUnlikely) {
		if (getTabComponent() != null) {
			getTabComponent().runnabilityStatusChanged(runUnlikely);
		}
	}

	public boolean workOnCopyDefault() {
		return false;
	}

	public void setWorkOnCopy(boolean workOnCopy) {
		this.workOnCopy = workOnCopy;
	}

	protected void toggleOptionItemsEnabled() {
		// default implementation: do nothing.
	}

	public String getApplyText() {
		return "apply";
	}

	public void addApplyButtonListener(ActionListener l) {
		applyListeners.add(l);
	}

	public void removeApplyButtonListener(ActionListener l) {
		applyListeners.remove(l);
	}

	/**
	 * creates the tasks that are submitted to the task manager when the card is applied.
	 */
	protected abstract Iterable<AbstractAlgorithmTask> createTasks();


	/**
	 * Apply listeners run first. If one throws, the remaining listeners are skipped, and the
	 * failure is reported and marked as a finished, failed algorithm. The tasks from createTasks()
	 * are still submitted afterwards.
	 */
	@Override
	protected final void doApply() {
		try {
			// first, invoke all other listeners
			for (ActionListener listener : applyListeners) {
				listener.actionPerformed(applyEvent);
			}
		} catch (Exception ex) {
			final String status = "unknown error occurred during last operation in " + cardName;
			mediator.getWindow().setStatus(status);
			LOGGER.error(status, ex);
			getTabComponent().algorithmFinished(false);
		}
		
		createTasks().forEach(mediator.getTaskManager()::addTask);
	}

	/**
	 * executes the algorithm with a given set of parameters if the current parameters
	 * are acceptable for the algorithm
	 * 
	 * @return whether the algorithm was run with success
	 */
	public final boolean doRun() {
		// Signals "run unlikely" before any check; this method never signals the opposite
		// afterwards.
		runnabilityStatusChanged(true);

		// canExecute rejects a null or empty network set, so nwSet is non-null below.
		if (canExecute(true)) {
			boolean continueRunning = true;
			AlgorithmParameterWarnings warnings = new AlgorithmParameterWarnings(mediator);

			NetworkSet nwSet = getActiveNetworkSet();
			Network activeNetwork = mediator.getActiveNetwork();
			if (nwSet != null && !nwSet.contains(activeNetwork)) {
				warnings.addWarning("the selected collection does not contain the active network", null, null, "results will not affect the active tab");
			}

			// Only adds warnings; networks without a selection are still passed to doRunAlgorithm.
			if (isRespectSelection()) {
				//check if there is a selection at all in all affected networks
				for (Network n : nwSet.getNetworks()) {
					if (!n.hasSelection()) {
						warnings.addWarning("algorithm is restricted to selection, but there is no selection", null, n, "algorithm will ignore affected networks");
					}
				}
			}
			
			collectParameterWarnings(warnings);

			if (!warnings.isEmpty()) {
				// we have warnings; assemble them in a string and ask for confirmation
				final String warnText = warnings.assembleWarnings(getWarningHeader());
				LOGGER.warn(warnText);

				// Without a window, warnings are only logged and the run continues.
				if (mediator.getWindow() != null) {
					continueRunning = askForConfirmation(warnText);
				}

			}

			// Each network's event proxy must be back in its starting state after the run;
			// otherwise the IllegalStateException propagates out of doRun.
			if (continueRunning) {
				boolean success = doRunAlgorithm();
				checkPrePostEventState();
				return success;
			}
		} else {
			// With inconsistent parameters, the user gets an error dialog, or a log entry without
			// a window; the method returns false.
			final String warnText = "<html>the operation cannot be performed due to inconsistent parameters.<p>"
			        + "please resolve any inconsistencies and click " + getApplyText() + " again.";
			if (mediator.getWindow() != null) {
				JOptionPane.showMessageDialog(getParameterPanel(), warnText, "cannot perform operation", JOptionPane.ERROR_MESSAGE);
			} else {
				LOGGER.error(warnText);
			}
		}
		return false;
	}

	private void checkPrePostEventState() {
		if (getActiveNetworkSet() == null) {
			return;
		}
		if (getActiveNetworkSet().getNetworkCount() == 0) {
			return;
		}
		for (Network n : getActiveNetworkSet().getNetworks()) {
			NetworkEventProxy networkEventProxy = n.getEventProxy();
			if (!networkEventProxy.checkForInvalidStartingEventState()) {
				throw new IllegalStateException(NetworkEventProxy.COUNTER_WRONG_MESSAGE + "\nCard name: " + getCardName());
			}
		}
	}

	/**
	 * Only the apply button (index 1) continues. Cancel, closing the dialog or any other result
	 * declines. Apply is the preselected button.
	 */
	private boolean askForConfirmation(final String warnText) {
		// ask for confirmation
		String applyText = getApplyText();
		Object[] options = { "cancel", applyText };
		int result = JOptionPane.showOptionDialog(getParameterPanel(), warnText, getWarningTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
		        applyText);
		if (result == JOptionPane.CLOSED_OPTION) {
			return false;
		} else if (result == 0) { // index of cancel option, see array "options" above
			return false;
		} else if (result == 1) { // index of apply option, see array "options" above
			return true;
		}
		return false;
	}

	/**
	 * specifies the header string in the warning message dialog.
	 */
	protected String getWarningHeader() {
		return "this operation may lead to unexpected behavior";
	}

	/**
	 * specifies the title of the warning dialog when the algorithm card should provide warnings.
	 */
	protected String getWarningTitle() {
		return "risk of unexpected behavior";
	}

	/**
	 * collects potential warnings when executing with the current set of parameters. used when a confirmation prompt
	 * should be opened on algorithm execution.
	 * <p>
	 * if you provide warnings here, you'll probably also want to override {@link #getWarningTitle()} and
	 * {@link #getWarningHeader()}.
	 * 
	 * @param warnings
	 *            the container to which warnings can be added
	 */
	protected void collectParameterWarnings(AlgorithmParameterWarnings warnings) {
		// default implementation: do nothing.
	}

	/**
	 * method that needs to be implemented for a specific network tab
	 * 
	 * @return whether the algorithm was run with success
	 */
	protected abstract boolean doRunAlgorithm();

	/**
	 * checks whether the current algorithm card can be executed or not
	 * this is true if the parameters are valid, that is consistent
	 *
	 * @param finalComponent passed on to the consistency check of the option items
	 * @return whether the current state of the algorithm is runnable or not
	 */
	public boolean canExecute(boolean finalComponent) {
		// A missing or empty network set, or a disabled panel, rejects the run before any option
		// value is checked. This requires getParameterPanel() to have built the container.
		final NetworkSet nwSet = parameterPanel.getActiveNetworkSet();

		if (nwSet == null) {
			return false;
		}
		if (nwSet.isEmpty()) {
			return false;
		}
		if (!parameterPanel.isEnabled()) {
			return false;
		}
		return allOptionsHaveValues(finalComponent);
	}

	/**
	 * checks whether all InputItems contain a valid value or not. that is, whether they are all in a consistent state.
	 *
	 * @param finalComponent
	 * @return whether all are valid or not
	 */
	protected boolean allOptionsHaveValues(boolean finalComponent) {
		return parameterPanel.allOptionsHaveValues(finalComponent);
	}

	// setting components of the basic layout
	public void setEnabled(boolean enabled) {
		parameterPanel.setEnabled(enabled);
	}

	public boolean isEnabled() {
		return parameterPanel.isEnabled();
	}

	public abstract boolean acceptNetworkSet(NetworkSet nwSet);

	/**
	 * @return whether an algorithm can work on a copy of the network(s)
	 */
	public abstract boolean canWorkOnCopy();

	protected void affectsOthers(final CaldeniaOptionItem<?> component) {
		parameterPanel.affectsOthers(component);
	}


	public Map<CaldeniaOptionItem<?>, String> getOptionsMap() {
		return parameterPanel.getOptionsMap();
	}

	public List<CaldeniaOptionItem<?>> getOptionsInOrder() {
		return parameterPanel.getOptionsInOrder();
	}

	public void addOptionItem(final CaldeniaOptionItem<?> item, final String description) {
		parameterPanel.addOptionItem(item, description);
	}

	public void addOptionItem(final CaldeniaOptionItem<?> item, final String description, final boolean consistencyCheckRelevant) {
		parameterPanel.addOptionItem(item, description, consistencyCheckRelevant);
	}

	public void addDummyOptionItem(DummyCaldeniaOptionItem item) {
		parameterPanel.addDummyOptionItem(item);
	}


	public void addWideOptionItem(final CaldeniaOptionItem<?> item, final String description) {
		parameterPanel.addWideOptionItem(item, description, true);
	}


	public void addWideOptionItem(final CaldeniaOptionItem<?> item, final String description, final boolean fill) {
		parameterPanel.addWideOptionItem(item, description, fill);
	}

	public void setActiveNetworkSet(NetworkSet nwSet) {
		LOGGER.debug("set active collection: " + nwSet + " to: " + getCardName());
		parameterPanel.setActiveNetworkSet(nwSet);
	}

	public NetworkSet getActiveNetworkSet() {
		return parameterPanel.getActiveNetworkSet();
	}

	public boolean enableSourceSelectionBox() {
		return true;
	}

	public boolean showApplyButton() {
		return true;
	}
	
	/**
	 * When this and isRespectSelection() are both true, AbstractAlgorithmTaskCard skips networks
	 * without a selection.
	 */
	public boolean respectSelectionLegacy() {
		return true;
	}

	public boolean respectSelectionEnabled() {
		return false;
	}
	
	public boolean respectSelectionDefault() {
		return true;
	}
	
	public boolean requiresSelection() {
		return false;
	}
	
	public void setRespectSelection(boolean b) {
		respectSelection = b;
	}
	
	public boolean isRespectSelection() {
		return respectSelection;
	}
}
