package flash.swf;

import flash.swf.tags.EnableDebugger;
import flash.swf.tags.FileAttributes;

/**
 * Stand-in for the debugger library's SWF reader: TagDecoder calls one of these for each tag it
 * reads. Each does nothing unless overridden.
 */
public class TagHandler
{
	public void fileAttributes(FileAttributes tag)
	{
	}

	public void enableDebugger2(EnableDebugger tag)
	{
	}

	public void any(Tag tag)
	{
	}

	/**
	 * Called when the file is truncated or not a SWF at all.
	 */
	public void error(String s)
	{
	}
}
