/*
 * Queues tasks and runs them one at a time. addTask wraps each Task in a TaskHandler, and
 * scheduleNextTask moves a pending handler to the scheduled list. The handler's completion
 * callback, taskDone, moves it to a short history and schedules the next one. While any task is
 * scheduled, the main window's input is blocked; it is unblocked when the scheduled list becomes
 * empty.
 */
package de.caldenia.tasks;

import de.caldenia.base.Mediator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class TaskManager {
	private List<TaskHandler> completedTasks = new ArrayList<>();
	private List<TaskHandler> scheduledTasks = new ArrayList<>();
	private List<TaskHandler> pendingTasks = new ArrayList<>();
	private Consumer<TaskHandler> completionCallback = this::taskDone;


	private int maxCompletedLength = 5; // Anzahl zu speichernder completedTasks
	private final Mediator mediator;

	public TaskManager(Mediator mediator) {
		this.mediator = mediator;
	}
	
	public TaskHandler addTask(Task task) {
		return addTask(task, false);
	}
	
	private TaskHandler addTask(Task task, boolean immediate) {
		TaskHandler handler = new TaskHandler(task, completionCallback, null);
		pendingTasks.add(handler);
		scheduleNextTask();
		return handler;
	}

	/**
	 * Handlers not in the scheduled list are ignored, so a repeated callback has no effect.
	 */
	private void taskDone(TaskHandler handler) {
		if (scheduledTasks.remove(handler)) {
			addCompletedTask(handler);
			if (scheduledTasks.isEmpty() && mediator.getWindow() != null) {
				mediator.getWindow().getInputBlockingFactory().unblock();
			}
			scheduleNextTask();
		}
	}
	
	private void addCompletedTask(TaskHandler handler) {
		// Drops the oldest entries first. With 5 stored and a limit of 5, subList(0, 1) is cleared
		// before the add, which leaves 5.
		if (completedTasks.size() >= maxCompletedLength) {
			completedTasks.subList(0, completedTasks.size() - maxCompletedLength + 1).clear();
		}
		completedTasks.add(handler);
	}
	
	/**
	 * Any scheduled task blocks every pending one, so each scheduleNextTask call starts at most
	 * one task. The i-- keeps the index on the element that slid into the removed slot.
	 */
	private boolean isBlocked(TaskHandler handler) {
		return !scheduledTasks.isEmpty();
	}
	
	private void scheduleNextTask() {
		for (int i = 0; i < pendingTasks.size(); i++) {
			if (!isBlocked(pendingTasks.get(i))) {
				scheduleTask(pendingTasks.remove(i));
				i--;
			}
		}
	}
	
	private void scheduleTask(TaskHandler handler) {
		if (scheduledTasks.isEmpty() && this.mediator.getWindow() != null) {
			this.mediator.getWindow().getInputBlockingFactory().block();
		}
		scheduledTasks.add(handler);
		handler.schedule();
	}
	
	public List<TaskHandler> getPendingTasks() {
		return Collections.unmodifiableList(pendingTasks);
	}
	
	public List<TaskHandler> getScheduledTasks() {
		return Collections.unmodifiableList(scheduledTasks);
	}
	
	public List<TaskHandler> getSomeRecentlyCompletedTasks() {
		return Collections.unmodifiableList(completedTasks);
	}
	
	/**
	 * Pending handlers have no worker yet, so only their cancelled flag is set. Once scheduled,
	 * they end as ALLSKIPPED without preparing.
	 */
	public void cancelAllTasks(boolean mayInterrupt) {
		for (TaskHandler handler : pendingTasks) {
			handler.cancel(mayInterrupt);
		}
		for (TaskHandler handler : scheduledTasks) {
			handler.cancel(mayInterrupt);
		}
	}
	
	public boolean hasIncompletedTasks() {
		return !this.scheduledTasks.isEmpty() || !this.pendingTasks.isEmpty();
	}
	
	

}
