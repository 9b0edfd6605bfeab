/*
 * Converts between geographic degrees and global pixel coordinates of the tile map. All four
 * methods scale by the map width in pixels for the given zoom level.
 */
package de.caldenia.visualization.mapping.osm;

/**
 * Web Mercator projection onto the pixels of the map tiles (256 x 256 pixels each, 2^zoom tiles
 * per row): longitude/latitude in degrees to pixel x/y at a level of detail, and back.
 */
public final class MercatorProjection {

	private static final int TILE_SIZE = 256;

	private MercatorProjection() {
	}

	public static int LonToX(double lon, int zoom) {
		// Longitude -180 to 180 maps linearly to 0 to map size; at zoom 0, longitude 0 gives x
		// 128.
		return (int) Math.round((lon + 180) / 360 * mapSize(zoom));
	}

	public static int LatToY(double lat, int zoom) {
		double rad = Math.toRadians(lat);
		// Latitude 0 gives log 1 = 0 and thus y 128 at zoom 0; northern latitudes get smaller y.
		return (int) Math.round((1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * mapSize(zoom));
	}

	public static double XToLon(int x, int zoom) {
		return x / mapSize(zoom) * 360 - 180;
	}

	public static double YToLat(int y, int zoom) {
		double n = Math.PI - 2 * Math.PI * y / mapSize(zoom);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	private static double mapSize(int zoom) {
		// Zoom 0 gives 256 pixels and zoom 3 gives 2048; the long shift keeps 2^zoom from
		// overflowing int.
		return (double) TILE_SIZE * (1L << zoom);
	}
}
