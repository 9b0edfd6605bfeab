/*
 * Checks how the effect table shows standard errors in column 2. Each is formatted with three
 * decimals and padded to twelve characters, so 0.0005 shows as "0.000" and 0.05 as "0.050", each
 * behind seven spaces.
 */
package de.caldenia.rSiena.gui;

import static org.junit.Assert.assertEquals;

import de.caldenia.rSiena.Effect;

import org.junit.Test;

public class EffectTableModelTest {

  @Test
  public void showsSmallAndUsualStandardErrors() {
    EffectTableModel model = new EffectTableModel();
    Effect small = new Effect(1, "reciprocity", "recip | network", true, 0.3);
    small.setStandartError(0.0005);
    Effect usual = new Effect(2, "density", "density | network", true, -1.2);
    usual.setStandartError(0.05);
    model.addEffect(small, false);
    model.addEffect(usual, false);

    assertEquals("       0.000", model.getValueAt(0, 2));
    assertEquals("       0.050", model.getValueAt(1, 2));
  }
}
