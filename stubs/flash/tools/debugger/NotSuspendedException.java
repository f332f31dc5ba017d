package flash.tools.debugger;

/**
 * Stand-in for the debugger library: the request needs a halted player.
 */
public class NotSuspendedException extends PlayerDebugException
{
	private static final long serialVersionUID = 1L;
}
