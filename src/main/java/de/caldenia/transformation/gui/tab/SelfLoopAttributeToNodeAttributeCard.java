/*
 * Card for SelfLoopAttributeToNodeAttribute. It asks for a combine option per edge attribute, a
 * name suffix for the new node attributes and whether to delete the loops, and setParameters
 * passes all three to the algorithm unchanged.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.transformation.MergeTableOptionItem;
import de.caldenia.transformation.edgeTransformation.SelfLoopAttributeToNodeAttribute;

import org.calderio.graphml.h.Edge;

public class SelfLoopAttributeToNodeAttributeCard
		extends
		AbstractTransformationControl<SelfLoopAttributeToNodeAttribute> {


	private MergeTableOptionItem<Edge> mergeOption;
	private TextOptionItem suffix;
	private BooleanOptionItem removeLoopsOption;

	public SelfLoopAttributeToNodeAttributeCard(String xmlName,
			Mediator mediator, SelfLoopAttributeToNodeAttribute transformation,
			boolean createCopyForAlgorithm) {
		super(xmlName, mediator, transformation, createCopyForAlgorithm);
	}

	@Override
	protected void setParameters(Network network) {
		// The edge-scope merge table's value is the per-attribute combine choice.
		algo.setCombinedFunction(mergeOption.getValue());
		algo.setSuffix(suffix.getValue());
		algo.setRemoveLoops(removeLoopsOption.getValue());
	}

	@Override
	protected void initializePanel() {
		
		mergeOption = new MergeTableOptionItem<Edge>(AttributeStructure.AttributeScope.EDGE);
		addWideOptionItem(mergeOption, "attribute");
		
		suffix = new TextOptionItem();
		// Default suffix for the names of the new node attributes.
		suffix.setValue("_loop");
		addOptionItem(suffix, "att. name suffix");

		removeLoopsOption = new BooleanOptionItem();
		addOptionItem(removeLoopsOption, "delete loops");
		
	}
	
	@Override
	public String getURL() {
		// Fixed page key returned in place of a derived one.
		return "Loop_To_Node_Attribute";
	}

}
