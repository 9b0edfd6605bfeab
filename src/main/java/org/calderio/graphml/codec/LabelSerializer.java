/*
 * Writes a GraphLabel as GmlWriter attributes, using the same names and codes that LabelReader
 * reads back. A label with no text writes nothing. Values equal to their defaults are left out
 * (plain style, center alignment, zero rotation, black text color, "default" configuration,
 * auto-size 0), so reading the output back gives the same values.
 */
package org.calderio.graphml.codec;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;

import org.calderio.graphml.P.GraphLabel;
import org.calderio.graphml.serialization.ColorEncoder;
import org.calderio.graphml.util.ConverterRegistry;
import org.calderio.graphml.util.Logger2;

public class LabelSerializer implements Encoder {
  public void encode(Object o, GmlWriter out) throws IOException {
    // Any object that is not a GraphLabel fails here with a ClassCastException.
    GraphLabel l = (GraphLabel)o;

    if (l.getText() != null && ! l.getText().equals("")) {
      out.addAttribute("text", l.getText());

      if (l.getLineColor() != null) {
        out.addAttribute("outline", ColorEncoder.encode(l.getLineColor()));
      }

      if (l.getBackgroundColor() != null) {
        out.addAttribute("fill", ColorEncoder.encode(l.getBackgroundColor()));
      }

      // A null text color or black is omitted; fontSize and fontName below are always written.
      if (l.getTextColor() != null && ! l.getTextColor().equals(Color.black))
        out.addAttribute("color",ColorEncoder.encode(l.getTextColor()));

      out.addAttribute("fontSize",l.getFontSize());

      if (l.getFontStyle()!=Font.PLAIN)
        out.addAttribute("fontStyle", fontStyleName(l.getFontStyle()));

      out.addAttribute("fontName", l.getFontName());

      if (l.getAlignment() != 1)
        out.addAttribute("alignment", alignmentName(l.getAlignment()));

      if (l.getRotationAngle()!=0.0d)
        out.addAttribute("rotationAngle", l.getRotationAngle());

      if (l.getConfiguration()!=null && ! "default".equals(l.getConfiguration()))
        out.addAttribute("configuration", l.getConfiguration());

      // The content size is kept only for configured labels or auto-size policy 4, which
      // LabelReader maps from "none".
      if (l.getConfiguration() != null || l.getAutoSizePolicy() == 4) {
        out.addAttribute("contentWidth", l.getContentWidth());
        out.addAttribute("contentHeight", l.getContentHeight());
      }

      if (l.getAutoSizePolicy() != 0)
        out.addAttribute("autoSizePolicy", LabelEncoder.sizingName(l.getAutoSizePolicy()));

      if (l.getUserData() != null) {
        try {
          // The class name is written only after conversion succeeds, so the reader sees both user
          // data attributes or neither.
          String serialized = ConverterRegistry.getInstance().convertToString(l.getUserData(), l.getUserData().getClass());
          out.addAttribute("userdataclass", l.getUserData().getClass().getName());
          out.addAttribute("userdata", serialized);
        }
        catch(Exception any) {
          Logger2.log("Could not write userdata " + l.getUserData() + " " + any);
        }
      }

      if(l.isUnderlinedTextEnabled()) {
        out.addAttribute("underlineText", true);
      }

      if(!l.isVisible()) {
        out.addAttribute("visible", false);
      }
    }
  }

  /**
   * Inverse of LabelReader.parseFontStyle; unknown style values are written as "plain".
   */
  public static String fontStyleName(int fontStyle) {
    switch(fontStyle) {
    case Font.PLAIN: return "plain";
    case Font.BOLD: return "bold";
    case Font.ITALIC: return "italic";
    case (Font.BOLD+Font.ITALIC): return "bolditalic";
    }
    return "plain";
  }
  /**
   * Inverse of LabelReader.parseAlignment; codes other than 0, 1 and 2 are written as "center".
   */
  public static String alignmentName(byte alignment)
  {
    switch (alignment)
    {
    case 0:
      return "left";
    case 1:
      return "center";
    case 2:
      return "right";
    }
    return "center";
  }
}
