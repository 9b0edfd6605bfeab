// Stand-in for the missing graph library: the library's log (messages, exceptions), written from
// its callers. Messages go to log4j.
package org.calderio.graphml.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class Logger2 {

	private static final Logger LOG = Logger.getLogger("org.calderio.graphml");

	private Logger2() {
	}

	public static void log(String message) {
		LOG.info(message);
	}

	public static void log(Object message) {
		if (message instanceof Throwable) {
			LOG.warn(((Throwable) message).getMessage(), (Throwable) message);
		} else {
			LOG.info(message);
		}
	}

	/** level: 0 debug, 1 info, 2 warning, 3 and above error. */
	public static void log(Object source, int level, String message) {
		Level l = level <= 0 ? Level.DEBUG : level == 1 ? Level.INFO : level == 2 ? Level.WARN : Level.ERROR;
		LOG.log(l, (source == null ? "" : source.getClass().getSimpleName() + ": ") + message);
	}

	public static void logException(Throwable t) {
		LOG.warn(t.getMessage(), t);
	}
}
