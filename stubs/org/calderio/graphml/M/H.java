// Stand-in for the missing graph library: editor of one option item, written from its callers.
package org.calderio.graphml.M;

import org.calderio.graphml.editor.Editor;

/**
 * The item editor type the program uses: {@link Editor} under its short name. Every item editor
 * is one.
 */
public interface H extends Editor {
}
