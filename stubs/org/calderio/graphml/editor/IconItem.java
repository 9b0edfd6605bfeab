// Stand-in for the missing graph library: option item holding an image chosen from a library of icons, written from its callers.
package org.calderio.graphml.editor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * An option item whose value is an image ({@link IconSource}, URL or icon), chosen from the
 * icons of its library or, if allowed (attribute "IconOptionItem.ALLOW_BROWSE"), from a file.
 */
public class IconItem extends ValueOptionItem {

  /** The icons offered for choice. */
  public static class Library {
    private final List<IconSource> entries = new ArrayList<>();

    public List<IconSource> getEntries() {
      return entries;
    }

    /** The entry for the URL; a new entry loaded from the URL if there is none. */
    public IconSource getIconSource(URL url) {
      for (IconSource s : entries) {
        if (url.equals(s.getUrl())) {
          return s;
        }
      }
      IconSource s = new IconSource(new ImageIcon(url), url);
      entries.add(s);
      return s;
    }
  }

  private final Library library = new Library();

  public IconItem(String name, Object value) {
    super(name, value);
    setAttribute("IconOptionItem.ALLOW_BROWSE", Boolean.TRUE);
  }

  public Library getIconLibrary() {
    return library;
  }

  /** Whether the value shows no image. */
  public boolean hasNoImage() {
    return value == null || value instanceof IconSource && ((IconSource) value).isEmpty();
  }
}
