package de.caldenia.rconsole.commands;

/**
 * this abstract class can be used to interact with an VisRCommand-Object after
 * the execution is done asynchron.
 */
public abstract class CommandCallBack<T> {

	/**
	 * returnString/T are your results, they can be set in the done/failed
	 * method and are accessible afterwards.
	 */
	public String returnString = "";
	/**
	 * Commands write both fields directly before calling done or failed; callers read them after
	 * that call.
	 */
	public T returnObject = null;

	/**
	 * this method should be executed when an execution of an VisRCommand
	 * wasn't successful.
	 */
	public abstract void failed();

	/**
	 * this method should be executed when an execution of an VisRCommand was
	 * 100% successful.
	 */
	public abstract void done();

}
