package de.caldenia.tasks;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.rSiena.SienaDisplayableException;
import de.caldenia.util.Pair;

import java.io.IOException;
import java.util.List;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;

/**
 * A unit of work run by a TaskHandler: prepare runs on the EDT, the work runs in the background
 * unless workMustRunOnEDT() is true, and done runs in every case.
 */
public interface Task
{
	/**
	 * Set by the handler: ALLSKIPPED when cancelled before prepare; PREPARATIONFAILED when prepare
	 * returned false or threw; WORKFAILED when the work threw or was skipped after a successful
	 * prepare; WORKDONE only when the work returned normally.
	 */
	enum CompletionStateValue {
		ALLSKIPPED,
		PREPARATIONFAILED,
		WORKFAILED,
		WORKDONE,
	}
	
	interface CompletionStatus
	{
		/**
		 * Zustand, in dem der Task abgeschlossen wurde.
		 */
		CompletionStateValue getState();
		
		/**
		 * Ursache eines Fehlschlags; kann auch bei einem Fehlschlag null sein.
		 */
		Throwable getUnderlyingReason();
	}
	
	interface TaskState {
		/**
		 * Hinweis: Es stehen nur Ganzzahlen zur Verfügung; z.b. stehen (zum
		 * Aktualisieren der Progressbar) in Prozent 0 bis 100 zur verfügung
		 *
		 * @param percent
		 */
		void setProgress(final int percent);

		/**
		 * Sollte true bedeuten, dass der Task abgebrochen wurde. Ein vor dem Start
		 * abgebrochener Task führt die prepare Methode nicht aus, sondern endet mit
		 * Abschlussereignis ALLSKIPPED (und Grund null).
		 *
		 * @return true, wenn der Task abgebrochen wurde
		 */
		boolean isCancelled();

		/**
		 * Hiermit lässt sich der Task abbrechen
		 */
		void cancel();
	}

	String getName();
	String getDescription();

	List<Network> getDependentNetworks();
	List<NetworkCollection> getDependentNetworkCollections();
	List<Pair<Network,AttributeInterface<?>>> getDependentAttributes();

	// true, wenn die Arbeit auf dem EDT statt im Hintergrund laufen muss
	default boolean workMustRunOnEDT() {
		return false;
	}

	/**
	 * Vorbereitungsmethode, die auf dem EDT läuft und als Rückgabe true oder false
	 * liefern muss, je nachdem, ob die Ausführung anschließend starten soll.
	 * Bei false wird anschließend der Task mit abgeschlossen. Es wird nur die done
	 * Methode ausgeführt.
	 */
	boolean prepare(TaskState state);

	/**
	 * Hauptarbeitsmethode; sie läuft im Hintergrund, sofern workMustRunOnEDT()
	 * nicht true liefert. Ob sie ausgeführt wurde oder nicht, anschließend wird
	 * auf jeden Fall done ausgeführt.
	 *
	 * Man sollte bedenken dass nicht unbedingt immer mit Exception auf ein cancel()
	 * reagiert wird.
	 */
	void doWorkInBackground(TaskState state) throws SienaDisplayableException, IOException, REXPMismatchException, REngineException;

	/**
	 * Methode, die nach Ausführung auf jeden Fall ausgeführt wird, also auch dann, wenn
	 * Work gar nicht ausgeführt wurde. Hier lassen sich Views entsprechend updaten
	 * (egal, welcher Natur und ob cancelled).
	 */
	void done(CompletionStatus state, TaskState tileState);
	
	
	/**
	 * Returns a wrapper that forwards name, description and dependencies unchanged and runs the
	 * block around this task's prepare and done.
	 */
	default Task surround(TaskBlock sur) {
		return new Task() {

			@Override
			public String getName() {
				return Task.this.getName();
			}

			@Override
			public String getDescription() {
				return Task.this.getDescription();
			}

			@Override
			public List<Network> getDependentNetworks() {
				return Task.this.getDependentNetworks();
			}

			@Override
			public List<NetworkCollection> getDependentNetworkCollections() {
				return Task.this.getDependentNetworkCollections();
			}

			@Override
			public List<Pair<Network, AttributeInterface<?>>> getDependentAttributes() {
				return Task.this.getDependentAttributes();
			}

			@Override
			public boolean workMustRunOnEDT() {
				return Task.this.workMustRunOnEDT();
			}

			@Override
			public boolean prepare(final TaskState state) {
				// The block prepares first. If it returns false, this task's prepare is never
				// called, yet both done methods still run, so the block's done must cope with a
				// task that was never prepared.
				return sur.prepare(state) && Task.this.prepare(state);
			}

			@Override
			public void doWorkInBackground(TaskState state) throws SienaDisplayableException, IOException, REXPMismatchException, REngineException {
				Task.this.doWorkInBackground(state);
			}

			@Override
			public void done(CompletionStatus state, TaskState tileState) {
				// The finally makes the block's done run after this task's done, even when that
				// one throws.
				try {
					Task.this.done(state, tileState);
				}
				finally {
					sur.done(state, tileState);
				}
			}

		};
	}

}
