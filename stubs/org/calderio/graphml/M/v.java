// Stand-in for the missing graph library: editor of an option handler or item, written from its callers.
package org.calderio.graphml.M;

import org.calderio.graphml.editor.BaseEditor;

/**
 * The editor type the program uses: {@link BaseEditor} under its short name.
 */
public interface v extends BaseEditor {
}
