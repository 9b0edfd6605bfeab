/*
 * Renders an SVG that an HTML image element points to inside a Swing text view, and falls back to
 * the standard image view behaviour for anything else. update() loads lazily: the first time, it
 * opens the URL and, if the server reports image/svg+xml, starts a background worker that parses
 * the document with Batik and builds a graphics tree. The worker's done() then runs on the event
 * thread, adopts the results, recomputes the size, sets the viewing transform and repaints. Sizes
 * come from WIDTH/HEIGHT, else the SVG viewBox, else 38 pixels, and are scaled to keep the aspect
 * ratio when only one axis is given. All attribute reads go through ElementBorderAdapter, which
 * supplies a default BORDER and -caldenia-width/-caldenia-height fallbacks, converting ex lengths
 * to pixels.
 */
package de.caldenia.gui.htmlPopup;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.ImageView;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.BridgeException;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgent;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.bridge.ViewBox;
import org.apache.batik.gvt.CanvasGraphicsNode;
import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.SVGConstants;
import org.apache.hc.core5.http.ContentType;
import org.apache.log4j.Logger;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGSVGElement;

public class SVGImageView extends ImageView {

	private static final Logger LOGGER = Logger.getLogger(SVGImageView.class);

	/**
	 * The parsed document, bridge context and graphics tree are set together by the fetcher's
	 * done() and cleared together in loadSVGImage(); a non-null gvtGraphicsNode means an SVG is
	 * ready to paint.
	 */
	private SVGDocument svgDocument;
	private BridgeContext bridgeContext;
	private GraphicsNode gvtGraphicsNode;
	/**
	 * Non-null while a background load is pending; replaced by each new load and cleared in done()
	 * when that load finishes.
	 */
	private SVGFetcher svgFetcher;
	/**
	 * Last allocation painted, kept so done() can repaint exactly that area once the SVG arrives;
	 * it is an empty rectangle until the first paint.
	 */
	private Rectangle paintBounds;

	// current dimensions in pixels
	private int height = 0;
	private int width = 0;

	/**
	 * Space between the allocation edge and the image on each side, which is HSPACE or VSPACE plus
	 * the border width.
	 */
	private int hInset = 0;
	private int vInset = 0;
	private int borderSize = 0;
	private Color borderColor;

	/**
	 * Dirty flags consumed by update(); the image starts dirty so the first layout, paint or
	 * attribute access triggers the load, and setParent/changedUpdate re-mark only the properties.
	 */
	private boolean hasToReloadImage = true;
	private boolean hasToReloadProperties = true;

	/**
	 * True when that axis took its size from an attribute rather than from the SVG or the
	 * fallback.
	 */
	private boolean specifiedWidth = false;
	private boolean specifiedHeight = false;

	public SVGImageView(Element elem) {
		super(elem);

		paintBounds = new Rectangle();
	}

	/**
	 * update() runs first, so image and properties load on whichever comes first of attribute
	 * access, layout or painting.
	 */
	@Override
	public AttributeSet getAttributes() {
		update();

		return super.getAttributes();
	}

	/**
	 * Rounds fractional values up, e.g. "12.2" gives 13; absent, null or unparsable values yield
	 * defEntry.
	 */
	private int getAttributeInt(AttributeSet attr, Object key, int defEntry) {
		int ret = defEntry;

		if (attr.isDefined(key)) {
			Object value = attr.getAttribute(key);
			if (value != null) {
				try {
					ret = (int) Math.ceil(Double.parseDouble(value.toString()));
				} catch (NumberFormatException e) {
				}
			}
		}

		return ret;
	}

	private void update() {
		if (hasToReloadImage) {
			hasToReloadImage = false;

			// loadIcon/loadSvgImage might invoke update ... make sure we reentering the code
			boolean prevHasToReloadProperties = hasToReloadProperties;
			// Property reload is blocked during the load so nested update() calls from it do
			// nothing; the saved flag is restored so the properties still load right after.
			hasToReloadProperties = false;
			loadSVGImage();
			hasToReloadProperties = prevHasToReloadProperties;
		}

		if (hasToReloadProperties) {
			// Cleared before updateProperties() because that calls getAttributes(), which
			// re-enters update(); the cleared flag stops the recursion.
			hasToReloadProperties = false;
			updateProperties();

			// width and height might depend on some properties like border and hspace, vspace
			updateDimensions();
		}
	}

	/**
	 * Discards any previous SVG state and starts an asynchronous fetch only when the reported type
	 * is image/svg+xml; other types and IO failures leave no fetcher, so painting falls back to
	 * the superclass.
	 */
	private void loadSVGImage() {
		URL url = getImageURL();

		if (url != null) {
			if (svgFetcher != null) {
				// cancel and replace the old loader
				svgFetcher.cancel(true);
			}

			// reset what we have currently as cached svg image
			gvtGraphicsNode = null;

			if (bridgeContext != null) {
				bridgeContext.dispose();
			}
			bridgeContext = null;
			svgDocument = null;

			try {
				URLConnection conn = url.openConnection();

				// A null content type or mime type skips the fetch just like a non-SVG type.
				ContentType contentType = ContentType.parseLenient(conn.getContentType());
				String mimeType = contentType != null ? contentType.getMimeType() : null;

				if (mimeType != null && mimeType.equalsIgnoreCase("image/svg+xml")) {
					// The constructor opens the input stream on this thread; only parsing and tree
					// building happen in the background.
					svgFetcher = new SVGFetcher(conn);
					svgFetcher.execute();
				} else if (conn instanceof HttpURLConnection) {
					// we don't need the input stream
					((HttpURLConnection) conn).disconnect();
				}
			} catch (IOException e) {
				// invalid or unsupported URI
			}
		}

		// Runs even without a URL: with no fetcher and no graphics node this sets the 38-pixel
		// fallback for unspecified axes.
		updateDimensions();
	}

	/**
	 * While a fetch is still pending, svgDocument is null, so unspecified dimensions take the
	 * fallback of 38 until done() recalculates them.
	 */
	private void calculateDimensionsFromSVG() {
		// -1 marks "not found" so the 38 default applies below.
		int w = -1;
		int h = -1;

		if (svgDocument != null) {
			SVGSVGElement svgElem = svgDocument.getRootElement();
			String viewBoxStr = svgElem.getAttributeNS(null, SVGConstants.SVG_VIEW_BOX_ATTRIBUTE);
			float[] viewBox = null;
			try {
				if (viewBoxStr != null) {
					viewBox = ViewBox.parseViewBoxAttribute(svgElem, viewBoxStr, bridgeContext);
				}
			} catch (BridgeException be) {
				// The attribute value is malformed.
			}
			if (viewBox != null) {
				// The viewBox array holds min-x, min-y, width, height; sizes are rounded up, e.g.
				// 24.5 gives 25.
				w = (int) Math.ceil(viewBox[2]);
				h = (int) Math.ceil(viewBox[3]);
			}
		}

		// If width and height information has not been found, choose
		// a default value of 38 for each.
		if (w < 0)
			w = 38;

		if (h < 0)
			h = 38;

		// Scales the missing axis to keep the aspect ratio, e.g. viewBox 100×50 with only HEIGHT
		// 25 gives w = round(25/50*100) = 50; Math.max guards against a zero viewBox size. With
		// both or neither specified no scaling happens.
		if (specifiedWidth != specifiedHeight) {
			if (specifiedHeight) {
				w = (int) Math.round((double) height / Math.max(h, 1) * w);
				h = height;
			} else if (specifiedWidth) {
				h = (int) Math.round((double) width / Math.max(w, 1) * h);
				w = width;
			}
		}

		// Specified axes keep their attribute value; only unspecified ones are overwritten.
		if (!specifiedWidth)
			width = w;

		if (!specifiedHeight)
			height = h;
	}

	private void updateDimensions() {
		// reset all the current values
		specifiedWidth = false;
		specifiedHeight = false;
		width = 0;
		height = 0;

		// updates height and width
		// resets all values and recalculates them from scratch

		int wval = -1, hval = -1;

		// getElement() returns the adapter, so WIDTH/HEIGHT here may come from
		// -caldenia-width/-caldenia-height, with ex lengths already in pixels.
		AttributeSet attr = getElement().getAttributes();

		// Get the WIDTH/HEIGHT attributes.
		int wFromHtml = getAttributeInt(attr, HTML.Attribute.WIDTH, -1);
		int hFromHtml = getAttributeInt(attr, HTML.Attribute.HEIGHT, -1);

		if (wFromHtml >= 0)
			wval = wFromHtml;

		if (hFromHtml >= 0)
			hval = hFromHtml;

		// Check for written width/height.
		// Actually get the specified width and height
		if (wval >= 0) {
			width = wval;
			specifiedWidth = true;
		}

		if (hval >= 0) {
			height = hval;
			specifiedHeight = true;
		}

		// A pending fetch counts as having an SVG, so its size is taken from the document once
		// done() has it.
		if (svgFetcher != null || gvtGraphicsNode != null) {
			calculateDimensionsFromSVG();
		} else {
			// use fallback size (icon not found image)

			// If any dimension has not been specified yet set it to the corresponding
			// dimension of the missing icon image.
			if (wval < 0) {
				width = 38;
			}
			if (hval < 0) {
				height = 38;
			}
		}
	}

	private void updateProperties() {
		AttributeSet attr = getElement().getAttributes();

		// BORDER reads as 0 when absent because the adapter supplies "0"; insets include it, e.g.
		// HSPACE 4 with BORDER 2 gives hInset 6.
		borderSize = getAttributeInt(attr, HTML.Attribute.BORDER, 0);

		// getAttributes() re-enters update(), which returns at once because the properties flag is
		// already cleared; the cast requires a StyledDocument.
		borderColor = ((StyledDocument) getDocument()).getForeground(getAttributes());

		hInset = getAttributeInt(attr, HTML.Attribute.HSPACE, 0) + borderSize;
		vInset = getAttributeInt(attr, HTML.Attribute.VSPACE, 0) + borderSize;
	}

	@Override
	public float getPreferredSpan(int axis) {
		update();

		float ret = super.getPreferredSpan(axis);

		// Spans are only overridden once the graphics tree exists; while loading or after a
		// failure the superclass span is used.
		if (gvtGraphicsNode != null) {
			switch (axis) {
				case View.X_AXIS:
					// e.g. width 50 with hInset 6 gives a span of 62.
					ret = width + 2 * hInset;
					break;
				case View.Y_AXIS:
					ret = height + 2 * vInset;
					break;
			}
		}

		return ret;
	}

	@Override
	public void paint(Graphics g, Shape a) {
		update();

		boolean diplayAltText = gvtGraphicsNode == null && svgFetcher == null && super.getImage() == null;

		// super.paint behaves like us (acts as if we had (viasually intended) behaviour of an icon instead of the image)
		// accept this as everything seems to work fine anyway

		Rectangle alloc = a instanceof Rectangle ? (Rectangle) a : a.getBounds();
		Rectangle clip = g.getClipBounds();
		paintBounds.setBounds(alloc);

		// Works on a copy so clip, translation and hints do not leak to the caller's Graphics; the
		// copy is disposed in finally.
		Graphics2D g2d = (Graphics2D) g.create();

		try {
			Container container = getContainer();

			// With no SVG and no pending load the superclass paints its own image, icon or alt
			// text, here with antialiasing on.
			if (gvtGraphicsNode == null && svgFetcher == null) {
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				super.paint(g2d, a);
			} else {

				if (getContainer() instanceof JTextComponent) {
					// special handling for selection

					JTextComponent tComp = (JTextComponent) getContainer();
					Highlighter h = tComp.getHighlighter();
					// Selection highlights for this view's offset range are painted first, so the
					// image is drawn on top of them.
					if (h instanceof LayeredHighlighter) {
						((LayeredHighlighter) h).paintLayeredHighlights(g2d,
								getStartOffset(),
								getEndOffset(),
								a, tComp, this);
					}
				}

				if ((borderSize > 0
						|| diplayAltText)
						&& borderColor != null) {

					// The frame sits just inside HSPACE/VSPACE; each pass draws a one-pixel ring
					// stepping inward, so BORDER 3 gives three nested rectangles.
					int xOffset = hInset - borderSize;
					int yOffset = vInset - borderSize;

					g2d.setColor(borderColor);

					int borderDraw = diplayAltText ? 1 : borderSize;

					for (int counter = 0; counter < borderDraw; counter++) {
						g2d.drawRect(alloc.x + xOffset + counter, alloc.y + yOffset + counter,
								alloc.width - 2 * counter - 2 * xOffset - 1,
								alloc.height - 2 * counter - 2 * yOffset - 1);
					}
				}

				// restrict painting to the area inside the insets
				if (clip != null) {
					g2d.clipRect(alloc.x + hInset,
							alloc.y + vInset,
							alloc.width - 2 * hInset,
							alloc.height - 2 * vInset);
				}

				if (gvtGraphicsNode == null) {
					// While the fetch is pending the superclass loading icon is shown at the inset
					// corner.
					Icon altImage = getLoadingImageIcon();
					if (altImage != null) {
						altImage.paintIcon(container, g2d, alloc.x + hInset, alloc.y + vInset);
					}

				} else {
					// Puts the SVG origin at the inset corner; the viewing transform set in done()
					// scales viewBox units to width×height.
					g2d.translate(alloc.x + hInset, alloc.y + vInset);

					gvtGraphicsNode.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);

					gvtGraphicsNode.paint(g2d);
				}
			}
		} finally {
			g2d.dispose();
		}
	}

	@Override
	public void setParent(View parent) {
		super.setParent(parent);

		// Only border, insets and size are re-read at the next update(); the image is not fetched
		// again.
		hasToReloadProperties = true;
	}

	@Override
	public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
		super.changedUpdate(e, a, f);

		// Attribute changes re-read properties and dimensions, but the image is not re-fetched
		// because hasToReloadImage stays false.
		hasToReloadProperties = true;
	}

	/**
	 * Returns the first child of a composite root when it is a CanvasGraphicsNode, else null;
	 * done() applies the viewing transform to that node.
	 */
	private static CanvasGraphicsNode getCanvasGraphicsNode(GraphicsNode gn) {
		if (!(gn instanceof CompositeGraphicsNode)) {
			return null;
		}
		CompositeGraphicsNode cgn = (CompositeGraphicsNode) gn;
		List  list = cgn.getChildren();
		if (list.size() == 0) {
			return null;
		}
		gn = (GraphicsNode) list.get(0);
		if (!(gn instanceof CanvasGraphicsNode)) {
			return null;
		}
		return (CanvasGraphicsNode) gn;
	}

	/**
	 * Loads one SVG off the event thread: the constructor prepares the reader, doInBackground
	 * fills the result fields, and done() publishes them on the event thread only if this worker
	 * is still current.
	 */
	private class SVGFetcher extends SwingWorker<GraphicsNode, Object> {
		private InputStream is;
		private Reader reader;

		// results
		private SVGDocument svgResult;
		private GraphicsNode gvtResult;
		private BridgeContext bctxResult;

		private String uri;

		/**
		 * Uses the charset from the Content-Type header, else InputStreamReader's default; the
		 * stream is closed if no reader could be created.
		 */
		public SVGFetcher(URLConnection conn) throws IOException {
			String contentTypeHeader = conn.getContentType();

			Charset charset = null;

			if (contentTypeHeader != null) {
				ContentType contentType = ContentType.parseLenient(contentTypeHeader);
				charset = contentType != null ? contentType.getCharset() : null;
			}
			// Passed to the parser as the document URI.
			uri = conn.getURL().toString();
			is = conn.getInputStream();
			try {
				reader = charset != null ? new InputStreamReader(is, charset) : new InputStreamReader(is);
			} finally {
				if (reader == null) {
					is.close();
				}
			}
		}

		@Override
		protected GraphicsNode doInBackground() throws IOException {
			UserAgent userAgent = new UserAgentAdapter();

			SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(userAgent.getXMLParserClassName(), true);
			svgResult = f.createSVGDocument(uri, reader);

			reader.close();

			// A cancel noticed after parsing skips the tree build; done() still runs for cancelled
			// workers.
			if (isCancelled()) {
				return null;
			}

			bctxResult = new BridgeContext(userAgent);
			// A static context: the tree is built once and not kept in sync with later document
			// changes.
			bctxResult.setDynamic(false);

			gvtResult = new GVTBuilder().build(bctxResult, svgResult);

			return gvtResult;
		}

		@Override
		protected void done() {
			try {
				// Results are adopted only if this worker is still the view's current fetcher. A
				// replaced fetcher leaves the view untouched. Clearing svgFetcher marks the load as
				// finished for sizing and painting, also when it failed or was cancelled.
				if (svgFetcher == this && !isCancelled() && gvtResult != null) {
					// everything ok
					svgDocument = svgResult;
					bridgeContext = bctxResult;
					gvtGraphicsNode = gvtResult;
					svgFetcher = null;

					// now update dimensions, and let the layout take them up
					calculateDimensionsFromSVG();
					// Notifies the parent on both axes so layout picks up the new preferred span,
					// which now uses width and height.
					preferenceChanged(null, true, true);

					// also update view box
					try {
						// Maps the viewBox onto the current size, at least 1 pixel per axis, e.g.
						// viewBox 100×50 shown at 50×25 scales by 0.5.
						AffineTransform at = ViewBox.getViewTransform(null,
								svgDocument.getRootElement(), Math.max(width, 1), Math.max(height, 1), bctxResult);
						CanvasGraphicsNode cgn = getCanvasGraphicsNode(gvtResult);
						if (at != null && cgn != null) {
							cgn.setViewingTransform(at);
						}
					} catch (BridgeException ex) {
						// malformed viewbox or other error
					}
				} else {
					if (svgFetcher == this) {
						svgFetcher = null;
					}
					if (bridgeContext != null) {
						bridgeContext.dispose();
					}
				}

				// Repaints the area last painted, which stays empty if the view was never painted.
				Container c = getContainer();
				if (c != null && paintBounds != null) {
					c.repaint(paintBounds.x, paintBounds.y, paintBounds.width, paintBounds.height);
				}

			} finally {
				try {
					// Also reached when doInBackground threw before its own close, so the reader
					// is closed on every path.
					reader.close();
				} catch (IOException e) {
					LOGGER.error("Failed to close stream to SVG iamge", e);
				}
			}
		}
	}

	/**
	 * Each call wraps the element in a new adapter, so every attribute lookup here and in the
	 * superclass sees the default BORDER and the fallback sizes.
	 */
	@Override
	public Element getElement() {
		Element elem = super.getElement();

		// return our own element adapter, which adds a default border and
		// takes width/height from -caldenia-width/-caldenia-height if missing
		return new ElementBorderAdapter(elem);
	}

	/**
	 * Gives the raw element without the adapter's synthetic attributes.
	 */
	protected Element getOriginalElement() {
		return super.getElement();
	}

	/**
	 * Converts ex units to pixels using the glyph bounds height of "x" in the view's font, e.g. an
	 * x height of 7 and 2.5ex gives 17.5, which the caller rounds up to 18; non-styled documents
	 * return the value unchanged.
	 */
	private double getExUnitValue(double value) {
		Document doc = getDocument();

		if (doc instanceof StyledDocument) {
			StyledDocument styledDoc = (StyledDocument) doc;

			double fontHeight;

			Font f = styledDoc.getFont(getAttributes());

			fontHeight = f.createGlyphVector(
					getContainer().getFontMetrics(f).getFontRenderContext(),
					"x").getGlyphMetrics(0).getBounds2D().getHeight();

			return fontHeight * value;
		}

		return value;
	}

	/**
	 * Wraps an element and adds BORDER "0" when it is absent. WIDTH and HEIGHT are taken from
	 * -caldenia-width and -caldenia-height when the HTML attributes are missing.
	 */
	private class ElementBorderAdapter implements AttributeSet, Element {

		private final Element elem;

		public ElementBorderAdapter(Element elem) {
			this.elem = elem;
		}

		@Override
		public Document getDocument() {
			return elem.getDocument();
		}

		@Override
		public Element getParentElement() {
			return elem.getParentElement();
		}

		@Override
		public String getName() {
			return elem.getName();
		}

		/**
		 * Returns itself so attribute queries go through the overridden lookups below.
		 */
		@Override
		public AttributeSet getAttributes() {
			return this;
		}

		@Override
		public int getStartOffset() {
			return elem.getStartOffset();
		}

		@Override
		public int getEndOffset() {
			return elem.getEndOffset();
		}

		@Override
		public int getElementIndex(int offset) {
			return elem.getElementIndex(offset);
		}

		@Override
		public int getElementCount() {
			return elem.getElementCount();
		}

		@Override
		public Element getElement(int index) {
			return elem.getElement(index);
		}

		@Override
		public boolean isLeaf() {
			return elem.isLeaf();
		}

		/**
		 * Counts the synthetic BORDER and fallback WIDTH/HEIGHT on top of the element's own
		 * attributes, matching what getAttributeNames() yields.
		 */
		@Override
		public int getAttributeCount() {
			AttributeSet atSet = elem.getAttributes();

			int ret = 0;

			ret += atSet.isDefined(HTML.Attribute.BORDER) ? 0 : 1;

			if (!atSet.isDefined(HTML.Attribute.WIDTH)
					&& atSet.isDefined("-caldenia-width")) {
				ret++;
			}

			if (!atSet.isDefined(HTML.Attribute.HEIGHT)
					&& atSet.isDefined("-caldenia-height")) {
				ret++;
			}

			return ret + atSet.getAttributeCount();
		}

		@Override
		public boolean isDefined(Object attrName) {

			AttributeSet atSet = elem.getAttributes();

			if (HTML.Attribute.WIDTH.equals(attrName)) {
				return atSet.isDefined(attrName)
						|| atSet.isDefined("-caldenia-width");
			} else if (HTML.Attribute.HEIGHT.equals(attrName)) {
				return atSet.isDefined(attrName)
						|| atSet.isDefined("-caldenia-height");
			} else if (HTML.Attribute.BORDER.equals(attrName)) {
				// BORDER is always reported as defined because getAttribute supplies "0" when it
				// is absent.
				return true;
			} else {
				return elem.getAttributes().isDefined(attrName);
			}
		}

		/**
		 * Values ending in "ex" become whole pixels rounded up; any other value is returned
		 * unchanged, e.g. "40px", and getAttributeInt then treats it as absent if it is not
		 * numeric; a non-numeric ex value yields null.
		 */
		private String lengthUnitValueToPixel(String val) {
			String numberPart = val.toString();
			boolean isExLength = false;

			if (numberPart.endsWith("ex")) {
				isExLength = true;
				numberPart = numberPart.substring(0, numberPart.length() - 2);
			}

			try {
				if (!isExLength) {
					return numberPart;
				} else {

					double unitCount = Double.parseDouble(numberPart);
					return String.valueOf((int) Math.ceil(getExUnitValue(unitCount)));
				}
			} catch (NumberFormatException ex) {
				// undefined value. What to do? Simply pretend the attribute is not there
			}

			return null;
		}

		@Override
		public boolean isEqual(AttributeSet s) {
			// would be nice to implement, but this seems not be used
			throw new UnsupportedOperationException();
		}

		@Override
		public AttributeSet copyAttributes() {
			// would be nice to implement, but this seems not be used
			throw new UnsupportedOperationException();
		}

		@Override
		public Object getAttribute(Object attrName) {

			AttributeSet atSet = elem.getAttributes();
			Object ret;

			// The element's own value always wins; fallbacks apply only when it returns null.
			ret = atSet.getAttribute(attrName);

			if (ret == null) {
				if (HTML.Attribute.BORDER.equals(attrName)) {
					ret = "0";
				} else if (HTML.Attribute.WIDTH.equals(attrName)) {
					ret = atSet.getAttribute("-caldenia-width");
					if (ret != null) {
						ret = lengthUnitValueToPixel(ret.toString());
					}
				} else if (HTML.Attribute.HEIGHT.equals(attrName)) {
					ret = atSet.getAttribute("-caldenia-height");
					if (ret != null) {
						ret = lengthUnitValueToPixel(ret.toString());
					}
				}
			}

			return ret;
		}

		@Override
		public Enumeration<?> getAttributeNames() {

			final Enumeration enumAttr = elem.getAttributes().getAttributeNames();

			final List additional = new ArrayList();

			// BORDER
			if (!elem.getAttributes().isDefined(HTML.Attribute.BORDER)) {
				additional.add(HTML.Attribute.BORDER);
			}

			// WIDTH
			if (!elem.getAttributes().isDefined(HTML.Attribute.WIDTH) && elem.getAttributes().isDefined("-caldenia-width")) {
				additional.add(HTML.Attribute.WIDTH);
			}

			// HEIGHT
			if (!elem.getAttributes().isDefined(HTML.Attribute.HEIGHT) && elem.getAttributes().isDefined("-caldenia-height")) {
				additional.add(HTML.Attribute.HEIGHT);
			}

			// Synthetic names come first, then the element's own; since synthetic ones are added
			// only when the element lacks them, no name repeats.
			return new Enumeration() {

				private int pos = 0;

				@Override
				public boolean hasMoreElements() {
					return pos < additional.size() || enumAttr.hasMoreElements();
				}

				@Override
				public Object nextElement() {
					if (pos < additional.size()) {
						return additional.get(pos++);
					} else {
						return enumAttr.nextElement();
					}
				}

			};
		}

		@Override
		public boolean containsAttribute(Object name, Object value) {
			// Uses the adapter's own lookups, so the synthetic BORDER "0" counts as contained.
			return isDefined(name) && Objects.equals(value, getAttribute(name));
		}

		@Override
		public boolean containsAttributes(AttributeSet attributes) {
			// True only if every name in the given set matches here; an empty set gives true.
			Enumeration attrNames = attributes.getAttributeNames();
			while (attrNames.hasMoreElements()) {
				Object attrName = attrNames.nextElement();
				if (!containsAttribute(attrName, attributes.getAttribute(attrName))) {
					return false;
				}
			}
			return true;
		}

		@Override
		public AttributeSet getResolveParent() {
			return elem.getAttributes().getResolveParent();
		}

	}
}
