/*
 * Supplies an InputHandler and the optional options used for reading.
 */
package de.caldenia.io;

public interface InputHandlerFactory extends IOHandlerInterface {
	public InputHandler getInputHandler();

	public IOOptions getInputOptions();

	public boolean isInputOptionsEnabled();
}
