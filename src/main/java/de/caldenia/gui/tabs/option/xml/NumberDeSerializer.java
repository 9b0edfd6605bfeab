/*
 * Stores numbers as element text with toString, and reads them back through a parse method defined
 * per type, with instances for Integer and Double.
 */
package de.caldenia.gui.tabs.option.xml;

import org.w3c.dom.Element;

public abstract class NumberDeSerializer<T extends Number> extends
CaldeniaOptionItemDeSerializer<T> {
  @Override
  public T loadFromXML(final Element e) {
    // Unparseable text gives null instead of an exception, so callers must handle a null value.
    try {
      return parse(e.getTextContent());
    } catch(final NumberFormatException nfe) {
      return null;
    }
  }

  protected abstract T parse(String text);

  @Override
  public void storeToXML(final Element e, final T t) {
    e.setTextContent(t.toString());
  }

  public static final CaldeniaOptionItemDeSerializer<Integer> INTEGER = new NumberDeSerializer<Integer>() {
    @Override
    protected Integer parse(final String text) {
      // Integer.parseInt rejects text such as "3.0", so loadFromXML returns null for it.
      return Integer.parseInt(text);
    }


  };

  public static final CaldeniaOptionItemDeSerializer<Double> DOUBLE = new NumberDeSerializer<Double>() {
    @Override
    protected Double parse(final String text) {
      return Double.parseDouble(text);
    }
  };
}
