/*
 * Loads an SVG file and attaches it to a network as a background drawable. The three setters fill
 * shared state (network, file and bundle), and all three must be called before doSetBackgroundSVG.
 * That method reads the file, takes the covered rectangle from SVGBackgroundDrawable.getViewBox
 * and adds the drawable. It then marks the bundle as changed, but only when every step succeeded.
 */
package de.caldenia.visualization.background;

import de.caldenia.base.Network;
import de.caldenia.base.NetworkBundle;
import de.caldenia.visualization.mapping.SVGBackgroundDrawable;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Puts an SVG file as background image behind a network. The image covers the area given by
 * the SVG's viewBox (or its width and height) and stays when the network is laid out again.
 */
public class BackgroundSVGManager {

	private static final Logger logger = Logger.getLogger(BackgroundSVGManager.class);

	private Network network;
	private File inputFile;
	private NetworkBundle networkBundle;

	public void setNetwork(Network network) {
		this.network = network;
	}

	public void setInputFile(File inputFile) {
		this.inputFile = inputFile;
	}

	public void setNetworkBundle(NetworkBundle networkBundle) {
		this.networkBundle = networkBundle;
	}

	/**
	 * Reads the file and adds it as background drawable named after the file. A drawable of the
	 * same name is replaced.
	 */
	public void doSetBackgroundSVG() {
		final String svg;
		try {
			// The whole file is read into memory and decoded as UTF-8.
			svg = new String(Files.readAllBytes(inputFile.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.error("cannot read background SVG " + inputFile, e);
			// When the file cannot be read, the failure is only logged: the network and the bundle
			// stay untouched.
			return;
		}
		final Rectangle viewBox = SVGBackgroundDrawable.getViewBox(svg);
		if (viewBox == null) {
			// getViewBox has logged why
			return;
		}
		network.addVisualizationBGDrawable(
				new SVGBackgroundDrawable(viewBox, svg, inputFile.getName(), 0, false), false);
		// This is reached only after the drawable has been added, so a failed read or a missing
		// view box never marks the bundle as changed.
		networkBundle.setChanged();
	}
}
