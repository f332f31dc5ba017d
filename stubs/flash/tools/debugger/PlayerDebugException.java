package flash.tools.debugger;

/**
 * Stand-in for the debugger library: the base of the exceptions a session's requests throw.
 */
public class PlayerDebugException extends Exception
{
	private static final long serialVersionUID = 1L;
}
