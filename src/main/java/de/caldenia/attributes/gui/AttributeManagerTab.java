/*
 * The constructor hands a new AttributeManagerCard to the top-level tab, whose constructor calls
 * back into fillMainPanel to lay out the panels.
 */
package de.caldenia.attributes.gui;

import de.caldenia.base.Mediator;
import de.caldenia.gui.tabs.TopLevelTab;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The attribute manager as a top-level tab: the scope buttons of its {@link AttributeManagerCard}
 * run along the top, the operation buttons down the left, and the chosen card with its
 * parameters and the apply row fill the rest.
 */
public class AttributeManagerTab extends TopLevelTab {

  public AttributeManagerTab(Mediator mediator) {
    super(mediator, new AttributeManagerCard(mediator), true);
  }

  /**
   * Called from the constructor of {@link TopLevelTab}, when {@link #card} is already set.
   */
  @Override
  protected void fillMainPanel(JScrollPane algoScrollPanel, JPanel nordPanel, JPanel botPanel) {
    // Only inherited state is used here, because fields of this class would not yet be initialized
    // while the superclass constructor runs.
    AttributeManagerCard managerCard = (AttributeManagerCard) card;
    JPanel cardArea = new JPanel(new BorderLayout());
    cardArea.add(nordPanel, BorderLayout.NORTH);
    cardArea.add(algoScrollPanel, BorderLayout.CENTER);
    cardArea.add(botPanel, BorderLayout.SOUTH);

    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(managerCard.getTopPanel(), BorderLayout.NORTH);
    mainPanel.add(managerCard.getLeftPanel(), BorderLayout.WEST);
    mainPanel.add(cardArea, BorderLayout.CENTER);
  }
}
