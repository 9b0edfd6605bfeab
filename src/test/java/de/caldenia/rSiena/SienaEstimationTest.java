/*
 * Runs a full RSiena estimation over an Rserve connection that the connection handler starts on a
 * free local port. The R side builds two network waves, the Siena data and the default effects.
 * EffectsWrapper mirrors the R effects object and writes it back, then AnswerParser copies
 * estimates and standard errors from the answer object into the same wrapper. Class setup
 * configures the Rserve process and class teardown stops it, so no two test classes share one
 * server.
 */
package de.caldenia.rSiena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.caldenia.rconsole.RConnectionHandler;
import de.caldenia.util.ConfigurationManager;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * A Siena model is estimated on two waves of a small network by the RSiena stand-in, and the
 * estimates are read back into the effects the Siena dialog shows. (The Siena card and connector
 * themselves need the main window.)
 */
public class SienaEstimationTest {

  @BeforeClass
  public static void useFreePort() throws Exception {
    // Binding port 0 makes the system pick a free port. The try block closes the socket again, so
    // Rserve can bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      ConfigurationManager.setProperty(RConnectionHandler.RPORT, Integer.toString(socket.getLocalPort()));
    }
    ConfigurationManager.setProperty(RConnectionHandler.RSERVER, "localhost");
    // With DONT_START_RSERVE set to false, the handler is allowed to start an Rserve process of
    // its own on the chosen port.
    ConfigurationManager.setProperty(RConnectionHandler.USE_R_PATH, "true");
    ConfigurationManager.setProperty(RConnectionHandler.DONT_START_RSERVE, "false");
  }

  @AfterClass
  public static void stopRserve() throws Exception {
    RConnectionHandler.shutdownRConnection(true);
    // the next test class starts its own Rserve only when none is running
    for (int i = 0; i < 100 && RConnectionHandler.isProcessRunning("Rserve"); i++) {
      // The loop polls at most 100 times, 100 ms apart, so teardown waits about 10 seconds at
      // most.
      Thread.sleep(100);
    }
  }

  @Test
  public void modelRunsOnTwoWaves() throws Exception {
    RConnection r = RConnectionHandler.getRConnection();
    // The test stops here if the handler could not provide a connection.
    assertNotNull(r);
    // quietly: the first write to the stderr of an Rserve the program started fails
    assertTrue(JRIhelper.isTrue(r.parseAndEval("suppressMessages(require(RSiena))")));
    File dir = Files.createTempDirectory("siena").toFile();
    // Backslashes are turned into forward slashes so that a Windows path is a valid R string
    // literal. siena07 writes its project output into this directory.
    r.parseAndEval("setwd('" + dir.getAbsolutePath().replace('\\', '/') + "')");

    // two waves of 8 actors: a ring that gains reciprocated ties
    r.parseAndEval("w1 <- matrix(0, 8, 8); for (i in 1:8) w1[i, i %% 8 + 1] <- 1; w2 <- w1; "
        + "for (i in c(1, 3, 5, 7)) w2[i %% 8 + 1, i] <- 1; w2[2, 5] <- 1; w2[6, 7] <- 0");
    // The two 8×8 matrices are stacked into an 8×8×2 array, with one slice per wave.
    r.parseAndEval("t.network <- sienaNet(array(c(w1, w2), dim=c(8, 8, 2)), type=\"oneMode\")");
    r.parseAndEval("t.sienaData <- sienaDataCreate(t.network)");
    r.parseAndEval("t.effects <- getEffects(t.sienaData)");
    // The nested array maps the R network name t.network to SienaConnector.NETWORK_NAME, the name
    // the dialog uses.
    EffectsWrapper effects = new EffectsWrapper("t.effects",
        new String[][][] { { { "t.network" }, { SienaConnector.NETWORK_NAME } } }, r);
    effects.loadEffectsFromR();
    // changeEffects gets the wrapper's own unchanged copy, so this only checks that a write-back
    // succeeds before estimation.
    assertTrue(effects.changeEffects(effects.getCopyOfEffects()));
    // In RSiena, n3 = 100 phase-3 iterations and nsub = 2 subphases keep the estimation short.
    r.parseAndEval("t.model <- sienaModelCreate(projname = \"t\", useStdInits = FALSE, n3 = 100, nsub = 2, maxlike = FALSE)");
    r.parseAndEval("t.ans <- siena07(t.model, batch = TRUE, data=t.sienaData, effects=t.effects, returnDeps=TRUE)");
    // The answer t.ans is parsed into the same wrapper that was loaded from t.effects, matched
    // through the network name t.network.
    AnswerParser.parseAnswer("t.ans", effects, r, "t.network");

    ArrayList<Effect> estimated = effects.getCopyOfEffects();
    int included = 0;
    for (Effect e : estimated) {
      // Only included effects are expected to carry estimates. The effect name is the assertion
      // message, so a failure shows which effect lacked a standard error or had a NaN value.
      if (e.isSetInclude()) {
        included++;
        assertNotNull(e.getVName(), e.getStandartError());
        assertFalse(e.getVName(), Double.isNaN(e.getValue()));
      }
    }
    // rate, density and reciprocity
    assertEquals(3, included);
    // The t.out name follows from projname = "t", and the file lands in the working directory set
    // above.
    assertTrue(new File(dir, "t.out").isFile());
  }
}
