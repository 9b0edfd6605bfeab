/*
 * Writes a NodeLabel's GML attributes after the output inherited from LabelSerializer, choosing
 * the position attributes by the label's model byte. Model and position bytes are turned into
 * names through two static lookup tables that are filled once when the class loads. A label whose
 * text is null or empty gets only the superclass output.
 */
package org.calderio.graphml.codec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.i.Point;
import org.calderio.graphml.P.NodeLabel;

/**
 * Implementation of the Encoder interface for the serialization of NodeLabel objects. 
 */
public class LabelEncoder extends LabelSerializer {

  /** 
   * Map with label model names.
   */
  public static final Map modelNames;

  /** 
   * Map with label position names.
   */
  public static final Map positionNames;
  
  static {
    // Keys are boxed Byte values, so every lookup must wrap the byte the same way, and a byte with
    // no entry yields null from get.
    modelNames = new HashMap(11);
    modelNames.put(new Byte((byte) 4), "free");
    modelNames.put(new Byte((byte) 3), "sides");
    modelNames.put(new Byte((byte) 0), "corners");
    modelNames.put(new Byte((byte) 5), "eight_pos");
    modelNames.put(new Byte((byte) 2), "sandwich");
    modelNames.put(new Byte((byte) 1), "internal");
    modelNames.put(new Byte((byte) 6), "edge_opposite");

    // Both anchor branches in encode use this one table, for interior models and for the
    // model-named case alike.
    positionNames = new HashMap(23);
    positionNames.put(new Byte((byte) 108), "n");
    positionNames.put(new Byte((byte) 104), "nw");
    positionNames.put(new Byte((byte) 105), "ne");
    positionNames.put(new Byte((byte) 111), "w");
    positionNames.put(new Byte((byte) 110), "e");
    positionNames.put(new Byte((byte) 107), "sw");
    positionNames.put(new Byte((byte) 109), "s");
    positionNames.put(new Byte((byte) 106), "se");
    positionNames.put(new Byte((byte) 114), "anywhere");
    positionNames.put(new Byte((byte) 100), "c");
    positionNames.put(new Byte((byte) 117), "tl");
    positionNames.put(new Byte((byte) 102), "t");
    positionNames.put(new Byte((byte) 118), "tr");
    positionNames.put(new Byte((byte) 116), "r");
    positionNames.put(new Byte((byte) 115), "l");
    positionNames.put(new Byte((byte) 119), "bl");
    positionNames.put(new Byte((byte) 101), "b");
    positionNames.put(new Byte((byte) 120), "br");
  }
  
  public void encode(Object obj,GmlWriter w) throws IOException {
    // The superclass output comes first, so these attributes follow it within the same section.
    super.encode(obj,w);
    NodeLabel label = (NodeLabel)obj;
    // Empty or missing text skips every position and distance attribute below.
    if(label.getText() != null && !label.getText().equals("")) {
      // model 4 is "free", 1 is "internal", 5 is "eight_pos" (see modelNames)
      if(label.getModel() == 4) {
        // This branch writes absolute coordinates and no model or anchor name.
        Point pos = label.getLocation();
        w.addAttribute("x",pos.x);
        w.addAttribute("y",pos.y);
      } else if(label.getModel() == 1 ||
        label.getModel() == 5) {
        // Only an anchor is written here, with no model attribute; an unmapped position passes a
        // null value on to addAttribute.
        w.addAttribute("anchor",positionNames.get(new Byte(label.getPosition())));
      } else {
        // Other models write their name, and the anchor is added only when the position has a
        // table entry; position byte 103, for example, has none, so only the model is written.
        w.addAttribute("model",modelNames.get(new Byte(label.getModel())));
        Object str = positionNames.get(new Byte(label.getPosition()));
        if(str != null) w.addAttribute("anchor",str);
      }
      // The border distance is written only when it differs from 4.0, so a label at 4.0 omits
      // borderDistance.
      if(label.getDistance() != 4.0) {
        w.addAttribute("borderDistance",label.getDistance());
      }
    }
  }

  /** 
   * Maps sizing constants to their textual description
   * @param sizing a sizing constant
   */
  public static String sizingName(byte sizing) {
    // Any byte other than 1 to 4, including 0 and negative values, falls through to "content".
    switch(sizing) {
      case 4:        return "none";
      case 1: return "node_width";
      case 2: return "node_height";
      case 3: return "node_size";
      default: return "content";
    }
  }
}
