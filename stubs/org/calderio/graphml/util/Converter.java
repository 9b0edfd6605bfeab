// Stand-in for the missing graph library: converts values to and from strings, written from its callers.
package org.calderio.graphml.util;

/**
 * Converts values to strings and back; used by the codec and the option items. Callers call
 * both names of each pair, implementations override one method of each pair:
 * format/convertToString and parse/convertFromString.
 */
public interface Converter {

  default String convertToString(Object value, Class type) {
    return format(value, type);
  }

  default Object convertFromString(String text, Class type) {
    return parse(text, type);
  }

  default String format(Object value, Class type) {
    return convertToString(value, type);
  }

  default Object parse(String text, Class type) {
    return convertFromString(text, type);
  }
}
