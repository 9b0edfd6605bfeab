package de.caldenia.gui.window;

import de.caldenia.base.Mediator;
import de.caldenia.collections.gui.NetworkCollectionDialog;
import de.caldenia.eventnet.EventnetConfigurationManager;
import de.caldenia.eventnet.gui.EventnetDialog;
import de.caldenia.gui.AbstractDialog;
import de.caldenia.gui.ConfigDialog;
import de.caldenia.gui.TemplatesDialog;
import de.caldenia.gui.dialogs.EdgeProperty;
import de.caldenia.gui.dialogs.NodeProperty;
import de.caldenia.gui.tabs.TopLevelDialog;
import de.caldenia.rSiena.gui.SienaDialog;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;

/**
 * this enum is used to register all dialogs with special functionality.
 * 
 */
public enum DialogType implements WindowListener {
	/** opens the node properties dialog */
	NODE_PROPERTIES,
	/** opens the edge properties dialog */
	EDGE_PROPERTIES,
	/** opens the configuration settings dialog */
	OPTIONS,
	/** opens the attribute manager for global attributes */
	ATTRIBUTE_MANAGER,
	/** open the network collection dialog */
	NETWORK_COLLECTIONS,
	/** opens the siena dialog */
	RSIENA,
	/** opens the eventnet dialog */
	EVENTNET,
	/** opens the node templates window */
	NODE_TEMPLATES,
	/** opens the edge templates window */
	EDGE_TEMPLATES;

	/**
	 * Returned directly, not copied, so every caller shares and can change this single map.
	 */
	private static final HashMap<DialogType, AbstractDialog> dialogMap = new HashMap<DialogType, AbstractDialog>();

	public static HashMap<DialogType, AbstractDialog> getOpenDialogMap() {
		return dialogMap;
	}

	/**
	 * Builds a new dialog on each call; every constant has a case, so null is reached only for a
	 * constant added without one.
	 */
	public AbstractDialog createDialog(CaldeniaWindow window) {
		Mediator med = window.getMediator();
		switch (this) {
		case NODE_PROPERTIES:
			return new NodeProperty(med);
		case EDGE_PROPERTIES:
			return new EdgeProperty(med);
		case OPTIONS:
			return new ConfigDialog(med);
		case NODE_TEMPLATES:
			return new TemplatesDialog("template.node", window, med.getTemplateManager());
		case EDGE_TEMPLATES:
			return new TemplatesDialog("template.edge", window, med.getTemplateManager());
		case ATTRIBUTE_MANAGER:
			final TopLevelDialog result = new TopLevelDialog("attributeManager", med, window.getAttributeManagerTabCard());
			return result;
		case NETWORK_COLLECTIONS:
			return new NetworkCollectionDialog(window);
		case RSIENA:
			return new SienaDialog(med);
		case EVENTNET:
			return new EventnetDialog(med, EventnetConfigurationManager.getInstance());
		default:
		}
		return null;
	}

	public boolean isOpen() {
		// True from creation until close, even while the dialog is hidden.
		return dialogInstance != null;
	}

	public AbstractDialog getDialog() {
		return dialogInstance;
	}

	/**
	 * Each constant is a singleton, so this holds at most one dialog per type for the whole
	 * program, shared by every window.
	 */
	private AbstractDialog dialogInstance = null;

	public void showDialog(CaldeniaWindow window) {
		// check if dialog is already created.
		// if not, create all standard stuff.
		if (dialogInstance == null) {
			// The listener is added only when the dialog is created, so each dialog gets it
			// exactly once.
			dialogInstance = createDialog(window);
			dialogInstance.addWindowListener(this);
		}
		// unconditionally show the dialog, since it might be invisible
		dialogInstance.setVisible(true);
		// also unconditionally focus it
		dialogInstance.requestFocus();
	}

	/**
	 * To be called by the dialogs when they are closed by the user.
	 * 
	 */
	public void dialogClosed() {
		// After this, or windowClosed, the next showDialog builds a fresh dialog instead of
		// reusing the old one.
		dialogInstance = null;
	}

	@Override
	public void windowActivated(WindowEvent we) {
		
	}

	@Override
	public void windowClosed(WindowEvent we) {
		dialogInstance = null;
	}

	@Override
	public void windowClosing(WindowEvent we) {
		
	}

	@Override
	public void windowDeactivated(WindowEvent we) {
		
	}

	@Override
	public void windowDeiconified(WindowEvent we) {
		
	}

	@Override
	public void windowIconified(WindowEvent we) {
		
	}

	@Override
	public void windowOpened(WindowEvent we) {
		
	}
}
