package flash.swf;

/**
 * Stand-in for the debugger library's SWF reader: one tag of a SWF file, known by its code.
 */
public class Tag
{
	public final int code;

	public Tag(int code)
	{
		this.code = code;
	}
}
