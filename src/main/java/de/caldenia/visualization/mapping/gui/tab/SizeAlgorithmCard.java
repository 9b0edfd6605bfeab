/*
 * Builds the options for size mappings, with the offered items depending on the card name. The
 * node width, height and area cards show label adaption, auto scale and scale; the node label size
 * card shows auto scale and scale; other cards show none of these. The scale is sent to the
 * algorithm straight from value-change listeners, not in setParameters. setParameters sends only
 * the respect-selection flag and, for area cards, the label adaption flag.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.LengthOptionItem;
import de.caldenia.visualization.mapping.size.SizeVisualization;

public final class SizeAlgorithmCard<GraphItem, T extends SizeVisualization<GraphItem>>
		extends AbstractVisualizationAlgorithmCard<GraphItem, T> {
	private BooleanOptionItem labelAdaption;
	private BooleanOptionItem autoScale;
	private LengthOptionItem scale;

	public SizeAlgorithmCard(String cardName, Mediator mediator, T alg) {
		super(cardName, mediator, alg);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initializePanel() {
		labelAdaption = new BooleanOptionItem();
		labelAdaption.setValue(false);
		// Turning on label adaption disables the attribute box, since the size then follows the
		// label.
		labelAdaption.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean event) {
				// label adaption has been changed
				attributeBox.setEnabled(!labelAdaption.getValue());

			}
		});

		// Disabled at first because auto scale starts as true.
		scale = new LengthOptionItem(1, 1);
		scale.setEnabled(false);
		// A scale of 0 means auto scale. For example, with auto scale off and a scale of 2,
		// setScale(2) is called; with auto scale on, setScale(0) is called whatever the scale is.
		scale.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean v) {
				((SizeVisualization) algorithm).setScale(autoScale.getValue() ? 0 : scale.getValue());
			}

		});
		autoScale = new BooleanOptionItem();
		autoScale.setValue(true);
		autoScale.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean v) {
				// The manual scale can be edited only while auto scale is off, and the new
				// effective scale is sent at once.
				scale.setEnabled(!autoScale.getValue());
				((SizeVisualization) algorithm).setScale(autoScale.getValue() ? 0 : scale.getValue());
			}
		});

		if (isNodeAreaAlgorithm()) {
			addOptionItem(labelAdaption, "adapt to label");
		}
		if (isNodeAreaAlgorithm() || isNodeLabelSizeAlgorithm()) {
			addOptionItem(autoScale, "auto scale");
			addOptionItem(scale, "scale");
		}
	}

	@Override
	protected void setParameters(Network network) {
		algorithm.setRespectSelection(isRespectSelection());
		// Label adaption exists only for area cards; for other cards the algorithm's label
		// adaption is left unchanged.
		if (isNodeAreaAlgorithm()) {
			if (labelAdaption.getValue()) {
				algorithm.setLabelAdaption(true);
			} else {
				algorithm.setLabelAdaption(false);
			}
		}
	}

	@Override
	public boolean respectSelectionLegacy() {
		return false;
	}

	@Override
	public boolean respectSelectionEnabled() {
		return true;
	}

	public boolean isNodeLabelSizeAlgorithm() {
		// Compares against the exact card name, so a name with different case or extra spaces
		// gives false.
		if (getCardName().equals("node label size")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Node width, node height and node area count as area algorithms.
	 */
	public boolean isNodeAreaAlgorithm() {
		String cardName = getCardName();
		if (cardName.equals("node width")) {
			return true;
		} else if (cardName.equals("node height")) {
			return true;
		} else if (cardName.equals("node area")) {
			return true;
		}
		return false;
	}
}
