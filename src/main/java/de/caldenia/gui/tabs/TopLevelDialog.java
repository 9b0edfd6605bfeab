package de.caldenia.gui.tabs;

import de.caldenia.base.Mediator;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.util.Lang;

import javax.swing.JComponent;

/**
 * A dialog that shows a card hierarchy the way a main-window tab does (cards on top, the
 * parameters, the source selection and apply below), e.g. the attribute manager.
 */
public class TopLevelDialog extends AbstractDialog {

	private static final long serialVersionUID = 1L;

	private final TopLevelTab tab;

	public TopLevelDialog(String dialogKey, Mediator mediator, AbstractTabCard card) {
		super(dialogKey, Lang.getString(dialogKey + ".name"), mediator);
		tab = new TopLevelTab(mediator, card, true);
		initDialog();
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
