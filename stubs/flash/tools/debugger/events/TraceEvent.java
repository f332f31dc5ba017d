package flash.tools.debugger.events;

/**
 * Stand-in for the debugger library: a trace() of the movie.
 */
public class TraceEvent extends DebugEvent
{
	public TraceEvent(String text)
	{
		information = text;
	}
}
