/*
 * Wraps a single JAXP DocumentBuilder for reading and creating script documents. Parser setup and
 * parse failures become InvalidScriptException, with the original exception kept as the cause.
 * getChildNodes turns a DOM child list into a plain list of elements.
 */
package de.caldenia.ext.script;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Creates and loads the DOM documents that hold scripts. Failures are reported as
 * {@link InvalidScriptException}.
 */
public class XMLDocumentBuilder {

  private final DocumentBuilder builder;

  public XMLDocumentBuilder() throws InvalidScriptException {
    try {
      // Uses the factory's default settings, which are neither namespace-aware nor validating.
      builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new InvalidScriptException("cannot create XML parser", e);
    }
  }

  /**
   * @return a new empty document
   */
  public Document createDocument() {
    return builder.newDocument();
  }

  /**
   * Parses the stream into a document. Whitespace between elements is left out of the element
   * lists that {@link #getChildNodes(Element)} gives.
   */
  public Document loadDocument(InputStream in) throws InvalidScriptException {
    try {
      return builder.parse(in);
    } catch (SAXException | IOException e) {
      // The parser's message is put into the text and the exception is kept as the cause.
      throw new InvalidScriptException("cannot read script: " + e.getMessage(), e);
    }
  }

  /**
   * @return the child elements of the given element in document order (text, comments and other
   *         nodes left out)
   */
  public static Iterable<Element> getChildNodes(Element element) {
    // The children are copied into a list because NodeList cannot be used in a for-each loop.
    List<Element> children = new ArrayList<>();
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      // Only element nodes pass, so whitespace text between elements, comments and processing
      // instructions are dropped.
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        children.add((Element) node);
      }
    }
    return children;
  }
}
