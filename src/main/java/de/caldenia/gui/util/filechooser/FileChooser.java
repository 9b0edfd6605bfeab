package de.caldenia.gui.util.filechooser;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;

/**
 * Toolkit-independent file dialog; FileChooserFactory picks the implementation, and settings are
 * applied before showDialog.
 */
public interface FileChooser {
  
  public enum Result{APPROVE, CANCEL, ERROR}
  /**
   * Only SAVE dialogs adjust extensions and confirm overwriting in the AWT adapter.
   */
  public enum Mode{OPEN, SAVE}
  /**
   * The IF_POSSIBLE modes let an implementation fall back to the primary kind when it cannot offer
   * both at once.
   */
  public enum FileSelectionMode{FILES_ONLY, FILES_BUT_ALSO_DIRECTORIES_IF_POSSIBLE, DIRECTORIES_ONLY, DIRECTORIES_BUT_ALSO_FILES_IF_POSSIBLE}
  
  
  /** sets the dialog title */
  public void setDialogTitle(String title);
  /** shows the dialog until user approves or cancels it */
  public Result showDialog(Frame parent);
  /** shows the dialog until user approves or cancels it */
  public Result showDialog(Dialog parent);
  /** sets whether multi file selection is allowed; must be set before opening dialog */
  public void setMultiSelectionEnabled(boolean multiselection);
  /** adds a file type filter; by default, no file filters will be available */
  public void addChoosableFileFilter(NewExtensionFileFilter filter);
  /** 
   * gets the file type filter to be used to create the exported file from the specified one, typically using {@link NewExtensionFileFilter#addExtension(File)}.  
   * if necessary, it asks the user to specify the data format.
   */
  public NewExtensionFileFilter getSpecificFilter(File file);
  /** sets the preselected file filter */
  public void setFileFilter(NewExtensionFileFilter filter);
  /** sets which types of files are selectable */
  public void setFileSelectionMode(FileSelectionMode mode);
  /** gets all files selected by the user */
  public File[] getSelectedFiles();
  /** gets the selected file */
  public File getSelectedFile();
  /** sets the selected file (must be specified before showing the dialog) */
  public void setSelectedFile(File file);
  /** gets the current directory */
  public File getCurrentDirectory();
  /** sets the current directory (must be specified before showing the dialog) */
  public void setCurrentDirectory(File file);
  /** if true, then the file type filter is adjusted when changing the selected file */
  public void setAdjustExtensionOnSelectionChange(boolean value);
  /** sets whether a filter accepting all files is used */ 
  public void setAcceptAllFileFilterUsed(boolean enable);
  /** if true, then the extension of the selected file is adjusted to the file type filter on approval */
  public void setAdjustExtensionOnApproval(boolean value);
  /** if true, then overwriting an existing file is accompanied with a confirmation dialog */
  public void setConfirmOverwritingOnApproval(boolean value);
  /** if true, then the dialog shows a toggle button to display all files */
  public void setShowAllFilesFilterAccessory(boolean value);
  /** if true, then the format is selected before showing the dialog to the user */
  public void setAskForFormatFirst(boolean value);
  
}
