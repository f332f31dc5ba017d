package flash.swf.tags;

import flash.swf.Tag;

/**
 * Stand-in for the debugger library's SWF reader: the EnableDebugger2 tag (code 64).
 */
public class EnableDebugger extends Tag
{
	public EnableDebugger(int code)
	{
		super(code);
	}
}
