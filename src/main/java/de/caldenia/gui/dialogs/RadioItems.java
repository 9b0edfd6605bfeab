/*
 * Pairs the text of one radio choice with the listener that runs when it is chosen. Both are fixed
 * when the object is built.
 */
package de.caldenia.gui.dialogs;

import java.awt.event.ActionListener;

/**
 * One choice of a radio button control (see ExtendedAbstractDialog.addRadiobuttonControl): its
 * text and what happens when it is chosen.
 */
public class RadioItems {

  private final String name;
  private final ActionListener al;

  public RadioItems(String name, ActionListener al) {
    this.name = name;
    this.al = al;
  }

  public String getName() {
    return name;
  }

  public ActionListener getAl() {
    return al;
  }

}
