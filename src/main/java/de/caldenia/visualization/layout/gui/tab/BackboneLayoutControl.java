/*
 * Builds the option card for the backbone layout and copies its widget values into the
 * BackboneLayout instance before a run. initializePanel creates the option items.
 * toggleOptionItemsEnabled recomputes which items are enabled and gives the shared threshold field
 * the range and value of its current meaning. setParameters pushes every setting into the
 * algorithm and its sparsifier, and runAlgorithm then calls doLayout. For the Maximum threshold
 * type and the percentage detection dialog, validateFilterPositions first runs the algorithm
 * without drawing to get edge strengths, then stores a clustering-coefficient analysis over filter
 * positions in the shared filters field.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.analysis.backbone.AbstractParametricSimmelianBackbone.StrengthType;
import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysisIncremental.FilterPosition;
import de.caldenia.analysis.networkcentrality.ClusteringCoefficientBackboneNew;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.AttributeStructure.AttributeCategory;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.plot.FilterPositionModel;
import de.caldenia.gui.plot.PlotDialog;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.AttributeNameOptionItem;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.ColorOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.tabs.option.DummyCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.visualization.AbstractVisualizationAlgoCard;
import de.caldenia.visualization.layout.backbone.BackboneLayout;
import de.caldenia.visualization.layout.backbone.BackboneLayout.BackboneType;
import de.caldenia.visualization.layout.backbone.BackboneSparsification.ThresholdType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;

/**
 * Option card for Backbone Layout
 * 
 */
public class BackboneLayoutControl extends AbstractVisualizationAlgoCard<BackboneLayout> {

	private static final Logger LOG = Logger.getLogger(BackboneLayoutControl.class);

	/**
	 * Double option whose setLimits calls straight through to DoubleOptionItem;
	 * toggleOptionItemsEnabled uses it to change the range and step of the threshold field when
	 * the threshold meaning changes.
	 */
	private static class BackboneDoubleOptionItem extends DoubleOptionItem {

		public BackboneDoubleOptionItem(double value, double minValue, double maxValue, double step) {
			super(value, minValue, maxValue, step);
		}

		@Override
		public void setLimits(double newMinValue, double newMaxValue, double limitMin, double limitMax, double minStep, double maxStep) {
			super.setLimits(newMinValue, newMaxValue, limitMin, limitMax, minStep, maxStep);
		}

	}

	/**
	 * Threshold choices offered in the dropdown; toString supplies the label shown for each.
	 */
	public enum Type {
		Absolute, Maximum, Percentage;

		@Override
		public String toString() {
			switch (this) {
			case Absolute:
				return "absolute threshold";
			case Percentage:
				return "percentage";
			case Maximum:
				return "maximum";
			}
			// Not reached for the three constants, but Java needs a return or throw after a switch
			// with no default.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Meaning of the shared threshold field at a given moment; each mode except None has its own
	 * previous* field holding its last value.
	 */
	private static enum ThresholdValueMode {
		None, Percentage, ThresholdAttribute, ThresholdOverlap, ThresholdRedundancy,
	}

	/**
	 * Starting values for each mode; a mode's value is restored from here when the field switches
	 * into it. The attribute value starts as NaN, which makes toggleOptionItemsEnabled use the
	 * midpoint of the attribute range instead.
	 */
	private double previousPercentageThreshold = 0.2;
	private double previousRedundancyThreshold = 0.5;
	private double previousAttributeThreshold = Double.NaN;
	private double previousOverlapThreshold = 5.0;
	/**
	 * Matches the Percentage range and value the threshold field is created with, so the first
	 * toggle saves the field into the percentage slot.
	 */
	private ThresholdValueMode previousThresholdValueMode = ThresholdValueMode.Percentage;

	private EdgeAttributeComboBox mEdgeWeight;
	private EdgeAttributeComboBox mEdgeBinary;
	private AttributeNameOptionItem mResultAtt;
	private DropdownOptionItem<BackboneType> backboneType;
	private DropdownOptionItem<StrengthType> strengthType;
	private IntegerOptionItem maxRanking;
	private BooleanOptionItem includeComparedDyad;
	private DropdownOptionItem<Type> mThresholdType;
	private JButton calculateThreshold;
	private BackboneDoubleOptionItem mThresholdValue;
	private BooleanOptionItem keepConnectivity;
	private BooleanOptionItem removeEdges;
	private BooleanOptionItem highlightBackbone;
	private BooleanOptionItem doLayout;
	private ColorOptionItem colorMin;
	private ColorOptionItem colorMax;
	private ColorOptionItem colorBackbone;

	/**
	 * Null until validateFilterPositions runs; each run replaces it, and the dialog, its buttons
	 * and the Maximum branch of setParameters read it.
	 */
	private FilterPositionModel filters;
	/**
	 * Built on the first click of the detection button and reused afterwards with a fresh model.
	 */
	private PlotDialog<FilterPosition> dialog = null;
	private DummyCaldeniaOptionItem highlightColors;

	public BackboneLayoutControl(String id, Mediator mediator, BackboneLayout algorithm) {
		super(id, mediator, algorithm);
	}

	@Override
	protected void initializePanel() {
		backboneType = new DropdownOptionItem<>(BackboneType.values());
		addOptionItem(backboneType, "backbone type");
		// Registered with affectsOthers, like the weight, strength type, threshold type and
		// highlight items, because toggleOptionItemsEnabled reads their values.
		affectsOthers(backboneType);
		mEdgeWeight = new EdgeAttributeComboBox(false, AttributeCategory.Number);
		addOptionItem(mEdgeWeight, "link weight");
		affectsOthers(mEdgeWeight);
		mEdgeBinary = new EdgeAttributeComboBox(false, AttributeCategory.Binary);
		addOptionItem(mEdgeBinary, "binary");

		// backbone strength
		addHeading("backbone strength");

		strengthType = new DropdownOptionItem<>(StrengthType.values());
		strengthType.setValue(StrengthType.REDUNDANCY);
		strengthType.setToolTip("<html>redundancy: the maximum prefix Jaccard index<br>"
				+ "overlap: number of common neighbors up to the maximum ranking</html>");
		addOptionItem(strengthType, "strength type");
		affectsOthers(strengthType);
		maxRanking = new IntegerOptionItem(10, 1, 101);
		// Same rule as toggleOptionItemsEnabled: the maximum rank only matters for the overlap
		// strength.
		maxRanking.setEnabled(strengthType.getValue() == StrengthType.OVERLAP);
		maxRanking.setToolTip("rank of neighbors up to which they are considered in overlap calculation");
		addOptionItem(maxRanking, "maximum rank");

		includeComparedDyad = new BooleanOptionItem("include");
		includeComparedDyad.setToolTip("include the compared edge in the calculation of its strength");
		addOptionItem(includeComparedDyad, "compared edge");

		// sparsification
		addHeading("sparsification");
		mThresholdType = new DropdownOptionItem<>(Type.values());
		mThresholdType.setValue(Type.Percentage);
		addOptionItem(mThresholdType, "threshold");
		affectsOthers(mThresholdType);
		mThresholdType
				.setToolTip("<html>percentage: keep upper quantile of links<br>"
						+ "absolute threshold: keep links with higher value than given manual threshold<br>"
						+ "maximum: keep all links with higher value than maximum</html>");

		// Created in the Percentage range (0 to 1, step 0.001) with the remembered percentage of
		// 0.2.
		mThresholdValue = new BackboneDoubleOptionItem(previousPercentageThreshold, 0, 1, 0.001);
		addOptionItem(mThresholdValue, "to keep");
		calculateThreshold = new JButton("detect percentage");
		calculateThreshold.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Detection works on a single network only; with more than one network it throws
				// before any analysis. It recomputes filters for network 0 and either builds the
				// dialog or hands the existing one the new model.
				NetworkSet activeNetworkSet = getActiveNetworkSet();
				if(activeNetworkSet.getNetworkCount() > 1) {
					throw new IllegalStateException("collections are currently not supported");
				}
				validateFilterPositions(activeNetworkSet.getNetwork(0));
				if (dialog == null) {
					dialog = buildPlotDialog();
				} else {
					dialog.setXYModel(filters);
				}
				dialog.setVisible(true);
			}
		});
		mThresholdValue.setEnabled(mThresholdType.getValue() == Type.Percentage);
		calculateThreshold.setEnabled(mThresholdType.getValue() == Type.Percentage);
		DummyCaldeniaOptionItem thresholdDetection = new DummyCaldeniaOptionItem(calculateThreshold);
		// The button appears in the card only in devel mode.
		if (Mediator.DEVEL_MODE) {
			addDummyOptionItem(thresholdDetection);
		}
		// Both the button and its wrapper start disabled whatever the threshold type is;
		// toggleOptionItemsEnabled later sets the button's state from the mode.
		calculateThreshold.setEnabled(false);
		thresholdDetection.setEnabled(false);

		keepConnectivity = new BooleanOptionItem("maintain");
		keepConnectivity.setValue(true);
		keepConnectivity.setToolTip("maintains the connectivity with the union of all maximum spanning trees");
		addOptionItem(keepConnectivity, "connectivity", true);

		// backbone highlighting
		addHeading("backbone highlighting");

		removeEdges = new BooleanOptionItem("delete");
		removeEdges.setValue(false);
		removeEdges.setToolTip("deletes weak links from the network");
		addOptionItem(removeEdges, "weak links", true);
		highlightBackbone = new BooleanOptionItem("backbone strength");
		highlightBackbone.setValue(true);
		addOptionItem(highlightBackbone, "link color", true);
		affectsOthers(highlightBackbone);
		colorMin = new ColorOptionItem();
		colorMin.setValue(new Color(204, 204, 204, 80));
		colorMin.setShowColorAsText(false);
		colorMax = new ColorOptionItem();
		colorMax.setValue(new Color(99, 99, 99, 180));
		colorMax.setShowColorAsText(false);
		colorBackbone = new ColorOptionItem();
		colorBackbone.setShowColorAsText(false);
		colorBackbone.setValue(new Color(51, 51, 51));

		// Two-row grid: weak-link label with the min and max colors, then backbone label with the
		// backbone color. The constraints object is reused, so row 1 keeps weightx 0.45 from the
		// previous cell.
		GridBagConstraints gbc;
		highlightColors = new DummyCaldeniaOptionItem(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		highlightColors.add(new JLabel("weak links: "), gbc);
		gbc.gridx = 1;
		gbc.weightx = 0.45;
		highlightColors.add(colorMin.getComponent(), gbc);
		gbc.gridx = 2;
		gbc.weightx = 0.45;
		highlightColors.add(colorMax.getComponent(), gbc);
		gbc.gridx = 0;
		gbc.gridy = 1;
		highlightColors.add(new JLabel("backbone links: "), gbc);
		gbc.gridx = 1;
		highlightColors.add(colorBackbone.getComponent(), gbc);
		// Its enabled state follows the highlight checkbox in toggleOptionItemsEnabled.
		addOptionItem(highlightColors, "", false);

		doLayout = new BooleanOptionItem("");
		doLayout.setValue(true);
		addOptionItem(doLayout, "layout");

		addHeading("");
		mResultAtt = new AttributeNameOptionItem(AttributeStructure.AttributeScope.EDGE);
		mResultAtt.setValue("backbone");
		mResultAtt.setToolTip("attribute name for resulting backbone edges");
		addOptionItem(mResultAtt, "result name");
	}

	/**
	 * Modal plot of the filter positions with buttons to mark the maximum, accept or cancel;
	 * accept writes a percentage into the threshold field.
	 */
	private PlotDialog<FilterPosition> buildPlotDialog() {
		PlotDialog<FilterPosition> dialog = new PlotDialog<>();
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		JButton b = new JButton("mark maximum");
		b.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Refers to the local dialog being built here, which the caller then stores in the
				// field.
				dialog.getModel().setMarker(filters.getMaxIndex());
			}
		});
		buttonPanel.add(b);
		panel.add(buttonPanel, BorderLayout.CENTER);

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		JButton applyButton = new JButton("accept");
		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				FilterPosition fp = dialog.getModel().getData(dialog.getModel().getMarkerIndex());
				// Converts the marker index of filters into the fraction of edges that remain at
				// that position.
				mThresholdValue.setValue(getPercentageForTreshold(filters.getMarkerIndex()));
				dialog.setVisible(false);
			}
		});
		buttonPanel.add(applyButton);
		JButton cancelButton = new JButton("cancel");
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				dialog.setVisible(false);
			}
		});
		buttonPanel.add(cancelButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		dialog.setControlComponent(panel);
		dialog.setXYModel(filters);
		dialog.pack();
		dialog.setLocationRelativeTo(Mediator.getInstance().getWindow());
		// Set before the first setVisible, so the detection button's setVisible(true) blocks until
		// accept or cancel hides the dialog.
		dialog.setModal(true);
		return dialog;
	}

	/**
	 * Divides the edge count at the index by the count at index 0, which serves as the full edge
	 * count; for example, 300 edges against 1200 gives 0.25.
	 */
	private Double getPercentageForTreshold(int index) {
		return (double) filters.getData(index).numEdges / (double) filters.getData(0).numEdges;
	}

	@Override
	public void runAlgorithm(Network network) {
		algorithm.doLayout(network);
	}

	/**
	 * Computes backbone strength with the current settings, runs ClusteringCoefficientBackboneNew
	 * with the connectivity flag on it, and replaces filters with the result, placing the marker
	 * at the maximum. It returns true in every case.
	 */
	protected boolean validateFilterPositions(Network network) {
		ClusteringCoefficientBackboneNew ccbn = new ClusteringCoefficientBackboneNew(keepConnectivity.getValue());
		ccbn.setNetwork(network);
		ccbn.setEdgeStrength(backboneStrength(network));
		ccbn.doAnalysis();
		filters = new FilterPositionModel(ccbn.getFilters());
		filters.setXLabel("remaining edges in %");
		filters.setYLabel("clustering coefficent");
		filters.setMarker(filters.getMaxIndex());
		return true;
	}

	/**
	 * Writes the strength settings, runs the algorithm without drawing, then reads the edge
	 * attribute named by the result name plus "_strength", such as "backbone_strength".
	 */
	protected AttributeInterface<Edge> backboneStrength(Network network) {
		setBackboneStrengthParameters(network);
		algorithm.doLayoutWithoutDrawing(network);
		return network.getEdgeAttributeManager().getAttribute(
				mResultAtt.getValue() + "_strength");
	}

	/**
	 * The network is given as a parameter instead of using the active network.
	 * @param network the network whose attributes are used
	 */
	protected void setBackboneStrengthParameters(Network network) {
		algorithm.setBackboneType(backboneType.getValue());
		if (backboneType.getValue() == BackboneType.ATTRIBUTE_REDUNDANCY_NUMERIC 
				|| backboneType.getValue() == BackboneType.ATTRIBUTE_EMBEDDEDNESS_NUMERIC) {
			// The chosen attribute factory resolves the weight for this specific network; backbone
			// types that use no attribute get null.
			algorithm.setEdgeWeight((mEdgeWeight.getValue()).getAttribute(network));
		} else if (backboneType.getValue() == BackboneType.ATTRIBUTE_BINARY) {
			algorithm.setEdgeWeight((mEdgeBinary.getValue()).getAttribute(network));
		} else {
			algorithm.setEdgeWeight(null);
		}

		algorithm.setStrengthType(strengthType.getValue());
		// The maximum rank is passed only for OVERLAP; with other strength types the algorithm
		// keeps whatever it had.
		if (strengthType.getValue() == StrengthType.OVERLAP) {
			algorithm.setMaxRanking(maxRanking.getValue());
		}
		algorithm.setIncludeComparedDyad(includeComparedDyad.getValue());
		algorithm.getSparsifyer().setKeepConnectivity(keepConnectivity.getValue());
		algorithm.getSparsifyer().setResultName(mResultAtt.getValue());
		// Deletion and highlighting are switched off for strength-only runs; setParameters sets
		// them back to the user's choice after calling this method.
		algorithm.setDeleteWeakEdges(false);
		algorithm.setHighlightStrongEdges(false);
	}

	/**
	 * True when the backbone type, the relevant weight attribute (compared by reference), the
	 * connectivity flag or the result name differ from what the algorithm and sparsifier hold. &&
	 * binds tighter than ||, so each attribute comparison applies only to its own backbone type.
	 */
	private boolean backboneStrengthParametersChanged(Network network) {

		return !Objects.equals(algorithm.getBackboneType(), backboneType.getValue())
				|| backboneType.getValue() == BackboneType.ATTRIBUTE_REDUNDANCY_NUMERIC
				&& algorithm.getSparsifyer().getEdgeWeight() != mEdgeWeight.getValue().getAttribute(network)
				|| backboneType.getValue() == BackboneType.ATTRIBUTE_BINARY
				&& algorithm.getSparsifyer().getEdgeWeight() != mEdgeBinary.getValue().getAttribute(network)
				|| !Objects.equals(algorithm.getSparsifyer().getConnectivity(), keepConnectivity.getValue())
				|| !Objects.equals(algorithm.getSparsifyer().getResultName(), mResultAtt.getValue());
	}

	@Override
	protected void setParameters(Network network) {

		Type type = mThresholdType.getValue();
		// Maximum needs a network for the analysis; with null the method returns before writing
		// any setting.
		if (type == Type.Maximum) {
			if (network == null) {
				return;
			}
			validateFilterPositions(network);
			algorithm.getSparsifyer().setThresholdType(ThresholdType.Treshold_Value);
			// Uses the threshold value stored at the filter position with the highest clustering
			// coefficient.
			algorithm.getSparsifyer().setThresholdValue(filters.getData(filters.getMaxIndex()).thresholdValue);
		} else if (type == Type.Percentage) {
			algorithm.getSparsifyer().setThresholdType(ThresholdType.Percentage);
			algorithm.getSparsifyer().setPercentage(mThresholdValue.getValue());
		} else {
			algorithm.getSparsifyer().setThresholdType(ThresholdType.Treshold_Value);
			algorithm.getSparsifyer().setThresholdValue(mThresholdValue.getValue());
		}
		// Runs after the threshold settings; the two lines after it must follow it, because it
		// forces deletion and highlighting off.
		setBackboneStrengthParameters(network);
		algorithm.getSparsifyer().setKeepConnectivity(keepConnectivity.getValue());
		algorithm.setDeleteWeakEdges(removeEdges.getValue());
		algorithm.setHighlightStrongEdges(highlightBackbone.getValue());
		algorithm.setHighlightColors(colorMin.getValue(), colorMax.getValue(), colorBackbone.getValue());
		algorithm.setDoLayout(doLayout.getValue());
	}

	/**
	 * Binary backbones and the Maximum type give None, and Percentage gives Percentage. An
	 * absolute threshold on the numeric redundancy attribute is measured in attribute units;
	 * otherwise the strength type decides between redundancy and overlap.
	 */
	private ThresholdValueMode getCurrentValueThresholdMode() {
		BackboneType oType = backboneType.getValue();
		if (oType == BackboneType.ATTRIBUTE_BINARY) {
			return ThresholdValueMode.None;
		}
		switch (mThresholdType.getValue()) {
		case Percentage:
			return ThresholdValueMode.Percentage;
		case Maximum:
			return ThresholdValueMode.None;
		default:
			switch (oType) {
			case ATTRIBUTE_BINARY:
				// Binary backbones have already returned None above.
				throw new IllegalStateException("must not be reached");
			case ATTRIBUTE_REDUNDANCY_NUMERIC:
				return ThresholdValueMode.ThresholdAttribute;
			case ATTRIBUTE_EMBEDDEDNESS_NUMERIC:
			default:
				switch (strengthType.getValue()) {
				case REDUNDANCY:
					return ThresholdValueMode.ThresholdRedundancy;
				case OVERLAP:
					return ThresholdValueMode.ThresholdOverlap;
				default:
					return ThresholdValueMode.None;
				}
			}
		}
	}

	@Override
	protected void toggleOptionItemsEnabled() {
		super.toggleOptionItemsEnabled();
		BackboneType oType = backboneType.getValue();
		if (oType == BackboneType.ATTRIBUTE_REDUNDANCY_NUMERIC 
				|| oType == BackboneType.ATTRIBUTE_EMBEDDEDNESS_NUMERIC) {
			// Only the attribute picker matching the backbone type is enabled; the other types use
			// neither.
			mEdgeWeight.setEnabled(true);
			mEdgeBinary.setEnabled(false);
		} else if (oType == BackboneType.ATTRIBUTE_BINARY) {
			mEdgeWeight.setEnabled(false);
			mEdgeBinary.setEnabled(true);
		} else {
			mEdgeWeight.setEnabled(false);
			mEdgeBinary.setEnabled(false);
		}

		if (oType == BackboneType.ATTRIBUTE_BINARY) {
			mThresholdType.setEnabled(false);
			keepConnectivity.setEnabled(false);
			strengthType.setEnabled(false);
			maxRanking.setEnabled(false);
			includeComparedDyad.setEnabled(false);
		} else {
			mThresholdType.setEnabled(true);
			keepConnectivity.setEnabled(true);
			// Strength options are disabled for the numeric redundancy attribute type. The switch
			// below decides maxRanking's state last, by strength type alone.
			boolean enabled = oType != BackboneType.ATTRIBUTE_REDUNDANCY_NUMERIC; 
			strengthType.setEnabled(enabled);
			maxRanking.setEnabled(enabled);
			includeComparedDyad.setEnabled(enabled);
			switch (strengthType.getValue()) {
			case REDUNDANCY:
				maxRanking.setEnabled(false);
				break;
			case OVERLAP:
				maxRanking.setEnabled(true);
				break;
			default:
				throw new IllegalArgumentException();
			}
		}

		highlightColors.setEnabled(highlightBackbone.getValue());
		// Saves the field into the slot of the mode it was last in before the field is
		// reconfigured. For example, 0.35 typed in Percentage mode is kept in
		// previousPercentageThreshold and shown again after switching back.
		switch (previousThresholdValueMode) {
		case Percentage:
			previousPercentageThreshold = mThresholdValue.getValue();
			break;
		case ThresholdAttribute:
			previousAttributeThreshold = mThresholdValue.getValue();
			break;
		case ThresholdOverlap:
			previousOverlapThreshold = mThresholdValue.getValue();
			break;
		case ThresholdRedundancy:
			previousRedundancyThreshold = mThresholdValue.getValue();
			break;
		default:
			break;
		}
		ThresholdValueMode mode = getCurrentValueThresholdMode();
		// Recorded now so the next call saves the field into the right slot.
		previousThresholdValueMode = mode;
		switch (mode) {
		case None:
			mThresholdValue.setEnabled(false);
			calculateThreshold.setEnabled(false);
			break;
		case Percentage:
			mThresholdValue.setEnabled(true);
			calculateThreshold.setEnabled(true);
			mThresholdValue.setLimits(0, 1, 0, 1, 0.001, 0.001);
			mThresholdValue.setValue(previousPercentageThreshold);
			break;
		case ThresholdOverlap:
			mThresholdValue.setEnabled(true);
			calculateThreshold.setEnabled(false);
			mThresholdValue.setLimits(0, 100, 0, 100, 1, 1);
			mThresholdValue.setValue(previousOverlapThreshold);
			break;
		case ThresholdAttribute: {
			mThresholdValue.setEnabled(true);
			calculateThreshold.setEnabled(false);
			NetworkSet collection = getActiveNetworkSet();
			AttributeFactory eaf = mEdgeWeight.getValue(); 
			if (!collection.isEmpty() && eaf != null) {
				double initMin;
				// min and max start at the attribute's default value from the first network, so
				// the range always includes it. Every edge of every network then widens the range,
				// and non-finite values are skipped.
				initMin = ((Number) ((AttributeInterface<Edge>) eaf.getAttribute(collection.getNetwork(0))).getDefaultValue()).doubleValue();
				double min = initMin;
				double max = initMin;
				for (Network network : collection.getNetworks()) {
					AttributeInterface<Edge> att = (AttributeInterface<Edge>) eaf.getAttribute(network);
					Edge[] edges = network.getGraph2D().getEdgeArray();
					for (Edge e : edges) {
						double val = att.getDouble(e);
						if (val < min && Double.isFinite(val)) {
							min = val;
						}
						if (val > max && Double.isFinite(val)) {
							max = val;
						}
					}
				}
				// The step is a thousandth of the range; for values from 2 to 12 that gives 0.01.
				double minStep = (max - min) / 1000;
				if (minStep ==0) {
					// add 2 promille of current value
					max += min * 0.002;
					minStep = (max - min) / 2;
				}
				mThresholdValue.setLimits(min, max, min, max, minStep, minStep);
				// The previous attribute threshold is reused only if it lies within the new range;
				// otherwise the midpoint is used, for example 7 for a range of 2 to 12.
				if (Double.isNaN(previousAttributeThreshold) || min > previousAttributeThreshold || max < previousAttributeThreshold) {
					mThresholdValue.setValue(min + (max - min) / 2);
				} else {
					mThresholdValue.setValue(previousAttributeThreshold);
				}
			} else {
				// With no networks or no attribute chosen, the mode is recorded as None so the
				// field's value is not saved as an attribute threshold next time.
				previousThresholdValueMode = ThresholdValueMode.None;
			}
			break;
		}
		case ThresholdRedundancy:
			mThresholdValue.setEnabled(true);
			calculateThreshold.setEnabled(false);
			// Redundancy values are set in the range 0 to 1 with the same step as percentages, but
			// they keep their own remembered value.
			mThresholdValue.setLimits(0, 1, 0, 1, 0.001, 0.001);
			mThresholdValue.setValue(previousRedundancyThreshold);
			break;
		default:
			break;
		}
	}

	@Override
	public String getURL() {
		// Page name returned to the card's framework for this algorithm's help.
		return "Backbone_Layout";
	}

	@Override
	public String getHelpText() {
		// Short help text describing the algorithm.
		return "Untangling Hairballs quadrilateral Simmelian backbone";
	}

}
