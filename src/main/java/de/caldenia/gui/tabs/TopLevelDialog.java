/*
 * Hosts a top-level tab in a dialog with only a close button. The tab supplies the whole content
 * and runs algorithms itself, so apply and reset do nothing. The title is looked up under the
 * dialog key plus ".name".
 */
package de.caldenia.gui.tabs;

import de.caldenia.base.Mediator;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.util.Lang;

import javax.swing.JComponent;

/**
 * A dialog that shows a top-level tab (a card hierarchy with its parameters, source selection and
 * apply button) outside the main window's control pane, e.g. the attribute manager.
 */
public class TopLevelDialog extends AbstractDialog {

	private static final long serialVersionUID = 1L;

	private final TopLevelTab tab;

	public TopLevelDialog(String dialogKey, Mediator mediator, TopLevelTab tab) {
		super(dialogKey, Lang.getString(dialogKey + ".name"), mediator);
		this.tab = tab;
		initDialog();
		// Paired with becomesInvisible in dispose, so the tab learns both when it is shown and
		// when it goes away.
		tab.becomesVisible();
	}

	@Override
	protected JComponent createDialogComponent() {
		return tab.getPanel();
	}

	@Override
	protected JComponent createButtonComponent() {
		return createButtonPane(BUTTON_CLOSE);
	}

	@Override
	public void dispose() {
		tab.becomesInvisible();
		super.dispose();
	}

	/**
	 * Running is done by the tab's own apply button.
	 */
	@Override
	protected void doApply() {
	}

	@Override
	protected void doReset() {
	}

}
