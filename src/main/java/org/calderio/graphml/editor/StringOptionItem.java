package org.calderio.graphml.editor;

import org.calderio.graphml.util.Converter;
import org.calderio.graphml.util.ConverterRegistry;

/**
 * A string OptionItem implementation. Any value set on this item is converted
 * into a String, using the default {@link org.calderio.graphml.util.Converter Converter}
 * from {@link ConverterRegistry} unless an own converter is present.
 */
public class StringOptionItem extends ValueOptionItem
{
  /**
   * An attribute key whose value is a
   * {@link org.calderio.graphml.util.Converter Converter}.
   */
  public static final String CONVERTER_ATTRIBUTE = "converter";

  /**
   * The key used to reference a Converter for string based option items.
   */
  public static final String CONVERTER_OPTION_KEY = "StringBasedOptionItem.converter";

  Converter converter;

  /**
   * Create a String-carrying OptionItem based on the Value provided.
   * @param value the initial value for this StringOptionItem.
   */
  public StringOptionItem(String name, Object value)
  {
    super(name, value);

    // The String class is cached in a static field on first use; concurrent first calls may both
    // load it, with the same result.
    setClassType(stringClass == null
        ? stringClass = loadClass("java.lang.String")
        : stringClass);
    // With no own converter, convertValue uses the registry default.
    converter = null;
  }

  /**
   * Get the type of this OptionItem, which is "String".
   */
  public String getType()
  {
    return "String";
  }

  /**
   * Set the current content of this OptionItem. Any value is accepted, but will be
   * converted to a String value.
   */
  public void setValue(Object obj)
  {
    // Every value, including null, goes through the converter before it is stored.
    super.setValue(convertValue(obj));
  }

  public String getStringValue()
  {
    // Unlike the base class, this returns the stored value directly, so a null value gives null
    // and not the marker.
    return (String)value;
  }

  public void setStringValue(String newStringValue)
  {
    // No "<null/>" handling here: that text is stored as a literal string.
    this.setValue(newStringValue);
  }

  private String convertValue(Object obj)
  {
    Converter converterToUse = converter != null
        ? converter
        : ConverterRegistry.getDefault();

    Class from;
    if (obj != null) {
      from = obj.getClass();
    } else {
      // null has no class, so Object is passed as the source type.
      from = objectClass == null ?
          (objectClass = loadClass("java.lang.Object")):objectClass;
    }

    return converterToUse.format(obj, from);
  }
  // class objects, loaded lazily
  
  static Class stringClass;
  static Class objectClass;
  
  static Class loadClass(String name){
	  try {
		return Class.forName(name);
	} catch (ClassNotFoundException e) {
		// Turns the checked exception into an Error so that callers need no handler.
		throw new NoClassDefFoundError(e.getMessage());
	}
  }
  

}
