/*
 * Drives one Task through its lifecycle. schedule() queues startExecuting on the Swing event
 * thread, which calls prepare and then either hands doWorkInBackground to a SwingWorker or goes
 * straight to runDone. runDone builds the CompletionStatus, calls the task's done, marks the
 * handler COMPLETE and notifies the completion callback. Cancelling sets a handler-wide flag; for
 * work running off the EDT, the atomic interruptionState handshake lets an interrupt reach the
 * worker thread only while doWorkInBackground may still be running.
 */
package de.caldenia.tasks;

import de.caldenia.rSiena.SienaDisplayableException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.ObjIntConsumer;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;

public class TaskHandler {
	private static final Logger LOGGER = Logger.getLogger(TaskHandler.class);



	public enum StateValue {
		PENDING,
		SCHEDULED,
		PREPARATIONSTARTED,
		WORKPENDING,
		WORKDONE,
		COMPLETE
	}

	private class TaskSwingWorker extends SwingWorker<Boolean, Void> {


		/**
		 * State passed to doWorkInBackground. Cancellation is read from the SwingWorker itself,
		 * and progress goes through SwingWorker.setProgress, which accepts only 0 to 100 and
		 * reports changes to listeners on the EDT.
		 */
		private class WorkerTaskState implements Task.TaskState{


			@Override
			public boolean isCancelled() {
				return TaskSwingWorker.this.isCancelled();
			}
			@Override
			public void setProgress(int percent) {
				TaskSwingWorker.this.setProgress(percent);
			}
			@Override
			public void cancel() {
				TaskHandler.this.cancel(false);
			}
		}


		@Override
		protected Boolean doInBackground() throws SienaDisplayableException, IOException, REXPMismatchException, REngineException {
			try {
				if (! isCancelled()) {
					task.doWorkInBackground(new WorkerTaskState());
					return true;
				}
				return false;
			} finally {
				// Closes the interrupt window once the work has returned or thrown. If the state
				// is still INTERRUPTIBLE, the CAS to NONINTERRUPTIBLE makes any later cancel(true)
				// skip the interrupt. If the CAS fails, cancel has already moved the state to
				// INTERRUPTING, so control falls through, spins until INTERRUPTED and then clears
				// the thread's interrupt flag, so the interrupt does not carry over to the
				// executor thread's next job.
				int interruption = interruptionState.get();
				switch (interruption) {
					case NONINTERRUPTIBLE:
						break;
					case INTERRUPTIBLE:
						if (interruptionState.compareAndSet(INTERRUPTIBLE, NONINTERRUPTIBLE)) {
							break;
						}
						// ein Interrupt hat inzwischen begonnen
					case INTERRUPTING:
						while (interruptionState.get() == INTERRUPTING) {
							Thread.yield();
						}
					case INTERRUPTED:
						Thread.interrupted(); // for clearing
						break;
					default:
						throw new IllegalStateException("unknown interruptions status " + interruption);
				}
			}
		}





		@Override
		protected void done() {
			// get() yields false only when the worker was already cancelled before the work began,
			// which also ends as WORKFAILED. An exception thrown by doWorkInBackground arrives
			// unwrapped as the reason.
			Task.CompletionStateValue state = Task.CompletionStateValue.WORKFAILED;
			Throwable reason = null;
			try {
				if (get()) {
					state = Task.CompletionStateValue.WORKDONE;
				}
			} catch (InterruptedException ex) {
				reason = new IllegalStateException(ex);

			} catch (CancellationException ex) {
				// A cancelled worker also ends as WORKFAILED with a null reason.
			} catch (ExecutionException ex) {
				reason = ex.getCause();
			}
			TaskHandler.this.runDone(state, reason);
		}


	}



	private class EDTTaskState implements Task.TaskState {
		@Override
		public void setProgress(int percent) {
			TaskHandler.this.setProgress(percent);
		}

		@Override
		public boolean isCancelled() {
			return TaskHandler.this.isCancelled();
		}

		@Override
		public void cancel() {
			// ohne Interrupt abbrechen
			TaskHandler.this.cancel(false);
		}
	}


	private boolean cancelled = false;
	private TaskSwingWorker worker = null;
	private Task task;

	private Consumer<TaskHandler> completionCallback;
	private ObjIntConsumer<TaskHandler> progressCallback;
	private Task.CompletionStatus completionStatus;
	private final boolean runOnEDT;
	private volatile StateValue state = StateValue.PENDING;

	/**
	 * Shared by cancel and the worker's finally block. It moves from NONINTERRUPTIBLE to
	 * INTERRUPTIBLE once the worker is executing, and then either back to NONINTERRUPTIBLE or on
	 * to INTERRUPTING and INTERRUPTED.
	 */
	private AtomicInteger interruptionState;

	private static final int
			NONINTERRUPTIBLE = 0,
			INTERRUPTIBLE = 1,
			INTERRUPTING = 2,
			INTERRUPTED = 3;


	TaskHandler(Task task, Consumer<TaskHandler> completionCallback, ObjIntConsumer<TaskHandler> progressCallback) {
		this.task = task;
		this.completionCallback = completionCallback;
		this.progressCallback = progressCallback;
		this.runOnEDT = task.workMustRunOnEDT();
		this.interruptionState = new AtomicInteger(NONINTERRUPTIBLE);
	}

	/**
	 * Has no effect once COMPLETE. The worker is interrupted only when the state is INTERRUPTIBLE
	 * and this call wins the CAS; otherwise the worker gets a non-interrupting cancel, and when no
	 * worker exists yet only the flag is set.
	 */
	public void cancel(boolean mayInterrupt) {
		if (this.state == StateValue.COMPLETE) {
			return;
		}
		cancelled = true;
		if (mayInterrupt && interruptionState.get() == INTERRUPTIBLE && interruptionState.compareAndSet(INTERRUPTIBLE, INTERRUPTING)) {
			try {
				worker.cancel(true);
			} finally {
				interruptionState.set(INTERRUPTED);
			}
		} else if (worker != null) {
			worker.cancel(false);
		}
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public StateValue getState() {
		return state;
	}
	
	/**
	 * Exceptions and OutOfMemoryError from the task's done are logged and not rethrown. The state
	 * therefore still reaches COMPLETE, and the completion callback, which TaskManager uses to
	 * start the next task, still runs.
	 */
	private void runDone(Task.CompletionStateValue value, Throwable reason) {
		try {
			this.completionStatus = new Task.CompletionStatus() {
				@Override
				public Throwable getUnderlyingReason() {
					return reason;
				}

				@Override
				public Task.CompletionStateValue getState() {
					return value;
				}
			};
			this.task.done(this.completionStatus, new EDTTaskState());
		} catch (Exception | OutOfMemoryError e) {
			LOGGER.error("Error in task completion", e);
		} finally {
			this.state = StateValue.COMPLETE;
			if (this.completionCallback != null) {
				this.completionCallback.accept(this);
			}
		}
	}
	
	private void setProgress(int progress) {
		if (this.progressCallback != null) {
			this.progressCallback.accept(this, progress);
		}
	}
	
	/**
	 * A handler cancelled before this point ends as ALLSKIPPED without calling prepare. The
	 * do-while(false) lets a false prepare and a caught exception share one exit. An exception in
	 * prepare leaves prepared false and gives PREPARATIONFAILED with that exception as reason; a
	 * true prepare followed by a cancel gives WORKFAILED with a null reason.
	 */
	private void startExecuting() {
		if (isCancelled()) {
			this.state = StateValue.WORKDONE;
			runDone(Task.CompletionStateValue.ALLSKIPPED, null);
			this.state = StateValue.COMPLETE;
		} else {
			this.state = StateValue.PREPARATIONSTARTED;
			boolean prepared = false;
			Throwable failure = null;
			do {
				try {
					prepared = task.prepare(new EDTTaskState());
					if (prepared && !isCancelled()) {
						this.state = StateValue.WORKPENDING;
						this.worker = new TaskSwingWorker();
						if (this.progressCallback != null) {
							this.worker.getPropertyChangeSupport().addPropertyChangeListener("progress",
									new PropertyChangeListener() {
										@Override
										public void propertyChange(PropertyChangeEvent event) {
											setProgress((Integer) event.getNewValue());
										}
									});
						}
						if (runOnEDT) {
							// A SwingWorker is a Runnable, so here doInBackground and done both
							// run on the EDT. interruptionState stays NONINTERRUPTIBLE, so cancel
							// never interrupts.
							SwingUtilities.invokeLater(worker);
						} else {
							worker.execute();
							interruptionState.set(INTERRUPTIBLE);
						}
						return;
					}
				} catch (Exception | OutOfMemoryError e) {
					failure = e;
				}
				break;
			} while (false);
			this.state = StateValue.WORKDONE;
			runDone(prepared ? Task.CompletionStateValue.WORKFAILED : Task.CompletionStateValue.PREPARATIONFAILED, failure);
		}
	}
	
	void schedule() {
		this.state = StateValue.SCHEDULED;
		SwingUtilities.invokeLater(this::startExecuting);
	}
	
	public Task getUnderlyingTask() {
		return task;
	}

	Task.CompletionStatus getCompletionStatus() {
		return completionStatus;
	}
}
