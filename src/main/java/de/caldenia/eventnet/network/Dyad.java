/*
 * Declares a class constructed from a source and a target name.
 */
package de.caldenia.eventnet.network;

/**
 * An ordered pair of node names of an {@link EventNetwork}.
 */
public class Dyad {

  public Dyad(String source, String target) {
  }
}
