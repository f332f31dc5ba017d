package flash.tools.debugger;

/**
 * Stand-in for the debugger library: the player is not connected (any more).
 */
public class NotConnectedException extends PlayerDebugException
{
	private static final long serialVersionUID = 1L;
}
