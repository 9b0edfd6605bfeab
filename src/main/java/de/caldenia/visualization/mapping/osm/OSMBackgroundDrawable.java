/*
 * Builds a background image from map tiles for a longitude/latitude box and can move nodes onto
 * it. The constructor first computes, in a static method, the rectangle handed to the superclass.
 * fetchImage then puts the latitudes in order, stretches the box to the custom ratio if one is
 * given, adds a margin, downloads each covering tile into one image and crops it to the box. Node
 * positions, the painted crop and the getCoordTo methods all measure pixels from the north-west
 * corner of the top-left tile, stored in north and west, so they line up. A box whose start
 * longitude lies east of its end longitude is handled as crossing the date line.
 */
package de.caldenia.visualization.mapping.osm;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.visualization.mapping.BackgroundDrawable;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

public class OSMBackgroundDrawable extends BackgroundDrawable {

	private final String tileServer;
	/**
	 * Pixel size of one tile; xSize * tileWidth gives the width of the stitched image and numTiles
	 * * tileWidth the width of the world.
	 */
	private final int tileWidth = 256;
	private final int tileHeight = 256;
	private final boolean nodeMapping;
	private final int zoom;
	/**
	 * Share of the span added as margin; each side gets half of it, so a box 1000 px wide gets
	 * about 50 px per side.
	 */
	private static final double imageBufferOffset = 0.10;
	/**
	 * North and west edges of the top-left fetched tile, set by fetchImage and used as the origin
	 * by getCoordToLong and getCoordToLat.
	 */
	private double north;
	private double west;
	private double startlong;
	private double endlong;
	private double startlat;
	private double endlat;
	/**
	 * Offset of the cropped image inside the stitched tile image; paint draws the crop at this
	 * spot.
	 */
	private int dx;
	private int dy;
	/**
	 * Set only when nodeMapping is true, otherwise null.
	 */
	private AttributeInterface<Node> longAtt;
	private AttributeInterface<Node> latAtt;
	private BufferedImage bufferimage;
	private final Graph2D graph;
	/**
	 * When null, the box is not stretched to a ratio.
	 */
	private final OSMCoordinateVisualization.CustomRatio customRatio;
	/**
	 * Read from the default screen device when the object is created; the stitched image is made
	 * compatible with it.
	 */
	private final GraphicsConfiguration config = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
			.getDefaultConfiguration();

	public OSMBackgroundDrawable(String tileServer, int zoom, Point2D start, Point2D end, boolean nodeMapping,
			AttributeInterface<Node> longAtt, AttributeInterface<Node> latAtt, Graph2D graph,
			OSMCoordinateVisualization.CustomRatio customRatio) throws IOException {
		// The rectangle comes from a static method because the superclass constructor runs before
		// any field here is set.
		super("openstreetmap", computeLinesArea(start, end, zoom, customRatio));
		this.nodeMapping = nodeMapping;
		this.tileServer = tileServer;
		this.zoom = zoom;
		this.startlong = start.getX();
		this.endlong = end.getX();
		this.startlat = start.getY();
		this.endlat = end.getY();
		this.graph = graph;
		if (nodeMapping) {
			this.longAtt = longAtt;
			this.latAtt = latAtt;
		} else {
			this.longAtt = null;
			this.latAtt = null;
		}
		this.customRatio = customRatio;
		// Tiles are downloaded inside the constructor, so construction waits for every tile and an
		// IOException from any request ends it.
		setLayoutSpecific(false);
		fetchImage();
	}

	private void fetchImage() throws IOException {
		// Puts the northern latitude into startlat, so yMin below is the top tile row.
		if (startlat < endlat) {
			double tmp = endlat;
			endlat = startlat;
			startlat = tmp;
		}
		// The ratio is applied to the raw box first and the margin is added to the stretched
		// result.
		if (customRatio != null) {
			computeRatioRectangle();
		}
		offsetMap();
		int xMin = getTileXNumber(startlong, zoom);
		int xMax = getTileXNumber(endlong, zoom);
		int yMin = getTileYNumber(startlat, zoom);
		int yMax = getTileYNumber(endlat, zoom);
		int ySize = Math.abs(yMin - yMax) + 1;
		int xSize = Math.abs(xMin - xMax) + 1;
		int numTiles = 1 << zoom;
		// Across the date line the columns run from xMin to the last column and wrap to 0 through
		// xMax; at zoom 2 with xMin 3 and xMax 0 this gives 4 - 3 + 0 + 1 = 2 columns.
		if (startlong > endlong) {
			xSize = (numTiles - xMin + xMax + 1);
		}
		// drawingArea becomes the size of the whole stitched image, with its origin at the
		// north-west tile corner.
		this.drawingArea = new Rectangle(0, 0, xSize * tileWidth, ySize * tileHeight);
		BufferedImage image = config.createCompatibleImage(xSize * tileWidth, ySize * tileHeight);
		Graphics2D g = image.createGraphics();
		if (startlong < endlong) {
			for (int x = xMin; x <= xMax; x++)
				for (int y = yMin; y <= yMax; y++) {
					// Each tile lands at its column and row offset from the first tile.
					g.drawImage(queryTile(zoom, x, y), null, (x - xMin) * tileWidth, (y - yMin) * tileHeight);
				}
		} else {
			for (int x = xMin; x < numTiles; x++)
				for (int y = yMin; y <= yMax; y++) {
					g.drawImage(queryTile(zoom, x, y), null, (x - xMin) * tileWidth, (y - yMin) * tileHeight);
				}
			for (int x = 0; x <= xMax; x++)
				for (int y = yMin; y <= yMax; y++) {
					// Columns after the wrap continue to the right of the last column, shifted by
					// numTiles - xMin.
					g.drawImage(queryTile(zoom, x, y), null, (x + numTiles - xMin) * tileWidth, (y - yMin) * tileHeight);
				}
		}
		// tile2lat and tile2lon give the upper-left corner of a tile, so yMax + 1 and xMax + 1
		// yield the far edges.
		north = tile2lat(yMin, zoom);
		double south = tile2lat(yMax + 1, zoom);
		west = tile2lon(xMin, zoom);
		double east = tile2lon(xMax + 1, zoom);

		// Pixel size of the box; across the date line the direct distance is taken from the world
		// width numTiles * tileWidth.
		int widthl = Math.abs(MercatorProjection.LonToX(startlong, zoom) - MercatorProjection.LonToX(endlong, zoom));
		if (startlong > endlong) {
			widthl = numTiles * tileWidth - widthl;
		}
		int heightl = Math.abs(MercatorProjection.LatToY(startlat, zoom) - MercatorProjection.LatToY(endlat, zoom));

		// Offset of the box's north-west corner from the stitched image origin, used to crop here
		// and to place the crop in paint.
		dx = Math.abs(MercatorProjection.LonToX(startlong, zoom) - MercatorProjection.LonToX(west, zoom));
		dy = Math.abs(MercatorProjection.LatToY(startlat, zoom) - MercatorProjection.LatToY(north, zoom));

		// getSubimage throws a RasterFormatException if the crop reaches outside the stitched
		// image.
		bufferimage = image.getSubimage(dx, dy, widthl, heightl);
		// Passes the widened box, so node positions share the origin of the stitched image.
		if (nodeMapping)
			mapNodes(startlong, endlong, startlat, zoom, longAtt, latAtt, graph);
	}

	/**
	 * Repeats the swap, ratio and margin steps of fetchImage on copies of the arguments and
	 * returns the box as a rectangle: x and y are the offsets of its north-west corner from that
	 * of its top-left tile, width and height its pixel size. Across the date line the width is
	 * LonToX(180) minus the direct width.
	 */
	private static Rectangle computeLinesArea(Point2D start, Point2D end, int zoom,
			OSMCoordinateVisualization.CustomRatio customRatio) {

		double tempstartlong = start.getX();
		double tempendlong = end.getX();
		double tempstartlat = start.getY();
		double tempendlat = end.getY();
		if (tempstartlat < tempendlat) {
			double tmp = tempendlat;
			tempendlat = tempstartlat;
			tempstartlat = tmp;
		}
		int xMi = MercatorProjection.LonToX(tempstartlong, zoom);
		int xMa = MercatorProjection.LonToX(tempendlong, zoom);
		int yMi = MercatorProjection.LatToY(tempstartlat, zoom);
		int yMa = MercatorProjection.LatToY(tempendlat, zoom);
		// customRatio is normalized here and again in computeRatioRectangle.
		if (customRatio != null) {
			customRatio.normalize();
			double Jx = Math.abs(xMa - xMi);
			double Jy = Math.abs(yMi - yMa);
			boolean longLong = true;
			double multiplikator = 1;

			// Same one-axis stretch as in computeRatioRectangle.
			if (customRatio.getHeightRatio() > (Jy / Jx)) {
				longLong = false;
				multiplikator = (1 - customRatio.getHeightRatio() / (Jy / Jx));
			} else {
				multiplikator = Jy / Jx / customRatio.getHeightRatio() - 1;
			}
			if (longLong) {
				xMi = (int) (xMi - multiplikator / 2 * Jx);
				xMa = (int) (xMa + multiplikator / 2 * Jx);
			} else {
				yMi = (int) (yMi + multiplikator / 2 * Jy);
				yMa = (int) (yMa - multiplikator / 2 * Jy);
			}
		}
		// The new xMa is used when moving xMi, and the new yMi when moving yMa, so the second side
		// gets a slightly larger margin: with xMi 0 and xMa 1000, xMa becomes 1050 and xMi -52
		// after truncation. When yMi is below yMa, yMi - yMa is negative, so yMi falls and yMa
		// rises.
		xMa = (int) (xMa + (xMa - xMi) * 0.5 * imageBufferOffset);
		xMi = (int) (xMi - (xMa - xMi) * 0.5 * imageBufferOffset);
		yMi = (int) (yMi + (yMi - yMa) * 0.5 * imageBufferOffset);
		yMa = (int) (yMa - (yMi - yMa) * 0.5 * imageBufferOffset);
		tempstartlong = MercatorProjection.XToLon(xMi, zoom);
		tempstartlat = MercatorProjection.YToLat(yMi, zoom);
		tempendlong = MercatorProjection.XToLon(xMa, zoom);
		tempendlat = MercatorProjection.YToLat(yMa, zoom);
		int tempXMin = getTileXNumber(tempstartlong, zoom);
		int tempYMin = getTileYNumber(tempstartlat, zoom);
		double north = tile2lat(tempYMin, zoom);
		double west = tile2lon(tempXMin, zoom);
		Rectangle rec = new Rectangle(Math.abs(MercatorProjection.LonToX(tempstartlong, zoom)
				- MercatorProjection.LonToX(west, zoom)), Math.abs(MercatorProjection.LatToY(tempstartlat, zoom)
				- MercatorProjection.LatToY(north, zoom)), Math.abs(MercatorProjection.LonToX(tempendlong, zoom)
				- MercatorProjection.LonToX(tempstartlong, zoom)), Math.abs(MercatorProjection.LatToY(tempendlat, zoom)
				- MercatorProjection.LatToY(tempstartlat, zoom)));
		if (tempstartlong > tempendlong) {
			rec.width = MercatorProjection.LonToX(180, zoom) - rec.width;
		}

		return rec;
	}

	/**
	 * Widens the box in place by the margin, going through pixel space and back to degrees; it
	 * must run after computeRatioRectangle and before the tile numbers are taken.
	 */
	private void offsetMap() {

		int xMi = MercatorProjection.LonToX(startlong, zoom);
		int xMa = MercatorProjection.LonToX(endlong, zoom);
		int yMi = MercatorProjection.LatToY(startlat, zoom);
		int yMa = MercatorProjection.LatToY(endlat, zoom);
		xMa = (int) (xMa + (xMa - xMi) * 0.5 * imageBufferOffset);
		xMi = (int) (xMi - (xMa - xMi) * 0.5 * imageBufferOffset);
		yMi = (int) (yMi + (yMi - yMa) * 0.5 * imageBufferOffset);
		yMa = (int) (yMa - (yMi - yMa) * 0.5 * imageBufferOffset);
		startlong = MercatorProjection.XToLon(xMi, zoom);
		startlat = MercatorProjection.YToLat(yMi, zoom);
		endlong = MercatorProjection.XToLon(xMa, zoom);
		endlat = MercatorProjection.YToLat(yMa, zoom);
	}

	/**
	 * Stretches the box along one axis until height over width in pixels equals
	 * customRatio.getHeightRatio(). If the wanted ratio is taller, the negative multiplier grows
	 * the height to heightRatio * Jx; otherwise the width grows to Jy / heightRatio. With Jx 200,
	 * Jy 100 and ratio 1 the multiplier is 1 - 1 / 0.5 = -1, so yMi drops by 50 and yMa rises by
	 * 50, giving a height of 200.
	 */
	private void computeRatioRectangle() {
		customRatio.normalize();
		int xMi = MercatorProjection.LonToX(startlong, zoom);
		int xMa = MercatorProjection.LonToX(endlong, zoom);
		int yMi = MercatorProjection.LatToY(startlat, zoom);
		int yMa = MercatorProjection.LatToY(endlat, zoom);
		double Jx = Math.abs(xMa - xMi);
		double Jy = Math.abs(yMi - yMa);
		boolean longLong = true;
		double multiplikator = 1;
		if (customRatio.getHeightRatio() > (Jy / Jx)) {
			longLong = false;
			multiplikator = (1 - customRatio.getHeightRatio() / (Jy / Jx));
		} else {
			multiplikator = Jy / Jx / customRatio.getHeightRatio() - 1;
		}
		if (longLong) {
			xMi = (int) (xMi - multiplikator / 2 * Jx);
			xMa = (int) (xMa + multiplikator / 2 * Jx);
		} else {
			yMi = (int) (yMi + multiplikator / 2 * Jy);
			yMa = (int) (yMa - multiplikator / 2 * Jy);
		}
		startlong = MercatorProjection.XToLon(xMi, zoom);
		startlat = MercatorProjection.YToLat(yMi, zoom);
		endlong = MercatorProjection.XToLon(xMa, zoom);
		endlat = MercatorProjection.YToLat(yMa, zoom);
	}

	/**
	 * Sets each node's realizer center to the pixel offset of its coordinates from the north-west
	 * corner of the tile holding (startlong, startlat), the same origin the stitched image uses.
	 * Nodes come from longAtt.getAllItems(), and latAtt is read for those same nodes.
	 */
	public static void mapNodes(double startlong, double endlong, double startlat, int zoom,
			AttributeInterface<Node> longAtt, AttributeInterface<Node> latAtt, Graph2D graph) {

		int xMin = getTileXNumber(startlong, zoom);
		int yMin = getTileYNumber(startlat, zoom);
		double north = tile2lat(yMin, zoom);
		double west = tile2lon(xMin, zoom);
		List<Node> nodes = longAtt.getAllItems();
		// Without the date line a plain pixel difference is enough.
		if (startlong < endlong) {

			for (Node node : nodes) {
				double xPoint = MercatorProjection.LonToX(longAtt.getDouble(node), zoom)
						- MercatorProjection.LonToX(west, zoom);
				double yPoint = -MercatorProjection.LatToY(north, zoom)
						+ MercatorProjection.LatToY(latAtt.getDouble(node), zoom);
				graph.getRealizer(node).setCenter(xPoint, yPoint);
			}
		} else {
			for (Node node : nodes) {
				double xPoint, yPoint;
				double lon = longAtt.getDouble(node);
				// nodes west of the left map edge lie beyond the date line
				if (lon >= west) {
					xPoint = MercatorProjection.LonToX(lon, zoom) - MercatorProjection.LonToX(west, zoom);
				} else {
					// Such nodes are placed to the right of the 180 degree meridian, adding the
					// pixel distance from west to it to their own pixel x.
					xPoint = MercatorProjection.LonToX(180, zoom) - MercatorProjection.LonToX(west, zoom)
							+ MercatorProjection.LonToX(lon, zoom);
				}
				yPoint = -MercatorProjection.LatToY(north, zoom) + MercatorProjection.LatToY(latAtt.getDouble(node), zoom);
				graph.getRealizer(node).setCenter(xPoint, yPoint);
			}
		}
	}

	@Override
	public void paint(Graphics2D g) {
		// The crop is drawn where it was cut from the stitched image, and the op hands its input
		// back, so nothing is filtered.
		g.drawImage(bufferimage, new IdentiyOp(), dx, dy);
	}

	/**
	 * Its filter returns the source image as it is; all other methods return null.
	 */
	private class IdentiyOp implements BufferedImageOp {

		public BufferedImage filter(BufferedImage arg0, BufferedImage arg1) {
			return arg0;
		}

		public Rectangle2D getBounds2D(BufferedImage arg0) {
			return null;
		}

		public BufferedImage createCompatibleDestImage(BufferedImage arg0, ColorModel arg1) {
			return null;
		}

		public Point2D getPoint2D(Point2D arg0, Point2D arg1) {
			return null;
		}

		public RenderingHints getRenderingHints() {
			return null;
		}
	}

	/**
	 * Tile column of a longitude: lon 0 at zoom 2 gives floor(180 / 360 * 4) = 2.
	 */
	private static int getTileXNumber(final double lon, final int zoom) {
		int xtile = (int) Math.floor((lon + 180) / 360 * (1 << zoom));
		return xtile;
	}

	/**
	 * Web Mercator tile row counted from the north: lat 0 at zoom 2 gives (1 - 0) / 2 * 4 = 2.
	 */
	private static int getTileYNumber(final double lat, final int zoom) {
		int ytile = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI)
				/ 2 * (1 << zoom));
		return ytile;
	}

	/**
	 * Longitude of the western edge of a tile column: column 2 at zoom 2 gives 0.
	 */
	private static double tile2lon(int x, int z) {
		return x / Math.pow(2.0, z) * 360.0 - 180;
	}

	/**
	 * Latitude of the northern edge of a tile row; row 0 gives about 85.05 degrees.
	 */
	private static double tile2lat(int y, int z) {
		double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	private BufferedImage queryTile(int zoom, int x, int y) throws IOException {
		final URL url;
		// The check matches both template forms, since ${x} contains {x}; ${z}, ${x} and ${y} are
		// replaced first, because replacing the plain forms first would leave the dollar signs
		// behind.
		if (tileServer.contains("{x}")) {
			url = new URL(tileServer.replace("${z}", Integer.toString(zoom)).replace("${x}", Integer.toString(x))
					.replace("${y}", Integer.toString(y)).replace("{z}", Integer.toString(zoom)).replace("{x}", Integer.toString(x))
					.replace("{y}", Integer.toString(y)));
		} else {
			// Otherwise the path z/x/y.png is appended, adding a slash only when the server string
			// lacks one, so base becomes base/3/4/2.png.
			url = new URL(tileServer + (tileServer.endsWith("/") ? "" : "/") + zoom + "/" + x + "/" + y + ".png");
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible)");

		// HTTP error responses raise an IOException here; ImageIO.read returns null when no reader
		// understands the data.
		return ImageIO.read(connection.getInputStream());
	}

	/**
	 * Adds the pixel x of west and wraps the sum into one world width before XToLon; at zoom 1 a
	 * sum of 600 becomes 88.
	 */
	public double getCoordToLong(double x) {		
		// This is the world width in pixels: 512 at zoom 1. A pixel outside 0 to max_x is shifted by
		// one world width.
		double max_x = Math.pow(2, zoom) * tileWidth;
		double pixelNumber = (x + MercatorProjection.LonToX(west, zoom));
		if (pixelNumber >= max_x) {
			pixelNumber -= max_x;
		} else if (pixelNumber < 0) {
			pixelNumber += max_x;
		}
		return MercatorProjection.XToLon((int) Math.round(pixelNumber), zoom);
	}

	/**
	 * Adds the pixel y of north and converts back; y is not wrapped.
	 */
	public double getCoordToLat(double y) {
		double pixelNumber = (y + MercatorProjection.LatToY(north, zoom));
		return MercatorProjection.YToLat((int) Math.round(pixelNumber), zoom);
	}

}
