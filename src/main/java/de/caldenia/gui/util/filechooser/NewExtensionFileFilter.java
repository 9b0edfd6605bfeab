package de.caldenia.gui.util.filechooser;

import de.teltadex.algo.external.ExtensionFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extension filter that can be switched to accept every file and that records its extensions for
 * AllSupportedFileFilter.
 */
public class NewExtensionFileFilter extends ExtensionFileFilter {

    private boolean showAllFiles = false;

    /**
     * Holds only extensions passed to addExtension(String) on this object, in call order,
     * duplicates included.
     */
    private List<String> extensions;

    public NewExtensionFileFilter() {
      super();
    }

    /**
     * Creates a new NewExtensionFileFilter object using the
     * specified extensions.
     * 
     * @param extensions The file extensions that this filter
     *        should accept.
     */
    public NewExtensionFileFilter(String[] extensions) {
    	super(extensions,null);
    }

    /**
     * Create a new NewExtensionFileFilter with the extensions 
     * specified in the array <code>extensions</code> and an
     * additional description provided by <code>description</code> 
     * 
     * @param extensions the file extensions
     * @param description a description for these files
     */
    public NewExtensionFileFilter(String description, String ... extensions) {
      super(extensions, description);
    }

    /**
     * @return whether all files should be shown
     */
    public boolean getShowAllFiles() {
        return this.showAllFiles;
    }

    /**
     * @param showAllFiles whether all files should be shown
     */
    public void setShowAllFiles(boolean showAllFiles) {
        this.showAllFiles = showAllFiles;
    }

    /**
     * tests wheter the file denoted by <code>file</code>
     * is accepted by this object.
     * 
     * @param file the file to test.
     * @return <code>true</code> if <code>file</code>
     *         is accepted by this filter and <code>false</code>
     *         otherwise.
     */
    @Override
    public boolean accept(File file) {
    	// With showAllFiles set every file is accepted, even ones the extension check would
    	// reject.
    	if (showAllFiles) return true;
      return super.accept(file);
    }

    /**
     * add the right extension to file, ignoring the show all files setting.
     * 
     * @param file the file to add the extension to.
     * @return A new file with the correct extension or the original one.
     */
    @Override
    public File addExtension (File file) {
        // Cleared temporarily so the superclass decides on the extension as if filtering were on,
        // then restored.
        boolean all = showAllFiles;
        showAllFiles = false;
        File f = super.addExtension(file);
        showAllFiles = all;
        return f;
    }

    /** similar to addExtension(File), but also possible to use ExtensionFileFilter.addExtension */
    public File addExtension(File file, boolean systemAddExtension) {
      // True skips the temporary clearing of showAllFiles and calls the superclass directly.
      if (systemAddExtension) return super.addExtension(file);
      else return addExtension(file);
    }


    private List<String> getExtensionList() {
      if (extensions == null) extensions = new ArrayList<String>();
      return extensions;
    }

    @Override
    public void addExtension (String extension) {
      super.addExtension(extension);
      getExtensionList().add(extension);
    }


    public String[] getExtensions() {
      // The call target getExtensionList() is evaluated before the argument, so extensions is
      // non-null when size() is read.
      return getExtensionList().toArray(new String[extensions.size()]);
    }

    @Override
    public String toString() {
      return getDescription();
    }
}
