/*
 * Chooses the chooser implementation. On macOS it uses the native AWT dialog adapter unless the
 * configuration key below is false (it defaults to true); elsewhere it uses the Swing adapter.
 */
package de.caldenia.gui.util.filechooser;

import de.caldenia.base.Mediator;
import de.caldenia.util.ConfigurationManager;

public class FileChooserFactory {

	public static final String FILECHOOSER_USESYSTEMDIALOG = "general.usesystemfiledialog";
	
	public static FileChooser getChooser(FileChooser.Mode mode, String currentDirectory) {
		if (Mediator.isMacOS() && ConfigurationManager.getBoolean(FILECHOOSER_USESYSTEMDIALOG, true)) 
			return new MacOsAwtFileDialogAdapter(mode, currentDirectory);
		return new SwingFileChooserAdapter(mode, currentDirectory);
	}
	
	private FileChooserFactory() {
		super();
		//helper class do not allow instantiation
	}
	
}
