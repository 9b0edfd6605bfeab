/*
 * Converts gradient paints into SVG gradient definitions for Batik's SVG generator. handlePaint
 * takes Batik's own LinearGradientPaint and RadialGradientPaint directly. When the java.awt
 * gradient classes exist at runtime, it reads their properties through reflection and first
 * rebuilds them as the Batik types. Each gradient becomes a linearGradient or radialGradient
 * element with user-space coordinates, a spreadMethod and one stop child per color. The returned
 * descriptor refers to that element by a generated id, and the two accessors are built once per
 * handler and only read afterwards.
 */
package org.calderio.graphml.svg;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.apache.batik.svggen.DefaultExtensionHandler;
import org.apache.batik.svggen.SVGColor;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGPaintDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exports linear and radial gradient paints as SVG linearGradient and
 * radialGradient elements.
 */
class GradientExtensionHandler extends DefaultExtensionHandler {
  /**
   * Resolved at construction; if the java.awt class or one of its getters cannot be found, the
   * accessor holds no class and matches no paint.
   */
  private final LinearGradientAccessor linearPaints = LinearGradientAccessor.create(); 
  private final RadialGradientAccessor radialPaints = RadialGradientAccessor.create();

  /**
   * Converts a <code>Paint</code> to an <code>SVGPaintDescriptor</code>
   * representation.
   * @param paint Paint to convert. Paints which are no linear or radial
   * gradients yield <code>null</code>
   * @param generatorContext Used to get the ids and the DOM factory
   */
  public SVGPaintDescriptor handlePaint(Paint paint, 
                                        SVGGeneratorContext generatorContext) {
    SVGPaintDescriptor pDescriptor = null;

    // Batik types are checked before the reflective java.awt ones; any other paint, null included,
    // leaves the descriptor null, and null is returned.
    if( paint instanceof LinearGradientPaint ) {
      pDescriptor = createLinearGradient( (LinearGradientPaint)paint, generatorContext );
    } else if (linearPaints.matches(paint)) {
      LinearGradientPaint convertedPaint = linearPaints.asLinearGradient(paint);
      // A null conversion means a getter was inaccessible or threw, and the paint is then reported
      // as unhandled by returning null.
      pDescriptor = convertedPaint == null ? null : createLinearGradient(convertedPaint, generatorContext);
    } else if (paint instanceof RadialGradientPaint) {
      pDescriptor = createRadialGradient( (RadialGradientPaint)paint, generatorContext); 
    } else if (radialPaints.matches(paint)) {
      RadialGradientPaint convertedPaint = radialPaints.asRadialGradient(paint);
      pDescriptor = convertedPaint == null ? null : createRadialGradient(convertedPaint, generatorContext);
    }

    return pDescriptor;
  }
  
  private SVGPaintDescriptor createLinearGradient( 
      LinearGradientPaint gpaint, 
      SVGGeneratorContext generatorContext ){
    // The generated id is unique within the generator context, which is what lets the url
    // reference built at the end point to this element alone.
    String paintId = 
      generatorContext.getIDGenerator().generateID("lgp-gradient");

    Document domFactory = generatorContext.getDOMFactory();
    Element newElement = domFactory.createElementNS
      ("http://www.w3.org/2000/svg", 
       "linearGradient");

    newElement.setAttributeNS(null, "id", paintId);
    // userSpaceOnUse makes the x1/y1/x2/y2 values absolute coordinates of the drawing space,
    // matching the paint's points rather than the filled shape's bounding box.
    newElement.setAttributeNS(null, "gradientUnits", "userSpaceOnUse");
    
    //set start and end points
    Point2D startPt = gpaint.getStartPoint();
    newElement.setAttributeNS
      (null, "x1", generatorContext.doubleString(startPt.getX()));
    newElement.setAttributeNS
      (null, "y1", generatorContext.doubleString(startPt.getY()));

    Point2D endPt = gpaint.getEndPoint();
    newElement.setAttributeNS
      (null, "x2", generatorContext.doubleString(endPt.getX()));
    newElement.setAttributeNS
      (null, "y2", generatorContext.doubleString(endPt.getY())); 

    // Any cycle method other than REFLECT or REPEAT, such as NO_CYCLE, maps to SVG's pad.
    if( gpaint.getCycleMethod() == MultipleGradientPaint.REFLECT ){
      newElement.setAttributeNS(null, "spreadMethod", "reflect");
    }else
    if( gpaint.getCycleMethod() == MultipleGradientPaint.REPEAT ){
      newElement.setAttributeNS(null, "spreadMethod", "repeat");
    }else{
      newElement.setAttributeNS(null, "spreadMethod", "pad");
    }
 
    Color[] colors = gpaint.getColors();
    float[] fractions = gpaint.getFractions();
    // One stop per fraction, in array order; colors[i] is read with the same index, so each
    // fraction needs a matching color.
    for( int i=0; i<fractions.length; i++ ){
      Element stopElement = domFactory.createElementNS
        ("http://www.w3.org/2000/svg", 
         "stop");
      // The fraction is scaled to a percent and truncated toward zero, e.g. 0.255f gives about
      // 25.5 and then 25, written as "25%".
      int offset = (int)(fractions[i]*100f);
      StringBuffer sb = new StringBuffer("");
      sb.append( offset );
      sb.append( "%" );
      stopElement.setAttributeNS(null, "offset", sb.toString() );
      // SVGColor splits the color into a paint value and a separate opacity, so alpha ends up in
      // stop-opacity rather than in the color string.
      SVGPaintDescriptor stopPd = SVGColor.toSVG(colors[i], generatorContext);
      stopElement.setAttributeNS(null,"stop-color",stopPd.getPaintValue());
      stopElement.setAttributeNS(null,"stop-opacity",stopPd.getOpacityValue());
      newElement.appendChild( stopElement );
    }
    
    StringBuffer ref = new StringBuffer("url(");
    ref.append("#");
    ref.append(newElement.getAttributeNS(null, "id"));
    ref.append(")");
    // The paint value has the form url(#id), and the overall opacity is "1" because each stop
    // already carries its own alpha; the gradient element goes back as the descriptor's
    // definition.
    return new SVGPaintDescriptor(ref.toString(), "1", newElement);
  }

  private SVGPaintDescriptor createRadialGradient( 
      RadialGradientPaint gpaint, 
      SVGGeneratorContext generatorContext ){
    String paintId = 
      generatorContext.getIDGenerator().generateID("rgp-gradient");

    Document domFactory = generatorContext.getDOMFactory();
    Element newElement = domFactory.createElementNS
      ("http://www.w3.org/2000/svg", 
       "radialGradient");

    newElement.setAttributeNS(null, "id", paintId);
    newElement.setAttributeNS(null, "gradientUnits", "userSpaceOnUse");

    //set focus and center points    
    Point2D focusPt = gpaint.getFocusPoint();
    newElement.setAttributeNS
      (null, "fx", generatorContext.doubleString(focusPt.getX()));
    newElement.setAttributeNS
      (null, "fy", generatorContext.doubleString(focusPt.getY()));
    
    Point2D centerPt = gpaint.getCenterPoint();
    newElement.setAttributeNS
      (null, "cx", generatorContext.doubleString(centerPt.getX()));
    newElement.setAttributeNS
      (null, "cy", generatorContext.doubleString(centerPt.getY())); 
    
    //radius
    float radius = gpaint.getRadius();
    // The float radius is widened to double and formatted the same way as the point coordinates.
    newElement.setAttributeNS
      (null, "r", generatorContext.doubleString(radius));

    if( gpaint.getCycleMethod() == MultipleGradientPaint.REFLECT ){
      newElement.setAttributeNS(null, "spreadMethod", "reflect");
    }else
    if( gpaint.getCycleMethod() == MultipleGradientPaint.REPEAT ){
      newElement.setAttributeNS(null, "spreadMethod", "repeat");
    }else{
      newElement.setAttributeNS(null, "spreadMethod", "pad");
    }
 
    Color[] colors = gpaint.getColors();
    float[] fractions = gpaint.getFractions();
    // Same stop construction as in the linear case, so changes to one loop apply equally to the
    // other.
    for( int i=0; i<fractions.length; i++ ){
      Element stopElement = domFactory.createElementNS
        ("http://www.w3.org/2000/svg", 
         "stop");
      int offset = (int)(fractions[i]*100f);
      StringBuffer sb = new StringBuffer("");
      sb.append( offset );
      sb.append( "%" );
      stopElement.setAttributeNS(null, "offset", sb.toString() );
      SVGPaintDescriptor stopPd = SVGColor.toSVG(colors[i], generatorContext);
      stopElement.setAttributeNS(null,"stop-color",stopPd.getPaintValue());
      stopElement.setAttributeNS(null,"stop-opacity",stopPd.getOpacityValue());
      newElement.appendChild( stopElement );
    }
    
    StringBuffer ref = new StringBuffer("url(");
    ref.append("#");
    ref.append(newElement.getAttributeNS(null, "id"));
    ref.append(")");
    return new SVGPaintDescriptor(ref.toString(), "1", newElement);
  }
  
  /**
   * Reads the properties of a paint class through reflection, if that
   * class is available at runtime.
   */
  private static abstract class PaintAccessor {
    /**
     * Shared empty arrays used both to look up and to invoke the no-argument getters.
     */
    static final Class[] noTypes = new Class[0]; 
    static final Object[] noArgs = new Object[0];
    final Class paintClass;
    /**
     * Getters in the order each subclass's conversion indexes the results; null together with
     * paintClass when lookup failed.
     */
    final Method[] getters;
    
    PaintAccessor(Class paintClass, Method[] getters) {
      this.paintClass = paintClass;
      this.getters = getters;
    }
    
    boolean matches(Paint paint) {
      // A null paintClass means the class or a getter was not found, so nothing matches and the
      // getters are never invoked.
      return paintClass != null && paintClass.isInstance(paint);
    }
    
    /**
     * Returns the getter results in getters order, or null if any getter is inaccessible or
     * throws; values read before the failure are discarded.
     */
    Object[] invokeGetters(Paint paint) {
      try {
        Object[] values = new Object[getters.length];
        for (int i = 0; i < getters.length; i++) {
          values[i] = getters[i].invoke(paint, noArgs);
        }
        return values;
      } catch (IllegalAccessException e) {
        return null;
      } catch (InvocationTargetException e) {
        return null;
      }
    }
  }

  private static final class LinearGradientAccessor extends PaintAccessor {
    private LinearGradientAccessor(Class paintClass, Method[] getters) { 
      super(paintClass, getters);
    }

    LinearGradientPaint asLinearGradient(Paint paint) {
      Object[] vals = invokeGetters(paint);
      
      if (vals == null) {
        return null;
      }
      // Indices follow paintAccessorNames in create: start, end, fractions, colors; only these
      // four properties are carried over to the Batik paint.
      return new LinearGradientPaint(
          (Point2D)vals[0], (Point2D)vals[1], (float[])vals[2], (Color[])vals[3]);
    }

    static LinearGradientAccessor create() {
      final String[] paintAccessorNames = {
          "getStartPoint", "getEndPoint", "getFractions", "getColors"  
      };
      try {
        // Loaded by name so the handler still works where the class is absent; then the accessor
        // built in the catch blocks matches nothing.
        final Class paintClass = Class.forName("java.awt.LinearGradientPaint");
        final Method[] getters = new Method[paintAccessorNames.length];
        for (int i = 0; i < paintAccessorNames.length; i++) {
          getters[i] = paintClass.getMethod(paintAccessorNames[i], noTypes);
        }
        return new LinearGradientAccessor(paintClass, getters);
      } catch (ClassNotFoundException e) {
        return new LinearGradientAccessor(null, null);
      } catch (NoSuchMethodException e) { 
        return new LinearGradientAccessor(null, null);
      }
    }
  }
  
  private static final class RadialGradientAccessor extends PaintAccessor {   
    private RadialGradientAccessor(Class paintClass, Method[] getters) {
      super(paintClass, getters);
    }
    
    RadialGradientPaint asRadialGradient(Paint paint) {
      Object[] vals = invokeGetters(paint);
      
      if (vals == null) {
        return null;
      }
      // Reflection boxes the float returned by getRadius, hence the Float unwrap; the arguments
      // follow the names list as center, radius, focus, fractions, colors.
      return new RadialGradientPaint(
          (Point2D)vals[0], ((Float)vals[1]).floatValue(), (Point2D)vals[2], 
          (float[])vals[3], (Color[])vals[4]);
    }

    static RadialGradientAccessor create() {
      final String[] paintAccessorNames = {
          "getCenterPoint", "getRadius", "getFocusPoint", "getFractions", "getColors"  
      };
      try {
        // Same lookup-by-name pattern as the linear accessor, with five getters instead of four.
        final Class paintClass = Class.forName("java.awt.RadialGradientPaint");
        final Method[] getters = new Method[paintAccessorNames.length];
        for (int i = 0; i < paintAccessorNames.length; i++) {
          getters[i] = paintClass.getMethod(paintAccessorNames[i], noTypes);
        }
        return new RadialGradientAccessor(paintClass, getters);
      } catch (ClassNotFoundException e) {
        return new RadialGradientAccessor(null, null);
      } catch (NoSuchMethodException e) { 
        return new RadialGradientAccessor(null, null);
      }
    }
  }
       
}
