// Stand-in for the missing graph library: base class of item editors, written from its callers.
package org.calderio.graphml.M;

import org.calderio.graphml.editor.AutoCommitEditor;
import org.calderio.graphml.editor.OptionItem;

/**
 * The item editor base the program extends: {@link AutoCommitEditor} under its short name.
 */
public abstract class b extends AutoCommitEditor {

  protected b(OptionItem item) {
    super(item);
  }
}
