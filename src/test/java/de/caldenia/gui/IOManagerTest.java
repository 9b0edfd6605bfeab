package de.caldenia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.tasks.Task;
import de.caldenia.tasks.TaskBlock;

import org.junit.Test;

/**
 * Closing a changed network asks "save changes?" in a block around the save task; the answer
 * reaches the close logic only through the save task's outcome.
 */
public class IOManagerTest {

  @Test
  public void saveTaskStoppedBeforeItRanStillReportsCancel() {
    SimpleMediator mediator = new SimpleMediator(new String[0]);
    Network network = mediator.createNetwork();
    IOManager.IOStatus[] outcome = new IOManager.IOStatus[1];

    Task save = mediator.getIOManager().getWriteAsTask(mediator.getBundle(network),
        IOManager.IOOperation.SAVE, mediator, status -> outcome[0] = status);
    // the question block answers "don't save": it cancels before the save task prepares
    Task asked = save.surround(new TaskBlock() {
      @Override
      public boolean prepare(Task.TaskState state) {
        state.cancel();
        return false;
      }

      @Override
      public void done(Task.CompletionStatus status, Task.TaskState state) {
      }
    });

    State state = new State();
    assertFalse(asked.prepare(state));
    asked.done(new Task.CompletionStatus() {
      @Override
      public Task.CompletionStateValue getState() {
        return Task.CompletionStateValue.PREPARATIONFAILED;
      }

      @Override
      public Throwable getUnderlyingReason() {
        return null;
      }
    }, state);

    assertEquals(IOManager.IOStatus.CANCEL, outcome[0]);
  }

  private static class State implements Task.TaskState {
    private boolean cancelled;

    @Override
    public void setProgress(int percent) {
    }

    @Override
    public boolean isCancelled() {
      return cancelled;
    }

    @Override
    public void cancel() {
      cancelled = true;
    }
  }

}
