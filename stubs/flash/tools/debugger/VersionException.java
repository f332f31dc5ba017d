package flash.tools.debugger;

/**
 * Stand-in for the debugger library: the player speaks another version of the protocol.
 */
public class VersionException extends PlayerDebugException
{
	private static final long serialVersionUID = 1L;
}
