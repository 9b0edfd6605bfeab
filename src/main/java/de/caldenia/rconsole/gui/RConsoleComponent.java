/*
 * Assembles the R console panel: a display of the shared ALL console on top, an input row with a
 * prompt and an RInputConsole below it, and an RSendReceiveComponent at the bottom. The network
 * list in that bottom component is refreshed after each command RConsole reports, after an R
 * reconnection and when the panel is activated. Everything is built in the constructor, so the
 * other methods rely on the fields createPanel sets.
 */
package de.caldenia.rconsole.gui;

import de.caldenia.base.Mediator;
import de.caldenia.rconsole.RConnectionHandler;
import de.caldenia.rconsole.RReconnectionListener;
import de.caldenia.rconsole.generalConsole.Console;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;

public class RConsoleComponent implements RReconnectionListener {

  static final Color USER_INPUT_COLOR = Color.BLACK;

  private JPanel m_basePanel;

  private JComponent m_inputComponent;
  private JComponent m_console;

  public RConsoleComponent(final Mediator mediator) {

    createPanel(mediator);
  }

  public void commandExecuted() {
    m_sendReceiveNetworks.updateNetworkList();
  }

  private RSendReceiveComponent m_sendReceiveNetworks;

  /**
   * {@inheritDoc}
   */
  @Override
  public void reconnectionEvent() {
    m_sendReceiveNetworks.updateNetworkList();
  }

  private void createPanel(final Mediator mediator) {
    m_basePanel = new JPanel();
    m_basePanel.setLayout(new GridBagLayout());

    final JLabel prompt = new JLabel(" >  ");
    prompt.setBackground(Color.white);
    prompt.setOpaque(true);
    prompt.setForeground(USER_INPUT_COLOR);
    prompt.setBackground(Color.WHITE);

    final RInputConsole rInputConsole = new RInputConsole(mediator);
    // Each call attaches a new display to the ALL console, so it shows every line written to that
    // console from now on, in styles registered before or after.
    m_console = Console.getConsoleInstance(Console.ConsoleType.ALL).createDisplay().getComponent();
    m_console.setBorder(createComponentBorder());

    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = 1;

    // Only the console row gets vertical weight, so it takes all extra height while the input and
    // network rows keep their preferred height.
    constraints.weighty = 1;
    m_basePanel.add(m_console, constraints);

    final JPanel inputPanel = new JPanel(new BorderLayout());
    inputPanel.add(prompt, BorderLayout.WEST);

    m_inputComponent = rInputConsole.getComponent();
    inputPanel.add(m_inputComponent, BorderLayout.CENTER);

    inputPanel.setBorder(createComponentBorder());

    constraints.gridy++;
    constraints.weighty = 0;
    constraints.gridx = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    m_basePanel.add(inputPanel, constraints);

    constraints.gridy++;
    m_sendReceiveNetworks = new RSendReceiveComponent();
    m_basePanel.add(m_sendReceiveNetworks, constraints);

    // Registered with the RConsole singleton, so commands run from the input line or from other
    // sources both refresh the network list.
    RConsole.getInstance().addCommandListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        m_sendReceiveNetworks.updateNetworkList();
      }
    });

    RConnectionHandler.addReconnectionListener(this);

  }

  /**
   * Puts 4 pixels of empty space left and right outside a lowered bevel.
   */
  private final static CompoundBorder createComponentBorder() {
    return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4), BorderFactory
        .createBevelBorder(BevelBorder.LOWERED));
  }

  public JPanel getConsolePanel() {
    return m_basePanel;
  }

  public void setInputFocus() {
    m_inputComponent.requestFocus();
  }

  /**
   * @param active
   */
  public void activate(final boolean active) {
    // Graph observation follows the flag; only on activation are the list and send button
    // refreshed and the input focused.
    m_sendReceiveNetworks.observeGraphChanges(active);
    if (active) {
    	m_sendReceiveNetworks.updateNetworkList();
    	m_sendReceiveNetworks.updateSendButton();
      m_sendReceiveNetworks.observeGraphChanges(active);
      setInputFocus();
    }
  }

}
