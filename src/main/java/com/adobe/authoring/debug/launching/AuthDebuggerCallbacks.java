package com.adobe.authoring.debug.launching;

import flash.tools.debugger.DebuggerCallbacks;

import java.io.File;

/**
 * Debugger callbacks that make a launch run the player the host chose.
 */
public class AuthDebuggerCallbacks extends DebuggerCallbacks
{
	private String fHttpExe;
	private String fPlayerExe;

	public void setHttpExe(String path)
	{
		fHttpExe = path;
	}

	public void setPlayerExe(String path)
	{
		fPlayerExe = path;
	}

	public File getHttpExe()
	{
		return fHttpExe != null ? new File(fHttpExe) : null;
	}

	public File getPlayerExe()
	{
		return fPlayerExe != null ? new File(fPlayerExe) : null;
	}
}
