package de.caldenia.operations.algorithms;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DummyAttribute;

/**
 * Abstract base class of all operation algorithms. The core of such
 * algorithms takes an instance of DummyAttribute and fills it with computed
 * values.
 * 
 *
 * @param G extends Object
 */
public abstract class OperationAlgorithm<G> {

	
	private DummyAttribute<G,Object> m_resultsDataMap;
	/**
	 * Subclasses may set this during a run. applyOperation resets it to null first, so a value
	 * from an earlier run never carries over.
	 */
	protected Object m_defaultValue;

	

	/**
	 * Null after clear, so it must be set again through setTargetMap before each run.
	 */
	protected DummyAttribute<G,Object> getTargetMap() {
		return m_resultsDataMap;
	}

	public final void setTargetMap(DummyAttribute<G,Object> resultsDataMap) {
		m_resultsDataMap = resultsDataMap;
	}

	protected void clear() {
		m_resultsDataMap = null;
	}

	public Object getDefaultValue() {
		return m_defaultValue;
	}

	public void applyOperation() {
		m_defaultValue = null;
		runOperation();
	}

	protected abstract void runOperation();
	
	
	
	
	public abstract AttributeStructure.AttributeType getTargetAttributeType();


}
