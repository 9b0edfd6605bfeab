package de.caldenia.attributes;

/**
 * This class provides a dummy weight map which can be used to install a given map as weight attribute
 * without copying it into an datamap. While the entries are accessed again and again (as in
 * a layout algorithm), it generally is a bad idea to wrap a HashMap into a NodeMap because
 * of the extra overhead. only use such maps in callbacks where no (visible) permanent storage
 * of attribute values is desired.
 * 
 *
 */
public abstract class DummyAttribute<GraphItem, T> {
  
	public abstract T get(GraphItem item);
	public abstract void set(GraphItem item, T value);
	public abstract void dispose();
	
	@Deprecated
	public int getInt(GraphItem item) {
		Object o = get(item);
		if(o == null)
			return 0;
		else
			return (Integer)o;
	}
	
	@Deprecated
	public double getDouble(GraphItem item) {
		Object o = get(item);
		if(o == null)
			return 0;
		else
			return (Double)o;
	}
	
	@Deprecated
	public boolean getBool(GraphItem item) {
		Object o = get(item);
		if(o == null)
			return false;
		else
			return (Boolean)o;
	}
	
	@Deprecated
	public void setInt(GraphItem item, int value) {
		set(item, (T)(Integer)value);
	}
	
	@Deprecated
	public void setDouble(GraphItem item, double value) {
		set(item, (T)(Double)value);
	}
	
	@Deprecated
	public void setBool(GraphItem item, boolean value) {
		set(item, (T)(Boolean)value);
	}
}
