/*
 * Loads the in-tree format factories by reflection and sorts them into readers, savers (factories
 * that both read and write) and exporters (all writers). getFileChooser builds one filter per
 * factory and records each filter's factory in filterFactories, which is consulted later to find
 * the format the user chose. Reading and writing either run directly (read, write) or as Task
 * objects: prepare asks for the file and options, the background step does the I/O, and done hands
 * the network to the mediator or reports the outcome. The last directory of each operation is kept
 * here and written to the configuration.
 */
package de.caldenia.gui;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.gui.util.filechooser.FileChooser;
import de.caldenia.gui.util.filechooser.FileChooserFactory;
import de.caldenia.gui.util.filechooser.FilterSelectionDialog;
import de.caldenia.gui.util.filechooser.NewExtensionFileFilter;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.io.IOOptions;
import de.caldenia.io.InputHandler;
import de.caldenia.io.InputHandlerFactory;
import de.caldenia.io.OutputHandler;
import de.caldenia.io.OutputHandlerFactory;
import de.caldenia.rSiena.io.SienaSessionInputHandler;
import de.caldenia.tasks.Task;
import de.caldenia.util.ConfigurationHolder;
import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.Lang;
import de.caldenia.util.LayoutUtils;
import de.caldenia.util.Pair;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration2.Configuration;
import org.apache.log4j.Logger;

/**
 * Knows the file formats (the registered input and output handler factories) and reads, saves
 * and exports networks with them, either directly or as tasks for the TaskManager.
 * <p>
 * The factories are registered by class name, so a format whose classes are not in the build
 * is left out (and logged) instead of keeping the program from starting.
 */
public class IOManager implements ConfigurationHolder {

	private static final Logger logger = Logger.getLogger(IOManager.class);

	/** Configuration key prefix of the last directory of each operation. */
	public static final String DIRECTORY_KEY_PREFIX = "io.directory.";

	/**
	 * IMAGE_FACTORY is also the outer class of the FileFormat enum that createFactory looks up.
	 */
	private static final String IMAGE_FACTORY = "de.caldenia.io.ImageOutputHandlerFactory";
	private static final String SVG_FACTORY = "de.caldenia.io.CaldeniaSVGIOHandler";
	private static final String GRAPHML = "de.caldenia.io.graphml.GraphMLIOHandler";

	/**
	 * Every in-tree handler factory, in the order the file dialogs list them. The second entry is
	 * the name of the ImageOutputHandlerFactory.FileFormat constant for the image factories.
	 */
	private static final String[][] REGISTERED_FACTORIES = {
			{ GRAPHML, null },
			{ "de.caldenia.io.graphml.ZipGraphMLIOHandler", null },
			{ "de.caldenia.io.GMLIOHandler", null },
			{ "de.caldenia.io.DOTHandler", null },
			{ "de.caldenia.io.GWIOHandler", null },
			{ "de.caldenia.io.VSNIOHandler", null },
			{ "de.caldenia.io.JSONHandler", null },
			{ "de.caldenia.io.SolneDexIOHandler", null },
			{ "de.caldenia.io.csv.CSVIOHandlerFactory", null },
			{ "de.caldenia.io.CRAInputHandler", null },
			{ "de.caldenia.io.GedInputHandler", null },
			{ "de.caldenia.io.BibtexFileInputHandler", null },
			{ "de.caldenia.io.BibtexListInputHandler", null },
			{ "de.caldenia.io.SienaInputHandlerFactory", null },
			{ "de.caldenia.rSiena.io.SienaSessionInputHandlerFactory", null },
			{ "de.caldenia.io.EventListInputHandlerFactory", null },
			{ IMAGE_FACTORY, "PNG" },
			{ IMAGE_FACTORY, "JPG" },
			{ IMAGE_FACTORY, "GIF" },
			{ IMAGE_FACTORY, "BMP" },
			{ SVG_FACTORY, "SVG" },
			{ SVG_FACTORY, "SVGZ" },
			{ IMAGE_FACTORY, "PDF" },
			{ IMAGE_FACTORY, "EPS" },
			{ IMAGE_FACTORY, "EMF" },
			{ IMAGE_FACTORY, "SWF" },
	};

	/**
	 * What a file dialog is for. OPEN reads networks, SAVE writes them in a network format,
	 * EXPORT writes them in any format (images included), EXPORT_ANIMATION is the animation export.
	 */
	public enum IOOperation {
		OPEN, SAVE, EXPORT, EXPORT_ANIMATION
	}

	/**
	 * The outcome passed to a WriteTask's appendix: CANCEL when the user backed out, FAILURE when
	 * no format fitted, the handler refused or the write failed.
	 */
	public enum IOStatus {
		SUCCESS, CANCEL, FAILURE
	}

	private final Mediator mediator;
	/**
	 * The owner of every dialog; it may stay null until setParentFrame is called.
	 */
	private Frame parentFrame;

	/**
	 * Readers in registration order; in lookups by extension, the first match wins.
	 */
	private final List<InputHandlerFactory> inputFactories = new ArrayList<InputHandlerFactory>();
	/** network formats: writers that also read. */
	private final List<OutputHandlerFactory> saveFactories = new ArrayList<OutputHandlerFactory>();
	/**
	 * Every writer, image formats included.
	 */
	private final List<OutputHandlerFactory> exportFactories = new ArrayList<OutputHandlerFactory>();

	/**
	 * Only operations that have a remembered directory appear here; the others fall back to the
	 * user's home directory.
	 */
	private final Map<IOOperation, String> directories = new EnumMap<IOOperation, String>(IOOperation.class);
	/** the factory behind each filter of the last file choosers (several formats share csv/txt). */
	private final Map<NewExtensionFileFilter, Object> filterFactories = new java.util.IdentityHashMap<NewExtensionFileFilter, Object>();

	public IOManager(Mediator mediator) {
		this.mediator = mediator;
		// Registration order sets the order of the dialogs and decides which factory wins when
		// several share an extension.
		for (String[] entry : REGISTERED_FACTORIES) {
			Object factory = createFactory(entry[0], entry[1]);
			// Formats whose classes are missing or whose constructor fails are skipped.
			if (factory == null) {
				continue;
			}
			if (factory instanceof InputHandlerFactory) {
				inputFactories.add((InputHandlerFactory) factory);
			}
			if (factory instanceof OutputHandlerFactory) {
				exportFactories.add((OutputHandlerFactory) factory);
				// A writer that can also read is a network format, offered for SAVE; writers that
				// only write, such as image formats, appear only under EXPORT.
				if (factory instanceof InputHandlerFactory) {
					saveFactories.add((OutputHandlerFactory) factory);
				}
			}
		}
		// Fills in the remembered directories so that dialogs open where they were last used.
		retrieveConfiguration(ConfigurationManager.getConfig());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object createFactory(String className, String formatName) {
		try {
			Class<?> c = Class.forName(className);
			// Plain formats have a no-argument constructor. An entry that names a format, such as
			// {IMAGE_FACTORY, "PNG"}, calls the constructor that takes FileFormat.PNG. The SVG
			// entries also pass a constant of this same enum.
			if (formatName == null) {
				return c.getConstructor().newInstance();
			}
			// The nested enum is reached by its binary name, with "$" separating it from the outer
			// class.
			Class<? extends Enum> formatClass = (Class<? extends Enum>) Class.forName(IMAGE_FACTORY + "$FileFormat");
			return c.getConstructor(formatClass).newInstance(Enum.valueOf(formatClass, formatName));
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			logger.warn("file format not available: " + className + (formatName == null ? "" : " " + formatName));
		} catch (InvocationTargetException e) {
			// Logs the constructor's own exception, not the reflection wrapper around it.
			logger.warn("file format not available: " + className, e.getCause());
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			logger.warn("file format not available: " + className, e);
		}
		// Null tells the constructor to skip this entry.
		return null;
	}

	public void setParentFrame(Frame parentFrame) {
		this.parentFrame = parentFrame;
	}

	private List<OutputHandlerFactory> getOutputFactories(IOOperation op) {
		// A read-only view, so callers cannot change the registered lists; every operation except
		// SAVE gets all writers.
		return Collections.unmodifiableList(op == IOOperation.SAVE ? saveFactories : exportFactories);
	}

	/****************************************************************************
	 * configuration
	 ****************************************************************************/

	@Override
	public void storeConfiguration(Configuration config) {
		for (Map.Entry<IOOperation, String> e : directories.entrySet()) {
			// Only directories that were actually set are written, under keys such as
			// "io.directory.open".
			config.setProperty(DIRECTORY_KEY_PREFIX + e.getKey().name().toLowerCase(Locale.ENGLISH), e.getValue());
		}
	}

	@Override
	public void retrieveConfiguration(Configuration config) {
		for (IOOperation op : IOOperation.values()) {
			// Locale.ENGLISH keeps the key the same under any default locale.
			String dir = config.getString(DIRECTORY_KEY_PREFIX + op.name().toLowerCase(Locale.ENGLISH), null);
			if (dir != null) {
				directories.put(op, dir);
			}
		}
	}

	public void setDefaultDirectory(IOOperation op, String directory) {
		// A null directory is ignored, and the setting general.fixFileChooserDirectories freezes
		// the remembered directories.
		if (directory != null && !ConfigurationManager.getBoolean("general.fixFileChooserDirectories", false)) {
			directories.put(op, directory);
		}
	}

	public String getDefaultDirectory(IOOperation op) {
		String dir = directories.get(op);
		return dir != null ? dir : System.getProperty("user.home");
	}

	/****************************************************************************
	 * handler lookup
	 ****************************************************************************/

	private static String extensionOf(File file) {
		String name = file.getName();
		// Takes the part after the last dot, lowercased: "a.tar.GZ" gives "gz", while a name with
		// no dot or a trailing dot gives "".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}

	private static boolean hasExtension(String[] extensions, String extension) {
		// A factory that reports no extensions matches nothing.
		if (extensions != null) {
			for (String e : extensions) {
				if (e.equalsIgnoreCase(extension)) {
					return true;
				}
			}
		}
		return false;
	}

	private InputHandlerFactory getInputFactory(String extension) {
		for (InputHandlerFactory f : inputFactories) {
			if (hasExtension(f.getFileNameExtensions(), extension)) {
				return f;
			}
		}
		return null;
	}

	private OutputHandlerFactory getOutputFactory(IOOperation op, String extension) {
		for (OutputHandlerFactory f : getOutputFactories(op)) {
			if (hasExtension(f.getFileNameExtensions(), extension)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * The first handler of the operation whose format has this file name extension: an
	 * InputHandler for OPEN, an OutputHandler otherwise; null if no format has it.
	 */
	public Object getHandlerByExtension(IOOperation op, String extension) {
		if (op == IOOperation.OPEN) {
			InputHandlerFactory f = getInputFactory(extension);
			if (f == null) {
				return null;
			}
			// The options are readied from the stored settings, since enabled is false; neither a
			// file nor a network is set on them.
			askOptions(f.getInputOptions(), false, null, null);
			return f.getInputHandler();
		}
		OutputHandlerFactory f = getOutputFactory(op, extension);
		if (f == null) {
			return null;
		}
		askOptions(f.getOutputOptions(), false, null, null);
		return f.getOutputHandler();
	}

	/****************************************************************************
	 * file choosers
	 ****************************************************************************/

	/**
	 * A file chooser for the operation, opened in directory (null: the last directory of the
	 * operation). OPEN, SAVE and EXPORT offer the formats of the operation; EXPORT_ANIMATION
	 * leaves the filters to the caller.
	 */
	public FileChooser getFileChooser(IOOperation op, String directory) {
		// Every operation except OPEN uses a save-mode chooser; a null directory falls back to the
		// operation's last directory.
		FileChooser fc = FileChooserFactory.getChooser(op == IOOperation.OPEN ? FileChooser.Mode.OPEN
				: FileChooser.Mode.SAVE, directory != null ? directory : getDefaultDirectory(op));
		if (op == IOOperation.OPEN) {
			// Opening allows several files and an all-files filter, because the format can still
			// be settled per file later.
			fc.setMultiSelectionEnabled(true);
			fc.setAcceptAllFileFilterUsed(true);
			for (InputHandlerFactory f : inputFactories) {
				NewExtensionFileFilter filter = createFilter(f.getFileFormatDescription(), f.getFileNameExtensions());
				// Each new filter object is recorded with its factory; the identity map keeps
				// apart filters whose contents are equal but whose factories differ.
				filterFactories.put(filter, f);
				fc.addChoosableFileFilter(filter);
			}
		} else if (op != IOOperation.EXPORT_ANIMATION) {
			// Writing needs a definite format, so there is no all-files filter; the extension is
			// adjusted and overwriting is confirmed when the user approves.
			fc.setAcceptAllFileFilterUsed(false);
			fc.setAdjustExtensionOnApproval(true);
			fc.setConfirmOverwritingOnApproval(true);
			NewExtensionFileFilter first = null;
			for (OutputHandlerFactory f : getOutputFactories(op)) {
				NewExtensionFileFilter filter = createFilter(f.getFileFormatDescription(), f.getFileNameExtensions());
				filterFactories.put(filter, f);
				fc.addChoosableFileFilter(filter);
				if (first == null) {
					first = filter;
				}
			}
			// The first writer in registration order is preselected.
			if (first != null) {
				fc.setFileFilter(first);
			}
		}
		return fc;
	}

	private static NewExtensionFileFilter createFilter(String description, String[] extensions) {
		return new NewExtensionFileFilter(description, extensions);
	}

	private FileChooser.Result showDialog(FileChooser fc) {
		return fc.showDialog(parentFrame);
	}

	/**
	 * The factory whose filter the user chose for the file, else the one of the file's extension.
	 */
	private OutputHandlerFactory getChosenOutputFactory(IOOperation op, FileChooser fc, File file) {
		// Resolves in three steps: the factory recorded for the chosen filter, then the factory of
		// that filter's first extension, then the factory of the file's own extension.
		NewExtensionFileFilter filter = fc.getSpecificFilter(file);
		if (filterFactories.get(filter) instanceof OutputHandlerFactory) {
			return (OutputHandlerFactory) filterFactories.get(filter);
		}
		// Covers a filter that has no output factory recorded, for example one built for reading.
		if (filter != null && filter.getExtensions().length > 0) {
			OutputHandlerFactory f = getOutputFactory(op, filter.getExtensions()[0]);
			if (f != null) {
				return f;
			}
		}
		return getOutputFactory(op, extensionOf(file));
	}

	/**
	 * Readies the options of a format before its handler is taken (the handlers are built from
	 * them): in the GUI, formats with options show them (false if the user cancelled); otherwise
	 * the settings stored last time apply.
	 */
	private boolean askOptions(IOOptions options, boolean enabled, File file, Network network) {
		// Without options there is nothing to ask, which counts as confirmed.
		if (options == null) {
			return true;
		}
		// The file and network are set first, so the options can depend on them whether they are
		// shown or loaded.
		if (file != null) {
			options.setFile(file);
		}
		if (network != null) {
			options.setNetwork(network);
		}
		if (enabled && mediator.isInGUIMode()) {
			// Only button 0 counts as confirmation; any other result is treated as a cancel.
			return new IOOptionsDialog(options, parentFrame).getPressedButton() == 0;
		}
		// Without a dialog the stored settings apply, and the result is always true.
		options.retrieveConfiguration(ConfigurationManager.getConfig());
		return true;
	}

	/****************************************************************************
	 * reading
	 ****************************************************************************/

	/**
	 * Reads the file into a new network that is not yet known to the mediator. The network is
	 * initialized after reading, since reading sets the IDs of its items.
	 */
	private DefaultNetwork readNetwork(File file, InputHandler handler) throws IOException {
		DefaultNetwork network = mediator.createDummyNetwork();
		// If read throws, the stream is still closed and the partly filled network is just
		// dropped.
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			handler.read(in, network);
		}
		network.initializeNetwork();
		// The layout runs after initialization, on the finished network.
		if (handler.doLayoutAfterLoading()) {
			LayoutUtils.doDefaultLayout(network);
		}
		return network;
	}

	/**
	 * Hands a read network to the mediator (it gets a bundle and, in the GUI, a view) and
	 * remembers its file.
	 */
	private void register(DefaultNetwork network, File file, InputHandlerFactory factory, InputHandler handler,
			boolean activate) {
		// The bundle is looked up only after setNetwork, which is where it comes from.
		mediator.setNetwork(network);
		NetworkBundle bundle = mediator.getBundle(network);
		if (bundle != null) { // a FakeMediator has no bundles
			bundle.setInHandler(handler);
			// Only a format that can also write becomes the bundle's save target; a read-only
			// format merely names the tab after the file.
			OutputHandler out = factory instanceof OutputHandlerFactory ? ((OutputHandlerFactory) factory).getOutputHandler()
					: null;
			if (out != null) {
				bundle.setSaved(file, out);
			} else {
				bundle.setTemporaryName(file.getName());
			}
		}
		if (activate) {
			mediator.setActiveNetwork(network);
			// the default layout after loading fitted the view active then; fit the new one
			if (handler.doLayoutAfterLoading() && mediator.getWindow() != null) {
				mediator.getWindow().doFitContent();
			}
		}
		rememberFile(file);
	}

	/**
	 * Puts the file first in the main window's list of recent files (File menu) and shows the
	 * new file name in the tab and title.
	 */
	private void rememberFile(File file) {
		CaldeniaWindow window = mediator.getWindow();
		if (window != null && window.getMruFilesHandler() != null) {
			window.getMruFilesHandler().add(file);
			window.updateFileMenu();
			window.updateTitle();
		}
	}

	/**
	 * Reads the file in the format of its extension and opens the network; activate makes it the
	 * active network. Null if no format has the extension or reading failed (logged).
	 */
	public DefaultNetwork read(File file, boolean activate) {
		// Chooses the format by extension only; the user is never asked here.
		InputHandlerFactory factory = getInputFactory(extensionOf(file));
		if (factory == null) {
			logger.error("no input format for " + file);
			return null;
		}
		askOptions(factory.getInputOptions(), false, file, null);
		InputHandler handler = factory.getInputHandler();
		try {
			DefaultNetwork network = readNetwork(file, handler);
			register(network, file, factory, handler, activate);
			return network;
		} catch (IOException | RuntimeException e) {
			logger.error("cannot read " + file, e);
			return null;
		}
	}

	/**
	 * Asks for files to open and hands one read task for each to addTask.
	 */
	public void readWithTasks(Consumer<Task> addTask) {
		FileChooser fc = getFileChooser(IOOperation.OPEN, null);
		if (showDialog(fc) != FileChooser.Result.APPROVE) {
			return;
		}
		// Remembers the chooser's directory for the next open dialog.
		setDefaultDirectory(IOOperation.OPEN, fc.getCurrentDirectory() == null ? null
				: fc.getCurrentDirectory().getAbsolutePath());
		File[] files = fc.getSelectedFiles();
		// Some choosers fill only the single selection, so it stands in for an empty
		// multi-selection.
		if (files == null || files.length == 0) {
			files = new File[] { fc.getSelectedFile() };
		}
		for (File f : files) {
			if (f != null) {
				NewExtensionFileFilter filter = fc.getSpecificFilter(f);
				if (filter == null) { // the format selection was cancelled
					continue;
				}
				// The all-files filter has no recorded factory and gives null, so the task chooses
				// the format by extension.
				InputHandlerFactory factory = filterFactories.get(filter) instanceof InputHandlerFactory
						? (InputHandlerFactory) filterFactories.get(filter) : null;
				addTask.accept(createReadTask(f, true, factory));
			}
		}
	}

	/**
	 * Asks for the format, as the open dialog does for a file name extension that names none;
	 * null if the user cancelled.
	 */
	private InputHandlerFactory chooseInputFactory() {
		// Fresh filters are recorded so that the filter the dialog returns maps back to its
		// factory; a cancel returns null, whose lookup gives null.
		List<NewExtensionFileFilter> filters = new ArrayList<NewExtensionFileFilter>();
		for (InputHandlerFactory f : inputFactories) {
			NewExtensionFileFilter filter = createFilter(f.getFileFormatDescription(), f.getFileNameExtensions());
			filterFactories.put(filter, f);
			filters.add(filter);
		}
		return (InputHandlerFactory) filterFactories.get(FilterSelectionDialog.showSelectionDialog(parentFrame, filters, null));
	}

	/**
	 * A task that reads the file and opens the network. factory may be null: then the format is
	 * chosen by the file name extension, or in the GUI by the user if no format has it.
	 */
	public Task createReadTask(final File file, final boolean activate, final InputHandlerFactory factory) {
		// The read task depends on no networks, since its network does not exist yet.
		return new IOTask("open " + file.getName(), Collections.<Network> emptyList()) {
			// Carried from prepare through the background work to done.
			private InputHandlerFactory usedFactory;
			private InputHandler handler;
			private DefaultNetwork network;

			@Override
			public boolean prepare(TaskState state) {
				// A given factory wins, then the file's extension, then, in the GUI only, the
				// user's choice.
				usedFactory = factory != null ? factory : getInputFactory(extensionOf(file));
				if (usedFactory == null && mediator.isInGUIMode()) {
					usedFactory = chooseInputFactory();
					if (usedFactory == null) {
						state.cancel();
						return false;
					}
				}
				// Reached outside the GUI; showError shows a dialog only in GUI mode.
				if (usedFactory == null) {
					showError(Lang.getString("dialog.info.name"), "unknown file format: " + file.getName());
					return false;
				}
				// Each factory's own flag decides whether its options dialog is shown.
				if (!askOptions(usedFactory.getInputOptions(), usedFactory.isInputOptionsEnabled(), file, null)) {
					state.cancel();
					return false;
				}
				// The handler is taken only after its options are settled, because it is built
				// from them.
				handler = usedFactory.getInputHandler();
				return true;
			}

			@Override
			public void doWorkInBackground(TaskState state) throws IOException {
				// Only reads here; handing the network to the mediator waits until done.
				network = readNetwork(file, handler);
			}

			@Override
			public void done(CompletionStatus status, TaskState state) {
				// a RSiena session builds its networks itself and leaves the one handed to it empty
				if (status.getState() == CompletionStateValue.WORKDONE && network != null) {
					// For an RSiena session only the file is remembered.
					if (handler instanceof SienaSessionInputHandler) {
						rememberFile(file);
					} else {
						register(network, file, usedFactory, handler, activate);
					}
				} else if (status.getUnderlyingReason() != null) {
					Throwable reason = status.getUnderlyingReason();
					logger.error("cannot read " + file, reason);
					// an exception without a message is shown itself (or its cause)
					showError(Lang.getString("dialog.info.name"), "cannot read " + file.getName() + ":\n"
							+ (reason.getMessage() != null ? reason.getMessage()
									: reason.getCause() != null ? reason.getCause() : reason));
				}
			}
		};
	}

	/****************************************************************************
	 * writing
	 ****************************************************************************/

	private static void runOnEDT(Runnable r) {
		// On the EDT the runnable runs at once, because invokeAndWait cannot be called from the
		// EDT.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the runnable may not have run.
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				// Rethrows the runnable's own failure unchecked, so write's catch logs it.
				throw new RuntimeException(e.getCause());
			}
		}
	}

	private static void performWrite(File file, OutputHandler handler, Network network) throws IOException {
		// try-with-resources closes the stream, and so flushes the buffer, even when the handler
		// throws.
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			handler.performWrite(out, network);
		}
	}

	/**
	 * Writes the bundle's network to the file with the handler; markSaved makes the file and
	 * handler the bundle's own (as Save does). False (and logged) if writing failed.
	 */
	public boolean write(File file, OutputHandler handler, NetworkBundle bundle, boolean markSaved) {
		final Network network = bundle.getNetwork();
		try {
			// Preparation and cleanup run on the EDT around a write on the calling thread; the
			// finally block makes cleanup follow even a failed write.
			runOnEDT(() -> handler.prepareWriteOnEDT(network));
			try {
				performWrite(file, handler, network);
			} finally {
				runOnEDT(() -> handler.cleanupWriteOnEDT(network));
			}
		} catch (IOException | RuntimeException e) {
			logger.error("cannot write " + file, e);
			return false;
		}
		if (markSaved) {
			// The bundle is marked saved, on the EDT, only after a successful write.
			runOnEDT(() -> bundle.setSaved(file, handler));
		}
		return true;
	}

	/**
	 * Writes the bundle's network in the network format of the file's extension (GraphML if none
	 * fits). False (and logged) if writing failed.
	 */
	public boolean write(File file, NetworkBundle bundle) {
		// When no saving format has the file's extension, as with a name that has no dot, the
		// GraphML writer is used instead.
		OutputHandlerFactory factory = getOutputFactory(IOOperation.SAVE, extensionOf(file));
		if (factory == null) {
			factory = getOutputFactory(IOOperation.SAVE, "graphml");
		}
		if (factory == null) {
			logger.error("no output format for " + file);
			return false;
		}
		askOptions(factory.getOutputOptions(), false, file, bundle.getNetwork());
		// markSaved is false, so the file does not become the bundle's own.
		return write(file, factory.getOutputHandler(), bundle, false);
	}

	/**
	 * Asks for a file and format and writes the bundle's network there in a task.
	 */
	public void writeAs(NetworkBundle bundle, IOOperation op, Mediator mediator) {
		mediator.getTaskManager().addTask(getWriteAsTask(bundle, op, mediator, null));
	}

	/**
	 * A task that asks for a file and format (for SAVE among the network formats, for EXPORT
	 * among all), then writes the network. appendix (may be null) gets the outcome.
	 */
	public Task getWriteAsTask(final NetworkBundle bundle, final IOOperation op, final Mediator mediator,
			final Consumer<IOStatus> appendix) {
		// A null file and handler make prepare ask the user for both.
		return new WriteTask(null, bundle, op, null, appendix);
	}

	/**
	 * A task that writes the network to the file with the handler, without asking.
	 */
	public Task getWriteToFileInFormatTask(File file, NetworkBundle bundle, IOOperation op, Mediator mediator,
			OutputHandler handler, Consumer<IOStatus> appendix) {
		return new WriteTask(file, bundle, op, handler, appendix);
	}

	/**
	 * Asks for a directory and format once and exports every bundle there, each as
	 * "&lt;network name&gt;.&lt;extension&gt;".
	 */
	public void exportAll(List<NetworkBundle> bundles, Mediator mediator) {
		if (bundles.isEmpty()) {
			return;
		}
		FileChooser fc = getFileChooser(IOOperation.EXPORT, null);
		// One chosen name stands for a whole directory, so the question about overwriting a single
		// file is turned off.
		fc.setConfirmOverwritingOnApproval(false);
		// The suggested name "networks" only carries the directory; its parent is what gets used.
		fc.setSelectedFile(new File(getDefaultDirectory(IOOperation.EXPORT), "networks"));
		if (showDialog(fc) != FileChooser.Result.APPROVE) {
			return;
		}
		File chosen = fc.getSelectedFile();
		OutputHandlerFactory factory = getChosenOutputFactory(IOOperation.EXPORT, fc, chosen);
		if (factory == null) {
			return;
		}
		// The options are asked once, with the first network, and apply to all bundles.
		if (!askOptions(factory.getOutputOptions(), factory.isOutputOptionsEnabled(), chosen,
				bundles.get(0).getNetwork())) {
			return;
		}
		File dir = chosen.getParentFile();
		setDefaultDirectory(IOOperation.EXPORT, dir.getAbsolutePath());
		// Every file gets the format's first extension.
		String extension = factory.getFileNameExtensions()[0];
		for (NetworkBundle bundle : bundles) {
			// Characters not allowed in Windows file names become underscores: "a/b:c" gives
			// "a_b_c".
			String name = bundle.getNetworkName().replaceAll("[\\\\/:*?\"<>|]", "_");
			File file = new File(dir, name + "." + extension);
			mediator.getTaskManager().addTask(
					getWriteToFileInFormatTask(file, bundle, IOOperation.EXPORT, mediator, factory.getOutputHandler(), null));
		}
	}

	private void showError(String title, String message) {
		// Outside the GUI nothing is shown; callers log separately.
		if (mediator.isInGUIMode()) {
			JOptionPane.showMessageDialog(parentFrame, message, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Name, description and dependencies shared by the read and write tasks.
	 */
	private abstract static class IOTask implements Task {
		private final String name;
		private final List<Network> networks;

		IOTask(String name, List<Network> networks) {
			this.name = name;
			this.networks = networks;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getDescription() {
			return name;
		}

		@Override
		public List<Network> getDependentNetworks() {
			// The task manager uses these to order tasks that touch the same networks.
			return networks;
		}

		@Override
		public List<NetworkCollection> getDependentNetworkCollections() {
			// IO tasks depend on no collections or attributes.
			return Collections.emptyList();
		}

		@Override
		public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() {
			return Collections.emptyList();
		}
	}

	/**
	 * Writes a bundle's network: prepare (EDT) asks for the file if none is given and readies the
	 * handler, the work writes the file, done (EDT) cleans up and marks a saved bundle.
	 */
	private class WriteTask extends IOTask {
		/**
		 * Null until prepare asks for it, unless it was given.
		 */
		private File file;
		private final NetworkBundle bundle;
		private final IOOperation op;
		private OutputHandler handler;
		private final Consumer<IOStatus> appendix;
		/**
		 * True between prepareWriteOnEDT and cleanupWriteOnEDT, so done cleans up only what was
		 * prepared.
		 */
		private boolean prepared;

		WriteTask(File file, NetworkBundle bundle, IOOperation op, OutputHandler handler, Consumer<IOStatus> appendix) {
			// Named "save <network>" or "export <network>" after the operation.
			super((op == IOOperation.SAVE ? "save " : "export ") + bundle.getNetworkName(),
					Collections.singletonList(bundle.getNetwork()));
			this.file = file;
			this.bundle = bundle;
			this.op = op;
			this.handler = handler;
			this.appendix = appendix;
		}

		@Override
		public boolean prepare(TaskState state) {
			// If either the file or the handler is missing, both are chosen anew in the dialog.
			if (file == null || handler == null) {
				FileChooser fc = getFileChooser(op, null);
				// Suggests the bundle's own file, otherwise its network name in the operation's
				// last directory.
				if (bundle.getFile() != null) {
					fc.setSelectedFile(bundle.getFile());
				} else {
					fc.setSelectedFile(new File(getDefaultDirectory(op), bundle.getNetworkName()));
				}
				if (showDialog(fc) != FileChooser.Result.APPROVE || fc.getSelectedFile() == null) {
					state.cancel();
					report(IOStatus.CANCEL);
					return false;
				}
				file = fc.getSelectedFile();
				// Remembers the chosen file's directory for this operation.
				setDefaultDirectory(op, file.getParentFile() == null ? null : file.getParentFile().getAbsolutePath());
				OutputHandlerFactory factory = getChosenOutputFactory(op, fc, file);
				if (factory == null) {
					showError(Lang.getString("dialog.info.saveFailed"), "unknown file format: " + file.getName());
					report(IOStatus.FAILURE);
					return false;
				}
				if (!askOptions(factory.getOutputOptions(), factory.isOutputOptionsEnabled(), file, bundle.getNetwork())) {
					state.cancel();
					report(IOStatus.CANCEL);
					return false;
				}
				handler = factory.getOutputHandler();
			}
			// A handler that refuses yields FAILURE with no dialog; nothing is prepared, so done
			// does not clean up.
			if (!handler.canWrite()) {
				report(IOStatus.FAILURE);
				return false;
			}
			// Runs in prepare, which the class comment places on the EDT, before the background
			// write.
			handler.prepareWriteOnEDT(bundle.getNetwork());
			prepared = true;
			return true;
		}

		@Override
		public void doWorkInBackground(TaskState state) throws IOException {
			performWrite(file, handler, bundle.getNetwork());
		}

		@Override
		public void done(CompletionStatus status, TaskState state) {
			// Cleanup runs whatever the outcome, but only once.
			if (prepared) {
				handler.cleanupWriteOnEDT(bundle.getNetwork());
				prepared = false;
			}
			switch (status.getState()) {
			case WORKDONE:
				// Only SAVE makes the file the bundle's own and adds it to the recent files;
				// EXPORT leaves the bundle as it is.
				if (op == IOOperation.SAVE) {
					bundle.setSaved(file, handler);
					rememberFile(file);
				}
				report(IOStatus.SUCCESS);
				break;
			case WORKFAILED:
				logger.error("cannot write " + file, status.getUnderlyingReason());
				showError(Lang.getString("dialog.info.saveFailed"), "cannot write " + file
						+ (status.getUnderlyingReason() == null ? "" : ":\n" + status.getUnderlyingReason().getMessage()));
				report(IOStatus.FAILURE);
				break;
			default:
				// Not run: cancelled or refused in prepare (perhaps in a block around this task,
				// e.g. the save question before closing), so the outcome is told here if prepare
				// did not tell it.
				report(state.isCancelled() ? IOStatus.CANCEL : IOStatus.FAILURE);
				break;
			}
		}

		/**
		 * Ensures that the appendix hears at most one outcome, since prepare and done can both
		 * report the same refusal.
		 */
		private boolean reported;

		private void report(IOStatus s) {
			if (appendix != null && !reported) {
				reported = true;
				appendix.accept(s);
			}
		}
	}
}
