/*
 * Connects the macOS application menu and dock to the program through java.awt.Desktop and
 * Taskbar. It does nothing off macOS or where the platform lacks the feature. doTheWork only
 * installs handlers, and they look up the main window when they are triggered, so it can run
 * before any window exists.
 */
package de.caldenia.osxadapter;

import de.caldenia.base.Mediator;
import de.caldenia.gui.window.CaldeniaWindow;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.Taskbar;

/**
 * Hooks the program into the macOS application menu (About, Preferences, Quit) and sets the dock
 * icon. Off macOS it does nothing.
 */
public class MacOSXController {

	public MacOSXController() {
	}

	/**
	 * Routes the application menu's About, Preferences and Quit to the main window and the
	 * mediator.
	 */
	public void doTheWork(final Mediator mediator) throws Exception {
		if (!Mediator.isMacOS() || !Desktop.isDesktopSupported()) {
			return;
		}
		Desktop desktop = Desktop.getDesktop();
		// Each handler is set only when the platform supports its action, because Desktop throws
		// for an unsupported one.
		if (desktop.isSupported(Desktop.Action.APP_ABOUT)) {
			desktop.setAboutHandler(e -> {
				CaldeniaWindow window = mediator.getWindow();
				// The window is fetched when the event arrives and may be null; the menu item then
				// does nothing.
				if (window != null) {
					window.aboutCaldenia();
				}
			});
		}
		if (desktop.isSupported(Desktop.Action.APP_PREFERENCES)) {
			desktop.setPreferencesHandler(e -> {
				CaldeniaWindow window = mediator.getWindow();
				if (window != null) {
					window.showOptionsDialog();
				}
			});
		}
		if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
			desktop.setQuitHandler((e, response) -> {
				// exit() asks to save open networks; if the user cancels, the program keeps running.
				response.cancelQuit();
				mediator.exit();
			});
		}
	}

	public static void setDockIconImage(Image image) {
		// All three checks come first, because Taskbar.getTaskbar throws where no taskbar is
		// supported.
		if (Mediator.isMacOS() && Taskbar.isTaskbarSupported()
				&& Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
			Taskbar.getTaskbar().setIconImage(image);
		}
	}

}
