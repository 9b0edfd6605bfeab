package de.caldenia.ext.nlp;

import de.caldenia.base.Mediator;
import de.caldenia.ext.AbstractExtension;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Extension which adds a "TEXT" button to caldenia's toolbar. Using this button, the user can open a window
 * which displays the text the currently active network has been constructed from, if the text is attached as
 * network attribute.
 * 
 */
public class TextButtonExtension extends AbstractExtension {

	public TextButtonExtension(Mediator mediator) {
		super(mediator);
	}

	@Override
	public String getID() {
		return "nlpTextButton";
	}

	@Override
	public void addToolbarIcons(JToolBar toolbar) {
		JButton button = new JButton();
		button.setAction(new ShowTextAction());
		button.setToolTipText("displays the text the network has been created from");
		toolbar.add(button);
	}

	@SuppressWarnings("serial")
	private class ShowTextAction extends AbstractAction {

		public ShowTextAction() {
			super("TEXT");
		}

		public void actionPerformed(ActionEvent e) {
			// The active network may be null; showText then shows an error message.
			NLPTextPane.showText(mediator.getActiveNetwork(), mediator);

		}

	}

	@Override
	public String getFriendlyName() {
		return "TEXT button";
	}

	/**
	 * Extension is compatible with caldenia versions 2.x.
	 */
	@Override
	public String getRequiredCaldeniaVersion() {
		// This regular expression matches any version beginning with "2.".
		return "2\\..*";
	}

}
