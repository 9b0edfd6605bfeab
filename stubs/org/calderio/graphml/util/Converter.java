// Stand-in for the missing graph library: converts values to and from strings, written from its callers.
package org.calderio.graphml.util;

/**
 * The converter type used by the codec and option items; same contract as
 * {@link org.calderio.graphml.conversion.Converter}.
 */
public interface Converter extends org.calderio.graphml.conversion.Converter {
}
