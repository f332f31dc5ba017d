package flash.tools.debugger;

import flash.tools.debugger.events.DebugEvent;

/**
 * Stand-in for the debugger library: one connection to a player. Calls from several threads are safe.
 */
public interface Session
{
	/**
	 * Starts taking the player's messages.
	 */
	void bind() throws VersionException;

	/**
	 * Closes the connection; the player then ends.
	 */
	void unbind();

	boolean isConnected();

	boolean isSuspended();

	/**
	 * Why the player last halted: one of SuspendReason's values.
	 */
	int suspendReason();

	void resume() throws NotSuspendedException, NoResponseException, NotConnectedException;

	void suspend() throws NoResponseException, NotConnectedException;

	void stepInto() throws NotSuspendedException, NoResponseException, NotConnectedException;

	void stepOver() throws NotSuspendedException, NoResponseException, NotConnectedException;

	void stepOut() throws NotSuspendedException, NoResponseException, NotConnectedException;

	/**
	 * Ends the player and the connection.
	 */
	void terminate();

	int getEventCount();

	/**
	 * The oldest event not yet taken, or null.
	 */
	DebugEvent nextEvent();

	/**
	 * Returns once an event is there; throws when the player is gone and no event is left.
	 */
	void waitForEvent() throws NotConnectedException, InterruptedException;

	SwfInfo[] getSwfs() throws NoResponseException, NotConnectedException;

	/**
	 * Returns the breakpoint's location, or null where the player has no code on that line.
	 */
	Location setBreakpoint(int fileId, int line) throws NoResponseException, NotConnectedException;

	void clearBreakpoint(Location location) throws NoResponseException, NotConnectedException;

	/**
	 * The halted player's call stack, top first; empty while it runs.
	 */
	Frame[] getFrames() throws NotConnectedException;
}
