/*
 * Cancels a task while its background work is blocked and checks that the handler still reaches
 * its final state. Three latches order the threads: working tells the test that the work has
 * started, release lets the work return, and completed is counted down by the handler's completion
 * callback. The task's done method records the completion state it receives, which after the
 * cancel must be WORKFAILED.
 */
package de.caldenia.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.util.Pair;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskHandlerTest {

	@Test
	public void cancellingRunningWorkStillCompletesTheTask() throws Exception {
		CountDownLatch working = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch completed = new CountDownLatch(1);
		// A one-element array lets the anonymous task hand the state back, since captured locals
		// must be effectively final.
		Task.CompletionStateValue[] doneState = new Task.CompletionStateValue[1];
		Task task = new Task() {
			public String getName() { return "wait"; }
			public String getDescription() { return "wait"; }
			public List<Network> getDependentNetworks() { return Collections.emptyList(); }
			public List<NetworkCollection> getDependentNetworkCollections() { return Collections.emptyList(); }
			public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() { return Collections.emptyList(); }
			public boolean prepare(TaskState state) { return true; }
			public void doWorkInBackground(TaskState state) {
				working.countDown();
				try {
					// The wait is capped at 10 seconds. The test counts release down only after
					// checking completion, so the work is still blocked when cancel is called.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// The interrupt flag is restored, because catching InterruptedException clears
					// it.
					Thread.currentThread().interrupt();
				}
			}
			public void done(CompletionStatus status, TaskState state) { doneState[0] = status.getState(); }
		};
		// The lambda is the handler's completion callback, and null is passed as the third
		// argument.
		TaskHandler handler = new TaskHandler(task, h -> completed.countDown(), null);
		handler.schedule();
		assertTrue(working.await(10, TimeUnit.SECONDS));

		// false is passed, yet completion must arrive within 5 seconds while the work is still
		// held by release.
		handler.cancel(false);
		boolean finished = completed.await(5, TimeUnit.SECONDS);
		// Release comes after the wait, so the background thread ends promptly instead of blocking
		// for up to 10 more seconds.
		release.countDown();

		assertTrue(finished);
		assertEquals(TaskHandler.StateValue.COMPLETE, handler.getState());
		assertEquals(Task.CompletionStateValue.WORKFAILED, doneState[0]);
	}
}
