/*
 * Creates a radio option item with two choices and checks that a setValue made in code selects the
 * second one, so getValue returns it.
 */
package de.caldenia.gui.tabs.option;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RadioOptionItemTest {

  /** A value set in code (as when saved settings are loaded) is the value the job then reads. */
  @Test
  public void setValueChangesTheSelection() {
    RadioOptionItem<String> item = new RadioOptionItem<>("automatic", "rectangle");
    item.setValue("rectangle");
    assertEquals("rectangle", item.getValue());
  }
}
