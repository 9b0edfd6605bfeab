/*
 * Holds a static yes/no warning dialog that asks before an existing file is replaced.
 */
package de.caldenia.gui.util.filechooser;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Dialogs shared by the file chooser adapters.
 */
final class ChooserUtilities {

	private ChooserUtilities() {
	}

	/**
	 * Asks whether the existing file may be replaced. True if the user agrees.
	 */
	static boolean confirmOverwriteMessage(Component parent, String fileName) {
		// Only the Yes button counts; No or closing the dialog returns false.
		return JOptionPane.showConfirmDialog(parent,
				"The file \"" + fileName + "\" already exists. Do you want to replace it?",
				"replace file", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
	}

}
