package de.caldenia.gui.tabs;

/**
 * The component (a main-window tab or a top-level dialog) that shows a card hierarchy and runs
 * the selected algorithm card.
 */
public interface TopLevelTabComponent {

	/**
	 * The card whose parameters are shown and that apply runs.
	 */
	void setAlgorithm(AbstractAlgorithmCard algo);

	/**
	 * The shown algorithm's parameters changed; evaluateValueOptions says whether the values
	 * should be checked again.
	 */
	void runnabilityStatusChanged(boolean evaluateValueOptions);

	/**
	 * The running algorithm finished.
	 */
	void algorithmFinished(boolean success);

}
