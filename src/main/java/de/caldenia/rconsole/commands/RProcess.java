/*
 * Starts R in --slave mode as a child process and exposes its three pipes. Two StreamWrapper
 * reader threads copy each stdout and stderr line to the console, tagged "in" or "err", and into a
 * buffer that callers can poll, copy and clear. RWriter echoes each line to the console as "out"
 * before sending it to R's stdin. Callers clear a buffer, write a command, then join or poll until
 * output appears; destroy stops both readers and kills R.
 */
package de.caldenia.rconsole.commands;

import de.caldenia.console.ConsoleDisplay;
import de.caldenia.rconsole.RConnectionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

public class RProcess {
	private static final Logger LOGGER = Logger.getLogger(RProcess.class);

	private final Process p;
	private final ConsoleDisplay console;
	private final StreamWrapper in;
	private final StreamWrapper err;
	private final RWriter out;

	public RProcess(ConsoleDisplay console) throws Exception {
		String cmd = RConnectionHandler.getRCMD(true);
		if (cmd == null) {
			throw new Exception("Could not find R Command.");
		}

		cmd += " --slave";

		console.writeLine("Executing command: " + cmd, "info");
		p = Runtime.getRuntime().exec(cmd);
		in = new StreamWrapper(p.getInputStream(), "in");
		in.start();
		err = new StreamWrapper(p.getErrorStream(), "err");
		err.start();
		out = new RWriter(p.getOutputStream());
		this.console = console;
	}

	public int getTimeInSecondsSinceLastInputReceived() {
		// The smaller value is the time since the latest line on either stream.
		return Math.min(in.getTimeInSecondsSinceLastInputReceived(), err.getTimeInSecondsSinceLastInputReceived());
	}

	public StreamWrapper getInputStreamWrapper() {
		return in;
	}

	public StreamWrapper getErrorStreamWrapper() {
		return err;
	}

	public RWriter getWriter() {
		return out;
	}

	public int waitFor() throws InterruptedException {
		return p.waitFor();
	}

	public int exitValue() {
		return p.exitValue();
	}

	public void destroy() {
		// Both stop flags are set before the process is killed.
		in.stop(true);
		err.stop(true);
		p.destroy();
	}

	public class StreamWrapper {
		private final InputStream is;
		private final String type;
		/**
		 * clearBuffer replaces this object rather than emptying it; every access holds the
		 * wrapper's lock.
		 */
		private StringBuffer buffer;
		/**
		 * Zero until the first line arrives.
		 */
		private long lastInputReceivedMillisTime;
		private Thread thread;
		private volatile boolean isStopped = false;

		StreamWrapper(InputStream is, String type) {
			this.is = is;
			this.type = type;
			clearBuffer();
		}

		public synchronized boolean isBufferEmpty() {
			return buffer.length() == 0;
		}

		public synchronized StringBuffer getBuffer() {
			// Returns a copy, so callers can inspect it while the reader thread keeps appending.
			return new StringBuffer(this.buffer);
		}

		public synchronized void clearBuffer() {
			this.buffer = new StringBuffer();
		}

		private int getTimeInSecondsSinceLastInputReceived() {
			// Rounds to the nearest second, so 2600 ms gives 3. Before any input the field is 0,
			// so the result counts from the epoch and is very large.
			return (int) Math.rint((System.currentTimeMillis() - lastInputReceivedMillisTime) / 1000.0);
		}

		private void run() {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line = null;
				// isStopped is checked before each readLine, so stop takes effect once the current
				// read returns.
				while (!isStopped && (line = br.readLine()) != null) {
					console.writeLine(line, type);
					synchronized (this) {
						// readLine strips the newline, so one is added back.
						buffer.append(line + "\n");
					}
					lastInputReceivedMillisTime = System.currentTimeMillis();
				}
			} catch (InterruptedIOException e) {
				// the reader daemon was interrupted.. exit
			} catch (IOException e) {
				console.writeLine(e.getMessage(), "err");
			} catch (Exception e) {
				LOGGER.error("R process reader daemon terminated due to unexpected exception", e);
			}
		}

		void start() {
			// A new reader is refused while the previous one is still alive; the stop flag is
			// reset for the new thread.
			if (thread != null && thread.isAlive()) {
				throw new IllegalStateException("The old reader daemon is still alive");
			}

			isStopped = false;
			thread = new Thread(this::run, "R process reader daemon");
			thread.setDaemon(true);
			thread.start();
		}

		void stop(boolean interrupt) {
			isStopped = true;
			if (interrupt) {
				thread.interrupt();
			}
		}

		public void join() throws InterruptedException {
			this.join(0);
		}

		public void join(long millis) throws InterruptedException {
			this.join(millis, 0);
		}

		public void join(long millis, int nanos) throws InterruptedException {
			// Returns at once when no reader thread is running; join(0) waits without limit.
			if (thread != null && thread.isAlive()) {
				thread.join(millis, nanos);
			}
		}

		public boolean readerDaemonAlive() {
			return thread != null && thread.isAlive();
		}

	}

	public class RWriter {
		private final PrintWriter w;

		public RWriter(OutputStream out) {
			this.w = new PrintWriter(out);
		}

		public void writeLine(String line) {
			console.writeLine(line, "out");
			w.write(line + "\n");
			// Flushed, so R receives the line immediately instead of when the PrintWriter buffer
			// fills.
			w.flush();
		}

		public void close() {
			w.close();
		}

	}

}
