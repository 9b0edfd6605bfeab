/*
 * Checks a file filter built from a description and one or more extensions: matching that ignores
 * case, the extension added to a saved name, and a description that lists the extensions unless
 * this is turned off.
 */
package de.caldenia.gui.util.filechooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The format filters of the open/save dialogs: which files they show and the extension a saved
 * file gets.
 */
public class NewExtensionFileFilterTest {

  @Test
  public void saveAddsTheFormatsExtensionEvenWhenAllFilesAreShown() {
    NewExtensionFileFilter filter = new NewExtensionFileFilter("GraphML", "graphml", "xml");
    filter.setShowAllFiles(true);
    // A name with none of the format's extensions gets the first one, graphml.
    assertEquals(new File("net.graphml"), filter.addExtension(new File("net")));
    // a name that already has one of the format's extensions is kept
    assertEquals(new File("net.XML"), filter.addExtension(new File("net.XML")));
    assertTrue(filter.accept(new File("other.txt")));
  }

  @Test
  public void acceptsOnlyItsExtensionsAndListsThemInTheDescription() {
    NewExtensionFileFilter filter = new NewExtensionFileFilter("GraphML", "graphml");
    // Case is ignored, so .GraphML matches the extension graphml.
    assertTrue(filter.accept(new File("a.GraphML")));
    assertFalse(filter.accept(new File("a.gml")));
    assertEquals("GraphML (*.graphml)", filter.getDescription());
    filter.setExtensionListInDescription(false);
    assertEquals("GraphML", filter.getDescription());
  }

}
