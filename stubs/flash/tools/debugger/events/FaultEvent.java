package flash.tools.debugger.events;

/**
 * Stand-in for the debugger library: a fault of the movie, or a request the player refused.
 */
public class FaultEvent extends DebugEvent
{
	private final String fStackTrace;

	public FaultEvent(String info, String stackTrace)
	{
		information = info;
		fStackTrace = stackTrace;
	}

	public String stackTrace()
	{
		return fStackTrace;
	}
}
