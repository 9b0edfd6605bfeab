// Stand-in for the missing graph library: cell constraints of the option panel layout, written from its callers.
package org.calderio.graphml.editor;

import java.awt.GridBagConstraints;

/**
 * Constraints of a component in a {@link PanelLayout}.
 */
class LayoutConstraints extends GridBagConstraints {
}
