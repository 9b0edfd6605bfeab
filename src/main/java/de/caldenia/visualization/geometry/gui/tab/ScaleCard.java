/*
 * Scales node, node label, edge and edge label sizes with RealizerScaling. Each factor field has
 * up and down buttons whose handlers set a one-shot flag, plus negativ for down, call
 * doRunAlgorithm and clear the flags again. setParameters reads these flags: with a flag set it
 * clears earlier scales and applies only that one factor, forced to at least 1 for up and at most
 * 1 for down. Without a flag, as on the normal apply, all four factors are passed unchanged. The
 * flags are set only for the length of the doRunAlgorithm call, so setParameters sees them only
 * when it runs inside that call.
 */
package de.caldenia.visualization.geometry.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.gui.tabs.option.MultipleLimitDoubleOptionItem;
import de.caldenia.visualization.geometry.RealizerScaling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScaleCard extends AbstractAlgorithmTaskCard {

	private MultipleLimitDoubleOptionItem scaleNode, scaleNodeLabel, scaleEdge, scaleEdgeLabel;

	/**
	 * One RealizerScaling instance is reused for every run, so each run must set its network and
	 * scales again.
	 */
	private final RealizerScaling algorithm = new RealizerScaling();

	/**
	 * Button state read by setParameters; negativ marks a down button, and at most one size flag
	 * is set at a time by the handlers below.
	 */
	private boolean negativ, nodeSize, nodeLabelSize, edgeSize, edgeLabelSize;

	public ScaleCard(final String name, final Mediator mediator) {
		super(name, mediator);
	}

	@Override
	public String getApplyText() {
		return "scale";
	}

	@Override
	protected void initializePanel() {
		addHeading("node scale factor");
		try {
			// Each field starts at 1.5 and gets its own up and down listeners.
			scaleNode = new MultipleLimitDoubleOptionItemWithButtons(1.5, 1, 2, 1, 2, 0.1, 0.1, getScaleNodeUp(), getScaleNodeDown());
			addOptionItem(scaleNode, "node");

			scaleNodeLabel = new MultipleLimitDoubleOptionItemWithButtons(1.5, 1, 2, 1, 2, 0.1, 0.1, getScaleNodeLabelUp(), getScaleNodeLabelDown());
			addOptionItem(scaleNodeLabel, "label");

			addHeading("link scale factor");
			scaleEdge = new MultipleLimitDoubleOptionItemWithButtons(1.5, 1, 2, 1, 2, 0.1, 0.1, getScaleEdgeUp(), getScaleEdgeDown());
			addOptionItem(scaleEdge, "link");

			scaleEdgeLabel = new MultipleLimitDoubleOptionItemWithButtons(1.5, 1, 2, 1, 2, 0.1, 0.1, getScaleEdgeLabelUp(), getScaleEdgeLabelDown());
			addOptionItem(scaleEdgeLabel, "label");

		} catch (final Exception e) {
		}
	}

	@Override
	protected void setParameters(final Network network) {
		algorithm.setNetwork(network);
		// A flag means a single button press, so only one factor is applied after clearScale drops
		// the earlier ones.
		if (nodeSize || nodeLabelSize || edgeLabelSize || edgeSize) {
			algorithm.clearScale();
			double value;
			// If several flags were set, node size wins, then node label, then edge; edge label is
			// the fallback.
			if (nodeSize) {
				value = scaleNode.getValue();
			} else if (nodeLabelSize) {
				value = scaleNodeLabel.getValue();
			} else if (edgeSize) {
				value = scaleEdge.getValue();
			} else {
				value = scaleEdgeLabel.getValue();
			}
			// A factor of zero or less would collapse or flip sizes, so it is replaced by 1.0,
			// which leaves sizes unchanged.
			if (value <= 0.0) {
				value = 1.0;
			}
			// Up keeps the factor at 1 or more: 0.5 becomes 10 / 5 = 2.0. Down keeps it at 1 or
			// less: 1.5 becomes 1 / 1.5 ≈ 0.667. A factor of exactly 1.0 stays 1.0 in both cases.
			if (!negativ) {
				if (value < 1.0) {
					value = 10.0 / (10.0 * value);
				}
			} else {
				if (value > 1.0) {
					value = 1.0 / value;
				}
			}
			if (nodeSize) {
				algorithm.setScaleNodeSize(value);
			} else if (nodeLabelSize) {
				algorithm.setScaleNodeLabelSize(value);
			} else if (edgeSize) {
				algorithm.setScaleEdgeSize(value);
			} else if (edgeLabelSize) {
				algorithm.setScaleEdgeLabelSize(value);
			}
		} else {
			// No button flag is set, so all four field values go to the algorithm unchanged,
			// without the reciprocal step.
			algorithm.setScaleNodeSize(scaleNode.getValue());
			algorithm.setScaleNodeLabelSize(scaleNodeLabel.getValue());
			algorithm.setScaleEdgeSize(scaleEdge.getValue());
			algorithm.setScaleEdgeLabelSize(scaleEdgeLabel.getValue());
		}
	}

	@Override
	public void runAlgorithm(final Network network) {
		// Views are refreshed after the layout so the new sizes are drawn.
		algorithm.doLayout();
		mediator.updateViews();
	}

	/**
	 * Sets nodeSize only for the length of the run; without resetting it afterwards, a later apply
	 * would take the single-factor path.
	 */
	private void scaleNodeUp() {
		nodeSize = true;
		doRunAlgorithm();
		nodeSize = false;
	}

	private ActionListener getScaleNodeUp() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				scaleNodeUp();
			}
		};
	}

	/**
	 * Down handlers also set negativ so setParameters turns factors above 1 into their reciprocal;
	 * both flags are cleared after the run.
	 */
	private void scaleNodeDown() {
		negativ = true;
		nodeSize = true;
		doRunAlgorithm();
		nodeSize = false;
		negativ = false;
	}

	private ActionListener getScaleNodeDown() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				scaleNodeDown();
			}
		};
	}

	/**
	 * Same pattern as scaleNodeUp, for node labels.
	 */
	private void scaleNodeLabelUp() {
		nodeLabelSize = true;
		doRunAlgorithm();
		nodeLabelSize = false;
	}

	private ActionListener getScaleNodeLabelUp() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				scaleNodeLabelUp();
			}
		};
	}

	/**
	 * Same pattern as scaleNodeDown, for node labels.
	 */
	private void scaleNodeLabelDown() {
		negativ = true;
		nodeLabelSize = true;
		doRunAlgorithm();
		nodeLabelSize = false;
		negativ = false;
	}

	private ActionListener getScaleNodeLabelDown() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				scaleNodeLabelDown();
			}
		};
	}

	/**
	 * Same pattern as scaleNodeUp, for edges.
	 */
	private void scaleEdgeUp() {
		edgeSize = true;
		doRunAlgorithm();
		edgeSize = false;
	}

	private ActionListener getScaleEdgeUp() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				scaleEdgeUp();
			}
		};
	}

	/**
	 * Same pattern as scaleNodeDown, for edges.
	 */
	private void scaleEdgeDown() {
		negativ = true;
		edgeSize = true;
		doRunAlgorithm();
		edgeSize = false;
		negativ = false;
	}

	private ActionListener getScaleEdgeDown() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				scaleEdgeDown();
			}
		};
	}

	/**
	 * Same pattern as scaleNodeUp, for edge labels.
	 */
	private void scaleEdgeLabelUp() {
		edgeLabelSize = true;
		doRunAlgorithm();
		edgeLabelSize = false;
	}

	private ActionListener getScaleEdgeLabelUp() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				scaleEdgeLabelUp();
			}
		};
	}

	/**
	 * Same pattern as scaleNodeDown, for edge labels.
	 */
	private void scaleEdgeLabelDown() {
		negativ = true;
		edgeLabelSize = true;
		doRunAlgorithm();
		edgeLabelSize = false;
		negativ = false;
	}

	private ActionListener getScaleEdgeLabelDown() {
		return new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent ae) {
				scaleEdgeLabelDown();
			}
		};
	}
}
