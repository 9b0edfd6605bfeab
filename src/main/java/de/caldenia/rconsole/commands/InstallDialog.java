/*
 * Shows a modal dialog that installs comma-separated R packages into R's default library by
 * driving an interactive R process. Pressing the button starts a daemon thread running
 * startInstall. That method first creates the user library folder with a separate R run, then
 * starts an RProcess, asks R how many CRAN mirrors exist, picks one at random and sends an install
 * script that prints a completion marker. Once the marker appears, each package is checked through
 * installed.packages(). R's output and the sent commands appear in the embedded console, and
 * closing the window interrupts the worker and kills the R process.
 */
package de.caldenia.rconsole.commands;

import de.caldenia.console.ConsoleDisplay;
import de.caldenia.rconsole.RConnectionHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class InstallDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Printed by the R script's finally block; startInstall scans R's output for this exact text
	 * to know the install call has returned, so both places must use the same string.
	 */
	private static final String INSTALLATION_COMPLETED_MSG = "Installation script finished.";

	private final String library;

	private RProcess R;
	private Thread installThread;

	private GridBagConstraints gbc;

	private ConsoleDisplay console;
	private JLabel lExplanation;
	private JLabel lBusy;
	private JLabel lNone;
	private JButton bInstall;

	public InstallDialog(Window parent, String library) {
		super(parent, ModalityType.APPLICATION_MODAL);
		this.library = library;
		initComponents();
		initLayout();
		setTitle("Install R packages: " + library);
		pack();
		setLocationRelativeTo(parent);
		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				if (installThread != null && installThread.isAlive()) {
					installThread.interrupt();
				}
				if (R != null) {
					R.destroy();
				}
				super.windowClosing(e);
			}
		});
		setResizable(false);
		// The dialog is application-modal, so this call blocks until the dialog is closed and the
		// constructor returns only after the user is done.
		setVisible(true);
	}

	private void initComponents() {
		lExplanation = new JLabel("<html>Caldenia will try to install the libraries \"" + library
				+ "\", which are required for the interaction with R.<br />" + "Please start the installation with the "
				+ "\"Start Installation\" button below and close this dialog when the installation is finished.<br>If you don't want to install, close this dialog.</html>");
		lExplanation.setPreferredSize(new Dimension(400, 100));

		bInstall = new JButton("Start Installation");
		bInstall.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A second click while an install is still running is ignored, so only one worker
				// uses R and installThread at a time.
				if (installThread != null && installThread.isAlive()) {
					return;
				}
				installThread = new Thread("R libraries installation daemon") {
					@Override
					public void run() {
						startInstall();
					}
				};
				// Daemon, so a running install does not keep the JVM alive.
				installThread.setDaemon(true);
				installThread.start();
			}
		});

		console = new ConsoleDisplay();
		console.getComponent().setPreferredSize(new Dimension(400, 300));
		console.registerTextColor("out", Color.blue);
		console.registerTextColor("in", Color.black);
		console.registerTextColor("info", Color.green.darker());
		console.registerTextColor("err", Color.red);

		lBusy = new JLabel(new ImageIcon(InstallDialog.class.getResource("/de/caldenia/resources/images/ajax-loader.gif")));
		// The spinner starts hidden while lNone fills the same grid cell; swapBusy shows exactly
		// one of the two.
		lBusy.setVisible(false);
		lNone = new JLabel("");
	}

	private void initLayout() {
		setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.weightx = 1;
		gbc.weighty = 1;

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		add(lExplanation, gbc);
		gbc.gridy++;
		add(console.getComponent(), gbc);

		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.gridx = 0;
		add(new JLabel(""), gbc);

		gbc.gridx = 0;
		gbc.gridy++;
		// lNone and lBusy share this cell and only one of them is visible at a time.
		add(lNone, gbc);
		add(lBusy, gbc);

		// The button sits in the column right of the busy indicator with no horizontal weight, so
		// it keeps its preferred width; weightx and gridx are restored afterwards.
		gbc.gridx++;
		gbc.weightx = 0;
		add(bInstall, gbc);
		gbc.weightx = 1;
		gbc.gridx--;
	}

	/**
	 * Toggles instead of setting values, so calls must come in pairs: startInstall calls it once
	 * at the start and once in finally. The change is posted to the event thread because the
	 * caller is the install thread.
	 */
	private void swapBusy() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				bInstall.setEnabled(!bInstall.isEnabled());
				lBusy.setVisible(!lBusy.isVisible());
				lNone.setVisible(!lNone.isVisible());
			}
		});
	}

	private void startInstall() {
		try {
			swapBusy();

			String cmd = RConnectionHandler.getRCMD(false);
			// Creates the folder named by R_LIBS_USER, and waitFor ensures this separate R run has
			// ended before the interactive process starts.
			cmd += " --slave -e \"dir.create(Sys.getenv('R_LIBS_USER'), recursive = TRUE, showWarnings=FALSE);\"";
			console.writeLine("Executing command: " + cmd, "info");
			Runtime.getRuntime().exec(cmd).waitFor();
			R = new RProcess(console);
			int mirrorsCount = numMirrors(R);

			console.writeLine("Attempting installation of " + library + " to R default library path...", "info");
			install(R, mirrorsCount);

			RProcess.StreamWrapper in = R.getInputStreamWrapper();
			boolean inIsAlive = true;
			boolean befin = inIsAlive;
			// Polls in one-second steps until the marker appears. befin holds the liveness seen on
			// the previous pass, so after the reader thread dies the loop runs one more pass and
			// then stops even if the marker never came.
			while (befin && !in.getBuffer().toString().contains(INSTALLATION_COMPLETED_MSG)) {
				in.join(1000);
				befin = inIsAlive;
				inIsAlive = in.readerDaemonAlive();
			}

			boolean error = false;
			String[] libs = library.split(",");
			for (String lib : libs) {
				// For each name, R answers with a logical result; if no installed package matches,
				// the output holds no TRUE and that package counts as failed.
				String buffer = "grep(\"" + lib + "\", installed.packages()[,1]) > 0";
				console.writeLine("Checking whether library '" + lib + "' has been installed.", "out");
				// Cleared before sending, so only the answer to this query is examined and not
				// earlier install output.
				in.clearBuffer();
				R.getWriter().writeLine(buffer);

				inIsAlive = true;
				befin = inIsAlive;
				// Waits until any output arrives, or until one pass after the reader thread was
				// found dead.
				while (befin && in.isBufferEmpty()) {
					in.join(1000);
					befin = inIsAlive;
					inIsAlive = in.readerDaemonAlive();
				}

				if (in.getBuffer().toString().contains("TRUE")) {
					console.writeLine("Installation of '" + lib + "' succeeded", "out");
					continue;
				}

				error = true;
				console.writeLine("Installation of '" + lib + "' failed" + ((!inIsAlive) ? ": reader daemon died" : ""), "out");
			}

			if (error) {
				// The listener starts a new worker on every click, so this label invites running
				// the whole install again.
				bInstall.setText("Retry installation");
			}
		} catch (InterruptedException e) {
			// the installation daemon was interrupted.. exit the daemon
			console.writeLine("Installation interrupted", "err");
		} catch (Exception e) {
			// something went wrong executing the script/command... tell user
			console.writeLine(e.getMessage(), "err");
		} finally {
			// Runs on every path, including interruption, so the button and spinner return to
			// their idle state and R is killed.
			swapBusy();
			if (R != null) {
				R.destroy();
			}
		}

	}

	private int numMirrors(RProcess R) throws IOException, InterruptedException {
		RProcess.StreamWrapper in = R.getInputStreamWrapper();
		RProcess.RWriter out = R.getWriter();

		console.writeLine("Fetching mirrors...", "info");

		in.clearBuffer();
		out.writeLine("nrow(getCRANmirrors());");
		boolean inIsAlive = true;
		boolean befin = inIsAlive;
		while (befin && in.isBufferEmpty()) {
			in.join(1000);
			befin = inIsAlive;
			inIsAlive = in.readerDaemonAlive();
		}

		if (in.isBufferEmpty()) {
			throw new IOException("failed to read CRAN mirror information from R");
		}
		// For R output such as "[1] 95", splitting on spaces puts "95" at index 1 and parseInt
		// yields 95; any other shape throws here and ends the install through startInstall's
		// catch.
		int mirrorCount = Integer.parseInt(in.getBuffer().toString().split(" ")[1].trim());
		in.clearBuffer();
		return mirrorCount;
	}

	private void install(RProcess R, int mirrorCount) {
		RProcess.RWriter out = R.getWriter();

		// nextInt(n) + 1 gives 1 to n, matching R's one-based mirror index; with 95 mirrors the
		// choice ranges from 1 to 95. A count of 0 makes nextInt throw.
		int mirrorNumber = new Random().nextInt(mirrorCount) + 1;
		console.writeLine("Selecting mirror " + mirrorNumber + "...", "info");
		out.writeLine("chooseCRANmirror(ind=" + mirrorNumber + ");");

		String buffer = "tryCatch({";
		// The comma list becomes an R vector; "Rserve,igraph" turns into c('Rserve','igraph').
		buffer += "install.packages(c('" + library.replaceAll(",", "','") + "')";
		buffer += ");},";
		// The finally clause prints the marker even when install.packages raises an error, so the
		// wait loop in startInstall ends either way.
		buffer += "finally={";
		buffer += "print('" + INSTALLATION_COMPLETED_MSG + "');";
		buffer += "});";
		out.writeLine(buffer);
	}

	public static void main(String[] args) {
		// Opens the dialog without a parent for the packages Rserve and igraph.
		new InstallDialog(null, "Rserve,igraph");
	}

}
