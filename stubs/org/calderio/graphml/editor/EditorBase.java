// Stand-in for the missing graph library: base of the label-like renderers of the editors, written from its callers.
package org.calderio.graphml.editor;

import javax.swing.JLabel;

/**
 * A label component (text and icon) that renderers of option values build on.
 */
class EditorBase extends JLabel {
}
