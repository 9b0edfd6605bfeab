// Stand-in for a map tile server, for the tile server URL of the geographic coordinates card
// (map style "other tile server") where no real one is reachable: answers every /{z}/{x}/{y}.png
// with a plain 256x256 PNG tile, a light grid with the tile's z/x/y written on it.
// Start: java stubs/tileserver/TileServer.java [port] (port 8765 unless given), then enter
// http://localhost:8765/ as the tile server URL.
package tileserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

public final class TileServer {

	private static final Pattern TILE = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.png");
	private static final int SIZE = 256;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
			if (!m.matches()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] png = tile(m.group(1) + "/" + m.group(2) + "/" + m.group(3));
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
		});
		server.start();
		System.out.println("tile server on http://localhost:" + port + "/");
	}

	/** A light tile with a grid every 32 pixels, a darker border and the given text in the middle. */
	private static byte[] tile(String text) throws IOException {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(242, 239, 233));
		g.fillRect(0, 0, SIZE, SIZE);
		g.setColor(new Color(222, 218, 210));
		for (int i = 32; i < SIZE; i += 32) {
			g.drawLine(i, 0, i, SIZE);
			g.drawLine(0, i, SIZE, i);
		}
		g.setColor(new Color(170, 165, 155));
		g.drawRect(0, 0, SIZE - 1, SIZE - 1);
		g.drawString(text, (SIZE - g.getFontMetrics().stringWidth(text)) / 2, SIZE / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
