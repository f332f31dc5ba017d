package flash.tools.debugger;

import java.io.Serializable;

/**
 * Stand-in for the debugger library: a line of a source file.
 */
public class Location implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final SourceFile fFile;
	private final int fLine;

	public Location(SourceFile file, int line)
	{
		fFile = file;
		fLine = line;
	}

	public SourceFile getFile()
	{
		return fFile;
	}

	public int getLine()
	{
		return fLine;
	}
}
