package de.caldenia.attributes;

import java.util.List;

import org.calderio.graphml.h.DataMap;

/**
 * This extension of the {@link Attribute} interface specifies additional yFiles
 * specific methods.
 * 
 */
public interface AttributeInterface<GraphItem> extends Attribute<GraphItem> {

	/**
	 * Narrows the manager type from Attribute to an AttributeManager.
	 */
	AttributeManager<GraphItem> getManager();

	/**
	 * The getters taking a default value are deprecated in favour of the plain getters of
	 * Attribute.
	 */
	@Deprecated
	Object get(GraphItem obj, Object defaultVal);

	@Deprecated
	boolean getBool(GraphItem obj, boolean defaultVal);

	@Deprecated
	int getInt(GraphItem obj, int defaultVal);

	@Deprecated
	double getDouble(GraphItem obj, double defaultVal);

	@Deprecated
	String getString(GraphItem obj, String defaultVal);
	
	/**
	 * Every item of the attribute's scope, while getSelectedItems returns the selected ones only.
	 */
	List<GraphItem> getAllItems();

	List<GraphItem> getSelectedItems();

	/**
	 * <p>
	 * Enables setting the values for the associated network items from
	 * <code>d</code><sup>just like a usual {@link DataMap}--
	 * <code>d.get(v)</code> gives the value used by this
	 * <code>Attribute</code>.
	 * </p>
	 * 
	 * <p>
	 * If <code>d</code> does not provide a value for any item an
	 * <code>NullPointerException</code> is thrown. If the value is not of the
	 * expected type, either <code>ClassCastException</code> or something like
	 * <code>NumberFormatException</code> will be thrown.
	 * </p>
	 * 
	 * @param d
	 */
	@Deprecated
	void set(DataMap d);


	/**
	 * Getter for the underlying map
	 * 
	 * @return
	 */	
	DataMap getDataMap();

}
