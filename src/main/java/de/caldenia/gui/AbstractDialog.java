package de.caldenia.gui;

import de.caldenia.base.Mediator;
import de.caldenia.base.OperatingSystem;
import de.caldenia.gui.window.InputBlockingManager;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.util.ConfigurationHolder;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Lang;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.NumberFormatter;

import org.apache.commons.configuration2.Configuration;
import org.apache.log4j.Logger;

/**
 * Base class for all dialogs. Holds common methods and functions used all
 * dialogs. If you implement a new dialog, you should extend this class.
 * <p>
 * A dialog is divided in at least two parts: the main dialog component,
 * containing all buttons, text fields, tables, etc. changeable by the user and
 * the button component, holding actions to apply, reset and close the dialog.
 * You must implement the methods {@link #createDialogComponent()} and
 * {@link #createButtonComponent()} which will be called in this order by
 * {@link #initDialog()}.
 */
public abstract class AbstractDialog extends JDialog implements
		ConfigurationHolder {

	private static final long serialVersionUID = -8059826132727163034L;

	private static final Logger logger = Logger
			.getLogger(AbstractDialog.class);

	/**
	 * smallest selectable font size
	 */
	private static final int MIN_FONT_SIZE = 8;

	/**
	 * largest selectable font size
	 */
	private static final int MAX_FONT_SIZE = 100;

	/**
	 * default size of all ui texts
	 */
	public static final int DEFAULT_FONT_SIZE = 12;

	/**
	 * the spacing between buttons on a button panel
	 */
	public static int BUTTON_SPACING = 5;
	
	/**
	 * the number of columns in all properties text fields
	 */
	public static final int TEXT_FIELD_COLUMNS = 10;
	
	/**
	 * a dummy text field that is used as a reference for size calculation.
	 */
	private static final JTextField dummyTextField = new JTextField(TEXT_FIELD_COLUMNS);

	//buttons
	/**
	 * used as flag for button creation
	 */
	public static final int BUTTON_APPLY = 1;
	/**
	 * used as flag for button creation
	 */
	public static final int BUTTON_RESET = 2;
	/**
	 * used as flag for button creation
	 */
	public static final int BUTTON_TEMPLATE = 4;
	/**
	 * used as flag for button creation
	 */
	public static final int BUTTON_CLOSE = 8;
	/**
	 * used as array index for buttons.
	 */
	public static final int APPLY_BUTTON = 0;
	/**
	 * used as array index for buttons.
	 */
	public static final int CANCEL_BUTTON = 1;
	/**
	 * just the very common case of apply, reset and close button
	 */
	public static final int BUTTONS_GENERAL = BUTTON_APPLY | BUTTON_RESET | BUTTON_CLOSE;
	/**
	 * all properties dialog buttons are the same: apply, reset, template, close.
	 */
	public static final int BUTTONS_PROPERTIES = BUTTONS_GENERAL | BUTTON_TEMPLATE;
	
	/**
	 * Each of these buttons is assigned only by createButtonPane when its flag is set, and stays
	 * null otherwise.
	 */
	protected JButton applyButton;
	protected JButton templateButton;
	protected JButton resetButton;
	protected JButton closeButton;
	protected JPanel mainPanel;
	/**
	 * to add the main components of the dialog
	 */
	protected JComponent dialogComponent;
	/**
	 * to add all component to the defined buttons
	 */
	protected JComponent buttonComponent;
	
	/**
	 * defines the part of the configuration file which stores the values related to this dialog
	 */
	protected String dialogKey;
	/**
	 * the mediator is the controller of the application which communicates with concerning classes using standard methods
	 */
	protected final Mediator m_mediator;
	
	private final InputBlockingManager.InputBlocker indicator;
	
	/**
	 * Returns a default slider which can be used to specify the font size.
	 * 
	 * @return the font size slider
	 */
	public static JSlider getFontSizeSlider() {
		return new JSlider(SwingConstants.HORIZONTAL, MIN_FONT_SIZE, MAX_FONT_SIZE, DEFAULT_FONT_SIZE);
	}

	/**
	 * Returns a default text field which can be used to specify the font size.
	 * 
	 * @return the font size text field
	 */
	public static JFormattedTextField getFontSizeTextField() {
		NumberFormatter f1 = new NumberFormatter(NumberFormat
				.getIntegerInstance());
		f1.setMinimum(MIN_FONT_SIZE);
		f1.setMaximum(MAX_FONT_SIZE);
		JFormattedTextField textField = new JFormattedTextField(f1);
		// The start value equals DEFAULT_FONT_SIZE and lies within the formatter's range of 8 to
		// 100.
		textField.setValue(new Integer(12));
		textField.setColumns(5);
		return textField;
	}

	/**
	 * @return the small empty border with the default width of 2px
	 */
	public static Border getSmallEmptyBorder() {
		return BorderFactory.createEmptyBorder(2, 2, 2, 2);
	}

	/**
	 * @return the medium empty border with the default width of 5px
	 */
	public static Border getMediumEmptyBorder() {
		return BorderFactory.createEmptyBorder(5, 5, 5, 5);
	}

	/**
	 * @return the default size for outer panels. use e.g. for applying it on
	 *         dialog main components.
	 */
	public static Border getOuterBorder() {
		return BorderFactory.createEmptyBorder(8, 8, 8, 8);
	}
	
	/**
	 * Returns the preferred size of the dummyTextField.
	 * This is used e.g. to calculate the size of comboboxes to be the same size as textfields
	 * @return the size of the dummyTextField
	 */
	public static Dimension getPreferredItemSize() {
		return dummyTextField.getPreferredSize();
	}
	
	public static String[] getEdgeShapeTexts() {
		return Lang.getStrings(new String[] {
				"property.edgeShape.polyLine",
				"property.edgeShape.arc",
				"property.edgeShape.bezier",
				"property.edgeShape.spline",
				"property.edgeShape.circle"
		});
	}
	
	public static String[] getConfirmationTexts() {
		return Lang.getStrings(new String[] {
				"property.confirmation.confirmed",
				"property.confirmation.receiver",
				"property.confirmation.sender"
		});
	}
	
	public static String[] getDirectionTexts() {
		return Lang.getStrings(new String[] {
				"property.direction.directed",
				"property.direction.undirected"
		});
	}
	
	/**
	 * Creates a panel that contains the given Apply and Reset buttons, each
	 * only if not null, and sets their texts and mnemonics.
	 * 
	 * @param applyButton
	 *            the apply button or null
	 * @param resetButton
	 *            the reset button or null
	 * @param legend
	 *            a label placed after the buttons at the end of the panel, or null
	 * @return the panel
	 */
	public static JPanel createApplyResetPanel(JButton applyButton,
			JButton resetButton, JLabel legend) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));

		if (applyButton != null) {
			applyButton.setText(Lang.getString("button.apply"));
			applyButton.setMnemonic(Lang.getString("button.apply.mnemonic").charAt(0));
		}
		if (resetButton != null) {
			resetButton.setText(Lang.getString("button.reset"));
			resetButton.setMnemonic(Lang.getString("button.reset.mnemonic").charAt(0));
		}

		if (applyButton != null) {
			panel.add(applyButton);
		}
		if (resetButton != null) {
			panel.add(Box.createHorizontalStrut(BUTTON_SPACING));
			panel.add(resetButton);
		}

		if (legend != null) {
			panel.add(Box.createGlue());
			panel.add(legend);
		}

		return panel;
	}

	/**
	 * Creates a new dialog owned by the window of the current mediator.
	 * 
	 * @param dialogKey
	 *            the configuration key of this dialog
	 * @param owner
	 *            not used
	 */
	@Deprecated
	public AbstractDialog(String dialogKey, Frame owner) {
		// The owner argument is ignored; the dialog is always owned by the window of the singleton
		// mediator.
		this(dialogKey, Mediator.getInstance().getWindow());
	}
	
	@Deprecated
	public AbstractDialog(String dialogKey, CaldeniaWindow owner) {
		// The title is looked up under the key dialogKey + ".name".
		this(dialogKey, Lang.getString(dialogKey + ".name"), owner);
	}

	public AbstractDialog(String dialogKey, String title, CaldeniaWindow owner) {
		this(dialogKey, title, owner.getMediator());
	}
	
	public AbstractDialog(String dialogKey, String title, Mediator m_mediator) {
		super(m_mediator.getWindow(), title);
		this.dialogKey = dialogKey;
		this.m_mediator = m_mediator;
		// The blocker is registered once per dialog here and released only in dispose, so every
		// dialog must be disposed to release it.
		indicator = this.m_mediator.getWindow().getInputBlockingFactory().registerInputBlocker(this);		
	}

	/**
	 * Ensures, that the current position of this dialog is on one of the
	 * available screens. Otherwise the dialog is located at the position of the
	 * main window. Can for example be used to reset changes of the screen
	 * configuration. This method has to be called <b>after</b> setting the
	 * location (before {@code setVisible(true)}), e.g. by using
	 * {@link #retrieveConfiguration(Configuration)}.
	 * 
	 */
	@SuppressWarnings("javadoc")
	public void adjustToScreenSize() {
		ConfigurationManager.getApplicationConfig();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = ge.getScreenDevices();
		boolean onScreen = false;
		for (GraphicsDevice device : devices) {
			// Only the top-left corner is tested. A dialog that lies mostly off screen still
			// counts as on screen when its corner is visible.
			if (contains(device.getDefaultConfiguration().getBounds(), getX(), getY())) {
				onScreen = true;
				break;
			}
		}
		if (!onScreen) {
			// The fallback is the main window's top-left corner, not its center.
			Point p = m_mediator.getWindow().getLocation();
			setLocation(p.x, p.y);
		}
	}

	private boolean contains(Rectangle rect, int x, int y) {
		// Unlike Rectangle.contains, this test includes the right and bottom edges. With x=0 and
		// width=1920, a point at x=1920 counts as inside.
		return x >= rect.x && y >= rect.y && x <= rect.x + rect.width && y <= rect.y+rect.height;
	}

	/**
	 * Create and return the main dialog component (in constrast to the button
	 * component). You must set all necessary attributes to this component. It's
	 * not necessary to create an action listener for this component - you should
	 * just create the components. All action listeners should be created in
	 * {@link #createButtonComponent()}.
	 * 
	 * @return the main dialog component
	 */
	protected abstract JComponent createDialogComponent();

	/**
	 * Create and return the button component. In most cases you can use
	 * {@link #createButtonPane(int)} to create apply, reset and close buttons
	 * with associated action listeners. These buttons are commonly used.
	 * 
	 * @return the button component
	 */
	protected abstract JComponent createButtonComponent();

	/**
	 * Inits the dialog. First, both dialog components are created and added
	 * to the main panel. Then the configuration is read, the minimum size is
	 * set and finally {@link #adjustToScreenSize()} ensures that the dialog
	 * is located on a visible screen.
	 * 
	 * @see #retrieveConfiguration(Configuration)
	 * @see #adjustToScreenSize()
	 */
	protected void initDialog() {
		mainPanel = new JPanel(new BorderLayout());
		dialogComponent = createDialogComponent();
		// The dialog component is created and stored in dialogComponent before
		// createButtonComponent runs. Button listeners built there can therefore refer to it.
		buttonComponent = createButtonComponent();
		mainPanel.add(dialogComponent, BorderLayout.CENTER);
		mainPanel.add(buttonComponent, BorderLayout.PAGE_END);
		setContentPane(mainPanel);

		// The configuration is read only after the content pane is set. Its default width and
		// height come from getPreferredSize, which needs the components to be in place.
		retrieveConfiguration(ConfigurationManager.getConfig());

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Dimension min = mainPanel.getMinimumSize();
		// The padding adds room around the panel's own minimum. For example, a 300x200 panel gives
		// a dialog minimum of 320x270.
		min.width += 20;
		min.height += 70;
		setMinimumSize(min);

		// This must come after retrieveConfiguration, which is what sets the location being
		// checked.
		adjustToScreenSize();
	}

	@Override
	public void dispose() {
		// Each dispose releases the input blocker registered in the constructor and saves the
		// geometry, whether it was triggered by the close button, doClose or the window's close
		// box.
		m_mediator.getWindow().getInputBlockingFactory().disposeInputBlocker(indicator);
		storeConfiguration(ConfigurationManager.getConfig());
		super.dispose();
	}
	
	/**
	 * Restores the initial (min. position, size, ...) related attributes
	 * related to this dialog. You can override this method in order to add some
	 * special attributes (e.g. enabled types in layer dialog). You must call
	 * the super-method to restore the basic configuration, too.
	 * 
	 * @param config
	 */
	@Override
	public void retrieveConfiguration(Configuration config) {
		int left = config.getInt(dialogKey + ".left", 200);
		int top = config.getInt(dialogKey + ".top", 200);
		// The default width is the preferred width plus 12 on Windows, capped at 785. A preferred
		// width of 500 gives 512 on Windows and 500 elsewhere; a preferred width of 900 gives 785.
		// The default height is capped at 570. The defaults apply only when no value is stored
		// under the key.
		int width = config.getInt(dialogKey + ".width", Math.min(getPreferredSize().width + (Mediator.whichOS() == OperatingSystem.WINDOWS ? 12 : 0), 785));
		int height = config.getInt(dialogKey + ".height", Math.min(getPreferredSize().height, 570));
		// A dialog that is already showing is never moved or resized, so reading the configuration
		// again cannot make a visible dialog jump.
		if (!isVisible()) {
			setLocation(left, top);
			setSize(width, height);
		}
	}

	public void centerToMainWindow(boolean usePreferredSize) {
		Dimension size = usePreferredSize ? getPreferredSize() : getSize();
		Rectangle mainRect = m_mediator.getWindow().getBounds();
		// Example: with the main window at x=100 and width 1000, a dialog 400 wide is placed at
		// 100+500-200=400. A dialog wider than the main window ends up left of the main window's
		// x.
		setLocation(mainRect.x + mainRect.width / 2 - size.width / 2,
				mainRect.y + mainRect.height / 2 - size.height / 2);
		// The size is set only in preferred-size mode; otherwise the current size is kept.
		if (usePreferredSize) {
			setSize(size.width, size.height);
		}
	}

	/**
	 * Stores the location and size of this dialog.
	 * 
	 * @param config
	 * @see #retrieveConfiguration(Configuration)
	 */
	@Override
	public void storeConfiguration(Configuration config) {
		config.setProperty(dialogKey + ".left", Integer.valueOf(getX()));
		config.setProperty(dialogKey + ".top", Integer.valueOf(getY()));
		config.setProperty(dialogKey + ".width", Integer.valueOf(getSize().width));
		config.setProperty(dialogKey + ".height", Integer.valueOf(getSize().height));
	}

	protected JComponent getMainPane() {
		return mainPanel;
	}

	/**
	 * Creates and returns a button pane which is appropriate for the given
	 * buttons.
	 * 
	 * @param buttons
	 *            the bitwise OR combination of those buttons which should be
	 *            created
	 * @see #BUTTON_APPLY
	 * @see #BUTTON_CLOSE
	 * @see #BUTTON_RESET
	 * @see #BUTTON_TEMPLATE
	 * @return the button pane
	 */
	protected JPanel createButtonPane(int buttons) {
		return createButtonPane(buttons, createEmptyButtonPane());
	}
	
	protected JPanel createEmptyButtonPane() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
		return panel;
	}
	
	protected JPanel createButtonPane(int buttons, JPanel panel) {
		List<JButton> buttonList = new LinkedList<JButton>();

		if ((buttons & BUTTON_APPLY) != 0) {
			applyButton = new JButton(Lang.getString("button.apply"));
			applyButton.setMnemonic(Lang.getString("button.apply.mnemonic").charAt(0));
			applyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					doApply();
				}
			});
			buttonList.add(applyButton);
			// When an apply button exists it becomes the default button, so Enter runs doApply.
			getRootPane().setDefaultButton(applyButton);
		}

		// The buttons always appear in the order apply, template, reset, close, whatever order the
		// flags were combined in.
		if ((buttons & BUTTON_TEMPLATE) != 0) {
			templateButton = new JButton(
					Lang.getString("button.createTemplate"));
			templateButton.setMnemonic(Lang.getString("button.createTemplate.mnemonic").charAt(0));
			templateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					doCreateTemplate();
				}
			});
			buttonList.add(templateButton);
		}

		if ((buttons & BUTTON_RESET) != 0) {
			resetButton = new JButton(Lang.getString("button.reset"));
			resetButton.setMnemonic(Lang.getString("button.reset.mnemonic").charAt(0));
			resetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doReset();
				}
			});
			buttonList.add(resetButton);
		}

		if ((buttons & BUTTON_CLOSE) != 0) {
			closeButton = new JButton(Lang.getString("button.close"));
			closeButton.setMnemonic(Lang.getString("button.close.mnemonic").charAt(0));
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doClose();
				}
			});
			buttonList.add(closeButton);
		}

		// the last button is pushed to the right by a glue
		int i = 0;
		// A strut separates each pair of buttons, and a glue goes right before the last one.
		// BUTTONS_GENERAL therefore gives Apply, strut, Reset, strut, glue, Close. A single button
		// is preceded only by the glue and so sits at the right. A flag value of 0 adds nothing
		// and returns the panel empty.
		for (JButton button : buttonList) {
			if (i != 0) {
				panel.add(Box.createHorizontalStrut(BUTTON_SPACING));
			}
			if (i == buttonList.size() - 1) {
				panel.add(Box.createGlue());
			}
			panel.add(button);
			i++;
		}
		
		return panel;
	}

	/**
	 * closes the dialog.
	 * default: dispose the dialog
	 */
	protected void doClose() {
		dispose();
	}

	/**
	 * Writes the set values of this dialog to a template. Not supported by default.
	 * @throws UnsupportedOperationException
	 */
	protected void doCreateTemplate() {
		// BUTTONS_PROPERTIES includes the template button, so a subclass that uses it must
		// override this method, or clicking the button throws.
		throw new UnsupportedOperationException("Method createTemplate not implemented.");
	}

	/**
	 * applies changes but does not close the dialog
	 */
	protected abstract void doApply();

	/**
	 * clears values and resets them to their original state.
	 */
	protected abstract void doReset();
}
