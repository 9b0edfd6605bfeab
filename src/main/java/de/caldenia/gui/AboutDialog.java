/*
 * Shows a non-modal about window built from a bundled HTML resource in a read-only text pane, with
 * a single close button that disposes it. When the bundled-JDK flag is set, the pane's stream
 * override reads the whole resource into memory, rewrites the markers and returns a new byte
 * stream in the same charset. Activated links either open the license dialog or go to the system
 * browser.
 */
package de.caldenia.gui;

import de.caldenia.base.Mediator;
import de.caldenia.util.Lang;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class AboutDialog extends JDialog {

	private static final long serialVersionUID = -7106107530589437702L;


	/**
	 * Text pane for the about page. When running with the bundled JDK, the
	 * markers {@code /javaBundleOpen/} and {@code /javaBundleClose/} in the
	 * loaded HTML are replaced by the HTML comment signs {@code <!--} and
	 * {@code -->} when the file is loaded.
	 */
	private static class AboutEditorPane extends JTextPane {

		private static final long serialVersionUID = -3988637505167506064L;

		@Override
		public InputStream getStream(URL url) throws IOException {
			InputStream stream = super.getStream(url);
			if (stream != null && Mediator.hasBundledJDK()) {
				// The charset client property decides how the bytes are decoded; when it is absent
				// the platform default charset is used, both here and when re-encoding.
				String charsetID = (String) getClientProperty("charset");
				int readBufferSize = 256 * 32;
				byte[] readBuffer = new byte[readBufferSize];
				// Starts at 8192 bytes, the same as the read buffer, and grows only when a read
				// would overflow it.
				byte[] content = new byte[readBufferSize];
				int offset = 0;
				int bytesRead;
				while ((bytesRead = stream.read(readBuffer)) >= 0) {
					// increase capacity of content if necessary
					if (bytesRead + offset > content.length) {
						// Example: with capacity 8192, offset 8000 and 500 new bytes, 8500 exceeds
						// 8192, so the new size is max(16384, 8500) = 16384; doubling keeps the
						// number of copies small.
						byte[] temp = new byte[Math.max(2 * content.length, offset + bytesRead)];
						System.arraycopy(content, 0, temp, 0, offset);
						content = temp;
					}
					System.arraycopy(readBuffer, 0, content, offset, bytesRead);
					offset += bytesRead;
				}
				// Only the first offset bytes hold data, so the unused tail of the buffer is not
				// decoded.
				String textContent = (charsetID != null) ? new String(content, 0, offset,
						charsetID) : new String(content, 0, offset);
				if (Mediator.hasBundledJDK()) {
					textContent = textContent.replace("/javaBundleClose/",
							"-->");
					textContent = textContent.replace("/javaBundleOpen/", "<!--");
				}

				// Re-encoding with the same charset lets the editor kit decode the rewritten text
				// the same way as the original.
				return new ByteArrayInputStream((charsetID != null) ? textContent
						.getBytes(charsetID) : textContent.getBytes()) {

					@Override
					public void close() throws IOException {
						try {
							super.close();
						} finally {
							// The original stream is fully read but still open, so closing the
							// returned stream closes it too, even if the first close throws.
							stream.close();
						}
					}
				};
			}
			// Without the bundled-JDK flag, or for a null stream, the original stream passes
			// through unchanged.
			return stream;
		}
	}

	public AboutDialog(Frame owner) {
		super(owner);
		setTitle(Lang.getString("help.about.name"));

		JPanel cp = new JPanel(new BorderLayout());
		setContentPane(cp);

		cp.add(createContent(), BorderLayout.CENTER);
		cp.add(createButtons(), BorderLayout.PAGE_END);
		cp.setBorder(AbstractDialog.getOuterBorder());

		setMinimumSize(new Dimension(300, 100));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(false);
		// Packing sizes the dialog from the text pane's 630x550 preferred size plus the button
		// row.
		pack();
	}
	
	private JComponent createContent() {
		JTextPane textPane = new AboutEditorPane();
		textPane.setEditable(false);
		textPane.setPreferredSize(new Dimension(630, 550));

		URL helpURL = AboutDialog.class
				.getResource("/de/caldenia/resources/text/about.html");
		try {
			textPane.setPage(helpURL);
		} catch (IOException e) {
			// On a read failure the pane stays empty and the dialog still opens.
			System.err.println("Attempted to read a bad URL: " + helpURL);
		}

		//change the background to the correct color
		textPane.setBackground(UIManager.getColor("Panel.background"));

		textPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent event) {
				if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// The description is the link's href text; only this exact value opens the
					// license dialog, owned by this dialog.
					if ("license information".equals(event.getDescription())) {
						new LicenseInformationDialog(AboutDialog.this).setVisible(true);
					} else {
						try {
							// Other links open in the desktop browser, and failures are only
							// printed.
							Desktop.getDesktop().browse(event.getURL().toURI());
						} catch (IOException e) {
							e.printStackTrace();
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		return textPane;
	}

	private JPanel createButtons() {
		JButton closeButton = new JButton(Lang.getString("button.close"));
		closeButton.setMnemonic(Lang.getString("button.close.mnemonic").charAt(0));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AboutDialog.this.dispose();
			}
		});
		// Making close the default button lets Enter dismiss the dialog.
		getRootPane().setDefaultButton(closeButton);

		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.LINE_AXIS));
		buttons.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
		// The glue pushes the close button to the right edge.
		buttons.add(Box.createHorizontalGlue());
		buttons.add(closeButton);

		return buttons;
	}
}
