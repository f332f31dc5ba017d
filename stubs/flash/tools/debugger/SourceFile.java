package flash.tools.debugger;

import java.io.Serializable;

/**
 * Stand-in for the debugger library: a source file of a SWF, as the player sent it.
 */
public class SourceFile implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int fId;
	private final String fFullPath;

	public SourceFile(int id, String fullPath)
	{
		fId = id;
		fFullPath = fullPath;
	}

	public int getId()
	{
		return fId;
	}

	/**
	 * The full path (or handler::module of a timeline script).
	 */
	public String getFullPath()
	{
		return fFullPath;
	}

	/**
	 * The last part of the full path.
	 */
	public String getName()
	{
		return fFullPath.substring(Math.max(fFullPath.lastIndexOf('/'), fFullPath.lastIndexOf('\\')) + 1);
	}
}
