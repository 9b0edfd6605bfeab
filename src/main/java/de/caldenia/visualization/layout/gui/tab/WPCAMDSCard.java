/*
 * Extends the MDS settings card with two percentages for the WPCAMDS layouter: how much of the MDS
 * result to preserve and how many random links to add. Both items are appended after the base
 * items and are passed to the algorithm after the base parameters.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.PercentageOptionItem;
import de.caldenia.visualization.layout.WPCAMDSLayouter;

public class WPCAMDSCard<T extends WPCAMDSLayouter> extends NewMDSCard<T>{

	private PercentageOptionItem m_eigenvalueItem;
	private PercentageOptionItem m_randomEdgesItem;
	
	public WPCAMDSCard(String name, Mediator mediator, T algorithm) {
		super(name, mediator, algorithm);
	}

	@Override
	protected void initializePanel() {
		super.initializePanel();
		m_eigenvalueItem = new PercentageOptionItem(0.95);
		addOptionItem(m_eigenvalueItem, "<html>mds preservation</html>");
		m_randomEdgesItem = new PercentageOptionItem(0.05, 0.0 , 0.5);
		addOptionItem(m_randomEdgesItem, "<html>additional random links</html>");
	};
	
	@Override
	public void setParameters(Network network) {
		// The base card sets its parameters first, then the two values from this card are applied.
		super.setParameters(network);
		algorithm.setNumberOfEigenvalues(m_eigenvalueItem.getValue());
		algorithm.setRandomEdges(m_randomEdgesItem.getValue());
	}
}
