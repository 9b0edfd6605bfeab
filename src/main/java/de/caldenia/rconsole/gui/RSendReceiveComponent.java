/*
 * Swing panel for moving networks between this program and an R session through Rserve, laid out
 * in three rows. The top row sends the active network to R under the name typed in the text field.
 * The second row loads a network that R holds, chosen from a combo box that updateNetworkList
 * fills. The bottom row has an LED that opens or closes the connection and a close button for
 * Rserve. Once observeGraphChanges(true) is called, changes of the active network move a rename
 * listener to that network's bundle and refresh the send row.
 */
package de.caldenia.rconsole.gui;

import de.caldenia.base.BundleNameChangeListener;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.base.NetworkChangeEvent;
import de.caldenia.base.NetworkChangeListener;
import de.caldenia.gui.dialogs.LedComponent;
import de.caldenia.gui.window.ViewModeHandler;
import de.caldenia.rconsole.RConnectionHandler;
import de.caldenia.rconsole.commands.CommandCallBack;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Visual component for controlling sending of networks to an existing R
 * session.
 * 
 */
public class RSendReceiveComponent extends JPanel {

	private static final Logger logger = Logger.getLogger(RSendReceiveComponent.class);
	final private JTextField m_rNameTextField;
	final private Mediator m_mediator = Mediator.getInstance();
	final private JButton m_sendNetButton; // button to send the active network to R
	/**
	 * These two buttons are static and are replaced by every new instance, so
	 * updateConnectionState always acts on the buttons of the panel built last.
	 */
	private static JButton m_closeButton; // button to shutdown Rserve
	private static LedComponent m_ledButton; // led button to create and close the
												// connection and to indicate its status
	
	public void updateSendButton(){
		// The send button and the name field are enabled only while there is an active network.
		// The field then shows the bundle's network name up to the first dot, so "graph.xml"
		// becomes "graph". Without a bundle, the field keeps its old text.
		Network n = m_mediator.getActiveNetwork();
		boolean hasNetwork = n!=null;
		m_sendNetButton.setEnabled(hasNetwork);

		m_rNameTextField.setEnabled(hasNetwork);

		if(hasNetwork){
			final NetworkBundle nb = m_mediator.getBundle(n);
			if (nb != null){
				String text = nb.getNetworkName();
				if (text.contains(".")) {
					text = text.substring(0,text.indexOf("."));
				}					
				m_rNameTextField.setText(text);
			}
		}
	}

	/**
	 * Forwards renames of the active network's bundle to networkNameChanged. m_netListener
	 * attaches it to the new bundle and detaches it from the old one.
	 */
	private final BundleNameChangeListener m_bundleListener = new BundleNameChangeListener() {

		@Override
		public void nameChanged(String newName) {
			networkNameChanged(newName);
		}
	};

	private final NetworkChangeListener m_netListener = new NetworkChangeListener() {

		@Override
		public void onNetworkChangeEvent(NetworkChangeEvent e) {
			Network network = m_mediator.getActiveNetwork();

			// Detaching from the old network's bundle first stops renames of a network that is no
			// longer active from overwriting the name field.
			NetworkBundle nb = m_mediator.getBundle(e.getOldNetwork());
			if (nb != null) {
				nb.removeBundleNameChangedListener(m_bundleListener);
			}

			if (network != null) {
				m_mediator.getBundle(network).addBundleNameChangeListener(
						m_bundleListener);
			}
			updateSendButton();
		}
	};
	private final DefaultComboBoxModel<String> m_networkComboboxModel;
	private final JButton m_loadNetworkButton;

	/**
	 * Update the status of the buttons on the GUI according to the connection
	 * status.
	 * 
	 */
	public static void updateConnectionState() {
		// Does nothing before a panel has been built, because the constructor creates both
		// buttons. The close button stays enabled while connected or while a process named Rserve
		// runs, so a server without a connection can still be shut down. Exceptions are printed
		// and leave the buttons as they were.
		if (null != m_ledButton) {
			try {
				m_ledButton.setValue(RConnectionHandler.isConnected());
				m_closeButton.setEnabled(RConnectionHandler.isConnected()
						|| RConnectionHandler
								.isProcessRunning("Rserve"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * Creates a new visual component for controlling sending of networks to an
	 * existing R session.
	 */
	public RSendReceiveComponent() {
		m_rNameTextField = new JTextField(10);
		m_sendNetButton = new JButton("send");
		m_sendNetButton.setToolTipText("send a command to R");
		m_closeButton = new JButton("close");
		m_closeButton.setToolTipText("shutdown of Rserve");
		m_ledButton = new LedComponent();
		m_ledButton.setToolTipText("create/close the connection to Rserve");

		// Starts disabled until updateSendButton, called further down, sets its real state from
		// the active network.
		m_sendNetButton.setEnabled(false);
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		//top row
		c.gridx=0;
		// gridy starts at 0 and is incremented before each row is added, so the three rows sit at
		// gridy 1, 2 and 3.
		c.gridy++;
		this.add(m_sendNetButton,c);
		c.gridx++;
		this.add(m_rNameTextField,c);
		m_sendNetButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					RConsole.getInstance().sendActiveNetworkToR(m_mediator, m_rNameTextField.getText());
				}
			});
		// Pressing Enter in the name field does the same as the send button, using the field text
		// as the name in R.
		m_rNameTextField.addKeyListener(new KeyAdapter() {
				
				@Override
				public void keyReleased(KeyEvent e) {
					if(e.getKeyCode()==KeyEvent.VK_ENTER){
						RConsole.getInstance().sendActiveNetworkToR(m_mediator, m_rNameTextField.getText());
					}
				}
			});
		//second row
		c.gridx=0;
		c.gridy++;
		m_loadNetworkButton = new JButton("load network");
		m_loadNetworkButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Uses the combo box's selected name. The button is enabled only after a
					// non-empty list was loaded, which also sets a selection. On success the
					// window switches to the analysis view; on failure nothing happens.
					RConsole.getInstance().loadSelectedNetworkFromR(m_mediator, m_networkComboboxModel.getSelectedItem().toString(),new CommandCallBack<String>() {
						
						@Override
						public void done() {
							Mediator.getInstance().getWindow().getViewModeHandler().setActiveMode(ViewModeHandler.ViewModeType.ANALYSIS);							
						}
						
						@Override
						public void failed() {
							
						}
					});
				}
			});
		// Stays disabled until updateNetworkList finds at least one network in R.
		m_loadNetworkButton.setEnabled(false);
		this.add(m_loadNetworkButton,c);
		c.gridx++;
		m_networkComboboxModel = new DefaultComboBoxModel<String>();
		this.add(new JComboBox(m_networkComboboxModel), c);
		updateSendButton();
		//row 3
		c.gridx=0;
		c.gridy++;
		this.add(m_ledButton, c);
		c.gridx++;
		this.add(m_closeButton, c);
		c.gridx++;
		// Sets the LED and the close button from the connection state at construction time.
		updateConnectionState();

		m_ledButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An LED that is on means connected, so a click shuts the connection with false.
				// The close button passes true instead. An LED that is off makes getRConnection
				// open a connection. Either way the buttons are refreshed afterwards.
				if (m_ledButton.getValue()) {
					RConnectionHandler
							.shutdownRConnection(false);
				} else {
					// create connection only if there is no active connection
					RConnectionHandler.getRConnection();
				}
				// update the GUI
				updateConnectionState();
			}
		});

		m_closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RConnectionHandler
						.shutdownRConnection(true);
				updateConnectionState();
			}
		});
	}

	/**
	 * Cuts the name at its first dot, as updateSendButton does. The call to updateSendButton then
	 * sets the text again from the active bundle's name.
	 */
	public void networkNameChanged(String newName) {
		String text = newName;
		if (text.contains(".")) {
			text = text.substring(0, text.indexOf("."));
		}
		m_rNameTextField.setText(text);
		updateSendButton();
	}

	/**
	 * With true, the panel listens for active-network changes; with false, it stops. Nothing in
	 * this class calls it, so the owner has to.
	 */
	public void observeGraphChanges(boolean start) {
		if (start) {
			m_mediator.addNetworkChangeListener(m_netListener);
		} else {
			m_mediator.removeNetworkChangeListener(m_netListener);
		}

	}

	public void updateNetworkList() {
		// Without a connection, the list is cleared and loading is disabled without contacting R.
		if(RConnectionHandler.isConnected()){
			RConsole.getInstance().getRNetworkList(m_mediator, new CommandCallBack<LinkedList<String>>() {

				@Override
				public void done() {
					String[] networks;
					//save old selected item to ensure that the combobox doesn't reset each time a network is deleted/added
					//this information is lost since the contents of the combobox are replaced with calls to addElement
					String oldSelected = (String) m_networkComboboxModel.getSelectedItem();
					// A null or empty result becomes an empty array, which takes the branch that
					// disables loading.
					if(returnObject!=null && returnObject.size()>0){
					networks = returnObject.toArray(new String[0]);
					}else{
						networks = new String[0];
					}
					
					m_networkComboboxModel.removeAllElements();
					if(networks.length>0){
						// Defaults to the first entry but keeps the old selection if it is still
						// listed. With old "b" and list [a, b, c], b stays selected; with old "d",
						// a is selected.
						String selectedItem = networks[0];
						for(String n : networks){
							if(n.equals(oldSelected)){
								selectedItem = n;
							}
							m_networkComboboxModel.addElement(n);
						}
						
						m_networkComboboxModel.setSelectedItem(selectedItem);
						m_loadNetworkButton.setEnabled(true);
					}else{
						m_loadNetworkButton.setEnabled(false);
					}
					
				}

				@Override
				public void failed() {
					// A failed listing also clears the list and disables loading, so stale names
					// cannot be loaded.
					m_networkComboboxModel.removeAllElements();
					m_loadNetworkButton.setEnabled(false);
					logger.error("network listing failed!");
				}
			});
		}else{
			m_networkComboboxModel.removeAllElements();
			m_loadNetworkButton.setEnabled(false);
		}
		
	}
}
