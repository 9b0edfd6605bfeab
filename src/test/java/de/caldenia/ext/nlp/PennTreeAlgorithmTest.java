package de.caldenia.ext.nlp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.caldenia.base.SimpleMediator;

import java.util.NoSuchElementException;

import org.junit.Test;

public class PennTreeAlgorithmTest {

  /** Bracket text with one closing bracket too many fails, and painting is switched on again. */
  @Test
  public void malformedTextEnablesPaintingAgain() {
    boolean[] paintEnabled = { true };
    SimpleMediator mediator = new SimpleMediator(new String[0]) {
      @Override
      public void setPaintEnabled(boolean enable) {
        paintEnabled[0] = enable;
      }
    };
    try {
      new PennTreeAlgorithm().runAlgorithm("(S x))", mediator);
      fail();
    } catch (NoSuchElementException expected) {
    }
    assertTrue(paintEnabled[0]);
  }
}
