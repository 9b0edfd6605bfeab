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

/**
 * Export options for an animation: a clipping section and an advanced section. doApply copies the
 * chosen values into the fields, and the getters return them. Before the first successful doApply
 * they hold the field defaults of zero and false.
 */
public class AnimationIOOptions implements IOOptions {

	protected OptionHandler handler;
	protected String fileFormatID = "io.image.svg";
	private final Graph2DView originalView;
	private final Graph2DView exportView;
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

		handler.j(Lang.getString("io.dialog.option.clipping"));
		String clippingFit = "io.dialog.option.originalSize";
		String clippingWidth = "io.dialog.option.customWidth";
		String clippingHeight = "io.dialog.option.customHeight";
		// The order of these three choices fixes the indices 0, 1 and 2. applyClippingValues,
		// setEnabledOnIndexEquals and the stored ".size" value all depend on it, so reordering
		// changes their meaning.
		String[] strings = Lang.getStrings(new String[] { clippingFit, clippingWidth, clippingHeight });
		handler.a(Lang.getString("io.dialog.option.size"), strings, 0);
		handler.a(Lang.getString("io.dialog.option.width"), 1024).setValueUndefined(false);
		handler.a(Lang.getString("io.dialog.option.height"), 668).setValueUndefined(false);
		handler.a(Lang.getString("io.dialog.option.rand"), 0);
		handler.a(Lang.getString("io.dialog.option.scalar"), 1d);

		EditorConstraints clipRules = new EditorConstraints(handler);
		clipRules.a(Lang.getString("io.dialog.option.size"), Lang.getString("io.dialog.option.customWidth"),
				Lang.getString("io.dialog.option.width"));
		clipRules.a(Lang.getString("io.dialog.option.size"), Lang.getString("io.dialog.option.customHeight"),
				Lang.getString("io.dialog.option.height"));
	}

	private void createAdvancedSection() {
		// create String array for indices
		int arrayLength = 2;
		String[] startArray = new String[arrayLength];

		// add elements to array
		startArray[0] = "onload";
		// Index 0 means start on load and index 1 means start on click. applyAdvancedValues treats
		// every index other than 0 as click.
		startArray[1] = "click";
		handler.j(Lang.getString("io.dialog.option.advanced"));
		handler.a(animationControls, true);
		handler.a(animationStart, startArray, 0);
		handler.a(animationSpeed, 2.0, 0.5, 5.5, 1);
		handler.a(animationDelay, 0.0, 0.0, 7.0, 1);
		handler.a(animationHighlight, true);
		// the animation options are disabled while controls are inserted
		EditorConstraints advancedRules = new EditorConstraints(handler);
		advancedRules.a(animationControls, false, animationStart);
		advancedRules.a(animationControls, false, animationSpeed);
		advancedRules.a(animationControls, false, animationDelay);
		advancedRules.a(animationControls, false, animationHighlight);
	}

	private void applyClippingValues() {
		ExportViewFitter clip = new ExportViewFitter();
		clip.a(exportView.B());
		clip.b(exportView);

		handler.j(Lang.getString("io.dialog.option.clipping"));
		int rand = handler.c(Lang.getString("io.dialog.option.rand"));
		clip.a(rand);

		// Index 0 keeps the original size. Index 1 reads only the width, and any other index reads
		// only the height.
		if (handler.g(Lang.getString("io.dialog.option.size")) == 0) {
			clip.b(ExportViewFitter.c);
		} else if (handler.g(Lang.getString("io.dialog.option.size")) == 1) {
			int width = handler.c(Lang.getString("io.dialog.option.width"));
			clip.b(width);
			clip.b(ExportViewFitter.d_3);
		} else {
			int height = handler.c(Lang.getString("io.dialog.option.height"));
			clip.c(height);
			clip.b(ExportViewFitter.e);
		}
		clip.a(handler.d(Lang.getString("io.dialog.option.scalar")));

		exportView.c(7);

		// union of the graph bounds and all background drawables
		Rectangle bounds = exportView.B().getBoundingBox();
		for (Iterator<BackgroundDrawable> it = ((Collection<BackgroundDrawable>) exportView.J()).iterator(); it
				.hasNext();) {
			BackgroundDrawable drawable = it.next();
			if (bounds == null) {
				bounds = drawable.getBounds();
			} else {
				bounds.add(drawable.getBounds());
			}
		}
		// The margin is added on every side. With rand 10, bounds (0, 0, 100, 50) become (-10,
		// -10, 120, 70).
		bounds.x -= rand;
		bounds.y -= rand;
		bounds.width += 2 * rand;
		bounds.height += 2 * rand;

		// The export view takes the padded size before it is handed to clip.
		exportView.setSize(bounds.width, bounds.height);
		exportView.b(bounds.x, bounds.y, bounds.width, bounds.height);
		clip.a(ExportViewFitter.b);
		clip.a(exportView);
	}

	private void applyAdvancedValues() {
		this.speed = handler.d(animationSpeed);
		this.delay = handler.d(animationDelay);
		this.controls = handler.e(animationControls);
		this.highlight = handler.e(animationHighlight);
		if (handler.g(animationStart) == 0) {
			this.onclick = false;
		} else {
			this.onclick = true;
		}
	}

	@Override
	public void doApply(Object[] args) {
		// With either view missing, nothing is read, and the getters keep their previous values.
		if (originalView == null || exportView == null){
			return;
		}
			
		// View properties are adopted first, so the clipping step afterwards sets the final size
		// and bounds.
		ViewModeUtils.adoptViewProperties(originalView, exportView);
		applyClippingValues();
		applyAdvancedValues();
	}

	@Override
	public void doReset() {
		// Only the enabled state of width and height is refreshed. Option values are left as they
		// are.
		int index = handler.g(Lang.getString("io.dialog.option.size"));
		setEnabledOnIndexEquals(index);
	}

	@Override
	public void storeConfiguration(Configuration config) {
		// The size and start choices are stored as indices and read back with getInt. Every key is
		// prefixed with fileFormatID.
		config.setProperty(fileFormatID + ".size", handler.g(Lang.getString("io.dialog.option.size")));
		config.setProperty(fileFormatID + ".scalar", handler.h(Lang.getString("io.dialog.option.scalar")));
		config.setProperty(fileFormatID + ".rand", handler.h(Lang.getString("io.dialog.option.rand")));
		config.setProperty(fileFormatID + ".width", handler.h(Lang.getString("io.dialog.option.width")));
		config.setProperty(fileFormatID + ".height", handler.h(Lang.getString("io.dialog.option.height")));
		config.setProperty(fileFormatID + ".animation.controls", handler.h(animationControls));
		config.setProperty(fileFormatID + ".animation.speed", handler.h(animationSpeed));
		config.setProperty(fileFormatID + ".animation.delay", handler.h(animationDelay));
		config.setProperty(fileFormatID + ".animation.start", handler.g(animationStart));
		config.setProperty(fileFormatID + ".animation.highlight", handler.h(animationHighlight));
	}

	@Override
	public void retrieveConfiguration(Configuration config) {
		// When no size is stored, index stays 0, and width and height end up disabled.
		int index = 0;
		// Each value is applied only if its key exists. Missing keys keep the defaults set in the
		// constructor.
		if (config.getProperty(fileFormatID + ".rand") != null) {
			handler.a(Lang.getString("io.dialog.option.rand"),
					Integer.valueOf(config.getInt(fileFormatID + ".rand")));
		}
		if (config.getProperty(fileFormatID + ".size") != null) {
			index = config.getInt(fileFormatID + ".size");
			((ChoiceOptionItem) handler.i(Lang.getString("io.dialog.option.size"))).a(index);
		}
		if (config.getProperty(fileFormatID + ".scalar") != null) {
			handler.a(Lang.getString("io.dialog.option.scalar"),
					Double.valueOf(config.getDouble(fileFormatID + ".scalar")));
		}
		if (config.getProperty(fileFormatID + ".width") != null) {
			handler.a(Lang.getString("io.dialog.option.width"),
					Integer.valueOf(config.getInt(fileFormatID + ".width")));
		}
		if (config.getProperty(fileFormatID + ".height") != null) {
			handler.a(Lang.getString("io.dialog.option.height"),
					Integer.valueOf(config.getInt(fileFormatID + ".height")));
		}
		if (config.getProperty(fileFormatID + ".animation.start") != null) {
			((ChoiceOptionItem) handler.i(animationStart)).a(config.getInt(fileFormatID + ".animation.start"));
		}
		if (config.getProperty(fileFormatID + ".animation.controls") != null) {
			handler.a(animationControls, Boolean.valueOf(config.getBoolean(fileFormatID + ".animation.controls")));
		}
		if (config.getProperty(fileFormatID + ".animation.speed") != null) {
			handler.a(animationSpeed, Double.valueOf(config.getDouble(fileFormatID + ".animation.speed")));
		}
		if (config.getProperty(fileFormatID + ".animation.delay") != null) {
			handler.a(animationDelay, Double.valueOf(config.getDouble(fileFormatID + ".animation.delay")));
		}
		if (config.getProperty(fileFormatID + ".animation.highlight") != null) {
			handler.a(animationHighlight, Boolean.valueOf(config.getBoolean(fileFormatID + ".animation.highlight")));
		}
		// This must come after the size index is restored, because it bases the enabled state on
		// that index.
		setEnabledOnIndexEquals(index);
	}

	/**
	 * Index 0 disables both fields, 1 enables only width, and any other index enables only height.
	 */
	private void setEnabledOnIndexEquals(int index) {
		if (index == 0) {
			handler.i(Lang.getString("io.dialog.option.width")).setEnabled(false);
			handler.i(Lang.getString("io.dialog.option.height")).setEnabled(false);
		} else if (index == 1) {
			handler.i(Lang.getString("io.dialog.option.width")).setEnabled(true);
			handler.i(Lang.getString("io.dialog.option.height")).setEnabled(false);
		} else {
			handler.i(Lang.getString("io.dialog.option.width")).setEnabled(false);
			handler.i(Lang.getString("io.dialog.option.height")).setEnabled(true);
		}
	}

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
