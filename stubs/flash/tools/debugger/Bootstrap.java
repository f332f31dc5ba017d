package flash.tools.debugger;

/**
 * Stand-in for the debugger library: hands out the process's one SessionManager.
 */
public class Bootstrap
{
	private static SessionManager fManager;

	public static synchronized SessionManager sessionManager()
	{
		if (fManager == null)
			fManager = new SessionManager();
		return fManager;
	}
}
