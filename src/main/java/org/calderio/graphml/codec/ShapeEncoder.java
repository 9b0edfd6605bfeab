/*
 * Writes a NodeRealizer's geometry and appearance into the current graphics section. The center
 * and size are always written, followed by type-specific attributes for shape, image, or generic
 * realizers, with group data nested inside the generic case. Fill and outline colors and the line
 * type come next, then border insets and the label-size flag, which are read from the delegate
 * when the realizer delegates. Optional values are mostly left out when unset or at their default,
 * but a missing fill or outline color is written as an explicit false marker.
 */
package org.calderio.graphml.codec;

import java.io.Externalizable;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.geom.Insets;
import org.calderio.graphml.nodes.BorderedNodeLayout;
import org.calderio.graphml.nodes.LabelAwareNodeLayout;
import org.calderio.graphml.routing.DelegatingNodeLayout;
import org.calderio.graphml.util.Converter;
import org.calderio.graphml.util.ConverterRegistry;
import org.calderio.graphml.util.Logger2;
import org.calderio.graphml.P.GenericNodeRealizer;
import org.calderio.graphml.P.ImageNodeRealizer;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.Q.GroupNodeRealizer;
import org.calderio.graphml.P.LineType;

/**
 * Encoder for the graphics of NodeLayout objects.
 */
public class ShapeEncoder implements Encoder {
 
  public void encode(Object obj,GmlWriter w) throws IOException  {
    NodeRealizer nr = (NodeRealizer)obj;
    // The realizer's center is written, not its top-left corner.
    w.addAttribute("x",nr.getCenterX());
    w.addAttribute("y",nr.getCenterY());
    w.addAttribute("w",nr.getWidth());
    w.addAttribute("h",nr.getHeight());
    if(nr instanceof ShapeNodeRealizer) {
      ShapeNodeRealizer sr = (ShapeNodeRealizer)nr;
      w.addAttribute("type",shapeTypeName(sr.getShapeType()));
      // A shadow is written only with a color and at least one nonzero offset, so a color with
      // offsets 0,0 produces nothing.
      if(sr.getDropShadowColor() != null &&
        (sr.getDropShadowOffsetX() != 0 || sr.getDropShadowOffsetY() != 0)) {
        w.addAttribute("dropShadowColor",
            org.calderio.graphml.serialization.ColorEncoder.encode(sr.getDropShadowColor()));
        w.addAttribute("dropShadowOffsetX",sr.getDropShadowOffsetX());
        w.addAttribute("dropShadowOffsetY",sr.getDropShadowOffsetY());
      }
    } else if(nr instanceof ImageNodeRealizer) {
      ImageNodeRealizer notsr = (ImageNodeRealizer)nr;
      // An image realizer without a URL contributes no type-specific attributes.
      if(notsr.getImageUrl() != null) {
        w.addAttribute("image",notsr.getImageUrl().toString());
        if(notsr.isAlphaImage()) {
          w.addAttribute("alphaImage",true);
        }	
      }
    } else if(nr instanceof GenericNodeRealizer) {
      GenericNodeRealizer notsr = (GenericNodeRealizer)nr;
      w.addAttribute("customconfiguration",notsr.getConfiguration());
      
      // The group check sits inside the generic branch, so group attributes always follow
      // customconfiguration.
      if(nr instanceof GroupNodeRealizer) {
        GroupNodeRealizer gnr = (GroupNodeRealizer)nr;
        w.addAttribute("group",true);
        w.addAttribute("autoResize",gnr.isAutoResize());
        // A closed group's current size is its closed size, so the current height and width are
        // written; an open group writes its stored closed size instead.
        if(gnr.isGroupClosed()) {
          w.addAttribute("closedHeight",nr.getHeight());
          w.addAttribute("closedWidth",nr.getWidth());
        } else {
          w.addAttribute("closedHeight",gnr.getClosedHeight());
          w.addAttribute("closedWidth",gnr.getClosedWidth());
        }
        Insets insets = gnr.getBorderInsets();
        if(insets != null) {
          w.addAttribute("borderInsetBottom",insets.bottom);
          w.addAttribute("borderInsetLeft",insets.left);
          w.addAttribute("borderInsetTop",insets.top);
          w.addAttribute("borderInsetRight",insets.right);
        }
        insets = gnr.getMinimalInsets();
        if(insets != null) {
          w.addAttribute("minimalInsetBottom",insets.bottom);
          w.addAttribute("minimalInsetLeft",insets.left);
          w.addAttribute("minimalInsetTop",insets.top);
          w.addAttribute("minimalInsetRight",insets.right);
        }
        w.addAttribute("closed",gnr.isGroupClosed());
      }
      if(notsr.getUserData() != null) {
        try {
          // Conversion runs before either attribute is added, so a failure logs and writes neither
          // userdata attribute while encoding continues.
          String userDataString =
            ConverterRegistry.getInstance().convertToString(
              notsr.getUserData(),notsr.getUserData().getClass());
          w.addAttribute("userdataclass",notsr.getUserData().getClass().getName());
          w.addAttribute("userdata",userDataString);
        } catch(Exception e) {
          Logger2.log((Object)("Could not write userdata "+notsr.getUserData()+" "+e));
        }
      }
      
      // The set must not be null, and each element must be a Map.Entry with a String key, or the
      // casts below fail; each entry gets its own property section inside styleproperties.
      Set s = notsr.getStyleProperties();
      if(s.size() > 0) {
        w.beginSection("styleproperties");
        Iterator it = s.iterator();
        while(it.hasNext()) {
          w.beginSection("property");
          Map.Entry me = (Map.Entry)it.next();
          w.addAttribute("name",(String)me.getKey());
          // A null value leaves the property section with only its name.
          if(me.getValue() != null) {
            Object v = me.getValue();
            Converter c = ConverterRegistry.getInstance().getConverter(v.getClass());
            // A registered converter is preferred over Externalizable; a value with neither is
            // logged, and its section keeps only the name.
            if(c != null) {
              w.addAttribute("valueClass",v.getClass().getName());
              w.addAttribute("value",c.convertToString(v,v.getClass()));
            } else if (v instanceof Externalizable) {
              w.addAttribute("binaryValue",ExternalizableSerializer.getInstance().serialize(v,v.getClass()));
            } else {
              Logger2.log((Object)("Could not write style properties "+v));
            }
          }
          w.endSection();
        }
        w.endSection();
      }
    
    }
    
    
    // Writing hasFill false distinguishes "no fill" from an omitted attribute; the outline uses
    // the same scheme.
    if(nr.getFillColor() != null) {
      w.addAttribute("fill",org.calderio.graphml.serialization.ColorEncoder.encode(nr.getFillColor()));
    } else {
      w.addAttribute("hasFill",false);
    }
    
    if(nr.getFillColor2() != null) {
      w.addAttribute("fill2",org.calderio.graphml.serialization.ColorEncoder.encode(nr.getFillColor2()));
    }
    
    if(nr.getLineColor() != null) {
      w.addAttribute("outline",org.calderio.graphml.serialization.ColorEncoder.encode(nr.getLineColor()));
    } else {
      w.addAttribute("hasOutline",false);
    }
    
    LineType lt = nr.getLineType();
    // A width of 1.0 is omitted, and other widths are truncated to int, so 2.5 is written as 2.
    if(lt.getLineWidth() != 1.0f) {
      w.addAttribute("outlineWidth",(int)lt.getLineWidth());
    }
    // Style 0 is omitted; any other style is named by EdgeGmlEncoder.lineStyleName.
    if(lt.getLineStyle() != 0) {
      w.addAttribute("outlineStyle",EdgeGmlEncoder.lineStyleName(lt.getLineStyle()));
    }
    
    NodeRealizer bnr = nr;
    // Border insets and label awareness are read from the delegate when there is one, otherwise
    // from the realizer itself.
    if(nr instanceof DelegatingNodeLayout) {
      bnr = ((DelegatingNodeLayout)nr).getDelegate();
    }
    
    if(bnr instanceof BorderedNodeLayout) {
      BorderedNodeLayout snr = (BorderedNodeLayout)bnr;
      Insets i = snr.getBorderInsets();
      w.addAttribute("topBorderInset",i.top);
      w.addAttribute("bottomBorderInset",i.bottom);
      w.addAttribute("leftBorderInset",i.left);
      w.addAttribute("rightBorderInset",i.right);
    }
    
    if(bnr instanceof LabelAwareNodeLayout) {
      LabelAwareNodeLayout site = (LabelAwareNodeLayout)bnr;
      // considerLabels is written only when it is true.
      if(site.isConsiderNodeLabelSize()) {
        w.addAttribute("considerLabels",site.isConsiderNodeLabelSize()); 
      }
    }
  }

  /**
   * Maps shape type constants to their textual description.
   * @param type a shape type constant of ShapeNodeLayout.
   */
  public static String shapeTypeName(byte type) {
    // Unknown constants fall back to "rectangle", the same as 0.
    switch(type) {
      case 0:   return "rectangle";
      case 1:   return "roundrectangle";
      case 2:   return "ellipse";
      case 3:   return "parallelogram";
      case 4:   return "hexagon";
      case 5:   return "triangle";
      case 6:   return "rectangle3d";
      case 7:   return "octagon";
      case 8:   return "diamond";
      case 9:   return "trapezoid";
      case 10:   return "trapezoid2";
      default:   return "rectangle";
    }
  }
}
