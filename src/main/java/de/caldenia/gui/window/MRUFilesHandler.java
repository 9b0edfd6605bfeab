package de.caldenia.gui.window;

import de.caldenia.util.ConfigurationHolder;
import de.caldenia.util.ConfigurationManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.configuration2.Configuration;

/**
 * a class that stores the reference to a limited number of files and maintains a
 * list of the most recently used files.
 *
 *
 */
public class MRUFilesHandler implements ConfigurationHolder, Iterable<File> {

  /**
   * The default maximum size of the queue of files.
   */
  public static final int DEF_MAX_SIZE = 4;

  /**
   * The maximum size of the queue of files.
   */
  protected int maxSize;

  /**
   * The queue storing the files (with the most recently used files at the front of
   * the list).
   */
  protected LinkedList<File> files;

  /**
   * Constructs a MRUFilesHandler.
   *
   * @param maxSize the maximum number of files to be stored.
   */
  public MRUFilesHandler(final int maxSize) {
    // maxSize and files are set before retrieveConfiguration runs, because loading calls add(),
    // which reads both.
    this.maxSize = maxSize;
    files = new LinkedList<File>();
    retrieveConfiguration(ConfigurationManager.getConfig());
  }

  /**
   * Constructs a MRUFilesHandler with the {@link #DEF_MAX_SIZE default} size.
   */
  public MRUFilesHandler() {
    this(DEF_MAX_SIZE);
  }

  /**
   * Returns the maximum size of the queue.
   *
   * @return the maximum size of the queue.
   */
  public int getMaxSize() {
    return maxSize;
  }

  /**
   * Sets the maximum size of the queue.
   *
   * @param maxSize the new maximum size.
   */
  public void setMaxSize(final int maxSize) {
    this.maxSize = maxSize;
  }

  /**
   * Returns the number of files in the queue.
   *
   * @return the number of files.
   */
  public int size() {
    return files.size();
  }

  /**
   * Returns a {@link ListIterator} for the file queue.
   *
   * @return a ListIterator starting with the most recently used file.
   */
  public ListIterator<File> iterator() {
    return files.listIterator();
  }

  /**
   * Adds a file to the queue. If the maximum size is exceeded, the least recently
   * used file will be removed from the queue. If the file is already in the queue it
   * will be relocated at the beginning of the queue.
   *
   * @param file the file to be added.
   * @return <code>true</code> iff a file was updated.
   */
  public boolean add(final File file) {
    // if the file's already at the start -> nothing to do
    if (size() > 0 && files.getFirst().equals(file)) {
      return false;
    }

    // remove file from list (if already in list)
    boolean updated = files.remove(file);

    // exceeded size?
    if (files.size() >= maxSize) {
      // The oldest entry is evicted before inserting, so the list never grows past maxSize. With
      // maxSize 4 and four entries, a new file drops the last one and the size stays 4.
      files.removeLast();
      updated = true;
    }

    // add file at beginning of the list
    files.addFirst(file);

    // This is true when an existing entry was moved to the front or an old one was evicted. It is
    // false for a new file that fits without eviction.
    return updated;
  }

  /**
   * Adds the files currently in the queue to a menu as menu items.
   *
   * @param menu the menu to be filled.
   * @param window a reference to the application window that will be passed to the
   * events of the menu items.
   */
  public void addMenuItems(final JMenu menu, final CaldeniaWindow window) {
    int count = 1;
    final ListIterator<File> iterator = files.listIterator();

    while (iterator.hasNext()) {
      final File file = iterator.next();

      // create the item
      final JMenuItem item = new JMenuItem(String.valueOf(count) + " " + file.getName(), KeyEvent.VK_0 + count);
      item.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          window.doOpen(file);
        }
      });

      // add the item
      menu.add(item);

      // increment counter. maximum mnemonic count is 9
      count = (count < 9) ? count + 1 : 0;
    }
  }

  /**
   * Saves the queue in the {@link Configuration}.
   *
   * @param conf the configuration
   */
  public void storeConfiguration(final Configuration conf) {
    int count = 0;

    for (final File file : files) {
      // Index 0 holds the most recently used file, matching the list order.
      conf.setProperty("general.lastFile" + count, file.toString());
      count++;
    }
  }

  /**
   * Loads the queue from the {@link Configuration}.
   *
   * @param conf the configuration
   */
  public void retrieveConfiguration(final Configuration conf) {
    // Entries are read from the highest index down, because add() puts each file at the front, so
    // lastFile0 ends up first. A missing key yields a null string, and the exception from new
    // File(null) is swallowed, so gaps are skipped. Repeated paths collapse into one entry.
    for (int i = maxSize - 1; i >= 0; i--) {
      try {
        add(new File(conf.getString("general.lastFile" + i)));
      } catch (final Exception e) {
      }
    }

  }
}
