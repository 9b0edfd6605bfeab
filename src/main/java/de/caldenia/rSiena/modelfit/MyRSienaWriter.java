/*
 * Wraps a latin1 file writer so that callers never handle IOExceptions: the constructor opens the
 * file and each write logs a failure instead of throwing it. If opening fails, the writer stays
 * null and every later write does nothing. writeln flushes, so each finished line is in the file
 * right away.
 */
package de.caldenia.rSiena.modelfit;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Writes a text (LaTeX) file line by line; write errors are logged. The file is written in
 * latin1, as the LaTeX files written with it declare.
 */
public class MyRSienaWriter {

	private static final Logger logger = Logger.getLogger(MyRSienaWriter.class);

	private final String m_path;
	private Writer m_writer;

	/**
	 * @param path the file to write; it is created anew
	 */
	public MyRSienaWriter(String path) {
		m_path = path;
		try {
			// FileOutputStream truncates an existing file, and characters outside latin1 are
			// replaced by the encoder.
			m_writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			logger.error("cannot write " + path + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the text without a line end.
	 */
	public void write(String text) {
		if (m_writer != null) {
			try {
				m_writer.write(text);
			} catch (IOException e) {
				logger.error("cannot write " + m_path + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Writes the text and a line end; what is written so far reaches the file.
	 */
	public void writeln(String text) {
		write(text);
		write(System.lineSeparator());
		if (m_writer != null) {
			try {
				m_writer.flush();
			} catch (IOException e) {
				logger.error("cannot write " + m_path + ": " + e.getMessage(), e);
			}
		}
	}
}
