package flash.tools.debugger.events;

/**
 * Stand-in for the debugger library: a SWF has loaded; index 0 is the main movie.
 */
public class SwfLoadedEvent extends DebugEvent
{
	public final String path;
	public final long swfSize;
	public final int index;

	public SwfLoadedEvent(String path, long swfSize, int index)
	{
		this.path = path;
		this.swfSize = swfSize;
		this.index = index;
	}
}
