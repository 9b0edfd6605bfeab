/*
 * Builds the option set for exporting an animation image and turns the user's choices into export
 * settings. The clipping section covers size mode, width, height, margin and scale, and the
 * advanced section covers controls, start mode, speed, delay and edge highlighting. doApply first
 * copies view properties from the original view to the export view. It then fits the export view
 * to the clipping choices and finally caches the animation values in fields, so the getters return
 * Java defaults until doApply has run with both views present. Stored settings are keyed by
 * fileFormatID, and both retrieval and reset re-derive which of width and height is editable from
 * the size choice.
 */
package de.caldenia.gui.animation;

import de.caldenia.base.Network;
import de.caldenia.gui.view.ViewModeUtils;
import de.caldenia.io.IOOptions;
import de.caldenia.util.Lang;
import de.caldenia.visualization.mapping.BackgroundDrawable;

import java.awt.Rectangle;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.configuration2.Configuration;
import org.calderio.graphml.M.ChoiceOptionItem;
import org.calderio.graphml.M.EditorConstraints;
import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.serialization.ExportViewFitter;

public class AnimationIOOptions implements IOOptions {

	protected OptionHandler handler;
	/**
	 * Names the option handler and prefixes every configuration key, so changing it leaves
	 * settings stored under the old prefix unread.
	 */
	protected String fileFormatID = "io.image.svg";
	private final Graph2DView originalView;
	private final Graph2DView exportView;
	/**
	 * Each animation label is a literal, untranslated string that is both the text shown in the
	 * dialog and the key used to read the item back from the handler.
	 */
	private final String animationControls = "insert controls";
	private final String animationSpeed = "speed [in seconds]";
	private final String animationDelay = "delay [in seconds]";
	private final String animationStart = "start animation by";
	private final String animationHighlight = "highlight edges";
	private double speed;
	private double delay;
	private boolean onclick;
	private boolean controls;
	private boolean highlight;

	/**
	 * Both sections are built here, clipping first, so the handler holds every item before any
	 * apply, store or retrieve call reads it.
	 */
	public AnimationIOOptions(Graph2DView originalView, Graph2DView exportView) {
		this.originalView = originalView;
		this.exportView = exportView;
		this.handler = new OptionHandler(fileFormatID);
		createClippingSection();
		createAdvancedSection();
	}

	@Override
	public OptionHandler getOptionHandler() {
		return this.handler;
	}

	@Override
	public void setNetwork(Network network) {
	}

	@Override
	public void setFile(File file) {
	}

	@Override
	public String getDialogID() {
		return "io.image.dialog";
	}

	private void createClippingSection() {

		handler.useSection(Lang.getString("io.dialog.option.clipping"));
		String clippingFit = "io.dialog.option.originalSize";
		String clippingWidth = "io.dialog.option.customWidth";
		String clippingHeight = "io.dialog.option.customHeight";
		// The order of these strings fixes the choice indices: 0 original size, 1 custom width, 2
		// custom height. applyClippingValues and setEnabledOnIndexEquals branch on exactly these
		// indices.
		String[] strings = Lang.getStrings(new String[] { clippingFit, clippingWidth, clippingHeight });
		handler.addChoiceItem(Lang.getString("io.dialog.option.size"), strings, 0);
		handler.addIntItem(Lang.getString("io.dialog.option.width"), 1024).setValueUndefined(false);
		handler.addIntItem(Lang.getString("io.dialog.option.height"), 668).setValueUndefined(false);
		handler.addIntItem(Lang.getString("io.dialog.option.rand"), 0);
		handler.addDoubleItem(Lang.getString("io.dialog.option.scalar"), 1d);

		// Width is editable only while custom width is chosen and height only while custom height
		// is chosen; setEnabledOnIndexEquals sets the same state directly after a reset or a load.
		EditorConstraints clipRules = new EditorConstraints(handler);
		clipRules.enableIfValue(Lang.getString("io.dialog.option.size"), Lang.getString("io.dialog.option.customWidth"),
				Lang.getString("io.dialog.option.width"));
		clipRules.enableIfValue(Lang.getString("io.dialog.option.size"), Lang.getString("io.dialog.option.customHeight"),
				Lang.getString("io.dialog.option.height"));
	}

	private void createAdvancedSection() {
		// create String array for indices
		int arrayLength = 2;
		String[] startArray = new String[arrayLength];

		// add elements to array
		startArray[0] = "onload";
		startArray[1] = "click";
		handler.useSection(Lang.getString("io.dialog.option.advanced"));
		handler.addBooleanItem(animationControls, true);
		handler.addChoiceItem(animationStart, startArray, 0);
		// Speed defaults to 2.0 within 0.5 to 5.5 seconds, and delay defaults to 0.0 within 0.0 to
		// 7.0 seconds.
		handler.addDoubleItem(animationSpeed, 2.0, 0.5, 5.5, 1);
		handler.addDoubleItem(animationDelay, 0.0, 0.0, 7.0, 1);
		handler.addBooleanItem(animationHighlight, true);
		// the animation options are disabled while controls are inserted
		EditorConstraints advancedRules = new EditorConstraints(handler);
		// The four animation items are editable only while the controls box is unticked.
		advancedRules.enableIfValue(animationControls, false, animationStart);
		advancedRules.enableIfValue(animationControls, false, animationSpeed);
		advancedRules.enableIfValue(animationControls, false, animationDelay);
		advancedRules.enableIfValue(animationControls, false, animationHighlight);
	}

	/**
	 * Configures an ExportViewFitter from the clipping items, then pads the union of graph and
	 * background bounds by the margin and fits the export view to it before letting the fitter
	 * clip to the graph.
	 */
	private void applyClippingValues() {
		ExportViewFitter clip = new ExportViewFitter();
		clip.setGraph(exportView.getGraph2D());
		clip.setView(exportView);

		handler.useSection(Lang.getString("io.dialog.option.clipping"));
		// The margin is used twice: once by the fitter and once to widen the bounds on every side.
		// For example, a margin of 10 turns a 100x50 box at (0,0) into a 120x70 box at (-10,-10).
		int rand = handler.getInt(Lang.getString("io.dialog.option.rand"));
		clip.setMargin(rand);

		// Index 0 keeps the original size, index 1 reads only the width, and any other index reads
		// only the height, so the unused dimension is ignored.
		if (handler.getSelectedIndex(Lang.getString("io.dialog.option.size")) == 0) {
			clip.setSizeMode(ExportViewFitter.USE_ORIGINAL_SIZE);
		} else if (handler.getSelectedIndex(Lang.getString("io.dialog.option.size")) == 1) {
			int width = handler.getInt(Lang.getString("io.dialog.option.width"));
			clip.setWidth(width);
			clip.setSizeMode(ExportViewFitter.USE_CUSTOM_WIDTH);
		} else {
			int height = handler.getInt(Lang.getString("io.dialog.option.height"));
			clip.setHeight(height);
			clip.setSizeMode(ExportViewFitter.USE_CUSTOM_HEIGHT);
		}
		clip.setScale(handler.getDouble(Lang.getString("io.dialog.option.scalar")));

		exportView.setFitMargin(7);

		// union of the graph bounds and all background drawables
		Rectangle bounds = exportView.getGraph2D().getBoundingBox();
		for (Iterator<BackgroundDrawable> it = ((Collection<BackgroundDrawable>) exportView.getBackgroundDrawables()).iterator(); it
				.hasNext();) {
			BackgroundDrawable drawable = it.next();
			if (bounds == null) {
				bounds = drawable.getBounds();
			} else {
				bounds.add(drawable.getBounds());
			}
		}
		bounds.x -= rand;
		bounds.y -= rand;
		bounds.width += 2 * rand;
		bounds.height += 2 * rand;

		// The view is sized and fitted to the padded box before the fitter runs, so fitView starts
		// from a view that already frames the graph, the backgrounds and the margin.
		exportView.setSize(bounds.width, bounds.height);
		exportView.fitRect(bounds.x, bounds.y, bounds.width, bounds.height);
		clip.setClipType(ExportViewFitter.CLIP_GRAPH);
		clip.fitView(exportView);
	}

	private void applyAdvancedValues() {
		this.speed = handler.getDouble(animationSpeed);
		this.delay = handler.getDouble(animationDelay);
		this.controls = handler.getBool(animationControls);
		this.highlight = handler.getBool(animationHighlight);
		// Start choice 0 ("onload") yields onclick false, and any other index ("click") yields
		// true.
		if (handler.getSelectedIndex(animationStart) == 0) {
			this.onclick = false;
		} else {
			this.onclick = true;
		}
	}

	@Override
	public void doApply(Object[] args) {
		// With either view missing, nothing is applied and the cached animation values keep
		// whatever they held before.
		if (originalView == null || exportView == null){
			return;
		}
			
		// Properties are adopted before clipping so the fitting works on the export view after it
		// has taken over the original view's settings.
		ViewModeUtils.adoptViewProperties(originalView, exportView);
		applyClippingValues();
		applyAdvancedValues();
	}

	@Override
	public void doReset() {
		// Brings the enabled state of width and height back in line with the current size choice.
		int index = handler.getSelectedIndex(Lang.getString("io.dialog.option.size"));
		setEnabledOnIndexEquals(index);
	}

	@Override
	public void storeConfiguration(Configuration config) {
		// Size and start mode are stored as selected indices and the other items as raw values,
		// matching how retrieveConfiguration reads each back (getInt, getDouble or getBoolean).
		config.setProperty(fileFormatID + ".size", handler.getSelectedIndex(Lang.getString("io.dialog.option.size")));
		config.setProperty(fileFormatID + ".scalar", handler.getValue(Lang.getString("io.dialog.option.scalar")));
		config.setProperty(fileFormatID + ".rand", handler.getValue(Lang.getString("io.dialog.option.rand")));
		config.setProperty(fileFormatID + ".width", handler.getValue(Lang.getString("io.dialog.option.width")));
		config.setProperty(fileFormatID + ".height", handler.getValue(Lang.getString("io.dialog.option.height")));
		config.setProperty(fileFormatID + ".animation.controls", handler.getValue(animationControls));
		config.setProperty(fileFormatID + ".animation.speed", handler.getValue(animationSpeed));
		config.setProperty(fileFormatID + ".animation.delay", handler.getValue(animationDelay));
		config.setProperty(fileFormatID + ".animation.start", handler.getSelectedIndex(animationStart));
		config.setProperty(fileFormatID + ".animation.highlight", handler.getValue(animationHighlight));
	}

	@Override
	public void retrieveConfiguration(Configuration config) {
		// Each key is applied only if present, so missing keys leave the constructor defaults.
		// index stays 0 when no size is stored, which disables both width and height as for
		// original size.
		int index = 0;
		if (config.getProperty(fileFormatID + ".rand") != null) {
			handler.addValueItem(Lang.getString("io.dialog.option.rand"),
					Integer.valueOf(config.getInt(fileFormatID + ".rand")));
		}
		if (config.getProperty(fileFormatID + ".size") != null) {
			index = config.getInt(fileFormatID + ".size");
			((ChoiceOptionItem) handler.getItem(Lang.getString("io.dialog.option.size"))).setSelectedIndex(index);
		}
		if (config.getProperty(fileFormatID + ".scalar") != null) {
			handler.addValueItem(Lang.getString("io.dialog.option.scalar"),
					Double.valueOf(config.getDouble(fileFormatID + ".scalar")));
		}
		if (config.getProperty(fileFormatID + ".width") != null) {
			handler.addValueItem(Lang.getString("io.dialog.option.width"),
					Integer.valueOf(config.getInt(fileFormatID + ".width")));
		}
		if (config.getProperty(fileFormatID + ".height") != null) {
			handler.addValueItem(Lang.getString("io.dialog.option.height"),
					Integer.valueOf(config.getInt(fileFormatID + ".height")));
		}
		if (config.getProperty(fileFormatID + ".animation.start") != null) {
			((ChoiceOptionItem) handler.getItem(animationStart)).setSelectedIndex(config.getInt(fileFormatID + ".animation.start"));
		}
		if (config.getProperty(fileFormatID + ".animation.controls") != null) {
			handler.addValueItem(animationControls, Boolean.valueOf(config.getBoolean(fileFormatID + ".animation.controls")));
		}
		if (config.getProperty(fileFormatID + ".animation.speed") != null) {
			handler.addValueItem(animationSpeed, Double.valueOf(config.getDouble(fileFormatID + ".animation.speed")));
		}
		if (config.getProperty(fileFormatID + ".animation.delay") != null) {
			handler.addValueItem(animationDelay, Double.valueOf(config.getDouble(fileFormatID + ".animation.delay")));
		}
		if (config.getProperty(fileFormatID + ".animation.highlight") != null) {
			handler.addValueItem(animationHighlight, Boolean.valueOf(config.getBoolean(fileFormatID + ".animation.highlight")));
		}
		setEnabledOnIndexEquals(index);
	}

	/**
	 * Mirrors the editor constraints: 0 disables both, 1 enables only width, and any other value
	 * enables only height. For example, a stored index of 2 leaves only height editable.
	 */
	private void setEnabledOnIndexEquals(int index) {
		if (index == 0) {
			handler.getItem(Lang.getString("io.dialog.option.width")).setEnabled(false);
			handler.getItem(Lang.getString("io.dialog.option.height")).setEnabled(false);
		} else if (index == 1) {
			handler.getItem(Lang.getString("io.dialog.option.width")).setEnabled(true);
			handler.getItem(Lang.getString("io.dialog.option.height")).setEnabled(false);
		} else {
			handler.getItem(Lang.getString("io.dialog.option.width")).setEnabled(false);
			handler.getItem(Lang.getString("io.dialog.option.height")).setEnabled(true);
		}
	}

	/**
	 * These getters report the values captured by the last doApply that had both views.
	 */
	public double getDelay() {
		return delay;
	}

	public boolean isOnclick() {
		return onclick;
	}

	public boolean isControls() {
		return controls;
	}

	
	public boolean isHighlight() {
		return highlight;
	}

	public double getSpeed() {
		return speed;
	}
}
