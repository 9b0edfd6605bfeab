/*
 * Names the value types of transport attributes; Attribute keeps the name() of a constant, not the
 * constant itself.
 */
package solnedex;

/**
 * The value types an {@link Attribute} of the transport format can carry. An attribute stores the
 * constant's name, so a type name that is not one of these constants can still travel (it is read
 * back as text).
 */
public enum TransportDataType {
  stringValue, booleanValue, doubleValue, intValue
}
