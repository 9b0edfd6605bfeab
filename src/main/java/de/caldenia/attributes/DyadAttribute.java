/*
 * Contract for an attribute over ordered node pairs that can be read and written one pair at a
 * time or as a square matrix. getDoubleMatrix and getNumericMatrix return plain double arrays for
 * numeric types.
 */
package de.caldenia.attributes;

import org.calderio.graphml.h.Node;

public interface DyadAttribute extends Attribute<Dyad> {

  public abstract void set(final Node keySrc, final Node keyTar, final Object value);

  public abstract boolean isDefault(final Node keySrc, final Node keyTar);

  public abstract Object get(final Node keySrc, final Node keyTar);
  
  public abstract String getString(final Node keySrc, final Node keyTar, final String defVal);

  public abstract void set(Object[][] mat);
  public abstract Object[][] get();
  
  public abstract void set(double[][] mat);
  
  public abstract void set(int[][] mat);

  public double[][] getDoubleMatrix();

  public double[][] getNumericMatrix();
  
}
