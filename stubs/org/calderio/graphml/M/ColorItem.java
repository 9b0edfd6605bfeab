// Stand-in for the missing graph library: color item of an option handler, written from its callers.
package org.calderio.graphml.M;

import java.awt.Color;

import org.calderio.graphml.editor.ValueOptionItem;

/**
 * An option item holding a color.
 */
public class ColorItem extends ValueOptionItem {

  public ColorItem(String name, Color value) {
    super(name, value);
    setClassType(Color.class);
  }
}
