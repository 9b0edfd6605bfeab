/*
 * Starts a mediator with an empty argument array and checks that it runs outside GUI mode and that
 * its first network becomes the active one with a generated name.
 */
package de.caldenia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Starts the mediator without a window, as the command-line and script paths do, and creates a
 * network in it.
 */
public class SimpleMediatorTest {

  @Test
  public void startsHeadlessAndCreatesANetwork() {
    SimpleMediator mediator = new SimpleMediator(new String[0]);
    assertFalse(mediator.isInGUIMode());

    Network network = mediator.createNetwork();
    // the first network becomes the active one and gets a bundle with a generated name
    assertSame(network, mediator.getActiveNetwork());
    // Exactly one network, the one just created, is held.
    assertEquals(1, mediator.getAllNetworks().size());
    assertEquals("network-1", mediator.getBundle(network).getNetworkName());
  }
}
