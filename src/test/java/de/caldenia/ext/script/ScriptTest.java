/*
 * Feeds XML text to the Script constructor and compares the InvalidScriptException message for a
 * wrong root tag, an unmatched version and an unknown algorithm, while accepted text yields
 * "loaded".
 */
package de.caldenia.ext.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.caldenia.gui.tabs.AbstractTabCard;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class ScriptTest {

  private static final Map<String, AbstractTabCard> NO_CARDS = Collections.emptyMap();

  /**
   * Turns both outcomes into a string, "loaded" or the exception message, so each case is a single
   * equality check.
   */
  private static String load(String xml) {
    try {
      new Script(NO_CARDS, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
      return "loaded";
    } catch (InvalidScriptException e) {
      return e.getMessage();
    }
  }

  @Test
  public void loadingChecksRootVersionAndAlgorithms() {
    assertEquals("loaded", load("<caldenia-script version=\".*\">\n  <!-- nothing to do -->\n</caldenia-script>"));
    assertEquals("illegal root tag script", load("<script version=\".*\"/>"));
    assertEquals("script needs caldenia 0\\.0", load("<caldenia-script version=\"0\\.0\"/>"));
    assertEquals("nothing: no such algorithm",
        load("<caldenia-script version=\".*\"><algorithm name=\"nothing\"/></caldenia-script>"));
    try {
      // Text that breaks off inside the root tag fails while being parsed, so ScriptPlayer reports
      // a read error rather than one of the check messages.
      new ScriptPlayer(null, new ByteArrayInputStream("<caldenia-script".getBytes(StandardCharsets.UTF_8)));
      fail();
    } catch (InvalidScriptException e) {
      assertEquals(true, e.getMessage().startsWith("cannot read script"));
    }
  }
}
