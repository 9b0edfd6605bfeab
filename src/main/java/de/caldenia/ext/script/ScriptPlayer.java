/*
 * Wraps a Script so it can be played on one network. The stream constructor parses the script
 * against the mediator's root cards, and runScript runs it on a one-network set.
 */
package de.caldenia.ext.script;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.collections.SingleNetworkSet;

import java.io.InputStream;

/**
 * Plays a {@link Script} on a network: every algorithm of the script runs in turn, in place, on
 * that one network.
 */
public class ScriptPlayer {

  private final Script script;

  /**
   * Loads a script from the stream; its algorithms are looked up among the root cards of the
   * mediator.
   */
  public ScriptPlayer(Mediator mediator, InputStream in) throws InvalidScriptException {
    // Parsing happens here, so a malformed stream fails when the player is built, not when it
    // runs.
    this(new Script(Script.getRootCards(mediator), in));
  }

  public ScriptPlayer(Script script) {
    this.script = script;
  }

  public Script getScript() {
    return script;
  }

  /**
   * Runs the script on the given network; stops at the first algorithm that fails.
   */
  public void runScript(Network network) throws InvalidScriptException {
    // Script.run takes a network set, so the single network is wrapped in one.
    script.run(new SingleNetworkSet(network));
  }
}
