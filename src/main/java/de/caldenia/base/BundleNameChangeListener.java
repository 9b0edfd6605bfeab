/*
 * Single callback that receives the new name as a string.
 */
package de.caldenia.base;

import java.util.EventListener;

/**
 * Informed by a NetworkBundle when the name of its network changes.
 */
public interface BundleNameChangeListener extends EventListener {

  void nameChanged(String newName);

}
