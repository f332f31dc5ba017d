package flash.swf.tags;

import flash.swf.Tag;

/**
 * Stand-in for the debugger library's SWF reader: the FileAttributes tag (code 69).
 */
public class FileAttributes extends Tag
{
	public boolean actionScript3;

	public FileAttributes()
	{
		super(69);
	}
}
