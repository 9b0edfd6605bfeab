package de.caldenia.tasks;

/**
 * Hooks that Task.surround runs around a task: prepare before the task's prepare, done after its
 * done.
 */
public interface TaskBlock {
	/**
	 * Diese Methode kann genutzt werden zur Vorbereitung von Ressourcen.
	 *
	 * @return Das Ergebnis der Methode beschreibt, ob die eigentliche Arbeit der Task
	 * stattfinden soll, andernfalls wird sie ohne Arbeit beendet.
	 */
	boolean prepare(Task.TaskState state);

	void done(Task.CompletionStatus state, Task.TaskState tileState);
}
