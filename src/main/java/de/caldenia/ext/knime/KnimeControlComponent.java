/*
 * Builds the KNIME console tab: a log display across the top row and, below it, buttons to toggle
 * the server, send the active network and empty the send queue. It owns its own KnimeConnection
 * and registers as that connection's state listener, so stateChanged refreshes the queue button
 * and the toggle after every connection event. The send button is enabled only while the mediator
 * has an active network, and it is updated on each network change event. createConnectionButton
 * must run before createFlushQueueButton, because the latter calls stateChanged, which reads the
 * toggle button.
 */
package de.caldenia.ext.knime;

import de.caldenia.base.Mediator;
import de.caldenia.base.NetworkChangeEvent;
import de.caldenia.base.NetworkChangeListener;
import de.caldenia.console.ConsoleDisplay;
import de.caldenia.console.LogDisplay;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class KnimeControlComponent implements ChangeListener {

  private static final Logger logger = Logger.getLogger(KnimeControlComponent.class);

  /**
   * Name passed to LogDisplay.getLogDisplay to get the display shown in this tab.
   */
  public static final String LOGGER_NAME = "knime";

  private final ConsoleDisplay m_display;
  private final JPanel m_component;
  private final KnimeConnection m_connection;

  private JToggleButton m_connectionButton;
  private JButton m_flushQueue;

  private JButton m_sendButton;

  public KnimeControlComponent(Mediator mediator) {
    // Each component creates its own connection, which stays unbound until a button starts it.
    m_connection = new KnimeConnection(mediator);
    m_display = LogDisplay.getLogDisplay(LOGGER_NAME).getDisplay();
    m_component = new JPanel();
    m_component.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 1;
    // The display spans all three button columns and takes all extra space, while the button row
    // below keeps weight 0.
    c.gridwidth = 3;
    c.fill = GridBagConstraints.BOTH;
    m_component.add(m_display.getComponent(), c);
    c.gridwidth = 1;
    c.weighty = 0;
    c.gridy++;
    c.weightx = 0;
    m_component.add(createConnectionButton(), c);
    c.gridx++;
    m_component.add(createSendButton(), c);
    c.weightx = 0;
    c.gridx++;
    m_component.add(createFlushQueueButton(), c);

    m_connection.addStateListener(this);
    // Sets the initial state; the network change listener below keeps it current.
    m_sendButton.setEnabled(Mediator.getInstance().getActiveNetwork() != null);
    
    Mediator.getInstance().addNetworkChangeListener(new NetworkChangeListener() {
      
      @Override
      public void onNetworkChangeEvent(NetworkChangeEvent e) {

        m_sendButton.setEnabled(Mediator.getInstance().getActiveNetwork() != null);
      }
    });
  }

  private Component createFlushQueueButton() {
    m_flushQueue = new JButton();
    // Sets the initial label and enabled state of the new button; m_connectionButton must already
    // exist at this point.
    stateChanged(new ChangeEvent(this));
    m_flushQueue.addActionListener(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent e) {
        m_connection.flushQueue();
      }
    });
    return m_flushQueue;
  }

  private JButton createSendButton() {
    m_sendButton = new JButton("send active network");
    m_sendButton.addActionListener(new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent arg0) {
        String additionalInfo = "";
        
        // A click on send starts the server first if it is not running.
        if (!m_connection.isConnected()){
          m_connection.connect();
        }
        
        // Sends only when the server is up and a network is open; otherwise the dialog names the
        // missing condition, checking for a missing network before a missing connection.
        if (m_connection.isConnected() && Mediator.getInstance().getActiveNetwork() != null){
          m_connection.sendGraph();
        }else{
          if (Mediator.getInstance().getActiveNetwork() == null){
            additionalInfo = "you don't have an open network that could be send.";
          }else if (!m_connection.isConnected()){
            additionalInfo = "please first establish a connection to KNIME using the KNIME button in the toolbar.";
          }
          
          JOptionPane.showMessageDialog(Mediator.getInstance().getWindow(), "<html>"
              + "to send networks to knime, make sure that" + "<ul>" + " <li>the connection is established (the KNIME-button in the toolbar)</li>"
                  +" <li>that you have a network loaded.</li></ul>"+ additionalInfo + "</html>");
        }
      }
    });
    return m_sendButton;
  }

  private JToggleButton createConnectionButton() {
    m_connectionButton = new JToggleButton("activate");
    m_connectionButton.setIcon(new ImageIcon(KnimeExtension.class.getResource("resources/img/knime_off.gif")));
    m_connectionButton.setSelectedIcon(new ImageIcon(KnimeExtension.class.getResource("resources/img/knime_on.gif")));
    m_connectionButton.setToolTipText("enable KNIME connection");
    m_connectionButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The branch follows the real connection state, not the toggle's selection, and the
        // selection is then reset from isConnected, so a failed connect leaves the toggle
        // unselected.
        if (m_connection.isConnected()) {
          logger.info("stopping KNIME server");
          m_connection.disconnect();
          m_connectionButton.setToolTipText("enable KNIME connection");
          m_connectionButton.setText("activate");
        } else {
          logger.info("starting KNIME server");
          m_connection.connect();
          m_connectionButton.setToolTipText("disable KNIME connection");
          m_connectionButton.setText("deactivate");
        }
        m_connectionButton.setSelected(m_connection.isConnected());
      }
    });
    return m_connectionButton;
  }

  public JComponent getComponent() {
    return m_component;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // Also called from the listener thread and from tasks; for example, 1 gives "empty queue (1
    // network)", 3 gives "empty queue (3 networks)", and 0 disables the button.
    int qLength = m_connection.getQueueLength();
    if (qLength > 0) {
      m_flushQueue.setText("empty queue (" + qLength + " network" + (qLength > 1 ? "s" : "") + ")");
    } else {
      m_flushQueue.setText("no networks in queue");
    }
    m_flushQueue.setEnabled(qLength > 0);
    // Keeps the toggle in step when the server stops on its own, such as when the listener loop
    // ends.
    m_connectionButton.setSelected(m_connection.isConnected());
  }
}
