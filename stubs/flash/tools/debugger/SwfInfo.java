package flash.tools.debugger;

import java.io.Serializable;

/**
 * Stand-in for the debugger library: a loaded SWF and its source files.
 */
public class SwfInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String fPath;
	private final SourceFile[] fSources;

	public SwfInfo(String path, SourceFile[] sources)
	{
		fPath = path;
		fSources = sources;
	}

	public String getPath()
	{
		return fPath;
	}

	public SourceFile[] getSourceList()
	{
		return fSources;
	}
}
