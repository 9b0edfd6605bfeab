package de.caldenia.attributes;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVParser;
import com.opencsv.ICSVWriter;

import de.caldenia.util.Helper4Math;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains useful functions for {@link AttributeStructure}s.
 */
public final class Helper4Attributes {

  /**
   * Static helpers only; not instantiable.
   */
  private Helper4Attributes() {

  }

  /**
   * Returns a numeric rank for each attribute type. This can be used to e.g.
   * provide a sorting for different types.
   * 
   * @param non_null_type
   *        the type of the attribute
   * @return the rank
   */
  @Deprecated
  public static int getTypeRank(AttributeStructure.AttributeType non_null_type) {
    // List types rank below all scalar types, so they sort first.
    switch (non_null_type) {
      case Text:
        return 0;
      case Decimal:
        return 1;
      case Integer:
        return 2;
      case Binary:
        return 3;
      case Long:
        return 4;
      case IntegerList:
        return -1;
      case DecimalList:
        return -2;
      case TextList:
        return -3;
      default:
        throw new IllegalArgumentException("Illegal attribute type specified.");
    }
  }

  private static Comparator<AttributeStructure> typeComparator = null;

  /**
   * Returns a comparator that compares two {@link AttributeStructure}s. The
   * types of the attributes are ranked using getTypeRank() and the result for
   * attributes with the same type is sorted alphabetically by the attributes'
   * names.
   * 
   * @return the comparator
   */
  @Deprecated
  public static Comparator<AttributeStructure> getTypeComparator() {
    // Created on the first call and shared afterwards.
    if (typeComparator == null) {
      typeComparator = new Comparator<AttributeStructure>() {

        @Override
        public int compare(AttributeStructure o1, AttributeStructure o2) {
          int t1 = getTypeRank(o1.getType());
          int t2 = getTypeRank(o2.getType());

          // Ranks lie in -3..4, so the difference cannot overflow. Names of equal type compare
          // ignoring case, so "Size" and "size" compare as 0.
          return t1 == t2 ? o1.getName().compareToIgnoreCase(o2.getName())
              : t1 - t2;
        }

      };
    }
    return typeComparator;
  }

  /**
   * Provides a String representation of the given object. For Double values the
   * String representation is simplified if the double is integral. This method
   * will return null for null objects.
   * 
   * @param value
   *        the object
   * @return String representation of the value
   */
  public static final String convertToString(Object value) {
    if (value == null)
      return null;
    // Lists become one comma-separated line through writeList.
    if (value instanceof List<?>)
      return writeList((List<?>) value);
    // Integral doubles lose the fraction: 3.0 gives "3", -0.0 gives "0", 2.5 stays "2.5". Values
    // beyond int range fail the test, so 1e10 gives "1.0E10".
    if (value instanceof Double && ((Double) value).doubleValue() == ((Double) value).intValue())
      return String.format("%d", ((Double) value).intValue());
    return value.toString();
  }

  /**
   * Tries to convert the given object to a double. Will fail for null objects,
   * lists and NaN. For other objects the trimmed String representation is
   * parsed as a double or, failing that, as "true" (1.0) or "false" (0.0); if
   * both fail the result is null.
   * 
   * @param value
   *        the object
   * @return a double or null
   */
  public static final Double convertToDouble(Object value) {
    if (value == null)
      return null;
    if (value instanceof Double) {
      Double d = (Double) value;
      // NaN maps to null, the same as unconvertible input.
      return (!Double.isNaN(d)) ? d : null;
    }
    if (value instanceof Integer)
      return ((Integer) value).doubleValue();
    if (value instanceof Boolean)
      return ((Boolean) value) ? 1.0 : 0.0;
    if (value instanceof List)
      return null;
    // Text is trimmed first: " 2.5 " gives 2.5, "TRUE" gives 1.0, and "NaN" parses but is turned
    // into null.
    String s = value.toString().trim();
    try {
      double d = Double.parseDouble(s);
      return (!Double.isNaN(d)) ? d : null;
    } catch (NumberFormatException ex) {
      if (s.equalsIgnoreCase("true"))
        return 1.0;
      if (s.equalsIgnoreCase("false"))
        return 0.0;
    }
    return null;
  }

  /**
   * Tries to convert the given object to an Integer. Will fail for null objects
   * and lists. For other objects the trimmed String representation is parsed
   * as a double or, failing that, as "true" (1) or "false" (0); if both fail
   * the result is null. Any Double values (or parsed doubles) are truncated on
   * conversion to Integer.
   * 
   * @param value
   *        the object
   * @return a Integer or null
   */
  public static final Integer convertToInteger(Object value) {
    if (value == null)
      return null;
    if (value instanceof Double) {
      // Truncates toward zero: 2.9 gives 2, -2.9 gives -2; NaN gives 0 and out-of-range values
      // clamp to the int limits.
      return ((Double) value).intValue();
    }
    if (value instanceof Integer) {
      return (Integer) value;
    }
    if (value instanceof Boolean)
      return ((Boolean) value) ? 1 : 0;
    if (value instanceof List)
      return null;
    String s = value.toString().trim();
    try {
      // Parsing as a double accepts "3.0" and "1e2", giving 3 and 100; "3.7" gives 3.
      double d = Double.parseDouble(s);
      return (int) d;
    } catch (NumberFormatException e) {
      if (s.equalsIgnoreCase("true"))
        return 1;
      else if (s.equalsIgnoreCase("false"))
        return 0;
    }
    return null;
  }

  /**
   * Tries to convert the given object to a long. Will fail for null objects and
   * lists. For other objects the trimmed String representation is parsed with
   * {@link Long#parseLong(String)} or, failing that, as "true" (1) or "false"
   * (0); if both fail the result is null. Double values are truncated on
   * conversion to long.
   * 
   * @param value
   *        the object
   * @return a Long or null
   */
  public static final Long convertToLong(Object value) {
    if (value == null)
      return null;
    if (value instanceof Double) {
      // Doubles truncate toward zero as in convertToInteger: 2.9 gives 2.
      return ((Double) value).longValue();
    }
    if (value instanceof Integer) {
      return ((Integer) value).longValue();
    }
    if (value instanceof Long) {
      return (Long) value;
    }
    if (value instanceof Boolean)
      return ((Boolean) value) ? 1L : 0L;
    if (value instanceof List)
      return null;
    String s = value.toString().trim();
    try {
      // Unlike convertToInteger, fractions are not accepted: "3.7" is neither a long nor a boolean
      // and gives null.
      long l = Long.parseLong(s);
      return l;
    } catch (NumberFormatException e) {
      if (s.equalsIgnoreCase("true")) {
        return 1L;
      } else if (s.equalsIgnoreCase("false")) {
        return 0L;
      }
    }
    return null;
  }

  /**
   * Tries to convert the given object to a Boolean. All non-zero Double or
   * Integer values are converted to true. For lists, null is returned. For
   * other objects, {@link Boolean#parseBoolean(String)} is applied to their
   * trimmed String representation.
   * 
   * @param value
   *        the object
   * @return a boolean or null
   */
  public static final Boolean convertToBoolean(Object value) {
    if (value == null)
      return null;
    if (value instanceof Boolean)
      return (Boolean) value;
    if (value instanceof Double || value instanceof Integer)
      return !Helper4Math.areClose(Double.parseDouble(value.toString()), 0.0);
    if (value instanceof List) {
      return null;
    }
    try {
      // Anything but "true" in any letter case gives false, so "1" and "yes" are false rather than
      // null.
      return Boolean.parseBoolean(value.toString().trim());
    } catch (java.lang.NumberFormatException e) {
      // other types are incompatible with boolean
      return null;
    }
  }

  /**
   * Returns a list of Integer for the given object. The method is null-safe,
   * tolerant towards non-convertible objects (only retaining convertible
   * values) , and never returns a null list. For String objects a list is
   * reconstructed from the Strings sections, and the elements in the list are
   * converted using {@link convertToInteger()}. A given List consisting only of
   * Integers is returned as is.
   * 
   * @param value
   *        the object
   * @return a List<Integer>, never null
   */
  public static final List<Integer> convertToIntegerList(Object value) {
    if (value == null)
      return new LinkedList<Integer>();
    // A String array is handled as a list of its strings.
    if (value instanceof String[])
      return convertToIntegerList(Arrays.asList((String[]) value));
    if (value instanceof List) {
      List<?> list = (List<?>) value;
      boolean allIsIntegers = true;
      for (Object o : list) {
        if (!(o instanceof Integer)) {
          allIsIntegers = false;
          break;
        }
      }
      // The input list itself is returned, not a copy; an empty list also takes this path.
      if (allIsIntegers)
        return (List<Integer>) value;
      List<Integer> output = new LinkedList<Integer>();
      // Unconvertible elements are dropped: ["1", "x", 2.7] gives [1, 2].
      for (Object o : list) {
        Integer val = convertToInteger(o);
        if (val != null)
          output.add(val);
      }
      return output;
    }
    // Text is split as a list first: "1,2,x" gives [1, 2].
    if (value instanceof String)
      return convertToIntegerList(convertToStringList(value));
    List<Integer> output = new LinkedList<Integer>();
    Integer res = convertToInteger(value);
    if (res != null)
      output.add(res);
    return output;
  }

  /**
   * Returns a list of Double for the given object. The method is null-safe,
   * tolerant towards non-convertible objects (only retaining convertible
   * values) , and never returns a null list. For String objects a list is
   * reconstructed from the Strings sections, and the elements in the list are
   * converted using {@link convertToDouble()}. A given List consisting only of
   * Doubles is returned as is.
   * 
   * @param value
   *        the object
   * @return a List<Double>, never null
   */
  public static final List<Double> convertToDoubleList(Object value) {
    if (value == null)
      return new LinkedList<Double>();
    if (value instanceof String[])
      return convertToDoubleList(Arrays.asList((String[]) value));
    if (value instanceof List) {
      List<?> list = (List<?>) value;
      boolean allIsDoubles = true;
      for (Object o : list) {
        if (!(o instanceof Double)) {
          allIsDoubles = false;
          break;
        }
      }
      // As for integers, the input list itself is returned when every element is already a Double,
      // including an empty list.
      if (allIsDoubles)
        return (List<Double>) value;
      List<Double> output = new LinkedList<Double>();
      for (Object o : list) {
        Double val = convertToDouble(o);
        if (val != null)
          output.add(val);
      }
      return output;
    }
    // "1.5, 2" gives [1.5, 2.0]; the space before 2 is removed by the trim in convertToDouble.
    if (value instanceof String)
      return convertToDoubleList(convertToStringList(value));
    List<Double> output = new LinkedList<Double>();
    Double res = convertToDouble(value);
    if (res != null)
      output.add(res);
    return output;
  }

  /**
   * Returns a list of String for the given object. The method is null-safe,
   * tolerant towards non-convertible objects (only retaining convertible
   * values) , and never returns a null list. For String objects a list is
   * reconstructed from the Strings sections, and the elements in the list are
   * converted using {@link convertToString()}. A given List consisting only of
   * Strings is returned as is.
   * 
   * @param value
   *        the object
   * @return a List<String>, never null
   */
  public static final List<String> convertToStringList(Object value) {
    if (value == null)
      return new LinkedList<String>();
    if (value instanceof String[])
      return convertToStringList(Arrays.asList((String[]) value));
    if (value instanceof List) {
      List<?> list = (List<?>) value;
      boolean allIsString = true;
      for (Object o : list) {
        if (!(o instanceof String)) {
          allIsString = false;
          break;
        }
      }
      if (allIsString)
        return (List<String>) value;
      List<String> output = new LinkedList<String>();
      for (Object o : list) {
        // Elements pass through convertToString, so 3.0 becomes "3" and null elements are dropped.
        String val = convertToString(o);
        if (val != null)
          output.add(val);
      }
      return output;
    }
    if (value instanceof String) {
      List<String> ls = new LinkedList<String>();
      String s = (String) value;
      // Empty text gives an empty list without calling readList.
      if (!s.isEmpty())
        ls.addAll(Arrays.asList(readList(s)));
      return ls;
    }
    List<String> output = new LinkedList<String>();
    String res = convertToString(value);
    if (res != null)
      output.add(res);
    return output;
  }

  /**
   * Converts a given object to a corresponding object for the given attribute
   * type. The method is null-safe, allows conversion to any legal
   * AttributeType, and may return a null object (specifically if the given
   * object is not convertible to the attribute type).
   * 
   * @param type
   *        the type to convert to
   * @param value
   *        the value to convert
   * @return the converted value or null
   */
  public static final Object convertTo(AttributeStructure.AttributeType type, Object value) {
    // The type is checked before the value, so a null type throws even when the value is null.
    if (type == null)
      throw new NullPointerException();
    if (value == null)
      return null;
    switch (type) {
      case Binary:
        return convertToBoolean(value);
      case Integer:
        return convertToInteger(value);
      case Long:
        return convertToLong(value);
      case Decimal:
        return convertToDouble(value);
      case IntegerList:
        return convertToIntegerList(value);
      case DecimalList:
        return convertToDoubleList(value);
      case TextList:
        return convertToStringList(value);
      case Text:
        return convertToString(value);
      default:
        throw new IllegalArgumentException("illegal attribute type "
            + type + " specified");
    }
  }

  /**
   * Uses {@link #convertTo()} to convert a given object to a corresponding one
   * of the given type, but returns the trivial value for non-convertible
   * objects (instead of returning null).
   * 
   * @param type
   *        the type to convert to
   * @param value
   *        the value to convert
   * @return the converted value or the trivial value for the type
   */
  public static final Object convertNonNull(AttributeStructure.AttributeType type, Object value) {
    if (type == null)
      throw new NullPointerException();

    Object o = convertTo(type, value);
    if (o != null) {
      return o;
    } else {
      // Reached when the value is null or cannot be converted.
      return type.getTrivialValue();
    }
  }

  /**
   * Checks that the given object is inverse-convertible to the {@link AttributeStructure.AttributeType} <tt>to</tt>
   * into the same representation of the given attribute type <tt>from</tt>.
   * A conversion from Text to Decimal is considered lossless whenever it succeeds.
   *
   */
  public static final boolean isConversionLossless(AttributeStructure.AttributeType from, AttributeStructure.AttributeType to, Object o) {
    Object converted = convertTo(to, o);
    if(converted == null) {
      return false;
    }
    // Any successful Text to Decimal conversion counts as lossless, so "1.50" passes although
    // converting 1.5 back gives "1.5".
    if(from == AttributeStructure.AttributeType.Text && to == AttributeStructure.AttributeType.Decimal) {
      return true;
    }
    Object back = convertTo(from, converted);
    // The round trip must equal the original: Integer 3 to Decimal and back gives 3 and passes;
    // Decimal 2.5 to Integer gives 2, back 2.0, and fails.
    return back != null && back.equals(o);
  }
  private static final char LIST_SEPARATOR = ',';
  /**
   * With quoting and escaping off, fields are written and read verbatim; an element containing a
   * comma splits on reading, so ["a,b"] reads back as ["a", "b"].
   */
  private static final char LIST_QUOTE = '\0'; // quote is disabled
  private static final char LIST_ESCAPE = '\0'; // escape is disabled

  /**
   * Converts a List to a String. Each element in the list has it's
   * {@link toString} method called, and the result is encoded along with all
   * other elements using the CSV writer from openCSV.
   * 
   * @param value
   *        the list to encode
   * @return a String representation of the given List
   */
  public static final String writeList(List<?> value) {

    StringWriter writer = new StringWriter();
    ICSVWriter cwriter = new CSVWriterBuilder(writer)
        .withSeparator(LIST_SEPARATOR)
        .withQuoteChar(LIST_QUOTE)
        .withEscapeChar(LIST_ESCAPE)
        .withLineEnd("")
        .build();

    String[] out = new String[value.size()];
    int i = 0;
    for (Object o : value) {
      // Elements go through toString first, so a Double 3.0 is written as "3.0", not "3"; null
      // elements become empty fields.
      out[i] = (o == null) ? "" : convertToString(o.toString());
      i++;
    }

    cwriter.writeNext(out);
    try {
      cwriter.close();
    } catch (java.io.IOException e) {
      // this should not happen, as writer is a StringWriter
    }
    return writer.getBuffer().toString();
  }

  /**
   * Converts a String to an array of Strings using the CSV parser from
   * openCSV. The String should have been produced by {@link writeList},
   * using the corresponding separator char, quote char, etc.
   * 
   * @param value
   *        the String to parse
   * @return the String array
   */
  public static final String[] readList(String value) {
    ICSVParser reader = new CSVParserBuilder()
        .withSeparator(LIST_SEPARATOR)
        .withQuoteChar(LIST_QUOTE)
        .withEscapeChar(LIST_ESCAPE)
        .withStrictQuotes(false)
        .withIgnoreLeadingWhiteSpace(false)
        .build();

    try {
      return reader.parseLine(value);
    } catch (java.io.IOException e) {
      // unparsable input yields an empty array
    }
    return new String[] {};
  }

  /**
   * Extracts a list of the names of the attribute structures in the given
   * collection.
   * 
   * @param vals
   *        the attribute names to extract from; must not be null
   * @return the attribute names in array representation
   */
  public static final String[] getAttributeNames(Collection<? extends AttributeStructure> vals) {
    String[] o = new String[vals.size()];
    int i = 0;
    for (AttributeStructure v : vals) {
      // Order follows the iteration order of vals.
      o[i++] = v.getName();
    }
    return o;
  }

  /**
   * Extracts a set of the values of the attribute structure for all items.
   * 
   * @param attr
   *        the attribute to extract from; must not be null
   * @return the set of values of the attribute for all items in the graph
   */
  public static final <GraphItem> Set<String> getAllValues(AttributeInterface<GraphItem> attr) {
    Set<String> uniqueValues = new HashSet<String>();
    Collection<GraphItem> nodes = attr.getAllItems();
    for (GraphItem n : nodes) {
      // Items with the same string value collapse into one entry; the set has no order.
      uniqueValues.add(attr.getString(n));
    }
    return uniqueValues;
  }

  /**
   * Returns the lists of all items containing a certain value of the attribute.
   * 
   * @param attr
   *        the attribute to extract from; must not be null
   * @return a map mapping attribute values to the list of all items that have
   *         this value
   */
  public static final <GraphItem> HashMap<String, List<GraphItem>> getNodeListByAttributeValue(AttributeInterface<GraphItem> attr) {
    HashMap<String, List<GraphItem>> lookup = new HashMap<String, List<GraphItem>>();
    Collection<GraphItem> nodes = attr.getAllItems();
    for (GraphItem n : nodes) {
      String s = attr.getString(n);
      if (!lookup.containsKey(s)) {
        lookup.put(s, new LinkedList<GraphItem>());
      }
      // Lists keep the order of getAllItems.
      lookup.get(s).add(n);
    }
    return lookup;
  }

  /**
   * Assuming the given attribute is unique returns a lookup table for the items
   * of the network. Returns null if the attribute is not unique (some item has
   * the default value or a value occurs twice in the attribute values of all
   * items). Returns an empty map for a null attribute.
   * 
   * @param attr
   *        the attribute to extract from
   * @return a lookup table from the values to the items or null
   */
  public static final <GraphItem> Map<String, GraphItem> getNodeByAttributeValue(AttributeInterface<GraphItem> attr) {
    Map<String, GraphItem> map = new HashMap<String, GraphItem>();
    if (attr != null) {
      for (GraphItem n : attr.getAllItems()) {
        // One item with the default value makes the attribute non-unique; no items at all give an
        // empty map.
        if (attr.isDefault(n))
          return null;
        String name = attr.getString(n);
        if (map.containsKey(name))
          return null;
        map.put(name, n);
      }
    }
    return map;
  }

  /**
   * Returns if the given attribute is unique or rather returns true if attr is
   * unique and false otherwise
   * (no item has the default value and no value occurs twice in the attribute
   * values of all items).
   * 
   * @param attr
   *        the attribute to extract from
   * @return true if the given attribute is unique, or false otherwise
   */
  public static final <GraphItem> boolean isUnique(AttributeInterface<GraphItem> attr) {
    // A null attribute gives an empty map and therefore counts as unique; so does one with no
    // items.
    return getNodeByAttributeValue(attr) != null;
  }
}
