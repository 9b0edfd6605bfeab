/*
 * Configures shape visualizations for either nodes or edges by showing a discrete
 * attribute-value-to-shape table. When the user picks a different attribute, the table is rebuilt
 * for that attribute through attributeChanged. On each run the resulting shape map and the
 * respect-selection flag go to the algorithm. The card requires simple attributes, reports no
 * parameter warnings and does not ask for a scroll pane.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AlgorithmParameterWarnings;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.AttributeEdgeShapeControl;
import de.caldenia.gui.tabs.option.AttributeNodeShapeControl;
import de.caldenia.gui.tabs.option.AttributePropertyControl;
import de.caldenia.gui.tabs.option.DummyCaldeniaOptionItem;
import de.caldenia.visualization.mapping.shape.ShapeVisualization;

/**
 * <code>ShapeAlgorithmCard</code> provides configuration options for
 * <code>ShapeVisualization</code>s.
 */
public class ShapeAlgorithmCard<GraphItem, Realizer, T extends ShapeVisualization<GraphItem, Realizer>> extends
		AbstractVisualizationAlgorithmCard<GraphItem, T> {

	private AttributePropertyControl discreteShapes;
	private DummyCaldeniaOptionItem filler;
	/**
	 * Kept locally as well as passed to the superclass, so initializePanel can choose between the
	 * node and edge shape controls.
	 */
	private final AttributeStructure.AttributeScope itemScope;

	public ShapeAlgorithmCard(String cardName, Mediator mediator, AttributeStructure.AttributeScope itemScope, T visualization) {
		super(cardName, mediator, itemScope, visualization);
		this.itemScope = itemScope;
	}

	@Override
	public void initializePanel() {
		// Only the node scope gets the node shape control, which needs the mediator; every other
		// scope falls back to the edge shape control.
		if (itemScope == AttributeStructure.AttributeScope.NODE) {
			discreteShapes = new AttributeNodeShapeControl(mediator);
		} else {
			discreteShapes = new AttributeEdgeShapeControl();
		}
		addWideOptionItem(discreteShapes, "discrete shapes");
		filler = new DummyCaldeniaOptionItem();
		// A wide placeholder placed below the shape table in the panel.
		addWideOptionItem(filler, "dummy");
		discreteShapes.setVisible(true);
		filler.setVisible(true);
	}

	@Override
	protected void setParameters(Network network) {
		algorithm.setRespectSelection(isRespectSelection());
		algorithm.setShapeMap(discreteShapes.getValue());
	}

	@Override
	protected void attributeChanged(AttributeFactory<AttributeInterface<GraphItem>> factory) {
		// Passes the newly chosen attribute on to the shape table, so the map it builds always
		// refers to the current attribute.
		discreteShapes.setAttribute(factory);
	}

	@Override
	protected void collectParameterWarnings(AlgorithmParameterWarnings warnings, Network network) {
		// no parameter warnings for this card
	}

	@Override
	protected AttributeStructure.AttributeCategory getRequiredAttributeCategory() {
		// Only simple attributes can be chosen for discrete shapes.
		return AttributeStructure.AttributeCategory.Simple;
	}

	@Override
	public boolean needScrollPane() {
		return false;
	}

	@Override
	public boolean respectSelectionEnabled() {
		return true;
	}

	@Override
	public boolean respectSelectionLegacy() {
		return false;
	}

}
