// Stand-in for the missing graph library: grid layout of the option panels, written from its callers.
package org.calderio.graphml.editor;

import java.awt.GridBagLayout;

/**
 * Grid layout of an option panel; nested panels get layouts of the same kind.
 */
class PanelLayout extends GridBagLayout {

  PanelLayout newLayout() {
    return new PanelLayout();
  }
}
