// Stand-in for the missing graph library: option item, written from its callers.
package org.calderio.graphml.M;

import org.calderio.graphml.editor.OptionItem;

/**
 * The option item type the program uses: {@link OptionItem} under its short name. All items of
 * an option handler are ones.
 */
public abstract class P extends OptionItem {

  protected P(String name) {
    super(name);
  }
}
