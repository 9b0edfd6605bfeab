/*
 * Builds one NodeRealizer from a node's GraphML attributes. begin() clears the previous result and
 * seeds default attributes. A nested "styleproperties" scope is collected by a StyleProperties
 * child. end() then picks an image realizer, a generic or group realizer, or a shape realizer, and
 * applies colors, line type, size and center to it. The result is read through getNodeRealizer or
 * getItem.
 */
package org.calderio.graphml.codec;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.calderio.graphml.geom.Insets;
import org.calderio.graphml.serialization.ColorEncoder;
import org.calderio.graphml.util.ConverterRegistry;
import org.calderio.graphml.P.GenericNodeRealizer;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ImageNodeRealizer;
import org.calderio.graphml.Q.GroupNodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.P.LineType;

public class NodeReader extends BaseParser {
  
  /**
   * Collects one name/value pair per nested scope and hands them to a GenericNodeRealizer. Between
   * collection and applyTo, the pairs are held in a HashMap, so a repeated name keeps its last
   * value.
   */
  private static class StyleProperties extends BaseParser {
    
    private Map properties = new HashMap();
    
    private StyleProperties() {
      super();
    }

    /**
     * Each nested scope gets its own plain BaseParser, which childFinished then reads.
     */
    public void beginScope(String name) {
      super.addChild(name, new BaseParser());
      super.beginScope(name);
    }

    public void childFinished(BaseParser child) {
      super.childFinished(child);
      String name = child.getString("name");
      String binaryValue = child.getString("binaryValue");
      // A non-empty binaryValue takes precedence and is deserialized; valueClass and value are
      // then ignored.
      if (binaryValue.length()>0) {
        Object value = ExternalizableSerializer.getInstance().deserialize(binaryValue);
        properties.put(name,value);
        return;
      }
      
      String valueClass = child.getString("valueClass");
      String value = child.getString("value");
      if (valueClass.length()>0) {
        try {
          // If the class is missing, the error is printed and the property is left out. An empty
          // valueClass stores an explicit null instead.
          properties.put(name, ConverterRegistry.getInstance().convertToObject(value, Class.forName(valueClass)));
        } catch (ClassNotFoundException e) {
          e.printStackTrace(System.err);
        }
      } else {
        properties.put(name,null);
      }
    }

    /**
     * Properties are applied in HashMap order, that is in no set order, and then cleared so they
     * are not applied twice.
     */
    public void applyTo(GenericNodeRealizer realizer) {
      for (Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry entry = (Map.Entry)it.next();
        realizer.setStyleProperty((String)entry.getKey(), entry.getValue());
      }
      properties.clear();
    }
    
  }
  
  private NodeRealizer realizer;

  private StyleProperties styleProperties;
  
  /**
   * Width and height used when "w" or "h" is missing; null means the realizer keeps its own size.
   */
  Double fallbackSize;
  private URL baseUrl;
  private static Map shapeTypes;

  public void beginScope(String name) {
    // A fresh StyleProperties for each node keeps one node's style properties from reaching the
    // next.
    if ("styleproperties".equals(name)) {
      styleProperties = new StyleProperties();
      addChild(name, styleProperties);
    }
    super.beginScope(name);
  }

  static {
    shapeTypes = new HashMap();
    shapeTypes.put("ellipse",new Byte((byte) 2));
    shapeTypes.put("oval",new Byte((byte) 2));
    shapeTypes.put("circle",new Byte((byte) 2));
    shapeTypes.put("rectangle",new Byte((byte) 0));
    shapeTypes.put("triangle",new Byte((byte) 5));
    shapeTypes.put("parallelogram",new Byte((byte) 3));
    shapeTypes.put("hexagon",new Byte((byte) 4));
    shapeTypes.put("diamond",new Byte((byte) 8));
    shapeTypes.put("octagon",new Byte((byte) 7));
    shapeTypes.put("roundrectangle",new Byte((byte) 1));
    shapeTypes.put("rectangle3d",new Byte((byte) 6));
    shapeTypes.put("trapezoid",new Byte((byte) 9));
    shapeTypes.put("trapezoid2",new Byte((byte) 10));
  }
  
  public NodeReader(URL baseUrl) {
    super();
    this.baseUrl = baseUrl;
  }
  
  public void begin() {
    super.begin();
    realizer = null;
    
    // These defaults are overwritten by attributes parsed later. Without "type", the shape lookup
    // in end() gives 0 via "rectangle".
    addAttribute("type", "rectangle");
    addAttribute("x", new Double(100.0d));
    addAttribute("y", new Double(100.0d));
  }
  
  public void end() {
    
    // The image branch has priority over customconfiguration, which has priority over the shape
    // branch.
    if (attributes.get("image") != null) {
      ImageNodeRealizer gnr = new ImageNodeRealizer();
      gnr.setImageURL(getURL(getString("image"),baseUrl));
      // The image size is applied first, so explicit "w" and "h" below can still override it.
      gnr.setToImageSize();
      if (attributes.containsKey("alphaImage"))
        gnr.setAlphaImageUsed(getBoolean("alphaImage"));
      realizer = gnr;          
    }  
    else if (attributes.containsKey("customconfiguration")) {
      final String conf = getString("customconfiguration");
      GenericNodeRealizer cr;
      // A group realizer is built only when "group" is true; otherwise the configuration goes to a
      // plain GenericNodeRealizer.
      if (getBoolean("group") && conf!=null) {
        final GroupNodeRealizer gr = new GroupNodeRealizer();
        // Auto-resize stays off while the closed size and insets are set, and is restored from the
        // attribute only at the end.
        gr.setAutoResize(false);
        gr.setConfiguration(conf);
        cr = gr;
        gr.setGroupClosed(getBoolean("closed"));
        gr.setClosedHeight(getDouble("closedHeight"));
        gr.setClosedWidth(getDouble("closedWidth"));
        gr.setBorderInsets(new Insets(
            getDouble("borderInsetTop"),
            getDouble("borderInsetLeft"),
            getDouble("borderInsetBottom"),
            getDouble("borderInsetRight")));
        gr.setMinimalInsets(new Insets(
            getDouble("minimalInsetTop"),
            getDouble("minimalInsetLeft"),
            getDouble("minimalInsetBottom"),
            getDouble("minimalInsetRight")));
        gr.setAutoResize(getBoolean("autoResize"));
      } else {
        cr = new GenericNodeRealizer();
        cr.setConfiguration(conf);
      }      

      if(attributes.containsKey("userdata") && attributes.containsKey("userdataclass")) {
        String data = getString("userdata");
        String clazz = getString("userdataclass");
  
        try {
                // Needs both user data attributes. Conversion failures, including LinkageError
                // from Class.forName, are only logged.
                cr.setUserData(ConverterRegistry.getInstance().convertToObject(data, Class.forName(clazz)));
              }
              catch(Exception any) {
                org.calderio.graphml.util.Logger2.log("Could not parse userdata " + data + " [" + clazz + "] " + any);
              }
              catch(LinkageError any) {
                org.calderio.graphml.util.Logger2.log("Could not parse userdata " + data + " [" + clazz + "] " + any);
              }
        }
      // Style properties reach only generic and group realizers, and the reference is dropped once
      // applied.
      if(styleProperties != null) {
        styleProperties.applyTo(cr);
        styleProperties = null;
      }
      realizer = cr;
    }
    else {
      final ShapeNodeRealizer sr = new ShapeNodeRealizer();
      //shape
      final String type = getString("type");
      Byte st = (Byte)shapeTypes.get(type);
      // A type name not in shapeTypes falls back to 2, the same code as "ellipse".
      if(st == null) {
        st = new Byte((byte) 2);
      }
      sr.setShapeType(st.byteValue());
      
      final String dropShadow = getString("dropShadowColor");
      if(!"".equals(dropShadow))
        sr.setDropShadowColor(ColorEncoder.decode(dropShadow));
      if(attributes.containsKey("dropShadowOffsetX")) {
        // As with labels, the byte cast keeps only the low 8 bits of the offset.
        sr.setDropShadowOffsetX((byte)getInt("dropShadowOffsetX"));
      }
      if (attributes.containsKey("dropShadowOffsetY")) {
        sr.setDropShadowOffsetY((byte)getInt("dropShadowOffsetY"));
      }
      
      realizer = sr;
    }

    if(realizer != null) {
      //read fill and line color if present
      final String fill = getString("fill");
      if (!"".equals(fill))
        realizer.setFillColor(ColorEncoder.decode(fill));

      final String fill2 = getString("fill2");
      if (!"".equals(fill2))
        realizer.setFillColor2(ColorEncoder.decode(fill2));

      final String outline = getString("outline");
      if (!"".equals(outline))
        realizer.setLineColor(ColorEncoder.decode(outline));

      // This runs after "fill" and "outline" are read, so hasFill=false clears a fill that was
      // also given explicitly.
      if(attributes.containsKey("hasFill") && getBoolean("hasFill") == false) {
        realizer.setFillColor(null);
      }
  
      if(attributes.containsKey("hasOutline") && getBoolean("hasOutline") == false) {
        realizer.setLineColor(null);
      }
      
    }

      // "width" wins over "outlineWidth", and with neither the line width is 1.
      int width = 1;
      if(attributes.containsKey("width")) {
        width = getInt("width");
      }
      else if(attributes.containsKey("outlineWidth")) {
        width = getInt("outlineWidth");
      }

      //line type
      if(attributes.containsKey("outlineStyle")) {
          // Line style text is parsed the same way as for edges, then combined with the width.
          final byte lineType = EdgeStyleParser.parseLineType(getString("outlineStyle"));
          realizer.setLineType(LineType.getLineType(width,(lineType)));
      }
      else {
        realizer.setLineType(LineType.getLineType(width,(byte) 0));
      }

      //bounds
      if (attributes.get("w") != null)
        realizer.setWidth(getDouble("w",100d));
      else if(fallbackSize != null) {
        realizer.setWidth(fallbackSize);
      }

      if (attributes.get("h") != null)
        realizer.setHeight(getDouble("h",100d));
      else if(fallbackSize != null) {
        realizer.setHeight(fallbackSize);
      }
    // Center is applied last, after the final width and height are set, using the x and y seeded
    // in begin() unless overridden.
    realizer.setCenter(getDouble("x",0d), getDouble("y",0d));
  }


  /**
   * Absolute URL first, then resolved against baseUrl; null when both fail.
   */
  protected URL getURL(String urle, URL baseUrl) {
    URL resURL = null;
    try {
      resURL = new URL(urle);
    }
    catch (MalformedURLException mue) {
      try {
        resURL = new URL(baseUrl, urle);
      }
      catch (MalformedURLException mue1) {
        resURL = null;
        }
    }
    return resURL;
  }

  public NodeRealizer getNodeRealizer() {
    return realizer;
  }

  public Object getItem() {
    return realizer;
  }
  
  /**
   * Converts a shape name to its code through shapeTypes.
   */
  public static byte getShape(String gmlShape) {
    return ((Byte)shapeTypes.get(gmlShape)).byteValue();
  }
}
