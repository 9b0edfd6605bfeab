/*
 * Base for operations that read one source attribute and write into the target map. runOperation
 * records the source's type, delegates to the subclass, and then clears both the source and the
 * target map.
 */
package de.caldenia.operations.algorithms;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DummyAttribute;

/**
 * Abstract implementation of an OperationAlgorithm applied on a single
 * AttributeInterface instance.
 * 
 *
 * @param GraphItem extends Object
 */
public abstract class SingleInputOperationAlgorithm<GraphItem> extends
		OperationAlgorithm<GraphItem> {

	private Attribute<GraphItem> m_sourceAttrInterface;
	/**
	 * Also serves as the default target type, so an operation such as the copy keeps the source's
	 * type unless it overrides getTargetAttributeType.
	 */
	protected AttributeStructure.AttributeType m_inputAttributeType;

	public final void setSrcAttrInterface(
			Attribute<GraphItem> sourceAttributeInterface) {
		m_sourceAttrInterface = sourceAttributeInterface;
	}

	@Override
	protected final void clear() {
		super.clear();
		m_sourceAttrInterface = null;
	}

	/**
	 * Always false here, and keepSign ignores its argument.
	 */
	public boolean keepsSign() {
		return false;
	}

	public void keepSign(boolean keepSign) {
	}

	@Override
	public AttributeStructure.AttributeType getTargetAttributeType() {
		return m_inputAttributeType;
	}

	@Override
	protected final void runOperation() {
		// Recorded before delegating and kept after clear, so the target type is still available
		// once the run ends.
		m_inputAttributeType = m_sourceAttrInterface.getType();
		runOperation(m_sourceAttrInterface, getTargetMap());
		clear();
	}

	protected abstract void runOperation(
			Attribute<GraphItem> srcAttributeInterface,
			DummyAttribute<GraphItem,Object> targetMap);

}
