/*
 * Hands out colors one after another, first from a fixed table of named colors and then as random
 * RGB colors. It also parses six-digit hex strings and blends colors in HSB space. The named
 * colors are static constants, but the table is built per instance by initializeColors, which the
 * constructor calls. The field count records how many colors this instance has handed out, so each
 * call to randomColorRGB moves on to the next color.
 */
package de.teltadex.algo.util;

import java.awt.Color;
import java.util.Random;

/**
 * A simple class which can be used to get a color different from the last ones.
 * It uses a list of good colors or generates random colors
 * 
 */
public class ColorProvider {
  
  /**
   * Number of colors handed out so far, which is also the 1-based table position of the most
   * recent table color.
   */
  int count; // counting the colors
  Random myRandomGenerator;
  Color[] listOfGoodColors;
  
  
  public ColorProvider(){
    myRandomGenerator = new Random();
    initializeColors();
    count = 0;
  }
  
  public Color randomColorRGB() {
    count++;
    // count is raised before the check, so the first call returns entry 0. With the 23 table
    // entries, calls 1 to 23 come from the table and call 24 onward are random.
    if (listOfGoodColors.length >= count) {
      return listOfGoodColors[count-1];
    }
    // nextInt(256) yields 0 to 255, the full channel range that Color accepts.
    int red = myRandomGenerator.nextInt(256);
    int green = myRandomGenerator.nextInt(256);
    int blue = myRandomGenerator.nextInt(256);
    
    return new Color(red, green, blue);
  }
  
  /** Converting from HEX value to colour */
  public Color hexToColor(String hex){
    // Expects at least six hex digits with no prefix such as '#', and ignores any characters after
    // the sixth. A shorter string makes substring throw, and non-hex digits make parseInt throw.
    // For example, "FF8000" gives 255, 128, 0.
    String red = hex.substring(0, 2);
    String green = hex.substring(2, 4);
    String blue = hex.substring(4, 6);
    
    int r = Integer.parseInt(red, 16);
    int g = Integer.parseInt(green, 16);
    int b = Integer.parseInt(blue, 16);
    
    return new Color(r, g, b);
  }
  
  /**
   * Creating the most important colours.
   */
  public void initializeColors(){
    listOfGoodColors = new Color[] {blue, red, green, yellow, cyan, magenta, silver,
        brown, peach, pink, amber, orange, purple, beige, cornflowerblue, sepia, 
        salmon, orchid, tan, gray, firebrickred, cerulean, chartreuse};
  }
  
  //color codes
  public static final Color black = new Color(0,0,0);
  public static final Color blue = new Color(0,0,255);
  public static final Color red = new Color(255,0,0);
  public static final Color green = new Color(0,255,0);
  public static final Color yellow = new Color(255,255,0);
  public static final Color cyan = new Color(0,255,255);
  public static final Color magenta = new Color(255,0,255);
  public static final Color silver = new Color(192,192,192);
  public static final Color brown = new Color(150,75,0);
  public static final Color peach = new Color(255,229,180);
  public static final Color pink = new Color(255,192,203);
  public static final Color amber = new Color(255,191,0);
  public static final Color orange = new Color(255,165,0);
  public static final Color purple = new Color(102,153,0);
  public static final Color beige = new Color(245,245,220);
  public static final Color cornflowerblue = new Color(100,149,137);
  public static final Color sepia = new Color(112,66,20);
  public static final Color salmon = new Color(255, 140, 105);
  public static final Color orchid = new Color(218, 112, 214);
  public static final Color tan = new Color(210,180,140);
  public static final Color gray = new Color(128, 128, 128);
  public static final Color firebrickred = new Color(178, 34, 34);
  public static final Color cerulean = new Color (0, 123, 167);
  public static final Color chartreuse = new Color (127, 255, 0);
  public static final Color aquamarine = new Color (127, 255, 21);
  
  
  // hsv color interpolation
  
  public static Color interpolateHSV(double t, Color c0, Color c1) {
    Color[] cs = new Color[2];
    cs[0] = c0;
    cs[1] = c1;
    return interpolateHSV(cs, t);
  }
  /**
   * simple linear interpolation (in Hue, Saturation, and Value (Lightness not included!).
   * The parameter t belongs to the unitinterval
   */
  public static Color interpolateHSV(Color[] colors, double t) {
    float[][] hsv = new float[colors.length][];
    for (int i=0; i< hsv.length; i++) {
      hsv[i] = Color.RGBtoHSB(colors[i].getRed(), colors[i].getGreen(), colors[i].getBlue(), null);
    }
    
    // which segment?
    int seg = colors.length - 1;
    // The colors split [0,1] into length-1 equal segments. For three colors, seg=2, so t=0.75
    // gives index 1 and _t=0.5, halfway between colors 1 and 2.
    int index = (int) Math.floor(t*seg);
    float _t  = (float) t*seg - index;
    
    // At t=1, index equals the last color, which has no segment after it. So it steps back one
    // segment and sets _t=1, which returns the last color exactly.
    if (index == hsv.length-1) { // then take the last segment
      index--;
      _t = 1f;
    }
    
    float[] interpolHSV = new float[3];
    for (int i = 0; i<3; i++) {
      // Hue, saturation and brightness are each blended as plain numbers.
      interpolHSV[i] = (1-_t)*hsv[index][i] + _t*hsv[index+1][i];
    }
    return Color.getHSBColor(interpolHSV[0], interpolHSV[1], interpolHSV[2]);
  }
  
  public static Color interpolateHSV(Color[] colors, double min, double max, double value) {
    // Maps value linearly from [min,max] onto t. For example, min 10, max 20 and value 15 give
    // t=0.5.
    return interpolateHSV(colors, (value-min)/(max-min));
  }
  
  public enum ColorScale {
    RedGreen, // red and green are those, which differ a lot
    Robert
  }

  /**
   * Both scales return a two-color array whose endpoints each use a single channel at 0.6.
   */
  private static Color[] getColors(ColorScale colorScale) {
    if (colorScale == ColorScale.RedGreen) {
      Color[] colors = new Color[2];
      colors[0] = new Color(.6f, .0f, .0f);
      colors[1] = new Color(.0f, .6f, .0f);
      return colors;
    }
    if (colorScale == ColorScale.Robert) {
      Color[] colors = new Color[2];
      colors[0] = new Color(.6f, .0f, .0f);
      colors[1] = new Color(.0f, .0f, .6f);
      return colors;
    }
    return null;
  }
  
  public static Color interpolateHSV(ColorScale colorScale, double min, double max, double value) {
    return interpolateHSV(getColors(colorScale), (value-min)/(max-min));
  }
  
  
}
