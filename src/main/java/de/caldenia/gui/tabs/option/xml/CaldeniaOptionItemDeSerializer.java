/*
 * Defines how an option value is written into a DOM element and read back from it, with ready-made
 * instances that keep strings and booleans as element text. Static helpers write and read booleans
 * as attributes, and find or create direct child elements by tag name, so subclasses can build
 * nested structures under one parent element. New elements are made through the parent's owner
 * document, so every helper works inside a single existing DOM tree.
 */
package de.caldenia.gui.tabs.option.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class CaldeniaOptionItemDeSerializer<T> {

  /**
   * Reads back a value written by storeToXML; each subclass decides how missing or malformed
   * content is handled.
   */
  public abstract T loadFromXML(Element e);

  public abstract void storeToXML(Element e, T t);

  public static final CaldeniaOptionItemDeSerializer<String> TEXT = new CaldeniaOptionItemDeSerializer<String>() {
    @Override
    public String loadFromXML(final Element e) {
      return e.getTextContent();
    }

    @Override
    public void storeToXML(final Element e, final String t) {
      e.setTextContent(t);
    }
  };

  public static final CaldeniaOptionItemDeSerializer<Boolean> BOOLEAN = new CaldeniaOptionItemDeSerializer<Boolean>() {
    @Override
    public Boolean loadFromXML(final Element e) {
      // Boolean.parseBoolean gives true only for "true" in any letter case, and false for any
      // other text, including empty text.
      return Boolean.parseBoolean(e.getTextContent());
    }

    @Override
    public void storeToXML(final Element e, final Boolean t) {
      // A null value throws NullPointerException here.
      e.setTextContent(t.toString());
    }
  };

  public static void storeBool(final Element e, final String name, final boolean value) {
    e.setAttribute(name, Boolean.toString(value));
  }

  public static boolean loadBool(final Element e, final String name) {
    // An absent attribute reads as empty text under DOM, which parses to false.
    return Boolean.parseBoolean(e.getAttribute(name));
  }

  public static Element getNamedChild(final Element parent, final String tagName) {
    final NodeList children = parent.getChildNodes();
    // Only direct children are scanned, and text and comment nodes are skipped; the first match in
    // document order wins, and the method returns null when nothing matches.
    for(int i = 0, n = children.getLength(); i < n; ++i) {
      final Node child = children.item(i);
      if(child.getNodeType() == Node.ELEMENT_NODE) {
        final Element element = (Element) child;
        if(element.getTagName().equals(tagName)) {
          return element;
        }
      }
    }
    return null;
  }

  public static List<Element> getNamedChildren(final Element parent, final String tagName) {
    final NodeList children = parent.getChildNodes();
    // Capacity is the count of all child nodes, which is an upper bound on the matches.
    final List<Element> list = new ArrayList<Element>(children.getLength());
    for(int i = 0, n = children.getLength(); i < n; ++i) {
      final Node child = children.item(i);
      if(child.getNodeType() == Node.ELEMENT_NODE) {
        final Element element = (Element) child;
        if(element.getTagName().equals(tagName)) {
          list.add(element);
        }
      }
    }
    return list;
  }

  public static Element createNamedChild(final Element parent, final String name) {
    // The element is created through the owner document so that it belongs to the same tree, and
    // it is appended as the last child.
    final Element child = parent.getOwnerDocument().createElement(name);
    parent.appendChild(child);
    return child;
  }
}
