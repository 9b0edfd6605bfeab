// Stand-in for the missing graph library: registry of string converters, written from its callers.
package org.calderio.graphml.util;

import java.awt.Color;

/**
 * Converts values of the common value types (strings, numbers, booleans, characters, enums,
 * colors) to strings and back.
 */
public class ConverterRegistry {

  private static final ConverterRegistry INSTANCE = new ConverterRegistry();

  private static final Converter DEFAULT = new Converter() {
    @Override
    public String convertToString(Object value, Class type) {
      if (value == null) {
        return null;
      }
      if (value instanceof Color) {
        Color c = (Color) value;
        return String.format("#%02X%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
      }
      if (value instanceof Enum) {
        return ((Enum) value).name();
      }
      return value.toString();
    }

    @Override
    public Object convertFromString(String text, Class type) {
      if (text == null) {
        return null;
      }
      if (type == null || type == String.class || type == Object.class) {
        return text;
      }
      String t = text.trim();
      if (type == Integer.class || type == int.class) {
        return Integer.valueOf(t);
      }
      if (type == Double.class || type == double.class) {
        return Double.valueOf(t);
      }
      if (type == Float.class || type == float.class) {
        return Float.valueOf(t);
      }
      if (type == Long.class || type == long.class) {
        return Long.valueOf(t);
      }
      if (type == Short.class || type == short.class) {
        return Short.valueOf(t);
      }
      if (type == Byte.class || type == byte.class) {
        return Byte.valueOf(t);
      }
      if (type == Boolean.class || type == boolean.class) {
        if ("true".equalsIgnoreCase(t)) {
          return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(t)) {
          return Boolean.FALSE;
        }
        throw new IllegalArgumentException("not a boolean: " + text);
      }
      if (type == Character.class || type == char.class) {
        if (text.length() != 1) {
          throw new IllegalArgumentException("not a character: " + text);
        }
        return Character.valueOf(text.charAt(0));
      }
      if (type.isEnum()) {
        return Enum.valueOf(type, t);
      }
      if (type == Color.class) {
        if (!t.startsWith("#") || (t.length() != 7 && t.length() != 9)) {
          throw new IllegalArgumentException("not a color: " + text);
        }
        long v = Long.parseLong(t.substring(1), 16);
        return t.length() == 7 ? new Color((int) v) : new Color((int) (v >> 24) & 0xFF,
            (int) (v >> 16) & 0xFF, (int) (v >> 8) & 0xFF, (int) v & 0xFF);
      }
      throw new IllegalArgumentException("no converter for " + type.getName());
    }
  };

  private ConverterRegistry() {
  }

  public static ConverterRegistry getInstance() {
    return INSTANCE;
  }

  public static Converter getDefault() {
    return DEFAULT;
  }

  /**
   * The converter for the type: the default converter for the types it reads back, else null (no
   * other converters are registered).
   */
  public Converter getConverter(Class type) {
    return type.isPrimitive() || type.isEnum() || type == String.class || type == Color.class
        || type == Boolean.class || type == Character.class || Number.class.isAssignableFrom(type)
        && type.getName().startsWith("java.lang.") ? DEFAULT : null;
  }

  public String convertToString(Object value, Class type) {
    return DEFAULT.convertToString(value, type);
  }

  public Object convertToObject(String text, Class type) {
    return DEFAULT.convertFromString(text, type);
  }

  public Object convert(String text, Class type) {
    return convertToObject(text, type);
  }
}
