package org.calderio.graphml.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import org.calderio.graphml.M.OptionHandler;

/**
 * Fileresource-based text provider utilizing one to many {@link java.util.ResourceBundle resourcefiles}
 * as backing store for a textprovider. Bundles
 * will be searched backwards, in the reverse order they have been added, until
 * a value has been found. If such a value could not be found, this
 * provider will return the key itself, or the fallback text if the
 * fallback is enabled.
 * 
 */
public class ResourceBundleTextProvider extends ActionButtonFactory
{
  /**
   * Later bundles take precedence, since lookup runs from the end of this list.
   */
  private List bundles = new ArrayList();

  private boolean fallbackEnabled = false;

  public ResourceBundleTextProvider()
  {
  }

  /**
   * Add the bundle provided to this property provider. Properties will be
   * searched backwards in the order of adding the bundles.
   * @param resourceName the base name of the resource bundle.
   * @see ResourceBundle#getBundle(String)
   */
  public void addBundleByName(String resourceName)
  {
    // ResourceBundle.getBundle throws MissingResourceException when no bundle exists for the name,
    // so a missing bundle fails here rather than being skipped.
    addBundle(ResourceBundle.getBundle(resourceName));
  }

  /**
   * Add the bundle provided to this property provider. Properties will be
   * searched backwards in the order of adding the bundles.
   * @param bundle the resrouce-bundle to add to this text-provider
   */
  public void addBundle(ResourceBundle bundle)
  {
    // Null bundles are ignored silently.
    if (bundle != null)
      bundles.add(bundle);
  }

  /**
   * Provides to any of the added bundles with lookup of the key provided. If
   * the key could not be found, the key itself will be returned, unless the
   * fallback is enabled.
   * @see #setFallbackEnabled
   */
  public String getString2(String key)
  {
    // search the bundles in reverse order of insertion
    for (int i = bundles.size() - 1; i >= 0; i--) {
      try {
        // A key missing from this bundle makes getString throw; the lookup then moves on to the
        // next older bundle.
        return ((ResourceBundle) bundles.get(i)).getString(key);
      } catch (MissingResourceException mrex) {
        continue;
      }
    }
    // resource bundle lookup failed, use fallback facility if available
    return fallbackEnabled ? OptionHandler.getInstance().getText(key) : key;
  }

  /**
   * Query whether fallback is enabled.
   */
  boolean isFallbackEnabled()
  {
    return fallbackEnabled;
  }

  /**
   * Enables the fallback facility if a lookup in the resource bundles fails.
   * @see OptionModel#getText(String)
   */
  void setFallbackEnabled(boolean newState)
  {
    fallbackEnabled = newState;
  }

}
