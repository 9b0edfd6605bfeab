package org.calderio.graphml.editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A {@link NestedStore} backed by a properties-container.
 * 
 */

public class PropertiesNestedStore implements NestedStore
{
  /**
   * The properties holding the stored values.
   */
  Properties properties;

  /**
   * Creates a store backed by the given properties.
   */
  public PropertiesNestedStore(Properties properties)
  {
    this.properties = properties;
  }

  /**
   * Example: with prefix "a." the keys "a.b.c"=1 and "a.d"=2 give {b={c=1}, d=2}. Keys without the
   * prefix are skipped. Empty parts are dropped by the tokenizer, so prefix "a" gives the same
   * result.
   */
  public Map getSubtree(String prefix)
  {
    Map result = new HashMap();
    for (Iterator i = properties.entrySet().iterator(); i.hasNext();) {
      Map.Entry me = (Map.Entry) i.next();
      String key = (String) me.getKey();
      if (key.startsWith(prefix)) {
        // split the rest of the key into its dot-separated parts
        StringTokenizer stt = new StringTokenizer(key
                .substring(prefix.length()), ".", false);
        Map current = result;
        while (stt.hasMoreTokens()) {
          String name = stt.nextToken();
          boolean isLast = !stt.hasMoreTokens();

          if (isLast) { // create leaf
            current.put(name, me.getValue());
            continue;
          }
          Map lastMap = (Map) current.get(name);
          if (lastMap == null) {
            lastMap = new HashMap();
            current.put(name, lastMap);
          }
          current = lastMap;
        }
      }

    }
    return result;
  }

  /**
   * Writes prefix + "." + key, recursing into nested maps; e.g. prefix "a" and {b={c="1"}} set
   * "a.b.c"="1". Any value that is neither a Map nor a String, including null, deletes the key.
   */
  public void putSubtree(String prefix, Map values)
  {

    for (Iterator i = values.entrySet().iterator(); i.hasNext();) {
      Map.Entry me = (Map.Entry) i.next();
      String key = (String) me.getKey();
      Object value = me.getValue();
      //create a value for each of the keys provided.
      if (value instanceof Map) {
        putSubtree(prefix + "." + key, (Map) value);
        continue;
      }
      if (value instanceof String) {
        properties.setProperty(prefix + "." + key, (String) value);
        continue;
      }
      // any other value removes the key
      properties.remove(prefix + "." + key);
    }
  }
}
