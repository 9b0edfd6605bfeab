package de.caldenia.transformation.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.transformation.TransformationAlgorithm;

/**
 * Generic card for transformations without options. It only passes the copy flag on to the
 * superclass.
 */
public class SimpleTransformationControl<T extends TransformationAlgorithm> extends AbstractTransformationControl<T> {
	
	public SimpleTransformationControl(String xmlName, Mediator mediator, T algorithm, boolean copy) {
		super(xmlName, mediator, algorithm, copy);
	}

	@Override
	protected void setParameters(Network network) {
		//there are no parameters to set for simple transformations
	}
	
	@Override
	protected void initializePanel() {
		//simple transformations don't display options
	}

}
