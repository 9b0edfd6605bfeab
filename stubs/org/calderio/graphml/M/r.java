// Stand-in for the missing graph library: editor made of other editors, written from its callers.
package org.calderio.graphml.M;

import org.calderio.graphml.editor.AbstractCompositeEditor;

/**
 * The composite editor type the program extends: {@link AbstractCompositeEditor} under its short
 * name.
 */
public abstract class r extends AbstractCompositeEditor implements v {
}
