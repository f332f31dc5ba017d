package flash.tools.debugger.events;

/**
 * Stand-in for the debugger library: something the player reported; information is its text, where it has one.
 */
public class DebugEvent
{
	public String information;
}
