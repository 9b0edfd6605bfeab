/*
 * Maps two chosen node attributes to the x and y axes, each of which can be turned on or off, with
 * an optional background drawn per axis. Each axis has its own attribute box, so the inherited
 * single attribute box is hidden. Turning an axis on or off also enables or disables that axis's
 * attribute box and background item. On each run all settings, both attributes and the
 * respect-selection flag go to the algorithm, after prepare has removed the old layout. The card
 * never asks for the network to be fitted.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.visualization.mapping.status.StatusCoordinatesVisualization;

import org.calderio.graphml.h.Node;

public class StatusCoordinateAlgorithmCard extends
		AbstractVisualizationAlgorithmCard<Node, StatusCoordinatesVisualization> {

	/**
	 * Label of realCoordsBox, which shows this text while holding the inverse of the algorithm's
	 * real-coordinates flag.
	 */
	private static final String REAL_COORD = "scale to view";

	private BooleanOptionItem realCoordsBox;

	private BooleanOptionItem mapToX;
	private BooleanOptionItem mapToY;
	private BooleanOptionItem drawBGforX;
	private BooleanOptionItem drawBGforY;

	private AttributeStructureComboBox<AttributeInterface<Node>> x_attributeBox;

	private AttributeStructureComboBox<AttributeInterface<Node>> y_attributeBox;

	public StatusCoordinateAlgorithmCard(String cardName, Mediator mediator,
			StatusCoordinatesVisualization visualization) {
		super(cardName, mediator, AttributeStructure.AttributeScope.NODE,
				visualization);
	}

	@Override
	public void prepare(Network network) {
		super.prepare(network);
		// Called after the base preparation, so the old layout is cleared once shared setup has
		// run.
		removeOldLayout(network);
	}

	@Override
	public void setParameters(Network network) {
		// The value is inverted. The default true, meaning scale to view, gives
		// setUseAsRealCoords(false); unchecking it makes the algorithm use the attribute values as
		// real coordinates.
		algorithm.setUseAsRealCoords(!realCoordsBox.getValue());
		
		algorithm.setMapToX(mapToX.getValue());
		algorithm.setMapToY(mapToY.getValue());
		algorithm.setdrawBGforX(drawBGforX.getValue());
		algorithm.setdrawBGforY( drawBGforY.getValue());
		// Both attributes are resolved and passed even when their axis is turned off.
		algorithm.setXAttribute(x_attributeBox.getValue().getAttribute(network));
		algorithm.setYAttribute(y_attributeBox.getValue().getAttribute(network));		
		algorithm.setRespectSelection(isRespectSelection());

	}

	@Override
	public boolean getFitNetwork() {
		return false;
	}

	@Override
	public void initializePanel() {
		// Hidden because the two per-axis boxes below replace it.
		attributeBox.setVisible(false);


		// Both axis boxes are built with the same node scope, uniform setting and required
		// category, so they offer the same choices.
		x_attributeBox = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.NODE, hasUniform(), getRequiredAttributeCategory());
		y_attributeBox = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.NODE, hasUniform(), getRequiredAttributeCategory());		

		// The background items are created before the axis listeners, which reference them.
		drawBGforX = new BooleanOptionItem();
		drawBGforX.setValue(true);
		drawBGforY = new BooleanOptionItem();
		drawBGforY.setValue(true);

		mapToX = new BooleanOptionItem();	
		// The listener keeps the axis's attribute box and background item enabled only while the
		// axis is on.
		mapToX.addValueChangeListener(new ValueChangeListener() {
			@Override
			public void valueChanged(boolean event) {
				x_attributeBox.setEnabled(mapToX.getValue());
				drawBGforX.setEnabled(mapToX.getValue());
			}
		});
		// Set after the listener is added, so any change event it fires already updates the
		// dependent items.
		mapToX.setValue(true);

		mapToY = new BooleanOptionItem();
		mapToY.addValueChangeListener(new ValueChangeListener() {
			@Override
			public void valueChanged(boolean event) {
				y_attributeBox.setEnabled(mapToY.getValue());
				drawBGforY.setEnabled(mapToY.getValue());
			}
		});
		mapToY.setValue(true);

		realCoordsBox = new BooleanOptionItem();
		realCoordsBox.setValue(true);
		realCoordsBox		.setToolTip("<html>should caldenia rescale the attribute to retain the current network size?</html>");

		// Items are added as an x group, then a y group, then the scale option.
		addOptionItem(mapToX, "map to x axis");
		addOptionItem(drawBGforX, "draw background for x coordinates");
		addOptionItem(x_attributeBox, "attribute mapped to x axis");
		
		addOptionItem(mapToY, "map to y axis");
		addOptionItem(drawBGforY, "draw background for y coordinates");
		addOptionItem(y_attributeBox, "attribute mapped to y axis");
		addOptionItem(realCoordsBox, REAL_COORD);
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
