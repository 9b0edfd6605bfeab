// Stand-in for the missing graph library: access to the default converter, written from its callers.
package org.calderio.graphml.conversion;

/**
 * Registry of converters; the default converter is the one of {@link org.calderio.graphml.util.ConverterRegistry}.
 */
public class ConverterRegistry extends org.calderio.graphml.util.ConverterRegistry {

  public static Converter getDefaultConverter() {
    return getDefault();
  }
}
