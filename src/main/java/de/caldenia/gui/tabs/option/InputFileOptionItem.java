package de.caldenia.gui.tabs.option;

import de.caldenia.gui.util.filechooser.FileChooser;
import de.caldenia.gui.util.filechooser.FileChooserFactory;

import java.awt.Color;
import java.io.File;

/**
 * Special {@link FileOptionItem} for reading files
 */
public class InputFileOptionItem extends FileOptionItem {

	/**
	 * Constructor with a description of the allowed file filters
	 * 
	 * @param displayName
	 *            The name of this option item
	 * @param fileFilterDescription
	 *            The description of the allowed file filters in the file chooser
	 */
	public InputFileOptionItem(String displayName, String fileFilterDescription) {
		super(displayName, fileFilterDescription);
	}

	/**
	 * Constructor with a description and a list of allowed file extensions
	 * 
	 * @param displayName
	 *            The name of this option item
	 * @param fileFilterExtensions
	 *            The list of allowed file extensions
	 * @param fileFilterDescription
	 *            The description of the allowed file filters in the file chooser
	 */
	public InputFileOptionItem(String displayName, String[] fileFilterExtensions, String fileFilterDescription) {
		super(displayName, fileFilterExtensions, fileFilterDescription);
	}

	/**
	 * @see FileOptionItem#hasValue(boolean)
	 */
	public boolean hasValue(boolean explicitCheck) {
		final File file = getValue();
		if (file == null) {
			return false;
		}
		// Without an explicit check any non-null file counts as a value; the file system is
		// consulted only when explicitCheck is true.
		if (!explicitCheck) {
			return true;
		}
		// A directory, an unreadable path and a missing path each make the value invalid, and the
		// text field then turns red.
		boolean correct = true;
		if (file.isDirectory()) {
			correct = false;
		}
		if (!file.canRead()) {
			correct = false;
		}
		if (!file.exists()) {
			correct = false;
		}
		if (!correct) {
			textField.setForeground(Color.RED);
		}
		return correct;
	}

	/**
	 * Returns a file chooser in open mode
	 * 
	 * @see FileOptionItem#createChooser()
	 */
	@Override
	protected FileChooser createChooser() {
		return FileChooserFactory.getChooser(FileChooser.Mode.OPEN, null);
	}

}
