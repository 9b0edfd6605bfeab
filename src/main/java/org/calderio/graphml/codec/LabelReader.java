/*
 * Turns a map of GraphML label attributes into settings on a GraphLabel. Callers load the
 * attributes with setAttributes or resetAttributes, then call applyTo, which sets plain appearance
 * first, then the icon, user data and auto-size policy, then model and position, and last the
 * content size. Model and position come from the static name-to-byte tables, and the parse helpers
 * map names to codes with a fixed fallback. An attribute that is absent or empty leaves the
 * label's current value unchanged, apart from underlineText.
 */
package org.calderio.graphml.codec;

import java.awt.Font;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.calderio.graphml.serialization.ColorEncoder;
import org.calderio.graphml.util.ConverterRegistry;
import org.calderio.graphml.util.Logger2;
import org.calderio.graphml.P.GraphLabel;
import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeLabel;
import org.calderio.graphml.P.NodeRealizer;

public class LabelReader extends BaseParser {
  /**
   * Maps the "model" text of a node label to the byte passed to setModel; a name not in the table
   * gives null, which the instanceof Byte checks in applyTo treat as "keep the current model".
   */
  public static final Map nodeLabelModels;
  
  /**
   * Anchor names looked up first for node labels; a hit forces model 1 and sets the mapped
   * position, and the "model", "x" and "y" attributes are then ignored.
   */
  public static final Map nodeLabelPositions;
  
  /**
   * Maps the "model" text of an edge label to its setModel byte; unknown names leave the model as
   * it is.
   */
  public static final Map edgeLabelModels;
  
  /**
   * Maps the "position" text of an edge label to its setPosition byte; unknown names leave the
   * position as it is.
   */
  public static final Map edgeLabelPositions;
  
  /**
   * Name-to-byte table for port positions; looking up a name that is not listed returns null.
   */
  public static final Map portPositions;
  
  /**
   * Second anchor table for node labels, consulted only when nodeLabelPositions has no entry for
   * the anchor; no key appears in both tables.
   */
  public static final Map compassPositions;

  static {
    nodeLabelModels = new HashMap(11);
    nodeLabelModels.put("free",new Byte((byte) 4));
    nodeLabelModels.put("sides",new Byte((byte) 3));
    nodeLabelModels.put("corners",new Byte((byte) 0));
    nodeLabelModels.put("eight_pos",new Byte((byte) 5));
    nodeLabelModels.put("sandwich",new Byte((byte) 2));
    nodeLabelModels.put("internal",new Byte((byte) 1));
    nodeLabelModels.put("edge_opposite",new Byte((byte) 6));
    
    compassPositions = new HashMap(11);
    compassPositions.put("n", new Byte((byte) 108));
    compassPositions.put("nw", new Byte((byte) 104));
    compassPositions.put("ne", new Byte((byte) 105));
    compassPositions.put("w", new Byte((byte) 111));
    compassPositions.put("e", new Byte((byte) 110));
    compassPositions.put("sw", new Byte((byte) 107));
    compassPositions.put("s", new Byte((byte) 109));
    compassPositions.put("se", new Byte((byte) 106));
    
    nodeLabelPositions = new HashMap(11);
    nodeLabelPositions.put("c",new Byte((byte) 100));
    nodeLabelPositions.put("t",new Byte((byte) 102));
    nodeLabelPositions.put("tl",new Byte((byte) 117));
    nodeLabelPositions.put("tr",new Byte((byte) 118));
    nodeLabelPositions.put("r",new Byte((byte) 116));
    nodeLabelPositions.put("l",new Byte((byte) 115));
    nodeLabelPositions.put("bl",new Byte((byte) 119));
    nodeLabelPositions.put("b",new Byte((byte) 101));
    nodeLabelPositions.put("br",new Byte((byte) 120));

    edgeLabelModels = new HashMap(23);
    edgeLabelModels.put("centered",new Byte((byte) 1));
    edgeLabelModels.put("center_slider",new Byte((byte) 5));
    edgeLabelModels.put("side_slider",new Byte((byte) 6));
    edgeLabelModels.put("free",new Byte((byte) 4));
    edgeLabelModels.put("two_pos",new Byte((byte) 0));
    edgeLabelModels.put("three_center",new Byte((byte) 3));
    edgeLabelModels.put("six_pos",new Byte((byte) 2));

    edgeLabelPositions = new HashMap(23);
    edgeLabelPositions.put("center",new Byte((byte) 12));
    edgeLabelPositions.put("tcentr",new Byte((byte) 18));
    edgeLabelPositions.put("scentr",new Byte((byte) 17));
    edgeLabelPositions.put("anywhere",new Byte((byte) 99));
    edgeLabelPositions.put("stail",new Byte((byte) 15));
    edgeLabelPositions.put("ttail",new Byte((byte) 16));
    edgeLabelPositions.put("tail",new Byte((byte) 11));
    edgeLabelPositions.put("shead",new Byte((byte) 13));
    edgeLabelPositions.put("thead",new Byte((byte) 14));
    edgeLabelPositions.put("head",new Byte((byte) 10));

    portPositions = new HashMap(20);
    portPositions.put("target", new Byte((byte) 2));
    portPositions.put("target_right", new Byte((byte) 34));
    portPositions.put("target_left", new Byte((byte) 18));
    portPositions.put("target_on_edge", new Byte((byte) 10));
    portPositions.put("source", new Byte((byte) 1));
    portPositions.put("source_right", new Byte((byte) 33));
    portPositions.put("source_left", new Byte((byte) 17));
    portPositions.put("source_on_edge", new Byte((byte) 9));
    portPositions.put("center", new Byte((byte) 4));
    portPositions.put("center_right", new Byte((byte) 36));
    portPositions.put("center_left", new Byte((byte) 20));
    portPositions.put("center_on_edge", new Byte((byte) 12));
    portPositions.put("anywhere", new Byte((byte) 0));
    portPositions.put("left", new Byte((byte) 16));
    portPositions.put("right", new Byte((byte) 32));
    portPositions.put("on_edge", new Byte((byte) 8));

  }
  
  /**
   * The map is stored as given rather than copied, so later changes by the caller are seen by
   * applyTo.
   */
  public void setAttributes(Map attr) {
    this.attributes = attr;
  }

  /**
   * Gives applyTo an empty map, so values from a previously parsed label cannot carry over.
   */
  public void resetAttributes() {
    this.attributes = new HashMap(23);
  }
  

  public void applyTo(GraphLabel l) {
    //standard properties

    String text = getString("text");
    // An empty value counts as "not given" and keeps whatever text the label already has; every
    // string property below follows the same rule.
    if (!"".equals(text))
      l.setText(text);

    String configuration = getString("configuration");
    if (!"".equals(configuration))
      l.setConfiguration(configuration);

    String colorAsText = getString("fill");
    if (!"".equals(colorAsText))
      l.setBackgroundColor(ColorEncoder.decode(colorAsText));

    colorAsText = getString("color");
    if (!"".equals(colorAsText))
      l.setTextColor(ColorEncoder.decode(colorAsText));

    colorAsText = getString("outline");
    if (!"".equals(colorAsText))
      l.setLineColor(ColorEncoder.decode(colorAsText));

    // Presence is tested on the string form, and only then is the value read as an int.
    if(!"".equals(getString("fontSize")))
      l.setFontSize(getInt("fontSize"));

    String fontStyleAsText = getString("fontStyle");
    if (!"".equals(fontStyleAsText))
      l.setFontStyle(parseFontStyle(fontStyleAsText));

    String fontName = getString("fontName");
    if (!"".equals(fontName))
      l.setFontName(fontName);

    String alignmentAsText = getString("alignment");
    if(!"".equals(alignmentAsText))
      l.setAlignment(parseAlignment(alignmentAsText));

    if(!"".equals(getString("rotationAngle")))
      l.setRotationAngle(getDouble("rotationAngle"));

    if(!"".equals(getString("visible")))
      l.setVisible(getBoolean("visible"));


    // icon / textpositions
    String iconUrl = getString("icon");
    if (!"".equals(iconUrl)) {
      // get base url
      Graph2D g2d = null;
      // The base URL for relative icon paths comes from the graph that owns the label's node or
      // edge.
      if(l instanceof NodeLabel)
        g2d = (Graph2D)((NodeLabel)l).getNode().getGraph();
      else if(l instanceof EdgeLabel)
        g2d = (Graph2D)((EdgeLabel)l).getEdge().getGraph();
      URL baseURL = g2d.getURL();
      URL iconLocation = resolveUrl(iconUrl, baseURL);
      // If the location cannot be resolved, the icon is skipped without any error.
      if (iconLocation != null)
        l.setIcon(new ImageIcon(iconLocation));
    }

    String hor = getString("horizontalTextPosition");
    if (!"".equals(hor))
      l.setHorizontalTextPosition(parseHorizontalTextPosition(hor));

    String vert = getString("verticalTextPosition");
    if (!"".equals(vert))
      l.setVerticalTextPosition(parseVerticalTextPosition(vert));

    // The byte cast keeps only the low 8 bits, so 300 becomes 44 and 200 becomes -56.
    if(!"".equals(getString("iconTextGap")))
    l.setIconTextGap((byte) getInt("iconTextGap"));

    // Unlike the properties above, this runs even when the attribute is absent, so the value
    // getBoolean returns for a missing key decides it.
    l.setUnderlinedTextEnabled(getBoolean("underlineText"));

    // user-data
    if(attributes.containsKey("userdata") && attributes.containsKey("userdataclass")) {

      String data = getString("userdata");
      String clazz = getString("userdataclass");

      // Both "userdata" and "userdataclass" must be present. Class.forName can throw LinkageError,
      // which is not an Exception, so it has its own catch. Either failure is logged and leaves
      // the label's user data unchanged.
      try {
        l.setUserData(ConverterRegistry.getInstance().convertToObject(data, Class.forName(clazz)));
      }
      catch(Exception any) {
        Logger2.log("Could not parse userdata " + data + " [" + clazz + "] " + any);
      }
      catch(LinkageError any) {
        Logger2.log("Could not parse userdata " + data + " [" + clazz + "] " + any);
      }
    }

    if(attributes.containsKey("autoSizePolicy")) {
      // Unknown policy names give 0, the same code as "content".
      l.setAutoSizePolicy(parseAutoSizePolicy(getString("autoSizePolicy")));
    }

    //convenience properties: respect order of parameters
    if(l instanceof NodeLabel) {
      NodeLabel nl = (NodeLabel)l;
      String anchor = getString("anchor");
      Object offset = null;

      // For example, anchor "tl" gives model 1 and position 117. Anchor "ne" without a "model"
      // attribute gives model 5 and position 105. With no anchor, the else branch below runs.
      if(nodeLabelPositions.get(anchor) instanceof Byte) {
        l.setModel((byte) 1);
        l.setPosition(((Byte)nodeLabelPositions.get(anchor)).byteValue());
      } else if (compassPositions.get(anchor) instanceof Byte)
      {
        if (attributes.containsKey("model"))
        {
          // A "model" name missing from nodeLabelModels leaves the model unchanged, but the
          // compass position is still set.
          Object model = nodeLabelModels.get(getString("model"));
          if (model instanceof Byte)
          {
            l.setModel(((Byte)model).byteValue());
          }
        }
        else
        {
          // default
          l.setModel((byte) 5);
        }
  
        l.setPosition(((Byte)compassPositions.get(anchor)).byteValue());
      } else {
        //model
        if(attributes.containsKey("model")) {
          // If neither anchor table matches, the model comes from the "model" attribute alone, and
          // the position is left as it is unless x and y are given.
          Object model = nodeLabelModels.get(getString("model"));
          if(model instanceof Byte) {
            l.setModel(((Byte)model).byteValue());
          }
        }
        //position
        if(attributes.containsKey("x") && attributes.containsKey("y")) {
          // Model 4 replaces any model set just above. The offset is relative to the realizer:
          // x=150 on a realizer at x=100 gives offset 50. With no realizer, only the model
          // changes.
          l.setModel((byte) 4);
          final NodeRealizer realizer = nl.getRealizer();
          if (realizer!=null)
            nl.setOffset(getDouble("x")-realizer.getX(), getDouble("y")-realizer.getY());
        }
      }

      //distance
      if(attributes.containsKey("borderDistance")) {
        // The distance is applied whichever anchor branch ran.
        nl.setDistance(getDouble("borderDistance"));
      }
    }
    else if(l instanceof EdgeLabel) {
      EdgeLabel el = (EdgeLabel)l;
      //model
      if(attributes.containsKey("model")) {
        Object model = edgeLabelModels.get(getString("model"));
        if(model instanceof Byte) {
          l.setModel(((Byte)model).byteValue());
        }
      }
      //position
      if(attributes.containsKey("position")) {
        // When both "position" and x/y are given, position wins and the coordinates are not used.
        Object position = edgeLabelPositions.get(getString("position"));
        if(position instanceof Byte) {
          l.setPosition(((Byte)position).byteValue());
        }
      }
      //offset
      else if(attributes.containsKey("x") && attributes.containsKey("y")) {
        // The label itself picks the parameter that best matches the absolute point; a null result
        // leaves the parameter unchanged.
        Object param = el.getBestModelParameterForLocation(getDouble("x"),getDouble("y"));
        if(param != null) {
        el.setModelParameter(param);
      }
    }
    }

    //try to resize label
    if(getAttributes().containsKey("contentWidth") && getAttributes().containsKey("contentHeight")) {
      // Runs last, after model and position. Width and height are applied only as a pair.
      l.setContentSize(getDouble("contentWidth"), getDouble("contentHeight"));
    }
  }

  /**
   * Names are compared exactly and case-sensitively; any other name falls back to 0, the same as
   * "content".
   */
  public static byte parseAutoSizePolicy(String autoSizePolicy) {
    byte result = 0;

    if(autoSizePolicy.equals("node_size")) {
      result = 3;
    }
    else if(autoSizePolicy.equals("none")) {
      result = 4;
    }
    else if(autoSizePolicy.equals("node_width")) {
      result = 1;
    }
    else if(autoSizePolicy.equals("node_height")) {
      result = 2;
    }
    else if(autoSizePolicy.equals("content")) {
      result = 0;
    }

    return result;
  }
  
  /**
   * An unknown name gives Font.PLAIN. "bolditalic" gives BOLD + ITALIC, that is 1 + 2 = 3.
   */
  public static int parseFontStyle(String fontStyle) {
    int result = Font.PLAIN;

    if (fontStyle.equals("bolditalic"))
      result = Font.BOLD + Font.ITALIC;
    else if (fontStyle.equals("bold"))
      result = Font.BOLD;
    else if (fontStyle.equals("italic"))
      result = Font.ITALIC;
    else if (fontStyle.equals("plain"))
      result = Font.PLAIN;

    return result;
  }
  
  /**
   * The fallback 2 matches "center", so an unknown name behaves like "center".
   */
  public static byte parseHorizontalTextPosition(String htp) {
    byte result = 2;

    if (htp.equals("left"))
      result = 8;
    else if (htp.equals("right"))
      result = 16;
    else if (htp.equals("left_aligned"))
      result = 32;
    else if (htp.equals("right_aligned"))
      result = 64;
    else if (htp.equals("center"))
      result = 2;

    return result;
  }
  
  /**
   * The fallback 4 matches "bottom", so an unknown name behaves like "bottom".
   */
  public static byte parseVerticalTextPosition(String htp) {
    byte result = 4;

    if (htp.equals("top"))
      result = 1;
    else if (htp.equals("bottom"))
      result = 4;
    else if (htp.equals("center"))
      result = 2;

    return result;
  }
  
  /**
   * The fallback 1 matches "center". These codes are the ones alignmentName in LabelSerializer
   * writes back.
   */
  public static byte parseAlignment(String alignmentAsText) {
    byte result = 1;

    if(alignmentAsText.equals("left"))
      result = 0;
    else if(alignmentAsText.equals("center"))
      result = 1;
    else if(alignmentAsText.equals("right"))
      result = 2;

    return result;
  }

  /**
   * An absolute URL is used as is. Anything else is resolved against base, so "icons/a.png" ends
   * up next to the graph's URL. With a null base a relative name cannot be resolved, and the
   * result is null.
   */
  URL resolveUrl(String url, URL base) {
    URL result = null;

    try {
      result = new URL(url);
    }
    catch(MalformedURLException e) {
      try {
        result = new URL(base,url);
      }
      catch (MalformedURLException mue) {
        result = null;
      }

    }

    return result;
  }
}
