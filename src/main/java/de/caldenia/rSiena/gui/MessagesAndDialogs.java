/*
 * Shows error messages of the Siena views as modal dialogs with no parent window; the call blocks
 * until the user closes the dialog.
 */
package de.caldenia.rSiena.gui;

import javax.swing.JOptionPane;

/**
 * Messages of the Siena views to the user.
 */
public class MessagesAndDialogs {

	private MessagesAndDialogs() {
	}

	/**
	 * Shows an error message in a dialog with the given title.
	 */
	public static void showErrorMessage(String message, String title) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	}
}
