/*
 * Keeps a locale and a lazily loaded resource bundle in static fields, guarded by synchronized
 * methods. setLocale drops the cached bundle, and the next lookup reloads it for the new locale.
 * getString falls back to returning the key whenever the bundle or the key is missing.
 */
package de.caldenia.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Access to the texts of the user interface. The texts are kept in the properties bundle
 * de/caldenia/resources/text/lang(_locale).properties; a key without a text is returned as it is
 * (and logged once at debug level), so a missing text never breaks a dialog.
 */
public class Lang {

  public static final String BUNDLE_NAME = "de.caldenia.resources.text.lang";

  private static final Logger logger = Logger.getLogger(Lang.class);

  /**
   * Starts as the JVM default locale until setLocale is called.
   */
  private static Locale locale = Locale.getDefault();
  private static ResourceBundle bundle;

  private Lang() {
  }

  public static synchronized void setLocale(Locale newLocale) {
    locale = newLocale;
    // Clearing the cache forces getBundle to load again with the new locale.
    bundle = null;
  }

  private static synchronized ResourceBundle getBundle() {
    if (bundle == null) {
      try {
        bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
      } catch (MissingResourceException e) {
        logger.error("Cannot load the text bundle " + BUNDLE_NAME, e);
      }
    }
    return bundle;
  }

  public static String getString(String key) {
    ResourceBundle b = getBundle();
    // containsKey avoids the MissingResourceException that getString would throw. A null key is
    // returned as null.
    if (b != null && key != null && b.containsKey(key)) {
      return b.getString(key);
    }
    logger.debug("No text for key " + key);
    return key;
  }

  public static String[] getStrings(String[] keys) {
    // The output array matches the input array index for index.
    String[] texts = new String[keys.length];
    for (int i = 0; i < keys.length; i++) {
      texts[i] = getString(keys[i]);
    }
    return texts;
  }

}
