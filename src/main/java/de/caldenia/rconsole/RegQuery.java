package de.caldenia.rconsole;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

public class RegQuery {

	// Diese Klasse führt REG Query auf den Registries-Pfad von R aus und gibt R
	// und die R Library zurück.

	// query regestry R install path
	private static final String REGQUERY_UTIL = "reg query ";
	/**
	 * The install path is whatever follows this type marker in the reg output, trimmed of
	 * surrounding whitespace.
	 */
	private static final String REGSTR_TOKEN = "REG_SZ";
	private static final String WINDOWS_R_INSTALL = REGQUERY_UTIL + "\"HKLM\\SOFTWARE\\R-core\\R\" /v InstallPath";

	private static String path = null;

	/**
	 * gets R path
	 */
	public static String getRPath() {
		try {
			Process process = Runtime.getRuntime().exec(WINDOWS_R_INSTALL);
			// Output is drained on its own thread while waiting, so a full pipe cannot stall the
			// reg process before it exits.
			StreamReader reader = new StreamReader(process.getInputStream());
			reader.setDaemon(true);
			reader.start();
			process.waitFor();
			reader.join();
			String result = reader.getResult();
			int index = result.indexOf(REGSTR_TOKEN);
			if (index == -1)
				return null;
			return result.substring(index + REGSTR_TOKEN.length()).trim();
		} catch (Exception e) {
			// Any failure, including a failed launch or an interrupted wait, gives null, the same
			// as a missing key.
			return null;
		}

	}
	/**
	 * returns R bin path
	 */
	public static String getRBinPath() {
		// The lookup result is cached in path; a null result leaves it unset, so the next call
		// queries the registry again.
		if (path == null) {
			path = getRPath();
		}
		return path + "\\bin\\";
	}
	/**
	 * returns R library path
	 */
	public static String getRLibraryPath() {
		if (path == null) {
			path = getRPath();
		}
		return path + "\\library\\";
	}
	/**
	 * gets string reader
	 *
	 */
	static class StreamReader extends Thread {
		private InputStream is;
		private StringWriter sw;

		StreamReader(InputStream is) {
			super("Pipe reader daemon");
			this.is = is;
			sw = new StringWriter();
		}

		public void run() {
			try {
				int c;
				while ((c = is.read()) != -1)
					sw.write(c);
			} catch (IOException e) {
				sw.write("NULL");
			}
		}

		String getResult() {
			return sw.toString();
		}
	}

}
