package flash.tools.debugger.events;

/**
 * Stand-in for the debugger library: a SWF has unloaded; index 0 is the main movie.
 */
public class SwfUnloadedEvent extends DebugEvent
{
	public final String path;
	public final int index;

	public SwfUnloadedEvent(String path, int index)
	{
		this.path = path;
		this.index = index;
	}
}
