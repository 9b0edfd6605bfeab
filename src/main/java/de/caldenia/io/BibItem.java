/*
 * Map of string fields with a separate ordered author list that is kept outside the map.
 */
package de.caldenia.io;

import java.util.HashMap;
import java.util.LinkedList;

public class BibItem extends HashMap<String, String> {
  private final LinkedList<String> author = new LinkedList<String>();
  
  public LinkedList<String> getAuthor() {
    return author;
  }

  public void setAuthor(String s) {
      // Splitting on " and " turns "A and B" into two names. Names are appended, not replaced, so
      // repeated calls accumulate.
      for(String x : s.split(" and ")) {
      author.add(x);
    }
  }
}
