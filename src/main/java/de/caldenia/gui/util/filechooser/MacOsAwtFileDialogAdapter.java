/*
 * Implements FileChooser on top of the native AWT FileDialog. Setters only record options in
 * fields, and showDialog builds the dialog on the Swing event thread and applies them. Directory
 * mode goes through the apple.awt.fileDialogForDirectories system property; an optional format
 * question can come first, then a loop reshows the dialog until the user cancels or a file passes
 * format selection and overwrite confirmation. The chosen files, filter and last directory stay in
 * fields for the getters and the next showing, and the AllSupportedFileFilter built while showing
 * backs getSpecificFilter afterwards.
 */
package de.caldenia.gui.util.filechooser;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import javax.swing.SwingUtilities;

class MacOsAwtFileDialogAdapter implements FileChooser {

	private Mode mode;
	private File directory;
	private FileSelectionMode selectionMode = FileSelectionMode.FILES_ONLY;
	private String title;
	private List<NewExtensionFileFilter> filters = new ArrayList<>();
	private boolean multiselection = false;
	private File[] selectedFiles;
	private File selectedFile;
	private NewExtensionFileFilter selectedFilter;
	private NewExtensionFileFilter preselectedFilter;
	private boolean acceptAllFiles = true;
	private boolean adjustExtensionOnApproval = false;
	private boolean confirmOverwritingOnApproval = false;
	private boolean askForFormatFirst = false;
	private Window parent = null;
	/**
	 * Rebuilt from the current filters on each showing; null before the first showing, which
	 * getSpecificFilter checks.
	 */
	private AllSupportedFileFilter allSupportedFileFilter;
	
	public MacOsAwtFileDialogAdapter(Mode mode, String currentDirectory) {
		super();
		this.mode = mode;
		directory = currentDirectory != null ? new File(currentDirectory) : null;
	}
	
	private Result showDialogOnUIThread(Window parent, IntFunction<FileDialog> dialogCreater) {
		this.parent = parent;
		// The property is JVM-wide, so it is set just before creating the dialog and reset to
		// false in finally; each "also" mode maps to its strict counterpart.
		switch (selectionMode) {
		case FILES_ONLY:
		case FILES_BUT_ALSO_DIRECTORIES_IF_POSSIBLE:
			System.setProperty("apple.awt.fileDialogForDirectories", "false");
			break;
		case DIRECTORIES_ONLY:
		case DIRECTORIES_BUT_ALSO_FILES_IF_POSSIBLE:
			System.setProperty("apple.awt.fileDialogForDirectories", "true");
			break;
		}
		try {
			FileDialog dialog = dialogCreater.apply(mode == Mode.OPEN ? FileDialog.LOAD : FileDialog.SAVE);
			dialog.setMultipleMode(multiselection);
			allSupportedFileFilter = new AllSupportedFileFilter(filters);
			if (!acceptAllFiles && !filters.isEmpty()) {
				// no filename filter is applied to the dialog
			}
			Result result = null;
			// ask for format if necessary
			if (askForFormatFirst) {
				// With several filters the user picks one now; cancelling sets CANCEL, which skips
				// the show loop entirely, and the choice, or null on cancel, becomes the
				// preselection for later.
				switch (filters.size()) {
				case 0: 
					selectedFilter = null; 
					break;
				case 1: 
					selectedFilter = filters.get(0); 
					break;
				default: 
					selectedFilter = FilterSelectionDialog.showSelectionDialog(parent, filters, preselectedFilter);
					if (selectedFilter == null)
						result = Result.CANCEL;
					preselectedFilter = selectedFilter;
					break;
				}
				// true selects ExtensionFileFilter's own addExtension instead of the override that
				// turns showAllFiles off for the call.
				if (mode == Mode.SAVE && selectedFilter != null && selectedFile != null)
					selectedFile = selectedFilter.addExtension(selectedFile, true);
			}
			// set initial directory and file
			if (selectedFile != null) {
				// A preset file decides both directory and name, taking precedence over the
				// current directory.
				dialog.setDirectory(selectedFile.getParent());
				dialog.setFile(selectedFile.getName());
			} else if (directory != null) {
				dialog.setDirectory(directory.getPath());
			}
			// show dialog until user approves or cancels it
			while (result == null) {
				// Modal, so this blocks until the user closes the dialog; a null file name means
				// cancel.
				dialog.setVisible(true);
				String filename = dialog.getFile();
				if (filename == null) {
					result = Result.CANCEL;
				} else {
					File file = new File(dialog.getDirectory(), filename);
					File file2 = file;
					// Without a format chosen up front, it is derived from the typed name's
					// extension each round, e.g. "a.xml" with two xml filters asks which one;
					// cancelling that question reshows the file dialog instead of cancelling.
					if (!askForFormatFirst) {
						selectedFilter = null;
						if (mode == Mode.SAVE && adjustExtensionOnApproval && !multiselection) {
							selectedFilter = findFilterAmongAll(file, parent, preselectedFilter);
							if (selectedFilter == null)
								continue;
						}
					}
					if (mode == Mode.SAVE && adjustExtensionOnApproval && !multiselection && selectedFilter != null) {
						file2 = selectedFilter.addExtension(file, true);
						preselectedFilter = selectedFilter;
					}
					// Confirms only when an extension was added, making the file a new object;
					// e.g. typed "a" is absent but "a.csv" exists, so it asks. Declining reshows
					// the dialog.
					if (mode == Mode.SAVE && confirmOverwritingOnApproval && file2 != file && file2.exists() && !file.exists() && !ChooserUtilities.confirmOverwriteMessage(parent, file2.getName()))
						continue;
					// Remembered for getCurrentDirectory and as the start folder of later
					// showings.
					directory = new File(dialog.getDirectory());
					selectedFile = file2;
					// Taken straight from the dialog, so these files lack any extension added to
					// selectedFile.
					selectedFiles = dialog.getFiles();
					result = Result.APPROVE;
				}
			}
			return result;
		} finally {
			// Resetting in finally restores file mode even if showing throws.
			System.setProperty("apple.awt.fileDialogForDirectories", "false");
		}
	}
	
	public Result showDialogInternal(Window parent, IntFunction<FileDialog> dialogCreater) {
		Result[] result = new Result[1];
		if (SwingUtilities.isEventDispatchThread()) {
			result[0] = showDialogOnUIThread(parent, dialogCreater);
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> {
					result[0] = showDialogOnUIThread(parent, dialogCreater);
				});
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return result[0];
	}
	
	@Override
	public Result showDialog(Frame parent) {
		// The title is read when the dialog is created, so setDialogTitle must be called before
		// showDialog.
		return showDialogInternal(parent, dialogType -> new FileDialog(parent, title, dialogType));
	}
	
	@Override
	public Result showDialog(Dialog parent) {
		return showDialogInternal(parent, dialogType -> new FileDialog(parent, title, dialogType));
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
		filters.add(filter);
	}
	
	private NewExtensionFileFilter findFilterAmongAll(File file, Window parent, NewExtensionFileFilter preselectedFilter) {
		// The extension is taken from the file's name and resolved to one filter, possibly by
		// asking the user.
		return allSupportedFileFilter.getSpecificFilter(parent, allSupportedFileFilter.getExtension(file), preselectedFilter);
	}

	@Override
	public NewExtensionFileFilter getSpecificFilter(File file) {
		// After an approval the format already picked is returned, so the user is not asked again.
		if (selectedFilter != null)
			return selectedFilter;
		if (allSupportedFileFilter == null)
			return null;
		return findFilterAmongAll(file, parent, preselectedFilter);
	}

	@Override
	public void setFileFilter(NewExtensionFileFilter filter) {
		// Only a preselection: it decides which button the format question focuses and does not
		// filter the native dialog.
		this.preselectedFilter = filter;
	}

	@Override
	public File[] getSelectedFiles() {
		return selectedFiles;
	}

	@Override
	public File getSelectedFile() {
		return selectedFile;
	}

	@Override
	public void setSelectedFile(File file) {
		selectedFile = file;
	}

	@Override
	public File getCurrentDirectory() {
		return directory;
	}

	@Override
	public void setCurrentDirectory(File dir) {
		this.directory = dir;
	}

	@Override
	public void setAdjustExtensionOnSelectionChange(boolean value) {
		// unused
	}

	@Override
	public void setAcceptAllFileFilterUsed(boolean enable) {
		this.acceptAllFiles = enable;
	}

	@Override
	public void setFileSelectionMode(FileSelectionMode selectionMode) {
		this.selectionMode = selectionMode;
	}

	@Override
	public void setAdjustExtensionOnApproval(boolean value) {
		this.adjustExtensionOnApproval = value;
	}

	@Override
	public void setConfirmOverwritingOnApproval(boolean value) {
		this.confirmOverwritingOnApproval = value;
	}
	
	@Override
	public void setShowAllFilesFilterAccessory(boolean value) {
		// unused
	}
	
	@Override
	public void setAskForFormatFirst(boolean value) {
		this.askForFormatFirst = value;
	}
	
}
