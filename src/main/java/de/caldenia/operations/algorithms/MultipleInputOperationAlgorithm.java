/*
 * Base for operations over several source attributes. The caller sets the source list and the
 * target map, and applyOperation runs the subclass's runOperation with both, then clears them.
 */
package de.caldenia.operations.algorithms;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DummyAttribute;

import java.util.List;

/**
 * Abstract implementation of an OperationAlgorithm applied on a list of
 * AttributeInterfaces.
 * 
 *
 * @param GraphItem extends Object
 */
public abstract class MultipleInputOperationAlgorithm<GraphItem> extends OperationAlgorithm<GraphItem> {

	private List<Attribute<GraphItem>> m_sourceAttrInterfaceList;

	/**
	 * Left for subclasses to set while running, so getTargetAttributeType is meaningful only after
	 * a run.
	 */
	protected AttributeStructure.AttributeType type;

	
	public final void setSourceAttrInterfaceList(
			List<Attribute<GraphItem>> sourceAttributeInterfaceList) {
		m_sourceAttrInterfaceList = sourceAttributeInterfaceList;
	}

	@Override
	protected final void clear() {
		super.clear();
		m_sourceAttrInterfaceList = null;
	}

	@Override
	protected final void runOperation() {
		runOperation(m_sourceAttrInterfaceList, getTargetMap());
		// Both the sources and the target map are dropped after every run, so each run needs the
		// setters again.
		clear();
	}

	protected abstract void runOperation(
			List<Attribute<GraphItem>> srcAttributeInterfaceList,
			DummyAttribute<GraphItem,Object> targetMap);

	@Override
	public final AttributeStructure.AttributeType getTargetAttributeType() {
		return type;
	}
}
