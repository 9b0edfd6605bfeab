package de.caldenia;

import de.caldenia.base.DefaultMediator;
import de.caldenia.base.Mediator;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.osxadapter.MacOSXController;

import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;

/**
 * caldenia main class, contains the main method which launches the caldenia
 * application.
 */
public final class caldenia {
	
	private static Logger logger = Logger.getLogger(caldenia.class);
	
	// required java version
	// if you change this, please check if you have to change the methods too
	private static final String JAVA_RUNTIME = "Java(TM) SE Runtime Environment";
	private static final String JAVA_MAJOR = "1";
	private static final String JAVA_MINOR = "7";
	private static final String JAVA_VERSION = "1.7";
	
	private static final String YOUR_JAVA_VERSION = "your java version ";
	private static final String IS_CRAP = "does not appear to be one that is known to run caldenia properly.<br>";
	private static final String YOU_HAVE_BEEN_WARNED = "<br><br>if you are sure you have the right java version or want to try anyway, please be warned.";
	
	/**
	 * While this stays true, main never calls checkVersion; set it to false to show the version
	 * dialog before launch.
	 */
	public static boolean SKIP_VERSION_CHECK = true; //set this to false to check the version

	private caldenia() {
	}

	public static void main(String[] args) {
		// The flag may appear anywhere in args. args is still passed unchanged to
		// Application.launch.
		if (Arrays.asList(args).contains("--bundledjdk")) {
			Mediator.setHasBundledJDK();
		}
		// Runs before Application.launch, so the Mac system properties are set before any window
		// is created.
		setMacProperties();	
		if(!SKIP_VERSION_CHECK) {
			checkVersion();
		}
		Application.launch(DefaultMediator.class, args);
	}
	
	private static void setMacProperties() {
			// checkForMacOS has to run before isMacOS is read.
			Mediator.checkForMacOS();
			if(Mediator.isMacOS()) {
					System.setProperty("com.apple.mrj.application.apple.menu.about.name","caldenia");
					System.setProperty("apple.laf.useScreenMenuBar","true");
				MacOSXController.setDockIconImage(new ImageIcon(CaldeniaWindow.class
						.getResource("/de/caldenia/gui/window/resources/img/CaldeniaPawBlue128.png"))
						.getImage());
			}
	}
	
	// MAJOR_VERSION[.MINOR_VERSION[.MAINTENANCE_RELEASE NUMBER]][_UPDATE_RELEASE NUMBER][-SPECIAL_VIEW_TYPE][-BUILD NUMBER]
	
	private static void checkVersion() {
		
		String version = System.getProperty("java.version");
		// For "1.8.0_45" this gives ["1", "8", "0_45"]. A version with no dot gives a single part,
		// so only the first check below can accept it.
		String[] versions = version.split("\\."); // split the tring into the parts that hopefully represent major and minor version
		boolean correctType = JAVA_RUNTIME.equals(System.getProperty("java.runtime.name")); // look for oracle java

		int major = 0;
		// Parts are compared as strings. Example: "8".compareTo("7") > 0, so 1.8 is accepted and
		// 1.6 is not.
		if (versions.length >= 1 && versions[0].compareTo(JAVA_MAJOR) > 0)	{	// version > 1.x
			major = 1;
		}
		if (versions.length >= 2 && versions[0].equals(JAVA_MAJOR) && versions[1].compareTo(JAVA_MINOR) >= 0) { // version >= 1.7
			major = 1;
		}
		
		// The dialog appears if the runtime name differs from JAVA_RUNTIME or the version is below
		// 1.7.
		if (!correctType || major == 0) {
			
			String[] options = new String[] { "start caldenia anyway", "quit (recommended)" }; // options for Optionpane
			
			String errormessage = new StringBuilder().append("<html>").
					append(YOUR_JAVA_VERSION).append("<i>").append(version).append("</i> ").
					append(IS_CRAP).
					append("please update java to at least version <i>").append(JAVA_VERSION).append("</i> from Oracle.").
					append(YOU_HAVE_BEEN_WARNED).toString();
			
			// if not oracle
			if (major != 0) {
				// Here major != 0, so the version passed and only the runtime name failed. The
				// message is replaced with one about the runtime.
				errormessage = "<html>your java version does not appear to be one that is known to run caldenia properly.<br>" +
						"we assume that it is not the runtime environment provided by Oracle.<br>" +
						"please be informed that caldenia has known issues running on other platforms.<br>" +
						"to run caldenia safely please use a runtime from Sun/Oracle or Apple (on Macintosh)."+
						YOU_HAVE_BEEN_WARNED;
			}
			
			// if it's a development build we make the caldenia open button the default one
			int defaultOption = 1;
			// Index into options: 1 preselects "quit", 0 preselects "start caldenia anyway".
			if (Mediator.DEVEL_MODE) {
				defaultOption = 0;
			}

			JOptionPane pane = new JOptionPane(errormessage, JOptionPane.ERROR_MESSAGE,JOptionPane.OK_CANCEL_OPTION, null, options,options[defaultOption]);  
			JDialog dialog = pane.createDialog("incompatible java version detected");
			// Any exception while setting the icon is swallowed, so the dialog still appears
			// without it.
			try {
			    dialog.setIconImage(new ImageIcon(CaldeniaWindow.class.getResource("/de/caldenia/gui/window/resources/img/CaldeniaPawBlue64.png")).getImage());
			} catch (Exception e) {
			}
			// The dialog from createDialog is modal, so this blocks until the user closes it.
			dialog.setVisible(true);
			
			// Every answer except options[0] exits, and so does closing the window, which leaves
			// the value null.
			if (pane.getValue()==null || !pane.getValue().equals(options[0])) {
				System.exit(0);
			}
		}
	}
}
