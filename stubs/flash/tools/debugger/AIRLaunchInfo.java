package flash.tools.debugger;

import java.io.File;

/**
 * Stand-in for the debugger library: how SessionManager.launch runs an AIR debug launcher. An unset File is null.
 */
public class AIRLaunchInfo
{
	public File airDebugLauncher;
	public File airRuntimeDir;
	public File applicationContentRootDir;
	public File airSecurityPolicy;
}
