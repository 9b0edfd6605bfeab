/*
 * Side dialog that shows help for the currently shown tab card, with one task pane group per card
 * on the path returned by getHelpPath. It rebuilds when the user switches top-level tabs
 * (stateChanged) or when a card reports a change (onChange). The dialog registers itself with the
 * tabbed pane and with every top-level card, and it removes those registrations in dispose.
 */
package de.caldenia.gui.tabs;

import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;

import de.caldenia.util.ComponentUtils;
import de.caldenia.util.Pair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HelpDialog extends JDialog implements TabChangeListener, ChangeListener {
	private static final long serialVersionUID = 1L;

	private final Dimension DIALOG_SIZE = new Dimension(300, 600);

	private JPanel mainPanel;
	private JTaskPane taskPane;

	private LinkedList<JTaskPaneGroup> groups;

	private final JTabbedPane caldeniaControlPane;

	/**
	 * Holds one card per tab in the order of topLevelCards, so a tab index picks its card; that
	 * order must match the tabbed pane's tab order.
	 */
	private final LinkedList<AbstractTabCard> caldeniaCards = new LinkedList<AbstractTabCard>();

	public HelpDialog(final JFrame parentFrame, LinkedList<? extends TopLevelTab> topLevelCards, JTabbedPane caldeniaControlPane) {
		super(parentFrame, "Help Dialog");

		caldeniaControlPane.addChangeListener(this);
		this.caldeniaControlPane = caldeniaControlPane;

		for (TopLevelTab c : topLevelCards) {
			caldeniaCards.add(c.getCard());
		}

		for (AbstractTabCard newCard : caldeniaCards) {
			newCard.addChangeListener(this);
		}

		initDialog();

		setSize(DIALOG_SIZE);

		// initDialog has already made the dialog visible, so the help content fills in right after
		// it appears.
		rebuildHelp(caldeniaCards.get(this.caldeniaControlPane.getSelectedIndex()).getHelpPath());// show default section
	}

	private void initDialog() {
		mainPanel = new JPanel(new BorderLayout());
		add(mainPanel);

		taskPane = new JTaskPane();
		JScrollPane ts = new JScrollPane(taskPane);
		mainPanel.add(ts);
		pack();

		groups = new LinkedList<JTaskPaneGroup>();

		mainPanel.setMinimumSize(DIALOG_SIZE);
		mainPanel.setSize(DIALOG_SIZE);

		setVisible(true);
	}

	@Override
	public void onChange(AbstractTabCard card) {
		rebuildHelp(card.getHelpPath());
	}

	public void stateChanged(ChangeEvent arg0) {
		rebuildHelp(caldeniaCards.get(this.caldeniaControlPane.getSelectedIndex()).getHelpPath());
	}

	private void rebuildHelp(LinkedList<Pair<AbstractTabCard, Integer>> path) {
		// The path must be non-empty, and its first entry's integer is the level where it starts.
		// Groups at that level and deeper are dropped, then one group is added per entry. For
		// example, with 3 groups and a 2-entry path starting at level 1, group 0 stays and groups
		// 1 and 2 are replaced, giving 3 groups.
		int level = path.getFirst().getSecond();

		if (level < groups.size()) {
			// remove groups of depth >= level
			groups.subList(level, groups.size()).clear();
		}

		for (Pair<AbstractTabCard, Integer> ppair : path) {
			JTaskPaneGroup newGroup = ComponentUtils.createTaskPaneGroup(ppair.getFirst().getCardName());
			JScrollPane scroll = new JScrollPane(new JLabel(ppair.getFirst().getHelpText()));
			scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			newGroup.add(scroll);
			groups.add(newGroup);
		}

		// The task pane is cleared and refilled so its order matches the groups list.
		taskPane.removeAll();
		for (JTaskPaneGroup tpg : groups) {
			taskPane.add(tpg);
		}
		taskPane.revalidate();
		taskPane.repaint();
	}

	@Override
	public void dispose() {
		for (AbstractTabCard c : caldeniaCards)
			c.removeChangeListener(this);
		caldeniaControlPane.removeChangeListener(this);
		super.dispose();
	}
}
