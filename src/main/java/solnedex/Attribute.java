/*
 * Immutable value object: constructors taking a TransportDataType store only its name, and equals,
 * hashCode and toString read the same final fields.
 */
package solnedex;

import java.io.Serializable;
import java.util.Objects;

/**
 * Describes one attribute of the transport format: its name, the name of its value type (usually
 * a {@link TransportDataType} constant), whether it is protected (kept out of the ordinary
 * attribute maps of {@link SolneDex}) and whether each value is a list. Used as a map key, so two
 * descriptions are equal when all four parts are.
 */
public class Attribute implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String m_name;
  private final String m_type;
  private final boolean m_protected;
  private final boolean m_list;

  public Attribute(String in_name, TransportDataType in_type) {
    // Stores in_type.name(), so new Attribute("x", stringValue) equals new Attribute("x",
    // "stringValue").
    this(in_name, in_type.name(), false, false);
  }

  public Attribute(String in_name, TransportDataType in_type, boolean in_isProtected,
      boolean in_isList) {
    this(in_name, in_type.name(), in_isProtected, in_isList);
  }

  public Attribute(String in_name, String in_type) {
    this(in_name, in_type, false, false);
  }

  /**
   * Values are stored as given, and a null name or type is handled by Objects.equals and
   * Objects.hash.
   */
  public Attribute(String in_name, String in_type, boolean in_isProtected, boolean in_isList) {
    m_name = in_name;
    m_type = in_type;
    m_protected = in_isProtected;
    m_list = in_isList;
  }

  public String getName() {
    return m_name;
  }

  /**
   * @return the name of the value type, for {@link TransportDataType#valueOf(String)}
   */
  public String getType() {
    return m_type;
  }

  public boolean isProtected() {
    return m_protected;
  }

  public boolean isList() {
    return m_list;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Attribute)) {
      return false;
    }
    Attribute other = (Attribute) obj;
    // All four parts must match, so the same name with another type, list flag or protection is a
    // different map key.
    return m_protected == other.m_protected && m_list == other.m_list
        && Objects.equals(m_name, other.m_name) && Objects.equals(m_type, other.m_type);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, which keeps map lookups consistent.
    return Objects.hash(m_name, m_type, m_protected, m_list);
  }

  @Override
  public String toString() {
    // The protection flag is not shown, so two attributes differing only in it print alike, as in
    // "age (intValue list)".
    return m_name + " (" + m_type + (m_list ? " list" : "") + ")";
  }
}
