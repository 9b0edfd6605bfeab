/*
 * Swing file-chooser filter built from a list of extensions, matched without regard to case by
 * lower-casing both sides with the English locale. Every setter clears the cached description,
 * which getDescription rebuilds on its next call. addExtension(File) reuses accept to decide
 * whether a chosen file already has a suitable name.
 */
package de.teltadex.algo.external;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter that accepts directories and the files whose name ends in one of its extensions
 * (compared without case). Its description can list the extensions, e.g. "GraphML (*.graphml)".
 */
public class ExtensionFileFilter extends FileFilter {

	private final List<String> filters = new ArrayList<String>();
	private String description;
	private String fullDescription;
	private boolean useExtensionsInDescription = true;

	public ExtensionFileFilter() {
	}

	/**
	 * A filter for the given extensions (without the dot) with the given description (may be
	 * null).
	 */
	public ExtensionFileFilter(String[] extensions, String description) {
		if (extensions != null) {
			for (String e : extensions) {
				addExtension(e);
			}
		}
		if (description != null) {
			setDescription(description);
		}
	}

	@Override
	public boolean accept(File f) {
		if (f == null) {
			return false;
		}
		if (f.isDirectory()) {
			return true;
		}
		String extension = getExtension(f);
		return extension != null && filters.contains(extension);
	}

	/**
	 * The lower-case extension of the file name (the part after the last dot), or null if it has
	 * none.
	 */
	public String getExtension(File f) {
		if (f == null) {
			return null;
		}
		String name = f.getName();
		int i = name.lastIndexOf('.');
		// i > 0 rejects names that only start with a dot, such as ".profile"; the upper bound
		// rejects a trailing dot. Example: "Net.GraphML" gives "graphml", and "data." gives null.
		if (i > 0 && i < name.length() - 1) {
			return name.substring(i + 1).toLowerCase(Locale.ENGLISH);
		}
		return null;
	}

	public void addExtension(String extension) {
		// One leading dot is dropped, so ".XML" and "xml" are stored alike; duplicates are kept.
		String e = extension.startsWith(".") ? extension.substring(1) : extension;
		filters.add(e.toLowerCase(Locale.ENGLISH));
		fullDescription = null;
	}

	/**
	 * The file itself if this filter accepts it, else the file with the first extension
	 * appended.
	 */
	public File addExtension(File file) {
		if (file == null || filters.isEmpty() || accept(file)) {
			return file;
		}
		// Example: with extensions graphml and xml, "out" becomes "out.graphml", while "out.XML"
		// and any directory are returned unchanged because accept takes them.
		return new File(file.getPath() + "." + filters.get(0));
	}

	@Override
	public String getDescription() {
		if (fullDescription == null) {
			StringBuilder b = new StringBuilder();
			if (description != null) {
				b.append(description);
			}
			// Without a description the list is always shown, e.g. "(*.graphml, *.xml)"; with one,
			// the flag decides between "GraphML (*.graphml)" and just "GraphML". An empty
			// extension list gives "()" here.
			if (description == null || isExtensionListInDescription()) {
				b.append(description == null ? "" : " ").append('(');
				for (int i = 0; i < filters.size(); i++) {
					if (i > 0) {
						b.append(", ");
					}
					b.append("*.").append(filters.get(i));
				}
				b.append(')');
			}
			fullDescription = b.toString();
		}
		return fullDescription;
	}

	public void setDescription(String description) {
		this.description = description;
		fullDescription = null;
	}

	public void setExtensionListInDescription(boolean b) {
		useExtensionsInDescription = b;
		fullDescription = null;
	}

	public boolean isExtensionListInDescription() {
		return useExtensionsInDescription;
	}

}
