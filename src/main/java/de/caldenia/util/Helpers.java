/*
 * Both public helpers call one private routine. It keeps text that is short enough and otherwise
 * keeps the head and tail around "...", so the result is exactly the limit in length.
 */
package de.caldenia.util;

import java.io.File;

/**
 * Small text helpers for tab captions and tool tips.
 */
public class Helpers {

  /** Names longer than this are cut in the middle. */
  public static final int MAX_NAME_LENGTH = 30;

  /** Paths longer than this are cut in the middle in tool tips. */
  public static final int MAX_TOOLTIP_LENGTH = 80;

  private Helpers() {
  }

  /**
   * Shortens a name to MAX_NAME_LENGTH characters by replacing its middle with "...".
   */
  public static String getShortenedName(String name) {
    return shorten(name, MAX_NAME_LENGTH);
  }

  /**
   * The absolute path of the file, shortened in the middle to MAX_TOOLTIP_LENGTH characters.
   */
  public static String getShortenedToolTip(File file) {
    // file must not be null, because getAbsolutePath is called on it directly.
    return shorten(file.getAbsolutePath(), MAX_TOOLTIP_LENGTH);
  }

  private static String shorten(String text, int max) {
    // A null text is returned as null, and text at or under the limit is returned unchanged.
    if (text == null || text.length() <= max) {
      return text;
    }
    // Example: with max 30, head is 13 and tail 14, so 13 + 3 + 14 = 30. For odd max - 3 the extra
    // character goes to the tail.
    int head = (max - 3) / 2;
    int tail = max - 3 - head;
    return text.substring(0, head) + "..." + text.substring(text.length() - tail);
  }

}
