/*
 * Exposes three settings for an AsymmetricHierarchy layout: a numeric edge attribute used as
 * weights, a radial or vertical layout type, and a draw-background flag that starts true.
 * initializePanel creates and registers the items. setParameters copies their current values into
 * the algorithm for a given network.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.visualization.layout.AsymmetricHierarchy;

public class AsymmetricHierarchyControl extends AbstractLayoutAlgorithmCard<AsymmetricHierarchy> {

	protected EdgeAttributeComboBox inWeight;
	private DropdownOptionItem<AsymmetricHierarchy.LayoutType> mode;
	private BooleanOptionItem drawBG;

	public AsymmetricHierarchyControl(String title, Mediator mediator, AsymmetricHierarchy algorithm) {
		super(title, mediator, algorithm);
	}

	@Override
	protected void initializePanel() {
		inWeight = new EdgeAttributeComboBox(true, AttributeStructure.AttributeCategory.Number);
		// RADIAL is listed first, VERTICAL second.
		mode = new DropdownOptionItem<>(AsymmetricHierarchy.LayoutType.RADIAL, AsymmetricHierarchy.LayoutType.VERTICAL);
		drawBG = new BooleanOptionItem();
		drawBG.setValue(true);

		addOptionItem(inWeight, "weights");
		addOptionItem(mode, "layout type");
		addOptionItem(drawBG, "draw background");
	}

	@Override
	protected void setParameters(Network network) {
		// The combo box's selection is resolved against the network being laid out, so the weight
		// attribute always belongs to that network.
		algorithm.setWeight((AttributeInterface) inWeight.getValue().getAttribute(network));
		algorithm.setMode(mode.getValue());
		algorithm.setNetwork(network);
		algorithm.setDrawBG(drawBG.getValue());
	}

}
