/*
 * Builds the export options dialog for image formats. The constructor adds the clipping and size
 * items, the format-specific advanced items, and in development mode the node-image items. doApply
 * expects an Object array of source view, target view and output facade; it copies the source's
 * background drawables and view properties to the target, then applies the advanced values and
 * then the clipping values. storeConfiguration and retrieveConfiguration persist the selections
 * under keys prefixed with the format ID, and setEnabledOnIndexEquals keeps the width, height and
 * border items enabled in line with the size and region choices. Every option is looked up by its
 * localized label.
 */
package de.caldenia.io;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.view.ViewModeUtils;
import de.caldenia.util.Lang;
import de.caldenia.visualization.mapping.BackgroundDrawable;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.util.Collection;

import org.apache.commons.configuration2.Configuration;
import org.calderio.graphml.M.ChoiceOptionItem;
import org.calderio.graphml.M.EditorConstraints;
import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.P.DefaultBackgroundRenderer;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.serialization.ExportViewFitter;
import org.calderio.graphml.serialization.JPGIOHandler;

/**
 * Common handler for configuring all image export options.
 */
public class ImageIOOptions implements IOOptions {

  /**
   * Holds all dialog items, keyed by their localized labels.
   */
  protected OptionHandler handler;
  /**
   * For example JPG gives "io.image.jpg". It names the handler and prefixes every configuration
   * key.
   */
  protected String fileFormatID;
  protected ImageOutputHandlerFactory.FileFormat fileFormat;

  // Whether the antialiasing option is offered for this format
  private boolean hasAntialiasing;

  public ImageIOOptions(ImageOutputHandlerFactory factory) {
    fileFormat = factory.getFileFormat();
    // Built from the enum constant's name in lower case.
    fileFormatID = "io.image." + fileFormat.name().toLowerCase();
    handler = new OptionHandler(fileFormatID);

    createClippingSection();
    createAdvancedSection();

    // The advanced section runs in the constructor, so hasAntialiasing is already set before any
    // doApply.
    if (Mediator.DEVEL_MODE) {
      // put options for setting node background images here
      createNodeImageSection();
    }
  }

  @Override
  public OptionHandler getOptionHandler() {
    return handler;
  }

  @Override
  public String getDialogID() {
    return "io.image.dialog";
  }

  protected void createNodeImageSection() {
    // An empty image path, with the option switched off by default.
    handler.addValueItem(Lang.getString("io.dialog.option.imagepathfile"), "");
    handler.addBooleanItem(Lang.getString("io.dialog.option.imageuse"), false);
  }

  protected void createClippingSection() {
    // create options for cropping the image as well as scaling
    String[] strings = Lang.getStrings(new String[] { "io.dialog.option.completeGraph", "io.dialog.option.visiblePart" });
    // Index 0 is the whole graph and 1 is the visible part. applyClippingValues and
    // setEnabledOnIndexEquals test these indices, so the order must stay.
    handler.addChoiceItem(Lang.getString("io.dialog.option.region"), strings, 0);

    strings = Lang.getStrings(new String[] { "io.dialog.option.originalSize", "io.dialog.option.customWidth", "io.dialog.option.customHeight" });
    // Index 0 is original size, 1 custom width and 2 custom height.
    handler.addChoiceItem(Lang.getString("io.dialog.option.size"), strings, 0);
    // Width and height both start at 500.
    handler.addIntItem(Lang.getString("io.dialog.option.width"), 500).setValueUndefined(false);
    handler.addIntItem(Lang.getString("io.dialog.option.height"), 500).setValueUndefined(false);
    // The border margin starts at 10 and the scale factor at 1.0.
    handler.addIntItem(Lang.getString("io.dialog.option.rand"), 10);
    handler.addDoubleItem(Lang.getString("io.dialog.option.scalar"), 1.0d);

    EditorConstraints bindings = new EditorConstraints(handler);
    // Width is enabled only for custom width, height only for custom height, and the border only
    // for the whole graph. This is the same rule setEnabledOnIndexEquals applies.
    bindings.enableIfValue(Lang.getString("io.dialog.option.size"), Lang.getString("io.dialog.option.customWidth"), Lang.getString("io.dialog.option.width"));
    bindings.enableIfValue(Lang.getString("io.dialog.option.size"), Lang.getString("io.dialog.option.customHeight"), Lang.getString("io.dialog.option.height"));
    bindings.enableIfValue(Lang.getString("io.dialog.option.region"), Lang.getString("io.dialog.option.completeGraph"), Lang.getString("io.dialog.option.rand"));
  }

  protected void createAdvancedSection() {
    // Reset before the switch so that formats without the item never read it in
    // applyAdvancedValues.
    hasAntialiasing = false;

    switch (fileFormat) {
      case BMP: // fall through
      case JPG:
        // BMP and JPG share the antialiasing item. Only JPG adds quality, ranging from 1 to 100
        // with a default of 90.
        if (fileFormat == ImageOutputHandlerFactory.FileFormat.JPG) {
          handler.addIntItem(Lang.getString("io.dialog.option.quality"), 90, 1, 100);
        }
        handler.addBooleanItem(Lang.getString("io.dialog.option.antialiasing"), true);
        hasAntialiasing = true;
        break;
      case PDF:
      case SVG:
      case SVGZ:
        // The vector formats get only the background-layer item, with no antialiasing.
        handler.addBooleanItem(Lang.getString("io.dialog.option.addBackgroundLayer"), true);
        break;
      case GIF:
        // GIF gets both antialiasing and the background layer.
        handler.addBooleanItem(Lang.getString("io.dialog.option.antialiasing"), true);
        hasAntialiasing = true;
        handler.addBooleanItem(Lang.getString("io.dialog.option.addBackgroundLayer"), true);
        break;
      // Other formats add no advanced items.
      default:
        break;
    }
  }

  protected void applyAdvancedValues(Graph2DView sourceView, Graph2DView targetView, ImageOutputHandler.ThinOutputHandlerFacade facade) {
    if (hasAntialiasing) {
      // Skipped for formats where the item was never added.
      facade.setAntialiasingEnabled(handler.getBool(Lang.getString("io.dialog.option.antialiasing")));
    }
    switch (fileFormat) {
      // The quality percentage becomes a fraction, so 90 gives 0.9f, set on the facade's internal
      // handler cast to JPGIOHandler.
      case JPG:
        ((JPGIOHandler) facade.getInternalHandler()).setQuality(handler.getInt(Lang.getString("io.dialog.option.quality")) / 100.0f);
        break;
      case GIF:
        // With the layer, the source's renderer is reused. Without it, the target's renderer keeps
        // running but its colour is set to white with alpha 0, which is fully transparent.
        if (handler.getBool(Lang.getString("io.dialog.option.addBackgroundLayer"))) {
          targetView.setBackgroundRenderer(sourceView.getBackgroundRenderer());
        } else {
          Color color = new Color(255, 255, 255, 0);
          targetView.getBackgroundRenderer().setColor(color);
        }
        break;
      case PDF:
      case SVG:
      case SVGZ:
        // For vector formats, a null renderer drops the background completely.
        targetView.setBackgroundRenderer(handler.getBool(Lang.getString("io.dialog.option.addBackgroundLayer")) ? sourceView.getBackgroundRenderer() : null);
        break;
      default:
        break;
    }
  }

  protected void applyClippingValues(Graph2DView sourceView, Graph2DView targetView) {
    // The fitter is bound to the target view's graph and to the view itself.
    ExportViewFitter exportConfig = new ExportViewFitter();
    exportConfig.setGraph(targetView.getGraph2D());
    exportConfig.setView(targetView);

    // apply the border value
    int margin = handler.getInt(Lang.getString("io.dialog.option.rand"));
    // The margin is used both by the fitter and to pad the bounds below.
    exportConfig.setMargin(margin);

    // Size index 0 means original size and 1 custom width. Any other index is treated as custom
    // height.
    if (handler.getSelectedIndex(Lang.getString("io.dialog.option.size")) == 0) {
      exportConfig.setSizeMode(ExportViewFitter.USE_ORIGINAL_SIZE);
    } else if (handler.getSelectedIndex(Lang.getString("io.dialog.option.size")) == 1) {
      // custom width
      exportConfig.setWidth(handler.getInt(Lang.getString("io.dialog.option.width")));
      exportConfig.setSizeMode(ExportViewFitter.USE_CUSTOM_WIDTH);
    } else {
      // custom height
      exportConfig.setHeight(handler.getInt(Lang.getString("io.dialog.option.height")));
      exportConfig.setSizeMode(ExportViewFitter.USE_CUSTOM_HEIGHT);
    }
    // The scale is applied whatever the size mode.
    exportConfig.setScale(handler.getDouble(Lang.getString("io.dialog.option.scalar")));
    // export the whole graph
    if (handler.getSelectedIndex(Lang.getString("io.dialog.option.region")) == 0) {
      targetView.setFitMargin(7);
      // Starts from the graph's bounding box and grows it to include the bounds of each background
      // drawable.
      Rectangle bounds = targetView.getGraph2D().getBoundingBox();
      for (BackgroundDrawable bgd : (Collection<BackgroundDrawable>) targetView.getBackgroundDrawables()) {
        if (bounds == null) {
          // the graph has no bounds, start from the first drawable
          bounds = bgd.getBounds();
        } else {
          // combine all bounds
          bounds.add(bgd.getBounds());
        }
      }
      // Pads every side by the margin, so bounds (0, 0, 400, 300) with margin 10 become (-10, -10,
      // 420, 320).
      bounds.x -= margin;
      bounds.y -= margin;
      bounds.width += 2 * margin;
      bounds.height += 2 * margin;
      // The view is sized to the padded bounds first, then fitted to them.
      targetView.setSize(bounds.width, bounds.height);
      targetView.fitRect(bounds.x, bounds.y, bounds.width, bounds.height);
      // Both region branches use CLIP_GRAPH.
      exportConfig.setClipType(ExportViewFitter.CLIP_GRAPH);
    } else {
      // The visible size is scaled by sourceView.getZoom() and cut to int, so 401 * 1.5 = 601.5 gives
      // 601.
      exportConfig.setClipType(ExportViewFitter.CLIP_GRAPH);
      // export the visible part
      targetView.setSize((int) (sourceView.getVisibleRect().width * sourceView.getZoom()), (int) (sourceView.getVisibleRect().height * sourceView.getZoom()));
    }
    // Runs last, after the target view's size has been set in either branch.
    exportConfig.fitView(targetView);
  }

  @Override
  public void doApply(Object[] options) {
    // Expected layout: index 0 is the source view, 1 the target view and 2 the image output
    // facade.
    Graph2DView sourceView = (Graph2DView) options[0];
    Graph2DView targetView = (Graph2DView) options[1];
    ImageOutputHandler.ThinOutputHandlerFacade facade = (ImageOutputHandler.ThinOutputHandlerFacade) options[2];
    // If either view is missing, no option is applied.
    if (sourceView == null || targetView == null) {
      return;
    }
    // Copied before clipping because whole-graph bounds include the drawables' bounds.
    for (BackgroundDrawable drawable : (Collection<BackgroundDrawable>) sourceView.getBackgroundDrawables()) {
      targetView.addBackgroundDrawable(drawable);
    }
    // adopt the view properties of the source view
    ViewModeUtils.adoptViewProperties(sourceView, targetView);

    // Advanced values go first, so the background renderer is settled before the view is fitted.
    applyAdvancedValues(sourceView, targetView, facade);
    applyClippingValues(sourceView, targetView);
  }

  @Override
  public void doReset() {
    // Only syncs the enabled states with the current selections; item values stay unchanged.
    int regionIndex = handler.getSelectedIndex(Lang.getString("io.dialog.option.region"));
    setEnabledOnIndexEquals(handler.getSelectedIndex(Lang.getString("io.dialog.option.size")), regionIndex);
  }

  @Override
  public void storeConfiguration(Configuration configuration) {
    // Keys look like "io.image.png.region", one set per format.
    configuration.setProperty(fileFormatID + ".region", handler.getSelectedIndex(Lang.getString("io.dialog.option.region")));
    configuration.setProperty(fileFormatID + ".size", handler.getSelectedIndex(Lang.getString("io.dialog.option.size")));
    configuration.setProperty(fileFormatID + ".scalar", handler.getValue(Lang.getString("io.dialog.option.scalar")));
    configuration.setProperty(fileFormatID + ".rand", handler.getValue(Lang.getString("io.dialog.option.rand")));
    configuration.setProperty(fileFormatID + ".width", handler.getValue(Lang.getString("io.dialog.option.width")));
    configuration.setProperty(fileFormatID + ".height", handler.getValue(Lang.getString("io.dialog.option.height")));
  }

  @Override
  public void retrieveConfiguration(Configuration configuration) {

    // Both default to 0, meaning whole graph and original size, when a key is absent.
    int regionIndex = 0;
    int sizeIndex = 0;

    if (configuration.getProperty(fileFormatID + ".region") != null) {
      // Restores the saved region selection.
      regionIndex = configuration.getInt(fileFormatID + ".region");
      ((ChoiceOptionItem) handler.getItem(Lang.getString("io.dialog.option.region"))).setSelectedIndex(regionIndex);
    }

    if (configuration.getProperty(fileFormatID + ".rand") != null) {
      int defaultRand = configuration.getInt(fileFormatID + ".rand");
      // Re-adds the item under the same label with the stored value.
      handler.addValueItem(Lang.getString("io.dialog.option.rand"), Integer.valueOf(defaultRand));
    }

    if (configuration.getProperty(fileFormatID + ".size") != null) {
      sizeIndex = configuration.getInt(fileFormatID + ".size");
      ((ChoiceOptionItem) handler.getItem(Lang.getString("io.dialog.option.size"))).setSelectedIndex(sizeIndex);
    }

    if (configuration.getProperty(fileFormatID + ".scalar") != null) {
      double defaultScalar = configuration.getDouble(fileFormatID + ".scalar");
      handler.addValueItem(Lang.getString("io.dialog.option.scalar"), Double.valueOf(defaultScalar));
    }

    if (configuration.getProperty(fileFormatID + ".width") != null) {
      int defaultWidth = configuration.getInt(fileFormatID + ".width");
      handler.addValueItem(Lang.getString("io.dialog.option.width"), Integer.valueOf(defaultWidth));
    }

    if (configuration.getProperty(fileFormatID + ".height") != null) {
      int defaultHeight = configuration.getInt(fileFormatID + ".height");
      handler.addValueItem(Lang.getString("io.dialog.option.height"), Integer.valueOf(defaultHeight));
    }

    // Enabled states follow the restored indices, or the defaults when a key is absent.
    setEnabledOnIndexEquals(sizeIndex, regionIndex);
  }

  private void setEnabledOnIndexEquals(int sizeIndex, int regionIndex) {
    // Uses the same index meanings as applyClippingValues: 0 original, 1 width, any other height.
    if (sizeIndex == 0) {
      // original size
      handler.getItem(Lang.getString("io.dialog.option.width")).setEnabled(false);
      handler.getItem(Lang.getString("io.dialog.option.height")).setEnabled(false);
    } else if (sizeIndex == 1) {
      // custom width
      handler.getItem(Lang.getString("io.dialog.option.width")).setEnabled(true);
      handler.getItem(Lang.getString("io.dialog.option.height")).setEnabled(false);
    } else {
      // custom height
      handler.getItem(Lang.getString("io.dialog.option.width")).setEnabled(false);
      handler.getItem(Lang.getString("io.dialog.option.height")).setEnabled(true);
    }
    // if the whole graph is exported, then the border makes sense.
    // For a visible part it doesn't...
    if (regionIndex == 0) {
      // The border is enabled only for region 0, the whole graph.
      handler.getItem(Lang.getString("io.dialog.option.rand")).setEnabled(true);
    } else {
      handler.getItem(Lang.getString("io.dialog.option.rand")).setEnabled(false);
    }
  }

  @Override
  public void setFile(File file) {
    // nothing to do
  }

  @Override
  public void setNetwork(Network network) {
    // For vector formats, the background layer is checked when there is no network or when the
    // network has a background colour.
    switch (fileFormat) {
      case PDF: // fall through
      case SVG: // fall through
      case SVGZ:
        handler.addValueItem(Lang.getString("io.dialog.option.addBackgroundLayer"),
            Boolean.valueOf(network == null || network.getBackgroundColor() != null));
        break;
      default:
        // nothing to do
    }
  }

}
