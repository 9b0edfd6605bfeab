/*
 * Detects extensions into a properties configuration with one list, then reads them back with a
 * second list built on the same configuration, as a later session would. byId indexes the reloaded
 * extensions by ID so the test can look one of them up.
 */
package de.caldenia.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.ext.knime.KnimeExtension;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.junit.Test;

public class ExtensionListTest {

  private static Map<String, ExtensionConfig> byId(ExtensionList list) {
    // A TreeMap keyed by ID; if an ID appears twice, the last config wins.
    Map<String, ExtensionConfig> result = new TreeMap<>();
    for (ExtensionConfig config : list.getAllExtensions()) {
      result.put(config.getID(), config);
    }
    return result;
  }

  /** Detection through ServiceLoader, storing in the configuration and loading in a later session. */
  @Test
  public void detectedExtensionsAreStoredAndLoadedAgain() throws Exception {
    PropertiesConfiguration config = new PropertiesConfiguration();
    // Searches the working directory; this list object is dropped after detection, and only the
    // configuration keeps what it found.
    new ExtensionList(null, config).detectExtensions(Collections.singletonList(new File(".")), true);

    Map<String, ExtensionConfig> reloaded = byId(new ExtensionList(null, config));
    assertTrue(reloaded.containsKey("knime"));
    ExtensionConfig knime = reloaded.get("knime");
    assertEquals("KNIME", knime.getFriendlyName());
    // Loading gives an instance of the extension's own class.
    assertTrue(knime.loadExtension(null) instanceof KnimeExtension);
  }
}
