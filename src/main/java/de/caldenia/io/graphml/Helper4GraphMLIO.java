package de.caldenia.io.graphml;

import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.gui.util.LineStroke;

import java.util.List;

import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.calderio.graphml.P.EdgeRealizer;

/**
 * Helper class for GraphMLIO.
 * Contains mappings between caldenia and graphml values and some utility functions.
 *
 *
 */
public final class Helper4GraphMLIO{
  
  private Helper4GraphMLIO() {
  }

  //strings used to te4mporatily mark three list attribute types in graphml attribute names
  private final static String LIST_PREFIX = "list.";
  /**
   * List types are all written with GraphML type "string", so this name prefix is the only thing
   * that tells them apart when reading. For example, an IntegerList attribute "weights" is stored
   * as "list.int.weights".
   */
  private final static String STRING_LIST_PREFIX = LIST_PREFIX + "string.";
  private final static String DOUBLE_LIST_PREFIX = LIST_PREFIX + "double.";
  private final static String INT_LIST_PREFIX = LIST_PREFIX + "int.";
  
	public final static String CALDENIA_NS_URI = "http://caldenia.info/xmlns";
  public final static String CALDENIA_NS = "caldenia";
  
  public final static String GraphMLEdgeRealizerDataTag = "edgeRealizerData";
  public final static String GraphMLNodeRealizerDataTag = "nodeRealizerData";
  
  /**
   * Returns the equivalent GraphML type for the given caldenia attribute type.
   * @param att caldenia attribute type
   * @return GraphML type
   */
  public static String getStringForType(AttributeType att) {
    // The three list types share "string" here; getNamePrefix supplies the distinguishing part of
    // the name.
    switch (att) {
      case Binary:
        return "boolean";
      case Integer:
        return "int";
      case Long:
        return "long";
      case Decimal:
        return "double";
      case Text:
        return "string";
      case IntegerList:
        return "string";
      case DecimalList:
        return "string";
      case TextList:
        return "string";
      default:
        throw new IllegalArgumentException(ILLEGAL_ATTRIBUTE_TYPE);
    }
  }

  /**
   * Returns a name prefix for some of the caldenia attribute types
   * (Used to prevent naming conflicts if different caldenia attribute types are represented in GraphML by the same base type.)
   * @param att caldenia attribute type
   * @return a prefix for the names attributes of that type
   */
  public static String getNamePrefix(AttributeType att) {
    switch (att) {
      case Binary:
        return "";
      case Integer:
        return "";
      case Long:
        return "";
      case Decimal:
        return "";
      case Text:
        return "";
      case IntegerList:
        return INT_LIST_PREFIX;
      case DecimalList:
        return DOUBLE_LIST_PREFIX;
      case TextList:
        return STRING_LIST_PREFIX;
      default:
        throw new IllegalArgumentException(ILLEGAL_ATTRIBUTE_TYPE);
    }
  }

  /**
   * Returns the caldenia attribute type for the given graphml type.
   * @param localName the graphml attribute name
   * @param type the graphml type that is to be mapped to a caldenia attribute type
   * @return corresponding caldenia type
   */
  public static AttributeType getTypeForString(String localName, String type) {
    // Only boolean, int, long, double, float and string are recognised; any other type yields
    // Text.
    if (type.equals("boolean"))
      return AttributeType.Binary;
    if (type.equals("long"))
      return AttributeType.Long;
    if (type.equals("int"))
      return AttributeType.Integer;
    if (type.equals("double") || type.equals("float"))
      return AttributeType.Decimal;
    if (type.equals("string")) {
      // A "list." name without one of the three known sub-prefixes also ends up as Text below.
      if (!localName.startsWith(LIST_PREFIX))
        return AttributeType.Text;
      if (localName.startsWith(INT_LIST_PREFIX)) {
        return AttributeType.IntegerList;
      }
      if (localName.startsWith(DOUBLE_LIST_PREFIX)) {
        return AttributeType.DecimalList;
      }
      if (localName.startsWith(STRING_LIST_PREFIX)) {
        return AttributeType.TextList;
      }
    }
    return AttributeType.Text;
  }

  /**
   * Returns the attribute name without informations about prefixes.
   * @param localName the attribute name
   * @param type the caldenia attribute type
   * @return attribute name without prefix
   */
  public static String cleanAttributeName(String localName, AttributeType type) {
    String prefix = getNamePrefix(type);
    // The anchor strips the prefix only at the start. For example, "list.int.weights" with
    // IntegerList gives "weights". Non-list types have an empty prefix, so the name is returned
    // unchanged.
    return localName.replaceFirst("^" + prefix, "");
  }

  /**
   * Maps the caldenia attribute scopes to their GraphML counterparts.
   * @param scope the caldenia attribute scope
   * @return the GraphML counterpart
   */
  public static String getStringForScope(AttributeScope scope) {
    switch (scope) {
      case NODE:
        return "node";
      case EDGE:
        return "edge";
      case NETWORK:
        return "graph";
      default:
        return "";
    }
  }

  /**
   * Maps the GraphML attribute scopes to their caldenia counterparts.
   * @param scope the GraphML attribute scope
   * @return the caldenia attribute scope
   */
  public static AttributeScope getScopeForString(String scope) {
    if (scope.equals("node"))
      return AttributeScope.NODE;
    if (scope.equals("edge"))
      return AttributeScope.EDGE;
    if (scope.equals("graph"))
      return AttributeScope.NETWORK;
    // Unknown scope strings give null, so callers must check before use.
    return null;
  }
  
  /**
   * Returns the type represented by the given string as a byte. 
   * @param typeString the string representing a type
   * @return the byte representation of the type, -1 if unknown
   */
  public static byte getByteForTypeString(String typeString) {
    // type codes: 1 int, 2 long, 3 float, 4 double, 5 string, 6 boolean
    if (typeString.equals("double")) {
      // These codes must stay in step with getStringForType(int) so that a type survives the round
      // trip.
      return 4;
    }
    if (typeString.equals("int")) {
      return 1;
    }
    if (typeString.equals("long")) {
      return 2;
    }
    if (typeString.equals("float")) {
      return 3;
    }
    if(typeString.equals("string")){
      return 5;
    }
    if (typeString.equals("boolean")) {
      return 6;
    }
    else{
      // Any unrecognised type string yields -1.
      return -1;
    }
  }
  
  /**
   * Returns a string representation of a type given by its byte code.
   * @param  type the byte representation of the type
   * @return a string representation of that type
   */
  public static String getStringForType(int type) {
    // Any code not listed, including -1, maps to "string", so an unknown type is written back as
    // "string".
    switch(type){
      case 4:
        return "double";
      case 1:
        return "int";
      case 2:
        return "long";
      case 3:
        return "float";
      case 5:
        return "string";
      case 6:
        return "boolean";
      default:
      return "string";
    }
  }

  /**
   * @param parserContext the parser context
   * @return true if the context is for a node
   */
  public static boolean isNodeContext(ParserContext parserContext) {
    return getGraphElement(parserContext) instanceof org.calderio.graphml.h.Node;
  }

  /**
   * @param parserContext the parser context
   * @return true if the context is for an edge
   */
  public static boolean isEdgeContext(ParserContext parserContext) {
    return getGraphElement(parserContext) instanceof Edge;
  }

  public static org.calderio.graphml.h.Node getNode(ParserContext parserContext) {
    return (org.calderio.graphml.h.Node) getGraphElement(parserContext);
  }
  
  public static org.calderio.graphml.h.Node getNode(GraphMLWriteContext graphData) {   
    return (org.calderio.graphml.h.Node) getGraphElement(graphData);
  }
    
  public static Edge getEdge(ParserContext parserContext) {
    return (Edge) getGraphElement(parserContext);
  }
  
  public static Edge getEdge(GraphMLWriteContext graphData) {
    return (Edge) getGraphElement(graphData);
  }
  
  /**
   * The element being parsed is the last stack entry. When that entry is an h, there is no element
   * and null is returned. An empty stack makes get(-1) throw IndexOutOfBoundsException.
   */
  public static Object getGraphElement(ParserContext parserContext) {
    List stack = parserContext.getStack();
    Object o = stack.get(stack.size() - 1);
    if (o instanceof Graph) {
      return null;
    }
    return o;
  }

  public static Object getGraphElement(GraphMLWriteContext graphData) {
    List stack = graphData.getObjectStack();
    Object o = stack.get(stack.size() - 1);
    if (o instanceof Graph) {
      return null;
    }
    return o;
  }

  /**
   * If the top entry is not an h, the one just below it is taken as the graph, so the stack needs
   * at least two entries.
   */
  public static Graph getGraph(ParserContext parserContext) {
    List stack = parserContext.getStack();
    Object o = stack.get(stack.size() - 1);
    if (o instanceof Graph) {
      return (Graph) o;
    }
    return (Graph) stack.get(stack.size() - 2);
  }
  
  public static Graph getGraph(GraphMLWriteContext graphData) {
    List stack = graphData.getObjectStack();
    Object o = stack.get(stack.size() - 1);
    if (o instanceof Graph) {
      return (Graph) o;
    }
    return (Graph) stack.get(stack.size() - 2);
  }
  
  /**
   * Only direct children are searched, and the match is on the local name alone. If none matches,
   * n itself is returned rather than null, so callers then read from the parent node.
   */
  public static Node findChildElementNode(Node n, String name) {
    for (Node cn = n.getFirstChild(); cn != null; cn = cn.getNextSibling()) {
      if (cn.getNodeType() == Node.ELEMENT_NODE) {
        if (name.equals(cn.getLocalName())) {
          return cn;
        }
      }
    }
    return n;
  }

  /**
   * A missing width or style attribute leaves that property of the realizer unchanged.
   */
  public static void parseRealizerData(EdgeRealizer ler, Node data, ParserContext parserContext) {
    for (Node cn = data.getFirstChild(); cn != null; cn = cn.getNextSibling()) {
      if (cn.getNodeType() == Node.ELEMENT_NODE) {
        if ("line".equals(cn.getLocalName())) {
          NamedNodeMap attributes = cn.getAttributes();
          Node n;
          if (null != (n = attributes.getNamedItem("width"))) {
            // A non-numeric width makes parseDouble throw NumberFormatException.
            double w = Double.parseDouble(n.getNodeValue());
            LineStroke.setLineWidth(ler, w);
          }
          if (null != (n = attributes.getNamedItem("style"))) {
            String style = n.getNodeValue();
            // Styles are written in lower case, so the value is upper-cased to match a LineStyle
            // constant name. An unknown name makes valueOf throw IllegalArgumentException.
            LineStroke.LineStyle lType = LineStroke.LineStyle.valueOf(style.toUpperCase());
            LineStroke.setLineStyle(ler, lType);
          }
          // Only the first line element is read; any later ones are ignored.
          return;
        }
      }
    }
  }

  public static void writeRealizerData(EdgeRealizer ler, XmlWriter ctx, GraphMLWriteContext graphData) {
    // This writes edgeRealizerData with a single line child holding width and style. The two
    // closing calls below must match these two opened elements.
    ctx.writeStartElement(GraphMLEdgeRealizerDataTag, CALDENIA_NS_URI);
    //write attributes, especially line width...
    String style = LineStroke.guessStyle(ler.getLineType()).toString().toLowerCase();
    ctx.writeStartElement("line", CALDENIA_NS_URI);
    ctx.writeAttribute("width", ler.getLineType().getLineWidth());
    ctx.writeAttribute("style", style);
    //end line element
    ctx.writeEndElement();
    //end edgeRealizerData element
    ctx.writeEndElement();
  }
  
  
  
  private final static String ILLEGAL_ATTRIBUTE_TYPE = "Illegal network attribute type.";
  
}
