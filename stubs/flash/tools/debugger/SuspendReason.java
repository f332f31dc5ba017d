package flash.tools.debugger;

/**
 * Stand-in for the debugger library: why a player has halted.
 */
public class SuspendReason
{
	public static final int Breakpoint = 1;
	public static final int StopRequest = 2;
	public static final int Step = 3;
	public static final int ScriptLoaded = 4;
}
