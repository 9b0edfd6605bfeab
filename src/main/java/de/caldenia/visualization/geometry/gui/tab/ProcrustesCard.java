/*
 * Aligns the networks of the active collection with ProcrustesTransformation, either each to its
 * predecessor or all to one chosen reference network. Rotation and scaling can each be allowed or
 * forbidden, and both start allowed. The reference network picker is enabled only while the
 * reference type is "reference". runAlgorithm checks that the chosen reference still belongs to
 * the collection and shows a message instead of running if it does not. prepare clears background
 * drawables on every network after the base preparation, and cleanup refreshes every network's
 * views before the base cleanup.
 */
package de.caldenia.visualization.geometry.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.visualization.geometry.ProcrustesTransformation;
import de.caldenia.visualization.layout.gui.tab.AbstractCollectionTaskCard;

import javax.swing.JOptionPane;

public class ProcrustesCard extends AbstractCollectionTaskCard<ProcrustesTransformation> {

	private static final String ALLOW_ROTATION_LABEL = "allow rotation";
	private static final String ALLOW_DILATION_LABEL = "allow scaling";

	private static final String REF_TYPE_LABEL = "reference type";
	private static final String REF_CONSECUTIVE = "consecutive";
	private static final String REF_REFERENCE = "reference";
	/**
	 * Sets the dropdown order; consecutive is listed first and is also the starting value.
	 */
	private static final String[] REF_TYPES = { REF_CONSECUTIVE, REF_REFERENCE };

	private static final String REFERENCE_NETWORK_LABEL = "reference network";

	private BooleanOptionItem useRotation;
	private BooleanOptionItem useDilation;
	private DropdownOptionItem<String> refType;
	private ReferenceNetworkOptionItem referenceNetwork;

	public ProcrustesCard(final String name, final Mediator mediator) {
		super(name, mediator, new ProcrustesTransformation());
	}

	@Override
	protected void setParameters() {
		algorithm.setDilationAllowed(useDilation.getValue());
		algorithm.setRotationAllowed(useRotation.getValue());
	}

	@Override
	public void runAlgorithm() {
		final NetworkCollection collection = getActiveNetworkSet();
		// Consecutive mode passes only the collection; the reference mode below also passes the
		// chosen network.
		if (refType.getValue().equals(REF_CONSECUTIVE)) {
			algorithm.runAnalysis(collection);
		} else {
			final Network refNet = referenceNetwork.getValue();
			// The picked network may be null or may have left the collection since it was chosen;
			// then a dialog is shown and no alignment runs.
			if (refNet == null || !collection.contains(refNet)) {
				JOptionPane
						.showMessageDialog(mediator.getWindow(),
								"Selected reference network is not included in the selected network collection anymore");
			} else {
				algorithm.runAnalysis(refNet, collection);
			}
		}
	}

	@Override
	public void prepare() {
		super.prepare();
		// Runs after super.prepare, once per network of the active collection.
		for (final Network network : getActiveNetworkSet().getNetworks()) {
			network.removeAllVisualizationBGDrawables(true, false);
		}
	}

	@Override
	public void cleanup() {
		// Refreshes the views of each network in the collection before the base cleanup runs.
		for (final Network network : getActiveNetworkSet().getNetworks()) {
			network.getGraph2D().updateViews();
		}
		super.cleanup();
	}

	@Override
	protected void initializePanel() {
		useRotation = new BooleanOptionItem();
		useRotation.setValue(true);
		addOptionItem(useRotation, ALLOW_ROTATION_LABEL);

		useDilation = new BooleanOptionItem();
		useDilation.setValue(true);
		addOptionItem(useDilation, ALLOW_DILATION_LABEL);

		refType = new DropdownOptionItem<String>(REF_TYPES);
		refType.setValue(REF_CONSECUTIVE);
		addOptionItem(refType, REF_TYPE_LABEL);

		referenceNetwork = new ReferenceNetworkOptionItem();
		// Starts disabled because refType starts at consecutive, matching what
		// toggleOptionItemsEnabled would set.
		referenceNetwork.setEnabled(false);
		addOptionItem(referenceNetwork, REFERENCE_NETWORK_LABEL);

		affectsOthers(refType);

	}

	@Override
	protected void toggleOptionItemsEnabled() {
		// Compares the selected string with the constant, so the labels in REF_TYPES must stay the
		// same objects or equal strings.
		referenceNetwork.setEnabled(refType.getValue().equals(REF_REFERENCE));
	}

	@Override
	public boolean canWorkOnCopy() {
		return true;
	}

	@Override
	public boolean respectSelectionLegacy() {
		return false;
	}

	@Override
	public boolean respectSelectionEnabled() {
		return false;
	}

}
