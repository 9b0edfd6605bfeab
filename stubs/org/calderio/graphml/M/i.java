// Stand-in for the missing graph library: comment item of an option handler, written from its callers.
package org.calderio.graphml.M;

import org.calderio.graphml.editor.CommentOptionItem;

/**
 * A fixed comment text shown without a label: {@link CommentOptionItem} under its short name.
 */
public class i extends CommentOptionItem {

  public i(String comment, int fontSize) {
    super(comment, fontSize);
  }
}
