/*
 * Constants-only class with a private constructor; its static checks classify an int state.
 */
package de.caldenia.base;

/**
 * The confirmation states of an edge: 1 and 2 are unconfirmed (1: the source sends the
 * confirmation, 2: the target does), 3 is confirmed (both ends).
 */
public final class EdgeConfirmation {

  public static final int SENDER = 1;
  public static final int RECEIVER = 2;
  public static final int CONFIRMED = 3;

  private EdgeConfirmation() {
  }

  public static boolean isValid(int type) {
    // Accepts exactly 1 to 3; 0 and 4 are invalid.
    return type >= SENDER && type <= CONFIRMED;
  }

  public static boolean isConfirmed(int type) {
    return type == CONFIRMED;
  }

  public static boolean isUnconfirmed(int type) {
    // Every valid state is either confirmed or unconfirmed, never both.
    return type == SENDER || type == RECEIVER;
  }

}
