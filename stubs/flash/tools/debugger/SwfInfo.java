package flash.tools.debugger;

import java.io.Serializable;

/**
 * Stand-in for the debugger library: a loaded SWF and its source files.
 */
public class SwfInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final SourceFile[] fSources;

	public SwfInfo(SourceFile[] sources)
	{
		fSources = sources;
	}

	public SourceFile[] getSourceList()
	{
		return fSources;
	}
}
