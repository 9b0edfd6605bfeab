package de.caldenia.gui.tabs.option;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * caldenia option item for URLs
 */
public class URLOptionItem extends TextOptionItem {
  public URLOptionItem() {
    // This adds to the inherited document listener, so every edit re-checks and recolors the
    // field.
    textField.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void removeUpdate(DocumentEvent e) {
        checkURL();
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        checkURL();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        checkURL();
      }
    });
  }

  /**
   * The background is red while the text does not parse as a URL and white otherwise.
   */
  private boolean checkURL() {
    URL url = getURL(textField.getText());
    if (url == null) {
      textField.setBackground(Color.RED);
    } else {
      textField.setBackground(Color.WHITE);
    }
    return url != null;
  }

  @Override
  public boolean hasValue(boolean validate) {
    // Validation also recolors the field as a side effect.
    return super.hasValue(validate) && checkURL();
  }

  /**
   * returns an {@link URL} object for the given string or null if string is not
   * a valid relative or absolute URL The string must specify an absolute URL
   * that may be relative to base. URLs missing the scheme part or not starting
   * with an absolute path are treated as http URLs relative to base. Absolute
   * paths will start with the http host specified by base.
   * 
   * @param urlString the url string
   * @return the URL object or null if urlString is not a valid URL
   */
  public static URL getURL(String urlString) {
    // Without a base, text lacking a protocol cannot form a URL and yields null.
    return getURL(urlString, null);
  }

  /**
   * returns an {@link URL} object including base for the given string or null if string is not
   * a valid relative or absolute URL The string must specify an absolute URL
   * that may be relative to base. URLs missing the scheme part or not starting
   * with an absolute path are treated as http URLs relative to base. Absolute
   * paths will start with the http host specified by base.
   * 
   * @param urlString the url string
   * @param base the url base
   * @return the URL object or null if urlString is not a valid URL
   */

  public static URL getURL(String urlString, URL base) {
    URL url = null;
    String urlString2 = urlString.replace(" ", "%20");
    if (base != null && urlString2.indexOf("://") < 0) {
      String path = base.getPath();
      String basePath = path.substring(0, Math.max(0, path.lastIndexOf('/')));
      urlString2 = "http://"
          + base.getHost()
          + (urlString2.startsWith("/") ? urlString2 : basePath + "/"
              + urlString2);
    }
    // The fragment is cut off. A '#' at index 0 is not cut because the index must be greater than
    // 0.
    int index = urlString2.indexOf('#');
    String baseUrlString = (index > 0) ? urlString2.substring(0, index)
        : urlString2;
    baseUrlString = baseUrlString.replace(" ", "%20");
    try {
      url = new URL(baseUrlString);
    } catch (MalformedURLException e) {
      return null;
    }
    // Repeats until stable, removing "/./" and "segment/../". For example, "/a/./b/../c" gets a
    // "/" prefix and ends as "/a/c".
    String path = "/" + url.getPath();
    String prevPath;
    do {
      prevPath = path;
      path = path.replace("/./", "/");

      // the "/+" also removes multiple slashes before a ../ so that the ../
      // of a path such as /foo/bar///../lala is replaced as well
      path = path.replaceAll("/[^/]+/+\\.\\./", "/").replace("//", "/");
    } while (!path.equals(prevPath));
    // Any remaining runs of "../" are each replaced by one slash.
    path = path.replaceAll("(\\.\\./)+", "/");
    String query = url.getQuery();

    // The query is kept, but the fragment is not.
    if (query != null && !query.isEmpty()) {
      path = path + "?" + query;
    }

    try {
      // Rebuilt from protocol, host, port and normalized path, so any user info is not carried
      // over.
      url = new URL(url.getProtocol(), url.getHost(), url.getPort(), path);
    } catch (MalformedURLException e) {
      return null;
    }

    return url;
  }

}
