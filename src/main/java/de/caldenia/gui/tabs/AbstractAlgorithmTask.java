/*
 * Adapts an algorithm card to the task manager's Task interface. The work step calls the card's
 * doRun unless the task state reports cancellation. done turns the completion status into a
 * success flag, which is always passed to the card's tab component. Name and description are
 * derived lookup keys, not display text. Subclasses add completion work through doDone, whose
 * result can only lower success.
 */
package de.caldenia.gui.tabs;

import de.caldenia.base.Mediator;
import de.caldenia.tasks.Task;

import org.apache.log4j.Logger;

public abstract class AbstractAlgorithmTask implements Task {
    private static final Logger LOGGER = Logger.getLogger(AbstractAlgorithmTask.class);

    private final AbstractAlgorithmCard card;
    private final Mediator mediator;

    public AbstractAlgorithmTask(final AbstractAlgorithmCard card, final Mediator m) {
        this.card = card;
        this.mediator = m;
    }

    @Override
    public String getName() {
        // For a card named "shortest path" this yields "tasks.algorithms.shortest_path.title".
        return "tasks.algorithms." + getCardNameNoSpaces() + ".title";
    }

    @Override
    public String getDescription() {
        return "tasks.algorithms." + getCardNameNoSpaces() + ".description";
    }

    private String getCardNameNoSpaces() {
        return card.getCardName().replace(' ', '_');
    }

    @Override
    public boolean prepare(final TaskState state) {
        return true;
    }

    @Override
    public boolean workMustRunOnEDT() {
        // Returns true because doRun may open option dialogs, which Swing expects on the event
        // dispatch thread.
        return true;
    }

    @Override
    public void doWorkInBackground(TaskState state) {
        if (!state.isCancelled()) {
            card.doRun();
        }
    }

    protected boolean doDone(CompletionStatus cause, TaskState state) {
        return true;
    }

    @Override
    public final void done(CompletionStatus cause, TaskState state) {
        Throwable throwable = cause.getUnderlyingReason();
        // Success needs both a WORKDONE state and no underlying throwable, so WORKDONE with an
        // exception still gives false.
        boolean success = cause.getState() == CompletionStateValue.WORKDONE && throwable == null;
        try {
            try {
                if (throwable != null) {
                    reportError(throwable);
                }
            } finally {
                // The finally block lets doDone run even if reporting the error throws. Its result
                // is ANDed in, so it can turn success to false but never to true.
                success &= doDone(cause, state);
            }
        } catch (Exception e) {
            // Exceptions from reporting or doDone are logged here, and the outer finally still
            // notifies the tab component.
            reportError(e);
        } finally {
            card.getTabComponent().algorithmFinished(success);
        }
    }

    private void reportError(Throwable throwable) {
        final String status = "unknown error occurred during last operation in " + card.getCardName();
        // The status bar is updated only when a window exists; the log entry is always written.
        if (mediator.getWindow() != null) {
            mediator.getWindow().setStatus(status);
        }
        LOGGER.error(status, throwable);
    }
}
