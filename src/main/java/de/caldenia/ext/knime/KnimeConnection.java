/*
 * Serves KNIME over a loopback socket. connect binds port 7777 and starts a daemon thread that
 * accepts one client at a time and reads a single request byte. Depending on that byte, the thread
 * either answers with the head of the send queue or deserializes an incoming graph and queues it
 * as an import task. Export tasks fill the queue through pushQueue, the listener thread polls it,
 * and flushQueue clears it, all under the queue's monitor. State listeners are notified after a
 * connect, a disconnect, a sent graph, a flush and when the listener loop ends, so the UI can
 * refresh queue length and connection state.
 */
package de.caldenia.ext.knime;

import de.caldenia.base.Mediator;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.ClassUtils;
import org.apache.log4j.Logger;

import solnedex.Attribute;
import solnedex.TransportDataType;
import solnedex.SolneDex;

/**
 * Runs a loopback server socket on port 7777 for KNIME clients. Each accepted connection carries
 * one request: fetch a queued graph, or push a graph into caldenia.
 */
public class KnimeConnection {

  /**
   * Id handed to SolneDexConnector on export and paired with each received graph on import, so
   * both directions use the same id.
   */
  static final String KNIME_ID = "knime_id";

  private static final Logger LOGGER = Logger.getLogger(KnimeConnection.class);
  /**
   * Whitelist for deserialization: the transport graph with the maps that hold its attributes.
   * resolveClass also lets primitives, their wrappers and arrays through.
   */
  private static final Set<Class<?>> TRANSPORTGRAPHCLASSES = new HashSet<Class<?>>(Arrays.asList(SolneDex.class, HashMap.class, Attribute.class, TransportDataType.class, String.class));

  /**
   * Non-static inner class, so the loop can reach the enclosing connection's queue and state
   * listeners; the constructor starts the thread at once, so a listener is live as soon as it
   * exists.
   */
  class SocketListener {
    /**
     * Pause in milliseconds after each handled request, before the next accept.
     */
    private static final int SOCKET_POLL_WAIT = 500;

    private final ServerSocket m_socket;
    private final Logger m_logger;
    private final Thread thread;
    /**
     * Written by the thread that calls stopIt and read by the listener thread; volatile makes the
     * change visible to the loop without locking.
     */
    private volatile boolean stop = false;

    public SocketListener(ServerSocket socket, Logger logger) {
      m_socket = socket;
      m_logger = logger;
      m_logger.debug("listener started");
      try {
        // With a one second timeout, accept throws SocketTimeoutException when no client arrives,
        // so the loop rechecks stop at least once a second; if setting it fails, accept blocks
        // until the socket is closed.
        m_socket.setSoTimeout(1000);
      } catch (SocketException e) {
        m_logger.debug(e);
      }

      // Daemon thread, so a running listener does not keep the JVM alive on exit.
      thread = new Thread(this::run, "Knime socket listener daemon");
      thread.setDaemon(true);
      thread.start();
    }

    /**
     * The flag is set before closing, so the IOException that close causes in a blocked accept is
     * rethrown by the inner handler and ends the loop instead of being logged as a connection
     * problem.
     */
    public void stopIt() throws IOException {
      stop = true;
      m_socket.close();
    }

    public void run() {
      try {
        while (!stop) {
          Socket client = null;
          try {
            m_logger.debug("accepting connections");
            client = m_socket.accept();
            m_logger.debug("connection accepted");
            // Constructing the stream reads the serialization header, so this blocks until the
            // client has sent it.
            ObjectInputStream ois = new ObjectInputStream(
                client.getInputStream()) {
              // only transport graph classes, primitives, wrappers and arrays may be deserialized
              @Override
              protected Class<?> resolveClass(ObjectStreamClass desc)
                  throws IOException, ClassNotFoundException {
                // Any class outside the whitelist is rejected with ClassNotFoundException, which
                // readGraph catches and logs, unless it is primitive, an array or a wrapper type;
                // wrapperToPrimitive returns null for every non-wrapper class.
                Class<?> cls = super.resolveClass(desc);
                if (cls == null) {
                  return cls;
                }
                if (cls != null
                    && !TRANSPORTGRAPHCLASSES.contains(cls) && !cls.isPrimitive()
                    && !cls.isArray() && ClassUtils.wrapperToPrimitive(cls) == null) {
                  throw new ClassNotFoundException(desc.getName());
                }
                return cls;
              }
            };
            m_logger.debug("reading request");
            // One request byte: 0 asks for a queued graph, any other value means a graph follows;
            // -1 at end of stream also takes the receive branch, where readObject fails and the
            // error is only logged.
            int request = ois.read();
            if (request == 0) {
              m_logger.debug("sending network");
              SolneDex tg = null;
              // Polling under the queue's monitor keeps it in step with flushQueue, which reads
              // the size and clears as one step.
              synchronized (m_queue) {
                tg = m_queue.poll();
              }
              ObjectOutputStream oos = new ObjectOutputStream(
                  client.getOutputStream());
              // The reply is a status byte written through the object stream: 0 with nothing after
              // it when the queue is empty, 1 followed by the serialized graph otherwise.
              if (tg == null) {
                m_logger.debug("no network in queue, connection cancelled");
                oos.write(0);
                oos.flush();
              } else {
                m_logger.info("sending network...");
                oos.write(1);
                oos.writeObject(tg);
                oos.flush();
                client.getOutputStream().flush();
                m_logger.info("...network successfully send");
                // Runs the state listeners on this listener thread once the graph is out, so they
                // see the queue one shorter.
                fireStateChanged();
              }
            } else {
              m_logger.info("receiving network from knime...");
              readGraph(ois);
            }
            // An interrupt during the pause is ignored and the loop goes on; a timeout from accept
            // skips this pause and returns straight to the stop check.
            try {
              Thread.sleep(SOCKET_POLL_WAIT);
            } catch (InterruptedException e) {
            }
          } catch (SocketTimeoutException e) {
            
          }catch (EOFException e) {
            m_logger.debug("EOF exception");
            m_logger.error("connection problems, please try again");
          } catch (IOException e) {
            // After stop or close the IOException is rethrown to the outer handler, which ends the
            // loop; any other I/O error is logged and the next client is accepted.
            if (stop || m_socket.isClosed()) {
              throw e;
            }
            m_logger.error("connection problems, please try again: " + e.getMessage());
          } finally {
            // Each accepted client is shut down in both directions and closed, whether the request
            // succeeded or failed; shutdown errors are only logged.
            if (client != null) {
              try {
                client.shutdownOutput();
                client.shutdownInput();
              } catch (IOException e) {
                m_logger.debug(e);
              }
              client.close();
              m_logger.debug("KNIME connection closed");
            }

          }
        }
      } catch (IOException e) {
        // The loop has ended, so listeners are told the server is no longer running.
        m_logger.info("KNIME connection closed: " + e.getMessage());
        fireStateChanged();
      }
    }
  }

  /**
   * Null whenever no server is running; connect and disconnectInternal replace or clear it.
   */
  private SocketListener m_socketListener;
  private Mediator mediator;

  public KnimeConnection(Mediator mediator) {
    this.mediator = mediator;
  }

  /**
   * Returns true only when a live listener was stopped, which decides whether disconnect notifies
   * listeners; in every branch the field ends up null.
   */
  private boolean disconnectInternal() {
    if ((m_socketListener == null)
        || (!m_socketListener.m_socket.isBound() && m_socketListener.m_socket
            .isClosed())) {
      m_socketListener = null;
      return false;
    }
    LOGGER.info("stopping old server");
    try {
      m_socketListener.stopIt();
    } catch (IOException e) {
      LOGGER.debug("exception while closing server socket", e);
    } finally {
      m_socketListener = null;
    }
    return true;
  }

  public void connect() {
    LOGGER.info("close old KNIME server socket if necessary");
    disconnectInternal();
    LOGGER.info("starting KNIME server...");
    try {
      // Bound to the loopback address only, so only processes on this machine can connect; if the
      // port is already taken, the IOException is logged and the field stays null.
      ServerSocket server = new ServerSocket(7777, 50, InetAddress.getLoopbackAddress());
      boolean started = false;
      try {
        // If the listener constructor throws, started stays false and the finally block closes the
        // server socket, so the port is not left bound.
        m_socketListener = new SocketListener(server, LOGGER);
        started = true;
      } finally {
        if (!started) {
          server.close();
        }
      }
      LOGGER.info("...KNIME server started");
      fireStateChanged();
    } catch (UnknownHostException e) {
      LOGGER.error("error when trying to connect "
          + "to KNIME (unknown host): " + e.getMessage(), e);
    } catch (IOException e) {
      LOGGER.error("error when trying to connect "
          + "to KNIME: " + e.getMessage(), e);
    }
  }

  public void disconnect() {
    if (disconnectInternal()) {
      fireStateChanged();
    }
  }

  /**
   * True only while a listener exists and its socket is bound and not closed; after stopIt closes
   * the socket this is false even before the listener thread has finished.
   */
  public boolean isConnected() {
    return ((m_socketListener != null) && (m_socketListener.m_socket != null))
        && m_socketListener.m_socket.isBound()
        && !m_socketListener.m_socket.isClosed();
  }

  /**
   * Reads one SolneDex and hands it to the task manager for import. Read errors are only
   * logged.
   */
  public void readGraph(final ObjectInputStream ois) {
    LOGGER.info("start reading graph");
    try {
      SolneDex tg = (SolneDex) ois.readObject();
      LOGGER.info("graph successfully deserialized");
      // The import runs later as a task on the task manager, not on the listener thread, so the
      // socket loop can return to accept.
      mediator.getTaskManager().addTask(new KnimeImportTask(mediator, tg));
    } catch (IOException e) {
      LOGGER.error("error reading graph (transmission problems): "
          + e.getMessage());
    } catch (ClassNotFoundException e) {
      LOGGER.error("error reading graph (probably "
          + "incompatible caldenia/KNIME versions): " + e.getMessage());
    } 
  }

  /**
   * Called in registration order by fireStateChanged; adding the same listener twice notifies it
   * twice.
   */
  LinkedList<ChangeListener> m_stateListeners = new LinkedList<ChangeListener>();

  public void addStateListener(final ChangeListener listener) {
    m_stateListeners.add(listener);
  }

  /**
   * LinkedBlockingQueue reports its size safely from any thread, so no monitor is taken here.
   */
  public int getQueueLength() {
    return m_queue.size();
  }

  void fireStateChanged() {
    ChangeEvent e = new ChangeEvent(this);
    for (ChangeListener listener : m_stateListeners) {
      listener.stateChanged(e);
    }
  }

  /**
   * Conversion and enqueuing happen later in KnimeExportTask; a KNIME fetch finds nothing until
   * that task has called pushQueue.
   */
  public void sendGraph() {
    mediator.getTaskManager().addTask(new KnimeExportTask(mediator.getActiveNetwork(), this));
  }

  public void pushQueue(SolneDex tg) {
    synchronized (m_queue) {
      m_queue.add(tg);
    }
  }

  /**
   * The queue is first-in first-out, so KNIME receives graphs in export order; the extra
   * synchronized blocks make size and clear in flushQueue atomic with respect to add and poll.
   */
  private final Queue<SolneDex> m_queue = new LinkedBlockingQueue<SolneDex>();

  public void flushQueue() {
    int size;
    synchronized (m_queue) {
      size = m_queue.size();
      m_queue.clear();
    }
    // The logged count is exactly the number removed, because it was read under the same lock as
    // the clear.
    LOGGER.info("removed " + size + " networks from sending queue");

    fireStateChanged();
  }

}
