package de.caldenia.attributes;

import java.util.List;

/**
 * Methods to access or deal with the values of a network attribute.
 *
 */
public interface NetworkAttribute extends AttributeStructure {

	/**
	 * Sets the value of this attribute.
	 * 
	 * @param value
	 *            the new value
	 */
	public void set(Object value);

	/**
	 * Returns the Object value of this attribute.
	 * 
	 * @return the value
	 */
	public Object get();

	/**
	 * The NonNull getters are deprecated; the plain getters are the ones to use.
	 */
	@Deprecated
	public Object getNonNull();

	@Deprecated
	public boolean getBoolNonNull();

	public int getInt();

	@Deprecated
	public int getIntNonNull();

	public double getDouble();

	@Deprecated
	public double getDoubleNonNull();

	public String getString();

	public boolean getBool();

	@Deprecated
	public String getStringNonNull();

	public List<Object> getList();
	
	public List<Integer> getIntList();

	public List<Double> getDoubleList();
	
	public List<String> getStringList();

	

}
