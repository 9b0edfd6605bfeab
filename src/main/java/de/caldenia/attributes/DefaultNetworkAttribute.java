/*
 * Holds a single network-wide value rather than per-item values. set and get write and read the
 * attribute's default value after checking that the attribute was not removed. The typed getters
 * convert that one value through Helper4Attributes, and the NonNull variants substitute a zero,
 * false or empty value. There is no map to dispose.
 */
package de.caldenia.attributes;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

class DefaultNetworkAttribute extends AbstractAttributeStructure implements NetworkAttribute {

  private static Logger logger = Logger.getLogger(DefaultNetworkAttribute.class);

  private final AbstractAttributeStructureManager<NetworkAttribute> manager;

  @SuppressWarnings("unchecked")
  DefaultNetworkAttribute(AbstractAttributeStructureManager<NetworkAttribute> am, String name,
      AttributeType type, Object defaultValue) {
    super(am, name, type, defaultValue);
    manager = am;
  }

  /**
   * Returns null once the superclass no longer holds a manager.
   */
  @Override
  public AttributeStructureManager<NetworkAttribute> getManager() {
    if (super.getManager() == null) {
      return null;
    } else {
      return manager;
    }
  }

  @Override
  public void set(Object val) {
    checkRemoved();
    setDefaultValue(val);
  }

  @Override
  public Object get() {
    checkRemoved();
    return this.getDefaultValue();
  }

  @Override
  public int getInt() {
    return Helper4Attributes.convertToInteger(get());
  }

  @Override
  public boolean getBool() {
    return Helper4Attributes.convertToBoolean(get());
  }

  @Override
  public double getDouble() {
    return Helper4Attributes.convertToDouble(get());
  }

  @Override
  public String getString() {
    return Helper4Attributes.convertToString(get());
  }

  @Override
  public List<Object> getList() {
    return (List<Object>) get();
  }

  @Override
  public List<Integer> getIntList() {
    return Helper4Attributes.convertToIntegerList(get());
  }

  @Override
  public List<Double> getDoubleList() {
    return Helper4Attributes.convertToDoubleList(get());
  }

  @Override
  public List<String> getStringList() {
    return Helper4Attributes.convertToStringList(get());
  }

  /**
   * A null value maps by type: Binary to false, Decimal to 0.0, Integer to 0, Text to an empty
   * string, each list type to a new empty LinkedList, and any other type to null.
   */
  @Override
  public Object getNonNull() {
    Object obj = get();
    if (obj != null)
      return obj;
    switch (type) {
      case Binary:
        return false;
      case Decimal:
        return 0.0;
      case Integer:
        return 0;
      case Text:
        return "";
      case IntegerList:
        return new LinkedList<Object>();
      case DecimalList:
        return new LinkedList<Object>();
      case TextList:
        return new LinkedList<Object>();
      default:
        return null;
    }

  }

  @Override
  public boolean getBoolNonNull() {
    // If the conversion yields null, false is returned instead.
    Boolean tmp = Helper4Attributes.convertToBoolean(get());
    return tmp == null ? false : tmp.booleanValue();
  }

  @Override
  public int getIntNonNull() {
    Integer tmp = Helper4Attributes.convertToInteger(get());
    return tmp == null ? 0 : tmp.intValue();
  }

  @Override
  public double getDoubleNonNull() {
    Double tmp = Helper4Attributes.convertToDouble(get());
    return tmp == null ? 0 : tmp.doubleValue();
  }

  @Override
  public String getStringNonNull() {
    // Uses toString on the raw value rather than a converter, so a list comes back in its toString
    // form.
    Object obj = get();
    if (obj != null)
      return obj.toString();
    else
      return "";
  }

  @Override
  protected void disposeMap() {
    // nothing to do
  }

  /**
   * With global true the result is an empty immutable set; otherwise the set holds the single
   * current value, which may be null.
   */
  @Override
  public Set<Object> getDistinctValues(boolean global) {
    HashSet<Object> result = new HashSet<Object>();
    if (global) {
      return Collections.emptySet();
    } else {
      result.add(get());
    }
    return result;
  }
}
