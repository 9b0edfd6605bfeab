// Stand-in for the missing graph library: localized texts and actions of the option panels, written from its callers.
package org.calderio.graphml.editor;

import javax.swing.Action;

/**
 * Source of the localized names, tool tips and help actions of option items, by resource key.
 */
public interface ResourceFactory {
  String getString(String key);

  Action getAction(String key);
}
