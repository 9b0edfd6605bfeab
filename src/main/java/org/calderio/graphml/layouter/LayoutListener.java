/*
 * Callback interface whose onEvent method receives the LayoutEvent objects of a layout process.
 */
package org.calderio.graphml.layouter;

import java.util.EventListener;

public interface LayoutListener extends EventListener {
  public void onEvent(LayoutEvent le);
}
