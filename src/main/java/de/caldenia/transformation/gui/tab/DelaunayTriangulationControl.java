/*
 * Builds the card for the Delaunay triangulation algorithm. Coordinates come from numeric node
 * attributes or from a uniform "from layout" entry, and a binary edge attribute or a uniform entry
 * chooses which edges are deleted. Two thresholds and three result attribute names complete the
 * options. setParameters turns the uniform choices and blank names into nulls before handing
 * everything to the algorithm. Selection support is enabled for this card.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.UniformAttributeFactory;
import de.caldenia.gui.tabs.option.AttributeNameOptionItem;
import de.caldenia.gui.tabs.option.DoubleOptionItem;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.gui.util.NodeAttributeComboBox;
import de.caldenia.transformation.network.DelaunayTriangulationAlgorithm;

public class DelaunayTriangulationControl extends AbstractTransformationControl<DelaunayTriangulationAlgorithm> {

	private NodeAttributeComboBox xCoordinateBox;
	private NodeAttributeComboBox yCoordinateBox;
	private EdgeAttributeComboBox deleteEdgesCombo;
	private AttributeNameOptionItem resultAttribute;
	
	private AttributeNameOptionItem edgeStabilityAttribute;
	private AttributeNameOptionItem edgeToleranceAttribute;
	private DoubleOptionItem minimumEdgeStability;
	private DoubleOptionItem minimumEdgeTolerance;

	/**
	 * Name of the uniform delete entry that maps to no edge removal; setParameters matches it by
	 * name.
	 */
	private static final String DELETE_OPTION_NOEDGES = "no edges";

	/**
	 * Creates a Tab Card to control {@link DelaunayTriangulationAlgorithm}
	 */
	public DelaunayTriangulationControl(String name, Mediator mediator, final DelaunayTriangulationAlgorithm algorithm) {
		super(name, mediator, algorithm, false);
	}

	@Override
	protected void setParameters(final Network network) {
		
		// A coordinate stays null when its box holds the uniform "from layout" entry, and null is
		// what reaches setCoordinates in that case.
		AttributeInterface xAttribute = null;
		AttributeInterface yAttribute = null;

		if (!this.xCoordinateBox.isValueUniform()) {
			xAttribute = (AttributeInterface) this.xCoordinateBox.getValue().getAttribute(network);
		}
		if (!this.yCoordinateBox.isValueUniform()) {
			yAttribute = (AttributeInterface) this.yCoordinateBox.getValue().getAttribute(network);
		}

		algo.setCoordinates(xAttribute, yAttribute);
		algo.setMinimumEdgeTolerance(minimumEdgeTolerance.getValue());
		algo.setMinimumEdgeStability(minimumEdgeStability.getValue());
		// Passes on the card's current selection setting, which respectSelectionEnabled allows for
		// this card.
		algo.setRespectSelection(this.isRespectSelection());
		// Only the uniform entry named "no edges" becomes null. Every other choice, including the
		// uniform "all edges" entry, is resolved through getAttribute for this network and passed
		// on as an attribute.
		if (this.deleteEdgesCombo.getValue() instanceof UniformAttributeFactory
				&& DelaunayTriangulationControl.DELETE_OPTION_NOEDGES.equals(this.deleteEdgesCombo.getValue().getName())) {
			this.algo.setEdgeRemovalAttribute(null);
		} else {
			this.algo.setEdgeRemovalAttribute((AttributeInterface) this.deleteEdgesCombo.getValue().getAttribute(network));
		}
		
		final String resultName = resultAttribute.getValue();		
		// A null or empty name is passed as null: clearing the "delaunay" field gives
		// setResultName(null). The two names below follow the same rule.
		algo.setResultName((resultName!=null) && !resultName.isEmpty() ? resultName : null);
		
		final String stabilityName = edgeStabilityAttribute.getValue();		
		algo.setStabilityAttributeName((stabilityName!=null) && !stabilityName.isEmpty() ? stabilityName : null);
		
		final String toleranceName = edgeToleranceAttribute.getValue();		
		algo.setToleranceAttributeName((toleranceName!=null) && !toleranceName.isEmpty() ? toleranceName : null);	
	}


	@Override
	protected void initializePanel() {
		this.xCoordinateBox = new NodeAttributeComboBox(false, AttributeStructure.AttributeCategory.Number);
		this.xCoordinateBox.addUniform("from layout");
		this.addOptionItem(xCoordinateBox, "x");

		this.yCoordinateBox = new NodeAttributeComboBox(false, AttributeStructure.AttributeCategory.Number);
		this.yCoordinateBox.addUniform("from layout");
		this.addOptionItem(yCoordinateBox, "y");

		// Only binary edge attributes are listed, followed by the two uniform entries.
		this.deleteEdgesCombo = new EdgeAttributeComboBox(false, AttributeStructure.AttributeCategory.Binary);
		this.deleteEdgesCombo.addUniform(DELETE_OPTION_NOEDGES);
		this.deleteEdgesCombo.addUniform("all edges");
		this.addOptionItem(this.deleteEdgesCombo, "delete");
		
		// addHeading is called in panel order, so the heading sits above the two threshold items
		// added next.
		addHeading("stability thresholds");

		minimumEdgeStability = new DoubleOptionItem(0.0, 0.0, 180.0, 10.0);
		this.addOptionItem(minimumEdgeStability, "angular");
		minimumEdgeStability.setToolTip("the angular value is the minimum angle at which the end points of the edge see their common Voronoi edge");

		minimumEdgeTolerance =  new DoubleOptionItem(0.0, 0.0, Double.POSITIVE_INFINITY, 1.0);
		minimumEdgeTolerance.setToolTip("the distance is half the width of the minimum annulus containing all four points of two adjacent triangles");
		this.addOptionItem(minimumEdgeTolerance, "distance");
		
		addHeading("result attributes");

		// The three name fields are configured first and added only after the heading, so they
		// appear in the order created, angular, distance.
		resultAttribute = new AttributeNameOptionItem(AttributeStructure.AttributeScope.EDGE);	
		resultAttribute.setValue("delaunay");	
		resultAttribute.setToolTip("name for edge attribute in which new Delaunay edges are marked with true");
		
		edgeStabilityAttribute = new AttributeNameOptionItem(AttributeStructure.AttributeScope.EDGE);
		edgeStabilityAttribute.setValue("delaunay_angular");
		edgeStabilityAttribute.setToolTip("name for edge attribute storing angular stability values");
		
		edgeToleranceAttribute = new AttributeNameOptionItem(AttributeStructure.AttributeScope.EDGE);
		edgeToleranceAttribute.setValue("delaunay_distance");
		edgeToleranceAttribute.setToolTip("name for edge attribute storing distance stability values");

		this.addOptionItem(resultAttribute, "created");
		this.addOptionItem(edgeStabilityAttribute, "angular");
		this.addOptionItem(edgeToleranceAttribute, "distance");
	}

	@Override
	public String getURL() {
		return "Delaunay_triangulation";
	}

	@Override
	public boolean respectSelectionLegacy() {
		return false;
	}

	@Override
	public boolean respectSelectionEnabled() {
		return true;
	}
}
