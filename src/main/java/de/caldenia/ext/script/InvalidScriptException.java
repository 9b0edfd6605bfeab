/*
 * Signals any failure to read, record or play a script, with messages that name the algorithm and
 * parameter concerned.
 */
package de.caldenia.ext.script;

/**
 * Thrown when a script cannot be read, recorded or played: a malformed document, a category or
 * algorithm the cards do not have, a missing or unusable parameter value, or a failing run.
 */
public class InvalidScriptException extends Exception {

  private static final long serialVersionUID = 1L;

  public InvalidScriptException(String message) {
    super(message);
  }

  public InvalidScriptException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * @param algorithm the name of the algorithm (or category) concerned
   */
  public InvalidScriptException(String algorithm, String message) {
    // For example ("Layout", "unknown category") gives "Layout: unknown category".
    super(algorithm + ": " + message);
  }

  /**
   * @param algorithm the name of the algorithm concerned
   * @param parameter the name of the parameter concerned
   */
  public InvalidScriptException(String algorithm, String parameter, String message) {
    // For example ("Layout", "width", "missing") gives "Layout, width: missing".
    super(algorithm + ", " + parameter + ": " + message);
  }
}
