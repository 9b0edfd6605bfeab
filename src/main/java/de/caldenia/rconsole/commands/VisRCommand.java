package de.caldenia.rconsole.commands;

import de.caldenia.base.Mediator;
import de.caldenia.rconsole.generalConsole.ConsoleWriter;

/**
 * this abstract class is the base class of all VisRCommands which are accesible within the interactive R-Console
 */
public abstract class VisRCommand<T> {

	/**
	 * commandname of this command, which is used in the textual interface.
	 */
	public abstract String getCMD_name();

	/**
	 * executes the command.
	 * 
	 * @param med
	 *            mediator object
	 * @param args
	 *            arguments for the commands seperated by space
	 * @param caller
	 *            this object should be used to report back the command was
	 *            executed successfully/or not and including any objects or
	 *            exceptions
	 * @param writer
	 *            use this to write log information into the console (or a
	 *            file)
	 * @param errorWriter
	 *            use this to write error information
	 */
	public abstract void executeCMD(Mediator med, String[] args, CommandCallBack<? super T> caller, ConsoleWriter writer,
			ConsoleWriter errorWriter);

	/**
	 * Shorthand overloads pass ConsoleWriter.DummyWriter for any writer not given, so
	 * implementations can always write to both writers.
	 */
	public void executeCMD(Mediator med, String[] args, CommandCallBack<? super T> caller, ConsoleWriter writer) {
		executeCMD(med, args, caller, writer, ConsoleWriter.DummyWriter);
	}

	/**
	 * With no writers given, both log and error output go to ConsoleWriter.DummyWriter.
	 */
	public void executeCMD(Mediator med, String[] args, CommandCallBack<? super T> caller) {
		executeCMD(med, args, caller, ConsoleWriter.DummyWriter, ConsoleWriter.DummyWriter);
	}

}
