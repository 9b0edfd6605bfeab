/*
 * Abstract option item for choosing a file, shown as an editable text field and a "..." browse
 * button. The value is a File built from the field's text, and both typing and a chooser selection
 * update that field, which feeds the inherited value and editing listeners. Subclasses supply the
 * chooser, the validity check and an optional hook run after a file is picked. An optional
 * configuration property remembers the last directory used.
 */
package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.AbstractCaldeniaOptionItem;
import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;
import de.caldenia.gui.util.filechooser.FileChooser;
import de.caldenia.gui.util.filechooser.NewExtensionFileFilter;
import de.caldenia.util.ConfigurationManager;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public abstract class FileOptionItem extends AbstractCaldeniaOptionItem<File> {

	protected final JTextField textField;
	private final JPanel mainPanel;

	/**
	 * Name of the ConfigurationManager property that holds the last chosen directory, or null to
	 * neither read nor store one.
	 */
	private final String lastDirectory;

	protected FileOptionItem(final String fileType, final String extension) {
		this(fileType, new String[] { extension }, null);
	}

	protected FileOptionItem(final String fileType, final String extension,
			final String lastDirectoryProperty) {
		this(fileType, new String[] { extension }, lastDirectoryProperty);
	}

	protected FileOptionItem(final String fileType, final String[] extensions,
			final String lastDirectoryProperty) {
		this.lastDirectory = lastDirectoryProperty;
		mainPanel = new JPanel(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		c.weightx = 1;
		this.textField = new JTextField();
		textField.setEditable(true);
		mainPanel.add(textField, c);
		c.insets = new Insets(0, 6, 0, 0);
		c.weightx = 0;
		final JButton browseButton = new JButton("...");
		mainPanel.add(browseButton, c);
		// Keeps only the text after the last dot and edits the caller's array in place. For
		// example, ".csv" becomes "csv", "archive.tar.gz" becomes "gz", and "txt" stays "txt".
		for (int i = 0; i < extensions.length; i++) {
			extensions[i] = extensions[i].substring(extensions[i]
					.lastIndexOf('.') + 1);
		}
		browseButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				final FileChooser chooser = createChooser();
				// The dialog opens at the file currently typed in the field. The type filter is
				// preselected, and the accept-all filter stays available.
				chooser.setSelectedFile(new File(textField.getText()));
				chooser.setDialogTitle("select " + fileType);
				chooser.setAcceptAllFileFilterUsed(true);
				NewExtensionFileFilter fileFilter = new NewExtensionFileFilter(
						fileType, extensions);
				fileFilter.setShowAllFiles(false);
				chooser.addChoosableFileFilter(fileFilter);
				chooser.setFileFilter(fileFilter);
				chooser.setShowAllFilesFilterAccessory(true);

				final String lastDirectoryName = lastDirectory;
				if (lastDirectoryName != null) {
					final String dirName = ConfigurationManager
							.getString(lastDirectoryName);
					if (dirName != null) {
						chooser.setCurrentDirectory(new File(dirName));
					}
				}

				// The dialog's parent is the window holding this item when that window is a frame
				// or dialog; otherwise the parent is null.
				final Window container = SwingUtilities
						.getWindowAncestor(getComponent());
				final FileChooser.Result result;
				if (container instanceof Frame) {
					result = chooser.showDialog((Frame) container);
				} else if (container instanceof Dialog) {
					result = chooser.showDialog((Dialog) container);
				} else {
					result = chooser.showDialog((Frame) null);
				}

				if (result == FileChooser.Result.APPROVE) {
					final File selectedFile = chooser.getSelectedFile();
					textField.setText(selectedFile.getAbsolutePath());

					// The chosen file's parent directory is saved for the next dialog unless the
					// general.fixFileChooserDirectories setting is true.
					if (lastDirectoryName != null
							&& !ConfigurationManager.getBoolean(
									"general.fixFileChooserDirectories", false)) {
						ConfigurationManager.setProperty(lastDirectoryName,
								selectedFile.getParent());
					}
					afterFileSelectedAction();
				}
			}
		});
		textField.addActionListener(editingStoppedListener);
		textField.getDocument().addDocumentListener(valueChangedListener);
		// Every value change resets the text colour to black.
		this.addValueChangeListener(new ValueChangeListener() {

			@Override
			public void valueChanged(boolean valid) {
				textField.setForeground(Color.BLACK);
			}
		});
	}

	@Override
	public JComponent getComponent() {
		return mainPanel;
	}

	@Override
	public File getValue() {
		// Never null: an empty field gives a File with an empty path.
		return new File(textField.getText());
	}

	@Override
	public abstract boolean hasValue(boolean showError);

	@Override
	public boolean setValue(File value) {
		// A null value fails on getAbsolutePath. The result is the subclass check, run with error
		// display on.
		textField.setText(value.getAbsolutePath());
		return hasValue(true);
	}

	@Override
	public void setActiveNetworkSet(NetworkSet networks) {
	}

	protected abstract FileChooser createChooser();

	protected void afterFileSelectedAction() {
	}
	
	@Override
	public CaldeniaOptionItemDeSerializer<File> getDeSerializer() {
		return new CaldeniaOptionItemDeSerializer<File>() {
			
			@Override
			public File loadFromXML(Element element) {
				String value = element.getTextContent();
				// Empty element text loads as null instead of a File with an empty path.
				// storeToXML writes the absolute path, so a relative entry is saved resolved
				// against the working directory.
				if (value.isEmpty()) {
					return null;
				}
				return new File(value);
			}

			@Override
			public void storeToXML(Element element, File value) {
				element.setTextContent(value.getAbsolutePath());
			}
		};
	}

}
