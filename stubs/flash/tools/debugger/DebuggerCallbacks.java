package flash.tools.debugger;

import java.io.File;

/**
 * Stand-in for the debugger library: which programs SessionManager.launch runs. Null means the default player,
 * the program named player found on the PATH.
 */
public class DebuggerCallbacks
{
	/**
	 * The player for a local movie.
	 */
	public File getPlayerExe()
	{
		return null;
	}

	/**
	 * The program that opens an http or https URI.
	 */
	public File getHttpExe()
	{
		return null;
	}
}
