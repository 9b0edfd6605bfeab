/*
 * Wraps byte streams in buffered character readers and writers, so that callers pick a charset or
 * none at all. Both reader overloads end in the two-argument one, which maps a null charset to
 * UTF-8.
 */
package de.caldenia.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Builds the buffered readers and writers the file handlers use. Without an explicit charset the
 * files are read and written as UTF-8.
 */
public final class Helper4IO {

	private static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

	private Helper4IO() {
	}

	public static BufferedReader createBufferedStreamReader(InputStream in) {
		return createBufferedStreamReader(in, DEFAULT_CHARSET);
	}

	/** A null charset means the default, UTF-8. */
	public static BufferedReader createBufferedStreamReader(InputStream in, Charset charset) {
		return new BufferedReader(new InputStreamReader(in, charset == null ? DEFAULT_CHARSET : charset));
	}

	public static BufferedWriter createBufferedStreamWriter(OutputStream out) {
		// The writer has no charset overload, so everything written through this helper is UTF-8.
		return new BufferedWriter(new OutputStreamWriter(out, DEFAULT_CHARSET));
	}
}
