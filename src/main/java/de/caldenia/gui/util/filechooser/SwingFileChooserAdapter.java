/*
 * Collects file chooser settings through setters and, on showDialog, builds a CustomFileChooser
 * from them and shows it as an open or save dialog on the Swing event dispatch thread.
 * showDialogInternal calls showDialogOnUIThread directly when already on that thread, otherwise it
 * blocks through invokeAndWait. Only an approval writes the chosen filter, files and directory
 * back into the fields, so a later dialog starts from the last approved directory, filter and
 * file. getSpecificFilter relies on the parent window stored during the last dialog.
 */
package de.caldenia.gui.util.filechooser;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

class SwingFileChooserAdapter implements FileChooser {
  private Mode mode;
  private File directory;
  private FileSelectionMode selectionMode = FileSelectionMode.FILES_ONLY;
  private String title;
  private Window parent = null;
  private List<NewExtensionFileFilter> filters = new ArrayList<>();
  private boolean multiselection = false;
  private NewExtensionFileFilter selectedFilter = null;
  private NewExtensionFileFilter preselectedFilter = null;
  private File[] selectedFiles;
  private File selectedFile;
  private boolean adjustExtensionOnSelectionChange = false;
  private boolean adjustExtensionOnApproval = false;
  private boolean confirmOverwritingOnApproval = false;
  private boolean showAllFilesAccessory = false;
  private boolean showAllFilesAccessoryOverwritten = false;
  private boolean acceptAllFiles = true;

  /**
   * A null start directory stays null and is passed to the chooser as such.
   */
  public SwingFileChooserAdapter(Mode mode, String startDirName) {
    this.mode = mode;
    this.directory = startDirName != null ? new File(startDirName) : null;
  }

  @SuppressWarnings("serial")
  private Result showDialogOnUIThread(final Window parent) {
    final CustomFileChooser chooser;

    // option flags passed to CustomFileChooser
    int options = 0;

    // Bit 1 (all-files accessory) follows the explicit setting once setShowAllFilesFilterAccessory
    // has been called; until then it is set only when two or more filters were added.
    if (showAllFilesAccessoryOverwritten ? showAllFilesAccessory : filters.size() > 1) {
      options |= 1;
    }

    if (adjustExtensionOnApproval) {
      options |= 2;
    }

    if (confirmOverwritingOnApproval) {
      options |= 4;
    }

    // Kept so getSpecificFilter can later hand the same window to
    // AllSupportedFileFilter.getSpecificFilter.
    this.parent = parent;
    chooser = new CustomFileChooser(directory, options);
    boolean acceptAllFileFilterUsed = false;
    chooser.setMultiSelectionEnabled(multiselection);
    switch (selectionMode) {
      case DIRECTORIES_ONLY:
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        break;
      // Both mixed modes map to FILES_AND_DIRECTORIES; which of files or directories is preferred
      // is not passed on to Swing.
      case FILES_BUT_ALSO_DIRECTORIES_IF_POSSIBLE:
      case DIRECTORIES_BUT_ALSO_FILES_IF_POSSIBLE:
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        break;
      case FILES_ONLY:
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        break;
    }
    if (this.title != null) {
      chooser.setDialogTitle(title);
    }

    // With zero or one filter the standard Swing accept-all filter is used; with two or more, an
    // AllSupportedFileFilter covering all of them takes its place and the Swing accept-all filter
    // stays off.
    if (acceptAllFiles) {
      if (this.filters.size() <= 1) {
        acceptAllFileFilterUsed = true;
      } else {
        AllSupportedFileFilter filter = new AllSupportedFileFilter(this.filters);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
      }
    }

    for (NewExtensionFileFilter filter : this.filters) {
      chooser.addChoosableFileFilter(filter);
    }

    // A filter given to setFileFilter, or kept from the previous approval, is made current after
    // all filters have been added.
    if (selectedFilter != null) {
      chooser.setFileFilter(selectedFilter);
    }

    chooser.setAcceptAllFileFilterUsed(acceptAllFileFilterUsed);

    if (this.adjustExtensionOnSelectionChange) {

      // While a NewExtensionFileFilter is current, each change of the selected file strips any
      // extension known to the added filters and appends the current filter's first extension,
      // e.g. "map.xml" with filters for xml and gml and gml current becomes "map.gml" in the
      // current directory. The change event this triggers yields the same file, and equal old and
      // new values are not fired again, so it does not recurse.
      chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY,
          new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
              FileFilter currentFilter = chooser.getFileFilter();
              if (!(currentFilter instanceof NewExtensionFileFilter)) {
                return;
              }
              NewExtensionFileFilter filter = (NewExtensionFileFilter) currentFilter;
              String fileName = null;
              // When the selection is cleared the old value is used, so the previous name is still
              // adjusted.
              if (evt.getNewValue() != null || evt.getOldValue() != null) {
                Object value =
                    evt.getNewValue() == null ? evt.getOldValue() : evt.getNewValue();
                if (value instanceof File) {
                  File file = (File) value;
                  // Directories are never renamed.
                  if (file.isDirectory()) {
                    return;
                  }
                  fileName = file.getName();
                }
              }
              if (fileName == null) {
                return;
              }
              // remove any extension
              for (String[] exts : filters.stream().map(f -> f.getExtensions())
                  .collect(Collectors.toList())) {
                for (String ext : exts) {
                  ext = "." + ext;
                  if (fileName.endsWith(ext)) {
                    fileName = fileName.substring(0, fileName.length() - ext.length());
                  }
                }
              }
              String[] extensions = filter.getExtensions();
              // A filter without extensions leaves the selection unchanged.
              if (extensions != null && extensions.length > 0) {
                // use the first preferred extension
                String ext = extensions[0];
                String newFileName = fileName + "." + ext;
                chooser.setSelectedFile(
                    new File(chooser.getCurrentDirectory(), newFileName));
                chooser.rescanCurrentDirectory();
              }
            }
          });
    }

    if (selectedFile != null) {
      chooser.setSelectedFile(selectedFile);
    }

    int result = JFileChooser.ERROR_OPTION;
    if (mode == Mode.OPEN) {
      result = chooser.showOpenDialog(parent);
    } else {
      result = chooser.showSaveDialog(parent);
    }

    // Cancel and error leave the previous selection, filter and directory untouched, so the
    // getters keep returning the last approved values. selectedFilter becomes null when a filter
    // other than a NewExtensionFileFilter, such as Swing's accept-all filter, was current.
    switch (result) {
      case JFileChooser.APPROVE_OPTION:
        FileFilter fileFilter = chooser.getFileFilter();
        this.selectedFilter = fileFilter instanceof NewExtensionFileFilter
            ? (NewExtensionFileFilter) fileFilter
            : null;
        this.selectedFiles = chooser.getSelectedFiles();
        this.selectedFile = chooser.getSelectedFile();
        this.directory = chooser.getCurrentDirectory();

        return Result.APPROVE;
      case JFileChooser.CANCEL_OPTION:
        return Result.CANCEL;
      case JFileChooser.ERROR_OPTION:
      default:
        return Result.ERROR;
    }
  }

  private Result showDialogInternal(Window parent) {
    // A one-element array lets the lambda passed to invokeAndWait hand back its result, since
    // captured locals must be effectively final.
    final Result[] returns = new Result[1];
    if (SwingUtilities.isEventDispatchThread()) {
      returns[0] = showDialogOnUIThread(parent);
    } else {
      // The calling thread waits until the dialog closes; an exception from the dialog code or an
      // interrupt is rethrown unchecked.
      try {
        SwingUtilities.invokeAndWait(() -> {
          returns[0] = showDialogOnUIThread(parent);
        });
      } catch (InvocationTargetException e) {
        throw new RuntimeException(e);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    return returns[0];
  }

  @Override
  public Result showDialog(Frame parent) {
    return showDialogInternal(parent);
  }

  @Override
  public Result showDialog(Dialog parent) {
    return showDialogInternal(parent);
  }

  @Override
  public void setDialogTitle(String title) {
    this.title = title;
  }

  @Override
  public void setMultiSelectionEnabled(boolean enabled) {
    this.multiselection = enabled;
  }

  @Override
  public void addChoosableFileFilter(NewExtensionFileFilter filter) {
    this.filters.add(filter);
  }

  /**
   * If the combined filter was approved, the file's extension selects the matching single filter,
   * with the last dialog's window and the filter given to setFileFilter passed along; otherwise
   * the approved filter is returned as is, possibly null.
   */
  @Override
  public NewExtensionFileFilter getSpecificFilter(File file) {
    if (this.selectedFilter instanceof AllSupportedFileFilter) {

      String ext = ((AllSupportedFileFilter) this.selectedFilter).getExtension(file);
      return ((AllSupportedFileFilter) this.selectedFilter).getSpecificFilter(this.parent,
          ext, preselectedFilter);
    } else {
      return this.selectedFilter;
    }
  }

  @Override
  public void setFileFilter(NewExtensionFileFilter neff) {
    this.selectedFilter = neff;
    // Kept separately because selectedFilter is overwritten on approval, while preselectedFilter
    // keeps the caller's choice for getSpecificFilter.
    this.preselectedFilter = this.selectedFilter;
  }

  @Override
  public File[] getSelectedFiles() {
    return this.selectedFiles;
  }

  @Override
  public File getSelectedFile() {
    return this.selectedFile;
  }

  @Override
  public void setSelectedFile(File file) {
    this.selectedFile = file;
  }

  @Override
  public File getCurrentDirectory() {
    return this.directory;
  }

  @Override
  public void setCurrentDirectory(File file) {
    this.directory = file;
  }

  @Override
  public void setAdjustExtensionOnSelectionChange(boolean enabled) {
    this.adjustExtensionOnSelectionChange = enabled;
  }

  @Override
  public void setAcceptAllFileFilterUsed(boolean enabled) {
    this.acceptAllFiles = enabled;
  }

  @Override
  public void setFileSelectionMode(FileSelectionMode mode) {
    this.selectionMode = mode;
  }

  @Override
  public void setAdjustExtensionOnApproval(boolean enabled) {
    this.adjustExtensionOnApproval = enabled;
  }

  @Override
  public void setConfirmOverwritingOnApproval(boolean enabled) {
    this.confirmOverwritingOnApproval = enabled;
  }

  @Override
  public void setShowAllFilesFilterAccessory(boolean enabled) {
    this.showAllFilesAccessory = enabled;
    // Marks the value as explicitly set, so it replaces the filter-count default when options are
    // built.
    this.showAllFilesAccessoryOverwritten = true;
  }

  /**
   * The setting has no effect in this adapter.
   */
  @Override
  public void setAskForFormatFirst(boolean askForFormatFirst) {}
}
