package flash.tools.debugger;

/**
 * Stand-in for the debugger library: the player did not answer a request in time.
 */
public class NoResponseException extends PlayerDebugException
{
	private static final long serialVersionUID = 1L;
}
